// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.proj;

import com.bbn.openmap.proj.coords.LatLonPoint;

import java.util.Properties;

public class MercatorLoader implements ProjectionLoader {

    @Override
    public Class<? extends Projection> getProjectionClass() {
        return Mercator.class;
    }

    @Override
    public Projection create(Properties props) throws ProjectionException {
        double[] v = ProjectionFactory.read(props);
        return new Mercator(new LatLonPoint.Double(v[0], v[1]), (float) v[2], (int) v[3], (int) v[4]);
    }
}
