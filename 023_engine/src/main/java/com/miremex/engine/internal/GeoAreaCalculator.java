package com.miremex.engine.internal;

import com.bbn.openmap.geo.Geo;
import com.bbn.openmap.geo.GeoArray;

/**
 * Computer for GIS area methods.
 *
 */
public class GeoAreaCalculator {
	
	/**
	 * Returns the area of the given polygon on the geographical coordinates, in square meters.
	 * The area of a polygon composed of real coordinates can only be approximated by a round globe.
	 * For this method, Earth is modeled as a sphere with the radius of the equatorial radius of the GRS-80 ellipsoid. 
	 *
	 * @param latLonDegrees coordinates of the polygon, specified as: lat1, lon1, lat2, lon2, ....
	 * @return the area of the polygon, in square meters
	 */
	public static double computeArea(double[] latLonDegrees) {
	    // At least two coordinate pairs are needed for the reads below.
	    GeoArray geom = GeoArray.Double.createFromLatLonDegrees(latLonDegrees);
	
	    //Solid angles of triangles
	    int angleCount = 0;
	    double result = 0;
	
	    // Save the first two vertices of the polygon
	    Geo g1 = geom.get(0, new Geo());
	    Geo g2 = geom.get(1, new Geo());
	
	    // Use the shifting window technique of 3 vertices
	    Geo first = new Geo(g1);
	    Geo second = new Geo(g2);
	    Geo third = geom.get(geom.getSize() - 1, new Geo());
	
	    // Exclude the repeated last vertex of a closed polygon
	    boolean closedPolygon = first.equals(third);
	
	    // A closed polygon repeats its first vertex at the end. Dropping that vertex keeps each
	    // angle counted once.
	    int sz = geom.getSize() - (closedPolygon ? 1 : 0);
	    // The window moves one vertex at a time and adds the angle at the middle vertex.
	    for (int i = 2; i<sz; i++) {
	        ++angleCount;
	        geom.get(i, third);
	        result += triangleExcess(first, second, third);
	        first.initialize(second);
	        second.initialize(third);
	    }
	
	    // Use the remaining two wrapping vertices
	    ++angleCount;
	    // The last two angles, at the final vertex and at the first, need the first two vertices
	    // again.
	    third.initialize(g1);
	    result += triangleExcess(first, second, third);
	    first.initialize(second);
	    second.initialize(third);
	    ++angleCount;
	    third.initialize(g2);
	
	    result += triangleExcess(first, second, third);
	
	    final double EARTH_RADIUS = 6378137.0; // WGS84
	    // Area is R² times the angle sum minus (n - 2)π, where angleCount equals n. A triangle
	    // with three right angles gives 3π/2 - π = π/2, an eighth of the sphere's 4π. Vertex order
	    // can yield the complement, so the smaller of the two areas is returned.
	    result = (result - (angleCount-2)*Math.PI)*EARTH_RADIUS*EARTH_RADIUS;
	    // Take the smaller of the two areas the polygon divides the sphere into
	    return Math.min(result, 4 * Math.PI * EARTH_RADIUS * EARTH_RADIUS - result);
	}


	private static double triangleExcess(Geo g1, Geo g2, Geo g3) {
	    // Gives the interior angle at g2: π minus the signed turn between the great-circle normals
	    // of arcs g1g2 and g2g3.
	    return Math.PI - tripleAngle(g1.cross(g2), g2.cross(g3), g2);
	}
	
	private static double tripleAngle(Geo p1, Geo p2, Geo middle) {
	    // atan2 needs only the ratio of the sine-like and cosine-like terms, so the normals need
	    // no normalizing. It also keeps the sign for turns in either direction.
	    double c = p2.cross(p1).dot(middle);
	    double dot = p2.dot(p1);
	    return Math.atan2(c, dot);
	}


}
