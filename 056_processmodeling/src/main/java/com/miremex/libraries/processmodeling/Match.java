/*
 * Pairs agents arriving on two inputs. Each input feeds its own embedded queue. Whenever an agent
 * enters either queue, the block searches the other queue for a partner that satisfies
 * matchCondition, removes both, and hands them to two embedded exits that feed out1 and out2.
 * Fourteen parameters live as fields here and are copied or pushed into the queues, so the block's
 * fields and the queues' settings must be kept in step. Children are built by createChildren,
 * configured and created in doCreate, and started in doStart; the remaining methods describe the
 * icon, its counters and the editor hotspots.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AnimationStaticLocationProvider;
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The two type parameters keep the sides apart: in1, queue1 and exit1 carry T1, while in2, queue2
 * and exit2 carry T2, so a matched pair is always one T1 with one T2. As an EntityLocationUpdater
 * the block forwards coordinate updates to both of its queues.
 */
public class Match<T1 extends Agent, T2 extends Agent> extends DEBlock implements EntityLocationUpdater {
	/**
	 * Mapped port owned by this block. doCreate maps it onto queue1.in, so agents arriving here
	 * land directly in queue1 and trigger handleEnter1 through the queue's onEnter override.
	 */
	public FlowchartMappedPort in1 = new FlowchartMappedPort(this);
	/**
	 * Holds waiting T1 agents. It stays null until createChildren runs, either from the engine
	 * constructor or from instantiateBaseStructure_xjal, so any setter that reaches an apply
	 * method would dereference null before then.
	 */
	public Queue<T1> queue1;
	public Queue<T2> queue2;
	/**
	 * Counterpart of in1 for the second side; doCreate maps it onto queue2.in.
	 */
	public FlowchartMappedPort in2 = new FlowchartMappedPort(this);
	/**
	 * Receives each matched T1 from completeMatch. Its onEnter override routes the agent to
	 * onExit1, and doCreate maps its out port onto out1.
	 */
	@MireMexInternalAPI
	public Enter<T1> exit1;
	/**
	 * Receives each matched T2 from completeMatch. Its onEnter override routes the agent to
	 * onExit2, and doCreate maps its out port onto out2.
	 */
	@MireMexInternalAPI
	public Enter<T2> exit2;
	/**
	 * out1 and out2 are mapped onto the exits' out ports, so only matched agents ever leave
	 * through them.
	 */
	public FlowchartMappedPort out1 = new FlowchartMappedPort(this);
	public FlowchartMappedPort out2 = new FlowchartMappedPort(this);
	/**
	 * The timeout and preempted ports are mapped in doCreate straight onto the matching queue's
	 * own ports. Agents that time out or are preempted therefore bypass matching and the exits
	 * entirely.
	 */
	public FlowchartMappedPort outTimeout2 = new FlowchartMappedPort(this);
	public FlowchartMappedPort outTimeout1 = new FlowchartMappedPort(this);
	public FlowchartMappedPort outPreempted1 = new FlowchartMappedPort(this);
	public FlowchartMappedPort outPreempted2 = new FlowchartMappedPort(this);

	/**
	 * Decides whether a waiting T1 and T2 may leave together. tryMatch calls it once per candidate
	 * in queue iteration order and stops at the first true. The default accepts every pair, so the
	 * newly entered agent pairs with the first agent the other queue yields.
	 */
	public boolean matchCondition(T1 t1, T2 t2) {
		return true;
	}

	@MireMexInternalCodegenAPI
	public int _capacity1_DefaultValue_xjal() {
		return 100;
	}
	/**
	 * Capacity of queue1. It is read by copyQueue1Settings before the queue is created, by
	 * queue1's own default override, by the bar width of iconBarUtilization1 and indirectly by
	 * toString.
	 */
	public int capacity1;

	/**
	 * Sets the new value of the corresponding parameter of this object,
	 * passes it on to the embedded queue block(s) and calls {@link #onChange()}.
	 * @param value new value of the parameter
	 */
	public void set_capacity1(int value) {
		// Equal values return early, before onChange. For example, set_capacity1(100) on a block
		// already at 100 changes nothing and fires no change action.
		if (value == capacity1) {
			return;
		}
		// The field is written before applyCapacity1 reads it; swapping these two lines would push
		// the old value into queue1.
		capacity1 = value;
		applyCapacity1();
		// onChange runs last, when queue1 already holds the new capacity.
		onChange();
	}

	/** Calls refresh function, if any, for parameter "capacity1" */
	private void refreshCapacity1() {
		// Re-pushes the current field into queue1, skipping both the equality check and onChange.
		applyCapacity1();
	}

	@MireMexInternalCodegenAPI
	private void applyCapacity1() {
		// Goes through queue1's setter on the live queue, whereas copyQueue1Settings writes the
		// queue's fields directly before the queue is created.
		queue1.set_capacity(capacity1);
	}

	@MireMexInternalCodegenAPI
	public boolean _maximumCapacity1_DefaultValue_xjal() {
		return false;
	}
	/**
	 * Flag that travels with capacity1: it goes into queue1, into the utilization bar width and
	 * into the capacity line of toString.
	 */
	public boolean maximumCapacity1;

	/**
	 * Sets the new value of the corresponding parameter of this object,
	 * passes it on to the embedded queue block(s) and calls {@link #onChange()}.
	 * @param value new value of the parameter
	 */
	public void set_maximumCapacity1(boolean value) {
		if (value == maximumCapacity1) {
			return;
		}
		// Same order as set_capacity1: field first, then the queue, then onChange.
		maximumCapacity1 = value;
		applyMaximumCapacity1();
		onChange();
	}

	/** Calls refresh function, if any, for parameter "maximumCapacity1" */
	private void refreshMaximumCapacity1() {
		applyMaximumCapacity1();
	}

	@MireMexInternalCodegenAPI
	private void applyMaximumCapacity1() {
		queue1.set_maximumCapacity(maximumCapacity1);
	}

	@MireMexInternalCodegenAPI
	public int _capacity2_DefaultValue_xjal() {
		return 100;
	}
	/**
	 * Capacity of queue2. It defaults to 100 independently of capacity1 and feeds the bar of
	 * iconBarUtilization2.
	 */
	public int capacity2;

	/**
	 * Sets the new value of the corresponding parameter of this object,
	 * passes it on to the embedded queue block(s) and calls {@link #onChange()}.
	 * @param value new value of the parameter
	 */
	public void set_capacity2(int value) {
		if (value == capacity2) {
			return;
		}
		capacity2 = value;
		applyCapacity2();
		onChange();
	}

	/** Calls refresh function, if any, for parameter "capacity2" */
	private void refreshCapacity2() {
		applyCapacity2();
	}

	@MireMexInternalCodegenAPI
	private void applyCapacity2() {
		// queue2 receives the new capacity through its own setter, mirroring applyCapacity1.
		queue2.set_capacity(capacity2);
	}

	@MireMexInternalCodegenAPI
	public boolean _maximumCapacity2_DefaultValue_xjal() {
		return false;
	}
	/**
	 * Flag paired with capacity2 for queue2, its bar and its toString line.
	 */
	public boolean maximumCapacity2;

	/**
	 * Sets the new value of the corresponding parameter of this object,
	 * passes it on to the embedded queue block(s) and calls {@link #onChange()}.
	 * @param value new value of the parameter
	 */
	public void set_maximumCapacity2(boolean value) {
		if (value == maximumCapacity2) {
			return;
		}
		maximumCapacity2 = value;
		applyMaximumCapacity2();
		onChange();
	}

	/** Calls refresh function, if any, for parameter "maximumCapacity2" */
	private void refreshMaximumCapacity2() {
		applyMaximumCapacity2();
	}

	@MireMexInternalCodegenAPI
	private void applyMaximumCapacity2() {
		queue2.set_maximumCapacity(maximumCapacity2);
	}

	@MireMexInternalCodegenAPI
	public AnimationStaticLocationProvider _entityLocation1_DefaultValue_xjal() {
		return null;
	}
	/**
	 * Animation location for agents waiting in queue1; its default is null.
	 */
	public AnimationStaticLocationProvider entityLocation1;

	/**
	 * Sets the new value of the corresponding parameter of this object,
	 * passes it on to the embedded queue block(s) and calls {@link #onChange()}.
	 * @param value new value of the parameter
	 */
	public void set_entityLocation1(AnimationStaticLocationProvider value) {
		// This is a reference comparison, so a different provider object describing the same
		// location still counts as a change and is pushed to queue1.
		if (value == entityLocation1) {
			return;
		}
		entityLocation1 = value;
		applyEntityLocation1();
		onChange();
	}

	/** Calls refresh function, if any, for parameter "entityLocation1" */
	private void refreshEntityLocation1() {
		applyEntityLocation1();
	}

	@MireMexInternalCodegenAPI
	private void applyEntityLocation1() {
		queue1.set_entityLocation(entityLocation1);
	}

	@MireMexInternalCodegenAPI
	public AnimationStaticLocationProvider _entityLocation2_DefaultValue_xjal() {
		return null;
	}
	/**
	 * Animation location for agents waiting in queue2; its default is null.
	 */
	public AnimationStaticLocationProvider entityLocation2;

	/**
	 * Sets the new value of the corresponding parameter of this object,
	 * passes it on to the embedded queue block(s) and calls {@link #onChange()}.
	 * @param value new value of the parameter
	 */
	public void set_entityLocation2(AnimationStaticLocationProvider value) {
		// Same reference comparison as set_entityLocation1, applied to queue2.
		if (value == entityLocation2) {
			return;
		}
		entityLocation2 = value;
		applyEntityLocation2();
		onChange();
	}

	/** Calls refresh function, if any, for parameter "entityLocation2" */
	private void refreshEntityLocation2() {
		applyEntityLocation2();
	}

	@MireMexInternalCodegenAPI
	private void applyEntityLocation2() {
		queue2.set_entityLocation(entityLocation2);
	}

	@MireMexInternalCodegenAPI
	public Queue.QueuingMode _queuing1_DefaultValue_xjal() {
		return QUEUING_FIFO;
	}
	/**
	 * Aliases of the four Queue.QueuingMode values, so code can refer to them through Match.
	 * drawPlainVariables and inspectPlainVariableAt display and inspect the same four.
	 */
	public static final Queue.QueuingMode QUEUING_FIFO = Queue.QueuingMode.QUEUING_FIFO;
	public static final Queue.QueuingMode QUEUING_PRIORITY = Queue.QueuingMode.QUEUING_PRIORITY;
	public static final Queue.QueuingMode QUEUING_COMPARISON = Queue.QueuingMode.QUEUING_COMPARISON;
	public static final Queue.QueuingMode QUEUING_LIFO = Queue.QueuingMode.QUEUING_LIFO;
	/**
	 * Queuing mode of queue1; defaults to QUEUING_FIFO through _queuing1_DefaultValue_xjal.
	 */
	public Queue.QueuingMode queuing1;

	/**
	 * Sets the new value of the corresponding parameter of this object,
	 * passes it on to the embedded queue block(s) and calls {@link #onChange()}.
	 * @param value new value of the parameter
	 */
	public void set_queuing1(Queue.QueuingMode value) {
		// Enum constants are single instances, so == detects every unchanged mode here.
		if (value == queuing1) {
			return;
		}
		queuing1 = value;
		applyQueuing1();
		onChange();
	}

	/** Calls refresh function, if any, for parameter "queuing1" */
	private void refreshQueuing1() {
		applyQueuing1();
	}

	@MireMexInternalCodegenAPI
	private void applyQueuing1() {
		queue1.set_queuing(queuing1);
	}

	/**
	 * Default priority of 0 for every T1. queue1's priority override reaches this through
	 * evaluatePriority1, so overriding it in a subclass changes what queue1 receives.
	 */
	public double priority1(T1 t1) {
		return 0D;
	}

	/**
	 * Default of false for every pair. queue1's comparison override reaches it through
	 * evaluateComparison1.
	 */
	public boolean comparison1(T1 t11, T1 t12) {
		return false;
	}

	@MireMexInternalCodegenAPI
	public Queue.QueuingMode _queuing2_DefaultValue_xjal() {
		return QUEUING_FIFO;
	}
	/**
	 * Queuing mode of queue2; defaults to QUEUING_FIFO.
	 */
	public Queue.QueuingMode queuing2;

