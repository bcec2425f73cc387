package com.miremex.libraries.processmodeling;

import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;

import java.io.Serializable;

/**
 * A complex entity service request, which requires more than one resource unit to be allocated.
 * Each entity service subtask is responsible for a single resource unit allocation.
 * <p>
 * <b>Note:</b> not an agent.
 *
 */
@MireMexInternalAPI
public class ResourceEntityServiceTask implements Serializable {

	/**
	 * Agent owning this task (agent on whose behalf the task was requested).
	 */
	@MireMexCustomSerialization
	final transient Agent ownerAgent;

	/**
	 * The seize block that handles the resource request
	 */
	@MireMexCustomSerialization
	final transient Seize seize;

	/**
	 * Quantity of resource units allocated for this task.
	 */
	final double quantity;

	/**
	 * If true, defines that the task can be suspended or terminated on behalf of another task.
	 */
	final boolean allowPreemption;

	/**
	 * Preemption policy to be used.
	 */
	final TaskPreemptionPolicy preemptionPolicy;

	/**
	 * Priority of the task among the tasks of its units.
	 */
	final double priority;

	/**
	 * Whether the task is currently suspended because one of its units was seized.
	 */
	boolean seized = false;

	/**
	 * Collection of entity service request subtasks.
	 * Each subtask is responsible for a single resource unit.
	 */
	protected ResourceUnitEntityServiceSubtask[] subtasks;

	/**
	 * Number of assigned subtasks
	 */
	protected int subtaskCount = 0;

	/**
	 * The owner agent and seize block are transient and left to custom serialization.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a task based on the resource request.
	 *
	 * @param request a resource request that contains task info
	 */
	public ResourceEntityServiceTask(ResourceRequest request) {
		ownerAgent = request.agent;
		seize = request.seize;
		quantity = request.quantity;
		allowPreemption = request.allowPreemption;
		preemptionPolicy = request.preemptionPolicy;
		priority = request.priority;
	}

	/**
	 * Tries to start the current task: locks all waiting resource units and notifies the entity.
	 *
	 * @return true, if task can be started as requested (or locked, and entity notified), false otherwise.
	 */
	boolean tryStart() {
		// 1. check if all units are available
		for (int i = 0; i < subtaskCount; i++) {
			ResourceUnitEntityServiceSubtask subtask = subtasks[i];
			// One subtask that is not ready blocks the start; with no subtasks the loop is skipped
			// and the task is freed at once.
			if (subtask.prepared) {
				continue;
			}
			return false;
		}

		// 2. allocate resource units to serve the current entity service request
		seize.freeServiceTask(this);
		return true;
	}

	/**
	 * Notify the task that the given subtask has been locked for serving (seized by agent).
	 * Suspends the entity service this request belongs to.
	 */
	final void onSeize(ResourceUnitEntityServiceSubtask subtask) {
		TransferState state = (TransferState) ownerAgent.ext(ExtensionKeys.ProcessModelKeys);
		Agent unit = subtask.unitAgent;

		// remove unit from the entity state
		state.removeSeizedUnit(unit);
		// The flag makes the entity get one suspension notice, however many units are seized
		// before it resumes.
		if (!seized) {
			// task just seized, notify the entity this is task suspension
			seized = true;
			this.seize.onTaskSuspendedInternal(ownerAgent, unit);
		}
	}

	/**
	 * Notify the task that the given subtask has been unlocked (prepared for serving by the agent).
	 * Resumes the entity service this request belongs to if all subtasks are prepared.
	 */
	final void onRelease(ResourceUnitEntityServiceSubtask subtask) {
		Agent unit = subtask.unitAgent;
		TransferState state = (TransferState) subtask.getEntity().ext(ExtensionKeys.ProcessModelKeys);

		// add unit to the entity state
		state.addSeizedUnit(unit);

		// Without a pending suspension this release belongs to the first acquisition, so it is
		// reported as a seized unit and the resume check is skipped.
		if (!seized) {
			// task is waiting for resources
			seize.onUnitSubtaskSeized(subtask);
			return;
		}

		seize.onSubtaskPrepared(subtask);
		// check if all permits acquired
		boolean allSubtasksAcquired = true;
		for (int i = 0; i < subtaskCount; i++) {
			ResourceUnitEntityServiceSubtask subtaskFound = subtasks[i];
			// A subtask counts as acquired once it has a unit; the first one without a unit stops
			// the scan.
			if (subtaskFound.unit() == null) {
				allSubtasksAcquired = false;
				break;
			}
		}
		if (allSubtasksAcquired) {
			// The flag is cleared before resuming, so a later seize suspends the task again.
			seized = false;
			// the task resumed, now let the entity resume service
			seize.onTaskResumedInternal(ownerAgent, unit);
		}
	}

