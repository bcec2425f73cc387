/*
 * Collects prefixed short names for values owned by many other types, from space kinds, message
 * delivery targets, grid directions and measurement units to settings for 3D views, density maps,
 * queues, racks, conveyors, cranes, elevators and robots, plus Class objects for extension
 * interfaces. Interface fields are implicitly public, static and final, so an implementing class
 * or a static import can write SECOND or NORTH without naming the owning type. Reading any field
 * other than a class literal first initializes the interface, which runs every initializer in
 * order and so initializes each referenced type. Each alias keeps its source member's reference,
 * so == matches either spelling.
 */
package com.miremex.engine;

import com.miremex.engine.markup.AreaAccessRestrictionType;
import com.miremex.engine.markup.ConveyorCustomStationAgentLocation;
import com.miremex.engine.markup.ConveyorDirection;
import com.miremex.engine.markup.ConveyorSimpleStationDelayType;
import com.miremex.engine.markup.ConveyorSimpleStationLoadingMode;
import com.miremex.engine.markup.ConveyorSimpleStationProcessingMode;
import com.miremex.engine.markup.ConveyorTurnStationMode;
import com.miremex.engine.markup.ConveyorType;
import com.miremex.engine.markup.ElevatorDirection;
import com.miremex.engine.markup.ElevatorDoor;
import com.miremex.engine.markup.ElevatorDoorsConfiguration;
import com.miremex.engine.markup.ElevatorMovementMode;
import com.miremex.engine.markup.ElevatorState;
import com.miremex.engine.markup.ElevatorTransferMode;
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
import com.miremex.engine.markup.RackOddSingleRackSide;
import com.miremex.engine.markup.RackPlacement;
import com.miremex.engine.markup.RackType;
import com.miremex.engine.markup.RailwaySwitchType;
import com.miremex.engine.markup.RoadDrivingDirection;
import com.miremex.engine.markup.RoadLineStyle;
import com.miremex.engine.markup.RobotApproachType;
import com.miremex.engine.markup.RobotEndEffector;
import com.miremex.engine.markup.ServiceGroupBehavior;
import com.miremex.engine.markup.ServiceGroupBehaviorMode;
import com.miremex.engine.markup.ServiceQueueChoicePolicy;
import com.miremex.engine.markup.ServiceWLineType;
import com.miremex.engine.markup.StackerCraneMovementMode;
import com.miremex.engine.markup.TrafficLightSignal;
import com.miremex.engine.markup.WallFillingType;
import com.miremex.engine.markup.density_map.DensityMapBasisType;
import com.miremex.engine.markup.density_map.DensityMapColorScheme;
import com.miremex.engine.markup.density_map.DensityMapDisplayedValue;
import com.miremex.engine.markup.density_map.DensityMapType;
import com.miremex.engine.markup.material_handling.stacker_crane.StackerCraneIOSystemLocation;
import com.miremex.engine.markup.material_handling.stacker_crane.StackerCraneIOSystemType;
import com.miremex.engine.markup.material_handling.stacker_crane.StackerCraneMastType;
import com.miremex.engine.markup.rack_system.StorageServiceType;
import com.miremex.engine.presentation.Navigation3DType;
import com.miremex.engine.presentation.Object3DAxisOrder;
import com.miremex.engine.presentation.Object3DInternalLighting;

/**
 * Quiets unused-member reports from tools that honor this key, since none of the fields declared
 * below is read anywhere inside the interface itself.
 */
@SuppressWarnings("unused")
public interface AgentConstants {
    /**
     * Evaluating a class literal does not initialize the named type, so setting these fields runs
     * no static code in ExtAgentInteractive or its siblings. The Class<T> field type lets a caller
     * pass one as a token and get a typed result back, for example through Class.cast.
     */
    Class<ExtAgentInteractive> EXT_AGENT_INTERACTIVE = ExtAgentInteractive.class;
    /**
     * Holds ExtAgentWithSpatialMetrics.class, so any lookup made with EXT_AGENT_NETWORK works with
     * that type; the field name and the class name do not match, so trace uses by the class rather
     * than by the word NETWORK.
     */
    Class<ExtAgentWithSpatialMetrics> EXT_AGENT_NETWORK = ExtAgentWithSpatialMetrics.class;
    Class<ExtAgentContinuous> EXT_AGENT_CONTINUOUS = ExtAgentContinuous.class;
    Class<ExtAgentDiscrete> EXT_AGENT_DISCRETE = ExtAgentDiscrete.class;
    Class<ExtAgentGIS> EXT_AGENT_GIS = ExtAgentGIS.class;

    /**
     * Four environment tokens mirror agent tokens by suffix; EXT_AGENT_NETWORK is the only agent
     * token with no environment twin.
     */
    Class<ExtEnvironmentInteractive> EXT_ENVIRONMENT_INTERACTIVE = ExtEnvironmentInteractive.class;
    Class<ExtEnvironmentContinuous> EXT_ENVIRONMENT_CONTINUOUS = ExtEnvironmentContinuous.class;
    Class<ExtEnvironmentDiscrete> EXT_ENVIRONMENT_DISCRETE = ExtEnvironmentDiscrete.class;
    Class<ExtEnvironmentGIS> EXT_ENVIRONMENT_GIS = ExtEnvironmentGIS.class;

    /**
     * These two stand alone, with no agent or environment variant, and like the tokens above they
     * are Class objects rather than instances.
     */
    Class<ExtSpace> EXT_SPACE = ExtSpace.class;
    Class<ExtEntity> EXT_ENTITY = ExtEntity.class;

