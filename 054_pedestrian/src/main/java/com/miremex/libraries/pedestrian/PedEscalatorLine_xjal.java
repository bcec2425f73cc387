/*
 * Models one escalator lane as a small flowchart. Pedestrians pass from enterBlock to the
 * isMoveUpMode selector, which sends them to the forward conveyor when the segment moves UP and to
 * the reverse conveyor otherwise; both conveyors feed exitBlock, whose output is forwarded through
 * the out port. Entering the selector blocks a pedestrian and records the time; entering exitBlock
 * moves it to the target ground or elevation and unblocks it. loadSettings builds the 3D forward
 * and reverse paths from the escalator group's geometry, then adds one conveyor to each
 * population, each driven by a LineSpeedDelegate that applies the side and walking rules. The
 * speed field is pushed to every conveyor on change, and the update, stop and reset methods make
 * pedestrians on the first conveyor of each population re-query their speed.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentArrayList;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Port;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Escalator;
import com.miremex.engine.markup.EscalatorGroup;
import com.miremex.engine.markup.EscalatorMovementDirection;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.Path;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.processmodeling.AgentSpeedDelegate;
import com.miremex.libraries.processmodeling.Conveyor;
import com.miremex.libraries.processmodeling.EntityLocationUpdater;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.SelectOutput;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Escalator line model element
 */
public class PedEscalatorLine_xjal<T extends Agent> extends PedBlock_xjal implements EntityLocationUpdater  {
	
	/**
	 * Owning escalator segment. Its markup supplies direction, speed, blocking and running state,
	 * its own container's markup supplies group geometry and walking rules, and its
	 * selectLineBlock feeds enterBlock. It must be set before doCreate and loadSettings, which
	 * dereference it.
	 */
	public  PedEscalator_xjal<?> container;
	/**
	 * Lateral position of the lane: buildPaths uses it as the local y coordinate of every path
	 * point before rotation and translation.
	 */
	public  double offset;
	/**
	 * Side flag of the lane. The forward conveyor's speed delegate receives it as is, the reverse
	 * one its negation, and releasePedestrian tests it against the walking rule.
	 */
	public  boolean isRight;
	/**
	 * Lane speed in the conveyors' speed units, which they report as MPS; set_speed copies it to
	 * every conveyor of both populations.
	 */
	public  double speed;

	@MireMexInternalCodegenAPI
	private static String[] parameterNames;

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = null;

	@MireMexInternalCodegenAPI
	protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -9184938294876550269L;

	@MireMexInternalCodegenAPI
	public PedEscalator_xjal<?> _container_DefaultValue_xjal() { return null; }
	public void set_container(PedEscalator_xjal<?> container) {
		// Identical references return early, so the hooks run only on a real change.
		if (container==this.container)  return;
		PedEscalator_xjal old = this.container;
		this.container = container;
		onChange_container_xjal(old);
		onChange();
	}
	protected void onChange_container() { onChange_container_xjal(this.container); }
	@MireMexInternalCodegenAPI
	protected void onChange_container_xjal(PedEscalator_xjal<?> old) {
		// Reads the field rather than old, so enterBlock is rewired to the new container's line
		// selector; a null container throws NullPointerException here.
		SelectOutputIn selectLineBlock = container.selectLineBlock;
		enterBlock.set_selectOutputIn(selectLineBlock);
	}

	@MireMexInternalCodegenAPI
	public double _offset_DefaultValue_xjal() { return 0; }
	public void set_offset(double offset) {
		if (offset==this.offset)  return;
		double old = this.offset;
		this.offset = offset;
		onChange_offset_xjal(old);
		onChange();
	}
	protected void onChange_offset() { onChange_offset_xjal(this.offset); }
	@MireMexInternalCodegenAPI
	protected void onChange_offset_xjal(double old) {
	}

	@MireMexInternalCodegenAPI
	public boolean _isRight_DefaultValue_xjal() { return false; }
	public void set_isRight(boolean isRight) {
		if (isRight==this.isRight)  return;
		boolean old = this.isRight;
		this.isRight = isRight;
		onChange_isRight_xjal(old);
		onChange();
	}
	protected void onChange_isRight() { onChange_isRight_xjal(this.isRight); }
	@MireMexInternalCodegenAPI
	protected void onChange_isRight_xjal(boolean old) {
	}

	@MireMexInternalCodegenAPI
	public double _speed_DefaultValue_xjal() { return 0; }
	public void set_speed(double speed) {
		// The check uses ==, so setting the current value does not propagate again; a NaN speed is
		// never equal to itself and always propagates.
		if (speed==this.speed)  return;
		double old = this.speed;
		this.speed = speed;
		onChange_speed_xjal(old);
		onChange();
	}
	protected void onChange_speed() { onChange_speed_xjal(this.speed); }
	@MireMexInternalCodegenAPI
	protected void onChange_speed_xjal(double old) {
		// Applies the speed to every conveyor in both populations, not only to the first ones that
		// the update methods later refresh agent speeds on.
		for(Conveyor<T> c : conveyor) {
			c.set_speed(speed);
		}
		for(Conveyor<T> c : conveyorReverse) {
			c.set_speed(speed);
		}		
	}

	/**
	 * Returns zero for every pedestrian; both conveyors measure entities through upEntityLength
	 * and downEntityLength, which delegate here.
	 */
	public double agentLength(T obj){
		return 0.0;
	}

