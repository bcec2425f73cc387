/*
 * Holds GIS nodes and routes on a GIS map and measures them geodesically in meters. The
 * constructors start with empty node and path lists. The element-taking one fills them through
 * addAll and then initializes. The base class runs shortest-path search through the untyped hooks
 * at the bottom. These cast to GISNode and GISRoute and forward to typed helpers that read each
 * element's network index, other connection and transfer cache.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtAgentGIS;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Utilities;
import com.miremex.engine.UtilitiesCollection;
import com.miremex.engine.presentation.ShapeGISMap;

import java.util.ArrayList;
import java.util.stream.Stream;

/**
 * Defines a GIS network - a set of nodes connected with routes.
 */
public class GISNetwork extends AbstractNetwork {
    private static final long serialVersionUID = 4927328776815959031L;
    public GISNetwork(ShapeGISMap owner, String id, boolean bidirectional) {
        super(owner, id, true, bidirectional);
        nodeList = new ArrayList<>();
        pathList = new ArrayList<>();
    }

    public GISNetwork(ShapeGISMap owner, String id, boolean bidirectional, GISMarkupElement... elements) {
        super(owner, id, true, bidirectional);
        nodeList = new ArrayList<>();
        pathList = new ArrayList<>();
        // All elements are added before initialize, so initialization sees the complete network.
        addAll(elements);
        initialize();
    }

    @Override
    Stream<? extends AbstractMarkup> getMarkups() {
        // Nodes are streamed first, then routes.
        return UtilitiesCollection.streamOfElements(nodes(), paths());
    }

    public void addAll(GISMarkupElement... elements) {
        for (GISMarkupElement element : elements) {
            // Elements that are neither nodes nor routes are skipped without notice.
            if (element instanceof GISNode)
                add((GISNode) element);
            else if (element instanceof GISRoute) {
                add((GISRoute) element);
            }
        }
    }

    public GISNetwork(ShapeGISMap owner, String id) {
        // This shorter constructor always makes a bidirectional network.
        super(owner, id, true, true);
        nodeList = new ArrayList<>();
        pathList = new ArrayList<>();
    }

    GISRoute getOtherRoute(GISNode node, GISRoute route) {
        // Only the node's first two connections are considered. The result is null when the node
        // has a single connection.
        return node.getOtherConnection(route);
    }

    int getRouteIndex(GISRoute route) {
        return route.networkIndex;
    }

    int getNodeIndex(GISNode node) {
        return node.networkIndex;
    }

    void setNodeIndex(GISNode node, int value) {
        node.networkIndex = value;
    }

    double transferDistance(GISNode node, GISRoute routeFrom, GISRoute routeTo, Point tmp1, Point tmp2) {
        // GISNode returns its cached gap when both temp points are null and the cache is set,
        // which happens only for nodes with exactly two connections. GISPoint always returns 0.
        return node.computeTransferDistance(routeFrom, routeTo, tmp1, tmp2);
    }

    public GISNode getNearestNode(double latitude, double longitude) {
        // Latitude goes in x and longitude in y, matching the rest of the GIS markup.
        return (GISNode) getNearestNode(new Point(latitude, longitude));
    }

    @Override
    void registerElement(INetworkMarkupElement element, int index) {
        // Non-GIS elements are not registered at all.
        if (element instanceof GISMarkupElement) {
            GISMarkupElement markup = (GISMarkupElement) element;
            // The owner is set before attaching, and the attach callback runs last, after the
            // index is assigned.
            markup.setOwner((ShapeGISMap) owner);
            markup.attachToNetwork(this, index);
            markup.onAttachedToNetwork();
        }
    }

    PathNode<GISNode> getNodeLinkSet(GISNode node) {
        // This is the per-node PathNode whose offset GISNode.doInitialize fills with the transfer
        // distance, or -1.
        return node.getTransferCache();
    }

    @Override
    public Agent getSpace() {
        return (Agent) ((ShapeGISMap) getOwner()).getPresentable();
    }

    @Override
    ShortestPathData<GISNode, GISRoute> createData() {
        return new GISShortestPathData();
    }

    @Override
    public double getPlainDistance(final Point p1, final Point p2) {
        // Plain distance is geodesic meters, not a planar coordinate difference.
        return Utilities.getDistanceGIS(p1.x, p1.y, p2.x, p2.y);
    }

    @Override
    protected double toUnits(double value, LengthUnits lengthUnits) {
        checkSpace();
        // Internal lengths are meters, so toUnits converts from METER and fromUnits converts back
        // to it.
        return LengthUnits.METER.convertTo(value, lengthUnits);
    }

    @Override
    protected double fromUnits(double value, LengthUnits lengthUnits) {
        checkSpace();
        return lengthUnits.convertTo(value, LengthUnits.METER);
    }

    @Override
    public final @MireMexInternalAPI Class<? extends ExtAgentWithSpatialMetrics> getCompatibleAgentExtensionClass() {
        return ExtAgentGIS.class;
    }

    @Override
    int nodeIndex(INode node) {
        return getNodeIndex((GISNode) node);
    }

    @Override
    int pathIndex(IPath path) {
        return getRouteIndex((GISRoute) path);
    }

    @Override
    PathNode<GISNode> dataOf(INode node) {
        return getNodeLinkSet((GISNode) node);
    }

    @Override
    IPath nextPath(INode node, IPath path) {
        return getOtherRoute((GISNode) node, (GISRoute) path);
    }

    @Override
    void setNodeIndex(INode node, int value) {
        setNodeIndex((GISNode) node, value);
    }

    @Override
    double transferDistance(INode node, IPath routeFrom, IPath routeTo, Point tmp1, Point tmp2) {
        return transferDistance((GISNode) node, (GISRoute) routeFrom, (GISRoute) routeTo, tmp1, tmp2);
    }
}
