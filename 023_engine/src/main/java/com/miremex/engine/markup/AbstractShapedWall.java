/*
 * Base for walls placed by a position and a rotation. checkOwner caches the cosine and sine of the
 * rotation, the transform places the wall at its position raised by the ground's height, and
 * subclasses supply the layer draw command. Position and rotation can only be changed while the
 * element is not frozen.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.RenderVisitor;
import com.miremex.engine.internal.drawing.RotationCommand;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Paint;

public abstract class AbstractShapedWall extends AbstractWall {

  private static final long serialVersionUID = -4809987029287303389L;

  protected double x;
  protected double y;
  protected double z;
  /**
   * checkOwner fills these from the rotation, which is in radians.
   */
  double cosRotation;
  double sinRotation;
  protected double rotation;

  /**
   * Creates an empty AbstractShapedWall.
   */
  public AbstractShapedWall() {
  }

  public AbstractShapedWall(Agent owner, ShapeDrawMode drawMode, boolean branch, double x,
                            double y, double z,
                            double rotation, double lineWidth, double height,
                            WallFillingType fillingType, Paint paint) {
    super(owner, drawMode, branch, fillingType, paint, lineWidth, height);
    this.x = x;
    this.y = y;
    this.z = z;
    this.rotation = rotation;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getZ() {
    return z;
  }

  public void setPos(double x, double y, double z) {
    checkNotFrozen();
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public void setRotation(double rotation) {
    checkNotFrozen();
    this.rotation = rotation;
  }

  public double getRotation() {
    return rotation;
  }

  @Override
  void checkOwner() {
    super.checkOwner();
    // A zero rotation gets exact values; otherwise, for example, a rotation of π/2 gives sin 1 and
    // cos about 6e-17.
    if (rotation != 0) {
      cosRotation = Math.cos(rotation);
      sinRotation = Math.sin(rotation);
    } else {
      cosRotation = 1;
      sinRotation = 0;
    }
  }

  @Override
  RotationCommand createTransformElement() {
    // The ground's height is added to the wall's own z: z 5 on ground at 10 gives 15, and without
    // a ground z is used as it is.
    double z = this.z;
    Ground gr = getGround();
    if (gr != null) {
      z += gr.getZ();
    }
    return new RotationCommand(this, x, y, z, 1.0, 1.0, 1.0, 0);
  }

  abstract DrawCommand resetFlags();

  /**
   * The parent already emits base and fill colour commands when FLAG_FILL is set. This method then
   * adds the subclass's layer command when FLAG_LAYER is set, and another base colour command when
   * FLAG_FILL is set.
   */
  @Override
  void addToWorld(RenderVisitor v) {
    super.addToWorld(v);
    if (isFlagSet(FLAG_LAYER)) {
      v.draw(resetFlags());
    }
    if (isFlagSet(FLAG_FILL)) {
      v.draw(createBaseColorProperty());
    }
  }

}