	@Override
	public void setParametersToDefaultValues() {
		// Fields are assigned from their default-value methods without calling the set_ methods,
		// so no change hooks fire and container becomes null.
		super.setParametersToDefaultValues();
		container = _container_DefaultValue_xjal();
		offset = _offset_DefaultValue_xjal();
		isRight = _isRight_DefaultValue_xjal();
		speed = _speed_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal) {
		// With _callOnChange_xjal true the set_ method runs its hooks; otherwise the field is
		// written directly and, for speed, the conveyors keep their old speed. Numbers may be any
		// Number type, for example an Integer 2 becomes 2.0; unknown names fall through to the
		// superclass.
		switch (_name_xjal) {
		case "offset":
			if (_callOnChange_xjal) {
				set_offset(((Number) _value_xjal).doubleValue());
			} else {
				offset = ((Number) _value_xjal).doubleValue();
			}
			return true;
		case "container":
			if (_callOnChange_xjal) {
				set_container((PedEscalator_xjal) _value_xjal);
			} else {
				container = (PedEscalator_xjal) _value_xjal;
			}
			return true;
		case "speed":
			if (_callOnChange_xjal) {
				set_speed(((Number) _value_xjal).doubleValue());
			} else {
				speed = ((Number) _value_xjal).doubleValue();
			}
			return true;
		case "isRight":
			if (_callOnChange_xjal) {
				set_isRight((Boolean) _value_xjal);
			} else {
				isRight = (Boolean) _value_xjal;
			}
			return true;
		default:
			break;
		}
		return super.setParameter(_name_xjal, _value_xjal, _callOnChange_xjal);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter(String _name_xjal) {
		// Primitive fields are boxed, so reading "speed" yields a Double; this method's type
		// parameter T shadows the class's T and the cast is unchecked.
		switch (_name_xjal) {
		case "offset":
			return (T) Double.valueOf(offset);
		case "container":
			return (T) container;
		case "speed":
			return (T) Double.valueOf(speed);
		case "isRight":
			return (T) Boolean.valueOf(isRight);
		default:
			break;
		}
		return (T) super.getParameter(_name_xjal);
	}

	@Override
	public String[] getParameterNames() {
		// Built once, superclass names first followed by this class's four, and cached in a static
		// field shared by all instances.
		String[] result = parameterNames;
		if (result == null) {
			List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			list.add("container");
			list.add("offset");
			list.add("isRight");
			list.add("speed");
			parameterNames = result = list.toArray(new String[list.size()]);
		}
		return result;
	}

	@MireMexInternalCodegenAPI
	@Override
	public Map<String, IElementDescriptor> getElementDesciptors() {
		// Created lazily on the first call and then reused for every instance of the class.
		if (elementDescriptors == null) {
			elementDescriptors = createElementDescriptors(super.getElementDesciptors(), PedEscalatorLine_xjal.class);
		}
		return elementDescriptors;
	}

	@Override
	public String getNameOf(Agent ao) {
		// Matches embedded blocks by reference identity to their field names; anything else is
		// resolved by the superclass.
		if (ao == enterBlock) return "enterBlock";
		if (ao == isMoveUpMode) return "isMoveUpMode";
		if (ao == exitBlock) return "exitBlock";
		return super.getNameOf(ao);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent ao) {
		return super.getAnimationSettingsOf(ao);
	}

	@Override
	public String getNameOf(AgentList<?> aolist) {
		if (aolist == conveyor) return "conveyor";
		if (aolist == conveyorReverse) return "conveyorReverse";
		return super.getNameOf(aolist);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> aolist) {
		return super.getAnimationSettingsOf(aolist);
	}
	
		// ********* embedded objects *********
	public  Conveyor<T> add_conveyor()  {
		// instantiate_conveyor_xjal already appends the new conveyor, so id, read before that, is
		// its index: with an empty population it is 0. Setup and creation go through the
		// population's callSetupParameters and callCreate, which this class overrides to apply the
		// up configuration and wiring, and then the conveyor starts.
		int id = conveyor.size();
		Conveyor<T> obj = instantiate_conveyor_xjal(id);
		conveyor.callSetupParameters(obj, id);
		conveyor.callCreate(obj, id);
		obj.start();
		return obj;
	}
	
	/**
	 * Explicit-parameter variant: parameters are marked set and copied from the arguments instead
	 * of initUpConveyor, so the path is whatever p_entityLocation is; creation still goes through
	 * the population's callCreate.
	 */
	public  Conveyor<T> add_conveyor( boolean p_lengthDefinedByPath,  double p_length,  double p_speed,  boolean p_accumulating,  Path p_entityLocation,  Conveyor.GrabBehaviour p_grabBehaviour,  boolean p_changeLengthOfEntity,  boolean p_restoreEntityLocationOnExit )  {
		int id = conveyor.size();
		Conveyor<T> obj = instantiate_conveyor_xjal(id);
		obj.markParametersAreSet();
		obj.lengthDefinedByPath = p_lengthDefinedByPath;
		obj.length = p_length;
		obj.speed = p_speed;
		obj.accumulating = p_accumulating;
		obj.entityLocation = p_entityLocation;
		obj.grabBehaviour = p_grabBehaviour;
		obj.changeLengthOfEntity = p_changeLengthOfEntity;
		obj.restoreEntityLocationOnExit = p_restoreEntityLocationOnExit;
		conveyor.callCreate(obj, id);
		obj.start();
		return obj;
	}
	
	public  boolean remove_conveyor( Conveyor<T> obj )  {
		// A conveyor not in the population leaves everything unchanged and yields false; otherwise
		// it is detached from the flowchart and marked destroyed.
		if(!conveyor._remove(obj)) {
		   return false;
		}		
		obj.removeFromFlowchart();
		obj.setDestroyed();
		return true;
	}
	
	public  Conveyor<T> add_conveyorReverse()  {
		// Same sequence as add_conveyor for the reverse population, whose hooks apply the down
		// configuration and wiring.
		int id = conveyorReverse.size();
		Conveyor<T> obj = instantiate_conveyorReverse_xjal(id);
		conveyorReverse.callSetupParameters(obj, id);
		conveyorReverse.callCreate(obj, id);
		obj.start();
		return obj;
	}
	
	public  Conveyor<T> add_conveyorReverse( boolean p_lengthDefinedByPath,  double p_length,  double p_speed,  boolean p_accumulating,  Path p_entityLocation,  Conveyor.GrabBehaviour p_grabBehaviour,  boolean p_changeLengthOfEntity,  boolean p_restoreEntityLocationOnExit )  {
		int id = conveyorReverse.size();
		Conveyor<T> obj = instantiate_conveyorReverse_xjal(id);
		obj.markParametersAreSet();
		obj.lengthDefinedByPath = p_lengthDefinedByPath;
		obj.length = p_length;
		obj.speed = p_speed;
		obj.accumulating = p_accumulating;
		obj.entityLocation = p_entityLocation;
		obj.grabBehaviour = p_grabBehaviour;
		obj.changeLengthOfEntity = p_changeLengthOfEntity;
		obj.restoreEntityLocationOnExit = p_restoreEntityLocationOnExit;
		conveyorReverse.callCreate(obj, id);
		obj.start();
		return obj;
	}
	
	public  boolean remove_conveyorReverse( Conveyor<T> obj )  {
		if(!conveyorReverse._remove(obj)) {
		   return false;
		}		
		obj.removeFromFlowchart();
		obj.setDestroyed();
		return true;
	}
	
	public  SelectOutputOut<T>  enterBlock;
	public  SelectOutput<T>  isMoveUpMode;
	public  PlainTransfer<T>  exitBlock;

  	@MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText="com.miremex.libraries.processmodeling.Conveyor<T>")
	public _conveyor_Population conveyor = new _conveyor_Population(this) ;
  
  
	/**
	 * Population of forward conveyors. Its hooks route instantiation, parameter setup and creation
	 * back to the owning lane so every member gets forwardPath and the true branch of the
	 * selector; its members have no presentation.
	 */
	public class _conveyor_Population extends AgentArrayList<Conveyor<T>>{
		@MireMexInternalCodegenAPI
		private static final long serialVersionUID = -9184938294808142121L;
		private PedEscalatorLine_xjal owner = PedEscalatorLine_xjal.this;
		_conveyor_Population(Agent owner) { super(owner); }
		@MireMexInternalCodegenAPI
		@Override
		public Conveyor<T> instantiateAgent(int newAgentIndex) {
			return owner.instantiate_conveyor_xjal(newAgentIndex);
		}
		@MireMexInternalCodegenAPI
		@Override
		public void callSetupParameters(Conveyor<T> newAgent, int newAgentIndex, TableInput setupCsv) {
			owner.initUpConveyor(newAgent);
		}
		@MireMexInternalCodegenAPI
		@Override
		public void callCreate(Conveyor<T> newAgent, int newAgentIndex, TableInput createCsv) {
			owner.createUpConveyor(newAgent);
		}
		@MireMexInternalCodegenAPI
		public boolean isPresentationEnabled() { return false; }
	}

