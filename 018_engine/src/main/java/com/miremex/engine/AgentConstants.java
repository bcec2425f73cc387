/*
 * Collects named aliases for engine, markup and presentation enum values and for extension Class
 * objects, so that code implementing or statically importing this interface can write, say, SECOND
 * or SPACE_GIS without qualifying the enum type. Every field is implicitly public, static and
 * final and is assigned once when the interface is initialized. Each one holds the very same
 * object as the enum constant or class literal it copies, so an == comparison gives the same
 * result with either spelling. The interface has no methods and no mutable state, and nothing here
 * depends on call order.
 */
package com.miremex.engine;

import com.miremex.engine.markup.ConveyorCustomStationAgentLocation;
import com.miremex.engine.markup.ConveyorSimpleStationDelayType;
import com.miremex.engine.markup.ConveyorSimpleStationLoadingMode;
import com.miremex.engine.markup.ConveyorTurnStationMode;
import com.miremex.engine.markup.ConveyorType;
import com.miremex.engine.markup.DensityMapColorScheme;
import com.miremex.engine.markup.DensityMapType;
import com.miremex.engine.markup.EscalatorPedestrianBehavior;
import com.miremex.engine.markup.ExceededQueuePolicy;
import com.miremex.engine.markup.FlowStatisticsDirection;
import com.miremex.engine.markup.JibCraneDrawingType;
import com.miremex.engine.markup.JibCraneMovementMode;
import com.miremex.engine.markup.LiftPlatformDrawingType;
import com.miremex.engine.markup.LiftSelectionMode;
import com.miremex.engine.markup.OverheadCraneDrawingType;
import com.miremex.engine.markup.OverheadCraneGirderDrawingType;
import com.miremex.engine.markup.OverheadCraneMovementMode;
import com.miremex.engine.markup.PalletRackDirection;
import com.miremex.engine.markup.PalletRackType;
import com.miremex.engine.markup.ParkingLotType;
import com.miremex.engine.markup.PathDrawingType;
import com.miremex.engine.markup.PositionChoiceMode;
import com.miremex.engine.markup.RoadDrivingDirection;
import com.miremex.engine.markup.RoadLineStyle;
import com.miremex.engine.markup.ServiceGroupBehavior;
import com.miremex.engine.markup.ServiceGroupBehaviorMode;
import com.miremex.engine.markup.ServiceQueueChoicePolicy;
import com.miremex.engine.markup.ServiceWLineType;
import com.miremex.engine.markup.TrafficLightSignal;
import com.miremex.engine.markup.WallFillingType;
import com.miremex.engine.presentation.Navigation3DType;
import com.miremex.engine.presentation.Object3DAxisOrder;
import com.miremex.engine.presentation.Object3DInternalLighting;

/**
 * Implementing this interface brings every name below into a class's scope. If that class also
 * inherits a field with the same simple name from another interface, an unqualified use is a
 * compile-time ambiguity, so write AgentConstants.NAME instead.
 */
public interface AgentConstants {

    /**
     * These are typed as Class<T> rather than raw Class, so a generic parameter declared as
     * Class<T> infers T from them; passing EXT_AGENT_GIS, for example, binds T to ExtAgentGIS with
     * no cast.
     */
    Class<ExtAgentInteractive> EXT_AGENT_INTERACTIVE = ExtAgentInteractive.class;
    /**
     * The field name and the class differ here: EXT_AGENT_NETWORK holds
     * ExtAgentWithSpatialMetrics.class, so a search by the class name will not find uses written
     * through this field.
     */
    Class<ExtAgentWithSpatialMetrics> EXT_AGENT_NETWORK = ExtAgentWithSpatialMetrics.class;
    Class<ExtAgentContinuous> EXT_AGENT_CONTINUOUS = ExtAgentContinuous.class;
    Class<ExtAgentDiscrete> EXT_AGENT_DISCRETE = ExtAgentDiscrete.class;
    Class<ExtAgentGIS> EXT_AGENT_GIS = ExtAgentGIS.class;

    /**
     * The environment entries pair with the agent entries for interactive, continuous, discrete
     * and GIS, but no environment entry matches EXT_AGENT_NETWORK.
     */
    Class<ExtEnvironmentInteractive> EXT_ENVIRONMENT_INTERACTIVE = ExtEnvironmentInteractive.class;
    Class<ExtEnvironmentContinuous> EXT_ENVIRONMENT_CONTINUOUS = ExtEnvironmentContinuous.class;
    Class<ExtEnvironmentDiscrete> EXT_ENVIRONMENT_DISCRETE = ExtEnvironmentDiscrete.class;
    Class<ExtEnvironmentGIS> EXT_ENVIRONMENT_GIS = ExtEnvironmentGIS.class;

