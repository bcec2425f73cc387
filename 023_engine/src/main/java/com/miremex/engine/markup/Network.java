/*
 * Holds the nodes, paths and pallet racks of a markup network and connects them to the
 * shortest-path code in its base class. Each element is registered with an index and the network's
 * owner, and racks can be added only before initialize. The INode and IPath hooks cast to Node and
 * Path and read the index and distance cache stored on each element. A network built from a Ground
 * takes its draw mode and height from that ground.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtAgentContinuous;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.UtilitiesCollection;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * <i>Network</i> - markup element containing nodes, paths and pallet racks.
 */
public class Network extends AbstractNetwork {
	
	private static final long serialVersionUID = -6308646393905078831L;
	
	/**
	 * Set only by the ground constructor; when present, it overrides drawMode and z.
	 */
	@MireMexCustomSerialization private transient Ground ground;

	private List<PalletRack> palletRacks = new ArrayList<>();

	private double z = 0;
	private ShapeDrawMode drawMode;

	/** Constructs Network which lies on ground */
	Network(Ground ground) {
		// Example: a ground named "g" yields a network named "g.network".
		this(ground.getOwner(), ground.getName() + ".network", ground.getDrawMode(), ground, ground.getZ());
	}
	
	public Network(Agent owner, String name, ShapeDrawMode drawMode, double z) {
		this(owner, name, drawMode, null, z);
	}
	
	private Network(Agent owner, String name, ShapeDrawMode drawMode, Ground ground, double z) {
		super(owner, name);
		this.drawMode = drawMode;
		this.ground = ground;
		this.z = z;
		nodeList = new ArrayList<>();
		pathList = new ArrayList<>();
	}
 	
	/**
	 * If drawMode is null, getDrawMode() will fill in the default.
	 */
	public Network(Agent owner, String name, ShapeDrawMode drawMode, double z, boolean distanceCalculationIsOptimal, boolean onClickFunctionIsDisabled) {
		super(owner, name, distanceCalculationIsOptimal, onClickFunctionIsDisabled);
		this.drawMode = drawMode;
		this.z = z;
		nodeList = new ArrayList<>();
		pathList = new ArrayList<>(); 
	}

	public Network(Agent owner, String name, ShapeDrawMode drawMode, double z,
			boolean distanceCalculationIsOptimal, boolean onClickFunctionIsDisabled, NetworkMarkupElement... list) {
		super(owner, name, distanceCalculationIsOptimal, onClickFunctionIsDisabled);
		this.drawMode = drawMode;
		this.z = z;
		
		// list.length / 2 for nodes and list.length for paths are only starting capacities.
		nodeList = new ArrayList<>(list.length/2);
		pathList = new ArrayList<>(list.length);
		// Elements are registered before initialize, which pallet racks need, because their add
		// refuses an initialized network.
		addAll(list);
		initialize();
	}
	
	@Override
	Stream<? extends AbstractMarkup> getMarkups() {
		return UtilitiesCollection.streamOfElements(nodes(), paths(), palletRacks);
	}
	
	public void addAll(NetworkMarkupElement... list) {
        for (NetworkMarkupElement obj : list) {
            // Dispatches by runtime type; elements of any other subtype are ignored.
            if (obj instanceof Node) {
                add((Node) obj);
            } else if (obj instanceof Path) {
                add((Path) obj);
            } else if (obj instanceof PalletRack) {
                add((PalletRack) obj);
            }
        }
	}
	
	public void setDrawMode(ShapeDrawMode mode) {
	    if (mode == null) {
	        throw new RuntimeException(String.format(UiMessages.NULL_PARAMETER, "drawMode"));
	    }
	    // Same one-time rule as the shape draw mode: repeating a mode is allowed, changing a set
	    // mode throws.
	    if (mode == this.drawMode) {
	        return; // same mode can be set repeatedly
	    }
	    if (this.drawMode != null) {
	        throw new RuntimeException(String.format(UiMessages.DRAW_MODE_CHANGE, this.drawMode, mode, getName()));
	    }
	    this.drawMode = mode;
    }
	
