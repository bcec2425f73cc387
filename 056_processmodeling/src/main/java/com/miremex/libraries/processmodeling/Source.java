package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.RateUnits;
import com.miremex.engine.Schedule;
import com.miremex.engine.ScheduleWithUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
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
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Process modeling source.
 */
public class Source<T extends Agent> extends DEBlock
{

	/**
	 * Arrival distribution types.
	 */
	public static enum ArrivalType {
		RATE,
		INTERARRIVAL_TIME,
		RATE_SCHEDULE,
		ARRIVAL_SCHEDULE,
		DATABASE_ARRIVAL_TABLE,
		MANUAL;
	}

	/**
	 * Distribution type.
	 * <p>
	 * Default value: Source.RATE
	 */
	public ArrivalType arrivalType;

	/**
	 * Average arrival rate used with 'rate' distribution.
	 * <p>
	 * Default value: 1.0
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.PER_SECOND)
	public double rate;

	/**
	 * Arrival rate used with 'rate schedule' distribution.
	 */
	public Schedule<? extends Number> rateSchedule;

	/**
	 * Select this if you want to adjust the arrival rate from the rate schedule used with 'rate schedule' distribution.
	 */
	public boolean modifyRate;

	/**
	 * Arrival schedule used with 'arrival schedule' distribution.
	 */
	public Schedule<Integer> arrivalSchedule;

	/**
	 * Select this if arrivals should set agent parameters from their database table counterparts.
	 */
	public boolean setAgentParametersFromDB;

	/**
	 * Table with DB parameters for arrivals used with 'DB arrival table' distribution.
	 */
	public TableInput databaseTable;

	/**
	 * Select this if the source creates multiple agents upon arrival.
	 */
	public boolean multipleEntitiesPerArrival;

	/**
	 * Select this if you want to limit the total number of arrivals.
	 */
	public boolean limitArrivals;

	/**
	 * Specify the limit for total number of arrivals.
	 */
	public long maxArrivals;

	/**
	 * Select to specify where agents will be initially located upon their arrival.
	 * <p>
	 * Default value: Source.LOCATION_NOT_SPECIFIED
	 */
	public InitialLocationType locationType;

	/**
	 * Applies to models with animation. Select this if you want X, Y, and Z coordinates to be treated as network node
	 * position.
	 */
	public boolean locationXYZInNetwork;

	/**
	 * Select this if arrivals use custom start time.
	 */
	public boolean enableCustomStartTime;

	/**
	 * Specifies the arrival start time.
	 * <p>
	 * Default value: 0 with Source.SECOND
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double startTime;

	/**
	 * Select this if you want to store agents in population added to the agent for the duration of the flow.
	 */
	public boolean addToCustomPopulation;

	/**
	 * Select this if you want agent destination to be defined at the output.
	 * <p>
	 * Default value: true
	 */
	public boolean pushProtocol;

	/**
	 * Select this if you want to discard all agents in the network upon a new arrival
	 */
	public boolean discardHangingEntities;

	/**
	 * Cached list of parameter names.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNames;

	////////// PARAMETER ADAPTERS //////////

	/**
	 * Default value getter: Distribution type.
	 */
	@MireMexInternalCodegenAPI
	public ArrivalType _arrivalType_DefaultValue_xjal() {
		return RATE;
	}

	/**
	 * Setter: Distribution type.
	 */
	public void set_arrivalType(ArrivalType arrivalType) {
		if(arrivalType == this.arrivalType) return;
				this.arrivalType = arrivalType;
		rescheduleOnArrivalTypeChange();
		onChange();
	}

	/**
	 * See set_arrivalType(ArrivalType).
	 */
	private void onArrivalTypeChanged() {
		rescheduleOnArrivalTypeChange();
	}

	/**
	 * Rescheduler of: Distribution type.
	 */
	@MireMexInternalCodegenAPI
	private void rescheduleOnArrivalTypeChange() {
		scheduleNextArrival();
	}

	/**
	 * Default value getter: Average arrival rate used with 'rate' distribution.
	 */
	@MireMexInternalCodegenAPI
	public double _rate_DefaultValue_xjal() {
		return 1.0;
	}

	/**
	 * Getter: Average arrival rate used with 'rate' distribution.
	 * 
	 * @param units units to return value in
	 */
	public double rate(RateUnits units) {
		return PER_SECOND.convertTo(rate, units);
	}

	/**
	 * Setter: Average arrival rate used with 'rate' distribution (per second).
	 * 
	 * @param rate value to set
	 * @param units units of measurement of supplied value
	 */
	public void set_rate(final double rate, RateUnits units) {
		// Converts the value to per second before storing. For example, 60 per minute is stored as
		// 1.0.
		set_rate(units.convertTo(rate, PER_SECOND));
	}

	/**
	 * Setter: Average arrival rate used with 'rate' distribution (per second).
	 */
	public void set_rate(double rate) {
		// For a double, NaN never equals itself, so setting NaN always reschedules.
		if(rate == this.rate) return;
				this.rate = rate;
		rescheduleOnRateChange();
		onChange();
	}

	/**
	 * See set_rate.
	 */
	private void onRateChanged() {
		rescheduleOnRateChange();
	}

	/**
	 * Rescheduler of: Average arrival rate used with 'rate' distribution.
	 */
	@MireMexInternalCodegenAPI
	private void rescheduleOnRateChange() {
		scheduleNextArrival();
	}

	/**
	 * Units getter for "rate" parameter.
	 */
	@MireMexInternalCodegenAPI
	public RateUnits getUnitsForCodeOf_rate() {
		return PER_SECOND;
	}

	/**
	 * Units getter for "rate" parameter.
	 */
	@MireMexInternalCodegenAPI
	public RateUnits getUnitsOf_rate() {
		return RateUnits.PER_SECOND;
	}
	
	/**
	 * Getter: Average interarrival time for 'interarrival time' distribution.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double interarrivalTime() {
		// Read in seconds and converted by the overload below. The default draws with a mean of
		// one second.
		return exponential(1.0);
	}

	/**
	 * Getter: Average interarrival time for 'interarrival time' distribution.
	 * 
	 * @param units units to return value in
	 */
	public final double interarrivalTime(TimeUnits units) {
		return SECOND.convertTo(interarrivalTime(), units);
	}

	/**
	 * Units getter for "interarrivalTime" parameter.
	 */
	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsForCodeOf_interarrivalTime() {
		return SECOND;
	}

	/**
	 * Units getter for "interarrivalTime" parameter.
	 */
	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsOf_interarrivalTime() {
		return SECOND;
	}
	
	/**
	 * Default value getter: Arrival rate used with 'rate schedule' distribution.
	 */
	@MireMexInternalCodegenAPI
	public Schedule<? extends Number> _rateSchedule_DefaultValue_xjal() {
		return null;
	}

	/**
	 * Setter: Arrival rate used with 'rate schedule' distribution.
	 */
	public void set_rateSchedule(Schedule<? extends Number> rateSchedule) {
		if(rateSchedule == this.rateSchedule) return;
				this.rateSchedule = rateSchedule;
		rescheduleOnRateScheduleChange();
		onChange();
	}

	/**
	 * See set_rateSchedule(Schedule).
	 */
	private void onRateScheduleChanged() {
		rescheduleOnRateScheduleChange();
	}

	/**
	 * Rescheduler of: Arrival rate used with 'rate schedule' distribution.
	 */
	@MireMexInternalCodegenAPI
	private void rescheduleOnRateScheduleChange() {
		scheduleNextArrival();
	}

	/**
	 * Default value getter: Select this if you want to adjust the arrival rate from the rate schedule used with 'rate
	 * schedule' distribution.
	 */
	@MireMexInternalCodegenAPI
	public boolean _modifyRate_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Setter: Select this if you want to adjust the arrival rate from the rate schedule used with 'rate schedule'
	 * distribution.
	 */
	public void set_modifyRate(boolean modifyRate) {
		if(modifyRate == this.modifyRate) return;
				this.modifyRate = modifyRate;
		// No reschedule here. A changed modifyRate applies from the next scheduled arrival.
		onChange();
	}

	/**
	 * See set_modifyRate(boolean).
	 */
	private void onModifyRateChanged() {
	}

	/**
	 * Resetter for: Select this if you want to adjust the arrival rate from the rate schedule used with 'rate schedule'
	 * distribution.
	 */
	@MireMexInternalCodegenAPI
	private static void resetModifyRateState() {
	}

	/**
	 * Getter: Rate expression.
	 * 
	 * @param rate the rate read from the rate schedule
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.PER_SECOND)
	public double rateExpression(double rate) {
		// Receives the schedule rate in per-second units when modifyRate is set. The result is
		// taken as per second too.
		return rate;
	}

	/**
	 * Getter: Rate expression.
	 * 
	 * @param rate the rate read from the rate schedule
	 * @param units units to return value in
	 */
	public final double rateExpression(double rate, RateUnits units) {
		return PER_SECOND.convertTo(rateExpression(rate), units);
	}

	/**
	 * Units getter for "rateExpression" parameter.
	 */
	@MireMexInternalCodegenAPI
	public RateUnits getUnitsForCodeOf_rateExpression() {
		return PER_SECOND;
	}

	/**
	 * Units getter for "rateExpression" parameter.
	 */
	@MireMexInternalCodegenAPI
	public RateUnits getUnitsOf_rateExpression() {
		return RateUnits.PER_SECOND;
	}
	
	/**
	 * Default value getter: Arrival schedule used with 'arrival schedule' distribution.
	 */
	@MireMexInternalCodegenAPI
	public Schedule<Integer> _arrivalSchedule_DefaultValue_xjal() {
		return null;
	}

	/**
	 * Setter: Arrival schedule used with 'arrival schedule' distribution.
	 */
	public void set_arrivalSchedule(Schedule<Integer> arrivalSchedule) {
		if(arrivalSchedule == this.arrivalSchedule) return;
				this.arrivalSchedule = arrivalSchedule;
		rescheduleOnArrivalScheduleChange();
		onChange();
	}

	/**
	 * See set_arrivalSchedule(Schedule).
	 */
	private void onArrivalScheduleChanged() {
		rescheduleOnArrivalScheduleChange();
	}

	/**
	 * Rescheduler of: Arrival schedule used with 'arrival schedule' distribution.
	 */
	@MireMexInternalCodegenAPI
	private void rescheduleOnArrivalScheduleChange() {
		// Arrival counts are unitless, so a schedule with units is rejected before it is used.
		validateScheduleNoUnits(arrivalSchedule, "arrivalSchedule");
		scheduleNextArrival();
	}

	/**
	 * Default value getter: Select this if arrivals should set agent parameters from their database table counterparts.
	 */
	@MireMexInternalCodegenAPI
	public boolean _setAgentParametersFromDB_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Setter: Select this if arrivals should set agent parameters from their database table counterparts.
	 */
	public void set_setAgentParametersFromDB(boolean setAgentParametersFromDB) {
		if(setAgentParametersFromDB == this.setAgentParametersFromDB) return;
				this.setAgentParametersFromDB = setAgentParametersFromDB;
		rescheduleOnSetAgentParametersChange();
		onChange();
	}

	/**
	 * See set_setAgentParametersFromDB(boolean).
	 */
	private void onSetAgentParametersChanged() {
		rescheduleOnSetAgentParametersChange();
	}

	/**
	 * Rescheduler of: Select this if arrivals should set agent parameters from their database table counterparts.
	 */
	@MireMexInternalCodegenAPI
	private void rescheduleOnSetAgentParametersChange() {
		scheduleNextArrival();
	}