    /**
     * Like the entries above, these are class literals resolved at compile time, so they are never
     * null.
     */
    Class<ExtSpace> EXT_SPACE = ExtSpace.class;
    Class<ExtEntity> EXT_ENTITY = ExtEntity.class;

    // Space types
    SpaceType SPACE_UNDEFINED = SpaceType.SPACE_UNDEFINED;
    /**
     * Each space alias copies the SpaceType constant of the same name, including SPACE_UNDEFINED.
     */
    SpaceType SPACE_CONTINUOUS = SpaceType.SPACE_CONTINUOUS;
    SpaceType SPACE_DISCRETE = SpaceType.SPACE_DISCRETE;
    /**
     * The deprecated aliases that follow read SPACE_CONTINUOUS and SPACE_DISCRETE by simple name,
     * which Java allows only for fields declared earlier. Moving them above these declarations
     * would be an illegal forward reference and would not compile.
     */
    SpaceType SPACE_GIS = SpaceType.SPACE_GIS;

    /** @deprecated Use {@link #SPACE_CONTINUOUS}*/
    @Deprecated
    SpaceType SPACE_CONTINUOUS_2D = SPACE_CONTINUOUS;

    /** @deprecated Use {@link #SPACE_DISCRETE}*/
    @Deprecated
    SpaceType SPACE_DISCRETE_2D = SPACE_DISCRETE;

    //Event timeout modes
    @MireMexInternalCodegenAPI
    EventTimeout.Mode EVENT_TIMEOUT_MODE_CYCLIC = EventTimeout.Mode.EVENT_TIMEOUT_MODE_CYCLIC;

    /**
     * These three timeout modes are the only constants here that carry the
     * MireMexInternalCodegenAPI annotation. Their enum is nested in EventTimeout, so each alias
     * saves the two-part EventTimeout.Mode qualifier.
     */
    @MireMexInternalCodegenAPI
    EventTimeout.Mode EVENT_TIMEOUT_MODE_ONCE = EventTimeout.Mode.EVENT_TIMEOUT_MODE_ONCE;

    @MireMexInternalCodegenAPI
    EventTimeout.Mode EVENT_TIMEOUT_MODE_USER = EventTimeout.Mode.EVENT_TIMEOUT_MODE_USER;

    // Message destinations
    MessageDeliveryType ALL =   MessageDeliveryType.ALL;
    /**
     * Short names such as ALL and RANDOM are easy to shadow: a field or local variable with the
     * same name in an implementing class hides the constant, and unqualified uses then refer to
     * that variable instead.
     */
    MessageDeliveryType ALL_CONNECTED = MessageDeliveryType.ALL_CONNECTED;
    MessageDeliveryType ALL_NEIGHBORS = MessageDeliveryType.ALL_NEIGHBORS;
    MessageDeliveryType RANDOM = MessageDeliveryType.RANDOM;
    MessageDeliveryType RANDOM_CONNECTED = MessageDeliveryType.RANDOM_CONNECTED;
    MessageDeliveryType RANDOM_NEIGHBOR = MessageDeliveryType.RANDOM_NEIGHBOR;

    // Cell directions
    CellDirection NORTH = CellDirection.NORTH;
    /**
     * Eight directions are aliased, the four cardinal ones and the four diagonal ones, each
     * copying the CellDirection constant of the same name.
     */
    CellDirection SOUTH = CellDirection.SOUTH;
    CellDirection EAST = CellDirection.EAST;
    CellDirection WEST = CellDirection.WEST;
    CellDirection NORTHEAST = CellDirection.NORTHEAST;
    CellDirection NORTHWEST = CellDirection.NORTHWEST;
    CellDirection SOUTHEAST = CellDirection.SOUTHEAST;
    CellDirection SOUTHWEST = CellDirection.SOUTHWEST;

    // 3D window navigation
    Navigation3DType WINDOW_3D_NAVIGATION_NONE = Navigation3DType.WINDOW_3D_NAVIGATION_NONE;
    /**
     * These alias names repeat the enum constant names exactly, including the
     * WINDOW_3D_NAVIGATION_ prefix, unlike the density map aliases further down.
     */
    Navigation3DType WINDOW_3D_NAVIGATION_FULL = Navigation3DType.WINDOW_3D_NAVIGATION_FULL;
    Navigation3DType WINDOW_3D_NAVIGATION_LIMITED_TO_Z_ABOVE_ZERO = Navigation3DType.WINDOW_3D_NAVIGATION_LIMITED_TO_Z_ABOVE_ZERO;
    Navigation3DType WINDOW_3D_NAVIGATION_ROTATION_ONLY = Navigation3DType.WINDOW_3D_NAVIGATION_ROTATION_ONLY;

