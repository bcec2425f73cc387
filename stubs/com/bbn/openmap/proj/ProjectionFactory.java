// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.proj;

import com.bbn.openmap.util.PropUtils;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** Creates projections through the loaders registered for their classes; the latest loader wins. */
public class ProjectionFactory {

    private final List<ProjectionLoader> loaders = new ArrayList<>();

    public synchronized void addProjectionLoader(ProjectionLoader loader) {
        if (loader != null && !loaders.contains(loader)) {
            loaders.add(loader);
        }
    }

    public Projection makeProjection(Class<? extends Projection> projClass, Point2D center, float scale,
                                     int width, int height) {
        ProjectionLoader loader = null;
        synchronized (this) {
            for (int i = loaders.size() - 1; i >= 0 && loader == null; i--) {
                if (loaders.get(i).getProjectionClass() == projClass) loader = loaders.get(i);
            }
        }
        if (loader == null) {
            throw new ProjectionException("No loader for projection " + projClass);
        }
        Properties props = new Properties();
        props.put("CENTER", center);
        props.setProperty("SCALE", Float.toString(scale));
        props.setProperty("WIDTH", Integer.toString(width));
        props.setProperty("HEIGHT", Integer.toString(height));
        return loader.create(props);
    }

    /** Center (latitude, longitude), scale, width and height read from loader properties. */
    static double[] read(Properties props) {
        Point2D center = (Point2D) props.get("CENTER");
        return new double[]{
                center == null ? 0 : center.getY(), center == null ? 0 : center.getX(),
                PropUtils.floatFromProperties(props, "SCALE", 10000000f),
                PropUtils.intFromProperties(props, "WIDTH", 100),
                PropUtils.intFromProperties(props, "HEIGHT", 100)};
    }
}