    /**
     * The two deprecated _2D fields below hold the very same references as SPACE_CONTINUOUS and
     * SPACE_DISCRETE, so an == test written with either spelling sees one value, and dropping a
     * deprecated name breaks only source that spells it.
     */
    SpaceType SPACE_UNDEFINED = SpaceType.SPACE_UNDEFINED;
    SpaceType SPACE_CONTINUOUS = SpaceType.SPACE_CONTINUOUS;
    SpaceType SPACE_DISCRETE = SpaceType.SPACE_DISCRETE;
    SpaceType SPACE_GIS = SpaceType.SPACE_GIS;

    /**
     * @deprecated use {@link AgentConstants#SPACE_CONTINUOUS SPACE_CONTINUOUS}
     */
    @Deprecated
    SpaceType SPACE_CONTINUOUS_2D = SpaceType.SPACE_CONTINUOUS;

    /**
     * @deprecated use {@link AgentConstants#SPACE_DISCRETE SPACE_DISCRETE}
     */
    @Deprecated
    SpaceType SPACE_DISCRETE_2D = SpaceType.SPACE_DISCRETE;

    /**
     * These three are the only fields in this interface carrying this annotation; Mode is a type
     * nested inside EventTimeout, and the aliases keep the source member names unchanged.
     */
    @MireMexInternalCodegenAPI
    EventTimeout.Mode EVENT_TIMEOUT_MODE_CYCLIC = EventTimeout.Mode.EVENT_TIMEOUT_MODE_CYCLIC;
    @MireMexInternalCodegenAPI
    EventTimeout.Mode EVENT_TIMEOUT_MODE_ONCE = EventTimeout.Mode.EVENT_TIMEOUT_MODE_ONCE;
    @MireMexInternalCodegenAPI
    EventTimeout.Mode EVENT_TIMEOUT_MODE_USER = EventTimeout.Mode.EVENT_TIMEOUT_MODE_USER;

    /**
     * ALL and RANDOM are among the shortest names here, so in an implementing class a field, local
     * or parameter of the same name hides them, and a second implemented interface that also
     * declares ALL makes a bare ALL ambiguous, which does not compile.
     */
    MessageDeliveryType ALL = MessageDeliveryType.ALL;
    MessageDeliveryType ALL_CONNECTED = MessageDeliveryType.ALL_CONNECTED;
    MessageDeliveryType ALL_NEIGHBORS = MessageDeliveryType.ALL_NEIGHBORS;
    MessageDeliveryType RANDOM = MessageDeliveryType.RANDOM;
    MessageDeliveryType RANDOM_CONNECTED = MessageDeliveryType.RANDOM_CONNECTED;
    MessageDeliveryType RANDOM_NEIGHBOR = MessageDeliveryType.RANDOM_NEIGHBOR;

    /**
     * Like the unit groups below, these carry no prefix naming their type, so NORTH here can only
     * be the CellDirection one; an interface cannot declare two fields with one name, so another
     * type's NORTH could never get the same bare alias.
     */
    CellDirection NORTH = CellDirection.NORTH;
    CellDirection SOUTH = CellDirection.SOUTH;
    CellDirection EAST = CellDirection.EAST;
    CellDirection WEST = CellDirection.WEST;
    CellDirection NORTHEAST = CellDirection.NORTHEAST;
    CellDirection NORTHWEST = CellDirection.NORTHWEST;
    CellDirection SOUTHEAST = CellDirection.SOUTHEAST;
    CellDirection SOUTHWEST = CellDirection.SOUTHWEST;

    /**
     * These aliases repeat their source names exactly, prefix included; renaming a source member
     * means renaming the field here as well, or this interface stops compiling.
     */
    Navigation3DType WINDOW_3D_NAVIGATION_NONE = Navigation3DType.WINDOW_3D_NAVIGATION_NONE;
    Navigation3DType WINDOW_3D_NAVIGATION_FULL = Navigation3DType.WINDOW_3D_NAVIGATION_FULL;
    Navigation3DType WINDOW_3D_NAVIGATION_LIMITED_TO_Z_ABOVE_ZERO = Navigation3DType.WINDOW_3D_NAVIGATION_LIMITED_TO_Z_ABOVE_ZERO;
    Navigation3DType WINDOW_3D_NAVIGATION_ROTATION_ONLY = Navigation3DType.WINDOW_3D_NAVIGATION_ROTATION_ONLY;

    /**
     * The three orders are the cyclic rotations of X, Y and Z; reversed orders such as ZYX have no
     * alias here.
     */
    Object3DAxisOrder OBJECT_3D_XYZ_AXIS_ORDER = Object3DAxisOrder.OBJECT_3D_XYZ_AXIS_ORDER;
    Object3DAxisOrder OBJECT_3D_YZX_AXIS_ORDER = Object3DAxisOrder.OBJECT_3D_YZX_AXIS_ORDER;
    Object3DAxisOrder OBJECT_3D_ZXY_AXIS_ORDER = Object3DAxisOrder.OBJECT_3D_ZXY_AXIS_ORDER;

    Object3DInternalLighting OBJECT_3D_INTERNAL_LIGHTING_OFF = Object3DInternalLighting.OBJECT_3D_INTERNAL_LIGHTING_OFF;
    Object3DInternalLighting OBJECT_3D_INTERNAL_LIGHTING_INSIDE = Object3DInternalLighting.OBJECT_3D_INTERNAL_LIGHTING_INSIDE;
    Object3DInternalLighting OBJECT_3D_INTERNAL_LIGHTING_GLOBAL = Object3DInternalLighting.OBJECT_3D_INTERNAL_LIGHTING_GLOBAL;

