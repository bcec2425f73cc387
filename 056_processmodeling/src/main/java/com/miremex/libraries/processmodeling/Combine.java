/*
 * Two-input flowchart block: it waits for one agent on each input, then sends one combined agent
 * to its output, which is the first input's agent, the second's, or one built by newEntity, as
 * combineMode decides. Inner InputBlocks call back into canAcceptInput1/2 and enterInput1/2, which
 * fill the entity1 and entity2 slots and call combineEntities once both are set. The inner Enter
 * runs exitEntity when the result goes on, and destroyEntities then disposes of the inputs that
 * were not reused, clears the slots and polls both inputs for waiting agents. suspendedAgents and
 * entityCPending hold back the hand-off to the output until every held agent is resumed. The rest
 * covers parameter access, icon shapes, and diagram drawing and inspection, and createPorts must
 * run before doCreate maps and creates the inner blocks.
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
import com.miremex.engine.markup.AnimationStaticLocationProvider;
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
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/*
 * Combine block.
 */
public class Combine<T1 extends Agent, T2 extends Agent, T extends Agent> extends DEBlock {

	/**
	 * Combine mode.
	 */
	public static enum CombineMode { NEW, ENTITY1, ENTITY2 }
	/**
	 * Read only inside combineEntities, so a change affects the next combination, not one already
	 * made. A null mode makes the switch there throw NullPointerException.
	 */
	public CombineMode combineMode;
	
	/**
	 * Placement targets for agents arriving on input 1, on input 2, and for the combined agent.
	 * Each is used only when non-null, so the default null leaves positions alone.
	 */
	public AnimationStaticLocationProvider entityLocation1;
	public AnimationStaticLocationProvider entityLocation2;
	public AnimationStaticLocationProvider entityLocation;
	/**
	 * addToCustomPopulation and pushProtocol are also copied into the output Enter block, on
	 * create and by their setters. restoreEntityLocationOnExit is passed to every attachLocation
	 * call made here.
	 */
	public boolean addToCustomPopulation;
	public boolean pushProtocol;
	public boolean restoreEntityLocationOnExit;
	
	/**
	 * Shared by all instances: filled on the first getParameterNames call and returned unchanged
	 * afterwards.
	 */
	@MireMexInternalCodegenAPI private static String[] parameterNames;

	/**
	 * Waiting input agents. Each slot stays set after combining until destroyEntities or remove
	 * clears it, and while it is set that input stays closed.
	 */
	private T1 entity1;
	private T2 entity2;
	private int entryCount;
	private int exitCount;
	/**
	 * Newly created entity or entity1 or entity2 or null.
	 */
	public T entityC;

	/**
	 * Same objects as the enum constants; drawVariables and inspectVariables expose them on the
	 * diagram as variables.
	 */
	public static final CombineMode NEW = CombineMode.NEW;
	public static final CombineMode ENTITY1 = CombineMode.ENTITY1;
	public static final CombineMode ENTITY2 = CombineMode.ENTITY2;
	
	//------------------------------------------------------------------------------------------------------
	// Internal
	//------------------------------------------------------------------------------------------------------
	
	private LinkedHashSet<Agent> suspendedAgents = new LinkedHashSet<Agent>();
	/**
	 * True only while a combined agent exists but was not handed to output, because the suspended
	 * set (insertion-ordered, no duplicates) was non-empty when combining. resume clears it and
	 * calls output.take once that set empties, and destroyEntities also clears it.
	 */
	private boolean entityCPending;
	
	@MireMexInternalCodegenAPI private static short staticFlags = 0;
	
	/** Flowchart port, connected to the input2 block. */
	public FlowchartMappedPort in2 = new FlowchartMappedPort(this);		
	/** Flowchart port, connected to the output block. */
	public FlowchartMappedPort out = new FlowchartMappedPort(this);	
	/** Flowchart port, connected to the input1 block. */
	public FlowchartMappedPort in1 = new FlowchartMappedPort(this);
	
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 9187110477806153L;
	
	//------------------------------------------------------------------------------------------------------
	// Internal. Ports
	//------------------------------------------------------------------------------------------------------
	
	/** 
	 * First source port for entities that will be used for creating new entity.
	 */
	@MireMexInternalAPI 
	public InputBlock<T1> input1;

	/** 
	 * Second source port for entities, that will be used for creating new entity.
	 */
	@MireMexInternalAPI 
	public InputBlock<T2> input2;

	/**
	 * Combine output port.
	 */
	@MireMexInternalAPI 
	public Enter<T> output;

	//------------------------------------------------------------------------------------------------------
	// Default Values and static content
	//------------------------------------------------------------------------------------------------------
	
	@MireMexInternalCodegenAPI private static Font in1Font;
	/**
	 * The chained assignment sets in1Font while outFont is initialized. in2Font is declared later,
	 * so static initialization order gives it the same non-null Font; moving its declaration above
	 * this line would leave it null.
	 */
	@MireMexInternalCodegenAPI private static Font outFont = in1Font = new Font("SansSerif", Font.PLAIN, 10);
	@MireMexInternalCodegenAPI private static Font in2Font = in1Font;
	private static Color defaultColor1 = new Color(-8740391, true);
	private static Color defaultColor2 = new Color(-8740391, true);
	private static Color defaultColor3 = new Color(-8740391, true);
	
	/**
	 * Shape ids switched on by every getShape* method. They must stay distinct from the group ids
	 * 0 and -1 below and match the id lists in the group content arrays.
	 */
	private static final int clickSensorShape = 1; // PolyLine Closed
	private static final int infoIn1Shape = 2; // Text 
	private static final int infoOutShape = 3; // Text 
	private static final int infoIn2Shape = 4; // Text 
	private static final int infoShape = 5; // GroupShape 
	private static final int backgroundShape = 6; // PolyLine Closed
	private static final int barUtilization1Shape = 7; // Rectangle
	private static final int barUtilization2Shape = 8; // PolyLine Closed 
	private static final int infoButtonShape = 9; // PolyLine Closed 
	private static final int infoButtonLineShape = 10; // Line 
	private static final int decoratorIn1Shape = 11; // Oval
	private static final int decoratorOutShape = 12; // Oval
	private static final int indicatorCouldNotExitShape = 13; // Oval
	private static final int decoratorIn2Shape = 14; // Oval
	private static final int iconIndicatorsShape = 15; // GroupShape
	
	@MireMexInternalCodegenAPI private static int extraShape = 16;
	
	@MireMexInternalCodegenAPI private static int[] emptyGroupContent = new int[0]; 
	private static final int defaultShape = 0;
	/**
	 * Children of the top group (-1): the sensor, the info group, the background, both bars, the
	 * info button and its line, and the indicators group. Shapes 2 to 4 and 11 to 14 are reached
	 * only through groups 5 and 15.
	 */
	@MireMexInternalCodegenAPI private static int[] topGroupContent = new int[] {1, 5, 6, 7, 8, 9, 10, 15}; 
	private static final int undefinedShape = -1; /*top*/
	@MireMexInternalCodegenAPI private static int[] infoGroupContent = new int[] {2, 3, 4}; 
	@MireMexInternalCodegenAPI private static int[] indicatorsGroupContent = new int[] {11, 12, 13, 14};
	/**
	 * Polyline offsets built once per class. Their lengths (5, 5, 6, 6, 5, 5, 4, 4) must agree
	 * with the counts in getShapeNPoints.
	 */
	@MireMexInternalCodegenAPI private static double[] clickSensorDx = buildClickSensorDx();
	@MireMexInternalCodegenAPI private static double[] clickSensorDy = buildClickSensorDy();
	@MireMexInternalCodegenAPI private static double[] backgroundDx = buildBackgroundDx();
	@MireMexInternalCodegenAPI private static double[] backgroundDy = buildBackgroundDy();
	@MireMexInternalCodegenAPI private static double[] barUtilization2Dx = buildBarUtilization2Dx();
	@MireMexInternalCodegenAPI private static double[] barUtilization2Dy = buildBarUtilization2Dy();
	@MireMexInternalCodegenAPI private static double[] infoButtonDx = buildInfoButtonDx();
	@MireMexInternalCodegenAPI private static double[] infoButtonDy = buildInfoButtonDy();
	
