/*
 * A flowchart block that moves pedestrians through an embedded PlainTransfer sub-block and, when a
 * pedestrian that leads a PedGroup arrives, asks the group manager to disassemble that group. The
 * public in and out ports are mapped in doCreate onto the sub-block's ports, and the sub-block's
 * onEnter calls back into processAgent, which runs the onEnter, onBeforeDisassemble and onExit
 * hooks around the disassembly. A long counter of disassembled groups is reset whenever counters
 * are set up and is shown in the icon beside the port counts. Most of the remaining code describes
 * the block's picture: numbered shape indices answered by switch-based getters, an icon whose
 * counters are toggled by clicks, and port, hook and function labels for the editor view. The
 * order matters: processBlock must exist before doCreate creates it and maps the ports, and
 * doStart starts it only after the superclass has started.
 */
package com.miremex.libraries.pedestrian;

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
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.libraries.processmodeling.InPort;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.ResourceCompatibleBlock;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The block that disassembles pedestrians groups.
 */
public class PedGroupDisassemble<T extends Agent> extends PedBlock_xjal implements ResourceCompatibleBlock {

    /**
     * Number of groups disassembled so far. It is incremented once per group whose leader passes
     * through, after the group manager has handled it, and set back to 0 by resetCounters from
     * both doCreate and setupPlainVariables_xjal; countGroups, toString and the iconInfoGroups
     * text read it.
     */
    private long disassembledGroups;

    /**
     * Descriptor map shared by every instance of this class; it stays null until the first
     * getElementDesciptors call fills it.
     */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors12 = null;

    @MireMexInternalCodegenAPI
    protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

    /**
     * Outer output port of the block; doCreate maps it onto processBlock.out, so pedestrians leave
     * through the sub-block's port, and getInPort treats it as an alias for that port.
     */
    public FlowchartMappedPort out;


    /**
     * Outer input port of the block; doCreate maps it onto processBlock.in, which is where
     * pedestrians really arrive and where the sub-block's onEnter override picks them up.
     */
    public FlowchartMappedPort in;


    // sub-block
    public PlainTransfer<T> processBlock;

    /**
     * The method called when a pedestrian enters the disassembly block.
     */
    public void onEnter(T ped)
    {
    }

    /**
     * The method called before disassembling the pedestrian group.
     */
    public void onBeforeDisassemble(PedGroup group)
    {
    }

    /**
     * The method called when a pedestrian exits the disassembly block.
     */
    public void onExit(T ped)
    {
    }


    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 2317288591309661146L;