    /**
     * BOTH is a value of its own beside LEFT and RIGHT, since each field holds exactly one member
     * reference.
     */
    FlowStatisticsDirection FLOW_STATISTICS_LEFT = FlowStatisticsDirection.FLOW_STATISTICS_LEFT;
    FlowStatisticsDirection FLOW_STATISTICS_RIGHT = FlowStatisticsDirection.FLOW_STATISTICS_RIGHT;
    FlowStatisticsDirection FLOW_STATISTICS_BOTH = FlowStatisticsDirection.FLOW_STATISTICS_BOTH;

    /**
     * Here the type word follows the value, as in LINEAR_COLOR_SCHEME for
     * DensityMapColorScheme.LINEAR, while most groups put it first, so search by the source member
     * rather than by a guessed prefix.
     */
    DensityMapColorScheme LOGARITHMIC_COLOR_SCHEME = DensityMapColorScheme.LOGARITHMIC;
    DensityMapColorScheme LINEAR_COLOR_SCHEME = DensityMapColorScheme.LINEAR;
    DensityMapColorScheme CUSTOM_COLOR_SCHEME = DensityMapColorScheme.CUSTOM;

    /**
     * DensityMapType.CONVEYOR and StackerCraneIOSystemType.CONVEYOR share a bare name, and one
     * interface cannot hold two fields named CONVEYOR, so one is exposed here as CONVEYOR_MAP_TYPE
     * and the other further down as STACKER_CRANE_IO_SYSTEM_TYPE_CONVEYOR.
     */
    DensityMapType PEDESTRIAN_MAP_TYPE = DensityMapType.PEDESTRIAN;
    DensityMapType TRANSPORTER_MAP_TYPE = DensityMapType.TRANSPORTER;
    DensityMapType CONVEYOR_MAP_TYPE = DensityMapType.CONVEYOR;
    DensityMapType RAILROAD_MAP_TYPE = DensityMapType.RAILROAD;

    /**
     * The DENSITY_MAP_BASIS_TYPE_ prefix keeps these apart from the SpaceType names such as
     * SPACE_CONTINUOUS declared above.
     */
    DensityMapBasisType DENSITY_MAP_BASIS_TYPE_SPACE = DensityMapBasisType.SPACE;
    DensityMapBasisType DENSITY_MAP_BASIS_TYPE_NETWORK = DensityMapBasisType.NETWORK;

    DensityMapDisplayedValue DENSITY_VALUE_MEAN = DensityMapDisplayedValue.DENSITY_VALUE_MEAN;
    DensityMapDisplayedValue DENSITY_VALUE_MAX = DensityMapDisplayedValue.DENSITY_VALUE_MAX;

    PositionChoiceMode POSITION_CHOICE_RANDOM = PositionChoiceMode.POSITION_CHOICE_RANDOM;
    PositionChoiceMode POSITION_CHOICE_ARRANGED = PositionChoiceMode.POSITION_CHOICE_ARRANGED;
    PositionChoiceMode POSITION_CHOICE_BY_ATTRACTORS = PositionChoiceMode.POSITION_CHOICE_BY_ATTRACTORS;

    /**
     * Six policies, each spelled as its source; a member later added to ServiceQueueChoicePolicy
     * gets no short name until a matching field is added here.
     */
    ServiceQueueChoicePolicy SERVICE_QUEUE_LONGEST = ServiceQueueChoicePolicy.SERVICE_QUEUE_LONGEST;
    ServiceQueueChoicePolicy SERVICE_QUEUE_CLOSEST_STRICT = ServiceQueueChoicePolicy.SERVICE_QUEUE_CLOSEST_STRICT;
    ServiceQueueChoicePolicy SERVICE_QUEUE_CLOSEST_NON_EMPTY = ServiceQueueChoicePolicy.SERVICE_QUEUE_CLOSEST_NON_EMPTY;
    ServiceQueueChoicePolicy SERVICE_QUEUE_NEXT_ROUND_ROBIN = ServiceQueueChoicePolicy.SERVICE_QUEUE_NEXT_ROUND_ROBIN;
    ServiceQueueChoicePolicy SERVICE_QUEUE_PRIORITY = ServiceQueueChoicePolicy.SERVICE_QUEUE_PRIORITY;
    ServiceQueueChoicePolicy SERVICE_QUEUE_CUSTOM = ServiceQueueChoicePolicy.SERVICE_QUEUE_CUSTOM;

    ExceededQueuePolicy EXCEEDED_QUEUE_EXTEND_TO_THE_FREE_SPACE = ExceededQueuePolicy.EXCEEDED_QUEUE_EXTEND_TO_THE_FREE_SPACE;
    ExceededQueuePolicy EXCEEDED_QUEUE_CROWD_ROUND_AT_THE_END = ExceededQueuePolicy.EXCEEDED_QUEUE_CROWD_ROUND_AT_THE_END;

    ServiceWLineType SERVICE_TYPE_POINT = ServiceWLineType.SERVICE_TYPE_POINT;
    ServiceWLineType SERVICE_TYPE_LINEAR = ServiceWLineType.SERVICE_TYPE_LINEAR;

    /**
     * The mode pair here and the three behaviours below share the SERVICE_GROUP_ prefix but come
     * from two different types, so read the declared type, not the prefix, to know which parameter
     * accepts a given name.
     */
    ServiceGroupBehaviorMode SERVICE_GROUP_BEHAVIOR_SAME_FOR_ALL_GROUPS = ServiceGroupBehaviorMode.SERVICE_GROUP_BEHAVIOR_SAME_FOR_ALL_GROUPS;
    ServiceGroupBehaviorMode SERVICE_GROUP_BEHAVIOR_DEPENDS_ON_INCOMING_GROUP = ServiceGroupBehaviorMode.SERVICE_GROUP_BEHAVIOR_DEPENDS_ON_INCOMING_GROUP;

