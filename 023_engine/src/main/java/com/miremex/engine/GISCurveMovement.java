/*
 * Moves an agent along curves from a GIS route provider. moveToPoint routes along
 * ShapeGISMap.STRAIGHT rather than the provider given to the constructor.
 */
package com.miremex.engine;

import com.miremex.engine.gis.IGISRouteProvider;
import com.miremex.engine.markup.Curve;
import com.miremex.engine.markup.GISMarkupSegment;
import com.miremex.engine.presentation.ShapeGISMap;

class GISCurveMovement extends RouteProviderMovement<IGISRouteProvider, Curve<GISMarkupSegment>> {

    private static final long serialVersionUID = -7456135889087197239L;

    GISCurveMovement(AgentMovementExtension params, IGISRouteProvider routeProvider) {
        super(params, routeProvider);
    }

    GISCurveMovement(AgentMovement copyOf, IGISRouteProvider routeProvider) {
        super(copyOf, routeProvider);
    }

    /**
     * Shifts the last computed rotation by a quarter turn: r above π/2 gives r − 3π/2, otherwise r
     * + π/2; 0 gives π/2 and π gives −π/2.
     */
    double getHeading() {
        double rotation = outPosition.rotation;
        if (rotation > Math.PI / 2) {
            return rotation - Math.PI * 3 / 2;
        }
        return rotation + Math.PI / 2;
    }

    @Override
    void moveToPoint(Point destination, double targetSpeed) {
        moveViaRoute(new Position(destination), targetSpeed, ShapeGISMap.STRAIGHT);
    }
}
