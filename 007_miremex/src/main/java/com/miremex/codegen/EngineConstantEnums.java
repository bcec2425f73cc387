/*
 * Translates object-model enum constants into their engine counterparts: engine unit objects,
 * fully qualified engine class names, and constant text. The static initializer fills three lookup
 * tables once, and after that the three public getters only read them. The constant table is
 * partly built from the other two. Each unit row also yields the engine unit's name, each class
 * row yields its simple name, and model time units are resolved through the unit table, so the
 * unit table must exist before the constant rows are assembled. Unit and class lookups throw on an
 * unmapped constant. The constant lookup instead falls back to an interface on the enum, and then
 * to the enum's own name with a logged error.
 */
package com.miremex.codegen;

import com.miremex.engine.IUnits;
import com.miremex.objectmodel.elements.FlowChartsUsage;
import com.miremex.objectmodel.elements.agents.LayoutTypeEnum;
import com.miremex.objectmodel.elements.agents.NeigborhoodTypeEnum;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeEnum;
import com.miremex.objectmodel.elements.experiment.AlgebraicEquationsNumericalMethodEnum;
import com.miremex.objectmodel.elements.experiment.DiffEquationsNumericalMethodEnum;
import com.miremex.objectmodel.elements.experiment.MixedEquationsNumericalMethodEnum;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.objectmodel.elements.experiment.ReplicationConfidenceLevelEnum;
import com.miremex.objectmodel.elements.experiment.SelectionModeForSimultaneousEventsEnum;
import com.miremex.objectmodel.elements.experiment.optimization.ConstraintTypeEnum;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationEngineEnum;
import com.miremex.objectmodel.elements.experiment.optimization.RequirementTypeEnum;
import com.miremex.objectmodel.elements.graphical.AgentLinkTypeEnum;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectCollectionType;
import com.miremex.objectmodel.elements.graphical.InspectionWindowColorTheme;
import com.miremex.objectmodel.elements.graphical.LineArrowEnum;
import com.miremex.objectmodel.elements.graphical.LineArrowPositionEnum;
import com.miremex.objectmodel.elements.graphical.TimeoutUnitEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.LabelFormatEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeWindowsMovementTypeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DoubleCompareTypeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.InterpolationEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PointStyleEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.DirectionEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.LabelsPositionEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.PlaceEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.scale.ScaleTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.FileModeEnum;
import com.miremex.objectmodel.elements.graphical.controls.FileChooserTypeEnum;
import com.miremex.objectmodel.elements.graphical.controls.NavigationTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.AttractorsLayoutEnum;
import com.miremex.objectmodel.elements.graphical.markup.PathTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.StorageDirectionEnum;
import com.miremex.objectmodel.elements.graphical.markup.WallFillingTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.JibCraneType;
import com.miremex.objectmodel.elements.graphical.markup.material.LiftPlatformDrawingTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneGirderType;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneType;
import com.miremex.objectmodel.elements.graphical.markup.material.RackConfigurationTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.RackSkuFlowTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.RackTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.StackerCraneIOSystemLocationEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.StackerCraneIOSystemTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.StackerCraneMastTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.StorageServiceTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DencityMapColorSchemeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMapBasisTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMapDisplayedValue;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMapPeriod;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMapTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ElevatorDoorsConfiguration;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorMovementDirection;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorPedestrianBehavior;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ExceededQueuePolicyEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.FlowStatisticsDirectionEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceGroupBehaviorEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceGroupBehaviorModeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceQueueChoicePolicyEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLineTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailwaySwitchType;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadDrivingDirectionEnum;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadLineStyleEnum;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightState;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightType;
import com.miremex.objectmodel.elements.graphical.schedule.FirstDayOfWeekEnum;
import com.miremex.objectmodel.elements.graphical.schedule.TimeUnitsIntervalEnum;
import com.miremex.objectmodel.elements.graphical.schedule.ValueTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.AlignmentEnum;
import com.miremex.objectmodel.elements.graphical.shapes.AxisOrderEnum;
import com.miremex.objectmodel.elements.graphical.shapes.InternalLightingEnum;
import com.miremex.objectmodel.elements.graphical.shapes.LightPredefinedTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.LightTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.graphical.shapes.PathfindingAlgorithmEnum;
import com.miremex.objectmodel.elements.graphical.shapes.RouteNotFoundEnum;
import com.miremex.objectmodel.elements.graphical.shapes.RoutingMethodEnum;
import com.miremex.objectmodel.elements.graphical.shapes.ShapeDrawModeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.SkyboxEnum;
import com.miremex.objectmodel.elements.graphical.shapes.TransportTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.objectmodel.elements.graphical.statechart.TriggerEnum;
import com.miremex.objectmodel.elements.graphical.tablefunction.InterpolationMethodEnum;
import com.miremex.objectmodel.elements.graphical.tablefunction.OutOfRangeBehaviourEnum;
import com.miremex.objectmodel.elements.units.AccelerationUnits;
import com.miremex.objectmodel.elements.units.AmountUnits;
import com.miremex.objectmodel.elements.units.AngleUnits;
import com.miremex.objectmodel.elements.units.AreaUnits;
import com.miremex.objectmodel.elements.units.FlowRateUnits;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.units.RateUnits;
import com.miremex.objectmodel.elements.units.RotationSpeedUnits;
import com.miremex.objectmodel.elements.units.SpeedUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.ui.EngineConstantProvider;
import com.miremex.util.EnumMapper;
import com.miremex.util.Logger;

import java.util.Objects;
import java.util.stream.Stream;

/**
 * Holds only static fields and static methods, so every caller shares the same three tables. The
 * tables are final, assigned exactly once during class initialization and never reassigned. The
 * first call to any public method triggers that initialization. If building the tables throws, the
 * JVM wraps the exception in an ExceptionInInitializerError at whichever call comes first, and
 * later uses of the class fail with NoClassDefFoundError. Every table entry therefore has to
 * resolve when the class loads, not only when that entry is asked for.
 */
public class EngineConstantEnums {
  /**
   * Filled from unitRows. Keys are object-model unit constants such as LengthUnits.METER, and
   * values are the engine unit objects with the same constant names. getEngineUnits reads it
   * directly. The static initializer also reads it once, to turn each ModelTimeUnitEnum value into
   * engine unit text for the constant table, which is why it is assigned before those rows are
   * assembled.
   */
  private static final EnumMapper<IUnits<?>> unitMapper;
  /**
   * Filled from only two rows, both keyed by EmbeddedObjectCollectionType, with fully qualified
   * engine class names as values. getEngineClass is its only reader, so an enum of any other type
   * finds no entry there and that call throws.
   */
  private static final EnumMapper<String> classMapper;
  /**
   * Built last, from the explicit table plus rows derived from units, classes, model time units
   * and inspection window color themes. A theme constant t, for instance, gets
   * "Engine.InspectionWindowColorTheme." followed by t.name(). Unlike the other two tables, some
   * rows here map to null. getEngineConstant returns that null as a real answer rather than
   * treating it as missing.
   */
  private static final EnumMapper<String> constantMapper;