    // 3D axis order
    Object3DAxisOrder OBJECT_3D_XYZ_AXIS_ORDER = Object3DAxisOrder.OBJECT_3D_XYZ_AXIS_ORDER;
    /**
     * Aliases are given for three axis orders here: XYZ, YZX and ZXY.
     */
    Object3DAxisOrder OBJECT_3D_YZX_AXIS_ORDER = Object3DAxisOrder.OBJECT_3D_YZX_AXIS_ORDER;
    Object3DAxisOrder OBJECT_3D_ZXY_AXIS_ORDER = Object3DAxisOrder.OBJECT_3D_ZXY_AXIS_ORDER;

    // 3D lighting
    Object3DInternalLighting OBJECT_3D_INTERNAL_LIGHTING_OFF = Object3DInternalLighting.OBJECT_3D_INTERNAL_LIGHTING_OFF;
    /**
     * Each lighting alias copies the Object3DInternalLighting constant of the same name.
     */
    Object3DInternalLighting OBJECT_3D_INTERNAL_LIGHTING_INSIDE = Object3DInternalLighting.OBJECT_3D_INTERNAL_LIGHTING_INSIDE;
    Object3DInternalLighting OBJECT_3D_INTERNAL_LIGHTING_GLOBAL = Object3DInternalLighting.OBJECT_3D_INTERNAL_LIGHTING_GLOBAL;

    // FlowStatistics objects pedestrian direction
    FlowStatisticsDirection FLOW_STATISTICS_LEFT = FlowStatisticsDirection.FLOW_STATISTICS_LEFT;
    /**
     * FLOW_STATISTICS_BOTH is a third value of the same enum, not a combination of LEFT and RIGHT,
     * so a check for one side must treat BOTH separately.
     */
    FlowStatisticsDirection FLOW_STATISTICS_RIGHT = FlowStatisticsDirection.FLOW_STATISTICS_RIGHT;
    FlowStatisticsDirection FLOW_STATISTICS_BOTH = FlowStatisticsDirection.FLOW_STATISTICS_BOTH;

// Density map display types:
    DensityMapColorScheme LOGARITHMIC_COLOR_SCHEME = DensityMapColorScheme.LOGARITHMIC;
    /**
     * Unlike most groups, these alias names differ from the enum constants:
     * LOGARITHMIC_COLOR_SCHEME holds DensityMapColorScheme.LOGARITHMIC. A switch over
     * DensityMapColorScheme must use the enum's own name LOGARITHMIC as its case label, because an
     * interface field is not an enum constant.
     */
    DensityMapColorScheme LINEAR_COLOR_SCHEME = DensityMapColorScheme.LINEAR;
    DensityMapColorScheme CUSTOM_COLOR_SCHEME = DensityMapColorScheme.CUSTOM;

    // Density map calculation types:
    DensityMapType PEDESTRIAN_MAP_TYPE = DensityMapType.PEDESTRIAN;
    /**
     * The same renaming applies here: PEDESTRIAN_MAP_TYPE and TRANSPORTER_MAP_TYPE add a suffix to
     * DensityMapType.PEDESTRIAN and DensityMapType.TRANSPORTER.
     */
    DensityMapType TRANSPORTER_MAP_TYPE = DensityMapType.TRANSPORTER;

    /**
     * Each position-choice alias copies the PositionChoiceMode constant of the same name.
     */
    PositionChoiceMode POSITION_CHOICE_RANDOM = PositionChoiceMode.POSITION_CHOICE_RANDOM;
    PositionChoiceMode POSITION_CHOICE_ARRANGED = PositionChoiceMode.POSITION_CHOICE_ARRANGED;
    PositionChoiceMode POSITION_CHOICE_BY_ATTRACTORS = PositionChoiceMode.POSITION_CHOICE_BY_ATTRACTORS;

