package com.miremex.objectmodel.elements.util;

import com.miremex.engine.presentation.ColorConstants;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.OMAbstractRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.OMBusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.OMLaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.OMParkingLot;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadDrivingDirectionEnum;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadLineStyleEnum;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.support.RoadEnd;
import com.miremex.objectmodel.support.SegmentEnd;
import com.miremex.ui.RoadGeometry;
import com.miremex.ui.ConnectionPaths;
import com.miremex.ui.GeometryTransforms;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods for road network markup
 */
public class RoadUtilities {


    //---------------------------  layout properties

    /**
     * Default lane width.
     */
    private static final double DEFAULT_LANE_WIDTH = 10;

    /**
     * Gets lanes width of the network containing the specified element.
     * If element is not a part of any network, returns default lane width.
     * @param ame - element to be checked
     * @return width of lane in network, or DEFAULT_LANE_WIDTH by default
     */
    public static double getLaneWidth(OMAbstractModelElement ame) {
        double defaultWidth = DEFAULT_LANE_WIDTH;
        OMRoadNetwork network = RoadUtilities.getNetwork(ame);
        if (network != null) {
            // The same default is passed as the fallback for the network's lane width value, so
            // both paths can yield 10.
            return UnitUtilities.getDoubleValue(network, network.getLaneWidth(), defaultWidth);
        }

        return defaultWidth;
    }


    public static int getBackwardLanesCount(OMRoad road) {
        // A unidirectional road reports 0 backward lanes, whatever its stored backward count.
        return road.isBidirectional() ? road.getBackwardLanesCount() : 0;
    }

    /**
     * In right-hand traffic the forward lanes are on the right; left-hand traffic swaps them. For
     * example, 2 forward and 1 backward gives 2 right lanes with right-hand traffic and 1 with
     * left-hand traffic.
     */
    public static int getRightLanesCount(OMRoad road) {
        return RoadUtilities.isRightDirection(road) ?
                road.getForwardLanesCount() :
                getBackwardLanesCount(road);
    }

    public static int getLeftLanesCount(OMRoad road) {
        return RoadUtilities.isRightDirection(road) ?
                getBackwardLanesCount(road) :
                road.getForwardLanesCount();
    }

    public static boolean isRightDirection(OMRoad element) {
        // An element outside any network is treated as right-hand traffic.
        OMRoadNetwork network = RoadUtilities.getNetwork(element);
        // by default, driving direction is right
        return network == null ||
                network.getDrivingDirection() == RoadDrivingDirectionEnum.RIGHT_HAND;
    }

    /**
     * Is this road a bidirectional with transparent delimiter between directions
     *
     * @param road element
     * @return this element is transparent bidirectional road
     */
    public static boolean isTransparentDelimiter(OMRoad road) {
        // The road needs a non-zero delimiter width and neither a delimiter color nor a material
        // set. Either setting makes the delimiter visible.
        if (road.isBidirectional() &&
                UnitUtilities.getDoubleValue(road, road.getDelimiterWidth(), 0) != 0 &&
                road.getRoadDelimiterColor() == null &&
                road.getRoadDelimiterMaterial() == null) {

            return true;
        }
        return false;
    }

    /**
     * Returns the width of the road element.
     * @param road the road
     * @return width of this road
     */
    public static double getRoadWidth(OMRoad road) {
        return getRoadWidth(road, getLaneWidth(road));
    }

    /**
     * Returns the width of the road element for the specified lane width.
     *
     * @param road      the road
     * @param laneWidth width of one lane
     * @return width of this road
     */
    public static double getRoadWidth(OMRoad road, double laneWidth) {
        int forwardLanesCount = road.getForwardLanesCount();
        int backwardLanesCount = getBackwardLanesCount(road);
        // Bidirectional, 2 forward, 1 backward, delimiter 2, lane 10: 2 + 3 * 10 = 32. A
        // unidirectional road adds neither a delimiter nor backward lanes.
        return RoadUtilities.getDelimiterWidth(road) + (forwardLanesCount + backwardLanesCount) * laneWidth;
    }

    /**
     * Returns the nearest parent network to this element
     *
     * @param omAbstractModelElement the element
     * @return the nearest ancestor network
     */
    public static OMRoadNetwork getNetwork(OMAbstractModelElement omAbstractModelElement) {
        return ModelUtilities.getNetwork(omAbstractModelElement);
    }

    /**
     * Checks if the specified element is within a network
     * @param ame an element that is checked whether it is in the network
     * @return true if the element is within a network, otherwise false
     */
    public static boolean isInNetwork(OMAbstractModelElement ame) {
        OMRoadNetwork network = getNetwork(ame);
        return network != null;
    }


