/*
 * Builds a pedestrian-generating block out of five embedded blocks whose outputs all end in
 * pedEnter, and pedEnter feeds the out port. Each setter stores a parameter and pushes it into the
 * embedded blocks, and doCreate copies every parameter in through the configure methods before it
 * creates and wires those blocks. Without groups, only source uses the chosen arrival type. With
 * groups, only groupSource does: its pedestrians go to the assembler, and beginGroup schedules
 * AddGroupMemberEvent firings that add members until the sampled size is reached. The maps
 * groupConfs and agentGroups carry group state between these callbacks, and the remaining code
 * draws the icon and the inspection panel by shape ID.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Port;
import com.miremex.engine.RateUnits;
import com.miremex.engine.Schedule;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Ground;
import com.miremex.engine.markup.TargetLine;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeArc;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.Source;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * {@code PedSource} block generates new pedestrians or groups of pedestrians in the model.
 *
 * @param <T> Generated pedestrian agent type.
 */
public class PedSource<T extends Agent> extends PedBlock_xjal {

  /**
   * Location type.
   */
  public PedConstants.LocationType locationType;

  /**
   * Arrival type.
   */
  public PedConstants.ArrivalType arrivalType;

  /**
   * Arrival rate, per hour.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.PER_HOUR)
  public double rate;

  /**
   * Rate schedule.
   */
  public Schedule<? extends Number> rateSchedule;

  /**
   * Passed to the embedded sources as their {@code modifyRate} parameter.
   */
  public boolean modifyRate;

  /**
   * Arrival schedule.
   */
  public Schedule<Integer> arrivalSchedule;

  /**
   * Whether the number of arrivals is limited by {@link #maxArrivals}.
   */
  public boolean limitArrivals;

  /**
   * Maximum number of arrivals.
   */
  public long maxArrivals;

  /**
   * Whether pedestrians are generated in groups.
   */
  public boolean createGroups;

  /**
   * Group formation.
   */
  public PedConstants.GroupFormation groupFormation;

  /**
   * Service group behavior.
   */
  public PedConstants.ServiceGroupBehaviorType serviceGroupBehavior;

  /**
   * Solid cancelling setting of the generated groups.
   */
  public boolean solidCancelling;

  /**
   * Whether generated pedestrians are added to the population returned by {@link #population}.
   */
  public boolean addToCustomPopulation;

  /**
   * Holds this class's parameter names after the parent's names. It is filled on the first
   * getParameterNames call and, being static, is shared by every instance of the block.
   */
  @MireMexInternalCodegenAPI
  private static String[] parameterNamesCache;

  /**
   * Aliases of the PedConstants values, so models and the drawPlainVariables panel can refer to
   * them through this class. LOCATION_LINE, RATE, GROUP_FORMATION_SWARM and SGB_INDIVIDUAL_SERVING
   * are the ones returned by the default-value methods below.
   */
  public static final PedConstants.LocationType LOCATION_POINT = PedConstants.LocationType.POINT;
  public static final PedConstants.LocationType LOCATION_LINE = PedConstants.LocationType.LINE;
  public static final PedConstants.ArrivalType RATE = PedConstants.ArrivalType.RATE;
  public static final PedConstants.ArrivalType INTERARRIVAL_TIME = PedConstants.ArrivalType.INTERARRIVAL_TIME;
  public static final PedConstants.ArrivalType RATE_SCHEDULE = PedConstants.ArrivalType.RATE_SCHEDULE;
  public static final PedConstants.ArrivalType ARRIVAL_SCHEDULE = PedConstants.ArrivalType.ARRIVAL_SCHEDULE;
  public static final PedConstants.ArrivalType MANUAL = PedConstants.ArrivalType.MANUAL;
  public static final PedConstants.GroupFormation GROUP_FORMATION_SWARM = PedConstants.GroupFormation.SWARM;
  public static final PedConstants.GroupFormation GROUP_FORMATION_CHAIN = PedConstants.GroupFormation.CHAIN;
  public static final PedConstants.GroupFormation GROUP_FORMATION_FRONT = PedConstants.GroupFormation.FRONT;
  public static final PedConstants.LocationType LOCATION_AREA = PedConstants.LocationType.AREA;
  public static final PedConstants.ServiceGroupBehaviorType SGB_INDIVIDUAL_SERVING = PedConstants.ServiceGroupBehaviorType.INDIVIDUAL_SERVING;
  public static final PedConstants.ServiceGroupBehaviorType SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE = PedConstants.ServiceGroupBehaviorType.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE;
  public static final PedConstants.ServiceGroupBehaviorType SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA = PedConstants.ServiceGroupBehaviorType.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA;


  /**
   * Parameter default value.
   */
  @MireMexInternalCodegenAPI
  public PedConstants.LocationType _locationType_DefaultValue_xjal() {
    // setParametersToDefaultValues uses this value, so a block left at its defaults has
    // locationType LOCATION_LINE.
    return LOCATION_LINE;
  }

  /**
   * Parameter setter.
   *
   * @param value new value.
   */
  public void set_locationType(PedConstants.LocationType value) {
    // Compares by identity, so setting the current value again returns without touching pedEnter
    // and without calling onChange. The old value is captured before the assignment so that the
    // change hook receives it.
    if (value == this.locationType) return;
    PedConstants.LocationType oldValue = this.locationType;
    this.locationType = value;
    onChange_locationType_xjal (oldValue);
    // onChange runs only after the embedded block has been updated, so any reaction to it already
    // sees pedEnter holding the new location type.
    onChange();
  }

  /**
   * Is being called when {@code locationType} is changed.
   */
  protected void onChange_locationType () {
    // Passes the current value as the oldValue argument. The _xjal hook never reads that argument
    // and only pushes locationType to pedEnter again, so calling this resyncs pedEnter after the
    // field was written directly, for example by setParameter with useSetter false.
    onChange_locationType_xjal (locationType);
  }

  /**
   * Is being called when {@code locationType} is changed.
   *
   * @param oldValue old value
   */
  @MireMexInternalCodegenAPI
  protected void onChange_locationType_xjal (PedConstants.LocationType oldValue ) {
    // Only pedEnter receives locationType. configureSource and configureGroupSource leave the
    // sources' own locationType at the Source default, and this parameter never reaches them.
    pedEnter.set_locationType (locationType);
    pedEnter.set_locationType (locationType);
  }

  /**
   * Target line where pedestrians appear.
   *
   * @param self pedestrian.
   * @return target line.
   */
  public TargetLine locationLine(T self) {
    // The location callbacks default to null or 0. pedEnter's anonymous subclass forwards to them
    // through resolveLocationLine and its sibling helpers, so a model overrides these methods on
    // PedSource to supply the line, ground, point or area for each pedestrian.
    return null;
  }

  /**
   * Ground where pedestrians appear.
   *
   * @param self pedestrian.
   * @return ground.
   */
  public Ground ground(T self) {
    // Null unless overridden. pedEnter reaches it through resolveGround, which passes the value on
    // unchanged.
    return null;
  }

  /**
   * X coordinate where pedestrians appear.
   *
   * @param self pedestrian.
   * @return x coordinate.
   */
  public double locationX(T self) {
    // The point location defaults to x 0. resolveLocationX passes the value on as is, with no unit
    // conversion, unlike the speed and diameter helpers.
    return 0;
  }

  /**
   * Y coordinate where pedestrians appear.
   *
   * @param self pedestrian.
   * @return y coordinate.
   */
  public double locationY(T self) {
    // The point location defaults to y 0. It is reached through resolveLocationY and, like
    // locationX, is passed on without any unit conversion.
    return 0;
  }

  /**
   * Area where pedestrians appear.
   *
   * @param self pedestrian.
   * @return area.
   */
  public AreaNode locationArea(T self) {
    // Null unless overridden. pedEnter reaches it through resolveLocationArea.
    return null;
  }

  /**
   * Parameter default value.
   */
  @MireMexInternalCodegenAPI
  public PedConstants.ArrivalType _arrivalType_DefaultValue_xjal() {
      // With the rate default of 1000, a block left at its defaults generates single pedestrians
      // through source at 1000 per hour.
      return RATE;
  }

  /**
   * Parameter setter.
   *
   * @param value new value.
   */
  public void set_arrivalType(PedConstants.ArrivalType value) {
    if (value == this.arrivalType) return;
    PedConstants.ArrivalType oldValue = this.arrivalType;
    this.arrivalType = value;
    // Unlike most setters, the hook here depends on two fields. arrivalType and createGroups
    // together decide which embedded source receives the arrival type.
    onChange_arrivalType_xjal (oldValue);
    onChange();
  }

  /**
   * Is being called when {@code arrivalType} is changed.
   */
  protected void onChange_arrivalType () {
    onChange_arrivalType_xjal (arrivalType);
  }

  /**
   * Is being called when {@code arrivalType} is changed.
   *
   * @param oldValue old value
   */
  @MireMexInternalCodegenAPI
  protected void onChange_arrivalType_xjal (PedConstants.ArrivalType oldValue ) {
    // Exactly one source gets the real arrival type. With createGroups false, source gets
    // arrivalType.getSourceType() and groupSource gets MANUAL; with createGroups true the roles
    // swap. For example, RATE with groups on leaves source in MANUAL while groupSource generates
    // at the rate. A null arrivalType throws NullPointerException at getSourceType.
    source.set_arrivalType (createGroups ? Source.ArrivalType.MANUAL : arrivalType.getSourceType());
    groupSource.set_arrivalType (createGroups ? arrivalType.getSourceType() : Source.ArrivalType.MANUAL);
    source.set_arrivalType (createGroups ? Source.ArrivalType.MANUAL : arrivalType.getSourceType());
    groupSource.set_arrivalType (createGroups ? arrivalType.getSourceType() : Source.ArrivalType.MANUAL);
  }

  /**
   * Parameter default value.
   */
  @MireMexInternalCodegenAPI
  public double _rate_DefaultValue_xjal() {
      // The default is per hour, matching getUnitsOf_rate. It is converted before it reaches the
      // sources, so 1000 per hour becomes about 0.278 per second.
      return 1000;
  }

  /**
   * Returns parameter value.
   *
   * @param units units.
   * @return parameter value.
   */
  public double rate(RateUnits units) {
    // The field is stored in per-hour units and converted only when read.
    // rate(RateUnits.PER_SECOND) with the default 1000 returns 1000 / 3600, about 0.278.
    return PER_HOUR.convertTo(rate, units);
  }

  /**
   * Parameter setter.
   *
   * @param value new value.
   * @param units units.
   */
  public void set_rate(double value, RateUnits units) {
    // Converts to per hour first, so that the equality check and the stored field both use one
    // unit. set_rate(1, PER_SECOND) stores 3600.
    set_rate(units.convertTo(value, PER_HOUR));
  }

  /**
   * Parameter setter.
   *
   * @param value new value.
   */
  public void set_rate(double value) {
    // Exact double comparison. A value that differs only by rounding still counts as a change and
    // is propagated again.
    if (value == this.rate) return;
    double oldValue = this.rate;
    this.rate = value;
    onChange_rate_xjal (oldValue);
    onChange();
  }

  /**
   * Is being called when {@code rate} is changed.
   */
  protected void onChange_rate () {
    onChange_rate_xjal (rate);
  }

  /**
   * Is being called when {@code rate} is changed.
   *
   * @param oldValue old value
   */
  @MireMexInternalCodegenAPI
  protected void onChange_rate_xjal (double oldValue ) {
    // Both sources receive the rate in per-second units, whichever of them is currently active, so
    // toggling createGroups later needs no separate rate resync.
    source.set_rate (rate(RateUnits.PER_SECOND), RateUnits.PER_SECOND);
    source.set_rate (rate(RateUnits.PER_SECOND));
    groupSource.set_rate (rate(RateUnits.PER_SECOND));
  }

  /**
   * The unit in which model code sees rate and the unit in which it is stored are both per hour.
   * The rate accessors convert relative to this unit.
   */
  @MireMexInternalCodegenAPI
  public RateUnits getUnitsForCodeOf_rate() {
    return PER_HOUR;
  }

  @MireMexInternalCodegenAPI
  public RateUnits getUnitsOf_rate() {
    return PER_HOUR;
  }
  
  /**
   * Interarrival time, if <b>Arrival type</b> is {@link #INTERARRIVAL_TIME}.
   *
   * @return interarrival time, in seconds.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
  public double interarrivalTime() {
    // The default draws a fresh exponential(3.6) sample on each call. interarrivalTime(TimeUnits)
    // treats the result as seconds, and the embedded sources reach it through
    // sourceInterarrivalTime and groupSourceInterarrivalTime.
    return exponential(3.6);
  }

  /**
   * Returns interarrival time.
   *
   * @param units units.
   * @return interarrival time.
   */
  public final double interarrivalTime(TimeUnits units) {
    // Treats the overridable sample as seconds and converts it. The method is final, so every
    // caller gets the same unit contract even when the sampling method is overridden.
    return TimeUnits.SECOND.convertTo(this.interarrivalTime(), units);
  }

  /**
   * Seconds is both the code-facing unit and the stored unit for interarrivalTime, consistent with
   * the conversion above.
   */
  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsForCodeOf_interarrivalTime() {
    return SECOND;
  }

  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsOf_interarrivalTime() {
    return SECOND;
  }

  /**
   * Parameter default value.
   */
  @MireMexInternalCodegenAPI
  public Schedule<? extends Number> _rateSchedule_DefaultValue_xjal() {
    // No schedule by default. Both sources receive null through configureSource and
    // configureGroupSource until a schedule is set.
    return null;
  }

  /**
   * Parameter setter.
   *
   * @param value new value.
   */
  public void set_rateSchedule(Schedule<? extends Number> value) {
    if (value == this.rateSchedule) return;
    Schedule<? extends Number> oldValue = this.rateSchedule;
    this.rateSchedule = value;
    // The hook runs before onChange, so both sources already hold the new schedule when onChange
    // reacts.
    onChange_rateSchedule_xjal (oldValue);
    onChange();
  }

  /**
   * Is being called when {@code rateSchedule} is changed.
   */
  protected void onChange_rateSchedule () {
    onChange_rateSchedule_xjal (rateSchedule);
  }

  /**
   * Is being called when {@code rateSchedule} is changed.
   *
   * @param oldValue old value
   */
  @MireMexInternalCodegenAPI
  protected void onChange_rateSchedule_xjal (Schedule<? extends Number> oldValue ) {
    // Unlike rate, the schedule is not converted. Both sources receive the same Schedule object
    // that this block holds.
    source.set_rateSchedule (rateSchedule);
    source.set_rateSchedule (rateSchedule);
    groupSource.set_rateSchedule (rateSchedule);
  }