	/**
	 * Sets the new value of the corresponding parameter of this object,
	 * passes it on to the embedded queue block(s) and calls {@link #onChange()}.
	 * @param value new value of the parameter
	 */
	public void set_queuing2(Queue.QueuingMode value) {
		if (value == queuing2) {
			return;
		}
		queuing2 = value;
		applyQueuing2();
		onChange();
	}

	/** Calls refresh function, if any, for parameter "queuing2" */
	private void refreshQueuing2() {
		applyQueuing2();
	}

	@MireMexInternalCodegenAPI
	private void applyQueuing2() {
		queue2.set_queuing(queuing2);
	}

	/**
	 * Default priority of 0 for every T2, delivered to queue2 through evaluatePriority2.
	 */
	public double priority2(T2 t2) {
		return 0D;
	}

	/**
	 * Default of false for every pair of T2 agents, delivered to queue2 through
	 * evaluateComparison2.
	 */
	public boolean comparison2(T2 t21, T2 t22) {
		return false;
	}

	@MireMexInternalCodegenAPI
	public boolean _enableTimeout1_DefaultValue_xjal() {
		return false;
	}
	/**
	 * Switches timeouts only inside queue1. The duration comes from timeout1, and timed-out agents
	 * leave through queue1.outTimeout, which outTimeout1 is mapped onto.
	 */
	public boolean enableTimeout1;

	/**
	 * Sets the new value of the corresponding parameter of this object,
	 * passes it on to the embedded queue block(s) and calls {@link #onChange()}.
	 * @param value new value of the parameter
	 */
	public void set_enableTimeout1(boolean value) {
		if (value == enableTimeout1) {
			return;
		}
		enableTimeout1 = value;
		applyEnableTimeout1();
		onChange();
	}

	/** Calls refresh function, if any, for parameter "enableTimeout1" */
	private void refreshEnableTimeout1() {
		applyEnableTimeout1();
	}

	@MireMexInternalCodegenAPI
	private void applyEnableTimeout1() {
		queue1.set_enableTimeout(enableTimeout1);
	}

	/**
	 * Timeout per T1 in seconds, as the SECOND label and both unit getters state; the default is
	 * 100 for every agent.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double timeout1(T1 t1) {
		return 100D;
	}
	/**
	 * Final wrapper that reads the seconds value from the one-argument form and converts it with
	 * SECOND.convertTo. evaluateTimeout1 requests SECOND, so a default of 100 reaches queue1 as
	 * 100.
	 */
	public final double timeout1(T1 t1, TimeUnits requestedTimeUnits) {
		return SECOND.convertTo(timeout1(t1), requestedTimeUnits);
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsForCodeOf_timeout1() {
		return SECOND;
	}
	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsOf_timeout1() {
		return SECOND;
	}

	@MireMexInternalCodegenAPI
	public boolean _enableTimeout2_DefaultValue_xjal() {
		return false;
	}
	/**
	 * Switches timeouts only inside queue2; the duration comes from timeout2.
	 */
	public boolean enableTimeout2;

	/**
	 * Sets the new value of the corresponding parameter of this object,
	 * passes it on to the embedded queue block(s) and calls {@link #onChange()}.
	 * @param value new value of the parameter
	 */
	public void set_enableTimeout2(boolean value) {
		if (value == enableTimeout2) {
			return;
		}
		enableTimeout2 = value;
		applyEnableTimeout2();
		onChange();
	}

	/** Calls refresh function, if any, for parameter "enableTimeout2" */
	private void refreshEnableTimeout2() {
		applyEnableTimeout2();
	}

	@MireMexInternalCodegenAPI
	private void applyEnableTimeout2() {
		queue2.set_enableTimeout(enableTimeout2);
	}

	/**
	 * Timeout per T2 in seconds; the default is 100 for every agent.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double timeout2(T2 t2) {
		return 100D;
	}
	/**
	 * Converts the seconds value of timeout2 into the requested units. evaluateTimeout2 asks for
	 * SECOND, so the value passes to queue2 in seconds.
	 */
	public final double timeout2(T2 t2, TimeUnits requestedTimeUnits) {
		return SECOND.convertTo(timeout2(t2), requestedTimeUnits);
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsForCodeOf_timeout2() {
		return SECOND;
	}
	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsOf_timeout2() {
		return SECOND;
	}

	@MireMexInternalCodegenAPI
	public boolean _enablePreemption1_DefaultValue_xjal() {
		return false;
	}
	/**
	 * Switches preemption only in queue1. Preempted agents leave via queue1.outPreempted, which
	 * outPreempted1 is mapped onto, and trigger onExitPreempted1.
	 */
	public boolean enablePreemption1;

	/**
	 * Sets the new value of the corresponding parameter of this object,
	 * passes it on to the embedded queue block(s) and calls {@link #onChange()}.
	 * @param value new value of the parameter
	 */
	public void set_enablePreemption1(boolean value) {
		if (value == enablePreemption1) {
			return;
		}
		enablePreemption1 = value;
		applyEnablePreemption1();
		onChange();
	}

	/** Calls refresh function, if any, for parameter "enablePreemption1" */
	private void refreshEnablePreemption1() {
		applyEnablePreemption1();
	}

	@MireMexInternalCodegenAPI
	private void applyEnablePreemption1() {
		queue1.set_enablePreemption(enablePreemption1);
	}

	@MireMexInternalCodegenAPI
	public boolean _enablePreemption2_DefaultValue_xjal() {
		return false;
	}
	/**
	 * Switches preemption only in queue2, whose outPreempted port is mapped onto outPreempted2.
	 */
	public boolean enablePreemption2;

	/**
	 * Sets the new value of the corresponding parameter of this object,
	 * passes it on to the embedded queue block(s) and calls {@link #onChange()}.
	 * @param value new value of the parameter
	 */
	public void set_enablePreemption2(boolean value) {
		if (value == enablePreemption2) {
			return;
		}
		enablePreemption2 = value;
		applyEnablePreemption2();
		onChange();
	}

	/** Calls refresh function, if any, for parameter "enablePreemption2" */
	private void refreshEnablePreemption2() {
		applyEnablePreemption2();
	}

	@MireMexInternalCodegenAPI
	private void applyEnablePreemption2() {
		queue2.set_enablePreemption(enablePreemption2);
	}

	@MireMexInternalCodegenAPI
	public boolean _restoreEntityLocationOnExit_DefaultValue_xjal() {
		return true;
	}
	/**
	 * A single flag shared by both queues; it defaults to true.
	 */
	public boolean restoreEntityLocationOnExit;

	/**
	 * Sets the new value of the corresponding parameter of this object,
	 * passes it on to the embedded queue block(s) and calls {@link #onChange()}.
	 * @param value new value of the parameter
	 */
	public void set_restoreEntityLocationOnExit(boolean value) {
		if (value == restoreEntityLocationOnExit) {
			return;
		}
		restoreEntityLocationOnExit = value;
		applyRestoreEntityLocationOnExit();
		onChange();
	}

	/** Calls refresh function, if any, for parameter "restoreEntityLocationOnExit" */
	private void refreshRestoreEntityLocationOnExit() {
		applyRestoreEntityLocationOnExit();
	}

	@MireMexInternalCodegenAPI
	private void applyRestoreEntityLocationOnExit() {
		// One parameter drives two queues, so both receive the value in the same call and stay
		// consistent with each other.
		queue1.set_restoreEntityLocationOnExit(restoreEntityLocationOnExit);
		queue2.set_restoreEntityLocationOnExit(restoreEntityLocationOnExit);
	}

	@MireMexInternalCodegenAPI
	public boolean _forceStatisticsCollection_DefaultValue_xjal() {
		return false;
	}
	/**
	 * A single flag shared by both queues; it defaults to false.
	 */
	public boolean forceStatisticsCollection;

	/**
	 * Sets the new value of the corresponding parameter of this object,
	 * passes it on to the embedded queue block(s) and calls {@link #onChange()}.
	 * @param value new value of the parameter
	 */
	public void set_forceStatisticsCollection(boolean value) {
		if (value == forceStatisticsCollection) {
			return;
		}
		forceStatisticsCollection = value;
		applyForceStatisticsCollection();
		onChange();
	}

	/** Calls refresh function, if any, for parameter "forceStatisticsCollection" */
	private void refreshForceStatisticsCollection() {
		applyForceStatisticsCollection();
	}

	@MireMexInternalCodegenAPI
	private void applyForceStatisticsCollection() {
		// As with restoreEntityLocationOnExit, the one value goes to queue1 and queue2 together.
		queue1.set_forceStatisticsCollection(forceStatisticsCollection);
		queue2.set_forceStatisticsCollection(forceStatisticsCollection);
	}

	/**
	 * Hook for a T1 entering queue1. It runs before tryMatch, so at this point the agent is still
	 * waiting and no partner search has happened yet.
	 */
	public void onEnter1(T1 t1) {
	}

	/**
	 * Hook for a T2 entering queue2. It runs before tryMatch(2), with the agent still waiting.
	 */
	public void onEnter2(T2 t2) {
	}

	/**
	 * Runs after both agents have been removed from their queues and before either exit takes
	 * them.
	 */
	public void onMatch(T1 t1, T2 t2) {
	}

	/**
	 * Reached from exit1's onEnter override through handleExit1, that is, when exit1 receives a
	 * matched T1.
	 */
	public void onExit1(T1 t1) {
	}

	public void onExit2(T2 t2) {
	}

	/**
	 * Reached through queue1's onExitTimeout override for a T1 whose wait ran out.
	 */
	public void onExitTimeout1(T1 t1) {
	}

	public void onExitTimeout2(T2 t2) {
	}

	/**
	 * Reached through queue1's onExitPreempted override for a preempted T1.
	 */
	public void onExitPreempted1(T1 t1) {
	}

	public void onExitPreempted2(T2 t2) {
	}

	/** {@inheritDoc} */
	@Override
	public void setParametersToDefaultValues() {
		// Superclass defaults are set first. The fourteen fields are then seeded from their
		// _DefaultValue_xjal methods by plain assignment, so neither the queues nor onChange are
		// touched here.
		super.setParametersToDefaultValues();
		capacity1 = _capacity1_DefaultValue_xjal();
		maximumCapacity1 = _maximumCapacity1_DefaultValue_xjal();
		capacity2 = _capacity2_DefaultValue_xjal();
		maximumCapacity2 = _maximumCapacity2_DefaultValue_xjal();
		entityLocation1 = _entityLocation1_DefaultValue_xjal();
		entityLocation2 = _entityLocation2_DefaultValue_xjal();
		queuing1 = _queuing1_DefaultValue_xjal();
		queuing2 = _queuing2_DefaultValue_xjal();
		enableTimeout1 = _enableTimeout1_DefaultValue_xjal();
		enableTimeout2 = _enableTimeout2_DefaultValue_xjal();
		enablePreemption1 = _enablePreemption1_DefaultValue_xjal();
		enablePreemption2 = _enablePreemption2_DefaultValue_xjal();
		restoreEntityLocationOnExit = _restoreEntityLocationOnExit_DefaultValue_xjal();
		forceStatisticsCollection = _forceStatisticsCollection_DefaultValue_xjal();
	}

	/**
	 * Dispatches by parameter name. When callOnChangeActions is set, the setter is used, so the
	 * queue is updated and onChange runs. Otherwise only the field is assigned and the live queue
	 * keeps its old value. Unknown names fall through to the superclass.
	 */
	@Override
	public boolean setParameter(String name, Object value, boolean callOnChangeActions) {
		switch(name) {
			case "capacity1":
				if (callOnChangeActions) {
					// Any Number is accepted and narrowed with intValue, so a Double of 12.7 sets
					// a capacity of 12.
					set_capacity1(((Number)value).intValue());
				} else {
					capacity1 = ((Number)value).intValue();
				}
				return true;
			case "maximumCapacity1":
				if (callOnChangeActions) {
					// Boolean values are cast and unboxed, so a null value throws
					// NullPointerException and any other type throws ClassCastException.
					set_maximumCapacity1((Boolean)value);
				} else {
					maximumCapacity1 = (Boolean)value;
				}
				return true;
			case "capacity2":
				if (callOnChangeActions) {
					set_capacity2(((Number)value).intValue());
				} else {
					capacity2 = ((Number)value).intValue();
				}
				return true;
			case "maximumCapacity2":
				if (callOnChangeActions) {
					set_maximumCapacity2((Boolean)value);
				} else {
					maximumCapacity2 = (Boolean)value;
				}
				return true;
			case "entityLocation1":
				if (callOnChangeActions) {
					// Object-valued parameters are cast without unboxing, so null is accepted and
					// stored as is.
					set_entityLocation1((AnimationStaticLocationProvider)value);
				} else {
					entityLocation1 = (AnimationStaticLocationProvider)value;
				}
				return true;
			case "entityLocation2":
				if (callOnChangeActions) {
					set_entityLocation2((AnimationStaticLocationProvider)value);
				} else {
					entityLocation2 = (AnimationStaticLocationProvider)value;
				}
				return true;
			case "queuing1":
				if (callOnChangeActions) {
					set_queuing1((Queue.QueuingMode)value);
				} else {
					queuing1 = (Queue.QueuingMode)value;
				}
				return true;
			case "queuing2":
				if (callOnChangeActions) {
					set_queuing2((Queue.QueuingMode)value);
				} else {
					queuing2 = (Queue.QueuingMode)value;
				}
				return true;
			case "enableTimeout1":
				if (callOnChangeActions) {
					set_enableTimeout1((Boolean)value);
				} else {
					enableTimeout1 = (Boolean)value;
				}
				return true;
			case "enableTimeout2":
				if (callOnChangeActions) {
					set_enableTimeout2((Boolean)value);
				} else {
					enableTimeout2 = (Boolean)value;
				}
				return true;
			case "enablePreemption1":
				if (callOnChangeActions) {
					set_enablePreemption1((Boolean)value);
				} else {
					enablePreemption1 = (Boolean)value;
				}
				return true;
			case "enablePreemption2":
				if (callOnChangeActions) {
					set_enablePreemption2((Boolean)value);
				} else {
					enablePreemption2 = (Boolean)value;
				}
				return true;
			case "restoreEntityLocationOnExit":
				if (callOnChangeActions) {
					set_restoreEntityLocationOnExit((Boolean)value);
				} else {
					restoreEntityLocationOnExit = (Boolean)value;
				}
				return true;
			case "forceStatisticsCollection":
				if (callOnChangeActions) {
					set_forceStatisticsCollection((Boolean)value);
				} else {
					forceStatisticsCollection = (Boolean)value;
				}
				return true;
		}
		return super.setParameter(name, value, callOnChangeActions);
	}

	/**
	 * Primitive fields are boxed before the unchecked cast. The caller's T must therefore be
	 * Integer or Boolean for those names, or the assignment at the call site fails with
	 * ClassCastException. Unknown names go to the superclass.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter(String name) {
		switch(name) {
			case "capacity1":
				return (T)(Integer)(capacity1);
			case "maximumCapacity1":
				return (T)(Boolean)(maximumCapacity1);
			case "capacity2":
				return (T)(Integer)(capacity2);
			case "maximumCapacity2":
				return (T)(Boolean)(maximumCapacity2);
			case "entityLocation1":
				return (T)(entityLocation1);
			case "entityLocation2":
				return (T)(entityLocation2);
			case "queuing1":
				return (T)(queuing1);
			case "queuing2":
				return (T)(queuing2);
			case "enableTimeout1":
				return (T)(Boolean)(enableTimeout1);
			case "enableTimeout2":
				return (T)(Boolean)(enableTimeout2);
			case "enablePreemption1":
				return (T)(Boolean)(enablePreemption1);
			case "enablePreemption2":
				return (T)(Boolean)(enablePreemption2);
			case "restoreEntityLocationOnExit":
				return (T)(Boolean)(restoreEntityLocationOnExit);
			case "forceStatisticsCollection":
				return (T)(Boolean)(forceStatisticsCollection);
		}
		return super.getParameter(name);
	}

	@MireMexInternalCodegenAPI
	private static String[] parameterNamesCache = null;

	@Override
	public String[] getParameterNames() {
		if (parameterNamesCache == null) {
			// Superclass names come first, followed by this block's fourteen names in the order
			// below.
			List<String> parameterNames = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			parameterNames.add("capacity1");
			parameterNames.add("maximumCapacity1");
			parameterNames.add("capacity2");
			parameterNames.add("maximumCapacity2");
			parameterNames.add("entityLocation1");
			parameterNames.add("entityLocation2");
			parameterNames.add("queuing1");
			parameterNames.add("queuing2");
			parameterNames.add("enableTimeout1");
			parameterNames.add("enableTimeout2");
			parameterNames.add("enablePreemption1");
			parameterNames.add("enablePreemption2");
			parameterNames.add("restoreEntityLocationOnExit");
			parameterNames.add("forceStatisticsCollection");
			// Later calls hand back this same array object, so it is shared by all callers and
			// instances.
			parameterNamesCache = parameterNames.toArray(new String[parameterNames.size()]);
		}
		return parameterNamesCache;
	}

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptorsCache = null;

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		if (elementDescriptorsCache == null) {
			elementDescriptorsCache = createElementDescriptors(super.getElementDesciptors(), Match.class);
		}
		return elementDescriptorsCache;
	}

	/** {@inheritDoc} */
	@Override
	public String getNameOf(Agent agent) {
		// Identity checks map each embedded child to its field name; any other agent is resolved
		// by the superclass.
		if (agent == queue1) return "queue1";
		if (agent == queue2) return "queue2";
		if (agent == exit1) return "exit1";
		if (agent == exit2) return "exit2";
		return super.getNameOf(agent);
	}

	/** {@inheritDoc} */
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		return super.getAnimationSettingsOf(agent);
	}

	/** {@inheritDoc} */
	@Override
	public String getNameOf(AgentList<?> list) {
		return super.getNameOf(list);
	}

	/** {@inheritDoc} */
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
		return super.getAnimationSettingsOf(list);
	}

