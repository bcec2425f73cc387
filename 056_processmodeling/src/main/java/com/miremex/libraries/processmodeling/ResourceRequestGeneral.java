package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.TaskPreemptionPolicy;

import java.util.ArrayList;
import java.util.List;

/**
 * A request for units of several pools: each row of the quantities is an alternative set, giving
 * the number of units of each pool. The pools keep the request until it has all its units, and ask
 * it again whenever one of their units becomes free.
 */
abstract class ResourceRequestGeneral extends ResourceRequest implements ResourceRequestOneUnit
{
	private static final long serialVersionUID = 1L;

	final ResourcePool[] pools;

	final int[][] quantities;

	/** Whether the request has all its units (or was cancelled) */
	boolean done;

	/** Number of the task's subtasks handed to units */
	private int nAssigned;

	ResourceRequestGeneral(Seize seize, Agent agent, double priority, boolean allowPreemption,
			TaskPreemptionPolicy preemptionPolicy, ResourcePool[] pools, int[][] quantities)
	{
		super(seize, agent, priority, allowPreemption, preemptionPolicy);
		this.pools = pools;
		this.quantities = quantities;
	}

	/** The request starts: the pools hear of it, and it takes the units it can now */
	abstract void start();

	/** Takes the units it can now; true once it has them all */
	abstract boolean process();

	/**
	 * The task of the entity, with one subtask for each of the given number of units.
	 */
	final void createTask(int nUnits)
	{
		quantity = nUnits;
		task = new ResourceEntityServiceTask(this);
		task.subtasks = new ResourceUnitEntityServiceSubtask[nUnits];
		for (int i = 0; i < nUnits; i++)
		{
			task.subtasks[i] = new ResourceUnitEntityServiceSubtask(task, null);
		}
		task.subtaskCount = nUnits;
	}

	@Override
	public final ResourceUnitEntityServiceSubtask createSubtask()
	{
		return task.subtasks[nAssigned++];
	}

	/** The pools keep the request until it has its units */
	final void register()
	{
		for (ResourcePool pool : pools)
		{
			pool.addRequest(this);
		}
	}

	/** The request has its units: the pools forget it */
	final void finish()
	{
		done = true;
		for (ResourcePool pool : pools)
		{
			pool.removeRequest(this);
		}
	}

	/**
	 * The units of the pool this request may have now, up to the number, not counting those
	 * already chosen; null if there are fewer.
	 */
	final List<Agent> findUnits(ResourcePool pool, int number, List<Agent> chosen)
	{
		List<Agent> found = new ArrayList<>(number);
		if (number <= 0)
		{
			return found;
		}
		pool.collectAvailableUnits(this, number, chosen, found);
		return found.size() < number ? null : found;
	}

	@Override
	final void cancel()
	{
		if (!done)
		{
			finish();
		}
		if (task != null)
		{
			// units that have the task queued forget it; those doing it are released by the Seize
			for (int i = 0; i < task.subtaskCount; i++)
			{
				ResourceUnitEntityServiceSubtask subtask = task.subtasks[i];
				Agent unit = subtask.unit();
				if (unit != null)
				{
					ResourceUnitExtension ext = unit.ext(ProcessModelKeys.RESOURCE_UNIT);
					if (ext.currentTask() != subtask)
					{
						ext.removeTask(subtask);
						subtask.setUnit(null);
					}
				}
			}
		}
	}

	@Override
	public String toString()
	{
		return "request of " + seize.getFullName() + " for " + agent;
	}
}
