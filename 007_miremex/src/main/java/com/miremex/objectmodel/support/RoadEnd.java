/*
 * Describes a road end at a junction and derives lane-based points from it. Every lateral point is
 * measured from the road's centre line as lane widths plus half the delimiter width, with the side
 * picked by the road's direction and whether this is the source end; the lane counts swap on the
 * same conditions. These points feed the line segments and connector curves built for the
 * junction.
 */
package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.ui.LineSegment;
import com.miremex.ui.SegmentFactory;
import com.miremex.ui.PathSegment;

import java.util.ArrayList;
import java.util.List;

public class RoadEnd extends SegmentEnd<Road> {

  public RoadEnd(OMRoad road, OMRoadJunction junction) {
    super((Road) road, junction);
  }

  public RoadEnd(OMRoad road, OMRoadJunction junction, boolean source) {
    super((Road) road, junction, source);
  }

  @Override
  public GPrecisionPoint getRightEndPoint() {
    // Outer edge on the right side: the offset equals the number of right-hand lanes.
    return getPointAtOffset(getRightLanesCount(), true);
  }

  @Override
  public GPrecisionPoint getLeftEndPoint() {
    return getPointAtOffset(getLeftLanesCount(), false);
  }

  private double getLaneWidth() {
    return RoadUtilities.getLaneWidth((OMAbstractModelElement) element);
  }

  /**
   * Lane 0 is the farthest from the centre: with 3 forward lanes, lane 0 sits 2.5 lane widths out
   * and lane 2 sits 0.5.
   */
  public GPrecisionPoint getForwardLaneCenter(int lane) {
    return getPointAtOffset(getForwardLanesCount() - 1 - lane + 0.5, RoadUtilities.isRightDirection((OMRoad) element));
  }

  public GPrecisionPoint getBacwardLaneCenter(int lane) {
    return getPointAtOffset(getBackwardLanesCount() - 1 - lane + 0.5, !RoadUtilities.isRightDirection((OMRoad) element));
  }

  private GPrecisionPoint getPointAtOffset(double laneOffset, boolean right) {
    // Example: lane width 10, delimiter 4 and laneOffset 2 give 22, or -22 on the left.
    double offset = getLaneWidth() * laneOffset + RoadUtilities.getDelimiterWidth((OMRoad) element) / 2.0;
    if (!right) offset = -offset;
    return getPoint(offset);
  }

  public int getRightLanesCount() {
    // A reversed end sees the backward lanes on its right, otherwise the forward ones.
    return isReversed() ? RoadUtilities.getBackwardLanesCount((OMRoad) element) : element.getForwardLanesCount();
  }

  public int getLeftLanesCount() {
    return isReversed() ? element.getForwardLanesCount() : RoadUtilities.getBackwardLanesCount((OMRoad) element);
  }

  public int getForwardLanesCount() {
    // At the source end the forward and backward counts are swapped.
    return source ? RoadUtilities.getBackwardLanesCount((OMRoad) element) : element.getForwardLanesCount();
  }

  public int getBackwardLanesCount() {
    return source ? element.getForwardLanesCount() : RoadUtilities.getBackwardLanesCount((OMRoad) element);
  }

  public boolean isReversed() {
    // True when exactly one of source and non-right direction holds.
    boolean isReversed = source;
    if (!RoadUtilities.isRightDirection((OMRoad) element)) isReversed = !isReversed;
    return isReversed;
  }

  public List<PathSegment> createBaseSegments(boolean connector) {
    List<PathSegment> path = new ArrayList<>();
    GPrecisionPoint leftEnd = getLeftEndPoint();
    GPrecisionPoint rightEnd = getRightEndPoint();
    // With a transparent delimiter the cross line is split at the delimiter edges, and when
    // connector is set a curve joining those edges is inserted between the two halves.
    if (RoadUtilities.isTransparentDelimiter((OMRoad) element)) {
      double offset = RoadUtilities.getDelimiterWidth((OMRoad) element);
      GPrecisionPoint end1 = getPoint(-offset / 2.0);
      GPrecisionPoint tangent1 = getTangentPoint(end1, 10.0);
      GPrecisionPoint end2 = getPoint(offset / 2.0);
      GPrecisionPoint tangent2 = getTangentPoint(end2, 10.0);

      path.add(new LineSegment(leftEnd, end1));
      if (connector) path.addAll(createSegments(this, end1, tangent1, end2, tangent2));
      path.add(new LineSegment(end2, rightEnd));

    } else {
      // Otherwise one straight line spans from the left edge to the right edge.
      path.add(new LineSegment(leftEnd, rightEnd));
    }
    return path;
  }


  public List<PathSegment> createLaneConnectorSegments(RoadEnd neighbour, boolean start, int laneIndex, int nLaneIndex) {
    // Here the lane index itself is the offset, so points fall on lane borders; start picks the
    // side (right when true), and the neighbour uses the opposite side.
    GPrecisionPoint endPoint = getPointAtOffset(laneIndex, start);
    GPrecisionPoint tangentPoint = getTangentPoint(endPoint, 10.0);

    GPrecisionPoint nbEndPoint = neighbour.getPointAtOffset(nLaneIndex, !start);
    GPrecisionPoint nbTangentPoint = neighbour.getTangentPoint(nbEndPoint, 10.0);

    List<PathSegment> segments = createSegments(neighbour, endPoint, tangentPoint, nbEndPoint, nbTangentPoint);
    // segments go against the road direction
    if (start ^ RoadUtilities.isRightDirection((OMRoad) element)) segments = SegmentFactory.reverseSegments(segments);

    return segments;
  }


  public GPointList createLaneConnectorPoints(RoadEnd neighbour, boolean start, int laneIndex, int nLaneIndex) {
    // Unlike createLaneConnectorSegments this uses lane centres, forward lanes here and backward
    // lanes on the neighbour.
    GPrecisionPoint endPoint = getForwardLaneCenter(laneIndex);
    GPrecisionPoint tangentPoint = getTangentPoint(endPoint, 10.0);

    GPrecisionPoint nbEndPoint = neighbour.getBacwardLaneCenter(nLaneIndex);
    GPrecisionPoint nbTangentPoint = neighbour.getTangentPoint(nbEndPoint, 10.0);

    return createPointList(neighbour, endPoint, tangentPoint, nbEndPoint, nbTangentPoint);
  }

  public double getZ() {
    OMPointList pl = (OMPointList) element.getPointList();
    // The source end uses point 0 and the other end the last point. The height is the element's
    // z plus that point's z, so the list must hold OMPoint3D points.
    OMPoint3D point = (OMPoint3D) pl.get(source ? 0 : pl.size() - 1);
    return element.getZ() + point.getZ();
  }
}
