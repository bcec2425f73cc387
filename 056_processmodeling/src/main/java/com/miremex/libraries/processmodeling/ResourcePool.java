package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Schedule;
import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.Utilities;
import com.miremex.engine.database.LogEntryFactory;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.UtilitiesDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * A pool of resource units that the Seize and Service blocks take and Release gives back. It
 * creates its units when it is created, keeps the requests that wait for them, most urgent first,
 * and serves the waiting requests whenever one of its units becomes free.
 */
public class ResourcePool<T extends Agent> extends DEBlock
{
	private static final long serialVersionUID = 1L;

	/** Units that move to the agents they serve (the blocks compare unit types with it) */
	public static final ResourceType RESOURCE_MOVING = ResourceType.RESOURCE_MOVING;

	/** Whether the units stay where they are or move */
	public ResourceType type = ResourceType.RESOURCE_STATIC;

	/** Whether static units are shown with the default animation */
	public boolean showDefaultAnimationStatic;

	/** Number of units the pool creates */
	public int capacity = _capacity_DefaultValue_xjal();

	/** The units, in the order they were created */
	private final List<Agent> units = new ArrayList<>();

	/** The requests waiting for units, higher priority first, in arrival order among equals */
	private final List<ResourceRequestGeneral> requests = new ArrayList<>();

	/** Serves the waiting requests after the units that became free have finished their moves */
	@MireMexInternalAPI
	public AsynchronousExecutor_xjal<ResourcePool<T>> processRequestsAsync;

	private boolean processingScheduled;

	public ResourcePool()
	{
	}

	public ResourcePool(Engine engine, Agent owner, AgentList<? extends ResourcePool<T>> population)
	{
		super(engine, owner, population);
		createExecutor();
	}

	@MireMexInternalCodegenAPI
	public int _capacity_DefaultValue_xjal()
	{
		return 1;
	}

