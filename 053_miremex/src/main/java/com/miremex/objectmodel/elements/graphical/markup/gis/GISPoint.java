package com.miremex.objectmodel.elements.graphical.markup.gis;

/**
 * A point placed on a GIS map, at a latitude and longitude in degrees.
 */
public class GISPoint extends AbstractGISMarkup implements OMGISPoint {

    private double latitude;
    private double longitude;
    private String radiusCode;

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    @Override public String getRadiusCode() { return radiusCode; }
    public void setRadiusCode(String radiusCode) { this.radiusCode = radiusCode; }
}