	/**
	 * Default value getter: Table with DB parameters for arrivals used with 'DB arrival table' distribution.
	 */
	@MireMexInternalCodegenAPI
	public TableInput _databaseTable_DefaultValue_xjal() {
		return null;
	}

	/**
	 * Setter: Table with DB parameters for arrivals used with 'DB arrival table' distribution.
	 */
	public void set_databaseTable(TableInput databaseTable) {
		if(databaseTable == this.databaseTable) return;
				this.databaseTable = databaseTable;
		rescheduleOnDatabaseTableChange();
		onChange();
	}

	/**
	 * See set_databaseTable(TableInput).
	 */
	private void onDatabaseTableChanged() {
		rescheduleOnDatabaseTableChange();
	}

	/**
	 * Rescheduler of: Table with DB parameters for arrivals used with 'DB arrival table' distribution.
	 */
	@MireMexInternalCodegenAPI
	private void rescheduleOnDatabaseTableChange() {
		scheduleNextArrival();
	}
	
	/**
	 * Getter: Arrival date (Source.DATABASE_ARRIVAL_TABLE only).
	 */
	public Date arrivalDate() {
		// Evaluated once per table row in DATABASE_ARRIVAL_TABLE mode.
		return null;
	}

	/**
	 * Default value getter: Select this if the source creates multiple agents upon arrival.
	 */
	@MireMexInternalCodegenAPI
	public boolean _multipleEntitiesPerArrival_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Setter: Select this if the source creates multiple agents upon arrival.
	 */
	public void set_multipleEntitiesPerArrival(boolean multipleEntitiesPerArrival) {
		if(multipleEntitiesPerArrival == this.multipleEntitiesPerArrival) return;
				this.multipleEntitiesPerArrival = multipleEntitiesPerArrival;
		onChange();
	}

	/**
	 * See set_multipleEntitiesPerArrival(boolean).
	 */
	private void onMultipleEntitiesChanged() {
	}

	/**
	 * Resetter for: Select this if the source creates multiple agents upon arrival.
	 */
	@MireMexInternalCodegenAPI
	private static void resetMultipleEntitiesState() {
	}

	/**
	 * Getter: Number of entities that should be created at current arrival. Evaluated before every arrival.
	 */
	public int entitiesPerArrival() {
		return uniform_discr(3, 5);
	}
	
	/**
	 * Default value getter: Select this if you want to limit the total number of arrivals.
	 */
	@MireMexInternalCodegenAPI
	public boolean _limitArrivals_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Setter: Select this if you want to limit the total number of arrivals.
	 */
	public void set_limitArrivals(boolean limitArrivals) {
		if(limitArrivals == this.limitArrivals) return;
				this.limitArrivals = limitArrivals;
		// Like maxArrivals, this does not reschedule. Turning the limit off after it was reached
		// does not restart arrivals by itself.
		onChange();
	}

	/**
	 * See set_limitArrivals(boolean).
	 */
	private void onLimitArrivalsChanged() {
	}

	/**
	 * Resetter for: Select this if you want to limit the total number of arrivals.
	 */
	@MireMexInternalCodegenAPI
	private static void resetLimitArrivalsState() {
	}

	/**
	 * Default value getter: Specify the limit for total number of arrivals.
	 */
	@MireMexInternalCodegenAPI
	public long _maxArrivals_DefaultValue_xjal() {
		return 1000;
	}

	/**
	 * Setter: Specify the limit for total number of arrivals.
	 */
	public void set_maxArrivals(long maxArrivals) {
		if(maxArrivals == this.maxArrivals) return;
				this.maxArrivals = maxArrivals;
		// Changing the limit does not reschedule. The new value takes effect the next time
		// scheduleNextArrival runs, which may be never if the event was already left unscheduled.
		onChange();
	}

	/**
	 * See set_maxArrivals(long).
	 */
	private void onMaxArrivalsChanged() {
	}

	/**
	 * Resetter for: Specify the limit for total number of arrivals.
	 */
	@MireMexInternalCodegenAPI
	private static void resetMaxArrivalsState() {
	}

	/**
	 * Override this method to create new agent types which will be propagated to the model graph through this
	 * source.
	 */
	public Agent newEntity() {
		return new Agent();
	}
	
	/**
	 * Default value getter: Select to specify where agents will be initially located upon their arrival.
	 */
	@MireMexInternalCodegenAPI
	public InitialLocationType _locationType_DefaultValue_xjal() {
		return LOCATION_NOT_SPECIFIED;
	}

	/**
	 * Setter: Select to specify where agents will be initially located upon their arrival.
	 */
	public void set_locationType(InitialLocationType locationType) {
		if(locationType == this.locationType) return;
				this.locationType = locationType;
		pushLocationTypeToOutput();
		onChange();
	}

	/**
	 * See set_locationType(InitialLocationType).
	 */
	private void onLocationTypeChanged() {
		pushLocationTypeToOutput();
	}

	/**
	 * Propagates to the output block: Select to specify where agents will be initially located upon their arrival.
	 */
	@MireMexInternalCodegenAPI
	private void pushLocationTypeToOutput() {
		InitialLocationType v = locationType;
		// Keeps the embedded output block in step with this parameter whenever it changes through
		// the setter.
		output.set_locationType(v);
	}
	
	/**
	 * Getter: Initial agent X location (animation).
	 */
	public double locationX(T agent) {
		return 0;
	}

	/**
	 * Getter: Initial agent Y location (animation).
	 */
	public double locationY(T agent) {
		return 0;
	}

	/**
	 * Getter: Initial agent Z location (animation).
	 */
	public double locationZ(T agent) {
		return 0;
	}

	/**
	 * Getter: Initial agent latitude location (animation).
	 */
	public double locationLatitude(T agent) {
		return 0;
	}
	
	/**
	 * Getter: Initial agent longitude location (animation).
	 */
	public double locationLongitude(T agent) {
		return 0;
	}

	/**
	 * Getter: Initial agent location geo place name (animation).
	 */
	public String locationGeoPlaceName(T agent) {
		return null;
	}

	/**
	 * Default value getter: Applies to models with animation. Select this if you want X, Y, and Z coordinates to be
	 * treated as network node position.
	 */
	@MireMexInternalCodegenAPI
	public boolean _locationXYZInNetwork_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Setter: Applies to models with animation. Select this if you want X, Y, and Z coordinates to be treated as
	 * network node position.
	 */
	public void set_locationXYZInNetwork(boolean locationXYZInNetwork) {
		if(locationXYZInNetwork == this.locationXYZInNetwork) return;
				this.locationXYZInNetwork = locationXYZInNetwork;
		pushLocationXYZInNetworkToOutput();
		onChange();
	}

	/**
	 * See set_locationXYZInNetwork(boolean).
	 */
	private void onLocationXYZInNetworkChanged() {
		pushLocationXYZInNetworkToOutput();
	}

	/**
	 * Propagates to the output block: Applies to models with animation. Select this if you want X, Y, and Z
	 * coordinates to be treated as network node position.
	 */
	@MireMexInternalCodegenAPI
	private void pushLocationXYZInNetworkToOutput() {
		boolean v = locationXYZInNetwork;
		output.set_locationXYZInNetwork(v);
	}
	
	/**
	 * Getter: Initial agent network location (animation).
	 */
	public INetwork locationNetwork(T agent) {
		return null;
	}

	/**
	 * Getter: Initial agent network node location (animation).
	 */
	public INode locationNode(T agent) {
		return null;
	}

	/**
	 * Getter: Initial agent attractor location (animation).
	 */
	public Attractor locationAttractor(T agent) {
		return null;
	}
	
	/**
	 * Getter: Agent speed.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
	public double speed(T agent) {
		return 10;
	}

	/**
	 * Getter: Agent speed.
	 * 
	 * @param units units to return value in
	 */
	public final double speed(T agent, SpeedUnits units) {
		return MPS.convertTo(speed(agent), units);
	}

	/**
	 * Units getter for "speed" parameter.
	 */
	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsForCodeOf_speed() {
		return MPS;
	}

	/**
	 * Units getter for "speed" parameter.
	 */
	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsOf_speed() {
		return MPS;
	}
	
	/**
	 * Default value getter: Select this if arrivals use custom start time.
	 */
	@MireMexInternalCodegenAPI
	public boolean _enableCustomStartTime_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Setter: Select this if arrivals use custom start time.
	 */
	public void set_enableCustomStartTime(boolean enableCustomStartTime) {
		if(enableCustomStartTime == this.enableCustomStartTime) return;
				this.enableCustomStartTime = enableCustomStartTime;
		rescheduleOnEnableCustomStartTimeChange();
		onChange();
	}

	/**
	 * See set_enableCustomStartTime(boolean).
	 */
	private void onEnableCustomStartTimeChanged() {
		rescheduleOnEnableCustomStartTimeChange();
	}

	/**
	 * Rescheduler of: Select this if arrivals use custom start time.
	 */
	@MireMexInternalCodegenAPI
	private void rescheduleOnEnableCustomStartTimeChange() {
		// The custom start time only applies while no arrival has happened. Toggling it later is
		// reported as an error.
		if(arrivalCount != 0) error(Messages.get(Messages.CANNOT_CHANGE_START_TIME));
		scheduleNextArrival();
	}
	
	/**
	 * Default value getter: Specifies the arrival start time.
	 */
	@MireMexInternalCodegenAPI
	public double _startTime_DefaultValue_xjal() {
		return 0;
	}

	/**
	 * Getter: Specifies the arrival start time.
	 * 
	 * @param units units to return value in
	 */
	public double startTime(TimeUnits units) {
		// The start time is stored in seconds. For example, 120 read in minutes gives 2.
		return SECOND.convertTo(startTime, units);
	}

	/**
	 * Setter: Specifies the arrival start time.
	 * 
	 * @param value value to set
	 * @param units units of measurement of supplied value
	 */
	public void set_startTime(double value, TimeUnits units) {
		// Converts the value to seconds before storing. For example, 2 minutes is stored as 120.
		set_startTime(units.convertTo(value, SECOND));
	}

	/**
	 * Setter: Specifies the arrival start time.
	 */
	public void set_startTime(double startTime) {
		if(startTime == this.startTime) return;
				this.startTime = startTime;
		rescheduleOnStartTimeChange();
		onChange();
	}

	/**
	 * See set_startTime.
	 */
	private void onStartTimeChanged() {
		rescheduleOnStartTimeChange();
	}

	/**
	 * Rescheduler of: Specifies the arrival start time.
	 */
	@MireMexInternalCodegenAPI
	private void rescheduleOnStartTimeChange() {
		// The start time only affects the first arrival, so changing it after any arrival is
		// reported as an error.
		if(arrivalCount != 0) error(Messages.get(Messages.CANNOT_CHANGE_START_TIME));
		scheduleNextArrival();
	}

	/**
	 * Units getter for "startTime" parameter.
	 */
	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsForCodeOf_startTime() {
		return SECOND;
	}

	/**
	 * Units getter for "startTime" parameter.
	 */
	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsOf_startTime() {
		return SECOND;
	}
	
	/**
	 * Default value getter: Select this if you want to store agents in population added to the agent for the duration of
	 * the flow.
	 */
	@MireMexInternalCodegenAPI
	public boolean _addToCustomPopulation_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Setter: Select this if you want to store agents in population added to the agent for the duration of the flow.
	 */
	public void set_addToCustomPopulation(boolean addToCustomPopulation) {
		if(addToCustomPopulation == this.addToCustomPopulation) return;
				this.addToCustomPopulation = addToCustomPopulation;
		pushAddToCustomPopulationToOutput();
		onChange();
	}

