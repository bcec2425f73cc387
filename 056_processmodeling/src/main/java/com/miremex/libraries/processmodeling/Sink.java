/*
 * A flowchart end block that removes every agent it receives. Agents arriving at the in port reach
 * an embedded input block, which accepts them at once and passes each to consumeAgent; that runs
 * the onEnter hook, detaches the agent from its block and destroys it. destroyEntity calls error
 * on the reporting block when the agent is a pooled resource unit or still holds seized units,
 * then destroys contained agents depth-first and deletes the agent. The lifecycle must run in
 * order: the input block is built in the constructor or in instantiateBaseStructure_xjal, created
 * and mapped to the in port in doCreate, and started in doStart. The remaining overrides describe
 * the icon by numeric shape id, with the port's count and error state driving colors, text and
 * visibility.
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
import com.miremex.engine.presentation.ViewArea;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Generic over the agent type T it consumes; the block reads the entity extension of each agent it
 * destroys.
 */
public class Sink<T extends Agent> extends DEBlock {
    @MireMexInternalAPI
    public InputBlock<T> input;
    /**
     * Registered under the key "_origin_VA" by getViewAreas.
     */
    public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0D, 0.0D,
        ViewArea.TOP_LEFT, ViewArea.SPECIFIED_ZOOM, 1.0D, 100.0D, 100.0D);
    /**
     * These ids match the numbering used by the shape switches below, from 1 for the "iconInfoIn"
     * text to 8 for the "iconIndicators" group.
     */
    private static int iconInfoInShape = 1;
    private static int iconInfoShape = 2;
    private static int iconBackgroundShape = 3;
    private static int line3Shape = 4;
    private static int line4Shape = 5;
    private static int iconMnemonicShape = 6;
    private static int indicatorInErrorShape = 7;
    private static int iconIndicatorsShape = 8;
    private static int zeroValue = 0;
    private static Color defaultColor;
    private static int noneValue = -1;
    /**
     * doCreate maps this port onto the input block's port, so agents sent to the block's in port
     * go on to the input block.
     */
    public FlowchartMappedPort in = new FlowchartMappedPort(this);
    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -9187298021289100463L;

    static {
        // The color is created but never stored; defaultColor stays null
        new Color(-11362349, true);
    }

    /**
     * The anonymous subclass makes the input block a pass-through: it never holds or refuses an
     * agent, and its entry callback destroys the agent straight away.
     */
    private InputBlock<T> createInputBlock() {
        InputBlock<T> block = new InputBlock<T>(getEngine(), this, null) {
            @Override
            public boolean receiveImmediately(T agent, boolean direct) {
                // Returning true unconditionally accepts each arriving agent immediately, so no
                // queue forms in front of the block.
                return true;
            }

            @Override
            public void onEnter(T agent, boolean direct) {
                // Each agent is consumed during entry, so it is gone before any later code in the
                // input block could look at it.
                consumeAgent(agent);
            }
        };
        return block;
    }

    private void initInputHook(InputBlock<T> input) {
    }

    @MireMexInternalCodegenAPI
    private void createFromInput(InputBlock<T> input) {
        createInputEntities(input);
    }

    private static void resetStatics() {
    }

    private static boolean canEnter() {
        return true;
    }

    /**
     * Empty hook that subclasses can override; consumeAgent calls it before the agent is detached
     * or deleted, so an override still sees the live agent.
     */
    public void onEnter(T entity) {
    }

    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
    }

    /**
     * The order matters: the hook runs first, then the agent leaves its flowchart block, then it
     * is destroyed; destroyEntity repeats the detach, so either call leaves the agent with no
     * current block.
     */
    private void consumeAgent(T entity) {
        onEnter(entity);
        EntityExtension ee = (EntityExtension) entity.ext(ProcessModelKeys.ENTITY);
        ee.enterFlowchartBlock((FlowchartBlock) null);
        destroyEntity(entity, this);
    }

    /**
     * Delegates to the input block, so it counts agents that entered through that block.
     */
    public int count() {
        return this.input.count();
    }

    /**
     * Static so other blocks can dispose of agents too; whoDestroys only decides which block is
     * resolved to report errors.
     */
    @MireMexInternalAPI
    public static void destroyEntity(Agent entity, FlowchartBlock whoDestroys) {
        // The parameter is reassigned, so the recursive calls below receive the already resolved
        // representative block rather than the original caller.
        whoDestroys = whoDestroys.getFlowchartBlockRepresentative(entity);
        // tryExt may yield null, which the check below handles; a unit whose pool is null passes
        // this check.
        ResourceUnitExtension ue = (ResourceUnitExtension) entity.tryExt(ProcessModelKeys.RESOURCE_UNIT);
        if (ue != null && ue.resourcePool() != null)
            whoDestroys.error("Resource units can't be discarded in such way. Please use ResourceTaskEnd block instead.%nOccurred for unit: %s, from pool: %s.", new Object[] { entity, getFullName(ue.resourcePool()) });
        EntityExtension ee = (EntityExtension) entity.ext(ProcessModelKeys.ENTITY);
        // seizedUnitsNumber is assigned inside the condition only when the list is non-null; for
        // example, three seized units give a message with count 3 and the pool of the unit at
        // index 0.
        int seizedUnitsNumber;
        if (ee.seizedUnits != null && (seizedUnitsNumber = ee.seizedUnits.size()) > 0)
            whoDestroys.error(Messages.get(Messages.SEIZED_UNITS_ON_DESTROY), new Object[] { Integer.valueOf(seizedUnitsNumber),
                    getFullName(((ResourceUnitExtension) ee.seizedUnits
                        .get(0).ext(ProcessModelKeys.RESOURCE_UNIT)).resourcePool()) });
        // Contained agents are destroyed first, with the same reporting block, before their
        // container is deleted.
        if (ee.contentList != null)
            for (Agent innerEntity : ee.contentList)
                destroyEntity(innerEntity, whoDestroys);
        ee.enterFlowchartBlock((FlowchartBlock) null);
        entity.deleteSelf();
    }

    @Override
    public String toString() {
        // Produces the full name followed by ": Sink", a newline, the in-port label and the port's
        // string form.
        String s = String.valueOf(String.valueOf(getFullName())) + ": Sink\n";
        s = String.valueOf(s) + Messages.get(Messages.IN_PORT_LABEL) + this.in;
        return s;
    }

    @Override
    @MireMexInternalCodegenAPI
    public int getViewAreas(Map<String, ViewArea> areas) {
        // With a null map the call only counts areas; either way the result adds this block's one
        // area to the parent's count, so a parent count of 2 gives 3.
        if (areas != null)
            areas.put("_origin_VA", this._origin_VA);
        return 1 + super.getViewAreas(areas);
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

    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int shape, int index, double x, double y) {
        // Shape 2 is the info group and shape 3 the background oval; both clicks return false
        // after changing counter visibility.
        switch (shape) {
            case 2:
                setCountersVisible(false);
                return false;
            case 3:
                // A click on the background toggles the counters: hidden becomes shown and shown
                // becomes hidden.
                if (!isCountersVisible()) {
                    setCountersVisible(true);
                    return false;
                }
                setCountersVisible(false);
                return false;
        }
        return super.onShapeClick(shape, index, x, y);
    }

    @MireMexInternalCodegenAPI
    private static int[] emptyShapeGroup = new int[0];

    @MireMexInternalCodegenAPI
    private static int[] rootShapeGroup = new int[] { 2, 3, 6, 8 };

    @MireMexInternalCodegenAPI
    private static int[] iconInfoGroup = new int[] { 1 };

    @MireMexInternalCodegenAPI
    private static int[] iconMnemonicGroup = new int[] { 4, 5 };

    @MireMexInternalCodegenAPI
    private static int[] iconIndicatorsGroup = new int[] { 7 };

    /**
     * Holds 9, one more than the highest shape id handled by this block.
     */
    @MireMexInternalCodegenAPI
    private static int extraShape = 9;

    @Override
    @MireMexInternalCodegenAPI
    public int[] getShapeGroupContent(int shape) {
        switch (shape) {
            case 0:
                return emptyShapeGroup;
            case -1:
                return rootShapeGroup;
            case 2:
                return iconInfoGroup;
            case 6:
                return iconMnemonicGroup;
            case 8:
                return iconIndicatorsGroup;
        }
        return super.getShapeGroupContent(shape);
    }

    public enum DestroyType {
        DESTROY_ONLY_CREATED_IN_SOURCE, DESTROY_DISABLED, DESTROY_ANY_ENTITY;
    }

    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = null;

    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        // Built once and kept in a static, so all Sink instances share the same map, which wraps
        // the parent's descriptors.
        if (elementDescriptors == null)
            elementDescriptors = createElementDescriptors(super.getElementDesciptors(), Sink.class);
        return elementDescriptors;
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOfShape(int shape) {
        switch (shape) {
            case 1:
                return "iconInfoIn";
            case 2:
                return "iconInfo";
            case 3:
                return "iconBackground";
            case 4:
                return "line3";
            case 5:
                return "line4";
            case 6:
                return "iconMnemonic";
            case 7:
                return "indicatorInError";
            case 8:
                return "iconIndicators";
        }
        return super.getNameOfShape(shape);
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeType getShapeType(int shape) {
        switch (shape) {
            case -1:
                return SHAPE_GROUP;
            case 0:
                return SHAPE_GROUP;
            case 1:
                return SHAPE_TEXT;
            case 2:
                return SHAPE_GROUP;
            case 3:
                return SHAPE_OVAL;
            case 4:
                return SHAPE_LINE;
            case 5:
                return SHAPE_LINE;
            case 6:
                return SHAPE_GROUP;
            case 7:
                return SHAPE_OVAL;
            case 8:
                return SHAPE_GROUP;
        }
        return super.getShapeType(shape);
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isShapeVisible(int shape) {
        // The info group follows the counters flag, and the error oval is shown only while the in
        // port reports an error.
        switch (shape) {
            case 2:
                return isCountersVisible();
            case 7:
                return this.in.isError();
        }
        return super.isShapeVisible(shape);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeX(int shape, int index) {
        switch (shape) {
            case 1:
                return -1.0D;
            case 2:
                return 50.0D;
            case 3:
                return 60.0D;
            case 4:
                return -6.0D;
            case 5:
                return -6.0D;
            case 6:
                return 61.0D;
            case 7:
                return 0.0D;
            case 8:
                return 50.0D;
        }
        return super.getShapeX(shape, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeY(int shape, int index) {
        switch (shape) {
            case 1:
                return 0.0D;
            case 2:
                return 50.0D;
            case 3:
                return 50.0D;
            case 4:
                return -6.0D;
            case 5:
                return 4.0D;
            case 6:
                return 51.0D;
            case 7:
                return 0.0D;
            case 8:
                return 50.0D;
        }
        return super.getShapeY(shape, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeLineColor(int shape, int index) {
        switch (shape) {
            case 3:
                return null;
            case 4:
                return UtilitiesColor.white;
            case 5:
                return UtilitiesColor.white;
            case 7:
                return null;
        }
        return super.getShapeLineColor(shape, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeFillColor(int shape, int index) {
        switch (shape) {
            case 1:
                return UtilitiesColor.blue;
            case 3:
                // The background color depends only on whether the in port's count is above zero,
                // for example 0 gives one state and 1 or more the other.
                return IndicatorColors.forState((this.in.count() > 0L));
            case 7:
                return IndicatorColors.ERROR;
        }
        return super.getShapeFillColor(shape, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public LineStyle getShapeLineStyle(int shape, int index) {
        switch (shape) {
            case 3:
                return LINE_STYLE_SOLID;
            case 4:
                return LINE_STYLE_SOLID;
            case 5:
                return LINE_STYLE_SOLID;
            case 7:
                return LINE_STYLE_SOLID;
        }
        return super.getShapeLineStyle(shape, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineWidth(int shape, int index) {
        switch (shape) {
            case 4:
                return 2.0D;
            case 5:
                return 2.0D;
            case 7:
                return 0.0D;
        }
        return super.getShapeLineWidth(shape, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDx(int shape, int index) {
        switch (shape) {
            case 4:
                return 10.0D;
            case 5:
                return 10.0D;
        }
        return super.getShapeLineDx(shape, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDy(int shape, int index) {
        switch (shape) {
            case 4:
                return 10.0D;
            case 5:
                return -10.0D;
        }
        return super.getShapeLineDy(shape, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeWidth(int shape, int index) {
        switch (shape) {
            case 3:
                return 24.0D;
            case 7:
                return 12.0D;
        }
        return super.getShapeWidth(shape, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeHeight(int shape, int index) {
        switch (shape) {
            case 3:
                return 80.0D;
            case 7:
                return 20.0D;
        }
        return super.getShapeHeight(shape, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusX(int shape, int index) {
        switch (shape) {
            case 3:
                return 12.0D;
            case 7:
                return 6.0D;
        }
        return super.getShapeRadiusX(shape, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusY(int shape, int index) {
        // The Y radius copies the X radius, so the background gets radii 12 and 12 and the error
        // oval 6 and 6.
        switch (shape) {
            case 3:
                return getShapeRadiusX(shape, index);
            case 7:
                return getShapeRadiusX(shape, index);
        }
        return super.getShapeRadiusY(shape, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public Object getShapeText(int shape, int index) {
        // Shows the in port's running count as a Long, drawn right-aligned in the 10-point
        // SansSerif font below.
        switch (shape) {
            case 1:
                return Long.valueOf(this.in.count());
        }
        return super.getShapeText(shape, index);
    }

    @MireMexInternalCodegenAPI
    private static Font indicatorFont = new Font("SansSerif", Font.PLAIN, 10);

    @Override
    @MireMexInternalCodegenAPI
    public Font getShapeFont(int shape, int index) {
        switch (shape) {
            case 1:
                return indicatorFont;
        }
        return super.getShapeFont(shape, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public TextAlignment getShapeTextAlignment(int shape, int index) {
        switch (shape) {
            case 1:
                return ALIGNMENT_RIGHT;
        }
        return super.getShapeTextAlignment(shape, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public Object getPersistentShape(int shape) {
        switch (shape) {
            case 0:
                return null;
        }
        return super.getPersistentShape(shape);
    }

    @Override
    public String getNameOf(AgentList<?> population) {
        return super.getNameOf(population);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> population) {
        return super.getAnimationSettingsOf(population);
    }

    @Override
    public String getNameOf(Agent embeddedAgent) {
        // Compared by identity, so only this block's own input block is given the name "input".
        if (embeddedAgent == this.input)
            return "input";
        return super.getNameOf(embeddedAgent);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent embeddedAgent) {
        return super.getAnimationSettingsOf(embeddedAgent);
    }

    @MireMexInternalCodegenAPI
    private void drawInputPort(Panel p, Graphics2D g, boolean piPreview, boolean callersCall) {
        // When a caller draws this block in preview, the port is left out; otherwise it is drawn
        // at (50,50).
        if (callersCall && piPreview)
            return;
        drawPort(p, g, 50, 50, -20, 0, null, (Port) this.in);
    }

    @MireMexInternalCodegenAPI
    private void drawEnterParameter(Panel p, Graphics2D g, boolean piPreview) {
        // The onEnter parameter and the count function are drawn only outside preview, at x 200
        // and 300 on the y = 50 row.
        if (!piPreview)
            drawParameter(p, g, 200, 50, 10, 0, "onEnter", null, 4096);
    }

    @MireMexInternalCodegenAPI
    private void drawCountFunction(Panel p, Graphics2D g, boolean piPreview) {
        if (!piPreview)
            drawFunction(p, g, 300, 50, 10, 0, "count");
    }

    @Override
    @MireMexInternalCodegenAPI
    public void drawModelElements(Panel p, Graphics2D g, boolean piPreview, boolean callersCall) {
        // The parent is told it is drawn on behalf of a caller, while this block's own port
        // drawing uses the flag it received.
        super.drawModelElements(p, g, piPreview, true);
        drawInputPort(p, g, piPreview, callersCall);
        drawEnterParameter(p, g, piPreview);
        drawCountFunction(p, g, piPreview);
    }

    @MireMexInternalCodegenAPI
    private boolean inspectInputAt(Panel p, double x, double y, boolean piPreview, boolean callersCall) {
        // Mirrors drawInputPort: the port cannot be hit in a caller's preview, since it is not
        // drawn there.
        if (callersCall && piPreview)
            return false;
        // A hit near the port at (50,50) opens an inspect window for the "in" port and consumes
        // the click.
        if (modelElementContains(x, y, 50.0D, 50.0D)) {
            p.addInspect(50.0D, 50.0D, this, "in");
            return true;
        }
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickModelAt(Panel p, double x, double y, int button, boolean piPreview, boolean callersCall) {
        if (inspectInputAt(p, x, y, piPreview, callersCall))
            return true;
        // Only clicks that miss the port reach the parent, again flagged as a caller's call.
        return super.onClickModelAt(p, x, y, button, piPreview, true);
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> connector) {
        if (connector == this.in)
            return "in";
        return super.getNameOf(connector);
    }

    @MireMexInternalCodegenAPI
    private static void clearStatics() {
    }

    @MireMexInternalCodegenAPI
    private static void initStaticDefaults() {
    }

    @MireMexInternalCodegenAPI
    private static void createInputEntities(InputBlock input) {
        // Raw-typed so one static helper serves any agent type.
        input.create();
    }

    @MireMexInternalCodegenAPI
    private static void initPlainStatics() {
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        // Used when the no-argument constructor was taken; it creates the input block that the
        // engine-aware constructor would otherwise have created.
        super.instantiateBaseStructure_xjal();
        initInputBlock();
    }

    @MireMexInternalCodegenAPI
    private void initInputBlock() {
        this.input = createInputBlock();
    }

    /**
     * Leaves input null; instantiateBaseStructure_xjal must run before the block is created or
     * started.
     */
    public Sink() {
    }

    public Sink(Engine engine, Agent owner, AgentList<? extends Sink> selfPopulation) {
        super(engine, owner, selfPopulation);
        // Builds the input block immediately, so this path does not rely on
        // instantiateBaseStructure_xjal.
        initInputBlock();
    }

    @MireMexInternalCodegenAPI
    private static short stateCode = 0;

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        // The input block is created before the port is mapped onto its port, and initial
        // conditions are applied last, once the wiring exists.
        super.doCreate();
        createFromInput(this.input);
        this.in.map(this.input.in);
        setupInitialConditions_xjal(Sink.class);
    }

    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension ext) {
        // Only extensions that are both spatial-metric and space-typed receive a speed;
        // 0.016666666666666666 equals 1/60.
        if (ext instanceof ExtAgentWithSpatialMetrics && (Object) ext instanceof ExtWithSpaceType)
            ((ExtAgentWithSpatialMetrics)ext).setSpeed(0.016666666666666666D, MPS);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        // The input block starts after the parent, so it begins accepting agents only after this
        // block has started.
        super.doStart();
        this.input.start();
    }

    @Override
    public List<Object> getEmbeddedObjects() {
        // When the parent returns null, a new list is created so the input block is still reported
        // as embedded.
        List<Object> result = super.getEmbeddedObjects();
        if (result == null)
            result = new LinkedList<>();
        result.add(this.input);
        return result;
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // The port is released first, then the input block, and the parent last.
        this.in.onDestroy();
        this.input.onDestroy();
        super.onDestroy();
    }

    @Override
    public AgentList<? extends Sink> getPopulation() {
        return super.getPopulation();
    }

    @Override
    public List<? extends Sink> agentsInRange(double range) {
        return super.agentsInRange(range);
    }
}
