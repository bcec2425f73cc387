/*
 * Holds the process-modeling state of one agent acting as an entity. That state covers a
 * sequential id, the flowchart block it sits in with activity-state logging, and a stack of out
 * ports it passed through. It also covers the resource units it has seized or is associated with,
 * carried contents, conveyor length, animation offsets, color and highlight, a saved placement and
 * a pending ready port. registerExtension binds one factory under three keys, and each
 * construction draws the next id from a counter kept on the root agent. Blocks drive the entity
 * through pushPort, moveToBlock and unwindPorts, while resource code uses the seized-unit list and
 * seize-order reservations.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentExtensionFactory;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtAgentWithSpatialMetricsDelegate;
import com.miremex.engine.ExtDefaultAnimationProvider;
import com.miremex.engine.ExtEntity;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Position;
import com.miremex.engine.database.LogEntryFactory;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.UtilitiesDatabase;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Entity extension  
 */
class EntityExtension extends TransferState
{	
	/**
	 * Computed once for the class and consulted by supports.
	 */
	private static final Set<Class<?>> supportedInterfaces = getSupportedInterfaces_xjal(EntityExtension.class);

	private static final long serialVersionUID = 1L;
	

	/** Default animation shape */
	private ShapeTopLevelPresentationGroup defaultAnimation = null;
	
	/** Presets for agent color */
	static final Color[] colors = new Color[100];
	static {
		// Builds 100 spectrum colors darkened by the factor 0.9; paletteIndex and the dashed fills
		// in EntityAnimationShape both assume exactly 100 slots.
		for(int i = 0; i < 100; ++i)
			colors[i] = UtilitiesColor.darker(UtilitiesColor.spectrumColor(i, 100), 0.9);
	}

	/**
	 * Register extension to model
	 */
	static void registerExtension() {
		// The same factory instance is registered under all three keys below, and each create call
		// builds a new EntityExtension.
		AgentExtensionFactory<EntityExtension> factory = new AgentExtensionFactory<EntityExtension>() {

			private static EntityExtension newEntity(Agent agent) {
				return new EntityExtension(agent);
			}

			@Override
			public final AgentExtension create(Agent agent) {
				return newEntity(agent);
			}		
		};

		AgentExtensionFactory.register(ExtEntity.class, factory);
		AgentExtensionFactory.register(EntityExtension.class, factory);
		AgentExtensionFactory.register(TransferState.class, factory);
	}
	
	@MireMexInternalAPI
	private static boolean supports(Class<?> iface) {
		return supportedInterfaces.contains(iface);
	}
	
	@Override
	public Class<ExtAgentWithSpatialMetrics> extClass() {
		return ExtAgentWithSpatialMetrics.class;
	}


	/**
	 * Current color
	 */
	private Color color;

	public EntityExtension(Agent agent) {
		super(agent);
		// The initial color is the palette slot chosen by the agent's identity hash.
		this.color = colorFor(agent);

		ExtRootModelAgent rootModelExt = agent.getRootAgent().ext(ExtRootModelAgent.class);
		ReservationCount idCounter = 
			(ReservationCount) rootModelExt.getCustomObject(ProcessModelKeys.CustomObjectKeys.ENTITY_ID_COUNTER);
		// The counter is created on first use and stored on the root agent, so ids increase across
		// all entities of one root model, and the first entity gets 1.
		if (idCounter == null) {
			idCounter = new ReservationCount(0);
			rootModelExt.setCustomObject(ProcessModelKeys.CustomObjectKeys.ENTITY_ID_COUNTER, idCounter);
		}

		this.entityId = ++idCounter.count;
		// Starts the first activity period at creation time, so setFlowchartActivityType measures
		// its duration from here.
		this.activityStartTime = getAgent().time();
	}


	/** Length of this entity in meters for path movement in conveyor. */
	private double length = 1.0;

	/** Entity's unique id */
	private int entityId;