	protected Conveyor<T> instantiate_conveyor_xjal(int newAgentIndex){
		// Each forward conveyor logs nothing, reports speed in MPS and length in metres, measures
		// pedestrians with upEntityLength and moves each leaving pedestrian to the upper landing
		// point.
		Conveyor<T> obj = new Conveyor<T>(getEngine(),this,conveyor) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -9184938294808142121L;
			@MireMexInternalCodegenAPI
			@Override
			public final boolean isLoggingToDB(LoggingType type){ return false; }
			@MireMexInternalCodegenAPI
			@Override
			public final SpeedUnits getUnitsForCodeOf_speed(){ return MPS;}
			@Override
			public final double entityLength( Agent entity ) {
				return upEntityLength( (T) entity );
			}
			@MireMexInternalCodegenAPI
			@Override
			public final LengthUnits getUnitsForCodeOf_entityLength(){ return METER;}
			@Override
			public final void onExit( Agent entity ) {
				placeAtUpper( (T) entity );
			}
		};
		// Added to the population here, before setup and creation, which is why callers read the
		// index before calling this method.
		conveyor._add(obj);		 
		return obj;
	}

	  private void initUpConveyorAt(Conveyor<T> conveyor, int newAgentIndex){
		initUpConveyor(conveyor);
	}

	  	@MireMexInternalCodegenAPI
		private void createUpConveyorAt(Conveyor<T> conveyor, int newAgentIndex){
		createUpConveyor(conveyor);
	}

	  private void initUpConveyor(Conveyor<T> conveyor) {
		// Length comes from forwardPath and speed from the lane, so buildPaths must have run
		// first; entity length changing is enabled and other options take the conveyor's defaults.
		conveyor.lengthDefinedByPath =  true;
		conveyor.length =  conveyor._length_DefaultValue_xjal();
		conveyor.speed =  speed;
		conveyor.accumulating =  conveyor._accumulating_DefaultValue_xjal();
		conveyor.entityLocation =  forwardPath;
		conveyor.grabBehaviour =  conveyor._grabBehaviour_DefaultValue_xjal();
		conveyor.changeLengthOfEntity =  true;
		conveyor.restoreEntityLocationOnExit =  conveyor._restoreEntityLocationOnExit_DefaultValue_xjal();
	}

	  	@MireMexInternalCodegenAPI
	  private void createUpConveyor(Conveyor<T> conveyor) {
		conveyor.create();
		// Joins the selector's true branch to the conveyor input and the conveyor output to
		// exitBlock; both blocks must already be instantiated.
		isMoveUpMode.outT.connect(conveyor.in);
		exitBlock.in.connect(conveyor.out);
	}

  	@MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText="com.miremex.libraries.processmodeling.Conveyor<T>")
	public  _conveyorReverse_Population conveyorReverse = new _conveyorReverse_Population(this) ;
  
  
	/**
	 * Population of reverse conveyors, mirroring the forward population with the down
	 * configuration and the selector's false branch.
	 */
	public class _conveyorReverse_Population extends AgentArrayList<Conveyor<T>>{
		@MireMexInternalCodegenAPI
		private static final long serialVersionUID = -9184938294808141933L;
		private PedEscalatorLine_xjal owner = PedEscalatorLine_xjal.this;
		_conveyorReverse_Population(Agent owner) { super(owner); }
		@MireMexInternalCodegenAPI
		@Override
		public Conveyor<T> instantiateAgent(int newAgentIndex) {
			return owner.instantiate_conveyorReverse_xjal(newAgentIndex);
		}
		@MireMexInternalCodegenAPI
		@Override
		public void callSetupParameters(Conveyor<T> newAgent, int newAgentIndex, TableInput setupCsv) {
			owner.initDownConveyor(newAgent);
		}
		@MireMexInternalCodegenAPI
		@Override
		public void callCreate(Conveyor<T> newAgent, int newAgentIndex, TableInput createCsv) {
			owner.createDownConveyor(newAgent);
		}
		@MireMexInternalCodegenAPI
		public boolean isPresentationEnabled() { return false; }
	}

	protected Conveyor<T> instantiate_conveyorReverse_xjal(int newAgentIndex){
		// Mirror of the forward conveyor: measures with downEntityLength and drops each leaving
		// pedestrian at the lower landing point.
		Conveyor<T> obj = new Conveyor<T>(getEngine(),this,conveyorReverse) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -9184938294808141933L;
			@MireMexInternalCodegenAPI
			@Override
			public final boolean isLoggingToDB(LoggingType type){ return false; }
			@MireMexInternalCodegenAPI
			@Override
			public final SpeedUnits getUnitsForCodeOf_speed(){ return MPS;}
			@Override
			public final double entityLength( Agent entity ) {
				return downEntityLength( (T) entity );
			}
			@MireMexInternalCodegenAPI
			@Override
			public final LengthUnits getUnitsForCodeOf_entityLength(){ return METER;}
			@Override
			public final void onExit( Agent entity ) {
				placeAtLower( (T) entity );
			}
		};
		conveyorReverse._add(obj);		 
		return obj;
	}

	  private void initDownConveyorAt(Conveyor<T> conveyor, int newAgentIndex){
		initDownConveyor(conveyor);
	}

	  	@MireMexInternalCodegenAPI
		private void createDownConveyorAt(Conveyor<T> conveyor, int newAgentIndex){
		createDownConveyor(conveyor);
	}

	  private void initDownConveyor(Conveyor<T> conveyor) {
		conveyor.lengthDefinedByPath =  true;
		conveyor.length =  conveyor._length_DefaultValue_xjal();
		conveyor.speed =  speed;
		conveyor.accumulating =  conveyor._accumulating_DefaultValue_xjal();
		// Same settings as initUpConveyor except the path, which runs from the upper end back to
		// the lower end.
		conveyor.entityLocation =  reversePath;
		conveyor.grabBehaviour =  conveyor._grabBehaviour_DefaultValue_xjal();
		conveyor.changeLengthOfEntity =  true;
		conveyor.restoreEntityLocationOnExit =  conveyor._restoreEntityLocationOnExit_DefaultValue_xjal();
	}

	  	@MireMexInternalCodegenAPI
	  private void createDownConveyor(Conveyor<T> conveyor) {
		conveyor.create();
		// The false branch feeds this conveyor, so any direction other than UP, including DOWN,
		// routes pedestrians here; its output shares exitBlock with the forward conveyor.
		exitBlock.in.connect(conveyor.out);
		isMoveUpMode.outF.connect(conveyor.in);
	}

	protected SelectOutputOut<T> instantiate_enterBlock_xjal(){
		// Entry block without a population; its selectOutputIn is linked to the container's
		// selectLineBlock in linkEnterBlock and again by set_container.
		SelectOutputOut<T> obj = new SelectOutputOut<T>(getEngine(),this,null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -9184938294808081786L;
			
			@MireMexInternalCodegenAPI
			@Override
			public final boolean isLoggingToDB(LoggingType type){ return false; }
			}; 
		return obj;
	}



	private void initEnterBlock(SelectOutputOut<T> enterBlock) {
		linkEnterBlock(enterBlock);
	}

	  @MireMexInternalCodegenAPI
	  private void createEnterBlock(SelectOutputOut<T> enterBlock) {
		createEnterBlockNow(enterBlock);
	}

	  private void linkEnterBlock(SelectOutputOut<T> enterBlock) {
		// Requires a non-null container; this link is what lets the escalator's line selector hand
		// pedestrians to this lane.
		enterBlock.selectOutputIn =  container.selectLineBlock;
	}

	  @MireMexInternalCodegenAPI
	  private static void createEnterBlockNow(SelectOutputOut enterBlock) {
		enterBlock.create();
	}

	protected SelectOutput<T> instantiate_isMoveUpMode_xjal(){
		// The selector sends a pedestrian to the true, forward output when isMovingUp holds at
		// arrival; entering it blocks the pedestrian and records entryTime.
		SelectOutput<T> obj = new SelectOutput<T>(getEngine(),this,null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -9184938294808338793L;
			@MireMexInternalCodegenAPI
			@Override
			public final boolean isLoggingToDB(LoggingType type){ return false; }
			@Override
			public final boolean condition( Agent entity ) {
				return isMovingUp();
			}
			@Override
			public final void onEnter( Agent entity ) {
				freezePedestrian( (T) entity );
			}
			}; 
		return obj;
	}



	private void initMoveUpMode(SelectOutput<T> isMoveUpMode) {
		configureMoveUpMode(isMoveUpMode);
	}

	  @MireMexInternalCodegenAPI
	  private void createMoveUpMode(SelectOutput<T> isMoveUpMode) {
		createMoveUpModeNow(isMoveUpMode);
	}

	  private static void configureMoveUpMode(SelectOutput isMoveUpMode) {
		// Makes the selector treat condition as a boolean test rather than a probability.
		isMoveUpMode.conditionIsProbabilistic =  false;
	}

	  @MireMexInternalCodegenAPI
	  private static void createMoveUpModeNow(SelectOutput isMoveUpMode) {
		isMoveUpMode.create();
	}

	protected PlainTransfer<T> instantiate_exitBlock_xjal(){
		// Shared exit of both conveyors; entering it relocates and releases the pedestrian before
		// it leaves through out.
		PlainTransfer<T> obj = new PlainTransfer<T>(getEngine(),this,null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -9184938294808129578L;
			@MireMexInternalCodegenAPI
			@Override
			public final boolean isLoggingToDB(LoggingType type){ return false; }
			@Override
			public final void onEnter( Agent entity ) {
				releasePedestrian( (T) entity );
			}
			}; 
		return obj;
	}



	/**
	 * exitBlock needs no setup; doCreate only creates it.
	 */
	private void initExitBlock(PlainTransfer<T> exitBlock) {
	}

	  @MireMexInternalCodegenAPI
	  private void createExitBlock(PlainTransfer<T> exitBlock) {
		createExitBlockNow(exitBlock);
	}

	  private static void emptyStaticHook2() {
	}

	  @MireMexInternalCodegenAPI
	  private static void createExitBlockNow(PlainTransfer exitBlock) {
		exitBlock.create();
	}

	  private double upEntityLength( T a_entity ) {
		double _retVal_ = agentLength( a_entity );
		return _retVal_;
	}

	  private void placeAtUpper( T a_person ) {
		// Only x and y move to the upper landing point, which buildPaths scaled by the reciprocal
		// of the ground's animation scale; z is kept, and ground and elevation are settled later
		// in releasePedestrian.
		PedExtension entity = PedExtensionUtils.getExtension(a_person);
		entity.setPositionVector(upperLocation.getPoint().getX(), upperLocation.getPoint().getY(), entity.getPositionVector().z);
	}

	  private double downEntityLength( T a_entity ) {
		double _retVal_ = agentLength( a_entity );
		return _retVal_;
	}

	  private void placeAtLower( T a_person ) {
		// Same as placeAtUpper with the lower landing point, used when a pedestrian leaves the
		// reverse conveyor.
		PedExtension entity = PedExtensionUtils.getExtension(a_person);
		entity.setPositionVector(lowerLocation.getPoint().getX(), lowerLocation.getPoint().getY(), entity.getPositionVector().z);
	}

	  final boolean isMovingUp() {
		// Evaluated when a pedestrian reaches the selector, so a direction change affects only
		// pedestrians arriving afterwards.
		boolean _retVal_ = container.markup.getMovementDirection() == EscalatorMovementDirection.UP;
		return _retVal_;
	}

	  final void freezePedestrian( T a_entity ) {
		// Stops the pedestrian's own movement while a conveyor carries it. entryTime is one field,
		// so each arrival overwrites the previous value.
		PedExtension entity = PedExtensionUtils.getExtension(a_entity);
		entity.setBlocked(true);
		entryTime = time();
	}

	  final void releasePedestrian( T a_entity ) {
		PedExtension entity = PedExtensionUtils.getExtension(a_entity);
		// The walking rule is chosen from the escalator group according to the segment's current
		// direction.
		EscalatorGroup escalator = container.container.markup;
		Escalator segment = container.markup;
		switch (segment.getMovementDirection()==EscalatorMovementDirection.UP ? escalator.getPedestrianBehaviorUp() : escalator.getPedestrianBehaviorDown()) {
				case ESCALATOR_WALK_ALL :
					entity.getComfortableSpeed(SpeedUnits.MPS);
					break;
				case ESCALATOR_WALK_ON_LEFT_SIDE :
					if (!isRight) {
							entity.getComfortableSpeed(SpeedUnits.MPS);
					}
					break;
				case ESCALATOR_WALK_ON_RIGHT_SIDE :
					if (isRight) {
							entity.getComfortableSpeed(SpeedUnits.MPS);
					}
					break;
				default :
					break;
		}
		entity.setTargetDistance(speed);
		// Entry ground is the group's ground and exit ground its upper ground, swapped for a DOWN
		// segment, so a pedestrian leaving a downward escalator lands on the lower ground.
		PedGround_xjal entryGround = getSettings().getOrCreateGround(escalator.getGround());
		PedGround_xjal exitGround = getSettings().getOrCreateGround(escalator.getUpperGround());
		if (segment.getMovementDirection()==EscalatorMovementDirection.DOWN) {
			PedGround_xjal helper = entryGround;
			entryGround = exitGround;
			exitGround = helper;
		}
		// When both ends share one ground only the elevation changes to that ground's base;
		// otherwise the settings move the pedestrian to the other ground. Unblocking comes last so
		// movement resumes only after relocation.
		if (entryGround==exitGround) {
			entity.setPositionZ(exitGround.getBaseElevation());
		} else {
			getSettings().switchGround(a_entity, exitGround);
		}
		entity.setBlocked(false);
	}

	  @Override
	  final void loadSettings() {
		// Order matters: the init methods called while adding conveyors read forwardPath and
		// reversePath, and the conveyors take their length from those paths.
		super.loadSettings();
		buildPaths();
		createConveyors();
	}

	  // Builds the forward and reverse conveyor paths from the lower landing over the escalator to the upper landing
	  private void buildPaths() {
		// Geometry comes from the escalator group that owns the container's segment; the lower
		// ground provides the scale and the landing unit.
		EscalatorGroup escalatorGroup = container.markup.getOwner();
		PedGround_xjal lowerGround = getSettings().getOrCreateGround(escalatorGroup.getGround());
		// Converts animation coordinates back to ground coordinates; applied only to the two
		// landing points at the end.
		double scale = 1.0 / lowerGround.getAnimationScale();
		double startZ = escalatorGroup.getGround().getZ() + escalatorGroup.getZ();
		// Extends the path beyond both landings by the animation length of 0.25 computed by the
		// lower ground.
		double unit = lowerGround.toAnimationLength(0.25);
		// Points lie on the local x axis at y = offset: with lower landing 2, length 10 and upper
		// landing 2, x is -unit, 2, 12 and 14 + unit.
		PedPoint2D p0 = new PedPoint2D(-unit, offset);
		PedPoint2D p1 = new PedPoint2D(escalatorGroup.getLowerLandingLength(), offset);
		PedPoint2D p2 = new PedPoint2D(escalatorGroup.getLowerLandingLength() + escalatorGroup.getLength(), offset);
		PedPoint2D p3 = new PedPoint2D(escalatorGroup.getLowerLandingLength() + escalatorGroup.getLength()+ escalatorGroup.getUpperLandingLength() + unit, offset);
		double z1 = startZ;
		// Rise over the inclined part is length times tan(angle), with the angle in radians as
		// Math.sin and Math.cos expect; for length 10 and angle 0.5 it is about 5.46.
		double z2 = startZ + escalatorGroup.getLength()*Math.sin(escalatorGroup.getAngle())/Math.cos(escalatorGroup.getAngle());
		// Rotation and translation modify the points in place, rotation first so the lane turns
		// about the group's local origin before moving to the group's position.
		PedShapeFactory.rotate(p0, escalatorGroup.getRotation());
		PedShapeFactory.rotate(p1, escalatorGroup.getRotation());
		PedShapeFactory.rotate(p2, escalatorGroup.getRotation());
		PedShapeFactory.rotate(p3, escalatorGroup.getRotation());
		PedShapeFactory.translate(p0, escalatorGroup.getX(), escalatorGroup.getY());
		PedShapeFactory.translate(p1, escalatorGroup.getX(), escalatorGroup.getY());
		PedShapeFactory.translate(p2, escalatorGroup.getX(), escalatorGroup.getY());
		PedShapeFactory.translate(p3, escalatorGroup.getX(), escalatorGroup.getY());
		forwardPath = new Path();
		forwardPath.setOwner(escalatorGroup.getSpace());
		// Forward path: flat lower landing at startZ, slope from z1 to z2, flat upper landing at
		// z2.
		forwardPath.addSegment(new MarkupSegmentLine(p0.getX(), p0.getY(), startZ, p1.getX(), p1.getY(), z1));
		forwardPath.addSegment(new MarkupSegmentLine(p1.getX(), p1.getY(), z1, p2.getX(), p2.getY(), z2));
		forwardPath.addSegment(new MarkupSegmentLine(p2.getX(), p2.getY(), z2, p3.getX(), p3.getY(), z2));
		forwardPath.initialize();
		reversePath = new Path();
		// Reverse path uses the same three segments in opposite order and direction, in the same
		// space as the forward path.
		reversePath.setOwner(forwardPath.getSpace());
		reversePath.addSegment(new MarkupSegmentLine(p3.getX(), p3.getY(), z2, p2.getX(), p2.getY(), z2));
		reversePath.addSegment(new MarkupSegmentLine(p2.getX(), p2.getY(), z2, p1.getX(), p1.getY(), z1));
		reversePath.addSegment(new MarkupSegmentLine(p1.getX(), p1.getY(), z1, p0.getX(), p0.getY(), startZ));
		reversePath.initialize();
		// Scaling changes p0 and p3 in place, so it must follow both path constructions, which
		// need the unscaled points. Both landing locations are tied to the lower ground.
		PedShapeFactory.scale(p0, scale);
		PedShapeFactory.scale(p3, scale);
		lowerLocation = new GroundPointLocation(lowerGround, p0);
		upperLocation = new GroundPointLocation(lowerGround, p3);
	}

	  private void createConveyors() {
		// Adds exactly one conveyor to each population; the reverse conveyor receives the negated
		// side flag because it runs the lane in the opposite direction.
		add_conveyor().setAgentSpeedDelegate_xjal(new LineSpeedDelegate(isRight));
		add_conveyorReverse().setAgentSpeedDelegate_xjal(new LineSpeedDelegate(!isRight));
	}

	/**
	 * Forwards the update to the first conveyor of each population, so both must exist; the result
	 * is always true.
	 */
	public boolean updateCoordinates( Agent entity,  boolean transition ) {
		 boolean r = true;
		conveyor.get(0).updateCoordinates(entity, transition);
		conveyorReverse.get(0).updateCoordinates(entity, transition);
		return r;
	}

	final void updateSpeed() {
		// A blocked segment keeps the previous lane speed; otherwise the segment's speed is copied
		// in. The loops then make each carried pedestrian re-query its speed, including the
		// LineSpeedDelegate result.
		if (! container.markup.isBlocked()) {
				set_speed(container.markup.getSpeed(SpeedUnits.MPS));
		}
		for(Agent e : conveyor.get(0)) {
			conveyor.get(0).updateAgentSpeed_xjal(e);
		}
		for(Agent e : conveyorReverse.get(0)) {
			conveyorReverse.get(0).updateAgentSpeed_xjal(e);
		}
	}

	final void stopConveyors() {
		// Zero speed reaches every conveyor through the change hook; pedestrians on the first
		// conveyors then re-query their speeds.
		set_speed(0);
		for(Agent e : conveyor.get(0)) {
			conveyor.get(0).updateAgentSpeed_xjal(e);
		}
		for(Agent e : conveyorReverse.get(0)) {
			conveyorReverse.get(0).updateAgentSpeed_xjal(e);
		}
	}

	/** The pedestrians both conveyors of the line carry */
	final int getLoad() {
		// Counts only the first conveyor of each population, which is the one createConveyors
		// adds.
		return conveyor.get(0).size() + conveyorReverse.get(0).size();
	}

	final void checkEmpty() {
		// Raises an engine error if either first conveyor still carries a pedestrian; zero on both
		// returns quietly.
		if(conveyor.get(0).size()!=0 || conveyorReverse.get(0).size()!=0)
			error("");
	}

	  private static void emptyStaticHook4() {
	}

	final void resetConveyors() {
		// Same steps as stopConveyors.
		set_speed(0);
		for(Agent e : conveyor.get(0)) {
			conveyor.get(0).updateAgentSpeed_xjal(e);
		}
		for(Agent e : conveyorReverse.get(0)) {
			conveyorReverse.get(0).updateAgentSpeed_xjal(e);
		}
	}

	final void updateRunningSpeed() {
		// Unlike updateSpeed, the segment speed is copied only while the segment is running;
		// otherwise the lane speed stays as it was.
		if(container.markup.isRunning()) {
			set_speed(container.markup.getSpeed(SpeedUnits.MPS));
		}
		for(Agent e : conveyor.get(0)) {
			conveyor.get(0).updateAgentSpeed_xjal(e);
		}
		for(Agent e : conveyorReverse.get(0)) {
			conveyorReverse.get(0).updateAgentSpeed_xjal(e);
		}
	}

	/**
	 * Simulation time of the most recent arrival at isMoveUpMode, not of any particular
	 * pedestrian.
	 */
	private  double entryTime;

	  		final double getEntryTime() {
		return entryTime;
	}

		  /**
		   * Landing points built by buildPaths; null until loadSettings runs, and placeAtLower and
		   * placeAtUpper dereference them.
		   */
		  private GroundPointLocation lowerLocation;
	
  protected ShapePolyLine polyline;
	
  private GroundPointLocation upperLocation;
	
  public Port<Object, Object> out;
	
  protected ShapeText ParametersLabel;
	
  /**
   * Conveyor paths built by buildPaths and read by initDownConveyor and initUpConveyor.
   */
  private com.miremex.engine.markup.Path reversePath;

	protected ShapeGroup iconMnemonic;
	
  private com.miremex.engine.markup.Path forwardPath;

	
	

	@MireMexInternalCodegenAPI
	@Override
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}

	
	@MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(Agent embeddedAgent) {
		return super.isEmbeddedAgentPresentationVisible(embeddedAgent);
	}

	
		

	/**
	 * Shape ids answered by the presentation getters below; _SHAPE_NEXT_ID_xjal is one past the
	 * highest id used here.
	 */
	@MireMexInternalCodegenAPI protected static final int _ParametersLabel = 2;

	@MireMexInternalCodegenAPI protected static final Font _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);

	

	protected static final int iconBackground = 3;

	@MireMexInternalCodegenAPI protected static final int _polyline = 4;

	@MireMexInternalCodegenAPI protected static final int _iconMnemonic = 5;

	@MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal = 6;

	/**
	 * Presentation group 0 holds the superclass content followed by the parameters label.
	 */
	@MireMexInternalCodegenAPI protected static final int[] _presentation_content = joinArrays_xjal(false, false, PedBlock_xjal._presentation_content, new int[] {
		_ParametersLabel,
		 });

	
	/**
	 * Offsets of the icon polyline's eight vertices from its origin; all z offsets are zero, so
	 * the shape is flat.
	 */
	@MireMexInternalCodegenAPI protected static final double[] _polyline_pointsDX_xjal() { return new double[] { 0, 5, 25, 30, 30, 25, 5, 0, }; }

	@MireMexInternalCodegenAPI protected static final double[] _polyline_pointsDY_xjal() { return new double[] { 0, 0, -15, -15, -10, -10, 5, 5, }; }

	@MireMexInternalCodegenAPI protected static final double[] _polyline_pointsDZ_xjal() { return new double[] { 0, 0, 0, 0, 0, 0, 0, 0, }; }

	
	protected static final Color _iconBackground_Fill_Color = new Color(0xFF2EBB2E, true);

	
    
    @MireMexInternalCodegenAPI
    @Override
    public int[] getShapeGroupContent(int id) {
       switch(id) {
         // Only group 0 is defined here; other ids go to the superclass.
         case 0 : return _presentation_content;
       }
       return super.getShapeGroupContent(id);
    }
    
    
   @MireMexInternalCodegenAPI
   @Override
   public String getNameOfShape(int shapeId) {
       switch(shapeId) {
         // iconBackground is a rectangle 40 wide and 30 high at (330, -265), filled, with no line
         // color; each getter answers for that id only and defers the rest.
         case iconBackground: return "iconBackground";
       }
       return super.getNameOfShape(shapeId);
   }
   
   
   @MireMexInternalCodegenAPI
   @Override
	public ShapeType getShapeType(int shapeId){
        switch(shapeId) {
          case iconBackground: return SHAPE_RECTANGLE;
        }
       return super.getShapeType(shapeId);
    }
    
	
	@MireMexInternalCodegenAPI
	@Override
	public double getShapeX(int shapeId, int shapeIndex) {
       switch(shapeId) {
         case iconBackground: return 330;
       }
        return super.getShapeX(shapeId, shapeIndex);
	}
    
	
	@MireMexInternalCodegenAPI
	@Override
	public double getShapeY(int shapeId, int shapeIndex) {
       switch(shapeId) {
         case iconBackground: return -265;
       }
        return super.getShapeY(shapeId, shapeIndex);
	}

    
	@MireMexInternalCodegenAPI
	@Override
	public Color getShapeLineColor(int shapeId, int shapeIndex){
    	switch(shapeId) {
         case iconBackground: return null;
        }
       return super.getShapeLineColor(shapeId, shapeIndex);
    }

	@MireMexInternalCodegenAPI
	@Override
	public Color getShapeFillColor(int shapeId, int shapeIndex){
    	switch(shapeId) {
         case iconBackground: return _iconBackground_Fill_Color;
        }
       return super.getShapeFillColor(shapeId, shapeIndex);
    }
    
    
    // styles
    
	@MireMexInternalCodegenAPI
	@Override
	public LineStyle getShapeLineStyle(int shapeId, int shapeIndex){
  	    switch(shapeId) {
         case iconBackground: return LINE_STYLE_SOLID;
        }
       return super.getShapeLineStyle(shapeId, shapeIndex);
    }

    
    // functions that define shape's size
    
	@MireMexInternalCodegenAPI
	@Override
	public double getShapeWidth(int shapeId, int shapeIndex){
  	    switch(shapeId) {
         case iconBackground: return 40;
        }
		return super.getShapeWidth(shapeId, shapeIndex);
    }
    
    
    @MireMexInternalCodegenAPI
    @Override
	public double getShapeHeight(int shapeId, int shapeIndex){
  	    switch(shapeId) {
         case iconBackground: return 30;
        }
		return super.getShapeHeight(shapeId, shapeIndex);
    }
    
    
	
    @MireMexInternalCodegenAPI
	private void createShapes() {
		// The parameters label is created hidden.
		ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70, 60, 0, 0, UtilitiesColor.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
		ParametersLabel.setVisible(false);
		
		polyline = new ShapePolyLine(SHAPE_DRAW_2D, true, -15, 5, 0, UtilitiesColor.white, UtilitiesColor.white, 8, _polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(), true, 10, 2, LINE_STYLE_SOLID);
	}
	
	@MireMexInternalCodegenAPI
	private void createIconMnemonic() {
		// Puts the polyline into the icon group at (350, -250); every constructor runs
		// createShapes first, so polyline is never null here.
		iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 350, -250, 0, 0, new Object[] {
			polyline,
		});
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public Object getPersistentShape(int id) {
      // Resolves persistent shape ids to the objects built in createShapes and createIconMnemonic.
      switch(id) {
	    case _ParametersLabel:
          return ParametersLabel;
		case _polyline:
          return polyline;
		case _iconMnemonic:
          return iconMnemonic;
      }
  	  return super.getPersistentShape(id);
	}
		
		
	@MireMexInternalCodegenAPI
	@Override
	public String getNameOfShape_xjal(Object shape) {
	    if(shape==null) return null;
    	String ret;
      try {
	    if((ret = checkNameOfShape_xjal(shape, ParametersLabel, "ParametersLabel"))!=null) return ret;
		if((ret = checkNameOfShape_xjal(shape, polyline, "polyline"))!=null) return ret;
		if((ret = checkNameOfShape_xjal(shape, iconMnemonic, "iconMnemonic"))!=null) return ret;
      } catch (Exception _MireMex_exception_) { return null; }
	  return super.getNameOfShape_xjal(shape);
    }
		 
			
	@MireMexInternalCodegenAPI
	private void drawPortIn(Panel panel, Graphics2D g, boolean connected, boolean presentationMode){
		if(presentationMode&&connected) return;
		drawPort(panel, g, 370, -250, 10, 0, null, out);
	}
	
		
	@MireMexInternalCodegenAPI
	private void drawMarkupParameter(Panel panel, Graphics2D g, boolean p_root) {
		// Parameters are drawn in a column at x = 100 and only when the element is not the root.
		if(!p_root)
			drawParameter(panel, g, 100, 100, 10, 0, "container", container, 0);
		if(!p_root)
			drawParameter(panel, g, 100, 120, 10, 0, "offset", offset, 0);
	    if(!p_root)
			drawParameter(panel, g, 100, 140, 10, 0, "isRight", isRight, 0);
		if(!p_root)
			drawParameter(panel, g, 100, 170, 10, 0, "speed", speed, 0);
		if(!p_root)
			drawParameter(panel, g, 100, 190, 10, 0, "agentLength", null, 4096);
	}
    
    @MireMexInternalCodegenAPI
	private void drawUpdateFunction(Panel panel, Graphics2D g, boolean p_root) {
		if(!p_root)  drawFunction(panel, g, -500, 270, 10, 0, "updateCoordinates");
    }
    
	
	@MireMexInternalCodegenAPI
	@Override
	public void drawModelElements(Panel panel, Graphics2D g, boolean p_root, boolean p_presentationMode) {
		// The superclass is always drawn in presentation mode whatever p_presentationMode is, and
		// p_root is passed to drawPortIn as its connected argument.
		super.drawModelElements(panel, g, p_root, true);
	    drawPortIn(panel, g, p_root, p_presentationMode);
		drawMarkupParameter(panel, g, p_root);
		drawUpdateFunction(panel, g, p_root);
	}
	
	
		
	@MireMexInternalCodegenAPI
	private boolean clickMarkup(Panel panel, double mx, double my, boolean p_root) {
		// Hit areas match the drawn parameter positions, while agentLength at y = 190 has none;
		// the first hit opens an inspector and ends the search.
		if(!p_root&&modelElementContains(mx, my, 100, 100)) { panel.addInspect(100, 100, this, "container"); return true; }
		if(!p_root&&modelElementContains(mx, my, 100, 120)) { panel.addInspect(100, 120, this, "offset"); return true; }
		if(!p_root&&modelElementContains(mx, my, 100, 140)) { panel.addInspect(100, 140, this, "isRight"); return true; }
		if(!p_root&&modelElementContains(mx, my, 100, 170)) { panel.addInspect(100, 170, this, "speed"); return true; }
	    return false;
	}
	

	@MireMexInternalCodegenAPI
	private boolean clickInPort(Panel panel, double mx, double my, boolean connected, boolean presentationMode) {
		if(presentationMode&&connected) return false;
		if (modelElementContains(mx, my, 370, -250)) { panel.addInspect(370, -250, PedEscalatorLine_xjal.this, "out"); return true;}
	    return false;
	}
	
	
	@MireMexInternalCodegenAPI
	@Override
	public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean p_root, boolean p_presentationMode) 
	{
	    // Checks parameters, then the port, then the superclass, which again receives true for
	    // presentation mode.
	    if (clickMarkup(panel, x, y, p_root)) return true;
		if (clickInPort(panel, x, y, p_root, p_presentationMode)) return true;
        return super.onClickModelAt(panel, x, y, clickCount, p_root, true);
	}

	
		
	@MireMexInternalCodegenAPI
	@Override
	public String getNameOf( Port<?,?> port ) {
		if(port==out) return "out";
		return super.getNameOf(port);
	}


	

	

		
	
    // ********* object Constructor *********

		public PedEscalatorLine_xjal( Engine engine, Agent owner, AgentList<? extends PedEscalatorLine_xjal> populationOfThisObject )  {
		// Shapes first, then the out port, then the three blocks, so they exist before doCreate
		// wires them.
		super( engine, owner, populationOfThisObject );		createShapes();		
		out = new Port<Object, Object>(this);
    	instantiateBlocks();
		
    }

	@MireMexInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal(){
    	super.onOwnerChanged_xjal();
    }

	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
        // Recreates the three blocks after the superclass structure; the parameterless
        // constructors leave them null until this runs.
        instantiateBlocks();
	}
	
	@MireMexInternalCodegenAPI private void instantiateBlocks(){
			enterBlock = instantiate_enterBlock_xjal();
				isMoveUpMode = instantiate_isMoveUpMode_xjal();
				exitBlock = instantiate_exitBlock_xjal();
	}

	 		@MireMexInternalCodegenAPI
		private static void emptyStaticHook(){}

		public PedEscalatorLine_xjal(){
		createShapes();		
		out = new Port<Object, Object>(this);
    
	}

	/**
	 * Parameters are stored directly and marked set, so no change hooks run; enterBlock is linked
	 * to the container only later, in doCreate.
	 */
	public PedEscalatorLine_xjal(PedEscalator_xjal<?> p_container, double p_offset, boolean p_isRight, double p_speed){
		createShapes();		
		out = new Port<Object, Object>(this);
    	markParametersAreSet();
		this.container = p_container;
		this.offset = p_offset;
		this.isRight = p_isRight;
		this.speed = p_speed;
	}

		@MireMexInternalCodegenAPI  
	  private void addMissingConveyors(){
		for(int emptyIndex = conveyor.size(); emptyIndex < 0; emptyIndex++) {
			instantiate_conveyor_xjal(emptyIndex);
		}
		for(int emptyIndex = conveyorReverse.size(); emptyIndex < 0; emptyIndex++) {
			instantiate_conveyorReverse_xjal(emptyIndex);
		}		
	}
	  
	@MireMexInternalCodegenAPI
	@Override
	public void doCreate() {
	    // Wiring order: the enter block is linked and created, the selector configured and
	    // created, and exitBlock created; then enterBlock's output feeds the selector and out
	    // forwards exitBlock's output. Existing conveyors are configured and connected last, so
	    // the blocks they join already exist.
	    super.doCreate();
	    
		addMissingConveyors();
		createIconMnemonic();
        icon.initialize_xjal(true, true, new Object[] {
			iconBackground,
			iconMnemonic,
		});
	
	    addMissingConveyors();

			initEnterBlock(enterBlock);
				createEnterBlock(enterBlock);
				initMoveUpMode(isMoveUpMode);
				createMoveUpMode(isMoveUpMode);
				createExitBlock(exitBlock);
		
		isMoveUpMode.in.connect(enterBlock.out);
		out.map(exitBlock.out);
		
		for(int i = 0; i < conveyor.size(); i++) {
			initUpConveyorAt(conveyor.get(i), i);
			createUpConveyorAt(conveyor.get(i), i);
		}		
		for(int i = 0; i < conveyorReverse.size(); i++) {
			initDownConveyorAt(conveyorReverse.get(i), i);
			createDownConveyorAt(conveyorReverse.get(i), i);
		}		
		setupInitialConditions_xjal(PedEscalatorLine_xjal.class);
	}

	@MireMexInternalCodegenAPI
	@Override
	public void setupExt_xjal(AgentExtension entity) {
		// Only an extension with both spatial metrics and a space type gets a speed of 10 metres
		// per second.
		if(entity instanceof ExtAgentWithSpatialMetrics && entity instanceof ExtWithSpaceType) {
			((ExtAgentWithSpatialMetrics)entity).setSpeed(10, MPS);
		}
	  }

	@MireMexInternalCodegenAPI
	@Override
	public void doStart() {
	    // Starts the conveyors of both populations before the three blocks.
	    super.doStart();
		for( Agent embeddedObject : conveyor ) {
			embeddedObject.start();
		}
		for( Agent embeddedObject : conveyorReverse ) {
			embeddedObject.start();
		}
		enterBlock.start();
		isMoveUpMode.start();
		exitBlock.start();
	}


	@MireMexInternalCodegenAPI
	@Override
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
	}

	  @MireMexInternalCodegenAPI
	  private static void emptyStaticHook3(){}


		public PedEscalator_xjal get_PedEscalator_xjal()
    {
        // Returns the owner when it is a PedEscalator_xjal and null otherwise; the getters below
        // chain through it and return null if any step yields null.
        Agent ag = getOwner();
        if (ag instanceof PedEscalator_xjal) {
            return (PedEscalator_xjal) ag;
        }
        return null;
    }
    
    public PedEscalators_xjal get_PedEscalators_xjal() {
        PedEscalator_xjal main = get_PedEscalator_xjal();
        if  (main == null) {
            return null;
        }
        PedEscalators_xjal ret = main.get_PedEscalators_xjal();
        if  (ret == null) {
            return null;
        }
        return ret;
    }
            
    public PedGround_xjal get_PedGround_xjal() {
        PedEscalator_xjal main = get_PedEscalator_xjal();
        if  (main == null) {
            return null;
        }
        PedGround_xjal ret = main.get_PedGround_xjal();
        if  (ret == null) {
            return null;
        }
        return ret;
    }
    
    public PedSettings get_PedSettings() {
        PedEscalator_xjal main = get_PedEscalator_xjal();
        if  (main == null) {
            return null;
        }
        PedSettings ret = main.get_PedSettings();
        if  (ret == null) {
            return null;
        }
        return ret;
    }

		
	@Override
	public List<Object> getEmbeddedObjects() {
		// Appends the two populations and three blocks, starting a new list when the superclass
		// returns null.
		List<Object> res = super.getEmbeddedObjects();
  		if(res==null)
  			res = new LinkedList<Object>();
		res.add(conveyor);
		res.add(conveyorReverse);
		res.add(enterBlock);
		res.add(isMoveUpMode);
		res.add(exitBlock);
		return res;
	}
	

