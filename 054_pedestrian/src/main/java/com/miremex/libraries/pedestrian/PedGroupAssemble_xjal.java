/*
 * Gathers pedestrians that enter the block into PedGroup instances and reports each group's start
 * and end through overridable hooks. In size, timeout and time-gap modes only one group is open at
 * a time, tracked by currentState. In CUSTOM mode any number of groups can be open, kept in
 * openGroups. addPed is the entry point: the first agent of a group becomes its leader through
 * assembleGroup and startGroup, later agents join through the group manager, and endGroup closes
 * the group when its mode's condition is met. The two timeout events close the current group when
 * they fire, and cancelAgent takes an agent back out of a group that is still open. The rest
 * exposes the four parameters by name and builds the hidden labels and the click-to-inspect rows
 * for the editor view.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Font;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * T is the agent type handed to the user hooks; every cast of group.getLeader() to T is unchecked
 * and relies on only T agents being passed to addPed.
 */
public class PedGroupAssemble_xjal<T extends Agent> extends PedBlock_xjal
{

  /**
   *    Parameter, defining the way in which assemble should close the group. 
    * @see #GROUPING_MODE_SIZE_REACHED
   */
  
  public PedConstants.GroupingMode groupingMode;

  /**
   * @see #GROUP_FORMATION_SWARM
   * @see #GROUP_FORMATION_CHAIN
   * @see #GROUP_FORMATION_FRONT
   */
  
  public PedConstants.GroupFormation groupFormation;

  /**
   * @see #SGB_INDIVIDUAL_SERVING
   * @see #SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE
   * @see #SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA
   */
  
  public PedConstants.ServiceGroupBehaviorType serviceGroupBehavior;

  /**
   * Solid cancelling flag passed to every assembled group.
    * 
    * @see PedGroup#setSolidCancelling(boolean)
   */
  
  public boolean solidCancelling;

    /**
     * Read by setParametersToDefaultValues; SIZE_REACHED is the default, so groups close on size
     * unless another mode is set.
     */
    @MireMexInternalCodegenAPI
  public PedConstants.GroupingMode _groupingMode_DefaultValue_xjal() {
    return GROUPING_MODE_SIZE_REACHED;
  }

  /**
   * Enum values are compared by identity, so setting the value that is already held fires no
   * hooks. Otherwise the typed hook gets the previous value before the generic onChange runs.
   */
  public void set_groupingMode( PedConstants.GroupingMode groupingMode ) {
    if ( groupingMode == this.groupingMode ) {
      return;
    }
    final PedConstants.GroupingMode oldVal = this.groupingMode;
    this.groupingMode = groupingMode;
    onChange_groupingMode_xjal( oldVal );
    onChange();
  }

  /**
   * Calls {@link #onChange_groupingMode_xjal} with the current value of {@link #groupingMode}.
   */
  protected void onChange_groupingMode() {
    // Passes the current value rather than an old one, so the hook cannot tell whether anything
    // actually changed.
    onChange_groupingMode_xjal( this.groupingMode );
  }

  /**
   * This method is called every time {@link #groupingMode} is changed.
    *
    * @param oldValue old value before it was changed
   */
  @MireMexInternalCodegenAPI
  protected void onChange_groupingMode_xjal(PedConstants.GroupingMode oldValue){
  }

  /**
   * Compute timeout value for timeout type of grouping.
    * @return timeout in seconds
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
  public double groupingTimeout(){
    // Draws a new random sample on each call. createState calls it once per TIMEOUT group, so each
    // group gets its own timeout while its members share it.
    return exponential( 12.0 );
  }


  /**
   * Wrapper around {@link #groupingTimeout()}. Converts returned value from seconds to given units.
    * @param units units to convert result into
    * @return {@link #groupingTimeout()} converted into units
   */
  public final double groupingTimeout( TimeUnits units ){
    // The result is read as seconds and converted into the caller's units; createState asks for
    // SECOND, so in that case no conversion takes place.
    return SECOND.convertTo( groupingTimeout(), units );
  }

  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsForCodeOf_groupingTimeout() {
    return SECOND;
  }

  

  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsOf_groupingTimeout() {
    return SECOND;
  }


  /**
   * Compute time gap value between agents for timeGap type of grouping.
    * @return time gap in seconds
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
  public double groupingTimeGap(){
    // Fixed gap of 2 seconds. Because addPed restarts the gap event on every arrival, a group with
    // arrivals at 0, 1.5 and 3 s closes at 5 s.
    return 2.0;
  }


  /**
   * Wrapper around {@link #groupingTimeGap()}. Converts returned value from seconds to given units.
    * @param units units to convert result into
    * @return {@link #groupingTimeGap()} converted into units
   */
  public final double groupingTimeGap( TimeUnits units ){
    return SECOND.convertTo( groupingTimeGap(), units );
  }

  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsForCodeOf_groupingTimeGap() {
    return SECOND;
  }

  

  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsOf_groupingTimeGap() {
    return SECOND;
  }


  /**
   * Return number of agents needed to form a group
    * @return group size
   */
  public int groupSize(T p){
    // Returns 2 or 3 at random, sampled once per group from its leader. The leader already counts
    // as 1, so with a size of 3 the group closes on the third arrival, and a size of 1 would close
    // it on the first.
    return uniform_discr( 2, 3 );
  }


  /**
   * Whether (for CUSTOM type only) agent <code>p2</code> joins the group
    * of agent <code>p1</code>
    * @return true, if agents can group
   */
  public boolean isInSameGroup(PedGroup group, T p1, T p2){
    // Returning false makes every CUSTOM-mode arrival start a new group; overriding this is the
    // only way for agents to join an open group in that mode.
    return false;
  }

