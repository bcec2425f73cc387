package com.miremex.engine.routing;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.Level;

import java.io.Serializable;

/**
 * Represents a single movement of the route data
 */
public interface IMovement extends Serializable {

    /**
     * Returns the owner of this movement
     * @return space agent which owns the movement
     */
    Agent getSpace();

    /**
     * Returns the level which contains the movement
     * @return level on which the movement is located
     */
    Level getLevel();

    /**
     * Returns the network element which owns this movement
     * @return network markup element which represents the movement
     */
    INetworkMarkupElement getNetworkElement();

    /**
     * Returns the network which owns this movement
     * @return network which contains this movement
     */
    INetwork<?, ?> getNetwork();

    /**
     * Returns type of this movement
     * @return movement type
     */
    MovementType getType();

    /**
     * Returns the length of this movement
     * @param units length units of the result
     * @return movement distance
     */
    double distance(LengthUnits units);

    /**
     * Internal method
     * @param offset offset from the start of the movement
     * @param units offset units
     * @return position at the given offset
     */
    @MireMexInternalAPI
    IRouteLocation getLocationAtOffset(double offset, LengthUnits units);

}
