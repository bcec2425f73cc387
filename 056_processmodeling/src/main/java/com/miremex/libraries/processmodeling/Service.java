/*
 * Combines three embedded blocks, a Seize, a Delay and a Release, into one flowchart block. Agents
 * arriving at the in port wait in the Seize queue until resource units are granted, spend the
 * delay time in the Delay, then have their units freed by the Release and leave through out.
 * Timed-out and preempted agents leave through outTimeout and outPreempted, which map onto the
 * Seize. Each user-facing parameter is a public field whose setter pushes the value into the
 * matching embedded block before calling onChange, and the embedded blocks reach the overridable
 * functions and action hooks through anonymous subclasses that call back into this Service.
 * doCreate needs the blocks to exist already; the rest of the class draws the icon and answers
 * canvas clicks.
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
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A service is a unit designed to model such systems where items enter
 * (possibly queue up), occupy a resource for a certain time and then leave.
 * Service allows a possibility of priority-based preemption and enforcing
 * time limit.
 */
public class Service<T extends Agent> extends DEBlockResCompatible implements EntityContainer<T>,EntityLocationUpdater,ResourceCompatibleBlock
{

/**
 * Default for seizeFromOnePool. setParametersToDefaultValues assigns it to the field without the
 * setter, so the embedded Seize receives it only later, when copySeizeSettings runs during
 * doCreate.
 */
@MireMexInternalCodegenAPI
public boolean _seizeFromOnePool_DefaultValue_xjal() {
	return false;
}

/**
 * Writing this public field directly bypasses set_seizeFromOnePool, so an already created Seize
 * keeps its old value until a setter, a refresh or copySeizeSettings copies the field into it.
 */
public boolean seizeFromOnePool;

/**
 * An unchanged value returns at once, so repeated assignments trigger neither the Seize update nor
 * onChange. Otherwise the field is stored, pushed into seize, and only then is onChange called, so
 * anything reacting to the change already sees the updated embedded block. The embedded seize must
 * already exist here.
 */
public void set_seizeFromOnePool(final boolean seizeFromOnePool) {
	if( seizeFromOnePool == this.seizeFromOnePool )
		return;

	this.seizeFromOnePool = seizeFromOnePool;

	updateSeizeFromOnePool();

	onChange();
}

/**
 * Re-pushes the current field value into seize with no equality check and no onChange call.
 */
private void refreshSeizeFromOnePool() {
	updateSeizeFromOnePool();
}

/**
 * The Seize's own setter is used rather than its field, unlike copySeizeSettings, which writes the
 * Seize fields directly before the block is created.
 */
@MireMexInternalCodegenAPI
private void updateSeizeFromOnePool() {
	final boolean seizeFromOnePool = this.seizeFromOnePool;
	seize.set_seizeFromOnePool(seizeFromOnePool);

}

/**
 * Function returns sets of resource pools the agent needs for processing.
 *
 * @param agent processed agent
 * @return sets of pools
 */
public ResourcePool[][] resourceSets(final T agent) {
	// Default is a single empty set of pools. The embedded Seize reaches this through
	// getResourceSets, so a subclass that overrides this method changes what the Seize asks for.
	return new ResourcePool[][] {{}};
}

/**
 * Selects a resource pool to seize units from
 *
 * @param agent processed agent
 * @return selected resource pool
 */
public ResourcePool resourcePool(final T agent) {
	// Default null pool. The Seize reaches it through getResourcePool.
	return null;
}

/**
 * This function returns quantity of resource required by the current agent.
 *
 * @param agent processed agent
 * @return required quantity
 */
public int resourceQuantity(final T agent) {
	// Each agent asks for one unit by default. The Seize reads the value through
	// getResourceQuantity.
	return 1;
}

@MireMexInternalCodegenAPI
public int _queueCapacity_DefaultValue_xjal() {
	// Default queue capacity of 100. The Seize names the same setting capacity, as the update
	// method and copySeizeSettings show.
	return 100;
}

/**
 * Capacity of the seize queue
 */
public int queueCapacity;

/**
 * Same early return, store, push and onChange sequence as the other setters. The value lands in
 * the Seize's capacity, not in a field named queueCapacity.
 */
public void set_queueCapacity(final int queueCapacity) {
	if( queueCapacity == this.queueCapacity )
		return;

	this.queueCapacity = queueCapacity;

	updateQueueCapacity();

	onChange();
}

private void refreshQueueCapacity() {
	updateQueueCapacity();
}

@MireMexInternalCodegenAPI
private void updateQueueCapacity() {
	final int queueCapacity = this.queueCapacity;
	// Maps the Service parameter onto the Seize's capacity setter, the only place the two names
	// differ.
	seize.set_capacity(queueCapacity);

}

/**
 * Default false. This value governs only the Seize queue, because copyDelaySettings fixes the
 * Delay's own maximumCapacity to true.
 */
@MireMexInternalCodegenAPI
public boolean _maximumCapacity_DefaultValue_xjal() {
	return false;
}

/**
 * Mirrored into seize.maximumCapacity. getShapeWidth also passes the Seize copy to
 * ShapeStyles.barWidth when sizing the queue bar.
 */
public boolean maximumCapacity;

/**
 * Returns early on an equal value. Otherwise it stores the field, forwards it to seize, then calls
 * onChange.
 */
public void set_maximumCapacity(final boolean maximumCapacity) {
	if( maximumCapacity == this.maximumCapacity )
		return;

	this.maximumCapacity = maximumCapacity;

	updateMaximumCapacity();

	onChange();
}

private void refreshMaximumCapacity() {
	updateMaximumCapacity();
}

@MireMexInternalCodegenAPI
private void updateMaximumCapacity() {
	final boolean maximumCapacity = this.maximumCapacity;
	// Only the Seize receives this flag. The Delay keeps the value copyDelaySettings gave it.
	seize.set_maximumCapacity(maximumCapacity);

}

/**
 * This function returns time the entity should stay in Delay
 *
 * @param agent processed agent
 * @return delay time
 */
@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
public double delayTime(final T agent) {
	// Default duration comes from triangular(0.5, 1, 1.5). getUnitsOf_delayTime and the
	// two-argument overload read the returned number as seconds.
	return triangular(0.5, 1, 1.5);
}

/**
 * Final, so subclasses change only the one-argument function. Its result is always taken to be in
 * SECOND and converted into the requested unit. getDelayTime asks for SECOND, so the Delay
 * receives the user's value in seconds.
 */
public final double delayTime(final T agent, final TimeUnits timeUnit) {
	final double value = delayTime(agent);
	return SECOND.convertTo(value, timeUnit);
}

@MireMexInternalCodegenAPI
public TimeUnits getUnitsForCodeOf_delayTime() {
	return SECOND;
}

@MireMexInternalCodegenAPI
public TimeUnits getUnitsOf_delayTime() {
	// Reports the same unit as getUnitsForCodeOf_delayTime for the delayTime parameter.
	return SECOND;
}

/**
 * Whether the seized unit is sent to the agent
 *
 * @param agent processed agent (stored in the block)
 * @param unit seized resource unit
 * @return whether the unit is sent
 */
public boolean sendResources(final T agent, final Agent unit) {
	// Default false. canSendAndMoveHome evaluates this before movingGoHome, so while it returns
	// false the Release never calls movingGoHome.
	return false;
}

@MireMexInternalCodegenAPI
public Seize.DestinationType _destinationType_DefaultValue_xjal() {
	// Default destination is DEST_ENTITY, so with sendResources enabled the seized units go to the
	// agent unless the type is changed.
	return DEST_ENTITY;
}

/**
 * Read by copySeizeSettings at creation and pushed into seize by set_destinationType afterwards.
 * drawParameters shows it and inspectParameterAt makes it inspectable.
 */
public Seize.DestinationType destinationType;
/**
 * The DEST_, PP_, USAGE_, WPP_ and WRAP_UP_ constants re-export engine and library enum values
 * under this class. drawPlainVariables draws them and inspectPlainVariableAt inspects them by
 * these exact names.
 */
public static final Seize.DestinationType DEST_NODE = Seize.DestinationType.DEST_NODE;
public static final Seize.DestinationType DEST_ENTITY = Seize.DestinationType.DEST_ENTITY;
public static final Seize.DestinationType DEST_ATTRACTOR = Seize.DestinationType.DEST_ATTRACTOR;
public static final TaskPreemptionPolicy PP_NO_PREEMPTION = TaskPreemptionPolicy.PP_NO_PREEMPTION;

public static final TaskPreemptionPolicy PP_TERMINATE_SERVING = TaskPreemptionPolicy.PP_TERMINATE_SERVING;

public static final TaskPreemptionPolicy PP_SEIZE_ANY_RESOURCE = TaskPreemptionPolicy.PP_SEIZE_ANY_RESOURCE;

public static final TaskPreemptionPolicy PP_WAIT_FOR_ORIGINAL_RESOURCE = TaskPreemptionPolicy.PP_WAIT_FOR_ORIGINAL_RESOURCE;

public static final TaskPreemptionPolicy PP_CONTINUE_WITHOUT_RESOURCE = TaskPreemptionPolicy.PP_CONTINUE_WITHOUT_RESOURCE;

/**
 * Compares enum references, so setting the current type again skips the Seize update and onChange.
 */
public void set_destinationType(final Seize.DestinationType destinationType) {
	if( destinationType == this.destinationType )
		return;

	this.destinationType = destinationType;

	updateDestinationType();

	onChange();
}

private void refreshDestinationType() {
	updateDestinationType();
}

@MireMexInternalCodegenAPI
private void updateDestinationType() {
	final Seize.DestinationType destinationType = this.destinationType;
	// Forwards the new type through the Seize setter while the block is live.
	seize.set_destinationType(destinationType);

}

/**
 * Returns the destination node for the unit
 *
 * @param agent processed agent
 * @param unit resource unit
 * @return destination node
 */
public INode destinationNode(final T agent, final Agent unit) {
	// Default null. The Seize obtains it per agent and unit through getDestinationNode.
	return null;
}

/**
 * Returns the destination attractor for the unit
 *
 * @param agent processed agent
 * @param unit resource unit
 * @return destination attractor
 */
public Attractor destinationAttractor(final T agent, final Agent unit) {
	// Default null. The Seize reaches it through getDestinationAttractor.
	return null;
}

/**
 * Whether the unit returns home after finishing the task.
 *
 * @param entity processed agent
 * @param unit resource unit
 * @return whether the unit should return home
 */
public boolean movingGoHome(final Agent entity, final Agent unit) {
	// Default true. The Release calls canSendAndMoveHome, which consults this only when
	// sendResources(agent, unit) is true. With sendResources false the result is false whatever
	// this returns.
	return true;
}

@MireMexInternalCodegenAPI
public AnimationStaticLocationProvider _entityLocationQueue_DefaultValue_xjal() {
	// No location provider by default. copySeizeSettings then hands null to the Seize.
	return null;
}

/**
 * Location of entities waiting in the queue
 */
public AnimationStaticLocationProvider entityLocationQueue;

/**
 * Compared by reference with ==, so only a different provider object triggers the Seize update and
 * onChange. An equal but distinct object still counts as a change.
 */
public void set_entityLocationQueue(final AnimationStaticLocationProvider entityLocationQueue) {
	if( entityLocationQueue == this.entityLocationQueue )
		return;

	this.entityLocationQueue = entityLocationQueue;

	updateEntityLocationQueue();

	onChange();
}

private void refreshEntityLocationQueue() {
	updateEntityLocationQueue();
}

@MireMexInternalCodegenAPI
private void updateEntityLocationQueue() {
	final AnimationStaticLocationProvider entityLocationQueue = this.entityLocationQueue;
	// The queue location belongs to the Seize, because waiting agents are held there.
	seize.set_entityLocationQueue(entityLocationQueue);

}

@MireMexInternalCodegenAPI
public AnimationStaticLocationProvider _entityLocationDelay_DefaultValue_xjal() {
	// Default null, passed to the Delay by copyDelaySettings as its entityLocation.
	return null;
}

/**
 * Location of entities in the delay
 */
public AnimationStaticLocationProvider entityLocationDelay;

/**
 * Same sequence as the other setters, but the target is the Delay, not the Seize.
 */
public void set_entityLocationDelay(final AnimationStaticLocationProvider entityLocationDelay) {
	if( entityLocationDelay == this.entityLocationDelay )
		return;

	this.entityLocationDelay = entityLocationDelay;

	updateEntityLocationDelay();

	onChange();
}

private void refreshEntityLocationDelay() {
	updateEntityLocationDelay();
}

@MireMexInternalCodegenAPI
private void updateEntityLocationDelay() {
	final AnimationStaticLocationProvider entityLocationDelay = this.entityLocationDelay;
	// The Delay calls the setting entityLocation. This is the only setter that updates the Delay
	// alone.
	delay.set_entityLocation(entityLocationDelay);

}

/**
 * This function returns priority of the agent
 *
 * @param agent processed agent
 * @return priority
 */
public double priority(final T agent) {
	// Default priority 0 for every agent. The Seize reads it through getPriority.
	return 0;
}

/**
 * This function defines whether the task may preempt other tasks
 *
 * @param agent processed agent
 * @return whether the agent may preempt other tasks
 */
public boolean taskMayPreemptOtherTasks(final T agent) {
	// Default true. The Seize reads it through mayPreemptOtherTasks.
	return true;
}

/**
 * This function defines the task preemption policy
 *
 * @param agent processed agent
 * @return preemption policy
 */
public TaskPreemptionPolicy taskPreemptionPolicy(final T agent) {
	// Default policy is PP_NO_PREEMPTION. The Seize obtains it through getTaskPreemptionPolicy.
	return PP_NO_PREEMPTION;
}

/**
 * This function returns the Enter block for terminated tasks.
 *
 * @param agent processed agent
 * @param unit resource unit
 * @return Enter block for the terminated tasks
 */
public Enter terminatedTasksEnter(final T agent, final Agent unit) {
	// Default null. The Seize reaches it through getTerminatedTasksEnter.
	return null;
}

@MireMexInternalCodegenAPI
public boolean _suspendResumeEntities_DefaultValue_xjal() {
	// The only boolean parameter besides restoreEntityLocationOnExit that defaults to true.
	return true;
}

public boolean suspendResumeEntities;

/**
 * Stores the flag, forwards it to seize, then calls onChange. An equal value returns early.
 */
public void set_suspendResumeEntities(final boolean suspendResumeEntities) {
	if( suspendResumeEntities == this.suspendResumeEntities )
		return;

	this.suspendResumeEntities = suspendResumeEntities;

	updateSuspendResumeEntities();

	onChange();
}

private void refreshSuspendResumeEntities() {
	updateSuspendResumeEntities();
}

@MireMexInternalCodegenAPI
private void updateSuspendResumeEntities() {
	final boolean suspendResumeEntities = this.suspendResumeEntities;
	// Only the Seize receives this flag.
	seize.set_suspendResumeEntities(suspendResumeEntities);

}

/**
 * This function returns wrap-up task policy
 *
 * @see #wrapUpTaskPriority(Agent, Agent) 
 * @see #wrapUpTaskPreemptionPolicy(Agent, Agent) 
 * @param agent processed agent
 * @return wrap-up task policy
 */
public WrapUpPolicy wrapUpTaskPolicyType(final T agent, final Agent unit) {
	// Default WRAP_UP_ALWAYS. Reached by the embedded Release through getWrapUpTaskPolicyType,
	// together with wrapUpTaskPriority and wrapUpTaskPreemptionPolicy.
	return WRAP_UP_ALWAYS;
}

/**
 * This function returns a priority of a wrap-up task
 *
 * @see #wrapUpTaskPolicyType(Agent, Agent) 
 * @see #wrapUpTaskPreemptionPolicy(Agent, Agent) 
 * @param agent processed agent
 * @return wrap up task priority
 */
public double wrapUpTaskPriority(final T agent, final Agent unit) {
	// Default 0. The Release reads it through getWrapUpTaskPriority.
	return 0.;
}

/**
 * This function returns a preemption policy of a wrap-up task
 *
 * @see #wrapUpTaskPolicyType(Agent, Agent) 
 * @see #wrapUpTaskPriority(Agent, Agent) 
 * @param agent processed agent
 * @return preemption policy
 */
public ResourcePreemptionPolicy wrapUpTaskPreemptionPolicy(final T agent, final Agent unit) {
	// Default WPP_NO_PREEMPTION, the alias for ResourcePreemptionPolicy.PP_NO_PREEMPTION, not the
	// TaskPreemptionPolicy constant of the same short name.
	return WPP_NO_PREEMPTION;
}

@MireMexInternalCodegenAPI
public boolean _customizeResourceChoice_DefaultValue_xjal() {
	// Default false. It is copied into the Seize together with the resourceChoiceCondition
	// function it relates to.
	return false;
}

public boolean customizeResourceChoice;

/**
 * Returns early on an unchanged value. Otherwise it stores, pushes into seize, then calls
 * onChange.
 */
public void set_customizeResourceChoice(final boolean customizeResourceChoice) {
	if( customizeResourceChoice == this.customizeResourceChoice )
		return;

	this.customizeResourceChoice = customizeResourceChoice;

	updateCustomizeResourceChoice();

	onChange();
}

private void refreshCustomizeResourceChoice() {
	updateCustomizeResourceChoice();
}

@MireMexInternalCodegenAPI
private void updateCustomizeResourceChoice() {
	final boolean customizeResourceChoice = this.customizeResourceChoice;
	// Pushes the flag into the Seize through its setter.
	seize.set_customizeResourceChoice(customizeResourceChoice);

}

/**
 * This function allows filtration from the list of available resource units, by
 * returning true
 *
 * @param agent processed agent
 * @param unit possible resource unit
 * @param pool possible resource pool
 * @return whether the unit is suitable
 */
public boolean resourceChoiceCondition(final T agent, final Agent unit, final ResourcePool pool) {
	// Accepts every candidate unit by default. The Seize calls it through isResourceChoiceAllowed
	// for each agent, unit and pool triple.
	return true;
}

@MireMexInternalCodegenAPI
public boolean _enableTimeout_DefaultValue_xjal() {
	// Timeouts are off by default. toString prints outTimeout only while this is true.
	return false;
}

public boolean enableTimeout;

/**
 * Stores the flag, forwards it to seize, and calls onChange. An equal value returns early.
 */
public void set_enableTimeout(final boolean enableTimeout) {
	if( enableTimeout == this.enableTimeout )
		return;

	this.enableTimeout = enableTimeout;

	updateEnableTimeout();

	onChange();
}

private void refreshEnableTimeout() {
	updateEnableTimeout();
}

@MireMexInternalCodegenAPI
private void updateEnableTimeout() {
	final boolean enableTimeout = this.enableTimeout;
	// The timeout belongs to the Seize, which owns the outTimeout port the Service maps.
	seize.set_enableTimeout(enableTimeout);

}

/**
 * This function returns the timeout after entering the element.
 *
 * @param agent processed agent
 * @return timeout
 */
@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
public double timeout(final T agent) {
	// Default of 100, read as seconds by the unit methods below and by getTimeout.
	return 100;
}

/**
 * Final, like the delayTime overload. The user value is always taken as SECOND and converted into
 * timeUnit. getTimeout requests SECOND, so the Seize gets the raw seconds.
 */
public final double timeout(final T agent, final TimeUnits timeUnit) {
	final double value = timeout(agent);
	return SECOND.convertTo(value, timeUnit);
}

@MireMexInternalCodegenAPI
public TimeUnits getUnitsForCodeOf_timeout() {
	return SECOND;
}

@MireMexInternalCodegenAPI
public TimeUnits getUnitsOf_timeout() {
	// Same unit as getUnitsForCodeOf_timeout for the timeout parameter.
	return SECOND;
}

@MireMexInternalCodegenAPI
public boolean _enablePreemption_DefaultValue_xjal() {
	// Preemption is off by default. toString lists outPreempted only while this is true.
	return false;
}

public boolean enablePreemption;

/**
 * Same early return, store, push and onChange order as the other setters.
 */
public void set_enablePreemption(final boolean enablePreemption) {
	if( enablePreemption == this.enablePreemption )
		return;

	this.enablePreemption = enablePreemption;

	updateEnablePreemption();

	onChange();
}

private void refreshEnablePreemption() {
	updateEnablePreemption();
}

@MireMexInternalCodegenAPI
private void updateEnablePreemption() {
	final boolean enablePreemption = this.enablePreemption;
	// Only the Seize receives this flag.
	seize.set_enablePreemption(enablePreemption);

}

@MireMexInternalCodegenAPI
public boolean _restoreEntityLocationOnExit_DefaultValue_xjal() {
	// Defaults to true, and unlike most parameters it is shared by two embedded blocks.
	return true;
}

public boolean restoreEntityLocationOnExit;

/**
 * One change updates both embedded blocks before onChange runs.
 */
public void set_restoreEntityLocationOnExit(final boolean restoreEntityLocationOnExit) {
	if( restoreEntityLocationOnExit == this.restoreEntityLocationOnExit )
		return;

	this.restoreEntityLocationOnExit = restoreEntityLocationOnExit;

	updateRestoreEntityLocationOnExit();

	onChange();
}

private void refreshRestoreEntityLocationOnExit() {
	updateRestoreEntityLocationOnExit();
}

@MireMexInternalCodegenAPI
private void updateRestoreEntityLocationOnExit() {
	// Seize and Delay both receive the value, so an agent leaving either stage follows the same
	// location rule.
	final boolean restoreEntityLocationOnExit = this.restoreEntityLocationOnExit;
	seize.set_restoreEntityLocationOnExit(restoreEntityLocationOnExit);
	delay.set_restoreEntityLocationOnExit(restoreEntityLocationOnExit);

}

@MireMexInternalCodegenAPI
public boolean _forceStatisticsCollection_DefaultValue_xjal() {
	// Statistics are not forced by default. utilization then depends on whether the Delay has
	// statsUtilization at all.
	return false;
}

/**
 * Forces statistics collection in the embedded Seize and Delay blocks
 */
public boolean forceStatisticsCollection;

/**
 * Returns early on an equal value. Otherwise the new flag reaches both Seize and Delay before
 * onChange.
 */
public void set_forceStatisticsCollection(final boolean forceStatisticsCollection) {
	if( forceStatisticsCollection == this.forceStatisticsCollection )
		return;

	this.forceStatisticsCollection = forceStatisticsCollection;

	updateForceStatisticsCollection();

	onChange();
}

private void refreshForceStatisticsCollection() {
	updateForceStatisticsCollection();
}

@MireMexInternalCodegenAPI
private void updateForceStatisticsCollection() {
	// Both embedded blocks get the flag. utilization and resetStats, however, use only the Delay's
	// statistics.
	final boolean forceStatisticsCollection = this.forceStatisticsCollection;
	seize.set_forceStatisticsCollection(forceStatisticsCollection);
	delay.set_forceStatisticsCollection(forceStatisticsCollection);

}

/**
 * Returns usage state of wrap-up tasks
 *
 * @param agent       processed agent
 * @param unit        resource unit
 * @return wrap-up usage state
 */
public ResourceUsageState wrapUpUsageState(final T agent, final Agent unit) {
	// Default USAGE_BUSY. The Release reads it through getWrapUpUsageState.
	return USAGE_BUSY;
}

/**
 * USAGE_ constants alias ResourceUsageState values for wrapUpUsageState overrides.
 */
public static final ResourceUsageState USAGE_BUSY = ResourceUsageState.USAGE_BUSY;
public static final ResourceUsageState USAGE_IDLE = ResourceUsageState.USAGE_IDLE;
public static final ResourceUsageState USAGE_NOT_COUNTED = ResourceUsageState.USAGE_NOT_COUNTED;
/**
 * Wrap-up task policy. No preemption occurs on this wrap-up task
 */
public static final ResourcePreemptionPolicy WPP_NO_PREEMPTION = ResourcePreemptionPolicy.PP_NO_PREEMPTION;
/**
 * Wrap-up task policy. Preempted wrap-up task is terminated.
 */
public static final ResourcePreemptionPolicy WPP_TERMINATE = ResourcePreemptionPolicy.PP_TERMINATE;
/**
 * WRAP_UP_ constants alias WrapUpPolicy values for wrapUpTaskPolicyType overrides.
 */
public static final WrapUpPolicy WRAP_UP_ALWAYS = WrapUpPolicy.WRAP_UP_ALWAYS;
public static final WrapUpPolicy WRAP_UP_IF_NO_TASKS = WrapUpPolicy.WRAP_UP_IF_NO_TASKS;
public static final WrapUpPolicy WRAP_UP_PRIORITY_BASED = WrapUpPolicy.WRAP_UP_PRIORITY_BASED;

/**
 * Empty by default. The embedded Seize's onEnter reaches it through fireOnEnter when an agent
 * enters the queue stage.
 */
public void onEnter(final T agent) {
}

/**
 * Empty hook, called from the Seize's onExitTimeout through fireOnExitTimeout.
 */
public void onExitTimeout(final T agent) {
}

/**
 * Empty hook, called from the Seize's onExitPreempted through fireOnExitPreempted.
 */
public void onExitPreempted(final T agent) {
}

/**
 * Empty hook, called from the Seize through fireOnSeizeUnit with the agent and the granted unit.
 */
public void onSeizeUnit(final T agent, final Agent unit) {
}

/**
 * Empty hook. enterDelay calls it only after the agent's activity type has been set to WORK, and
 * it receives the delay time the Delay reported.
 */
public void onEnterDelay(final T agent, final double delayTime) {
}

/**
 * Empty hook, called from the Delay's onAtExit through fireOnAtExit.
 */
public void onAtExit(final T agent) {
}

/**
 * Empty hook. It is wired to the Release's onExit, not to the Seize or the Delay.
 */
public void onExit(final T agent) {
}

/**
 * Empty hook, called from the Seize through fireOnTaskTerminated.
 */
public void onTaskTerminated(final T agent, final Agent unit) {
}

public void onTaskSuspended(final T agent, final Agent unit) {
}

public void onTaskResumed(final T agent, final Agent unit) {
}

/**
 * A single hook for removals from both stages: the Seize calls it through fireOnRemove and the
 * Delay through fireOnRemoveFromDelay, so an override cannot tell which stage the agent left.
 */
@Override
public void onRemove(final T agent) {
}

@Override
public void setParametersToDefaultValues() {
	super.setParametersToDefaultValues();

	seizeFromOnePool = _seizeFromOnePool_DefaultValue_xjal();
	queueCapacity = _queueCapacity_DefaultValue_xjal();
	maximumCapacity = _maximumCapacity_DefaultValue_xjal();
	destinationType = _destinationType_DefaultValue_xjal();
	entityLocationQueue = _entityLocationQueue_DefaultValue_xjal();
	entityLocationDelay = _entityLocationDelay_DefaultValue_xjal();
	suspendResumeEntities = _suspendResumeEntities_DefaultValue_xjal();
	customizeResourceChoice = _customizeResourceChoice_DefaultValue_xjal();
	enableTimeout = _enableTimeout_DefaultValue_xjal();
	enablePreemption = _enablePreemption_DefaultValue_xjal();
	restoreEntityLocationOnExit = _restoreEntityLocationOnExit_DefaultValue_xjal();
	forceStatisticsCollection = _forceStatisticsCollection_DefaultValue_xjal();

}
@Override
public boolean setParameter(final String name, final Object value, final boolean callSetter) {
	switch( name ) {
			
		case "seizeFromOnePool":
			if( callSetter ) {
				set_seizeFromOnePool((Boolean)value);
			} else {
				this.seizeFromOnePool = (Boolean)value;
			}
			return true;
			
		case "queueCapacity":
			if( callSetter ) {
				set_queueCapacity(((Number)value).intValue());
			} else {
				this.queueCapacity = ((Number)value).intValue();
			}
			return true;
			
		case "maximumCapacity":
			if( callSetter ) {
				set_maximumCapacity((Boolean)value);
			} else {
				this.maximumCapacity = (Boolean)value;
			}
			return true;
			
		case "destinationType":
			if( callSetter ) {
				set_destinationType((Seize.DestinationType)value);
			} else {
				this.destinationType = (Seize.DestinationType)value;
			}
			return true;
			
		case "entityLocationQueue":
			if( callSetter ) {
				set_entityLocationQueue((AnimationStaticLocationProvider)value);
			} else {
				this.entityLocationQueue = (AnimationStaticLocationProvider)value;
			}
			return true;
			
		case "entityLocationDelay":
			if( callSetter ) {
				set_entityLocationDelay((AnimationStaticLocationProvider)value);
			} else {
				this.entityLocationDelay = (AnimationStaticLocationProvider)value;
			}
			return true;
			
		case "suspendResumeEntities":
			if( callSetter ) {
				set_suspendResumeEntities((Boolean)value);
			} else {
				this.suspendResumeEntities = (Boolean)value;
			}
			return true;
			
		case "customizeResourceChoice":
			if( callSetter ) {
				set_customizeResourceChoice((Boolean)value);
			} else {
				this.customizeResourceChoice = (Boolean)value;
			}
			return true;
			
		case "enableTimeout":
			if( callSetter ) {
				set_enableTimeout((Boolean)value);
			} else {
				this.enableTimeout = (Boolean)value;
			}
			return true;
			
		case "enablePreemption":
			if( callSetter ) {
				set_enablePreemption((Boolean)value);
			} else {
				this.enablePreemption = (Boolean)value;
			}
			return true;
			
		case "restoreEntityLocationOnExit":
			if( callSetter ) {
				set_restoreEntityLocationOnExit((Boolean)value);
			} else {
				this.restoreEntityLocationOnExit = (Boolean)value;
			}
			return true;
			
		case "forceStatisticsCollection":
			if( callSetter ) {
				set_forceStatisticsCollection((Boolean)value);
			} else {
				this.forceStatisticsCollection = (Boolean)value;
			}
			return true;
			

	}
	// Names not declared here, including unknown ones, are handled by the superclass.
	return super.setParameter(name, value, callSetter);
}

@Override
@SuppressWarnings("unchecked")
public <T> T getParameter(final String name) {
	switch( name ) {
		
		case "seizeFromOnePool":
			return (T)(Boolean)seizeFromOnePool;
			
		case "queueCapacity":
			return (T)(Integer)queueCapacity;
			
		case "maximumCapacity":
			return (T)(Boolean)maximumCapacity;
			
		case "destinationType":
			return (T)destinationType;
			
		case "entityLocationQueue":
			return (T)entityLocationQueue;
			
		case "entityLocationDelay":
			return (T)entityLocationDelay;
			
		case "suspendResumeEntities":
			return (T)(Boolean)suspendResumeEntities;
			
		case "customizeResourceChoice":
			return (T)(Boolean)customizeResourceChoice;
			
		case "enableTimeout":
			return (T)(Boolean)enableTimeout;
			
		case "enablePreemption":
			return (T)(Boolean)enablePreemption;
			
		case "restoreEntityLocationOnExit":
			return (T)(Boolean)restoreEntityLocationOnExit;
			
		case "forceStatisticsCollection":
			return (T)(Boolean)forceStatisticsCollection;
			

	}
	// Any name outside the twelve declared here is looked up by the superclass.
	return super.getParameter(name);
}

/**
 * Static, so all Service instances share one array once it has been built.
 */
@MireMexInternalCodegenAPI
private static String[] parameterNamesCache;

@Override
public String[] getParameterNames() {
	// Built on the first call from the superclass names followed by the twelve names declared
	// here, in that fixed order. Later calls return the same array object, so callers must not
	// modify it.
	String[] result;
	if( (result = parameterNamesCache)==null ) {
		final List<String> parameterNames = new ArrayList<>(Arrays.asList(super.getParameterNames()));
		
		parameterNames.add("seizeFromOnePool");
		parameterNames.add("queueCapacity");
		parameterNames.add("maximumCapacity");
		parameterNames.add("destinationType");
		parameterNames.add("entityLocationQueue");
		parameterNames.add("entityLocationDelay");
		parameterNames.add("suspendResumeEntities");
		parameterNames.add("customizeResourceChoice");
		parameterNames.add("enableTimeout");
		parameterNames.add("enablePreemption");
		parameterNames.add("restoreEntityLocationOnExit");
		parameterNames.add("forceStatisticsCollection");
		
		parameterNamesCache = result = parameterNames.toArray( new String[parameterNames.size()] );
	}
	return result;
}

/**
 * Static cache shared by every Service instance. It stays null until the first
 * getElementDesciptors call.
 */
@MireMexInternalCodegenAPI
private static Map<String, IElementDescriptor> elementDescriptorsCache = null;

@MireMexInternalCodegenAPI
@Override
public Map<String, IElementDescriptor> getElementDesciptors() {
	// Computes the descriptors once from the superclass map and Service.class. Each later call, on
	// any instance, returns the same map.
	if( elementDescriptorsCache == null ) {
		elementDescriptorsCache = createElementDescriptors(super.getElementDesciptors(), Service.class);
	}
	return elementDescriptorsCache;
}

@MireMexInternalCodegenAPI
private static short shortCounter=0;

/**
 * Names embedded blocks by identity with ==, which matches only the current seize, delay and
 * release objects. Any other agent is named by the superclass.
 */
@Override
public String getNameOf(final Agent agent) {
	if( agent == seize ) 
		return "seize";
	if( agent == delay ) 
		return "delay";
	if( agent == release ) 
		return "release";
	return super.getNameOf(agent);
}

@Override
public AgentAnimationSettings getAnimationSettingsOf(final Agent agent) {
	return super.getAnimationSettingsOf(agent);
}

@Override
public String getNameOf(final AgentList<?> agentList) {
	return super.getNameOf(agentList);
}

@Override
public AgentAnimationSettings getAnimationSettingsOf(final AgentList<?> agentList) {
	return super.getAnimationSettingsOf(agentList);
}

/**
 * Embedded blocks
 */
@MireMexInternalAPI
public Seize<T> seize;

/**
 * Assigned by createEmbeddedBlocks and null until then. doCreate configures and creates it, and
 * several queries read it directly.
 */
@MireMexInternalAPI
public Delay<T> delay;

/**
 * Its seizeBlocks is set to the embedded seize in copyReleaseSettings, so it frees exactly the
 * units that seize granted.
 */
@MireMexInternalAPI
public Release<T> release;

/**
 * doCreate maps this outer port onto seize.in, so arriving agents enter the Seize queue first.
 */
public FlowchartMappedPort in = new FlowchartMappedPort(this);

/**
 * Mapped onto release.out, the end of the Seize, Delay, Release chain.
 */
public FlowchartMappedPort out = new FlowchartMappedPort(this);

/**
 * Mapped onto seize.outTimeout, so a timed-out agent leaves straight from the queue stage without
 * reaching the Delay.
 */
public FlowchartMappedPort outTimeout = new FlowchartMappedPort(this);

/**
 * Mapped onto seize.outPreempted.
 */
public FlowchartMappedPort outPreempted = new FlowchartMappedPort(this);

/**
 * Service parts creation functions
 */
private Seize<T> newSeizeBlock() {
	// embedded Seize delegates its dynamic parameters and actions to this block
	return new Seize<T>(getEngine(), this, null) {

		// The override calls the private bridge getResourceSets, which calls the public
		// resourceSets, so a subclass override of resourceSets takes effect inside the Seize.
		@Override
		public ResourcePool[][] resourceSets(final T agent) {
			return Service.this.getResourceSets(agent);
		}

		@Override
		public ResourcePool resourcePool(final T agent) {
			return Service.this.getResourcePool(agent);
		}

		@Override
		public int resourceQuantity(final T agent) {
			return Service.this.getResourceQuantity(agent);
		}

		@Override
		public boolean sendResources(final T agent, final Agent unit) {
			return Service.this.checkSendResources(agent, unit);
		}

		@Override
		public INode destinationNode(final T agent, final Agent unit) {
			return Service.this.getDestinationNode(agent, unit);
		}

		@Override
		public Attractor destinationAttractor(final T agent, final Agent unit) {
			return Service.this.getDestinationAttractor(agent, unit);
		}

		@Override
		public double priority(final T agent) {
			return Service.this.getPriority(agent);
		}

		@Override
		public boolean taskMayPreemptOtherTasks(final T agent) {
			return Service.this.mayPreemptOtherTasks(agent);
		}

		@Override
		public TaskPreemptionPolicy taskPreemptionPolicy(final T agent) {
			return Service.this.getTaskPreemptionPolicy(agent);
		}

		@Override
		public Enter terminatedTasksEnter(final T agent, final Agent unit) {
			return Service.this.getTerminatedTasksEnter(agent, unit);
		}

		@Override
		public boolean resourceChoiceCondition(final T agent, final Agent unit, final ResourcePool pool) {
			return Service.this.isResourceChoiceAllowed(agent, unit, pool);
		}

		// Passes through getTimeout, which asks timeout for SECOND, so the Seize gets the same
		// number the user function returns.
		@Override
		public double timeout(final T agent) {
			return Service.this.getTimeout(agent);
		}

		// Whatever agent or unit it is asked about, it returns this Service's current release.
		// Together with CANCELED_UNITS_GO_TO_RELEASE_WRAP_UP in copySeizeSettings, canceled units
		// are handled by the embedded Release.
		@Override
		public Release canceledUnitsRelease(final T agent, final Agent unit) {
			return Service.this.getRelease();
		}

		// Seize entry is the Service's entry, so the Service-level onEnter fires here.
		@Override
		public void onEnter(final T agent) {
			Service.this.fireOnEnter(agent);
		}

		@Override
		public void onExitTimeout(final T agent) {
			Service.this.fireOnExitTimeout(agent);
		}

		@Override
		public void onExitPreempted(final T agent) {
			Service.this.fireOnExitPreempted(agent);
		}

		@Override
		public void onSeizeUnit(final T agent, final Agent unit) {
			Service.this.fireOnSeizeUnit(agent, unit);
		}

		// Removal from the Seize runs the shared onRemove hook.
		@Override
		public void onRemove(final T agent) {
			Service.this.fireOnRemove(agent);
		}

		@Override
		public void onTaskTerminated(final T agent, final Agent unit) {
			Service.this.fireOnTaskTerminated(agent, unit);
		}

		@Override
		public void onTaskSuspended(final T agent, final Agent unit) {
			Service.this.fireOnTaskSuspended(agent, unit);
		}

		@Override
		public void onTaskResumed(final T agent, final Agent unit) {
			Service.this.fireOnTaskResumed(agent, unit);
		}
	};
}


/**
 * Only copies settings. The block is created separately by createSeizeBlock, which doCreate calls
 * next.
 */
private void setupSeize( final Seize<T> dbeFC ) {

	copySeizeSettings( dbeFC );
}

/**
 * Must follow setupSeize, so that create runs with the copied settings already in place.
 */
@MireMexInternalCodegenAPI
private void createSeizeBlock( final Seize<T> dbe ) {

	doCreateSeize( dbe );
}

/**
 * Writes the Seize fields directly, before its create call. Values the Service mirrors come from
 * this Service's fields, and settings with no Service counterpart take the Seize's own defaults.
 */
private void copySeizeSettings( final Seize<T> dbeFC ) {
	dbeFC.seizeFromOnePool           = this.seizeFromOnePool;  
	dbeFC.seizePolicy                = dbeFC._seizePolicy_DefaultValue_xjal();  
	// The Service's queueCapacity becomes the Seize's capacity.
	dbeFC.capacity                   = this.queueCapacity;    
	dbeFC.maximumCapacity            = this.maximumCapacity;   
	dbeFC.destinationType            = this.destinationType;   
	dbeFC.entityLocationQueue        = this.entityLocationQueue;  
	// Terminated task processing has no Service-level parameter and keeps the Seize default.
	dbeFC.terminatedTaskProcessing   = dbeFC._terminatedTaskProcessing_DefaultValue_xjal();  
	dbeFC.suspendResumeEntities      = this.suspendResumeEntities;   
	dbeFC.customizeResourceChoice    = this.customizeResourceChoice;   
	// Task start blocks are not exposed by Service, so both related fields keep their Seize
	// defaults.
	dbeFC.taskStartBlocksAreConnected  = dbeFC._taskStartBlocksAreConnected_DefaultValue_xjal();  
	dbeFC.taskStartBlocks            = dbeFC._taskStartBlocks_DefaultValue_xjal();    
	dbeFC.enableTimeout              = this.enableTimeout;     
	dbeFC.enablePreemption           = this.enablePreemption;      
	// Fixed rather than taken from a parameter. It works with canceledUnitsRelease, which always
	// returns this Service's Release.
	dbeFC.canceledUnitsBehavior      = Seize.CANCELED_UNITS_GO_TO_RELEASE_WRAP_UP;
	dbeFC.pushProtocol               = dbeFC._pushProtocol_DefaultValue_xjal();
	dbeFC.restoreEntityLocationOnExit    = this.restoreEntityLocationOnExit; 
	dbeFC.forceStatisticsCollection  = this.forceStatisticsCollection; 
}

/**
 * Static and raw-typed, so it depends on nothing in this instance except the block passed in.
 */
@MireMexInternalCodegenAPI
private static void doCreateSeize( final Seize dbe ) {
	dbe.create();
}

/**
 * Builds the Delay, which asks getDelayTime for its duration in seconds, marks agents as WORK
 * through enterDelay before the user hook runs, and sends exits and removals to fireOnAtExit and
 * fireOnRemoveFromDelay.
 */
private Delay<T> newDelayBlock() {
	// embedded Delay delegates its dynamic parameters and actions to this block
	return new Delay<T>(getEngine(), this, null) {

		@Override
		public double delayTime(final T agent) {
			return Service.this.getDelayTime(agent);
		}

		// The Delay's onEnter goes to enterDelay instead of a plain fire method, because the
		// agent's activity type changes first.
		@Override
		public void onEnter(final T agent, final double delayTime) {
			Service.this.enterDelay(agent, delayTime);
		}

		@Override
		public void onAtExit(final T agent) {
			Service.this.fireOnAtExit(agent);
		}

		@Override
		public void onRemove(final T agent) {
			// Delay removals reach the same onRemove hook as Seize removals.
			Service.this.fireOnRemoveFromDelay(agent);
		}
	};
}


/**
 * Copies settings only. doCreate calls createDelayBlock afterwards.
 */
private void setupDelay( final Delay<T> dbeFC ) {

	copyDelaySettings( dbeFC );
}

/**
 * Must run after setupDelay, so create sees the copied settings.
 */
@MireMexInternalCodegenAPI
private void createDelayBlock( final Delay<T> dbe ) {

	doCreateDelay( dbe );
}

/**
 * Writes the Delay fields directly before create. type, capacity and pushProtocol keep the Delay's
 * defaults.
 */
private void copyDelaySettings( final Delay<T> dbeFC ) {
	dbeFC.type                       = dbeFC._type_DefaultValue_xjal();                      
	dbeFC.capacity                   = dbeFC._capacity_DefaultValue_xjal();    
	// Fixed to true rather than copied from the Service's maximumCapacity, which the Seize queue
	// alone uses.
	dbeFC.maximumCapacity            = true;
	dbeFC.entityLocation             = this.entityLocationDelay;        
	dbeFC.pushProtocol               = dbeFC._pushProtocol_DefaultValue_xjal();     
	dbeFC.restoreEntityLocationOnExit    = this.restoreEntityLocationOnExit;         
	dbeFC.forceStatisticsCollection  = this.forceStatisticsCollection;         
}

@MireMexInternalCodegenAPI
private static void doCreateDelay( final Delay dbe ) {
	dbe.create();
}

/**
 * Builds the Release, whose homing decision combines sendResources and movingGoHome in
 * canSendAndMoveHome, whose wrap-up settings come from the Service's wrap-up functions, and whose
 * onExit becomes the Service's onExit.
 */
private Release<T> newReleaseBlock() {
	// embedded Release delegates its dynamic parameters and actions to this block
	return new Release<T>(getEngine(), this, null) {

		// Routed through canSendAndMoveHome, not straight to movingGoHome, so a unit never sent to
		// the agent is never told to go home.
		@Override
		public boolean movingGoHome(final T agent, final Agent unit) {
			return Service.this.canSendAndMoveHome(agent, unit);
		}

		@Override
		public WrapUpPolicy wrapUpTaskPolicyType(final T agent, final Agent unit) {
			return Service.this.getWrapUpTaskPolicyType(agent, unit);
		}

		@Override
		public double wrapUpTaskPriority(final T agent, final Agent unit) {
			return Service.this.getWrapUpTaskPriority(agent, unit);
		}

		@Override
		public ResourcePreemptionPolicy wrapUpTaskPreemptionPolicy(final T agent, final Agent unit) {
			return Service.this.getWrapUpTaskPreemptionPolicy(agent, unit);
		}

		@Override
		public ResourceUsageState wrapUpUsageState(final T agent, final Agent unit) {
			return Service.this.getWrapUpUsageState(agent, unit);
		}

		// The Release's exit is where an agent leaves through out, so the Service-level onExit
		// fires here.
		@Override
		public void onExit(final T agent) {
			Service.this.fireOnExit(agent);
		}
	};
}


/**
 * Copies settings only. createReleaseBlock creates the block afterwards.
 */
private void setupRelease( final Release<T> dbeFC ) {

	copyReleaseSettings( dbeFC );
}

/**
 * Must follow setupRelease, so create sees releaseMode and seizeBlocks.
 */
@MireMexInternalCodegenAPI
private void createReleaseBlock( final Release<T> dbe ) {

	doCreateRelease( dbe );
}

/**
 * Reads this.seize, so seize must already be assigned. createEmbeddedBlocks does that before
 * doCreate.
 */
private void copyReleaseSettings( final Release<T> dbeFC ) {
	dbeFC.releaseMode                = Release.ALL_FROM_SEIZES;                   
	// A one-element array holding the embedded Seize. With ALL_FROM_SEIZES this ties the Release
	// to the units that Seize granted.
	dbeFC.seizeBlocks                = new Seize[] {this.seize};                  
}

@MireMexInternalCodegenAPI
private static void doCreateRelease( final Release dbe ) {
	dbe.create();
}

/**
 * Embedded blocks extensions
 */
// Seize

private ResourcePool[][] getResourceSets(final T agent) {
	// Bridges from the anonymous Seize to the public overridable functions. Some are private and
	// the rest package-private and final.
	return resourceSets(agent);
}

private ResourcePool getResourcePool(final T agent) {
	return resourcePool(agent);
}

final int getResourceQuantity(final T agent) {
	return resourceQuantity(agent);
}

private boolean checkSendResources(final T agent, final Agent unitAgent) {
	return sendResources(agent, unitAgent);
}

private INode getDestinationNode(final T agent, final Agent unit) {
	return destinationNode(agent, unit);
}

final Attractor getDestinationAttractor(final T agent, final Agent unit) {
	return destinationAttractor(agent, unit);
}

final double getPriority(final T agent) {
	return priority(agent);
}

final boolean mayPreemptOtherTasks(final T agent) {
	return taskMayPreemptOtherTasks(agent);
}

final TaskPreemptionPolicy getTaskPreemptionPolicy(final T agent) {
	return taskPreemptionPolicy(agent);
}

final Enter getTerminatedTasksEnter(final T agent, final Agent unit) {
	return terminatedTasksEnter(agent, unit);
}

private boolean isResourceChoiceAllowed(final T agent, final Agent unitAgent, final ResourcePool pool) {
	return resourceChoiceCondition(agent, unitAgent, pool);
}

/**
 * Asks for SECOND, and the conversion runs from SECOND to SECOND.
 */
final double getTimeout(final T agent) {
	return timeout(agent, SECOND);
}

/**
 * Returns the current embedded Release. canceledUnitsRelease relies on it.
 */
final Release getRelease() {
	return release;
}

final void fireOnEnter(final T agent) {
	onEnter(agent);
}

final void fireOnExitTimeout(final T agent) {
	onExitTimeout(agent);
}

final void fireOnExitPreempted(final T agent) {
	onExitPreempted(agent);
}

final void fireOnSeizeUnit(final T agent, final Agent unit) {
	onSeizeUnit(agent, unit);
}

final void fireOnRemove(final T agent) {
	onRemove(agent);
}

final void fireOnTaskTerminated(final T agent, final Agent unit) {
	onTaskTerminated(agent, unit);
}

final void fireOnTaskSuspended(final T agent, final Agent unit) {
	onTaskSuspended(agent, unit);
}

final void fireOnTaskResumed(final T agent, final Agent unit) {
	onTaskResumed(agent, unit);
}

// Delay

final double getDelayTime(final T agent) {
	// Asks for SECOND, so the Delay receives the user's delayTime value unchanged in seconds.
	return delayTime(agent, SECOND);
}

/**
 * Requires the agent to carry a TransferState under ExtensionKeys.TRANSFER_STATE, or the cast
 * fails. Setting WORK before onEnterDelay means the hook already sees the agent as working, while
 * defaultAgentActivityType returns WAIT for the rest of the block.
 */
private void enterDelay(final T agent, final double delayTimeValue) {
	((TransferState) agent.ext(ExtensionKeys.TRANSFER_STATE)).setFlowchartActivityType(FlowchartActivityType.WORK, this);
	onEnterDelay(agent, delayTimeValue);
}

final void fireOnAtExit(final T agent) {
	onAtExit(agent);
}

/**
 * Kept separate from fireOnRemove, though both call the same onRemove hook.
 */
final void fireOnRemoveFromDelay(final T agent) {
	onRemove(agent);
}

// Release

final boolean canSendAndMoveHome(final T agent, final Agent unit) {
	// Short-circuits: with sendResources false the result is false and movingGoHome is not called.
	// With both true (movingGoHome's default), the unit goes home.
	return sendResources(agent, unit) && movingGoHome(agent, unit);
}

final WrapUpPolicy getWrapUpTaskPolicyType(final T agent, final Agent unit) {
	return wrapUpTaskPolicyType(agent, unit);
}

final double getWrapUpTaskPriority(final T agent, final Agent unit) {
	return wrapUpTaskPriority(agent, unit);
}

final ResourcePreemptionPolicy getWrapUpTaskPreemptionPolicy(final T agent, final Agent unit) {
	return wrapUpTaskPreemptionPolicy(agent, unit);
}

final ResourceUsageState getWrapUpUsageState(final T agent, final Agent unit) {
	return wrapUpUsageState(agent, unit);
}

final void fireOnExit(final T agent) {
	onExit(agent);
}

/**
 * Size of the queue
 * @return number of entities waiting in the queue
 */
public int queueSize() {
	// Counts agents held by the embedded Seize, which size also includes.
	return seize.size();
}

/**
 * Size of the delay
 * @return number of entities in the delay
 */
public int delaySize() {
	// Counts agents currently in the embedded Delay.
	return delay.size();
}


@Override
public String toString() {
	// Builds a multi-line text report from the localized Messages labels and the live state of the
	// embedded blocks. It lists at most 100 agents from each stage.
	String res = getFullName() + ": Service\n";
	// The capacity shown is read from the Seize's internal queue, not from the queueCapacity
	// field.
	res += Messages.get(Messages.QUEUE_CAPACITY_LABEL) + format( seize.queue.capacity ) + "\n";
	res += Messages.get(Messages.TIMEOUT_ENABLED_LABEL) + ( enableTimeout ? Messages.get(Messages.TRUE_TEXT) :  Messages.get(Messages.FALSE_TEXT) ) + "\n";
	res += Messages.get(Messages.PREEMPTION_ENABLED_LABEL) + ( enablePreemption ? Messages.get(Messages.TRUE_TEXT) :  Messages.get(Messages.FALSE_TEXT) ) + "\n";
	res += Messages.get(Messages.IN_PORT_LABEL) + in + "\n";
	res += Messages.get(Messages.OUT_PORT_LABEL) + out + "\n";
	// outTimeout is listed only while timeouts are enabled, and outPreempted only while preemption
	// is enabled.
	if( enableTimeout ) {
		res += Messages.get(Messages.OUT_TIMEOUT_PORT_LABEL) + outTimeout + "\n";
	}
	if( enablePreemption ) {
		res += Messages.get(Messages.OUT_PREEMPTED_PORT_LABEL) + outPreempted + "\n";
	}
	res += Messages.get(Messages.QUEUE_SIZE_LABEL) + format( seize.queue.size() ) + "\n";
	int size = 0;
	// Prints queued agents in iteration order and stops after the 100th. With 150 queued agents,
	// 100 lines are printed and "  ..." follows.
	for( Agent entity : seize.queue ) {
		res += "  " + entity + "\n";
		size++;
		if( size >= 100 )
			break;
	}
	// The marker depends on the full queue size, so it appears only above 100 agents, never at
	// exactly 100.
	if( seize.queue.size() > 100 )
		res += "  ...";
	res += Messages.get(Messages.DELAY_SIZE_LABEL) + format( delay.size() ) + "\n";
	size = 0;
	// Same 100-entry cap for agents in the Delay.
	for( Agent entity : delay ) {
		res += "  " + entity + "\n";
		size++;
		if( size >= 100 )
			break;
	}
	if( delay.size() > 100 )
		res += "  ...";
	return res;
}


/**
 * Returns the nth agent waiting in the queue. 
 * @param n	agent number
 * @return	the nth agent waiting in the queue
 */
public T queueGet( final int n ) {
	// Delegates to seize.get, so n follows the Seize's ordering and index rules.
	return seize.get( n );
}

/**
 * Removes given agent from the queue.
 * @param agentToRemove	agent for removing
 * @return	the removed agent (returns <code>null</code> if the agent is not found)
 */
public T queueRemove( final Agent agentToRemove ) {
	// Passes a null outPort to removeFromQueue. Only the Seize is searched, and no units are
	// released here.
	return removeFromQueue( agentToRemove, null );
}

/**
 * Returns the nth agent in the delay. 
 * @param n	agent number
 * @return	the nth agent in the delay
 */
public T delayGet( final int n ) {
	// Delegates to delay.get, so n follows the Delay's ordering.
	return delay.get( n );
}

/**
 * Removes given agent from the delay.
 * @param agentToRemove	agent for removing
 * @return	the removed agent (returns <code>null</code> if the agent is not found)
 */
public T delayRemove( final Agent agentToRemove ) {
	// Through removeFromDelay, so a found agent also has its units freed by the Release.
	return removeFromDelay( agentToRemove, null );
}

/**
 * @return the number of agents in the queue and in the delay
 */
@Override
public int size() {
	// Queue and delay counts added. Agents held in the Release are not included.
	return seize.size() + delay.size();
}

/**
 * Removes the agent from the block
 * @param agent agent to remove
 * @return the removed agent
 */
@Override
public T remove( final Agent agent ) {
	// Searches the queue first and the delay second, with a null outPort.
	return remove( agent, null );
}

/**
 * Get units, seized by the specific agent
 *
 * @return list of resource units
 */
@SuppressWarnings("unchecked")
public <U extends Agent> List<U> getResourceUnits(final T agent) {
	// Asks the agent for the units it holds through this Service's embedded Seize. The unchecked
	// cast lets the caller choose the unit type U.
	return (List<U>)agent.resourceUnitsOfSeize(seize);
}

/**
 * Finds Inport of embedded DBE from Dynamic Block port
 *
 * @param port DBE port
 * @return    InPort of the embedded DBE
 */
@MireMexInternalAPI
@Override
public InPort getInPort( Port<?,?> port ) {
	// The outer out port, or any port for which the Release reports an in port, resolves to
	// seize.out. outPreempted and outTimeout resolve to the Seize's ports of the same name. Any
	// other port passes unchanged. The final lookup always goes through the Seize, so out resolves
	// as seize.getInPort(seize.out).
	InPort result = null;
	if( port == out || release.getInPort( port ) != null ) {
		port = this.seize.out;
	} else if( port == outPreempted ) {
		port = this.seize.outPreempted;
	} else if( port == outTimeout ) {
		port = this.seize.outTimeout;
	}
	result = this.seize.getInPort( port );

	return result;
}

@MireMexInternalAPI
@Override
public boolean updateCoordinates(Agent agent, boolean zOnly) {
	// Updates both stages without checking which one holds the agent, and returns true whatever
	// those calls do.
	seize.updateCoordinates(agent, zOnly);
	delay.updateCoordinates(agent, zOnly);
	return true;
}

/**
 * Suspends agent operation
 * @param agent	specified agent
 * @return	the suspended agent or <code>null</code> if the agent must not be suspended
 */
@SuppressWarnings("unchecked")
@Override
public T suspend( final Agent agent ) {
	// Tries the Seize first and falls back to the Delay only when the Seize returns null. Null
	// from both is returned as null.
	Agent result = seize.suspend( agent );
	if( result == null ) {
		result = delay.suspend( agent );
	}
	return (T)result;
}

/**
 * Resumes agent operation
 * @param agent	specified agent
 * @return	the resumed agent or <code>null</code> if the agent must not be resumed
 */
@SuppressWarnings("unchecked")
@Override
public T resume( final Agent agent ) {
	// Same Seize-then-Delay order as suspend.
	Agent result = seize.resume( agent );
	if( result == null ) {
		result = delay.resume( agent );
	}
	return (T)result;
}

/**
 * @return mean utilization of the delay
 */
public double utilization() {
	// Covers the Delay stage only. statsUtilization is null when statistics are not collected, and
	// that case is reported through error.
	if( delay.statsUtilization == null )
		error( "Statistics collection is disabled for this object" );
	return delay.statsUtilization.mean();
}

/**
 * Clear element's statistics
 */
public void resetStats() {
	// Resets only the Delay's statistics. The Seize's statistics are left as they are.
	delay.resetStats();
}

@Override
@MireMexInternalAPI
public FlowchartActivityType defaultAgentActivityType() {
	// Agents count as waiting by default. enterDelay switches them to WORK when they reach the
	// Delay.
	return FlowchartActivityType.WAIT;
}

/**
 * Removes specified agent from the block
 * @param agent		agent to be removed
 * @param outPort	block where the agent goes after removing (may be null)
 * @return the removed agent
 */
@MireMexInternalAPI
@SuppressWarnings("unchecked")
public T remove( final Agent agent, final FlowchartBlock outPort ) {
	// Tries the queue first and falls back to the delay only when the agent is not found there.
	Agent result = removeFromQueue( agent, outPort );
	if( result == null ) {
		result = removeFromDelay( agent, outPort );
	}
	return (T)result;
}

@SuppressWarnings("unchecked")
private T removeFromQueue( final Agent agent, final FlowchartBlock outPort ) {
	// Removal from the Seize stage returns the agent without calling the Release.
	final Agent entity = seize.remove( agent, outPort );
	return (T)entity;
}

@SuppressWarnings("unchecked")
private T removeFromDelay( final Agent agent, final FlowchartBlock outPort ) {
	final Agent entity = delay.remove( agent, outPort );
	// Only an agent actually found in the Delay has its units freed, through releaseUnitsOf. A
	// null result skips the release.
	if( entity != null ) release.releaseUnitsOf( (T) entity );
	return (T)entity;
}

/***********************************************************************
 * PRESENTATION
 * 
 */

public ViewArea _origin_VA = new ViewArea( this, "[Origin]", 0.0, 0.0, ViewArea.TOP_LEFT, ViewArea.SPECIFIED_ZOOM, 1.0, 100, 100 );

/**
 * The returned count includes _origin_VA even when registrar is null, in which case nothing is
 * registered.
 */
@Override
@MireMexInternalCodegenAPI
public int getViewAreas(final Map<String, ViewArea> registrar) {
	if( registrar != null )
		registrar.put("_origin_VA", _origin_VA);
	return 1 + super.getViewAreas(registrar);
}



/**
 * Returns false unconditionally.
 */
@MireMexInternalCodegenAPI
public boolean isPublicPresentationDefined() { return false; }

@Override
@MireMexInternalCodegenAPI
public boolean isEmbeddedAgentPresentationVisible(final Agent agent) {
	return super.isEmbeddedAgentPresentationVisible(agent);
}

@SuppressWarnings("unused")
private final static long serialVersionUID = -6160183642539153567L;

/**
 * Shared static font. All four info fonts below point to this same object.
 */
private static Font baseFont = new Font( "SansSerif", Font.PLAIN, 10 );

/**
 * Point offsets for the five-vertex click sensor. Length must match the 5 that getShapeNPoints
 * returns.
 */
@MireMexInternalCodegenAPI
private static double[] createClickSensorDx() {
	return new double[] { 0.0, 0.0, 38.0, 38.0, 29.0 };
}

/**
 * Y offsets paired index by index with createClickSensorDx.
 */
@MireMexInternalCodegenAPI
private static double[] createClickSensorDy() {
	return new double[] { 0.0, 28.0, 28.0, 9.0, 0.0 };
}

/**
 * Three-vertex triangle for the info button, matching getShapeNPoints.
 */
@MireMexInternalCodegenAPI
private static double[] createInfoButtonDx() {
	return new double[] { 0.0, 10.0, 10.0 };
}

@MireMexInternalCodegenAPI
private static double[] createInfoButtonDy() {
	return new double[] { 0.0, 10.0, 0.0 };
}

/**
 * Three points of the polyline9 mnemonic stroke. The y offsets rise 4 units at the middle point.
 */
@MireMexInternalCodegenAPI
private static double[] createPolylineDx() {
	return new double[] { 0.0, 3.0, 6.0 };
}

@MireMexInternalCodegenAPI
private static double[] createPolylineDy() {
	return new double[] { 0.0, -4.0, 0.0 };
}

private static Font outInfoFont = baseFont;

private static Font queueInfoFont = baseFont;

private static Font outTimeoutInfoFont = baseFont;

private static Font delayInfoFont = baseFont;

/**
 * Color(int, true) reads the int as ARGB including alpha. Of these four colors, only
 * delayFillColor is returned by a shape method.
 */
private static Color idleColor = new Color( -13276230, true );
private static Color busyColor = new Color( -13276230, true );
private static Color delayFillColor = new Color( -13276230, true );
private static Color couldNotExitColor = new Color( -13276230, true );

/**
 * Shape indices 1 to 30 key every switch in the presentation methods. 0 and -1 are the special
 * empty and top-level groups.
 */
private static final int clickSensorShapeIndex = 1;

private static final int infoInShapeIndex = 2;

private static final int infoOutShapeIndex = 3;

private static final int infoSizeQueueShapeIndex = 4;

private static final int infoOutPTShapeIndex = 5;

private static final int infoSizeDelayShapeIndex = 6;

private static final int infoShapeIndex = 7;

private static final int backgroundShapeIndex = 8;

private static final int utilizationQueueBarShapeIndex = 9;

private static final int delayFullBarShapeIndex = 10;

private static final int delayActivityOvalShapeIndex = 11;

private static final int infoButtonShapeIndex = 12;

private static final int infoButtonLineShapeIndex = 13;

private static final int lineShapeIndex = 14;

private static final int line1ShapeIndex = 15;

private static final int line2ShapeIndex = 16;

private static final int line3ShapeIndex = 17;

private static final int oval1ShapeIndex = 18;

private static final int polyline9ShapeIndex = 19;

private static final int line4ShapeIndex = 20;

private static final int line5ShapeIndex = 21;

private static final int mnemonicShapeIndex = 22;

private static final int decoratorInShapeIndex = 23;

private static final int decoratorOutShapeIndex = 24;

private static final int decoratorOutPShapeIndex = 25;

private static final int decoratorOutTShapeIndex = 26;

private static final int couldNotExitPShapeIndex = 27;

private static final int couldNotExitTShapeIndex = 28;

private static final int couldNotExitShapeIndex = 29;

private static final int indicatorsShapeIndex = 30;

/**
 * Index 0 resolves to emptyShapeGroup and to a null persistent shape.
 */
private static final int noShapeIndex = 0;

/**
 * Index -1 resolves to topLevelShapeGroup, the root from which every other shape is reached.
 */
private static final int anyShapeIndex = -1;

/**
 * One more than the highest shape index, 30.
 */
@MireMexInternalCodegenAPI
private static int shapeCount = 31;

@MireMexInternalCodegenAPI
private static int[] emptyShapeGroup = new int[] { };

/**
 * Top-level shapes. Three of them are groups that expand further: 7 into infoShapeGroup, 22 into
 * queueShapeGroup, and 30 into delayShapeGroup.
 */
@MireMexInternalCodegenAPI
private static int[] topLevelShapeGroup = new int[] { 1, 7, 8, 9, 10, 11, 12, 13, 22, 30 };

/**
 * The five text shapes, 2 to 6, shown or hidden together through the info group's visibility.
 */
@MireMexInternalCodegenAPI
private static int[] infoShapeGroup = new int[] { 2, 3, 4, 5, 6 };

/**
 * Strokes 14 to 21 drawn inside the mnemonic group at index 22.
 */
@MireMexInternalCodegenAPI
private static int[] queueShapeGroup = new int[] { 14, 15, 16, 17, 18, 19, 20, 21 };

/**
 * Port decorators and could-not-exit indicators, 23 to 29, grouped under index 30.
 */
@MireMexInternalCodegenAPI
private static int[] delayShapeGroup = new int[] { 23, 24, 25, 26, 27, 28, 29 };

/**
 * Built once and returned directly by getShapePointsDx and getShapePointsDy, so every Service icon
 * shares these arrays.
 */
@MireMexInternalCodegenAPI
private static double[] clickSensorDx = createClickSensorDx();

@MireMexInternalCodegenAPI
private static double[] clickSensorDy = createClickSensorDy();

@MireMexInternalCodegenAPI
private static double[] infoButtonDx = createInfoButtonDx();

@MireMexInternalCodegenAPI
private static double[] infoButtonDy = createInfoButtonDy();

@MireMexInternalCodegenAPI
private static double[] polylineDx = createPolylineDx();

@MireMexInternalCodegenAPI
private static double[] polylineDy = createPolylineDy();

@Override
@MireMexInternalCodegenAPI
public boolean onShapeClick(final int shapeIndex, final int modifiers, final double x, final double y) {
	switch(shapeIndex) {
		case clickSensorShapeIndex:
			return true;
		
		case infoShapeIndex:
			setCountersVisible(false);
			break;
		case infoButtonShapeIndex:
			// Flips counter visibility, which isShapeVisible reads for the info group.
			if( !isCountersVisible() ) {
				setCountersVisible(true);
			} else {
				setCountersVisible(false);
			}
			break;
		default:
			return super.onShapeClick(shapeIndex, modifiers, x, y);
	}
	return false;
}

@Override
@MireMexInternalCodegenAPI
public int[] getShapeGroupContent(final int shapeIndex) {
	switch(shapeIndex) {
		case anyShapeIndex:
			return topLevelShapeGroup;
		
		case noShapeIndex:
			return emptyShapeGroup;
			
		case infoShapeIndex:
			return infoShapeGroup;
			
		case mnemonicShapeIndex:
			return queueShapeGroup;
			
		case indicatorsShapeIndex:
			return delayShapeGroup;
	}
	return super.getShapeGroupContent(shapeIndex);
}

@Override
@MireMexInternalCodegenAPI
public String getNameOfShape(final int shapeIndex) {
	switch(shapeIndex) {
		case clickSensorShapeIndex:
			return "iconClickSensor";
		case infoInShapeIndex:
			return "iconInfoIn";
		case infoOutShapeIndex:
			return "iconInfoOut";
		case infoSizeQueueShapeIndex:
			return "iconInfoSizeQueue";
		case infoOutPTShapeIndex:
			return "iconInfoOutPT";
		case infoSizeDelayShapeIndex:
			return "iconInfoSizeDelay";
		case infoShapeIndex:
			return "iconInfo";
		case backgroundShapeIndex:
			return "iconBackground";
		case utilizationQueueBarShapeIndex:
			return "iconBarUtilizationQueue";
		case delayFullBarShapeIndex:
			return "iconBarDelayFull";
		case delayActivityOvalShapeIndex:
			return "iconOvalActivityDelay";
		case infoButtonShapeIndex:
			return "iconInfoButton";
		case infoButtonLineShapeIndex:
			return "iconInfoButtonLine";
		case lineShapeIndex:
			return "line";
		case line1ShapeIndex:
			return "line1";
		case line2ShapeIndex:
			return "line2";
		case line3ShapeIndex:
			return "line3";
		case oval1ShapeIndex:
			return "oval1";
		case polyline9ShapeIndex:
			return "polyline9";
		case line5ShapeIndex:
			return "line5";
		case line4ShapeIndex:
			return "line4";
		case mnemonicShapeIndex:
			return "iconMnemonic";
		case decoratorInShapeIndex:
			return "decoratorIn";
		case decoratorOutShapeIndex:
			return "decoratorOut";
		case decoratorOutPShapeIndex:
			return "decoratorOutP";
		case decoratorOutTShapeIndex:
			return "decoratorOutT";
		case couldNotExitPShapeIndex:
			return "indicatorCouldNotExitP";
		case couldNotExitTShapeIndex:
			return "indicatorCouldNotExitT";
		case couldNotExitShapeIndex:
			return "indicatorCouldNotExit";
		case indicatorsShapeIndex:
			return "iconIndicators";
	}
	return super.getNameOfShape(shapeIndex);
}

@Override
@MireMexInternalCodegenAPI
public ShapeType getShapeType(final int shapeIndex) {
	switch(shapeIndex) {
		case anyShapeIndex:
			return SHAPE_GROUP;
			
		case noShapeIndex:
			return SHAPE_GROUP;
			
		case clickSensorShapeIndex:
			return SHAPE_POLYLINE;
			
		case infoInShapeIndex:
			return SHAPE_TEXT;
			
		case infoOutShapeIndex:
			return SHAPE_TEXT;
			
		case infoSizeQueueShapeIndex:
			return SHAPE_TEXT;
			
		case infoOutPTShapeIndex:
			return SHAPE_TEXT;
			
		case infoSizeDelayShapeIndex:
			return SHAPE_TEXT;
			
		case infoShapeIndex:
			return SHAPE_GROUP;
			
		case backgroundShapeIndex:
			return SHAPE_RECTANGLE;
			
		case utilizationQueueBarShapeIndex:
			return SHAPE_RECTANGLE;
			
		case delayFullBarShapeIndex:
			return SHAPE_RECTANGLE;
			
		case delayActivityOvalShapeIndex:
			return SHAPE_OVAL;
			
		case infoButtonShapeIndex:
			return SHAPE_POLYLINE;
			
		case infoButtonLineShapeIndex:
			return SHAPE_LINE;
			
		case lineShapeIndex:
			return SHAPE_LINE;
			
		case line1ShapeIndex:
			return SHAPE_LINE;
			
		case line2ShapeIndex:
			return SHAPE_LINE;
			
		case line3ShapeIndex:
			return SHAPE_LINE;
			
		case oval1ShapeIndex:
			return SHAPE_OVAL;
			
		case polyline9ShapeIndex:
			return SHAPE_POLYLINE;
			
		case line5ShapeIndex:
			return SHAPE_LINE;
			
		case line4ShapeIndex:
			return SHAPE_LINE;
			
		case mnemonicShapeIndex:
			return SHAPE_GROUP;
			
		case decoratorInShapeIndex:
			return SHAPE_OVAL;
			
		case decoratorOutShapeIndex:
			return SHAPE_OVAL;
			
		case decoratorOutPShapeIndex:
			return SHAPE_OVAL;
			
		case decoratorOutTShapeIndex:
			return SHAPE_OVAL;
			
		case couldNotExitPShapeIndex:
			return SHAPE_OVAL;
			
		case couldNotExitTShapeIndex:
			return SHAPE_OVAL;
			
		case couldNotExitShapeIndex:
			return SHAPE_OVAL;
			
		case indicatorsShapeIndex:
			return SHAPE_GROUP;
			
	}
	return super.getShapeType(shapeIndex);
}

@Override
@MireMexInternalCodegenAPI
public boolean isShapeVisible(final int shapeIndex) {
	switch(shapeIndex) {
		case decoratorOutPShapeIndex:
			return seize.isShapeVisible(20);
		
		case decoratorOutTShapeIndex:
			return seize.isShapeVisible(21);
			
		case decoratorInShapeIndex:
			return seize.isShapeVisible(18);
		
		case decoratorOutShapeIndex:
			return delay.isShapeVisible(15);
			
		case delayFullBarShapeIndex:
			if( seize.size() > 0 )
				return true;
			return false;
		
		case infoShapeIndex:
			return isCountersVisible();
			
		case couldNotExitPShapeIndex:
			return seize.isShapeVisible(22);
			
		case couldNotExitTShapeIndex:
			return seize.isShapeVisible(23);
			
		case couldNotExitShapeIndex:
			return release.isShapeVisible(11);
			
		case infoOutPTShapeIndex:
			if( outPreempted.count() + outTimeout.count() > 0 )
				return true;
			return false;
			
	}
	return super.isShapeVisible(shapeIndex);
}

@Override
@MireMexInternalCodegenAPI
public double getShapeX(final int shapeIndex, final int id) {
	switch(shapeIndex) {
		case clickSensorShapeIndex:
			return 61;
			
		case infoInShapeIndex:
			return -1;
			
		case infoOutShapeIndex:
			return 41;
			
		case infoSizeQueueShapeIndex:
			return 8;
			
		case infoOutPTShapeIndex:
			return 41;
			
		case infoSizeDelayShapeIndex:
			return 23;
			
		case infoShapeIndex:
			return 60;
			
		case backgroundShapeIndex:
			return 60;
			
		case utilizationQueueBarShapeIndex:
			return 78;
			
		case delayFullBarShapeIndex:
			return 100;
			
		case delayActivityOvalShapeIndex:
			return 87;
			
		case infoButtonShapeIndex:
			return 90;
			
		case infoButtonLineShapeIndex:
			return 90;
			
		case lineShapeIndex:
			return -10;
			
		case line1ShapeIndex:
			return -5;
			
		case line2ShapeIndex:
			return -5;
			
		case line3ShapeIndex:
			return -5;
			
		case oval1ShapeIndex:
			return 6;
			
		case polyline9ShapeIndex:
			return 3;
			
		case line5ShapeIndex:
			return 11;
			
		case line4ShapeIndex:
			return 6;
			
		case mnemonicShapeIndex:
			return 81;
			
		case decoratorInShapeIndex:
			return 0;
			
		case decoratorOutShapeIndex:
			return 40;
			
		case decoratorOutPShapeIndex:
			return 20;
			
		case decoratorOutTShapeIndex:
			return 30;
			
		case couldNotExitPShapeIndex:
			return 90;
			
		case couldNotExitTShapeIndex:
			return 30;
			
		case couldNotExitShapeIndex:
			return 110;
			
		case indicatorsShapeIndex:
			return 60;
			
	}
	return super.getShapeX(shapeIndex, id);
}

@Override
@MireMexInternalCodegenAPI
public double getShapeY(final int shapeIndex, final int id) {
	switch(shapeIndex) {
		case clickSensorShapeIndex:
			return 36;
			
		case infoInShapeIndex:
			return 0;
			
		case infoOutShapeIndex:
			return 0;
			
		case infoSizeQueueShapeIndex:
			return -27;
			
		case infoOutPTShapeIndex:
			return -17;
			
		case infoSizeDelayShapeIndex:
			return -27;
			
		case infoShapeIndex:
			return 50;
			
		case backgroundShapeIndex:
			return 35;
			
		case utilizationQueueBarShapeIndex:
			return 65;
			
		case delayFullBarShapeIndex:
			return 65;
			
		case delayActivityOvalShapeIndex:
			return 50;
			
		case infoButtonShapeIndex:
			return 35;
			
		case infoButtonLineShapeIndex:
			return 35;
			
		case lineShapeIndex:
			return 0;
			
		case line1ShapeIndex:
			return 1;
			
		case line2ShapeIndex:
			return 0;
			
		case line3ShapeIndex:
			return -8;
			
		case oval1ShapeIndex:
			return -4;
			
		case polyline9ShapeIndex:
			return 9;
			
		case line5ShapeIndex:
			return -1;
			
		case line4ShapeIndex:
			return -2;
			
		case mnemonicShapeIndex:
			return 54;
			
		case decoratorInShapeIndex:
			return 0;
			
		case decoratorOutShapeIndex:
			return 0;
			
		case decoratorOutPShapeIndex:
			return -10;
			
		case decoratorOutTShapeIndex:
			return -10;
			
		case couldNotExitPShapeIndex:
			return 40;
			
		case couldNotExitTShapeIndex:
			return -8;
			
		case couldNotExitShapeIndex:
			return 50;
			
		case indicatorsShapeIndex:
			return 50;
			
	}
	return super.getShapeY(shapeIndex, id);
}

@Override
@MireMexInternalCodegenAPI
public double getShapeRotation(final int shapeIndex, final int id) {
	switch(shapeIndex) {
		case utilizationQueueBarShapeIndex:
			return Math.PI;
			
		case delayFullBarShapeIndex:
			return Math.PI;
			
	}
	return super.getShapeRotation(shapeIndex, id);
}

@Override
@MireMexInternalCodegenAPI
public Color getShapeLineColor(final int shapeIndex, final int id) {
	switch(shapeIndex) {
		case clickSensorShapeIndex:
			return null;
			
		case backgroundShapeIndex:
			return null;
			
		case utilizationQueueBarShapeIndex:
			return null;
			
		case delayFullBarShapeIndex:
			return null;
			
		case delayActivityOvalShapeIndex:
			return null;
			
		case infoButtonShapeIndex:
			return null;
			
		case infoButtonLineShapeIndex:
			return UtilitiesColor.white;
			
		case lineShapeIndex:
			return UtilitiesColor.white;
			
		case line1ShapeIndex:
			return UtilitiesColor.white;
			
		case line2ShapeIndex:
			return UtilitiesColor.white;
			
		case line3ShapeIndex:
			return UtilitiesColor.white;
			
		case oval1ShapeIndex:
			return UtilitiesColor.white;
			
		case polyline9ShapeIndex:
			return null;
			
		case line5ShapeIndex:
			return UtilitiesColor.white;
			
		case line4ShapeIndex:
			return UtilitiesColor.white;
			
		case decoratorInShapeIndex:
			return null;
			
		case decoratorOutShapeIndex:
			return null;
			
		case decoratorOutPShapeIndex:
			return null;
			
		case decoratorOutTShapeIndex:
			return null;
			
		case couldNotExitPShapeIndex:
			return null;
			
		case couldNotExitTShapeIndex:
			return null;
			
		case couldNotExitShapeIndex:
			return null;
			
	}
	return super.getShapeLineColor(shapeIndex, id);
}

@Override
@MireMexInternalCodegenAPI
public Color getShapeFillColor(final int shapeIndex, final int id) {
	switch(shapeIndex) {
		case infoInShapeIndex:
			return UtilitiesColor.blue;
			
		case infoOutShapeIndex:
			return UtilitiesColor.blue;
			
		case infoSizeQueueShapeIndex:
			return UtilitiesColor.blue;
			
		case infoOutPTShapeIndex:
			return UtilitiesColor.blue;
			
		case infoSizeDelayShapeIndex:
			return UtilitiesColor.blue;
			
		case backgroundShapeIndex:
			return ShapeStyles.backgroundColor(in.count() > 0);
			
		case utilizationQueueBarShapeIndex:
			return ShapeStyles.BUSY_COLOR;
			
		case delayFullBarShapeIndex:
			return delayFillColor;
			
		case delayActivityOvalShapeIndex:
			if( delay.size() > 0 )
				return ShapeStyles.BUSY_COLOR;
			return ShapeStyles.IDLE_COLOR;
			
		case infoButtonShapeIndex:
			return ShapeStyles.INFO_BUTTON_COLOR;
			
		case polyline9ShapeIndex:
			return UtilitiesColor.white;
			
		case decoratorInShapeIndex:
			return ShapeStyles.IN_DECORATOR_COLOR;
			
		case decoratorOutShapeIndex:
			return ShapeStyles.OUT_DECORATOR_COLOR;
			
		case decoratorOutPShapeIndex:
			return ShapeStyles.OUT_DECORATOR_COLOR;
			
		case decoratorOutTShapeIndex:
			return ShapeStyles.OUT_DECORATOR_COLOR;
			
		case couldNotExitPShapeIndex:
			return ShapeStyles.COULD_NOT_EXIT_COLOR;
			
		case couldNotExitTShapeIndex:
			return ShapeStyles.COULD_NOT_EXIT_COLOR;
			
		case couldNotExitShapeIndex:
			return ShapeStyles.COULD_NOT_EXIT_COLOR;
			
	}
	return super.getShapeFillColor(shapeIndex, id);
}

@Override
@MireMexInternalCodegenAPI
public LineStyle getShapeLineStyle(final int shapeIndex, final int id) {
	switch(shapeIndex) {
		case clickSensorShapeIndex:
			return LINE_STYLE_SOLID;
			
		case backgroundShapeIndex:
			return LINE_STYLE_SOLID;
			
		case utilizationQueueBarShapeIndex:
			return LINE_STYLE_SOLID;
			
		case delayFullBarShapeIndex:
			return LINE_STYLE_SOLID;
			
		case delayActivityOvalShapeIndex:
			return LINE_STYLE_SOLID;
			
		case infoButtonShapeIndex:
			return LINE_STYLE_SOLID;
			
		case infoButtonLineShapeIndex:
			return LINE_STYLE_SOLID;
			
		case lineShapeIndex:
			return LINE_STYLE_SOLID;
			
		case line1ShapeIndex:
			return LINE_STYLE_SOLID;
			
		case line2ShapeIndex:
			return LINE_STYLE_SOLID;
			
		case line3ShapeIndex:
			return LINE_STYLE_SOLID;
			
		case oval1ShapeIndex:
			return LINE_STYLE_SOLID;
			
		case polyline9ShapeIndex:
			return LINE_STYLE_SOLID;
			
		case line5ShapeIndex:
			return LINE_STYLE_SOLID;
			
		case line4ShapeIndex:
			return LINE_STYLE_SOLID;
			
		case decoratorInShapeIndex:
			return LINE_STYLE_SOLID;
			
		case decoratorOutShapeIndex:
			return LINE_STYLE_SOLID;
			
		case decoratorOutPShapeIndex:
			return LINE_STYLE_SOLID;
			
		case decoratorOutTShapeIndex:
			return LINE_STYLE_SOLID;
			
		case couldNotExitPShapeIndex:
			return LINE_STYLE_SOLID;
			
		case couldNotExitTShapeIndex:
			return LINE_STYLE_SOLID;
			
		case couldNotExitShapeIndex:
			return LINE_STYLE_SOLID;
			
	}
	return super.getShapeLineStyle(shapeIndex, id);
}

@Override
@MireMexInternalCodegenAPI
public double getShapeLineWidth(final int shapeIndex, final int id) {
	switch(shapeIndex) {
		case delayActivityOvalShapeIndex:
			return 2;
			
		case lineShapeIndex:
			return 2;
			
		case line1ShapeIndex:
			return 2;
			
		case line2ShapeIndex:
			return 2;
			
		case line3ShapeIndex:
			return 2;
			
		case oval1ShapeIndex:
			return 2;
			
		case polyline9ShapeIndex:
			return 2;
			
		case line5ShapeIndex:
			return 2;
			
		case line4ShapeIndex:
			return 2;
			
		case decoratorOutShapeIndex:
			return 0;
			
		case decoratorOutPShapeIndex:
			return 0;
			
		case decoratorOutTShapeIndex:
			return 0;
			
		case couldNotExitPShapeIndex:
			return 3;
			
		case couldNotExitTShapeIndex:
			return 3;
			
		case couldNotExitShapeIndex:
			return 3;
			
	}
	return super.getShapeLineWidth(shapeIndex, id);
}

@Override
@MireMexInternalCodegenAPI
public double getShapeLineDx(final int shapeIndex, final int id) {
	switch(shapeIndex) {
		case infoButtonLineShapeIndex:
			return 10;
			
		case lineShapeIndex:
			return 0;
			
		case line1ShapeIndex:
			return 0;
			
		case line4ShapeIndex:
			return 0;
			
		case line2ShapeIndex:
			return -9;
			
		case line3ShapeIndex:
			return -9;
			
		case line5ShapeIndex:
			return -7;
			
	}
	return super.getShapeLineDx(shapeIndex, id);
}

@Override
@MireMexInternalCodegenAPI
public double getShapeLineDy(final int shapeIndex, final int id) {
	switch(shapeIndex) {
		case infoButtonLineShapeIndex:
			return 10;
			
		case lineShapeIndex:
			return -8;
			
		case line1ShapeIndex:
			return -10;
			
		case line2ShapeIndex:
			return 0;
			
		case line3ShapeIndex:
			return 0;
			
		case line4ShapeIndex:
			return -7;
			
		case line5ShapeIndex:
			return -4;
			
	}
	return super.getShapeLineDy(shapeIndex, id);
}

@Override
@MireMexInternalCodegenAPI
public double getShapeWidth(final int shapeIndex, final int id) {
	switch(shapeIndex) {
		case backgroundShapeIndex:
			return 40;
			
		case utilizationQueueBarShapeIndex:
			return ShapeStyles.barWidth(seize.size(), seize.capacity, seize.maximumCapacity, 18);
			
		case delayFullBarShapeIndex:
			return 22;
			
		case delayActivityOvalShapeIndex:
			return 14;
			
		case oval1ShapeIndex:
			return 14;
			
		case decoratorInShapeIndex:
			return 8;
			
		case decoratorOutShapeIndex:
			return 8;
			
		case decoratorOutPShapeIndex:
			return 8;
			
		case decoratorOutTShapeIndex:
			return 8;
			
		case couldNotExitPShapeIndex:
			return 12;
			
		case couldNotExitTShapeIndex:
			return 12;
			
		case couldNotExitShapeIndex:
			return 12;
			
	}
	return super.getShapeWidth(shapeIndex, id);
}

@Override
@MireMexInternalCodegenAPI
public double getShapeHeight(final int shapeIndex, final int id) {
	switch(shapeIndex) {
		case backgroundShapeIndex:
			return 30;
			
		case utilizationQueueBarShapeIndex:
			return 30;
			
		case delayFullBarShapeIndex:
			return 30;
			
		case delayActivityOvalShapeIndex:
			return 80;
			
		case oval1ShapeIndex:
			return 80;
			
		case decoratorInShapeIndex:
			return 80;
			
		case decoratorOutShapeIndex:
			return 80;
			
		case decoratorOutPShapeIndex:
			return 80;
			
		case decoratorOutTShapeIndex:
			return 80;
			
		case couldNotExitPShapeIndex:
			return 20;
			
		case couldNotExitTShapeIndex:
			return 20;
			
		case couldNotExitShapeIndex:
			return 20;
			
	}
	return super.getShapeHeight(shapeIndex, id);
}

@Override
@MireMexInternalCodegenAPI
public double getShapeRadiusX(final int shapeIndex, final int id) {
	switch(shapeIndex) {
		case delayActivityOvalShapeIndex:
			return 7;
			
		case oval1ShapeIndex:
			return 7;
			
		case decoratorInShapeIndex:
			return 4;
			
		case decoratorOutShapeIndex:
			return 4;
			
		case decoratorOutPShapeIndex:
			return 4;
			
		case decoratorOutTShapeIndex:
			return 4;
			
		case couldNotExitPShapeIndex:
			return 6;
			
		case couldNotExitTShapeIndex:
			return 6;
			
		case couldNotExitShapeIndex:
			return 6;
			
	}
	return super.getShapeRadiusX(shapeIndex, id);
}

@Override
@MireMexInternalCodegenAPI
public double getShapeRadiusY(final int shapeIndex, final int id) {
	switch(shapeIndex) {
		case delayActivityOvalShapeIndex:
			return getShapeRadiusX(shapeIndex, id);
			
		case oval1ShapeIndex:
			return getShapeRadiusX(shapeIndex, id);
			
		case decoratorInShapeIndex:
			return getShapeRadiusX(shapeIndex, id);
			
		case decoratorOutShapeIndex:
			return getShapeRadiusX(shapeIndex, id);
			
		case decoratorOutPShapeIndex:
			return getShapeRadiusX(shapeIndex, id);
			
		case decoratorOutTShapeIndex:
			return getShapeRadiusX(shapeIndex, id);
			
		case couldNotExitPShapeIndex:
			return getShapeRadiusX(shapeIndex, id);
			
		case couldNotExitTShapeIndex:
			return getShapeRadiusX(shapeIndex, id);
			
		case couldNotExitShapeIndex:
			return getShapeRadiusX(shapeIndex, id);
			
	}
	return super.getShapeRadiusY(shapeIndex, id);
}

@Override
@MireMexInternalCodegenAPI
public int getShapeNPoints(final int shapeIndex, final int id) {
	switch(shapeIndex) {
		case clickSensorShapeIndex:
			return 5;
			
		case infoButtonShapeIndex:
			return 3;
			
		case polyline9ShapeIndex:
			return 3;
			
	}
	return super.getShapeNPoints(shapeIndex, id);
}

@Override
@MireMexInternalCodegenAPI
public boolean isShapeClosed(final int shapeIndex, final int id) {
	switch(shapeIndex) {
		case clickSensorShapeIndex:
			return true;
			
		case infoButtonShapeIndex:
			return true;
			
	}
	return super.isShapeClosed(shapeIndex, id);
}

@Override
@MireMexInternalCodegenAPI
public double[] getShapePointsDx(final int shapeIndex, final int id) {
	switch(shapeIndex) {
		case clickSensorShapeIndex:
			return clickSensorDx;
			
		case infoButtonShapeIndex:
			return infoButtonDx;
			
		case polyline9ShapeIndex:
			return polylineDx;
			
	}
	return super.getShapePointsDx(shapeIndex, id);
}

@Override
@MireMexInternalCodegenAPI
public double[] getShapePointsDy(final int shapeIndex, final int id) {
	switch(shapeIndex) {
		case clickSensorShapeIndex:
			return clickSensorDy;
			
		case infoButtonShapeIndex:
			return infoButtonDy;
			
		case polyline9ShapeIndex:
			return polylineDy;
			
	}
	return super.getShapePointsDy(shapeIndex, id);
}

@Override
@MireMexInternalCodegenAPI
public Object getShapeText(final int shapeIndex, final int id) {
	switch(shapeIndex) {
		case infoInShapeIndex:
			return seize.getShapeText(2);
			
		case infoOutShapeIndex:
			return release.getShapeText(2);
			
		case infoSizeQueueShapeIndex:
			return seize.getShapeText(4);
			
		case infoOutPTShapeIndex:
			return seize.getShapeText(5);
			
		case infoSizeDelayShapeIndex:
			return delay.getShapeText(2);
			
	}
	return super.getShapeText(shapeIndex, id);
}

@Override
@MireMexInternalCodegenAPI
public Font getShapeFont(final int shapeIndex, final int id) {
	switch(shapeIndex) {
		case infoInShapeIndex:
			return baseFont;
			
		case infoOutShapeIndex:
			return outInfoFont;
			
		case infoSizeQueueShapeIndex:
			return queueInfoFont;
			
		case infoOutPTShapeIndex:
			return outTimeoutInfoFont;
			
		case infoSizeDelayShapeIndex:
			return delayInfoFont;
			
	}
	return super.getShapeFont(shapeIndex, id);
}

@Override
@MireMexInternalCodegenAPI
public TextAlignment getShapeTextAlignment(final int shapeIndex, final int id) {
	switch(shapeIndex) {
		case infoInShapeIndex:
			return ALIGNMENT_RIGHT;
			
		case infoOutShapeIndex:
			return ALIGNMENT_LEFT;
			
		case infoSizeQueueShapeIndex:
			return ALIGNMENT_RIGHT;
			
		case infoOutPTShapeIndex:
			return ALIGNMENT_LEFT;
			
		case infoSizeDelayShapeIndex:
			return ALIGNMENT_LEFT;
			
	}
	return super.getShapeTextAlignment(shapeIndex, id);
}

@MireMexInternalCodegenAPI
private static void emptyStaticHookA() {

}

@MireMexInternalCodegenAPI
private static void emptyStaticHookB() {

}

@MireMexInternalCodegenAPI
private static void emptyStaticHookC() {

}

@Override
@MireMexInternalCodegenAPI
public Object getPersistentShape(final int areaIndex) {
	switch(areaIndex) {
		case noShapeIndex:
			return null;
			
	}
	return super.getPersistentShape(areaIndex);
}

@MireMexInternalCodegenAPI
private void drawPorts(final Panel panelToDrawIn, final Graphics2D gToDrawIn, final boolean hidden, final boolean visible) {
	if(visible && hidden) return;
	drawPort(panelToDrawIn, gToDrawIn, 60, 50, -30, -20, null, in);
	drawPort(panelToDrawIn, gToDrawIn, 100, 50, 10, -20, null, out);
	drawPort(panelToDrawIn, gToDrawIn, 90, 40, 10, 0, null, outTimeout);
	drawPort(panelToDrawIn, gToDrawIn, 80, 40, -80, -15, null, outPreempted);
}

@MireMexInternalCodegenAPI
private void drawParameters(final Panel panelToDrawIn, final Graphics2D gToDrawIn, final boolean hidden) {
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 700, 100, 10, 0, "seizeFromOnePool", seizeFromOnePool, 0);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 720, 120, 10, 0, "resourceSets", null, 0x1000);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 720, 140, 10, 0, "resourcePool", null, 0x1000);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 720, 160, 10, 0, "resourceQuantity", null, 0x1000);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 750, 360, 10, 0, "queueCapacity", queueCapacity, 0);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 750, 380, 10, 0, "maximumCapacity", maximumCapacity, 0);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 750, 980, 10, 0, "delayTime", null, 0x1000);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 700, 600, 10, 0, "sendResources", null, 0x1000);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 720, 650, 10, 0, "destinationType", destinationType, 0);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 770, 710, 10, 0, "destinationNode", null, 0x1000);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 770, 750, 10, 0, "destinationAttractor", null, 0x1000);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 700, 780, 10, 0, "movingGoHome", null, 0x1000);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 750, 540, 10, 0, "entityLocationQueue", entityLocationQueue, 0);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 750, 1040, 10, 0, "entityLocationDelay", entityLocationDelay, 0);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 700, 1090, 10, 0, "priority", null, 0x1000);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 700, 1120, 10, 0, "taskMayPreemptOtherTasks", null, 0x1000);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 700, 1150, 10, 0, "taskPreemptionPolicy", null, 0x1000);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 740, 1230, 10, 0, "terminatedTasksEnter", null, 0x1000);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 700, 1600, 10, 0, "suspendResumeEntities", suspendResumeEntities, 0);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 700, 1300, 10, 0, "wrapUpTaskPolicyType", null, 0x1000);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 750, 1400, 10, 0, "wrapUpTaskPriority", null, 0x1000);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 750, 1450, 10, 0, "wrapUpTaskPreemptionPolicy", null, 0x1000);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 700, 250, 10, 0, "customizeResourceChoice", customizeResourceChoice, 0);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 720, 270, 10, 0, "resourceChoiceCondition", null, 0x1000);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 750, 420, 10, 0, "enableTimeout", enableTimeout, 0);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 770, 440, 10, 0, "timeout", null, 0x1000);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 750, 490, 10, 0, "enablePreemption", enablePreemption, 0);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 400, 400, 10, 0, "restoreEntityLocationOnExit", restoreEntityLocationOnExit, 0);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 400, 350, 10, 0, "forceStatisticsCollection", forceStatisticsCollection, 0);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 720, 800, 10, 0, "wrapUpUsageState", null, 0x1000);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 400, 200, 10, 0, "onEnter", null, 0x1000);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 770, 460, 10, 0, "onExitTimeout", null, 0x1000);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 770, 510, 10, 0, "onExitPreempted", null, 0x1000);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 700, 900, 10, 0, "onSeizeUnit", null, 0x1000);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 750, 1000, 10, 0, "onEnterDelay", null, 0x1000);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 750, 1020, 10, 0, "onAtExit", null, 0x1000);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 400, 250, 10, 0, "onExit", null, 0x1000);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 700, 1550, 10, 0, "onTaskTerminated", null, 0x1000);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 700, 1650, 10, 0, "onTaskSuspended", null, 0x1000);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 700, 1700, 10, 0, "onTaskResumed", null, 0x1000);
	if(!hidden) drawParameter(panelToDrawIn, gToDrawIn, 400, 300, 10, 0, "onRemove", null, 0x1000);
}

