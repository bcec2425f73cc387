/*
 * Models one unit of a resource pool, carried by an agent: it holds at most one current task plus
 * a priority-ordered queue of waiting tasks, switches between them under preemption policies, and
 * accumulates busy and idle time for utilization. addTask decides whether an incoming task
 * preempts the current one, is queued, or starts at once; removeTask and finishTask release tasks,
 * and finishTask also pulls the next queued one. Every change of current task goes through
 * switchTask, which notifies the pool before and after and updates the usage state. While serving
 * an entity the unit can be attached to a carrier, so its position, network node and animation
 * follow that carrier and direct network moves are refused; home locations are acquired from and
 * released to the pool configuration.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentExtensionFactory;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtEntity;
import com.miremex.engine.ExtEntityDelegate;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.Utilities;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Set;

public class ResourceUnitExtension extends ExtEntityDelegate<ExtEntity> implements IResourceUnit, Serializable {
	
	private static final long serialVersionUID = 1L;

	/** Reference to this unit's current service task (if present) */
	private ResourceUnitTask currentUnitTask;
	
	/** Time when the current task was assigned to this unit */
	private double taskStartTime;
	
	/** List of tasks waiting to be served by this unit. */
	private LinkedList<ResourceUnitTask> waitingTasks = null;
	
	@MireMexCustomSerialization
	private transient ResourcePool pool;
	/** Index of this unit in its ResourcePool */
	private int unitIndex;
	
	/** Request by which this unit is reserved */
	ResourceRequest request;
	
	/**
	 * Location to which this unit should return when all serving is finished.
	 * May be {@code null} if no such location specified.
	 */
	@MireMexCustomSerialization
	transient HomeLocation homeSpot = null; 
	
	/**
	 * Busy and idle totals up to stateChangeTime only; time spent in the current state is added on
	 * read by timeInState.
	 */
	private double accumulatedBusyTime;
	private double accumulatedIdleTime;
	/**
	 * Starts as not counted, so neither busy nor idle time accrues until the first task switch
	 * sets a counted state.
	 */
	private ResourceUsageState usageState = ResourceUsageState.USAGE_NOT_COUNTED;
	
	private double stateChangeTime;
	
	private static final Set<Class<?>> supportedInterfaces = getSupportedInterfaces_xjal(ResourceUnitExtension.class);

	/**
	 * Registers a factory with the engine that builds a new extension for whichever agent it is
	 * given.
	 */
	static void registerExtension() {
		final AgentExtensionFactory<ResourceUnitExtension> factory = new AgentExtensionFactory<ResourceUnitExtension>() {
			@Override
			public final AgentExtension create(Agent agent) {
				return createExtension(agent);
			}
			private static ResourceUnitExtension createExtension(Agent agent) {
				return new ResourceUnitExtension(agent);
			}
		};
		AgentExtensionFactory.register(ResourceUnitExtension.class, factory);
	}

	@MireMexInternalAPI
	@Override 
	public boolean supportsInterface_xjal(Class<?> iface) {
		return supportedInterfaces.contains(iface);
	}

	@Override 
	public Class<ExtEntity> extClass() {
		return ExtEntity.class;
	}
	
	public ResourceUnitExtension(Agent agent) {
		super(agent);		
		initTimes();
	}
	
	final void setUnitIndex(int index) {
		unitIndex = index;
	}
	
	final int getUnitIndex() {
		return unitIndex;
	}

	@MireMexInternalAPI
	public void setResourcePool(ResourcePool pool) {
		this.pool = pool;
	}
	
	@Override
	public final ResourcePool resourcePool() {
		return pool;
	}
	
	@Override
	public ResourceType getResourceType() {
		return resourcePool().type;
	}
	
	@Override
	public boolean isBusy() {
		if (currentUnitTask != null) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean isIdle() {
		if (currentUnitTask == null) {
			return true;
		}
		
		return false;
	}
	
	private boolean canStartQueuedTask() {
		if (currentUnitTask != null || waitingTasks == null || waitingTasks.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns first task from internal queue
	 * @return ResourceUnitTask or null if queue is empty
	 */
	final ResourceUnitTask peekQueuedTask() {
		ResourceUnitTask task = null;
		if (waitingTasks != null) {
			task = waitingTasks.peek();
		}
		return task;
	}

	final boolean startNextQueuedTask() {
		if (currentUnitTask != null) {
			error("Internal error: polling internal queue %s while there is currentTask %s", waitingTasks, currentUnitTask);
		}
		
		ResourceUnitTask nextTask = null;
		if (waitingTasks != null) {
			nextTask = waitingTasks.poll();
		}
		if (nextTask != null) {
			switchTask(nextTask, null);
		}
		
		return (nextTask != null);
	}
	
	/**
	 * Makes the given task current (null means go idle) and returns the previous one. Asking for
	 * the task that is already current changes nothing and skips the pool notifications. The
	 * preempted task is handled by policy: terminated, suspended, or suspended and pushed to the
	 * queue head so it resumes first when the unit frees up. taskStartTime is reset on every real
	 * switch.
	 */
	private ResourceUnitTask switchTask(ResourceUnitTask task, TaskPreemptionPolicy policy) {
		ResourceUnitTask prevTask = currentUnitTask;
		if (task == prevTask)
			return prevTask;
		
		pool.beforeUnitTaskSwitch(this, prevTask, task);
		
		currentUnitTask = task;
		taskStartTime = getAgent().time();
		
		if (task != null) {
			if (prevTask != null) {
				switch (policy) {
				case PP_TERMINATE_SERVING:
				case PP_CONTINUE_WITHOUT_RESOURCE:
					prevTask.onTerminate();
					break;
				case PP_SEIZE_ANY_RESOURCE:
					asServiceSubtask(prevTask).onSuspend();
					break;
				case PP_WAIT_FOR_ORIGINAL_RESOURCE:
					asServiceSubtask(prevTask).onSuspend();
					if (waitingTasks == null) {
						waitingTasks = new LinkedList<ResourceUnitTask>();
					}
					
					waitingTasks.addFirst(prevTask);
					break;					
				default:
					throw new RuntimeException("Internal error. Reason of preemption = " + policy);
				}
				prevTask.setUnit(null);

				// A preempted unit may still sit in a flowchart block on behalf of the old task,
				// so it is taken out of it.
				FlowchartBlock preemptionAnchor = currentBlock();
				if (preemptionAnchor != null) {
					preemptionAnchor.remove(getAgent());
				}
			}
			
			task.setUnit(getAgent());

			// The usage state comes from the new task, so a task can count as busy or otherwise.
			setUsageState(task.usageState());
			task.onStart();
		} else {
			if (prevTask != null) {
				prevTask.setUnit(null);
			}
			setUsageState(ResourceUsageState.USAGE_IDLE);
		}
		
		pool.afterUnitTaskSwitch(this, prevTask, task, policy);
		
		return prevTask;
	}
	
	/**
	 * Before leaving a counted state, timeInState folds the elapsed time into its total. Example:
	 * busy total 5, state changed at 10, now 13, so the busy total becomes 8 and stateChangeTime
	 * becomes 13.
	 */
	public void setUsageState(ResourceUsageState newState) {
		if (newState == usageState) {
			return;
		}
		
		switch (usageState) {
		case USAGE_BUSY:
			accumulatedBusyTime = timeInState(usageState);
			break;
		case USAGE_IDLE:
			accumulatedIdleTime = timeInState(usageState);
			break;
		default:
			break;
		}
		
		usageState = newState;
		stateChangeTime = getAgent().time();
	}
	
	@Override
	public double timeInState(ResourceUsageState state) {
		double result;
		switch (state) {
		case USAGE_BUSY:
			result = accumulatedBusyTime;
			break;
		case USAGE_IDLE:
			result = accumulatedIdleTime;
			break;
		default:
			return 0.0;
		}
		
		if (state == usageState) {
			result += (getAgent().time() - stateChangeTime);
		}
		
		return result;
	}
	
	@Override
	public double timeInState(ResourceUsageState state, TimeUnits units) {
		double timeInState = timeInState(state);
		return getAgent().toTimeUnits(timeInState, units);
	}
	
	@Override
	public double getUtilization() {
		double busyTime = timeInState(ResourceUsageState.USAGE_BUSY);
		double idleTime = timeInState(ResourceUsageState.USAGE_IDLE);
		return Utilities.zidz(busyTime, busyTime + idleTime);
	}
	
	@Override
	public void resetStats() {
		accumulatedIdleTime = 0.0;
		accumulatedBusyTime = 0.0;
		stateChangeTime = getAgent().time();		
	}
		
	@Override
	public String toString() {
		String state = isBusy() ? Messages.format(Messages.STATE_BUSY) : Messages.format(Messages.STATE_IDLE);
		
		// The third format argument is always 0.
		return Messages.format(Messages.UNIT_DESCRIPTION, resourcePool().getFullName(), state, 0);
	}
	
	private void initTimes() {
		taskStartTime = stateChangeTime = getAgent().time();
	}
			
	/**
	 * Removes the specified task from this unit: the current task is released
	 * (the unit becomes idle), a queued task is dropped from the queue.
	 */
	final void dropTask(ResourceUnitTask task) {
		removeTask(task);
	}
	
	@Override
    public boolean isReserved() {
        return request != null;
    }

	@Override
    public Agent getReservedBy() {
        return request != null ? request.requester : null;
    }


	// --------------------------------------------------------------------------
	//
	// Task processing
	//
	// --------------------------------------------------------------------------
	
	final boolean canBePreemptedBy(ResourceUnitTask task) {
		ResourceUnitTask current = currentTask();
		if (current == null)
			return true;
		else 
			return current.mayBePreemptedBy(task);
	}
	
	/** 
	 * Processes task arrival notification. 
	 * Note that the task might have already been in waitingTasks list.
	 * */
	@Override
	public void addTask(ResourceUnitTask task) {
		if (currentUnitTask != null) {
			if (currentUnitTask.mayBePreemptedBy(task)) {
				switchTask(task, currentUnitTask.preemptionPolicy());
			} else {
				if (waitingTasks == null)
					waitingTasks = new LinkedList<ResourceUnitTask>();

				if (waitingTasks.isEmpty()) {
					waitingTasks.add(task);
				} else {
					// Walks the queue from its tail toward its head, looking for the last task the
					// new one cannot preempt. Example: queue [A, B, C], and N can preempt C and B
					// but not A. The cursor passes C, B, then A; next() steps back over A, and N
					// is inserted after it, giving [A, N, B, C]. B and C are then terminated and
					// removed if their policy is terminate-serving.
					ListIterator<ResourceUnitTask> iter = waitingTasks.listIterator(waitingTasks.size());
					while (iter.hasPrevious()) {
						ResourceUnitTask t = iter.previous();
						if (!t.mayBePreemptedBy(task)) {   // First task from tail with higher priority 
							iter.next();
							iter.add(task);                   // Insert new task immediately after this task in list
							
							while (iter.hasNext()) {
								terminateServingTask(iter);                 // Terminate tasks with lower priority
							}								
							break;
						} 
						
						// Reached when even the head can be preempted: the cursor sits before the
						// head, so the add puts the new task first, and no queued task is
						// terminated in this branch.
						if (!iter.hasPrevious()) { // All tasks have lower priority
							iter.add(task);      // Insert at the head                          
							break;
						}
					}
				}
			}
		} else {
			if (waitingTasks != null) {
				Iterator<ResourceUnitTask> iter = waitingTasks.iterator();
				while (iter.hasNext()) {
					terminateServingTask(iter);
				}
			}
			
			switchTask(task, null);
		}		
	}

	/**
	 * Only entity service subtasks can be suspended, so the two suspending policies require this
	 * type.
	 */
	private ResourceUnitEntityServiceSubtask asServiceSubtask(ResourceUnitTask task) {
		if (!(task instanceof ResourceUnitEntityServiceSubtask)) {
			error(
				"Only entity service task may have %s preemption policy: %s (trying to add to pool %s)",
				task.preemptionPolicy(), task, Utilities.getFullName(pool)
			);
		}
		return (ResourceUnitEntityServiceSubtask)task;
	}
	
	/**
	 * Advances the iterator once; tasks with any other policy are skipped and stay in the list.
	 */
	private static void terminateServingTask(Iterator<ResourceUnitTask> iter) {
		ResourceUnitTask t = iter.next();
		if (t.preemptionPolicy() == TaskPreemptionPolicy.PP_TERMINATE_SERVING) {
			t.onTerminate();
			t.setUnit(null);
			iter.remove();
		}
	}

	/**
	 * The task is done: the unit leaves it and goes on with the next queued task, if any.
	 */
	final void finishTask(ResourceUnitTask task) {
		// If the task was only queued, the current task keeps running and nothing new is started.
		removeTask(task);
		if (currentUnitTask == null) {
			startNextQueuedTask();
		}
	}

	/** Removes the task: the current task is released, a queued task is dropped. */
	@Override
	public void removeTask(ResourceUnitTask task) {
	    // Releasing the current task leaves the unit idle; removing a queued task does not start
	    // anything.
	    if (task == currentUnitTask) {
	        switchTask(null, null);
	    } else if (waitingTasks != null) {
	    	waitingTasks.remove(task);
		}
	}

	@Override
	@MireMexInternalAPI
	public final ResourceUnitTask currentTask() {
		return this.currentUnitTask();
	}
	
	@Override
	public final ResourceTaskType currentTaskType() {
		ResourceUnitTask task = currentTask();
		if (task != null) {
			return task.taskType();
		} else {
			return null;
		}
	}
	
	@MireMexInternalAPI
	public final double currentTaskStartTime() {
		return taskStartTime;
	}
	
	final ResourceUnitTask currentUnitTask() {
		return currentUnitTask;
	}
	
	private boolean isCurrentOrQueued(ResourceUnitTask task) {
		return this.currentUnitTask == task || (waitingTasks != null && waitingTasks.contains(task));
	}
	
	@Override
	public Agent getServicedEntity() {
		Agent entity = null;
		ResourceUnitTask task = currentTask();
		if (task instanceof ResourceUnitEntityServiceSubtask) {
			entity =  ((ResourceUnitEntityServiceSubtask)task).getEntity();
		}
		return entity;
	}
	
	/**
	 * Returns the agent associated with the current task.
	 */
	final Agent getCurrentTaskOwner() {
		return ExtensionKeys.entityOf(currentTask());
	}
	
	@Override
	public void setHomeLocation(INode node) {
		// A spot is kept when it is already on the same node; otherwise it is released, and a null
		// node leaves the unit with no home.
		if (homeSpot != null && homeSpot.node != node) {
			pool.config().homeLocations.release(homeSpot);
			homeSpot = null;
		}
		
		if (homeSpot == null && node != null) {
			homeSpot = pool.config().homeLocations.acquire(node, getAgent());
		}
	}
	
	final void attachHomeSpot(HomeLocation spot) {
		if (this.homeSpot != null)
			error("homeLocation != null");
		
		// The rotation part the unit does not set automatically is marked NaN on the spot before
		// the unit is placed on the spot's node.
		if (!isAutomaticHorizontalRotation()) {
			spot.rotation = Double.NaN;
		} else if (!getAgent().isAutomaticVerticalRotation()) {
			spot.verticalRotation = Double.NaN;
		}
		
		this.homeSpot = spot;
		setNetworkNode(spot.node, spot);
	}
	
	@Override
	public INode getHomeLocation() {
		return (homeSpot != null) ? homeSpot.node:null;
	}
	
	@Override
	public void setHomePosition(double x, double y) {
		setHomePosition(x, y, 0.);
	}
	
	@Override
	public void setHomePosition(double x, double y, double z) {
		// A spot tied to a network node is returned to the pool; a free spot with no node is
		// reused and only its coordinates change.
		if (homeSpot != null && homeSpot.node != null) {
			pool.config().homeLocations.release(homeSpot);
			homeSpot = null;
		}
		
		if (homeSpot == null) {
			homeSpot = new HomeLocation();
		}
		
		homeSpot.setLocation(x, y, z);
	}
	
	@Override
	public double getHomeX() {
		// Without a home location all home coordinates and rotation read as 0.
		return homeSpot != null ? homeSpot.x : 0.;
	}

	@Override
	public double getHomeY() {
		return homeSpot != null ? homeSpot.y : 0.;
	}

	@Override
	public double getHomeZ() {
		return homeSpot != null ? homeSpot.z : 0.;
	}

	@Override
	public double getHomeRotation() {
		return homeSpot != null ? homeSpot.rotation : 0.;
	}
	
	@Override
	public void setAttached(boolean newMode) {
		if (!(currentUnitTask instanceof ResourceUnitEntityServiceSubtask)) {
			error("ResourceUnit should be occupied with entity-service task");
		}
		ResourceUnitEntityServiceSubtask serviceTask = (ResourceUnitEntityServiceSubtask)currentUnitTask;
		
		// True attaches the unit to the entity it serves; false detaches it from whatever carrier
		// it has.
		setAttached(newMode ? serviceTask.getEntity() : null);
	}
	
	public void setAttached(Agent newCarrier) {		
		if (!(currentUnitTask instanceof ResourceUnitEntityServiceSubtask)) {
			error("ResourceUnit should be occupied with entity-service task");
		}
		ResourceUnitEntityServiceSubtask serviceTask = (ResourceUnitEntityServiceSubtask)currentUnitTask;
		
		// True only when detaching from an existing carrier. Its location is captured before
		// attachTo, while getNetworkNode still reports the carrier's node and updatePosition still
		// copies the carrier's position.
		boolean wasAttached = newCarrier == null && serviceTask.getAttachedTo() != null;
		
		INode node = null;
		INetwork network = null;
		if (wasAttached) {
			/* If we are detaching, take the position of the agent on which
			 * we have been attached (the old carrier), so the resource does not
			 * jump 'back' on detach.
			 */
			updatePosition();
			node = getNetworkNode();
			network = getNetwork();
		}
			
		serviceTask.attachTo(newCarrier);
		
		if (wasAttached) {
			/* If we are detaching, leave the resource on the old carrier's node,
			 * or on its network if the carrier has no node.
			 */		
			setNetworkNode(node);
			if (node == null)
				setNetwork(network);
		}
	}
	
	final Agent getAttachedAgent() {
		return currentUnitTask instanceof ResourceUnitEntityServiceSubtask 
			? ((ResourceUnitEntityServiceSubtask)currentUnitTask).getAttachedTo() 
			: null;
	}
	
	@Override
	public boolean isAttached() {
		if (!(currentUnitTask instanceof ResourceUnitEntityServiceSubtask)) {
			return false;
		} else {
			ResourceUnitEntityServiceSubtask serviceTask = (ResourceUnitEntityServiceSubtask)currentUnitTask;
			// Attached here means attached to the very entity being served; being carried by
			// another agent reports false.
			return serviceTask.getAttachedTo() == serviceTask.getEntity();
		}
	}
	
	@Override
	public double getAnimationX() {
		double x = super.getAnimationX();
		if (currentUnitTask instanceof ResourceUnitEntityServiceSubtask) {
			ResourceUnitEntityServiceSubtask serviceAssignment = (ResourceUnitEntityServiceSubtask)currentUnitTask;
			Agent carrier = serviceAssignment.getAttachedTo();
			int indexOnCarrier = serviceAssignment.getSlotIndex();
			// Each attached unit is drawn behind its carrier along the carrier's heading, one
			// offset step per slot. Example: rotation 0, offsetForAttachedUnits 10, slot 1 gives
			// an offset of 20, so x drops by 20 and y is unchanged.
			if (carrier != null && indexOnCarrier >= 0) {
				double rotation = carrier.getRotation();
				double offset = (indexOnCarrier + 1) * pool.config().offsetForAttachedUnits;
				x -= (Math.cos(rotation) * offset);
			}
		}
		return x;
	}

	@Override
	public double getAnimationY() {
		double y = super.getAnimationY();
		if (currentUnitTask instanceof ResourceUnitEntityServiceSubtask) {
			ResourceUnitEntityServiceSubtask serviceAssignment = (ResourceUnitEntityServiceSubtask)currentUnitTask;
			Agent carrier = serviceAssignment.getAttachedTo();
			int indexOnCarrier = serviceAssignment.getSlotIndex();
			// The same slot offset as in getAnimationX, using the sine of the carrier's rotation.
			if (carrier != null && indexOnCarrier >= 0) {
				double rotation = carrier.getRotation();
				double offset = (indexOnCarrier + 1) * pool.config().offsetForAttachedUnits;
				y -= (Math.sin(rotation) * offset);
			}
		}
		return y;
	}

	@Override
	public Position getAnimationPosition(Position outResult) {
		outResult = super.getAnimationPosition(outResult);
		if (currentUnitTask instanceof ResourceUnitEntityServiceSubtask) {
			ResourceUnitEntityServiceSubtask serviceAssignment = (ResourceUnitEntityServiceSubtask)currentUnitTask;
			Agent carrier = serviceAssignment.getAttachedTo();
			int indexOnCarrier = serviceAssignment.getSlotIndex();
			// Applies both slot offsets to the position from the superclass, the same way
			// getAnimationX and getAnimationY do.
			if (carrier != null && indexOnCarrier >= 0) {
				double rotation = carrier.getRotation();
				double offset = (indexOnCarrier + 1) * pool.config().offsetForAttachedUnits;
				outResult.x -= (Math.cos(rotation) * offset);
				outResult.y -= (Math.sin(rotation) * offset);
			}
		}
		return outResult;
	}
	
	@Override
	public void updatePosition() {
		// While carried, the unit copies the carrier's position: only XYZ if horizontal rotation
		// is not automatic, XYZ plus rotation if only vertical rotation is not automatic,
		// otherwise the full position. The early return skips the normal movement update.
		if (currentUnitTask instanceof ResourceUnitEntityServiceSubtask) {
			ResourceUnitEntityServiceSubtask attachedUnitAssignment = (ResourceUnitEntityServiceSubtask)currentUnitTask;
			Agent agent = attachedUnitAssignment.getAttachedTo();
			if (agent != null) {
				Position xyzr = agent.getPosition();
				Agent localAgent = getAgent();
				if (!isAutomaticHorizontalRotation()) {
					localAgent.setXYZ(xyzr);
				} else if (!getAgent().isAutomaticVerticalRotation()) {
					localAgent.setXYZ(xyzr);
					localAgent.setRotation(xyzr.rotation);
				} else {
					localAgent.setPosition(xyzr);
				}
				return;
			}
		}
		super.updatePosition();
	}

	@Override
	public INode getNetworkNode() {
		if (currentUnitTask instanceof ResourceUnitEntityServiceSubtask) {
			ResourceUnitEntityServiceSubtask attachedTask = (ResourceUnitEntityServiceSubtask)currentUnitTask;
			Agent attachedTo = attachedTask.getAttachedTo();
			// A carried unit reports the carrier's node rather than its own.
			if (attachedTo != null) {
				return attachedTo.getNetworkNode();
			}
		}
		return super.getNetworkNode();
	}
	
	@Override
	public void setNetworkNode(INode node) {
		checkNotAttached();
		super.setNetworkNode(node);
	}

	@Override
	public void setNetworkNode(INode node, Point pt) {
		checkNotAttached();
		super.setNetworkNode(node, pt);
	}
	
	@Override
	public void setNetwork(INetwork network) {
		checkNotAttached();
		super.setNetwork(network);
	}
	
	/**
	 * Guards the network setters, since an attached unit's location is driven by its carrier.
	 */
	private void checkNotAttached() {
		if (isAttached()) {
			error("This operation is not supported for attached resource units");
		}
	}

	/**
	 * @return true if I currently serve for the specified service owner,
	 * or false if I serve for some other agent or no task at all.
	 */
	final boolean isServicedBy(Agent serviceOwner) {
		// Compares the seizing agent of the service task by identity.
		ResourceUnitTask task = currentTask();
		return task instanceof ResourceUnitEntityServiceSubtask && 
							((ResourceUnitEntityServiceSubtask)task).serviceTask.seize == serviceOwner;
	}
}