  /**
   * Returning true closes a CUSTOM-mode group in the same addPed call that created or extended it,
   * so with both defaults every agent forms a one-member group.
   */
  public boolean isGroupCreated(PedGroup group, T leader, int agentCount){
    return true;
  }

  @MireMexInternalCodegenAPI
  public PedConstants.GroupFormation _groupFormation_DefaultValue_xjal() {
    return GROUP_FORMATION_SWARM;
  }

  public void set_groupFormation( PedConstants.GroupFormation groupFormation ) {
    if ( groupFormation == this.groupFormation ) {
      return;
    }
    final PedConstants.GroupFormation oldVal = this.groupFormation;
    this.groupFormation = groupFormation;
    onChange_groupFormation_xjal( oldVal );
    onChange();
  }

  /**
   * Calls {@link #onChange_groupFormation_xjal} with the current value of {@link #groupFormation}.
   */
  protected void onChange_groupFormation() {
    onChange_groupFormation_xjal( this.groupFormation );
  }

  /**
   * This method is called every time {@link #groupFormation} is changed.
    *
    * @param oldValue old value before it was changed
   */
  @MireMexInternalCodegenAPI
  protected void onChange_groupFormation_xjal(PedConstants.GroupFormation oldValue){
  }

  /**
   * Copied onto each group in assembleGroup, so a change affects only groups assembled after it.
   */
  @MireMexInternalCodegenAPI
  public PedConstants.ServiceGroupBehaviorType _serviceGroupBehavior_DefaultValue_xjal() {
    return SGB_INDIVIDUAL_SERVING;
  }

  public void set_serviceGroupBehavior( PedConstants.ServiceGroupBehaviorType serviceGroupBehavior ) {
    if ( serviceGroupBehavior == this.serviceGroupBehavior ) {
      return;
    }
    final PedConstants.ServiceGroupBehaviorType oldVal = this.serviceGroupBehavior;
    this.serviceGroupBehavior = serviceGroupBehavior;
    onChange_serviceGroupBehavior_xjal( oldVal );
    onChange();
  }

  /**
   * Calls {@link #onChange_serviceGroupBehavior_xjal} with the current value of {@link #serviceGroupBehavior}.
   */
  protected void onChange_serviceGroupBehavior() {
    onChange_serviceGroupBehavior_xjal( this.serviceGroupBehavior );
  }

  /**
   * This method is called every time {@link #serviceGroupBehavior} is changed.
    *
    * @param oldValue old value before it was changed
   */
  @MireMexInternalCodegenAPI
  protected void onChange_serviceGroupBehavior_xjal(PedConstants.ServiceGroupBehaviorType oldValue){
  }

  /**
   * Defaults to true; like serviceGroupBehavior, the flag is only copied onto groups when they are
   * assembled.
   */
  @MireMexInternalCodegenAPI
  public boolean _solidCancelling_DefaultValue_xjal() {
    return true;
  }

  public void set_solidCancelling( boolean solidCancelling ) {
    if ( solidCancelling == this.solidCancelling ) {
      return;
    }
    final boolean oldVal = this.solidCancelling;
    this.solidCancelling = solidCancelling;
    onChange_solidCancelling_xjal( oldVal );
    onChange();
  }

  /**
   * Calls {@link #onChange_solidCancelling_xjal} with the current value of {@link #solidCancelling}.
   */
  protected void onChange_solidCancelling() {
    onChange_solidCancelling_xjal( this.solidCancelling );
  }

  /**
   * This method is called every time {@link #solidCancelling} is changed.
    *
    * @param oldValue old value before it was changed
   */
  @MireMexInternalCodegenAPI
  protected void onChange_solidCancelling_xjal(boolean oldValue){
  }

// Events
  /**
   * Called at the start of group assembling procedure (when first agent in group enters the block).
    * 
    * NOTE that there can be an unlimited number of open groups at the same time, so repeated calls
    * of this function can be expected before the matching {@link #onEndGrouping(PedGroup, Agent)}
    * call (for {@link #groupingMode} parameter set to {@link #GROUPING_MODE_MANUAL})
   */
  public void onBeginGrouping(PedGroup group, T leader){
  }

  /**
   * Called when group assembling is finished.
   */
  public void onEndGrouping(PedGroup group, T leader){
  }

  /**
   * Called when an agent is removed from a group that is still being assembled.
   */
  public void onCancel(T p){
  }