	/**
	 * Creates a unit of the pool. The unit type of a model's pool overrides it; by default a unit
	 * is a plain agent of the pool's owner, in whose space it moves (a block has no space of its own).
	 */
	public Agent newUnit()
	{
		return new Agent(getEngine(), getOwner(), null);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal()
	{
		super.instantiateBaseStructure_xjal();
		createExecutor();
	}

	private void createExecutor()
	{
		processRequestsAsync = new AsynchronousExecutor_xjal<ResourcePool<T>>(getEngine(), this, null)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void action(ResourcePool<T> pool)
			{
				processingScheduled = false;
				processRequests();
			}
		};
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate()
	{
		super.doCreate();
		processRequestsAsync.useQueue = false;
		processRequestsAsync.create();
		for (int i = 0; i < capacity; i++)
		{
			Agent unit = newUnit();
			// the unit's entity extension first: its unit extension, made next, goes before it and
			// answers the spatial calls first (an attached unit is where its carrier is)
			unit.ext(ExtensionKeys.ProcessModelKeys);
			ResourceUnitExtension ext = unit.ext(ProcessModelKeys.RESOURCE_UNIT);
			ext.setResourcePool(this);
			ext.setUnitIndex(units.size());
			// a new unit is idle: its idle time counts towards its utilization from now on
			ext.setUsageState(ResourceUsageState.USAGE_IDLE);
			units.add(unit);
			unit.create();
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart()
	{
		super.doStart();
		processRequestsAsync.start();
		for (Agent unit : units)
		{
			unit.start();
		}
	}

	/**
	 * Whether the agent is a unit of this pool.
	 */
	public boolean containsUnit(Agent unit)
	{
		ResourceUnitExtension ext = unit.tryExt(ProcessModelKeys.RESOURCE_UNIT);
		return ext != null && ext.resourcePool() == this;
	}

	/** Number of units */
	public int size()
	{
		return units.size();
	}

	/** Number of units doing no task */
	public int idle()
	{
		int n = 0;
		for (Agent unit : units)
		{
			if (unit.ext(ProcessModelKeys.RESOURCE_UNIT).isIdle())
			{
				n++;
			}
		}
		return n;
	}

	/** Number of units doing a task */
	public int busy()
	{
		return size() - idle();
	}

	/**
	 * Utilization of the pool: the time its units were busy over the time they were busy or idle,
	 * since they were created or their statistics were reset
	 */
	public double utilization()
	{
		double busy = 0, counted = 0;
		for (Agent unit : units)
		{
			ResourceUnitExtension ext = unit.ext(ProcessModelKeys.RESOURCE_UNIT);
			double unitBusy = ext.timeInState(ResourceUsageState.USAGE_BUSY);
			busy += unitBusy;
			counted += unitBusy + ext.timeInState(ResourceUsageState.USAGE_IDLE);
		}
		return Utilities.zidz(busy, counted);
	}

	/** At the end the utilization of the pool and of each unit is logged, if the model logs it */
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy()
	{
		UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_RESOURCE_UTILIZATION,
				() -> LogEntryFactory.resourcePoolUtilizationLogEntry(this, utilization(), size()));
		for (Agent unit : units)
		{
			UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_RESOURCE_UTILIZATION, () -> LogEntryFactory
					.resourceUnitUtilizationLogEntry(unit, this, unit.ext(ProcessModelKeys.RESOURCE_UNIT).getUtilization()));
		}
		super.onDestroy();
	}

	/** The settings the units of the pool read their home locations and offsets from */
	final PMLSettings config()
	{
		return getSettings();
	}

	/** The unit leaves the pool */
	final void removeUnit(Agent unit)
	{
		units.remove(unit);
	}

	// --------------------------------------------------------------------------
	// Requests
	// --------------------------------------------------------------------------

	final void addRequest(ResourceRequestGeneral request)
	{
		int i = requests.size();
		while (i > 0 && requests.get(i - 1).priority < request.priority)
		{
			i--;
		}
		requests.add(i, request);
	}

	final void removeRequest(ResourceRequestGeneral request)
	{
		requests.remove(request);
	}

	/**
	 * Adds to the found units the units the request may have now, up to the number and leaving out
	 * those already chosen: idle units first, then, if the request may preempt, units whose task
	 * gives way to it.
	 */
	final void collectAvailableUnits(ResourceRequestGeneral request, int number, List<Agent> chosen, List<Agent> found)
	{
		for (int pass = 0; pass < 2 && found.size() < number; pass++)
		{
			if (pass == 1 && !request.allowPreemption)
			{
				break;
			}
			for (Agent unit : units)
			{
				if (found.size() >= number)
				{
					break;
				}
				if (chosen.contains(unit) || found.contains(unit))
				{
					continue;
				}
				ResourceUnitExtension ext = unit.ext(ProcessModelKeys.RESOURCE_UNIT);
				boolean available = pass == 0
						? ext.isIdle() && ext.peekQueuedTask() == null
						: !ext.isIdle() && ext.currentTask().mayBePreemptedBy(request);
				if (available && request.seize.checkResourceChoice(request.agent, unit, this))
				{
					found.add(unit);
				}
			}
		}
	}

	/**
	 * Asks the waiting requests, most urgent first, to take the units they can.
	 */
	final void processRequests()
	{
		for (ResourceRequestGeneral request : new ArrayList<>(requests))
		{
			if (!request.done)
			{
				request.process();
			}
		}
	}

	private void scheduleProcessing()
	{
		if (!processingScheduled && !requests.isEmpty())
		{
			processingScheduled = true;
			processRequestsAsync.submit(this);
		}
	}

	// --------------------------------------------------------------------------
	// Tasks of the units
	// --------------------------------------------------------------------------

	/** A unit is about to leave its task for another one (or for none) */
	final void beforeUnitTaskSwitch(ResourceUnitExtension unit, ResourceUnitTask prevTask, ResourceUnitTask task)
	{
	}

	/** A unit has switched tasks: if it is free, the waiting requests may have it */
	final void afterUnitTaskSwitch(ResourceUnitExtension unit, ResourceUnitTask prevTask, ResourceUnitTask task, TaskPreemptionPolicy policy)
	{
		if (task == null)
		{
			scheduleProcessing();
		}
	}

	/** The end of a unit's shift was taken off it: the unit stays in the pool */
	final void endOfShiftTaskTerminated(ResourceUnitEndOfShiftTask task, ResourceUnitExtension unit)
	{
		scheduleProcessing();
	}

	/**
	 * The schedule a task of the descriptor ends by, or null for a task that lasts its duration.
	 */
	static Schedule taskSchedule(ResourceTaskDescriptor descriptor, Agent unit)
	{
		return descriptor.triggerType() == ResourceTaskDescriptor.TriggerType.TRIGGER_SCHEDULE ? descriptor.schedule(unit) : null;
	}

	/** Whether the pool brings the tasks of the descriptor itself (the pool's own task agents) */
	static boolean tracksTask(ResourceTaskDescriptor descriptor)
	{
		return descriptor instanceof ResourceTask;
	}

	/** The task of a unit ends at the given model time */
	final void scheduleTaskEnd(ResourceUnitCustomTask task, double endTime)
	{
		new TaskEndEvent(this, endTime - time(), task);
	}

	/** A task the pool brought is over */
	final void releaseTask(ResourceUnitCustomTask task)
	{
		scheduleProcessing();
	}

	/**
	 * Ends a task of a unit at its time.
	 */
	private static final class TaskEndEvent extends DynamicEvent
	{
		private static final long serialVersionUID = 1L;

		private final ResourceUnitCustomTask task;

		TaskEndEvent(ResourcePool<?> pool, double timeout, ResourceUnitCustomTask task)
		{
			super(pool, timeout);
			this.task = task;
		}

		@Override
		public void execute()
		{
			if (task.unit() != null)
			{
				task.finish();
			}
		}
	}
}