	////////

	/**
	 * Creates a new instance of Queue.
	 */
	@MireMexInternalCodegenAPI
	private Queue<T1> newQueue1() {
		// Anonymous Queue whose callbacks route to this block's evaluate and handle methods. The
		// queue therefore depends on Match only through these overrides. Its owner is this block,
		// and the third constructor argument is null.
		return new Queue<T1>(getEngine(), this, null) {

			@Override
			public double priority(T1 agent) {
				// Priority, comparison and timeout are evaluated on demand, so a subclass override
				// of priority1, comparison1 or timeout1 takes effect without reconfiguring the
				// queue.
				return evaluatePriority1(agent);
			}

			@Override
			public boolean comparison(T1 agent1, T1 agent2) {
				return evaluateComparison1(agent1, agent2);
			}

			@Override
			public double timeout(T1 agent) {
				return evaluateTimeout1(agent);
			}

			@Override
			public void onEnter(T1 agent) {
				// Entry into queue1 is what triggers matching: handleEnter1 runs onEnter1 and then
				// tryMatch(1).
				handleEnter1(agent);
			}

			@Override
			public void onExitTimeout(T1 agent) {
				// Agents that time out or are preempted reach only the hook methods and are never
				// offered for matching.
				handleExitTimeout1(agent);
			}

			@Override
			public void onExitPreempted(T1 agent) {
				handleExitPreempted1(agent);
			}

			// The capacity defaults read this block's current fields rather than constants, so
			// queue1 takes whatever capacity1 and maximumCapacity1 hold when it asks.
			@Override
			public int _capacity_DefaultValue_xjal() {
				return capacity1;
			}

			@Override
			public boolean _maximumCapacity_DefaultValue_xjal() {
				return maximumCapacity1;
			}

		};
	}

	/**
	 * Initializes queue with the parameter values of this block.
	 */
	@MireMexInternalCodegenAPI
	private void initQueue1(Queue<T1> queue1) {
		// Only copies settings; creation is a separate step that doCreate calls afterwards.
		copyQueue1Settings(queue1);
	}

	/**
	 * Creates queue.
	 */
	@MireMexInternalCodegenAPI
	private void createQueue1(Queue<T1> queue1) {
		createQueueAgent1(queue1);
	}

	/**
	 * Assigns parameter values to the corresponding queue agent.
	 */
	@MireMexInternalCodegenAPI
	private void copyQueue1Settings(Queue<T1> queue1) {
		// Fields are written directly, without the queue's setters, because doCreate calls this
		// before queue1.create. Later changes on the live queue go through the apply methods
		// instead.
		queue1.capacity = capacity1;
		queue1.maximumCapacity = maximumCapacity1;
		queue1.entityLocation = entityLocation1;
		queue1.queuing = queuing1;
		queue1.enableTimeout = enableTimeout1;
		queue1.enablePreemption = enablePreemption1;
		queue1.restoreEntityLocationOnExit = restoreEntityLocationOnExit;
		queue1.forceStatisticsCollection = forceStatisticsCollection;
	}

	/**
	 * Creates queue.
	 */
	@MireMexInternalCodegenAPI
	private static void createQueueAgent1(Queue queue1) {
		// Takes the raw Queue type, so it works for either side.
		queue1.create();
	}

	////////

	/**
	 * Creates a new instance of Queue.
	 */
	@MireMexInternalCodegenAPI
	private Queue<T2> newQueue2() {
		// Mirror of newQueue1 for T2 agents: each callback routes to the evaluate and handle
		// methods of side 2.
		return new Queue<T2>(getEngine(), this, null) {

			@Override
			public double priority(T2 agent) {
				return evaluatePriority2(agent);
			}

			@Override
			public boolean comparison(T2 agent1, T2 agent2) {
				return evaluateComparison2(agent1, agent2);
			}

			@Override
			public double timeout(T2 agent) {
				return evaluateTimeout2(agent);
			}

			@Override
			public void onEnter(T2 agent) {
				// Entry into queue2 starts matching from the second side through handleEnter2 and
				// tryMatch(2).
				handleEnter2(agent);
			}

			@Override
			public void onExitTimeout(T2 agent) {
				handleExitTimeout2(agent);
			}

			@Override
			public void onExitPreempted(T2 agent) {
				handleExitPreempted2(agent);
			}

			@Override
			public int _capacity_DefaultValue_xjal() {
				return capacity2;
			}

			@Override
			public boolean _maximumCapacity_DefaultValue_xjal() {
				return maximumCapacity2;
			}

		};
	}

	/**
	 * Initializes queue with the parameter values of this block.
	 */
	@MireMexInternalCodegenAPI
	private void initQueue2(Queue<T2> queue2) {
		copyQueue2Settings(queue2);
	}

	/**
	 * Creates queue.
	 */
	@MireMexInternalCodegenAPI
	private void createQueue2(Queue<T2> queue2) {
		createQueueAgent2(queue2);
	}

	/**
	 * Assigns parameter values to the corresponding queue agent.
	 */
	@MireMexInternalCodegenAPI
	private void copyQueue2Settings(Queue<T2> queue2) {
		// Direct field writes from the side-2 parameters, done before queue2.create for the same
		// reason as copyQueue1Settings.
		queue2.capacity = capacity2;
		queue2.maximumCapacity = maximumCapacity2;
		queue2.entityLocation = entityLocation2;
		queue2.queuing = queuing2;
		queue2.enableTimeout = enableTimeout2;
		queue2.enablePreemption = enablePreemption2;
		queue2.restoreEntityLocationOnExit = restoreEntityLocationOnExit;
		queue2.forceStatisticsCollection = forceStatisticsCollection;
	}

	/**
	 * Creates queue.
	 */
	@MireMexInternalCodegenAPI
	private static void createQueueAgent2(Queue queue2) {
		queue2.create();
	}

	////////

	/**
	 * Creates a new instance of Enter.
	 */
	@MireMexInternalCodegenAPI
	private Enter<T1> newExit1() {
		// Anonymous Enter whose onEnter routes each arriving T1 to handleExit1, and so to onExit1.
		return new Enter<T1>(getEngine(), this, null) {

			@Override
			public void onEnter(T1 agent) {
				handleExit1(agent);
			}

		};
	}

	/**
	 * Initializes exit with default values of virtual parameters.
	 */
	@MireMexInternalCodegenAPI
	private void initExit1(Enter<T1> exit1) {
		copyExit1Settings(exit1);
	}

