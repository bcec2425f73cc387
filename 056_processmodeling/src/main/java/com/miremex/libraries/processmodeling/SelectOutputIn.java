/*
 * Routes each agent that arrives on the block's `in` port to one of several SelectOutputOut
 * blocks, either by weighted random choice or by a user-supplied `choice` function. The port is
 * mapped onto an inner InputBlock whose callbacks forward every agent immediately, with the
 * destination taken from `pickOutput` and the `onEnter` hook fired on entry. SelectOutputOut
 * blocks register through `addOutput` into a shared list that `prepareOutputs` freezes on the
 * first routing decision, and `resetOutputs` clears it again during create. The remaining members
 * supply the parameter table, icon shapes, click handling and editor drawing that the engine
 * queries by id or name.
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
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This block is used to distribute agents on one of its outputs in
 * accordance of the specified condition. The condition can be parameterized
 * by selecting a probabilistic condition type or by expression which returns
 * the concrete output, at which the agent will leave the block. When the
 * probabilistic condition is used, the correspondent SelectOutputOut blocks
 * should have been configured, which are associated with this block to give
 * it information about possible outputs and their probabilities.
 */
public class SelectOutputIn<T extends Agent> extends DEBlock
{
@MireMexInternalCodegenAPI
private static final long serialVersionUID = 3064843718900026419L;
/**
 * Declares the type of the distribution condition - if this is probabilistic
 * or expression selector
 */
public boolean conditionIsProbabilistic;
/**
 * Setter used when validation is requested; the early return means `onChange` fires only for a
 * real change, not for writing the same value again.
 */
public void set_conditionIsProbabilistic (boolean value) {
	if(value == conditionIsProbabilistic) return;		
	conditionIsProbabilistic = value;
	onChange();	
}

@MireMexInternalCodegenAPI
public boolean _conditionIsProbabilistic_DefaultValue_xjal() {
	return true;
}

private void resetState() {
}

@MireMexInternalCodegenAPI
private static void clearStaticState() {
}

/**
 * Selects the output on which agent should leave the block. The output is
 * selected only for SelectOutputIn with the expression selector, based on
 * the specified agent of the type that corresponds to the type of the block.
 * In all other cases this function will not be executed. Therefore the result
 * will not be used.
 */
public SelectOutputOut choice(T agent) {
	return null;
}
/**
 * This function will be invoked after entering the SelectOutputIn with the
 * agent.
 */
public void onEnter(T agent) {
}
@Override public void setParametersToDefaultValues() {
	super.setParametersToDefaultValues();
	conditionIsProbabilistic = _conditionIsProbabilistic_DefaultValue_xjal();
}
/**
 * Validated writes go through the setter so `onChange` runs, while unvalidated writes store the
 * field directly. Names not handled here fall through to the superclass.
 */
@Override public boolean setParameter(String param, Object value, boolean validate) {
	switch(param) {
		case "conditionIsProbabilistic": 
			if(validate) set_conditionIsProbabilistic((Boolean)value);
			else conditionIsProbabilistic = (Boolean)value;
			return true;
 		default: break;
	}
	return super.setParameter(param, value, validate);
}
/**
 * Reads `conditionIsProbabilistic` by name, delegating any other name to the superclass, and casts
 * the result to whatever type the caller expects.
 */
@Override public <T> T getParameter(String param) {
	Object ret;
	switch(param) {
		case "conditionIsProbabilistic": ret = conditionIsProbabilistic; break;
 		default: ret = super.getParameter(param); break;
	}
	return (T)ret;
}
@MireMexInternalCodegenAPI
 private static String [] parameterNames;
/**
 * Builds the name array once, as the superclass names followed by `conditionIsProbabilistic`, and
 * caches it in a static field that all instances of this class then share.
 */
@Override public String [] getParameterNames() {
	if(parameterNames == null) {
		ArrayList<String> tmp = new ArrayList<>(Arrays.asList(super.getParameterNames()));
		tmp.add("conditionIsProbabilistic");
		parameterNames = tmp.toArray(new String[tmp.size()]);
	}
	return parameterNames; 
}
 private boolean ready; 
 /**
  * Registered SelectOutputOut blocks in registration order; the order fixes the cumulative ranges
  * used in probabilistic selection. The list is replaced by an unmodifiable view once routing
  * starts.
  */
 private List<SelectOutputOut<?>> outputs; 
 /**
  * Scratch buffer for the per-agent weights, one slot per output. Null means the outputs have not
  * been frozen yet, which is how `prepareOutputs` tells that it still has work to do.
  */
 private double [] outputProbabilities; 
@MireMexInternalCodegenAPI
private static Map<String, IElementDescriptor> elementDescriptors = null;
@MireMexInternalCodegenAPI
private static short defaultFlags = 0;
/**
 * Created lazily from the superclass descriptors and cached statically, so it is built once per
 * class.
 */
@MireMexInternalCodegenAPI
@Override public Map<String, IElementDescriptor> getElementDesciptors() {
	if(elementDescriptors == null) {
		elementDescriptors = createElementDescriptors(super.getElementDesciptors(), SelectOutputIn.class);
	}
	return elementDescriptors;
}
/**
 * Gives the inner input block the name "input" when the engine asks for the names of embedded
 * agents.
 */
@Override public String getNameOf(Agent agent) {
	if (agent == input) return "input";
	return super.getNameOf(agent);
}
@Override public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
	return super.getAnimationSettingsOf(agent);
}
@Override public String getNameOf(AgentList<?> list) {
	return super.getNameOf(list);
}
@Override public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
	return super.getAnimationSettingsOf(list);
}
public FlowchartMappedPort in = new FlowchartMappedPort(this);
@MireMexInternalAPI
public InputBlock<T> input;
/**
 * The anonymous InputBlock never holds agents back, because `forwardImmediatelyToOutput` returns
 * true. Its destination comes from `pickOutput`, and its entry callback is routed to the
 * user-overridable `onEnter`.
 */
