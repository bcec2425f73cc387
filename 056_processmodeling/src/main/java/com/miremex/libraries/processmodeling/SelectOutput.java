/*
 * Routes each arriving agent to one of two exits and draws a small diamond icon for the block. An
 * embedded input block passes every agent straight on and asks selectOutput which embedded output
 * block to use. That choice draws a random outcome from probability(agent) when
 * conditionIsProbabilistic is set, and otherwise calls condition(agent). Each output block's exit
 * callback runs onEnter, records the side in lastExitedTrue and then runs onExitTrue or
 * onExitFalse. Blocks are built in the engine constructor or instantiateBaseStructure_xjal,
 * created and port-mapped in doCreate, started in doStart and destroyed in onDestroy, while the
 * shape methods read counters, lastExitedTrue and port error states to draw the icon.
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
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.elements.IElementDescriptor;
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
 * The Select Output block distributes agents between two output ports according to
 * a probability or a condition.
 * <p>
 * A single agent is always sent to one and only one output.
 * <p>
 * <b>Events</b><br>
 * 1. The <b>onEnter</b> event occurs when an agent passes the block, after the exit port has been selected.<br>
 * 2. The <b>onExitTrue</b> (onExitFalse) event occurs when an agent exits the block thru the upper (lower) port,
 * right after <b>onEnter</b>.
 */
public class SelectOutput<T extends com.miremex.engine.Agent> extends DEBlockResCompatible implements ResourceCompatibleBlock {

    /**
     * Specifies whether the agent should be sent to an output port with a probability.
     * <p>
     *
     *          When unchecked, you can create a condition to evaluate the agent entering the block.
     *          The agent is then sent to the upper port if the value returned is true or to the lower port otherwise.
     *          <p>
     *
     *          When checked, you can create a probability expression that returns the probability value (between 0 and 1)
     *          with which the agent is sent to the upper port.
     *          <p>
     *
     * @see #condition(T)
     * @see #probability(T)
     *
     */
    public boolean conditionIsProbabilistic;

    /**
     * Must return
     * true if this agent should be sent to the upper port,
     * and false otherwise.
     */
    public boolean condition(T agent) {
        // The default condition ignores the agent and returns true with chance 0.5 through
        // randomTrue, so even the non-probabilistic mode splits agents at random until this method
        // is overridden.
        return randomTrue(0.5);
    }

    /**
     * Should return the probability [0,1] to send this agent out of the upper port.
     */
    public double probability(T agent) {
        // The default probability sends half the agents up: selectOutput passes this value to
        // randomTrue, so 0.5 gives on average about 50 of every 100 agents through outT.
        return 0.5;
    }

    /**
     * Is called when the agent passes the block, right before onExitTrue or onExitFalse.<br>
     */
    public void onEnter(T agent) {
    }

    /**
     * Is called when the agent exists thru the upper port.
     */
    public void onExitTrue(T agent) {
    }

    /**
     * Is called when the agent exists thru the lower port.
     */
    public void onExitFalse(T agent) {
    }

    /**
     * Number of agents counted at the input of the block.
     *
     * @return the count of the input block
     */
    public int count() {
        // Counts come from the embedded blocks rather than the external ports. count reflects
        // agents seen by input, while countT and countF count agents that left each output block,
        // so the sum of countT() and countF() can be checked against count().
        return input.count();
    }

    /**
     * Number of agents that exited the block thru the upper port.
     *
     * @return the number of agents that exited the block thru the upper port
     */
    public int countT() {
        return outputT.count();
    }

    /**
     * Number of agents that exited the block thru the lower port.
     *
     * @return the number of agents that exited the block thru the lower port
     */
    public int countF() {
        return outputF.count();
    }

    /**
     * Input port of the block.
     */
    public FlowchartMappedPort in = new FlowchartMappedPort(this);

    /**
     * The upper exit; doCreate maps it onto outputT.out, and drawPorts draws it at (80,50).
     */
    public FlowchartMappedPort outT = new FlowchartMappedPort(this);

    /**
     * The lower exit; doCreate maps it onto outputF.out, and drawPorts draws it at (70,60).
     */
    public FlowchartMappedPort outF = new FlowchartMappedPort(this);

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -6879062473782804780L;

    /**
     * Default value of the parameter: conditionIsProbabilistic
     */
    @MireMexInternalCodegenAPI
    public boolean _conditionIsProbabilistic_DefaultValue_xjal() {
        // New instances start in probabilistic mode, so together with the default probability of
        // 0.5 agents are split evenly until a parameter or hook is changed.
        return true;
    }

    /**
     * The setter does nothing when the value is unchanged, so onChange fires only on a real flip;
     * setting true on a block that is already true calls onChange zero times.
     */
    public void set_conditionIsProbabilistic(boolean v) {
        if (v == conditionIsProbabilistic) {
            return;
        }
        conditionIsProbabilistic = v;
        // onChange runs after the field is assigned, so anything it triggers sees the new mode.
        onChange();
    }

    void reset() {
    }

    @MireMexInternalCodegenAPI
    private static void prepareParameters() {
    }

    /**
     * These fixed answers feed forwardImmediatelyToOutput and instantTransmissionFromInput, so
     * agents are always passed on at once and the block never holds them.
     */
    private static boolean alwaysAccepts() {
        return true;
    }

    private static boolean alwaysAcceptsT() {
        return true;
    }

