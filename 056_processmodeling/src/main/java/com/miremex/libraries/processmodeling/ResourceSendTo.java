/*
 * Runs a flowchart block that sends resource units an entity has already seized off to a
 * destination and holds the entity until every sent unit has finished its trip. Entities come in
 * through the in port and wait in the embedded delay `wait`. On entry, allocateResources matches
 * each pool from resources() to one of the entity's seized units. takeResources then pushes the
 * matched units into the `enter` block, which is wired to `move` and then `exit`. Each unit that
 * reaches `exit` takes one count off the entity's entry in `reservations`, and the last one
 * releases the entity through the out port. The destinationType parameter picks which resolver the
 * `move` block uses for its target.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The public callback methods in this class either return null or do nothing. Each instance
 * supplies its own behaviour by overriding them, the same way the embedded blocks are customised
 * with anonymous subclasses further down.
 */
@SuppressWarnings("unused") public class ResourceSendTo<T extends Agent> extends DEBlockResCompatible
{
	/**
	 * Each option carries the MoveTo destination kind that the embedded move block should use for
	 * it.
	 */
	public enum DestinationType
	{
		/**
		 * DEST_ENTITY and DEST_RESOURCE both map to DEST_AGENT, and resolveDestinationAgent is
		 * what tells them apart. DEST_RESOURCE_HOME maps to DEST_NODE_XYZ, so the target is a
		 * point built from the unit's home coordinates.
		 */
		DEST_NODE(MoveTo.DEST_NODE,false), DEST_ATTRACTOR(MoveTo.DEST_ATTRACTOR,true),
		DEST_ENTITY(MoveTo.DEST_AGENT,true), DEST_RESOURCE(MoveTo.DEST_AGENT,false), DEST_RESOURCE_HOME(MoveTo.DEST_NODE_XYZ,false);

		private DestinationType(MoveTo.DestinationType moveType, boolean useOffsets)
		{
			this.moveType = moveType;
		}

		/**
		 * Read by updateMoveDestinationType and setupMoveDefaults to set up `move`, and by nothing
		 * else in this class.
		 */
		private final MoveTo.DestinationType moveType;
		private boolean usesOffsets;
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -8464335827263202305L;

	/**
	 * These constants alias the enum values so model code can use them as fields of the block.
	 * drawPlainVariables and inspectPlainVariables also expose them under these names.
	 */
	public static final DestinationType DEST_NODE = DestinationType.DEST_NODE;
	public static final DestinationType DEST_ENTITY = DestinationType.DEST_ENTITY;
	public static final DestinationType DEST_RESOURCE = DestinationType.DEST_RESOURCE;
	public static final DestinationType DEST_RESOURCE_HOME = DestinationType.DEST_RESOURCE_HOME;
	public static final DestinationType DEST_ATTRACTOR = DestinationType.DEST_ATTRACTOR;

	//parameters

	public DestinationType destinationType;

	/**
	 * Supplies the value that setParametersToDefaultValues assigns, which is DEST_NODE.
	 */
	@MireMexInternalCodegenAPI
	public DestinationType _destinationType_DefaultValue_xjal()
	{
		return DEST_NODE;
	}

	/**
	 * Setting the same value again returns early, so repeated calls neither reconfigure `move` nor
	 * fire onChange. Because the method writes to `move`, it needs createBlocks to have run first.
	 */
	public void set_destinationType(DestinationType destinationType)
	{
		if (destinationType == this.destinationType)
		{
			return;
		}
		this.destinationType = destinationType;
		// The move block is updated before onChange runs, so by the time onChange executes, `move`
		// already holds the new destination kind.
		refreshMoveSettings();
		onChange();
	}

	private void refreshMoveSettings()
	{
		updateMoveDestinationType();
	}

	@MireMexInternalCodegenAPI
	private void updateMoveDestinationType()
	{
		// Example: DEST_RESOURCE_HOME maps to DEST_NODE_XYZ, so offsets are off. DEST_ENTITY and
		// DEST_RESOURCE both map to DEST_AGENT, so offsets are on. useOffsets is derived from the
		// move kind, not set separately for each option.
		MoveTo.DestinationType moveDestinationTypeLocation = destinationType.moveType;
		move.set_destinationType(moveDestinationTypeLocation);
		boolean useOffsetsFlag = destinationType.moveType==MoveTo.DEST_AGENT;
		move.set_useOffsets(useOffsetsFlag);
	}

	/**
	 * Both the entity (typed T) and the resource unit being moved are passed in.
	 * resolveDestinationNode calls this only when destinationType is DEST_NODE.
	 */
	public INode destinationNode(T agent, Agent transfer)
	{
		return null;
	}

	/**
	 * resolveDestinationAttractor calls this whenever `move` asks for an attractor target, which
	 * happens when the move kind is DEST_ATTRACTOR.
	 */
	public Attractor destinationAttractor(T agent, Agent transfer)
	{
		return null;
	}

	/**
	 * findTaskEntity calls this for DEST_RESOURCE to get the pool whose unit the moving unit
	 * should head for.
	 */
	public ResourcePool destinationResource(T agent, Agent transfer)
	{
		return null;
	}

	/**
	 * Each element of the array asks for one seized unit from that pool. If the array is null or
	 * empty, the entity is released straight away. A null element counts as satisfied without
	 * sending any unit.
	 */
	public ResourcePool[] resources(T agent)
	{
		return null;
	}
	//events

	public void onEnter(T agent)
	{
	}

	/**
	 * wait's onExit calls this through handleExit, which happens when the entity leaves the block.
	 */
	public void onExit(T agent)
	{
	}

	//parameter handling functions

	/** @xjal ignore **/
	@Override
	public void setParametersToDefaultValues()
	{
		// The superclass defaults are applied first, then this block's single parameter is reset
		// to DEST_NODE.
		super.setParametersToDefaultValues();
		destinationType = _destinationType_DefaultValue_xjal();
	}

	/** @xjal ignore **/
	@Override
	public boolean setParameter(String _name, Object _v, boolean _default)
	{
		// When _default is true, the value goes through set_destinationType, which updates `move`
		// and fires onChange. When it is false, only the field is assigned and both steps are
		// skipped. The method returns true to report that it handled the name, and any other name
		// is passed up to the superclass.
		switch(_name)
		{
			case "destinationType":
				if (_default)
				{
					set_destinationType((DestinationType)_v);
				}
				else
				{
					destinationType=(DestinationType)_v;
				}
				return true;
		}
		return super.setParameter(_name, _v, _default);
	}

	/** @xjal ignore **/
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getParameter(String _name)
	{
		switch(_name)
		{
			// The cast is unchecked and yields whatever type the caller expects. Asking for the
			// wrong type fails at the caller, not here.
			case "destinationType": return (T)destinationType;
		}
		return super.getParameter(_name);
	}

	/** @xjal ignore **/
	@MireMexInternalCodegenAPI
	private static String[] parameterNames;

	/** @xjal ignore **/
	@Override
	public String[] getParameterNames()
	{
		// The combined list is cached in a static field, so every instance of this class shares it
		// after the first call. Example: if the superclass returns [a, b], every later call
		// returns [a, b, destinationType] without rebuilding it.
		String[] parameters = parameterNames;
		if (parameters==null)
		{
			List<String> names = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			names.add("destinationType");
			parameters = names.toArray(new String[names.size()]);
			parameterNames = parameters;
		}
		return parameters;
	}

	//ad-hoc design

	/** @xjal ignore **/
	@MireMexInternalCodegenAPI private static Map<String,IElementDescriptor> elementDescriptors = null;

	/** @xjal ignore **/
	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors()
	{
		// Built once from the superclass descriptors and then kept in a static field that all
		// instances share.
		if (elementDescriptors==null)
		{
			elementDescriptors = createElementDescriptors(super.getElementDesciptors(), ResourceSendTo.class);
		}
		return elementDescriptors;
	}

