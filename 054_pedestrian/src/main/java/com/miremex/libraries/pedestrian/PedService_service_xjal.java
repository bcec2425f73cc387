/*
 * Models one pedestrian service unit. Agents come in through enterBlock, which is linked to the
 * container's selectServiceBlock, then pass through the suspendedBlock hold into the service
 * point, whose out and ccl ports are mapped onto this block's own ports. The service point sends
 * its timing and event questions back here through private proxies, which call the overridable
 * hooks (delay, onEnter and the rest). The block also picks which of the container's queues to
 * serve. Every queue-choice method works on one cached list of queues sorted by distance to the
 * service target. Calls must run in order: construction makes the sub-blocks, doCreate configures
 * and wires them, loadSettings derives the policy and service type, and doStart starts them.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Port;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.MarkupShape;
import com.miremex.engine.markup.QueueUnit;
import com.miremex.engine.markup.ServiceLine;
import com.miremex.engine.markup.ServicePoint;
import com.miremex.engine.markup.ServiceQueueChoicePolicy;
import com.miremex.engine.markup.ServiceUnit;
import com.miremex.engine.markup.ServiceWArea;
import com.miremex.engine.markup.ServiceWLine;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.processmodeling.Hold;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;

import java.awt.Font;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Generic over the pedestrian type T. The hooks take T, while the embedded service point passes
 * plain Agent and its overrides cast back to T without a check.
 */