	//------------------------------------------------------------------------------------------------------
	// Methods
	//------------------------------------------------------------------------------------------------------
	
	/**
	 * Returns value to initialize parameter combineMode
	 */
	@MireMexInternalCodegenAPI
	public CombineMode _combineMode_DefaultValue_xjal() {
		// NEW is the default, so an unconfigured block asks newEntity for a third agent.
		return NEW;
	}
	
	public void set_combineMode(CombineMode v) {
		// The same-value guard skips onChange on repeated sets. No update step follows, because
		// combineEntities reads the field each time it runs.
		if (v == combineMode) return;
		combineMode = v;
		onChange();
	}

	private void onModeChanged() { }
	
	@MireMexInternalCodegenAPI
	private static void initStatic() { }
	
	/**
	 * The default builds a bare Agent. combineEntities casts the result to T unchecked, so an
	 * override must return a T, or the error only surfaces later where the agent is used as T. If
	 * an override returns one of the two inputs, the initialization step in combineEntities is
	 * skipped for it.
	 */
	public Agent newEntity(T1 thisEntity1, T2 thisEntity2) {
		return new Agent();
	}
	
	/**
	 * Returns value to initialize parameter entityLocation1
	 */
	@MireMexInternalCodegenAPI
	public AnimationStaticLocationProvider _entityLocation1_DefaultValue_xjal() {
		return null;
	}
	
	public void set_entityLocation1(AnimationStaticLocationProvider v) {
		// Unlike set_combineMode, this prepares the new location through updateEntityLocation1
		// before notifying. setParameter with notify false skips this preparation.
		if (v == entityLocation1) return;
		entityLocation1 = v;
		updateEntityLocation1();
		onChange();
	}
	
	private void resetEntityLocation1() {
		updateEntityLocation1();
	}
	
	@MireMexInternalCodegenAPI
	private void updateEntityLocation1() {
		TransferExt.prepareLocation(this.entityLocation1);
	}
	
	/**
	 * Returns value to initialize parameter entityLocation2
	 */
	@MireMexInternalCodegenAPI
	public AnimationStaticLocationProvider _entityLocation2_DefaultValue_xjal() {
		return null;
	}
	
	public void set_entityLocation2(AnimationStaticLocationProvider v) {
		if (v == entityLocation2) return;
		entityLocation2 = v;
		updateEntityLocation2();
		onChange();
	}
	
	private void resetEntityLocation2() {
		updateEntityLocation2();
	}
	
	@MireMexInternalCodegenAPI
	private void updateEntityLocation2() {
		TransferExt.prepareLocation(this.entityLocation2);
	}
	
	/**
	 * Returns value to initialize parameter entityLocation
	 */
	@MireMexInternalCodegenAPI
	public AnimationStaticLocationProvider _entityLocation_DefaultValue_xjal() {
		return null;
	}
	
	public void set_entityLocation(AnimationStaticLocationProvider v) {
		if (v == entityLocation) return;
		entityLocation = v;
		updateEntityLocation();
		onChange();
	}
	
	private void resetEntityLocation() {
		updateEntityLocation();
	}
	
	@MireMexInternalCodegenAPI
	private void updateEntityLocation() {
		TransferExt.prepareLocation(this.entityLocation);
	}
	
	/**
	 * Returns value to initialize parameter addToCustomPopulation
	 */
	@MireMexInternalCodegenAPI
	public boolean _addToCustomPopulation_DefaultValue_xjal() {
		return false;
	}
	
	public void set_addToCustomPopulation(boolean v) {
		// Also pushes the new value to the output block through updateAddToCustomPopulation, so
		// both copies agree.
		if (v == addToCustomPopulation) return;
		addToCustomPopulation = v;
		updateAddToCustomPopulation();
		onChange();
	}
	
	private void resetAddToCustomPopulation() {
		updateAddToCustomPopulation();
	}
	
	@MireMexInternalCodegenAPI
	private void updateAddToCustomPopulation() {
		boolean v = this.addToCustomPopulation;
		this.output.set_addToCustomPopulation(v);
	}
	
	/**
	 * Called from combineEntities only when addToCustomPopulation is true and NEW produced a third
	 * agent, and from the output's population callback through populationOf. The default null
	 * supplies no custom population.
	 */
	public AgentList population(T thisEntityC, T1 thisEntity1, T2 thisEntity2) {
		return null;
	}

	/**
	 * Returns value to initialize parameter pushProtocol
	 */
	@MireMexInternalCodegenAPI
	public boolean _pushProtocol_DefaultValue_xjal() {
		return false;
	}
	
	public void set_pushProtocol(boolean v) {
		if (v == pushProtocol) return;
		pushProtocol = v;
		updatePushProtocol();
		onChange();
	}
	
	private void resetPushProtocol() {
		updatePushProtocol();
	}
	
	@MireMexInternalCodegenAPI
	private void updatePushProtocol() {
		// Keeps the output's copy in step. applyOutputParams also copies it once, before output is
		// created.
		boolean v = this.pushProtocol;
		this.output.set_pushProtocol(v);
	}
	
	/**
	 * Returns value to initialize parameter restoreEntityLocationOnExit
	 */
	@MireMexInternalCodegenAPI
	public boolean _restoreEntityLocationOnExit_DefaultValue_xjal() {
		// Defaults to true, unlike the other two flags.
		return true;
	}
	
	public void set_restoreEntityLocationOnExit(boolean v) {
		// Only later attachLocation calls see the new value; locations already attached keep the
		// flag they were given.
		if (v == restoreEntityLocationOnExit) return;
		restoreEntityLocationOnExit = v;
		onChange();
	}
	
	private void onRestoreLocationChanged() { }

	@MireMexInternalCodegenAPI
	private static void initStaticParams() { }
	
	/**
	 * Action executed when entity is entering Combine, after this entity is saved to the {@link #entity1} field.
	 */
	public void onEnter1(T1 enteredAgent) { /* override */ }
	
	/**
	 * Action executed when entity is entering Combine, after this entity is saved to the {@link #entity2} field.
	 */
	public void onEnter2(T2 enteredAgent) { /* override */ }
	
	/**
	 * Action executed when the new entity is exiting the Combine.
	 */
	public void onExit(T exitedAgent, T1 exitedAgent1, T2 exitedAgent2) { /* override */ }
	
	//------------------------------------------------------------------------------------------------------
	// Engine callbacks
	//------------------------------------------------------------------------------------------------------
	
