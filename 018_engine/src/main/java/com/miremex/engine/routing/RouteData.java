package com.miremex.engine.routing;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.IPath;
import com.miremex.engine.markup.MarkupPort;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.PathConnector;
import com.miremex.engine.markup.PointNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Holds route information as a sequence of movements along network elements.
 * <p>
 * Route movement types:
 * <ul>
 * 	<li> Plain - defines direct straight line movement between two points. Used to 
 * 		 move agents between points or nodes in MireMex.
 * 	<li> Path - defines movement along path or contour.
 * 	<li> Node transfer - defines direct transition between two path or contour defines
 * 		 over a node.
 *   <li> Port-to-port - defines movement between two network ports 
 * </ul> 
 * 
 */
public class RouteData implements Serializable {
	/**
	 * Movements are kept in traversal order; distance and getLocationAtOffset accumulate offsets
	 * in that order.
	 */
	private static final long serialVersionUID = 4802612672127854724L;
	
	/**
	 * None of the add methods rejects null entries.
	 */
	private final List<IMovement> movements = new ArrayList<>();
	
	public RouteData(IMovement... movements) {
		addMovements(movements);
	}
	
	public RouteData(Collection<? extends IMovement> movements) {
		addMovements(movements);
	}

	public boolean isEmpty() {
		return movements.isEmpty();
	}
	
	public IMovement getFirstMovement() {
		return movements.isEmpty() ? null : movements.get(0);
	}

	public IMovement getLastMovement() {
		return movements.isEmpty() ? null : movements.get(movements.size()-1);
	}

	/**
	 * Returns the live list, so changes made through it change this route.
	 */
	public List<IMovement> getMovements() {
		return movements;
	}

	public void addMovement(IMovement movement) {
		movements.add(movement);
	}
	
	public void addMovement(int index, IMovement movement) {
		movements.add(index, movement);
	}

	public void addMovements(IMovement... movements) {
		for (IMovement movement: movements) addMovement(movement);
	}

	public void addMovements(Collection<? extends IMovement> movements) {
		// Only references are copied, so add(route) shares movement objects with the other route.
		this.movements.addAll(movements);
	}

	public void add(RouteData route) {
		addMovements(route.getMovements());
	}

	public double distance(LengthUnits unitsOut) {
		// An empty route has distance 0.
		return movements.stream().mapToDouble(m -> m.distance(unitsOut)).sum();
	}
	
	public boolean contains(INode<?, ?> node) {
		// Matches by identity against each movement's network element and stops at the first hit.
		return movements.stream().filter(m-> m.getNetworkElement()==node).findFirst().isPresent();
	}
	
	public boolean contains(IPath<?> path) {
		return movements.stream().filter(m-> m.getNetworkElement()==path).findFirst().isPresent();
	}
	
	/**
	 * Creates and adds a new {@link PlainMovement} to the route.
	 * 
	 * @param networkElement source node
	 * @param source source point
	 * @param target target point
	 */
	public void addPlainMovement(INetworkMarkupElement networkElement, Point source, Point target) {
		addMovement(createPlainMovement(networkElement, source, target));
	}
	
	/**
	 * Creates and adds a new {@link PlainMovement} to the route.
	 * 
	 * @param space - space containing points.
	 * @param source - source point.
	 * @param target - target point
	 */
	public void addPlainMovement(Agent space, Point source, Point target) {
		addMovement(createPlainMovement(space, source, target));
	}
	
	/**
	 * Creates and adds a new {@link PathMovement} to the route.
	 * 	
	 * @param path synchronized path
	 * @param fromStart if true then path is traversed in normal direction - from start point
	 *      to end point, if false then path is traversed in reverse direction - from end point
	 *      to start point
	 */
	public void addPathMovement(IPath<?> path, boolean fromStart) {
		addMovement(createPathMovement(path, fromStart));
	}
	
	/**
	 * Creates and adds a new {@link PathMovement} to the route.
	 * 
	 * @param path synchronized path
	 * @param from offset along the path in correspondence with traversal direction and {@code unitsIn}
	 * @param to offset along the path in correspondence with traversal direction and {@code unitsIn}
	 * @param unitsIn length units
	 */
	public void addPathMovement(IPath<?> path, double from, double to, LengthUnits unitsIn) {
		addMovement(createPathMovement(path, from, to, unitsIn));
	}

	/**
	 * Creates and adds a node transfer movement to the route.
	 * 
	 * @param node node to traverse
	 * @param from start path to traverse
	 * @param to end path to traverse
	 */
	public void addNodeTransferMovement(INode<?, ?> node, IPath<?> from, IPath<?> to) {
		addMovement(createNodeTransferMovement(node, from, to));
	}
	
	/**
	 * Creates and add a new move to route.
	 * 
	 * @param source - source port
	 * @param target - target port
	 */
	public void addPortMovement(MarkupPort source, MarkupPort target) {
		addMovement(createPortMovement(source, target));
	}

	/**
	 * Creates a new {@link PlainMovement} between two arbitrary points on path before/after node.
	 * 
	 * @param networkElement source node
	 * @param source source point
	 * @param target target point
	 * @return created movement
	 */
	public static IMovement createPlainMovement(INetworkMarkupElement networkElement, Point source, Point target) {
		return new PlainMovement(networkElement, source, target);
	}
	
	/**
	 * Creates a new {@link PlainMovement} between two points on given space.
	 * 
	 * @param space - space containing points.
	 * @param source - source point.
	 * @param target - target point
	 * @return created movement
	 */
	public static IMovement createPlainMovement(Agent space, Point source, Point target) {
		return new PlainMovement(space, source, target);
	}
	