  /**
   * Assigns the fields directly instead of through the setters, so no change hooks fire while the
   * defaults are applied; super runs first so the inherited parameters are set too.
   */
  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    groupingMode = _groupingMode_DefaultValue_xjal();
    groupFormation = _groupFormation_DefaultValue_xjal();
    serviceGroupBehavior = _serviceGroupBehavior_DefaultValue_xjal();
    solidCancelling = _solidCancelling_DefaultValue_xjal();
  }

  /**
   * useSetter decides between the setter, which skips equal values and fires hooks, and a plain
   * assignment. A value of the wrong type throws ClassCastException, and a null for
   * solidCancelling throws NullPointerException when it is unboxed. Unknown names go to the
   * superclass, which decides the return value.
   */
  @Override
  public boolean setParameter( String __parameterName, Object __value, boolean useSetter ) {
    switch ( __parameterName ) {
      case "groupingMode":  if ( useSetter ) { set_groupingMode( (PedConstants.GroupingMode)__value ); } else { groupingMode = (PedConstants.GroupingMode)__value; }; return true;
      case "groupFormation":  if ( useSetter ) { set_groupFormation( (PedConstants.GroupFormation)__value ); } else { groupFormation = (PedConstants.GroupFormation)__value; }; return true;
      case "serviceGroupBehavior":  if ( useSetter ) { set_serviceGroupBehavior( (PedConstants.ServiceGroupBehaviorType)__value ); } else { serviceGroupBehavior = (PedConstants.ServiceGroupBehaviorType)__value; }; return true;
      case "solidCancelling":  if ( useSetter ) { set_solidCancelling( (Boolean)__value ); } else { solidCancelling = (Boolean)__value; }; return true;
      default:
        return super.setParameter( __parameterName, __value, useSetter );
    }
  }

  @SuppressWarnings( "unchecked" )
  @Override
  public <T> T getParameter( String __parameterName ) {
    switch ( __parameterName ) {
      case "groupingMode": return (T)groupingMode;
      case "groupFormation": return (T)groupFormation;
      case "serviceGroupBehavior": return (T)serviceGroupBehavior;
      case "solidCancelling": return (T)(Boolean)solidCancelling;
      default:
        return (T)super.getParameter( __parameterName );
    }
  }

  @MireMexInternalCodegenAPI
  private static String[] parameterNames;

  @Override
  public String[] getParameterNames() {
    // Built lazily and cached in a static field shared by all instances. The inherited names come
    // first and these four follow in a fixed order. Two first calls at the same time could both
    // build the array, but both results have the same content.
    String[] parameterNames = PedGroupAssemble_xjal.parameterNames;
    if ( parameterNames == null ) {
      List<String> names = new ArrayList<>( Arrays.asList( super.getParameterNames() ) );
      names.add( "groupingMode" );
      names.add( "groupFormation" );
      names.add( "serviceGroupBehavior" );
      names.add( "solidCancelling" );
      PedGroupAssemble_xjal.parameterNames = parameterNames = names.toArray( new String[ names.size() ] );
    }
    return parameterNames;
  }

  @MireMexInternalCodegenAPI
  private static Map<String,IElementDescriptor> elementDescriptors = null;

  @Override
  @MireMexInternalCodegenAPI
  public Map<String,IElementDescriptor> getElementDesciptors( ) {
    // Same lazy static caching as the parameter names: the inherited descriptors are extended once
    // for this class and reused afterwards.
    Map<String,IElementDescriptor> eds = elementDescriptors;
    if ( eds == null ) {
      eds = super.getElementDesciptors();
      elementDescriptors = eds = createElementDescriptors( eds, PedGroupAssemble_xjal.class );
    }
    return eds;
  }

  @MireMexInternalCodegenAPI
  public String getNameOf( EventTimeout __o ) {
    // Events are matched by identity against the two fields; any other event is named by the
    // superclass.
    if ( __o == groupingTimeoutEvent ) {
      return "groupingTimeoutEvent";
    } else if ( __o == groupingTimeGapEvent ) {
      return "groupingTimeGapEvent";
    }
    return super.getNameOf( __o );
  }

  @MireMexInternalCodegenAPI
  public EventTimeout.Mode getModeOf( EventTimeout __o ) {
    if ( __o == groupingTimeoutEvent ) {
      return EVENT_TIMEOUT_MODE_USER;
    } else if ( __o == groupingTimeGapEvent ) {
      return EVENT_TIMEOUT_MODE_USER;
    }
    return super.getModeOf( __o );
  }

  @MireMexInternalCodegenAPI
  public double getFirstOccurrenceTime( EventTimeout __o ) {
    // Both grouping events report a first occurrence of zero, which is converted to model time.
    if ( __o == groupingTimeoutEvent ) {
      return toModelTime( 0.0, MINUTE );
    } else if ( __o == groupingTimeGapEvent ) {
      return toModelTime( 0.0, MINUTE );
    }
    return super.getFirstOccurrenceTime( __o );
  }

  @MireMexInternalCodegenAPI
  public double evaluateTimeoutOf( EventTimeout __o ) {
    if ( __o == groupingTimeoutEvent ) {
      // Reads the duration from currentState, so a grouping event may only be restarted while a
      // group is open. addPed creates the state before it restarts either event, which keeps this
      // in order.
      return toModelTime( currentState.timeout , SECOND );
    } else if ( __o == groupingTimeGapEvent ) {
      return toModelTime( currentState.timeGap , SECOND );
    }
    return super.evaluateTimeoutOf( __o );
  }

  @MireMexInternalCodegenAPI
  public void executeActionOf( EventTimeout __o ) {
    // Either event closes the open group and clears the state, so the next arrival starts a new
    // group. Nothing here restarts the event.
    if ( __o == groupingTimeoutEvent ) {
      endGroup( this.currentState.group );
      currentState = null;
    } else if ( __o == groupingTimeGapEvent ) {
      endGroup( this.currentState.group );
      currentState = null;
    } else {
      super.executeActionOf( __o );
      return;
    }
  }

  /**
   * Started in doStart and destroyed in onDestroy; only TIMEOUT mode restarts or resets this
   * event.
   */
  public EventTimeout groupingTimeoutEvent = new EventTimeout(this);
  /**
   * Only TIME_GAP mode restarts or resets this event; it is restarted on every arrival, so it
   * measures time since the latest member.
   */
  public EventTimeout groupingTimeGapEvent = new EventTimeout(this);

  /**
   * CUSTOM-mode groups that are not yet closed, in creation order; addPed joins the first one that
   * matches. The field is transient and readObject replaces it with an empty list.
   */
  @MireMexCustomSerialization
  private transient LinkedList<PedGroup> openGroups = new LinkedList<>();

  /**
   * The one open group in non-CUSTOM modes, or null between groups; addPed, executeActionOf and
   * cancelAgent all set it back to null when the group ends or empties.
   */
  private GroupingState currentState;

  /**
   * Builds the hidden labels so getPersistentShape and getNameOfShape_xjal can return them.
   */
  public PedGroupAssemble_xjal(Engine engine, Agent owner, AgentList<? extends PedGroupAssemble_xjal> population) {
    super(engine, owner, population);
    initLabels();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    
  }

  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    
  }

  @MireMexInternalCodegenAPI
  private void emptyHook( ) {
  }

  @MireMexInternalCodegenAPI
  private static void clearSettings() {
  }

  public PedGroupAssemble_xjal() {
    super();
    initLabels();
  }

  /**
   * markParametersAreSet runs before the direct field assignments; these assignments fire no
   * change hooks.
   */
  public PedGroupAssemble_xjal(PedConstants.GroupingMode groupingMode, PedConstants.GroupFormation groupFormation, PedConstants.ServiceGroupBehaviorType serviceGroupBehavior, boolean solidCancelling) {
    super();
    initLabels();
    
    markParametersAreSet();
    this.groupingMode = groupingMode;
    this.groupFormation = groupFormation;
    this.serviceGroupBehavior = serviceGroupBehavior;
    this.solidCancelling = solidCancelling;
  }

  /**
   * The group count starts from zero on creation and again in setupPlainVariables_xjal.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();
    resetGroupCount();
    icon.initialize_xjal( false, true );
    setupInitialConditions_xjal( PedGroupAssemble_xjal.class );
    
  }

  @Override
  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension extension) {
    // The speed is set only when the extension implements both interfaces; other extensions are
    // left unchanged.
    if ( extension instanceof ExtAgentWithSpatialMetrics && extension instanceof ExtWithSpaceType) {
      ((ExtAgentWithSpatialMetrics)(ExtWithSpaceType)extension).setSpeed( 0.016666666666666666, MPS );
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    // Both events are started whatever the grouping mode; super.doStart runs first.
    super.doStart();
    groupingTimeoutEvent.start();
    groupingTimeGapEvent.start();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal( ) {
    super.setupPlainVariables_xjal();
    resetGroupCount();
  }

  @MireMexInternalCodegenAPI
  private void resetGroupCount() {
    this.groupCount = 0L;
  }

  /**
   * State of the group currently being assembled in non-custom grouping modes.
   */
  final static class GroupingState implements Serializable {
        /**
         * Only meaningful for serialising the nested state; the PedGroup reference itself is
         * transient.
         */
        private static final long serialVersionUID = 1L;

      /**
       * Transient, so plain Java serialisation does not write the group; the annotation marks it
       * for the engine's own serialisation.
       */
      @MireMexCustomSerialization
    private transient PedGroup group;
    /**
     * Target member count for SIZE_REACHED; it stays 0 in other modes.
     */
    private int size;
    /**
     * Members counted so far; addPed increments it and cancelAgent decrements it, keeping it equal
     * to the group's size.
     */
    private int count;
    /**
     * TIMEOUT duration in seconds, read by evaluateTimeoutOf; stays 0 in other modes.
     */
    private double timeout;
    /**
     * TIME_GAP duration in seconds, read by evaluateTimeoutOf; stays 0 in other modes.
     */
    private double timeGap;

    /**
     * count starts from the group's current size, 1 for a group just made by assembleGroup, so the
     * leader is counted; createState then fills the one field its mode needs.
     */
    private GroupingState(PedGroup group) {
      this.group = group;
      this.size = 0;
      this.timeout = 0;
      this.timeGap = 0;
      this.count = group.size();
    }
  }
  /**
   * Aliases of the PedConstants enums used as parameter values; note that GROUPING_MODE_MANUAL is
   * the CUSTOM mode.
   */
  public static final PedConstants.GroupFormation GROUP_FORMATION_SWARM = PedConstants.GroupFormation.SWARM;
  public static final PedConstants.GroupFormation GROUP_FORMATION_CHAIN = PedConstants.GroupFormation.CHAIN;
  public static final PedConstants.GroupFormation GROUP_FORMATION_FRONT = PedConstants.GroupFormation.FRONT;
  public static final PedConstants.GroupingMode GROUPING_MODE_SIZE_REACHED = PedConstants.GroupingMode.SIZE_REACHED;
  public static final PedConstants.GroupingMode GROUPING_MODE_TIMEOUT = PedConstants.GroupingMode.TIMEOUT;
  public static final PedConstants.GroupingMode GROUPING_MODE_TIME_GAP = PedConstants.GroupingMode.TIME_GAP;
  public static final PedConstants.GroupingMode GROUPING_MODE_MANUAL = PedConstants.GroupingMode.CUSTOM;
  public static final PedConstants.ServiceGroupBehaviorType SGB_INDIVIDUAL_SERVING = PedConstants.ServiceGroupBehaviorType.INDIVIDUAL_SERVING;
  public static final PedConstants.ServiceGroupBehaviorType SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE = PedConstants.ServiceGroupBehaviorType.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE;
  public static final PedConstants.ServiceGroupBehaviorType SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA = PedConstants.ServiceGroupBehaviorType.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA;
  /**
   * Returns the owner if it is a PedSource, otherwise the PedSource of a PedEnter owner, and null
   * in every other case.
   */
  public PedSource get_PedSource() {
    Agent owner = getOwner();
    if ( owner instanceof PedSource ) {
      return (PedSource) owner;
    }
    PedEnter pedEnter = get_PedEnter();
    if ( pedEnter != null ) {
      PedSource pedSource = pedEnter.get_PedSource();
      if ( pedSource != null ) {
        return pedSource;
      }
    }
    return null;
  }
  /**
   * Non-null only when this block's owner is a PedEnter.
   */
  public PedEnter get_PedEnter() {
    Agent owner = getOwner();
    if ( owner instanceof PedEnter ) {
      return (PedEnter) owner;
    }
    return null;
  }
  /**
   * Non-null only when this block's owner is a PedGroupAssemble.
   */
  public PedGroupAssemble get_PedGroupAssemble() {
    Agent owner = getOwner();
    if ( owner instanceof PedGroupAssemble ) {
      return (PedGroupAssemble) owner;
    }
    return null;
  }