    /**
     * Six queue-choice policies are aliased, from SERVICE_QUEUE_LONGEST through
     * SERVICE_QUEUE_CUSTOM.
     */
    ServiceQueueChoicePolicy SERVICE_QUEUE_LONGEST = ServiceQueueChoicePolicy.SERVICE_QUEUE_LONGEST;
    ServiceQueueChoicePolicy SERVICE_QUEUE_CLOSEST_STRICT = ServiceQueueChoicePolicy.SERVICE_QUEUE_CLOSEST_STRICT;
    ServiceQueueChoicePolicy SERVICE_QUEUE_CLOSEST_NON_EMPTY = ServiceQueueChoicePolicy.SERVICE_QUEUE_CLOSEST_NON_EMPTY;
    ServiceQueueChoicePolicy SERVICE_QUEUE_NEXT_ROUND_ROBIN = ServiceQueueChoicePolicy.SERVICE_QUEUE_NEXT_ROUND_ROBIN;
    ServiceQueueChoicePolicy SERVICE_QUEUE_PRIORITY = ServiceQueueChoicePolicy.SERVICE_QUEUE_PRIORITY;
    ServiceQueueChoicePolicy SERVICE_QUEUE_CUSTOM = ServiceQueueChoicePolicy.SERVICE_QUEUE_CUSTOM;

    /**
     * Two policies are aliased for a queue that exceeds its space, each copying the
     * ExceededQueuePolicy constant of the same name.
     */
    ExceededQueuePolicy EXCEEDED_QUEUE_EXTEND_TO_THE_FREE_SPACE = ExceededQueuePolicy.EXCEEDED_QUEUE_EXTEND_TO_THE_FREE_SPACE;
    ExceededQueuePolicy EXCEEDED_QUEUE_CROWD_ROUND_AT_THE_END = ExceededQueuePolicy.EXCEEDED_QUEUE_CROWD_ROUND_AT_THE_END;

    /**
     * Point and linear service types both belong to ServiceWLineType and copy its constants by
     * name.
     */
    ServiceWLineType SERVICE_TYPE_POINT = ServiceWLineType.SERVICE_TYPE_POINT;
    ServiceWLineType SERVICE_TYPE_LINEAR = ServiceWLineType.SERVICE_TYPE_LINEAR;

    /**
     * ServiceGroupBehaviorMode and ServiceGroupBehavior are distinct types, so the compiler
     * rejects a value of one where the other is expected, even though all five names start with
     * SERVICE_GROUP_.
     */
    ServiceGroupBehaviorMode SERVICE_GROUP_BEHAVIOR_SAME_FOR_ALL_GROUPS = ServiceGroupBehaviorMode.SERVICE_GROUP_BEHAVIOR_SAME_FOR_ALL_GROUPS;
    ServiceGroupBehaviorMode SERVICE_GROUP_BEHAVIOR_DEPENDS_ON_INCOMING_GROUP = ServiceGroupBehaviorMode.SERVICE_GROUP_BEHAVIOR_DEPENDS_ON_INCOMING_GROUP;

    /**
     * Three group behaviours are aliased here, against two modes in the group above.
     */
    ServiceGroupBehavior SERVICE_GROUP_INDIVIDUAL_SERVING = ServiceGroupBehavior.SERVICE_GROUP_INDIVIDUAL_SERVING;
    ServiceGroupBehavior SERVICE_GROUP_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE = ServiceGroupBehavior.SERVICE_GROUP_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE;
    ServiceGroupBehavior SERVICE_GROUP_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA = ServiceGroupBehavior.SERVICE_GROUP_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA;

    /**
     * Four rack layouts share the PalletRackType enum, and each alias keeps the PALLET_RACK_
     * prefix of its constant.
     */
    PalletRackType PALLET_RACK_SINGLE_AISLE_LEFT = PalletRackType.PALLET_RACK_SINGLE_AISLE_LEFT;
    PalletRackType PALLET_RACK_SINGLE_AISLE_RIGHT = PalletRackType.PALLET_RACK_SINGLE_AISLE_RIGHT;
    PalletRackType PALLET_RACK_TWO_AISLES = PalletRackType.PALLET_RACK_TWO_AISLES;
    PalletRackType PALLET_RACK_TWO_PALLET_RACKS = PalletRackType.PALLET_RACK_TWO_PALLET_RACKS;

    /**
     * PalletRackDirection shares the PALLET_RACK_ prefix with PalletRackType, so the declared
     * type, not the name, tells which parameter these values fit.
     */
    PalletRackDirection PALLET_RACK_NO_DIRECTION = PalletRackDirection.PALLET_RACK_NO_DIRECTION;
    PalletRackDirection PALLET_RACK_LEFT_TO_RIGHT = PalletRackDirection.PALLET_RACK_LEFT_TO_RIGHT;
    PalletRackDirection PALLET_RACK_RIGHT_TO_LEFT = PalletRackDirection.PALLET_RACK_RIGHT_TO_LEFT;