@MireMexInternalCodegenAPI
private void drawPlainVariables(final Panel panelToDrawIn, final Graphics2D gToDrawIn, final boolean hidden) {
	if(!hidden) drawPlainVariable(panelToDrawIn, gToDrawIn, 740, 690, 10, 0, "DEST_NODE", DEST_NODE, true);
	if(!hidden) drawPlainVariable(panelToDrawIn, gToDrawIn, 740, 670, 10, 0, "DEST_ENTITY", DEST_ENTITY, true);
	if(!hidden) drawPlainVariable(panelToDrawIn, gToDrawIn, 740, 730, 10, 0, "DEST_ATTRACTOR", DEST_ATTRACTOR, true);
	if(!hidden) drawPlainVariable(panelToDrawIn, gToDrawIn, 720, 1170, 10, 0, "PP_NO_PREEMPTION", PP_NO_PREEMPTION, true);
	if(!hidden) drawPlainVariable(panelToDrawIn, gToDrawIn, 720, 1210, 10, 0, "PP_TERMINATE_SERVING", PP_TERMINATE_SERVING, true);
	if(!hidden) drawPlainVariable(panelToDrawIn, gToDrawIn, 720, 1250, 10, 0, "PP_SEIZE_ANY_RESOURCE", PP_SEIZE_ANY_RESOURCE, true);
	if(!hidden) drawPlainVariable(panelToDrawIn, gToDrawIn, 720, 1270, 10, 0, "PP_WAIT_FOR_ORIGINAL_RESOURCE", PP_WAIT_FOR_ORIGINAL_RESOURCE, true);
	if(!hidden) drawPlainVariable(panelToDrawIn, gToDrawIn, 720, 1190, 10, 0, "PP_CONTINUE_WITHOUT_RESOURCE", PP_CONTINUE_WITHOUT_RESOURCE, true);
	if(!hidden) drawPlainVariable(panelToDrawIn, gToDrawIn, 740, 840, 10, 0, "USAGE_BUSY", USAGE_BUSY, true);
	if(!hidden) drawPlainVariable(panelToDrawIn, gToDrawIn, 740, 860, 10, 0, "USAGE_IDLE", USAGE_IDLE, true);
	if(!hidden) drawPlainVariable(panelToDrawIn, gToDrawIn, 740, 820, 10, 0, "USAGE_NOT_COUNTED", USAGE_NOT_COUNTED, true);
	if(!hidden) drawPlainVariable(panelToDrawIn, gToDrawIn, 770, 1470, 10, 0, "WPP_NO_PREEMPTION", WPP_NO_PREEMPTION, true);
	if(!hidden) drawPlainVariable(panelToDrawIn, gToDrawIn, 770, 1490, 10, 0, "WPP_TERMINATE", WPP_TERMINATE, true);
	if(!hidden) drawPlainVariable(panelToDrawIn, gToDrawIn, 720, 1320, 10, 0, "WRAP_UP_ALWAYS", WRAP_UP_ALWAYS, true);
	if(!hidden) drawPlainVariable(panelToDrawIn, gToDrawIn, 720, 1340, 10, 0, "WRAP_UP_IF_NO_TASKS", WRAP_UP_IF_NO_TASKS, true);
	if(!hidden) drawPlainVariable(panelToDrawIn, gToDrawIn, 720, 1360, 10, 0, "WRAP_UP_PRIORITY_BASED", WRAP_UP_PRIORITY_BASED, true);
}