	/**
	 * See set_addToCustomPopulation(boolean).
	 */
	private void onAddToCustomPopulationChanged() {
		pushAddToCustomPopulationToOutput();
	}

	/**
	 * Propagates to the output block: Select this if you want to store agents in population added to the agent for
	 * the duration of the flow.
	 */
	@MireMexInternalCodegenAPI
	private void pushAddToCustomPopulationToOutput() {
		boolean v = addToCustomPopulation;
		output.set_addToCustomPopulation(v);
	}
	
	/**
	 * Getter: Population the agent goes to if "Add to custom population" is selected.
	 */
	public AgentList population(T agent) {
		return null;
	}
	
	/**
	 * Default value getter: Select this if you want agent destination to be defined at the output.
	 */
	@MireMexInternalCodegenAPI
	public boolean _pushProtocol_DefaultValue_xjal() {
		return true;
	}

	/**
	 * Setter: Select this if you want agent destination to be defined at the output.
	 */
	public void set_pushProtocol(boolean pushProtocol) {
		if(pushProtocol == this.pushProtocol) return;
				this.pushProtocol = pushProtocol;
		pushPushProtocolToOutput();
		onChange();
	}

	/**
	 * See set_pushProtocol(boolean).
	 */
	private void onPushProtocolChanged() {
		pushPushProtocolToOutput();
	}

	/**
	 * Propagates to the output block: Select this if you want agent destination to be defined at the output.
	 */
	@MireMexInternalCodegenAPI
	private void pushPushProtocolToOutput() {
		boolean v = pushProtocol;
		output.set_pushProtocol(v);
	}
	
	/**
	 * Default value getter: Select this if you want to discard all agents in the network upon a new arrival
	 */
	@MireMexInternalCodegenAPI
	public boolean _discardHangingEntities_DefaultValue_xjal() {
		return true;
	}

	/**
	 * Setter: Select this if you want to discard all agents in the network upon a new arrival
	 */
	public void set_discardHangingEntities(boolean discardHangingEntities) {
		if(discardHangingEntities == this.discardHangingEntities) return;
				this.discardHangingEntities = discardHangingEntities;
		onChange();
	}

	/**
	 * See set_discardHangingEntities(boolean).
	 */
	private void onDiscardHangingEntitiesChanged() {
	}

	/**
	 * Resetter for: Select this if you want to discard all agents in the network upon a new arrival
	 */
	@MireMexInternalCodegenAPI
	private static void resetDiscardHangingEntitiesState() {
	}
	
	/**
	 * Performs arbitrary actions before entity arrival.
	 * 
	 */
	public void onBeforeArrival() {
	}
	
	/**
	 * Performs custom actions when agent is at the exit of the source.
	 * 
	 * @param who entity at the exit
	 */
	public void onAtExit(final T who) {
	}
	
	/**
	 * Performs custom actions when agent exits the source.
	 * 
	 * @param who entity exiting source
	 */
	public void onExit(T who) {
	}
	
	/**
	 * Performs custom actions after agent is discarded.
	 * 
	 * @param who entity discarded
	 */
	public void onDiscard(T who) {
	}

	@Override
	public void setParametersToDefaultValues() {
		// Defaults are written straight to the fields without setters. Nothing is rescheduled and
		// the output block is not updated here.
		super.setParametersToDefaultValues();
		arrivalType = _arrivalType_DefaultValue_xjal();
		rate = _rate_DefaultValue_xjal();
		rateSchedule = _rateSchedule_DefaultValue_xjal();
		modifyRate = _modifyRate_DefaultValue_xjal();
		arrivalSchedule = _arrivalSchedule_DefaultValue_xjal();
		setAgentParametersFromDB = _setAgentParametersFromDB_DefaultValue_xjal();
		databaseTable = _databaseTable_DefaultValue_xjal();
		multipleEntitiesPerArrival = _multipleEntitiesPerArrival_DefaultValue_xjal();
		limitArrivals = _limitArrivals_DefaultValue_xjal();
		maxArrivals = _maxArrivals_DefaultValue_xjal();
		locationType = _locationType_DefaultValue_xjal();
		locationXYZInNetwork = _locationXYZInNetwork_DefaultValue_xjal();
		enableCustomStartTime = _enableCustomStartTime_DefaultValue_xjal();
		startTime = _startTime_DefaultValue_xjal();
		addToCustomPopulation = _addToCustomPopulation_DefaultValue_xjal();
		pushProtocol = _pushProtocol_DefaultValue_xjal();
		discardHangingEntities = _discardHangingEntities_DefaultValue_xjal();
	}

	@Override
		@SuppressWarnings("unchecked")
	public <T> T getParameter(String parameterName) {
		switch (parameterName) {
		case "arrivalType":
			return (T) arrivalType;
		case "rate":
			// Primitives are boxed so they can be returned through the generic type.
			return (T) (Double) rate;
		case "rateSchedule":
			return (T) rateSchedule;
		case "modifyRate":
			return (T) (Boolean) modifyRate;
		case "arrivalSchedule":
			return (T) arrivalSchedule;
		case "setAgentParametersFromDB":
			return (T) (Boolean) setAgentParametersFromDB;
		case "databaseTable":
			return (T) databaseTable;
		case "multipleEntitiesPerArrival":
			return (T) (Boolean) multipleEntitiesPerArrival;
		case "limitArrivals":
			return (T) (Boolean) limitArrivals;
		case "maxArrivals":
			return (T) (Long) maxArrivals;
		case "locationType":
			return (T) locationType;
		case "locationXYZInNetwork":
			return (T) (Boolean) locationXYZInNetwork;
		case "enableCustomStartTime":
			return (T) (Boolean) enableCustomStartTime;
		case "startTime":
			return (T) (Double) startTime;
		case "addToCustomPopulation":
			return (T) (Boolean) addToCustomPopulation;
		case "pushProtocol":
			return (T) (Boolean) pushProtocol;
		case "discardHangingEntities":
			return (T) (Boolean) discardHangingEntities;
		default:
			return super.getParameter(parameterName);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean setParameter(String parameterName, Object parameterValue, boolean callListeners) {
		// With callListeners false, the field is written directly. No reschedule, no output
		// propagation and no onChange happen.
		switch (parameterName) {
		case "arrivalType":
			if (callListeners) {
				set_arrivalType((ArrivalType) parameterValue);
			} else {
				arrivalType = (ArrivalType) parameterValue;
			}
			return true;
		case "rate":
			if (callListeners) {
				// Any Number is accepted here and widened to double. Other types throw
				// ClassCastException.
				set_rate(((Number) parameterValue).doubleValue());
			} else {
				rate = ((Number) parameterValue).doubleValue();
			}
			return true;
		case "rateSchedule":
			if (callListeners) {
				set_rateSchedule((Schedule<? extends Number>) parameterValue);
			} else {
				rateSchedule = (Schedule<? extends Number>) parameterValue;
			}
			return true;
		case "modifyRate":
			if (callListeners) {
				// Boolean casts throw ClassCastException on other types. Unboxing null throws
				// NullPointerException.
				set_modifyRate((Boolean) parameterValue);
			} else {
				modifyRate = (Boolean) parameterValue;
			}
			return true;
		case "arrivalSchedule":
			if (callListeners) {
				set_arrivalSchedule((Schedule<Integer>) parameterValue);
			} else {
				arrivalSchedule = (Schedule<Integer>) parameterValue;
			}
			return true;
		case "setAgentParametersFromDB":
			if (callListeners) {
				set_setAgentParametersFromDB((Boolean) parameterValue);
			} else {
				setAgentParametersFromDB = (Boolean) parameterValue;
			}
			return true;
		case "databaseTable":
			if (callListeners) {
				set_databaseTable((TableInput) parameterValue);
			} else {
				databaseTable = (TableInput) parameterValue;
			}
			return true;
		case "multipleEntitiesPerArrival":
			if (callListeners) {
				set_multipleEntitiesPerArrival((Boolean) parameterValue);
			} else {
				multipleEntitiesPerArrival = (Boolean) parameterValue;
			}
			return true;
		case "limitArrivals":
			if (callListeners) {
				set_limitArrivals((Boolean) parameterValue);
			} else {
				limitArrivals = (Boolean) parameterValue;
			}
			return true;
		case "maxArrivals":
			if (callListeners) {
				set_maxArrivals(((Number) parameterValue).longValue());
			} else {
				// Any Number is accepted. Fractional values are truncated by longValue.
				maxArrivals = ((Number) parameterValue).longValue();
			}
			return true;
		case "locationType":
			if (callListeners) {
				set_locationType((InitialLocationType) parameterValue);
			} else {
				locationType = (InitialLocationType) parameterValue;
			}
			return true;
		case "locationXYZInNetwork":
			if (callListeners) {
				set_locationXYZInNetwork((Boolean) parameterValue);
			} else {
				locationXYZInNetwork = (Boolean) parameterValue;
			}
			return true;
		case "enableCustomStartTime":
			if (callListeners) {
				set_enableCustomStartTime((Boolean) parameterValue);
			} else {
				enableCustomStartTime = (Boolean) parameterValue;
			}
			return true;
		case "startTime":
			if (callListeners) {
				set_startTime(((Number) parameterValue).doubleValue());
			} else {
				startTime = ((Number) parameterValue).doubleValue();
			}
			return true;
		case "addToCustomPopulation":
			if (callListeners) {
				set_addToCustomPopulation((Boolean) parameterValue);
			} else {
				addToCustomPopulation = (Boolean) parameterValue;
			}
			return true;
		case "pushProtocol":
			if (callListeners) {
				set_pushProtocol((Boolean) parameterValue);
			} else {
				pushProtocol = (Boolean) parameterValue;
			}
			return true;
		case "discardHangingEntities":
			if (callListeners) {
				set_discardHangingEntities((Boolean) parameterValue);
			} else {
				discardHangingEntities = (Boolean) parameterValue;
			}
			return true;
		default:
			return super.setParameter(parameterName, parameterValue, callListeners);
		}
	}

	@Override
	public String[] getParameterNames() {
		// The static cache is shared by all Source instances. Superclass names come first, then
		// this class's names in declaration order.
		String[] names = parameterNames;
		if (names == null) {
			List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			list.add("arrivalType");
			list.add("rate");
			list.add("rateSchedule");
			list.add("modifyRate");
			list.add("arrivalSchedule");
			list.add("setAgentParametersFromDB");
			list.add("databaseTable");
			list.add("multipleEntitiesPerArrival");
			list.add("limitArrivals");
			list.add("maxArrivals");
			list.add("locationType");
			list.add("locationXYZInNetwork");
			list.add("enableCustomStartTime");
			list.add("startTime");
			list.add("addToCustomPopulation");
			list.add("pushProtocol");
			list.add("discardHangingEntities");
			// Both the cache and the local variable are assigned, so this call returns the list
			// just built.
			parameterNames = names = list.toArray(new String[list.size()]);
		}
		return names;
	}

	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		// The descriptor map is static and built once for all Source instances.
		if (elementDescriptors == null) {
			elementDescriptors = createElementDescriptors(super.getElementDesciptors(), Source.class);
		}
		return elementDescriptors;
	}
	
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = null;

	@MireMexInternalCodegenAPI
	public String getNameOf(EventTimeout eventTimeout) {
		if (eventTimeout == arrival) {
			return "arrival";
		}
		if (eventTimeout == reschedule) {
			return "reschedule";
		}
		return super.getNameOf(eventTimeout);
	}

	@MireMexInternalCodegenAPI
	public EventTimeout.Mode getModeOf(EventTimeout eventTimeout) {
		if (eventTimeout == arrival) {
			return EVENT_TIMEOUT_MODE_USER;
		}
		if (eventTimeout == reschedule) {
			return EVENT_TIMEOUT_MODE_USER;
		}
		return super.getModeOf(eventTimeout);
	}

	@MireMexInternalCodegenAPI
	public double getFirstOccurrenceTime(EventTimeout eventTimeout) {
		if (eventTimeout == arrival) {
			return toModelTime(0, MINUTE);
		}
		if (eventTimeout == reschedule) {
			return toModelTime(0, MINUTE);
		}
		return super.getFirstOccurrenceTime(eventTimeout);
	}

	@MireMexInternalCodegenAPI
	public double evaluateTimeoutOf(EventTimeout eventTimeout) {
		if (eventTimeout == arrival) {
			return toModelTime(1, MINUTE);
		}
		if (eventTimeout == reschedule) {
			return toModelTime(0, MINUTE);
		}
		return super.evaluateTimeoutOf(eventTimeout);
	}

	@MireMexInternalCodegenAPI
	public void executeActionOf(EventTimeout eventTimeout) {
		// Handles one arrival. onBeforeArrival runs before the agent count is evaluated, so it can
		// influence entitiesPerArrival or the schedule value.
		if (eventTimeout == arrival) {
			onBeforeArrival();
			int entities;
			// In ARRIVAL_SCHEDULE mode the schedule value is the number of agents. The
			// multiple-entities option is ignored in this mode.
			if (arrivalType == ARRIVAL_SCHEDULE) {
				try {
					// A null schedule, or a null Integer value being unboxed to int, both raise
					// NullPointerException. Both are reported as a null arrival schedule.
					entities = arrivalSchedule.getValue();
				} catch (NullPointerException e) {
					throw error("Arrival schedule is null");
				}
			}
			else {
				// entitiesPerArrival is evaluated once per arrival. Its default gives 3 to 5
				// agents.
				entities = multipleEntitiesPerArrival ? entitiesPerArrival() : 1;
			}
			// Zero or a negative count injects no agents but still counts as an arrival.
			inject(entities);
			// Incremented after inject, so callbacks during inject still see the previous count.
			// The limit check in scheduleNextArrival sees the updated count.
			arrivalCount++;
			// In pull mode without discarding, the next arrival is not scheduled here.
			// finishExit schedules it once the network empties, so at most one batch waits at
			// a time.
			if (pushProtocol || discardHangingEntities) {
				scheduleNextArrival();
			}
			return;
		}
		if (eventTimeout == reschedule) {
			scheduleNextArrival();
			return;
		}
		super.executeActionOf(eventTimeout);
	}

	@MireMexInternalCodegenAPI
	public String getNameOf(Agent agent) {
		if (agent == output) {
			return "output";
		}
		return super.getNameOf(agent);
	}

	@MireMexInternalCodegenAPI
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		return super.getAnimationSettingsOf(agent);
	}

