/*
 * Holds pedestrian agents in place for a timed or manually ended wait, as a flowchart block built
 * from three embedded process blocks. An agent arriving on port in enters processBlock, a Delay.
 * Its callbacks run the user hooks and attach a WaitCommand to the agent's path follower. When the
 * delay ends, the agent passes through exitBlock to port out. The cancel and remove methods pull
 * agents out of the Delay, and cancelled agents leave through cancelBlock to port ccl. The
 * waitCommands map is the shared record of which agents are waiting, and doCreate wires the blocks
 * after a constructor or instantiateBaseStructure_xjal has instantiated them.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Port;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.PlainTransfer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * T is the agent type carried through the embedded blocks. The unchecked casts in the callbacks
 * assume every agent entering this block is a T.
 */
public class PedWait_xjal<T extends Agent> extends PedBlock_xjal {

    /**
     * The three parameters delayType, maximumCapacity and capacity are mirrored into processBlock,
     * either when it is configured in doCreate or through their set_ methods.
     */
    public PedConstants.DelayType delayType;
    public boolean maximumCapacity;
    public int capacity;
    public static final PedConstants.DelayType DELAY_TIMEOUT = PedConstants.DelayType.TIMEOUT;
    public static final PedConstants.DelayType DELAY_MANUAL = PedConstants.DelayType.MANUAL;
    /**
     * Maps each waiting agent to the command registered on its path follower; LinkedHashMap keeps
     * arrival order, so cancelAll visits agents in the order they started waiting.
     */
    private LinkedHashMap<T, WaitCommand> waitCommands = new LinkedHashMap();
    @MireMexInternalCodegenAPI
    protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
    public Delay<T> processBlock;
    public Enter<T> cancelBlock;
    public PlainTransfer<T> exitBlock;
    protected ShapeText ParametersLabel;
    protected ShapeText FunctionsLabel;
    protected ShapeText VariablesLabel;
    protected ShapeRoundedRectangle roundRectangle1;
    protected ShapeRoundedRectangle roundRectangle;
    protected ShapeText text16;
    protected ShapeGroup group10;
    public Port<Object, Object> in;
    public Port<Object, Object> out;
    public Port<Object, Object> ccl;
    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -6304853564776308613L;

    @MireMexInternalCodegenAPI
    public PedConstants.DelayType _delayType_DefaultValue_xjal() {
        return PedConstants.DelayType.TIMEOUT;
    }

    /**
     * Returns early when the value is unchanged, so reassigning the same delay type fires no
     * change hooks; otherwise pushes the new type into processBlock, which must already exist.
     */
    public void set_delayType(PedConstants.DelayType _p) {
        if (_p == this.delayType) {
            return;
        }
        PedConstants.DelayType _old = this.delayType;
        this.delayType = _p;
        this.onChange_delayType_xjal(_old);
        this.onChange();
    }