    ServiceGroupBehavior SERVICE_GROUP_INDIVIDUAL_SERVING = ServiceGroupBehavior.SERVICE_GROUP_INDIVIDUAL_SERVING;
    ServiceGroupBehavior SERVICE_GROUP_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE = ServiceGroupBehavior.SERVICE_GROUP_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE;
    ServiceGroupBehavior SERVICE_GROUP_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA = ServiceGroupBehavior.SERVICE_GROUP_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA;

    /**
     * Four layouts here and three directions below are separate types; PALLET_RACK_NO_DIRECTION is
     * one of the three direction values, not an absence of one.
     */
    PalletRackType PALLET_RACK_SINGLE_AISLE_LEFT = PalletRackType.PALLET_RACK_SINGLE_AISLE_LEFT;
    PalletRackType PALLET_RACK_SINGLE_AISLE_RIGHT = PalletRackType.PALLET_RACK_SINGLE_AISLE_RIGHT;
    PalletRackType PALLET_RACK_TWO_AISLES = PalletRackType.PALLET_RACK_TWO_AISLES;
    PalletRackType PALLET_RACK_TWO_PALLET_RACKS = PalletRackType.PALLET_RACK_TWO_PALLET_RACKS;

    PalletRackDirection PALLET_RACK_NO_DIRECTION = PalletRackDirection.PALLET_RACK_NO_DIRECTION;
    PalletRackDirection PALLET_RACK_LEFT_TO_RIGHT = PalletRackDirection.PALLET_RACK_LEFT_TO_RIGHT;
    PalletRackDirection PALLET_RACK_RIGHT_TO_LEFT = PalletRackDirection.PALLET_RACK_RIGHT_TO_LEFT;

    /**
     * Five drawing kinds; PATH_CONVEYOR and the CONVEYOR_TYPE_ names further down come from
     * different types, so a value of one cannot stand in for the other.
     */
    PathDrawingType PATH_DASHEDLINE = PathDrawingType.PATH_DASHEDLINE;
    PathDrawingType PATH_LINE = PathDrawingType.PATH_LINE;
    PathDrawingType PATH_ROAD = PathDrawingType.PATH_ROAD;
    PathDrawingType PATH_RAILROAD = PathDrawingType.PATH_RAILROAD;
    PathDrawingType PATH_CONVEYOR = PathDrawingType.PATH_CONVEYOR;

    WallFillingType WALL_FILL_NONE = WallFillingType.WALL_FILL_NONE;
    WallFillingType WALL_FILL_SOLID = WallFillingType.WALL_FILL_SOLID;
    WallFillingType WALL_FILL_HATCHING = WallFillingType.WALL_FILL_HATCHING;

    EscalatorPedestrianBehavior ESCALATOR_STAY_ALL = EscalatorPedestrianBehavior.ESCALATOR_STAY_ALL;
    EscalatorPedestrianBehavior ESCALATOR_WALK_ALL = EscalatorPedestrianBehavior.ESCALATOR_WALK_ALL;
    EscalatorPedestrianBehavior ESCALATOR_WALK_ON_LEFT_SIDE = EscalatorPedestrianBehavior.ESCALATOR_WALK_ON_LEFT_SIDE;
    EscalatorPedestrianBehavior ESCALATOR_WALK_ON_RIGHT_SIDE = EscalatorPedestrianBehavior.ESCALATOR_WALK_ON_RIGHT_SIDE;

    /**
     * Eight time units from MILLISECOND to YEAR; the RateUnits group below has one PER_ name for
     * each, in the same order.
     */
    TimeUnits MILLISECOND = TimeUnits.MILLISECOND;
    TimeUnits SECOND = TimeUnits.SECOND;
    TimeUnits MINUTE = TimeUnits.MINUTE;
    TimeUnits HOUR = TimeUnits.HOUR;
    TimeUnits DAY = TimeUnits.DAY;
    TimeUnits WEEK = TimeUnits.WEEK;
    TimeUnits MONTH = TimeUnits.MONTH;
    TimeUnits YEAR = TimeUnits.YEAR;

    /**
     * Nine length units; the AreaUnits group below repeats them with an SQ_ prefix in the same
     * order, METER pairing with SQ_METER and NAUTICAL_MILE with SQ_NAUTICAL_MILE.
     */
    LengthUnits MILLIMETER = LengthUnits.MILLIMETER;
    LengthUnits CENTIMETER = LengthUnits.CENTIMETER;
    LengthUnits METER = LengthUnits.METER;
    LengthUnits KILOMETER = LengthUnits.KILOMETER;
    LengthUnits INCH = LengthUnits.INCH;
    LengthUnits FOOT = LengthUnits.FOOT;
    LengthUnits YARD = LengthUnits.YARD;
    LengthUnits MILE = LengthUnits.MILE;
    LengthUnits NAUTICAL_MILE = LengthUnits.NAUTICAL_MILE;

    AreaUnits SQ_MILLIMETER = AreaUnits.SQ_MILLIMETER;
    AreaUnits SQ_CENTIMETER = AreaUnits.SQ_CENTIMETER;
    AreaUnits SQ_METER = AreaUnits.SQ_METER;
    AreaUnits SQ_KILOMETER = AreaUnits.SQ_KILOMETER;
    AreaUnits SQ_INCH = AreaUnits.SQ_INCH;
    AreaUnits SQ_FOOT = AreaUnits.SQ_FOOT;
    AreaUnits SQ_YARD = AreaUnits.SQ_YARD;
    AreaUnits SQ_MILE = AreaUnits.SQ_MILE;
    AreaUnits SQ_NAUTICAL_MILE = AreaUnits.SQ_NAUTICAL_MILE;

