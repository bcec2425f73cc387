package com.miremex.engine.internal.mesh.pathfinding.astar;

import com.miremex.engine.internal.graph.impl.GAbstractGraph;
import com.miremex.engine.internal.mesh.MPoint;
import com.miremex.engine.internal.mesh.impl.MAbstractEdge;
import com.miremex.engine.internal.mesh.impl.MAbstractMesh;
import com.miremex.engine.internal.mesh.impl.MAbstractVertex;
import com.miremex.engine.internal.mesh.pathfinding.MChannel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

public class MAStar<G extends MAbstractMesh<G, V, E>, V extends MAbstractVertex<G, V, E>, E extends MAbstractEdge<G, V, E>>
	extends GAbstractGraph<G, V, E>
{
	private static final long serialVersionUID = 1L;
	
	protected G mesh;
	private IMAStarCosts<G, V, E> costs;
	
	/**
	 * Search state lives in fields, is cleared by resetState and is reused per call, so one
	 * instance runs one search at a time.
	 */
	private Map<V, Double> gScores;
	private Map<V, Double> hScores;
	private Map<V, E> cameFrom;
	private Set<V> openSet;
	private Set<V> closedSet;
	private PriorityQueue<V> openQueue;
	
	private LinkedList<V> vertexPath;
	private LinkedList<E> edgePath;
	
	
	/**
	 * Initializes new AStar object
	 * @param mesh
	 * @param costs
	 */
	public MAStar(G mesh, IMAStarCosts<G, V, E> costs) {
		this.mesh = mesh;
		this.costs = costs;
		
		this.gScores = new HashMap<V, Double>();
		this.hScores = new HashMap<V, Double>();
		this.cameFrom = new HashMap<V, E>();
		this.openSet = new HashSet<V>();
		this.closedSet = new HashSet<V>();
		// The comparator reads gScores live, so a vertex's G must be stored before the vertex
		// enters the queue.
		this.openQueue = new PriorityQueue<V>(mesh.getVertices().size(), new VertexCostComparator(gScores));
		
		this.vertexPath = new LinkedList<V>();
		this.edgePath = new LinkedList<E>();
	}
	
	
	/**
	 * Clears the search state
	 */
	private void resetState() {
		gScores.clear();
		hScores.clear();
		cameFrom.clear();
		openSet.clear();
		closedSet.clear();
		openQueue.clear();
		vertexPath.clear();
		edgePath.clear();
	}
	
	
	/**
	 * Computes path between two points by AStar algorithm.
	 * Equivalent to compute(sourceX, sourceY, targetX, targetY, true).
	 * @param sourceX
	 * @param sourceY
	 * @param targetX
	 * @param targetY
	 * @throws RuntimeException when source vertex is not found in mesh
	 */
	public MChannel<G, V, E> compute(double sourceX, double sourceY, double targetX, double targetY) {
		return compute(sourceX, sourceY, targetX, targetY, true);
	}
	
	/**
	 * Computes path between two points by AStar algorithm.
	 * Equivalent to compute(new MPoint(sourceX, sourceY), new MPoint(targetX, targetY), outcomingEdgesOnly).
	 * @param sourceX
	 * @param sourceY
	 * @param targetX
	 * @param targetY
	 * @param outcomingEdgesOnly
	 * @throws RuntimeException when source vertex is not found in mesh
	 */
	public MChannel<G, V, E> compute(double sourceX, double sourceY, double targetX, double targetY, boolean outcomingEdgesOnly) {
		return compute(new MPoint(sourceX, sourceY), new MPoint(targetX, targetY), outcomingEdgesOnly);
	}
	
	
	/**
	 * Computes path between two points by AStar algorithm.
	 * Equivalent to compute(source, target, true).
	 * @param source
	 * @param target
	 * @throws RuntimeException when source vertex is not found in mesh
	 */
	public MChannel<G, V, E> compute(MPoint source, MPoint target) {
		return compute(source, target, true);
	}
	
	/**
	 * Computes path between two points by AStar algorithm.
	 * @param source
	 * @param target
	 * @param outcomingEdgesOnly
	 * @return null if path not found
	 * @throws RuntimeException when source vertex is not found in mesh
	 */
	public MChannel<G, V, E> compute(MPoint source, MPoint target, boolean outcomingEdgesOnly) {
		// Both points are located first. A source not in the mesh's vertex set throws
		// RuntimeException.
		V sourceVertex = mesh.findVertex(source);
		V targetVertex = mesh.findVertex(target);
		
		if (!mesh.getVertices().contains(sourceVertex)) {
			throw new RuntimeException("Cannot found 'sourceVertex' in mesh");
		}
		
		if (!mesh.getVertices().contains(sourceVertex)) {
			throw new RuntimeException("Cannot found 'targetVertex' in mesh");
		}
		
		// Same vertex: an empty channel is returned before any search state is touched.
		if (sourceVertex == targetVertex){
			return new MChannel<G, V, E>();
		}
		
		resetState();
		
		gScores.put(sourceVertex, 0d);
		openSet.add(sourceVertex); //not necessary
		openQueue.add(sourceVertex);
		
		while (!openQueue.isEmpty()) {
			V current = openQueue.poll();
			
			// The target is tested when polled, not when discovered, so the predecessor edge is
			// whatever cameFrom holds at that moment.
			if (current == targetVertex) {
				return buildChannel(sourceVertex, targetVertex, source, target, cameFrom);
			}
			
			// Closed vertices are never expanded again and are skipped as neighbours.
			openSet.remove(current);
			closedSet.add(current);
			
			// With outcomingEdgesOnly false, every edge of the vertex is followed.
			for (E edge : outcomingEdgesOnly ? current.getOutcomingEdges() : current.getEdges()) {
				V opposite = edge.getOpposite(current);
				if (closedSet.contains(opposite)) {
					continue;
				}
				
				double newG = gCost(current, opposite, edge, source, gScores, cameFrom);
				
				// First discovery records G, H and the predecessor edge. H is computed only here.
				if (!openSet.contains(opposite)) {
					double newH = hCost(current, opposite, edge, target, hScores, cameFrom);
					
					// Must precede openQueue.add; the comparator unboxes this value.
					gScores.put(opposite, newG);
					hScores.put(opposite, newH);
					openSet.add(opposite);
					openQueue.add(opposite);
					cameFrom.put(opposite, edge);
					continue;
				}
				
				// A cheaper route replaces the stored G and predecessor edge.
				if (gScores.get(opposite) > newG) {
					openQueue.remove(opposite);
					gScores.put(opposite, newG);
					openQueue.add(opposite);
					cameFrom.put(opposite, edge);
				}
			}
		}
		
		return null;
	}
	
	private double gCost(V prevVertex, V vertex, E gateEdge, MPoint point, Map<V, Double> gCosts, Map<V, E> cameFrom) {
		return costs.getEdgeGCost(prevVertex, vertex, gateEdge, point, gCosts, cameFrom);
	}
	
	private double hCost(V prevVertex, V vertex, E gEdge, MPoint point, Map<V, Double> hCosts, Map<V, E> cameFrom) {
		return costs.getVertexHCost(prevVertex, vertex, gEdge, point, hCosts, cameFrom);
	}
	
	/**
	 * Walks cameFrom back from the target, prepending, so both lists run source to target. Every
	 * vertex reached except the source has a cameFrom entry. The result copies the lists because
	 * vertexPath and edgePath are reused.
	 */
	private MChannel<G, V, E> buildChannel(V source, V target, MPoint sourcePoint, MPoint targetPoint, Map<V, E> cameFrom) {
		V currentVertex = target;
		do {
			vertexPath.addFirst(currentVertex);
			E edge = cameFrom.get(currentVertex);
			currentVertex = edge.getOpposite(currentVertex);
			edgePath.addFirst(edge);
		} while (currentVertex != source);
		vertexPath.addFirst(source);
		
		return new MChannel<G, V, E>(new ArrayList<V>(vertexPath), new ArrayList<E>(edgePath));
	}
	
	
	/**
	 * Orders by G ascending, with null vertices last. Equal costs return 0, so ties have no fixed
	 * order. A vertex with no G entry fails on unboxing.
	 */
	class VertexCostComparator implements Comparator<V> {
		private Map<V, Double> costs;
		public VertexCostComparator(Map<V, Double> costs) {
			this.costs = costs;
		}
		
		public int compareVertices(V left, V right) {
			if (left == null) {
				return 1;
			}
			if (right == null) {
				return -1;
			}
			if (left == right) {
				return 0;
			}
			double leftCost = costs.get(left);
			double rightCost = costs.get(right);
			if (leftCost > rightCost) {
				return 1;
			} else if (leftCost < rightCost) {
				return -1;
			}
			return 0;
		}

		@Override
		public int compare(V left, V right) {
			return compareVertices(left, right);
		}
	}
}
