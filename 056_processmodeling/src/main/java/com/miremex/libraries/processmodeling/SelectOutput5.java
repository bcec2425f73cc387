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
import com.miremex.engine.UtilitiesCollection;
import com.miremex.engine.elements.IElementDescriptor;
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

/**
 * Splits entering agents to one of five output flowchartBlocks.
 * <p>Can configure condition for choosing flowchartBlocks or choose randomly with certain probability.</p>
 */
public class SelectOutput5<T extends Agent> extends DEBlockResCompatible implements ResourceCompatibleBlock
{

	/** The type of parameter used in the selection. */
	public enum Type { 
		/** Output selection based on conditions.
		 * <p>Conditions 1 to 4 are checked in turn. The agent is sent 
		 * to the output of the first condition that returns true, 
		 * or to output5 if none of them does.
		 * </p> 
		 * @see #condition1(Agent)
		 **/
		TYPE_CONDITIONS,
		
		/** Output selection based on probabilities.
		 * <p>Probability of entering each flowchartBlocks is defined by "probability"
		 * parameter. According to it agent will be sent to one of five flowchartBlocks.
		 * If sum of all probabilities parameters is not equal to 1, it will be
		 * normalized automatically to always give probability distribution functions.
		 * </p>
		 * @see #probability1(Agent)
		 **/
		TYPE_PROBABILITIES,
		
		/** Output selection based on exit number.
		 * <p>Exit number is defined by "exitNumber" parameter. According 
		 * to it agent will be sent to one of five flowchartBlocks. 
		 * Exits are numbered from 1 to 5.
		 * </p>
		 * @see #exitNumber(Agent)
		 **/
		TYPE_EXIT_NUMBER
	}

	/**
	 * <h3>Parameter:</h3> The type of parameter used in the selection.
	 * @see Type
	 **/
	public Type type;

	private int indexCount;

	private ArrayList<OutputBlock> outputs = new ArrayList<>();

	/**
	 * Condition used for output selection type {@link Type#TYPE_CONDITIONS}.
	 * This function is invoked when agent enters {@link #input} flowchartBlocks
	 * and {@link #type} is {@link Type#TYPE_CONDITIONS}. If it returns <code>true</code>
	 * the agent will be sent to the {@link #output1} flowchartBlocks, otherwise
	 * the next condition is checked.
	 * @param agent the agent that is passed to this function
	 * @return <code>true</code> if agent must be sent to output1
	 * @see #type
	 **/
	public boolean condition1(T agent)
	{
		// The defaults 0.2, 0.25, 1/3 and 0.5 only split agents evenly because they are applied
		// one after another. Changing one of them shifts the share of every later output.
		return randomTrue(0.2);
	}

	/**
	 * Condition used for output selection type {@link Type#TYPE_CONDITIONS}.
	 * Checked if {@link #condition1(Agent)} returned <code>false</code>. If it returns
	 * <code>true</code> the agent will be sent to the {@link #output2} flowchartBlocks,
	 * otherwise the next condition is checked.
	 * @param agent the agent that is passed to this function
	 * @return <code>true</code> if agent must be sent to output2
	 * @see #type
	 **/
	public boolean condition2(T agent)
	{
		return randomTrue(0.25);
	}

	/**
	 * Condition used for output selection type {@link Type#TYPE_CONDITIONS}.
	 * Checked if {@link #condition2(Agent)} returned <code>false</code>. If it returns
	 * <code>true</code> the agent will be sent to the {@link #output3} flowchartBlocks,
	 * otherwise the next condition is checked.
	 * @param agent the agent that is passed to this function
	 * @return <code>true</code> if agent must be sent to output3
	 * @see #type
	 **/
	public boolean condition3(T agent)
	{
		return randomTrue(1.0 / 3.0);
	}

	/**
	 * Condition used for output selection type {@link Type#TYPE_CONDITIONS}.
	 * Checked if {@link #condition3(Agent)} returned <code>false</code>. If it returns
	 * <code>true</code> the agent will be sent to the {@link #output4} flowchartBlocks,
	 * otherwise to the {@link #output5} flowchartBlocks.
	 * @param agent the agent that is passed to this function
	 * @return <code>true</code> if agent must be sent to output4, <code>false</code> if
	 * agent must be sent to output5.
	 * @see #type
	 **/
	public boolean condition4(T agent)
	{
		return randomTrue(0.5);
	}

	/**
	 * Probability that agent will be directed to out1 flowchartBlocks when used in
	 * {@link Type#TYPE_PROBABILITIES} mode. After probabilityXXX functions called it is normalized by sum of all
	 * five calls. If it's 0 agent will not enter out1 flowchartBlocks.
	 * @param agent the agent that is passed to this function
	 * @return the probability of entering out1
	 * @see #type
	 **/
	public double probability1(T agent)
	{
		return 0.2;
	}

	/**
	 * Probability that agent will be directed to out2 flowchartBlocks when used in
	 * {@link Type#TYPE_PROBABILITIES} mode. After probabilityXXX functions called it is normalized by sum of all
	 * five calls. If it's 0 agent will not enter out2 flowchartBlocks.
	 * @param agent the agent that is passed to this function
	 * @return the probability of entering out2
	 * @see #type
	 **/
	public double probability2(T agent)
	{
		return 0.2;
	}

	/**
	 * Probability that agent will be directed to out3 flowchartBlocks when used in
	 * {@link Type#TYPE_PROBABILITIES} mode. After probabilityXXX functions called it is normalized by sum of all
	 * five calls. If it's 0 agent will not enter out3 flowchartBlocks.
	 * @param agent the agent that is passed to this function
	 * @return the probability of entering out3
	 * @see #type
	 **/
	public double probability3(T agent)
	{
		return 0.2;
	}

	/**
	 * Probability that agent will be directed to out4 flowchartBlocks when used in
	 * {@link Type#TYPE_PROBABILITIES} mode. After probabilityXXX functions called it is normalized by sum of all
	 * five calls. If it's 0 agent will not enter out4 flowchartBlocks.
	 * @param agent the agent that is passed to this function
	 * @return the probability of entering out4
	 * @see #type
	 **/
	public double probability4(T agent)
	{
		return 0.2;
	}

	/**
	 * Probability that agent will be directed to out5 flowchartBlocks when used in
	 * {@link Type#TYPE_PROBABILITIES} mode. After probabilityXXX functions called it is normalized by sum of all
	 * five calls. If it's 0 agent will not enter out5 flowchartBlocks.
	 * @param agent the agent that is passed to this function
	 * @return the probability of entering out5
	 * @see #type
	 **/
	public double probability5(T agent)
	{
		return 0.2;
	}

	/**
	 * <i>Used only if {@link #type} is {@link Type#TYPE_EXIT_NUMBER}</i><br/>
	 * Determines to which of {@link #outputs} flowchartBlocks agent will be directed.
	 * It is used as index of output. First output is numbered as one.
	 * @param agent the agent that is passed to this function
	 * @return the number of output. It should be in the range [1; 5].
	 * @see #type
	 **/
	public int exitNumber(T agent)
	{
		// uniform_discr(1, 5) yields 1 to 5 inclusive, so by default each exit has an equal
		// chance.
		return uniform_discr(1,5);
	}

