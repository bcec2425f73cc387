package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.parsing.GISCoordinatesParser;
import com.miremex.engine.internal.parsing.Parser;
import com.miremex.engine.internal.parsing.ParserInput;

import java.text.ParseException;
import java.util.Optional;

/**
 * Represents GIS coordinates in decimal format
 */
@MireMexInternalAPI
public class GISCoordinates {

	/**
	 * Possible directions of latitude/longitude coordinate
	 */
	public enum Direction {
		NORTH, EAST, SOUTH, WEST;
	}

	/**
	 * Represents latitude/longitude coordinate
	 */
	public static class Coord {
		private double value;

		/**
		 * Creates Coord with specified direction and value
		 */
		public Coord(Direction direction, double value) {
			this.value = value;
			// Java's % keeps the sign of the dividend. NORTH 100 gives 10, SOUTH 100 gives -10,
			// EAST 190 gives 10, and WEST 30 gives -30.
			switch (direction) {
				case NORTH:
					this.value %= 90;
					break;
				case EAST:
					this.value %= 180;
					break;
				case SOUTH:
					this.value = -this.value % 90;
					break;
				case WEST:
					this.value = -this.value % 180;
					break;
			}
		}

		/**
		 * Returns the value of Coord
		 */
		public double getValue() {
			return value;
		}
	}

	private final Coord latitude, longitude;

	/**
	 * One parser instance is shared by all parse calls.
	 */
	private static Parser<GISCoordinates> parser = new GISCoordinatesParser();

	/**
	 * Creates GISCoordinates with specified latitude and longitude
	 */
	public GISCoordinates(Coord latitude, Coord longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Returns the latitude of GISCoordinates
	 */
	public double getLatitude() {
		return latitude.getValue();
	}

	/**
	 * Returns the longitude of GISCoordinates
	 */
	public double getLongitude() {
		return longitude.getValue();
	}

	@Override
	public String toString() {
		// %f prints six decimals in the default locale, which may use a decimal comma.
		return String.format("#GIS(%f, %f)", getLatitude(), getLongitude());
	}

	/**
	 * Parses string and returns Optional containing parsed GISCoordinates value or empty Optional if value wasn't parsed
	 */
	public static Optional<GISCoordinates> parse(String s) throws ParseException {
		return parser.parse(new ParserInput(s));
	}
}
