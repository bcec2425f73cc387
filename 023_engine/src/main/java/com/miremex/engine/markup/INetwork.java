/*
 * Declares the contract for a network of nodes and paths whose generic types refer to each other,
 * so a node's connections and a path's ends keep their concrete types. Callers fill it with add,
 * then read its elements by index or as lists. Distance queries take a ShortestPathData, the route
 * type of the IRouteProvider this interface extends. getPosition maps a distance along that route
 * data back to a Position.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.IRouteProvider;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;

import java.util.List;

public interface INetwork<N extends INode<N, P>, P extends IPath<N>> extends IRouteProvider<ShortestPathData<N, P>> {

    void add(N node);
    
    void add(P path);
    
    /**
     * Index-based access is meant to be paired with getPathCount, as getNode is with getNodeCount.
     */
    P getPath(int i);

    int getPathCount();
    
    N getNode(int i);
    
    int getNodeCount();

    List<N> nodes();
    
    List<P> paths();
    
    N getNearestNode(Point point);

    /**
     * Each getDistance form has a twin that takes a LengthUnits argument for the result, and all
     * of them measure along the given ShortestPathData.
     */
    public double getDistance(N fromNode, N toNode, ShortestPathData<N, P> pathData);
    
    public double getDistance(N fromNode, N toNode, ShortestPathData<N, P> pathData, LengthUnits toUnits);
    
    
    /**
     * A path end point is given as a path plus an offset along it, rather than as a node.
     */
    public double getDistance(N fromNode, P toPath, double toOffset, ShortestPathData<N, P> pathData);
    
    public double getDistance(N fromNode, P toPath, double toOffset, ShortestPathData<N, P> pathData, LengthUnits toUnits);
    
    public double getDistance(P fromPath, double fromOffset, N toNode, ShortestPathData<N, P> pathData);

    public double getDistance(P fromPath, double fromOffset, N toNode, ShortestPathData<N, P> pathData, LengthUnits toUnits);

    public double getDistance(P fromPath, double fromOffset, P toPath, double toOffset, ShortestPathData<N, P> pathData);

    public double getDistance(P fromPath, double fromOffset, P toPath, double toOffset, ShortestPathData<N, P> pathData, LengthUnits toUnits);
    

    /**
     * Point forms take raw start and end points together with the node or path-and-offset anchors
     * that the route data connects.
     */
    public double getDistance(Point fromPoint, Point toPoint, N fromNode, N toNode, ShortestPathData<N, P> pathData);

    public double getDistance(Point fromPoint, Point toPoint, N fromNode, N toNode, ShortestPathData<N, P> pathData, LengthUnits toUnits);
    
    public double getDistance(Point fromPoint, Point toPoint, N fromNode, P toPath, double toOffset, ShortestPathData<N, P> pathData);

    public double getDistance(Point fromPoint, Point toPoint, N fromNode, P toPath, double toOffset, ShortestPathData<N, P> pathData, LengthUnits toUnits);

    public double getDistance(Point fromPoint, Point toPoint, P fromPath, double fromOffset, N toNode, ShortestPathData<N, P> pathData);

    public double getDistance(Point fromPoint, Point toPoint, P fromPath, double fromOffset, N toNode, ShortestPathData<N, P> pathData, LengthUnits toUnits);

    public double getDistance(Point fromPoint, Point toPoint, P fromPath, double fromOffset, P toPath, double toOffset, ShortestPathData<N, P> pathData);

    public double getDistance(Point fromPoint, Point toPoint, P fromPath, double fromOffset, P toPath, double toOffset, ShortestPathData<N, P> pathData, LengthUnits toUnits);

    public double getDistance(Point fromPoint, Point toPoint, ShortestPathData<N, P> pathData);

    public double getDistance(Point fromPoint, Point toPoint, ShortestPathData<N, P> pathData, LengthUnits toUnits);

    /**
     * Takes no ShortestPathData, so the result cannot depend on a route through the network.
     */
    public double getPlainDistance(Point fromPoint, Point toPoint);
    
    public double getPlainDistance(Point fromPoint, Point toPoint, LengthUnits toUnits);
    
    /**
     * outPosition is a buffer to fill, matching the out-parameter style of
     * IPath.getPositionAtOffset.
     */
    public Position getPosition(ShortestPathData<N, P> pathData, double distance, Position outPosition);
    
    public Position getPosition(ShortestPathData<N, P> pathData, double distance, LengthUnits units, Position outPosition);
    
    Agent getSpace();

    /**
     * Marked as internal engine API, like the same method on INode.
     */
    @MireMexInternalAPI
    Class<? extends ExtAgentWithSpatialMetrics> getCompatibleAgentExtensionClass();

}
