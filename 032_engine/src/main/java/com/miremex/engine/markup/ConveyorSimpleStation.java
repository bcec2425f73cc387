/*
 * A conveyor station whose only state of its own is its fill and line paint. Each process, agent,
 * edge-event, failure, resource and statistics method forwards its arguments unchanged to a
 * descriptor object, which holds that behaviour. The deprecated constructor creates the descriptor
 * from the shared factory; the other constructor takes it from the caller. The descriptor must be
 * set before any forwarding method runs. Paint setters flag FILL or STROKE as changed, and
 * appendAttributes emits those paints only when their flag is set, after the geometry attributes
 * written by ConveyorStation.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.internal.presentation.PresentationAttributes;
import com.miremex.engine.markup.material_handling.IConveyorSimpleStationDescriptor;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Paint;
import java.util.List;
import java.util.Objects;

/**
 * A conveyor station whose processing, failures and resource handling are
 * delegated to a library descriptor.
 */
public class ConveyorSimpleStation<T extends Agent> extends ConveyorStation<T>
		implements IConveyorSimpleStationDescriptor<T> {
	private static final long serialVersionUID = 5240806769910675756L;

	/**
	 * Receives every forwarding call below and is assigned only in the constructors, so a null
	 * descriptor makes each forwarding method throw NullPointerException.
	 */
	private IConveyorSimpleStationDescriptor<T> descriptor;

	/**
	 * Null by default, so getFillColor and getFillTexture both return null until a fill is set;
	 * the deprecated constructor keeps this default and the network markup colour for the line.
	 */
	protected Paint fillPaint = null;
	protected Paint linePaint = UtilitiesColor.markupDefaultNetwork;

	@Deprecated
	public ConveyorSimpleStation(ConveyorPath<? extends T> path,
			ShapeDrawMode drawMode, boolean isOverlap, double offset,
			double length) {
		// Converts offset from meters to pixels with the path's scale before handing it to the
		// parent, and unlike the other constructor does not call initialize().
		super(path, drawMode, isOverlap, path.scale.toPixels(offset,
				LengthUnits.METER), length);

		// The descriptor comes from the factory singleton rather than from the caller.
		this.descriptor = IMaterialLibraryDescriptorFactory.INSTANCE
				.createConveyorSimpleStationDescriptor();
	}

	/**
	 * Pass the {@link java.awt.Color} object for a color or the
	 * {@link com.miremex.engine.presentation.Texture} object for a texture.
	 */
	public ConveyorSimpleStation(ConveyorPath<? extends T> path,
			ShapeDrawMode drawMode, boolean isOverlap, double offset,
			double length, Paint fill, Paint line,
			IConveyorSimpleStationDescriptor<T> descriptor) {
		// Offset is passed to the parent as given, without the meter-to-pixel conversion the
		// deprecated constructor applies, so the two constructors expect offset in different
		// units.
		super(path, drawMode, isOverlap, offset, length);

		this.descriptor = descriptor;
		this.fillPaint = fill;
		this.linePaint = line;
		// Runs last, after the descriptor and both paints are assigned.
		initialize();
	}

	public Color getLineColor() {
		// Returns the paint only when it is a Color; a Texture, another Paint type or null yields
		// null, and getLineTexture is the matching check for textures.
		return linePaint instanceof Color ? (Color) linePaint : null;
	}

	public Texture getLineTexture() {
		return linePaint instanceof Texture ? (Texture) linePaint : null;
	}

	public void setLineColor(Paint linePaint) {
		// Takes any Paint, colour or texture. Objects.equals treats two nulls as equal, so setting
		// the current value again returns early and leaves STROKE unflagged, keeping an unchanged
		// stroke out of the next appendAttributes.
		if (Objects.equals(linePaint, this.linePaint))
			return;
		this.linePaint = linePaint;
		markChanged(PresentationAttributes.STROKE);
	}

	public Color getFillColor() {
		return fillPaint instanceof Color ? (Color) fillPaint : null;
	}

	public Texture getFillTexture() {
		return fillPaint instanceof Texture ? (Texture) fillPaint : null;
	}

	public void setFillColor(Paint fillPaint) {
		// Same early return as setLineColor, here guarding the FILL flag.
		if (Objects.equals(fillPaint, this.fillPaint))
			return;
		this.fillPaint = fillPaint;
		markChanged(PresentationAttributes.FILL);
	}

	@MireMexInternalAPI
	public IConveyorSimpleStationDescriptor<T> getLibraryDescriptor() {
		return descriptor;
	}

	@Override
	public int getQuantity() {
		// Quantity, loading mode and delay type live only in the descriptor; the station keeps no
		// copy, so these getters return whatever the descriptor currently holds.
		return descriptor.getQuantity();
	}

	@Override
	public void setQuantity(int quantity) {
		descriptor.setQuantity(quantity);
	}

	@Override
	public ConveyorSimpleStationLoadingMode getLoadingMode() {
		return descriptor.getLoadingMode();
	}

	@Override
	public void setLoadingMode(ConveyorSimpleStationLoadingMode mode) {
		descriptor.setLoadingMode(mode);
	}

	@Override
	public ConveyorSimpleStationDelayType getDelayType() {
		return descriptor.getDelayType();
	}

	@Override
	public void setDelayType(ConveyorSimpleStationDelayType type) {
		descriptor.setDelayType(type);
	}

	@Override
	public void stopProcess() {
		descriptor.stopProcess();
	}

	@Override
	public boolean isProcessing() {
		return descriptor.isProcessing();
	}

	@MireMexInternalCodegenAPI
	@Override
	public double processTime(T agent, List<T> agents, TimeUnits units) {
		// Agent, batch list and units are passed through untouched; any conversion to the
		// requested TimeUnits happens in the descriptor.
		return descriptor.processTime(agent, agents, units);
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onProcessStarted(T agent, List<T> agents) {
		descriptor.onProcessStarted(agent, agents);
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onProcessFinished(T agent, List<T> agents) {
		descriptor.onProcessFinished(agent, agents);
	}

	@Override
	public int size() {
		// The agent collection is held by the descriptor, so size, getAgent, getAgents, contains
		// and removeAgent all read and change the same descriptor state.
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
		// Edge events are forwarded one for one; the station does no bookkeeping of its own when
		// an agent's leading or trailing edge enters or leaves.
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
		// Failure status is read from the descriptor; fail and repair change it there, and
		// onFailed and onRepaired are forwarded as separate calls.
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
	public boolean isUseResources() {
		// Resource settings and the per-agent resource queries below are all answered by the
		// descriptor, including destination node, attractor and coordinates.
		return descriptor.isUseResources();
	}

	@Override
	public void setUseResources(boolean useResources) {
		descriptor.setUseResources(useResources);
	}

	@Override
	public boolean isSeizeFromOnePool() {
		return descriptor.isSeizeFromOnePool();
	}

	@Override
	public void setSeizeFromOnePool(boolean seizeFromOnePool) {
		descriptor.setSeizeFromOnePool(seizeFromOnePool);
	}

	@Override
	public Object[][] resourceSets(T agent, List<T> agents) {
		return descriptor.resourceSets(agent, agents);
	}

	@Override
	public Object resourcePool(T agent, List<T> agents) {
		return descriptor.resourcePool(agent, agents);
	}

	@Override
	public int resourceQuantity(T agent, List<T> agents) {
		return descriptor.resourceQuantity(agent, agents);
	}

	@Override
	public boolean sendResources(T agent, List<T> agents, Agent entity) {
		return descriptor.sendResources(agent, agents, entity);
	}

	@Override
	public Object getResourceDestinationType() {
		return descriptor.getResourceDestinationType();
	}

	@Override
	public void setResourceDestinationType(Object resourceDestinationType) {
		descriptor.setResourceDestinationType(resourceDestinationType);
	}

	@Override
	public INode<?, ?> resourceDestinationNode(T agent, List<T> agents, Agent entity) {
		return descriptor.resourceDestinationNode(agent, agents, entity);
	}

	@Override
	public Attractor resourceDestinationAttractor(T agent, List<T> agents, Agent entity) {
		return descriptor.resourceDestinationAttractor(agent, agents, entity);
	}

	@Override
	public double resourceDestinationX(T agent, List<T> agents, Agent entity) {
		return descriptor.resourceDestinationX(agent, agents, entity);
	}

	@Override
	public double resourceDestinationY(T agent, List<T> agents, Agent entity) {
		return descriptor.resourceDestinationY(agent, agents, entity);
	}

	@Override
	public double resourceDestinationZ(T agent, List<T> agents, Agent entity) {
		return descriptor.resourceDestinationZ(agent, agents, entity);
	}

	@Override
	public boolean movingGoHome(T agent, List<T> agents, Agent entity) {
		return descriptor.movingGoHome(agent, agents, entity);
	}

	@Override
	public boolean isCustomizeResourceChoice() {
		return descriptor.isCustomizeResourceChoice();
	}

	@Override
	public boolean getResourceChoiceCondition(T agent, List<T> agents, Agent entity, Object resource) {
		return descriptor.getResourceChoiceCondition(agent, agents, entity, resource);
	}

	@Override
	public ConveyorSimpleStationState getState() {
		// State and the accumulated per-state time statistics come from the descriptor, and
		// resetStats clears them there.
		return descriptor.getState();
	}

	@Override
	public void resetStats() {
		descriptor.resetStats();
	}

	@Override
	public double totalStateTime(ConveyorSimpleStationState state, TimeUnits units) {
		return descriptor.totalStateTime(state, units);
	}

	@Override
	public double meanStateTime(ConveyorSimpleStationState state, TimeUnits units) {
		return descriptor.meanStateTime(state, units);
	}

	@Override
	protected void appendAttributes(List<String> keys, List<String> values) {
		// Parent attributes, including the station outline, are appended first; keys and values
		// are handed together to each add.
		super.appendAttributes(keys, values);
		// Fill and stroke are written only when their setters flagged a change, under the names
		// fill and stroke.
		if (isChanged(PresentationAttributes.FILL)) PresentationAttributes.add(keys, values, "fill", fillPaint);
		if (isChanged(PresentationAttributes.STROKE)) PresentationAttributes.add(keys, values, "stroke", linePaint);
	}
}
