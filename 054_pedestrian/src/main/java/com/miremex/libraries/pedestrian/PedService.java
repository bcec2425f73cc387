/*
 * Runs a pedestrian service area as one flowchart block. Agents arrive on the in port and pass
 * through an inner enter transfer into a services implementation looked up from the services
 * parameter. They leave through the out port, or through the ccl port when cancelled. The three
 * inner transfers call back into this class, which registers and unregisters each agent with the
 * implementation, keeps an insertion-ordered set of the agents inside, and fires the overridable
 * hooks. Wiring to the implementation happens in loadSettings, which the services change handler
 * calls after the inner transfers exist; the rest of the class lays out the icon and the model
 * view.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.ServiceBase;

/**
 * Generic in T so that hooks and decision methods receive the model's own agent type. Iterable
 * yields the agents currently inside, and the location-updater interface lets agents be positioned
 * through updateCoordinates.
 */
public class PedService<T extends Agent> extends PedBlock_xjal implements com.miremex.libraries.processmodeling.EntityLocationUpdater,java.lang.Iterable<T> {
   /**
    * Service area descriptor. It must be non-null when its change handler runs, and once a
    * non-null value is in place, any later change is reported as an error.
    */
   public com.miremex.engine.markup.ServiceBase services ;
   /**
    * How an arriving agent picks among the service's queues. It defaults to the shortest-queue
    * constant; changing it through the setter runs no extra logic beyond onChange.
    */
   public com.miremex.libraries.pedestrian.PedConstants.QueueChoicePolicy queueChoicePolicy ;
   /**
    * Cached names list, shared by every instance of the class; getParameterNames fills it on its
    * first call.
    */
   @com.miremex.engine.MireMexInternalCodegenAPI
   private static java.lang.String[] parameterNames ;

   /**
    * Implementation resolved from the settings in loadSettings; it stays null until then. cancel,
    * cancelAll and queueSize check it, while the other delegating methods assume it is set.
    */
   @com.miremex.engine.MireMexCustomSerialization
   private transient com.miremex.libraries.pedestrian.PedServices_xjal<Agent> serviceImpl ;

   /**
    * Select-output block created in clearSettings. It is fed from the implementation's exit block
    * and drained by exitBlock, which turns its output into this block's out port.
    */
   @com.miremex.engine.MireMexCustomSerialization
   protected transient com.miremex.libraries.processmodeling.SelectOutputOut exitSOO ;

   /**
    * Counterpart of exitSOO for the cancel path: it takes agents from the implementation's cancel
    * block and hands them to cancelBlock, whose output feeds the ccl port.
    */
   @com.miremex.engine.MireMexCustomSerialization
   protected transient com.miremex.libraries.processmodeling.SelectOutputOut cancelSOO ;

   /**
    * Public aliases of the three queue choice policies, so models can write
    * PedService.CHOICE_SHORTEST_QUEUE and the like; drawVariables and inspectVariableAt show them
    * in the model view.
    */
   public static final com.miremex.libraries.pedestrian.PedConstants.QueueChoicePolicy CHOICE_SHORTEST_QUEUE = com.miremex.libraries.pedestrian.PedConstants.QueueChoicePolicy.SHORTEST_QUEUE;
   public static final com.miremex.libraries.pedestrian.PedConstants.QueueChoicePolicy CHOICE_CLOSEST_QUEUE = com.miremex.libraries.pedestrian.PedConstants.QueueChoicePolicy.CLOSEST_QUEUE;
   public static final com.miremex.libraries.pedestrian.PedConstants.QueueChoicePolicy CHOICE_CUSTOM = com.miremex.libraries.pedestrian.PedConstants.QueueChoicePolicy.CUSTOM;
   /**
    * Read-only view over pedsSet, returned by getPeds and used by size, contains and iterator. It
    * is null until updatePedsView or readCustomData runs, and must be rebuilt whenever pedsSet is
    * replaced, or it keeps wrapping the old set.
    */
   private transient java.util.Set<T> peds ;

   /**
    * Agents currently inside, in the order they entered. Adding an agent that is already present
    * is ignored, so repeated enter calls don't double-count in size().
    */
   @com.miremex.engine.MireMexCustomSerialization
   private transient java.util.LinkedHashSet<T> pedsSet = new java.util.LinkedHashSet<T>() ;

