/*
 * Models a seize step: each entity entering `in` waits in the inner `Wait` queue while a resource
 * request is started and stored on the entity's extension. The request is built from
 * `resourceSets`, or from `resourcePool` and `resourceQuantity`. Seized units go through
 * `startUnitsAsync` to the task start block registered for their pool, to `defaultStart`, or
 * straight to preparation; units from `preparedUnits` or `defaultStart` pass `sendOrNot`,
 * optionally `sendTo`, and `preparedUnitExit`, which prepares them. Entities needing no units wait
 * in `pendingEntities` until `freeEntitiesWOUnits` frees them. Timeout, preemption and removal
 * cancel the request and release units. Inner blocks are created first, wired in `doCreate`,
 * started in `doStart`.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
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
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AnimationStaticLocationProvider;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.INode;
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
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Composite block over entity type T that owns seven inner objects. They are the exit for prepared
 * units, the waiting queue, the move and branch blocks for units, a default task start, a unit
 * input and an asynchronous executor. Container calls such as `size`, `get`, `remove`, `suspend`
 * and `resume` are forwarded to the inner queue, so the queue is the single holder of the entities
 * waiting here.
 */
public class Seize<T extends Agent> extends DEBlockResCompatible implements EntityContainer<T>, EntityLocationUpdater, ResourceCompatibleBlock {
    
	public static enum ResourcesSpecification {
		MODE_SINGLE_POOL_QUANTITY, MODE_RESOURCE_SETS
	}

	/**
	 * Names reported by `getParameterNames`: the superclass names followed by this class's
	 * seventeen parameters. It is static, so one array is filled on first call and shared by every
	 * instance afterwards.
	 */
	@MireMexInternalCodegenAPI private static String[] parameterNameCache;

	/**
	 * Maps a resource pool to the task start block that handles its units; a null key holds a
	 * start block that refers to all resources. It is built lazily by `findTaskStart` and set back
	 * to null by `resetPlainVariables` during `doCreate`, so the next lookup rediscovers the
	 * blocks.
	 */
	private Map<ResourcePool, ResourceTaskStart> taskStartByPool;

	/**
	 * Final inner stop on the unit path: both branches of `sendOrNot` end here, and its overridden
	 * `onExit` runs `prepareUnitEntry` for each unit leaving it.
	 */
	@MireMexInternalAPI public Exit<Agent> preparedUnitExit; 
	/**
	 * Moves units that `sendOrNot` picked toward the place chosen by `destinationType`, then hands
	 * them to `preparedUnitExit`.
	 */
	@MireMexInternalAPI public MoveTo<Agent> sendTo; 
	/**
	 * Branches each unit: true when it should be sent and belongs to a moving pool (to `sendTo`),
	 * false otherwise (directly to `preparedUnitExit`).
	 */
	@MireMexInternalAPI public SelectOutput<Agent> sendOrNot; 
	/**
	 * Start block used when no registered task start matches a unit's pool but the unit still has
	 * to be sent or attached; `collectTaskStarts` never registers it in `taskStartByPool`.
	 */
	@MireMexInternalAPI public ResourceTaskStart<Agent> defaultStart; 

	/**
	 * FIFO of entities whose request turned out empty; `executeActionOf` removes one per firing of
	 * `freeEntitiesWOUnits` and frees it from the queue, so they leave in arrival order.
	 */
	private ArrayDeque<Agent> pendingEntities = new ArrayDeque<>();

	/**
	 * Selects how `requestResources` builds its request: true reads `resourcePool` and
	 * `resourceQuantity`, false reads `resourceSets`. It is read on every entry, so a change
	 * affects only entities arriving later.
	 */
	public boolean seizeFromOnePool ;

	/**
	 * Chooses the request class in `requestResources`: whole set or units one by one; any other
	 * value raises an invalid-parameter error there. Changing it through `set_seizePolicy` reports
	 * a not-changeable-parameter error via `validateSeizePolicy`.
	 */
	public SeizePolicy seizePolicy ;

	/**
	 * Queue capacity copied to the inner queue in `copyQueueSettings`; `set_capacity` pushes later
	 * changes through `applyCapacity`. With `maximumCapacity` set, `toString` omits the capacity
	 * line.
	 */
	public int capacity ;

	public boolean maximumCapacity;

	/**
	 * Picks both the inner `sendTo` destination mode (through the enum's `blockDestinationType`)
	 * and which callbacks the `destination...For` helpers consult.
	 */
	public DestinationType destinationType;

	/**
	 * Placement for waiting entities, forwarded as the queue's `entityLocation`.
	 */
	public AnimationStaticLocationProvider entityLocationQueue;

	/**
	 * Read in `onTaskTerminatedInternal` each time a task is terminated, so it decides between
	 * removal, re-entry through an `Enter` block, or no flowchart action.
	 */
	public TerminatedTaskAction terminatedTaskProcessing;

	/**
	 * When set, entities are suspended in their current block when their task is suspended, and
	 * resumed on resume unless another seized unit still blocks it.
	 */
	public boolean suspendResumeEntities ;

	/**
	 * Gate for `resourceChoiceCondition`: when false, `checkResourceChoice` accepts every unit
	 * without calling the callback.
	 */
	public boolean customizeResourceChoice ;

	/**
	 * When true, `findTaskStart` discovers start blocks by walking the flowchart connected to the
	 * unit input port; when false it uses the `taskStartBlocks` array instead.
	 */
	public boolean taskStartBlocksAreConnected ;

	/**
	 * Explicit start blocks used only when `taskStartBlocksAreConnected` is false; null leaves the
	 * lookup map empty, so every unit falls back to `defaultStart` or direct preparation.
	 */
	public ResourceTaskStart[] taskStartBlocks;

	/**
	 * Copied to the inner queue; when set, the queue asks `timeout(agent)` through
	 * `timeoutSeconds` and routes expired entities to `outTimeout`.
	 */
	public boolean enableTimeout;

	public boolean enablePreemption;

	/**
	 * Decides in `releaseCanceledUnits` which `Release` handles units of an entity that left by
	 * timeout, preemption or removal.
	 */
	public CanceledUnitBehavior canceledUnitsBehavior;

	/**
	 * Forwarded unchanged to the queue, together with the two following flags, by
	 * `copyQueueSettings` and the matching `apply...` helpers.
	 */
	public boolean pushProtocol;

	public boolean restoreEntityLocationOnExit;
	
	public boolean forceStatisticsCollection;

	// auxiliary agents for internal blocks
	@MireMexInternalAPI
	public PlainTransfer<Agent> unitInput_xjal; 
	/**
	 * Defers unit dispatch: `startUnitAsync` submits seized units here, and the overridden
	 * `action` later calls `dispatchToTaskStart`; `releaseCanceledUnits` cancels pending
	 * submissions of units it takes back.
	 */
	@MireMexInternalAPI
	public AsynchronousExecutor_xjal<Agent> startUnitsAsync; 

    /**
     *  Returns resource sets needed for servicing the task. 
     */
	public ResourcePool[][] resourceSets(T agent) {
		// Default is one set with no pools. With `seizeFromOnePool` false, `requestResources` sees
		// one set, builds an empty pool map and queues the entity via `queueAgent`, so no unit is
		// requested.
		return new ResourcePool[][] { {} };
	}


	/**
	 * Default null; when `seizeFromOnePool` is set and the quantity is positive,
	 * `requestResources` reports a resourcePool-not-specified error for it.
	 */
	public ResourcePool resourcePool(T agent) {
		return null;
	}


	/**
	 * Default of one unit; zero makes `requestResources` skip the request and queue the entity for
	 * release, and a negative value is reported as invalid.
	 */
	public int resourceQuantity(T agent) {
		return 1;
	}


	/**
	 * Reports a not-changeable-parameter error each time it is called; `set_seizePolicy` calls it
	 * after storing a new value.
	 */
	@MireMexInternalCodegenAPI
	private void validateSeizePolicy() {
		this.error(Messages.format(Messages.PARAMETER_NOT_CHANGEABLE, "seizePolicy"));
	}


	/**
	 * Asked per unit in `sendsMovingResources` and `dispatchToTaskStart`; the default false keeps
	 * units from moving and, unless attached, sends them straight to preparation.
	 */
	public boolean sendResources(T agent, Agent unit) {
		return false;
	}


	/**
	 * Used by `destinationNodeFor` only when `destinationType` is `DEST_NODE`; other types take
	 * the unit's home location instead.
	 */
	public INode destinationNode(T agent, Agent resourceAgent) {
		return null;
	}


	public Attractor destinationAttractor(T agent, Agent resourceAgent) {
		return null;
	}

	
	/**
	 * Pool in which `resolveResourceAgent` looks for the unit the moving unit should go to; used
	 * for agent destinations other than `DEST_ENTITY`.
	 */
	public ResourcePool destinationResource(T agent, Agent resourceAgent) {
		return null;
	}


	/**
	 * Target X, used by `destinationXFor` only with `DEST_XYZ`; the Y and Z callbacks below follow
	 * the same rule, and other types use the unit's home coordinates.
	 */
	public double destinationX(T agent, Agent resourceAgent) {
		return 0.0D;
	}


	public double destinationY(T agent, Agent resourceAgent) {
		return 0.0D;
	}


	public double destinationZ(T agent, Agent resourceAgent) {
		return 0.0D;
	}


	/**
	 * Checked in `dispatchToTaskStart` (to route through `defaultStart`) and in `prepareUnit`,
	 * where a true result attaches a non-static unit to the entity.
	 */
	public boolean attachResources(T agent, Agent unit) {
		return false;
	}


	/**
	 * Passed to each request and compared in `preemptsTask`; a strictly higher value is needed to
	 * preempt.
	 */
	public double priority(T agent) {
		return 0.0D;
	}

	
	/**
	 * Default true lets a higher-priority entity preempt; `preemptsTask` still also needs the
	 * blocking task's policy to differ from `PP_NO_PREEMPTION`.
	 */
	public boolean taskMayPreemptOtherTasks(T agent) {
		return true;
	}


	/**
	 * Default `PP_NO_PREEMPTION`. Because `preemptsTask` reads this for the blocking entity, the
	 * defaults mean no queued entity ever preempts another.
	 */
	public TaskPreemptionPolicy taskPreemptionPolicy(T agent) {
		return PP_NO_PREEMPTION;
	}


	/**
	 * Must return a block when `terminatedTaskProcessing` is `TERMINATED_SEND_TO_ENTER_BLOCK`; a
	 * null result is reported as an error before the entity is moved.
	 */
	public Enter terminatedTasksEnter(T agent, Agent unit) {
		return null;
	}


	/**
	 * Per-unit acceptance test used only when `customizeResourceChoice` is true; receives the
	 * entity, the candidate unit and its pool.
	 */
	public boolean resourceChoiceCondition(T agent, Agent unit, ResourcePool pool) {
		return true;
	}

	 /** 
     *  Time-out value.
     */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double timeout(T agent) {
		// Default timeout of 100, interpreted in seconds; the queue receives it through
		// `timeoutSeconds`.
		return 100.0D;
	}

	/**
	 * Required only for `CANCELED_UNITS_GO_TO_RELEASE_WRAP_UP`, where it is asked once per
	 * released unit; a null result raises an error.
	 */
	public Release canceledUnitsRelease(T agent, Agent unit) {
		return null;
	}

	
	/**
	 * Runs before `requestResources`, so anything it sets on the entity is already visible when
	 * the pools and quantities are computed.
	 */
	public void onEnter(T agent) {
	}


	/**
	 * Called after the entity's units are released, for a timed-out entity; `onExitPreempted`
	 * follows the same order.
	 */
	public void onExitTimeout(T agent) {
	}


	public void onExitPreempted(T agent) {
	}


	/**
	 * Runs when a unit is seized, before the unit is submitted to `startUnitsAsync`.
	 */
	public void onSeizeUnit(T agent, Agent unit) {
	}


	/**
	 * Runs in `prepareUnit` after a possible attachment and before the subtask is told the unit is
	 * prepared.
	 */
	public void onPrepareUnit(T agent, Agent unit) {
	}


	public void onExit(T agent) {
	}


	@Override
	public void onRemove(T agent) {
	}


	/**
	 * Hooks run from the `...Internal` task handlers below: termination after an optional removal,
	 * suspension after the suspend, resumption before the resume.
	 */
	public void onTaskTerminated(T agent, Agent originator) {
	}


	public void onTaskSuspended(T agent, Agent originator) {
	}


	public void onTaskResumed(T agent, Agent originator) {
	}

	
	/**
	 * Aliases of the engine's preemption policies so callbacks and editor labels can use short
	 * names; `drawPlainVariables` and `inspectPlainVariableAt` show them.
	 */
	public static final TaskPreemptionPolicy PP_NO_PREEMPTION = TaskPreemptionPolicy.PP_NO_PREEMPTION; 

	public static final TaskPreemptionPolicy PP_TERMINATE_SERVING = TaskPreemptionPolicy.PP_TERMINATE_SERVING; 

	public static final TaskPreemptionPolicy PP_SEIZE_ANY_RESOURCE = TaskPreemptionPolicy.PP_SEIZE_ANY_RESOURCE; 

	public static final TaskPreemptionPolicy PP_WAIT_FOR_ORIGINAL_RESOURCE = TaskPreemptionPolicy.PP_WAIT_FOR_ORIGINAL_RESOURCE; 
	public static final TaskPreemptionPolicy PP_CONTINUE_WITHOUT_RESOURCE = TaskPreemptionPolicy.PP_CONTINUE_WITHOUT_RESOURCE; 

	/**
	 * Aliases of `TerminatedTaskAction` values, compared by identity in
	 * `onTaskTerminatedInternal`.
	 */
	public static final TerminatedTaskAction TERMINATED_REMOVE_FROM_FLOWCHART = TerminatedTaskAction.TERMINATED_REMOVE_FROM_FLOWCHART; 
	public static final TerminatedTaskAction TERMINATED_SEND_TO_ENTER_BLOCK = TerminatedTaskAction.TERMINATED_SEND_TO_ENTER_BLOCK; 
	public static final TerminatedTaskAction TERMINATED_DO_NOTHING = TerminatedTaskAction.TERMINATED_DO_NOTHING; 

	/**
	 * Aliases of `DestinationType`; `destinationNodeFor` and `destinationAgentFor` compare against
	 * these.
	 */
	public static final DestinationType DEST_NODE = DestinationType.DEST_NODE; 

	public static final DestinationType DEST_ENTITY = DestinationType.DEST_ENTITY; 

	public static final DestinationType DEST_RESOURCE = DestinationType.DEST_RESOURCE; 

	public static final DestinationType DEST_RESOURCE_HOME = DestinationType.DEST_RESOURCE_HOME; 
	public static final DestinationType DEST_ATTRACTOR = DestinationType.DEST_ATTRACTOR; 
	public static final DestinationType DEST_XYZ = DestinationType.DEST_XYZ; 

	/**
	 * Aliases of the seize policies selected in `requestResources`.
	 */
	public static final SeizePolicy SEIZE_WHOLE_SET = SeizePolicy.SEIZE_WHOLE_SET; 

	public static final SeizePolicy SEIZE_UNITS_ONE_BY_ONE = SeizePolicy.SEIZE_UNITS_ONE_BY_ONE;

	/**
	 * Aliases of the canceled-unit behaviours switched on in `releaseCanceledUnits`.
	 */
	public static final CanceledUnitBehavior CANCELED_UNITS_STAY_WHERE_THEY_ARE = CanceledUnitBehavior.CANCELED_UNITS_STAY_WHERE_THEY_ARE; 

	public static final CanceledUnitBehavior CANCELED_UNITS_RETURN_TO_HOME_LOCATION = CanceledUnitBehavior.CANCELED_UNITS_RETURN_TO_HOME_LOCATION; 

	public static final CanceledUnitBehavior CANCELED_UNITS_GO_TO_RELEASE_WRAP_UP = CanceledUnitBehavior.CANCELED_UNITS_GO_TO_RELEASE_WRAP_UP; 

	/**
	 * Builds the exit with an `onExit` override, so every unit reaching `preparedUnitExit` through
	 * either `sendOrNot` branch is prepared there.
	 */
	private Exit<Agent> createPreparedUnitExit() {
		Exit<Agent> exit = new Exit<Agent>(getEngine(), this, null) {
			@Override
			public void onExit(Agent agent) {
				prepareUnitEntry(agent);
			}
		};
		return exit;
	}

	private void setupPreparedUnitExit(Exit<Agent> preparedUnitExit) {
	}
	
	/**
	 * Creates the already constructed exit block; called from `doCreate` before the connections
	 * are made.
	 */
	@MireMexInternalCodegenAPI
	private void createPreparedUnitExitBlock(Exit<Agent> preparedUnitExit) {
		createExitBlock(preparedUnitExit);
	}
	
	
	private static void initDefaultGroups() {
	
	}
	
	/**
	 * Shared helper that creates a prepared exit; static, so it touches only the passed block.
	 */
	@MireMexInternalCodegenAPI private static void createExitBlock(Exit<Agent> exit) {
		exit.create();	
	}
	
	/**
	 * Inner queue holding the entities while their units are gathered; `size`, `get`, `remove`,
	 * `suspend`, `resume` and `updateCoordinates` are forwarded to it.
	 */
	@MireMexInternalAPI public Wait<T> queue; 
		
	/**
	 * Builds the queue with overrides that route its timeout, preemption comparison and each entry
	 * or exit callback into this block's handlers; the queue itself keeps no logic of its own
	 * here.
	 */
	private Wait<T> createQueue() {
		Wait<T> queue = new Wait<T>(getEngine(), this, null) {
			@Override
			public double timeout(T agent) {
				return timeoutSeconds(agent);
			}

			@Override
			public boolean comparisonForPreemption(T agent1, T agent2) {
				return canPreempt(agent1, agent2);
			}

			@Override
			public void onEnter(T agent) {
				onEnterInternal(agent);
			}

			@Override
			public void onExit(T agent) {
				onExitInternal(agent);
			}

			@Override
			public void onExitTimeout(T agent) {
				onExitTimeoutInternal(agent);
			}

			@Override
			public void onExitPreempted(T agent) {
				onExitPreemptedInternal(agent);
			}

			@Override
			public void onRemove(T agent) {
				onRemoveInternal(agent);
			}
		};
		
		return queue;
	}
	
