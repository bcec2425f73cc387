/*
 * Wraps an inner Enter block as a flowchart block that holds agents at the start of a resource
 * task and releases them through its out port. The constructor or instantiateBaseStructure_xjal
 * builds enter with callbacks to onEnter, onRemove and resolveResourcePool. doCreate then resets
 * enter's defaults, creates it and maps out onto enter.out, and doStart starts it. Counting,
 * iteration, taking and removal are all delegated to enter. The defaultUnitsStart parameter
 * decides whether a resource pool is consulted at all. The rest of the code describes the block's
 * icon shapes, parameter labels and click inspection for the model presentation.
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ResourceTaskStart<T extends Agent> extends DEBlockResCompatible
  implements EntityContainer<T>, ResourceCompatibleBlock, Iterable<T> { 
    
    /**
     * When true, resolveResourcePool returns null without calling resourcePool(). It defaults to
     * true through _defaultUnitsStart_DefaultValue_xjal.
     */
    public boolean defaultUnitsStart;

    @MireMexInternalCodegenAPI
    public boolean _defaultUnitsStart_DefaultValue_xjal() {
        return true;
    }

    public void set_defaultUnitsStart(boolean value) {
        // Setting the current value again returns here, so neither the parameter-change error nor
        // onChange happens.
        if (value == defaultUnitsStart) return ;

        // A different value is stored first, then errorOnMissingPool reports a parameter-change
        // error naming resourcePool, and then onChange is called.
        defaultUnitsStart = value;
        errorOnMissingPool();
        onChange();
    }

    private void checkResourcePool() {
        errorOnMissingPool();
    }

    @MireMexInternalCodegenAPI
    private void errorOnMissingPool() {
        // Reports the parameterChangeError message formatted with "resourcePool" every time it is
        // called, whatever the state of the block.
        error(Messages.format(Messages.parameterChangeError, "resourcePool"));
    }

    /**
    * Returns the resource pool used by this block.
    */


    public ResourcePool resourcePool() {
        // Returns null here and can be overridden. It is read through resolveResourcePool only
        // when defaultUnitsStart is false, and a null result there is reported as a null-parameter
        // error.
        return null;
    }


    /**
    * Callback function executed after a new agent enters the block.
    * An agent can be accessed by using <b>agent</b> variable.
    */


    public void onEnter(T agent) {
    }


    /**
     * Empty hook, reached through removeAgent when the inner enter block removes an agent.
     */
    @Override
    public void onRemove(T agent) {
    }


    @Override
    public void setParametersToDefaultValues() {
        // Base defaults are restored first, then defaultUnitsStart is set back to true.
        super.setParametersToDefaultValues();

        defaultUnitsStart = _defaultUnitsStart_DefaultValue_xjal();
    }

    @Override
    public boolean setParameter(String parameterName, Object value, boolean notify) {
        // Only defaultUnitsStart is handled here; any other name falls through to the superclass.
        switch (parameterName) {
            case "defaultUnitsStart": {
                // With notify, the value goes through set_defaultUnitsStart (change check, error
                // report, onChange); without it the field is written directly. The value must be a
                // Boolean: null fails on unboxing and other types fail the cast.
                if (notify) {
                    set_defaultUnitsStart((Boolean)value);
                } else {
                    defaultUnitsStart = (Boolean)value;
                }
                return true;
            }
        }
        return super.setParameter(parameterName, value, notify);
    }

    @Override
    public <T> T getParameter(String parameterName) {
        switch (parameterName) {
            // The primitive is boxed and given an unchecked cast to the caller's type parameter,
            // so a caller expecting a non-Boolean type gets a ClassCastException where it uses the
            // result.
            case "defaultUnitsStart": return (T)(Boolean)defaultUnitsStart;
        }
        return super.getParameter(parameterName);
    }

    /**
     * Shared by all instances; getParameterNames fills it on first use.
     */
    private static String[] parameterNames;

    @Override
    public String[] getParameterNames() {
        // Built once from the superclass names followed by "defaultUnitsStart", e.g. {a, b}
        // becomes {a, b, defaultUnitsStart}. Later calls return the same array.
        if (parameterNames == null) {
            ArrayList<String> params = new ArrayList<String>(Arrays.asList(super.getParameterNames())); 
            params.add("defaultUnitsStart");

            parameterNames = params.toArray(new String[params.size()]);
        }
        return parameterNames;
    }

    private static Map<String, IElementDescriptor> elementDescriptors = null;
    
    @MireMexInternalCodegenAPI
    @Override
    public Map<String, IElementDescriptor> getElementDesciptors() {
        // Descriptors are created on the first call from the superclass map and this class. After
        // that, every instance reuses the static map.
        if(elementDescriptors == null){
            elementDescriptors = createElementDescriptors(super.getElementDesciptors(), ResourceTaskStart.class);
        }
        return elementDescriptors;
    }

    @Override
    public String getNameOf(Agent agent) {
        // The inner block is recognized by reference, so only the current enter field gets the
        // name "enter".
        if (agent == enter) return "enter";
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

    /**
     * Inner block that actually holds the agents. count, size, iterator, takeAgent and remove all
     * delegate to it, and it is replaced each time initializeStructure runs.
     */
    @MireMexInternalAPI
    public Enter<T> enter;

    private
     Enter<T> createEnter() {
        // The anonymous subclass routes the inner block's enter and remove callbacks to this
        // block's hooks and its pool lookup to resolveResourcePool. This way the settings of the
        // outer block govern the inner one.
        return new Enter<T>(getEngine(), this, null) {

            public void onEnter(T agent) {
                enterAgent(agent);
            }

            public void onRemove(T agent) {
                removeAgent(agent);
            }

            public ResourcePool resourcePool() {
                return ResourceTaskStart.this.resolveResourcePool();
            }
        };
    }

    private
     void initializeEnter(Enter<T> obj) {
        // Resets the inner block's parameters to its own defaults; doCreate calls this before
        // createEnterInstance.
        resetEnterDefaults(obj);

    }

    @MireMexInternalCodegenAPI
    private void createEnterInstance(Enter<T> obj) {
        createEnterContent(obj);
    }

    private
     static void resetEnterDefaults(Enter obj) {
        // Each of the four fields is set from the inner block's own default-value method.
        obj.locationType = obj._locationType_DefaultValue_xjal();
        obj.locationXYZInNetwork = obj._locationXYZInNetwork_DefaultValue_xjal();
        obj.addToCustomPopulation = obj._addToCustomPopulation_DefaultValue_xjal();
        obj.pushProtocol = obj._pushProtocol_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private static void createEnterContent(Enter obj) {
        obj.create();
    }

    private
     void enterAgent(T agent) {
        // Called from the inner block's onEnter callback, so user code sees each agent as enter
        // receives it.
        onEnter(agent);
    }

    final void removeAgent(T agent) {
        onRemove(agent);
    }

    final void takeAgent(T agent) {
        // Hands an agent to the inner block. enter must already exist, which means
        // initializeStructure has run.
        enter.take(agent);
    }

    public int count() {
        // Delegates to the inner block, as size and iterator do; this block keeps no agent
        // collection of its own.
        return enter.count();
    }

    @Override
    public int size() {
        return enter.size();
    }

    @Override
    public Iterator<T> iterator() {
        return enter.iterator();
    }

    @Override
    public String toString() {
        // The first line holds the full name and the block type, followed by the out-port label
        // and the port's string form.
        String base = getFullName() + ": ResourceTaskStart" + "\n";
        return base + Messages.text(Messages.outPortLabel) + out;
    }

    /**
    * Port through which agents leave the block.
    */


    public FlowchartMappedPort out = new FlowchartMappedPort(this);


    @Override
    @MireMexInternalAPI

    public InPort getInPort(Port<?, ?> output) {
        // No input port is offered for any output; agents are placed into the inner block through
        // takeAgent.
        return null;
    }


    final ResourcePool resolveResourcePool() {
        // With default units no pool is needed, so null is returned without calling
        // resourcePool().
        if (defaultUnitsStart) return null;

        ResourcePool pool = resourcePool();
        // A null pool while defaultUnitsStart is false is reported as a null-parameter error; the
        // pool value is returned either way.
        if (pool == null) error(Messages.format(Messages.nullParameterError, "resourcePool"));

        return pool;
    }

    @Override
    @MireMexInternalAPI
    public T remove(Agent agent) {
        // Removal with no calling block passes null as the caller.
        return remove(agent, null);
    }


    @Override
    @MireMexInternalAPI
    public FlowchartActivityType defaultAgentActivityType() {
        // Agents inside this block are reported as waiting.
        return FlowchartActivityType.WAIT;
    }

    @MireMexInternalAPI
    public T remove(Agent agent, FlowchartBlock caller) {
        return enter.remove(agent, caller);
    }

    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }


    private static Color iconColor;


    private static Font sizeFont;
    /**
     * The size and out labels share this one 10-point plain SansSerif font instance.
     */
    @MireMexInternalCodegenAPI
    private static Font outFont = sizeFont = new Font("SansSerif", Font.PLAIN, 10);


    @MireMexInternalCodegenAPI
    private static double[] pointsDxValues() {
        // Together with pointsDyValues this gives the mnemonic polyline offsets (0,0), (4,4),
        // (0,8): a chevron 4 wide and 8 tall pointing right.
        return new double[]{0,4,0};
    }

    @MireMexInternalCodegenAPI
    private static double[] pointsDyValues() {
        return new double[]{0,4,8};
    }


    /**
     * Shape ids run from 1 to 7 in this order (infoSizeShape = 1 up to indicatorsShape = 7). 0 and
     * noneValue (-1) serve as group ids. Reordering these lines changes the numeric id of every
     * shape.
     */
    private static final int infoSizeShape = 1;
    private static final int infoOutShape = infoSizeShape + 1;
    private static final int infoShape = infoOutShape + 1;
    private static final int backgroundShape = infoShape + 1;
    private static final int mnemonicShape = backgroundShape + 1;
    private static final int couldNotExitIndicatorShape = mnemonicShape + 1;
    private static final int indicatorsShape = couldNotExitIndicatorShape + 1;


    @MireMexInternalCodegenAPI
    private static int spareShape = indicatorsShape + 1;

    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int shapeId, int elementIndex, double xFromTopLeft, double yFromTopLeft) {
        // Clicking the info group hides the counters, and clicking the background toggles them.
        // Both cases return false, and every other shape goes to the superclass.
        switch (shapeId) {
            case infoShape:
                setCountersVisible(false);
                return false;
            case backgroundShape:
                if (isCountersVisible()) {
                    setCountersVisible(false);
                } else {
                    setCountersVisible(true);
                }
                return false;
        }
        return super.onShapeClick(shapeId, elementIndex, xFromTopLeft, yFromTopLeft);
    }

    @MireMexInternalCodegenAPI
    private static int[] emptyGroupContent = new int[0];


    private static int spareInt = 0;
    @MireMexInternalCodegenAPI
    private static int[] mainGroupContent;
    private static final int noneValue = -1;
    @MireMexInternalCodegenAPI
    private static int[] infoGroupContent;
    @MireMexInternalCodegenAPI
    private static int[] indicatorGroupContent;

    static {
        new Color(0xFF529FD3, true);
        // Group -1 holds the top-level shapes. The info group (3) holds the two text labels, and
        // the indicators group (7) holds the could-not-exit indicator.
        mainGroupContent = new int[]{infoShape, backgroundShape, mnemonicShape, indicatorsShape};
        infoGroupContent = new int[]{infoSizeShape, infoOutShape};
        indicatorGroupContent = new int[]{couldNotExitIndicatorShape};
    }

    @Override
    @MireMexInternalCodegenAPI
    public int[] getShapeGroupContent(int shapeId) {
        switch (shapeId) {
            // Group 0 is empty and group -1 (noneValue) is the main group.
            case 0:
                return emptyGroupContent;
            case noneValue:
                return mainGroupContent;
            case infoShape:
                return infoGroupContent;
            case indicatorsShape:
                return indicatorGroupContent;
        }
        return super.getShapeGroupContent(shapeId);
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOfShape(int shapeId) {
        switch (shapeId) {
            case infoSizeShape: return "iconInfoSize";
            case infoOutShape: return "iconInfoOut";
            case infoShape: return "iconInfo";
            case backgroundShape: return "iconBackground";
            case mnemonicShape: return "iconMnemonic";
            case couldNotExitIndicatorShape: return "indicatorCouldNotExit";
            case indicatorsShape: return "iconIndicators";
        }
        return super.getNameOfShape(shapeId);
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeType getShapeType(int shapeId) {
        switch (shapeId) {
            // The ids -1, 0, infoShape and indicatorsShape are groups, matching the ids that
            // getShapeGroupContent resolves.
            case noneValue:
                return SHAPE_GROUP;
            case 0:
                return SHAPE_GROUP;
            case infoSizeShape:
                return SHAPE_TEXT;
            case infoOutShape:
                return SHAPE_TEXT;
            case infoShape:
                return SHAPE_GROUP;
            case backgroundShape:
                return SHAPE_OVAL;
            case mnemonicShape:
                return SHAPE_POLYLINE;
            case couldNotExitIndicatorShape:
                return SHAPE_OVAL;
            case indicatorsShape:
                return SHAPE_GROUP;
        }
        return super.getShapeType(shapeId);
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isShapeVisible(int shapeId) {
        switch (shapeId) {
            // The info labels appear only while counters are visible. The could-not-exit indicator
            // appears only while the inner block's out port reports an error.
            case infoShape:
                return isCountersVisible();
            case couldNotExitIndicatorShape:
                return enter.out.isError();
        }
        return super.isShapeVisible(shapeId);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeX(int shapeId, int elementIndex) {
        // The info labels use small offsets such as (-7,-20) and (1,0), and the indicator sits at
        // (0,0). The top-level shapes sit around (50,50).
        switch (shapeId) {
            case infoSizeShape:
                return -7.0;
            case infoOutShape:
                return 1.0;
            case infoShape:
                return 50.0;
            case backgroundShape:
                return 42.0;
            case mnemonicShape:
                return 39.0;
            case couldNotExitIndicatorShape:
                return 0.0;
            case indicatorsShape:
                return 50.0;
        }
        return super.getShapeX(shapeId, elementIndex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeY(int shapeId, int elementIndex) {
        switch (shapeId) {
            case infoSizeShape:
                return -20.0;
            case infoOutShape:
                return 0.0;
            case infoShape:
                return 50.0;
            case backgroundShape:
                return 50.0;
            case mnemonicShape:
                return 46.0;
            case couldNotExitIndicatorShape:
                return 0.0;
            case indicatorsShape:
                return 50.0;
        }
        return super.getShapeY(shapeId, elementIndex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeLineColor(int shapeId, int elementIndex) {
        switch (shapeId) {
            case backgroundShape:
                return null;
            case mnemonicShape:
                return UtilitiesColor.white;
            case couldNotExitIndicatorShape:
                return null;
        }
        return super.getShapeLineColor(shapeId, elementIndex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeFillColor(int shapeId, int elementIndex) {
        switch (shapeId) {
            case infoSizeShape:
                return UtilitiesColor.blue;
            case infoOutShape:
                return UtilitiesColor.blue;
            case backgroundShape:
                // The background fill depends on whether the out port's count is above zero; for
                // example, a count of 0 gives activeColor(false).
                return IndicatorColors.activeColor(out.count() > 0);
            case couldNotExitIndicatorShape:
                return IndicatorColors.errorColor;
        }
        return super.getShapeFillColor(shapeId, elementIndex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public LineStyle getShapeLineStyle(int shapeId, int elementIndex) {
        switch (shapeId) {
            case backgroundShape:
                return LINE_STYLE_SOLID;
            case mnemonicShape:
                return LINE_STYLE_SOLID;
            case couldNotExitIndicatorShape:
                return LINE_STYLE_SOLID;
        }
        return super.getShapeLineStyle(shapeId, elementIndex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineWidth(int shapeId, int elementIndex) {
        switch (shapeId) {
            case mnemonicShape:
                // The chevron is drawn with width 2 and the indicator outline with width 3.
                return 2.0;
            case couldNotExitIndicatorShape:
                return 3.0;
        }
        return super.getShapeLineWidth(shapeId, elementIndex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeWidth(int shapeId, int elementIndex) {
        switch (shapeId) {
            case backgroundShape:
                return 16.0;
            case couldNotExitIndicatorShape:
                return 12.0;
        }
        return super.getShapeWidth(shapeId, elementIndex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeHeight(int shapeId, int elementIndex) {
        switch (shapeId) {
            case backgroundShape:
                return 80.0;
            case couldNotExitIndicatorShape:
                return 20.0;
        }
        return super.getShapeHeight(shapeId, elementIndex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusX(int shapeId, int elementIndex) {
        switch (shapeId) {
            case backgroundShape:
                return 8.0;
            case couldNotExitIndicatorShape:
                return 6.0;
        }
        return super.getShapeRadiusX(shapeId, elementIndex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusY(int shapeId, int elementIndex) {
        switch (shapeId) {
            case backgroundShape:
                // The Y radius mirrors the X radius: 8 for the background and 6 for the indicator.
                return getShapeRadiusX(shapeId, elementIndex);
            case couldNotExitIndicatorShape:
                return getShapeRadiusX(shapeId, elementIndex);
        }
        return super.getShapeRadiusY(shapeId, elementIndex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public int getShapeNPoints(int shapeId, int elementIndex) {
        switch (shapeId) {
            case mnemonicShape:
                // Must match the three entries in pointsDx and pointsDy.
                return 3;
        }
        return super.getShapeNPoints(shapeId, elementIndex);
    }

    /**
     * Built once, and the same array is returned on every call. A caller that modified it would
     * change the shape for every instance.
     */
    @MireMexInternalCodegenAPI
    private static double[] pointsDx = pointsDxValues();

    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDx(int shapeId, int elementIndex) {
        switch (shapeId) {
            case mnemonicShape:
                return pointsDx;
        }
        return super.getShapePointsDx(shapeId, elementIndex);
    }

    @MireMexInternalCodegenAPI
    private static double[] pointsDy = pointsDyValues();

    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDy(int shapeId, int elementIndex) {
        switch (shapeId) {
            case mnemonicShape:
                return pointsDy;
        }
        return super.getShapePointsDy(shapeId, elementIndex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public Object getShapeText(int shapeId, int elementIndex) {
        switch (shapeId) {
            case infoSizeShape:
                // The size label shows the inner block's size(); the out label shows the inner
                // block's shape text with index 1.
                return size();
            case infoOutShape:
                return enter.getShapeText(1);
        }
        return super.getShapeText(shapeId, elementIndex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public Font getShapeFont(int shapeId, int elementIndex) {
        switch (shapeId) {
            case infoSizeShape:
                return sizeFont;
            case infoOutShape:
                return outFont;
        }
        return super.getShapeFont(shapeId, elementIndex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public TextAlignment getShapeTextAlignment(int shapeId, int elementIndex) {
        switch (shapeId) {
            case infoSizeShape:
                return ALIGNMENT_CENTER;
            case infoOutShape:
                return ALIGNMENT_LEFT;
        }
        return super.getShapeTextAlignment(shapeId, elementIndex);
    }

    @Override
    @MireMexInternalCodegenAPI
    public Object getPersistentShape(int persistentShapeId) {
        switch (persistentShapeId) {
            case 0:
                return null;
        }
        return super.getPersistentShape(persistentShapeId);
    }

    @MireMexInternalCodegenAPI
    private void drawPortShapes(Panel panel, Graphics2D g, boolean printMode, boolean exporting) {
        // Port shapes are skipped only when both exporting and printing; inspectPort uses the same
        // condition.
        if (!exporting || !printMode) {
            drawPort(panel, g, 50, 50, -10, -20, null, out);
        }
    }

    @MireMexInternalCodegenAPI
    private void drawParameters(Panel panel, Graphics2D g, boolean printMode) {
        // Parameter labels appear only outside print mode. Only defaultUnitsStart is drawn with a
        // value; the others pass null.
        if (!printMode) {
            drawParameter(panel, g, 150, 50, 10, 0, "defaultUnitsStart", defaultUnitsStart, 0);
        }
        if (!printMode) {
            drawParameter(panel, g, 170, 70, 10, 0, "resourcePool", null, 4096);
        }
        if (!printMode) {
            drawParameter(panel, g, 150, 100, 10, 0, "onEnter", null, 4096);
        }
        if (!printMode) {
            drawParameter(panel, g, 150, 150, 10, 0, "onRemove", null, 4096);
        }
    }

    @MireMexInternalCodegenAPI
    private void drawFunctions(Panel panel, Graphics2D g, boolean printMode) {
        if (!printMode) {
            drawFunction(panel, g, 300, 50, 10, 0, "count");
        }
        if (!printMode) {
            drawFunction(panel, g, 300, 100, 10, 0, "size");
        }
        if (!printMode) {
            drawFunction(panel, g, 300, 150, 10, 0, "iterator");
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void drawModelElements(Panel p, Graphics2D g, boolean printMode, boolean exporting) {
        // The superclass always receives exporting as true, while this block's port shapes use the
        // caller's flag.
        super.drawModelElements(p, g, printMode, true);
        drawPortShapes(p, g, printMode, exporting);
        drawParameters(p, g, printMode);
        drawFunctions(p, g, printMode);
    }

    @MireMexInternalCodegenAPI
    private boolean inspectParameter(Panel panel, double x, double y, boolean printMode) {
        if (!printMode) {
            // Among the drawn parameters, only defaultUnitsStart at (150,50) can be inspected.
            if (modelElementContains(x, y, 150, 50)) {
                panel.addInspect(150, 50, this, "defaultUnitsStart");
                return true;
            }
        }
        return false;
    }

    @MireMexInternalCodegenAPI
    private boolean inspectPort(Panel panel, double x, double y, boolean printMode, boolean exporting) {
        if (exporting && printMode) return false;

        if (modelElementContains(x, y, 50, 50)) {
            panel.addInspect(50, 50, this, "out");
            return true;
        }
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickModelAt(Panel panel, double x, double y, int modifiers, boolean printMode, boolean exporting) {
        // The parameter is checked first, then the port, then the superclass, which again gets
        // exporting as true. The first hit ends the search.
        if (inspectParameter(panel, x, y, printMode)) return true;

        if (inspectPort(panel, x, y, printMode, exporting)) return true;

        return super.onClickModelAt(panel, x, y, modifiers, printMode, true);
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> port) {
        // Ports are matched by reference, so only the current out field is named "out".
        if (port == out) return "out";

        return super.getNameOf(port);
    }


    /**
     * Creates ResourceTaskStart in the specified simulation engine
     * @param engine engine of the simulation
     * @param owner object this element belongs to
     * @param ownerPopulation population where this element belongs to
     */

    public ResourceTaskStart(Engine engine, Agent owner, AgentList<? extends ResourceTaskStart> ownerPopulation) {
        // enter is built right after the superclass constructor, so it exists once construction
        // finishes, though doCreate has not yet created it.
        super(engine, owner, ownerPopulation);
        initializeStructure();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();

    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        // Rebuilds enter after the base structure is instantiated, replacing the field's previous
        // inner block.
        super.instantiateBaseStructure_xjal();

        initializeStructure();
    }

    @MireMexInternalCodegenAPI
    private void initializeStructure() {
        enter = createEnter();
    }


    @MireMexInternalCodegenAPI
    private static void staticInitHook() {
    }
    

    /**
     * Leaves enter unset; it comes from instantiateBaseStructure_xjal.
     */
    public ResourceTaskStart() {
        super();
    }


    public ResourceTaskStart(boolean defaultUnitsStart) {
        super();
        // Parameters are marked as set and the field is written directly, which bypasses
        // set_defaultUnitsStart and its error report.
        markParametersAreSet();
        this.defaultUnitsStart = defaultUnitsStart;
    }

    @MireMexInternalCodegenAPI
    private static void staticSetupHook() {
    }
    

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        // Order matters here. The inner block is reset and created before out is mapped onto its
        // out port, and initial conditions are set last.
        super.doCreate();

        initializeEnter(enter);

        createEnterInstance(enter);

        out.map(enter.out);

        setupInitialConditions_xjal(ResourceTaskStart.class);
    }

    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension ext) {
        // Only an extension implementing both interfaces gets a speed: 1/60.0, about 0.0167, in
        // MPS units.
        if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
            ExtAgentWithSpatialMetrics extWithMetrics = (ExtAgentWithSpatialMetrics) ext;
            extWithMetrics.setSpeed(1/60.0, MPS);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();

        // The inner block starts after the outer block's base start has finished.
        enter.start();

    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
    }

    @MireMexInternalCodegenAPI
    private static void staticCleanupHook() {
    }
    

    /**
     * Returns the Seize block containing this block
     * @return Return Seize block
     */
    

    public Seize get_Seize() {
        Agent owner = getOwner();
        // Returns null when the direct owner is not a Seize.
        return owner instanceof Seize ? (Seize)owner : null;
    }

    /**
     * Returns the RackPick block containing this block
     * @return Return RackPick block
     */
    

    public RackPick get_RackPick() {
        Agent owner = getOwner();
        // A direct RackPick owner takes priority. Otherwise the Seize owner is asked, and the
        // result is null if neither applies.
        if (owner instanceof RackPick) return (RackPick)owner;
        Seize seize = get_Seize();
        if (seize != null) {
            RackPick p = seize.get_RackPick();
            if (p != null) return p;
        }
        return null;
    }

    /**
     * Returns the Service block containing this block
     * @return Return Service block
     */
    

    public Service get_Service() {
        // Like get_Assembler and get_RackStore below, this is found only through a Seize owner and
        // is null otherwise.
        Seize seize = get_Seize();
        if (seize != null) {
            Service p = seize.get_Service();
            if (p != null) return p;
        }
        return null;
    }

    /**
     * Returns the Assembler block containing this block
     * @return Return Assembler block
     */
    

    public Assembler get_Assembler() {
        Seize seize = get_Seize();
        if (seize != null) {
            Assembler p = seize.get_Assembler();
            if (p != null) return p;
        }
        return null;
    }

    /**
     * Returns the RackStore block containing this block
     * @return Return RackStore block
     */
    

    public RackStore get_RackStore() {
        Seize seize = get_Seize();
        if (seize != null) {
            RackStore p = seize.get_RackStore();
            if (p != null) return p;
        }
        return null;
    }


    /**
    * Returns the embedded objects of this block, including the inner enter block.
     */
    @Override
    public List<Object> getEmbeddedObjects(){
        List<Object> res = super.getEmbeddedObjects();
        // A null list from the superclass is replaced by a new list, so enter can be appended in
        // every case.
        if (res == null) res = new LinkedList<Object>();
        res.add(enter);
        return res;
    }


    //<editor-fold defaultstate="collapsed" desc="API enrichment">

    @Override
    public AgentList<? extends ResourceTaskStart> getPopulation(){
        return super.getPopulation();
    }

    @Override
    public List<? extends ResourceTaskStart> agentsInRange(double radius){
        return super.agentsInRange(radius);
    }

    //</editor-fold>

    //Call the function onDestroy of its attributes
    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // The port is destroyed first, then the inner block, then the superclass state.
        out.onDestroy();
        enter.onDestroy();
        super.onDestroy();
    }


    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 705575961728516L;

}