    PathDrawingType PATH_DASHEDLINE = PathDrawingType.PATH_DASHEDLINE;
    /**
     * Five path drawing styles are aliased, each copying the PathDrawingType constant of the same
     * name.
     */
    PathDrawingType PATH_LINE = PathDrawingType.PATH_LINE;
    PathDrawingType PATH_ROAD = PathDrawingType.PATH_ROAD;
    PathDrawingType PATH_RAILROAD = PathDrawingType.PATH_RAILROAD;
    PathDrawingType PATH_CONVEYOR = PathDrawingType.PATH_CONVEYOR;

    WallFillingType WALL_FILL_NONE = WallFillingType.WALL_FILL_NONE;
    /**
     * Three wall fillings are aliased, including WALL_FILL_NONE.
     */
    WallFillingType WALL_FILL_SOLID = WallFillingType.WALL_FILL_SOLID;
    WallFillingType WALL_FILL_HATCHING = WallFillingType.WALL_FILL_HATCHING;

    EscalatorPedestrianBehavior ESCALATOR_STAY_ALL = EscalatorPedestrianBehavior.ESCALATOR_STAY_ALL;
    /**
     * Four escalator behaviours are aliased, each copying the EscalatorPedestrianBehavior constant
     * of the same name.
     */
    EscalatorPedestrianBehavior ESCALATOR_WALK_ALL = EscalatorPedestrianBehavior.ESCALATOR_WALK_ALL;
    EscalatorPedestrianBehavior ESCALATOR_WALK_ON_LEFT_SIDE = EscalatorPedestrianBehavior.ESCALATOR_WALK_ON_LEFT_SIDE;
    EscalatorPedestrianBehavior ESCALATOR_WALK_ON_RIGHT_SIDE = EscalatorPedestrianBehavior.ESCALATOR_WALK_ON_RIGHT_SIDE;

    //Time units
    TimeUnits MILLISECOND = TimeUnits.MILLISECOND;
    /**
     * Eight time units are aliased, listed from MILLISECOND up to YEAR.
     */
    TimeUnits SECOND = TimeUnits.SECOND;
    TimeUnits MINUTE = TimeUnits.MINUTE;
    TimeUnits HOUR = TimeUnits.HOUR;
    TimeUnits DAY = TimeUnits.DAY;
    TimeUnits WEEK = TimeUnits.WEEK;
    TimeUnits MONTH = TimeUnits.MONTH;
    TimeUnits YEAR = TimeUnits.YEAR;

    //Length units
    LengthUnits MILLIMETER = LengthUnits.MILLIMETER;
    /**
     * Nine length units are aliased, mixing metric, imperial and nautical units within the one
     * LengthUnits type.
     */
    LengthUnits CENTIMETER = LengthUnits.CENTIMETER;
    LengthUnits METER = LengthUnits.METER;
    LengthUnits KILOMETER = LengthUnits.KILOMETER;
    LengthUnits INCH = LengthUnits.INCH;
    LengthUnits FOOT = LengthUnits.FOOT;
    LengthUnits YARD = LengthUnits.YARD;
    LengthUnits MILE = LengthUnits.MILE;
    LengthUnits NAUTICAL_MILE = LengthUnits.NAUTICAL_MILE;

    //Area units
    AreaUnits SQ_MILLIMETER = AreaUnits.SQ_MILLIMETER;
    /**
     * The area units mirror the length units one for one, each with an SQ_ prefix, from
     * SQ_MILLIMETER to SQ_NAUTICAL_MILE.
     */
    AreaUnits SQ_CENTIMETER = AreaUnits.SQ_CENTIMETER;
    AreaUnits SQ_METER = AreaUnits.SQ_METER;
    AreaUnits SQ_KILOMETER = AreaUnits.SQ_KILOMETER;
    AreaUnits SQ_INCH = AreaUnits.SQ_INCH;
    AreaUnits SQ_FOOT = AreaUnits.SQ_FOOT;
    AreaUnits SQ_YARD = AreaUnits.SQ_YARD;
    AreaUnits SQ_MILE = AreaUnits.SQ_MILE;
    AreaUnits SQ_NAUTICAL_MILE = AreaUnits.SQ_NAUTICAL_MILE;