    /**
     * Returns the width of the delimiter between different directions of the given bidirectional element.
     * @param element a road element to be checked
     * @return the width of the delimiter, if the element is bidirectional, or 0 otherwise
     */
    public static double getDelimiterWidth(OMRoad element) {
        // A delimiter width set on a unidirectional road is ignored and 0 is returned.
        return element.isBidirectional() ?
                UnitUtilities.getDoubleValue(element, element.getDelimiterWidth(), 0) : 0;
    }

    public static Integer getDirectionsDelimitingLineColor(OMAbstractMarkup markup) {
        OMRoadNetwork network = getNetwork(markup);
        // These getters fall back to fixed styling when there is no network: white lines, gray
        // background, no material, single dashed lane lines and single direction lines.
        return network != null ? network.getDirectionsDelimitingLineColor() : ColorConstants.white.getRGB();

    }

    public static Integer getRoadBackgroundColor(OMAbstractModelElement omAbstractModelElement) {
        OMRoadNetwork network = getNetwork(omAbstractModelElement);
        return network != null ? network.getRoadBackgroundColor() : ColorConstants.gray.getRGB();
    }

    public static MaterialEnum getRoadBackgroundMaterial(OMAbstractModelElement omAbstractModelElement) {
        OMRoadNetwork network = getNetwork(omAbstractModelElement);
        return network != null ? network.getRoadBackgroundMaterial() : null;
    }

    public static Integer getLaneDelimiterColor(OMAbstractModelElement omAbstractModelElement) {
        OMRoadNetwork network = getNetwork(omAbstractModelElement);
        return network != null ? network.getLanesDelimitingLineColor() : ColorConstants.white.getRGB();
    }

    public static RoadLineStyleEnum getLaneDelimiterStyle(OMAbstractModelElement omAbstractModelElement) {
        OMRoadNetwork network = getNetwork(omAbstractModelElement);
        return network != null ? network.getLanesDelimitingLineStyle() : RoadLineStyleEnum.SINGLE_DASHED;
    }

    public static RoadLineStyleEnum getDirectionDelimiterStyle(OMAbstractModelElement omAbstractModelElement) {
        OMRoadNetwork network = getNetwork(omAbstractModelElement);
        return network != null ? network.getDirectionsDelimitingLineStyle() : RoadLineStyleEnum.SINGLE;
    }

    //--------------------------------------------------------

    public static double getSideRoadWidth(OMAbstractMarkup element) {
        if (element.getParent() instanceof OMRoad) {
            OMRoad road = (OMRoad) element.getParent();
            double laneWidth = RoadUtilities.getLaneWidth(road);
            if (element instanceof OMParkingLot) {
                // A parking lot on a road uses 70% of the lane width, so a lane width of 10 gives
                // 7. Elements not on a road always get 10, regardless of any network.
                laneWidth = 0.7 * laneWidth;
            }
            return laneWidth;
        } else {
            return 10;
        }
    }

    //----------- Parking lot
    public static double getParkingSpaceLength(OMParkingLot parent, OMParkingLot parkingLot) {
        // The unit context comes from parent, while the value comes from parkingLot. 14 is the
        // fallback.
        return UnitUtilities.getDoubleValue(parent, parkingLot.getParkingSpaceLength(), 14);
    }

    //----------- Bus Stop
    public static double getBusStopLength(OMBusStop parent, OMBusStop busStop) {
        return UnitUtilities.getDoubleValue(parent, busStop.getLength(), 50);
    }

    //--------------------------------------------------------


    public static List<RoadEnd> createRoadEnds(OMRoadJunction junction, List<RoadEnd> result) {
        // A non-null list is appended to, and its existing entries are kept. updateSegmentEnds
        // then runs over the whole list, including those earlier entries.
        if (result == null) {
            result = new ArrayList<RoadEnd>();
        }
        // Connections that are not roads are ignored. Incoming roads are added first with false,
        // then outgoing roads with true.
        for (IConnection conn : junction.getIncomingConnections()) {
            if (conn instanceof OMRoad) {
                OMRoad road = (OMRoad) conn;
                result.add(new RoadEnd(road, junction, false));
            }
        }

        for (IConnection conn : junction.getOutgoingConnections()) {
            if (conn instanceof OMRoad) {
                OMRoad road = (OMRoad) conn;
                result.add(new RoadEnd(road, junction, true));
            }
        }

        SegmentEnd.updateSegmentEnds(result);

        return result;
    }


