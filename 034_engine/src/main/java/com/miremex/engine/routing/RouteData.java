/*
 * Holds an ordered list of route movements and answers distance and location queries over it.
 * Appending through addMovement links orientations: the new movement and its neighbours copy
 * rotation and verticalRotation from each other's touching ends. Distances are cached as a running
 * sum per movement, rebuilt lazily whenever a change has set the dirty flag, and
 * getLocationAtOffset uses that sum to pick a movement by binary search and pass it the remaining
 * offset. Static factories build each kind of movement, including node transfers through a path
 * connector.
 */
package com.miremex.engine.routing;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.IPath;
import com.miremex.engine.markup.MarkupPort;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.PathConnector;
import com.miremex.engine.markup.PointNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 *
 * Container of route movements. Route can consist of single or multiple movements.
 */
public class RouteData implements Serializable, Iterable<IMovement> {

    /**
     * Owned list; callers only ever see an unmodifiable view of it from getMovements.
     */
    private final List<IMovement> movements = new ArrayList<>();
    /**
     * True whenever movements changed since cumulativeDistances was built; it starts true so the
     * first query builds the cache.
     */
    private boolean dirty = true;
    /**
     * cumulativeDistances[i] is the length in metres of movements 0 to i; valid only while dirty
     * is false.
     */
    private double[] cumulativeDistances;
    private double totalDistance;

    /**
     * Copies the other route's movements in bulk, so no orientations are linked.
     */
    public RouteData(RouteData routeData) {
        add(routeData);
    }

    /**
     * Each movement is appended one by one through addMovement, so orientations are linked between
     * neighbours.
     */
    public RouteData(IMovement...movements) {
        addMovements(movements);
    }

    public RouteData(Collection<? extends IMovement> movements) {
        addMovements(movements);
    }

    public boolean isEmpty() {
        return movements.isEmpty();
    }

    public int size() {
        return movements.size();
    }

    @MireMexInternalAPI
    public double recalculateDistance() {
        updateCumulativeDistances();
        return totalDistance;
    }

    public IMovement getMovement(int index) {
        return movements.get(index);
    }

    public IMovement getFirstMovement() {
        return movements.isEmpty() ? null : movements.get(0);
    }

    public IMovement getLastMovement() {
        return movements.isEmpty() ? null : movements.get(movements.size() - 1);
    }

    /**
     * A read-only view backed by the list, so it reflects later additions and removals.
     */
    public List<IMovement> getMovements() {
        return Collections.unmodifiableList(movements);
    }

    public void addMovement(IMovement movement) {
        // previous is read before adding; reading it afterwards would return the new movement
        // itself.
        IMovement previous = getLastMovement();
        movements.add(movement);
        updateLinkedMovements(movement, previous, null);
        dirty = true;
    }

    public void addMovement(int index, IMovement movement) {
        movements.add(index, movement);
        IMovement previous = null, next = null;
        // After insertion the new movement sits at index, its predecessor at index - 1 and the
        // former occupant of index at index + 1.
        if (!isEmpty() && index - 1 >= 0) {
            previous = getMovement(index - 1);
        }
        if (index + 1 < size()) {
            next = getMovement(index + 1);
        }
        updateLinkedMovements(movement, previous, next);
        dirty = true;
    }

    private void updateLinkedMovements(IMovement movement, IMovement previous, IMovement next) {
        // First orients the new movement from its neighbours, then re-orients each neighbour from
        // the new movement on the side that touches it.
        if (movement instanceof PortMovement) {
            updatePortPositions((PortMovement) movement, previous, next);
        } else if (movement instanceof PlainMovement) {
            updatePlainPositions((PlainMovement) movement, previous, next);
        }
        if (previous instanceof PortMovement) {
            updatePortPositions((PortMovement) previous, null, movement);
        } else if (previous instanceof PlainMovement) {
            updatePlainPositions((PlainMovement) previous, null, movement);
        }
        if (next instanceof PortMovement) {
            updatePortPositions((PortMovement) next, movement, null);
        } else if (next instanceof PlainMovement) {
            updatePlainPositions((PlainMovement) next, movement, null);
        }
    }

