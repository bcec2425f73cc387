/*
 * A network port is a node attached to one end of a path and paired with one markup port. All of
 * its geometry comes from the end of its first connected path that it sits on: location, position,
 * containment and nearest-point distance. setPairedPort keeps the pairing two-sided by unpairing
 * the old partner and then pairing the new one with this port. The line appearance setters do
 * nothing, and the line getters return null.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.internal.util.MessageTemplates;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;

import java.awt.Color;
import java.awt.Paint;
import java.util.Random;

/**
 * Base class for all Network ports.
 * Contains basic implementation
 */
@MireMexInternalAPI
public class NetworkPortImpl extends Node implements NetworkPort {


  /**
   * @exclude
   */
  private static final long serialVersionUID = -2571589280858880987L;


  /**
   * @exclude
   */
  @MireMexCustomSerialization
  private transient MarkupPort pairedPort;

  /**
   * @exclude
   */
  @MireMexInternalAPI
  public NetworkPortImpl(final Agent owner,
                         final ShapeDrawMode shapeDrawingMode,
                         final boolean shapeVisible,
                         final PathEnd<Path> connection
  ) {
    // No fill paint is passed, and the single path end becomes Node's varargs array. Node's
    // constructor therefore calls the addConnection override below; with zero connections at that
    // point, nothing is logged.
    super(owner, shapeDrawingMode, shapeVisible, null, connection);
  }
  @Override
  public void setPairedPort(final MarkupPort pairedPort) {
    // This identity check ends the mutual calls: if the partner calls back setPairedPort(this),
    // the field already holds it, so the call returns here.
    if (this.pairedPort == pairedPort) {
      return;
    }
    // Moving an already paired port to a different partner is logged, but the change still
    // happens.
    if (this.pairedPort != null && pairedPort != null) {
      logError(MessageTemplates.PORT_ALREADY_PAIRED, getFullName(), this.pairedPort.getFullName());
    }

    if (this.pairedPort != null) {
      // The field is cleared before the old partner is told. If that partner calls back
      // setPairedPort(null), it then hits the identity check above and does not recurse.
      MarkupPort reset = this.pairedPort;
      this.pairedPort = null;
      reset.setPairedPort(null);
    }

    this.pairedPort = pairedPort;

    if (this.pairedPort != null) {
      this.pairedPort.setPairedPort(this);
    }
  }
  @Override
  public MarkupPort getPairedPort() {
    return pairedPort;
  }

  @Override
  public void addConnection(Path connection, PathEndType endType) {
    // A port takes one path: another path is logged, but it is still added.
    if (getConnectionsCount() > 0 && getConnection(0) != connection) {
      logError(MessageTemplates.PORT_CONNECTIONS_EXCEEDED, getFullName(), getConnection(0).getFullName());
    }
    // Node.addConnection ignores a path that is already in the list, so adding the same path again
    // changes nothing.
    super.addConnection(connection, endType);
  }
  Path getPath() {
    // With no connection, getConnection(0) throws IndexOutOfBoundsException.
    ensureResolved();
    return getConnection(0);
  }
  PathEndType getEndType() {
    // Anything other than being the path's source counts as END, even if the path's target is a
    // different node.
    return getPath().getSource() == this ? PathEndType.BEGIN : PathEndType.END;
  }
  @Override
  public Point getXYZ() {
    return getXYZ(null);
  }

  public Point getXYZ(Point pointToReuse) {
    return getEndType() == PathEndType.BEGIN ? getPath().getStartPoint(pointToReuse) : getPath().getEndPoint(pointToReuse);
  }

  public Position getPosition() {
    return getPosition(null);
  }

  public Position getPosition(Position positionToReuse) {
    return getEndType() == PathEndType.BEGIN ? getPath().getStartPosition(positionToReuse) : getPath().getEndPosition(positionToReuse);
  }

  @Override
  public Point randomPointInside(Random generator, Point pointToReuse) {
    // A port is a single point, so every call with any generator gives the port's own location.
    return getXYZ(pointToReuse);
  }

  @Override
  public Position getPosition(int direction, int level, Position position) {
    // Each direction and level gives the same position: the attached path end.
    return getPosition(position);
  }

  @Override
  public double getNearestPoint(double px, double py, Point pointToReuse) {
    // This returns the squared distance and fills pointToReuse with the port location. For
    // example, a port at (3,4) queried from (0,0) gives 25.
    return getXYZ(pointToReuse).distanceSq(px, py);
  }

  // 3D compliance

  @Override
  public double getNearestPoint(double px, double py, double pz, Point pointToReuse) {
    return getXYZ(pointToReuse).distanceSq(px, py, pz);
  }

  @Override
  public boolean contains(double px, double py) {
    Point pt = getXYZ();
    // The coordinates are compared with exact floating-point equality, so any offset counts as
    // outside.
    return pt.x == px && pt.y == py;
  }

  @Override
  public double getZ() {
    return getXYZ().getZ();
  }

  @Override
  public void setLineColor(Color lineColor) {
    // empty
  }

  @Override
  public void setLineColor(Paint lineColor) {
    // empty
  }

  @Override
  public Color getLineColor() {
    return null;
  }

  @Override
  public Texture getLineTexture() {
    return null;
  }
}