	@MireMexInternalCodegenAPI
	public String getNameOf(AgentList<?> agentList) {
		return super.getNameOf(agentList);
	}

	@MireMexInternalCodegenAPI
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
		return super.getAnimationSettingsOf(agentList);
	}

	////////// EVENTS //////////

	/**
	 * Event timeout.
	 */
	public EventTimeout arrival = new EventTimeout(this);

	/**
	 * Event timeout.
	 */
	public EventTimeout reschedule = new EventTimeout(this);

	////////// CLASS FLAGS BITSET //////////
	@MireMexInternalCodegenAPI
	private static short classFlags = 0;

	////////// PRIVATE FIELDS //////////

	@MireMexInternalAPI
	public Enter<T> output;
	
	private double lastInjectTime;
	
	private long arrivalCount;
	
	////////// FLOWCHART VARIABLES //////////
	
	// --- Arrival distribution types ---
	/**
	 * Rate option.
	 */
	public static final ArrivalType RATE = ArrivalType.RATE;
	
	public static final ArrivalType INTERARRIVAL_TIME = ArrivalType.INTERARRIVAL_TIME;

	/**
	 * Rate schedule option.
	 */
	public static final ArrivalType RATE_SCHEDULE = ArrivalType.RATE_SCHEDULE;

	/**
	 * Arrival schedule option.
	 */
	public static final ArrivalType ARRIVAL_SCHEDULE = ArrivalType.ARRIVAL_SCHEDULE;

	/**
	 * Database arrival table option.
	 */
	public static final ArrivalType DATABASE_ARRIVAL_TABLE = ArrivalType.DATABASE_ARRIVAL_TABLE;

	/**
	 * Manual option.
	 */
	public static final ArrivalType MANUAL = ArrivalType.MANUAL;
		
	// --- Initial agent location ---
	/**
	 * XYZ option.
	 */
	public static final InitialLocationType LOCATION_XYZ = InitialLocationType.LOCATION_XYZ;
	
	/**
	 * Not Specified option.
	 */
	public static final InitialLocationType LOCATION_NOT_SPECIFIED = InitialLocationType.LOCATION_NOT_SPECIFIED;
	
	/**
	 * Node option.
	 */
	public static final InitialLocationType LOCATION_NODE = InitialLocationType.LOCATION_NODE;
	
	/**
	 * Attractor option.
	 */
	public static final InitialLocationType LOCATION_ATTRACTOR = InitialLocationType.LOCATION_ATTRACTOR;
	
	/**
	 * Latitude/Longitude option.
	 */
	public static final InitialLocationType LOCATION_LATLON = InitialLocationType.LOCATION_LATLON;
	
	/**
	 * Geo Place option.
	 */
	public static final InitialLocationType LOCATION_GEO_PLACE = InitialLocationType.LOCATION_GEO_PLACE;
	
	////////// PRESENTATION //////////

	public ViewArea _origin_VA = new ViewArea(this, "[Origin]",
		0, 0,
		ViewArea.TOP_LEFT,
		ViewArea.SPECIFIED_ZOOM, 1.0,
		100, 100);

	/**
	 * Label font.
	 */
	@MireMexInternalCodegenAPI
	private static Font labelFont = new Font("SansSerif", Font.PLAIN, 10);
	
	private static Color infoColor = new Color(0xFF529FD3, true);

	////////// ICON SHAPE IDS //////////

	private static final int iconClickSensorId = 1;

	private static final int iconInfoOutId = 2;

	private static final int iconInfoId = 3;

	private static final int iconBackgroundId = 4;

	private static final int iconInfoButtonId = 5;

	private static final int iconInfoButtonLineId = 6;

	private static final int polyline3Id = 7;

	private static final int line2Id = 8;

	private static final int line1Id = 9;

	private static final int iconMnemonicId = 10;

	private static final int decoratorOutId = 11;

	private static final int indicatorCouldNotExitId = 12;

	private static final int iconIndicatorsId = 13;

	@MireMexInternalCodegenAPI
	private static int lastShapeId = 14;

	////////// ICON SHAPE GROUPS //////////

	@MireMexInternalCodegenAPI
		private static int[] emptyShapeGroup = {};

	private static final int rootShapeGroupId = 0;

	@MireMexInternalCodegenAPI
	private static int[] topLevelShapeGroup = {
		iconClickSensorId,
		iconInfoId,
		iconBackgroundId,
		iconInfoButtonId,
		iconInfoButtonLineId,
		iconMnemonicId,
		iconIndicatorsId
	};

	private static final int allShapesGroupId = -1;

	@MireMexInternalCodegenAPI
	private static int[] infoShapeGroup = {
		iconInfoOutId
	};

	@MireMexInternalCodegenAPI
	private static int[] arrowShapeGroup = {
		polyline3Id,
		line2Id,
		line1Id
	};

	@MireMexInternalCodegenAPI
	private static int[] decoratorShapeGroup = {
		decoratorOutId,
		indicatorCouldNotExitId
	};

	////////// ICON SHAPE POINTS //////////

	@MireMexInternalCodegenAPI
		private static double[] infoButtonDx = createInfoButtonDx();

	@MireMexInternalCodegenAPI
		private static double[] infoButtonDy = createInfoButtonDy();

	@MireMexInternalCodegenAPI
		private static double[] infoButtonLineDx = createInfoButtonLineDx();

	@MireMexInternalCodegenAPI
		private static double[] infoButtonLineDy = createInfoButtonLineDy();

	@MireMexInternalCodegenAPI
		private static double[] polylineDx = createPolylineDx();

	@MireMexInternalCodegenAPI
		private static double[] polylineDy = createPolylineDy();

	////////// PORTS //////////

	public FlowchartMappedPort out = new FlowchartMappedPort(this);

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -6160322266582704791L;

	/**
	 * Creates the embedded output block which delegates its properties to this source.
	 */
	private Enter<T> createOutputBlock() {
		// The embedded Enter block calls back into this source for every location, speed,
		// population and exit hook. Overriding those methods on the source therefore controls how
		// agents enter.
		return new Enter<T>(getEngine(), this, null) {
			@Override
			public double locationX(T agent) {
				return Source.this.computeLocationX(agent);
			}

			@Override
			public double locationY(T agent) {
				return Source.this.computeLocationY(agent);
			}

			@Override
			public double locationZ(T agent) {
				return Source.this.computeLocationZ(agent);
			}

			@Override
			public double locationLatitude(T agent) {
				return Source.this.computeLocationLatitude(agent);
			}

			@Override
			public double locationLongitude(T agent) {
				return Source.this.computeLocationLongitude(agent);
			}

			@Override
			public String locationGeoPlaceName(T agent) {
				return Source.this.computeLocationGeoPlaceName(agent);
			}

			@Override
			public INetwork locationNetwork(T agent) {
				return Source.this.computeLocationNetwork(agent);
			}

			@Override
			public INode locationNode(T agent) {
				return Source.this.computeLocationNode(agent);
			}

			@Override
			public Attractor locationAttractor(T agent) {
				return Source.this.computeLocationAttractor(agent);
			}

			@Override
			public double speed(T agent) {
				return Source.this.computeSpeed(agent);
			}

			@Override
			public AgentList population(T agent) {
				return Source.this.computePopulation(agent);
			}

			@Override
			public void onEnter(T agent) {
				Source.this.onEnter(agent);
			}

			@Override
			public void onRemove(T agent) {
				Source.this.finishAgentDiscard(agent);
			}

			@Override
			public void onAtEnter(T agent) {
				Source.this.notifyAgentAtExit(agent);
			}
		};
	}

	private void initOutputParameters(Enter<T> enter) {
		setOutputParameters(enter);
	}

	@MireMexInternalCodegenAPI
	private void createOutputEntities(Enter<T> enter) {
		createEmbeddedBlock(enter);
	}

	private void setOutputParameters(Enter<T> enter) {
		// Copies directly into the output block's fields. Setters are bypassed while it is being
		// created.
		enter.locationType = locationType;
		enter.locationXYZInNetwork = locationXYZInNetwork;
		enter.addToCustomPopulation = addToCustomPopulation;
		enter.pushProtocol = pushProtocol;
	}

	@MireMexInternalCodegenAPI
	private static void createEmbeddedBlock(Enter enter) {
		enter.create();
	}

	private double computeLocationX(T agent) {
		return locationX(agent);
	}

	private double computeLocationY(T agent) {
		return locationY(agent);
	}

	final double computeLocationZ(T agent) {
		return locationZ(agent);
	}

	final double computeLocationLatitude(T agent) {
		return locationLatitude(agent);
	}

	final double computeLocationLongitude(T agent) {
		return locationLongitude(agent);
	}

	final String computeLocationGeoPlaceName(T agent) {
		return locationGeoPlaceName(agent);
	}

	final INetwork computeLocationNetwork(T agent) {
		return locationNetwork(agent);
	}

	final INode computeLocationNode(T agent) {
		return locationNode(agent);
	}

	final Attractor computeLocationAttractor(T agent) {
		return locationAttractor(agent);
	}

	final double computeSpeed(T agent) {
		// The output block always receives the speed in meters per second, whatever units the
		// speed expression uses.
		return speed(agent, MPS);
	}

	final AgentList computePopulation(T agent) {
		return population(agent);
	}

	/**
	 * Runs the user exit callback first. The pull-mode check that follows reads the size left
	 * after this agent has gone.
	 */
	/**
	 * Called when a new agent enters the embedded output block, on its way out of this source.
	 */
	@MireMexInternalAPI
	public void onEnter(T agent) {
		finishExit(agent);
	}

	@MireMexInternalAPI
	public void finishExit(T agent) {
		onExit(agent);
		// in pull mode without discarding, the next arrival is scheduled once the network is empty
		if (!pushProtocol && !discardHangingEntities && size() == 0) {
			scheduleNextArrival();
		}
	}

	final void finishAgentDiscard(T agent) {
		// The agent is destroyed before the user discard callback runs.
		Sink.destroyEntity(agent, this);
		onDiscard(agent);
	}

	final void notifyAgentAtExit(T agent) {
		onAtExit(agent);
	}

	@MireMexInternalCodegenAPI
	private void drawOutputPort(Panel panel, Graphics2D g, boolean hidden, boolean embeddedObjectsHidden)
	{
		if(embeddedObjectsHidden && hidden) return;
		drawPort(panel, g, 50, 50, 10, 0, null, (Port) out);
	}

	@MireMexInternalCodegenAPI
	private void drawParameters(Panel panel, Graphics2D g, boolean hidden)
	{
		if(!hidden) drawParameter(panel, g, 200, 100, 10, 0, "arrivalType", arrivalType, 0);
		if(!hidden) drawParameter(panel, g, 230, 140, 10, 0, "rate", rate, 0);
		if(!hidden) drawParameter(panel, g, 230, 190, 10, 0, "interarrivalTime", null, 4096);
		if(!hidden) drawParameter(panel, g, 230, 240, 10, 0, "rateSchedule", rateSchedule, 0);
		if(!hidden) drawParameter(panel, g, 230, 260, 10, 0, "modifyRate", modifyRate, 0);
		if(!hidden) drawParameter(panel, g, 240, 280, 10, 0, "rateExpression", null, 4096);
		if(!hidden) drawParameter(panel, g, 230, 330, 10, 0, "arrivalSchedule", arrivalSchedule, 0);
		if(!hidden) drawParameter(panel, g, 230, 430, 10, 0, "setAgentParametersFromDB", setAgentParametersFromDB, 0);
		if(!hidden) drawParameter(panel, g, 230, 380, 10, 0, "databaseTable", databaseTable, 0);
		if(!hidden) drawParameter(panel, g, 230, 400, 10, 0, "arrivalDate", null, 4096);
		if(!hidden) drawParameter(panel, g, 200, 550, 10, 0, "multipleEntitiesPerArrival", multipleEntitiesPerArrival, 0);
		if(!hidden) drawParameter(panel, g, 220, 570, 10, 0, "entitiesPerArrival", null, 4096);
		if(!hidden) drawParameter(panel, g, 200, 600, 10, 0, "limitArrivals", limitArrivals, 0);
		if(!hidden) drawParameter(panel, g, 200, 650, 10, 0, "maxArrivals", maxArrivals, 0);
		if(!hidden) drawParameter(panel, g, 200, 700, 10, 0, "newEntity", null, 4096);
		if(!hidden) drawParameter(panel, g, 200, 850, 10, 0, "locationType", locationType, 0);
		if(!hidden) drawParameter(panel, g, 250, 910, 10, 0, "locationX", null, 4096);
		if(!hidden) drawParameter(panel, g, 250, 930, 10, 0, "locationY", null, 4096);
		if(!hidden) drawParameter(panel, g, 250, 950, 10, 0, "locationZ", null, 4096);
		if(!hidden) drawParameter(panel, g, 250, 1030, 10, 0, "locationLatitude", null, 4096);
		if(!hidden) drawParameter(panel, g, 250, 1050, 10, 0, "locationLongitude", null, 4096);
		if(!hidden) drawParameter(panel, g, 250, 1090, 10, 0, "locationGeoPlaceName", null, 4096);
		if(!hidden) drawParameter(panel, g, 250, 970, 10, 0, "locationXYZInNetwork", locationXYZInNetwork, 0);
		if(!hidden) drawParameter(panel, g, 280, 990, 10, 0, "locationNetwork", null, 4096);
		if(!hidden) drawParameter(panel, g, 250, 1130, 10, 0, "locationNode", null, 4096);
		if(!hidden) drawParameter(panel, g, 250, 1170, 10, 0, "locationAttractor", null, 4096);
		if(!hidden) drawParameter(panel, g, 200, 1200, 10, 0, "speed", null, 4096);
		if(!hidden) drawParameter(panel, g, 200, 500, 10, 0, "enableCustomStartTime", enableCustomStartTime, 0);
		if(!hidden) drawParameter(panel, g, 220, 520, 10, 0, "startTime", startTime, 0);
		if(!hidden) drawParameter(panel, g, 200, 750, 10, 0, "addToCustomPopulation", addToCustomPopulation, 0);
		if(!hidden) drawParameter(panel, g, 220, 800, 10, 0, "population", null, 4096);
		if(!hidden) drawParameter(panel, g, 200, 1250, 10, 0, "pushProtocol", pushProtocol, 0);
		if(!hidden) drawParameter(panel, g, 200, 1300, 10, 0, "discardHangingEntities", discardHangingEntities, 0);
		if(!hidden) drawParameter(panel, g, 200, 1350, 10, 0, "onBeforeArrival", null, 4096);
		if(!hidden) drawParameter(panel, g, 200, 1400, 10, 0, "onAtExit", null, 4096);
		if(!hidden) drawParameter(panel, g, 200, 1500, 10, 0, "onExit", null, 4096);
		if(!hidden) drawParameter(panel, g, 200, 1450, 10, 0, "onDiscard", null, 4096);
	}

	@MireMexInternalCodegenAPI
	private void drawPlainVariables(Panel panel, Graphics2D g, boolean hidden)
	{
		if(!hidden) drawPlainVariable(panel, g, 220, 120, 10, 0, "RATE", RATE, true);
		if(!hidden) drawPlainVariable(panel, g, 220, 170, 10, 0, "INTERARRIVAL_TIME", INTERARRIVAL_TIME, true);
		if(!hidden) drawPlainVariable(panel, g, 220, 220, 10, 0, "RATE_SCHEDULE", RATE_SCHEDULE, true);
		if(!hidden) drawPlainVariable(panel, g, 220, 310, 10, 0, "ARRIVAL_SCHEDULE", ARRIVAL_SCHEDULE, true);
		if(!hidden) drawPlainVariable(panel, g, 220, 470, 10, 0, "MANUAL", MANUAL, true);
		if(!hidden) drawPlainVariable(panel, g, 220, 890, 10, 0, "LOCATION_XYZ", LOCATION_XYZ, true);
		if(!hidden) drawPlainVariable(panel, g, 220, 870, 10, 0, "LOCATION_NOT_SPECIFIED", LOCATION_NOT_SPECIFIED, true);
		if(!hidden) drawPlainVariable(panel, g, 220, 1110, 10, 0, "LOCATION_NODE", LOCATION_NODE, true);
		if(!hidden) drawPlainVariable(panel, g, 220, 1150, 10, 0, "LOCATION_ATTRACTOR", LOCATION_ATTRACTOR, true);
		if(!hidden) drawPlainVariable(panel, g, 220, 1010, 10, 0, "LOCATION_LATLON", LOCATION_LATLON, true);
		if(!hidden) drawPlainVariable(panel, g, 220, 1070, 10, 0, "LOCATION_GEO_PLACE", LOCATION_GEO_PLACE, true);
		if(!hidden) drawPlainVariable(panel, g, 220, 360, 10, 0, "DATABASE_ARRIVAL_TABLE", DATABASE_ARRIVAL_TABLE, true);
	}

	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel panel, Graphics2D g, boolean hidden)
	{
		if(!hidden) drawFunction(panel, g, 550, 100, 10, 0, "inject");
		if(!hidden) drawFunction(panel, g, 550, 140, 10, 0, "count");
		if(!hidden) drawFunction(panel, g, 550, 160, 10, 0, "countArrivals");
		if(!hidden) drawFunction(panel, g, 550, 300, 10, 0, "size");
		if(!hidden) drawFunction(panel, g, 550, 250, 10, 0, "remove");
	}

	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D g, boolean hidden, boolean embeddedObjectsHidden)
	{
		// Embedded objects are always hidden for the superclass drawing. The output port is drawn
		// here instead.
		super.drawModelElements(panel, g, hidden, true);
		drawOutputPort(panel, g, hidden, embeddedObjectsHidden);
		drawParameters(panel, g, hidden);
		drawPlainVariables(panel, g, hidden);
		drawFunctions(panel, g, hidden);
	}

	@MireMexInternalCodegenAPI
	private boolean inspectParameterAt(Panel panel, double x, double y, boolean hidden)
	{
		if(!hidden && modelElementContains(x, y, 200, 100))
		{
			panel.addInspect(200, 100, this, "arrivalType" );
			return true;
		}
		if(!hidden && modelElementContains(x, y, 230, 140))
		{
			panel.addInspect(230, 140, this, "rate" );
			return true;
		}
		if(!hidden && modelElementContains(x, y, 230, 240))
		{
			panel.addInspect(230, 240, this, "rateSchedule" );
			return true;
		}
		if(!hidden && modelElementContains(x, y, 230, 260))
		{
			panel.addInspect(230, 260, this, "modifyRate" );
			return true;
		}
		if(!hidden && modelElementContains(x, y, 230, 330))
		{
			panel.addInspect(230, 330, this, "arrivalSchedule" );
			return true;
		}
		if(!hidden && modelElementContains(x, y, 230, 430))
		{
			panel.addInspect(230, 430, this, "setAgentParametersFromDB" );
			return true;
		}
		if(!hidden && modelElementContains(x, y, 230, 380))
		{
			panel.addInspect(230, 380, this, "databaseTable" );
			return true;
		}
		if(!hidden && modelElementContains(x, y, 200, 550))
		{
			panel.addInspect(200, 550, this, "multipleEntitiesPerArrival" );
			return true;
		}
		if(!hidden && modelElementContains(x, y, 200, 600))
		{
			panel.addInspect(200, 600, this, "limitArrivals" );
			return true;
		}
		if(!hidden && modelElementContains(x, y, 200, 650))
		{
			panel.addInspect(200, 650, this, "maxArrivals" );
			return true;
		}
		if(!hidden && modelElementContains(x, y, 200, 850))
		{
			panel.addInspect(200, 850, this, "locationType" );
			return true;
		}
		if(!hidden && modelElementContains(x, y, 250, 970))
		{
			panel.addInspect(250, 970, this, "locationXYZInNetwork" );
			return true;
		}
		if(!hidden && modelElementContains(x, y, 200, 500))
		{
			panel.addInspect(200, 500, this, "enableCustomStartTime" );
			return true;
		}
		if(!hidden && modelElementContains(x, y, 220, 520))
		{
			panel.addInspect(220, 520, this, "startTime" );
			return true;
		}
		if(!hidden && modelElementContains(x, y, 200, 750))
		{
			panel.addInspect(200, 750, this, "addToCustomPopulation" );
			return true;
		}
		if(!hidden && modelElementContains(x, y, 200, 1250))
		{
			panel.addInspect(200, 1250, this, "pushProtocol" );
			return true;
		}
		if(!hidden && modelElementContains(x, y, 200, 1300))
		{
			panel.addInspect(200, 1300, this, "discardHangingEntities" );
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean inspectPlainVariableAt(Panel panel, double x, double y, boolean hidden)
	{
		if(!hidden && modelElementContains(x, y, 220, 120))
		{
			panel.addInspect(220, 120, this, "RATE" );
			return true;
		}
		if(!hidden && modelElementContains(x, y, 220, 170))
		{
			panel.addInspect(220, 170, this, "INTERARRIVAL_TIME" );
			return true;
		}
		if(!hidden && modelElementContains(x, y, 220, 220))
		{
			panel.addInspect(220, 220, this, "RATE_SCHEDULE" );
			return true;
		}
		if(!hidden && modelElementContains(x, y, 220, 310))
		{
			panel.addInspect(220, 310, this, "ARRIVAL_SCHEDULE" );
			return true;
		}
		if(!hidden && modelElementContains(x, y, 220, 470))
		{
			panel.addInspect(220, 470, this, "MANUAL" );
			return true;
		}
		if(!hidden && modelElementContains(x, y, 220, 890))
		{
			panel.addInspect(220, 890, this, "LOCATION_XYZ" );
			return true;
		}
		if(!hidden && modelElementContains(x, y, 220, 870))
		{
			panel.addInspect(220, 870, this, "LOCATION_NOT_SPECIFIED" );
			return true;
		}
		if(!hidden && modelElementContains(x, y, 220, 1110))
		{
			panel.addInspect(220, 1110, this, "LOCATION_NODE" );
			return true;
		}
		if(!hidden && modelElementContains(x, y, 220, 1150))
		{
			panel.addInspect(220, 1150, this, "LOCATION_ATTRACTOR" );
			return true;
		}
		if(!hidden && modelElementContains(x, y, 220, 1010))
		{
			panel.addInspect(220, 1010, this, "LOCATION_LATLON" );
			return true;
		}
		if(!hidden && modelElementContains(x, y, 220, 1070))
		{
			panel.addInspect(220, 1070, this, "LOCATION_GEO_PLACE" );
			return true;
		}
		if(!hidden && modelElementContains(x, y, 220, 360))
		{
			panel.addInspect(220, 360, this, "DATABASE_ARRIVAL_TABLE" );
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean inspectPortAt(Panel panel, double x, double y, boolean hidden, boolean embeddedObjectsHidden)
	{
		// The port is inspectable unless both flags hide it.
		if(embeddedObjectsHidden && hidden) return false;
		if(modelElementContains(x, y, 50, 50))
		{
			panel.addInspect(50, 50, this, "out");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double x, double y, int clicks, boolean hidden, boolean embeddedObjectsHidden)
	{
		// Parameters are checked before plain variables, then the port. The first hit wins.
		if(inspectParameterAt(panel, x, y, hidden)) return true;
		if(inspectPlainVariableAt(panel, x, y, hidden)) return true;
		if(inspectPortAt(panel, x, y, hidden, embeddedObjectsHidden)) return true;

		return super.onClickModelAt(panel, x, y, clicks, hidden, true);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> port) {
		if (port == out) {
			return "out";
		}
		return super.getNameOf(port);
	}

	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int id, int pickId, double panelX, double panelY) {
		switch (id) {
			// Clicking the open info panel hides it again.
			case iconInfoId:
				setCountersVisible(false);
				return false;
			case iconInfoButtonId:
				// The info button toggles the counter panel.
				if (!isCountersVisible()) {
					setCountersVisible(true);
				} else {
					setCountersVisible(false);
				}
				return false;
			case iconClickSensorId:
				// The click sensor consumes the click.
				return true;
		}
		return super.onShapeClick(id, pickId, panelX, panelY);
	}

	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int id) {
		switch (id) {
			case rootShapeGroupId:
				return emptyShapeGroup;
			case iconInfoId:
				return infoShapeGroup;
			case iconMnemonicId:
				return arrowShapeGroup;
			case iconIndicatorsId:
				return decoratorShapeGroup;
			case allShapesGroupId:
				return topLevelShapeGroup;
			default:
				return super.getShapeGroupContent(id);
		}
	}

	@MireMexInternalCodegenAPI
	public String getNameOfShape(int id) {
		switch (id) {
			case iconClickSensorId:
				return "iconClickSensor";
			case iconInfoOutId:
				return "iconInfoOut";
			case iconInfoId:
				return "iconInfo";
			case iconBackgroundId:
				return "iconBackground";
			case iconInfoButtonId:
				return "iconInfoButton";
			case iconInfoButtonLineId:
				return "iconInfoButtonLine";
			case polyline3Id:
				return "polyline3";
			case line2Id:
				return "line2";
			case line1Id:
				return "line1";
			case iconMnemonicId:
				return "iconMnemonic";
			case decoratorOutId:
				return "decoratorOut";
			case indicatorCouldNotExitId:
				return "indicatorCouldNotExit";
			case iconIndicatorsId:
				return "iconIndicators";
		}
		return super.getNameOfShape(id);
	}

	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int id) {
		switch (id) {
			case allShapesGroupId:
				return SHAPE_GROUP;
			case rootShapeGroupId:
				return SHAPE_GROUP;
			case iconClickSensorId:
				return SHAPE_ARC;
			case iconInfoOutId:
				return SHAPE_TEXT;
			case iconInfoId:
				return SHAPE_GROUP;
			case iconBackgroundId:
				return SHAPE_OVAL;
			case iconInfoButtonId:
				return SHAPE_POLYLINE;
			case iconInfoButtonLineId:
				return SHAPE_POLYLINE;
			case polyline3Id:
				return SHAPE_POLYLINE;
			case line2Id:
				return SHAPE_LINE;
			case line1Id:
				return SHAPE_LINE;
			case iconMnemonicId:
				return SHAPE_GROUP;
			case decoratorOutId:
				return SHAPE_OVAL;
			case indicatorCouldNotExitId:
				return SHAPE_OVAL;
			case iconIndicatorsId:
				return SHAPE_GROUP;
		}
		return super.getShapeType(id);
	}

	@MireMexInternalCodegenAPI
	public boolean isShapeVisible(int id) {
		switch (id) {
			case iconInfoId:
				return isCountersVisible();
			case decoratorOutId:
				// These indicators mirror the visibility of the output block's own shapes.
				return output.isShapeVisible(4);
			case indicatorCouldNotExitId:
				return output.isShapeVisible(5);
		}
		return super.isShapeVisible(id);
	}

	@MireMexInternalCodegenAPI
	public double getShapeX(int id, int pickId) {
		switch (id) {
			case iconClickSensorId:
				return 40;
			case iconInfoOutId:
				return 1;
			case iconInfoId:
				return 50;
			case iconBackgroundId:
				return 40;
			case iconInfoButtonId:
				return 36.5;
			case iconInfoButtonLineId:
				return 29;
			case polyline3Id:
				return 0;
			case line2Id:
				return -5;
			case line1Id:
				return -8;
			case iconMnemonicId:
				return 40;
			case decoratorOutId:
				return 0;
			case indicatorCouldNotExitId:
				return 0;
			case iconIndicatorsId:
				return 50;
		}
		return super.getShapeX(id, pickId);
	}

	@MireMexInternalCodegenAPI
	public double getShapeY(int id, int pickId) {
		switch (id) {
			case iconClickSensorId:
				return 50;
			case iconInfoOutId:
				return 0;
			case iconInfoId:
				return 50;
			case iconBackgroundId:
				return 50;
			case iconInfoButtonId:
				return 45.375;
			case iconInfoButtonLineId:
				return 45;
			case polyline3Id:
				return -5;
			case line2Id:
				return 2;
			case line1Id:
				return -1;
			case iconMnemonicId:
				return 51;
			case decoratorOutId:
				return 0;
			case indicatorCouldNotExitId:
				return 0;
			case iconIndicatorsId:
				return 50;
		}
		return super.getShapeY(id, pickId);
	}

	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int id, int pickId) {
		switch (id) {
			case iconClickSensorId:
				return null;
			case iconBackgroundId:
				return null;
			case iconInfoButtonId:
				return null;
			case iconInfoButtonLineId:
				return UtilitiesColor.white;
			case polyline3Id:
				return UtilitiesColor.white;
			case line2Id:
				return UtilitiesColor.white;
			case line1Id:
				return UtilitiesColor.white;
			case decoratorOutId:
				return null;
			case indicatorCouldNotExitId:
				return null;
		}
		return super.getShapeLineColor(id, pickId);
	}

	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int id, int pickId) {
		switch (id) {
			case iconInfoOutId:
				return UtilitiesColor.blue;
			case iconBackgroundId:
				// The background color changes once at least one agent has left through the port.
				return IndicatorColors.backgroundColor(out.count() > 0);
			case iconInfoButtonId:
				return IndicatorColors.infoButtonColor;
			case decoratorOutId:
				return IndicatorColors.outDecoratorColor;
			case indicatorCouldNotExitId:
				return IndicatorColors.couldNotExitColor;
		}
		return super.getShapeFillColor(id, pickId);
	}

	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int id, int pickId) {
		switch (id) {
			case iconClickSensorId:
				return LINE_STYLE_SOLID;
			case iconBackgroundId:
				return LINE_STYLE_SOLID;
			case iconInfoButtonId:
				return LINE_STYLE_SOLID;
			case iconInfoButtonLineId:
				return LINE_STYLE_SOLID;
			case polyline3Id:
				return LINE_STYLE_SOLID;
			case line2Id:
				return LINE_STYLE_SOLID;
			case line1Id:
				return LINE_STYLE_SOLID;
			case decoratorOutId:
				return LINE_STYLE_SOLID;
			case indicatorCouldNotExitId:
				return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle(id, pickId);
	}

	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int id, int pickId) {
		switch (id) {
			case polyline3Id:
				return 2;
			case line2Id:
				return 2;
			case line1Id:
				return 2;
			case decoratorOutId:
				return 0;
			case indicatorCouldNotExitId:
				return 3;
		}
		return super.getShapeLineWidth(id, pickId);
	}

	@MireMexInternalCodegenAPI
	public double getShapeLineDx(int id, int pickId) {
		switch (id) {
			case line2Id:
				return 0;
			case line1Id:
				return 6;
		}
		return super.getShapeLineDx(id, pickId);
	}

	@MireMexInternalCodegenAPI
	public double getShapeLineDy(int id, int pickId) {
		switch (id) {
			case line2Id:
				return -6;
			case line1Id:
				return 0;
		}
		return super.getShapeLineDy(id, pickId);
	}

	@MireMexInternalCodegenAPI
	public double getShapeWidth(int id, int pickId) {
		switch (id) {
			case iconClickSensorId:
				return 23;
			case iconBackgroundId:
				return 24;
			case decoratorOutId:
				return 8;
			case indicatorCouldNotExitId:
				return 12;
		}
		return super.getShapeWidth(id, pickId);
	}

	@MireMexInternalCodegenAPI
	public double getShapeHeight(int id, int pickId) {
		switch (id) {
			case iconClickSensorId:
				return 80;
			case iconBackgroundId:
				return 80;
			case decoratorOutId:
				return 80;
			case indicatorCouldNotExitId:
				return 20;
		}
		return super.getShapeHeight(id, pickId);
	}

	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int id, int pickId) {
		switch (id) {
			case iconClickSensorId:
				return 11.5;
			case iconBackgroundId:
				return 12;
			case decoratorOutId:
				return 4;
			case indicatorCouldNotExitId:
				return 6;
		}
		return super.getShapeRadiusX(id, pickId);
	}

	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int id, int pickId) {
		switch (id) {
			case iconClickSensorId:
				// The Y radius repeats the X radius, so these shapes are drawn as circles.
				return getShapeRadiusX(id, pickId);
			case iconBackgroundId:
				return getShapeRadiusX(id, pickId);
			case decoratorOutId:
				return getShapeRadiusX(id, pickId);
			case indicatorCouldNotExitId:
				return getShapeRadiusX(id, pickId);
		}
		return super.getShapeRadiusY(id, pickId);
	}

	@MireMexInternalCodegenAPI
	public double getShapeArcAngle(int id, int pickId) {
		switch (id) {
			case iconClickSensorId:
				return 5.061454830783556;
		}
		return super.getShapeArcAngle(id, pickId);
	}

	@MireMexInternalCodegenAPI
	public double getShapeArcStartAngle(int id, int pickId) {
		switch (id) {
			case iconClickSensorId:
				return -1.6580627893946132;
		}
		return super.getShapeArcStartAngle(id, pickId);
	}

	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int id, int pickId) {
		switch (id) {
			case iconInfoButtonId:
				return 6;
			case iconInfoButtonLineId:
				return 3;
			case polyline3Id:
				return 3;
		}
		return super.getShapeNPoints(id, pickId);
	}

	@MireMexInternalCodegenAPI
	public boolean isShapeClosed(int id, int pickId) {
		switch (id) {
			case iconInfoButtonId:
				return true;
		}
		return super.isShapeClosed(id, pickId);
	}

	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int id, int pickId) {
		switch (id) {
			case iconInfoButtonId:
				return infoButtonDx;
			case iconInfoButtonLineId:
				return infoButtonLineDx;
			case polyline3Id:
				return polylineDx;
		}
		return super.getShapePointsDx(id, pickId);
	}

	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int id, int pickId) {
		switch (id) {
			case iconInfoButtonId:
				return infoButtonDy;
			case iconInfoButtonLineId:
				return infoButtonLineDy;
			case polyline3Id:
				return polylineDy;
		}
		return super.getShapePointsDy(id, pickId);
	}

	@MireMexInternalCodegenAPI
	public Object getShapeText(int id, int pickId) {
		switch (id) {
			case iconInfoOutId:
				// Shows how many agents have passed the port.
				return out.count();
		}
		return super.getShapeText(id, pickId);
	}

	@MireMexInternalCodegenAPI
	public Font getShapeFont(int id, int pickId) {
		switch (id) {
			case iconInfoOutId:
				return labelFont;
		}
		return super.getShapeFont(id, pickId);
	}

	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int id, int pickId) {
		switch (id) {
			case iconInfoOutId:
				return ALIGNMENT_LEFT;
		}
		return super.getShapeTextAlignment(id, pickId);
	}

	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int id) {
		switch (id) {
			case rootShapeGroupId:
				return null;
		}
		return super.getPersistentShape(id);
	}

	public Source(Engine engine, Agent owner, AgentList<? extends Source> ownerPopulation) {
		super(engine, owner, ownerPopulation);
		// Both this constructor and instantiateBaseStructure_xjal create the output block. Each
		// call replaces the previous block.
		initOutput();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		
		//AGENT INSTANCES
		initOutput();
	}

	@MireMexInternalCodegenAPI
	private void initOutput() {
		output = createOutputBlock();
	}

	@MireMexInternalCodegenAPI
	private static void resetStaticCache() {
	}

	////////// CONSTRUCTORS //////////

	/**
	 * Default constructor.
	 */
	public Source()
	{
	}
	
	/**
	 * Initializes block with user-defined params.
	 */
	public Source(final ArrivalType arrivalType,
			final double rate,
			final Schedule<? extends Number> rateSchedule,
			final boolean modifyRate,
			final Schedule<Integer> arrivalSchedule,
			final boolean setAgentParametersFromDB,
			final TableInput databaseTable,
			final boolean multipleEntitiesPerArrival,
			final boolean limitArrivals,
			final long maxArrivals,
			final InitialLocationType locationType,
			final boolean locationXYZInNetwork,
			final boolean enableCustomStartTime,
			final double startTime,
			final boolean addToCustomPopulation,
			final boolean pushProtocol,
			final boolean discardHangingEntities
			)
	{
		// The parameter constructor assigns fields directly. It creates no output block and
		// triggers no reschedule.
		markParametersAreSet();
		this.arrivalType = arrivalType;
		this.rate = rate;
		this.rateSchedule = rateSchedule;
		this.modifyRate = modifyRate;
		this.arrivalSchedule = arrivalSchedule;
		this.setAgentParametersFromDB = setAgentParametersFromDB;
		this.databaseTable = databaseTable;
		this.multipleEntitiesPerArrival = multipleEntitiesPerArrival;
		this.limitArrivals = limitArrivals;
		this.maxArrivals = maxArrivals;
		this.locationType = locationType;
		this.locationXYZInNetwork = locationXYZInNetwork;
		this.enableCustomStartTime = enableCustomStartTime;
		this.startTime = startTime;
		this.addToCustomPopulation = addToCustomPopulation;
		this.pushProtocol = pushProtocol;
		this.discardHangingEntities = discardHangingEntities;
	}

	@MireMexInternalCodegenAPI
	private static void clearStaticCache() {
	}

	@MireMexInternalCodegenAPI
	@Override
	public void doCreate()
	{
		super.doCreate();
		// The count is cleared before the output block is created, so callbacks see zero arrivals.
		resetArrivalCount();
		// Parameters must reach the output block before it is created. The port is mapped only
		// once the block exists.
		initOutputParameters(output);
		createOutputEntities(output);
		// After mapping, connections to this block's port reach the embedded block's port.
		out.map((Port) output.out);
		setupInitialConditions_xjal(Source.class);
	}

		@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension agExt) {
		if ( agExt instanceof ExtAgentWithSpatialMetrics && agExt instanceof ExtWithSpaceType ) {
			ExtAgentWithSpatialMetrics agExtSpatial = ((ExtAgentWithSpatialMetrics)agExt);
			// 1/60 meters per second is one meter per minute.
			agExtSpatial.setSpeed(1/60., MPS);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart()
	{
		super.doStart();
		// Both events are started before the output block.
		arrival.start();
		reschedule.start();
		output.start();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onStartup()
	{
		super.onStartup();
		// The arrival schedule is checked for the absence of units even when another arrival type
		// is active.
		validateScheduleNoUnits(arrivalSchedule, "arrivalSchedule");
		// A table is required for the DB arrival type, or when agent parameters come from the DB
		// in any mode except MANUAL. scheduleNextArrival reads it without a null check.
		if (arrivalType == DATABASE_ARRIVAL_TABLE || (setAgentParametersFromDB && arrivalType != MANUAL)) {
			if (databaseTable == null) {
				error(Messages.get(Messages.VALUE_IS_NULL, "Database table"));
			}
			// The whole table is loaded only when rows are taken for parameters without an arrival
			// limit. In that case scheduleNextArrival may wrap to the first row.
			if (arrivalType != DATABASE_ARRIVAL_TABLE && !limitArrivals) {
				databaseTable.loadAll();
			}
		}
		// The first arrival is scheduled only after the table checks, because scheduling may
		// already consume a row.
		scheduleNextArrival();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		resetArrivalCount();
	}

	@MireMexInternalCodegenAPI
	private void resetArrivalCount() {
		arrivalCount = 0;
	}

	/**
	 * Computes the absolute time of the next arrival and restarts the arrival event to it. Every
	 * path that can change arrival timing calls this, including setters, startup, each arrival,
	 * the reschedule event and agent exit in pull mode. An infinite time leaves the event with no
	 * finite occurrence, so no further automatic arrivals happen.
	 */
	private void scheduleNextArrival()
	{
		// The arrival limit is enforced only here, by not restarting the event. It is ignored for
		// DB-driven parameters, the DB arrival table and MANUAL mode. With maxArrivals 3, the
		// event is no longer restarted once arrivalCount reaches 3, and it keeps its last state.
		if (!limitArrivals || setAgentParametersFromDB || arrivalType == DATABASE_ARRIVAL_TABLE
				|| arrivalType == MANUAL || arrivalCount < maxArrivals) {
		// Despite its name, dt ends up holding an absolute model time, not a gap. It stays
		// infinite when no arrival can be computed, for example with a zero rate, MANUAL mode or
		// an exhausted table.
		double dt = Double.POSITIVE_INFINITY;
		// Only the first arrival uses the custom start time as its base, converted to model time
		// units. All later arrivals are counted from the current time. For RATE this makes the
		// first arrival land at startTime plus one random gap, not exactly at startTime.
		double time = arrivalCount == 0 && enableCustomStartTime ? startTime(getModelTimeUnits()) : time();
		switch (arrivalType) {
		case RATE:
			RateUnits ru = PER_SECOND;
			double rate = this.rate(ru);
			{
				double converted_rate = toModelRate(rate, ru);
				// A rate of zero or below draws no gap, so dt stays infinite and arrivals stop
				// until the rate is changed. With 2 per second and model time in seconds, the mean
				// gap is 0.5.
				if(converted_rate > 0) dt = exponential(converted_rate);
			}
			// Turns the drawn gap into an absolute time. An infinite gap stays infinite.
			dt = time + dt;
			break;
		case INTERARRIVAL_TIME:
		{
			// The interarrival expression is evaluated once per scheduled arrival and read in
			// model time units. Its default is a fresh exponential draw with a mean of one second.
			dt = interarrivalTime(getModelTimeUnits());
			dt = time + dt;
			break;
		}
		case RATE_SCHEDULE:
			try {
				// The schedule is read at the base time, so with a custom start time the first
				// rate is taken at startTime. A null schedule or a null value raises
				// NullPointerException, which is caught below and reported as a null rate
				// schedule.
				double modelRate = ((Number)rateSchedule.getValue(time)).doubleValue();
				// A schedule that carries units must carry rate units. Its value is converted to a
				// model rate. A schedule without units is taken as already being in model rate.
				if (rateSchedule instanceof ScheduleWithUnits) {
					ScheduleWithUnits sched = ((ScheduleWithUnits)rateSchedule);
					if(!(sched.getUnits() instanceof RateUnits)) {
						error("Invalid units for rate schedule: %s", sched.getUnits().getName());
					}
					modelRate = toModelRate(modelRate, (RateUnits) sched.getUnits());
				}
				// The model rate is converted to the expression's units, which are per second,
				// passed through rateExpression, and converted back. The default expression
				// returns its argument unchanged.
				if (modifyRate) {
					ru = getUnitsForCodeOf_rateExpression();
					modelRate = toModelRate(rateExpression(toRateUnits(modelRate, ru), ru), ru);
				}
				if (modelRate > 0) dt = exponential(modelRate);
				// If the schedule changes value before the drawn arrival, the reschedule event
				// fires at the change time and draws a new gap under the new rate. Because
				// exponential gaps are memoryless, discarding the pending draw is consistent.
				double changeTime = rateSchedule.getTimeOfNextValue(time);
				// When no gap was drawn because the rate was not positive, dt is infinite and any
				// finite change time triggers a reschedule. This is how arrivals resume after a
				// zero-rate period.
				if (changeTime < time() + dt) {
					reschedule.restartTo(changeTime);
				}
				dt = time + dt;
			}
			catch (NullPointerException e) {
				// Covers both a null schedule and a null value read from it.
				error(Messages.get(Messages.VALUE_IS_NULL, "Rate schedule"));
			}
			break;
		case ARRIVAL_SCHEDULE:
			try {
				// On the first arrival, a schedule entry lying exactly at the base time is used as
				// is. Without this, getTimeOfNextValue would skip past an entry at time zero or at
				// startTime.
				if (arrivalCount == 0 && arrivalSchedule.getTimeOfValue(time) == time) {
					dt = time;
				} else {
					// Each later call jumps to the next schedule entry after the base time, so
					// each entry gives one arrival event. The number of agents comes from the
					// schedule value when the event fires.
					dt = arrivalSchedule.getTimeOfNextValue(time);
				}
			} catch (NullPointerException e) {
				error(Messages.get(Messages.VALUE_IS_NULL, "Arrival schedule"));
			}
			break;
		case DATABASE_ARRIVAL_TABLE:
			// Each scheduling step consumes one table row. When the table runs out, dt stays
			// infinite and arrivals end.
			if (databaseTable.next()) {
				double arrivalDT = getArrivalDateTime();
				// Rows dated before now are tolerated only before the first arrival. They are
				// skipped so a table starting earlier than the model start does not burst.
				if (arrivalDT < time()) {
					if (arrivalCount == 0) {
						// Skips stale rows until the first one dated now or later. If none exists,
						// the check below leaves dt infinite.
						while (databaseTable.next()) {
							arrivalDT = getArrivalDateTime();
							if (arrivalDT >= time()) {
								break;
							}
						}
					}
					else {
						// After the first arrival, a row dated in the past means the table is out
						// of order. This is reported as a model error.
						errorInModel("Arrival table should be sorted by arrival date in increasing order."
								+ " Please use Database View on the table with ordering.");
					}
				}
				// A row dated exactly now is accepted, so that arrival happens at the current
				// time.
				if (arrivalDT >= time()) {
					dt = arrivalDT;
				}
			}
			break;
		case MANUAL:
			// MANUAL never schedules an arrival. Agents enter only through inject calls.
			break;
		default:
			error(Messages.get(Messages.UNKNOWN_ARRIVAL_TYPE, arrivalType));
		}
		// Parameters from the DB need one row per scheduled arrival, so a row is consumed only
		// when an arrival was actually scheduled.
		if (dt < Double.POSITIVE_INFINITY && setAgentParametersFromDB && arrivalType != DATABASE_ARRIVAL_TABLE) {
			boolean anotherAgentLoaded = databaseTable.next();
				// Without an arrival limit, the table wraps to its first row and rows are reused
				// cyclically. With a limit, running out of rows stops arrivals.
				if(!anotherAgentLoaded && !limitArrivals) {
					anotherAgentLoaded = databaseTable.first();
				}
			// No row means no agent parameters, so the arrival is cancelled.
			if (!anotherAgentLoaded) {
				dt = Double.POSITIVE_INFINITY;
			}
		}
		// Also used when dt is infinite, which cancels any pending arrival instead of leaving a
		// stale one in place.
		arrival.restartTo(dt);
		}
	}

	/**
	 * Creates a representing string (full block path and name and block type)
	 */
	public @Override String toString()
	{
		String text = getFullName() + ": Source\n" + Messages.get(Messages.ARRIVALS_HEADER);
		switch (arrivalType)
		{
		case RATE:
			RateUnits ru = PER_SECOND;
			text += Messages.get(Messages.RATE_DESCRIPTION)
				+ format(rate(ru)) + " "
				+ ru.getName() + "\n";
			break;

		case INTERARRIVAL_TIME:
			text += Messages.get(Messages.INTERARRIVAL_TIME_DESCRIPTION);
			break;

		case RATE_SCHEDULE:
			text += Messages.get(Messages.RATE_SCHEDULE_DESCRIPTION);
			break;

		case ARRIVAL_SCHEDULE:
			text += Messages.get(Messages.ARRIVAL_SCHEDULE_DESCRIPTION);
			break;

		case MANUAL:
			text += Messages.get(Messages.MANUAL_DESCRIPTION);
			break;

		default:
			break;
		}

		// The limit line is left out in MANUAL mode, since arrivals there are never scheduled.
		if (limitArrivals && arrivalType != MANUAL) {
			text += Messages.get(Messages.MAX_ARRIVALS_DESCRIPTION) + format(maxArrivals) + "\n";
		}

		text += Messages.get(Messages.OUTPUT_DESCRIPTION) + out;
		return text;
	}

	/**
	 * Generates specified number of entities on the output port.
	 *
	 * @param numberOfEntities number of entities that should be generated/injected to the out port
	 */
	public void inject(int numberOfEntities) {
		// lastInjectTime is set only when the network is empty. It therefore marks the time of the
		// inject that started the batch now waiting.
		if(output.size() == 0) {
			lastInjectTime = time();
		}
		else {
			// Only in pull mode with discarding: waiting agents from an earlier time are removed
			// before new ones enter. Agents injected at the same time are kept together.
			if (lastInjectTime != time() && isDiscardingHangingEntities())
				output.removeAllAgents();
		}

		// Each agent is produced by newEntity, which can be overridden, and handed to the output
		// block. Non-positive counts inject nothing.
		for(int i = 0; i < numberOfEntities; ++i) {
			Agent agent = newEntity();
			((Enter) output).take(agent);
		}

	}

	/**
	 * Gets total number of entities injected.
	 *
	 * @return number of entities injected
	 */
	public long count() {
		// Counts agents injected, not arrival events. For example, 3 arrivals of 4 agents each
		// give 12.
		return output.count();
	}

	/**
	 * Gets total number of arrivals.
	 *
	 * @return number of arrivals
	 */
	public long countArrivals() {
		// Counts arrival events only. inject calls made outside an arrival do not change it.
		return arrivalCount;
	}

	@MireMexInternalAPI
	public static void initializeNewEntity(Agent agent, AgentList<?> out, FlowchartBlock flowchartBlock) {
		// Agents that already have an owner are left untouched, so calling this again has no
		// effect.
		if (agent.getOwner() != null) return;
		// The representative block, not the given one, becomes owner and supplies the entry time.
		flowchartBlock = flowchartBlock.getFlowchartBlockRepresentative(agent);
		try {
			// Without a population the agent is created and started inside the flowchart block.
			// Otherwise it moves into the given population.
			if(out == null) {
				agent.createAndStart(flowchartBlock);
			}
			else {
				agent.goToPopulation(out);
			}
			
			// Records the time the agent entered the flowchart and flags the agent's process-model
			// extension.
			EntityExtension ext = ((EntityExtension) agent.ext(ExtensionKeys.PROCESS_MODEL));
			ext.flowchartEntryTime = flowchartBlock.time();
			ext.setFlagged();
		}
		catch (Exception e) {
			// Any failure, including a missing extension, is rethrown as a block error.
			throw flowchartBlock.error(e, "Error when trying to initialize new agent");
		}
	}

	/**
	 * Returns number of entities currently in the network.
	 *
	 * @return number of entities currently in the network
	 */
	public int size() {
		return output.size();
	}

	private boolean isDiscardingHangingEntities() {
		// Discarding applies only in pull mode. In push mode the option has no effect on inject.
		return !pushProtocol && discardHangingEntities;
	}

	/**
	 * Removes and releases agent for further flowchart transformations.
	 * 
	 * @param agent to release
	 */
	@Override
	public T remove(Agent agent) {
		return remove(agent, null);
	}

	@Override
	@MireMexInternalAPI
	public FlowchartActivityType defaultAgentActivityType() {
		return FlowchartActivityType.WAIT;
	}

	/**
	 * Removes agent from network.
	 * 
	 * @param agent agent to remove
	 * @param caller block that triggered removal (null to ignore)
	 * @return entity removed
	 */
	@MireMexInternalAPI
	public T remove(Agent agent, FlowchartBlock caller) {
		return output.remove(agent, caller);
	}
	
	/**
	 * The default arrivalDate returns null, so the DB arrival table mode requires arrivalDate to
	 * be overridden. Otherwise the first table row raises an error.
	 */
	private double getArrivalDateTime() {
		Date arrivalDate = arrivalDate();
		if (arrivalDate == null) {
			error(Messages.get(Messages.VALUE_IS_NULL, "Arrival date"));
		}
		// Converts the calendar date to model time for comparison with time().
		return dateToTime(arrivalDate);
	}

	@Override
	@MireMexInternalCodegenAPI
	public int getViewAreas(Map<String, ViewArea> views) {
		if(views != null) {
			views.put("_origin_VA", _origin_VA);
		}
		// The map may be null when only the number of view areas is needed. The count includes
		// this block's origin view.
		return 1+super.getViewAreas(views);
	}

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined()
	{
		return false;
	}

	@Override
	public List<Object> getEmbeddedObjects() {
		List<Object> list = super.getEmbeddedObjects();
		// The superclass may return null, so a new list is started to hold the output block.
		if(list == null) list = new LinkedList<Object>();
		list.add(output);
		return list;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent embeddedAgent) {
		return super.isEmbeddedAgentPresentationVisible(embeddedAgent);
	}

	@MireMexInternalCodegenAPI
	private static double[] createInfoButtonDx()
	{
		return new double[] {0.0,
		0.0,
		-2.875,
		-4.875,
		-6.375,
		-7.25,
		};
	}

	@MireMexInternalCodegenAPI
	private static double[] createInfoButtonDy()
	{
		return new double[] {0.0,
		-6.875,
		-5.5,
		-3.875,
		-2.0,
		0.0,
		};
	}

	@MireMexInternalCodegenAPI
	private static double[] createInfoButtonLineDx()
	{
		return new double[] {0.0,
		7.0,
		7.0,
		};
	}

	@MireMexInternalCodegenAPI
	private static double[] createInfoButtonLineDy()
	{
		return new double[] {0.0,
		0.0,
		-6.0,
		};
	}

	@MireMexInternalCodegenAPI
	private static double[] createPolylineDx()
	{
		return new double[] {0.0,
		4.0,
		0.0,
		};
	}

	@MireMexInternalCodegenAPI
	private static double[] createPolylineDy()
	{
		return new double[] {0.0,
		4.0,
		8.0,
		};
	}

	@Override
	public List<? extends Source> agentsInRange(double radius) { return super.agentsInRange(radius); }

	@Override
	public AgentList<? extends Source> getPopulation()
	{
		return super.getPopulation();
	}

	@Override	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(EventOriginator eo)
	{
		// Arrival and reschedule events are not logged to the database.
		if ( eo==arrival ) return false;
		if ( eo==reschedule ) return false;
		return super.isLoggingToDB(eo);
	}

	@Override	@MireMexInternalCodegenAPI
	public void onDestroy()
	{
		arrival.onDestroy();
		reschedule.onDestroy();
		out.onDestroy();
		output.onDestroy();
		// The table is closed only if one was set.
		if ( databaseTable!=null ) databaseTable.close();
		super.onDestroy();
	}

	public Split get_Split() {
		return (getOwner() instanceof Split) ? (Split) getOwner() : null;
	}
	public Batch get_Batch() {
		return (getOwner() instanceof Batch) ? (Batch) getOwner() : null;
	}
	public Assembler get_Assembler() {
		return (getOwner() instanceof Assembler) ? (Assembler) getOwner() : null;
	}
}
