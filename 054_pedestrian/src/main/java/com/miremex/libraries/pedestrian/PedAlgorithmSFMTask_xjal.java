/*
 * Splits one movement-update step of the pedestrian simulation into slices that run as Callable
 * tasks, each advancing a contiguous range of the pedestrians held by the shared settings. The
 * slice is chosen by taskIndex and maxThreads, which arrive through the nine-argument constructor,
 * the set_ methods or setParameter. call() then walks the shared pedestrian collection and passes
 * each pedestrian in its range, with the settings' time step in seconds, to the inherited
 * updateMovement. The rest wires the two parameters into the engine's generic parameter,
 * descriptor, drawing and click-inspection machinery, adds three hidden title labels, and links
 * the task to its owning process and settings.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Internal use. Represents a background task for updating pedestrian movement in parallel.
 *
 */
public class PedAlgorithmSFMTask_xjal extends PedAlgorithmSFM_xjal implements Callable<Object> {

	/**
	 * Zero-based number of the slice this task updates; call() expects it in the range 0 to
	 * maxThreads - 1, since a larger index walks the iterator past the end.
	 */
	public int taskIndex;
	/**
	 * Number of slices the pedestrian list is split into; it must be positive, because call()
	 * divides by it and zero raises ArithmeticException.
	 */
	public int maxThreads;

	@MireMexInternalCodegenAPI
	public int _taskIndex_DefaultValue_xjal() {
		return 0;
	}

	/**
	 * A value equal to the current one is ignored, so hooks fire only on a real change; otherwise
	 * the type-specific hook receives the previous value before the generic onChange() runs.
	 */
	public void set_taskIndex(int taskIndex) {
		if (taskIndex == this.taskIndex) return;
		int oldTaskIndex = this.taskIndex;
		this.taskIndex = taskIndex;
		onChange_taskIndex_xjal(oldTaskIndex);
		onChange();
	}

