/*
 * One exit branch of a selector in a discrete-event flowchart. It holds a SelectOutputIn block and
 * an inner OutputBlock that takes its input block from that selector's input. Its own out port is
 * mapped onto the inner block's out port, and onStartup registers the branch with the selector
 * through addOutput. The lifecycle runs in order: construction or instantiateBaseStructure_xjal
 * builds the inner block, doCreate configures and creates it and maps the port, doStart starts it,
 * and onDestroy tears down the port and then the inner block. The remaining overrides describe the
 * block's icon, its clickable inspect areas and its parameter list for the engine.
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

public class SelectOutputOut<T extends Agent> extends DEBlockResCompatible implements ResourceCompatibleBlock {

	/**
	 * Associated selector block.
	 */
	public SelectOutputIn selectOutputIn;

	/**
	 * Shared by every instance. getParameterNames fills it on first call and returns the cached
	 * array afterwards.
	 */
	@MireMexInternalCodegenAPI private static String[] parameterNames;

	/**
	 * Built lazily on the first getElementDesciptors call from the superclass descriptors plus
	 * this class, then reused by every instance.
	 */
	@MireMexInternalCodegenAPI private static Map<String, IElementDescriptor> elementDescriptors = null;

	@MireMexInternalCodegenAPI private static short staticState = 0;

	/**
	 * Every agent leaving this branch passes through this inner block. It is replaced by each call
	 * to initOutputBlock, so code that keeps a reference to it across
	 * instantiateBaseStructure_xjal can end up holding a stale block.
	 */
	@MireMexInternalAPI public OutputBlock<T> output;

	/**
	 * Put into the caller's map under the key "_origin_VA" by getViewAreas.
	 */
	public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0, 0, ViewArea.TOP_LEFT, ViewArea.SPECIFIED_ZOOM, 1.0, 100, 100);

	@MireMexInternalCodegenAPI private static Font infoFont = new Font("SansSerif", Font.PLAIN, 10);

	private static Color defaultColor;

	/**
	 * Shape ids 1 to 8 are the keys every shape callback below switches on. Besides these,
	 * rootShapeGroupId (-1) and defaultShapeIndex (0) act as group ids.
	 */
	private static final int iconClickSensorId = 1;

	private static final int iconInfoOutId = 2;

	private static final int iconInfoId = 3;

	private static final int iconBackgroundId = 4;

	private static final int iconInfoButtonId = 5;

	private static final int iconInfoButtonLineId = 6;

	private static final int indicatorCouldNotExitId = 7;

	private static final int iconIndicatorsId = 8;

	@MireMexInternalCodegenAPI private static int unusedShapeId = 9;

	@MireMexInternalCodegenAPI private static int[] emptyGroupContent = {};

	private static final int defaultShapeIndex = 0;

	/**
	 * Direct children of the root group. iconInfoOut sits inside the iconInfo group and
	 * indicatorCouldNotExit sits inside the iconIndicators group, so each is shown only when its
	 * parent group is shown.
	 */
	@MireMexInternalCodegenAPI private static int[] mainGroupContent = {iconClickSensorId, iconInfoId, iconBackgroundId, iconInfoButtonId, iconInfoButtonLineId, iconIndicatorsId};

	private static final int rootShapeGroupId = -1;

	@MireMexInternalCodegenAPI private static int[] infoGroupContent = {iconInfoOutId};

	@MireMexInternalCodegenAPI private static int[] indicatorGroupContent = {indicatorCouldNotExitId};

	/**
	 * Polyline point offsets relative to the shape's X/Y. For example, the click sensor is placed
	 * at (70,41) and has offsets (0,0), (9,9), (0,18), so it draws a triangle at (70,41), (79,50),
	 * (70,59).
	 */
	@MireMexInternalCodegenAPI private static double[] clickSensorDx = createClickSensorDx();

	@MireMexInternalCodegenAPI private static double[] clickSensorDy = createClickSensorDy();

	/**
	 * The background placed at (80,50) gives a diamond with corners (80,50), (70,60), (60,50),
	 * (70,40). Its right corner is the point where drawOutPort draws the port.
	 */
	@MireMexInternalCodegenAPI private static double[] backgroundDx = createBackgroundDx();

	@MireMexInternalCodegenAPI private static double[] backgroundDy = createBackgroundDy();

	/**
	 * The info button placed at (69,57) gives the triangle (69,57), (62,50), (69,43). The button
	 * line runs from (69,43) down by 14 to (69,57), along this triangle's vertical edge.
	 */
	@MireMexInternalCodegenAPI private static double[] infoButtonDx = createInfoButtonDx();

	@MireMexInternalCodegenAPI private static double[] infoButtonDy = createInfoButtonDy();

	/**
	 * External flowchart connections attach here. doCreate maps it onto output.out, so agents
	 * leaving the inner block come out through this port.
	 */
	public FlowchartMappedPort out = new FlowchartMappedPort(this);

	/**
	 * Automatically generated serial version UID
	 */
	@MireMexInternalCodegenAPI
	private final static long serialVersionUID = 3062495117880575681L;

	static {
		// the color is created but never stored
		new Color(0xFF529FD3, true);
	}

	/**
	 * The default is null, so after setParametersToDefaultValues the selector stays unset until it
	 * is assigned. If it is still null at onStartup, an error is reported there.
	 */
	@MireMexInternalCodegenAPI
	public SelectOutputIn _selectOutputIn_DefaultValue_xjal() {
		return null;
	}

	/**
	 * A same-reference assignment returns without any change handling. Otherwise the new value is
	 * stored first, then the cannot-change error is reported, and then onChange is called.
	 */
	public void set_selectOutputIn(SelectOutputIn selectOutputIn) {
		if (selectOutputIn == this.selectOutputIn) {
			return;
		}
		this.selectOutputIn = selectOutputIn;
		onChange_selectOutputIn_xjal();
		onChange();
	}

	/**
	 * Thin private wrapper that goes through the same cannot-change path as set_selectOutputIn.
	 */
	private void onChange_selectOutputIn() {
		onChange_selectOutputIn_xjal();
	}

	// selectOutputIn may not be changed at runtime
	@MireMexInternalCodegenAPI
	private void onChange_selectOutputIn_xjal() {
		error(Messages.get(Messages.PARAMETER_CANNOT_CHANGE, "selectOutputIn"));
	}

	/**
	 * Returns the choice probability for an agent when selection must be performed.
	 */
	public double probability(T agent) {
		return 1;
	}

	/**
	 * Empty hook. The inner output block's onExit calls it through handleExit for each agent that
	 * leaves this branch.
	 */
	public void onExit(T agent) {
	}

	@Override
	public void setParametersToDefaultValues() {
		// The superclass resets its own parameters first, and then this block's only parameter
		// goes back to null.
		super.setParametersToDefaultValues();
		selectOutputIn = _selectOutputIn_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String name, Object value, boolean callOnChange) {
		// With callOnChange true, the value goes through set_selectOutputIn and its change
		// handling. With false, it is assigned directly. A value that is not a SelectOutputIn
		// fails the cast, and unknown names are passed to the superclass.
		switch (name) {
			case "selectOutputIn":
				if (callOnChange) {
					set_selectOutputIn((SelectOutputIn) value);
				} else {
					selectOutputIn = (SelectOutputIn) value;
				}
				return true;

			default:
				return super.setParameter(name, value, callOnChange);
		}
	}

	@Override
	public <T> T getParameter(String name) {
		Object value;
		switch (name) {
			case "selectOutputIn":
				value = selectOutputIn;
				break;

			default:
				value = super.getParameter(name);
				break;
		}
		return (T) value;
	}

	@Override
	public String[] getParameterNames() {
		// On first use it copies the superclass names and appends "selectOutputIn" last. The
		// result is stored in the static field, so later calls skip the rebuild.
		String[] result = parameterNames;
		if (result == null) {
			List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			list.add("selectOutputIn");
			parameterNames = result = list.toArray(new String[list.size()]);
		}
		return result;
	}

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		if (elementDescriptors == null) {
			elementDescriptors = createElementDescriptors(super.getElementDesciptors(), SelectOutputOut.class);
		}
		return elementDescriptors;
	}

	@Override
	public String getNameOf(Agent agent) {
		// Compared by identity, so only this block's own inner output is named "output".
		if (agent == output) return "output";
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

	private OutputBlock<T> createOutputBlock() {
		// The anonymous subclass wires in three callbacks. instantTransmissionFromInput always
		// answers true through isReady, inputBlock resolves to the selector's input, and onExit
		// forwards to handleExit.
		return new OutputBlock<T>(getEngine(), this, null) {
			@Override
			public boolean instantTransmissionFromInput() {
				return SelectOutputOut.isReady();
			}

			@Override
			public InputBlock inputBlock() {
				return SelectOutputOut.this.getInputBlock();
			}

			@Override
			public void onExit(T agent) {
				SelectOutputOut.this.handleExit(agent);
			}
		};
	}

	/**
	 * doCreate calls this before initOutput, so the defaults are in place before the inner block
	 * is created.
	 */
	private void configureOutput(OutputBlock<T> output) {
		setOutputDefaults(output);
	}

	@MireMexInternalCodegenAPI private void initOutput(OutputBlock<T> output) {
		createOutput(output);
	}

	/**
	 * pushProtocol and allowDisconnectedOutPort are taken from the block's own default-value
	 * methods, not from anything configured on this class.
	 */
	private static void setOutputDefaults(OutputBlock output) {
		output.pushProtocol = output._pushProtocol_DefaultValue_xjal();
		output.allowDisconnectedOutPort = output._allowDisconnectedOutPort_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI private static void createOutput(OutputBlock output) {
		output.create();
	}

	private static boolean isReady() {
		return true;
	}

	/**
	 * Called by the inner block's inputBlock callback. It throws NullPointerException if
	 * selectOutputIn is unset.
	 */
	final InputBlock getInputBlock() {
		return selectOutputIn.input;
	}

	private void handleExit(T agent) {
		onExit(agent);
	}

	@Override
	public String toString() {
		// Describes the block with the selector's in port and full name, then this block's out
		// port. Because it dereferences selectOutputIn, it fails while the selector is unset.
		String result = getFullName() + ": SelectOutputOut\n";
		result += Messages.get(Messages.SELECT_OUTPUT_IN_PREFIX) + selectOutputIn.in + " (" + selectOutputIn.getFullName() + ")";
		result += Messages.get(Messages.OUT_PORT_PREFIX) + out;
		return result;
	}

	/**
	 * The cast is unchecked because T is erased here, so the agent reaches probability without a
	 * type check at this point.
	 */
	final double getProbabilityOf(Agent agent) {
		return probability((T)agent);
	}

	@Override
	@MireMexInternalAPI public InPort getInPort(Port<?,?> outPort) {
		// Only the inner block's out port has a partner: the selector input's in port. Any other
		// port yields null.
		return outPort == output.out ? selectOutputIn.input.in : null;
	}

	/**
	 * Returns the number of agents that passed through this select output.
	 */
	public int count() {
		// Delegates to the inner output block, so the count covers exactly the agents it has
		// passed.
		return output.count();
	}

	@Override
	@MireMexInternalCodegenAPI
	public int getViewAreas(Map<String, ViewArea> areas) {
		// A null map is allowed and only counts. The result is 1 for this area plus whatever the
		// superclass reports.
		if (areas != null) {
			areas.put("_origin_VA", _origin_VA);
		}
		return 1 + super.getViewAreas(areas);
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

	@MireMexInternalCodegenAPI private static double[] createClickSensorDx() {
		return new double[] {
			0,
			9,
			0,
		};
	}

	@MireMexInternalCodegenAPI private static double[] createClickSensorDy() {
		return new double[] {
			0,
			9,
			18,
		};
	}

	@MireMexInternalCodegenAPI private static double[] createBackgroundDx() {
		return new double[] {
			0,
			-9.999999999999998,
			-20,
			-10.000000000000002,
		};
	}

	@MireMexInternalCodegenAPI private static double[] createBackgroundDy() {
		return new double[] {
			0,
			10.000000000000002,
			0,
			-9.999999999999998,
		};
	}

	@MireMexInternalCodegenAPI private static double[] createInfoButtonDx() {
		return new double[] {
			0,
			-7,
			0,
		};
	}

	@MireMexInternalCodegenAPI private static double[] createInfoButtonDy() {
		return new double[] {
			0,
			-7,
			-14,
		};
	}

	/**
	 * Clicking the shown info group hides the counters, and the info button toggles them. Both
	 * return false, while the click sensor returns true. Ids not handled here go to the
	 * superclass.
	 */
	@Override@MireMexInternalCodegenAPI
	public boolean onShapeClick(int shapeId, int instanceIndex, double x, double y) {
		switch (shapeId) {
			case iconInfoId: setCountersVisible(false);
			return false;

			case iconInfoButtonId:
			if (!isCountersVisible()) {
				setCountersVisible(true);
			} else {
				setCountersVisible(false);
			}
			return false;

			case iconClickSensorId: return true;

			default: return super.onShapeClick(shapeId, instanceIndex, x, y);
		}
	}

	@Override@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int shapeId) {
		// Resolves the group tree: -1 gives the main children, 0 gives an empty group, and
		// iconInfo and iconIndicators each hold one child.
		switch (shapeId) {
			case rootShapeGroupId: return mainGroupContent;

			case defaultShapeIndex: return emptyGroupContent;

			case iconInfoId: return infoGroupContent;

			case iconIndicatorsId: return indicatorGroupContent;

			default: return super.getShapeGroupContent(shapeId);
		}
	}

	@Override@MireMexInternalCodegenAPI
	public String getNameOfShape(int shapeId) {
		switch (shapeId) {
			case iconBackgroundId: return "iconBackground";

			case iconInfoId: return "iconInfo";

			case iconInfoOutId: return "iconInfoOut";

			case iconInfoButtonId: return "iconInfoButton";

			case iconInfoButtonLineId: return "iconInfoButtonLine";

			case indicatorCouldNotExitId: return "indicatorCouldNotExit";

			case iconIndicatorsId: return "iconIndicators";

			case iconClickSensorId: return "iconClickSensor";

			default: return super.getNameOfShape(shapeId);
		}
	}

	/**
	 * These types must agree with the other callbacks. Polylines use the point arrays, the oval
	 * uses width, height and radii, and the line uses the line dx/dy.
	 */
	@Override@MireMexInternalCodegenAPI public ShapeType getShapeType(int shapeId) {
		switch (shapeId) {
			case iconInfoId:
			case rootShapeGroupId:
			case defaultShapeIndex:
			case iconIndicatorsId: return SHAPE_GROUP;

			case iconInfoOutId: return SHAPE_TEXT;

			case iconClickSensorId:
			case iconInfoButtonId:
			case iconBackgroundId: return SHAPE_POLYLINE;

			case indicatorCouldNotExitId: return SHAPE_OVAL;

			case iconInfoButtonLineId: return SHAPE_LINE;

			default: return super.getShapeType(shapeId);
		}
	}

	@Override@MireMexInternalCodegenAPI
	public boolean isShapeVisible(int shapeId) {
		switch (shapeId) {
			// The red indicator appears only while the out port reports an error. The info group,
			// and with it the count text, appears only while counters are visible.
			case indicatorCouldNotExitId: return out.isError();

			case iconInfoId: return isCountersVisible();

			default: return super.isShapeVisible(shapeId);
		}
	}

	@Override@MireMexInternalCodegenAPI
	public double getShapeX(int shapeId, int instanceIndex) {
		// Groups and the background share the anchor (80,50). The text and the oval sit at (0,0)
		// inside their parent groups.
		switch (shapeId) {
			case iconInfoId:
			case iconBackgroundId: return 80;

			case iconClickSensorId: return 70;

			case iconInfoButtonId:
			case iconInfoButtonLineId: return 69;

			case indicatorCouldNotExitId:
			case iconInfoOutId: return 0;

			case iconIndicatorsId: return 80;

			default: return super.getShapeX(shapeId, instanceIndex);
		}
	}

	@Override@MireMexInternalCodegenAPI
	public double getShapeY(int shapeId, int instanceIndex) {
		switch (shapeId) {
			case iconInfoId:
			case iconBackgroundId:
			case iconIndicatorsId: return 50;

			case iconClickSensorId: return 41;

			case iconInfoButtonId: return 57;

			case iconInfoButtonLineId: return 43;

			case indicatorCouldNotExitId:
			case iconInfoOutId: return 0;

			default: return super.getShapeY(shapeId, instanceIndex);
		}
	}

	@Override@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int shapeId, int instanceIndex) {
		switch (shapeId) {
			case iconInfoButtonId:
			case iconBackgroundId:
			case iconClickSensorId:
			// A null line colour is returned for these four shapes, so their appearance comes from
			// the fill colour.
			case indicatorCouldNotExitId: return null;

			case iconInfoButtonLineId: return UtilitiesColor.white;

			default: return super.getShapeLineColor(shapeId, instanceIndex);
		}
	}

	@Override@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int shapeId, int instanceIndex) {
		switch (shapeId) {
			case iconInfoOutId:
			return UtilitiesColor.blue;

			case iconInfoButtonId:
			return IndicatorColors.buttonColor;

			case iconBackgroundId:
			// The background colour switches once the out port count goes above zero, that is,
			// after the first agent has passed.
			return IndicatorColors.stateColor(out.count() > 0);

			case indicatorCouldNotExitId:
			return IndicatorColors.errorColor;

			default: return super.getShapeFillColor(shapeId, instanceIndex);
		}
	}

	@Override@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int shapeId, int instanceIndex) {
		switch (shapeId) {
			case iconInfoButtonLineId:
			case iconInfoButtonId:
			case iconBackgroundId:
			case indicatorCouldNotExitId:
			case iconClickSensorId: return LINE_STYLE_SOLID;

			default: return super.getShapeLineStyle(shapeId, instanceIndex);
		}
	}

	@Override@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int shapeId, int instanceIndex) {
		switch (shapeId) {
			// The oval is 12 wide and 20 high with radius 6. getShapeRadiusY reuses the X radius,
			// so both radii stay equal.
			case indicatorCouldNotExitId: return 3;

			default: return super.getShapeLineWidth(shapeId, instanceIndex);
		}
	}

	@Override@MireMexInternalCodegenAPI
	public double getShapeLineDx(int shapeId, int instanceIndex) {
		switch (shapeId) {
			case iconInfoButtonLineId: return 0;

			default: return super.getShapeLineDx(shapeId, instanceIndex);
		}
	}

	@Override@MireMexInternalCodegenAPI
	public double getShapeLineDy(int shapeId, int instanceIndex) {
		switch (shapeId) {
			case iconInfoButtonLineId: return 14;

			default: return super.getShapeLineDy(shapeId, instanceIndex);
		}
	}

	@Override@MireMexInternalCodegenAPI
	public double getShapeWidth(int shapeId, int instanceIndex) {
		switch (shapeId) {
			case indicatorCouldNotExitId: return 12;

			default: return super.getShapeWidth(shapeId, instanceIndex);
		}
	}

	@Override@MireMexInternalCodegenAPI
	public double getShapeHeight(int shapeId, int instanceIndex) {
		switch (shapeId) {
			case indicatorCouldNotExitId: return 20;

			default: return super.getShapeHeight(shapeId, instanceIndex);
		}
	}

	@Override@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int shapeId, int instanceIndex) {
		switch (shapeId) {
			case indicatorCouldNotExitId: return 6;

			default: return super.getShapeRadiusX(shapeId, instanceIndex);
		}
	}

	@Override@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int shapeId, int instanceIndex) {
		switch (shapeId) {
			case indicatorCouldNotExitId: return getShapeRadiusX(shapeId, instanceIndex);

			default: return super.getShapeRadiusY(shapeId, instanceIndex);
		}
	}

	@Override@MireMexInternalCodegenAPI
	public int getShapeNPoints(int shapeId, int instanceIndex) {
		// These point counts (3, 3, 4) must match the lengths of the arrays from the createXxx
		// methods, or drawing would read past them or stop short.
		switch (shapeId) {
			case iconClickSensorId:
			case iconInfoButtonId: return 3;

			case iconBackgroundId: return 4;

			default: return super.getShapeNPoints(shapeId, instanceIndex);
		}
	}

	@Override@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int shapeId, int instanceIndex) {
		switch (shapeId) {
			case iconClickSensorId: return clickSensorDx;

			case iconBackgroundId: return backgroundDx;

			case iconInfoButtonId: return infoButtonDx;

			default: return super.getShapePointsDx(shapeId, instanceIndex);
		}
	}

	@Override@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int shapeId, int instanceIndex) {
		switch (shapeId) {
			case iconClickSensorId: return clickSensorDy;

			case iconBackgroundId: return backgroundDy;

			case iconInfoButtonId: return infoButtonDy;

			default: return super.getShapePointsDy(shapeId, instanceIndex);
		}
	}

	@Override@MireMexInternalCodegenAPI
	public Object getShapeText(int shapeId, int instanceIndex) {
		switch (shapeId) {
			// The text is taken from the inner block's own shape text with index 1.
			case iconInfoOutId: return this.output.getShapeText(1);

			default: return super.getShapeText(shapeId, instanceIndex);
		}
	}

	@Override@MireMexInternalCodegenAPI
	public Font getShapeFont(int shapeId, int instanceIndex) {
		switch (shapeId) {
			case iconInfoOutId: return infoFont;

			default: return super.getShapeFont(shapeId, instanceIndex);
		}
	}

	@Override@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int shapeId, int instanceIndex) {
		switch (shapeId) {
			case iconInfoOutId: return ALIGNMENT_LEFT;

			default: return super.getShapeTextAlignment(shapeId, instanceIndex);
		}
	}

	@Override@MireMexInternalCodegenAPI
	public Object getPersistentShape(int shapeId) {
		switch(shapeId){
			case defaultShapeIndex:
				return null;
		}
		return super.getPersistentShape(shapeId);
	}

	@MireMexInternalCodegenAPI private void drawOutPort(Panel panel, Graphics2D g, boolean publicOnly, boolean calledFromSubclass) {
		// The port is skipped only when the call comes from a subclass and only public elements
		// are drawn. It is drawn at (80,50), the background's right corner.
		if (!calledFromSubclass || !publicOnly) {
			drawPort(panel, g, 80, 50, 10, 0, null, out);
		}
	}

	@MireMexInternalCodegenAPI
	private void drawParameters(Panel panel, Graphics2D g, boolean publicOnly) {
		// The coordinates used here must stay in step with onClickSelectOutputIn, which tests for
		// a click at the same (200,140).
		if (!publicOnly) {
			drawParameter(panel, g, 200, 140, 10, 0, "selectOutputIn", selectOutputIn, 0);
		}
		if (!publicOnly) {
			drawParameter(panel, g, 200, 100, 10, 0, "probability", null, 4096);
		}
		if (!publicOnly) {
			drawParameter(panel, g, 200, 120, 10, 0, "onExit", null, 4096);
		}
	}

	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel panel, Graphics2D g, boolean publicOnly) {
		if (!publicOnly) {
			drawFunction(panel, g, 550, 200, 10, 0, "count");
		}
	}

	@Override@MireMexInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D g, boolean publicOnly, boolean calledFromSubclass) {
		// The superclass is always told it is being called from a subclass, so it applies its own
		// publicOnly filtering in that mode.
		super.drawModelElements(panel, g, publicOnly, true);

		drawOutPort(panel, g, publicOnly, calledFromSubclass);
		drawParameters(panel, g, publicOnly);
		drawFunctions(panel, g, publicOnly);
	}

	@MireMexInternalCodegenAPI
	private boolean onClickSelectOutputIn(Panel panel, double x, double y, boolean publicOnly) {
		if (!publicOnly) {
			if(modelElementContains(x, y, 200, 140)) {
				panel.addInspect(200, 140, this, "selectOutputIn");
				return true;
			}
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean onClickOutPort(Panel panel, double x, double y, boolean publicOnly, boolean calledFromSubclass) {
		// This mirrors drawOutPort's condition, so a click can only hit the port when it has
		// actually been drawn.
		if (calledFromSubclass && publicOnly) {
			return false;
		}
		if(modelElementContains(x, y, 80, 50)) {
			panel.addInspect(80, 50, this, "out");
			return true;
		}
		return false;
	}

	@Override@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double x, double y, int modifiers, boolean publicOnly, boolean calledFromSubclass) {
		// This block's own elements are tried first, first the parameter and then the port, and
		// only then the superclass, which is called in subclass mode.
		if (onClickSelectOutputIn(panel, x, y, publicOnly)) {
			return true;
		}
		if (onClickOutPort(panel, x, y, publicOnly, calledFromSubclass)) {
			return true;
		}
		return super.onClickModelAt(panel, x, y, modifiers, publicOnly, true);
	}

	@Override@MireMexInternalCodegenAPI
	public String getNameOf(Port<?,?> port) {
		if (port == out) return "out";
		return super.getNameOf(port);
	}

	/**
	 * This constructor builds the inner output block immediately. The no-argument constructor and
	 * the one taking a selector do not, so output stays null until instantiateBaseStructure_xjal
	 * runs.
	 */
	public SelectOutputOut(Engine engine, Agent owner, AgentList<? extends SelectOutputOut > population) {
		super(engine, owner, population);
		initOutputBlock();
	}

	@Override@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}

	@Override@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		// Replaces the inner output block with a freshly built one after the base structure is
		// instantiated.
		initOutputBlock();
	}

	@MireMexInternalCodegenAPI private void initOutputBlock() {
		output = createOutputBlock();
	}

	@MireMexInternalCodegenAPI private static void initStatics() {
	}

	public SelectOutputOut() {
	}

	public SelectOutputOut(SelectOutputIn selectOutputIn) {
		// Marks the parameters as set before storing the selector.
		markParametersAreSet();
		this.selectOutputIn = selectOutputIn;
	}

	@MireMexInternalCodegenAPI private static void prepareStatics() {
	}

	@Override@MireMexInternalCodegenAPI
	public void doCreate() {
		// Order matters: defaults are set, then the inner block is created, then the out port is
		// mapped onto its port, and initial conditions are set up last.
		super.doCreate();
		configureOutput(output);
		initOutput(output);
		out.map(output.out);
		setupInitialConditions_xjal(SelectOutputOut.class);
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
		// The speed 0.016666… MPS is 1/60. It applies only when the extension has both spatial
		// metrics and a space type.
		if (ext instanceof ExtAgentWithSpatialMetrics && (Object)ext instanceof ExtWithSpaceType) {
			((ExtAgentWithSpatialMetrics)ext).setSpeed(0.016666666666666666, MPS);
		}
	}

	@Override@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		// The inner block is started after the superclass has started.
		output.start();
	}

	@Override@MireMexInternalCodegenAPI
	public void onStartup() {
		super.onStartup();
		// An unset selector is reported as a parameter-not-set error. Otherwise this branch
		// registers itself with the selector, which is how the selector learns of its outputs.
		if (selectOutputIn == null) {
			error(Messages.get(Messages.PARAMETER_NOT_SET, "selectOutputIn"));
		}
		this.selectOutputIn.addOutput(this);
	}

	@MireMexInternalCodegenAPI public void setupPlainVariables_xjal() {
	}

	@MireMexInternalCodegenAPI private static void clearStatics() {
	}

	@Override
	public List<Object> getEmbeddedObjects() {
		// The superclass may return null, in which case a new list is created. The inner output is
		// then appended so it counts as an embedded object.
		List<Object> result = super.getEmbeddedObjects();
		if(result == null) {
			result = new LinkedList<Object>();
		}
		result.add(output);
		return result;
	}

	@Override
	public AgentList<? extends SelectOutputOut > getPopulation() {
		return (AgentList<? extends SelectOutputOut >) super.getPopulation();
	}

	@Override
	public List<? extends SelectOutputOut > agentsInRange(double range) {
		return (List<? extends SelectOutputOut >)super.agentsInRange(range);
	}

	@Override
	@MireMexInternalCodegenAPI public void onDestroy() {
		// The out port is torn down first, then the inner output block, and finally the
		// superclass.
		out.onDestroy();
		output.onDestroy();
		super.onDestroy();
	}
}
