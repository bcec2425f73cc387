/*
 * Routes each arriving pedestrian to one of five exits. Arrivals reach an inner SelectOutputIn
 * block, whose choice callback calls selectOutput and then chooseOutput. That method picks
 * outBlock1 to outBlock5 in one of three ways, set by the type field: ordered conditions, a
 * weighted random draw, or an exit number. Members of one PedGroup share a cached choice held in
 * groupOutputs, and a GroupListener clears that entry when the group is removed. During doCreate
 * the five out blocks are linked back to inBlock and mapped onto the ports in and out1 to out5;
 * doStart then starts them, and the remaining methods describe the icon, counters and design-time
 * panels by numeric shape id.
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
import com.miremex.engine.UtilitiesCollection;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.processmodeling.InPort;
import com.miremex.libraries.processmodeling.ResourceCompatibleBlock;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A pedestrian library block that distributes pedestrians to one of 5 output ports according to the rules you specify.
 */
public class PedSelectOutput<T extends Agent> extends PedBlock_xjal implements ResourceCompatibleBlock {
	/**
	 * The three routing modes that chooseOutput switches on; the type field holds the active one,
	 * and _type_DefaultValue_xjal makes TYPE_PROBABILITIES the default.
	 */
	public static enum Type {
		/**
		* Choose an output according to custom conditions. <br>Codegen type: {@link Type#TYPE_CONDITIONS}
		* <br/><br/>In this case, you should specify all the conditions in <b>condition1</b>, <b>condition2</b>, <b>condition3</b>, <b>condition4</b> parameters.
		 */
		TYPE_CONDITIONS,
		/**
		* Choose an output according to probabilities. <br>Codegen type: {@link Type#TYPE_PROBABILITIES}
		* <br/><br/>In this case, specify all the probabilities in <b>probability1</b>, <b>probability2</b>, <b>probability3</b>, <b>probability4</b>, <b>probability5</b> parameters.
		 */
		TYPE_PROBABILITIES,
		/**
		* Choose an output by the exit number. <br>Codegen type: {@link Type#TYPE_EXIT_NUMBER}
		* <br/><br/>In this case, specify the exit number in <b>exitNumber</b> parameter.
		 */
		TYPE_EXIT_NUMBER,
	}

	/**
	 * Aliases of the enum values so the modes can be named as members of the block itself;
	 * drawVariables and inspectVariables show and inspect exactly these three.
	 */
	public static final Type TYPE_CONDITIONS = Type.TYPE_CONDITIONS;
	public static final Type TYPE_PROBABILITIES = Type.TYPE_PROBABILITIES;
	public static final Type TYPE_EXIT_NUMBER = Type.TYPE_EXIT_NUMBER;

	/**
	 * Forgets the output cached for a pedestrian group when the group is being disposed.
	 * */
	private PedSelectOutput<T>.GroupListener groupListener;

	/**
	 * Keeps selected outputs for pedestrian groups, so that all members of a group take the same output.
	 * @see #selectOutput(T)
	 * @see #chooseOutput(T)
	 */
	private HashMap<PedGroup, SelectOutputOut> groupOutputs;

	/**
	 * In exit number mode, stores selection outputs blocks.
	 */
	private ArrayList<SelectOutputOut> exitOutputs;
	/**
	 * Conditions that determine the rule of choosing outputs.
	 * <br>Codegen type: {@link Type#TYPE_CONDITIONS}
	 * <br/><br/>
	 * When the <b>type</b> parameter is set to {@link Type#TYPE_CONDITIONS}, the conditions are checked in order, and when a <tt>j</tt>th (<tt>j = 1, 2, 3</tt>, or <tt>4</tt>) condition returns <tt>true</tt>, a pedestrian is directed to the <tt>j</tt>th output port. If all conditions return <tt>false</tt>, a pedestrian is directed to the 5th output port.
	 * @category Condition
	 */
	public boolean condition1(T ped_xjal){
		// With the four default conditions checked in order, each exit gets one fifth of the
		// traffic, if randomTrue(p) is true with chance p. Exit 1 gets 0.2, exit 2 gets 0.8 × 0.25
		// = 0.2, exit 3 gets 0.6 × 1/3 = 0.2, exit 4 gets 0.4 × 0.5 = 0.2, and the remaining 0.2
		// falls through to exit 5.
		return randomTrue(.2);
	}

	/**
	 * Evaluated only after condition1 returned false, so its chance applies to the 0.8 that
	 * condition1 did not take.
	 */
	public boolean condition2(T ped_xjal){
		return randomTrue(.25);
	}

	/**
	 * Reached only after conditions 1 and 2 both failed; the default of one third turns the
	 * remaining 0.6 into 0.2 for exit 3.
	 */
	public boolean condition3(T ped_xjal){
		return randomTrue(.3333333333333333);
	}

	/**
	 * Last test before the fall-through to exit 5; half of the remaining 0.4 goes to exit 4.
	 */
	public boolean condition4(T ped_xjal){
		return randomTrue(.5);
	}

	/**
	 * Probabilities that determine the rule of choosing outputs.
	 * <br>Codegen type: {@link Type#TYPE_PROBABILITIES}
	 * <br/><br/>
	 * When the <b>type</b> parameter is set to {@link Type#TYPE_PROBABILITIES},
	 * specify the probabilities of choosing a certain output. The probability values should be greater than or equal to <tt>0</tt>.
	 * The value of zero means the corresponding block's output is never chosen.
	 * <p/>
	 * For example, if the probability of routing pedestrian to <tt>2nd</tt> output is 10 times greater than the probability to route pedestrian to <tt>1st</tt> output, the <b>probability2</b> should be <tt>10</tt> times greater than the <b>probability1</b>.
	 * @category Probability
	 */
	public double probability1(T ped_xjal){
		// The weights are relative and need not sum to one, because chooseOutput scales its draw
		// by their total. Five equal weights of 0.2 give each exit one chance in five, exactly as
		// five weights of 1 would.
		return .2;
	}

	public double probability2(T ped_xjal){
		return .2;
	}

	public double probability3(T ped_xjal){
		return .2;
	}

	public double probability4(T ped_xjal){
		return .2;
	}

	/**
	 * Unlike conditions mode, where exit 5 is only the fall-through, here exit 5 has its own
	 * weight like the other four.
	 */
	public double probability5(T ped_xjal){
		return .2;
	}

	/**
	 * Exit number that determines the rule of choosing outputs, valid values are <tt>1</tt>, <tt>2</tt>, <tt>3</tt>, <tt>4</tt>, <tt>5</tt>.
	 * <br>Codegen type: {@link Type#TYPE_EXIT_NUMBER}
	 * <br/><br/>When the <b>type</b> parameter is set to {@link Type#TYPE_EXIT_NUMBER}, a pedestrian is directed to the output corresponding to the number.
	 * @category Exit number
	 */
	public int exitNumber(T ped_xjal){
		// The default draws an integer from 1 to 5. chooseOutput maps a value n to exitOutputs
		// entry n - 1, so 1 picks outBlock1 and 5 picks outBlock5; values outside 1 to 5 are
		// reported through error.
		return uniform_discr(1, 5);
	}

	/**
	 * The <b>onEnter</b> action is executed upon a pedestrian's entry into the select output block.
	 * <p><i>Default value:</i> empty.</p>
	 * @category Action
	 */
	public void onEnter(T ped_xjal){
	}

	/**
	 * Runs from handleExit1 when outBlock1's onExit callback fires; empty by default, like the
	 * four other exit actions below.
	 */
	public void onExit1(T ped_xjal){
	}

	public void onExit2(T ped_xjal){
	}

	public void onExit3(T ped_xjal){
	}

	public void onExit4(T ped_xjal){
	}

	public void onExit5(T ped_xjal){
	}

	/**
	 * Defines how an output port is chosen for a pedestrian.
	 * <br/><br/>
	 * <i>Default value: </i><tt>{@link PedSelectOutput.Type#TYPE_PROBABILITIES}</tt>.
	 */
	public Type type;

	/**
	 * Cache filled by getParameterNames on its first call; being static, it is shared by every
	 * instance of the class.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNames;

	/**
	 * Cache filled by getElementDesciptors on first use and then shared by every instance, in the
	 * same way as parameterNames.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors15;

	// The next available ID to be used in the names of statechart elements - states, inner initial nodes, etc.
	@MireMexInternalCodegenAPI
	protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal;

	// root blocks
	public SelectOutputIn<T> inBlock;
	/**
	 * The five exits; doCreate adds them to exitOutputs in this order, so each one's index there
	 * is its exit number minus one.
	 */
	public SelectOutputOut<T> outBlock1;
	public SelectOutputOut<T> outBlock2;
	public SelectOutputOut<T> outBlock3;
	public SelectOutputOut<T> outBlock4;
	public SelectOutputOut<T> outBlock5;

	// Text shape style
	@MireMexInternalCodegenAPI
	protected static final Font _ParametersLabel1_Font;