private InputBlock<T> createInput() 
{
	return new InputBlock<T>(getEngine(), this, null)
	{
		@Override public boolean forwardImmediatelyToOutput(T agent, boolean fromNotification) {
			return true;
		}

		@Override public OutputBlock outputBlock(T agent, boolean fromNotification) {
			return pickOutput(agent);
		}

		@Override public void onEnter(T agent, boolean fromNotification) {
			processEnter(agent);
		}
	};
}
private void attachInput(InputBlock<T> item)
{
}
@MireMexInternalCodegenAPI
private void createInputBlock(InputBlock<T> block) {
	createBlock(block);
}
private static void initializeClassDefaults() {
}
@MireMexInternalCodegenAPI
private static void createBlock(InputBlock block) {
	block.create();
}
private static boolean isEnabled() {
	return true;
}
/**
 * Picks the destination for one agent. In probabilistic mode each output reports a weight for this
 * agent, and a uniform draw in [0, total) is matched against running sums. For example, with
 * weights 1, 2, 1 the total is 4, and a draw of 2.5 passes the first sum (1) but falls below the
 * second (3), so the second output is chosen. In expression mode `choice` must return a
 * SelectOutputOut linked to this block, otherwise `error` is called.
 */
private OutputBlock pickOutput(T agent) {
	// Freezes the outputs list and allocates the weight buffer on the first call; later calls
	// return at once.
	prepareOutputs();
	T ag = agent;
	OutputBlock ret = null;
	if(conditionIsProbabilistic) {
		double totalProbability = 0.0;
		// Weights are re-queried for every agent, so they can depend on the agent's own state.
		for(int i = 0 ; i < outputProbabilities.length; i++) {
			double p = outputs.get(i).getProbabilityOf(ag);
			outputProbabilities[i] = p;
			totalProbability += p;
		}
		double rand = uniform(totalProbability);
		double acc = 0.0;
		// The last output is never tested in the loop. It takes every draw that falls past the
		// earlier running sums, which also covers floating-point rounding at the top of the range.
		int outNumsToEvaluate = outputProbabilities.length - 1;
		for(int i = 0 ; i < outNumsToEvaluate; i++) {
			acc += outputProbabilities[i];
			if(rand < acc) {
				return outputs.get(i).output;
			}
		}
		if(ret == null) {
			ret = outputs.get(outputs.size() - 1).output;
		}
	} else {
		SelectOutputOut o = choice(ag);
		// Rejects a missing choice as well as a SelectOutputOut that belongs to a different
		// SelectOutputIn.
		if(o == null || o.selectOutputIn != this) {
			String logMessageTemplate = "Invalid Output Choice for agent %s: %s. Should be SelectOutputOut connected with this SelectOutputIn block.";
			Object[] logMessageArguments = new Object[] {ag, o == null ? null : o.getFullName()};
			error(logMessageTemplate, logMessageArguments);
		}
		ret = o.output;
	}
	return ret;
}
/**
 * Bridge between the inner input block's callback and the public `onEnter` hook.
 */
