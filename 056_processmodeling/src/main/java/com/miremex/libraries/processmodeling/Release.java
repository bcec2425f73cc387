/*
 * Implements a flowchart block that takes an entity agent in through its in port, frees resource
 * units the entity has seized, and passes the entity on through its out port. The outer in and out
 * ports are mapped onto an embedded PlainTransfer. Its entry hook runs onEnter, releaseUnitsOf and
 * onExit in that order, so the entity moves on only after its units are released. releaseUnitsOf
 * picks units by releaseMode and hands each one to releaseUnit, which either queues a wrap-up task
 * for the unit or makes the unit give back what it has itself seized. enterUnitWrapUp feeds a
 * wrap-up unit into a second embedded chain (unitWrapUpEnter, goHome, moveToHome, unitOut), which
 * sends it home, out of the wrapUp port, or to resourceEnd. The remaining members define the
 * parameters, shapes and click handling of the block's presentation.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.elements.IElementDescriptor;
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Element which releases previously allocated resources.
 */
public class Release<T extends Agent> extends DEBlockResCompatible implements ResourceCompatibleBlock  {

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 3062451181950342707L;

    /**
     * This block can release: <ul>
     * <li> <code>ALL</code>: all units seized by the entity; </li>
     * <li> <code>ALL_FROM_SEIZES</code>: all units seized by the specified Seize blocks; </li>
     * <li> <code>ALL_FROM_POOLS</code>: all units belonging to the specified resource pools; </li>
     * <li> <code>SPECIFIED_RESOURCES</code>:
      *        one unit from each of the specified resource pools; </li>
     * <li> <code>SPECIFIED_QUANTITY</code>:
      *        the specified quantity of units from a specified resource pool. </li>
     * </ul>
     * @see #ALL ALL
     * @see #ALL_FROM_SEIZES ALL_FROM_SEIZES
     * @see #ALL_FROM_POOLS ALL_FROM_POOLS
     * @see #SPECIFIED_RESOURCES SPECIFIED_RESOURCES
     * @see #SPECIFIED_QUANTITY SPECIFIED_QUANTITY
     */
    public ReleaseMode releaseMode;

    /**
     * Supplies the value that setParametersToDefaultValues writes into releaseMode, so a block
     * with no configured mode releases every unit the entity has seized.
     */
    @MireMexInternalCodegenAPI
    public ReleaseMode _releaseMode_DefaultValue_xjal() {
        return ALL;
    }

    /**
     * Changes the mode and notifies through onChange. The guard compares by identity, so setting
     * the value already held returns at once and triggers no notification. The constructor with
     * parameters and the non-override branch of setParameter write the field directly and skip
     * onChange.
     */
    public void set_releaseMode(ReleaseMode releaseMode) {
        if (releaseMode == this.releaseMode) {
            return;
        }
        this.releaseMode = releaseMode;
        onChange();
    }

    private void onReleaseModeSet() {
    }

    /**
     * Returns the pool whose units are released in the SPECIFIED_QUANTITY mode.
     */
    public ResourcePool resourcePool(T agent) {
        // The default null is reported by releaseUnitsOf as an unset resourcePool parameter when
        // the mode is SPECIFIED_QUANTITY and quantity is not 0. With a quantity of 0 that branch
        // stops before it ever asks for the pool.
        return null;
    }
    /**
     * Returns the quantity of units to release. A negative value releases all units of the pool, 0 releases none.
     */
    public int quantity(T agent) {
        // With the default of 1, SPECIFIED_QUANTITY releases at most one unit of the pool.
        // releaseUnitsOf turns any negative value into Integer.MAX_VALUE, so every matching unit
        // goes, and it releases nothing on 0.
        return 1;
    }
    /**
     * Returns the pools used in the ALL_FROM_POOLS and SPECIFIED_RESOURCES modes.
     */
    public ResourcePool[] resources(T agent) {
        // With the default empty array, ALL_FROM_POOLS and SPECIFIED_RESOURCES release nothing.
        // Both branches of releaseUnitsOf skip a null or empty result without reporting an error.
        return new ResourcePool[0];
    }
    /**
     * The array of Seize blocks from which the agent seized resources should be released.
     */
    public Seize[]      seizeBlocks;

    /**
     * Written straight into the field by setParametersToDefaultValues, bypassing checkSeizeBlocks.
     * An empty default is therefore reported only when the ALL_FROM_SEIZES branch of
     * releaseUnitsOf checks it at release time.
     */
    @MireMexInternalCodegenAPI
    public Seize[] _seizeBlocks_DefaultValue_xjal() {
        return new Seize[0];
    }

    /**
     * Replaces the Seize array, validates it and notifies. The guard compares references, so a new
     * array with the same contents is still validated and still triggers onChange.
     * checkSeizeBlocks runs whatever releaseMode is, so a null or empty array set here is reported
     * even in modes that never read it.
     */
    public void set_seizeBlocks(Seize[] seizeBlocks) {
        if (seizeBlocks == this.seizeBlocks) {
            return;
        }
        this.seizeBlocks = seizeBlocks;
        checkSeizeBlocks();
        onChange();
    }

    /**
     * Runs the same null-or-empty check as set_seizeBlocks but does not call onChange.
     */
    private void onSeizeBlocksSet() {
        checkSeizeBlocks();
    }

    /**
     * Reports PARAMETER_NOT_SET for seizeBlocks only when the array is null or has length 0. An
     * array of length 1 holding a null element passes this check.
     */
    @MireMexInternalCodegenAPI
    private void checkSeizeBlocks() {
        if (seizeBlocks == null || seizeBlocks.length == 0) {
            error(Messages.format(Messages.PARAMETER_NOT_SET, "seizeBlocks"));
        }
    }

    /**
     * Called when a unit is released from an agent.
     * <p>
     * The unit may be moved to its home location.
     * @param releasedUnit the unit being released
     */
    public void onReleaseUnit(T agent, Agent releasedUnit) {
    }
    /**
     * Defines whether a moving unit will be sent to its home location.
     */
    public boolean movingGoHome(T agent, Agent unit) {
        // Asked both by releaseUnit and by goHome's condition, and only for units of moving pools.
        // Returning false keeps such a unit from being sent home. If the wrapUp port is also
        // unconnected, releaseUnit then queues no wrap-up task for the unit at all.
        return true;
    }
    /**
     * Returns the usage state of the unit during its wrap-up task.
     */
    public ResourceUsageState wrapUpUsageState(T agent, Agent unit) {
        // Passed into every ResourceUnitWrapUpTask that releaseUnit creates. The default counts
        // wrap-up time as busy.
        return ResourceUsageState.USAGE_BUSY;
    }
    /**
     * Determines the type of the wrap-up policy for the unit upon release.
     * <ul>
     * <li>WRAP_UP_ALWAYS means the unit will complete its wrap-up task without any interruption;</li>
     * <li>WRAP_UP_IF_NO_TASKS means the unit will perform its wrap-up task only when no other tasks are pending;</li>
     * <li>WRAP_UP_PRIORITY_BASED means the unit will perform its wrap-up task according to the priority
     * assigned to the task using the wrapUpTaskPriority and wrapUpTaskPreemptionPolicy properties.</li>
     * </ul>
     */
    public WrapUpPolicy wrapUpTaskPolicyType(T agent, Agent unit) {
        // With the default, releaseUnit gives the wrap-up task positive infinite priority and
        // PP_NO_PREEMPTION, and it never calls wrapUpTaskPriority or wrapUpTaskPreemptionPolicy.
        return WRAP_UP_ALWAYS;
    }
    /**
     * Specifies the priority of the wrap-up task that will be assigned to the unit.
     * This property is used when wrap-up task policy type is WRAP_UP_PRIORITY_BASED.
     *
     * @return the priority of the wrap-up task, a larger number means higher priority.
     */
    public double wrapUpTaskPriority(T agent, Agent unit) {
        // Read by releaseUnit only under WRAP_UP_PRIORITY_BASED. The other two policies use
        // positive or negative infinity instead of this value.
        return 0;
    }
    /**
     * Defines the preemption policy of the current wrap up task if another task with higher priority acquires the unit.
     * <ul>
     * <li>PP_NO_PREEMPTION means other tasks are taken, but the wrap-up task completes before other tasks proceed;</li>
     * <li>PP_TERMINATE means the wrap-up task is terminated and the unit performs other tasks with higher priority.</li>
     * </ul>
     *
     * The property only matters when wrapUpTaskPolicyType = WRAP_UP_PRIORITY_BASED.
     *
     * @return the preemption policy of the wrap-up task
     */
    public ResourcePreemptionPolicy wrapUpTaskPreemptionPolicy(T agent, Agent unit) {
        // Read only under WRAP_UP_PRIORITY_BASED. The other policies fix the preemption policy in
        // releaseUnit: PP_NO_PREEMPTION for WRAP_UP_ALWAYS and PP_TERMINATE for
        // WRAP_UP_IF_NO_TASKS.
        return ResourcePreemptionPolicy.PP_NO_PREEMPTION;
    }
    /**
     * Called when the entity enters this block.
     * <br><br>
     * This callback occurs before the releasing of seized objects.
     */
    public void onEnter(T agent) {
    }
    /**
     * Called when the entity exits this block.
     * <br><br>
     * The resources are released before this callback occurs.
     */
    public void onExit(T agent) {
    }
    /**
     * Called when the wrap-up task of a unit is terminated.
     * @param unit the unit whose wrap-up task was terminated
     */
    public void onWrapUpTerminated(Agent unit, T agent) {
    }