    /**
     * Only defers to the superclass; this block declares no parameters of its own that need
     * defaults.
     */
    @Override
    public void setParametersToDefaultValues()
    {
        super.setParametersToDefaultValues();
    }
    
    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        // Built on the first call from the superclass map plus this class, then the same map is
        // returned on every later call from any instance.
        if (elementDescriptors12 == null) {
            elementDescriptors12 = createElementDescriptors(super.getElementDesciptors(), PedGroupDisassemble.class);
        }
        return elementDescriptors12;
    }
    

    /**
     * Identifies the embedded sub-block by reference, so only the exact processBlock instance is
     * named "processBlock"; any other agent falls through to the superclass.
     */
    @Override
    public String getNameOf(Agent obj) {
        if (obj == processBlock) return "processBlock";
        return super.getNameOf(obj);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent obj) {
        return super.getAnimationSettingsOf(obj);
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
     * Builds the sub-block with this block as owner and a null third argument. The anonymous
     * subclass turns off database logging for every logging type and forwards each entering agent
     * to processAgent; the cast to T is unchecked, so because of erasure no type check happens at
     * that line.
     */
    protected PlainTransfer<T> instantiate_processBlock_xjal() {
        return new PlainTransfer<T>(getEngine(),this, null)
        {
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = 2317288608207664798L;

            @MireMexInternalCodegenAPI
            public final boolean isLoggingToDB(LoggingType loggingType) {
                return false;
            }

            @Override
            public final void onEnter(final Agent agent) {
                @SuppressWarnings("unchecked")
                T _agent = (T) agent;
                PedGroupDisassemble.this.processAgent(_agent);
            }
        };
    }



    /**
     * Runs in the sub-block's onEnter, so all three steps happen inside the entry event of the
     * same pedestrian: the user's onEnter hook first, then the optional disassembly, then the
     * onExit hook. A pedestrian that is not a leader still gets both hooks.
     */
    private void processAgent(final T ped)
    {
        onEnter(ped);
        disassembleGroupOf(ped);
        onExit(ped);
    }

    /**
     * Disassembles the group of the given pedestrian if that pedestrian is the group's leader.
     */
    private void disassembleGroupOf(T ped)
    {
        // A pedestrian without a group gives null here and is skipped; a member that is not the
        // leader is also skipped, so a group is taken apart only once, when its leader arrives.
        // The hook runs before the manager call, so it still sees the whole group, and the counter
        // is raised only after disassemble returns.
        PedGroup group = PedExtensionUtils.getGroup(ped);
        if(group != null && group.getLeader() == ped)
        {
            onBeforeDisassemble(group);
            getSettings().getGroupManager().disassemble(group);
            disassembledGroups++;
        }
    }

    /**
     * Reports the count kept by the sub-block's out port, that is, the pedestrians the sub-block
     * reports as having left, not the number still inside.
     */
    public long countPeds()
    {
        return processBlock.out.count();
    }

    /**
     * Returns the running disassembly counter; for example, if two groups of three pass through
     * with their leaders, countPeds counts six and this returns 2.
     */
    public long countGroups()
    {
        return disassembledGroups;
    }

    /**
     * Fills the GROUP_DISASSEMBLE message with the full name, the sub-block's in and out counts
     * and the group counter, in that order.
     */
    @Override
    public String toString() {
        return Messages.BlockType.GROUP_DISASSEMBLE.format(
                getFullName(),
                processBlock.in.count(),
                processBlock.out.count(),
                countGroups()
        );
    }

    /**
     * Any port that belongs to the chain resolves to the in-port that feeds the sub-block's out
     * port: the outer out port or any port the sub-block itself recognises. Any other port gives
     * null, which tells callers the port is not part of this block.
     */
    @MireMexInternalAPI
    public InPort getInPort(Port<?, ?> port)
    {
        Port<?, ?> lastPort = processBlock.out;
        return port == out || processBlock.getInPort(port) != null ? processBlock.getInPort(lastPort) : null;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return super.isPublicPresentationDefined();
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent obj) {
        return super.isEmbeddedAgentPresentationVisible(obj);
    }

    /**
     * Point offsets for the polyline and curve shapes, built once when the class loads and
     * returned by getShapePointsDx and getShapePointsDy without being copied.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDX = _iconInfoButton_pointsDX_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDY = _iconInfoButton_pointsDY_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _curve_pointsDX = _curve_pointsDX_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _curve_pointsDY = _curve_pointsDY_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline4_pointsDX = _polyline4_pointsDX_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline4_pointsDY = _polyline4_pointsDY_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline5_pointsDX = _polyline5_pointsDX_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline5_pointsDY = _polyline5_pointsDY_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _curve1_pointsDX = _curve1_pointsDX_xjal();
    @MireMexInternalCodegenAPI
    protected static final double[] _curve1_pointsDY = _curve1_pointsDY_xjal();


    // Persistent shapes
    protected ShapeText ParametersLabel;
    /**
     * Editor-only labels and the hidden "Flowchart" frame; buildShapes creates them and group2
     * holds the frame pieces.
     */
    protected ShapeText FunctionsLabel;
    protected ShapeRoundedRectangle roundRectangle1;
    protected ShapeRoundedRectangle roundRectangle;
    protected ShapeText text;
    protected ShapeGroup group2;
    /**
     * Clickable polygon laid over the icon background; its fill colour is switched between red and
     * gold to show whether the counters are visible.
     */
    protected ShapePolyLine iconClickSensor;

    /**
     * Five points forming a 38 by 28 outline whose corner from (30,0) to (38,8) is cut off. Placed
     * at (151,-214), it sits 1 unit inside the 40 by 30 background at (150,-215), and the cut
     * corner leaves out the area of the info button triangle at (180,-215).
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDX_xjal() {
        return new double[] {0.0, 0.0, 38.0, 38.0, 30.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDY_xjal() {
        return new double[] {0.0, 28.0, 28.0, 8.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDZ_xjal() {
        return new double[] {0.0, 0.0, 0.0, 0.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDX_xjal() {
        return new double[] {0.0, 10.0, 10.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDY_xjal() {
        return new double[] {0.0, 10.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _curve_pointsDX_xjal() {
        return new double[] {0.0, 5.375, 10.875};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _curve_pointsDY_xjal() {
        return new double[] {0.0, 0.5, -0.125};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline4_pointsDX_xjal() {
        return new double[] {0.0, 3.818352024847031, -0.25};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline4_pointsDY_xjal() {
        return new double[] {0.0, -2.054189970404596, -3.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline5_pointsDX_xjal() {
        return new double[] {0.0, 3.5, 3.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline5_pointsDY_xjal() {
        return new double[] {0.0, 2.375, -1.625};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _curve1_pointsDX_xjal() {
        return new double[] {0.0, 5.125, 8.25};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _curve1_pointsDY_xjal() {
        return new double[] {0.0, 2.5, 5.75};
    }

    /**
     * Several fonts share the same instance.
     */
    @MireMexInternalCodegenAPI
    protected static final Font _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);
    /**
     * The Functions label reuses the Parameters label font object, so both use bold 16-point
     * SansSerif.
     */
    @MireMexInternalCodegenAPI
    protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;
    @MireMexInternalCodegenAPI
    protected static final Font _text_Font = new Font("SansSerif", Font.BOLD, 14);
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoOut_Font = new Font("SansSerif", Font.PLAIN, 10);
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoIn_Font = _iconInfoOut_Font;
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoGroups_Font = _iconInfoOut_Font;

    /**
     * Colours built from packed ARGB ints with the alpha flag set; the first fills the hidden
     * flowchart frame, the second is declared for the icon background, whose fill
     * getShapeFillColor actually computes.
     */
    protected static final Color _roundRectangle_Fill_Color = new Color(1838861618, true);
    protected static final Color _iconBackground_Fill_Color = new Color(-13714642, true);
    /**
     * Shape indices at or above 2. Indices 2 to 8 name the persistent shape fields and are
     * answered by getPersistentShape; indices 9 to 32 are drawn only from the switch-based getters
     * below.
     */
    @MireMexInternalCodegenAPI
    protected static final int _ParametersLabel = 2;
    @MireMexInternalCodegenAPI
    protected static final int _FunctionsLabel = 3;
    @MireMexInternalCodegenAPI
    protected static final int _roundRectangle1 = 4;
    @MireMexInternalCodegenAPI
    protected static final int _roundRectangle = 5;
    @MireMexInternalCodegenAPI
    protected static final int _text = 6;
    @MireMexInternalCodegenAPI
    protected static final int _group2 = 7;
    @MireMexInternalCodegenAPI
    protected static final int _iconClickSensor = 8;
    protected static final int iconInfoOut = 9;
    protected static final int iconInfoIn = 10;
    protected static final int iconInfoGroups = 11;
    protected static final int iconInfo = 12;
    protected static final int iconBackground = 13;
    protected static final int iconInfoButton = 14;
    protected static final int iconInfoButtonLine = 15;
    protected static final int oval = 16;
    protected static final int oval1 = 17;
    protected static final int oval2 = 18;
    protected static final int oval3 = 19;
    protected static final int oval4 = 20;
    protected static final int oval7 = 21;
    protected static final int oval5 = 22;
    protected static final int oval9 = 23;
    protected static final int curve = 24;
    protected static final int polyline4 = 25;
    protected static final int oval8 = 26;
    protected static final int polyline5 = 27;
    protected static final int curve1 = 28;
    protected static final int oval10 = 29;
    protected static final int iconMnemonic = 30;
    protected static final int indicatorCouldNotExit = 31;
    protected static final int iconIndicators = 32;
    /**
     * One past the highest shape index used here (32), so any new index must start at 33.
     */
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 33;



    // -- Persistent subgroups definitions --
    @MireMexInternalCodegenAPI
    protected static final int _presentation_content[] = joinArrays_xjal(false, false,
            PedBlock_xjal._presentation_content, new int[] {_ParametersLabel, _FunctionsLabel, 7});

    // -- Non-persistent subgroups definitions --
    @MireMexInternalCodegenAPI
    protected static final int _iconInfo_content[] = new int[] {9, 10, 11};
    /**
     * Group members by index: 16 to 29 are oval through oval10, in declaration order, forming the
     * mnemonic picture; _iconInfo_content holds the three counter texts 9, 10 and 11.
     */
    @MireMexInternalCodegenAPI
    protected static final int _iconMnemonic_content[] = new int[] {16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29};
    /**
     * The indicator group holds only indicatorCouldNotExit, index 31.
     */
    @MireMexInternalCodegenAPI
    protected static final int _iconIndicators_content[] = new int[] {31};

    /**
     * Clicks are handled by shape index: a click on the sensor itself is consumed (returns true),
     * while the two icon controls change counter visibility and return false; any other index goes
     * to the superclass.
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(final int shapeIdx, final int pointIdx, final double x_pixel, final double y_pixel) {
        switch (shapeIdx)
        {
            case _iconClickSensor:
                // Ignore click on UI element
                return true;
            // Toggles the counters and repaints the sensor to match: gold when they are now
            // visible, red when hidden.
            case iconInfoButton:
                setCountersVisible(!isCountersVisible());
                iconClickSensor.setFillColor(isCountersVisible() ? gold : red);
                return false;
            // A click on the counter texts always hides them and restores the red sensor, whatever
            // the previous state.
            case iconInfo:
                setCountersVisible(false);
                iconClickSensor.setFillColor(red);
                return false;
        }
        return super.onShapeClick(shapeIdx, pointIdx, x_pixel, y_pixel);
    }

    /**
     * Index 0 is the top-level presentation: the parent's content plus the two labels and group2,
     * whose index is 7. The three icon groups return their fixed member lists.
     */
    @Override
    @MireMexInternalCodegenAPI
    public int[] getShapeGroupContent(final int groupIdx)
    {
        switch (groupIdx)
        {
            case 0:
                return _presentation_content;
            case iconInfo:
                return _iconInfo_content;
            case iconMnemonic:
                return _iconMnemonic_content;
            case iconIndicators:
                return _iconIndicators_content;
        }
        return super.getShapeGroupContent(groupIdx);
    }

    /**
     * Maps each icon-shape index to its field name; persistent shapes are named by
     * getNameOfShape_xjal instead, by identity.
     */
    @Override
    @MireMexInternalCodegenAPI
    public String getNameOfShape(final int idx) {
        switch (idx)
        {
            case iconInfoOut:
              return "iconInfoOut";
            case iconInfoIn:
              return "iconInfoIn";
            case iconInfoGroups:
              return "iconInfoGroups";
            case iconInfo:
              return "iconInfo";
            case iconBackground:
              return "iconBackground";
            case iconInfoButton:
              return "iconInfoButton";
            case iconInfoButtonLine:
              return "iconInfoButtonLine";
            case oval:
              return "oval";
            case oval1:
              return "oval1";
            case oval2:
              return "oval2";
            case oval3:
              return "oval3";
            case oval4:
              return "oval4";
            case oval7:
              return "oval7";
            case oval5:
              return "oval5";
            case oval9:
              return "oval9";
            case curve:
              return "curve";
            case polyline4:
              return "polyline4";
            case oval8:
              return "oval8";
            case polyline5:
              return "polyline5";
            case curve1:
              return "curve1";
            case oval10:
              return "oval10";
            case iconMnemonic:
              return "iconMnemonic";
            case indicatorCouldNotExit:
              return "indicatorCouldNotExit";
            case iconIndicators:
              return "iconIndicators";
        }
        return super.getNameOfShape(idx);
    }

    /**
     * Types of the non-persistent icon shapes. The three group indices (iconInfo, iconMnemonic,
     * iconIndicators) report SHAPE_GROUP, matching getShapeGroupContent.
     */
    @Override
    @MireMexInternalCodegenAPI
    public ShapeType getShapeType(final int idx) {
        switch (idx)
        {
            case iconInfoOut:
                return SHAPE_TEXT;
            case iconInfoIn:
                return SHAPE_TEXT;
            case iconInfoGroups:
                return SHAPE_TEXT;
            case iconInfo:
                return SHAPE_GROUP;
            case iconBackground:
                return SHAPE_RECTANGLE;
            case iconInfoButton:
                return SHAPE_POLYLINE;
            case iconInfoButtonLine:
                return SHAPE_LINE;
            case oval:
                return SHAPE_OVAL;
            case oval1:
                return SHAPE_OVAL;
            case oval2:
                return SHAPE_OVAL;
            case oval3:
                return SHAPE_OVAL;
            case oval4:
                return SHAPE_OVAL;
            case oval7:
                return SHAPE_OVAL;
            case oval5:
                return SHAPE_OVAL;
            case oval9:
                return SHAPE_OVAL;
            case curve:
                return SHAPE_CURVE;
            case polyline4:
                return SHAPE_POLYLINE;
            case oval8:
                return SHAPE_OVAL;
            case polyline5:
                return SHAPE_POLYLINE;
            case curve1:
                return SHAPE_CURVE;
            case oval10:
                return SHAPE_OVAL;
            case iconMnemonic:
                return SHAPE_GROUP;
            case indicatorCouldNotExit:
                return SHAPE_OVAL;
            case iconIndicators:
                return SHAPE_GROUP;
        }
        return super.getShapeType(idx);
    }

    /**
     * Visibility is computed on every query: the counter texts follow the counters flag, and the
     * error dot appears only while the sub-block's out port reports an error.
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean isShapeVisible(final int idx) {
        switch (idx)
        {
            case iconInfo:
                return isCountersVisible();
            case indicatorCouldNotExit:
                return processBlock.out.isError();
        }
        return super.isShapeVisible(idx);
    }

    /**
     * X positions. Group members are relative to their group: the counter texts use iconInfo at x
     * 150, so the in and groups counts end at x -1, just left of the 40-wide background, and the
     * out count starts at x 41, just right of it.
     */
    @Override
    @MireMexInternalCodegenAPI
    public double getShapeX(final int idx, final int pointIdx) {
        switch (idx)
        {
            case iconInfoOut:
                return 41.0;
            case iconInfoIn:
                return -1.0;
            case iconInfoGroups:
                return -1.0;
            case iconInfo:
                return 150.0;
            case iconBackground:
                return 150.0;
            case iconInfoButton:
                return 180.0;
            case iconInfoButtonLine:
                return 180.0;
            case oval:
                return -5.0;
            case oval1:
                return -7.0;
            case oval2:
                return -9.0;
            case oval3:
                return 1.0;
                case oval4:
                return -3.0;
                case oval7:
                return 17.0;
                case oval5:
                return 17.0;
                case oval9:
                return 12.0;
                case curve:
                return 1.125;
                case polyline4:
                return 9.75;
                case oval8:
                return 4.0;
                case polyline5:
                return 5.875;
                case curve1:
                return -0.25;
                case oval10:
                return 18.375;
                case iconMnemonic:
                return 165.0;
                case indicatorCouldNotExit:
                return 40.0;
            case iconIndicators:
                return 150.0;
        }
        return super.getShapeX(idx, pointIdx);
    }

    /**
     * Y positions; iconInfoGroups at -13 sits one text line above the in count, and iconInfo at
     * -200 lines the counters up with the ports drawn at y -200.
     */
    @Override
    @MireMexInternalCodegenAPI
    public double getShapeY(final int idx, final int pointIdx) {
        switch (idx)
        {
            case iconInfoOut:
                return 0.0;
            case iconInfoIn:
                return 0.0;
            case iconInfoGroups:
                return -13.0;
            case iconInfo:
                return -200.0;
            case iconBackground:
                return -215.0;
            case iconInfoButton:
                return -215.0;
            case iconInfoButtonLine:
                return -215.0;
            case oval:
                return 3.0;
            case oval1:
                return 13.0;
            case oval2:
                return 7.0;
            case oval3:
                return 4.0;
            case oval4:
                return 9.0;
            case oval7:
                return 7.0;
            case oval5:
                return 15.0;
                case oval9:
                return 24.0;
                case curve:
                return 10.125;
                case polyline4:
                return 11.875;
                case oval8:
                return 23.0;
                case polyline5:
                return 18.0;
                case curve1:
                return 12.25;
                case oval10:
                return 21.875;
                case iconMnemonic:
                return -213.0;
                case indicatorCouldNotExit:
                return 0.0;
            case iconIndicators:
                return -200.0;
        }
        return super.getShapeY(idx, pointIdx);
    }

    /**
     * A null line colour means no outline, so most mnemonic ovals are drawn as fill only; the two
     * curves and the button line are white strokes.
     */
    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeLineColor(final int idx, final int pointIdx) {
        switch (idx)
        {
            case iconBackground:
                return null;
            case iconInfoButton:
                return null;
            case iconInfoButtonLine:
                return white;
            case oval:
                return null;
            case oval1:
                return null;
            case oval2:
                return null;
            case oval3:
                return null;
            case oval4:
                return null;
            case oval7:
                return null;
            case oval5:
                return null;
            case oval9:
                return null;
            case curve:
                return white;
            case polyline4:
                return null;
            case oval8:
                return null;
            case polyline5:
                return null;
            case curve1:
                return white;
            case oval10:
                return null;
            case indicatorCouldNotExit:
                return null;
        }
        return super.getShapeLineColor(idx, pointIdx);
    }

    /**
     * The background colour depends on whether the sub-block's in port count is above zero, so the
     * icon changes once the first pedestrian has entered; all other fills are fixed.
     */
    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeFillColor(final int idx, final int pointIdx) {
        switch (idx)
        {
            case iconInfoOut:
                return blue;
            case iconInfoIn:
                return blue;
            case iconInfoGroups:
                return blue;
            case iconBackground:
                return PedColors.colorFor(processBlock.in.count() > 0);
            case iconInfoButton:
                return PedColors.buttonFill;
            case oval:
                return white;
            case oval1:
                return white;
            case oval2:
                return white;
            case oval3:
                return white;
            case oval4:
                return red;
            case oval7:
                return white;
            case oval5:
                return white;
            case oval9:
                return white;
            case polyline4:
                return white;
            case oval8:
                return white;
            case polyline5:
                return white;
            case oval10:
                return white;
            case indicatorCouldNotExit:
                return PedColors.errorFill;
        }
        return super.getShapeFillColor(idx, pointIdx);
    }

    /**
     * Each icon shape here uses a solid line style; other indices use the superclass style.
     */
    @Override
    @MireMexInternalCodegenAPI
    public LineStyle getShapeLineStyle(final int idx, final int pointIdx) {
        switch (idx)
        {
            case iconBackground:
                return LINE_STYLE_SOLID;
            case iconInfoButton:
                return LINE_STYLE_SOLID;
            case iconInfoButtonLine:
                return LINE_STYLE_SOLID;
            case oval:
                return LINE_STYLE_SOLID;
            case oval1:
                return LINE_STYLE_SOLID;
            case oval2:
                return LINE_STYLE_SOLID;
            case oval3:
                return LINE_STYLE_SOLID;
            case oval4:
                return LINE_STYLE_SOLID;
            case oval7:
                return LINE_STYLE_SOLID;
            case oval5:
                return LINE_STYLE_SOLID;
            case oval9:
                return LINE_STYLE_SOLID;
            case curve:
                return LINE_STYLE_SOLID;
            case polyline4:
                return LINE_STYLE_SOLID;
            case oval8:
                return LINE_STYLE_SOLID;
            case polyline5:
                return LINE_STYLE_SOLID;
            case curve1:
                return LINE_STYLE_SOLID;
            case oval10:
                return LINE_STYLE_SOLID;
            case indicatorCouldNotExit:
                return LINE_STYLE_SOLID;
        }
        return super.getShapeLineStyle(idx, pointIdx);
    }

    /**
     * The two short polylines are drawn 2 units wide; the error dot has zero line width, which
     * together with its null line colour leaves only the fill.
     */
    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineWidth(final int idx, final int pointIdx) {
        switch (idx) {
            case polyline4:
                return 2.0;
            case polyline5:
                return 2.0;
            case indicatorCouldNotExit:
                return 0.0;
        }
        return super.getShapeLineWidth(idx, pointIdx);
    }

    /**
     * The button line runs from (180,-215) by (10,10), the same diagonal as the triangle's second
     * point, so it traces the triangle's long edge.
     */
    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDx(final int idx, final int pointIdx) {
        switch (idx)
        {
            case iconInfoButtonLine:
                return 10.0;
        }
        return super.getShapeLineDx(idx, pointIdx);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDy(final int idx, final int pointIdx) {
        switch (idx)
        {
            case iconInfoButtonLine:
                return 10.0;
        }
        return super.getShapeLineDy(idx, pointIdx);
    }

    /**
     * Widths of the background (40) and the ovals; together with the heights this gives the 40 by
     * 30 background that the sensor and button are fitted to.
     */
    @Override
    @MireMexInternalCodegenAPI
    public double getShapeWidth(final int idx, final int pointIdx) {
        switch (idx)
        {
            case iconBackground:
                return 40.0;
            case oval:
                return 5.0;
            case oval1:
                return 5.0;
            case oval2:
                return 5.0;
            case oval3:
                return 5.0;
            case oval4:
                return 5.0;
            case oval7:
                return 5.0;
            case oval5:
                return 5.0;
            case oval9:
                return 5.0;
            case oval8:
                return 5.0;
            case oval10:
                return 5.0;
            case indicatorCouldNotExit:
                return 12.0;
        }
        return super.getShapeWidth(idx, pointIdx);
    }

    /**
     * Heights matching getShapeWidth; the error dot is 12 wide and 20 high at x 40, y 0 inside the
     * indicator group at (150,-200).
     */
    @Override
    @MireMexInternalCodegenAPI
    public double getShapeHeight(final int idx, final int pointIdx) {
        switch (idx)
        {
            case iconBackground:
                return 30.0;
            case oval:
                return 80.0;
            case oval1:
                return 80.0;
            case oval2:
                return 80.0;
            case oval3:
                return 80.0;
            case oval4:
                return 80.0;
            case oval7:
                return 80.0;
            case oval5:
                return 80.0;
            case oval9:
                return 80.0;
            case oval8:
                return 80.0;
            case oval10:
                return 80.0;
            case indicatorCouldNotExit:
                return 20.0;
        }
        return super.getShapeHeight(idx, pointIdx);
    }

    /**
     * Oval radii; getShapeRadiusY returns these same values, so for example each 2.5 radius oval
     * is as tall as it is wide.
     */
    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusX(final int idx, final int pointIdx) {
        switch (idx)
        {
            case oval:
                return 2.5;
            case oval1:
                return 2.5;
            case oval2:
                return 2.5;
            case oval3:
                return 2.5;
            case oval4:
                return 2.5;
            case oval7:
                return 2.5;
            case oval5:
                return 2.5;
            case oval9:
                return 2.5;
            case oval8:
                return 2.5;
            case oval10:
                return 2.5;
            case indicatorCouldNotExit:
                return 6.0;
        }
        return super.getShapeRadiusX(idx, pointIdx);
    }

    /**
     * Delegates to getShapeRadiusX for each oval, so changing an X radius there also changes the Y
     * radius.
     */
    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusY(final int idx, final int pointIdx) {
        switch (idx)
        {
            case oval:
                return getShapeRadiusX(idx, pointIdx);
            case oval1:
                return getShapeRadiusX(idx, pointIdx);
            case oval2:
                return getShapeRadiusX(idx, pointIdx);
            case oval3:
                return getShapeRadiusX(idx, pointIdx);
            case oval4:
                return getShapeRadiusX(idx, pointIdx);
            case oval7:
                return getShapeRadiusX(idx, pointIdx);
            case oval5:
                return getShapeRadiusX(idx, pointIdx);
            case oval9:
                return getShapeRadiusX(idx, pointIdx);
            case oval8:
                return getShapeRadiusX(idx, pointIdx);
            case oval10:
                return getShapeRadiusX(idx, pointIdx);
            case indicatorCouldNotExit:
                return getShapeRadiusX(idx, pointIdx);
        }
        return super.getShapeRadiusY(idx, pointIdx);
    }

    /**
     * Each of the five point-based shapes has three points, matching the three-element offset
     * arrays returned below.
     */
    @Override
    @MireMexInternalCodegenAPI
    public int getShapeNPoints(final int idx, final int pointIdx) {
        switch (idx)
        {
            case iconInfoButton:
                return 3;
            case curve:
                return 3;
            case polyline4:
                return 3;
            case polyline5:
                return 3;
            case curve1:
                return 3;
        }
        return super.getShapeNPoints(idx, pointIdx);
    }

    /**
     * Only the info button polyline is closed, which turns its three points (0,0), (10,10), (10,0)
     * into a filled triangle.
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean isShapeClosed(final int idx, final int pointIdx) {
        switch (idx)
        {
            case iconInfoButton:
                return true;
        }
        return super.isShapeClosed(idx, pointIdx);
    }

    /**
     * Returns the shared static arrays built at class load for the five point-based shapes.
     */
    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDx(final int idx, final int pointIdx) {
        switch (idx)
        {
            case iconInfoButton:
                return _iconInfoButton_pointsDX;
            case curve:
                return _curve_pointsDX;
            case polyline4:
                return _polyline4_pointsDX;
            case polyline5:
                return _polyline5_pointsDX;
            case curve1:
                return _curve1_pointsDX;
        }
        return super.getShapePointsDx(idx, pointIdx);
    }

    /**
     * Y offsets paired element by element with getShapePointsDx, so both arrays of a shape must
     * keep the same length.
     */
    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDy(final int idx, final int pointIdx) {
        switch (idx)
        {
            case iconInfoButton:
                return _iconInfoButton_pointsDY;
            case curve:
                return _curve_pointsDY;
            case polyline4:
                return _polyline4_pointsDY;
            case polyline5:
                return _polyline5_pointsDY;
            case curve1:
                return _curve1_pointsDY;
        }
        return super.getShapePointsDy(idx, pointIdx);
    }

    /**
     * Counter texts read live values each time they are drawn: the outer out and in port counts
     * and the disassembly counter.
     */
    @Override
    @MireMexInternalCodegenAPI
    public Object getShapeText(final int idx, final int pointIdx) {
        switch (idx)
        {
            case iconInfoOut:
                return out.count();
            case iconInfoIn:
                return in.count();
            case iconInfoGroups:
                return countGroups();
        }
        return super.getShapeText(idx, pointIdx);
    }

    /**
     * Each counter text uses the same plain 10-point font object.
     */
    @Override
    @MireMexInternalCodegenAPI
    public Font getShapeFont(final int idx, final int pointIdx) {
        switch (idx)
        {
            case iconInfoOut:
                return _iconInfoOut_Font;
            case iconInfoIn:
                return _iconInfoIn_Font;
            case iconInfoGroups:
                return _iconInfoGroups_Font;
        }
        return super.getShapeFont(idx, pointIdx);
    }

    /**
     * The out count is left aligned and the other two right aligned, so the numbers grow away from
     * the background on both sides.
     */
    @Override
    @MireMexInternalCodegenAPI
    public TextAlignment getShapeTextAlignment(final int idx, final int pointIdx) {
        switch (idx)
        {
            case iconInfoOut:
                return ALIGNMENT_LEFT;
            case iconInfoIn:
                return ALIGNMENT_RIGHT;
            case iconInfoGroups:
                return ALIGNMENT_RIGHT;
        }
        return super.getShapeTextAlignment(idx, pointIdx);
    }

    // Called by ctor
    @MireMexInternalCodegenAPI
    private void buildShapes() {
        // -- Construct persistent shapes (shapes which always exist) --
        ParametersLabel = new ShapeText(SHAPE_DRAW_2D,false,  70.0, 60.0, 0.0, 0.0, gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
        // Labels sit 30 units left of the items they head: Parameters at x 70 over hooks at x 100,
        // Functions at x 370 over functions at x 400.
        FunctionsLabel = new ShapeText(SHAPE_DRAW_2D,false,  370.0, 60.0, 0.0, 0.0, gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);

        // Header bar, frame and caption of the flowchart frame share the origin (-350,-190); all
        // three start hidden and are collected by buildGroup into group2.
        roundRectangle1 = new ShapeRoundedRectangle(true, -350.0, -190.0, 0.0, null, oliveDrab, 250.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID);
        roundRectangle1.setVisible(false);
        roundRectangle = new ShapeRoundedRectangle(true, -350.0, -190.0, 0.0, black, _roundRectangle_Fill_Color, 250.0, 230.0, 10.0, 1.0, LINE_STYLE_SOLID);
        roundRectangle.setVisible(false);
        text = new ShapeText(SHAPE_DRAW_2D,true,  -340.0, -184.0, 0.0, 0.0, white, "Flowchart", _text_Font, ALIGNMENT_LEFT);
        text.setVisible(false);
        // The sensor starts red, matching hidden counters. Its onClick forwards to onShapeClick
        // with the sensor's index, which returns true, so clicks on it are consumed.
        iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 151.0, -214.0, 0, null, red, 5, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID) {
            @MireMexInternalCodegenAPI
            private static final long serialVersionUID = 2317288819748156318L;

            @MireMexInternalCodegenAPI
            public final boolean onClick(double x_pixel, double y_pixel) {
                return PedGroupDisassemble.this.onShapeClick(_iconClickSensor, 0, x_pixel, y_pixel);
            }
        };
    }

    // Called when owner is just created
    @MireMexInternalCodegenAPI
    private void buildGroup() {
        // Construct non-persistent groups
        group2 = new ShapeGroup(this, SHAPE_DRAW_2D,false, 400.0, -90.0, 0.0, 0.0, new Object[] {roundRectangle1, roundRectangle, text});
        group2.setVisible(false);
    }

    /**
     * Returns the fields for indices 2 to 8; the icon shapes with higher indices have no objects
     * here and fall through to the superclass.
     */
    @Override
    @MireMexInternalCodegenAPI
    public Object getPersistentShape(final int idx) {
        switch (idx)
        {
            case _ParametersLabel:
                return ParametersLabel;
            case _FunctionsLabel:
                return FunctionsLabel;
            case _roundRectangle1:
                return roundRectangle1;
            case _roundRectangle:
                return roundRectangle;
            case _text:
                return text;
            case _group2:
                return group2;
            case _iconClickSensor:
                return iconClickSensor;
        }
        return super.getPersistentShape(idx);
    }

    /**
     * Finds a persistent shape's name by comparing against each field in turn; any exception from
     * the checks ends the search with null rather than falling back to the superclass.
     */
    @Override
    @MireMexInternalCodegenAPI
    public String getNameOfShape_xjal(final Object shape) {
        String locShapeName;
        if (shape == null) return null;
        try
        {
            if ((locShapeName = checkNameOfShape_xjal(shape, ParametersLabel, "ParametersLabel")) != null) return locShapeName;
            if ((locShapeName = checkNameOfShape_xjal(shape, FunctionsLabel, "FunctionsLabel")) != null) return locShapeName;
            if ((locShapeName = checkNameOfShape_xjal(shape, roundRectangle1, "roundRectangle1")) != null) return locShapeName;
            if ((locShapeName = checkNameOfShape_xjal(shape, roundRectangle, "roundRectangle")) != null) return locShapeName;
            if ((locShapeName = checkNameOfShape_xjal(shape, text, "text")) != null) return locShapeName;
            if ((locShapeName = checkNameOfShape_xjal(shape, group2, "group2")) != null) return locShapeName;
            if ((locShapeName = checkNameOfShape_xjal(shape, iconClickSensor, "iconClickSensor")) != null) return locShapeName;
        }
        catch (Exception e)
        {
            return null;
        }
        return super.getNameOfShape_xjal(shape);
    }

    // Ports
    @MireMexInternalCodegenAPI
    private void drawPorts(Panel panel, Graphics2D gr, boolean isRoot, boolean forceRealtimePresentation) {
        // With real-time presentation forced on the root view, ports are not drawn; inspectAt uses
        // the same test, so nothing is inspectable either.
        if(forceRealtimePresentation && isRoot) return;


        // Port positions (190,-200) for out and (150,-200) for in must stay equal to the
        // coordinates checked in inspectAt, or clicks would miss the drawn ports.
        drawPort(panel, gr, 190, -200, 10, 0, null, out);

        drawPort(panel, gr, 150, -200, -20, 0, null, in);

    }

    // Parameters
    @MireMexInternalCodegenAPI
    private void drawParameters(Panel panel, Graphics2D gr, boolean isRoot) {
        // The three hook names are listed one under another 20 units apart, and only when this
        // block is not the root view.
        if(!isRoot)
            drawParameter(panel, gr, 100, 100, 10, 0, "onEnter", null, 0x1000);

        if(!isRoot)
            drawParameter(panel, gr, 100, 120, 10, 0, "onBeforeDisassemble", null, 0x1000);

        if(!isRoot)
            drawParameter(panel, gr, 100, 140, 10, 0, "onExit", null, 0x1000);

    }

    // Functions
    @MireMexInternalCodegenAPI
    private void drawFunctions(Panel panel, Graphics2D gr, boolean isRoot) {
        // Lists countPeds and countGroups in the functions column, only when this block is not the
        // root view.
        if(!isRoot)
            drawFunction(panel, gr, 400, 100, 10, 0, "countPeds");

        if(!isRoot)
            drawFunction(panel, gr, 400, 120, 10, 0, "countGroups");

    }

    /**
     * The superclass always gets true for forced real-time presentation, while this block's ports
     * use the caller's flag; hooks and functions ignore that flag.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void drawModelElements(final Panel panel, final Graphics2D gr, final boolean isRoot, final boolean forceRealtimePresentation) {
        super.drawModelElements(panel, gr, isRoot, true);

        drawPorts(panel, gr, isRoot, forceRealtimePresentation);
        drawParameters(panel, gr, isRoot);
        drawFunctions(panel, gr, isRoot);
    }

    /**
     * Hit-tests the two port positions in the same order as drawPorts and opens an inspect window
     * for the first match; false means neither port was hit.
     */
    @MireMexInternalCodegenAPI
    private boolean inspectAt(final Panel panel, double x, double y, boolean isRoot, boolean forceRealtimePresentation) {
        if(forceRealtimePresentation && isRoot) return false;


        if (modelElementContains(x, y, 190, -200))
        {
            panel.addInspect(190, -200, this, "out");
            return true;
        }

        if (modelElementContains(x, y, 150, -200))
        {
            panel.addInspect(150, -200, this, "in");
            return true;
        }

        return false;
    }

    /**
     * A click on a port is handled here and stops; otherwise the superclass handles the click,
     * again with real-time presentation forced on.
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickModelAt(Panel panel, double x, double y, int button, boolean isRoot, boolean forceRealtimePresentation) {
        if(inspectAt(panel, x, y, isRoot, forceRealtimePresentation)) return true;

        return super.onClickModelAt(panel, x, y, button, isRoot, true);
    }

    /**
     * Ports are named by identity, so only these two exact port objects get the names "out" and
     * "in".
     */
    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> port) {
        if (port == out) return "out";

        if (port == in) return "in";

        return super.getNameOf(port);
    }

    

    /**
     * Builds shapes and ports first, then the sub-block, so processBlock exists before doCreate
     * creates it and maps the ports.
     */
    public PedGroupDisassemble(Engine engine, Agent owner, AgentList<? extends PedGroupDisassemble> pop) {
        super(engine,owner, pop);
        buildShapes();

        out = new FlowchartMappedPort(this);

        in = new FlowchartMappedPort(this);


        initProcessBlock();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
    }


    /**
     * Recreates processBlock after the superclass structure is built; this is the other place
     * besides the engine constructor that assigns the sub-block.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        initProcessBlock();
    }


    @MireMexInternalCodegenAPI
    private void initProcessBlock() {
        processBlock = instantiate_processBlock_xjal();
    }


    private void handleTransfer(PlainTransfer<T> block)
    {

    }


    /**
     * Builds shapes and ports but does not assign processBlock; the override of
     * instantiateBaseStructure_xjal is where it is created.
     */
    public PedGroupDisassemble() {
        buildShapes();

        out = new FlowchartMappedPort(this);

        in = new FlowchartMappedPort(this);

    }


    /**
     * The counter is cleared before anything runs, and the shared icon is set up after buildGroup.
     * The sub-block must be created before the outer ports are mapped to its ports, and initial
     * conditions are applied last, once the structure is in place.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        resetCounters();
        
        buildGroup();
        // The sensor object comes first, followed by the indices of the icon groups and shapes it
        // is drawn with.
        icon.initialize_xjal(true, true, new Object[]{
                iconClickSensor,
                iconInfo, iconBackground, iconInfoButton, iconInfoButtonLine, iconMnemonic, iconIndicators
        });

        createTransferInstance(processBlock);





        // After mapping, pedestrians sent to in reach processBlock.in and leave through
        // processBlock.out via out.
        in.map(processBlock.in);
        out.map(processBlock.out);

        

        setupInitialConditions_xjal(PedGroupDisassemble.class);
    }


    /**
     * Passes the generic sub-block to the static helper, which calls create on it.
     */
    @MireMexInternalCodegenAPI
    private void createTransferInstance(PlainTransfer<T> block)
    {
        createTransfer(block);
    }


    @MireMexInternalCodegenAPI
    private static void createTransfer(PlainTransfer block)
    {
        block.create();
    }


    private static void initShapes()
    {

    }

    @MireMexInternalCodegenAPI
    private static void getTopBlock()
    {
    }

    @MireMexInternalCodegenAPI
    private static void resetStaticDefaults()
    {


    }

    /**
     * The speed is set only when the extension supports both spatial metrics and space type;
     * 0.016666666666666666 MPS is 1/60 metres per second.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void setupExt_xjal(final AgentExtension ext) {
        // Make default speed: 1 meter per minute
        if(ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType)
            ((ExtAgentWithSpatialMetrics) ext).setSpeed(0.016666666666666666, MPS);
    }

    /**
     * The sub-block starts after the superclass start, so it only begins handling pedestrians once
     * this block has started.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();


        processBlock.start();

    }

    /**
     * Clears the disassembly counter whenever plain variables are set up, in addition to the reset
     * in doCreate.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal()
    {
        super.setupPlainVariables_xjal();
        resetCounters();
    }

    /**
     * Resets only the group counter; the port counts are kept by the ports themselves.
     */
    @MireMexInternalCodegenAPI
    private void resetCounters()
    {
        disassembledGroups = 0;
    }

    /**
     * Adds the sub-block to the superclass's embedded objects; a null result from the superclass
     * is replaced by a new list so the add cannot fail on null.
     */
    @Override
    public List<Object> getEmbeddedObjects()
    {
        List<Object> list = super.getEmbeddedObjects();
        if (list == null) list = new LinkedList<>();


        list.add(processBlock);


        return list;
    }

    /**
     * Narrows the superclass population to lists of this block type; the cast is unchecked.
     */
    @Override
    @SuppressWarnings("unchecked")
    public AgentList<? extends PedGroupDisassemble> getPopulation()
    {
        return (AgentList<? extends PedGroupDisassemble>)super.getPopulation();
    }

    /**
     * Narrows the superclass result with an unchecked cast, so callers get the list typed for this
     * block.
     */
    @Override
    public List<? extends PedGroupDisassemble> agentsInRange(double radius) {
        return (List<? extends PedGroupDisassemble>)super.agentsInRange(radius);
    }


    /**
     * Releases the outer ports before the sub-block they are mapped onto, and calls the superclass
     * last.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy()
    {
        out.onDestroy();
        in.onDestroy();
        processBlock.onDestroy();
        super.onDestroy();
    }

}
