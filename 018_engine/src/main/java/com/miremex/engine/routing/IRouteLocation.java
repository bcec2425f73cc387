package com.miremex.engine.routing;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Position;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.Level;

import java.io.Serializable;

/**
 * A location a route starts or ends at: a point in space, possibly on a level, in a network or on
 * one of its elements.
 */
@MireMexInternalAPI
public interface IRouteLocation extends Serializable {

    /**
     * @return space agent of the location
     */
    Agent getSpace();

    /**
     * @return position of the location
     */
    Position getPosition();

    /**
     * @return level of the location or null
     */
    Level getLevel();

    /**
     * @return network of the location or null
     */
    INetwork<?, ?> getNetwork();

    /**
     * @return network element the location is on or null
     */
    INetworkMarkupElement getNetworkElement();
}
