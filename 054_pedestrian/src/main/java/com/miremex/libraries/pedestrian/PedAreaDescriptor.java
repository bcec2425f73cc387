/*
 * Attaches per-area behaviour to pedestrians inside a marked-up area node. While a pedestrian is
 * registered in the area, its motion state gets a speed cap, a speed multiplier, a velocity along
 * the slope direction and a slope scaling, and its elevation follows the area surface.
 * loadSettings binds the descriptor to its ground and location, computes the slope direction and
 * moving velocity, builds boundary obstacle segments and creates one bucket per attractor; it
 * relies on initState having already created the gate and velocity objects. updatePeds is the
 * periodic pass: it enters every ground pedestrian found inside, removes the rest, then lets the
 * throughput gate release queued pedestrians at the configured hourly rate. Parameter setters
 * validate the new value and re-apply the affected setting to pedestrians already inside.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.RateUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.RectangularNode;
import com.miremex.engine.markup.Slope;
import com.miremex.engine.markup.SlopeType;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * 
 * Area definition for the Pedestrian library
 *
 */
public class PedAreaDescriptor<T extends Agent> extends PedBlock_xjal implements Iterable<T> {

	/**
	 * 
	 * Location area of the descriptor.
	 *
	 */
	public AreaNode locationArea;

	/**
	 * 
	 * Enable this parameter to apply maximum speed constraint.
	 *
	 */
	public boolean speedIsLimited;

	/**
	 * 
	 * The pedestrian maximum speed while inside the area.
	 * The pedestrians will not move faster than this value.
	 * This value is not applied if speedIsLimited == false.
	 *
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
	public double maximumSpeed;

	/**
	 * 
	 * Enable this parameter to apply speed factor.
	 *
	 */
	public boolean speedIsMultiplied;

	/**
	 * 
	 * The pedestrian speed factor while inside the area.
	 * The pedestrians maximum speed in the area will be multiplied by this factor.
	 * This value is not applied if speedIsMultiplied == false.
	 *
	 */
	public double speedFactor;

	/**
	 * 
	 * Enable this parameter to make pedestrians move inside the area
	 * with the moving speed along the slope direction.
	 *
	 */
	public boolean isMoving;

	/**
	 * 
	 * The pedestrian moving speed if isMoving == true.
	 *
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
	public double movingSpeed;

	/**
	 * 
	 * Enable this parameter to enable object avoidance for pedestrians 
	 * and prevent them from going inside the area.
	 *
	 */
	public boolean enableAccessControl;

	/**
	 * 
	 * The maximum throughput of the area, i.e. the maximum number of pedestrians
	 * that can pass through the area within an hour.
	 *
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.PER_HOUR)
	public double throughput;

	/**
	 * Static, so it is shared by every instance; it is built on the first getParameterNames call
	 * and reused afterwards.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNamesCache;

	/**
	 * Resolved from locationArea in loadSettings and null until then; area() and density() return
	 * 0 while it is null, while most other users dereference it directly.
	 */
	private PedAreaLocation pedArea;
	/**
	 * Insertion-ordered set of the pedestrians currently registered here. It is transient, so
	 * readObject replaces it with an empty set and readCustomData re-wraps the read-only view
	 * around the new set.
	 */
	@MireMexCustomSerialization
	private transient LinkedHashSet<T> peds = new LinkedHashSet<T>();
	/**
	 * One segment per outline edge plus a closing edge, built in loadSettings; the segments are
	 * put on or taken off the ground's grid as access control is switched.
	 */
	private ArrayList<PedAreaDescriptor<T>.ObstacleSegment> obstacles = new ArrayList<PedAreaDescriptor<T>.ObstacleSegment>();

	// normalized slope direction, rotated for rectangular areas
	private double directionX;
	private double directionY;
	/**
	 * directionZ does not feed the moving velocity, which uses only X and Y; it enters only the
	 * horizontal-ratio calculation for slopeVelocity.
	 */
	private double directionZ;

	/**
	 * Created in initState; its queue holds pedestrians that have entered but have not yet been
	 * released at the throughput rate.
	 */
	private PedAreaDescriptor<T>.ThroughputGate throughputGate;
	/**
	 * Filled in loadSettings in the order of the area's attractor list, and LinkedHashMap keeps
	 * that order, so findFreeAttractor checks attractors in list order.
	 */
	private LinkedHashMap<Attractor, PedAreaDescriptor<T>.AttractorPeds> attractorPeds = new LinkedHashMap<Attractor, PedAreaDescriptor<T>.AttractorPeds>();
	/**
	 * Live read-only view over peds, so it shows later additions and removals. It must be
	 * re-created whenever peds itself is replaced, as initState and readCustomData do.
	 */
	private transient Set<T> unmodifiablePeds;
	/**
	 * initState sets this to true, and while it is true the boundary obstacles exert zero
	 * influence on every agent.
	 */
	private boolean open;

	// speed
	private Displacement movingVelocity;
	/**
	 * movingVelocity (direction times moving speed) is copied into each pedestrian's motion "from"
	 * value. slopeVelocity carries the horizontal share of the slope direction in both components
	 * and is copied into the motion "to" value.
	 */
	private Displacement slopeVelocity;

	/**
	 * A callback function invoked when a pedestrian enters the area.
	 * 
	 *
	 * @param person - A pedestrian who has entered the area
	 */
	
	public void onEnter(
		T person) {
		// Nothing is here by default
	}

	/**
	 * A callback function invoked when a pedestrian exits the area.
	 * 
	 *
	 * @param person - A pedestrian who has exited the area
	 */
	
	public void onExit(
		T person) {
		// Nothing is here by default
	}

	/**
	 * With a null default, loadSettings reports the unspecified-parameter error unless an area has
	 * been assigned before it runs.
	 */
	@MireMexInternalCodegenAPI
	public AreaNode _locationArea_DefaultValue_xjal() {
		return null;
	}

	/**
	 * Sets new value for parameter {@link #locationArea}
	 */
	public void set_locationArea(AreaNode newValue) {
		// Every setter here follows the same pattern: an equal value returns early, otherwise the
		// field is stored, the typed handler runs with the previous value, and then the generic
		// onChange runs.
		if (newValue == locationArea) {
				return;
		}
		AreaNode oldValue = locationArea;
		locationArea = newValue ;
		onChange_locationArea_xjal(oldValue);
		onChange();

	}

	/**
	 * The current value is passed as the "old" value, so once an area is set, this call takes the
	 * cannot-be-changed path in the handler.
	 */
	protected void onChange_locationArea() {
		onChange_locationArea_xjal(locationArea);
	}

	/**
	 * Rejects any change after an area has been assigned and rejects null, then re-runs
	 * loadSettings so that location, slope, gate rate, obstacles and attractor buckets follow the
	 * new area.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_locationArea_xjal(AreaNode oldValue) {
		// to prevent change after initialization
		final AreaNode locationArea = this.locationArea;
		if (oldValue != null) {
			error(Messages.ParameterError.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("locationArea"));
		}
		if (locationArea == null) {
			error(Messages.ParameterError.ARGUMENT_IS_NULL.format("locationArea"));
		}
		loadSettings();

	}

	@MireMexInternalCodegenAPI
	public boolean _speedIsLimited_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Sets new value for parameter {@link #speedIsLimited}
	 */
	public void set_speedIsLimited(boolean newValue) {
		if (newValue == speedIsLimited) {
				return;
		}
		boolean oldValue = speedIsLimited;
		speedIsLimited = newValue ;
		onChange_speedIsLimited_xjal(oldValue);
		onChange();

	}

