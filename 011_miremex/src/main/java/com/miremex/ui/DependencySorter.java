/*
 * Orders items so that each one comes after the items it depends on, and reports a dependency
 * cycle when there is one. The constructor wraps each item that has a non-null full name in a Node
 * and turns its dependency names into a boolean row over node indexes, so names that match no node
 * are ignored. sortNodes must run first: its depth-first visits detect cycles and widen each row
 * into the transitive closure. Only after it succeeds does collectOrdering rank and emit the
 * items. On a cycle, removeBest drops one node and rebuilds the rows so that sortNodes can run
 * again.
 */
package com.miremex.ui;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class DependencySorter<T extends ElementReference>
{
  /**
   * Nodes in the order their indexes are used in every dependsOn row; removeBest relinks all rows
   * after it removes one.
   */
  private final ArrayList nodes;
  /**
   * Result of the last sortNodes call; collectOrdering emits nothing while it is false.
   */
  private boolean sortable = false;
  private static final int STATE_UNVISITED = 0;
  private static final int STATE_VISITING = 1;
  private static final int STATE_VISITED = 2;
  public static PrintWriter debugWriter = null;
  
  public DependencySorter(List<T> items) {
    this.nodes = new ArrayList(items.size());
    
    // Items without a full name get no node, so nothing can depend on them and they never appear
    // in the ordering.
    for (Iterator<T> iterator = items.iterator(); iterator.hasNext();) { T ref = iterator.next();
      String fullname = ref.getFullName();
      if (fullname != null) {
        Set depKeys = ref.getDependencyNames();
        Node node = new Node(fullname, depKeys, ref);
        this.nodes.add(node);
      }
    }
    // Linking waits until every node exists because each row is built against the full node list.
    for (Iterator iterator = this.nodes.iterator(); iterator.hasNext();) { Node node = (Node)iterator.next();
      node.linkDependencies(this.nodes);
    }
  }
  

  public class Node
  {
    public T item;
    
    public String key;
    
    public Set dependencyKeys = null;
    

    public int rank = 0;
    

    public int nodeCount = 0;
    

    /**
     * dependsOn[i] is true when this node depends on the node at index i; visit widens it to
     * indirect dependencies as well.
     */
    public boolean[] dependsOn = null;
    
    /**
     * VISITING while this node is on the current depth-first path, VISITED once all its
     * dependencies finished without a cycle.
     */
    private int visitState = STATE_UNVISITED;
    
    public Node(String key, Set dependencyKeys, T item) {
      this.key = key;
      this.item = item;
      this.dependencyKeys = dependencyKeys;
    }
    
    public void linkDependencies(List nodes) {
      this.nodeCount = nodes.size();
      this.dependsOn = new boolean[nodes.size()];
      for (int iNode = 0; iNode < nodes.size(); iNode++) {
        DependencySorter.Node node1 = (DependencySorter.Node)nodes.get(iNode);
        this.dependsOn[iNode] = this.dependencyKeys.contains(node1.key);
      }
    }
    

    public boolean visit(int thisIndex, List nodes, List cycle)
    {
      boolean sortable = true;
      boolean[] dependsOnCopy = null;
      
      switch (this.visitState) {
      // Reaching a node that is already on the path closes a cycle. It records itself and each
      // caller adds itself while unwinding, so the list runs from this node back to the root of
      // the walk and can include nodes that lead into the cycle without being part of it.
      case STATE_VISITING: 
        sortable = false;
        cycle.add(this);
        break;
      case STATE_VISITED: 
        break;
      default: 
        this.visitState = STATE_VISITING;
        // The loop reads a copy because orInto below sets new bits in dependsOn; dependencies
        // learned that way were already visited through the dependency that supplied them.
        dependsOnCopy = new boolean[this.nodeCount];
        for (int i = 0; i < this.nodeCount; i++) {
          dependsOnCopy[i] = this.dependsOn[i];
        }
        
        for (int iDep = 0; iDep < this.nodeCount; iDep++) {
          if (dependsOnCopy[iDep]) {
            DependencySorter.Node node1 = (DependencySorter.Node)nodes.get(iDep);
            // A self-dependence is reported by sortNodes before any walk, so a self bit is not
            // followed here.
            if (node1 != this)
            {

              sortable = node1.visit(iDep, nodes, cycle);
              if (!sortable) {
                cycle.add(this);
                break;
              }
              // Example: if A depends on B and B depends on C, B's row already holds C after its
              // visit, so A's row gains C.
              orInto(this.nodeCount - 1, this.dependsOn, node1.dependsOn);
            }
          }
        }
        
        dependsOnCopy = null;
        if (sortable) {
          this.visitState = STATE_VISITED;
        } else {
          // A failed node goes back to UNVISITED so that a later walk can visit it again.
          this.visitState = STATE_UNVISITED;
        }
        
        break;
      }
      
      
      return sortable;
    }
    
    private void orInto(int limit, boolean[] left, boolean[] right) {
      for (int i = 0; i <= limit; i++) {
        left[i] = (left[i] | right[i]);
      }
    }
  }
  

  public boolean sortNodes(List ordering)
  {
    boolean sortable = true;
    

    ordering.clear();
    for (int iNode = 0; iNode < this.nodes.size(); iNode++) {
      Node node = (Node)this.nodes.get(iNode);
      // A direct self-dependence is reported as a one-node cycle before any walk starts.
      if (node.dependencyKeys.contains(node.key)) {
        ordering.add(node);
        this.sortable = false;
        return false;
      }
    }
    
    for (int iNode = 0; iNode < this.nodes.size(); iNode++) {
      Node node = (Node)this.nodes.get(iNode);
      // Nodes already VISITED by an earlier walk return at once, so each node's dependencies are
      // expanded only once.
      sortable = node.visit(iNode, this.nodes, ordering);
      if (!sortable) { break;
      }
    }
    
    this.sortable = sortable;
    
    return sortable;
  }
  
  public void collectOrdering(List ordering) {
    Node node2 = null;
    boolean changed = true;
    
    ordering.clear();
    // The rank loop below only settles on acyclic rows, which a successful sortNodes provides.
    if (!this.sortable) return;
    int limit = this.nodes.size() - 1;
    

    // Repeats until no rank changes, pushing every dependency below its dependent; ranks start at
    // 0 and only decrease. With the closure A to {B,C} and B to {C}, the first pass sets B and C
    // to -1 and then C to -2, and the second pass changes nothing.
    while (changed) {
      changed = false;
      for (int i = 0; i <= limit; i++) {
        Node node = (Node)this.nodes.get(i);
        for (int j = 0; j <= limit; j++) {
          if (node.dependsOn[j]) {
            node2 = (Node)this.nodes.get(j);
            if (node2.rank >= node.rank) {
              changed = true;
              node2.rank = (node.rank - 1);
            }
          }
        }
      }
    }
    // sortByDepth puts the lowest ranks first, so in the example the items come out as C, B, A.
    sortByDepth();
    for (int i = 0; i <= limit; i++) {
      ordering.add(((Node)this.nodes.get(i)).item);
    }
  }
  
  private void sortByDepth() {
    int smallRank = 0;
    int largeRank = 0;
    int startRank = 0;
    int limit = this.nodes.size() - 1;
    Vector[] buckets = null;
    
    for (int i = 0; i <= limit; i++) {
      Node node = (Node)this.nodes.get(i);
      if (node.rank < smallRank) { smallRank = node.rank; }
    }
    // If every rank is 0, no node depends on another and the current order is kept.
    if (smallRank == 0) {
      return;
    }
    largeRank = smallRank * -1;
    
    buckets = new Vector[largeRank + 1];
    
    for (int i = 0; i <= limit; i++) {
      Node node = (Node)this.nodes.get(i);
      // The bucket index is the rank's distance below 0; for example, rank -2 goes to bucket 2.
      int key = Math.abs(node.rank);
      if (buckets[key] == null) { buckets[key] = new Vector();
      }
      buckets[key].add(node);
    }
    
    this.nodes.clear();
    // Walking the buckets from the deepest one to rank 0 emits dependencies before their
    // dependents, and nodes of equal rank keep their relative order.
    for (int i = largeRank; i >= startRank; i--) {
      int limit1 = buckets[i].size() - 1;
      for (int j = 0; j <= limit1; j++) { this.nodes.add(buckets[i].get(j));
      }
    }
  }
  
  public String describeCycle(List cycle) {
    int limit = cycle.size() - 1;
    String description = "";
    
    for (int i = 0; i <= limit; i++) {
      Node node = (Node)cycle.get(i);
      // Keys are joined with " -> ", and an empty list gives an empty string.
      description = new StringBuilder(String.valueOf(description)).append(node.key.toString()).toString();
      if (i < limit) { description = new StringBuilder(String.valueOf(description)).append(" -> ").toString();
      }
    }
    return description;
  }
  
  public T removeBest(List cycle) {
    Node bestNode = null;
    T itemFound = null;
    
    int limit = cycle.size() - 1;
    
    for (int i = 0; i <= limit; i++) {
      Node node = (Node)cycle.get(i);
      // hasPriorityOver returns false on ties, so the earliest of several equally ranked nodes
      // stays chosen.
      if ((bestNode == null) || (node.item.hasPriorityOver(bestNode.item))) { bestNode = node;
      }
    }
    if (bestNode != null) {
      this.nodes.remove(bestNode);
      // Removal shifts the indexes, so every remaining row is rebuilt from its key set. This also
      // drops the closure bits added by visit, and the visit states are cleared for a fresh
      // sortNodes.
      for (Iterator iterator = this.nodes.iterator(); iterator.hasNext();) { Node node = (Node)iterator.next();
        node.visitState = STATE_UNVISITED;
        node.linkDependencies(this.nodes);
      }
      itemFound = bestNode.item;
    }
    // Null when the cycle list is empty.
    return itemFound;
  }
}
