package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.util.Random;

/**
 * Conveyor node located at a single point; it connects no more than two conveyors.
 */
public class ConveyorPointNode extends ConveyorNode<Agent> {

  private static final long serialVersionUID = 5012650706327779000L;

  public ConveyorPointNode() {
  }

  public ConveyorPointNode(Agent space, ShapeDrawMode shapeDrawMode, boolean is3Dimentional) {
    super(space, shapeDrawMode, is3Dimentional);
  }

  /**
   * instantiate with coordinates when conveyor node element is 3D
   *
   * @param space             the parent space of this element
   * @param shapeDrawMode     the draw mode for shape
   * @param is3Dimentional    shows whether this element is 3D
   * @param x                 x coordinate of this element
   * @param y                 y coordinate of this element
   * @param z                 z coordinate of this element
   */
  @MireMexInternalAPI
  public ConveyorPointNode(Agent space, ShapeDrawMode shapeDrawMode, boolean is3Dimentional,
                           double x, double y, double z) {
    super(space, shapeDrawMode, is3Dimentional, x, y, z);
    // Only this constructor calls initialize().
    initialize();
  }

  @Override
  void freeze() {
    super.freeze();
  }

  @Override
  public double getTransferDistance(ConveyorPath<?> c1, ConveyorPath<?> c2) {
    // Both conveyors meet at the same point, so no distance is travelled between them.
    return 0;
  }

  @Override
  public double getNearestPoint(Point sample, Point nearest) {
    nearest.x = x;
    nearest.y = y;
    nearest.z = z;
    // Returns the squared distance; nearest is always the node location.
    return Utilities.getDistanceSq(sample.x, sample.y, sample.z, x, y, z);
  }

  @Override
  public Point randomPointInside(Random random, Point resultPoint) {
    // Every random sample is the node location itself.
    return getXYZ(resultPoint);
  }

  @Override
  public Position getPosition(int num, int counts, Position result) {
    if (result == null) {
      result = new Position();
    }
    result.setLocation(x, y, z);
    // A point has no direction, so both rotations are NaN; num and counts do not affect the
    // result.
    result.verticalRotation = Double.NaN;
    result.rotation = Double.NaN;
    toLocal(result);
    return result;
  }


  @Override
  public boolean contains(double x, double y) {
    // Exact equality: only the node's own x and y match, and z is ignored.
    return this.x == x && this.y == y;
  }

  // Empty methods for abstract superclass
  @Override
  void onLeadingEdgeEnter(Agent a) {}

  @Override
  void onTrailingEdgeEnter(Agent a) {}

  @Override
  void onLeadingEdgeExit(Agent a) {}

  @Override
  void onTrailingEdgeExit(Agent a) {}

  @Override
  public void addConnection(ConveyorPath<?> c, PathEndType pe) {
    super.addConnection(c, pe);
    // Checked after the superclass registers the connection, so the third conveyor is already
    // attached when the error is reported.
    if (getConnectionsCount() > 2) {
      errorFormatted("The element ConveyorPointNode: '%s' must connect no more than two conveyors", getNameForMessages());
    }
  }
}