   /**
    * Descriptor map cached across all instances; built once by getElementDesciptors from the
    * parent's map plus this class's elements.
    */
   @com.miremex.engine.MireMexInternalCodegenAPI
   private static java.util.Map<java.lang.String, com.miremex.engine.elements.IElementDescriptor> elementDescriptors16 = null ;

   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
   /**
    * Inner transfer (a D1) whose in is mapped to the in port. Its callbacks register each agent
    * with the implementation and add it to pedsSet.
    */
   public com.miremex.libraries.processmodeling.PlainTransfer<T> enterBlock ;
   /**
    * Inner transfer (a D2) whose in is connected to exitSOO and whose out is mapped to the out
    * port. Entering it removes and unregisters the agent.
    */
   public com.miremex.libraries.processmodeling.PlainTransfer<T> exitBlock ;
   /**
    * Inner transfer (a D3) whose in is connected to cancelSOO and whose out is mapped to the ccl
    * port. Entering it removes and unregisters a cancelled agent.
    */
   public com.miremex.libraries.processmodeling.PlainTransfer<T> cancelBlock ;
   /**
    * Bold 16-point font for the Parameters label; the Functions and Variables labels share this
    * same font object.
    */
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final java.awt.Font _ParametersLabel_Font = new java.awt.Font("SansSerif", java.awt.Font.BOLD, 16 );
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final java.awt.Font _FunctionsLabel_Font = com.miremex.libraries.pedestrian.PedService._ParametersLabel_Font;
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final java.awt.Font _VariablesLabel_Font = com.miremex.libraries.pedestrian.PedService._ParametersLabel_Font;
   /**
    * Plain 10-point font shared by the four counter texts on the icon (out, in, cancelled, size).
    */
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final java.awt.Font _iconInfoOut_Font = new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 10 );
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final java.awt.Font _iconInfoIn_Font = com.miremex.libraries.pedestrian.PedService._iconInfoOut_Font;
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final java.awt.Font _iconInfoOutCancel_Font = com.miremex.libraries.pedestrian.PedService._iconInfoOut_Font;
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final java.awt.Font _iconInfoSize_Font = com.miremex.libraries.pedestrian.PedService._iconInfoOut_Font;
   protected static final java.awt.Color _iconBackground_Fill_Color = new java.awt.Color( 0xFF2EBB2E, true );
   protected static final java.awt.Color _iconBarActive_Fill_Color = new java.awt.Color( 0xFF2EBB2E, true );
   /**
    * Shape indices used as keys by every getShape... switch below. Index 0 is the root
    * presentation group handled in getShapeGroupContent. Indices 2 to 5 are persistent shape
    * objects returned by getPersistentShape.
    */
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final int _ParametersLabel = 2;
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final int _FunctionsLabel = 3;
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final int _VariablesLabel = 4;
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final int _iconClickSensor = 5;
   /**
    * Icon shapes 6 to 26 have no objects of their own; their geometry and style come only from the
    * switch-based getters. Any new index must be handled in each getter that applies to it.
    */
   protected static final int iconInfoOut = 6;
   protected static final int iconInfoIn = 7;
   protected static final int iconInfoOutCancel = 8;
   protected static final int iconInfoSize = 9;
   protected static final int iconInfo = 10;
   protected static final int iconBackground = 11;
   protected static final int iconBarActive = 12;
   protected static final int iconInfoButton = 13;
   protected static final int iconInfoButtonLine = 14;
   protected static final int oval = 15;
   protected static final int polyline = 16;
   protected static final int polyline1 = 17;
   protected static final int polyline2 = 18;
   protected static final int polyline3 = 19;
   protected static final int iconLine3 = 20;
   protected static final int curve = 21;
   protected static final int iconLine1 = 22;
   protected static final int iconMnemonic = 23;
   protected static final int indicatorCouldNotExit = 24;
   protected static final int indicatorCouldNotExitCancel = 25;
   protected static final int iconIndicators = 26;
   
   /**
    * First index past this class's shapes. A subclass that adds shapes starts numbering here so
    * its indices don't collide with 2 to 26.
    */
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final int _SHAPE_NEXT_ID_xjal = 27;
   
   /**
    * The default for services is null, so setParametersToDefaultValues leaves the block unwired
    * until a model supplies a service area.
    */
   @com.miremex.engine.MireMexInternalCodegenAPI
   public com.miremex.engine.markup.ServiceBase _services_DefaultValue_xjal(){
      return null;
   }
   
   /**
    * Compares by reference. Passing the same object returns without running any handler; otherwise
    * the new value is stored first, then the handler gets the old one. Example: null to area A
    * stores A, the handler sees old null, raises no error and calls loadSettings.
    */
   public void set_services(com.miremex.engine.markup.ServiceBase _new) {
      if (_new==services)
         return;
      com.miremex.engine.markup.ServiceBase _old = services;
      services = _new;
      onChange_services_xjal(_old);
     onChange();
   }

   protected void onChange_services(){
      onChange_services_xjal(services);
   }
   
   /**
    * Validates a change of services. A null new value reports ARGUMENT_IS_NULL and a non-null
    * previous value reports that the parameter can't change during a run; in the accepted case
    * loadSettings resolves and wires the implementation.
    */
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected void onChange_services_xjal(com.miremex.engine.markup.ServiceBase _old){
   if(services == null){
      error(com.miremex.libraries.pedestrian.Messages.ParameterError.ARGUMENT_IS_NULL.format("services"));
   }
   if(_old != null){
      error(com.miremex.libraries.pedestrian.Messages.ParameterError.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("services"));
   }
   // loadSettings connects enterBlock, exitBlock and cancelBlock, so it needs createBlocks to have
   // run before services is set through the setter.
   loadSettings();
   }
   
   @com.miremex.engine.MireMexInternalCodegenAPI
   public com.miremex.libraries.pedestrian.PedConstants.QueueChoicePolicy _queueChoicePolicy_DefaultValue_xjal(){
      return CHOICE_SHORTEST_QUEUE;
   }
   
   /**
    * Same reference check as set_services. The change handler is empty, so only the general
    * onChange runs after the field is updated.
    */
   public void set_queueChoicePolicy(com.miremex.libraries.pedestrian.PedConstants.QueueChoicePolicy _new) {
      if (_new==queueChoicePolicy)
         return;
      com.miremex.libraries.pedestrian.PedConstants.QueueChoicePolicy _old = queueChoicePolicy;
      queueChoicePolicy = _new;
      onChange_queueChoicePolicy_xjal(_old);
     onChange();
   }

   protected void onChange_queueChoicePolicy(){
      onChange_queueChoicePolicy_xjal(queueChoicePolicy);
   }
   
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected void onChange_queueChoicePolicy_xjal(com.miremex.libraries.pedestrian.PedConstants.QueueChoicePolicy _old){
   }
   
   /**
    * Override point for the custom queue choice; the default returns null. queueFor forwards here
    * after casting the agent to T.
    */
   public com.miremex.engine.markup.QueueUnit chooseQueue(final T ped) {
     return null;
    }
    /** 
     *  This can be used to model, for example, service time depending on agent identity or other characteristic.
     * @param serviceUnit the service unit which is going to become occupied.
     * @param ped the agent which will use the service unit.
     * @return The delay time in seconds */

   @com.miremex.engine.MireMexCustomProposalType(com.miremex.engine.MireMexCustomProposalType.Label.SECOND)
   public double delayTime(final com.miremex.engine.markup.ServiceUnit serviceUnit, final T ped) {
   // Default service time: a uniform draw between 2 and 3 seconds, made afresh on each call, so
   // two agents at the same unit can get, for example, 2.3 and 2.8.
   return uniform(2, 3);
    }

   /**
    * Converts the seconds value from the overridable method into the requested unit; for example,
    * 2.4 seconds in minutes is 0.04. It is final, so subclasses change the timing only through the
    * two-argument version.
    */
   public final double delayTime(final com.miremex.engine.markup.ServiceUnit serviceUnit, final T ped, com.miremex.engine.TimeUnits units) {
       return com.miremex.engine.TimeUnits.SECOND.convertTo( delayTime(serviceUnit, ped), units);  }

    /**
     * Both units getters report seconds, which matches the seconds value the two-argument
     * delayTime returns and the conversion in the three-argument version.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    public com.miremex.engine.TimeUnits getUnitsForCodeOf_delayTime(){
       return com.miremex.engine.TimeUnits.SECOND;
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    public com.miremex.engine.TimeUnits getUnitsOf_delayTime(){
       return com.miremex.engine.TimeUnits.SECOND;
    }

    /** 
     *  This can be used to model, for example, service recovery delays depending on agent identity or other characteristic.
     * @param serviceUnit the service unit which has become vacant.
     * @param ped the agent that just finished occupying the unit.
     * @return The recovery delay in seconds */

   @com.miremex.engine.MireMexCustomProposalType(com.miremex.engine.MireMexCustomProposalType.Label.SECOND)
   public double recoveryDelay(final com.miremex.engine.markup.ServiceUnit serviceUnit, final T ped) {
   // No recovery time by default. A unit that becomes vacant has 0 seconds of recovery added;
   // overriding this makes it wait before the next agent.
   return 0;
    }

   /**
    * Same seconds-to-unit conversion as delayTime; the default 0 stays 0 in every unit.
    */
   public final double recoveryDelay(final com.miremex.engine.markup.ServiceUnit serviceUnit, final T ped, com.miremex.engine.TimeUnits units) {
       return com.miremex.engine.TimeUnits.SECOND.convertTo( recoveryDelay(serviceUnit, ped), units);  }

    @com.miremex.engine.MireMexInternalCodegenAPI
    public com.miremex.engine.TimeUnits getUnitsForCodeOf_recoveryDelay(){
       return com.miremex.engine.TimeUnits.SECOND;
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    public com.miremex.engine.TimeUnits getUnitsOf_recoveryDelay(){
       return com.miremex.engine.TimeUnits.SECOND;
    }

    /** 
     * @param ped An agent to decide about.
     * @return Whether to reverse the agent's usual service queue ordering. */

   public boolean reverseQueue(final T ped) {
       // Default keeps the usual ordering for every agent; reverseQueueFor forwards here.
       return false;
    }

   /**
    * Called from enterService after the agent has been added to pedsSet, so getPeds() and size()
    * already include it inside this hook.
    */
   public void onEnter(final T ped) {
        
    }

   /**
    * Queue hooks are empty by default and are reached through onEnterQueueFor, onAtExitQueueFor
    * and onExitQueueFor, each of which casts the agent to T.
    */
   public void onEnterQueue(final com.miremex.engine.markup.QueueUnit queue, final T ped) {
        
    }

   public void onAtExitQueue(final com.miremex.engine.markup.QueueUnit queue, final T ped) {
     
    }

   public void onExitQueue(final com.miremex.engine.markup.QueueUnit queue, final T ped) {
       
    }

   /**
    * Service unit hooks, empty by default, reached through onBeginServiceFor and onEndServiceFor.
    */
   public void onBeginService(final com.miremex.engine.markup.ServiceUnit serviceUnit, final T ped) {
         
    }

   public void onEndService(final com.miremex.engine.markup.ServiceUnit serviceUnit, final T ped) {
       
    }

   /**
    * Called from exitService after the agent is removed from pedsSet and unregistered, so
    * contains(ped) is already false here.
    */
   public void onExit(final T ped) {
        
    }

   /**
    * Called from cancelService in the same order as onExit: removal, unregistration, then this
    * hook.
    */
   public void onCancel(final T ped) {
       
    }

    /**
     * Assigns the defaults straight to the fields, bypassing the setters, so neither change
     * handler nor loadSettings runs; wiring waits for a later set_services.
     */
    @Override
    public void setParametersToDefaultValues(){
       super.setParametersToDefaultValues();
       services = _services_DefaultValue_xjal();
       queueChoicePolicy = _queueChoicePolicy_DefaultValue_xjal();
    }

    @Override
    public boolean setParameter(java.lang.String name, java.lang.Object value, boolean evaluateExpression) {
       // The case value is compared with the name's hash code, and equals then confirms the exact
       // name. A hash match with a different name breaks out to the parent, as does any unknown
       // name.
       switch (name.hashCode()){
         case 1347538404:
            if(name.equals("queueChoicePolicy")){
               // With evaluateExpression the value goes through the setter and its change handler;
               // without it the field is assigned directly and no handler runs.
               if(evaluateExpression)
                  this.set_queueChoicePolicy((com.miremex.libraries.pedestrian.PedConstants.QueueChoicePolicy) value);
               else
                  this.queueChoicePolicy = (com.miremex.libraries.pedestrian.PedConstants.QueueChoicePolicy) value;
               return true;
            }
            break;
         case 1379209310:
            if(name.equals("services")){
               if(evaluateExpression)
                  this.set_services((com.miremex.engine.markup.ServiceBase) value);
               else
                  this.services = (com.miremex.engine.markup.ServiceBase) value;
               return true;
            }
            break;
       }
       return super.setParameter(name, value, evaluateExpression);
    }

    @SuppressWarnings("unchecked")@Override
    public <T1> T1 getParameter(java.lang.String name) {
      switch(name.hashCode()) {
         case 1347538404:
            if(name.equals("queueChoicePolicy"))
                         return (T1) queueChoicePolicy;
            break;
         case 1379209310:
            if(name.equals("services"))
                         return (T1) services;
            break;
      }
        return super.<T1>getParameter(name);
    }

    @Override
    public java.lang.String[] getParameterNames() {
         // Built once from the parent's names with services and queueChoicePolicy appended. For
         // example, a parent returning [x] gives [x, services, queueChoicePolicy], and every later
         // call returns that same array.
         if(parameterNames == null) {
            java.util.List<java.lang.String> names = new java.util.ArrayList<java.lang.String>(java.util.Arrays.asList(super.getParameterNames()));
            names.add("services");
            names.add("queueChoicePolicy");
            parameterNames = names.toArray(new java.lang.String[names.size()]);
         }
         return parameterNames;
    }

    @Override
    @com.miremex.engine.MireMexInternalCodegenAPI
    public java.util.Map<java.lang.String, com.miremex.engine.elements.IElementDescriptor> getElementDesciptors() {
        // Lazily built and then reused by all instances; the class literal tells
        // createElementDescriptors which class's elements to add to the parent's map.
        if (elementDescriptors16 == null) {
            elementDescriptors16 = createElementDescriptors(super.getElementDesciptors(), com.miremex.libraries.pedestrian.PedService.class);
        }
        return elementDescriptors16;
     }

   @Override
   public java.lang.String getNameOf(final com.miremex.engine.Agent internalAgent){
      if(internalAgent==enterBlock){
         return "enterBlock";
      }
      if(internalAgent==exitBlock){
         return "exitBlock";
      }
      if(internalAgent==cancelBlock){
         return "cancelBlock";
      }
      return super.getNameOf(internalAgent);
   }

   @Override
   public com.miremex.engine.presentation.AgentAnimationSettings getAnimationSettingsOf(final com.miremex.engine.Agent internalAgent){
      return super.getAnimationSettingsOf(internalAgent);
   }

   @Override
   public java.lang.String getNameOf(final com.miremex.engine.AgentList<?> internalAgentList){
      return super.getNameOf(internalAgentList);
   }

   @Override
   public com.miremex.engine.presentation.AgentAnimationSettings getAnimationSettingsOf(final com.miremex.engine.AgentList<?> internalAgentList){
      return super.getAnimationSettingsOf(internalAgentList);
   }
    
   /**
    * Factory for the enter transfer, passing this block as owner and no list. createBlocks calls
    * it, so a subclass can return a different transfer here.
    */
   protected com.miremex.libraries.processmodeling.PlainTransfer<T> instantiate_enterBlock_xjal(){
      return new com.miremex.libraries.pedestrian.PedService.D1(getEngine(), this, null);
   }
   
   private void  onEnterBlockInit(final com.miremex.libraries.processmodeling.PlainTransfer<T> enterBlock) {

   }
           
   /**
    * Calls create on the transfer; doCreate runs this before mapping the in port onto the
    * transfer's in.
    */
   @com.miremex.engine.MireMexInternalCodegenAPI
   private void  createEnterBlock(final com.miremex.libraries.processmodeling.PlainTransfer<T> enterBlock) {
   createEnterTransfer(enterBlock);
      
   }
         
   @com.miremex.engine.MireMexInternalCodegenAPI
   private static void createEnterTransfer(final com.miremex.libraries.processmodeling.PlainTransfer enterTransfer) {
      enterTransfer.create();
   }
   
   protected com.miremex.libraries.processmodeling.PlainTransfer<T> instantiate_exitBlock_xjal(){
      return new com.miremex.libraries.pedestrian.PedService.D2(getEngine(), this, null);
   }
   
   private void  onExitBlockInit(final com.miremex.libraries.processmodeling.PlainTransfer<T> exitBlock) {

   }
           
   @com.miremex.engine.MireMexInternalCodegenAPI
   private void  createExitBlock(final com.miremex.libraries.processmodeling.PlainTransfer<T> exitBlock) {
   createExitTransfer(exitBlock);
      
   }
         
   @com.miremex.engine.MireMexInternalCodegenAPI
   private static void createExitTransfer(final com.miremex.libraries.processmodeling.PlainTransfer exitTransfer) {
      exitTransfer.create();
   }
   
   protected com.miremex.libraries.processmodeling.PlainTransfer<T> instantiate_cancelBlock_xjal(){
      return new com.miremex.libraries.pedestrian.PedService.D3(getEngine(), this, null);
   }
   
   private void  onCancelBlockInit(final com.miremex.libraries.processmodeling.PlainTransfer<T> cancelBlock) {

   }
           
   @com.miremex.engine.MireMexInternalCodegenAPI
   private void  createCancelBlock(final com.miremex.libraries.processmodeling.PlainTransfer<T> cancelBlock) {
   createCancelTransfer(cancelBlock);
      
   }
         
   @com.miremex.engine.MireMexInternalCodegenAPI
   private static void createCancelTransfer(final com.miremex.libraries.processmodeling.PlainTransfer cancelTransfer) {
      cancelTransfer.create();
   }

    /**
     * Reached from D1.onAtEnter, before the agent is counted as inside. It reports an error when
     * services or the implementation is missing, then registers the agent with the implementation,
     * passing this block.
     */
    private void enterPed(final T ped){
       if(services == null || serviceImpl == null) {
          error(com.miremex.libraries.pedestrian.Messages.ParameterError.PAREMETER_IS_NOT_SPECIFIED.format("services"));
       }
         serviceImpl.registerAgent(ped, this);
    }

    /**
     * Reached from D1.onCancelEnter. It only unregisters the agent, because an entry that was
     * called off never reached enterService and so never went into pedsSet.
     */
    private void releasePed(final T ped){
         serviceImpl.unregisterAgent(ped);
    }

    /**
     * Reached from D1.onEnter. Adding first means the onEnter hook already sees the agent in
     * getPeds().
     */
    private void enterService(final T ped){
         addPed(ped);
         onEnter(ped);
    }

    /**
     * Reached from D2.onEnter when an agent leaves normally. It removes the agent from pedsSet,
     * unregisters it from the implementation, then fires onExit.
     */
    private void exitService(final T ped){
         removePed(ped);
         serviceImpl.unregisterAgent(ped);
         onExit(ped);
    }

    /**
     * Reached from D3.onEnter when a cancelled agent leaves; it follows the same order as
     * exitService but fires onCancel.
     */
    private void cancelService(final T ped){
         removePed(ped);
         serviceImpl.unregisterAgent(ped);
         onCancel(ped);
    }

    /**
     * Does nothing before the implementation is wired or for an agent not inside this block;
     * otherwise it asks the implementation to cancel that agent's queues.
     */
    public void cancel(final T ped) {
      if(serviceImpl == null) {
         return;
      }
      if(contains(ped)) {
         serviceImpl.cancelAgentQueues(ped);
      }
    }

    /**
     * Applies cancelAgentQueues to each agent in getPeds(); returns quietly when the
     * implementation isn't wired yet.
     */
    public void cancelAll() {
      if(serviceImpl == null) {
         return;
      }
      for(Agent ped : getPeds()) {
         serviceImpl.cancelAgentQueues(ped);
      }
   }

    /**
     * Returns 0 while unwired. Otherwise a null queue, or one not among services.getQueues(), is
     * reported as an error before the size is read from the implementation.
     */
    public int queueSize(final com.miremex.engine.markup.QueueUnit queue) {
      if(services == null || serviceImpl == null){
         return 0;
      }
      if(queue == null) {
         error(com.miremex.libraries.pedestrian.Messages.ParameterError.ARGUMENT_IS_NULL.format("queueUnit"));
      }
      if(!services.getQueues().contains(queue)){
         error(com.miremex.libraries.pedestrian.Messages.ParameterError.ELEMENT_DOES_NOT_BELONG_TO.format(queue.getName(), services.getName()));
      }
         return serviceImpl.getQueueSize(queue);
    }

    /**
     * Agents inside right now, taken from the pedsSet view; it relies on peds having been built by
     * updatePedsView.
     */
    public int size(){
        return getPeds().size();
    }

    /**
     * Agents that have left, counting both exits and cancellations. For example, 12 out of
     * exitBlock and 3 out of cancelBlock give 15; agents still inside are not counted.
     */
    public long countPeds(){
        return exitBlock.out.count() + cancelBlock.out.count();
    }

    /** 
     *  Returns a set of peds inside the service flowchart block */
   public java.util.Set<T> getPeds(){
        // Live view: it reflects later adds and removes, and any attempt to modify it through the
        // view throws UnsupportedOperationException.
        return peds;
    }

    /**
     * Takes any Agent, not only T, and checks it against the current view.
     */
    public boolean contains(Agent ped) {
      return peds.contains(ped);
    }

    @Override
   public java.util.Iterator<T> iterator() {
      // Iterates in entry order through the read-only view, so the iterator's remove is
      // unsupported.
      return peds.iterator();
    }

   /**
    * Runs the parent's loading first, reports an error if services is null, then resolves the
    * implementation for this service area from the settings and wires it in.
    */
   @Override
   final void loadSettings() {
      super.loadSettings();
      if(services == null) {
         error(com.miremex.libraries.pedestrian.Messages.ParameterError.PAREMETER_IS_NOT_SPECIFIED.format("services"));
      }
      serviceImpl = getSettings().getServicesDescriptor(services);
      clearSettings();
   }

   /**
    * Connects enterBlock's output to the implementation's input. It then builds two select-output
    * blocks, one reading the implementation's exit block and one its cancel block, creating and
    * starting each before its output is connected to exitBlock or cancelBlock.
    */
   private void clearSettings() {
      enterBlock.out.connect(serviceImpl.in);
      exitSOO = new com.miremex.libraries.processmodeling.SelectOutputOut(getEngine(), this, null);
      exitSOO.selectOutputIn = serviceImpl.exitBlock;
      exitSOO.create();
      exitSOO.start();
      cancelSOO = new com.miremex.libraries.processmodeling.SelectOutputOut(getEngine(), this, null);
      cancelSOO.selectOutputIn = serviceImpl.cancelBlock;
      cancelSOO.create();
      cancelSOO.start();
      exitBlock.in.connect(exitSOO.out);
      cancelBlock.in.connect(cancelSOO.out);
   }

   /**
    * LinkedHashSet keeps insertion order; adding an agent already present leaves the set and its
    * order unchanged.
    */
   private void addPed(final T ped) {
      pedsSet.add(ped);
   }

   private void removePed(final T ped) {
      pedsSet.remove(ped);
   }

   /**
    * Bridge from plain Agent to T for chooseQueue. The cast is unchecked, so the type is not
    * verified at this point.
    */
   final com.miremex.engine.markup.QueueUnit queueFor(final com.miremex.engine.Agent ped) {
      return chooseQueue((T) ped);
   }

   /**
    * Same bridge pattern as queueFor, forwarding to reverseQueue.
    */
   final boolean reverseQueueFor(final com.miremex.engine.Agent ped) {
      return reverseQueue((T) ped);
   }

   /**
    * Bridge to the seconds-based delayTime; the value is returned unconverted, in seconds.
    */
   final double delayFor(final com.miremex.engine.markup.ServiceUnit serviceUnit, final com.miremex.engine.Agent entity) {
      return delayTime(serviceUnit, (T) entity);
   }

   /**
    * Bridge to the seconds-based recoveryDelay, also returned in seconds.
    */
   final double recoveryDelayFor(final com.miremex.engine.markup.ServiceUnit serviceUnit, final com.miremex.engine.Agent entity) {
      return recoveryDelay(serviceUnit, (T) entity);
   }

   private void onEnterPed(final com.miremex.engine.Agent ped) {
      onEnter((T) ped);
   }

   private void onExitPed(final com.miremex.engine.Agent ped) {
      onExit((T) ped);
   }

   private void onCancelPed(final com.miremex.engine.Agent ped) {
      onCancel((T) ped);
   }

   /**
    * Queue and service hook bridges: each casts the agent to T and forwards unchanged, so
    * overriding the public hook is enough to change behaviour.
    */
   final void onEnterQueueFor(final com.miremex.engine.markup.QueueUnit queue, final com.miremex.engine.Agent ped) {
      onEnterQueue(queue, (T) ped);
   }

   final void onAtExitQueueFor(final com.miremex.engine.markup.QueueUnit queue, final com.miremex.engine.Agent ped) {
      onAtExitQueue(queue, (T) ped);
   }

   final void onExitQueueFor(final com.miremex.engine.markup.QueueUnit queue, final com.miremex.engine.Agent ped) {
      onExitQueue(queue, (T) ped);
   }

   final void onBeginServiceFor(final com.miremex.engine.markup.ServiceUnit serviceUnit, final com.miremex.engine.Agent ped) {
      onBeginService(serviceUnit, (T) ped);
   }

   final void onEndServiceFor(final com.miremex.engine.markup.ServiceUnit serviceUnit, final com.miremex.engine.Agent ped) {
      onEndService(serviceUnit, (T) ped);
   }

   /**
    * Rebuilds the read-only view over the current pedsSet. readObject replaces pedsSet with a new
    * empty set, so without this step peds would still wrap the set from before serialization.
    */
   @com.miremex.engine.MireMexInternalAPI
   public void readCustomData(java.io.ObjectInputStream in) {
      peds = java.util.Collections.unmodifiableSet(pedsSet);      
   }

   @Override
   public java.lang.String toString() {
     return com.miremex.libraries.pedestrian.Messages.BlockType.SERVICE.format(this.getFullName(), enterBlock.in.count(), exitBlock.out.count(), cancelBlock.out.count(),
           size(), services == null ? null : services.getName(), queueChoicePolicy.getMessage());
  }

   /**
    * Delegates positioning to the implementation and reports true in every case; it needs
    * serviceImpl to be set.
    */
   public boolean updateCoordinates(final com.miremex.engine.Agent agent, final boolean attachToGate) {
      serviceImpl.updateCoordinates(agent, attachToGate);
      return true;
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   @Override 
   public boolean isPublicPresentationDefined() {
      return super.isPublicPresentationDefined();
   }
     
   @com.miremex.engine.MireMexInternalCodegenAPI
   @Override 
   public boolean isEmbeddedAgentPresentationVisible(final com.miremex.engine.Agent embeddedObject) {
      return super.isEmbeddedAgentPresentationVisible(embeddedObject);
   }
   
   /**
    * Root presentation content: the parent's shapes followed by the three section labels.
    */
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final int[] _presentation_content = joinArrays_xjal(false, false, com.miremex.libraries.pedestrian.PedBlock_xjal._presentation_content, new int[] { _ParametersLabel, _FunctionsLabel, _VariablesLabel });
   /**
    * Members of the counters group, the mnemonic drawing group and the indicator group, which
    * getShapeGroupContent returns for iconInfo, iconMnemonic and iconIndicators.
    */
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final int[] _iconInfo_content = { iconInfoOut, iconInfoIn, iconInfoOutCancel, iconInfoSize };
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final int[] _iconMnemonic_content = { oval, polyline, polyline1, polyline2, polyline3, iconLine3, curve, iconLine1 };
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final int[] _iconIndicators_content = { indicatorCouldNotExit, indicatorCouldNotExitCancel };
   
   /**
    * Five vertex offsets for the click sensor outline, relative to its position; getTopBlock
    * passes them to D4 together with the all-zero Z offsets.
    */
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final double[] _iconClickSensor_pointsDX_xjal(){
      return new double[] {  0, 0, 38, 38, 30 };
   }
   
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final double[] _iconClickSensor_pointsDY_xjal(){
      return new double[] {  0, 28, 28, 8, 0 };
   }
   
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final double[] _iconClickSensor_pointsDZ_xjal(){
      return new double[] {  0, 0, 0, 0, 0 };
   }
   
   /**
    * Cached once at class load; getShapePointsDx hands the same array to every caller. Its length
    * must match getShapeNPoints for iconInfoButton (3).
    */
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final double[] _iconInfoButton_pointsDX = _iconInfoButton_pointsDX_xjal();
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final double[] _iconInfoButton_pointsDX_xjal(){
      return new double[] {  0, 10, 10 };
   }
   
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final double[] _iconInfoButton_pointsDY = _iconInfoButton_pointsDY_xjal();
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final double[] _iconInfoButton_pointsDY_xjal(){
      return new double[] {  0, 10, 0 };
   }
   
   /**
    * Six offsets each for X and Y, matching the count of 6 that getShapeNPoints returns for
    * polyline.
    */
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final double[] _polyline_pointsDX = _polyline_pointsDX_xjal();
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final double[] _polyline_pointsDX_xjal(){
      return new double[] {  0, 0, 1.25, 1, 3, 4 };
   }
   
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final double[] _polyline_pointsDY = _polyline_pointsDY_xjal();
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final double[] _polyline_pointsDY_xjal(){
      return new double[] {  0, -5, -5.875, 0, 3, 7 };
   }
   
   /**
    * Three points each for polyline1, polyline2 and polyline3, matching getShapeNPoints.
    */
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final double[] _polyline1_pointsDX = _polyline1_pointsDX_xjal();
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final double[] _polyline1_pointsDX_xjal(){
      return new double[] {  0, -0.5, -1.125 };
   }
   
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final double[] _polyline1_pointsDY = _polyline1_pointsDY_xjal();
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final double[] _polyline1_pointsDY_xjal(){
      return new double[] {  0, 3.25, 7.25 };
   }
   
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final double[] _polyline2_pointsDX = _polyline2_pointsDX_xjal();
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final double[] _polyline2_pointsDX_xjal(){
      return new double[] {  0, 3.25, 6.625 };
   }
   
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final double[] _polyline2_pointsDY = _polyline2_pointsDY_xjal();
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final double[] _polyline2_pointsDY_xjal(){
      return new double[] {  0, 1.625, 1.625 };
   }
   
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final double[] _polyline3_pointsDX = _polyline3_pointsDX_xjal();
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final double[] _polyline3_pointsDX_xjal(){
      return new double[] {  0, 5, 0 };
   }
   
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final double[] _polyline3_pointsDY = _polyline3_pointsDY_xjal();
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final double[] _polyline3_pointsDY_xjal(){
      return new double[] {  0, 3, 6 };
   }
   
   /**
    * Nine offsets for the curve, matching getShapeNPoints; isShapeWithManualControlPoints marks
    * this curve as using manual control points.
    */
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final double[] _curve_pointsDX = _curve_pointsDX_xjal();
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final double[] _curve_pointsDX_xjal(){
      return new double[] {  0, 0, -1, 3, 7, 6, 6, 5, 1 };
   }
   
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final double[] _curve_pointsDY = _curve_pointsDY_xjal();
   @com.miremex.engine.MireMexInternalCodegenAPI
   protected static final double[] _curve_pointsDY_xjal(){
      return new double[] {  0, 0, -7, -7, -7, 0, 0, 1.666666666666667, 1.666666666666667 };
   }
   
   /**
    * Persistent shapes created in getTopBlock and returned by getPersistentShape under indices 2
    * to 5.
    */
   protected com.miremex.engine.presentation.ShapeText ParametersLabel ;
   protected com.miremex.engine.presentation.ShapeText FunctionsLabel ;
   protected com.miremex.engine.presentation.ShapeText VariablesLabel ;
   protected com.miremex.engine.presentation.ShapePolyLine iconClickSensor ;
   /**
    * Outer ports mapped in doCreate: in onto enterBlock.in, out onto exitBlock.out and ccl onto
    * cancelBlock.out. Their counts feed the icon counters.
    */
   public com.miremex.engine.FlowchartMappedPort in ;
   public com.miremex.engine.FlowchartMappedPort out ;
   public com.miremex.engine.FlowchartMappedPort ccl ;
   @com.miremex.engine.MireMexInternalCodegenAPI
   private static final long serialVersionUID = 155949680965415999L;
   
   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
   public boolean onShapeClick(int index, int i, double x, double y){
      switch (index){
      
         case _iconClickSensor:
   		return true;
   		
         case iconInfo:
   		setCountersVisible(false);
   		iconClickSensor.setFillColor(com.miremex.engine.presentation.UtilitiesColor.red);
   		return false;
   		
         case iconInfoButton:
   		setCountersVisible(!isCountersVisible());
   		iconClickSensor.setFillColor(isCountersVisible() ? com.miremex.engine.presentation.UtilitiesColor.gold : com.miremex.engine.presentation.UtilitiesColor.red);
          return false;
      }
      return super.onShapeClick(index, i, x, y);
   }
   
   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
   public int[] getShapeGroupContent(int index){
         switch (index){
          
            case 0:
               return _presentation_content;
       	
            case iconInfo:
               return _iconInfo_content;
       	
            case iconMnemonic:
               return _iconMnemonic_content;
       	
            case iconIndicators:
               return _iconIndicators_content;
         }
   return super.getShapeGroupContent(index);
   }
    
   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
   public java.lang.String getNameOfShape(int index){
         switch (index){
          
           case iconInfoOut:
               return "iconInfoOut";
       	
           case iconInfoIn:
               return "iconInfoIn";
       	
           case iconInfoOutCancel:
               return "iconInfoOutCancel";
       	
           case iconInfoSize:
               return "iconInfoSize";
       	
           case iconInfo:
               return "iconInfo";
       	
           case iconBackground:
               return "iconBackground";
       	
           case iconBarActive:
               return "iconBarActive";
       	
           case iconInfoButton:
               return "iconInfoButton";
       	
           case iconInfoButtonLine:
               return "iconInfoButtonLine";
       	
           case oval:
               return "oval";
       	
           case polyline:
               return "polyline";
       	
           case polyline1:
               return "polyline1";
       	
           case polyline2:
               return "polyline2";
       	
           case polyline3:
               return "polyline3";
       	
           case iconLine3:
               return "iconLine3";
       	
           case curve:
               return "curve";
       	
           case iconLine1:
               return "iconLine1";
       	
           case iconMnemonic:
               return "iconMnemonic";
       	
           case indicatorCouldNotExit:
               return "indicatorCouldNotExit";
       	
           case indicatorCouldNotExitCancel:
               return "indicatorCouldNotExitCancel";
       	
           case iconIndicators:
               return "iconIndicators";
         }
   return super.getNameOfShape(index);
   }
      
   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
   public com.miremex.engine.presentation.ShapeType getShapeType(int index){
         switch (index){
          
            case iconInfoOut:
              return SHAPE_TEXT;
       	
            case iconInfoIn:
              return SHAPE_TEXT;
       	
            case iconInfoOutCancel:
              return SHAPE_TEXT;
       	
            case iconInfoSize:
              return SHAPE_TEXT;
       	
            case iconInfo:
              return SHAPE_GROUP;
       	
            case iconBackground:
              return SHAPE_RECTANGLE;
       	
            case iconBarActive:
              return SHAPE_RECTANGLE;
       	
            case iconInfoButton:
              return SHAPE_POLYLINE;
       	
            case iconInfoButtonLine:
              return SHAPE_LINE;
       	
            case oval:
              return SHAPE_OVAL;
       	
            case polyline:
              return SHAPE_POLYLINE;
       	
            case polyline1:
              return SHAPE_POLYLINE;
       	
            case polyline2:
              return SHAPE_POLYLINE;
       	
            case polyline3:
              return SHAPE_POLYLINE;
       	
            case iconLine3:
              return SHAPE_LINE;
       	
            case curve:
              return SHAPE_CURVE;
       	
            case iconLine1:
              return SHAPE_LINE;
       	
            case iconMnemonic:
              return SHAPE_GROUP;
       	
            case indicatorCouldNotExit:
              return SHAPE_OVAL;
       	
            case indicatorCouldNotExitCancel:
              return SHAPE_OVAL;
       	
            case iconIndicators:
              return SHAPE_GROUP;
         }
   return super.getShapeType(index);
   }
    
   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
   public boolean isShapeVisible(int index){
         switch (index){
          
            case iconInfo:
               return isCountersVisible();
       	
            case indicatorCouldNotExit:
               return exitBlock.out.isError();
       	
            case indicatorCouldNotExitCancel:
               return cancelBlock.out.isError();
         }
   return super.isShapeVisible(index);
   }
    
   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
   public double getShapeX(int shape, int column){
         switch (shape){
          
            case iconInfoOut:
   			return 41;
       		
            case iconInfoIn:
   			return -1;
       		
            case iconInfoOutCancel:
   			return 29;
       		
            case iconInfoSize:
   			return 20;
       		
            case iconInfo:
   			return 230;
       		
            case iconBackground:
   			return 230;
       		
            case iconBarActive:
   			return 230;
       		
            case iconInfoButton:
   			return 260;
       		
            case iconInfoButtonLine:
   			return 260;
       		
            case oval:
   			return -9;
       		
            case polyline:
   			return -11;
       		
            case polyline1:
   			return -10.875;
       		
            case polyline2:
   			return -9.5;
       		
            case polyline3:
   			return 1;
       		
            case iconLine3:
   			return -3;
       		
            case curve:
   			return 1;
       		
            case iconLine1:
   			return -2;
       		
            case iconMnemonic:
   			return 251;
       		
            case indicatorCouldNotExit:
   			return 40;
       		
            case indicatorCouldNotExitCancel:
   			return 30;
       		
            case iconIndicators:
   			return 230;
         }
   return super.getShapeX(shape, column);
   }
    
   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
   public double getShapeY(int shape, int column){
         switch (shape){
          
            case iconInfoOut:
   			return 0;
       		
            case iconInfoIn:
   			return 0;
       		
            case iconInfoOutCancel:
   			return 14;
       		
            case iconInfoSize:
   			return -27;
       		
            case iconInfo:
   			return -300;
       		
            case iconBackground:
   			return -315;
       		
            case iconBarActive:
   			return -315;
       		
            case iconInfoButton:
   			return -315;
       		
            case iconInfoButtonLine:
   			return -315;
       		
            case oval:
   			return -11;
       		
            case polyline:
   			return -2;
       		
            case polyline1:
   			return -2.25;
       		
            case polyline2:
   			return -7.5;
       		
            case polyline3:
   			return 4;
       		
            case iconLine3:
   			return 7;
       		
            case curve:
   			return -5;
       		
            case iconLine1:
   			return -5;
       		
            case iconMnemonic:
   			return -297;
       		
            case indicatorCouldNotExit:
   			return 0;
       		
            case indicatorCouldNotExitCancel:
   			return 10;
       		
            case iconIndicators:
   			return -300;
         }
   return super.getShapeY(shape, column);
   }
    
   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
   public java.awt.Color getShapeLineColor(int shape, int column){
         switch (shape){
          
             case iconBackground:
                 return null;
       	
             case iconBarActive:
                 return null;
       	
             case iconInfoButton:
                 return null;
       	
             case iconInfoButtonLine:
                 return com.miremex.engine.presentation.UtilitiesColor.white;
       	
             case oval:
                 return null;
       	
             case polyline:
                 return com.miremex.engine.presentation.UtilitiesColor.white;
       	
             case polyline1:
                 return com.miremex.engine.presentation.UtilitiesColor.white;
       	
             case polyline2:
                 return com.miremex.engine.presentation.UtilitiesColor.white;
       	
             case polyline3:
                 return null;
       	
             case iconLine3:
                 return com.miremex.engine.presentation.UtilitiesColor.gold;
       	
             case curve:
                 return com.miremex.engine.presentation.UtilitiesColor.white;
       	
             case iconLine1:
                 return com.miremex.engine.presentation.UtilitiesColor.white;
       	
             case indicatorCouldNotExit:
                 return null;
       	
             case indicatorCouldNotExitCancel:
                 return null;
         }
   return super.getShapeLineColor(shape, column);
   }
    
   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
   public java.awt.Color getShapeFillColor(int shape, int column){
         switch (shape){
          
             case iconInfoOut:
                 return com.miremex.engine.presentation.UtilitiesColor.blue;
       	
             case iconInfoIn:
                 return com.miremex.engine.presentation.UtilitiesColor.blue;
       	
             case iconInfoOutCancel:
                 return com.miremex.engine.presentation.UtilitiesColor.blue;
       	
             case iconInfoSize:
                 return com.miremex.engine.presentation.UtilitiesColor.blue;
       	
             case iconBackground: 
   			return BlockIcons.backgroundColor(enterBlock.in.count() > 0);
       		
             case iconBarActive: 
   			return BlockIcons.barActiveColor;
       		
             case iconInfoButton: 
   			return BlockIcons.infoButtonColor;
       		
             case oval:
                 return com.miremex.engine.presentation.UtilitiesColor.white;
       	
             case polyline3:
                 return com.miremex.engine.presentation.UtilitiesColor.gold;
       	
             case curve:
                 return com.miremex.engine.presentation.UtilitiesColor.forestGreen;
       	
             case indicatorCouldNotExit: 
   			return BlockIcons.indicatorColor;
       		
             case indicatorCouldNotExitCancel: 
   			return BlockIcons.indicatorColor;
         }
   return super.getShapeFillColor(shape, column);
   }
    
   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
   public com.miremex.engine.presentation.LineStyle getShapeLineStyle(int shape, int column){
         switch (shape){
          
            case iconBackground:
               return LINE_STYLE_SOLID;
       	
            case iconBarActive:
               return LINE_STYLE_SOLID;
       	
            case iconInfoButton:
               return LINE_STYLE_SOLID;
       	
            case iconInfoButtonLine:
               return LINE_STYLE_SOLID;
       	
            case oval:
               return LINE_STYLE_SOLID;
       	
            case polyline:
               return LINE_STYLE_SOLID;
       	
            case polyline1:
               return LINE_STYLE_SOLID;
       	
            case polyline2:
               return LINE_STYLE_SOLID;
       	
            case polyline3:
               return LINE_STYLE_SOLID;
       	
            case iconLine3:
               return LINE_STYLE_SOLID;
       	
            case curve:
               return LINE_STYLE_SOLID;
       	
            case iconLine1:
               return LINE_STYLE_SOLID;
       	
            case indicatorCouldNotExit:
               return LINE_STYLE_SOLID;
       	
            case indicatorCouldNotExitCancel:
               return LINE_STYLE_SOLID;
         }
   return super.getShapeLineStyle(shape, column);
   }
    
   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
   public double getShapeLineWidth(int shape, int column){
         switch (shape){
          
               case polyline:
   			return 2;
       		
               case polyline1:
   			return 2;
       		
               case polyline2:
   			return 2;
       		
               case iconLine3:
   			return 1.5;
       		
               case indicatorCouldNotExit:
   			return 0;
       		
               case indicatorCouldNotExitCancel:
   			return 0;
         }
   return super.getShapeLineWidth(shape, column);
   }
    
   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
   public double getShapeLineDx(int shape, int column){
         switch (shape){
          
               case iconInfoButtonLine:
   			return 10;
       		
               case iconLine3:
   			return 7;
       		
               case iconLine1:
   			return 12;
         }
   return super.getShapeLineDx(shape, column);
   }
    
   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
   public double getShapeLineDy(int shape, int column){
         switch (shape){
          
               case iconInfoButtonLine:
   			return 10;
       		
               case iconLine3:
   			return 0;
       		
               case iconLine1:
   			return 0;
         }
   return super.getShapeLineDy(shape, column);
   }
    
   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
   public double getShapeWidth(int shape, int column){
         switch (shape){
          
               case iconBackground: 
   			return 40;
       		
               case iconBarActive: 
   			return BlockIcons.barWidth(this, size() > 0,  40);
       		
               case oval: 
   			return 5;
       		
               case indicatorCouldNotExit: 
   			return 12;
       		
               case indicatorCouldNotExitCancel: 
   			return 12;
         }
   return super.getShapeWidth(shape, column);
   }
    
   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
   public double getShapeHeight(int shape, int column){
         switch (shape){
          
               case iconBackground:

   			return 30;
       		
               case iconBarActive:

   			return 30;
       		
               case oval:

   			return 80;
       		
               case indicatorCouldNotExit:
   			return 20;
       		
               case indicatorCouldNotExitCancel:
   			return 20;
         }
   return super.getShapeHeight(shape, column);
   }
    
   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
   public double getShapeRadiusX(int shape, int column){
         switch (shape){
          
               case oval:
   			return 2.5;
       		
               case indicatorCouldNotExit:
   			return 6;
       		
               case indicatorCouldNotExitCancel:
   			return 6;
         }
   return super.getShapeRadiusX(shape, column);
   }
    
   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
   public double getShapeRadiusY(int shape, int column){
         switch (shape){
          
               case oval:
   			return getShapeRadiusX(shape, column);
       		
               case indicatorCouldNotExit:
   			return getShapeRadiusX(shape, column);
       		
               case indicatorCouldNotExitCancel:
   			return getShapeRadiusX(shape, column);
         }
   return super.getShapeRadiusY(shape, column);
   }
    
   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
   public int getShapeNPoints(int shape, int column){
         switch (shape){
          
               case iconInfoButton:
   			return 3;
       		
               case polyline:
   			return 6;
       		
               case polyline1:
   			return 3;
       		
               case polyline2:
   			return 3;
       		
               case polyline3:
   			return 3;
       		
               case curve:
   			return 9;
         }
   return super.getShapeNPoints(shape, column);
   }
    
   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
    public double [] getShapePointsDx(int shape, int column){
         switch (shape){
          
               case iconInfoButton:
               return _iconInfoButton_pointsDX;
       		
               case polyline:
               return _polyline_pointsDX;
       		
               case polyline1:
               return _polyline1_pointsDX;
       		
               case polyline2:
               return _polyline2_pointsDX;
       		
               case polyline3:
               return _polyline3_pointsDX;
       		
               case curve:
               return _curve_pointsDX;
         }
   return super.getShapePointsDx(shape, column);
   }
    
   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
    public double [] getShapePointsDy(int shape, int column){
         switch (shape){
          
               case iconInfoButton:
               return _iconInfoButton_pointsDY;
       		
               case polyline:
               return _polyline_pointsDY;
       		
               case polyline1:
               return _polyline1_pointsDY;
       		
               case polyline2:
               return _polyline2_pointsDY;
       		
               case polyline3:
               return _polyline3_pointsDY;
       		
               case curve:
               return _curve_pointsDY;
         }
   return super.getShapePointsDy(shape, column);
   }
    
   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
   public boolean isShapeClosed(int shape, int column){
         switch (shape){
          
               case iconInfoButton:
                  return true;
         }
   return super.isShapeClosed(shape, column);
   }
    
   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
   public boolean isShapeWithManualControlPoints(int shape, int column){
         switch (shape){
          
               case curve:
                  return true;
         }
   return super.isShapeWithManualControlPoints(shape, column);
   }
    
   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
   public java.lang.Object getShapeText(int shape, int column) {
         switch (shape){
          
               case iconInfoOut: 
                  return out.count();
       	
               case iconInfoIn: 
                  return in.count();
       	
               case iconInfoOutCancel: 
                  return ccl.count();
       	
               case iconInfoSize: 
                  return size();
         }
   return super.getShapeText(shape, column);
   }
    
   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
    public java.awt.Font getShapeFont(int index, int column) {
         switch (index){
          
   			case iconInfoOut: 
   			    return _iconInfoOut_Font;
       		
   			case iconInfoIn: 
   			    return _iconInfoIn_Font;
       		
   			case iconInfoOutCancel: 
   			    return _iconInfoOutCancel_Font;
       		
   			case iconInfoSize: 
   			    return _iconInfoSize_Font;
         }
   return super.getShapeFont(index, column);
   }
    
   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
      public com.miremex.engine.presentation.TextAlignment getShapeTextAlignment(int shape, int column){
         switch (shape){
          
               case iconInfoOut:
            	return ALIGNMENT_LEFT;
       		
               case iconInfoIn:
            	return ALIGNMENT_RIGHT;
       		
               case iconInfoOutCancel:
            	return ALIGNMENT_RIGHT;
       		
               case iconInfoSize:
            	return ALIGNMENT_CENTER;
         }
      return super.getShapeTextAlignment(shape, column);
   }
      
   @com.miremex.engine.MireMexInternalCodegenAPI
   private void getTopBlock() {
   ParametersLabel = new com.miremex.engine.presentation.ShapeText(SHAPE_DRAW_2D, false, 70,60,0,0,com.miremex.engine.presentation.UtilitiesColor.gray, "Parameters",_ParametersLabel_Font, ALIGNMENT_LEFT);
   FunctionsLabel = new com.miremex.engine.presentation.ShapeText(SHAPE_DRAW_2D, false, 670,60,0,0,com.miremex.engine.presentation.UtilitiesColor.gray, "Functions",_FunctionsLabel_Font, ALIGNMENT_LEFT);
   VariablesLabel = new com.miremex.engine.presentation.ShapeText(SHAPE_DRAW_2D, false, 370,60,0,0,com.miremex.engine.presentation.UtilitiesColor.gray, "Variables",_VariablesLabel_Font, ALIGNMENT_LEFT);
      iconClickSensor = new com.miremex.libraries.pedestrian.PedService.D4(this, SHAPE_DRAW_2D, true, 231,-314,0,null, com.miremex.engine.presentation.UtilitiesColor.red, 5, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10, 1, LINE_STYLE_SOLID);
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   private static void initPresentation(){
   }
   
   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
   public java.lang.Object getPersistentShape(int index) {
         switch (index){
           case _ParametersLabel:
               return ParametersLabel;
       	
           case _FunctionsLabel:
               return FunctionsLabel;
       	
           case _VariablesLabel:
               return VariablesLabel;
       	
           case _iconClickSensor:
               return iconClickSensor;
         }
      return super.getPersistentShape(index);
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   @Override
   public java.lang.String getNameOfShape_xjal(java.lang.Object shape) {
      if(shape == null){
         return null;
      }
      try {
         java.lang.String selfShapeName;
         if((selfShapeName = checkNameOfShape_xjal(shape, ParametersLabel, "ParametersLabel")) != null)
            return selfShapeName;
         if((selfShapeName = checkNameOfShape_xjal(shape, FunctionsLabel, "FunctionsLabel")) != null)
            return selfShapeName;
         if((selfShapeName = checkNameOfShape_xjal(shape, VariablesLabel, "VariablesLabel")) != null)
            return selfShapeName;
         if((selfShapeName = checkNameOfShape_xjal(shape, iconClickSensor, "iconClickSensor")) != null)
            return selfShapeName;
      } catch (java.lang.Exception ex) {
         return null;
      }
   return super.getNameOfShape_xjal(shape);
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   private final void drawPorts(com.miremex.engine.presentation.Panel panel, java.awt.Graphics2D g, boolean isDraft, boolean updateChildren) {
         if(updateChildren && isDraft)
            return;
     drawPort(panel, g, 230, -300, 10, 0, null, in);
     drawPort(panel, g, 270, -300, 10, 0, null, out);
     drawPort(panel, g, 260, -290, 10, 0, null, ccl);
   }
  @com.miremex.engine.MireMexInternalCodegenAPI
   private final void drawParameters(com.miremex.engine.presentation.Panel panel, java.awt.Graphics2D g, boolean isDraft) {
   
        if(!isDraft)
         drawParameter(panel, g, 100, 100, 10, 0, "services", services, 0);
        if(!isDraft)
         drawParameter(panel, g, 100, 130, 10, 0, "queueChoicePolicy", queueChoicePolicy, 0);
        if(!isDraft)
         drawParameter(panel, g, 100, 150, 10, 0, "chooseQueue", null, 4096);
        if(!isDraft)
         drawParameter(panel, g, 100, 180, 10, 0, "delayTime", null, 4096);
        if(!isDraft)
         drawParameter(panel, g, 100, 200, 10, 0, "recoveryDelay", null, 4096);
        if(!isDraft)
         drawParameter(panel, g, 100, 230, 10, 0, "reverseQueue", null, 4096);
        if(!isDraft)
         drawParameter(panel, g, 100, 260, 10, 0, "onEnter", null, 4096);
        if(!isDraft)
         drawParameter(panel, g, 100, 330, 10, 0, "onEnterQueue", null, 4096);
        if(!isDraft)
         drawParameter(panel, g, 100, 350, 10, 0, "onAtExitQueue", null, 4096);
        if(!isDraft)
         drawParameter(panel, g, 100, 370, 10, 0, "onExitQueue", null, 4096);
        if(!isDraft)
         drawParameter(panel, g, 100, 400, 10, 0, "onBeginService", null, 4096);
        if(!isDraft)
         drawParameter(panel, g, 100, 420, 10, 0, "onEndService", null, 4096);
        if(!isDraft)
         drawParameter(panel, g, 100, 280, 10, 0, "onExit", null, 4096);
        if(!isDraft)
         drawParameter(panel, g, 100, 300, 10, 0, "onCancel", null, 4096);
   }
  @com.miremex.engine.MireMexInternalCodegenAPI
   private final void drawVariables(com.miremex.engine.presentation.Panel panel, java.awt.Graphics2D g, boolean isDraft) {
   
        if(!isDraft)
         drawPlainVariable(panel, g, 400, 100, 10, 0, "CHOICE_SHORTEST_QUEUE", CHOICE_SHORTEST_QUEUE, true);
        if(!isDraft)
         drawPlainVariable(panel, g, 400, 120, 10, 0, "CHOICE_CLOSEST_QUEUE", CHOICE_CLOSEST_QUEUE, true);
        if(!isDraft)
         drawPlainVariable(panel, g, 400, 140, 10, 0, "CHOICE_CUSTOM", CHOICE_CUSTOM, true);
   }
  @com.miremex.engine.MireMexInternalCodegenAPI
   private final void drawFunctions(com.miremex.engine.presentation.Panel panel, java.awt.Graphics2D g, boolean isDraft) {
        if(!isDraft)
         drawFunction(panel, g, 700, 150, 10, 0, "cancel");
        if(!isDraft)
         drawFunction(panel, g, 700, 170, 10, 0, "cancelAll");
        if(!isDraft)
         drawFunction(panel, g, 700, 250, 10, 0, "queueSize");
        if(!isDraft)
         drawFunction(panel, g, 700, 100, 10, 0, "size");
        if(!isDraft)
         drawFunction(panel, g, 700, 120, 10, 0, "countPeds");
        if(!isDraft)
         drawFunction(panel, g, 700, 200, 10, 0, "getPeds");
        if(!isDraft)
         drawFunction(panel, g, 700, 220, 10, 0, "contains");
        if(!isDraft)
         drawFunction(panel, g, 700, 280, 10, 0, "iterator");
        if(!isDraft)
         drawFunction(panel, g, -500, 650, 10, 0, "updateCoordinates");
   }
   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
   public void drawModelElements(com.miremex.engine.presentation.Panel panel, java.awt.Graphics2D g, boolean isDraft, boolean updateChildren) {
     super.drawModelElements(panel, g, isDraft, true);
   drawPorts(panel, g, isDraft, updateChildren);
   drawParameters(panel, g, isDraft);
   drawVariables(panel, g, isDraft);
   drawFunctions(panel, g, isDraft);
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   private final boolean inspectParameterAt(com.miremex.engine.presentation.Panel panel, double x, double y, boolean isDraft) {
        if(!isDraft && modelElementContains(x, y, 100,100)) {
         panel.addInspect(100, 100, this, "services");
         return true;
        }
        if(!isDraft && modelElementContains(x, y, 100,130)) {
         panel.addInspect(100, 130, this, "queueChoicePolicy");
         return true;
        }
      return false;
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   private final boolean inspectVariableAt(com.miremex.engine.presentation.Panel panel, double x, double y, boolean isDraft) {
        if(!isDraft && modelElementContains(x, y, 400,100)) {
         panel.addInspect(400, 100, this, "CHOICE_SHORTEST_QUEUE");
         return true;
        }
        if(!isDraft && modelElementContains(x, y, 400,120)) {
         panel.addInspect(400, 120, this, "CHOICE_CLOSEST_QUEUE");
         return true;
        }
        if(!isDraft && modelElementContains(x, y, 400,140)) {
         panel.addInspect(400, 140, this, "CHOICE_CUSTOM");
         return true;
        }
      return false;
   }

   @com.miremex.engine.MireMexInternalCodegenAPI
   private final boolean inspectPortAt(com.miremex.engine.presentation.Panel panel, double x, double y, boolean isDraft, boolean updateChildren) {
        if(updateChildren && isDraft)
            return false;
     if(modelElementContains(x, y, 230,-300)) {
         panel.addInspect(230, -300, this, "in");
         return true;
     }
     if(modelElementContains(x, y, 270,-300)) {
         panel.addInspect(270, -300, this, "out");
         return true;
     }
     if(modelElementContains(x, y, 260,-290)) {
         panel.addInspect(260, -290, this, "ccl");
         return true;
     }
     return false;
   }

   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
   public boolean onClickModelAt(com.miremex.engine.presentation.Panel panel, double x, double y, int mouseButton, boolean isDraft, boolean updateChildren) {
     if(inspectParameterAt(panel, x, y, isDraft))
        return true;
     if(inspectVariableAt(panel, x, y, isDraft))
        return true;
   if(inspectPortAt(panel, x, y, isDraft, updateChildren))
      return true;
   return super.onClickModelAt(panel, x, y, mouseButton, isDraft, true);
   }

   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
   public java.lang.String getNameOf(com.miremex.engine.Port<?, ?> port) {
      if(port == in){
         return "in";
      }
      if(port == out){
         return "out";
      }
      if(port == ccl){
         return "ccl";
      }
      return super.getNameOf(port);
   }


    /**
     * Engine-aware constructor: it builds the persistent shapes and ports, then creates the three
     * inner transfers, which loadSettings and doCreate later use.
     */
    public PedService(com.miremex.engine.Engine engine, com.miremex.engine.Agent agentOwner, com.miremex.engine.AgentList<? extends PedService> agentList) {
    super(engine, agentOwner, agentList);
   getTopBlock();
      in = new com.miremex.engine.FlowchartMappedPort(this);
      out = new com.miremex.engine.FlowchartMappedPort(this);
      ccl = new com.miremex.engine.FlowchartMappedPort(this);
      createBlocks();
    }

   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal(){
        super.onOwnerChanged_xjal();
    }

   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal(){
        super.instantiateBaseStructure_xjal();
        createBlocks();
    }

   @com.miremex.engine.MireMexInternalCodegenAPI
    private void createBlocks() {
        enterBlock = instantiate_enterBlock_xjal();
        exitBlock = instantiate_exitBlock_xjal();
        cancelBlock = instantiate_cancelBlock_xjal();
    }
    
   @com.miremex.engine.MireMexInternalCodegenAPI
   private static void resetClassState(){
   }
 
    /**
     * Builds shapes and ports only; services stays unset and no transfers exist until
     * instantiateBaseStructure_xjal runs.
     */
    public PedService() {
   getTopBlock();
      in = new com.miremex.engine.FlowchartMappedPort(this);
      out = new com.miremex.engine.FlowchartMappedPort(this);
      ccl = new com.miremex.engine.FlowchartMappedPort(this);
    }

    /**
     * Assigns both parameters directly after marking them as set, so set_services, its checks and
     * loadSettings don't run here.
     */
    public PedService(ServiceBase services, com.miremex.libraries.pedestrian.PedConstants.QueueChoicePolicy queueChoicePolicy) {
   getTopBlock();
      in = new com.miremex.engine.FlowchartMappedPort(this);
      out = new com.miremex.engine.FlowchartMappedPort(this);
      ccl = new com.miremex.engine.FlowchartMappedPort(this);
        markParametersAreSet();
      this.services = services;
      this.queueChoicePolicy = queueChoicePolicy;
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private static void clearClassState() {

    }

    @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
    public void doCreate(){
        super.doCreate();
        updatePedsView();
        icon.initialize_xjal(true, true, new Object[]{iconClickSensor,iconInfo,iconBackground,iconBarActive,iconInfoButton,iconInfoButtonLine,iconMnemonic,iconIndicators});
        createEnterBlock(enterBlock);
        createExitBlock(exitBlock);
        createCancelBlock(cancelBlock);
        in.map(enterBlock.in);
        out.map(exitBlock.out);
        ccl.map(cancelBlock.out);
        setupInitialConditions_xjal(com.miremex.libraries.pedestrian.PedService.class);
    }

   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
   public void setupExt_xjal(com.miremex.engine.AgentExtension ext){
      if(ext instanceof com.miremex.engine.ExtAgentWithSpatialMetrics && (Object) ext instanceof com.miremex.engine.ExtWithSpaceType){
        ((com.miremex.engine.ExtAgentWithSpatialMetrics)ext).setSpeed(10, MPS);
      }
   }

   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
    public void doStart() {
     super.doStart();
     enterBlock.start();
     exitBlock.start();
     cancelBlock.start();
    }

   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal(){
        super.setupPlainVariables_xjal();
        updatePedsView();
    }
    
   @com.miremex.engine.MireMexInternalCodegenAPI
    private void updatePedsView() {
        peds = java.util.Collections.unmodifiableSet(pedsSet);
    }

    @Override
    public java.util.List<Object> getEmbeddedObjects() {
        java.util.List<Object> list = super.getEmbeddedObjects();
        if(list == null) {
            list = new java.util.LinkedList<Object>();
        }
        list.add(enterBlock);
        list.add(exitBlock);
        list.add(cancelBlock);
        return list;
    }

   @Override
   public com.miremex.engine.AgentList<? extends PedService> getPopulation() {
      return (com.miremex.engine.AgentList<? extends PedService>) super.getPopulation();
   }

   @Override
   public java.util.List<? extends PedService> agentsInRange(final double range) {
      // Same unchecked narrowing for agents in range.
      return (java.util.List<? extends PedService>) super.agentsInRange(range);
   }

   @Override
   @com.miremex.engine.MireMexInternalCodegenAPI
    public void onDestroy(){
        in.onDestroy();
        out.onDestroy();
        ccl.onDestroy();
        enterBlock.onDestroy();
        exitBlock.onDestroy();
        cancelBlock.onDestroy();
     super.onDestroy();
    }
    
    /**
     * Restores the non-transient fields, then starts with an empty pedsSet; readCustomData must
     * rebuild peds over this new set.
     */
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, java.lang.ClassNotFoundException {
        in.defaultReadObject();
        pedsSet = new java.util.LinkedHashSet<T>();
    }
  
   /**
    * Enter transfer that routes its three callbacks to the owning block: agent about to enter,
    * entry called off, and entry done.
    */
   private static final class D1  extends com.miremex.libraries.processmodeling.PlainTransfer  {
         
      @com.miremex.engine.MireMexInternalCodegenAPI
      private static final long serialVersionUID =  155949685344986430L;
      private PedService owner;

      D1(com.miremex.engine.Engine engine, PedService owner, com.miremex.engine.AgentList<? extends com.miremex.libraries.processmodeling.PlainTransfer> agentList) {
          super(engine, owner, null);
        this.owner = owner;
      }

      @com.miremex.engine.MireMexInternalCodegenAPI
      public final boolean isLoggingToDB(com.miremex.engine.database.LoggingType type) {
          return false;
      }

      @Override
      public void onAtEnter(final com.miremex.engine.Agent agent) {
            owner.enterPed(agent);
      }

      @Override
      public void onCancelEnter(final com.miremex.engine.Agent agent) {
            owner.releasePed(agent);
      }

      @Override
      public void onEnter(final com.miremex.engine.Agent agent) {
            owner.enterService(agent);
      }
        
   }
   
   
   /**
    * Exit transfer: an agent arriving from exitSOO is removed, unregistered and passed to onExit
    * before it continues to the out port.
    */
   private static final class D2  extends com.miremex.libraries.processmodeling.PlainTransfer  {
         
      @com.miremex.engine.MireMexInternalCodegenAPI
      private static final long serialVersionUID =  155949685344985199L;
      private PedService owner;

      D2(com.miremex.engine.Engine engine, PedService owner, com.miremex.engine.AgentList<? extends com.miremex.libraries.processmodeling.PlainTransfer> agentList) {
          super(engine, owner, null);
        this.owner = owner;
      }

      @com.miremex.engine.MireMexInternalCodegenAPI
      public final boolean isLoggingToDB(com.miremex.engine.database.LoggingType type) {
          return false;
      }

      @Override
      public void onEnter(final com.miremex.engine.Agent agent) {
            owner.exitService(agent);
      }
        
   }
   
   
   /**
    * Cancel transfer: an agent arriving from cancelSOO is removed, unregistered and passed to
    * onCancel before it continues to the ccl port.
    */
   private static final class D3  extends com.miremex.libraries.processmodeling.PlainTransfer  {
         
      @com.miremex.engine.MireMexInternalCodegenAPI
      private static final long serialVersionUID =  155949685344989311L;
      private PedService owner;

      D3(com.miremex.engine.Engine engine, PedService owner, com.miremex.engine.AgentList<? extends com.miremex.libraries.processmodeling.PlainTransfer> agentList) {
          super(engine, owner, null);
        this.owner = owner;
      }

      @com.miremex.engine.MireMexInternalCodegenAPI
      public final boolean isLoggingToDB(com.miremex.engine.database.LoggingType type) {
          return false;
      }

      @Override
      public void onEnter(final com.miremex.engine.Agent agent) {
            owner.cancelService(agent);
      }
        
   }
   
   /**
    * Click sensor polyline that reports its clicks to the owning block.
    */
   private static final class D4  extends com.miremex.engine.presentation.ShapePolyLine  {
         
      @com.miremex.engine.MireMexInternalCodegenAPI
      private static final long serialVersionUID =  155949686133777771L;
      private PedService owner;

      D4(PedService owner, com.miremex.engine.presentation.ShapeDrawMode shapeDrawMode, boolean visible, double x, double y, double z, java.awt.Paint lineColor, java.awt.Paint fillColor, int weight, double[] pointsDX, double[] pointsDY, double[] pointsDZ, boolean closed, double resolutionSmoothCurve, double resolutionPrismatic, com.miremex.engine.presentation.LineStyle lineStyle) {
          // Visibility, position, line color, weight, closure, smoothing and resolution are fixed
          // in this call and the matching arguments are ignored; only draw mode, fill color, point
          // arrays and line style come from the caller.
          super(shapeDrawMode, true,231,-314,0,null, fillColor, 5, pointsDX, pointsDY, pointsDZ, true, 10, 1, lineStyle);
        this.owner = owner;
      }

      @com.miremex.engine.MireMexInternalCodegenAPI
      @Override
      public boolean onClick(double x, double y){
         return  owner.onShapeClick(5, 0, x, y);
      }
        
   }
   
}
