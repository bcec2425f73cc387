/*
 * Draws diagnostic overlays for a pedestrian ground onto the presentation group of the ground's
 * owner: dashed red lines from an agent to its target, ring-and-dot markers for points, and a
 * settings marker. Each added overlay is wrapped in its own ShapeGroup and recorded in a map keyed
 * by the agent or point, so the matching remove call can find and detach that group. All
 * coordinates pass through the ground's model-to-animation length conversion, so the ground
 * parameter must be set before any add call. The remaining members expose the single ground
 * parameter, three hidden caption labels and the engine's draw and click hooks.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Presentable;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PedGroundAnimator_xjal extends Agent {
    public PedGround_xjal ground;
    @MireMexInternalCodegenAPI
    private static String[] parameterNamesCache;

    private PedSelectionDrawer settingsMarker;
    /**
     * Semi-transparent red (alpha 100 of 255), shared by every line and oval this class creates,
     * so overlapping markers stay readable.
     */
    private static final Color markColor = new Color(255, 0, 0, 100);
    /**
     * Insertion-ordered record of the link group drawn for each agent; removeAgentLink relies on
     * it to find the shape it must detach.
     */
    private LinkedHashMap<Agent, ShapeGroup> agentShapes = new LinkedHashMap<>();
    /**
     * Point overlay groups keyed by point; the map becoming empty is what switches the ground's
     * bounds display back off in removePoint.
     */
    private LinkedHashMap<PedPoint2D, ShapeGroup> pointShapes = new LinkedHashMap<>();
    @MireMexInternalCodegenAPI
    protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
    @MireMexInternalCodegenAPI
    protected static final Font _ParametersLabel_Font;
    @MireMexInternalCodegenAPI
    protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font = new Font("SansSerif", 1, 16);
    @MireMexInternalCodegenAPI
    protected static final Font _VariablesLabel_Font = PedGroundAnimator_xjal._ParametersLabel_Font;
    @MireMexInternalCodegenAPI
    protected static final int _ParametersLabel = 1;
    @MireMexInternalCodegenAPI
    protected static final int _FunctionsLabel = 2;
    @MireMexInternalCodegenAPI
    protected static final int _VariablesLabel = 3;
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 4;
    /**
     * Children of the presentation group, by shape number: the Parameters, Functions and Variables
     * labels.
     */
    @MireMexInternalCodegenAPI
    protected static final int[] _presentation_content = {1, 2, 3};
    protected static final int presentation = 0;
    protected static final int icon = -1;
    protected ShapeText ParametersLabel;
    protected ShapeText FunctionsLabel;
    protected ShapeText VariablesLabel;
    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 729629185269004896L;

    /**
     * Default parameter value creation code.
     */
    @MireMexInternalCodegenAPI
    public PedGround_xjal _ground_DefaultValue_xjal() {
        return null;
    }
    /** Setter for parameter ground */
    public void set_ground(PedGround_xjal newValue) {
        // Same-reference assignments return early, so the change handlers fire only on a real
        // change.
        if (newValue == ground) return;
        PedGround_xjal oldValue = ground;
        ground = newValue;
        // The handler receives the previous value; the field already holds the new one.
        onChange_ground_xjal(oldValue);
        onChange();
    }
    /** Runs the change handler of parameter ground with its current value. */
    protected void onChange_ground() {
        // Passes the current value as the old value, so the handler sees no difference between old
        // and new.
        onChange_ground_xjal(ground);
    }
    /**
     * Implement to perform any actions on change of value of parameter ground.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_ground_xjal(PedGround_xjal oldValue) {}

    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        ground = _ground_DefaultValue_xjal();
    }

    @Override
    public boolean setParameter(String name, Object value, boolean executeOnChange) {
        // With executeOnChange the setter runs the change handlers; otherwise the field is written
        // directly. A value of the wrong type fails with ClassCastException, and unknown names go
        // to the superclass.
        switch (name) {
        case "ground":
            if (executeOnChange) set_ground((PedGround_xjal)value);
            else ground = (PedGround_xjal)value;
            return true;
        }
        return super.setParameter(name, value, executeOnChange);
    }

    @Override
    public <T> T getParameter(String name) {
        switch (name) {
        case "ground":
            return (T)ground;
        }
        return super.<T>getParameter(name);
    }

    @Override
    public String[] getParameterNames() {
        // The cache is static, so the list built on the first call is shared by all instances: the
        // superclass names followed by "ground".
        String[] parameterNames = parameterNamesCache;
        if (parameterNames == null) {
            List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
            list.add("ground");
            parameterNamesCache = parameterNames = list.toArray(new String[list.size()]);
        }
        return parameterNames;
    }

    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        // Built once per class and then reused for every later call.
        if (elementDescriptorCache == null) {
            elementDescriptorCache = createElementDescriptors(super.getElementDesciptors(), PedGroundAnimator_xjal.class);
        }
        return elementDescriptorCache;
    }
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptorCache = null;

    private PedSettings getSettings() {
        return ground.getSettings();
    }

    private double toScreen(double val) {
        // Converts a model length into animation units through the ground; every coordinate,
        // radius and width below passes through here.
        return ground.toAnimationLength(val);
    }

    private ShapeTopLevelPresentationGroup getPresentationGroup() {
        // The overlay container is the owner's persistent shape number 0, not a shape of this
        // agent, whose own slot 0 returns null.
        return (ShapeTopLevelPresentationGroup) getPresentable().getPersistentShape(presentation);
    }

    private Presentable getPresentable() {
        // Fails with NullPointerException while ground is unset.
        return (Presentable) ground.ground.getOwner();
    }

    final void addAgentLink(Agent a, PedTarget target) {
        // First line runs from the agent's current location to the target point; it is not updated
        // if the agent later moves.
        Shape l1 = createLine(PedExtensionUtils.getLocation(a), target.getPoint());
        // Second line starts and ends at the target point, so its dx and dy are both zero.
        Shape l2 = createLine(target.getPoint(), target.getPoint());
        ShapeGroup g = new ShapeGroup(getPresentable());
        g.add(l1);
        g.add(l2);
        getPresentationGroup().add(g);
        // A second call for the same agent replaces the map entry with the new group.
        agentShapes.put(a, g);
    }

    final void removeAgentLink(Agent a) {
        ShapeGroup g = agentShapes.get(a);
        // Agents that never got a link, or were already removed, are ignored.
        if (g == null) return;
        getPresentationGroup().remove(g);
        agentShapes.remove(a);
    }

    private Shape createLine(PedPoint2D src, PedPoint2D dst) {
        ShapeLine l = new ShapeLine();
        l.setColor(markColor);
        // Width is 0.25 model units converted to screen units, so it scales with the ground's zoom
        // factor.
        l.setLineStyle(LINE_STYLE_DASHED);
        l.setLineWidth(toScreen(0.25));
        l.setX(toScreen(src.getX()));
        l.setY(toScreen(src.getY()));
        // The line is stored as start plus offset: for src (2,3) and dst (5,7), dx = toScreen(3)
        // and dy = toScreen(4).
        l.setDx(toScreen(dst.getX() - src.getX()));
        l.setDy(toScreen(dst.getY() - src.getY()));
        return l;
    }

    /**
     * Builds a filled dot of the given radius with a fixed 0.5-unit outline ring, both centred on
     * p.
     */
    private Shape createPointMarker(PedPoint2D p, double radius) {
        ShapeGroup g = new ShapeGroup(getPresentable());
        {
            ShapeOval o = new ShapeOval();
            // A null line colour leaves the dot without an outline, so only the fill is drawn.
            o.setLineColor(null);
            o.setFillColor(markColor);
            o.setX(toScreen(p.getX()));
            o.setY(toScreen(p.getY()));
            o.setRadius(toScreen(radius));
            g.add(o);
        }
        {
            ShapeOval o = new ShapeOval();
            o.setLineColor(markColor);
            // A null fill colour leaves the ring hollow, so the dot inside it stays visible.
            o.setFillColor(null);
            o.setX(toScreen(p.getX()));
            o.setY(toScreen(p.getY()));
            o.setRadius(toScreen(0.5));
            g.add(o);
        }
        return g;
    }

    final void addSettingsMarker() {
        // The drawer is created lazily from the ground's settings and reused on later calls, so
        // the same shape object is added each time.
        if (settingsMarker == null) settingsMarker = new PedSelectionDrawer(getSettings());
        getPresentationGroup().add(settingsMarker.getShape());
    }

    private void removeSettingsMarker() {
        // Expects addSettingsMarker to have run first; otherwise settingsMarker is null and this
        // call throws.
        getPresentationGroup().remove(settingsMarker.getShape());
    }

    final void addPoint(PedPoint2D p) {
        Shape sp = createPointShape(p);
        ShapeGroup g = new ShapeGroup(getPresentable());
        g.add(sp);
        getPresentationGroup().add(g);
        pointShapes.put(p, g);
        // Turns on the ground's bounds display whenever at least one point marker is shown.
        ground.showBounds2(true);
    }

    final void removePoint(PedPoint2D p) {
        ShapeGroup s = pointShapes.get(p);
        if (s == null) return;
        getPresentationGroup().remove(s);
        pointShapes.remove(p);
        // Bounds stay visible until the last recorded point marker is removed.
        if (pointShapes.isEmpty()) ground.showBounds2(false);
    }

    /**
     * Same layout as createPointMarker with the dot radius fixed at 0.25 units inside the 0.5-unit
     * ring.
     */
    private Shape createPointShape(PedPoint2D p) {
        ShapeGroup g = new ShapeGroup(getPresentable());
        {
            ShapeOval o = new ShapeOval();
            o.setLineColor(null);
            o.setFillColor(markColor);
            o.setX(toScreen(p.getX()));
            o.setY(toScreen(p.getY()));
            o.setRadius(toScreen(0.25));
            g.add(o);
        }
        {
            ShapeOval o = new ShapeOval();
            o.setLineColor(markColor);
            o.setFillColor(null);
            o.setX(toScreen(p.getX()));
            o.setY(toScreen(p.getY()));
            o.setRadius(toScreen(0.5));
            g.add(o);
        }
        return g;
    }

    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }
    @MireMexInternalCodegenAPI
    @Override
    public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }

    /**
     * Internal use only. Usually called from engine to render persistent shape.
     * For custom drawing of model this method should never be called by user.
     */
    @Override
    @MireMexInternalCodegenAPI
    public int[] getShapeGroupContent(int persistentShapeNumber) {
        // Only the presentation group has content here; any other group number is resolved by the
        // superclass.
        switch (persistentShapeNumber) {
        case presentation: return _presentation_content;
        default: return super.getShapeGroupContent(persistentShapeNumber);
        }
    }

    @MireMexInternalCodegenAPI
    @Override
    public ShapeType getShapeType(int shapeIndex) {
        switch (shapeIndex) {
        // Both the icon (-1) and the presentation (0) slots are groups; other indices go to the
        // superclass.
        case icon: return ShapeType.SHAPE_GROUP;
        case presentation: return ShapeType.SHAPE_GROUP;
        }
        return super.getShapeType(shapeIndex);
    }

    @MireMexInternalCodegenAPI
    private void createLabels() {
        // The three captions are placed at x 70, 670 and 370 on the same row y 60 and start
        // hidden.
        ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70, 60, 0, 0, UtilitiesColor.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
        ParametersLabel.setVisible(false);
        FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 670, 60, 0, 0, UtilitiesColor.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
        FunctionsLabel.setVisible(false);
        VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false, 370, 60, 0, 0, UtilitiesColor.gray, "Variables", _VariablesLabel_Font, ALIGNMENT_LEFT);
        VariablesLabel.setVisible(false);
    }
    @MireMexInternalCodegenAPI
    private static void emptyStaticHookO() {}

    @Override
    @MireMexInternalCodegenAPI
    public Object getPersistentShape(int shape) {
        switch (shape) {
        case presentation: return null;
        case _ParametersLabel: return ParametersLabel;
        case _FunctionsLabel: return FunctionsLabel;
        case _VariablesLabel: return VariablesLabel;
       default: return super.getPersistentShape(shape);
        }
    }

    @MireMexInternalCodegenAPI
    @Override
    public String getNameOfShape_xjal(Object shape) {
        // Compares the shape with each label in turn and returns the first matching name; any
        // exception during the checks yields null rather than propagating.
        if (shape == null) return null;
        try {
            String ret = null;
            ret = checkNameOfShape_xjal(shape, ParametersLabel, "ParametersLabel");
            if (ret != null) return ret;
            ret = checkNameOfShape_xjal(shape, FunctionsLabel, "FunctionsLabel");
            if (ret != null) return ret;
            ret = checkNameOfShape_xjal(shape, VariablesLabel, "VariablesLabel");
            if (ret != null) return ret;
        } catch(Exception ex) {
            return null;
        }
        return super.getNameOfShape_xjal(shape);
    }

    @MireMexInternalCodegenAPI
    private void drawGroundParameter(Panel panel, Graphics2D g, boolean onScreen) {
        // Draws nothing when the flag is true; drawModelElements passes its isSelected argument
        // here as onScreen.
        if (onScreen) return;
        // The ground parameter is drawn at (100,100), the same spot that clickGroundParameter
        // tests.
        drawParameter(panel, g, 100, 100, 10, 0, "ground", ground, 0);
    }

    @MireMexInternalCodegenAPI
    @Override
    public void drawModelElements(Panel panel, Graphics2D graphics, boolean isSelected, boolean isModeling) {
        // Always passes true for isModeling to the superclass, whatever the caller supplied.
        super.drawModelElements(panel, graphics, isSelected, true);
        drawGroundParameter(panel, graphics, isSelected);
    }

    @MireMexInternalCodegenAPI
    private boolean clickGroundParameter(Panel panel, double xx, double yy, boolean onScreen) {
        if (onScreen) return false;
        // A click hitting the parameter icon at (100,100) opens an inspect window for "ground" and
        // consumes the click.
        if (modelElementContains(xx, yy, 100, 100)) {
            panel.addInspect(100, 100, this, "ground");
            return true;
        }
        return false;
    }

    @MireMexInternalCodegenAPI
    @Override
    public boolean onClickModelAt(Panel panel, double xx, double yy, int modifiers, boolean isSelected, boolean isModeling) {
        // The parameter icon gets the first chance at the click; only when it misses does the
        // superclass handle it.
        if (clickGroundParameter(panel, xx, yy, isSelected)) return true;
        return super.onClickModelAt(panel, xx, yy, modifiers, isSelected, true);
    }

    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(LoggingType loggingMode) {
        // Never writes this agent to the database log, whatever the logging mode.
        return false;
    }

    public PedGroundAnimator_xjal(Engine eng, Agent owner, AgentList<? extends PedGroundAnimator_xjal> agentList) {
        super(eng, owner, agentList);
        createLabels();
    }
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
    }
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
    }
    @MireMexInternalCodegenAPI
    private void emptyInstanceHookP() {}
    @MireMexInternalCodegenAPI
    private static void emptyStaticHookQ() {}

    public PedGroundAnimator_xjal() {
        createLabels();
    }

    public PedGroundAnimator_xjal(PedGround_xjal ground) {
        createLabels();
        // Flags the parameters as supplied before ground is assigned directly, which skips
        // set_ground and its change handlers.
        markParametersAreSet();
        this.ground = ground;
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        setupInitialConditions_xjal(PedGroundAnimator_xjal.class);
    }
    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension extension) {
        // Only an extension that is both spatial-metrics and space-typed gets its speed set, to
        // 1/60 metres per second.
        if (extension instanceof ExtAgentWithSpatialMetrics && (Object) extension instanceof ExtWithSpaceType) {
            ((ExtAgentWithSpatialMetrics)extension).setSpeed(1. / 60, MPS);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
    }
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {}
    @MireMexInternalCodegenAPI
    private static void emptyStaticHookR() {}
    public PedGround_xjal get_PedGround_xjal() {
        Agent o = getOwner();
        // Returns null when the owner is missing or is not a PedGround_xjal.
        return (o instanceof PedGround_xjal) ? (PedGround_xjal)o : null;
    }
    public PedSettings get_PedSettings() {
        PedGround_xjal p1;
        // Each step returns null as soon as a link in the chain is missing, so callers see null
        // rather than an exception.
        if ((p1 = this.get_PedGround_xjal()) == null) return null;
        PedSettings p0;
        if ((p0 = p1.get_PedSettings()) == null) return null;
        return p0;
    }

    @Override
    public AgentList<? extends PedGroundAnimator_xjal> getPopulation() {
        return super.getPopulation();
    }
    @Override
    public List<? extends PedGroundAnimator_xjal> agentsInRange(double range) {
        return super.agentsInRange(range);
    }}