	/** X and Y offsets of the visible position of the entity. */
	private double offsetX, offsetY;

	/** Z offset of the visible position of the entity. */
	private double offsetZ;

	private double rotationOffset;

	/** Vertical rotation offset */
	private double verticalRotationOffset;

	/** Current block of this entity */
	private FlowchartBlock flowchartBlock = null;


	/** Counter of reservations handed out by seize requests */
	private int reservationCount = 0; 

	/** Contents of this entity. */
	LinkedList<Agent> contentList = null;

	double flowchartEntryTime = Double.NaN;
	@Deprecated
	private boolean flagged = false;

	private static final Color highlightColor = new Color(-8740391, true);

	private boolean highlighted;

	private Color colorBeforeHighlight;

	private FlowchartActivityType activityType = FlowchartActivityType.NONE;

	/** Starting time of the current activity. Used for database write */
	private double activityStartTime;



	/** Saved position, space and network of the entity */
	private PlacementState savedPlacement;



	/** This port is waiting for ready-state */
	private OutPort readyPort = null;

	private static int stateZero = 0;
	private static int stateOne = 1;
	private static int stateTwo = 2;
	private static int stateFour = 4;
	private static int stateEight = 8;

	private int flags;

	/**
	 * Marks are kept in bit 4 of flags; setMarked sets that bit, and clearMarked clears it with
	 * the mask -5, which equals ~4.
	 */
	final boolean isMarked(int contentState) {
		if ((this.flags & 4) == 4)
			return true;
		else
			return false;
	}

	final void setMarked(int contentState) {
		this.flags |= 4;
	}

	final void clearMarked(int contentState) {
		this.flags &= -5;
	}

	public double getFlowchartEntryTime() {
		return this.flowchartEntryTime;
	}

	/** Resource units attached to this entity, in the order they were attached */
	private java.util.ArrayList<Agent> associatedUnits;

	/**
	 * Attaches the unit (index -1) or detaches the unit at the index. Returns the unit's index
	 * among the attached ones, -1 once it is detached; the units after a detached one move up.
	 */
	final int toggleAssociatedUnit(Agent unit, int index) {
		if (index >= 0) {
			// Detaching expects the list to exist and the index to be valid. The remaining units'
			// service subtasks are told which slot was removed. Example: with [u0, u1, u2],
			// detaching index 1 leaves [u0, u2], and u2 moves to index 1.
			associatedUnits.remove(index);
			for (Agent other : associatedUnits) {
				ResourceUnitTask task = other.ext(ProcessModelKeys.RESOURCE_UNIT).currentTask();
				if (task instanceof ResourceUnitEntityServiceSubtask) {
					((ResourceUnitEntityServiceSubtask) task).onSlotRemoved(index);
				}
			}
			return -1;
		}
		if (associatedUnits == null) {
			associatedUnits = new java.util.ArrayList<>();
		}
		associatedUnits.add(unit);
		return associatedUnits.size() - 1;
	}

	final void addSeizedUnit(Agent unit) {
		if (seizedUnits == null) seizedUnits = new LinkedList<Agent>();
		// Units are kept in seize order, and onSeizeResource fires after the append.
		seizedUnits.addLast(unit);
		getAgent().onSeizeResource(unit);
	}

	final boolean removeSeizedUnit(Agent unit) {
		if (seizedUnits == null)
			return false;
		boolean ret;
		// onReleaseResource fires only if the unit was actually in the list.
		if ((ret = seizedUnits.remove(unit)))
			getAgent().onReleaseResource(unit);
		return ret;
	}

	final void releaseAllSeizedUnits() {
		if (seizedUnits == null || seizedUnits.isEmpty()) return;
		for (Agent unit:seizedUnits) {
			// A unit is itself an entity, so its own seized units are released first, recursively.
			unit.ext(ProcessModelKeys.ENTITY).releaseAllSeizedUnits();

			ResourceUnitExtension ue = unit.ext(ProcessModelKeys.RESOURCE_UNIT);
			ResourceUnitTask task = ue.currentTask();
			
			//Erase link before invoking end callback
			ue.setAttached(null);
			task.finish();
			getAgent().onReleaseResource(unit);
		}

		// The list is emptied once after the loop, because removing elements inside the for-each
		// would break the iteration.
		seizedUnits.clear();
	}