	/**
	 * The block initialization function. Do not call this directly.
	 */
	public void setParametersToDefaultValues() {
		// Parent defaults go first, then each own parameter takes its _DefaultValue_xjal result.
		// Fields are assigned directly, so the output block is not updated here.
		super.setParametersToDefaultValues();
		
		this.combineMode = _combineMode_DefaultValue_xjal();
		this.entityLocation1 = _entityLocation1_DefaultValue_xjal();
		this.entityLocation2 = _entityLocation2_DefaultValue_xjal();
		this.entityLocation = _entityLocation_DefaultValue_xjal();
		this.addToCustomPopulation = _addToCustomPopulation_DefaultValue_xjal();
		this.pushProtocol = _pushProtocol_DefaultValue_xjal();
		this.restoreEntityLocationOnExit = _restoreEntityLocationOnExit_DefaultValue_xjal();
	}
	
	public boolean setParameter(String paramName, Object value, boolean notify) {
		// With notify true the setter runs, with its equality guard, update hook and onChange.
		// With notify false only the field changes, so the output keeps its old flag copies and
		// locations are not prepared. A value of the wrong type throws ClassCastException, and a
		// null Boolean throws NullPointerException on unboxing. Unknown names return the parent's
		// result.
		switch(paramName) {
		case "combineMode":
			if (notify) set_combineMode((CombineMode)value);
			else this.combineMode = (CombineMode)value;
			return true;
		case "entityLocation1":
			if (notify) set_entityLocation1((AnimationStaticLocationProvider)value);
			else this.entityLocation1 = (AnimationStaticLocationProvider)value;
			return true;
		case "entityLocation2":
			if (notify) set_entityLocation2((AnimationStaticLocationProvider)value);
			else this.entityLocation2 = (AnimationStaticLocationProvider)value;
			return true;
		case "entityLocation":
			if (notify) set_entityLocation((AnimationStaticLocationProvider)value);
			else this.entityLocation = (AnimationStaticLocationProvider)value;
			return true;
		case "addToCustomPopulation":
			if (notify) set_addToCustomPopulation((Boolean)value);
			else this.addToCustomPopulation = (Boolean)value;
			return true;
		case "pushProtocol":
			if (notify) set_pushProtocol((Boolean)value);
			else this.pushProtocol = (Boolean)value;
			return true;
		case "restoreEntityLocationOnExit":
			if (notify) set_restoreEntityLocationOnExit((Boolean)value);
			else this.restoreEntityLocationOnExit = (Boolean)value;
			return true;
		default:
			return super.setParameter(paramName, value, notify);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T getParameter(String paramName) {
		switch(paramName) {
		case "combineMode":
			return (T)combineMode;
		case "entityLocation1":
			return (T)entityLocation1;
		case "entityLocation2":
			return (T)entityLocation2;
		case "entityLocation":
			return (T)entityLocation;
		case "addToCustomPopulation":
			return (T)Boolean.valueOf(addToCustomPopulation);
		case "pushProtocol":
			return (T)Boolean.valueOf(pushProtocol);
		case "restoreEntityLocationOnExit":
			return (T)Boolean.valueOf(restoreEntityLocationOnExit);
		default:
			return super.getParameter(paramName);
		}
	}
	
	public String[] getParameterNames() {
		// Builds the parent names followed by the seven own names in this order. If the parent
		// lists 2 names, the array holds 9, with combineMode at index 2. The static cache means
		// every instance gets the same array.
		if (parameterNames == null) {
			List<String> parent = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			parent.add("combineMode");
			parent.add("entityLocation1");
			parent.add("entityLocation2");
			parent.add("entityLocation");
			parent.add("addToCustomPopulation");
			parent.add("pushProtocol");
			parent.add("restoreEntityLocationOnExit");
			parameterNames = new String[parent.size()];
			parameterNames = parent.toArray(parameterNames);
		}
		return parameterNames;
	}
		
	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		// Built once from the parent's map for Combine.class and cached statically for all
		// instances.
		if (elementDescriptors == null) {
			elementDescriptors = createElementDescriptors(super.getElementDesciptors(), Combine.class);
		}
		return elementDescriptors;
	}
	
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = null;

	public String getNameOf(Agent el) {
		// Compares identity against the three inner blocks; any other agent is named by the
		// parent.
		if (el == input1) return "input1";
		else if (el == input2) return "input2";
		else if (el == output) return "output";
		return super.getNameOf(el);
	}

	public AgentAnimationSettings getAnimationSettingsOf(Agent el) {
		return super.getAnimationSettingsOf(el);
	}
	
	public String getNameOf(AgentList<?> el) {
		return super.getNameOf(el);
	}
	
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> el) {
		return super.getAnimationSettingsOf(el);
	}
	
	//------------------------------------------------------------------------------------------------------
	// Ports
	//------------------------------------------------------------------------------------------------------
	
	private InputBlock<T1> createInput1() {
		// receiveImmediately admits an agent only while slot 1 and the combined slot are both
		// empty. isOpen always answers true, and onEnter routes the agent to enterInput1.
		InputBlock<T1> b = new InputBlock<T1>(getEngine(), this, null) {
			
			public boolean receiveImmediately(T1 agent, boolean fromNotification)  { return Combine.this.canAcceptInput1(); }

			public boolean isOpen()  { return Combine.this.allowInput1(); }

			public void onEnter(T1 agent, boolean fromNotification)  { Combine.this.enterInput1(agent); }
		};
		return b;
	}

	private void onInput1Created(InputBlock<T1> b) { }
	
	@MireMexInternalCodegenAPI
	private void initInput1(InputBlock<T1> b) {
		createInput1Block(b);
	}

	private static void resetStaticInput1() {
	}
	
	@MireMexInternalCodegenAPI
	private static void createInput1Block(InputBlock b) {
		b.create();
	}
	
	/**
	 * Mirror of createInput1 for slot 2.
	 */
	private InputBlock<T2> createInput2() {
		InputBlock<T2> b = new InputBlock<T2>(getEngine(), this, null) {
			
			public boolean receiveImmediately(T2 agent, boolean fromNotification)  { return Combine.this.canAcceptInput2(); }
			
			public boolean isOpen()  { return Combine.this.allowInput2(); }
			
			public void onEnter(T2 entity, boolean fromNotification)  { Combine.this.enterInput2(entity); }
		};
		return b;
	}

	private void onInput2Created(InputBlock<T2> b) { }
	
	@MireMexInternalCodegenAPI
	private void initInput2(InputBlock<T2> b) {
		createInput2Block(b);
	}

	private static void resetStaticInput2() {
	    /* no-op */
	}
	
	@MireMexInternalCodegenAPI
	private static void createInput2Block(InputBlock b) {
		b.create();
	}
	
	private Enter<T> createOutput() {
		// population goes to the user hook through populationOf. Enter's onEnter callback runs
		// exitEntity, which ends the cycle, and onRemove discards the held inputs through
		// clearEntities.
		Enter<T> b = new Enter<T>(getEngine(), this, null) {
			public AgentList population(T agent)  { return Combine.this.populationOf(agent); }
			public void onEnter(T agent)  { Combine.this.exitEntity(); }
			public void onRemove(T agent)  { Combine.this.clearEntities(); }
		};
		return b;
	}

	private void configureOutput(Enter<T> b) {
		// Must run before initOutput so the Enter is created with this block's flag values (see
		// doCreate).
		applyOutputParams(b);
	}
	
