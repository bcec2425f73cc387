package com.miremex.engine.graph;

import com.miremex.engine.MireMexCustomSerialization;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Class represent vertex of graph structure.
 * Offers methods for edges manipulation.
 */
public class Vertex extends AbstractGraphNode<IGraphNodeInfo> implements Serializable 
{
	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	private transient Graph graph;
	
	/**
	 * internalEdges holds edges with this vertex as source, externalEdges those with it as target,
	 * and incidents both.
	 */
	@MireMexCustomSerialization
	private transient Set<Edge> internalEdges;
	@MireMexCustomSerialization
	private transient Set<Edge> externalEdges;
	@MireMexCustomSerialization
	private transient Set<Edge> incidents;

	/**
	 * Bounded constructor.
	 * @param graph Target graph structure.
	 * @throws IllegalArgumentException if 'graph' is {@code null}.
	 */
	protected Vertex( final Graph graph ) 
	{
		super();
		// check input
		if ( graph == null )
			throw new IllegalArgumentException("Argument \'graph\' is null");
		
		this.graph = graph;
		
		internalEdges = new LinkedHashSet<Edge>();
		externalEdges = new LinkedHashSet<Edge>();
		incidents = new LinkedHashSet<Edge>();
	}
	
	/**
	 * Get graph instance of this vertex.
	 * @return Graph this vertex belongs to.
	 */
	public Graph getGraph() 
	{
		return graph;
	}

	/**
	 * Get set of incident edges when current instance is the source.
	 * @return Incident edges.
	 */
	public Set<Edge> getInternalEdges() 
	{
		return internalEdges;
	}

	/**
	 * Get set of incident edges when current instance is the target.
	 * @return Incident edges.
	 */
	public Set<Edge> getExternalEdges() 
	{
		return externalEdges;
	}
	
	/**
	 * Get set of incident edges.
	 * @return Incident edges.
	 */
	public Set<Edge> getIncidents() 
	{
		return incidents;
	}
	
	/**
	 * Add specified instance to the set of incidents.
	 * @param edge Edge instance
	 */
	public void addIncident( final Edge edge )
	{
		// check input
		if ( edge == null )
			throw new IllegalArgumentException("Argument \'edge\' is null");
		// Source is checked first, so a self-loop goes to internalEdges only. An edge not touching
		// this vertex is rejected.
		if ( edge.getSource() == this )
			internalEdges.add(edge);
		else if ( edge.getTarget() == this ) 
			externalEdges.add(edge);
		else
			throw new IllegalArgumentException("Incorrect \'edge\' state");
		
		incidents.add(edge);
	}

	/**
	 * Remove specified instance from the set of incidents.
	 * @param edge Edge instance
	 */
	public void removeIncident( final Edge edge )
	{
		// check input
		if ( edge == null )
			throw new IllegalArgumentException("Argument \'edge\' is null");
		// Same check order as addIncident, so a self-loop is removed from the set it was added to.
		if ( edge.getSource() == this )
			internalEdges.remove(edge);
		else if ( edge.getTarget() == this ) 
			externalEdges.remove(edge);
		else
			throw new IllegalArgumentException("Incorrect \'edge\' state");
		
		incidents.remove(edge);
	}
	
	/**
	 * Get Edge between vertices.
	 * @param target Second vertex.
	 * @param firstDirect If {@code true} search only edges that start from {@code this} vertex,
	 * finishes at {@code target} vertex. Otherwise any connection returned.
	 * @return Edge between passed vertex.<br/>
	 * If {@code null} no such connection exists. 
	 * @throws IllegalArgumentException if 'target' is {@code null}.
	 */
	public Edge findEdge( final Vertex target, final boolean firstDirect ) 
	{
		// check input
		if ( target == null )
			throw new IllegalArgumentException("Argument \'target\' is null");

		Set<Edge> edges = incidents;
		// firstDirect restricts the search to edges leaving this vertex.
		if ( firstDirect )
		{
			edges = internalEdges;
		}
		for ( Edge e : edges )
		{
			// Identity match; a self-loop is found when target is this vertex.
			if ( e.getOpposite(this) == target )
			{
				return e;
			}
		}
		return null;
	}
	
	@Override
	public void dispose() 
	{
		super.dispose();
		graph = null;
		// Only the local sets are cleared; the edges stay in the graph's edge set.
		internalEdges.clear();
		externalEdges.clear();
		incidents.clear();
	}
}
