package com.miremex.engine.internal.parsing;

import com.miremex.engine.gis.GISCoordinates;

import java.text.ParseException;
import java.util.Optional;

/**
 * Reads GIS coordinates (latitude, then longitude, in degrees or degrees, minutes and seconds, with
 * optional N/S and E/W letters) with the {@link CoordinateParser}.
 */
public class GISCoordinatesParser implements Parser<GISCoordinates> {

    private final CoordinateParser parser = new CoordinateParser();

    @Override
    public Optional<GISCoordinates> parse(Cursor cur) throws ParseException {
        // the values are already signed, so they are given as north and east
        return parser.parse(cur).map(c -> new GISCoordinates(
                new GISCoordinates.Coord(GISCoordinates.Direction.NORTH, c.getLatitude()),
                new GISCoordinates.Coord(GISCoordinates.Direction.EAST, c.getLongitude())));
    }
}
