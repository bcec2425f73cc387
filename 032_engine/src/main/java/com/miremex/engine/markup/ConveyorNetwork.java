/*
 * Holds a conveyor layout: nodes and paths (kept by the base network), plus stations and positions
 * on conveyors, all belonging to one owning agent. Elements are added before `initialize()`. Each
 * is then registered with its owner, this network and an index tag. After initialization the
 * station and position lists are frozen. The routing hooks hand node neighbour data, indices and
 * transfer distances to the base class's shortest-path search. Distances are measured in plain
 * pixel units and converted through the space's scale.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.ExtAgentContinuous;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.UtilitiesCollection;
import com.miremex.engine.internal.localization.DisplayNames;
import com.miremex.engine.internal.localization.Messages;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

public class ConveyorNetwork extends AbstractNetwork {

    public ConveyorNetwork(Agent space, String name, ShapeDrawMode drawMode, double z) {
        super(space, name);
        this.drawMode = drawMode;
        this.z = z;
    }

    public ConveyorNetwork(Agent space, String name, ShapeDrawMode drawMode, double z, boolean is3D, boolean isAnimated) {
        super(space, name, is3D, isAnimated);
        this.drawMode = drawMode;
        this.z = z;
    }

    /**
     * Builds a complete network in one call: elements are sorted into their lists and then
     * `initialize()` runs, so the result cannot take new positions on conveyors afterwards.
     */
    public ConveyorNetwork(Agent space, String name, ShapeDrawMode drawMode, double z, boolean is3D, boolean isAnimated, ConveyorMarkupElement<?>... elements) {
        this(space, name, drawMode, z, is3D, isAnimated);
        addAll(elements);
        initialize();
    }


    // ----------------------------
    // Drawable
    // ----------------------------

    private ShapeDrawMode drawMode;

    /**
     * Draw mode is write-once: null throws, the same value is a no-op, and any change from an
     * already set mode throws. A mode passed to a constructor is therefore final.
     */
    public void setDrawMode(ShapeDrawMode drawMode) {
        if (drawMode == null) {
            throw new RuntimeException(String.format(Messages.NULL_PARAMETER, "drawMode"));
        }
        if (drawMode == this.drawMode) {
            return;
        }
        if (this.drawMode != null) {
            throw new RuntimeException(String.format(Messages.DRAW_MODE_CHANGE_NOT_ALLOWED, this.drawMode, drawMode, getName()));
        }
        this.drawMode = drawMode;
    }

    public ShapeDrawMode getDrawMode() {
        // Falls back to the markup default on first read and stores it, so a later `setDrawMode`
        // with a different mode throws.
        if (drawMode == null) {
            drawMode = MarkupShape.DEFAULT_DRAW_MODE;
        }
        return drawMode;
    }

    private double z;

    public double getZ() {
        return z;
    }

    @Override
    void afterInitialize() {
        super.afterInitialize();
        // Wrapping in unmodifiable views makes the lists returned by the getters read-only once
        // the network is initialized. Any later `add` on them throws
        // `UnsupportedOperationException`.
        stations = Collections.unmodifiableList(stations);
        positionsOnConveyors = Collections.unmodifiableList(positionsOnConveyors);
    }

    // ----------------------------
    // Network
    // ----------------------------

    @Override
    public Agent getSpace() {
        return (Agent) getOwner();
    }

    @Override
    Stream<? extends AbstractMarkup> getMarkups() {
        // Every markup kind of the network goes into one stream: nodes, paths, stations, then
        // positions on conveyors.
        return UtilitiesCollection.streamOfElements(nodes(), paths(), stations, positionsOnConveyors);
    }

    /*
     * Content
     */

    public void addAll(ConveyorMarkupElement<?>... elements) {
        // Dispatches each element by runtime type to the matching `add` overload. An unsupported
        // type throws, but elements earlier in the array stay added.
        for (ConveyorMarkupElement<?> element : elements) {
            if (element instanceof ConveyorNode<?>) {
                add((ConveyorNode<?>) element);
            } else if (element instanceof ConveyorPath<?>) {
                add((ConveyorPath<?>) element);
            } else if (element instanceof ConveyorStation<?>) {
                add((ConveyorStation<?>) element);
            } else if (element instanceof PositionOnConveyor<?>) {
                add((PositionOnConveyor<?>) element);
            } else {
                throw new IllegalArgumentException("Unsupported conveyor network markup element type: " +
                    DisplayNames.typeNameOf(element));
            }
        }
    }

    private List<ConveyorStation<?>> stations = new ArrayList<>();
    private List<PositionOnConveyor<?>> positionsOnConveyors = new ArrayList<>();

    public void add(ConveyorStation<?> station) {
        station.setNetwork(this);
        stations.add(station);
    }

    public void add(PositionOnConveyor<?> position) {
        // Positions can only join before initialization; the list is wrapped read-only afterwards.
        requireNotInitialized();
        position.setNetwork(this);
        positionsOnConveyors.add(position);
    }

    public List<ConveyorStation<?>> getStations() {
        return stations;
    }

    public List<PositionOnConveyor<?>> getPositionsOnConveyors() {
        return positionsOnConveyors;
    }

    @Override
    public Class<? extends ExtAgentWithSpatialMetrics> getCompatibleAgentExtensionClass() {
        return ExtAgentContinuous.class;
    }

    @Override
    void registerElement(INetworkMarkupElement element, int tag) {
        // Only conveyor elements are registered; others are silently skipped. Owner, network and
        // the index tag are set before `onAddedToNetwork()`, so the callback already sees them.
        if (element instanceof ConveyorMarkupElement<?>) {
            ConveyorMarkupElement<?> markupElement = (ConveyorMarkupElement<?>) element;
            markupElement.setOwner((Agent) owner);
            markupElement.setNetwork(this);
            markupElement.index = tag;
            markupElement.onAddedToNetwork();
        }
    }

    // ----------------------------
    // Utilities
    // ----------------------------

    ConveyorPath<?> findNextPath(ConveyorNode<?> node, ConveyorPath<?> currentPath) {
        // The other path of a node joining two; null at a node where only currentPath ends.
        ConveyorPath<?> result = node.getConnection(0);
        // Example: connections [a, b] and `currentPath` a gives b. `currentPath` b returns a
        // directly from the first lookup.
        if (result == currentPath) {
            result = node.getConnectionsCount() == 1 ? null : node.getConnection(1);
        }
        return result;
    }

    int getPathIndex(ConveyorPath<?> path) {
        return path.index;
    }

    int getNodeIndex(ConveyorNode<?> node) {
        return node.index;
    }


    void setNodeIndex(ConveyorNode<?> node, int index) {
        node.index = index;
    }


    double getEdgeWeight(ConveyorNode<?> from, ConveyorPath<?> edge, ConveyorPath<?> connection, Point start, Point end) {
        // The edge weight is the node's transfer distance between the two paths; the segment
        // points do not enter it.
        return from.getTransferDistance(edge, connection);
    }

    PathNode<ConveyorNode<?>> getNodeNeighbours(ConveyorNode<?> node) {
        return node.neighbours;
    }

    @Override
    ShortestPathData<ConveyorNode<?>, ConveyorPath<?>> createData() {
        // Raw cast because `ContinuousShortestPathData` is not declared with the conveyor node and
        // path types.
        return (ShortestPathData) new ContinuousShortestPathData();
    }

    @Override
    public double getPlainDistance(Point p, Point q) {
        // Straight-line distance in the space's own units (pixels), before any unit conversion.
        return p.distance(q);
    }

    @Override
    protected double toUnits(double plainDistance, LengthUnits toUnits) {
        // The space's scale converts pixels to the requested units, so this only works once the
        // network is initialized.
        requireInitialized();
        return getSpace().getScale().toLengthUnits(plainDistance, toUnits);
    }

    @Override
    protected double fromUnits(double plainDistance, LengthUnits toUnits) {
        requireInitialized();
        return getSpace().getScale().toPixels(plainDistance, toUnits);
    }

    // ----------------------------
    // Internal interface
    // ----------------------------

    @Override
    PathNode dataOf(INode node) {
        // The untyped routing interface is served by casting to conveyor types and delegating to
        // the typed helpers above. A node or path of another kind throws `ClassCastException`.
        return getNodeNeighbours((ConveyorNode<?>) node);
    }

    @Override
    int nodeIndex(INode node) {
        return getNodeIndex((ConveyorNode<?>) node);
    }

    @Override
    int pathIndex(IPath path) {
        return getPathIndex((ConveyorPath<?>) path);
    }

    @Override
    IPath nextPath(INode node, IPath currentPath) {
        return findNextPath((ConveyorNode<?>) node, (ConveyorPath<?>) currentPath);
    }

    @Override
    double transferDistance(INode from, IPath edge, IPath connection, Point segmentStart, Point segmentEnd) {
        return getEdgeWeight((ConveyorNode<?>) from, (ConveyorPath<?>) edge, (ConveyorPath<?>) connection, segmentStart, segmentEnd);
    }

    @Override
    void setNodeIndex(INode node, int index) {
        setNodeIndex((ConveyorNode<?>) node, index);
    }

    private static final long serialVersionUID = -6200841695679274843L;
}
