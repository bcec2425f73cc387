/*
 * Orders property descriptors so that each comes after the ones whose names it lists as required,
 * using a depth-first search over a boolean adjacency matrix. The constructor builds one Node per
 * named property and links each node's edges against the whole node list. tryOrder then checks for
 * self-references and cycles, records the offending chain in the caller's path list, and sets the
 * resolved flag. Only after a successful tryOrder does assignLevels compute dependency depths,
 * reorder the shared node list with dependencies first, and copy the items out. describeCycle
 * renders a failure path, and pollNext takes the earliest item from a given list of nodes.
 */
package com.miremex.ui;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Implementation of depth search topological ordering
 */
public class DependencyOrder<T extends PropertyDescriptor> {

    /**
     * Depth-first search marks: a node is unvisited, on the current search path, or fully explored
     * with no cycle below it.
     */
    private static final int STATE_UNVISITED = 0;
    private static final int STATE_VISITING = 1;
    private static final int STATE_DONE = 2;


    /**
     * Raw list of Node in input order. linkEdges indexes edges by position in this list, and
     * normalizeLevels rebuilds it in dependency order.
     */
    private final ArrayList nodes;


    /**
     * One vertex of the dependency graph, wrapping a property, its name key and the set of names
     * it requires.
     */
    public class Node {

            public T item;

            public String key;

            public Set requiredKeys = null;

            /**
             * Depth assigned by assignLevels. It starts at 0 and only decreases, so a required
             * node ends below every node that requires it.
             */
            public int level = 0;

            public int edgeCount = 0;
            /**
             * edges[k] is true when this node requires the node at position k of the list passed
             * to linkEdges. During visit it grows into the transitive closure.
             */
            public boolean[] edges = null;

            private int visitState;
            {
                visitState = STATE_UNVISITED;
            }

            public Node(String key, Set requiredKeys, T item) {
                this.key = key;
                this.item = item;
                this.requiredKeys = requiredKeys;
            }

 
            /**
             * Rebuilds edges from scratch against the given list, so that list's order must be the
             * one later used to index edges. requiredKeys must be non-null because contains is
             * called on it, and a node listing its own key gets a true edge at its own index.
             */
            public void linkEdges(List nodes) {

                    edgeCount = nodes.size();
                    edges = new boolean[nodes.size()];

                    for (int k = 0; k < nodes.size(); k++) {

                        Node other = (Node) nodes.get(k);
                        edges[k] = requiredKeys.contains(other.key);

                    }


            }

            /**
             * Returns false and appends to path when a cycle is reached. Example with A requiring
             * B and B requiring A: A and B become VISITING, then B reaches A again. As each node
             * unwinds the path fills as A, B, A, so describeCycle gives "A -> B -> A".
             */
            public boolean visit(int index, List nodes, List path) {

                boolean ok = true;

                Node other = null;


                switch (this.visitState) {
                    case STATE_DONE: return true;
                    case STATE_VISITING: {

                            ok = false;
                            path.add(this);

                        } break;
                    default: {

                            visitState = STATE_VISITING;

                            // Iterates over a snapshot because mergeEdges below sets more bits in
                            // this.edges, and the loop must follow only the direct requirements.
                            boolean[] edgeCopy = new boolean[this.edgeCount];

                            for (int k = 0; k < this.edgeCount; k++) {

                                edgeCopy[k] = this.edges[k];

                            }

                            for (int k = 0; k < this.edgeCount; k++) {

                                if (edgeCopy[k]) {

                                    other = (Node) nodes.get(k);

                                    // Self-edges are skipped here; tryOrder reports them before
                                    // any visit starts.
                                    if (other != this) {

                                        ok = other.visit(k,nodes,path);

                                        if (!ok) {

                                            path.add(this);
                                            break;

                                        } else {

                                            // Folds the required node's reachable set into this
                                            // one, so after a successful visit edges hold every
                                            // transitively required position.
                                            mergeEdges(this.edgeCount - 1, this.edges, other.edges);

                                        }
                                    }

                                }

                            }

                            other = null;
                            edgeCopy = null;
                       

                            // On failure the node returns to UNVISITED instead of staying marked
                            // as on the search path.
                            if (ok) {
                                visitState = STATE_DONE;
                            } else {
                                visitState = STATE_UNVISITED;
                            }

                        } break;

                    }

                return ok;

            }

            private void mergeEdges(int limit, boolean[] left, boolean[] right) {

                for (int k = 0; k <= limit; k++) {

                        left[k] = left[k] || right[k];

                    }

            }

    }

    /**
     * Set by tryOrder; assignLevels produces nothing while it is false.
     */
    private boolean resolved = false;