	/**
	 * Copies the outer settings into the queue; `doCreate` calls it before `createQueueBlock`, so
	 * the queue is created with them.
	 */
	private void setupQueue(Wait<T> queue) {
		copyQueueSettings(queue);
	}
	
	@MireMexInternalCodegenAPI private void createQueueBlock(Wait<T> queue) {
		createWaitBlock(queue);
	}

	/**
	 * One-time copy of queue parameters; later changes go through the `set_...` methods and their
	 * `apply...` helpers instead.
	 */
	private void copyQueueSettings(Wait<T> queue) {
		queue.capacity = this.capacity;
		queue.maximumCapacity = this.maximumCapacity;
		queue.entityLocation = this.entityLocationQueue;
		queue.enableTimeout = this.enableTimeout;
		queue.enablePreemption = this.enablePreemption;
		// Queuing is set to comparison mode regardless of any outer parameter.
		queue.queuing = Wait.QUEUING_COMPARISON;
		queue.pushProtocol = this.pushProtocol;
		queue.restoreEntityLocationOnExit = this.restoreEntityLocationOnExit;
		queue.forceStatisticsCollection = forceStatisticsCollection;
	}

	@MireMexInternalCodegenAPI private static void createWaitBlock(Wait queue) {
		queue.create();	
	}
	
	/**
	 * Builds the move block with each destination query delegated to the `destination...For`
	 * helpers; offsets and rotation come from `offsetForAttachedUnits` and the unit's home
	 * rotation.
	 */
	private MoveTo<Agent> createSendTo() {
		MoveTo<Agent> sendTo = new MoveTo<Agent>(getEngine(), this, null) {
			@Override
			public INode destinationNode(Agent agent) {
				return destinationNodeFor(agent);
			}

			@Override
			public Attractor destinationAttractor(Agent agent) {
				return destinationAttractorFor(agent);
			}

			@Override
			public Agent destinationAgent(Agent agent) {
				return destinationAgentFor(agent);
			}

			@Override
			public double destinationX(Agent agent) {
				return destinationXFor(agent);
			}

			@Override
			public double destinationY(Agent agent) {
				return destinationYFor(agent);
			}

			@Override
			public double destinationZ(Agent agent) {
				return destinationZFor(agent);
			}

			// Offset along X used when `useOffsets` is on, so several units sent to the same agent
			// stand side by side.
			@Override
			public double offsetX(Agent agent) {
				return offsetForAttachedUnits(agent);
			}

			// Rotation to apply on arrival; only used when `destinationUseRotation` is on, which
			// `copySendToSettings` sets for `DEST_RESOURCE_HOME`.
			@Override
			public double destinationRotation(Agent agent) {
				return homeRotationOf(agent);
			}
		};	 
		
		return sendTo;
	}
	
	private void setupSendTo(MoveTo<Agent> sendTo) {
		copySendToSettings(sendTo);
	}
	
	@MireMexInternalCodegenAPI private void createSendToBlock(MoveTo<Agent> sendTo) {
		createMoveToBlock(sendTo);
	}

	/**
	 * Sets the move block before creation: mode, network and straight movement keep the block's
	 * defaults, while type, offsets and rotation follow `destinationType`.
	 */
	private void copySendToSettings(MoveTo<Agent> sendTo) {
		sendTo.mode = sendTo._mode_DefaultValue_xjal();
		// For example `DEST_RESOURCE_HOME` maps to `MoveTo.DEST_NODE_XYZ` and `DEST_ENTITY` to
		// `MoveTo.DEST_AGENT`.
		sendTo.destinationType = destinationType.blockDestinationType;
		sendTo.destinationInNetwork = sendTo._destinationInNetwork_DefaultValue_xjal();
		// Offsets are on for `DEST_ENTITY` and `DEST_RESOURCE`, the two values that map to an
		// agent destination.
		sendTo.useOffsets = (destinationType.blockDestinationType == MoveTo.DEST_AGENT);
		sendTo.straightMovement = sendTo._straightMovement_DefaultValue_xjal();
		sendTo.destinationUseRotation = destinationType == DestinationType.DEST_RESOURCE_HOME;
		sendTo.restoreSpeedOnArrival = sendTo._restoreSpeedOnArrival_DefaultValue_xjal(); 
	}

	@MireMexInternalCodegenAPI private static void createMoveToBlock(MoveTo<Agent> sendTo) {
		sendTo.create();	
	}
	
	/**
	 * Builds the branch whose condition is `sendsMovingResources`, so true leads to `sendTo` and
	 * false straight to the exit.
	 */
	private SelectOutput<Agent> createSendOrNot() {
		SelectOutput<Agent> sendOrNot = new SelectOutput<Agent>(getEngine(), this, null) {
			@Override
			public boolean condition(Agent agent) {
				return sendsMovingResources(agent);
			}
		};
	
		return sendOrNot;
	}
	
	private void setupSendOrNot(SelectOutput<Agent> sendOrNot) {
		clearProbabilisticCondition(sendOrNot);
	}
	
	@MireMexInternalCodegenAPI private void createSendOrNotBlock(SelectOutput<Agent> sendOrNot) {
		createSelectOutputBlock(sendOrNot);
	}

	/**
	 * Makes the branch use the boolean condition rather than a probability.
	 */
	private static void clearProbabilisticCondition(SelectOutput<Agent> sendOrNot) {
	    sendOrNot.conditionIsProbabilistic = false;
	}

	@MireMexInternalCodegenAPI private static void createSelectOutputBlock(SelectOutput<Agent> sendOrNot) {
		sendOrNot.create();	
	}
	
	/**
	 * Default start block that names itself as its flowchart representative, so port-walking code
	 * sees this block rather than an outer one.
	 */
	private ResourceTaskStart<Agent> createDefaultStart() {
		return new ResourceTaskStart<Agent>(getEngine(), this, null) {
			@MireMexInternalAPI public final FlowchartBlock getFlowchartBlockRepresentative() {return this;}
			@Override
			@MireMexInternalAPI public final FlowchartBlock getFlowchartBlockRepresentative(Agent self) {return this;}
			private Seize owner;
			@MireMexInternalCodegenAPI private static final long serialVersionUID = 576508482164890739L;

		};
	}
	
	private void setupDefaultStart(ResourceTaskStart<Agent> defaultStart) {
		copyDefaultStartSettings(defaultStart);
		
	}
	
	@MireMexInternalCodegenAPI private void createDefaultStartBlock(ResourceTaskStart<Agent> defaultStart) {
		createTaskStartBlock(defaultStart);
	}