    private static boolean alwaysAcceptsF() {
        return true;
    }

    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        // The superclass runs first, so inherited parameters get their defaults before this
        // block's own flag is reset to its default value.
        conditionIsProbabilistic = _conditionIsProbabilistic_DefaultValue_xjal();
    }

    /**
     * Use to set the parameters of the object dynamically. Returns true if succeeded, false otherwise.
     *
     * @param name the name of the parameter
     * @param val new value of the parameter
     * @param useSetter if true, use corresponding setter, otherwise set the field directly
     * @return true if succeeded, false otherwise.
     */
    @Override
    public boolean setParameter(String name, Object val, boolean useSetter){
        // The switch on name.hashCode() narrows the lookup cheaply, but the equals check inside is
        // still needed because different strings can share a hash. Unknown names, and names that
        // share the hash but fail equals, fall through to super.setParameter.
        switch (name.hashCode()) {
        case -1804513978: {
                if (name.equals("conditionIsProbabilistic")) {
                    if (useSetter) {
                        // The setter path calls onChange when the value differs. The cast throws
                        // if val is not a Boolean, and unboxing a null val throws a
                        // NullPointerException.
                        set_conditionIsProbabilistic((Boolean) val);
                    } else {
                        // Direct assignment bypasses set_conditionIsProbabilistic, so onChange is
                        // not called.
                        conditionIsProbabilistic = (Boolean) val;
                    }
                    return true;
                }
            }
        }        return super.setParameter(name, val, useSetter);
    }

    /**
     * Use to get the parameters of the object dynamically.
     *
     * @param name the name of the parameter
     * @return value of the parameter
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getParameter(String name) {
        // Same hash-then-equals lookup as setParameter. The boolean is boxed and cast to the
        // caller's type parameter, so a caller expecting another type fails only where it uses the
        // result.
        switch (name.hashCode()) {
        case -1804513978: {
                if (name.equals("conditionIsProbabilistic")) {
                    return (T) (Boolean) conditionIsProbabilistic;
                }
            }
        }
        return super.getParameter(name);
    }

    @MireMexInternalCodegenAPI
    private static String[] parameterNames;

    /**
     * Returns the array of parameters names
     */
    @Override
    public String[] getParameterNames() {
        // The array is cached in a static field and built on first call from the superclass names
        // plus this block's single parameter. Every instance gets the same array, so callers must
        // not modify it.
        if (parameterNames == null) {
            List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
            list.add("conditionIsProbabilistic");
            parameterNames = list.toArray(new String[list.size()]);
        }
        return parameterNames;
    }

    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors=null;

    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        // Descriptors are likewise built lazily once for the class and then returned to every
        // instance.
        if (elementDescriptors == null)
            elementDescriptors = createElementDescriptors(super.getElementDesciptors(), SelectOutput.class);
        return elementDescriptors;
    }

    @Override
    public String getNameOf(Agent agent) {
        // Identity comparison against the three embedded blocks maps each one to the name of its
        // field; any other agent is resolved by the superclass.
        if (agent == input) {
            return "input";
        }
        if (agent == outputT) {
            return "outputT";
        }
        if (agent == outputF) {
            return "outputF";
        }
        return super.getNameOf(agent);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
        return super.getAnimationSettingsOf(agent);
    }

    @Override
    public String getNameOf(AgentList<?> list) {
        return super.getNameOf(list);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
        return super.getAnimationSettingsOf(list);
    }

    @MireMexInternalCodegenAPI
    private static short elementCounter = 0;

    @MireMexInternalAPI
    public InputBlock<T> input;

    /**
     * The anonymous input block captures this SelectOutput, so its routing decision calls back
     * into the enclosing instance's selectOutput and through it into the user hooks.
     */
    private InputBlock<T> newInputBlock() {
        return new InputBlock<T>(getEngine(), this, null) {

            @Override
            public boolean forwardImmediatelyToOutput(T agent, boolean test) {
                // Returning true means an agent is forwarded at once instead of waiting, which is
                // why the block itself never stores agents.
                return SelectOutput.alwaysAccepts();
            }

            // the output is chosen when the agent enters the input block
            @Override
            public OutputBlock outputBlock(T agent, boolean test) {
                // The test flag is not consulted, so every call, test or not, evaluates condition
                // or draws a random number.
                return SelectOutput.this.selectOutput(agent);
            }
        };
    }

    private void setupInputBlock(final InputBlock<T> input) {
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
    }

    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent embeddedAgent) {
        return super.isEmbeddedAgentPresentationVisible(embeddedAgent);
    }

    @MireMexInternalCodegenAPI
    private void initInputBlock(final InputBlock<T> input) {
        createInputBlock(input);
    }

    private static void prepareTypes() {
    }

    @MireMexInternalCodegenAPI
    private static void createInputBlock(InputBlock input) {
        input.create();
    }

    @MireMexInternalAPI
    public OutputBlock<T> outputT;

    /**
     * The upper output block accepts instantly, takes agents from the shared input block, and
     * reports each exit to handleExitTrue.
     */
    private OutputBlock<T> newOutputBlockT() {
        return new OutputBlock<T>(getEngine(), this, null) {

            @Override
            public boolean instantTransmissionFromInput() {
                return SelectOutput.alwaysAcceptsT();
            }

            @Override
            public InputBlock inputBlock() {
                // Both output blocks point back to the same input block, which is what lets
                // getInPort return input.in for either output port.
                return SelectOutput.this.getInputForT();
            }

            @Override
            public void onExit(T agent) {
                // The user hooks run here, at exit, so onEnter fires only after the port has
                // already been chosen.
                SelectOutput.this.handleExitTrue(agent);
            }
        };
    }

    private void setupOutputBlock(final OutputBlock<T> output) {
        // Copies the output block's own default push protocol and disconnected-port setting onto
        // it; doCreate calls this before create, so the block is created with these values.
        applyBlockDefaults(output);
    }

    @MireMexInternalCodegenAPI
    private void initOutputBlock(final OutputBlock<T> output) {
        createOutputBlock(output);
    }

    private static void applyBlockDefaults(OutputBlock block) {
        block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
        block.allowDisconnectedOutPort = block._allowDisconnectedOutPort_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private static void createOutputBlock(OutputBlock output) {
        output.create();
    }

    @MireMexInternalAPI
    public OutputBlock<T> outputF;

    /**
     * The lower output block mirrors newOutputBlockT but reports exits to handleExitFalse.
     */
    private OutputBlock<T> newOutputBlockF() {
        return new OutputBlock<T>(getEngine(), this, null) {

            @Override
            public boolean instantTransmissionFromInput() {
                return SelectOutput.alwaysAcceptsF();
            }

            @Override
            public InputBlock inputBlock() {
                return SelectOutput.this.getInputForF();
            }

            @Override
            public void onExit(T agent) {
                SelectOutput.this.handleExitFalse(agent);
            }
        };
    }

    private void setupOutputBlockF(final OutputBlock<T> output) {
        applyBlockDefaultsF(output);
    }

    @MireMexInternalCodegenAPI
    private void initOutputBlockF(final OutputBlock<T> output) {
        createOutputBlockF(output);
    }

    private static void applyBlockDefaultsF(OutputBlock block) {
        block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
        block.allowDisconnectedOutPort = block._allowDisconnectedOutPort_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private static void createOutputBlockF(OutputBlock output) {
        output.create();
    }

    /**
     * Picks the exit for one agent. In probabilistic mode probability(agent) feeds randomTrue, so
     * a value of 0.3 sends about 30 of 100 agents to outputT; otherwise condition(agent) decides
     * directly. Only one of the two hooks is evaluated per agent, and the result is always one of
     * the two output blocks.
     */
    private OutputBlock selectOutput(T agent) {
        boolean t = conditionIsProbabilistic ? randomTrue(probability(agent)) : condition(agent);
        return t ? outputT : outputF;
    }

    final InputBlock getInputForT() {
        return input;
    }

    final InputBlock getInputForF() {
        return input;
    }

    /** Flag indicating if the last exited agent exited thru the upper (true) or lower (false) gate */
    private boolean lastExitedTrue;

    /**
     * Order follows the documented events: onEnter first, then the flag that isShapeVisible uses
     * to pick the route line, then onExitTrue.
     */
    private void handleExitTrue(T agent) {
        onEnter(agent);
        lastExitedTrue = true;
        onExitTrue(agent);
    }

    /**
     * Same sequence for the lower exit; clearing the flag makes the icon show the lower route
     * line.
     */
    private void handleExitFalse(T agent) {
        onEnter(agent);
        lastExitedTrue = false;
        onExitFalse(agent);
    }

    @Override
    public String toString() {
        // Builds a four-line text: the full name with the block type, then each port after its
        // localized label from Messages.
        final String s = getFullName() + ": SelectOutput\n";
        final String s1 = s + Messages.get(Messages.inPortLabel);
        final String s2 = s1 + in + "\n";
        final String s3 = s2 + Messages.get(Messages.outTPortLabel);
        final String s4 = s3 + outT + "\n";
        final String s5 = s4 + Messages.get(Messages.outFPortLabel);
        return s5 + outF;
    }

    @Override
    @MireMexInternalAPI
    public InPort getInPort(Port<?, ?> outPort) {
        // Only the two internal output ports map back to an input. Both lead to input.in because
        // one input feeds both outputs, and any other port yields null.
        if (outPort != outputT.out && outPort != outputF.out) {
            return null;
        }
        return input.in;
    }

    public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0, 0.0, ViewArea.TOP_LEFT, ViewArea.SPECIFIED_ZOOM, 1.0, 100.0, 100.0);
    @Override
    @MireMexInternalCodegenAPI
    public int getViewAreas(Map<String, ViewArea> areas){
        // areas may be null when the caller wants only the count. The return adds this block's one
        // area to the superclass count, so if super reports 2 the result is 3.
        if (areas != null) {
            areas.put("_origin_VA", _origin_VA);
        }
        return 1 + super.getViewAreas(areas);
    }

    @MireMexInternalCodegenAPI
    private static Font defaultFont = new Font("SansSerif", Font.PLAIN, 10);

    /**
     * Both counter fonts start as the same Font object as defaultFont.
     */
    @MireMexInternalCodegenAPI
    private static Font fontIconOutT=defaultFont;

    @MireMexInternalCodegenAPI
    private static Font fontIconOutF=defaultFont;

    private static Color defaultColor = new Color(0xff529fd3, true);

    /**
     * Point tables are created once and returned by reference from getShapePointsDx and
     * getShapePointsDy, so every instance shares them.
     */
    @MireMexInternalCodegenAPI
    private static double[] backgroundPointsDx=createBackgroundPointsDx();

    @MireMexInternalCodegenAPI
    private static double[] backgroundPointsDy=createBackgroundPointsDy();

    @MireMexInternalCodegenAPI
    private static double[] routePointsDx=createRoutePointsDx();

    @MireMexInternalCodegenAPI
    private static double[] routePointsDy=createRoutePointsDy();

    /**
     * Ids 1 to 10 name the icon parts and shapeIdLast is one past the highest. Ids 0 and -1 are
     * reserved for groups and handled in the group and type switches.
     */
    private static final int	shapeIdIconInfoIn = 1,
    shapeIdIconInfoOutT = 2,
    shapeIdIconInfoOutF = 3,
    shapeIdIconInfo = 4,
    shapeIdIconBackground = 5,
    shapeIdIconLastRouteF = 6,
    shapeIdIconLastRouteT = 7,
    shapeIdIndicatorCouldNotExitT = 8,
    shapeIdIndicatorCouldNotExitF = 9,
    shapeIdIconIndicators = 10;

    @MireMexInternalCodegenAPI
    private static final int shapeIdLast = 11;

    private static final int	zeroShapeId = 0,
    noShapeId = -1;

    /**
     * The root group, id 0, contains nothing, while shapeGroupAll, id -1, lists the top-level
     * parts: the info group, background, both route lines and the indicator group.
     */
    @MireMexInternalCodegenAPI
    private static int[] shapeGroupRoot = new int[]{
        };

    @MireMexInternalCodegenAPI
    private static int[] shapeGroupAll = new int[]{ shapeIdIconInfo,
        shapeIdIconBackground,
        shapeIdIconLastRouteF,
        shapeIdIconLastRouteT,
        shapeIdIconIndicators, };

    /**
     * Children of the info group: the three counter texts.
     */
    @MireMexInternalCodegenAPI
    private static int[] infoShapeIds = new int[]{
            shapeIdIconInfoIn,
            shapeIdIconInfoOutT,
            shapeIdIconInfoOutF,   };

    /**
     * Children of the indicator group: one failure circle per exit.
     */
    @MireMexInternalCodegenAPI
    private static int[] indicatorShapeIds = new int[]{
            shapeIdIndicatorCouldNotExitT,
            shapeIdIndicatorCouldNotExitF,   };

    @MireMexInternalCodegenAPI
    private static double[] createBackgroundPointsDx() {
        // Diamond offsets from (57,50) give the points (57,50), (70,37), (83,50) and (70,63), so
        // the icon is 26 wide and 26 tall; getShapeNPoints must keep returning 4 to match.
        return new double[]{
                0.0,
                +13.0,
                +26.0,
                +13.0   	};
    }

    @MireMexInternalCodegenAPI
    private static double[] createBackgroundPointsDy() {
        return new double[]{
                0.0,
                -13.0,
                0.0,
                +13.0   	};
    }

    @MireMexInternalCodegenAPI
    private static double[] createRoutePointsDx() {
        // Lower route from (63,50): right to (70,50), then down to (70,57), toward the outF port
        // at (70,60). getShapeNPoints returns 3 to match these three points.
        return new double[]{
                0.0,
                +7.0,
                +7.0,   	};
    }

    @MireMexInternalCodegenAPI
    private static double[] createRoutePointsDy() {
        return new double[]{
                0.0,
                0.0,
                +7.0,   	};
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int id, int index, double x, double y){
        // Clicking the shown counters hides them and clicking the diamond toggles them. Both cases
        // return false, and other ids go to the superclass.
        switch (id) {
        case shapeIdIconInfo:
            setCountersVisible(false);
            return false;

        case shapeIdIconBackground:
            if(!isCountersVisible())
                setCountersVisible(true);
            else
                setCountersVisible(false);
            return false;
        default:return super.onShapeClick(id, index, x, y);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public int[] getShapeGroupContent(int groupId){
        // Maps group ids to their child lists: 0 to the empty root, -1 to all top-level parts, 4
        // to the counter texts and 10 to the failure indicators.
        switch (groupId) {
        case zeroShapeId: return shapeGroupRoot;
        case shapeIdIconInfo: return infoShapeIds;
        case noShapeId: return shapeGroupAll;
        case shapeIdIconIndicators: return indicatorShapeIds;
        default: return super.getShapeGroupContent(groupId);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOfShape(int id){
        switch (id) {
            case shapeIdIconInfoIn:return "iconInfoIn";
            case shapeIdIconInfoOutT:return "iconInfoOutT";
            case shapeIdIconInfoOutF:return "iconInfoOutF";
            case shapeIdIconInfo:return "iconInfo";
            case shapeIdIconBackground:return "iconBackground";
            case shapeIdIconLastRouteF:return "iconLastRouteF";
            case shapeIdIconLastRouteT:return "iconLastRouteT";
            case shapeIdIndicatorCouldNotExitT:return "indicatorCouldNotExitT";
            case shapeIdIndicatorCouldNotExitF:return "indicatorCouldNotExitF";
            case shapeIdIconIndicators:return "iconIndicators";
        default:return super.getNameOfShape(id);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeType getShapeType(int id){
        // Only the upper route is a straight line; the lower route has a bend and is a three-point
        // polyline.
        switch (id) {
            case noShapeId: return SHAPE_GROUP;
            case zeroShapeId: return SHAPE_GROUP;
            case shapeIdIconInfoIn: return SHAPE_TEXT;
            case shapeIdIconInfoOutT: return SHAPE_TEXT;
            case shapeIdIconInfoOutF: return SHAPE_TEXT;
            case shapeIdIconInfo: return SHAPE_GROUP;
            case shapeIdIconBackground: return SHAPE_POLYLINE;
            case shapeIdIconLastRouteF: return SHAPE_POLYLINE;
            case shapeIdIconLastRouteT: return SHAPE_LINE;
            case shapeIdIndicatorCouldNotExitT: return SHAPE_OVAL;
            case shapeIdIndicatorCouldNotExitF: return SHAPE_OVAL;
            case shapeIdIconIndicators: return SHAPE_GROUP;
        default:return super.getShapeType(id);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isShapeVisible(int id){
        switch (id) {
            // The route lines exclude each other: when in.count() is above 0, exactly one shows,
            // chosen by lastExitedTrue, and before any agent enters neither is drawn. Each failure
            // indicator follows its port's error state.
            case shapeIdIconInfo: return isCountersVisible();
            case shapeIdIconLastRouteF: return in.count()>0 && !lastExitedTrue;
            case shapeIdIconLastRouteT: return in.count()>0 && lastExitedTrue;
            case shapeIdIndicatorCouldNotExitT: return outT.isError();
            case shapeIdIndicatorCouldNotExitF: return outF.isError();

        default:return super.isShapeVisible(id);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeX(int id, int index){
        // Indicator offsets (20,0) and (10,10), taken from the indicator group at (60,50), land on
        // (80,50) and (70,60), the outT and outF positions used by drawPorts.
        switch (id) {
            case shapeIdIconInfoIn: return 0.0;
            case shapeIdIconInfoOutT: return 20.0;
            case shapeIdIconInfoOutF: return 8.0;
            case shapeIdIconInfo: return 60;
            case shapeIdIconBackground: return 47.0+10;
            case shapeIdIconLastRouteF: return 10.0+53;
            case shapeIdIconLastRouteT: return 10.0+53;
            case shapeIdIndicatorCouldNotExitT: return 20.0;
            case shapeIdIndicatorCouldNotExitF: return 10.0;
            case shapeIdIconIndicators: return 60;

        default:return super.getShapeX(id, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeY(int id, int index){
        // Y values are written as sums: 60-10 gives 50 for the icon row, and 10+0 puts the lower
        // counter text one 10-unit row below the other two.
        switch (id) {
            case shapeIdIconInfoIn: return 0.0;
            case shapeIdIconInfoOutT: return 0.0;
            case shapeIdIconInfoOutF: return 10+0;
            case shapeIdIconInfo: return 60-10;
            case shapeIdIconBackground: return 60-10+0;
            case shapeIdIconLastRouteF: return 60-10+0;
            case shapeIdIconLastRouteT: return 60-10+0;
            case shapeIdIndicatorCouldNotExitT: return 0.0;
            case shapeIdIndicatorCouldNotExitF: return 10.0;
            case shapeIdIconIndicators: return 60-10;

        default:return super.getShapeY(id, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeLineColor(int id, int index){
        switch (id) {
            // A null line colour leaves the diamond and the failure circles without an outline;
            // only the route lines use BlockColors.routeLineColor.
            case shapeIdIconBackground: return null;
            case shapeIdIconLastRouteF: return BlockColors.routeLineColor;
            case shapeIdIconLastRouteT: return BlockColors.routeLineColor;
            case shapeIdIndicatorCouldNotExitT: return null;
            case shapeIdIndicatorCouldNotExitF: return null;

        default:return super.getShapeLineColor(id, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeFillColor(int id, int index){
        switch (id) {
            case shapeIdIconInfoIn: return UtilitiesColor.blue;
            case shapeIdIconInfoOutT: return UtilitiesColor.blue;
            case shapeIdIconInfoOutF: return UtilitiesColor.blue;
            // The diamond's fill switches on whether any agent has entered yet, through
            // BlockColors.backgroundColor(in.count()>0).
            case shapeIdIconBackground: return BlockColors.backgroundColor(in.count()>0);
            case shapeIdIndicatorCouldNotExitT: return BlockColors.defaultFailureColor;
            case shapeIdIndicatorCouldNotExitF: return BlockColors.defaultFailureColor;

        default:return super.getShapeFillColor(id, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public LineStyle getShapeLineStyle(int id, int index){
        switch (id) {
            case shapeIdIconBackground: return LINE_STYLE_SOLID;
            case shapeIdIconLastRouteF: return LINE_STYLE_SOLID;
            case shapeIdIconLastRouteT: return LINE_STYLE_SOLID;
            case shapeIdIndicatorCouldNotExitT: return LINE_STYLE_SOLID;
            case shapeIdIndicatorCouldNotExitF: return LINE_STYLE_SOLID;

        default:return super.getShapeLineStyle(id, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineWidth(int id, int index){
        switch (id) {
            // Route lines are drawn 2 wide and failure circles 3 wide.
            case shapeIdIconLastRouteF: return 2;
            case shapeIdIconLastRouteT: return 2;
            case shapeIdIndicatorCouldNotExitT: return 3;
            case shapeIdIndicatorCouldNotExitF: return 3;

        default:return super.getShapeLineWidth(id, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDx(int id, int index){
        switch (id) {
            case shapeIdIconLastRouteT: return 14;

        default:return super.getShapeLineDx(id, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDy(int id, int index){
        switch (id) {
            case shapeIdIconLastRouteT: return 0;

        default:return super.getShapeLineDy(id, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeWidth(int id, int index){
        switch (id) {
            // Indicator ovals are 12 by 20. getShapeRadiusY returns getShapeRadiusX, so the two
            // radii stay equal at 6 if the X radius is changed.
            case shapeIdIndicatorCouldNotExitT: return 12;
            case shapeIdIndicatorCouldNotExitF: return 12;

        default:return super.getShapeWidth(id, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeHeight(int id, int index){
        switch (id) {
            case shapeIdIndicatorCouldNotExitT: return 20;
            case shapeIdIndicatorCouldNotExitF: return 20;

        default:return super.getShapeHeight(id, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusX(int id, int index){
        switch (id) {
            case shapeIdIndicatorCouldNotExitT: return 6;
            case shapeIdIndicatorCouldNotExitF: return 6;

        default:return super.getShapeRadiusX(id, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusY(int id, int index){
        switch (id) {
            case shapeIdIndicatorCouldNotExitT: return getShapeRadiusX(id, index);
            case shapeIdIndicatorCouldNotExitF: return getShapeRadiusX(id, index);

        default:return super.getShapeRadiusY(id, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public int getShapeNPoints(int id, int index){
        switch (id) {
            case shapeIdIconBackground: return 4;
            case shapeIdIconLastRouteF: return 3;

            default:return super.getShapeNPoints(id, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDx(int id, int index){
        switch (id) {
            case shapeIdIconBackground: return backgroundPointsDx;
            case shapeIdIconLastRouteF: return routePointsDx;

            default:return super.getShapePointsDx(id, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDy(int id, int index){
        switch (id) {
            case shapeIdIconBackground: return backgroundPointsDy;
            case shapeIdIconLastRouteF: return routePointsDy;

            default:return super.getShapePointsDy(id, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public Object getShapeText(int id, int index){
        switch (id) {
            // Counter texts come from each embedded block's getShapeText(1), so the icon shows the
            // embedded blocks' own counts.
            case shapeIdIconInfoIn: return input.getShapeText(1);
            case shapeIdIconInfoOutT: return outputT.getShapeText(1);
            case shapeIdIconInfoOutF: return outputF.getShapeText(1);

            default:return super.getShapeText(id, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public Font getShapeFont(int id, int index){
        switch (id) {
            case shapeIdIconInfoIn: return defaultFont;
            case shapeIdIconInfoOutT: return fontIconOutT;
            case shapeIdIconInfoOutF: return fontIconOutF;

            default:return super.getShapeFont(id, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public TextAlignment getShapeTextAlignment(int id, int index){
        switch (id) {
            case shapeIdIconInfoIn: return ALIGNMENT_RIGHT;
            case shapeIdIconInfoOutT: return ALIGNMENT_LEFT;
            case shapeIdIconInfoOutF: return ALIGNMENT_RIGHT;

            default:return super.getShapeTextAlignment(id, index);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public Object getPersistentShape(int id){
        switch (id) {
            // The root group, id 0, has no persistent shape object.
            case zeroShapeId: return null;
        default:return super.getPersistentShape(id);
        }
    }

    @MireMexInternalCodegenAPI
    private boolean inspectParameter(Panel panel, double x, double y, boolean simulationMode) {
        // Parameter inspection is offered only outside simulation, at the same (100,120) spot
        // where drawParameters draws the flag.
        if (!simulationMode && modelElementContains(x, y, 100, 120)) {
            panel.addInspect(100, 120, this, "conditionIsProbabilistic");
            return true;
        }
        return false;
    }

    @MireMexInternalCodegenAPI
    private void drawParameters(Panel panel, Graphics2D g, boolean simulationMode) {
        // Each parameter row is drawn only outside simulation, stacked 20 units apart from y=120
        // to y=220. The rows for the hooks pass null instead of a value, together with the same
        // 0x1000 flag.
        if (!simulationMode) {
            drawParameter(panel, g, 100, 120, 10, 0, "conditionIsProbabilistic", conditionIsProbabilistic, 0);
        }
        if (!simulationMode) {
            drawParameter(panel, g, 100, 140, 10, 0, "condition", null, 0x1000);
        }
        if (!simulationMode) {
            drawParameter(panel, g, 100, 160, 10, 0, "probability", null, 0x1000);
        }
        if (!simulationMode) {
            drawParameter(panel, g, 100, 180, 10, 0, "onEnter", null, 0x1000);
        }
        if (!simulationMode) {
            drawParameter(panel, g, 100, 200, 10, 0, "onExitTrue", null, 0x1000);
        }
        if (!simulationMode) {
            drawParameter(panel, g, 100, 220, 10, 0, "onExitFalse", null, 0x1000);
        }
    }

    @MireMexInternalCodegenAPI
    private void drawPorts(Panel panel, Graphics2D g, boolean simulationMode, boolean viewMode) {
        // Ports are hidden only when viewMode and simulationMode are both set. The coordinates
        // here must match the ones tested in inspectPorts, or clicks will miss the drawn ports.
        if (viewMode && simulationMode) {
            return;
        }
        drawPort(panel, g, 60, 50, -20, 0, null, in);
        drawPort(panel, g, 80, 50, 10, 0, null, outT);
        drawPort(panel, g, 70, 60, 10, 0, null, outF);
    }

    @MireMexInternalCodegenAPI
    private void drawFunctions(Panel panel, Graphics2D g, boolean simulationMode) {
        if (!simulationMode) {
            // Counter functions are listed only outside simulation, at x=550 and 50 units apart.
            drawFunction(panel, g, 550, 200, 10, 0, "count");
        }
        if (!simulationMode) {
            drawFunction(panel, g, 550, 250, 10, 0, "countT");
        }
        if (!simulationMode) {
            drawFunction(panel, g, 550, 300, 10, 0, "countF");
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void drawModelElements(Panel panel, Graphics2D g, boolean simulationMode, boolean viewMode){
        // The superclass always gets viewMode true, whatever the caller passed, while this block's
        // own ports use the real value.
        super.drawModelElements(panel, g, simulationMode, true);
        drawPorts(panel, g, simulationMode, viewMode);
        drawParameters(panel, g, simulationMode);
        drawFunctions(panel, g, simulationMode);
    }

    @MireMexInternalCodegenAPI
    private boolean inspectPorts(Panel panel, double x, double y, boolean simulationMode, boolean viewMode) {
        // Uses the same port coordinates as drawPorts and returns at the first hit, testing in,
        // then outT, then outF.
        if (viewMode && simulationMode) {
            return false;
        }
        if (modelElementContains(x, y, 60, 50)) {
            panel.addInspect(60, 50, this, "in");
            return true;
        }
        if (modelElementContains(x, y, 80, 50)) {
            panel.addInspect(80, 50, this, "outT");
            return true;
        }
        if (modelElementContains(x, y, 70, 60)) {
            panel.addInspect(70, 60, this, "outF");
            return true;
        }
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickModelAt(Panel panel, double x, double y, int modifiers, boolean simulationMode, boolean viewMode) {
        // The parameter area is tested before the ports. After that the superclass gets the click
        // with viewMode forced to true, matching drawModelElements.
        if (inspectParameter(panel, x, y, simulationMode)) {
            return true;
        }
        if (inspectPorts(panel, x, y, simulationMode, viewMode)) {
            return true;
        }
        return super.onClickModelAt(panel, x, y, modifiers, simulationMode, true);
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> port) {
        // Identity comparison maps each external port to its field name; other ports go to the
        // superclass.
        if (port == in) {
            return "in";
        }
        if (port == outT) {
            return "outT";
        }
        if (port == outF) {
            return "outF";
        }
        return super.getNameOf(port);
    }

    /**
     * The engine constructor builds the embedded blocks at once. The no-argument and boolean
     * constructors do not, so for those instances instantiateBaseStructure_xjal must run before
     * doCreate, which uses input, outputT and outputF.
     */
    public SelectOutput(Engine engine, com.miremex.engine.Agent ownerAgent, AgentList<? extends SelectOutput> owner) {
        super(engine, ownerAgent, owner);
        createBlocks();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        // Makes fresh block objects, replacing any built earlier for this instance.
        createBlocks();
    }

    @MireMexInternalCodegenAPI
    private void createBlocks() {
        input = newInputBlock();
        outputT = newOutputBlockT();
        outputF = newOutputBlockF();
    }

    @MireMexInternalCodegenAPI
    private static void prepareStatics() {
    }

    public SelectOutput() {
    }

    /**
     * @param conditionIsProbabilistic
     * Specifies whether the agent should be sent to an output port with a probability.
     * <p>
     *
     * When unchecked, you can create a condition to evaluate the agent entering the block.
     * The agent is then sent to the upper port if the value returned is true or to the lower port otherwise.
     * <p>
     *
     * When checked, you can create a probability expression that returns the probability value (between 0 and 1)
     * with which the agent is sent to the upper port.
     * <p>
     *
     * {@link #condition(T)}
     * {@link #probability(T)}
     * </p>
     */
    public SelectOutput(boolean conditionIsProbabilistic) {
        // Marks parameters as supplied, then stores the flag directly rather than through the
        // setter, so onChange is not called here.
        markParametersAreSet();
        this.conditionIsProbabilistic = conditionIsProbabilistic;
    }

    @MireMexInternalCodegenAPI
    private static void prepareShapes() {
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        // Order: the input is created first. Each output gets its defaults before its create call.
        // Only after all three exist are the external ports mapped onto their internal ports, and
        // initial conditions are applied last.
        initInputBlock(input);
        setupOutputBlock(outputT);
        initOutputBlock(outputT);
        setupOutputBlockF(outputF);
        initOutputBlockF(outputF);
        outT.map(outputT.out);
        outF.map(outputF.out);
        in.map(input.in);
        setupInitialConditions_xjal(SelectOutput.class);
    }

    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension ext) {
        // Speed is set only when the extension implements both spatial interfaces; any other
        // extension is left untouched.
        if(ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
            ((ExtAgentWithSpatialMetrics)ext).setSpeed(0.016666666666666666, MPS);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        // The superclass starts first, then the input block and both output blocks.
        super.doStart();
        input.start();
        outputT.start();
        outputF.start();
    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
    }

    @MireMexInternalCodegenAPI
    private static void prepareDefaults() {
    }

    /**
     * Returns the owner only if it is a Seize, with no further search up the chain.
     */
    public Seize get_Seize() {
        com.miremex.engine.Agent res = getOwner();
        if (res instanceof Seize) {
            return (Seize) res;
        }
        return null;
    }

    /**
     * A Release is found either as the direct owner or through an owning ResourceTaskEnd's own
     * get_Release; otherwise the result is null.
     */
    public Release get_Release() {
        com.miremex.engine.Agent res = getOwner();
        if (res instanceof Release) {
            return (Release) res;
        }
        ResourceTaskEnd parentRte = get_ResourceTaskEnd();
        if (parentRte != null) {
            Release rv = parentRte.get_Release();
            if (rv != null) {
                return rv;
            }
        }
        return null;
    }

    public ResourceTaskEnd get_ResourceTaskEnd() {
        com.miremex.engine.Agent res = getOwner();
        if (res instanceof ResourceTaskEnd) {
            return (ResourceTaskEnd) res;
        }
        return null;
    }

    /**
     * Search order: the direct owner, then any Seize, Release and ResourceTaskEnd owner in turn,
     * returning the first non-null result. If none match, the result is null.
     */
    public RackPick get_RackPick() {
        com.miremex.engine.Agent res = getOwner();
        if (res instanceof RackPick) {
            return (RackPick) res;
        }
        Seize parent = get_Seize();
        if (parent != null) {
            RackPick rv = parent.get_RackPick();
            if (rv != null) {
                return rv;
            }
        }
        Release parentR = get_Release();
        if (parentR != null) {
            RackPick rv = parentR.get_RackPick();
            if (rv != null) {
                return rv;
            }
        }
        ResourceTaskEnd parentRte = get_ResourceTaskEnd();
        if (parentRte != null) {
            RackPick rv = parentRte.get_RackPick();
            if (rv != null) {
                return rv;
            }
        }
        return null;
    }

    /**
     * Same search order as get_RackPick, applied to RackStore.
     */
    public RackStore get_RackStore() {
        com.miremex.engine.Agent res = getOwner();
        if (res instanceof RackStore) {
            return (RackStore) res;
        }
        Seize parent = get_Seize();
        if (parent != null) {
            RackStore rv = parent.get_RackStore();
            if (rv != null) {
                return rv;
            }
        }
        Release parentR = get_Release();
        if (parentR != null) {
            RackStore rv = parentR.get_RackStore();
            if (rv != null) {
                return rv;
            }
        }
        ResourceTaskEnd parentRte = get_ResourceTaskEnd();
        if (parentRte != null) {
            RackStore rv = parentRte.get_RackStore();
            if (rv != null) {
                return rv;
            }
        }
        return null;
    }

    /**
     * There is no direct owner check here. A Service is found only through an owning Seize,
     * Release or ResourceTaskEnd, in that order.
     */
    public Service get_Service() {
        Seize parent = get_Seize();
        if (parent != null) {
            Service rv = parent.get_Service();
            if (rv != null) {
                return rv;
            }
        }
        Release parentR = get_Release();
        if (parentR != null) {
            Service rv = parentR.get_Service();
            if (rv != null) {
                return rv;
            }
        }
        ResourceTaskEnd parentRte = get_ResourceTaskEnd();
        if (parentRte != null) {
            Service rv = parentRte.get_Service();
            if (rv != null) {
                return rv;
            }
        }
        return null;
    }

    /**
     * Same chain as get_Service, applied to Assembler.
     */
    public Assembler get_Assembler() {
        Seize parent = get_Seize();
        if (parent != null) {
            Assembler rv = parent.get_Assembler();
            if (rv != null) {
                return rv;
            }
        }
        Release parentR = get_Release();
        if (parentR != null) {
            Assembler rv = parentR.get_Assembler();
            if (rv != null) {
                return rv;
            }
        }
        ResourceTaskEnd parentRte = get_ResourceTaskEnd();
        if (parentRte != null) {
            Assembler rv = parentRte.get_Assembler();
            if (rv != null) {
                return rv;
            }
        }
        return null;
    }

    /**
     * PMLSettings is looked up only through Release, then ResourceTaskEnd, so a Seize owner alone
     * yields null.
     */
    public PMLSettings get_PMLSettings() {
        Release parentR = get_Release();
        if (parentR != null) {
            PMLSettings rv = parentR.get_PMLSettings();
            if (rv != null) {
                return rv;
            }
        }
        ResourceTaskEnd parentRte = get_ResourceTaskEnd();
        if (parentRte != null) {
            PMLSettings rv = parentRte.get_PMLSettings();
            if (rv != null) {
                return rv;
            }
        }
        return null;
    }

    @Override
    public List<Object> getEmbeddedObjects() {
        // A null list from the superclass is replaced by a new LinkedList. A non-null list is
        // extended in place with the three embedded blocks.
        List<Object> objects = super.getEmbeddedObjects();
        if (objects == null) {
            objects = new LinkedList<Object>();
        }
        objects.add(input);
        objects.add(outputT);
        objects.add(outputF);
        return objects;
    }

    @Override
    public AgentList<? extends SelectOutput> getPopulation() {
        // The cast is unchecked and relies on the population holding SelectOutput instances;
        // agentsInRange below uses the same kind of cast.
        return (AgentList<? extends SelectOutput>) super.getPopulation();
    }

    @Override
    public List<? extends SelectOutput> agentsInRange(double range) {
        return (List<? extends SelectOutput>) super.agentsInRange(range);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // External ports are torn down before the embedded blocks they were mapped onto, and the
        // superclass is torn down last.
        in.onDestroy();
        outT.onDestroy();
        outF.onDestroy();
        input.onDestroy();
        outputT.onDestroy();
        outputF.onDestroy();
        super.onDestroy();
    }

}
