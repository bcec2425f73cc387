package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.TaskPreemptionPolicy;

import java.util.ArrayList;
import java.util.List;

/**
 * A request that takes the units of a whole alternative set at once, the first set that can be
 * had in full; until then it takes none.
 */
final class ResourceRequestWholeSet extends ResourceRequestGeneral
{
	private static final long serialVersionUID = 1L;

	ResourceRequestWholeSet(Seize seize, Agent agent, double priority, boolean allowPreemption,
			TaskPreemptionPolicy preemptionPolicy, ResourcePool[] pools, int[][] quantities)
	{
		super(seize, agent, priority, allowPreemption, preemptionPolicy, pools, quantities);
	}

	@Override
	void start()
	{
		Seize.ensureWholeSetPolicy(this);
	}

	@Override
	boolean process()
	{
		if (done)
		{
			return true;
		}
		for (int[] set : quantities)
		{
			List<Agent> chosen = new ArrayList<>();
			boolean complete = true;
			for (int i = 0; i < pools.length && complete; i++)
			{
				List<Agent> units = findUnits(pools[i], set[i], chosen);
				if (units == null)
				{
					complete = false;
				}
				else
				{
					chosen.addAll(units);
				}
			}
			if (complete)
			{
				finish();
				createTask(chosen.size());
				for (Agent unit : chosen)
				{
					Seize.assignOneUnit(this, unit);
				}
				return true;
			}
		}
		return false;
	}
}