  /**
   * Parameter default value.
   */
  @MireMexInternalCodegenAPI
  public boolean _modifyRate_DefaultValue_xjal() {
      // Off by default, and this value is copied into both sources in doCreate.
      return false;
  }

  /**
   * Parameter setter.
   *
   * @param value new value.
   */
  public void set_modifyRate(boolean value) {
    if (value == this.modifyRate) return;
    boolean oldValue = this.modifyRate;
    this.modifyRate = value;
    onChange_modifyRate_xjal (oldValue);
    onChange();
  }

  /**
   * Is being called when {@code modifyRate} is changed.
   */
  protected void onChange_modifyRate () {
    onChange_modifyRate_xjal (modifyRate);
  }

  /**
   * Is being called when {@code modifyRate} is changed.
   *
   * @param oldValue old value
   */
  @MireMexInternalCodegenAPI
  protected void onChange_modifyRate_xjal (boolean oldValue ) {
    // Both sources receive the flag. Each source's anonymous subclass forwards its rateExpression
    // calls back to this block, so one override here serves both.
    source.set_modifyRate (modifyRate);
    source.set_modifyRate (modifyRate);
    groupSource.set_modifyRate (modifyRate);
  }

  /**
   * Rate expression used by the embedded sources; by default returns its argument.
   *
   * @param time argument of the expression.
   * @return value of the expression.
   */
  public double rateExpression(double time) {
    // The default is the identity, so a rate expression that is not overridden returns its
    // argument unchanged, for example 5.0 for 5.0.
    return time;
  }

  /**
   * Parameter default value.
   */
  @MireMexInternalCodegenAPI
  public Schedule<Integer> _arrivalSchedule_DefaultValue_xjal() {
    // No arrival schedule by default; null is what both sources receive until a schedule is set.
    return null;
  }

  /**
   * Parameter setter.
   *
   * @param value new value.
   */
  public void set_arrivalSchedule(Schedule<Integer> value) {
    if (value == this.arrivalSchedule) return;
    Schedule<Integer> oldValue = this.arrivalSchedule;
    this.arrivalSchedule = value;
    onChange_arrivalSchedule_xjal (oldValue);
    onChange();
  }

  /**
   * Is being called when {@code arrivalSchedule} is changed.
   */
  protected void onChange_arrivalSchedule () {
    onChange_arrivalSchedule_xjal (arrivalSchedule);
  }

  /**
   * Is being called when {@code arrivalSchedule} is changed.
   *
   * @param oldValue old value
   */
  @MireMexInternalCodegenAPI
  protected void onChange_arrivalSchedule_xjal (Schedule<Integer> oldValue ) {
    // As with rateSchedule, both sources share the one Schedule instance instead of each getting a
    // copy made here.
    source.set_arrivalSchedule (arrivalSchedule);
    source.set_arrivalSchedule (arrivalSchedule);
    groupSource.set_arrivalSchedule (arrivalSchedule);
  }

  /**
   * Parameter default value.
   */
  @MireMexInternalCodegenAPI
  public boolean _limitArrivals_DefaultValue_xjal() {
      // Off by default. toString reports maxArrivals only when this flag is true and the arrival
      // type is not MANUAL.
      return false;
  }

  /**
   * Parameter setter.
   *
   * @param value new value.
   */
  public void set_limitArrivals(boolean value) {
    if (value == this.limitArrivals) return;
    boolean oldValue = this.limitArrivals;
    this.limitArrivals = value;
    onChange_limitArrivals_xjal (oldValue);
    onChange();
  }

  /**
   * Is being called when {@code limitArrivals} is changed.
   */
  protected void onChange_limitArrivals () {
    onChange_limitArrivals_xjal (limitArrivals);
  }

  /**
   * Is being called when {@code limitArrivals} is changed.
   *
   * @param oldValue old value
   */
  @MireMexInternalCodegenAPI
  protected void onChange_limitArrivals_xjal (boolean oldValue ) {
    // Both sources receive the flag, and set_maxArrivals does the same for the count, so whichever
    // source carries the arrival type sees the same limit.
    source.set_limitArrivals (limitArrivals);
    source.set_limitArrivals (limitArrivals);
    groupSource.set_limitArrivals (limitArrivals);
  }

  /**
   * Parameter default value.
   */
  @MireMexInternalCodegenAPI
  public long _maxArrivals_DefaultValue_xjal() {
      // Only consulted together with limitArrivals, which defaults to false.
      return 1000;
  }

  /**
   * Parameter setter.
   *
   * @param value new value.
   */
  public void set_maxArrivals(long value) {
    if (value == this.maxArrivals) return;
    long oldValue = this.maxArrivals;
    this.maxArrivals = value;
    onChange_maxArrivals_xjal (oldValue);
    onChange();
  }

  /**
   * Is being called when {@code maxArrivals} is changed.
   */
  protected void onChange_maxArrivals () {
    onChange_maxArrivals_xjal (maxArrivals);
  }

  /**
   * Is being called when {@code maxArrivals} is changed.
   *
   * @param oldValue old value
   */
  @MireMexInternalCodegenAPI
  protected void onChange_maxArrivals_xjal (long oldValue ) {
    // The count is passed to both sources as a long, unconverted, just as it is stored here.
    source.set_maxArrivals (maxArrivals);
    source.set_maxArrivals (maxArrivals);
    groupSource.set_maxArrivals (maxArrivals);
  }

  /**
   * Creates a new pedestrian agent.
   *
   * @return new agent.
   */
  public Agent newPed() {
    // Every pedestrian is built here: both sources call it through createPedForSource and
    // createPedForGroupSource, and on_AddGroupMemberEvent_xjal casts the result to T. A model
    // whose T is a subclass of Agent therefore overrides this to return an instance of that
    // subclass.
    return new Agent();
  }

  /**
   * Defines pedestrian comfortable speed.
   *
   * @param self pedestrian.
   * @return pedestrian comfortable speed, in m/s.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
  public double comfortableSpeed(T self) {
    // A random default in m/s. on_AddGroupMemberEvent_xjal rejects values outside 0 to 10 m/s, so
    // an override that returns, say, 12 raises a parameter error for group members.
    return uniform(0.5, 1.0);
  }

  /**
   * Returns pedestrian comfortable speed.
   *
   * @param self pedestrian.
   * @param units units.
   * @return pedestrian comfortable speed.
   */
  public final double comfortableSpeed(T self, SpeedUnits units) {
    // Treats the overridable value as m/s and converts it. resolveComfortableSpeed asks for MPS,
    // so on that path the conversion leaves the value unchanged.
    return SpeedUnits.MPS.convertTo(this.comfortableSpeed(self), units);
  }

  /**
   * The speed accessors convert relative to MPS, which is both the code-facing unit and the stored
   * unit.
   */
  @MireMexInternalCodegenAPI
  public SpeedUnits getUnitsForCodeOf_comfortableSpeed() {
    return MPS;
  }

  @MireMexInternalCodegenAPI
  public SpeedUnits getUnitsOf_comfortableSpeed() {
    return MPS;
  }
  
  /**
   * Defines pedestrian initial speed.
   *
   * @param self pedestrian.
   * @return pedestrian initial speed, in m/s.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
  public double initialSpeed(T self) {
    // pedEnter reaches this in m/s through resolveInitialSpeed. Unlike comfortableSpeed, no range
    // check is applied to it anywhere in this class.
    return uniform(0.3, 0.7);
  }

  /**
   * Returns pedestrian initial speed.
   *
   * @param self pedestrian.
   * @param units units.
   * @return pedestrian initial speed.
   */
  public final double initialSpeed(T self, SpeedUnits units) {
    // Same pattern as comfortableSpeed(T, SpeedUnits): the value is read as m/s, then converted to
    // the requested unit.
    return SpeedUnits.MPS.convertTo(this.initialSpeed(self), units);
  }

  @MireMexInternalCodegenAPI
  public SpeedUnits getUnitsForCodeOf_initialSpeed() {
    return MPS;
  }

  @MireMexInternalCodegenAPI
  public SpeedUnits getUnitsOf_initialSpeed() {
    return MPS;
  }
  
  /**
   * Pedestrian diameter.
   *
   * @param self pedestrian.
   * @return pedestrian diameter, in meters.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
  public double diameter(T self) {
    // A new sample is drawn on each call, so each pedestrian can get its own diameter between 0.4
    // and 0.5 m.
    return uniform(0.4, 0.5);
  }

  /**
   * Returns pedestrian diameter.
   *
   * @param self pedestrian.
   * @param units units.
   * @return pedestrian diameter.
   */
  public final double diameter(T self, LengthUnits units) {
    // The value is read as metres and converted. resolveDiameter requests METER, so pedEnter
    // receives metres.
    return METER.convertTo(this.diameter(self), units);
  }

