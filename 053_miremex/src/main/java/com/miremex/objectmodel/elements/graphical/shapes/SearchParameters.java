/*
 * Holds a place-search area as four coordinates and a lock flag, with plain getters and setters.
 * Nothing here orders the bounds or limits them to valid latitude or longitude ranges.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * Where a GIS map searches for places: when the bounds are locked, only in the area between the
 * given latitudes and longitudes.
 */
public class SearchParameters {
    /**
     * False on a new object, so the area below has no effect until it is locked.
     */
    private boolean lockSearchBounds;
    /**
     * All four coordinates start at 0.0; setters accept a bottom above the top or a left east of
     * the right, for example bottom 50 and top 40, without swapping or rejecting them.
     */
    private double areaBottomLatitude;
    private double areaLeftLongitude;
    private double areaTopLatitude;
    private double areaRightLongitude;
    public boolean isLockSearchBounds() { return lockSearchBounds; }
    public void setLockSearchBounds(boolean lockSearchBounds) { this.lockSearchBounds = lockSearchBounds; }
    public double getAreaBottomLatitude() { return areaBottomLatitude; }
    public void setAreaBottomLatitude(double areaBottomLatitude) { this.areaBottomLatitude = areaBottomLatitude; }
    public double getAreaLeftLongitude() { return areaLeftLongitude; }
    public void setAreaLeftLongitude(double areaLeftLongitude) { this.areaLeftLongitude = areaLeftLongitude; }
    public double getAreaTopLatitude() { return areaTopLatitude; }
    public void setAreaTopLatitude(double areaTopLatitude) { this.areaTopLatitude = areaTopLatitude; }
    public double getAreaRightLongitude() { return areaRightLongitude; }
    public void setAreaRightLongitude(double areaRightLongitude) { this.areaRightLongitude = areaRightLongitude; }
}
