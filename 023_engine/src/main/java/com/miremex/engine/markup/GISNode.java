package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtAgentGIS;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.gis.IGeographicSearchEntry;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeGISMap;
import com.miremex.engine.presentation.Texture;
import com.miremex.engine.presentation.UtilitiesColor;
import com.bbn.openmap.proj.GreatCircle;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.Color;
import java.awt.Paint;
import java.util.ArrayList;

/**
 * GIS node is the abstract class that maintains connections to other nodes in a network by {@link GISRoute lines}.
 * Node can be plotted on GIS map (see {@link GISPoint GIS point}).
 */
public abstract class GISNode extends GISMarkupElement implements IGeographicSearchEntry, INode<GISNode, GISRoute> {
	private static final long serialVersionUID = -8763017549918266834L;

	/**
	 * Order matters: getOtherConnection looks only at the first two entries, and doInitialize
	 * caches for exactly two.
	 */
	ArrayList<GISRoute> connections;
    /**
     * offset holds the transfer distance precomputed in doInitialize, or -1 when there is none.
     */
    PathNode<GISNode> transferCache;

    Paint fillPaint = UtilitiesColor.defaultGisFillColor;

    private String title = "";

    GISNode(ShapeGISMap owner, boolean visible) {
        super(owner, visible);
        connections = new ArrayList<>();
        transferCache = new PathNode<>();
    }

    GISNode(ShapeGISMap owner, boolean visible, Paint fillPaint, Paint lineColor, double lineWidth, LineStyle lineStyle, String title) {
        super(owner, visible, lineColor, lineWidth, lineStyle);
        connections = new ArrayList<>();
        transferCache = new PathNode<>();
        this.fillPaint = fillPaint;
        this.title = title;
    }

    void addConnection(GISRoute line) {
        connections.add(line);
    }

    boolean removeConnection(GISRoute line) {
        return connections.remove(line);
    }

    /**
     * Returns number of links connecting to this node.
     *
     * @return size of connections list
     */
    @Override
    public final int getConnectionsCount() {
        return connections.size();
    }

    @Override
    public final GISRoute getConnection(int i) {
        return connections.get(i);
    }

    /**
     * Returns the distance where transfer should be made from one link to another.
     *
     * @param from link to go from
     * @param to   link to continue at
     * @return double, the distance where transfer should be made
     */
    @Override
    public final double getTransferDistance(GISRoute from, GISRoute to) {
        return computeTransferDistance(from, to, null, null);
    }

    /**
     * Returns the position of the point at the given fraction of the way
     * on the switch from one link to another.
     *
     * @param from      link to go from
     * @param to        link to continue at
     * @param position  fraction of the transfer distance
     * @param direction direction of the object (true for positive, false for negative)
     * @param output    where the output will be stored
     * @return the output position
     */
    @Override
    public Position getTransferPositionByPercent(GISRoute from, GISRoute to, double position, boolean direction, Position output) {
        if (output == null)
            output = new Position();
        // output is used as scratch. First it holds the end of `from` at this node, and its
        // coordinates are copied out before it is overwritten with the end of `to`.
        if (from.getSource() == this) {
            from.getStartPoint(output);
        } else {
            from.getEndPoint(output);
        }
        double startX = output.x, startY = output.y;
        if (to.getSource() == this) {
            to.getStartPoint(output);
        } else {
            to.getEndPoint(output);
        }
        // Angular great-circle distance between the two route ends. position is the fraction of it
        // to travel, for example 0.5 for halfway.
        double totalDistance = EngineUtils.greatCircleDistance(startX, startY, output.x, output.y);
        LatLonPoint point = GreatCircle.pointAtDistanceBetweenPoints(startX,
                startY, output.x, output.y, totalDistance * position, -1);
        output.setLocation(point.getLatitude(), point.getLongitude());
        output.rotation = EngineUtils.normalizeAngle(EngineUtils.greatCircleAzimuth(startX,
                startY, output.x, output.y));
        // Reverse travel turns the heading by half a turn. The sum is not renormalized.
        if (!direction) output.rotation += Math.PI;
        output.verticalRotation = 0;
        return output;
    }

    /**
     * Returns a connection that is not the given link, or null if this node has only one connection.
     *
     * @param link primary link
     * @return alternative link
     */
    GISRoute getOtherConnection(GISRoute link) {
        // Throws IndexOutOfBoundsException when there are no connections. Any link other than the
        // first gets the first one back.
        GISRoute pathFrom = connections.get(0);
        return link != pathFrom ? pathFrom : (connections.size() == 1 ? null : connections.get(1));
    }

    double computeTransferDistance(GISRoute from, GISRoute to, Point temp1, Point temp2) {
        // The cached value is returned for any from/to pair when no points are to be filled.
        // Otherwise the result is the geodesic gap between the points where the routes touch.
        if (transferCache.offset >= 0 && temp1 == null && temp2 == null) return transferCache.offset;
        Point start = from.getSource() == this ? from.getStartPoint(temp1) : from.getEndPoint(temp1),
                end = to.getSource() == this ? to.getStartPoint(temp2) : to.getEndPoint(temp2);
        return Utilities.getDistanceGIS(start.x, start.y, end.x, end.y);
    }

    @Override
    void doInitialize() {
        super.doInitialize();
        // Connections are fixed once initialized.
        connections.trimToSize();
        // Only a node joining exactly two routes gets a cached transfer distance.
        transferCache.offset = connections.size() == 2 ? getTransferDistance(connections.get(0), connections.get(1)) : -1;
    }

    PathNode<GISNode> getTransferCache() {
        return transferCache;
    }


    @Override
    public Color getFillColor() {
        // The fill is either a Color or a Texture, and each getter returns null for the other
        // kind.
        if (fillPaint instanceof Color)
            return (Color) fillPaint;
        return null;
    }

    @Override
    public Texture getFillTexture() {
        if (fillPaint instanceof Texture)
            return (Texture) fillPaint;
        return null;
    }

    @Override
    public void setFillColor(Paint color) {
        // An unchanged fill causes no redraw.
        if (EngineUtils.equalsNullable(color, fillPaint))
            return; // nothing to change
        fillPaint = color;
        // The graphic exists only while in the map, and the map is notified only when the graphic
        // is visible.
        if (inMap) {
            omGraphic.setFillPaint(color);
            if (omGraphic.isVisible())
                owner.onMarkupChanged();
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public final @MireMexInternalAPI
    Class<? extends ExtAgentWithSpatialMetrics> getCompatibleAgentExtensionClass() {
        return ExtAgentGIS.class;
    }
}