	// Text shape style
	@MireMexInternalCodegenAPI
	protected static final Font _FunctionsLabel1_Font;

	// Text shape style
	@MireMexInternalCodegenAPI
	protected static final Font _VariablesLabel1_Font;

	// Text shape style
	@MireMexInternalCodegenAPI
	protected static final Font _text5_Font;

	// Text shape style
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoIn_Font;

	// Text shape style
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOut1_Font;

	// Text shape style
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOut2_Font;

	// Text shape style
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOut3_Font;

	// Text shape style
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOut4_Font;

	// Text shape style
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOut5_Font;
	// The next available ID to be used in the names of presentation shapes - Shape.Text, Shape.Line, etc.
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal;

	// ids of the shapes shown in the static presentation
	@MireMexInternalCodegenAPI
	protected static final int[] _presentation_content = joinArrays_xjal(false, false, PedBlock_xjal._presentation_content,
			new int[]{PedSelectOutput._ParametersLabel1, PedSelectOutput._FunctionsLabel1, PedSelectOutput._VariablesLabel1, PedSelectOutput._group2});

	/**
	 * Members of the counter group iconInfo, handed out by getShapeGroupContent; getShapeText
	 * fills them with the in-port count and the five out-port counts.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] _iconInfo_content = new int[]{PedSelectOutput.iconInfoIn, PedSelectOutput.iconInfoOut1, PedSelectOutput.iconInfoOut2, PedSelectOutput.iconInfoOut3, PedSelectOutput.iconInfoOut4, PedSelectOutput.iconInfoOut5};

	/**
	 * Members of the mnemonic drawing group iconMnemonic: one oval and three white polylines.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] _iconMnemonic_content = new int[]{PedSelectOutput.oval, PedSelectOutput.polyline, PedSelectOutput.polyline1, PedSelectOutput.polyline2};

	/**
	 * One indicator oval per exit; isShapeVisible shows each one only while the matching out
	 * block's port reports isError.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] _iconIndicators_content = new int[]{PedSelectOutput.indicatorCouldNotExit1, PedSelectOutput.indicatorCouldNotExit2, PedSelectOutput.indicatorCouldNotExit3, PedSelectOutput.indicatorCouldNotExit4, PedSelectOutput.indicatorCouldNotExit5};

	/**
	 * Point offsets filled once by the static initializer from the matching _xjal methods;
	 * getShapePointsDx and getShapePointsDy hand out these arrays by shape id.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine1_pointsDX;

	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine1_pointsDY;

	@MireMexInternalCodegenAPI
	protected static final double[] _iconBackground_pointsDX;

	@MireMexInternalCodegenAPI
	protected static final double[] _iconBackground_pointsDY;

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDX;

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDY;

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline1_pointsDX;

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline1_pointsDY;

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline2_pointsDX;

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline2_pointsDY;

	// Text shape
	protected ShapeText ParametersLabel1;

	// Text shape
	protected ShapeText FunctionsLabel1;

	// Text shape
	protected ShapeText VariablesLabel1;

	// RoundedRectangle shape
	protected ShapeRoundedRectangle roundRectangle1;

	// RoundedRectangle shape
	protected ShapeRoundedRectangle roundRectangle;

	// Text shape
	protected ShapeText text5;

	// Group shape
	protected ShapeGroup group2;

	// Line shape
	protected ShapeLine iconFakeShape;

	// mapped ports
	public FlowchartMappedPort in;
	/**
	 * Outer ports. doCreate maps in to inBlock.in and each outN to outBlockN.out. They are
	 * declared in the order in, 5, 1, 3, 2, 4, which is also the order of the checks in drawPorts,
	 * inspectPorts, getNameOf and onDestroy.
	 */
	public FlowchartMappedPort out5;
	public FlowchartMappedPort out1;
	public FlowchartMappedPort out3;
	public FlowchartMappedPort out2;
	public FlowchartMappedPort out4;

	// static fields serialization ID
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 768050193848271295L;

	/**
	 * The default routing mode, used by setParametersToDefaultValues.
	 */
	@MireMexInternalCodegenAPI
	public Type _type_DefaultValue_xjal(){
		return PedSelectOutput.TYPE_PROBABILITIES;
	}

	/**
	 * Does nothing when the value is unchanged. Otherwise it stores the new value first, then
	 * passes the previous value to onChange_type_xjal and calls onChange, so a hook sees the new
	 * field and gets the old value as its argument.
	 */
	public void set_type(Type type) {
		if (type == this.type) {
			return;
		}
		Type t = this.type;
		this.type = type;
		onChange_type_xjal(t);
		onChange();
	}

	/**
	 * Unlike set_type, this passes the current value rather than the previous one.
	 */
	protected void onChange_type(){
		onChange_type_xjal(type);
	}

