/*
 * Adds a chosen side of the road to a road part. checkOwner repeats the road and offset checks and
 * requires at least one lane on that side, and subclasses can get the markup segments of lane 0 on
 * that side.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.util.List;

@MireMexInternalAPI
public abstract class AbstractRoadSidePart extends AbstractRoadPart {


  private static final long serialVersionUID = -2894423674984517573L;

  protected boolean onForwardSide;

  /**
   * Because this method is private, it does not replace the parent's check; checkOwner runs both
   * in turn. Example: a road with two forward lanes and no backward lanes passes with
   * onForwardSide true and fails with false.
   */
  private void resetFlags() {
    if (road == null) error("Error while creating road part: Road cannot be null.");
    if (offset < 0) error("Error while creating road part: Offset cannot be negative.");

    if (onForwardSide) {
        if (road.getForwardLanesCount() < 1)
            error("No lanes on forward side of road");
    } else {
        if (road.getBackwardLanesCount() < 1)
            error("No lanes on backward side of road");
    }
  }

  /**
   * Creates an empty AbstractRoadSidePart.
   */
  public AbstractRoadSidePart() {
  }

  public AbstractRoadSidePart(Road road, ShapeDrawMode drawMode, boolean branch,
                              boolean onForwardSide, double offset) {
    super(road, drawMode, branch, offset);
    this.onForwardSide = onForwardSide;
  }

  @Override
  void checkOwner() {
    super.checkOwner();

    resetFlags();
  }

  public boolean isOnForwardSide() {
    return onForwardSide;
  }

  public void setOnForwardSide(boolean onForwardSide) {
    checkNotFrozen();
    this.onForwardSide = onForwardSide;
  }

  // Returns markup segments of lane 0 on this side of the road
  protected List<MarkupSegment> getLaneMarkupSegments() {
    return onForwardSide ?
        road.getForwardLaneMarkupSegments(0) :
        road.getBackwardLaneMarkupSegments(0);
  }
}