    /**
     * Properties with a null name are dropped, so the node list can be shorter than props. A
     * required name that matches no node produces no edge.
     */
    public DependencyOrder(List<T> props) {

            nodes = new ArrayList(props.size());

            for (T prop: props) {

                    String key = prop.getName();

                    if (key == null) {
                        continue;
                    }

                    Set deps = prop.getIndexNames();

                    Node node = new Node(key, deps, prop);

                    nodes.add(node);

                }

            for (Node node: (ArrayList<Node>) nodes) {
                    node.linkEdges(this.nodes);
                }


    }

    /**
     * Clears path first, then fails on the first node that requires itself, leaving just that node
     * in path. Otherwise it runs visit from each node in order and stops at the first cycle. Nodes
     * already DONE from an earlier root return at once.
     */
    public boolean tryOrder(List path) {

            boolean ok = true;

            path.clear();

            for (int k = 0; k < nodes.size(); k++) {

                    Node n = (Node) nodes.get(k);

                    if (n.requiredKeys.contains(n.key)) {

                        path.add(n);

                        resolved = false;
                        return false;

                    }

                }


            for (int k = 0; k < nodes.size(); k++) {

                ok = ((Node) nodes.get(k)).visit(k, this.nodes, path);

                if (!ok) {
                    break;
                }
            }

            resolved = ok;
            return ok;


    }

    /**
     * Leaves ordered empty unless the last tryOrder succeeded. Linking again restores the direct
     * edges and discards the closure built by visit. Each pass lowers any required node that is
     * not strictly below its dependent, until a pass changes nothing; acyclic input makes this
     * end. Example: A requires B and B requires C gives levels 0, -1, -2 and the output order C,
     * B, A.
     */
    public void assignLevels(List ordered) {

            Node n1 = null;
            Node n2 = null;

            boolean pass = true;

            ordered.clear();

            if (!resolved) {
                return;
            }

            int limit = nodes.size() - 1;

            for (Node node: (ArrayList<Node>) nodes) {
                    node.linkEdges(this.nodes);
                }

            while (pass) {

                pass = false;

                for (int i = 0; i <= limit; i++) {

                        n1 = (Node) nodes.get(i);

                        for (int k = 0; k <= limit; k++) {

                                if (n1.edges[k]) {

                                    n2 = (Node) nodes.get(k);

                                    if (n2.level >= n1.level) {

                                        pass = true;
                                        n2.level = n1.level - 1;


                                    }

                                }

                            }

                    }

            }

            n1 = null;
            n2 = null;

            normalizeLevels();

            for (int k = 0; k <= limit; k++) {
                ordered.add(((Node) nodes.get(k)).item);
            }

    }

    /**
     * Groups nodes by absolute level and rebuilds the list from the deepest group up to level 0,
     * keeping input order inside each group. When every level is 0 there are no dependencies and
     * the order is left as it is. Each negative level has a node exactly one level above it, so no
     * group between 0 and the deepest stays null.
     */
    private void normalizeLevels() {

            int minLevel = 0;

            int limit = nodes.size() - 1;

            Node n = null;

            for (int k = 0; k <= limit; k++) {

                    n = (Node) nodes.get(k);
                    if (n.level < minLevel) {
                        minLevel = n.level;
                    }
                }

            if (minLevel == 0) {
                return;
            }

            int maxLevel = Math.abs(minLevel);

            Vector[] levels = new Vector[maxLevel + 1];

            for (int k = 0; k <= limit; k++) {

                    n = (Node) nodes.get(k);

                    int absLevel = Math.abs(n.level);


                    if (levels[absLevel] == null) {
                        levels[absLevel] = new Vector();
                    }


                    levels[absLevel].add(n);

                }

            nodes.clear();

            for (int k = maxLevel; k >= 0; k--) {

                    limit = levels[k].size() - 1;

                    for (int i = 0; i <= limit; i++) {
                        nodes.add(levels[k].get(i));
                    }

                }


    }

    /**
     * Joins the keys of the path nodes with arrows; an empty path yields an empty string.
     */
    public String describeCycle(List path) {

            int limit = path.size() - 1;

            String result = "";

            for (int k = 0; k <= limit; k++) {

                    Node n = (Node) path.get(k);

                    result += n.key.toString();

                    if (k < limit) {
                        result += " -> ";
                    }

                }
            return result;
    }

    /**
     * Scans the given list and replaces the candidate only when a later item precedes it, so ties
     * keep the earliest. The chosen node is removed from this object's own node list, not from the
     * argument. An empty argument returns null.
     */
    public T pollNext(List nodes) {

            Node result = null;

            PropertyDescriptor desc = null;

            int limit = nodes.size() - 1;

            for (int k = 0; k <= limit; k++) {

                Node n = (Node) nodes.get(k);

                if (result == null) {

                    result = n;

                } else if (n.item.precedes(result.item)) {

                    result = n;

                }

            }

            if (result != null) {

                this.nodes.remove(result);

                desc = result.item;

            }

            return (T) desc;


    }

    public static PrintWriter debugWriter = null;

}