    // Units of rate, frequency
    RateUnits PER_MILLISECOND = RateUnits.PER_MILLISECOND;
    /**
     * The rate units mirror the eight time units, each with a PER_ prefix, from PER_MILLISECOND to
     * PER_YEAR.
     */
    RateUnits PER_SECOND = RateUnits.PER_SECOND;
    RateUnits PER_MINUTE = RateUnits.PER_MINUTE;
    RateUnits PER_HOUR = RateUnits.PER_HOUR;
    RateUnits PER_DAY = RateUnits.PER_DAY;
    RateUnits PER_WEEK = RateUnits.PER_WEEK;
    RateUnits PER_MONTH = RateUnits.PER_MONTH;
    RateUnits PER_YEAR = RateUnits.PER_YEAR;

    // Speed units
    SpeedUnits MPS = SpeedUnits.MPS;
    /**
     * Six speed units are aliased, each copying the SpeedUnits constant of the same short name.
     */
    SpeedUnits KPH = SpeedUnits.KPH;
    SpeedUnits FPS = SpeedUnits.FPS;
    SpeedUnits FPM = SpeedUnits.FPM;
    SpeedUnits MPH = SpeedUnits.MPH;
    SpeedUnits KN = SpeedUnits.KN;
    
    // Acceleration units
    AccelerationUnits MPS_SQ = AccelerationUnits.MPS_SQ;
    /**
     * Two acceleration units are aliased, MPS_SQ and FPS_SQ.
     */
    AccelerationUnits FPS_SQ = AccelerationUnits.FPS_SQ;

    // Volume units
    AmountUnits LITER = AmountUnits.LITER;
    /**
     * Volume units here and weight units below share the AmountUnits type, so the compiler accepts
     * LITER and KILOGRAM for the same parameter. Keeping the volume and weight kinds apart is left
     * to the calling code.
     */
    AmountUnits OIL_BARREL = AmountUnits.OIL_BARREL;
    AmountUnits CUBIC_METER = AmountUnits.CUBIC_METER;

    // Weight units
    AmountUnits KILOGRAM = AmountUnits.KILOGRAM;
    /**
     * KILOGRAM and TON are AmountUnits values, the same type as LITER and CUBIC_METER above.
     */
    AmountUnits TON = AmountUnits.TON;

    // Volume flow units
    FlowRateUnits LITER_PER_SECOND = FlowRateUnits.LITER_PER_SECOND;
    /**
     * Volume flow and weight flow units likewise share one type, FlowRateUnits, and every flow
     * unit aliased here is per second.
     */
    FlowRateUnits OIL_BARREL_PER_SECOND = FlowRateUnits.OIL_BARREL_PER_SECOND;
    FlowRateUnits CUBIC_METER_PER_SECOND = FlowRateUnits.CUBIC_METER_PER_SECOND;

    // Weight flow units
    FlowRateUnits KILOGRAM_PER_SECOND = FlowRateUnits.KILOGRAM_PER_SECOND;
    /**
     * KILOGRAM_PER_SECOND and TON_PER_SECOND are FlowRateUnits values, the same type as the volume
     * flow units above.
     */
    FlowRateUnits TON_PER_SECOND = FlowRateUnits.TON_PER_SECOND;

    // Angle units
    AngleUnits TURN = AngleUnits.TURN;
    /**
     * Three angle units are aliased: TURN, RADIAN and DEGREE.
     */
    AngleUnits RADIAN = AngleUnits.RADIAN;
    AngleUnits DEGREE = AngleUnits.DEGREE;

    // Rotation speed units
    RotationSpeedUnits RPM = RotationSpeedUnits.RPM;
    /**
     * Three rotation speed units are aliased, each copying the RotationSpeedUnits constant of the
     * same name.
     */
    RotationSpeedUnits RAD_PER_SECOND = RotationSpeedUnits.RAD_PER_SECOND;
    RotationSpeedUnits DEG_PER_SECOND = RotationSpeedUnits.DEG_PER_SECOND;
    
    // Traffic light signals
    TrafficLightSignal SIGNAL_RED = TrafficLightSignal.SIGNAL_RED;
    /**
     * SIGNAL_NONE is its own TrafficLightSignal value, distinct from red, yellow and green.
     */
    TrafficLightSignal SIGNAL_YELLOW = TrafficLightSignal.SIGNAL_YELLOW;
    TrafficLightSignal SIGNAL_GREEN = TrafficLightSignal.SIGNAL_GREEN;
    TrafficLightSignal SIGNAL_NONE = TrafficLightSignal.SIGNAL_NONE;

    // Parking lot types
    ParkingLotType PARKING_LOT_PARALLEL = ParkingLotType.PARKING_LOT_PARALLEL;
    /**
     * Two parking lot layouts are aliased, parallel and perpendicular.
     */
    ParkingLotType PARKING_LOT_PERPENDICULAR = ParkingLotType.PARKING_LOT_PERPENDICULAR;