    /**
     * Re-applies the current delayType to processBlock; the argument passed on is ignored by
     * onChange_delayType_xjal, which reads the field itself.
     */
    protected void onChange_delayType() {
        this.onChange_delayType_xjal(this.delayType);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_delayType_xjal(PedConstants.DelayType updateOldValue) {
        // Converts the pedestrian-level delay type into the Delay block's own type through
        // getDelayType.
        Delay.Type type = this.delayType.getDelayType();
        this.processBlock.set_type(type);
    }

    /**
     * Default target is null; the value returned here becomes the target of the WaitCommand built
     * in beginWait.
     */
    public PedTarget target(T p) {
        return null;
    }

    /**
     * Default wait is 0; the same method supplies both the Delay's delayTime, read in seconds, and
     * the duration stored in the WaitCommand.
     */
    public double delayTimeout(T p) {
        return 0.0D;
    }

    @MireMexInternalCodegenAPI
    public boolean _maximumCapacity_DefaultValue_xjal() {
        return true;
    }

    /**
     * Same early-return-on-equal pattern as set_delayType, forwarding the new flag to processBlock
     * before onChange runs.
     */
    public void set_maximumCapacity(boolean _p) {
        if (_p == this.maximumCapacity) {
            return;
        }
        boolean _old = this.maximumCapacity;
        this.maximumCapacity = _p;
        this.onChange_maximumCapacity_xjal(_old);
        this.onChange();
    }

    protected void onChange_maximumCapacity() {
        this.onChange_maximumCapacity_xjal(this.maximumCapacity);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_maximumCapacity_xjal(boolean updateOldValue) {
        boolean maximumCapacity = this.maximumCapacity;
        this.processBlock.set_maximumCapacity(maximumCapacity);
    }

    @MireMexInternalCodegenAPI
    public int _capacity_DefaultValue_xjal() {
        return 1;
    }

    /**
     * Unchanged capacity is ignored; a new value is copied to processBlock.set_capacity and then
     * onChange is called.
     */
    public void set_capacity(int _p) {
        if (_p == this.capacity) {
            return;
        }
        int _old = this.capacity;
        this.capacity = _p;
        this.onChange_capacity_xjal(_old);
        this.onChange();
    }

    protected void onChange_capacity() {
        this.onChange_capacity_xjal(this.capacity);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_capacity_xjal(int updateOldValue) {
        int capacity = this.capacity;
        this.processBlock.set_capacity(capacity);
    }

    /**
     * NaN as the default rotation is passed to setHeading in startWait, which is also the value
     * clearWaitState restores when the wait ends.
     */
    public double animationRotation(T p) {
        return Double.NaN;
    }

    /**
     * Called from beginWait before the target, timeout and rotation for the agent are evaluated,
     * so an override can prepare state those methods read.
     */
    public void onEnter(T pedestrian) {
    }

    /**
     * Runs after the agent's wait state has been cleared, when it enters exitBlock.
     */
    public void onExit(T pedestrian) {
    }

    /**
     * Runs after the wait state is cleared, when a cancelled agent is taken into cancelBlock.
     */
    public void onCancel(T pedestrian) {
    }

    /**
     * Invoked from processBlock's onAtExit callback, before the agent reaches exitBlock.
     */
    public void onAtExit(T pedestrian) {
    }

    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        this.delayType = this._delayType_DefaultValue_xjal();
        this.maximumCapacity = this._maximumCapacity_DefaultValue_xjal();
        this.capacity = this._capacity_DefaultValue_xjal();
    }

    @Override
    public boolean setParameter(String parameterName, Object parameterValue, boolean inCreateCall) {
        switch(parameterName.hashCode()) {
        case -469089443:
            if (!parameterName.equals("delayType")) {
                break;
            }

            if (inCreateCall) {
                this.set_delayType((PedConstants.DelayType)parameterValue);
            } else {
                this.delayType = (PedConstants.DelayType)parameterValue;
            }

            return true;
        case -123662598:
            if (!parameterName.equals("maximumCapacity")) {
                break;
            }

            if (inCreateCall) {
                this.set_maximumCapacity(((Boolean)parameterValue).booleanValue());
            } else {
                this.maximumCapacity = (Boolean)parameterValue;
            }

            return true;
        case -67824454:
            if (!parameterName.equals("capacity")) {
                break;
            }

            if (inCreateCall) {
                this.set_capacity(((Number)parameterValue).intValue());
            } else {
                this.capacity = ((Number)parameterValue).intValue();
            }

            return true;
        }

        return super.setParameter(parameterName, parameterValue, inCreateCall);
    }

    @Override
    public <T> T getParameter(String parameterName) {
        switch(parameterName.hashCode()) {
        case -469089443:
            if (parameterName.equals("delayType")) {
                return (T)(this.delayType);
            }
            break;
        case -123662598:
            if (parameterName.equals("maximumCapacity")) {
                return (T)Boolean.valueOf(this.maximumCapacity);
            }
            break;
        case -67824454:
            if (parameterName.equals("capacity")) {
                return (T)Integer.valueOf(this.capacity);
            }
        }

        return (T)super.getParameter(parameterName);
    }

    @MireMexInternalCodegenAPI
    private static String[] parameterNames;

    @Override
    public String[] getParameterNames() {
        // The list is built only once; later calls return the same array.
        if (parameterNames == null) {
            List<String> _names = new ArrayList(Arrays.asList(super.getParameterNames()));
            _names.add("delayType");
            _names.add("maximumCapacity");
            _names.add("capacity");
            parameterNames = _names.toArray(new String[_names.size()]);
        }

        return parameterNames;
    }

    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = null;

    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        if (elementDescriptors == null) {
            elementDescriptors = createElementDescriptors(super.getElementDesciptors(), PedWait_xjal.class);
        }

        return elementDescriptors;
    }

    @Override
    public String getNameOf(Agent child) {
        if (child == this.processBlock) {
            return "processBlock";
        } else if (child == this.cancelBlock) {
            return "cancelBlock";
        } else {
            return child == this.exitBlock ? "exitBlock" : super.getNameOf(child);
        }
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent obj) {
        return super.getAnimationSettingsOf(obj);
    }

    @Override
    public String getNameOf(AgentList<?> pop) {
        return super.getNameOf(pop);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> population) {
        return super.getAnimationSettingsOf(population);
    }

    /**
     * Prepares processBlock before create: copies this block's parameters into its fields and
     * resets its remaining options to the Delay's own defaults.
     */
    private void configureDelay(Delay<T> delay) {
        this.applyDelayDefaults(delay);
    }

    @MireMexInternalCodegenAPI
    private void createDelay(Delay<T> delay) {
        createDelayNow(delay);
    }

    private void applyDelayDefaults(Delay<T> delay) {
        // Fields are written directly rather than through setters, because this runs before the
        // Delay is created.
        delay.type = this.delayType.getDelayType();
        delay.capacity = this.capacity;
        delay.maximumCapacity = this.maximumCapacity;
        delay.entityLocation = delay._entityLocation_DefaultValue_xjal();
        delay.pushProtocol = delay._pushProtocol_DefaultValue_xjal();
        delay.restoreEntityLocationOnExit = delay._restoreEntityLocationOnExit_DefaultValue_xjal();
        delay.forceStatisticsCollection = delay._forceStatisticsCollection_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private static void createDelayNow(Delay delay) {
        delay.create();
    }

    /**
     * Builds the Delay whose overridden callbacks route back into this block; database logging is
     * switched off for it.
     */
    protected Delay<T> instantiate_processBlock_xjal() {
        return new Delay<T>(this.getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public final boolean isLoggingToDB(LoggingType exitType) {
                return false;
            }

            // The delay length comes from delayTimeout through computeDelay, and
            // getUnitsForCodeOf_delayTime declares it in seconds, so a return of 30 means a
            // 30-second wait.
            public final double delayTime(Agent p) {
                return PedWait_xjal.this.computeDelay((T) p);
            }

            @MireMexInternalCodegenAPI
            public final TimeUnits getUnitsForCodeOf_delayTime() {
                return SECOND;
            }

            // The dt argument supplied by the Delay is not used; entry handling only needs the
            // agent.
            public final void onEnter(Agent p, double dt) {
                PedWait_xjal.this.beginWait((T) p);
            }

            public final void onAtExit(Agent p) {
                PedWait_xjal.this.handleAtExit((T) p);
            }
        };
    }

    private void configureEnter(Enter<T> enter) {
        applyEnterDefaults(enter);
    }

    @MireMexInternalCodegenAPI
    private void createEnterBlock(Enter<T> enter) {
        createEnterNow(enter);
    }

    private static void applyEnterDefaults(Enter enter) {
        enter.locationType = enter._locationType_DefaultValue_xjal();
        enter.locationXYZInNetwork = enter._locationXYZInNetwork_DefaultValue_xjal();
        enter.addToCustomPopulation = enter._addToCustomPopulation_DefaultValue_xjal();
        enter.pushProtocol = enter._pushProtocol_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private static void createEnterNow(Enter enterBlock) {
        enterBlock.create();
    }

    /**
     * Builds the Enter block used as the exit path for cancelled agents. Agents arrive there
     * through take in cancel and cancelGroup, and its onEnter clears their wait state.
     */
    protected Enter<T> instantiate_cancelBlock_xjal() {
        return new Enter<T>(this.getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public final boolean isLoggingToDB(LoggingType exitType) {
                return false;
            }

            public final void onEnter(Agent p) {
                PedWait_xjal.this.handleCancel((T) p);
            }
        };
    }

    private void configureExit(PlainTransfer<T> exit) {
    }

    @MireMexInternalCodegenAPI
    private void createExitBlock(PlainTransfer<T> exit) {
        createExitNow(exit);
    }

    private static void noOp() {
    }

    @MireMexInternalCodegenAPI
    private static void createExitNow(PlainTransfer exitBlock) {
        exitBlock.create();
    }

    /**
     * Builds the transfer block that processBlock.out feeds in doCreate; entering it marks the
     * normal end of an agent's wait.
     */
    protected PlainTransfer<T> instantiate_exitBlock_xjal() {
        return new PlainTransfer<T>(this.getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public final boolean isLoggingToDB(LoggingType exitType) {
                return false;
            }

            public final void onEnter(Agent p) {
                PedWait_xjal.this.handleExit((T) p);
            }
        };
    }

    private double computeDelay(T agent) {
        return this.delayTimeout(agent);
    }

    /**
     * Order matters: the user onEnter runs first, then target, delayTimeout and animationRotation
     * are evaluated for the WaitCommand. The start value passed is time() divided by second().
     * delayTimeout is called here independently of the Delay's own delayTime call.
     */
    private void beginWait(T agent) {
        this.onEnter(agent);
        this.startWait(agent, this.target(agent), this.time() / this.second(), this.delayTimeout(agent), this.animationRotation(agent));
    }

    private void handleAtExit(T agent) {
        this.onAtExit(agent);
    }

    /**
     * Clears the path-follower command and heading before the user hook, so onCancel sees the
     * agent already detached from this block.
     */
    private void handleCancel(T agent) {
        this.clearWaitState(agent);
        this.onCancel(agent);
    }

    /**
     * Package-visible exit handler; state is cleared before onExit, so contains returns false for
     * the agent inside the hook.
     */
    final void handleExit(T agent) {
        this.clearWaitState(agent);
        this.onExit(agent);
    }

    /**
     * Records the command under the agent, replacing any earlier command kept for the same agent,
     * then attaches it to the agent's path follower and sets the heading to the given rotation.
     */
    private void startWait(T agent, PedTarget target, double now, double duration, double rotation) {
        WaitCommand command = new WaitCommand(target, now, duration, rotation);
        this.waitCommands.put(agent, command);
        PedExtension extension = PedExtensionUtils.getExtension(agent);
        extension.getPathFollower().add(command);
        extension.setHeading(rotation);
    }

    /**
     * Undoes startWait: drops the map entry, detaches the command from the path follower and
     * resets the heading to NaN.
     */
    private void clearWaitState(T agent) {
        WaitCommand command = this.waitCommands.remove(agent);
        PedExtension extension = PedExtensionUtils.getExtension(agent);
        extension.getPathFollower().remove(command);
        extension.setHeading(Double.NaN);
    }

    /**
     * Delegates to processBlock.stopDelay for one agent; the freeing behaviour itself belongs to
     * the Delay.
     */
    protected void free(T agent) {
        this.processBlock.stopDelay(agent);
    }

    protected void freeAll() {
        this.processBlock.stopDelayForAll();
    }

    /**
     * Three cases. Without a group, or in a group that does not cancel as a whole, only this agent
     * is cancelled, and a group member is first removed from its group. In a group that cancels as
     * a whole, every member still in this block is cancelled together. Agents not waiting here are
     * ignored.
     */
    protected void cancel(T agent) {
        PedGroup pedGroup = PedExtensionUtils.getGroup(agent);
        if (pedGroup == null || !pedGroup.isSolidCancelling()) {
            if (this.contains(agent)) {
                if (pedGroup != null && !pedGroup.isSolidCancelling()) {
                    pedGroup.remove(agent);
                }

                // Only an agent that processBlock actually gave up is handed to cancelBlock, whose
                // onEnter then calls handleCancel.
                Agent canceledAgent = this.processBlock.remove(agent);
                if (canceledAgent != null) {
                    this.cancelBlock.take(agent);
                }
            }
        } else {
            this.cancelGroup(pedGroup);
        }
    }

    /**
     * Iterates a copy of the waiting agents because each cancel removes entries from waitCommands.
     * Agents already cancelled as part of a group fail contains and are skipped.
     */
    protected void cancelAll() {
        Iterator iterator = (new ArrayList(this.waitCommands.keySet())).iterator();

        while(iterator.hasNext()) {
            Agent agent = (Agent)iterator.next();
            this.cancel((T) agent);
        }

    }

    /**
     * Returns the live key view of waitCommands, not a copy, so its contents change as agents
     * enter and leave.
     */
    protected Set<T> getPeds_2() {
        return this.waitCommands.keySet();
    }

    protected WaitCommand getCommand(Agent agent) {
        return this.waitCommands.get(agent);
    }

    /**
     * Walks a copy of the group's members. The inner loop skips members not waiting in this block,
     * and each member that processBlock releases is sent to cancelBlock. Members are not removed
     * from the group here, unlike the single-agent path in cancel.
     */
    private void cancelGroup(PedGroup pedGroup) {
        Iterator iterator = (new ArrayList(pedGroup.getPeds())).iterator();

        while(true) {
            Agent agent;
            do {
                if (!iterator.hasNext()) {
                    return;
                }

                agent = (Agent)iterator.next();
            } while(!this.contains(agent));

            Agent canceledAgent = this.processBlock.remove(agent);
            if (canceledAgent != null) {
                this.cancelBlock.take((T) agent);
            }
        }
    }

    /**
     * Membership means having a recorded wait command, which holds between startWait and
     * clearWaitState.
     */
    protected boolean contains(Agent agent) {
        return this.waitCommands.containsKey(agent);
    }

    /**
     * Removes an agent with this block as the destination. On success it clears the wait state and
     * drops the agent from the settings, without calling onCancel or onExit. It returns null if
     * processBlock does not hold the agent.
     */
    public Agent remove(Agent ped) {
        Agent agent = this.processBlock.remove(ped, this);
        if (agent != null) {
            this.clearWaitState((T) agent);
            this.getSettings().removePed(ped);
            return agent;
        } else {
            return null;
        }
    }

    /**
     * Same as the one-argument form, but the Delay is told the agent goes to the given destination
     * block.
     */
    public Agent remove(Agent ped, FlowchartBlock destination) {
        Agent agent = this.processBlock.remove(ped, destination);
        if (agent != null) {
            this.clearWaitState((T) agent);
            this.getSettings().removePed(ped);
            return agent;
        } else {
            return null;
        }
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
     * Style 1 is Font.BOLD; the function and variable labels share this font instance.
     */
    @MireMexInternalCodegenAPI
    protected static final Font _ParametersLabel_Font = new Font("SansSerif", 1, 16);
    @MireMexInternalCodegenAPI
    protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;
    @MireMexInternalCodegenAPI
    protected static final Font _VariablesLabel_Font = _ParametersLabel_Font;
    @MireMexInternalCodegenAPI
    protected static final Font _text16_Font = new Font("SansSerif", 1, 14);
    protected static final Color _roundRectangle_Fill_Color = new Color(1838861618, true);
    /**
     * Ids 2 to 7 are the icon shapes described by the getShape methods below, and 8 to 14 the
     * persistent shapes returned by getPersistentShape. 15 is the next unused id.
     */
    protected static final int polyline2 = 2;
    protected static final int line1 = 3;
    protected static final int line2 = 4;
    protected static final int oval = 5;
    protected static final int line = 6;
    protected static final int line3 = 7;
    @MireMexInternalCodegenAPI
    protected static final int _ParametersLabel = 8;
    @MireMexInternalCodegenAPI
    protected static final int _FunctionsLabel = 9;
    @MireMexInternalCodegenAPI
    protected static final int _VariablesLabel = 10;
    @MireMexInternalCodegenAPI
    protected static final int _roundRectangle1 = 11;
    @MireMexInternalCodegenAPI
    protected static final int _roundRectangle = 12;
    @MireMexInternalCodegenAPI
    protected static final int _text16 = 13;
    @MireMexInternalCodegenAPI
    protected static final int _group10 = 14;
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 15;
    @MireMexInternalCodegenAPI
    protected static final int[] _presentation_content;
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDX;
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDY;

    /**
     * Offsets of the five icon polyline vertices from its origin at (163, -258); getShapeNPoints
     * returns 5 and isShapeClosed returns true, so the outline closes back to the first point.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDX_xjal() {
        double[] pointsValue = new double[]{0.0D, 0.0D, 19.0D, 24.0D, 19.0D};
        return pointsValue;
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2_pointsDY_xjal() {
        double[] pointsValue = new double[]{0.0D, 16.0D, 16.0D, 8.0D, 0.0D};
        return pointsValue;
    }

    /**
     * Group 0 is the block's presentation, whose content list is assembled in the static
     * initializer.
     */
    @Override
    @MireMexInternalCodegenAPI
    public int[] getShapeGroupContent(int _id) {
        switch(_id) {
        case 0:
            return _presentation_content;
        default:
            return super.getShapeGroupContent(_id);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOfShape(int _id) {
        switch(_id) {
        case 2:
            return "polyline2";
        case 3:
            return "line1";
        case 4:
            return "line2";
        case 5:
            return "oval";
        case 6:
            return "line";
        case 7:
            return "line3";
        default:
            return super.getNameOfShape(_id);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeType getShapeType(int _id) {
        switch(_id) {
        case 2:
            return SHAPE_POLYLINE;
        case 3:
            return SHAPE_LINE;
        case 4:
            return SHAPE_LINE;
        case 5:
            return SHAPE_OVAL;
        case 6:
            return SHAPE_LINE;
        case 7:
            return SHAPE_LINE;
        default:
            return super.getShapeType(_id);
        }
    }

    /**
     * Anchor coordinates of the icon shapes 2 to 7; these sit near the port positions used in
     * drawPorts, such as in at (150, -250) and out at (200, -250).
     */
    @Override
    @MireMexInternalCodegenAPI
    public double getShapeX(int _id, int _disp) {
        switch(_id) {
        case 2:
            return 163.0D;
        case 3:
            return 150.0D;
        case 4:
            return 189.0D;
        case 5:
            return 174.0D;
        case 6:
            return 174.0D;
        case 7:
            return 170.0D;
        default:
            return super.getShapeX(_id, _disp);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeY(int _id, int _disp) {
        switch(_id) {
        case 2:
            return -258.0D;
        case 3:
            return -250.0D;
        case 4:
            return -250.0D;
        case 5:
            return -250.0D;
        case 6:
            return -249.0D;
        case 7:
            return -251.0D;
        default:
            return super.getShapeY(_id, _disp);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeLineColor(int _id, int _disp) {
        switch(_id) {
        case 2:
            return UtilitiesColor.darkOliveGreen;
        case 3:
            return UtilitiesColor.black;
        case 4:
            return UtilitiesColor.black;
        case 5:
            return UtilitiesColor.black;
        case 6:
            return UtilitiesColor.black;
        case 7:
            return UtilitiesColor.black;
        default:
            return super.getShapeLineColor(_id, _disp);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeFillColor(int _id, int _disp) {
        switch(_id) {
        case 2:
            return UtilitiesColor.yellowGreen;
        default:
            return super.getShapeFillColor(_id, _disp);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public LineStyle getShapeLineStyle(int _id, int _disp) {
        switch(_id) {
        case 2:
            return LINE_STYLE_SOLID;
        case 3:
            return LINE_STYLE_SOLID;
        case 4:
            return LINE_STYLE_SOLID;
        case 5:
            return LINE_STYLE_SOLID;
        case 6:
            return LINE_STYLE_SOLID;
        case 7:
            return LINE_STYLE_SOLID;
        default:
            return super.getShapeLineStyle(_id, _disp);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDx(int _id, int _disp) {
        // Line shapes report their end point as an offset from the anchor, so line1 runs from
        // (150, -250) to (161, -250). The oval, id 5, falls into default with the ids not handled
        // here.
        switch(_id) {
        case 3:
            return 11.0D;
        case 4:
            return 11.0D;
        case 5:
        default:
            return super.getShapeLineDx(_id, _disp);
        case 6:
            return 1.0D;
        case 7:
            return 4.0D;
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDy(int _id, int _disp) {
        switch(_id) {
        case 3:
            return 0.0D;
        case 4:
            return 0.0D;
        case 5:
        default:
            return super.getShapeLineDy(_id, _disp);
        case 6:
            return -6.0D;
        case 7:
            return 1.0D;
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeWidth(int _id, int _disp) {
        // The oval is 12 by 12; with both radii 6 it is drawn as a circle.
        switch(_id) {
        case 5:
            return 12.0D;
        default:
            return super.getShapeWidth(_id, _disp);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeHeight(int _id, int _disp) {
        switch(_id) {
        case 5:
            return 12.0D;
        default:
            return super.getShapeHeight(_id, _disp);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusX(int _id, int _disp) {
        switch(_id) {
        case 5:
            return 6.0D;
        default:
            return super.getShapeRadiusX(_id, _disp);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusY(int _id, int _disp) {
        // Returning the X radius keeps the oval's two radii equal.
        switch(_id) {
        case 5:
            return this.getShapeRadiusX(_id, _disp);
        default:
            return super.getShapeRadiusY(_id, _disp);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public int getShapeNPoints(int _id, int _disp) {
        switch(_id) {
        case 2:
            return 5;
        default:
            return super.getShapeNPoints(_id, _disp);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isShapeClosed(int _id, int _disp) {
        switch(_id) {
        case 2:
            return true;
        default:
            return super.isShapeClosed(_id, _disp);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDx(int _id, int _disp) {
        switch(_id) {
        case 2:
            return _polyline2_pointsDX;
        default:
            return super.getShapePointsDx(_id, _disp);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDy(int _id, int _disp) {
        switch(_id) {
        case 2:
            return _polyline2_pointsDY;
        default:
            return super.getShapePointsDy(_id, _disp);
        }
    }

    @MireMexInternalCodegenAPI
    private void createShapes() {
        this.ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70.0D, 60.0D, 0.0D, 0.0D, UtilitiesColor.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
        this.ParametersLabel.setVisible(false);
        this.FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 670.0D, 60.0D, 0.0D, 0.0D, UtilitiesColor.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
        this.FunctionsLabel.setVisible(false);
        this.VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false, 370.0D, 60.0D, 0.0D, 0.0D, UtilitiesColor.gray, "Variables", _VariablesLabel_Font, ALIGNMENT_LEFT);
        this.VariablesLabel.setVisible(false);
        this.roundRectangle1 = new ShapeRoundedRectangle(true, -350.0D, -190.0D, 0.0D, (Color)null, UtilitiesColor.oliveDrab, 300.0D, 30.0D, 10.0D, 1.0D, LINE_STYLE_SOLID);
        this.roundRectangle1.setVisible(false);
        this.roundRectangle = new ShapeRoundedRectangle(true, -350.0D, -190.0D, 0.0D, UtilitiesColor.black, _roundRectangle_Fill_Color, 300.0D, 280.0D, 10.0D, 1.0D, LINE_STYLE_SOLID);
        this.roundRectangle.setVisible(false);
        this.text16 = new ShapeText(SHAPE_DRAW_2D, true, -340.0D, -184.0D, 0.0D, 0.0D, UtilitiesColor.white, "Flowchart", _text16_Font, ALIGNMENT_LEFT);
        this.text16.setVisible(false);
    }

    @MireMexInternalCodegenAPI
    private void createShapeGroup() {
        this.group10 = new ShapeGroup(this, SHAPE_DRAW_2D, false, 400.0D, -140.0D, 0.0D, 0.0D, new Object[]{this.roundRectangle1, this.roundRectangle, this.text16});
        this.group10.setVisible(false);
    }

    @Override
    @MireMexInternalCodegenAPI
    public Object getPersistentShape(int _id) {
        switch(_id) {
        case 8:
            return this.ParametersLabel;
        case 9:
            return this.FunctionsLabel;
        case 10:
            return this.VariablesLabel;
        case 11:
            return this.roundRectangle1;
        case 12:
            return this.roundRectangle;
        case 13:
            return this.text16;
        case 14:
            return this.group10;
        default:
            return super.getPersistentShape(_id);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOfShape_xjal(Object shape) {
        // Compares the shape against each named field in turn and returns the first match. Any
        // exception from the checks yields null instead of reaching the superclass lookup.
        if (shape == null) {
            return null;
        } else {
            try {
                String name = null;
                if ((name = this.checkNameOfShape_xjal(shape, this.ParametersLabel, "ParametersLabel")) != null) {
                    return name;
                }

                if ((name = this.checkNameOfShape_xjal(shape, this.FunctionsLabel, "FunctionsLabel")) != null) {
                    return name;
                }

                if ((name = this.checkNameOfShape_xjal(shape, this.VariablesLabel, "VariablesLabel")) != null) {
                    return name;
                }

                if ((name = this.checkNameOfShape_xjal(shape, this.roundRectangle1, "roundRectangle1")) != null) {
                    return name;
                }

                if ((name = this.checkNameOfShape_xjal(shape, this.roundRectangle, "roundRectangle")) != null) {
                    return name;
                }

                if ((name = this.checkNameOfShape_xjal(shape, this.text16, "text16")) != null) {
                    return name;
                }

                if ((name = this.checkNameOfShape_xjal(shape, this.group10, "group10")) != null) {
                    return name;
                }
            } catch (Exception e) {
                return null;
            }

            return super.getNameOfShape_xjal(shape);
        }
    }

    @MireMexInternalCodegenAPI
    private void drawPorts(Panel _panel, Graphics2D _g2, boolean _outLayer, boolean inspectMode) {
        if (!inspectMode || !_outLayer) {
            this.drawPort(_panel, _g2, 150, -250, -10, -20, (String)null, this.in);
            this.drawPort(_panel, _g2, 200, -250, -10, -20, (String)null, this.out);
            this.drawPort(_panel, _g2, 190, -240, 10, 0, (String)null, this.ccl);
        }
    }

    @MireMexInternalCodegenAPI
    private void drawParameters(Panel _panel, Graphics2D _g2, boolean _outLayer) {
        // Value parameters pass their current value with flag 0, while the callback-style entries
        // pass null and flag 4096.
        if (!_outLayer) {
            this.drawParameter(_panel, _g2, 100, 130, 10, 0, "delayType", this.delayType, 0);
        }

        if (!_outLayer) {
            this.drawParameter(_panel, _g2, 100, 100, 10, 0, "target", (Object)null, 4096);
        }

        if (!_outLayer) {
            this.drawParameter(_panel, _g2, 100, 150, 10, 0, "delayTimeout", (Object)null, 4096);
        }

        if (!_outLayer) {
            this.drawParameter(_panel, _g2, 100, 180, 10, 0, "maximumCapacity", this.maximumCapacity, 0);
        }

        if (!_outLayer) {
            this.drawParameter(_panel, _g2, 100, 200, 10, 0, "capacity", this.capacity, 0);
        }

        if (!_outLayer) {
            this.drawParameter(_panel, _g2, 100, 230, 10, 0, "animationRotation", (Object)null, 4096);
        }

        if (!_outLayer) {
            this.drawParameter(_panel, _g2, 100, 260, 10, 0, "onEnter", (Object)null, 4096);
        }

        if (!_outLayer) {
            this.drawParameter(_panel, _g2, 100, 280, 10, 0, "onExit", (Object)null, 4096);
        }

        if (!_outLayer) {
            this.drawParameter(_panel, _g2, 100, 320, 10, 0, "onCancel", (Object)null, 4096);
        }

        if (!_outLayer) {
            this.drawParameter(_panel, _g2, 100, 300, 10, 0, "onAtExit", (Object)null, 4096);
        }

    }

    @MireMexInternalCodegenAPI
    private void drawVariables(Panel _panel, Graphics2D _g2, boolean _outLayer) {
        if (!_outLayer) {
            this.drawPlainVariable(_panel, _g2, 400, 100, 10, 0, "DELAY_TIMEOUT", DELAY_TIMEOUT, true);
        }

        if (!_outLayer) {
            this.drawPlainVariable(_panel, _g2, 400, 120, 10, 0, "DELAY_MANUAL", DELAY_MANUAL, true);
        }

    }

    @MireMexInternalCodegenAPI
    private void drawFunctions(Panel _panel, Graphics2D _g2, boolean _outLayer) {
        if (!_outLayer) {
            this.drawFunction(_panel, _g2, 700, 270, 10, 0, "remove");
        }

        if (!_outLayer) {
            this.drawFunction(_panel, _g2, 700, 290, 10, 0, "remove");
        }

    }

    @Override
    @MireMexInternalCodegenAPI
    public void drawModelElements(Panel _panel, Graphics2D _g2, boolean _outLayer, boolean inspectMode) {
        super.drawModelElements(_panel, _g2, _outLayer, true);
        this.drawPorts(_panel, _g2, _outLayer, inspectMode);
        this.drawParameters(_panel, _g2, _outLayer);
        this.drawVariables(_panel, _g2, _outLayer);
        this.drawFunctions(_panel, _g2, _outLayer);
    }

    @MireMexInternalCodegenAPI
    private boolean inspectParameters(Panel _panel, double _mx, double _my, boolean _outLayer) {
        if (!_outLayer && this.modelElementContains(_mx, _my, 100.0D, 130.0D)) {
            _panel.addInspect(100.0D, 130.0D, this, "delayType");
            return true;
        } else if (!_outLayer && this.modelElementContains(_mx, _my, 100.0D, 180.0D)) {
            _panel.addInspect(100.0D, 180.0D, this, "maximumCapacity");
            return true;
        } else if (!_outLayer && this.modelElementContains(_mx, _my, 100.0D, 200.0D)) {
            _panel.addInspect(100.0D, 200.0D, this, "capacity");
            return true;
        } else {
            return false;
        }
    }

    @MireMexInternalCodegenAPI
    private boolean inspectVariables(Panel _panel, double _mx, double _my, boolean _outLayer) {
        if (!_outLayer && this.modelElementContains(_mx, _my, 400.0D, 100.0D)) {
            _panel.addInspect(400.0D, 100.0D, this, "DELAY_TIMEOUT");
            return true;
        } else if (!_outLayer && this.modelElementContains(_mx, _my, 400.0D, 120.0D)) {
            _panel.addInspect(400.0D, 120.0D, this, "DELAY_MANUAL");
            return true;
        } else {
            return false;
        }
    }

    @MireMexInternalCodegenAPI
    private boolean inspectPorts(Panel _panel, double _mx, double _my, boolean _outLayer, boolean inspectMode) {
        if (inspectMode && _outLayer) {
            return false;
        } else if (this.modelElementContains(_mx, _my, 150.0D, -250.0D)) {
            _panel.addInspect(150.0D, -250.0D, this, "in");
            return true;
        } else if (this.modelElementContains(_mx, _my, 200.0D, -250.0D)) {
            _panel.addInspect(200.0D, -250.0D, this, "out");
            return true;
        } else if (this.modelElementContains(_mx, _my, 190.0D, -240.0D)) {
            _panel.addInspect(190.0D, -240.0D, this, "ccl");
            return true;
        } else {
            return false;
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickModelAt(Panel _panel, double _mx, double _my, int _modifiers, boolean _outLayer, boolean _hidePorts) {
        if (this.inspectParameters(_panel, _mx, _my, _outLayer)) {
            return true;
        } else if (this.inspectVariables(_panel, _mx, _my, _outLayer)) {
            return true;
        } else {
            return this.inspectPorts(_panel, _mx, _my, _outLayer, _hidePorts) ? true : super.onClickModelAt(_panel, _mx, _my, _modifiers, _outLayer, true);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> p) {
        if (p == this.in) {
            return "in";
        } else if (p == this.out) {
            return "out";
        } else {
            return p == this.ccl ? "ccl" : super.getNameOf(p);
        }
    }

    /**
     * Full construction path: shapes, ports and embedded blocks all exist before doCreate wires
     * them.
     */
    public PedWait_xjal(Engine engine, Agent owner, AgentList<? extends PedWait_xjal> population) {
        super(engine, owner, population);
        this.createShapes();
        this.in = new Port(this);
        this.out = new Port(this);
        this.ccl = new Port(this);
        this.instantiateBlocks();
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
        this.instantiateBlocks();
    }

    @MireMexInternalCodegenAPI
    private void instantiateBlocks() {
        this.processBlock = this.instantiate_processBlock_xjal();
        this.cancelBlock = this.instantiate_cancelBlock_xjal();
        this.exitBlock = this.instantiate_exitBlock_xjal();
    }

    @MireMexInternalCodegenAPI
    private static void noOpStatic() {
    }

    /**
     * Leaves the embedded blocks null, relying on instantiateBaseStructure_xjal to create them.
     */
    public PedWait_xjal() {
        this.createShapes();
        this.in = new Port(this);
        this.out = new Port(this);
        this.ccl = new Port(this);
    }

    /**
     * Parameters are written straight to fields because processBlock does not exist yet and the
     * setters would dereference it; markParametersAreSet is called before the fields are assigned.
     */
    public PedWait_xjal(PedConstants.DelayType delayType, boolean maximumCapacity, int capacity) {
        this.createShapes();
        this.in = new Port(this);
        this.out = new Port(this);
        this.ccl = new Port(this);
        this.markParametersAreSet();
        this.delayType = delayType;
        this.maximumCapacity = maximumCapacity;
        this.capacity = capacity;
    }

    @MireMexInternalCodegenAPI
    private static void noOpStatic2() {
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        this.createShapeGroup();
        this.icon.initialize_xjal(true, true, new Object[]{2, 3, 4, 5, 6, 7});
        // configureDelay has to precede createDelay so the Delay is created with this block's
        // parameters already copied in.
        this.configureDelay(this.processBlock);
        this.createDelay(this.processBlock);
        this.configureEnter(this.cancelBlock);
        this.createEnterBlock(this.cancelBlock);
        this.createExitBlock(this.exitBlock);
        this.in.map((Port) this.processBlock.in);
        this.out.map((Port) this.exitBlock.out);
        this.ccl.map((Port) this.cancelBlock.out);
        this.processBlock.out.connect((Port) this.exitBlock.in);
        this.setupInitialConditions_xjal(PedWait_xjal.class);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension ext) {
        // The speed is set only for an extension implementing both the spatial-metrics and
        // space-type interfaces; other extensions are left as they are.
        if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
            ((ExtAgentWithSpatialMetrics)ext).setSpeed(0.016666666666666666D, MPS);
        }

    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
        this.processBlock.start();
        this.cancelBlock.start();
        this.exitBlock.start();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        super.setupPlainVariables_xjal();
    }

    @MireMexInternalCodegenAPI
    private static void noOpStatic3() {
    }

    /**
     * Returns the owner cast to PedWait, or null when the owner is any other type.
     */
    public PedWait get_PedWait() {
        Agent owner = this.getOwner();
        return owner instanceof PedWait ? (PedWait)owner : null;
    }

    public PedChangeGround get_PedChangeGround() {
        Agent owner = this.getOwner();
        return owner instanceof PedChangeGround ? (PedChangeGround)owner : null;
    }

    public PedEscalator_xjal get_PedEscalator_xjal() {
        Agent owner = this.getOwner();
        return owner instanceof PedEscalator_xjal ? (PedEscalator_xjal)owner : null;
    }

    public PedServices_xjal get_PedServices_xjal() {
        // Uses the owner directly when it is the wanted type. Otherwise it asks, in order, an
        // owning PedWait, queue, service point and queue path for their own value, and returns the
        // first non-null answer.
        Agent owner = this.getOwner();
        if (owner instanceof PedServices_xjal) {
            return (PedServices_xjal)owner;
        } else {
            PedWait wait = this.get_PedWait();
            if (wait != null) {
                PedServices_xjal services = wait.get_PedServices_xjal();
                if (services != null) {
                    return services;
                }
            }

            PedQueue_xjal queue = this.get_PedQueue_xjal();
            if (queue != null) {
                PedServices_xjal services = queue.get_PedServices_xjal();
                if (services != null) {
                    return services;
                }
            }

            PedServicePoint_xjal servicePoint = this.get_PedServicePoint_xjal();
            if (servicePoint != null) {
                PedServices_xjal services = servicePoint.get_PedServices_xjal();
                if (services != null) {
                    return services;
                }
            }

            PedQueuePathPM_xjal queuePath = this.get_PedQueuePathPM_xjal();
            if (queuePath != null) {
                PedServices_xjal services = queuePath.get_PedServices_xjal();
                if (services != null) {
                    return services;
                }
            }

            return null;
        }
    }

    public PedQueue_xjal get_PedQueue_xjal() {
        // Falls back to an owning queue path's queue when the direct owner is not a queue; null if
        // neither yields one.
        Agent owner = this.getOwner();
        if (owner instanceof PedQueue_xjal) {
            return (PedQueue_xjal)owner;
        } else {
            PedQueuePathPM_xjal queuePath = this.get_PedQueuePathPM_xjal();
            if (queuePath != null) {
                PedQueue_xjal queue = queuePath.get_PedQueue_xjal();
                if (queue != null) {
                    return queue;
                }
            }

            return null;
        }
    }

    public PedServicePoint_xjal get_PedServicePoint_xjal() {
        Agent owner = this.getOwner();
        return owner instanceof PedServicePoint_xjal ? (PedServicePoint_xjal)owner : null;
    }

    public PedQueuePathPM_xjal get_PedQueuePathPM_xjal() {
        Agent owner = this.getOwner();
        return owner instanceof PedQueuePathPM_xjal ? (PedQueuePathPM_xjal)owner : null;
    }

    public PedGroupAssemble get_PedGroupAssemble() {
        // Resolvable only through an owning PedWait; any other owner gives null.
        PedWait wait = this.get_PedWait();
        if (wait != null) {
            PedGroupAssemble assemble = wait.get_PedGroupAssemble();
            if (assemble != null) {
                return assemble;
            }
        }

        return null;
    }

    public PedGround_xjal get_PedGround_xjal() {
        // Tries each possible owner type in a fixed order, PedWait, escalator, services, queue,
        // service point and queue path, and returns the first ground found.
        PedWait wait = this.get_PedWait();
        if (wait != null) {
            PedGround_xjal ground = wait.get_PedGround_xjal();
            if (ground != null) {
                return ground;
            }
        }

        PedEscalator_xjal escalator = this.get_PedEscalator_xjal();
        if (escalator != null) {
            PedGround_xjal ground = escalator.get_PedGround_xjal();
            if (ground != null) {
                return ground;
            }
        }

        PedServices_xjal services = this.get_PedServices_xjal();
        if (services != null) {
            PedGround_xjal ground = services.get_PedGround_xjal();
            if (ground != null) {
                return ground;
            }
        }

        PedQueue_xjal queue = this.get_PedQueue_xjal();
        if (queue != null) {
            PedGround_xjal ground = queue.get_PedGround_xjal();
            if (ground != null) {
                return ground;
            }
        }

        PedServicePoint_xjal servicePoint = this.get_PedServicePoint_xjal();
        if (servicePoint != null) {
            PedGround_xjal ground = servicePoint.get_PedGround_xjal();
            if (ground != null) {
                return ground;
            }
        }

        PedQueuePathPM_xjal queuePath = this.get_PedQueuePathPM_xjal();
        if (queuePath != null) {
            PedGround_xjal ground = queuePath.get_PedGround_xjal();
            if (ground != null) {
                return ground;
            }
        }

        return null;
    }

    public PedSettings get_PedSettings() {
        // Same ordered search as get_PedGround_xjal, returning the first non-null settings object
        // or null.
        PedWait wait = this.get_PedWait();
        if (wait != null) {
            PedSettings settings = wait.get_PedSettings();
            if (settings != null) {
                return settings;
            }
        }

        PedEscalator_xjal escalator = this.get_PedEscalator_xjal();
        if (escalator != null) {
            PedSettings settings = escalator.get_PedSettings();
            if (settings != null) {
                return settings;
            }
        }

        PedServices_xjal services = this.get_PedServices_xjal();
        if (services != null) {
            PedSettings settings = services.get_PedSettings();
            if (settings != null) {
                return settings;
            }
        }

        PedQueue_xjal queue = this.get_PedQueue_xjal();
        if (queue != null) {
            PedSettings settings = queue.get_PedSettings();
            if (settings != null) {
                return settings;
            }
        }

        PedServicePoint_xjal servicePoint = this.get_PedServicePoint_xjal();
        if (servicePoint != null) {
            PedSettings settings = servicePoint.get_PedSettings();
            if (settings != null) {
                return settings;
            }
        }

        PedQueuePathPM_xjal queuePath = this.get_PedQueuePathPM_xjal();
        if (queuePath != null) {
            PedSettings settings = queuePath.get_PedSettings();
            if (settings != null) {
                return settings;
            }
        }

        return null;
    }

    public PedEscalators_xjal get_PedEscalators_xjal() {
        // Only an owning escalator can supply the escalators group.
        PedEscalator_xjal escalator = this.get_PedEscalator_xjal();
        if (escalator != null) {
            PedEscalators_xjal escalators = escalator.get_PedEscalators_xjal();
            if (escalators != null) {
                return escalators;
            }
        }

        return null;
    }

    public PedService_queue_xjal get_PedService_queue_xjal() {
        // Tries an owning queue first and then an owning queue path, returning null when neither
        // provides a service queue.
        PedQueue_xjal queue = this.get_PedQueue_xjal();
        if (queue != null) {
            PedService_queue_xjal serviceQueue = queue.get_PedService_queue_xjal();
            if (serviceQueue != null) {
                return serviceQueue;
            }
        }

        PedQueuePathPM_xjal queuePath = this.get_PedQueuePathPM_xjal();
        if (queuePath != null) {
            PedService_queue_xjal serviceQueue = queuePath.get_PedService_queue_xjal();
            if (serviceQueue != null) {
                return serviceQueue;
            }
        }

        return null;
    }

    public PedService_service_xjal get_PedService_service_xjal() {
        // Resolvable only through an owning service point.
        PedServicePoint_xjal servicePoint = this.get_PedServicePoint_xjal();
        if (servicePoint != null) {
            PedService_service_xjal serviceService = servicePoint.get_PedService_service_xjal();
            if (serviceService != null) {
                return serviceService;
            }
        }

        return null;
    }

    @Override
    public List<Object> getEmbeddedObjects() {
        // The superclass result is extended in place, and a null result is replaced by a new list
        // so the three embedded blocks are still reported.
        List<Object> agents = super.getEmbeddedObjects();
        if (agents == null) {
            agents = new LinkedList();
        }

        ((List)agents).add(this.processBlock);
        ((List)agents).add(this.cancelBlock);
        ((List)agents).add(this.exitBlock);
        return (List)agents;
    }

    @Override
    public AgentList<? extends PedWait_xjal> getPopulation() {
        return (AgentList)super.getPopulation();
    }

    @Override
    public List<? extends PedWait_xjal> agentsInRange(double range) {
        return (List)super.agentsInRange(range);
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(LoggingType exitType) {
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        this.in.onDestroy();
        this.out.onDestroy();
        this.ccl.onDestroy();
        this.processBlock.onDestroy();
        this.cancelBlock.onDestroy();
        this.exitBlock.onDestroy();
        super.onDestroy();
    }

    static {
        // Presentation content is the parent's list plus ids 8, 9, 10 and 14; ids 11 to 13 are
        // omitted here because they are drawn as members of group 14.
        _presentation_content = joinArrays_xjal(false, false, PedBlock_xjal._presentation_content, new int[]{8, 9, 10, 14});
        _polyline2_pointsDX = _polyline2_pointsDX_xjal();
        _polyline2_pointsDY = _polyline2_pointsDY_xjal();
    }
}
