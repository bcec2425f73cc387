/*
 * Marks the resource units an agent has seized as attached to that agent as it passes through a
 * flowchart block, and attachMode decides which units qualify. The block wraps an embedded
 * PlainTransfer. doCreate creates it and maps the block's in and out ports onto its ports, and
 * doStart starts it. Its onEnter override sends each entering agent through processAgent, which
 * calls the onEnter hook, then attachResources, then the onExit hook. attachResources reads the
 * seized units and the agent's network node from the agent's TransferState extension and filters
 * the units by pool, by seize block or by node. The other members expose the two parameters by
 * name and describe the block's icon as numbered shapes, whose ids the shape switches share with
 * the static group arrays filled in the static initializer.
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
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ResourceAttach<T extends Agent> extends DEBlockResCompatible implements ResourceCompatibleBlock {

    public enum AttachMode {
        /**
         * All.
         */
        ALL,
        /**
         * All From seize blocks.
         */
        ALL_FROM_SEIZES,
        /**
         * Specified.
         */
        SPECIFIED_RESOURCES
    }

    /**
     * Which seized units get attached to the agent.
     */
    public AttachMode attachMode;

    /**
     * Seize blocks whose units are attached in ALL_FROM_SEIZES mode.
     */
    public Seize[] seizeBlocks;

    /**
     * Cached list of parameter names, built on the first getParameterNames call and then shared by
     * every instance of the class.
     */
    @MireMexInternalCodegenAPI
    private static String[] parameterNames;
    /**
     * All.
     */
    public static final AttachMode ALL = AttachMode.ALL;
    /**
     * All From seize blocks.
     */
    public static final AttachMode ALL_FROM_SEIZES = AttachMode.ALL_FROM_SEIZES;
    /**
     * Specified.
     */
    public static final AttachMode SPECIFIED_RESOURCES = AttachMode.SPECIFIED_RESOURCES;
    /**
     * Filled lazily by getElementDesciptors from the superclass map and this class, then reused by
     * all instances.
     */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = null;
    @MireMexInternalCodegenAPI
    private static short counter = 0;
    /**
     * plainTransfer
     */
    @MireMexInternalAPI
    public PlainTransfer<T> plainTransfer;
    /**
     * The static initializer assigns one SansSerif 10-point plain font to both inFont and outFont,
     * so the two port labels always share a Font object.
     */
    @MireMexInternalCodegenAPI
    private static Font outFont;
    @MireMexInternalCodegenAPI
    private static Font inFont;
    private static Color iconColor;
    /**
     * Outer input port; doCreate maps it onto the embedded transfer's in port, so agents arriving
     * here are handled by that transfer.
     */
    public FlowchartMappedPort in = new FlowchartMappedPort(this);
    /**
     * Outer output port; doCreate maps it onto the embedded transfer's out port, and getInPort
     * also redirects lookups for it to that port.
     */
    public FlowchartMappedPort out = new FlowchartMappedPort(this);
    /**
     * Represents click sensor on the block icon
     */
    private static int ciClickSensor = 1;
    /**
     * These ci constants hold shape ids 1 to 12, but the shape switches below use the same numbers
     * as literals. Changing a constant without changing the matching case labels makes the two
     * disagree.
     */
    private static int ciInfoOut = 2;
    private static int ciInfoIn = 3;
    private static int ciInfo = 4;
    private static int ciBackground = 5;
    private static int ciInfoButton = 6;
    private static int ciInfoButtonLine = 7;
    private static int ciCurve = 8;
    private static int ciMnemonic = 9;
    /**
     * Block does not know where to post an agent.
     */
    private static int ciCantExit = 10;
    private static int ciIndicators = 11;
    @MireMexInternalCodegenAPI
    private static int ciUknown = 12;
    @MireMexInternalCodegenAPI
    private static int[] ciEmptyGroup;
    /**
     * Group id 0 and the root id -1 are the two values getShapeGroupContent maps to ciEmptyGroup
     * and ciRootGroup.
     */
    private static int ciEmptyGroupId = 0;
    @MireMexInternalCodegenAPI
    private static int[] ciRootGroup;
    private static int ciRootGroupId = -1;
    @MireMexInternalCodegenAPI
    private static int[] ciInfoGroup;
    @MireMexInternalCodegenAPI
    private static int[] ciMnemonicGroup;
    @MireMexInternalCodegenAPI
    private static int[] ciIndicatorsGroup;
    /**
     * The point offset arrays are filled once in the static initializer from the create methods
     * below, and every instance returns the same arrays from getShapePointsDx and
     * getShapePointsDy.
     */
    @MireMexInternalCodegenAPI
    private static double[] ciClickSensor_dx;
    @MireMexInternalCodegenAPI
    private static double[] ciClickSensor_dy;
    @MireMexInternalCodegenAPI
    private static double[] ciInfoButton_dx;
    @MireMexInternalCodegenAPI
    private static double[] ciInfoButton_dy;
    @MireMexInternalCodegenAPI
    private static double[] ciCurve_dx;
    @MireMexInternalCodegenAPI
    private static double[] ciCurve_dy;
    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -9070212534527042243L;

    /**
     * Default for attachMode, applied by setParametersToDefaultValues: every seized non-static
     * unit at the agent's node gets attached.
     */
    @MireMexInternalCodegenAPI
    public AttachMode _attachMode_DefaultValue_xjal() {
        return ALL;
    }

    /**
     * Enum constants compare by identity, so setting the current mode again returns early without
     * calling onChange.
     */
    public void set_attachMode(AttachMode attachMode) {
        if (attachMode == this.attachMode)
            return;
        this.attachMode = attachMode;
        onChange();
    }

    private void resetState() {
    }

    @MireMexInternalCodegenAPI
    private static void initStatics() {
    }

    /**
     * Returns a new zero-length array on each call, so instances never share one default array. An
     * empty array is also exactly what checkSeizeBlocks reports as an error.
     */
    @MireMexInternalCodegenAPI
    public Seize[] _seizeBlocks_DefaultValue_xjal() {
        return new Seize[0];
    }

    /**
     * The early return compares array references. Passing the same array again after editing its
     * elements skips both checkSeizeBlocks and onChange.
     */
    public void set_seizeBlocks(Seize[] seizeBlocks) {
        if (seizeBlocks == this.seizeBlocks)
            return;
        this.seizeBlocks = seizeBlocks;
        checkSeizeBlocks();
        onChange();
    }

    /**
     * Runs the same emptiness check again on the current seizeBlocks value.
     */
    private void revalidateSeizeBlocks() {
        checkSeizeBlocks();
    }

    /**
     * Only tests for null or zero length and does not look at the array's elements.
     * attachResources repeats the same test in ALL_FROM_SEIZES mode.
     */
    @MireMexInternalCodegenAPI
    private void checkSeizeBlocks() {
        if (seizeBlocks == null || seizeBlocks.length == 0) {
            error(Messages.get(Messages.ERROR_EMPTY_PARAMETER, "seizeBlocks"));
        }
    }

    /**
     * Supplies the pools for SPECIFIED_RESOURCES mode. This default returns an empty array, so
     * attachResources returns at once and attaches nothing unless an override returns pools.
     */
    public ResourcePool[] resources(T agent) {
        return new ResourcePool[0];
    }

    /**
     * Hook called by processAgent before any unit is attached; empty unless overridden.
     */
    public void onEnter(T agent) {
    }

    /**
     * Hook called by processAgent after attachResources, so an override sees the units already
     * attached.
     */
    public void onExit(T agent) {
    }

    /**
     * The superclass defaults are applied first. The two fields are then assigned directly, which
     * skips the set_ methods, their checks and onChange.
     */
    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        this.attachMode = this._attachMode_DefaultValue_xjal();
        this.seizeBlocks = this._seizeBlocks_DefaultValue_xjal();
    }

    @Override
    public boolean setParameter(String name, Object value, boolean setter) {
        switch(name) {
            case "attachMode":
                if (setter) {
                    this.set_attachMode((AttachMode)value);
                } else {
                    this.attachMode = (AttachMode)value;
                }

                return true;
            case "seizeBlocks":
                if (setter) {
                    this.set_seizeBlocks((Seize[])value);
                } else {
                    this.seizeBlocks = (Seize[])value;
                }

                return true;
            default:
                return super.setParameter(name, value, setter);
        }
    }

    @Override
    public <T> T getParameter(String name) {
        switch(name) {
            case "attachMode":
                return (T)this.attachMode;
            case "seizeBlocks":
                return (T)this.seizeBlocks;
            default:
                return (T)super.getParameter(name);
        }
    }

    @Override
    public String[] getParameterNames() {
        String[] pn;
        // The static cache is read into a local so the null test and the return use the same
        // reference. The first call builds the superclass names followed by attachMode and
        // seizeBlocks.
        if ((pn = parameterNames) == null) {
            List<String> l = new ArrayList<>(Arrays.asList(super.getParameterNames()));
            l.add("attachMode");
            l.add("seizeBlocks");
            parameterNames = pn = l.toArray(new String[l.size()]);
        }

        return pn;
    }

    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        if (elementDescriptors == null) {
            elementDescriptors = createElementDescriptors(super.getElementDesciptors(), ResourceAttach.class);
        }

        return elementDescriptors;
    }

    @Override
    public String getNameOf(Agent agent) {
        // Matches by identity, so only the embedded transfer instance itself is named
        // plainTransfer.
        if (agent == this.plainTransfer) {
            return "plainTransfer";
        } else {
            return super.getNameOf(agent);
        }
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
     * The anonymous subclass overrides onEnter, which routes each agent entering the embedded
     * transfer into processAgent. Attachment therefore happens inside the transfer, between the
     * outer in and out ports.
     */
    private PlainTransfer<T> createPlainTransfer() {
        // Agents passing the embedded transfer get their seized units attached
        return new PlainTransfer<T>(this.getEngine(), this, null) {
            @Override
            public void onEnter(T agent) {
                processAgent(agent);
            }
        };
    }

    private void setupPlainTransfer(PlainTransfer<T> transfer) {
    }

    /**
     * Delegates to the static helper, which only calls create on the transfer. doCreate calls this
     * before mapping the ports.
     */
    @MireMexInternalCodegenAPI
    private void startTransfer(PlainTransfer<T> transfer) {
        createTransfer(transfer);
    }

    private static void clearCaches() {
    }

    @MireMexInternalCodegenAPI
    private static void createTransfer(PlainTransfer transfer) {
        transfer.create();
    }

    /**
     * The order is fixed: the onEnter hook runs first, then units are attached, then the onExit
     * hook runs.
     */
    private void processAgent(T agent) {
        this.onEnter(agent);
        this.attachResources(agent);
        this.onExit(agent);
    }

    @Override
    public String toString() {
        // Builds three lines: the full name with the block kind, the in port prefixed by its
        // message, and the out port prefixed by its message.
        String res = new StringBuilder(String.valueOf(this.getFullName())).append(": ResourceAttach\n").toString();
        res = new StringBuilder(String.valueOf(res)).append(Messages.get(Messages.IN_PORT_PREFIX)).append(this.in).append("\n").toString();
        res = new StringBuilder(String.valueOf(res)).append(Messages.get(Messages.OUT_PORT_PREFIX)).append(this.out).toString();
        return res;
    }

    /**
     * Does nothing when the agent's TransferState has no seized units or an empty list; the
     * network and node checks are reached only when there is at least one unit. The unit's
     * ResourceUnitExtension is cast without a null check in every mode.
     */
    private void attachResources(T agent) {
        TransferState state;
        if ((state = (TransferState)agent.ext(ProcessModelKeys.TRANSFER_STATE)).seizedUnits != null && !state.seizedUnits.isEmpty()) {
            // Each attached agent is expected to sit in a network, so a missing network is
            // reported through error before any unit is considered.
            INetwork net = state.getNetwork();
            if (net == null) {
                error(Messages.get(Messages.ERROR_NO_NETWORK));
            }

            // The node is compared by reference with each unit's node in ALL and
            // SPECIFIED_RESOURCES modes. ALL_FROM_SEIZES never uses it, so a missing node is
            // reported only for the other two modes.
            INode loc = state.getNetworkNode();
            if (loc == null && this.attachMode != AttachMode.ALL_FROM_SEIZES) {
                this.errorInModel(Messages.get(Messages.ERROR_AGENT_NOT_IN_NODE, agent));
            }

            switch(this.attachMode) {
                case ALL_FROM_SEIZES:
                    // Repeats the seizeBlocks emptiness check at run time, because the direct
                    // assignment paths (constructor, setParameter with setter false) never call
                    // checkSeizeBlocks.
                    if (this.seizeBlocks == null || this.seizeBlocks.length == 0) {
                        error(Messages.get(Messages.ERROR_EMPTY_PARAMETER, "seizeBlocks"));
                    }

                    for (Agent unit : state.seizedUnits) {
                        ResourceUnitExtension ext = (ResourceUnitExtension)unit.ext(ProcessModelKeys.RESOURCE_UNIT);
                        // Static units are never attached. Otherwise a unit qualifies when the
                        // Seize block that seized it, as given by ProcessModelKeys.seizeOf, is one
                        // of seizeBlocks. The agent's node plays no part here.
                        if (ext.getResourceType() != ResourceType.RESOURCE_STATIC
                                && UtilitiesArray.arrayContains(this.seizeBlocks, ProcessModelKeys.seizeOf(ext))) {
                            ext.setAttached(agent);
                        }
                    }
                    return;
                case SPECIFIED_RESOURCES:
                    ResourcePool[] pools;
                    // Returns without attaching when resources gives null or no pools. This also
                    // means the not-all-attached check below is skipped.
                    if ((pools = this.resources(agent)) == null || pools.length <= 0) {
                        return;
                    }

                    // pools left as null need no unit
                    boolean[] done = new boolean[pools.length];
                    int nDone = 0;

                    // Null entries count as satisfied from the start. For example, pools [A, null,
                    // B] begin with done [false, true, false] and nDone 1.
                    for(int j = 0; j < pools.length; ++j) {
                        if (pools[j] == null) {
                            done[j] = true;
                            ++nDone;
                        }
                    }

                    // Each unit fills at most one pool slot, because the inner loop breaks after a
                    // match. A pool listed twice therefore needs two distinct units. Continuing
                    // the example, a unit from B at the agent's node sets done[2] and nDone 2, and
                    // a later unit from A sets done[0] and nDone 3.
                    for (Agent unit : state.seizedUnits) {
                        ResourceUnitExtension ext = (ResourceUnitExtension)unit.ext(ProcessModelKeys.RESOURCE_UNIT);

                        for(int j = 0; j < pools.length; ++j) {
                            if (!done[j]) {
                                // A static pool in an unfilled slot is reported as soon as any
                                // unit is examined. It is checked against every unit until that
                                // slot is filled.
                                if (pools[j].type == ResourceType.RESOURCE_STATIC) {
                                    this.error(Messages.get(Messages.ERROR_STATIC_POOL));
                                }

                                // A unit matches only if it comes from exactly this pool and is at
                                // the same node object as the agent.
                                if (ext.resourcePool() == pools[j] && ext.getNetworkNode() == loc) {
                                    done[j] = true;
                                    ext.setAttached(agent);
                                    ++nDone;
                                    break;
                                }
                            }
                        }

                        // Stops scanning units once every slot is filled, so any remaining units
                        // from the listed pools stay unattached.
                        if (nDone == pools.length) {
                            break;
                        }
                    }

                    // Runs after all units have been scanned, when some non-null pool found no
                    // matching unit at the agent's node.
                    if (nDone < pools.length) {
                        this.errorInModel(Messages.get(Messages.ERROR_NOT_ALL_ATTACHED));
                    }
                    return;
                case ALL:
                    for (Agent unit : state.seizedUnits) {
                        ResourceUnitExtension ext = (ResourceUnitExtension)unit.ext(ProcessModelKeys.RESOURCE_UNIT);
                        // Attaches every non-static unit located at the agent's node object,
                        // whatever its pool or seizing block.
                        if (ext.getResourceType() != ResourceType.RESOURCE_STATIC && ext.getNetworkNode() == loc) {
                            ext.setAttached(agent);
                        }
                    }
                    return;
                default:
                    // Reached only by a mode value the switch does not list. The error result is
                    // thrown here rather than only reported.
                    throw this.error(Messages.get(Messages.ERROR_UNEXPECTED_PARAMETER_VALUE, "attachMode", this.attachMode));
            }
        }
    }

    @Override
    @MireMexInternalAPI
    public InPort getInPort(Port<?, ?> port) {
        if (port == this.out) {
            port = this.plainTransfer.out;
        }

        return this.plainTransfer.getInPort(port);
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

    /**
     * Five points offset from the shape position (51, 36): (0,0), (0,28), (38,28), (38,8), (30,0).
     * Closed, this traces a 38 by 28 outline with its top-right corner cut from (30,0) to (38,8),
     * 1 unit inside the 40 by 30 background at (50, 35).
     */
    @MireMexInternalCodegenAPI
    private static double[] ciClickSensor_createDx() {
        return new double[]{0.0, 0.0, 38.0, 38.0, 30.0};
    }

    @MireMexInternalCodegenAPI
    private static double[] ciClickSensor_createDy() {
        return new double[]{0.0, 28.0, 28.0, 8.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    private static double[] ciInfoButton_createDx() {
        return new double[]{0.0, 10.0, 10.0};
    }

    @MireMexInternalCodegenAPI
    private static double[] ciInfoButton_createDy() {
        return new double[]{0.0, 10.0, 0.0};
    }

    /**
     * 24 x offsets, paired with the 24 y offsets below. Together they match the point count that
     * getShapeNPoints reports for shape 8.
     */
    @MireMexInternalCodegenAPI
    private static double[] ciCurve_createDx() {
        return new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 3.0, 3.0, 3.0, 3.0, 3.0, 3.0, -3.0, -3.0, -3.0, -3.0, -3.0, -3.0, 6.0, 6.0, 6.0, 6.0, 6.0, 4.666666666666668, 1.3333333333333333};
    }

    @MireMexInternalCodegenAPI
    private static double[] ciCurve_createDy() {
        return new double[]{0.0, 0.0, -3.0, -5.0, -7.0, -7.0, -5.0, -3.0, 2.0, 6.0, 10.0, 10.0, 6.0, 2.0, -3.0, -9.0, -15.0, -15.0, -9.0, -3.0, 2.0, 2.0, 4.333333333333334, 2.3333333333333335};
    }

    /**
     * Shape 1 returns true at once. Shape 4 hides the counters, shape 6 toggles them, and both
     * then fall through to return false. Any other id is handled by the superclass.
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int id, int shapeIndex, double x, double y) {
        switch(id) {
            case 1:
                return true;
            case 4:
                this.setCountersVisible(false);
                break;
            case 6:
                if (!this.isCountersVisible()) {
                    this.setCountersVisible(true);
                } else {
                    this.setCountersVisible(false);
                }
                break;
            default:
                return super.onShapeClick(id, shapeIndex, x, y);
        }

        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public int[] getShapeGroupContent(int id) {
        switch(id) {
            case -1:
                return ciRootGroup;
            case 0:
                return ciEmptyGroup;
            case 4:
                return ciInfoGroup;
            case 9:
                return ciMnemonicGroup;
            case 11:
                return ciIndicatorsGroup;
            default:
                return super.getShapeGroupContent(id);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOfShape(int id) {
        switch(id) {
            case 1:
                return "iconClickSensor";
            case 2:
                return "iconInfoOut";
            case 3:
                return "iconInfoIn";
            case 4:
                return "iconInfo";
            case 5:
                return "iconBackground";
            case 6:
                return "iconInfoButton";
            case 7:
                return "iconInfoButtonLine";
            case 8:
                return "iconCurve";
            case 9:
                return "iconMnemonic";
            case 10:
                return "indicatorCouldNotExit";
            case 11:
                return "iconIndicators";
            default:
                return super.getNameOfShape(id);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeType getShapeType(int id) {
        switch(id) {
            case -1:
                return SHAPE_GROUP;
            case 0:
                return SHAPE_GROUP;
            case 1:
                return SHAPE_POLYLINE;
            case 2:
                return SHAPE_TEXT;
            case 3:
                return SHAPE_TEXT;
            case 4:
                return SHAPE_GROUP;
            case 5:
                return SHAPE_RECTANGLE;
            case 6:
                return SHAPE_POLYLINE;
            case 7:
                return SHAPE_LINE;
            case 8:
                return SHAPE_CURVE;
            case 9:
                return SHAPE_GROUP;
            case 10:
                return SHAPE_OVAL;
            case 11:
                return SHAPE_GROUP;
            default:
                return super.getShapeType(id);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isShapeVisible(int id) {
        switch(id) {
            case 4:
                return this.isCountersVisible();
            case 10:
                return this.plainTransfer.isShapeVisible(4);
            default:
                return super.isShapeVisible(id);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeX(int id, int shapeIndex) {
        switch(id) {
            case 1:
                return 51.0;
            case 2:
                return 41.0;
            case 3:
                return -1.0;
            case 4:
                return 50.0;
            case 5:
                return 50.0;
            case 6:
                return 80.0;
            case 7:
                return 80.0;
            case 8:
                return -3.0;
            case 9:
                return 72.0;
            case 10:
                return 40.0;
            case 11:
                return 50.0;
            default:
                return super.getShapeX(id, shapeIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeY(int id, int shapeIndex) {
        switch(id) {
            case 1:
                return 36.0;
            case 2:
                return 0.0;
            case 3:
                return 0.0;
            case 4:
                return 50.0;
            case 5:
                return 35.0;
            case 6:
                return 35.0;
            case 7:
                return 35.0;
            case 8:
                return 1.0;
            case 9:
                return 51.0;
            case 10:
                return 0.0;
            case 11:
                return 50.0;
            default:
                return super.getShapeY(id, shapeIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeLineColor(int id, int shapeIndex) {
        switch(id) {
            case 1:
                return null;
            case 5:
                return null;
            case 6:
                return null;
            case 7:
                return UtilitiesColor.white;
            case 8:
                return UtilitiesColor.white;
            case 10:
                return null;
            default:
                return super.getShapeLineColor(id, shapeIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeFillColor(int id, int shapeIndex) {
        switch(id) {
            case 2:
                return UtilitiesColor.blue;
            case 3:
                return UtilitiesColor.blue;
            case 5:
                return IndicatorColors.background(this.in.count() > 0L);
            case 6:
                return IndicatorColors.INFO_BUTTON;
            case 10:
                return IndicatorColors.CANT_EXIT;
            default:
                return super.getShapeFillColor(id, shapeIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public LineStyle getShapeLineStyle(int id, int shapeIndex) {
        switch(id) {
            case 1:
                return LINE_STYLE_SOLID;
            case 5:
                return LINE_STYLE_SOLID;
            case 6:
                return LINE_STYLE_SOLID;
            case 7:
                return LINE_STYLE_SOLID;
            case 8:
                return LINE_STYLE_SOLID;
            case 10:
                return LINE_STYLE_SOLID;
            default:
                return super.getShapeLineStyle(id, shapeIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineWidth(int id, int shapeIndex) {
        switch(id) {
            case 8:
                return 2.0;
            case 10:
                return 3.0;
            default:
                return super.getShapeLineWidth(id, shapeIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDx(int id, int shapeIndex) {
        switch(id) {
            case 7:
                return 10.0;
            default:
                return super.getShapeLineDx(id, shapeIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDy(int id, int shapeIndex) {
        switch(id) {
            case 7:
                return 10.0;
            default:
                return super.getShapeLineDy(id, shapeIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeWidth(int id, int shapeIndex) {
        switch(id) {
            case 5:
                return 40.0;
            case 10:
                return 12.0;
            default:
                return super.getShapeWidth(id, shapeIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeHeight(int id, int shapeIndex) {
        switch(id) {
            case 5:
                return 30.0;
            case 10:
                return 20.0;
            default:
                return super.getShapeHeight(id, shapeIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusX(int id, int shapeIndex) {
        switch(id) {
            case 10:
                return 6.0;
            default:
                return super.getShapeRadiusX(id, shapeIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusY(int id, int shapeIndex) {
        switch(id) {
            case 10:
                return this.getShapeRadiusX(id, shapeIndex);
            default:
                return super.getShapeRadiusY(id, shapeIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public int getShapeNPoints(int id, int shapeIndex) {
        switch(id) {
            case 1:
                return 5;
            case 6:
                return 3;
            case 8:
                return 24;
            default:
                return super.getShapeNPoints(id, shapeIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isShapeClosed(int id, int shapeIndex) {
        switch(id) {
            case 1:
                return true;
            case 6:
                return true;
            default:
                return super.isShapeClosed(id, shapeIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isShapeWithManualControlPoints(int id, int shapeIndex) {
        switch(id) {
            case 8:
                return true;
            default:
                return super.isShapeWithManualControlPoints(id, shapeIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDx(int id, int shapeIndex) {
        switch(id) {
            case 1:
                return ciClickSensor_dx;
            case 6:
                return ciInfoButton_dx;
            case 8:
                return ciCurve_dx;
            default:
                return super.getShapePointsDx(id, shapeIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDy(int id, int shapeIndex) {
        switch(id) {
            case 1:
                return ciClickSensor_dy;
            case 6:
                return ciInfoButton_dy;
            case 8:
                return ciCurve_dy;
            default:
                return super.getShapePointsDy(id, shapeIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public Object getShapeText(int id, int shapeIndex) {
        switch(id) {
            case 2:
                return this.plainTransfer.getShapeText(1);
            case 3:
                return this.plainTransfer.getShapeText(1);
            default:
                return super.getShapeText(id, shapeIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public Font getShapeFont(int id, int shapeIndex) {
        switch(id) {
            case 2:
                return outFont;
            case 3:
                return inFont;
            default:
                return super.getShapeFont(id, shapeIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public TextAlignment getShapeTextAlignment(int id, int shapeIndex) {
        switch(id) {
            case 2:
                return ALIGNMENT_LEFT;
            case 3:
                return ALIGNMENT_RIGHT;
            default:
                return super.getShapeTextAlignment(id, shapeIndex);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public Object getPersistentShape(int id) {
        switch(id) {
            case 0:
                return null;
            default:
                return super.getPersistentShape(id);
        }
    }

    @MireMexInternalCodegenAPI
    private void drawPorts(Panel p, Graphics2D g, boolean animation, boolean selected) {
        // Ports are skipped only when the block is both selected and animated. inspectPort uses
        // the same condition, so what is drawn is also clickable.
        if (!selected || !animation) {
            this.drawPort(p, g, 50, 50, -10, -20, (String)null, (Port)this.in);
            this.drawPort(p, g, 90, 50, -10, -20, (String)null, (Port)this.out);
        }
    }

    @MireMexInternalCodegenAPI
    private void drawParameters(Panel p, Graphics2D g, boolean animation) {
        // attachMode and seizeBlocks are drawn with their values at (350, 50) and (400, 110), the
        // same spots that inspectParameter tests. resources, onEnter and onExit are drawn with no
        // value and flag 0x1000 and are not inspectable.
        if (!animation) {
            this.drawParameter(p, g, 350, 50, 10, 0, "attachMode", this.attachMode, 0);
        }

        if (!animation) {
            this.drawParameter(p, g, 400, 110, 10, 0, "seizeBlocks", this.seizeBlocks, 0);
        }

        if (!animation) {
            this.drawParameter(p, g, 400, 150, 10, 0, "resources", (Object)null, 0x1000);
        }

        if (!animation) {
            this.drawParameter(p, g, 350, 200, 10, 0, "onEnter", (Object)null, 0x1000);
        }

        if (!animation) {
            this.drawParameter(p, g, 350, 250, 10, 0, "onExit", (Object)null, 0x1000);
        }

    }

    @MireMexInternalCodegenAPI
    private void drawVariables(Panel p, Graphics2D g, boolean animation) {
        // The three mode constants are drawn at y 70, 90 and 130, and inspectVariable tests the
        // same coordinates.
        if (!animation) {
            this.drawPlainVariable(p, g, 370, 70, 10, 0, "ALL", ALL, true);
        }

        if (!animation) {
            this.drawPlainVariable(p, g, 370, 130, 10, 0, "SPECIFIED_RESOURCES", SPECIFIED_RESOURCES, true);
        }

        if (!animation) {
            this.drawPlainVariable(p, g, 370, 90, 10, 0, "ALL_FROM_SEIZES", ALL_FROM_SEIZES, true);
        }

    }

    @Override
    @MireMexInternalCodegenAPI
    public void drawModelElements(Panel p, Graphics2D g, boolean animation, boolean selected) {
        // The superclass is always passed true for selected, while this block's own ports use the
        // real selected flag.
        super.drawModelElements(p, g, animation, true);
        this.drawPorts(p, g, animation, selected);
        this.drawParameters(p, g, animation);
        this.drawVariables(p, g, animation);
    }

    @MireMexInternalCodegenAPI
    private boolean inspectParameter(Panel p, double paramX, double paramY, boolean animation) {
        // Both branches also require animation to be off, matching drawParameters, which draws
        // these parameters only outside animation.
        if (!animation && modelElementContains(paramX, paramY, 350.0, 50.0)) {
            p.addInspect(350.0, 50.0, this, "attachMode");
            return true;
        } else if (!animation && modelElementContains(paramX, paramY, 400.0, 110.0)) {
            p.addInspect(400.0, 110.0, this, "seizeBlocks");
            return true;
        } else {
            return false;
        }
    }

    @MireMexInternalCodegenAPI
    private boolean inspectVariable(Panel p, double paramX, double paramY, boolean animation) {
        if (!animation && modelElementContains(paramX, paramY, 370.0, 70.0)) {
            p.addInspect(370.0, 70.0, this, "ALL");
            return true;
        } else if (!animation && modelElementContains(paramX, paramY, 370.0, 130.0)) {
            p.addInspect(370.0, 130.0, this, "SPECIFIED_RESOURCES");
            return true;
        } else if (!animation && modelElementContains(paramX, paramY, 370.0, 90.0)) {
            p.addInspect(370.0, 90.0, this, "ALL_FROM_SEIZES");
            return true;
        } else {
            return false;
        }
    }

    @MireMexInternalCodegenAPI
    private boolean inspectPort(Panel p, double paramX, double paramY, boolean animation, boolean selected) {
        if (selected && animation) {
            return false;
        } else if (modelElementContains(paramX, paramY, 50.0, 50.0)) {
            p.addInspect(50.0, 50.0, this, "in");
            return true;
        } else if (modelElementContains(paramX, paramY, 90.0, 50.0)) {
            p.addInspect(90.0, 50.0, this, "out");
            return true;
        } else {
            return false;
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickModelAt(Panel p, double x, double y, int mouseButton, boolean animation, boolean selected) {
        boolean res;
        if ((res = this.inspectParameter(p, x, y, animation))) {
            return true;
        } else if ((res = this.inspectVariable(p, x, y, animation))) {
            return true;
        } else if ((res = this.inspectPort(p, x, y, animation, selected))) {
            return true;
        } else {
            return super.onClickModelAt(p, x, y, mouseButton, animation, true);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> port) {
        if (port == this.in) {
            return "in";
        } else if (port == this.out) {
            return "out";
        } else {
            return super.getNameOf(port);
        }
    }

    /**
     * Creates the embedded transfer right away, so plainTransfer is set before doCreate, getInPort
     * or the shape getters use it.
     */
    public ResourceAttach(Engine engine, Agent owner, AgentList<? extends ResourceAttach> population) {
        super(engine, owner, population);
        this.initPlainTransfer();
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
        this.initPlainTransfer();
    }

    @MireMexInternalCodegenAPI
    private void initPlainTransfer() {
        this.plainTransfer = this.createPlainTransfer();
    }

    @MireMexInternalCodegenAPI
    private static void resetStaticState() {
    }

    /**
     * Creates no embedded transfer; plainTransfer stays null until instantiateBaseStructure_xjal
     * calls initPlainTransfer.
     */
    public ResourceAttach() {
    }

    /**
     * Assigns the parameters directly after marking them set, so neither set_ method runs. An
     * empty seizeBlocks is reported only later by attachResources in ALL_FROM_SEIZES mode.
     */
    public ResourceAttach(AttachMode attachMode, Seize[] seizeBlocks) {
        this.markParametersAreSet();
        this.attachMode = attachMode;
        this.seizeBlocks = seizeBlocks;
    }

    @MireMexInternalCodegenAPI
    private static void disposeStatics() {
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        // The transfer is created before the outer ports are mapped onto its ports, and initial
        // conditions are set up last.
        this.startTransfer(this.plainTransfer);
        this.in.map(this.plainTransfer.in);
        this.out.map(this.plainTransfer.out);
        this.setupInitialConditions_xjal((Class)ResourceAttach.class);
    }

    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension extension) {
        // Sets the speed only when the extension implements both spatial interfaces; other
        // extensions are left unchanged.
        if (extension instanceof ExtAgentWithSpatialMetrics && (Object)extension instanceof ExtWithSpaceType) {
            ((ExtAgentWithSpatialMetrics)extension).setSpeed(0.016666666666666666, MPS);
        }

    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        // The superclass starts first, then the embedded transfer, so agents can flow only once
        // both are running.
        super.doStart();
        this.plainTransfer.start();
    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
    }

    @MireMexInternalCodegenAPI
    private static void setupStatics() {
    }

    public RackPick get_RackPick() {
        // Returns the owner only when it is a RackPick, otherwise null.
        Agent owner = this.getOwner();
        return owner instanceof RackPick ? (RackPick)owner : null;
    }

    @Override
    public List<Object> getEmbeddedObjects() {
        // The superclass may return null, so a new list is made before the embedded transfer is
        // appended.
        List<Object> embeddedObjects = super.getEmbeddedObjects();
        if (embeddedObjects == null) {
            embeddedObjects = new LinkedList<>();
        }

        embeddedObjects.add(this.plainTransfer);
        return embeddedObjects;
    }

    @Override
    public AgentList<? extends ResourceAttach> getPopulation() {
        return super.getPopulation();
    }

    @Override
    public List<? extends ResourceAttach> agentsInRange(double distance) {
        return super.agentsInRange(distance);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // The outer ports are destroyed before the embedded transfer they map onto, and the
        // superclass is destroyed last.
        this.in.onDestroy();
        this.out.onDestroy();
        this.plainTransfer.onDestroy();
        super.onDestroy();
    }

    static {
        // Builds the shared font and the group tables once per class. Group 4 holds the two port
        // labels, group 9 the curve and group 11 the cannot-exit oval.
        inFont = outFont = new Font("SansSerif", Font.PLAIN, 10);
        new Color(-8740391, true);
        ciEmptyGroup = new int[0];
        ciRootGroup = new int[]{1, 4, 5, 6, 7, 9, 11};
        ciInfoGroup = new int[]{2, 3};
        ciMnemonicGroup = new int[]{8};
        ciIndicatorsGroup = new int[]{10};
        // The point arrays are created here once, so getShapePointsDx and getShapePointsDy return
        // the same arrays on every call.
        ciClickSensor_dx = ciClickSensor_createDx();
        ciClickSensor_dy = ciClickSensor_createDy();
        ciInfoButton_dx = ciInfoButton_createDx();
        ciInfoButton_dy = ciInfoButton_createDy();
        ciCurve_dx = ciCurve_createDx();
        ciCurve_dy = ciCurve_createDy();
    }
}