	/**
	 * Resets the start block's units-start setting to its own default before creation.
	 */
	private static void copyDefaultStartSettings(ResourceTaskStart<Agent> defaultStart) {
		defaultStart.defaultUnitsStart = defaultStart._defaultUnitsStart_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI private static void createTaskStartBlock(ResourceTaskStart<Agent> defaultStart) {
		defaultStart.create();	
	}
	
	/**
	 * Builds the unit input, which also reports itself as its flowchart representative.
	 */
	private PlainTransfer<Agent> createUnitInput() {
		PlainTransfer<Agent> unitInput = new PlainTransfer<Agent>(getEngine(), this, null) {
			@MireMexInternalAPI public final FlowchartBlock getFlowchartBlockRepresentative() {return this;}
			@Override
			@MireMexInternalAPI public final FlowchartBlock getFlowchartBlockRepresentative(Agent self) {return this;}
			@MireMexInternalCodegenAPI private static final long serialVersionUID = 576508486455729254L;
	        private Seize owner;
		};
		
		return unitInput;
		
	}
	
	private void setupUnitInput(PlainTransfer<Agent> unitInput) {

	}
	
	@MireMexInternalCodegenAPI private void createUnitInputBlock(PlainTransfer<Agent> unitInput) {
		createTransferBlock(unitInput);
	}

	@MireMexInternalCodegenAPI private static void createTransferBlock(PlainTransfer<Agent> unitInput) {
		unitInput.create();	
	}
	
	/**
	 * Builds the executor whose deferred action is `dispatchToTaskStart`, so unit routing runs
	 * outside the call that seized the unit.
	 */
	private AsynchronousExecutor_xjal<Agent> createStartUnitsAsync() {
		AsynchronousExecutor_xjal<Agent> startUnitsAsync = new AsynchronousExecutor_xjal<Agent>(getEngine(), this, null) {
			@Override
			public void action(Agent agent) {
				dispatchToTaskStart(agent);
			}
		};
		
		return startUnitsAsync;
	}
	
	private void setupStartUnitsAsync(AsynchronousExecutor_xjal<Agent> startUnitsAsync) {
		enableAsyncQueue(startUnitsAsync);
	}
	
	@MireMexInternalCodegenAPI private void createStartUnitsAsyncBlock(AsynchronousExecutor_xjal<Agent> startUnitsAsync) {
		createAsyncExecutorBlock(startUnitsAsync);
	}

	/**
	 * Turns on the executor's queue before it is created.
	 */
	private static void enableAsyncQueue(AsynchronousExecutor_xjal<Agent> startUnitsAsync) {
		startUnitsAsync.useQueue = true;
	}
	
	@MireMexInternalCodegenAPI private static void createAsyncExecutorBlock(AsynchronousExecutor_xjal<Agent> startUnitsAsync) {
		startUnitsAsync.create();	
	}

	private void prepareUnitEntry(Agent unitAgent) {
		prepareUnit(unitAgent);
	}

	/**
	 * Gives the queue the timeout expressed in seconds, e.g. the default 100 stays 100.
	 */
	private double timeoutSeconds(T entityAgent) {
		return this.timeout(entityAgent, SECOND);
	}
	
	
	/**
	 * Comparison the queue uses for preemption; true when the first entity may preempt the second,
	 * see `preemptsTask`.
	 */
	final boolean canPreempt(T taskOwnerAgent, T blockingTaskOwnerAgent) {
		return preemptsTask(taskOwnerAgent, blockingTaskOwnerAgent);
	}
	
	
	/**
	 * Called by the queue for each arriving entity.
	 */
	final void onEnterInternal(T entityAgent) {
		this.onEnter(entityAgent);
		
		// The request is started only after the user hook, so the hook can prepare data used by
		// the resource callbacks.
		requestResources(entityAgent);
	}

	
	final void onExitInternal(T entityAgent) {
		this.onExit(entityAgent);
	}

	
	/**
	 * Units are released before the user hook runs, so the hook sees the entity without this
	 * block's units.
	 */
	final void onExitTimeoutInternal(T entityAgent) {
		releaseCanceledUnits(entityAgent);
		
		this.onExitTimeout(entityAgent);
	}

	
	/**
	 * Same order as the timeout case: release first, then the preemption hook.
	 */
	final void onExitPreemptedInternal(T entityAgent) {
		releaseCanceledUnits(entityAgent);
		
		this.onExitPreempted(entityAgent);
	}

	
	final void onRemoveInternal(T entityAgent) {
		this.onRemove(entityAgent);
	}

	
	/**
	 * For `DEST_NODE` asks the user callback with the unit's entity; otherwise answers the unit's
	 * home location.
	 */
	final INode destinationNodeFor(Agent unitAgent) {
		return this.destinationType == DEST_NODE 
				? destinationNode(ExtensionKeys.entityOf(unitAgent), unitAgent) 
						: ((ResourceUnitExtension) unitAgent.ext(ExtensionKeys.unitKey)).getHomeLocation();
	}
	
	
	/**
	 * Always forwards to the user callback with the unit's entity; the move block consults it only
	 * in attractor mode.
	 */
	final Attractor destinationAttractorFor(Agent unitAgent) {
		return destinationAttractor(ExtensionKeys.entityOf(unitAgent), unitAgent);
	}
	
	
	/**
	 * `DEST_ENTITY` moves the unit to its entity; other agent destinations resolve a unit from
	 * `destinationResource` via `resolveResourceAgent`, which may return null.
	 */
	final Agent destinationAgentFor(Agent unitAgent) {
		return this.destinationType == DEST_ENTITY 
				? ExtensionKeys.entityOf(unitAgent) 
						: resolveResourceAgent(unitAgent);
	}
	
	
	/**
	 * Coordinates come from the user only for `DEST_XYZ`; otherwise the home X, and likewise Y and
	 * Z below, of the unit.
	 */
	final double destinationXFor(Agent unitAgent) {
		return this.destinationType == DestinationType.DEST_XYZ 
				? destinationX(ExtensionKeys.entityOf(unitAgent), unitAgent) 
						: ((ResourceUnitExtension) unitAgent.ext(ExtensionKeys.unitKey)).getHomeX();
	}

	
	final double destinationYFor(Agent unitAgent) {
		return this.destinationType == DestinationType.DEST_XYZ 
				? destinationY(ExtensionKeys.entityOf(unitAgent), unitAgent) 
						: ((ResourceUnitExtension) unitAgent.ext(ExtensionKeys.unitKey)).getHomeY();
	}

	
	final double destinationZFor(Agent unitAgent) {
		return this.destinationType == DestinationType.DEST_XYZ 
				? destinationZ(ExtensionKeys.entityOf(unitAgent), unitAgent) 
						: ((ResourceUnitExtension) unitAgent.ext(ExtensionKeys.unitKey)).getHomeZ();
	}
	
	private static double zeroValue() {
		return 0.0D;
	}
	
	/**
	 * Reads the unit's home rotation from its resource extension.
	 */
	static double homeRotationOf(Agent unitAgent) {
		return ((ResourceUnitExtension) unitAgent.ext(ExtensionKeys.unitKey)).getHomeRotation();
	}
	

	
	/**
	 * Both conditions must hold: the user wants units sent, and the unit's pool is of moving type.
	 * A static pool's unit returns false and skips `sendTo`.
	 */
	final boolean sendsMovingResources(Agent unitAgent) {
		return sendResources(ExtensionKeys.entityOf(unitAgent), unitAgent) 
				&& ((ResourceUnitExtension) unitAgent.ext(ExtensionKeys.unitKey)).resourcePool().type == ResourcePool.RESOURCE_MOVING;
	}

	/**
	 * Routes a seized unit: first the start block for its own pool, then the one for all resources
	 * (null key), then `defaultStart` if the unit must be sent or attached, else immediate
	 * preparation.
	 */
	final void dispatchToTaskStart(Agent unitAgent) {
		ResourceUnitExtension ext = (ResourceUnitExtension) unitAgent.ext(ExtensionKeys.unitKey);
		ResourceTaskStart taskStart = findTaskStart(ext.resourcePool());
		// A null key holds a start block registered for all resources.
		if (taskStart == null)
			taskStart = findTaskStart(null);

		// A matching start block takes the unit into its own flowchart, whose end is expected to
		// return it through `preparedUnits`.
		if (taskStart != null) {
			taskStart.takeAgent(unitAgent);
		} else {
			Agent entityAgent = ExtensionKeys.entityOf(ext);

			// `defaultStart` feeds `sendOrNot`, so it is needed only when moving or attaching must
			// happen; otherwise no flowchart is run.
			if (sendResources((T) entityAgent, unitAgent) || attachResources((T) entityAgent, unitAgent)) {
				defaultStart.takeAgent(unitAgent);
			} else {
				prepareUnit(unitAgent);
			}
		}
	}
	

	/**
	 * Final step for a unit: attach it if required, run `onPrepareUnit`, then tell the unit's
	 * service subtask the unit is ready. The unit's current task must be an entity service
	 * subtask.
	 */
	private void prepareUnit(Agent unitAgent) {
		ResourceUnitExtension ext = (ResourceUnitExtension) unitAgent.ext(ExtensionKeys.unitKey);
		ResourceUnitEntityServiceSubtask task = (ResourceUnitEntityServiceSubtask) ext.currentTask();
		Agent entityAgent = task.getEntity();

		// Static units are never attached, whatever `attachResources` returns.
		if (ext.getResourceType() != ResourceType.RESOURCE_STATIC) {
			if (attachResources((T) entityAgent, unitAgent)) {
				ext.setAttached(entityAgent);
			}
		}

		this.onPrepareUnit((T) entityAgent, unitAgent);

		// Must come last so the subtask sees the attachment and any hook changes.
		task.onPreparedUnit();
	}

	/**
	 * Applies a whole-set policy object to the request, then lets the request process.
	 */
	static void ensureWholeSetPolicy(ResourceRequestWholeSet request) {
		ResourceEntityServiceTaskWholeSetPolicy policy = new ResourceEntityServiceTaskWholeSetPolicy(request);
		policy.apply();
		request.process();
	}
	
	/**
	 * Lazily builds the pool-to-start map on first use, then answers by pool. If neither discovery
	 * mode finds blocks, every lookup returns null.
	 */
	private ResourceTaskStart findTaskStart(ResourcePool pool) {
		if (this.taskStartByPool == null) {
			this.taskStartByPool = new HashMap<>();

			// The unit input may be left unconnected; it is marked so before the walk.
			unitInput_xjal.in.allowUnconnected(true);

			// Either walk the blocks connected to the unit input or register the explicit array;
			// the map is built once until `resetPlainVariables` clears it.
			if (taskStartBlocksAreConnected) {
				collectTaskStarts(this.taskStartByPool, unitInput_xjal.in, new HashSet<>());
			} else if (taskStartBlocks != null) {
				for (ResourceTaskStart start : taskStartBlocks) {
					registerTaskStart(start, this.taskStartByPool);
				}
			}
		}

		// Null pool asks for a start block covering all resources.
		return this.taskStartByPool.get(pool);
	}

	/**
	 * Depth-first walk backward from an input port over connected output ports, registering each
	 * `ResourceTaskStart` found. The `visited` set stops loops, so a cyclic flowchart is walked
	 * once.
	 */
	private void collectTaskStarts(Map<ResourcePool, ResourceTaskStart> startsByPool, InPort in, Set<OutPort> visited) {
		for (OutPort out : in.getConnectedOutPorts()) {
			// `add` returns false for a port already seen, which skips it.
			if (visited.add(out)) {
				FlowchartBlock block = out.getFlowchartBlockRepresentative();
				// Every block reached must be resource-compatible; other blocks are reported with
				// a hint message.
				if (!(block instanceof ResourceCompatibleBlock)) {
					error("Block %s isn't supported for building resource behaviour flowcharts. Blocks like Delay, Queue etc. are supported.%n%s", block, Messages.format(Messages.RESOURCE_FLOWCHART_HINT));
				}
				// A non-null port means the walk can continue further back through this block, so
				// start blocks are searched behind it.
				InPort connectedIn = ((ResourceCompatibleBlock) block).getInPort(out);
				if (connectedIn != null) {
					collectTaskStarts(startsByPool, connectedIn, visited);
					continue;
				}

				// Only blocks with no further input port to follow are checked as start blocks.
				if (block instanceof ResourceTaskStart) {
					ResourceTaskStart start = (ResourceTaskStart) block;

					// The built-in default start is skipped so it never claims a pool.
					if (start != defaultStart) {
						registerTaskStart(start, startsByPool);
					}
				}
			}
		}
	}


	/**
	 * Number of entities currently in the inner queue.
	 */
	@Override
	public int size() {
		return queue.size();
	}

	
	/**
	 * Cancels the entity's pending request and releases every seized unit serviced by this block
	 * through the chosen `Release`. Units held by other blocks stay seized.
	 */
	private void releaseCanceledUnits(T entityAgent) {
		EntityExtension ext = (EntityExtension) entityAgent.ext(ExtensionKeys.entityKey);

		// The request is kept in `spareObject2` by `requestResources`; it is cleared here even
		// when already null.
		ResourceRequest request = (ResourceRequest) ext.spareObject2;
		if (request != null) {
			request.cancel();
		}
		ext.spareObject2 = null;

		if (ext.seizedUnits != null) {
			Release defaultRelease = null;
			
			// Stay and return-home use shared `Release` blocks from the settings; wrap-up leaves
			// it null and asks `canceledUnitsRelease` per unit.
			switch (canceledUnitsBehavior) {
			case CANCELED_UNITS_STAY_WHERE_THEY_ARE:
				defaultRelease = getSettings().releaseForCanceledUnitsStayingWhereTheyAre;
				break;
			case CANCELED_UNITS_RETURN_TO_HOME_LOCATION:
				defaultRelease = getSettings().releaseForCanceledUnitsReturningHome;
				break;
			case CANCELED_UNITS_GO_TO_RELEASE_WRAP_UP:
				defaultRelease = null;
				break;
			default:
				throw error(Messages.format(Messages.INVALID_PARAMETER_VALUE, "canceledUnitsBehavior", canceledUnitsBehavior));
			}

			// The iterator's own `remove` is used, so the list can shrink while it is being
			// walked.
			for (Iterator<Agent> iter = ext.seizedUnits.iterator(); iter.hasNext();) {
				Agent unitAgent = iter.next();
				ResourceUnitExtension unitExt = (ResourceUnitExtension) unitAgent.ext(ExtensionKeys.unitKey);
				// Only units serviced by this block are released here.
				if (unitExt.isServicedBy(this)) {
					iter.remove();
					// Drops a pending dispatch so a released unit is not routed later.
					startUnitsAsync.cancel(unitAgent);
					
					Release release = defaultRelease;
					
					// Reached only for wrap-up, as the other two cases set a release.
					if (defaultRelease == null) {
						release = canceledUnitsRelease(entityAgent, unitAgent);
						if (release == null) {
							throw error(Messages.format(Messages.PARAMETER_NOT_SPECIFIED, "canceledUnitsRelease"));
						}
					}
					
					// The unit leaves whatever block holds it before release.
					if (unitAgent.currentBlock() != null) {
						unitAgent.currentBlock().remove(unitAgent);
					}
					// Release receives the entity and the unit after both are detached here.
					release.releaseUnit(entityAgent, unitAgent);
				}
			}
		}
	}

	/**
	 * Turns the resource specification into a pool array plus a quantity matrix (one row per
	 * alternative set, one column per distinct pool), builds the request for `seizePolicy`, stores
	 * it and starts it. Empty specifications queue the entity for release instead.
	 */
	private void requestResources(T entityAgent) {
		EntityExtension ext = (EntityExtension) entityAgent.ext(ExtensionKeys.entityKey);
		ResourcePool[] pools;
		int[][] quantities;
		if (!seizeFromOnePool) {
			// Null or zero sets mean nothing to seize; the entity is freed via `pendingEntities`.
			ResourcePool[][] poolSets = resourceSets(entityAgent);
			if (poolSets == null || poolSets.length == 0) {
				queueAgent(entityAgent);
				return;
			}

			if (poolSets.length == 1) {
				ResourcePool[] poolSet = poolSets[0];
				// Counts repeats per pool in insertion order: set {A, A, B} gives A→2, B→1, so
				// pools [A, B] and quantities [[2, 1]].
				LinkedHashMap<ResourcePool, ReservationCount> poolHelperMap = new LinkedHashMap<>();
				for (ResourcePool pool : poolSet) {
					if (pool != null) {
						ReservationCount reserv = poolHelperMap.get(pool);
						if (reserv == null) {
							poolHelperMap.put(pool, new ReservationCount(1));
						} else {
							reserv.count++;
						}
					}
				}

				// A set holding only nulls yields no pools, handled like no request.
				if (poolHelperMap.isEmpty()) {
					queueAgent(entityAgent);
					return;
				}

				// Array order follows the `LinkedHashMap` insertion order, which keeps columns
				// aligned with counts.
				pools = poolHelperMap.keySet().toArray(new ResourcePool[poolHelperMap.size()]);
				quantities = new int[1][poolHelperMap.size()];

				int i2 = 0;
				for (ReservationCount reserv : poolHelperMap.values()) {
					quantities[0][i2++] = reserv.count;
				}
			} else {
				// Several alternative sets: each distinct pool gets a column index in first-seen
				// order.
				LinkedHashMap<ResourcePool, Integer> poolHelperMap = new LinkedHashMap<>();

				for (int i = 0; i < poolSets.length; i++) {
					ResourcePool[] poolSet = poolSets[i];
					boolean isEmpty = true;
					for (ResourcePool pool : poolSet) {
						if (pool != null) {
							isEmpty = false;

							if (!poolHelperMap.containsKey(pool)) {
								// The current map size is the next free column number, e.g. sets
								// {A, B} and {C} give A→0, B→1, C→2.
								poolHelperMap.put(pool, poolHelperMap.size());
							}
						}
					}

					// One set with no non-null pool is enough to skip the whole request.
					if (isEmpty) {
						queueAgent(entityAgent);
						return;
					}
				}

				pools = poolHelperMap.keySet().toArray(new ResourcePool[poolHelperMap.size()]);
				// One row per set; for {A, B} and {C} the rows are [1, 1, 0] and [0, 0, 1].
				quantities = new int[poolSets.length][poolHelperMap.size()];

				for (int j = 0; j < poolSets.length; j++) {
					ResourcePool[] poolSet = poolSets[j];
					int[] qSet = quantities[j];

					for (ResourcePool pool : poolSet) {
						if (pool != null) {
							// Repeated pools in a set add up in the same column.
							int ordinal = poolHelperMap.get(pool).intValue();
							qSet[ordinal]++;
						}
					}
				}
			}
		} else {
			// A negative quantity is reported; zero skips the request.
			int quant = resourceQuantity(entityAgent);
			if (quant < 0) {
				error(Messages.format(Messages.INVALID_PARAMETER_VALUE, "resourceQuantity", quant));
			}
			// Zero units requested: the entity is queued for release without a request.
			if (quant == 0) {
				queueAgent(entityAgent);
				return;
			}
			// A null pool is reported as not specified.
			ResourcePool e = resourcePool(entityAgent);
			if (e == null) {
				error(Messages.format(Messages.PARAMETER_NOT_SPECIFIED, "resourcePool"));
			}

			pools = new ResourcePool[] { e };
			quantities = new int[][] { { quant } };
		}

		ResourceRequestGeneral request;
		// Both request types get the same priority, preemption settings, pools and quantities;
		// only the seizing policy differs.
		switch (seizePolicy) {
		case SEIZE_WHOLE_SET:
			request = new ResourceRequestWholeSet(this, entityAgent, priority(entityAgent),
					taskMayPreemptOtherTasks(entityAgent), taskPreemptionPolicy(entityAgent), pools, quantities);
			break;
		case SEIZE_UNITS_ONE_BY_ONE:
			request = new ResourceRequestOneByOne(this, entityAgent, priority(entityAgent),
					taskMayPreemptOtherTasks(entityAgent), taskPreemptionPolicy(entityAgent), pools, quantities);
			break;
		default:
			throw error(Messages.format(Messages.INVALID_PARAMETER_VALUE, "seizePolicy", seizePolicy));
		}

		// Kept on the entity so `releaseCanceledUnits` can cancel it and `cleanupEntity` can clear
		// it.
		ext.spareObject2 = request;
		request.start();
	}

	/**
	 * Translates this block's mapped `out`, `outPreempted` and `outTimeout` ports to the queue's
	 * matching ports, then asks the queue for the input port behind them. This lets a backward
	 * port walk pass through this block.
	 */
	@MireMexInternalAPI
	@Override
	public InPort getInPort(Port<?, ?> fromOutPort) {
		if (fromOutPort == out)
			fromOutPort = queue.out;
		else if (fromOutPort == outPreempted)
			fromOutPort = queue.outPreempted;
		else if (fromOutPort == outTimeout)
			fromOutPort = queue.outTimeout;

		return queue.getInPort(fromOutPort);
	}

	/**
	 * Decides queue preemption; all three conditions must hold. Example: priorities 5 and 3, the
	 * first may preempt, and the second's policy is `PP_TERMINATE_SERVING`, giving true. Equal
	 * priorities give false, as the comparison is strict.
	 */
	private boolean preemptsTask(T taskOwnerAgent, T blockingTaskOwnerAgent) {
		if (priority(taskOwnerAgent) > priority(blockingTaskOwnerAgent) && taskMayPreemptOtherTasks(taskOwnerAgent)
				&& taskPreemptionPolicy(blockingTaskOwnerAgent) != PP_NO_PREEMPTION) {
			return true;
		}

		return false;
	}

	/**
	 * After the superclass cleanup, drops the stored request reference from the entity.
	 */
	@Override
	final void cleanupEntity(Agent entityAgent) {
		super.cleanupEntity(entityAgent);

		EntityExtension ext = (EntityExtension) entityAgent.ext(ExtensionKeys.entityKey);

		ext.spareObject2 = null;
	}

	
	/**
	 * Asks the user condition only when `customizeResourceChoice` is on; otherwise every unit is
	 * acceptable.
	 */
	final boolean checkResourceChoice(Agent taskOwnerAgent, Agent unitAgent, ResourcePool pool) {
		if (customizeResourceChoice) {
			return resourceChoiceCondition((T) taskOwnerAgent, unitAgent, pool);
		}

		return true;
	}

	/**
	 * Frees the task owner from the queue so it can leave the block.
	 */
	final void freeServiceTask(ResourceEntityServiceTask task) {
		queue.free(task.ownerAgent);
	}
	
	/**
	 * Creates one subtask for the request, binds the unit to it, and adds it to the unit's task
	 * list.
	 */
	static void assignOneUnit(ResourceRequestOneUnit request, Agent unitAgent) {
		ResourceUnitEntityServiceSubtask task = request.createSubtask();
		task.setUnit(unitAgent);
		((ResourceUnitExtension) unitAgent.ext(ExtensionKeys.unitKey)).addTask(task);
	}
	
	/**
	 * Runs the user hook with the unit's entity, then submits the unit for deferred dispatch.
	 */
	final void onUnitSubtaskSeized(ResourceUnitEntityServiceSubtask subtask) {
		T entityAgent = (T) subtask.getEntity();
		
		onSeizeUnit(entityAgent, subtask.unitAgent);
		
		// Dispatch is deferred through `startUnitsAsync`, see `dispatchToTaskStart`.
		startUnitAsync(subtask.unitAgent);
	}
	
	private void startUnitAsync(Agent unitAgent) {
		startUnitsAsync.submit(unitAgent);
	}
	
	/**
	 * Lets the one-by-one request's policy assign the unit.
	 */
	static void assignOneByOneUnit(ResourceRequestOneByOne request, Agent unitAgent) {
		ResourceEntityServiceTaskOneByOnePolicy policy = request.getPolicy();
		policy.assign(unitAgent);
	}

	/**
	 * Submits a prepared unit only if its subtask has not started, which avoids a second dispatch.
	 */
	final void onSubtaskPrepared(ResourceUnitEntityServiceSubtask subtask) {
		if (!subtask.started) {
			startUnitAsync(subtask.unitAgent);
		}
	}
		
	/**
	 * Handles a terminated task in three ways. Remove drops the entity before the hook;
	 * send-to-enter runs the hook, removes the entity and passes it to the `Enter` block;
	 * do-nothing only runs the hook.
	 */
	final void onTaskTerminatedInternal(T entityAgent, Agent originatorAgent) {
		if (terminatedTaskProcessing == TERMINATED_REMOVE_FROM_FLOWCHART) {
			entityAgent.currentBlock().remove(entityAgent);
		}

		onTaskTerminated(entityAgent, originatorAgent);

		// The entity must still be in a block here, since it is removed from it before
		// `Enter.take`.
		if (terminatedTaskProcessing == TERMINATED_SEND_TO_ENTER_BLOCK) {
			Enter enter = terminatedTasksEnter(entityAgent, originatorAgent);

			if (enter == null) {
				error("Enter block isn't specified for terminated agent %s", entityAgent);
			}

			entityAgent.currentBlock().remove(entityAgent);

			enter.take(entityAgent);
		}
	}


	/**
	 * Suspends the entity in its current block before the hook runs.
	 */
	final void onTaskSuspendedInternal(T entityAgent, Agent originatorAgent) {
		if (suspendResumeEntities) {
			entityAgent.currentBlock().suspend(entityAgent);
		}

		onTaskSuspended(entityAgent, originatorAgent);
	}


	/**
	 * The hook runs first, then the entity resumes only if no other seizure still holds it
	 * suspended.
	 */
	final void onTaskResumedInternal(T entityAgent, Agent originatorAgent) {
		onTaskResumed(entityAgent, originatorAgent);

		if (suspendResumeEntities) {
			EntityExtension ext = (EntityExtension) entityAgent.ext(ExtensionKeys.entityKey);

			boolean resume = true;
			// Resume stays off if any seized unit's current task belongs to a seized service task
			// of a block that also suspends entities.
			for (Iterator<Agent> iter = ext.seizedUnits.iterator(); iter.hasNext();) {
				Agent unitAgent = iter.next();
				ResourceUnitExtension unitExt = (ResourceUnitExtension) unitAgent.ext(ExtensionKeys.unitKey);

				ResourceUnitTask task = unitExt.currentUnitTask();
				if (task instanceof ResourceUnitEntityServiceSubtask) {
					ResourceUnitEntityServiceSubtask subtask = (ResourceUnitEntityServiceSubtask) task;

					ResourceEntityServiceTask request = subtask.serviceTask;
					// Covers seizures by any block, including this one, whose flag is checked
					// through `request.seize`.
					if (request.seized && request.seize.suspendResumeEntities) {
						resume = false;
					}
				}
			}

			// Resumes only when no blocking seizure was found.
			if (resume) {
				entityAgent.currentBlock().resume(entityAgent);
			}
		}
	}

	
	/**
	 * Finds the agent a unit should move to when the destination is a resource. It reads the
	 * unit's current service subtask, asks `destinationResource` for the pool, and looks the unit
	 * up among the entity's units. Null when the unit is not on a service subtask.
	 */
	private Agent resolveResourceAgent(Agent unitAgent) {
		ResourceUnitExtension ext = (ResourceUnitExtension) unitAgent.ext(ExtensionKeys.unitKey);
		ResourceUnitTask task = ext.currentTask();
		if (task instanceof ResourceUnitEntityServiceSubtask) {
			Agent entityAgent = ((ResourceUnitEntityServiceSubtask) task).getEntity();
			ResourcePool pool = this.destinationResource((T) entityAgent, unitAgent);

			// The lookup uses the entity's seized units, so only units already seized by the
			// entity can be found.
			return ((EntityExtension) entityAgent.ext(ExtensionKeys.entityKey)).findUnitInPool(pool, unitAgent);
		}

		// No service subtask means no destination agent.
		return null;
	}

	/**
	 * Removal from any block: delegates with a null block and releases units as in the
	 * two-argument form.
	 */
	@Override
	public T remove(Agent agent) {
		return remove(agent, null);
	}

	/**
	 * Coordinate updates are forwarded to the queue, which places the entities.
	 */
	@MireMexInternalAPI
	@Override
	public boolean updateCoordinates(Agent agent, boolean complete) {
		return queue.updateCoordinates(agent, complete);
	}

	/**
	 * Returns a negative X offset so a unit does not land on its entity or on another attached
	 * unit. It steps left one spacing at a time until the spot is clear.
	 */
	private double offsetForAttachedUnits(Agent unitAgent) {
		Agent entityAgent = ExtensionKeys.entityOf(unitAgent);
		Agent placeAgent = this.destinationType == DEST_ENTITY ? entityAgent : resolveResourceAgent(unitAgent);
		Position loc = placeAgent.getPosition();
		// Spacing between units comes from the shared settings.
		final double offset = getSettings().offsetForAttachedUnits;
		Collection<Agent> attached = ((EntityExtension) entityAgent.ext(ExtensionKeys.entityKey)).seizedUnits;

		double pos = 0;
		// Occupied means closer than half the spacing: with offset 10, eps is 25, a 5-unit radius
		// squared. With the entity at x 50 and a unit at x 40 on the same y, the first step (x 40)
		// hits the unit and the second (x 30) is clear, giving -20.
		final double eps = sqr(offset / 2);
		// step left until the position is clear of the entity and of all attached units
		while (true) {
			pos -= offset;
			loc.x -= offset;

			// Squared distances are compared, so no square root is needed.
			if (loc.distanceSq2D(entityAgent.getPosition(null)) < eps) {
				continue;
			}

			if (attached != null) {
				boolean continue1 = false;
				for (Agent unit : attached) {
					if (loc.distanceSq2D(unit.getPosition(null)) < eps) {
						continue1 = true;
						break;
					}
				}
				if (continue1) {
					continue;
				}
			}
			// The loop ends at the first clear spot; the result is the total shift.
			return pos;
		}
	}

	public T get(int num) {
		return queue.get(num);
	}

	/**
	 * Appends an entity for release and starts the zero-delay event only if this is the first
	 * pending entity. When more arrive, the running chain re-arms itself in `executeActionOf`.
	 */
	private void queueAgent(Agent entityAgent) {
		pendingEntities.addLast(entityAgent);
		// A size above one means the event is already scheduled.
		if (pendingEntities.size() == 1) {
			freeEntitiesWOUnits.restart();
		}
	}
	
	/**
	 * Registers a start block under the pool it resolves to, where null stands for all resources.
	 * A second block for the same key replaces the first and is reported with both names.
	 */
	private void registerTaskStart(ResourceTaskStart blockStart, Map<ResourcePool, ResourceTaskStart> result) {
		ResourceTaskStart conflicting = result.put(blockStart.resolveResourcePool(), blockStart);
		// `put` returns the previous block for the key, non-null on a conflict.
		if (conflicting != null) {
			this
			.error("Found several conflicting ResourceTaskStart blocks which refer to %s: %s and %s", 
					blockStart.resolveResourcePool() == null ? "'All resources'" : blockStart.resolveResourcePool().getFullName(), 
					conflicting.getFullName(), 
					blockStart.getFullName());
		}
	}

	/**
	 * Suspends the entity in the queue.
	 */
	@Override
	public T suspend(Agent originatorAgent) {
		return queue.suspend(originatorAgent);
	}

	@Override
	public T resume(Agent originatorAgent) {
		return queue.resume(originatorAgent);
	}


	/**
	 * Multi-line text with settings, ports and the size, followed by at most 100 queued agents.
	 * With 150 entities, 100 lines are followed by "  ...".
	 */
	@Override
	public String toString() {
		String ret = getFullName() + ": Seize\n";
		
		// The capacity line is shown only when capacity is limited.
		if (!maximumCapacity) {
			ret += Messages.format(Messages.CAPACITY_LABEL) + ExtensionKeys.capacityText(capacity, maximumCapacity) +"\n";
		}
		
		ret += Messages.format(Messages.TIMEOUT_LABEL) + (enableTimeout ? Messages.format(Messages.YES_TEXT) : Messages.format(Messages.NO_TEXT)) + "\n";
		ret += Messages.format(Messages.PREEMPTION_LABEL) + (enablePreemption ? Messages.format(Messages.YES_TEXT) : Messages.format(Messages.NO_TEXT)) + "\n";
		ret += Messages.format(Messages.IN_PORT_LABEL) + in + "\n";
		ret += Messages.format(Messages.OUT_PORT_LABEL) + out + "\n";
		
		if (enableTimeout) {
			ret += Messages.format(Messages.OUT_TIMEOUT_LABEL) + outTimeout + "\n";
		}

		if (enablePreemption) {
			ret += Messages.format(Messages.OUT_PREEMPTED_LABEL) + outPreempted + "\n";
		}
		
		ret += Messages.format(Messages.SIZE_LABEL) + format(size()) + "\n";
		int i = 0;
		for (T agent : queue)
		{
			ret += "  " + agent + "\n";
			// Stops after the hundredth agent; the ellipsis below marks the rest.
			if (++i >= 100)
				break;
		}
		if (queue.size() > 100)
			ret += "  ...";
		return ret;
	}

	/**
	 * Entities here are counted as waiting.
	 */
	@Override
	@MireMexInternalAPI
	public FlowchartActivityType defaultAgentActivityType() {
		return FlowchartActivityType.WAIT;
	}

	/**
	 * Removes the agent from the queue and, if it was there, releases its units and cancels its
	 * request.
	 */
	@MireMexInternalAPI
	public T remove(Agent agent, FlowchartBlock block) {
		T entityAgent = queue.remove(agent, block);
		// A null result means the agent was not in the queue, so nothing is released.
		if (entityAgent != null) {
			releaseCanceledUnits(entityAgent);
		}
		return entityAgent;
	}

	/**
	 * Outer destination choices, each bound to the move block mode it needs.
	 */
	public static enum DestinationType {
		DEST_NODE(MoveTo.DEST_NODE), 
		
		DEST_ATTRACTOR(MoveTo.DEST_ATTRACTOR), 
		
		DEST_ENTITY(MoveTo.DEST_AGENT), 
		
		/**
		 * `DEST_ENTITY` and `DEST_RESOURCE` share the agent mode; `destinationAgentFor` tells them
		 * apart.
		 */
		DEST_RESOURCE(MoveTo.DEST_AGENT),
		
		DEST_RESOURCE_HOME(MoveTo.DEST_NODE_XYZ), 
		
		DEST_XYZ(MoveTo.DEST_XYZ);
		
		private final MoveTo.DestinationType blockDestinationType;

		private DestinationType(MoveTo.DestinationType blockDestinationType) {
			this.blockDestinationType = blockDestinationType;
		}
	}	


	/**
	 * Outcome for units of an entity that left early: stay put, return home, or go through a
	 * user-supplied release.
	 */
	public static enum CanceledUnitBehavior {
		
		CANCELED_UNITS_STAY_WHERE_THEY_ARE, 
		
		CANCELED_UNITS_RETURN_TO_HOME_LOCATION, 
		
		CANCELED_UNITS_GO_TO_RELEASE_WRAP_UP 
	}

	
	/**
	 * Flowchart action when an entity's task is terminated; see `onTaskTerminatedInternal`.
	 */
	public static enum TerminatedTaskAction {
		
		TERMINATED_SEND_TO_ENTER_BLOCK,
		
		TERMINATED_REMOVE_FROM_FLOWCHART, 
		
		TERMINATED_DO_NOTHING
	}

	
	/**
	 * Entity input, mapped to the queue input in `doCreate`; `out` below maps to the queue output.
	 */
	public FlowchartMappedPort in = new FlowchartMappedPort(this);

	
	public FlowchartMappedPort out = new FlowchartMappedPort(this);

	
	/**
	 * Input for units returning from start-block flowcharts, mapped to `unitInput_xjal`.
	 */
	public FlowchartMappedPort preparedUnits = new FlowchartMappedPort(this);

	
	/**
	 * Timeout exit and, below, preemption exit, both mapped to the queue's matching ports.
	 */
	public FlowchartMappedPort outTimeout = new FlowchartMappedPort(this);

	
	public FlowchartMappedPort outPreempted = new FlowchartMappedPort(this);

	@MireMexInternalCodegenAPI private static final long serialVersionUID = 576508296117095795L;

	/**
	 * The one view area of this block, registered by `getViewAreas`.
	 */
	public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0, 0.0, ViewArea.TOP_LEFT, ViewArea.SPECIFIED_ZOOM,
			1.0, 100.0, 100.0);
	
