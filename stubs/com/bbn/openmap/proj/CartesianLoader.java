// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.proj;

import java.awt.geom.Point2D;
import java.util.Properties;

/** Builds Cartesian projections; the limit fields, unbounded by default, are applied to each. */
public class CartesianLoader implements ProjectionLoader {

    protected double topLimit = Double.POSITIVE_INFINITY;
    protected double bottomLimit = Double.NEGATIVE_INFINITY;
    protected double leftLimit = Double.NEGATIVE_INFINITY;
    protected double rightLimit = Double.POSITIVE_INFINITY;
    protected Point2D limitAnchorPoint;

    @Override
    public Class<? extends Projection> getProjectionClass() {
        return Cartesian.class;
    }

    @Override
    public Projection create(Properties props) throws ProjectionException {
        double[] v = ProjectionFactory.read(props);
        Cartesian proj = new Cartesian(new Point2D.Double(v[1], v[0]), (float) v[2], (int) v[3], (int) v[4]);
        proj.setLimits(topLimit, bottomLimit, leftLimit, rightLimit, limitAnchorPoint);
        return proj;
    }
}