final void processEnter(T agent) {
	onEnter(agent);
}
/**
 * Lists at most two outputs, then summarises the rest. With five outputs, two lines are printed
 * followed by "3 more ...".
 */
@Override public String toString() {
	String ret;
	ret = getFullName() + ": SelectOutput\n";
	ret += Messages.get(Messages.inPortCaption) + in + "\n";
	int count = 0;
	for(SelectOutputOut selectedOut : outputs) {
		if(++count <= 2) {
			ret += "  " + selectedOut.getFullName() + ": " + selectedOut.out + "\n";
		} else {
			ret += outputs.size() - 2 + " more ...\n";
			break;
		}
	}
	return ret;
}
@MireMexInternalAPI
public InPort getInPort(OutPort outitem) {
	return null;
}
/**
 * Called by SelectOutputOut blocks to register themselves. After `prepareOutputs` has wrapped the
 * list as unmodifiable, `add` throws, and that exception is reported through `error` as a late
 * connection.
 */
final void addOutput(SelectOutputOut outb) {
	try {
		outputs.add(outb);
	} catch (Exception e) {
		error("New SelectOutputOut block cannot be connected to already started SelectOutputIn block");
	}
}
/**
 * Runs its body only while `outputProbabilities` is null. An empty list is reported as an error,
 * then the list is made read-only and the buffer is sized to match, so both keep the same length.
 */
private void prepareOutputs() {
	if(outputProbabilities != null) return;
	if(outputs.isEmpty()) {
		error("Should be at least one SelectOutputOut block referencing to this block.");
	} 
	outputs = Collections.unmodifiableList(outputs);
	outputProbabilities = new double[outputs.size()];
}
/**
 * Returns the number of agents, which currently are on the input of the 
 * SelectOutputIn
 */
public int count () {
	// Delegates to the inner input block, which holds the agents currently on the input.
	return input.count();
}
@MireMexInternalCodegenAPI
@Override public int getViewAreas(Map<String, ViewArea> list) {
	if (list != null) {
		list.put("_origin_VA", _origin_VA);
	}
	return 1 + super.getViewAreas(list);
}
@MireMexInternalCodegenAPI
public boolean isPublicPresentationDefined() {
	return false;
}
public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0, 0, ViewArea.TOP_LEFT, ViewArea.SPECIFIED_ZOOM, 1, 100, 100);
@MireMexInternalCodegenAPI
@Override public boolean isEmbeddedAgentPresentationVisible(Agent object) {
	return super.isEmbeddedAgentPresentationVisible(object);
}
static {
	new Color(-11362349, true);
}
@MireMexInternalCodegenAPI
private static java.awt.Font infoFont = new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 10);
private static Color defaultColor;
/**
 * Shape ids below are the keys used by every `getShape*` switch and by `onShapeClick`; the root
 * group holds ids 1, 3, 4, 5 and 6, and the info group holds id 2.
 */
