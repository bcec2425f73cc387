/*
 * Position that also records the network, node and path it lies on, plus a route provider.
 * bindNetwork sets the three network references together and clearNetworkRefs drops them. The
 * route provider is set and kept separately from them. The rotation clearers use NaN to mark an
 * angle as unset.
 */
package com.miremex.engine.internal;

import com.miremex.engine.Agent;
import com.miremex.engine.IRouteProvider;
import com.miremex.engine.Position;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.IPath;

/**
 * For internal use.
 */
public class NetworkPosition<N extends INode<N, P> & INetworkMarkupElement, P extends IPath<N> & INetworkMarkupElement, R extends IRouteProvider>
    extends Position
{
    private static final long serialVersionUID = -272500975065214721L;
    private INetwork<N, P> network;
    private N node;
    private P path;
    private R routeProvider;

    public void clearNetworkRefs()
    {
        network = null;
        node = null;
        path = null;
    }
    public void bindNetwork( INetwork<N, P> network, N node, P path )
    {
        this.network = network;
        this.node = node;
        this.path = path;
    }
    public void validate( Agent agent )
    {
        // A node must be bound before this is called, since it is dereferenced without a check. A
        // point outside the node is reported through the agent rather than thrown.
        if( !node.contains( x, y ) )
        {
            agent.error( UiMessages.pointOutsideNode, x, y, node.getName() );
        }
    }
    public void clearRotation()
    {
        // NaN marks both angles as unset. The two methods below clear one axis each.
        rotation = Double.NaN;
        verticalRotation = Double.NaN;
    }

    public void clearHorizontalRotation()
    {
        rotation = Double.NaN;
    }

    public void clearVerticalRotation()
    {
        verticalRotation = Double.NaN;
    }
    public INetwork<N, P> getNetwork()
    {
        return network;
    }
    public N getNode()
    {
        return node;
    }
    public P getPath()
    {
        return path;
    }
    public R getRouteProvider()
    {
        return routeProvider;
    }
    public void setRouteProvider( R routeProvider )
    {
        this.routeProvider = routeProvider;
    }
}
