package com.miremex.engine.graph;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Class represent graph data structure.
 */
public class Graph implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Insertion-ordered sets, so iteration follows the order in which elements were added.
	 */
	private Set<Edge> edges;	
	private Set<Vertex> vertices;	

	/**
	 * Constructor
	 */
	public Graph()
	{
		edges    = new LinkedHashSet<Edge>();
		vertices = new LinkedHashSet<Vertex>();
	}	

	/**
	 * Get set of all vertices of the graph.
	 * @return Set of vertices.
	 */
	public Set<Vertex> getVertices() 
	{
		return vertices;
	}

	/**
	 * Add vertex to the graph.
	 * @return Added vertex object.
	 */
	public Vertex addVertex() 
	{
		// The Vertex constructor is protected, so vertices are created here, bound to this graph.
		Vertex v = new Vertex(this);
		getVertices().add(v);
		return v;
	}

	/**
	 * Remove vertex from the graph.
	 * @param vertex Vertex to remove.
	 */
	public void removeVertex( final Vertex vertex ) 
	{
		// check input
		if ( vertex == null )
			throw new IllegalArgumentException("Argument \'vertex\' is null");
		if ( !getVertices().contains(vertex) )
			throw new IllegalArgumentException("Argument \'vertex\' not found in graph");
		// Copies incidents first, because removeIncident changes that same set while it is being
		// iterated.
		removeEdges(new HashSet<Edge>(vertex.getIncidents()));
		getVertices().remove(vertex);
	}

	/**
	 * Remove vertices from the graph.
	 * @param vertices Vertices to remove.
	 */
	public void removeVertices( final Collection<Vertex> vertices )   
	{
		// check input
		if ( vertices == null )
			throw new IllegalArgumentException("Argument \'vertices\' is null");
		
		// Vertices not in the graph are skipped silently, unlike in removeVertex.
		Set<Edge> removedEdges = new HashSet<Edge>();
		for (Vertex vertex: vertices)
		{
			if ( getVertices().contains(vertex))
				removedEdges.addAll(vertex.getIncidents());
		}
		removeEdges(removedEdges);
		getVertices().removeAll(vertices);
	}

	/**
	 * Clean vertices of the graph.
	 */
	public void removeAllVetices()  
	{
		// Passes a copy so the argument is separate from the set being emptied.
		removeVertices( new HashSet<Vertex>(getVertices()) );
	}

	/**
	 * Get set of edges of the graph.
	 * @return Set of edges.
	 */
	public Set<Edge> getEdges() 
	{
		return edges;
	}

	/**
	 * Add connection to the graph.
	 * @param source Source node.
	 * @param target Destination node.
	 * @return Newly added connection object.
	 * @throws IllegalArgumentException if 'source' is {@code null}.
	 * @throws IllegalArgumentException if 'target' is {@code null}.
	 * @throws IllegalArgumentException if 'source' does not exist in graph structure.
	 * @throws IllegalArgumentException if 'target' does not exist in graph structure.
	 */
	public Edge addEdge( final Vertex source, final Vertex target )  
	{
		// check input
		if ( source == null )
			throw new IllegalArgumentException("Argument \'source\' is null");
		if ( target == null )
			throw new IllegalArgumentException("Argument \'target\' is null");
		if ( !getVertices().contains(source) )
			throw new IllegalArgumentException("Argument \'source\' not found in graph");
		if ( !getVertices().contains(target) )
			throw new IllegalArgumentException("Argument \'target\' not found in graph");
		// Each call creates a new edge, so parallel edges between the same vertices are allowed.
		Edge e = new Edge(this, source, target);
		// Registration must follow construction, because addIncident checks the edge's
		// source/target. For a self-loop both calls hit the same vertex, whose sets ignore the
		// duplicate.
		e.getSource().addIncident(e);
		e.getTarget().addIncident(e);
		getEdges().add(e);
		return e;
	}

	/**
	 * Remove passed connection from graph.
	 * @param edge Connection to remove. If {@code null} or there is not such connection inside graph, exception will be thrown.
	 * @throws IllegalArgumentException if 'edge' is {@code null}.
	 * @throws IllegalArgumentException if 'edge' does not exist in graph structure.
	 */
	public void removeEdge( final Edge edge )
	{
		// check input
		if ( edge == null )
			throw new IllegalArgumentException("Argument \'edge\' is null");
		if ( !getEdges().contains(edge) )
			throw new IllegalArgumentException("Argument \'edge\' not found in graph");

		// The edge is unlinked from both endpoints before it leaves the edge set.
		edge.getSource().removeIncident(edge);
		edge.getTarget().removeIncident(edge);
		getEdges().remove(edge);
	}

	/**
	 * Remove passed connections from graph.
	 * @param edges Connections to remove.
	 */
	public void removeEdges( final Collection<Edge> edges )
	{
		// check input
		if ( edges == null )
			throw new IllegalArgumentException("Argument \'edges\' is null");

		for (Edge edge : edges)
		{
			// Edges not in the graph are skipped without an exception, unlike in removeEdge.
			if ( getEdges().contains(edge) )
			{
				edge.getSource().removeIncident(edge);
				edge.getTarget().removeIncident(edge);
			}
		}
		getEdges().removeAll(edges);
	}

	/**
	 * Clean edges of the graph.
	 */
	public void removeAllEdges()  
	{
		// A copy is passed because removeEdges removes from getEdges() itself.
		removeEdges( new HashSet<Edge>(getEdges()) );
	}
	
	/**
	 * Dispose data without delete instance.
	 * Calls {@link AbstractGraphNode#dispose()} for each vertex.
	 * Calls {@link AbstractGraphNode#dispose()} for each edge.
	 */
	public void dispose()
	{
		// After dispose the graph has no edges or vertices but can still be used.
		for ( Edge edge : edges )
			edge.dispose();
		edges.clear();
		for ( Vertex vertex : vertices )
			vertex.dispose();
		vertices.clear();
	}
}