	public List<Agent> resourceUnits() {
		// Returns a read-only view of the live list, not a copy.
		return seizedUnits == null
				? Collections.<Agent>emptyList()
						: Collections.unmodifiableList(seizedUnits);
	}

	final boolean hasSeizedUnits() {
		return !(seizedUnits == null || seizedUnits.isEmpty());
	}

	public List<Agent> resourceUnitsOfSeize(Agent seize) {
		if (seizedUnits == null)
			return Collections.emptyList();

		// Unlike resourceUnits, this builds a new snapshot holding only the units whose current
		// service belongs to the given seize.
		List<Agent> units = new ArrayList<Agent>();
		for (Agent unit:seizedUnits) {
			ResourceUnitExtension ru = unit.ext(ProcessModelKeys.RESOURCE_UNIT);
			if (ru.isServicedBy(seize))
				units.add(unit);
		}
		return Collections.unmodifiableList(units);
	}

	public List<Agent> resourceUnitsOfPool(Agent pool) {
		if (seizedUnits == null)
			return Collections.emptyList();

		List<Agent> units = new ArrayList<Agent>();
		for (Agent unit:seizedUnits) {
			ResourceUnitExtension ru = unit.ext(ProcessModelKeys.RESOURCE_UNIT);
			if (ru.resourcePool() == pool)
				units.add(unit);
		}
		return Collections.unmodifiableList(units);
	}

	public Agent resourceUnitOfPool(Agent pool) {
		// Returns the first unit of that pool in seize order, or null if there is none.
		if (seizedUnits != null)
			for (Agent unit:seizedUnits) {
				ResourceUnitExtension ru = unit.ext(ProcessModelKeys.RESOURCE_UNIT);
				if (ru.resourcePool() != pool) continue;
				return unit;
			}
		return null;
	}

	final Agent findUnitInPool(ResourcePool pool, Agent excluding) {
		if (seizedUnits == null)
			return null;

		for (Agent unit:seizedUnits) {
			// Skipping excluding lets a caller find a different unit from the same pool.
			if (unit == excluding) continue;
			ResourceUnitExtension ru = unit.ext(ProcessModelKeys.RESOURCE_UNIT);
			if (ru.resourcePool() != pool) continue;
			return unit;
		}
		return null; //not found
	}

	/**
	 * Adds the specified agent to the contents of this entity.
	 */
	public void addAgentToContents(Agent agent)
	{
		if (contentList == null) {
			contentList = new LinkedList<Agent>();
		}
		contentList.add(agent);
	}

	/**
	 * Removes specified agent from the contents of this entity.
	 */
	public boolean removeAgentFromContents(Agent agent)
	{
		return contentList != null && contentList.remove(agent);
	}

	/**
	 * Gets the length of this entity in meters for path movement in conveyor.
	 */
	public final double getLength() {
		return length;
	}

	/** Get entity length in units */
	public final double getLength(LengthUnits lu) {
		return AgentConstants.METER.convertTo(getLength(), lu);
	}

	/**
	 * Sets the length of this entity in meters for path movement in conveyor.
	 * 
	 * @param l
	 *            new length in meters
	 */
	public void setLength(double l) {
		// Written as !(l > 0) so that NaN is rejected along with zero and negative values.
		if(!(l > 0.0)) {
			error("Length should be a positive number: %f", l);
		}

		FlowchartBlock block = currentBlock();
		// Length may not change while the current block is a Conveyor.
		if(block instanceof Conveyor){
			error("Cannot change entity (%s) length while moving in a conveyor (%s)", this, block.getFullName());
		}

		length = l;
	}

