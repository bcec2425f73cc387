package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.NetworkPosition;
import com.miremex.engine.internal.UiMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Defines a graph composed of nodes and paths.
 *
 * @param <N> technological specifics of nodes of this network
 * @param <P> technological specifics of paths of this network
 * @param <O> type of owner of this element, prescribed by {@link AbstractMarkupAggregator}
 */
@MireMexInternalAPI
public abstract class AbstractNetwork<N extends INode<N, P>, P extends IPath<N>, O> extends AbstractMarkupAggregator<O>
        implements INetwork<N, P> {

    private static final long serialVersionUID = 8149849708938184338L;

    private static final double POSITIVE_INFINITY = Double.POSITIVE_INFINITY;

    List<N> nodeList = new ArrayList<>();
    /**
     * -1 until checkOwner runs, and getPathCount uses that to tell whether the null slot is
     * already in pathList.
     */
    private int matrixSize = -1;

    List<P> pathList = new ArrayList<>();
    private int pathSlotCount = -1;

    boolean allBidirectional = true;

    /**
     * Both arrays have one row per hub; a null row has not been computed yet.
     */
    int[][] nextHop; // [target index][from index]

    /**
     * Replaced by the real path count at initialization, so it resolves to the null slot appended
     * to pathList.
     */
    int unreachable = Integer.MAX_VALUE;
    private boolean hubsDetected;

    double[][] distanceMatrix;

    /**
     * Create and initialize a network
     *
     * @param owner  owner of this network
     * @param name local name within the owner
     */
    public AbstractNetwork(O owner, String name) {
        super(owner, name);
    }

    /**
     * Create and initialize a network
     *
     * @param owner      owner of this network
     * @param name       local name within the owner
     */
    public AbstractNetwork(O owner, String name, boolean active, boolean visible) {
        this(owner, name);
        this.active = active;
        this.visible = visible;
    }

    abstract void registerElement(INetworkMarkupElement element, int index);

    @Override
    public void add(N node) {
        // Elements can only be added before initialization, and each one is registered under its
        // position in the list.
        requireNotInitialized();
        registerElement((INetworkMarkupElement) node, nodeList.size());
        nodeList.add(node);
    }

    @Override
    public void add(P path) {
        requireNotInitialized();
        registerElement(path, pathList.size());
        pathList.add(path);
    }

    @Override
    public N getNode(int index) {
        return nodeList.get(index);
    }

    @Override
    public int getNodeCount() {
        return nodeList.size();
    }

    @Override
    public P getPath(int index) {
        return pathList.get(index);
    }

    @Override
    public int getPathCount() {
        return (matrixSize == -1)? pathList.size() : pathList.size() - 1;
    }

    @Override
    public List<N> nodes() {
        return Collections.unmodifiableList(nodeList);
    }

    @Override
    public List<P> paths() {
        return Collections.unmodifiableList(pathList.subList(0, getPathCount()));
    }

    /**
     * Compute the minimal distance between 2 points,
     * passing through the paths and nodes of this network.
     *
     * @param source
     *            the "from" point
     * @param target
     *            the "to" point
     * @param data
     *            see {@link #getPathData(Point, Point, ShortestPathData)}
     * @return the distance between the 2 points along the network
     */
    @Override
    public double getDistance(Point source, Point target, ShortestPathData<N, P> data) {
        data = prepareData(data);
        // Points are cloned so that later changes to the caller's objects do not move the stored
        // ends.
        data.source = copyPoint(source);
        data.target = copyPoint(target);
        return computeDistance(data);
    }

    /**
     * Compute the minimal distance (along the network) between 2 points in various length units.
     *
     * @param source
     *            the "from" point
     * @param target
     *            the "to" point
     * @param unsOut
     *            the distance in various length units if needed, can be null
     * @return the distance between the 2 points along the network
     */
    @Override
    public double getDistance(Point source, Point target, ShortestPathData<N, P> data, LengthUnits unsOut) {
        return toUnits(getDistance(source, target, data), unsOut);
    }

    /**
     * Compute the minimal distance (along the network) between 2 nodes.
     *
     * @param source
     *            the source of object
     * @param target
     *            the node to move towards
     * @param data
     *            see {@link #getPathData(Point, Point, ShortestPathData)}
     * @return the distance between the source and target along the network
     */
    @Override
    public double getDistance(N source, N target, ShortestPathData<N, P> data) {
        data = prepareData(data);
        data.fromNode = source;
        data.toNode = target;
        return computeDistance(data);
    }

    /**
     * Compute the minimal distance (along the network) between 2 nodes in various length units.
     *
     * @param source
     *            the source of object
     * @param target
     *            the node to move towards
     * @param data
     *            see {@link #getPathData(Point, Point, ShortestPathData)}
     * @param unsOut
     *            the distance in various length units if needed, can be null
     * @return the distance between the source and target along the network
     */
    @Override
    public double getDistance(N source, N target, ShortestPathData<N, P> data, LengthUnits unsOut) {
        return toUnits(getDistance(source, target, data), unsOut);
    }

    /**
     * Compute the minimal distance (along the network) between a node and a path.
     *
     * @param source
     *            the source of object
     * @param target
     *            the path to move towards
     * @param data
     *            see {@link #getPathData(Point, Point, ShortestPathData)}
     * @return the distance between the source and target along the network
     */
    @Override
    public double getDistance(N source, P target, double offsetT, ShortestPathData<N, P> data) {
        data = prepareData(data);
        data.fromNode = source;
        data.toPath = target;
        data.toOffset = offsetT;
        return computeDistance(data);
    }

    /**
     * Compute the minimal distance (along the network) between a node and a path in various length units.
     *
     * @param source
     *            the source of object
     * @param target
     *            the path to move towards
     * @param data
     *            see {@link #getPathData(Point, Point, ShortestPathData)}
     * @param unsOut
     *            the distance in various length units if needed, can be null
     * @return the distance between the source and target along the network
     */
    @Override
    public double getDistance(N source, P target, double offsetT, ShortestPathData<N, P> data, LengthUnits unsOut) {
        return toUnits(getDistance(source, target, offsetT, data), unsOut);
    }

    /**
     * Compute the minimal distance (along the network) between a path and a  node.
     *
     * @param source
     *            the source of object
     * @param target
     *            the node to move towards
     * @param data
     *            see {@link #getPathData(Point, Point, ShortestPathData)}
     * @return the distance between the source and target along the network
     */
    @Override
    public double getDistance(P source, double offsetS, N target, ShortestPathData<N, P> data) {
        data = prepareData(data);
        data.fromPath = source;
        data.fromOffset = offsetS;
        data.toNode = target;
        return computeDistance(data);
    }

    /**
     * Compute the minimal distance (along the network) between a path and a  node in various length units.
     *
     * @param source
     *            the source of object
     * @param target
     *            the node to move towards
     * @param data
     *            see {@link #getPathData(Point, Point, ShortestPathData)}
     * @param unsOut
     *            the distance in various length units if needed, can be null
     * @return the distance between the source and target along the network
     */
    @Override
    public double getDistance(P source, double offsetS, N target, ShortestPathData<N, P> data, LengthUnits unsOut) {
        return toUnits(getDistance(source, offsetS, target, data), unsOut);
    }

    /**
     * Compute the minimal distance (along the network) between a path and a path.
     *
     * @param data
     *            see {@link #getPathData(Point, Point, ShortestPathData)}
     * @return the distance between the source and target along the network
     */
    @Override
    public double getDistance(P sourcePath, double sourceOffsetS, P targetPath, double targetOffsetT,
                                     ShortestPathData<N, P> data) {
        data = prepareData(data);
        data.fromPath = sourcePath;
        data.fromOffset = sourceOffsetS;
        data.toPath = targetPath;
        data.toOffset = targetOffsetT;
        return computeDistance(data);
    }

    /**
     * Compute the minimal distance (along the network) between a path and a path in various length units.
     *
     * @param data
     *            see {@link #getPathData(Point, Point, ShortestPathData)}
     * @param unsOut
     *            the distance in various length units if needed, can be null
     * @return the distance between the source and target along the network
     */
    @Override
    public double getDistance(P sourcePath, double sourceOffsetS, P targetPath, double targetOffsetT,
                                     ShortestPathData<N, P> data, LengthUnits unsOut) {
        return toUnits(getDistance(sourcePath, sourceOffsetS, targetPath, targetOffsetT, data), unsOut);
     }

    /**
     * Compute the minimal distance (along the network) between 2 points, starting and ending  in specific nodes.
     *
     * @param source
     *            the "from" point
     * @param target
     *            the "to" point
     * @param fromNode
     *            the node to leave longitudinally
     * @param toNode
     *            the node to pass entering longitudinally
     * @param data
     *            see {@link #getPathData(Point, Point, ShortestPathData)}
     * @return the distance between the source and target along the network
     */
    @Override
    public double getDistance(Point source, Point target, N fromNode, N toNode, ShortestPathData<N, P> data) {
        data = prepareData(data);
        data.source = copyPoint(source);
        data.target = copyPoint(target);
        data.fromNode = fromNode;
        data.toNode = toNode;
        return computeDistance(data);
    }

    /**
     * Compute the minimal distance (along the network) between 2 points, starting and ending  in specific nodes
     * in various length units.
     *
     * @param source
     *            the "from" point
     * @param target
     *            the "to" point
     * @param fromObject
     *            the node to leave longitudinally
     * @param toObject
     *            the node to pass entering longitudinally
     * @param data
     *            see {@link #getPathData(Point, Point, ShortestPathData)}
     * @param unsOut
     *            the distance in various length units if needed, can be null
     * @return the distance between the source and target along the network
     */
    @Override
    public double getDistance(Point source, Point target, N fromObject, N toObject, ShortestPathData<N, P> data,
                              LengthUnits unsOut) {
        return toUnits(getDistance(source, target, fromObject, toObject, data), unsOut);
    }

    /**
     * Compute the minimal distance (along the network) between 2 points, exiting in a node and finishing on a path.
     *
     * @param source
     *            the "from" point
     * @param target
     *            the "to" point
     * @param fromObject
     *            the node to leave longitudinally
     * @param toObject
     *            the path to enter (through one of its endings)
     * @param toOffsetT
     *            the distance from the entry point to the target, measured along the path
     * @param data
     *            see {@link #getPathData(Point, Point, ShortestPathData)}
     * @return the distance between the source and target along the network
     */
    @Override
    public double getDistance(Point source, Point target, N fromObject, P toObject, double toOffsetT,
                              ShortestPathData<N, P> data) {
        data = prepareData(data);
        data.source = copyPoint(source);
        data.target = copyPoint(target);
        data.fromNode = fromObject;
        data.toPath = toObject;
        data.toOffset = toOffsetT;
        return computeDistance(data);
    }

    /**
     * Compute the minimal distance (along the network) between 2 points, exiting in a node and finishing on a path
     * in various length units.
     *
     * @param source
     *            the "from" point
     * @param target
     *            the "to" point
     * @param fromObject
     *            the node to leave longitudinally
     * @param toObject
     *            the path to enter (through one of its endings)
     * @param toOffsetT
     *            the distance from the entry point to the target, measured along the path
     * @param data
     *            see {@link #getPathData(Point, Point, ShortestPathData)}
     * @param unsOut
     *            the distance in various length units if needed, can be null
     * @return the distance between the source and target along the network
     */
    @Override
    public double getDistance(Point source, Point target, N fromObject, P toObject, double toOffsetT,
                              ShortestPathData<N, P> data, LengthUnits unsOut) {
        return toUnits(getDistance(source, target, fromObject, toObject, toOffsetT, data), unsOut);
    }

    /**
     * Compute the minimal distance (along the network) between 2 points, exiting in a path and finishing on a node.
     *
     * @param source
     *            the "from" point
     * @param target
     *            the "to" point
     * @param fromObject
     *            the path to leave
     * @param fromOffsetS
     *            the distance between the entry point on the path and the point source, measured along the path
     * @param toObject
     *            the node to enter
     * @param data
     *            see {@link #getPathData(Point, Point, ShortestPathData)}
     * @return the distance between the source and target along the network
     */
    @Override
    public double getDistance(Point source, Point target, P fromObject, double fromOffsetS, N toObject,
                              ShortestPathData<N, P> data) {
        data = prepareData(data);
        data.source = copyPoint(source);
        data.target = copyPoint(target);
        data.fromPath = fromObject;
        data.fromOffset = fromOffsetS;
        data.toNode = toObject;
        return computeDistance(data);
    }

    /**
     * Compute the minimal distance (along the network) between 2 points, exiting in a path and finishing on a node,
     * in various length units.
     *
     * @param source
     *            the "from" point
     * @param target
     *            the "to" point
     * @param fromObject
     *            the path to leave
     * @param fromOffsetS
     *            the distance between the entry point on the path and the point source, measured along the path
     * @param toObject
     *            the node to enter
     * @param data
     *            see {@link #getPathData(Point, Point, ShortestPathData)}
     * @param unsOut
     *            the distance in various length units if needed, can be null
     * @return the distance between the source and target along the network
     */
    @Override
    public double getDistance(Point source, Point target, P fromObject, double fromOffsetS, N toObject,
                              ShortestPathData<N, P> data, LengthUnits unsOut) {
        return toUnits(getDistance(source, target, fromObject, fromOffsetS, toObject, data), unsOut);
    }

    /**
     * Compute the minimal distance (along the network) between 2 points, exiting on a path and finishing also on path.
     *
     * @param source
     *            the "from" point
     * @param target
     *            the "to" point
     * @param fromObject
     *            the path to leave
     * @param fromOffsetS
     *            the distance between the entry point on the path and the point source, measured along the path
     * @param toObject
     *            the path to enter (through one of its endings)
     * @param toOffsetT
     *            the distance from the entry point to the target, measured along the path
     * @param data see {@link #getPathData(Point, Point, ShortestPathData)}
     * @return the distance between the source and target along the network
     */
    @Override
    public double getDistance(Point source, Point target, P fromObject, double fromOffsetS, P toObject,
                              double toOffsetT, ShortestPathData<N, P> data) {
        data = prepareData(data);
        data.source = copyPoint(source);
        data.target = copyPoint(target);
        data.fromPath = fromObject;
        data.fromOffset = fromOffsetS;
        data.toPath = toObject;
        data.toOffset = toOffsetT;
        return computeDistance(data);
    }

    /**
     * Compute the minimal distance (along the network) between 2 points, exiting on a path and finishing also on path
     * in various length units.
     *
     * @param source
     *            the "from" point
     * @param target
     *            the "to" point
     * @param fromObject
     *            the path to leave
     * @param fromOffsetS
     *            the distance between the entry point on the path and the point source, measured along the path
     * @param toObject
     *            the path to enter (through one of its endings)
     * @param toOffsetT
     *            the distance from the entry point to the target, measured along the path
     * @param data see {@link #getPathData(Point, Point, ShortestPathData)}
     * @param unsOut
     *            the distance in various length units if needed, can be null
     * @return the distance between the source and target along the network
     */
    @Override
    public double getDistance(Point source, Point target, P fromObject, double fromOffsetS, P toObject,
                              double toOffsetT, ShortestPathData<N, P> data, LengthUnits unsOut) {
        return toUnits(getDistance(source, target, fromObject, fromOffsetS, toObject, toOffsetT, data), unsOut);
    }

    /**
     * Retrieves position of object on the most shortest path
     * (see {@link AbstractNetwork#getDistance(Point, Point, ShortestPathData)}) using shortest path data received after
     * {@link AbstractNetwork#getDistance(Point, Point, ShortestPathData)} was performed.
     *
     * @param pathData
     *            shortest path data received after distance calculation
     * @param traveledLength
     *            length of the traveled distance
     * @return position of an object in the location drawn by {@code traveledLength}
     */
    @Override
    public Position getPosition(ShortestPathData<N, P> pathData, double traveledLength, Position out) {
        // the length is counted from the target side: target segment, then the route, then the source segment
        if (pathData.isPlainMovement())
            return targetSegmentPosition(pathData, traveledLength, out);
        else if(traveledLength <= pathData.targetSegmentDistance + 0.0001) {
            return targetSegmentPosition(pathData, traveledLength, out);
        }
        traveledLength -= pathData.targetSegmentDistance;
        if(traveledLength <= pathData.distance) {
            return positionAlongRoute(pathData, pathData.distance - traveledLength, out);
        }
        else
            return sourceSegmentPosition(pathData, traveledLength - pathData.distance, out);
    }

    /**
     * Retrieves position of object on the most shortest path
     * (see {@link AbstractNetwork#getDistance(Point, Point, ShortestPathData)}) using shortest path data received after
     * {@link AbstractNetwork#getDistance(Point, Point, ShortestPathData)} was performed.
     *
     * @param pathData
     *            shortest path data received after distance calculation
     * @param traveledLength
     *            length of the traveled distance
     * @return position of an object in the location drawn by {@code traveledLength}
     */
    @Override
    public Position getPosition(ShortestPathData<N, P> pathData, double traveledLength, LengthUnits unsIn, Position out) {
        return getPosition(pathData, fromUnits(traveledLength, unsIn), out);
    }

    @Override
    void checkOwner() {
        super.checkOwner();

        // Decides whether hubDistance may reuse a row in reverse, which is only valid if every
        // path is bidirectional.
        allBidirectional = true;
        for(IPath<N> path : pathList) {
            if(!path.isBidirectional()) {
                allBidirectional = false;
                break;
            }
        }

        // Fixes the counts before the null slot is added; matrixSize is later narrowed to the hub
        // count.
        matrixSize = nodeList.size();
        pathSlotCount = pathList.size();

        // The extra null entry sits at index pathSlotCount, which becomes the unreachable marker.
        // pathAt(unreachable) then returns null instead of failing, and getPathCount and paths()
        // leave the slot out.
        unreachable = pathSlotCount;
        pathList.add(null);
    }

    @Override
    void afterInitialize() {
        super.afterInitialize();

        hubsDetected = true;

        if (!hubsDetected)
        {
            for (N node : nodeList) {
                switch (node.getConnectionsCount()) {
                    case 0:
                        dataOf(node).type = NodeType.HANGING;
                        break;
                    case 1:
                        dataOf(node).type = NodeType.LEAF;
                        break;
                    case 2:
                        dataOf(node).type = NodeType.TRANSIT;
                        break;
                    default:
                        continue;
                }
            }

            int hubCount = 0;
            for (N node : nodeList) {
                int count = node.getConnectionsCount();

                if (count < 3) continue;

                for (int j = 0; j < node.getConnectionsCount(); ++j) {
                    N oppositeNode = node.getConnection(j).getOtherNode(node);
                    if (dataOf(oppositeNode).type == NodeType.LEAF) {
                        --count;
                    }
                }

                if (count >= 3) {
                    dataOf(node).type = NodeType.HUB;
                    ++hubCount;
                } else {
                    dataOf(node).type = NodeType.TRANSIT;
                }
            }

            hubsDetected |= hubCount > 0.9 * matrixSize;
        }
        // Every node with at least one connection becomes a hub, and nodes with no connections
        // become HANGING, which segmentDistance treats as unreachable.
        if (hubsDetected) {
            for (N node : nodeList) {
                dataOf(node).type = node.getConnectionsCount() > 0 ? NodeType.HUB : NodeType.HANGING;
            }
        } else {
            // Reorders nodeList so that hubs come first with indices 0..hubCount-1, and every
            // other node gets index -1. Matrix rows and columns then cover hubs only.
            ArrayList<N> distMatrixIndexMap = new ArrayList<>(matrixSize);
            // вычисляем индексы для хабов
            for (N node : nodeList) {
                if (!isHub(node)) {
                    continue;
                }

                setNodeIndex(node, distMatrixIndexMap.size());
                distMatrixIndexMap.add(node);
            }

            matrixSize = distMatrixIndexMap.size();

            // вычисляем индексы для остальных узлов
            for(N node : nodeList) {
                if (!isHub(node)) {
                    setNodeIndex(node, -1);
                    distMatrixIndexMap.add(node);
                }
            }
            nodeList = distMatrixIndexMap;
        }

        distanceMatrix = new double[matrixSize][];
        nextHop = new int[matrixSize][];

        // All rows are computed up front only for small networks (at most 1000 hubs and 4000
        // paths). Otherwise rows are built on first use through ensureRow and hubDistance. At 1000
        // hubs the full matrix already holds a million doubles and a million ints.
        if (matrixSize <= 1000 && pathSlotCount <= 4000) {
            for (int i = 0; i < matrixSize; ++i) {
                computeShortestPaths(nodeList.get(i));
            }
        }
    }

    final boolean isHub(N node) {
        return dataOf(node).type == NodeType.HUB;
    }

    private void computeShortestPaths(N source) {
        int sourceIndex = nodeIndex(source);
        // Every hub starts unreachable except the row's own hub at 0.
        distanceMatrix[sourceIndex] = new double[matrixSize];
        double dist[] = distanceMatrix[sourceIndex];
        Arrays.fill(dist, POSITIVE_INFINITY);
        dist[sourceIndex] = 0;

        nextHop[sourceIndex] = new int[matrixSize];
        int prevPathIndex[] = nextHop[sourceIndex];
        // Until relaxed, every hop points at the null slot.
        Arrays.fill(prevPathIndex, unreachable);

        boolean visitedNodes[] = new boolean[matrixSize];

        // Orders the queue by the current entries of dist, read on every comparison.
        NodeComparator<N> nodeComparator = new NodeComparator<N>(dist) {

           @Override
           int indexOf(N node) {
               return AbstractNetwork.this.nodeIndex(node);
           }
        };

        PriorityQueue<N> queue = new PriorityQueue<>(matrixSize, nodeComparator);
        queue.add(source);

        Point tmpPortOrigin = new Point();
        Point tmpPortTarget = new Point();
        // Scratch objects reused for every neighbor, so the search allocates nothing per
        // relaxation. RouteStep carries both the path and the length out of traverseChain.
        RouteStep<P> tmpNext = new RouteStep<>();

        do {
            N current = queue.poll();
            // A node is final once polled. Later relaxations skip it, so each node leaves the
            // queue once.
            visitedNodes[nodeIndex(current)] = true;
            relaxNeighbors(current, visitedNodes, dist, prevPathIndex, queue, tmpPortOrigin, tmpPortTarget, tmpNext);
        } while(!queue.isEmpty());
    }

    private void relaxNeighbors(N current, boolean[] visitedNodes, double[] dist, int[] prevPathIndex,
                                PriorityQueue<N> queue, Point tmpPortOrigin, Point tmpPortTarget, RouteStep<P> tmpNext) {
        int currentNodeIndex = nodeIndex(current);
        P prevPath = pathAt(prevPathIndex[currentNodeIndex]);
        for (int i = 0; i < current.getConnectionsCount(); i++) {
            P nextPath = current.getConnection(i);

            // Never turn back onto the path we arrived by. For the row's own hub, prevPathIndex
            // holds unreachable, which resolves to the null slot, so every connection is tried.
            if ((nextPath == prevPath)) {
                continue;
            }
            // Passes through non-hub nodes until a hub is reached. A null result means a dead end
            // or a one-way path facing the wrong way, and the connection is skipped.
            N node = traverseChain(current, nextPath, tmpNext);

            if (node == null) {
                continue;
            }

            int nodeIndex = nodeIndex(node);
            if (visitedNodes[nodeIndex]) {
                continue;
            }

            double cumulativeDist = dist[currentNodeIndex] + tmpNext.distance;

            // Turn cost at the hub between the arriving path and the leaving path. The starting
            // hub has no arriving path, so it pays none.
            if (prevPath != null) {
                cumulativeDist += transferDistance(current, prevPath, nextPath, tmpPortOrigin, tmpPortTarget);
            }

            double prevDist = dist[nodeIndex];
            if (cumulativeDist < prevDist) {
                // A node with a finite distance is already in the queue. It is removed before its
                // distance is lowered because the comparator reads the dist array, and changing a
                // key while the node sits in the heap would break the heap order.
                if (prevDist < POSITIVE_INFINITY) {
                    queue.remove(node);
                }
                dist[nodeIndex] = cumulativeDist;
                // The stored value says which way the hop runs: path index p when the reached node
                // is the path's source, -1 - p when it is the other end. Example: path 5 reached
                // at its far end is stored as -6; pathAt(-6) gives path 5 again and
                // directionOf(-6) gives DIRECTION0.
                prevPathIndex[nodeIndex] = node == tmpNext.path.getSource() ? pathIndex(tmpNext.path) : - 1 - pathIndex(tmpNext.path);
                queue.add(node);
            }
        }
    }

    private N traverseChain(N current, P nextPath, RouteStep<P> tmpNext) {
        double dist = 0;
        // Walks backwards against path direction: a one-way path is only taken when standing at
        // its target. Each Dijkstra row therefore holds distances from every hub to the row's own
        // hub, which is why rows are indexed by target.
        while (nextPath.isBidirectional() || current == nextPath.getTarget()) {
            dist += nextPath.length();
            current = nextPath.getOtherNode(current);

            // The returned node is always null or a hub, so nodeIndex(node) in relaxNeighbors
            // stays inside the matrix.
            if (current == null || isHub(current)) {
                // tmpNext.path is the last path of the chain, the one that enters the hub, because
                // the hop direction is recorded from it.
                tmpNext.path = nextPath;
                tmpNext.distance = dist;
                return current;
            }
            nextPath = nextPath(current, nextPath);

            if (nextPath == null) {
                break;
            }

            // Each intermediate node adds its own offset to the chain length, on top of the path
            // lengths.
            dist += dataOf(current).offset;
        }

        return null;
    }

    /**
     * Decodes both hop forms back to a path index: negative i maps to -1 - i.
     */
    private P pathAt(int i) {
        return pathList.get(i < 0 ? - 1 - i : i);
    }

    private abstract class NodeComparator<N extends INode<N, ?>> implements Comparator
    {
        private final double[] distances;

        NodeComparator(double[] distances)
        {
            this.distances = distances;
        }

        public int compareNodes(N left, N right)
        {
            return Double.compare(distances[indexOf(left)], distances[indexOf(right)]);
        }

        abstract int indexOf(N node);

        @Override
        public int compare(Object left, Object right) {
            return compareNodes((N)left, (N)right);
        }
    }

    abstract P nextPath(N node, P path);

    private class RouteStep<P extends IPath>
    {
        P path;
        double distance;
    }

    abstract int pathIndex(P path);

    abstract int nodeIndex(N node);

    abstract void setNodeIndex(N node, int value);

    abstract double transferDistance(N node, P incomingPath, P outgoingPath, Point tmpPortOrigin, Point tmpPortTarget);

    abstract PathNode<N> dataOf(N node);

    /**
     * At least one of point, path or node must be given for each end, and any given node or path
     * must belong to this network.
     */
    void validate(ShortestPathData<N, P> params) {
        if(params.source == null && params.fromPath == null && params.fromNode == null) {
            throw error("Insufficient input data: source point / path / node are not specified");
        }

        if(params.target == null && params.toPath == null && params.toNode == null) {
            throw error("Insufficient input data: target point / path / node are not specified");
        }

        if(params.fromNode != null && params.fromNode.getNetwork() != this) {
            throw error("Both nodes should belong to this network");
        }

        if(params.fromPath != null) {
            if(params.fromPath.getNetwork() != this) {
                throw error("Both nodes should belong to this network");
            }

            if(params.fromOffset < 0 && params.fromOffset > params.fromPath.length()) {
                throw error(String.format("Invalid offset for path %s: %s (should be in 0..%s)",
                        params.fromPath.getName(), params.fromOffset, params.fromPath.length()));
            }
        }

        if(params.toNode != null && params.toNode.getNetwork() != this) {
            throw error("Both nodes should belong to this network");
        }

        if(params.toPath != null && params.toPath.getNetwork() != this) {
            if(params.toPath.getNetwork() != this) {
                throw error("Both nodes should belong to this network");
            }

            if(params.toOffset < 0 && params.toOffset > params.toPath.length()) {
                throw error(String.format("Invalid offset for path %s: %s (should be in 0..%s)",
                        params.toPath.getName(), params.toOffset, params.toPath.length()));
            }
        }
    }

    /**
     * A reused data object is reset, so nothing from an earlier query carries over.
     */
    private ShortestPathData<N, P> prepareData(ShortestPathData<N, P> data) {
        if(data == null) {
            data = createData();
        } else {
            data.reset();
        }
        return data;
    }

    abstract ShortestPathData<N, P> createData();

    private double computeDistance(ShortestPathData<N, P> data) {
        requireInitialized();
        validate(data);
        data.network = this;

        // construct network markup entry point from plain segment
        resolveEndpoints(data);

        SimpleDirection direction = null;
        SimpleDirection fromTargetDirection = null;
        P fromTargetHubPath = null;

        // Both ends lie on the same path. Moving forward is fine on any path; moving backward only
        // on a bidirectional one. Example: fromOffset 3, toOffset 8 gives 5 in DIRECTION1, and the
        // reverse gives 5 in DIRECTION0 only if the path is bidirectional. If neither applies, the
        // distance is infinite and falls back to the straight line below.
        if(data.fromPath != null && data.fromPath == data.toPath) {
            if(data.toOffset >= data.fromOffset) {
                data.distance = data.toOffset - data.fromOffset;
                direction = SimpleDirection.DIRECTION1;
                fromTargetDirection = SimpleDirection.DIRECTION0;
            } else if(data.fromPath.isBidirectional()) {
                data.distance = data.fromOffset - data.toOffset;
                direction = SimpleDirection.DIRECTION0;
                fromTargetDirection = SimpleDirection.DIRECTION1;
            } else {
                data.distance = POSITIVE_INFINITY;
            }
        } else {
            double fromSrcDist = 0.0;
            double variantACost = 0.0, variantBCost = 0.0;
            double variantDCost = 0.0;

            INode fromSourceHub = null;
            INode toTargetHub = null;

            INode fromSource;
            INode toTarget;

            SimpleDirection fromSourceSrcDirection = null,  fromSourceTgtDirection = null;
            SimpleDirection toTargetSrcDirection = null, toTargetTgtDirection = null;

            if (data.fromPath != null) { // source is on path
                // On a bidirectional path both ends are candidates: the source end costs
                // fromOffset and the target end costs length - fromOffset. A one-way path can only
                // be left through its target end.
                if(data.fromPath.isBidirectional() && data.fromPath.getSource() != null) {
                    fromSource = data.fromPath.getSource();
                    fromSrcDist = data.fromOffset;
                    fromSourceSrcDirection = SimpleDirection.DIRECTION0;

                    fromSourceHub = data.fromPath.getTarget();
                    variantACost = data.fromPath.length() - data.fromOffset;
                    fromSourceTgtDirection = SimpleDirection.DIRECTION1;
                } else {
                    fromSource = data.fromPath.getTarget();
                    fromSrcDist = data.fromPath.length() - data.fromOffset;
                    fromSourceSrcDirection = SimpleDirection.DIRECTION1;
                }
            } else {
                fromSource = data.fromNode;
            }

            if (data.toPath != null) { // target is on path
                // On a bidirectional target path both ends are candidates: via the target end
                // costs length - toOffset and via the source end costs toOffset. A one-way path
                // can only be entered at its source end.
                if(data.toPath.isBidirectional() && data.toPath.getTarget() != null) {
                    toTarget = data.toPath.getTarget();
                    variantBCost = data.toPath.length() - data.toOffset;
                    toTargetSrcDirection = SimpleDirection.DIRECTION1;

                    toTargetHub = data.toPath.getSource();
                    variantDCost = data.toOffset;
                    toTargetTgtDirection = SimpleDirection.DIRECTION0;
                } else {
                    toTarget = data.toPath.getSource();
                    variantBCost = data.toOffset;
                    toTargetSrcDirection = SimpleDirection.DIRECTION0;
                }
            } else {
                toTarget = data.toNode;
            }

            if (fromSource == null || toTarget == null) {
                data.distance = POSITIVE_INFINITY;
            } else {
                INode fromHub = fromSource;
                INode toHub = toTarget;

                // first end of the source path to first end of the target path
                double chainLength = fromSrcDist + segmentDistance((N) fromSource, fromSourceSrcDirection, (N) toTarget,
                        toTargetSrcDirection, data) + variantBCost;

                // segmentDistance overwrites data.fromDirection and data.toDirectionReverse on
                // every call, so the directions must be captured right after the call whose cost
                // is kept, before the next candidate is tried.
                if (data != null) {
                    direction = data.fromDirection;
                    fromTargetDirection = data.toDirectionReverse;
                    fromTargetHubPath = data.toHubIncomingPath;
                }

                // first end of the source path to the other end of the target path
                if (toTargetHub != null) {
                    double c3 = fromSrcDist + segmentDistance((N) fromSource, fromSourceSrcDirection, (N) toTargetHub,
                            toTargetTgtDirection, data) + variantDCost;

                    if (c3 < chainLength) {
                        chainLength = c3;
                        fromHub = fromSource;
                        toHub = toTargetHub;
                        if (data != null) {
                            direction = data.fromDirection;
                            fromTargetDirection = data.toDirectionReverse;
                            fromTargetHubPath = data.toHubIncomingPath;
                        }
                    }
                }

                // other end of the source path
                if (fromSourceHub != null) {
                    double c5 = variantACost + segmentDistance((N) fromSourceHub, fromSourceTgtDirection, (N) toTarget,
                            toTargetSrcDirection, data) + variantBCost;
                    if (c5 < chainLength) {
                        chainLength = c5;
                        fromHub = fromSourceHub;
                        toHub = toTarget;
                        if(data != null) {
                            direction = data.fromDirection;
                            fromTargetDirection = data.toDirectionReverse;
                            fromTargetHubPath = data.toHubIncomingPath;
                        }
                    }

                    if (toTargetHub != null) {
                        double c7 = variantACost
                                + segmentDistance((N) fromSourceHub, fromSourceTgtDirection, (N) toTargetHub, toTargetTgtDirection, data)
                                + variantDCost;
                        if (c7 < chainLength) {
                            chainLength = c7;
                            fromHub = fromSourceHub;
                            toHub = toTargetHub;
                            if (data != null) {
                                direction = data.fromDirection;
                                fromTargetDirection = data.toDirectionReverse;
                                fromTargetHubPath = data.toHubIncomingPath;
                            }
                        }
                    }
                }

                // Adds the turn cost where the route leaves fromPath onto the first route path.
                if (data.fromPath != null) {
                    INode nextHub = direction.getNextNode(data.fromPath);
                    if (nextHub != null) {
                        P nextPath = transferPath((N) nextHub, data.fromPath, direction, (N) toHub, null, null);
                        if (nextPath != null) {
                            chainLength += nextHub.getTransferDistance(data.fromPath, nextPath);
                        }
                    }
                }

                // Adds the turn cost where the route enters toPath from the last route path.
                if (data.toPath != null) {
                    INode nextHub = fromTargetDirection.getNextNode(data.toPath);
                    if (nextHub != null) {
                        P pnext = directPath((N) fromHub, null, null, (N) nextHub, data.toPath, fromTargetDirection);
                        if (pnext != null) {
                            chainLength += nextHub.getTransferDistance(data.toPath, pnext);
                        }
                    }
                }

                // When both paths meet at the same node, there is also a direct turn from one onto
                // the other.
                if (data.fromPath != null && data.toPath != null) {
                    INode hub0 = direction.getNextNode(data.fromPath);
                    INode hub1 = fromTargetDirection.getNextNode(data.toPath);
                    if (hub0 == hub1) {
                        chainLength += hub0.getTransferDistance(data.fromPath, data.toPath);
                    }
                }

                data.distance = chainLength;
            }
        }

        data.fromDirection = direction;
        data.toDirectionReverse = fromTargetDirection;
        data.toHubIncomingPath = fromTargetHubPath;

        // data.distance keeps only the network part, while the returned value n also includes the
        // straight-line legs to and from the network.
        double n = data.distance;

        // No route exists, so the straight line from source to target is used. Everything is
        // counted as the target segment and the source segment is zero.
        if (Double.isInfinite(data.distance)) {
            n = getPlainDistance(data.source, data.target);

            data.sourceSegmentDistance = 0;
            data.targetSegmentDistance = n;
            data.distance = n;

            data.setFromTargetDirection(data.source);
        } else if (data.distance > 0) {
            Position tmpPosition = new Position();
            Position tmpPointTo = positionAlongRoute(data, 0, tmpPosition);
            if (tmpPointTo != null) {
                data.fromX = tmpPointTo.x;
                data.fromY = tmpPointTo.y;
                data.fromZ = tmpPointTo.z;
            }
            tmpPointTo = positionAlongRoute(data, data.distance, tmpPosition);

            if(tmpPointTo != null) {
                data.toX = tmpPointTo.x;
                data.toY = tmpPointTo.y;
                data.toZ = tmpPointTo.z;
            }

            if(data.source == null) {
                data.sourceSegmentDistance = 0.0;
                data.resetToSourceDirection();
            } else {
                data.sourceSegmentDistance = getPlainDistance(data.source, new Point(data.fromX, data.fromY, data.fromZ));
                data.setToSourceDirection(new Point(data.fromX, data.fromY, data.fromZ));
            }

            if(data.target == null) {
                data.targetSegmentDistance = 0.0;
                data.resetFromTargetDirection();
            } else {
                data.targetSegmentDistance = getPlainDistance(data.target, new Point(data.toX, data.toY, data.toZ));
                data.setFromTargetDirection(new Point(data.toX, data.toY, data.toZ));
            }

            n += data.sourceSegmentDistance + data.targetSegmentDistance;
        } else {
            n = getPlainDistance(data.source, data.target);

            data.sourceSegmentDistance = 0;
            data.targetSegmentDistance = n;

            data.setFromTargetDirection(data.source);
        }

        copySourceRotation(data);
        computeTargetRotation(data);

        return n;
    }

    private void copySourceRotation(ShortestPathData<N, P> data) {
        if(data.source instanceof Position) {
            Position position = (Position) data.source;
            data.sourceRotation = position.rotation;
            data.sourceVerticalRotation = position.verticalRotation;
        }
    }

    private void computeTargetRotation(ShortestPathData<N, P> data) {

        if(data.target instanceof Position) {
            Position position = (Position) data.target;
            data.targetRotation = position.rotation;
            data.targetVerticalRotation = position.verticalRotation;
        }
        // Without a rotation taken from the target, a node target takes the rotation at the end of
        // the last path of the route, in the direction that path is traveled.
        if(Double.isNaN(data.targetRotation) && (data.toNode instanceof PointNode || data.toNode instanceof GISPoint)) {
            P path = directPath(data.fromNode, data.fromPath, data.fromDirection, data.toNode, data.toPath, data.toDirectionReverse);
            if(path != null) {

                N nextNode = path.getTarget();
                // The far end of the last path is used to find its hop code in the target row. The
                // source end is used when the target end is the node itself.
                if(nextNode == data.toNode && path.getSource() != null) {
                    nextNode = path.getSource();
                }

                int targetIndex = nodeIndex(data.toNode);
                int nextIndex = nodeIndex(nextNode);
                ensureRow(targetIndex);
                int path_index = nextHop[targetIndex][nextIndex];
                SimpleDirection pathDirection = directionOf(path_index);

                Position endPosition = pathDirection.getEndPosition(path, null);
                data.targetRotation = endPosition.rotation;
                data.targetVerticalRotation = endPosition.verticalRotation;
            }
        }
    }

    private void resolveEndpoints(ShortestPathData<N, P> data) {
        // A bare point is snapped to the nearest node or path, but only when no node or path was
        // given for that end.
        if (data.source != null && data.fromPath == null && data.fromNode == null) {
            INetworkMarkupElement element = nearestElement(data.source);
            if (element instanceof INode) {
                data.fromNode = (N) element;
            } else if (element instanceof IPath) {
                data.fromPath = (P) element;
                double minDist = POSITIVE_INFINITY;
                double dist = 0.0;
                Point p = new Point();

                // The offset along the path is the length of all earlier segments plus the offset
                // inside the nearest one. Example: segments of 4 and 6 with the nearest point 2
                // into the second give offset 6.
                for (int i = 0; i < data.fromPath.getSegmentCount(); i++) {
                    double tmpDist = data.fromPath.getSegment(i).getNearestPoint(data.source, p);
                    if (tmpDist < minDist) {
                        minDist = tmpDist;
                        data.fromOffset = dist + data.fromPath.getSegment(i).getOffsetOfPoint(p.x, p.y);
                    }
                    dist += data.fromPath.getSegment(i).length();
                }
            }
        }

        if (data.target != null && data.toPath == null && data.toNode == null) {
            INetworkMarkupElement element = nearestElement(data.target);
            if (element instanceof INode) {
                data.toNode = (N) element;
            } else if (element instanceof IPath) {
                data.toPath = (P) element;
                double minDistT = POSITIVE_INFINITY;
                double distT = 0.0;
                Point pT = new Point();
                for (int i = 0; i < data.toPath.getSegmentCount(); ++i) {
                    double tmpDist = data.toPath.getSegment(i).getNearestPoint(data.target, pT);
                    if (tmpDist < minDistT) {
                        minDistT = tmpDist;
                        data.toOffset = distT + data.toPath.getSegment(i).getOffsetOfPoint(pT.x, pT.y);
                    }
                    distT += data.toPath.getSegment(i).length();
                }
            }
        }
    }

    private INetworkMarkupElement nearestElement(Point point) {
        Point buf = new Point();
        double minDistNode = Double.POSITIVE_INFINITY;
        INode nearestNode = null;
        for (INode node : nodeList) {
            double tmpDistNode = node.getNearestPoint(point, buf);
            if (tmpDistNode < minDistNode) {
                minDistNode = tmpDistNode;
                nearestNode = node;
            }
        }

        double minDistPath = Double.POSITIVE_INFINITY;
        IPath nearestPath = null;
        // Skips the null slot appended at initialization.
        for (IPath p : pathList) {
            if (p == null)
                continue;

            double tmpDistPath = p.getNearestPoint(point, buf);
            if (tmpDistPath < minDistPath) {
                minDistPath = tmpDistPath;
                nearestPath = p;
            }
        }

        if (nearestNode == null && nearestPath == null)
            return null;

        // On a tie the node wins. If there are no nodes and no paths, null leaves the end
        // unresolved, and computeDistance falls back to the straight line.
        return minDistNode <= minDistPath ? nearestNode : nearestPath;
    }

    /**
     * Compute the minimal distance between 2 endings of this network.
     *
     * @param fromNode
     *            node to start
     * @param fromDirection
     *            entry direction of "fromNode", or undefined if non-longitudinal
     * @param toNode
     *            node to finish
     * @param toDirection
     *            exit direction by which we'll enter "toNode"; setting it opposite to "fromDirection" will allow
     *            passing "toNode"
     * @param data
     *            contains auxiliary information used and prepared by calculation routine
     * @return distance to traverse this part of network
     */
    private double segmentDistance(N fromNode, SimpleDirection fromDirection, N toNode, SimpleDirection toDirection,
                                   ShortestPathData<N, P> data) {
        requireInitialized();
        // These directions are read back by computeDistance right after each call.
        if (data != null) {
            data.fromDirection = fromDirection;
            data.toDirectionReverse = toDirection;
        }

        // Both nodes must be non-null and belong to this network, otherwise an error is thrown.
        if (fromNode == null || toNode == null || fromNode.getNetwork() != this || toNode.getNetwork() != this) {
            throw error("Both nodes should belong to this network");
        }

        // A node with no connections cannot be reached or left.
        if (dataOf(fromNode).type == NodeType.HANGING || dataOf(toNode).type == NodeType.HANGING) {
            return POSITIVE_INFINITY;
        }

        // Same node costs nothing, with no turn cost either.
        if (fromNode == toNode) {
            return 0.0;
        } else {
            double distance = 0;

            // A leaf is reduced to its neighbor in dataOf().first. Leaving a leaf adds
            // maxDistance, while arriving at one adds distance; an infinite value ends the search
            // at once.
            if (dataOf(fromNode).type == NodeType.LEAF) {
                distance += dataOf(fromNode).maxDistance;
                if (distance == POSITIVE_INFINITY) {
                    return distance;
                }
                fromNode = dataOf(fromNode).first;
            }

            if (dataOf(toNode).type == NodeType.LEAF) {
                distance += dataOf(toNode).distance;
                if (distance == POSITIVE_INFINITY) {
                    return distance;
                }
                toNode = dataOf(toNode).first;
            }

            return distance + distanceBetween(fromNode, toNode);
        }
    }

    /**
     * Для индексов вершин из центральной части графа возвращает дистанцию между ними.
     *
     * @param fromIndex
     *            индекс начальной вершины
     * @param toIndex
     *            индекс целевой вершины
     * @return растояние между двумя указанными вершинами
     */
    private double hubDistance(int fromIndex, int toIndex) {
        if (distanceMatrix[toIndex] == null) {
            // On an all-bidirectional network distances are symmetric. An existing row of the
            // start hub is reused instead of running a new Dijkstra.
            if (allBidirectional && distanceMatrix[fromIndex] != null) {
                return distanceMatrix[fromIndex][toIndex];
            }

            // Only valid because hubs occupy indices 0..matrixSize-1 of nodeList after
            // initialization.
            computeShortestPaths(nodeList.get(toIndex));
        }

        // Row toIndex holds distances towards hub toIndex, so the column is the starting hub.
        return distanceMatrix[toIndex][fromIndex];
    }

    /**
     * Non-negative hop codes are taken along the path (DIRECTION1), negative ones against it
     * (DIRECTION0).
     */
    private SimpleDirection directionOf(int path_index) {
        return path_index >= 0 ? SimpleDirection.DIRECTION1 : SimpleDirection.DIRECTION0;
    }

    private void ensureRow(int target) {
        if (distanceMatrix[target] == null) {
            computeShortestPaths(nodeList.get(target));
        }
    }

    /**
     * Интерполирует положение перемещаемого объекта в пути по результату предварительно вычисленных данных.
     *
     * @param data заполняется функцией {@link AbstractNetwork#computeDistance(ShortestPathData)}
     * @param distanceFromSource дистанция от начальной точки
     * @return интерполированное положение объекта
     */
    private Position positionAlongRoute(ShortestPathData<N, P> data, double distanceFromSource, Position out) {

        double appropriateDistance = distanceFromSource;
        double remainingDistance = data.distance - appropriateDistance;

        INode fromHub;
        if(data.fromPath != null) {
            if (appropriateDistance <= 0) {
                notifyPosition(out, null, data.fromPath);
                return data.fromPath.getPositionAtOffset(data.fromOffset, out);
            }

            SimpleDirection movingDirection = data.fromDirection;

            // Offset on fromPath reached after appropriateDistance. Values within 0..length (with
            // 0.0001 tolerance) mean the point is still on this path.
            double routePoint = movingDirection.getOffsetOnPath(data.fromOffset, appropriateDistance);

            if(routePoint >= 0 && routePoint <= data.fromPath.length() + 0.0001) {
                notifyPosition(out, null, data.fromPath);
                return movingDirection.getPositionAtOffset(data.fromPath, routePoint, out);
            }

            INode nextHub = movingDirection.getNextNode(data.fromPath);
            P transferPath = firstTransferPath(data);
            double beforeTurnDistance = movingDirection.getRemainingLength(data.fromPath, data.fromOffset);
            double transferDistance = nextHub.getTransferDistance(data.fromPath, transferPath);

            // The point lies inside the turn at the end of fromPath. Example: 3 left on the path,
            // turn length 2, distance 4 gives percent (4 - 3) / 2 = 0.5.
            if(appropriateDistance - beforeTurnDistance < transferDistance) { // transferring border case
                notifyPosition(out, (N) nextHub, null);

                double percent = (appropriateDistance - beforeTurnDistance) / transferDistance;
                return nextHub.getTransferPositionByPercent(data.fromPath, transferPath, percent, true, out);
            }

            fromHub = nextHub;
            // What is left after the path and the turn is measured along the hub route from
            // nextHub.
            appropriateDistance -= beforeTurnDistance + transferDistance;
        } else {
            fromHub = data.fromNode;
        }

        INode toHub;
        if(data.toPath != null) {
            if (remainingDistance <= 0) {
                notifyPosition(out, null, data.toPath);
                return data.toPath.getPositionAtOffset(data.toOffset, out);
            }

            SimpleDirection movingDirection = data.toDirectionReverse;
            double routePoint = movingDirection.getOffsetOnPath(data.toOffset, remainingDistance);

            if(routePoint >= 0 && routePoint <= data.toPath.length() + 0.0001) {
                notifyPosition(out, null, data.toPath);
                return movingDirection.reverse().getPositionAtOffset(data.toPath, routePoint, out);
            }

            INode nextHub = movingDirection.getNextNode(data.toPath);
            P transferPath = reversePath(data);
            double beforeTurnDistance = movingDirection.getRemainingLength(data.toPath, data.toOffset);
            double transferDistance = nextHub.getTransferDistance(data.toPath, transferPath);

            if(remainingDistance - beforeTurnDistance < transferDistance) {

                notifyPosition(out, (N) nextHub, null);

                // Mirror of the source side, counted from the route end. Example: turn 2, 3 left
                // on toPath, remaining 4 gives (2 - 4 + 3) / 2 = 0.5. Remaining 5 gives 0 (turn
                // start) and remaining 3 gives 1.
                double percent = (transferDistance - remainingDistance + beforeTurnDistance) / transferDistance;
                return nextHub.getTransferPositionByPercent(transferPath, data.toPath, percent, true, out);
            }

            toHub = nextHub;
        } else {
            toHub = data.toNode;
        }

        return positionOnRoute((N) fromHub, (N) toHub, appropriateDistance, out);
    }

    private void notifyPosition(Position out, N beforeNode, P path) {
        if(out instanceof NetworkPosition) {
            NetworkPosition position = (NetworkPosition) out;
            position.bindNetwork(this, beforeNode, path);
        }
    }

    private P firstTransferPath(ShortestPathData<N, P> data) {
        // The result is stored on the data object, so repeated position queries on the same data
        // do not walk the route again.
        if(data.pathBuffer1 != null)
            return data.pathBuffer1;
        data.pathBuffer1 = transferPath(data.fromNode, data.fromPath, data.fromDirection, data.toNode, data.toPath, data.toDirectionReverse);
        return data.pathBuffer1;
    }

    /**
     * Finds a path that leads from the beginning of existing path to the hub
     * (required in the specified conditions).
     *
     * @param fromHub
     *            где может не совпадать с началом
     * @param fromPath
     *            покидаемый путь
     * @param fromDirection
     *            направление покидаемого пути
     * @param toHub
     *            где может не совпадать с концом
     * @param toPath
     *            входящий путь
     * @param toDirection
     *            направление для входящего пути
     * @return подходящий путь из начала {@code fromPath} для перехода на {@code toPath}
     */
    private P transferPath(N fromHub, P fromPath, SimpleDirection fromDirection, N toHub, P toPath, SimpleDirection toDirection) {
        N startingNode = fromHub;
        N nextNode = toHub;

        if (fromPath != null) {
            startingNode = (N) fromDirection.getNextNode(fromPath);
        }

        if (toPath != null) {
            nextNode = (N) toDirection.getNextNode(toPath);

            if (nextNode == startingNode) {
                return toPath;
            }
        }

        return hubPath(startingNode, nextNode);
    }

    private P hubPath(N fromHub, N toHub) {
        int toHubIndex = nodeIndex(toHub);
        int fromHubIndex = nodeIndex(fromHub);
        ensureRow(toHubIndex);
        int path_index = nextHop[toHubIndex][fromHubIndex];
        return pathAt(path_index);
    }

    /**
     * Находит путь между концами двух путей.
     *
     * @param fromHub
     *            где может не совпадать с началом
     * @param fromPath
     *            покидаемый путь
     * @param fromDirection
     *            направление покидаемого пути
     * @param toHub
     *            где может не совпадать с концом
     * @param toPath
     *            входящий путь
     * @param toDirection
     *            направление для входящего пути
     * @return путь, лежащий между двух заданных путных точек
     */
    private P directPath(N fromHub, P fromPath, SimpleDirection fromDirection, N toHub, P toPath, SimpleDirection toDirection) {
        N endingNode = toHub;
        N startingNode = fromHub;

        if (toPath != null)
            endingNode = (N) toDirection.getNextNode(toPath);

        if (fromPath != null) {
            startingNode = (N) fromDirection.getNextNode(fromPath);

            if (endingNode == startingNode)
                return fromPath;
        }

        return pathBetweenNodes(startingNode, endingNode);
    }

    private P pathBetweenNodes(N node, N endingNode) {

        P prev = null;
        int endingNodeIndex = nodeIndex(endingNode);
        ensureRow(endingNodeIndex);
        int[] shortestRoute = nextHop[endingNodeIndex];

        while (node != endingNode) {
            int path_index = shortestRoute[nodeIndex(node)];
            // An unreachable hop stores the null slot, which ends the walk with null.
            prev = pathAt(path_index);
            if (prev == null) {
                return null;
            }
            SimpleDirection pathDirection = directionOf(path_index);
            node = (N) pathDirection.getNextNode(prev);
        }

        return prev;
    }

    private Position positionOnRoute(N fromHub, N toHub, double distanceFromSource, Position out) {
        // Requires both ends to be hubs; any other node throws.
        if (!isHub(fromHub) || !isHub(toHub)) {
            throw new UnsupportedOperationException("TODO");
        }

        P renderedPath = null;
        SimpleDirection renderedPathDirection = null;
        N fromNode = fromHub;
        int targetIndex = nodeIndex(toHub);
        int ownIndex = nodeIndex(fromHub);
        ensureRow(targetIndex);
        double[] s = distanceMatrix[targetIndex];
        int[] r = nextHop[targetIndex];
        // d is the distance still to go to toHub at the requested point. Example: s[own] 10 and
        // distanceFromSource 4 give d = 6.
        double d = s[ownIndex] - distanceFromSource;

        while (true) {
            int path_index = r[nodeIndex(fromNode)];
            P currentPath = pathAt(path_index);
            SimpleDirection currentDirection = directionOf(path_index);

            // The first hub on the walk whose distance to toHub drops below d has just been
            // passed. The point lies d - s back from it, on the turn or on the path that led
            // there.
            if (s[nodeIndex(fromNode)] < d) {
                return positionOnTransfer(renderedPath, renderedPathDirection, fromNode, currentPath, d - s[nodeIndex(fromNode)], out);
            }

            // A null next hop means toHub is reached; the object stands at the end of the last
            // path walked.
            if (currentPath == null) {
                notifyPosition(out, null, renderedPath);
                return renderedPath != null ? renderedPathDirection.getEndPosition(renderedPath, out) : null;
            }

            // Non-hub nodes along a chain are passed through, because the matrix only knows hubs.
            while (true) { // moving on chain till the next hub
                N intermediate = (N) currentDirection.getNextNode(currentPath);

                if (dataOf(intermediate).type == NodeType.HUB) {
                    renderedPath = currentPath;
                    fromNode = intermediate;
                    renderedPathDirection = currentDirection;
                    break;
                }
                currentPath = (P) currentDirection.getNextPath(intermediate);
            }
        }
    }

    private Position positionOnTransfer(P renderedPath, SimpleDirection renderedPathDirection, N fromNode,
                                        P currentPath, double distance, Position out) {
        // No path was walked yet, so the object is still at the start of the first path.
        if (renderedPath == null) {
            notifyPosition(out, null, currentPath);
            return currentPath.getStartPosition(out);
        }

        if (currentPath != null) {
            double transferDistance = fromNode.getTransferDistance(currentPath, renderedPath);

            // The distance is measured back from the hub, so percent runs over the turn from the
            // leaving path back to the arriving one.
            if (distance < transferDistance) {
                notifyPosition(out, fromNode, null);
                return fromNode.getTransferPositionByPercent(currentPath, renderedPath, distance / transferDistance, false, out);
            }

            distance -= transferDistance;
        }

        notifyPosition(out, null, renderedPath);
        return renderedPathDirection.getPositionAtOffset(renderedPath,
                renderedPathDirection.reverse().getOffsetOnPath(renderedPath, distance), out);
    }

    private P reversePath(ShortestPathData<N, P> data) {
        // Stored on the data object like pathBuffer1, for repeated position queries.
        if(data.pathBuffer2 != null)
            return data.pathBuffer2;
        data.pathBuffer2 = directPath(data.fromNode, data.fromPath, data.fromDirection, data.toNode, data.toPath, data.toDirectionReverse);
        return data.pathBuffer2;
    }

    /**
     * At least one end must be a hub; two non-hub ends throw.
     */
    private double distanceBetween(N fromHub, N toHub) {
        if (isHub(fromHub)) {
            if (isHub(toHub)) {
                return hubDistance(nodeIndex(fromHub), nodeIndex(toHub));
            } else {
                return hubToNodeDistance(toHub, nodeIndex(fromHub), false);
            }
        } else {
            if (isHub(toHub)) {
                return hubToNodeDistance(fromHub, nodeIndex(toHub), true);
            } else {
                throw new RuntimeException("TODO implement");
            }
        }
    }

    /**
     * A non-hub node is reached through up to two hubs (first and second), and the cheaper way
     * wins. With ascendingOrder the node is the start, so maxDistance and angle are used with
     * hubDistance towards fromHubIndex. Otherwise the node is the end, so distance and weight are
     * used. Infinite values skip the matrix lookup.
     */
    private double hubToNodeDistance(N toHub, int fromHubIndex, boolean ascendingOrder) {
        double hubToHubDist = POSITIVE_INFINITY;
        double firstLength;

        if (dataOf(toHub).first != null) {
            if  (ascendingOrder) {
                firstLength = dataOf(toHub).maxDistance;
            } else {
                firstLength = dataOf(toHub).distance;
            }

            if (firstLength < POSITIVE_INFINITY) {
                if  (ascendingOrder) {
                    firstLength += hubDistance(nodeIndex(dataOf(toHub).first), fromHubIndex);
                } else {
                    firstLength += hubDistance(fromHubIndex, nodeIndex(dataOf(toHub).first));
                }
            }

            hubToHubDist = Math.min(hubToHubDist, firstLength);
        }

        if(dataOf(toHub).second != null) {
            double lengthA;

            if  (ascendingOrder) {
                lengthA = dataOf(toHub).angle;
            } else {
                lengthA = dataOf(toHub).weight;
            }

            if(lengthA < POSITIVE_INFINITY) {
                if(ascendingOrder) {
                    lengthA += hubDistance(nodeIndex(dataOf(toHub).second), fromHubIndex);
                } else {
                    lengthA += hubDistance(fromHubIndex, nodeIndex(dataOf(toHub).second));
                }
            }

            hubToHubDist = Math.min(hubToHubDist, lengthA);
        }

        return hubToHubDist;
    }

    private Position sourceSegmentPosition(ShortestPathData<N, P> data, double distanceFromSourceSegment, Position out) {
        // Clamped to the segment: -1 gives 0, and anything past the end gives the segment length.
        double appropriateDistance = Utilities.limit(0, distanceFromSourceSegment, data.sourceSegmentDistance);
        out = out != null? out : new Position();
        return data.getToSourcePosition(appropriateDistance, out);
    }

    private Position targetSegmentPosition(ShortestPathData<N, P> data, double distanceFromTransportSegment, Position out) {
        // Clamped to 0..targetSegmentDistance like the source segment.
        double appropriateDistance = Utilities.limit(0, distanceFromTransportSegment, data.targetSegmentDistance);
        out = out != null? out : new Position();
        return data.getFromTargetPosition(appropriateDistance, out);
    }

    private Point copyPoint(Point point) {
        return point == null? null : point.clone();
    }

    @Override
    public N getNearestNode(Point position) {
        Point buf = new Point();
        double minDistNode = Double.POSITIVE_INFINITY;
        INode nearestNode = null;
        for (INode node : nodeList) {
            double tmpDistNode = node.getNearestPoint(position, buf);
            // Strict comparison keeps the first of equally near nodes. With no nodes the result is
            // null.
            if (tmpDistNode < minDistNode) {
                minDistNode = tmpDistNode;
                nearestNode = node;
            }
        }

        return (N) nearestNode;
    }

    @Override
    public abstract double getPlainDistance(Point start, Point dest);

    abstract protected double toUnits(double length, LengthUnits lenUnits);

    abstract protected double fromUnits(double length, LengthUnits lenUnits);

    @Override
    public double getPlainDistance(Point start, Point dest, LengthUnits unsOut) {
        return toUnits(getPlainDistance(start, dest), unsOut);
    }

    protected void checkSpace() {
        if(getSpace() == null) {
            error(UiMessages.noSpaceError);
        }
    }

    @Override
    public double getDistance(Point source, Point target) {
        return getDistance(source, target, null);
    }

    @Override
    public ShortestPathData<N, P> getPathData(Point source, Point target, ShortestPathData<N, P> data) {
        data = prepareData(data);
        getDistance(source, target, data);
        return data;
    }

    @Override
    public Position getPositionAtOffset(ShortestPathData<N, P> pathData, double segmentOffset, Position out) {
        return getPosition(pathData, segmentOffset, out);
    }

    @Override
    public double getLength(ShortestPathData<N, P> pathData) {
        // Recomputes from the fields already in pathData without resetting it.
        return computeDistance(pathData);
    }
}
