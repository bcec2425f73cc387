/*
 * Takes each container agent that arrives at port in, moves selected agents from a queue into that
 * container, and sends the container on through out. The in and out ports are mapped onto an
 * embedded Delay that holds each container for zero time. That Delay's onEnter runs pickUpAgents,
 * which finds the source queue either from queue(container) or through the inPickup port and the
 * embedded InputBlock. It then chooses agents by pickupType, detaches each from its space and
 * flowchart block, adds it to the container's contents and counts it in pickedUpCount. Sub-blocks
 * are built in the constructor or instantiateBaseStructure_xjal, created and wired in doCreate,
 * and started in doStart; the remaining methods serve parameter access and the block's icon.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * TContainer is the agent that receives the picked agents; T is the agent type taken from the
 * queue, cast from raw queue entries without a runtime check.
 */
public
class
Pickup<TContainer extends com.miremex.engine.Agent,T extends com.miremex.engine.Agent>
	extends DEBlock
{
	/**
	 * Selection rule read by pickUpAgents: BY_CONDITION tests every queue agent with condition(),
	 * QUANTITY takes the first quantity() agents in queue order, and ALL takes every agent
	 * present.
	 */
	public enum PickupType {
		BY_CONDITION, QUANTITY, ALL
	}

	/**
	 * Static aliases let pickUpAgents and the drawn constants refer to the enum values by short
	 * name; they are the same instances as the enum constants.
	 */
	public static final PickupType BY_CONDITION = PickupType.BY_CONDITION;
	public static final PickupType QUANTITY = PickupType.QUANTITY;
	public static final PickupType ALL = PickupType.ALL;

	/**
	 * Outer port for arriving containers; doCreate maps it onto the embedded Delay's in port, so a
	 * container entering here enters that Delay directly.
	 */
	public FlowchartMappedPort in = new FlowchartMappedPort(this);
	/**
	 * Mapped in doCreate onto the Delay's out port; its count is shown in the icon text and its
	 * error flag drives the could-not-exit indicator.
	 */
	public FlowchartMappedPort out = new FlowchartMappedPort(this);
	/**
	 * Mapped in doCreate onto queueReceiver's in port, so the block connected here is what
	 * findConnectedQueue discovers through queueReceiver.
	 */
	public FlowchartMappedPort inPickup = new FlowchartMappedPort(this);

	/**
		queueReceiver block reference
	**/
@MireMexInternalAPI
	public InputBlock<Agent> queueReceiver;

	/**
		container block reference
	**/
@MireMexInternalAPI
	public Delay<TContainer> container;

	/**
	 * Read afresh each time a container enters, so a change applies to the next container
	 * processed, not to one already handled.
	 */
	public
	PickupType
	 pickupType;
	/**
	 * When true, queue(container) is not consulted and the queue comes from inPickup; when false,
	 * queue(container) is asked first and the port is used only if it returns null.
	 */
	public
	boolean
	 queueIsConnectedToPort;
	/**
	 * Copied into the embedded Delay at setup by applyContainerDefaults and again on every change
	 * through set_pushProtocol.
	 */
	public
	boolean
	 pushProtocol;
/**
 * Built on the first call to getParameterNames and then shared by every instance of the class.
 */
@MireMexInternalCodegenAPI
	private static java.lang.String[] parameterNames;

@MireMexInternalCodegenAPI
	private static short staticStateFlags = 0;

	private static Color DELAY_BACKGROUND_COLOR;

	static {
		// the created color is not stored
		new Color( -8740391 , true );
	}
	
/**
 * Used by setParametersToDefaultValues, so a block reset to defaults selects agents by condition.
 */
@MireMexInternalCodegenAPI
	public
	PickupType
	_pickupType_DefaultValue_xjal(){
		return Pickup.BY_CONDITION;
	}
	
	
	/**
	 * Sets the pickup type.
	 * 
	 * <p>
	 * By condition: agents that satisfy condition() are picked up.
	 * </p>
	 * 
	 * <p>
	 * Quantity: the first quantity() agents of the queue are picked up.
	 * </p>
	 * 
	 * <p>
	 * All: all agents of the queue are picked up.
	 * </p>
	 */
	public
	void
	set_pickupType
	(
		com.miremex.libraries.processmodeling
		.
		Pickup.PickupType
		arg
	)
	{
		// Assigning the value the field already holds returns here and does not call onChange.
		if( arg == pickupType )
			return;
		pickupType = arg;
		// onChange runs after the field is updated, so anything it triggers sees the new pickup
		// type.
		onChange();
		
	}

	private
	void
	pickupTypeChanged
	(
	)
	{
	}

@MireMexInternalCodegenAPI
	private
	static
	void
	pickupTypeChangedStatic
	(
	)
	{
	}
	
	/**
	 * Whether the agent is picked up into the container (used with the BY_CONDITION pickup type).
	 */
	public
	
	
	
	boolean
	
	
	
	condition
	(
		TContainer container,
		T agent
	)
	{
		// Accepting every agent means BY_CONDITION takes the whole queue unless this method is
		// overridden.
		return true;
	}
	
	
	/**
	 * Number of agents to pick up into the container (used with the QUANTITY pickup type).
	 */
	public
	
	
	
	
	int
	
	
	
	quantity
	(
		TContainer container
	)
	{
		// With the default of 1, each container takes only the first agent of the queue; a result
		// of zero or less takes none, because the loop breaks before the first removal.
		return 1;
	}
	
@MireMexInternalCodegenAPI
	public
	boolean
	_queueIsConnectedToPort_DefaultValue_xjal(){
		// Default makes the block find its queue through the inPickup port.
		return true;
	}
	
	
	/**
	 * Sets whether the queue to pick up from is connected via the inPickup port.
	 */
	public
	void
	set_queueIsConnectedToPort
	(
		boolean
		 arg
	)
	{
		if( arg == queueIsConnectedToPort )
			return;
		queueIsConnectedToPort = arg;
		onChange();
		
	}

	private
	void
	queueIsConnectedToPortChanged
	(
	)
	{
	}

@MireMexInternalCodegenAPI
	private
	static
	void
	queueIsConnectedToPortChangedStatic
	(
	)
	{
	}
	
	/**
	 * Returns queue from which agents are picked up when it is not connected via a port.
	 */
	public
	
	
	
	
	com.miremex.libraries.processmodeling
	.
	Queue
	
	
	
	
	queue
	(
		TContainer container
	)
	{
		// A null result makes pickUpAgents fall back to the queue connected at inPickup, which
		// then must be connected to exactly one Queue.
		return null;
	}
	
@MireMexInternalCodegenAPI
	public
	boolean
	_pushProtocol_DefaultValue_xjal(){
		return false;
	}
	
	
	/**
	 * Sets whether the push protocol is used and passes it on to the embedded container delay.
	 */
	public
	void
	set_pushProtocol
	(
		boolean
		 arg
	)
	{
		// An unchanged value returns early, so neither the Delay nor onChange is touched.
		if( arg == pushProtocol )
			return;
		pushProtocol = arg;
		// The Delay is updated before onChange, so anything reacting to the change sees a Delay
		// already using the new setting.
		propagatePushProtocol();
		onChange();
		
		}

	private
	void
	pushProtocolChanged
	(
	)
	{
		propagatePushProtocol();
	}

@MireMexInternalCodegenAPI
	private
	void
	propagatePushProtocol
	(
	)
	{
		boolean pushProtocol = this.pushProtocol;
		// Relies on container having been built by createSubBlocks; calling this before that would
		// dereference a null field.
		container.set_pushProtocol(pushProtocol);
	}
	
	/**
	 * Called each time a container enters the block
	 * @param container container
	 */
	public
	
	
	
	
	void
	
	
	
	
	onEnter
	(
		TContainer container
	)
	{
		
	}
	
	/**
	 * Executed each time an agent is picked up from the queue
	 * @param container container
	 * @param agent the agent to be picked up
	 */
	public
	
	
	
	
	void
	
	
	
	
	onPickup
	(
		TContainer container,
		T agent
	)
	{
		
	}
	
	/**
	 * Called each time a container exits the block
	 * @param container container
	 */
	public
	
	
	
	
	void
	
	
	
	
	onExit
	(
		TContainer container
	)
	{
		
	}

@Override
	public
	void
	setParametersToDefaultValues
	(
	)
	{
		// Parent defaults are applied first, then this block's three parameters are taken from
		// their default methods.
		super.setParametersToDefaultValues();
		pickupType = _pickupType_DefaultValue_xjal();
		queueIsConnectedToPort = _queueIsConnectedToPort_DefaultValue_xjal();
		pushProtocol = _pushProtocol_DefaultValue_xjal();
	}

@Override
	public
	boolean
	setParameter
	(
		java.lang.String name
	,	
		java.lang.Object value
	,	
		boolean
		useSetter
	)
	{
		// Handles this block's three names and returns true for them; any other name is passed to
		// the superclass. A value of the wrong type throws ClassCastException, and a null value
		// for a boolean case throws NullPointerException on unboxing.
		switch(name)
		{
			case "pickupType":
				// With useSetter the set_ methods run, which fire onChange and, for pushProtocol,
				// update the Delay; without it only the field is written, with no side effects.
				if(useSetter)
					set_pickupType(
					(PickupType) value
					);
				else
					pickupType = (PickupType) value;
				return true;
			case "queueIsConnectedToPort":
				if(useSetter)
					set_queueIsConnectedToPort(
					(boolean) value
					);
				else
					queueIsConnectedToPort = (boolean) value;
				return true;
			case "pushProtocol":
				if(useSetter)
					set_pushProtocol(
					(boolean) value
					);
				else
					pushProtocol = (boolean) value;
				return true;
		}
		return super.setParameter(name,value,useSetter);
	}
	
@Override
	public
	<T>T
	getParameter
	(
		java.lang.String name
	)
	{
		// Booleans are boxed before the unchecked cast to T, so a mismatched expected type fails
		// with ClassCastException where the caller uses the result.
		switch(name)
		{
			case "pickupType":
				return 
				(T)
				(java.lang.Object)
				pickupType;
			case "queueIsConnectedToPort":
				return 
				(T)
				(java.lang.Object)
				Boolean.valueOf
				(
					queueIsConnectedToPort
				)
				;
			case "pushProtocol":
				return 
				(T)
				(java.lang.Object)
				Boolean.valueOf
				(
					pushProtocol
				)
				;
		}
		return super.getParameter(name);
	}
	
@Override
	public
	java.lang.String[]
	getParameterNames
	(
	)
	{
		// First call copies the parent names and appends the three local ones, e.g. parent [a, b]
		// becomes [a, b, pickupType, queueIsConnectedToPort, pushProtocol]; later calls return
		// that same array.
		if(parameterNames == null)
		{
			List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			list.add("pickupType");
			list.add("queueIsConnectedToPort");
			list.add("pushProtocol");
			parameterNames = list.toArray(new String[list.size()]);
		}
		return parameterNames;
	}
	
@MireMexInternalCodegenAPI
	private
	static
	Map<java.lang.String,IElementDescriptor>
	elementDescriptors
	= null;
	
@Override
@MireMexInternalCodegenAPI
	public
	Map<java.lang.String,IElementDescriptor>
	getElementDesciptors
	(
	)
	{
		// Computed once from the parent's descriptors plus this class, then cached in the static
		// field for all instances.
		if( elementDescriptors == null )
		{
			Map<java.lang.String,IElementDescriptor>
			parentElementDescriptors = super.getElementDesciptors();
			elementDescriptors = createElementDescriptors(
				parentElementDescriptors,
				Pickup.class
			);
		}
		return elementDescriptors;
	}
	
@Override
public	
	java.lang.String
	getNameOf
	(
		com.miremex.engine.Agent embeddedObject
	)
	{
		// Embedded blocks are matched by reference identity, not by equals.
		if( embeddedObject == queueReceiver )
			return "queueReceiver";
		if( embeddedObject == container )
			return "container";
		return super.getNameOf(embeddedObject);
	}
	
@Override
public	
	com.miremex.engine.presentation.AgentAnimationSettings
	getAnimationSettingsOf
	(
		com.miremex.engine.Agent embeddedObject
	)
	{
		return super.getAnimationSettingsOf(embeddedObject);
	}
	
@Override
public	
	java.lang.String
	getNameOf
	(
		com.miremex.engine.AgentList<?> embeddedObjectPop
	)
	{
		return super.getNameOf(embeddedObjectPop);
	}
	
@Override
public	
	com.miremex.engine.presentation.AgentAnimationSettings
	getAnimationSettingsOf
	(
		com.miremex.engine.AgentList<?> embeddedObjectPop
	)
	{
		return super.getAnimationSettingsOf(embeddedObjectPop);
	}

	private
	InputBlock<Agent>
	createQueueReceiver
	(
	)
	{
		// Anonymous subclass with no overrides; the block serves only as the endpoint behind
		// inPickup, from which findConnectedQueue reads the connected blocks.
		return new InputBlock<Agent>(getEngine(),this,null){
		}
		;
	}
	
	private
	void
	setupQueueReceiver
	(
		InputBlock<Agent> block
	)
	{
	}
	
@MireMexInternalCodegenAPI
	private
	void
	initQueueReceiver
	(
		InputBlock<Agent> block
	)
	{
		// Creation is delegated to a static helper that calls create() on the block.
		createBlock(block);
	}
	
	private
	static
	void
	initStaticShapes
	(
	)
	{
	}
	
@MireMexInternalCodegenAPI
	private
	static
	void
	createBlock
	(
		InputBlock<Agent> block
	)
	{
		block.create();
	}

	private
	Delay<TContainer>
	createContainer
	(
	)
	{
		// Each container is held for zero time: entering triggers the pickup, exiting triggers
		// onExit, and the container then leaves through the Delay's out, which is mapped to this
		// block's out.
		return new Delay<TContainer>(getEngine(),this,null){
			
			@Override
			public
			double
			delayTime
			(
				TContainer agent
			)
			{
				// A delay of zero means the container spends no model time in this block beyond
				// the pickup itself.
				return zeroAmount();
			}
			
			@Override
			public
			void
			onEnter
			(
				TContainer agent,
				double delayTime
			)
			{
				// The pickup completes while the container is entering, before it can leave the
				// Delay.
				pickUpAgents(agent);
			}
			
			@Override
			public
			void
			onExit
			(
				TContainer agent
			)
			{
				notifyExit(agent);
			}
			
		}
		;
	}
	
	private
	void
	setupContainer
	(
		Delay<TContainer> container
	)
	{
		// Must run before initContainer so the Delay is created with these settings in place.
		applyContainerDefaults(container);
	}
	
@MireMexInternalCodegenAPI
	private
	void
	initContainer
	(
		Delay<TContainer> container
	)
	{
		createDelay(container);
	}

	private
	void
	applyContainerDefaults
	(
		Delay<TContainer> cont
	)
	{
		// Every setting takes the Delay's own default except pushProtocol, which copies this
		// block's current value.
		cont.type = cont._type_DefaultValue_xjal();
		cont.capacity = cont._capacity_DefaultValue_xjal();
		cont.maximumCapacity = cont._maximumCapacity_DefaultValue_xjal();
		cont.entityLocation = cont._entityLocation_DefaultValue_xjal();
		cont.pushProtocol = pushProtocol;
		cont.restoreEntityLocationOnExit = cont._restoreEntityLocationOnExit_DefaultValue_xjal();
		cont.forceStatisticsCollection = cont._forceStatisticsCollection_DefaultValue_xjal();
	}

@MireMexInternalCodegenAPI
	private
	static
	void
	createDelay
	(
		Delay delay
	)
	{
		delay.create();
	}

	private
	static
	boolean
	noPickupAllowed
	(
	)
	{
		return false;
	}

	private
	static
	double
	zeroAmount
	(
	)
	{
		return 0.0;
	}

	private
	void
	pickUpAgents
	(
		TContainer container
	)
	{
		// The user hook runs first, so it can still affect what is read below, such as the queue
		// choice or quantity.
		onEnter(container);
		
		// queue(container) is asked only when the port is not used; a null answer from it also
		// falls back to the connected queue.
		com.miremex.libraries.processmodeling.Queue queue = queueIsConnectedToPort ? null : queue(container);
		if(queue == null)
			queue = findConnectedQueue();
		
		// Stays 0 for BY_CONDITION and ALL, where it is never read.
		int nTimes = 0;
		if(pickupType == QUANTITY){
			nTimes = quantity(container);
		}
		
		// Transfer state of the container, which collects each picked agent as contents.
		TransferState contState = 
				(
				 TransferState
				)
		container.ext(TransferExt.ProcessModelKeys);
		
		// queue.size() is re-read on every pass because each removal shrinks the queue.
		for( int i =0; i<queue.size(); i++ )
		{
			T agt = (T) queue.get(i);
			// A rejected agent goes to continue, which skips the i-- below, so the index moves
			// past it; e.g. queue [a,b] with a rejected and b accepted checks a at 0, then b at 1.
			if(pickupType == BY_CONDITION){
				if(!condition(container, agt))
					continue;
			}
			else if(pickupType == QUANTITY){
				
				// Example with quantity 2 and queue [a,b,c]: a is taken (nTimes 1), b is taken
				// (nTimes 0), and at c the check breaks, leaving c in the queue.
				if(nTimes<=0)
					break;
				nTimes--;
			}
			
			// Removing at index i shifts the following agent into position i.
			queue.remove(i,this);
			
			TransferState state = 
					(
					 TransferState
					)
			agt.ext(TransferExt.ProcessModelKeys);
			
			// The agent's placement is saved, then it leaves its space and its flowchart block, so
			// from here it travels only as part of the container's contents.
			state.savePlacement(true);
			agt.setSpace(null);
			state.enterFlowchartBlock((FlowchartBlock) null);
			
			contState.addAgentToContents(agt);
			
			// The hook runs after the agent is already in the container's contents.
			onPickup(container, agt);
			
			// Counter shown in the icon's pickup text and in toString; reset only by
			// resetPickedUpCount.
			pickedUpCount++;
			// the removed agent shifted the rest of the queue
			i--;
			
		}
		
	}
	
	private
	void
	notifyExit
	(
		TContainer container
	)
	{
		onExit(container);
	}
	
	private
	Queue
	findConnectedQueue
	(
	)
	{
		// The connected queue is looked up on the first call and cached in connectedQueue for
		// every later container.
		if(connectedQueue == null){
			List<FlowchartBlock> connectedBlocks;
			try{
				// Any exception while reading the connections is replaced by a localized block
				// error.
				connectedBlocks = queueReceiver.getConnectedBlocks();
			}
			catch(Exception e){
				throw error(
					Messages
					.
					get
					(
						Messages.queueConnectionError,
						new Object[0]
					)
				);
			}
			// When the number of connected blocks is not exactly one, inPickup gets its error
			// flag, which isShapeVisible shows through indicatorPickupError.
			if( connectedBlocks.size() != 1 )
			{
				inPickup.markError();
				error(
					String.format(
						"'inPickup' port of %s should be connected with exactly one Queue object",
						getFullName()
					)
				);
			}
			
			FlowchartBlock block = connectedBlocks.get(0);
			// A connected block that is not a Queue is rejected with a localized error.
			if(!(block instanceof Queue)){
				throw error(
					Messages
					.
					get
					(
						Messages.notAQueueError
					)
				);
			}
			
			connectedQueue = (Queue)block;
		}
		return connectedQueue;
		
	}
	
	@Override
	public
	String
	toString
	(
	)
	{
		// Builds three labelled lines under the block's full name: the in port, the picked-up
		// count and the out port.
		String str = 
				getFullName() + ": Pickup\n";
		str += 
				Messages
				.
				get
				(
					Messages.inCountLabel
				)
				 + in + "\n";
		str += 
				Messages
				.
				get
				(
					Messages.pickedUpCountLabel
				)
				 + format(pickedUpCount) + "\n";
		str += 
				Messages
				.
				get
				(
					Messages.outCountLabel
				)
				 + out;
		
		return str;
	}
	
@Override
@MireMexInternalAPI
	public
	FlowchartActivityType
	defaultAgentActivityType
	(
	)
	{
		// Agents inside this block are reported with the WAIT activity type.
		return FlowchartActivityType.WAIT;
	}
	
@MireMexInternalCodegenAPI
	public
	boolean
	isPublicPresentationDefined
	(
	)
	{
		return false;
	}
	
@Override	
public	
	@MireMexInternalCodegenAPI	
	boolean	
	isEmbeddedAgentPresentationVisible(com.miremex.engine.Agent embeddedObject)	
	{	
		
		return super.isEmbeddedAgentPresentationVisible(embeddedObject);	
	}

	public
	Pickup
	(
		Engine root,
		Agent owner,
		AgentList<? extends Pickup> pop
	)
	{
		// Sub-blocks are built right after the superclass constructor, so container and
		// queueReceiver exist before any setter or doCreate uses them.
		super(root, owner, pop);
		createSubBlocks();
	}

@Override
@MireMexInternalCodegenAPI
	public
	void
	onOwnerChanged_xjal
	(
	)
	{
		super.onOwnerChanged_xjal();
	}

@Override
@MireMexInternalCodegenAPI
	public
	void
	instantiateBaseStructure_xjal
	(
	)
	{
		// Same sub-block construction as the three-argument constructor, for instances set up
		// through the base-structure path.
		super.instantiateBaseStructure_xjal();
		createSubBlocks();
	}

@MireMexInternalCodegenAPI
	private
	void
	createSubBlocks
	(
	)
	{
		// Both references are replaced with new objects; their create and start calls happen later
		// in doCreate and doStart.
		queueReceiver = createQueueReceiver();
		container = createContainer();
	}

@MireMexInternalCodegenAPI
	private
	static
	void
	resetStaticState
	(
	)
	{
	}

	/**
	 * Builds no sub-blocks; instantiateBaseStructure_xjal provides them on this path.
	 */
	public
	Pickup
	(
	)
	{
	}

	/**
	 * Configure Pickup block.
	 * @param pickupType the pickup method
	 * @param queueIsConnectedToPort whether the queue to pick up from is connected via the inPickup port
	 * @param pushProtocol whether the push protocol is used
	 */
	public
	Pickup
	(
		com.miremex.libraries.processmodeling
		.
		Pickup.PickupType
		 pickupType,
		boolean
		 queueIsConnectedToPort,
		boolean
		 pushProtocol
	)
	{
		// Marks the parameters as given, then writes the fields directly, so no onChange runs and
		// the Delay is not yet touched.
		markParametersAreSet();
		this.pickupType = pickupType;
		this.queueIsConnectedToPort = queueIsConnectedToPort;
		this.pushProtocol = pushProtocol;
	}

@MireMexInternalCodegenAPI
	private
	static
	void
	initStaticCaches
	(
	)
	{
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public
	void
	doCreate
	(
	)
	{
		// Order matters: the counter is reset, the receiver is created, the Delay is configured
		// and then created, and only then are the outer ports mapped to the created inner ports,
		// followed by initial conditions.
		super.doCreate();
		resetPickedUpCount();
		initQueueReceiver(queueReceiver);
		setupContainer(container);
		initContainer(container);
		inPickup.map(queueReceiver.in);
		out.map(
			(Port) container.out
			)
			;
		in.map(
			(Port) container.in
			)
			;
		
		setupInitialConditions_xjal(Pickup.class);
		
	}

@MireMexInternalCodegenAPI
	public
	void
	setupExt_xjal( AgentExtension ext )
	{
		
		// Only an extension that has both spatial metrics and a space type gets this default
		// speed.
		if( ext instanceof ExtAgentWithSpatialMetrics )
		{
			// The value 0.016666… is 1/60 metres per second.
			if( ext instanceof ExtWithSpaceType )
			{
				// one meter per minute
				((ExtAgentWithSpatialMetrics) ext ).setSpeed( 0.016666666666666666 , MPS );
			}
		}
		
	}

@Override
@MireMexInternalCodegenAPI
	public
	void
	doStart
	(
	)
	{
		// Inner blocks start after the parent, receiver first, then the Delay.
		super.doStart();
		queueReceiver.start();
		container.start();
	}

@MireMexInternalCodegenAPI	
public
	void	
	setupPlainVariables_xjal()	
	{	
		// Plain-variable setup resets pickedUpCount to 0.
		resetPickedUpCount();
	}	

@MireMexInternalCodegenAPI
	private
	void
	resetPickedUpCount
	(
	)
	{
		long pickedUpCount = 0;
		this.pickedUpCount = pickedUpCount;
	}
	
	@Override
	public
	AgentList<? extends com.miremex.libraries.processmodeling.Pickup>
	getPopulation
	(
	)
	{
		return super.getPopulation();
	}
	
	@Override
	public
	List<?
			extends com.miremex.libraries.processmodeling
			.
			Pickup>
	agentsInRange
	(
		double radius
	)
	{
		return super.agentsInRange(radius);
	}
	
	@Override
	public
	List<java.lang.Object>
	getEmbeddedObjects
	(
	)
	{
		// The parent's list is extended in place when present; a null result is replaced with a
		// new list so the two inner blocks are added in either case.
		List<java.lang.Object>
		list = super.getEmbeddedObjects();
		if(list == null) list = new LinkedList<java.lang.Object>();
		list.add(queueReceiver);
		list.add(container);
		return list;
	}

@Override
@MireMexInternalCodegenAPI
	public
	void
	onDestroy
	(
	)
	{
		// Ports and inner blocks are torn down before the superclass.
		in.onDestroy();
		out.onDestroy();
		inPickup.onDestroy();
		queueReceiver.onDestroy();
		container.onDestroy();
		super.onDestroy();
	}

@Override
@MireMexInternalCodegenAPI
	public Object getShapeText(int index, int subIndex) {
		// The three counter texts show the out count, the in count and pickedUpCount; other
		// indices go to the superclass.
		switch(index){
			case Pickup.iconInfoOut:	
				return out.count();
			case Pickup.iconInfoIn:	
				return in.count();
			case Pickup.iconInfoInPickup:	
				return pickedUpCount;		
		}
		return super.getShapeText(index, subIndex);
	}

@Override
@MireMexInternalCodegenAPI
	public
	boolean
	onShapeClick
	(
		int shapeIndex,
		int subIndex,
		double xPX,
		double yPx
	)
	{
		// The click sensor consumes the click; the info button toggles counter visibility;
		// clicking the counter group hides it. The last two return false.
		switch( shapeIndex )
		{
			case iconClickSensor:
				return true;
			case iconInfoButton:
				if(isCountersVisible()){
					setCountersVisible(false);
				}
				else {
					setCountersVisible(true);
				}
				return false;
			case iconInfo:
				setCountersVisible(false);
				return false;
		}
		
		return super.onShapeClick(shapeIndex, subIndex, xPX, yPx);
	}
	
@Override
@MireMexInternalCodegenAPI
	public
	int
	getShapeNPoints
	(
		int shapeIndex,
		int subIndex
	)
	{
		// Point counts match the lengths of the arrays returned by the Dx and Dy methods for the
		// same shape.
		switch( shapeIndex )
		{
			case iconClickSensor:
				return 5;
			case iconInfoButton:
				return 3;
			case polyline3:
				return 3;
			case polyline4:
				return 3;
			case polyline5:
				return 5;
		}
		
		return super.getShapeNPoints( shapeIndex ,  subIndex );
	}
	
@Override
@MireMexInternalCodegenAPI
	public
	boolean
	isShapeClosed
	(
		int shapeIndex,
		int subIndex
	)
	{
		switch( shapeIndex )
		{
			case iconClickSensor:
				return true;
			case iconInfoButton:
				return true;
		}
		
		return super.isShapeClosed( shapeIndex ,  subIndex );
	}

@Override
@MireMexInternalCodegenAPI
	public
	double[]
	getShapePointsDx
	(
		int shapeIndex,
		int subIndex
	)
	{
		switch( shapeIndex )
		{
			case iconClickSensor:
				return iconClickSensorDx;
			case iconInfoButton:
				return iconInfoButtonDx;
			case polyline3:
				return polyline3Dx;
			case polyline4:
				return polyline4Dx;
			case polyline5:
				return polyline5Dx;
		}
		return super.getShapePointsDx( shapeIndex, subIndex );
	}

@Override
@MireMexInternalCodegenAPI
	public
	double[]
	getShapePointsDy
	(
		int shapeIndex,
		int subIndex
	)
	{
		switch( shapeIndex )
		{
			case iconClickSensor:
				return iconClickSensorDy;
			case iconInfoButton:
				return iconInfoButtonDy;
			case polyline3:
				return polyline3Dy;
			case polyline4:
				return polyline4Dy;
			case polyline5:
				return polyline5Dy;
		}
		return super.getShapePointsDy( shapeIndex, subIndex );
	}
	
@Override
@MireMexInternalCodegenAPI
	public
	int[]
	getShapeGroupContent
	(
		int shapeIndex
	)
	{
		// noShapeId yields the top-level icon shapes, iconInfo the three counter texts,
		// iconMnemonic the polylines and ovals, iconIndicators the four indicator ovals;
		// defaultShapeId yields an empty group.
		switch( shapeIndex )
		{
			case	noShapeId:
				return infoShapeGroup;
			case	defaultShapeId:
				return emptyShapeGroup;
			case	iconInfo:
				return mnemonicShapeGroup;
			case	iconMnemonic:
				return indicatorShapeGroup;
			case	iconIndicators:
				return rootShapeGroup;
		}
		return super.getShapeGroupContent( shapeIndex );
	}
	
@Override
@MireMexInternalCodegenAPI
	public
	boolean
	isShapeVisible
	(
		int shapeIndex
	)
	{
		// The decorators follow the Delay's own shapes 14 and 15; the two indicators show whenever
		// out or inPickup carries an error flag.
		switch( shapeIndex )
		{
			case iconInfo:
				return isCountersVisible();
			case decoratorIn:
				return container.isShapeVisible(14);
			case decoratorOut:
				return container.isShapeVisible(15);
			case indicatorCouldNotExit:
				return out.isError();
			case indicatorPickupError:
				return inPickup.isError();
		}
		return super.isShapeVisible( shapeIndex );
	}
	
@Override
@MireMexInternalCodegenAPI
	public
	ShapeType
	getShapeType
	(
		int shapeIndex
	)
	{
		switch( shapeIndex )
		{
			case noShapeId:
				return SHAPE_GROUP;
			case defaultShapeId:
				return SHAPE_GROUP;
			case iconClickSensor:
				return SHAPE_POLYLINE;
			case iconInfoOut:
				return SHAPE_TEXT;
			case iconInfoIn:
				return SHAPE_TEXT;
			case iconInfoInPickup:
				return SHAPE_TEXT;
			case iconInfo:
				return SHAPE_GROUP;
			case iconBackground:
				return SHAPE_RECTANGLE;
			case iconInfoButton:
				return SHAPE_POLYLINE;
			case iconInfoButtonLine:
				return SHAPE_LINE;
			case polyline3:
				return SHAPE_POLYLINE;
			case polyline4:
				return SHAPE_POLYLINE;
			case polyline5:
				return SHAPE_POLYLINE;
			case oval:
				return SHAPE_OVAL;
			case oval1:
				return SHAPE_OVAL;
			case iconMnemonic:
				return SHAPE_GROUP;
			case decoratorIn:
				return SHAPE_OVAL;
			case decoratorOut:
				return SHAPE_OVAL;
			case indicatorCouldNotExit:
				return SHAPE_OVAL;
			case indicatorPickupError:
				return SHAPE_OVAL;
			case iconIndicators:
				return SHAPE_GROUP;
		}
		return super.getShapeType( shapeIndex );
	}

@Override
@MireMexInternalCodegenAPI
	public
	double
	getShapeX
	(
		int shapeIndex,
		int subIndex
	)
	{
		// Fixed positions for each listed shape; any index not listed uses the superclass
		// position.
		switch( shapeIndex )
		{
			case iconClickSensor:
				return 51;
			case iconInfoOut:
				return 41;
			case iconInfoIn:
				return -1;
			case iconInfoInPickup:
				return 13;
			case iconInfo:
				return 50;
			case iconBackground:
				return 50;
			case iconInfoButton:
				return 80;
			case iconInfoButtonLine:
				return 80;
			case polyline3:
				return -3;
			case polyline4:
				return -7;
			case polyline5:
				return -12;
			case oval:
				return -5;
			case oval1:
				return 2;
			case iconMnemonic:
				return 72;
			case decoratorIn:
				return 0;
			case decoratorOut:
				return 40;
			case indicatorCouldNotExit:
				return 40;
			case indicatorPickupError:
				return 10;
			case iconIndicators:
				return 50;
		}
		return super.getShapeX( shapeIndex, subIndex );
	}

@Override
@MireMexInternalCodegenAPI
	public
	double
	getShapeY
	(
		int shapeIndex,
		int subIndex
	)
	{
		switch( shapeIndex )
		{
			case iconClickSensor:
				return 36;
			case iconInfoOut:
				return 0;
			case iconInfoIn:
				return 0;
			case iconInfoInPickup:
				return 14;
			case iconInfo:
				return 50;
			case iconBackground:
				return 35;
			case iconInfoButton:
				return 35;
			case iconInfoButtonLine:
				return 35;
			case polyline3:
				return 4;
			case polyline4:
				return 4;
			case polyline5:
				return -1;
			case oval:
				return -4;
			case oval1:
				return -4;
			case iconMnemonic:
				return 52;
			case decoratorIn:
				return 0;
			case decoratorOut:
				return 0;
			case indicatorCouldNotExit:
				return 0;
			case indicatorPickupError:
				return 10;
			case iconIndicators:
				return 50;
		}
		return super.getShapeY( shapeIndex, subIndex );
	}

@Override
@MireMexInternalCodegenAPI
	public
	LineStyle
	getShapeLineStyle
	(
		int shapeIndex,
		int subIndex
	)
	{
		switch( shapeIndex )
		{
			case iconClickSensor:
				return LINE_STYLE_SOLID;
			case iconBackground:
				return LINE_STYLE_SOLID;
			case iconInfoButton:
				return LINE_STYLE_SOLID;
			case iconInfoButtonLine:
				return LINE_STYLE_SOLID;
			case polyline3:
				return LINE_STYLE_SOLID;
			case polyline4:
				return LINE_STYLE_SOLID;
			case polyline5:
				return LINE_STYLE_SOLID;
			case oval:
				return LINE_STYLE_SOLID;
			case oval1:
				return LINE_STYLE_SOLID;
			case decoratorIn:
				return LINE_STYLE_SOLID;
			case decoratorOut:
				return LINE_STYLE_SOLID;
			case indicatorCouldNotExit:
				return LINE_STYLE_SOLID;
			case indicatorPickupError:
				return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle( shapeIndex, subIndex );
	}

@Override
@MireMexInternalCodegenAPI
	public
	double
	getShapeLineWidth
	(
		int shapeIndex,
		int subIndex
	)
	{
		switch( shapeIndex )
		{
			case polyline3:
				return 2;
			case polyline4:
				return 2;
			case polyline5:
				return 2;
			case decoratorIn:
				return 0;
			case decoratorOut:
				return 0;
			case indicatorCouldNotExit:
				return 0;
			case indicatorPickupError:
				return 0;
		}
		return super.getShapeLineWidth( shapeIndex, subIndex );
	}

@Override
@MireMexInternalCodegenAPI
	public
	double
	getShapeWidth
	(
		int shapeIndex,
		int subIndex
	)
	{
		switch( shapeIndex )
		{
			case iconBackground:
				return 40;
			case oval:
				return 5;
			case oval1:
				return 5;
			case decoratorIn:
				return 8;
			case decoratorOut:
				return 8;
			case indicatorCouldNotExit:
				return 12;
			case indicatorPickupError:
				return 12;
		}
		return super.getShapeWidth( shapeIndex, subIndex );
	}

@Override
@MireMexInternalCodegenAPI
	public
	double
	getShapeHeight
	(
		int shapeIndex,
		int subIndex
	)
	{
		switch( shapeIndex )
		{
			case iconBackground:
				return 30;
			case oval:
				return 80;
			case oval1:
				return 80;
			case decoratorIn:
				return 80;
			case decoratorOut:
				return 80;
			case indicatorCouldNotExit:
				return 20;
			case indicatorPickupError:
				return 20;
		}
		return super.getShapeHeight( shapeIndex, subIndex );
	}

@Override
@MireMexInternalCodegenAPI
	public
	double
	getShapeRadiusX
	(
		int shapeIndex,
		int subIndex
	)
	{
		switch( shapeIndex )
		{
			case oval:
				return 2.5;
			case oval1:
				return 2.5;
			case decoratorIn:
				return 4;
			case decoratorOut:
				return 4;
			case indicatorCouldNotExit:
				return 6;
			case indicatorPickupError:
				return 6;
		}
		return super.getShapeRadiusX( shapeIndex, subIndex );
	}

@Override
@MireMexInternalCodegenAPI
	public
	double
	getShapeRadiusY
	(
		int shapeIndex,
		int subIndex
	)
	{
		// Every listed shape reuses its X radius for Y, e.g. 2.5 for oval and oval1, 4 for the
		// decorators and 6 for the indicators.
		switch( shapeIndex )
		{
			case oval:
				return getShapeRadiusX(shapeIndex, subIndex);
			case oval1:
				return getShapeRadiusX(shapeIndex, subIndex);
			case decoratorIn:
				return getShapeRadiusX(shapeIndex, subIndex);
			case decoratorOut:
				return getShapeRadiusX(shapeIndex, subIndex);
			case indicatorCouldNotExit:
				return getShapeRadiusX(shapeIndex, subIndex);
			case indicatorPickupError:
				return getShapeRadiusX(shapeIndex, subIndex);
		}
		return super.getShapeRadiusY( shapeIndex, subIndex );
	}

@Override
@MireMexInternalCodegenAPI
	public
	Color
	getShapeLineColor
	(
		int shapeIndex,
		int subIndex
	)
	{
		switch( shapeIndex )
		{
			case iconClickSensor:
				return null;
			case iconBackground:
				return null;
			case iconInfoButton:
				return null;
			case iconInfoButtonLine:
				return UtilitiesColor.white;
			case polyline3:
				return UtilitiesColor.white;
			case polyline4:
				return UtilitiesColor.white;
			case polyline5:
				return UtilitiesColor.white;
			case oval:
				return null;
			case oval1:
				return null;
			case decoratorIn:
				return null;
			case decoratorOut:
				return null;
			case indicatorCouldNotExit:
				return null;
			case indicatorPickupError:
				return null;
		}
		return super.getShapeLineColor( shapeIndex, subIndex );
	}

@Override
@MireMexInternalCodegenAPI
	public
	Color
	getShapeFillColor
	(
		int shapeIndex,
		int subIndex
	)
	{
		switch( shapeIndex )
		{
			case iconInfoOut:
				return UtilitiesColor.blue;
			case iconInfoIn:
				return UtilitiesColor.blue;
			case iconInfoInPickup:
				return UtilitiesColor.blue;
			case iconBackground:
				// The background fill is chosen by whether in.count() is above zero.
				return IndicatorColors.backgroundColorFor(in.count() > 0);
			case iconInfoButton:
				return IndicatorColors.infoButtonColor;
			case oval:
				return UtilitiesColor.white;
			case oval1:
				return UtilitiesColor.white;
			case decoratorIn:
				return IndicatorColors.decoratorInColor;
			case decoratorOut:
				return IndicatorColors.decoratorOutColor;
			case indicatorCouldNotExit:
				return IndicatorColors.indicatorColor;
			case indicatorPickupError:
				return IndicatorColors.indicatorColor;
		}
		return super.getShapeFillColor( shapeIndex, subIndex );
	}

@Override
@MireMexInternalCodegenAPI
	public
	Font
	getShapeFont
	(
		int shapeIndex,
		int subIndex
	)
	{
		switch( shapeIndex )
		{
			case iconInfoOut:
				return outCountFont;
			case iconInfoIn:
				return inCountFont;
			case iconInfoInPickup:
				return pickedCountFont;
		}
		return super.getShapeFont( shapeIndex, subIndex );
	}

@Override
@MireMexInternalCodegenAPI
	public
	TextAlignment
	getShapeTextAlignment
	(
		int shapeIndex,
		int subIndex
	)
	{
		switch( shapeIndex )
		{
			case iconInfoOut:
				return ALIGNMENT_LEFT;
			case iconInfoIn:
				return ALIGNMENT_RIGHT;
			case iconInfoInPickup:
				return ALIGNMENT_LEFT;
		}
		return super.getShapeTextAlignment( shapeIndex, subIndex );
	}

@Override
@MireMexInternalCodegenAPI
	public
	double
	getShapeLineDx
	(
		int shapeIndex,
		int subIndex
	)
	{
		switch( shapeIndex )
		{
			case iconInfoButtonLine:
				return 10;
		}
		return super.getShapeLineDx( shapeIndex, subIndex );
	}

@Override
@MireMexInternalCodegenAPI
	public
	double
	getShapeLineDy
	(
		int shapeIndex,
		int subIndex
	)
	{
		switch( shapeIndex )
		{
			case iconInfoButtonLine:
				return 10;
		}
		return super.getShapeLineDy( shapeIndex, subIndex );
	}

@Override
@MireMexInternalCodegenAPI
	public
	Object
	getPersistentShape
	(
		int shapeIndex
	)
	{
		switch( shapeIndex )
		{
			case defaultShapeId:
				return null;
		}
		return super.getPersistentShape( shapeIndex );
	}

@MireMexInternalCodegenAPI
	private
	void
	drawPorts
	(
		Panel panel,
		Graphics2D graphics,
		boolean publicOnly,
		boolean inherited
	)
	{
		// Inherited ports are not drawn when only public elements are shown.
		if( inherited && publicOnly )
			return;
		drawPort(panel, graphics, 50, 50, -10, -20, null, (Port) in);
		drawPort(panel, graphics, 90, 50, -10, -20, null, (Port) out);
		drawPort(panel, graphics, 60, 60, -10, 20, null, (Port) inPickup);
	}

@MireMexInternalCodegenAPI
	private
	void
	drawParameters
	(
		Panel panel,
		Graphics2D graphics,
		boolean publicOnly
	)
	{
		// Each parameter is drawn only outside public-only mode; the function-style entries pass
		// null and 4096 where the value parameters pass their value and 0.
		if( !publicOnly )
			drawParameter(panel, graphics, 350, 50, 10, 0, "pickupType", pickupType, 0);
		if( !publicOnly )
			drawParameter(panel, graphics, 390, 90, 10, 0, "condition", null, 4096);
		if( !publicOnly )
			drawParameter(panel, graphics, 390, 130, 10, 0, "quantity", null, 4096);
		if( !publicOnly )
			drawParameter(panel, graphics, 350, 400, 10, 0, "queueIsConnectedToPort", queueIsConnectedToPort, 0);
		if( !publicOnly )
			drawParameter(panel, graphics, 370, 420, 10, 0, "queue", null, 4096);
		if( !publicOnly )
			drawParameter(panel, graphics, 350, 200, 10, 0, "pushProtocol", pushProtocol, 0);
		if( !publicOnly )
			drawParameter(panel, graphics, 350, 250, 10, 0, "onEnter", null, 4096);
		if( !publicOnly )
			drawParameter(panel, graphics, 350, 300, 10, 0, "onPickup", null, 4096);
		if( !publicOnly )
			drawParameter(panel, graphics, 350, 350, 10, 0, "onExit", null, 4096);
	}

@MireMexInternalCodegenAPI
	private
	void
	drawPlainVariables
	(
		Panel panel,
		Graphics2D graphics,
		boolean publicOnly
	)
	{
		if( !publicOnly )
			drawPlainVariable(panel, graphics, 370, 70, 10, 0, "BY_CONDITION", BY_CONDITION, true);
		if( !publicOnly )
			drawPlainVariable(panel, graphics, 370, 110, 10, 0, "QUANTITY", QUANTITY, true);
		if( !publicOnly )
			drawPlainVariable(panel, graphics, 370, 150, 10, 0, "ALL", ALL, true);
	}

@Override
@MireMexInternalCodegenAPI
	public
	void
	drawModelElements
	(
		Panel panel,
		Graphics2D graphics,
		boolean publicOnly,
		boolean inherited
	)
	{
		// The parent is drawn with inherited set to true, then this block's ports, parameters and
		// constants.
		super.drawModelElements(panel, graphics, publicOnly, true);
		drawPorts(panel, graphics, publicOnly, inherited);
		drawParameters(panel, graphics, publicOnly);
		drawPlainVariables(panel, graphics, publicOnly);
	}

@MireMexInternalCodegenAPI
	private
	boolean
	clickParameters
	(
		Panel panel,
		double x,
		double y,
		boolean publicOnly
	)
	{
		// Hit tests use the drawn positions of the three value parameters; the function-style
		// entries have no click handling here.
		if( !publicOnly && modelElementContains(x, y, 350.0, 50.0) ) {
			panel.addInspect(350.0, 50.0, this, "pickupType");
			return true;
		}
		if( !publicOnly && modelElementContains(x, y, 350.0, 400.0) ) {
			panel.addInspect(350.0, 400.0, this, "queueIsConnectedToPort");
			return true;
		}
		if( !publicOnly && modelElementContains(x, y, 350.0, 200.0) ) {
			panel.addInspect(350.0, 200.0, this, "pushProtocol");
			return true;
		}
		return false;
	}

@MireMexInternalCodegenAPI
	private
	boolean
	clickPlainVariables
	(
		Panel panel,
		double x,
		double y,
		boolean publicOnly
	)
	{
		if( !publicOnly && modelElementContains(x, y, 370.0, 70.0) ) {
			panel.addInspect(370.0, 70.0, this, "BY_CONDITION");
			return true;
		}
		if( !publicOnly && modelElementContains(x, y, 370.0, 110.0) ) {
			panel.addInspect(370.0, 110.0, this, "QUANTITY");
			return true;
		}
		if( !publicOnly && modelElementContains(x, y, 370.0, 150.0) ) {
			panel.addInspect(370.0, 150.0, this, "ALL");
			return true;
		}
		return false;
	}

@MireMexInternalCodegenAPI
	private
	boolean
	clickPorts
	(
		Panel panel,
		double x,
		double y,
		boolean publicOnly,
		boolean inherited
	)
	{
		if( inherited && publicOnly )
			return false;
		if( modelElementContains(x, y, 50.0, 50.0) ) {
			panel.addInspect(50.0, 50.0, this, "in");
			return true;
		}
		if( modelElementContains(x, y, 90.0, 50.0) ) {
			panel.addInspect(90.0, 50.0, this, "out");
			return true;
		}
		if( modelElementContains(x, y, 60.0, 60.0) ) {
			panel.addInspect(60.0, 60.0, this, "inPickup");
			return true;
		}
		return false;
	}

@Override
@MireMexInternalCodegenAPI
	public
	boolean
	onClickModelAt
	(
		Panel panel,
		double x,
		double y,
		int clickCount,
		boolean publicOnly,
		boolean inherited
	)
	{
		// The first match wins, in the order parameters, constants, ports, superclass.
		if( clickParameters(panel, x, y, publicOnly) )
			return true;
		if( clickPlainVariables(panel, x, y, publicOnly) )
			return true;
		if( clickPorts(panel, x, y, publicOnly, inherited) )
			return true;
		return super.onClickModelAt(panel, x, y, clickCount, publicOnly, true);
	}

@Override
@MireMexInternalCodegenAPI
	public
	String
	getNameOf
	(
		Port<?, ?> port
	)
	{
		// Ports are named by reference identity; unknown ports are passed to the superclass.
		if( port == in )
			return "in";
		if( port == out )
			return "out";
		if( port == inPickup )
			return "inPickup";
		return super.getNameOf(port);
	}

	// Shape indices
	private static final int iconClickSensor = 1;
	private static final int iconInfoOut = 2;
	private static final int iconInfoIn = 3;
	private static final int iconInfoInPickup = 4;
	private static final int iconInfo = 5;
	private static final int iconBackground = 6;
	private static final int iconInfoButton = 7;
	private static final int iconInfoButtonLine = 8;
	private static final int polyline3 = 9;
	private static final int polyline4 = 10;
	private static final int polyline5 = 11;
	private static final int oval = 12;
	private static final int oval1 = 13;
	private static final int iconMnemonic = 14;
	private static final int decoratorIn = 15;
	private static final int decoratorOut = 16;
	private static final int indicatorCouldNotExit = 17;
	private static final int indicatorPickupError = 18;
	private static final int iconIndicators = 19;
@MireMexInternalCodegenAPI
	private static final int iconInfo2 = 20;

/**
	Contents of the default group
**/
@MireMexInternalCodegenAPI
	private static int emptyShapeGroup[] = new int[] {};

	/**
	 * Group id whose content is the empty group.
	 */
	private static final int defaultShapeId = 0;

/**
	Contents of the top-level group
**/
@MireMexInternalCodegenAPI
	private static int infoShapeGroup[] = new int[] 
	{iconClickSensor, iconInfo, 
	iconBackground, iconInfoButton, iconInfoButtonLine, iconMnemonic, iconIndicators};

	/**
	 * Group id whose content is the icon's outer shapes.
	 */
	private static final int noShapeId = -1;

/**
	Contents of iconInfo
**/
@MireMexInternalCodegenAPI
	private static int mnemonicShapeGroup[] = new int[] 
	{iconInfoOut, iconInfoIn, 
	iconInfoInPickup};

/**
	Contents of iconMnemonic
**/
@MireMexInternalCodegenAPI
	private static int indicatorShapeGroup[] = new int[] 
	{polyline3, polyline4, 
	polyline5, oval, oval1};

/**
	Contents of iconIndicators
**/
@MireMexInternalCodegenAPI
	private static int rootShapeGroup[] = new int[] 
	{decoratorIn, decoratorOut, 
	indicatorCouldNotExit, indicatorPickupError};

/**
 * Point offsets are built once per class; each array length equals the count getShapeNPoints
 * returns for that shape.
 */
@MireMexInternalCodegenAPI
	private static double iconClickSensorDx[] = iconClickSensorXs();

@MireMexInternalCodegenAPI
	private static double iconClickSensorDy[] = iconClickSensorYs();

@MireMexInternalCodegenAPI
	private static double iconInfoButtonDx[] = iconInfoButtonXs();

@MireMexInternalCodegenAPI
	private static double iconInfoButtonDy[] = iconInfoButtonYs();

@MireMexInternalCodegenAPI
	private static double polyline3Dx[] = polyline3Xs();

@MireMexInternalCodegenAPI
	private static double polyline3Dy[] = polyline3Ys();

@MireMexInternalCodegenAPI
	private static double polyline4Dx[] = polyline4Xs();

@MireMexInternalCodegenAPI
	private static double polyline4Dy[] = polyline4Ys();

@MireMexInternalCodegenAPI
	private static double polyline5Dx[] = polyline5Xs();

@MireMexInternalCodegenAPI
	private static double polyline5Dy[] = polyline5Ys();

@MireMexInternalCodegenAPI
	private static double[] iconClickSensorXs()
	{
		// Points (0,0),(0,28),(38,28),(38,8),(30,0), closed per isShapeClosed, outline a 38 by 28
		// box with its top right corner cut from (30,0) to (38,8).
		return new double[]{ 0, 0, 38, 38, 30 };
	}

@MireMexInternalCodegenAPI
	private static double[] iconClickSensorYs()
	{
		return new double[]{ 0, 28, 28, 8, 0 };
	}

@MireMexInternalCodegenAPI
	private static double[] iconInfoButtonXs()
	{
		// Points (0,0),(10,10),(10,0), closed per isShapeClosed, form a right triangle.
		return new double[]{ 0, 10, 10 };
	}

@MireMexInternalCodegenAPI
	private static double[] iconInfoButtonYs()
	{
		return new double[]{ 0, 10, 0 };
	}

@MireMexInternalCodegenAPI
	private static double[] polyline3Xs()
	{
		return new double[]{ 0, 0, -5 };
	}

@MireMexInternalCodegenAPI
	private static double[] polyline3Ys()
	{
		return new double[]{ 0, 5, 5 };
	}

@MireMexInternalCodegenAPI
	private static double[] polyline4Xs()
	{
		// Within rounding these are (0,0),(4,-4),(8,0), a peak at the middle point.
		return new double[]{ 0, 3.999999999999999, 8 };
	}

@MireMexInternalCodegenAPI
	private static double[] polyline4Ys()
	{
		return new double[]{ 0, -4.000000000000001, -1.4695761589768238E-15 };
	}

@MireMexInternalCodegenAPI
	private static double[] polyline5Xs()
	{
		// Points (0,0),(0,-10),(21,-10),(21,8),(17,8) draw an open path up, across, down and back
		// left.
		return new double[]{ 0, 0, 21, 21, 17 };
	}

@MireMexInternalCodegenAPI
	private static double[] polyline5Ys()
	{
		return new double[]{ 0, -10, -10, 8, 8 };
	}

/**
 * One font object is shared by all three counter texts.
 */
@MireMexInternalCodegenAPI
	private static Font outCountFont = new Font("SansSerif", Font.PLAIN, 10);

@MireMexInternalCodegenAPI
	private static Font inCountFont = outCountFont;

@MireMexInternalCodegenAPI
	private static Font pickedCountFont = outCountFont;	

/**
 * Agents picked up since the last reset in doCreate or setupPlainVariables_xjal, held as a long.
 */
private
long
pickedUpCount
;

/**
 * Queue found through inPickup, cached after the first lookup; stays null while queue(container)
 * keeps supplying a queue.
 */
private
Queue
connectedQueue
;

@MireMexInternalCodegenAPI
private
static final
long serialVersionUID = -6187337701441818101L
;
		
  }
