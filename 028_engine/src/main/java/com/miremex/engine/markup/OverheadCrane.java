package com.miremex.engine.markup;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.internal.InternalUtils;
import com.miremex.engine.internal.presentation.RepaintFlags;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.markup.material_handling.IMaterialFallible;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.engine.markup.material_handling.IOverheadCraneDescriptor;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * Overhead crane markup element with one or more bridges.
 */
public class OverheadCrane<T extends Agent> extends Crane<T> implements LevelMarkup, IMaterialFallible, IOverheadCraneDescriptor<T> {

	/**
	 * For serialization.
	 */
	private static final long serialVersionUID = 2983161125600883962L;

	private IOverheadCraneDescriptor<T> descriptor;

	private LengthParameter craneWidth = new LengthParameter(10, AgentConstants.METER);

	private LengthParameter craneHeight = new LengthParameter(10, AgentConstants.METER);

	private LengthParameter runwayLength = new LengthParameter(20, AgentConstants.METER);

	private LengthParameter bridgeWidth = new LengthParameter(1, AgentConstants.METER);

	private LengthParameter safetyGap = new LengthParameter(1, AgentConstants.METER);

	private double rotation;

	private List<OverheadCraneBridge> bridges;

	private Color color = UtilitiesColor.goldenRod;

	private Color trolleyColor = UtilitiesColor.gray;

	private OverheadCraneDrawingType type = AgentConstants.OVERHEAD_CRANE_GANTRY;

	private OverheadCraneGirderDrawingType girderType = AgentConstants.OVERHEAD_CRANE_GIRDER_DOUBLE_TIE;

	private boolean obstacle;

	/**
	 * Default constructor.
	 */
	public OverheadCrane() {
		// The descriptor is linked back to this markup before any bridge is added.
		this.descriptor = IMaterialLibraryDescriptorFactory.create(IOverheadCraneDescriptor.class);
		this.descriptor.setMarkup(this);
		OverheadCraneBridge bridge = new OverheadCraneBridge();
		// The list must exist before addBridge, which appends to it. A crane built this way always
		// starts with exactly one bridge.
		this.bridges = new ArrayList<OverheadCraneBridge>();
		addBridge(bridge);
	}

	/**
	 * Constructor for codegen.
	 */
	@MireMexInternalCodegenAPI
	public OverheadCrane(Agent owner, ShapeDrawMode drawMode, boolean is3D, boolean isObstacle, IOverheadCraneDescriptor<T> d,
	 double x, double y, double z, double rotation,
	 double runwayLength,
	 double craneWidth, double craneHeight, double bridgeWidth, double safetyGap,
	 Color bridgeColor, Color trolleyColor, OverheadCraneDrawingType continuousStorageType, OverheadCraneGirderDrawingType girderType, OverheadCraneBridge... bridges
	) {
		super(owner, drawMode, is3D);
		super.setXYZ(new Point(x, y, z));
		this.rotation = rotation;

		// A null descriptor is replaced by a default one from the factory, so descriptor is never
		// null after construction.
		if (d == null) {
			d = IMaterialLibraryDescriptorFactory.create(IOverheadCraneDescriptor.class);
		}
		this.descriptor = d;
		this.descriptor.setMarkup(this);

		// Codegen values are stored with setRaw and without markChanged, because the element is
		// still being built at this point.
		this.runwayLength.setValue(runwayLength);
		this.craneWidth.setValue(craneWidth);
		this.craneHeight.setValue(craneHeight);
		this.bridgeWidth.setValue(bridgeWidth);
		this.safetyGap.setValue(safetyGap);
		this.color = bridgeColor;
		this.trolleyColor = trolleyColor;
		this.type = continuousStorageType;
		this.girderType = girderType;
		this.obstacle = isObstacle;
		// Bridges come from the varargs. If none are passed the list is empty, and every
		// single-bridge method below fails at bridges.get(0) with IndexOutOfBoundsException.
		this.bridges = InternalUtils.toList(bridges);
	}

	/** The bridges, their width, gap and the obstacle setting are fixed once the crane is initialized. */
	private void prepareBridgeChange() {
		requireNotInitialized();
	}

	private void sortBridges() {
		// Bridges are ordered by their initial offset along the runway, always compared in meters
		// so the order does not depend on the units each bridge was set in. Collections.sort is
		// stable, so bridges with equal offsets keep their insertion order. Indices are then
		// reassigned, so after this call index i matches the i-th bridge along the runway.
		Collections.sort(bridges, Comparator.comparingDouble(b -> b.getInitialBridgeOffset(AgentConstants.METER)));
		for (int i = 0; i < bridges.size(); i++) {
			bridges.get(i).setIndex(i);
		}
	}