  /**
   * Returns the engine unit paired with an object-model unit constant; for example,
   * AreaUnits.SQ_METER gives com.miremex.engine.AreaUnits.SQ_METER. The argument must be an enum
   * constant: it is cast to Enum<?> because the table is keyed by enums, so an IUnitEnum
   * implementer that is not an enum fails with ClassCastException. The cast to T is unchecked and
   * not verified here. A caller expecting one engine unit type while passing a unit of another
   * family only fails where the result is used as that type.
   */
  public static <T extends IUnits<?>> T getEngineUnits(IUnitEnum e) {
    // The supplier form of requireNonNull builds the message only on failure. When the table
    // yields null, the result is a NullPointerException whose message is just the constant's name.
    // Unlike getEngineConstant, there is no fallback value and nothing is logged.
    return (T) Objects.requireNonNull(unitMapper.get((Enum<?>) e), e::name);
  }

  /**
   * Returns the fully qualified engine class name for an enum constant. Only the two
   * EmbeddedObjectCollectionType constants have entries: ARRAY_LIST_BASED yields
   * "com.miremex.engine.AgentArrayList" and LINKED_HASH_SET_BASED yields
   * "com.miremex.engine.AgentLinkedHashSet". getEngineConstant on the same constants yields only
   * the part after the last dot, "AgentArrayList" or "AgentLinkedHashSet", because the static
   * initializer derives those constant rows through lastSegment.
   */
  public static String getEngineClass(Enum<?> e) {
    // Any other enum gets null from the table, so requireNonNull throws a NullPointerException
    // carrying the enum's name. Callers that can meet other enum types have to route them
    // elsewhere, for instance to getEngineConstant.
    return Objects.requireNonNull(classMapper.get(e), e::name);
  }

  /**
   * Resolves constant text in three stages: the constant table, then the enum's own
   * EngineConstantProvider implementation, then the bare enum name. An unmapped enum never makes
   * this method throw; the last stage logs an error and still returns text. A null return is a
   * real result, meaning either the table maps that constant to null (for example UnitType.NONE or
   * TimeoutUnitEnum.MODEL_TIME_UNIT) or the provider returned null. Callers have to handle null.
   */
  public static String getEngineConstant(Enum<?> e) {
    // One lookup first, so the common case of a mapped, non-null value returns without consulting
    // containsKey.
    String constant = constantMapper.get(e);
    // containsKey runs only when get gave null, to tell a row mapped to null apart from a missing
    // row. Four rows in the explicit table map to null: FlowChartsUsage.ENTITY,
    // LightPredefinedTypeEnum.CUSTOM, TimeoutUnitEnum.MODEL_TIME_UNIT and UnitType.NONE. For
    // these, null is returned and neither fallback runs. LabelFormatEnum.MODEL_TIME_UNITS is
    // different: it maps to the four-character text "null", which is a non-null string and is
    // returned by the first half of this test.
    if (constant != null || constantMapper.containsKey(e)) {
      return constant;
    }
    // Reached only for enums with no row at all. A table row therefore always wins over the enum's
    // own getEngineConstant, even when the enum implements the interface. Adding a row for such an
    // enum changes its result without any sign at the call site.
    if (e instanceof EngineConstantProvider) {
      return ((EngineConstantProvider) e).getEngineConstant();
    }
    // Last resort. The failure is logged with the enum filled into the %s placeholder, then the
    // constant's own name is returned, so an unmapped constant FOO yields "FOO". The return value
    // alone does not show whether this fallback or a real mapping produced the text; only the log
    // does.
    Logger.error("Unknown Engine Constant for enum %s", e);
    return e.name();
  }

  /**
   * Returns the text after the last dot, or the whole string when it has no dot.
   * "com.miremex.engine.AgentArrayList" gives "AgentArrayList", while "AgentArrayList" comes back
   * unchanged. Only the static initializer calls it, to turn the fully qualified names in
   * classRows into simple names for the constant table.
   */
  private static String lastSegment(String name) {
    // lastIndexOf yields -1 when there is no dot, and the test below uses that to return the name
    // unchanged.
    int i = name.lastIndexOf('.');
    // i + 1 skips the dot itself: for "a.b", i is 1 and substring(2) gives "b".
    return i >= 0 ? name.substring(i + 1) : name;
  }

