/*
 * Builds a constrained Delaunay triangulation in three stages. triangulate first runs an
 * unconstrained Delaunay pass, then inserts each constraint edge, then deletes the vertices that
 * pass returned and validates the result. Inserting a constraint removes the triangles on edges
 * crossing it and walks the cavity boundary on each side into a vertex chain. Each chain is then
 * refilled with triangles built outward from the constraint. The RuntimeExceptions thrown when a
 * walk or refill gets stuck are caught in triangulate.
 */
package com.miremex.engine.internal.triangulation.rc;

import com.miremex.engine.internal.triangulation.ITEdge;
import com.miremex.engine.internal.triangulation.ITTriangle;
import com.miremex.engine.internal.triangulation.ITTriangulation;
import com.miremex.engine.internal.triangulation.ITTriangulationFactory;
import com.miremex.engine.internal.triangulation.ITVertex;
import com.miremex.engine.internal.triangulation.TUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class TRCTriangulator<
	G extends ITTriangulation<G, V, E, T>, 
	V extends ITVertex<G, V, E, T>, 
	E extends ITEdge<G, V, E, T>, 
	T extends ITTriangle<G, V, E, T>
	> extends TAbstractTriangulator<G, V, E, T> {

	private static final boolean ENABLED = true;
	
	/**
	 * An edge end this close to a segment counts as touching it rather than crossing it.
	 */
	private static final double EPSILON = 1.0e-3;

	public TRCTriangulator(G triangulation, ITTriangulationFactory<G, V, E, T> factory) {
		super(triangulation, factory);
	}

	public void triangulate() {
		TDelaunayTriangulation<G, V, E, T> delaunay = new TDelaunayTriangulation<G, V, E, T>(triangulation, factory);
		List<V> vertices = delaunay.triangulate();
		
		// An exception stops all remaining insertions and is printed, but the cleanup and
		// validation below still run.
		try {
			// the constraints
			insertConstraints();
			
		} catch(RuntimeException e) {
			e.printStackTrace();
		}
		
		// The super-triangle vertices go even when a constraint could not be inserted.
		removeVertices(vertices);
		
		validate2();
	}

	private void insertConstraints() {
		Collection<? extends E> constraints = triangulation.getConstraints();
		for(Iterator<? extends E> iter = constraints.iterator(); iter.hasNext();) {
			E edge = iter.next();
			insertConstraintEdge(edge);
		}
	}
	
	private void insertConstraintEdge(E constraint) {
		// A constraint that already borders triangles is present, so it is left alone; one that no
		// edge crosses also causes no change.
		if(!constraint.getTriangles().isEmpty()) {
			return;
		}
		
		List<E> crossingEdges = findCrossingEdges(triangulation.getEdges(), constraint);
		if(crossingEdges.isEmpty()) {
			return;
		}

		// remove crossings
		Set<T> removedTriangles = new LinkedHashSet<T>();
		Set<E> boundary = new LinkedHashSet<E>();
		for(Iterator<? extends E> iter = crossingEdges.iterator(); iter.hasNext();) {
			E edge = iter.next();
			List<? extends T> triangles = edge.getTriangles();
			for(T triangle : triangles) {
				removedTriangles.add(triangle);
				boundary.addAll(triangle.getEdges());
			}
		}
		
		// What remains is the outline of the cavity left by the removed triangles.
		boundary.removeAll(crossingEdges);
		boundary.remove(constraint);
		
		for(T triangle : removedTriangles) {
			triangulation.removeTriangle(triangle);
		}
		// constraint edges should not be removed
		for(E edge : crossingEdges) {
			if(!edge.isConstraint()) {
				triangulation.removeEdge(edge);
			}
		}
		
		// Both walks share this set, and seeding it with the constraint keeps them off it. The
		// second walk cannot reuse the first walk's edges, so it follows the other side of the
		// cavity.
		Set<E> visitedEdges = new HashSet<E>();
		visitedEdges.add(constraint);
		
		// list of the points of the left polygon
		LinkedList<V> left = walkBoundary(constraint, boundary, visitedEdges);
		
		// list of the points of the right polygon
		LinkedList<V> right = walkBoundary(constraint, boundary, visitedEdges);
		
		triangulatePolygon(constraint, left, boundary);
		triangulatePolygon(constraint, right, boundary);
	}

	/**
	 * Steps from the constraint's source along unvisited boundary edges until it reaches the
	 * target, taking the first matching edge at each vertex. A dead end repeats the vertex until
	 * the limit of boundary size plus two throws. For example, the path source, a, b, target gives
	 * [a, b, target], which is trimmed to [a, b].
	 */
	private LinkedList<V> walkBoundary(E constraint, Collection<E> boundary, Collection<E> visitedEdges) {
		LinkedList<V> result = new LinkedList<V>();
		V source = constraint.getSource();
		int count = boundary.size() + 2;
		while(true) {
			if(count == 0) {
				throw new RuntimeException();
			}
			
			--count;
			V target = source;
			
			for(Iterator<E> iter = boundary.iterator(); iter.hasNext();) {
				E edge = iter.next();
				V s = edge.getSource();
				V t = edge.getTarget();
				if(source != s && source != t) {
					continue;
				}
				if(visitedEdges.contains(edge)) {
					continue;
				}
				
				target = edge.getOpposite(source);
				visitedEdges.add(edge);
				
				break;
			}
			
			source = target;
			result.add(source);
			
			if(source == constraint.getTarget()) {
				break;
			}
		}
		result.remove(result.size() - 1);
		return result;
	}
	
	/**
	 * left and right start at the constraint's ends. Each step adds a triangle on the current
	 * left-right base using the chain's first vertex (moving left there) or its last (moving right
	 * there). The last remaining vertex closes the fill.
	 */
	private void triangulatePolygon(E constraint, LinkedList<V> polygon, Set<E> crossingEdges) {
		LinkedList<V> points = new LinkedList<V>(polygon);
		
		V left = constraint.getSource();
		V right = constraint.getTarget();

		while(!points.isEmpty()) {
			V s = points.getFirst();
			V t = points.getLast();
			if(s == t) {
				addTriangle(left, right, s);
				break;
			}
			
			boolean fromLeft = isVisibleSide(triangulation.getEdges(), points, left, right, true);
			boolean fromRight = isVisibleSide(triangulation.getEdges(), points, left, right, false);
			
			// The shorter new side wins: with distance(s, right) 5 and distance(t, left) 3, t is
			// used and right moves to t.
			if(fromLeft && fromRight) {
				// choose by shortest distance
				if(TUtilities.getDistance(s, right) > TUtilities.getDistance(t, left)) {
					fromLeft = false;
				} else {
					fromRight = false;
				}
			}
			
			if(fromLeft) {
				addTriangle(left, right, s);
				left = s;
				points.removeFirst();
			}  else if(fromRight) {
				addTriangle(left, right, t);
				right = t;
				points.removeLast();
			} else {
				// try to solve this case
				if(points.size() < 3) {
					throw new RuntimeException();
				}
				
				V l = points.get(1);
				V r = points.get(points.size() - 2);

				if(!isBlocked(triangulation.getEdges(), left, l)) {
					addTriangle(left, s, l);
					points.removeFirst();
				} else if(!isBlocked(triangulation.getEdges(), right, r)) {
					addTriangle(right, t, r);
					points.removeLast();
				} else {
					// error!
					throw new RuntimeException();
				}
			}
		}
	}
	
	/**
	 * A side value of true tests the segment from right to the chain's first vertex, and false
	 * tests left to its last. With several vertices, another one lying on that line also makes the
	 * side invisible.
	 */
	private boolean isVisibleSide(Collection<E> bundingEdges, LinkedList<V> polygon, V left, V right, boolean side) {
		V source = side ? right : left;
		V target = side ? polygon.getFirst() : polygon.getLast();
		
		if(polygon.size() > 1) {
			for(Iterator<V> iter = polygon.iterator(); iter.hasNext();) {
				V v = iter.next();
				if(target == v) {
					continue;
				}
				if(TUtilities.isVertexOnTheLine(source, target, v)) {
					return false;
				}
			}
			return !isBlocked(triangulation.getEdges(), source, target);
		} else {
			return !isBlocked(triangulation.getEdges(), source, target);
		}
	}
	
	// ---------------
	// vertices 
	// ---------------

	private void removeVertices(List<V> vertices) {
		for(V v : vertices) {
			triangulation.removeVertex(v);
		}
	}
	
	// ---------------
	// privates 
	// ---------------

	private List<E> findCrossingEdges(Collection<? extends E> edges, E constraint) {
		List<E> crossingEdges = new ArrayList<E>();
		for(Iterator<? extends E> iter = edges.iterator(); iter.hasNext();) {
			E edge = iter.next();

			// skip edges touching the constraint's ends
			V source = constraint.getSource();
			V target = constraint.getTarget();
			if((edge.getOpposite(source) != null) || (edge.getOpposite(target) != null)) {
				continue;
			}
			if(edge.getSource().equals(source)) {
				continue;
			}
			if(edge.getSource().equals(target)) {
				continue;
			}
			if(edge.getTarget().equals(source)) {
				continue;
			}
			if(edge.getTarget().equals(target)) {
				continue;
			}
			
			if(TUtilities.isIntersect(constraint, edge)) {
				if(TUtilities.getDistance(constraint, edge.getSource()) < EPSILON) {
					continue;
				}
				if(TUtilities.getDistance(constraint, edge.getTarget()) < EPSILON) {
					continue;
				}
				crossingEdges.add(edge);
			}
		}
		return crossingEdges;
	}
	
	/**
	 * Returns true when segment source-target properly crosses an existing edge. The edge that
	 * joins source and target is ignored. An edge with an end other than source or target lying
	 * within EPSILON of the segment only touches it and is skipped.
	 */
	private boolean isBlocked(Collection<? extends E> bundingEdges, V source, V target) {
		for(Iterator<? extends E> iter = bundingEdges.iterator(); iter.hasNext();) {
			E edge = iter.next();
			
			if(edge.isConstraint() && edge.getTriangles().isEmpty()) {
				continue;
			}
			// skip the edge that contains source and target
			if(edge.getSource().equals(source) && edge.getTarget().equals(target)) {
				continue;
			}
			if(edge.getSource().equals(target) && edge.getTarget().equals(source)) {
				continue;
			}

			if(TUtilities.getDistance(source, target, edge.getSource()) < EPSILON
					&& !edge.getSource().equals(source) && !edge.getSource().equals(target)) {
				continue;
			}
			if(TUtilities.getDistance(source, target, edge.getTarget()) < EPSILON
					&& !edge.getTarget().equals(source) && !edge.getTarget().equals(target)) {
				continue;
			}
			
			// An edge sharing an end with the segment meets it only there, so it never counts as
			// crossing.
			if(edge.getSource().equals(source)) {
				continue;
			}
			if(edge.getSource().equals(target)) {
				continue;
			}
			if(edge.getTarget().equals(source)) {
				continue;
			}
			if(edge.getTarget().equals(target)) {
				continue;
			}
			
			if(TUtilities.isIntersect(source, target, edge.getSource(), edge.getTarget())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs even when a constraint insertion failed.
	 */
	private void validate2() {
		TDelaunayValidator<G, V, E, T> validator = new TDelaunayValidator<G, V, E, T>(triangulation);
		validator.validate();
	}
			
}