	/**
	 * Processes entity service request preemption. Basically means
	 * that a particular subtask has been pulled out of the service by another request/task.
	 * <p>
	 * Depending on the preemption policy, this may mean:
	 * <ul>
	 * <li>With PP_CONTINUE_WITHOUT_RESOURCE, drop just the subtask, but keep the other ones running.
	 * <li>With PP_TERMINATE_SERVING, terminate the request entirely.
	 * </ul>
	 * Other policies are not expected here.
	 *
	 * @param subtask a resource unit-specific subtask that was preempted
	 */
	final void preempt(ResourceUnitEntityServiceSubtask subtask) {
		TransferState state = (TransferState) ownerAgent.ext(ExtensionKeys.ProcessModelKeys);

		switch (preemptionPolicy) {
			// Only PP_CONTINUE_WITHOUT_RESOURCE and PP_TERMINATE_SERVING are handled; every other
			// policy throws.
			case PP_WAIT_FOR_ORIGINAL_RESOURCE: {
				throw new IllegalStateException();
			}
			case PP_CONTINUE_WITHOUT_RESOURCE: {
				// drop unit
				Agent unit = subtask.unitAgent;
				state.removeSeizedUnit(unit);
				ResourceUnitEntityServiceSubtask[] newSubtasks = ExtensionKeys.copyWithout(subtasks, subtask);
				if (newSubtasks != subtasks) {
					// Shifts the count by the change in array length rather than setting it to the
					// new length; e.g. a length 3 to 2 change moves a count of 3 to 2. An
					// identical array leaves the count as it is.
					subtaskCount += (newSubtasks.length - subtasks.length);
					subtasks = newSubtasks;
				}
			}
			break;
			case PP_SEIZE_ANY_RESOURCE: {
				throw new IllegalStateException();
			}
			case PP_TERMINATE_SERVING: {
				// terminate every subtask
				Agent unit = subtask.unitAgent;
				for (int i = 0; i < subtaskCount; i++) {
					ResourceUnitEntityServiceSubtask taskToDrop = subtasks[i];
					Agent u = taskToDrop.unitAgent;
					state.removeSeizedUnit(u);
					// The preempted subtask keeps its unit link; only the other units drop this
					// task and have their unit cleared.
					if (taskToDrop != subtask) {
						ResourceUnitExtension ext = (ResourceUnitExtension) u.ext(ExtensionKeys.ResourceUnitKey);
						ext.removeTask(taskToDrop);
						taskToDrop.setUnit(null);
					}
				}
				this.seize.onTaskTerminatedInternal(ownerAgent, unit);
			}
			break;
			case PP_NO_PREEMPTION: {
				throw new IllegalStateException();
			}
			default:
				throw new IllegalStateException();
		}
	}

	/**
	 * A unit has reached the entity and is prepared: the entity goes on once all are.
	 */
	final void onUnitPrepared() {
		tryStart();
	}

	/**
	 * A unit starts (or resumes) doing its subtask: it is the entity's again.
	 */
	final void onSubtaskStart(ResourceUnitEntityServiceSubtask subtask) {
		onRelease(subtask);
	}

	/**
	 * A task of higher priority took the unit for a while.
	 */
	final void onSubtaskSuspend(ResourceUnitEntityServiceSubtask subtask) {
		subtask.prepared = false;
		onSeize(subtask);
	}

	/**
	 * A task of higher priority took the unit for good.
	 */
	final void onSubtaskTerminate(ResourceUnitEntityServiceSubtask subtask) {
		preempt(subtask);
	}

}