  /**
   * METER is both the code-facing unit and the stored unit for diameter.
   */
  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsForCodeOf_diameter() {
    return METER;
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsOf_diameter() {
    return METER;
  }
  
  /**
   * Parameter default value.
   */
  @MireMexInternalCodegenAPI
  public boolean _createGroups_DefaultValue_xjal() {
      // Groups are off by default, so source is the generating block and groupSource starts in
      // MANUAL.
      return false;
  }

  /**
   * Parameter setter.
   *
   * @param value new value.
   */
  public void set_createGroups(boolean value) {
    if (value == this.createGroups) return;
    boolean oldValue = this.createGroups;
    this.createGroups = value;
    // The hook runs before onChange, so the sources have already swapped arrival types when
    // onChange is called.
    onChange_createGroups_xjal (oldValue);
    onChange();
  }

  /**
   * Is being called when {@code createGroups} is changed.
   */
  protected void onChange_createGroups () {
    onChange_createGroups_xjal (createGroups);
  }

  /**
   * Is being called when {@code createGroups} is changed.
   *
   * @param oldValue old value
   */
  @MireMexInternalCodegenAPI
  protected void onChange_createGroups_xjal (boolean oldValue ) {
    // Same routing as the arrivalType hook: flipping createGroups swaps which source carries the
    // configured arrival type and parks the other in MANUAL. Rate, schedules and limits need no
    // update here because both sources already hold them.
    source.set_arrivalType (createGroups ? Source.ArrivalType.MANUAL : arrivalType.getSourceType());
    groupSource.set_arrivalType (createGroups ? arrivalType.getSourceType() : Source.ArrivalType.MANUAL);
    source.set_arrivalType (createGroups ? Source.ArrivalType.MANUAL : arrivalType.getSourceType());
    groupSource.set_arrivalType (createGroups ? arrivalType.getSourceType() : Source.ArrivalType.MANUAL);
  }

  /**
   * Defines the size of a current group being generated.
   *
   * @param self generated pedestrian.
   * @return size of a current group being generated.
   */
  public int groupSize(T self) {
    // Sampled once per group in beginGroup, with the first pedestrian passed as self.
    // uniform_discr(2, 3) yields 2 or 3, which becomes the target that GroupSpec.currentSize is
    // compared against.
    return uniform_discr(2, 3);
  }

  /**
   * Time between arrivals of the members of a group.
   *
   * @return time between members of a group, in seconds.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
  public double groupMemberInterarrivalTime() {
    // The gap in seconds between successive members of a group. It is sampled again for every
    // member that is scheduled, by beginGroup and by each AddGroupMemberEvent.
    return exponential(3);
  }

  /**
   * Returns time between members of a group.
   *
   * @param units units.
   * @return time between members of a group.
   */
  public final double groupMemberInterarrivalTime(TimeUnits units) {
    // Reads the overridable value as seconds. Both scheduling sites call this with SECOND, so they
    // pass the sample through unchanged.
    return TimeUnits.SECOND.convertTo(this.groupMemberInterarrivalTime(), units);
  }

  /**
   * Seconds is both the code-facing unit and the stored unit for the member gap.
   */
  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsForCodeOf_groupMemberInterarrivalTime() {
    return SECOND;
  }

  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsOf_groupMemberInterarrivalTime() {
    return SECOND;
  }
  
  /**
   * Parameter default value.
   */
  @MireMexInternalCodegenAPI
  public PedConstants.GroupFormation _groupFormation_DefaultValue_xjal() {
    // Swarm formation by default; only groupAssemble_xjal uses this value.
    return GROUP_FORMATION_SWARM;
  }

  /**
   * Parameter setter.
   *
   * @param value new value.
   */
  public void set_groupFormation(PedConstants.GroupFormation value) {
    if (value == this.groupFormation) return;
    PedConstants.GroupFormation oldValue = this.groupFormation;
    this.groupFormation = value;
    onChange_groupFormation_xjal (oldValue);
    onChange();
  }

  /**
   * Is being called when {@code groupFormation} is changed.
   */
  protected void onChange_groupFormation () {
    onChange_groupFormation_xjal (groupFormation);
  }

  /**
   * Is being called when {@code groupFormation} is changed.
   *
   * @param oldValue old value
   */
  @MireMexInternalCodegenAPI
  protected void onChange_groupFormation_xjal (PedConstants.GroupFormation oldValue ) {
    // Group formation is passed only to the assembler, so groupAssemble_xjal is the one block
    // updated here.
    groupAssemble_xjal.set_groupFormation (groupFormation);
    groupAssemble_xjal.set_groupFormation (groupFormation);
  }

  /**
   * Parameter default value.
   */
  @MireMexInternalCodegenAPI
  public PedConstants.ServiceGroupBehaviorType _serviceGroupBehavior_DefaultValue_xjal() {
    // Individual serving by default; like formation, only the assembler receives it.
    return SGB_INDIVIDUAL_SERVING;
  }

  /**
   * Parameter setter.
   *
   * @param value new value.
   */
  public void set_serviceGroupBehavior(PedConstants.ServiceGroupBehaviorType value) {
    if (value == this.serviceGroupBehavior) return;
    PedConstants.ServiceGroupBehaviorType oldValue = this.serviceGroupBehavior;
    this.serviceGroupBehavior = value;
    onChange_serviceGroupBehavior_xjal (oldValue);
    onChange();
  }

  /**
   * Is being called when {@code serviceGroupBehavior} is changed.
   */
  protected void onChange_serviceGroupBehavior () {
    onChange_serviceGroupBehavior_xjal (serviceGroupBehavior);
  }

  /**
   * Is being called when {@code serviceGroupBehavior} is changed.
   *
   * @param oldValue old value
   */
  @MireMexInternalCodegenAPI
  protected void onChange_serviceGroupBehavior_xjal (PedConstants.ServiceGroupBehaviorType oldValue ) {
    // Only groupAssemble_xjal is told about the service behaviour; pedEnter keeps its own setting.
    groupAssemble_xjal.set_serviceGroupBehavior (serviceGroupBehavior);
    groupAssemble_xjal.set_serviceGroupBehavior (serviceGroupBehavior);
  }

  /**
   * Parameter default value.
   */
  @MireMexInternalCodegenAPI
  public boolean _solidCancelling_DefaultValue_xjal() {
      // On by default, unlike the other flags of this block.
      return true;
  }

  /**
   * Parameter setter.
   *
   * @param value new value.
   */
  public void set_solidCancelling(boolean value) {
    if (value == this.solidCancelling) return;
    boolean oldValue = this.solidCancelling;
    this.solidCancelling = value;
    onChange_solidCancelling_xjal (oldValue);
    onChange();
  }

  /**
   * Is being called when {@code solidCancelling} is changed.
   */
  protected void onChange_solidCancelling () {
    onChange_solidCancelling_xjal (solidCancelling);
  }

  /**
   * Is being called when {@code solidCancelling} is changed.
   *
   * @param oldValue old value
   */
  @MireMexInternalCodegenAPI
  protected void onChange_solidCancelling_xjal (boolean oldValue ) {
    // Solid cancelling reaches both the assembler and pedEnter. configurePedEnter gives pedEnter
    // pedEnter's own default instead, so pedEnter receives this block's value only after this hook
    // has run.
    groupAssemble_xjal.set_solidCancelling (solidCancelling);
    pedEnter.set_solidCancelling (solidCancelling);
    groupAssemble_xjal.set_solidCancelling (solidCancelling);
  }

  /**
   * Parameter default value.
   */
  @MireMexInternalCodegenAPI
  public boolean _addToCustomPopulation_DefaultValue_xjal() {
      // Off by default, so generated pedestrians are not added to the population returned by
      // population.
      return false;
  }

  /**
   * Parameter setter.
   *
   * @param value new value.
   */
  public void set_addToCustomPopulation(boolean value) {
    if (value == this.addToCustomPopulation) return;
    boolean oldValue = this.addToCustomPopulation;
    this.addToCustomPopulation = value;
    onChange_addToCustomPopulation_xjal (oldValue);
    onChange();
  }

  /**
   * Is being called when {@code addToCustomPopulation} is changed.
   */
  protected void onChange_addToCustomPopulation () {
    onChange_addToCustomPopulation_xjal (addToCustomPopulation);
  }

  /**
   * Is being called when {@code addToCustomPopulation} is changed.
   *
   * @param oldValue old value
   */
  @MireMexInternalCodegenAPI
  protected void onChange_addToCustomPopulation_xjal (boolean oldValue ) {
    // Only the two sources receive the flag. groupMemberEnter keeps its own default, and
    // initializeEntity reads addToCustomPopulation directly when members enter.
    source.set_addToCustomPopulation (addToCustomPopulation);
    groupSource.set_addToCustomPopulation (addToCustomPopulation);
  }

  /**
   * Defines the population for generated pedestrians.
   *
   * @param self generated pedestrian.
   * @return population for generated pedestrians.
   */
  public AgentList population(T self) {
    // Null by default. It is reached through resolvePopulation and resolveGroupPopulation, and by
    // initializeEntity, which calls it only when addToCustomPopulation is true.
    return null;
  }

  /**
   * Called when a pedestrian exits the block.
   *
   * @param self pedestrian.
   */
  public void onExit(T self) {}

  /**
   * Called each time a group starts.
   *
   * @param group  started group.
   * @param member group member.
   */
  public void onBeginGrouping(PedGroup group, T member) {}

  /**
   * Called each time a group ends.
   *
   * @param group  ended group.
   * @param member group member.
   */
  public void onEndGrouping(PedGroup group, T member) {}

  /**
   * Initializes all block's parameters with default values.
   */
  @Override
  public void setParametersToDefaultValues() {
    // Parent defaults are applied first, then each field from its default method. Fields are
    // assigned directly, so no change hook fires and the embedded blocks are not updated by this
    // method.
    super.setParametersToDefaultValues();
    locationType = _locationType_DefaultValue_xjal();
    arrivalType = _arrivalType_DefaultValue_xjal();
    rate = _rate_DefaultValue_xjal();
    rateSchedule = _rateSchedule_DefaultValue_xjal();
    modifyRate = _modifyRate_DefaultValue_xjal();
    arrivalSchedule = _arrivalSchedule_DefaultValue_xjal();
    limitArrivals = _limitArrivals_DefaultValue_xjal();
    maxArrivals = _maxArrivals_DefaultValue_xjal();
    createGroups = _createGroups_DefaultValue_xjal();
    groupFormation = _groupFormation_DefaultValue_xjal();
    serviceGroupBehavior = _serviceGroupBehavior_DefaultValue_xjal();
    solidCancelling = _solidCancelling_DefaultValue_xjal();
    addToCustomPopulation = _addToCustomPopulation_DefaultValue_xjal();
  }

  /**
   * Sets block's parameter.
   *
   * @param parameterName parameter name.
   * @param value         new parameter value.
   * @param useSetter     if set {@code true} then parameter will be changed via standard setter,
   *                      otherwise it will be changed directly via field.
   * @return {@code true} if the parameter was found.
   */
  @SuppressWarnings("unchecked")
  @Override
  public boolean setParameter(String parameterName, Object value, boolean useSetter) {
      // Dispatches on String.hashCode and confirms each case with equals, so a different name that
      // shares a hash breaks out of the switch and falls to the parent. With useSetter false only
      // the field changes, and the embedded blocks are not updated until a setter or an onChange_*
      // method runs.
      switch (parameterName.hashCode()) {
        case -58277745: // "locationType"
          if (!parameterName.equals("locationType")) break;
          if (useSetter) set_locationType((PedConstants.LocationType) value); else this.locationType = (PedConstants.LocationType) value;
          return true;
        case -487570733: // "arrivalType"
          if (!parameterName.equals("arrivalType")) break;
          if (useSetter) set_arrivalType((PedConstants.ArrivalType) value); else this.arrivalType = (PedConstants.ArrivalType) value;
          return true;
        case 3493088: // "rate"
          if (!parameterName.equals("rate")) break;
          // Any Number is accepted and widened, so an Integer 500 becomes 500.0 per hour. A null
          // value throws NullPointerException when it is unboxed.
          if (useSetter) set_rate(((Number) value).doubleValue()); else this.rate = ((Number) value).doubleValue();
          return true;
        case -498375785: // "rateSchedule"
          if (!parameterName.equals("rateSchedule")) break;
          if (useSetter) set_rateSchedule((Schedule<? extends Number>) value); else this.rateSchedule = (Schedule<? extends Number>) value;
          return true;
        case 1211321530: // "modifyRate"
          if (!parameterName.equals("modifyRate")) break;
          // Boolean parameters are unboxed, so a null value throws NullPointerException and a
          // non-Boolean value throws ClassCastException.
          if (useSetter) set_modifyRate((Boolean) value); else this.modifyRate = (Boolean) value;
          return true;
        case -1753558608: // "arrivalSchedule"
          if (!parameterName.equals("arrivalSchedule")) break;
          if (useSetter) set_arrivalSchedule((Schedule<Integer>) value); else this.arrivalSchedule = (Schedule<Integer>) value;
          return true;
        case 1155489909: // "limitArrivals"
          if (!parameterName.equals("limitArrivals")) break;
          if (useSetter) set_limitArrivals((Boolean) value); else this.limitArrivals = (Boolean) value;
          return true;
        case 746717470: // "maxArrivals"
          if (!parameterName.equals("maxArrivals")) break;
          // maxArrivals takes any Number and keeps only its long value, so a Double 12.7 stores
          // 12.
          if (useSetter) set_maxArrivals(((Number) value).longValue()); else this.maxArrivals = ((Number) value).longValue();
          return true;
        case 1190312432: // "createGroups"
          if (!parameterName.equals("createGroups")) break;
          if (useSetter) set_createGroups((Boolean) value); else this.createGroups = (Boolean) value;
          return true;
        case 1018138866: // "groupFormation"
          if (!parameterName.equals("groupFormation")) break;
          if (useSetter) set_groupFormation((PedConstants.GroupFormation) value); else this.groupFormation = (PedConstants.GroupFormation) value;
          return true;
        case 1315165500: // "serviceGroupBehavior"
          if (!parameterName.equals("serviceGroupBehavior")) break;
          if (useSetter) set_serviceGroupBehavior((PedConstants.ServiceGroupBehaviorType) value); else this.serviceGroupBehavior = (PedConstants.ServiceGroupBehaviorType) value;
          return true;
        case 614693499: // "solidCancelling"
          if (!parameterName.equals("solidCancelling")) break;
          if (useSetter) set_solidCancelling((Boolean) value); else this.solidCancelling = (Boolean) value;
          return true;
        case 1867590842: // "addToCustomPopulation"
          if (!parameterName.equals("addToCustomPopulation")) break;
          if (useSetter) set_addToCustomPopulation((Boolean) value); else this.addToCustomPopulation = (Boolean) value;
          return true;
      }
    // Names not handled above, including names whose hash matched but whose equals check failed,
    // are passed to the parent.
    return super.setParameter(parameterName, value, useSetter);
  }

  /**
   * Returns parameter value.
   *
   * @param <T>           value type.
   * @param parameterName parameter name.
   * @return value of the defined parameter.
   */
  @Override
  @SuppressWarnings("unchecked")
  public <T> T getParameter(String parameterName) {
      // Same hash-then-equals dispatch as setParameter. Primitive fields are boxed: rate as a
      // Double in per-hour units, maxArrivals as a Long and flags as Booleans. Because the cast to
      // T is unchecked, a caller expecting another type gets ClassCastException at its own
      // assignment.
      switch (parameterName.hashCode()) {
        case -58277745: // "locationType"
          if (!parameterName.equals("locationType")) break;
          return (T) this.locationType;
        case -487570733: // "arrivalType"
          if (!parameterName.equals("arrivalType")) break;
          return (T) this.arrivalType;
        case 3493088: // "rate"
          if (!parameterName.equals("rate")) break;
          return (T) (Double) this.rate;
        case -498375785: // "rateSchedule"
          if (!parameterName.equals("rateSchedule")) break;
          return (T) this.rateSchedule;
        case 1211321530: // "modifyRate"
          if (!parameterName.equals("modifyRate")) break;
          return (T) (Boolean) this.modifyRate;
        case -1753558608: // "arrivalSchedule"
          if (!parameterName.equals("arrivalSchedule")) break;
          return (T) this.arrivalSchedule;
        case 1155489909: // "limitArrivals"
          if (!parameterName.equals("limitArrivals")) break;
          return (T) (Boolean) this.limitArrivals;
        case 746717470: // "maxArrivals"
          if (!parameterName.equals("maxArrivals")) break;
          return (T) (Long) this.maxArrivals;
        case 1190312432: // "createGroups"
          if (!parameterName.equals("createGroups")) break;
          return (T) (Boolean) this.createGroups;
        case 1018138866: // "groupFormation"
          if (!parameterName.equals("groupFormation")) break;
          return (T) this.groupFormation;
        case 1315165500: // "serviceGroupBehavior"
          if (!parameterName.equals("serviceGroupBehavior")) break;
          return (T) this.serviceGroupBehavior;
        case 614693499: // "solidCancelling"
          if (!parameterName.equals("solidCancelling")) break;
          return (T) (Boolean) this.solidCancelling;
        case 1867590842: // "addToCustomPopulation"
          if (!parameterName.equals("addToCustomPopulation")) break;
          return (T) (Boolean) this.addToCustomPopulation;
      }
    // Unknown names go to the parent, and its result is cast to T without a check.
    return (T) super.getParameter(parameterName);
  }

  /**
   * Returns source's parameters names.
   *
   * @return parameter names.
   */
  @Override
  public String[] getParameterNames() {
    // Reads the static cache once into a local, so the method returns the array it actually
    // checked. On first use it copies the parent's names, appends this class's thirteen parameters
    // in declaration order and stores the result. Every later call returns that same array
    // instance.
    String[] cache = parameterNamesCache;
    if (cache == null) {
      // Arrays.asList returns a fixed-size list, so the names are copied into an ArrayList before
      // more are added.
      List<String> list = new ArrayList(Arrays.asList(super.getParameterNames()));
      list.add("locationType");
      list.add("arrivalType");
      list.add("rate");
      list.add("rateSchedule");
      list.add("modifyRate");
      list.add("arrivalSchedule");
      list.add("limitArrivals");
      list.add("maxArrivals");
      list.add("createGroups");
      list.add("groupFormation");
      list.add("serviceGroupBehavior");
      list.add("solidCancelling");
      list.add("addToCustomPopulation");
      cache = list.toArray(new String[list.size()]);
      parameterNamesCache = cache;
    }
    return cache;
  }

  /**
   * @return the descriptors of the elements of this class.
   */
  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    // Built once from the parent's descriptors plus those of PedSource and kept in a static field,
    // so every instance of the block shares one map.
    if (elementDescriptors == null)
      elementDescriptors = createElementDescriptors(super.getElementDesciptors(), PedSource.class);
    return elementDescriptors;
  }

  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = null;

  /**
   * The block has no statechart elements of its own, so the next statechart ID stays at 0.
   */
  @MireMexInternalCodegenAPI
  protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0 + (short)0;

  // Runtime fields

  /**
   * Generated pedestrians are sent to this block.
   */
  public PedEnter<T> pedEnter;

  /**
   * Generates single pedestrians and sends them to the {@link #pedEnter}.
   */
  public Source<T> source;

  /**
   * Generates groups of pedestrians.
   */
  public Source<T> groupSource;

  /**
   * Sends generated group members to {@link #pedEnter}.
   */
  public Enter<T> groupMemberEnter;

  /**
   * Assembles pedestrian groups.
   */
  public PedGroupAssemble_xjal<T> groupAssemble_xjal;

  /**
   * Maps each group announced through the assembler's begin callback to its GroupSpec. beginGroup
   * adds the entry, endGroup removes it and isGroupComplete reads it, so a group must have begun
   * before anything asks whether it is complete.
   */
  private HashMap<PedGroup, GroupSpec> groupConfs = new HashMap<PedGroup, GroupSpec>();

  /**
   * Holds a pedestrian only while on_AddGroupMemberEvent_xjal hands it to the assembler and
   * groupMemberEnter, which lets belongsToGroup tie that pedestrian to its group. The field is
   * transient, so readObject recreates it as an empty map after deserialization.
   */
  @MireMexCustomSerialization
  private transient HashMap<T, PedGroup> agentGroups = new HashMap<T, PedGroup>();

  /**
   * Dynamic event that adds the next member to a pedestrian group.
   */
  public static class AddGroupMemberEvent<T extends Agent> extends DynamicEvent {
    
    /**
     * The spec of the group this event adds a member to. It is handed back to
     * on_AddGroupMemberEvent_xjal when the event fires.
     */
    public GroupSpec groupConf;

    /**
     * Relative-time form. It delegates with absolute set to false, so the time argument is
     * measured from now.
     */
    public AddGroupMemberEvent(PedSource source, double timeFromNow, GroupSpec groupConf) {
      this(source, timeFromNow, false, groupConf);
    }

