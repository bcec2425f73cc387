package com.miremex.engine.graph;

import com.miremex.engine.MireMexCustomSerialization;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Class represent edge of graph structure.
 */
public class Edge extends AbstractGraphNode<IGraphNodeInfo> implements Serializable 
{
	private static final long serialVersionUID = 1L;

	/**
	 * These references are transient and marked for custom serialization instead of default
	 * serialization.
	 */
	@MireMexCustomSerialization
	private transient Graph graph;
	
	@MireMexCustomSerialization
	private transient Vertex source;
	@MireMexCustomSerialization
	private transient Vertex target;
	
	@MireMexCustomSerialization
	private transient Set<Vertex> incidents;

	/**
	 * Bounded constructor.
	 * @param graph Target graph structure.
	 * @param source Source node.
	 * @param target Target node.
	 * @throws IllegalArgumentException if 'graph' is null.
	 */
	protected Edge( final Graph graph, final Vertex source, final Vertex target ) 
	{
		super();
		// check input
		if ( graph == null )
			throw new IllegalArgumentException("Argument \'graph\' is null");

		this.graph    = graph;
		
		// Distinct endpoints of the edge. A self-loop (source == target) leaves a single element.
		// The set must exist before the setters run.
		incidents = new LinkedHashSet<Vertex>();
		setSource(source);
		setTarget(target);
	}

	/**
	 * Get graph instance of this edge.
	 * @return Graph this edge belongs to.
	 */
	public Graph getGraph() 
	{
		return graph;
	}


	/**
	 * Get source node. 
	 * @return Source vertex object.
	 */
	public Vertex getSource()  
	{
		return source;
	}

	/**
	 * Swaps the old source for the new one in incidents; a null source is rejected.
	 */
	private void setSource( final Vertex source )
	{
		// check input
		if ( source == null )
			throw new IllegalArgumentException("Argument \'source\' is null");
		
		if ( this.source != null )
			incidents.remove(this.source);
		
		incidents.add(source);
		this.source = source;
	}

	/**
	 * Get target node. 
	 * @return Destination vertex object.
	 */
	public Vertex getTarget()  
	{
		return target;
	}
	private void setTarget( final Vertex target )
	{
		// check input
		if ( target == null )
			throw new IllegalArgumentException("Argument \'target\' is null");
		
		if ( this.target != null )
			incidents.remove(this.target);
		
		incidents.add(target);
		this.target = target;
	}

	/**
	 * Get set of incident vertices.
	 * @return Incident vertices
	 */
	public Set<Vertex> getIncidents() 
	{
		return incidents;
	}

	/**
	 * Get adjacent vertex of the edge.<br>
	 * For instance if {@code source} is passed, the method will return {@code target}.
	 * For instance if {@code target} is passed, the method will return {@code source}.
	 * @param v Incident vertex contained in {@link #incidents} set.
	 * @return Adjacent vertex or {@code null} if specified vertex not exists in this edge. 
	 */
	public Vertex getOpposite( final Vertex v ) 
	{
		// Compared by identity. For a self-loop, passing the vertex returns that same vertex.
		if ( v == source)
			return target;
		if ( v == target)
			return source;
		return null;
	}
	
	@Override
	public void dispose() 
	{
		super.dispose();
		graph = null;
		source = null;
		target = null;
		// Clears incidents after the info map is disposed; the edge is not removed from its
		// vertices or graph.
		incidents.clear();
	}
}
