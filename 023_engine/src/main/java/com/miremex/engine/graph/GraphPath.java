package com.miremex.engine.graph;

import com.miremex.engine.MireMexCustomSerialization;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Class represent path object as sequence of graph vertices.
 */
public class GraphPath implements Serializable {
	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	private transient Graph graph;

	@MireMexCustomSerialization
	private transient Vertex sourceVertex;
	@MireMexCustomSerialization
	private transient Vertex targetVertex;

	@MireMexCustomSerialization
	private transient List<Vertex> vertices;
	@MireMexCustomSerialization
	private transient List<Edge> edges;

	/**
	 * Bounded constructor.
	 * @param graph Target graph structure.
	 * @param vertices Vertices of the path. <code>null</code> is possible. 
	 * @throws IllegalArgumentException if 'graph' is {@code null}.
	 */
	public GraphPath( Graph graph, List<Vertex> vertices )
	{
		this(graph);

		fillPath(vertices);
	}

	/**
	 * Bounded constructor.
	 * @param graph Target graph structure.
	 * @throws IllegalArgumentException if 'graph' is {@code null}.
	 */
	private GraphPath( Graph graph )
	{
		// check input
		if ( graph == null )
			throw new IllegalArgumentException("Argument \'graph\' is null");

		this.graph = graph;

		edges = new LinkedList<Edge>();
		vertices = new LinkedList<Vertex>();
	}

	/**
	 * Fill path with vertices. Calculate edges between vertices.
	 * @param vertices List of the path. Can be {@code null}.
	 */
	private void fillPath( final List<Vertex> vertices ) 
	{
		// A null list leaves an empty path with null source and target.
		if ( vertices == null )
		{
			return;
		}

		this.vertices.addAll(vertices); 
		// n vertices give n - 1 edges, e.g. [a, b, c] gives [a-b, b-c]. An entry is null where a
		// pair has no edge.
		this.edges.addAll(GraphUtils.getPathEdges(vertices));

		// An empty list leaves source and target null.
		if ( vertices.isEmpty() )
		{
			return;
		}
		this.sourceVertex = vertices.get(0); 
		this.targetVertex = vertices.get(vertices.size()-1); 
	}

	/**
	 * Get graph contained current path.
	 * @return Graph structure.
	 */
	public Graph getGraph()
	{
		return graph;
	}

	/**
	 * Get source vertex of the path.
	 * @return Source vertex. Can be {@code null}.
	 */
	public Vertex getSourceVertex() 
	{
		return sourceVertex;
	}
	/**
	 * Get target vertex of the path.
	 * @return target vertex. Can be {@code null}.
	 */
	public Vertex getTargetVertex() 
	{
		return targetVertex;
	}

	/**
	 * Get sequence of the vertices of the path considering first vertex as source and last vertex as target.
	 * @return List of vertices.
	 */
	public List<Vertex> getVertices() 
	{
		return vertices;
	}

	/**
	 * Get sequence of the edges of the path.
	 * @return List of edges.
	 */
	public List<Edge> getEdges() 
	{
		return edges;
	}

	/**
	 * Get backward path corresponding to the current path.
	 * @return Complete new instance of the path.
	 */
	public GraphPath getReversedPath() 
	{
		// Works on copies, so this path is unchanged. The edges are the same objects, and their
		// own source/target are not swapped.
		List<Vertex> reversedVertices = new LinkedList<Vertex>(vertices);
		Collections.reverse(reversedVertices);
		List<Edge> reversedEdges = new LinkedList<Edge>(edges);
		Collections.reverse(reversedEdges);

		GraphPath path = new GraphPath(graph);
		path.vertices = reversedVertices;
		path.edges = reversedEdges;
		path.sourceVertex = targetVertex;
		path.targetVertex = sourceVertex;
		return path;
	}
	
	public void dispose()
	{
		graph = null;
		sourceVertex = null;
		targetVertex = null;
		// Clears only this path's lists; paths returned by getReversedPath have their own lists.
		vertices.clear();
		edges.clear();
	}
}