	/**
	 * Creates exit.
	 */
	@MireMexInternalCodegenAPI
	private void createExit1(Enter<T1> exit1) {
		createExitAgent1(exit1);
	}

	/**
	 * Assigns default parameter values to the corresponding exit agent.
	 */
	@MireMexInternalCodegenAPI
	private static void copyExit1Settings(Enter exit1) {
		// Each setting is taken from the exit's own default method, so no parameter of this block
		// is passed to the exits.
		exit1.locationType = exit1._locationType_DefaultValue_xjal();
		exit1.locationXYZInNetwork = exit1._locationXYZInNetwork_DefaultValue_xjal();
		exit1.addToCustomPopulation = exit1._addToCustomPopulation_DefaultValue_xjal();
		exit1.pushProtocol = exit1._pushProtocol_DefaultValue_xjal();
	}

	/**
	 * Creates exit.
	 */
	@MireMexInternalCodegenAPI
	private static void createExitAgent1(Enter exit1) {
		exit1.create();
	}

	////////

	/**
	 * Creates a new instance of Enter.
	 */
	@MireMexInternalCodegenAPI
	private Enter<T2> newExit2() {
		// Anonymous Enter for the T2 side; arriving agents reach onExit2 through handleExit2.
		return new Enter<T2>(getEngine(), this, null) {

			@Override
			public void onEnter(T2 agent) {
				handleExit2(agent);
			}

		};
	}

	/**
	 * Initializes exit with default values of virtual parameters.
	 */
	@MireMexInternalCodegenAPI
	private void initExit2(Enter<T2> exit2) {
		copyExit2Settings(exit2);
	}

	/**
	 * Creates exit.
	 */
	@MireMexInternalCodegenAPI
	private void createExit2(Enter<T2> exit2) {
		createExitAgent2(exit2);
	}

	/**
	 * Assigns default parameter values to the corresponding exit agent.
	 */
	@MireMexInternalCodegenAPI
	private static void copyExit2Settings(Enter exit2) {
		// Same default-only initialisation as copyExit1Settings, applied to exit2.
		exit2.locationType = exit2._locationType_DefaultValue_xjal();
		exit2.locationXYZInNetwork = exit2._locationXYZInNetwork_DefaultValue_xjal();
		exit2.addToCustomPopulation = exit2._addToCustomPopulation_DefaultValue_xjal();
		exit2.pushProtocol = exit2._pushProtocol_DefaultValue_xjal();
	}

	/**
	 * Creates exit.
	 */
	@MireMexInternalCodegenAPI
	private static void createExitAgent2(Enter exit2) {
		exit2.create();
	}

	////////

	private double evaluatePriority1(T1 agent) {
		return priority1(agent);
	}

	private boolean evaluateComparison1(T1 agent1, T1 agent2) {
		return comparison1(agent1, agent2);
	}

	private double evaluateTimeout1(T1 agent) {
		// Requests SECOND, so queue1 is always handed the timeout in seconds.
		return timeout1(agent, SECOND);
	}

	private void handleEnter1(T1 agent) {
		// onEnter1 runs before tryMatch, so it sees the agent while it is still waiting in queue1,
		// even when a partner is found right afterwards.
		onEnter1(agent);
		// Argument 1 tells tryMatch that the new agent is in queue1 and that the partner should be
		// sought in queue2.
		tryMatch(1);
	}

	private void handleExitTimeout1(T1 agent) {
		onExitTimeout1(agent);
	}

	private void handleExitPreempted1(T1 agent) {
		onExitPreempted1(agent);
	}

	private double evaluatePriority2(T2 agent) {
		return priority2(agent);
	}

	final boolean evaluateComparison2(T2 agent1, T2 agent2) {
		return comparison2(agent1, agent2);
	}

	final double evaluateTimeout2(T2 agent) {
		// Like evaluateTimeout1, this fixes the unit at SECOND for queue2.
		return timeout2(agent, SECOND);
	}

	final void handleEnter2(T2 agent) {
		onEnter2(agent);
		// Argument 2 makes tryMatch take queue2's last agent and scan queue1 for a partner.
		tryMatch(2);
	}

	final void handleExitTimeout2(T2 agent) {
		onExitTimeout2(agent);
	}

	final void handleExitPreempted2(T2 agent) {
		onExitPreempted2(agent);
	}

	final void handleExit1(T1 agent) {
		// Exit hooks run only for matched agents, because only completeMatch hands agents to the
		// exits.
		onExit1(agent);
	}

	final void handleExit2(T2 agent) {
		onExit2(agent);
	}

	/**
	 * Looks for a partner of the agent that has just entered queue number enterQueueNum
	 * in the other queue; if one satisfies the match condition, both leave together.
	 */
	@SuppressWarnings("unchecked")
	private void tryMatch(int enterQueueNum) {
		// Nothing can be paired when either side is empty; for example, the first agent ever to
		// arrive on in1 simply waits.
		if (queue1.size() == 0 || queue2.size() == 0) {
			return;
		}
		T1 agent1 = null;
		T2 agent2 = null;
		boolean conditionSatisfied = false;
		if (enterQueueNum == 1) {
			// The newly entered T1 is taken as queue1's last element. queue2 is scanned in its
			// iteration order, and the first agent accepted by matchCondition is kept.
			agent1 = queue1.getLast();
			for (Iterator i = queue2.iterator(); i.hasNext();) {
				// The raw iterator yields Object, hence the unchecked cast to T2.
				agent2 = (T2)i.next();
				if (matchCondition(agent1, agent2)) {
					conditionSatisfied = true;
					break;
				}
			}
		} else {
			// Mirror case: the last T2 of queue2 is tested against each waiting T1 in queue1's
			// iteration order.
			agent2 = queue2.getLast();
			for (T1 o: queue1) {
				agent1 = o;
				if (matchCondition(agent1, agent2)) {
					conditionSatisfied = true;
					break;
				}
			}
		}
		// Example: T1 A enters while queue2 holds B then C. If matchCondition(A,B) is false and
		// matchCondition(A,C) is true, A and C are removed and paired while B keeps waiting. If no
		// candidate passes, both queues stay untouched, even though agent1 and agent2 still hold
		// the last values tested.
		if (conditionSatisfied) {
			// Both agents leave their queues before completeMatch, so neither is still waiting
			// when onMatch and the exits receive it.
			queue1.remove(agent1);
			queue2.remove(agent2);
			completeMatch(agent1, agent2);
		}
	}

	private void completeMatch(T1 agent1, T2 agent2) {
		// For each pair, effects happen in this order: onMatch, then exit1 receives the T1, then
		// exit2 receives the T2. Each exit's onEnter override then leads to onExit1 or onExit2.
		onMatch(agent1, agent2);
		exit1.take(agent1);
		exit2.take(agent2);
	}

	@Override
	public String toString() {
		// Builds a multi-line report: capacities, timeout and preemption flags, the input and
		// output ports, the timeout and preempted ports only when enabled, and then each queue's
		// size and contents.
		String s = getFullName() + ": Match\n";
		// Capacities are read back from the live queues rather than from capacity1 and capacity2,
		// so the report shows what the queues actually hold.
		s += Messages.getText(Messages.MATCH_CAPACITY1) + ProcessModelKeys.formatCapacity(queue1.capacity, queue1.maximumCapacity) + "\n";
		s += Messages.getText(Messages.MATCH_CAPACITY2) + ProcessModelKeys.formatCapacity(queue2.capacity, queue2.maximumCapacity) + "\n";
		s += Messages.getText(Messages.MATCH_TIMEOUT1) + (enableTimeout1 ? Messages.getText(Messages.YES) : Messages.getText(Messages.NO)) + "\n";
		s += Messages.getText(Messages.MATCH_TIMEOUT2) + (enableTimeout2 ? Messages.getText(Messages.YES) : Messages.getText(Messages.NO)) + "\n";
		s += Messages.getText(Messages.MATCH_PREEMPTION1) + (enablePreemption1 ? Messages.getText(Messages.YES) : Messages.getText(Messages.NO)) + "\n";
		s += Messages.getText(Messages.MATCH_PREEMPTION2) + (enablePreemption2 ? Messages.getText(Messages.YES) : Messages.getText(Messages.NO)) + "\n";
		s += Messages.getText(Messages.MATCH_IN1) + queue1.in + "\n";
		s += Messages.getText(Messages.MATCH_IN2) + queue2.in + "\n";
		s += Messages.getText(Messages.MATCH_OUT1) + out1 + "\n";
		s += Messages.getText(Messages.MATCH_OUT2) + out2 + "\n";
		// A timeout or preempted port is listed only when its feature is switched on for that
		// side.
		if (enableTimeout1) {
			s += Messages.getText(Messages.MATCH_OUT_TIMEOUT1) + queue1.outTimeout + "\n";
		}
		if (enableTimeout2) {
			s += Messages.getText(Messages.MATCH_OUT_TIMEOUT2) + queue2.outTimeout + "\n";
		}
		if (enablePreemption1) {
			s += Messages.getText(Messages.MATCH_OUT_PREEMPTED1) + queue1.outPreempted + "\n";
		}
		if (enablePreemption2) {
			s += Messages.getText(Messages.MATCH_OUT_PREEMPTED2) + queue2.outPreempted + "\n";
		}
		// at most 100 agents of each queue are listed
		s += Messages.getText(Messages.MATCH_QUEUE1_CONTENTS) + format(queue1.size()) + "\n";
		int count1 = 0;
		for (Agent agent : queue1) {
			s += "  " + agent + "\n";
			// The pre-increment counts the line just added, so the loop stops after exactly 100
			// agents. With 150 waiting, 100 are listed and the size check below appends the
			// ellipsis.
			if (++count1 >= 100) {
				break;
			}
		}
		if (queue1.size() > 100) {
			s += "  ...";
		}
		s += Messages.getText(Messages.MATCH_QUEUE2_CONTENTS) + format(queue2.size()) + "\n";
		// Same 100-agent limit for queue2, counted separately from queue1.
		int count2 = 0;
		for (Agent agent : queue2) {
			s += "  " + agent + "\n";
			if (++count2 >= 100) {
				break;
			}
		}
		if (queue2.size() > 100) {
			s += "  ...";
		}
		return s;
	}

	////////

	public Match() {
	}

	/**
	 * Only instantiates the four children; their settings, creation and port mappings follow later
	 * in doCreate.
	 */
	@MireMexInternalCodegenAPI
	private void createChildren() {
		queue1 = newQueue1();
		queue2 = newQueue2();
		exit1 = newExit1();
		exit2 = newExit2();
	}

	public Match(Engine engine, Agent owner, AgentList<? extends Match> ownerPopulation) {
		// The superclass constructor runs first and the children are built immediately afterwards,
		// so queue1 and queue2 exist before any setter can be called on this instance.
		super(engine, owner, ownerPopulation);
		createChildren();
	}

	public Match(int capacity1_, boolean maximumCapacity1_, int capacity2_, boolean maximumCapacity2_, AnimationStaticLocationProvider entityLocation1_, AnimationStaticLocationProvider entityLocation2_, Queue.QueuingMode queuing1_, Queue.QueuingMode queuing2_, boolean enableTimeout1_, boolean enableTimeout2_, boolean enablePreemption1_, boolean enablePreemption2_, boolean restoreEntityLocationOnExit_, boolean forceStatisticsCollection_) {
		// Marks the parameters as set before assigning the fields directly, so no setter side
		// effects and no onChange calls occur. No children are built here, so the queue and exit
		// fields stay null until instantiateBaseStructure_xjal runs.
		markParametersAreSet();
		this.capacity1 = capacity1_;
		this.maximumCapacity1 = maximumCapacity1_;
		this.capacity2 = capacity2_;
		this.maximumCapacity2 = maximumCapacity2_;
		this.entityLocation1 = entityLocation1_;
		this.entityLocation2 = entityLocation2_;
		this.queuing1 = queuing1_;
		this.queuing2 = queuing2_;
		this.enableTimeout1 = enableTimeout1_;
		this.enableTimeout2 = enableTimeout2_;
		this.enablePreemption1 = enablePreemption1_;
		this.enablePreemption2 = enablePreemption2_;
		this.restoreEntityLocationOnExit = restoreEntityLocationOnExit_;
		this.forceStatisticsCollection = forceStatisticsCollection_;
	}