	/**
	 * Creates a new {@link PathMovement} along path in leaf space.
	 * @param path synchronized path
	 * @param fromStart if true then path is traversed in normal direction - from start point
	 *      to end point, if false then path is traversed in reverse direction - from end point
	 *      to start point
	 * @return created movement
	 */	
	public static IMovement createPathMovement(IPath<?> path, boolean fromStart) {
		// Covers the whole path in meters: fromStart runs from 0 to the length, otherwise from the
		// length to 0, i.e. in reverse.
		return createPathMovement(path, fromStart ? 0d : path.length(LengthUnits.METER), 
								fromStart ? path.length(LengthUnits.METER) : 0d, LengthUnits.METER);
	}
	
	/**
	 * Creates a new {@link PathMovement} along path, in leaf space.
	 * 
	 * @param path synchronized path
	 * @param from offset along the path in correspondence with traversal direction and
	 * 				{@code unitsIn}
	 * @param to offset along the path in correspondence with traversal direction and
	 * 				{@code unitsIn} 
	 * @param unitsIn length units
	 * @return created movement
	 */
	public static IMovement createPathMovement(IPath<?> path, double from, double to, LengthUnits unitsIn) {
		return new PathMovement(path, from, to, unitsIn);
	}
	
	/**
	 * Creates a new {@link PortMovement} between two network ports.
	 * 
	 * @param source - source port, must be paired with target
	 * @param target - target port, must be paired with source
	 * @return created movement
	 */
	public static IMovement createPortMovement(MarkupPort source, MarkupPort target) {
		return new PortMovement(source, target);
	}
	
	/**
	 * Method that creates a proper movement that move tracer between two paths/contours.
	 * If node is {@link PointNode} then a traverse movement is created if exists.
	 * If node is not {@link PointNode} or there's no traverse between pathFrom and pathTo 
	 * then a plain movement is created between source points of two paths/contours. 
	 * 
	 * @param node node between pathFrom and pathTo
	 * @param pathFrom tracer path "in"
	 * @param pathTo tracer path "out"
	 * @return created movement
	 */
	public static IMovement createNodeTransferMovement(INode<?, ?> node, IPath<?> pathFrom, IPath<?> pathTo) {
		// Connectors are looked up only for PointNode; every other node type falls through to a
		// plain movement.
		if (node instanceof PointNode) {
			PointNode pointNode = (PointNode) node;
			// The casts throw ClassCastException when the paths are not Path instances.
			PathConnector conn = pointNode.getConnector((Path)pathFrom, (Path)pathTo);
			if (conn!=null && conn.getPathConnector()!=null) {
				// The connector is traversed in whichever direction joins pathFrom to pathTo.
				// Example: a 4 m connector stored from pathTo to pathFrom gives offsets 4 to 0.
				double offFrom = conn.getStartPath()==pathFrom ? 0 : conn.getPathConnector().length(LengthUnits.METER);
				double offFromTo = conn.getEndPath()==pathTo ? conn.getPathConnector().length(LengthUnits.METER) : 0;
				return new PathMovement(node, conn.getPathConnector(), offFrom, offFromTo, LengthUnits.METER);
			}
		}
		
		// The fallback is a straight jump between the ends of the two paths that touch the node. A
		// path whose source is the node contributes its start point; otherwise it contributes its
		// end point.
		return createPlainMovement(node, 
				pathFrom.getSource()==node ? pathFrom.getStartPosition(null) : pathFrom.getEndPosition(null), 
				pathTo.getSource()==node ? pathTo.getStartPosition(null) : pathTo.getEndPosition(null));
	}
	
	/**
	 * Returns a string representation of the route.
	 * 
	 * @return string representation of the route
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName() + "{movements=" + movements.stream().map(m -> m.toString()).collect(Collectors.joining(", ", "[", "]")) + "}";
	}
	
	/**
	 * Returns shortest route from specified routes.
	 * @param routes sequence of routes
	 * @param units units to find the shortest rout
	 * @return route with minimal distance from the input routes or null
	 */
	public static RouteData findShortestRoute(Collection<RouteData> routes, LengthUnits units) {
		// The strict comparison keeps the first of equally short routes. An empty collection, or
		// routes whose distances are all NaN or infinite, yields null.
		RouteData shortestMvmtSpec = null;
		double shortestDistance = Double.POSITIVE_INFINITY;
		
		for (RouteData mvmtSpec : routes) {
			double distance = mvmtSpec.distance(units);
			if (distance<shortestDistance) {
				shortestMvmtSpec = mvmtSpec;
				shortestDistance = distance;
			}
		}
		return shortestMvmtSpec;
	}
	
	@MireMexInternalAPI
	public IRouteLocation getLocationAtOffset(double offset, LengthUnits unitsIn) {
		// Bounds are inclusive and checked in order, so an offset at a junction resolves to the
		// earlier movement. A zero-length movement is chosen only if no earlier one covers that
		// offset. Example: with distances 5 and 3, offset 5 maps to the first movement at 5,
		// offset 6 to the second at 1, and offsets below 0 or above 8 give null.
		double cumulativeDistance = 0;
		for (IMovement m : movements) {
			double distance = m.distance(unitsIn);
			if (offset >= cumulativeDistance && offset <= cumulativeDistance + distance) {
				return m.getLocationAtOffset(offset - cumulativeDistance, unitsIn);
			}
			cumulativeDistance += distance;
		}
		return null;
	}
}