    // Road driving directions
    RoadDrivingDirection ROAD_LEFT_HAND = RoadDrivingDirection.ROAD_LEFT_HAND;
    /**
     * Two road driving directions are aliased, left-hand and right-hand.
     */
    RoadDrivingDirection ROAD_RIGHT_HAND = RoadDrivingDirection.ROAD_RIGHT_HAND;

    // Road line styles
    RoadLineStyle ROAD_LINE_SINGLE = RoadLineStyle.ROAD_LINE_SINGLE;
    /**
     * Four road line styles are aliased: single or double, each solid or dashed.
     */
    RoadLineStyle ROAD_LINE_SINGLE_DASHED = RoadLineStyle.ROAD_LINE_SINGLE_DASHED;
    RoadLineStyle ROAD_LINE_DOUBLE = RoadLineStyle.ROAD_LINE_DOUBLE;
    RoadLineStyle ROAD_LINE_DOUBLE_DASHED = RoadLineStyle.ROAD_LINE_DOUBLE_DASHED;
    
    // Conveyor types
    ConveyorType CONVEYOR_TYPE_ROLLER = ConveyorType.CONVEYOR_TYPE_ROLLER;
    /**
     * Three conveyor types are aliased, each copying the ConveyorType constant of the same name.
     */
    ConveyorType CONVEYOR_TYPE_BELT = ConveyorType.CONVEYOR_TYPE_BELT;
    ConveyorType CONVEYOR_TYPE_CELL = ConveyorType.CONVEYOR_TYPE_CELL;

    // Conveyor SimpleStation delay types
    ConveyorSimpleStationDelayType CONVEYOR_SIMPLE_STATION_DELAY_TYPE_TIMEOUT = ConveyorSimpleStationDelayType.CONVEYOR_SIMPLE_STATION_DELAY_TYPE_TIMEOUT;
    /**
     * Two delay types are aliased for a conveyor simple station, timeout and manual.
     */
    ConveyorSimpleStationDelayType CONVEYOR_SIMPLE_STATION_DELAY_TYPE_MANUAL = ConveyorSimpleStationDelayType.CONVEYOR_SIMPLE_STATION_DELAY_TYPE_MANUAL;

    // Conveyor SimpleStation loading modes
    ConveyorSimpleStationLoadingMode SIMPLE_STATION_LOADING_MODE_AFTER_UNLOADING = ConveyorSimpleStationLoadingMode.SIMPLE_STATION_LOADING_MODE_AFTER_UNLOADING;
    /**
     * These two loading-mode aliases drop the CONVEYOR_ prefix that the other conveyor station
     * aliases keep, so a search for CONVEYOR_ will not find them.
     */
    ConveyorSimpleStationLoadingMode SIMPLE_STATION_LOADING_MODE_SIMULTANEOUS_WITH_UNLOADING = ConveyorSimpleStationLoadingMode.SIMPLE_STATION_LOADING_MODE_SIMULTANEOUS_WITH_UNLOADING;

    // Conveyor turn station turning modes (by angle, by orientation)
    ConveyorTurnStationMode TURN_STATION_MODE_ANGLE = ConveyorTurnStationMode.TURN_STATION_MODE_ANGLE;
    /**
     * The turn station aliases also drop the CONVEYOR_ prefix and copy the ConveyorTurnStationMode
     * constant names exactly.
     */
    ConveyorTurnStationMode TURN_STATION_MODE_ORIENTATION = ConveyorTurnStationMode.TURN_STATION_MODE_ORIENTATION;

    // Agent orientations
    AgentOrientation AGENT_ORIENTATION_FRONT = AgentOrientation.AGENT_ORIENTATION_FRONT;
    /**
     * Four agent orientations are aliased, each copying the AgentOrientation constant of the same
     * name.
     */
    AgentOrientation AGENT_ORIENTATION_REAR = AgentOrientation.AGENT_ORIENTATION_REAR;
    AgentOrientation AGENT_ORIENTATION_LEFT = AgentOrientation.AGENT_ORIENTATION_LEFT;
    AgentOrientation AGENT_ORIENTATION_RIGHT = AgentOrientation.AGENT_ORIENTATION_RIGHT;