	/** Set entity length in given units */
	public final void setLength(double l, LengthUnits lu) {
		setLength(lu.convertTo(l, AgentConstants.METER));
	}

	private void checkSpace() {
		if (getSpace() == null)
			error("Agent should live in some space");
	}
	
	@Override
	public List<Agent> contents() {
		return contentList != null ?
				Collections.unmodifiableList(contentList) : 
					Collections.<Agent>emptyList(); 
	}

	final void unwindPorts(OutPort cur) {
		// Without an in port the entity has no recorded destination. That is tolerated only when
		// exactly one port is stacked and its in port is unconnected.
		if (inPort == null) {
			if (portCount != 1) {
				throw error("Internal error: cancelling entity with some path but unknown destination: %s", this);
			}
			if (!firstPort().isInPortConnected()) {
				return; // nothing is connected
			}
			throw error("Internal error: cancelling entity with unknown destination: %s", this);
		}

		Agent fromAgent = getAgent();

		if (portCount == 0) {
			//No where to go, but it should be the final block
			inPort.markError();
			throw error("Internal error: Entity '%s' has no source. Occurred at block '%s'.", fromAgent, inPort.getAgent().getFullName());
		}
		
		//Entity is now out of block. Call relevant callbacks
		final InPort oldInPort = inPort; //Save it before clearing
		inPort = null;

		// Pops ports from the top, firing the entered and accepted callbacks for each, down to and
		// including cur. Example: a stack [A, B, C] with cur = B pops C and then B, leaving [A]
		// with inPort set to A's in port. If cur is not on the stack, every port is popped and
		// inPort stays null.
		while (portCount > 0) {
			OutPort fromOut = ports[portCount - 1];
			InPort fromIn = fromOut.requireInPort();

			// The flags tell the in port whether it was the entity's current destination, and tell
			// the out port whether it is cur.
			fromIn.onEntityEntered(fromAgent, fromIn == oldInPort);
			fromOut.onEntityAccepted(fromAgent, fromOut == cur);
			ports[--portCount] = null; //Cleanup, to allow GC

			if (fromOut == cur) {
				//Before we bubble up past current point, need to update inPort to current source
				if (portCount > 0) {
					inPort = ports[portCount - 1].requireInPort();
				}
				break;
			}
		}		
	}

	private String blockName() {
		if (flowchartBlock != null) return flowchartBlock.getFullName();
		return "<null>";
	}

	final void clearPorts() {
		for (int i = 0; i < portCount; ++i)
			ports[i] = null;
		portCount = 0;
		inPort = null;
	}

	final void pushPort(OutPort port) {
		ensurePortCapacity(portCount + 1);
		ports[portCount++] = port;
	}

	final void ensurePortCapacity(int capacity) {
		// Grows to exactly the requested size and copies only the portCount live entries, so
		// pushPort reallocates on every push past the current length.
		if (ports.length >= capacity)
			return;
		OutPort[] buffer = new OutPort[capacity];
		if (portCount > 0)
			System.arraycopy(ports, 0, buffer, 0, portCount);
		ports = buffer;
	}

	final void enterFlowchartBlock(FlowchartBlock block) {
		// Re-entering the same block does nothing, so callbacks and logs fire once per change.
		if (block == flowchartBlock) return;
		FlowchartBlock oldBlock = flowchartBlock;
		// The activity is updated while flowchartBlock still holds the old block, so the finished
		// activity is logged against the old block. Leaving to null keeps the current activity
		// type but restarts its timing.
		setFlowchartActivityType(block != null 
				? block.defaultAgentActivityType() 
						: activityType, block);
		flowchartBlock = block;
		// NaN while the entity is outside any block, which also makes timeInBlock NaN.
		blockEnterTime = block != null ? getAgent().time() : Double.NaN;

		// The exit callback for the old block runs before the enter callback for the new one.
		if(oldBlock != null)
			getAgent().onExitFlowchartBlock(oldBlock);
		if(block != null)
			getAgent().onEnterFlowchartBlock(oldBlock, block);

		if (block == null || block.isLoggingToDB(LoggingType.LOGGING))
			UtilitiesDatabase.logIfNeeded(getAgent(), LoggingType.LOGGING_FLOWCHART_ENTRIES,
					() -> LogEntryFactory.flowchartEntry(getAgent(), block));
	}

