/*
 * Base for markup placed on one road at a distance along it: the road supplies the owner, and
 * checkOwner verifies the road and the offset.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.presentation.ShapeDrawMode;

@MireMexInternalAPI
public abstract class AbstractRoadPart extends AbstractRoadMarkup {

  private static final long serialVersionUID = 5519429797973084932L;

  @MireMexCustomSerialization
  protected transient Road road;

  protected double offset;

  /**
   * Called from checkOwner: a missing road or a negative offset is an error, and an offset of 0 is
   * accepted.
   */
  private void resetFlags() {
    if (road == null) error("Error while creating road part: Road cannot be null.");
    if (offset < 0) error("Error while creating road part: Offset cannot be negative.");
  }

  /**
   * Creates an empty AbstractRoadPart.
   */
  public AbstractRoadPart() {
  }

  public AbstractRoadPart(Road road, ShapeDrawMode drawMode, boolean branch, double offset) {
    super(road.owner, drawMode, branch);
    this.road = road;
    this.offset = offset;
  }

  @Override
  void checkOwner() {
    super.checkOwner();

    resetFlags();
  }

  public Road getRoad() {
    return road;
  }

  /**
   * Takes the owner from a non-null road; a null road leaves the owner unchanged and fails later
   * in checkOwner.
   */
  public void setRoad(Road road) {
    checkNotFrozen();
    this.road = road;
    if (road != null) {
      owner = road.owner;
    }
  }

  public double getOffset() {
    return offset;
  }

  public void setOffset(double offset) {
    checkNotFrozen();
    this.offset = offset;
  }
}