    private void updatePortPositions(PortMovement portMovement, IMovement previous, IMovement next) {
        IRouteLocation location = null;
        if (previous != null) {
            // Reads the previous movement's end (offset equal to its own length) and copies only
            // the two rotation angles into the port's source position; the coordinates stay as
            // built.
            location = previous.getLocationAtOffset(previous.distance(LengthUnits.METER), LengthUnits.METER, location);
            Position position = location.getPosition();
            portMovement.getSourcePosition().rotation = position.rotation;
            portMovement.getSourcePosition().verticalRotation = position.verticalRotation;
        }
        if (next != null) {
            // The location from the previous query is reused as the buffer for this one; its
            // position was already read.
            location = next.getLocationAtOffset(0, LengthUnits.METER, location);
            Position position = location.getPosition();
            portMovement.getTargetPosition().rotation = position.rotation;
            portMovement.getTargetPosition().verticalRotation = position.verticalRotation;
        }
    }

    private void updatePlainPositions(PlainMovement plainMovement, IMovement previous, IMovement next) {
        // Only zero-length plain movements are oriented here; a plain movement with length keeps
        // the rotations it has.
        if (plainMovement.distance(LengthUnits.METER) != 0) {
            return;
        }

        IRouteLocation location = null;
        if (previous != null) {
            location = previous.getLocationAtOffset(previous.distance(LengthUnits.METER), LengthUnits.METER, location);
            Position position = location.getPosition();
            plainMovement.getSource().rotation = position.rotation;
            plainMovement.getSource().verticalRotation = position.verticalRotation;
        } else if (next != null) {
            location = next.getLocationAtOffset(0, LengthUnits.METER, location);
            Position position = location.getPosition();
            plainMovement.getTarget().rotation = position.rotation;
            plainMovement.getTarget().verticalRotation = position.verticalRotation;
        }
    }

    /**
     * Example: movement lengths 5, 0 and 3 m give [5, 5, 8] and a totalDistance of 8. With no
     * movements, the array is empty and totalDistance is 0.
     */
    private void updateCumulativeDistances() {
        int size = movements.size();
        cumulativeDistances = new double[size];
        double length = 0;
        for (int i = 0; i < size; i++) {
            IMovement movement = movements.get(i);
            length += movement.distance(LengthUnits.METER);
            cumulativeDistances[i] = length;
        }
        totalDistance = size == 0 ? 0 : cumulativeDistances[size - 1];
        // Cleared only here; every mutating method sets it back to true.
        dirty = false;
    }

    public void addMovements(IMovement...movements) {
        for(IMovement movement: movements) {
            addMovement(movement);
        }
    }

    public void addMovements(Collection<? extends IMovement> movements) {
        // Appends without calling updateLinkedMovements, so neighbouring rotations are not
        // adjusted, unlike the varargs overload.
        this.movements.addAll(movements);
        dirty = true;
    }

    public void add(RouteData routeData) {
        addMovements(routeData.getMovements());
    }

    public double distance(LengthUnits units) {
        if (dirty) {
            updateCumulativeDistances();
        }
        // The cache is in metres; the result is converted only at the end.
        return LengthUnits.METER.convertTo(totalDistance, units);
    }

    public boolean contains(INode<?, ?> node) {
        // Matches by reference on each movement's network element, not by equals.
        return movements.stream().filter(movement -> movement.getNetworkElement() == node).findFirst().isPresent();
    }

    public boolean contains(IPath<?> path) {
        return movements.stream().filter(movement -> movement.getNetworkElement() == path).findFirst().isPresent();
    }

    public void addPlainMovement(INetworkMarkupElement element, Point from, Point to) {
        addMovement(createPlainMovement(element, from, to));
    }

    @MireMexInternalAPI
    public void addPlainMovement(Agent space, Point from, Point to) {
        addMovement(createPlainMovement(space, from, to));
    }

    public void addPathMovement(IPath<?> path, boolean forward) {
        addMovement(createPathMovement(path, forward));
    }

    public void addPathMovement(IPath<?> path, double startOffset, double endOffset, LengthUnits units) {
        addMovement(createPathMovement(path, startOffset, endOffset, units));
    }

    public void addNodeTransferMovement(INode<?, ?> node, IPath<?> fromPath, IPath<?> toPath) {
        addMovement(createNodeTransferMovement(node, fromPath, toPath));
    }

    public void addPortMovement(MarkupPort sourcePort, MarkupPort targetPort) {
        addMovement(createPortMovement(sourcePort, targetPort));
    }

    public static IMovement createPlainMovement(INetworkMarkupElement element, Point from, Point to) {
        return new PlainMovement(element, from, to);
    }