	final void moveToBlock(FlowchartBlock block) {
		// register entity in DE block
		if(block instanceof DEBlock) {
			((DEBlock)block).getSettings().exportMaxImmediatePathLength(this);
		}
		// The entity is tracked under the block's representative for this agent, which may differ
		// from the block passed in.
		block = block.getFlowchartBlockRepresentative(getAgent());

		// An entity already in a different block is reported as a conflict before it enters.
		if (flowchartBlock != null && flowchartBlock != block) {
			error(Messages.format(Messages.ENTITY_CONFLICT, this, block.getFullName(), flowchartBlock.getFullName()));
		}

		enterFlowchartBlock(block);
	}

	public void setFlowchartActivityType(FlowchartActivityType activityType, 
			FlowchartBlock block) {
		if (block != null)
			block = block.getFlowchartBlockRepresentative(getAgent());

		if (activityType != this.activityType
				|| block != flowchartBlock) {
			final double evtime = getAgent().time();
			// The previous state is logged only if it lasted a nonzero time, was inside a block
			// and was not NONE. The new type and start time are recorded in every case.
			if (evtime != this.activityStartTime
					&& flowchartBlock != null 
					&& this.activityType != FlowchartActivityType.NONE
					&& (flowchartBlock == null || flowchartBlock.isLoggingToDB(LoggingType.LOGGING))) {
				UtilitiesDatabase.logIfNeeded(getAgent(), LoggingType.LOGGING_FLOWCHART_PROCESS_STATES, () -> LogEntryFactory.flowchartProcessStateChangedLogEntry(getAgent(), flowchartBlock, this.activityType, getAgent().getEngine().timeToDateInMillis(activityStartTime)));
			}

			this.activityType = activityType;
			this.activityStartTime = evtime;
		}
	}

	final OutPort firstPort() {
		return portCount > 0 ? ports[0] : null;
	}

	@SuppressWarnings("unused")
	private OutPort lastPort() {
		return portCount > 0 ? ports[portCount - 1] : null;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < portCount; ++i) {
			sb.append(ProcessModelKeys.describe(ports[i])).append("->");
		}
		// Starts with Unit when the agent has a resource unit extension, otherwise Agent. Then
		// come the id, the block name or <null>, each stacked port followed by ->, and finally the
		// in port.
		return String.format("(%s#%d[%s]:%s%s)",
				(getAgent().tryExt(ProcessModelKeys.RESOURCE_UNIT) != null ? "Unit" : "Agent"),
				this.getId(),
				this.blockName(),
				sb.toString(),
				ProcessModelKeys.describe(inPort)
				);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int getId() {
		return entityId;
	}

	@Override
	public FlowchartBlock currentBlock() {
		return flowchartBlock;
	}

	@Override
	public double getBlockEnterTime() {
		return this.blockEnterTime;
	}

	public final double timeInBlock() {
		return this.getAgent().time() - this.blockEnterTime;
	}

