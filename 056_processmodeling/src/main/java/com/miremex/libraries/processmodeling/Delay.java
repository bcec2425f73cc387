package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.analysis.StatisticsContinuous;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AnimationMovingLocationProvider;
import com.miremex.engine.markup.AnimationStaticLocationProvider;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.engine.presentation.ViewArea;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * The Delay block holds entities for a period of time and then releases them.
 * <p>
 * In the {@link Type#TIMEOUT} mode the 'delayTime' parameter is evaluated for every incoming entity
 * and the entities are released in the order of their release times.
 * <p>
 * In the {@link Type#MANUAL} mode an entity stays in the block until it is released
 * with the stopDelay() function call.
 * <p>
 * If the capacity is limited and reached, incoming entities wait at the input port.
 */
@SuppressWarnings({"UnusedDeclaration", "unused", "RedundantCast", "RedundantSuperInnerClassConstructorCall", "WeakerAccess"})
public class Delay<T extends Agent> extends DEBlockResCompatible implements EntityContainer<T>, EntityLocationUpdater, ResourceCompatibleBlock, Iterable<T> {

	/******************************************************************
	 * Design parameters
	 ******************************************************************/
	/**
	 * A type of the Delay block: the mode for releasing entities from the block.
	 */
	public Type type;

	/**
	 * An entity capacity of the delay block.
	 * Once the block reaches its capacity any further entities have to wait to enter the block.
	 */
	public int capacity;

	/**
	 * If this mode is on, the block has no limits on number of entities.
	 */
	public boolean maximumCapacity;

	/**
	 * Entity location on the Delay block's shape while the entity resides in the block (optional).
	 * <p>
	 * With an AnimationMovingLocationProvider the entity moves along the path
	 * from the moment it enters the block until its delay expires.
	 * </p>
	 */
	public AnimationStaticLocationProvider entityLocation;

	/**
	 * Defines whether Delay should work in push or pull transfer protocol.
	 */
	public boolean pushProtocol;

	/**
	 * If true, the entity location is restored on exit from the block.
	 */
	public boolean restoreEntityLocationOnExit;

	/**
	 * Force statistics collection.
	 */
	public boolean forceStatisticsCollection;


	/******************************************************************
	 * Internal variables
	 ******************************************************************/

	@MireMexInternalCodegenAPI
	private static String[] parameterNames;

	/**
	 * Delayed entities: the release queue in TIMEOUT mode, the manual queue in MANUAL mode.
	 */
	@MireMexCustomSerialization
	private transient Collection<T> delayedAgents;

	/**
	 * Queue of delayed agents with <code>type==TIMEOUT</code>, sorted by the time of delay expiration and then by sorting key.
	 */
	@MireMexCustomSerialization
	private transient java.util.Queue<T> releaseQueue;

	/**
	 * Delayed agents with <code>type==MANUAL</code>, in the order of entering.
	 */
	private LinkedHashSet<T> manualQueue;


	private static final Comparator<Agent> releaseOrder = new ReleaseComparator();

	/**
	 * If <code>false</code>, the block is dispatching agents and does not reschedule the release event.
	 * Otherwise it's <code>true</code>.
	 */
	private boolean dispatching;

	private double suspendedAt;
	private double lastCoordinatesTime;

	private static final long SORTING_KEY_MASK = 4503599627370495L;

	/**
	 * Alias for the TIMEOUT type of Delay block.
	 */
	public static final Type TIMEOUT = Type.TIMEOUT;

	/**
	 * Alias for the MANUAL type of Delay block.
	 */
	public static final Type MANUAL = Type.MANUAL;

	/**
	 * Agents suspended individually. They are kept from the moment of
	 * {@link #suspend(Agent)} call and until {@link #resume(Agent)} call.
	 */
	private LinkedHashSet<T> suspendedEntities = new LinkedHashSet<T>();

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = null;

	/**
	 * Event expiring at next agent dispatch moment.
	 */
	public EventTimeout nextRelease = new EventTimeout(this);

	/**
	 * Event servicing {@link #suspend(double)} and resume operations.
	 */
	public EventTimeout suspendResume = new EventTimeout(this);

	@MireMexInternalCodegenAPI
	private static short spareShortValue = 0;

	@MireMexInternalAPI
	public OutputBuffer<T> output;
	@MireMexInternalAPI
	public InputBlock<T> input;
	@MireMexInternalAPI
	public AsynchronousSingleAction_xjal acceptPendingEntitiesAsync;

	private static final long serialVersionUID = -6917483942727548103L;

	/**
	 * Release policy.
	 */
	public enum Type {
		/**
		 * In the Timeout mode, the entities will stay in the Delay block for a specified period of time.
		 */
		TIMEOUT,
		/**
		 * In the manual mode, Delay delays all entities until stopDelay() is called.
		 */
		MANUAL
	}

	/******************************************************************
	 * Events
	 ******************************************************************/

	/**
	 * Activated when the entity enters the block regardless of release mode.
	 *
	 * <br>
	 * @param at         entity
	 * @param stayFor    time period which entity stays in the Delay block
	 */
	public void onEnter(T at, double stayFor){}

	/**
	 * Activated when the entity appears at the block's output and is ready to exit the block.
	 * 
	 * <br>
	 * @param at the {@code Agent} to be released
	 */
	public void onAtExit(T at){}

	/**
	 *  Invoked when an entity leaves the block.
	 *  
	 *  <br>
	 *  @param at the entity that has left the block
	 */
	public void onExit(T at){}

	/**
	 *  Invoked when an entity is removed from the block.
	 *
	 *  <br>
	 *  @param at the entity that has been removed
	 */
	@Override
	public void onRemove(T at){}

	/******************************************************************
	 * main() parameters
	 ******************************************************************/

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		type = _type_DefaultValue_xjal();
		capacity = _capacity_DefaultValue_xjal();
		maximumCapacity = _maximumCapacity_DefaultValue_xjal();
		entityLocation = _entityLocation_DefaultValue_xjal();
		pushProtocol = _pushProtocol_DefaultValue_xjal();
		restoreEntityLocationOnExit = _restoreEntityLocationOnExit_DefaultValue_xjal();
		forceStatisticsCollection = _forceStatisticsCollection_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String parameterName, Object parameterValue, boolean callOnChange) {
		switch(parameterName){
			case "type":
			// With callOnChange the setter runs its reaction and onChange. Otherwise only the
			// field is written.
			if(callOnChange)
				set_type((Type) parameterValue);
			else this.type = (Type) parameterValue;
			return true;
			case "capacity":
			// Any boxed number is accepted and truncated to int.
			if(callOnChange)
				set_capacity(((Number) parameterValue).intValue());
			else this.capacity = ((Number) parameterValue).intValue();
			return true;
			case "maximumCapacity":
			if(callOnChange)
				set_maximumCapacity((Boolean) parameterValue);
			else this.maximumCapacity = (Boolean) parameterValue;
			return true;
			case "entityLocation":
			if(callOnChange)
				set_entityLocation((AnimationStaticLocationProvider) parameterValue);
			else this.entityLocation = (AnimationStaticLocationProvider) parameterValue;
			return true;
			case "pushProtocol":
			if(callOnChange)
				set_pushProtocol((Boolean) parameterValue);
			else this.pushProtocol = (Boolean) parameterValue;
			return true;
			case "restoreEntityLocationOnExit":
			if(callOnChange)
				set_restoreEntityLocationOnExit((Boolean) parameterValue);
			else this.restoreEntityLocationOnExit = (Boolean) parameterValue;
			return true;
			case "forceStatisticsCollection":
			if(callOnChange)
				set_forceStatisticsCollection((Boolean) parameterValue);
			else this.forceStatisticsCollection = (Boolean) parameterValue;
			return true;
		}
		return super.setParameter(parameterName, parameterValue, callOnChange);
	}

	@Override
	public <T> T getParameter(String parameterName) {
		switch(parameterName){
			case "type":
			return (T)this.type;
			case "capacity":
			return (T)Integer.valueOf(this.capacity);
			case "maximumCapacity":
			return (T)Boolean.valueOf(this.maximumCapacity);
			case "entityLocation":
			return (T)this.entityLocation;
			case "pushProtocol":
			return (T)Boolean.valueOf(this.pushProtocol);
			case "restoreEntityLocationOnExit":
			return (T)Boolean.valueOf(this.restoreEntityLocationOnExit);
			case "forceStatisticsCollection":
			return (T)Boolean.valueOf(this.forceStatisticsCollection);
		}
		return (T)super.getParameter(parameterName);
	}

	@Override
	public String[] getParameterNames() {
		String[] names = parameterNames;
		if (names == null) {
			// Computed once and shared by all instances through the static field.
			List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			list.add("type");
			list.add("capacity");
			list.add("maximumCapacity");
			list.add("entityLocation");
			list.add("pushProtocol");
			list.add("restoreEntityLocationOnExit");
			list.add("forceStatisticsCollection");
			parameterNames = names = list.toArray(new String[list.size()]);
		}
		return names;
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double delayTime(T agent) {
		return triangular(0.5D, 1, 1.5D);
	}

	public final double delayTime(T agent, TimeUnits unit) {
		return SECOND.convertTo(delayTime(agent), unit);
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsForCodeOf_delayTime() {
		return SECOND;
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsOf_delayTime() {
		return SECOND;
	}

	@MireMexInternalCodegenAPI
	public Type _type_DefaultValue_xjal() {
		return TIMEOUT;
	}

	public void set_type(Type a2) {
		if (a2 == this.type)
			return;
		this.type = a2;
		validateType();
		onChange();
	}

	private void reinitType() {
		this.validateType();
	}

	/**
	 * The type can't be changed at runtime.
	 */
	@MireMexInternalCodegenAPI
	private void validateType() {
		this.error(Messages.format(Messages.PARAMETER_CHANGE_NOT_SUPPORTED, "type"));
	}

	@MireMexInternalCodegenAPI
	public int _capacity_DefaultValue_xjal() {
		return 1;
	}

	public void set_capacity(int a2) {
		if (a2 == this.capacity)
			return;
		this.capacity = a2;
		refreshCapacityState();
		onChange();
	}

	private void refreshCapacity() {
		this.refreshCapacityState();
	}

	@MireMexInternalCodegenAPI
	private void refreshCapacityState() {
		// Raising a limited capacity pulls waiting entities in at once. With unlimited capacity
		// nothing is done here.
		if (!this.maximumCapacity)
			this.acceptPendingEntities(false);
	}

	@MireMexInternalCodegenAPI
	public boolean _maximumCapacity_DefaultValue_xjal() {
		return false;
	}

	public void set_maximumCapacity(boolean a2) {
		if (a2 == this.maximumCapacity)
			return;
		this.maximumCapacity = a2;
		onChange();
	}

	private void resetMaximumCapacity() {
	}

	@MireMexInternalCodegenAPI
	private static void initShapes() {
	}

	@MireMexInternalCodegenAPI
	public AnimationStaticLocationProvider _entityLocation_DefaultValue_xjal() {
		return null;
	}

	public void set_entityLocation(AnimationStaticLocationProvider a2) {
		if (a2 == this.entityLocation)
			return;
		this.entityLocation = a2;
		applyEntityLocation();
		onChange();
	}

	private void refreshEntityLocation() {
		this.applyEntityLocation();
	}

	@MireMexInternalCodegenAPI
	private void applyEntityLocation() {
		TransferExt.checkEntityLocation(this.entityLocation);
	}

	@MireMexInternalCodegenAPI
	public boolean _pushProtocol_DefaultValue_xjal() {
		return false;
	}

	public void set_pushProtocol(boolean a2) {
		if (a2 == this.pushProtocol)
			return;
		this.pushProtocol = a2;
		applyPushProtocol();
		onChange();
	}

	private void refreshPushProtocol() {
		this.applyPushProtocol();
	}

	@MireMexInternalCodegenAPI
	private void applyPushProtocol() {
		boolean a2 = this.pushProtocol;
		// The inner output buffer carries the protocol, so the setting is forwarded there.
		this.output.set_pushProtocol(a2);
	}

	@MireMexInternalCodegenAPI
	public boolean _restoreEntityLocationOnExit_DefaultValue_xjal() {
		return true;
	}

	public void set_restoreEntityLocationOnExit(boolean a2) {
		if (a2 == this.restoreEntityLocationOnExit)
			return;
		this.restoreEntityLocationOnExit = a2;
		onChange();
	}

	private void resetRestoreFlag() {
	}

	@MireMexInternalCodegenAPI
	private static void initLayout() {
	}

	@MireMexInternalCodegenAPI
	public boolean _forceStatisticsCollection_DefaultValue_xjal() {
		return false;
	}

	public void set_forceStatisticsCollection(boolean a2) {
		if (a2 == this.forceStatisticsCollection)
			return;
		this.forceStatisticsCollection = a2;
		onChange();
	}

	private void resetStatistics() {
	}

	@MireMexInternalCodegenAPI
	private static void initStaticShapes() {
	}

	/**
	 * Returns the number of entities in the block, including suspended ones.
	 *
	 * @return number of entities in the block
	 **/
	@Override
	public int size() {
		// The count includes agents already at the output that have not yet left.
		return this.output.size() + this.delayedAgents.size()
				+ this.suspendedEntities.size();
	}

	/**
	 * Can be only applied when Delay's type is <code>Type.TIMEOUT</code>. Suspends delay related timers.
	 */
	public void suspend() {
		if (this.type != TIMEOUT)
			this.error("TIMEOUT type is required");
		// A second suspend() on a suspended block only cancels a pending timed resume. The block
		// then stays suspended until resume() is called, and the original suspension time is kept.
		if (this.isSuspended()) {
			this.suspendResume.reset();
			return;
		}
		// From here until resume, remaining times are measured up to this moment, so they stay
		// frozen.
		this.suspendedAt = this.time();
		this.nextRelease.reset();
	}

	/**
	 * Can be only applied when the Delay is suspended. Otherwise it produces runtime error.
	 * Resumes expiration of all agents, shifting their release times by the suspension duration.
	 */
	public void resume() {
		if (!this.isSuspended())
			this.error("Trying to resume Delay which isn't suspended");
		this.suspendResume.reset();
		final double dt = this.time() - this.suspendedAt;
		// The flag must be cleared before acceptPendingEntities. Otherwise scheduleNextRelease
		// would still see the block as suspended and would not restart nextRelease.
		this.suspendedAt = Double.NaN;
		// This shifts every release time by the suspension length. Suspended at 10 and resumed at
		// 14, an agent due at 15 becomes due at 19. A uniform shift keeps the relative order, so
		// changing the fields in place leaves the priority queue valid.
		if (!this.delayedAgents.isEmpty())
			for (Agent a : this.delayedAgents)
				((TransferState) a.ext(TransferExt.ProcessModelKeys)).spareDouble1 += dt;
		// Passing true reschedules nextRelease even when no pending entity enters. This is needed
		// because suspend() cancelled it.
		this.acceptPendingEntities(true);
	}

	/**
	 * Whether block is in suspend mode or not.
	 */
	public boolean isSuspended() {
		// NaN marks the running state. Any other value is the moment of suspension.
		if (Double.isNaN(this.suspendedAt))
			return false;
		return true;
	}
	
	public void onCreate() {
		switch (this.type) {
		case TIMEOUT:
			// delayedAgents is an alias of the mode's own collection. The collection of the other
			// mode stays null.
			this.delayedAgents = this.releaseQueue = new PriorityQueue<T>(11, releaseOrder);
			this.manualQueue = null;
			break;
		 case  MANUAL:
			 this.delayedAgents = this.manualQueue = new LinkedHashSet<T>();
			 this.releaseQueue = null;
			 break;
		default:
			this.delayedAgents = null;
			this.error("Unsupported type: %s", this.type);
			break;
		}
	}

	/**
	 * Receives pending entities from the input while capacity allows.
	 *
	 * @param ignoreBlocking	reschedule the next release even if no entity was received
	 */
	private void acceptPendingEntities(boolean ignoreBlocking) {
		// This guards against re-entry. receiveEntity calls back into processEnter, and a nested
		// call must not start a second receiving loop.
		if (this.input.isReceivingEntity())
			return;
		// While entities are received one by one, enqueueAgent must not restart nextRelease for
		// each of them. The finally block does it once.
		this.dispatching = false;
		int accepted = 0;
		try {
			Agent entity;

			// The loop also stops when the input hands over nothing, even if pending entities
			// remain.
			while (this.input.countPendingEntities() > 0 && this.hasCapacity())
				if ((entity = this.input.receiveEntity(false)) != null) {
					++accepted;
				} else {
					break;
				}
		} finally {
			this.dispatching = true;
			// Without new entities nextRelease is unaffected, unless the caller asks for a
			// reschedule anyway.
			if (accepted > 0 || ignoreBlocking)
				this.scheduleNextRelease();
		}
	}

	/**
	 * Pretty prints status of the block
	 */
	@Override
	public String toString() {
		String result = this.getFullName()
				+ ": Delay\n";
		result += Messages.format(Messages.CAPACITY_LABEL)
				+ TransferExt.formatCapacity(this.capacity, this.maximumCapacity) + "\n";
		result += Messages.format(Messages.IN_PORT_LABEL) + this.in
				+ "\n";
		result += Messages.format(Messages.OUT_PORT_LABEL) + this.out
				+ "\n";
		result += Messages.format(Messages.SIZE_LABEL)
				+ this.format(this.size()) + "\n";
		if (this.size() == 0)
			return result;
		int n = 0;
		// At most 100 agents are listed in total. Output agents show 0 remaining. Delayed agents
		// appear in queue iteration order, not sorted.
		for (Agent a : this.output) {
			result += "  0\t" + a + "\n";
			if (++n >= 100)
				break;
		}
		// delayed display
		double now = this.time();
		for (Agent a : this.delayedAgents) {
			result += "  "
					+ this.format(this.getRemainingTime((T)a))
					+ "\t" + a + "\n";
			if (++n >= 100)
				break;
		}
		if (this.size() > 100)
			result += "  ...\n";
		result += "Has at Enter: " + this.input.countPendingEntities();
		return result;
	}

	/**
	 *  Allows iteration over all entities currently residing in the block (including suspended entities).
	 *  
	 *  <br>
	 *  @return an iterator over all the {@code Agent}s in the block
	 */
	@Override
	public Iterator<T> iterator() {
		return new IterableChainIterator<T>(this.output, this.delayedAgents, this.suspendedEntities);
	}

	@Override
	@MireMexInternalAPI
	public boolean updateCoordinates(Agent o, boolean b) {
		TransferState ext = o == null ? null : (TransferState)o.ext(TransferExt.ProcessModelKeys);
		AnimationStaticLocationProvider location = this.entityLocation;
		if (location == null)
			return false;
		// Positions are recomputed at most once per model time. lastCoordinatesTime starts as NaN,
		// which equals nothing, so the first call always computes.
		if (this.time() == this.lastCoordinatesTime)
			return true;
		// A call with b set updates only the given agent. It does not mark the time as handled, so
		// the next full update still runs.
		if (!b)
			this.lastCoordinatesTime = this.time();
		// With unlimited capacity the slot count grows with the content, but is never below the
		// configured initial number.
		int capacity = this.maximumCapacity ? Math.max(this.getSettings().animationLocationInitialCapacity, this.size())
				: this.capacity;
		Position P = new Position();
		if (location instanceof AnimationMovingLocationProvider) {
			AnimationMovingLocationProvider a = (AnimationMovingLocationProvider)location;
			double ml = a.length();
			if (!b) {
				for (Agent a1 : this.delayedAgents) {
					// The stored speed times the remaining time gives the path distance still to
					// go. With a path length of 100 and a delay of 20 the speed is 5. With 8 time
					// units left the agent is 40 short of the end, at 60.
					double rt = ((TransferState)a1.ext(TransferExt.ProcessModelKeys)).spareDouble3 * this
							.remainingTimeOf((TransferState)a1.ext(TransferExt.ProcessModelKeys));
					Position p = a.getPosition(ml - rt, ml, P);
					TransferExt.setPosition(a1, p);
				}
				// Agents waiting at the output sit at the end of the path.
				Position p = a.getPosition(ml, ml, P);
				for (Agent a1 : this.output) {
					TransferExt.setPosition(a1, p);
				}
			} else {
				if (ext != null) {
					double rt = ext.spareDouble3 * this
							.remainingTimeOf(ext);
					Position p = a.getPosition(ml - rt, ml, P);
					TransferExt.setPosition(ext.getAgent(), p);
				}
			}
		} else {
			if (!b) {
				for (Agent a : this.delayedAgents)
					TransferExt.setPosition(a,
							location
									.getPosition((int)((TransferState)a.ext(TransferExt.ProcessModelKeys)).spareDouble2 % capacity,
											capacity, P));
				for (Agent a : this.output)
					TransferExt.setPosition(a,
							location
									.getPosition((int)((TransferState)a.ext(TransferExt.ProcessModelKeys)).spareDouble2 % capacity,
											capacity, P));
			} else {
				if (ext != null) {
					// Static locations pick a slot from the sorting key modulo the slot count.
					// With 4 slots, key 9 goes to slot 1.
					int sorting = (int)ext.spareDouble2;
					TransferExt.setPosition(ext.getAgent(), location.getPosition(sorting % capacity, capacity, P));
				}
			}
		}
		return true;
	}

	/**
	 * Returns time (in model time units) remaining until the agent's delay expires.
	 * <p/>
	 * For an individually suspended agent the stored remaining time is returned.
	 * While the Delay is {@link #suspend() suspended}, the time is counted up to the suspension moment.
	 *
	 * @param agent agent
	 * @return Remaining time in the block for the agent, not less than 0
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getRemainingTime(T agent) {
		TransferState ext = (TransferState)agent.ext(TransferExt.ProcessModelKeys);
		return this.remainingTimeOf(ext);
	}

	/**
	 * Returns time (in model time units) elapsed since agent entered the block.
	 *
	 * @param agent agent
	 * @return Time elapsed since agent entered the block
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getElapsedTime(T agent) {
		TransferState ext = (TransferState)agent.ext(TransferExt.ProcessModelKeys);
		return ext.timeInBlock();
	}

	/**
	 * Returns the delay time for this agent (in model time units):
	 * the release time minus the time of entering the block.
	 *
	 * @param agent agent
	 * @return delay time
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getDelayTime(T agent) {
		TransferState ext = (TransferState)agent.ext(TransferExt.ProcessModelKeys);
		return ext.spareDouble1 - ext.blockEnterTime;
	}

	/**
	 * Can be only applied when Delay's type is <code>Type.TIMEOUT</code>.
	 * Similar to {@link #suspend()} but also schedules the 'suspendResume' event to resume the block after dt.
	 *
	 * @param dt suspension duration, must be positive
	 */
	public void suspend(double dt) {
		if (this.type != TIMEOUT)
			this.error("TIMEOUT type is required");
		// The negated comparison rejects zero, negative values and NaN alike.
		if (!(dt > 0))
			this.error(String.format("Positive timeout dt required: %f", Double.valueOf(dt)));
		this.suspend();
		// suspend() has just cleared any earlier timed resume, so only this dt applies.
		this.suspendResume.restart(dt);
	}

	private boolean isAcceptingEntities() {
		// Unlike hasCapacity, this also refuses entities while the block is suspended.
		if (this.size() >= this.capacity && !this.maximumCapacity || this.isSuspended())
			return false;
		return true;
	}

	@Override
	@MireMexInternalAPI
	public InPort getInPort(Port<?, ?> port) {
		// Only the inner output's outgoing port maps to an input port, the input block's. Any
		// other port gives null.
		return port == this.output.output.out ? this.input.in : null;
	}

	/******************************************************************
	 * Wizard-generated code
	 ******************************************************************/

	/**
	 * Constructs delay.
	 *
	 * @param engine model engine
	 * @param owner  agent owner
	 * @param population  agents population
	 */
	public Delay(Engine engine, Agent owner, AgentList<? extends Delay> population) {
		super(engine, owner, population);
		// An empty list until onCreate, so size(), iterator and get work before the block is
		// created.
		this.delayedAgents = Collections.emptyList();
		this.initBlocks();
	}
	
	/**
	 * Delay's code constructor.
	 */
	public Delay() {
		super();
		this.delayedAgents = Collections.emptyList();
	}
	
	/**
	 * Delay's code constructor.
	 *
	 * @param type Release policy. See {@link Type}.
	 * @param capacity Entity capacity of the Delay block.
	 * @param maximumCapacity Maximum capacity mode indicator. See {@link Delay#maximumCapacity}.
	 * @param entityLocation Static animation location provider.
	 * @param pushProtocol Push/pull transfer protocol.
	 * @param restoreEntityLocationOnExit If {@code true}, the entity location will be restored on block exit.
	 * @param forceStatisticsCollection If {@code true}, statistics collection is forced.
	 */
	public Delay(Type type, int capacity, boolean maximumCapacity, AnimationStaticLocationProvider entityLocation, boolean pushProtocol, boolean restoreEntityLocationOnExit, boolean forceStatisticsCollection) {
		super();
		this.delayedAgents = Collections.emptyList();
		markParametersAreSet();
		this.type = type;
		this.capacity = capacity;
		this.maximumCapacity = maximumCapacity;
		this.entityLocation = entityLocation;
		this.pushProtocol = pushProtocol;
		this.restoreEntityLocationOnExit = restoreEntityLocationOnExit;
		this.forceStatisticsCollection = forceStatisticsCollection;
	}

	@MireMexInternalCodegenAPI
	private static void initConstructorStatics() {
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		this.initBlocks();
	}

	@MireMexInternalCodegenAPI
	private void initBlocks() {
		this.output = this.newOutputBuffer();
		this.input = this.newInputBlock();
		this.acceptPendingEntitiesAsync = this.newAcceptAction();
	}

	@MireMexInternalCodegenAPI
	private static void initStaticCaches() {
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		// Flags must be initialized before the inner blocks are created and can call back.
		this.initState();

		this.initOutputBuffer(this.output);
		this.createOutputBuffer(this.output);
		this.createInputBlock(this.input);
		this.createAcceptAction(this.acceptPendingEntitiesAsync);

		// Ports are mapped only after the inner output and input blocks exist.
		this.out.map((Port) this.output.out);
		this.in.map(this.input.in);

		this.setupInitialConditions_xjal(Delay.class);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		this.nextRelease.start();
		this.suspendResume.start();
		this.output.start();
		this.input.start();
		this.acceptPendingEntitiesAsync.start();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onStartup() {
		super.onStartup();
		// Statistics are dropped when not collected. onDestroy, resetStats and reset() then skip
		// them.
		if (!this.isStatisticsCollected())
			this.statsUtilization = null;
		// Records the initial utilization at startup.
		this.reset();
		TransferExt.checkEntityLocation(this.entityLocation);
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		this.initState();
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension owner) {
		if (owner instanceof ExtAgentWithSpatialMetrics
				&& (Object) owner instanceof ExtWithSpaceType) {
			((ExtAgentWithSpatialMetrics)owner).setSpeed(1 / 60.0D, MPS);
		}
	}

	@MireMexInternalCodegenAPI
	private void initState() {
		this.dispatching = true;
		this.suspendedAt = Double.NaN;
		this.lastCoordinatesTime = Double.NaN;
	}

	/**
	 * Drawing function, generated by Wizard.
	 *
	 * @param p Panel being updated
	 * @param g Graphics
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel p, Graphics2D g, boolean isIcon, boolean isMPE) {
		super.drawModelElements(p, g, isIcon, true);
		drawPorts(p, g, isIcon, isMPE);
		drawParameters(p, g, isIcon);
		drawVariables(p, g, isIcon);
		drawFunctions(p, g, isIcon);
		drawStatisticsSection(p, g, isIcon);
	}

	@MireMexInternalCodegenAPI
	private void drawPorts(Panel p, Graphics2D g, boolean isIcon, boolean isMPE) {
		if (isMPE && isIcon)
			return;
		drawPort(p, g, 60, 50, -20, 0, null, (Port) this.in);
		drawPort(p, g, 100, 50, 10, 0, null, (Port) this.out);
	}

	@MireMexInternalCodegenAPI
	private void drawParameters(Panel p, Graphics2D g, boolean isIcon) {
		if (!isIcon) drawParameter(p, g, 150, 100, 10, 0, "type", this.type, 0);
		if (!isIcon) drawParameter(p, g, 170, 140, 10, 0, "delayTime", null, 0x1000);
		if (!isIcon) drawParameter(p, g, 150, 200, 10, 0, "capacity", this.capacity, 0);
		if (!isIcon) drawParameter(p, g, 160, 220, 10, 0, "maximumCapacity", this.maximumCapacity, 0);
		if (!isIcon) drawParameter(p, g, 150, 450, 10, 0, "entityLocation", this.entityLocation, 0);
		if (!isIcon) drawParameter(p, g, 150, 50, 10, 0, "pushProtocol", this.pushProtocol, 0);
		if (!isIcon) drawParameter(p, g, 170, 470, 10, 0, "restoreEntityLocationOnExit", this.restoreEntityLocationOnExit, 0);
		if (!isIcon) drawParameter(p, g, 150, 500, 10, 0, "forceStatisticsCollection", this.forceStatisticsCollection, 0);
		if (!isIcon) drawParameter(p, g, 150, 250, 10, 0, "onEnter", null, 0x1000);
		if (!isIcon) drawParameter(p, g, 150, 300, 10, 0, "onAtExit", null, 0x1000);
		if (!isIcon) drawParameter(p, g, 150, 350, 10, 0, "onExit", null, 0x1000);
		if (!isIcon) drawParameter(p, g, 150, 400, 10, 0, "onRemove", null, 0x1000);
	}

	@MireMexInternalCodegenAPI
	private void drawVariables(Panel p, Graphics2D g, boolean isIcon) {
		if (!isIcon) drawPlainVariable(p, g, 160, 120, 10, 0, "TIMEOUT", TIMEOUT, true);
		if (!isIcon) drawPlainVariable(p, g, 160, 160, 10, 0, "MANUAL", MANUAL, true);
	}

	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel p, Graphics2D g, boolean isIcon) {
		if (!isIcon) drawFunction(p, g, 400, 50, 10, 0, "size");
		if (!isIcon) drawFunction(p, g, 400, 310, 10, 0, "suspend");
		if (!isIcon) drawFunction(p, g, 400, 350, 10, 0, "resume");
		if (!isIcon) drawFunction(p, g, 400, 370, 10, 0, "isSuspended");
		if (!isIcon) drawFunction(p, g, 400, 120, 10, 0, "iterator");
		if (!isIcon) drawFunction(p, g, 400, 440, 10, 0, "getRemainingTime");
		if (!isIcon) drawFunction(p, g, 400, 460, 10, 0, "getElapsedTime");
		if (!isIcon) drawFunction(p, g, 400, 480, 10, 0, "getDelayTime");
		if (!isIcon) drawFunction(p, g, 400, 330, 10, 0, "suspend");
		if (!isIcon) drawFunction(p, g, -300, 530, 10, 0, "onCreate");
		if (!isIcon) drawFunction(p, g, 400, 600, 10, 0, "stopDelay");
		if (!isIcon) drawFunction(p, g, 400, 650, 10, 0, "stopDelayForAll");
		if (!isIcon) drawFunction(p, g, 400, 170, 10, 0, "get");
		if (!isIcon) drawFunction(p, g, 400, 530, 10, 0, "suspend");
		if (!isIcon) drawFunction(p, g, 400, 550, 10, 0, "resume");
		if (!isIcon) drawFunction(p, g, 400, 750, 10, 0, "resetStats");
		if (!isIcon) drawFunction(p, g, 400, 400, 10, 0, "extendDelay");
		if (!isIcon) drawFunction(p, g, 500, 330, 10, 0, "suspend");
		if (!isIcon) drawFunction(p, g, 550, 460, 10, 0, "getElapsedTime");
		if (!isIcon) drawFunction(p, g, 550, 480, 10, 0, "getDelayTime");
		if (!isIcon) drawFunction(p, g, 550, 440, 10, 0, "getRemainingTime");
		if (!isIcon) drawFunction(p, g, 400, 510, 10, 0, "remove");
	}

	@MireMexInternalCodegenAPI
	private void drawStatisticsSection(Panel p, Graphics2D g, boolean isIcon) {
		if (!isIcon) drawStatistics(p, g, 400, 700, 15, 0, "statsUtilization", this.statsUtilization);
	}

	/**
	 * Mouse-click handler, generated by Wizard.
	 *
	 * @param p Panel being updated
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel p, double x, double y, int z, boolean isIcon, boolean isMPE) {
		if (inspectParameters(p, x, y, isIcon)) return true;
		if (inspectVariables(p, x, y, isIcon)) return true;
		if (inspectPorts(p, x, y, isIcon, isMPE)) return true;
		if (inspectStatistics(p, x, y, isIcon)) return true;
		return super.onClickModelAt(p, x, y, z, isIcon, true);
	}

	@MireMexInternalCodegenAPI
	private boolean inspectParameters(Panel p, double x, double y, boolean isIcon) {
		if (!isIcon && modelElementContains(x, y, 150, 100)) {
			p.addInspect(150, 100, this, "type");
			return true;
		}
		if (!isIcon && modelElementContains(x, y, 150, 200)) {
			p.addInspect(150, 200, this, "capacity");
			return true;
		}
		if (!isIcon && modelElementContains(x, y, 160, 220)) {
			p.addInspect(160, 220, this, "maximumCapacity");
			return true;
		}
		if (!isIcon && modelElementContains(x, y, 150, 450)) {
			p.addInspect(150, 450, this, "entityLocation");
			return true;
		}
		if (!isIcon && modelElementContains(x, y, 150, 50)) {
			p.addInspect(150, 50, this, "pushProtocol");
			return true;
		}
		if (!isIcon && modelElementContains(x, y, 170, 470)) {
			p.addInspect(170, 470, this, "restoreEntityLocationOnExit");
			return true;
		}
		if (!isIcon && modelElementContains(x, y, 150, 500)) {
			p.addInspect(150, 500, this, "forceStatisticsCollection");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean inspectVariables(Panel p, double x, double y, boolean isIcon) {
		if (!isIcon && modelElementContains(x, y, 160, 120)) {
			p.addInspect(160, 120, this, "TIMEOUT");
			return true;
		}
		if (!isIcon && modelElementContains(x, y, 160, 160)) {
			p.addInspect(160, 160, this, "MANUAL");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean inspectPorts(Panel p, double x, double y, boolean isIcon, boolean isMPE) {
		if (isMPE && isIcon)
			return false;
		if (modelElementContains(x, y, 60, 50)) {
			p.addInspect(60, 50, this, "in");
			return true;
		}
		if (modelElementContains(x, y, 100, 50)) {
			p.addInspect(100, 50, this, "out");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean inspectStatistics(Panel p, double x, double y, boolean isIcon) {
		if (!isIcon && modelElementContains(x, y, 400, 700)) {
			p.addInspect(400, 700, this, "statsUtilization");
			return true;
		}
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> port) {
		if (port == this.in)
			return "in";
		if (port == this.out)
			return "out";
		return super.getNameOf(port);
	}

	/**
	 *  Finds the name of the given embedded agent within this flowchart block.
	 *  
	 *  <br>
	 *  @param a the embedded agent to be named
	 *  @return the name
	 */
	@Override
	public String getNameOf(Agent a) {
		if (a == this.output)
			return "output";
		if (a == this.input)
			return "input";
		if (a == this.acceptPendingEntitiesAsync)
			return "acceptPendingEntitiesAsync";
		return super.getNameOf(a);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent a) {
		return super.getAnimationSettingsOf(a);
	}

	@Override
	public String getNameOf(AgentList<?> a) {
		return super.getNameOf(a);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> a) {
		return super.getAnimationSettingsOf(a);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		if (elementDescriptors == null)
			elementDescriptors = createElementDescriptors(super.getElementDesciptors(), Delay.class);
		return elementDescriptors;
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(EventTimeout e) {
		if (e == this.nextRelease)
			return "nextRelease";
		if (e == this.suspendResume)
			return "suspendResume";
		return super.getNameOf(e);
	}

	@Override
	@MireMexInternalCodegenAPI
	public EventTimeout.Mode getModeOf(EventTimeout e) {
		if (e == this.nextRelease)
			return EVENT_TIMEOUT_MODE_USER;
		if (e == this.suspendResume)
			return EVENT_TIMEOUT_MODE_USER;
		return super.getModeOf(e);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getFirstOccurrenceTime(EventTimeout e) {
		if (e == this.nextRelease)
			return this.toModelTime(0, MINUTE);
		if (e == this.suspendResume)
			return this.toModelTime(0, MINUTE);
		return super.getFirstOccurrenceTime(e);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double evaluateTimeoutOf(EventTimeout e) {
		if (e == this.nextRelease)
			return this.toModelTime(1, MINUTE);
		if (e == this.suspendResume)
			return this.toModelTime(1, MINUTE);
		return super.evaluateTimeoutOf(e);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void executeActionOf(EventTimeout e) {
		if (e == this.nextRelease) {
			T agent = this.releaseQueue.poll();
			double time = this.time();
			// Agents due no later than the handled one leave in this event. When the event fires
			// late, everything already overdue also goes out now.
			double eventTime = Math.max(time, ((TransferState) agent.ext(TransferExt.ProcessModelKeys)).spareDouble1);
			// The flag is off while agents are taken. This stops each enqueue or removal triggered
			// by the transfer from restarting nextRelease. A single reschedule follows in the
			// finally block, even if a callback throws.
			this.dispatching = false;
			try {
				// agents expiring not later than the handled one are dispatched in the same event
				this.output.take(agent);
				// In TIMEOUT mode delayedAgents and releaseQueue are the same object, so the
				// emptiness check guards the peek.
				while (!this.delayedAgents.isEmpty()
						&& ((TransferState) this.releaseQueue.peek().ext(TransferExt.ProcessModelKeys)).spareDouble1 <= eventTime) {
					this.output.take(this.releaseQueue.poll());
				}
			} finally {
				this.dispatching = true;
				this.scheduleNextRelease();
			}
			return;
		}
		if (e == this.suspendResume) {
			this.resume();
			return;
		}
		super.executeActionOf(e);
	}

	private OutputBuffer<T> newOutputBuffer() {
		return new OutputBuffer<T>(this.getEngine(), this, null) {
			@Override
			public void onAtExit(T agent) {
				Delay.this.handleAtExit(agent);
			}

			@Override
			public void onExit(T agent) {
				Delay.this.handleExit(agent);
			}
		};
	}

	private void initOutputBuffer(OutputBuffer<T> b) {
		this.configureOutputBuffer(b);
	}
	
	@MireMexInternalCodegenAPI
	private void createOutputBuffer(OutputBuffer<T> b) {
		createOutputBufferNow(b);
	}

	private void configureOutputBuffer(OutputBuffer<T> b) {
		b.pushProtocol = this.pushProtocol;
		b.allowDisconnectedOutPort = b._allowDisconnectedOutPort_DefaultValue_xjal();
		b.onBeforeRemoveListener = this;
	}
	
	@MireMexInternalCodegenAPI
	private static void createOutputBufferNow(OutputBuffer b) {
		b.create();
	}


	private InputBlock<T> newInputBlock() {
		return new InputBlock<T>(this.getEngine(), this, null) {
			@Override
			public boolean isOpen() {
				// The input is disabled while the block is suspended, so no entity enters then.
				return Delay.this.isNotSuspended();
			}

			@Override
			public boolean receiveImmediately(T agent, boolean pending) {
				return Delay.this.isEnterable(agent);
			}

			@Override
			public void onEnter(T agent, boolean pending) {
				Delay.this.processEnter(agent);
			}
		};
	}

	private void initInputBlock(InputBlock<T> i) {
	}

	@MireMexInternalCodegenAPI
	private void createInputBlock(InputBlock<T> i) {
		createInputBlockNow(i);
	}

	private static void initBlockStatics() {
	}
	
	@MireMexInternalCodegenAPI
	private static void createInputBlockNow(InputBlock i) {
		i.create();
	}

	private AsynchronousSingleAction_xjal newAcceptAction() {
		return new AsynchronousSingleAction_xjal(this.getEngine(), this, null) {
			@Override
			public void action() {
				Delay.this.flushPending();
			}
		};
	}

	private void initAcceptAction(AsynchronousSingleAction_xjal a) {
	}

	@MireMexInternalCodegenAPI
	private void createAcceptAction(AsynchronousSingleAction_xjal a) {
		createAcceptActionNow(a);
	}

	private static void initAcceptStatics() {
	}
	
	@MireMexInternalCodegenAPI
	private static void createAcceptActionNow(AsynchronousSingleAction_xjal a) {
		a.create();
	}

	private void handleAtExit(T agent) {
		((TransferState) agent.ext(TransferExt.ProcessModelKeys)).setFlowchartActivityType(FlowchartActivityType.WAIT, this);
		this.onAtExit(agent);
	}

	private void handleExit(T agent) {
		this.onEntityLeave(agent);
		this.onExit(agent);
		// The capacity freed by the exit is refilled right away, after the user's onExit has run.
		this.acceptPendingEntities(false);
	}

	/**
	 * Utilization statistics.
	 */
	public StatisticsContinuous statsUtilization = new StatisticsContinuous();
	public FlowchartMappedPort in = new FlowchartMappedPort(this);
	public FlowchartMappedPort out = new FlowchartMappedPort(this);
	public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0, 0.0D, ViewArea.TOP_LEFT, ViewArea.SPECIFIED_ZOOM, 1.0D, 100.0D, 100.0D);
	/* Base fonts */
	@MireMexInternalCodegenAPI
	private static Font baseFont;
	static {
		baseFont = new Font("SansSerif", Font.PLAIN, 10);
	}
	/* Fonts */
	@MireMexInternalCodegenAPI
	private static Font outCountFont;
	@MireMexInternalCodegenAPI
	private static Font inCountFont;
	static {
		// baseFont is initialized before this block, expressions must follow from top to bottom.
		outCountFont = baseFont;
		inCountFont = baseFont;
	}
	/* Colors */
	private static Color unusedLineColor;
	private static Color unusedFillColor;
	static {
		new Color(0xff356bba, true);
		new Color(0xff356bba, true);
	}
	/* Shapes */
	private static int clickSensorShape = 1;
	private static int infoSizeShape = 2;
	private static int infoOutShape = 3;
	private static int infoInShape = 4;
	private static int infoShape = 5;
	private static int backgroundShape = 6;
	private static int utilizationBarShape = 7;
	private static int infoButtonShape = 8;
	private static int infoButtonLineShape = 9;
	private static int ovalShape = 10;
	private static int line1Shape = 11;
	private static int line2Shape = 12;
	private static int mnemonicShape = 13;
	private static int decoratorInShape = 14;
	private static int decoratorOutShape = 15;
	private static int couldNotExitShape = 16;
	private static int indicatorsShape = 17;
	@MireMexInternalCodegenAPI
	private static int spareShapeId = 18;
	/* Groups */
	@MireMexInternalCodegenAPI
	private static int[] emptyShapeGroup = new int[0]; 
	private static int unusedIndex = 0;
	@MireMexInternalCodegenAPI
	private static int[] rootShapeGroup = new int[] {
											clickSensorShape,
											infoShape,
											backgroundShape,
											utilizationBarShape,
											infoButtonShape,
											infoButtonLineShape,
											mnemonicShape,
											indicatorsShape
	}; 
	private static int noneIndex = -1;
	@MireMexInternalCodegenAPI
	private static int[] infoShapeGroup = new int[] {
											infoSizeShape,
											infoOutShape,
											infoInShape
	}; 
	@MireMexInternalCodegenAPI
	private static int[] ovalAndLinesShapeGroup = new int[] {
											ovalShape,
											line1Shape,
											line2Shape
	}; 
	@MireMexInternalCodegenAPI
	private static int[] indicatorShapeGroup = new int[] {
											decoratorInShape,
											decoratorOutShape,
											couldNotExitShape
	}; 
	/* Points */
	@MireMexInternalCodegenAPI
	private static double[] clickSensorDx = buildClickSensorDx();
	@MireMexInternalCodegenAPI
	private static double[] clickSensorDy = buildClickSensorDy();
	@MireMexInternalCodegenAPI
	private static double[] infoButtonDx = buildInfoButtonDx();
	@MireMexInternalCodegenAPI
	private static double[] infoButtonDy = buildInfoButtonDy();

	@Override
	@MireMexInternalCodegenAPI
	public int getViewAreas(Map<String, ViewArea> areas) {
		if (areas != null)
			areas.put("_origin_VA", this._origin_VA);
		return 1 + super.getViewAreas(areas);
	}

	/**
	 *  Shape click handler, generated by wizard.
	 *
	 *  @param h   Shape reference
	 *  @param x   Click X
	 *  @param y   Click Y
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int h, int z, double x, double y) {
		switch (h) {
			case 1: return true;
			// The info button toggles the counters. Clicking the info group hides them. Clicks on
			// the sensor are consumed.
			case 8:
				if (!isCountersVisible()) setCountersVisible(true);
				else setCountersVisible(false);
				return false;
			case 5: setCountersVisible(false); return false;
		}
		return super.onShapeClick(h, z, x, y);
	}


	/**
	 *  Shape Group Enumerator, generated by wizard.
	 *
	 *  @param g Shape Group reference
	 *  @return <code>Array of Int</code>
	 */
	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int g) {
		switch (g) {
			case -1: return rootShapeGroup;
			case 5: return infoShapeGroup;
			case 13: return ovalAndLinesShapeGroup;
			case 17: return indicatorShapeGroup;
			case 0: return emptyShapeGroup;
		}
		return super.getShapeGroupContent(g);
	}

	/**
	 *  Shape Name Enumerator, generated by wizard.
	 *
	 *  @param h Shape reference
	 *  @return <code>String</code>
	 */
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int h) {
	  switch (h) {
		case 1: return "iconClickSensor";
		case 2: return "iconInfoSize";
		case 3: return "iconInfoOut";
		case 4: return "iconInfoIn";
		case 5: return "iconInfo";
		case 6: return "iconBackground";
		case 7: return "iconBarUtilization";
		case 8: return "iconInfoButton";
		case 9: return "iconInfoButtonLine";
		case 10: return "iconOval";
		case 11: return "iconLine1";
		case 12: return "iconLine2";
		case 13: return "iconMnemonic";
		case 14: return "decoratorIn";
		case 15: return "decoratorOut";
		case 16: return "indicatorCouldNotExit";
		case 17: return "iconIndicators";
	  }
	  return super.getNameOfShape(h);
	}
	/**
	 *  Shape Type Enumerator, generated by wizard.
	 *
	 *  @param h Shape reference
	 *  @return <code>ShapeType</code>
	 */
	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int h) {
	  switch (h) {
		case 1: return SHAPE_POLYLINE;
		case 2: return SHAPE_TEXT;
		case 3: return SHAPE_TEXT;
		case 4: return SHAPE_TEXT;
		case 5: return SHAPE_GROUP;
		case 6: return SHAPE_RECTANGLE;
		case 7: return SHAPE_RECTANGLE;
		case 8: return SHAPE_POLYLINE;
		case 9: return SHAPE_LINE;
		case 10: return SHAPE_OVAL;
		case 11: return SHAPE_LINE;
		case 12: return SHAPE_LINE;
		case 13: return SHAPE_GROUP;
		case 14: return SHAPE_OVAL;
		case 15: return SHAPE_OVAL;
		case 16: return SHAPE_OVAL;
		case 17: return SHAPE_GROUP;
		case -1: return SHAPE_GROUP;
		case 0: return SHAPE_GROUP;
	  }
	  return super.getShapeType(h);
	}
	/**
	 *  Shape Visibility Provider, generated by wizard.
	 *
	 *  @param h Shape reference
	 *  @return <code>boolean</code>
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeVisible(int h) {
	  switch (h) {
		case 5: return isCountersVisible();
		case 16: return this.output.isShapeVisible(13);
		// The decorator shows when the block is full with limited capacity and port state is
		// animated. It also shows whenever the block is suspended, regardless of animation.
		case 14: if (isPortStateAnimated() && this.size()== this.capacity && !this.maximumCapacity || this.isSuspended()) return true; return false;
		case 15: return this.output.isShapeVisible(12);
	  }
	  return super.isShapeVisible(h);
	}
	/**
	 *  Getter for X-value of a shape, generated by wizard.
	 *
	 *  @param h Shape reference
	 *  @return <code>double</code>
	 */
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(int h, int z) {
	  switch (h) {
		case 1: return 61;
		case 2: return 20;
		case 3: return 41;
		case 4: return -1;
		case 5: return 60;
		case 6: return 60;
		case 7: return 60;
		case 8: return 90;
		case 9: return 90;
		case 10: return 0;
		case 11: return 0;
		case 12: return 5;
		case 13: return 80;
		case 14: return 0;
		case 15: return 40;
		case 16: return 40;
		case 17: return 60;
	  }
	  return super.getShapeX(h, z);
	}
	/**
	 *  Getter for Y-value of a shape, generated by wizard.
	 *
	 *  @param h Shape reference
	 *  @return <code>double</code>
	 */
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(int h, int z) {
	  switch (h) {
		case 1: return 36;
		case 2: return -27;
		case 3: return 0;
		case 4: return 0;
		case 5: return 50;
		case 6: return 35;
		case 7: return 65;
		case 8: return 35;
		case 9: return 35;
		case 10: return 0;
		case 11: return 2;
		case 12: return 2;
		case 13: return 50;
		case 14: return 0;
		case 15: return 0;
		case 16: return 0;
		case 17: return 50;
	  }
	  return super.getShapeY(h, z);
	}
	/**
	 *  Getter for Rotation of a shape, generated by wizard.
	 *
	 *  @param h Shape reference
	 *  @return <code>double</code>
	 */
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRotation(int h, int z) {
	  switch (h) {
		case 7: return 4.71238898038469;
	  }
	  return super.getShapeRotation(h, z);
	}
	/**
	 *  Getter for line color of shape, generated by wizard.
	 *
	 *  @param h Shape reference
	 *  @return <code>Color</code>
	 */
	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int h, int z) {
	  switch (h) {
		case 1: return null;
		case 6: return null;
		case 7: return null;
		case 8: return null;
		case 9: return UtilitiesColor.white;
		case 10: return UtilitiesColor.white;
		case 11: return UtilitiesColor.white;
		case 12: return UtilitiesColor.white;
		case 14: return null;
		case 15: return null;
		case 16: return null;
	  }
	  return super.getShapeLineColor(h, z);
	}
	/**
	 *  Getter for fill color of shape, generated by wizard.
	 *
	 *  @param h Shape reference
	 *  @return <code>Color</code>
	 */
	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int h, int z) {
	  switch (h) {
		case 2: return UtilitiesColor.blue;
		case 3: return UtilitiesColor.blue;
		case 4: return UtilitiesColor.blue;
		case 6: return ShapeStyles.backgroundColor(this.in.count() > 0L);
		case 7: return ShapeStyles.utilizationBarColor;
		case 8: return ShapeStyles.infoButtonColor;
		case 14: return ShapeStyles.decoratorInColor;
		case 15: return ShapeStyles.decoratorOutColor;
		case 16: return ShapeStyles.couldNotExitColor;
	  }
	  return super.getShapeFillColor(h, z);
	}
	/**
	 *  Getter for line style of a shape, generated by wizard.
	 *
	 *  @param h Shape reference
	 *  @return <code>LineStyle</code>
	 */
	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int h, int z) {
	  switch (h) {
		case 1: return LINE_STYLE_SOLID;
		case 6: return LINE_STYLE_SOLID;
		case 7: return LINE_STYLE_SOLID;
		case 8: return LINE_STYLE_SOLID;
		case 9: return LINE_STYLE_SOLID;
		case 10: return LINE_STYLE_SOLID;
		case 11: return LINE_STYLE_SOLID;
		case 12: return LINE_STYLE_SOLID;
		case 14: return LINE_STYLE_SOLID;
		case 15: return LINE_STYLE_SOLID;
		case 16: return LINE_STYLE_SOLID;
	  }
	  return super.getShapeLineStyle(h, z);
	}
	/**
	 *  Getter for line width of shape, generated by wizard.
	 *
	 *  @param h Shape reference
	 *  @return <code>double</code>
	 */
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int h, int z) {
	  switch (h) {
		case 10: return 2;
		case 11: return 2;
		case 12: return 2;
		case 14: return 0;
		case 15: return 0;
		case 16: return 0;
	  }
	  return super.getShapeLineWidth(h, z);
	}
	/**
	 *  Getter for X displacement of a shape, generated by wizard.
	 *
	 *  @param h Shape reference
	 *  @return <code>double</code>
	 */
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDx(int h, int z) {
	  switch (h) {
		case 9: return 10;
		case 11: return 0;
		case 12: return -7;
	  }
	  return super.getShapeLineDx(h, z);
	}
	/**
	 *  Getter for Y displacement of a shape, generated by wizard.
	 *
	 *  @param h Shape reference
	 *  @return <code>double</code>
	 */
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDy(int h, int z) {
	  switch (h) {
		case 9: return 10;
		case 11: return -7;
		case 12: return -3;
	  }
	  return super.getShapeLineDy(h, z);
	}
	/**
	 *  Getter for Width of shape, generated by wizard.
	 *
	 *  @param h Shape reference
	 *  @return <code>double</code>
	 */
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int h, int z) {
	  switch (h) {
		case 6: return 40;
		case 7: return ShapeStyles.utilizationBarWidth(this.size(), this.capacity, this.maximumCapacity, 30.0);
		case 10: return 16;
		case 14: return 8;
		case 15: return 8;
		case 16: return 12;
	  }
	  return super.getShapeWidth(h, z);
	}
	/**
	 *  Getter for Height of shape, generated by wizard.
	 *
	 *  @param h Shape reference
	 *  @return <code>double</code>
	 */
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeHeight(int h, int z) {
	  switch (h) {
		case 6: return 30;
		case 7: return 39.99999999999999;
		case 10: return 80;
		case 14: return 80;
		case 15: return 80;
		case 16: return 20;
	  }
	  return super.getShapeHeight(h, z);
	}
	/**
	 *  Getter for X radius of a shape, generated by wizard.
	 *
	 *  @param h Shape reference
	 *  @return <code>double</code>
	 */
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int h, int z) {
	  switch (h) {
		case 10: return 8;
		case 14: return 4;
		case 15: return 4;
		case 16: return 6;
	  }
	  return super.getShapeRadiusX(h, z);
	}
	/**
	 *  Getter for Y radius of a shape, generated by wizard.
	 *
	 *  @param h Shape reference
	 *  @return <code>double</code>
	 */
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int h, int z) {
	  switch (h) {
		case 10: return getShapeRadiusX(h,z);
		case 14: return getShapeRadiusX(h,z);
		case 15: return getShapeRadiusX(h,z);
		case 16: return getShapeRadiusX(h,z);
	  }
	  return super.getShapeRadiusY(h, z);
	}
	/**
	 *  Getter for number of Points of a shape, generated by wizard.
	 *
	 *  @param h Shape reference
	 *  @return <code>int</code>
	 */
	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int h, int z) {
	  switch (h) {
		case 1: return 5;
		case 8: return 3;
	  }
	  return super.getShapeNPoints(h, z);
	}
	/**
	 *  Polygon Shape Closure Provider, generated by wizard.
	 *
	 *  @param h Shape reference
	 *  @return <code>boolean</code>
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeClosed(int h, int z) {
	  switch (h) {
		case 1: return true;
		case 8: return true;
	  }
	  return super.isShapeClosed(h, z);
	}
	/**
	 *  Getter for X points of a shape, generated by wizard.
	 *
	 *  @param h Shape reference
	 *  @return <code>double []</code>
	 */
	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int h, int z) {
	  switch (h) {
		case 1: return clickSensorDx;
		case 8: return infoButtonDx;
	  }
	  return super.getShapePointsDx(h, z);
	}
	/**
	 *  Getter for Y points of a shape, generated by wizard.
	 *
	 *  @param h Shape reference
	 *  @return <code>double []</code>
	 */
	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int h, int z) {
	  switch (h) {
		case 1: return clickSensorDy;
		case 8: return infoButtonDy;
	  }
	  return super.getShapePointsDy(h, z);
	}
	/**
	 *  Text Provider for shape Text, generated by wizard.
	 *
	 *  @param h Shape reference
	 *  @return <code>Object</code>
	 */
	@Override
	@MireMexInternalCodegenAPI
	public Object getShapeText(int h, int z) {
	  switch (h) {
		case 2: return size();
		case 3: return out.count();
		case 4: return in.count();
	  }
	  return super.getShapeText(h, z);
	}
	/**
	 *  Font Provider for shape Font, generated by wizard.
	 *
	 *  @param h Shape reference
	 *  @return <code>Font</code>
	 */
	@Override
	@MireMexInternalCodegenAPI
	public Font getShapeFont(int h, int z) {
	  switch (h) {
		case 2: return baseFont;
		case 3: return outCountFont;
		case 4: return inCountFont;
	  }
	  return super.getShapeFont(h, z);
	}
	/**
	 *  Alignment Provider for Text Alignment, generated by wizard.
	 *
	 *  @param h Shape reference
	 *  @return <code>TextAlignment</code>
	 */
	@Override
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int h, int z) {
	  switch (h) {
		case 2: return ALIGNMENT_CENTER;
		case 3: return ALIGNMENT_LEFT;
		case 4: return ALIGNMENT_RIGHT;
	  }
	  return super.getShapeTextAlignment(h, z);
	}
	/**
	 *  Getter for Persistent shape, generated by wizard.
	 *
	 *  @param h Shape reference
	 *  @return <code>PersistentShape</code>
	 */
	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int h) {
	  switch (h) {
		case 0: return null;
	  }
	  return super.getPersistentShape(h);
	}

	@MireMexInternalCodegenAPI
	private static double[] buildClickSensorDx() {
		return new double[] { 0, 0, 38, 38, 30 };
	}

	@MireMexInternalCodegenAPI
	private static double[] buildClickSensorDy() {
		return new double[] { 0, 28, 28, 8, 0 };
	}

	@MireMexInternalCodegenAPI
	private static double[] buildInfoButtonDx() {
		return new double[] { 0, 10, 10 };
	}

	@MireMexInternalCodegenAPI
	private static double[] buildInfoButtonDy() {
		return new double[] { 0, 10, 0 };
	}

	/**
	 * Indicates whether there is <i>Public Presentation</i> defined for this
	 * agent type.
	 */
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent a) {
		return super.isEmbeddedAgentPresentationVisible(a);
	}

	public Pickup get_Pickup() {
		Agent owner = getOwner();
		if (owner instanceof Pickup)
			return (Pickup) owner;
		return null;
	}

	public Service get_Service() {
		// The owner is checked directly first, then through an owning MoveTo. null means neither
		// matches.
		Agent owner = getOwner();
		if (owner instanceof Service)
			return (Service) owner;
		MoveTo moveTo;
		Service service;
		if ((moveTo = get_MoveTo()) != null && (service = moveTo.get_Service()) != null)
			return service;
		return null;
	}

	public MoveTo get_MoveTo() {
		Agent owner = getOwner();
		if (owner instanceof MoveTo)
			return (MoveTo) owner;
		return null;
	}

	public RackPick get_RackPick() {
		Agent owner = getOwner();
		if (owner instanceof RackPick)
			return (RackPick) owner;
		MoveTo moveTo;
		RackPick pick;
		if ((moveTo = get_MoveTo()) != null && (pick = moveTo.get_RackPick()) != null)
			return pick;
		return null;
	}

	public RackStore get_RackStore() {
		Agent owner = getOwner();
		if (owner instanceof RackStore)
			return (RackStore) owner;
		MoveTo moveTo;
		RackStore store;
		if ((moveTo = get_MoveTo()) != null && (store = moveTo.get_RackStore()) != null)
			return store;
		return null;
	}

	public ResourceSendTo get_ResourceSendTo() {
		Agent owner = getOwner();
		if (owner instanceof ResourceSendTo)
			return (ResourceSendTo) owner;
		MoveTo moveTo;
		ResourceSendTo sendTo;
		if ((moveTo = get_MoveTo()) != null && (sendTo = moveTo.get_ResourceSendTo()) != null)
			return sendTo;
		return null;
	}

	public Conveyor get_Conveyor() {
		Agent owner = getOwner();
		if (owner instanceof Conveyor)
			return (Conveyor) owner;
		return null;
	}

	public Assembler get_Assembler() {
		Service service;
		Assembler assembler;
		if ((service = get_Service()) != null && (assembler = service.get_Assembler()) != null)
			return assembler;
		MoveTo moveTo;
		Assembler moveToAssembler;
		if ((moveTo = get_MoveTo()) != null && (moveToAssembler = moveTo.get_Assembler()) != null)
			return moveToAssembler;
		return null;
	}

	public Seize get_Seize() {
		MoveTo moveTo;
		Seize seize;
		if ((moveTo = get_MoveTo()) != null && (seize = moveTo.get_Seize()) != null)
			return seize;
		return null;
	}

	public Release get_Release() {
		MoveTo moveTo;
		Release release;
		if ((moveTo = get_MoveTo()) != null && (release = moveTo.get_Release()) != null)
			return release;
		return null;
	}

	public PMLSettings get_PMLSettings() {
		MoveTo moveTo;
		PMLSettings settings;
		if ((moveTo = get_MoveTo()) != null && (settings = moveTo.get_PMLSettings()) != null)
			return settings;
		return null;
	}

	public ResourceTaskEnd get_ResourceTaskEnd() {
		MoveTo moveTo;
		ResourceTaskEnd end;
		if ((moveTo = get_MoveTo()) != null && (end = moveTo.get_ResourceTaskEnd()) != null)
			return end;
		return null;
	}

	@Override
	public List<Object> getEmbeddedObjects() {
		List<Object> embeddedObjects = super.getEmbeddedObjects();
		// A null list from the superclass is replaced so the inner blocks can still be added.
		if (embeddedObjects == null)
			embeddedObjects = new LinkedList<>();
		embeddedObjects.add(this.output);
		embeddedObjects.add(this.input);
		embeddedObjects.add(this.acceptPendingEntitiesAsync);
		return embeddedObjects;
	}

	@Override
	public AgentList<? extends Delay> getPopulation() {
		return super.getPopulation();
	}

	@Override
	public List<? extends Delay> agentsInRange(double distance) {
		return super.agentsInRange(distance);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(EventOriginator originator) {
		// The internal timers are not logged to the database.
		if (originator == this.nextRelease)
			return false;
		if (originator == this.suspendResume)
			return false;
		return super.isLoggingToDB(originator);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		this.nextRelease.onDestroy();
		this.suspendResume.onDestroy();
		this.in.onDestroy();
		this.out.onDestroy();
		this.output.onDestroy();
		this.input.onDestroy();
		this.acceptPendingEntitiesAsync.onDestroy();
		// statistics may be disabled in onStartup()
		if (this.statsUtilization != null) {
			this.statsUtilization.destroyUpdater_xjal();
			logToDB(statsUtilization, "statsUtilization");
		}
		super.onDestroy();
	}

	/**
	 * Releases the agent from the delay: a delayed agent goes to the output,
	 * a suspended agent is put to the output as well.
	 */
	public void stopDelay(Agent agent) {
		if (agent == null)
			this.error(Messages.format(Messages.NULL_ARGUMENT, "agent "));
		TransferState state = (TransferState)agent.ext(TransferExt.ProcessModelKeys);
		// A delayed agent is taken normally. A suspended agent is inserted into the output. An
		// agent found in neither place is ignored.
		if (this.removeDelayed(agent))
			((OutputBuffer) this.output).take(agent);
		else if (suspendedEntities.remove(agent))
			((OutputBuffer) this.output).addAgent(agent, true);
	}
	
	/**
	 * Releases all delayed and suspended agents.
	 */
	public void stopDelayForAll() {
		switch (this.type) {
		case TIMEOUT:
			// Cancel the event first, so it cannot fire on agents that are being moved out.
			nextRelease.reset();
			while (!releaseQueue.isEmpty())
				output.addAgent(releaseQueue.poll(), false);
			break;
		case MANUAL:
			for (Iterator<T> it = manualQueue.iterator();it.hasNext();)
			{
				try {
					Agent a = it.next();
					it.remove();
					((OutputBuffer) this.output).addAgent(a, false);
				}
				catch (ConcurrentModificationException e) 
				{
					// A transfer callback may change manualQueue. The loop then restarts on a
					// fresh iterator. Moved agents were already removed, so only the remaining
					// ones are visited.
					it = manualQueue.iterator();
				}
			}
			break;
		default:
			break;
		}
		// Suspended agents go out last, after the delayed ones, and are then forgotten here.
		this.output.takeAll(suspendedEntities, true);
		suspendedEntities.clear();
	}

	public T get(int idx) {
		// Indices run over output agents, then delayed agents, then suspended ones, the same order
		// as iterator(). In TIMEOUT mode the delayed part follows PriorityQueue iteration order,
		// which is not sorted by release time.
		if (idx < this.output.size())
			return this.output.get(idx);
		if ((idx -= this.output.size()) < this.delayedAgents.size())
			return (T) TransferExt.getAt(this.delayedAgents, idx);
		idx -= this.delayedAgents.size();
		return (T) TransferExt.getAt(this.suspendedEntities, idx);
	}

	/**
	 * Suspends single agent, leaves other agent motion intact.
	 */
	@Override
	public T suspend(Agent agent) {
		if (!this.removeDelayed(agent)) {
			// An agent that is not delayed may be waiting at the output. Suspension is then left
			// to the output buffer.
			return this.output.suspend(agent);
		}
		T a = (T)agent;
		if (this.type == Type.TIMEOUT) {
			TransferState state = (TransferState)a.ext(TransferExt.ProcessModelKeys);
			// An individually suspended agent keeps its remaining time in the release-time field
			// instead of an absolute time. For example, an agent released at 15 and suspended at
			// 12 stores 3.
			state.spareDouble1 -= this.time();
		}
		this.suspendedEntities.add(a);
		return a;
	}

	/**
	 * Resumes single suspended agent.
	 */
	@Override
	public T resume(Agent agent) {
		// An agent not suspended here is handed to the output buffer's resume.
		if (!this.suspendedEntities.remove(agent))
			return this.output.resume(agent);
		T a = (T)agent;
		if (this.type == TIMEOUT) {
			TransferState state = (TransferState)a.ext(TransferExt.ProcessModelKeys);
			// This converts the stored remaining time back to an absolute release time before
			// re-queuing. The example agent resumed at 20 gets 23. The order matters, because
			// enqueueAgent places the agent by this value.
			state.spareDouble1 += this.time();
		}
		this.enqueueAgent(a);
		return a;
	}

	/**
	 * Moves the release event earlier if the given agent expires before the currently scheduled release.
	 */
	private void rescheduleNextRelease(TransferState state) {
		// The event is only moved earlier, never later. time() + getRest() is the moment currently
		// scheduled. During dispatching or suspension the whole-queue reschedule takes over.
		if (this.dispatching && !this.isSuspended())
			if (state.spareDouble1 < this.time() + this.nextRelease.getRest())
				this.nextRelease.restartTo(state.spareDouble1);
	}

	/**
	 * Resets statsUtilization collected data up to the current moment.
	 */
	public void resetStats() {
		if (this.statsUtilization == null)
			return;
		this.statsUtilization.reset();
	}

	/**
	 * Adds the current utilization to the statistics.
	 */
	@Override
	final void reset() {
		if (this.statsUtilization == null)
			return;
		double utilization;
		// With unlimited capacity the raw count is recorded. A zero capacity records 0 to avoid
		// dividing by zero. Otherwise the fraction is recorded, so 3 of 4 gives 0.75.
		if (this.maximumCapacity)
			utilization = this.size();
		else if (this.capacity == 0)
			utilization = 0.0;
		else
			utilization = (double)this.size() / this.capacity;
		this.statsUtilization.add(utilization, this.time());
	}

	/**
	 * Extends delay of all agents (if agent is null) or of a single agent
	 */
	public void extendDelay(Agent a, double dt) {
		if (this.type != TIMEOUT)
			this.error("This operation requires TIMEOUT type of Delay");
		// The negated comparison also rejects NaN. A zero dt passes here and then returns without
		// change.
		if (!(dt >= 0))
			this.error(Messages.format(Messages.INVALID_PARAMETER_VALUE, "dt", Double.valueOf(dt)));
		if (dt == 0.0)
			return;
		boolean reschedule = false;
		if (a == null) {
			// Adding the same dt to all agents keeps their order, so the queue is not rebuilt.
			for (Agent b : this.releaseQueue)
				((TransferState) b.ext(TransferExt.ProcessModelKeys)).spareDouble1 += dt;
			// For suspended agents the field holds remaining time, so adding dt lengthens what is
			// left after resume.
			for (Agent b : this.suspendedEntities)
				((TransferState) b.ext(TransferExt.ProcessModelKeys)).spareDouble1 += dt;
			reschedule = !this.releaseQueue.isEmpty();
		} else {
			// Only a head agent whose delay grows can move the next release. Extending any other
			// agent makes it later still, and the head is unchanged.
			reschedule = a == this.releaseQueue.peek();
			// Changing the key of an agent inside a priority queue would break the heap. The agent
			// is therefore taken out, updated, and added back.
			boolean inDelay = this.releaseQueue.remove(a);
			TransferState state = (TransferState) a.ext(TransferExt.ProcessModelKeys);
			state.spareDouble1 += dt;
			// re-insert to restore the queue order
			if (inDelay)
				((java.util.Queue) this.releaseQueue).add(a);
		}
		if (reschedule)
			this.scheduleNextRelease();
	}

	@Override
	@SuppressWarnings("unchecked")
	final void onAgentEvent(Agent a) {
		TransferExt.releaseEntityLocation(this, a, this.entityLocation,
				this.restoreEntityLocationOnExit);
	}

	/**
	 * The agent has left the block: the leave undoes what its entry did, its location is released
	 * and the utilization is recorded without it.
	 */
	private void onEntityLeave(Agent a) {
		this.onAgentEvent(a);
		this.reset();
	}

	private void enqueueAgent(T a) {
		this.delayedAgents.add(a);
		if (this.type == TIMEOUT)
			this.rescheduleNextRelease((TransferState) a.ext(TransferExt.ProcessModelKeys));
	}

	/**
	 * Removes agent from the delayed collection;
	 * if the head of the release queue was removed, reschedules {@link #nextRelease}.
	 * @return whether the agent was delayed
	 */
	private boolean removeDelayed(Agent agent) {
		// Only removing the head can change the earliest release time. Other removals fall through
		// to the plain collection remove and leave nextRelease as it is.
		if (this.type == TIMEOUT && this.releaseQueue.peek() == agent) {
			this.releaseQueue.poll();
			if (this.nextRelease.isActive())
				if (this.releaseQueue.isEmpty())
					this.nextRelease.reset();
				else {
					// if the release time of the head didn't change, nothing is needed to reschedule
					double dt = ((TransferState) this.releaseQueue.peek().ext(TransferExt.ProcessModelKeys)).spareDouble1;
					double dt1 = ((TransferState) agent.ext(TransferExt.ProcessModelKeys)).spareDouble1;
					// If the new head is due at the same moment as the removed one, the scheduled
					// event is already at the right time.
					if (dt1 != dt)
						this.scheduleNextRelease();
				}
			return true;
		}
		return this.delayedAgents.remove(agent);
	}

	private void scheduleNextRelease() {
		// nextRelease stays idle while the block is suspended, and is untouched during
		// dispatching. It is only used in TIMEOUT mode.
		if (!this.dispatching || this.isSuspended())
			return;
		if (this.type != TIMEOUT)
			return;
		if (this.delayedAgents.isEmpty())
			this.nextRelease.reset();
		else
			this.nextRelease.restartTo(((TransferState) this.releaseQueue.peek().ext(TransferExt.ProcessModelKeys)).spareDouble1);
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	private double remainingTimeOf(TransferState ext) {
		// For individually suspended agents the field already holds the remaining time.
		if (this.suspendedEntities.contains(ext.getAgent()))
			return ext.spareDouble1;
		// While the block is suspended, time is frozen at the suspension moment. Results are
		// clamped at 0, so overdue agents report 0.
		double t = this.isSuspended() ? this.suspendedAt
				: this.time();
		return Math.max(0, ext.spareDouble1 - t);
	}

	private boolean hasCapacity() {
		if (this.size() >= this.capacity && !this.maximumCapacity)
			return false;
		return true;
	}

	/**
	 * Orders agents by release time, then by sorting key.
	 */
	private static final class ReleaseComparator implements Serializable, Comparator {
		private static final long serialVersionUID = 1L;

		private ReleaseComparator() {
		}

		private static int compareByRelease(final Agent o1, final Agent o2) {
			TransferState s1 = (TransferState)o1.ext(TransferExt.ProcessModelKeys);
			TransferState s2 = (TransferState)o2.ext(TransferExt.ProcessModelKeys);
			int cmp;
			if ((cmp = Double.compare(s1.spareDouble1, s2.spareDouble1)) != 0)
				return cmp;
			// Equal release times fall back to the sorting key, so agents due together leave in
			// entry order.
			return Double.compare(s1.spareDouble2, s2.spareDouble2);
		}

		@Override
		public final int compare(Object o1, Object o2) {
			return compareByRelease((Agent)o1, (Agent)o2);
		}
	}

	final boolean isNotSuspended() {
		return !this.isSuspended();
	}

	final boolean isEnterable(T at) {
		// An agent whose current block is already this one is admitted even when the block is
		// full.
		return this.hasCapacity()
				|| ((TransferState) at.ext(TransferExt.ProcessModelKeys)).currentBlock() == this;
	}

	final void processEnter(T agent) {
		TransferState state = (TransferState) agent.ext(TransferExt.ProcessModelKeys);
		double dt = -1;
		// sorting key used for release order and animation position
		state.spareDouble2 = this.input.count() - 1 & 0xfffffffffffffL;
		switch (this.type) {
		case TIMEOUT:
			dt = this.delayTime(agent,this.getTimeUnits());
			// The release time is absolute model time. Both it and the sorting key must be set
			// before enqueueAgent, because the release queue orders agents by these two fields at
			// insertion time. Changing them after insertion would leave the heap out of order.
			state.spareDouble1 = this.time() + dt;
			// A positive delay queues the agent. A negative delay counts as zero.
			if (dt > 0) {
				this.enqueueAgent(agent);
				if (this.entityLocation instanceof AnimationMovingLocationProvider)
					state.spareDouble3 = ((AnimationMovingLocationProvider)this.entityLocation)
							.length() / dt;
			} else if (dt < 0)
				dt = 0;
			// A zero delay sends the agent straight to the output without entering the release
			// queue.
			if (dt == 0)
				this.output.take(agent);
			break;
		case MANUAL:
			// In MANUAL mode no delay is known at entry, so dt stays -1 until stopDelay.
			dt = -1;
			this.enqueueAgent(agent);
			break;
		default:
			throw this.error(Messages.format(Messages.INVALID_PARAMETER_VALUE, "type", this.type));
		}
		TransferExt.setupEntityLocation(state, this.entityLocation,
				this.restoreEntityLocationOnExit);
		// This records utilization with the new size, after the agent is counted.
		this.reset();
		this.onEnter(agent, toTimeUnitsIfValid(dt, this.getUnitsForCodeOf_delayTime()));
	}

	final void flushPending() {
		this.acceptPendingEntities(false);
	}

	/**
	 * Equivalent to calling suspend(toModelTime(dt, timeUnits))
	 *
	 * @param dt         timeout
	 * @param timeUnits  time units
	 *
	 * @see #suspend(double)
	 */
	public void suspend(double dt, TimeUnits timeUnits) {
		this.suspend(this.toModelTime(dt, timeUnits));
	}

	@MireMexInternalAPI
	public int sizeSuspended() {
		return this.suspendedEntities.size()
				+ this.output.sizeSuspended();
	}

	/**
	 * Returns the time elapsed since agent entered this block.
	 *
	 * @param agent      agent
	 * @param timeUnits  time units
	 * @return the time elapsed since agent entered this block expressed in specified time units
	 *
	 * @see #getElapsedTime(Agent)
	 */
	public double getElapsedTime(T agent, TimeUnits timeUnits) {
		return this.toTimeUnits(getElapsedTime(agent), timeUnits);
	}

	/**
	 * Returns the delay time for this agent
	 *
	 * @param agent      agent
	 * @param timeUnits  time units
	 * @return the delay time for this agent expressed in specified time units
	 *
	 * @see #getDelayTime(Agent)
	 */
	public double getDelayTime(T agent, TimeUnits timeUnits) {
		return this.toTimeUnits(getDelayTime(agent), timeUnits);
	}

	/**
	 * Returns time remaining until the agent's delay expires.
	 *
	 * @param agent      agent
	 * @param timeUnits  time units
	 * @return remaining time expressed in specified time units
	 *
	 * @see #getRemainingTime(Agent)
	 */
	public double getRemainingTime(T agent, TimeUnits timeUnits) {
		return toTimeUnits(this.getRemainingTime(agent), timeUnits);
	}

	
	@Override
	public T remove(Agent a) {
		return this.remove(a, null);
	}
	
	@MireMexInternalAPI
	public T remove(Agent a, FlowchartBlock block) {
		// The entity location is handled before the search, whether or not the agent is found
		// here.
		onAgentEvent(a);
		TransferState state = (TransferState) a.ext(TransferExt.ProcessModelKeys);
		// agents whose delay hasn't expired yet are searched among delayed ones first, others in the output first
		boolean expired = this.time() < state.spareDouble1;
		// Two passes try the delayed collection and the output in the order chosen above. The
		// first success ends the loop.
		boolean removed = false;
		for (int i = 0; i < 2 && !removed; i++)
			if ((i == 0) == expired) {
				removed = this.removeDelayed(a);
			} else if (this.output.remove(a, block) != null)
				removed = true;
		// Individually suspended agents are checked last.
		if (!removed)
			removed = this.suspendedEntities.remove(a);
		if (removed) {
			((TransferState) a.ext(TransferExt.ProcessModelKeys)).enterFlowchartBlock(block);
			this.onEntityLeave(a);
		} else
			return null;
		T removedAgent = (T)a;
		this.getSettings().scheduleRemovalCallback(removedAgent, this);
		// Capacity freed by the removal is filled through an asynchronous action rather than
		// inside this call.
		this.acceptPendingEntitiesAsync.restartEventIfIdle();
		return removedAgent;
	}
}
