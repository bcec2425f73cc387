/*
 * Holds the state of one route search across a network: the start and end points, each given by
 * path, offset, node, coordinates and direction, plus the total distance and the source and target
 * points with their rotations. reset clears every field and then calls the two abstract reset
 * methods, so subclasses clear their own direction data in the same step.
 */
package com.miremex.engine.markup;

import com.miremex.engine.IPathData;
import com.miremex.engine.Point;
import com.miremex.engine.Position;

public abstract class ShortestPathData<N extends INode<N, P>, P extends IPath<N>> implements IPathData {

    private static final long serialVersionUID = 3232565619184163949L;

    public P fromPath;
    public double fromOffset;
    public N fromNode;
    public double fromX;
    public double fromY;
    public double fromZ;
    public SimpleDirection fromDirection;

    public P toPath;
    public double toOffset;
    public N toNode;
    public double toX;
    public double toY;
    public double toZ;
    public SimpleDirection toDirectionReverse;
    /**
     * Path that leads into the destination hub.
     */
    public P toHubIncomingPath;

    public double distance;

    public Point source;
    public double sourceRotation;
    public double sourceVerticalRotation;
    public double sourceSegmentDistance;

    public Point target;
    public double targetRotation;
    public double targetVerticalRotation;
    public double targetSegmentDistance;

    public INetwork<N, P> network;

    /**
     * Package-private scratch paths, cleared by reset.
     */
    P pathBuffer1;
    P pathBuffer2;

    public void reset() {
        fromPath = null;
        fromOffset = 0;
        fromNode = null;
        fromX = 0;
        fromY = 0;
        fromZ = 0;
        fromDirection = null;

        toPath = null;
        toOffset = 0;
        toNode = null;
        toX = 0;
        toY = 0;
        toZ = 0;
        toDirectionReverse = null;
        toHubIncomingPath = null;

        distance = 0;

        source = null;
        // Rotations reset to NaN rather than 0, so an unset rotation stays distinguishable from a
        // real angle of 0.
        sourceVerticalRotation = Double.NaN;
        sourceRotation = Double.NaN;
        sourceSegmentDistance = 0;

        target = null;
        targetVerticalRotation = Double.NaN;
        targetRotation = Double.NaN;
        targetSegmentDistance = 0;

        pathBuffer1 = null;
        pathBuffer2 = null;

        // Called last, after the shared fields are cleared, so subclass direction state is reset
        // on every reset.
        resetToSourceDirection();
        resetFromTargetDirection();
    }

    public INetwork<N,P> getNetwork() {
        return network;
    }

    /**
     * True only when distance is exactly 0, i.e. the move needs no route along the network.
     */
    public boolean isPlainMovement() {
        if (distance == 0) {
            return true;
        }
        return false;
    }

    public abstract void setFromTargetDirection(Point position);

    public abstract void setToSourceDirection(Point position);

    public abstract void resetFromTargetDirection();

    public abstract void resetToSourceDirection();

    public abstract Position getToSourcePosition(double offset, Position result);

    public abstract Position getFromTargetPosition(double offset, Position result);

}