	@MireMexInternalCodegenAPI
	private void initOutput(Enter<T> b) {
		createOutputBlock(b);
	}
	
	@MireMexInternalCodegenAPI
	private static void createOutputBlock(Enter b) {
		b.create();
	}

	@SuppressWarnings("unchecked")
	private void applyOutputParams(Enter<T> b) {
		// The location settings take the Enter's own defaults, while the two flags are copied from
		// this block.
		b.locationType = b._locationType_DefaultValue_xjal();
		b.locationXYZInNetwork = b._locationXYZInNetwork_DefaultValue_xjal();
		b.addToCustomPopulation = addToCustomPopulation;
		b.pushProtocol = pushProtocol;
	}
		
	//------------------------------------------------------------------------------------------------------
	// Callbacks for flow events
	//------------------------------------------------------------------------------------------------------
	
	final boolean canAcceptInput1() {
		// Slot 1 admits only when it is free and no combined agent exists. For example, after
		// remove clears entity1 while entityC is still set, input 1 stays closed until
		// destroyEntities clears entityC.
		return (entity1 == null && entityC == null);
	}

	private static boolean allowInput1() {
		return true;
	}
	
	private void enterInput1(T1 thisEntity) {
		// The agent is stored and placed, then onEnter1 runs, then combining happens if slot 2 is
		// already full. So onEnter1 sees entity1 set, and of two arrivals only the second triggers
		// combining.
		setEntity1(thisEntity);
		onEnter1(thisEntity);
		if(entity2 != null) {
			combineEntities();
		}
	}
	
	final boolean canAcceptInput2() {
		return (entity2 == null && entityC == null);
	}

	private static boolean allowInput2() {
		return true;
	}
	
	private void enterInput2(T2 thisEntity) {
		// Same sequence as enterInput1, for slot 2.
		setEntity2(thisEntity);
		onEnter2(thisEntity);
		if(entity1 != null) {
			combineEntities();
		}
	}
	
	private AgentList populationOf(T thisEntityC) {
		return population(thisEntityC, entity1, entity2);
	}

	final void exitEntity() {
		// onExit runs before destroyEntities, so it still receives entity1 and entity2 non-null.
		// Afterwards the inputs that were not reused are destroyed and all slots clear.
		onAgentEvent(entityC);
		onExit(entityC, entity1, entity2);
		destroyEntities();
	}
	
	final void clearEntities() {
		// Used when the combined agent is removed from output. Unlike exitEntity, it skips
		// onAgentEvent and onExit.
		destroyEntities();
	}
	
	@SuppressWarnings("unchecked")
	private void combineEntities() {
			// ENTITY1 and ENTITY2 reuse an input as the result, with an unchecked cast. NEW asks
			// newEntity and, only if it returned a third agent, initializes it (into
			// population(...) when the flag is set), moves it into this block and attaches
			// entityLocation with the restore flag. An unknown mode is reported through error.
			switch(combineMode) {
			case ENTITY1:
				entityC = (T)entity1;
				break;
			case ENTITY2:
				entityC = (T)entity2;
				break;
			case NEW:
				entityC = (T)newEntity(entity1, entity2);
				if (entityC != entity1 && entityC != entity2) {
					AgentList population = addToCustomPopulation ? population(entityC, entity1, entity2) : null;
					Source.initializeNewEntity(entityC, population, this);
					EntityExtension ext = (EntityExtension)entityC.ext(TransferExt.ProcessModelKeys);
					ext.moveToBlock(getFlowchartBlockRepresentative(entityC));
					TransferExt.attachLocation(ext, entityLocation, restoreEntityLocationOnExit);
				}
				break;
			default:
				this.error(Messages.get(Messages.unknownCombineModeError, combineMode));				
		}
			
		// Placement applies to the result in every mode. With ENTITY1 and both location parameters
		// set, the input agent is moved from entityLocation1 to entityLocation.
		if(entityLocation != null) {
			TransferExt.placeAt(entityC, entityLocation.getPosition(0, 1, null));
		}
		// The hand-off is deferred while any held agent is suspended; resume performs the take
		// later.
		if(suspendedAgents.isEmpty()) {
			output.take(entityC);
		} else {
			entityCPending = true;
		}
	}
	
	//------------------------------------------------------------------------------------------------------
	// Reporters, modifiers and additional tools
	//------------------------------------------------------------------------------------------------------
	
	public String toString() {
		// Builds a text dump: the block name, the three port lines, then the contents of slots 1
		// and 2, with empty text for a null slot.
		String s = getFullName() + ": Combine\n";
		s += Messages.get(Messages.input1Caption) + in1 + "\n";
		s += Messages.get(Messages.input2Caption) + in2 + "\n";
		s += Messages.get(Messages.outputCaption) + out + "\n";
		s += Messages.get(Messages.contentsCaption) + "\n";
		s += "  1: \t" + (this.entity1 != null ? entity1.toString() : "") + "\n";
		s += "  2: \t" + (this.entity2 != null ? entity2.toString() : "") + "\n";
		s += "Has at Enter 1: " + 0 + "\n";
		s += "Has at Enter 2: " + 0;
		return s;
	}

	private void setEntity1(T1 thisEntity) {
		// Assigns the slot first. Only if entityLocation1 is set does it attach that location to
		// the agent's process extension with the restore flag and place the agent there.
		entity1 = thisEntity;
		if(entityLocation1 != null) {
			EntityExtension entityExt = (EntityExtension)entity1.ext(TransferExt.ProcessModelKeys);
			TransferExt.attachLocation(entityExt, entityLocation1, restoreEntityLocationOnExit);
			TransferExt.placeAt(entity1, entityLocation1.getPosition(0, 1, null));
		}
	}
	
	private void setEntity2(T2 thisEntity) {
		entity2 = thisEntity;
		if(entityLocation2 != null) {
			EntityExtension entityExt = (EntityExtension)entity2.ext(TransferExt.ProcessModelKeys);
			TransferExt.attachLocation(entityExt, entityLocation2, restoreEntityLocationOnExit);
			TransferExt.placeAt(entity2, entityLocation2.getPosition(0, 1, null));
		}
	}
	
	@MireMexInternalAPI
	public Agent remove(Agent agent, FlowchartBlock rootBlock) {
		// Returns null for null or for any agent not held in the three slots. Removing the
		// combined agent takes it out of output and runs destroyEntities, which destroys each
		// input that is not that agent. Removing a waiting input only empties its slot. In every
		// case the agent leaves the suspended set, enters rootBlock, is reset, and the inputs are
		// polled.
		if (agent == null || (agent != entityC && agent != entity1 && agent != entity2))
			return null;
		onAgentEvent(agent);
		EntityExtension ext = (EntityExtension)agent.ext(TransferExt.ProcessModelKeys);
		
		if (agent == entityC) {
			output.remove(agent);
			destroyEntities();
		} else {
			if (agent == entity1) entity1 = null;
			if (agent == entity2) entity2 = null;
		}

		suspendedAgents.remove(agent);
		ext.enterFlowchartBlock(rootBlock);
		resetForAgent(agent);
		receivePendingEntities();
		return agent;
	}