    // Jib crane drawing types
    JibCraneDrawingType JIB_CRANE_INDUSTRIAL = JibCraneDrawingType.JIB_CRANE_INDUSTRIAL;
    /**
     * Three jib crane drawing types are aliased, each copying the JibCraneDrawingType constant of
     * the same name.
     */
    JibCraneDrawingType JIB_CRANE_CAT_HEAD = JibCraneDrawingType.JIB_CRANE_CAT_HEAD;
    JibCraneDrawingType JIB_CRANE_FLAT_TOP = JibCraneDrawingType.JIB_CRANE_FLAT_TOP;

    // Jib crane movement modes
    JibCraneMovementMode JIB_CRANE_MOVEMENT_STEP_BY_STEP = JibCraneMovementMode.JIB_CRANE_MOVEMENT_STEP_BY_STEP;
    /**
     * Jib cranes get two movement modes here, while overhead cranes below get three; the two enums
     * are separate types and their values are not interchangeable.
     */
    JibCraneMovementMode JIB_CRANE_MOVEMENT_CONCURRENT = JibCraneMovementMode.JIB_CRANE_MOVEMENT_CONCURRENT;

    // Overhead crane drawing types
    OverheadCraneDrawingType OVERHEAD_CRANE_BRIDGE = OverheadCraneDrawingType.OVERHEAD_CRANE_BRIDGE;
    /**
     * Two overhead crane drawing types are aliased, bridge and gantry.
     */
    OverheadCraneDrawingType OVERHEAD_CRANE_GANTRY = OverheadCraneDrawingType.OVERHEAD_CRANE_GANTRY;

    // Overhead crane girder drawing types
    OverheadCraneGirderDrawingType OVERHEAD_CRANE_GIRDER_SINGLE_FLAT = OverheadCraneGirderDrawingType.OVERHEAD_CRANE_GIRDER_SINGLE_FLAT;
    /**
     * The girder drawing types belong to their own enum, separate from OverheadCraneDrawingType
     * above.
     */
    OverheadCraneGirderDrawingType OVERHEAD_CRANE_GIRDER_DOUBLE_TIE = OverheadCraneGirderDrawingType.OVERHEAD_CRANE_GIRDER_DOUBLE_TIE;

    // Overhead crane movement modes
    OverheadCraneMovementMode OVERHEAD_CRANE_MOVEMENT_STEP_BY_STEP = OverheadCraneMovementMode.OVERHEAD_CRANE_MOVEMENT_STEP_BY_STEP;
    /**
     * OVERHEAD_CRANE_MOVEMENT_INDEPENDENT_HOIST has no counterpart among the jib crane movement
     * modes.
     */
    OverheadCraneMovementMode OVERHEAD_CRANE_MOVEMENT_CONCURRENT = OverheadCraneMovementMode.OVERHEAD_CRANE_MOVEMENT_CONCURRENT;
    OverheadCraneMovementMode OVERHEAD_CRANE_MOVEMENT_INDEPENDENT_HOIST = OverheadCraneMovementMode.OVERHEAD_CRANE_MOVEMENT_INDEPENDENT_HOIST;

    // Lift selection modes
    LiftSelectionMode LIFT_SELECTION_MODE_FIFO = LiftSelectionMode.LIFT_SELECTION_MODE_FIFO;
    /**
     * Three lift selection modes are aliased: FIFO, priority and comparison.
     */
    LiftSelectionMode LIFT_SELECTION_MODE_PRIORITY = LiftSelectionMode.LIFT_SELECTION_MODE_PRIORITY;
    LiftSelectionMode LIFT_SELECTION_MODE_COMPARISON = LiftSelectionMode.LIFT_SELECTION_MODE_COMPARISON;

    // Lift platform drawing types
    LiftPlatformDrawingType LIFT_PLATFORM_FLAT = LiftPlatformDrawingType.LIFT_PLATFORM_FLAT;
    /**
     * Two lift platform drawing types are aliased, flat and roller.
     */
    LiftPlatformDrawingType LIFT_PLATFORM_ROLLER = LiftPlatformDrawingType.LIFT_PLATFORM_ROLLER;

    // Location of point relative to which agent is placed in Conveyor Custom Station
    ConveyorCustomStationAgentLocation CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_NEAR_CONVEYOR = ConveyorCustomStationAgentLocation.CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_NEAR_CONVEYOR;
    /**
     * Three agent placement points are aliased for a conveyor custom station, each copying the
     * ConveyorCustomStationAgentLocation constant of the same name.
     */
    ConveyorCustomStationAgentLocation CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_CENTER = ConveyorCustomStationAgentLocation.CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_CENTER;
    ConveyorCustomStationAgentLocation CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_RANDOM = ConveyorCustomStationAgentLocation.CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_RANDOM;
}