@Override
  @SuppressWarnings("unchecked")
  public AgentList<? extends PedGroupAssemble_xjal> getPopulation() {
    return (AgentList<? extends PedGroupAssemble_xjal>) super.getPopulation();
  }
@Override
  @SuppressWarnings("unchecked")
  public List<? extends PedGroupAssemble_xjal> agentsInRange(double r) {
    return (List<? extends PedGroupAssemble_xjal>) super.agentsInRange(r);
  }
@Override
  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(LoggingType type) {
    // Database logging is turned off for this block for every logging type.
    return false;
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(EventOriginator __o) {
    // Neither grouping event is logged; other originators are left to the superclass.
    if ( __o == groupingTimeoutEvent ) {
      return false;
    } else if ( __o == groupingTimeGapEvent ) {
      return false;
    }
    return super.isLoggingToDB(__o);
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    // The events are destroyed before the superclass so no grouping event fires on a destroyed
    // block.
    groupingTimeoutEvent.onDestroy();
    groupingTimeGapEvent.onDestroy();
    super.onDestroy();
  }
/**
 * No statechart elements are declared here, so the next id stays at 0.
 */
@MireMexInternalCodegenAPI
  protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
  protected void addPed(T person) {
    // CUSTOM mode keeps several groups open and never touches currentState or the grouping events.
    if ( groupingMode == PedConstants.GroupingMode.CUSTOM ) {
      PedGroup openGroup = null;
      // First match wins: the agent joins the oldest open group whose leader isInSameGroup
      // accepts.
      for (PedGroup group : openGroups) {
        T leader = (T) group.getLeader();
        if ( isInSameGroup( group, leader, person ) ) {
          openGroup = group;
          break;
        }
      }
      // With no match the agent leads a new group, which is listed as open before the begin hook
      // runs.
      if ( openGroup == null ) {
        openGroup = assembleGroup( person );
        openGroups.add( openGroup );
        startGroup( openGroup );
      } else {
        addAgentToGroup( openGroup, person );
      }
      T leader = (T) openGroup.getLeader();
      int size = openGroup.size();
      // isGroupCreated gets the size after the agent joined; false keeps the group open for later
      // arrivals.
      if ( !isGroupCreated( openGroup, leader, size ) ) {
        return;
      }
      // The end hook runs before removal, so the hook still sees the group in openGroups.
      endGroup( openGroup );
      openGroups.remove( openGroup );
      return;
    }

    // Non-CUSTOM modes: the first arrival creates the group and its state, later ones join the
    // current group.
    if ( this.currentState == null ) {
      PedGroup newGroup = assembleGroup( person );
      startGroup( newGroup );
      this.currentState = createState( newGroup );
    } else {
      addAgentToGroup( this.currentState.group, person );
      // The state's count is kept in step with the group manager's membership because SIZE_REACHED
      // compares it, not the group's size.
      this.currentState.count++;
    }
    if ( groupingMode == PedConstants.GroupingMode.SIZE_REACHED ) {
      // The test uses greater-or-equal, so a size of 1 closes the group on the leader's own
      // arrival.
      if ( this.currentState.count >= this.currentState.size) {
        endGroup( this.currentState.group );
        this.currentState = null;
      }
    } else if ( groupingMode == PedConstants.GroupingMode.TIMEOUT ) {
      // Restarted only when idle, so the timeout runs from the group's first arrival and later
      // members do not extend it.
      if ( !groupingTimeoutEvent.isActive()) {
        groupingTimeoutEvent.restart();
      }
    } else if ( groupingMode == PedConstants.GroupingMode.TIME_GAP ) {
      // Restarted on every arrival, so the group closes once no one has joined for the gap time.
      groupingTimeGapEvent.restart();
    }
  }
  /**
   * One past the highest label id, 5.
   */
  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 6;
/**
 * Shape ids 2 to 5 are the four label ids below, appended to the inherited content.
 */
protected final static @MireMexInternalCodegenAPI int[] _presentation_content = joinArrays_xjal(false, false, PedBlock_xjal._presentation_content, new int[] {2,3,4,5
  });

protected com.miremex.engine.presentation.ShapeText ParametersLabel;
protected com.miremex.engine.presentation.ShapeText FunctionsLabel;
protected com.miremex.engine.presentation.ShapeText VariablesLabel;
protected com.miremex.engine.presentation.ShapeText EventsLabel;
@MireMexInternalCodegenAPI
  protected static final Font _ParametersLabel_Font = new Font("SansSerif",1,16);
@MireMexInternalCodegenAPI
  protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;
@MireMexInternalCodegenAPI
  protected static final Font _VariablesLabel_Font = _ParametersLabel_Font;
@MireMexInternalCodegenAPI
  protected static final Font _EventsLabel_Font = _ParametersLabel_Font;
/**
 * These ids link getPersistentShape and _presentation_content to the label fields.
 */
@MireMexInternalCodegenAPI
  protected static final int _ParametersLabel = 2;
@MireMexInternalCodegenAPI
  protected static final int _FunctionsLabel = 3;
@MireMexInternalCodegenAPI
  protected static final int _VariablesLabel = 4;
@MireMexInternalCodegenAPI
  protected static final int _EventsLabel = 5;@MireMexInternalCodegenAPI
  @SuppressWarnings( "UnusedDeclaration" )
  private static void emptyStaticHook(){};
  /**
   * Only group 0 carries this class's content; other ids go to the superclass.
   */
  @Override
  @MireMexInternalCodegenAPI
  public int[] getShapeGroupContent( int __id ) {
    switch ( __id ) {
      case 0: return _presentation_content;
    }
    return super.getShapeGroupContent( __id );
  }
@Override
  @MireMexInternalCodegenAPI
  public Object getPersistentShape( int id ) {
    switch ( id ) {
      case _ParametersLabel : return ParametersLabel;
      case _FunctionsLabel : return FunctionsLabel;
      case _VariablesLabel : return VariablesLabel;
      case _EventsLabel : return EventsLabel;
    }
    return super.getPersistentShape( id );
  }
/**
 * All four labels are gray text in the same bold 16-point font at y 60 and are created hidden; the
 * editor columns start at x 70, 370, 670 and 980.
 */
@MireMexInternalCodegenAPI
  private void initLabels() {



    ParametersLabel = new com.miremex.engine.presentation.ShapeText(SHAPE_DRAW_2D, false, 70.0D, 60.0D, 0.0D, 0.0D, UtilitiesColor.gray,"Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
    ParametersLabel.setVisible(false);
    FunctionsLabel = new com.miremex.engine.presentation.ShapeText(SHAPE_DRAW_2D, false, 670.0D, 60.0D, 0.0D, 0.0D, UtilitiesColor.gray,"Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
    FunctionsLabel.setVisible(false);
    VariablesLabel = new com.miremex.engine.presentation.ShapeText(SHAPE_DRAW_2D, false, 370.0D, 60.0D, 0.0D, 0.0D, UtilitiesColor.gray,"Variables", _VariablesLabel_Font, ALIGNMENT_LEFT);
    VariablesLabel.setVisible(false);
    EventsLabel = new com.miremex.engine.presentation.ShapeText(SHAPE_DRAW_2D, false, 980.0D, 60.0D, 0.0D, 0.0D, UtilitiesColor.gray,"Events", _EventsLabel_Font, ALIGNMENT_LEFT);
    EventsLabel.setVisible(false);
  }
@MireMexInternalCodegenAPI
  public String getNameOfShape_xjal( Object persistentShape ) {
    // A null shape has no name here; an exception from any check also returns null instead of
    // reaching the superclass.
    if ( persistentShape == null ) {
      return null;
    }
    String name;
    try {
      if ( (name = checkNameOfShape_xjal( persistentShape, ParametersLabel, "ParametersLabel" )) != null ) {
        return name;
      }
      if ( (name = checkNameOfShape_xjal( persistentShape, FunctionsLabel, "FunctionsLabel" )) != null ) {
        return name;
      }
      if ( (name = checkNameOfShape_xjal( persistentShape, VariablesLabel, "VariablesLabel" )) != null ) {
        return name;
      }
      if ( (name = checkNameOfShape_xjal( persistentShape, EventsLabel, "EventsLabel" )) != null ) {
        return name;
      }
    } catch ( Exception e ) {
      return null;
    }
    return super.getNameOfShape_xjal( persistentShape );
  }
  @MireMexInternalCodegenAPI
  private void drawParameters( com.miremex.engine.presentation.Panel panel, java.awt.Graphics2D g, boolean enabled ) {
    if ( !enabled ) drawParameter( panel, g, 100, 100, 10, 0, "groupingMode", groupingMode, 0 );
    if ( !enabled ) drawParameter( panel, g, 100, 140, 10, 0, "groupingTimeout", null, 4096 );
    if ( !enabled ) drawParameter( panel, g, 100, 160, 10, 0, "groupingTimeGap", null, 4096 );
    if ( !enabled ) drawParameter( panel, g, 100, 120, 10, 0, "groupSize", null, 4096 );
    if ( !enabled ) drawParameter( panel, g, 100, 180, 10, 0, "isInSameGroup", null, 4096 );
    if ( !enabled ) drawParameter( panel, g, 100, 200, 10, 0, "isGroupCreated", null, 4096 );
    if ( !enabled ) drawParameter( panel, g, 100, 220, 10, 0, "groupFormation", groupFormation, 0 );
    if ( !enabled ) drawParameter( panel, g, 100, 240, 10, 0, "serviceGroupBehavior", serviceGroupBehavior, 0 );
    if ( !enabled ) drawParameter( panel, g, 100, 260, 10, 0, "solidCancelling", solidCancelling, 0 );
    if ( !enabled ) drawParameter( panel, g, 100, 290, 10, 0, "onBeginGrouping", null, 4096 );
    if ( !enabled ) drawParameter( panel, g, 100, 310, 10, 0, "onEndGrouping", null, 4096 );
    if ( !enabled ) drawParameter( panel, g, 100, 340, 10, 0, "onCancel", null, 4096 );
  }
  @MireMexInternalCodegenAPI
  private void drawPlainVariables( com.miremex.engine.presentation.Panel panel, java.awt.Graphics2D g, boolean enabled ) {
    if ( !enabled ) drawPlainVariable( panel, g, 400, 100, 10, 0, "GROUP_FORMATION_SWARM", GROUP_FORMATION_SWARM, true );
    if ( !enabled ) drawPlainVariable( panel, g, 400, 120, 10, 0, "GROUP_FORMATION_CHAIN", GROUP_FORMATION_CHAIN, true );
    if ( !enabled ) drawPlainVariable( panel, g, 400, 140, 10, 0, "GROUP_FORMATION_FRONT", GROUP_FORMATION_FRONT, true );
    if ( !enabled ) drawPlainVariable( panel, g, 400, 170, 10, 0, "GROUPING_MODE_SIZE_REACHED", GROUPING_MODE_SIZE_REACHED, true );
    if ( !enabled ) drawPlainVariable( panel, g, 400, 190, 10, 0, "GROUPING_MODE_TIMEOUT", GROUPING_MODE_TIMEOUT, true );
    if ( !enabled ) drawPlainVariable( panel, g, 400, 210, 10, 0, "GROUPING_MODE_TIME_GAP", GROUPING_MODE_TIME_GAP, true );
    if ( !enabled ) drawPlainVariable( panel, g, 400, 230, 10, 0, "GROUPING_MODE_MANUAL", GROUPING_MODE_MANUAL, true );
    if ( !enabled ) drawPlainVariable( panel, g, 400, 260, 10, 0, "SGB_INDIVIDUAL_SERVING", SGB_INDIVIDUAL_SERVING, true );
    if ( !enabled ) drawPlainVariable( panel, g, 400, 280, 10, 0, "SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE", SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE, true );
    if ( !enabled ) drawPlainVariable( panel, g, 400, 300, 10, 0, "SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA", SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA, true );
  }
  @Override
  @MireMexInternalCodegenAPI
  public void drawModelElements(com.miremex.engine.presentation.Panel panel, Graphics2D g, boolean forClick, boolean onlyHide) {
    // The superclass is always called with onlyHide set to true, and forClick is passed through as
    // the enabled flag of both row drawers.
    super.drawModelElements(panel, g, forClick, true);
    drawParameters( panel, g, ( forClick ) );
    drawPlainVariables( panel, g, ( forClick ) );
  }
  @MireMexInternalCodegenAPI
  private boolean inspectParameterAt( com.miremex.engine.presentation.Panel panel, double x, double y, boolean enabled ) {
    // Only the four value parameters can be inspected; function rows such as groupingTimeout at y
    // 140 have no click target. For example, a click matched at (100, 240) opens
    // serviceGroupBehavior.
    if ( !enabled && modelElementContains( x, y, 100.0D, 100.0D ) ) {
      panel.addInspect(100.0D, 100.0D, this, "groupingMode");
      return true;
    }
    if ( !enabled && modelElementContains( x, y, 100.0D, 220.0D ) ) {
      panel.addInspect(100.0D, 220.0D, this, "groupFormation");
      return true;
    }
    if ( !enabled && modelElementContains( x, y, 100.0D, 240.0D ) ) {
      panel.addInspect(100.0D, 240.0D, this, "serviceGroupBehavior");
      return true;
    }
    if ( !enabled && modelElementContains( x, y, 100.0D, 260.0D ) ) {
      panel.addInspect(100.0D, 260.0D, this, "solidCancelling");
      return true;
    }
    return false;
  }
  @MireMexInternalCodegenAPI
  private boolean inspectVariableAt( com.miremex.engine.presentation.Panel panel, double x, double y, boolean enabled ) {
    // Coordinates repeat those in drawPlainVariables, so moving a row there means moving it here
    // too.
    if ( !enabled && modelElementContains( x, y, 400.0D, 100.0D ) ) {
      panel.addInspect(400.0D, 100.0D, this, "GROUP_FORMATION_SWARM");
      return true;
    }
    if ( !enabled && modelElementContains( x, y, 400.0D, 120.0D ) ) {
      panel.addInspect(400.0D, 120.0D, this, "GROUP_FORMATION_CHAIN");
      return true;
    }
    if ( !enabled && modelElementContains( x, y, 400.0D, 140.0D ) ) {
      panel.addInspect(400.0D, 140.0D, this, "GROUP_FORMATION_FRONT");
      return true;
    }
    if ( !enabled && modelElementContains( x, y, 400.0D, 170.0D ) ) {
      panel.addInspect(400.0D, 170.0D, this, "GROUPING_MODE_SIZE_REACHED");
      return true;
    }
    if ( !enabled && modelElementContains( x, y, 400.0D, 190.0D ) ) {
      panel.addInspect(400.0D, 190.0D, this, "GROUPING_MODE_TIMEOUT");
      return true;
    }
    if ( !enabled && modelElementContains( x, y, 400.0D, 210.0D ) ) {
      panel.addInspect(400.0D, 210.0D, this, "GROUPING_MODE_TIME_GAP");
      return true;
    }
    if ( !enabled && modelElementContains( x, y, 400.0D, 230.0D ) ) {
      panel.addInspect(400.0D, 230.0D, this, "GROUPING_MODE_MANUAL");
      return true;
    }
    if ( !enabled && modelElementContains( x, y, 400.0D, 260.0D ) ) {
      panel.addInspect(400.0D, 260.0D, this, "SGB_INDIVIDUAL_SERVING");
      return true;
    }
    if ( !enabled && modelElementContains( x, y, 400.0D, 280.0D ) ) {
      panel.addInspect(400.0D, 280.0D, this, "SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE");
      return true;
    }
    if ( !enabled && modelElementContains( x, y, 400.0D, 300.0D ) ) {
      panel.addInspect(400.0D, 300.0D, this, "SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA");
      return true;
    }
    return false;
  }
  @Override
  @MireMexInternalCodegenAPI
  public boolean onClickModelAt(com.miremex.engine.presentation.Panel panel, double x, double y, int mouseButton, boolean palette, boolean simulation) {
    // palette is passed as enabled, so inspection only happens outside the palette. Parameters are
    // checked before constants, and the superclass gets simulation forced to true.
    if ( inspectParameterAt( panel, x, y, palette ) ) {
      return true;
    }
    if ( inspectVariableAt( panel, x, y, palette ) ) {
      return true;
    }
    return super.onClickModelAt(panel, x, y, mouseButton, palette, true);
  }
  private PedGroup assembleGroup(T p) {
    // A new formation strategy is created for each group, and the agent is assembled as the sole,
    // leading member. Both flags are copied at this moment, so later changes to them leave
    // existing groups alone.
    PedGroupFormation pedGroupFormation = this.groupFormation.createStrategy();
    PedGroup newGroup = getSettings().getGroupManager().assemble(Collections.singleton(p), p, pedGroupFormation);
    newGroup.setServiceGroupBehavior(serviceGroupBehavior);
    newGroup.setSolidCancelling(solidCancelling);
    return newGroup;
  }
  private void startGroup(PedGroup group) {
    onBeginGrouping(group, (T) group.getLeader());
    // Counts groups when they start, so groups that are later cancelled or disassembled stay
    // counted.
    groupCount++;
  }
  private void endGroup(PedGroup group) {
    // Only the hook runs; clearing currentState or removing the group from openGroups is up to the
    // caller.
    onEndGrouping(group, (T) group.getLeader());
  }
  private GroupingState createState(PedGroup group) {
    GroupingState state = new GroupingState(group);
    // Only the field for the active mode is set; the others stay 0 from the constructor.
    switch ( groupingMode ) {
      case TIMEOUT:
        double timeout = groupingTimeout(SECOND);
        // Negative values are reported through error; zero is accepted for both durations, whereas
        // groupSize must be at least 1.
        if (timeout < 0) {
          error(Messages.ParameterError.PARAMETER_MUST_BE_GREATHER_THAN.format("groupingTimeout", 0));
        }
        state.timeout = timeout;
        break;
      case TIME_GAP:
        double timeGap = groupingTimeGap(SECOND);
        if (timeGap < 0) {
          error(Messages.ParameterError.PARAMETER_MUST_BE_GREATHER_THAN.format("groupingTimeGap", 0));
        }
        state.timeGap = timeGap;
        break;
      case SIZE_REACHED:
        int size = groupSize((T) state.group.getLeader());
        if (size <= 0) {
          error(Messages.ParameterError.PARAMETER_MUST_BE_GREATHER_THAN.format("groupSize", 0));
        }
        state.size = size;
        break;
      case CUSTOM:
        // CUSTOM groups are tracked in openGroups, and addPed returns before reaching this call in
        // that mode.
        throw new RuntimeException();
    }
    return state;
  }
  private void readObject( java.io.ObjectInputStream in ) throws java.io.IOException, ClassNotFoundException {
    // openGroups is transient, so it comes back empty; groups open at serialisation time are not
    // listed again by this method.
    in.defaultReadObject();
    openGroups = new LinkedList<>();
  }
  private void addAgentToGroup(PedGroup group, T p) {
    // Membership changes go through the group manager; the caller updates any counters.
    getSettings().getGroupManager().addPed(group, p);
  }
  final void cancelAgent( T p ) {
    // Agents that are not in an open group of this block are ignored, and onCancel fires only
    // after an actual removal.
    switch ( groupingMode ) {
      case SIZE_REACHED:
      case TIME_GAP:
      case TIMEOUT:
        // Only the single current group can be affected in these modes.
        if (currentState == null || !currentState.group.contains(p))
          return;

        PedGroup group = currentState.group;

        // Removing the last member disassembles the group and clears the state. The running timer
        // is reset so it does not fire later and read a null state.
        if (group.size() == 1) {
          getSettings().getGroupManager().disassemble(group);
          currentState = null;
          // SIZE_REACHED has no timer, so nothing is reset in that mode.
          switch(groupingMode) {
            case TIMEOUT: if (groupingTimeoutEvent.isActive()) groupingTimeoutEvent.reset(); break;
            case TIME_GAP: if (groupingTimeGapEvent.isActive()) groupingTimeGapEvent.reset(); break;
          }
        } else {
          getSettings().getGroupManager().removePed(group, p);
          // count follows the removal, so a SIZE_REACHED group of target 3 with 2 members needs
          // two more arrivals after one cancels.
          currentState.count--;
        }
        onCancel(p);
        break;
      case CUSTOM:
        // The agent's group is looked up from the agent itself; a closed group is left untouched
        // even if it came from this block.
        PedGroup customGroup = PedExtensionUtils.getGroup(p);
        if (customGroup == null) return;

        if (!openGroups.contains(customGroup)) return;

        // A single-member group is disassembled and unlisted, otherwise only the agent leaves;
        // either way the group stays closed or open as before.
        if (customGroup.size() == 1) {
          getSettings().getGroupManager().disassemble(customGroup);
          openGroups.remove(customGroup);
        } else {
          getSettings().getGroupManager().removePed(customGroup, p);
        }
        onCancel(p);
    }
  }
  /**
   * Counts groups started since creation, including cancelled ones.
   */
  protected long countGroups() {
    return groupCount;
  }
  /**
   * Incremented in startGroup; reset to zero in doCreate and setupPlainVariables_xjal.
   */
  private long groupCount;
  @MireMexInternalCodegenAPI
  @Override
  public boolean isPublicPresentationDefined()
  {
    return super.isPublicPresentationDefined();
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean isEmbeddedAgentPresentationVisible( Agent embeddedAgent )
  {
    return super.isEmbeddedAgentPresentationVisible( embeddedAgent );
  }

  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = -8493646971755429556L;

}