    /**
     * Resets the superclass parameters first and then this block's two fields. The callbacks such
     * as quantity or resources are methods, not fields, so this reset leaves them unchanged.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();

        releaseMode = _releaseMode_DefaultValue_xjal();
        seizeBlocks = _seizeBlocks_DefaultValue_xjal();
    }

    /**
     * Handles writes by parameter name. Values from an overrides section go through the setters,
     * so they trigger onChange and, for seizeBlocks, the null-or-empty check. Other writes assign
     * the field silently. Names not handled here go to the superclass, and its result is returned.
     * A value of the wrong type fails the cast with ClassCastException.
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean setParameter(String parameterName, Object value, boolean fromOverridesSection) {
        switch(parameterName) {
        case "releaseMode":
            if(fromOverridesSection) set_releaseMode((ReleaseMode) value);
            else releaseMode = (ReleaseMode) value;
            return true;
        case "seizeBlocks":
            if(fromOverridesSection) set_seizeBlocks((Seize[]) value);
            else seizeBlocks = (Seize[]) value;
            return true;
        default:
            return super.setParameter(parameterName, value, fromOverridesSection);
        }
    }

    /**
     * Reads a parameter by name. The cast to V is unchecked, so a caller that expects the wrong
     * type fails at its own assignment rather than here.
     */
    @Override
    @MireMexInternalCodegenAPI
    public <V> V getParameter(String parameterName) {
        switch(parameterName) {
        case "releaseMode":
            return (V) releaseMode;
        case "seizeBlocks":
            return (V) seizeBlocks;
        default:
            return super.getParameter(parameterName);
        }
    }

    /**
     * Name list shared by all instances of this class. It stays null until the first call to
     * getParameterNames builds it.
     */
    @MireMexInternalCodegenAPI
    private static String[] parameterNames;
    /**
     * Returns the superclass names followed by releaseMode and seizeBlocks: superclass names [a,
     * b] give [a, b, releaseMode, seizeBlocks]. The array is built once, and the same array object
     * is returned on every later call, so a caller that writes into it changes the cached list.
     */
    @Override
    @MireMexInternalCodegenAPI
    public String[] getParameterNames() {
        String[] result = parameterNames;
        if(result == null) {
            List<String> names = new ArrayList<>(Arrays.asList(super.getParameterNames()));
            names.add("releaseMode");
            names.add("seizeBlocks");
            parameterNames = result = names.toArray(new String[names.size()]);
        }
        return result;
    }

    /**
     * Aliases of the enum constants, so model code can write ALL or WRAP_UP_ALWAYS without naming
     * the enum type.
     */
    public static final ReleaseMode ALL = ReleaseMode.ALL;
    public static final ReleaseMode ALL_FROM_SEIZES = ReleaseMode.ALL_FROM_SEIZES;
    public static final ReleaseMode ALL_FROM_POOLS = ReleaseMode.ALL_FROM_POOLS;
    public static final ReleaseMode SPECIFIED_RESOURCES = ReleaseMode.SPECIFIED_RESOURCES;
    public static final ReleaseMode SPECIFIED_QUANTITY = ReleaseMode.SPECIFIED_QUANTITY;
    public static final ResourcePreemptionPolicy PP_NO_PREEMPTION = ResourcePreemptionPolicy.PP_NO_PREEMPTION;
    public static final ResourcePreemptionPolicy PP_TERMINATE = ResourcePreemptionPolicy.PP_TERMINATE;
    public static final ResourceUsageState USAGE_BUSY = ResourceUsageState.USAGE_BUSY;
    public static final ResourceUsageState USAGE_IDLE = ResourceUsageState.USAGE_IDLE;
    public static final ResourceUsageState USAGE_NOT_COUNTED = ResourceUsageState.USAGE_NOT_COUNTED;
    public static final WrapUpPolicy WRAP_UP_ALWAYS = WrapUpPolicy.WRAP_UP_ALWAYS;
    public static final WrapUpPolicy WRAP_UP_IF_NO_TASKS = WrapUpPolicy.WRAP_UP_IF_NO_TASKS;
    public static final WrapUpPolicy WRAP_UP_PRIORITY_BASED = WrapUpPolicy.WRAP_UP_PRIORITY_BASED;

    /**
     * Builds the descriptor map on the first call, from the superclass map and Release.class. It
     * is kept in a static field, so every later call and every instance gets that first map.
     */
    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        if (elementDescriptors == null)
            elementDescriptors = createElementDescriptors(super.getElementDesciptors(), Release.class);

