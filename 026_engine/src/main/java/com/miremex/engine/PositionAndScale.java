package com.miremex.engine;

import com.miremex.engine.markup.AbstractPositionalMarkup;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.Shape3D;
import com.miremex.engine.presentation.ShapeGroup;

import org.joml.Matrix4d;

/**
 * Where an object is for an omniverse frame: its position, its rotations around the three axes and
 * its scales along them; and, when known, its whole transform (transformMatrix, else null).
 * Position watchers change it in place before it is written.
 */
@MireMexInternalAPI
public class PositionAndScale
{
  public double x, y, z;
  public double rotationX, rotationY, rotationZ;
  public double scaleX, scaleY, scaleZ;
  public Matrix4d transformMatrix;

  public PositionAndScale(double x, double y, double z, double rotationX, double rotationY, double rotationZ,
      double scaleX, double scaleY, double scaleZ)
  {
    this.x = x;
    this.y = y;
    this.z = z;
    this.rotationX = rotationX;
    this.rotationY = rotationY;
    this.rotationZ = rotationZ;
    this.scaleX = scaleX;
    this.scaleY = scaleY;
    this.scaleZ = scaleZ;
  }

  /** With the same scale along every axis. */
  public PositionAndScale(double x, double y, double z, double rotationX, double rotationY, double rotationZ, double scale)
  {
    this(x, y, z, rotationX, rotationY, rotationZ, scale, scale, scale);
  }

  /** A position (its rotation around Z, its vertical rotation around Y) at the given scale. */
  public PositionAndScale(Position position, double scale)
  {
    this(position.x, position.y, position.z, 0, position.verticalRotation, position.rotation, scale);
  }

  /** Where an agent is: its position and rotations, at scale 1. */
  public PositionAndScale(Agent agent)
  {
    this(agent.getX(), agent.getY(), agent.getZ(), 0, agent.getVerticalRotation(), agent.getRotation(), 1);
  }

  /** Where a shape is in its group: its position, rotations and scales (a 2D shape lies at z 0). */
  public PositionAndScale(Shape shape)
  {
    this(shape.getX(), shape.getY(), shape instanceof Shape3D ? ((Shape3D) shape).getZ() : 0,
        shape instanceof ShapeGroup ? ((ShapeGroup) shape).getRotationX() : 0,
        shape instanceof ShapeGroup ? ((ShapeGroup) shape).getRotationY() : 0,
        shape.getRotation(), shape.getScaleX(), shape.getScaleY(),
        shape instanceof Shape3D ? ((Shape3D) shape).getScaleZ() : 1);
  }

  /** Where a markup element is placed, without rotation, at scale 1. */
  public PositionAndScale(AbstractPositionalMarkup markup)
  {
    this(markup.getX(), markup.getY(), markup.getZ(), 0, 0, 0, 1);
  }

  /** The position alone. */
  public Position getPosition()
  {
    return new Position(x, y, z, rotationZ, rotationY);
  }
}