	@Override
	public Agent suspend(Agent agent) {
		// Any held agent can be suspended. The existing combined agent is suspended at output
		// whichever agent was named. Repeated suspends of one agent leave a single set entry, so
		// one resume undoes them.
		if (agent == null || (agent != entityC && agent != entity1 && agent != entity2))
			return null;
		
		if (entityC != null) 
			output.suspend(entityC);

		suspendedAgents.add(agent);
		return agent;
	}

	
	@Override
	public Agent resume(Agent agent) {
		// Returns null if the agent was not suspended here. For example, with entity1 and entity2
		// both suspended, resuming entity1 leaves the set non-empty and nothing moves; resuming
		// entity2 then triggers the take or resume.
		if (!suspendedAgents.remove(agent))
			return null;

		// After the last suspension ends, a combined entity that is still held here is handed to
		// the output; one that is already there is resumed.
		if (suspendedAgents.isEmpty() && entityC != null) {
			if (entityCPending) {
				entityCPending = false;
				output.take(entityC);
			} else {
				output.resume(entityC);
			}
		}
		return agent;
	}

	@Override
	final void onAgentEvent(Agent agent) { }

	private void destroyEntities() {
		// Each input that is not the result is reset, detached from its flowchart block and
		// destroyed, and a NEW result is reset only when it is neither input. Then all slots and
		// the pending flag clear, and both inputs are polled so agents waiting upstream can enter.
		if(entity1 != entityC) {
			resetForAgent(entity1);
			((EntityExtension)entity1.ext(TransferExt.ProcessModelKeys)).enterFlowchartBlock(null);
			Sink.destroyEntity(entity1, this); 
		}
		if(entity2 != entityC) {
			resetForAgent(entity2);
			((EntityExtension)entity2.ext(TransferExt.ProcessModelKeys)).enterFlowchartBlock(null);
			Sink.destroyEntity(entity2, this); 
		}
		if(!(entityC == entity1 || entityC == entity2)) {
			resetForAgent(entityC);
		}
		
		entity1 = null;
		entity2 = null;
		entityC = null;
		entityCPending = false;
		receivePendingEntities();
	}
	
	private void receivePendingEntities() {
		// Passes false to each inner input, polling input 1 before input 2.
		input1.receivePendingEntities(false);
		input2.receivePendingEntities(false);
	}
		
	//------------------------------------------------------------------------------------------------------
	// Presentation
	//------------------------------------------------------------------------------------------------------
	