@SuppressWarnings("unchecked")
	@Override
	  public AgentList<? extends PedEscalatorLine_xjal> getPopulation() {
		return (AgentList<? extends PedEscalatorLine_xjal>) super.getPopulation();
	}
	

@SuppressWarnings("unchecked")
	@Override
	  public List<? extends PedEscalatorLine_xjal> agentsInRange(double range) {
		return (List<? extends PedEscalatorLine_xjal> )super.agentsInRange(range);
	}


	
		@MireMexInternalCodegenAPI
	@Override
	public boolean isLoggingToDB(LoggingType type) {
		return false;
	}

    @MireMexInternalCodegenAPI
	@Override
	public void onDestroy() {
		// Destroys the port, every conveyor and the three blocks before the superclass.
		out.onDestroy();
		for(Agent o : conveyor) {
			o.onDestroy();
		}
		for(Agent o : conveyorReverse) {
			o.onDestroy();
		}
		enterBlock.onDestroy();
		isMoveUpMode.onDestroy();
		exitBlock.onDestroy();
		super.onDestroy();
	}

// ********* enums and inner classes *********	

  final   class LineSpeedDelegate implements AgentSpeedDelegate, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Compared against the walking rule; the forward conveyor gets the lane's isRight and the
     * reverse conveyor its negation.
     */
    private boolean rightSide;
    private PedEscalatorLine_xjal owner = PedEscalatorLine_xjal.this;
    LineSpeedDelegate(boolean rightSide) {
      this.rightSide = rightSide;
    }
    
		@Override
    public final double getSpeed(Agent agent, SpeedUnits speedUnits) {
      Escalator segment = owner.container.markup;
      if(segment.isBlocked()) return 0;
      if(!segment.isRunning()) return comfortableSpeedOf(agent, speedUnits);
			EscalatorGroup escalator = owner.container.container.markup;
			switch (segment.getMovementDirection()==EscalatorMovementDirection.UP ? escalator.getPedestrianBehaviorUp() : escalator.getPedestrianBehaviorDown()) {
				case ESCALATOR_WALK_ALL:
			    return comfortableSpeedOf(agent, speedUnits);
			  case ESCALATOR_WALK_ON_RIGHT_SIDE:
			    if(rightSide) return comfortableSpeedOf(agent, speedUnits);
			    break;
			  case ESCALATOR_WALK_ON_LEFT_SIDE:
          if (!rightSide) return comfortableSpeedOf(agent, speedUnits);
          break;
				case ESCALATOR_STAY_ALL:
				default:
			    break;
			}
			return 0;
    }

    /**
     * Treats the comfortable speed as metres per second and converts it to the requested units.
     */
    private static double comfortableSpeedOf(Agent entity, SpeedUnits units) {
      double speed = PedExtensionUtils.getComfortableSpeed2(entity);
      return SpeedUnits.MPS.convertTo(speed, units);
    }
  }
 
}
