package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;

/**
 * What a released unit does after serving: it goes through the wrap-up flowchart of the Release
 * block that released it (and home, if it should). It keeps the entity it served for the
 * callbacks.
 */
@MireMexInternalAPI
public class ResourceUnitWrapUpTask extends ResourceUnitBasicTask implements ResourceUnitEntityTask
{
	private static final long serialVersionUID = 1L;

	private final Release<?> release;

	/** The task the unit did for the entity, null if it served none */
	private final ResourceUnitEntityServiceSubtask servedTask;

	private final ResourceUsageState usage;

	public ResourceUnitWrapUpTask(Release<?> release, Agent unit, double priority, ResourcePreemptionPolicy policy,
			ResourceUnitEntityServiceSubtask servedTask, ResourceUsageState usage)
	{
		super(unit, priority, false, policy.getTaskPreemptionPolicy());
		this.release = release;
		this.servedTask = servedTask;
		this.usage = usage;
	}

	@Override
	public ResourceTaskType taskType()
	{
		return ResourceTaskType.TASK_WRAP_UP;
	}

	@Override
	public ResourceUsageState usageState()
	{
		return usage;
	}

	@Override
	public Agent getEntity()
	{
		return servedTask != null ? servedTask.getEntity() : null;
	}

	@Override
	public void onStart()
	{
		release.enterUnitWrapUp(this);
	}

	@Override
	public void onTerminate()
	{
		release.handleWrapUpTerminated(this);
	}
}
