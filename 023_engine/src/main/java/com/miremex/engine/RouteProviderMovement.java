/*
 * Movement base that keeps the route provider given at construction and returns it from
 * getRouteProvider. The two constructors differ only in what the superclass is built from.
 */
package com.miremex.engine;

abstract class RouteProviderMovement<R extends IRouteProvider<P>, P extends IPathData> extends AgentMovement<R, P> {

    private static final long serialVersionUID = 249537222233597411L;

    /**
     * Set once by whichever constructor runs and not changed anywhere in this class.
     */
    R routeProvider = null;

    RouteProviderMovement(AgentMovementExtension agent, R routeProvider) {
        super(agent);
        this.routeProvider = routeProvider;
    }

    RouteProviderMovement(AgentMovement agent, R routeProvider) {
        super(agent);
        this.routeProvider = routeProvider;
    }

    @Override
    final R getRouteProvider() {
        return routeProvider;
    }
}
