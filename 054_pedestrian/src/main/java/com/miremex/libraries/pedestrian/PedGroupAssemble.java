/*
 * Runs a pedestrian flowchart block that collects arriving agents in a waiting area and lets them
 * leave once they have been formed into groups. It builds two inner blocks: a PedWait that holds
 * the agents, and a PedGroupAssemble_xjal that does the grouping and calls back into this block's
 * overridable methods. Its ports in, out and ccl are mapped onto the wait block's ports in
 * doCreate. An arriving agent reaches enterAgent through the wait block's onEnter. If it already
 * has a group, a zero-delay FreePedEvent frees it; otherwise the assembler takes it. When the
 * assembler ends a group, a zero-delay FreeGroupEvent calls onEndGrouping and then frees every
 * member from the wait. The required call order is construction (shapes, ports, inner blocks),
 * doCreate (configure and create the inner blocks, then map the ports), and doStart (start them).
 * The rest of the class is presentation: shape ids, switch tables over those ids, and drawing of
 * the block's model elements.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.processmodeling.InPort;
import com.miremex.libraries.processmodeling.ResourceCompatibleBlock;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A block that assembles pedestrians into groups.
 * Agents coming from the <b>in</b> port enter the waiting area and wait until the group is formed.
 * After assembling the group, it comes to the <b>out</b> port.
 */
public class PedGroupAssemble<T extends Agent> extends PedBlock_xjal implements ResourceCompatibleBlock, Iterable<T> {

    /**
     * Defines how groups are formed in terms of pedestrian movement
     */
    public PedConstants.GroupFormation  groupFormation;
    /**
     * Defines how queue serves group
     */
    public PedConstants.ServiceGroupBehaviorType serviceGroupBehavior;

    /**
     * Static, so it is shared by every instance; getParameterNames fills it on its first call and
     * returns the same array from then on.
     */
    @MireMexInternalCodegenAPI
    private static String[] parameterNamesCache;

    /**
     * Public aliases of the formation enum values, so model code can name them through the block;
     * drawPlainVariables also draws them and addPlainVariableInspect makes them inspectable.
     */
    public static final PedConstants.GroupFormation GROUP_FORMATION_SWARM = PedConstants.GroupFormation.SWARM;
    public static final PedConstants.GroupFormation GROUP_FORMATION_CHAIN = PedConstants.GroupFormation.CHAIN;
    public static final PedConstants.GroupFormation GROUP_FORMATION_FRONT = PedConstants.GroupFormation.FRONT;

    /**
     * Only these three grouping modes are public; CUSTOM is kept private below because
     * loadSettings rejects it as a direct groupingMode value.
     */
    public static final PedConstants.GroupingMode GROUPING_MODE_SIZE_REACHED = PedConstants.GroupingMode.SIZE_REACHED;
    public static final PedConstants.GroupingMode GROUPING_MODE_TIMEOUT = PedConstants.GroupingMode.TIMEOUT;
    public static final PedConstants.GroupingMode GROUPING_MODE_TIME_GAP = PedConstants.GroupingMode.TIME_GAP;
    /**
     * Compared by identity in loadSettings. CUSTOM reaches the inner assembler only through
     * effectiveGroupingMode, when assemblingMode is not BY_CONDITIONS.
     */
    private static final PedConstants.GroupingMode customGroupingMode= PedConstants.GroupingMode.CUSTOM;

    /**
     * Values of serviceGroupBehavior; applyGroupAssembleSettings and set_serviceGroupBehavior pass
     * them on unchanged to the inner assembler.
     */
    public static final PedConstants.ServiceGroupBehaviorType SGB_INDIVIDUAL_SERVING = PedConstants.ServiceGroupBehaviorType.INDIVIDUAL_SERVING;
    public static final PedConstants.ServiceGroupBehaviorType SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE =PedConstants.ServiceGroupBehaviorType.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE;
    public static final PedConstants.ServiceGroupBehaviorType SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA =PedConstants.ServiceGroupBehaviorType.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA;

    /**
     * With BY_CONDITIONS the inner assembler gets groupingMode as set; any other value makes
     * effectiveGroupingMode hand it CUSTOM instead.
     */
    public static final PedConstants.AssemblingMode ASSEMBLING_MODE_BY_CONDITIONS = PedConstants.AssemblingMode.BY_CONDITIONS;
    public static final PedConstants.AssemblingMode ASSEMBLING_MODE_BY_MATCHING = PedConstants.AssemblingMode.BY_MATCHING;

    /**
     * Chooses whether the assembling is performed by conditions or by matching
     */
    public PedConstants.AssemblingMode assemblingMode;

    /**
     * Determines what criteria the queue will use for the grouping.
     */
    public PedConstants.GroupingMode groupingMode;

    /**
     * The waiting block where pedestrians stay while groups are assembled.
     */
    public PedWait<T> pedWait;
    /**
     * Inner grouping engine built by instantiate_groupAssemble_xjal_xjal; its overridden callbacks
     * route group size, matching, finishing, timeout and time gap back to this block's methods.
     */
    public PedGroupAssemble_xjal<T> groupAssemble_xjal;

    /**
     * Default returns null; the wait block's locationArea override calls this for each agent
     * through getLocationArea, so a subclass override here decides the area per agent.
     */
    public AreaNode locationArea(T agent){
        return null;
    }

    /**
     * Read only by setParametersToDefaultValues; the same pattern holds for the other
     * _DefaultValue_xjal methods below.
     */
    @MireMexInternalCodegenAPI
    public PedConstants.AssemblingMode _assemblingMode_DefaultValue_xjal() {
        return ASSEMBLING_MODE_BY_CONDITIONS;
    }

    /**
     * Compares by identity, so setting the current value again returns at once without running any
     * hook. Otherwise the field is assigned before onChange_assemblingMode_xjal runs, so it
     * already holds the new value when that hook raises its error.
     */
    public void set_assemblingMode(PedConstants.AssemblingMode assemblingMode) {
        if( assemblingMode == this.assemblingMode ) return;
        PedConstants.AssemblingMode _old = this.assemblingMode;
        this.assemblingMode = assemblingMode;
        onChange_assemblingMode_xjal(_old);
        onChange();
    }

    /**
     * Passes the current value, not a previous one. The _xjal hook ignores its argument and errors
     * anyway, so calling this always reports the parameter as unchangeable.
     */
    protected void onChange_assemblingMode() {
        onChange_assemblingMode_xjal(this.assemblingMode);
    }

    /**
     * The error is raised unconditionally. assemblingMode is read when the inner assembler is
     * configured in doCreate, so a later change would not reach it.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_assemblingMode_xjal(PedConstants.AssemblingMode old) {
        error(Messages.ParameterError.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("assemblingMode"));
    }

    /**
     * Default used by setParametersToDefaultValues: groups close when their size is reached.
     */
    @MireMexInternalCodegenAPI
    public PedConstants.GroupingMode _groupingMode_DefaultValue_xjal() {
        return GROUPING_MODE_SIZE_REACHED;
    }

    /**
     * Same identity check and assign-then-hook order as set_assemblingMode; the hook below raises
     * an error for any actual change.
     */
    public void set_groupingMode(PedConstants.GroupingMode groupingMode) {
        if( groupingMode == this.groupingMode ) return;
        PedConstants.GroupingMode _old = this.groupingMode;
        this.groupingMode = groupingMode;
        onChange_groupingMode_xjal(_old);
        onChange();
    }

    /**
     * Passes the current value to the _xjal hook, which ignores it and errors.
     */
    protected void onChange_groupingMode() {
        onChange_groupingMode_xjal(this.groupingMode);
    }

    /**
     * groupingMode is copied into the inner assembler (through effectiveGroupingMode) and checked
     * by loadSettings, so it cannot change while the model runs.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_groupingMode_xjal(PedConstants.GroupingMode old) {
        error(Messages.ParameterError.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("groupingMode"));
    }

    /**
     * Draws a new exponential sample on every call, so each request from the inner assembler can
     * get a different timeout; the unit methods below treat the result as seconds.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
    public double groupingTimeout() {
        return exponential(12);
    }

    /**
     * Returns agent's parameter #groupingTimeout converted to the given time units
     * @param   newUnits   time units to convert to
     * @return  agent's parameter #groupingTimeout converted to the given time units
     */
    public final double groupingTimeout(TimeUnits newUnits){
        // Treats the raw value as seconds and converts it. For example, a raw value of 120 with
        // newUnits MINUTE gives 2.
        return TimeUnits.SECOND.convertTo(this.groupingTimeout(), newUnits);
    }

    /**
     * Returns time units for parameter #groupingTimeout code interface
     * @return  time units for parameter #groupingTimeout
     */
    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsForCodeOf_groupingTimeout() {
        return TimeUnits.SECOND;
    }

    /**
     * Returns time units for agent's parameter #groupingTimeout
     * @return  time units for agent's parameter #groupingTimeout
     */
    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsOf_groupingTimeout() {
        return TimeUnits.SECOND;
    }

    /**
     * Fixed at 2 by default; the unit methods treat it as seconds, and the inner assembler reads
     * it through groupingTimeGapSeconds.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
    public double groupingTimeGap() {
        return 2;
    }

    /**
     * Returns agent's parameter #groupingTimeGap converted to the given time units
     * @param   newUnits   time units to convert to
     * @return  agent's parameter #groupingTimeGap converted to the given time units
     */
    public final double groupingTimeGap(TimeUnits newUnits){
        // Converts the seconds value to newUnits. For example, the default 2 with MINUTE gives
        // 2/60, about 0.033.
        return TimeUnits.SECOND.convertTo(this.groupingTimeGap(), newUnits);
    }

    /**
     * Returns time units for parameter #groupingTimeGap code interface
     * @return  time units for parameter #groupingTimeGap
     */
    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsForCodeOf_groupingTimeGap() {
        return TimeUnits.SECOND;
    }

    /**
     * Returns time units for agent's parameter #groupingTimeGap
     * @return  time units for agent's parameter #groupingTimeGap
     */
    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsOf_groupingTimeGap() {
        return TimeUnits.SECOND;
    }


    /**
     * Default picks 2 or 3 from a discrete uniform draw on each call; the inner assembler reaches
     * it per agent through groupSizeOf.
     */
    public int groupSize(T agent){
        return uniform_discr(2,3);
    }

    /**
     * Reached from the inner assembler's isInSameGroup. With this default of false, no two agents
     * are reported as belonging together.
     */
    public boolean matchingCondition(PedGroup currentGroup, T a1, T a2){
        return false;
    }

    /**
     * Reached from the inner assembler's isGroupCreated with the group, its first added agent and
     * the current size; the default false never reports the assembly as finished by this rule.
     */
    public boolean isAssemblyFinished(PedGroup group, T firstAddedAgent, int currentGroupSize){
        return false;
    }

    @MireMexInternalCodegenAPI
    public PedConstants.GroupFormation _groupFormation_DefaultValue_xjal() {
        return GROUP_FORMATION_SWARM;
    }

    /**
     * Unlike the two mode setters, a change here is allowed: the hook copies the new value into
     * the inner assembler.
     */
    public void set_groupFormation(PedConstants.GroupFormation groupFormation) {
        if( groupFormation == this.groupFormation ) return;
        PedConstants.GroupFormation _old = this.groupFormation;
        this.groupFormation = groupFormation;
        onChange_groupFormation_xjal(_old);
        onChange();
    }

    /**
     * Re-sends the current field value to the inner assembler without comparing it to anything.
     */
    protected void onChange_groupFormation() {
        onChange_groupFormation_xjal(this.groupFormation);
    }

