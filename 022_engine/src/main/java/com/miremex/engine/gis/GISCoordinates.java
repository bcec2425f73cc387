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
			// Latitudes are limited to [-90, 90] and longitudes are wrapped into (-180, 180].
			// NORTH 100 gives 90, SOUTH 100 gives -90, EAST 190 gives -170, and WEST 30 gives -30.
			switch (direction) {
				case NORTH:
					this.value = Math.max(-90, Math.min(90, this.value));
					break;
				case EAST:
					this.value = wrapLongitude(this.value);
					break;
				case SOUTH:
					this.value = -Math.max(-90, Math.min(90, this.value));
					break;
				case WEST:
					this.value = wrapLongitude(-this.value);
					break;
			}
		}

		private static double wrapLongitude(double v) {
			double r = (v + 180) % 360;
			if (r <= 0) {
				r += 360;
			}
			return r - 180;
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
