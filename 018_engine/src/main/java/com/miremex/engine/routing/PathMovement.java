/*
 * Describes one stretch of travel along a path between two offsets, stored in the units it was
 * created with and converted on each read. The direction is fixed at construction from the order
 * of the two offsets. getLocationAtOffset turns a distance travelled from the source end into a
 * location on the path.
 */
package com.miremex.engine.routing;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.IPath;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelMarkup;

import java.util.Objects;

/**
 * Represents the movement along the path
 */
public class PathMovement implements IMovement {

    private static final long serialVersionUID = 8740552144948339288L;

    /**
     * Both references are transient, so default Java serialization does not write them.
     */
    @MireMexCustomSerialization
    private final transient INetworkMarkupElement networkElement;

    @MireMexCustomSerialization
    private final transient IPath<?> path;

    private final double sourceOffset;
    private final double targetOffset;
    private final LengthUnits units;
    private final PathMovementDirection direction;

    /**
     * Uses the path as its own network element.
     */
    public PathMovement(IPath<?> path, double sourceOffset, double targetOffset, LengthUnits units) {
        this(path, path, sourceOffset, targetOffset, units);
    }

    public PathMovement(
            INetworkMarkupElement networkElement,
            IPath<?> path,
            double sourceOffset,
            double targetOffset,
            LengthUnits units
    ) {
        // A null element or path throws NullPointerException; units is not checked.
        Objects.requireNonNull(networkElement);
        Objects.requireNonNull(path);
        this.networkElement = networkElement;
        this.path = path;
        this.sourceOffset = sourceOffset;
        this.targetOffset = targetOffset;
        this.units = units;
        // Equal offsets count as FORWARD, so 5→5 is a zero-length forward movement.
        this.direction = this.sourceOffset <= this.targetOffset
                ? PathMovementDirection.FORWARD
                : PathMovementDirection.BACKWARD;
    }

    @Override
    public Level getLevel() {
        // Null when the network element is not a LevelMarkup.
        return getNetworkElement() instanceof LevelMarkup ? ((LevelMarkup) getNetworkElement()).getLevel() : null;
    }

    public IPath<?> getPath() {
        return this.path;
    }

    public double getSourceOffset(LengthUnits units) {
        // Converts the stored offset from the creation units into the requested units.
        return this.units.convertTo(sourceOffset, units);
    }

    public double getTargetOffset(LengthUnits units) {
        return this.units.convertTo(targetOffset, units);
    }

    @Override
    public Agent getSpace() {
        return networkElement.getSpace();
    }

    @Override
    public INetworkMarkupElement getNetworkElement() {
        return networkElement;
    }

    @Override
    public INetwork<?, ?> getNetwork() {
        return networkElement.getNetwork();
    }

    @Override
    public MovementType getType() {
        return MovementType.PATH;
    }

    @Override
    public double distance(LengthUnits units) {
        // The absolute difference keeps backward movements positive; for example, 12→4 gives 8
        // before conversion.
        double value = Math.abs(targetOffset - sourceOffset);
        return this.units.convertTo(value, units);
    }

    public PathMovementDirection getDirection() {
        return direction;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "path=" + path.getName() +
                ", networkElement=" + ((networkElement instanceof AbstractMarkup) ? ((AbstractMarkup<?>) networkElement).getName() : networkElement) +
                ", sourceOffset=" + sourceOffset +
                ", targetOffset=" + targetOffset +
                "}";
    }

    @Override
    public IRouteLocation getLocationAtOffset(double offset, LengthUnits units) {
        // offset is measured from the source end in the caller's units and is first converted to
        // stored units. It is added when the source offset is below the target offset and
        // subtracted otherwise; for example, source 10, target 4 and offset 3 give 7.
        double trueOffset;
        if (sourceOffset < targetOffset) {
            trueOffset = sourceOffset + units.convertTo(offset, this.units);
        } else {
            trueOffset = sourceOffset - units.convertTo(offset, this.units);
        }
        return new PathRouteLocation(networkElement, path, trueOffset, this.units, direction);
    }

}
