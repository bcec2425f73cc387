package com.miremex.chartgen.constants;

import java.util.Set;

/**
 * A store area for some constant values used by element mapping rules.
 * <p>Holds method naming patterns and method name stop lists.
 */
public final class ElementMappingRulesConstants {

    // PATTERN STATES

    /**
     * The default pattern regex for finding {@code size} methods, optionally followed by digits.
     */
    public static final String PATTERN_SIZE = "size\\d*";

    /**
     * The default pattern for finding utilization in a method name.
     */
    public static final String PATTERN_UTILIZATION = "utilization";

    /**
     * The default pattern for finding count in a method name.
     */
    public static final String PATTERN_COUNT = "count";

    /**
     * The default pattern for finding states in a method name.
     */
    public static final String PATTERN_STATE = "state";

    // STOP SIGN BREAKPOINTS

    /**
     * Extra size-alike method names.
     */
    public static final Set<String> SIZE_EXTRA = Set.of("sizeActive", "queueSize", "entitiesInside");

    /**
     * The global method names stop list, applicable for any type of the chart templates mapping.
     */
    public static final Set<String> globalStopList = Set.of(
            "x", "y", "z",
            "getX", "getY", "getZ",
            "getStartX", "getStartY", "getStartZ",
            "getEndX", "getEndY", "getEndZ",
            "offset", "getOffset",
            "getStatisticsStartTime",
            "getCurrentBridgeOffset",
            "getCurrentHookOffset",
            "getCurrentTrolleyOffset",
            "getDistanceToTarget",
            "getGripperLength",
            "getIndex",
            "getLatitude",
            "getLongitude",
            "area",
            "getArea",
            "getInitialBridgeOffset",
            "getInitialHookOffset",
            "getInitialTrolleyOffset",
            "getPriority",
            "getRotation",
            "rotation",
            "angle",
            "getAngle",
            "radius",
            "getRadius",
            "getSegmentCount",
            "getMaxSpeed",
            "maxSpeed",
            "getMaxNumberOfTransporters",
            "maxNumberOfTransporters",
            "getLineWidth",
            "length",
            "getLength",
            "width",
            "getWidth",
            "height",
            "getHeight",
            "getBackwardLanesCount",
            "getForwardLanesCount",
            "getMedianStripWidth",
            "getSpeedLimit",
            "getLaneIndexFrom",
            "getLaneIndexTo",
            "getParkingSpaceLength",
            "getParkingSpaceWidth",
            "randomFreeSpaceIndex",
            "getForceLeavingTimeout",
            "getDiagonalParkingAngle",
            "getRadiusX",
            "getRadiusY",
            "getRadiusZ",
            "getNPoints",
            "getXMax",
            "getYMax",
            "getZMax",
            "getXMin",
            "getYMin",
            "getZMin",
            "getUpperLandingLength",
            "getLowerLandingLength",
            "getStepWidth",
            "getRightBalustradeWidth",
            "getLeftBalustradeWidth",
            "getInternalBalustradeWidth",
            "walkingPercentageUp",
            "walkingPercentageDown",
            "getCapacity",
            "getCabinX",
            "getCabinY",
            "getCabinZ",
            "getCraneHeight",
            "minStayTime",
            "getCriticalDensity",
            "getTransparency",
            "getPlatformZ",
            "getSlidingWindow",
            "getInslotSpeed",
            "getNumberOfShelves",
            "getShelfHeight",
            "getLiftingSpeed",
            "getFloorElevation",
            "getAisleDepth",
            "getAisleRightDepth",
            "getCellWidth",
            "numberOfDeepPositions",
            "numberOfLevels",
            "numberOfPositions",
            "numberOfRows",
            "getLevelHeight",
            "getDepthRight",
            "getDepth",
            "entitiesPerArrival",
            "interarrivalTime",
            "countArrivals",
            "countT",
            "countF",
            "capacityOnValue",
            "getMaxPositions",
            "nRows",
            "nColumns",
            "afterOperationConveyorOffset",
            "afterOperationX",
            "afterOperationY",
            "afterOperationZ",
            "postprocessTime",
            "maxSpeedNearObstacle",
            "minDistanceToObstacle",
            "turnRadius",
            "getDx",
            "getDy",
            "getDz",
            "dx",
            "dy",
            "dz",
            "getAcceleration",
            "acceleration",
            "getDeceleration",
            "deceleration",
            "getCellSize",
            "cellSize",
            "diameter",
            "getDiameter",
            "getStandsLevel",
            "standsLevel",
            "connectionAngle", "getConnectionAngle",
            "itemEnterOffset", "getItemEnterOffset",
            "mergeLength", "getMergeLength",
            "getGap",
            "getInitialSpeed",
            "rotationSpeed", "getRotationSpeed",
            "getVacuumGripperWidth",
            "getVacuumGripperLength",
            "getWeldingGunLength",
            "getAisleCapacityRestriction",
            "destinationConveyorOffset",
            "destinationX",
            "destinationY",
            "destinationZ",
            "safeHeight",
            "hashCode",
            "equals",
            "getTargetX",
            "getTargetY",
            "getTargetZ",
            "getTargetLat",
            "getTargetLon",
            "getC",
            "getR",
            "getBlockEnterTime",
            "getAmPm",
            "connectionsNumber",
            "getConnectionsNumber",
            "connectionsCount",
            "getConnectionsCount",
            "getDay",
            "getDayOfMonth",
            "getDayOfWeek",
            "exponential",
            "getFlowchartEntryTime",
            "getGISHeading",
            "getHour",
            "getHourOfDay",
            "getId",
            "getLat",
            "getLon",
            "getMillisecond",
            "getSecond",
            "getMinute",
            "getMonth",
            "getWeek",
            "getYear",
            "getNetworkConnectionRange",
            "getNetworkConnectionsPerAgent",
            "getNetworkNeighborLinkProbability",
            "getNetworkScaleFreeM",
            "normal",
            "getPresentationScaleOnOwnerSpace",
            "getTime",
            "getTimeToArrival",
            "uniform",
            "uniform_pos",
            "spaceCellHeight",
            "spaceCellWidth",
            "spaceColumns",
            "spaceHeight",
            "spaceRows",
            "spaceWidth",
            "spaceZHeight",
            "zHeight",
            "getZHeight",
            "getVelocity",
            "getVerticalRotation",
            "day",
            "hour",
            "millisecond",
            "minute",
            "month",
            "second",
            "time",
            "timeToArrival",
            "week",
            "year",
            "groupMemberInterarrivalTime",
            "groupingTimeGap",
            "groupingTimeout",
            "getTimePerLevel");

    /**
     * The additional method names stop list for miscellaneous charts mapping.
     */
    public static final Set<String> miscStopList = Set.of(
            "count",
            "rate",
            "speed",
            "getSpeed",
            "getNCars"
    );
}