	@Override
	@MireMexInternalAPI
	public FlowchartActivityType defaultAgentActivityType() {
		// Agents held in this block are reported with the WAIT activity type.
		return FlowchartActivityType.WAIT;
	}

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent o) {
		return super.isEmbeddedAgentPresentationVisible(o);
	}
	
	@MireMexInternalCodegenAPI
	private static double[] buildClickSensorDx() {
		// The five-point outline is offset from the shape position (49,50) given in getShapeX and
		// getShapeY; for example, the fourth point lies at (49+12, 50+10) = (61,60).
		return new double[] {0, 0, 2, 12, 12};
	}
	
	@MireMexInternalCodegenAPI
	private static double[] buildClickSensorDy() {
		return new double[] {0, 19, 20, 10, 0};
	}
	
	@MireMexInternalCodegenAPI
	private static double[] buildBackgroundDx() {
		// The six points are offset from (51,71); for example, the last point is (51+20, 71-20) =
		// (71,51).
		return new double[] {0, -3, -3, -1, 19, 20};
	}
	
	@MireMexInternalCodegenAPI
	private static double[] buildBackgroundDy() {
		return new double[] {0, -1, -20, -22, -22, -20};
	}
	
	@MireMexInternalCodegenAPI
	private static double[] buildBarUtilization2Dx() {
		return new double[] {0, -3, -3, 10, 10};
	}
	
	@MireMexInternalCodegenAPI
	private static double[] buildBarUtilization2Dy() {
		return new double[] {0, -1, -12, -12, -10};
	}
	
	@MireMexInternalCodegenAPI
	private static double[] buildInfoButtonDx() {
		// From the position (61,49), the info button's corners fall at (61,49), (61,61), (71,51)
		// and (69,49).
		return new double[] {0, 0, 10, 8};
	}
	
	@MireMexInternalCodegenAPI
	private static double[] buildInfoButtonDy() {
		return new double[] {0, 12, 2, 0};
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int shapeId, int index, double mouseX, double mouseY) {
		// The click sensor returns true to report the click handled. The info button toggles
		// counter visibility and the info group hides it, both then returning false; other ids go
		// to the parent.
		switch(shapeId) {
		case clickSensorShape:
			return true;
		case infoButtonShape:
			if(!isCountersVisible()) {
				setCountersVisible(true);
			} else {
				setCountersVisible(false);
			}
			break;
		case infoShape:
			setCountersVisible(false);
			break;
		default :
			return super.onShapeClick(shapeId, index, mouseX, mouseY);
		}
		return false;
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(int shapeId, int index) {
		// Offsets in the icon's coordinate space. Decorators and texts at x 0 or -3 sit by the
		// inputs, and those at x 20 or 22 sit by the output.
		switch(shapeId) {
		case clickSensorShape: return 49;
		case decoratorIn1Shape: return 0;
		case decoratorOutShape: return 20;
		case indicatorCouldNotExitShape: return 20;
		case decoratorIn2Shape: return 0;
		case iconIndicatorsShape: return 50;
		case infoIn1Shape: return -3;
		case infoOutShape: return 22;
		case infoIn2Shape: return -3;
		case infoShape: return 50;
		case backgroundShape: return 51;
		case barUtilization1Shape: return 48;
		case barUtilization2Shape: return 51;
		case infoButtonShape: return 61;
		case infoButtonLineShape: return 61;
		default:  return super.getShapeX(shapeId, index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(int shapeId, int index) {
		switch(shapeId) {
		case clickSensorShape: return 50;
		case decoratorIn1Shape: return 0;
		case decoratorOutShape: return 0;
		case indicatorCouldNotExitShape: return 0;
		case decoratorIn2Shape: return 20;
		case iconIndicatorsShape: return 50;
		case infoIn1Shape: return 0;
		case infoOutShape: return 0;
		case infoIn2Shape: return 20;
		case infoShape: return 50;
		case backgroundShape: return 71;
		case barUtilization1Shape: return 49;
		case barUtilization2Shape: return 71;
		case infoButtonShape: return 49;
		case infoButtonLineShape: return 49;
		default:  return super.getShapeY(shapeId, index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public Object getShapeText(int shapeId, int index) {
		switch(shapeId) {
		// The counts come from the flowchart ports, not from the slots.
		case infoIn1Shape: return in1.count();
		case infoOutShape: return out.count();
		case infoIn2Shape: return in2.count();
		default:  return super.getShapeText(shapeId, index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public Font getShapeFont(int shapeId, int index) {
		switch(shapeId) {
		case infoIn1Shape: return in1Font;
		case infoOutShape: return outFont;
		case infoIn2Shape: return in2Font;
		default:  return super.getShapeFont(shapeId, index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int shapeId,int index) {
		switch(shapeId) {
		case infoIn1Shape: return TextAlignment.ALIGNMENT_RIGHT;
		case infoOutShape: return TextAlignment.ALIGNMENT_LEFT;
		case infoIn2Shape: return TextAlignment.ALIGNMENT_RIGHT;
		default:  return super.getShapeTextAlignment(shapeId, index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int shapeId, int index) {
		switch(shapeId) {
		case clickSensorShape: return null;
		case backgroundShape: return null;
		case barUtilization2Shape:
		case barUtilization1Shape: return null;
		case infoButtonShape: return null;
		case infoButtonLineShape: return UtilitiesColor.white;
		case indicatorCouldNotExitShape:
		case decoratorIn1Shape:
		case decoratorIn2Shape: 	
		case decoratorOutShape: return null;
		default:  return super.getShapeLineColor(shapeId, index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int shapeId, int index) {
		switch(shapeId) {
		case infoIn1Shape: return UtilitiesColor.blue;
		case infoOutShape: return UtilitiesColor.blue;
		case infoIn2Shape: return UtilitiesColor.blue;
		case infoButtonShape: return IconColors.infoButtonFill;
		// The background fill depends on whether either input port has counted any agent.
		case backgroundShape: return IconColors.backgroundFill(in1.count() > 0 || in2.count() > 0);
		case barUtilization1Shape: return IconColors.utilizationBarFill;
		case barUtilization2Shape: return IconColors.utilizationBarFill;
		case decoratorIn1Shape:
		case decoratorIn2Shape: return IconColors.inputDecoratorFill;
		case decoratorOutShape: return IconColors.outputDecoratorFill;
		case indicatorCouldNotExitShape: return IconColors.errorIndicatorFill;
		default:  return super.getShapeFillColor(shapeId, index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int shapeId, int index) {
		switch(shapeId) {
		case clickSensorShape: return LINE_STYLE_SOLID;
		case backgroundShape: return LINE_STYLE_SOLID;
		case barUtilization2Shape:
		case barUtilization1Shape: return LINE_STYLE_SOLID;
		case infoButtonShape: return LINE_STYLE_SOLID;
		case infoButtonLineShape: return LINE_STYLE_SOLID;
		case indicatorCouldNotExitShape:
		case decoratorIn1Shape:
		case decoratorIn2Shape:
		case decoratorOutShape: return LINE_STYLE_SOLID;
		default:  return super.getShapeLineStyle(shapeId, index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int shapeId, int index) {
		switch(shapeId) {
		case indicatorCouldNotExitShape:
		case decoratorIn1Shape:
		case decoratorIn2Shape:
		case decoratorOutShape: return 0;
		default:  return super.getShapeLineWidth(shapeId, index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDx(int shapeId, int index) {
		switch(shapeId) {
		case infoButtonLineShape: return 0;
		default:  return super.getShapeLineDx(shapeId, index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDy(int shapeId, int index) {
		switch(shapeId) {
		// With dx 0, the info button line runs straight down from (61,49) to (61,61).
		case infoButtonLineShape: return 12;
		default:  return super.getShapeLineDy(shapeId, index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int shapeId, int index) {
		switch(shapeId) {
		case clickSensorShape: return clickSensorDx;
		case backgroundShape: return backgroundDx;
		case barUtilization2Shape: return barUtilization2Dx;
		case infoButtonShape: return infoButtonDx;
		default:  return super.getShapePointsDx(shapeId, index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int shapeId, int index) {
		switch(shapeId) {
		case clickSensorShape: return clickSensorDy;
		case backgroundShape: return backgroundDy;
		case barUtilization2Shape: return barUtilization2Dy;
		case infoButtonShape: return infoButtonDy;
		default:  return super.getShapePointsDy(shapeId, index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int shapeId, int index) {
		switch(shapeId) {
		case indicatorCouldNotExitShape: return 12;
		case decoratorIn1Shape:
		case decoratorIn2Shape:
		case decoratorOutShape:  return 8;
		case barUtilization1Shape: return 13;
		default:  return super.getShapeWidth(shapeId, index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeHeight(int shapeId, int index) {
		switch(shapeId) {
		case indicatorCouldNotExitShape: return 20;
		case decoratorIn1Shape:
		case decoratorIn2Shape:
		case decoratorOutShape:  return 80;
		case barUtilization1Shape: return 10;
		default:  return super.getShapeHeight(shapeId, index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int shapeId,int index) {
		switch(shapeId) {
		case indicatorCouldNotExitShape: return 6;
		case decoratorIn1Shape:
		case decoratorIn2Shape:
		case decoratorOutShape :  return 4;
		default:  return super.getShapeRadiusX(shapeId, index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int shapeId, int index) {
		switch(shapeId) {
		// The Y radius repeats the X radius, so these ovals have equal radii: 6 for the error
		// indicator and 4 for the decorators.
		case indicatorCouldNotExitShape: return getShapeRadiusX(shapeId, index);
		case decoratorIn1Shape:
		case decoratorIn2Shape:
		case decoratorOutShape:  return getShapeRadiusX(shapeId, index);
		default:  return super.getShapeRadiusY(shapeId, index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeClosed(int shapeId, int index) {
		switch(shapeId) {
		case clickSensorShape: return true;
		case backgroundShape: return true;
		case barUtilization2Shape: return true;
		case infoButtonShape: return true;
		default:  return super.isShapeClosed(shapeId, index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int shapeId, int index) {
		switch(shapeId) {
		// Must equal the length of the matching Dx and Dy arrays.
		case clickSensorShape: return 5;
		case backgroundShape: return 6;
		case barUtilization2Shape: return 5;
		case infoButtonShape: return 4;
		default:  return super.getShapeNPoints(shapeId, index);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeVisible(int shapeId) {
		switch(shapeId) {
		// Decorators show only when port state animation is on and the matching slot (entity1,
		// entity2 or entityC) is occupied. The utilization bars follow slot occupancy alone, and
		// the error indicator follows out.isError().
		case infoShape: return isCountersVisible();		
		case decoratorIn1Shape: if(isPortStateAnimated() && entity1 != null) { return true; } 
		return false;
		case decoratorOutShape: if(isPortStateAnimated() && entityC != null) { return true; } 
		return false;
		case indicatorCouldNotExitShape: 	
			return out.isError();
		case decoratorIn2Shape: if(isPortStateAnimated() && entity2 != null) { return true; } 
		return false;
		case barUtilization1Shape: if(entity1 != null) { return true; } 
		return false;
		case barUtilization2Shape: if(entity2 != null) { return true; } 
		return false;
		default:  return super.isShapeVisible(shapeId); 
		}		
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int shapeId) {
		switch(shapeId) {
		// -1 returns the top-level child list and 0 an empty one; 5 and 15 return their own
		// children.
		case undefinedShape: return topGroupContent; 
		case defaultShape: return emptyGroupContent; 
		case infoShape: return infoGroupContent;
		case iconIndicatorsShape: return indicatorsGroupContent;
		default:  return super.getShapeGroupContent(shapeId);
		}
	}
	
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int shapeId) {
		switch(shapeId) {
		case clickSensorShape: return ShapeType.SHAPE_POLYLINE;
		case infoIn1Shape: return ShapeType.SHAPE_TEXT;
		case infoOutShape: return ShapeType.SHAPE_TEXT;
		case infoIn2Shape: return ShapeType.SHAPE_TEXT;
		case infoShape: return ShapeType.SHAPE_GROUP;
		case backgroundShape: return ShapeType.SHAPE_POLYLINE;
		case barUtilization1Shape: return ShapeType.SHAPE_RECTANGLE;
		case barUtilization2Shape: return ShapeType.SHAPE_POLYLINE;
		case infoButtonShape: return ShapeType.SHAPE_POLYLINE;
		case infoButtonLineShape: return ShapeType.SHAPE_LINE;
		case decoratorIn1Shape: return ShapeType.SHAPE_OVAL;
		case decoratorOutShape: return ShapeType.SHAPE_OVAL;
		case indicatorCouldNotExitShape: return ShapeType.SHAPE_OVAL;
		case decoratorIn2Shape: return ShapeType.SHAPE_OVAL;
		case iconIndicatorsShape: return ShapeType.SHAPE_GROUP;
		case undefinedShape: return ShapeType.SHAPE_GROUP;
		case defaultShape: return ShapeType.SHAPE_GROUP;
		default:  return super.getShapeType(shapeId);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int shapeId) {
		switch(shapeId) {
		case clickSensorShape: return "iconClickSensor";
		case infoIn1Shape: return "iconInfoIn1";
		case infoOutShape: return "iconInfoOut";
		case infoIn2Shape: return "iconInfoIn2";
		case infoShape: return "iconInfo";
		case backgroundShape: return "iconBackground";
		case barUtilization1Shape: return "iconBarUtilization1";
		case barUtilization2Shape: return "iconBarUtilization2";
		case infoButtonShape: return "iconInfoButton";
		case infoButtonLineShape: return "iconInfoButtonLine";
		case decoratorIn1Shape: return "decoratorIn1";
		case decoratorOutShape: return "decoratorOut";
		case indicatorCouldNotExitShape: return "indicatorCouldNotExit";
		case decoratorIn2Shape: return "decoratorIn2";
		case iconIndicatorsShape: return "iconIndicators";
		default:  return super.getNameOfShape(shapeId);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int shapeId) {
		switch(shapeId) {
		case defaultShape: return null;
		default: return super.getPersistentShape(shapeId);
		}
	}

	@MireMexInternalCodegenAPI
	private void drawPorts(Panel panel, Graphics2D g, boolean forProperties, boolean dimmed) {
		
		// Ports are skipped only for a dimmed properties view; their coordinates match those
		// probed in inspectPorts.
		if(dimmed && forProperties) return;
		
		drawPort(panel, g, 50, 70, -10, 20, null, in2);
		drawPort(panel, g, 70, 50, -10, -20, null, out);
		drawPort(panel, g, 50, 50, -10, -20, null, in1);
	}
	
	/**
	 * Draw component's parameters.
	 */
	@MireMexInternalCodegenAPI
	private void drawParameters(Panel panel, Graphics2D g, boolean forProperties) {
		// Each item is drawn only outside the properties view. The color expression masks black's
		// ARGB 0xFF000000 with 0xFFFFFF, which gives 0 and drops the alpha byte.
		if(!forProperties)
		drawParameter(
			panel, g, 350, 150, 10, 0, "combineMode", combineMode,
			Color.BLACK.getRGB() & 0xFFFFFF
		);
	
		if(!forProperties)
		drawParameter(
			panel, g, 390, 190, 10, 0, "newEntity", null,
			4096
		);
	
		if(!forProperties)
		drawParameter(
			panel, g, 350, 280, 10, 0, "entityLocation1", entityLocation1,
			Color.BLACK.getRGB() & 0xFFFFFF
		);
	
		if(!forProperties)
		drawParameter(
			panel, g, 350, 300, 10, 0, "entityLocation2", entityLocation2,
			Color.BLACK.getRGB() & 0xFFFFFF
		);
	
		if(!forProperties)
		drawParameter(
			panel, g, 350, 320, 10, 0, "entityLocation", entityLocation,
			Color.BLACK.getRGB() & 0xFFFFFF
		);
	
		if(!forProperties)
		drawParameter(
			panel, g, 350, 400, 10, 0, "addToCustomPopulation", addToCustomPopulation,
			Color.BLACK.getRGB() & 0xFFFFFF
		);
	
		if(!forProperties)
		drawParameter(
			panel, g, 370, 450, 10, 0, "population", null,
			4096
		);
	
		if(!forProperties)
		drawParameter(
			panel, g, 350, 500, 10, 0, "pushProtocol", pushProtocol,
			Color.BLACK.getRGB() & 0xFFFFFF
		);
	
		if(!forProperties)
		drawParameter(
			panel, g, 370, 350, 10, 0, "restoreEntityLocationOnExit", restoreEntityLocationOnExit,
			Color.BLACK.getRGB() & 0xFFFFFF
		);
	
		if(!forProperties)
		drawParameter(
			panel, g, 350, 50, 10, 0, "onEnter1", null,
			4096
		);
	
		if(!forProperties)
		drawParameter(
			panel, g, 350, 100, 10, 0, "onEnter2", null,
			4096
		);
	
		if(!forProperties)
		drawParameter(
			panel, g, 350, 250, 10, 0, "onExit", null,
			4096
		);
	}
	
	/**
	 * Draw component's variables.
	 */
	@MireMexInternalCodegenAPI
	private void drawVariables(Panel panel, Graphics2D g, boolean forProperties) {
		// Lays out the combined slot and the three mode constants, at the same points that
		// inspectVariables probes.
		if(!forProperties)
		drawPlainVariable(
			panel, g, 200, 250, 10, 0, "entityC", entityC, false
		);
	
		if(!forProperties)
		drawPlainVariable(
			panel, g, 370, 170, 10, 0, "NEW", NEW, true
		);
	
		if(!forProperties)
		drawPlainVariable(
			panel, g, 370, 210, 10, 0, "ENTITY1", ENTITY1, true
		);
	
		if(!forProperties)
		drawPlainVariable(
			panel, g, 370, 230, 10, 0, "ENTITY2", ENTITY2, true
		);
	}
	
	/**
	 * Draw component's functions.
	 */
	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel panel, Graphics2D g, boolean forProperties) {
		if(!forProperties)
		drawFunction(panel, g, 350, 580, 10, 0, "suspend");
	
		if(!forProperties)
		drawFunction(panel, g, 350, 610, 10, 0, "resume");
	}
	
	/**
	 * Draw the block's ports, parameters, variables and functions on the model diagram.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public void drawModelElements(Panel panel, Graphics2D g, boolean forProperties, boolean forPropertiesMain) {
		// The parent always gets true as its last argument, while this block's ports use the
		// passed forPropertiesMain as their dimmed flag.
		super.drawModelElements(panel, g, forProperties, true);

		drawPorts(panel, g, forProperties, forPropertiesMain);
		drawParameters(panel, g, forProperties);
		drawVariables(panel, g, forProperties);
		drawFunctions(panel, g, forProperties);
	}

	/**
	 * Process clicking on different elements for properties update.
	 */
	@MireMexInternalCodegenAPI
	private boolean inspectParameters(Panel panel, final double x, final double y, boolean forProperties) {
		// The first match wins, in the order of these checks. The points match drawParameters, but
		// code parameters such as newEntity and population have no inspect entry.
		if (!forProperties && modelElementContains(x, y,350, 150)) {
			panel.addInspect(350, 150, this, "combineMode");
			return true;
		}
		if (!forProperties && modelElementContains(x, y,350, 280)) {
			panel.addInspect(350, 280, this, "entityLocation1");
			return true;
		}
		if (!forProperties && modelElementContains(x, y,350, 300)) {
			panel.addInspect(350, 300, this, "entityLocation2");
			return true;
		}
		if (!forProperties && modelElementContains(x, y,350, 320)) {
			panel.addInspect(350, 320, this, "entityLocation");
			return true;
		}
		if (!forProperties && modelElementContains(x, y,350, 400)) {
			panel.addInspect(350, 400, this, "addToCustomPopulation");
			return true;
		}
		if (!forProperties && modelElementContains(x, y,350, 500)) {
			panel.addInspect(350, 500, this, "pushProtocol");
			return true;
		}
		if (!forProperties && modelElementContains(x, y,370, 350)) {
			panel.addInspect(370, 350, this, "restoreEntityLocationOnExit");
			return true;
		}
		return false;
	}
	
	/**
	 * Process clicking on different elements for properties update.
	 */
	@MireMexInternalCodegenAPI
	private boolean inspectVariables(Panel panel, final double x, final double y, boolean forProperties) {
		if (!forProperties && modelElementContains(x, y,200, 250)) {
			panel.addInspect(200, 250, this, "entityC");
			return true;
		}
		if (!forProperties && modelElementContains(x, y,370, 170)) {
			panel.addInspect(370, 170, this, "NEW");
			return true;
		}
		if (!forProperties && modelElementContains(x, y,370, 210)) {
			panel.addInspect(370, 210, this, "ENTITY1");
			return true;
		}
		if (!forProperties && modelElementContains(x, y,370, 230)) {
			panel.addInspect(370, 230, this, "ENTITY2");
			return true;
		}
		return false;
	}
	
	/**
	 * Process clicking on different elements for properties update.
	 */
	@MireMexInternalCodegenAPI
	private boolean inspectPorts(Panel panel, final double x, final double y, boolean forProperties, boolean dimmed) {
		// Probes in2, then out, then in1; a dimmed properties view never matches.
		if (dimmed && forProperties) return false;
		if(modelElementContains(x, y, 50, 70)) {
			panel.addInspect(50, 70, this, "in2");
			return true;
		} else if(modelElementContains(x, y, 70, 50)) {
			panel.addInspect(70, 50, this, "out");
			return true;
		} else if(modelElementContains(x, y, 50, 50)) {
			panel.addInspect(50, 50, this, "in1");
			return true;
		}
		return false;
	}
	
	/**
	 * Process click on the diagram, asking the Panel to inspect one of the
	 * elements in order to update the Properties tab. Return true
	 * on success.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public boolean onClickModelAt(Panel panel, double x, double y, int mouseButtonsMask, boolean forProperties, boolean forPropertiesMain) {
		
		// Tried in order: parameters, variables, ports, then the parent with true as its final
		// flag.
		if(inspectParameters(panel, x, y, forProperties)) return true;
		
		if(inspectVariables(panel, x, y, forProperties)) return true;

		if(inspectPorts(panel, x, y, forProperties, forPropertiesMain)) return true;
		
		return super.onClickModelAt(panel, x, y, mouseButtonsMask, forProperties, true);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public String getNameOf(Port<?, ?> p) {
		// Identity checks against the three flowchart ports; anything else is named by the parent.
		if(p == in2) return "in2";
		if(p == out) return "out";
		if(p == in1) return "in1";
		return super.getNameOf(p);
	}
	
	/*
	 * Configuration constructor
	 */
	public Combine(Engine engine, Agent owner, AgentList<? extends Combine> owningList) {
		// Ports are created here right away. The no-argument and parameter constructors leave that
		// to instantiateBaseStructure_xjal.
		super(engine, owner, owningList);
		createPorts();
		
		
	}
	
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}
	
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		createPorts();
	}

	@MireMexInternalCodegenAPI
	private void createPorts() {
		input1 = createInput1();
		input2 = createInput2();
		output = createOutput();
	}
	
	@MireMexInternalCodegenAPI
	private static void initClassDefaults() {
	}
	
	
	public Combine() { }
	
	public Combine(
			CombineMode combineMode, 
			AnimationStaticLocationProvider entityLocation1, 
			AnimationStaticLocationProvider entityLocation2, 
			AnimationStaticLocationProvider entityLocation, 
			boolean addToCustomPopulation, 
			boolean pushProtocol, 
			boolean restoreEntityLocationOnExit)
	{
		// Marks the parameters as given, then assigns fields directly. No setters run, so the
		// output block receives these values only through applyOutputParams in doCreate.
		markParametersAreSet();
		this.combineMode = combineMode;
		this.entityLocation1 = entityLocation1;
		this.entityLocation2 = entityLocation2;
		this.entityLocation = entityLocation;
		this.addToCustomPopulation = addToCustomPopulation;
		this.pushProtocol = pushProtocol;
		this.restoreEntityLocationOnExit = restoreEntityLocationOnExit;
	}
	
	@MireMexInternalCodegenAPI
	private static void resetStaticState() { }
	
	@MireMexInternalCodegenAPI
	public void doCreate() {
		// The order matters: the inner inputs are created, the output gets its parameters and is
		// created, then each flowchart port is mapped to its inner block's port, and initial
		// conditions run last.
		super.doCreate();
		initInput1(input1);
		initInput2(input2);
		configureOutput(output);
		initOutput(output);
		in1.map(input1.in);
		in2.map(input2.in);
		out.map(output.out);
		setupInitialConditions_xjal(Combine.class);
		
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension existingExt) {
		AgentExtension kindOfExt = existingExt;
		// Speed is set only when the extension is both a spatial-metrics and a space-type kind;
		// 1/60 in MPS is about 0.0167.
		if (kindOfExt instanceof ExtAgentWithSpatialMetrics) {
			if (kindOfExt instanceof ExtWithSpaceType) {
				ExtAgentWithSpatialMetrics ext = (ExtAgentWithSpatialMetrics)kindOfExt;
				ext.setSpeed(1 / 60.0, MPS);
			}
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		// The inner blocks start after the parent, in the order input1, input2, output.
		super.doStart();
		input1.start();
		input2.start();
		output.start();
	}
	
	@MireMexInternalCodegenAPI
	public void onStartup() {
		super.onStartup();
		// All three locations are prepared at startup, whatever the setters did earlier.
		TransferExt.prepareLocation(this.entityLocation1);		
		TransferExt.prepareLocation(this.entityLocation2);		
		TransferExt.prepareLocation(this.entityLocation);		
	}
	
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
	}
	
	
	@MireMexInternalCodegenAPI
	private static void initStaticDefaults() {
	}
	
	
	public List<Object> getEmbeddedObjects() {
		List<Object> objs = super.getEmbeddedObjects();
		// A null parent list is replaced with a new one, so the three inner blocks are always
		// appended.
		if (objs == null) objs = new LinkedList<Object>();
		objs.add(input1);
		objs.add(input2);
		objs.add(output);
		return objs;
	}
	
	public AgentList<? extends Combine> getPopulation() {
		return (AgentList<? extends Combine>)super.getPopulation();
	}

	public List<? extends Combine> agentsInRange(double range) {
		return (List<? extends Combine>)super.agentsInRange(range);
	}
	
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		
		// The flowchart ports are torn down first, then the inner blocks, and the parent last.
		in2.onDestroy();
		out.onDestroy();
		in1.onDestroy();
		input1.onDestroy();
		input2.onDestroy();
		output.onDestroy();
		
		super.onDestroy();
	}
	
}
