/*
 * Implements the pedestrian exit block: agents arrive through the in port, pass through an
 * internal Delay block that holds them for zero time, and leave through the out port. When the
 * Delay admits an agent, its onEnter hook calls enterAgent, which runs the user hook onEnter and
 * then process; process unregisters the pedestrian from the settings, removes its pedestrian
 * extension and, if removeFromSpace agrees, detaches it from its space. Leaving the Delay calls
 * exitAgent and so the user hook onExit. The constructor builds shapes, ports and processBlock,
 * doCreate sets up the Delay and maps the outer ports onto it, and doStart starts it. The
 * remaining methods describe the block's icon and editor presentation through switches on integer
 * shape ids.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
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
import java.util.Map;

/**
 * Block type is bound to T so the user hooks and process receive the agent already cast to the
 * modelled agent type.
 */
public class PedExit<T extends Agent> extends PedBlock_xjal implements ResourceCompatibleBlock {
	@MireMexInternalCodegenAPI
	private static Map<java.lang.String, com.miremex.engine.elements.IElementDescriptor> elementDescriptors9;
	@MireMexInternalCodegenAPI
	protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
	/**
	 * Internal Delay that does the real flow work. clearSettings replaces it, and doCreate maps in
	 * and out onto its ports.
	 */
	public com.miremex.libraries.processmodeling.Delay<T> processBlock;
	@MireMexInternalCodegenAPI
	protected static final Font _ParametersLabel_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);
	@MireMexInternalCodegenAPI
	protected static final Font _text_Font = new Font("SansSerif", Font.BOLD, 14);
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOut_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoIn_Font = _iconInfoOut_Font = new Font("SansSerif", Font.PLAIN, 10);
	/**
	 * Packed colour values built with the alpha flag set, so the highest byte of each int is taken
	 * as alpha rather than forced opaque.
	 */
	protected static final Color _roundRectangle_Fill_Color = new Color(1838861618, true);
	protected static final Color _iconBackground_Fill_Color = new Color(-13714642, true);
	/**
	 * Displays "Parameters" caption.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _ParametersLabel = 2;
	/**
	 * Displays "Functions" caption.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _FunctionsLabel = 3;
	/**
	 * Ids 2 to 8 name shapes kept in fields of this class and are resolved by getPersistentShape.
	 * Ids 9 to 25 have no field and exist only through the shape-id switch methods below.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _roundRectangle1 = 4;
	@MireMexInternalCodegenAPI
	protected static final int _roundRectangle = 5;
	@MireMexInternalCodegenAPI
	protected static final int _text = 6;
	@MireMexInternalCodegenAPI
	protected static final int _group2 = 7;
	/**
	 * Click sensor over the block icon.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _iconClickSensor = 8;
	/**
	 * Id used for the counters showing out and in counts. Each id from here to iconIndicators must
	 * stay in step with every switch that names it.
	 */
	protected static final int iconInfoOut = 9;
	protected static final int iconInfoIn = 10;
	protected static final int iconInfo = 11;
	protected static final int iconBackground = 12;
	protected static final int iconInfoButton = 13;
	protected static final int iconInfoButtonLine = 14;
	protected static final int iconLine3 = 15;
	protected static final int iconLine2 = 16;
	protected static final int iconLine4 = 17;
	protected static final int iconLine1 = 18;
	protected static final int oval = 19;
	protected static final int polyline = 20;
	protected static final int polyline1 = 21;
	protected static final int polyline2 = 22;
	protected static final int iconMnemonic = 23;
	protected static final int indicatorCouldNotExit = 24;
	protected static final int iconIndicators = 25;
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 26;
	/**
	 * Ids of shapes in the top-level presentation group.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] _presentation_content = joinArrays_xjal(false, false, PedBlock_xjal._presentation_content, new int[]{2, 3, 7});
	@MireMexInternalCodegenAPI
	protected static final int[] _iconInfo_content = {9, 10};
	@MireMexInternalCodegenAPI
	protected static final int[] _iconMnemonic_content = {15, 16, 17, 18, 19, 20, 21, 22};
	@MireMexInternalCodegenAPI
	protected static final int[] _iconIndicators_content = {24};
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDX = _iconInfoButton_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDY = _iconInfoButton_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine3_pointsDX = _iconLine3_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine3_pointsDY = _iconLine3_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine2_pointsDX = _iconLine2_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine2_pointsDY = _iconLine2_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine4_pointsDX = _iconLine4_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine4_pointsDY = _iconLine4_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDX = _polyline_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDY = _polyline_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline1_pointsDX = _polyline1_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline1_pointsDY = _polyline1_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline2_pointsDX = _polyline2_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline2_pointsDY = _polyline2_pointsDY_xjal();
	/**
	 * Displays "Parameters" caption.
	 */
	protected ShapeText ParametersLabel;
	/**
	 * Displays "Functions" caption.
	 */
	protected ShapeText FunctionsLabel;
	protected ShapeRoundedRectangle roundRectangle1;
	protected ShapeRoundedRectangle roundRectangle;
	protected ShapeText text;
	protected ShapeGroup group2;
	/**
	 * Click sensor over the block icon.
	 */
	protected ShapePolyLine iconClickSensor;
	/**
	 * Outer ports seen by other blocks. They forward to processBlock's in and out only after
	 * doCreate maps them.
	 */
	public FlowchartMappedPort in;
	public FlowchartMappedPort out;
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 2894270518490792309L;

	/**
	 * @param agent The agent being processed.
	 */
	public boolean removeFromSpace(T agent) {
		// The default keeps the agent detaching from its space in process. An override returning
		// false leaves the space set while still unregistering the pedestrian.
		return true;
	}

	/**
	 * @param agent The agent being processed.
	 */
	public void onEnter(T agent) {
	}

	/**
	 * @param agent The agent being processed.
	 */
	public void onExit(T agent) {
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
	}

	@Override
	@MireMexInternalCodegenAPI
	public java.util.Map<java.lang.String, com.miremex.engine.elements.IElementDescriptor> getElementDesciptors() {
		// The first call builds the map from the parent's descriptors plus this class's own. Later
		// calls return the cached map unchanged.
		if (elementDescriptors9 == null) {
			java.util.Map<java.lang.String, com.miremex.engine.elements.IElementDescriptor> superDescriptors = super.getElementDesciptors();
			elementDescriptors9 = createElementDescriptors(superDescriptors, PedExit.class);
		}
		return elementDescriptors9;
	}

	@Override
	public java.lang.String getNameOf(Agent agent) {
		// Identity check, so only the current processBlock instance is named. Any other agent goes
		// to the parent's naming.
		if (agent == processBlock) {
			return "processBlock";
		}
		return super.getNameOf(agent);
	}

	@Override
	public com.miremex.engine.presentation.AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		return super.getAnimationSettingsOf(agent);
	}

	@Override
	public java.lang.String getNameOf(com.miremex.engine.AgentList<?> list) {
		return super.getNameOf(list);
	}

	@Override
	public com.miremex.engine.presentation.AgentAnimationSettings getAnimationSettingsOf(com.miremex.engine.AgentList<?> list) {
		return super.getAnimationSettingsOf(list);
	}

	/**
	 * Builds the internal Delay as an anonymous subclass. Database logging is off, every agent
	 * gets a zero delay measured in seconds, and the Delay's enter and exit hooks are routed back
	 * into this block.
	 */
	protected com.miremex.libraries.processmodeling.Delay<T> instantiate_processBlock_xjal() {
		return new com.miremex.libraries.processmodeling.Delay<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(com.miremex.engine.database.LoggingType type) {
				return false;
			}

			public final double delayTime(com.miremex.engine.Agent agent) {
				// Every agent gets 0.0 regardless of its state. The unit returned by the next
				// method applies to this value.
				return 0.0;
			}

			@MireMexInternalCodegenAPI
			public final com.miremex.engine.TimeUnits getUnitsForCodeOf_delayTime() {
				return SECOND;
			}

			public final void onEnter(com.miremex.engine.Agent agent, double delayLeft) {
				// The Delay passes a plain Agent, so the cast to T is unchecked. It relies on only
				// T agents being sent into this block.
				enterAgent((T)agent);
			}

			public final void onExit(com.miremex.engine.Agent agent) {
				exitAgent((T)agent);
			}
		};
	}

	/**
	 * @category MireMex initializers
	 */
	private void initDelay(com.miremex.libraries.processmodeling.Delay<T> delay) {
		// doCreate calls this before setupDelay, so the Delay's fields hold their defaults before
		// block.create() runs.
		applyDelayDefaults(delay);
	}

	/**
	 * @category MireMex initializers
	 */
	@MireMexInternalCodegenAPI
	private void setupDelay(com.miremex.libraries.processmodeling.Delay<T> block) {
		createDelay(block);
	}

	/**
	 * @category MireMex initializers
	 */
	private static void applyDelayDefaults(com.miremex.libraries.processmodeling.Delay block) {
		// Each field is reset to the Delay's own default value, except maximumCapacity, which is
		// set to true outright.
		block.type = block._type_DefaultValue_xjal();
		block.capacity = block._capacity_DefaultValue_xjal();
		block.maximumCapacity = true;
		block.entityLocation = block._entityLocation_DefaultValue_xjal();
		block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
		block.restoreEntityLocationOnExit = block._restoreEntityLocationOnExit_DefaultValue_xjal();
		block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
	}

	/**
	 * @category MireMex initializers
	 */
	@MireMexInternalCodegenAPI
	private static void createDelay(com.miremex.libraries.processmodeling.Delay block) {
		// Must follow applyDelayDefaults, because the order in doCreate is initDelay, then
		// setupDelay, then port mapping.
		block.create();
	}

	/**
	 * @category MireMex initializers
	 */
	private static double defaultValue() {
		return 0.0;
	}

	/**
	 * <b>MireMex internal</b>
	 * <br>
	 * Ped entering hook with access to agent's type.
	 * @category MireMex internal methods
	 */
	private void enterAgent(T agent) {
		// The user hook runs first, so onEnter still sees the pedestrian registered, extended and
		// placed in its space, before process removes all three.
		onEnter(agent);
		process(agent);
	}

	/**
	 * <b>MireMex internal</b>
	 * <br>
	 * Ped exit hook with access to agent's type.
	 * @category MireMex internal methods
	 */
	private void exitAgent(T agent) {
		// Only the user hook runs on exit. All cleanup has already happened in process at entry.
		onExit(agent);
	}

	/**
	 * Default ped processing.
	 * @category MireMex internal methods
	 */
	protected void process(T agent) {
		// removeFromSpace is asked before any removal, so it sees the agent still registered.
		// Settings removal and extension removal always happen, and only clearing the space
		// depends on the answer.
		boolean isRemoveFromSpace = removeFromSpace(agent);
		getSettings().removePed(agent);
		PedExtensionUtils.removeExtension(agent);
		if (isRemoveFromSpace) {
			agent.setSpace(null);
		}
	}

	/**
	 * Reads processBlock.in.count(), the same figure toString shows as the in count. It throws if
	 * processBlock has not been created yet.
	 */
	public long countPeds() {
		return processBlock.in.count();
	}

	public int size() {
		// Delegates to the internal Delay, so it reports how many agents that block currently
		// holds.
		return processBlock.size();
	}

	@Override
	public java.lang.String toString() {
		// Formats, in order, the full name, the in count, the out count and size() through the
		// EXIT message template.
		return Messages.BlockType.EXIT.format(getFullName(), processBlock.in.count(), processBlock.out.count(), size());
	}

	/**
	 * <b>MireMex internal</b>
	 * <br>
	 * Returns one of the pedestrian block's internal in-ports corresponding
	 * to the provided port, or null if none is found.<br><br>
	 * This method is internal. API is subject to change without notice.
	 * @category MireMex internal methods
	 */
	@MireMexInternalAPI
	public InPort getInPort(Port<?, ?> p) {
		// If p is this block's out port, or processBlock knows an in-port for p, the answer is
		// processBlock's in-port paired with its own out port; otherwise it is null. For example,
		// p == this.out gives processBlock.getInPort(processBlock.out), and an unrelated port
		// gives null.
		return p == this.out || this.processBlock.getInPort(p) != null ? this.processBlock.getInPort(this.processBlock.out) : null;
	}

	/**
	 * <b>MireMex internal</b>
	 * <br>
	 * Returns WAIT for this block.<br><br>
	 * This method is internal. API is subject to change without notice.
	 * @category MireMex internal methods
	 */
	@MireMexInternalAPI
	public com.miremex.engine.FlowchartActivityType defaultAgentActivityType() {
		// Agents in this block are reported with the WAIT activity type.
		return com.miremex.engine.FlowchartActivityType.WAIT;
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

	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDX_xjal() {
		// Five points, (0,0), (0,28), (38,28), (38,8) and (30,0), relative to the sensor's origin.
		// Closing the shape gives a 38 by 28 box with the top-right corner cut off.
		return new double[]{0.0, 0.0, 38.0, 38.0, 30.0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDY_xjal() {
		return new double[]{0.0, 28.0, 28.0, 8.0, 0.0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDZ_xjal() {
		return new double[]{0.0, 0.0, 0.0, 0.0, 0.0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDX_xjal() {
		// Triangle (0,0), (10,10), (10,0). isShapeClosed returns true for id 13, so it is drawn
		// filled and closed.
		return new double[]{0.0, 10.0, 10.0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDY_xjal() {
		return new double[]{0.0, 10.0, 0.0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine3_pointsDX_xjal() {
		return new double[]{0.0, 5.0, 5.0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine3_pointsDY_xjal() {
		return new double[]{0.0, 0.0, 7.0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine2_pointsDX_xjal() {
		return new double[]{0.0, 4.0, 1.959434878635765E-15};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine2_pointsDY_xjal() {
		return new double[]{0.0, 4.0, 8.0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine4_pointsDX_xjal() {
		return new double[]{0.0, 5.0, 5.0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine4_pointsDY_xjal() {
		return new double[]{0.0, 0.0, -7.0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDX_xjal() {
		// Six points. getShapeNPoints must return 6 for id 20 to match.
		return new double[]{0.0, 0.75, 4.25, 3.25, 6.375, 8.0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDY_xjal() {
		return new double[]{0.0, -3.25, -5.875, 0.0, 2.625, 7.0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline1_pointsDX_xjal() {
		return new double[]{0.0, -0.5, -2.875};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline1_pointsDY_xjal() {
		return new double[]{0.0, 3.5, 6.5};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline2_pointsDX_xjal() {
		return new double[]{0.0, 0.875, 3.125};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline2_pointsDY_xjal() {
		return new double[]{0.0, 3.125, 4.375};
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int sid, int ptid, double x, double y) {
		// Returning true for the sensor (8) ends handling there. The info button and the info
		// group do their own work and return false, and every other id goes to the parent.
		switch (sid) {
		case 8 : return true;
		case 13 : // iconInfoButton
		{
			// State is read again after the toggle, so the sensor turns gold when the counters
			// have just been shown and red when they have just been hidden.
			setCountersVisible(!isCountersVisible());
			iconClickSensor.setFillColor(isCountersVisible() ? UtilitiesColor.gold : UtilitiesColor.red);
			return false;
		}

		case 11 : // iconInfo
		{
			// Clicking the counters themselves always hides them and resets the sensor to red.
			setCountersVisible(false);
			iconClickSensor.setFillColor(UtilitiesColor.red);
			return false;
		}

		default: return super.onShapeClick(sid, ptid, x, y);
		}
	}

	/**
	 * Returns an array of element ID's inside a group.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int sid) {
		switch (sid) {
		// Id 0 is the top-level presentation group. The other cases return the group member arrays
		// declared above.
		case 0 : return _presentation_content;
		case 11 : return _iconInfo_content;
		case 23 : return _iconMnemonic_content;
		case 25 : return _iconIndicators_content;
		default : return super.getShapeGroupContent(sid);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public java.lang.String getNameOfShape(int sid) {
		switch (sid) {
		case 9 : return "iconInfoOut";
		case 10 : return "iconInfoIn";
		case 11 : return "iconInfo";
		case 12 : return "iconBackground";
		case 13 : return "iconInfoButton";
		case 14 : return "iconInfoButtonLine";
		case 15 : return "iconLine3";
		case 16 : return "iconLine2";
		case 17 : return "iconLine4";
		case 18 : return "iconLine1";
		case 19 : return "oval";
		case 20 : return "polyline";
		case 21 : return "polyline1";
		case 22 : return "polyline2";
		case 23 : return "iconMnemonic";
		case 24 : return "indicatorCouldNotExit";
		case 25 : return "iconIndicators";
		default : return super.getNameOfShape(sid);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int sid) {
		switch (sid) {
		case 9 : return SHAPE_TEXT;
		case 10 : return SHAPE_TEXT;
		case 11 : return SHAPE_GROUP;
		case 12 : return SHAPE_RECTANGLE;
		case 13 : return SHAPE_POLYLINE;
		case 14 : return SHAPE_LINE;
		case 15 : return SHAPE_POLYLINE;
		case 16 : return SHAPE_POLYLINE;
		case 17 : return SHAPE_POLYLINE;
		case 18 : return SHAPE_LINE;
		case 19 : return SHAPE_OVAL;
		case 20 : return SHAPE_POLYLINE;
		case 21 : return SHAPE_POLYLINE;
		case 22 : return SHAPE_POLYLINE;
		case 23 : return SHAPE_GROUP;
		case 24 : return SHAPE_OVAL;
		case 25 : return SHAPE_GROUP;
		default : return super.getShapeType(sid);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeVisible(int sid) {
		switch (sid) {
		// The counter group follows the counters toggle. The error oval appears only while
		// processBlock's out port reports an error.
		case 11 : return isCountersVisible();
		case 24 : return processBlock.out.isError();
		default : return super.isShapeVisible(sid);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(int sid, int ptid) {
		switch (sid) {
		// Ids 11, 12 and 25 sit at x 150, where the ports and the click sensor are also placed.
		// Ids 9 and 10 are members of group 11, and ids 15 to 22 are members of group 23.
		case 9 : return 41.0;
		case 10 : return -1.0;
		case 11 : return 150.0;
		case 12 : return 150.0;
		case 13 : return 180.0;
		case 14 : return 180.0;
		case 15 : return -3.0;
		case 16 : return 9.0;
		case 17 : return -3.0;
		case 18 : return 4.0;
		case 19 : return -9.0;
		case 20 : return -14.0;
		case 21 : return -10.5;
		case 22 : return -9.5;
		case 23 : return 171.0;
		case 24 : return 40.0;
		case 25 : return 150.0;
		default : return super.getShapeX(sid, ptid);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(int sid, int ptid) {
		switch (sid) {
		case 9 : return 0.0;
		case 10 : return 0.0;
		case 11 : return -200.0;
		case 12 : return -215.0;
		case 13 : return -215.0;
		case 14 : return -215.0;
		case 15 : return -14.0;
		case 16 : return -8.0;
		case 17 : return 6.0;
		case 18 : return -4.0;
		case 19 : return -12.0;
		case 20 : return -3.0;
		case 21 : return -2.625;
		case 22 : return -8.5;
		case 23 : return -196.0;
		case 24 : return 0.0;
		case 25 : return -200.0;
		default : return super.getShapeY(sid, ptid);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int sid, int ptid) {
		switch (sid) {
		case 12 : return null;
		case 13 : return null;
		case 14 : return UtilitiesColor.white;
		case 15 : return UtilitiesColor.forestGreen;
		case 16 : return UtilitiesColor.white;
		case 17 : return UtilitiesColor.forestGreen;
		case 18 : return UtilitiesColor.white;
		case 19 : return null;
		case 20 : return UtilitiesColor.white;
		case 21 : return UtilitiesColor.white;
		case 22 : return UtilitiesColor.white;
		case 24 : return null;
		default : return super.getShapeLineColor(sid, ptid);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int sid, int ptid) {
		switch (sid) {
		case 9 : return UtilitiesColor.blue;
		case 10 : return UtilitiesColor.blue;
		// The background colour switches on whether processBlock.in.count() is above zero. It is
		// re-evaluated on each call.
		case 12 : return PedColors.getFillColor(processBlock.in.count() > 0);
		case 13 : return PedColors.infoButtonFill;
		case 19 : return UtilitiesColor.white;
		case 24 : return PedColors.errorFill;
		default : return super.getShapeFillColor(sid, ptid);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int sid, int ptid) {
		switch (sid) {
		case 12 : return LINE_STYLE_SOLID;
		case 13 : return LINE_STYLE_SOLID;
		case 14 : return LINE_STYLE_SOLID;
		case 15 : return LINE_STYLE_SOLID;
		case 16 : return LINE_STYLE_SOLID;
		case 17 : return LINE_STYLE_SOLID;
		case 18 : return LINE_STYLE_SOLID;
		case 19 : return LINE_STYLE_SOLID;
		case 20 : return LINE_STYLE_SOLID;
		case 21 : return LINE_STYLE_SOLID;
		case 22 : return LINE_STYLE_SOLID;
		case 24 : return LINE_STYLE_SOLID;
		default : return super.getShapeLineStyle(sid, ptid);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int sid, int ptid) {
		switch (sid) {
		case 15 : return 3.0;
		case 16 : return 2.0;
		case 17 : return 3.0;
		case 18 : return 2.0;
		case 20 : return 2.0;
		case 21 : return 2.0;
		case 22 : return 2.0;
		case 24 : return 3.0;
		default : return super.getShapeLineWidth(sid, ptid);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDx(int sid, int ptid) {
		switch (sid) {
		case 14 : return 10.0;
		case 18 : return 5.0;
		default : return super.getShapeLineDx(sid, ptid);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDy(int sid, int ptid) {
		switch (sid) {
		case 14 : return 10.0;
		case 18 : return 0.0;
		default : return super.getShapeLineDy(sid, ptid);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int sid, int ptid) {
		switch (sid) {
		case 12 : return 40.0;
		case 19 : return 5.0;
		case 24 : return 12.0;
		default : return super.getShapeWidth(sid, ptid);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeHeight(int sid, int ptid) {
		switch (sid) {
		case 12 : return 30.0;
		case 19 : return 80.0;
		case 24 : return 20.0;
		default : return super.getShapeHeight(sid, ptid);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int sid, int ptid) {
		switch (sid) {
		case 19 : return 2.5;
		case 24 : return 6.0;
		default : return super.getShapeRadiusX(sid, ptid);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int sid, int ptid) {
		switch (sid) {
		// The Y radius reuses the X radius, giving 2.5 on both axes for id 19 and 6.0 on both axes
		// for id 24.
		case 19 : return getShapeRadiusX(sid, ptid);
		case 24 : return getShapeRadiusX(sid, ptid);
		default : return super.getShapeRadiusY(sid, ptid);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int sid, int ptid) {
		switch (sid) {
		// Each count must equal the length of the matching point arrays: 3 for ids 13, 15, 16, 17,
		// 21 and 22, and 6 for id 20.
		case 13 : return 3;
		case 15 : return 3;
		case 16 : return 3;
		case 17 : return 3;
		case 20 : return 6;
		case 21 : return 3;
		case 22 : return 3;
		default : return super.getShapeNPoints(sid, ptid);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeClosed(int sid, int ptid) {
		switch (sid) {
		case 13 : return true;
		default : return super.isShapeClosed(sid, ptid);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int sid, int ptid) {
		switch (sid) {
		case 13 : return _iconInfoButton_pointsDX;
		case 15 : return _iconLine3_pointsDX;
		case 16 : return _iconLine2_pointsDX;
		case 17 : return _iconLine4_pointsDX;
		case 20 : return _polyline_pointsDX;
		case 21 : return _polyline1_pointsDX;
		case 22 : return _polyline2_pointsDX;
		default : return super.getShapePointsDx(sid, ptid);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int sid, int ptid) {
		switch (sid) {
		case 13 : return _iconInfoButton_pointsDY;
		case 15 : return _iconLine3_pointsDY;
		case 16 : return _iconLine2_pointsDY;
		case 17 : return _iconLine4_pointsDY;
		case 20 : return _polyline_pointsDY;
		case 21 : return _polyline1_pointsDY;
		case 22 : return _polyline2_pointsDY;
		default : return super.getShapePointsDy(sid, ptid);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public java.lang.Object getShapeText(int sid, int ptid) {
		switch (sid) {
		// The count texts read the outer mapped ports. Id 9 shows out.count() left-aligned at x
		// 41, and id 10 shows in.count() right-aligned at x -1, so the two numbers flank the icon.
		case 9 : return this.out.count();
		case 10 : return this.in.count();
		default : return super.getShapeText(sid, ptid);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Font getShapeFont(int sid, int ptid) {
		switch (sid) {
		case 9 : return _iconInfoOut_Font;
		case 10 : return _iconInfoIn_Font;
		default : return super.getShapeFont(sid, ptid);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int sid, int ptid) {
		switch (sid) {
		case 9 : return ALIGNMENT_LEFT;
		case 10 : return ALIGNMENT_RIGHT;
		default : return super.getShapeTextAlignment(sid, ptid);
		}
	}

	/**
	 * This hook is called in constructor right after members initialization
	 * and is used to create presentation layer of the object.
	 * It is called before any embedded objects, including connections are initialized.
	 * 
	 */
	@MireMexInternalCodegenAPI
	private void emptyHook() {
		// presentation layer initialization
		ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Parameters", _ParametersLabel_Font,
				ALIGNMENT_LEFT);
		// The captions are built as non-persistent 2D texts at fixed editor coordinates. Their
		// fonts come from the static fields above.
		FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 370.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
		roundRectangle1 = new ShapeRoundedRectangle(true, -350.0, -190.0, 0.0, null, UtilitiesColor.oliveDrab, 250.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID);
		// roundRectangle1, roundRectangle and text start hidden, and group2, built from them
		// later, is hidden too.
		roundRectangle1.setVisible(false);
		roundRectangle = new ShapeRoundedRectangle(true, -350.0, -190.0, 0.0, UtilitiesColor.black, _roundRectangle_Fill_Color, 250.0, 230.0, 10.0, 1.0,
				LINE_STYLE_SOLID);
		roundRectangle.setVisible(false);
		text = new ShapeText(SHAPE_DRAW_2D, true, -340.0, -184.0, 0.0, 0.0, UtilitiesColor.white, "Flowchart", _text_Font, ALIGNMENT_LEFT);
		text.setVisible(false);
		// The sensor starts red, matching the hidden-counters state that onShapeClick restores.
		iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 151.0, -214.0, 0.0, null, UtilitiesColor.red, 5, _iconClickSensor_pointsDX_xjal(),
				_iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID) {
			@MireMexInternalCodegenAPI
			public final boolean onClick(double x, double y) {
				// Clicks go through onShapeClick with id 8, which returns true and so ends
				// handling there.
				return onShapeClick(8, 0, x, y);
			}
		};
	}

	/**
	 * Called from doCreate to compose the created shapes into groups.
	 */
	@MireMexInternalCodegenAPI
	private void emptyStaticHook() {
		// Groups shapes that emptyHook created in the constructor, so it must run after
		// construction. doCreate calls it after super.doCreate.
		group2 = new ShapeGroup(this, SHAPE_DRAW_2D, false, 400.0, -90.0, 0.0, 0.0,
				new Object[]{roundRectangle1, roundRectangle, text});
		group2.setVisible(false);
	}

	/**
	 * Returns shape object associated with provided persistent id.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public java.lang.Object getPersistentShape(int shapeId) {
		// Maps the persistent ids 2 to 8 to their fields. Until emptyHook runs these fields are
		// null, and other ids go to the parent.
		switch (shapeId) {
		case 2 : return ParametersLabel;
		case 3 : return FunctionsLabel;
		case 4 : return roundRectangle1;
		case 5 : return roundRectangle;
		case 6 : return text;
		case 7 : return group2;
		case 8 : return iconClickSensor;
		default : return super.getPersistentShape(shapeId);
		}
	}

	/**
	 * Returns persistent name of a shape object.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public java.lang.String getNameOfShape_xjal(Object shape) {
		// A null shape has no name. Any exception raised during matching also yields null instead
		// of reaching the caller.
		if (shape == null) {
			return null;
		}
		try {
			String name;
			// Fields are checked in a fixed order and the first match wins. Shapes not held here
			// fall through to the parent's lookup.
			if ((name = checkNameOfShape_xjal(shape, ParametersLabel, "ParametersLabel")) != null) {
				return name;
			}
			if ((name = checkNameOfShape_xjal(shape, FunctionsLabel, "FunctionsLabel")) != null) {
				return name;
			}
			if ((name = checkNameOfShape_xjal(shape, roundRectangle1, "roundRectangle1")) != null) {
				return name;
			}
			if ((name = checkNameOfShape_xjal(shape, roundRectangle, "roundRectangle")) != null) {
				return name;
			}
			if ((name = checkNameOfShape_xjal(shape, text, "text")) != null) {
				return name;
			}
			if ((name = checkNameOfShape_xjal(shape, group2, "group2")) != null) {
				return name;
			}
			if ((name = checkNameOfShape_xjal(shape, iconClickSensor, "iconClickSensor")) != null) {
				return name;
			}
		} catch (Exception e) {
			return null;
		}
		return super.getNameOfShape_xjal(shape);
	}

	@MireMexInternalCodegenAPI
	private void drawPorts(Panel panel, Graphics2D gr, boolean designMode, boolean grayedOut) {
		// No ports are drawn for a grayed-out block in design mode. Otherwise in is drawn at
		// (150,-200) and out at (190,-200).
		if (grayedOut && designMode) {
			return;
		}
		drawPort(panel, gr, 150, -200, -10, 20, null, this.in);
		drawPort(panel, gr, 190, -200, 10, 0, null, this.out);
	}

	@MireMexInternalCodegenAPI
	private void drawParameters(Panel panel, Graphics2D gr, boolean designMode) {
		// Each parameter entry is drawn only outside design mode, at y 100, 130 and 150.
		if (!designMode) {
			drawParameter(panel, gr, 100, 100, 10, 0, "removeFromSpace", null, 4096);
		}
		if (!designMode) {
			drawParameter(panel, gr, 100, 130, 10, 0, "onEnter", null, 4096);
		}
		if (!designMode) {
			drawParameter(panel, gr, 100, 150, 10, 0, "onExit", null, 4096);
		}
	}

	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel panel, Graphics2D gr, boolean designMode) {
		if (!designMode) {
			drawFunction(panel, gr, 400, 120, 10, 0, "countPeds");
		}
		if (!designMode) {
			drawFunction(panel, gr, 400, 100, 10, 0, "size");
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D gr, boolean designMode, boolean grayedOut) {
		// The parent is always told grayedOut is true, while this block's own ports use the
		// caller's flag.
		super.drawModelElements(panel, gr, designMode, true);
		drawPorts(panel, gr, designMode, grayedOut);
		drawParameters(panel, gr, designMode);
		drawFunctions(panel, gr, designMode);
	}

	@MireMexInternalCodegenAPI
	private boolean inspectPortAt(Panel panel, double x, double y, boolean designMode, boolean grayedOut) {
		if (grayedOut && designMode) {
			return false;
		}
		// Hit tests use the same coordinates as drawPorts, so clicking a drawn port opens an
		// inspect for "in" or "out".
		if (modelElementContains(x, y, 150.0, -200.0)) {
			panel.addInspect(150.0, -200.0, this, "in");
			return true;
		}
		if (modelElementContains(x, y, 190.0, -200.0)) {
			panel.addInspect(190.0, -200.0, this, "out");
			return true;
		}
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double x, double y, int button, boolean designMode, boolean grayedOut) {
		if (inspectPortAt(panel, x, y, designMode, grayedOut)) {
			return true;
		}
		// When no port is hit, the click goes to the parent with grayedOut forced to true,
		// matching drawModelElements.
		return super.onClickModelAt(panel, x, y, button, designMode, true);
	}

	@Override
	@MireMexInternalCodegenAPI
	public java.lang.String getNameOf(Port<?, ?> port) {
		if (port == this.in) {
			return "in";
		}
		if (port == this.out) {
			return "out";
		}
		return super.getNameOf(port);
	}

	/**
	 * Construction order matters: shapes first, then both ports, then processBlock through
	 * clearSettings. The ports stay unmapped until doCreate.
	 */
	public PedExit(Engine engine, Agent owner, com.miremex.engine.AgentList<? extends PedExit> collection) {
		super(engine, owner, collection);
		emptyHook();
		this.in = new FlowchartMappedPort(this);
		this.out = new FlowchartMappedPort(this);
		clearSettings();
	}

	/**
	 * @category MireMex internal methods
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		// Any processBlock built earlier is replaced by a fresh Delay after the parent structure
		// is set up.
		super.instantiateBaseStructure_xjal();
		clearSettings();
	}

	/**
	 * @category MireMex internal methods
	 */
	@MireMexInternalCodegenAPI
	private void clearSettings() {
		// Each call replaces processBlock with a new, unmapped and uncreated Delay from
		// instantiate_processBlock_xjal.
		this.processBlock = instantiate_processBlock_xjal();
	}

	@MireMexInternalCodegenAPI
	private static void getTopBlock() {
	}

	/**
	 * This constructor builds the shapes and ports but not processBlock. That field stays null
	 * until clearSettings runs, so size, countPeds and toString cannot be used before then.
	 */
	public PedExit() {
		emptyHook();
		in = new FlowchartMappedPort(this);
		out = new FlowchartMappedPort(this);
	}

	@MireMexInternalCodegenAPI
	private static void prepare() {
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		emptyStaticHook();
		// The icon is built from the click sensor object plus shape ids 11, 12, 13, 14, 23 and 25.
		this.icon.initialize_xjal(true, true, new Object[]{iconClickSensor, 11, 12, 13, 14, 23, 25});

		// init all model elements for simulation and their parameters
		initDelay(this.processBlock);

		// setup models logic
		// genericize model elements action for customization
		setupDelay(this.processBlock);
		// Mapping happens only after create, so the outer ports forward to a fully set-up Delay.
		this.in.map(this.processBlock.in);
		this.out.map(this.processBlock.out);
		// Runs after the ports are mapped, as the last step of creation.
		setupInitialConditions_xjal(PedExit.class);
	}

	/**
	 * Sets the default speed for spatial extensions.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(com.miremex.engine.AgentExtension ext) {
		// Only extensions that implement both interfaces receive the fixed speed, given in MPS.
		// Any other extension is left unchanged.
		if (ext instanceof com.miremex.engine.ExtAgentWithSpatialMetrics && ext instanceof com.miremex.engine.ExtWithSpaceType) {
			((com.miremex.engine.ExtAgentWithSpatialMetrics)ext).setSpeed(0.016666666666666666, MPS);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		// The parent starts first, and then the internal Delay is started so it can accept agents.
		super.doStart();

		// start all model elements
		this.processBlock.start();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
	}

	@MireMexInternalCodegenAPI
	private static void finish() {
	}

	public com.miremex.libraries.pedestrian.PedSink get_PedSink() {
		Agent owner = getOwner();
		// Returns the owner only when it is a PedSink. A null owner or any other owner type gives
		// null.
		if (owner instanceof com.miremex.libraries.pedestrian.PedSink) {
			return (com.miremex.libraries.pedestrian.PedSink)owner;
		}
		return null;
	}

	@Override
	public java.util.List<java.lang.Object> getEmbeddedObjects() {
		java.util.List<java.lang.Object> res = super.getEmbeddedObjects();
		// A null list from the parent is replaced with an empty LinkedList, so processBlock is
		// always appended and listed as embedded.
		if (res == null) {
			res = new java.util.LinkedList<java.lang.Object>();
		}
		res.add(this.processBlock);
		return res;
	}

	@Override
	public com.miremex.engine.AgentList<? extends com.miremex.libraries.pedestrian.PedExit> getPopulation() {
		// Narrows the parent's population to PedExit elements with an unchecked cast.
		return (com.miremex.engine.AgentList<? extends com.miremex.libraries.pedestrian.PedExit>)super.getPopulation();
	}

	@Override
	public java.util.List<? extends com.miremex.libraries.pedestrian.PedExit> agentsInRange(double distance) {
		return (java.util.List<? extends com.miremex.libraries.pedestrian.PedExit>)super.agentsInRange(distance);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// Both ports are destroyed first, then the internal Delay, and the parent last.
		this.in.onDestroy();
		this.out.onDestroy();
		this.processBlock.onDestroy();
		super.onDestroy();
	}

}