public class PedService_service_xjal<T extends Agent>
    extends PedBlock_xjal
{	
	// main parameters
	public PedServices_xjal<T> container;
	/**
	 * The markup unit being served. loadSettings reads it to choose the queue policy and the
	 * service type, so it must be non-null by then. QueueEntry and selectCustomQueue also read it
	 * directly whenever they run.
	 */
	public ServiceUnit serviceUnit;
	/**
	 * Copied into the service point by configureService and again by every change through its
	 * setter. The default is 0.25.
	 */
	public double targetReachTolerance;
	/**
	 * Passed on to the service point in the same two ways as targetReachTolerance. The default is
	 * false.
	 */
	public boolean waitForPedToExit; 

	// internals
	@MireMexCustomSerialization private transient List<PedService_queue_xjal> sortedQueues; // assigned in getSortedQueues
	/**
	 * Built once over the cached sorted list. Its index keeps the round-robin position from one
	 * call to the next.
	 */
	private RoundRobinQueueIterator queueIterator;	// assigned in getNextRoundRobinQueue
	/**
	 * One entry per sorted queue, in the same distance order. Each entry's priority is recomputed
	 * while selecting and only for non-empty queues.
	 */
	private List<QueueEntry> queueEntries;	// assigned in selectPriorityQueue
 	/**
 	 * resetQueueChoicePolicy clears it in doCreate and in setupPlainVariables_xjal. It stays null
 	 * until loadSettings runs, and can remain null if neither the unit nor its owner provides a
 	 * policy.
 	 */
 	private ServiceQueueChoicePolicy queueChoicePolicy;	// assigned in loadSettings
	
	@MireMexInternalCodegenAPI protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
	
	// agents
	public SelectOutputOut<T> enterBlock;
	/**
	 * Does the actual serving. Its out and ccl ports are mapped onto this block's ports in
	 * doCreate.
	 */
	public PedServicePoint_xjal<T> service;
	/**
	 * Sits between enterBlock and service. While it is blocked, agents cannot reach the service,
	 * and isBusy reports the block as busy.
	 */
	public Hold<Agent> suspendedBlock;
	
	// ports
	public Port<Object, Object> out; 
	/**
	 * Mapped onto service.ccl in doCreate, as out is mapped onto service.out.
	 */
	public Port<Object, Object> ccl; 
	
	@MireMexInternalCodegenAPI private static final long serialVersionUID = 3038253308005978971L;

	/**
	 * Builds only the labels and ports. The sub-blocks come later from
	 * instantiateBaseStructure_xjal, unlike the engine constructor, which builds them itself.
	 */
	public PedService_service_xjal()
	{
		// instantiate own presentation
		createLabels();
		
		// instantiate ports
		out = new Port<Object, Object>(this);
		ccl = new Port<Object, Object>(this);
	}
	
	/*
	
  	    Parameterized constructor
	
	*/	
	public PedService_service_xjal(PedServices_xjal<T> container, ServiceUnit serviceUnit, double targetReachTolerance, boolean waitForPedToExit)
	{
		// Makes sure the labels and ports exist before any parameter is assigned.
		this();
		
		// set parameters values
		markParametersAreSet();
		// The fields below are assigned directly, so no onChange handler runs and nothing is
		// pushed into sub-blocks that do not exist yet.
		this.container = container;
		this.serviceUnit = serviceUnit;
		this.targetReachTolerance = targetReachTolerance;
		this.waitForPedToExit = waitForPedToExit;
	}

	
	/*
	
  	    Methods
	
	*/
	
	/**
	*<p>Parameter container<br>Default value: null
	*/
	@MireMexInternalCodegenAPI public PedServices_xjal<T> _container_DefaultValue_xjal(){ return null;  }
	
	/**
	 * All four setters follow the same pattern: an equal value returns early, otherwise the field
	 * is replaced and the typed handler runs with the old value, followed by the generic onChange.
	 */
	public void set_container(PedServices_xjal<T> container)
	{
		// Compares by identity, so a different but equal container object still triggers the
		// handler.
		if( container == this.container) return;
		
		PedServices_xjal<T> _old_xjal = this.container;
		this.container = container;
		onChange_container_xjal(_old_xjal);
		onChange();
	}

    /**
     * Re-applies the current container, passing it as the "old" value, which the handler ignores.
     */
    protected void onChange_container(){
		onChange_container_xjal(container);
	}

	
 	@MireMexInternalCodegenAPI
    protected void onChange_container_xjal(PedServices_xjal<T> oldValue){
		// Re-points enterBlock at the new container's selectServiceBlock. This requires a non-null
		// container and an already instantiated enterBlock.
		SelectOutputIn<T> __selectOutputIn = container.selectServiceBlock;
		enterBlock.set_selectOutputIn(__selectOutputIn);
	}
	
	@MireMexInternalCodegenAPI public ServiceUnit _serviceUnit_DefaultValue_xjal(){ return null;  }
	
	/**
	 * The serviceUnit handler is empty. A new unit changes the policy and service type only when
	 * loadSettings runs again, but queue priorities and custom selection read the field
	 * immediately.
	 */
	public void set_serviceUnit(ServiceUnit serviceUnit)
	{
		if( serviceUnit == this.serviceUnit) return;
		
		ServiceUnit _old_xjal = this.serviceUnit;
		this.serviceUnit = serviceUnit;
		onChange_serviceUnit_xjal(_old_xjal);
		onChange();
	}

    protected void onChange_serviceUnit(){
		onChange_serviceUnit_xjal(serviceUnit);
	}

	
 	@MireMexInternalCodegenAPI
    protected void onChange_serviceUnit_xjal(ServiceUnit oldValue){
	}
	
	@MireMexInternalCodegenAPI public double _targetReachTolerance_DefaultValue_xjal(){ return 0.25;  }
	
	
	/**
	*<p>Parameter targetReachTolerance<br>Default value: 0.25
	*/
	public void set_targetReachTolerance(double targetReachTolerance)
	{
		// Compares doubles with ==. NaN never equals itself, so passing NaN runs the handler every
		// time.
		if( targetReachTolerance == this.targetReachTolerance) return;
		
		double _old_xjal = this.targetReachTolerance;
		this.targetReachTolerance = targetReachTolerance;
		onChange_targetReachTolerance_xjal(_old_xjal);
		onChange();
	}

    protected void onChange_targetReachTolerance(){
		onChange_targetReachTolerance_xjal(targetReachTolerance);
	}

	
 	@MireMexInternalCodegenAPI
    protected void onChange_targetReachTolerance_xjal(double oldValue){
		double __targetReachTolerance = targetReachTolerance;
		// Keeps the running service point in step with the new tolerance.
		service.set_targetReachTolerance(__targetReachTolerance);
	}
	
	/**
	 * Default service time, drawn uniformly between 2 and 3 seconds and scaled to model time by
	 * second(). The service point reaches it through computeDelay, so an override in a subclass
	 * takes effect there.
	 */
	public double delay(T agent){ return uniform(2.0 * second(), 3.0 * second()); }
	
	/**
	 * Default recovery time after each service is zero.
	 */
	public double recoveryDelay(T agent){ return 0; }
	
	@MireMexInternalCodegenAPI public boolean _waitForPedToExit_DefaultValue_xjal(){ return false;  }
	
	public void set_waitForPedToExit(boolean waitForPedToExit)
	{
		if( waitForPedToExit == this.waitForPedToExit) return;
		
		boolean _old_xjal = this.waitForPedToExit;
		this.waitForPedToExit = waitForPedToExit;
		onChange_waitForPedToExit_xjal(_old_xjal);
		onChange();
	}

    protected void onChange_waitForPedToExit(){
		onChange_waitForPedToExit_xjal(waitForPedToExit);
	}

	
 	@MireMexInternalCodegenAPI
    protected void onChange_waitForPedToExit_xjal(boolean oldValue){
		boolean __waitForPedToExit = waitForPedToExit;
		// Keeps the running service point in step with the new flag.
		service.set_waitForPedToExit(__waitForPedToExit);
	}
	
	/**
	 * Default answer to the service point's direction query is true for every pedestrian.
	 */
	public boolean straightDirection(T agent){ return true; }
	
	/**
	 * Empty callbacks meant for overriding. Each one is invoked by the service point through the
	 * matching handle proxy below.
	 */
	public void onEnter(T agent){}
	
	public void onExit(T agent){}
	
	public void onCancel(T agent){}
	
	public void onBeginService(T agent){}
	
	public void onEndService(T agent){}
	
	/**
	 * Invoked only from checkBecomeIdle, checkIdleState and setSuspended, and only when isBusy is
	 * false.
	 */
	public void onBecomeIdle(){}
	
	/*
	
	  	Methods for setting default parameter values
	
	*/
	
	@Override
	public void setParametersToDefaultValues() {
		// Runs the superclass defaults first, then assigns the fields directly. No handler runs
		// here and nothing is copied into the service point.
		super.setParametersToDefaultValues();
		container = _container_DefaultValue_xjal();
		serviceUnit = _serviceUnit_DefaultValue_xjal();
		targetReachTolerance = _targetReachTolerance_DefaultValue_xjal();
		waitForPedToExit = _waitForPedToExit_DefaultValue_xjal();
	}
	
	/*
	
	  	Methods for setting parameters by name
	
	*/	
	
	@Override
	public boolean setParameter(String parameterName, Object parameterValue, boolean updateFinalFields) {
		// updateFinalFields chooses between the setter, where handlers fire, and a raw assignment.
		// Unknown names fall through to the superclass.
		switch(parameterName) {
		
			case "container":
				if( updateFinalFields)
					set_container((PedServices_xjal)parameterValue);
				else
					this.container = (PedServices_xjal)parameterValue;
				
				return true;
			case "serviceUnit":
				if( updateFinalFields)
					set_serviceUnit((ServiceUnit)parameterValue);
				else
					this.serviceUnit = (ServiceUnit)parameterValue;
				
				return true;
			case "targetReachTolerance":
				if( updateFinalFields)
					set_targetReachTolerance(((Number) parameterValue).doubleValue());
				else
					this.targetReachTolerance = ((Number) parameterValue).doubleValue();
				
				return true;
			case "waitForPedToExit":
				// Unboxing a null Boolean throws NullPointerException in both branches.
				if( updateFinalFields)
					set_waitForPedToExit((Boolean)parameterValue);
				else
					this.waitForPedToExit = (Boolean)parameterValue;
				
				return true;
		}
		return super.setParameter(parameterName, parameterValue, updateFinalFields);
	}
	
	/*
	
	  	Method for retrieving parameters value by name
	
	*/		
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter(String parameterName) {
		// Primitive parameters are returned boxed as Double or Boolean.
		switch(parameterName) {
		
			case "container":
				return (T)container;
			case "serviceUnit":
				return (T)serviceUnit;
			case "targetReachTolerance":
				return (T)Double.valueOf(targetReachTolerance);
			case "waitForPedToExit":
				return (T)Boolean.valueOf(waitForPedToExit);
		}
		
		return (T)super.getParameter(parameterName);
	}
	@MireMexInternalCodegenAPI private static String[] parameterNames;
	
	
	@Override
	public String[] getParameterNames() {
		// The static cache is shared by every instance. It holds the superclass names followed by
		// the four names added here.
		if(parameterNames == null) {
			List<String> list = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
		
			list.add("container");
			list.add("serviceUnit");
			list.add("targetReachTolerance");
			list.add("waitForPedToExit");
			parameterNames = list.toArray(new String[list.size()]); 
		}
		return parameterNames;
		
	}
	
	/*
	 
	 		Element descriptors
	 
	*/
	@MireMexInternalCodegenAPI private static Map<String, IElementDescriptor> elementDescriptors18 = null;
	
	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors(){
		// Static cache built once from the superclass descriptors plus this class's own.
		if(elementDescriptors18 == null) {
			elementDescriptors18 = createElementDescriptors(super.getElementDesciptors(), PedService_service_xjal.class);
		}
		
		return elementDescriptors18;
	}
	
	@Override
	public String getNameOf(Agent agent)
	{
		// Matches by identity against the three embedded sub-blocks.
		if(agent == enterBlock)
			return "enterBlock";
		else
		if(agent == service)
			return "service";
		else
		if(agent == suspendedBlock)
			return "suspendedBlock";
		else
			return super.getNameOf(agent);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent)
	{
		return super.getAnimationSettingsOf(agent);
	}

	@Override
	public String getNameOf(AgentList<?> list)
	{
		return super.getNameOf(list);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list)
	{
		return super.getAnimationSettingsOf(list);
	}
	
	
	/*
	
	  	Methods for generating agents
	
	*/	
	
	protected SelectOutputOut<T> instantiate_enterBlock_xjal(){ return new SelectOutputOut<T>(getEngine(), this, null){ 
		// override this agent members configuration
		@MireMexInternalCodegenAPI private static final long serialVersionUID = 3038253307266794074L;

		// Turns off database logging for every LoggingType on this embedded block.
		@MireMexInternalCodegenAPI
		public final boolean isLoggingToDB(LoggingType loggingType)
		{
			return false;
		}
	};
	}
	
	private void setupEnterBlock(SelectOutputOut<T> agent) {
		configureEnterBlock(agent);
	}
	
	@MireMexInternalCodegenAPI private void createEnterBlock(SelectOutputOut<T> agent) {
		createSelectOutput(agent);
	}	
	
	/**
	 * Reads container directly, so container must be set before doCreate runs.
	 */
	private void configureEnterBlock(SelectOutputOut<T> agent) {
		agent.selectOutputIn = container.selectServiceBlock;
	}

	
	@MireMexInternalCodegenAPI
	private static void createSelectOutput(SelectOutputOut agent)
	{
		agent.create();
	}
	
	protected PedServicePoint_xjal<T> instantiate_service_xjal(){ return new PedServicePoint_xjal<T>(getEngine(), this, null){ 
		// override this agent members configuration
		@MireMexInternalCodegenAPI private static final long serialVersionUID = 3038253307267011423L;
		// Captures the enclosing block so each override can forward to it.
		private PedService_service_xjal owner = PedService_service_xjal.this;

		@Override
		@MireMexInternalCodegenAPI
		public final boolean isLoggingToDB(LoggingType loggingType)
		{
			return false;
		}
		

		@Override
		public final double delay(Agent agent)
		{
			// Each override forwards to a proxy on owner, which in turn calls the user-overridable
			// hook.
			return owner.computeDelay((T)agent);
		}
		
		@Override
		public final double recoveryDelay(Agent agent)
		{
			return owner.computeRecoveryDelay((T)agent);
		}
		
		@Override
		public final boolean straightDirection(Agent agent)
		{
			return owner.computeStraightDirection((T)agent);
		}
		
		@Override
		public final void onEnter(Agent agent)
		{
			owner.handleEnter((T)agent);
		}
		
		@Override
		public final void onExit(Agent agent)
		{
			owner.handleExit((T)agent);
		}
			
		@Override
		public final void onCancel(Agent agent)
		{
			owner.handleCancel((T)agent);
		}
						
		@Override
		public final void onBeginService(Agent agent)
		{
			owner.handleBeginService((T)agent);
		}
		
		@Override
		public final void onEndService(Agent agent)
		{
			owner.handleEndService((T)agent);
		}
		
		@Override
		public final void onBecomeIdle()
		{
			// The raw idle signal is passed through checkBecomeIdle, which drops it while either
			// hold is blocked.
			owner.checkBecomeIdle();
		}			
	};
	}
	
	private void setupService(PedServicePoint_xjal<T> agent) {
		configureService(agent);
	}
	
	@MireMexInternalCodegenAPI private void createService(PedServicePoint_xjal<T> agent) {
		createServicePoint(agent);
	}	
	
	/**
	 * Starts the service point with its own default type, point and line. loadSettings later
	 * replaces these to match the serviceUnit.
	 */
	private void configureService(PedServicePoint_xjal<T> agent) {
		agent.serviceType = agent._serviceType_DefaultValue_xjal();
		agent.servicePoint = agent._servicePoint_DefaultValue_xjal();
		agent.serviceLine = agent._serviceLine_DefaultValue_xjal();
		agent.waitForPedToExit = waitForPedToExit;
		agent.targetReachTolerance = targetReachTolerance;
	}

	
	@MireMexInternalCodegenAPI
	private static void createServicePoint(PedServicePoint_xjal agent)
	{
		agent.create();
	}
	
	protected Hold<Agent> instantiate_suspendedBlock_xjal(){ return new Hold<Agent>(getEngine(), this, null){ 
		// override this agent members configuration
		@MireMexInternalCodegenAPI private static final long serialVersionUID = 3038253308067861007L;

		@MireMexInternalCodegenAPI
		public final boolean isLoggingToDB(LoggingType loggingType)
		{
			return false;
		}
	};
	}
	
	private void setupSuspendedBlock(Hold<Agent> agent) {
		configureSuspendedBlock(agent);
	}
	
	@MireMexInternalCodegenAPI private void createSuspendedBlock(Hold<Agent> agent) {
		createHold(agent);
	}	
	
	/**
	 * Resets the hold to its own defaults. It is static because it uses no state of this block.
	 */
	private static void configureSuspendedBlock(Hold<Agent> agent) {
		agent.mode = agent._mode_DefaultValue_xjal();
		agent.nEntitiesForSelfBlock = agent._nEntitiesForSelfBlock_DefaultValue_xjal();
		agent.initiallyBlocked = agent._initiallyBlocked_DefaultValue_xjal();
	}

	
	@MireMexInternalCodegenAPI
	private static void createHold(Hold agent)
	{
		agent.create();
	}
	
	/*
 	
	 		Some methods proxy from low-level agent to this parent agent 
	 
	*/
	
	
	private double computeDelay(T pedestrian)
	{
		// The proxy exists so the anonymous service point can reach the overridable delay.
		double _v_xjal;
		_v_xjal = delay(pedestrian);
		return _v_xjal;
	}

	private double computeRecoveryDelay(T pedestrian)
	{
		double _v_xjal;
		_v_xjal = recoveryDelay(pedestrian);
		return _v_xjal;
	}

	private boolean computeStraightDirection(T pedestrian)
	{
		boolean _v_xjal;
		_v_xjal = straightDirection(pedestrian);
		return _v_xjal;
	}

	private void handleEnter(T pedestrian)
	{
		onEnter(pedestrian);
	}

	final void handleExit(T pedestrian)
	{
		onExit(pedestrian);
	}

	final void handleCancel(T pedestrian)
	{
		onCancel(pedestrian);
	}

	final void handleBeginService(T pedestrian)
	{
		onBeginService(pedestrian);
	}

	final void handleEndService(T pedestrian)
	{
		onEndService(pedestrian);
	}

	final void checkBecomeIdle()
	{
		// onBecomeIdle fires only when neither the suspend hold nor the service point's hold is
		// blocked.
		if (!isBusy()) {
			onBecomeIdle();
		}
	}	
	
	/*
	 Block interaction methods. Used by services.
	*/
	
	public void cancel(T agent) { service.cancel(agent); }
	
	/**
	 * Delegates to the service point for all agents it holds.
	 */
	public void cancelAll() { service.cancelAll(); }
	
	/**
	 * Returns the service point's target for a direction. The distance comparator passes each
	 * queue's reverse flag here.
	 */
	final PedPoint2D getServiceAvailability(boolean targetDirection) {
		return service.getTargetPoint(targetDirection);
	}

	
	private PedConstants.ServiceType getServiceType()
	{
		// Gives whatever type loadSettings assigned, or the default from configureService if
		// loadSettings has not run yet.
		return service.serviceType;
	}
	
	/** Assigned in loadSettings() */
	final ServiceQueueChoicePolicy getQueueChoicePolicy()
	{
		return queueChoicePolicy;
	}
	
	/**
	 * The unit's own policy wins if it has one. Otherwise a unit owned by a ServiceWArea gets
	 * SERVICE_QUEUE_CLOSEST_STRICT, one owned by a ServiceWLine takes the line's policy, and any
	 * other owner leaves the policy null.
	 */
	@Override
	final void loadSettings() {
		super.loadSettings();
		
		queueChoicePolicy = serviceUnit.getCustomQueueChoicePolicy();
		if (queueChoicePolicy == null) {
			MarkupShape owner = serviceUnit.getOwner();
			if (owner instanceof ServiceWArea) {
				queueChoicePolicy = ServiceQueueChoicePolicy.SERVICE_QUEUE_CLOSEST_STRICT;
			} else if (owner instanceof ServiceWLine) {
				queueChoicePolicy = ((ServiceWLine) owner).getQueueChoicePolicy();
			}
		}
		
		// A ServicePoint unit makes the service a POINT and a ServiceLine unit makes it a PASSAGE.
		// Any other unit keeps the defaults from configureService.
		if (serviceUnit instanceof ServicePoint) {
			ServicePoint p = (ServicePoint) serviceUnit;
			service.serviceType = PedConstants.ServiceType.POINT;
			service.servicePoint = p;
		} else if (serviceUnit instanceof ServiceLine) {
			ServiceLine l = (ServiceLine) serviceUnit;
			service.serviceType = PedConstants.ServiceType.PASSAGE;
			service.serviceLine = l;
		}
		// Runs after the type and the point or line have been assigned on the service point.
		service.loadSettings();
	}
	
	/**
	 * Suspending blocks the hold, and isBusy then returns true. So onBecomeIdle can fire only on
	 * resume, and only if the service point's hold is also unblocked.
	 */
	final void setSuspended(boolean suspended) {
		suspendedBlock.setBlocked(suspended);
		if (!isBusy()) {
			onBecomeIdle();
		}
	}

	final boolean emptyHook()
	{
		// Reports whether the suspend hold is currently blocked.
		return suspendedBlock.isBlocked();
	}
	
	/**
	 * Picks from the closest queues with a direction tie-break. Example: A is closest with
	 * reverse=false and 2 pedestrians, B is next with reverse=true and 5; B is returned. If B had
	 * the same direction, A would win even with fewer pedestrians. With no queues it returns null.
	 */
	final PedService_queue_xjal emptyStaticHook()
	{
		List<PedService_queue_xjal> sortedQueues = getSortedQueues();
		if (sortedQueues.isEmpty()) {
			return null;
		}

		PedService_queue_xjal topQueue = sortedQueues.get(0);
		if (sortedQueues.size() == 1) {
			return topQueue;
		}
		
		PedService_queue_xjal nextQueue = sortedQueues.get(1);
		// if they are in opposite directions
		if (topQueue.reverse != nextQueue.reverse) {
			// if the top queue holds fewer pedestrians than the next one
			if (topQueue.getPedsInside().size() < nextQueue.getPedsInside().size()) {
				return nextQueue;
			}
		}		
		return topQueue;
	}
	
	final PedService_queue_xjal clearSettings()
	{
		// Returns the closest non-empty queue, or null if all queues are empty.
		for (PedService_queue_xjal queue : getSortedQueues()) {
			if (!queue.getPedsInside().isEmpty()) {
				return queue;
			}
		}
		return null;
	}
	
	final PedService_queue_xjal getTopBlock()
	{
		// Picks the longest queue. Because the comparison is strict, ties keep the closer queue.
		// If every queue is empty the closest is still returned, since 0 is greater than
		// MIN_VALUE; with no queues it returns null.
		PedService_queue_xjal topQueue = null;
		int maxSize = Integer.MIN_VALUE;
		for (PedService_queue_xjal queue : getSortedQueues()) {
			int size = queue.getPedsInside().size();
			if (size > maxSize) {
				maxSize = size;
				topQueue = queue;
			}
		}
		return topQueue;
	}
	
	/** Lazily builds the list of queues sorted by distance */
	private List<PedService_queue_xjal> getSortedQueues()
	{
		// Copies the container's queues before sorting, so the container's own list is left in its
		// original order.
		if (sortedQueues == null) {
			sortedQueues = new ArrayList<PedService_queue_xjal>(container.queues.size());
			for (int i = 0; i < container.queues.size(); i++) {
				sortedQueues.add(container.queues.get(i));
			}
			// Collections.sort is stable, so queues at equal distance keep their container order.
			Collections.sort(sortedQueues, new QueueDistanceComparator(this));
		}
		return sortedQueues;
	}
	
	/**
	 * Sorts queues by the distance from the service point
	 */
	final class QueueDistanceComparator implements Comparator
	{
		/**
		 * Transient, with custom serialization, like the other queue references here.
		 */
		@MireMexCustomSerialization
		private final transient PedService_service_xjal service;
			
		QueueDistanceComparator(PedService_service_xjal service)
		{
			this.service = service;
		}
		
		private int compareByDistance(PedService_queue_xjal obj1, PedService_queue_xjal obj2)
		{
			// Each queue is measured against the service target for its own direction, so
			// opposite-direction queues are compared against different points.
			PedPoint2D servicePoint1 = service.getServiceAvailability(obj1.reverse);
			PedPoint2D servicePoint2 = service.getServiceAvailability(obj2.reverse);

			PedPoint2D queuePoint1 = obj1.emptyHook();
			PedPoint2D queuePoint2 = obj2.emptyHook();
			
			double dist1 = GeometryHelper.distance(queuePoint1, servicePoint1);
			double dist2 = GeometryHelper.distance(queuePoint2, servicePoint2);
			// Ascending order, so the closest queue comes first.
			return Double.compare(dist1, dist2);
		}
		
		@Override
		public final int compare(Object o1, Object o2)
		{
			return compareByDistance((PedService_queue_xjal) o1, (PedService_queue_xjal) o2);
		}
	}
	
	/**
	 * Queue together with its last computed priority
	 */
	final class QueueEntry implements Serializable
	{
		private static final long serialVersionUID = 1L;
		
		@MireMexCustomSerialization
		final transient PedService_queue_xjal queue;
		/**
		 * The value from the last updatePriority call. It is left stale for queues skipped as
		 * empty.
		 */
		int priority;
		private PedService_service_xjal owner;
		
		QueueEntry(PedService_queue_xjal queue)
		{
			owner = PedService_service_xjal.this;
			this.queue = queue;
		}
		
		final void updatePriority()
		{
			// Asks the current serviceUnit, read through owner, for the priority of this queue's
			// queueUnit.
			priority = owner.serviceUnit.queuePriority(queue.queueUnit);
		}
	}
	
	private boolean isBusy() {
		// The block counts as busy if either the suspend hold or the service point's hold is
		// blocked.
		if (!suspendedBlock.isBlocked() && !service.isHoldBlocked()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Same idle check as checkBecomeIdle, for callers inside the package.
	 */
	final void checkIdleState()
	{
		if (!isBusy()) {
			onBecomeIdle();
		}
	}
	
	/**
	 * Scans from the saved position for at most one full round. Example: queues A, B, C with the
	 * index on B; B is empty and C is not, so C is returned and the index wraps to A. If all are
	 * empty it returns null after a full circle, which leaves the index where it started.
	 */
	final PedService_queue_xjal getNextRoundRobinQueue()
	{
		if (queueIterator == null) {
			// The iterator shares the cached sorted list, so both always see the same queues.
			queueIterator = new RoundRobinQueueIterator(getSortedQueues());
		}
		
		for (int i = 0; queueIterator.hasNext() && i < getSortedQueues().size(); i++) {
			PedService_queue_xjal queue = queueIterator.nextQueue();
			if (!queue.getPedsInside().isEmpty()) {
				return queue;
			}
		}
		return null;
	}
	
	/**
	 * Iterator that loops over PedService_queue_xjal-s
	 */
	final class RoundRobinQueueIterator implements Serializable, Iterator
	{
		private static final long serialVersionUID = 1L;
		
		@MireMexCustomSerialization
		private final transient List<PedService_queue_xjal> queues;
		/**
		 * Position of the next queue to hand out. It wraps back to 0 after the last queue.
		 */
		private int index = 0;
		
		RoundRobinQueueIterator(List<PedService_queue_xjal> queues)
		{
			this.queues = queues;
		}
		
		public final PedService_queue_xjal nextQueue()
		{
			// Needs a non-empty list, because get would fail on an empty one; callers check
			// hasNext first.
			PedService_queue_xjal queue = queues.get(index);
			index++;
			if (index >= queues.size()) {
				index = 0;
			}
			return queue;
		}
		
		@Override
		public final boolean hasNext()
		{
			// Returns true whenever any queue exists, because the cycle never ends. Callers must
			// bound their own loops.
			if (queues.isEmpty()) {
				return false;
			} else {
				return true;
			}
		}
	
		private int queueCount()
		{
			return queues.size();
		}
		
		@Override
		public final Object next()
		{
			return nextQueue();
		}
	}
	
	/**
	 * Used only under the CUSTOM policy. If the unit has its own custom policy it chooses the
	 * queue itself; otherwise the owning line chooses, which requires container.markup to be a
	 * ServiceWLine. The returned id is cast to QueueUnit and resolved through the container. null
	 * means no custom choice.
	 */
	final PedService_queue_xjal selectCustomQueue()
	{
		Object queueUnitID = null;
		
		// the queue is chosen by the unit itself or, without its own policy, by the owning line
		if (getQueueChoicePolicy() == ServiceQueueChoicePolicy.SERVICE_QUEUE_CUSTOM) {
			if (serviceUnit.getCustomQueueChoicePolicy() == null) {
				queueUnitID = ((ServiceWLine) container.markup).customSelectQueue(serviceUnit);
			} else {
				queueUnitID = serviceUnit.customSelectQueue();
			}
		}
		if (queueUnitID == null) {
			return null;
		}
		return container.getQueueService((QueueUnit) queueUnitID);
	}
	
	final PedService_queue_xjal selectPriorityQueue()
	{
		// Entries are built once, in distance order, which is what decides ties below.
		if (queueEntries == null) {
			queueEntries = new ArrayList<QueueEntry>(getSortedQueues().size());
			for (PedService_queue_xjal queue : getSortedQueues()) {
				queueEntries.add(new QueueEntry(queue));
			}
		}
		
		// Highest priority wins, and a tie goes to the longer queue. Example: A has priority 2 and
		// length 3, B has 2 and 5, C has 1 and 9, so B wins. Ties on both keep the closer queue.
		// Empty queues are skipped, and if all are empty it returns null.
		PedService_queue_xjal topQueue = null;
		int topPriority = Integer.MIN_VALUE;
		int topLength = Integer.MIN_VALUE;

		for (QueueEntry entry : queueEntries) {
			if (!entry.queue.getPedsInside().isEmpty()) {
				entry.updatePriority();
				// If the first non-empty entry's priority is Integer.MIN_VALUE, this equal branch
				// still selects it, because topLength starts below any length.
				if (topPriority == entry.priority) {
					int length = entry.queue.getPedsInside().size();
					if (topLength < length) {
						topPriority = entry.priority;
						topQueue = entry.queue;
						topLength = length;
					}
				} else if (topPriority < entry.priority) {
					topPriority = entry.priority;
					topQueue = entry.queue;
					topLength = entry.queue.getPedsInside().size();
				}
			}
		}
		return topQueue;
	}
	/*
	 
	 		Presentation
	 
	*/	

	@MireMexInternalCodegenAPI
	@Override
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}	
	
	/*
	
	  	Embedded agents presentation settings
	
	*/	
	@MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}
	
	/*
	
	  	Embedded presentation subgroups
	
	*/	
	
	
	@MireMexInternalCodegenAPI
	@Override
	public int[] getShapeGroupContent(int index) {
		// Group 0 is this block's presentation: the base content plus the two labels.
		switch(index) {
			case 0: return _presentation_content;
		}
		return super.getShapeGroupContent(index);
		
	}
	
	/*
	 
	 		Persistent shapes
	 
	*/	
	
	// Title shapes
	protected ShapeText ParametersLabel; 
	protected ShapeText FunctionsLabel;
	
	
	//Helper IDs to address persistent shapes
	@MireMexInternalCodegenAPI protected static final int 
	_ParametersLabel = 2,
	_FunctionsLabel = 3,
	_SHAPE_NEXT_ID_xjal = 4;
	
	/**
	 * Appends the two label ids to the superclass content ids.
	 */
	@MireMexInternalCodegenAPI protected static final int[] _presentation_content = joinArrays_xjal(false, false, PedBlock_xjal._presentation_content, new int[]{_ParametersLabel, _FunctionsLabel});
	
	/**
	 * Style 1 is Font.BOLD. Both labels share this font object.
	 */
	@MireMexInternalCodegenAPI protected static final Font _ParametersLabel_Font = new Font("SansSerif", 1, 16);
	@MireMexInternalCodegenAPI protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;
	
	@MireMexInternalCodegenAPI
	private void createLabels() {
		// Gray titles placed at x 70 and x 370 at the same height.
		ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70 , 60 , 0.0, 0.0, UtilitiesColor.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
		FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 370 , 60 , 0.0, 0.0, UtilitiesColor.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
	}
	
	@MireMexInternalCodegenAPI
	private static void noopStaticInit() { }
	

	
	@MireMexInternalCodegenAPI
	@Override
	public Object getPersistentShape(int shapeId) {
		switch(shapeId){
		case _ParametersLabel: return ParametersLabel;
		case _FunctionsLabel: return FunctionsLabel;

		}
		return super.getPersistentShape(shapeId);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public String getNameOfShape_xjal(Object shape) {
	
		if (shape == null) return null;
		
		// Any exception while matching returns null instead of falling through to the superclass.
		try {
			String namedShape;
			
			namedShape = checkNameOfShape_xjal(shape, ParametersLabel, "ParametersLabel");
			if(namedShape != null)
				return namedShape;
			
			namedShape = checkNameOfShape_xjal(shape, FunctionsLabel, "FunctionsLabel");
			if(namedShape != null)
				return namedShape;

		} catch (Exception e) {
			return null;
		}
			
		return super.getNameOfShape_xjal(shape);
	}
	
	/*
	 
			Draw the model Elements onto the Presentation panel
	 
	*/
	
	@MireMexInternalCodegenAPI 
	private void drawParameters(Panel panel, Graphics2D g, boolean isInspectMode) {
	// Drawn only outside inspect mode. Value parameters pass their current value, while the
	// callback rows pass null with a different flag.
	if(!isInspectMode){
		drawParameter(panel, g, 100, 100, 10, 0, "container", container, 0);
	}
	if(!isInspectMode){
		drawParameter(panel, g, 100, 130, 10, 0, "serviceUnit", serviceUnit, 0);
	}
	if(!isInspectMode){
		drawParameter(panel, g, 100, 150, 10, 0, "targetReachTolerance", targetReachTolerance, 0);
	}
	if(!isInspectMode){
		drawParameter(panel, g, 100, 210, 10, 0, "delay", null, 4096);
	}
	if(!isInspectMode){
		drawParameter(panel, g, 100, 230, 10, 0, "recoveryDelay", null, 4096);
	}
	if(!isInspectMode){
		drawParameter(panel, g, 100, 180, 10, 0, "waitForPedToExit", waitForPedToExit, 0);
	}
	if(!isInspectMode){
		drawParameter(panel, g, 100, 260, 10, 0, "straightDirection", null, 4096);
	}
	if(!isInspectMode){
		drawParameter(panel, g, 100, 290, 10, 0, "onEnter", null, 4096);
	}
	if(!isInspectMode){
		drawParameter(panel, g, 100, 310, 10, 0, "onExit", null, 4096);
	}
	if(!isInspectMode){
		drawParameter(panel, g, 100, 330, 10, 0, "onCancel", null, 4096);
	}
	if(!isInspectMode){
		drawParameter(panel, g, 100, 350, 10, 0, "onBeginService", null, 4096);
	}
	if(!isInspectMode){
		drawParameter(panel, g, 100, 370, 10, 0, "onEndService", null, 4096);
	}
	if(!isInspectMode){
		drawParameter(panel, g, 100, 390, 10, 0, "onBecomeIdle", null, 4096);
	}
	}
	@MireMexInternalCodegenAPI 
	private void drawFunctions(Panel panel, Graphics2D g, boolean isInspectMode) {
	if(!isInspectMode){
		drawFunction(panel, g, 400, 100, 10, 0, "cancel");
	}
	if(!isInspectMode){
		drawFunction(panel, g, 400, 120, 10, 0, "cancelAll");
	}
	}
	
	
	
	@MireMexInternalCodegenAPI 
	@Override
	public void drawModelElements(Panel panel, Graphics2D g, boolean isInspectMode, boolean isAnimationMode) {
		// Always passes true for animation mode to the superclass, whatever the caller gave.
		super.drawModelElements(panel, g, isInspectMode, true);
		
		drawParameters(panel, g, isInspectMode);
		drawFunctions(panel, g, isInspectMode);
	}
	
	
	/*
	
	  	Inspect methods
	
	*/	
	
	@MireMexInternalCodegenAPI 
	private boolean addParameterInspect(Panel panel, double x, double y, boolean isInspectMode) {
	// Hit-tests only the four value parameters, in order, and the first match opens an inspect.
	// Callback rows cannot be inspected.
	if(!isInspectMode  && modelElementContains(x, y, 100.0, 100.0)) {
		panel.addInspect(100.0, 100.0, this, "container");
		return true;
	}
	if(!isInspectMode  && modelElementContains(x, y, 100.0, 130.0)) {
		panel.addInspect(100.0, 130.0, this, "serviceUnit");
		return true;
	}
	if(!isInspectMode  && modelElementContains(x, y, 100.0, 150.0)) {
		panel.addInspect(100.0, 150.0, this, "targetReachTolerance");
		return true;
	}
	if(!isInspectMode  && modelElementContains(x, y, 100.0, 180.0)) {
		panel.addInspect(100.0, 180.0, this, "waitForPedToExit");
		return true;
	}
	return false;
	}
	
	@MireMexInternalCodegenAPI 
	@Override
	public boolean onClickModelAt(Panel panel, double x, double y, int button, boolean isInspectMode, boolean isAnimationMode) {
		if(addParameterInspect(panel, x, y, isInspectMode)) {
			return true;
		} else {
			// Falls back to the superclass with animation mode forced to true.
			return super.onClickModelAt(panel, x, y, button, isInspectMode, true);
		}
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public String getNameOf(Port<?, ?> port) {
		if (port == out) return "out";
		if (port == ccl) return "ccl";
		
		return super.getNameOf(port);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal()
	{
		super.onOwnerChanged_xjal();
	}
	
	/**
	*  For internal engine usage only
	*
	*/ 
	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal()
	{
		// Gives default-constructed instances their sub-blocks, which the engine constructor
		// creates on its own.
		super.instantiateBaseStructure_xjal();
		instantiateSubBlocks();
	}
	
	/**
	 * Creates the labels, ports and sub-blocks right away, so doCreate can run without
	 * instantiateBaseStructure_xjal.
	 */
	public PedService_service_xjal(Engine engine, Agent owner, AgentList<? extends PedService_service_xjal> population)
	{
		super(engine, owner, population);
		// instantiate own presentation
		createLabels();
		
		// instantiate ports
		out = new Port<Object, Object>(this);
		ccl = new Port<Object, Object>(this);
		instantiateSubBlocks();
	}
	
	@MireMexInternalCodegenAPI
	private void instantiateSubBlocks()
	{
		// All three are created here but stay unconfigured until doCreate.
		enterBlock = instantiate_enterBlock_xjal();
		service = instantiate_service_xjal();
		suspendedBlock = instantiate_suspendedBlock_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private static void noopStaticInitTwo() { }
	
	@MireMexInternalCodegenAPI
	private static void noopStaticInitThree() { }
	
	/**
	*  For internal engine usage only
	*
	*/ 
	@MireMexInternalCodegenAPI
	@Override
	public void doCreate()
	{
		// The superclass is created first, then the policy is cleared, so loadSettings must run
		// after doCreate to derive it again.
		super.doCreate();
		
		
		resetQueueChoicePolicy();
		icon.initialize_xjal(true, true);
		
		// configure and create agents
		setupEnterBlock(enterBlock);
		createEnterBlock(enterBlock);
		setupService(service);
		createService(service);
		setupSuspendedBlock(suspendedBlock);
		createSuspendedBlock(suspendedBlock);
		
		// multi-map output
		out.map(service.out);
		ccl.map(service.ccl);
		
		// connect agents
		enterBlock.out.connect((Port) suspendedBlock.in);
		suspendedBlock.out.connect(service.in);
		
		setupInitialConditions_xjal(PedService_service_xjal.class);
		
		
	}
		
	/**
	*  For internal engine usage only
	*
	*/ 	
	@Override
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension m)
	{
		// Sets a speed of 10 m/s only when the extension implements both interfaces.
		if (m instanceof ExtAgentWithSpatialMetrics && m instanceof ExtWithSpaceType) {
			ExtAgentWithSpatialMetrics ax = (ExtAgentWithSpatialMetrics) m;
			ax.setSpeed(10.0, MPS);
	  	}
	}		
	
	/**
	*  For internal engine usage only
	*
	*/ 		
	@Override
	@MireMexInternalCodegenAPI
	public void doStart()
	{
		// Starts the sub-blocks in the same order they were created.
		super.doStart();
		enterBlock.start();
		service.start();
		suspendedBlock.start();
	}

	// Element setup
	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		// Clears the policy again, so it is derived only by loadSettings.
		resetQueueChoicePolicy();
		}
		
	
	@MireMexInternalCodegenAPI
	private void resetQueueChoicePolicy() {
		queueChoicePolicy = null;
					
	}
	
	// Automatically generated getters to enter environment
	
	public PedServices_xjal get_PedServices_xjal() {
		// Returns null when the owner is not a PedServices_xjal.
		Agent agent = getOwner();
		
		if (agent instanceof PedServices_xjal) {
			return (PedServices_xjal)agent;
		}
		
		return null;
	}
	
	public PedGround_xjal get_PedGround_xjal() {
		// Walks up through the owning services block. It returns null if any link in the chain is
		// missing.
		PedServices_xjal pedServices = get_PedServices_xjal();
		
		if (pedServices != null) {
			PedGround_xjal pedGround = pedServices.get_PedGround_xjal();
			if (pedGround != null) {
				return pedGround;
			}
		}
			
		return null;
	}
	
	public PedSettings get_PedSettings() {
		// Same owner chain as get_PedGround_xjal, returning null if any link is missing.
		PedServices_xjal pedServices = get_PedServices_xjal();
		
		if (pedServices != null) {
			PedSettings pedSettings = pedServices.get_PedSettings();
			if (pedSettings != null) {
				return pedSettings;
			}
		}
			
		return null;
	}
	

	// embedded objects getter
	@Override
	public List<Object> getEmbeddedObjects()
	{
		// If the superclass returns null, a new list is used. The three sub-blocks are appended
		// after whatever the superclass listed.
		List<Object> objects = super.getEmbeddedObjects();
		if (objects == null)
			objects = new LinkedList<>();
		objects.add(enterBlock);
		objects.add(service);
		objects.add(suspendedBlock);
		return objects;
	}
	// end of embedded objects section
	
	// population getter
	@Override
	public AgentList<? extends PedService_service_xjal> getPopulation()
	{
		// Narrows the superclass result with an unchecked cast.
		return (AgentList<? extends PedService_service_xjal>)super.getPopulation();
	}
	// end of population section
	
	// agents in range/neighbours methods
	@Override
	public List<? extends PedService_service_xjal> agentsInRange(double r)
	{
		return (List<? extends PedService_service_xjal>)super.agentsInRange(r);
	}
	// end of agents in range methods
	
	/**
	*  For internal engine usage only
	*
	*/ 
	@MireMexInternalCodegenAPI
	@Override
	public boolean isLoggingToDB(LoggingType loggingType)
	{
		// Turns off database logging for this block for every LoggingType.
		return false;
	}

	/**
	*  For internal engine usage only
	*
	*/ 
	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy()
	{
		// Destroys the ports first, then the sub-blocks in creation order, and the superclass
		// last.
		out.onDestroy();
		ccl.onDestroy();
		enterBlock.onDestroy();
		service.onDestroy();
		suspendedBlock.onDestroy();
		super.onDestroy();
	}
 
}
