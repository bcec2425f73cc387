// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.proj.coords;

import java.awt.geom.Point2D;

/** A geographic point in degrees; as a Point2D, x is the longitude and y the latitude. */
public abstract class LatLonPoint extends Point2D {

    public abstract double getLatitude();

    public abstract double getLongitude();

    public abstract void setLatLon(double lat, double lon);

    public static class Double extends LatLonPoint {
        private double lat, lon;

        public Double() {
        }

        public Double(double lat, double lon) {
            setLatLon(lat, lon);
        }

        @Override
        public double getLatitude() {
            return lat;
        }

        @Override
        public double getLongitude() {
            return lon;
        }

        @Override
        public void setLatLon(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }

        @Override
        public double getX() {
            return lon;
        }

        @Override
        public double getY() {
            return lat;
        }

        @Override
        public void setLocation(double x, double y) {
            setLatLon(y, x);
        }

        @Override
        public String toString() {
            return "LatLonPoint[lat=" + lat + ",lon=" + lon + "]";
        }
    }
}