	// elements
	@MireMexInternalCodegenAPI private static Map<String, IElementDescriptor> elementDescriptors = null;
	
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
   		return false;
   	}

	/**
	 * Adds the view area when a map is given and always counts it, so a null map still returns one
	 * plus the superclass count.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public int getViewAreas(Map<String, ViewArea> areas) {
		if (areas != null) {
			areas.put("_origin_VA", _origin_VA);
		}
		return 1 + super.getViewAreas(areas);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	/**
	 * Zero-delay event that frees entities needing no units; `queueAgent` starts it and
	 * `executeActionOf` re-arms it while entities remain.
	 */
	public EventTimeout freeEntitiesWOUnits = new EventTimeout(this);

	/**
	 * Built once and stored in a static field, so all instances share it.
	 */
	@Override
	@MireMexInternalCodegenAPI public Map<String, IElementDescriptor> getElementDesciptors() {
		if(elementDescriptors == null){
			elementDescriptors = createElementDescriptors(super.getElementDesciptors(), Seize.class);
		}
		
		return elementDescriptors;
	}
	
	/**
	 * The event's name, used where events are listed.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public String getNameOf( EventTimeout timeout ) {
		if( timeout == freeEntitiesWOUnits ) return "freeEntitiesWOUnits" ;
		return super.getNameOf( timeout ) ;
	}

	/**
	 * The event runs in user mode, fired only when restarted.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public EventTimeout.Mode getModeOf( EventTimeout timeout ) {
		if( timeout == freeEntitiesWOUnits ) return EVENT_TIMEOUT_MODE_USER ;
		return super.getModeOf( timeout ) ;
	}

	/**
	 * Zero minutes converted to model time, so the first firing happens at once.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public double getFirstOccurrenceTime( EventTimeout timeout ) {
		if( timeout == freeEntitiesWOUnits ) return 0.0D +  toModelTime( 0.0 , MINUTE );
		return super.getFirstOccurrenceTime( timeout ) ;
	}

	/**
	 * Each restart also uses a zero delay, so pending entities are freed in the same model time.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public double evaluateTimeoutOf( EventTimeout timeout ) {
		if( timeout == freeEntitiesWOUnits ) return 0.0D +  toModelTime( 0.0 , MINUTE );
		return super.evaluateTimeoutOf( timeout ) ;
	}

	/**
	 * On each firing frees the oldest pending entity from the queue; other events go to the
	 * superclass.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public void executeActionOf( EventTimeout timeout ) {
		if( timeout == freeEntitiesWOUnits) {
			final EventTimeout thisTimeout = timeout;
			// `queueAgent` only restarts the event when an entity is added, so the deque is
			// expected to be non-empty here.
			Agent unitAgent = pendingEntities.removeFirst();
			try {
				
				this.queue.free(unitAgent);
			}
			finally {
				// In `finally`, so one failing free still lets the remaining pending entities be
				// handled on later firings.
				if (!pendingEntities.isEmpty()) {
					// restart the timeout still pending
					thisTimeout.restart();
				}
			}
		} else 
			super.executeActionOf( timeout ) ;
	}

	/**
	 * Names the seven inner objects by field name.
	 */
	@Override
	public String getNameOf( Agent agent ) {
		if( agent == preparedUnitExit) return "preparedUnitExit";
		if( agent == queue) return "queue";
		if( agent == sendTo) return "sendTo";
		if( agent == sendOrNot) return "sendOrNot";
		if( agent == defaultStart) return "defaultStart";
		if( agent == unitInput_xjal) return "unitInput_xjal";
		if( agent == startUnitsAsync) return "startUnitsAsync";
		return super.getNameOf( agent );
	}

 	@Override
 	public AgentAnimationSettings getAnimationSettingsOf( Agent agent ) {
 		return super.getAnimationSettingsOf( agent ) ;
 	} 


	@Override
	public String getNameOf( AgentList<?> agentList ) {
		return super.getNameOf( agentList ) ;
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf( AgentList<?> agentList ) {
		return super.getAnimationSettingsOf( agentList ) ;
	}

	@MireMexInternalCodegenAPI private static short unusedCounter = 0; 
	

	/**
	 * Nothing is added beyond the superclass handling.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}

	/**
	 * Builds the inner objects after the superclass structure, the same way the engine constructor
	 * does.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		
		createBaseBlocks();
	}
	
	/**
	 * Only constructs the seven inner objects; settings and connections are applied later in
	 * `doCreate`.
	 */
	@MireMexInternalCodegenAPI
	private void createBaseBlocks() {
		preparedUnitExit = createPreparedUnitExit();
		queue = createQueue();
		sendTo = createSendTo();
		sendOrNot = createSendOrNot();
		defaultStart = createDefaultStart();
		
		unitInput_xjal = createUnitInput();
		startUnitsAsync = createStartUnitsAsync();
	}
	
	/**
	 * Creates the inner objects at once, so they exist before `doCreate`.
	 */
	public Seize(Engine engine, Agent owner, AgentList<? extends Seize> population) {
		super(engine, owner, population);
		createBaseBlocks();
	}
	
	/**
	 * Leaves the inner objects null until `instantiateBaseStructure_xjal` runs.
	 */
	public Seize() {
		super();
	}

	/**
	 * Sets all seventeen parameters at once; the inner objects are not created here.
	 */
	public Seize( boolean seizeFromOnePool,
		SeizePolicy seizePolicy,
		int capacity,
		boolean maximumCapacity,
		DestinationType destinationType,
		AnimationStaticLocationProvider entityLocationQueue,
		TerminatedTaskAction terminatedTaskProcessing,
		boolean suspendResumeEntities,
		boolean customizeResourceChoice,
		boolean taskStartBlocksAreConnected,
		ResourceTaskStart[] taskStartBlocks,
		boolean enableTimeout,
		boolean enablePreemption,
		CanceledUnitBehavior canceledUnitsBehavior,
		boolean pushProtocol,
		boolean restoreEntityLocationOnExit,
		boolean forceStatisticsCollection
	) {
		// Marks parameters as set before the field assignments.
		markParametersAreSet();
		this.seizeFromOnePool = seizeFromOnePool;
		this.seizePolicy = seizePolicy;
		this.capacity = capacity;
		this.maximumCapacity = maximumCapacity;
		this.destinationType = destinationType;
		this.entityLocationQueue = entityLocationQueue;
		this.terminatedTaskProcessing = terminatedTaskProcessing;
		this.suspendResumeEntities = suspendResumeEntities;
		this.customizeResourceChoice = customizeResourceChoice;
		this.taskStartBlocksAreConnected = taskStartBlocksAreConnected;
		this.taskStartBlocks = taskStartBlocks;
		this.enableTimeout = enableTimeout;
		this.enablePreemption = enablePreemption;
		this.canceledUnitsBehavior = canceledUnitsBehavior;
		this.pushProtocol = pushProtocol;
		this.restoreEntityLocationOnExit = restoreEntityLocationOnExit;
		this.forceStatisticsCollection = forceStatisticsCollection;
	}


	/**
	 * Resets every parameter to its default by assigning the fields directly, so no setter or
	 * `onChange` runs.
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		this.seizeFromOnePool = _seizeFromOnePool_DefaultValue_xjal(); 
		
		this.seizePolicy = _seizePolicy_DefaultValue_xjal(); 
		
		this.capacity = _capacity_DefaultValue_xjal(); 
		
		this.maximumCapacity = _maximumCapacity_DefaultValue_xjal(); 
		
		this.destinationType = _destinationType_DefaultValue_xjal(); 
		
		this.entityLocationQueue = _entityLocationQueue_DefaultValue_xjal(); 
		
		this.terminatedTaskProcessing = _terminatedTaskProcessing_DefaultValue_xjal(); 
		
		this.suspendResumeEntities = _suspendResumeEntities_DefaultValue_xjal(); 
		
		this.customizeResourceChoice = _customizeResourceChoice_DefaultValue_xjal(); 
		
		this.taskStartBlocksAreConnected = _taskStartBlocksAreConnected_DefaultValue_xjal(); 
		
		this.taskStartBlocks = _taskStartBlocks_DefaultValue_xjal(); 
		
		this.enableTimeout = _enableTimeout_DefaultValue_xjal(); 
		
		this.enablePreemption = _enablePreemption_DefaultValue_xjal(); 
		
		this.canceledUnitsBehavior = _canceledUnitsBehavior_DefaultValue_xjal(); 
		
		this.pushProtocol = _pushProtocol_DefaultValue_xjal();
		
		this.restoreEntityLocationOnExit = _restoreEntityLocationOnExit_DefaultValue_xjal(); 
		
		this.forceStatisticsCollection = _forceStatisticsCollection_DefaultValue_xjal(); 
	}

	/**
	 * Returns one parameter by name, boxing primitives. The method's own type variable `T` shadows
	 * the class's `T`, so the cast is unchecked and the caller's assignment decides the type.
	 */
	@Override
	public <T> T getParameter(String param) {
		switch (param) {
		case "seizeFromOnePool": return (T) Boolean.valueOf(seizeFromOnePool);
		
		case "seizePolicy": return (T) seizePolicy;
		
		case "capacity": return (T) Integer.valueOf(capacity);
		
		case "maximumCapacity": return (T) Boolean.valueOf(maximumCapacity);
		
		case "destinationType": return (T) destinationType;
		
		case "entityLocationQueue": return (T) entityLocationQueue;
		
		case "terminatedTaskProcessing": return (T) terminatedTaskProcessing;
		
		case "suspendResumeEntities": return (T) Boolean.valueOf(suspendResumeEntities);
		
		case "customizeResourceChoice": return (T) Boolean.valueOf(customizeResourceChoice);
		
		case "taskStartBlocksAreConnected": return (T) Boolean.valueOf(taskStartBlocksAreConnected);
		
		case "taskStartBlocks": return (T) taskStartBlocks;
		
		case "enableTimeout": return (T) Boolean.valueOf(enableTimeout);
		
		case "enablePreemption": return (T) Boolean.valueOf(enablePreemption);
		
		case "canceledUnitsBehavior": return (T) canceledUnitsBehavior;
		
		case "pushProtocol": return (T) Boolean.valueOf(pushProtocol);
		
		case "restoreEntityLocationOnExit": return (T) Boolean.valueOf(restoreEntityLocationOnExit);
		
		case "forceStatisticsCollection": return (T) Boolean.valueOf(forceStatisticsCollection);
		}

		return (T) super.getParameter(param);
	}

	/**
	 * Sets a parameter by name: with `executeSetter` the `set_...` method runs (so inner blocks
	 * and `onChange` are updated), otherwise only the field changes. Returns true for known names;
	 * unknown ones go to the superclass.
	 */
	@Override
	public boolean setParameter(String param, Object value, boolean executeSetter) {
		switch (param) {
			
		case "seizeFromOnePool":
		if (executeSetter) {
			set_seizeFromOnePool((Boolean) value);
		} else {
			seizeFromOnePool = (Boolean) value;
		}
		return true;

		case "seizePolicy":
		if (executeSetter) {
			set_seizePolicy((SeizePolicy) value);
		} else {
			seizePolicy = (SeizePolicy) value;
		}
		return true;

		// Accepts any `Number` and truncates it, so 12.7 becomes capacity 12.
		case "capacity":
		if (executeSetter) {
			set_capacity(((Number) value).intValue());
		} else {
			capacity = ((Number) value).intValue();
		}
		return true;

		case "maximumCapacity":
		if (executeSetter) {
			set_maximumCapacity((Boolean) value);
		} else {
			maximumCapacity = (Boolean) value;
		}
		return true;

		case "destinationType":
		if (executeSetter) {
			set_destinationType((DestinationType) value);
		} else {
			destinationType = (DestinationType) value;
		}
		return true;

		case "entityLocationQueue":
		if (executeSetter) {
			set_entityLocationQueue((AnimationStaticLocationProvider) value);
		} else {
			entityLocationQueue = (AnimationStaticLocationProvider) value;
		}
		return true;

		case "terminatedTaskProcessing":
		if (executeSetter) {
			set_terminatedTaskProcessing((TerminatedTaskAction) value);
		} else {
			terminatedTaskProcessing = (TerminatedTaskAction) value;
		}
		return true;

		case "suspendResumeEntities":
		if (executeSetter) {
			set_suspendResumeEntities((Boolean) value);
		} else {
			suspendResumeEntities = (Boolean) value;
		}
		return true;

		case "customizeResourceChoice":
		if (executeSetter) {
			set_customizeResourceChoice((Boolean) value);
		} else {
			customizeResourceChoice = (Boolean) value;
		}
		return true;

		case "taskStartBlocksAreConnected":
		if (executeSetter) {
			set_taskStartBlocksAreConnected((Boolean) value);
		} else {
			taskStartBlocksAreConnected = (Boolean) value;
		}
		return true;

		case "taskStartBlocks":
		if (executeSetter) {
			set_taskStartBlocks((ResourceTaskStart[]) value);
		} else {
			taskStartBlocks = (ResourceTaskStart[]) value;
		}
		return true;

		case "enableTimeout":
		if (executeSetter) {
			set_enableTimeout((Boolean) value);
		} else {
			enableTimeout = (Boolean) value;
		}
		return true;

		case "enablePreemption":
		if (executeSetter) {
			set_enablePreemption((Boolean) value);
		} else {
			enablePreemption = (Boolean) value;
		}
		return true;

		case "canceledUnitsBehavior":
		if (executeSetter) {
			set_canceledUnitsBehavior((CanceledUnitBehavior) value);
		} else {
			canceledUnitsBehavior = (CanceledUnitBehavior) value;
		}
		return true;

		case "pushProtocol":
		if (executeSetter) {
			set_pushProtocol((Boolean) value);
		} else {
			pushProtocol = (Boolean) value;
		}
		return true;
		

		case "restoreEntityLocationOnExit":
		if (executeSetter) {
			set_restoreEntityLocationOnExit((Boolean) value);
		} else {
			restoreEntityLocationOnExit = (Boolean) value;
		}
		return true;

		case "forceStatisticsCollection":
		if (executeSetter) {
			set_forceStatisticsCollection((Boolean) value);
		} else {
			forceStatisticsCollection = (Boolean) value;
		}
		return true;
		}

		return super.setParameter(param, value, executeSetter);
	}

	/**
	 * Fills the shared cache on first call and returns the same array afterwards.
	 */
	@Override
	public String[] getParameterNames() {
		String[] result = parameterNameCache;
		if (result == null) {
			List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			list.add("seizeFromOnePool");
			list.add("seizePolicy");
			list.add("capacity");
			list.add("maximumCapacity");
			list.add("destinationType");
			list.add("entityLocationQueue");
			list.add("terminatedTaskProcessing");
			list.add("suspendResumeEntities");
			list.add("customizeResourceChoice");
			list.add("taskStartBlocksAreConnected");
			list.add("taskStartBlocks");
			list.add("enableTimeout");
			list.add("enablePreemption");
			list.add("canceledUnitsBehavior");
			list.add("pushProtocol");
			list.add("restoreEntityLocationOnExit");
			list.add("forceStatisticsCollection");
			parameterNameCache = result = list.toArray(new String[list.size()]);
		}
		return result;
	}


	/**
	 * Setup order: superclass, cache reset, each inner block configured then created, then the
	 * port maps and connections.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		
		// Clears the start-block map so it is rebuilt for the new structure.
		resetPlainVariables();
		
		createPreparedUnitExitBlock(preparedUnitExit);
		// The queue settings must be copied before the queue is created.
		setupQueue(queue);
		createQueueBlock(queue);
		setupSendTo(sendTo);
		createSendToBlock(sendTo);
		setupSendOrNot(sendOrNot);
		createSendOrNotBlock(sendOrNot);
		setupDefaultStart(defaultStart);
		createDefaultStartBlock(defaultStart);
		createUnitInputBlock(this.unitInput_xjal);
		
		setupStartUnitsAsync(startUnitsAsync);
		createStartUnitsAsyncBlock(startUnitsAsync);

		// The outer `in` is the queue's input, so entities arrive straight into the queue.
		in.map(queue.in);
		
		outPreempted.map(queue.outPreempted);
		outTimeout.map(queue.outTimeout);

		out.map(queue.out);
		
		// True branch moves the unit first, then reaches the exit through the next-but-one link.
		sendOrNot.outT.connect(sendTo.in);
	
		// Units from the default start enter the same branch as those from `preparedUnits`.
		sendOrNot.in.connect(defaultStart.out);
		
		sendTo.out.connect(preparedUnitExit.in);

		// False branch skips moving and goes straight to preparation.
		sendOrNot.outF.connect(preparedUnitExit.in);
		
		// Units arriving at `preparedUnits` enter `unitInput_xjal`, and the next link passes them
		// to the branch.
		preparedUnits.map(unitInput_xjal.in); 

		unitInput_xjal.out.connect(sendOrNot.in);
		
		// Initial conditions are set up after all blocks are linked.
		setupInitialConditions_xjal(Seize.class);
	}
	
	
	/**
	 * Clears the start-block map, as `doCreate` does.
	 */
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		resetPlainVariables();
	}
	
	/**
	 * Forces `findTaskStart` to rediscover start blocks.
	 */
	@MireMexInternalCodegenAPI
	private void resetPlainVariables() {
		taskStartByPool = null;
	}
	
	/**
	 * Owner as a `Service` if it is one, otherwise null; the two methods below do the same for
	 * `RackPick` and `RackStore`.
	 */
	public Service get_Service() {
	  return getOwner() instanceof Service ? (Service) getOwner() : null;
	}
	
	public RackPick get_RackPick() {
	  return getOwner() instanceof RackPick ? (RackPick) getOwner() : null;
	}
	
	public RackStore get_RackStore() {
	  return getOwner() instanceof RackStore ? (RackStore) getOwner() : null;
	}

    /**
     * Only reached through a `Service` owner; any other owner gives null.
     */
    public Assembler get_Assembler() {
        Service service = get_Service();
        if (service != null) {
            Assembler assembler = service.get_Assembler();
            if (assembler != null) {
                return assembler;
            }
        }
		return null;
    }
	
	/**
	 * Adds the seven inner objects, starting a new list if the superclass returns none.
	 */
	@Override
	public List<Object> getEmbeddedObjects() {
		List<Object> result = (List<Object>) super.getEmbeddedObjects();
		if (result == null) result = new LinkedList<>();
		
		result.add(preparedUnitExit);
		result.add(queue);
		result.add(sendTo);
		result.add(sendOrNot);
		result.add(defaultStart);
		result.add(unitInput_xjal);
		result.add(startUnitsAsync);
		
		return result;
	}
	
	@Override
	public AgentList<? extends Seize> getPopulation(){
		return (AgentList<? extends Seize>)super.getPopulation();
	}
	
	@Override
	public List<? extends Seize> agentsInRange(double radius){
		return (List<? extends Seize>)super.agentsInRange(radius);
	}

	/**
	 * For a space-typed spatial extension sets speed to 1/60 metres per second, about one metre
	 * per minute.
	 */
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
		if (ext instanceof ExtAgentWithSpatialMetrics) {
            if (ext instanceof ExtWithSpaceType) {
				((ExtAgentWithSpatialMetrics)ext).setSpeed(1/60., MPS);
			}
		}
	}
	
	/**
	 * Starts the superclass, the release event and then the seven inner objects.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		
		// Starting the event does not free anyone; `queueAgent` restarts it when an entity needs
		// freeing.
		freeEntitiesWOUnits.start();
		
		preparedUnitExit.start();
		queue.start();
		sendTo.start();
		sendOrNot.start();
		defaultStart.start();
		unitInput_xjal.start();
		startUnitsAsync.start();
	}
	
	/**
	 * The release event is not logged to the database.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(EventOriginator originator) {
		if (originator == freeEntitiesWOUnits) return false;
		return super.isLoggingToDB(originator);
	}
	
	/**
	 * Destroys the event, the five ports and the inner objects, then the superclass last.
	 */
	@Override
	@MireMexInternalCodegenAPI 
	public void onDestroy()
	{
		freeEntitiesWOUnits.onDestroy();
		
		in.onDestroy();

		out.onDestroy();

		preparedUnits.onDestroy();

		outTimeout.onDestroy();

		outPreempted.onDestroy();
		
		preparedUnitExit.onDestroy();
		queue.onDestroy();
		sendTo.onDestroy();
		sendOrNot.onDestroy();
		defaultStart.onDestroy();
		unitInput_xjal.onDestroy();
		startUnitsAsync.onDestroy();

		super.onDestroy();
	}
	
	/**
	 * Default policy seizes the whole set at once.
	 */
	@MireMexInternalCodegenAPI public SeizePolicy _seizePolicy_DefaultValue_xjal() {
		return SEIZE_WHOLE_SET;
	}

	/**
	 * Ignores an unchanged value; otherwise stores it and reports it as not changeable.
	 */
	public void set_seizePolicy(SeizePolicy seizePolicy) {
		if (seizePolicy == this.seizePolicy) {
			return;
		}
		this.seizePolicy = seizePolicy;
		validateSeizePolicy();
		onChange();
	}

	@MireMexInternalCodegenAPI public boolean _seizeFromOnePool_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Stored only; it is read afresh by each `requestResources` call.
	 */
	public void set_seizeFromOnePool(boolean seizeFromOnePool) {
		if (seizeFromOnePool == this.seizeFromOnePool) {
			return;
		}
		this.seizeFromOnePool = seizeFromOnePool;
		onChange();
	}
	
	@MireMexInternalCodegenAPI public DestinationType _destinationType_DefaultValue_xjal() {
		return DEST_ENTITY;
	}

	/**
	 * Changes also update the live move block through `applyDestinationType`.
	 */
	public void set_destinationType(DestinationType destinationType) {
		if (destinationType == this.destinationType) {
			return;
		}
		this.destinationType = destinationType;
		applyDestinationType();
		onChange();
	}

	/**
	 * Runtime counterpart of `copySendToSettings` for type, offsets and rotation.
	 */
	@MireMexInternalCodegenAPI
	private void applyDestinationType() {
		sendTo.set_destinationType(destinationType.blockDestinationType);
		sendTo.set_useOffsets(destinationType.blockDestinationType == MoveTo.DEST_AGENT);
		sendTo.set_destinationUseRotation(destinationType == DestinationType.DEST_RESOURCE_HOME);
	}
	
	@MireMexInternalCodegenAPI public AnimationStaticLocationProvider _entityLocationQueue_DefaultValue_xjal() {
		return null;
	}

	/**
	 * Forwards the new placement to the queue; the next setters forward their values to the queue
	 * the same way.
	 */
	public void set_entityLocationQueue(AnimationStaticLocationProvider entityLocationQueue) {
		if (entityLocationQueue == this.entityLocationQueue) {
			return;
		}
		this.entityLocationQueue = entityLocationQueue;
		applyEntityLocationQueue();
		onChange();
	}

	@MireMexInternalCodegenAPI
	private void applyEntityLocationQueue() {
		queue.set_entityLocation(entityLocationQueue);
	}
	
	@MireMexInternalCodegenAPI public boolean _restoreEntityLocationOnExit_DefaultValue_xjal() { 
		return true; 
	}

	public void set_restoreEntityLocationOnExit(boolean restoreEntityLocationOnExit) {
		if (restoreEntityLocationOnExit == this.restoreEntityLocationOnExit) {
			return;
		}
		this.restoreEntityLocationOnExit = restoreEntityLocationOnExit;
		applyRestoreEntityLocationOnExit();
		onChange();
	}

	@MireMexInternalCodegenAPI
	private void applyRestoreEntityLocationOnExit() {
		queue.set_restoreEntityLocationOnExit(restoreEntityLocationOnExit);
	}

	@MireMexInternalCodegenAPI
	public boolean _forceStatisticsCollection_DefaultValue_xjal() { return false; }

	public void set_forceStatisticsCollection(boolean forceStatisticsCollection) {
		if (forceStatisticsCollection == this.forceStatisticsCollection) {
			return;
		}
		this.forceStatisticsCollection = forceStatisticsCollection;
		applyForceStatisticsCollection();
		onChange();
	}

	@MireMexInternalCodegenAPI
	private void applyForceStatisticsCollection() {
		queue.set_forceStatisticsCollection(forceStatisticsCollection);
	}
	
	@MireMexInternalCodegenAPI public TerminatedTaskAction _terminatedTaskProcessing_DefaultValue_xjal() {
		return TERMINATED_SEND_TO_ENTER_BLOCK;
	}

	/**
	 * Read when a task is terminated, so no inner block needs updating.
	 */
	public void set_terminatedTaskProcessing(TerminatedTaskAction terminatedTaskProcessing) {
		if (terminatedTaskProcessing == this.terminatedTaskProcessing) {
			return;
		}
		this.terminatedTaskProcessing = terminatedTaskProcessing;
		onChange();
	}

	@MireMexInternalCodegenAPI public boolean _suspendResumeEntities_DefaultValue_xjal() {
		return true;
	}

	/**
	 * Read during suspend and resume, so storing it is enough.
	 */
	public void set_suspendResumeEntities(boolean suspendResumeEntities) {
		if (suspendResumeEntities == this.suspendResumeEntities) {
			return;
		}
		this.suspendResumeEntities = suspendResumeEntities;
		onChange();
	}
	
	@MireMexInternalCodegenAPI public boolean _customizeResourceChoice_DefaultValue_xjal() {
		return false;
	}

	public void set_customizeResourceChoice(boolean customizeResourceChoice) {
		if (customizeResourceChoice == this.customizeResourceChoice) {
			return;
		}
		this.customizeResourceChoice = customizeResourceChoice;
		onChange();
	}
	
	@MireMexInternalCodegenAPI public ResourceTaskStart[] _taskStartBlocks_DefaultValue_xjal() {
		return null;
	}

	public void set_taskStartBlocks(ResourceTaskStart[] taskStartBlocks) {
		if (taskStartBlocks == this.taskStartBlocks) {
			return;
		}
		this.taskStartBlocks = taskStartBlocks;
		onChange();
	}
	
	@MireMexInternalCodegenAPI public boolean _taskStartBlocksAreConnected_DefaultValue_xjal() {
		return true;
	}

	/**
	 * Affects discovery only the next time the start-block map is built.
	 */
	public void set_taskStartBlocksAreConnected(boolean taskStartBlocksAreConnected) {
		if (taskStartBlocksAreConnected == this.taskStartBlocksAreConnected) {
			return;
		}
		this.taskStartBlocksAreConnected = taskStartBlocksAreConnected;
		onChange();
	}
	 