    /**
     * Eight names, matching the time units above one for one, PER_HOUR to HOUR and so on.
     */
    RateUnits PER_MILLISECOND = RateUnits.PER_MILLISECOND;
    RateUnits PER_SECOND = RateUnits.PER_SECOND;
    RateUnits PER_MINUTE = RateUnits.PER_MINUTE;
    RateUnits PER_HOUR = RateUnits.PER_HOUR;
    RateUnits PER_DAY = RateUnits.PER_DAY;
    RateUnits PER_WEEK = RateUnits.PER_WEEK;
    RateUnits PER_MONTH = RateUnits.PER_MONTH;
    RateUnits PER_YEAR = RateUnits.PER_YEAR;

    /**
     * Six speed names; FPS here is a SpeedUnits value while FPS_SQ below is an AccelerationUnits
     * value, so the shared letters do not make them interchangeable.
     */
    SpeedUnits MPS = SpeedUnits.MPS;
    SpeedUnits KPH = SpeedUnits.KPH;
    SpeedUnits FPS = SpeedUnits.FPS;
    SpeedUnits FPM = SpeedUnits.FPM;
    SpeedUnits MPH = SpeedUnits.MPH;
    SpeedUnits KN = SpeedUnits.KN;

    /**
     * Only two acceleration names, one for MPS and one for FPS; the other speed names have no
     * squared counterpart here.
     */
    AccelerationUnits MPS_SQ = AccelerationUnits.MPS_SQ;
    AccelerationUnits FPS_SQ = AccelerationUnits.FPS_SQ;

    /**
     * Five amount units; the flow rate group below appends _PER_SECOND to each, in the same order,
     * so LITER pairs with LITER_PER_SECOND and TON with TON_PER_SECOND.
     */
    AmountUnits LITER = AmountUnits.LITER;
    AmountUnits OIL_BARREL = AmountUnits.OIL_BARREL;
    AmountUnits CUBIC_METER = AmountUnits.CUBIC_METER;
    AmountUnits KILOGRAM = AmountUnits.KILOGRAM;
    AmountUnits TON = AmountUnits.TON;

    FlowRateUnits LITER_PER_SECOND = FlowRateUnits.LITER_PER_SECOND;
    FlowRateUnits OIL_BARREL_PER_SECOND = FlowRateUnits.OIL_BARREL_PER_SECOND;
    FlowRateUnits CUBIC_METER_PER_SECOND = FlowRateUnits.CUBIC_METER_PER_SECOND;
    FlowRateUnits KILOGRAM_PER_SECOND = FlowRateUnits.KILOGRAM_PER_SECOND;
    FlowRateUnits TON_PER_SECOND = FlowRateUnits.TON_PER_SECOND;

    /**
     * RADIAN and DEGREE each have a per-second twin below, while TURN has none and RPM has no
     * angle twin.
     */
    AngleUnits TURN = AngleUnits.TURN;
    AngleUnits RADIAN = AngleUnits.RADIAN;
    AngleUnits DEGREE = AngleUnits.DEGREE;

    RotationSpeedUnits RPM = RotationSpeedUnits.RPM;
    RotationSpeedUnits RAD_PER_SECOND = RotationSpeedUnits.RAD_PER_SECOND;
    RotationSpeedUnits DEG_PER_SECOND = RotationSpeedUnits.DEG_PER_SECOND;

    /**
     * SIGNAL_NONE is a fourth value next to red, yellow and green, so code going through these
     * names has four cases, not three.
     */
    TrafficLightSignal SIGNAL_RED = TrafficLightSignal.SIGNAL_RED;
    TrafficLightSignal SIGNAL_YELLOW = TrafficLightSignal.SIGNAL_YELLOW;
    TrafficLightSignal SIGNAL_GREEN = TrafficLightSignal.SIGNAL_GREEN;
    TrafficLightSignal SIGNAL_NONE = TrafficLightSignal.SIGNAL_NONE;

    ParkingLotType PARKING_LOT_PARALLEL = ParkingLotType.PARKING_LOT_PARALLEL;
    ParkingLotType PARKING_LOT_PERPENDICULAR = ParkingLotType.PARKING_LOT_PERPENDICULAR;
    ParkingLotType PARKING_LOT_DIAGONAL = ParkingLotType.PARKING_LOT_DIAGONAL;

    RackOddSingleRackSide RACK_ODD_LEFT = RackOddSingleRackSide.RACK_ODD_LEFT;
    RackOddSingleRackSide RACK_ODD_RIGHT = RackOddSingleRackSide.RACK_ODD_RIGHT;

    /**
     * LEFT_HAND and RIGHT_HAND are the only two driving directions aliased.
     */
    RoadDrivingDirection ROAD_LEFT_HAND = RoadDrivingDirection.ROAD_LEFT_HAND;
    RoadDrivingDirection ROAD_RIGHT_HAND = RoadDrivingDirection.ROAD_RIGHT_HAND;

    /**
     * Four styles from two choices, single or double and solid or dashed: 2 × 2 gives SINGLE,
     * SINGLE_DASHED, DOUBLE and DOUBLE_DASHED.
     */
    RoadLineStyle ROAD_LINE_SINGLE = RoadLineStyle.ROAD_LINE_SINGLE;
    RoadLineStyle ROAD_LINE_SINGLE_DASHED = RoadLineStyle.ROAD_LINE_SINGLE_DASHED;
    RoadLineStyle ROAD_LINE_DOUBLE = RoadLineStyle.ROAD_LINE_DOUBLE;
    RoadLineStyle ROAD_LINE_DOUBLE_DASHED = RoadLineStyle.ROAD_LINE_DOUBLE_DASHED;