    /**
     * Uses the field, not the old argument, and needs groupAssemble_xjal to be built already;
     * constructors without an engine leave it null until instantiateBaseStructure_xjal runs.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_groupFormation_xjal(PedConstants.GroupFormation old) {
        PedConstants.GroupFormation x = this.groupFormation;
        this.groupAssemble_xjal.set_groupFormation(x);
    }

    @MireMexInternalCodegenAPI
    public PedConstants.ServiceGroupBehaviorType _serviceGroupBehavior_DefaultValue_xjal() {
        return SGB_INDIVIDUAL_SERVING;
    }

    /**
     * Identity check, then the field is assigned before the hook forwards it, as in
     * set_groupFormation.
     */
    public void set_serviceGroupBehavior(PedConstants.ServiceGroupBehaviorType serviceGroupBehavior) {
        if( serviceGroupBehavior == this.serviceGroupBehavior ) return;
        PedConstants.ServiceGroupBehaviorType _old = this.serviceGroupBehavior;
        this.serviceGroupBehavior = serviceGroupBehavior;
        onChange_serviceGroupBehavior_xjal(_old);
        onChange();
    }

    /**
     * Pushes the current value to the inner assembler again, even if nothing changed.
     */
    protected void onChange_serviceGroupBehavior() {
        onChange_serviceGroupBehavior_xjal(this.serviceGroupBehavior);
    }

    /**
     * Forwards the current field value; it needs groupAssemble_xjal to be non-null, like the
     * groupFormation hook.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_serviceGroupBehavior_xjal(PedConstants.ServiceGroupBehaviorType old) {
        PedConstants.ServiceGroupBehaviorType x = this.serviceGroupBehavior;
        this.groupAssemble_xjal.set_serviceGroupBehavior(x);
    }

    /**
     * Called from enterAgent before the agent is routed, so it runs for agents that already belong
     * to a group and for those that join the assembler.
     */
    public void onEnter(T agent) {
        // nothing happens
    }

    /**
     * Reached through beginGrouping when the inner assembler opens a new group with its first
     * agent.
     */
    public void onBeginGrouping(PedGroup group, T firstAddedAgent){
        // nothing happens
    }

    /**
     * Called from endGrouping with the group's leader, before any member is freed from the wait.
     */
    public void onEndGrouping(PedGroup group, T endGroupingAgent){
        // nothing happens
    }

    /**
     * Called through exitAgent when the wait block reports an exit; the group argument comes from
     * PedExtensionUtils.getGroup and may be null.
     */
    public void onExit(PedGroup group, T agent){
        // nothing happens
    }

    /**
     * Called after the inner assembler has already dropped the cancelled agent.
     */
    public void onCancel(T agent){
        // nothing happens
    }

    /**
     * Called only by the two remove methods, and only when the wait block returns a non-null
     * agent.
     */
    public void onRemove(T agent){
        // nothing happens
    }

    /**
     * Internal method that sets all parameters to their default values
     */
    @Override
    public void setParametersToDefaultValues() {
        // The parent's defaults are applied first, then this block's four enum parameters from
        // their _DefaultValue_xjal methods.
        super.setParametersToDefaultValues();
        this.assemblingMode = _assemblingMode_DefaultValue_xjal();
        this.groupingMode = _groupingMode_DefaultValue_xjal();
        this.groupFormation = _groupFormation_DefaultValue_xjal();
        this.serviceGroupBehavior = _serviceGroupBehavior_DefaultValue_xjal();
    }

    /**
     * With _doCall_ true the matching setter runs with its change hooks; for assemblingMode and
     * groupingMode this raises an error whenever the value differs. With false the field is
     * written directly with no hooks. Unknown names fall through to the parent. A value of the
     * wrong type throws ClassCastException at the cast.
     */
    @Override
    public boolean setParameter(String parameterName, Object value, boolean _doCall_) {
        switch (parameterName) {
            case "assemblingMode": {
                if( _doCall_) {
                    set_assemblingMode(( PedConstants.AssemblingMode)(value));
                } else {
                    this.assemblingMode = ( PedConstants.AssemblingMode)(value);
                }
                return true;
            }
            case "groupingMode": {
                if( _doCall_) {
                    set_groupingMode(( PedConstants.GroupingMode)(value));
                } else {
                    this.groupingMode = ( PedConstants.GroupingMode)(value);
                }
                return true;
            }
            case "groupFormation": {
                if( _doCall_) {
                    set_groupFormation(( PedConstants.GroupFormation)(value));
                } else {
                    this.groupFormation = ( PedConstants.GroupFormation)(value);
                }
                return true;
            }
            case "serviceGroupBehavior": {
                if( _doCall_) {
                    set_serviceGroupBehavior(( PedConstants.ServiceGroupBehaviorType)(value));
                } else {
                    this.serviceGroupBehavior = ( PedConstants.ServiceGroupBehaviorType)(value);
                }
                return true;
            }
        }
        return super.setParameter(parameterName, value, _doCall_);
    }

    /**
     * The method's type parameter T hides the class's T. The unchecked cast lets the caller choose
     * the result type, so a type mismatch appears only where the caller uses the result.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getParameter(String parameterName) {
        switch (parameterName) {
            case "assemblingMode": {
                return (T)(this.assemblingMode);
            }
            case "groupingMode": {
                return (T)(this.groupingMode);
            }
            case "groupFormation": {
                return (T)(this.groupFormation);
            }
            case "serviceGroupBehavior": {
                return (T)(this.serviceGroupBehavior);
            }
        }
        return super.getParameter(parameterName);
    }

    /**
     * The first call builds the list from the parent's names followed by the four own parameters.
     * Later calls return the same static array object, so a caller that changes its contents
     * changes what every later call sees.
     */
    @Override
    public String[] getParameterNames(){
        if( parameterNamesCache != null ) return parameterNamesCache;
        List<String> names = new ArrayList<>(Arrays.asList(super.getParameterNames()));
        names.add("assemblingMode");
        names.add("groupingMode");
        names.add("groupFormation");
        names.add("serviceGroupBehavior");
        parameterNamesCache = names.toArray(new String[names.size()]);
        return parameterNamesCache;
    }

    @SuppressWarnings("unchecked")
    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors(){
        // Built lazily on the first call from the parent's descriptors and this class, then kept
        // in the static field for all instances.
        if( elementDescriptors == null ) elementDescriptors = (Map)createElementDescriptors(super.getElementDesciptors(), PedGroupAssemble.class);
        return elementDescriptors;
    }

    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = null;


    @MireMexInternalCodegenAPI
    protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

    /**
     * Event that releases an assembled group
     */
    public static class FreeGroupEvent<T extends Agent> extends DynamicEvent {

        /**
         * The group handed to endGrouping when the event fires.
         */
        public PedGroup group;

        /**
         * Class constructor.
         * @param dblk owner of the event
         * @param delay delay after which the event is scheduled
         */
        public FreeGroupEvent(final PedGroupAssemble dblk, final double delay, PedGroup group){
            // Delegates with fromStart false, so the delay counts from the time the event is
            // created.
            this(dblk, delay, false, group);
        }

        /**
         * Class constructor.
         * @param dblk owner of the event
         * @param delay delay after which the event is scheduled
         * @param units Time units which delay is expressed in
         */
        public FreeGroupEvent(final PedGroupAssemble dblk, final double delay, final TimeUnits units, PedGroup group){
            // Same relative timing, with the delay given in the stated units.
            this(dblk, delay, units, false, group);
        }

        /**
         * Class constructor.
         * @param dblk owner of the event
         * @param timeout timeout of the event
         * @param fromStart does timeout count from the start of the model
         */
        public FreeGroupEvent(final PedGroupAssemble dblk, final double timeout, final boolean fromStart, PedGroup group){
            // The parent constructor receives the owner and timing; the group is stored afterwards
            // for use in execute.
            super(dblk, timeout, fromStart);
            this.group=group;
        }

        /**
         * Class constructor.
         * @param dblk owner of the event
         * @param timeout timeout of the event
         * @param units Time units which delay is expressed in
         * @param fromStart does timeout count from the start of the model
         */
        public FreeGroupEvent(final PedGroupAssemble dblk, final double timeout, final TimeUnits units, final boolean fromStart, PedGroup group){
            // Unit-aware form of the constructor above; the group is likewise stored after the
            // parent is set up.
            super(dblk, timeout, units, fromStart);
            this.group=group;
        }

        @MireMexInternalCodegenAPI
        private static final long serialVersionUID = 767902898943789528L;

        /**
         * Method calls event code
         */
        @Override
        @com.miremex.engine.MireMexInternalCodegenAPI
        @SuppressWarnings("unchecked")
        public void execute() {
            // The parent's execute runs first. The owner is then cast to PedGroupAssemble, so dblk
            // must be a block of this class.
            super.execute();
            ((PedGroupAssemble)getAgent())
                .on_FreeGroupEvent_xjal(this.group);
        }
    }

    /**
     * Relative-delay factory; scheduleFreeGroup calls it with 0 so the group is released at the
     * current model time.
     */
    public FreeGroupEvent create_FreeGroupEvent(final double timeout, PedGroup group) {
        return new FreeGroupEvent(this,timeout, group);
    }

    /**
     * Same as above with an explicit time unit for the delay.
     */
    public FreeGroupEvent create_FreeGroupEvent(final double timeout, final TimeUnits units, PedGroup group) {
        return new FreeGroupEvent(this,timeout,units,group);
    }

    @MireMexInternalAPI
    public FreeGroupEvent create_FreeGroupEvent_absoluteTime_xjal(final double timeout, PedGroup group) {
        return new FreeGroupEvent(this,timeout,true,group);
    }

    /**
     * Runs when a FreeGroupEvent fires: it calls the user hook and frees all members through
     * endGrouping.
     */
    @MireMexInternalCodegenAPI
    public void on_FreeGroupEvent_xjal(PedGroup group) {
        endGrouping(group);
    }

    /**
     * Event that releases a single pedestrian
     */
    public static class FreePedEvent<T extends Agent> extends DynamicEvent {

        /**
         * The agent that on_FreePedEvent_xjal frees from the wait block when the event fires.
         */
        public T ped;

        /**
         * Class constructor.
         * @param dblk owner of the event
         * @param delay delay after which the event is scheduled
         */
        public FreePedEvent(final PedGroupAssemble dblk, final double delay, T ped){
            // Relative delay, as in the matching FreeGroupEvent constructor.
            this(dblk, delay, false, ped);
        }

        /**
         * Class constructor.
         * @param dblk owner of the event
         * @param delay delay after which the event is scheduled
         * @param units Time units which delay is expressed in
         */
        public FreePedEvent(final PedGroupAssemble dblk, final double delay, final TimeUnits units, T ped){
            this(dblk, delay, units, false, ped);
        }

        /**
         * Class constructor.
         * @param dblk owner of the event
         * @param timeout timeout of the event
         * @param fromStart does timeout count from the start of the model
         */
        public FreePedEvent(final PedGroupAssemble dblk, final double timeout, final boolean fromStart, T ped){
            // The parent constructor receives the timing; the agent is stored after it.
            super(dblk, timeout, fromStart);
            this.ped=ped;
        }

        /**
         * Class constructor.
         * @param dblk owner of the event
         * @param timeout timeout of the event
         * @param units Time units which delay is expressed in
         * @param fromStart does timeout count from the start of the model
         */
        public FreePedEvent(final PedGroupAssemble dblk, final double timeout, final TimeUnits units, final boolean fromStart, T ped){
            super(dblk, timeout, units, fromStart);
            this.ped=ped;
        }