    /**
     * Relative time in explicit units. Both group-member scheduling sites in this class use this
     * form with SECOND.
     */
    public AddGroupMemberEvent(PedSource source, double time, TimeUnits units, GroupSpec groupConf) {
      this(source, time, units, false, groupConf);
    }

    /**
     * execute later casts getAgent() back to PedSource, so the owner passed here is typed as a
     * PedSource.
     */
    public AddGroupMemberEvent(PedSource source, double timeHappenedOrFromNow, boolean absolute, GroupSpec groupConf) {
      super(source, timeHappenedOrFromNow, absolute);
      this.groupConf = groupConf;
    }

    /**
     * Same as the constructor above, but with a unit for the time argument.
     */
    public AddGroupMemberEvent(PedSource source, double timeHappenedOrFromNow, TimeUnits units, boolean absolute, GroupSpec groupConf) {
      super(source, timeHappenedOrFromNow, units, absolute);
      this.groupConf = groupConf;
    }

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 48001476233652351L;

    @Override
    @MireMexInternalCodegenAPI
    public void execute() {
      // The parent's execute runs first, then the owning block adds the next member. That handler
      // may create another event, so a group grows by one member per firing.
      super.execute();
      ((PedSource) getAgent()).on_AddGroupMemberEvent_xjal(groupConf);
    }
  }

  /**
   * See {@link AddGroupMemberEvent}
   */
  public AddGroupMemberEvent create_AddGroupMemberEvent(double timeFromNow, GroupSpec groupConf) {
    // The delay is counted from the current time, without an explicit unit. The callers in this
    // class use the TimeUnits overload instead.
    return new AddGroupMemberEvent(this, timeFromNow, groupConf);
  }

  /**
   * See {@link AddGroupMemberEvent}
   */
  public AddGroupMemberEvent create_AddGroupMemberEvent(double time, TimeUnits units, GroupSpec groupConf) {
    // Used by beginGroup and by on_AddGroupMemberEvent_xjal with SECOND and a freshly sampled
    // member gap.
    return new AddGroupMemberEvent(this, time, units, groupConf);
  }

  /**
   * See {@link AddGroupMemberEvent}
   */
  @MireMexInternalAPI
  public AddGroupMemberEvent create_AddGroupMemberEvent_absoluteTime_xjal(double timeHappened, GroupSpec groupConf) {
    // Absolute form: timeHappened is passed with absolute set to true, so the event is tied to a
    // fixed model time rather than a delay.
    return new AddGroupMemberEvent(this, timeHappened, true, groupConf);
  }

  /**
   * Is called from a {@link AddGroupMemberEvent}.
   */
  @MireMexInternalCodegenAPI
  public void on_AddGroupMemberEvent_xjal(GroupSpec groupConf) {

    // The cast is unchecked under erasure, so a newPed result that is not a T shows up only later,
    // when the pedestrian is used as a T.
    T ped = (T) newPed();
    // Initialized here with no population. When groupMemberEnter takes the pedestrian, its onEnter
    // calls initializeEntity, which initializes it again, with population(ped) if
    // addToCustomPopulation is set.
    Source.initializeNewEntity(ped, null, this);
    // Registered before addPed, so that while the assembler handles this pedestrian,
    // belongsToGroup finds this group for it. The entry is removed once groupMemberEnter has taken
    // the pedestrian.
    agentGroups.put(ped, groupConf.group);

    // Sampled once and kept in a local, so the range check and the stored value use the same
    // sample instead of drawing twice.
    final double comfortableSpeed = comfortableSpeed(ped, SpeedUnits.MPS);
    // The check is done in m/s with both ends allowed, so 0 and 10 pass and 10.5 calls error. The
    // value is stored on the pedestrian before the pedestrian joins the group.
    if (comfortableSpeed < 0 || comfortableSpeed > 10)
      error(Messages.ParameterError.PARAMETER_SHOULD_BE_IN_RANGE.format(
              "comfortableSpeed", "0 mps", "10 mps"));
    PedExtensionUtils.setComfortableSpeed(ped, comfortableSpeed);

    // The pedestrian joins its group in the assembler before groupMemberEnter sends it on towards
    // pedEnter.
    groupAssemble_xjal.addPed(ped);
    groupMemberEnter.take(ped);
    agentGroups.remove(ped);

    // If the group is not full, schedule next group member
    if (groupConf.currentSize() < groupConf.targetSize) {
      // With a target of 3 and the group now holding 2 members, one more event is scheduled with a
      // newly sampled gap. Once the group holds 3 the check fails and the chain of events stops.
      create_AddGroupMemberEvent(groupMemberInterarrivalTime(SECOND), SECOND, groupConf);
    }

  }

  //===============================================================================
  //==== methods to resolve agent and population names
  //===============================================================================
  @Override
  public String getNameOf(Agent agent) {
    // Identity comparisons against the five embedded blocks return their field names; any other
    // agent is resolved by the parent.
    if (agent == pedEnter) {
      return "pedEnter";
    } else if (agent == source) {
      return "source";
    } else if (agent == groupSource) {
      return "groupSource";
    } else if (agent == groupMemberEnter) {
      return "groupMemberEnter";
    } else if (agent == groupAssemble_xjal) {
      return "groupAssemble_xjal";
    }
    return super.getNameOf(agent);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
    return super.getAnimationSettingsOf(agent);
  }

  @Override
  public String getNameOf(AgentList<?> population) {
    return super.getNameOf(population);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> population) {
    return super.getAnimationSettingsOf(population);
  }

  //=======================================================================
  //==== instantiate, initializing of embedded agents' fields
  //=======================================================================
  
  protected PedEnter<T> instantiate_pedEnter_xjal() {
    // Anonymous PedEnter whose location, speed, diameter and exit callbacks call back into this
    // block. Overriding those methods on PedSource therefore controls every pedestrian that
    // pedEnter handles.
    return new PedEnter<T>(getEngine(), this, null) {
      @Override
      public TargetLine locationLine(T self) {
        // Calls through resolveLocationLine rather than locationLine, because inside this
        // anonymous class an unqualified locationLine would refer to the override being defined.
        return PedSource.this.resolveLocationLine(self);
      }

      @Override
      public Ground ground(T self) {
        return PedSource.this.resolveGround(self);
      }

      @Override
      public double locationX(T self) {
        return PedSource.this.resolveLocationX(self);
      }

      @Override
      public double locationY(T self) {
        return PedSource.this.resolveLocationY(self);
      }

      @Override
      public AreaNode locationArea(T self) {
        return PedSource.this.resolveLocationArea(self);
      }

      @Override
      public double comfortableSpeed(T self) {
        // The speed callbacks go through helpers that fix the unit to MPS, and diameter goes
        // through one that fixes METER, so pedEnter receives values in m/s and metres.
        return PedSource.this.resolveComfortableSpeed(self);
      }

      @Override
      public double initialSpeed(T self) {
        return PedSource.this.resolveInitialSpeed(self);
      }

      @Override
      public double diameter(T self) {
        return PedSource.this.resolveDiameter(self);
      }

      @Override
      public void onExit(T self) {
        // Exit goes through handleExit, so in group mode the group's speed is updated before the
        // model's onExit runs.
        PedSource.this.handleExit(self);
      }
    };
  }
  
  private void setUpPedEnter(PedEnter<T> pedEnter) {
    // Each embedded block follows the same setUp, configure, create sequence, and doCreate calls
    // setUp before create so the block's fields are set before it is built.
    configurePedEnter(pedEnter);
  }
  
  @MireMexInternalCodegenAPI
  private void createPedEnter(PedEnter<T> pedEnter) {
    createPedEnterNow (pedEnter);
  }
  
  private void configurePedEnter(PedEnter<T> pedEnter) {
    // Only locationType follows this block. pedEnter's own group settings are reset to pedEnter's
    // defaults, because grouping in this block is handled by groupAssemble_xjal.
    pedEnter.locationType = locationType;
    pedEnter.createGroups = pedEnter._createGroups_DefaultValue_xjal();
    pedEnter.groupingMode = pedEnter._groupingMode_DefaultValue_xjal();
    pedEnter.groupFormation = pedEnter._groupFormation_DefaultValue_xjal();
    pedEnter.serviceGroupBehavior = pedEnter._serviceGroupBehavior_DefaultValue_xjal();
    pedEnter.solidCancelling = pedEnter._solidCancelling_DefaultValue_xjal();
  }
  
  @MireMexInternalCodegenAPI
  private static void createPedEnterNow(PedEnter pedEnter) {
    // Static helper that only calls create. It is reached through createPedEnter after
    // configurePedEnter has run.
    pedEnter.create();
  }
  protected Source<T> instantiate_source_xjal() {
    // Anonymous Source for single pedestrians. Its interarrival time, rate expression, entity
    // creation and population all come from this block's methods.
    return new Source<T>(getEngine(), this, null) {
      @Override
      public double interarrivalTime() {
        return PedSource.this.sourceInterarrivalTime();
      }

      @Override
      public double rateExpression(double time) {
        return PedSource.this.resolveRateExpression(time);
      }

      @Override
      public Agent newEntity() {
        // Each arrival builds its pedestrian through newPed, so overriding newPed changes the
        // pedestrians of both sources.
        return PedSource.this.createPedForSource();
      }

      @Override
      public AgentList population(T self) {
        return PedSource.this.resolvePopulation(self);
      }
    };
  }
  
  private void setUpSource(Source<T> source) {
    configureSource(source);
  }
  
  @MireMexInternalCodegenAPI
  private void createSource(Source<T> source) {
    createSourceNow (source);
  }
  
  private void configureSource(Source<T> source) {
    // Same routing as onChange_arrivalType_xjal, MANUAL when groups are on. The rate is converted
    // to per second, so 1000 per hour arrives here as about 0.278.
    source.arrivalType = createGroups ? Source.ArrivalType.MANUAL : arrivalType.getSourceType();
    source.rate = rate(RateUnits.PER_SECOND);
    source.rateSchedule = rateSchedule;
    source.modifyRate = modifyRate;
    source.arrivalSchedule = arrivalSchedule;
    // Settings that PedSource does not expose are reset to the Source defaults. Database loading,
    // multiple entities per arrival, location, custom start time, push protocol and discarding of
    // hanging entities therefore stay at those defaults.
    source.setAgentParametersFromDB=source._setAgentParametersFromDB_DefaultValue_xjal();
    source.databaseTable=source._databaseTable_DefaultValue_xjal();
    source.multipleEntitiesPerArrival=source._multipleEntitiesPerArrival_DefaultValue_xjal();
    source.limitArrivals = limitArrivals;
    source.maxArrivals = maxArrivals;
    source.locationType=source._locationType_DefaultValue_xjal();
    source.locationXYZInNetwork=source._locationXYZInNetwork_DefaultValue_xjal();
    source.enableCustomStartTime=source._enableCustomStartTime_DefaultValue_xjal();
    source.startTime=source._startTime_DefaultValue_xjal();
    source.addToCustomPopulation = addToCustomPopulation;
    source.pushProtocol=source._pushProtocol_DefaultValue_xjal();
    source.discardHangingEntities=source._discardHangingEntities_DefaultValue_xjal();
  }
  
  @MireMexInternalCodegenAPI
  private static void createSourceNow(Source source) {
    // Static helper that only calls create. doCreate reaches it after configureSource has filled
    // in the parameters.
    source.create();
  }
  protected Source<T> instantiate_groupSource_xjal() {
    // Anonymous Source used when groups are on. It has the same callbacks as source, plus onExit,
    // which hands each generated pedestrian to groupAssemble_xjal.addPed. These pedestrians never
    // enter agentGroups.
    return new Source<T>(getEngine(), this, null) {
      @Override
      public double interarrivalTime() {
        // Reads the same interarrivalTime as source, so single pedestrians and groups share one
        // arrival-timing setting.
        return PedSource.this.groupSourceInterarrivalTime();
      }

      @Override
      public double rateExpression(double time) {
        return PedSource.this.sampleRateExpression(time);
      }

      @Override
      public Agent newEntity() {
        return PedSource.this.createPedForGroupSource();
      }

      @Override
      public AgentList population(T self) {
        return PedSource.this.resolveGroupPopulation(self);
      }

      @Override
      public void onExit(T self) {
        // Goes through addToGroupAssemble, which is the only place in this class where groupSource
        // pedestrians reach the assembler.
        PedSource.this.addToGroupAssemble(self);
      }
    };
  }
  
  private void setUpGroupSource(Source<T> groupSource) {
    configureGroupSource(groupSource);
  }
  
  @MireMexInternalCodegenAPI
  private void createGroupSource(Source<T> groupSource) {
    createGroupSourceNow (groupSource);
  }
  
  private void configureGroupSource(Source<T> groupSource) {
    // The inverse of configureSource: the real arrival type applies here only when createGroups is
    // true.
    groupSource.arrivalType = createGroups ? arrivalType.getSourceType() : Source.ArrivalType.MANUAL;
    groupSource.rate = rate(RateUnits.PER_SECOND);
    groupSource.rateSchedule = rateSchedule;
    groupSource.modifyRate = modifyRate;
    groupSource.arrivalSchedule = arrivalSchedule;
    groupSource.setAgentParametersFromDB=groupSource._setAgentParametersFromDB_DefaultValue_xjal();
    groupSource.databaseTable=groupSource._databaseTable_DefaultValue_xjal();
    groupSource.multipleEntitiesPerArrival=groupSource._multipleEntitiesPerArrival_DefaultValue_xjal();
    groupSource.limitArrivals = limitArrivals;
    groupSource.maxArrivals = maxArrivals;
    groupSource.locationType=groupSource._locationType_DefaultValue_xjal();
    groupSource.locationXYZInNetwork=groupSource._locationXYZInNetwork_DefaultValue_xjal();
    groupSource.enableCustomStartTime=groupSource._enableCustomStartTime_DefaultValue_xjal();
    groupSource.startTime=groupSource._startTime_DefaultValue_xjal();
    groupSource.addToCustomPopulation = addToCustomPopulation;
    groupSource.pushProtocol=groupSource._pushProtocol_DefaultValue_xjal();
    groupSource.discardHangingEntities=groupSource._discardHangingEntities_DefaultValue_xjal();
  }
  
  @MireMexInternalCodegenAPI
  private static void createGroupSourceNow(Source groupSource) {
    groupSource.create();
  }
  protected Enter<T> instantiate_groupMemberEnter_xjal() {
    // Its onEnter initializes each group member through initializeEntity, which adds the member to
    // population(ped) only when addToCustomPopulation is true.
    return new Enter<T>(getEngine(), this, null) {
      @Override
      public void onEnter(T self) {
        PedSource.this.initializeEntity(self);
      }
    };
  }
  
