/*
 * Position that also records the network, node and path an agent occupies, plus a route provider.
 * bind sets the first three together and clear nulls them, while the route provider changes only
 * through its own setter. The reset methods mark the inherited rotation fields as unset with NaN.
 */
package com.miremex.engine.internal;

import com.miremex.engine.Agent;
import com.miremex.engine.IRouteProvider;
import com.miremex.engine.Position;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.IPath;

public class NetworkPosition<N extends INode<N, P> & INetworkMarkupElement, P extends IPath<N> & INetworkMarkupElement, R extends IRouteProvider> extends Position
{
    private static final long serialVersionUID = -272500975065214721L;

    private INetwork<N, P> network;
    private N node;
    private P path;
    private R routeProvider;
    
    public NetworkPosition()
    {
    }
    
    public void clear()
    {
        // The route provider is left in place.
        network = null;
        node = null;
        path = null;
    }
    
    public void bind(INetwork<N, P> network, N node, P path)
    {
        this.network = network;
        this.node = node;
        this.path = path;
    }
    
    /**
     * Needs a bound node: after clear or before bind, node is null and the contains call throws a
     * NullPointerException. A mismatch is reported through agent.error with the coordinates and
     * the node name.
     */
    public void validatePosition(Agent agent)
    {
        // check, that the (x, y) position belongs to the corresponding node
        if (!node.contains(x, y))
            agent.error(EngineMessages.POSITION_OUTSIDE_NODE, x, y, node.getName());
    }
    
    public void resetRotations()
    {
        // NaN compares unequal to everything, including itself, so test these fields with
        // Double.isNaN.
        rotation = Double.NaN;
        verticalRotation = Double.NaN;
    }
    
    public void resetRotation()
    {
        rotation = Double.NaN;
    }
    
    public void resetVerticalRotation()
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

    public void setRouteProvider(R routeProvider)
    {
        this.routeProvider = routeProvider;
    }
    
}