	/**
	 * Initializes the markup.
	 */
	@Override
	void doInitialize() {
		super.doInitialize();
		// The codegen constructor stores the bridges without linking them to this crane. This is
		// where they get their crane, and it happens before sorting.
		bridges.forEach(b -> b.setCrane(this));
		sortBridges();
	}

	@Override
	public void setLevel(Level level) {
		// The level is passed on to every bridge in the list at the time of the call.
		super.setLevel(level);
		for (OverheadCraneBridge bridge : bridges) {
			bridge.setLevel(level);
		}
	}

	/**
	 * @return the list of agents handled by the crane
	 */
	@Override
	public List<Agent> getAgents() {
		return descriptor.getAgents();
	}

	/**
	 * Adds a bridge to the overhead crane.
	 *
	 * @param bridge a new bridge to add
	 */
	public void addBridge(OverheadCraneBridge bridge) {
		// prepareBridgeChange runs before the bridge is added and linked to this crane.
		// setBridgeWidth, setSafetyGap and setObstacle call it in the same position, before
		// storing the new value.
		prepareBridgeChange();
		bridges.add(bridge);
		bridge.setCrane(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<Agent> getAgentsInQueue() {
		return descriptor.getAgentsInQueue();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onBridgeMovementFinished(OverheadCraneBridge bridge) {
		descriptor.onBridgeMovementFinished(bridge);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void onTargetReached(OverheadCraneBridge bridge) {
		descriptor.onTargetReached(bridge);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onBridgeStateChange(T agent, OverheadCraneBridge bridge, OverheadCraneBridgeState state) {
		descriptor.onBridgeStateChange(agent, bridge, state);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	@MireMexInternalAPI
	public OverheadCraneBridgeState getState(OverheadCraneBridge bridge) {
		return descriptor.getState(bridge);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public Point getTargetPoint(OverheadCraneBridge bridge) {
		return descriptor.getTargetPoint(bridge);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	@MireMexInternalAPI
	public Agent getAgent(OverheadCraneBridge bridge) {
		return descriptor.getAgent(bridge);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	@MireMexInternalAPI
	public double getPriority(OverheadCraneBridge bridge) {
		return descriptor.getPriority(bridge);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public BridgeDirection getDirection(OverheadCraneBridge bridge) {
		return descriptor.getDirection(bridge);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	@MireMexInternalAPI
	public double getBridgeDistanceTo(OverheadCraneBridge bridge, Point point, LengthUnits units) {
		return descriptor.getBridgeDistanceTo(bridge, point, units);
	}

	@Override
	@MireMexInternalAPI
	public List<OverheadCraneBridge> getBridgesOnRouteTo(OverheadCraneBridge bridge, Point point) {
		return descriptor.getBridgesOnRouteTo(bridge, point);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	@MireMexInternalAPI
	public List<Agent> getQueue(Crane<Agent> bridge) {
		return descriptor.getQueue(bridge);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public double getCurrentBridgeOffset(OverheadCraneBridge bridge, LengthUnits units) {
		return descriptor.getCurrentBridgeOffset(bridge, units);
	}

	@Override
	@MireMexInternalAPI
	public double getCurrentTrolleyOffset(OverheadCraneBridge bridge, LengthUnits units) {
		return descriptor.getCurrentTrolleyOffset(bridge, units);
	}

	@Override
	@MireMexInternalAPI
	public double getCurrentHookOffset(OverheadCraneBridge bridge, LengthUnits units) {
		return descriptor.getCurrentHookOffset(bridge, units);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	@MireMexInternalAPI
	public void attachAgentAnimation(OverheadCraneBridge bridge, T agent) {
		descriptor.attachAgentAnimation(bridge, agent);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public void detachAgentAnimation(OverheadCraneBridge bridge) {
		descriptor.detachAgentAnimation(bridge);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public Position getHookPosition(OverheadCraneBridge bridge) {
		return descriptor.getHookPosition(bridge);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public Position getBridgePosition(OverheadCraneBridge bridge) {
		return descriptor.getBridgePosition(bridge);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public Position getTrolleyPosition(OverheadCraneBridge bridge) {
		return descriptor.getTrolleyPosition(bridge);
	}

	/**
	 * Gets initial position of the bridge's trolley.
	 *
	 * <p>
	 *  <b>Note:</b> this method is applicable only for the one-bridge configuration
	 *  of the OverheadCrane markup item.
	 *  To query and update individual bridges, please use the {@link #getBridge(int i)} query.
	 * </p>
	 *
	 * @param units  units of length
	 * @return initial offset relative to the start of bridge
	 */
	public double getInitialTrolleyPosition(LengthUnits units) {
		// Only a crane with more than one bridge is rejected here. With exactly one bridge the
		// call goes to bridge 0. The same guard precedes each single-bridge convenience method in
		// this class.
		if (bridges.size() > 1) {
			error("This method is only available for a single-bridge crane. Use the bridge's method");
		}
		return bridges.get(0).getInitialTrolleyOffset(units);
	}

	/**
	 * Gets initial position of the bridge's hook.
	 *
	 * <p>
	 *  <b>Note:</b> this method is applicable only for the one-bridge configuration
	 *  of the OverheadCrane markup item.
	 *  To query and update individual bridges, please use the {@link #getBridge(int i)} query.
	 * </p>
	 *
	 * @param units units of length
	 * @return initial offset relative to the start of bridge
	 */
	public double getInitialHookPosition(LengthUnits units) {
		if (bridges.size() > 1) {
			error("This method is only available for a single-bridge crane. Use the bridge's method");
		}
		return bridges.get(0).getInitialHookOffset(units);
	}

	/**
	 * Gets initial position of the bridge.
	 *
	 * <p>
	 *  <b>Note:</b> this method is applicable only for the one-bridge configuration
	 *  of the OverheadCrane markup item.
	 *  To query and update individual bridges, please use the {@link #getBridge(int i)} query.
	 * </p>
	 *
	 * @param units units of length
	 * @return initial offset relative to the start of runway
	 */
	public double getInitialBridgePosition(LengthUnits units) {
		if (bridges.size() > 1) {
			error("This method is only available for a single-bridge crane. Use the bridge's method");
		}
		return bridges.get(0).getInitialBridgeOffset(units);
	}

	/**
	 * Sets initial hook position relative to the start of bridge.
	 *
	 * <p>
	 *  <b>Note:</b> this method is applicable only for the one-bridge configuration
	 *  of the OverheadCrane markup item.
	 *  To query and update individual bridges, please use the {@link #getBridge(int i)} query.
	 * </p>
	 *
	 * @param v new offset
	 * @param units units of length
	 */
	public void setInitialHookPosition(double v, LengthUnits units) {
		if (bridges.size() > 1) {
			error("This method is only available for a single-bridge crane. Use the bridge's method");
		}
		bridges.get(0).setInitialHookOffset(v, units);
	}

	/**
	 * Sets initial bridge position from the start of runway.
	 *
	 * <p>
	 *  <b>Note:</b> this method is applicable only for the one-bridge configuration
	 *  of the OverheadCrane markup item.
	 *  To query and update individual bridges, please use the {@link #getBridge(int i)} query.
	 * </p>
	 *
	 * @param v new offset
	 * @param units units of length
	 */
	public void setInitialBridgePosition(double v, LengthUnits units) {
		if (bridges.size() > 1) {
			error("This method is only available for a single-bridge crane. Use the bridge's method");
		}
		bridges.get(0).setInitialBridgeOffset(v, units);
	}

	/**
	 * Sets initial trolley offset relative to the start of bridge.
	 *
	 * <p>
	 *  <b>Note:</b> this method is applicable only for the one-bridge configuration
	 *  of the OverheadCrane markup item.
	 *  To query and update individual bridges, please use the {@link #getBridge(int i)} query.
	 * </p>
	 *
	 * @param v new offset
	 * @param units units of length
	 */
	public void setInitialTrolleyPosition(double v, LengthUnits units) {
		if (bridges.size() > 1) {
			error("This method is only available for a single-bridge crane. Use the bridge's method");
		}
		bridges.get(0).setInitialTrolleyOffset(v, units);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public boolean canArriveAt(OverheadCraneBridge bridge, Point destination) {
		return descriptor.canArriveAt(bridge, destination);
	}

	/**
	 * Updates dynamic properties of all bridges.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void updateDynamicProperties(boolean updateComputedProperties) {
		// Each bridge is updated first, and the crane is flagged dirty once afterward.
		bridges.forEach(b -> b.updateDynamicProperties(updateComputedProperties));
		notifyDirtyState();
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	@MireMexInternalAPI
	public boolean isReady() {
		if (bridges.size() > 1) {
			error("This method is only available for a single-bridge crane. Use the bridge's method of the same name.");
		}
		return isReady(bridges.get(0));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public void onLoading(T agent) {
		if (bridges.size() > 1) {
			error("This method is only available for a single-bridge crane. Use the bridge's method of the same name.");
		}
		onLoading(bridges.get(0), agent);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void onLoading(OverheadCraneBridge bridge, T agent) {
		descriptor.onLoading(bridge, agent);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public void onUnloading(T agent) {
		if (bridges.size() > 1) {
			error("This method is only available for a single-bridge crane. Use the bridge's method of the same name.");
		}
		onUnloading(bridges.get(0), agent);
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void onUnloading(OverheadCraneBridge bridge, T
		agent) {
		descriptor.onUnloading(bridge, agent);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onRelease(OverheadCraneBridge bridge, T agent) {
		descriptor.onRelease(bridge, agent);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onSeize(OverheadCraneBridge bridge, T agent) {
		descriptor.onSeize(bridge, agent);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean contains(double x, double y) {
		// getX() and getY() are the crane origin, the same corner that getBoundingRectangle starts
		// from.
		Point p = new Point(x - getX(), y - getY());
		// Moves the query point into crane-local coordinates: shift it so the crane origin is at
		// (0,0), then rotate it by -rotation so the runway runs along +x and the crane width along
		// +y. The test is inclusive on all four edges. For example, with the crane at (100, 50),
		// rotation 0, runway 20 and width 10, the point (110, 55) becomes (10, 5) and is inside,
		// while (121, 55) becomes (21, 5) and is outside.
		InternalUtils.rotatePoint(0, 0, p, Math.sin(-rotation), Math.cos(-rotation));
		return p.x >= 0 && p.x <= getRunwayLength() && p.y >= 0 && p.y <= getCraneWidth();
	}

	@Override
	@MireMexInternalAPI
	public void resetStats(OverheadCraneBridge bridge) {
		descriptor.resetStats(bridge);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	@MireMexInternalAPI
	public double getUtilization(OverheadCraneBridge bridge) {
		return descriptor.getUtilization(bridge);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public void onFailed() {
		if (bridges.size() > 1) {
			error("This method is only available for a single-bridge crane. Use the bridge's method of the same name.");
		}
		onFailed(bridges.get(0));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public void onRepaired() {
		if (bridges.size() > 1) {
			error("This method is only available for a single-bridge crane. Use the bridge's method of the same name.");
		}
		onRepaired(bridges.get(0));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public boolean isFailed() {
		if (bridges.size() > 1) {
			error("This method is only available for a single-bridge crane. Use the bridge's method of the same name.");
		}
		return isFailed(bridges.get(0));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public void fail() {
		if (bridges.size() > 1) {
			error("This method is only available for a single-bridge crane. Use the bridge's method of the same name.");
		}
		fail(bridges.get(0));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public void repair() {
		if (bridges.size() > 1) {
			error("This method is only available for a single-bridge crane. Use the bridge's method of the same name.");
		}
		repair(bridges.get(0));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public boolean isFailed(OverheadCraneBridge bridge) {
		return descriptor.isFailed(bridge);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public boolean isReady(OverheadCraneBridge bridge) {
		return descriptor.isReady(bridge);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onFailed(OverheadCraneBridge bridge) {
		descriptor.onFailed(bridge);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onRepaired(OverheadCraneBridge bridge) {
		descriptor.onRepaired(bridge);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public void fail(OverheadCraneBridge bridge) {
		descriptor.fail(bridge);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public void repair(OverheadCraneBridge bridge) {
		descriptor.repair(bridge);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	@MireMexInternalAPI
	public boolean isLoaded(OverheadCraneBridge bridge) {
		return descriptor.isLoaded(bridge);
	}

	/**
	 * When the descriptor has no current hook position, the bridge's initial hook point is taken
	 * instead. It is moved into absolute coordinates using the crane's position and rotation with
	 * scale factors of 1, and the crane rotation is used as the hook rotation.
	 */
	@Override
	public Position getAbsoluteHookPosition(OverheadCraneBridge bridge) {
		Position result = descriptor.getAbsoluteHookPosition(bridge);
		if (result == null) {
			Point pos = bridge.getInitialHookPoint();
			com.miremex.engine.internal.presentation.LineArrowGeometry.transformPoint(pos, getX(), getY(),
				rotation, 1, 1);
			result = new Position(pos, getRotation(), 0);
		}
		// The level's Z is added in both the descriptor case and the fallback case. Without a
		// level, nothing is added.
		result.z += getLevel() != null ? getLevel().getZ() : 0;
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public void moveBridge(OverheadCraneBridge bridge, Point point, double speed, boolean accelerateDecelerate) {
		descriptor.moveBridge(bridge, point, speed, accelerateDecelerate);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public void moveBridgeByProgram(OverheadCraneBridge bridge, CraneProgram program) {
		descriptor.moveBridgeByProgram(bridge, program);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public CraneProgram getBridgeProgram(OverheadCraneBridge bridge) {
		return descriptor.getBridgeProgram(bridge);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public int numberOfAgentsHandled(OverheadCraneBridge bridge) {
		return descriptor.numberOfAgentsHandled(bridge);
	}

	@Override
	@MireMexInternalAPI
	public int numberOfConflicts(OverheadCraneBridge bridge) {
		return descriptor.numberOfConflicts(bridge);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public double totalTravelledDistance(OverheadCraneBridge bridge, LengthUnits units) {
		return descriptor.totalTravelledDistance(bridge, units);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public double totalTransportationDistance(OverheadCraneBridge bridge, LengthUnits units) {
		return descriptor.totalTransportationDistance(bridge, units);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public double totalDistanceInConflict(OverheadCraneBridge bridge, LengthUnits units) {
		return descriptor.totalDistanceInConflict(bridge, units);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public double totalTravellingTime(OverheadCraneBridge bridge, TimeUnits units) {
		return descriptor.totalTravellingTime(bridge, units);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public double averageCycleTime(OverheadCraneBridge bridge, TimeUnits units) {
		return descriptor.averageCycleTime(bridge, units);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public double timeInState(OverheadCraneBridge bridge, OverheadCraneBridgeState state, TimeUnits units) {
		return descriptor.timeInState(bridge, state, units);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public double totalTimeInConflicts(OverheadCraneBridge bridge, TimeUnits units) {
		return descriptor.totalTimeInConflicts(bridge, units);
	}


	/**
	 * Returns low-level descriptor of this crane.
	 */
	@MireMexInternalAPI
	public IOverheadCraneDescriptor<T> getLibraryDescriptor() {
		return descriptor;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public OverheadCraneMovementMode getMovementMode() {
		return descriptor.getMovementMode();
	}

	/**
	 * @return a type of crane drawing
	 */
	public OverheadCraneDrawingType getType() {
		return type;
	}

	/**
	 * @return a type of crane girder bottom drawing
	 */
	public OverheadCraneGirderDrawingType getGirderType() {
		return girderType;
	}

	/**
	 * @return the crane body color
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * Sets the crane body color.
	 * @param color new color
	 */
	public void setColor(Color color) {
		// Objects.equals handles null on either side. An unchanged color returns early, so no
		// COLOR update is queued.
		if (Objects.equals(color, this.color)) {
			return;
		}
		this.color = color;
		markDirty(RepaintFlags.COLOR);
	}

	/**
	 * @return the crane trolley color
	 */
	public Color getTrolleyColor() {
		return this.trolleyColor;
	}

	/**
	 * Sets the crane trolley color.
	 * @param color new color
	 */
	public void setTrolleyColor(Color color) {
		// An unchanged trolley color returns early, and only SECONDARY_COLOR is marked changed.
		if (Objects.equals(color, this.trolleyColor)) {
			return;
		}
		this.trolleyColor = color;
		markDirty(RepaintFlags.SECONDARY_COLOR);
	}

	/**
	 * Change the type of crane drawing
	 * @param type type
	 */
	public void setType(OverheadCraneDrawingType type) {
		// Drawing types are compared by reference, and only a real change marks the geometry as
		// changed.
		if (this.type == type) {
			return;
		}
		this.type = type;
		markDirty(RepaintFlags.SHAPE);
	}

	/**
	 * Change the type of crane girder bottom drawing
	 * @param type type
	 */
	public void setGirderType(OverheadCraneGirderDrawingType type) {
		if (this.girderType == type) {
			return;
		}
		this.girderType = type;
		markDirty(RepaintFlags.SHAPE);
	}

	/**
	 * @return rotation angle of this crane (radians)
	 */
	@Override
	public double getRotation() {
		return rotation;
	}

	/**
	 * @return a width of the crane
	 */
	public double getCraneWidth() {
		// The no-unit getter reads the value with the crane itself as context. The overload with
		// units converts through getSpace().
		return craneWidth.getInPixels(this);
	}

	/**
	 * @return a width of the crane
	 */
	public double getCraneWidth(LengthUnits units) {
		return craneWidth.get(getSpace(), units);
	}

	/**
	 * Updates a width of the crane.
	 *
	 * @param width new width
	 * @param units units of length
	 */
	public void setCraneWidth(double width, LengthUnits units) {
		// Unlike the color setters, this marks the geometry changed even when the width is
		// unchanged.
		craneWidth.setValue(width, units);
		markDirty(RepaintFlags.SHAPE);
	}

	/**
	 * Updates a height of the crane.
	 *
	 * @param height new height
	 * @param units units of length
	 */
	public void setCraneHeight(double height, LengthUnits units) {
		craneHeight.setValue(height, units);
		markDirty(RepaintFlags.SHAPE);
	}

	/**
	 * @return a runway length of the crane
	 */
	public double getRunwayLength() {
		return runwayLength.getInPixels(this);
	}

	/**
	 * @return a runway length of the crane
	 */
	public double getRunwayLength(LengthUnits units) {
		return runwayLength.get(getSpace(), units);
	}

	/**
	 * Updates a length of the runway.
	 *
	 * @param runwayLength new length of the runway
	 * @param units units of length
	 */
	public void setRunwayLength(double runwayLength, LengthUnits units) {
		this.runwayLength.setValue(runwayLength, units);
		markDirty(RepaintFlags.SHAPE);
	}

	/**
	 * Sets rotation angle of the crane (radians).
	 *
	 * @param rotation new rotation angle
	 */
	public void setRotation(double rotation) {
		// The rotation is in radians and is stored as given, with no normalization. It is marked
		// as changed even when the value is the same.
		this.rotation = rotation;
		markDirty(RepaintFlags.SHAPE);
	}

	/**
	 * Gets coordinates of the initial position of the first bridge's hook in 3D X/Y/Z coordinates.
	 *
	 * <p>
	 *  <b>Note:</b> this method is applicable only for the one-bridge configuration
	 *  of the OverheadCrane markup item.
	 *  To query and update individual bridges, please use the {@link #getBridge(int i)} query.
	 * </p>
	 */
	@Override
	@MireMexInternalAPI
	public Point getInitialHookPoint() {
		// This takes bridge 0 without the single-bridge check that the other single-bridge methods
		// perform.
		return bridges.get(0).getInitialHookPoint();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public Point getInitialHookPoint(LengthUnits units) {
		return bridges.get(0).getInitialHookPoint(units);
	}

	/**
	 * @return unmodifiable list of this crane's bridges
	 */
	public List<OverheadCraneBridge> getBridges() {
		// This is a read-only view, not a copy. Bridges added later through addBridge appear in
		// it.
		return Collections.unmodifiableList(bridges);
	}

	/**
	 * @return a number of bridges in the crane
	 */
	public int getNumberOfBridges() {
		return bridges.size();
	}

	/**
	 * Queries bridge by index.
	 *
	 * <p>
	 *   <b>Note</b> that indexing starts from zero, so for the first bridge index is (0),
	 *   for the second (1) and so on.
	 * </p>
	 *
	 * @param index a bridge index
	 * @return a particular bridge
	 */
	public OverheadCraneBridge getBridge(int index) {
		// After doInitialize the list is sorted by initial offset, so index 0 is the bridge
		// nearest the runway start.
		return bridges.get(index);
	}

	/**
	 * @return a width of a crane bridge
	 */
	public double getBridgeWidth() {
		return bridgeWidth.getInPixels(this);
	}

	/**
	 * @return a width of a crane bridge
	 */
	public double getBridgeWidth(LengthUnits units) {
		return bridgeWidth.get(getSpace(), units);
	}

	/**
	 * Updates a width of the bridge.
	 *
	 * @param width new width
	 * @param units units of length
	 */
	public void setBridgeWidth(double width, LengthUnits units) {
		// prepareBridgeChange is called before the new width is stored. Keep that order, as in
		// addBridge.
		prepareBridgeChange();
		bridgeWidth.setValue(width, units);
		markDirty(RepaintFlags.SHAPE);
	}

	/**
	 * @return a minimal safety gap between the adjacent bridges in the same crane
	 */
	public double getSafetyGap() {
		return safetyGap.getInPixels(this);
	}

	/**
	 * @return a minimal safety gap between the adjacent bridges in the same crane
	 */
	public double getSafetyGap(LengthUnits units) {
		return safetyGap.get(getSpace(), units);
	}

	/**
	 * Updates a safety gap of the overhead crane.
	 *
	 * @param gap new gap
	 * @param units units of length
	 */
	public void setSafetyGap(double gap, LengthUnits units) {
		// prepareBridgeChange is called before the new gap is stored, in the same order as the
		// other bridge-affecting setters.
		prepareBridgeChange();
		safetyGap.setValue(gap, units);
		markDirty(RepaintFlags.SHAPE);
	}

	/**
	 * @return current 3D hook coordinates in form of {@link Point}
	 */
	@MireMexInternalAPI
	public Point getCurrentHookPosition() {
		if (bridges.size() > 1) {
			error("This method is only available for a single-bridge crane. Use the bridge's method of the same name.");
		}
		// The position is read first, then the crane is flagged dirty, so each hook query also
		// schedules a redraw of the dynamic state.
		Point p = currentHookPoint(bridges.get(0));
		notifyDirtyState();
		return p;
	}

	/**
	 * @return current 3D hook coordinates in form of {@link Point}
	 */
	@Override
	@MireMexInternalAPI
	public Point getCurrentHookPosition(OverheadCraneBridge bridge) {
		Point result = currentHookPoint(bridge);
		notifyDirtyState();
		return result;
	}

	/**
	 * Calculates the current absolute hook position of this crane.
	 *
	 * @return the current absolute hook position, or, if it is not available, the initial
	 * hook position transformed to absolute coordinates; the level's Z is added in both cases
	 */
	@Override
	@MireMexInternalAPI
	public Position getAbsoluteHookPosition() {
		if (bridges.size() > 1) {
			error("This method is only available for a single-bridge crane. Use the bridge's method of the same name.");
		}
		// This does the same as the per-bridge overload, using bridge 0. The fallback uses
		// getInitialHookPoint(), which also reads bridge 0.
		Position result = descriptor.getAbsoluteHookPosition(bridges.get(0));
		if (result == null) {
			Point pos = getInitialHookPoint();
			com.miremex.engine.internal.presentation.LineArrowGeometry.transformPoint(pos, getX(), getY(),
				rotation, 1, 1);
			result = new Position(pos, getRotation(), 0);
		}
		result.z += getLevel() != null ? getLevel().getZ() : 0;
		return result;
	}

	/**
	 * A null from the descriptor falls back to the bridge's initial hook point, so callers get a
	 * point even before any movement is recorded.
	 */
	private Point currentHookPoint(OverheadCraneBridge bridge) {
		Point p = descriptor.getCurrentHookPosition(bridge);
		if (p == null) {
			p = bridge.getInitialHookPoint();
		}
		return p;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAccelerationEnabled(boolean isAccelerationEnabled) {
		descriptor.setAccelerationEnabled(isAccelerationEnabled);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public double trolleySpeed(T agent, boolean loaded, SpeedUnits units) {
		return descriptor.trolleySpeed(agent, loaded, units);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public double hoistSpeed(T agent, boolean loaded, SpeedUnits units) {
		return descriptor.hoistSpeed(agent, loaded, units);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public double bridgeSpeed(T agent, boolean loaded, SpeedUnits units) {
		return descriptor.bridgeSpeed(agent, loaded, units);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setMovementMode(OverheadCraneMovementMode mode) {
		descriptor.setMovementMode(mode);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public double trolleyDeceleration(T agent, boolean loaded, AccelerationUnits units) {
		// With acceleration disabled, the result is always 0, whatever the descriptor would
		// return. The same rule applies to the other three acceleration and deceleration methods.
		return isAccelerationEnabled() ? descriptor.trolleyDeceleration(agent, loaded, units) : 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public double trolleyAcceleration(T agent, boolean loaded, AccelerationUnits units) {
		return isAccelerationEnabled() ? descriptor.trolleyAcceleration(agent, loaded, units) : 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public double bridgeDeceleration(T agent, boolean loaded, AccelerationUnits units) {
		return isAccelerationEnabled() ? descriptor.bridgeDeceleration(agent, loaded, units) : 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public double bridgeAcceleration(T agent, boolean loaded, AccelerationUnits units) {
		return isAccelerationEnabled() ? descriptor.bridgeAcceleration(agent, loaded, units) : 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@MireMexInternalAPI
	public void validateInitialPosition(OverheadCraneBridge bridge, double offset) {
		// Validation of an initial offset is left entirely to the descriptor. This class stores
		// nothing itself.
		descriptor.validateInitialPosition(bridge, offset);
	}

	@Override
	@MireMexInternalAPI
	public double getStatisticsStartTime() {
		// The statistics start time comes from the descriptor and covers all bridges.
		return descriptor.getStatisticsStartTime();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getUtilization() {
		return descriptor.getUtilization();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void resetStats() {
		descriptor.resetStats();
	}

	/**
	 * Returns the total number of agents handled by all bridges in the crane
	 */
	public int numberOfAgentsHandled() {
		// This is the sum of the per-bridge counts from the descriptor. It is 0 for a crane with
		// no bridges.
		return bridges.stream().mapToInt(b -> numberOfAgentsHandled(b)).sum();
	}

	/**
	 * Sets whether this crane is an obstacle.
	 * @param obs new property
	 */
	public void setObstacle(boolean obs) {
		prepareBridgeChange();
		// Unlike the geometry setters, this one marks no property as changed.
		this.obstacle = obs;
	}

	/**
	 * Returns the crane height.
	 * @param units length units
	 * @return - specified crane height value
	 */
	@Override
	public double getCraneHeight(final LengthUnits units) {
		return craneHeight.get(getSpace(), units);
	}

	/**
	 * Returns the crane height.
	 * @return - specified crane height value
	 */
	@Override
	public double getCraneHeight() {
		return craneHeight.getInPixels(this);
	}

	/**
	 * Returns true if the hook of the single bridge is loaded. Works only for one bridge crane.
	 * @return true if an agent is associated with the hook, otherwise false
	 */
	@MireMexInternalAPI
	public boolean isLoaded() {
		if (bridges.size() > 1) {
			error("Method allowable only for OverheadCrane with one bridge. Use the method of Bridge.");
		}
		// With exactly one bridge, this reports whether bridge 0 currently holds an agent.
		return isLoaded(bridges.get(0));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isAccelerationEnabled() {
		return descriptor.isAccelerationEnabled();
	}

	@Override
	@MireMexInternalAPI
	public BoundingRectangle getBoundingRectangle() {
		// Corners are listed in order around the rectangle, starting at the crane origin.
		Point[] corners = new Point[4];

		double x0 = getX();
		// Before rotation the rectangle spans the runway length along x and the crane width along
		// y. With the crane at (0,0), runway 20 and width 10, the corners are (0,0), (20,0),
		// (20,10) and (0,10).
		double x1 = getX() + getRunwayLength();

		double y0 = getY();
		double y1 = getY() + getCraneWidth();

		corners[0] = new Point(x0, y0);
		corners[1] = new Point(x1, y0);
		corners[2] = new Point(x1, y1);
		corners[3] = new Point(x0, y1);

		// Corners are rotated about the crane origin (getX(), getY()), the same pivot contains()
		// uses. That keeps the bounding rectangle and the hit test in agreement for any rotation.
		InternalUtils.rotatePoints(getX(), getY(), corners, rotation);

		return new BoundingRectangle(corners);
	}

	/**
	 * Method checks that this crane is obstacle.
	 *
	 * @return true - if this crane is obstacle, otherwise - false
	 */

	public boolean isObstacle() {
		return obstacle;
	}

	@Override
	protected String getMarkupType() {
		return "MarkupOverheadCrane";
	}

	@Override
	protected void collectPresentationProperties(List<String> labels, List<String> values) {
		super.collectPresentationProperties(labels, values);
		// Bridge colors are sent as one space-separated list in bridge order, one entry per
		// bridge. They are sent only when geometry is marked changed, so a change to a single
		// bridge color alone does not resend them from here.
		if (isDirty(RepaintFlags.SHAPE)) {

			StringJoiner colorJoiner = new StringJoiner(" ");
			bridges.stream().map(b -> SharedUtils.svgColor(b.getBridgeColor())).forEach(colorJoiner::add);
			RepaintFlags.addProperty(labels, values, "bridge-colors", colorJoiner);

			// These values use the no-unit getters, which read each length with the crane itself
			// as context.
			RepaintFlags.addProperty(labels, values, "crane-height", getCraneHeight());
			RepaintFlags.addProperty(labels, values, "crane-width", getCraneWidth());
			RepaintFlags.addProperty(labels, values, "crane-safety-gap", getSafetyGap());
			RepaintFlags.addProperty(labels, values, "runway-length", getRunwayLength());
			RepaintFlags.addProperty(labels, values, "bridge-width", getBridgeWidth());
			RepaintFlags.addProperty(labels, values, "rail-color",
				type == AgentConstants.OVERHEAD_CRANE_GANTRY && color != null ? UtilitiesColor.gray : color);
			RepaintFlags.addProperty(labels, values, "3d-to-pixels",
				getSpace().toPixels(1, LengthUnits.METER));
			RepaintFlags.addProperty(labels, values, "3d-type", type);
			RepaintFlags.addProperty(labels, values, "girder-type", girderType);
		}
		// The body color is sent separately from the geometry, so setColor alone triggers only
		// this property.
		if (isDirty(RepaintFlags.COLOR)) {
			RepaintFlags.addProperty(labels, values, "crane-color", color);
		}
		// Only the trolley color goes out under SECONDARY_COLOR.
		if (isDirty(RepaintFlags.SECONDARY_COLOR)) {
			RepaintFlags.addProperty(labels, values, "trolley-color", trolleyColor);
		}
		// One entry is written per bridge, in list order, which matches the order of
		// "bridge-colors". The hook point's x is sent as "bridge-x", y as "trolley-y" and z as
		// "hook-z". currentHookPoint falls back to the initial hook point, so a bridge that has
		// not moved yet still gets an entry.
		if (isDirty(RepaintFlags.APPEARANCE)) {
			StringJoiner bridgeXJoiner = new StringJoiner(" ");
			StringJoiner bridgeYJoiner = new StringJoiner(" ");
			StringJoiner trolleyZJoiner = new StringJoiner(" ");
			for (OverheadCraneBridge bridge : bridges) {
				Point hookPosition = currentHookPoint(bridge);
				bridgeXJoiner.add(SharedUtils.svgNumberFormat(hookPosition.x));
				bridgeYJoiner.add(SharedUtils.svgNumberFormat(hookPosition.y));
				trolleyZJoiner.add(SharedUtils.svgNumberFormat(hookPosition.z));
			}
			RepaintFlags.addProperty(labels, values, "bridge-x", bridgeXJoiner);
			RepaintFlags.addProperty(labels, values, "trolley-y", bridgeYJoiner);
			RepaintFlags.addProperty(labels, values, "hook-z", trolleyZJoiner);
		}
	}

}