	/**
	 * Invoked when the agent enters the block.
	 **/
	public void onEnter(T agent)
	{
	}

	/**
	 * Invoked when agent is directed to out1 flowchartBlocks.
	 **/
	public void onExit1(T agent)
	{
	}

	/**
	 * Invoked when agent is directed to out2 flowchartBlocks.
	 **/
	public void onExit2(T agent)
	{
	}

	/**
	 * Invoked when agent is directed to out3 flowchartBlocks.
	 **/
	public void onExit3(T agent)
	{
	}

	/**
	 * Invoked when agent is directed to out4 flowchartBlocks.
	 **/
	public void onExit4(T agent)
	{
	}

	/**
	 * Invoked when agent is directed to out5 flowchartBlocks.
	 **/
	public void onExit5(T agent)
	{
	}

	/**
	 * Input flowchartBlocks.
	 */
	@MireMexInternalAPI
	public InputBlock<T> input;

	/**
	 * Output flowchartBlocks routed if true returned by {@link #condition1(Agent)} function.
	 */
	@MireMexInternalAPI
	public OutputBlock<T> output1;

	/**
	 * Output flowchartBlocks routed if false returned by {@link #condition1(Agent)} function
	 * and true returned by {@link #condition2(Agent)} function.
	 */
	@MireMexInternalAPI
	public OutputBlock<T> output2;

	/**
	 * Output flowchartBlocks routed depending on the condition in function 
	 * {@link #condition3(Agent)}.
	 */
	@MireMexInternalAPI
	public OutputBlock<T> output3;

	/**
	 * Output flowchartBlocks routed depending on the condition in function 
	 * {@link #condition4(Agent)}.
	 */
	@MireMexInternalAPI
	public OutputBlock<T> output4;

	/**
	 * Output flowchartBlocks routed if none of the conditions returns true.
	 */
	@MireMexInternalAPI
	public OutputBlock<T> output5;

	public FlowchartMappedPort in = new FlowchartMappedPort(this);
	public FlowchartMappedPort out5 = new FlowchartMappedPort(this);
	public FlowchartMappedPort out1 = new FlowchartMappedPort(this);
	public FlowchartMappedPort out3 = new FlowchartMappedPort(this);
	public FlowchartMappedPort out2 = new FlowchartMappedPort(this);
	public FlowchartMappedPort out4 = new FlowchartMappedPort(this);

	public SelectOutput5(Engine engine, Agent owner, AgentList<? extends SelectOutput5> agentList) {
		super(engine, owner, agentList);
		initBlocks();
	}
	
	/**
	 * The constructors without an engine leave the inner blocks null until
	 * instantiateBaseStructure_xjal runs. This one marks parameters as set and then stores the
	 * given selection type.
	 */
	public SelectOutput5(Type type) {
		super();
		markParametersAreSet();

		this.type = type;
	}
	
	public SelectOutput5() {
		super();
	}
		
