/*
 * Holds a latitude and longitude built from values tagged with a direction. Each Coord clamps or
 * wraps its value when it is created, so stored values are already signed and in range. Parsing
 * text goes through a single static parser that all calls share.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.parsing.GISCoordinatesParser;
import com.miremex.engine.internal.parsing.Parser;
import com.miremex.engine.internal.parsing.ParserInput;

import java.text.ParseException;
import java.util.Optional;

@MireMexInternalAPI
public class GISCoordinates {
    public enum Direction { NORTH, EAST, SOUTH, WEST }
    private final Coord latitude;
    private final Coord longitude;
    
    public GISCoordinates(Coord latitude, Coord longitude) {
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
        // %f prints six decimals in the default locale, for example #GIS(12.500000, -3.000000).
        return String.format("#GIS(%f, %f)", getLatitude(), getLongitude());
    }
    
    /**
     * Delegates to the static parser. The empty Optional and the ParseException cases depend on
     * that parser.
     */
    public static Optional<GISCoordinates> parse(String text) throws ParseException {
        return parser.parse(new ParserInput(text));
    }
    
    public static class Coord {
        
        private double value;

        public Coord(Direction direction, double value) {
            this.value = value;
            // SOUTH and WEST negate the value and then fall through to the NORTH or EAST case.
            switch (direction) {
                case SOUTH:
                    this.value *= -1;
                case NORTH:
                    // Latitudes are limited to [-90, 90]; SOUTH 30 gives -30 and NORTH 100 gives 90.
                    this.value = Math.max(-90.0, Math.min(90.0, this.value));
                    break;
                case WEST:
                    this.value *= -1;
                case EAST:
                    // Longitudes are wrapped into (-180, 180]; WEST 190 gives 170 and EAST 180
                    // stays 180.
                    this.value = (this.value + 180.0) % 360.0;
                    if (this.value <= 0) {
                        this.value += 360.0;
                    }
                    this.value -= 180.0;
                    break;
            }
        }

        public double getValue() {
            return value;
        }
    }
    
    /**
     * Created once when the class loads and reused by every parse call.
     */
    private static Parser<GISCoordinates> parser = new GISCoordinatesParser();
}
