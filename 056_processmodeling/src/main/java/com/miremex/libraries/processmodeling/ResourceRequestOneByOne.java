/*
 * Takes the units of one alternative set pool by pool as they become free. start picks the set
 * with the most units free now, sizes the policy by that set's total, registers with the pools and
 * makes a first pass. Each later process call assigns whatever is free and lowers needed.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.TaskPreemptionPolicy;

import java.util.ArrayList;
import java.util.List;

/**
 * A request that takes units one by one as they become available, for the alternative set that
 * has the most units available when the request starts.
 */
final class ResourceRequestOneByOne extends ResourceRequestGeneral
{
	private static final long serialVersionUID = 1L;

	private ResourceEntityServiceTaskOneByOnePolicy policy;

	/** Units still needed from each pool */
	private int[] needed;

	ResourceRequestOneByOne(Seize seize, Agent agent, double priority, boolean allowPreemption,
			TaskPreemptionPolicy preemptionPolicy, ResourcePool[] pools, int[][] quantities)
	{
		super(seize, agent, priority, allowPreemption, preemptionPolicy, pools, quantities);
	}

	ResourceEntityServiceTaskOneByOnePolicy getPolicy()
	{
		return policy;
	}

	@Override
	void start()
	{
		// The strict comparison keeps the earlier set on ties, and -1 lets the first set win even
		// when nothing is free.
		int[] best = quantities[0];
		int bestAvailable = -1;
		for (int[] set : quantities)
		{
			int available = 0;
			List<Agent> chosen = new ArrayList<>();
			for (int i = 0; i < pools.length; i++)
			{
				List<Agent> found = new ArrayList<>();
				pools[i].collectAvailableUnits(this, set[i], chosen, found);
				chosen.addAll(found);
				available += found.size();
			}
			if (available > bestAvailable)
			{
				best = set;
				bestAvailable = available;
			}
		}
		// Cloned so process can count it down. Example: sets {2,1} and {1,3}, with one unit free
		// in the first pool and three in the second, count 2 and 4, so needed is {1,3} and total
		// 4.
		needed = best.clone();
		int total = 0;
		for (int n : needed)
		{
			total += n;
		}
		policy = new ResourceEntityServiceTaskOneByOnePolicy(this, total);
		register();
		process();
	}

	@Override
	boolean process()
	{
		if (done)
		{
			return true;
		}
		boolean complete = true;
		for (int i = 0; i < pools.length; i++)
		{
			if (needed[i] > 0)
			{
				List<Agent> found = new ArrayList<>();
				pools[i].collectAvailableUnits(this, needed[i], new ArrayList<>(), found);
				for (Agent unit : found)
				{
					needed[i]--;
					Seize.assignOneByOneUnit(this, unit);
				}
				// Pools with no need left are skipped, so they never clear complete.
				complete &= needed[i] == 0;
			}
		}
		if (complete)
		{
			finish();
		}
		return complete;
	}
}