	/**
	 * Empty change hook; set_type and onChange_type are its only callers in this class.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_type_xjal(Type type){}

	@Override
	public void setParametersToDefaultValues(){
		super.setParametersToDefaultValues();
		type = _type_DefaultValue_xjal();
	}
	@Override
	public boolean setParameter(String parameter, Object value, boolean updateDefaultValue) {
		// Only "type" is handled here; every other name goes to the base class. With
		// updateDefaultValue true the value goes through set_type and fires the change hooks; with
		// false it is assigned with no hooks. A value that is not a Type makes the cast throw
		// ClassCastException.
		switch(parameter) {
			case "type":
				if(updateDefaultValue) {
					set_type((Type)value);
				} else {
					type = (Type)value;
				}
				return true;
		}
		return super.setParameter(parameter, value, updateDefaultValue);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getParameter(String parameter){
		Object value;
		switch(parameter){
			case "type":
				value = type;
				break;
			default:
				value = super.getParameter(parameter);
		}
		return (T)value;
	}

	@Override
	public String[] getParameterNames() {
		// Built once, as the base names with "type" appended, so two base names become a
		// three-element array. Later calls return that same array.
		if (parameterNames == null){
			List<String> names = new ArrayList(Arrays.asList(super.getParameterNames()));
			names.add("type");
			parameterNames = names.toArray(new String[names.size()]);
		}
		return parameterNames;
	}

	@MireMexInternalCodegenAPI
	@Override
	public Map<String, IElementDescriptor> getElementDesciptors(){
		// Built from the base class descriptors plus those of PedSelectOutput on the first call
		// only; later calls return the cached map.
		if (elementDescriptors15 == null) {
			Map<String, IElementDescriptor> e = createElementDescriptors(super.getElementDesciptors(), PedSelectOutput.class);
			elementDescriptors15 = e;
		}
		return elementDescriptors15;
	}

	@Override
	public String getNameOf(Agent agent) {
		if(agent == inBlock){
			return "inBlock";
		}
		if(agent == outBlock1){
			return "outBlock1";
		}
		if(agent == outBlock2){
			return "outBlock2";
		}
		if(agent == outBlock3){
			return "outBlock3";
		}
		if(agent == outBlock4){
			return "outBlock4";
		}
		if(agent == outBlock5){
			return "outBlock5";
		}
		return super.getNameOf(agent);
	}

	/**
	 * These three overrides add nothing and defer to the base class.
	 */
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
	 * Creates the entry block as an anonymous subclass bound to this instance. Its choice callback
	 * returns selectOutput's result and its onEnter callback runs handleEnter, so both the routing
	 * and the user's entry action are kept in this class. Database logging is off for the block.
	 */
	protected SelectOutputIn<T> instantiate_inBlock_xjal(){
		return new SelectOutputIn<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 768050193764340971L;
			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType ___type){
				return false;
			}
			// implementations of abstract methods
			@SuppressWarnings("unchecked")
			public final SelectOutputOut choice(Agent obj) {
				return PedSelectOutput.this.selectOutput((T) obj);
			}
			@SuppressWarnings("unchecked")
			public final void onEnter(Agent obj) {
				PedSelectOutput.this.handleEnter((T) obj);
			}
		};
	}

	/**
	 * Sets conditionIsProbabilistic to false on the entry block. doCreate calls this before
	 * initInBlock, so the flag is in place before create runs.
	 */
	private void configureInBlock(SelectOutputIn<T> inBlock_xjal){
		disableProbabilistic(inBlock_xjal);
	}

	@MireMexInternalCodegenAPI
	private void initInBlock(SelectOutputIn<T> inBlock_xjal){
		createInBlock(inBlock_xjal);
	}

	private static void disableProbabilistic(SelectOutputIn inBlock_xjal){
		inBlock_xjal.conditionIsProbabilistic = false;
	}

	/**
	 * Calls create on the entry block; doCreate does this only after configureInBlock.
	 */
	@MireMexInternalCodegenAPI
	private static void createInBlock(SelectOutputIn inBlock_xjal){
		inBlock_xjal.create();
	}



	/**
	 * Each out block is an anonymous SelectOutputOut whose onExit forwards to the matching
	 * handleExit method: outBlock1 leads to onExit1. The four sibling factories below follow the
	 * same pattern with their own number, and all have database logging off.
	 */
	protected SelectOutputOut<T> instantiate_outBlock1_xjal(){
		return new SelectOutputOut<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 768050193764340970L;
			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType ___type){
				return false;
			}
			// implementations of abstract methods
			@SuppressWarnings("unchecked")
			public final void onExit(Agent obj) {
				PedSelectOutput.this.handleExit1((T) obj);
			}
		};
	}

	/**
	 * Links the out block back to inBlock. The entry block must exist already; doCreate configures
	 * and creates it before any out block.
	 */
	private void configureOutBlock1(SelectOutputOut<T> outBlock1_xjal){
		linkOutBlock1(outBlock1_xjal);
	}

	@MireMexInternalCodegenAPI
	private void initOutBlock1(SelectOutputOut<T> outBlock1_xjal){
		createOutBlock1(outBlock1_xjal);
	}

	private void linkOutBlock1(SelectOutputOut<T> outBlock1_xjal){
		// All five out blocks hold this same reference, which ties them to the single entry block.
		outBlock1_xjal.selectOutputIn = inBlock ;
	}

	@MireMexInternalCodegenAPI
	private static void createOutBlock1(SelectOutputOut outBlock1_xjal){
		outBlock1_xjal.create();
	}



	/**
	 * Same shape as the outBlock1 factory; exits from this block run handleExit2.
	 */
	protected SelectOutputOut<T> instantiate_outBlock2_xjal(){
		return new SelectOutputOut<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 768050193764319675L;
			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType ___type){
				return false;
			}
			// implementations of abstract methods
			@SuppressWarnings("unchecked")
			public final void onExit(Agent obj) {
				PedSelectOutput.this.handleExit2((T) obj);
			}
		};
	}

	private void configureOutBlock2(SelectOutputOut<T> outBlock2_xjal){
		linkOutBlock2(outBlock2_xjal);
	}

	@MireMexInternalCodegenAPI
	private void initOutBlock2(SelectOutputOut<T> outBlock2_xjal){
		createOutBlock2(outBlock2_xjal);
	}

	private void linkOutBlock2(SelectOutputOut<T> outBlock2_xjal){
		outBlock2_xjal.selectOutputIn = inBlock ;
	}

	@MireMexInternalCodegenAPI
	private static void createOutBlock2(SelectOutputOut outBlock2_xjal){
		outBlock2_xjal.create();
	}



	/**
	 * Exits from this block run handleExit3.
	 */
	protected SelectOutputOut<T> instantiate_outBlock3_xjal(){
		return new SelectOutputOut<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 768050193764320443L;
			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType ___type){
				return false;
			}
			// implementations of abstract methods
			@SuppressWarnings("unchecked")
			public final void onExit(Agent obj) {
				PedSelectOutput.this.handleExit3((T) obj);
			}
		};
	}

	private void configureOutBlock3(SelectOutputOut<T> outBlock3_xjal){
		linkOutBlock3(outBlock3_xjal);
	}

	@MireMexInternalCodegenAPI
	private void initOutBlock3(SelectOutputOut<T> outBlock3_xjal){
		createOutBlock3(outBlock3_xjal);
	}

	private void linkOutBlock3(SelectOutputOut<T> outBlock3_xjal){
		outBlock3_xjal.selectOutputIn = inBlock ;
	}

	@MireMexInternalCodegenAPI
	private static void createOutBlock3(SelectOutputOut outBlock3_xjal){
		outBlock3_xjal.create();
	}



	/**
	 * Exits from this block run handleExit4.
	 */
	protected SelectOutputOut<T> instantiate_outBlock4_xjal(){
		return new SelectOutputOut<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 768050193764319482L;
			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType ___type){
				return false;
			}
			// implementations of abstract methods
			@SuppressWarnings("unchecked")
			public final void onExit(Agent obj) {
				PedSelectOutput.this.handleExit4((T) obj);
			}
		};
	}

	private void configureOutBlock4(SelectOutputOut<T> outBlock4_xjal){
		linkOutBlock4(outBlock4_xjal);
	}

	@MireMexInternalCodegenAPI
	private void initOutBlock4(SelectOutputOut<T> outBlock4_xjal){
		createOutBlock4(outBlock4_xjal);
	}

	private void linkOutBlock4(SelectOutputOut<T> outBlock4_xjal){
		outBlock4_xjal.selectOutputIn = inBlock ;
	}

	@MireMexInternalCodegenAPI
	private static void createOutBlock4(SelectOutputOut outBlock4_xjal){
		outBlock4_xjal.create();
	}



	/**
	 * Exits from this block run handleExit5, which is also the block conditions mode falls through
	 * to.
	 */
	protected SelectOutputOut<T> instantiate_outBlock5_xjal(){
		return new SelectOutputOut<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = 768050193764320698L;
			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType ___type){
				return false;
			}
			// implementations of abstract methods
			@SuppressWarnings("unchecked")
			public final void onExit(Agent obj) {
				PedSelectOutput.this.handleExit5((T) obj);
			}
		};
	}

	private void configureOutBlock5(SelectOutputOut<T> outBlock5_xjal){
		linkOutBlock5(outBlock5_xjal);
	}

	@MireMexInternalCodegenAPI
	private void initOutBlock5(SelectOutputOut<T> outBlock5_xjal){
		createOutBlock5(outBlock5_xjal);
	}

	private void linkOutBlock5(SelectOutputOut<T> outBlock5_xjal){
		outBlock5_xjal.selectOutputIn = inBlock ;
	}

	@MireMexInternalCodegenAPI
	private static void createOutBlock5(SelectOutputOut outBlock5_xjal){
		outBlock5_xjal.create();
	}



	/**
	 Returns the output block where the pedestrian will be sent.
	 @category Selection
	*/
	private SelectOutputOut selectOutput(T ped_xjal){
		// A thin wrapper; the whole decision, including the group cache, is made in chooseOutput.
		SelectOutputOut selectOutput_result_xjal;
		selectOutput_result_xjal = chooseOutput(ped_xjal);
		return selectOutput_result_xjal;
	}
	/**
	 * Called by inBlock's onEnter callback; forwards to the user action onEnter.
	 */
	private void handleEnter(T ped_xjal){
		onEnter(ped_xjal);
	}
	/**
	 * Called by outBlock1's onExit callback; each handleExitN forwards to its onExitN in the same
	 * way.
	 */
	private void handleExit1(T ped_xjal){
		onExit1(ped_xjal);
	}
	private void handleExit2(T ped_xjal){
		onExit2(ped_xjal);
	}
	private void handleExit3(T ped_xjal){
		onExit3(ped_xjal);
	}
	private void handleExit4(T ped_xjal){
		onExit4(ped_xjal);
	}
	private void handleExit5(T ped_xjal){
		onExit5(ped_xjal);
	}
	/**
	 Returns the output block where the pedestrian will be sent.
	 <p>Members of one pedestrian group are all sent to the output chosen for the group.</p>
	 @category Selection
	 */
	private SelectOutputOut chooseOutput(T ped){
		SelectOutputOut out = null;
		// A pedestrian outside any group gives null here and skips both the cache lookup and the
		// store at the end.
		PedGroup group = PedExtensionUtils.getGroup(ped);
		if(group != null){
			// On a cache hit, a group member returns the stored exit without re-evaluating
			// conditions, weights or exit number. If the first of three members went to outBlock2,
			// the other two go there too, whatever the rules would now say.
			if((out = groupOutputs.get(group)) != null){
				return out;
			}
		}

		// Each of the three enum values has a branch, and each branch assigns out.
		switch(type){
			case TYPE_CONDITIONS:
				// Conditions are tested in order and the first true one wins, so later conditions
				// are not evaluated once one succeeds; when none holds, exit 5 is taken.
				if(condition1(ped)){
					out = outBlock1;
				} else if(condition2(ped)){
					out = outBlock2;
				} else if(condition3(ped)){
					out = outBlock3;
				} else if(condition4(ped)){
					out = outBlock4;
				} else{
					out = outBlock5;
				}
			break;
			case TYPE_PROBABILITIES:
				// All five weights are read once for this pedestrian before the draw, so each
				// probability method runs exactly once per decision.
				final double p1 = probability1(ped);
				final double p2 = probability2(ped);
				final double p3 = probability3(ped);
				final double p4 = probability4(ped);
				final double p5 = probability5(ped);

				double sum = 0.;
				// The draw is scaled by the total weight and compared against running cumulative
				// sums. With weights 1, 3, 0, 0, 1 the total is 5; a draw of 2.5 fails 2.5 < 1,
				// then passes 2.5 < 4 and gives outBlock2. A zero weight adds nothing to the
				// running sum, so its strict test can never pass where the previous test failed.
				double probability = uniform(p1 + p2 + p3 + p4 + p5);
				if(probability < (sum += p1)){
					out = outBlock1;
				} else if(probability < (sum += p2)){
					out = outBlock2;
				} else if(probability < (sum += p3)){
					out = outBlock3;
				} else if(probability < (sum += p4)){
					out = outBlock4;
				} else{
					// Any draw that is not below the first four cumulative sums lands on exit 5.
					out = outBlock5;
				}
				break;
			case TYPE_EXIT_NUMBER:
				// exitNumber is read once per decision; a value of 0 or less, or above 5, triggers
				// error with the 1 to 5 range message before the index lookup.
				final int number = exitNumber(ped);
				if(number <= 0 || number > 5){
					error(Messages.ParameterError.PARAMETER_SHOULD_BE_IN_RANGE.format("exitNumber", "1", "5"));
				}
				// exitOutputs holds outBlock1 to outBlock5 in order, filled by doCreate, so number
				// 3 reads index 2, which is outBlock3.
				out = exitOutputs.get(number - 1);
				break;
		}
		// Only the first member of a group reaches this store, because later members returned
		// early from the lookup above. The entry stays until groupRemoved clears it.
		if(group != null){
			groupOutputs.put(group, out);
		}
		return out;
	}

	@Override
	final void loadSettings() {
		super.loadSettings();
		getSettings().getGroupManager().addListener(groupListener);
	}

	@Override
	protected void dispose() {
		getSettings().getGroupManager().removeListener(groupListener);
		super.dispose();
	}

	/**
	 * Called only from GroupListener.groupRemoved; removing a group that has no entry leaves the
	 * map unchanged.
	 */
	private void removeGroup(PedGroup group){
		groupOutputs.remove(group);
	}

	/**
	 * Returns the number of pedestrians that have left this block through any of its outputs.
	 */
	public long countPeds() {
		// Sums the out.count values of the five exit blocks; the entry block's count is not part
		// of this total.
		return outBlock1.out.count() + outBlock2.out.count() + outBlock3.out.count() + outBlock4.out.count() + outBlock5.out.count();
	}

	@MireMexInternalAPI
	public InPort getInPort(Port<?, ?> node) {
		// If any of the five exits recognises the node, the answer is this block's single entry
		// port, inBlock.input.in; the checks stop at the first exit that does. Otherwise the
		// result is null.
		if(outBlock1.getInPort(node) != null || outBlock2.getInPort(node) != null || outBlock3.getInPort(node) != null || outBlock4.getInPort(node) != null || outBlock5.getInPort(node) != null){
			return inBlock.input.in;
		}
		return null;
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(Agent embedded_obj) {
		return super.isEmbeddedAgentPresentationVisible(embedded_obj);
	}

	// PRESENTATION
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine1_pointsDX_xjal(){
		// Three points: straight down 70, then right 8. Placed at (220, -440), the line ends at y
		// -370, the height of port out5.
		return new double[]{0.0, 0.0, 8.0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine1_pointsDY_xjal(){
		return new double[]{0.0, 70.0, 70.0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconBackground_pointsDX_xjal(){
		// Four points forming a diamond 26 wide and 26 tall, centred 13 to the right of its anchor
		// at (207, -450).
		return new double[]{0.0, 13.0, 26.0, 13.0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconBackground_pointsDY_xjal(){
		return new double[]{0.0, -13.0, 0.0, 13.0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDX_xjal(){
		return new double[]{0.0, 1.25, 3.625, 3.125, 5.5, 7.0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDY_xjal(){
		return new double[]{0.0, -2.75, -3.875, 0.0, 1.75, 5.0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline1_pointsDX_xjal(){
		return new double[]{0.0, -0.5, -2.0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline1_pointsDY_xjal(){
		return new double[]{0.0, 2.75, 5.125};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline2_pointsDX_xjal(){
		return new double[]{0.0, 2.5, 5.375};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline2_pointsDY_xjal(){
		return new double[]{0.0, 1.125, 1.375};
	}

	/**
	 * Icon and counter shape ids run from 10 to 32, after the persistent-shape ids 2 to 9 further
	 * down; _SHAPE_NEXT_ID_xjal is set to 33, one past the highest.
	 */
	protected static final int iconInfoIn = 10;

	protected static final int iconInfoOut1 = 11;

	protected static final int iconInfoOut2 = 12;

	protected static final int iconInfoOut3 = 13;

	protected static final int iconInfoOut4 = 14;

	protected static final int iconInfoOut5 = 15;

	/**
	 * Group ids such as this one are resolved to member lists by getShapeGroupContent.
	 */
	protected static final int iconInfo = 16;

	protected static final int iconLine1 = 17;

	protected static final int iconLine2 = 18;

	protected static final int iconLine3 = 19;

	protected static final int iconLine4 = 20;

	protected static final int iconBackground = 21;

	protected static final int oval = 22;

	protected static final int polyline = 23;

	protected static final int polyline1 = 24;

	protected static final int polyline2 = 25;

	protected static final int iconMnemonic = 26;

	protected static final int indicatorCouldNotExit1 = 27;

	protected static final int indicatorCouldNotExit2 = 28;

	protected static final int indicatorCouldNotExit3 = 29;

	protected static final int indicatorCouldNotExit4 = 30;

	protected static final int indicatorCouldNotExit5 = 31;

	protected static final int iconIndicators = 32;

	// Fill color style
	protected static final Color _roundRectangle_Fill_Color = new Color(1838861618, true);

	// RoundedRectangle shape not default style
	@MireMexInternalCodegenAPI
	protected static final int _roundRectangle1 = 5;
	// Color style
	protected static final Color _iconBackground_Fill_Color = new Color(-13714642, true);

	// Text shape not default style
	@MireMexInternalCodegenAPI
	protected static final int _ParametersLabel1 = 2;
	// Text shape not default style
	@MireMexInternalCodegenAPI
	protected static final int _FunctionsLabel1 = 3;
	// Text shape not default style
	@MireMexInternalCodegenAPI
	protected static final int _VariablesLabel1 = 4;
	// RoundedRectangle shape not default style
	@MireMexInternalCodegenAPI
	protected static final int _roundRectangle = 6;
	// Text shape not default style
	@MireMexInternalCodegenAPI
	protected static final int _text5 = 7;
	// Group shape
	@MireMexInternalCodegenAPI
	protected static final int _group2 = 8;
	// Line shape not default style
	@MireMexInternalCodegenAPI
	protected static final int _iconFakeShape = 9;
	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int shapeId, int variant, double ___3dx, double ___3dy) {
		// Clicking the counter group hides the counters and turns the marker line red. Clicking
		// the icon background toggles the counters, showing yellow when they become visible and
		// red when hidden. Both handled ids return false; any other id goes to the base class.
		switch(shapeId) {
			case iconInfo: {
				setCountersVisible(false);
				iconFakeShape.setColor(UtilitiesColor.red);
			} break;
			case iconBackground: {
				setCountersVisible(!isCountersVisible());
				iconFakeShape.setColor(isCountersVisible() ? UtilitiesColor.yellow : UtilitiesColor.red);
			} break;
			default: return super.onShapeClick(shapeId, variant, ___3dx, ___3dy);
		}
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int shapeId) {
		// Id 0 is the top-level presentation, whose list is the base class's content joined with
		// the three labels and group2.
		switch(shapeId) {
			case 0: return _presentation_content;
			case iconInfo: return _iconInfo_content;
			case iconMnemonic: return _iconMnemonic_content;
			case iconIndicators: return _iconIndicators_content;
			default: return super.getShapeGroupContent(shapeId);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int shapeId) {
		switch(shapeId) {
			case iconInfoIn: return "iconInfoIn";
			case iconInfoOut1: return "iconInfoOut1";
			case iconInfoOut2: return "iconInfoOut2";
			case iconInfoOut3: return "iconInfoOut3";
			case iconInfoOut4: return "iconInfoOut4";
			case iconInfoOut5: return "iconInfoOut5";
			case iconInfo: return "iconInfo";
			case iconLine1: return "iconLine1";
			case iconLine2: return "iconLine2";
			case iconLine3: return "iconLine3";
			case iconLine4: return "iconLine4";
			case iconBackground: return "iconBackground";
			case oval: return "oval";
			case polyline: return "polyline";
			case polyline1: return "polyline1";
			case polyline2: return "polyline2";
			case iconMnemonic: return "iconMnemonic";
			case indicatorCouldNotExit1: return "indicatorCouldNotExit1";
			case indicatorCouldNotExit2: return "indicatorCouldNotExit2";
			case indicatorCouldNotExit3: return "indicatorCouldNotExit3";
			case indicatorCouldNotExit4: return "indicatorCouldNotExit4";
			case indicatorCouldNotExit5: return "indicatorCouldNotExit5";
			case iconIndicators: return "iconIndicators";
			default: return super.getNameOfShape(shapeId);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int shapeId) {
		switch(shapeId) {
			case iconInfoIn: return SHAPE_TEXT;
			case iconInfoOut1: return SHAPE_TEXT;
			case iconInfoOut2: return SHAPE_TEXT;
			case iconInfoOut3: return SHAPE_TEXT;
			case iconInfoOut4: return SHAPE_TEXT;
			case iconInfoOut5: return SHAPE_TEXT;
			case iconInfo: return SHAPE_GROUP;
			case iconLine1: return SHAPE_POLYLINE;
			case iconLine2: return SHAPE_LINE;
			case iconLine3: return SHAPE_LINE;
			case iconLine4: return SHAPE_LINE;
			case iconBackground: return SHAPE_POLYLINE;
			case oval: return SHAPE_OVAL;
			case polyline: return SHAPE_POLYLINE;
			case polyline1: return SHAPE_POLYLINE;
			case polyline2: return SHAPE_POLYLINE;
			case iconMnemonic: return SHAPE_GROUP;
			case indicatorCouldNotExit1: return SHAPE_OVAL;
			case indicatorCouldNotExit2: return SHAPE_OVAL;
			case indicatorCouldNotExit3: return SHAPE_OVAL;
			case indicatorCouldNotExit4: return SHAPE_OVAL;
			case indicatorCouldNotExit5: return SHAPE_OVAL;
			case iconIndicators: return SHAPE_GROUP;
			default: return super.getShapeType(shapeId);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeVisible(int shapeId) {
		switch(shapeId) {
			// The counter group follows isCountersVisible, which onShapeClick toggles; each
			// indicator oval appears only while its exit's out port reports isError.
			case iconInfo: return isCountersVisible();
			case indicatorCouldNotExit1: return outBlock1.out.isError();
			case indicatorCouldNotExit2: return outBlock2.out.isError();
			case indicatorCouldNotExit3: return outBlock3.out.isError();
			case indicatorCouldNotExit4: return outBlock4.out.isError();
			case indicatorCouldNotExit5: return outBlock5.out.isError();
			default: return super.isShapeVisible(shapeId);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(int shapeId, int variant) {
		// Out counters and indicators share x 20 and are stacked by getShapeY, one row per exit;
		// the icon parts sit between x 207 and 221.
		switch(shapeId) {
			case iconInfoIn: return 0;
			case iconInfoOut1: return 20;
			case iconInfoOut2: return 20;
			case iconInfoOut3: return 20;
			case iconInfoOut4: return 20;
			case iconInfoOut5: return 20;
			case iconInfo: return 210;
			case iconLine1: return 220;
			case iconLine2: return 221;
			case iconLine3: return 221;
			case iconLine4: return 221;
			case iconBackground: return 207;
			case oval: return -1.125;
			case polyline: return -5.375;
			case polyline1: return -2.25;
			case polyline2: return -2;
			case iconMnemonic: return 221;
			case indicatorCouldNotExit1: return 20;
			case indicatorCouldNotExit2: return 20;
			case indicatorCouldNotExit3: return 20;
			case indicatorCouldNotExit4: return 20;
			case indicatorCouldNotExit5: return 20;
			case iconIndicators: return 210;
			default: return super.getShapeX(shapeId, variant);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(int shapeId, int variant) {
		// Rows step by 20: out1 at 0, out2 at 20, and so on to out5 at 80. The icon lines at -430,
		// -410 and -390 match the y of ports out2, out3 and out4 in drawPorts, and iconLine1
		// starts at -440.
		switch(shapeId) {
			case iconInfoIn: return 0;
			case iconInfoOut1: return 0;
			case iconInfoOut2: return 20;
			case iconInfoOut3: return 40;
			case iconInfoOut4: return 60;
			case iconInfoOut5: return 80;
			case iconInfo: return -450;
			case iconLine1: return -440;
			case iconLine2: return -430;
			case iconLine3: return -410;
			case iconLine4: return -390;
			case iconBackground: return -450;
			case oval: return -8.5;
			case polyline: return -1.125;
			case polyline1: return -1.125;
			case polyline2: return -4.625;
			case iconMnemonic: return -448;
			case indicatorCouldNotExit1: return 0;
			case indicatorCouldNotExit2: return 20;
			case indicatorCouldNotExit3: return 40;
			case indicatorCouldNotExit4: return 60;
			case indicatorCouldNotExit5: return 80;
			case iconIndicators: return -450;
			default: return super.getShapeY(shapeId, variant);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int shapeId, int variant) {
		switch(shapeId) {
			case iconLine1: return PedColors.getLineColor(inBlock.in.count() > 0);
			case iconLine2: return getShapeLineColor(iconLine1);
			case iconLine3: return getShapeLineColor(iconLine1);
			case iconLine4: return getShapeLineColor(iconLine1);
			case iconBackground: return null;
			case oval: return null;
			case polyline: return UtilitiesColor.white;
			case polyline1: return UtilitiesColor.white;
			case polyline2: return UtilitiesColor.white;
			case indicatorCouldNotExit1: return null;
			case indicatorCouldNotExit2: return null;
			case indicatorCouldNotExit3: return null;
			case indicatorCouldNotExit4: return null;
			case indicatorCouldNotExit5: return null;
			default: return super.getShapeLineColor(shapeId, variant);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int shapeId, int variant) {
		switch(shapeId) {
			case iconInfoIn: return UtilitiesColor.blue;
			case iconInfoOut1: return UtilitiesColor.blue;
			case iconInfoOut2: return UtilitiesColor.blue;
			case iconInfoOut3: return UtilitiesColor.blue;
			case iconInfoOut4: return UtilitiesColor.blue;
			case iconInfoOut5: return UtilitiesColor.blue;
			// The background fill uses the same inBlock count test as the icon lines, so the line
			// and fill colors switch at the same moment.
			case iconBackground: return PedColors.getFillColor(inBlock.in.count() > 0);
			case oval: return UtilitiesColor.white;
			case indicatorCouldNotExit1: return PedColors.errorColor;
			case indicatorCouldNotExit2: return PedColors.errorColor;
			case indicatorCouldNotExit3: return PedColors.errorColor;
			case indicatorCouldNotExit4: return PedColors.errorColor;
			case indicatorCouldNotExit5: return PedColors.errorColor;
			default: return super.getShapeFillColor(shapeId, variant);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int shapeId, int variant) {
		switch(shapeId) {
			case iconLine1: return LINE_STYLE_SOLID;
			case iconLine2: return LINE_STYLE_SOLID;
			case iconLine3: return LINE_STYLE_SOLID;
			case iconLine4: return LINE_STYLE_SOLID;
			case iconBackground: return LINE_STYLE_SOLID;
			case oval: return LINE_STYLE_SOLID;
			case polyline: return LINE_STYLE_SOLID;
			case polyline1: return LINE_STYLE_SOLID;
			case polyline2: return LINE_STYLE_SOLID;
			case indicatorCouldNotExit1: return LINE_STYLE_SOLID;
			case indicatorCouldNotExit2: return LINE_STYLE_SOLID;
			case indicatorCouldNotExit3: return LINE_STYLE_SOLID;
			case indicatorCouldNotExit4: return LINE_STYLE_SOLID;
			case indicatorCouldNotExit5: return LINE_STYLE_SOLID;
			default: return super.getShapeLineStyle(shapeId, variant);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int shapeId, int variant) {
		switch(shapeId) {
			// The icon lines and the mnemonic polylines are 2 wide; the indicator ovals have a
			// thicker width of 3.
			case iconLine1: return 2;
			case iconLine2: return 2;
			case iconLine3: return 2;
			case iconLine4: return 2;
			case polyline: return 2;
			case polyline1: return 2;
			case polyline2: return 2;
			case indicatorCouldNotExit1: return 3;
			case indicatorCouldNotExit2: return 3;
			case indicatorCouldNotExit3: return 3;
			case indicatorCouldNotExit4: return 3;
			case indicatorCouldNotExit5: return 3;
			default: return super.getShapeLineWidth(shapeId, variant);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDx(int shapeId, int variant) {
		switch(shapeId) {
			case iconLine2: return 7;
			case iconLine3: return 7;
			case iconLine4: return 7;
			default: return super.getShapeLineDx(shapeId, variant);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDy(int shapeId, int variant) {
		switch(shapeId) {
			case iconLine2: return 0;
			case iconLine3: return 0;
			case iconLine4: return 0;
			default: return super.getShapeLineDy(shapeId, variant);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int shapeId, int variant) {
		switch(shapeId) {
			// The indicators are 12 wide and 20 tall, and the 20 matches the row spacing in
			// getShapeY, so the five ovals sit edge to edge.
			case oval: return 4;
			case indicatorCouldNotExit1: return 12;
			case indicatorCouldNotExit2: return 12;
			case indicatorCouldNotExit3: return 12;
			case indicatorCouldNotExit4: return 12;
			case indicatorCouldNotExit5: return 12;
			default: return super.getShapeWidth(shapeId, variant);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeHeight(int shapeId, int variant) {
		switch(shapeId) {
			case oval: return 80;
			case indicatorCouldNotExit1: return 20;
			case indicatorCouldNotExit2: return 20;
			case indicatorCouldNotExit3: return 20;
			case indicatorCouldNotExit4: return 20;
			case indicatorCouldNotExit5: return 20;
			default: return super.getShapeHeight(shapeId, variant);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int shapeId, int variant) {
		switch(shapeId) {
			// Each radius is half the shape's width: 2 for the oval of width 4 and 6 for
			// indicators of width 12, giving fully rounded ends. getShapeRadiusY copies these
			// values.
			case oval: return 2;
			case indicatorCouldNotExit1: return 6;
			case indicatorCouldNotExit2: return 6;
			case indicatorCouldNotExit3: return 6;
			case indicatorCouldNotExit4: return 6;
			case indicatorCouldNotExit5: return 6;
			default: return super.getShapeRadiusX(shapeId, variant);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int shapeId, int variant) {
		switch(shapeId) {
			case oval: return getShapeRadiusX(shapeId, variant);
			case indicatorCouldNotExit1: return getShapeRadiusX(shapeId, variant);
			case indicatorCouldNotExit2: return getShapeRadiusX(shapeId, variant);
			case indicatorCouldNotExit3: return getShapeRadiusX(shapeId, variant);
			case indicatorCouldNotExit4: return getShapeRadiusX(shapeId, variant);
			case indicatorCouldNotExit5: return getShapeRadiusX(shapeId, variant);
			default: return super.getShapeRadiusY(shapeId, variant);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int shapeId, int variant) {
		switch(shapeId) {
			// Each point count must equal the length of the matching offset arrays: 3, 4, 6, 3 and
			// 3.
			case iconLine1: return 3;
			case iconBackground: return 4;
			case polyline: return 6;
			case polyline1: return 3;
			case polyline2: return 3;
			default: return super.getShapeNPoints(shapeId, variant);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int shapeId, int variant) {
		switch(shapeId) {
			case iconLine1: return _iconLine1_pointsDX;
			case iconBackground: return _iconBackground_pointsDX;
			case polyline: return _polyline_pointsDX;
			case polyline1: return _polyline1_pointsDX;
			case polyline2: return _polyline2_pointsDX;
			default: return super.getShapePointsDx(shapeId, variant);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int shapeId, int variant) {
		switch(shapeId) {
			case iconLine1: return _iconLine1_pointsDY;
			case iconBackground: return _iconBackground_pointsDY;
			case polyline: return _polyline_pointsDY;
			case polyline1: return _polyline1_pointsDY;
			case polyline2: return _polyline2_pointsDY;
			default: return super.getShapePointsDy(shapeId, variant);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Object getShapeText(int shapeId, int variant) {
		switch(shapeId) {
			// Counter texts are live totals read from the mapped outer ports each time they are
			// drawn.
			case iconInfoIn: return in.count();
			case iconInfoOut1: return out1.count();
			case iconInfoOut2: return out2.count();
			case iconInfoOut3: return out3.count();
			case iconInfoOut4: return out4.count();
			case iconInfoOut5: return out5.count();
			default: return super.getShapeText(shapeId, variant);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Font getShapeFont(int shapeId, int variant) {
		switch(shapeId) {
			// All six counter fonts refer to one Font object, set up in the static initializer.
			case iconInfoIn: return _iconInfoIn_Font;
			case iconInfoOut1: return _iconInfoOut1_Font;
			case iconInfoOut2: return _iconInfoOut2_Font;
			case iconInfoOut3: return _iconInfoOut3_Font;
			case iconInfoOut4: return _iconInfoOut4_Font;
			case iconInfoOut5: return _iconInfoOut5_Font;
			default: return super.getShapeFont(shapeId, variant);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int shapeId, int variant) {
		switch(shapeId) {
			// The in counter is right-aligned so it ends at its anchor; the out counters are
			// left-aligned and start at theirs.
			case iconInfoIn: return ALIGNMENT_RIGHT;
			case iconInfoOut1: return ALIGNMENT_LEFT;
			case iconInfoOut2: return ALIGNMENT_LEFT;
			case iconInfoOut3: return ALIGNMENT_LEFT;
			case iconInfoOut4: return ALIGNMENT_LEFT;
			case iconInfoOut5: return ALIGNMENT_LEFT;
			default: return super.getShapeTextAlignment(shapeId, variant);
		}
	}

	@MireMexInternalCodegenAPI
	private void createLabels() {
		ParametersLabel1 = new ShapeText(SHAPE_DRAW_2D, false, 70, 60, 0, 0, UtilitiesColor.gray, "Parameters", _ParametersLabel1_Font, ALIGNMENT_LEFT);

		FunctionsLabel1 = new ShapeText(SHAPE_DRAW_2D, false, 670, 60, 0, 0, UtilitiesColor.gray, "Functions", _FunctionsLabel1_Font, ALIGNMENT_LEFT);

		VariablesLabel1 = new ShapeText(SHAPE_DRAW_2D, false, 370, 60, 0, 0, UtilitiesColor.gray, "Variables", _VariablesLabel1_Font, ALIGNMENT_LEFT);

		roundRectangle1 = new ShapeRoundedRectangle(true, -350, -190, 0, null, UtilitiesColor.oliveDrab, 400, 30, 10, 1, LINE_STYLE_SOLID);
		roundRectangle1.setVisible(false);

		roundRectangle = new ShapeRoundedRectangle(true, -350, -190, 0, UtilitiesColor.black, _roundRectangle_Fill_Color, 400, 480, 10, 1, LINE_STYLE_SOLID);
		roundRectangle.setVisible(false);

		text5 = new ShapeText(SHAPE_DRAW_2D, true, -340, -184, 0, 0, UtilitiesColor.white, "Flowchart", _text5_Font, ALIGNMENT_LEFT);
		text5.setVisible(false);

		iconFakeShape = new ShapeLine(SHAPE_DRAW_2D, true, 213, -450, 0, UtilitiesColor.red, 14, 0, 0, 2, 0, LINE_STYLE_SOLID);
	}

	@MireMexInternalCodegenAPI
	private void emptyHook() {
		// Built in doCreate rather than in the constructor; the group starts hidden, like its
		// three members.
		group2 = new ShapeGroup(this, SHAPE_DRAW_2D, false, 400, -340, 0, 0, new Object[] {roundRectangle1, roundRectangle, text5});
		group2.setVisible(false);
	}

	@MireMexInternalCodegenAPI
	@Override
	public Object getPersistentShape(int shapeId) {
		// Maps persistent ids 2 to 9 to their shape fields; other ids go to the base class.
		switch(shapeId) {
			case _ParametersLabel1: return ParametersLabel1;
			case _FunctionsLabel1: return FunctionsLabel1;
			case _VariablesLabel1: return VariablesLabel1;
			case _roundRectangle1: return roundRectangle1;
			case _roundRectangle: return roundRectangle;
			case _text5: return text5;
			case _group2: return group2;
			case _iconFakeShape: return iconFakeShape;
			default: return super.getPersistentShape(shapeId);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape_xjal(Object presentationObj) {
		// Identity checks run in field order. Any exception thrown during them yields null instead
		// of falling back to the base class.
		if(presentationObj == null) return null;
		try {
			String shapeName_xjal;
			if((shapeName_xjal = checkNameOfShape_xjal(presentationObj, ParametersLabel1, "ParametersLabel1")) != null) return shapeName_xjal;
			if((shapeName_xjal = checkNameOfShape_xjal(presentationObj, FunctionsLabel1, "FunctionsLabel1")) != null) return shapeName_xjal;
			if((shapeName_xjal = checkNameOfShape_xjal(presentationObj, VariablesLabel1, "VariablesLabel1")) != null) return shapeName_xjal;
			if((shapeName_xjal = checkNameOfShape_xjal(presentationObj, roundRectangle1, "roundRectangle1")) != null) return shapeName_xjal;
			if((shapeName_xjal = checkNameOfShape_xjal(presentationObj, roundRectangle, "roundRectangle")) != null) return shapeName_xjal;
			if((shapeName_xjal = checkNameOfShape_xjal(presentationObj, text5, "text5")) != null) return shapeName_xjal;
			if((shapeName_xjal = checkNameOfShape_xjal(presentationObj, group2, "group2")) != null) return shapeName_xjal;
			if((shapeName_xjal = checkNameOfShape_xjal(presentationObj, iconFakeShape, "iconFakeShape")) != null) return shapeName_xjal;
		} catch(Exception e) { return null; }
		return super.getNameOfShape_xjal(presentationObj);
	}

	@MireMexInternalCodegenAPI
	private void drawPorts(Panel panel, Graphics2D g, boolean isRuntime, boolean portsFlag) {
		// Ports are not drawn at runtime when portsFlag is set.
		if(portsFlag && isRuntime) return;
		// The in port is at (210, -450), and out1 to out5 are at x 230 with y -450, -430, -410,
		// -390 and -370. inspectPorts hit-tests the same coordinates, so the two must change
		// together.
		drawPort(panel, g, 210, -450, -20, -20, null, in);
		drawPort(panel, g, 230, -370, 0, 20, null, out5);
		drawPort(panel, g, 230, -450, 0, -20, null, out1);
		drawPort(panel, g, 230, -410, 0, -20, null, out3);
		drawPort(panel, g, 230, -430, 0, -20, null, out2);
		drawPort(panel, g, 230, -390, 0, -20, null, out4);
	}

	@MireMexInternalCodegenAPI
	private void drawParameters(Panel paramsPanel_xjal, Graphics2D graphics_xjal, boolean isRuntime_xjal){
		// Drawn only at design time: the type row, then groups of rows 20 apart, with a gap of 30
		// before each new group.
		if(!isRuntime_xjal) drawParameter(paramsPanel_xjal, graphics_xjal, 100, 100, 10, 0, "type", type, 0);
		if(!isRuntime_xjal) drawParameter(paramsPanel_xjal, graphics_xjal, 100, 130, 10, 0, "condition1", null, 4096);
		if(!isRuntime_xjal) drawParameter(paramsPanel_xjal, graphics_xjal, 100, 150, 10, 0, "condition2", null, 4096);
		if(!isRuntime_xjal) drawParameter(paramsPanel_xjal, graphics_xjal, 100, 170, 10, 0, "condition3", null, 4096);
		if(!isRuntime_xjal) drawParameter(paramsPanel_xjal, graphics_xjal, 100, 190, 10, 0, "condition4", null, 4096);
		if(!isRuntime_xjal) drawParameter(paramsPanel_xjal, graphics_xjal, 100, 220, 10, 0, "probability1", null, 4096);
		if(!isRuntime_xjal) drawParameter(paramsPanel_xjal, graphics_xjal, 100, 240, 10, 0, "probability2", null, 4096);
		if(!isRuntime_xjal) drawParameter(paramsPanel_xjal, graphics_xjal, 100, 260, 10, 0, "probability3", null, 4096);
		if(!isRuntime_xjal) drawParameter(paramsPanel_xjal, graphics_xjal, 100, 280, 10, 0, "probability4", null, 4096);
		if(!isRuntime_xjal) drawParameter(paramsPanel_xjal, graphics_xjal, 100, 300, 10, 0, "probability5", null, 4096);
		if(!isRuntime_xjal) drawParameter(paramsPanel_xjal, graphics_xjal, 100, 330, 10, 0, "exitNumber", null, 4096);
		if(!isRuntime_xjal) drawParameter(paramsPanel_xjal, graphics_xjal, 100, 360, 10, 0, "onEnter", null, 4096);
		if(!isRuntime_xjal) drawParameter(paramsPanel_xjal, graphics_xjal, 100, 380, 10, 0, "onExit1", null, 4096);
		if(!isRuntime_xjal) drawParameter(paramsPanel_xjal, graphics_xjal, 100, 400, 10, 0, "onExit2", null, 4096);
		if(!isRuntime_xjal) drawParameter(paramsPanel_xjal, graphics_xjal, 100, 420, 10, 0, "onExit3", null, 4096);
		if(!isRuntime_xjal) drawParameter(paramsPanel_xjal, graphics_xjal, 100, 440, 10, 0, "onExit4", null, 4096);
		if(!isRuntime_xjal) drawParameter(paramsPanel_xjal, graphics_xjal, 100, 460, 10, 0, "onExit5", null, 4096);
	}

	@MireMexInternalCodegenAPI
	private void drawVariables(Panel varsPanel_xjal, Graphics2D graphics_xjal, boolean isRuntime_xjal){
		// The three mode constants are shown at design time, at the positions inspectVariables
		// tests.
		if(!isRuntime_xjal) drawPlainVariable(varsPanel_xjal, graphics_xjal, 400, 100, 10, 0, "TYPE_CONDITIONS", TYPE_CONDITIONS, true);
		if(!isRuntime_xjal) drawPlainVariable(varsPanel_xjal, graphics_xjal, 400, 120, 10, 0, "TYPE_PROBABILITIES", TYPE_PROBABILITIES, true);
		if(!isRuntime_xjal) drawPlainVariable(varsPanel_xjal, graphics_xjal, 400, 140, 10, 0, "TYPE_EXIT_NUMBER", TYPE_EXIT_NUMBER, true);
	}

	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel funcsPanel_xjal, Graphics2D graphics_xjal, boolean isRuntime_xjal){
		// Only countPeds is listed on the functions panel, and only at design time.
		if(!isRuntime_xjal) drawFunction(funcsPanel_xjal, graphics_xjal, 700, 100, 10, 0, "countPeds");
	}

	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D g, boolean isRuntime, boolean portsFlag) {
		// The base class always receives true as portsFlag, while this class's own ports use the
		// flag the caller passed.
		super.drawModelElements(panel, g, isRuntime, true);
		drawPorts(panel, g, isRuntime, portsFlag);
		drawParameters(panel, g, isRuntime);
		drawVariables(panel, g, isRuntime);
		drawFunctions(panel, g, isRuntime);
	}

	@MireMexInternalCodegenAPI
	private boolean inspectType(Panel panel_xjal, double x, double y, boolean isRuntime_xjal){
		// Hit-tests the same (100, 100) spot where drawParameters places the type row.
		if (!isRuntime_xjal && modelElementContains(x, y, 100, 100)){
			panel_xjal.addInspect(100, 100, this, "type");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean inspectVariables(Panel varsPanel_xjal, double x, double y, boolean isRuntime_xjal){
		// The positions match drawVariables; the first row that contains the point wins.
		if (!isRuntime_xjal && modelElementContains(x, y, 400, 100)){
			varsPanel_xjal.addInspect(400, 100, this, "TYPE_CONDITIONS");
			return true;
		}
		if (!isRuntime_xjal && modelElementContains(x, y, 400, 120)){
			varsPanel_xjal.addInspect(400, 120, this, "TYPE_PROBABILITIES");
			return true;
		}
		if (!isRuntime_xjal && modelElementContains(x, y, 400, 140)){
			varsPanel_xjal.addInspect(400, 140, this, "TYPE_EXIT_NUMBER");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean inspectPorts(Panel panel, double x, double y, boolean isRuntime, boolean portsFlag) {
		// Uses the same skip rule as drawPorts; the first port whose area contains the point wins,
		// in the same order as drawPorts.
		if(portsFlag && isRuntime) return false;

		if (modelElementContains(x, y, 210, -450)){
			panel.addInspect(210, -450, this, "in");
			return true;
		}
		if (modelElementContains(x, y, 230, -370)){
			panel.addInspect(230, -370, this, "out5");
			return true;
		}
		if (modelElementContains(x, y, 230, -450)){
			panel.addInspect(230, -450, this, "out1");
			return true;
		}
		if (modelElementContains(x, y, 230, -410)){
			panel.addInspect(230, -410, this, "out3");
			return true;
		}
		if (modelElementContains(x, y, 230, -430)){
			panel.addInspect(230, -430, this, "out2");
			return true;
		}
		if (modelElementContains(x, y, 230, -390)){
			panel.addInspect(230, -390, this, "out4");
			return true;
		}
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel panel_xjal, double x, double y, int button, boolean isRuntime_xjal, boolean portsFlag) {
		// Checks run in order: type, then variables, then ports, then the base class, which, like
		// drawModelElements, always gets true as portsFlag.
		if (inspectType(panel_xjal, x, y, isRuntime_xjal)) return true;
		if (inspectVariables(panel_xjal, x, y, isRuntime_xjal)) return true;
		if(inspectPorts(panel_xjal, x, y, isRuntime_xjal, portsFlag)) return true;
		return super.onClickModelAt(panel_xjal,x,y,button, isRuntime_xjal, true);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> node) {
		// Identity comparison against the six mapped ports, in declaration order; any other port
		// is named by the base class.
		if(node == in){
			return "in";
		}
		if(node == out5){
			return "out5";
		}
		if(node == out1){
			return "out1";
		}
		if(node == out3){
			return "out3";
		}
		if(node == out2){
			return "out2";
		}
		if(node == out4){
			return "out4";
		}
		return super.getNameOf(node);
	}

	/**
	 * Creates the cache, the exit list, the shapes and the mapped ports, then the six inner blocks
	 * through emptyStaticHook. The blocks are not configured, linked or mapped until doCreate.
	 */
	public PedSelectOutput(Engine engine_xjal, Agent owner_xjal, AgentList<? extends PedSelectOutput> list_xjal) {
		super(engine_xjal, owner_xjal, list_xjal);
		groupListener = new GroupListener();
		groupOutputs = new HashMap<PedGroup, SelectOutputOut>();
		exitOutputs = new ArrayList<SelectOutputOut>();
		createLabels();
		in = new FlowchartMappedPort(this);
		out5 = new FlowchartMappedPort(this);
		out1 = new FlowchartMappedPort(this);
		out3 = new FlowchartMappedPort(this);
		out2 = new FlowchartMappedPort(this);
		out4 = new FlowchartMappedPort(this);
		emptyStaticHook();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal() {
		// Calls emptyStaticHook again, which replaces all six inner-block fields with fresh
		// instances.
		super.instantiateBaseStructure_xjal();
		emptyStaticHook();
	}

	@MireMexInternalCodegenAPI
	private void emptyStaticHook() {
		// inBlock is created first; the out blocks only read it later, in their link methods.
		inBlock = instantiate_inBlock_xjal();
		outBlock1 = instantiate_outBlock1_xjal();
		outBlock2 = instantiate_outBlock2_xjal();
		outBlock3 = instantiate_outBlock3_xjal();
		outBlock4 = instantiate_outBlock4_xjal();
		outBlock5 = instantiate_outBlock5_xjal();
	}

	@MireMexInternalCodegenAPI
	private static void clearSettings(){

	}

	/**
	 * Leaves the six inner-block fields null; instantiateBaseStructure_xjal fills them.
	 */
	public PedSelectOutput() {
		super();
		groupListener = new GroupListener();
		groupOutputs = new HashMap<PedGroup, SelectOutputOut>();
		exitOutputs = new ArrayList<SelectOutputOut>();
		createLabels();
		in = new FlowchartMappedPort(this);
		out5 = new FlowchartMappedPort(this);
		out1 = new FlowchartMappedPort(this);
		out3 = new FlowchartMappedPort(this);
		out2 = new FlowchartMappedPort(this);
		out4 = new FlowchartMappedPort(this);
	}

	/**
	 * Marks parameters as set and then assigns type directly, so the set_type change hooks do not
	 * run.
	 */
	public PedSelectOutput(Type typeParameter) {
		super();
		groupListener = new GroupListener();
		groupOutputs = new HashMap<PedGroup, SelectOutputOut>();
		exitOutputs = new ArrayList<SelectOutputOut>();
		createLabels();
		in = new FlowchartMappedPort(this);
		out5 = new FlowchartMappedPort(this);
		out1 = new FlowchartMappedPort(this);
		out3 = new FlowchartMappedPort(this);
		out2 = new FlowchartMappedPort(this);
		out4 = new FlowchartMappedPort(this);
		markParametersAreSet();
		type = typeParameter;
	}

	@MireMexInternalCodegenAPI
	private static void getTopBlock()
	 {
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doCreate() {
		// Order matters: group2 needs the shapes from createLabels, and exitOutputs must hold the
		// five blocks before chooseOutput runs in exit-number mode.
		super.doCreate();
		emptyHook();
		icon.initialize_xjal(true, true, new Object[]{iconFakeShape, iconInfo, iconLine1, iconLine2, iconLine3, iconLine4, iconBackground, iconMnemonic, iconIndicators});
		UtilitiesCollection.addAll(exitOutputs, new SelectOutputOut[]{outBlock1, outBlock2, outBlock3, outBlock4, outBlock5});
		// Each block is configured before create is called on it, and the entry block goes first
		// because every out block links to it.
		configureInBlock(inBlock);
		initInBlock(inBlock);
		configureOutBlock1(outBlock1);
		initOutBlock1(outBlock1);
		configureOutBlock2(outBlock2);
		initOutBlock2(outBlock2);
		configureOutBlock3(outBlock3);
		initOutBlock3(outBlock3);
		configureOutBlock4(outBlock4);
		initOutBlock4(outBlock4);
		configureOutBlock5(outBlock5);
		initOutBlock5(outBlock5);
		// The outer ports are mapped only after all inner blocks are created; getShapeText reads
		// counts through these mappings.
		in.map(inBlock.in);
		out1.map(outBlock1.out);
		out2.map(outBlock2.out);
		out3.map(outBlock3.out);
		out4.map(outBlock4.out);
		out5.map(outBlock5.out);
		setupInitialConditions_xjal(PedSelectOutput.class);
	}

	@MireMexInternalCodegenAPI
	@Override
	public void setupExt_xjal(AgentExtension agentExt) {
		// Speed is set only when the extension implements both interfaces; 1/60 is about 0.0167 in
		// MPS units.
		if(agentExt instanceof ExtAgentWithSpatialMetrics && agentExt instanceof ExtWithSpaceType) {
			((ExtAgentWithSpatialMetrics) agentExt).setSpeed(1./60., MPS);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doStart() {
		// The base start runs first, then the inner blocks start in the order they were created.
		super.doStart();

		inBlock.start();
		outBlock1.start();
		outBlock2.start();
		outBlock3.start();
		outBlock4.start();
		outBlock5.start();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
	}


	@MireMexInternalCodegenAPI
	private static void placeholderP() {
	}

	@Override
	public List<Object> getEmbeddedObjects()
	 {
		// A null from the base class is replaced by an empty LinkedList. The six inner blocks are
		// then appended, inBlock first and outBlock1 to outBlock5 after it.
		List<Object> retVal = super.getEmbeddedObjects();
		if(retVal == null) {
			retVal = new LinkedList<>();
		}
		retVal.add(inBlock);
		retVal.add(outBlock1);
		retVal.add(outBlock2);
		retVal.add(outBlock3);
		retVal.add(outBlock4);
		retVal.add(outBlock5);
		return retVal;
	}

	@Override
	public AgentList<? extends PedSelectOutput> getPopulation() {
		// Narrows the base population to PedSelectOutput elements with an unchecked cast.
		return (AgentList<? extends PedSelectOutput>) super.getPopulation();
	}

	@Override
	public List<? extends PedSelectOutput> agentsInRange(double range) {
		return (List<? extends PedSelectOutput>) super.agentsInRange(range);
	}

	// INNER CLASSES
	final class GroupListener implements PedGroupListener, Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Holds the enclosing block explicitly, so groupRemoved can call removeGroup on it.
		 */
		private PedSelectOutput owner;

		private GroupListener() {
			owner = PedSelectOutput.this;
		}

		@Override
		public final void pedAdded(PedGroup group, Agent agent) {
			// nothing
		}

		@Override
		public final void pedRemoved(PedGroup group, Agent agent) {
			// nothing
		}

		@Override
		public final void leaderChanged(PedGroup group, Agent agent, Agent other) {
			// nothing
		}

		@Override
		public final void formationChanged(PedGroup group, FormationState pair, FormationState removed) {
			// nothing
		}

		@Override
		public final void groupAdded(PedGroup group) {
			// nothing
		}

		@Override
		public final void groupRemoved(PedGroup group) {
			// Only group removal matters, because cached exits are keyed by group; member, leader
			// and formation changes keep the cached exit.
			owner.removeGroup(group);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy(){
		// The outer ports are destroyed first, then the inner blocks, then the base class.
		in.onDestroy();
		out5.onDestroy();
		out1.onDestroy();
		out3.onDestroy();
		out2.onDestroy();
		out4.onDestroy();
		inBlock.onDestroy();
		outBlock1.onDestroy();
		outBlock2.onDestroy();
		outBlock3.onDestroy();
		outBlock4.onDestroy();
		outBlock5.onDestroy();
		super.onDestroy();
	}

	static{
		// Fonts are shared objects: the Functions and Variables labels reuse the Parameters label
		// font, and all out counters reuse the in-counter font.
		_ParametersLabel1_Font =  new Font("SansSerif", Font.BOLD, 16);
		_FunctionsLabel1_Font =  _ParametersLabel1_Font;
		_VariablesLabel1_Font =  _ParametersLabel1_Font;
		_text5_Font =  new Font("SansSerif", Font.BOLD, 14);
		_iconInfoIn_Font =  new Font("SansSerif", Font.PLAIN, 10);
		_iconInfoOut1_Font =  _iconInfoIn_Font;
		_iconInfoOut2_Font =  _iconInfoIn_Font;
		_iconInfoOut3_Font =  _iconInfoIn_Font;
		_iconInfoOut4_Font =  _iconInfoIn_Font;
		_iconInfoOut5_Font =  _iconInfoIn_Font;

		// 33 is one past iconIndicators, the highest shape id at 32.
		_SHAPE_NEXT_ID_xjal = 33;
		_STATECHART_ELEMENT_NEXT_ID_xjal = 0;
		// Each point array is computed once here and kept in the static final fields read by
		// getShapePointsDx and getShapePointsDy.
		_iconLine1_pointsDX = _iconLine1_pointsDX_xjal();
		_iconLine1_pointsDY = _iconLine1_pointsDY_xjal();
		_iconBackground_pointsDX = _iconBackground_pointsDX_xjal();
		_iconBackground_pointsDY = _iconBackground_pointsDY_xjal();
		_polyline_pointsDX = _polyline_pointsDX_xjal();
		_polyline_pointsDY = _polyline_pointsDY_xjal();
		_polyline1_pointsDX = _polyline1_pointsDX_xjal();
		_polyline1_pointsDY = _polyline1_pointsDY_xjal();
		_polyline2_pointsDX = _polyline2_pointsDX_xjal();
		_polyline2_pointsDY = _polyline2_pointsDY_xjal();

	}
}
