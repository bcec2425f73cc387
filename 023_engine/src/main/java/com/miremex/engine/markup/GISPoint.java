package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeGISMap;
import com.miremex.engine.presentation.UtilitiesColor;
import com.bbn.openmap.geo.OMGeo;
import com.bbn.openmap.omGraphics.OMGraphic;

import java.awt.Paint;
import java.util.Random;

/**
 * A single point on the GIS map.
 * Internally, it is a creation of {@link com.bbn.openmap.omGraphics.OMGraphic OMGraphic} object.
 */
public class GISPoint extends GISNode {
	/**
	 * Node at a single latitude/longitude. Routes meet at that one spot, so the transfer distance
	 * is zero.
	 */
	private static final long serialVersionUID = -4791814701058580652L;
    private double latitude, longitude;
    /**
     * Built on first toString(), so later setTitle calls do not change it.
     */
    private String cachedString;

    /**
     * Radius in pixels. It is truncated to int when drawn, so 3.9 draws as 3.
     */
    private double radius = 3;

    /**
     * Creates a point with default properties.
     *
     * @param owner the owner of this node (GIS map)
     */
    public GISPoint(ShapeGISMap owner, boolean visible, double latitude, double longitude) {
        this(owner, visible, latitude, longitude, 3, UtilitiesColor.defaultGisFillColor, UtilitiesColor.defaultGisLineColor, 1, Presentable.LINE_STYLE_SOLID, "");
    }

    /**
     * Creates a point with default properties and {@code visible = true}.
     *
     * @param owner the owner of this node (GIS map)
     */
    public GISPoint(ShapeGISMap owner, double latitude, double longitude) {
        this(owner, true, latitude, longitude);
    }

    /**
     * Creates new point inside owner with given position and all properties.
     *
     * @param owner owner of this point
     */
    public GISPoint(ShapeGISMap owner, boolean visible, double latitude, double longitude,
                    double radius, Paint fillColor, Paint lineColor, double lineWidth, LineStyle lineStyle, String title) {
        super(owner, visible, fillColor, lineColor, lineWidth, lineStyle, title);
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        initialize();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Stores this point's coordinates as the nearest point to the given coordinates.
     * @param latitude latitude
     * @param longitude longitude
     * @param outPoint the nearest point's coordinates are stored here
     * @return distance from stored point to latitude, longitude
     */
    public double getNearestPoint(double latitude, double longitude, Point outPoint) {
        // outPoint must be non-null here, unlike in getLocation. The return value is plain meters,
        // not squared.
        outPoint.x = this.latitude;
        outPoint.y = this.longitude;
        return Utilities.getDistanceGIS(this.latitude, this.longitude, latitude, longitude);
    }

    @Override
    public double getNearestPoint(final Point point, final Point outPoint) {
        // Squared to match the squared-distance result of the other markup's getNearestPoint.
        final double d = getNearestPoint(point.x, point.y, outPoint);
        return d * d;
    }

    @Override
    public boolean contains(double lat, double lon) {
        // Exact coordinate equality, with no tolerance.
        return latitude == lat && longitude == lon;
    }

    /**
     * Creates the underlying OMGraphics element with proper parameters.
     */
    @Override
    public @MireMexInternalAPI
    OMGraphic createOMGraphicObject() {
        OMGeo.Pt pt = new OMGeo.Pt(latitude, longitude, true);
        pt.setFillPaint(fillPaint);
        pt.setRadius((int) radius);
        applyStyle(pt);
        return pt;
    }

    /**
     * Returns the point location
     * @return Returns the point location
     * @see Point
     */
    public Point getLocation() {
        return getLocation(null);
    }

    public Point getLocation(Point outPoint) {
        if (outPoint == null)
            outPoint = new Point();
        return outPoint.setLatLon(latitude, longitude);
    }

    // the arguments are ignored
    @Override
    public Position getPosition(int parkingId, int entranceId, Position outPosition) {
        if (outPosition == null)
            outPosition = new Position();
        outPosition.setLocation(latitude, longitude);
        // A point has no direction, so both rotations are NaN.
        outPosition.verticalRotation = Double.NaN;
        outPosition.rotation = Double.NaN;
        return outPosition;
    }

    /**
     * The transfer distance at a point is always 0.
     */
    @Override
    double computeTransferDistance(GISRoute from, GISRoute to, Point temp1, Point temp2) {
        // Replaces GISNode's cached or geodesic computation.
        return 0;
    }

    /**
     * Sets the radius of the point to the new value. Radius is measured in pixels.
     * @param radius new radius of the point in pixels
     */
    public void setRadius(double radius) {
        // Exact comparison, and an unchanged radius skips the redraw.
        if (this.radius == radius) return; // nothing to change
        this.radius = radius;
        if (inMap) {
            ((OMGeo.Pt) omGraphic).setRadius((int) radius);
            if (omGraphic.isVisible())
                owner.onMarkupChanged();
        }
    }

    /**
     * Returns the radius of the circle drawn around the point.
     *
     * @return radius, measured in pixels
     */
    public double getRadius() {
        return radius;
    }

    @Override
    public Point randomPointInside(final Random rand, final Point point) {
        // rand is not used: the only point inside is the point itself.
        return getLocation(point);
    }

    /**
     * Returns distance between this point and point with given coordinates
     * @param latitude latitude of point
     * @param longitude longitude of point
     * @return distance in meters
     */
    public double distance(double latitude, double longitude) {
        return Utilities.getDistanceGIS(this.latitude, this.longitude, latitude, longitude);
    }

    /**
     * Returns distance between this point and point with given coordinates in defined units
     * @param latitude latitude of point
     * @param longitude longitude of point
     * @param lengthUnits target units
     * @return distance in units
     */
    public double distance(double latitude, double longitude, LengthUnits lengthUnits) {
        return Utilities.getDistanceGIS(this.latitude, this.longitude, latitude, longitude, lengthUnits);
    }

    /**
     * Returns distance between this point and other geo point
     * @param p other geo point
     * @return distance in meters
     */
    public double distance(GISPoint p) {
        return distance(p.getLatitude(), p.getLongitude());
    }

    /**
     * Returns distance between this point and other geo point in defined units
     * @param p other geo point
     * @param lengthUnits target units
     * @return distance in units
     */
    public double distance(GISPoint p, LengthUnits lengthUnits) {
        return distance(p.getLatitude(), p.getLongitude(), lengthUnits);
    }

    @Override
    public String toString() {
        // A null title is left out of the text.
        if (cachedString == null)
            cachedString = getClass().getSimpleName() + " " +
                    "latitude: " + latitude +
                    " longitude: " + longitude +
                    (getTitle() != null ?
                            (" " + getTitle()) : "");

        return cachedString;
    }
}
