package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Path;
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
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A belt built from an entry transfer, a hold and a manual delay. Each piece is a ConveyorNode
 * whose crossings (full enter, hit, exit, full exit) are scheduled as dynamic events. Internally,
 * distances are in metres, speeds in m/s and times in seconds.
 */
public class Conveyor<T extends Agent> extends DEBlock
	implements EntityContainer<T>,EntityLocationUpdater,Iterable<T> {

	/**
	 * Simulation events for entering / moving through the conveyor
	 */
	static public class OnFullEnter<T extends Agent> extends DynamicEvent {

		// node of the work piece this event refers to
		public ConveyorNode<T> node;

		
		/**
		 * Creates the new event, that will be executed in the specified number of time units after simulation start time
		 * according to the default time units of the simulation experiment.
		 * @param time Expression that defines time when the event is to be executed in time units
		 * @param node Node on the conveyor of the work piece that has fully entered
		 */
		public OnFullEnter(Conveyor conveyor, double time, ConveyorNode<T> node) {
			this(conveyor, time, false, node);
		}
		
		
		/**
		 * Creates the new event, that will be executed in the specified number of time units after simulation start time.
		 * @param time Expression that defines time when the event is to be executed in time units
		 * @param units Time units of field Time in which the time is given
		 * @param node Node on the conveyor of the work piece that has fully entered
		 */
		public OnFullEnter(Conveyor conveyor, double time, TimeUnits units, ConveyorNode<T> node) {
			this(conveyor, time, units, false, node);
		}
		
		/**
		 * Creates the new event and sets up time of it according to the specified parameters.
		 * @param time Expression that defines time when the event is to be executed in time units
		 * @param absolute if set, the event will be executed at the specified 'Time' regardless of simulation start time
		 * @param node Node on the conveyor of the work piece that has fully entered
		 */
		public OnFullEnter(Conveyor conveyor, double time, boolean absolute, ConveyorNode<T> node) {
			super(conveyor, time, absolute);
			this.node = node;
		}

		/**
		 * Creates the new event and sets up time of it according to the specified parameters.
		 * @param time Expression that defines time when the event is to be executed in time units
		 * @param units Time units of field Time in which the time is given
		 * @param absolute if set, the event will be executed at the specified 'Time' regardless of simulation start time, in the specified 'units'.
		 * @param node Node on the conveyor of the work piece that has fully entered
		 */
		public OnFullEnter(Conveyor conveyor, double time, TimeUnits units, boolean absolute, ConveyorNode<T> node) {
			super(conveyor, time, units, absolute);
			this.node = node;
		}

		/**
		 * Base processing runs first, then the conveyor handles the crossing for node.
		 */
		@Override
		@MireMexInternalCodegenAPI
		public void execute() {
			super.execute();
			((Conveyor)getAgent()).on_OnFullEnter_xjal(node);
		}
		
		@MireMexInternalCodegenAPI
		private static final long serialVersionUID = -6151728065934918093L;

	}

	/**
	 * Simulation events for entering / moving through the conveyor
	 */
	static public class OnExit<T extends Agent> extends DynamicEvent {

		// node of the work piece this event refers to
		public ConveyorNode<T> node;

		
		/**
		 * Creates the new event, that will be executed in the specified number of time units after simulation start time
		 * according to the default time units of the simulation experiment.
		 * @param time Expression that defines time when the event is to be executed in time units
		 * @param node Node on the conveyor of the work piece that will exit
		 */
		public OnExit(Conveyor conveyor, double time, ConveyorNode<T> node) {
			this(conveyor, time, false, node);
		}
		
		
		/**
		 * Creates the new event, that will be executed in the specified number of time units after simulation start time.
		 * @param time Expression that defines time when the event is to be executed in time units
		 * @param units Time units of field Time in which the time is given
		 * @param node Node on the conveyor of the work piece that will exit
		 */
		public OnExit(Conveyor conveyor, double time, TimeUnits units, ConveyorNode<T> node) {
			this(conveyor, time, units, false, node);
		}
		
		/**
		 * Creates the new event and sets up time of it according to the specified parameters.
		 * @param time Expression that defines time when the event is to be executed in time units
		 * @param absolute if set, the event will be executed at the specified 'Time' regardless of simulation start time
		 * @param node Node on the conveyor of the work piece that will exit
		 */
		public OnExit(Conveyor conveyor, double time, boolean absolute, ConveyorNode<T> node) {
			super(conveyor, time, absolute);
			this.node = node;
		}

		/**
		 * Creates the new event and sets up time of it according to the specified parameters.
		 * @param time Expression that defines time when the event is to be executed in time units
		 * @param units Time units of field Time in which the time is given
		 * @param absolute if set, the event will be executed at the specified 'Time' regardless of simulation start time, in the specified 'units'.
		 * @param node Node on the conveyor of the work piece that will exit
		 */
		public OnExit(Conveyor conveyor, double time, TimeUnits units, boolean absolute, ConveyorNode<T> node) {
			super(conveyor, time, units, absolute);
			this.node = node;
		}

		@Override
		@MireMexInternalCodegenAPI
		public void execute() {
			super.execute();
			((Conveyor)getAgent()).on_OnExit_xjal(node);
		}
		
		@MireMexInternalCodegenAPI
		private static final long serialVersionUID = -6151728065934918093L;

	}

	/**
	 * Simulation events for entering / moving through the conveyor
	 */
	static public class OnHit<T extends Agent> extends DynamicEvent {

		// node of the work piece this event refers to
		public ConveyorNode<T> node;

		
		/**
		 * Creates the new event, that will be executed in the specified number of time units after simulation start time
		 * according to the default time units of the simulation experiment.
		 * @param time Expression that defines time when the event is to be executed in time units
		 * @param node Node on the conveyor of the work piece that hits the one ahead
		 */
		public OnHit(Conveyor conveyor, double time, ConveyorNode<T> node) {
			this(conveyor, time, false, node);
		}
		
		
		/**
		 * Creates the new event, that will be executed in the specified number of time units after simulation start time.
		 * @param time Expression that defines time when the event is to be executed in time units
		 * @param units Time units of field Time in which the time is given
		 * @param node Node on the conveyor of the work piece that hits the one ahead
		 */
		public OnHit(Conveyor conveyor, double time, TimeUnits units, ConveyorNode<T> node) {
			this(conveyor, time, units, false, node);
		}
		
		/**
		 * Creates the new event and sets up time of it according to the specified parameters.
		 * @param time Expression that defines time when the event is to be executed in time units
		 * @param absolute if set, the event will be executed at the specified 'Time' regardless of simulation start time
		 * @param node Node on the conveyor of the work piece that hits the one ahead
		 */
		public OnHit(Conveyor conveyor, double time, boolean absolute, ConveyorNode<T> node) {
			super(conveyor, time, absolute);
			this.node = node;
		}

		/**
		 * Creates the new event and sets up time of it according to the specified parameters.
		 * @param time Expression that defines time when the event is to be executed in time units
		 * @param units Time units of field Time in which the time is given
		 * @param absolute if set, the event will be executed at the specified 'Time' regardless of simulation start time, in the specified 'units'.
		 * @param node Node on the conveyor of the work piece that hits the one ahead
		 */
		public OnHit(Conveyor conveyor, double time, TimeUnits units, boolean absolute, ConveyorNode<T> node) {
			super(conveyor, time, units, absolute);
			this.node = node;
		}

		@Override
		@MireMexInternalCodegenAPI
		public void execute() {
			super.execute();
			((Conveyor)getAgent()).on_OnHit_xjal(node);
		}
		
		@MireMexInternalCodegenAPI
		private static final long serialVersionUID = -6151728065934918089L;

	}

	/**
	 * Simulation events for entering / moving through the conveyor
	 */
	static public class OnFullExit<T extends Agent> extends DynamicEvent {

		// node of the work piece this event refers to
		public ConveyorNode<T> node;

		
		/**
		 * Creates the new event, that will be executed in the specified number of time units after simulation start time
		 * according to the default time units of the simulation experiment.
		 * @param time Expression that defines time when the event is to be executed in time units
		 * @param node Node on the conveyor of the work piece that will exit
		 */
		public OnFullExit(Conveyor conveyor, double time, ConveyorNode<T> node) {
			this(conveyor, time, false, node);
		}
		
		
		/**
		 * Creates the new event, that will be executed in the specified number of time units after simulation start time.
		 * @param time Expression that defines time when the event is to be executed in time units
		 * @param units Time units of field Time in which the time is given
		 * @param node Node on the conveyor of the work piece that will exit
		 */
		public OnFullExit(Conveyor conveyor, double time, TimeUnits units, ConveyorNode<T> node) {
			this(conveyor, time, units, false, node);
		}
		
		/**
		 * Creates the new event and sets up time of it according to the specified parameters.
		 * @param time Expression that defines time when the event is to be executed in time units
		 * @param absolute if set, the event will be executed at the specified 'Time' regardless of simulation start time
		 * @param node Node on the conveyor of the work piece that will exit
		 */
		public OnFullExit(Conveyor conveyor, double time, boolean absolute, ConveyorNode<T> node) {
			super(conveyor, time, absolute);
			this.node = node;
		}

		/**
		 * Creates the new event and sets up time of it according to the specified parameters.
		 * @param time Expression that defines time when the event is to be executed in time units
		 * @param units Time units of field Time in which the time is given
		 * @param absolute if set, the event will be executed at the specified 'Time' regardless of simulation start time, in the specified 'units'.
		 * @param node Node on the conveyor of the work piece that will exit
		 */
		public OnFullExit(Conveyor conveyor, double time, TimeUnits units, boolean absolute, ConveyorNode<T> node) {
			super(conveyor, time, units, absolute);
			this.node = node;
		}

		@Override
		@MireMexInternalCodegenAPI
		public void execute() {
			super.execute();
			((Conveyor)getAgent()).on_OnFullExit_xjal(node);
		}
		
		@MireMexInternalCodegenAPI
		private static final long serialVersionUID = -6151728065934918089L;

	}

	/**
	 * Sets how a piece arriving straight from another conveyor is taken over. GRAB_SMOOTHLY moves
	 * the old node at the new belt speed. GRAB_ON_AT_ENTER keeps no old node. GRAB_ON_FULL_ENTER
	 * holds the old node until the tail has entered.
	 */
	public static enum GrabBehaviour { GRAB_SMOOTHLY, GRAB_ON_AT_ENTER, GRAB_ON_FULL_ENTER }

	public static final GrabBehaviour GRAB_SMOOTHLY = GrabBehaviour.GRAB_SMOOTHLY;
	public static final GrabBehaviour GRAB_ON_AT_ENTER = GrabBehaviour.GRAB_ON_AT_ENTER;
	public static final GrabBehaviour GRAB_ON_FULL_ENTER = GrabBehaviour.GRAB_ON_FULL_ENTER;

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -6151728066958673305L;

	/**
	 * If checked, defines the path which user defines in the field Path of the conveyor on the presentation layer as the belt of the conveyor for movement of trips on it.
	 */
	public boolean lengthDefinedByPath;

	/**
	 * Length of belt with length defined by path parameter
	 * Define the length of the conveyor's belt
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double length;

	/**
	 * Conveyor speed
	 * Define conveyor's speed
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
	public double speed;

	/**
	 * If checked, work pieces accumulate on the spot when conveyor has stopped moving (zero speed). If speed is non-zero, behavior of the conveyor is the same regardless of whether accumulation is enabled or not.
	 */
	public boolean accumulating;

	/**
	 * Point in space The conveyor's location in space
	 */
	public Path entityLocation;

	/**
	 * If an agent has a fixed position at the connection point at which it enters conveyor,
select this option in order for the behavior of the conveyor to seem smoother.
	 */
	public GrabBehaviour grabBehaviour;

	/**
	 * If checked, the conveyor will change length of the entity according to field 'Work piece length'.
	 * @see #entityLength(T)
	 */
	public boolean changeLengthOfEntity;

	/**
	 * If checked then the work piece gets assigned the path specified
on the Conveyor field 'Point in space' when it is (logically) removed from (exits) the Conveyor
	 */
	public boolean restoreEntityLocationOnExit;

	/**
	 * Agent-specific method that returns length for the entity in the conveyor. Only used if 'Change length of entity' option is checked.
	 * @see #changeLengthOfEntity
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double entityLength(T e) {
		return 1;
	}
	public final double entityLength(T e, LengthUnits units) {
		return METER.convertTo(entityLength(e), units);
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsForCodeOf_entityLength() {
		return LengthUnits.METER;
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsOf_entityLength() {
		return LengthUnits.METER;
	}

	@MireMexInternalCodegenAPI
	public boolean _lengthDefinedByPath_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Reported as not changeable at run time, because the belt length is fixed in onStartup.
	 */
	public void set_lengthDefinedByPath(boolean _lengthDefinedByPath) {
		if(_lengthDefinedByPath == lengthDefinedByPath) return;
		lengthDefinedByPath = _lengthDefinedByPath;
		reportLengthDefinedByPathError();
		onChange();
	}

	private void onLengthDefinedByPathSet() {
		reportLengthDefinedByPathError();
	}

	@MireMexInternalCodegenAPI
	private void reportLengthDefinedByPathError() {
		error(Messages.format(Messages.PARAMETER_NOT_CHANGEABLE, "lengthDefinedByPath"));
	}

	@MireMexInternalCodegenAPI
	public double _length_DefaultValue_xjal() {
		return 10;
	}

	public double length(LengthUnits units) {
		return METER.convertTo(length, units);
	}

	public void set_length(double _length, LengthUnits units) {
		set_length(units.convertTo(_length, METER));
	}

	/**
	 * The length cannot change at run time, and the setter reports an error. The working length is
	 * conveyorLength, cached once in onStartup.
	 */
	public void set_length(double _length) {
		if(_length == length) return;
		length = _length;
		reportLengthError();
		onChange();
	}

	private void onLengthSet() {
		reportLengthError();
	}

	@MireMexInternalCodegenAPI
	private void reportLengthError() {
		error(Messages.format(Messages.PARAMETER_NOT_CHANGEABLE, "length"));
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsForCodeOf_length() {
		return LengthUnits.METER;
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsOf_length() {
		return LengthUnits.METER;
	}

	@MireMexInternalCodegenAPI
	public double _speed_DefaultValue_xjal() {
		return 1;
	}

	public double speed(SpeedUnits units) {
		return MPS.convertTo(speed, units);
	}

	public void set_speed(double _speed, SpeedUnits units) {
		set_speed(units.convertTo(_speed, MPS));
	}

	public void set_speed(double _speed) {
		if(_speed == speed) return;
		speed = _speed;
		reportSpeedError();
		onChange();
	}

	private void onSpeedSet() {
		reportSpeedError();
	}

	/**
	 * Besides reporting a negative speed, this applies the new value to the belt, but only when
	 * the belt is free to move: not stopped, and accumulating or not stopped downstream. Otherwise
	 * the value is applied later, when setStopped or setStoppedDownstream run.
	 */
	@MireMexInternalCodegenAPI
	private void reportSpeedError() {
		if (speed < 0)
			error(Messages.format(Messages.NEGATIVE_VALUE, "speed", speed));
		
		if (!stopped && (accumulating || !stoppedDownstream))
			setInternalSpeed(speed);
	}

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsForCodeOf_speed() {
		return SpeedUnits.MPS;
	}

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsOf_speed() {
		return SpeedUnits.MPS;
	}

	@MireMexInternalCodegenAPI
	public boolean _accumulating_DefaultValue_xjal() {
		return true;
	}

	/**
	 * The previous value is passed on so updateAccumulatingState sees a real change.
	 */
	public void set_accumulating(boolean _accumulating) {
		if(_accumulating == accumulating) return;
		boolean oldAccumulating = accumulating;
		accumulating = _accumulating;
		applyAccumulating(oldAccumulating);
		onChange();
	}

	private void onAccumulatingSet() {
		applyAccumulating(accumulating);
	}

	@MireMexInternalCodegenAPI
	private void applyAccumulating(boolean oldValue) {
		updateAccumulatingState(oldValue, accumulating);
	}

	@MireMexInternalCodegenAPI
	public Path _entityLocation_DefaultValue_xjal() {
		return null;
	}

	/**
	 * Reported as not changeable at run time, because the path length may have fixed
	 * conveyorLength in onStartup.
	 */
	public void set_entityLocation(Path _entityLocation) {
		if(_entityLocation == entityLocation) return;
		entityLocation = _entityLocation;
		reportEntityLocationError();
		onChange();
	}

	private void onEntityLocationSet() {
		reportEntityLocationError();
	}

	@MireMexInternalCodegenAPI
	private void reportEntityLocationError() {
		error(Messages.format(Messages.PARAMETER_NOT_CHANGEABLE, "entityLocation"));
	}

	@MireMexInternalCodegenAPI
	public GrabBehaviour _grabBehaviour_DefaultValue_xjal() {
		return GRAB_SMOOTHLY;
	}

	public void set_grabBehaviour(GrabBehaviour _grabBehaviour) {
		if(_grabBehaviour == grabBehaviour) return;
		grabBehaviour = _grabBehaviour;
		onChange();
	}

	private void onGrabBehaviourSet() {
	}

	@MireMexInternalCodegenAPI
	private static void noopGrabBehaviourSet() {
	}

	@MireMexInternalCodegenAPI
	public boolean _changeLengthOfEntity_DefaultValue_xjal() {
		return false;
	}

	public void set_changeLengthOfEntity(boolean _changeLengthOfEntity) {
		if(_changeLengthOfEntity == changeLengthOfEntity) return;
		changeLengthOfEntity = _changeLengthOfEntity;
		onChange();
	}

	private void onChangeLengthOfEntitySet() {
	}

	@MireMexInternalCodegenAPI
	private static void noopChangeLengthOfEntitySet() {
	}

	@MireMexInternalCodegenAPI
	public boolean _restoreEntityLocationOnExit_DefaultValue_xjal() {
		return false;
	}

	public void set_restoreEntityLocationOnExit(boolean _restoreEntityLocationOnExit) {
		if(_restoreEntityLocationOnExit == restoreEntityLocationOnExit) return;
		restoreEntityLocationOnExit = _restoreEntityLocationOnExit;
		onChange();
	}

	private void onRestoreEntityLocationSet() {
	}

	@MireMexInternalCodegenAPI
	private static void noopRestoreEntityLocationSet() {
	}

	/**
	 * Code to be executed when work piece enters conveyor
	 * @param e
	 */
	public void onEnter(T e) {
	}

	/**
	 * Code to be executed when the end of work piece enters conveyor
	 * @param e
	 */
	public void onFullEnter(T e) {
	}

	/**
	 * Code to be executed when reaching the exit of the conveyor
	 * @param e
	 */
	public void onAtExit(T e) {
	}

	/**
	 * Code to be executed when work piece is moved to next elements
	 * @param e
	 */
	public void onExit(T e) {
	}

	/**
	 * Code to be executed when the end of the work piece is moved to next elements
	 * @param e
	 */
	public void onFullExit(T e) {
	}

	/**
	 * Code to be executed when work piece is removed from collection
	 * @param e
	 */
	@Override
	public void onRemove(T e) {
	}

	/**
	 * Maps each agent to its node on the previous conveyor. An entry is kept from entry into the
	 * input transfer until createEntryNode takes it or the agent leaves the transfer.
	 */
	private LinkedHashMap<T, ConveyorNode<?>> grabbedNodes = new LinkedHashMap<T, ConveyorNode<?>>();

	private ArrayList<Object> suspendedAgents = new ArrayList<Object>();

	/**
	 * Set all parameters to default values
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();

		this.lengthDefinedByPath = _lengthDefinedByPath_DefaultValue_xjal();
		this.length = _length_DefaultValue_xjal();
		this.speed = _speed_DefaultValue_xjal();
		this.accumulating = _accumulating_DefaultValue_xjal();
		this.entityLocation = _entityLocation_DefaultValue_xjal();
		this.grabBehaviour = _grabBehaviour_DefaultValue_xjal();
		this.changeLengthOfEntity = _changeLengthOfEntity_DefaultValue_xjal();
		this.restoreEntityLocationOnExit = _restoreEntityLocationOnExit_DefaultValue_xjal();

	}

	/**
	 * Assign new value for parameter by its name
	 * @param name - parameter name
	 * @param value - value for parameter name. If parameter is from primitive type, then wrapper shall be used to assign it
	 * @param useSetter - whether to notify changes
	 * @return <code>true</code> if parameter name is known, <code>false</code> otherwise
	 */
	@Override
	public boolean setParameter(String name, Object value, boolean useSetter) {
		// With useSetter, the value goes through the set_ methods, which report most parameters as
		// not changeable. Without it, the field is written directly. A value of the wrong type
		// fails with a ClassCastException.
		switch(name) {

			case "lengthDefinedByPath":
				if(useSetter) { this.set_lengthDefinedByPath((Boolean)value); } else { this.lengthDefinedByPath = (Boolean)value; }
				return true;

			case "length":
				if(useSetter) { this.set_length(((Number)value).doubleValue()); } else { this.length = ((Number)value).doubleValue(); }
				return true;

			case "speed":
				if(useSetter) { this.set_speed(((Number)value).doubleValue()); } else { this.speed = ((Number)value).doubleValue(); }
				return true;

			case "accumulating":
				if(useSetter) { this.set_accumulating((Boolean)value); } else { this.accumulating = (Boolean)value; }
				return true;

			case "entityLocation":
				if(useSetter) { this.set_entityLocation((Path)value); } else { this.entityLocation = (Path)value; }
				return true;

			case "grabBehaviour":
				if(useSetter) { this.set_grabBehaviour((GrabBehaviour)value); } else { this.grabBehaviour = (GrabBehaviour)value; }
				return true;

			case "changeLengthOfEntity":
				if(useSetter) { this.set_changeLengthOfEntity((Boolean)value); } else { this.changeLengthOfEntity = (Boolean)value; }
				return true;

			case "restoreEntityLocationOnExit":
				if(useSetter) { this.set_restoreEntityLocationOnExit((Boolean)value); } else { this.restoreEntityLocationOnExit = (Boolean)value; }
				return true;

		}

		return super.setParameter(name, value, useSetter);
	}

	/**
	 * Get value of parameter by its name
	 * @param name - parameter name
	 * @return value of parameter with a specified name
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getParameter(String name) {
		switch(name) {

			case "lengthDefinedByPath":
				return (T)(Boolean)this.lengthDefinedByPath;

			case "length":
				return (T)(Double)this.length;

			case "speed":
				return (T)(Double)this.speed;

			case "accumulating":
				return (T)(Boolean)this.accumulating;

			case "entityLocation":
				return (T)this.entityLocation;

			case "grabBehaviour":
				return (T)this.grabBehaviour;

			case "changeLengthOfEntity":
				return (T)(Boolean)this.changeLengthOfEntity;

			case "restoreEntityLocationOnExit":
				return (T)(Boolean)this.restoreEntityLocationOnExit;

		}
		return (T)super.getParameter(name);
	}

	/**
	 * Returns array of parameter names
	 * @return array of parameter names
	 */
	@Override
	public String[] getParameterNames() {
		// Built on the first call and shared by all instances, since the names are the same for
		// the class.
		if(parameterNamesCache == null) {
			String[] names = super.getParameterNames();
			List<String> l = new ArrayList<String>(Arrays.asList(names));
			l.add("lengthDefinedByPath");
			l.add("length");
			l.add("speed");
			l.add("accumulating");
			l.add("entityLocation");
			l.add("grabBehaviour");
			l.add("changeLengthOfEntity");
			l.add("restoreEntityLocationOnExit");
			parameterNamesCache = l.toArray(new String[l.size()]);
		}
		return parameterNamesCache;
	}

	@MireMexInternalCodegenAPI
	private static String[] parameterNamesCache;

	/**
	 * Returns element descriptor of an embedded element (or self)
	 * @return descriptor
	 */
	@Override
	@MireMexInternalCodegenAPI
	@SuppressWarnings("unchecked")
	public Map<String, IElementDescriptor> getElementDesciptors() {
		if(elementDescriptors == null)
			elementDescriptors = createElementDescriptors(super.getElementDesciptors(), Conveyor.class);
		return elementDescriptors;
	}

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = null;

	@MireMexInternalCodegenAPI
	private static short version = 0;

	/**
	 * Creates a new "dynamic event" object for the Conveyor class that will be executed at the specified simulation time. An event will fire if end of the agent enters the conveyor.
	 * @param time Expression that defines time when the event is to be executed in time units
	 * @param node Node on the conveyor of the work piece that has fully entered.
	 */
	public OnFullEnter create_OnFullEnter(double time, ConveyorNode<T> node) {
		//Create new "dynamic event" object
		return new OnFullEnter<T>(this, time, node);
	}

	/**
	 * Creates a new "dynamic event" object for the Conveyor class that will be executed at the specified simulation time. An event will fire if end of the agent enters the conveyor.
	 * @param time Expression that defines time when the event is to be executed in time units
	 * @param units Time units of field Time in which the time is given
	 * @param node Node on the conveyor of the work piece that has fully entered.
	 */
	public OnFullEnter create_OnFullEnter(double time, TimeUnits units, ConveyorNode<T> node) {
		//Create new "dynamic event" object
		return new OnFullEnter<T>(this, time, units, node);
	}

	/**
	 * Creates new "dynamic event" object that will be executed at the specified simulation time. An event will fire if end of the agent enters the conveyor.
	 * @param time Expression that defines time when the event is to be executed in time units
	 * @param node Node on the conveyor of the work piece that has fully entered.
	 */
	@MireMexInternalAPI
	public OnFullEnter create_OnFullEnter_absoluteTime_xjal(double time, ConveyorNode<T> node) {
		return new OnFullEnter<T>(this, time, true, node);
	}

	/**
	 * Fires when the tail of the piece has entered the belt. The position is set to exactly the
	 * piece length, which drops any drift from the computed event time.
	 */
	@MireMexInternalCodegenAPI
	public void on_OnFullEnter_xjal(ConveyorNode<T> node) {
        double now = time(SECOND);
        node.setReference(new NodePosition(now, node.getLength()));
        ConveyorNode<T> grabbed = node.getGrabbed();

        // With GRAB_ON_FULL_ENTER, createEntryNode held the node on the previous conveyor at zero
        // speed. It is now sped to Double.MAX_VALUE so it leaves that belt at once.
        if(grabbed != null && grabBehaviour == GrabBehaviour.GRAB_ON_FULL_ENTER) {
            grabbed.setSpeed(Double.MAX_VALUE);
            grabbed.endUpdate();
            grabbed.notifyUpdate();
        }

        // This is marked before the node ends its update, so a recomputation of its events finds
        // it fully entered. computeFullEnterEvent then returns null instead of firing again at
        // offset zero.
        node.setFullyEntered(true);
        node.setGrabbed(null);                        // release grabbed

        // The hold blocks itself after admitting pieces. It reopens only here, or in releaseNode
        // for a piece that leaves before entering fully, so the next piece cannot enter while this
        // one's tail is still on the entry.
        hold.unblock();
        node.endUpdate();
        node.notifyUpdate();
        updateNodePosition(node,null,null);
        onFullEnter(node.getAgent());

	}

	/**
	 * Creates a new "dynamic event" object for the Conveyor class that will be executed at the specified simulation time. An event will fire when work piece will move to the connected elements.
	 * @param time Expression that defines time when the event is to be executed in time units
	 * @param node Node on the conveyor of the work piece that will exit.
	 */
	public OnExit create_OnExit(double time, ConveyorNode<T> node) {
		//Create new "dynamic event" object
		return new OnExit<T>(this, time, node);
	}

	/**
	 * Creates a new "dynamic event" object for the Conveyor class that will be executed at the specified simulation time. An event will fire when work piece will move to the connected elements.
	 * @param time Expression that defines time when the event is to be executed in time units
	 * @param units Time units of field Time in which the time is given
	 * @param node Node on the conveyor of the work piece that will exit.
	 */
	public OnExit create_OnExit(double time, TimeUnits units, ConveyorNode<T> node) {
		//Create new "dynamic event" object
		return new OnExit<T>(this, time, units, node);
	}

	/**
	 * Creates new "dynamic event" object that will be executed at the specified simulation time. An event will fire when work piece will move to the connected elements.
	 * @param time Expression that defines time when the event is to be executed in time units
	 * @param node Node on the conveyor of the work piece that will exit.
	 */
	@MireMexInternalAPI
	public OnExit create_OnExit_absoluteTime_xjal(double time, ConveyorNode<T> node) {
		return new OnExit<T>(this, time, true, node);
	}

	/**
	 * Fires when the front reaches the belt end. The node is parked at exactly conveyorLength with
	 * zero speed and marked exiting. stopDelay then lets the manual Delay offer the agent to the
	 * out port. If downstream does not take it, the node stays there at speed zero, which is the
	 * state updateStoppedDownstream checks.
	 */
	@MireMexInternalCodegenAPI
	public void on_OnExit_xjal(ConveyorNode<T> node) {
        double now = time(SECOND);

        node.setReference(new NodePosition(now, conveyorLength));
        node.setMoving(false);
        node.setExiting(true);
        node.setSpeed(0);
        delay.stopDelay(node.getAgent());

        node.endUpdate();
        updateBehind(node);
        updateStoppedDownstream();
	}

	/** The piece behind closes up on the changed piece at another time: its crossings are worked out again */
	private void updateBehind(ConveyorNode<T> node) {
		ConveyorNode<T> behind = node.getBehind();
		if (behind != null) {
			behind.endUpdate();
			behind.notifyUpdate();
		}
	}

	/**
	 * Creates a new "dynamic event" object for the Conveyor class that will be executed at the specified simulation time. An event will fire when the work piece reaches the one ahead of it.
	 * @param time Expression that defines time when the event is to be executed in time units
	 * @param node Node on the conveyor of the work piece.
	 */
	public OnHit create_OnHit(double time, ConveyorNode<T> node) {
		//Create new "dynamic event" object
		return new OnHit<T>(this, time, node);
	}

	/**
	 * Creates a new "dynamic event" object for the Conveyor class that will be executed at the specified simulation time. An event will fire when the work piece reaches the one ahead of it.
	 * @param time Expression that defines time when the event is to be executed in time units
	 * @param units Time units of field Time in which the time is given
	 * @param node Node on the conveyor of the work piece.
	 */
	public OnHit create_OnHit(double time, TimeUnits units, ConveyorNode<T> node) {
		//Create new "dynamic event" object
		return new OnHit<T>(this, time, units, node);
	}

	/**
	 * Creates new "dynamic event" object that will be executed at the specified simulation time. An event will fire when the work piece reaches the one ahead of it.
	 * @param time Expression that defines time when the event is to be executed in time units
	 * @param node Node on the conveyor of the work piece.
	 */
	@MireMexInternalAPI
	public OnHit create_OnHit_absoluteTime_xjal(double time, ConveyorNode<T> node) {
		return new OnHit<T>(this, time, true, node);
	}

	/**
	 * Fires when the piece closes up on the piece ahead. From then on it takes over the speed of
	 * that piece.
	 */
	@MireMexInternalCodegenAPI
	public void on_OnHit_xjal(ConveyorNode<T> node) {
        ConveyorNode<T> ahead = node.getAhead();
        node.setMoving(true);
        node.beginUpdate();
        node.setSpeed(ahead.getSpeed());
        node.endUpdate();
        node.notifyUpdate();
        updateBehind(node);
	}

	/**
	 * Creates a new "dynamic event" object for the Conveyor class that will be executed at the specified simulation time. An event will fire when end of the work piece moves to the connected elements.
	 * @param time Expression that defines time when the event is to be executed in time units
	 * @param node Node on the conveyor of the work piece
	 */
	public OnFullExit create_OnFullExit(double time, ConveyorNode<T> node) {
		//Create new "dynamic event" object
		return new OnFullExit<T>(this, time, node);
	}

	/**
	 * Creates a new "dynamic event" object for the Conveyor class that will be executed at the specified simulation time. An event will fire when end of the work piece moves to the connected elements.
	 * @param time Expression that defines time when the event is to be executed in time units
	 * @param units Time units of field Time in which the time is given
	 * @param node Node on the conveyor of the work piece
	 */
	public OnFullExit create_OnFullExit(double time, TimeUnits units, ConveyorNode<T> node) {
		//Create new "dynamic event" object
		return new OnFullExit<T>(this, time, units, node);
	}

	/**
	 * Creates new "dynamic event" object that will be executed at the specified simulation time. An event will fire when end of the work piece moves to the connected elements.
	 * @param time Expression that defines time when the event is to be executed in time units
	 * @param node Node on the conveyor of the work piece
	 */
	@MireMexInternalAPI
	public OnFullExit create_OnFullExit_absoluteTime_xjal(double time, ConveyorNode<T> node) {
		return new OnFullExit<T>(this, time, true, node);
	}

	/**
	 * Fires when the tail has passed the belt end. The position is set to conveyorLength plus the
	 * piece length, then the node is released and the animation updated before the user callback
	 * runs.
	 */
	@MireMexInternalCodegenAPI
	public void on_OnFullExit_xjal(ConveyorNode<T> node) {
		double now = time(SECOND);
		node.setReference(new NodePosition(now, conveyorLength + node.getLength()));

		releaseNode(node);
    updateNodePosition(node,null,null);
		
		onFullExit(node.getAgent());

	}

	/**
	 * Provides human-friendly name of the embedded element. For internal infrastructure
	 * elements shows their purpose.
	 * @param e embedded element
	 * @return name of the element
	 */
	@Override
	public String getNameOf(Agent e) {
		if (e == hold) {
			return "hold";
		}
		if (e == delay) {
			return "delay";
		}
		if (e == input) {
			return "input";
		}
		return super.getNameOf(e);
	}

	/**
	 * Returns 2D animation settings for the specified embedded agent.
	 * @param e embedded element
	 * @return corresponding 2D animation settings
	 */
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent e) {
		return super.getAnimationSettingsOf(e);
	}

	/**
	 * Provides human-friendly name of the embedded agent collection.
	 * @return collection name
	 */
	@Override
	public String getNameOf(AgentList<?> p) {
		return super.getNameOf(p);
	}

	/**
	 * Returns 2D/3D animation settings for the specified embedded agent collection.
	 * @param p embedded population of agents
	 * @return corresponding 2D/3D animation settings
	 */
	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> p) {
		return super.getAnimationSettingsOf(p);
	}

	/**
	 * The embedded Hold gates the entry and is kept out of database logging.
	 */
	private Hold<T> newHold() {
		return new Hold<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -6151728065934918109L;
			private Conveyor owner;

			@Override
			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType type) { return false; }
		};
	}

	private void configureHold(Hold<T> hold) {
		setHoldDefaults(hold);
	}

	@MireMexInternalCodegenAPI
	private void createHold(Hold<T> hold) {
		initHold(hold);
	}

	/**
	 * The hold blocks itself after nEntitiesForSelfBlock entities. on_OnFullEnter_xjal and
	 * releaseNode unblock it.
	 */
	private static void setHoldDefaults(Hold hold) {
		hold.mode = Hold.BLOCK_AFTER_N_ENTITIES;
		hold.nEntitiesForSelfBlock = hold._nEntitiesForSelfBlock_DefaultValue_xjal();
		hold.initiallyBlocked = hold._initiallyBlocked_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private static void initHold(Hold hold) {
		hold.create();
	}

	/**
	 * The embedded Delay holds the pieces while they are on the belt. Its callbacks drive the node
	 * bookkeeping.
	 */
	private Delay<T> newDelay() {
		return new Delay<T>(getEngine(), this, null) {
			@Override
			public void onEnter(T agent, double delayTime) {
				Conveyor.this.enterAgent(agent);
			}

			@Override
			public void onAtExit(T agent) {
				Conveyor.this.handleAtExit(agent);
			}

			@Override
			public void onExit(T agent) {
				Conveyor.this.handleExit(agent);
			}

			@Override
			public void onRemove(T agent) {
				Conveyor.this.removeAgent(agent);
			}
		};
	}

	private void configureDelay(Delay<T> delay) {
		setDelayDefaults(delay);
	}

	@MireMexInternalCodegenAPI
	private void createDelay(Delay<T> delay) {
		initDelay(delay);
	}

	/**
	 * With MANUAL, a piece leaves only when on_OnExit_xjal calls stopDelay. maximumCapacity means
	 * the delay itself never refuses a piece; entry is limited by the hold.
	 * restoreEntityLocationOnExit is false because Conveyor releases the location with its own
	 * setting.
	 */
	private static void setDelayDefaults(Delay delay) {
		delay.type = Delay.MANUAL;
		delay.capacity = delay._capacity_DefaultValue_xjal();
		delay.maximumCapacity = true;
		delay.entityLocation = delay._entityLocation_DefaultValue_xjal();
		delay.pushProtocol = delay._pushProtocol_DefaultValue_xjal();
		delay.restoreEntityLocationOnExit = false;
		delay.forceStatisticsCollection = delay._forceStatisticsCollection_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private static void initDelay(Delay delay) {
		delay.create();
	}

	/**
	 * The input transfer remembers the agent's node on a previous conveyor while the agent passes
	 * through it, and forgets that node once the agent leaves.
	 */
	private PlainTransfer<T> newTransfer() {
		return new PlainTransfer<T>(getEngine(), this, null) {
			@Override
			public void onAtEnter(T agent) {
				Conveyor.this.grabAgent(agent);
			}
			@Override
			public void onCancelEnter(T agent) {
				Conveyor.this.releaseGrab(agent);
			}
		};
	}

	private void configureTransfer(PlainTransfer<T> input) {
	}

	@MireMexInternalCodegenAPI
	private void createTransfer(PlainTransfer<T> input) {
		initTransfer(input);
	}

	private static void noopTransferSetup() {
	}

	@MireMexInternalCodegenAPI
	private static void initTransfer(PlainTransfer input) {
		input.create();
	}

	/**
	 * The node is created and placed before onEnter, so the callback sees the agent on the belt.
	 */
	private void enterAgent(T agent) {
		ConveyorNode<T> node = createEntryNode(agent);
		updateNodePosition(node, null, null);
		onEnter(agent);
	}

	/**
	 * The front reached the exit. The animation is updated before the user callback runs.
	 */
	private void handleAtExit(T agent) {
		ConveyorNode<T> node = nodes.nodesFor(agent).getFirst();
		updateNodePosition(node, null, null);
		onAtExit(agent);
	}

	/**
	 * Called when the Delay lets the agent go downstream. The node's speed is set to
	 * Double.MAX_VALUE so its full exit event comes practically at once and the tail does not hold
	 * the exit.
	 */
	private void handleExit(T agent) {
		ConveyorNode<T> node = nodes.nodesFor(agent).getFirst();
		node.beginUpdate();
		node.setSpeed(Double.MAX_VALUE);
		node.endUpdate();
		node.notifyUpdate();
		updateStoppedDownstream();
		// The location is released here with the Conveyor's own setting, because the embedded
		// Delay has restoreEntityLocationOnExit set to false.
		ExtensionKeys.releaseLocation(Conveyor.this, agent, entityLocation, restoreEntityLocationOnExit);
		onExit(agent);
	}

	/**
	 * Called when the agent is removed from the Delay other than by exiting. Every node registered
	 * for the agent is released, which also reopens the hold if the piece had not fully entered. A
	 * null list means the agent has no node here.
	 */
	private void removeAgent(T agent) {
		LinkedList<ConveyorNode<T>> agentNodes = (LinkedList<ConveyorNode<T>>)nodes.nodesFor(agent);
		if(agentNodes != null) {
			for(ConveyorNode<T> n : agentNodes)
				releaseNode(n);
		}
		resetForAgent(agent);
		ExtensionKeys.releaseLocation(Conveyor.this, agent, entityLocation, restoreEntityLocationOnExit);
		onRemove(agent);
	}

	private void grabAgent(T agent) {
		rememberGrabbedNode(agent);
	}

	final void releaseGrab(T agent) {
		forgetGrabbedNode(agent);
	}

	/**
	 * Builds and registers the node for an agent entering the belt at position 0, moving at belt
	 * speed plus the node offset. If the agent came straight from another conveyor, its node there
	 * is taken out of grabbedNodes, so it is used only once, and handled according to
	 * grabBehaviour.
	 */
	private ConveyorNode<T> createEntryNode(T agent) {
		final Conveyor<T> c = this;
		ConveyorNode<T> node = newNodeFor(agent);
		nodes.register(node);
		node.setSpeed(internalSpeed + node.getOffset());
		node.notifyUpdate();
		// The agent is moved into the path's space before its location is attached below.
		if(c.entityLocation != null)
			agent.setSpace(c.entityLocation.getSpace());

		ConveyorNode grabbed = grabbedNodes.remove(agent);

		if(grabbed != null) {
			switch (grabBehaviour) {
			// The old node moves at the new node's speed and is no longer carried by the previous
			// belt, so the piece travels as one across the junction.
			case GRAB_SMOOTHLY:
				node.setGrabbed(grabbed);
				grabbed.setSpeed(node.getSpeed());
				grabbed.endUpdate();
				grabbed.notifyUpdate();
				grabbed.setCarried(false);
				break;
			// rememberGrabbedNode records nothing in this mode, so grabbed is null here anyway.
			case GRAB_ON_AT_ENTER:
				break;
			// The old node is held at zero speed until on_OnFullEnter_xjal lets it go.
			case GRAB_ON_FULL_ENTER:
				node.setGrabbed(grabbed);
				grabbed.setSpeed(0);
				grabbed.endUpdate();
				grabbed.notifyUpdate();
				grabbed.setCarried(false);
			break;
			}
		}

		ExtensionKeys.attachLocation((EntityExtension)agent.ext(ExtensionKeys.ProcessModelKeys), c.entityLocation, c.restoreEntityLocationOnExit);
		return node;
	}

	@Override
	public T remove(Agent agent) {
		return remove(agent, null);
	}

	private AgentNodeRegistry<T> nodes;
	double conveyorLength;
	double internalSpeed;

	/**
	 * Called at model startup.
	 * Compute/cache derived values.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void onStartup() {
		super.onStartup();
		initDerivedValues();
	}

	/**
	 * Caches the working length and speed at startup. With lengthDefinedByPath, the path length
	 * replaces length, and a missing entityLocation is reported. A negative length or speed is
	 * reported.
	 */
	private void initDerivedValues() {
		conveyorLength = length(METER);
		if (lengthDefinedByPath) {
			if (entityLocation == null)
				error(Messages.format(Messages.PARAMETER_NOT_SET, "entityLocation"));
			conveyorLength = entityLocation.length(METER);
		}

		if (conveyorLength < 0)
			error(Messages.format(Messages.NEGATIVE_VALUE, "conveyorLength", conveyorLength));

		internalSpeed = speed(MPS);
		if (internalSpeed < 0)
			error(Messages.format(Messages.NEGATIVE_VALUE, "speed", internalSpeed));
	}

	private double lastUpdateTime;

	private boolean stopped;
	private boolean stoppedDownstream;

	/**
	 * Reapplies the belt speed to every node after internalSpeed has changed. Nodes at the exit
	 * are skipped, because the exit handlers set their speed. A following node copies the speed of
	 * the node ahead, so that node must already have its new speed when it is visited; the
	 * registry's iteration order matters here. Free nodes move at internalSpeed plus their own
	 * offset.
	 */
	private void updateNodeSpeeds(double previousSpeed, double newSpeed) {
		if (previousSpeed == newSpeed)
			return;

		for (ConveyorNode<T> node : nodes) {
			if (node.isAtExit())
				continue;

			node.beginUpdate();
			if (node.isFollowing()) {
				node.assignSpeed(node.getAhead().getSpeed(), false);
			} else {
			    node.setSpeed(internalSpeed + node.getOffset());
			}
			node.endUpdate();
			node.notifyUpdate();

			if (grabBehaviour == GRAB_SMOOTHLY) {
    				ConveyorNode<T> grabbed = node.getGrabbed();
				if (grabbed != null) {
					grabbed.beginUpdate();
					grabbed.setSpeed(node.getSpeed());
					grabbed.endUpdate();
					grabbed.notifyUpdate();
				}
			}
		}
	}

	/**
	 * Called when a node's speed offset changes. A following node behind it either keeps following
	 * at the new speed or, if the node ahead now runs faster than it would on its own, stops
	 * following and returns to belt speed plus its offset. The stopped-downstream state is then
	 * checked again, since the front node's speed may have changed to or from zero.
	 */
	final void updateNodeOffset(ConveyorNode<T> node, double oldOffset, double newOffset) {
		if (oldOffset == newOffset)
			return;

		ConveyorNode<T> grabbed = (grabBehaviour == GRAB_SMOOTHLY) ? node.getGrabbed() : null;
		if (grabbed != null) {
			grabbed.beginUpdate();
			grabbed.setSpeed(newOffset);
			grabbed.endUpdate();
			grabbed.notifyUpdate();
		}

		ConveyorNode<T> behind = node.getBehind();

		if (behind != null) {
			if (behind.isFollowing()) {
				double speed = internalSpeed + behind.getOffset();
				// Example: internalSpeed 1 m/s and a behind offset of 0.2 give 1.2 m/s. If the
				// node ahead now moves at 1.5 m/s, the gap opens and the node behind runs at 1.2
				// m/s; otherwise it stays at the speed of the node ahead.
				if (node.getSpeed() > speed) {
					behind.setMoving(false);
				} else {
					speed = node.getSpeed();
				}
				behind.beginUpdate();
				behind.setSpeed(speed);
			}
			behind.endUpdate();
			behind.notifyUpdate();
		}

		updateStoppedDownstream();
	}

	/**
	 * Schedules the next crossing events of a node: full enter, hit, exit and full exit. Only the
	 * earliest are created, because each handler changes the node's speed or state and the rest
	 * must be worked out again from there. Events tied for the earliest time are all scheduled, so
	 * an exit and a full exit in the same instant are both kept. If none applies, nothing is
	 * scheduled.
	 */
	final void scheduleNodeEvents(ConveyorNode<T> node) {
		// A registered node whose reference was not taken at the current model time is brought up
		// to date first, so the distances below are measured from where it is now.
		if (!node.isReleased()) {
    		if (node.getLastPosition().getTime() != time())
    			node.endUpdate();
		}

		LinkedList<CrossingEvent> events = new LinkedList<CrossingEvent>();
		CrossingEvent ev;

		if (null != (ev = computeFullEnterEvent(node)))
			events.add(ev);
		if (null != (ev = computeHitEvent(node)))
			events.add(ev);
		if (null != (ev = computeExitEvent(node)))
			events.add(ev);
		if (null != (ev = computeFullExitEvent(node)))
			events.add(ev);

		if (events.isEmpty())
			return;

		CrossingEventComparator comp = new CrossingEventComparator();
		Collections.sort(events, comp);

		double timeFirstEvent = events.getFirst().getTime();

		// only the earliest events are scheduled
		for (CrossingEvent e : events) {
			// The list is in ascending time after the sort, so the first later event ends the
			// loop.
			if (e.getTime() > timeFirstEvent)
				break;
			e.event = createCrossingEvent(node, e);
			node.addEvent(e);
		}

	}

	/**
	 * Time in seconds until the front of the piece reaches the belt end. Returns null for a piece
	 * already at the exit or standing still, where there is nothing to wait for and the division
	 * would be by zero. Example: conveyorLength 10 m, front at 4 m, speed 2 m/s gives 3 s.
	 */
	private CrossingEvent computeExitEvent(ConveyorNode<T> node) {
		if (node.isAtExit() || node.getSpeed() == 0) {
			return null;
		}
		double time = time(SECOND);
		double nodeOffset = node.positionAt(time);
		double distance = conveyorLength - nodeOffset;

		// A gap below TOLERANCE counts as reached and fires now. Floating point rounding then
		// cannot leave a tiny negative or leftover delay.
		if (Math.abs(distance) < TOLERANCE) {
			return new CrossingEvent(time, 0, CrossingType.EXIT);
		}

		double timeOffset = distance / node.getSpeed();
		return new CrossingEvent(time, timeOffset, CrossingType.EXIT);
	}

	/**
	 * Time until the tail of the piece is on the belt, that is, until the front has travelled the
	 * piece's own length from the entry. Returns null once the piece has fully entered or while it
	 * does not move. Example: piece length 0.5 m, front at 0.2 m, speed 0.1 m/s gives 3 s.
	 */
	private CrossingEvent computeFullEnterEvent(ConveyorNode<T> node) {
		if (node.hasFullyEntered() || node.getSpeed() == 0) {
			return null;
		}
		double time = time(SECOND);
		double nodeOffset = node.positionAt(time);
		double distance = node.getLength() - nodeOffset;

		if (Math.abs(distance) < TOLERANCE) {
			return new CrossingEvent(time, 0, CrossingType.FULL_ENTER);
		}

		double timeOffset = distance / node.getSpeed();
		return new CrossingEvent(time, timeOffset, CrossingType.FULL_ENTER);
	}

	/**
	 * Time until this piece closes up on the piece ahead. It is not computed while this piece
	 * already follows another, when nothing is ahead, or when the piece ahead is faster so the gap
	 * only grows. The gap runs from this front to the tail of the piece ahead. Example: ahead
	 * front at 5 m with length 1 m and this front at 2 m leave a 2 m gap; at 1.5 m/s against 1 m/s
	 * the hit comes after 4 s.
	 */
	private CrossingEvent computeHitEvent(ConveyorNode<T> node) {
		if (node.isFollowing())
			return null;

		ConveyorNode<T> ahead = node.getAhead();
		if (null == ahead || node.getSpeed() < ahead.getSpeed())
			return null;

		double time = time(SECOND);
		double aheadPos = ahead.positionAt(time);
		double distance = aheadPos - ahead.getLength() - node.positionAt(time);

		if (Math.abs(distance) < TOLERANCE) {
			return new CrossingEvent(time, 0, CrossingType.HIT);
		}

		double timeOffset = distance / (node.getSpeed() - ahead.getSpeed());
		return new CrossingEvent(time, timeOffset, CrossingType.HIT);
	}

	/**
	 * Distance in metres below which a crossing is taken as already reached.
	 */
	private static double TOLERANCE = 1e-5;


	/**
	 * Offsets come from time(SECOND) and speeds in m/s, so events are always created in seconds,
	 * whatever the model time unit is. An unknown crossing type raises an internal error.
	 */
	private DynamicEvent createCrossingEvent(ConveyorNode<T> node, CrossingEvent event) {
		switch (event.type) {
			case FULL_ENTER:
				return create_OnFullEnter(event.offset, SECOND, node);
			case EXIT:
				return create_OnExit(event.offset, SECOND, node);
			case FULL_EXIT:
				return create_OnFullExit(event.offset, SECOND, node);
			case HIT:
				return create_OnHit(event.offset, SECOND, node);
			default:
				throw error("Internal error: " + event.type);

		}
	}

	private void resetAllNodes() {
		for (ConveyorNode<T> node : nodes) {
			node.beginUpdate();
		}
	}

	/**
	 * Re-anchors the node's reference at its current time and position, so later speed changes
	 * start from where the node is now.
	 */
	final void snapshotNodePosition(ConveyorNode<T> node) {
		double t = time(SECOND);
		node.setReference(new NodePosition(t, node.positionAt(t)));
	}

	/**
	 * Moves agents along entityLocation and returns false when there is no path. Positions are
	 * recomputed at most once per model time; because NaN equals nothing, the first call always
	 * passes the check. With agentOnly set, only the first node of that agent is updated. p and f
	 * are reused as buffers across nodes.
	 */
	@Override
	@MireMexInternalAPI
	public boolean updateCoordinates(Agent agent, boolean agentOnly) {
		final Conveyor c = this;
		if(c.entityLocation == null)
			return false;

		if (c.time() == c.lastUpdateTime)
			return true;

		c.lastUpdateTime = c.time();

		Position p = new Position(), f = new Position();
		for (ConveyorNode<T> node : nodes) {
			if(agentOnly && node.getAgent() != agent)
				continue;

			updateNodePosition(node, p, f);//f is reused buffer here

			if(agentOnly && node.getAgent() == agent)
				break;
		}

		return true;
	}

	/**
	 * Places the agent on the path according to its logical offset. Nothing is done without a path
	 * or for a node without placement.
	 */
	private void updateNodePosition(ConveyorNode node, Position p, Position f) {
		final Conveyor c = this;
		if(c.entityLocation == null || !node.hasPlacement()) return;

		if(p == null)
			p = new Position();
		if(f == null)
			f = new Position();

		// A node at the exit is drawn at the belt end, whatever its computed position is.
		double offset = node.isAtExit() ? (c.lengthDefinedByPath ? c.entityLocation.length(METER) : c.conveyorLength) : node.positionAt(c.time(SECOND));

		// The logical length and the path length may differ, so the offset is scaled. Example:
		// conveyorLength 10 m on a 20 m path puts a front at 4 m at 8 m on the path.
		if (!c.lengthDefinedByPath)
			offset = offset * c.entityLocation.length(METER) / c.conveyorLength;
		// Clamped so a tail moving past the exit does not run off the path.
		if (offset > c.entityLocation.length(METER))
			offset = c.entityLocation.length(METER);

		c.entityLocation.getPositionAtOffset(offset, METER, p);
		// While the piece is still entering, the tail point is clamped to the path start.
		if(offset < node.getLength()) {
			c.entityLocation.getPositionAtOffset(0, METER, f);
		} else {
			c.entityLocation.getPositionAtOffset(offset - node.getLength(), METER, f);
		}
		// atan2 gives the direction from head to tail, and adding pi turns it to point from tail
		// to head. The angle is then cleared with NaN on any axis where the agent does not rotate
		// automatically.
		p.setRotation(Math.PI + Math.atan2(f.y - p.y, f.x - p.x));

		if(!node.getAgent().isAutomaticHorizontalRotation()) {
			p.setRotation(Double.NaN);
		}
		if(!node.getAgent().isAutomaticVerticalRotation()) {
			p.setVerticalRotation(Double.NaN);
		}
		node.getAgent().setPosition(p);

	}

	/**
	 * The length comes from the agent unless changeLengthOfEntity is set. The speed comes from
	 * agentSpeedDelegate, or 0 without one. The node starts at position 0 at the current time, and
	 * negative values are reported.
	 */
	private ConveyorNode<T> newNodeFor(T agent) {
		final Conveyor<T> c = this;
		double length = agent.getLength(METER);
		if (c.changeLengthOfEntity) {
			length = c.entityLength(agent, METER);
			if (length < 0) {
				error(Messages.format(Messages.NEGATIVE_VALUE, "entityLength", length));
			}
		}

		double speed = 0;
		if (c.agentSpeedDelegate != null) {
			speed = c.agentSpeedDelegate.getSpeed(agent, MPS);
			if (speed < 0) {
				c.error(Messages.format(Messages.NEGATIVE_VALUE, "agentSpeed", speed));
			}
		}

		ConveyorNode<T> node = new ConveyorNode<T>(agent, this, length, speed);
		node.setReference(new NodePosition(c.time(SECOND), 0));
		return node;
	}

	/**
	 * Stop moving agents on the conveyor (it may still accumulate agents if 'Accumulating' option is checked, but conveyor speed is zero).
	 */
	@Override
	public void stop() {
		if (stopped)
			return;
		setStopped(true);
	}

	/**
	 * Resume conveyor speed to its default value.
	 */
	public void resume() {
		// Fails unless the belt is currently stopped.
		if (!stopped)
			throw error("Error when trying to resume Conveyor: it hasn't been stopped before, or its speed has been explicitly changed after the last stop() operation");

		setStopped(false);

	}

	/**
	 * Indicates whether conveyor is moving.
	 */
	@Override
	public boolean isMoving() {
		// Reflects the belt speed in effect, not the speed parameter, so a halted non-accumulating
		// belt reports false.
		return (internalSpeed != 0);
	}

	/**
	 * Removes a node from the belt. A piece that leaves before its tail entered has not reopened
	 * the hold yet, so that happens here; otherwise the entry would stay blocked.
	 */
	private void releaseNode(ConveyorNode<T> node) {
		if (!node.hasFullyEntered()) {
			hold.unblock();
		}

		ConveyorNode<T> behind = node.getBehind();
		node.endUpdate();
		nodes.unregister(node);
		if (behind != null) {
			// The node that followed this one has nothing left to follow and returns to belt speed
			// plus its offset. A node waiting at the exit keeps its own speed. The node is reset
			// only when the target speed differs.
			if (behind.isFollowing() && !behind.isAtExit()) {
				behind.setMoving(false);
				double speedReference = behind.getSpeed();
				double targetSpeed = internalSpeed + behind.getOffset();
				if(speedReference != targetSpeed) {
    					behind.beginUpdate();
    					behind.setSpeed(targetSpeed);
				}
			}
			behind.endUpdate();
			behind.notifyUpdate();
		}
		updateStoppedDownstream();
	}

	/**
	 * Time until the tail passes the belt end, when the front has gone conveyorLength plus the
	 * piece length. A negative result means the tail is already past, so the event fires at once
	 * rather than in the past. After handleExit the node moves at Double.MAX_VALUE, so the
	 * remaining length is covered in practically no time.
	 */
	private CrossingEvent computeFullExitEvent(ConveyorNode<T> node) {
		if (node.getSpeed() == 0) {
			return null;
		}

		double time = time(SECOND);
		double nodeOffset = node.positionAt(time);
		double distance = conveyorLength + node.getLength() - nodeOffset;
		double timeOffset = distance / node.getSpeed();
		if (timeOffset < 0) {
			return new CrossingEvent(time, 0, CrossingType.FULL_EXIT);
		}
		return new CrossingEvent(time, timeOffset, CrossingType.FULL_EXIT);
	}

	/**
	 * Records the agent's node on the conveyor it is coming from. Nothing is recorded for
	 * GRAB_ON_AT_ENTER or when the agent's current block is not a Conveyor.
	 */
	private void rememberGrabbedNode(T agent) {
		if(grabBehaviour == GrabBehaviour.GRAB_ON_AT_ENTER) return;
		FlowchartBlock currentBlock = agent.currentBlock();
		if (!(currentBlock instanceof Conveyor)) {
			return;
		}
		Conveyor<T> conveyor = (Conveyor<T>) currentBlock;
		ConveyorNode<T> node = conveyor.nodes.nodesFor(agent).getFirst();
		if(node == null) {
			error("Internal error");
		}
		grabbedNodes.put(agent, node);
	}

	private void forgetGrabbedNode(T agent) {
		grabbedNodes.remove(agent);
	}

	@Override
	public Iterator<T> iterator() {
		// Iterates in the delay's order.
		return delay.iterator();
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		// Shows the cached working values, so the length is NaN before startup.
		result.append(getFullName()).append(": Conveyor\n");
		result.append(Messages.format(Messages.LENGTH_LABEL)).append(format(conveyorLength)).append(" m.\n");
		result.append(Messages.format(Messages.SPEED_LABEL)).append(format(internalSpeed)).append(" m/s.\n");
		result.append(Messages.format(Messages.ACCUMULATING_LABEL)).append(accumulating ? Messages.format(Messages.YES) : Messages.format(Messages.NO)).append("\n");
		result.append(Messages.format(Messages.IN_PORT_LABEL)).append(in).append("\n");
		result.append(Messages.format(Messages.OUT_PORT_LABEL)).append(out).append("\n");
		result.append(Messages.format(Messages.SIZE_LABEL)).append(size()).append("\n");
		return result.toString();
	}

	/**
	 * Does nothing when the speed is unchanged, so node speeds are not touched for nothing.
	 */
	private void setInternalSpeed(double speed) {
    	    if (internalSpeed == speed)
    		return;

    	    double previousSpeed = internalSpeed;
     	    internalSpeed = speed;
     	    updateNodeSpeeds(previousSpeed, internalSpeed);
	}

	/**
	 * A belt stands still while it is stopped; a non-accumulating one also while its front piece
	 * waits at the exit. In every other case the configured speed is applied, and the pieces of an
	 * accumulating belt stop only by closing up on each other.
	 */
	private void setStopped(boolean stopped) {
		if (this.stopped == stopped)
			return;

		this.stopped = stopped;

		if (this.stopped || (!this.accumulating && this.stoppedDownstream))
			setInternalSpeed(0);
		else
			setInternalSpeed(this.speed(MPS));
	}

	/**
	 * Same rule as setStopped, applied when the downstream state changes.
	 */
	private void setStoppedDownstream(boolean stoppedDownstream) {
    		if (this.stoppedDownstream == stoppedDownstream)
    			return;

    		this.stoppedDownstream = stoppedDownstream;

    		if (this.stopped || (!this.accumulating && this.stoppedDownstream))
    			setInternalSpeed(0);
    		else
    			setInternalSpeed(this.speed(MPS));
	}

	public AgentSpeedDelegate agentSpeedDelegate;

	@MireMexInternalAPI
	public void setAgentSpeedDelegate_xjal(AgentSpeedDelegate agentSpeedDelegate) {
		this.agentSpeedDelegate = agentSpeedDelegate;
	}

	/**
	 * Gets count of agents in this Conveyor.
	 * @return count of agents in the Conveyor
	 */
	@Override
	public int size() {
		return delay.size();
	}

	/**
	 * Gets the agent in the Conveyor by index.
	 * @param index agent N
	 * @return the agent
	 */
	public T get(int index) {
		return delay.get(index);
	}

	/**
	 * Indicates whether a agent enters the Conveyor at the moment.
	 * @return <code>true</code> if agent can enter the Conveyor at the moment,
	 * <code>false</code> otherwise
	 */
	public boolean canEnter() {
		// Entry is open exactly when the hold is not blocked.
		if (hold.isBlocked()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns distance from the given agent to the exit of the Conveyor.
	 * @param index agent N fetched from the Conveyor flowchart block
	 * @return distance from the specified agent to the end of the Conveyor
	 */
	public double distanceFromExit(int index) {
		return distanceFromExit(delay.get(index));
	}

	/**
	 * Returns distance between the given agent and the next agent on the Conveyor.
	 * @param index agent N
	 * @return space ahead of the requested agent
	 */
	public double spaceAhead(int index) {
		// The index follows the delay's order, and the agent's last registered node is used.
		T agent = delay.get(index);
		ConveyorNode<T> node = (ConveyorNode<T>) nodes.nodesFor(agent).getLast();
		return node.gapAt(time(SECOND));
	}

	/////////// delegation ////////////

	@Override
	final void onAgentEvent(Agent agent) {
		final Conveyor<T> c = this;
		ExtensionKeys.releaseLocation(c, agent, c.entityLocation, c.restoreEntityLocationOnExit);
	}

	@Override
	final void resetForAgent(Agent agent) {
		super.resetForAgent(agent);
		// The belt resumes when the last agent in suspendedAgents is removed.
		if(suspendedAgents.remove(agent)) {
			if(suspendedAgents.isEmpty())
				resume();
		}
	}

	/**
	 * Suspending one agent stops the whole belt. Returns null if the delay had nothing to suspend.
	 */
	@Override
	public Agent suspend(Agent agent) {
		boolean changed = delay.suspend(agent) != null;
		if(!changed) return null;

		suspendedAgents.add(agent);
		stop();

		return agent;
	}

	@Override
	public Agent resume(Agent agent) {
		boolean changed = delay.resume(agent) != null;
		if(!changed) return null;
		suspendedAgents.remove(agent);

		// The belt restarts only after the last suspended agent has resumed.
		if(delay.sizeSuspended() == 0)
			resume();

		return agent;
	}

	/**
	 * Returns distance from the given agent to the exit of the Conveyor.
	 * @param agent agent on the Conveyor
	 * @return distance from the specified agent to the end of the Conveyor
	 */
	public double distanceFromExit(T agent) {
		ConveyorNode<T> node = (ConveyorNode<T>) nodes.nodesFor(agent).getLast();
		return node.distanceFromExitAt(time(SECOND));
	}

	// the belt counts as stopped downstream while its first node waits at the exit with zero speed
	private void updateStoppedDownstream() {
		ConveyorNode<T> first = nodes.first();
		if (first != null && first.isAtExit()) {
			setStoppedDownstream(first.getSpeed() == 0);
			return;
		}
		setStoppedDownstream(false);
	}

	/**
	 * Only a real change re-evaluates the downstream state. setStoppedDownstream reads the
	 * accumulating field itself.
	 */
	private void updateAccumulatingState(boolean oldValue, boolean newValue) {
		if (oldValue == newValue)
			return;
		updateStoppedDownstream();
	}

	@MireMexInternalAPI
	public void updateAgentSpeed_xjal(Agent agent) {
		// Does nothing without a delegate or without a node for the agent.
		if (agentSpeedDelegate == null)
			return;
		LinkedList<ConveyorNode<T>> agentNodes = (LinkedList<ConveyorNode<T>>)nodes.nodesFor(agent);
		ConveyorNode<T> node = agentNodes == null ? null : agentNodes.getLast();
		if (node == null)
			return;
		node.setAgentSpeed(agentSpeedDelegate.getSpeed(agent, MPS));
	}

	@MireMexInternalAPI
	public Hold<T> hold;

	@MireMexInternalAPI
	public Delay<T> delay;

	@MireMexInternalAPI
	public PlainTransfer<T> input;

	@MireMexInternalAPI
	public T remove(Agent agent, FlowchartBlock block) {
		return delay.remove(agent, block);
	}

	/**
	 * Removes the i-th agent of the block from it
	 * @param n index of the agent to remove
	 * @return the removed agent
	 */
	public T remove(int n) {
		return remove(get(n));
	}

	/**
	 * Port to enter the Conveyor
	 */
	public FlowchartMappedPort in = new FlowchartMappedPort(this);

	/**
	 * Port to exit the Conveyor
	 */
	public FlowchartMappedPort out = new FlowchartMappedPort(this);

	/*
	* == Presentation ==
	*/

	@MireMexInternalCodegenAPI
  	public boolean isPublicPresentationDefined() { return false; }

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent e) {
		return super.isEmbeddedAgentPresentationVisible(e);
	}

	@MireMexInternalCodegenAPI
	private static double[] clickSensorDxPoints() {
		return new double[] {0.0, 0.0, 38.0, 38.0, 30.0};
	}

	@MireMexInternalCodegenAPI
	private static double[] clickSensorDyPoints() {
		return new double[] {0.0, 28.0, 28.0, 8.0, 0.0};
	}

	@MireMexInternalCodegenAPI
	private static double[] infoButtonDxPoints() {
		return new double[] {0.0, 10.0, 10.0};
	}

	@MireMexInternalCodegenAPI
	private static double[] infoButtonDyPoints() {
		return new double[] {0.0, 10.0, 0.0};
	}

	@MireMexInternalCodegenAPI
	private static double[] iconLine3DxPoints() {
		return new double[] {0.0, 4.0, 0.0};
	}

	@MireMexInternalCodegenAPI
	private static double[] iconLine3DyPoints() {
		return new double[] {0.0, 4.0, 8.0};
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeVisible(int shape) {
	    Conveyor c = this;

		switch(shape) {
			case ICON_INFO:
                return c.isCountersVisible();
			case DECORATOR_IN:
                return c.hold.isShapeVisible(10);
			case DECORATOR_OUT:
				return c.delay.isShapeVisible(15);
		}
		return super.isShapeVisible(shape);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int shape, int polyPointIndex, double cursorX, double cursorY) {
	    Conveyor c = this;

		switch (shape) {
			// A click on the sensor is consumed here and goes no further.
			case ICON_CLICK_SENSOR:
				return true;
			case ICON_INFO:
                c.setCountersVisible(false);
				break;
			case ICON_INFO_BUTTON:
                if(!c.isCountersVisible()) {
                    c.setCountersVisible(true);
                } else {
                    c.setCountersVisible(false);
                }
			break;
			default:
				return super.onShapeClick(shape, polyPointIndex, cursorX, cursorY);
		}
		return false;
	}

	private static final int ICON_CLICK_SENSOR = 1;
	private static final int ICON_INFO_SIZE = 2;
	private static final int ICON_INFO_OUT = 3;
	private static final int ICON_INFO_IN = 4;
	private static final int ICON_INFO = 5;
	private static final int ICON_BACKGROUND = 6;
	private static final int ICON_BAR_ACTIVE = 7;
	private static final int ICON_INFO_BUTTON = 8;
	private static final int ICON_INFO_BUTTON_LINE = 9;
	private static final int ICON_OVAL1 = 10;
	private static final int ICON_OVAL2 = 11;
	private static final int ICON_LINE1 = 12;
	private static final int ICON_OVAL3 = 13;
	private static final int ICON_LINE2 = 14;
	private static final int ICON_LINE3 = 15;
	private static final int ICON_MNEMONIC = 16;
	private static final int DECORATOR_IN = 17;
	private static final int DECORATOR_OUT = 18;
	private static final int ICON_INDICATORS = 19;

	@MireMexInternalCodegenAPI private static int ICON_COUNT = 20;

	@MireMexInternalCodegenAPI private static int[] emptyGroup = new int[]{};
	private static final int EMPTY_GROUP = 0;
	@MireMexInternalCodegenAPI private static int[] rootShapeGroup = new int[]{ICON_CLICK_SENSOR, ICON_INFO, ICON_BACKGROUND, ICON_BAR_ACTIVE, ICON_INFO_BUTTON, ICON_INFO_BUTTON_LINE, ICON_MNEMONIC, ICON_INDICATORS};
	private static final int ROOT = -1;
	@MireMexInternalCodegenAPI private static int[] infoGroup = new int[]{ICON_INFO_SIZE, ICON_INFO_OUT, ICON_INFO_IN};
	@MireMexInternalCodegenAPI private static int[] mnemonicGroup = new int[]{ICON_OVAL1, ICON_OVAL2, ICON_LINE1, ICON_OVAL3, ICON_LINE2, ICON_LINE3};
	@MireMexInternalCodegenAPI private static int[] indicatorGroup = new int[]{DECORATOR_IN, DECORATOR_OUT};

	@MireMexInternalCodegenAPI private static double[] clickSensorDx = clickSensorDxPoints();
	@MireMexInternalCodegenAPI private static double[] clickSensorDy = clickSensorDyPoints();
	@MireMexInternalCodegenAPI private static double[] infoButtonDx = infoButtonDxPoints();
	@MireMexInternalCodegenAPI private static double[] infoButtonDy = infoButtonDyPoints();
	@MireMexInternalCodegenAPI private static double[] iconLine3Dx = iconLine3DxPoints();
	@MireMexInternalCodegenAPI private static double[] iconLine3Dy = iconLine3DyPoints();

	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int group) {
		switch (group) {
			case ROOT: return Conveyor.rootShapeGroup;
			case EMPTY_GROUP: return Conveyor.emptyGroup;
			case ICON_INFO: return Conveyor.infoGroup;
			case ICON_MNEMONIC: return Conveyor.mnemonicGroup;
			case ICON_INDICATORS: return Conveyor.indicatorGroup;
		}
		return super.getShapeGroupContent(group);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int shape) {
		switch (shape) {
			case ICON_CLICK_SENSOR: return "iconClickSensor";
			case ICON_INFO_SIZE: return "iconInfoSize";
			case ICON_INFO_OUT: return "iconInfoOut";
			case ICON_INFO_IN: return "iconInfoIn";
			case ICON_INFO: return "iconInfo";
			case ICON_BACKGROUND: return "iconBackground";
			case ICON_BAR_ACTIVE: return "iconBarActive";
			case ICON_INFO_BUTTON: return "iconInfoButton";
			case ICON_INFO_BUTTON_LINE: return "iconInfoButtonLine";
			case ICON_OVAL1: return "iconOval1";
			case ICON_OVAL2: return "iconOval2";
			case ICON_LINE1: return "iconLine1";
			case ICON_OVAL3: return "iconOval3";
			case ICON_LINE2: return "iconLine2";
			case ICON_LINE3: return "iconLine3";
			case ICON_MNEMONIC: return "iconMnemonic";
			case DECORATOR_IN: return "decoratorIn";
			case DECORATOR_OUT: return "decoratorOut";
			case ICON_INDICATORS: return "iconIndicators";
		}
		return super.getNameOfShape(shape);
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int shape) {
		switch(shape) {

			case ICON_CLICK_SENSOR: return SHAPE_POLYLINE;
			case ICON_INFO_SIZE: return SHAPE_TEXT;
			case ICON_INFO_OUT: return SHAPE_TEXT;
			case ICON_INFO_IN: return SHAPE_TEXT;
			case ICON_INFO: return SHAPE_GROUP;
			case ICON_BACKGROUND: return SHAPE_RECTANGLE;
			case ICON_BAR_ACTIVE: return SHAPE_RECTANGLE;
			case ICON_INFO_BUTTON: return SHAPE_POLYLINE;
			case ICON_INFO_BUTTON_LINE: return SHAPE_LINE;
			case ICON_OVAL1: return SHAPE_OVAL;
			case ICON_OVAL2: return SHAPE_OVAL;
			case ICON_LINE1: return SHAPE_LINE;
			case ICON_OVAL3: return SHAPE_OVAL;
			case ICON_LINE2: return SHAPE_LINE;
			case ICON_LINE3: return SHAPE_POLYLINE;
			case ICON_MNEMONIC: return SHAPE_GROUP;
			case DECORATOR_IN: return SHAPE_OVAL;
			case DECORATOR_OUT: return SHAPE_OVAL;
			case ICON_INDICATORS: return SHAPE_GROUP;
			case ROOT: return SHAPE_GROUP;
			case EMPTY_GROUP: return SHAPE_GROUP;

		}
		return super.getShapeType(shape);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(int shape, int iter) {
		switch(shape) {
			case ICON_OVAL1:
				return -11.0;
			case ICON_OVAL2:
				return 9.0;
			case ICON_LINE1:
				return -11.0;
			case ICON_OVAL3:
				return -8.0;
			case ICON_LINE2:
				return -3.0;
			case ICON_LINE3:
				return 5.0;
			case ICON_INFO_SIZE:
				return 20.0;
			case ICON_INFO_OUT:
				return 41.0;
			case ICON_INFO_IN:
				return -1.0;
			case ICON_BACKGROUND:
				return 50.0;
			case ICON_BAR_ACTIVE:
				return 50.0;
			case ICON_INFO:
				return 50.0;
			case ICON_MNEMONIC:
				return 71.0;
			case ICON_INDICATORS:
				return 50.0;
			case ICON_INFO_BUTTON:
				return 80.0;
			case ICON_INFO_BUTTON_LINE:
				return 80.0;
			case DECORATOR_IN:
				return 0;
			case DECORATOR_OUT:
				return 40;
			case ICON_CLICK_SENSOR:
				return 51.0;
		}
		return super.getShapeX(shape, iter);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int shape, int iter) {
		switch (shape) {
			case ICON_CLICK_SENSOR:
				return clickSensorDx;
			case ICON_INFO_BUTTON:
				return infoButtonDx;
			case ICON_LINE3:
				return iconLine3Dx;
		}
		return super.getShapePointsDx(shape, iter);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int shape, int iter) {
		switch (shape) {
			case ICON_CLICK_SENSOR:
				return clickSensorDy;
			case ICON_INFO_BUTTON:
				return infoButtonDy;
			case ICON_LINE3:
				return iconLine3Dy;
		}
		return super.getShapePointsDy(shape, iter);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeClosed(int shape, int iter) {
		switch (shape) {
			case ICON_CLICK_SENSOR:
				return true;
			case ICON_INFO_BUTTON:
				return true;
		}
		return super.isShapeClosed(shape, iter);
	}

	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int shape, int iter) {
		switch(shape) {

			case ICON_CLICK_SENSOR: return 5;
			case ICON_INFO_BUTTON: return 3;
			case ICON_LINE3: return 3;

		}
		return super.getShapeNPoints(shape, iter);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(int shape, int iter) {
		switch(shape) {
			case ICON_OVAL1:
				return 7.0;
			case ICON_OVAL2:
				return 7.0;
			case ICON_LINE1:
				return 4.0;
			case ICON_OVAL3:
				return -1.0;
			case ICON_LINE2:
				return -5.0;
			case ICON_LINE3:
				return -9.0;
			case ICON_INFO_SIZE:
				return -27.0;
			case ICON_INFO_OUT:
				return 0.0;
			case ICON_INFO_IN:
				return 0.0;
			case ICON_BACKGROUND:
				return 35.0;
			case ICON_BAR_ACTIVE:
				return 35.0;
			case ICON_INFO:
				return 50.0;
			case ICON_MNEMONIC:
				return 48.0;
			case ICON_INDICATORS:
				return 50.0;
			case ICON_INFO_BUTTON:
				return 35.0;
			case ICON_INFO_BUTTON_LINE:
				return 35.0;
			case DECORATOR_IN:
				return 0;
			case DECORATOR_OUT:
				return 0;
			case ICON_CLICK_SENSOR:
				return 36.0;
		}
		return super.getShapeY(shape, iter);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int shape, int iter) {
	    Conveyor c = this;
		switch(shape) {
			case ICON_OVAL1:
				return 6.0;
			case ICON_OVAL2:
				return 6.0;
			case ICON_OVAL3:
				return 5.0;
			case ICON_BACKGROUND:
				return 40.0;
			case ICON_BAR_ACTIVE:
				// The active bar changes width only while the belt moves and holds pieces.
				return IconStyle.barWidth(this, c.isMoving()&&(c.size()>0), 40.0);
			case DECORATOR_IN:
				return 8;
			case DECORATOR_OUT:
				return 8;
		}
		return super.getShapeWidth(shape, iter);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeHeight(int shape, int iter) {
		switch(shape) {
			case ICON_OVAL1:
				return 80.0;
			case ICON_OVAL2:
				return 80.0;
			case ICON_OVAL3:
				return 80.0;
			case ICON_BACKGROUND:
				return 30.0;
			case ICON_BAR_ACTIVE:
				return 30.0;
			case DECORATOR_IN:
				return 80;
			case DECORATOR_OUT:
				return 80;
		}
		return super.getShapeHeight(shape, iter);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int shape, int iter) {
		switch(shape) {
			case ICON_OVAL1:
				return 3.0;
			case ICON_OVAL2:
				return 3.0;
			case ICON_OVAL3:
				return 2.5;
			case DECORATOR_IN:
				return 4;
			case DECORATOR_OUT:
				return 4;
		}
		return super.getShapeRadiusX(shape, iter);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int shape, int iter) {
		switch(shape) {
			case ICON_OVAL1:
				// The radii are equal, so these ovals are circles.
				return getShapeRadiusX(shape,iter);
			case ICON_OVAL2:
				return getShapeRadiusX(shape,iter);
			case ICON_OVAL3:
				return getShapeRadiusX(shape,iter);
			case DECORATOR_IN:
				return getShapeRadiusX(shape,iter);
			case DECORATOR_OUT:
				return getShapeRadiusX(shape,iter);
		}
		return super.getShapeRadiusY(shape, iter);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Object getShapeText(int shape, int iter) {
	    Conveyor c = this;
		switch(shape) {
			case ICON_INFO_SIZE:
				return c.size();
			case ICON_INFO_OUT:
                return c.delay.getShapeText(3);
			case ICON_INFO_IN:
				return c.input.getShapeText(1);
		}
		return super.getShapeText(shape, iter);
	}

	@MireMexInternalCodegenAPI private static Font sansSerifFont;
	@MireMexInternalCodegenAPI private static Font textFont = sansSerifFont = new Font("SansSerif", Font.PLAIN, 10);
	@MireMexInternalCodegenAPI private static Font labelFont = sansSerifFont;

	@Override
	@MireMexInternalCodegenAPI
	public Font getShapeFont(int shape, int iter) {
		switch(shape) {
			case ICON_INFO_OUT:
				return textFont;
			case ICON_INFO_IN:
				return labelFont;
			case ICON_INFO_SIZE:
				return sansSerifFont;
		}
		return super.getShapeFont(shape, iter);
	}

	@Override
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int shape, int iter) {
		switch(shape) {
			case ICON_INFO_OUT:
				return ALIGNMENT_LEFT;
			case ICON_INFO_IN:
				return ALIGNMENT_RIGHT;
			case ICON_INFO_SIZE:
				return ALIGNMENT_CENTER;
		}
		return super.getShapeTextAlignment(shape, iter);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int shape) {
		switch(shape) {
			case EMPTY_GROUP:
				return null;
		}
		return super.getPersistentShape(shape);
	}

	private static Color lineColor, fillColor;

	static {
		lineColor = new Color(0xFF7AA1D9, true);
		fillColor = new Color(0xFF7AA1D9, true);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int shape, int iter) {
		switch(shape) {
			case ICON_INFO_BUTTON_LINE:
				return UtilitiesColor.white;
			case ICON_OVAL1:
				return UtilitiesColor.white;
			case ICON_OVAL2:
				return UtilitiesColor.white;
			case ICON_LINE1:
				return UtilitiesColor.white;
			case ICON_LINE2:
				return UtilitiesColor.white;
			case ICON_LINE3:
				return UtilitiesColor.white;
			case DECORATOR_IN:
				return null;
			case DECORATOR_OUT:
				return null;
			case ICON_OVAL3:
				return null;
			case ICON_BACKGROUND:
				return null;
			case ICON_BAR_ACTIVE:
				return null;
			case ICON_INFO_BUTTON:
				return null;
			case ICON_CLICK_SENSOR:
				return null;
		}
		return super.getShapeLineColor(shape, iter);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int shape, int iter) {
	    Conveyor c = this;
		switch(shape) {
			case ICON_INFO_OUT:
				return UtilitiesColor.blue;
			case ICON_INFO_IN:
				return UtilitiesColor.blue;
			case ICON_BACKGROUND:
				return IconStyle.backgroundColor(c.input.count()>0);
			case DECORATOR_IN:
				return IconStyle.decoratorInColor;
			case DECORATOR_OUT:
				return IconStyle.decoratorOutColor;
			case ICON_OVAL3:
				return UtilitiesColor.white;
			case ICON_INFO_SIZE:
				return UtilitiesColor.blue;
			case ICON_BAR_ACTIVE:
				return IconStyle.barActiveColor;
			case ICON_INFO_BUTTON:
				return IconStyle.infoButtonColor;
		}
		return super.getShapeFillColor(shape, iter);
	}

	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int shape, int iter) {
		switch(shape) {
			case ICON_CLICK_SENSOR:
				return LINE_STYLE_SOLID;
			case ICON_BACKGROUND:
				return LINE_STYLE_SOLID;
			case ICON_BAR_ACTIVE:
				return LINE_STYLE_SOLID;
			case ICON_INFO_BUTTON:
				return LINE_STYLE_SOLID;
			case ICON_INFO_BUTTON_LINE:
				return LINE_STYLE_SOLID;
			case ICON_OVAL1:
				return LINE_STYLE_SOLID;
			case ICON_OVAL2:
				return LINE_STYLE_SOLID;
			case ICON_LINE1:
				return LINE_STYLE_SOLID;
			case ICON_OVAL3:
				return LINE_STYLE_SOLID;
			case ICON_LINE2:
				return LINE_STYLE_SOLID;
			case ICON_LINE3:
				return LINE_STYLE_SOLID;
			case DECORATOR_IN:
				return LINE_STYLE_SOLID;
			case DECORATOR_OUT:
				return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle(shape, iter);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int shape, int iter) {
		switch(shape) {
			case ICON_OVAL1:
				return 2.0;
			case ICON_OVAL2:
				return 2.0;
			case ICON_LINE1:
				return 2.0;
			case ICON_LINE2:
				return 2.0;
			case ICON_LINE3:
				return 2.0;
			case DECORATOR_IN:
				return 0;
			case DECORATOR_OUT:
				return 0;
		}
		return super.getShapeLineWidth(shape, iter);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDx(int shape, int iter) {
		switch(shape) {
			case ICON_LINE1:
				return 20.0;
			case ICON_LINE2:
				return 8.0;
			case ICON_INFO_BUTTON_LINE:
				return 10.0;
		}
		return super.getShapeLineDx(shape, iter);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDy(int shape, int iter) {
		switch(shape) {
			case ICON_LINE1:
				return 0.0;
			case ICON_LINE2:
				return 0.0;
			case ICON_INFO_BUTTON_LINE:
				return 10.0;
		}
		return super.getShapeLineDy(shape, iter);
	}

	@MireMexInternalCodegenAPI
	private void drawPorts(Panel panel, Graphics2D g, boolean isriver, boolean force) {
		if(force && isriver) return;
		drawPort(panel, g, 50, 50, 10, 0, null, in);
	    drawPort(panel, g, 90, 50, 10, 0, null, out);

	}

	@MireMexInternalCodegenAPI
	private void drawParameters(Panel panel, Graphics2D g, boolean isriver) {
		if(!isriver) drawParameter(panel, g, 250, 100, 10, 0, "lengthDefinedByPath", lengthDefinedByPath, 0);
		if(!isriver) drawParameter(panel, g, 270, 120, 10, 0, "length", length, 0);
		if(!isriver) drawParameter(panel, g, 250, 150, 10, 0, "speed", speed, 0);
		if(!isriver) drawParameter(panel, g, 250, 300, 10, 0, "accumulating", accumulating, 0);
		if(!isriver) drawParameter(panel, g, 250, 180, 10, 0, "entityLocation", entityLocation, 0);
		if(!isriver) drawParameter(panel, g, 250, 280, 10, 0, "grabBehaviour", grabBehaviour, 0);
		if(!isriver) drawParameter(panel, g, 250, 230, 10, 0, "changeLengthOfEntity", changeLengthOfEntity, 0);
		if(!isriver) drawParameter(panel, g, 250, 250, 10, 0, "entityLength", null, 4096);
		if(!isriver) drawParameter(panel, g, 270, 200, 10, 0, "restoreEntityLocationOnExit", restoreEntityLocationOnExit, 0);
		if(!isriver) drawParameter(panel, g, 250, 350, 10, 0, "onEnter", null, 4096);
		if(!isriver) drawParameter(panel, g, 250, 370, 10, 0, "onFullEnter", null, 4096);
		if(!isriver) drawParameter(panel, g, 250, 390, 10, 0, "onAtExit", null, 4096);
		if(!isriver) drawParameter(panel, g, 250, 410, 10, 0, "onExit", null, 4096);
		if(!isriver) drawParameter(panel, g, 250, 430, 10, 0, "onFullExit", null, 4096);
		if(!isriver) drawParameter(panel, g, 250, 450, 10, 0, "onRemove", null, 4096);
	}

	@MireMexInternalCodegenAPI
	private void drawPlainVariables(Panel panel, Graphics2D g, boolean isriver) {
		if(!isriver) drawPlainVariable(panel, g, 500, 100, 10, 0, "GRAB_SMOOTHLY", GRAB_SMOOTHLY, true);
		if(!isriver) drawPlainVariable(panel, g, 500, 120, 10, 0, "GRAB_ON_AT_ENTER", GRAB_ON_AT_ENTER, true);
		if(!isriver) drawPlainVariable(panel, g, 500, 140, 10, 0, "GRAB_ON_FULL_ENTER", GRAB_ON_FULL_ENTER, true);
		if(!isriver) drawPlainVariable(panel, g, -700, 300, 10, 0, "agentSpeedDelegate", agentSpeedDelegate, false);
	}

	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel panel, Graphics2D g, boolean isriver) {
		if(!isriver) drawFunction(panel, g, 750, 160, 10, 0, "remove");
		if(!isriver) drawFunction(panel, g, 750, 100, 10, 0, "stop");
		if(!isriver) drawFunction(panel, g, 750, 120, 10, 0, "resume");
		if(!isriver) drawFunction(panel, g, 750, 140, 10, 0, "isMoving");
		if(!isriver) drawFunction(panel, g, 750, 320, 10, 0, "iterator");
		if(!isriver) drawFunction(panel, g, 750, 250, 10, 0, "size");
		if(!isriver) drawFunction(panel, g, 750, 360, 10, 0, "get");
		if(!isriver) drawFunction(panel, g, 750, 400, 10, 0, "canEnter");
		if(!isriver) drawFunction(panel, g, 750, 440, 10, 0, "distanceFromExit");
		if(!isriver) drawFunction(panel, g, 750, 420, 10, 0, "spaceAhead");
		if(!isriver) drawFunction(panel, g, 750, 500, 10, 0, "suspend");
		if(!isriver) drawFunction(panel, g, 750, 520, 10, 0, "resume");
		if(!isriver) drawFunction(panel, g, 750, 460, 10, 0, "distanceFromExit");
		if(!isriver) drawFunction(panel, g, 850, 160, 10, 0, "remove");
	}

	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D g, boolean isriver, boolean force) {
		// The base class always receives force as true, while the ports below use the caller's
		// value.
		super.drawModelElements(panel, g, isriver, true);
		drawPorts(panel, g, isriver, force);
		drawParameters(panel, g, isriver);
		drawPlainVariables(panel, g, isriver);
		drawFunctions(panel, g, isriver);
	}

	@MireMexInternalCodegenAPI
	private boolean inspectParameters(Panel panel, double px, double py, boolean isriver) {
		if(!isriver && modelElementContains(px, py, 250.0, 100.0)) {
			panel.addInspect(250.0, 100.0, this, "lengthDefinedByPath");
			return true;
		}
		if(!isriver && modelElementContains(px, py, 270.0, 120.0)) {
			panel.addInspect(270.0, 120.0, this, "length");
			return true;
		}
		if(!isriver && modelElementContains(px, py, 250.0, 150.0)) {
			panel.addInspect(250.0, 150.0, this, "speed");
			return true;
		}
		if(!isriver && modelElementContains(px, py, 250.0, 300.0)) {
			panel.addInspect(250.0, 300.0, this, "accumulating");
			return true;
		}
		if(!isriver && modelElementContains(px, py, 250.0, 180.0)) {
			panel.addInspect(250.0, 180.0, this, "entityLocation");
			return true;
		}
		if(!isriver && modelElementContains(px, py, 250.0, 280.0)) {
			panel.addInspect(250.0, 280.0, this, "grabBehaviour");
			return true;
		}
		if(!isriver && modelElementContains(px, py, 250.0, 230.0)) {
			panel.addInspect(250.0, 230.0, this, "changeLengthOfEntity");
			return true;
		}
		if(!isriver && modelElementContains(px, py, 270.0, 200.0)) {
			panel.addInspect(270.0, 200.0, this, "restoreEntityLocationOnExit");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean inspectPlainVariables(Panel panel, double px, double py, boolean isriver) {
		if(!isriver && modelElementContains(px, py, 500.0, 100.0)) {
			panel.addInspect(500.0, 100.0, this, "GRAB_SMOOTHLY");
			return true;
		}
		if(!isriver && modelElementContains(px, py, 500.0, 120.0)) {
			panel.addInspect(500.0, 120.0, this, "GRAB_ON_AT_ENTER");
			return true;
		}
		if(!isriver && modelElementContains(px, py, 500.0, 140.0)) {
			panel.addInspect(500.0, 140.0, this, "GRAB_ON_FULL_ENTER");
			return true;
		}
		if(!isriver && modelElementContains(px, py, -700.0, 300.0)) {
			panel.addInspect(-700.0, 300.0, this, "agentSpeedDelegate");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean inspectPorts(Panel panel, double px, double py, boolean isriver, boolean force) {
		if(force && isriver) return false;
		if(modelElementContains(px, py, 50.0, 50.0)) {
			panel.addInspect(50.0, 50.0, this, "in");
			return true;
		}
		if(modelElementContains(px, py, 90.0, 50.0)) {
			panel.addInspect(90.0, 50.0, this, "out");
			return true;
		}

		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double px, double py, int modifiers, boolean isriver, boolean isOverAnimation) {
		if(inspectParameters(panel, px, py, isriver)) return true;
		if(inspectPlainVariables(panel, px, py, isriver)) return true;
		if(inspectPorts(panel, px, py, isriver, isOverAnimation)) return true;
		return super.onClickModelAt(panel, px, py, modifiers, isriver, true);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?,?> port) {
		if(port == in) return "in";
		if(port == out) return "out";
		return super.getNameOf(port);
	}

	/**
	* === Initialization ===
	*/

	public Conveyor(Engine engine, Agent owner, AgentList<? extends Conveyor> pop) {
		super(engine, owner, pop);
		createBaseStructure();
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
		createBaseStructure();
	}

	@MireMexInternalCodegenAPI
	private void createBaseStructure() {
		hold = newHold();
		delay = newDelay();
		input = newTransfer();
	}

	@MireMexInternalCodegenAPI
	private static void noopBaseStructure() {
	}

	public Conveyor() {
	}

	public Conveyor(boolean _lengthDefinedByPath, double _length, double _speed, boolean _accumulating, Path _entityLocation, GrabBehaviour _grabBehaviour, boolean _changeLengthOfEntity, boolean _restoreEntityLocationOnExit) {
		markParametersAreSet();
		this.lengthDefinedByPath = _lengthDefinedByPath;
		this.length = _length;
		this.speed = _speed;
		this.accumulating = _accumulating;
		this.entityLocation = _entityLocation;
		this.grabBehaviour = _grabBehaviour;
		this.changeLengthOfEntity = _changeLengthOfEntity;
		this.restoreEntityLocationOnExit = _restoreEntityLocationOnExit;
	}

	@MireMexInternalCodegenAPI
	private static void noopExtra() {
	}

	/**
	 * Embedded blocks are configured and created before their ports are connected. The flow runs
	 * in, input, hold, delay, out.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		initPlainVariables();
		configureHold(hold);
		createHold(hold);
		configureDelay(delay);
		createDelay(delay);
		createTransfer(input);
		delay.in.connect(hold.out);
		in.map(input.in);
		out.map(delay.out);
		
		input.out.connect(hold.in);
		setupInitialConditions_xjal(Conveyor.class);
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
		if(ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
			((ExtAgentWithSpatialMetrics)ext).setSpeed(1/60.0, MPS);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		hold.start();
		delay.start();
		input.start();
		
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		initPlainVariables();
	}

	/**
	 * conveyorLength stays NaN until onStartup. lastUpdateTime starts as NaN so the first
	 * coordinate update always runs.
	 */
	@MireMexInternalCodegenAPI
	private void initPlainVariables() {
		nodes = new AgentNodeRegistry<T>();

		this.conveyorLength=Double.NaN;
		this.stopped=false;
		this.stoppedDownstream=false;
		this.agentSpeedDelegate=null;
		this.lastUpdateTime=Double.NaN;
	}

	@Override
	public List<Object> getEmbeddedObjects() {
		List list = super.getEmbeddedObjects();
		if(list == null) list = new LinkedList();
		list.add(hold);
		list.add(delay);
		list.add(input);
		return list;
	}

	@Override
	public AgentList<? extends Conveyor> getPopulation() {
		return super.getPopulation();
	}

	@Override
	public List<? extends Conveyor> agentsInRange(double timeInRange) {
		return super.agentsInRange(timeInRange);
	}

	/**
	* Disable logging of certain dynamic events.
	*/
	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(EventOriginator originator) {
		// Internal crossing events are kept out of the database log.
		if(originator instanceof OnFullEnter) return false;
		if(originator instanceof OnExit) return false;
		if(originator instanceof OnHit) return false;
		if(originator instanceof OnFullExit) return false;
		return super.isLoggingToDB(originator);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// Ports and embedded blocks are destroyed before the owner.
		in.onDestroy();
		out.onDestroy();
		hold.onDestroy();
		delay.onDestroy();
		input.onDestroy();
		super.onDestroy();
	}
}
