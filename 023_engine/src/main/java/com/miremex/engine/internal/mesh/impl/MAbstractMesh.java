/*
 * A graph of polygonal cells. It keeps the set of all contour points, cells whose contours must
 * come from that set, and edges that always carry a gate and a portal. An optional spatial grid
 * narrows point lookups.
 */
package com.miremex.engine.internal.mesh.impl;

import com.miremex.engine.internal.graph.impl.GAbstractGraph;
import com.miremex.engine.internal.mesh.IMMesh;
import com.miremex.engine.internal.mesh.MPoint;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class MAbstractMesh<G extends MAbstractMesh<G, V, E>, V extends MAbstractVertex<G, V, E>, E extends MAbstractEdge<G, V, E>> extends GAbstractGraph<G, V, E> implements IMMesh<G, V, E>{

	private static final long serialVersionUID = 1L;

	/**
	 * Insertion-ordered. Every contour point has to be added here before the cell that uses it.
	 */
	private Set<MPoint> points = new LinkedHashSet<>();

	protected MMeshGrid<G, V, E> grid;


	
	/**
	 * The abstract initializer runs from the constructor. grid has no initializer in this class,
	 * so the value assigned here is kept.
	 */
	public MAbstractMesh(){
		initializeGrid();
	}

	protected abstract void initializeGrid();



	@Override
	public Set<MPoint> getPoints() {
		return points;
	}

	@Override
	public void addPoint(MPoint point){
		if(points.contains(point)){
			throw new RuntimeException("'point' exists in mesh");
		}
		points.add(point);
	}

	
	@Override
	public void addVertex(V vertex, List<MPoint> contour){
		// The vertex joins the graph before the contour check, so on failure it remains there
		// without a contour.
		super.addVertex(vertex);
		if(!points.containsAll(contour)){
			throw new RuntimeException("Cannot found 'contour' in mesh");
		}
		vertex.setContour(contour);
	}

	@Override
	public void addEdge(E edge, V v1, V v2){
		// Edges must be added through the overload that carries gate and portal points.
		throw new UnsupportedOperationException();
	}

	@Override
	public void addEdge(E edge, V v1, V v2, MPoint gateLeft, MPoint gateRight, MPoint portalLeft, MPoint portalRight){
		// The graph link comes first so that setGate can read the edge's source. Centroids are
		// updated last because the two-edge case uses the gate midpoints.
		super.addEdge(edge, v1, v2);
		edge.setGate(gateLeft, gateRight);
		edge.setPortal(portalLeft, portalRight);

		v1.updateCentroid();
		v2.updateCentroid();
	}

	@Override
	public void removeEdge(E edge) {

		// The endpoints are read before removal because they are needed afterwards.
		V v1 = (V) edge.getSource();
		V v2 = (V) edge.getTarget();

		super.removeEdge(edge);
		v1.updateCentroid();
		v2.updateCentroid();
	}


	@Override
	public V findVertex(MPoint point) {
		return findVertex(point.getX(), point.getY());
	}

	@Override
	public V findVertex(double x, double y) {
		// When a grid exists, only its candidate cells are tested. The first cell whose contour
		// contains the point is returned, or null if none does.
		Collection<V> vertices = getVertices();
		if(grid != null){
			vertices = grid.getVertices(x, y);
		}

		for (V vertex : vertices) {
			if(vertex.contains(x, y)){
				return vertex;
			}
		}

		return null;
	}

	public void generateGrid(double cellSize, int surroundLevel) {
		// A mesh without a grid ignores this call.
		if(grid == null){
			return;
		}

		grid.generateGrid(cellSize, surroundLevel);
	}
}