	/**
	 * Reruns the hook without any value change, passing the current value where the previous one
	 * would go.
	 */
	protected void onChange_taskIndex() {
		onChange_taskIndex_xjal(this.taskIndex);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_taskIndex_xjal(int oldTaskIndex) {
	}

	@MireMexInternalCodegenAPI
	public int _maxThreads_DefaultValue_xjal() {
		return 0;
	}

	public void set_maxThreads(int maxThreads) {
		if (maxThreads == this.maxThreads) return;
		int oldMaxThreads = this.maxThreads;
		this.maxThreads = maxThreads;
		onChange_maxThreads_xjal(oldMaxThreads);
		onChange();
	}

	protected void onChange_maxThreads() {
		onChange_maxThreads_xjal(this.maxThreads);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_maxThreads_xjal(int oldMaxThreads) {
	}

	/**
	 * Defaults are assigned straight to the fields, so no change hooks run; both are 0, which
	 * leaves maxThreads unusable for call() until it is set.
	 */
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		this.taskIndex = _taskIndex_DefaultValue_xjal();
		this.maxThreads = _maxThreads_DefaultValue_xjal();
	}

	/**
	 * With calledFromOnChangeHandler true the value goes through the set_ method and fires its
	 * hooks; otherwise the field is written silently. Any Number is truncated by intValue(), so
	 * 3.7 becomes 3, and a non-Number value fails the cast. Unknown names fall through to the
	 * parent.
	 */
	public boolean setParameter(String s, Object value,boolean calledFromOnChangeHandler) {
		switch (s) {
			case "taskIndex":
				if (calledFromOnChangeHandler) set_taskIndex(((Number) value).intValue());
				else this.taskIndex = ((Number) value).intValue();
				return true;
			case "maxThreads":
				if (calledFromOnChangeHandler) set_maxThreads(((Number) value).intValue());
				else this.maxThreads = ((Number) value).intValue();
				return true;
			default: return super.setParameter(s,value,calledFromOnChangeHandler);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T getParameter(String s) {
		// Both fields are boxed as Integer, so the caller's T must accept Integer for these two
		// names; other names are resolved by the parent.
		switch (s) {
			case "taskIndex": return (T) Integer.valueOf(this.taskIndex);
			case "maxThreads": return (T) Integer.valueOf(this.maxThreads);
			default: return super.getParameter(s);
		}
	}

	@MireMexInternalCodegenAPI
	private static String[] parameterNamesCache2 = null;

	/**
	 * The list is built once from the parent's names plus the two task parameters and kept in a
	 * static field, so every instance returns the same array object and a caller that modifies it
	 * changes what later calls see.
	 */
	public String[] getParameterNames() {
		String[] result = parameterNamesCache2;
		if(result == null) {
			List<String> names = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			names.add("taskIndex");
			names.add("maxThreads");
			parameterNamesCache2 = result = names.toArray(new String[names.size()]);
		}
		return result;
	}

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptorsCache = null;

	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		// Descriptors are likewise created on first use from the parent's map and this class, then
		// shared by every instance.
		if(elementDescriptorsCache == null) elementDescriptorsCache = createElementDescriptors(super.getElementDesciptors(),PedAlgorithmSFMTask_xjal.class);
		return elementDescriptorsCache;
	}

	/**
	 * @return null
	 */
	public Object call() {

		// Integer division gives task i the range from size*i/m up to size*(i+1)/m, so slices
		// never overlap and together cover every pedestrian. For 10 pedestrians and maxThreads 4:
		// task 0 gets start 0, count 2; task 1 start 2, count 3; task 2 start 5, count 2; task 3
		// start 7, count 3, totalling 10.
		int start = settings.getPeds().size() * taskIndex / maxThreads;
		int count = settings.getPeds().size() * (taskIndex + 1) / maxThreads - start;

		// The collection is reached only through an iterator, so the task steps past the first
		// start pedestrians one by one; each task makes its own iterator, and the slices line up
		// only if every task sees the same size when computing its range.
		Iterator<?> iterator = settings.getPeds().iterator();
		while (start > 0) {
			iterator.next();
			start--;
		}
		for (int i = 0; i < count; i++) {
			// The time step is re-read from settings for each pedestrian; with an empty collection
			// count is 0 and no update runs.
			updateMovement((Agent) iterator.next(), settings.timeStep(TimeUnits.SECOND));
		}

		return null;
	}

	//##################################################################################################################
	/* Shape section */

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}

	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	@MireMexInternalCodegenAPI
	protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

	@MireMexInternalCodegenAPI
	protected static final Font _ParametersLabel_Font = new Font("SansSerif",Font.BOLD,16);

	@MireMexInternalCodegenAPI
	protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;

	@MireMexInternalCodegenAPI
	protected static final Font _VariablesLabel_Font = _ParametersLabel_Font;

	@MireMexInternalCodegenAPI
	protected static final int _ParametersLabel = 2;

	@MireMexInternalCodegenAPI
	protected static final int _FunctionsLabel = 3;

	@MireMexInternalCodegenAPI
	protected static final int _VariablesLabel = 4;

	/**
	 * Next free shape id after the three label ids 2 to 4.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 5;

	/**
	 * Appends the three label ids to the parent's presentation content; getShapeGroupContent
	 * returns this array for group 0.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] _presentation_content = joinArrays_xjal(false,false,PedAlgorithmSFM_xjal._presentation_content,new int[]{_ParametersLabel,_FunctionsLabel,_VariablesLabel});

	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int id) {
		switch(id) {
			case 0: return _presentation_content;
		}
		return super.getShapeGroupContent(id);
	}

	/**
	 * Builds the three gray, hidden section titles at x 70, 670 and 370 on y 60; every constructor
	 * calls it, so getPersistentShape and getNameOfShape_xjal have objects to return for ids 2 to
	 * 4.
	 */
	@MireMexInternalCodegenAPI
	private void accumulateNeighbourForces() {
		ParametersLabel = new ShapeText(SHAPE_DRAW_2D,false,70,60,0,0,UtilitiesColor.gray,"Parameters",_ParametersLabel_Font,ALIGNMENT_LEFT);
		ParametersLabel.setVisible(false);
		FunctionsLabel = new ShapeText(SHAPE_DRAW_2D,false,670,60,0,0,UtilitiesColor.gray,"Functions",_FunctionsLabel_Font,ALIGNMENT_LEFT);
		FunctionsLabel.setVisible(false);
		VariablesLabel = new ShapeText(SHAPE_DRAW_2D,false,370,60,0,0,UtilitiesColor.gray,"Variables",_VariablesLabel_Font,ALIGNMENT_LEFT);
		VariablesLabel.setVisible(false);
	}

	@MireMexInternalCodegenAPI
	private static void accumulateObstacleForces() {
	}

	protected ShapeText ParametersLabel;

	protected ShapeText FunctionsLabel;

	protected ShapeText VariablesLabel;

	/**
	 * Label ids map to their fields, and any other id is deferred to the parent.
	 */
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int id) {
		switch(id) {
			case _ParametersLabel: return ParametersLabel;
			case _FunctionsLabel: return FunctionsLabel;
			case _VariablesLabel: return VariablesLabel;
		}
		return super.getPersistentShape(id);
	}

