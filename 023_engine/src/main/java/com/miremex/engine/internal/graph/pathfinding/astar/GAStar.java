package com.miremex.engine.internal.graph.pathfinding.astar;

import com.miremex.engine.internal.graph.IGEdge;
import com.miremex.engine.internal.graph.IGFilter;
import com.miremex.engine.internal.graph.IGGraph;
import com.miremex.engine.internal.graph.IGVertex;
import com.miremex.engine.internal.graph.pathfinding.GPath;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Java implementation of the A* pathfinding algorithm.
 */
public class GAStar<G extends IGGraph<G, V, E>, V extends IGVertex<G, V, E>, E extends IGEdge<G, V, E>> {

  private G graph;
  private GAStarCosts<G, V, E> costs;

  public GAStar(G graph, GAStarCosts<G, V, E> costs) {
    if (graph == null)
      throw new IllegalArgumentException("Argument 'graph' is null");
    if (costs == null)
      throw new IllegalArgumentException("Argument 'costs' is null");

    this.graph = graph;
    this.costs = costs;
  }

  public G getGraph() {
    return this.graph;
  }

  public GAStarCosts<G, V, E> getCosts() {
    return this.costs;
  }

  public GPath<G, V, E> compute(V source, V target) {
    return compute(source, target, null);
  }

  /**
   * Returns an empty path when source == target. Returns null when the queue runs out before the
   * target is polled. Throws when either vertex is not in the graph.
   */
  public GPath<G, V, E> compute(V source, V target, IGFilter<G, V, E> filter) {

    // check source & target
    if (!graph.getVertices().contains(source))
      throw new RuntimeException("Cannot found 'source' in graph");
    if (!graph.getVertices().contains(target))
      throw new RuntimeException("Cannot found 'target' in graph");

    // path to self
    if (source == target) {
      return new GPath<>(graph, new ArrayList<>());
    }

    // Every vertex must get a g cost and an f cost before it enters openQueue, because the
    // comparator unboxes the f cost from fCosts.
    Map<V, Double> gCosts = new HashMap<>();
    Map<V, Double> hCosts = new HashMap<>();
    Map<V, Double> fCosts = new HashMap<>();
    Map<V, V> pathCache = new HashMap<>();
    Set<V> open = new HashSet<>();
    Set<V> close = new HashSet<>();
    // The order comes from the f costs (g + h) in fCosts, which the comparator reads at comparison
    // time.
    PriorityQueue<V> openQueue = new PriorityQueue<>(graph.getVertices().size(),
        new CostComparator(fCosts));

    // starting position
    gCosts.put(source, 0.0d);
    hCosts.put(source, computeHCost(source, target));
    fCosts.put(source, hCosts.get(source));
    open.add(source);
    openQueue.add(source);

    // main
    GPath<G, V, E> result = null;

    while (!openQueue.isEmpty()) {
      V x = openQueue.poll();

      // skip filtered vertex
      if (!isVertexAccepted(filter, x))
        continue;

      // build found path
      if (x == target) {
        result = reconstructPath(source, target, pathCache);
        break;
      }

      // close vertex
      open.remove(x);
      close.add(x);

      // check all edges
      for (E e : x.getEdges()) {
        if (!isEdgeAccepted(filter, e))
          continue;
        V y = e.getOpposite(x);

        if (!isVertexAccepted(filter, y) || close.contains(y))
          continue;

        // compute y costs
        double yGCost = computeGCost(e, y, gCosts);

        if (!open.contains(y)) {

          // compute h costs
          double yHCost = computeHCost(y, target);

          // store costs
          gCosts.put(y, yGCost);
          hCosts.put(y, yHCost);
          fCosts.put(y, yGCost + yHCost);

          // save in open
          open.add(y);
          openQueue.add(y);

          // store in path relation cache
          pathCache.put(y, x);
        }

        // compare
        else if (gCosts.get(y) > yGCost) {
          openQueue.remove(y);
          gCosts.put(y, yGCost);
          fCosts.put(y, yGCost + hCosts.get(y));
          openQueue.add(y);
          // update path relation cache
          pathCache.put(y, x);
        }
      }
    }
    return result;
  }

  private boolean isVertexAccepted(IGFilter<G, V, E> filter, V x) {
    return filter == null ? true : filter.accept(x);
  }

  private boolean isEdgeAccepted(IGFilter<G, V, E> filter, E e) {
    return filter == null ? true : filter.accept(e);
  }

  private double computeGCost(E e, V y, Map<V, Double> gCosts) {
    V x = e.getOpposite(y);
    double xGCost = gCosts.get(x);
    // forward is true when e is crossed toward its target end, so costs can differ by direction.
    boolean forward = e.getTarget() == y;
    return xGCost + costs.getEdgeGCost(e, forward);
  }

  private double computeHCost(V y, V target) {
    return costs.getVertexHCost(y, target);
  }

  /**
   * Follows predecessor links back from the target. A missing link yields null. For example, links
   * {c->b, b->s} with source s and target c give [s, b, c].
   */
  private GPath<G, V, E> reconstructPath(V source, V target, Map<V, V> pathCache) {
    LinkedList<V> result = new LinkedList<>();

    V z = target;
    for (;;) {
      // broken predecessor chain: no path
      if (z == null)
        return null;

      // store z
      result.addFirst(z);

      // find predecessor
      V x = pathCache.get(z);

      // break on source
      if (x == source)
        break;

      // move one step back
      z = x;
    }
    result.addFirst(source);
    return new GPath<>(graph, result);
  }

  class CostComparator implements Comparator<V> {
    private Map<V, Double> costs;

    public CostComparator(Map<V, Double> costs) {
      super();
      this.costs = costs;
    }

    /**
     * Null vertices sort last. Any non-null vertex must have an entry in costs, or unboxing fails.
     */
    public int compareCost(V x1, V x2) {
      if (x1 == null)
        return 1;
      if (x2 == null)
        return -1;
      if (x1 == x2)
        return 0;

      double c1 = costs.get(x1);
      double c2 = costs.get(x2);
      if (c1 > c2)
        return 1;
      else if (c1 < c2)
        return -1;
      else
        return 0;
    }

    @Override
    public int compare(V x1, V x2) {
      return compareCost(x1, x2);
    }

  }

}