private static int clickSensorShapeId = 1;
private static int infoInShapeId = 2;
private static int infoShapeId = 3;
private static int backgroundShapeId = 4;
private static int infoButtonShapeId = 5;
private static int infoButtonLineShapeId = 6;
@MireMexInternalCodegenAPI
private static int lastShapeId = 7;
@MireMexInternalCodegenAPI
private static int[] emptyShapeGroup = new int[0];
private static int defaultShapeIndex = 0;
@MireMexInternalCodegenAPI
private static int[] rootShapeGroup = new int[] {
	1, 3, 4, 5, 6
};
private static int noShapeId = -1;
@MireMexInternalCodegenAPI
private static int[] infoShapeGroup = new int[] {
	2
};
/**
 * Point offsets for polyline shapes, relative to the shape's x and y. For example, the
 * background's four points sit 10 units around the position (50, 50) returned for id 4.
 */
@MireMexInternalCodegenAPI
private static double[] createClickSensorDx() {
	return new double[] {
		0, -9.0, 0
	};
}
@MireMexInternalCodegenAPI
private static double[] clickSensorDx = createClickSensorDx();
@MireMexInternalCodegenAPI
private static double[] createClickSensorDy() {
	return new double[] {
		0, 9.0, 18
	};
}
@MireMexInternalCodegenAPI
private static double[] clickSensorDy = createClickSensorDy();
@MireMexInternalCodegenAPI
private static double[] createBackgroundDx() {
	return new double[] {
		0, 9.999999999999996, 20, 10.000000000000004
	};
}
@MireMexInternalCodegenAPI
private static double[] backgroundDx = createBackgroundDx();
@MireMexInternalCodegenAPI
private static double[] createBackgroundDy() {
	return new double[] {
		0, -10.000000000000004, -2.4492935982947065E-15, 9.999999999999996
	};
}
@MireMexInternalCodegenAPI
private static double[] backgroundDy = createBackgroundDy();
@MireMexInternalCodegenAPI
private static double[] createInfoButtonDx() {
	return new double[] {
		0, 7.0, 0
	};
}
@MireMexInternalCodegenAPI
private static double[] infoButtonDx = createInfoButtonDx();
@MireMexInternalCodegenAPI
private static double[] createInfoButtonDy() {
	return new double[] {
		0, 7.0, 14.0
	};
}
@MireMexInternalCodegenAPI
private static double[] infoButtonDy = createInfoButtonDy();
@MireMexInternalCodegenAPI
@Override public boolean onShapeClick(int id, int itemInGroup, double cx, double cy) {
	switch(id) {
		case 1: return true;
		case 3: setCountersVisible(false); return false;
		case 5: {
			if(!isCountersVisible()) {
				setCountersVisible(true);
			} else {
				setCountersVisible(false);
			}
			return false;
		}
		default: break;
	}
	return super.onShapeClick(id, itemInGroup, cx, cy);
}
@MireMexInternalCodegenAPI
@Override public int[] getShapeGroupContent(int id) {
	switch(id) {
		case -1: return rootShapeGroup;
		case 0: return emptyShapeGroup;
		case 3: return infoShapeGroup;
		default: break;
	}
	return super.getShapeGroupContent(id);
}
@MireMexInternalCodegenAPI
@Override public String getNameOfShape(int id) {
	switch(id) {
		case 1: return "iconClickSensor";
		case 2: return "iconInfoIn";
		case 3: return "iconInfo";
		case 4: return "iconBackground";
		case 5: return "iconInfoButton";
		case 6: return "iconInfoButtonLine";
		default: break;
	}
	return super.getNameOfShape(id);
}
@MireMexInternalCodegenAPI
@Override public ShapeType getShapeType(int id) {
	switch(id) {
		case -1: return SHAPE_GROUP;
		case 0: return SHAPE_GROUP;
		case 1: return SHAPE_POLYLINE;
		case 2: return SHAPE_TEXT;
		case 3: return SHAPE_GROUP;
		case 4: return SHAPE_POLYLINE;
		case 5: return SHAPE_POLYLINE;
		case 6: return SHAPE_LINE;
		default: break;
	}
	return super.getShapeType(id);
}
@MireMexInternalCodegenAPI
@Override public boolean isShapeVisible(int id) {
	switch(id) {
		case 3: return isCountersVisible();
		default: break;
	}
	return super.isShapeVisible(id);
}
@MireMexInternalCodegenAPI
@Override public double getShapeX(int id, int itemInGroup) {
	switch(id) {
		case 1: return 60;
		case 2: return 0;
		case 3: return 50;
		case 4: return 50;
		case 5: return 61;
		case 6: return 61;
		default: break;
	}
	return super.getShapeX(id, itemInGroup);
}
@MireMexInternalCodegenAPI
@Override public double getShapeY(int id, int itemInGroup) {
	switch(id) {
		case 1: return 41;
		case 2: return 0;
		case 3: return 50;
		case 4: return 50;
		case 5: return 43;
		case 6: return 43;
		default: break;
	}
	return super.getShapeY(id, itemInGroup);
}
@MireMexInternalCodegenAPI
@Override public Color getShapeLineColor(int id, int itemInGroup) {
	switch(id) {
		case 1: return null;
		case 4: return null;
		case 5: return null;
		case 6: return UtilitiesColor.white;
		default: break;
	}
	return super.getShapeLineColor(id, itemInGroup);
}
@MireMexInternalCodegenAPI
@Override public Color getShapeFillColor(int id, int itemInGroup) {
	switch(id) {
		case 2: return UtilitiesColor.blue;
		// The background fill reflects whether any agent is currently at the `in` port.
		case 4: return IndicatorColors.byState(in.count() > 0);
		case 5: return IndicatorColors.infoButton;
		default: break;
	}
	return super.getShapeFillColor(id, itemInGroup);
}
@MireMexInternalCodegenAPI
@Override public LineStyle getShapeLineStyle(int id, int itemInGroup) {
	switch(id) {
		case 1: return LINE_STYLE_SOLID;
		case 4: return LINE_STYLE_SOLID;
		case 5: return LINE_STYLE_SOLID;
		case 6: return LINE_STYLE_SOLID;
		default: break;
	}
	return super.getShapeLineStyle(id, itemInGroup);
}
@MireMexInternalCodegenAPI
@Override public double getShapeLineDx(int id, int itemInGroup) {
	switch(id) {
		case 6: return 0;
		default: break;
	}
	return super.getShapeLineDx(id, itemInGroup);
}
@MireMexInternalCodegenAPI
@Override public double getShapeLineDy(int id, int itemInGroup) {
	switch(id) {
		case 6: return 14;
		default: break;
	}
	return super.getShapeLineDy(id, itemInGroup);
}
@MireMexInternalCodegenAPI
@Override public int getShapeNPoints(int id, int itemInGroup) {
	switch(id) {
		case 1: return 3;
		case 4: return 4;
		case 5: return 3;
		default: break;
	}
	return super.getShapeNPoints(id, itemInGroup);
}
@MireMexInternalCodegenAPI
@Override public double[] getShapePointsDx(int id, int itemInGroup) {
	switch(id) {
		case 1: return clickSensorDx;
		case 4: return backgroundDx;
		case 5: return infoButtonDx;
		default: break;
	}
	return super.getShapePointsDx(id, itemInGroup);
}
@MireMexInternalCodegenAPI
@Override public double[] getShapePointsDy(int id, int itemInGroup) {
	switch(id) {
		case 1: return clickSensorDy;
		case 4: return backgroundDy;
		case 5: return infoButtonDy;
		default: break;
	}
	return super.getShapePointsDy(id, itemInGroup);
}
@MireMexInternalCodegenAPI
@Override public Object getShapeText(int id, int itemInGroup) {
	switch(id) {
		// The info text is taken from the inner input block's own shape text, so it shows that
		// block's statistics.
		case 2: return input.getShapeText(1);
		default: break;
	}
	return super.getShapeText(id, itemInGroup);
}
@MireMexInternalCodegenAPI
@Override public java.awt.Font getShapeFont(int id, int itemInGroup) {
	switch(id) {
		case 2: return infoFont;
		default: break;
	}
	return super.getShapeFont(id, itemInGroup);
}
@MireMexInternalCodegenAPI
@Override public TextAlignment getShapeTextAlignment(int id, int itemInGroup) {
	switch(id) {
		case 2: return ALIGNMENT_RIGHT;
		default: break;
	}
	return super.getShapeTextAlignment(id, itemInGroup);
}
@MireMexInternalCodegenAPI
@Override public Object getPersistentShape(int id) {
	switch(id) {
		case 0: return null;
		default: break;
	}
	return super.getPersistentShape(id);
}
@MireMexInternalCodegenAPI
private void drawPorts(Panel pe, Graphics2D g, boolean viewer3d, boolean showOnlyTopLevel) {
	if(showOnlyTopLevel && viewer3d) return;
	drawPort(pe, g, 50, 50, -20, 0, null, (Port) in);
}
@MireMexInternalCodegenAPI
private void drawParameters(Panel pe, Graphics2D g, boolean viewer3d) {
	// Each parameter and function label is drawn only in the 2D view, at fixed coordinates that
	// `inspectParameter` repeats for hit testing.
	if(!viewer3d) drawParameter(pe, g, 100, 110, 10, 0, "conditionIsProbabilistic",
		 conditionIsProbabilistic, 0);
	if(!viewer3d) drawParameter(pe, g, 100, 130, 10, 0, "choice",
		 null, 4096);
	if(!viewer3d) drawParameter(pe, g, 100, 150, 10, 0, "onEnter",
		 null, 4096);
}
@MireMexInternalCodegenAPI
private void drawFunctions(Panel pe, Graphics2D g, boolean viewer3d) {
	if(!viewer3d) drawFunction(pe, g, 550, 350, 10, 0, "count");
}
@MireMexInternalCodegenAPI
@Override public void drawModelElements(Panel pe, Graphics2D g, boolean viewer3d, boolean showOnlyTopLevel) {
	// The superclass is always told to draw top-level only, whatever this call's own flag says.
	super.drawModelElements(pe, g, viewer3d, true);
	drawPorts(pe, g, viewer3d, showOnlyTopLevel);
	drawParameters(pe, g, viewer3d);
	drawFunctions(pe, g, viewer3d);
}
@MireMexInternalCodegenAPI
private boolean inspectParameter(Panel pe, double cx, double cy, boolean viewer3d) {
	if(!viewer3d && modelElementContains(cx, cy, 100, 110)) {
		pe.addInspect(100, 110, this, "conditionIsProbabilistic");
		return true;
	}
	return false;
}
@MireMexInternalCodegenAPI
private boolean inspectPort(Panel pe, double cx, double cy, boolean viewer3d, boolean showOnlyTopLevel) {
	if(showOnlyTopLevel && viewer3d) return false;
	if(modelElementContains(cx, cy, 50, 50)) {
		pe.addInspect(50, 50, this, "in");
		return true;
	}
	return false;
}
@MireMexInternalCodegenAPI
@Override public boolean onClickModelAt(Panel pe, double cx, double cy, int button, boolean viewer3d, boolean showOnlyTopLevel) {
	if(inspectParameter(pe, cx, cy, viewer3d))
		return true;
	if(inspectPort(pe, cx, cy, viewer3d, showOnlyTopLevel))
		return true;
	return super.onClickModelAt(pe, cx, cy, button, viewer3d, true);
}
@MireMexInternalCodegenAPI
@Override public String getNameOf(Port<?, ?> port) {
	if(port == in) return "in";
	return super.getNameOf(port);
}
/**
 * The engine-aware constructor builds the inner input block immediately. `doCreate` later creates
 * that block and maps the port onto it.
 */