    //-------------------------------------------------------- Road utils

    /**
     * Returns the signed shift from the road center line to the outer edge of the given side of the road
     *
     * @param road            element which side shift should be computed
     * @param forRightSide    flag, true is for the forward lanes side.
     * @return signed shift
     */
    public static double getShift(OMRoad road, boolean forRightSide) {
        double sign = RoadUtilities.getRightDirectionSign(road, forRightSide);
        int laneCount = forRightSide ? road.getForwardLanesCount() : getBackwardLanesCount(road);
        double laneWidth = RoadUtilities.getLaneWidth(road);
        // Half the delimiter plus this side's lanes. With delimiter 2, 3 lanes and width 10 this
        // gives 1 + 30 = 31, signed +31 or -31. forRightSide picks forward lanes whatever the
        // traffic side, which only affects the sign.
        return sign * (RoadUtilities.getDelimiterWidth(road) / 2 + laneCount * laneWidth);
    }

    /**
     * Performs basic calculations, necessary for
     * all methods of computing right side of the <b>Road</b> animated object
     *
     * @param road         the road
     * @param forRightSide is right side
     * @return value (+1 or -1)
     */
    public static double getRightDirectionSign(OMRoad road, boolean forRightSide) {

        boolean rightDirection = forRightSide;
        // if left direction, invert shift
        if (!RoadUtilities.isRightDirection(road)) {
            rightDirection = !rightDirection;
        }
        return rightDirection ? 1 : -1;
    }

    /**
     * Returns displayed position of the point on the given road element at the given offset
     *
     * @param point   where the result is put
     * @param element the markup
     * @return the location on road
     */
    public static GPrecisionPoint getLocation(GPrecisionPoint point, OMAbstractRoadMarkup element) {
        // The given point is overwritten and returned. Off a road, the element's own x and y are
        // used unchanged.
        if (element.getParent() instanceof OMRoad) {
            OMRoad road = (OMRoad) element.getParent();
            double offset = RoadUtilities.getOffset(element);
            // location on the road
            RoadGeometry.locate(road, point, offset);
            // get shift of the road in the corresponding direction
            double shift = RoadUtilities.getShift(road, element.isOnForwardSide());

            // reference on the road at the offset used to orient the shift
            GPrecisionPoint roadPoint = RoadGeometry.getReferencePoint(road, offset);
            // shift the point perpendicular to the road
            GeometryTransforms.shiftPerpendicular(point, roadPoint, shift);
        } else {
            point.setPreciseLocation(element.getX(), element.getY());
        }

        return point;
    }

    public static double getOffset(OMAbstractRoadMarkup element) {
        return element.getOffset();
    }

    public static double getStopLineOffset(OMRoad road, boolean fromStart) {
        double roadLength = RoadGeometry.getLength(road);
        // The value 2 is read in meters and converted for the road, with 15 as the fallback.
        double stopLineOffset = UnitUtilities.getDoubleValue(road, 2, LengthUnits.METER, 15);
        // keep by range
        stopLineOffset = Math.min(roadLength, Math.max(stopLineOffset, 2));

        if (fromStart) {
            return stopLineOffset;
        } else {
            // Measured back from the end, a road 100 long with offset 2 gives 98.
            return roadLength - stopLineOffset;
        }
    }

    public static OMLaneConnector createLaneConnector(OMRoadJunction junction, RoadEnd sourceEnd, RoadEnd targetEnd, int sourceLane, int targetLane) {
        GPrecisionPoint junctionLoc = new GPrecisionPoint(junction.getX(), junction.getY());
        OMAbstractContainerElement container = ObjModelUtils.getParentContainer(junction);
        // get lane connector coords
        GPointList pointsUI = sourceEnd.createLaneConnectorPoints(targetEnd, true, sourceLane, targetLane);
        // move points according to junction location - relative => absolute
        GeometryTransforms.translate(pointsUI, junctionLoc);
        // first point is x, y
        OMPoint ptFirst = pointsUI.getFirstPoint();
        // make these points relative to origin
        GPointList pointsAM = ConnectionPaths.toOriginRelative(pointsUI);
        OMLaneConnector lc = OM8.newAME(OMLaneConnector.class, container);
        lc.setX(ptFirst.preciseX());
        lc.setY(ptFirst.preciseY());
        lc.setPointList(pointsAM);

        // set properties
        lc.setSource((IConnectable) sourceEnd.getElement());
        lc.setTarget((IConnectable) targetEnd.getElement());
        lc.setSourceLane(sourceLane);
        lc.setTargetLane(targetLane);

        return lc;
    }
}