    @MireMexInternalAPI
    public static IMovement createPlainMovement(Agent space, Point from, Point to) {
        return new PlainMovement(space, from, to);
    }

    public static IMovement createPathMovement(IPath<?> path, boolean forward) {
        // Forward runs from offset 0 to the path length in metres; backward runs from the length
        // down to 0.
        return createPathMovement(path,
                forward ? 0.0 : path.length(LengthUnits.METER),
                forward ? path.length(LengthUnits.METER) : 0.0,
                LengthUnits.METER);
    }

    public static IMovement createPathMovement(IPath<?> path, double startOffset, double endOffset, LengthUnits units) {
        return new PathMovement(path, startOffset, endOffset, units);
    }

    public static IMovement createPortMovement(MarkupPort sourcePort, MarkupPort targetPort) {
        return new PortMovement(sourcePort, targetPort);
    }

    public static IMovement createNodeTransferMovement(INode<?, ?> node, IPath<?> fromPath, IPath<?> toPath) {
        if (node instanceof PointNode) {
            // Both paths are cast to Path, so for a PointNode they must be Path instances or a
            // ClassCastException is thrown.
            PathConnector connector = ((PointNode) node).getConnector((Path) fromPath, (Path) toPath);
            if (connector != null && connector.getPathConnector() != null) {
                // Offsets run along the connector and start at 0 only when the connector begins at
                // fromPath. Example: a 2 m connector starting at toPath and ending at fromPath
                // gives startOffset 2 and endOffset 0, so it is walked backwards.
                double startOffset = connector.getStartPath() == fromPath ? 0 : connector.getPathConnector().length(LengthUnits.METER);
                double endOffset = connector.getEndPath() == toPath ? connector.getPathConnector().length(LengthUnits.METER) : 0;
                return new PathMovement(node, connector.getPathConnector(), startOffset, endOffset, LengthUnits.METER);
            }
        }

        // Without a usable connector, the node is crossed as a straight plain movement from
        // whichever end of fromPath touches the node to whichever end of toPath touches it.
        Point from = fromPath.getSource() == node ? fromPath.getStartPosition(null) : fromPath.getEndPosition(null);
        Point to = toPath.getSource() == node ? toPath.getStartPosition(null) : toPath.getEndPosition(null);
        return createPlainMovement(node, from, to);
    }

    /**
     * Removes first occurrence of movement.
     *
     * @param movement that should be removed.
     * @return true if movement was removed.
     */
    public boolean removeMovement(IMovement movement) {
        // ArrayList.remove uses equals, so a PortMovement between the same two ports counts as the
        // same movement.
        if (movements.remove(movement)) {
            dirty = true;
            return true;
        }
        return false;
    }

    /**
     * Removes movement by index.
     *
     * @param index of movement in route
     */
    public void removeMovement(int index) {
        movements.remove(index);
        dirty = true;
    }

    /**
     * Removes first movement.
     */
    public void removeFirstMovement() {
        // On an empty route this throws IndexOutOfBoundsException, as does removeLastMovement with
        // index -1.
        removeMovement(0);
    }

    /**
     * Removes last movement.
     */
    public void removeLastMovement() {
        removeMovement(size() - 1);
    }

    /**
     * @return first location in route.
     */
    public IRouteLocation getSourceLocation() {
        return getLocationAtOffset(0, LengthUnits.METER);
    }

    /**
     * @return last location in route.
     */
    public IRouteLocation getTargetLocation() {
        // The exact total distance resolves to the last movement, so a trailing zero-length
        // movement supplies the end location.
        return getLocationAtOffset(distance(LengthUnits.METER), LengthUnits.METER);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "distance=" + distance(LengthUnits.METER) + " " + LengthUnits.METER +
                ", movements=" + movements.stream().map(movement -> movement.toString()).collect(Collectors.joining(",\n\t", "[\n\t", "\n]")) +
                '}';
    }

    @MireMexInternalAPI
    public IRouteLocation getLocationAtOffset(double offset, LengthUnits units) {
        return getLocationAtOffset(offset, units, null);
    }

    @MireMexInternalAPI
    public IRouteLocation getLocationAtOffset2D(double offset, LengthUnits units) {
        return getLocationAtOffset2D(offset, units, null);
    }

