/*
 * Holds an agent's coordinates, heading, pitch, scale and level as package-visible fields, and
 * copies them out as a Point or Position.
 */
package com.miremex.engine;

import com.miremex.engine.markup.Level;

import java.io.Serializable;

public class AgentSpacePosition implements Serializable {

    private static final long serialVersionUID = -4042022606991151113L;
    /**
     * Starts as NaN until some other code in the package assigns it.
     */
    double scale = Double.NaN;
    double coordX;
    double coordY;
    double coordZ;
    double heading;
    double pitch;
    Level level;

    /**
     * Fills and returns the caller's Point when one is given, and only allocates a new Point when
     * the argument is null.
     */
    public Point getXYZ(Point xyz) {
        return (xyz != null) ? xyz.setLocation(coordX, coordY, coordZ) : new Point(coordX, coordY, coordZ);
    }

    public Position getPosition(Position p) {
        return (p != null) ? p.setPosition(coordX, coordY, coordZ, heading, pitch) : new Position(coordX, coordY, coordZ, heading, pitch);
    }
}
