package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Point;
import com.miremex.engine.Scale;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.List;

/**
 * Base of the conveyor markup (paths, nodes, stations, positions on conveyors): an element of a
 * {@link ConveyorNetwork}, placed at the network's height, drawn by the browser from the properties it
 * marks changed.
 *
 * @param <T> a data type of agents that can reside on this element
 */
public abstract class ConveyorMarkupElement<T extends Agent> extends MarkupShape3D implements INetworkMarkupElement {
	private static final long serialVersionUID = 3106253806457380163L;

	@MireMexCustomSerialization
	protected transient Agent space;

	/** The scale of the space, taken when the element gets its space. */
	protected transient Scale scale;

	@MireMexCustomSerialization
	protected transient ConveyorNetwork network;

	/** The element's index in its network, given when the network takes it. */
	int index;

	/** Presentation settings shared by the elements a node creates for itself. */
	transient Object presentationSettings;

	/** The presentation properties changed since they were last sent. */
	private transient int changed = -1;

	protected ConveyorMarkupElement() {
	}

	protected ConveyorMarkupElement(Agent space, ShapeDrawMode drawMode, boolean clickable) {
		super(space, drawMode, clickable);
		this.space = space;
		this.scale = space == null ? null : space.getScale();
	}

	@Override
	public void setOwner(Agent owner) {
		super.setOwner(owner);
		this.space = owner;
		this.scale = owner == null ? null : owner.getScale();
	}

	@Override
	public Agent getSpace() {
		return space;
	}

	@Override
	public ConveyorNetwork getNetwork() {
		return network;
	}

	public void setNetwork(ConveyorNetwork network) {
		this.network = network;
	}

	/** Called once the network has taken this element. */
	void onAddedToNetwork() {
	}

	/**
	 * The network settles its elements when it is initialized: an element's connections and geometry
	 * are complete only once all the network's elements are made.
	 */
	@Override
	protected void prepare() {
		freeze();
		completeInitialization();
		onInitialized();
	}

	/** Checks and settles the element's state when it is initialized. */
	void freeze() {
	}

	/** Runs after {@link #freeze()}, once the element's state is settled. */
	protected void completeInitialization() {
	}

	@Override
	public ShapeDrawMode getDrawMode() {
		ShapeDrawMode result = super.getDrawMode();
		return network != null ? network.getDrawMode().intersection(result) : result;
	}

	@Override
	protected AbstractMarkupAggregator<?> getAggregator() {
		return network;
	}

	/** The z of the element: the height of its network. */
	public double getZ() {
		return getBaseZ();
	}

	/** The height of the network this element lies in (0 outside any network). */
	double getBaseZ() {
		return network == null ? 0 : network.getZ();
	}

	/** Moves a point of the element's geometry to where it stands in the space. */
	void applyTransform(Point p) {
		if (p != null) {
			p.z += getBaseZ();
		}
	}

	void toLocal(Point p) {
		applyTransform(p);
	}

	void toLocalPoint(Point p) {
		applyTransform(p);
	}

	/** Fails when the element can no longer be changed. */
	void checkCanModify() {
		requireNotInitialized();
	}

	String getNameForMessages() {
		return getName();
	}

	RuntimeException errorFormatted(String format, Object... args) {
		return formatError(format, args);
	}

	void markChanged(int property) {
		changed |= property;
	}

	boolean isChanged(int property) {
		return (changed & property) != 0;
	}

	/** The element type the browser draws. */
	protected String getTypeName() {
		return getClass().getSimpleName();
	}

	/** The changed properties of the element's browser (SVG) element; subclasses add theirs. */
	protected void appendAttributes(List<String> names, List<String> values) {
	}

	/** Drawn by the browser, not on a Java2D panel. */
	@Override
	public void draw(Panel panel, Graphics2D g2d, AffineTransform at, boolean isSelected) {
	}
}