@MireMexInternalCodegenAPI
private void drawFunctions(final Panel panelToDrawIn, final Graphics2D gToDrawIn, final boolean hidden) {
	if(!hidden) drawFunction(panelToDrawIn, gToDrawIn, 550, 50, 10, 0, "queueSize");
	if(!hidden) drawFunction(panelToDrawIn, gToDrawIn, 550, 200, 10, 0, "delaySize");
	if(!hidden) drawFunction(panelToDrawIn, gToDrawIn, 550, 100, 10, 0, "queueGet");
	if(!hidden) drawFunction(panelToDrawIn, gToDrawIn, 550, 150, 10, 0, "queueRemove");
	if(!hidden) drawFunction(panelToDrawIn, gToDrawIn, 550, 250, 10, 0, "delayGet");
	if(!hidden) drawFunction(panelToDrawIn, gToDrawIn, 550, 300, 10, 0, "delayRemove");
	if(!hidden) drawFunction(panelToDrawIn, gToDrawIn, 550, 450, 10, 0, "size");
	if(!hidden) drawFunction(panelToDrawIn, gToDrawIn, 550, 500, 10, 0, "remove");
	if(!hidden) drawFunction(panelToDrawIn, gToDrawIn, 250, 450, 10, 0, "getResourceUnits");
	if(!hidden) drawFunction(panelToDrawIn, gToDrawIn, 550, 540, 10, 0, "suspend");
	if(!hidden) drawFunction(panelToDrawIn, gToDrawIn, 550, 560, 10, 0, "resume");
	if(!hidden) drawFunction(panelToDrawIn, gToDrawIn, 550, 600, 10, 0, "utilization");
	if(!hidden) drawFunction(panelToDrawIn, gToDrawIn, 560, 620, 10, 0, "resetStats");
}