  private void setUpGroupMemberEnter(Enter<T> groupMemberEnter) {
    configureGroupMemberEnter(groupMemberEnter);
  }
  
  @MireMexInternalCodegenAPI
  private void createGroupMemberEnter(Enter<T> groupMemberEnter) {
    createGroupMemberEnterNow (groupMemberEnter);
  }
  
  /**
   * Static because it only resets groupMemberEnter's own settings to that block's defaults. Its
   * addToCustomPopulation therefore stays at the default, and population handling comes from
   * initializeEntity instead.
   */
  private static void configureGroupMemberEnter(Enter groupMemberEnter) {
    groupMemberEnter.locationType=groupMemberEnter._locationType_DefaultValue_xjal();
    groupMemberEnter.locationXYZInNetwork=groupMemberEnter._locationXYZInNetwork_DefaultValue_xjal();
    groupMemberEnter.addToCustomPopulation = groupMemberEnter._addToCustomPopulation_DefaultValue_xjal();
    groupMemberEnter.pushProtocol=groupMemberEnter._pushProtocol_DefaultValue_xjal();
  }
  
  @MireMexInternalCodegenAPI
  private static void createGroupMemberEnterNow(Enter groupMemberEnter) {
    groupMemberEnter.create();
  }
  protected PedGroupAssemble_xjal<T> instantiate_groupAssemble_xjal_xjal() {
    // Assembler whose decisions are delegated back to this block. Whether a pedestrian belongs to
    // a group comes from agentGroups, and whether a group is complete comes from groupConfs. The
    // begin and end callbacks maintain groupConfs and notify the model.
    return new PedGroupAssemble_xjal<T>(getEngine(), this, null) {
      @Override
      public boolean isInSameGroup(PedGroup group, T leader, T ped) {
        return PedSource.this.isAgentInGroup(group, leader, ped);
      }

      @Override
      public boolean isGroupCreated(PedGroup group, T leader, int size) {
        return PedSource.this.isGroupFullFor(group, leader, size);
      }

      @Override
      public void onBeginGrouping(PedGroup group, T member) {
        PedSource.this.beginGroup(group, member);
      }

      @Override
      public void onEndGrouping(PedGroup group, T member) {
        PedSource.this.endGroup(group, member);
      }
    };
  }
  
  private void setUpGroupAssemble(PedGroupAssemble_xjal<T> groupAssemble) {
    configureGroupAssemble(groupAssemble);
  }
  
  @MireMexInternalCodegenAPI
  private void createGroupAssemble(PedGroupAssemble_xjal<T> groupAssemble) {
    createGroupAssembleNow (groupAssemble);
  }
  
  private void configureGroupAssemble(PedGroupAssemble_xjal<T> groupAssemble) {
    // The grouping mode is fixed to manual. Membership and completion answers come from the
    // callbacks overridden in instantiate_groupAssemble_xjal_xjal.
    groupAssemble.groupingMode = PedGroupAssemble_xjal.GROUPING_MODE_MANUAL;
    groupAssemble.groupFormation = groupFormation;
    groupAssemble.serviceGroupBehavior = serviceGroupBehavior;
    groupAssemble.solidCancelling = solidCancelling;
  }
  
  @MireMexInternalCodegenAPI
  private static void createGroupAssembleNow(PedGroupAssemble_xjal groupAssemble) {
    groupAssemble.create();
  }
  private TargetLine resolveLocationLine(T self) {
    // These helpers let the anonymous subclasses reach PedSource's overridable methods without the
    // name clashes their own same-named overrides would cause.
    return locationLine(self);
  }

  private Ground resolveGround(T self) {
    return ground(self);
  }

  private double resolveLocationX(T self) {
    return locationX(self);
  }

  private double resolveLocationY(T self) {
    return locationY(self);
  }

  private AreaNode resolveLocationArea(T self) {
    return locationArea(self);
  }

  private double resolveComfortableSpeed(T self) {
    // Fixes the unit to m/s, which is the unit pedEnter receives speeds in.
    return comfortableSpeed(self, SpeedUnits.MPS);
  }

  private double resolveInitialSpeed(T self) {
    return initialSpeed(self, SpeedUnits.MPS);
  }

  private double resolveDiameter(T self) {
    return diameter(self, LengthUnits.METER);
  }

  final void handleExit(T ped) {
    // In group mode the pedestrian's group updates its comfortable speed before the model's hook
    // runs. This relies on PedExtensionUtils.getGroup returning a group for every pedestrian that
    // exits while createGroups is true.
    if (createGroups) PedExtensionUtils.getGroup(ped).updateComfortableSpeed();
    onExit(ped);
  }

  final double sourceInterarrivalTime() {
    // Fixes the unit to seconds for source.
    return interarrivalTime(TimeUnits.SECOND);
  }

  private double resolveRateExpression(double time) {
    return rateExpression(time);
  }
  
  final Agent createPedForSource() {
    // Both sources create pedestrians the same way, through newPed.
    return newPed();
  }

  final AgentList resolvePopulation(T self) {
    return population(self);
  }

  final double groupSourceInterarrivalTime() {
    // Fixes the unit to seconds for groupSource; it reads the same interarrivalTime as source.
    return interarrivalTime(TimeUnits.SECOND);
  }

  private double sampleRateExpression(double time) {
    return rateExpression(time);
  }

  final Agent createPedForGroupSource() {
    return newPed();
  }

  final AgentList resolveGroupPopulation(T self) {
    return population(self);
  }

  final void addToGroupAssemble(T ped) {
    // Called from groupSource's onExit. The pedestrian is not registered in agentGroups first,
    // unlike members added by the event handler.
    groupAssemble_xjal.addPed(ped);
  }
  final void initializeEntity(T ped) {
    // Adds the member to the custom population only if addToCustomPopulation is set; otherwise it
    // passes null, as on_AddGroupMemberEvent_xjal does.
    Source.initializeNewEntity(ped, addToCustomPopulation ? population(ped) : null, this);
  }


  private boolean isAgentInGroup(PedGroup group, T member, T ped) {
    // Ignores the leader argument. Membership depends only on the agentGroups entry made by
    // on_AddGroupMemberEvent_xjal.
    return belongsToGroup(group, ped);
  }
 
  private boolean isGroupFullFor(PedGroup group, T member, int size) {
    // Ignores the leader and size arguments. Completion compares the group's live size with the
    // GroupSpec target, not with the size the assembler passes.
    return isGroupComplete(group);
  }
  
  final void beginGroup(PedGroup group, T ped) {
    // The target size is sampled once, with the first pedestrian as self, and stored before any
    // member event is scheduled, because isGroupComplete reads it from groupConfs.
    GroupSpec groupConf = new GroupSpec(group, groupSize(ped));
    groupConfs.put(group, groupConf);

    // schedule generation of group members.
    if (groupConf.currentSize() < groupConf.targetSize) {
      // If the group already meets its target, for example a target of 2 when the group already
      // holds 2, no member event is scheduled at all.
      create_AddGroupMemberEvent(groupMemberInterarrivalTime(SECOND), SECOND, groupConf);
    }

    // The model's hook runs after scheduling, so it sees the GroupSpec already recorded for the
    // group.
    onBeginGrouping(group, ped);
  }


  final void endGroup(PedGroup group, T ped) {
    // Removing the spec means isGroupComplete can no longer be asked about this group. A pending
    // AddGroupMemberEvent keeps its own reference to the GroupSpec.
    groupConfs.remove(group);
    onEndGrouping(group, ped);
  }

  /**
   * Injects arrivals into the group source if {@link #createGroups} is set, otherwise into the source.
   */
  public void inject(int inj) {
    // Injects into whichever source holds the real arrival type. With groups on, each of the inj
    // arrivals comes from groupSource, whose pedestrians go to the assembler.
    if (createGroups) {
      groupSource.inject(inj);
    }
    else {
      source.inject(inj);
    }
  }

  @Override
  final void loadSettings() {
    // The parent's settings load first, then the assembler's, then pedEnter's. onStartup calls
    // this only when the startup settings exist and are initialized.
    super.loadSettings();
    groupAssemble_xjal.loadSettings();
    pedEnter.loadSettings();
  }

  /**
   * Returns {@code true} if the required group size is reached.
   */
  private boolean isGroupComplete(PedGroup group) {
    GroupSpec groupConf = groupConfs.get(group);
    // True when the size reaches or exceeds the target, so with a target of 3 both 3 and 4 count
    // as complete. Throws NullPointerException if the group has no entry, that is, before
    // beginGroup or after endGroup.
    return groupConf.currentSize() >= groupConf.targetSize;
  }

  /**
   * Returns {@code true} if this ped belongs to the specified group.
   */
  private boolean belongsToGroup(PedGroup group, T ped) {
    // A pedestrian absent from the map yields null, which never equals a non-null group.
    // Pedestrians from groupSource are therefore never reported as members of an existing group.
    return group == agentGroups.get(ped);
  }

  /**
   * Returns the pedestrian count of {@link #pedEnter}.
   */
  public long countPeds() {
    // Delegates to pedEnter, which every pedestrian passes through, whichever block created it.
    return pedEnter.countPeds();
  }

  /**
   * Returns the group count of the group assembling block.
   */
  public long countGroups() {
    // Read from the assembler, so it counts only groups formed through groupSource and the member
    // events.
    return groupAssemble_xjal.countGroups();
  }

  /**
   * Returns the size of {@link #pedEnter}.
   */
  public int size() {
    // Size of pedEnter, reported in toString next to the output count.
    return pedEnter.size();
  }

  private long countEntities() {
    // Counts groups in group mode and single pedestrians otherwise.
    return createGroups ? countGroups() : countPeds();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();

    // Every report includes the full name, pedEnter's output count, its size and the pedestrian
    // count.
    sb.append(Messages.BlockType.SOURCE.format(getFullName(), pedEnter.processBlock.out.count(), size(), countPeds()));

    // Group details are added only in group mode. The rate is added only for RATE and is printed
    // as the stored per-hour number. The maximum is added only when limitArrivals is true and the
    // type is not MANUAL.
    if (createGroups) 
      sb.append(Messages.BlockType.SOURCE_GROUPS.format(countGroups(), groupFormation.getMessage(),  serviceGroupBehavior.getMessage(), solidCancelling));
    
    sb.append(Messages.BlockType.SOURCE_ARRIVAL.format(arrivalType.getMessage()));
    
    if (arrivalType == PedSource.RATE)
       sb.append(Messages.BlockType.SOURCE_ARRIVAL_RATE.format(rate));
    if (limitArrivals && arrivalType != MANUAL) 
       sb.append(Messages.BlockType.SOURCE_MAXIMUM_ARRIVALS.format(maxArrivals));

    return sb.toString();
  }

  /**
   * Instantiates the embedded blocks.
   */
  @MireMexInternalCodegenAPI
  private void instantiateEmbeddedAgents() {
    
    // Only assigns the fields. doCreate configures, creates and wires these blocks later and
    // expects all five to be non-null by then.
    pedEnter=instantiate_pedEnter_xjal(); 
    
    source=instantiate_source_xjal(); 
    
    groupSource=instantiate_groupSource_xjal(); 
    
    groupMemberEnter=instantiate_groupMemberEnter_xjal(); 
    
    groupAssemble_xjal=instantiate_groupAssemble_xjal_xjal(); 
    
  }