	@MireMexInternalCodegenAPI
	private static void staticHookOne() {
	}

	@MireMexInternalCodegenAPI
	private static void staticHookTwo() {
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doCreate() {
		// super.doCreate runs first. Each queue is then initialised from the block's fields and
		// only afterwards created, and the two exits follow the same pattern.
		super.doCreate();
		initQueue1(queue1);
		createQueue1(queue1);
		initQueue2(queue2);
		createQueue2(queue2);
		initExit1(exit1);
		createExit1(exit1);
		initExit2(exit2);
		createExit2(exit2);
		// Ports are mapped after every child has been created, so each mapping targets a live
		// port: inputs to the queues, timeout and preempted ports to the queues, and outputs to
		// the exits.
		in1.map(queue1.in);
		in2.map(queue2.in);
		outTimeout1.map(queue1.outTimeout);
		outTimeout2.map(queue2.outTimeout);
		outPreempted1.map(queue1.outPreempted);
		outPreempted2.map(queue2.outPreempted);
		out2.map(exit2.out);
		out1.map(exit1.out);

		// Initial conditions are applied last, once the children and all port mappings are in
		// place.
		setupInitialConditions_xjal(Match.class);
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension a) {
		// Both interfaces are required. The speed is then set to 1/60 in MPS, which is about
		// 0.0167.
		if (a instanceof ExtAgentWithSpatialMetrics && a instanceof ExtWithSpaceType) {
			ExtAgentWithSpatialMetrics ext = ((ExtAgentWithSpatialMetrics)a);
			ext.setSpeed(1 / 60D, MPS);
		}
	}

	/** {@inheritDoc} */
	@MireMexInternalCodegenAPI
	@Override
	public void doStart() {
		// Children start after the superclass, queues before exits.
		super.doStart();
		queue1.start();
		queue2.start();
		exit1.start();
		exit2.start();
	}

	////////

	public T1 remove1(T1 agent) {
		// Removes the given T1 from queue1 directly, bypassing matching and the exits, and returns
		// whatever queue1.remove reports.
		return queue1.remove(agent);
	}

	public T1 get1(int index) {
		// Index-based access into queue1 in its current order.
		return queue1.get(index);
	}

	public int size1() {
		// Current number of waiting T1 agents. It also feeds the size counter and the utilization
		// bar of the icon.
		return queue1.size();
	}

	public int size2() {
		return queue2.size();
	}

	public T2 get2(int index) {
		return queue2.get(index);
	}

	public T2 remove2(T2 agent) {
		// Direct removal from queue2, with the same bypass of matching as remove1.
		return queue2.remove(agent);
	}

	/**
	 * Passes the agent's coordinate update on to both embedded queues.
	 * @param agent the agent whose coordinates are updated
	 * @param bInNextBlock passed unchanged to the queues
	 * @return always true
	 */
	@Override
	@MireMexInternalAPI
	public boolean updateCoordinates(Agent agent, boolean bInNextBlock) {
		// The same agent is offered to both queues, and the method returns true regardless of what
		// either queue does with it.
		queue1.updateCoordinates(agent, bInNextBlock);
		queue2.updateCoordinates(agent, bInNextBlock);
		return true;
	}

	@Override
	@MireMexInternalAPI
	public FlowchartActivityType defaultAgentActivityType() {
		// Agents inside this block are reported as waiting.
		return FlowchartActivityType.WAIT;
	}

	@MireMexInternalAPI
	@SuppressWarnings("unchecked")
	public Agent remove(Agent agent, FlowchartBlock nextBlock) {
		// queue1 is tried first. A null result means the agent was not found there, and the
		// request passes to queue2, whose result, which may also be null, is returned.
		Agent agent2 = queue1.remove(agent, nextBlock);
		if (agent2 != null) {
			return agent2;
		}
		return queue2.remove(agent, nextBlock);
	}

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	@Override
	@MireMexInternalCodegenAPI
	@SuppressWarnings("unchecked")
	public void onDestroy() {
		// The eight ports are destroyed first, then the four children, and the superclass last.
		in1.onDestroy();
		in2.onDestroy();
		out1.onDestroy();
		out2.onDestroy();
		outTimeout2.onDestroy();
		outTimeout1.onDestroy();
		outPreempted1.onDestroy();
		outPreempted2.onDestroy();

		queue1.onDestroy();
		queue2.onDestroy();
		exit1.onDestroy();
		exit2.onDestroy();
		super.onDestroy();
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -6151211645336459494L;

	/**
	 * The chained assignment gives defaultFont and out2Font one 10-point plain sans-serif Font.
	 * Every later font in the list is initialised from defaultFont, so all eight names refer to
	 * that single object.
	 */
	@MireMexInternalCodegenAPI
	private static Font defaultFont, out2Font = defaultFont = new Font(Font.SANS_SERIF, Font.PLAIN, 10), size2Font = defaultFont, preemptTimeout2Font = defaultFont, in1Font = defaultFont, size1Font = defaultFont, out1Font = defaultFont, preemptTimeout1Font = defaultFont;
	@MireMexInternalCodegenAPI
	private static Color defaultLineColor = new Color(-8740391, true), defaultFillColor = new Color(-8740391, true), defaultTextColor = new Color(-8740391, true);

	/**
	 * Shape identifiers 1 to 38 used by every shape switch below; -1 and 0 are handled separately
	 * as the root group and the empty group.
	 */
	private static final int iconClickSensor = 1, iconInfoIn2 = 2, iconInfoOut2 = 3, iconInfoSize2 = 4, iconInfoOutPT2 = 5, iconInfoIn1 = 6, iconInfoSize1 = 7, iconInfoOut1 = 8, iconInfoOutPT1 = 9, iconInfo = 10, iconBackground = 11, iconBarUtilization1 = 12, iconBarUtilization2 = 13, iconInfoButton = 14, iconInfoButtonLine = 15, iconLine4 = 16, iconLine5 = 17, iconLine6 = 18, iconLine7 = 19, iconLine21 = 20, iconLine8 = 21, iconLine9 = 22, iconLine10 = 23, iconLine11 = 24, iconLine22 = 25, iconLine12 = 26, iconLine13 = 27, iconPolyline3 = 28, iconPolyline4 = 29, iconMnemonic = 30, decoratorIn1 = 31, decoratorOut1 = 32, indicatorCouldNotExit1 = 33, decoratorIn2 = 34, decoratorOut2 = 35, indicatorCouldNotExit2 = 36, iconIndicators = 37, spareShapeId38 = 38;
	/**
	 * The root holds nine shapes, three of which are the groups iconInfo, iconMnemonic and
	 * iconIndicators; each of those groups lists its members in its own array.
	 */
	@MireMexInternalCodegenAPI
	private static int[] emptyShapeGroup = new int[]{}, rootGroupShapes = new int[]{iconClickSensor, iconInfo, iconBackground, iconBarUtilization1, iconBarUtilization2, iconInfoButton, iconInfoButtonLine, iconMnemonic, iconIndicators}, iconInfoShapes = new int[]{iconInfoIn2, iconInfoOut2, iconInfoSize2, iconInfoOutPT2, iconInfoIn1, iconInfoSize1, iconInfoOut1, iconInfoOutPT1}, mnemonicShapes = new int[]{iconLine4, iconLine5, iconLine6, iconLine7
			, iconLine21, iconLine8, iconLine9, iconLine10, iconLine11, iconLine22, iconLine12, iconLine13, iconPolyline3, iconPolyline4}, indicatorShapes = new int[]{decoratorIn1, decoratorOut1, indicatorCouldNotExit1, decoratorIn2, decoratorOut2, indicatorCouldNotExit2};
	/**
	 * Point offsets are built once and shared statically; the getShapePoints methods return these
	 * arrays themselves.
	 */
	@MireMexInternalCodegenAPI
	private static double[] clickSensorDx = createClickSensorDx(), clickSensorDy = createClickSensorDy(), infoButtonDx = createInfoButtonDx(), infoButtonDy = createInfoButtonDy(), polyline3Dx = createPolyline3Dx(), polyline3Dy = createPolyline3Dy(), polyline4Dx = createPolyline4Dx(), polyline4Dy = createPolyline4Dy();
	@MireMexInternalCodegenAPI
	private static double[] createClickSensorDx() {
		// The five vertices (0,0), (0,48), (48,48), (48,9) and (39,0) form a closed outline with
		// one corner cut off; getShapeNPoints reports 5 to match.
		return new double[]{0, 0, 48, 48, 39};
	}
	@MireMexInternalCodegenAPI
	private static double[] createClickSensorDy() {
		return new double[]{0, 48, 48, 9, 0};
	}
	@MireMexInternalCodegenAPI
	private static double[] createInfoButtonDx() {
		// The points (0,0), (10,10) and (10,0) form a closed triangle placed at (90,35). Its long
		// edge is the same segment that iconInfoButtonLine draws with dx and dy of 10.
		return new double[]{0, 10, 10};
	}
	@MireMexInternalCodegenAPI
	private static double[] createInfoButtonDy() {
		return new double[]{0, 10, 0};
	}
	@MireMexInternalCodegenAPI
	private static double[] createPolyline3Dx() {
		// Three-point open polyline placed at (9,-10), drawn in white with width 2.
		return new double[]{0, 0, -5};
	}
	@MireMexInternalCodegenAPI
	private static double[] createPolyline3Dy() {
		return new double[]{0, 7, 11};
	}
	@MireMexInternalCodegenAPI
	private static double[] createPolyline4Dx() {
		// Paired with createPolyline4Dy to give three points of an open white polyline placed at
		// (7,10).
		return new double[]{0, -8.572527594031472e-16, 4.999999999999998};
	}
	@MireMexInternalCodegenAPI
	private static double[] createPolyline4Dy() {
		return new double[]{0, -7, -11};
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int shapeId, int shapeIndex, double x, double y) {
		// iconClickSensor returns true. The info button and the iconInfo group change counter
		// visibility and return false; all other ids go to the superclass.
		switch(shapeId) {
			case iconClickSensor:
				return true;
			case iconInfoButton:
				// Each click on the info button flips counter visibility; a click on the counters
				// themselves only hides them.
				if (!isCountersVisible()) {
					setCountersVisible(true);
				} else {
					setCountersVisible(false);
				}
				return false;
			case iconInfo:
				setCountersVisible(false);
				return false;
		}
		return super.onShapeClick(shapeId, shapeIndex, x, y);
	}
	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int shapeId) {
		switch(shapeId) {
			// -1 is the root group and 0 is an empty group; the three named groups return their
			// member arrays.
			case -1: // root group
				return rootGroupShapes;
			case 0:
				return emptyShapeGroup;
			case iconInfo:
				return iconInfoShapes;
			case iconMnemonic:
				return mnemonicShapes;
			case iconIndicators:
				return indicatorShapes;
		}
		return super.getShapeGroupContent(shapeId);
	}
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int shapeId) {
		// Maps each id back to the name of its constant; unknown ids go to the superclass.
		switch(shapeId) {
			case iconClickSensor:
				return "iconClickSensor";
			case iconInfoIn2:
				return "iconInfoIn2";
			case iconInfoOut2:
				return "iconInfoOut2";
			case iconInfoSize2:
				return "iconInfoSize2";
			case iconInfoOutPT2:
				return "iconInfoOutPT2";
			case iconInfoIn1:
				return "iconInfoIn1";
			case iconInfoSize1:
				return "iconInfoSize1";
			case iconInfoOut1:
				return "iconInfoOut1";
			case iconInfoOutPT1:
				return "iconInfoOutPT1";
			case iconInfo:
				return "iconInfo";
			case iconBackground:
				return "iconBackground";
			case iconBarUtilization1:
				return "iconBarUtilization1";
			case iconBarUtilization2:
				return "iconBarUtilization2";
			case iconInfoButton:
				return "iconInfoButton";
			case iconInfoButtonLine:
				return "iconInfoButtonLine";
			case iconLine4:
				return "iconLine4";
			case iconLine5:
				return "iconLine5";
			case iconLine6:
				return "iconLine6";
			case iconLine7:
				return "iconLine7";
			case iconLine21:
				return "iconLine21";
			case iconLine8:
				return "iconLine8";
			case iconLine9:
				return "iconLine9";
			case iconLine10:
				return "iconLine10";
			case iconLine11:
				return "iconLine11";
			case iconLine22:
				return "iconLine22";
			case iconLine12:
				return "iconLine12";
			case iconLine13:
				return "iconLine13";
			case iconPolyline3:
				return "iconPolyline3";
			case iconPolyline4:
				return "iconPolyline4";
			case iconMnemonic:
				return "iconMnemonic";
			case decoratorIn1:
				return "decoratorIn1";
			case decoratorOut1:
				return "decoratorOut1";
			case indicatorCouldNotExit1:
				return "indicatorCouldNotExit1";
			case decoratorIn2:
				return "decoratorIn2";
			case decoratorOut2:
				return "decoratorOut2";
			case indicatorCouldNotExit2:
				return "indicatorCouldNotExit2";
			case iconIndicators:
				return "iconIndicators";
		}
		return super.getNameOfShape(shapeId);
	}
	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int shapeId) {
		// The groups, texts, rectangles, lines, polylines and ovals declared here decide which of
		// the shape getters below each id is asked through.
		switch(shapeId) {
			case -1: // root group
				return SHAPE_GROUP;
			case 0:
				return SHAPE_GROUP;
			case iconClickSensor:
				return SHAPE_POLYLINE;
			case iconInfoIn2:
				return SHAPE_TEXT;
			case iconInfoOut2:
				return SHAPE_TEXT;
			case iconInfoSize2:
				return SHAPE_TEXT;
			case iconInfoOutPT2:
				return SHAPE_TEXT;
			case iconInfoIn1:
				return SHAPE_TEXT;
			case iconInfoSize1:
				return SHAPE_TEXT;
			case iconInfoOut1:
				return SHAPE_TEXT;
			case iconInfoOutPT1:
				return SHAPE_TEXT;
			case iconInfo:
				return SHAPE_GROUP;
			case iconBackground:
				return SHAPE_RECTANGLE;
			case iconBarUtilization1:
				return SHAPE_RECTANGLE;
			case iconBarUtilization2:
				return SHAPE_RECTANGLE;
			case iconInfoButton:
				return SHAPE_POLYLINE;
			case iconInfoButtonLine:
				return SHAPE_LINE;
			case iconLine4:
				return SHAPE_LINE;
			case iconLine5:
				return SHAPE_LINE;
			case iconLine6:
				return SHAPE_LINE;
			case iconLine7:
				return SHAPE_LINE;
			case iconLine21:
				return SHAPE_LINE;
			case iconLine8:
				return SHAPE_LINE;
			case iconLine9:
				return SHAPE_LINE;
			case iconLine10:
				return SHAPE_LINE;
			case iconLine11:
				return SHAPE_LINE;
			case iconLine22:
				return SHAPE_LINE;
			case iconLine12:
				return SHAPE_LINE;
			case iconLine13:
				return SHAPE_LINE;
			case iconPolyline3:
				return SHAPE_POLYLINE;
			case iconPolyline4:
				return SHAPE_POLYLINE;
			case iconMnemonic:
				return SHAPE_GROUP;
			case decoratorIn1:
				return SHAPE_OVAL;
			case decoratorOut1:
				return SHAPE_OVAL;
			case indicatorCouldNotExit1:
				return SHAPE_OVAL;
			case decoratorIn2:
				return SHAPE_OVAL;
			case decoratorOut2:
				return SHAPE_OVAL;
			case indicatorCouldNotExit2:
				return SHAPE_OVAL;
			case iconIndicators:
				return SHAPE_GROUP;
		}
		return super.getShapeType(shapeId);
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeVisible(int shapeId) {
		switch(shapeId) {
			case iconInfoOutPT2:
				// Visible only when something has left by preemption or timeout: counts of 0 and 0
				// hide it, while 1 and 0 show it.
				return outPreempted2.count() + outTimeout2.count() > 0;
			case iconInfoOutPT1:
				return outPreempted1.count() + outTimeout1.count() > 0;
			case iconInfo:
				// The counter group follows the block's counter visibility, which onShapeClick
				// toggles.
				return isCountersVisible();
			case decoratorIn1:
				// Decorator visibility copies the state of the child's own shape, asking queue1 or
				// an exit by that child's shape id.
				return queue1.isShapeVisible(17);
			case decoratorOut1:
				return exit1.isShapeVisible(4);
			case indicatorCouldNotExit1:
				return exit1.isShapeVisible(5);
			case decoratorIn2:
				return queue2.isShapeVisible(17);
			case decoratorOut2:
				return exit2.isShapeVisible(4);
			case indicatorCouldNotExit2:
				return exit2.isShapeVisible(5);
		}
		return super.isShapeVisible(shapeId);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(int shapeId, int shapeIndex) {
		switch(shapeId) {
			// Positions are in icon coordinates: the 50 by 50 background sits at (50,35), and the
			// counters surround it.
			case iconClickSensor:
				return 51;
			case iconInfoIn2:
				return -1;
			case iconInfoOut2:
				return 51;
			case iconInfoSize2:
				return 25;
			case iconInfoOutPT2:
				return 42;
			case iconInfoIn1:
				return -1;
			case iconInfoSize1:
				return 25;
			case iconInfoOut1:
				return 51;
			case iconInfoOutPT1:
				return 42;
			case iconInfo:
				return 50;
			case iconBackground:
				return 50;
			case iconBarUtilization1:
				// Both bars are anchored on the background's right edge at x 100; getShapeRotation
				// turns them.
				return 100;
			case iconBarUtilization2:
				return 100;
			case iconInfoButton:
				return 90;
			case iconInfoButtonLine:
				return 90;
			case iconLine4:
				return -4;
			case iconLine5:
				return -4;
			case iconLine6:
				return -9;
			case iconLine7:
				return -4;
			case iconLine21:
				return 18;
			case iconLine8:
				return -14;
			case iconLine9:
				return -9;
			case iconLine10:
				return -4;
			case iconLine11:
				return -14;
			case iconLine22:
				return 18;
			case iconLine12:
				return -4;
			case iconLine13:
				return -4;
			case iconPolyline3:
				return 9;
			case iconPolyline4:
				return 7;
			case iconMnemonic:
				return 75;
			case decoratorIn1:
				return 0;
			case decoratorOut1:
				return 50;
			case indicatorCouldNotExit1:
				return 50;
			case decoratorIn2:
				return 0;
			case decoratorOut2:
				return 50;
			case indicatorCouldNotExit2:
				return 50;
			case iconIndicators:
				return 50;
		}
		return super.getShapeX(shapeId, shapeIndex);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(int shapeId, int shapeIndex) {
		switch(shapeId) {
			case iconClickSensor:
				return 36;
			case iconInfoIn2:
				return 10;
			case iconInfoOut2:
				return 10;
			case iconInfoSize2:
				return 25;
			case iconInfoOutPT2:
				return 25;
			case iconInfoIn1:
				return -23;
			case iconInfoSize1:
				return -37;
			case iconInfoOut1:
				return -23;
			case iconInfoOutPT1:
				return -37;
			case iconInfo:
				return 60;
			case iconBackground:
				return 35;
			case iconBarUtilization1:
				return 60;
			case iconBarUtilization2:
				return 85;
			case iconInfoButton:
				return 35;
			case iconInfoButtonLine:
				return 35;
			case iconLine4:
				return -7;
			case iconLine5:
				return -6;
			case iconLine6:
				return -7;
			case iconLine7:
				return -13;
			case iconLine21:
				return -10;
			case iconLine8:
				return -7;
			case iconLine9:
				return 13;
			case iconLine10:
				return 13;
			case iconLine11:
				return 13;
			case iconLine22:
				return 10;
			case iconLine12:
				return 7;
			case iconLine13:
				return 14;
			case iconPolyline3:
				return -10;
			case iconPolyline4:
				return 10;
			case iconMnemonic:
				return 60;
			case decoratorIn1:
				return 0;
			case decoratorOut1:
				return 0;
			case indicatorCouldNotExit1:
				return 0;
			case decoratorIn2:
				return 20;
			case decoratorOut2:
				return 20;
			case indicatorCouldNotExit2:
				return 20;
			case iconIndicators:
				return 50;
		}
		return super.getShapeY(shapeId, shapeIndex);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRotation(int shapeId, int shapeIndex) {
		switch(shapeId) {
			case iconBarUtilization1:
				// The half turn flips each bar about its anchor. With anchors at (100,60) and
				// (100,85) and a height of 25, the bars fill the upper and lower halves of the
				// background, which spans y 35 to 85.
				return Math.PI;
			case iconBarUtilization2:
				return Math.PI;
		}
		return super.getShapeRotation(shapeId, shapeIndex);
	}
	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int shapeId, int shapeIndex) {
		switch(shapeId) {
			case iconClickSensor:
				// Filled shapes get a null line colour, while the mnemonic lines and polylines are
				// white.
				return null;
			case iconBackground:
				return null;
			case iconBarUtilization1:
				return null;
			case iconBarUtilization2:
				return null;
			case iconInfoButton:
				return null;
			case iconInfoButtonLine:
				return UtilitiesColor.white;
			case iconLine4:
				return UtilitiesColor.white;
			case iconLine5:
				return UtilitiesColor.white;
			case iconLine6:
				return UtilitiesColor.white;
			case iconLine7:
				return UtilitiesColor.white;
			case iconLine21:
				return UtilitiesColor.white;
			case iconLine8:
				return UtilitiesColor.white;
			case iconLine9:
				return UtilitiesColor.white;
			case iconLine10:
				return UtilitiesColor.white;
			case iconLine11:
				return UtilitiesColor.white;
			case iconLine22:
				return UtilitiesColor.white;
			case iconLine12:
				return UtilitiesColor.white;
			case iconLine13:
				return UtilitiesColor.white;
			case iconPolyline3:
				return UtilitiesColor.white;
			case iconPolyline4:
				return UtilitiesColor.white;
			case decoratorIn1:
				return null;
			case decoratorOut1:
				return null;
			case indicatorCouldNotExit1:
				return null;
			case decoratorIn2:
				return null;
			case decoratorOut2:
				return null;
			case indicatorCouldNotExit2:
				return null;
		}
		return super.getShapeLineColor(shapeId, shapeIndex);
	}
	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int shapeId, int shapeIndex) {
		switch(shapeId) {
			case iconInfoIn2:
				return UtilitiesColor.blue;
			case iconInfoOut2:
				return UtilitiesColor.blue;
			case iconInfoSize2:
				return UtilitiesColor.blue;
			case iconInfoOutPT2:
				return UtilitiesColor.blue;
			case iconInfoIn1:
				return UtilitiesColor.blue;
			case iconInfoSize1:
				return UtilitiesColor.blue;
			case iconInfoOut1:
				return UtilitiesColor.blue;
			case iconInfoOutPT1:
				return UtilitiesColor.blue;
			case iconBackground:
				// The background colour depends on whether anything has arrived on either input
				// yet.
				return IndicatorColors.backgroundColor(in1.count() > 0 || in2.count() > 0);
			case iconBarUtilization1:
				return IndicatorColors.barColor;
			case iconBarUtilization2:
				return IndicatorColors.barColor;
			case iconInfoButton:
				return IndicatorColors.infoButtonColor;
			case decoratorIn1:
				return IndicatorColors.inDecoratorColor;
			case decoratorOut1:
				return IndicatorColors.outDecoratorColor;
			case indicatorCouldNotExit1:
				return IndicatorColors.warningRingColor;
			case decoratorIn2:
				return IndicatorColors.inDecoratorColor;
			case decoratorOut2:
				return IndicatorColors.outDecoratorColor;
			case indicatorCouldNotExit2:
				return IndicatorColors.warningRingColor;
		}
		return super.getShapeFillColor(shapeId, shapeIndex);
	}
	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int shapeId, int shapeIndex) {
		switch(shapeId) {
			case iconClickSensor:
				return LINE_STYLE_SOLID;
			case iconBackground:
				return LINE_STYLE_SOLID;
			case iconBarUtilization1:
				return LINE_STYLE_SOLID;
			case iconBarUtilization2:
				return LINE_STYLE_SOLID;
			case iconInfoButton:
				return LINE_STYLE_SOLID;
			case iconInfoButtonLine:
				return LINE_STYLE_SOLID;
			case iconLine4:
				return LINE_STYLE_SOLID;
			case iconLine5:
				return LINE_STYLE_SOLID;
			case iconLine6:
				return LINE_STYLE_SOLID;
			case iconLine7:
				return LINE_STYLE_SOLID;
			case iconLine21:
				return LINE_STYLE_SOLID;
			case iconLine8:
				return LINE_STYLE_SOLID;
			case iconLine9:
				return LINE_STYLE_SOLID;
			case iconLine10:
				return LINE_STYLE_SOLID;
			case iconLine11:
				return LINE_STYLE_SOLID;
			case iconLine22:
				return LINE_STYLE_SOLID;
			case iconLine12:
				return LINE_STYLE_SOLID;
			case iconLine13:
				return LINE_STYLE_SOLID;
			case iconPolyline3:
				return LINE_STYLE_SOLID;
			case iconPolyline4:
				return LINE_STYLE_SOLID;
			case decoratorIn1:
				return LINE_STYLE_SOLID;
			case decoratorOut1:
				return LINE_STYLE_SOLID;
			case indicatorCouldNotExit1:
				return LINE_STYLE_SOLID;
			case decoratorIn2:
				return LINE_STYLE_SOLID;
			case decoratorOut2:
				return LINE_STYLE_SOLID;
			case indicatorCouldNotExit2:
				return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle(shapeId, shapeIndex);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int shapeId, int shapeIndex) {
		switch(shapeId) {
			case iconLine4:
				// Mnemonic lines and polylines are drawn 2 units wide; the decorator ovals use
				// width 0.
				return 2;
			case iconLine5:
				return 2;
			case iconLine6:
				return 2;
			case iconLine7:
				return 2;
			case iconLine21:
				return 2;
			case iconLine8:
				return 2;
			case iconLine9:
				return 2;
			case iconLine10:
				return 2;
			case iconLine11:
				return 2;
			case iconLine22:
				return 2;
			case iconLine12:
				return 2;
			case iconLine13:
				return 2;
			case iconPolyline3:
				return 2;
			case iconPolyline4:
				return 2;
			case decoratorIn1:
				return 0;
			case decoratorOut1:
				return 0;
			case indicatorCouldNotExit1:
				return 0;
			case decoratorIn2:
				return 0;
			case decoratorOut2:
				return 0;
			case indicatorCouldNotExit2:
				return 0;
		}
		return super.getShapeLineWidth(shapeId, shapeIndex);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDx(int shapeId, int shapeIndex) {
		switch(shapeId) {
			// A line runs from its position to that position plus dx and dy. The info button line
			// goes from (90,35) to (100,45).
			case iconInfoButtonLine:
				return 10;
			case iconLine4:
				// iconLine4 runs from (-4,-7) to (-18,-7), a horizontal stroke.
				return -14;
			case iconLine5:
				return 0;
			case iconLine6:
				return 0;
			case iconLine7:
				return -14;
			case iconLine21:
				return -22;
			case iconLine8:
				return 0;
			case iconLine9:
				return 0;
			case iconLine10:
				return -14;
			case iconLine11:
				return 0;
			case iconLine22:
				return -22;
			case iconLine12:
				return -14;
			case iconLine13:
				return 0;
		}
		return super.getShapeLineDx(shapeId, shapeIndex);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDy(int shapeId, int shapeIndex) {
		switch(shapeId) {
			case iconInfoButtonLine:
				return 10;
			case iconLine4:
				return 0;
			case iconLine5:
				return -8;
			case iconLine6:
				return -6;
			case iconLine7:
				return 0;
			case iconLine21:
				return 0;
			case iconLine8:
				return -6;
			case iconLine9:
				return -6;
			case iconLine10:
				return 0;
			case iconLine11:
				return -6;
			case iconLine22:
				return 0;
			case iconLine12:
				return 0;
			case iconLine13:
				return -8;
		}
		return super.getShapeLineDy(shapeId, shapeIndex);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int shapeId, int shapeIndex) {
		switch(shapeId) {
			case iconBackground:
				return 50;
			case iconBarUtilization1:
				// Queue size, capacity, the maximum-capacity flag and 50 (the background width) go
				// to IndicatorColors.barWidth to size the utilization bar.
				return IndicatorColors.barWidth(size1(), capacity1, maximumCapacity1, 50);
			case iconBarUtilization2:
				return IndicatorColors.barWidth(size2(), capacity2, maximumCapacity2, 50);
			case decoratorIn1:
				return 8;
			case decoratorOut1:
				return 8;
			case indicatorCouldNotExit1:
				return 12;
			case decoratorIn2:
				return 8;
			case decoratorOut2:
				return 8;
			case indicatorCouldNotExit2:
				return 12;
		}
		return super.getShapeWidth(shapeId, shapeIndex);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeHeight(int shapeId, int shapeIndex) {
		switch(shapeId) {
			case iconBackground:
				return 50;
			case iconBarUtilization1:
				return 25;
			case iconBarUtilization2:
				return 25;
			case decoratorIn1:
				return 80;
			case decoratorOut1:
				return 80;
			case indicatorCouldNotExit1:
				return 20;
			case decoratorIn2:
				return 80;
			case decoratorOut2:
				return 80;
			case indicatorCouldNotExit2:
				return 20;
		}
		return super.getShapeHeight(shapeId, shapeIndex);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int shapeId, int shapeIndex) {
		switch(shapeId) {
			case decoratorIn1:
				return 4;
			case decoratorOut1:
				return 4;
			case indicatorCouldNotExit1:
				return 6;
			case decoratorIn2:
				return 4;
			case decoratorOut2:
				return 4;
			case indicatorCouldNotExit2:
				return 6;
		}
		return super.getShapeRadiusX(shapeId, shapeIndex);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int shapeId, int shapeIndex) {
		switch(shapeId) {
			case decoratorIn1:
				// The Y radius is always the X radius, so the decorators are circles of radius 4
				// and the could-not-exit rings circles of radius 6.
				return getShapeRadiusX(shapeId, shapeIndex);
			case decoratorOut1:
				return getShapeRadiusX(shapeId, shapeIndex);
			case indicatorCouldNotExit1:
				return getShapeRadiusX(shapeId, shapeIndex);
			case decoratorIn2:
				return getShapeRadiusX(shapeId, shapeIndex);
			case decoratorOut2:
				return getShapeRadiusX(shapeId, shapeIndex);
			case indicatorCouldNotExit2:
				return getShapeRadiusX(shapeId, shapeIndex);
		}
		return super.getShapeRadiusY(shapeId, shapeIndex);
	}
	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int shapeId, int shapeIndex) {
		switch(shapeId) {
			case iconClickSensor:
				// These counts must match the lengths of the returned point arrays: 5 for the
				// click sensor and 3 for the others.
				return 5;
			case iconInfoButton:
				return 3;
			case iconPolyline3:
				return 3;
			case iconPolyline4:
				return 3;
		}
		return super.getShapeNPoints(shapeId, shapeIndex);
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeClosed(int shapeId, int shapeIndex) {
		switch(shapeId) {
			case iconClickSensor:
				// Only the click sensor and the info button are closed; the two mnemonic polylines
				// stay open.
				return true;
			case iconInfoButton:
				return true;
		}
		return super.isShapeClosed(shapeId, shapeIndex);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int shapeId, int shapeIndex) {
		switch(shapeId) {
			case iconClickSensor:
				return clickSensorDx;
			case iconInfoButton:
				return infoButtonDx;
			case iconPolyline3:
				return polyline3Dx;
			case iconPolyline4:
				return polyline4Dx;
		}
		return super.getShapePointsDx(shapeId, shapeIndex);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int shapeId, int shapeIndex) {
		switch(shapeId) {
			case iconClickSensor:
				return clickSensorDy;
			case iconInfoButton:
				return infoButtonDy;
			case iconPolyline3:
				return polyline3Dy;
			case iconPolyline4:
				return polyline4Dy;
		}
		return super.getShapePointsDy(shapeId, shapeIndex);
	}
	@Override
	@MireMexInternalCodegenAPI
	public Object getShapeText(int shapeId, int shapeIndex) {
		switch(shapeId) {
			case iconInfoIn2:
				// Counters show live port counts and queue sizes, so they change every frame
				// without any cached state.
				return in2.count();
			case iconInfoOut2:
				return out2.count();
			case iconInfoSize2:
				return size2();
			case iconInfoOutPT2:
				// Shows preempted, then timed-out, for example format(3) + " / " + format(0).
				return format(outPreempted2.count()) + " / " + format(outTimeout2.count());
			case iconInfoIn1:
				return in1.count();
			case iconInfoSize1:
				return size1();
			case iconInfoOut1:
				return out1.count();
			case iconInfoOutPT1:
				return format(outPreempted1.count()) + " / " + format(outTimeout1.count());
		}
		return super.getShapeText(shapeId, shapeIndex);
	}
	@Override
	@MireMexInternalCodegenAPI
	public Font getShapeFont(int shapeId, int shapeIndex) {
		switch(shapeId) {
			case iconInfoIn2:
				// Each name returns the one shared Font object set up in the static declarations.
				return defaultFont;
			case iconInfoOut2:
				return out2Font;
			case iconInfoSize2:
				return size2Font;
			case iconInfoOutPT2:
				return preemptTimeout2Font;
			case iconInfoIn1:
				return in1Font;
			case iconInfoSize1:
				return size1Font;
			case iconInfoOut1:
				return out1Font;
			case iconInfoOutPT1:
				return preemptTimeout1Font;
		}
		return super.getShapeFont(shapeId, shapeIndex);
	}
	@Override
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int shapeId, int shapeIndex) {
		switch(shapeId) {
			case iconInfoIn2:
				// Input and size counters align right, while output and preempted/timeout counters
				// align left.
				return ALIGNMENT_RIGHT;
			case iconInfoOut2:
				return ALIGNMENT_LEFT;
			case iconInfoSize2:
				return ALIGNMENT_RIGHT;
			case iconInfoOutPT2:
				return ALIGNMENT_LEFT;
			case iconInfoIn1:
				return ALIGNMENT_RIGHT;
			case iconInfoSize1:
				return ALIGNMENT_RIGHT;
			case iconInfoOut1:
				return ALIGNMENT_LEFT;
			case iconInfoOutPT1:
				return ALIGNMENT_LEFT;
		}
		return super.getShapeTextAlignment(shapeId, shapeIndex);
	}
	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int shapeId) {
		switch(shapeId) {
			case 0:
				// Id 0 has no persistent shape; other ids go to the superclass.
				return null;
		}
		return super.getPersistentShape(shapeId);
	}

	@MireMexInternalCodegenAPI
	private void drawPorts(Panel panel, Graphics2D g, boolean traceOnly, boolean hideShapes) {
		// Ports are skipped only when drawing is trace-only and shapes are hidden at the same
		// time.
		if (hideShapes && traceOnly) {
			return;
		}
		// Each port is drawn at the same position that inspectPortAt tests, so a click on a drawn
		// port finds it.
		drawPort(panel, g, 50, 50, -20, -20, null, in1);
		drawPort(panel, g, 50, 70, -20, +20, null, in2);
		drawPort(panel, g, 100, 50, 0, -20, null, out1);
		drawPort(panel, g, 100, 70, 0, +20, null, out2);
		drawPort(panel, g, 90, 80, +10, 0, null, outTimeout2);
		drawPort(panel, g, 90, 40, +10, 0, null, outTimeout1);
		drawPort(panel, g, 80, 40, -80, -15, null, outPreempted1);
		drawPort(panel, g, 80, 80, -85, +10, null, outPreempted2);
	}

	// function-valued parameters are drawn with no value and flag 4096
	@MireMexInternalCodegenAPI
	private void drawParameters(Panel panel, Graphics2D g, boolean traceOnly) {
		// The positions here must stay equal to those in inspectParameterAt for the value
		// parameters to remain clickable.
		if (!traceOnly) drawParameter(panel, g, 450, 50, 10, 0, "matchCondition", null, 4096);
		if (!traceOnly) drawParameter(panel, g, 450, 100, 10, 0, "capacity1", capacity1, 0);
		if (!traceOnly) drawParameter(panel, g, 450, 150, 10, 0, "maximumCapacity1", maximumCapacity1, 0);
		if (!traceOnly) drawParameter(panel, g, 450, 200, 10, 0, "capacity2", capacity2, 0);
		if (!traceOnly) drawParameter(panel, g, 450, 250, 10, 0, "maximumCapacity2", maximumCapacity2, 0);
		if (!traceOnly) drawParameter(panel, g, 600, 450, 10, 0, "entityLocation1", entityLocation1, 0);
		if (!traceOnly) drawParameter(panel, g, 600, 500, 10, 0, "entityLocation2", entityLocation2, 0);
		if (!traceOnly) drawParameter(panel, g, 450, 850, 10, 0, "queuing1", queuing1, 0);
		if (!traceOnly) drawParameter(panel, g, 480, 900, 10, 0, "priority1", null, 4096);
		if (!traceOnly) drawParameter(panel, g, 480, 950, 10, 0, "comparison1", null, 4096);
		if (!traceOnly) drawParameter(panel, g, 450, 1100, 10, 0, "queuing2", queuing2, 0);
		if (!traceOnly) drawParameter(panel, g, 480, 1150, 10, 0, "priority2", null, 4096);
		if (!traceOnly) drawParameter(panel, g, 480, 1200, 10, 0, "comparison2", null, 4096);
		if (!traceOnly) drawParameter(panel, g, 450, 550, 10, 0, "enableTimeout1", enableTimeout1, 0);
		if (!traceOnly) drawParameter(panel, g, 450, 600, 10, 0, "timeout1", null, 4096);
		if (!traceOnly) drawParameter(panel, g, 450, 700, 10, 0, "enableTimeout2", enableTimeout2, 0);
		if (!traceOnly) drawParameter(panel, g, 450, 750, 10, 0, "timeout2", null, 4096);
		if (!traceOnly) drawParameter(panel, g, 450, 1000, 10, 0, "enablePreemption1", enablePreemption1, 0);
		if (!traceOnly) drawParameter(panel, g, 450, 1250, 10, 0, "enablePreemption2", enablePreemption2, 0);
		if (!traceOnly) drawParameter(panel, g, 600, 550, 10, 0, "restoreEntityLocationOnExit", restoreEntityLocationOnExit, 0);
		if (!traceOnly) drawParameter(panel, g, 450, 1350, 10, 0, "forceStatisticsCollection", forceStatisticsCollection, 0);
		if (!traceOnly) drawParameter(panel, g, 450, 300, 10, 0, "onEnter1", null, 4096);
		if (!traceOnly) drawParameter(panel, g, 450, 350, 10, 0, "onEnter2", null, 4096);
		if (!traceOnly) drawParameter(panel, g, 450, 400, 10, 0, "onMatch", null, 4096);
		if (!traceOnly) drawParameter(panel, g, 450, 450, 10, 0, "onExit1", null, 4096);
		if (!traceOnly) drawParameter(panel, g, 450, 500, 10, 0, "onExit2", null, 4096);
		if (!traceOnly) drawParameter(panel, g, 450, 650, 10, 0, "onExitTimeout1", null, 4096);
		if (!traceOnly) drawParameter(panel, g, 450, 800, 10, 0, "onExitTimeout2", null, 4096);
		if (!traceOnly) drawParameter(panel, g, 450, 1050, 10, 0, "onExitPreempted1", null, 4096);
		if (!traceOnly) drawParameter(panel, g, 450, 1300, 10, 0, "onExitPreempted2", null, 4096);
	}

	@MireMexInternalCodegenAPI
	private void drawPlainVariables(Panel panel, Graphics2D g, boolean traceOnly) {
		// The four queuing constants are drawn at x 600, 20 units apart, at the positions
		// inspectPlainVariableAt tests.
		if (!traceOnly) drawPlainVariable(panel, g, 600, 850, 10, 0, "QUEUING_FIFO", QUEUING_FIFO, true);
		if (!traceOnly) drawPlainVariable(panel, g, 600, 870, 10, 0, "QUEUING_PRIORITY", QUEUING_PRIORITY, true);
		if (!traceOnly) drawPlainVariable(panel, g, 600, 890, 10, 0, "QUEUING_COMPARISON", QUEUING_COMPARISON, true);
		if (!traceOnly) drawPlainVariable(panel, g, 600, 910, 10, 0, "QUEUING_LIFO", QUEUING_LIFO, true);
	}

	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel panel, Graphics2D g, boolean traceOnly) {
		// Function entries are only drawn; no inspect hotspot exists for them.
		if (!traceOnly) drawFunction(panel, g, 600, 250, 10, 0, "remove1");
		if (!traceOnly) drawFunction(panel, g, 600, 150, 10, 0, "get1");
		if (!traceOnly) drawFunction(panel, g, 600, 50, 10, 0, "size1");
		if (!traceOnly) drawFunction(panel, g, 600, 100, 10, 0, "size2");
		if (!traceOnly) drawFunction(panel, g, 600, 200, 10, 0, "get2");
		if (!traceOnly) drawFunction(panel, g, 600, 300, 10, 0, "remove2");
	}

	@MireMexInternalCodegenAPI
	@Override
	public void drawModelElements(Panel panel, Graphics2D g, boolean traceOnly, boolean hideShapes) {
		// The superclass is always called with hideShapes true, while this block's own ports use
		// the caller's value.
		super.drawModelElements(panel, g, traceOnly, true);
		drawPorts(panel, g, traceOnly, hideShapes);
		drawParameters(panel, g, traceOnly);
		drawPlainVariables(panel, g, traceOnly);
		drawFunctions(panel, g, traceOnly);
	}

	@MireMexInternalCodegenAPI
	private boolean inspectParameterAt(Panel panel, double x, double y, boolean traceOnly) {
		// Only value parameters have hotspots. Function-valued entries such as matchCondition at
		// (450,50) are not tested here and fall through to the later checks.
		if (!traceOnly && modelElementContains(x, y, 450, 100)) {
			panel.addInspect(450, 100, this, "capacity1");
			return true;
		}
		if (!traceOnly && modelElementContains(x, y, 450, 150)) {
			panel.addInspect(450, 150, this, "maximumCapacity1");
			return true;
		}
		if (!traceOnly && modelElementContains(x, y, 450, 200)) {
			panel.addInspect(450, 200, this, "capacity2");
			return true;
		}
		if (!traceOnly && modelElementContains(x, y, 450, 250)) {
			panel.addInspect(450, 250, this, "maximumCapacity2");
			return true;
		}
		if (!traceOnly && modelElementContains(x, y, 600, 450)) {
			panel.addInspect(600, 450, this, "entityLocation1");
			return true;
		}
		if (!traceOnly && modelElementContains(x, y, 600, 500)) {
			panel.addInspect(600, 500, this, "entityLocation2");
			return true;
		}
		if (!traceOnly && modelElementContains(x, y, 450, 850)) {
			panel.addInspect(450, 850, this, "queuing1");
			return true;
		}
		if (!traceOnly && modelElementContains(x, y, 450, 1100)) {
			panel.addInspect(450, 1100, this, "queuing2");
			return true;
		}
		if (!traceOnly && modelElementContains(x, y, 450, 550)) {
			panel.addInspect(450, 550, this, "enableTimeout1");
			return true;
		}
		if (!traceOnly && modelElementContains(x, y, 450, 700)) {
			panel.addInspect(450, 700, this, "enableTimeout2");
			return true;
		}
		if (!traceOnly && modelElementContains(x, y, 450, 1000)) {
			panel.addInspect(450, 1000, this, "enablePreemption1");
			return true;
		}
		if (!traceOnly && modelElementContains(x, y, 450, 1250)) {
			panel.addInspect(450, 1250, this, "enablePreemption2");
			return true;
		}
		if (!traceOnly && modelElementContains(x, y, 600, 550)) {
			panel.addInspect(600, 550, this, "restoreEntityLocationOnExit");
			return true;
		}
		if (!traceOnly && modelElementContains(x, y, 450, 1350)) {
			panel.addInspect(450, 1350, this, "forceStatisticsCollection");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean inspectPlainVariableAt(Panel panel, double x, double y, boolean traceOnly) {
		// Positions mirror drawPlainVariables, from (600,850) to (600,910).
		if (!traceOnly && modelElementContains(x, y, 600, 850)) {
			panel.addInspect(600, 850, this, "QUEUING_FIFO");
			return true;
		}
		if (!traceOnly && modelElementContains(x, y, 600, 870)) {
			panel.addInspect(600, 870, this, "QUEUING_PRIORITY");
			return true;
		}
		if (!traceOnly && modelElementContains(x, y, 600, 890)) {
			panel.addInspect(600, 890, this, "QUEUING_COMPARISON");
			return true;
		}
		if (!traceOnly && modelElementContains(x, y, 600, 910)) {
			panel.addInspect(600, 910, this, "QUEUING_LIFO");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean inspectPortAt(Panel panel, double x, double y, boolean traceOnly, boolean hideShapes) {
		// Unlike parameters, port hotspots still respond in trace-only mode unless shapes are
		// hidden as well.
		if (hideShapes && traceOnly) {
			return false;
		}
		if (modelElementContains(x, y, 50, 50)) {
			panel.addInspect(50, 50, this, "in1");
			return true;
		}
		if (modelElementContains(x, y, 50, 70)) {
			panel.addInspect(50, 70, this, "in2");
			return true;
		}
		if (modelElementContains(x, y, 100, 50)) {
			panel.addInspect(100, 50, this, "out1");
			return true;
		}
		if (modelElementContains(x, y, 100, 70)) {
			panel.addInspect(100, 70, this, "out2");
			return true;
		}
		if (modelElementContains(x, y, 90, 80)) {
			panel.addInspect(90, 80, this, "outTimeout2");
			return true;
		}
		if (modelElementContains(x, y, 90, 40)) {
			panel.addInspect(90, 40, this, "outTimeout1");
			return true;
		}
		if (modelElementContains(x, y, 80, 40)) {
			panel.addInspect(80, 40, this, "outPreempted1");
			return true;
		}
		if (modelElementContains(x, y, 80, 80)) {
			panel.addInspect(80, 80, this, "outPreempted2");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean onClickModelAt(Panel panel, double x, double y, int modifiers, boolean traceOnly, boolean hideShapes) {
		// Checks run in the order parameters, variables, then ports, and the first hit wins; the
		// superclass receives hideShapes as true.
		if (inspectParameterAt(panel, x, y, traceOnly)) {
			return true;
		}
		if (inspectPlainVariableAt(panel, x, y, traceOnly)) {
			return true;
		}
		if (inspectPortAt(panel, x, y, traceOnly, hideShapes)) {
			return true;
		}
		return super.onClickModelAt(panel, x, y, modifiers, traceOnly, true);
	}

	/** {@inheritDoc} */
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> port) {
		// Identity checks name each of the eight ports; any other port is resolved by the
		// superclass.
		if (port == in1) return "in1";
		if (port == in2) return "in2";
		if (port == out1) return "out1";
		if (port == out2) return "out2";
		if (port == outTimeout2) return "outTimeout2";
		if (port == outTimeout1) return "outTimeout1";
		if (port == outPreempted1) return "outPreempted1";
		if (port == outPreempted2) return "outPreempted2";
		return super.getNameOf(port);
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	@Override
	public List<Object> getEmbeddedObjects() {
		List<Object> r = super.getEmbeddedObjects();
		// A null list from the superclass is replaced, and the children are appended in the order
		// queue1, queue2, exit1, exit2.
		if (r == null) r = new LinkedList<Object>();
		r.add(queue1);
		r.add(queue2);
		r.add(exit1);
		r.add(exit2);
		return r;
	}

	/** {@inheritDoc} */
	@Override
	public AgentList<? extends Match> getPopulation() {
		return super.getPopulation();
	}

	/** {@inheritDoc} */
	@Override
	public List<? extends Match> agentsInRange(double range) {
		return super.agentsInRange(range);
	}

	/** {@inheritDoc} */
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}

	/** {@inheritDoc} */
	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		// Children are created after the superclass structure. This is how the no-argument and
		// parameter constructors, which build no children, obtain their queues and exits.
		createChildren();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {

	}

}