  static {
    // Each row has an object-model unit constant at index 0 and the engine unit with the same
    // constant name at index 1. The rows cover ten families: time, length, area, rate, speed,
    // acceleration, amount, flow rate, angle and rotation speed. The engine side is written fully
    // qualified because the simple names, such as TimeUnits, already refer to the object-model
    // imports. The array stays a local so the same rows feed both unitMapper and the constant
    // table, where each unit also gets its engine unit's name() as text. A unit added here
    // therefore appears in both lookups.
    Object[][] unitRows =
            new Object[][] {
                { TimeUnits.MILLISECOND, com.miremex.engine.TimeUnits.MILLISECOND },
                { TimeUnits.SECOND, com.miremex.engine.TimeUnits.SECOND },
                { TimeUnits.MINUTE, com.miremex.engine.TimeUnits.MINUTE },
                { TimeUnits.HOUR, com.miremex.engine.TimeUnits.HOUR },
                { TimeUnits.DAY, com.miremex.engine.TimeUnits.DAY },
                { TimeUnits.WEEK, com.miremex.engine.TimeUnits.WEEK },
                { TimeUnits.MONTH, com.miremex.engine.TimeUnits.MONTH },
                { TimeUnits.YEAR, com.miremex.engine.TimeUnits.YEAR },
                { LengthUnits.MILLIMETER, com.miremex.engine.LengthUnits.MILLIMETER },
                { LengthUnits.CENTIMETER, com.miremex.engine.LengthUnits.CENTIMETER },
                { LengthUnits.METER, com.miremex.engine.LengthUnits.METER },
                { LengthUnits.KILOMETER, com.miremex.engine.LengthUnits.KILOMETER },
                { LengthUnits.INCH, com.miremex.engine.LengthUnits.INCH },
                { LengthUnits.FOOT, com.miremex.engine.LengthUnits.FOOT },
                { LengthUnits.YARD, com.miremex.engine.LengthUnits.YARD },
                { LengthUnits.MILE, com.miremex.engine.LengthUnits.MILE },
                { LengthUnits.NAUTICAL_MILE, com.miremex.engine.LengthUnits.NAUTICAL_MILE },
                { AreaUnits.SQ_MILLIMETER, com.miremex.engine.AreaUnits.SQ_MILLIMETER },
                { AreaUnits.SQ_CENTIMETER, com.miremex.engine.AreaUnits.SQ_CENTIMETER },
                { AreaUnits.SQ_METER, com.miremex.engine.AreaUnits.SQ_METER },
                { AreaUnits.SQ_KILOMETER, com.miremex.engine.AreaUnits.SQ_KILOMETER },
                { AreaUnits.SQ_INCH, com.miremex.engine.AreaUnits.SQ_INCH },
                { AreaUnits.SQ_FOOT, com.miremex.engine.AreaUnits.SQ_FOOT },
                { AreaUnits.SQ_YARD, com.miremex.engine.AreaUnits.SQ_YARD },
                { AreaUnits.SQ_MILE, com.miremex.engine.AreaUnits.SQ_MILE },
                { AreaUnits.SQ_NAUTICAL_MILE, com.miremex.engine.AreaUnits.SQ_NAUTICAL_MILE },
                { RateUnits.PER_MILLISECOND, com.miremex.engine.RateUnits.PER_MILLISECOND },
                { RateUnits.PER_SECOND, com.miremex.engine.RateUnits.PER_SECOND },
                { RateUnits.PER_MINUTE, com.miremex.engine.RateUnits.PER_MINUTE },
                { RateUnits.PER_HOUR, com.miremex.engine.RateUnits.PER_HOUR },
                { RateUnits.PER_DAY, com.miremex.engine.RateUnits.PER_DAY },
                { RateUnits.PER_WEEK, com.miremex.engine.RateUnits.PER_WEEK },
                { RateUnits.PER_MONTH, com.miremex.engine.RateUnits.PER_MONTH },
                { RateUnits.PER_YEAR, com.miremex.engine.RateUnits.PER_YEAR },
                { SpeedUnits.MPS, com.miremex.engine.SpeedUnits.MPS },
                { SpeedUnits.KPH, com.miremex.engine.SpeedUnits.KPH },
                { SpeedUnits.FPS, com.miremex.engine.SpeedUnits.FPS },
                { SpeedUnits.FPM, com.miremex.engine.SpeedUnits.FPM },
                { SpeedUnits.MPH, com.miremex.engine.SpeedUnits.MPH },
                { SpeedUnits.KN, com.miremex.engine.SpeedUnits.KN },
                { AccelerationUnits.MPS_SQ, com.miremex.engine.AccelerationUnits.MPS_SQ },
                { AccelerationUnits.FPS_SQ, com.miremex.engine.AccelerationUnits.FPS_SQ },
                { AmountUnits.LITER, com.miremex.engine.AmountUnits.LITER },
                { AmountUnits.OIL_BARREL, com.miremex.engine.AmountUnits.OIL_BARREL },
                { AmountUnits.CUBIC_METER, com.miremex.engine.AmountUnits.CUBIC_METER },
                { AmountUnits.KILOGRAM, com.miremex.engine.AmountUnits.KILOGRAM },
                { AmountUnits.TON, com.miremex.engine.AmountUnits.TON },
                { FlowRateUnits.LITER_PER_SECOND, com.miremex.engine.FlowRateUnits.LITER_PER_SECOND },
                { FlowRateUnits.OIL_BARREL_PER_SECOND, com.miremex.engine.FlowRateUnits.OIL_BARREL_PER_SECOND },
                { FlowRateUnits.CUBIC_METER_PER_SECOND, com.miremex.engine.FlowRateUnits.CUBIC_METER_PER_SECOND },
                { FlowRateUnits.KILOGRAM_PER_SECOND, com.miremex.engine.FlowRateUnits.KILOGRAM_PER_SECOND },
                { FlowRateUnits.TON_PER_SECOND, com.miremex.engine.FlowRateUnits.TON_PER_SECOND },
                { AngleUnits.TURN, com.miremex.engine.AngleUnits.TURN },
                { AngleUnits.RADIAN, com.miremex.engine.AngleUnits.RADIAN },
                { AngleUnits.DEGREE, com.miremex.engine.AngleUnits.DEGREE },
                { RotationSpeedUnits.RPM, com.miremex.engine.RotationSpeedUnits.RPM },
                { RotationSpeedUnits.RAD_PER_SECOND, com.miremex.engine.RotationSpeedUnits.RAD_PER_SECOND },
                { RotationSpeedUnits.DEG_PER_SECOND, com.miremex.engine.RotationSpeedUnits.DEG_PER_SECOND },
            };
    // Must be assigned before the constant rows are built, because the ModelTimeUnitEnum step
    // reads unitMapper to convert each model time unit. Every result of toObjectModelTimeUnits()
    // therefore needs a key in unitRows. If get returned null for one, the chained name() call
    // would throw a NullPointerException during class initialization, and none of the getters
    // could be used afterwards.
    unitMapper = new EnumMapper<>(unitRows);
    // Two rows keyed by EmbeddedObjectCollectionType, with fully qualified engine class names as
    // values. Like unitRows, this local array is reused further down. The constant table receives
    // the same keys paired with lastSegment of each value, so getEngineClass answers with the full
    // name and getEngineConstant with the simple name.
    Object[][] classRows =
            new Object[][] {
                { EmbeddedObjectCollectionType.ARRAY_LIST_BASED, "com.miremex.engine.AgentArrayList" },
                { EmbeddedObjectCollectionType.LINKED_HASH_SET_BASED, "com.miremex.engine.AgentLinkedHashSet" }
            };
    // classMapper is complete here and is not read again during initialization. The class-derived
    // constant rows take their text from classRows directly, not from this table.
    classMapper = new EnumMapper<>(classRows);
    // Engine constants: explicit table, engine unit names, simple class names, model time units and inspection window themes
    Object[][] rows =
            Stream.of(
                            Stream.of(
                                    new Object[][] {
                                        { OptimizationEngineEnum.NATIVE, "OptimizationEngine.GENETIC" },
                                        { OptimizationEngineEnum.OPTQUEST, "OptimizationEngine.OPT_QUEST" },
                                        { DatabaseColumnTypeEnum.SQL, "DatabaseColumnTypeEnum.SQL" },
                                        { DatabaseColumnTypeEnum.OPTIONS_LIST, "DatabaseColumnTypeEnum.OPTIONS_LIST" },
                                        { DatabaseColumnTypeEnum.CODE, "DatabaseColumnTypeEnum.CODE" },
                                        { LightTypeEnum.ambient, "Light3DAmbient" },
                                        { LightTypeEnum.directional, "Light3DDirectional" },
                                        { LightTypeEnum.point, "Light3DPoint" },
                                        { LightTypeEnum.spot, "Light3DSpot" },
                                        { AlignmentEnum.LEFT, "ALIGNMENT_LEFT" },
                                        { AlignmentEnum.CENTER, "ALIGNMENT_CENTER" },
                                        { AlignmentEnum.RIGHT, "ALIGNMENT_RIGHT" },
                                        { DoubleCompareTypeEnum.GREATER, "ColorMappingOperator.GREATER" },
                                        { DoubleCompareTypeEnum.GREATER_OR_EQUALS, "ColorMappingOperator.GREATER_OR_EQUALS" },
                                        { DoubleCompareTypeEnum.LESS, "ColorMappingOperator.LESS" },
                                        { DoubleCompareTypeEnum.LESS_OR_EQUALS, "ColorMappingOperator.LESS_OR_EQUALS" },
                                        { DoubleCompareTypeEnum.EQUALS, "ColorMappingOperator.EQUALS" },
                                        { DoubleCompareTypeEnum.NOT_EQUALS, "ColorMappingOperator.NOT_EQUALS" },
                                        { InterpolationEnum.LINEAR, "Chart.INTERPOLATION_LINEAR" },
                                        { InterpolationEnum.STEP, "Chart.INTERPOLATION_STEP" },
                                        { PointStyleEnum.NONE, "Chart.POINT_NONE" },
                                        { PointStyleEnum.SQUARE, "Chart.POINT_SQUARE" },
                                        { PointStyleEnum.CIRCLE, "Chart.POINT_CIRCLE" },
                                        { PointStyleEnum.TRIANGLE, "Chart.POINT_TRIANGLE" },
                                        { DirectionEnum.UP, "Chart.NORTH" },
                                        { DirectionEnum.RIGHT, "Chart.EAST" },
                                        { DirectionEnum.DOWN, "Chart.SOUTH" },
                                        { DirectionEnum.LEFT, "Chart.WEST" },
                                        { LabelsPositionEnum.NONE, "Chart.GRID_NONE" },
                                        { LabelsPositionEnum.DEFAULT, "Chart.GRID_DEFAULT" },
                                        { LabelsPositionEnum.OPPOSITE, "Chart.GRID_OPPOSITE" },
                                        { PlaceEnum.SOUTH, "Chart.SOUTH" },
                                        { PlaceEnum.WEST, "Chart.WEST" },
                                        { PlaceEnum.EAST, "Chart.EAST" },
                                        { PlaceEnum.NORTH, "Chart.NORTH" },
                                        { ScaleTypeEnum.AUTO, "Chart.SCALE_AUTO" },
                                        { ScaleTypeEnum.FIXED, "Chart.SCALE_FIXED" },
                                        { ScaleTypeEnum.HUNDRED_PERCENTS, "Chart.SCALE_100_PERCENT" },
                                        { ServiceWithLineTypeEnum.POINT, "SERVICE_TYPE_POINT" },
                                        { ServiceWithLineTypeEnum.LINEAR, "SERVICE_TYPE_LINEAR" },
                                        { TrafficLightState.GREEN, "SIGNAL_GREEN" },
                                        { TrafficLightState.YELLOW, "SIGNAL_YELLOW" },
                                        { TrafficLightState.RED, "SIGNAL_RED" },
                                        { AxisOrderEnum.YZX_AXIS_ORDER, "OBJECT_3D_YZX_AXIS_ORDER" },
                                        { AxisOrderEnum.XYZ_AXIS_ORDER, "OBJECT_3D_XYZ_AXIS_ORDER" },
                                        { AxisOrderEnum.ZXY_AXIS_ORDER, "OBJECT_3D_ZXY_AXIS_ORDER" },
                                        { EnumLineStyle.SOLID, "LINE_STYLE_SOLID" },
                                        { EnumLineStyle.DOTTED, "LINE_STYLE_DOTTED" },
                                        { EnumLineStyle.DASHED, "LINE_STYLE_DASHED" },
                                        { ShapeDrawModeEnum.SHAPE_DRAW_2D3D, "SHAPE_DRAW_2D3D" },
                                        { ShapeDrawModeEnum.SHAPE_DRAW_2D, "SHAPE_DRAW_2D" },
                                        { ShapeDrawModeEnum.SHAPE_DRAW_3D, "SHAPE_DRAW_3D" },
                                        { FlowChartsUsage.ENTITY, null },
                                        { FlowChartsUsage.RESOURCE_UNIT, "IResourceUnit" },
                                        { FlowChartsUsage.MATERIAL_ITEM, "IMaterialItem" },
                                        { FlowChartsUsage.TRANSPORTER, "ITransporter" },
                                        { FlowChartsUsage.PED, "IPedestrian" },
                                        { FlowChartsUsage.RAIL_CAR, "IRailCar" },
                                        { FlowChartsUsage.TRAIN, "ITrain" },
                                        { FlowChartsUsage.CAR, "ICar" },
                                        { LightPredefinedTypeEnum.STREET_LIGHT, "new Light3D.StreetLight" },
                                        { LightPredefinedTypeEnum.CAR_HEADLIGHT, "new Light3D.CarHeadlight" },
                                        { LightPredefinedTypeEnum.DAYLIGHT, "new Light3D.Daylight" },
                                        { LightPredefinedTypeEnum.MOONLIGHT, "new Light3D.Moonlight" },
                                        { LightPredefinedTypeEnum.CUSTOM, null },
                                        { PathfindingAlgorithmEnum.ASTARBI, "astarbi" },
                                        { PathfindingAlgorithmEnum.DIJKSTRABI, "dijkstrabi" },
                                        { MaterialEnum.grass, "grassTexture" },
                                        { MaterialEnum.tarmac, "tarmacTexture" },
                                        { MaterialEnum.sand, "sandTexture" },
                                        { MaterialEnum.gravel, "gravelTexture" },
                                        { MaterialEnum.brickRed, "brickRedTexture" },
                                        { MaterialEnum.brickWhite, "brickWhiteTexture" },
                                        { MaterialEnum.concrete, "concreteTexture" },
                                        { MaterialEnum.roofCeramic, "roofCeramicTexture" },
                                        { MaterialEnum.roofMetal, "roofMetalTexture" },
                                        { MaterialEnum.water, "waterTexture" },
                                        { MaterialEnum.floorWood, "floorWoodTexture" },
                                        { MaterialEnum.floorMetal, "floorMetalTexture" },
                                        { MaterialEnum.floorLino, "floorLinoTexture" },
                                        { MaterialEnum.floorCarpet, "floorCarpetTexture" },
                                        { MaterialEnum.earth, "earthTexture" },
                                        { MaterialEnum.snow, "snowTexture" },
                                        { MaterialEnum.metal, "metalTexture" },
                                        { SkyboxEnum.NONE, "SkyboxType.NONE" },
                                        { SkyboxEnum.CUSTOM, "SkyboxType.CUSTOM" },
                                        { SkyboxEnum.SKYBOX_1, "SkyboxType.SKYBOX_1" },
                                        { SkyboxEnum.SKYBOX_2, "SkyboxType.SKYBOX_2" },
                                        { SkyboxEnum.SKYBOX_3, "SkyboxType.SKYBOX_3" },
                                        { SkyboxEnum.SKYBOX_4, "SkyboxType.SKYBOX_4" },
                                        { SkyboxEnum.SKYBOX_5, "SkyboxType.SKYBOX_5" },
                                        { SkyboxEnum.SKYBOX_6, "SkyboxType.SKYBOX_6" },
                                        { SkyboxEnum.SKYBOX_7, "SkyboxType.SKYBOX_7" },
                                        { SkyboxEnum.SKYBOX_8, "SkyboxType.SKYBOX_8" },
                                        { SkyboxEnum.SKYBOX_9, "SkyboxType.SKYBOX_9" },
                                        { SkyboxEnum.SKYBOX_10, "SkyboxType.SKYBOX_10" },
                                        { LabelFormatEnum.MODEL_TIME_UNITS, "null" },
                                        { LabelFormatEnum.MODEL_DATE_DATE_AND_TIME, "Chart.DEFAULT_DATE_TIME_PATTERN" },
                                        { LabelFormatEnum.SHORT_DATE_AND_TIME, "Chart.SHORT_DATE_TIME_PATTERN" },
                                        { LabelFormatEnum.MODEL_DATE_DATE_ONLY, "Chart.DEFAULT_DATE_PATTERN" },
                                        { LabelFormatEnum.SHORT_DATE_ONLY, "Chart.SHORT_DATE_PATTERN" },
                                        { LabelFormatEnum.MODEL_DATE_TIME_ONLY, "Chart.DEFAULT_TIME_PATTERN" },
                                        { LabelFormatEnum.SHORT_TIME_ONLY, "Chart.SHORT_TIME_PATTERN" },
                                        { LabelFormatEnum.HH_mm, "\"HH:mm\"" },
                                        { LabelFormatEnum.HH_mm_ss, "\"HH:mm:ss\"" },
                                        { LabelFormatEnum.yyyy, "\"yyyy\"" },
                                        { LabelFormatEnum.MM, "\"MM\"" },
                                        { LabelFormatEnum.MMM, "\"MMM\"" },
                                        { LabelFormatEnum.dd_MM, "\"dd.MM\"" },
                                        { LabelFormatEnum.MM_dd, "\"MM.dd\"" },
                                        { LabelFormatEnum.dd_MMM, "\"dd MMM\"" },
                                        { LabelFormatEnum.dd_MM_yy, "\"dd.MM.yy\"" },
                                        { LabelFormatEnum.dd_MM_yyyy, "\"dd.MM.yyyy\"" },
                                        { LabelFormatEnum.MM_yyyy, "\"MM.yyyy\"" },
                                        { LabelFormatEnum.w, "\"w\"" },
                                        { LabelFormatEnum.dd_MM_HH, "\"dd.MM HH\"" },
                                        { LabelFormatEnum.dd_MM_HH_mm, "\"dd.MM HH:mm\"" },
                                        { LabelFormatEnum.dd_MM_yyyy_HH_mm, "\"dd.MM.yyyy HH:mm\"" },
                                        { LabelFormatEnum.HH_mm_dd_MM_yyyy, "\"HH:mm dd.MM.yyyy\"" },
                                        { ReplicationConfidenceLevelEnum.LEVEL_80, "CONFIDENCE_LEVEL_80" },
                                        { ReplicationConfidenceLevelEnum.LEVEL_90, "CONFIDENCE_LEVEL_90" },
                                        { ReplicationConfidenceLevelEnum.LEVEL_95, "CONFIDENCE_LEVEL_95" },
                                        { ReplicationConfidenceLevelEnum.LEVEL_98, "CONFIDENCE_LEVEL_98" },
                                        { ReplicationConfidenceLevelEnum.LEVEL_99, "CONFIDENCE_LEVEL_99" },
                                        { ReplicationConfidenceLevelEnum.LEVEL_99_9, "CONFIDENCE_LEVEL_99_9" },
                                        { MixedEquationsNumericalMethodEnum.RK45_NEWTON, "Engine.SOLVER_DAE_RK45_NEWTON" },
                                        { MixedEquationsNumericalMethodEnum.EULER_NEWTON, "Engine.SOLVER_DAE_EULER_NEWTON" },
                                        { ConstraintTypeEnum.LESS_OR_EQUAL, "ConstraintTypeEnum.LESS_OR_EQUAL" },
                                        { ConstraintTypeEnum.EQUALS, "ConstraintTypeEnum.EQUALS" },
                                        { ConstraintTypeEnum.MORE_OR_EQUAL, "ConstraintTypeEnum.MORE_OR_EQUAL" },
                                        { RequirementTypeEnum.LESS_OR_EQUAL, "ConstraintTypeEnum.LESS_OR_EQUAL" },
                                        { RequirementTypeEnum.MORE_OR_EQUAL, "ConstraintTypeEnum.MORE_OR_EQUAL" },
                                        { TriggerEnum.timeout, "TransitionTimeout" },
                                        { TriggerEnum.rate, "TransitionRate" },
                                        { TriggerEnum.condition, "TransitionCondition" },
                                        { TriggerEnum.message, "TransitionMessage" },
                                        { TriggerEnum.arrival, "TransitionMessage" },
                                        { InternalLightingEnum.OFF, "Object3DInternalLighting.OBJECT_3D_INTERNAL_LIGHTING_OFF" },
                                        { InternalLightingEnum.INSIDE, "Object3DInternalLighting.OBJECT_3D_INTERNAL_LIGHTING_INSIDE" },
                                        { InternalLightingEnum.GLOBAL, "Object3DInternalLighting.OBJECT_3D_INTERNAL_LIGHTING_GLOBAL" },
                                        { ParkingTypeEnum.PARALLEL, "PARKING_LOT_PARALLEL" },
                                        { ParkingTypeEnum.PERPENDICULAR, "PARKING_LOT_PERPENDICULAR" },
                                        { ParkingTypeEnum.DIAGONAL, "PARKING_LOT_DIAGONAL" },
                                        { RoadDrivingDirectionEnum.RIGHT_HAND, "ROAD_RIGHT_HAND" },
                                        { RoadDrivingDirectionEnum.LEFT_HAND, "ROAD_LEFT_HAND" },
                                        { RoadLineStyleEnum.SINGLE, "ROAD_LINE_SINGLE" },
                                        { RoadLineStyleEnum.SINGLE_DASHED, "ROAD_LINE_SINGLE_DASHED" },
                                        { RoadLineStyleEnum.DOUBLE, "ROAD_LINE_DOUBLE" },
                                        { RoadLineStyleEnum.DOUBLE_DASHED, "ROAD_LINE_DOUBLE_DASHED" },
                                        { TrafficLightType.JUNCTION_STOP_LINES, "StopLine" },
                                        { TrafficLightType.JUNCTION_DIRECTION_LINES, "RoadLanesConnector" },
                                        { TrafficLightType.STOP_LINES, "StopLine" },
                                        { FirstDayOfWeekEnum.sunday, "SUNDAY" },
                                        { FirstDayOfWeekEnum.monday, "MONDAY" },
                                        { FileModeEnum.READ, "TextFile.READ" },
                                        { FileModeEnum.WRITE, "TextFile.WRITE" },
                                        { FileModeEnum.WRITE_APPEND, "TextFile.WRITE_APPEND" },
                                        { AlgebraicEquationsNumericalMethodEnum.MODIFIED_NEWTON, "Engine.SOLVER_NAE_MODIFIED_NEWTON" },
                                        { AlgebraicEquationsNumericalMethodEnum.FAST_NEWTON, "Engine.SOLVER_NAE_FAST_NEWTON" },
                                        { AlgebraicEquationsNumericalMethodEnum.CLASSICAL_NEWTON, "Engine.SOLVER_NAE_CLASSIC_NEWTON" },
                                        { DiffEquationsNumericalMethodEnum.EULER, "Engine.SOLVER_ODE_EULER" },
                                        { DiffEquationsNumericalMethodEnum.RK4, "Engine.SOLVER_ODE_RK4" },
                                        { RouteNotFoundEnum.CREATE_STRAIGHT_LINE, "GISRouteNotFoundBehavior.CREATE_STRAIGHT_ROUTE" },
                                        { RouteNotFoundEnum.SHOW_ERROR_DIALOG, "GISRouteNotFoundBehavior.THROW_ERROR" },
                                        { DencityMapColorSchemeEnum.LOGARITHMIC, "LOGARITHMIC_COLOR_SCHEME" },
                                        { DencityMapColorSchemeEnum.LINEAR, "LINEAR_COLOR_SCHEME" },
                                        { DencityMapColorSchemeEnum.CUSTOM, "CUSTOM_COLOR_SCHEME" },
                                        { DensityMapDisplayedValue.MAX, "DENSITY_VALUE_MAX" },
                                        { DensityMapDisplayedValue.MEAN, "DENSITY_VALUE_MEAN" },
                                        { DensityMapTypeEnum.PEDESTRIAN, "PEDESTRIAN_MAP_TYPE" },
                                        { DensityMapTypeEnum.TRANSPORTER, "TRANSPORTER_MAP_TYPE" },
                                        { DensityMapTypeEnum.CONVEYOR, "CONVEYOR_MAP_TYPE" },
                                        { DensityMapTypeEnum.RAILROAD, "RAILROAD_MAP_TYPE" },
                                        { DensityMapBasisTypeEnum.SPACE, "DENSITY_MAP_BASIS_TYPE_SPACE" },
                                        { DensityMapBasisTypeEnum.NETWORK, "DENSITY_MAP_BASIS_TYPE_NETWORK" },
                                        { EscalatorMovementDirection.UP, "EscalatorMovementDirection.UP" },
                                        { EscalatorMovementDirection.DOWN, "EscalatorMovementDirection.DOWN" },
                                        { EscalatorPedestrianBehavior.ESCALATOR_STAY_ALL, "ESCALATOR_STAY_ALL" },
                                        { EscalatorPedestrianBehavior.ESCALATOR_WALK_ALL, "ESCALATOR_WALK_ALL" },
                                        { EscalatorPedestrianBehavior.ESCALATOR_WALK_ON_LEFT_SIDE, "ESCALATOR_WALK_ON_LEFT_SIDE" },
                                        { EscalatorPedestrianBehavior.ESCALATOR_WALK_ON_RIGHT_SIDE, "ESCALATOR_WALK_ON_RIGHT_SIDE" },
                                        { LayoutTypeEnum.USER_DEF, "LAYOUT_USER_DEFINED" },
                                        { LayoutTypeEnum.RANDOM, "LAYOUT_RANDOM" },
                                        { LayoutTypeEnum.ARRANGED, "LAYOUT_ARRANGED" },
                                        { LayoutTypeEnum.RING, "LAYOUT_RING" },
                                        { LayoutTypeEnum.SPRING_MASS, "LAYOUT_SPRING_MASS" },
                                        { NeigborhoodTypeEnum.MOORE, "NEIGHBORHOOD_MOORE" },
                                        { NeigborhoodTypeEnum.EUCLIDIAN, "NEIGHBORHOOD_EUCLIDEAN" },
                                        { SelectionModeForSimultaneousEventsEnum.FIFO, "Engine.EVENT_SELECTION_FIFO" },
                                        { SelectionModeForSimultaneousEventsEnum.LIFO, "Engine.EVENT_SELECTION_LIFO" },
                                        { SelectionModeForSimultaneousEventsEnum.random, "Engine.EVENT_SELECTION_RANDOM" },
                                        { AgentLinkTypeEnum.COLLECTION_OF_LINKS, "LinkToAgentCollection" },
                                        { AgentLinkTypeEnum.SINGLE_LINK, "LinkToAgent" },
                                        { TimeWindowsMovementTypeEnum.MOVEMENT_WITH_TIME, "Chart.WINDOW_MOVES_WITH_TIME" },
                                        { TimeWindowsMovementTypeEnum.MOVEMENT_WITH_DATA, "Chart.WINDOW_MOVES_WITH_DATA" },
                                        { FileChooserTypeEnum.UPLOAD, "ShapeFileChooser.TYPE_UPLOAD" },
                                        { FileChooserTypeEnum.DOWNLOAD, "ShapeFileChooser.TYPE_DOWNLOAD" },
                                        { NavigationTypeEnum.full, "WINDOW_3D_NAVIGATION_FULL" },
                                        { NavigationTypeEnum.limitedToZAboveZero, "WINDOW_3D_NAVIGATION_LIMITED_TO_Z_ABOVE_ZERO" },
                                        { NavigationTypeEnum.rotationOnly, "WINDOW_3D_NAVIGATION_ROTATION_ONLY" },
                                        { NavigationTypeEnum.none, "WINDOW_3D_NAVIGATION_NONE" },
                                        { LineArrowEnum.NONE, "ARROW_NONE" },
                                        { LineArrowEnum.THIN, "ARROW_THIN" },
                                        { LineArrowEnum.FILLED, "ARROW_FILLED" },
                                        { LineArrowPositionEnum.CENTER, "0.4" },
                                        { LineArrowPositionEnum.END, "0.0" },
                                        { AttractorsLayoutEnum.random, "POSITION_CHOICE_RANDOM" },
                                        { AttractorsLayoutEnum.arranged, "POSITION_CHOICE_ARRANGED" },
                                        { JibCraneType.industrial, "JIB_CRANE_INDUSTRIAL" },
                                        { JibCraneType.towerCatHead, "JIB_CRANE_CAT_HEAD" },
                                        { JibCraneType.towerFlatTop, "JIB_CRANE_FLAT_TOP" },
                                        { LiftPlatformDrawingTypeEnum.FLAT, "LIFT_PLATFORM_FLAT" },
                                        { LiftPlatformDrawingTypeEnum.ROLLER, "LIFT_PLATFORM_ROLLER" },
                                        { ElevatorDoorsConfiguration.FRONT, "ELEVATOR_DOORS_FRONT" },
                                        { ElevatorDoorsConfiguration.FRONT_REAR, "ELEVATOR_DOORS_FRONT_REAR" },
                                        { OverheadCraneGirderType.singleFlat, "OVERHEAD_CRANE_GIRDER_SINGLE_FLAT" },
                                        { OverheadCraneGirderType.doubleTie, "OVERHEAD_CRANE_GIRDER_DOUBLE_TIE" },
                                        { OverheadCraneType.bridge, "OVERHEAD_CRANE_BRIDGE" },
                                        { OverheadCraneType.gantry, "OVERHEAD_CRANE_GANTRY" },
                                        { StackerCraneMastTypeEnum.SINGLE, "STACKER_CRANE_MAST_TYPE_SINGLE" },
                                        { StackerCraneMastTypeEnum.DOUBLE, "STACKER_CRANE_MAST_TYPE_DOUBLE" },
                                        { StackerCraneIOSystemTypeEnum.CONVEYOR, "STACKER_CRANE_IO_SYSTEM_TYPE_CONVEYOR" },
                                        { StackerCraneIOSystemTypeEnum.POINT_NODE, "STACKER_CRANE_IO_SYSTEM_TYPE_POINT_NODE" },
                                        { StackerCraneIOSystemLocationEnum.FRONT_LEFT, "STACKER_CRANE_IO_SYSTEM_LOCATION_FRONT_LEFT" },
                                        { StackerCraneIOSystemLocationEnum.FRONT_RIGHT, "STACKER_CRANE_IO_SYSTEM_LOCATION_FRONT_RIGHT" },
                                        { StackerCraneIOSystemLocationEnum.BACK_LEFT, "STACKER_CRANE_IO_SYSTEM_LOCATION_BACK_LEFT" },
                                        { StackerCraneIOSystemLocationEnum.BACK_RIGHT, "STACKER_CRANE_IO_SYSTEM_LOCATION_BACK_RIGHT" },
                                        { RackConfigurationTypeEnum.SINGLE_BAY, "RACK_PLACEMENT_STAND_ALONE" },
                                        { RackConfigurationTypeEnum.BACK_TO_BACK, "RACK_PLACEMENT_BACK_TO_BACK" },
                                        { RackSkuFlowTypeEnum.FIFO, "RACK_SKU_FLOW_FIFO" },
                                        { RackSkuFlowTypeEnum.LIFO, "RACK_SKU_FLOW_LIFO" },
                                        { RackSkuFlowTypeEnum.DOUBLE_ENTRY, "RACK_SKU_FLOW_DOUBLE_ENTRY" },
                                        { RackTypeEnum.GRAVITY, "RACK_TYPE_FIFO_FLOW" },
                                        { RackTypeEnum.PUSH_BACK, "RACK_TYPE_LIFO_FLOW" },
                                        { RackTypeEnum.CUSTOM, "RACK_TYPE_CUSTOM" },
                                        { RackTypeEnum.DRIVE_THROUGH, "RACK_TYPE_DRIVE_IN" },
                                        { RackTypeEnum.SELECTIVE, "RACK_TYPE_SELECTIVE" },
                                        { PathTypeEnum.dashedLine, "PATH_DASHEDLINE" },
                                        { PathTypeEnum.line, "PATH_LINE" },
                                        { PathTypeEnum.road, "PATH_ROAD" },
                                        { PathTypeEnum.railroad, "PATH_RAILROAD" },
                                        { PathTypeEnum.conveyor, "PATH_CONVEYOR" },
                                        { StorageServiceTypeEnum.EXTERNAL, "STORAGE_SERVICE_TYPE_EXTERNAL" },
                                        { StorageServiceTypeEnum.STACKER_CRANES, "STORAGE_SERVICE_TYPE_STACKER_CRANES" },
                                        { DensityMapPeriod.COMPLETE, "DENSITY_MAP_PERIOD_COMPLETE" },
                                        { DensityMapPeriod.WINDOW, "DENSITY_MAP_PERIOD_WINDOW" },
                                        { ExceededQueuePolicyEnum.EXTEND_QUEUE_TO_THE_FREE_SPACE, "EXCEEDED_QUEUE_EXTEND_TO_THE_FREE_SPACE" },
                                        { ExceededQueuePolicyEnum.CROWD_ROUND_AT_THE_QUEUE_END, "EXCEEDED_QUEUE_CROWD_ROUND_AT_THE_END" },
                                        { FlowStatisticsDirectionEnum.left, "FLOW_STATISTICS_LEFT" },
                                        { FlowStatisticsDirectionEnum.right, "FLOW_STATISTICS_RIGHT" },
                                        { FlowStatisticsDirectionEnum.both, "FLOW_STATISTICS_BOTH" },
                                        { ServiceGroupBehaviorEnum.ALL_MEMBERS_INDIVIDUALLY, "SERVICE_GROUP_INDIVIDUAL_SERVING" },
                                        { ServiceGroupBehaviorEnum.ONE_MEMBER_OTHERS_IN_QUEUE, "SERVICE_GROUP_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE" },
                                        { ServiceGroupBehaviorEnum.ONE_MEMBER_OTHERS_IN_AREA, "SERVICE_GROUP_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA" },
                                        { ServiceGroupBehaviorModeEnum.SAME_FOR_ALL_GROUPS, "SERVICE_GROUP_BEHAVIOR_SAME_FOR_ALL_GROUPS" },
                                        { ServiceGroupBehaviorModeEnum.DEPENDS_ON_INCOMING_GROUP, "SERVICE_GROUP_BEHAVIOR_DEPENDS_ON_INCOMING_GROUP" },
                                        { ServiceQueueChoicePolicyEnum.LONGEST_QUEUE, "SERVICE_QUEUE_LONGEST" },
                                        { ServiceQueueChoicePolicyEnum.CLOSEST_QUEUE_STRICT, "SERVICE_QUEUE_CLOSEST_STRICT" },
                                        { ServiceQueueChoicePolicyEnum.CLOSEST_QUEUE_NON_EMPTY, "SERVICE_QUEUE_CLOSEST_NON_EMPTY" },
                                        { ServiceQueueChoicePolicyEnum.NEXT_ROUND_ROBIN_QUEUE, "SERVICE_QUEUE_NEXT_ROUND_ROBIN" },
                                        { ServiceQueueChoicePolicyEnum.PRIORITY_QUEUE, "SERVICE_QUEUE_PRIORITY" },
                                        { ServiceQueueChoicePolicyEnum.MANUAL, "SERVICE_QUEUE_CUSTOM" },
                                        { RailwaySwitchType.ALL_TO_ALL, "RAILSWITCH_TYPE_ALL_TO_ALL" },
                                        { RailwaySwitchType.SINGLE_SLIP, "RAILSWITCH_TYPE_SINGLE_SLIP" },
                                        { RailwaySwitchType.DOUBLE_SLIP, "RAILSWITCH_TYPE_DOUBLE_SLIP" },
                                        { StorageDirectionEnum.noDirection, "PALLET_RACK_NO_DIRECTION" },
                                        { StorageDirectionEnum.leftToRight, "PALLET_RACK_LEFT_TO_RIGHT" },
                                        { StorageDirectionEnum.rightToLeft, "PALLET_RACK_RIGHT_TO_LEFT" },
                                        { WallFillingTypeEnum.NO_FILL, "WALL_FILL_NONE" },
                                        { WallFillingTypeEnum.SOLID_FILL, "WALL_FILL_SOLID" },
                                        { WallFillingTypeEnum.HATCHED_AREA, "WALL_FILL_HATCHING" },
                                        { RoutingMethodEnum.FASTEST, "RoutingMethod.FASTEST" },
                                        { RoutingMethodEnum.SHORTEST, "RoutingMethod.SHORTEST" },
                                        { TransportTypeEnum.CAR, "RouteProviderTransportType.CAR" },
                                        { TransportTypeEnum.RAIL, "RouteProviderTransportType.RAIL" },
                                        { TransportTypeEnum.BIKE, "RouteProviderTransportType.BIKE" },
                                        { TransportTypeEnum.FOOT, "RouteProviderTransportType.FOOT" },
                                        { InterpolationMethodEnum.NONE, "TableFunction.INTERPOLATION_NONE" },
                                        { InterpolationMethodEnum.STEP, "TableFunction.INTERPOLATION_STEP" },
                                        { InterpolationMethodEnum.LINEAR, "TableFunction.INTERPOLATION_LINEAR" },
                                        { InterpolationMethodEnum.SPLINE, "TableFunction.INTERPOLATION_SPLINE" },
                                        { InterpolationMethodEnum.APPROXIMATION, "TableFunction.INTERPOLATION_APPROXIMATION" },
                                        { OutOfRangeBehaviourEnum.ERROR, "TableFunction.OUTOFRANGE_ERROR" },
                                        { OutOfRangeBehaviourEnum.NEAREST, "TableFunction.OUTOFRANGE_NEAREST" },
                                        { OutOfRangeBehaviourEnum.REPEATING, "TableFunction.OUTOFRANGE_REPEAT" },
                                        { OutOfRangeBehaviourEnum.CUSTOM, "TableFunction.OUTOFRANGE_CUSTOM" },
                                        { OutOfRangeBehaviourEnum.EXTRAPOLATE, "TableFunction.OUTOFRANGE_EXTRAPOLATE" },
                                        { ValueTypeEnum.onOff, "Boolean" },
                                        { ValueTypeEnum.integer, "Integer" },
                                        { ValueTypeEnum.double_, "Double" },
                                        { TimeUnitsIntervalEnum.milliseconds, "TIME_UNIT_MILLISECOND" },
                                        { TimeUnitsIntervalEnum.seconds, "TIME_UNIT_SECOND" },
                                        { TimeUnitsIntervalEnum.minutes, "TIME_UNIT_MINUTE" },
                                        { TimeUnitsIntervalEnum.hours, "TIME_UNIT_HOUR" },
                                        { TimeUnitsIntervalEnum.days, "TIME_UNIT_DAY" },
                                        { TimeUnitsIntervalEnum.weeks, "TIME_UNIT_WEEK" },
                                        { TimeUnitsIntervalEnum.months, "TIME_UNIT_MONTH" },
                                        { TimeUnitsIntervalEnum.years, "TIME_UNIT_YEAR" },
                                        { TimeoutUnitEnum.MODEL_TIME_UNIT, null },
                                        { TimeoutUnitEnum.SECOND, "SECOND" },
                                        { TimeoutUnitEnum.MINUTE, "MINUTE" },
                                        { TimeoutUnitEnum.HOUR, "HOUR" },
                                        { TimeoutUnitEnum.DAY, "DAY" },
                                        { TimeoutUnitEnum.WEEK, "WEEK" },
                                        { TimeoutUnitEnum.MONTH, "MONTH" },
                                        { TimeoutUnitEnum.YEAR, "YEAR" },
                                        { UnitType.NONE, null },
                                        { UnitType.TIME, "TimeUnits" },
                                        { UnitType.RATE, "RateUnits" },
                                        { UnitType.LENGTH, "LengthUnits" },
                                        { UnitType.VELOCITY, "SpeedUnits" },
                                        { UnitType.ACCELERATION, "AccelerationUnits" },
                                        { UnitType.AREA, "AreaUnits" },
                                        { UnitType.AMOUNT, "AmountUnits" },
                                        { UnitType.FLOW_RATE, "FlowRateUnits" },
                                        { UnitType.ANGLE, "AngleUnits" },
                                        { UnitType.ROTATION_SPEED, "RotationSpeedUnits" }
                                    }),
                            Stream.of(unitRows)
                                .map(row -> new Object[] {row[0], ((IUnits<?>) row[1]).name()}),
                            Stream.of(classRows)
                                .map(
                                    row ->
                                        new Object[] {
                                            row[0], lastSegment((String) row[1])
                                        }),
                            Stream.of(ModelTimeUnitEnum.values())
                                .map(u -> new Object[] {u, unitMapper.get(u.toObjectModelTimeUnits()).name()}),
                            Stream.of(InspectionWindowColorTheme.values())
                                .map(t -> new Object[] {t, "Engine.InspectionWindowColorTheme." + t.name()}))
                        .flatMap(stream -> stream)
                        .toArray(Object[][]::new);
    // The explicit table comes first in the stream, followed by the rows derived from units,
    // classes, model time units and color themes, all flattened into one array of key-value pairs.
    // The map steps are lazy and run during toArray, after both earlier tables exist. Values take
    // several textual shapes: qualified names such as "Chart.SCALE_AUTO", bare names such as
    // "SIGNAL_RED", prefixes such as "new Light3D.StreetLight", and patterns whose text includes
    // the quote characters, such as "\"HH:mm\"". Some keys share a value; for example,
    // TriggerEnum.message and TriggerEnum.arrival both give "TransitionMessage".
    constantMapper = new EnumMapper<>(rows);
  }
}