@Override
@MireMexInternalCodegenAPI
public void drawModelElements(final Panel panelToDrawIn, final Graphics2D gToDrawIn, final boolean hidden, final boolean visible) {
	super.drawModelElements(panelToDrawIn, gToDrawIn, hidden, true);
	drawPorts(panelToDrawIn, gToDrawIn, hidden, visible);
	drawParameters(panelToDrawIn, gToDrawIn, hidden);
	drawPlainVariables(panelToDrawIn, gToDrawIn, hidden);
	drawFunctions(panelToDrawIn, gToDrawIn, hidden);
}

@MireMexInternalCodegenAPI
private boolean inspectParameterAt(final Panel panelToInspectIn, final double x, final double y, final boolean hidden) {
	if(!hidden && modelElementContains(x, y, 700.0, 100.0)) {
		panelToInspectIn.addInspect(700.0, 100.0, this, "seizeFromOnePool");
		return true;
	}
	if(!hidden && modelElementContains(x, y, 750.0, 360.0)) {
		panelToInspectIn.addInspect(750.0, 360.0, this, "queueCapacity");
		return true;
	}
	if(!hidden && modelElementContains(x, y, 750.0, 380.0)) {
		panelToInspectIn.addInspect(750.0, 380.0, this, "maximumCapacity");
		return true;
	}
	if(!hidden && modelElementContains(x, y, 720.0, 650.0)) {
		panelToInspectIn.addInspect(720.0, 650.0, this, "destinationType");
		return true;
	}
	if(!hidden && modelElementContains(x, y, 750.0, 540.0)) {
		panelToInspectIn.addInspect(750.0, 540.0, this, "entityLocationQueue");
		return true;
	}
	if(!hidden && modelElementContains(x, y, 750.0, 1040.0)) {
		panelToInspectIn.addInspect(750.0, 1040.0, this, "entityLocationDelay");
		return true;
	}
	if(!hidden && modelElementContains(x, y, 700.0, 1600.0)) {
		panelToInspectIn.addInspect(700.0, 1600.0, this, "suspendResumeEntities");
		return true;
	}
	if(!hidden && modelElementContains(x, y, 700.0, 250.0)) {
		panelToInspectIn.addInspect(700.0, 250.0, this, "customizeResourceChoice");
		return true;
	}
	if(!hidden && modelElementContains(x, y, 750.0, 420.0)) {
		panelToInspectIn.addInspect(750.0, 420.0, this, "enableTimeout");
		return true;
	}
	if(!hidden && modelElementContains(x, y, 750.0, 490.0)) {
		panelToInspectIn.addInspect(750.0, 490.0, this, "enablePreemption");
		return true;
	}
	if(!hidden && modelElementContains(x, y, 400.0, 400.0)) {
		panelToInspectIn.addInspect(400.0, 400.0, this, "restoreEntityLocationOnExit");
		return true;
	}
	if(!hidden && modelElementContains(x, y, 400.0, 350.0)) {
		panelToInspectIn.addInspect(400.0, 350.0, this, "forceStatisticsCollection");
		return true;
	}
	return false;
}