    ConveyorType CONVEYOR_TYPE_ROLLER = ConveyorType.CONVEYOR_TYPE_ROLLER;
    ConveyorType CONVEYOR_TYPE_BELT = ConveyorType.CONVEYOR_TYPE_BELT;
    ConveyorType CONVEYOR_TYPE_CELL = ConveyorType.CONVEYOR_TYPE_CELL;

    /**
     * The conveyor station names from here to the turn station modes keep their source spelling,
     * which already carries the CONVEYOR_ or SIMPLE_STATION_ or TURN_STATION_ prefix.
     */
    ConveyorSimpleStationDelayType CONVEYOR_SIMPLE_STATION_DELAY_TYPE_TIMEOUT = ConveyorSimpleStationDelayType.CONVEYOR_SIMPLE_STATION_DELAY_TYPE_TIMEOUT;
    ConveyorSimpleStationDelayType CONVEYOR_SIMPLE_STATION_DELAY_TYPE_MANUAL = ConveyorSimpleStationDelayType.CONVEYOR_SIMPLE_STATION_DELAY_TYPE_MANUAL;

    ConveyorSimpleStationLoadingMode SIMPLE_STATION_LOADING_MODE_AFTER_UNLOADING = ConveyorSimpleStationLoadingMode.SIMPLE_STATION_LOADING_MODE_AFTER_UNLOADING;
    ConveyorSimpleStationLoadingMode SIMPLE_STATION_LOADING_MODE_SIMULTANEOUS_WITH_UNLOADING = ConveyorSimpleStationLoadingMode.SIMPLE_STATION_LOADING_MODE_SIMULTANEOUS_WITH_UNLOADING;

    ConveyorSimpleStationProcessingMode SIMPLE_STATION_PROCESSING_WHEN_AGENT_ENTERS = ConveyorSimpleStationProcessingMode.SIMPLE_STATION_PROCESSING_WHEN_AGENT_ENTERS;
    ConveyorSimpleStationProcessingMode SIMPLE_STATION_PROCESSING_WHEN_CAPACITY_FULL = ConveyorSimpleStationProcessingMode.SIMPLE_STATION_PROCESSING_WHEN_CAPACITY_FULL;

    ConveyorTurnStationMode TURN_STATION_MODE_ANGLE = ConveyorTurnStationMode.TURN_STATION_MODE_ANGLE;
    ConveyorTurnStationMode TURN_STATION_MODE_ORIENTATION = ConveyorTurnStationMode.TURN_STATION_MODE_ORIENTATION;

    /**
     * Four orientations; these share the AGENT_ prefix but, like every alias, are values of the
     * one type named at the start of the line.
     */
    AgentOrientation AGENT_ORIENTATION_FRONT = AgentOrientation.AGENT_ORIENTATION_FRONT;
    AgentOrientation AGENT_ORIENTATION_REAR = AgentOrientation.AGENT_ORIENTATION_REAR;
    AgentOrientation AGENT_ORIENTATION_LEFT = AgentOrientation.AGENT_ORIENTATION_LEFT;
    AgentOrientation AGENT_ORIENTATION_RIGHT = AgentOrientation.AGENT_ORIENTATION_RIGHT;

    JibCraneDrawingType JIB_CRANE_INDUSTRIAL = JibCraneDrawingType.JIB_CRANE_INDUSTRIAL;
    JibCraneDrawingType JIB_CRANE_CAT_HEAD = JibCraneDrawingType.JIB_CRANE_CAT_HEAD;
    JibCraneDrawingType JIB_CRANE_FLAT_TOP = JibCraneDrawingType.JIB_CRANE_FLAT_TOP;

    RailwaySwitchType RAILWAY_SWITCH_ALL_TO_ALL = RailwaySwitchType.RAILWAY_SWITCH_ALL_TO_ALL;
    RailwaySwitchType RAILWAY_SWITCH_SINGLE_SLIP = RailwaySwitchType.RAILWAY_SWITCH_SINGLE_SLIP;
    RailwaySwitchType RAILWAY_SWITCH_DOUBLE_SLIP = RailwaySwitchType.RAILWAY_SWITCH_DOUBLE_SLIP;

    /**
     * The jib crane gets two movement modes, the overhead crane below three, adding
     * INDEPENDENT_HOIST, and the stacker crane only STEP_BY_STEP, so a name valid for one crane
     * may have no twin for another.
     */
    JibCraneMovementMode JIB_CRANE_MOVEMENT_STEP_BY_STEP = JibCraneMovementMode.JIB_CRANE_MOVEMENT_STEP_BY_STEP;
    JibCraneMovementMode JIB_CRANE_MOVEMENT_CONCURRENT = JibCraneMovementMode.JIB_CRANE_MOVEMENT_CONCURRENT;

    OverheadCraneDrawingType OVERHEAD_CRANE_BRIDGE = OverheadCraneDrawingType.OVERHEAD_CRANE_BRIDGE;
    OverheadCraneDrawingType OVERHEAD_CRANE_GANTRY = OverheadCraneDrawingType.OVERHEAD_CRANE_GANTRY;

    OverheadCraneGirderDrawingType OVERHEAD_CRANE_GIRDER_SINGLE_FLAT = OverheadCraneGirderDrawingType.OVERHEAD_CRANE_GIRDER_SINGLE_FLAT;
    OverheadCraneGirderDrawingType OVERHEAD_CRANE_GIRDER_DOUBLE_TIE = OverheadCraneGirderDrawingType.OVERHEAD_CRANE_GIRDER_DOUBLE_TIE;