	/** @xjal ignore **/
	@MireMexInternalCodegenAPI private static short descriptorVersion = 0;

	/** @xjal ignore **/
	@Override
	public String getNameOf(Agent embeddedObject)
	{
		// Matches by identity against the four embedded blocks, so only these exact instances get
		// the names used for them elsewhere.
		if (embeddedObject==wait)
		{
			return "wait";
		}
		if (embeddedObject==enter)
		{
			return "enter";
		}
		if (embeddedObject==exit)
		{
			return "exit";
		}
		if (embeddedObject==move)
		{
			return "move";
		}
		return super.getNameOf(embeddedObject);
	}

	/** @xjal ignore **/
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent embeddedObject)
	{
		return super.getAnimationSettingsOf(embeddedObject);
	}

	/** @xjal ignore **/
	@Override
	public String getNameOf(AgentList<?> population)
	{
		return super.getNameOf(population);
	}

	/** @xjal ignore **/
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> population)
	{
		return super.getAnimationSettingsOf(population);
	}

	//embedded blocks

	/** @xjal ignore **/
	@MireMexInternalAPI public Delay<T> wait;

	/**
	 * Entering `wait` is what starts resource allocation, through handleEnter. The delayTime
	 * argument is not used.
	 */
	private Delay<T> createWaitDelay()
	{
		return new Delay<T>(getEngine(), this, null)
		{
			@Override
			public void onEnter(T agent, double delayTime)
			{
				handleEnter(agent);
			}

			@Override
			public void onExit(T agent)
			{
				handleExit(agent);
			}

		};
	}

	private void configureWaitDelay(Delay<T> wait)
	{
		setupWaitDefaults(wait);
	}

	@MireMexInternalCodegenAPI
	private void createWaitBlock(Delay<T> wait)
	{
		createDelay(wait);
	}

	//xjal configure
	private static void setupWaitDefaults(Delay<?> wait)
	{
		// With the type set to MANUAL, this class releases entities from `wait` itself by calling
		// stopDelay in allocateResources, takeResources and releaseReservation.
		wait.type = Delay.MANUAL;
		wait.capacity = wait._capacity_DefaultValue_xjal();
		wait.maximumCapacity = true;
		wait.entityLocation = wait._entityLocation_DefaultValue_xjal();
		wait.pushProtocol = true;
		wait.restoreEntityLocationOnExit = wait._restoreEntityLocationOnExit_DefaultValue_xjal();
		wait.forceStatisticsCollection = wait._forceStatisticsCollection_DefaultValue_xjal();
	}

	//xjal create
	@MireMexInternalCodegenAPI
	private static void createDelay(Delay<?> wait)
	{
		wait.create();
	}

	/** @xjal ignore **/
	@MireMexInternalAPI public Enter<Agent> enter;

	/**
	 * Both overloads of getFlowchartBlockRepresentative return the enter block itself, so units
	 * are attributed to `enter`.
	 */
	private Enter<Agent> createEnterBlock()
	{
		return new Enter<Agent>(getEngine(), this, null)
		{
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -8464335831613760769L;

			@MireMexInternalAPI
			public final FlowchartBlock getFlowchartBlockRepresentative()
			{
				return this;
			}

			@Override
			@MireMexInternalAPI
			public final FlowchartBlock getFlowchartBlockRepresentative(Agent agent)
			{
				return this;
			}

		};
	}

	private void configureEnterBlock(Enter<Agent> enter)
	{
		setupEnterDefaults(enter);
	}

	@MireMexInternalCodegenAPI
	private void createEnterBlockInstance(Enter<Agent> enter)
	{
		createEnter(enter);
	}

	//xjal configure
	private static void setupEnterDefaults(Enter<Agent> enter)
	{
		enter.locationType = enter._locationType_DefaultValue_xjal();
		enter.locationXYZInNetwork = enter._locationXYZInNetwork_DefaultValue_xjal();
		enter.addToCustomPopulation = enter._addToCustomPopulation_DefaultValue_xjal();
		enter.pushProtocol = enter._pushProtocol_DefaultValue_xjal();
	}

	//xjal create
	@MireMexInternalCodegenAPI
	private static void createEnter(Enter<Agent> enter)
	{
		enter.create();
	}

	/** @xjal ignore **/
	@MireMexInternalAPI public Exit<Agent> exit;

	/**
	 * Every unit that reaches this exit takes one count off its entity's reservation through
	 * releaseUnit.
	 */
	private Exit<Agent> createExitBlock()
	{
		return new Exit<Agent>(getEngine(), this, null)
		{
			@Override
			public void onExit(Agent agent)
			{
				releaseUnit(agent);
			}

		};
	}

	/**
	 * Unlike the other embedded blocks, `exit` gets no configuration step, and doCreate does not
	 * call this method.
	 */
	private void configureExitBlock(Exit<Agent> exit)
	{
	}

	@MireMexInternalCodegenAPI
	private void createExitBlockInstance(Exit<Agent> exit)
	{
		createExit(exit);
	}

	//xjal configure
	private static void noopExit()
	{
	}

	//xjal create
	@MireMexInternalCodegenAPI
	private static void createExit(Exit<Agent> exit)
	{
		exit.create();
	}

	/** @xjal ignore **/
	@MireMexInternalAPI public MoveTo<Agent> move;

	/**
	 * Every destination callback forwards to a resolver in this class. Which callback `move`
	 * actually uses depends on the move kind taken from destinationType.moveType. Both offsets are
	 * always 0.
	 */
	private MoveTo<Agent> createMoveBlock()
	{
		return new MoveTo<Agent>(getEngine(), this, null)
		{
			@Override
			public INode destinationNode(Agent agent)
			{
				return resolveDestinationNode(agent);
			}

			@Override
			public Attractor destinationAttractor(Agent agent)
			{
				return resolveDestinationAttractor(agent);
			}

			@Override
			public Agent destinationAgent(Agent agent)
			{
				return resolveDestinationAgent(agent);
			}

			@Override
			public double destinationX(Agent agent)
			{
				return getHomeX(agent);
			}

			@Override
			public double destinationY(Agent agent)
			{
				return getHomeY(agent);
			}

			@Override
			public double destinationZ(Agent agent)
			{
				return getHomeZ(agent);
			}

			@Override
			public double offsetX(Agent agent)
			{
				return getOffsetX();
			}

			@Override
			public double destinationRotation(Agent agent)
			{
				return getHomeRotation(agent);
			}

			@Override
			public double offsetY(Agent agent)
			{
				return getOffsetY();
			}

		};
	}

	private void configureMoveBlock(MoveTo<Agent> move)
	{
		setupMoveDefaults(move);
	}

	@MireMexInternalCodegenAPI
	private void createMoveBlockInstance(MoveTo<Agent> move)
	{
		createMove(move);
	}

	//xjal configure
	private void setupMoveDefaults(MoveTo<Agent> move)
	{
		move.mode = move._mode_DefaultValue_xjal();
		// This reads destinationType, so the parameter must be set before doCreate calls
		// configureMoveBlock. destinationUseRotation is true, so the rotation comes from
		// getHomeRotation.
		move.destinationType = destinationType.moveType;
		move.destinationInNetwork = move._destinationInNetwork_DefaultValue_xjal();
		move.useOffsets = destinationType.moveType==MoveTo.DEST_AGENT;
		move.straightMovement = move._straightMovement_DefaultValue_xjal();
		move.destinationUseRotation = true;
		move.restoreSpeedOnArrival = move._restoreSpeedOnArrival_DefaultValue_xjal();
	}

	//xjal create
	@MireMexInternalCodegenAPI
	private static void createMove(MoveTo<Agent> move)
	{
		move.create();
	}

	//flowchart consistency

	private void handleEnter(T agent)
	{
		onEnter(agent);
		allocateResources(agent);
	}

	private void handleExit(T agent)
	{
		onExit(agent);
	}

	/**
	 * This is the hook called from the exit block for each unit that completes its move.
	 */
	final void releaseUnit(Agent agent)
	{
		releaseReservation(agent);
	}
	//moveTo connection

	final INode resolveDestinationNode(Agent transfer)
	{
		// For DEST_NODE, the user's destinationNode gets the entity found from the unit. For every
		// other option, the node is the home location stored in the unit's resource extension. The
		// cast to T is unchecked.
		return destinationType == DEST_NODE ? destinationNode((T)TransferExt.transferEntityOf(transfer),transfer) : ((ResourceUnitExtension)transfer.ext(TransferExt.ResourceUnitKey)).getHomeLocation();
	}

	final Attractor resolveDestinationAttractor(Agent transfer)
	{
		// The user's callback is always used here. `move` only asks for an attractor when its kind
		// is DEST_ATTRACTOR.
		return destinationAttractor((T)TransferExt.transferEntityOf(transfer),transfer);
	}

	final Agent resolveDestinationAgent(Agent transfer)
	{
		// For DEST_ENTITY, the unit moves to the entity it was seized for. Otherwise
		// findTaskEntity picks the target unit, and that can be null when the unit's current task
		// is not an entity service subtask.
		return destinationType == DEST_ENTITY ? TransferExt.transferEntityOf(transfer) : findTaskEntity(transfer);
	}

	/**
	 * The home coordinates and rotation come from the unit's resource extension. They serve as the
	 * target for DEST_RESOURCE_HOME, whose move kind is DEST_NODE_XYZ.
	 */
	static double getHomeX(Agent transfer)
	{
		return ((ResourceUnitExtension)transfer.ext(TransferExt.ResourceUnitKey)).getHomeX();
	}

	static double getHomeY(Agent transfer)
	{
		return ((ResourceUnitExtension)transfer.ext(TransferExt.ResourceUnitKey)).getHomeY();
	}

	static double getHomeZ(Agent transfer)
	{
		return ((ResourceUnitExtension)transfer.ext(TransferExt.ResourceUnitKey)).getHomeZ();
	}

	private static double getOffsetX()
	{
		return 0;
	}

	static double getHomeRotation(Agent transfer)
	{
		return ((ResourceUnitExtension)transfer.ext(TransferExt.ResourceUnitKey)).getHomeRotation();
	}

	private static double getOffsetY()
	{
		return 0;
	}

	//toString

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// The output has four lines: the block's full name, the destination type as text, the in
		// port and the out port.
		sb.append(this.getFullName()).append(": ResourceSendTo\n");
		sb.append(Messages.get(Messages.DESTINATION_TYPE_LABEL)).append(describeDestinationType()).append("\n");
		sb.append(Messages.get(Messages.IN_PORT_LABEL)).append(in).append("\n");
		sb.append(Messages.get(Messages.OUT_PORT_LABEL)).append(out);
		return sb.toString();
	}

	private String describeDestinationType()
	{
		// Each of the five enum values has a case. The throw after the switch is reached only by a
		// value that is not listed here.
		switch(destinationType)
		{
		case DEST_NODE:return Messages.get(Messages.DEST_NODE_TEXT);
		case DEST_ATTRACTOR:return Messages.get(Messages.DEST_ATTRACTOR_TEXT);
		case DEST_ENTITY:return Messages.get(Messages.DEST_ENTITY_TEXT);
		case DEST_RESOURCE:return Messages.get(Messages.DEST_RESOURCE_TEXT);
		case DEST_RESOURCE_HOME:return Messages.get(Messages.DEST_RESOURCE_HOME_TEXT);
		}
		throw error(Messages.get(Messages.UNEXPECTED_PARAMETER_VALUE, "destinationType", destinationType));
	}

	//wrapped collection

	public int size()
	{
		// This counts the entities currently held in `wait`, meaning those whose units have not
		// all finished moving.
		return wait.size();
	}

	//resource handling
	private void allocateResources(T agent)
	{
		// The entity's process-model state gives both the network and the list of units it has
		// seized.
		TransferState transferState = (TransferState)agent.ext(TransferExt.ProcessModelKeys);
		INetwork network = transferState.getNetwork();
		if (network == null)
		{
			error(Messages.get(Messages.NO_NETWORK));
		}
		ResourcePool[] pools = resources(agent);
		// If no resources are requested, the method ends here and never reads seizedUnits.
		if (pools == null || pools.length == 0)
		{
			// if there are no needed resources, the agent leaves immediately
			wait.stopDelay(agent);
			return;
		}
		// units runs parallel to pools, so slot i holds the unit chosen for pools[i].
		Agent[] units = new Agent[pools.length];
		int allocations = 0;
		for (int i = 0; i < pools.length; i++)
		{
			if (pools[i] == null)
			{
				// The block itself goes in as a placeholder so the slot counts as filled.
				// takeResources skips it, so no unit is sent for a null pool.
				units[i]=this;
				allocations++;
			}
			else if (pools[i].type == ResourceType.RESOURCE_STATIC)
			{
				error(Messages.get(Messages.STATIC_RESOURCE_POOL_NOT_ALLOWED));
			}
		}
		// Each seized unit fills the first empty slot whose pool is its own, so two slots for the
		// same pool need two seized units from that pool. Example: pools [A, null, A], seized [a1
		// of A, b1 of B, a2 of A]. The null slot gives count 1, a1 fills slot 0 for 2, b1 matches
		// nothing, and a2 fills slot 2 for 3, which ends the loop. The result is [a1, this, a2].
		Collection<Agent> seized = transferState.seizedUnits;
		for (Agent unit : seized)
		{
			ResourceUnitExtension r = (ResourceUnitExtension)unit.ext(TransferExt.ResourceUnitKey);
			for (int i = 0; i < pools.length; i++)
			{
				if (units[i] != null)
				{
					continue;
				}
				if (r.resourcePool() == pools[i])
				{
					units[i] = unit;
					// A unit still attached to an agent is detached first, so it can move on its
					// own.
					if (r.getAttachedAgent() != null)
					{
						r.setAttached(null);
					}
					allocations++;
					break;
				}
			}
			// The scan stops as soon as every slot is filled, so any remaining seized units are
			// left alone.
			if (allocations == pools.length)
			{
				break;
			}
		}
		// A slot with no matching seized unit is reported as a model error.
		if (allocations < pools.length)
		{
			errorInModel(Messages.get(Messages.NOT_ENOUGH_SEIZED_UNITS));
		}

		takeResources(units,agent);
	}

	@Override
	@MireMexInternalAPI
	public InPort getInPort(Port<?, ?> port)
	{
		// The block's out port is swapped for wait's out port, so inquiries about `out` go to the
		// delay that actually owns the entities.
		if (port == out)
		{
			port = wait.out;
		}
		return wait.getInPort(port);
	}

	private Agent findTaskEntity(Agent transfer)
	{
		// This applies only when the unit's current task is an entity service subtask. In that
		// case the subtask's entity decides the pool, through destinationResource, and the
		// entity's state finds a unit in that pool. In every other case the result is null.
		ResourceUnitTask task = ((ResourceUnitExtension)transfer.ext(TransferExt.ResourceUnitKey)).currentTask();
		if (task instanceof ResourceUnitEntityServiceSubtask)
		{
			ResourceUnitEntityServiceSubtask s = (ResourceUnitEntityServiceSubtask)task;
			Agent entity = s.getEntity();
			ResourcePool pool = destinationResource((T)entity, transfer);
			TransferState state = (TransferState)entity.ext(TransferExt.ProcessModelKeys);
			return state.findUnitInPool(pool, transfer);
		}
		return null;
	}

	// steps back along x until the point overlaps neither the entity nor any of its seized units
	private double computeOffset(Agent agent)
	{
		Agent transfer = TransferExt.transferEntityOf(agent);
		Agent attach = destinationType == DEST_ENTITY ? transfer : findTaskEntity(agent);
		Position me = attach.getPosition();
		double offsetForAttachedUnits = getSettings().offsetForAttachedUnits;
		double frontOffset = 0d;
		Collection<Agent> seizedUnits = ((TransferState)transfer.ext(TransferExt.ProcessModelKeys)).seizedUnits;
		double radius = offsetForAttachedUnits / 2;
		double minDistance2 = radius * radius;
		Position p;
		return_:
		do
		{
			frontOffset -= offsetForAttachedUnits;
			me.x -= offsetForAttachedUnits;
			// is the proposed offset ok?
			p = transfer.getPosition(null);
			boolean insideOfAnyUnit = me.distanceSq2D(p) < minDistance2;
			if (!insideOfAnyUnit)
			{
				if (seizedUnits != null)
				{
					for (Agent unit : seizedUnits)
					{
						p = unit.getPosition(null);
						insideOfAnyUnit = me.distanceSq2D(p) < minDistance2;
						if (insideOfAnyUnit)
						{
							break;
						}
					}
				}
				if (!insideOfAnyUnit)
				{
					break return_;
				}
			}
		}
		while (true);
		return frontOffset;
	}

	private void releaseReservation(Agent agent)
	{
		// Reservations are keyed by the entity, not the unit, so the unit is first mapped back to
		// the entity it belongs to.
		Agent transfer = TransferExt.transferEntityOf(agent);
		ReservationCount reservationCount = reservations.get(transfer);
		if (reservationCount == null)
		{
			error(Messages.get(Messages.RESERVATION_NOT_FOUND));
		}
		// Example: an entity that sent 3 units has count 3. It drops to 2 and then 1 with no
		// effect, and on the third arrival it reaches 0, which removes the entry and releases the
		// entity from `wait`.
		--reservationCount.count;
		if (reservationCount.count <= 0)
		{
			reservations.remove(transfer);
			wait.stopDelay(transfer);
		}
	}

	private void takeResources(Agent[] resources, T agent)
	{
		int allocated = 0;
		// Units are handed to `enter` in pool order, and each goes through `move` and then `exit`.
		for (Agent unit : resources)
		{
			if (unit == this)
			{
				continue;
			}
			enter.take(unit);
			++allocated;
		}
		// If every requested pool was null, no unit is sent and no reservation is made, so the
		// entity leaves right away.
		if (allocated == 0)
		{
			// nothing was sent, so the agent leaves immediately
			wait.stopDelay(agent);
			return;
		}
		// The reservation count equals the number of units actually sent, which is the number of
		// exits releaseReservation has to see.
		addReservation(agent, allocated);
	}

	/**
	 * Maps each waiting entity to the number of its units still travelling, and keeps the entities
	 * in insertion order.
	 */
	private LinkedHashMap<Agent, ReservationCount> reservations = new LinkedHashMap<>();

	private void addReservation(T agent, int units)
	{
		// If the entity already has an entry, the new units are added to its count instead of
		// replacing it.
		ReservationCount reservationCount = reservations.get(agent);
		if (reservationCount == null)
		{
			reservationCount = new ReservationCount();
			reservations.put(agent, reservationCount);
		}
		reservationCount.count+=units;
	}

	private boolean cancelReservations(Agent agent)
	{
		// If the entity has no reservation, nothing is touched and remove returns null without
		// taking it out of `wait`.
		if (reservations.remove(agent) == null)
		{
			return false;
		}
		TransferState state = (TransferState)agent.ext(TransferExt.ProcessModelKeys);
		// Any seized units still inside `move` are pulled out. Units that are in `enter` or `exit`
		// at this moment are not touched here.
		for (Agent unit : state.seizedUnits)
		{
			if (unit.currentBlock() == move)
			{
				move.remove(unit);
			}
		}
		return true;
	}

	//wrapped methods for superpool and delay

	@Override
	public T remove(Agent agent)
	{
		// Uses the two-argument form, with no flowchart block reference.
		return remove(agent, null);
	}

	@Override
	public T suspend(Agent agent)
	{
		// Suspend and resume act only on the entity in `wait`. Its units in `move` are not
		// affected.
		return wait.suspend(agent);
	}

	@Override
	public T resume(Agent agent)
	{
		return wait.resume(agent);
	}

	/** @xjal ignore **/
	@Override
	@MireMexInternalAPI
	public FlowchartActivityType defaultAgentActivityType()
	{
		return FlowchartActivityType.WAIT;
	}

	/** @xjal ignore **/
	@MireMexInternalAPI
	public T remove(Agent agent, FlowchartBlock fbRef)
	{
		// The entity is removed from `wait` only after its reservation is cancelled and its moving
		// units have been pulled out.
		return cancelReservations(agent) ? wait.remove(agent, fbRef) : null;
	}

	//presentation

	/** @xjal ignore **/
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined()
	{
		return false;
	}

	/** @xjal ignore **/
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent)
	{
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	//persistent shapes

	/** @xjal ignore **/
	private static final int SHAPE_CLICK_SENSOR=1;
	/** @xjal ignore **/
	private static final int SHAPE_INFO_IN=2;
	/** @xjal ignore **/
	private static final int SHAPE_INFO_OUT=3;
	/** @xjal ignore **/
	private static final int SHAPE_INFO_SIZE=4;
	/** @xjal ignore **/
	private static final int SHAPE_INFO=5;
	/** @xjal ignore **/
	private static final int SHAPE_BACKGROUND=6;
	/** @xjal ignore **/
	private static final int SHAPE_INFO_BUTTON=7;
	/** @xjal ignore **/
	private static final int SHAPE_INFO_BUTTON_LINE=8;
	/** @xjal ignore **/
	private static final int SHAPE_BAR_ACTIVE=9;
	/** @xjal ignore **/
	private static final int SHAPE_MNEMONIC_LINE=10;
	/** @xjal ignore **/
	private static final int SHAPE_POLYLINE4=11;
	/** @xjal ignore **/
	private static final int SHAPE_OVAL1=12;
	/** @xjal ignore **/
	private static final int SHAPE_CURVE2=13;
	/** @xjal ignore **/
	private static final int SHAPE_RECTANGLE6=14;
	/** @xjal ignore **/
	private static final int SHAPE_MNEMONIC=15;
	/** @xjal ignore **/
	private static final int SHAPE_DECORATOR_IN=16;
	/** @xjal ignore **/
	private static final int SHAPE_DECORATOR_OUT=17;
	/** @xjal ignore **/
	private static final int SHAPE_INDICATOR_COULD_NOT_EXIT=18;
	/** @xjal ignore **/
	private static final int SHAPE_INDICATORS=19;
	/** @xjal ignore **/
	@MireMexInternalCodegenAPI
	private static final int SHAPE_RESERVED=20;

	/** @xjal ignore **/
	@MireMexInternalCodegenAPI private static int[] SHAPE_GROUP_EMPTY = new int[0];
	/** @xjal ignore **/
	private static final int SHAPE_ROOT_GROUP = 0;
	/** @xjal ignore **/
	@MireMexInternalCodegenAPI private static int[] ICON_GROUP_SHAPES = {1,5,6,7,8,9,15,19};
	/** @xjal ignore **/
	private static final int NO_SHAPE_INDEX = -1;
	/** @xjal ignore **/
	@MireMexInternalCodegenAPI private static int[] INFO_GROUP_SHAPES = {2,3,4};
	/** @xjal ignore **/
	@MireMexInternalCodegenAPI private static int[] MNEMONIC_GROUP_SHAPES = {10,11,12,13,14};
	/** @xjal ignore **/
	@MireMexInternalCodegenAPI private static int[] INDICATOR_GROUP_SHAPES = {16,17,18};

	/** @xjal ignore **/
	@MireMexInternalCodegenAPI private static Font inCountFont = sansSerifFont = new Font("SansSerif", Font.PLAIN, 10);
	/** @xjal ignore **/
	@MireMexInternalCodegenAPI private static Font sansSerifFont;
	/** @xjal ignore **/
	@MireMexInternalCodegenAPI private static Font sizeFont = sansSerifFont;

	/** @xjal ignore **/
	@MireMexInternalCodegenAPI private static double[] iconPointsDx = createIconPointsDx();
	/** @xjal ignore **/
	@MireMexInternalCodegenAPI private static double[] iconPointsDy = createIconPointsDy();
	/** @xjal ignore **/
	private static Color unseize1LineColor =                    new Color(-8740391, true);
	/** @xjal ignore **/
	private static Color unservice2LineColor =                  new Color(-8740391, true);
	/** @xjal ignore **/
	@MireMexInternalCodegenAPI private static double[] polylinePointsDx = createPolylinePointsDx();
	/** @xjal ignore **/
	@MireMexInternalCodegenAPI private static double[] polylinePointsDy = createPolylinePointsDy();
	/** @xjal ignore **/
	@MireMexInternalCodegenAPI private static double[] line4PointsDx = createLine4PointsDx();
	/** @xjal ignore **/
	@MireMexInternalCodegenAPI private static double[] line4PointsDy = createLine4PointsDy();
	/** @xjal ignore **/
	@MireMexInternalCodegenAPI private static double[] curvePointsDx = createCurvePointsDx();
	/** @xjal ignore **/
	@MireMexInternalCodegenAPI private static double[] curvePointsDy = createCurvePointsDy();

	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int id, int ref, double px, double py)
	{
		// Clicking the info button or the info panel returns false. Clicking the click sensor
		// returns true, and every other shape is handled by the superclass.
		boolean shouldBringToFront = true;
		switch (id)
		{
		case SHAPE_INFO_BUTTON:
			// Each click on the button flips the counters between visible and hidden.
			if(!isCountersVisible())
				setCountersVisible(true);
			else
				setCountersVisible(false);
			shouldBringToFront = false;
			break;
		case SHAPE_INFO:
			setCountersVisible(false);
			shouldBringToFront = false;
			break;
		case SHAPE_CLICK_SENSOR:
			return true;
		default:
			return super.onShapeClick(id,ref,px,py);
		}
		return shouldBringToFront;
	}

	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int idGroup)
	{
		switch (idGroup)
		{
		// NO_SHAPE_INDEX, which is -1, stands for the icon as a whole and returns the top-level
		// icon shapes. The root group has no content of its own.
		case NO_SHAPE_INDEX:
			return ICON_GROUP_SHAPES;
		case SHAPE_ROOT_GROUP:
			return SHAPE_GROUP_EMPTY;
		case SHAPE_INFO:
			return INFO_GROUP_SHAPES;
		case SHAPE_MNEMONIC:
			return MNEMONIC_GROUP_SHAPES;
		case SHAPE_INDICATORS:
			return INDICATOR_GROUP_SHAPES;
		default:
			return super.getShapeGroupContent(idGroup);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int id)
	{
		switch (id)
		{
		case SHAPE_CLICK_SENSOR:
			return "iconClickSensor";
		case SHAPE_INFO_IN:
			return "iconInfoIn";
		case SHAPE_INFO_OUT:
			return "iconInfoOut";
		case SHAPE_INFO_SIZE:
			return "iconInfoSize";
		case SHAPE_INFO:
			return "iconInfo";
		case SHAPE_BACKGROUND:
			return "iconBackground";
		case SHAPE_INFO_BUTTON:
			return "iconInfoButton";
		case SHAPE_INFO_BUTTON_LINE:
			return "iconInfoButtonLine";
		case SHAPE_BAR_ACTIVE:
			return "iconBarActive";
		case SHAPE_MNEMONIC_LINE:
			return "line";
		case SHAPE_POLYLINE4:
			return "polyline4";
		case SHAPE_OVAL1:
			return "oval1";
		case SHAPE_CURVE2:
			return "curve2";
		case SHAPE_RECTANGLE6:
			return "rectangle6";
		case SHAPE_MNEMONIC:
			return "iconMnemonic";
		case SHAPE_DECORATOR_IN:
			return "decoratorIn";
		case SHAPE_DECORATOR_OUT:
			return "decoratorOut";
		case SHAPE_INDICATOR_COULD_NOT_EXIT:
			return "indicatorCouldNotExit";
		case SHAPE_INDICATORS:
			return "iconIndicators";
		default:
			return super.getNameOfShape(id);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int id)
	{
		// The three group ids return SHAPE_GROUP. Their members are listed by
		// getShapeGroupContent.
		switch (id)
		{
		case NO_SHAPE_INDEX:
		case SHAPE_ROOT_GROUP:
		case SHAPE_INFO:
			return SHAPE_GROUP;
		case SHAPE_CLICK_SENSOR:
			return SHAPE_POLYLINE;
		case SHAPE_INFO_IN:
		case SHAPE_INFO_OUT:
		case SHAPE_INFO_SIZE:
			return SHAPE_TEXT;
		case SHAPE_BACKGROUND:
			return SHAPE_RECTANGLE;
		case SHAPE_INFO_BUTTON:
			return SHAPE_POLYLINE;
		case SHAPE_INFO_BUTTON_LINE:
			return SHAPE_LINE;
		case SHAPE_BAR_ACTIVE:
			return SHAPE_RECTANGLE;
		case SHAPE_MNEMONIC_LINE:
			return SHAPE_LINE;
		case SHAPE_POLYLINE4:
			return SHAPE_POLYLINE;
		case SHAPE_OVAL1:
			return SHAPE_OVAL;
		case SHAPE_CURVE2:
			return SHAPE_CURVE;
		case SHAPE_RECTANGLE6:
			return SHAPE_RECTANGLE;
		case SHAPE_MNEMONIC:
			return SHAPE_GROUP;
		case SHAPE_DECORATOR_IN:
		case SHAPE_DECORATOR_OUT:
		case SHAPE_INDICATOR_COULD_NOT_EXIT:
			return SHAPE_OVAL;
		case SHAPE_INDICATORS:
			return SHAPE_GROUP;
		default:
			return super.getShapeType(id);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeVisible(int id)
	{
		// 14, 15 and 16 are the shape ids of the embedded Delay's matching indicators
		switch (id)
		{
		case SHAPE_DECORATOR_IN:
			return wait.isShapeVisible(14);
		case SHAPE_DECORATOR_OUT:
			return wait.isShapeVisible(15);
		case SHAPE_INDICATOR_COULD_NOT_EXIT:
			return wait.isShapeVisible(16);
		case SHAPE_INFO:
			// The info panel shows only while the counters are visible, which onShapeClick
			// controls.
			return isCountersVisible();
		default:
			return super.isShapeVisible(id);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(int id, int ref)
	{
		switch (id)
		{
		case SHAPE_CLICK_SENSOR:
			return 51;
		case SHAPE_INFO_IN:
			return -1;
		case SHAPE_INFO_OUT:
			return 41;
		case SHAPE_INFO_SIZE:
			return 20;
		case SHAPE_INFO:
			return 50;
		case SHAPE_BACKGROUND:
			return 50;
		case SHAPE_INFO_BUTTON:
			return 80;
		case SHAPE_INFO_BUTTON_LINE:
			return 80;
		case SHAPE_BAR_ACTIVE:
			return 50;
		case SHAPE_MNEMONIC_LINE:
			return -1;
		case SHAPE_POLYLINE4:
			return 7;
		case SHAPE_OVAL1:
			return -8.125;
		case SHAPE_CURVE2:
			return -11;
		case SHAPE_RECTANGLE6:
			return -9.625;
		case SHAPE_MNEMONIC:
			return 71;
		case SHAPE_DECORATOR_IN:
			return 0;
		case SHAPE_DECORATOR_OUT:
			return 40;
		case SHAPE_INDICATOR_COULD_NOT_EXIT:
			return 40;
		case SHAPE_INDICATORS:
			return 50;
		default:
			return super.getShapeX(id,ref);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(int id, int ref)
	{
		switch (id)
		{
		case SHAPE_CLICK_SENSOR:
			return 36;
		case SHAPE_INFO_IN:
			return 0;
		case SHAPE_INFO_OUT:
			return 0;
		case SHAPE_INFO_SIZE:
			return -27;
		case SHAPE_INFO:
			return 50;
		case SHAPE_BACKGROUND:
			return 35;
		case SHAPE_INFO_BUTTON:
			return 35;
		case SHAPE_INFO_BUTTON_LINE:
			return 35;
		case SHAPE_BAR_ACTIVE:
			return 35;
		case SHAPE_MNEMONIC_LINE:
			return 1;
		case SHAPE_POLYLINE4:
			return -3;
		case SHAPE_OVAL1:
			return -7.75;
		case SHAPE_CURVE2:
			return -8;
		case SHAPE_RECTANGLE6:
			return -3.25;
		case SHAPE_MNEMONIC:
			return 57;
		case SHAPE_DECORATOR_IN:
			return 0;
		case SHAPE_DECORATOR_OUT:
			return 0;
		case SHAPE_INDICATOR_COULD_NOT_EXIT:
			return 0;
		case SHAPE_INDICATORS:
			return 50;
		default:
			return super.getShapeY(id,ref);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int id, int ref)
	{
		switch (id)
		{
		case SHAPE_CLICK_SENSOR:
			return null;
		case SHAPE_BACKGROUND:
			return null;
		case SHAPE_INFO_BUTTON:
			return null;
		case SHAPE_INFO_BUTTON_LINE:
			return UtilitiesColor.white;
		case SHAPE_BAR_ACTIVE:
			return null;
		case SHAPE_MNEMONIC_LINE:
			return UtilitiesColor.white;
		case SHAPE_POLYLINE4:
			return UtilitiesColor.white;
		case SHAPE_OVAL1:
			return null;
		case SHAPE_CURVE2:
			return UtilitiesColor.white;
		case SHAPE_RECTANGLE6:
			return null;
		case SHAPE_DECORATOR_IN:
			return null;
		case SHAPE_DECORATOR_OUT:
			return null;
		case SHAPE_INDICATOR_COULD_NOT_EXIT:
			return null;
		default:
			return super.getShapeLineColor(id,ref);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int id, int ref)
	{
		switch (id)
		{
		case SHAPE_INFO_IN:
			return UtilitiesColor.blue;
		case SHAPE_INFO_OUT:
			return UtilitiesColor.blue;
		case SHAPE_INFO_SIZE:
			return UtilitiesColor.blue;
		case SHAPE_BACKGROUND:
			// The background fill changes once the in port has counted at least one entity.
			return ShapeStyles.fillForCount(in.count()>0);
		case SHAPE_INFO_BUTTON:
			return ShapeStyles.infoButtonFill;
		case SHAPE_BAR_ACTIVE:
			return ShapeStyles.barActiveFill;
		case SHAPE_OVAL1:
			return UtilitiesColor.white;
		case SHAPE_RECTANGLE6:
			return UtilitiesColor.white;
		case SHAPE_DECORATOR_IN:
			return ShapeStyles.decoratorInFill;
		case SHAPE_DECORATOR_OUT:
			return ShapeStyles.decoratorOutFill;
		case SHAPE_INDICATOR_COULD_NOT_EXIT:
			return ShapeStyles.indicatorFill;
		default:
			return super.getShapeFillColor(id,ref);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int id, int ref)
	{
		switch (id)
		{
		case SHAPE_CLICK_SENSOR:
			return LINE_STYLE_SOLID;
		case SHAPE_BACKGROUND:
			return LINE_STYLE_SOLID;
		case SHAPE_INFO_BUTTON:
			return LINE_STYLE_SOLID;
		case SHAPE_INFO_BUTTON_LINE:
			return LINE_STYLE_SOLID;
		case SHAPE_BAR_ACTIVE:
			return LINE_STYLE_SOLID;
		case SHAPE_MNEMONIC_LINE:
			return LINE_STYLE_SOLID;
		case SHAPE_POLYLINE4:
			return LINE_STYLE_SOLID;
		case SHAPE_OVAL1:
			return LINE_STYLE_SOLID;
		case SHAPE_CURVE2:
			return LINE_STYLE_SOLID;
		case SHAPE_RECTANGLE6:
			return LINE_STYLE_SOLID;
		case SHAPE_DECORATOR_IN:
			return LINE_STYLE_SOLID;
		case SHAPE_DECORATOR_OUT:
			return LINE_STYLE_SOLID;
		case SHAPE_INDICATOR_COULD_NOT_EXIT:
			return LINE_STYLE_SOLID;
		default:
			return super.getShapeLineStyle(id,ref);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int id, int ref)
	{
		switch (id)
		{
		// The mnemonic strokes are drawn 2 wide. The decorators and the indicator have no outline.
		case SHAPE_MNEMONIC_LINE:
			return 2;
		case SHAPE_POLYLINE4:
			return 2;
		case SHAPE_CURVE2:
			return 2;
		case SHAPE_DECORATOR_IN:
			return 0;
		case SHAPE_DECORATOR_OUT:
			return 0;
		case SHAPE_INDICATOR_COULD_NOT_EXIT:
			return 0;
		default:
			return super.getShapeLineWidth(id,ref);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDx(int id, int ref)
	{
		switch (id)
		{
		case SHAPE_MNEMONIC_LINE:
			return 8;
		case SHAPE_INFO_BUTTON_LINE:
			return 10;
		default:
			return super.getShapeLineDx(id,ref);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDy(int id, int ref)
	{
		switch (id)
		{
		case SHAPE_MNEMONIC_LINE:
			return 0;
		case SHAPE_INFO_BUTTON_LINE:
			return 10;
		default:
			return super.getShapeLineDy(id,ref);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int id, int ref)
	{
		switch (id)
		{
		case SHAPE_OVAL1:
			return 4;
		case SHAPE_BACKGROUND:
			return 40;
		case SHAPE_BAR_ACTIVE:
			// The active bar is drawn against a full width of 40, matching the background, and is
			// styled differently while `wait` holds at least one entity.
			return ShapeStyles.barWidth(this, size() > 0, 40);
		case SHAPE_RECTANGLE6:
			return 3;
		case SHAPE_DECORATOR_IN:
			return 8;
		case SHAPE_DECORATOR_OUT:
			return 8;
		case SHAPE_INDICATOR_COULD_NOT_EXIT:
			return 12;
		default:
			return super.getShapeWidth(id,ref);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeHeight(int id, int ref)
	{
		switch (id)
		{
		case SHAPE_OVAL1:
			return 80;
		case SHAPE_BACKGROUND:
			return 30;
		case SHAPE_BAR_ACTIVE:
			return 30;
		case SHAPE_RECTANGLE6:
			return 9;
		case SHAPE_DECORATOR_IN:
			return 80;
		case SHAPE_DECORATOR_OUT:
			return 80;
		case SHAPE_INDICATOR_COULD_NOT_EXIT:
			return 20;
		default:
			return super.getShapeHeight(id,ref);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int id, int ref)
	{
		switch (id)
		{
		case SHAPE_OVAL1:
			return 2;
		case SHAPE_DECORATOR_IN:
			return 4;
		case SHAPE_DECORATOR_OUT:
			return 4;
		case SHAPE_INDICATOR_COULD_NOT_EXIT:
			return 6;
		default:
			return super.getShapeRadiusX(id,ref);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int id, int ref)
	{
		switch (id)
		{
		case SHAPE_OVAL1:
			// Each radius in Y is taken from the radius in X, so these shapes are round. Example:
			// SHAPE_OVAL1 uses 2 on both axes, and the indicator uses 6.
			return getShapeRadiusX(id,ref);
		case SHAPE_DECORATOR_IN:
			return getShapeRadiusX(id,ref);
		case SHAPE_DECORATOR_OUT:
			return getShapeRadiusX(id,ref);
		case SHAPE_INDICATOR_COULD_NOT_EXIT:
			return getShapeRadiusX(id,ref);
		default:
			return super.getShapeRadiusY(id,ref);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int id, int ref)
	{
		switch (id)
		{
		// Each count must match the length of the point arrays returned for the same shape: 5 for
		// the click sensor, 3 for polyline4 and the info button, and 12 for curve2.
		case SHAPE_CLICK_SENSOR:
			return 5;
		case SHAPE_POLYLINE4:
			return 3;
		case SHAPE_CURVE2:
			return 12;
		case SHAPE_INFO_BUTTON:
			return 3;
		default:
			return super.getShapeNPoints(id,ref);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeClosed(int id, int ref)
	{
		switch (id)
		{
		case SHAPE_CLICK_SENSOR:
			return true;
		case SHAPE_INFO_BUTTON:
			return true;
		default:
			return super.isShapeClosed(id,ref);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeWithManualControlPoints(int id, int ref)
	{
		switch (id)
		{
		// Only curve2 supplies its own control points, which are the 12 entries of curvePointsDx
		// and curvePointsDy.
		case SHAPE_CURVE2:
			return true;
		default:
			return super.isShapeWithManualControlPoints(id,ref);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int id, int ref)
	{
		switch (id)
		{
		case SHAPE_CLICK_SENSOR:
			return iconPointsDx;
		case SHAPE_POLYLINE4:
			return line4PointsDx;
		case SHAPE_CURVE2:
			return curvePointsDx;
		case SHAPE_INFO_BUTTON:
			return polylinePointsDx;
		default:
			return super.getShapePointsDx(id,ref);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int id, int ref)
	{
		switch (id)
		{
		case SHAPE_CLICK_SENSOR:
			return iconPointsDy;
		case SHAPE_POLYLINE4:
			return line4PointsDy;
		case SHAPE_CURVE2:
			return curvePointsDy;
		case SHAPE_INFO_BUTTON:
			return polylinePointsDy;
		default:
			return super.getShapePointsDy(id,ref);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Object getShapeText(int id, int ref)
	{
		switch (id)
		{
		case SHAPE_INFO_IN:
			// The counters show how many entities have passed in, how many have passed out, and
			// how many are waiting now.
			return in.count();
		case SHAPE_INFO_OUT:
			return out.count();
		case SHAPE_INFO_SIZE:
			return size();
		default:
			return super.getShapeText(id,ref);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Font getShapeFont(int id, int ref)
	{
		switch (id)
		{
		case SHAPE_INFO_IN:
			// inCountFont, sansSerifFont and sizeFont all refer to the same 10-point SansSerif
			// Font object. The chained assignment in the static initialiser sets sansSerifFont
			// first, and sizeFont copies it afterwards.
			return sansSerifFont;
		case SHAPE_INFO_OUT:
			return inCountFont;
		case SHAPE_INFO_SIZE:
			return sizeFont;
		default:
			return super.getShapeFont(id,ref);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int id, int ref)
	{
		switch (id)
		{
		case SHAPE_INFO_IN:
			return ALIGNMENT_RIGHT;
		case SHAPE_INFO_OUT:
			return ALIGNMENT_LEFT;
		case SHAPE_INFO_SIZE:
			return ALIGNMENT_CENTER;
		default:
			return super.getShapeTextAlignment(id,ref);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int id)
	{
		switch (id)
		{
		case SHAPE_ROOT_GROUP:
			return null;
		default:
			return super.getPersistentShape(id);
		}
	}

	/** @xjal ignore **/
	@MireMexInternalCodegenAPI private static double[] createIconPointsDx()
	{
		// Five points outlining the click sensor, closed by isShapeClosed.
		return new double[] {0, 0, 38, 38, 29};
	}

	/** @xjal ignore **/
	@MireMexInternalCodegenAPI private static double[] createIconPointsDy()
	{
		return new double[] {0, 28, 28, 9, 0};
	}

	/** @xjal ignore **/
	@MireMexInternalCodegenAPI private static double[] createPolylinePointsDx()
	{
		return new double[] {0, 10, 10};
	}

	/** @xjal ignore **/
	@MireMexInternalCodegenAPI private static double[] createPolylinePointsDy()
	{
		return new double[] {0, 10, 0};
	}

	/** @xjal ignore **/
	@MireMexInternalCodegenAPI private static double[] createLine4PointsDx()
	{
		// Three points forming the arrowhead of polyline4.
		return new double[] {0, 4, 0};
	}

	/** @xjal ignore **/
	@MireMexInternalCodegenAPI private static double[] createLine4PointsDy()
	{
		return new double[] {0, 4, 8};
	}

	/** @xjal ignore **/
	@MireMexInternalCodegenAPI private static double[] createCurvePointsDx()
	{
		return new double[] {0, 0, -2.375, -2.25, -2.125, -0.75, 3.375, 7.5, 6.5, 6.5, 5.5, 2.3333333333333335};
	}

	/** @xjal ignore **/
	@MireMexInternalCodegenAPI private static double[] createCurvePointsDy()
	{
		return new double[] {0, 0, 0.625, 2.0, 3.375, 6.0, 4.125, 2.25, 9.25, 9.25, 7.916666666666668, 0.3333333333333333};
	}

	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D g, boolean _presentation, boolean _command)
	{
		// The superclass always gets _command as true. This block's own ports, parameters,
		// variables and functions are drawn afterwards.
		super.drawModelElements(panel,g,_presentation,true);
		drawPorts(panel,g,_presentation,_command);
		drawParameters(panel,g,_presentation);
		drawPlainVariables(panel,g,_presentation);
		drawFunctions(panel,g,_presentation);
	}

	/** @xjal ignore **/
	@MireMexInternalCodegenAPI
	private void drawPorts(Panel panel, Graphics2D g, boolean _presentation, boolean _command)
	{
		// Ports are hidden only when presentation and command mode are both on.
		if (_command && _presentation)
		{
			return;
		}
		drawPort(panel,g,50,50,-10,-20,null, in);
		drawPort(panel,g,90,50,-10,-20,null, out);
	}

	/** @xjal ignore **/
	@MireMexInternalCodegenAPI
	private void drawParameters(Panel panel, Graphics2D g, boolean _presentation)
	{
		// Every entry is drawn only outside presentation mode. Only destinationType passes its
		// current value. The callback entries pass null with flag 4096.
		if (!_presentation)
			drawParameter(panel,g,350,50,10,0,"resources",null, 4096);
		if (!_presentation)
		{
			drawParameter(panel,g,350,150,10,0,"destinationType",destinationType, 0);
		}
		if (!_presentation)
			drawParameter(panel,g,400,190,10,0,"destinationNode",null, 4096);
		if (!_presentation)
			drawParameter(panel,g,400,230,10,0,"destinationAttractor",null, 4096);
		if (!_presentation)
			drawParameter(panel,g,400,290,10,0,"destinationResource",null, 4096);
		if (!_presentation)
			drawParameter(panel,g,350,400,15,0,"onEnter",null, 4096);
		if (!_presentation)
			drawParameter(panel,g,350,450,15,0,"onExit",null, 4096);
	}

	/** @xjal ignore **/
	@MireMexInternalCodegenAPI
	private void drawPlainVariables(Panel panel, Graphics2D g, boolean _presentation)
	{
		// The positions here must match the hit tests in inspectPlainVariables. For example,
		// DEST_NODE is at (370, 170) in both places.
		if (!_presentation)
		{
			drawPlainVariable(panel,g,370,170,10,0,"DEST_NODE",DEST_NODE,true);
		}
		if (!_presentation)
		{
			drawPlainVariable(panel,g,370,250,10,0,"DEST_ENTITY",DEST_ENTITY,true);
		}
		if (!_presentation)
		{
			drawPlainVariable(panel,g,370,270,10,0,"DEST_RESOURCE",DEST_RESOURCE,true);
		}
		if (!_presentation)
		{
			drawPlainVariable(panel,g,370,310,10,0,"DEST_RESOURCE_HOME",DEST_RESOURCE_HOME,true);
		}
		if (!_presentation)
		{
			drawPlainVariable(panel,g,370,210,10,0,"DEST_ATTRACTOR",DEST_ATTRACTOR,true);
		}
	}

	/** @xjal ignore **/
	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel panel, Graphics2D g, boolean _presentation)
	{
		if (!_presentation)
			drawFunction(panel,g,550,50,10,0,"size");
		if (!_presentation)
		{
			drawFunction(panel,g,50,400,10,0,"remove");
		}
		if (!_presentation)
		{
			drawFunction(panel,g,50,420,10,0,"suspend");
		}
		if (!_presentation)
		{
			drawFunction(panel,g,50,440,10,0,"resume");
		}
	}

	/** @xjal ignore **/
	@MireMexInternalCodegenAPI
	private boolean inspectPorts(Panel panel, double x, double y, boolean _presentation, boolean _command)
	{
		if (_command && _presentation)
		{
			return false;
		}
		// The hit points are the same coordinates drawPorts uses, (50, 50) for in and (90, 50) for
		// out.
		if (modelElementContains(x,y,50,50))
		{
			panel.addInspect(50,50,this,"in");
			return true;
		}
		if (modelElementContains(x,y,90,50))
		{
			panel.addInspect(90,50,this,"out");
			return true;
		}
		return false;
	}

	/** @xjal ignore **/
	@MireMexInternalCodegenAPI
	private boolean inspectParameters(Panel panel, double x, double y, boolean _presentation)
	{
		// Only destinationType can be inspected. The callback parameters are drawn but not
		// clickable.
		if (!_presentation && modelElementContains(x,y,350,150))
		{
			panel.addInspect(350,150,this,"destinationType");
			return true;
		}
		return false;
	}

	/** @xjal ignore **/
	@MireMexInternalCodegenAPI
	private boolean inspectPlainVariables(Panel panel, double x, double y, boolean _presentation)
	{
		if (!_presentation && modelElementContains(x, y, 370,170))
		{
			panel.addInspect(370,170,this,"DEST_NODE");
			return true;
		}
		if (!_presentation && modelElementContains(x, y, 370,250))
		{
			panel.addInspect(370,250,this,"DEST_ENTITY");
			return true;
		}
		if (!_presentation && modelElementContains(x, y, 370,270))
		{
			panel.addInspect(370,270,this,"DEST_RESOURCE");
			return true;
		}
		if (!_presentation && modelElementContains(x, y, 370,310))
		{
			panel.addInspect(370,310,this,"DEST_RESOURCE_HOME");
			return true;
		}
		if (!_presentation && modelElementContains(x, y, 370,210))
		{
			panel.addInspect(370,210,this,"DEST_ATTRACTOR");
			return true;
		}
		return false;
	}

	/** @xjal ignore **/
	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double x, double y, int button, boolean _presentation, boolean _command)
	{
		// Parameters are tried before variables, and variables before ports. The first one hit
		// wins, and the superclass is asked only if none matches.
		if (inspectParameters(panel,x,y, _presentation))
		{
			return true;
		}
		if (inspectPlainVariables(panel,x,y, _presentation))
		{
			return true;
		}
		if (inspectPorts(panel,x,y, _presentation, _command))
		{
			return true;
		}
		return super.onClickModelAt(panel,x,y,button, _presentation,true);
	}

	//ports

	public FlowchartMappedPort in = new FlowchartMappedPort(this);
	/**
	 * Neither port holds entities itself. doCreate maps in and out onto wait's ports.
	 */
	public FlowchartMappedPort out = new FlowchartMappedPort(this);

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?,?> port)
	{
		if (port==in)
		{
			return "in";
		}
		if (port==out)
		{
			return "out";
		}
		return super.getNameOf(port);
	}

	//constructor

	public ResourceSendTo(Engine _root, Agent _owner, AgentList<? extends ResourceSendTo> _popOwner)
	{
		// The embedded blocks are built here but not configured or created. That happens later in
		// doCreate.
		super(_root, _owner, _popOwner);
		createBlocks();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal()
	{
		super.onOwnerChanged_xjal();
	}
	//xjal instantiateBaseStructure

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal()
	{
		// Builds a fresh set of embedded blocks, replacing any built before.
		super.instantiateBaseStructure_xjal();
		createBlocks();
	}

	//xjal createBlocks

	@MireMexInternalCodegenAPI
	private void createBlocks()
	{
		// All four are anonymous subclasses bound to this instance, so their callbacks reach the
		// resolvers and counters of this block.
		wait = createWaitDelay();
		enter = createEnterBlock();
		exit = createExitBlock();
		move = createMoveBlock();
	}

	//xjal empty

	@MireMexInternalCodegenAPI
	private static void emptyAfterStructure()
	{
	}
	//default constructor
	public ResourceSendTo()
	{
	}
	//xjal constructor

	/** @xjal ignore **/
	public ResourceSendTo(DestinationType destinationType)
	{
		// This constructor does not call createBlocks, so wait, enter, exit and move stay null
		// until instantiateBaseStructure_xjal runs.
		super();
		markParametersAreSet();
		this.destinationType = destinationType;
	}

	//xjal empty
	@MireMexInternalCodegenAPI
	private static void emptyAfterConstructors()
	{
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate()
	{
		// Each block is configured before it is created. Because setupMoveDefaults reads
		// destinationType, the parameter must already be set. `wait` is not connected to `enter`:
		// units reach `enter` only through enter.take in takeResources.
		super.doCreate();
		configureWaitDelay(wait);
		createWaitBlock(wait);
		configureEnterBlock(enter);
		createEnterBlockInstance(enter);
		createExitBlockInstance(exit);
		configureMoveBlock(move);
		createMoveBlockInstance(move);
		in.map(wait.in);
		out.map(wait.out);
		// The internal chain is enter, then move, then exit. Every unit that is taken ends up in
		// exit's onExit, which releases one reservation count.
		move.in.connect(enter.out);
		exit.in.connect(move.out);
		setupInitialConditions_xjal(ResourceSendTo.class);
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension e)
	{
		// Only extensions that are both spatial and aware of the space type get the speed 1/60,
		// which is about 0.0167 in the MPS unit.
		if (e instanceof ExtAgentWithSpatialMetrics && e instanceof ExtWithSpaceType)
		{
			((ExtAgentWithSpatialMetrics)e).setSpeed(1/60d,MPS);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart()
	{
		// Starting happens after doCreate has wired the blocks, with the superclass first and then
		// each embedded block.
		super.doStart();
		wait.start();
		enter.start();
		exit.start();
		move.start();
	}
	//setup plain variables

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal()
	{
	}
	//xjal empty
	@MireMexInternalCodegenAPI
	private static void emptyAfterPlainVariables()
	{
	}
	//xjal embedded objects

	@Override
	public List<Object> getEmbeddedObjects()
	{
		// The embedded blocks are appended after whatever the superclass reports. A new list is
		// created when the superclass returns null.
		List<Object> result = super.getEmbeddedObjects();
		if (result==null)
		{
			result = new LinkedList<>();
		}
		result.add(wait);
		result.add(enter);
		result.add(exit);
		result.add(move);
		return result;
	}

	//populationX interface

	@Override
	public AgentList<? extends ResourceSendTo> getPopulation()
	{
		return super.getPopulation();
	}

	@Override
	public List<? extends ResourceSendTo> agentsInRange(double d)
	{
		return super.agentsInRange(d);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy()
	{
		// Ports and embedded blocks are destroyed before the superclass, in the same order they
		// are declared.
		in.onDestroy();
		out.onDestroy();
		wait.onDestroy();
		enter.onDestroy();
		exit.onDestroy();
		move.onDestroy();
		super.onDestroy();
	}
}