@MireMexInternalCodegenAPI
private boolean inspectPlainVariableAt(final Panel panelToInspectIn, final double x, final double y, final boolean hidden) {
	if(!hidden && modelElementContains(x, y, 740.0, 690.0)) {
		panelToInspectIn.addInspect(740.0, 690.0, this, "DEST_NODE");
		return true;
	}
	if(!hidden && modelElementContains(x, y, 740.0, 670.0)) {
		panelToInspectIn.addInspect(740.0, 670.0, this, "DEST_ENTITY");
		return true;
	}
	if(!hidden && modelElementContains(x, y, 740.0, 730.0)) {
		panelToInspectIn.addInspect(740.0, 730.0, this, "DEST_ATTRACTOR");
		return true;
	}
	if(!hidden && modelElementContains(x, y, 720.0, 1170.0)) {
		panelToInspectIn.addInspect(720.0, 1170.0, this, "PP_NO_PREEMPTION");
		return true;
	}
	if(!hidden && modelElementContains(x, y, 720.0, 1210.0)) {
		panelToInspectIn.addInspect(720.0, 1210.0, this, "PP_TERMINATE_SERVING");
		return true;
	}
	if(!hidden && modelElementContains(x, y, 720.0, 1250.0)) {
		panelToInspectIn.addInspect(720.0, 1250.0, this, "PP_SEIZE_ANY_RESOURCE");
		return true;
	}
	if(!hidden && modelElementContains(x, y, 720.0, 1270.0)) {
		panelToInspectIn.addInspect(720.0, 1270.0, this, "PP_WAIT_FOR_ORIGINAL_RESOURCE");
		return true;
	}
	if(!hidden && modelElementContains(x, y, 720.0, 1190.0)) {
		panelToInspectIn.addInspect(720.0, 1190.0, this, "PP_CONTINUE_WITHOUT_RESOURCE");
		return true;
	}
	if(!hidden && modelElementContains(x, y, 740.0, 840.0)) {
		panelToInspectIn.addInspect(740.0, 840.0, this, "USAGE_BUSY");
		return true;
	}
	if(!hidden && modelElementContains(x, y, 740.0, 860.0)) {
		panelToInspectIn.addInspect(740.0, 860.0, this, "USAGE_IDLE");
		return true;
	}
	if(!hidden && modelElementContains(x, y, 740.0, 820.0)) {
		panelToInspectIn.addInspect(740.0, 820.0, this, "USAGE_NOT_COUNTED");
		return true;
	}
	if(!hidden && modelElementContains(x, y, 770.0, 1470.0)) {
		panelToInspectIn.addInspect(770.0, 1470.0, this, "WPP_NO_PREEMPTION");
		return true;
	}
	if(!hidden && modelElementContains(x, y, 770.0, 1490.0)) {
		panelToInspectIn.addInspect(770.0, 1490.0, this, "WPP_TERMINATE");
		return true;
	}
	if(!hidden && modelElementContains(x, y, 720.0, 1320.0)) {
		panelToInspectIn.addInspect(720.0, 1320.0, this, "WRAP_UP_ALWAYS");
		return true;
	}
	if(!hidden && modelElementContains(x, y, 720.0, 1340.0)) {
		panelToInspectIn.addInspect(720.0, 1340.0, this, "WRAP_UP_IF_NO_TASKS");
		return true;
	}
	if(!hidden && modelElementContains(x, y, 720.0, 1360.0)) {
		panelToInspectIn.addInspect(720.0, 1360.0, this, "WRAP_UP_PRIORITY_BASED");
		return true;
	}
	return false;
}