    OverheadCraneMovementMode OVERHEAD_CRANE_MOVEMENT_STEP_BY_STEP = OverheadCraneMovementMode.OVERHEAD_CRANE_MOVEMENT_STEP_BY_STEP;
    OverheadCraneMovementMode OVERHEAD_CRANE_MOVEMENT_CONCURRENT = OverheadCraneMovementMode.OVERHEAD_CRANE_MOVEMENT_CONCURRENT;
    OverheadCraneMovementMode OVERHEAD_CRANE_MOVEMENT_INDEPENDENT_HOIST = OverheadCraneMovementMode.OVERHEAD_CRANE_MOVEMENT_INDEPENDENT_HOIST;

    /**
     * StackerCraneMastType names its members SINGLE and DOUBLE; the long prefix here keeps such
     * bare words from colliding with other SINGLE or DOUBLE names in this one namespace.
     */
    StackerCraneMastType STACKER_CRANE_MAST_TYPE_SINGLE = StackerCraneMastType.SINGLE;
    StackerCraneMastType STACKER_CRANE_MAST_TYPE_DOUBLE = StackerCraneMastType.DOUBLE;

    StackerCraneMovementMode STACKER_CRANE_MOVEMENT_STEP_BY_STEP = StackerCraneMovementMode.STACKER_CRANE_MOVEMENT_STEP_BY_STEP;

    /**
     * Another rename: StackerCraneIOSystemType.POINT_NODE becomes
     * STACKER_CRANE_IO_SYSTEM_TYPE_POINT_NODE, and CONVEYOR takes the same prefix for the reason
     * given at the density map types.
     */
    StackerCraneIOSystemType STACKER_CRANE_IO_SYSTEM_TYPE_CONVEYOR = StackerCraneIOSystemType.CONVEYOR;
    StackerCraneIOSystemType STACKER_CRANE_IO_SYSTEM_TYPE_POINT_NODE = StackerCraneIOSystemType.POINT_NODE;

    /**
     * Four corner locations, FRONT or BACK with LEFT or RIGHT, each from a bare source member such
     * as StackerCraneIOSystemLocation.FRONT_LEFT.
     */
    StackerCraneIOSystemLocation STACKER_CRANE_IO_SYSTEM_LOCATION_FRONT_LEFT = StackerCraneIOSystemLocation.FRONT_LEFT;
    StackerCraneIOSystemLocation STACKER_CRANE_IO_SYSTEM_LOCATION_FRONT_RIGHT = StackerCraneIOSystemLocation.FRONT_RIGHT;
    StackerCraneIOSystemLocation STACKER_CRANE_IO_SYSTEM_LOCATION_BACK_LEFT = StackerCraneIOSystemLocation.BACK_LEFT;
    StackerCraneIOSystemLocation STACKER_CRANE_IO_SYSTEM_LOCATION_BACK_RIGHT = StackerCraneIOSystemLocation.BACK_RIGHT;

    RackPlacement RACK_PLACEMENT_STAND_ALONE = RackPlacement.RACK_PLACEMENT_STAND_ALONE;
    RackPlacement RACK_PLACEMENT_BACK_TO_BACK = RackPlacement.RACK_PLACEMENT_BACK_TO_BACK;

    /**
     * Four rack types; the RACK_TYPE_ prefix sits beside RACK_PLACEMENT_ above and RACK_ODD_
     * earlier, three separate types with a shared leading word.
     */
    RackType RACK_TYPE_SELECTIVE = RackType.RACK_TYPE_SELECTIVE;
    RackType RACK_TYPE_DRIVE_IN = RackType.RACK_TYPE_DRIVE_IN;
    RackType RACK_TYPE_FIFO_FLOW = RackType.RACK_TYPE_FIFO_FLOW;
    RackType RACK_TYPE_LIFO_FLOW = RackType.RACK_TYPE_LIFO_FLOW;

    /**
     * StorageServiceType.EXTERNAL and STACKER_CRANES gain the STORAGE_SERVICE_TYPE_ prefix here,
     * while their source names stay short.
     */
    StorageServiceType STORAGE_SERVICE_TYPE_EXTERNAL = StorageServiceType.EXTERNAL;
    StorageServiceType STORAGE_SERVICE_TYPE_STACKER_CRANES = StorageServiceType.STACKER_CRANES;

    /**
     * Three lift selection modes, spelled as their sources.
     */
    LiftSelectionMode LIFT_SELECTION_MODE_FIFO = LiftSelectionMode.LIFT_SELECTION_MODE_FIFO;
    LiftSelectionMode LIFT_SELECTION_MODE_PRIORITY = LiftSelectionMode.LIFT_SELECTION_MODE_PRIORITY;
    LiftSelectionMode LIFT_SELECTION_MODE_COMPARISON = LiftSelectionMode.LIFT_SELECTION_MODE_COMPARISON;

    LiftPlatformDrawingType LIFT_PLATFORM_FLAT = LiftPlatformDrawingType.LIFT_PLATFORM_FLAT;
    LiftPlatformDrawingType LIFT_PLATFORM_ROLLER = LiftPlatformDrawingType.LIFT_PLATFORM_ROLLER;