        return elementDescriptors;
    }

    @MireMexInternalCodegenAPI
    private static Map<String,IElementDescriptor> elementDescriptors;

    @MireMexInternalCodegenAPI
    private static short descriptorVersion;

    /**
     * Matches each embedded block by identity to its field name. Any other agent is named by the
     * superclass.
     */
    @Override
    @MireMexInternalAPI
    public String getNameOf(Agent subBlock) {
        if (subBlock == plainTransfer) return "plainTransfer";
        if (subBlock == unitWrapUpEnter) return "unitWrapUpEnter";
        if (subBlock == moveToHome) return "moveToHome";
        if (subBlock == goHome) return "goHome";
        if (subBlock == resourceEnd) return "resourceEnd";
        if (subBlock == unitOut) return "unitOut";
        return super.getNameOf(subBlock);
    }

    @Override
    @MireMexInternalAPI
    public AgentAnimationSettings getAnimationSettingsOf(Agent subBlock) {
        return super.getAnimationSettingsOf(subBlock);
    }

    @Override
    @MireMexInternalAPI
    public String getNameOf(AgentList<?> subBlockPop) {
        return super.getNameOf(subBlockPop);
    }

    @Override
    @MireMexInternalAPI
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> subBlockPop) {
        return super.getAnimationSettingsOf(subBlockPop);
    }

    /**
     * Embedded block that passes agents from the in port to the out port, releasing their units on entry.
     */
    @MireMexInternalAPI
    public PlainTransfer<T> plainTransfer;

    /**
     * Creates the entity path. The anonymous subclass overrides onEnter so that each entity
     * entering it has its units released before PlainTransfer moves it toward out. This block's
     * own onEnter and onExit callbacks therefore run inside that hook.
     */
    private PlainTransfer<T> createPlainTransfer() {
        return  new PlainTransfer<T>(getEngine(), Release.this, null /*replicate*/){

            @Override
            public void onEnter(T agent) {
                releaseAgentUnits(agent);
            }
        };
    }

    private void setupPlainTransfer(PlainTransfer<T> plainTransfer) {
    }

    /**
     * Only calls create on plainTransfer. doCreate runs no configure step for this sub-block,
     * unlike unitWrapUpEnter, moveToHome, goHome and unitOut.
     */
    @MireMexInternalCodegenAPI
    private void initPlainTransfer(PlainTransfer<T> plainTransfer) {
        Release.createPlainTransferBlock(plainTransfer);
    }

    /**
     * Embedded block through which released units enter the wrap-up flow.
     */
    @MireMexInternalAPI
    public Enter<Agent> unitWrapUpEnter;

    /**
     * Entry point of the wrap-up chain, which enterUnitWrapUp feeds by calling take. Both
     * getFlowchartBlockRepresentative overloads return the block itself.
     */
    private Enter<Agent> createUnitWrapUpEnter() {
        return  new Enter<Agent>(getEngine(), Release.this, null /*replicate*/){
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = 3062451180893443703L;

            @MireMexInternalAPI
            public final FlowchartBlock getFlowchartBlockRepresentative(){
                return this;
            }
            @Override
            @MireMexInternalAPI
            public final FlowchartBlock getFlowchartBlockRepresentative(Agent subject){
                return this;
            }
        };
    }

    /**
     * Sets four Enter settings to that block's own defaults before initUnitWrapUpEnter creates it.
     */
    private void setupUnitWrapUpEnter(Enter<Agent> unitWrapUpEnter) {
        configureEnter(unitWrapUpEnter);
    }

    @MireMexInternalCodegenAPI
    private void initUnitWrapUpEnter(Enter<Agent> unitWrapUpEnter) {
        Release.createEnter(unitWrapUpEnter);
    }

    /**
     * Embedded block that moves units to their home location.
     */
    @MireMexInternalAPI
    public MoveTo<Agent> moveToHome;

    /**
     * Sends a unit to the home stored in its own ResourceUnitExtension: the node, the x, y and z
     * coordinates and the rotation all come from the unit. tripTime is taken from getDefaultDelay,
     * which returns 0.
     */
    private MoveTo<Agent> createMoveToHome() {
        return  new MoveTo<Agent>(getEngine(), Release.this, null /*replicate*/){

            @MireMexInternalAPI
            public final FlowchartBlock getFlowchartBlockRepresentative(){
                return this;
            }
            @Override
            @MireMexInternalAPI
            public final FlowchartBlock getFlowchartBlockRepresentative(Agent subject){
                return this;
            }
            @Override
            public INode destinationNode(Agent unit) {
                return getUnitHomeLocation(unit);
            }
            @Override
            public double destinationX(Agent unit) {
                return getUnitHomeX(unit);
            }
            @Override
            public double destinationY(Agent unit) {
                return getUnitHomeY(unit);
            }
            @Override
            public double destinationZ(Agent unit) {
                return getUnitHomeZ(unit);
            }
            @Override
            public double destinationRotation(Agent unit) {
                return getUnitHomeRotation(unit);
            }
            @Override
            public double tripTime(Agent unit) {
                return getDefaultDelay();
            }
        };
    }

    /**
     * Applies configureMoveTo, which fixes the destination type to node and coordinates and turns
     * rotation on; every other setting keeps MoveTo's default.
     */
    private void setupMoveTo(MoveTo<Agent> moveToHome) {
        configureMoveTo(moveToHome);
    }

    @MireMexInternalCodegenAPI
    private void initMoveTo(MoveTo<Agent> moveToHome) {
        Release.createMoveTo(moveToHome);
    }

    /**
     * Decides whether a released unit is sent to its home location first.
     */
    @MireMexInternalAPI
    public SelectOutput<Agent> goHome;

    /**
     * Branch point after unitWrapUpEnter. Through the connections made in doCreate, a true
     * condition leads to moveToHome and a false one goes straight to unitOut.
     */
    private SelectOutput<Agent> createGoHome() {
        return  new SelectOutput<Agent>(getEngine(), Release.this, null /*replicate*/){

            @MireMexInternalAPI
            public final FlowchartBlock getFlowchartBlockRepresentative(){
                return this;
            }
            @Override
            @MireMexInternalAPI
            public final FlowchartBlock getFlowchartBlockRepresentative(Agent subject){
                return this;
            }
            @Override
            public boolean condition(Agent unit) {
                return shouldGoHome(unit);
            }
        };
    }

    private void setupGoHome(SelectOutput<Agent> goHome) {
        configureSelectOutput(goHome);
    }

    @MireMexInternalCodegenAPI
    private void initGoHome(SelectOutput<Agent> goHome) {
        Release.createSelectOutput(goHome);
    }

    /**
     * Embedded block where units finish their resource task.
     */
    @MireMexInternalAPI
    public ResourceTaskEnd<Agent> resourceEnd;

    /**
     * Terminal block of the wrap-up chain. Units reach it through unitOut's false output, that is,
     * when the wrapUp port has no connection.
     */
    private ResourceTaskEnd<Agent> createResourceEnd() {
        return  new ResourceTaskEnd<Agent>(getEngine(), Release.this, null /*replicate*/){
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = 3062451180964697638L;

            @MireMexInternalAPI
            public final FlowchartBlock getFlowchartBlockRepresentative(){
                return this;
            }
            @Override
            @MireMexInternalAPI
            public final FlowchartBlock getFlowchartBlockRepresentative(Agent subject){
                return this;
            }
        };
    }

    private void setupResourceEnd(ResourceTaskEnd<Agent> resourceEnd) {
    }

    @MireMexInternalCodegenAPI
    private void initResourceEnd(ResourceTaskEnd<Agent> resourceEnd) {
        Release.createResourceTaskEnd(resourceEnd);
    }

    /**
     * Sends units to the wrapUp port when it is connected, otherwise to the end of their task.
     */
    @MireMexInternalAPI
    public SelectOutput<Agent> unitOut;

    /**
     * Final switch of the wrap-up chain. Its true output is mapped to the wrapUp port and its
     * false output is connected to resourceEnd. Its condition reads the cached connection flag, so
     * every unit takes the same branch until that cache is reset.
     */
    private SelectOutput<Agent> createUnitOut() {
        return  new SelectOutput<Agent>(getEngine(), Release.this, null /*replicate*/){

            @MireMexInternalAPI
            public final FlowchartBlock getFlowchartBlockRepresentative(){
                return this;
            }
            @Override
            @MireMexInternalAPI
            public final FlowchartBlock getFlowchartBlockRepresentative(Agent subject){
                return this;
            }
            @Override
            public boolean condition(Agent unit) {
                return hasUnitOutConnection();
            }
        };
    }

    private void setupUnitOut(SelectOutput<Agent> unitOut) {
        configureUnitOut(unitOut);
    }

    @MireMexInternalCodegenAPI
    private void initUnitOut(SelectOutput<Agent> unitOut) {
        Release.createUnitOutBlock(unitOut);
    }

    /**
     * View area named "[Origin]" at 0,0 with zoom 1.0; getViewAreas registers it under the key
     * "_origin_VA".
     */
    public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0, 0, ViewArea.TOP_LEFT, ViewArea.SPECIFIED_ZOOM, 1.0, 100, 100);

    /**
     * Runs the entry and exit callbacks around releasing the agent's units.
     */
    @MireMexInternalAPI
    private void releaseAgentUnits(T agent) {
        // This order is what the callback docs promise: onEnter sees the entity's units still
        // seized, and onExit sees them already released. If seizedUnits is null, releaseUnitsOf
        // returns early, but onExit still runs.
        onEnter(agent);
        releaseUnitsOf(agent);
        onExit(agent);
    }

    /**
     * These helpers each cast the unit's RESOURCE_UNIT extension to ResourceUnitExtension and read
     * one home value. A unit whose extension has another type fails with ClassCastException, and a
     * unit with no extension fails with NullPointerException.
     */
    @MireMexInternalCodegenAPI
    private static INode getUnitHomeLocation(Agent unit) {
        return ((ResourceUnitExtension)unit.ext(ExtensionKeys.RESOURCE_UNIT)).getHomeLocation();
    }

    @MireMexInternalCodegenAPI
    private static double getUnitHomeX(Agent unit) {
        return ((ResourceUnitExtension)unit.ext(ExtensionKeys.RESOURCE_UNIT)).getHomeX();
    }

    @MireMexInternalCodegenAPI
    private static double getUnitHomeY(Agent unit) {
        return ((ResourceUnitExtension)unit.ext(ExtensionKeys.RESOURCE_UNIT)).getHomeY();
    }

    @MireMexInternalCodegenAPI
    private static double getUnitHomeZ(Agent unit) {
        return ((ResourceUnitExtension)unit.ext(ExtensionKeys.RESOURCE_UNIT)).getHomeZ();
    }

    @MireMexInternalCodegenAPI
    private static double getUnitHomeRotation(Agent unit) {
        return ((ResourceUnitExtension)unit.ext(ExtensionKeys.RESOURCE_UNIT)).getHomeRotation();
    }

    @MireMexInternalCodegenAPI
    private static double getDefaultDelay() {
        return 0D;
    }

    /**
     * Condition of goHome. When the wrapUp port is unconnected, this is always true. That matches
     * releaseUnit, which in that case queues wrap-up only for a moving unit with movingGoHome true
     * and a home location, so such units go home. When the port is connected, only a moving unit
     * that passes movingGoHome and has a non-null home goes home; every other unit skips to
     * unitOut. The entity passed to movingGoHome comes from ExtensionKeys.entityOf(unit).
     */
    @MireMexInternalCodegenAPI
    final boolean shouldGoHome(Agent unit) {
        return !isUnitOutConnected() || (ExtensionKeys.resourceTypeOf(unit) == ResourcePool.RESOURCE_MOVING &&
                movingGoHome(ExtensionKeys.entityOf(unit), unit) && getUnitHomeLocation(unit) != null);
    }

    /**
     * Condition of unitOut. It reads the same cached flag that shouldGoHome and releaseUnit use,
     * so all three decisions agree for a given unit.
     */
    @MireMexInternalCodegenAPI
    final boolean hasUnitOutConnection() {
        return isUnitOutConnected();
    }

    /**
     * Collects units from the entity's seizedUnits list according to releaseMode and removes each
     * one from that list. Only after the switch does it call releaseUnit on each collected unit,
     * so releaseUnit and its callbacks never run while an iterator over seizedUnits is open. A
     * null seizedUnits list returns at once, with no error and no releases.
     */
    @MireMexInternalAPI
    public void releaseUnitsOf(T agent) {
        EntityExtension entityExt = (EntityExtension) agent.ext(ExtensionKeys.ENTITY);
        ArrayList<Agent> units = new ArrayList<Agent>();

        LinkedList<Agent> seized = entityExt.seizedUnits;
        if (seized == null) {
            return;
        }

        // A null releaseMode makes this enum switch throw NullPointerException before any case
        // runs.
        switch (releaseMode) {
            case SPECIFIED_RESOURCES:
                ResourcePool[] resources = resources(agent);
                // A null or empty resources array skips the whole branch silently. Otherwise units
                // gets one null slot per non-null pool entry, and slot k stands for the k-th
                // non-null pool. A pool listed twice gets two slots and so claims two units.
                if(resources != null && resources.length > 0) {
                    units.ensureCapacity(resources.length);
                    for(int idx = 0; idx < resources.length; ++idx) {
                        if(resources[idx] != null)    units.add(null);
                    }
                    int unitsToRelease = 0;
                    // Each seized unit fills the first empty slot whose pool matches and is then
                    // removed from seized. Example: resources [A, null, B] gives two slots. For
                    // seized [b1, a1, a2], b1 goes into slot 1 after index moves past A; a1 then
                    // fills slot 0; the count of 2 equals the slot count, so the loop stops and a2
                    // stays seized.
                    for(Iterator<Agent> iter = seized.iterator(); iter.hasNext();) {
                        Agent unit = iter.next();
                        ResourceUnitExtension r = ((ResourceUnitExtension)unit.ext(ExtensionKeys.RESOURCE_UNIT));
                        // Counts only the non-null pool entries, so index stays aligned with the
                        // slots created above while idx walks the full array.
                        int index = 0;
                        for(int idx = 0; idx < resources.length; ++idx) {
                            if(resources[idx] != null) {
                                if(units.get(index) == null && r.resourcePool() == resources[idx]) {
                                    units.set(index, unit);
                                    iter.remove();
                                    ++unitsToRelease;
                                    break;
                                }
                                ++index;
                            }
                        }
                        // Stops scanning as soon as every slot is filled. Later units of the same
                        // pools stay seized.
                        if(unitsToRelease == units.size())    break;
                    }
                    // Finding fewer matching seized units than slots is reported as
                    // NOT_ALL_UNITS_SEIZED. By this point the units that did match have already
                    // been removed from seized.
                    if(unitsToRelease < units.size())
                        errorInModel(Messages.format(Messages.NOT_ALL_UNITS_SEIZED));
                }
                break;
            // Copies the whole list before clearing it, so the units are released in the order
            // they were seized.
            case ALL:
                units.addAll(seized);
                seized.clear();
                break;
            // Takes every seized unit whose pool is in the array, any number per pool. A null or
            // empty array takes nothing and reports nothing.
            case ALL_FROM_POOLS:
                ResourcePool[] pools = resources(agent);
                if (pools != null && pools.length != 0) {
                    for(Iterator<Agent> iter = seized.iterator(); iter.hasNext();) {
                        Agent unit = iter.next();
                        if(UtilitiesArray.arrayContains(pools, ((ResourceUnitExtension)unit.ext(ExtensionKeys.RESOURCE_UNIT)).resourcePool())) {
                            units.add(unit);
                            iter.remove();
                        }
                    }
                }
                break;
            // Checked here as well as in the setter because the constructor, setParameter outside
            // overrides, and the defaults all write seizeBlocks directly.
            // ExtensionKeys.seizeBlockOf supplies the Seize block each unit was taken through.
            case ALL_FROM_SEIZES:
                if (seizeBlocks == null || seizeBlocks.length == 0) {
                    error(Messages.format(Messages.PARAMETER_NOT_SET, "seizeBlocks"));
                }
                for(Iterator<Agent> iter = seized.iterator(); iter.hasNext();) {
                    Agent unit = iter.next();
                    if(UtilitiesArray.arrayContains(seizeBlocks, ExtensionKeys.seizeBlockOf(unit))) {
                        units.add(unit);
                        iter.remove();
                    }
                }
                break;
            case SPECIFIED_QUANTITY:
                // Example: quantity 2 with seized [a1, b1, a2, a3], where the a-units belong to
                // the requested pool, releases a1 and a2; b1 and a3 stay seized. Each released
                // unit lowers quantity by one, and the loop ends when it reaches 0.
                int quantity = quantity(agent);
                if (quantity < 0) {
                    quantity = Integer.MAX_VALUE;
                } else if (quantity == 0) {
                    break;
                }

                // The loop below also ends when the list runs out. Having fewer matching units
                // than quantity is not reported, and a negative quantity, turned into
                // Integer.MAX_VALUE above, thus means all matching units.
                ResourcePool resource = resourcePool(agent);
                if (resource == null) {
                    error(Messages.format(Messages.PARAMETER_NOT_SET, "resourcePool"));
                }
                // only units of the requested pool count towards the quantity
                for(Iterator<Agent> iter = seized.iterator(); iter.hasNext() && quantity != 0;) {
                    Agent unit = iter.next();
                    if(((ResourceUnitExtension)unit.ext(ExtensionKeys.RESOURCE_UNIT)).resourcePool() == resource) {
                        units.add(unit);
                        iter.remove();
                        --quantity;
                    }
                }
                break;
            // All five ReleaseMode constants have cases above, so only a constant not handled here
            // would reach this.
            default:
                error(Messages.format(Messages.UNSUPPORTED_MODE, releaseMode));
        }

        // Releases in the order collected: for SPECIFIED_RESOURCES that is the order of the
        // resources array, and for every other mode it is the seize order.
        for(Agent unit : units) {
            releaseUnit(agent, unit);
        }
    }

    @Override
    @MireMexInternalAPI
    public String toString() {
        // Builds three lines: the full name, then the in port and the out port, each after its
        // localized label.
        String string = getFullName() + ": Release\n";
        string += Messages.format(Messages.IN_LABEL) + in + "\n";
        string += Messages.format(Messages.OUT_LABEL) + out;
        return string;
    }

    /**
     * Detaches the unit from the entity. It then either queues a wrap-up task or, when the unit
     * has no wrap-up route, makes the unit release what it has itself seized. In both cases it
     * finishes the unit's current task and notifies first the entity and then this block.
     */
    @MireMexInternalAPI
    final void releaseUnit(T agent, Agent unit) {
        ResourceUnitExtension unitExt = ((ResourceUnitExtension)unit.ext(ExtensionKeys.RESOURCE_UNIT));
        // Read before setAttached and addTask, so finish() and the subtask handed to the wrap-up
        // task both refer to the task held at release time, whatever addTask does to currentTask.
        ResourceUnitTask task = unitExt.currentTask();
        unitExt.setAttached(null);

        // Wrap-up applies when the wrapUp port is connected, or when the unit is a moving unit
        // whose movingGoHome returns true and that has a home location. && binds tighter than ||,
        // so the three moving-unit tests form one group.
        if (isUnitOutConnected() || unitExt.getResourceType() == ResourcePool.RESOURCE_MOVING &&
                movingGoHome(agent, unit) && unitExt.getHomeLocation() != null) {
            double priority;
            ResourcePreemptionPolicy policy;
            switch (this.wrapUpTaskPolicyType(agent, unit)) {
                case WRAP_UP_ALWAYS : {
                    // Positive infinite priority is above any finite priority, and with
                    // PP_NO_PREEMPTION the wrap-up task runs to completion.
                    priority = Double.POSITIVE_INFINITY;
                    policy = PP_NO_PREEMPTION;
                    break;
                }
                case WRAP_UP_IF_NO_TASKS : {
                    // Negative infinite priority ranks below any finite priority, and PP_TERMINATE
                    // lets a newer task end the wrap-up. Together they make wrap-up happen only
                    // while no other task is waiting.
                    priority = Double.NEGATIVE_INFINITY;
                    policy = PP_TERMINATE;
                    break;
                }
                case WRAP_UP_PRIORITY_BASED : {
                    priority = wrapUpTaskPriority(agent, unit);
                    policy = wrapUpTaskPreemptionPolicy(agent, unit);
                    break;
                }
                default : {
                    // Reached only if wrapUpTaskPolicyType returns something other than the three
                    // WrapUpPolicy constants. Note that the callback is called a second time to
                    // build the message.
                    throw error("Internal error: " + wrapUpTaskPolicyType(agent, unit));
                }
            }
            // The current task is passed on only when it is a ResourceUnitEntityServiceSubtask;
            // otherwise the wrap-up task gets null.
            unitExt.addTask(new ResourceUnitWrapUpTask(this, unit, priority, policy,
                task instanceof ResourceUnitEntityServiceSubtask ? (ResourceUnitEntityServiceSubtask)task : null, wrapUpUsageState(agent, unit)));
        }
        else {
            ((EntityExtension)unit.ext(ExtensionKeys.ENTITY)).releaseAllSeizedUnits();
        }
        // Runs after any wrap-up task has been queued, so that task is already present on the unit
        // when the current task finishes.
        task.finish();

        // The entity's onReleaseResource runs first and this block's onReleaseUnit second; both
        // come after the task has finished.
        agent.onReleaseResource(unit);
        onReleaseUnit(agent, unit);
    }

    /**
     * Cached result of the wrapUp connection test, where null means not yet computed.
     * resetPlainVariables sets it back to null.
     */
    private Boolean unitOutConnected;

    /**
     * The first call marks unitOut's true output as allowed to stay disconnected and then stores
     * whether it is connected. Later calls return the stored value, so a connection made after the
     * first query is not seen until resetPlainVariables runs.
     */
    private boolean isUnitOutConnected() {
        if (unitOutConnected == null) {
            unitOut.outputT.set_allowDisconnectedOutPort(true);
            unitOutConnected = unitOut.outputT.isConnected();
        }

        return unitOutConnected;
    }

    /**
     * Passes the task's unit and the task's entity to onWrapUpTerminated, in that argument order.
     * The cast to T is not checked at this point.
     */
    @MireMexInternalAPI
    final void handleWrapUpTerminated(ResourceUnitWrapUpTask task) {
        Agent unit = task.unit();
        onWrapUpTerminated(unit, (T) task.getEntity());
    }

    /**
     * Puts the wrap-up task's unit into unitWrapUpEnter. From there it passes through goHome,
     * possibly moveToHome, and unitOut, then leaves through wrapUp or ends in resourceEnd.
     */
    @MireMexInternalAPI
    final void enterUnitWrapUp(ResourceUnitWrapUpTask task) {
        Agent unit = task.unit();
        unitWrapUpEnter.take(unit);
    }

    /**
     * out is only a mapping onto plainTransfer.out, so it is translated to that port before
     * delegating to plainTransfer. Any other port is passed through unchanged.
     */
    @Override
    @MireMexInternalAPI
    public InPort getInPort(Port<?, ?> outPort) {
        if (outPort == out) {
            outPort = plainTransfer.out;
        }
        return plainTransfer.getInPort(outPort);
    }

    /**
     * Puts _origin_VA into the table when one is given, and counts it either way. The result is
     * therefore one more than the superclass count, even for a null table.
     */
    @MireMexInternalCodegenAPI
    @Override
    public int getViewAreas(Map<String,ViewArea> viewAreasHoldingTable){
        if(viewAreasHoldingTable != null){
            viewAreasHoldingTable.put("_origin_VA", _origin_VA);
        }
        return 1 + super.getViewAreas(viewAreasHoldingTable);
    }

    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent embeddedObject){
        return super.isEmbeddedAgentPresentationVisible(embeddedObject);
    }

    @MireMexInternalCodegenAPI
    private static void resetStaticFlags(){
    }

    @MireMexInternalCodegenAPI
    private static void initStaticState() {
    }

    @MireMexInternalCodegenAPI
    private static void initStaticParameters() {
    }

    private static void initStaticDefaults() {
    }

    /**
     * Instance of {@link com.miremex.engine.Port} for input of primary flow.
     */
    public FlowchartMappedPort in = new FlowchartMappedPort(this);

    @MireMexInternalCodegenAPI
    private static void createPlainTransferBlock(PlainTransfer plainTransfer) {
        plainTransfer.create();
    }

    /**
     * Sets location, population and push-protocol settings to Enter's own defaults. doCreate calls
     * this before initUnitWrapUpEnter calls create.
     */
    @MireMexInternalCodegenAPI
    private static void configureEnter(Enter<Agent> unitWrapUpEnter) {
        unitWrapUpEnter.locationType = unitWrapUpEnter._locationType_DefaultValue_xjal();
        unitWrapUpEnter.locationXYZInNetwork = unitWrapUpEnter._locationXYZInNetwork_DefaultValue_xjal();
        unitWrapUpEnter.addToCustomPopulation = unitWrapUpEnter._addToCustomPopulation_DefaultValue_xjal();
        unitWrapUpEnter.pushProtocol = unitWrapUpEnter._pushProtocol_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private static void createEnter(Enter<Agent> unitWrapUpEnter) {
        unitWrapUpEnter.create();
    }

    /**
     * Keeps MoveTo defaults except two settings. destinationType is fixed to DEST_NODE_XYZ,
     * matching the node and coordinate overrides in createMoveToHome. destinationUseRotation is
     * true, matching the destinationRotation override.
     */
    @MireMexInternalCodegenAPI
    private static void configureMoveTo(MoveTo<Agent> moveToHome) {
        moveToHome.mode = moveToHome._mode_DefaultValue_xjal();
        moveToHome.destinationType = MoveTo.DEST_NODE_XYZ;
        moveToHome.destinationInNetwork = moveToHome._destinationInNetwork_DefaultValue_xjal();
        moveToHome.useOffsets = moveToHome._useOffsets_DefaultValue_xjal();
        moveToHome.straightMovement = moveToHome._straightMovement_DefaultValue_xjal();
        moveToHome.destinationUseRotation = true;
        moveToHome.restoreSpeedOnArrival = moveToHome._restoreSpeedOnArrival_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private static void createMoveTo(MoveTo<Agent> moveToHome) {
        moveToHome.create();
    }

    /**
     * goHome's output is then chosen by its condition, shouldGoHome, not by a probability.
     */
    @MireMexInternalCodegenAPI
    private static void configureSelectOutput(SelectOutput<Agent> goHome) {
        goHome.conditionIsProbabilistic = false;
    }

    @MireMexInternalCodegenAPI
    private static void createSelectOutput(SelectOutput<Agent> goHome) {
        goHome.create();
    }

    @MireMexInternalCodegenAPI
    private static void initResourceEndDefaults() {
    }

    @MireMexInternalCodegenAPI
    private static void createResourceTaskEnd(ResourceTaskEnd<Agent> resourceEnd) {
        resourceEnd.create();
    }

    /**
     * unitOut's output is then chosen by its condition, hasUnitOutConnection, not by a
     * probability.
     */
    @MireMexInternalCodegenAPI
    private static void configureUnitOut(SelectOutput<Agent> unitOut) {
        unitOut.conditionIsProbabilistic = false;
    }

    @MireMexInternalCodegenAPI
    private static void createUnitOutBlock(SelectOutput<Agent> unitOut) {
        unitOut.create();
    }

    /**
     * Instance of {@link com.miremex.engine.Port} for output of primary flow.
     */
    public FlowchartMappedPort out = new FlowchartMappedPort(this);

    /**
     * Instance of {@link com.miremex.engine.Port} for output of wrap up flow.
     */
    public FlowchartMappedPort wrapUp = new FlowchartMappedPort(this);


    /**
     * The chained assignment stores the same Font object in inFont. inFont's own declaration has
     * no initializer, so it does not reset that value, and unitOutFont copies smallFont. All three
     * fields therefore hold one 10-point plain SansSerif font.
     */
    @MireMexInternalCodegenAPI
    private static Font smallFont = inFont = new Font("SansSerif", Font.PLAIN, 10);
    @MireMexInternalCodegenAPI
    private static Font inFont;
    @MireMexInternalCodegenAPI
    private static Font unitOutFont = smallFont;

    private static Color highlightColor = new Color(-8740391, true);

    /**
     * Each constant names a shape id that the switch statements below test as a literal; for
     * example, infoShape is 5 and polylineShape is 9.
     */
    private static int clickSensorShape = 1;
    private static int infoOutShape = 2;
    private static int infoInShape = 3;
    private static int infoUnitOutShape = 4;
    private static int infoShape = 5;
    private static int backgroundShape = 6;
    private static int infoButtonShape = 7;
    private static int infoButtonLineShape = 8;
    private static int polylineShape = 9;
    private static int mnemonicShape = 10;
    private static int indicatorShape = 11;
    private static int indicatorsShape = 12;
    @MireMexInternalCodegenAPI
    private static int reserveShape = 13;
    @MireMexInternalCodegenAPI
    private static int[] emptyShapeGroup = new int[] {};

    private static int emptyGroupId = 0;
    /**
     * Children of the root group -1: shapes 1, 5, 6, 7, 8, 10 and 12. Shapes 2, 3 and 4 sit inside
     * group 5, shape 9 inside group 10, and shape 11 inside group 12.
     */
    @MireMexInternalCodegenAPI
    private static int[] topLevelShapeIds = new int[] {1, 5, 6, 7, 8, 10, 12};
    private static int rootShapeGroupId = -1;
    @MireMexInternalCodegenAPI
    private static int[] infoShapeIds = new int[] {2, 3, 4};
    @MireMexInternalCodegenAPI
    private static int[] polylineShapeIds = new int[] {9};
    @MireMexInternalCodegenAPI
    private static int[] indicatorShapeIds = new int[] {11};
    /**
     * Point offsets of shape 1's closed five-point polyline, paired index by index with iconDy;
     * for example, the second point is (0, 28).
     */
    @MireMexInternalCodegenAPI
    private static double[] iconDx = createIconDx();

    @MireMexInternalCodegenAPI
    private static double[] iconDy = createIconDy();

    /**
     * Offsets of shape 7's closed three-point polyline: with infoButtonDy the points are (0,0),
     * (10,10) and (10,0).
     */
    @MireMexInternalCodegenAPI
    private static double[] infoButtonDx = createInfoButtonDx();

    @MireMexInternalCodegenAPI
    private static double[] infoButtonDy = createInfoButtonDy();

    /**
     * Offsets of shape 9's three-point polyline, paired index by index with polylineDy.
     */
    @MireMexInternalCodegenAPI
    private static double[] polylineDx = createPolylineDx();

    @MireMexInternalCodegenAPI
    private static double[] polylineDy = createPolylineDy();

    /**
     * Draws nothing when isSelected and skipAnimation are both true. Otherwise it draws in at
     * (60,50), out at (100,50) and wrapUp at (90,60), the same points that inspectPortAt tests.
     */
    @MireMexInternalCodegenAPI
    private void drawPorts(Panel p, Graphics2D g, boolean skipAnimation, boolean isSelected) {
        if (isSelected && skipAnimation) {
            return;
        }
        drawPort(p, g, 60, 50, -10, -20, null, (Port)in);
        drawPort(p, g, 100, 50, -10, -20, null, (Port)out);
        drawPort(p, g, 90, 60, 5, 10, null, (Port)wrapUp);
    }

    /**
     * The list of modes of this block working
     */
    public enum ReleaseMode {
        /** This block can release all units seized by the entity. */
        ALL,
        /** This block can release all units seized by the specified Seize blocks. */
        ALL_FROM_SEIZES,
        /** This block can release all the units belonging to the specified resource pools. */
        ALL_FROM_POOLS,
        /** The block releases one unit from each of the resource pools specified in the corresponding property. */
        SPECIFIED_RESOURCES,
        /** The block releases the specified quantity of units from a specified resource pool. */
        SPECIFIED_QUANTITY
    }

    /**
     * Draws nothing when animation is skipped. releaseMode and seizeBlocks are drawn with their
     * current values, and the callback entries are drawn with null values.
     */
    @MireMexInternalCodegenAPI
    private void drawParameters(Panel p, Graphics2D g, boolean skipAnimation) {
        if (!skipAnimation) drawParameter(p, g, 350, 50, 10, 0, "releaseMode", releaseMode, 0);
        if (!skipAnimation) drawParameter(p, g, 400, 110, 10, 0, "seizeBlocks", seizeBlocks, 0);
        if (!skipAnimation) drawParameter(p, g, 400, 230, 10, 0, "quantity", null, 4096);
        if (!skipAnimation) drawParameter(p, g, 400, 210, 10, 0, "resourcePool", null, 4096);
        if (!skipAnimation) drawParameter(p, g, 400, 150, 10, 0, "resources", null, 4096);
        if (!skipAnimation) drawParameter(p, g, 350, 250, 10, 0, "onEnter", null, 4096);
        if (!skipAnimation) drawParameter(p, g, 350, 300, 10, 0, "onReleaseUnit", null, 4096);
        if (!skipAnimation) drawParameter(p, g, 350, 350, 10, 0, "onExit", null, 4096);
        if (!skipAnimation) drawParameter(p, g, 350, 400, 10, 0, "movingGoHome", null, 4096);
        if (!skipAnimation) drawParameter(p, g, 350, 450, 10, 0, "wrapUpTaskPolicyType", null, 4096);
        if (!skipAnimation) drawParameter(p, g, 400, 550, 10, 0, "wrapUpTaskPriority", null, 4096);
        if (!skipAnimation) drawParameter(p, g, 400, 600, 10, 0, "wrapUpTaskPreemptionPolicy", null, 4096);
        if (!skipAnimation) drawParameter(p, g, 350, 750, 10, 0, "wrapUpUsageState", null, 4096);
        if (!skipAnimation) drawParameter(p, g, 350, 700, 10, 0, "onWrapUpTerminated", null, 4096);
    }

    /**
     * Draws nothing when animation is skipped. Each constant is drawn next to the parameter it
     * belongs to: the release modes under releaseMode, the preemption policies under
     * wrapUpTaskPreemptionPolicy, and so on.
     */
    @MireMexInternalCodegenAPI
    private void drawPlainVariables(Panel p, Graphics2D g, boolean skipAnimation) {
        if (!skipAnimation) drawPlainVariable(p, g, 370, 70, 10, 0, "ALL", ReleaseMode.ALL, true);
        if (!skipAnimation) drawPlainVariable(p, g, 370, 90, 10, 0, "ALL_FROM_SEIZES", ReleaseMode.ALL_FROM_SEIZES, true);
        if (!skipAnimation) drawPlainVariable(p, g, 370, 130, 10, 0, "ALL_FROM_POOLS", ReleaseMode.ALL_FROM_POOLS, true);
        if (!skipAnimation) drawPlainVariable(p, g, 370, 170, 10, 0, "SPECIFIED_RESOURCES", ReleaseMode.SPECIFIED_RESOURCES, true);
        if (!skipAnimation) drawPlainVariable(p, g, 370, 190, 10, 0, "SPECIFIED_QUANTITY", ReleaseMode.SPECIFIED_QUANTITY, true);
        if (!skipAnimation) drawPlainVariable(p, g, 420, 620, 10, 0, "PP_NO_PREEMPTION", ResourcePreemptionPolicy.PP_NO_PREEMPTION, true);
        if (!skipAnimation) drawPlainVariable(p, g, 420, 640, 10, 0, "PP_TERMINATE", ResourcePreemptionPolicy.PP_TERMINATE, true);
        if (!skipAnimation) drawPlainVariable(p, g, 370, 470, 10, 0, "WRAP_UP_ALWAYS", WrapUpPolicy.WRAP_UP_ALWAYS, true);
        if (!skipAnimation) drawPlainVariable(p, g, 370, 490, 10, 0, "WRAP_UP_IF_NO_TASKS", WrapUpPolicy.WRAP_UP_IF_NO_TASKS, true);
        if (!skipAnimation) drawPlainVariable(p, g, 370, 510, 10, 0, "WRAP_UP_PRIORITY_BASED", WrapUpPolicy.WRAP_UP_PRIORITY_BASED, true);
        if (!skipAnimation) drawPlainVariable(p, g, 370, 770, 10, 0, "USAGE_NOT_COUNTED", ResourceUsageState.USAGE_NOT_COUNTED, true);
        if (!skipAnimation) drawPlainVariable(p, g, 370, 790, 10, 0, "USAGE_BUSY", ResourceUsageState.USAGE_BUSY, true);
        if (!skipAnimation) drawPlainVariable(p, g, 370, 810, 10, 0, "USAGE_IDLE", ResourceUsageState.USAGE_IDLE, true);
    }

    @MireMexInternalCodegenAPI
    private static double[] createIconDx() {
        return new double[] {0, 0, 38, 38, 30};
    }

    @MireMexInternalCodegenAPI
    private static double[] createIconDy() {
        return new double[] {0, 28, 28, 8, 0};
    }

    @MireMexInternalCodegenAPI
    private static double[] createInfoButtonDx() {
        return new double[] {0, 10, 10};
    }

    @MireMexInternalCodegenAPI
    private static double[] createInfoButtonDy() {
        return new double[] {0, 10, 0};
    }

    @MireMexInternalCodegenAPI
    private static double[] createPolylineDx() {
        return new double[] {0, -6.999999999999999, -14};
    }

    @MireMexInternalCodegenAPI
    private static double[] createPolylineDy() {
        return new double[] {0, 9, 1.7145055188062944E-15};
    }

    /**
     * Shape 1 returns true at once. Shape 5 hides the counters and shape 7 toggles them, and both
     * then return false. Every other id goes to the superclass.
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int shapeId, int partIndex, double clickX, double clickY) {
        switch (shapeId) {
            case 1 : return true;
            case 5 : {
                setCountersVisible(false);
                break;
            }
            // Toggles: if the counters are hidden, a click shows them; if they are shown, a click
            // hides them.
            case 7 : {
                if (!isCountersVisible()) {
                    setCountersVisible(true);
                } else {
                    setCountersVisible(false);
                }
                break;
            }
            default : return super.onShapeClick(shapeId, partIndex, clickX, clickY);
        }
        return false;
    }

    /**
     * Tells the renderer each group's children: 5 holds the three texts, 10 holds the polyline, 12
     * holds the indicator, 0 is empty, and -1 is the root.
     */
    @Override
    @MireMexInternalCodegenAPI
    public int[] getShapeGroupContent(int shapeId) {
        switch (shapeId) {
            case 5 : {
                return infoShapeIds;
            }
            case 10 : {
                return polylineShapeIds;
            }
            case 12 : {
                return indicatorShapeIds;
            }
            case 0 : {
                return emptyShapeGroup;
            }
            case -1 : {
                return topLevelShapeIds;
            }
            default : return super.getShapeGroupContent(shapeId);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOfShape(int shapeId) {
        switch (shapeId) {
            case 1 : return "iconClickSensor";
            case 12 : return "iconIndicators";
            case 5 : return "iconInfo";
            case 4 : return "iconInfoUnitOut";
            case 3 : return "iconInfoIn";
            case 2 : return "iconInfoOut";
            case 6 : return "iconBackground";
            case 7 : return "iconInfoButton";
            case 8 : return "iconInfoButtonLine";
            case 10 : return "iconMnemonic";
            case 9 : return "iconPolyline";
            case 11 : return "indicatorCouldNotExit";
            default : return super.getNameOfShape(shapeId);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeType getShapeType(int shapeId) {
        // Shapes 0, 5, 10, 12 and the root -1 are groups, which matches the ids
        // getShapeGroupContent answers for.
        switch (shapeId) {
            case 12 : return SHAPE_GROUP;
            case 5 : return SHAPE_GROUP;
            case 3 : return SHAPE_TEXT;
            case 2 : return SHAPE_TEXT;
            case 6 : return SHAPE_RECTANGLE;
            case 8 : return SHAPE_LINE;
            case 7 : return SHAPE_POLYLINE;
            case 1 : return SHAPE_POLYLINE;
            case 11 : return SHAPE_OVAL;
            case 9 : return SHAPE_POLYLINE;
            case 10 : return SHAPE_GROUP;
            case 0 : return SHAPE_GROUP;
            case 4 : return SHAPE_TEXT;
            case -1 : return SHAPE_GROUP;
            default : return super.getShapeType(shapeId);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isShapeVisible(int shapeId) {
        // The info group follows isCountersVisible. Indicator 11 mirrors the visibility of
        // plainTransfer's shape 4.
        switch (shapeId) {
            case 5 : return isCountersVisible();
            case 11 : return plainTransfer.isShapeVisible(4);
            default : return super.isShapeVisible(shapeId);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeX(int shapeId, int partIndex) {
        switch (shapeId) {
            case 12 : return 60;
            case 5 : return 60;
            case 3 : return -1;
            case 2 : return 41;
            case 6 : return 60;
            case 9 : return 6;
            case 8 : return 90;
            case 7 : return 90;
            case 4 : return 28;
            case 11 : return 40;
            case 1 : return 61;
            case 10 : return 81;
            default : return super.getShapeX(shapeId, partIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeY(int shapeId, int partIndex) {
        switch (shapeId) {
            case 12 : return 50;
            case 5 : return 50;
            case 3 : return 0;
            case 2 : return 0;
            case 6 : return 35;
            case 9 : return -6;
            case 8 : return 35;
            case 7 : return 35;
            case 4 : return 14;
            case 11 : return 0;
            case 1 : return 36;
            case 10 : return 54;
            default : return super.getShapeY(shapeId, partIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeLineColor(int shapeId, int partIndex) {
        switch (shapeId) {
            case 6 : return null;
            case 8 : return UtilitiesColor.white;
            case 7 : return null;
            case 1 : return null;
            case 11 : return null;
            case 9 : return null;
            default : return super.getShapeLineColor(shapeId, partIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeFillColor(int shapeId, int partIndex) {
        switch (shapeId) {
            case 2 : return UtilitiesColor.blue;
            case 3 : return UtilitiesColor.blue;
            // The background fill depends only on whether the in port's count is above 0.
            case 6 : return ShapeStyles.backgroundFill(this.in.count() > 0L);
            case 7 : return ShapeStyles.infoButtonFill;
            case 4 : return UtilitiesColor.blue;
            case 11 : return ShapeStyles.indicatorFill;
            case 9 : return UtilitiesColor.white;
            default : return super.getShapeFillColor(shapeId, partIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public LineStyle getShapeLineStyle(int shapeId, int partIndex) {
        switch (shapeId) {
            case 6 : return LINE_STYLE_SOLID;
            case 8 : return LINE_STYLE_SOLID;
            case 7 : return LINE_STYLE_SOLID;
            case 1 : return LINE_STYLE_SOLID;
            case 11 : return LINE_STYLE_SOLID;
            case 9 : return LINE_STYLE_SOLID;
            default : return super.getShapeLineStyle(shapeId, partIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineWidth(int shapeId, int partIndex) {
        switch (shapeId) {
            case 11 : return 3;
            case 9 : return 2;
            default : return super.getShapeLineWidth(shapeId, partIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDx(int shapeId, int partIndex) {
        switch (shapeId) {
            case 8 : return 10;
            default : return super.getShapeLineDx(shapeId, partIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDy(int shapeId, int partIndex) {
        switch (shapeId) {
            case 8 : return 10;
            default : return super.getShapeLineDy(shapeId, partIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeWidth(int shapeId, int partIndex) {
        switch (shapeId) {
            case 11 : return 12;
            case 6 : return 40;
            default : return super.getShapeWidth(shapeId, partIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeHeight(int shapeId, int partIndex) {
        switch (shapeId) {
            case 11 : return 20;
            case 6 : return 30;
            default : return super.getShapeHeight(shapeId, partIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusX(int shapeId, int partIndex) {
        switch (shapeId) {
            case 11 : return 6;
            default : return super.getShapeRadiusX(shapeId, partIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusY(int shapeId, int partIndex) {
        switch (shapeId) {
            // Returns the X radius, so shape 11 has both radii equal to 6.
            case 11 : return this.getShapeRadiusX(shapeId, partIndex);
            default : return super.getShapeRadiusY(shapeId, partIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public int getShapeNPoints(int shapeId, int partIndex) {
        switch (shapeId) {
            case 7 : return 3;
            case 9 : return 3;
            case 1 : return 5;
            default : return super.getShapeNPoints(shapeId, partIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isShapeClosed(int shapeId, int partIndex) {
        switch (shapeId) {
            case 7 : return true;
            case 1 : return true;
            default : return super.isShapeClosed(shapeId, partIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDx(int shapeId, int partIndex) {
        switch (shapeId) {
            case 7 : return infoButtonDx;
            case 9 : return polylineDx;
            case 1 : return iconDx;
            default : return super.getShapePointsDx(shapeId, partIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDy(int shapeId, int partIndex) {
        switch (shapeId) {
            case 7 : return infoButtonDy;
            case 9 : return polylineDy;
            case 1 : return iconDy;
            default : return super.getShapePointsDy(shapeId, partIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public Object getShapeText(int shapeId, int partIndex) {
        // Texts 3 and 2 both show plainTransfer's shape-1 text, right- and left-aligned
        // respectively. Text 4 shows unitOut's shape-2 text.
        switch (shapeId) {
            case 3 : return this.plainTransfer.getShapeText(1);
            case 4 : return this.unitOut.getShapeText(2);
            case 2 : return this.plainTransfer.getShapeText(1);
            default : return super.getShapeText(shapeId, partIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public Font getShapeFont(int shapeId, int partIndex) {
        switch (shapeId) {
            case 3 : return inFont;
            case 4 : return unitOutFont;
            case 2 : return smallFont;
            default : return super.getShapeFont(shapeId, partIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public TextAlignment getShapeTextAlignment(int shapeId, int partIndex) {
        switch (shapeId) {
            case 3 : return ALIGNMENT_RIGHT;
            case 4 : return ALIGNMENT_RIGHT;
            case 2 : return ALIGNMENT_LEFT;
            default : return super.getShapeTextAlignment(shapeId, partIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public Object getPersistentShape(int shapeId) {
        switch (shapeId) {
            case 0 : return null;
            default : return super.getPersistentShape(shapeId);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void drawModelElements(Panel p, Graphics2D g, boolean skipAnimation, boolean isSelected) {
        // Always passes true as isSelected to the superclass, while this block's own port drawing
        // uses the real flag.
        super.drawModelElements(p, g, skipAnimation, true);
        drawPorts(p, g, skipAnimation, isSelected);
        drawParameters(p, g, skipAnimation);
        drawPlainVariables(p, g, skipAnimation);
    }

    /**
     * Only the releaseMode and seizeBlocks rows are inspectable. The callback rows drawn by
     * drawParameters have no match here. The first area containing the point wins.
     */
    @MireMexInternalCodegenAPI
    private boolean inspectParameterAt(Panel p, double x, double y, boolean skipAnimation) {
        if (!skipAnimation && modelElementContains(x, y, 350, 50)) {
            p.addInspect(350, 50, this, "releaseMode");
            return true;
        }
        if (!skipAnimation && modelElementContains(x, y, 400, 110)) {
            p.addInspect(400, 110, this, "seizeBlocks");
            return true;
        }
        return false;
    }

    /**
     * Tests the constants' positions in a fixed order and inspects the first one containing the
     * point. Nothing matches while animation is skipped.
     */
    @MireMexInternalCodegenAPI
    private boolean inspectPlainVariableAt(Panel p, double x, double y, boolean skipAnimation) {
        if (!skipAnimation && modelElementContains(x, y, 370, 70)) {
            p.addInspect(370, 70, this, "ALL");
            return true;
        }
        if (!skipAnimation && modelElementContains(x, y, 370, 90)) {
            p.addInspect(370, 90, this, "ALL_FROM_SEIZES");
            return true;
        }
        if (!skipAnimation && modelElementContains(x, y, 370, 130)) {
            p.addInspect(370, 130, this, "ALL_FROM_POOLS");
            return true;
        }
        if (!skipAnimation && modelElementContains(x, y, 370, 170)) {
            p.addInspect(370, 170, this, "SPECIFIED_RESOURCES");
            return true;
        }
        if (!skipAnimation && modelElementContains(x, y, 370, 190)) {
            p.addInspect(370, 190, this, "SPECIFIED_QUANTITY");
            return true;
        }
        if (!skipAnimation && modelElementContains(x, y, 420, 620)) {
            p.addInspect(420, 620, this, "PP_NO_PREEMPTION");
            return true;
        }
        if (!skipAnimation && modelElementContains(x, y, 420, 640)) {
            p.addInspect(420, 640, this, "PP_TERMINATE");
            return true;
        }
        if (!skipAnimation && modelElementContains(x, y, 370, 470)) {
            p.addInspect(370, 470, this, "WRAP_UP_ALWAYS");
            return true;
        }
        if (!skipAnimation && modelElementContains(x, y, 370, 490)) {
            p.addInspect(370, 490, this, "WRAP_UP_IF_NO_TASKS");
            return true;
        }
        if (!skipAnimation && modelElementContains(x, y, 370, 510)) {
            p.addInspect(370, 510, this, "WRAP_UP_PRIORITY_BASED");
            return true;
        }
        if (!skipAnimation && modelElementContains(x, y, 370, 770)) {
            p.addInspect(370, 770, this, "USAGE_NOT_COUNTED");
            return true;
        }
        if (!skipAnimation && modelElementContains(x, y, 370, 790)) {
            p.addInspect(370, 790, this, "USAGE_BUSY");
            return true;
        }
        if (!skipAnimation && modelElementContains(x, y, 370, 810)) {
            p.addInspect(370, 810, this, "USAGE_IDLE");
            return true;
        }
        return false;
    }

    /**
     * Follows the same skip rule as drawPorts. Otherwise it tests in, out and wrapUp at the points
     * where drawPorts draws them.
     */
    @MireMexInternalCodegenAPI
    private boolean inspectPortAt(Panel p, double x, double y, boolean skipAnimation, boolean isSelected) {
        if (isSelected && skipAnimation) {
            return false;
        }
        if (this.modelElementContains(x, y, 60, 50)) {
            p.addInspect(60, 50, this, "in");
            return true;
        }
        if (this.modelElementContains(x, y, 100, 50)) {
            p.addInspect(100, 50, this, "out");
            return true;
        }
        if (this.modelElementContains(x, y, 90, 60)) {
            p.addInspect(90, 60, this, "wrapUp");
            return true;
        }
        return false;
    }

    /**
     * Tries parameters, then constants, then ports, and stops at the first hit. Only if none
     * matches does the click go to the superclass, with isSelected forced to true.
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickModelAt(Panel p, double x, double y, int clicks, boolean skipAnimation, boolean isSelected) {
        if (this.inspectParameterAt(p, x, y, skipAnimation)) {
            return true;
        }
        if (this.inspectPlainVariableAt(p, x, y, skipAnimation)) {
            return true;
        }
        if (this.inspectPortAt(p, x, y, skipAnimation, isSelected)) {
            return true;
        }
        return super.onClickModelAt(p, x, y, clicks, skipAnimation, true);
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> port) {
        // Matches ports by identity. Any other port is named by the superclass.
        if (port == in) return "in";
        if (port == out) return "out";
        if (port == wrapUp) return "wrapUp";
        return super.getNameOf(port);
    }

    /**
     * Creates the six embedded blocks at once. doCreate later configures, creates and connects
     * them, and it dereferences these fields.
     */
    @MireMexInternalCodegenAPI
    public Release(Engine engine, Agent owner, AgentList<? extends Release> population) {
        super(engine, owner, population);
        createSubBlocks();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        // Builds fresh embedded blocks after the superclass structure, overwriting whatever the
        // sub-block fields held.
        super.instantiateBaseStructure_xjal();
        createSubBlocks();
    }

    @MireMexInternalCodegenAPI
    private void createSubBlocks() {
        // Each call makes new instances and overwrites the six fields. The order here is also the
        // order doStart and getEmbeddedObjects use.
        plainTransfer = createPlainTransfer();
        unitWrapUpEnter = createUnitWrapUpEnter();
        moveToHome = createMoveToHome();
        goHome = createGoHome();
        resourceEnd = createResourceEnd();
        unitOut = createUnitOut();
    }

    /**
     * Creates no embedded blocks. doCreate dereferences them, so instantiateBaseStructure_xjal has
     * to run first for an instance built this way.
     */
    public Release() {
    }

    public Release(ReleaseMode releaseMode, Seize[] seizeBlocks) {
        // Assigns the fields directly, so neither checkSeizeBlocks nor onChange runs. This
        // constructor creates no embedded blocks either.
        markParametersAreSet();

        this.releaseMode = releaseMode;

        this.seizeBlocks = seizeBlocks;
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        // Clears the cached connection flag before any unit can query it.
        resetPlainVariables();
        initPlainTransfer(plainTransfer);
        setupUnitWrapUpEnter(unitWrapUpEnter);
        initUnitWrapUpEnter(unitWrapUpEnter);
        setupMoveTo(moveToHome);
        initMoveTo(moveToHome);
        setupGoHome(goHome);
        initGoHome(goHome);
        initResourceEnd(resourceEnd);
        setupUnitOut(unitOut);
        initUnitOut(unitOut);
        // Maps the outer in and out ports onto plainTransfer, so entities pass through that block.
        in.map(plainTransfer.in);
        out.map(plainTransfer.out);
        // Wiring: goHome's true output leads to moveToHome and then unitOut; its false output goes
        // straight to unitOut; unitWrapUpEnter feeds goHome; unitOut's true output is the wrapUp
        // port and its false output reaches resourceEnd. All connections are made after every
        // sub-block has been created.
        goHome.outT.connect((Port)moveToHome.in);
        goHome.in.connect((Port)unitWrapUpEnter.out);
        moveToHome.out.connect((Port)unitOut.in);
        goHome.outF.connect((Port)unitOut.in);
        wrapUp.map((Port)unitOut.outT);
        unitOut.outF.connect((Port)resourceEnd.in);
        // Runs last, after the embedded blocks are created and connected.
        setupInitialConditions_xjal(Release.class);
    }

    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension ext){
        // Sets the speed to 1 / 60 in MPS only when the extension implements both
        // ExtAgentWithSpatialMetrics and ExtWithSpaceType; any other extension is left unchanged.
        if (ext instanceof ExtAgentWithSpatialMetrics && (Object) ext instanceof ExtWithSpaceType) {
            ((ExtAgentWithSpatialMetrics)ext).setSpeed(1 / 60D, MPS);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        // Starts the superclass first, then each embedded block in creation order.
        super.doStart();
        plainTransfer.start();
        unitWrapUpEnter.start();
        moveToHome.start();
        goHome.start();
        resourceEnd.start();
        unitOut.start();
    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        // Resets the cached connection flag, so the next unit retests whether wrapUp is connected.
        resetPlainVariables();
    }

    @MireMexInternalCodegenAPI
    private void resetPlainVariables() {
        this.unitOutConnected = null;
    }

    /**
     * Returns the owner of this block if it is a Service, otherwise <code>null</code>.
     **/
    public Service get_Service() {
        Agent owner;
        // Reads the owner once into a local, so the instanceof test and the cast act on the same
        // object. Any owner that is not a Service yields null.
        return (owner = (Agent) getOwner()) instanceof Service
                ? (Service) owner
                : null;
    }

    /**
     * Returns the owner of this block if it is a PMLSettings, otherwise <code>null</code>.
     **/
    public PMLSettings get_PMLSettings() {
        Agent owner;
        return (owner = (Agent) getOwner()) instanceof PMLSettings
                ? (PMLSettings) owner
                : null;
    }

    /**
     * Returns the owner of this block if it is a RackPick, otherwise <code>null</code>.
     **/
    public RackPick get_RackPick() {
        Agent owner;
        return (owner = (Agent) getOwner()) instanceof RackPick
                ? (RackPick) owner
                : null;
    }

    /**
     * Returns the owner of this block if it is a RackStore, otherwise <code>null</code>.
     **/
    public RackStore get_RackStore() {
        Agent owner;
        return (owner = (Agent) getOwner()) instanceof RackStore
                ? (RackStore) owner
                : null;
    }

    /**
     * Returns the Assembler that owns the Service owning this block, if any, otherwise <code>null</code>.
     **/
    public Assembler get_Assembler() {
        Service service;
        Assembler assembler;
        // Returns null when this block's owner is not a Service or when that Service reports no
        // Assembler.
        return (service = get_Service()) != null && (assembler = service.get_Assembler()) != null
                ? assembler
                : null;
    }

    @Override
    @MireMexInternalCodegenAPI
    public List<Object> getEmbeddedObjects(){
        // Appends the six embedded blocks after whatever the superclass lists, and creates a
        // LinkedList first when the superclass returns null.
        List<Object> list = super.getEmbeddedObjects();
        if(list == null) list = new LinkedList<>();
        list.add(plainTransfer);
        list.add(unitWrapUpEnter);
        list.add(moveToHome);
        list.add(goHome);
        list.add(resourceEnd);
        list.add(unitOut);
        return list;
    }

    @Override
    @MireMexInternalCodegenAPI
    @SuppressWarnings("unchecked")
    public AgentList<? extends Release> getPopulation() {
        return (AgentList<? extends Release>) super.getPopulation();
    }

    @Override
    @MireMexInternalCodegenAPI
    @SuppressWarnings("unchecked")
    public List<? extends Release> agentsInRange(double range) {
        return (List<? extends Release>)super.agentsInRange(range);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // Destroys the three ports first, then the six embedded blocks, and the superclass last.
        in.onDestroy();
        out.onDestroy();
        wrapUp.onDestroy();
        plainTransfer.onDestroy();
        unitWrapUpEnter.onDestroy();
        moveToHome.onDestroy();
        goHome.onDestroy();
        resourceEnd.onDestroy();
        unitOut.onDestroy();
        super.onDestroy();
    }

}