  @Override
  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension extension) {
    // Only an extension that is both spatial-metrics and space-type gets a speed: 60 / 3600, about
    // 0.0167, in MPS.
    if (extension instanceof ExtAgentWithSpatialMetrics && extension instanceof ExtWithSpaceType) {
      ExtAgentWithSpatialMetrics ext3dCasted = (ExtAgentWithSpatialMetrics) extension;
      double speed = 60. / 3600.;
      ext3dCasted.setSpeed(speed, MPS);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean isPublicPresentationDefined() {
    // Delegates to the parent.
    return super.isPublicPresentationDefined();
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean isEmbeddedAgentPresentationVisible(Agent embeddedAgent) {
    return super.isEmbeddedAgentPresentationVisible(embeddedAgent);
  }

  /**
   * The three panel-label fonts are one shared Font object, and the two icon texts share the
   * smaller plain font.
   */
  @MireMexInternalCodegenAPI
  protected static final Font _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);

  @MireMexInternalCodegenAPI
  protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;

  @MireMexInternalCodegenAPI
  protected static final Font _VariablesLabel_Font = _ParametersLabel_Font;

  @MireMexInternalCodegenAPI
  protected static final Font _text16_Font = new Font("SansSerif", Font.BOLD, 14);

  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoOut_Font = new Font("SansSerif", Font.PLAIN, 10);

  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoSize_Font = _iconInfoOut_Font;

  /**
   * Both fill colors are built from packed integers with the alpha flag set, so the integer
   * carries the alpha channel as well.
   */
  protected static final Color _roundRectangle_Fill_Color = new Color(1838861618, true);
  
  protected static final Color _iconBackground_Fill_Color = new Color(-13714642, true);

  /**
   * IDs 2 to 22 identify this block's shapes in the switch-based shape methods below.
   * _SHAPE_NEXT_ID_xjal is one past the last of them, 23.
   */
  @MireMexInternalCodegenAPI
  protected static final int _ParametersLabel = 2;
  
  @MireMexInternalCodegenAPI
  protected static final int _FunctionsLabel = 3;
  
  @MireMexInternalCodegenAPI
  protected static final int _VariablesLabel = 4;
  
  @MireMexInternalCodegenAPI
  protected static final int _roundRectangle1 = 5;
  
  @MireMexInternalCodegenAPI
  protected static final int _roundRectangle = 6;
  
  @MireMexInternalCodegenAPI
  protected static final int _text16 = 7;
  
  @MireMexInternalCodegenAPI
  protected static final int _group10 = 8;
  
  @MireMexInternalCodegenAPI
  protected static final int _iconClickSensor = 9;
  
  protected static final int iconInfoOut = 10;
  
  protected static final int iconInfoSize = 11;
  
  protected static final int iconInfo = 12;
  
  protected static final int iconBackground = 13;
  
  protected static final int iconInfoButton = 14;
  
  protected static final int iconInfoButtonLine = 15;
  
  protected static final int oval = 16;
  
  protected static final int polyline = 17;
  
  protected static final int polyline1 = 18;
  
  protected static final int polyline2 = 19;
  
  protected static final int iconMnemonic = 20;
  
  protected static final int indicatorCouldNotExit = 21;
  
  protected static final int iconIndicators = 22;
  
  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 23;
  
  /**
   * The top-level presentation is the parent's content followed by the three labels and group10.
   * It is what getShapeGroupContent returns for ID 0.
   */
  @MireMexInternalCodegenAPI
  protected static final int _presentation_content[] = joinArrays_xjal(false, false, PedBlock_xjal._presentation_content, new int[] {_ParametersLabel, _FunctionsLabel, _VariablesLabel, _group10});
  
  /**
   * Group members are listed by numeric ID: 10 and 11 are iconInfoOut and iconInfoSize, 16 to 19
   * are the oval and the three polylines, and 21 is indicatorCouldNotExit.
   */
  @MireMexInternalCodegenAPI
  protected static final int[] _iconInfo_content = {10, 11};
  
  @MireMexInternalCodegenAPI
  protected static final int[] _iconMnemonic_content = {16, 17, 18, 19};
  
  @MireMexInternalCodegenAPI
  protected static final int[] _iconIndicators_content = {21};

  /**
   * Point offsets are computed once from the factory methods below, and getShapePointsDx and
   * getShapePointsDy return these arrays.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDX = _iconInfoButton_pointsDX_xjal();  
  
  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDY = _iconInfoButton_pointsDY_xjal();  
  
  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButtonLine_pointsDX = _iconInfoButtonLine_pointsDX_xjal();  
  
  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButtonLine_pointsDY = _iconInfoButtonLine_pointsDY_xjal();  
  
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline_pointsDX = _polyline_pointsDX_xjal();  
  
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline_pointsDY = _polyline_pointsDY_xjal();  
  
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline1_pointsDX = _polyline1_pointsDX_xjal();  
  
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline1_pointsDY = _polyline1_pointsDY_xjal();  
  
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline2_pointsDX = _polyline2_pointsDX_xjal();  
  
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline2_pointsDY = _polyline2_pointsDY_xjal();  
  
  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDX_xjal() {
    // Six points, matching getShapeNPoints for iconInfoButton. The X and Y arrays of each shape
    // must stay the same length.
    return new double[] {0.0, 0.0, -2.875, -4.875, -6.375, -7.25};
  }
  
  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDY_xjal() {
    return new double[] {0.0, -6.875, -5.5, -3.875, -2.0, 0.0};
  }
  
  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButtonLine_pointsDX_xjal() {
    // Three points, matching getShapeNPoints for iconInfoButtonLine.
    return new double[] {0.0, 7.0, 7.0};
  }
  
  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButtonLine_pointsDY_xjal() {
    return new double[] {0.0, 0.0, -6.0};
  }
  
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline_pointsDX_xjal() {
    // Six points, matching getShapeNPoints for polyline. Its Y array has six entries too.
    return new double[] {0.0, 0.75, 4.25, 3.25, 6.375, 8.0};
  }
  
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline_pointsDY_xjal() {
    return new double[] {0.0, -3.25, -5.875, 0.0, 2.625, 7.0};
  }
  
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline1_pointsDX_xjal() {
    // Three points each for polyline1 and polyline2, matching their getShapeNPoints entries.
    return new double[] {0.0, -0.5, -2.875};
  }
  
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline1_pointsDY_xjal() {
    return new double[] {0.0, 3.5, 6.5};
  }
  
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline2_pointsDX_xjal() {
    return new double[] {0.0, 1.375, 4.5};
  }
  
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline2_pointsDY_xjal() {
    return new double[] {0.0, 3.0, 3.75};
  }
  
  /**
   * Shape objects created by initShapes and initGroupShapes and returned by getPersistentShape.
   */
  protected ShapeText ParametersLabel;
  
  protected ShapeText FunctionsLabel;
  
  protected ShapeText VariablesLabel;
  
  protected ShapeRoundedRectangle roundRectangle1;
  
  protected ShapeRoundedRectangle roundRectangle;
  
  protected ShapeText text16;
  
  protected ShapeGroup group10;
  
  protected ShapeArc iconClickSensor;

  @MireMexInternalCodegenAPI
  private static void initStaticThree() {}

  @MireMexInternalCodegenAPI
  @Override
  public boolean onShapeClick(int shapeId, int flags, double scale, double rotation) {
    // Clicking iconInfo hides the counters and paints the sensor red. The info button toggles
    // counter visibility, painting the sensor gold when the counters become visible and red when
    // they are hidden. Both return false, while the sensor's own ID returns true, and other IDs go
    // to the parent.
    switch (shapeId) {
      case iconInfo:
        setCountersVisible(false);
        iconClickSensor.setFillColor(UtilitiesColor.red);
        return false;
      case iconInfoButton:
        setCountersVisible(!isCountersVisible());
        iconClickSensor.setFillColor(isCountersVisible() ? UtilitiesColor.gold : UtilitiesColor.red);
        return false;
      case _iconClickSensor:
        return true;
      default:
        return super.onShapeClick(shapeId, flags, scale, rotation);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public int[] getShapeGroupContent(int shapeId) {
    // ID 0 is the block's whole presentation. The three group IDs return the member arrays defined
    // above, and other IDs go to the parent.
    switch (shapeId) {
      case 0: // presentation
        return _presentation_content;
      case iconInfo:
        return _iconInfo_content;
      case iconMnemonic:
        return _iconMnemonic_content;
      case iconIndicators:
        return _iconIndicators_content;
      default:
        return super.getShapeGroupContent(shapeId);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public String getNameOfShape(int shapeId) {
    // Names only the shapes described through these switch methods. The persistent shapes are
    // named by getNameOfShape_xjal instead.
    switch (shapeId) {
      case indicatorCouldNotExit:
        return "indicatorCouldNotExit";
      case iconBackground:
        return "iconBackground";
      case iconInfoButton:
        return "iconInfoButton";
      case oval:
        return "oval";
      case polyline:
        return "polyline";
      case polyline1:
        return "polyline1";
      case polyline2:
        return "polyline2";
      case iconMnemonic:
        return "iconMnemonic";
      case iconIndicators:
        return "iconIndicators";
      case iconInfoButtonLine:
        return "iconInfoButtonLine";
      case iconInfoOut:
        return "iconInfoOut";
      case iconInfoSize:
        return "iconInfoSize";
      case iconInfo:
        return "iconInfo";
      default:
        return super.getNameOfShape(shapeId);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public ShapeType getShapeType(int shapeId) {
    // Ovals, polylines, texts and groups match the members listed in the content arrays, so a
    // shape added to a group needs an entry here too.
    switch (shapeId) {
      case indicatorCouldNotExit:
        return SHAPE_OVAL;
      case iconBackground:
        return SHAPE_OVAL;
      case iconInfoButton:
        return SHAPE_POLYLINE;
      case oval:
        return SHAPE_OVAL;
      case polyline:
        return SHAPE_POLYLINE;
      case polyline1:
        return SHAPE_POLYLINE;
      case polyline2:
        return SHAPE_POLYLINE;
      case iconMnemonic:
        return SHAPE_GROUP;
      case iconIndicators:
        return SHAPE_GROUP;
      case iconInfoButtonLine:
        return SHAPE_POLYLINE;
      case iconInfoOut:
        return SHAPE_TEXT;
      case iconInfoSize:
        return SHAPE_TEXT;
      case iconInfo:
        return SHAPE_GROUP;
      default:
        return super.getShapeType(shapeId);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean isShapeVisible(int shapeId) {
    // The counters group follows isCountersVisible, which onShapeClick toggles. The error
    // indicator shows only while the output of pedEnter's process block reports an error.
    switch (shapeId) {
      case iconInfo:
        return isCountersVisible();
      case indicatorCouldNotExit:
        return pedEnter.processBlock.out.isError();
      default:
        return super.isShapeVisible(shapeId);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeX(int shapeId, int flags) {
    // iconBackground, iconInfo and iconIndicators lie near (200, -300), the point where drawPorts
    // draws the out port and inspectPorts accepts clicks.
    switch (shapeId) {
      case indicatorCouldNotExit:
        return 0.0;
      case iconBackground:
        return 190.0;
      case iconInfoButton:
        return 186.5;
      case oval:
        return 0.625;
      case polyline:
        return -4.375;
      case polyline1:
        return -0.875;
      case polyline2:
        return 0.125;
      case iconMnemonic:
        return 190.0;
      case iconIndicators:
        return 200.0;
      case iconInfoButtonLine:
        return 179.0;
      case iconInfoOut:
        return 1.0;
      case iconInfoSize:
        return -10.0;
      case iconInfo:
        return 200.0;
      default:
        return super.getShapeX(shapeId, flags);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeY(int shapeId, int flags) {
    switch (shapeId) {
      case indicatorCouldNotExit:
        return 0.0;
      case iconBackground:
        return -300.0;
      case iconInfoButton:
        return -304.625;
      case oval:
        return -8.375;
      case polyline:
        return 0.625;
      case polyline1:
        return 1.0;
      case polyline2:
        return -4.875;
      case iconMnemonic:
        return -299.0;
      case iconIndicators:
        return -300.0;
      case iconInfoButtonLine:
        return -305.0;
      case iconInfoOut:
        return 0.0;
      case iconInfoSize:
        return -24.0;
      case iconInfo:
        return -300.0;
      default:
        return super.getShapeY(shapeId, flags);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public Color getShapeLineColor(int shapeId, int flags) {
    // Ovals and the info button have no outline color, while the polylines and the button line are
    // drawn in white.
    switch (shapeId) {
      case indicatorCouldNotExit:
        return null;
      case iconBackground:
        return null;
      case iconInfoButton:
        return null;
      case oval:
        return null;
      case polyline:
        return UtilitiesColor.white;
      case polyline1:
        return UtilitiesColor.white;
      case polyline2:
        return UtilitiesColor.white;
      case iconInfoButtonLine:
        return UtilitiesColor.white;
      default:
        return super.getShapeLineColor(shapeId, flags);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public Color getShapeFillColor(int shapeId, int flags) {
    // The background color depends on whether either source has sent anything out yet, so the icon
    // changes after the first pedestrian leaves source or groupSource.
    switch (shapeId) {
      case indicatorCouldNotExit:
        return PedColors.errorIndicator;
      case iconBackground:
        return PedColors.backgroundColor(source.out.count() > 0 || groupSource.out.count() > 0);
      case iconInfoButton:
        return PedColors.infoButton;
      case oval:
        return UtilitiesColor.white;
      case iconInfoOut:
        return UtilitiesColor.blue;
      case iconInfoSize:
        return UtilitiesColor.blue;
      default:
        return super.getShapeFillColor(shapeId, flags);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public LineStyle getShapeLineStyle(int shapeId, int flags) {
    // Every outlined shape here uses the solid style; other IDs go to the parent.
    switch (shapeId) {
      case indicatorCouldNotExit:
        return LINE_STYLE_SOLID;
      case iconBackground:
        return LINE_STYLE_SOLID;
      case iconInfoButton:
        return LINE_STYLE_SOLID;
      case oval:
        return LINE_STYLE_SOLID;
      case polyline:
        return LINE_STYLE_SOLID;
      case polyline1:
        return LINE_STYLE_SOLID;
      case polyline2:
        return LINE_STYLE_SOLID;
      case iconInfoButtonLine:
        return LINE_STYLE_SOLID;
      default:
        return super.getShapeLineStyle(shapeId, flags);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeLineWidth(int shapeId, int flags) {
    // The indicator outline is 3 wide and the three polylines are 2 wide; other IDs take the
    // parent's width.
    switch (shapeId) {
      case indicatorCouldNotExit:
        return 3.0;
      case polyline:
        return 2.0;
      case polyline1:
        return 2.0;
      case polyline2:
        return 2.0;
      default:
        return super.getShapeLineWidth(shapeId, flags);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeWidth(int shapeId, int flags) {
    // Widths of the three oval shapes, which are paired with the heights and radii in the methods
    // below.
    switch (shapeId) {
      case indicatorCouldNotExit:
        return 12.0;
      case iconBackground:
        return 24.0;
      case oval:
        return 5.0;
      default:
        return super.getShapeWidth(shapeId, flags);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeHeight(int shapeId, int flags) {
    switch (shapeId) {
      case indicatorCouldNotExit:
        return 20.0;
      case iconBackground:
        return 80.0;
      case oval:
        return 80.0;
      default:
        return super.getShapeHeight(shapeId, flags);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeRadiusX(int shapeId, int flags) {
    switch (shapeId) {
      case indicatorCouldNotExit:
        return 6.0;
      case iconBackground:
        return 12.0;
      case oval:
        return 2.5;
      default:
        return super.getShapeRadiusX(shapeId, flags);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeRadiusY(int shapeId, int flags) {
    // The Y radius mirrors the X radius for each of these shapes, so iconBackground, for example,
    // uses 12 for both.
    switch (shapeId) {
      case indicatorCouldNotExit:
        return getShapeRadiusX(shapeId, flags);
      case iconBackground:
        return getShapeRadiusX(shapeId, flags);
      case oval:
        return getShapeRadiusX(shapeId, flags);
      default:
        return super.getShapeRadiusY(shapeId, flags);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public int getShapeNPoints(int shapeId, int flags) {
    // Point counts must match the lengths of the point arrays: 6, 3, 6, 3 and 3.
    switch (shapeId) {
      case iconInfoButton:
        return 6;
      case iconInfoButtonLine:
        return 3;
      case polyline:
        return 6;
      case polyline1:
        return 3;
      case polyline2:
        return 3;
      default:
        return super.getShapeNPoints(shapeId, flags);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean isShapeClosed(int shapeId, int flags) {
    // Only the info button outline is closed; the polylines stay open.
    switch (shapeId) {
      case iconInfoButton:
        return true;
      default:
        return super.isShapeClosed(shapeId, flags);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public double[] getShapePointsDx(int shapeId, int flags) {
    switch (shapeId) {
      case iconInfoButton:
        return _iconInfoButton_pointsDX;
      case iconInfoButtonLine:
        return _iconInfoButtonLine_pointsDX;
      case polyline:
        return _polyline_pointsDX;
      case polyline1:
        return _polyline1_pointsDX;
      case polyline2:
        return _polyline2_pointsDX;
      default:
        return super.getShapePointsDx(shapeId, flags);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public double[] getShapePointsDy(int shapeId, int flags) {
    switch (shapeId) {
      case iconInfoButton:
        return _iconInfoButton_pointsDY;
      case iconInfoButtonLine:
        return _iconInfoButtonLine_pointsDY;
      case polyline:
        return _polyline_pointsDY;
      case polyline1:
        return _polyline1_pointsDY;
      case polyline2:
        return _polyline2_pointsDY;
      default:
        return super.getShapePointsDy(shapeId, flags);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public Object getShapeText(int shapeId, int flags) {
    // iconInfoOut shows the out port's count, and iconInfoSize shows countGroups(), read from the
    // assembler.
    switch (shapeId) {
      case iconInfoOut:
        return out.count();
      case iconInfoSize:
        return countGroups();
      default:
        return super.getShapeText(shapeId, flags);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public Font getShapeFont(int shapeId, int flags) {
    // Both icon texts use the same plain font object.
    switch (shapeId) {
      case iconInfoOut:
        return _iconInfoOut_Font;
      case iconInfoSize:
        return _iconInfoSize_Font;
      default:
        return super.getShapeFont(shapeId, flags);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public TextAlignment getShapeTextAlignment(int shapeId, int flags) {
    // The out count is left-aligned and the group count centred.
    switch (shapeId) {
      case iconInfoOut:
        return ALIGNMENT_LEFT;
      case iconInfoSize:
        return ALIGNMENT_CENTER;
      default:
        return super.getShapeTextAlignment(shapeId, flags);
    }
  }

  @MireMexInternalCodegenAPI
  private void initShapes() {
    // Initialize all shapes that are not in shape-groups
    {
      // Panel headings at x 70, 370 and 670 sit 30 units to the left of the columns at 100, 400
      // and 700 used by drawParameters, drawPlainVariables and drawFunctions.
      ParametersLabel = new ShapeText(
        SHAPE_DRAW_2D, // draw as 2d only
        false,
        70 , // position X
        60 , // position Y
        0 , // position Z
        0 , // rotation
        UtilitiesColor.gray, // text color
        "Parameters", // shape text
        _ParametersLabel_Font, // font
        ALIGNMENT_LEFT // text alignment 
      );
    }

    {
      FunctionsLabel = new ShapeText(
        SHAPE_DRAW_2D, // draw as 2d only
        false,
        670 , // position X
        60 , // position Y
        0 , // position Z
        0 , // rotation
        UtilitiesColor.gray, // text color
        "Functions", // shape text
        _FunctionsLabel_Font, // font
        ALIGNMENT_LEFT // text alignment 
      );
    }

    {
      VariablesLabel = new ShapeText(
        SHAPE_DRAW_2D, // draw as 2d only
        false,
        370 , // position X
        60 , // position Y
        0 , // position Z
        0 , // rotation
        UtilitiesColor.gray, // text color
        "Variables", // shape text
        _VariablesLabel_Font, // font
        ALIGNMENT_LEFT // text alignment 
      );
    }

    {
      // roundRectangle1 and roundRectangle share the corner (-350, -190) and the width 300, with
      // heights of 30 and 330. All three shapes built in these blocks are hidden right after
      // creation and are later placed in group10.
      roundRectangle1 = new ShapeRoundedRectangle(
        true,
        -350 , // upper-left x of rectangle frame
        -190 , // upper-left y of rectangle frame
        0 , // rotation
        null, // use null for transparent shape
        UtilitiesColor.oliveDrab, // use null for transparent shape
        300 , // rectangle width
        30 , // rectangle height
        10 , // radius of rounded corners
        1 , // line width
        LINE_STYLE_SOLID // line style
      );
      roundRectangle1.setVisible(false);
    }

    {
      roundRectangle = new ShapeRoundedRectangle(
        true,
        -350 , // upper-left x of rectangle frame
        -190 , // upper-left y of rectangle frame
        0 , // rotation
        UtilitiesColor.black, // use null for transparent shape
        _roundRectangle_Fill_Color, // use null for transparent shape
        300 , // rectangle width
        330 , // rectangle height
        10 , // radius of rounded corners
        1 , // line width
        LINE_STYLE_SOLID // line style
      );
      roundRectangle.setVisible(false);
    }

    {
      text16 = new ShapeText(
        SHAPE_DRAW_2D, // draw as 2d only
        true,
        -340 , // position X
        -184 , // position Y
        0 , // position Z
        0 , // rotation
        UtilitiesColor.white, // text color
        "Flowchart", // shape text
        _text16_Font, // font
        ALIGNMENT_LEFT // text alignment 
      );
      text16.setVisible(false);
    }

    {
      // Its onClick forwards to onShapeClick with the sensor's own ID, and for that ID
      // onShapeClick returns true.
      iconClickSensor = new ShapeArc(
        SHAPE_DRAW_2D, // draw as 2d only
        true,
        190 , // position X
        -300 , // position Y
        0 , // position Z
        0 , // rotation
        null, // use null for transparent shape
        UtilitiesColor.red, // use null for transparent shape
        11.5 ,
        11.5 ,
        10.0 ,
        0.0 ,
        -1.6580627893946132 ,
        5.061454830783556 ,
        1 , // line width
        LINE_STYLE_SOLID // line style
      ) {
        @Override
        public boolean onClick(double clickx, double clicky) {
          return PedSource.this.onShapeClick(_iconClickSensor, 0, clickx, clicky);
        }
      };
    }
  } // of initShapes()

  @MireMexInternalCodegenAPI
  private void initGroupShapes() {
    // Initialize all shapes-groups
    {
      // Built in doCreate after the constructor's initShapes, because it takes the already created
      // roundRectangle1, roundRectangle and text16 as members. The group itself is hidden as well.
      group10 = new ShapeGroup(
        PedSource.this, // owner
        SHAPE_DRAW_2D, // draw as 2d only
        false,
        400, // position X of group origin in its parent group
        -190, // position Y of group origin in its parent group
        0, // position Z of group origin in its parent group
        0, // rotation of group origin in its parent group
        new Object[] { // group members
        roundRectangle1, // #5
        roundRectangle, // #6
        text16 // #7
        }
      );
      group10.setVisible(false);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public Object getPersistentShape(int shapeId) {
    // Maps each persistent-shape ID to the object built in initShapes or initGroupShapes; other
    // IDs go to the parent.
    switch (shapeId) {
      case _ParametersLabel:
        return ParametersLabel;
      case _FunctionsLabel:
        return FunctionsLabel;
      case _VariablesLabel:
        return VariablesLabel;
      case _roundRectangle1:
        return roundRectangle1;
      case _roundRectangle:
        return roundRectangle;
      case _text16:
        return text16;
      case _group10:
        return group10;
      case _iconClickSensor:
        return iconClickSensor;
      default:
        return super.getPersistentShape(shapeId);
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public String getNameOfShape_xjal(Object shape) {
    // A null shape yields null. Each check compares the shape with one field and returns that
    // field's name on a match, and any exception during the checks yields null rather than the
    // parent's answer.
    if (shape == null) return null;
    try {
      String name = null;
      if (null != (name = checkNameOfShape_xjal(shape, ParametersLabel, "ParametersLabel"))) return name;
      if (null != (name = checkNameOfShape_xjal(shape, FunctionsLabel, "FunctionsLabel"))) return name;
      if (null != (name = checkNameOfShape_xjal(shape, VariablesLabel, "VariablesLabel"))) return name;
      if (null != (name = checkNameOfShape_xjal(shape, roundRectangle1, "roundRectangle1"))) return name;
      if (null != (name = checkNameOfShape_xjal(shape, roundRectangle, "roundRectangle"))) return name;
      if (null != (name = checkNameOfShape_xjal(shape, text16, "text16"))) return name;
      if (null != (name = checkNameOfShape_xjal(shape, group10, "group10"))) return name;
      if (null != (name = checkNameOfShape_xjal(shape, iconClickSensor, "iconClickSensor"))) return name;
    } catch (Exception e) {
      return null;
    }
    return super.getNameOfShape_xjal(shape);
  }
 

  @MireMexInternalCodegenAPI
  private void drawPorts(Panel panel, Graphics2D g, boolean nextIndex, boolean isMainParentWindow) {
    // Skips drawing only when isMainParentWindow and nextIndex are both true.
    if (!isMainParentWindow || !nextIndex) {
      drawPort(panel, g, 200, -300, 10, 0, null, out);
    }
  }
   
  @MireMexInternalCodegenAPI
  private void drawParameters(Panel panel, Graphics2D g, boolean nextIndex) {
  // Parameters
    if (!nextIndex) drawParameter(panel, g, 100, 100, 10, 0, "locationType", locationType, 0);
    // Function-valued parameters are drawn without a value and with a different flag from the rows
    // that carry a value.
    if (!nextIndex) drawParameter(panel, g, 100, 120, 10, 0, "locationLine", null, 4096);
    if (!nextIndex) drawParameter(panel, g, 100, 140, 10, 0, "ground", null, 4096);
    if (!nextIndex) drawParameter(panel, g, 100, 160, 10, 0, "locationX", null, 4096);
    if (!nextIndex) drawParameter(panel, g, 100, 180, 10, 0, "locationY", null, 4096);
    if (!nextIndex) drawParameter(panel, g, 100, 200, 10, 0, "locationArea", null, 4096);
    if (!nextIndex) drawParameter(panel, g, 100, 360, 10, 0, "arrivalType", arrivalType, 0);
    if (!nextIndex) drawParameter(panel, g, 100, 380, 10, 0, "rate", rate, 0);
    if (!nextIndex) drawParameter(panel, g, 100, 400, 10, 0, "interarrivalTime", null, 4096);
    if (!nextIndex) drawParameter(panel, g, 100, 420, 10, 0, "rateSchedule", rateSchedule, 0);
    if (!nextIndex) drawParameter(panel, g, 100, 440, 10, 0, "modifyRate", modifyRate, 0);
    if (!nextIndex) drawParameter(panel, g, 100, 460, 10, 0, "rateExpression", null, 4096);
    if (!nextIndex) drawParameter(panel, g, 100, 480, 10, 0, "arrivalSchedule", arrivalSchedule, 0);
    if (!nextIndex) drawParameter(panel, g, 100, 510, 10, 0, "limitArrivals", limitArrivals, 0);
    if (!nextIndex) drawParameter(panel, g, 100, 529, 10, 0, "maxArrivals", maxArrivals, 0);
    if (!nextIndex) drawParameter(panel, g, 100, 560, 10, 0, "newPed", null, 4096);
    if (!nextIndex) drawParameter(panel, g, 100, 590, 10, 0, "comfortableSpeed", null, 4096);
    if (!nextIndex) drawParameter(panel, g, 100, 610, 10, 0, "initialSpeed", null, 4096);
    if (!nextIndex) drawParameter(panel, g, 100, 630, 10, 0, "diameter", null, 4096);
    // The group-related rows sit at y 230 to 330, between the location rows and the arrival rows
    // from 360 onward. inspectParameters uses the same coordinates.
    if (!nextIndex) drawParameter(panel, g, 100, 230, 10, 0, "createGroups", createGroups, 0);
    if (!nextIndex) drawParameter(panel, g, 100, 250, 10, 0, "groupSize", null, 4096);
    if (!nextIndex) drawParameter(panel, g, 100, 270, 10, 0, "groupMemberInterarrivalTime", null, 4096);
    if (!nextIndex) drawParameter(panel, g, 100, 290, 10, 0, "groupFormation", groupFormation, 0);
    if (!nextIndex) drawParameter(panel, g, 100, 310, 10, 0, "serviceGroupBehavior", serviceGroupBehavior, 0);
    if (!nextIndex) drawParameter(panel, g, 100, 330, 10, 0, "solidCancelling", solidCancelling, 0);
    if (!nextIndex) drawParameter(panel, g, 100, 660, 10, 0, "addToCustomPopulation", addToCustomPopulation, 0);
    if (!nextIndex) drawParameter(panel, g, 100, 680, 10, 0, "population", null, 4096);
    if (!nextIndex) drawParameter(panel, g, 100, 710, 10, 0, "onExit", null, 4096);
    if (!nextIndex) drawParameter(panel, g, 100, 730, 10, 0, "onBeginGrouping", null, 4096);
    if (!nextIndex) drawParameter(panel, g, 100, 750, 10, 0, "onEndGrouping", null, 4096);
  }

  @MireMexInternalCodegenAPI
  private void drawPlainVariables(Panel panel, Graphics2D g, boolean nextIndex) {
    // Plain variables
    	if (!nextIndex) drawPlainVariable(panel, g, 400, 100, 10, 0, "LOCATION_POINT", LOCATION_POINT, true);
    	// Row positions must match inspectPlainVariables, which uses the same coordinates to
    	// decide which constant was clicked.
    	if (!nextIndex) drawPlainVariable(panel, g, 400, 120, 10, 0, "LOCATION_LINE", LOCATION_LINE, true);
    	if (!nextIndex) drawPlainVariable(panel, g, 400, 310, 10, 0, "RATE", RATE, true);
    	if (!nextIndex) drawPlainVariable(panel, g, 400, 330, 10, 0, "INTERARRIVAL_TIME", INTERARRIVAL_TIME, true);
    	if (!nextIndex) drawPlainVariable(panel, g, 400, 350, 10, 0, "RATE_SCHEDULE", RATE_SCHEDULE, true);
    	if (!nextIndex) drawPlainVariable(panel, g, 400, 370, 10, 0, "ARRIVAL_SCHEDULE", ARRIVAL_SCHEDULE, true);
    	if (!nextIndex) drawPlainVariable(panel, g, 400, 390, 10, 0, "MANUAL", MANUAL, true);
    	if (!nextIndex) drawPlainVariable(panel, g, 400, 170, 10, 0, "GROUP_FORMATION_SWARM", GROUP_FORMATION_SWARM, true);
    	if (!nextIndex) drawPlainVariable(panel, g, 400, 190, 10, 0, "GROUP_FORMATION_CHAIN", GROUP_FORMATION_CHAIN, true);
    	if (!nextIndex) drawPlainVariable(panel, g, 400, 210, 10, 0, "GROUP_FORMATION_FRONT", GROUP_FORMATION_FRONT, true);
    	if (!nextIndex) drawPlainVariable(panel, g, 400, 140, 10, 0, "LOCATION_AREA", LOCATION_AREA, true);
    	if (!nextIndex) drawPlainVariable(panel, g, 400, 240, 10, 0, "SGB_INDIVIDUAL_SERVING", SGB_INDIVIDUAL_SERVING, true);
    	if (!nextIndex) drawPlainVariable(panel, g, 400, 260, 10, 0, "SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE", SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE, true);
    	if (!nextIndex) drawPlainVariable(panel, g, 400, 280, 10, 0, "SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA", SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA, true);
  }

  @MireMexInternalCodegenAPI
  private void drawFunctions(Panel panel, Graphics2D g, boolean nextIndex) {
  // Functions
    if (!nextIndex) drawFunction(panel, g, 700, 170, 10, 0, "inject");
    // Function rows have no inspect check in onClickModelAt, so clicks on them fall through to the
    // parent.
    if (!nextIndex) drawFunction(panel, g, 700, 120, 10, 0, "countPeds");
    if (!nextIndex) drawFunction(panel, g, 700, 140, 10, 0, "countGroups");
    if (!nextIndex) drawFunction(panel, g, 700, 100, 10, 0, "size");
  }

  @MireMexInternalCodegenAPI
  @Override
  public void drawModelElements(Panel panel, Graphics2D g, boolean nextIndex, boolean isMainParentWindow) {
    // The parent draws with isMainParentWindow forced to true, while this block's own port drawing
    // uses the real flag.
    super.drawModelElements(panel, g, nextIndex, true); 

    // Ports
    drawPorts(panel, g, nextIndex, isMainParentWindow);
   
    // Parameters
    drawParameters(panel, g, nextIndex);
		
    // Plain variables
    drawPlainVariables(panel, g, nextIndex);
    
    // Functions
    drawFunctions(panel, g, nextIndex);
  }


  @MireMexInternalCodegenAPI
  private boolean inspectParameters(Panel panel, double screenX, double screenY, boolean nextIndex) {
    // Parameters
    if (!nextIndex && modelElementContains(screenX, screenY, 100, 100)) {
      // Rows are checked in a fixed order and the first containing row wins. Only value parameters
      // appear here, so clicking a function row such as locationLine finds nothing in this method.
      panel.addInspect(100, 100, this, "locationType");
      return true;
    }
    if (!nextIndex && modelElementContains(screenX, screenY, 100, 360)) {
      panel.addInspect(100, 360, this, "arrivalType");
      return true;
    }
    if (!nextIndex && modelElementContains(screenX, screenY, 100, 380)) {
      panel.addInspect(100, 380, this, "rate");
      return true;
    }
    if (!nextIndex && modelElementContains(screenX, screenY, 100, 420)) {
      panel.addInspect(100, 420, this, "rateSchedule");
      return true;
    }
    if (!nextIndex && modelElementContains(screenX, screenY, 100, 440)) {
      panel.addInspect(100, 440, this, "modifyRate");
      return true;
    }
    if (!nextIndex && modelElementContains(screenX, screenY, 100, 480)) {
      panel.addInspect(100, 480, this, "arrivalSchedule");
      return true;
    }
    if (!nextIndex && modelElementContains(screenX, screenY, 100, 510)) {
      panel.addInspect(100, 510, this, "limitArrivals");
      return true;
    }
    if (!nextIndex && modelElementContains(screenX, screenY, 100, 529)) {
      panel.addInspect(100, 529, this, "maxArrivals");
      return true;
    }
    if (!nextIndex && modelElementContains(screenX, screenY, 100, 230)) {
      panel.addInspect(100, 230, this, "createGroups");
      return true;
    }
    if (!nextIndex && modelElementContains(screenX, screenY, 100, 290)) {
      panel.addInspect(100, 290, this, "groupFormation");
      return true;
    }
    if (!nextIndex && modelElementContains(screenX, screenY, 100, 310)) {
      panel.addInspect(100, 310, this, "serviceGroupBehavior");
      return true;
    }
    if (!nextIndex && modelElementContains(screenX, screenY, 100, 330)) {
      panel.addInspect(100, 330, this, "solidCancelling");
      return true;
    }
    if (!nextIndex && modelElementContains(screenX, screenY, 100, 660)) {
      panel.addInspect(100, 660, this, "addToCustomPopulation");
      return true;
    }
    // -- parameters end
    return false;

  }

  @MireMexInternalCodegenAPI
  private boolean inspectPlainVariables(Panel panel, double screenX, double screenY, boolean nextIndex) {
    // Plain variables
    	if (!nextIndex && modelElementContains(screenX, screenY, 400, 100)) {
          // Each constant's inspect point repeats the drawing coordinates from drawPlainVariables.
          panel.addInspect(400, 100, this, "LOCATION_POINT");
          return true;
    	}
    	if (!nextIndex && modelElementContains(screenX, screenY, 400, 120)) {
          panel.addInspect(400, 120, this, "LOCATION_LINE");
          return true;
    	}
    	if (!nextIndex && modelElementContains(screenX, screenY, 400, 310)) {
          panel.addInspect(400, 310, this, "RATE");
          return true;
    	}
    	if (!nextIndex && modelElementContains(screenX, screenY, 400, 330)) {
          panel.addInspect(400, 330, this, "INTERARRIVAL_TIME");
          return true;
    	}
    	if (!nextIndex && modelElementContains(screenX, screenY, 400, 350)) {
          panel.addInspect(400, 350, this, "RATE_SCHEDULE");
          return true;
    	}
    	if (!nextIndex && modelElementContains(screenX, screenY, 400, 370)) {
          panel.addInspect(400, 370, this, "ARRIVAL_SCHEDULE");
          return true;
    	}
    	if (!nextIndex && modelElementContains(screenX, screenY, 400, 390)) {
          panel.addInspect(400, 390, this, "MANUAL");
          return true;
    	}
    	if (!nextIndex && modelElementContains(screenX, screenY, 400, 170)) {
          panel.addInspect(400, 170, this, "GROUP_FORMATION_SWARM");
          return true;
    	}
    	if (!nextIndex && modelElementContains(screenX, screenY, 400, 190)) {
          panel.addInspect(400, 190, this, "GROUP_FORMATION_CHAIN");
          return true;
    	}
    	if (!nextIndex && modelElementContains(screenX, screenY, 400, 210)) {
          panel.addInspect(400, 210, this, "GROUP_FORMATION_FRONT");
          return true;
    	}
    	if (!nextIndex && modelElementContains(screenX, screenY, 400, 140)) {
          panel.addInspect(400, 140, this, "LOCATION_AREA");
          return true;
    	}
    	if (!nextIndex && modelElementContains(screenX, screenY, 400, 240)) {
          panel.addInspect(400, 240, this, "SGB_INDIVIDUAL_SERVING");
          return true;
    	}
    	if (!nextIndex && modelElementContains(screenX, screenY, 400, 260)) {
          panel.addInspect(400, 260, this, "SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE");
          return true;
    	}
    	if (!nextIndex && modelElementContains(screenX, screenY, 400, 280)) {
          panel.addInspect(400, 280, this, "SGB_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA");
          return true;
    	}	 
    // -- plain_variables end   	
    return false;
  }

@MireMexInternalCodegenAPI
 private boolean inspectPorts(Panel panel, double screenX, double screenY, boolean nextIndex, boolean isMainParentWindow) {
    // Ports 
    if (isMainParentWindow && nextIndex) return false;
    // The out port is inspectable at (200, -300), the point drawPorts uses, under the same window
    // condition.
    if (modelElementContains(screenX, screenY, 200, -300)) {
        panel.addInspect(200, -300, this, "out");
        return true;
      }
    return false;
  }
 
  @MireMexInternalCodegenAPI
  @Override
  public boolean onClickModelAt(Panel panel, double screenX, double screenY, int flags, boolean nextIndex, boolean isMainParentWindow) {
    // Parameters
    if (inspectParameters(panel, screenX, screenY, nextIndex)) return true;
    
    // Plain variables
    if (inspectPlainVariables(panel, screenX, screenY, nextIndex)) return true;
    
   	// Ports
   	if (inspectPorts(panel, screenX, screenY, nextIndex, isMainParentWindow)) return true;
    
    // Checks parameters, then constants, then ports, and passes the click to the parent only if
    // none matched, again with isMainParentWindow forced to true.
    return super.onClickModelAt(panel, screenX, screenY, flags, nextIndex, true);
   }

  //========== 
  // ports
  //========== 
  
  
  /**
   * port out
   * 
   */
  public FlowchartMappedPort out;

  @MireMexInternalCodegenAPI
  @Override
  public String getNameOf(Port<?, ?> port) {
    // The out port is identified by reference; any other port is named by the parent.
    if (port == out) {
      return "out";
    } 
    return super.getNameOf(port);
  }

  //=======================================================================
  //==== constructors
  //=======================================================================
    
  /**
   * Used to instantiate agents in bounds of population
   */
  public PedSource(Engine engine_xjal, Agent owner_xjal, AgentList<? extends PedSource> population) {
    // Unlike the no-argument constructors, this one creates the embedded blocks immediately.
    // Shapes and the out port come first, because doCreate later maps out onto pedEnter.out.
    super(engine_xjal, owner_xjal, population);
    initShapes();
    //------- ports initialization -----------------------------------------
    out  = new FlowchartMappedPort(this);
    //------- end of ports initialization -----------------------------------
    instantiateEmbeddedAgents();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    // For blocks made with the other constructors, the embedded blocks are instantiated here
    // instead.
    instantiateEmbeddedAgents();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
  }

  @MireMexInternalCodegenAPI
  private static void initStaticOne() {}
  
  /**
   * Creates a block with default settings.
   */
  public PedSource() {
      // Creates shapes and the port only. Parameters and embedded blocks come from
      // setParametersToDefaultValues and instantiateBaseStructure_xjal.
      super();
    initShapes();
    //------- ports initialization -----------------------------------------
    out  = new FlowchartMappedPort(this);
    //------- end of ports initialization -----------------------------------
  }
  
  /**
   * Creates a block with the given parameter values.
   */
  public PedSource(PedConstants.LocationType locationType, PedConstants.ArrivalType arrivalType, double rate, Schedule<? extends Number> rateSchedule, boolean modifyRate, Schedule<Integer> arrivalSchedule, boolean limitArrivals, long maxArrivals, boolean createGroups, PedConstants.GroupFormation groupFormation, PedConstants.ServiceGroupBehaviorType serviceGroupBehavior, boolean solidCancelling, boolean addToCustomPopulation) {
    // Fields are assigned directly after markParametersAreSet, so no change hook runs. The values
    // reach the embedded blocks through the configure methods in doCreate.
    super();
    initShapes();
    //------- ports initialization -----------------------------------------
    out  = new FlowchartMappedPort(this);
    //------- end of ports initialization -----------------------------------
    markParametersAreSet();
    
    this.locationType    = locationType;
    this.arrivalType    = arrivalType;
    this.rate    = rate;
    this.rateSchedule    = rateSchedule;
    this.modifyRate    = modifyRate;
    this.arrivalSchedule    = arrivalSchedule;
    this.limitArrivals    = limitArrivals;
    this.maxArrivals    = maxArrivals;
    this.createGroups    = createGroups;
    this.groupFormation    = groupFormation;
    this.serviceGroupBehavior    = serviceGroupBehavior;
    this.solidCancelling    = solidCancelling;
    this.addToCustomPopulation    = addToCustomPopulation;
  }
  
  @MireMexInternalCodegenAPI
  private static void initStaticTwo() {}

  @MireMexInternalCodegenAPI
  @Override
  public void doCreate() {
    // Group shapes are built here, after initShapes, since group10 takes existing shapes as its
    // members.
    super.doCreate();
    initGroupShapes();

    icon.initialize_xjal(true, true, new Object[] {
       iconClickSensor,
       iconInfo,
       iconBackground,
       iconInfoButton,
       iconInfoButtonLine,
       iconMnemonic,
       iconIndicators
      });
    // init startup code
    setUpPedEnter(pedEnter);
    // Each embedded block is configured from this block's fields immediately before its create
    // call.
    createPedEnter(pedEnter);
    setUpSource(source);
    createSource(source);
    setUpGroupSource(groupSource);
    createGroupSource(groupSource);
    setUpGroupMemberEnter(groupMemberEnter);
    createGroupMemberEnter(groupMemberEnter);
    setUpGroupAssemble(groupAssemble_xjal);
    createGroupAssemble(groupAssemble_xjal);
    
    // setting ports
    // port out -> (pedEnter.out);
    out.map(pedEnter.out);

    // port source.out -> (pedEnter.in);
    source.out.connect(pedEnter.in);

    // port groupSource.out -> (pedEnter.in);
    groupSource.out.connect(pedEnter.in);

    // port groupMemberEnter.out -> (pedEnter.in);
    groupMemberEnter.out.connect(pedEnter.in);

    // Runs after all blocks are created and connected, with out mapped to pedEnter.out and the
    // outputs of source, groupSource and groupMemberEnter all feeding pedEnter.in.
    setupInitialConditions_xjal(PedSource.class);
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();
    // Embedded blocks start after the parent, pedEnter first and the assembler last.
    pedEnter.start();
    source.start();
    groupSource.start();
    groupMemberEnter.start();
    groupAssemble_xjal.start();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void setupPlainVariables_xjal() {
    super.setupPlainVariables_xjal();
  }

  
  @Override
  
  public List<Object> getEmbeddedObjects() {
    // A null list from the parent is replaced by a new list, so the five embedded blocks are
    // always appended to a usable list.
    List<Object> embeddedObjects = super.getEmbeddedObjects();
    if (embeddedObjects == null) embeddedObjects = new LinkedList<>();
    embeddedObjects.add(pedEnter);
    embeddedObjects.add(source);
    embeddedObjects.add(groupSource);
    embeddedObjects.add(groupMemberEnter);
    embeddedObjects.add(groupAssemble_xjal);
    return embeddedObjects;
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean isLoggingToDB(EventOriginator eventOriginator) {
    // Group-member events are excluded from database logging; other originators follow the
    // parent's rule.
    if (eventOriginator instanceof PedSource.AddGroupMemberEvent) {
      return false;
    }
    return super.isLoggingToDB(eventOriginator);
  }

  @MireMexInternalCodegenAPI
  @Override
  public void onDestroy() {
    // The port is destroyed first, then the embedded blocks, and the parent last.
    out.onDestroy();
    pedEnter.onDestroy();
    source.onDestroy();
    groupSource.onDestroy();
    groupMemberEnter.onDestroy();
    groupAssemble_xjal.onDestroy();
    super.onDestroy();
  }

  @Override
  public void onStartup() {
    super.onStartup();
    // Settings are loaded only when the startup configuration has settings and they are
    // initialized.
    StartupConfiguration aSc = getStartupConfiguration();
    final PedSettings pedSettings = aSc.getSettings();
    if (pedSettings != null) {
      if (pedSettings.isInitialized()) 
        loadSettings();
    }
  }

  @Override
  public AgentList<? extends PedSource> getPopulation() {
    // Narrowing cast of the parent's population, unchecked at runtime.
    return (AgentList<? extends PedSource>) super.getPopulation();
  }
  
  @Override
  public List<? extends PedSource> agentsInRange(double radius) {
    // Narrowing cast of the parent's list, unchecked like getPopulation.
    return (List<? extends PedSource>) super.agentsInRange(radius);
  }
  
  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 48001463130569838L;
  
  private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
    // Transient fields are null after default deserialization, so agentGroups is recreated empty
    // here; otherwise the next put in on_AddGroupMemberEvent_xjal would throw
    // NullPointerException.
    stream.defaultReadObject();
    agentGroups = new HashMap<T, PedGroup>();
  }

  /**
   * Pairs a group with its sampled target size. targetSize is serialized normally, while group is
   * transient and marked for custom serialization.
   */
  static final class GroupSpec implements Serializable {
    @MireMexCustomSerialization
    private transient PedGroup group;
    private int targetSize;

    private GroupSpec(final PedGroup group, final int targetSize) {
      this.group = group;
      this.targetSize = targetSize;
    }

    private int currentSize() {
      // The live size is read from the group on every call, so it grows as members join. A null
      // group would throw NullPointerException here.
      return this.group.size();
    }

    private static final long serialVersionUID = 1L;
  }
}