        @MireMexInternalCodegenAPI
        private static final long serialVersionUID = 767902899749292444L;

        /**
         * Method calls event code
         */
        @Override
        @com.miremex.engine.MireMexInternalCodegenAPI
        @SuppressWarnings("unchecked")
        public void execute() {
            // The parent's execute runs first, then the owning block frees the stored agent.
            super.execute();
            ((PedGroupAssemble)getAgent())
                .on_FreePedEvent_xjal(this.ped);
        }
    }

    /**
     * Relative-delay factory; enterAgent uses it with 0.
     */
    public FreePedEvent create_FreePedEvent(final double timeout, T ped) {
        return new FreePedEvent(this,timeout, ped);
    }

    public FreePedEvent create_FreePedEvent(final double timeout, final TimeUnits units, T ped) {
        return new FreePedEvent(this,timeout,units,ped);
    }

    @MireMexInternalAPI
    public FreePedEvent create_FreePedEvent_absoluteTime_xjal(final double timeout, T ped) {
        return new FreePedEvent(this,timeout,true,ped);
    }

    @MireMexInternalCodegenAPI
    public void on_FreePedEvent_xjal(T ped) {
        // Frees just this one agent from the wait, without touching the assembler.
        pedWait.free(ped);
    }

    /**
     * Matches the children by identity against the two inner block fields; anything else is named
     * by the parent.
     */
    @Override
    public String getNameOf(Agent child) {
        if (child == this.pedWait) return "pedWait";
        if (child == this.groupAssemble_xjal) return "groupAssemble_xjal";
        return super.getNameOf(child);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent child) {
        return super.getAnimationSettingsOf(child);
    }

    @Override
    public String getNameOf(AgentList<?> nestedAgentList) {
        return super.getNameOf(nestedAgentList);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> nestedAgentList) {
        return super.getAnimationSettingsOf(nestedAgentList);
    }

    /**
     * The wait block is an anonymous subclass whose callbacks feed back into this block: enter
     * goes to the grouping logic, exit to onExit with the agent's group, and cancel to the inner
     * block and then to onCancel. The user onEnter runs through enterAgent; onRemove is not called from here.
     */
    protected PedWait<T> instantiate_pedWait_xjal() {
        return new PedWait<T>(this.getEngine(), this, null) {
            // The area is asked for per agent through the outer block, so a subclass override of
            // locationArea takes effect inside the wait block.
            @Override public AreaNode locationArea(T agent) { return PedGroupAssemble.this.getLocationArea(agent); }

            // Every arrival in the wait block passes through enterAgent, where it is either
            // released or handed to the assembler.
            @Override public void onEnter(T agent) {
                PedGroupAssemble.this.enterAgent(agent);
            }

            @Override public void onExit(T agent) {
                PedGroupAssemble.this.exitAgent(agent);
            }

            // Goes through cancelAgent, so the assembler drops the agent before the user onCancel
            // hook runs.
            @Override public void onCancel(T agent) {
                PedGroupAssemble.this.cancelAgent(agent);
            }
        };
    }

    /**
     * Must run before createWait in doCreate, so the wait block is created with these settings in
     * place.
     */
    private void configureWait(PedWait<T> pedWait){
        applyWaitDefaults(pedWait);
    }

    @SuppressWarnings("unchecked")
    @MireMexInternalCodegenAPI
    private void createWait(PedWait<T> pedWait) {
        createWaitInternal(pedWait);
    }


    /**
     * Sets the wait block's settings to their own defaults, except delayType, which is fixed to
     * PedWait.DELAY_MANUAL; this block releases waiting agents itself by calling pedWait.free from
     * endGrouping and on_FreePedEvent_xjal.
     */
    @SuppressWarnings("unchecked")
    private static void applyWaitDefaults(PedWait pedWait){
        pedWait.locationType = pedWait._locationType_DefaultValue_xjal();
        pedWait.attractorChoice = pedWait._attractorChoice_DefaultValue_xjal();
        pedWait.delayType = PedWait.DELAY_MANUAL;
        pedWait.delayStartsWhen = pedWait._delayStartsWhen_DefaultValue_xjal();
        pedWait.maximumCapacity = pedWait._maximumCapacity_DefaultValue_xjal();
        pedWait.capacity = pedWait._capacity_DefaultValue_xjal();
        pedWait.targetReachTolerance = pedWait._targetReachTolerance_DefaultValue_xjal();
    }

    @SuppressWarnings("unchecked")
    @MireMexInternalCodegenAPI
    private static void createWaitInternal(PedWait pedWait) {
        pedWait.create();
    }

    /**
     * Each override routes the assembler's question or notice to this block through a private or
     * package-level wrapper, which then calls the public method a user may override.
     */
    protected PedGroupAssemble_xjal<T> instantiate_groupAssemble_xjal_xjal() {
        return new PedGroupAssemble_xjal<T>(this.getEngine(), this, null) {
            // The assembler asks whether a group is complete; the answer comes from
            // isAssemblyFinished.
            @Override public boolean isGroupCreated(PedGroup newGroup, T agent, int size) {
                return PedGroupAssemble.this.isAssemblyDone(newGroup, agent, size);
            }

            @Override public int groupSize(T agent) {
                return PedGroupAssemble.this.groupSizeOf(agent);
            }

            @SuppressWarnings("unchecked")
            @Override public boolean isInSameGroup(PedGroup group, T agent1, T agent2) {
                // The assembler's pair test is answered by matchingCondition with the group and
                // both agents.
                return PedGroupAssemble.this.matchesCondition(group, agent1, agent2);
            }

            // The user hook is not called here. Instead a zero-delay FreeGroupEvent is scheduled,
            // and its execution calls onEndGrouping and frees the members in a separate event at
            // the same model time.
            @Override public void onEndGrouping(PedGroup group, T agent) {
                PedGroupAssemble.this.scheduleFreeGroup(group);
            }

            // The value handed over is always converted to seconds, whatever units an override of
            // groupingTimeGap uses internally.
            @Override public double groupingTimeGap() {
                return PedGroupAssemble.this.groupingTimeGapSeconds();
            }

            @Override public void onBeginGrouping(PedGroup newGroup, T agent) {
                PedGroupAssemble.this.beginGrouping(newGroup, agent);
            }

            // Likewise converted to seconds; with the default, a fresh random sample is drawn for
            // each request.
            @Override public double groupingTimeout() {
                return PedGroupAssemble.this.groupingTimeoutSeconds();
            }
        };
    }

    /**
     * Runs before createGroupAssemble in doCreate, so the assembler is created with these
     * settings.
     */
    private void configureGroupAssemble(PedGroupAssemble_xjal<T> pedGroupAssemble_xjal){
        applyGroupAssembleSettings(pedGroupAssemble_xjal);
    }

    @MireMexInternalCodegenAPI
    private void createGroupAssemble(PedGroupAssemble_xjal<T> pedGroupAssemble_xjal) {
        createGroupAssembleInternal(pedGroupAssemble_xjal);
    }

    @SuppressWarnings("unchecked")
    @MireMexInternalCodegenAPI
    private static void createGroupAssembleInternal(PedGroupAssemble_xjal pedGroupAssemble_xjal) {
        pedGroupAssemble_xjal.create();
    }

    /**
     * Copies the parameters into the assembler, with groupingMode replaced by
     * effectiveGroupingMode. solidCancelling takes the assembler's own default, since this block
     * has no parameter for it.
     */
    private void applyGroupAssembleSettings(PedGroupAssemble_xjal<T> pedGroupAssemble_xjal){
        pedGroupAssemble_xjal.groupingMode = this.effectiveGroupingMode();
        pedGroupAssemble_xjal.groupFormation = this.groupFormation;
        pedGroupAssemble_xjal.serviceGroupBehavior = this.serviceGroupBehavior;
        pedGroupAssemble_xjal.solidCancelling = pedGroupAssemble_xjal._solidCancelling_DefaultValue_xjal();
    }

    /**
     * Indirection used by the wait block's locationArea override.
     */
    private AreaNode getLocationArea(T agent){
        return this.locationArea(agent);
    }

    /**
     * The user onEnter runs first. A non-null group from PedExtensionUtils.getGroup sends the
     * agent out through a zero-delay FreePedEvent, so its release happens in a later event rather
     * than inside this callback; any other agent is handed to the assembler.
     */
    private void enterAgent(T agent){
        this.onEnter(agent);
        // agents that already belong to a group are released right away
        if (PedExtensionUtils.getGroup(agent) != null)
            create_FreePedEvent(0, agent);
        else
            this.groupAssemble_xjal.addPed(agent);
    }

    /**
     * The group is looked up when the agent exits; for agents that passed through the assembler it
     * is the group that was formed here.
     */
    private void exitAgent(T agent){
        this.onExit(PedExtensionUtils.getGroup(agent), agent);
    }

    /**
     * The assembler's cancelAgent runs first, so by the time onCancel is called the agent no
     * longer counts in a group being assembled.
     */
    private void cancelAgent(T agent){
        this.groupAssemble_xjal.cancelAgent(agent);
        this.onCancel(agent);
    }

    /**
     * Converts the user's timeout to seconds for the inner assembler.
     */
    final double groupingTimeoutSeconds(){
        return this.groupingTimeout(TimeUnits.SECOND);
    }

    /**
     * Converts the user's time gap to seconds for the inner assembler.
     */
    final double groupingTimeGapSeconds(){
        return this.groupingTimeGap(TimeUnits.SECOND);
    }

    /**
     * Forwards to groupSize; the default gives 2 or 3.
     */
    final int groupSizeOf(T agent){
        return this.groupSize(agent);
    }

    /**
     * Forwards to matchingCondition, which is false by default.
     */
    private boolean matchesCondition(PedGroup group, T agent1, T agent2){
        return this.matchingCondition(group, agent1, agent2);
    }

    /**
     * Forwards to isAssemblyFinished, which is false by default.
     */
    private boolean isAssemblyDone(PedGroup group, T agent, int size){
        return this.isAssemblyFinished(group, agent, size);
    }

    /**
     * Called by the assembler's onBeginGrouping; calls the user hook with the new group and its
     * first agent.
     */
    final void beginGrouping(PedGroup group, T agent){
        this.onBeginGrouping(group, agent);
    }

    /**
     * A zero delay puts the release in its own event at the current time, after the assembler's
     * callback has returned.
     */
    private void scheduleFreeGroup(PedGroup group){
        this.create_FreeGroupEvent(0, group);
    }

    /**
     * Runs the parent's load first. It then refuses a groupingMode of CUSTOM, since CUSTOM is
     * reserved for assembling by matching, and only after that loads the assembler and then the
     * wait block.
     */
    @Override
    final void loadSettings(){
        super.loadSettings();
        if( this.groupingMode == customGroupingMode )
            error(Messages.ParameterError.PARAMETER_SHOULD_NOT_BE.format("groupingMode", "CUSTOM"));
        groupAssemble_xjal.loadSettings();
        pedWait.loadSettings();
    }

    /**
     * The user hook gets the leader, cast to T, while every member is still in the wait. The loop
     * then frees each member; the raw PedWait cast is needed because the group yields plain Agent
     * values.
     */
    @SuppressWarnings("unchecked")
    private void endGrouping(PedGroup group){
        this.onEndGrouping(group, (T) group.getLeader());
        for(Agent agent: group)
            ((PedWait) pedWait).free(agent);
    }

    /**
     * Removes an agent from waiting area.
     *
     * @param agent the agent to be removed
     */
    public void cancel(T agent) {
        pedWait.cancel(agent);
    }