/**
 * @see #timeout 
 */
	public final double timeout(T agent, TimeUnits units) {
		// Converts the timeout from seconds to the asked unit: 120 seconds in minutes is 2.
		return SECOND.convertTo(timeout(agent), units);
	}
	
	/**
	 * Timeout code and values are both in seconds.
	 */
	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsForCodeOf_timeout() {
	  return SECOND;
	}
   
	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsOf_timeout() {
	  return SECOND;
	}
	
	@MireMexInternalCodegenAPI public boolean _enableTimeout_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Forwards the flag to the queue; the preemption and push-protocol setters follow the same
	 * pattern.
	 */
	public void set_enableTimeout(boolean enableTimeout) {
		if (enableTimeout == this.enableTimeout) {
			return;
		}
		this.enableTimeout = enableTimeout;
		applyEnableTimeout();
		onChange();
	}

	@MireMexInternalCodegenAPI
	private void applyEnableTimeout() {
		queue.set_enableTimeout(enableTimeout);
	}

	@MireMexInternalCodegenAPI public boolean _enablePreemption_DefaultValue_xjal() {
		return false;
	}

	public void set_enablePreemption(boolean enablePreemption) {
		if (enablePreemption == this.enablePreemption) {
			return;
		}
		this.enablePreemption = enablePreemption;
		applyEnablePreemption();
		onChange();
	}

	@MireMexInternalCodegenAPI
	private void applyEnablePreemption() {
		queue.set_enablePreemption(enablePreemption);
	}

	@MireMexInternalCodegenAPI public CanceledUnitBehavior _canceledUnitsBehavior_DefaultValue_xjal() {
		return CANCELED_UNITS_STAY_WHERE_THEY_ARE;
	}

	/**
	 * Read when units are released, so storing it is enough.
	 */
	public void set_canceledUnitsBehavior(CanceledUnitBehavior canceledUnitsBehavior) {
		if (canceledUnitsBehavior == this.canceledUnitsBehavior) {
			return;
		}
		this.canceledUnitsBehavior = canceledUnitsBehavior;
		onChange();
	}
	
	@MireMexInternalCodegenAPI public boolean _pushProtocol_DefaultValue_xjal() {
		return false;
	}

	public void set_pushProtocol(boolean pushProtocol) {
		if (pushProtocol == this.pushProtocol) {
			return;
		}
		this.pushProtocol = pushProtocol;
		applyPushProtocol();
		onChange();
	}

	@MireMexInternalCodegenAPI
	private void applyPushProtocol() {
		queue.set_pushProtocol(pushProtocol);
	}
	
	/**
	 * Default queue capacity of 100 entities.
	 */
	@MireMexInternalCodegenAPI public int _capacity_DefaultValue_xjal() { return 100; }

	/**
	 * Also updates the queue's capacity through `applyCapacity`.
	 */
	public void set_capacity(int capacity) {
		if (capacity == this.capacity) {
			return;
		}
		this.capacity = capacity;
		applyCapacity();
		onChange();
	}

	@MireMexInternalCodegenAPI
	private void applyCapacity() {
		queue.set_capacity(capacity);
	}
	
	@MireMexInternalCodegenAPI public boolean _maximumCapacity_DefaultValue_xjal() { return false; }

	public void set_maximumCapacity(boolean maximumCapacity) {
		if (maximumCapacity == this.maximumCapacity) {
			return;
		}
		this.maximumCapacity = maximumCapacity;
		applyMaximumCapacity();
		onChange();
	}

	@MireMexInternalCodegenAPI
	private void applyMaximumCapacity() {
		queue.set_maximumCapacity(maximumCapacity);
	}


	/**
	 * Point offsets for the three polyline shapes, filled once by `initSeizeShapes`.
	 */
	@MireMexInternalCodegenAPI private static double[] iconPointsDx;
	@MireMexInternalCodegenAPI private static double[] iconPointsDy;
	@MireMexInternalCodegenAPI private static double[] indicatorPointsDx;
	@MireMexInternalCodegenAPI private static double[] indicatorPointsDy;
	@MireMexInternalCodegenAPI private static double[] polylinePointsDx;
	@MireMexInternalCodegenAPI private static double[] polylinePointsDy;
	
	/**
	 * Paired with `defaultIconDy` this gives (0,0), (0,28), (38,28), (38,9), (29,0), the closed
	 * outline of the click sensor.
	 */
	@MireMexInternalCodegenAPI private static double[] defaultIconDx() {
		double[] points = new double[5];
		points[0] = 0.;
		points[1] = 0.;
		points[2] = 38.;
		points[3] = 38.;
		points[4] = 29.;
		return points;
	}
	@MireMexInternalCodegenAPI private static double[] defaultIconDy() {
		double[] points = new double[5];
		points[0] = 0.;
		points[1] = 28.;
		points[2] = 28.;
		points[3] = 9.;
		points[4] = 0.;
		return points;
	}
	/**
	 * With its Y values gives (0,0), (10,10), (10,0), the closed triangle of the info button.
	 */
	@MireMexInternalCodegenAPI private static double[] defaultIndicatorDx() {
		double[] points = new double[3];
		points[0] = 0.;
		points[1] = 10.;
		points[2] = 10.;
		return points;
	}
	@MireMexInternalCodegenAPI private static double[] defaultIndicatorDy() {
		double[] points = new double[3];
		points[0] = 0.;
		points[1] = 10.;
		points[2] = 0.;
		return points;
	}
	/**
	 * With its Y values gives (0,0), (7,-9), (14,0), the open polyline drawn with width 2.
	 */
	@MireMexInternalCodegenAPI private static double[] defaultPolylineDx() {
		double[] points = new double[3];
		points[0] = 0.;
		points[1] = 7.;
		points[2] = 14.;
		return points;
	}
	@MireMexInternalCodegenAPI private static double[] defaultPolylineDy() {
		double[] points = new double[3];
		points[0] = 0.;
		points[1] = -9.;
		points[2] = 0.;
		return points;
	}
	
	/**
	 * All four label fonts refer to this same 10-point sans-serif font.
	 */
	@MireMexInternalCodegenAPI private static Font sansSerifFont = new Font("SansSerif", Font.PLAIN, 10);
	@MireMexInternalCodegenAPI private static Font inPortLabelFont = sansSerifFont;
	@MireMexInternalCodegenAPI private static Font sizeLabelFont = sansSerifFont;
	@MireMexInternalCodegenAPI private static Font outPtLabelFont = sansSerifFont;
	@MireMexInternalCodegenAPI private static Font unitInLabelFont = sansSerifFont;
		
	private static Color lineColor = new Color(0xff7aa1d9, true);
	private static Color fillColor = new Color(0xff7aa1d9, true);
   
	// presentation elements
	private static final int shapeClickSensor = 1;
	/**
	 * Shape indices continue from `shapeClickSensor` = 1 through 25; the presentation methods
	 * below switch on them.
	 */
	private static final int shapeInfoIn = 2;
	private static final int shapeInfoOut = 3;
	private static final int shapeInfoSize = 4;
	private static final int shapeInfoOutPT = 5;
	private static final int shapeInfoUnitIn = 6;
	private static final int shapeInfo = 7;
	private static final int shapeBackground = 8;
	private static final int shapeBarUtilization = 9;
	private static final int shapeInfoButton = 10;
	private static final int shapeInfoButtonLine = 11;
	private static final int shapePolyline10 = 12;
	private static final int shapeLine = 13;
	private static final int shapeLine1 = 14;
	private static final int shapeLine3 = 15;
	private static final int shapeLine4 = 16;
	private static final int shapeMnemonic = 17;
	private static final int shapeDecoratorIn = 18;
	private static final int shapeDecoratorOut = 19;
	private static final int shapeDecoratorOutP = 20;
	private static final int shapeDecoratorOutT = 21;
	private static final int shapeCouldNotExitP = 22;
	private static final int shapeCouldNotExitT = 23;
	private static final int shapeCouldNotExit = 24;
	private static final int shapeIndicators = 25;

	/**
	 * Twenty-six slots: the root at 0 plus shapes 1 to 25.
	 */
	@MireMexInternalCodegenAPI private static int shapeGroupCount = 26;
	/**
	 * Returned for the root index, which has no direct members.
	 */
	@MireMexInternalCodegenAPI private static int[] emptyShapeGroup = new int[0];
	private static final int rootShapeIndex = 0;
	@MireMexInternalCodegenAPI private static int[] rootGroupMembers;
	
	/**
	 * Group id that yields the top-level member list.
	 */
	private static final int noShapeGroup = -1;
	@MireMexInternalCodegenAPI private static int[] iconGroupMembers;
	@MireMexInternalCodegenAPI private static int[] infoGroupMembers;
	@MireMexInternalCodegenAPI private static int[] indicatorGroupMembers;

	/**
	 * Fills the group member lists and point arrays. It runs once at class load, so every instance
	 * shares these arrays.
	 */
	private static void initSeizeShapes() {
		rootGroupMembers = new int[] { shapeClickSensor, shapeInfo, shapeBackground, shapeBarUtilization, shapeInfoButton,
								shapeInfoButtonLine, shapeMnemonic, shapeIndicators };
		iconGroupMembers = new int[] { shapeInfoIn, shapeInfoOut, shapeInfoSize, shapeInfoOutPT, shapeInfoUnitIn };
		infoGroupMembers = new int[] { shapePolyline10, shapeLine, shapeLine1, shapeLine3, shapeLine4 };
		indicatorGroupMembers = new int[] {shapeDecoratorIn, shapeDecoratorOut, shapeDecoratorOutP, shapeDecoratorOutT, shapeCouldNotExitP, shapeCouldNotExitT, shapeCouldNotExit};
		
		iconPointsDx = defaultIconDx();
		iconPointsDy = defaultIconDy();
		indicatorPointsDx = defaultIndicatorDx();
		indicatorPointsDy = defaultIndicatorDy();
		polylinePointsDx = defaultPolylineDx();
		polylinePointsDy = defaultPolylineDy();
	}

	static {
		// Runs at class load, before any instance asks for shapes.
		initSeizeShapes();
	}
	
	/**
	 * Returns the members of the root list, the info group (the five text shapes), the mnemonic
	 * group (polyline and lines) and the indicator group; other ids go to the superclass.
	 */
	@Override
	@MireMexInternalCodegenAPI public int[] getShapeGroupContent(int groupId){
		switch(groupId){
		case noShapeGroup: return rootGroupMembers;
		case rootShapeIndex: return emptyShapeGroup;
		case shapeInfo: return iconGroupMembers;
		case shapeMnemonic: return infoGroupMembers;
		case shapeIndicators: return indicatorGroupMembers;
		}
		return super.getShapeGroupContent(groupId);
	}
	
	/**
	 * Name of each shape for lookup; indices not listed go to the superclass.
	 */
	@Override
	@MireMexInternalCodegenAPI public String getNameOfShape(int groupId){
		switch(groupId){
		case shapeClickSensor: return "iconClickSensor";
		case shapeInfoIn: return "iconInfoIn";
		case shapeInfoOut: return "iconInfoOut";
		case shapeInfoSize: return "iconInfoSize";
		case shapeInfoOutPT: return "iconInfoOutPT";
		case shapeInfoUnitIn: return "iconInfoUnitIn";
		case shapeInfo: return "iconInfo";
		case shapeBackground: return "iconBackground";
		case shapeBarUtilization: return "iconBarUtilization";
		case shapeInfoButton: return "iconInfoButton";
		case shapeInfoButtonLine: return "iconInfoButtonLine";
		case shapePolyline10: return "polyline10";
		case shapeLine: return "line";
		case shapeLine1: return "line1";
		case shapeLine3: return "line3";
		case shapeLine4: return "line4";
		case shapeMnemonic: return "iconMnemonic";
		case shapeDecoratorIn: return "decoratorIn";
		case shapeDecoratorOut: return "decoratorOut";
		case shapeDecoratorOutP: return "decoratorOutP";
		case shapeDecoratorOutT: return "decoratorOutT";
		case shapeCouldNotExitP: return "indicatorCouldNotExitP";
		case shapeCouldNotExitT: return "indicatorCouldNotExitT";
		case shapeCouldNotExit: return "indicatorCouldNotExit";
		case shapeIndicators: return "iconIndicators";
		}
		return super.getNameOfShape(groupId);
	}

	/**
	 * Groups, polylines, ovals, texts, rectangles and lines by index.
	 */
	@Override
	@MireMexInternalCodegenAPI public ShapeType getShapeType(int index){
		switch(index){
		case noShapeGroup:
		case rootShapeIndex:
		case shapeMnemonic:
		case shapeIndicators:
		case shapeInfo: return ShapeType.SHAPE_GROUP;
		case shapeClickSensor:
		case shapePolyline10:
		case shapeInfoButton: return ShapeType.SHAPE_POLYLINE;

		case shapeDecoratorIn:
		case shapeDecoratorOut:
		case shapeDecoratorOutP:
		case shapeDecoratorOutT:
		case shapeCouldNotExitP:
		case shapeCouldNotExitT:
		case shapeCouldNotExit: return ShapeType.SHAPE_OVAL;
		case shapeInfoIn:
		case shapeInfoOut:
		case shapeInfoSize:
		case shapeInfoOutPT:
		case shapeInfoUnitIn: return ShapeType.SHAPE_TEXT;
		case shapeBackground:
		case shapeBarUtilization: return ShapeType.SHAPE_RECTANGLE;

		case shapeInfoButtonLine:
		case shapeLine:
		case shapeLine1:
		case shapeLine3:
		case shapeLine4: return ShapeType.SHAPE_LINE;
		}
		return super.getShapeType(index);
	}

	/**
	 * Visibility per shape; unlisted indices go to the superclass.
	 */
	@Override
	@MireMexInternalCodegenAPI public boolean isShapeVisible(int index){
		boolean isVisible = true;
		
		switch (index)
		{
		case shapeInfoOutPT:
			// The preempted/timeout counter appears once either port has passed an entity, e.g.
			// one timeout gives 0 + 1 > 0.
			isVisible = (outPreempted.count() + outTimeout.count() > 0);
			break;

		case shapeCouldNotExitP:
			// The decorators and indicators below mirror the visibility of the queue's own shapes
			// by index.
			isVisible = queue.isShapeVisible(21);
			break;

		case shapeCouldNotExitT:
			isVisible = queue.isShapeVisible(22);
			break;

		case shapeCouldNotExit:
			isVisible = queue.isShapeVisible(23);
			break;

		case shapeDecoratorOutP:
			isVisible = queue.isShapeVisible(19);
			break;

		case shapeDecoratorOutT:
			isVisible = queue.isShapeVisible(20);
			break;

		case shapeDecoratorIn:
			isVisible = queue.isShapeVisible(17);
			break;

		case shapeDecoratorOut:
			isVisible = queue.isShapeVisible(18);
			break;
			
		case shapeInfo:
			isVisible = isCountersVisible();
			break;

		default:
			return super.isShapeVisible(index);
		}

		return isVisible;
	}

	/**
	 * Fixed X positions per shape; unlisted indices go to the superclass.
	 */
	@Override
	@MireMexInternalCodegenAPI public double getShapeX(int shapeIndex,int polygonPointIndex){
		int index = shapeIndex;
		switch (index)
		{
		case shapeClickSensor:
			return 61;

		case shapeInfoIn:
			return -1;

		case shapeInfoOut:
			return 41;

		case shapeInfoSize:
			return 18;

		case shapeInfoOutPT:
			return 41;

		case shapeInfoUnitIn:
			return  8;

		case shapeInfo:
			return 60;

		case shapeBackground:
			return 60;

		case shapeBarUtilization:
			return 100;

		case shapeInfoButtonLine:
			return 90;

		case shapeInfoButton:
			return 90;

		case shapePolyline10:
			return -1;

		case shapeLine:
			return -9;

		case shapeLine3:
			return -4;

		case shapeLine1:
			return -4;

		case shapeLine4:

			return -4;

		case shapeMnemonic:
			return 80;

		case shapeDecoratorIn:
			return 0;
			
		case shapeDecoratorOut:
			return 40;
			
		case shapeDecoratorOutP:
			return 20;
			
		case shapeDecoratorOutT:
			return 30;
			
		case shapeCouldNotExitP:
			return 90;
			
		case shapeCouldNotExitT:
			return 30;
			
		case shapeCouldNotExit:
			return 110;
			
		case shapeIndicators:

			return 60;

		}

		return super.getShapeX(shapeIndex, polygonPointIndex);
	}

	@Override
	@MireMexInternalCodegenAPI public double getShapeY(int shapeIndex,int polygonPointIndex){
		int index = shapeIndex;
		switch (index)
		{
		case shapeClickSensor:
			return 36;

		case shapeInfoIn:
			return 0;
			
		case shapeInfoOut:
			return 0;
			
		case shapeInfoSize:
			return -27;
			
		case shapeInfoOutPT:
			return -17;
			
		case shapeInfoUnitIn:
			return 14;
			
		case shapeInfo:
			return 50;
			
		case shapeBackground:
			return 35;

		case shapeBarUtilization:
			return 65;
			
		case shapeInfoButtonLine:
			return 35;

		case shapeInfoButton:
			return 35;
			
		case shapePolyline10:
			return 4;
			
		case shapeLine:
			return 3;
			
		case shapeLine3:
			return 3;
			
		case shapeLine1:
			return 4;
			
		case shapeLine4:
			return -5;

		case shapeMnemonic:
			return 51;

		case shapeDecoratorIn:
			return 0;
			
		case shapeDecoratorOut:
			return 0;
			
		case shapeDecoratorOutP:
			return -10;
			
		case shapeDecoratorOutT:
			return -10;
			
		case shapeCouldNotExitP:
			return 40;
			
		case shapeCouldNotExitT:
			return -8;
			
		case shapeCouldNotExit:
			return 50;
			
		case shapeIndicators:

			return 50;

		}

		return super.getShapeY(shapeIndex, polygonPointIndex);
	}

	/**
	 * The utilization bar is turned half a turn (π radians); others use the superclass rotation.
	 */
	@Override
	@MireMexInternalCodegenAPI public double getShapeRotation(int shapeIndex,int polygonPointIndex){
		switch (shapeIndex)
		{
		case shapeBarUtilization:
			return Math.PI;

		}

		return super.getShapeRotation(shapeIndex, polygonPointIndex);
	}

	/**
	 * Null for fill-only shapes, white for the lines; text shapes fall through to the superclass.
	 */
	@Override
	@MireMexInternalCodegenAPI public Color getShapeLineColor(int shapeIndex,int polygonPointIndex){
		int index = shapeIndex;
		switch (index)
		{
		case shapeClickSensor:
			return null;

		case shapeInfoIn:
			break;

		case shapeInfoOut:
			break;

		case shapeInfoSize:
			break;

		case shapeInfoOutPT:
			break;

		case shapeInfoUnitIn:
			break;

		case shapeBackground:
			return null;

		case shapeBarUtilization:
			return null;

		case shapeInfoButton:
			return null;

		case shapeInfoButtonLine:
			return UtilitiesColor.white;

		case shapePolyline10:
			return null;

		case shapeLine:
			return UtilitiesColor.white;

		case shapeLine1:
			return UtilitiesColor.white;

		case shapeLine3:
			return UtilitiesColor.white;

		case shapeLine4:

			return UtilitiesColor.white;
			
		case shapeDecoratorIn:
			return null;
			
		case shapeDecoratorOut:
			return null;
			
		case shapeDecoratorOutP:
			return null;
			
		case shapeDecoratorOutT:
			return null;
			
		case shapeCouldNotExitP:
			return null;
			
		case shapeCouldNotExitT:
			return null;
			
		case shapeCouldNotExit:
			return null;
		}

		return super.getShapeLineColor(shapeIndex, polygonPointIndex);
	}

	/**
	 * Fill colours; the texts are blue and the indicators share style colours.
	 */
	@Override
	@MireMexInternalCodegenAPI public Color getShapeFillColor(int shapeIndex,int polygonPointIndex){
		int index = shapeIndex;
		switch (index)
		{
		case shapeInfoIn:
			return UtilitiesColor.blue;

		case shapeInfoOut:
			return UtilitiesColor.blue;

		case shapeInfoSize:
			return UtilitiesColor.blue;

		case shapeInfoOutPT:
			return UtilitiesColor.blue;

		case shapeInfoUnitIn:
			return UtilitiesColor.blue;

		case shapeBackground:
			// The background changes colour once any entity has entered.
			return ShapeStyles.indicatorColor(in.count() > 0);

		case shapeBarUtilization:
			return ShapeStyles.barColor;

		case shapeInfoButton:
			return ShapeStyles.infoButtonColor;

		case shapePolyline10:
			return UtilitiesColor.white;
			
		case shapeDecoratorIn:
			return ShapeStyles.decoratorColor;
			
		case shapeDecoratorOut:
			return ShapeStyles.portColor;
			
		case shapeDecoratorOutP:
			return ShapeStyles.portColor;
			
		case shapeDecoratorOutT:
			return ShapeStyles.portColor;
			
		case shapeCouldNotExitP:
			return ShapeStyles.couldNotExitColor;
			
		case shapeCouldNotExitT:
			return ShapeStyles.couldNotExitColor;
			
		case shapeCouldNotExit:
			return ShapeStyles.couldNotExitColor;
	
		}

		return super.getShapeFillColor(shapeIndex, polygonPointIndex);
	}

	/**
	 * Solid lines for every listed shape except the texts, which fall through to the superclass.
	 */
	@Override
	@MireMexInternalCodegenAPI public LineStyle getShapeLineStyle(int shapeIndex,int polygonPointIndex){
		int index = shapeIndex;
		switch (index)
		{
		case shapeClickSensor:
			return LINE_STYLE_SOLID;

		case shapeInfoIn:
			break;

		case shapeInfoOut:
			break;

		case shapeInfoSize:
			break;

		case shapeInfoOutPT:
			break;

		case shapeInfoUnitIn:
			break;

		case shapeBackground:
			return LINE_STYLE_SOLID;

		case shapeBarUtilization:
			return LINE_STYLE_SOLID;

		case shapeInfoButton:
			return LINE_STYLE_SOLID;

		case shapeInfoButtonLine:
			return LINE_STYLE_SOLID;

		case shapePolyline10:
			return LINE_STYLE_SOLID;

		case shapeLine:
			return LINE_STYLE_SOLID;

		case shapeLine1:
			return LINE_STYLE_SOLID;

		case shapeLine3:
			return LINE_STYLE_SOLID;

		case shapeLine4:

			return LINE_STYLE_SOLID;
			
		case shapeDecoratorIn:
			return LINE_STYLE_SOLID;
			
		case shapeDecoratorOut:
			return LINE_STYLE_SOLID;
			
		case shapeDecoratorOutP:
			return LINE_STYLE_SOLID;
			
		case shapeDecoratorOutT:
			return LINE_STYLE_SOLID;
			
		case shapeCouldNotExitP:
			return LINE_STYLE_SOLID;
			
		case shapeCouldNotExitT:
			return LINE_STYLE_SOLID;
			
		case shapeCouldNotExit:
			return LINE_STYLE_SOLID;

		}

		return super.getShapeLineStyle(shapeIndex, polygonPointIndex);
	}

	/**
	 * Widths: 2 for the lines, 0 for the output decorators, 3 for the could-not-exit indicators.
	 */
	@Override
	@MireMexInternalCodegenAPI public double getShapeLineWidth(int shapeIndex,int polygonPointIndex){
		int index = shapeIndex;
		switch (index)
		{
		case shapeClickSensor:
			break;

		case shapeInfoIn:
			break;

		case shapeInfoOut:
			break;

		case shapeInfoSize:
			break;

		case shapeInfoOutPT:
			break;

		case shapeInfoUnitIn:
			break;

		case shapeBackground:
			break;

		case shapeBarUtilization:
			break;

		case shapeInfoButton:
			break;

		case shapeInfoButtonLine:
			break;

		case shapePolyline10:
			return 2;

		case shapeLine:
			return 2;

		case shapeLine1:
			return 2;

		case shapeLine3:
			return 2;

		case shapeLine4:

			return 2;
			
		case shapeDecoratorIn:
			break;
			
		case shapeDecoratorOut:
			return 0;
			
		case shapeDecoratorOutP:
			return 0;
			
		case shapeDecoratorOutT:
			return 0;
			
		case shapeCouldNotExitP:
			return 3;
			
		case shapeCouldNotExitT:
			return 3;
			
		case shapeCouldNotExit:

			return 3;

		}

		return super.getShapeLineWidth(shapeIndex, polygonPointIndex);
	}

	/**
	 * Line end offsets: for example `shapeLine` runs from (-9,3) to (-9,-5), and `shapeLine3` from
	 * (-4,3) to (-13,3).
	 */
	@Override
	@MireMexInternalCodegenAPI public double getShapeLineDx(int shapeIndex,int polygonPointIndex){
		switch (shapeIndex)
		{
		case shapeInfoButtonLine:
			return 10;

		case shapeLine:
			return 0;

		case shapeLine1:
			return 0;

		case shapeLine3:
			return -9;

		case shapeLine4:

			return -9;

		}

		return super.getShapeLineDx(shapeIndex, polygonPointIndex);
	}

	/**
	 * Paired with the X offsets: `shapeLine1` goes up by 10 from (-4,4), and the info-button line
	 * goes from (90,35) to (100,45).
	 */
	@Override
	@MireMexInternalCodegenAPI public double getShapeLineDy(int shapeIndex,int polygonPointIndex){
		switch (shapeIndex)
		{
		case shapeInfoButtonLine:
			return 10;

		case shapeLine:
			return -8;

		case shapeLine1:
			return -10;

		case shapeLine3:
			return 0;

		case shapeLine4:

			return 0;

		}

		return super.getShapeLineDy(shapeIndex, polygonPointIndex);
	}

	/**
	 * Widths; most shapes fall through to the superclass.
	 */
	@Override
	@MireMexInternalCodegenAPI public double getShapeWidth(int shapeIndex,int polygonPointIndex){
		int index = shapeIndex;
		switch (index)
		{
		case shapeClickSensor:

			break;

		case shapeInfoIn:

			break;

		case shapeInfoOut:

			break;

		case shapeInfoSize:

			break;

		case shapeInfoOutPT:

			break;

		case shapeInfoUnitIn:

			break;

		case shapeBackground:
			return 40;

		case shapeBarUtilization:
			// Bar width grows with queue size against capacity, up to the 40 of the background.
			return ShapeStyles.barWidth(this.size(), capacity, maximumCapacity, 40);

		case shapeInfoButton:

			break;

		case shapeInfoButtonLine:

			break;

		case shapePolyline10:

			break;

		case shapeLine:

			break;

		case shapeLine1:

			break;

		case shapeLine3:

			break;

		case shapeLine4:

			break;

		case shapeMnemonic:

			break;

		case shapeDecoratorIn:
			return 8;
			
		case shapeDecoratorOut:
			return 8;
			
		case shapeDecoratorOutP:
			return 8;
			
		case shapeDecoratorOutT:
			return 8;
			
		case shapeCouldNotExitP:
			return 12;
			
		case shapeCouldNotExitT:
			return 12;
			
		case shapeCouldNotExit:

			return 12;

		}

		return super.getShapeWidth(shapeIndex, polygonPointIndex);
	}

	/**
	 * Heights; the background and bar are both 30 high.
	 */
	@Override
	@MireMexInternalCodegenAPI public double getShapeHeight(int shapeIndex,int polygonPointIndex){
		int index = shapeIndex;
		switch (index)
		{
		case shapeClickSensor:

			break;

		case shapeInfoIn:

			break;

		case shapeInfoOut:

			break;

		case shapeInfoSize:

			break;

		case shapeInfoOutPT:

			break;

		case shapeInfoUnitIn:

			break;

		case shapeBackground:
			return 30;

		case shapeBarUtilization:
			return 30;

		case shapeInfoButton:

			break;

		case shapeInfoButtonLine:

			break;

		case shapePolyline10:

			break;

		case shapeLine:

			break;

		case shapeLine1:

			break;

		case shapeLine3:

			break;

		case shapeLine4:

			break;

		case shapeMnemonic:

			break;

		case shapeDecoratorIn:
			return 80;
			
		case shapeDecoratorOut:
			return 80;
			
		case shapeDecoratorOutP:
			return 80;
			
		case shapeDecoratorOutT:
			return 80;
			
		case shapeCouldNotExitP:
			return 20;
			
		case shapeCouldNotExitT:
			return 20;
			
		case shapeCouldNotExit:

		return 20;

		}

		return super.getShapeHeight(shapeIndex, polygonPointIndex);
	}

	/**
	 * Radius 4 for the decorators and 6 for the indicators; Y below returns the same, so they are
	 * circles.
	 */
	@Override
	@MireMexInternalCodegenAPI public double getShapeRadiusX(int shapeIndex,int polygonPointIndex){
		switch (shapeIndex)
		{
		case shapeDecoratorIn:
			return 4;
			
		case shapeDecoratorOut:
			return 4;
			
		case shapeDecoratorOutP:
			return 4;
			
		case shapeDecoratorOutT:
			return 4;
			
		case shapeCouldNotExitP:
			return 6;
			
		case shapeCouldNotExitT:
			return 6;
			
		case shapeCouldNotExit:

		return 6;

		}

		return super.getShapeRadiusX(shapeIndex, polygonPointIndex);
	}

	/**
	 * Reuses the X radius, so each oval is drawn round.
	 */
	@Override
	@MireMexInternalCodegenAPI public double getShapeRadiusY(int shapeIndex,int polygonPointIndex){
		switch (shapeIndex)
		{
		case shapeDecoratorIn:
			return getShapeRadiusX(shapeIndex, polygonPointIndex);
			
		case shapeDecoratorOut:
			return getShapeRadiusX(shapeIndex, polygonPointIndex);
			
		case shapeDecoratorOutP:
			return getShapeRadiusX(shapeIndex, polygonPointIndex);
			
		case shapeDecoratorOutT:
			return getShapeRadiusX(shapeIndex, polygonPointIndex);
			
		case shapeCouldNotExitP:
			return getShapeRadiusX(shapeIndex, polygonPointIndex);
			
		case shapeCouldNotExitT:
			return getShapeRadiusX(shapeIndex, polygonPointIndex);
			
		case shapeCouldNotExit:

		return getShapeRadiusX(shapeIndex, polygonPointIndex);

		}

		return super.getShapeRadiusY(shapeIndex, polygonPointIndex);
	}

	/**
	 * Point counts match the point arrays: 5, 3 and 3.
	 */
	@Override
	@MireMexInternalCodegenAPI public int getShapeNPoints(int shapeIndex,int polygonPointIndex){
		int index = shapeIndex;
		switch (index)
		{
		case shapeClickSensor:
			return 5;

		case shapeInfoButton:
			return 3;

		case shapePolyline10:
			return 3;

		}

		return super.getShapeNPoints(shapeIndex, polygonPointIndex);
	}

	/**
	 * The click sensor and info button are closed shapes; the polyline stays open.
	 */
	@Override
	@MireMexInternalCodegenAPI public boolean isShapeClosed(int shapeIndex,int polygonPointIndex){
		switch (shapeIndex)
		{
		case shapeClickSensor:
			return true;

		case shapeInfoButton:
			return true;

		}

		return super.isShapeClosed(shapeIndex, polygonPointIndex);
	}

	/**
	 * Point offsets for the three polylines; the Y values below come from the matching arrays.
	 */
	@Override
	@MireMexInternalCodegenAPI public double[] getShapePointsDx(int shapeIndex,int polygonPointIndex){
		int index = shapeIndex;
		switch (index)
		{
		case shapeClickSensor:
			return iconPointsDx;

		case shapeInfoButton:
			return indicatorPointsDx;

		case shapePolyline10:
			return polylinePointsDx;

		}

		return super.getShapePointsDx(shapeIndex, polygonPointIndex);
	}

	@Override
	@MireMexInternalCodegenAPI public double[] getShapePointsDy(int shapeIndex,int polygonPointIndex){
		int index = shapeIndex;
		switch (index)
		{
		case shapeClickSensor:
			return iconPointsDy;

		case shapeInfoButton:
			return indicatorPointsDy;

		case shapePolyline10:
			return polylinePointsDy;

		}

		return super.getShapePointsDy(shapeIndex, polygonPointIndex);
	}

	/**
	 * The four queue-backed texts reuse the queue's text at the same index; the unit-input text
	 * comes from shape 1 of `unitInput_xjal`.
	 */
	@Override
	@MireMexInternalCodegenAPI public Object getShapeText(int shapeIndex,int polygonPointIndex){
		int index = shapeIndex;
		switch (index)
		{
		case shapeInfoIn:
			return queue.getShapeText(2);

		case shapeInfoOut:
			return queue.getShapeText(3);

		case shapeInfoSize:
			return queue.getShapeText(4);

		case shapeInfoOutPT:
			return queue.getShapeText(5);

		case shapeInfoUnitIn:
			return unitInput_xjal.getShapeText(1);

		}

		return super.getShapeText(shapeIndex, polygonPointIndex);
	}

	/**
	 * Every text shape uses the shared sans-serif font.
	 */
	@Override
	@MireMexInternalCodegenAPI public Font getShapeFont(int shapeIndex,int polygonPointIndex){
		int index = shapeIndex;
		switch (index)
		{
		case shapeInfoIn:
			return sansSerifFont;

		case shapeInfoOut:
			return inPortLabelFont;

		case shapeInfoSize:
			return sizeLabelFont;

		case shapeInfoOutPT:
			return outPtLabelFont;

		case shapeInfoUnitIn:
			return unitInLabelFont;

		}

		return super.getShapeFont(shapeIndex, polygonPointIndex);
	}

	/**
	 * Left/right alignment of the text shapes.
	 */
	@Override
	@MireMexInternalCodegenAPI public TextAlignment getShapeTextAlignment(int shapeIndex,int polygonPointIndex){
		int index = shapeIndex;
		switch (index)
		{
		case shapeInfoIn:
			return ALIGNMENT_RIGHT;

		case shapeInfoOut:
			return ALIGNMENT_LEFT;

		case shapeInfoSize:
			return ALIGNMENT_RIGHT;

		case shapeInfoOutPT:
			return ALIGNMENT_LEFT;

		case shapeInfoUnitIn:
			return ALIGNMENT_RIGHT;

		}

		return super.getShapeTextAlignment(shapeIndex, polygonPointIndex);
	}

	/**
	 * The root group has no persistent shape.
	 */
	@Override
	@MireMexInternalCodegenAPI public Object getPersistentShape(int shapeIndex){
		switch (shapeIndex)
		{
		case rootShapeIndex:
			return null;

		}

		return super.getPersistentShape(shapeIndex);
	}


	
	/**
	 * The sensor consumes the click, clicking the info panel hides it, and the button toggles it.
	 */
	@Override
	@MireMexInternalCodegenAPI public boolean onShapeClick(int shapeIndex,int polygonPointIndex,double dx,double dy){
		switch (shapeIndex)
		{
		case shapeClickSensor:
			return true;

		case shapeInfo:
			setCountersVisible(false);
			return false;

		case shapeInfoButton:
			if (!isCountersVisible()) setCountersVisible(true);
			else setCountersVisible(false);
			return false;

		}

		return super.onShapeClick(shapeIndex, polygonPointIndex, dx, dy);
	}

	/**
	 * Draws each parameter label at a fixed editor position. Value parameters pass their current
	 * value with flag 0, function parameters pass null with flag 4096.
	 */
	@MireMexInternalCodegenAPI private void drawParameters(Panel panel, Graphics2D g, boolean selectedOnly) {
		
		if (!selectedOnly ) drawParameter(panel, g, 400, 50, 10, 0, "seizeFromOnePool", this.seizeFromOnePool, 0);		
		
		if (!selectedOnly ) drawParameter(panel, g, 420, 70, 10, 0, "resourceSets", null, 4096);		
		
		if (!selectedOnly ) drawParameter(panel, g, 420, 90, 10, 0, "resourcePool", null, 4096);		
		
		if (!selectedOnly ) drawParameter(panel, g, 420, 110, 10, 0, "resourceQuantity", null, 4096);		
		
		if (!selectedOnly ) drawParameter(panel, g, 400, 140, 10, 0, "seizePolicy", this.seizePolicy, 0);		
		
		if (!selectedOnly ) drawParameter(panel, g, 400, 350, 10, 0, "capacity", this.capacity, 0);		
		
		if (!selectedOnly ) drawParameter(panel, g, 400, 400, 10, 0, "maximumCapacity", this.maximumCapacity, 0);		
		
		if (!selectedOnly ) drawParameter(panel, g, 200, 1100, 10, 0, "sendResources", null, 4096);		
		
		if (!selectedOnly ) drawParameter(panel, g, 220, 1150, 10, 0, "destinationType", this.destinationType, 0);		
		
		if (!selectedOnly ) drawParameter(panel, g, 270, 1190, 10, 0, "destinationNode", null, 4096);		
		
		if (!selectedOnly ) drawParameter(panel, g, 270, 1230, 10, 0, "destinationAttractor", null, 4096);		
		
		if (!selectedOnly ) drawParameter(panel, g, 270, 1290, 10, 0, "destinationResource", null, 4096);		
		
		if (!selectedOnly ) drawParameter(panel, g, 270, 1350, 10, 0, "destinationX", null, 4096);		
		
		if (!selectedOnly ) drawParameter(panel, g, 270, 1370, 10, 0, "destinationY", null, 4096);		
		
		if (!selectedOnly ) drawParameter(panel, g, 270, 1390, 10, 0, "destinationZ", null, 4096);		
		
		if (!selectedOnly ) drawParameter(panel, g, 200, 1450, 10, 0, "attachResources", null, 4096);		
		
		if (!selectedOnly ) drawParameter(panel, g, 400, 600, 10, 0, "entityLocationQueue", this.entityLocationQueue, 0);		
		
		if (!selectedOnly ) drawParameter(panel, g, 200, 500, 10, 0, "priority", null, 4096);		
		
		if (!selectedOnly ) drawParameter(panel, g, 200, 550, 10, 0, "taskMayPreemptOtherTasks", null, 4096);		
		
		if (!selectedOnly ) drawParameter(panel, g, 200, 600, 10, 0, "taskPreemptionPolicy", null, 4096);		
		
		if (!selectedOnly ) drawParameter(panel, g, 200, 750, 10, 0, "terminatedTaskProcessing", this.terminatedTaskProcessing, 0);		
		
		if (!selectedOnly ) drawParameter(panel, g, 250, 790, 10, 0, "terminatedTasksEnter", null, 4096);		
		
		if (!selectedOnly ) drawParameter(panel, g, 200, 950, 10, 0, "suspendResumeEntities", this.suspendResumeEntities, 0);		
		
		if (!selectedOnly ) drawParameter(panel, g, 400, 220, 10, 0, "customizeResourceChoice", this.customizeResourceChoice, 0);		
		
		if (!selectedOnly ) drawParameter(panel, g, 420, 240, 10, 0, "resourceChoiceCondition", null, 4096);		
		
		if (!selectedOnly ) drawParameter(panel, g, 400, 850, 10, 0, "taskStartBlocksAreConnected", this.taskStartBlocksAreConnected, 0);		
		
		if (!selectedOnly ) drawParameter(panel, g, 420, 870, 10, 0, "taskStartBlocks", this.taskStartBlocks, 0);		
		
		if (!selectedOnly ) drawParameter(panel, g, 400, 650, 10, 0, "enableTimeout", this.enableTimeout, 0);		
		
		if (!selectedOnly ) drawParameter(panel, g, 420, 670, 10, 0, "timeout", null, 4096);		
		
		if (!selectedOnly ) drawParameter(panel, g, 400, 720, 10, 0, "enablePreemption", this.enablePreemption, 0);		
		
		if (!selectedOnly ) drawParameter(panel, g, 200, 1600, 10, 0, "canceledUnitsBehavior", this.canceledUnitsBehavior, 0);		
		
		if (!selectedOnly ) drawParameter(panel, g, 250, 1680, 10, 0, "canceledUnitsRelease", null, 4096);		
		
		if (!selectedOnly ) drawParameter(panel, g, 400, 780, 10, 0, "pushProtocol", this.pushProtocol, 0);		
		
		if (!selectedOnly ) drawParameter(panel, g, 420, 620, 10, 0, "restoreEntityLocationOnExit", this.restoreEntityLocationOnExit, 0);		
		
		if (!selectedOnly ) drawParameter(panel, g, 200, 1550, 10, 0, "forceStatisticsCollection", this.forceStatisticsCollection, 0);		
		
		if (!selectedOnly ) drawParameter(panel, g, 400, 450, 10, 0, "onEnter", null, 4096);		
		
		if (!selectedOnly ) drawParameter(panel, g, 420, 690, 10, 0, "onExitTimeout", null, 4096);		
		
		if (!selectedOnly ) drawParameter(panel, g, 420, 740, 10, 0, "onExitPreempted", null, 4096);		
		
		if (!selectedOnly ) drawParameter(panel, g, 400, 1000, 10, 0, "onSeizeUnit", null, 4096);		
		
		if (!selectedOnly ) drawParameter(panel, g, 400, 1020, 10, 0, "onPrepareUnit", null, 4096);		
		
		if (!selectedOnly ) drawParameter(panel, g, 400, 500, 10, 0, "onExit", null, 4096);		
		
		if (!selectedOnly ) drawParameter(panel, g, 400, 550, 10, 0, "onRemove", null, 4096);		
		
		if (!selectedOnly ) drawParameter(panel, g, 200, 900, 10, 0, "onTaskTerminated", null, 4096);		
		
		if (!selectedOnly ) drawParameter(panel, g, 200, 1000, 10, 0, "onTaskSuspended", null, 4096);		
		
		if (!selectedOnly ) drawParameter(panel, g, 200, 1050, 10, 0, "onTaskResumed", null, 4096);		
	}
	
	/**
	 * Opens an inspector for the value parameter under the click; the first match wins. The
	 * coordinates must match those in `drawParameters`.
	 */
	@MireMexInternalCodegenAPI private boolean inspectParameterAt(Panel panel, double x, double y, boolean selectedOnly) {

		if (!selectedOnly && modelElementContains(x, y, 400.0, 50.0 )) {
			panel.addInspect(400.0, 50.0, this, "seizeFromOnePool");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 400.0, 140.0 )) {
			panel.addInspect(400.0, 140.0, this, "seizePolicy");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 400.0, 350.0 )) {
			panel.addInspect(400.0, 350.0, this, "capacity");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 400.0, 400.0 )) {
			panel.addInspect(400.0, 400.0, this, "maximumCapacity");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 220.0, 1150.0 )) {
			panel.addInspect(220.0, 1150.0, this, "destinationType");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 400.0, 600.0 )) {
			panel.addInspect(400.0, 600.0, this, "entityLocationQueue");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 200.0, 750.0 )) {
			panel.addInspect(200.0, 750.0, this, "terminatedTaskProcessing");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 200.0, 950.0 )) {
			panel.addInspect(200.0, 950.0, this, "suspendResumeEntities");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 400.0, 220.0 )) {
			panel.addInspect(400.0, 220.0, this, "customizeResourceChoice");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 400.0, 850.0 )) {
			panel.addInspect(400.0, 850.0, this, "taskStartBlocksAreConnected");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 420.0, 870.0 )) {
			panel.addInspect(420.0, 870.0, this, "taskStartBlocks");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 400.0, 650.0 )) {
			panel.addInspect(400.0, 650.0, this, "enableTimeout");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 400.0, 720.0 )) {
			panel.addInspect(400.0, 720.0, this, "enablePreemption");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 200.0, 1600.0 )) {
			panel.addInspect(200.0, 1600.0, this, "canceledUnitsBehavior");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 400.0, 780.0 )) {
			panel.addInspect(400.0, 780.0, this, "pushProtocol");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 420.0, 620.0 )) {
			panel.addInspect(420.0, 620.0, this, "restoreEntityLocationOnExit");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 200.0, 1550.0 )) {
			panel.addInspect(200.0, 1550.0, this, "forceStatisticsCollection");
			return true;
		}

		return false;
	}
	
	/**
	 * Same lookup for the constants drawn by `drawPlainVariables`, with matching coordinates.
	 */
	@MireMexInternalCodegenAPI private boolean inspectPlainVariableAt(Panel panel, double x, double y, boolean selectedOnly) {

		if (!selectedOnly && modelElementContains(x, y, 240.0, 1170.0 )) {
			panel.addInspect(240.0, 1170.0, this, "DEST_NODE");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 240.0, 1250.0 )) {
			panel.addInspect(240.0, 1250.0, this, "DEST_ENTITY");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 240.0, 1270.0 )) {
			panel.addInspect(240.0, 1270.0, this, "DEST_RESOURCE");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 240.0, 1310.0 )) {
			panel.addInspect(240.0, 1310.0, this, "DEST_RESOURCE_HOME");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 240.0, 1210.0 )) {
			panel.addInspect(240.0, 1210.0, this, "DEST_ATTRACTOR");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 240.0, 1330.0 )) {
			panel.addInspect(240.0, 1330.0, this, "DEST_XYZ");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 220.0, 620.0 )) {
			panel.addInspect(220.0, 620.0, this, "PP_NO_PREEMPTION");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 220.0, 660.0 )) {
			panel.addInspect(220.0, 660.0, this, "PP_TERMINATE_SERVING");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 220.0, 680.0 )) {
			panel.addInspect(220.0, 680.0, this, "PP_SEIZE_ANY_RESOURCE");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 220.0, 700.0 )) {
			panel.addInspect(220.0, 700.0, this, "PP_WAIT_FOR_ORIGINAL_RESOURCE");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 220.0, 640.0 )) {
			panel.addInspect(220.0, 640.0, this, "PP_CONTINUE_WITHOUT_RESOURCE");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 220.0, 810.0 )) {
			panel.addInspect(220.0, 810.0, this, "TERMINATED_REMOVE_FROM_FLOWCHART");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 220.0, 770.0 )) {
			panel.addInspect(220.0, 770.0, this, "TERMINATED_SEND_TO_ENTER_BLOCK");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 220.0, 830.0 )) {
			panel.addInspect(220.0, 830.0, this, "TERMINATED_DO_NOTHING");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 420.0, 160.0 )) {
			panel.addInspect(420.0, 160.0, this, "SEIZE_WHOLE_SET");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 420.0, 180.0 )) {
			panel.addInspect(420.0, 180.0, this, "SEIZE_UNITS_ONE_BY_ONE");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 220.0, 1620.0 )) {
			panel.addInspect(220.0, 1620.0, this, "CANCELED_UNITS_STAY_WHERE_THEY_ARE");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 220.0, 1640.0 )) {
			panel.addInspect(220.0, 1640.0, this, "CANCELED_UNITS_RETURN_TO_HOME_LOCATION");
			return true;
		}

		if (!selectedOnly && modelElementContains(x, y, 220.0, 1660.0 )) {
			panel.addInspect(220.0, 1660.0, this, "CANCELED_UNITS_GO_TO_RELEASE_WRAP_UP");
			return true;
		}

		return false;
	}
	
	/**
	 * Returns early only when both flags are set; `drawModelElements` passes `selectedOnly` first
	 * and `skipParameters` second. The positions match `inspectPortAt`.
	 */
	@MireMexInternalCodegenAPI private void drawPorts(Panel panel, Graphics2D g,boolean skipParameters, boolean skipPorts) {
		if (skipPorts && skipParameters) {
			return;
		}

		drawPort(panel, g, 60, 50, -10, -20, null, in);
		drawPort(panel, g, 100, 50, -10, -20, null, out);
		drawPort(panel, g, 70, 60, 5, 10, null, preparedUnits);
		drawPort(panel, g, 90, 40, 10, 0, null, outTimeout);
		drawPort(panel, g, 80, 40, -80, -15, null, outPreempted);
	}
	
	/**
	 * Labels for the container functions.
	 */
	@MireMexInternalCodegenAPI private void drawFunctions(Panel panel, Graphics2D g,boolean skipParameters) {
		if (!skipParameters ) drawFunction( panel, g, 50, 600, 10, 0, "size" );		
		if (!skipParameters ) drawFunction( panel, g, 50, 480, 10, 0, "remove" );		
		if (!skipParameters ) drawFunction( panel, g, 50, 460, 10, 0, "get" );		
		if (!skipParameters ) drawFunction( panel, g, 50, 520, 10, 0, "suspend" );		
		if (!skipParameters ) drawFunction( panel, g, 50, 540, 10, 0, "resume" );
	}
		
	/**
	 * Shows each constant at the position `inspectPlainVariableAt` checks.
	 */
	@MireMexInternalCodegenAPI private void drawPlainVariables(Panel panel, Graphics2D g, boolean skipParameters) {
		if (!skipParameters) drawPlainVariable( panel, g, 220, 620, 10, 0, "PP_NO_PREEMPTION", PP_NO_PREEMPTION, true );
		if (!skipParameters) drawPlainVariable( panel, g, 220, 660, 10, 0, "PP_TERMINATE_SERVING", PP_TERMINATE_SERVING, true );
		if (!skipParameters) drawPlainVariable( panel, g, 220, 680, 10, 0, "PP_SEIZE_ANY_RESOURCE", PP_SEIZE_ANY_RESOURCE, true );
		if (!skipParameters) drawPlainVariable( panel, g, 220, 700, 10, 0, "PP_WAIT_FOR_ORIGINAL_RESOURCE", PP_WAIT_FOR_ORIGINAL_RESOURCE, true );
		if (!skipParameters) drawPlainVariable( panel, g, 220, 640, 10, 0, "PP_CONTINUE_WITHOUT_RESOURCE", PP_CONTINUE_WITHOUT_RESOURCE, true );
		if (!skipParameters) drawPlainVariable( panel, g, 220, 810, 10, 0, "TERMINATED_REMOVE_FROM_FLOWCHART", TERMINATED_REMOVE_FROM_FLOWCHART, true );
		if (!skipParameters) drawPlainVariable( panel, g, 220, 770, 10, 0, "TERMINATED_SEND_TO_ENTER_BLOCK", TERMINATED_SEND_TO_ENTER_BLOCK, true );
		if (!skipParameters) drawPlainVariable( panel, g, 220, 830, 10, 0, "TERMINATED_DO_NOTHING", TERMINATED_DO_NOTHING, true );
		if (!skipParameters) drawPlainVariable( panel, g, 240, 1170, 10, 0, "DEST_NODE", DEST_NODE, true );
		if (!skipParameters) drawPlainVariable( panel, g, 240, 1250, 10, 0, "DEST_ENTITY", DEST_ENTITY, true );
		if (!skipParameters) drawPlainVariable( panel, g, 240, 1270, 10, 0, "DEST_RESOURCE", DEST_RESOURCE, true );
		if (!skipParameters) drawPlainVariable( panel, g, 240, 1310, 10, 0, "DEST_RESOURCE_HOME", DEST_RESOURCE_HOME, true );
		if (!skipParameters) drawPlainVariable( panel, g, 240, 1210, 10, 0, "DEST_ATTRACTOR", DEST_ATTRACTOR, true );
		if (!skipParameters) drawPlainVariable( panel, g, 240, 1330, 10, 0, "DEST_XYZ", DEST_XYZ, true );
		if (!skipParameters) drawPlainVariable( panel, g, 420, 160, 10, 0, "SEIZE_WHOLE_SET", SEIZE_WHOLE_SET, true );
		if (!skipParameters) drawPlainVariable( panel, g, 420, 180, 10, 0, "SEIZE_UNITS_ONE_BY_ONE", SEIZE_UNITS_ONE_BY_ONE, true );
		if (!skipParameters) drawPlainVariable( panel, g, 220, 1620, 10, 0, "CANCELED_UNITS_STAY_WHERE_THEY_ARE", CANCELED_UNITS_STAY_WHERE_THEY_ARE, true );
		if (!skipParameters) drawPlainVariable( panel, g, 220, 1640, 10, 0, "CANCELED_UNITS_RETURN_TO_HOME_LOCATION", CANCELED_UNITS_RETURN_TO_HOME_LOCATION, true );
		if (!skipParameters) drawPlainVariable( panel, g, 220, 1660, 10, 0, "CANCELED_UNITS_GO_TO_RELEASE_WRAP_UP", CANCELED_UNITS_GO_TO_RELEASE_WRAP_UP, true );
	}
	
	/**
	 * Returns the port under the click using the same positions as `drawPorts`.
	 */
	@MireMexInternalCodegenAPI private boolean inspectPortAt(Panel panel, double x, double y, boolean skipParameters, boolean skipPorts) {
	    if (skipPorts && skipParameters) {
            return false;
        }

		if( modelElementContains( x, y, 60.0, 50.0 ) ) {
			panel.addInspect(60.0, 50.0, this, "in");// Port
			return true;
		}

		if( modelElementContains( x, y, 100.0, 50.0 ) ) {
			panel.addInspect(100.0, 50.0, this, "out");// Port
			return true;
		}

		if( modelElementContains( x, y, 70.0, 60.0 ) ) {
			panel.addInspect(70.0, 60.0, this, "preparedUnits");// Port
			return true;
		}

		if( modelElementContains( x, y, 90.0, 40.0 ) ) {
			panel.addInspect(90.0, 40.0, this, "outTimeout");// Port
			return true;
		}

		if( modelElementContains( x, y, 80.0, 40.0 ) ) {
			panel.addInspect(80.0, 40.0, this, "outPreempted");// Port
			return true;
		}

		return false;
	}
	
	/**
	 * The superclass draws with parameters skipped, then this block draws ports, parameters,
	 * constants and functions.
	 */
	@Override
	@MireMexInternalCodegenAPI public void drawModelElements( Panel panel , Graphics2D g , boolean selectedOnly , boolean skipParameters) {
		super.drawModelElements( panel, g, selectedOnly, true );	
		
		drawPorts( panel, g, selectedOnly, skipParameters );
		
		drawParameters( panel, g, selectedOnly );
		
		drawPlainVariables( panel, g, selectedOnly );
		
		drawFunctions( panel, g, selectedOnly );
	}
	
	/**
	 * Tries parameters, constants and ports in turn, then the superclass with parameters skipped.
	 */
	@Override
	@MireMexInternalCodegenAPI public boolean onClickModelAt(Panel panel, double x, double y, int mouseButton, boolean selectedOnly, boolean skipParameters) {
		
		if( inspectParameterAt( panel, x, y, selectedOnly ) ) {
			return true;
		}
		
		if( inspectPlainVariableAt( panel, x, y, selectedOnly ) ) {
			return true;
		}
		
		if( inspectPortAt( panel, x, y, selectedOnly, skipParameters ) ) {
			return true;
		}		
		
		return super.onClickModelAt( panel, x, y, mouseButton, selectedOnly, true );
	}

	/**
	 * Names the five ports; others go to the superclass.
	 */
	@Override
	@MireMexInternalCodegenAPI public String getNameOf(Port<?, ?> port){
		
		if (port == in)
			return "in";
		if (port == out)
			return "out";
		if (port == preparedUnits)
			return "preparedUnits";
		if (port == outTimeout)
			return "outTimeout";
		if (port == outPreempted)
			return "outPreempted";
	
		return super.getNameOf(port);
	}

}