	private void setXYRotationOffset(double offsetX, double offsetY, double rotationOffset) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.rotationOffset = rotationOffset;
	}

	/**
	 * Sets the planar offsets and the rotation, takes the vertical rotation from oy, and resets
	 * the z offset to 0.
	 */
	public final void setRotationOffsets(double r, double x, double y, double ox, double oy) {
		this.offsetX = x;
		this.offsetY = y;
		this.offsetZ = 0;
		this.rotationOffset = r;
		this.verticalRotationOffset = oy;
	}

	private void resetOffsets() {
		this.offsetX = 0;
		this.offsetY = 0;
		this.offsetZ = 0;
		this.rotationOffset = 0;
		this.verticalRotationOffset = 0;
	}

	private double getOffsetX() {
		return this.offsetX;
	}

	private double getOffsetY() {
		return this.offsetY;
	}

	private double getOffsetZ() {
		return this.offsetZ;
	}

	public final double getRotationOffset() {
		return rotationOffset;
	}

	public final double getVerticalRotationOffset() {
		return verticalRotationOffset;
	}

	@Override
	public void updatePosition() {
		// Recomputing the position is skipped while savePlacement is reading it.
		if (savedPlacement != null && savedPlacement.status == PlacementState.PlacementStatus.IN_PROGRESS)
			return;

		boolean done = false;
		FlowchartBlock block = flowchartBlock; //cache for performance
		// A block that places entities itself goes first; the default positioning runs only if the
		// block reports it did not finish.
		if (block instanceof EntityLocationUpdater) {
			done = ((EntityLocationUpdater)block).updateCoordinates(getAgent(), false);			
		}
		if (!done) {
			super.updatePosition();
		}
	}

	@Override
	public double getAnimationX() {
		return super.getAnimationX() + offsetX;
	}

	@Override
	public double getAnimationY() {
		return super.getAnimationY() + offsetY;
	}

	@Override
	public double getAnimationZ() {
		return super.getAnimationZ() + offsetZ;
	}

	@Override
	public Position getAnimationPosition(Position res) {
		// The offsets are added to the position that super fills in, and that same object is
		// returned.
		Position pos = super.getAnimationPosition(res);
		pos.x += offsetX;
		pos.y += offsetY;
		pos.z += offsetZ;
		pos.rotation += rotationOffset;
		pos.verticalRotation += verticalRotationOffset;
		return pos;
	}


	final int handleSeizeRequest(Agent seize, int seizeOrder) {
		// A negative seizeOrder hands out reservation numbers 0, 1, 2 and so on, in call order. A
		// non-negative one passes the order to the service subtasks of the other seized units and
		// takes one reservation back. Example: three calls with -1 return 0, 1 and 2; a following
		// call with order 1 returns -1 and leaves the count at 2.
		boolean useIndex = seizeOrder >= 0;
		if (!useIndex) {
			return reservationCount++;
		}

		if (seizedUnits != null) {
			for (Agent unit:seizedUnits) {
				if (unit == seize) continue; //skip the given agent
				ResourceUnitTask task = unit.ext(ProcessModelKeys.RESOURCE_UNIT).currentTask();
				if (task instanceof ResourceUnitEntityServiceSubtask) {
					((ResourceUnitEntityServiceSubtask)task).setSeizeIndex(seizeOrder);
				}
			}
		}
		--reservationCount;
		return -1;
	}

	/**
	 * Returns agent's color.
	 *
	 * @return  agent's color
	 */
	@Override
	public Color getColor() {
		return color;
	}

	/**
	 * Sets agent's color.
	 *
	 * @param c color to set
	 */
	public void setColor(Color c) {
		this.color = c;
	}

	/**
	 * Marks the entity in its animation by drawing it in the highlight color; unmarking restores
	 * its color.
	 */
	@Override
	public void highlight(boolean on) {
		// Repeating the current state does nothing, so the saved color is never overwritten by the
		// highlight color.
		if (on == highlighted) return;
		highlighted = on;
		if (on) {
			colorBeforeHighlight = color;
			color = highlightColor;
		} else {
			// A color set while the entity is highlighted is replaced here by the one saved when
			// highlighting began.
			color = colorBeforeHighlight;
		}
	}

	private static Color colorFor(Agent agent) {
		return colors[paletteIndex(agent)];
	}

	private static int paletteIndex(Agent agent) {
		// The identity hash modulo 100 stays fixed for the agent's lifetime, so colorFor and
		// getPaletteIndex agree. EntityAnimationShape compares against this slot to pick a shared
		// dashed fill.
		return System.identityHashCode(agent) % 100;
	}

	final int getPaletteIndex() {
		return paletteIndex(getAgent());
	}


	/**
	 * Default entity animation presentation shape 
	 * Returns new shape on first request, later returns shape created before 
	 *
	 * @return default animation shape
	 */
	@MireMexInternalAPI
	public ShapeTopLevelPresentationGroup getDefaultAnimation() {
		// Created through the agent's default animation provider on the first call, then cached.
		if (defaultAnimation == null)
			defaultAnimation = getAgent().<ExtDefaultAnimationProvider>ext(ExtDefaultAnimationProvider.class).createDefaultAnimation();
		return defaultAnimation;
	}

	/**
	 * Creates default entity animation presentation shape
	 *  
	 * @return individual default animation shape
	 */
	@MireMexInternalAPI
	public ShapeTopLevelPresentationGroup createDefaultAnimation() {
		// Each call builds a new group holding one EntityAnimationShape for this agent.
		return new ShapeTopLevelPresentationGroup(
				getAgent(), 
				true, 
				0, 0, 0, 0, 
				new Object[] { new EntityAnimationShape(getAgent()), });
	}
	
	/**
	 * This method is used as callback onClick for entities
	 *
	 * @return always false
	 */
	@MireMexInternalAPI
	public boolean onClick() {
		// No callback from entity here, so we just return false.
		return false;
	}	

	private boolean flagged() {
		return this.flagged;
	}

	public final void setFlagged() {
		this.flagged = true;
	}
	
	final void savePlacement(boolean b) {
		if (b) {
			if (savedPlacement == null) {
				savedPlacement = new PlacementState();
			}

			// IN_PROGRESS makes updatePosition return early while getPosition writes into the
			// saved state; the status then becomes VALID.
			savedPlacement.status = PlacementState.PlacementStatus.IN_PROGRESS;
			savedPlacement.space = getSpace();
			savedPlacement.network = getNetwork();
			savedPlacement.networkNode = getNetworkNode();
			getAgent().getPosition(savedPlacement);
		}

		if (savedPlacement != null) {
			// Calling with false marks any saved state NONE, which discards it.
			savedPlacement.status = b 
					? PlacementState.PlacementStatus.VALID 
							: PlacementState.PlacementStatus.NONE;
		}
	}

	final void restorePlacement() {
		if (savedPlacement == null || savedPlacement.status != PlacementState.PlacementStatus.VALID)
			return;

		// The status is reset first, so a saved placement is restored at most once.
		savedPlacement.status = PlacementState.PlacementStatus.NONE;

		// A network node takes precedence over the network and the space. Otherwise the network is
		// restored, or failing that the space, and the position is applied only if the agent ends
		// up in a space.
		if (savedPlacement.networkNode != null) {
			setNetworkNode(savedPlacement.networkNode, savedPlacement);
			return;
		}

		if (savedPlacement.network != null) {
			setNetwork(savedPlacement.network);
		} else {
			getAgent().setSpace(savedPlacement.space);
		}

		if (getSpace() != null) {
			getAgent().setPosition(savedPlacement);			
		}
	}

	final void setReadyPort(OutPort out) {
		// At most one port may wait for this entity's ready state, and clearReadyPort must name
		// that same port.
		if (readyPort != null) {
			out.getAgent().error("Internal error: agent %s is already pending as 'ready' on some other port: %s", getAgent(), ProcessModelKeys.describe(readyPort));
		}
		readyPort = out;
	}

	final void clearReadyPort(OutPort out) {
		if (readyPort != out) {
			out.getAgent().error("Internal error: agent %s expected as pending 'ready' notification but its source changed: %s", getAgent(), ProcessModelKeys.describe(readyPort));
		}
		readyPort = null;
	}

	final boolean isReadyPort(OutPort out) {
		return readyPort == out;
	}

}
