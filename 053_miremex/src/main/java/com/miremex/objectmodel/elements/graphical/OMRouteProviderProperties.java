/*
 * Declares a data object that groups route-provider settings: provider type, routing method,
 * pathfinding algorithm, transport type and the behaviour when no route is found, each an enum
 * with a get/set pair. A flag and a code string cover a custom provider. A route source and a
 * route graph can each be set as a resource reference. Each is also readable as a resource, a file
 * name and an absolute path, which have getters only.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.OMDataObject;
import com.miremex.objectmodel.elements.graphical.shapes.PathfindingAlgorithmEnum;
import com.miremex.objectmodel.elements.graphical.shapes.RouteNotFoundEnum;
import com.miremex.objectmodel.elements.graphical.shapes.RouteProviderTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.RoutingMethodEnum;
import com.miremex.objectmodel.elements.graphical.shapes.TransportTypeEnum;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;

/**
 * Set of properties related to a route provider. Contains properties related to
 * a custom route provider, pre-computed route graph and etc.
 */
public interface OMRouteProviderProperties extends OMDataObject {

    /**
     * A state flag stored with the settings and given its own setter; the interface does not link
     * it to the route graph getters.
     */
    boolean isCreatingGraphInProgress();

    void setCreatingGraphInProgress(boolean creatingGraphInProgress);

    /**
     * The flag and getCustomRouteProviderCode are independent here, so setting the code does not
     * by itself set the flag.
     */
    boolean isCustomRouteProvider();

    void setCustomRouteProvider(boolean customRouteProviderFlag);

    String getCustomRouteProviderCode();

    void setCustomRouteProviderCode(String customRouteProviderCode);

    PathfindingAlgorithmEnum getPathfindingAlgorithm();

    void setPathfindingAlgorithm(PathfindingAlgorithmEnum pathfindingAlgorithm);

    /**
     * Path, file name and resource have no setters; only the resource reference below can be set.
     */
    String getRouteGraphAbsolutePath();

    String getRouteGraphFileName();

    OMResource getRouteGraphResource();

    OMResourceReference getRouteGraphResourceRef();

    void setRouteGraphResourceRef(OMResourceReference routeGraphResourceRef);

    RouteNotFoundEnum getRouteNotFound();

    void setRouteNotFound(RouteNotFoundEnum routeNotFound);

    RouteProviderTypeEnum getRouteProviderType();

    void setRouteProviderType(RouteProviderTypeEnum routeProviderType);

    /**
     * The route source follows the same pattern as the route graph: read-only path, file name and
     * resource, plus a settable reference.
     */
    String getRouteSourceAbsolutePath();

    String getRouteSourceFileName();

    OMResource getRouteSourceResource();

    OMResourceReference getRouteSourceResourceRef();

    void setRouteSourceResourceRef(OMResourceReference routeSourceResourceRef);

    RoutingMethodEnum getRoutingMethod();

    void setRoutingMethod(RoutingMethodEnum routingMethod);

    TransportTypeEnum getTransportType();

    void setTransportType(TransportTypeEnum transportType);
}
