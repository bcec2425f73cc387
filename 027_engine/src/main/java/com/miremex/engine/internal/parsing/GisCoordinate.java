/*
 * Holds a parsed latitude and longitude pair, along with the entry point that parses text into
 * one. Each CoordinateValue normalises its number when constructed, so the getters return values
 * that are already clamped or wrapped. parse wraps the text in a StringCursor and hands it to one
 * shared CoordinateParser, which returns a present result or throws ParseException; null or empty
 * text therefore throws.
 */
package com.miremex.engine.internal.parsing;

import com.miremex.engine.MireMexInternalAPI;

import java.text.ParseException;
import java.util.Optional;

@MireMexInternalAPI
public class GisCoordinate {
    private final CoordinateValue latitude;
    private final CoordinateValue longitude;

    public GisCoordinate(CoordinateValue latitude, CoordinateValue longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude.getValue();
    }

    public double getLongitude() {
        return longitude.getValue();
    }

    @Override
    public String toString() {
        return String.format("#GIS(%f, %f)", getLatitude(), getLongitude());
    }

    /**
     * One instance serves every call, since the parser keeps no per-call state and the cursor
     * carries the position.
     */
    private static Parser<GisCoordinate> PARSER = new CoordinateParser();

    public static Optional<GisCoordinate> parse(String text) throws ParseException {
        return PARSER.parse(new StringCursor(text));
    }

    public enum Direction { NORTH, EAST, SOUTH, WEST }

    public static class CoordinateValue {
        private double value;

        public CoordinateValue(Direction direction, double value) {
            this.value = value;
            // SOUTH and WEST fall through on purpose: they negate, then are limited as NORTH and
            // EAST are. Latitudes are limited to [-90, 90], so S 100 gives -90; longitudes are
            // wrapped into (-180, 180], so E 190 gives -170 and E 180 stays 180.
            switch (direction) {
                case SOUTH: this.value *= -1;
                case NORTH: this.value = Math.max(-90, Math.min(90, this.value));
                    break;
                case WEST: this.value *= -1;
                // Java's % keeps the sign of the dividend, hence the fix-up below: W 200 gives -20
                // % 360 = -20, then 340, then 160.
                case EAST: this.value = (this.value + 180) % 360;
                    if (this.value <= 0) {
                        this.value += 360;
                    }
                    this.value -= 180;
                    break;
            }
        }

        public double getValue() {
            return value;
        }
    }
}
