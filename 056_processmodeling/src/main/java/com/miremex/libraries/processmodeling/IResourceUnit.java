package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.INode;

/**
 * A unit of a resource pool: the agent types used as units implement it by passing the calls to
 * the agent's {@link ResourceUnitExtension}, which implements it too.
 */
public interface IResourceUnit
{
	ResourcePool resourcePool();

	ResourceType getResourceType();

	boolean isBusy();

	boolean isIdle();

	double getUtilization();

	double timeInState(ResourceUsageState state);

	double timeInState(ResourceUsageState state, TimeUnits units);

	void resetStats();

	boolean isReserved();

	Agent getReservedBy();

	Agent getServicedEntity();

	ResourceTaskType currentTaskType();

	ResourceUnitTask currentTask();

	void addTask(ResourceUnitTask task);

	void removeTask(ResourceUnitTask task);

	void setHomeLocation(INode home);

	INode getHomeLocation();

	void setHomePosition(double x, double y);

	void setHomePosition(double x, double y, double z);

	double getHomeX();

	double getHomeY();

	double getHomeZ();

	double getHomeRotation();

	void setAttached(boolean attached);

	boolean isAttached();
}