public SelectOutputIn(Engine engine, Agent owner, AgentList<? extends SelectOutputIn> ownerPopulation) {
	super(engine, owner, ownerPopulation);
	initializeInput();
}
@MireMexInternalCodegenAPI
@Override public void onOwnerChanged_xjal() {
	super.onOwnerChanged_xjal();
}
@MireMexInternalCodegenAPI
@Override public void instantiateBaseStructure_xjal() {
	super.instantiateBaseStructure_xjal();
	// Rebuilds the input block after the base structure is re-instantiated, so `input` always
	// points to an InputBlock bound to the current engine.
	initializeInput();
}
@MireMexInternalCodegenAPI
private void initializeInput() {
	input = createInput();
}
@MireMexInternalCodegenAPI
private static void initializeShapes() {
}
/**
 * Default constructor method
 */
public SelectOutputIn() {
}
/** 
 * Constructor method with specified parameters 
 */
public SelectOutputIn(boolean conditionIsProbabilistic) { 
	// Marks the parameters as set so that the value passed here is treated as already supplied
	// rather than as a default.
	markParametersAreSet();
	this.conditionIsProbabilistic = conditionIsProbabilistic;
}
@MireMexInternalCodegenAPI
private static void clearStaticShapes() {
}
@MireMexInternalCodegenAPI
@Override public void doCreate() {
	super.doCreate();
	
	resetOutputs();
	
	createInputBlock(input);
	
	in.map(input.in);
	
	setupInitialConditions_xjal(SelectOutputIn.class);
	
}
@MireMexInternalCodegenAPI
public void setupExt_xjal(AgentExtension ext) {
	// Applies a speed of 1/60 in MPS units only to extensions that are both spatial-metric and
	// space-typed.
	if(ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
		(( ExtAgentWithSpatialMetrics)ext).setSpeed(1d / 60d, MPS);
	}
}
@MireMexInternalCodegenAPI
@Override public void doStart() {
	super.doStart();
	input.start();
	
}
@MireMexInternalCodegenAPI
public void setupPlainVariables_xjal() {
	
	resetOutputs();
	
}
@MireMexInternalCodegenAPI
private void resetOutputs() {
	// A new mutable list plus a null buffer puts the block back into its "not prepared" state, so
	// the next `pickOutput` re-freezes whatever outputs are registered.
	outputs = new ArrayList<SelectOutputOut<?>>();
	outputProbabilities = null;
}
@Override public List<Object> getEmbeddedObjects() {
	// Appends the inner input block to the superclass's embedded objects, creating a list if the
	// superclass returns null.
	List<Object> ret = super.getEmbeddedObjects();
	if(ret == null) {
		ret = new LinkedList<Object>();
	}
	ret.add(input);
	return ret;
}
@Override public AgentList<? extends SelectOutputIn> getPopulation() {
	return super.getPopulation();
}
/**
 * Returns list of nearby agents within given range.
 */
@Override public List<? extends SelectOutputIn> agentsInRange(double range) {
 return super.agentsInRange(range);
}
@MireMexInternalCodegenAPI
@Override public void onDestroy() {
	// Tears down the outer port first, then the inner input block, and the superclass last.
	in.onDestroy();
	
	input.onDestroy();
	
	super.onDestroy();
	
	
}

}
