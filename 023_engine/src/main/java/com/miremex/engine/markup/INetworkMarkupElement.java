package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.Point;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.UiMessages;

import java.io.Serializable;
import java.util.Random;

/**
* Base interface for elements of a network.
* In particular, it is implemented by nodes ({@link INode}) and paths ({@link IPath}).
*/
public interface INetworkMarkupElement extends Serializable {

    INetwork getNetwork();

    /**
     * Projects the specified point onto the element. Returns
     * the distance between the point and the nearest point on the element (shortest distance).
     *
     * @param point              point
     * @param projectionBuffer   buffer
     * @return                   distance to nearest point
     */
    double getNearestPoint(Point point, Point projectionBuffer);

    /**
    * Returns true if the the point with specified coordinates belongs
    * to this element, false otherwise
    */
    public boolean contains(double x, double y);

    /**
     * Returns the space of this network element (agent that contains the network).
     */
    Agent getSpace();

    /**
     * Passes a null buffer. Whether a new Point is created is left to randomPointInside(Random,
     * Point).
     */
    default Point randomPointInside() {
        return randomPointInside((Point) null);
    }

    default Point randomPointInside(Point buffer) {
        // Without a space there is no engine to supply a generator, so this throws. Draws use the
        // engine's default generator, not a separate one.
        Presentable space = getSpace();
        if(space != null) {
            return randomPointInside(space.getEngine().getDefaultRandomGenerator(), buffer);
        } else {
            throw new RuntimeException(UiMessages.NO_SPACE);
        }
    }

    /**
     * With an explicit Random, no space is needed.
     */
    default Point randomPointInside(Random random) {
        return randomPointInside(random, null);
    }

    /**
     * Returns a random point inside the element.
     */
    Point randomPointInside(Random random, Point buffer);

}
