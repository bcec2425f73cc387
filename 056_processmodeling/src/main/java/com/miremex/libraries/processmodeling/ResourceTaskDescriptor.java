package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Schedule;
import com.miremex.engine.TimeUnits;

import java.io.Serializable;

/**
 * What a resource pool asks about a task its units do besides serving entities (breaks,
 * maintenance): when it comes, how long it takes or which flowchart it runs, and its priority.
 *
 * @param <T> type of the resource unit
 */
@MireMexInternalAPI
public interface ResourceTaskDescriptor<T extends Agent> extends Serializable
{
	/** What the task is */
	enum TaskType
	{
		/** The unit is busy for the task duration */
		TASK_DELAY,
		/** The unit runs a flowchart from a ResourceTaskStart block */
		TASK_FLOWCHART
	}

	/** What brings the task */
	enum TriggerType
	{
		/** A time between tasks */
		TRIGGER_TIME_BETWEEN,
		/** A schedule */
		TRIGGER_SCHEDULE
	}

	String getName();

	double priority(T unit);

	boolean mayPreempt(T unit);

	ResourcePreemptionPolicy preemptionPolicy(T unit);

	TriggerType triggerType();

	double initialOccurrenceTime(T unit, TimeUnits units);

	double timeBetweenTasks(T unit, TimeUnits units);

	boolean timeStartsAfterTaskEnd();

	Schedule<Boolean> schedule(T unit);

	TaskType taskType();

	double taskDuration(T unit, TimeUnits units);

	ResourceTaskStart<?> taskStartBlock(T unit);

	ResourceUsageState usageState(T unit);

	void onStart(T unit, ResourceUnitTask task);

	void onFinish(T unit, ResourceUnitTask task);

	void onTerminate(T unit, ResourceUnitTask task);

	/** The kind of unit task this descriptor's tasks are */
	ResourceTaskType taskType_xjal();
}