@MireMexInternalCodegenAPI
private boolean inspectPortAt(final Panel panelToInspectIn, final double x, final double y, final boolean hidden, final boolean visible) {
	if(visible && hidden) return false;
	if(modelElementContains(x, y, 60.0, 50.0)) {
		panelToInspectIn.addInspect(60.0, 50.0, this, "in");
		return true;
	}
	if(modelElementContains(x, y, 100.0, 50.0)) {
		panelToInspectIn.addInspect(100.0, 50.0, this, "out");
		return true;
	}
	if(modelElementContains(x, y, 90.0, 40.0)) {
		panelToInspectIn.addInspect(90.0, 40.0, this, "outTimeout");
		return true;
	}
	if(modelElementContains(x, y, 80.0, 40.0)) {
		panelToInspectIn.addInspect(80.0, 40.0, this, "outPreempted");
		return true;
	}
	return false;
}

@Override
@MireMexInternalCodegenAPI
public boolean onClickModelAt(final Panel panelToInspectIn, final double x, final double y, final int modifiers, final boolean hidden, final boolean visible) {
	if(inspectParameterAt(panelToInspectIn, x, y, hidden)) {
		return true;
	}
	if(inspectPlainVariableAt(panelToInspectIn, x, y, hidden)) {
		return true;
	}
	if(inspectPortAt(panelToInspectIn, x, y, hidden, visible)) {
		return true;
	}
	return super.onClickModelAt(panelToInspectIn, x, y, modifiers, hidden, true);
}

