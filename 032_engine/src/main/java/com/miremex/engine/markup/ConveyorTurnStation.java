/*
 * A conveyor node that turns agents and links each connected conveyor to its centre with a
 * straight transition path. One path runs from every incoming path's end to the centre, and one
 * from the centre to every outgoing path's start. Transitions are built on the first
 * getTransitions call and cached; the transfer distance between two conveyors is the sum of their
 * two legs. A presentation radius is derived from the narrowest connected conveyor, and mode
 * changes pass through checkCanModify. Speed, rotation speed, per-agent angle and orientation,
 * agents, edge events and failures are forwarded to a descriptor.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentOrientation;
import com.miremex.engine.AngleUnits;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.RotationSpeedUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.internal.presentation.PresentationAttributes;
import com.miremex.engine.markup.material_handling.IConveyorTurnStationDescriptor;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Paint;
import java.util.ArrayList;
import java.util.List;

/**
 * A conveyor node that turns agents, moving them along transitions between
 * its incoming and outgoing conveyors.
 */
public class ConveyorTurnStation<T extends Agent> extends ConveyorNode<T> implements
		IConveyorTurnStationDescriptor<T> {
	private static final long serialVersionUID = 7140458125848104819L;

	/**
	 * Null until the first getTransitions call; once built, the same list is returned on every
	 * later call.
	 */
	private List<ConveyorNode<T>.ConveyorTransitionPath> transitions = null;
	private IConveyorTurnStationDescriptor<T> descriptor;

	/**
	 * Stays 0 until updateRadius finds at least one connection.
	 */
	private double radius = 0;

	/**
	 * Leaves the descriptor unset; only the other constructors assign it.
	 */
	public ConveyorTurnStation() {
		super();
	}

	public ConveyorTurnStation(Agent container, ShapeDrawMode drawMode,
			boolean isOverlap) {
		super(container, drawMode, isOverlap);

		// Takes the descriptor from the factory singleton and, unlike the full constructor, does
		// not call initialize().
		this.descriptor = IMaterialLibraryDescriptorFactory.INSTANCE
				.createConveyorTurnStationDescriptor();
	}

	/**
	 * Pass the {@link java.awt.Color} object for a color or the
	 * {@link com.miremex.engine.presentation.Texture} object for a texture.
	 */
	public ConveyorTurnStation(Agent container, ShapeDrawMode drawMode,
			boolean isOverlap, double x, double y, double z, Paint fill,
			Paint line, IConveyorTurnStationDescriptor<T> descriptor) {
		super(container, drawMode, isOverlap, x, y, z, fill, line);

		this.descriptor = descriptor;
		// Runs after the descriptor is assigned.
		initialize();
	}

	/**
	 * returns library descriptor
	 */
	@MireMexInternalAPI
	public IConveyorTurnStationDescriptor<T> getLibraryDescriptor() {
		return descriptor;
	}

	@MireMexInternalCodegenAPI
	public ConveyorPath<T> getTransition(ConveyorPath<?> c) {
		// Builds transitions if needed and returns the first one whose connected path is c by
		// reference, or null when c is not connected here.
		return (ConveyorPath<T>) getTransitions().stream()
				.filter(cs -> ((ConveyorNode.ConveyorTransitionPath) cs).getConnectedPath() == c).findFirst().orElse(null);
	}

	@MireMexInternalCodegenAPI
	public List<? extends ConveyorPath<T>> getTransitions() {
		if (transitions == null)
			buildTransitions();
		return transitions;
	}

	@Override
	void freeze() {
		super.freeze();
	}

	@Override
	protected void updateRadius() {
		// The parent update runs first, then the radius is taken from the smallest connected line
		// width: widths 10 and 6 give (6 - 1) / 2 = 2.5, and any width below 1 clamps to 0. With
		// no connections min() is empty and radius keeps its previous value.
		super.updateRadius();
		// radius follows the narrowest connected conveyor
		getConnections().stream().mapToDouble(path -> path.getLineWidth()).min().ifPresent(r -> radius = Math.max((r - 1) / 2., 0));
	}

	/**
	 * Builds transitions to all previous and all further connected conveyors
	 */
	private void buildTransitions() {
		// Brings the node up to date before its centre and the connected paths' end points are
		// read.
		ensureUpdated();

		// Linear speed is read once in meters per second and baked into every transition, so a
		// later setSpeed does not alter transitions already built.
		final double switchingSpeed = getSpeed(SpeedUnits.MPS);
		transitions = new ArrayList<ConveyorNode<T>.ConveyorTransitionPath>();
		// from incoming elements to this
		for (final ConveyorPath in : getIncomingPaths()) {
			// The incoming leg runs from the path's end point to the node centre, flagged true.
			final Point startPoint = in.getEndPoint();
			final ConveyorNode<T>.ConveyorTransitionPath t = this.createTransitionPath(in,
					new MarkupSegmentLine(startPoint.x, startPoint.y, startPoint.z,
							x, y, z), switchingSpeed, ConveyorType.CONVEYOR_TYPE_ROLLER, true);
			transitions.add(t);
		}
		// and from this to outgoing
		for (final ConveyorPath out : getOutgoingPaths()) {
			// The outgoing leg runs from the centre to the path's start point, flagged false.
			final Point endPoint = out.getStartPoint();
			final ConveyorNode<T>.ConveyorTransitionPath t = this.createTransitionPath(out,
					new MarkupSegmentLine(x, y, z, endPoint.x, endPoint.y,
							endPoint.z), switchingSpeed, ConveyorType.CONVEYOR_TYPE_ROLLER, false);
			transitions.add(t);
		}
	}

	@Override
	public double getTransferDistance(ConveyorPath<?> from, ConveyorPath<?> to) {
		// Sums the two legs; if either path is not connected, getTransition returns null and
		// length() throws NullPointerException.
		ensureUpdated();
		final ConveyorPath<?> t1 = getTransition(from);
		final ConveyorPath<?> t2 = getTransition(to);
		return t1.length() + t2.length();
	}

	@Override
	public double getSpeed(SpeedUnits units) {
		// Linear speed lives in the descriptor; transitions keep the value read when they were
		// built.
		return descriptor.getSpeed(units);
	}

	@Override
	public void setSpeed(double speed, SpeedUnits units) {
		descriptor.setSpeed(speed, units);
	}

	@Override
	public void setRotationSpeed(double rotationSpeed, RotationSpeedUnits units) {
		// Rotation speed is separate from linear speed and stored only in the descriptor.
		descriptor.setRotationSpeed(rotationSpeed, units);
	}

	@Override
	public double getRotationSpeed(RotationSpeedUnits units) {
		return descriptor.getRotationSpeed(units);
	}

	@Override
	public void setMode(ConveyorTurnStationMode mode) {
		// The guard runs before the descriptor sees the new mode.
		checkCanModify();
		descriptor.setMode(mode);
	}

	@Override
	public ConveyorTurnStationMode getMode() {
		return descriptor.getMode();
	}

	@MireMexInternalCodegenAPI
	@Override
	public double angle(T agent, AngleUnits units) {
		// The turn angle and resulting orientation for each agent are computed by the descriptor.
		return descriptor.angle(agent, units);
	}

	@MireMexInternalCodegenAPI
	@Override
	public AgentOrientation orientation(T agent) {
		return descriptor.orientation(agent);
	}

	@Override
	public int size() {
		// The agent collection, edge events and failure state are all kept by the descriptor.
		return descriptor.size();
	}

	@Override
	public T getAgent(int index) {
		return descriptor.getAgent(index);
	}

	@Override
	public List<T> getAgents() {
		return descriptor.getAgents();
	}

	@Override
	public boolean contains(Agent agent) {
		return descriptor.contains(agent);
	}

	@Override
	public boolean removeAgent(Agent agent) {
		return descriptor.removeAgent(agent);
	}

	@Override
	public void onLeadingEdgeEnter(T agent) {
		descriptor.onLeadingEdgeEnter(agent);
	}

	@Override
	public void onTrailingEdgeEnter(T agent) {
		descriptor.onTrailingEdgeEnter(agent);
	}

	@Override
	public void onLeadingEdgeExit(T agent) {
		descriptor.onLeadingEdgeExit(agent);
	}

	@Override
	public void onTrailingEdgeExit(T agent) {
		descriptor.onTrailingEdgeExit(agent);
	}

	@Override
	public boolean isFailed() {
		return descriptor.isFailed();
	}

	@Override
	public void fail() {
		descriptor.fail();
	}

	@Override
	public void repair() {
		descriptor.repair();
	}

	@Override
	public void onFailed() {
		descriptor.onFailed();
	}

	@Override
	public void onRepaired() {
		descriptor.onRepaired();
	}

	@Override
	protected String getTypeName() {
		return "MarkupConveyorTurnStation";
	}

	@Override
	protected void appendAttributes(List<String> keys, List<String> values) {
		super.appendAttributes(keys, values);
		if (isChanged(PresentationAttributes.GEOMETRY)) {
			// The radius goes out only when GEOMETRY is flagged, so a new value from updateRadius
			// reaches the presentation with the next geometry emission.
			PresentationAttributes.add(keys, values, "radius", radius);
			// The inherited segments outline is built once and reused; it goes out as both area
			// and 3d-area.
			if (segments == null) {
				segments = new ArrayList<>();
				buildSegments(segments);
			}
			PresentationAttributes.add(keys, values, "area", MarkupSegmentUtils.toSvgPath(segments));
			PresentationAttributes.add(keys, values, "3d-area", MarkupSegmentUtils.to3dPath(segments));
		}
	}
}