    /**
     * @param offset offset from route start.
     * @param units given units of offset length.
     * @param location reusable location, if null - new location will be created.
     * @return location at offset in given units along current route.
     * Note: returned value may be reused in following calls.
     */
    @MireMexInternalAPI
    public IRouteLocation getLocationAtOffset(double offset, LengthUnits units, IRouteLocation location) {
        if (movements.isEmpty()) {
            return null;
        }
        // Negative offsets are passed unchanged to the first movement, leaving positions before
        // the start to it.
        if (offset < 0) {
            return getFirstMovement().getLocationAtOffset(offset, units, location);
        }

        double offsetInMeter = units.convertTo(offset, LengthUnits.METER);
        if (dirty) {
            updateCumulativeDistances();
        }
        // Past the end, the last movement is asked for its own length plus the overshoot. Example:
        // total 8 m, last movement 3 m, offset 10 m gives 3 + 2 = 5 m on the last movement.
        if (offsetInMeter > totalDistance) {
            IMovement lastMovement = getLastMovement();
            return lastMovement.getLocationAtOffset(lastMovement.distance(units)
                    + LengthUnits.METER.convertTo(offsetInMeter - totalDistance, units), units, location);
        }

        // Example with cumulative [5, 5, 8]: 6 m lands in index 2 and becomes 6 - 5 = 1 m into it;
        // exactly 5 m lands in index 1, the zero-length movement, at 0 m.
        int segment = findSegmentIndex(cumulativeDistances, offsetInMeter);
        // distance stays in the caller's units; the preceding cumulative sum is converted from
        // metres before subtracting.
        double distance = offset;
        if (segment > 0) {
            distance -= LengthUnits.METER.convertTo(cumulativeDistances[segment - 1], units);
        }

        IMovement movement = movements.get(segment);
        return movement.getLocationAtOffset(distance, units, location);
    }

    /**
     * Like {@link #getLocationAtOffset} but uses the 2D location of each movement.
     */
    @MireMexInternalAPI
    public IRouteLocation getLocationAtOffset2D(double offset, LengthUnits units, IRouteLocation location) {
        if (movements.isEmpty()) {
            return null;
        }
        if (offset < 0) {
            return getFirstMovement().getLocationAtOffset2D(offset, units, location);
        }

        double offsetInMeter = units.convertTo(offset, LengthUnits.METER);
        if (dirty) {
            updateCumulativeDistances();
        }
        if (offsetInMeter > totalDistance) {
            IMovement lastMovement = getLastMovement();
            return lastMovement.getLocationAtOffset2D(lastMovement.distance(units)
                    + LengthUnits.METER.convertTo(offsetInMeter - totalDistance, units), units, location);
        }

        int segment = findSegmentIndex(cumulativeDistances, offsetInMeter);
        double distance = offset;
        if (segment > 0) {
            distance -= LengthUnits.METER.convertTo(cumulativeDistances[segment - 1], units);
        }

        IMovement movement = movements.get(segment);
        return movement.getLocationAtOffset2D(distance, units, location);
    }

    /**
     * Binary search for the movement segment that contains a given distance.
     */
    private int findSegmentIndex(final double[] cumulative, double offsetInMeter) {
        // A miss returns -(insertion point) - 1, so the first sum greater than the offset selects
        // the movement containing it.
        int segment = Arrays.binarySearch(cumulative, offsetInMeter);
        if (segment < 0) {
            segment = -segment - 1;
        } else { // same distance has few entries of movements that have zero length, take the last one
            while (segment + 1 < cumulative.length && cumulative[segment + 1] == offsetInMeter) {
                segment++;
            }
        }

        // Clamps an insertion point past the end of the array to the last movement.
        if (segment >= movements.size()) {
            segment = movements.size() - 1;
        }
        return segment;
    }

    public static RouteData findShortestRoute(Collection<RouteData> foundRoutes, LengthUnits lengthUnits) {
        RouteData shortest = null;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (RouteData routeData : foundRoutes) {
            double distance = routeData.distance(lengthUnits);
            // Strict comparison keeps the first of equally short routes; an empty collection
            // returns null.
            if (distance < bestDistance) {
                shortest = routeData;
                bestDistance = distance;
            }
        }
        return shortest;
    }

    @Override
    public Iterator<IMovement> iterator() {
        // Iterates the unmodifiable view, so Iterator.remove throws UnsupportedOperationException.
        return getMovements().iterator();
    }

    private static final long serialVersionUID = 4802612672127854724L;
}
