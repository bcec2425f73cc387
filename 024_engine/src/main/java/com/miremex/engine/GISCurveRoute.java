/*
 * Provider-backed route over GIS markup curves that derives a heading from the current position's
 * rotation and inserts points as positions with the STRAIGHT GIS shape.
 */
package com.miremex.engine;

import com.miremex.engine.gis.IGISRouteProvider;
import com.miremex.engine.markup.Curve;
import com.miremex.engine.markup.GISMarkupSegment;
import com.miremex.engine.presentation.ShapeGISMap;

class GISCurveRoute extends ProviderRoute<IGISRouteProvider, Curve<GISMarkupSegment>> {

    private static final long serialVersionUID = -7456135889087197239L;

    GISCurveRoute(AgentCopier copier, IGISRouteProvider provider) {
        super(copier, provider);
    }

    GISCurveRoute(RouteNetwork network, IGISRouteProvider provider) {
        super(network, provider);
    }

    double getHeadingAngle() {
        // Rotations above pi/2 get -3pi/2 added and all others get +pi/2. For example, rotation 0
        // gives pi/2 and rotation pi gives -pi/2.
        return position.rotation + (position.rotation > Math.PI / 2 ? -3 * Math.PI / 2 : Math.PI / 2);
    }

    @Override
    void addPointAt(Point point, double distance) {
        addPositionAt(new Position(point), distance, ShapeGISMap.STRAIGHT);
    }

}
