/*
 * A conveyor node that links each connected conveyor to its centre with a straight transition
 * path: one from every incoming path's end to the centre and one from the centre to every outgoing
 * path's start. Transitions are built on the first getTransitions call and cached, and the
 * transfer distance between two conveyors is the sum of their two legs. Speed, switching delay,
 * agents, edge events, failures and priorities are forwarded to a descriptor. The drawn area comes
 * from buildSegments and is cached in the same way.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.internal.presentation.PresentationAttributes;
import com.miremex.engine.markup.material_handling.IConveyorTransferTableDescriptor;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Paint;
import java.util.ArrayList;
import java.util.List;

/**
 * A conveyor node that moves agents along transitions between its incoming
 * and outgoing conveyors.
 */
public class ConveyorTransferTable<T extends Agent> extends ConveyorNode<T>
		implements IConveyorTransferTableDescriptor<T> {
	private static final long serialVersionUID = 6507512048866457303L;

	/**
	 * Null until the first getTransitions call; once built, the same list is returned on every
	 * later call.
	 */
	private List<ConveyorNode<T>.ConveyorTransitionPath> transitions = null;

	private IConveyorTransferTableDescriptor<T> descriptor;

	/**
	 * Leaves the descriptor unset; only the other constructors assign it.
	 */
	public ConveyorTransferTable() {
		super();
	}

	public ConveyorTransferTable(Agent container, ShapeDrawMode drawMode,
			boolean isOverlap) {
		super(container, drawMode, isOverlap);

		// Takes the descriptor from the factory singleton and, unlike the full constructor, does
		// not call initialize().
		this.descriptor = IMaterialLibraryDescriptorFactory.INSTANCE
				.createConveyorTransferTableDescriptor();
	}

	/**
	 * Pass the {@link java.awt.Color} object for a color or the
	 * {@link com.miremex.engine.presentation.Texture} object for a texture.
	 */
	public ConveyorTransferTable(Agent container, ShapeDrawMode drawMode,
			boolean isOverlap, double x, double y, double z, Paint fill,
			Paint line, IConveyorTransferTableDescriptor<T> descriptor) {
		super(container, drawMode, isOverlap, x, y, z, fill, line);

		this.descriptor = descriptor;
		// Runs after the descriptor is assigned.
		initialize();
	}

	@Override
	void freeze() {
		super.freeze();
	}

	/**
	 * Builds transitions to all previous and all further connected conveyor
	 * elements
	 */
	private void buildTransitions() {
		// Brings the node up to date before its centre and the connected paths' end points are
		// read.
		ensureUpdated();

		// Speed is read once in meters per second and baked into every transition, so a later
		// setSpeed does not alter transitions already built.
		final double switchingSpeed = getSpeed(SpeedUnits.MPS);
		transitions = new ArrayList<ConveyorNode<T>.ConveyorTransitionPath>();
		// from incoming elements to this
		for (final ConveyorPath in : getIncomingPaths()) {
			// The incoming leg runs from the path's end point to the node centre; the true flag
			// marks it as incoming.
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

	@MireMexInternalAPI
	public IConveyorTransferTableDescriptor<T> getLibraryDescriptor() {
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
	public double getTransferDistance(ConveyorPath<?> from, ConveyorPath<?> to) {
		ensureUpdated();
		// Adds the leg from the first conveyor's end to the centre and the leg from the centre to
		// the second's start; legs of 3 and 4 give 7. If either path is not connected,
		// getTransition returns null and length() throws NullPointerException.
		final ConveyorPath<?> t1 = getTransition(from);
		final ConveyorPath<?> t2 = getTransition(to);
		return t1.length() + t2.length();
	}

	@Override
	public double getSpeed(SpeedUnits units) {
		// Speed lives in the descriptor; transitions keep the value read when they were built.
		return descriptor.getSpeed(units);
	}

	@Override
	public void setSpeed(double speed, SpeedUnits units) {
		descriptor.setSpeed(speed, units);
	}

	@Override
	public void setSwitchingDelay(double switchingDelay, TimeUnits units) {
		// The switching delay is stored only in the descriptor.
		descriptor.setSwitchingDelay(switchingDelay, units);
	}

	@Override
	public double getSwitchingDelay(TimeUnits units) {
		return descriptor.getSwitchingDelay(units);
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
	public void recalculatePriorities() {
		// Priority recalculation is done entirely by the descriptor.
		descriptor.recalculatePriorities();
	}

	@Override
	protected String getTypeName() {
		return "MarkupConveyorTransferTable";
	}

	@Override
	protected void appendAttributes(List<String> keys, List<String> values) {
		super.appendAttributes(keys, values);
		if (isChanged(PresentationAttributes.GEOMETRY)) {
			// The inherited segments outline is built once and reused on later geometry emissions.
			if (segments == null) {
				segments = new ArrayList<>();
				buildSegments(segments);
			}
			// The same outline goes out as a 2D SVG path under area and as a 3D path under
			// 3d-area.
			PresentationAttributes.add(keys, values, "area", MarkupSegmentUtils.toSvgPath(segments));
			PresentationAttributes.add(keys, values, "3d-area", MarkupSegmentUtils.to3dPath(segments));
		}
	}

}
