/*
 * A flowchart block that passes each entity from its in port straight to its out port within one
 * call, calling user hooks on the way. When an upstream port pushes an entity, in.transferEntity
 * runs onAtEnter and then routes the entity through out. When a downstream port pulls,
 * out.receiveFromPorts takes any entity offered through in and runs onEnter. The rest draws the
 * block from numbered shapes (a count label, a background line and an error oval), answers clicks,
 * and finds enclosing blocks through the get_ helpers, which check the owner.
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
import com.miremex.engine.Port;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.engine.presentation.ViewArea;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.List;
import java.util.Map;

/**
 * T is the entity type passed to onAtEnter, onCancelEnter and onEnter; the ports cast incoming
 * agents to it without a check.
 */
public class PlainTransfer<T extends Agent> extends DEBlockResCompatible implements ResourceCompatibleBlock {

    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = null;

    @MireMexInternalCodegenAPI
    private static short stateFlags = 0;

    /**
     * The block's one view area, anchored top left at the origin with zoom 1; getViewAreas
     * registers it under its field name.
     */
    public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0, 0, ViewArea.TOP_LEFT, ViewArea.SPECIFIED_ZOOM, 1, 100, 100);

    @MireMexInternalCodegenAPI
    private static java.awt.Font labelFont = new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 10);

    private static Color iconColor;

    /**
     * The switches below use these ids as literals: 1 is the count text, 2 the group holding it, 3
     * the background line, 4 the error oval and 5 the group holding it.
     */
    private static int iconShapeId = 1;

    private static int iconGroupId = 2;

    private static int backgroundShapeId = 3;

    private static int portShapeId = 4;

    private static int indicatorGroupId = 5;

    @MireMexInternalCodegenAPI
    private static int textShapeId = 6;

    @MireMexInternalCodegenAPI
    private static int[] emptyGroup = new int[0];

    private static int emptyGroupId = 0;

    /**
     * Children of the root id -1: the icon group, the background line and the indicator group.
     */
    @MireMexInternalCodegenAPI
    private static int[] rootGroup = new int[]{
            iconGroupId,
            backgroundShapeId,
            indicatorGroupId,
    };

    private static int rootShapeId = -1;

    /**
     * Group 2 holds only the count text and group 5 only the error oval.
     */
    @MireMexInternalCodegenAPI
    private static int[] iconGroup = new int[]{iconShapeId,};

    @MireMexInternalCodegenAPI
    private static int[] indicatorGroup = new int[]{portShapeId,};

    /**
     * Accepts pushed entities and forwards each one through out inside the same call, with
     * onAtEnter running first.
     */
    public InPort in = new InPort(this) {
        private static final long serialVersionUID = 3899672731155574296L;

        @Override
        final void transferEntity(Agent entity, boolean instant) {
            T entity_ = (T) entity;
            onAtEnter(entity_);
            out.routeEntity(entity_);
        }

        @Override
        final void onEntityEntered(Agent entity, boolean fullyEntered) {
            // When the in port reports this event, the block calls onCancelEnter for the entity.
            T entity_ = (T) entity;
            onCancelEnter(entity_);
        }
    };

    /**
     * Created with instant false, so out itself never marks the entities it routes as entering.
     */
    public OutPort out = new OutPort(this, false) {
        private static final long serialVersionUID = 3899672731155574296L;

        @Override
        final Agent receiveFromPorts(List<DEPort> toAsk, boolean useParent) {
            // Pull path: asks in for any entity from the given upstream ports and runs onEnter
            // only when one arrives; pullEntity then registers it.
            Agent entity;
            if ((entity = in.receiveAnyEntity(toAsk, useParent)) != null) {
                PlainTransfer.this.onEnter((T) entity);
            }
            return entity;
        }

        @Override
        final void onEntered(Agent entity) {
            PlainTransfer.this.onEnter((T) entity);
        }

    };

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -8608479406841594529L;

    static {
        new Color(-11362349, true);
    }

    /**
     * User hooks, empty here: onAtEnter runs on a push before forwarding, onCancelEnter when in
     * reports its entered event, and onEnter when the entity passes out.
     */
    public void onAtEnter(T agent) {
    }

    public void onCancelEnter(T agent) {
    }

    public void onEnter(T agent) {
    }

    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
    }

    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        // Built from the superclass map on the first call and reused after that, also by other
        // instances.
        if (elementDescriptors == null) {
            elementDescriptors = createElementDescriptors(super.getElementDesciptors(), PlainTransfer.class);

        }
        return elementDescriptors;
    }

    /**
     * Describes the block and its in port.
     */
    @Override
    public String toString() {
        // Only the in port's state is described; out isn't included.
        String rv = getFullName() + ": PlainTransfer\n";
        rv += Messages.format(Messages.IN_PORT_INFO) + in;
        return rv;
    }

    @Override
    @MireMexInternalAPI
    public InPort getInPort(Port<?, ?> outport) {
        // Maps this block's out port to the in port that feeds it; any other port gives null.
        if (outport == this.out) {
            return this.in;
        }
        return null;
    }

    public int count() {
        // The in port's count narrowed to int; the count label shows this value.
        return (int) in.count();
    }

    public boolean isPortOutConnected() {
        // Setting allowUnconnected first keeps the query from reporting a missing link. The
        // setting stays afterwards, so later sends on an unbound out return without error.
        out.setAllowUnconnected(true);
        return out.isInPortConnected();
    }

    public boolean isPortInConnected() {
        // Likewise lets in be unconnected before asking whether any out port feeds it.
        in.allowUnconnected(true);
        return in.hasConnectedOutPorts();
    }

    @Override
    @MireMexInternalCodegenAPI
    public int getViewAreas(Map<String, ViewArea> viewAreas) {
        // A null map only counts: the result is this block's one area plus those of the
        // superclass.
        if (viewAreas != null) {
            viewAreas.put("_origin_VA", _origin_VA);
        }
        return 1 + super.getViewAreas(viewAreas);
    }

    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent embedded) {
        return super.isEmbeddedAgentPresentationVisible(embedded);
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int shapeId, int clickCount, double x, double y) {
        boolean rv = false;
        // Clicking group 2 hides the counters and clicking the background line toggles them; both
        // return false, and other ids go to the superclass.
        switch (shapeId) {
            case 2:
                setCountersVisible(false);
                break;
            case 3:
                setCountersVisible(!isCountersVisible());
                break;
            default:
                return super.onShapeClick(shapeId, clickCount, x, y);
        } //switch
        return rv;
    }

    @Override
    @MireMexInternalCodegenAPI
    public int[] getShapeGroupContent(int id) {
        // Ids -1 and 0 are the root and empty groups; 2 and 5 are the icon and indicator groups.
        switch (id) {
            // root node
            case -1:
                return rootGroup;
            // unnamed
            case 0:
                return emptyGroup;
            // group
            case 2:
                return iconGroup;
            // group
            case 5:
                return indicatorGroup;
            default:
                return super.getShapeGroupContent(id);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOfShape(int id) {
        String rv = null;
        // Editor names for the five shape ids; other ids defer to the superclass.
        switch (id) {
            case 1:
                rv = "iconInfoIn";
                break;
            case 2:
                rv = "iconInfo";
                break;
            case 3:
                rv = "iconBackground";
                break;
            case 4:
                rv = "indicatorCouldNotExit";
                break;
            case 5:
                rv = "iconIndicators";
                break;
            default:
                rv = super.getNameOfShape(id);
                break;
        } //switch
        return rv;
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeType getShapeType(int shapeId) {
        // Text for the count, a line for the background, an oval for the error mark, and groups
        // for -1, 0, 2 and 5.
        ShapeType rv = null;
        switch (shapeId) {
            case 1:
                rv = SHAPE_TEXT;
                break;
            case 3:
                rv = SHAPE_LINE;
                break;
            case -1:
                rv = SHAPE_GROUP;
                break;
            case 0:
                rv = SHAPE_GROUP;
                break;
            case 2:
                rv = SHAPE_GROUP;
                break;
            case 4:
                rv = SHAPE_OVAL;
                break;
            case 5:
                rv = SHAPE_GROUP;
                break;
            default:
                rv = super.getShapeType(shapeId);
                break;
        } //switch
        return rv;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isShapeVisible(int shapeId) {
        // The counter group follows the counters setting, and the error oval shows only while out
        // is marked in error, for example after a missing or duplicate link was reported.
        switch (shapeId) {
            case 2:
                return isCountersVisible();
            case 4:
                return out.isError();
            default:
                return super.isShapeVisible(shapeId);
        } //switch
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeX(int shapeId, int index) {
        double rv = 0;
        // Local positions: the count text at (10, 0), both groups at (50, 50), the background line
        // starting at (52, 50) and the oval at (20, 0).
        switch (shapeId) {
            case 1:
                rv = 10 + 0;
                break;
            case 2:
            case 5:
                rv = 50;
                break;
            case 3:
                rv = 50 + 2;
                break;
            case 4:
                rv = 20;
                break;
            default:
                rv = super.getShapeX(shapeId, index);
        } //switch
        return rv;
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeY(int shapeId, int index) {
        double rv = 0;
        switch (shapeId) {
            case 1:
                rv = 0;
                break;
            case 2:
                rv = 50;
                break;
            case 3:
                rv = 50;
                break;
            case 4:
                rv = 0;
                break;
            case 5:
                rv = 50;
                break;
            default:
                rv = super.getShapeY(shapeId, index);
        } //switch
        return rv;
    }


    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeLineColor(int shapeId, int index) {
        Color rv = null;
        switch (shapeId) {
            case 3:
                // The background line's color shows whether in currently counts any entity.
                rv = IndicatorColors.lineColor(in.count() > 0);
                break;
            case 4:
                // The error oval has no outline color, only its fill.
                rv = null;
                break;
            default:
                rv = super.getShapeLineColor(shapeId, index);
        } //switch
        return rv;
    }

    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeFillColor(int shapeId, int index) {
        Color rv = null;
        switch (shapeId) {
            case 1:
                rv = UtilitiesColor.blue;
                break;
            case 4:
                rv = IndicatorColors.errorFill;
                break;
            default:
                rv = super.getShapeFillColor(shapeId, index);
        } //switch
        return rv;
    }

    @Override
    @MireMexInternalCodegenAPI
    public LineStyle getShapeLineStyle(int shapeId, int index) {
        LineStyle rv = null;
        switch (shapeId) {
            case 3:
                rv = LINE_STYLE_SOLID;
                break;
            case 4:
                rv = LINE_STYLE_SOLID;
                break;
            default:
                rv = super.getShapeLineStyle(shapeId, index);
        } //switch
        return rv;
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineWidth(int shapeId, int index) {
        // Both the background line and the oval outline are 3 wide.
        double rv = 0;
        switch (shapeId) {
            case 3:
                rv = 3;
                break;
            case 4:
                rv = 3;
                break;
            default:
                rv = super.getShapeLineWidth(shapeId, index);
        } //switch
        return rv;
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDx(int shapeId, int index) {
        // The background line runs 16 units right, from x 52 to 68, with no vertical offset.
        double rv = 0;
        switch (shapeId) {
            case 3:
                rv = 16;
                break;
            default:
                rv = super.getShapeLineDx(shapeId, index);
        } //switch
        return rv;
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDy(int shapeId, int index) {
        double rv = 0;
        switch (shapeId) {
            case 3:
                rv = 0;
                break;
            default:
                rv = super.getShapeLineDy(shapeId, index);
        } //switch
        return rv;
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeWidth(int shapeId, int index) {
        // Size of the error oval: 12 wide and 20 high.
        double rv = 0;
        switch (shapeId) {
            case 4:
                rv = 12;
                break;
            default:
                rv = super.getShapeWidth(shapeId, index);
        } //switch
        return rv;
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeHeight(int shapeId, int index) {
        double rv = 0;
        switch (shapeId) {
            case 4:
                rv = 20;
                break;
            default:
                rv = super.getShapeHeight(shapeId, index);
        } //switch
        return rv;
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusX(int shapeId, int index) {
        // Radius 6 is half the 12 width; getShapeRadiusY reuses it, so both radii stay equal.
        double rv = 0;
        switch (shapeId) {
            case 4:
                rv = 6;
                break;
            default:
                rv = super.getShapeRadiusX(shapeId, index);
        } //switch
        return rv;
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusY(int shapeId, int index) {
        double rv = 0;
        switch (shapeId) {
            case 4:
                rv = getShapeRadiusX(shapeId, index);
                break;
            default:
                rv = super.getShapeRadiusY(shapeId, index);
        } //switch
        return rv;
    }

    @Override
    @MireMexInternalCodegenAPI
    public Object getShapeText(int shapeId, int index) {
        // The count label's text is the current count().
        Object rv = null;
        switch (shapeId) {
            case 1:
                rv = count();
                break;
            default:
                rv = super.getShapeText(shapeId, index);
        } //switch
        return rv;
    }

    @Override
    @MireMexInternalCodegenAPI
    public java.awt.Font getShapeFont(int shapeId, int index) {
        java.awt.Font rv = null;
        switch (shapeId) {

            case 1:
                rv = labelFont;
                break;
            default:
                rv = super.getShapeFont(shapeId, index);
        } //switch
        return rv;
    }

    @Override
    @MireMexInternalCodegenAPI
    public TextAlignment getShapeTextAlignment(int shapeId, int index) {
        TextAlignment rv = null;
        switch (shapeId) {
            case 1:
                rv = ALIGNMENT_CENTER;
                break;
            default:
                rv = super.getShapeTextAlignment(shapeId, index);
        } //switch
        return rv;
    }

    @Override
    @MireMexInternalCodegenAPI
    public Object getPersistentShape(int shapeId) {
        Object rv = null;
        switch (shapeId) {
            // unnamed
            case 0:
                rv = null;
                break;
            default:
                rv = super.getPersistentShape(shapeId);
        } //switch
        return rv;
    }

    @MireMexInternalCodegenAPI
    private void drawPorts(Panel panel, Graphics2D g, boolean playback, boolean resetCacheParts) {
        // Skips drawing only when playback and resetCacheParts are both true; in is drawn at (50,
        // 50) and out at (70, 50), the same points inspectPortAt tests.
        if (!resetCacheParts || !playback) {
            drawPort(panel, g, 50, 50, -20, 0, null, in);
            drawPort(panel, g, 70, 50, 10, 0, null, out);
        }
    }

    @MireMexInternalCodegenAPI
    private void drawParameters(Panel panel, Graphics2D g, boolean playback) {
        // The three hooks and, below, the count function appear as elements only outside playback.
        if (!playback) {
            drawParameter(panel, g, 100, 100, 10, 0, "onAtEnter", null, 4096);
        }
        if (!playback) {
            drawParameter(panel, g, 100, 120, 10, 0, "onCancelEnter", null, 4096);
        }
        if (!playback) {
            drawParameter(panel, g, 100, 140, 10, 0, "onEnter", null, 4096);
        }
    }

    @MireMexInternalCodegenAPI
    private void drawFunctions(Panel panel, Graphics2D g, boolean playback) {
        if (!playback) {
            drawFunction(panel, g, 300, 150, 10, 0, "count");
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void drawModelElements(Panel panel, Graphics2D g, boolean playback, boolean resetCacheParts) {
        // The superclass always gets true for resetCacheParts, while the port drawing uses the
        // caller's value.
        super.drawModelElements(panel, g, playback, true);
        drawPorts(panel, g, playback, resetCacheParts);
        drawParameters(panel, g, playback);
        drawFunctions(panel, g, playback);
    }

    @MireMexInternalCodegenAPI
    private boolean inspectPortAt(Panel panel, double x, double y, boolean playback, boolean resetCacheParts) {
        if (playback && resetCacheParts) {
            return false;
        }
        // Points are tested in port order, so in wins if both areas contain the point.
        if (modelElementContains(x, y, 50, 50)) {
            panel.addInspect(50, 50, this, "in");
            return true;
        }
        if (modelElementContains(x, y, 70, 50)) {
            panel.addInspect(70, 50, this, "out");
            return true;
        }
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean playback, boolean resetCacheParts) {
        boolean rv = false;
        // A click on a port opens its inspection and stops there; other clicks go to the
        // superclass.
        if (inspectPortAt(panel, x, y, playback, resetCacheParts)) {
            return true;
        }

        rv = super.onClickModelAt(panel, x, y, clickCount, playback, true);

        return rv;
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> port) {
        // Gives the field names of this block's ports and defers for any other port.
        String rv = "";
        if (port == in) {
            return "in";
        }
        if (port == out) {
            return "out";
        }
        rv = super.getNameOf(port);
        return rv;
    }

    public PlainTransfer(Engine engine, Agent owner, AgentList<? extends PlainTransfer> population) {
        // Passes engine, owner and population to the base; the ports come from the field
        // initializers.
        super(engine, owner, population);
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
    private void prepareViews() {
    }

    @MireMexInternalCodegenAPI
    private static void initStaticViews() {
    }

    /**
     * No-arg constructor.
     */
    public PlainTransfer() {
        super();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        // Initial conditions for this class are set after the base creation.
        setupInitialConditions_xjal(PlainTransfer.class);

    }

    /**
     * Sets the default speed of agents with spatial metrics.
     *
     * @param ext extension for this agent
     */
    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension ext) {
        // Only an extension that has both spatial metrics and a space type gets the default speed
        // of 1/60 in MPS units, about 0.0167.
        if (ext instanceof ExtAgentWithSpatialMetrics && (Object) ext instanceof ExtWithSpaceType) {
            ((ExtAgentWithSpatialMetrics) ext).setSpeed(1.0 / 60.0, MPS);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();

    }

    /**
     * No other variables to set up here.
     */
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
    }

    @MireMexInternalCodegenAPI
    private static void initStaticState() {
    }

    @SuppressWarnings("unchecked")
    public Split get_Split() {
        // Each single lookup like this returns the owner only when it is of the named type,
        // otherwise null.
        Agent owner = getOwner();
        if (owner instanceof Split) return (Split) owner;
        return null;

    }

    @SuppressWarnings("unchecked")
    public RestrictedAreaEnd get_RestrictedAreaEnd() {
        Agent owner = getOwner();
        if (owner instanceof RestrictedAreaEnd) return (RestrictedAreaEnd) owner;
        return null;

    }

    @SuppressWarnings("unchecked")
    public Seize get_Seize() {
        Agent owner = getOwner();
        if (owner instanceof Seize) return (Seize) owner;
        return null;

    }

    @SuppressWarnings("unchecked")
    public Release get_Release() {
        Agent owner = getOwner();
        if (owner instanceof Release) return (Release) owner;
        return null;

    }

    @SuppressWarnings("unchecked")
    public RackPick get_RackPick() {
        // Checks the owner first, then asks an owning Seize, Release or ResourceAttach in that
        // order, returning the first non-null answer.
        Agent owner = getOwner();
        if (owner instanceof RackPick) return (RackPick) owner;
        Seize seize = get_Seize();
        if (seize != null) {
            RackPick rackPick = seize.get_RackPick();
            if (rackPick != null) return rackPick;
        }
        Release release = get_Release();
        if (release != null) {
            RackPick rackPick = release.get_RackPick();
            if (rackPick != null) return rackPick;
        }
        ResourceAttach resourceAttach = get_ResourceAttach();
        if (resourceAttach != null) {
            RackPick rackPick = resourceAttach.get_RackPick();
            if (rackPick != null) return rackPick;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public RackStore get_RackStore() {
        // Same order as get_RackPick, with ResourceDetach as the last source.
        Agent owner = getOwner();
        if (owner instanceof RackStore) return (RackStore) owner;
        Seize seize = get_Seize();
        if (seize != null) {
            RackStore rackStore = seize.get_RackStore();
            if (rackStore != null) return rackStore;
        }
        Release release = get_Release();
        if (release != null) {
            RackStore rackStore = release.get_RackStore();
            if (rackStore != null) return rackStore;
        }
        ResourceDetach resourceDetach = get_ResourceDetach();
        if (resourceDetach != null) {
            RackStore rackStore = resourceDetach.get_RackStore();
            if (rackStore != null) return rackStore;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public ResourceAttach get_ResourceAttach() {
        Agent owner = getOwner();
        if (owner instanceof ResourceAttach) return (ResourceAttach) owner;
        return null;

    }

    @SuppressWarnings("unchecked")
    public ResourceDetach get_ResourceDetach() {
        Agent owner = getOwner();
        if (owner instanceof ResourceDetach) return (ResourceDetach) owner;
        return null;

    }

    @SuppressWarnings("unchecked")
    public TimeMeasureEnd get_TimeMeasureEnd() {
        Agent owner = getOwner();
        if (owner instanceof TimeMeasureEnd) return (TimeMeasureEnd) owner;
        return null;

    }

    @SuppressWarnings("unchecked")
    public TimeMeasureStart get_TimeMeasureStart() {
        Agent owner = getOwner();
        if (owner instanceof TimeMeasureStart) return (TimeMeasureStart) owner;
        return null;

    }

    @SuppressWarnings("unchecked")
    public Conveyor get_Conveyor() {
        Agent owner = getOwner();
        if (owner instanceof Conveyor) return (Conveyor) owner;
        return null;

    }

    @SuppressWarnings("unchecked")
    public Service get_Service() {
        // A Service is found only through an owning Seize or Release; the owner itself is not
        // checked.
        Seize seize = get_Seize();
        if (seize != null) {
            Service service = seize.get_Service();
            if (service != null) return service;
        }
        Release release = get_Release();
        if (release != null) {
            Service service = release.get_Service();
            if (service != null) return service;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public Assembler get_Assembler() {
        // As with get_Service, only an owning Seize or Release is asked.
        Seize seize = get_Seize();
        if (seize != null) {
            Assembler assembler = seize.get_Assembler();
            if (assembler != null) return assembler;
        }
        Release release = get_Release();
        if (release != null) {
            Assembler assembler = release.get_Assembler();
            if (assembler != null) return assembler;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public PMLSettings get_PMLSettings() {
        // Settings are found only through an owning Release.
        Release release = get_Release();
        if (release != null) {
            PMLSettings pmlSettings = release.get_PMLSettings();
            if (pmlSettings != null) return pmlSettings;
        }
        return null;
    }

    @Override
    public AgentList<? extends PlainTransfer> getPopulation() {
        return super.getPopulation();
    }

    @Override
    public List<? extends PlainTransfer> agentsInRange(double distance) {
        return super.agentsInRange(distance);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // Both ports are destroyed before the base, so out drops its bound in port reference
        // first.
        in.onDestroy();
        out.onDestroy();
        super.onDestroy();
    }


}