	@MireMexInternalCodegenAPI
	public String getNameOfShape_xjal(Object shape) {
		// A null shape has no name; each label is compared in turn, and any exception during the
		// comparison yields null instead of asking the parent.
		if(shape == null) return null;
		try {
			String name;
			if((name = checkNameOfShape_xjal(shape,ParametersLabel,"ParametersLabel")) != null) return name;
			if((name = checkNameOfShape_xjal(shape,FunctionsLabel,"FunctionsLabel")) != null) return name;
			if((name = checkNameOfShape_xjal(shape,VariablesLabel,"VariablesLabel")) != null) return name;
		}
		catch(Exception ignored) {
			return null;
		}
		return super.getNameOfShape_xjal(shape);
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -8599472627683407447L;

	//##################################################################################################################
	/* Draw section */

	@MireMexInternalCodegenAPI
	private void drawParameters(Panel panel, Graphics2D g, boolean presentationMode) {
		// Both parameters are drawn only outside presentation mode, at the same points inspectAt
		// hit-tests, so moving one requires moving the other.
		if(!presentationMode) drawParameter(panel,g,100,440,10,0,"taskIndex",taskIndex,0);
		if(!presentationMode) drawParameter(panel,g,100,460,10,0,"maxThreads",maxThreads,0);
	}

	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel panel, Graphics2D g, boolean presentationMode) {
		if(!presentationMode) drawFunction(panel,g,700,390,10,0,"call");
	}

	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D g, boolean runtimeMode, boolean redrawAll) {
		// runtimeMode is passed on as presentationMode, so these parameter and function entries
		// appear only when not running; the parent is always told to redraw everything, whatever
		// redrawAll holds.
		super.drawModelElements(panel,g,runtimeMode,true);
		drawParameters(panel,g,runtimeMode);
		drawFunctions(panel,g,runtimeMode);
	}

	//##################################################################################################################
	/* Inspect section */

	@MireMexInternalCodegenAPI
	private boolean inspectAt(Panel panel, double x, double y, boolean presentationMode) {
		// Hit-tests the coordinates drawParameters uses and registers an inspection for the
		// matching parameter; the first hit wins.
		if(!presentationMode && modelElementContains(x,y,100,440)) {
			panel.addInspect(100,440,this,"taskIndex");
			return true;
		}
		else if(!presentationMode && modelElementContains(x,y,100,460)) {
			panel.addInspect(100,460,this,"maxThreads");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double x, double y, int modifiers, boolean presentationMode, boolean redrawAll) {
		// A click on this class's own parameters is handled here first; only otherwise does the
		// parent get the click, always with redrawAll set.
		if(inspectAt(panel,x,y,presentationMode)) return true;
		return super.onClickModelAt(panel,x,y,modifiers,presentationMode,true);
	}

	/**
	 * Labels are created after the parent constructor; taskIndex and maxThreads keep Java's zero
	 * defaults until set.
	 */
	public PedAlgorithmSFMTask_xjal(Engine root, Agent owner, AgentList<? extends PedAlgorithmSFMTask_xjal> population) {
		super(root,owner,population);
		accumulateNeighbourForces();
	}

	/** @exclude */
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}

	/** @exclude */
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
	}

	@MireMexInternalCodegenAPI
	private void applyFormationForce() {
	}

	@MireMexInternalCodegenAPI
	private static void updateVelocity() {
	}

	public PedAlgorithmSFMTask_xjal() {
		accumulateNeighbourForces();
	}

	/**
	 * Passes the seven movement arguments to the parent and assigns the slice fields directly, so
	 * no change hooks fire during construction.
	 */
	public PedAlgorithmSFMTask_xjal(double _radius_, double _comfortableSpeed_, PedSettings _settings_, double _pedestrianDensity_, double _maximumVelocity_, double _maximumAcceleration_, double _maximumAngularVelocity_,int taskIndex,int maxThreads) {
		super(_radius_,_comfortableSpeed_,_settings_,_pedestrianDensity_,_maximumVelocity_,_maximumAcceleration_,_maximumAngularVelocity_);
		accumulateNeighbourForces();
		this.taskIndex = taskIndex;
		this.maxThreads = maxThreads;
	}

	/** @exclude */
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void doCreate() {
		// Parent creation runs before this class's initial conditions are applied.
		super.doCreate();
		setupInitialConditions_xjal(PedAlgorithmSFMTask_xjal.class);
	}

	/** @exclude */
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
		// A speed is set only when the extension implements both interfaces; any other extension
		// is left unchanged.
		if(ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) ((ExtAgentWithSpatialMetrics) ext).setSpeed(1d/60,MPS);
	}

	/** @exclude */
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
	}

	/** @exclude */
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
	}

	@MireMexInternalCodegenAPI
	private static void updateStopReason() {
	}

	/**
	 * Returns AgentOwner object.
	 *
	 */

	public com.miremex.libraries.pedestrian.PedAlgorithmSFMProcess_xjal get_PedAlgorithmSFMProcess_xjal() {
		Agent owner = getOwner();
		// The owner is returned only when it is that process type, else null.
		if(owner instanceof com.miremex.libraries.pedestrian.PedAlgorithmSFMProcess_xjal) return (com.miremex.libraries.pedestrian.PedAlgorithmSFMProcess_xjal) owner; else return null;
	}

	/**
	 * Returns settings object.
	 *
	 */

	public com.miremex.libraries.pedestrian.PedSettings get_PedSettings() {
		// Null whenever the owner is not that process or the process has no settings; call() does
		// not use this and reads the inherited settings field instead.
		PedAlgorithmSFMProcess_xjal owner;
		if((owner = get_PedAlgorithmSFMProcess_xjal()) != null) {
			com.miremex.libraries.pedestrian.PedSettings result;
			if((result = owner.get_PedSettings()) != null) return result;
		}
		return null;
	}

	/** @exclude */
	@com.miremex.engine.MireMexInternalCodegenAPI
	public AgentList<? extends PedAlgorithmSFMTask_xjal> getPopulation() {
		// Narrows the parent's population by an unchecked cast, so its elements must really be
		// tasks of this type.
		return (AgentList<? extends PedAlgorithmSFMTask_xjal>) super.getPopulation();
	}

	public List<? extends PedAlgorithmSFMTask_xjal> agentsInRange(double range) {
		// Same unchecked narrowing for the agents found within range.
		return (List<? extends PedAlgorithmSFMTask_xjal>) super.agentsInRange(range);
	}

	@com.miremex.engine.MireMexInternalCodegenAPI
	public boolean isLoggingToDB(final LoggingType type) {
		// Reports false for every logging type.
		return false;
	}
}