    /**
     * Removes all agents from waiting area.
     */
    public void cancelAll() {
        pedWait.cancelAll();
    }


    /**
     * Returns current number of groups waiting in the waiting area.
     * This value can be seen in the statistics panel across the model's animation.
     *
     * @return current number of all groups in the queue and in the process of assembling.
     */
    public long countGroups(){
        return groupAssemble_xjal.countGroups();
    }

    /**
     * Returns current number of agents waiting in the waiting area.
     * This value can be seen in the statistics panel across the model's animation.
     *
     * @return current number of all agents in the group area.
     */
    public int size(){
        return pedWait.size();
    }

    /**
     * Returns current number of all agents in the group area calculated across all groups.
     * This value can be seen in the statistics panel across the model's animation.
     *
     * @return current number of all agents in the groups inside the block.
     */
    public long countPeds(){
        return pedWait.countPeds();
    }

    /**
     * @return info about the object.
     */
    @Override
    public String toString(){
        return Messages.BlockType.GROUP_ASSEMBLE.format(this.getFullName(),
            pedWait.enterBlock.in.count(),
            pedWait.exitBlock.out.count(),
            pedWait.cancelBlock.out.count(),
            size(),
            countGroups(),
            groupingMode.getMessage(),
            groupFormation.getMessage(),
            serviceGroupBehavior.getMessage()
        );
    }

    /**
     * For example, BY_CONDITIONS with TIME_GAP gives TIME_GAP; BY_MATCHING gives CUSTOM whatever
     * groupingMode holds.
     */
    private PedConstants.GroupingMode effectiveGroupingMode(){
        return (this.assemblingMode == ASSEMBLING_MODE_BY_CONDITIONS)
            ? this.groupingMode
            : PedConstants.GroupingMode.CUSTOM;
    }

    /**
     * If the port is this block's out or ccl, or one the wait block knows, the answer is the wait
     * block's in-port for its own out port; any other port gives null.
     */
    @MireMexInternalAPI
    public InPort getInPort(Port<?, ?> port){
        return (port == out || port == ccl || pedWait.getInPort(port) != null)
               ? pedWait.getInPort((Port) pedWait.out)
               : null;
    }

    /**
     * Iterates the agents in the wait block, in the order the wait block keeps them.
     */
    @java.lang.Override
    public Iterator<T> iterator() {
        return pedWait.iterator();
    }