	@MireMexInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		initBlocks();
	}

	@MireMexInternalCodegenAPI
	private void initBlocks() {
	  	// Both construction paths reach this: the engine constructor calls it directly, and the
	  	// others go through instantiateBaseStructure_xjal. doCreate, getInPort, getNameOf and the
	  	// shape text all dereference these fields.
	  	input = newInputBlock();
		output1 = newOutput1Block();
		output2 = newOutput2Block();
		output3 = newOutput3Block();
		output4 = newOutput4Block();
		output5 = newOutput5Block();
	}

	@MireMexInternalCodegenAPI
	public Type _type_DefaultValue_xjal() {
		return Type.TYPE_PROBABILITIES;
	}
	
	  
	public void set_type(Type paramValue)
	{
		// Returning early on an unchanged value keeps onChange from firing when nothing changed.
		if (paramValue == this.type)
			return;
		this.type = paramValue; 
		onChange();
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		this.type = _type_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String name, Object value, boolean useSetter) {
		switch (name) {
			case "type": {
				// Only the setter path calls onChange. A direct assignment changes type without
				// notifying anything.
				if (useSetter) 
				{
					set_type((Type)value);
				}
				else
				{
					this.type = (Type) value;
				}
				return true;
			}
		}
		
		return super.setParameter(name, value, useSetter);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter(String name) {
		// Names other than "type" are passed to super. The cast to T is unchecked, so asking for
		// the wrong type fails where the caller uses the value, not here.
		T value;
		switch (name) {
		    case "type": {
				value=(T) this.type;
				break;
		    }
	
			default:
				return super.getParameter(name);
		}
		
		return value;
		
	}
	
	@MireMexInternalCodegenAPI
	private static String[] parameterNames;

	@Override
		public String[] getParameterNames() {
			// The array is static and is built on the first call from the parent's names plus
			// "type". Every instance shares it afterwards.
			if (parameterNames==null)
			{
				List<String> paramNames = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
				paramNames.add("type");
				parameterNames = paramNames.toArray(new String[paramNames.size()]);
			}
	
			return parameterNames;
			
		}
	
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = null;

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		// The descriptors are cached statically on the first call and shared by all instances,
		// like parameterNames.
		if (elementDescriptors == null) 
		{
			elementDescriptors = createElementDescriptors(super.getElementDesciptors(),SelectOutput5.class);
		}
		return elementDescriptors;
	}

	@Override
	public String getNameOf(Agent object) {
		if (object == this.input) 
		{
			return "input";
		}
		if (object == this.output1) 
		{
			return "output1";
		}
		if (object == this.output2) 
		{
			return "output2";
		}
		if (object == this.output3) 
		{
			return "output3";
		}
		if (object == this.output4) 
		{
			return "output4";
		}
		if (object == this.output5) 
		{
			return "output5";
		}
		
		return super.getNameOf(object);
		
	}


	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent child) {
		return super.getAnimationSettingsOf(child);
	}

	@Override
	public String getNameOf(AgentList<?> list) {
		return super.getNameOf(list);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
		return super.getAnimationSettingsOf(list);
	}

	private InputBlock<T> newInputBlock() {
		return new InputBlock<T>(getEngine(), this, null) { 
			@Override public void onEnter(T agent, boolean fromNotification) {
				SelectOutput5.this.fireEnter(agent);
			}

			@Override public boolean forwardImmediatelyToOutput(T agent, boolean fromNotification) {
				return true;
			}

			@Override public OutputBlock outputBlock(T agent, boolean fromNotification) {
				// canSelectOutput always returns true, so the input block always asks selectOutput
				// for the destination and never receives null from this path.
				return canSelectOutput() ? SelectOutput5.this.selectOutput(agent) : null;
			}
		};
	}
	
	private void initInputBlock(InputBlock<T> inputBlock) {
	} 

	@MireMexInternalCodegenAPI
	private void createInputBlock(InputBlock<T> inputBlock) {
		doCreateInputBlock(inputBlock);
	}

	@MireMexInternalCodegenAPI
	private static void setupSharedState() {
	}

	@MireMexInternalCodegenAPI
	private static void doCreateInputBlock(InputBlock inputBlock) {
		inputBlock.create();
	}		

	private OutputBlock<T> newOutput1Block() {
		return new OutputBlock<T>(getEngine(), this, null) { 
			protected String _label_DefaultValue_xjal() {
		    	return "1";
		    }

			@Override public void onExit(T agent) {
						SelectOutput5.this.fireExit1(agent);
			}

			// Every output reports the same input block as its source, just as getInPort maps
			// every output port back to input.in.
			@Override public InputBlock inputBlock() {
					return SelectOutput5.this.inputForExit1();
			}

			@Override public boolean instantTransmissionFromInput(){
				return isExit1Allowed();
			}
		};
	}
	
	private void initOutput1Block(OutputBlock<T> block) {
		setOutput1Defaults(block);
	} 

	@MireMexInternalCodegenAPI
	private void createOutput1Block(OutputBlock<T> block) {
		doCreateOutput1Block(block);
	}

	private static void setOutput1Defaults(OutputBlock block) {
		block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
		block.allowDisconnectedOutPort = block._allowDisconnectedOutPort_DefaultValue_xjal();
	}


	@MireMexInternalCodegenAPI
	private static void doCreateOutput1Block(OutputBlock outputBlock) {
		outputBlock.create();
	}		
	private OutputBlock<T> newOutput2Block() {
		return new OutputBlock<T>(getEngine(), this, null) { 
			protected String _label_DefaultValue_xjal() {
		    	return "2";
		    }

			@Override public void onExit(T agent) {
						SelectOutput5.this.fireExit2(agent);
			}

			@Override public InputBlock inputBlock() {
					return SelectOutput5.this.inputForExit2();
			}

			@Override public boolean instantTransmissionFromInput(){
				return isExit2Allowed();
			}
		};
	}
	
	private void initOutput2Block(OutputBlock<T> block) {
		setOutput2Defaults(block);
	} 

	@MireMexInternalCodegenAPI
	private void createOutput2Block(OutputBlock<T> block) {
		doCreateOutput2Block(block);
	}

	private static void setOutput2Defaults(OutputBlock block) {
		block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
		block.allowDisconnectedOutPort = block._allowDisconnectedOutPort_DefaultValue_xjal();
	}


	@MireMexInternalCodegenAPI
	private static void doCreateOutput2Block(OutputBlock outputBlock) {
		outputBlock.create();
	}		
	private OutputBlock<T> newOutput3Block() {
		return new OutputBlock<T>(getEngine(), this, null) { 
			protected String _label_DefaultValue_xjal() {
		    	return "3";
		    }

			@Override public void onExit(T agent) {
						SelectOutput5.this.fireExit3(agent);
			}

			@Override public InputBlock inputBlock() {
					return SelectOutput5.this.inputForExit3();
			}

			@Override public boolean instantTransmissionFromInput(){
				return isExit3Allowed();
			}
		};
	}
	
	private void initOutput3Block(OutputBlock<T> block) {
		setOutput3Defaults(block);
	} 

	@MireMexInternalCodegenAPI
	private void createOutput3Block(OutputBlock<T> block) {
		doCreateOutput3Block(block);
	}

	private static void setOutput3Defaults(OutputBlock block) {
		block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
		block.allowDisconnectedOutPort = block._allowDisconnectedOutPort_DefaultValue_xjal();
	}


	@MireMexInternalCodegenAPI
	private static void doCreateOutput3Block(OutputBlock outputBlock) {
		outputBlock.create();
	}		
	private OutputBlock<T> newOutput4Block() {
		return new OutputBlock<T>(getEngine(), this, null) { 
			protected String _label_DefaultValue_xjal() {
		    	return "4";
		    }

			@Override public void onExit(T agent) {
						SelectOutput5.this.fireExit4(agent);
			}

			@Override public InputBlock inputBlock() {
					return SelectOutput5.this.inputForExit4();
			}

			@Override public boolean instantTransmissionFromInput(){
				return isExit4Allowed();
			}
		};
	}
	
	private void initOutput4Block(OutputBlock<T> block) {
		setOutput4Defaults(block);
	} 

	@MireMexInternalCodegenAPI
	private void createOutput4Block(OutputBlock<T> block) {
		doCreateOutput4Block(block);
	}

	private static void setOutput4Defaults(OutputBlock block) {
		block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
		block.allowDisconnectedOutPort = block._allowDisconnectedOutPort_DefaultValue_xjal();
	}


	@MireMexInternalCodegenAPI
	private static void doCreateOutput4Block(OutputBlock outputBlock) {
		outputBlock.create();
	}		
	private OutputBlock<T> newOutput5Block() {
		return new OutputBlock<T>(getEngine(), this, null) { 
			protected String _label_DefaultValue_xjal() {
		    	return "5";
		    }

			@Override public void onExit(T agent) {
						SelectOutput5.this.fireExit5(agent);
			}

			@Override public InputBlock inputBlock() {
					return SelectOutput5.this.inputForExit5();
			}

			@Override public boolean instantTransmissionFromInput(){
				return isExit5Allowed();
			}
		};
	}
	
	private void initOutput5Block(OutputBlock<T> block) {
		setOutput5Defaults(block);
	} 

	@MireMexInternalCodegenAPI
	private void createOutput5Block(OutputBlock<T> block) {
		doCreateOutput5Block(block);
	}

	private static void setOutput5Defaults(OutputBlock block) {
		block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
		block.allowDisconnectedOutPort = block._allowDisconnectedOutPort_DefaultValue_xjal();
	}


	@MireMexInternalCodegenAPI
	private static void doCreateOutput5Block(OutputBlock outputBlock) {
		outputBlock.create();
	}		
	@MireMexInternalCodegenAPI
	private void clearStatics() {
	}

	/**
	 * These static aliases of the enum values let model code write TYPE_CONDITIONS without the
	 * Type prefix.
	 */
	public static final Type TYPE_CONDITIONS=Type.TYPE_CONDITIONS;	
	public static final Type TYPE_PROBABILITIES=Type.TYPE_PROBABILITIES;	
	public static final Type TYPE_EXIT_NUMBER=Type.TYPE_EXIT_NUMBER;	


	private static boolean canSelectOutput() {
		return true;		
	}
			
	private OutputBlock selectOutput(T agent) {
		// type must not be null, because switching on a null enum throws NullPointerException
		// before any case runs.
		switch (type)
		{
			case TYPE_CONDITIONS:
			{
				// Conditions are tried in order and evaluation stops at the first true one, so
				// condition2 only sees agents that condition1 rejected. With the default random
				// conditions each output gets one fifth: output1 0.2, output2 0.8 × 0.25 = 0.2,
				// output3 0.6 × 1/3 = 0.2, output4 0.4 × 0.5 = 0.2, and output5 the remaining 0.2.
				if (condition1(agent))
					return output1;
				else if (condition2(agent))
					return output2;
				else if (condition3(agent))
					return output3;
				else if (condition4(agent))
					return output4;
				else
					return output5;
			}
			case TYPE_PROBABILITIES:
			{
				double p1 = probability1(agent);
				double p2 = probability2(agent);
				double p3 = probability3(agent);
				double p4 = probability4(agent);
				double p5 = probability5(agent);
				double probSum = p1+p2+p3+p4+p5;
				
				// r is drawn over [0, probSum), so the five values need not add up to 1, and each
				// output wins in proportion to its share of the sum. With all five at 0.2 the sum
				// is 1.0, and r = 0.45 is past 0.2 and 0.4 but below 0.6, so output3 is chosen.
				// With 1, 0, 0, 0, 1 the sum is 2: r below 1 gives output1 and anything else gives
				// output5.
				double r=uniform(probSum);
				
				// The tests compare r against running sums in output order. An output whose
				// probability is 0 adds an empty interval and is skipped, and output5 takes
				// whatever r is left above the first four sums.
				if (r < p1)
					return output1;
				else if (r < p1+p2)
					return output2;
				else if (r < p1+p2+p3)
					return output3;
				else if (r < p1+p2+p3+p4)
					return output4;
				else
					return output5;
			}
			case TYPE_EXIT_NUMBER:
			{
				// exitNumber counts from 1 while outputs counts from 0, so 3 selects
				// outputs.get(2), which doCreate fills as output3. Values outside 1 to 5,
				// including 0, raise an error instead of being clamped.
				int exitNumber = exitNumber(agent);
				// should be in range [1;5]
				if (exitNumber>0 && exitNumber<=5)
					return outputs.get(exitNumber-1);
				else
					throw error(Messages.get(Messages.invalidParameterValue,"exitNumber",exitNumber));			
			}
			default:
				throw error(Messages.get(Messages.invalidParameterValue,"type",type));
		} 
	}
			
	private void fireEnter(T agent) {
		onEnter(agent);
	}

	private static boolean isExit1Allowed() {
		return true; 
	}
			
	final InputBlock inputForExit1() {
		return input;
	}
			
	private void fireExit1(T agent) {
		onExit1(agent);
	}

	private static boolean isExit2Allowed() {
		return true; 
	}
			
	final InputBlock inputForExit2() {
		return input;
	}
			
	private void fireExit2(T agent) {
		onExit2(agent);
	}

	private static boolean isExit3Allowed() {
		return true; 
	}
			
	final InputBlock inputForExit3() {
		return input;
	}
			
	private void fireExit3(T agent) {
		onExit3(agent);
	}

	private static boolean isExit4Allowed() {
		return true; 
	}
			
	final InputBlock inputForExit4() {
		return input;
	}
			
	private void fireExit4(T agent) {
		onExit4(agent);
	}

	private static boolean isExit5Allowed() {
		return true; 
	}
			
	final InputBlock inputForExit5() {
		return input;
	}
			
	private void fireExit5(T agent) {
		onExit5(agent);
	}

		@Override
		public String toString() {
			String s  = getFullName() + ": SelectOutput5\n";
			s+= Messages.get(Messages.inPortLabel) + in + "\n";
			s+= Messages.get(Messages.out1PortLabel) + out1 + "\n";
			s+= Messages.get(Messages.out2PortLabel) + out2 + "\n";
			s+= Messages.get(Messages.out3PortLabel) + out3 + "\n";
			s+= Messages.get(Messages.out4PortLabel) + out4 + "\n";
			s+= Messages.get(Messages.out5PortLabel) + out5;
			return s;
		}

	/**
	 * Returns inbound port for the given outbound port.
	 * @param outPort outbound port
	 * @return inbound port that is mapped to particular {@code outPort}, or {@code null} if {@code outPort} is not an outbound port of the block
	 */
	@Override
	@MireMexInternalAPI
	public InPort getInPort(Port<?, ?> outPort) {
		// Ports are compared by identity. Any port other than the five output ports, including in,
		// gives null.
		if (outPort == output1.out) return input.in;
		if (outPort == output2.out) return input.in;
		if (outPort == output3.out) return input.in;
		if (outPort == output4.out) return input.in;
		if (outPort == output5.out) return input.in;
		return null;
	}
	
	
	/**
	 * Returns true if the public presentation should be displayed on screen.
	 */
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false; 
	}

	/**
	 * Returns true if specified embedded agent presentation should be visible at this class.
	 * @param anyAgent agent to check visibility for
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent anyAgent) {
		return super.isEmbeddedAgentPresentationVisible(anyAgent);
	}
	

	
	@MireMexInternalCodegenAPI
	private static Color backgroundColor = new Color(-11362349, true);

	@MireMexInternalCodegenAPI
	private static Color lineColor = new Color(-11362349, true);

	@MireMexInternalCodegenAPI
	private static Color labelColor = new Color(-11362349, true);

	@MireMexInternalCodegenAPI
	private static Font inputLabelFont = new Font("SansSerif", Font.PLAIN, 10);

	/**
	 * All output label fonts share the single Font instance created for the input label.
	 */
	@MireMexInternalCodegenAPI
	private static Font output1LabelFont = inputLabelFont;

	@MireMexInternalCodegenAPI
	private static Font output2LabelFont = inputLabelFont;

	@MireMexInternalCodegenAPI
	private static Font output3LabelFont = inputLabelFont;

	@MireMexInternalCodegenAPI
	private static Font output4LabelFont = inputLabelFont;

	@MireMexInternalCodegenAPI
	private static Font output5LabelFont = inputLabelFont;

	@MireMexInternalCodegenAPI
	private static Color portColor = new Color(-11362349, true);

	@MireMexInternalCodegenAPI
	private static Color shapeFillColor = new Color(-11362349, true);


	/** 
	 * Returns a point list for background shape path.
	 * @customizable 
	 */
	@MireMexInternalCodegenAPI
	private static double[] createBackgroundPointsDx() {
		return new double[] {
			 0,  13,  26,  13
		};
	}
	
	/**
	 * Background diamond offsets, relative to the shape's position (47, 50). The vertices fall at
	 * (47, 50), (60, 37), (73, 50) and (60, 63), so the diamond is 26 wide and 26 tall.
	 */
	@MireMexInternalCodegenAPI
	private static double[] backgroundPointsDx = createBackgroundPointsDx();
	
	/** 
	 * Returns a point list for background shape path.
	 * @customizable 
	 */
	@MireMexInternalCodegenAPI
	private static double[] createBackgroundPointsDy() {
		return new double[] {
			  0, -13,   0,  13
		};
	}
	
	@MireMexInternalCodegenAPI
	private static double[] backgroundPointsDy = createBackgroundPointsDy();
	
	/** 
	 * Returns a point list for line shape path.
	 * @customizable 
	 */
	@MireMexInternalCodegenAPI
	private static double[] createLine1PointsDx() {
		return new double[] {
			0, 0, 8
		};
	}
	
	/**
	 * line1 starts at (60, 60), runs 70 down to (60, 130), then 8 right to (68, 130), next to
	 * out5's port at (70, 130). Lines 2 to 4 start at x 61 with dx 7 and also end at x 68, at y
	 * 70, 90 and 110, the heights of out2, out3 and out4.
	 */
	@MireMexInternalCodegenAPI
	private static double[] line1PointsDx = createLine1PointsDx();
	
	/** 
	 * Returns a point list for line shape path.
	 * @customizable 
	 */
	@MireMexInternalCodegenAPI
	private static double[] createLine1PointsDy() {
		return new double[] {
			0, 70, 70
		};
	}
	
	@MireMexInternalCodegenAPI
	private static double[] line1PointsDy = createLine1PointsDy();
	
	/**
	 * Shape ids must stay unique because the group contents and every getShape* switch key on
	 * them. rootShape 0 and mainGroupShape -1 lie outside the range 1 to 19 used by the other
	 * shapes.
	 */
	@MireMexInternalCodegenAPI
	private static final int inputLabelShape = 1;
	@MireMexInternalCodegenAPI
	private static final int output1LabelShape = 2;
	@MireMexInternalCodegenAPI
	private static final int output2LabelShape = 3;
	@MireMexInternalCodegenAPI
	private static final int output3LabelShape = 4;
	@MireMexInternalCodegenAPI
	private static final int output4LabelShape = 5;
	@MireMexInternalCodegenAPI
	private static final int output5LabelShape = 6;
	@MireMexInternalCodegenAPI
	private static final int infoGroupShape = 7;
	@MireMexInternalCodegenAPI
	private static final int backgroundShape = 8;
	@MireMexInternalCodegenAPI
	private static final int line1Shape = 9;
	@MireMexInternalCodegenAPI
	private static final int line2Shape = 10;
	@MireMexInternalCodegenAPI
	private static final int line3Shape = 11;
	@MireMexInternalCodegenAPI
	private static final int line4Shape = 12;
	@MireMexInternalCodegenAPI
	private static final int indicator1Shape = 13;
	@MireMexInternalCodegenAPI
	private static final int indicator2Shape = 14;
	@MireMexInternalCodegenAPI
	private static final int indicator3Shape = 15;
	@MireMexInternalCodegenAPI
	private static final int indicator4Shape = 16;
	@MireMexInternalCodegenAPI
	private static final int indicator5Shape = 17;
	@MireMexInternalCodegenAPI
	private static final int indicatorsGroupShape = 18;
	@MireMexInternalCodegenAPI
	private static final int reservedShape = 19;
	@MireMexInternalCodegenAPI
	private static final int rootShape = 0;
	@MireMexInternalCodegenAPI
	private static final int mainGroupShape = -1;
	
	
	@MireMexInternalCodegenAPI
	private static int[] emptyGroupContent = {
		
	};
	
	/**
	 * infoGroupShape and indicatorsGroupShape are groups themselves; getShapeGroupContent expands
	 * them into the label and indicator ids.
	 */
	@MireMexInternalCodegenAPI
	private static int[] mainGroupContent = {
		infoGroupShape,


		backgroundShape,
		line1Shape,
		line2Shape,
		line3Shape,
		line4Shape
		,indicatorsGroupShape		
	};
	
	
	@MireMexInternalCodegenAPI
	private static int[] infoGroupContent = {
		inputLabelShape

,output1LabelShape

,output2LabelShape

,output3LabelShape

,output4LabelShape

,output5LabelShape
	};	

	
	
	@MireMexInternalCodegenAPI
	private static int[] indicatorsGroupContent = {
		indicator1Shape

,indicator2Shape

,indicator3Shape

,indicator4Shape

,indicator5Shape
	};




	
	
	@MireMexInternalCodegenAPI
	@Override
	public boolean onShapeClick(int id, int type, double x, double y) {
		switch (id) { 
			// Clicking the info group, which is visible only while counters are shown, hides the
			// counters. Clicking the background toggles them. Both cases return false.
			case infoGroupShape:
				setCountersVisible(false);
				return false;
			case backgroundShape:
				if (!isCountersVisible()) {
					setCountersVisible(true);
				} else {
					setCountersVisible(false);
				}
				return false;
			default:
				return super.onShapeClick(id, type, x, y);
		}
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public int[] getShapeGroupContent(int id) {
		switch (id) {
			case mainGroupShape: return mainGroupContent;
			case rootShape: return emptyGroupContent;
			case infoGroupShape: return infoGroupContent;
			case indicatorsGroupShape: return indicatorsGroupContent;
			default:
				return super.getShapeGroupContent(id);
		}
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public String getNameOfShape(int id) {
		switch (id) {
			case indicator1Shape: return "indicatorCouldNotExit1";
			case indicator2Shape: return "indicatorCouldNotExit2";
			case indicator3Shape: return "indicatorCouldNotExit3";
			case indicator4Shape: return "indicatorCouldNotExit4";
			case indicator5Shape: return "indicatorCouldNotExit5";
			case line2Shape: return "iconLine2";
			case line3Shape: return "iconLine3";
			case line1Shape: return "iconLine1";
			case line4Shape: return "iconLine4";
			case indicatorsGroupShape: return "iconIndicators";
			case output3LabelShape: return "iconInfoOut3";
			case output4LabelShape: return "iconInfoOut4";
			case output5LabelShape: return "iconInfoOut5";
			case output1LabelShape: return "iconInfoOut1";
			case inputLabelShape: return "iconInfoIn";
			case output2LabelShape: return "iconInfoOut2";
			case backgroundShape: return "iconBackground";
			case infoGroupShape: return "iconInfo";
			default:
				return super.getNameOfShape(id);
		}
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public ShapeType getShapeType(int id) {
		switch (id) { 
			case backgroundShape:
				return SHAPE_POLYLINE;
			case indicatorsGroupShape:
				return SHAPE_GROUP;
			case indicator5Shape:
				return SHAPE_OVAL;
			case output5LabelShape:
				return SHAPE_TEXT;
			case indicator1Shape:
				return SHAPE_OVAL;
			case infoGroupShape:
				return SHAPE_GROUP;
			case line4Shape:
				return SHAPE_LINE;
			case line2Shape:
				return SHAPE_LINE;
			case output4LabelShape:
				return SHAPE_TEXT;
			case line3Shape:
				return SHAPE_LINE;
			case indicator4Shape:
				return SHAPE_OVAL;
			case inputLabelShape:
				return SHAPE_TEXT;
			case output1LabelShape:
				return SHAPE_TEXT;
			case output3LabelShape:
				return SHAPE_TEXT;
			case output2LabelShape:
				return SHAPE_TEXT;
			case indicator3Shape:
				return SHAPE_OVAL;
			case line1Shape:
				return SHAPE_POLYLINE;
			case indicator2Shape:
				return SHAPE_OVAL;
			case rootShape:
				return SHAPE_GROUP;
			case mainGroupShape:
				return SHAPE_GROUP;
			default:
				return super.getShapeType(id);
		}
	}
	

	@MireMexInternalCodegenAPI
	@Override
	public boolean isShapeVisible(int id) {
		switch (id) { 
			case infoGroupShape:
				// The info group follows the counters flag, and each indicator appears only while
				// its port reports an error.
				return isCountersVisible();
			case indicator5Shape:
				return out5.isError();
			case indicator1Shape:
				return out1.isError();
			case indicator3Shape:
				return out3.isError();
			case indicator2Shape:
				return out2.isError();
			case indicator4Shape:
				return out4.isError();
				
			default:
				return super.isShapeVisible(id);
		}
	}
	

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeX(int id, int i) {
		switch (id) { 
			case output2LabelShape:
				return 20;
			case line2Shape:
				return 61;
			case indicator5Shape:
				return 20;
			case output5LabelShape:
				return 20;
			case indicator1Shape:
				return 20;
			case line4Shape:
				return 61;
			case inputLabelShape:
				return 0;
			case indicator3Shape:
				return 20;
			case indicator2Shape:
				return 20;
			case output3LabelShape:
				return 20;
			case indicator4Shape:
				return 20;
			case output4LabelShape:
				return 20;
			case output1LabelShape:
				return 20;
			case line1Shape:
				return 60;
			case infoGroupShape:
				return 50;
			case line3Shape:
				return 61;
			case backgroundShape:
				return 47;
			case indicatorsGroupShape:
				return 50;
			default:
				return super.getShapeX(id, i);
		}
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public double getShapeY(int id, int i) {
		switch (id) { 
			case output2LabelShape:
				return 20;
			case indicator5Shape:
				return 80;
			case indicator1Shape:
				return 0;
			case line4Shape:
				return 110;
			case indicator3Shape:
				return 40;
			case indicatorsGroupShape:
				return 50;
			case output3LabelShape:
				return 40;
			case indicator4Shape:
				return 60;
			case output4LabelShape:
				return 60;
			case output1LabelShape:
				return 0;
			case inputLabelShape:
				return 0;
			case indicator2Shape:
				return 20;
			case line3Shape:
				return 90;
			case line2Shape:
				return 70;
			case output5LabelShape:
				return 80;
			case infoGroupShape:
				return 50;
			case line1Shape:
				return 60;
			case backgroundShape:
				return 50;
			default:
				return super.getShapeY(id, i);
		}
	}
	

	@MireMexInternalCodegenAPI
	@Override
	public Color getShapeLineColor(int id, int i) {
		switch (id) { 
			case line3Shape:
				return getShapeFillColor(backgroundShape);
			// The icon lines use the background's fill colour, which depends on whether in.count()
			// > 0, so they change colour together with the background.
			case line4Shape:
				return getShapeFillColor(backgroundShape);
			case indicator5Shape:
				return null;
			case indicator1Shape:
				return null;
			case line2Shape:
				return getShapeFillColor(backgroundShape);
			case indicator3Shape:
				return null;
			case indicator2Shape:
				return null;
			case backgroundShape:
				return null;
			case indicator4Shape:
				return null;
			case line1Shape:
				return getShapeFillColor(backgroundShape);
			default:
				return super.getShapeLineColor(id, i);
		}
	}
	

	@MireMexInternalCodegenAPI
	@Override
	public Color getShapeFillColor(int id, int i) {
		switch (id) { 
			case output2LabelShape:
				return UtilitiesColor.blue;
			case indicator5Shape:
				return IndicatorColors.errorColor;
			case indicator1Shape:
				return IndicatorColors.errorColor;
			case indicator3Shape:
				return IndicatorColors.errorColor;
			case output5LabelShape:
				return UtilitiesColor.blue;
			case indicator2Shape:
				return IndicatorColors.errorColor;
			case backgroundShape:
				// The background colour switches once at least one agent has passed through in.
				return IndicatorColors.backgroundColor(in.count() > 0);
			case indicator4Shape:
				return IndicatorColors.errorColor;
			case output4LabelShape:
				return UtilitiesColor.blue;
			case output1LabelShape:
				return UtilitiesColor.blue;
			case output3LabelShape:
				return UtilitiesColor.blue;
			case inputLabelShape:
				return UtilitiesColor.blue;
			default:
				return super.getShapeFillColor(id, i);
		}
	}
	

	@MireMexInternalCodegenAPI
	@Override
	public LineStyle getShapeLineStyle(int id, int i) {
		switch (id) { 
			case indicator5Shape:
				return LINE_STYLE_SOLID;
			case indicator1Shape:
				return LINE_STYLE_SOLID;
			case indicator3Shape:
				return LINE_STYLE_SOLID;
			case indicator2Shape:
				return LINE_STYLE_SOLID;
			case indicator4Shape:
				return LINE_STYLE_SOLID;
			case line1Shape:
				return LINE_STYLE_SOLID;
			case line3Shape:
				return LINE_STYLE_SOLID;
			case backgroundShape:
				return LINE_STYLE_SOLID;
			case line2Shape:
				return LINE_STYLE_SOLID;
			case line4Shape:
				return LINE_STYLE_SOLID;
			default:
				return super.getShapeLineStyle(id, i);
		}
	}
	

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeLineWidth(int id, int i) {
		switch (id) { 
			case indicator5Shape:
				return 3;
			case indicator1Shape:
				return 3;
			case indicator3Shape:
				return 3;
			case indicator2Shape:
				return 3;
			case indicator4Shape:
				return 3;
			case line1Shape:
				return 2;
			case line3Shape:
				return 2;
			case line2Shape:
				return 2;
			case line4Shape:
				return 2;
			default:
				return super.getShapeLineWidth(id, i);
		}
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public double getShapeLineDx(int id, int i) {
		switch (id) { 
			case line3Shape:
				return 7;
			case line2Shape:
				return 7;
			case line4Shape:
				return 7;
			default:
				return super.getShapeLineDx(id, i);
		}
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public double getShapeLineDy(int id, int i) {
		switch (id) { 
			case line3Shape:
				return 0;
			case line2Shape:
				return 0;
			case line4Shape:
				return 0;
			default:
				return super.getShapeLineDy(id, i);
		}
	}
	

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeWidth(int id, int i) {
		switch (id) { 
			case indicator5Shape:
				return 12;
			case indicator1Shape:
				return 12;
			case indicator3Shape:
				return 12;
			case indicator2Shape:
				return 12;
			case indicator4Shape:
				return 12;
			default:
				return super.getShapeWidth(id, i);
		}
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public double getShapeHeight(int id, int i) {
		switch (id) { 
			case indicator5Shape:
				return 20;
			case indicator1Shape:
				return 20;
			case indicator3Shape:
				return 20;
			case indicator2Shape:
				return 20;
			case indicator4Shape:
				return 20;
			default:
				return super.getShapeHeight(id, i);
		}
	}
	

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeRadiusX(int id, int i) {
		switch (id) { 
			case indicator5Shape:
				return 6;
			case indicator1Shape:
				return 6;
			case indicator3Shape:
				return 6;
			case indicator2Shape:
				return 6;
			case indicator4Shape:
				return 6;
			default:
				return super.getShapeRadiusX(id, i);
		}
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public double getShapeRadiusY(int id, int i) {
		switch (id) { 
			case indicator5Shape:
				// RadiusY defers to RadiusX, so the indicators keep equal radii, 6 at present.
				return getShapeRadiusX(id, i);
			case indicator1Shape:
				return getShapeRadiusX(id, i);
			case indicator3Shape:
				return getShapeRadiusX(id, i);
			case indicator2Shape:
				return getShapeRadiusX(id, i);
			case indicator4Shape:
				return getShapeRadiusX(id, i);
			default:
				return super.getShapeRadiusY(id, i);
		}
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public int getShapeNPoints(int id, int i) {
		switch (id) { 
			case backgroundShape:
				return 4;
			case line1Shape:
				return 3;
			default:
				return super.getShapeNPoints(id, i);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double[] getShapePointsDx(int id, int i) {
		switch (id) { 
			case backgroundShape:
				return backgroundPointsDx;
			case line1Shape:
				return line1PointsDx;
			default:
				return super.getShapePointsDx(id, i);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double[] getShapePointsDy(int id, int i) {
		switch (id) { 
			case backgroundShape:
				return backgroundPointsDy;
			case line1Shape:
				return line1PointsDy;
			default:
				return super.getShapePointsDy(id, i);
		}
	}
	

	@MireMexInternalCodegenAPI
	@Override
	public Object getShapeText(int id, int i) {
		switch (id) { 
			case output2LabelShape:
				return output2.getShapeText(1);
			case output1LabelShape:
				return output1.getShapeText(1);
			case output5LabelShape:
				return output5.getShapeText(1);
			case output4LabelShape:
				return output4.getShapeText(1);
			case inputLabelShape:
				return input.getShapeText(1);
			case output3LabelShape:
				return output3.getShapeText(1);
			default:
				return super.getShapeText(id, i);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public Font getShapeFont(int id, int i) {
		switch (id) { 
			case output5LabelShape:
				return output5LabelFont;
			case output3LabelShape:
				return output3LabelFont;
			case output1LabelShape:
				return output1LabelFont;
			case inputLabelShape:
				return inputLabelFont;
			case output4LabelShape:
				return output4LabelFont;
			case output2LabelShape:
				return output2LabelFont;
			default:
				return super.getShapeFont(id, i);
		}
	}

	

	@MireMexInternalCodegenAPI
	@Override
	public TextAlignment getShapeTextAlignment(int id, int i) {
		switch (id) { 

			case output5LabelShape:
				return ALIGNMENT_LEFT;
			case output1LabelShape:
				return ALIGNMENT_LEFT;
			case output4LabelShape:
				return ALIGNMENT_LEFT;
			case inputLabelShape:
				return ALIGNMENT_RIGHT;
			case output3LabelShape:
				return ALIGNMENT_LEFT;
			
			case output2LabelShape:
				return ALIGNMENT_LEFT;
		
			default:
				return super.getShapeTextAlignment(id, i);
		}
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public Object getPersistentShape(int id) {
		switch (id) {
		
			case rootShape:
				return null;
				
			default:
				return super.getPersistentShape(id);
		}
	}
	/**
	 * Draws the ports.
	 */
	@MireMexInternalCodegenAPI
	private void drawPorts(Panel panel, Graphics2D g, boolean highlightsOnly, boolean isInner){
		// drawModelElements passes isPresentation as highlightsOnly, so no ports are drawn for an
		// inner presentation. clickInspectPort skips the same case.
		if ( isInner && highlightsOnly) return;	 	
    		// Port positions must stay in step with clickInspectPort: in is at (50, 50), and out1
    		// to out5 sit at x 70, y 50 to 130 in steps of 20. The call order does not matter; the
    		// coordinates do.
    		drawPort(panel, g, 50, 50, -20, -20, null, in);
    		drawPort(panel, g, 70, 130, 0, 20, null, out5);
    		drawPort(panel, g, 70, 50, 0, -20, null, out1);
    		drawPort(panel, g, 70, 90, 0, -20, null, out3);
    		drawPort(panel, g, 70, 70, 0, -20, null, out2);
		drawPort(panel, g, 70, 110, 0, -20, null, out4);
	
	}

	@MireMexInternalCodegenAPI
	private void drawParameters(Panel panel, Graphics2D g, boolean isPresentation){
		
		if(!isPresentation)
			drawParameter(panel, g, 350, 50, 10, 0, "type", type, 0);
		
		
		if(!isPresentation)
		drawParameter(panel, g, 390, 90, 10, 0, "condition1", null, 4096);
		if(!isPresentation)
		drawParameter(panel, g, 390, 110, 10, 0, "condition2", null, 4096);
		if(!isPresentation)
		drawParameter(panel, g, 390, 130, 10, 0, "condition3", null, 4096);
		if(!isPresentation)
		drawParameter(panel, g, 390, 150, 10, 0, "condition4", null, 4096);
	

		
		if(!isPresentation)
		drawParameter(panel, g, 390, 190, 10, 0, "probability1", null, 4096);
		if(!isPresentation)
		drawParameter(panel, g, 390, 210, 10, 0, "probability2", null, 4096);
		if(!isPresentation)
		drawParameter(panel, g, 390, 230, 10, 0, "probability3", null, 4096);
		if(!isPresentation)
		drawParameter(panel, g, 390, 250, 10, 0, "probability4", null, 4096);
		if(!isPresentation)
		drawParameter(panel, g, 390, 270, 10, 0, "probability5", null, 4096);
		
		if(!isPresentation)
		drawParameter(panel, g, 390, 310, 10, 0, "exitNumber", null, 4096);
	

		
		
		if(!isPresentation)
		drawParameter(panel, g, 350, 350, 10, 0, "onEnter", null, 4096);
		if(!isPresentation)
		drawParameter(panel, g, 350, 400, 10, 0, "onExit1", null, 4096);
		if(!isPresentation)
		drawParameter(panel, g, 350, 450, 10, 0, "onExit2", null, 4096);
		if(!isPresentation)
		drawParameter(panel, g, 350, 500, 10, 0, "onExit3", null, 4096);
		if(!isPresentation)
		drawParameter(panel, g, 350, 550, 10, 0, "onExit4", null, 4096);
		if(!isPresentation)
		drawParameter(panel, g, 350, 600, 10, 0, "onExit5", null, 4096);
	}

	@MireMexInternalCodegenAPI
	private void drawPlainVariables(Panel panel, Graphics2D g, boolean isPresentation){
		
		if(!isPresentation)
			drawPlainVariable(panel, g, 370, 70, 10, 0, "TYPE_CONDITIONS", TYPE_CONDITIONS, true);
		
		if(!isPresentation)
			drawPlainVariable(panel, g, 370, 170, 10, 0, "TYPE_PROBABILITIES", TYPE_PROBABILITIES, true);
		
		if(!isPresentation)
			drawPlainVariable(panel, g, 370, 290, 10, 0, "TYPE_EXIT_NUMBER", TYPE_EXIT_NUMBER, true);
	}

	@MireMexInternalCodegenAPI
	@Override
	public void drawModelElements(Panel panel, Graphics2D g, boolean isPresentation, boolean isInner)
	{
		// super always receives isInner as true, whatever the caller passed. onClickModelAt does
		// the same.
		super.drawModelElements(panel,g, isPresentation, true);
		
		drawPorts(panel,g,isPresentation,isInner);
		
		drawParameters(panel, g, isPresentation);
		
		drawPlainVariables(panel, g, isPresentation);
	}

	@MireMexInternalCodegenAPI
	private boolean clickInspectParameter(Panel panel, double x, double y, boolean isPresentation) {
		// These coordinates must match where drawParameters draws "type".
		if(!isPresentation && modelElementContains(x,y, 350.0, 50.0))
		{
			panel.addInspect(350.0, 50.0, this, "type");
			return true;
		}
		return false;
	}
	
	@MireMexInternalCodegenAPI
	private boolean clickInspectVariable(Panel panel, double x, double y, boolean isPresentation) {
		// These coordinates must match where drawPlainVariables draws each constant.
		if(!isPresentation && modelElementContains(x,y, 370.0, 70.0))
		{
			panel.addInspect(370.0, 70.0, this, "TYPE_CONDITIONS");
			return true;
		}
		
		if(!isPresentation && modelElementContains(x,y, 370.0, 170.0))
		{
			panel.addInspect(370.0, 170.0, this, "TYPE_PROBABILITIES");
			return true;
		}
		
		if(!isPresentation && modelElementContains(x,y, 370.0, 290.0))
		{
			panel.addInspect(370.0, 290.0, this, "TYPE_EXIT_NUMBER");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean clickInspectPort(Panel panel, double x, double y, boolean isPresentation, boolean isInner) {
		if ( isInner && isPresentation) return false;
		
		if(modelElementContains(x,y, 50.0, 50.0))
		{
			panel.addInspect(50.0, 50.0, this, "in");
			return true;
		}
		if(modelElementContains(x,y, 70.0, 130.0))
		{
			panel.addInspect(70.0, 130.0, this, "out5");
			return true;
		}
		if(modelElementContains(x,y, 70.0, 50.0))
		{
			panel.addInspect(70.0, 50.0, this, "out1");
			return true;
		}
		if(modelElementContains(x,y, 70.0, 90.0))
		{
			panel.addInspect(70.0, 90.0, this, "out3");
			return true;
		}
		if(modelElementContains(x,y, 70.0, 70.0))
		{
			panel.addInspect(70.0, 70.0, this, "out2");
			return true;
		}

		if(modelElementContains(x,y, 70.0, 110.0))
		{
			panel.addInspect(70.0, 110.0, this, "out4");
			return true;
		}

		return false;
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean onClickModelAt(Panel panel, double x, double y, int button, boolean isPresentation, boolean isInner) {
		
		// Parameters are hit-tested first, then constants, then ports, and the first match wins.
		// Only a miss reaches super.
		if(clickInspectParameter(panel, x, y, isPresentation))
			return true;
		
		if(clickInspectVariable(panel, x, y, isPresentation))
			return true;

		if(clickInspectPort(panel, x, y, isPresentation, isInner))
			return true;

		return super.onClickModelAt(panel, x, y, button, isPresentation, true);
	}

	@MireMexInternalCodegenAPI
	@Override
	public String getNameOf(Port<?,?> port){
		if (port == this.in) {
			return "in";
		}
		if (port == this.out5) {
			return "out5";
		}
		if (port == this.out1) {
			return "out1";
		}
		if (port == this.out3) {
			return "out3";
		}
		if (port == this.out2) {
			return "out2";
		}
		if (port == this.out4) {
			return "out4";
		}

		return super.getNameOf(port);
	}

	@MireMexInternalCodegenAPI
	private static void finishStatics(){
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doCreate() {
		super.doCreate();
	    	
		// This list order, output1 to output5, is what makes exit number N reach outputN. It is
		// filled here, after initBlocks has created the blocks, and it stays empty until then.
		UtilitiesCollection.addAll(outputs, output1,output2,output3,output4,output5);
		createInputBlock(input);
		// Each output gets its default push protocol and disconnected-port flag before create(),
		// so the block is built with those values.
		initOutput1Block(output1);
		createOutput1Block(output1);
		initOutput2Block(output2);
		createOutput2Block(output2);
		initOutput3Block(output3);
		createOutput3Block(output3);
		initOutput4Block(output4);
		createOutput4Block(output4);
		initOutput5Block(output5);
		createOutput5Block(output5);
		// Ports are mapped only after every inner block has been created, because each mapping
		// targets an inner block's own port.
		out1.map(output1.out);
		in.map(input.in);
		out2.map(output2.out);
		out3.map(output3.out);
		out4.map(output4.out);
		out5.map(output5.out);
		setupInitialConditions_xjal(SelectOutput5.class);
	}
	
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension agentExt) {
		// The speed 0.016666… is 1/60 metres per second, one metre per minute. It is set only when
		// the extension has both spatial metrics and a space type.
		if (agentExt instanceof ExtAgentWithSpatialMetrics && agentExt instanceof ExtWithSpaceType)
		((ExtAgentWithSpatialMetrics)agentExt).setSpeed(0.016666666666666666, MPS);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void doStart(){
		super.doStart();

		// The inner blocks start only after super.doStart, with the input first.
		input.start();
		output1.start();
		output2.start();
		output3.start();
		output4.start();
		output5.start();
	}

	
	@MireMexInternalCodegenAPI
	private static void setupSharedEngineState(){
	}

	
	
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
	}

	@MireMexInternalCodegenAPI
	private void setupShapes(){
	}

	
	@Override
	public List<Object> getEmbeddedObjects() {
	    // super may return null, in which case a fresh list is created. The six inner blocks are
	    // appended either way.
	    List<Object> embeddedObjects = super.getEmbeddedObjects();
	    if(embeddedObjects==null)
	    	embeddedObjects = new LinkedList<Object>();
		embeddedObjects.add(input);
		embeddedObjects.add(output1);
		embeddedObjects.add(output2);
		embeddedObjects.add(output3);
		embeddedObjects.add(output4);
		embeddedObjects.add(output5);
		return embeddedObjects;
	}

	@Override
	public AgentList<? extends SelectOutput5> getPopulation() {
		return (AgentList<? extends SelectOutput5>)super.getPopulation();
	}

	@Override
	public List<? extends SelectOutput5> agentsInRange(double range) {
		return (List<? extends SelectOutput5>)super.agentsInRange(range);
	}


	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy() {
	    // Ports are destroyed before the inner blocks they map to, and super is called last.
	    in.onDestroy();
	    out5.onDestroy();
	    out1.onDestroy();
	    out3.onDestroy();
	    out2.onDestroy();
	    out4.onDestroy();
		
		input.onDestroy();
		output1.onDestroy();
		output2.onDestroy();
		output3.onDestroy();
		output4.onDestroy();
		output5.onDestroy();

		super.onDestroy();
	}

	@MireMexInternalCodegenAPI
	private static short flags = 0;
   	
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID=-6158073161002201460L;
	
		
}