	/**
	 * Re-applies the limit only to pedestrians already registered; later entrants receive it in
	 * enterArea.
	 */
	protected void onChange_speedIsLimited() {
		onChange_speedIsLimited_xjal(speedIsLimited);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_speedIsLimited_xjal(boolean oldValue) {
		applySpeedLimit();
	}

	@MireMexInternalCodegenAPI
	public double _maximumSpeed_DefaultValue_xjal() {
		return 1;
	}

	/**
	 * Returns the value of parameter {@link #maximumSpeed} expressed in the specified units
	 */
	public double maximumSpeed(SpeedUnits units) {
		// Stored internally in metres per second; for example, a stored 1 is converted to 3.6 when
		// kilometres per hour are requested.
		return MPS.convertTo(maximumSpeed, units);
	}

	/**
	 * Sets new value for parameter {@link #maximumSpeed}
	 */
	public void set_maximumSpeed(double newValue, SpeedUnits units) {
		// Converts to metres per second first, so validation and re-application always see the
		// internal unit.
		set_maximumSpeed(units.convertTo(newValue, MPS));
	}

	/**
	 * Sets new value for parameter {@link #maximumSpeed}
	 */
	public void set_maximumSpeed(double newValue ) {
		// Doubles are compared with ==, so a NaN never matches the stored value and always reaches
		// the handler.
		if (newValue == maximumSpeed) {
				return;
		}
		double oldValue = maximumSpeed;
		maximumSpeed = newValue ;
		onChange_maximumSpeed_xjal(oldValue);
		onChange();

	}

	protected void onChange_maximumSpeed() {
		onChange_maximumSpeed_xjal(maximumSpeed);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_maximumSpeed_xjal(double oldValue) {
		final double maximumSpeed = this.maximumSpeed;
		// Only negative values are rejected; zero passes and caps pedestrians at zero speed.
		if (maximumSpeed < 0) {
			error(Messages.ParameterError.PARAMETER_MUST_BE_GREATHER_THAN.format("maximumSpeed", 0));
		}
		applySpeedLimit();
	}

	/**
	 * Returns the units of code for the parameter (proposal) {@link #maximumSpeed}
	 */
	

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsForCodeOf_maximumSpeed() {
		return MPS;
	}

	/**
	 * Returns the units of the parameter {@link #maximumSpeed}
	 */
	

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsOf_maximumSpeed() {
		return MPS;
	}

	@MireMexInternalCodegenAPI
	public boolean _speedIsMultiplied_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Sets new value for parameter {@link #speedIsMultiplied}
	 */
	public void set_speedIsMultiplied(boolean newValue) {
		if (newValue == speedIsMultiplied) {
				return;
		}
		boolean oldValue = speedIsMultiplied;
		speedIsMultiplied = newValue ;
		onChange_speedIsMultiplied_xjal(oldValue);
		onChange();

	}

	protected void onChange_speedIsMultiplied() {
		onChange_speedIsMultiplied_xjal(speedIsMultiplied);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_speedIsMultiplied_xjal(boolean oldValue) {
		// When the flag is off, applySpeedFactor writes a scale of 1.0 rather than leaving the old
		// factor in place.
		applySpeedFactor();
	}

	@MireMexInternalCodegenAPI
	public double _speedFactor_DefaultValue_xjal() {
		return 1;
	}

	/**
	 * Sets new value for parameter {@link #speedFactor}
	 */
	public void set_speedFactor(double newValue ) {
		if (newValue == speedFactor) {
				return;
		}
		double oldValue = speedFactor;
		speedFactor = newValue ;
		onChange_speedFactor_xjal(oldValue);
		onChange();

	}

	protected void onChange_speedFactor() {
		onChange_speedFactor_xjal(speedFactor);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_speedFactor_xjal(double oldValue) {
		final double speedFactor = this.speedFactor;
		// Only exactly zero is rejected here; negative factors pass through to applySpeedFactor.
		if (speedFactor == 0) {
			error(Messages.ParameterError.PARAMETER_SHOULD_NOT_BE.format("speedFactor", 0));
		}
		applySpeedFactor();
	}

	@MireMexInternalCodegenAPI
	public boolean _isMoving_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Sets new value for parameter {@link #isMoving}
	 */
	public void set_isMoving(boolean newValue) {
		if (newValue == isMoving) {
				return;
		}
		boolean oldValue = isMoving;
		isMoving = newValue ;
		onChange_isMoving_xjal(oldValue);
		onChange();

	}

	protected void onChange_isMoving() {
		onChange_isMoving_xjal(isMoving);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_isMoving_xjal(boolean oldValue) {
		// When moving is switched off, applyMovingSpeed clears each registered pedestrian's "from"
		// value to (0, 0).
		applyMovingSpeed();
	}

	@MireMexInternalCodegenAPI
	public double _movingSpeed_DefaultValue_xjal() {
		return 1;
	}

	/**
	 * Returns the value of parameter {@link #movingSpeed} expressed in the specified units
	 */
	public double movingSpeed(SpeedUnits units) {
		return MPS.convertTo(movingSpeed, units);
	}

	/**
	 * Sets new value for parameter {@link #movingSpeed}
	 */
	public void set_movingSpeed(double newValue, SpeedUnits units) {
		set_movingSpeed(units.convertTo(newValue, MPS));
	}

	/**
	 * Sets new value for parameter {@link #movingSpeed}
	 */
	public void set_movingSpeed(double newValue ) {
		if (newValue == movingSpeed) {
				return;
		}
		double oldValue = movingSpeed;
		movingSpeed = newValue ;
		onChange_movingSpeed_xjal(oldValue);
		onChange();

	}

	protected void onChange_movingSpeed() {
		onChange_movingSpeed_xjal(movingSpeed);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_movingSpeed_xjal(double oldValue) {
		// The velocity must be recomputed before it is applied; reversing the order would push the
		// previous velocity to pedestrians.
		updateMovingVelocity();
		applyMovingSpeed();
	}

	/**
	 * Returns the units of code for the parameter (proposal) {@link #movingSpeed}
	 */
	

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsForCodeOf_movingSpeed() {
		return MPS;
	}

	/**
	 * Returns the units of the parameter {@link #movingSpeed}
	 */
	

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsOf_movingSpeed() {
		return MPS;
	}

	@MireMexInternalCodegenAPI
	public boolean _enableAccessControl_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Sets new value for parameter {@link #enableAccessControl}
	 */
	public void set_enableAccessControl(boolean newValue) {
		if (newValue == enableAccessControl) {
				return;
		}
		boolean oldValue = enableAccessControl;
		enableAccessControl = newValue ;
		onChange_enableAccessControl_xjal(oldValue);
		onChange();

	}

	protected void onChange_enableAccessControl() {
		onChange_enableAccessControl_xjal(enableAccessControl);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_enableAccessControl_xjal(boolean oldValue) {
		final boolean enableAccessControl = this.enableAccessControl;
		// Adding or removing obstacles goes through pedArea's ground, so this path needs
		// loadSettings to have run already.
		if (enableAccessControl) {
			addObstacles();
		} else {
			removeObstacles();
		}
	}

	@MireMexInternalCodegenAPI
	public double _throughput_DefaultValue_xjal() {
		// Infinity means no throughput limit: toString leaves the throughput text out, and the
		// gate receives an infinite per-second rate.
		return Double.POSITIVE_INFINITY;
	}

	/**
	 * Returns the value of parameter {@link #throughput} expressed in the specified units
	 */
	public double throughput(RateUnits units) {
		// Stored per hour; for example, 3600 per hour converts to 1 per second.
		return PER_HOUR.convertTo(throughput, units);
	}

	/**
	 * Sets new value for parameter {@link #throughput}
	 */
	public void set_throughput(double newValue, RateUnits units) {
		set_throughput(units.convertTo(newValue, PER_HOUR));
	}

	/**
	 * Sets new value for parameter {@link #throughput}
	 */
	public void set_throughput(double newValue ) {
		if (newValue == throughput) {
				return;
		}
		double oldValue = throughput;
		throughput = newValue ;
		onChange_throughput_xjal(oldValue);
		onChange();

	}

	protected void onChange_throughput() {
		onChange_throughput_xjal(throughput);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_throughput_xjal(double oldValue) {
		final double throughput = this.throughput;
		if (throughput < 0) {
			error(Messages.ParameterError.PARAMETER_MUST_BE_GREATHER_THAN.format("throughput", "0"));
		}
		// The gate works in pedestrians per second, so 1800 per hour becomes a rate of 0.5. The
		// gate must exist, which initState ensures.
		throughputGate.setRate(throughput(PER_SECOND));
	}

	/**
	 * Returns the units of code for the parameter (proposal) {@link #throughput}
	 */
	

	@MireMexInternalCodegenAPI
	public RateUnits getUnitsForCodeOf_throughput() {
		return PER_HOUR;
	}

	/**
	 * Returns the units of the parameter {@link #throughput}
	 */
	

	@MireMexInternalCodegenAPI
	public RateUnits getUnitsOf_throughput() {
		return PER_HOUR;
	}

	/**
	 * Assigns the fields directly, so no validation or re-application runs; loadSettings later
	 * checks the values.
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		this.locationArea = _locationArea_DefaultValue_xjal();
		this.speedIsLimited = _speedIsLimited_DefaultValue_xjal();
		this.maximumSpeed = _maximumSpeed_DefaultValue_xjal();
		this.speedIsMultiplied = _speedIsMultiplied_DefaultValue_xjal();
		this.speedFactor = _speedFactor_DefaultValue_xjal();
		this.isMoving = _isMoving_DefaultValue_xjal();
		this.movingSpeed = _movingSpeed_DefaultValue_xjal();
		this.enableAccessControl = _enableAccessControl_DefaultValue_xjal();
		this.throughput = _throughput_DefaultValue_xjal();
	}


	/**
	 * callOnChange chooses between the setter (validation and re-application) and a raw field
	 * write. Booleans are unboxed and numbers go through Number, so any boxed numeric type is
	 * accepted, and a null value for these parameters fails on unboxing. Names not listed here
	 * fall through to the superclass.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean setParameter(String name, Object value, boolean callOnChange) {
		switch(name) {
		case "locationArea":
			if (callOnChange) {
				this.set_locationArea((AreaNode)value);
			} else 
			{
				this.locationArea = (AreaNode)value;
			}
			return true;
		case "speedIsLimited":
			if (callOnChange) {
				this.set_speedIsLimited((Boolean)value);
			} else 
			{
				this.speedIsLimited = (Boolean)value;
			}
			return true;
		case "maximumSpeed":
			if (callOnChange) {
				this.set_maximumSpeed(((Number)value).doubleValue());
			} else 
			{
				this.maximumSpeed = ((Number)value).doubleValue();
			}
			return true;
		case "speedIsMultiplied":
			if (callOnChange) {
				this.set_speedIsMultiplied((Boolean)value);
			} else 
			{
				this.speedIsMultiplied = (Boolean)value;
			}
			return true;
		case "speedFactor":
			if (callOnChange) {
				this.set_speedFactor(((Number)value).doubleValue());
			} else 
			{
				this.speedFactor = ((Number)value).doubleValue();
			}
			return true;
		case "isMoving":
			if (callOnChange) {
				this.set_isMoving((Boolean)value);
			} else 
			{
				this.isMoving = (Boolean)value;
			}
			return true;
		case "movingSpeed":
			if (callOnChange) {
				this.set_movingSpeed(((Number)value).doubleValue());
			} else 
			{
				this.movingSpeed = ((Number)value).doubleValue();
			}
			return true;
		case "enableAccessControl":
			if (callOnChange) {
				this.set_enableAccessControl((Boolean)value);
			} else 
			{
				this.enableAccessControl = (Boolean)value;
			}
			return true;
		case "throughput":
			if (callOnChange) {
				this.set_throughput(((Number)value).doubleValue());
			} else 
			{
				this.throughput = ((Number)value).doubleValue();
			}
			return true;
		default:
			return super.setParameter(name, value, callOnChange);
		}
	}


	/**
	 * The method's own type parameter T hides the class's T. The casts are unchecked, so a caller
	 * expecting the wrong type only fails where it uses the result.
	 */
	@Override
	public <T> T getParameter(String name)
	{
		switch(name) {
		case "locationArea":
			return (T) locationArea;
		case "speedIsLimited":
			return (T)(Boolean)speedIsLimited;
		case "maximumSpeed":
			return (T)(Double)maximumSpeed;
		case "speedIsMultiplied":
			return (T)(Boolean)speedIsMultiplied;
		case "speedFactor":
			return (T)(Double)speedFactor;
		case "isMoving":
			return (T)(Boolean)isMoving;
		case "movingSpeed":
			return (T)(Double)movingSpeed;
		case "enableAccessControl":
			return (T)(Boolean)enableAccessControl;
		case "throughput":
			return (T)(Double)throughput;
		default:
			return super.getParameter(name);
		}
	}

	@Override
	public String[] getParameterNames()
	{
		// Superclass names come first, followed by this class's nine parameters in declaration
		// order; the array is cached in the static field for later calls.
		String[] result = parameterNamesCache;
		if (result == null) {
			List<String> names = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			names.add("locationArea");
			names.add("speedIsLimited");
			names.add("maximumSpeed");
			names.add("speedIsMultiplied");
			names.add("speedFactor");
			names.add("isMoving");
			names.add("movingSpeed");
			names.add("enableAccessControl");
			names.add("throughput");
			parameterNamesCache = result = names.toArray(new String[names.size()]);
		}
		return result;
	}

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors2 = null;

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors()
	{
		// Computed on the first call from the superclass descriptors and this class, then kept in
		// a static field shared by all instances.
		if (elementDescriptors2 == null) {
			elementDescriptors2 = createElementDescriptors(super.getElementDesciptors(), PedAreaDescriptor.class);
		}
		return elementDescriptors2;
	}

	/**
	 * Validates the parameters, then wires the area to the ground in dependency order: pedArea
	 * must be resolved before obstacles are built, and the slope direction must be computed before
	 * the moving velocity that scales it.
	 */
	@SuppressWarnings("unchecked")
	@Override
	final void loadSettings() {
		super.loadSettings();
		if (locationArea == null) {
			
			error(Messages.ParameterError.PAREMETER_IS_NOT_SPECIFIED.format("locationArea"));
		}
		if (speedIsLimited) {
			if (speedFactor == 0) {
				error(Messages.ParameterError.PARAMETER_SHOULD_NOT_BE.format("speedFactor", 0));
			}
			if (maximumSpeed < 0) {
				error(Messages.ParameterError.PARAMETER_MUST_BE_GREATHER_THAN.format("maximumSpeed", 0));
			}
		}
		if (throughput < 0) {
			error(Messages.ParameterError.PARAMETER_MUST_BE_GREATHER_THAN.format("throughput", 0));
		}
		// Registers this descriptor with the ground that owns the area node, creating that
		// ground's settings entry if it does not exist yet.
		PedGround_xjal ground = getSettings().getOrCreateGround(locationArea.getGround());
		ground.putAreaDescriptor(locationArea, this);
		pedArea = findLocation(locationArea);
		// Direction comes first because updateMovingVelocity multiplies it by the moving speed.
		updateSlopeDirection();
		updateMovingVelocity();
		// Requires the gate created by initState; the rate is converted from per hour to per
		// second.
		throughputGate.setRate(throughput(PER_SECOND));
		// Segments are always built so that access control can be switched on later, but they
		// reach the grid now only if access control is already enabled.
		buildObstacles(pedArea);
		if (enableAccessControl) {
			addObstacles();
		}
		// Raw cast of the attractor list; each attractor receives an empty bucket for
		// addAttractorPed and findFreeAttractor.
		List<Attractor> attractors = (List<Attractor>) (List) locationArea.getAttractors();
		for (Attractor attractor : attractors) {
			attractorPeds.put(attractor, new AttractorPeds());
		}
	}

	/**
	 * Enters pedestrians of the ground that are inside the area and removes the others
	 */
	@SuppressWarnings("unchecked")
	final void updatePeds() {
		// Scans every pedestrian on the area's ground, not only those already registered, so
		// entries and exits are both detected in a single pass.
		PathFeature area = getAreaLocation();
		Set<?> groundPeds = area.getGround().getPeds();
		for (Object item : groundPeds) {
			Agent agent = (Agent) item;
			PedExtension extension = PedExtensionUtils.getExtension(agent);
			if (area.contains(extension.getPositionVector())) {
				// Entering first sets this area as the pedestrian's descriptor; the elevation and
				// slope steps that follow return early unless that ownership holds.
				enterArea((T) agent);
				updateElevation(extension);
				applySlopeToPed(extension);
			} else {
				// removePed returns at once for pedestrians that were never registered, so
				// outsiders cost only a set lookup.
				removePed((T) agent);
			}
		}
		
		// Releases from the queue using the current model time in seconds, matching the gate's
		// per-second rate.
		throughputGate.release(time(SECOND));
	}

	/**
	 * Registers the pedestrian in the area and applies the area speed settings
	 * 
	 *
	 * @param person
	 */
	
	private void enterArea(
		T person) {
		// add returns false for a pedestrian already registered. The second condition lets the
		// area reclaim a registered pedestrian whose extension now points at another descriptor.
		boolean firstEnter = peds.add(person);
		PedExtension extension = PedExtensionUtils.getExtension(person);
		if (firstEnter || extension.getAreaDescriptor() != this) {
			extension.setAreaDescriptor(this);
			PedMotionState motion = extension.getBehavior();
			// Resetting first means that any feature switched off here keeps its reset value
			// instead of a setting left by a previous area.
			motion.reset();
			if (speedIsLimited) {
				motion.setValid(true);
				motion.setDistance(maximumSpeed(SpeedUnits.MPS));
			}
			if (speedIsMultiplied) {
				motion.setScale(speedFactor);
			}
			if (isMoving) {
				motion.getFrom().copyFrom(movingVelocity);
			}
			// Queuing and the onEnter callback happen only on a true first entry, so a reclaim
			// does not queue the pedestrian again or repeat the callback.
			if (firstEnter) {
				throughputGate.enqueue(person);
				onEnter(person);
			}
			
		}
	}

	/**
	 * Removes the pedestrian from the area and resets the area speed settings
	 * 
	 *
	 * @param person
	 */
	
	private void removePed(
		T person) {
		// Only registered pedestrians continue, so onExit runs once for each entry.
		if (!peds.remove(person)) {
			return;
		}
		PedExtension extension = PedExtensionUtils.getExtension(person);
		// The motion state is reset and z returned to the ground's base elevation only if this
		// area still owns the pedestrian, so leaving an overlapped area does not wipe the other
		// area's settings.
		if (extension.getAreaDescriptor() == this) {
			PedMotionState motion = extension.getBehavior();
			motion.reset();
			extension.setPositionZ(pedArea.getGround().getBaseElevation());
		}
		// Takes the pedestrian out of the gate queue if it was still waiting there.
		throughputGate.dequeue(person);
		onExit(person);
	}

	/**
	 * Returns the pedestrian location of the given area node
	 * 
	 *
	 * @param region
	 */
	
	private PedAreaLocation findLocation(
		AreaNode region) {
		// The cast assumes the shape manager returns a PedAreaLocation for an area node.
		return (PedAreaLocation) getSettings().getShapeManager().getLocation(region);
	}

	final PedAreaLocation getAreaLocation() {
		return pedArea;
	}

	final GroundPointLocation createGroundLocation() {
		return new GroundPointLocation(pedArea.getGround(), getAreaShape());
	}

	final Attractor randomAttractor() {
		List<?> attractors = locationArea.getAttractors();
		// No attractors yields null. Otherwise an index is drawn between 0 and size-1; with three
		// attractors it is 0, 1 or 2.
		if (attractors.isEmpty()) {
			return null;
		}
		final int index = uniform_discr(0, attractors.size()-1);
		return (Attractor) attractors.get(index);
	}

	//--------------------------------------------------------------
	//                             API
	//--------------------------------------------------------------
	
	private PedPoint2D getAreaShape() {
		return getAreaLocation().getPoint(getSettings());
	}
	
	public Set<T> getPeds() {
		// Returns the read-only view, which stays null until initState or readCustomData has run.
		return unmodifiablePeds;
	}
	
	public boolean contains(
		Agent person) {
		return peds.contains(person);
	}

	/**
	 * Connects consecutive outline vertices and then adds the closing edge from the first vertex
	 * to the last. Four vertices give edges 0-1, 1-2 and 2-3 plus 0-3, four segments in total. The
	 * outline needs at least one vertex, since vertices[0] is read unconditionally.
	 */
	private void buildObstacles(
		PathFeature feature) {
		PedAreaLocation area = (PedAreaLocation)feature;
		PolyLine shape = area.getOutline();
		PedPoint2D [] vertices = shape.getVertices();
		final int N = vertices.length;
		for (int i = 1; i < N; ++i) {
			PedLine line = new PedLine(vertices[i-1], vertices[i]);
			ObstacleSegment item = new ObstacleSegment(line);
			obstacles.add(item);
		}
		PedLine line = new PedLine(vertices[0], vertices[N-1]);
		obstacles.add(new ObstacleSegment(line));
	}

	private double obstacleWeight(
		Agent agent) {
		// Influence is 0 for everyone while the area is open and for registered pedestrians when
		// it is closed, so only outsiders are pushed away from a closed area.
		if (open) {
			return 0;
		}
		if (contains(agent)) {
			return 0;
		}
		return 1;
	}

	/**
	 * When the area is closed, its access control obstacles affect pedestrians outside of it
	 * 
	 *
	 * @param open
	 */
	
	public void setOpen(
		boolean open) {
		// Only flips the flag; it has an effect only while the segments are on the grid, which
		// means enableAccessControl must be true.
		this.open = open;
	}

	public boolean isOpen() {
		return open;
	}

	private void addObstacles() {
		// Each boundary segment is registered with the grid manager of the area's ground.
		PedGround_xjal ground = pedArea.getGround();
		for (ObstacleSegment item : obstacles) {
			ground.getGridManager().addObstacle(item);
		}
	}

	private void removeObstacles() {
		PedGround_xjal ground = pedArea.getGround();
		for (ObstacleSegment item : obstacles) {
			ground.getGridManager().removeObstacle(item);
		}
	}

	public double area() {
		// Returns 0 before loadSettings has resolved the location.
		if (pedArea == null) {
			return 0;
		}
		return pedArea.getArea();
	}

	public double density() {
		if (pedArea == null) {
			return 0;
		}
		// Count divided by area: 12 pedestrians on 48 square units give 0.25. A zero area yields
		// infinity, or NaN when the area is also empty.
		return peds.size() / pedArea.getArea();
	}

	private void updateMovingVelocity() {
		// For example, direction (0.6, 0.8) at 2 m/s gives a velocity of (1.2, 1.6); only the
		// horizontal components are used.
		double x = directionX * movingSpeed(MPS);
		double y = directionY * movingSpeed(MPS);
		movingVelocity.set(x, y);
	}

	private void updateSlopeDirection() {
		// Without a slope the direction defaults to +X and is horizontal, and slopeVelocity keeps
		// its existing value, (1, 1) after initState.
		Slope slope = locationArea.getSlope();
		if (slope == null) {
			directionX = 1;
			directionY = 0;
			directionZ = 0;
			return;
		}
		double dx = slope.getDx();
		double dy = slope.getDy();
		double dz = slope.getDz();
		// Line slopes are scaled to unit length; for example, (3, 0, 4) becomes (0.6, 0, 0.8).
		if (slope.getType() == SlopeType.SLOPE_TYPE_LINE) {
			// compute normalized direction vector
			double lensq = dx*dx + dy*dy + dz*dz;
			double len = Math.sqrt(lensq);
			dx /= len;
			dy /= len;
			dz /= len;
		}
		else {
			// compute direction vector from vertical and horizontal angles
			double horizontalAngle = slope.getHorizontalAngle();
			double verticalAngle = slope.getVerticalAngle();
			if (verticalAngle == 0) {
				dx = Math.cos(horizontalAngle);
				dy = Math.sin(horizontalAngle);
				dz = 0;
			} else {
				dx = Math.cos(horizontalAngle)*Math.cos(verticalAngle);
				dy = Math.sin(horizontalAngle)*Math.cos(verticalAngle);
				dz = Math.sin(verticalAngle);
			}
		}
		directionX = dx;
		directionY = dy;
		directionZ = dz;
		// take into account rotation for rectangular area nodes
		if (locationArea instanceof RectangularNode) {
			RectangularNode rect = (RectangularNode) locationArea;
			double rotation = rect.getRotation();
			// Standard 2D rotation of the horizontal part only; a rotation of π/2 turns (1, 0)
			// into (0, 1), and z is left unchanged.
			if (rotation != 0.0) {
				double cos = Math.cos(rotation);
				double sin = Math.sin(rotation);
				double x_ = directionX*cos - directionY*sin;
				double y_ = directionX*sin + directionY*cos;
				directionX = x_;
				directionY = y_;
			}
		}
		// ratio of the horizontal part of the slope direction to its full length
		double lenxy = Math.sqrt(directionX*directionX + directionY*directionY);
		double len = Math.sqrt(directionX*directionX + directionY*directionY + directionZ*directionZ);
		// For direction (0.8, 0, 0.6) the horizontal length is 0.8 and the full length is 1, so
		// the ratio is 0.8; steeper slopes give smaller values.
		double speed = lenxy / len;
		// The same ratio goes into both components, taken as an absolute value.
		slopeVelocity.set(Math.abs(speed), Math.abs(speed));
	}

	//--------------------------------------------------------------
	//                           INTERNAL
	//--------------------------------------------------------------
	
	/**
	 * Restores the read-only view of the pedestrians after deserialization
	 * 
	 *
	 * @param in
	 */
	
	@MireMexInternalAPI
	public void readCustomData(
		ObjectInputStream in) {
		// readObject has replaced peds with a new empty set, so the view must be rebuilt to wrap
		// that set.
		unmodifiablePeds = Collections.unmodifiableSet(peds);
	}

	final void enterIfInside(
		T agent) {
		PedExtension extension = PedExtensionUtils.getExtension(agent);
		// Uses pedArea directly, so it must not be called before loadSettings.
		if (pedArea.contains(extension.getPositionVector())) {
			enterArea(agent);
		}
	}

	final void exitArea(
		T agent) {
		removePed(agent);
	}

	@Override
	public String toString() {
		// Starts with the name and current count, then appends a segment only for each enabled
		// feature and for a finite throughput.
		StringBuffer buffer = new StringBuffer();
		buffer.append(Messages.BlockType.AREA_DESCRIPTOR.format(getFullName(), size()));
		if (speedIsLimited) {
			buffer.append(Messages.BlockType.AREA_DESCRIPTOR_MAXIMUM_SPEED.format(maximumSpeed(SpeedUnits.MPS)));
		}
		if (speedIsMultiplied) {
			buffer.append(Messages.BlockType.AREA_DESCRIPTOR_SPEED_FACTOR.format(speedFactor));
		}
		if (isMoving) {
			buffer.append(Messages.BlockType.AREA_DESCRIPTOR_MOVING_SPEED.format(movingSpeed(SpeedUnits.MPS)));
		}
		if (throughput != Double.POSITIVE_INFINITY) {
			buffer.append(Messages.BlockType.AREA_DESCRIPTOR_THROUGHPUT.format(throughput));
		}
		return buffer.toString();
	}

	public int size() {
		return peds.size();
	}

	final void addAttractorPed(
		Attractor attractor, T agent) {
		// get returns null for an attractor that was not in the area's list at loadSettings time,
		// and that null is then dereferenced.
		attractorPeds.get(attractor).addAgent(agent);
	}

	final void removeAttractorPed(
		Attractor attractor, T agent) {
		attractorPeds.get(attractor).removeAgent(agent);
	}

	/**
	 * Returns the first attractor that has no pedestrians, or null if there is none
	 */
	final Attractor findFreeAttractor() {
		// Scans in attractor-list order and returns the first bucket with no agents, so earlier
		// attractors are filled first.
		for (Map.Entry<Attractor, AttractorPeds> entry : attractorPeds.entrySet()) {
			if (entry.getValue().hasNoAgents()) {
				return entry.getKey();
			}
		}
		return null;
	}

	//--------------------------------------------------------------
	//                      Implementation
	//--------------------------------------------------------------

	final class ObstacleSegment extends PedObstacle {

		/**
		 * Inner class instance that keeps an explicit reference to its descriptor, so the grid can
		 * ask this area for the weight of each agent.
		 */
		private static final long serialVersionUID = 1L;
		private PedAreaDescriptor owner;

		protected ObstacleSegment(
			PedLine shape) {
			super(shape);
			owner = PedAreaDescriptor.this;
		}

		@Override
		protected final double getInfluence(
			Agent agent) {
			// Delegates to the descriptor, so the influence follows the open flag and the
			// pedestrian's membership at the moment of the query.
			return owner.obstacleWeight(agent);
		}
		
		
	}

	/**
	 * FIFO queue of entrants, drained at a per-second rate when release is called; while a
	 * pedestrian waits, applySlopeToPed holds its "to" value at (0, 0).
	 */
	final class ThroughputGate implements Serializable {

		private static final long serialVersionUID = 1L;
		private double rate;
		private double lastTime;
		private Queue<Agent> queue;
		private PedAreaDescriptor owner;

		/**
		 * Default constructor
		 */
		public ThroughputGate() {
			owner = PedAreaDescriptor.this;
			// Unlimited until setRate is called; lastTime starts at 0, so the first release
			// measures from model time 0.
			rate = Double.POSITIVE_INFINITY;
			lastTime = 0;
			queue = new LinkedList<Agent>();
		}

		private double getRate() {
			return rate;
		}

		public final void setRate(
			double rate) {
			this.rate = rate;
		}

		public final void enqueue(
			Agent ped) {
			queue.add(ped);
		}

		public final void dequeue(
			Agent ped) {
			// remove returns true only if the pedestrian was still queued, and only then is its
			// slope scaling restored.
			if (queue.remove(ped)) {
				owner.applySlopeForAgent(ped);
			}
		}

		public final boolean containsPed(
			Agent ped) {
			return queue.contains(ped);
		}

		public final void release(
			double time) {
			// An empty queue returns without moving lastTime, so after an idle stretch the whole
			// gap counts. For example, 100 idle seconds at 0.5 per second allow a burst of 50
			// releases.
			if (queue.isEmpty()) {
				return;
			}
			// number of pedestrians allowed to pass since the last release
			double dt = time - lastTime;
			// At 0.5 per second with dt = 5, num is 2.5, so 2 pedestrians are released and the
			// fraction is dropped when lastTime advances. When num is below 1, lastTime stays put
			// so time keeps accumulating. An infinite rate with dt = 0 gives NaN, which releases
			// none and still moves lastTime; with dt > 0 it drains the queue.
			double num = rate * dt;
			if (num < 1) {
				return;
			}
			// release queued pedestrians
			for (int i = 0; i < (int) num; ++i) {
				Agent ped = queue.poll();
				// Restores the slope "to" value that applySlopeToPed had held at (0, 0).
				owner.applySlopeForAgent(ped);
				if (queue.isEmpty()) {
					break;
				}
			}
			lastTime = time;
		}
	}

	/**
	 * Agents of one attractor kept in a LinkedList; duplicates are allowed, and removeAgent drops
	 * only the first occurrence.
	 */
	final class AttractorPeds implements Serializable {

		private static final long serialVersionUID = 1L;
		private List<Agent> agents = new LinkedList<Agent>();
		private PedAreaDescriptor owner;

		final void addAgent(
			Agent agent) {
			agents.add(agent);
		}

		final void removeAgent(
			Agent agent) {
			agents.remove(agent);
		}

		final boolean hasNoAgents() {
			return agents.isEmpty();
		}
	}

	//--------------------------------------------------------------
	//                         Movement
	//--------------------------------------------------------------
	
	private void updateElevation(
		PedExtension extension) {
		// Only the owning area sets z, so overlapping areas do not fight over elevation.
		if (extension.getAreaDescriptor() != this) {
			return;
		}
		double x = extension.getX();
		double y = extension.getY();
		// The area reports z in its own units, and the ground converts that value to model length.
		double z = locationArea.getZ(x, y);
		extension.setPositionZ(pedArea.getGround().toModelLength(z));
	}

	private void applyMovingSpeed() {
		for (T person : peds) {
			PedExtension extension = PedExtensionUtils.getExtension(person);
			if (extension.getAreaDescriptor() == this) {

				if (isMoving) {
					// Copies the shared velocity into each pedestrian's own "from" value rather
					// than handing over the shared object.
					extension.getBehavior().getFrom().copyFrom(movingVelocity);
				} else {
					extension.getBehavior().getFrom().set(0, 0);
				}
			}
		}
	}

	private void applySpeedFactor() {
		for (T person : peds) {
			PedExtension extension = PedExtensionUtils.getExtension(person);
			if (extension.getAreaDescriptor() != this) {
				continue;
			}
			// When multiplication is off, a neutral scale of 1.0 is written.
			extension.getBehavior().setScale(speedIsMultiplied ? speedFactor : 1.0);
		}
	}

	private void applySpeedLimit() {
		for (T person : peds) {
			PedExtension extension = PedExtensionUtils.getExtension(person);
			if (extension.getAreaDescriptor() != this) {
				continue;
			}
			extension.getBehavior().setValid(speedIsLimited);
			// Double.MAX_VALUE stands for no cap when limiting is off, and the valid flag is
			// cleared along with it.
			extension.getBehavior().setDistance(speedIsLimited ? maximumSpeed(SpeedUnits.MPS) : Double.MAX_VALUE);
		}
	}

	private void applySlopeToPed(
		PedExtension extension) {
		if (extension.getAreaDescriptor() != this) {
			return;
		}
		// Queued pedestrians keep a "to" value of (0, 0) on every pass until the gate releases
		// them.
		if (throughputGate.containsPed(extension.getAgent())) {
			extension.getBehavior().getTo().set(0, 0);
			return;
		}
		// Without a slope this path leaves "to" untouched, whereas applySlopeForAgent sets (1, 1)
		// in the same situation.
		if (locationArea.getSlope() != null) {
			extension.getBehavior().getTo().copyFrom(slopeVelocity);
		}
	}

	final void applySlopeForAgent(
		Agent agent) {
		PedExtension extension = PedExtensionUtils.getExtension(agent);
		if (extension.getAreaDescriptor() != this) {
			return;
		}
		if (locationArea.getSlope() != null) {
			extension.getBehavior().getTo().copyFrom(slopeVelocity);
		} else {
			// Release from the gate on a flat area sets "to" to (1, 1).
			extension.getBehavior().getTo().set(1, 1);
		}
	}

	@Override
	public Iterator<T> iterator() {
		// Iterates the read-only view, so iterator removal is refused and the set can change only
		// through entry and exit.
		return unmodifiablePeds.iterator();
	}

	/**
	 * Relative x offsets of the click-sensor polygon, paired index by index with the y and z
	 * arrays, six points each.
	 */
	@MireMexInternalCodegenAPI
	protected final static double[] _iconClickSensor_pointsDX_xjal() {
		return new double[] {
		0.0, 0.0, 29.0, 38.0, 38.0, 8.0};
		}

	@MireMexInternalCodegenAPI
	protected final static double[] _iconClickSensor_pointsDY_xjal() {
		return new double[] {
		0.0, 10.0, 10.0, 1.0, -8.0, -8.0};
		}
	@MireMexInternalCodegenAPI
	protected final static double[] _iconClickSensor_pointsDZ_xjal() {
		return new double[] {
		0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
		}
	/**
	 * Background polygon offsets, five points, matching getShapeNPoints.
	 */
	@MireMexInternalCodegenAPI
	protected final static double[] _iconBackground_pointsDX_xjal() {
		return new double[] {
		0.0, 0.0, 40.0, 40.0, 9.0};
		}
	@MireMexInternalCodegenAPI
	protected final static double[] _iconBackground_pointsDY_xjal() {
		return new double[] {
		0.0, 11.0, 11.0, -9.0, -9.0};
		}
	/**
	 * Info-button triangle offsets, three points each in x and y.
	 */
	@MireMexInternalCodegenAPI
	protected final static double[] _iconInfoButton_pointsDX_xjal() {
		return new double[] {
		0.0, -10.0, 6.123233995736766E-16};
		}
	@MireMexInternalCodegenAPI
	protected final static double[] _iconInfoButton_pointsDY_xjal() {
		return new double[] {
		0.0, 10.0, 10.0};
		}
	/**
	 * Mnemonic polylines: polyline and polyline3 have six points, polyline1 and polyline2 have
	 * three, matching getShapeNPoints.
	 */
	@MireMexInternalCodegenAPI
	protected final static double[] _polyline_pointsDX_xjal() {
		return new double[] {
		0.0, 0.75, 4.25, 3.25, 6.375, 8.0};
		}
	@MireMexInternalCodegenAPI
	protected final static double[] _polyline_pointsDY_xjal() {
		return new double[] {
		0.0, -3.25, -5.875, 0.0, 2.625, 7.0};
		}
	@MireMexInternalCodegenAPI
	protected final static double[] _polyline1_pointsDX_xjal() {
		return new double[] {
		0.0, -0.5, -2.875};
		}
	@MireMexInternalCodegenAPI
	protected final static double[] _polyline1_pointsDY_xjal() {
		return new double[] {
		0.0, 3.5, 6.5};
		}
	@MireMexInternalCodegenAPI
	protected final static double[] _polyline2_pointsDX_xjal() {
		return new double[] {
		0.0, 0.875, 3.125};
		}
	@MireMexInternalCodegenAPI
	protected final static double[] _polyline2_pointsDY_xjal() {
		return new double[] {
		0.0, 3.125, 4.375};
		}
	@MireMexInternalCodegenAPI
	protected final static double[] _polyline3_pointsDX_xjal() {
		return new double[] {
		0.0, -9.0, -5.0, 7.0, 7.0, 2.0};
		}
	@MireMexInternalCodegenAPI
	protected final static double[] _polyline3_pointsDY_xjal() {
		return new double[] {
		0.0, 0.0, -14.0, -14.0, -7.0, -7.0};
		}
	
	
	/**
	 * A click on the sensor is consumed. The info button toggles the counters and colours the
	 * sensor gold when they are shown and red when hidden. A click on the info group hides the
	 * counters. Both of these last cases return false.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public boolean onShapeClick( int shapeId, int clickCount, double x, double y ) {
	switch (shapeId) {
	case _iconClickSensor:
	 {
		return true;
	}
	case iconInfoButton:
	 {
		setCountersVisible(!isCountersVisible());
		iconClickSensor.setFillColor(isCountersVisible() ? UtilitiesColor.gold : UtilitiesColor.red);
		break;
	}
	case iconInfo:
	 {
		setCountersVisible(false);
		iconClickSensor.setFillColor(UtilitiesColor.red);
		break;
	}
	default:
		return super.onShapeClick(shapeId, clickCount, x, y);
	}
	return false;
	}
	
	/**
	 * Statechart ids start at 0 because this class declares no statechart elements.
	 */
	@MireMexInternalCodegenAPI
	protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
	
	@MireMexInternalCodegenAPI
	protected final static int _ParametersLabel1 = 2;
	/** Shape ParametersLabel1 */
	protected ShapeText ParametersLabel1;
	
	@MireMexInternalCodegenAPI
	protected final static int _FunctionsLabel1 = 3;
	/** Shape FunctionsLabel1 */
	protected ShapeText FunctionsLabel1;
	
	@MireMexInternalCodegenAPI
	protected final static int _iconClickSensor = 4;
	/** Shape iconClickSensor */
	protected ShapePolyLine iconClickSensor;
	
	/**
	 * Shapes numbered 5 to 15 have no fields; their look is answered by the per-id lookup methods
	 * below.
	 */
	protected final static int iconInfoSize = 5;
	protected final static int iconInfo = 6;
	protected final static int iconBackground = 7;
	protected final static int iconInfoButton = 8;
	protected final static int iconInfoButtonLine = 9;
	protected final static int oval = 10;
	protected final static int polyline = 11;
	protected final static int polyline1 = 12;
	protected final static int polyline2 = 13;
	protected final static int polyline3 = 14;
	protected final static int iconMnemonic = 15;
	
	/**
	 * Next free shape id after this class's ids, 2 to 15.
	 */
	@MireMexInternalCodegenAPI
	protected final static int _SHAPE_NEXT_ID_xjal = 16;
	
	@MireMexInternalCodegenAPI
	protected final static Font _ParametersLabel1_Font = new Font("SansSerif", Font.BOLD, 16);
	@MireMexInternalCodegenAPI
	protected final static Font _FunctionsLabel1_Font = _ParametersLabel1_Font;
	@MireMexInternalCodegenAPI
	protected final static Font _iconInfoSize_Font = new Font("SansSerif", Font.PLAIN, 10);
	/**
	 * Colours built from packed ARGB ints with the alpha flag set.
	 */
	protected final static Color _iconBackground_Fill_Color = new Color(-13714642, true);
	protected final static Color _polyline3_Fill_Color = new Color(-8725126, true);
	
	/**
	 * Computed once when the class is initialised; the shape lookups return these same array
	 * instances to every caller.
	 */
	@MireMexInternalCodegenAPI
	protected final static double[] _iconBackground_pointsDX = _iconBackground_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected final static double[] _iconBackground_pointsDY = _iconBackground_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	protected final static double[] _iconInfoButton_pointsDX = _iconInfoButton_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected final static double[] _iconInfoButton_pointsDY = _iconInfoButton_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	protected final static double[] _polyline_pointsDX = _polyline_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected final static double[] _polyline_pointsDY = _polyline_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	protected final static double[] _polyline1_pointsDX = _polyline1_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected final static double[] _polyline1_pointsDY = _polyline1_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	protected final static double[] _polyline2_pointsDX = _polyline2_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected final static double[] _polyline2_pointsDY = _polyline2_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	protected final static double[] _polyline3_pointsDX = _polyline3_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected final static double[] _polyline3_pointsDY = _polyline3_pointsDY_xjal();
	
	/**
	 * Builds the three field-backed shapes. The sensor's onClick forwards to onShapeClick with the
	 * sensor's id so that all click handling stays in one switch.
	 */
	private void initShapes() {
		ParametersLabel1 = new ShapeText(SHAPE_DRAW_2D, false, 70.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Parameters", _ParametersLabel1_Font, ALIGNMENT_LEFT);
		FunctionsLabel1 = new ShapeText(SHAPE_DRAW_2D, false, 370.0, 60.0, 0.0, 0.0, UtilitiesColor.gray, "Functions", _FunctionsLabel1_Font, ALIGNMENT_LEFT);
		iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, -24.0, -1.0, 0.0, null, UtilitiesColor.red, 6, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID) {
		private static final long serialVersionUID = -9076967779853158939L;
		
		@MireMexInternalCodegenAPI
		public final boolean onClick(double x, double y) {
			return PedAreaDescriptor.this.onShapeClick(_iconClickSensor , 0, x, y);
		}};
	}
	
	@MireMexInternalCodegenAPI
	private static void onStaticInit() {
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public Object getPersistentShape(int id) {
		switch (id) {
		case _ParametersLabel1:
			return ParametersLabel1;
		case _FunctionsLabel1:
			return FunctionsLabel1;
		case _iconClickSensor:
			return iconClickSensor;
		}
		return super.getPersistentShape(id);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public String getNameOfShape_xjal(Object shape) {
		if (shape == null) {
			return null;
		}
		// Any exception while matching gives null instead of propagating.
		try {
			String name;
			if ((name = checkNameOfShape_xjal(shape, ParametersLabel1, "ParametersLabel1")) != null) {
				return name;
			}
			if ((name = checkNameOfShape_xjal(shape, FunctionsLabel1, "FunctionsLabel1")) != null) {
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
	
	/**
	 * The presentation root combines the superclass content with the two section labels.
	 */
	@MireMexInternalCodegenAPI
	protected final static int _presentation_content [] = joinArrays_xjal(false, false, PedBlock_xjal._presentation_content, new int[] {
		_ParametersLabel1, _FunctionsLabel1
	});
	
	@MireMexInternalCodegenAPI
	protected final static int _iconInfo_content [] = {
		iconInfoSize
	};
	
	@MireMexInternalCodegenAPI
	protected final static int _iconMnemonic_content [] = {
		oval, polyline, polyline1, polyline2, polyline3
	};
	
	@MireMexInternalCodegenAPI
	@Override
	public int[] getShapeGroupContent( int shapeId) {
	// Group id 0 is the presentation root.
	switch( shapeId ) {
	case 0:
		return _presentation_content;
	case iconInfo:
		return _iconInfo_content;
	case iconMnemonic:
		return _iconMnemonic_content;
	}
	return super.getShapeGroupContent(shapeId);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public String getNameOfShape( int shapeId ) {
	switch( shapeId ) {
	case iconInfoSize: return "iconInfoSize";
	case iconInfo: return "iconInfo";
	case iconBackground: return "iconBackground";
	case iconInfoButton: return "iconInfoButton";
	case iconInfoButtonLine: return "iconInfoButtonLine";
	case oval: return "oval";
	case polyline: return "polyline";
	case polyline1: return "polyline1";
	case polyline2: return "polyline2";
	case polyline3: return "polyline3";
	case iconMnemonic: return "iconMnemonic";
	}
	return super.getNameOfShape(shapeId);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public ShapeType getShapeType( int shapeId ) {
	switch( shapeId ) {
	case iconInfoSize: return SHAPE_TEXT;
	case iconInfo: return SHAPE_GROUP;
	case iconBackground: return SHAPE_POLYLINE;
	case iconInfoButton: return SHAPE_POLYLINE;
	case iconInfoButtonLine: return SHAPE_LINE;
	case oval: return SHAPE_OVAL;
	case polyline: return SHAPE_POLYLINE;
	case polyline1: return SHAPE_POLYLINE;
	case polyline2: return SHAPE_POLYLINE;
	case polyline3: return SHAPE_POLYLINE;
	case iconMnemonic: return SHAPE_GROUP;
	}
	return super.getShapeType(shapeId);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public boolean isShapeVisible( int shapeId ) {
	switch( shapeId ) {
	// The info group is shown only while the counters are visible, the flag toggled by the info
	// button.
	case iconInfo: return isCountersVisible();
	}
	return super.isShapeVisible(shapeId);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public double getShapeX( int shapeId, int index ) {
	switch( shapeId ) {
	case iconInfoSize: return 2.0;
	case iconInfo: return -25.0;
	case iconBackground: return -25.0;
	case iconInfoButton: return 15.0;
	case iconInfoButtonLine: return 15.0;
	case oval: return -10.0;
	case polyline: return -15.0;
	case polyline1: return -11.5;
	case polyline2: return -10.5;
	case polyline3: return 6.0;
	case iconMnemonic: return -2.0;
	}
	return super.getShapeX(shapeId, index);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public double getShapeY( int shapeId, int index ) {
	switch( shapeId ) {
	case iconInfoSize: return -13.0;
	case iconInfo: return 0.0;
	case iconBackground: return -1.0;
	case iconInfoButton: return 0.0;
	case iconInfoButtonLine: return 0.0;
	case oval: return -7.0;
	case polyline: return 2.0;
	case polyline1: return 2.375;
	case polyline2: return -3.5;
	case polyline3: return 7.0;
	case iconMnemonic: return 0.0;
	}
	return super.getShapeY(shapeId, index);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public Color getShapeLineColor( int shapeId, int index ) {
	switch( shapeId ) {
	case iconBackground: return null;
	case iconInfoButton: return null;
	case iconInfoButtonLine: return UtilitiesColor.white;
	case oval: return null;
	case polyline: return UtilitiesColor.white;
	case polyline1: return UtilitiesColor.white;
	case polyline2: return UtilitiesColor.white;
	case polyline3: return UtilitiesColor.white;
	}
	return super.getShapeLineColor(shapeId, index);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public Color getShapeFillColor( int shapeId, int index ) {
	switch( shapeId ) {
	case iconInfoSize: return UtilitiesColor.blue;
	// The background colour depends on whether any pedestrian is currently registered.
	case iconBackground: return PedColors.backgroundColor(size() > 0);
	case iconInfoButton: return PedColors.infoButton;
	case oval: return UtilitiesColor.white;
	case polyline3: return _polyline3_Fill_Color;
	}
	return super.getShapeFillColor(shapeId, index);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public LineStyle getShapeLineStyle( int shapeId, int index ) {
	switch( shapeId ) {
	case iconBackground: return LINE_STYLE_SOLID;
	case iconInfoButton: return LINE_STYLE_SOLID;
	case iconInfoButtonLine: return LINE_STYLE_SOLID;
	case oval: return LINE_STYLE_SOLID;
	case polyline: return LINE_STYLE_SOLID;
	case polyline1: return LINE_STYLE_SOLID;
	case polyline2: return LINE_STYLE_SOLID;
	case polyline3: return LINE_STYLE_DOTTED;
	}
	return super.getShapeLineStyle(shapeId, index);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public double getShapeLineWidth( int shapeId, int index ) {
	switch( shapeId ) {
	case polyline: return 2.0;
	case polyline1: return 2.0;
	case polyline2: return 2.0;
	}
	return super.getShapeLineWidth(shapeId, index);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public double getShapeLineDx( int shapeId, int index ) {
	switch( shapeId ) {
	case iconInfoButtonLine: return -10.0;
	}
	return super.getShapeLineDx(shapeId, index);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public double getShapeLineDy( int shapeId, int index ) {
	switch( shapeId ) {
	case iconInfoButtonLine: return 10.0;
	}
	return super.getShapeLineDy(shapeId, index);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public double getShapeWidth( int shapeId, int index ) {
	switch( shapeId ) {
	case oval: return 5.0;
	}
	return super.getShapeWidth(shapeId, index);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public double getShapeHeight( int shapeId, int index ) {
	switch( shapeId ) {
	case oval: return 80.0;
	}
	return super.getShapeHeight(shapeId, index);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public double getShapeRadiusX( int shapeId, int index ) {
	switch( shapeId ) {
	case oval: return 2.5;
	}
	return super.getShapeRadiusX(shapeId, index);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public double getShapeRadiusY( int shapeId, int index ) {
	switch( shapeId ) {
	// The y radius repeats the x radius, so the oval is a circle of radius 2.5.
	case oval: return getShapeRadiusX(shapeId, index);
	}
	return super.getShapeRadiusY(shapeId, index);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public int getShapeNPoints( int shapeId, int index ) {
	switch( shapeId ) {
	case iconBackground: return 5;
	case iconInfoButton: return 3;
	case polyline: return 6;
	case polyline1: return 3;
	case polyline2: return 3;
	case polyline3: return 6;
	}
	return super.getShapeNPoints(shapeId, index);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public boolean isShapeClosed( int shapeId, int index ) {
	switch( shapeId ) {
	case iconBackground: return true;
	case iconInfoButton: return true;
	case polyline3: return true;
	}
	return super.isShapeClosed(shapeId, index);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public double[] getShapePointsDx( int shapeId, int index ) {
	switch( shapeId ) {
	case iconBackground: return _iconBackground_pointsDX;
	case iconInfoButton: return _iconInfoButton_pointsDX;
	case polyline: return _polyline_pointsDX;
	case polyline1: return _polyline1_pointsDX;
	case polyline2: return _polyline2_pointsDX;
	case polyline3: return _polyline3_pointsDX;
	}
	return super.getShapePointsDx(shapeId, index);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public double[] getShapePointsDy( int shapeId, int index ) {
	switch( shapeId ) {
	case iconBackground: return _iconBackground_pointsDY;
	case iconInfoButton: return _iconInfoButton_pointsDY;
	case polyline: return _polyline_pointsDY;
	case polyline1: return _polyline1_pointsDY;
	case polyline2: return _polyline2_pointsDY;
	case polyline3: return _polyline3_pointsDY;
	}
	return super.getShapePointsDy(shapeId, index);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public Object getShapeText( int shapeId, int index ) {
	switch( shapeId ) {
	// Shows the live count of registered pedestrians.
	case iconInfoSize: return peds.size();
	}
	return super.getShapeText(shapeId, index);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public Font getShapeFont( int shapeId, int index ) {
	switch( shapeId ) {
	case iconInfoSize: return _iconInfoSize_Font;
	}
	return super.getShapeFont(shapeId, index);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public TextAlignment getShapeTextAlignment( int shapeId, int index ) {
	switch( shapeId ) {
	case iconInfoSize: return ALIGNMENT_RIGHT;
	}
	return super.getShapeTextAlignment(shapeId, index);
	}
	
	@MireMexInternalCodegenAPI
	private void drawParameters(Panel panel, Graphics2D g, boolean suppressed) {
	// Draws nothing when suppressed; drawModelElements passes topLevel as that flag. The y
	// positions match the hit boxes in checkInspect.
	if (!suppressed) drawParameter(panel, g, 100, 100, 10, 0, "locationArea", locationArea, 0);
	if (!suppressed) drawParameter(panel, g, 100, 130, 10, 0, "speedIsLimited", speedIsLimited, 0);
	if (!suppressed) drawParameter(panel, g, 100, 150, 10, 0, "maximumSpeed", maximumSpeed, 0);
	if (!suppressed) drawParameter(panel, g, 100, 180, 10, 0, "speedIsMultiplied", speedIsMultiplied, 0);
	if (!suppressed) drawParameter(panel, g, 100, 200, 10, 0, "speedFactor", speedFactor, 0);
	if (!suppressed) drawParameter(panel, g, 100, 280, 10, 0, "isMoving", isMoving, 0);
	if (!suppressed) drawParameter(panel, g, 100, 300, 10, 0, "movingSpeed", movingSpeed, 0);
	if (!suppressed) drawParameter(panel, g, 100, 230, 10, 0, "enableAccessControl", enableAccessControl, 0);
	if (!suppressed) drawParameter(panel, g, 100, 250, 10, 0, "throughput", throughput, 0);
	if (!suppressed) drawParameter(panel, g, 100, 330, 10, 0, "onEnter", null, 4096);
	if (!suppressed) drawParameter(panel, g, 100, 350, 10, 0, "onExit", null, 4096);
	}
	
	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel panel, Graphics2D g, boolean suppressed) {
	if (!suppressed) drawFunction(panel, g, 400, 130, 10, 0, "getPeds");
	if (!suppressed) drawFunction(panel, g, 400, 150, 10, 0, "contains");
	if (!suppressed) drawFunction(panel, g, 400, 180, 10, 0, "setOpen");
	if (!suppressed) drawFunction(panel, g, 400, 200, 10, 0, "isOpen");
	if (!suppressed) drawFunction(panel, g, 400, 230, 10, 0, "area");
	if (!suppressed) drawFunction(panel, g, 400, 250, 10, 0, "density");
	if (!suppressed) drawFunction(panel, g, 400, 100, 10, 0, "size");
	if (!suppressed) drawFunction(panel, g, 400, 280, 10, 0, "iterator");
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void drawModelElements( Panel panel, Graphics2D g, boolean topLevel, boolean suppressExports) {
	// The superclass always receives suppressExports as true, while this class's own elements are
	// suppressed by topLevel.
	super.drawModelElements(panel, g, topLevel, true);
	drawParameters(panel, g, topLevel);
	drawFunctions(panel, g, topLevel);
	}
	
	@MireMexInternalCodegenAPI
	private boolean checkInspect(Panel panel, double mouseX, double mouseY, boolean suppressExports) {
	// Hit-tests the same positions that drawParameters uses; the first match opens an inspector
	// and wins.
	if (!suppressExports && modelElementContains(mouseX, mouseY, 100.0, 100.0)) {
		panel.addInspect(100.0, 100.0, this, "locationArea");
		return true;
	}
	if (!suppressExports && modelElementContains(mouseX, mouseY, 100.0, 130.0)) {
		panel.addInspect(100.0, 130.0, this, "speedIsLimited");
		return true;
	}
	if (!suppressExports && modelElementContains(mouseX, mouseY, 100.0, 150.0)) {
		panel.addInspect(100.0, 150.0, this, "maximumSpeed");
		return true;
	}
	if (!suppressExports && modelElementContains(mouseX, mouseY, 100.0, 180.0)) {
		panel.addInspect(100.0, 180.0, this, "speedIsMultiplied");
		return true;
	}
	if (!suppressExports && modelElementContains(mouseX, mouseY, 100.0, 200.0)) {
		panel.addInspect(100.0, 200.0, this, "speedFactor");
		return true;
	}
	if (!suppressExports && modelElementContains(mouseX, mouseY, 100.0, 280.0)) {
		panel.addInspect(100.0, 280.0, this, "isMoving");
		return true;
	}
	if (!suppressExports && modelElementContains(mouseX, mouseY, 100.0, 300.0)) {
		panel.addInspect(100.0, 300.0, this, "movingSpeed");
		return true;
	}
	if (!suppressExports && modelElementContains(mouseX, mouseY, 100.0, 230.0)) {
		panel.addInspect(100.0, 230.0, this, "enableAccessControl");
		return true;
	}
	if (!suppressExports && modelElementContains(mouseX, mouseY, 100.0, 250.0)) {
		panel.addInspect(100.0, 250.0, this, "throughput");
		return true;
	}
	return false;
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public boolean onClickModelAt(Panel panel, double mouseX, double mouseY, int modifier, boolean suppressExports, boolean topLevel) {
	if (checkInspect(panel, mouseX, mouseY, suppressExports)) {
		return true;
	}
	// Falls back to the superclass with topLevel forced to true.
	return super.onClickModelAt(panel, mouseX, mouseY, modifier, suppressExports, true);
	}
	
	/** Prepares quietly an instance of the object, without creating or modifying anything more than it's own variables */
	public PedAreaDescriptor(Engine engine, Agent owner, AgentList<? extends PedAreaDescriptor> _popType) {
		// Both constructors call initShapes so that the field-backed shapes exist before doCreate
		// hands them to the icon.
		super(engine, owner, _popType);
		initShapes();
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
	}
	
	@MireMexInternalCodegenAPI
	private void onInstanceInit() {
	}
	
	@MireMexInternalCodegenAPI
	private static void onStaticSetup() {
	}
	
	/** Prepares an instance of the object, without creating or modifying anything more than it's own variables */
	public PedAreaDescriptor() {
		super();
		initShapes();
	}
	
	/** Creates an instance of the object with default parameters */
	public PedAreaDescriptor(	
		AreaNode locationArea,	
		boolean speedIsLimited,	
		double maximumSpeed,	
		boolean speedIsMultiplied,	
		double speedFactor,	
		boolean isMoving,	
		double movingSpeed,	
		boolean enableAccessControl,	
		double throughput
	) {
		// this() builds the shapes. The parameters are then written directly without validation or
		// handlers; loadSettings checks them later.
		this();
		markParametersAreSet();
		this.locationArea = locationArea;
		this.speedIsLimited = speedIsLimited;
		this.maximumSpeed = maximumSpeed;
		this.speedIsMultiplied = speedIsMultiplied;
		this.speedFactor = speedFactor;
		this.isMoving = isMoving;
		this.movingSpeed = movingSpeed;
		this.enableAccessControl = enableAccessControl;
		this.throughput = throughput;
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void doCreate() {
		super.doCreate();
		initState();
		// The icon receives the click-sensor shape object together with integer shape ids, which
		// are boxed as Integers in the array.
		icon.initialize_xjal(false, true, new Object[]{iconClickSensor, iconInfo, iconBackground, iconInfoButton, iconInfoButtonLine, iconMnemonic});
		setupInitialConditions_xjal(PedAreaDescriptor.class);
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void setupExt_xjal(AgentExtension extension) {
		// Applies a fixed speed only to extensions that are both spatial-metric and space-typed.
		if (extension instanceof ExtAgentWithSpatialMetrics && extension instanceof ExtWithSpaceType) {
			((ExtAgentWithSpatialMetrics)extension).setSpeed(0.016666666666666666, MPS);
		}
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void doStart() {
		super.doStart();
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		// State is re-created here as well as in doCreate.
		initState();
	}
	
	@MireMexInternalCodegenAPI
	void initState() {
		// Replaces the gate, which discards any queue, re-wraps the view, opens the area and
		// creates fresh velocities. slopeVelocity starts at (1, 1) and stays there for areas
		// without a slope.
		throughputGate = new ThroughputGate();
		unmodifiablePeds = Collections.unmodifiableSet(peds);
		open = true;
		movingVelocity = new Displacement();
		slopeVelocity = new Displacement(1, 1);
	}
	
	/** Returns the reference to the owner's top agent*/
	
	public PedGround_xjal get_PedGround_xjal() {
		// Returns null when the owner is not a ground, and get_PedSettings passes that null on.
		Agent owner = getOwner();
		if (owner instanceof PedGround_xjal) {
			return (PedGround_xjal)owner;
		}
		return null;
	}
	
	/** Returns the reference to the owner's top agent*/
	
	public PedSettings get_PedSettings() {
		PedGround_xjal agent = get_PedGround_xjal();
		return agent == null ? null : agent.get_PedSettings();
	}
	
	@Override
	public AgentList<? extends PedAreaDescriptor> getPopulation() {
		return (AgentList<? extends PedAreaDescriptor>) super.getPopulation();
	}
	
	@Override
	public List<? extends PedAreaDescriptor> agentsInRange(double range) {
		return (List<? extends PedAreaDescriptor>) super.agentsInRange(range);
	}
	
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -9076968008291785231L;
	
	/**
	 * Because peds is transient it would be null after the default read, so it is replaced with an
	 * empty set. On the next updatePeds, every pedestrian found inside counts as a first entry
	 * again, so onEnter runs again and the pedestrian is queued at the gate.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		peds = new LinkedHashSet<T>();
	}
	
	/** 
	 * Tells model explorer that the object has presentation defined and can be shown
	 */
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible( Agent agent ) {
		return super.isEmbeddedAgentPresentationVisible( agent );
	}
}