    public ShapeDrawMode getDrawMode() {
	    // A ground-based network always follows its ground's mode and ignores its own field.
	    if (this.ground != null) {
	        return this.ground.getDrawMode();
	    }
	    if (this.drawMode == null) {
	        this.drawMode = MarkupShape.DEFAULT_DRAW_MODE;
	    }
	    return this.drawMode;
    }
	
	public double getZ() {
		return getGround() == null ? z : getGround().getZ();
	}
		
	public void add(final PalletRack palletRack) {
		// The index passed is the rack count before adding, so racks are numbered 0, 1, 2 in
		// insertion order.
		requireNotInitialized();
		registerElement(palletRack, palletRacks.size());
		palletRacks.add(palletRack);
	}
	
	Path getAdjacentPath(final Node nd, final Path pathToRemove) {
		return nd.getOtherConnection(pathToRemove);
	}

	int getPathIndex(final Path pth) {
		return pth.index;
	}
	
	
	int getNodeIndex(final Node nd) {
		return nd.index;
	}
	
	void setNodeIndex(final Node nd, final int index) {
		nd.index = index;
	}
	
	double getTransitionCost(final Node node, final Path oldPath, final Path newPath,
			final Point oldTransferPoint, final Point newTransferPoint) {
		return node.computeTransferDistance(oldPath, newPath, oldTransferPoint, newTransferPoint);
	}
	
	@Override
	void registerElement(final INetworkMarkupElement element, final int index) {
		if (element instanceof NetworkMarkupElement) {
			NetworkMarkupElement e = (NetworkMarkupElement)element;
			// The owner is set first, then the element is attached, which throws if it already
			// belongs to a network.
			e.setOwner((Agent)this.owner);
			e.attachToNetwork(this, index);
			e.checkFrozen();
		}
	}

	PathNode<Node> getNodeLinks(final Node nd) {
		return nd.getDistanceCache();
	}
	
	@Override
	public Agent getSpace() {
		return (Agent)getOwner();
	}
	
	public Ground getGround() {
		return ground;
	}
	
	public Node getNearestNode(final double x, final double y, final double z) {
		final Point ptmp = new Point();
		double min = Double.POSITIVE_INFINITY;
		Node result = null;
		// A linear scan keeps the smallest value returned by each node's getNearestPoint. The
		// strict less-than keeps the first of equal nodes, and an empty network gives null.
		for (Node node : (List<Node>) nodeList) {
			final double dlt = node.getNearestPoint(x, y, z, ptmp);
			if (dlt < min) {
				min = dlt;
				result = node;
			} 
		}
		return result;
	}

	@Override
	ShortestPathData<Node, Path> createData() {
		return new ContinuousShortestPathData();
	}
	
	@Override
	public double getPlainDistance(Point start, Point end) {
		// Straight-line distance between the two points.
		return start.distance(end);
	}

	@Override
	protected double toUnits(double valueInPixels, LengthUnits from) {
		// Conversion uses the owner agent's scale, so the space must be set first.
		checkSpace();
		return getSpace().getScale().toLengthUnits(valueInPixels, from);
	}
	
	@Override
	protected double fromUnits(double valueInUnits, LengthUnits to) {
		checkSpace();
		return getSpace().getScale().toPixels(valueInUnits, to);
	}
	
	@Override
	@MireMexInternalAPI
	public final Class<? extends ExtAgentWithSpatialMetrics> getCompatibleAgentExtensionClass() {
		return ExtAgentContinuous.class;
	}

	@Override
	int nodeIndex(INode nd) {
		return getNodeIndex((Node)nd);
	}

	@Override
	int pathIndex(IPath pth) {
		return getPathIndex((Path)pth);
	}

	@Override
	PathNode dataOf(INode node) {
		return getNodeLinks((Node) node);
	}

	@Override
	IPath nextPath(INode nd, IPath pathToRemove) {
		return getAdjacentPath((Node)nd, (Path)pathToRemove);
	}

	@Override
	void setNodeIndex(INode nd, int index) {
		setNodeIndex((Node)nd, index); 
	}

	@Override
	double transferDistance(INode oldLink, IPath oldPath, IPath newPath, Point oldTransferPoint,
			Point newTransferPoint) {
		return getTransitionCost((Node)oldLink, (Path)oldPath, (Path)newPath, oldTransferPoint, newTransferPoint);
	}
	
}