    /**
     * Removes agent from waiting area and send it out via <b>out</b> port.
     *
     * @param agent the agent to be removed
     */
    @SuppressWarnings("unchecked")
    public Agent remove(Agent agent) {
        Agent result = pedWait.remove(agent, this);
        if(result != null) {
            this.onRemove((T) result);
            return result;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public Agent remove(Agent agent, FlowchartBlock returnBlock) {
        Agent result = pedWait.remove(agent, returnBlock);
        if(result != null) {
            this.onRemove((T) result);
            return result;
        }
        return null;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return super.isPublicPresentationDefined();
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }



/**
 * The three outer ports are created in the constructors and mapped onto the wait block's ports in
 * doCreate, so traffic passes straight through to it.
 */
public FlowchartMappedPort out;
public FlowchartMappedPort in;
public FlowchartMappedPort ccl;


/**
 * The labels share one bold font instance, and the five counters share one plain font instance
 * through the aliases below.
 */
@MireMexInternalCodegenAPI
protected static final Font _ParametersLabel1_Font = new Font("SansSerif", Font.BOLD, 16);
@MireMexInternalCodegenAPI
protected static final Font _FunctionsLabel1_Font = _ParametersLabel1_Font;
@MireMexInternalCodegenAPI
protected static final Font _VariablesLabel1_Font = _ParametersLabel1_Font;
@MireMexInternalCodegenAPI
protected static final Font _text_Font = new Font("SansSerif", Font.BOLD, 14);
@MireMexInternalCodegenAPI
protected static final Font _iconInfoOut_Font = new Font("SansSerif", Font.PLAIN, 10);
@MireMexInternalCodegenAPI
protected static final Font _iconInfoIn_Font = _iconInfoOut_Font;
@MireMexInternalCodegenAPI
protected static final Font _iconInfoOutCancel_Font = _iconInfoOut_Font;
@MireMexInternalCodegenAPI
protected static final Font _iconInfoSize_Font = _iconInfoOut_Font;
@MireMexInternalCodegenAPI
protected static final Font _iconInfoGroups_Font = _iconInfoOut_Font;

/**
 * Labels for the Parameters, Variables and Functions columns of the model-element view;
 * createShapes builds them hidden.
 */
protected ShapeText ParametersLabel1;
protected ShapeText FunctionsLabel1;
protected ShapeText VariablesLabel1;

/**
 * Fill colors for the flowchart panel and the icon; the last two hold the same value.
 */
protected static final Color _roundRectangle_Fill_Color = new Color(1838861618, true);
protected static final Color _iconBackground_Fill_Color = new Color(-13714642, true);
protected static final Color _iconBarActive_Fill_Color = new Color(-13714642, true);

/**
 * Persistent shapes made in createShapes; group2 wraps roundRectangle1, roundRectangle and text,
 * and is built later in doCreate.
 */
protected ShapeRoundedRectangle roundRectangle1;
protected ShapeRoundedRectangle roundRectangle;
protected ShapeText text;
protected ShapeGroup group2;
protected ShapePolyLine iconClickSensor;



/**
 * Shape ids with a leading underscore have objects returned by getPersistentShape; the others
 * exist only as ids, answered by the getShape switch methods.
 */
@MireMexInternalCodegenAPI
protected static final int _ParametersLabel1   = 2;
@MireMexInternalCodegenAPI
protected static final int _FunctionsLabel1    = 3;
@MireMexInternalCodegenAPI
protected static final int _VariablesLabel1    = 4;
@MireMexInternalCodegenAPI
protected static final int _roundRectangle1    = 5;
@MireMexInternalCodegenAPI
protected static final int _roundRectangle     = 6;
@MireMexInternalCodegenAPI
protected static final int _text               = 7;
@MireMexInternalCodegenAPI
protected static final int _group2             = 8;
@MireMexInternalCodegenAPI
protected static final int _iconClickSensor    = 9;
/**
 * Icon shape ids with no object behind them; their geometry, color, text and visibility come
 * entirely from the switch methods below.
 */
protected static final int iconInfoOut        = 10;
protected static final int iconInfoIn         = 11;
protected static final int iconInfoOutCancel  = 12;
protected static final int iconInfoSize       = 13;
protected static final int iconInfoGroups     = 14;
protected static final int iconInfo           = 15;
protected static final int iconBackground     = 16;
protected static final int iconBarActive      = 17;
protected static final int iconInfoButton     = 18;
protected static final int iconInfoButtonLine = 19;
protected static final int polyline3          = 20;
protected static final int iconLine3          = 21;
protected static final int oval               = 22;
protected static final int oval1              = 23;
protected static final int oval2              = 24;
protected static final int oval3              = 25;
protected static final int oval4              = 26;
protected static final int oval7              = 27;
protected static final int oval5              = 28;
protected static final int oval9              = 29;
protected static final int oval8              = 30;
protected static final int oval10             = 31;
protected static final int curve              = 32;
protected static final int polyline4          = 33;
protected static final int curve1             = 34;
protected static final int polyline5          = 35;
protected static final int iconMnemonic       = 36;
protected static final int indicatorCouldNotExit = 37;
protected static final int indicatorCouldNotExitCancel= 38;
protected static final int iconIndicators     = 39;

/**
 * One past the highest id used here (39).
 */
@MireMexInternalCodegenAPI
protected static final int _SHAPE_NEXT_ID_xjal = 40;

/**
 * Adds this block's labels and group2 to the parent's content for the root group, which
 * getShapeGroupContent returns for id 0.
 */
@MireMexInternalCodegenAPI
protected static final int[] _presentation_content = joinArrays_xjal(false, false, PedBlock_xjal._presentation_content, new int[]{
    _ParametersLabel1, _FunctionsLabel1, _VariablesLabel1, _group2
});
/**
 * The five counter texts placed inside the iconInfo group.
 */
@MireMexInternalCodegenAPI
protected static final int[] _iconInfo_content = {
    iconInfoOut, iconInfoIn, iconInfoOutCancel, iconInfoSize, iconInfoGroups
};
/**
 * The shapes that make up the iconMnemonic group drawn on the icon.
 */
@MireMexInternalCodegenAPI
protected static final int[] _iconMnemonic_content = {
    polyline3, iconLine3, oval, oval1, oval2, oval3, oval4, oval7, oval5, oval9, oval8, oval10, curve, polyline4, curve1, polyline5
};
/**
 * The two error indicators, which isShapeVisible shows only when the wait block's exit or cancel
 * output is in error.
 */
@MireMexInternalCodegenAPI
protected static final int[] _iconIndicators_content = {
    indicatorCouldNotExit, indicatorCouldNotExitCancel
};
/**
 * Each array is computed once when the class loads and the same instance is returned for every
 * draw.
 */
@MireMexInternalCodegenAPI
protected static final double[] _iconInfoButton_pointsDX = _iconInfoButton_pointsDX_xjal();
@MireMexInternalCodegenAPI
protected static final double[] _iconInfoButton_pointsDY = _iconInfoButton_pointsDY_xjal();
@MireMexInternalCodegenAPI
protected static final double[] _polyline3_pointsDX = _polyline3_pointsDX_xjal();
@MireMexInternalCodegenAPI
protected static final double[] _polyline3_pointsDY = _polyline3_pointsDY_xjal();
@MireMexInternalCodegenAPI
protected static final double[] _curve_pointsDX = _curve_pointsDX_xjal();
@MireMexInternalCodegenAPI
protected static final double[] _curve_pointsDY = _curve_pointsDY_xjal();
@MireMexInternalCodegenAPI
protected static final double[] _polyline4_pointsDX = _polyline4_pointsDX_xjal();
@MireMexInternalCodegenAPI
protected static final double[] _polyline4_pointsDY = _polyline4_pointsDY_xjal();
@MireMexInternalCodegenAPI
protected static final double[] _curve1_pointsDX = _curve1_pointsDX_xjal();
@MireMexInternalCodegenAPI
protected static final double[] _curve1_pointsDY = _curve1_pointsDY_xjal();
@MireMexInternalCodegenAPI
protected static final double[] _polyline5_pointsDX = _polyline5_pointsDX_xjal();
@MireMexInternalCodegenAPI
protected static final double[] _polyline5_pointsDY = _polyline5_pointsDY_xjal();

@MireMexInternalCodegenAPI
private static final long serialVersionUID = 767902899817519304L;


/**
 * Shapes come first, then the three ports, then the inner blocks. The ports are only mapped later,
 * in doCreate, once the inner blocks exist.
 */
public PedGroupAssemble(Engine engine, Agent owner, AgentList<? extends PedGroupAssemble> ownerPopulation){
    super(engine, owner, ownerPopulation);
    this.createShapes();
    this.out = new FlowchartMappedPort(this);
    this.in = new FlowchartMappedPort(this);
    this.ccl = new FlowchartMappedPort(this);
    this.instantiateBlocks();
}

@Override
@com.miremex.engine.MireMexInternalCodegenAPI
public void onOwnerChanged_xjal(){
    super.onOwnerChanged_xjal();
}

/**
 * The constructors without an engine do not build the inner blocks, so pedWait and
 * groupAssemble_xjal stay null until this method runs.
 */
@Override
@com.miremex.engine.MireMexInternalCodegenAPI
public void instantiateBaseStructure_xjal(){
    super.instantiateBaseStructure_xjal();
    this.instantiateBlocks();
}

@MireMexInternalCodegenAPI
private void instantiateBlocks(){
    // Each call makes new inner block objects, replacing any held in the fields.
    this.pedWait = this.instantiate_pedWait_xjal();
    this.groupAssemble_xjal = this.instantiate_groupAssemble_xjal_xjal();
}

@MireMexInternalCodegenAPI
private static void emptyStaticHook(){
}

/**
 * Parameters are left unset and no inner blocks are built here.
 */
public PedGroupAssemble(){
    this.createShapes();
    this.out = new FlowchartMappedPort(this);
    this.in = new FlowchartMappedPort(this);
    this.ccl = new FlowchartMappedPort(this);
}

/**
 * markParametersAreSet runs first, then the fields are written directly. The setters are bypassed,
 * so no change hook runs; the mode hooks would raise errors, and the forwarding hooks would meet a
 * null groupAssemble_xjal.
 */
public PedGroupAssemble(PedConstants.AssemblingMode assemblingMode, PedConstants.GroupingMode groupingMode,
        PedConstants.GroupFormation groupFormation, PedConstants.ServiceGroupBehaviorType serviceGroupBehavior){
    this.createShapes();
    this.out = new FlowchartMappedPort(this);
    this.in = new FlowchartMappedPort(this);
    this.ccl = new FlowchartMappedPort(this);
    markParametersAreSet();
    this.assemblingMode = assemblingMode;
    this.groupingMode = groupingMode;
    this.groupFormation = groupFormation;
    this.serviceGroupBehavior = serviceGroupBehavior;
}

@MireMexInternalCodegenAPI
private static void constructionHook(){
}

/**
 * Five vertices for the icon's click sensor outline; createShapes passes them with closed set to
 * true.
 */
@MireMexInternalCodegenAPI
protected static final double[] _iconClickSensor_pointsDX_xjal(){
    return new double[]{0, 0, 38, 38, 30};
}

@MireMexInternalCodegenAPI
protected static final double[] _iconClickSensor_pointsDY_xjal(){
    return new double[]{0, 28, 28, 8, 0};
}

/**
 * All z offsets are zero, so the sensor lies flat.
 */
@MireMexInternalCodegenAPI
protected static final double[] _iconClickSensor_pointsDZ_xjal(){
    return new double[]{0, 0, 0, 0, 0};
}

/**
 * Three points, (0,0), (10,10) and (10,0), form the closed triangle of the info button.
 */
@MireMexInternalCodegenAPI
protected static final double[] _iconInfoButton_pointsDX_xjal(){
    return new double[]{0, 10, 10};
}

@MireMexInternalCodegenAPI
protected static final double[] _iconInfoButton_pointsDY_xjal(){
    return new double[]{0, 10, 0};
}

/**
 * The polyline3 vertices are (0,0), (5,3) and (0,6).
 */
@MireMexInternalCodegenAPI
protected static final double[] _polyline3_pointsDX_xjal(){
    return new double[]{0, 5, 0};
}

@MireMexInternalCodegenAPI
protected static final double[] _polyline3_pointsDY_xjal(){
    return new double[]{0, 3, 6};
}

/**
 * Three control points each for curve and curve1, matching getShapeNPoints.
 */
@MireMexInternalCodegenAPI
protected static final double[] _curve_pointsDX_xjal(){
    return new double[]{0, 5.625, 11.125};
}

@MireMexInternalCodegenAPI
protected static final double[] _curve_pointsDY_xjal(){
    return new double[]{0, 1.5, 0.875};
}

@MireMexInternalCodegenAPI
protected static final double[] _polyline4_pointsDX_xjal(){
    return new double[]{0, 3.818352024847031, -0.25};
}

@MireMexInternalCodegenAPI
protected static final double[] _polyline4_pointsDY_xjal(){
    return new double[]{0, -2.054189970404596, -3};
}

@MireMexInternalCodegenAPI
protected static final double[] _curve1_pointsDX_xjal(){
    return new double[]{0, 4, 9.606874167178086};
}

@MireMexInternalCodegenAPI
protected static final double[] _curve1_pointsDY_xjal(){
    return new double[]{0, -3, -4.594612977589426};
}

@MireMexInternalCodegenAPI
protected static final double[] _polyline5_pointsDX_xjal(){
    return new double[]{0, 3.360725981995638, -1};
}

@MireMexInternalCodegenAPI
protected static final double[] _polyline5_pointsDY_xjal(){
    return new double[]{0, -2.4878240102000326, -2.5};
}

/**
 * Clicking iconInfo hides the counters and turns the sensor red. Clicking iconInfoButton toggles
 * them, turning the sensor gold when they become visible and red when hidden. Both return false,
 * the sensor returns true, and other ids go to the parent.
 */
@Override
@MireMexInternalCodegenAPI
public boolean onShapeClick(int shapeId, int index, double relx, double rely){
    switch(shapeId){
        case _iconClickSensor : return true;
        case iconInfo : {
            this.setCountersVisible(false);
            iconClickSensor.setFillColor(UtilitiesColor.red);
            return false;
        }
        case iconInfoButton : {
            this.setCountersVisible(!(this.isCountersVisible()));
            iconClickSensor.setFillColor((this.isCountersVisible())
            ? UtilitiesColor.gold
            : UtilitiesColor.red);
            return false;
        }
        default : return super.onShapeClick(shapeId, index, relx, rely);
    }
}

/**
 * The literal ids equal the constants: 0 is the root presentation group, 36 is iconMnemonic, 15 is
 * iconInfo and 39 is iconIndicators.
 */
@Override
@MireMexInternalCodegenAPI
public int[] getShapeGroupContent(int shapeId){
    switch(shapeId){
        case 0 : return _presentation_content;
        case 36 : return _iconMnemonic_content;
        case 15 : return _iconInfo_content;
        case 39 : return _iconIndicators_content;
        default : return super.getShapeGroupContent(shapeId);
    }
}

/**
 * Covers only the non-persistent icon shapes; persistent ones are named through
 * getNameOfShape_xjal.
 */
@Override
@MireMexInternalCodegenAPI
public String getNameOfShape(int shapeId){
    switch(shapeId){
        case iconInfoButton : return "iconInfoButton";
        case iconInfo : return "iconInfo";
        case iconInfoIn : return "iconInfoIn";
        case iconInfoOut : return "iconInfoOut";
        case iconInfoOutCancel : return "iconInfoOutCancel";
        case iconInfoSize : return "iconInfoSize";
        case iconInfoGroups : return "iconInfoGroups";
        case iconMnemonic : return "iconMnemonic";
        case iconIndicators : return "iconIndicators";
        case iconInfoButtonLine : return "iconInfoButtonLine";
        case polyline3 : return "polyline3";
        case iconLine3 : return "iconLine3";
        case oval : return "oval";
        case iconBackground : return "iconBackground";
        case iconBarActive : return "iconBarActive";
        case indicatorCouldNotExit : return "indicatorCouldNotExit";
        case indicatorCouldNotExitCancel : return "indicatorCouldNotExitCancel";
        case oval1 : return "oval1";
        case oval2 : return "oval2";
        case oval3 : return "oval3";
        case oval4 : return "oval4";
        case oval7 : return "oval7";
        case oval5 : return "oval5";
        case oval9 : return "oval9";
        case oval8 : return "oval8";
        case oval10 : return "oval10";
        case curve : return "curve";
        case polyline4 : return "polyline4";
        case curve1 : return "curve1";
        case polyline5 : return "polyline5";
        default : return super.getNameOfShape(shapeId);
    }
}

/**
 * Each kind returned here decides which of the geometry methods below apply to the id, such as
 * points for polylines and radii for ovals.
 */
@Override
@MireMexInternalCodegenAPI
public ShapeType getShapeType(int shapeId){
    switch(shapeId){
        case iconInfoButton : return SHAPE_POLYLINE;
        case iconInfo : return SHAPE_GROUP;
        case iconInfoIn : return SHAPE_TEXT;
        case iconInfoOut : return SHAPE_TEXT;
        case iconInfoOutCancel : return SHAPE_TEXT;
        case iconInfoSize : return SHAPE_TEXT;
        case iconInfoGroups : return SHAPE_TEXT;
        case iconMnemonic : return SHAPE_GROUP;
        case iconIndicators : return SHAPE_GROUP;
        case iconInfoButtonLine : return SHAPE_LINE;
        case polyline3 : return SHAPE_POLYLINE;
        case iconLine3 : return SHAPE_LINE;
        case oval : return SHAPE_OVAL;
        case iconBackground : return SHAPE_RECTANGLE;
        case iconBarActive : return SHAPE_RECTANGLE;
        case indicatorCouldNotExit : return SHAPE_OVAL;
        case indicatorCouldNotExitCancel : return SHAPE_OVAL;
        case oval1 : return SHAPE_OVAL;
        case oval2 : return SHAPE_OVAL;
        case oval3 : return SHAPE_OVAL;
        case oval4 : return SHAPE_OVAL;
        case oval7 : return SHAPE_OVAL;
        case oval5 : return SHAPE_OVAL;
        case oval9 : return SHAPE_OVAL;
        case oval8 : return SHAPE_OVAL;
        case oval10 : return SHAPE_OVAL;
        case curve : return SHAPE_CURVE;
        case polyline4 : return SHAPE_POLYLINE;
        case curve1 : return SHAPE_CURVE;
        case polyline5 : return SHAPE_POLYLINE;
        default : return super.getShapeType(shapeId);
    }
}

/**
 * The two indicators follow the error state of the wait block's exit and cancel outputs, read on
 * each redraw; iconInfo follows the counters flag that the info button toggles.
 */
@Override
@MireMexInternalCodegenAPI
public boolean isShapeVisible(int shapeId){
    switch(shapeId){
        case indicatorCouldNotExit : return this.pedWait.exitBlock.out.isError();
        case indicatorCouldNotExitCancel : return this.pedWait.cancelBlock.out.isError();
        case iconInfo : return this.isCountersVisible();
        default : return super.isShapeVisible(shapeId);
    }
}

/**
 * Fixed x positions for each icon shape.
 */
@Override
@MireMexInternalCodegenAPI
public double getShapeX(int shapeId, int index){
    switch(shapeId){
        case iconInfoButton : return 180;
        case iconInfo : return 150;
        case iconInfoIn : return -1;
        case iconInfoOut : return 41;
        case iconInfoOutCancel : return 29;
        case iconInfoSize : return 20;
        case iconInfoGroups : return 41;
        case iconMnemonic : return 171;
        case iconIndicators : return 150;
        case iconInfoButtonLine : return 180;
        case polyline3 : return 1;
        case iconLine3 : return -3;
        case oval : return 12.25;
        case iconBackground : return 150;
        case iconBarActive : return 150;
        case indicatorCouldNotExit : return 40;
        case indicatorCouldNotExitCancel : return 30;
        case oval1 : return 2.25;
        case oval2 : return 8.25;
        case oval3 : return 11.25;
        case oval4 : return 6.25;
        case oval7 : return -10.125;
        case oval5 : return -16;
        case oval9 : return -9.875;
        case oval8 : return -13.5;
        case oval10 : return -16.125;
        case curve : return -10.5;
        case polyline4 : return -1.625;
        case curve1 : return -8;
        case polyline5 : return -0.375;
        default : return super.getShapeX(shapeId, index);
    }
}

/**
 * Fixed y positions, as above.
 */
@Override
@MireMexInternalCodegenAPI
public double getShapeY(int shapeId, int index){
    switch(shapeId){
        case iconInfoButton : return -265;
        case iconInfo : return -250;
        case iconInfoIn : return 0;
        case iconInfoOut : return 0;
        case iconInfoOutCancel : return 14;
        case iconInfoSize : return -27;
        case iconInfoGroups : return -13;
        case iconMnemonic : return -247;
        case iconIndicators : return -250;
        case iconInfoButtonLine : return -265;
        case polyline3 : return 4;
        case iconLine3 : return 7;
        case oval : return -9.375;
        case iconBackground : return -265;
        case iconBarActive : return -265;
        case indicatorCouldNotExit : return 0;
        case indicatorCouldNotExitCancel : return 10;
        case oval1 : return -11.375;
        case oval2 : return -13.375;
        case oval3 : return -3.375;
        case oval4 : return -7.375;
        case oval7 : return -11.75;
        case oval5 : return -9.125;
        case oval9 : return 6.625;
        case oval8 : return -2.875;
        case oval10 : return 3.75;
        case curve : return -6.75;
        case polyline4 : return -4;
        case curve1 : return 2;
        case polyline5 : return -0.875;
        default : return super.getShapeY(shapeId, index);
    }
}

/**
 * 1.5707963267948966 is a quarter turn (pi/2), applied to five of the ovals.
 */
@Override
@MireMexInternalCodegenAPI
public double getShapeRotation(int shapeId, int index){
    switch(shapeId){
        case oval : return 1.5707963267948966;
        case oval1 : return 1.5707963267948966;
        case oval2 : return 1.5707963267948966;
        case oval3 : return 1.5707963267948966;
        case oval4 : return 1.5707963267948966;
        default : return super.getShapeRotation(shapeId, index);
    }
}

/**
 * Only a few shapes get a line color; the rest return null.
 */
@Override
@MireMexInternalCodegenAPI
public Color getShapeLineColor(int shapeId, int index){
    switch(shapeId){
        case iconBackground : return null;
        case iconBarActive : return null;
        case iconInfoButton : return null;
        case iconInfoButtonLine : return UtilitiesColor.white;
        case polyline3 : return null;
        case iconLine3 : return UtilitiesColor.gold;
        case oval : return null;
        case oval1 : return null;
        case oval2 : return null;
        case oval3 : return null;
        case oval4 : return null;
        case oval7 : return null;
        case oval5 : return null;
        case oval9 : return null;
        case oval8 : return null;
        case oval10 : return null;
        case curve : return UtilitiesColor.white;
        case polyline4 : return null;
        case curve1 : return UtilitiesColor.white;
        case polyline5 : return null;
        case indicatorCouldNotExit : return null;
        case indicatorCouldNotExitCancel : return null;
        default : return super.getShapeLineColor(shapeId, index);
    }
}

/**
 * iconBackground's fill depends on whether any agent has ever entered the wait block, as counted
 * by its enter block's in port; the other fills are constants.
 */
@Override
@MireMexInternalCodegenAPI
public Color getShapeFillColor(int shapeId, int index){
    switch(shapeId){
        case iconInfoIn : return UtilitiesColor.blue;
        case iconInfoOut : return UtilitiesColor.blue;
        case iconInfoOutCancel : return UtilitiesColor.blue;
        case iconInfoSize : return UtilitiesColor.blue;
        case iconInfoGroups : return UtilitiesColor.blue;
        case polyline3 : return UtilitiesColor.gold;
        case oval : return UtilitiesColor.white;
        case iconBackground : return PedColors.backgroundFill((this.pedWait.enterBlock.in.count()) > (0));
        case iconBarActive : return PedColors.activeFill;
        case indicatorCouldNotExit : return PedColors.couldNotExitFill;
        case indicatorCouldNotExitCancel : return PedColors.couldNotExitFill;
        case oval1 : return UtilitiesColor.white;
        case oval2 : return UtilitiesColor.white;
        case oval3 : return UtilitiesColor.white;
        case oval4 : return UtilitiesColor.red;
        case oval7 : return UtilitiesColor.white;
        case oval5 : return UtilitiesColor.white;
        case oval9 : return UtilitiesColor.white;
        case oval8 : return UtilitiesColor.white;
        case oval10 : return UtilitiesColor.white;
        case polyline4 : return UtilitiesColor.white;
        case polyline5 : return UtilitiesColor.white;
        case iconInfoButton : return PedColors.buttonFill;
        default : return super.getShapeFillColor(shapeId, index);
    }
}

/**
 * Every listed shape uses a solid line.
 */
@Override
@MireMexInternalCodegenAPI
public LineStyle getShapeLineStyle(int shapeId, int index){
    switch(shapeId){
        case oval : return LINE_STYLE_SOLID;
        case curve : return LINE_STYLE_SOLID;
        case oval1 : return LINE_STYLE_SOLID;
        case oval2 : return LINE_STYLE_SOLID;
        case oval3 : return LINE_STYLE_SOLID;
        case oval4 : return LINE_STYLE_SOLID;
        case oval7 : return LINE_STYLE_SOLID;
        case oval5 : return LINE_STYLE_SOLID;
        case oval9 : return LINE_STYLE_SOLID;
        case oval8 : return LINE_STYLE_SOLID;
        case oval10 : return LINE_STYLE_SOLID;
        case curve1 : return LINE_STYLE_SOLID;
        case polyline3 : return LINE_STYLE_SOLID;
        case polyline4 : return LINE_STYLE_SOLID;
        case polyline5 : return LINE_STYLE_SOLID;
        case indicatorCouldNotExit : return LINE_STYLE_SOLID;
        case indicatorCouldNotExitCancel : return LINE_STYLE_SOLID;
        case iconInfoButtonLine : return LINE_STYLE_SOLID;
        case iconBackground : return LINE_STYLE_SOLID;
        case iconBarActive : return LINE_STYLE_SOLID;
        case iconInfoButton : return LINE_STYLE_SOLID;
        case iconLine3 : return LINE_STYLE_SOLID;
        default : return super.getShapeLineStyle(shapeId, index);
    }
}

/**
 * The indicators get a line width of 0; the two polylines get 2 and iconLine3 gets 1.5.
 */
@Override
@MireMexInternalCodegenAPI
public double getShapeLineWidth(int shapeId, int index){
    switch(shapeId){
        case polyline5 : return 2;
        case polyline4 : return 2;
        case indicatorCouldNotExit : return 0;
        case indicatorCouldNotExitCancel : return 0;
        case iconLine3 : return 1.5;
        default : return super.getShapeLineWidth(shapeId, index);
    }
}

/**
 * iconInfoButtonLine runs 10 across and 10 down; iconLine3 is a horizontal 7-unit line.
 */
@Override
@MireMexInternalCodegenAPI
public double getShapeLineDx(int shapeId, int index){
    switch(shapeId){
        case iconInfoButtonLine : return 10;
        case iconLine3 : return 7;
        default : return super.getShapeLineDx(shapeId, index);
    }
}

@Override
@MireMexInternalCodegenAPI
public double getShapeLineDy(int shapeId, int index){
    switch(shapeId){
        case iconInfoButtonLine : return 10;
        case iconLine3 : return 0;
        default : return super.getShapeLineDy(shapeId, index);
    }
}

/**
 * iconBarActive's width comes from PedColors.barWidth, given this block, whether size() is above
 * zero and the full width of 40 that matches iconBackground.
 */
@Override
@MireMexInternalCodegenAPI
public double getShapeWidth(int shapeId, int index){
    switch(shapeId){
        case iconBackground : return 40;
        case iconBarActive : return PedColors.barWidth(this, (this.size()) > (0), 40);
        case oval : return 5;
        case oval1 : return 5;
        case oval2 : return 5;
        case oval3 : return 5;
        case oval4 : return 5;
        case oval7 : return 5;
        case oval5 : return 5;
        case oval9 : return 5;
        case oval8 : return 5;
        case oval10 : return 5;
        case indicatorCouldNotExit : return 12;
        case indicatorCouldNotExitCancel : return 12;
        default : return super.getShapeWidth(shapeId, index);
    }
}

/**
 * iconBackground and iconBarActive share a height of 30, so the bar lines up over the background.
 */
@Override
@MireMexInternalCodegenAPI
public double getShapeHeight(int shapeId, int index){
    switch(shapeId){
        case iconBackground : return 30;
        case iconBarActive : return 30;
        case oval : return 80;
        case oval1 : return 80;
        case oval2 : return 80;
        case oval3 : return 80;
        case oval4 : return 80;
        case oval7 : return 80;
        case oval5 : return 80;
        case oval9 : return 80;
        case oval8 : return 80;
        case oval10 : return 80;
        case indicatorCouldNotExit : return 20;
        case indicatorCouldNotExitCancel : return 20;
        default : return super.getShapeHeight(shapeId, index);
    }
}

/**
 * The X radius is half the width for each listed shape: 2.5 for the width-5 ovals and 6 for the
 * width-12 indicators.
 */
@Override
@MireMexInternalCodegenAPI
public double getShapeRadiusX(int shapeId, int index){
    switch(shapeId){
        case oval : return 2.5;
        case oval1 : return 2.5;
        case oval2 : return 2.5;
        case oval3 : return 2.5;
        case oval4 : return 2.5;
        case oval7 : return 2.5;
        case oval5 : return 2.5;
        case oval9 : return 2.5;
        case oval8 : return 2.5;
        case oval10 : return 2.5;
        case indicatorCouldNotExit : return 6;
        case indicatorCouldNotExitCancel : return 6;
        default : return super.getShapeRadiusX(shapeId, index);
    }
}

/**
 * Each listed shape reuses its X radius for Y, so changing getShapeRadiusX changes both.
 */
@Override
@MireMexInternalCodegenAPI
public double getShapeRadiusY(int shapeId, int index){
    switch(shapeId){
        case oval : return this.getShapeRadiusX(shapeId, index);
        case oval1 : return this.getShapeRadiusX(shapeId, index);
        case oval2 : return this.getShapeRadiusX(shapeId, index);
        case oval3 : return this.getShapeRadiusX(shapeId, index);
        case oval4 : return this.getShapeRadiusX(shapeId, index);
        case oval7 : return this.getShapeRadiusX(shapeId, index);
        case oval5 : return this.getShapeRadiusX(shapeId, index);
        case oval9 : return this.getShapeRadiusX(shapeId, index);
        case oval8 : return this.getShapeRadiusX(shapeId, index);
        case oval10 : return this.getShapeRadiusX(shapeId, index);
        case indicatorCouldNotExit : return this.getShapeRadiusX(shapeId, index);
        case indicatorCouldNotExitCancel : return this.getShapeRadiusX(shapeId, index);
        default : return super.getShapeRadiusY(shapeId, index);
    }
}

/**
 * Each count of 3 matches the length of that shape's point arrays.
 */
@Override
@MireMexInternalCodegenAPI
public int getShapeNPoints(int shapeId, int index){
    switch(shapeId){
        case iconInfoButton : return 3;
        case polyline3 : return 3;
        case polyline4 : return 3;
        case polyline5 : return 3;
        case curve : return 3;
        case curve1 : return 3;
        default : return super.getShapeNPoints(shapeId, index);
    }
}

/**
 * Only the info button is closed, which makes it a filled triangle.
 */
@Override
@MireMexInternalCodegenAPI
public boolean isShapeClosed(int shapeId, int index){
    switch(shapeId){
        case iconInfoButton : return true;
        default : return super.isShapeClosed(shapeId, index);
    }
}

/**
 * Returns the cached static arrays, so a caller that modifies one changes it for later draws.
 */
@Override
@MireMexInternalCodegenAPI
public double[] getShapePointsDx(int shapeId, int index){
    switch(shapeId){
        case iconInfoButton : return _iconInfoButton_pointsDX;
        case polyline3 : return _polyline3_pointsDX;
        case polyline4 : return _polyline4_pointsDX;
        case polyline5 : return _polyline5_pointsDX;
        case curve : return _curve_pointsDX;
        case curve1 : return _curve1_pointsDX;
        default : return super.getShapePointsDx(shapeId, index);
    }
}

@Override
@MireMexInternalCodegenAPI
public double[] getShapePointsDy(int shapeId, int index){
    switch(shapeId){
        case iconInfoButton : return _iconInfoButton_pointsDY;
        case polyline3 : return _polyline3_pointsDY;
        case polyline4 : return _polyline4_pointsDY;
        case polyline5 : return _polyline5_pointsDY;
        case curve : return _curve_pointsDY;
        case curve1 : return _curve1_pointsDY;
        default : return super.getShapePointsDy(shapeId, index);
    }
}

/**
 * The counters are read live on each redraw: the mapped port counts, the wait block's size and the
 * assembler's group count.
 */
@Override
@MireMexInternalCodegenAPI
public Object getShapeText(int shapeId, int index){
    switch(shapeId){
        case iconInfoIn : return this.in.count();
        case iconInfoOut : return this.out.count();
        case iconInfoOutCancel : return this.ccl.count();
        case iconInfoSize : return this.size();
        case iconInfoGroups : return this.countGroups();
        default : return super.getShapeText(shapeId, index);
    }
}

@Override
@MireMexInternalCodegenAPI
public Font getShapeFont(int shapeId, int index){
    switch(shapeId){
        case iconInfoOut : return _iconInfoOut_Font;
        case iconInfoIn : return _iconInfoIn_Font;
        case iconInfoOutCancel : return _iconInfoOutCancel_Font;
        case iconInfoSize : return _iconInfoSize_Font;
        case iconInfoGroups : return _iconInfoGroups_Font;
        default : return super.getShapeFont(shapeId, index);
    }
}

/**
 * in and ccl are right-aligned, out and groups left-aligned, and size is centered.
 */
@Override
@MireMexInternalCodegenAPI
public TextAlignment getShapeTextAlignment(int shapeId, int index){
    switch(shapeId){
        case iconInfoIn : return ALIGNMENT_RIGHT;
        case iconInfoOut : return ALIGNMENT_LEFT;
        case iconInfoOutCancel : return ALIGNMENT_RIGHT;
        case iconInfoSize : return ALIGNMENT_CENTER;
        case iconInfoGroups : return ALIGNMENT_LEFT;
        default : return super.getShapeTextAlignment(shapeId, index);
    }
}

/**
 * Called from every constructor. createShapeGroup, run later from doCreate, wraps roundRectangle1,
 * roundRectangle and text from here, so this must run first.
 */
@MireMexInternalCodegenAPI
private void createShapes(){
    this.ParametersLabel1 = new ShapeText(SHAPE_DRAW_2D, false, 70, 60, 0, 0, UtilitiesColor.gray, "Parameters", _ParametersLabel1_Font, ALIGNMENT_LEFT);
    this.FunctionsLabel1 = new ShapeText(SHAPE_DRAW_2D, false, 670, 60, 0, 0, UtilitiesColor.gray, "Functions", _FunctionsLabel1_Font, ALIGNMENT_LEFT);
    this.VariablesLabel1 = new ShapeText(SHAPE_DRAW_2D, false, 370, 60, 0, 0, UtilitiesColor.gray, "Variables", _VariablesLabel1_Font, ALIGNMENT_LEFT);
    this.roundRectangle1 = new ShapeRoundedRectangle(true, -350, -190, 0, null, UtilitiesColor.oliveDrab, 250, 30, 10, 1, LINE_STYLE_SOLID);
    this.roundRectangle1.setVisible(false);
    this.roundRectangle = new ShapeRoundedRectangle(true, -350, -190, 0, UtilitiesColor.black, _roundRectangle_Fill_Color, 250, 280, 10, 1, LINE_STYLE_SOLID);
    this.roundRectangle.setVisible(false);
    this.text = new ShapeText(SHAPE_DRAW_2D, true, -340, -184, 0, 0, UtilitiesColor.white, "Flowchart", _text_Font, ALIGNMENT_LEFT);
    this.text.setVisible(false);
    // An empty anonymous subclass of ShapePolyLine, filled red at first; onShapeClick changes its
    // fill color.
    this.iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 151, -264, 0, null, UtilitiesColor.red, 5, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10, 1, LINE_STYLE_SOLID) {
    };
}

/**
 * Built in doCreate, after createShapes, from three shapes that are already hidden; the group is
 * hidden as well.
 */
@MireMexInternalCodegenAPI
private void createShapeGroup(){
    this.group2 = new ShapeGroup(this, SHAPE_DRAW_2D, false, 400, -140, 0, 0, new Object[]{this.roundRectangle1, this.roundRectangle, this.text});
    this.group2.setVisible(false);
}

/**
 * Maps the persistent ids to the objects created in createShapes and createShapeGroup.
 */
@Override
@MireMexInternalCodegenAPI
public Object getPersistentShape(int shapeId){
    switch(shapeId){
        case _ParametersLabel1 : return this.ParametersLabel1;
        case _FunctionsLabel1 : return this.FunctionsLabel1;
        case _VariablesLabel1 : return this.VariablesLabel1;
        case _iconClickSensor : return this.iconClickSensor;
        case _group2 : return this.group2;
        case _roundRectangle1 : return this.roundRectangle1;
        case _roundRectangle : return this.roundRectangle;
        case _text : return this.text;
        default : return super.getPersistentShape(shapeId);
    }
}

/**
 * A null shape gives null. Otherwise each persistent field is checked in turn and the first name
 * found is returned; an exception during the checks gives null, and no match falls through to the
 * parent.
 */
@Override
@MireMexInternalCodegenAPI
public String getNameOfShape_xjal(Object persistentShape){
    if((persistentShape) == (null))
        return null;
    try{
        String name;
        {
            name = this.checkNameOfShape_xjal(persistentShape, this.ParametersLabel1, "ParametersLabel1");
            if((null) != (name))
                return name;
            name = this.checkNameOfShape_xjal(persistentShape, this.FunctionsLabel1, "FunctionsLabel1");
            if((null) != (name))
                return name;
            name = this.checkNameOfShape_xjal(persistentShape, this.VariablesLabel1, "VariablesLabel1");
            if((null) != (name))
                return name;
            name = this.checkNameOfShape_xjal(persistentShape, this.roundRectangle1, "roundRectangle1");
            if((null) != (name))
                return name;
            name = this.checkNameOfShape_xjal(persistentShape, this.roundRectangle, "roundRectangle");
            if((null) != (name))
                return name;
            name = this.checkNameOfShape_xjal(persistentShape, this.text, "text");
            if((null) != (name))
                return name;
            name = this.checkNameOfShape_xjal(persistentShape, this.group2, "group2");
            if((null) != (name))
                return name;
            name = this.checkNameOfShape_xjal(persistentShape, this.iconClickSensor, "iconClickSensor");
            if((null) != (name))
                return name;
        }
    }catch(Exception e){
        return null;
    }
    return super.getNameOfShape_xjal(persistentShape);
}

/**
 * Skipped when drawing a static thumbnail. The coordinates match those tested in addPortInspect.
 */
@MireMexInternalCodegenAPI
private void drawPorts(Panel panel, Graphics2D graphics, boolean thumbnail, boolean staticContent){
    if(((staticContent) && (thumbnail)))
        return;
    this.drawPort(panel, graphics, 190, -250, 10, 0, null, this.out);
    this.drawPort(panel, graphics, 150, -250, -20, 0, null, this.in);
    this.drawPort(panel, graphics, 180, -240, 10, 0, null, this.ccl);
}

/**
 * Nothing is drawn in thumbnails. Value parameters pass their field and 0; code-type parameters
 * pass null and 4096. The y positions must match those in addParameterInspect.
 */
@MireMexInternalCodegenAPI
private void drawParameters(Panel panel, Graphics2D graphics, boolean thumbnail){
    if(!(((thumbnail))))
        this.drawParameter(panel, graphics, 100, 100, 10, 0, "locationArea", null, 4096);
    if(!(((thumbnail))))
        this.drawParameter(panel, graphics, 100, 130, 10, 0, "assemblingMode", this.assemblingMode, 0);
    if(!(((thumbnail))))
        this.drawParameter(panel, graphics, 100, 150, 10, 0, "groupingMode", this.groupingMode, 0);
    if(!(((thumbnail))))
        this.drawParameter(panel, graphics, 100, 170, 10, 0, "groupingTimeout", null, 4096);
    if(!(((thumbnail))))
        this.drawParameter(panel, graphics, 100, 190, 10, 0, "groupingTimeGap", null, 4096);
    if(!(((thumbnail))))
        this.drawParameter(panel, graphics, 100, 210, 10, 0, "groupSize", null, 4096);
    if(!(((thumbnail))))
        this.drawParameter(panel, graphics, 100, 230, 10, 0, "matchingCondition", null, 4096);
    if(!(((thumbnail))))
        this.drawParameter(panel, graphics, 100, 250, 10, 0, "isAssemblyFinished", null, 4096);
    if(!(((thumbnail))))
        this.drawParameter(panel, graphics, 100, 270, 10, 0, "groupFormation", this.groupFormation, 0);
    if(!(((thumbnail))))
        this.drawParameter(panel, graphics, 100, 290, 10, 0, "serviceGroupBehavior", this.serviceGroupBehavior, 0);
    if(!(((thumbnail))))
        this.drawParameter(panel, graphics, 100, 320, 10, 0, "onEnter", null, 4096);
    if(!(((thumbnail))))
        this.drawParameter(panel, graphics, 100, 340, 10, 0, "onBeginGrouping", null, 4096);
    if(!(((thumbnail))))
        this.drawParameter(panel, graphics, 100, 360, 10, 0, "onEndGrouping", null, 4096);
    if(!(((thumbnail))))
        this.drawParameter(panel, graphics, 100, 380, 10, 0, "onExit", null, 4096);
    if(!(((thumbnail))))
        this.drawParameter(panel, graphics, 100, 400, 10, 0, "onCancel", null, 4096);
    if(!(((thumbnail))))
        this.drawParameter(panel, graphics, 100, 420, 10, 0, "onRemove", null, 4096);
}

/**
 * Constants are listed at x 400, at the same y positions that addPlainVariableInspect tests.
 */
@MireMexInternalCodegenAPI
private void drawPlainVariables(Panel panel, Graphics2D graphics, boolean thumbnail){
    if(!(((thumbnail))))
        this.drawPlainVariable(panel, graphics, 400, 100, 10, 0, "GROUP_FORMATION_SWARM", GROUP_FORMATION_SWARM, true);
    if(!(((thumbnail))))
        this.drawPlainVariable(panel, graphics, 400, 120, 10, 0, "GROUP_FORMATION_CHAIN", GROUP_FORMATION_CHAIN, true);
    if(!(((thumbnail))))
        this.drawPlainVariable(panel, graphics, 400, 140, 10, 0, "GROUP_FORMATION_FRONT", GROUP_FORMATION_FRONT, true);
    if(!(((thumbnail))))
        this.drawPlainVariable(panel, graphics, 400, 170, 10, 0, "GROUPING_MODE_SIZE_REACHED", GROUPING_MODE_SIZE_REACHED, true);
    if(!(((thumbnail))))
        this.drawPlainVariable(panel, graphics, 400, 190, 10, 0, "GROUPING_MODE_TIMEOUT", GROUPING_MODE_TIMEOUT, true);
    if(!(((thumbnail))))
        this.drawPlainVariable(panel, graphics, 400, 210, 10, 0, "GROUPING_MODE_TIME_GAP", GROUPING_MODE_TIME_GAP, true);
    if(!(((thumbnail))))
        this.drawPlainVariable(panel, graphics, 400, 240, 10, 0, "SGB_INDIVIDUAL_SERVING", SGB_INDIVIDUAL_SERVING, true);
    if(!(((thumbnail))))
        this.drawPlainVariable(panel, graphics, 400, 260, 10, 0, "SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE", SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE, true);
    if(!(((thumbnail))))
        this.drawPlainVariable(panel, graphics, 400, 280, 10, 0, "SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA", SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA, true);
    if(!(((thumbnail))))
        this.drawPlainVariable(panel, graphics, 400, 310, 10, 0, "ASSEMBLING_MODE_BY_CONDITIONS", ASSEMBLING_MODE_BY_CONDITIONS, true);
    if(!(((thumbnail))))
        this.drawPlainVariable(panel, graphics, 400, 330, 10, 0, "ASSEMBLING_MODE_BY_MATCHING", ASSEMBLING_MODE_BY_MATCHING, true);
}

/**
 * remove appears twice, once for each overload, at y 250 and 270.
 */
@MireMexInternalCodegenAPI
private void drawFunctions(Panel panel, Graphics2D graphics, boolean thumbnail){
    if(!(((thumbnail))))
        this.drawFunction(panel, graphics, 700, 170, 10, 0, "cancel");
    if(!(((thumbnail))))
        this.drawFunction(panel, graphics, 700, 190, 10, 0, "cancelAll");
    if(!(((thumbnail))))
        this.drawFunction(panel, graphics, 700, 140, 10, 0, "countGroups");
    if(!(((thumbnail))))
        this.drawFunction(panel, graphics, 700, 100, 10, 0, "size");
    if(!(((thumbnail))))
        this.drawFunction(panel, graphics, 700, 120, 10, 0, "countPeds");
    if(!(((thumbnail))))
        this.drawFunction(panel, graphics, 700, 220, 10, 0, "iterator");
    if(!(((thumbnail))))
        this.drawFunction(panel, graphics, 700, 250, 10, 0, "remove");
    if(!(((thumbnail))))
        this.drawFunction(panel, graphics, 700, 270, 10, 0, "remove");
}

/**
 * The parent always draws with staticContent true; this block's ports then honor the real
 * staticContent flag.
 */
@Override
@MireMexInternalCodegenAPI
public void drawModelElements(Panel panel, Graphics2D graphics, boolean thumbnail, boolean staticContent){
    super.drawModelElements(panel, graphics, thumbnail, true);
    this.drawPorts(panel, graphics, thumbnail, staticContent);
    this.drawParameters(panel, graphics, thumbnail);
    this.drawPlainVariables(panel, graphics, thumbnail);
    this.drawFunctions(panel, graphics, thumbnail);
}

/**
 * Only the four enum parameters are inspectable, at the same positions that drawParameters uses;
 * thumbnails never match.
 */
@MireMexInternalCodegenAPI
private boolean addParameterInspect(Panel panel, double x, double y, boolean thumbnail){
    if(!(thumbnail) && this.modelElementContains(x, y, 100, 130)){
        panel.addInspect(100, 130, this, "assemblingMode");
        return true;
    }
    if(!(thumbnail) && this.modelElementContains(x, y, 100, 150)){
        panel.addInspect(100, 150, this, "groupingMode");
        return true;
    }
    if(!(thumbnail) && this.modelElementContains(x, y, 100, 270)){
        panel.addInspect(100, 270, this, "groupFormation");
        return true;
    }
    if(!(thumbnail) && this.modelElementContains(x, y, 100, 290)){
        panel.addInspect(100, 290, this, "serviceGroupBehavior");
        return true;
    }
    return false;
}

/**
 * Each constant can be inspected at the position where drawPlainVariables draws it.
 */
@MireMexInternalCodegenAPI
private boolean addPlainVariableInspect(Panel panel, double x, double y, boolean thumbnail){
    if(!(thumbnail) && this.modelElementContains(x, y, 400, 100)){
        panel.addInspect(400, 100, this, "GROUP_FORMATION_SWARM");
        return true;
    }
    if(!(thumbnail) && this.modelElementContains(x, y, 400, 120)){
        panel.addInspect(400, 120, this, "GROUP_FORMATION_CHAIN");
        return true;
    }
    if(!(thumbnail) && this.modelElementContains(x, y, 400, 140)){
        panel.addInspect(400, 140, this, "GROUP_FORMATION_FRONT");
        return true;
    }
    if(!(thumbnail) && this.modelElementContains(x, y, 400, 170)){
        panel.addInspect(400, 170, this, "GROUPING_MODE_SIZE_REACHED");
        return true;
    }
    if(!(thumbnail) && this.modelElementContains(x, y, 400, 190)){
        panel.addInspect(400, 190, this, "GROUPING_MODE_TIMEOUT");
        return true;
    }
    if(!(thumbnail) && this.modelElementContains(x, y, 400, 210)){
        panel.addInspect(400, 210, this, "GROUPING_MODE_TIME_GAP");
        return true;
    }
    if(!(thumbnail) && this.modelElementContains(x, y, 400, 240)){
        panel.addInspect(400, 240, this, "SGB_INDIVIDUAL_SERVING");
        return true;
    }
    if(!(thumbnail) && this.modelElementContains(x, y, 400, 260)){
        panel.addInspect(400, 260, this, "SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE");
        return true;
    }
    if(!(thumbnail) && this.modelElementContains(x, y, 400, 280)){
        panel.addInspect(400, 280, this, "SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA");
        return true;
    }
    if(!(thumbnail) && this.modelElementContains(x, y, 400, 310)){
        panel.addInspect(400, 310, this, "ASSEMBLING_MODE_BY_CONDITIONS");
        return true;
    }
    if(!(thumbnail) && this.modelElementContains(x, y, 400, 330)){
        panel.addInspect(400, 330, this, "ASSEMBLING_MODE_BY_MATCHING");
        return true;
    }
    return false;
}

/**
 * Not active for static thumbnails; the three positions match drawPorts.
 */
@MireMexInternalCodegenAPI
private boolean addPortInspect(Panel panel, double x, double y, boolean thumbnail, boolean staticContent){
    if(((staticContent) && (thumbnail)))
        return false;
    if(this.modelElementContains(x, y, 190, -250)){
        panel.addInspect(190, -250, this, "out");
        return true;
    }
    if(this.modelElementContains(x, y, 150, -250)){
        panel.addInspect(150, -250, this, "in");
        return true;
    }
    if(this.modelElementContains(x, y, 180, -240)){
        panel.addInspect(180, -240, this, "ccl");
        return true;
    }
    return false;
}

/**
 * The checks run in order (parameters, constants, ports), and the first hit wins; otherwise the
 * parent handles the click with staticContent true.
 */
@Override
@MireMexInternalCodegenAPI
public boolean onClickModelAt(Panel panel, double x, double y, int mouseModifiers, boolean thumbnail, boolean staticContent){
    if(this.addParameterInspect(panel, x, y, thumbnail))
        return true;
    if(this.addPlainVariableInspect(panel, x, y, thumbnail))
        return true;
    if(this.addPortInspect(panel, x, y, thumbnail, staticContent))
        return true;
    return super.onClickModelAt(panel, x, y, mouseModifiers, thumbnail, true);
}

/**
 * Matches ports by identity to the three mapped port fields; anything else goes to the parent.
 */
@Override
@MireMexInternalCodegenAPI
public String getNameOf(Port<?, ?> port){
    if(port == this.out){
        return "out";
    }
    else if(port == this.in){
        return "in";
    }
    else if(port == this.ccl){
        return "ccl";
    }
    else{
        return super.getNameOf(port);
    }
}


/**
 * The inner blocks are configured and created before the outer ports are mapped onto their ports.
 * Each block's configure step precedes its create step, and the initial conditions come last.
 */
@Override
@MireMexInternalCodegenAPI
public void doCreate(){
    super.doCreate();
    this.createShapeGroup();
    // The icon gets the persistent click sensor object together with the ids of the non-persistent
    // icon shapes.
    this.icon.initialize_xjal(true, true, new Object[]{this.iconClickSensor, iconInfo, iconBackground, iconBarActive, iconInfoButton, iconInfoButtonLine, iconMnemonic, iconIndicators});
    this.configureWait(this.pedWait);
    this.createWait(this.pedWait);
    this.configureGroupAssemble(this.groupAssemble_xjal);
    this.createGroupAssemble(this.groupAssemble_xjal);
    this.in.map(this.pedWait.in);
    this.out.map(this.pedWait.out);
    this.ccl.map(this.pedWait.ccl);
    setupInitialConditions_xjal(PedGroupAssemble.class);
}

/**
 * Only an extension that is both spatial and space-typed gets a speed, set to 1/60 metres per
 * second.
 */
@Override
@MireMexInternalCodegenAPI
public void setupExt_xjal(AgentExtension ext){
    if(ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType){
        ((ExtAgentWithSpatialMetrics)ext).setSpeed((1d / 60d), MPS);
    }
}

/**
 * The wait block starts before the assembler.
 */
@Override
@MireMexInternalCodegenAPI
public void doStart(){
    super.doStart();
    this.pedWait.start();
    this.groupAssemble_xjal.start();
}

@Override
@MireMexInternalCodegenAPI
public void setupPlainVariables_xjal(){
    super.setupPlainVariables_xjal();
}

@MireMexInternalCodegenAPI
private static void prepareStaticsHook(){
}

/**
 * The parent may return null; in that case a new list is created before the two inner blocks are
 * added.
 */
@Override
public List<Object> getEmbeddedObjects(){
    List<Object> result = super.getEmbeddedObjects();
    if((result) == null)
        result = new LinkedList<>();
    result.add(this.pedWait);
    result.add(this.groupAssemble_xjal);
    return result;
}

@Override
@SuppressWarnings("unchecked")
public AgentList<? extends PedGroupAssemble> getPopulation(){
    return (AgentList<? extends PedGroupAssemble>)super.getPopulation();
}

@Override
@SuppressWarnings("unchecked")
public List<? extends PedGroupAssemble> agentsInRange(double distance){
    return (List<? extends PedGroupAssemble>)super.agentsInRange(distance);
}

/**
 * Neither internal release event is logged to the database; every other originator is left to the
 * parent.
 */
@Override
@com.miremex.engine.MireMexInternalCodegenAPI
public boolean isLoggingToDB(EventOriginator eventOriginator){
    if(eventOriginator instanceof PedGroupAssemble.FreeGroupEvent){
        return false;
    }
    else if(eventOriginator instanceof PedGroupAssemble.FreePedEvent){
        return false;
    }
    return super.isLoggingToDB(eventOriginator);
}

/**
 * The three ports are torn down first, then the wait block and the assembler, and the parent last.
 */
@Override
@com.miremex.engine.MireMexInternalCodegenAPI
public void onDestroy(){
    this.out.onDestroy();
    this.in.onDestroy();
    this.ccl.onDestroy();
    this.pedWait.onDestroy();
    this.groupAssemble_xjal.onDestroy();
    super.onDestroy();
}


}