@Override
@MireMexInternalCodegenAPI
public String getNameOf(final Port<?,?> port) {
	if(port==in) return "in";
	if(port==out) return "out";
	if(port==outTimeout) return "outTimeout";
	if(port==outPreempted) return "outPreempted";
	return super.getNameOf(port);
}

/**
 * Returns the owner only when it is an Assembler, and null otherwise, including when there is no
 * owner.
 */
public Assembler get_Assembler() {
	final Agent owner = getOwner();
	if( owner instanceof Assembler )
		return (Assembler) owner;

	return null;
}

@SuppressWarnings({ "unchecked", "rawtypes" })
@Override
public List<Object> getEmbeddedObjects() {
	List result = super.getEmbeddedObjects();
	if(result == null) {
		result = new LinkedList<Object>();
	}
	result.add( seize );
	result.add( delay );
	result.add( release );
	return result;
}

@SuppressWarnings("unchecked")
@Override
public AgentList<? extends Service> getPopulation() {
	return (AgentList<? extends Service>)super.getPopulation();
}


@SuppressWarnings("unchecked")
@Override
public List<? extends Service> agentsInRange(final double range) {
	return (List<? extends Service>)super.agentsInRange(range);
}

@Override
@MireMexInternalCodegenAPI
public void onDestroy() {
	in.onDestroy();
	out.onDestroy();
	outTimeout.onDestroy();
	outPreempted.onDestroy();

	seize.onDestroy();
	delay.onDestroy();
	release.onDestroy();

	super.onDestroy();
}