    /**
     * These suffixed fields and the plain ELEVATOR_DOORS_FRONT and ELEVATOR_DOORS_FRONT_REAR below
     * hold the same two values, so == matches across the pairs. Only the suffixed pair is marked
     * MireMexInternalAPI. Pointing one pair at a different value without the other would make
     * code using each name disagree.
     */
    @MireMexInternalAPI
    ElevatorDoorsConfiguration ELEVATOR_DOORS_FRONT_XJAL = ElevatorDoorsConfiguration.FRONT;
    @MireMexInternalAPI
    ElevatorDoorsConfiguration ELEVATOR_DOORS_FRONT_REAR_XJAL = ElevatorDoorsConfiguration.FRONT_REAR;
    /**
     * These plain names use ElevatorDoorsConfiguration, while ELEVATOR_DOOR_FRONT and
     * ELEVATOR_DOOR_REAR further down use ElevatorDoor; the names differ only by the plural DOORS.
     */
    ElevatorDoorsConfiguration ELEVATOR_DOORS_FRONT = ElevatorDoorsConfiguration.FRONT;
    ElevatorDoorsConfiguration ELEVATOR_DOORS_FRONT_REAR = ElevatorDoorsConfiguration.FRONT_REAR;

    /**
     * ElevatorState members are bare words such as IDLE and MOVING, so the ELEVATOR_STATE_ prefix
     * is what keeps them apart from other names in this interface.
     */
    ElevatorState ELEVATOR_STATE_IDLE = ElevatorState.IDLE;
    ElevatorState ELEVATOR_STATE_FAILED = ElevatorState.FAILED;
    ElevatorState ELEVATOR_STATE_LOADING = ElevatorState.LOADING;
    ElevatorState ELEVATOR_STATE_MOVING = ElevatorState.MOVING;

    ElevatorTransferMode TRANSFER_MODE_AUTOMATIC = ElevatorTransferMode.TRANSFER_MODE_AUTOMATIC;
    ElevatorTransferMode TRANSFER_MODE_MANUAL = ElevatorTransferMode.TRANSFER_MODE_MANUAL;

    ElevatorMovementMode ELEVATOR_MOVEMENT_BY_SPEED = ElevatorMovementMode.ELEVATOR_MOVEMENT_BY_SPEED;
    ElevatorMovementMode ELEVATOR_MOVEMENT_BY_TIME_PER_LEVEL = ElevatorMovementMode.ELEVATOR_MOVEMENT_BY_TIME_PER_LEVEL;

    /**
     * ELEVATOR_DIRECTION_NONE is a third value next to UP and DOWN.
     */
    ElevatorDirection ELEVATOR_DIRECTION_UP = ElevatorDirection.ELEVATOR_DIRECTION_UP;
    ElevatorDirection ELEVATOR_DIRECTION_DOWN = ElevatorDirection.ELEVATOR_DIRECTION_DOWN;
    ElevatorDirection ELEVATOR_DIRECTION_NONE = ElevatorDirection.ELEVATOR_DIRECTION_NONE;

    ElevatorDoor ELEVATOR_DOOR_FRONT = ElevatorDoor.ELEVATOR_DOOR_FRONT;
    ElevatorDoor ELEVATOR_DOOR_REAR = ElevatorDoor.ELEVATOR_DOOR_REAR;

    ConveyorCustomStationAgentLocation CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_NEAR_CONVEYOR = ConveyorCustomStationAgentLocation.CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_NEAR_CONVEYOR;
    ConveyorCustomStationAgentLocation CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_CENTER = ConveyorCustomStationAgentLocation.CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_CENTER;
    ConveyorCustomStationAgentLocation CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_RANDOM = ConveyorCustomStationAgentLocation.CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_RANDOM;

    /**
     * Five restriction types, each spelled as its source, four by a criterion and one MANUAL.
     */
    AreaAccessRestrictionType AREA_ACCESS_RESTRICTION_BY_CAPACITY = AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_BY_CAPACITY;
    AreaAccessRestrictionType AREA_ACCESS_RESTRICTION_BY_THROUGHPUT = AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_BY_THROUGHPUT;
    AreaAccessRestrictionType AREA_ACCESS_RESTRICTION_BY_SCHEDULE = AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_BY_SCHEDULE;
    AreaAccessRestrictionType AREA_ACCESS_RESTRICTION_BY_CONDITION = AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_BY_CONDITION;
    AreaAccessRestrictionType AREA_ACCESS_RESTRICTION_MANUAL = AreaAccessRestrictionType.AREA_ACCESS_RESTRICTION_MANUAL;

    ConveyorDirection CONVEYOR_FORWARD = ConveyorDirection.CONVEYOR_FORWARD;
    ConveyorDirection CONVEYOR_BACKWARD = ConveyorDirection.CONVEYOR_BACKWARD;

    RobotApproachType ROBOT_APPROACH_TOP_SIDE = RobotApproachType.ROBOT_APPROACH_TOP_SIDE;
    RobotApproachType ROBOT_APPROACH_NEAREST_SIDE = RobotApproachType.ROBOT_APPROACH_NEAREST_SIDE;

    /**
     * Field order here sets only the order in which fields are initialized; it says nothing about
     * order in the source type, so ROBOT_END_EFFECTOR_NONE sitting second does not make it second
     * in RobotEndEffector.
     */
    RobotEndEffector ROBOT_END_EFFECTOR_GRIPPER = RobotEndEffector.ROBOT_END_EFFECTOR_GRIPPER;
    RobotEndEffector ROBOT_END_EFFECTOR_NONE = RobotEndEffector.ROBOT_END_EFFECTOR_NONE;
    RobotEndEffector ROBOT_END_EFFECTOR_VACUUM_GRIPPER = RobotEndEffector.ROBOT_END_EFFECTOR_VACUUM_GRIPPER;
    RobotEndEffector ROBOT_END_EFFECTOR_WELDING_GUN = RobotEndEffector.ROBOT_END_EFFECTOR_WELDING_GUN;
}
