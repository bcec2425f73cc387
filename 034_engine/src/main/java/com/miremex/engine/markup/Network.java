/*
 * Holds a network's nodes and paths in inherited lists, plus its own pallet racks, all owned by
 * one agent and optionally placed in a Level. When a level is set, it supplies the draw mode,
 * takes part in the activity check and supplies the z used by getLevelZ. Elements must be added
 * before initialization: attachElement gives each one the owner and its index, and
 * initializeElements initializes the inherited elements before the racks. The package-private
 * methods at the end take generic INode and IPath arguments, cast them to Node and Path and
 * delegate to the typed helpers. Shortest paths use ContinuousShortestPathData, and length
 * conversions go through the owning agent's scale.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtAgentContinuous;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.UtilitiesCollection;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.markup.density_map.DensityMapCompatibleNetwork;
import com.miremex.engine.markup.density_map.DensityMapCompatibleNetworkElement;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

public class Network extends AbstractNetwork implements AggregatableAnimationElement, HasBoundingRectangle, LevelMarkup, DensityMapCompatibleNetwork {
    private static final long serialVersionUID = -6308646393905078831L;

    /**
     * Pallet racks in this Network.
     */
    private List<PalletRack> palletRacks = new ArrayList<>();

    /** The level where this network belongs */
    private transient Level level;

    /** bounding rectangle with all elements */
    private BoundingRectangle boundingRect;

    private ShapeDrawMode drawMode;

    /** z-coordinate of this network */
    private double z;

    /**
     * Leaves the inherited node and path lists to the superclass; the other constructors create
     * them here.
     */
    public Network(Agent agent, String name) {
        super(agent, name);
    }

    @Deprecated
    public Network(Agent agent, String name, ShapeDrawMode drawMode, double z) {
        this(agent, name, drawMode, null, z);
    }

    /**
     * The network is named after the level with ".network" appended, takes the level's owner and
     * draw mode, and has z 0.
     */
    Network(Level level) {
        this(
            level.getOwner(),
            level.getName() + ".network",
            level.getDrawMode(),
            level,
            0.0
        );
    }

    @Deprecated
    private Network(Agent agent, String name, ShapeDrawMode drawMode, Level plane, double z) {
        super(agent, name);
        this.drawMode = drawMode;
        this.level = plane;
        this.z = z;
        nodeList = new ArrayList<>();
        pathList = new ArrayList<>();
    }

    @Deprecated
    public Network(Agent agent, String name, ShapeDrawMode drawMode, double z, boolean color, boolean hasShortestDistances) {
        super(agent, name, color, hasShortestDistances);
        this.drawMode = drawMode;
        this.z = z;
        nodeList = new ArrayList<>();
        pathList = new ArrayList<>();
    }

    @Deprecated
    public Network(Agent agent, String name, ShapeDrawMode drawMode, double z, boolean color, boolean hasShortestDistances, NetworkMarkupElement... elements) {
        super(agent, name, color, hasShortestDistances);
        this.drawMode = drawMode;
        this.z = z;
        // Sizes the node list at half the element count and the path list at the full count, then
        // adds each element through addAll.
        nodeList = new ArrayList<>((int) Math.floor(elements.length / 2));
        pathList = new ArrayList<>(elements.length);
        addAll(elements);
    }

    @Override
    void initializeElements() {
        super.initializeElements();
        // Pallet racks are initialized only after the inherited nodes and paths.
        palletRacks.forEach(PalletRack::initializeInternal);
    }

    @Override
    @MireMexInternalAPI
    public Stream<? extends AbstractMarkup> elementsInternal() {
        // Streams nodes, then paths, then pallet racks as one sequence of markup elements.
        return UtilitiesCollection.streamOfElements(new Collection[]{nodes(), paths(), palletRacks});
    }

    public void addAll(NetworkMarkupElement... elements) {
        // Dispatches on the runtime type; an element that is not a Node, Path or PalletRack is
        // skipped without error.
        for (NetworkMarkupElement el : elements) {
            if (el instanceof Node) {
                add((Node)el);
            } else if (el instanceof Path) {
                add((Path)el);
            } else if (el instanceof PalletRack) {
                add((PalletRack)el);
            }
        }
    }

    public void setDrawMode(ShapeDrawMode drawMode) {
        // The draw mode can be set only once: null throws, the same value again does nothing, and
        // a different value after the first throws.
        if(drawMode == null) {
            throw new RuntimeException(SharedUtils.formatSafe(Messages.NULL_ARGUMENT, "drawMode"));
        }
        if(drawMode == this.drawMode) {
            return;
        }
        if(this.drawMode != null) {
            throw new RuntimeException(SharedUtils.formatSafe(Messages.DRAW_MODE_ALREADY_SET, this.drawMode, drawMode, getName()));
        }
        this.drawMode = drawMode;
    }

    public ShapeDrawMode getDrawMode() {
        // A level's draw mode overrides this network's own. Without a level, an unset mode is
        // replaced by the shared default and kept.
        if(level != null) {
            return level.getDrawMode();
        }
        if(drawMode == null) {
            drawMode = MarkupShape.defaultDrawMode;
        }
        return drawMode;
    }

    public void setZ(double z) {
        // z can change only before initialization.
        requireNotInitialized();
        this.z = z;
    }

    public double getZ() {
        return z;
    }

    public void add(PalletRack palletRack) {
        requireNotInitialized();
        // The index is the list size before the add, so it equals the rack's position: with two
        // racks present, the new one gets index 2.
        attachElement(palletRack, palletRacks.size());
        palletRacks.add(palletRack);
    }

    Path resolvePath(Node node, Path oldInputPath) {
        return node.getOtherConnection(oldInputPath);
    }

    int getPathIndex(Path path) {
        return path.indexInNetwork;
    }

    int getNodeIndex(Node node) {
        return node.indexInNetwork;
    }

    void setNodeIndex(Node node, int index) {
        node.indexInNetwork = index;
    }

    double getNodeShortestDistance(Node node, Path in, Path out, Point start, Point end) {
        return node.computeTransferDistance(in, out, start, end);
    }

    @Override
    void attachElement(INetworkMarkupElement element, int index) {
        // Only NetworkMarkupElement instances get the owner and the network. setNetwork throws if
        // the element is already initialized or already belongs to a network.
        if(element instanceof NetworkMarkupElement) {
            NetworkMarkupElement el = (NetworkMarkupElement)element;
            el.setOwner((Agent)owner);
            el.setNetwork(this, index);
        }
    }

    ConnectionList<Node> getNodeConnections(Node node) {
        return node.getNodeList();
    }

    public List<PalletRack> getPalletRacks() {
        // Callers get a read-only view; racks are added only through add.
        return Collections.unmodifiableList(palletRacks);
    }

    @Override
    public Agent getSpace() {
        return (Agent)getOwner();
    }

    @Override
    public Level getLevel() {
        return level;
    }

    @Override
    public void setLevel(Level level) {
        requireNotInitialized();
        if(level == null) {
            createError(Messages.NULL_ARGUMENT, "level");
        }
        if(this.level != null) {
            createError("This space markup element is already contained in some level: %s", level.getName());
        }
        this.level = level;
    }

    @Override
    boolean isActive() {
        if(super.isActive()) {
            // Active only when the inherited check passes and there is either no level or an
            // active one.
            if(level == null || level.isActive()) {
                return true;
            }
        }
        return false;
    }

    @Override
    ShortestPathData<Node, Path> createShortestPathData() {
        return new ContinuousShortestPathData();
    }

    @Override
    public double getPlainDistance(Point p1, Point p2) {
        return p1.distance(p2);
    }

    @Override
    protected double convertToLengthUnits(double value, LengthUnits lengthUnits) {
        checkSpace();
        return getSpace().getScale().toLengthUnits(value, lengthUnits);
    }

    @Override
    protected double convertToPixels(double value, LengthUnits lengthUnits) {
        checkSpace();
        return getSpace().getScale().toPixels(value, lengthUnits);
    }

    @MireMexInternalAPI
    @Override
    public final Class<? extends ExtAgentWithSpatialMetrics> getCompatibleAgentExtensionClass() {
        return ExtAgentContinuous.class;
    }

    @Override
    protected boolean isSupportedClass(Class class_) {
        // Only NetworkPortImpl is accepted as a supported class.
        if (class_ == NetworkPortImpl.class) {
            return true;
        }
        return false;
    }

    @Deprecated
    public static NetworkPort createPort(Agent agent, Path path, PathEndType end) {
        return new NetworkPortImpl(
            agent,
            null,
            true,
            new PathEnd<>(path, end)
        );
    }

    @MireMexInternalAPI
    @Override
    public BoundingRectangle getBoundingRectangle() {
        // Built on the first call from the non-null paths and the nodes that have bounding
        // rectangles, then cached; later calls return the same object.
        if (boundingRect == null) {
            boundingRect = new BoundingRectangle( );
            pathList.stream().filter(x -> x != null).forEach(x -> boundingRect.add(x.getBoundingRectangle()));
            nodeList.stream().filter(x -> x != null && x instanceof HasBoundingRectangle).forEach(x -> boundingRect.add(((HasBoundingRectangle)x).getBoundingRectangle()));
        }
        return boundingRect;
    }

    double getLevelZ() {
        // Without a level the level z counts as 0.
        return level == null ? 0.0 : level.getZ();
    }

    @Override
    public Stream<DensityMapCompatibleNetworkElement> densityMapCompatibleElementsStream() {
        // Only nodes and paths are scanned; pallet racks are not included.
        return Stream.<List<?>>of(nodeList, pathList)
            .flatMap(Collection::stream)
            .filter(DensityMapCompatibleNetworkElement.class::isInstance)
            .map(DensityMapCompatibleNetworkElement.class::cast);
    }

    @Override
    void setNodeIndex(INode to, int inputPathIndex) {
        // Passing any INode or IPath that is not a Node or Path to these adapters throws
        // ClassCastException.
        setNodeIndex((Node) to, inputPathIndex);
    }

    @Override
    ConnectionList getNodeConnectionsOf(INode node) {
        return getNodeConnections((Node) node);
    }

    @Override
    double getNodeShortestDistanceOf(INode node, IPath in, IPath out, Point start, Point end) {
        return getNodeShortestDistance((Node) node, (Path) in, (Path) out, start, end);
    }

    @Override
    IPath resolvePathOf(INode node, IPath oldInputPath) {
        return resolvePath((Node) node, (Path) oldInputPath);
    }

    @Override
    int getNodeIndexOf(INode node) {
        return getNodeIndex((Node) node);
    }

    @Override
    int getPathIndexOf(IPath path) {
        return getPathIndex((Path) path);
    }
}