/**
 * Creates the embedded blocks at once, so setters can reach seize and delay. Parameter fields stay
 * at Java defaults until setParametersToDefaultValues or the setters run.
 */
public Service(final Engine _engine_xjal, final Agent _owner_xjal, final AgentList<? extends Service> agentList) {
	super(_engine_xjal,_owner_xjal,agentList);
	createEmbeddedBlocks();
}

@Override
@MireMexInternalCodegenAPI
public void onOwnerChanged_xjal( ) {
	super.onOwnerChanged_xjal();
}

@Override
@MireMexInternalCodegenAPI
public void instantiateBaseStructure_xjal() {
	super.instantiateBaseStructure_xjal();
	createEmbeddedBlocks();
}

@MireMexInternalCodegenAPI
private void createEmbeddedBlocks() {
	seize   = newSeizeBlock();
	delay   = newDelayBlock();
	release = newReleaseBlock();
}

/**
 * Leaves seize, delay and release null until instantiateBaseStructure_xjal runs, so setters must
 * not be called before that.
 */
public Service() {
	super();
}

/**
 * markParametersAreSet runs before the fields are assigned. The fields are written directly
 * because the embedded blocks do not exist yet; copy*Settings moves the values into them during
 * doCreate.
 */
public Service( final boolean _seizeFromOnePool, final int _queueCapacity,  final boolean _maximumCapacity, 
    final Seize.DestinationType _destinationType, final AnimationStaticLocationProvider _entityLocationQueue, 
    final AnimationStaticLocationProvider _entityLocationDelay, final boolean _suspendResumeEntities, 
    final boolean _customizeResourceChoice, final boolean _enableTimeout, final boolean _enablePreemption, 
    final boolean _restoreEntityLocationOnExit, final boolean _forceStatisticsCollection) {
	super();
	markParametersAreSet();
	seizeFromOnePool = _seizeFromOnePool;
	queueCapacity = _queueCapacity;
	maximumCapacity = _maximumCapacity;
	destinationType = _destinationType;
	entityLocationQueue = _entityLocationQueue;
	entityLocationDelay = _entityLocationDelay;
	suspendResumeEntities = _suspendResumeEntities;
	customizeResourceChoice = _customizeResourceChoice;
	enableTimeout = _enableTimeout;
	enablePreemption = _enablePreemption;
	restoreEntityLocationOnExit = _restoreEntityLocationOnExit;
	forceStatisticsCollection = _forceStatisticsCollection;
}


@Override
@MireMexInternalCodegenAPI
public void doCreate() {
	super.doCreate();
	setupSeize( seize );
	createSeizeBlock( seize );
	setupDelay( delay );
	createDelayBlock( delay );
	setupRelease( release );
	createReleaseBlock( release );
	// Links the internal chain: the Seize's out feeds the Delay and the Delay's out feeds the
	// Release.
	delay.in.connect(seize.out);
	release.in.connect(delay.out);
	// Maps the outer ports: in to the Seize's input, the preempted and timeout exits to the Seize,
	// and out to the Release.
	in.map(seize.in);
	outPreempted.map(seize.outPreempted);
	outTimeout.map(seize.outTimeout);
	out.map(release.out);
	setupInitialConditions_xjal(Service.class);
}

@MireMexInternalCodegenAPI
public void setupExt_xjal( final AgentExtension dbe ) {
	if( dbe instanceof ExtAgentWithSpatialMetrics ) {
		if( dbe instanceof ExtWithSpaceType ) {
			final ExtAgentWithSpatialMetrics esm = (ExtAgentWithSpatialMetrics)dbe;
			esm.setSpeed( 1/60., MPS );
		}
	}
}

@Override
@MireMexInternalCodegenAPI
public void doStart() {
	super.doStart();
	seize.start();
	delay.start();
	release.start();
}

@MireMexInternalCodegenAPI
public void setupPlainVariables_xjal() {
}

}
