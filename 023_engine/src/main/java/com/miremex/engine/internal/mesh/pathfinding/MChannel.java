package com.miremex.engine.internal.mesh.pathfinding;

import com.miremex.engine.internal.mesh.impl.MAbstractEdge;
import com.miremex.engine.internal.mesh.impl.MAbstractMesh;
import com.miremex.engine.internal.mesh.impl.MAbstractVertex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A channel is a sequence of vertices (polygons) forming a path from the source vertex to the target vertex,
 * together with the sequence of edges passed between them.
 */
public class MChannel<G extends MAbstractMesh<G, V, E>, V extends MAbstractVertex<G, V, E>, E extends MAbstractEdge<G, V, E>>
	implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * The lists are kept as given, not copied. From MAStar, edge i joins vertex i and vertex i +
	 * 1, so there is one edge fewer than vertices.
	 */
	private List<V> vertexList;
	private List<E> edgeList;

	/**Initializes empty channel*/
	public MChannel() {
		this(new ArrayList<V>(0), new ArrayList<E>(0));
	}

	/**
	 * Initializes new channel
	 * @param vertexList
	 * @param edgeList
	 */
	public MChannel(List<V> vertexList, List<E> edgeList) {
		this.vertexList = vertexList;
		this.edgeList = edgeList;
	}
	

	public List<V> getVertices() {
		return vertexList;
	}
	
	/**
	 * Throws IndexOutOfBoundsException on an empty channel. lastVertex, firstEdge and lastEdge do
	 * the same.
	 */
	public V firstVertex() {
		return getVertex(0);
	}
	
	/**Same as getVertices().get(getVertices().size() - 1)*/
	public V lastVertex() {
		return getVertex(vertexSize() - 1);
	}
	
	/**Same as getVertices().get(i)*/
	public V getVertex(int i) {
		return vertexList.get(i);
	}
	
	/**Same as getVertices().size()*/
	public int vertexSize() {
		return vertexList.size();
	}
	
	
	public List<E> getEdges() {
		return edgeList;
	}
	
	public E firstEdge() {
		return getEdge(0);
	}
	
	/**Same as getEdges().get(getEdges().size() - 1)*/
	public E lastEdge() {
		return getEdge(edgeSize() - 1);
	}
	
	public E getEdge(int i) {
		return edgeList.get(i);
	}
	
	
	/**Same as getEdges().size()*/
	public int edgeSize() {
		return edgeList.size();
	}
	
	
}
