package com.miremex.engine.presentation;

import com.miremex.engine.MireMexLegacyAPI;
import com.miremex.engine.Position;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;

public class Camera3D extends PresentableBase {

  private static final long serialVersionUID = -8376002464674787206L;

  private static final double EPSILON = 1e-6;

  double x = 0;
  double y = 300;
  double z = 300;
  /**
   * The defaults place the camera at (0, 300, 300) with a 45-degree tilt around X and no rotation
   * around Z.
   */
  double rotationX = Math.PI / 4; // Rotation around X
  double rotationZ = 0; // Rotation that rotates around Z

  public Camera3D() {
    super(true);
    // With no group, the ancestor loop in computePoseInto does not run.
    shapeGroup = null;

    update();
  }

  /**
   * Copies the pose and shares the same group reference.
   */
  public Camera3D(Camera3D c3d) {
    this(c3d.shapeGroup, c3d.x, c3d.y, c3d.z, c3d.rotationX, c3d.rotationZ);
  }

  public Camera3D(ShapeGroup group, double x, double y, double z, double rotationX, double rotationZ) {
    this(x, y, z, rotationX, rotationZ);
    this.shapeGroup = group;
  }

  public Camera3D(double x, double y, double z, double rotationX, double rotationZ) {
    super(true);
    this.x = x;
    this.y = y;
    this.z = z;
    this.rotationX = rotationX;
    this.rotationZ = rotationZ;
  }

  public double getX() {
    return x;
  }

  public void setX(double x) {
    this.x = x;
  }

  public double getY() {
    return y;
  }

  public void setY(double y) {
    this.y = y;
  }

  public double getZ() {
    return z;
  }

  public void setZ(double z) {
    this.z = z;
  }

  /**
   * Writes this camera's pose into target, in the outermost coordinate system reached by walking
   * up the groups. Returns true only if target changed. buf may be null, or a reused transform to
   * avoid allocation.
   */
  boolean computePoseInto(Camera3D target, Transform3D buf) {
    // Use error handling around this and fall back to own coordinates if error happens here
    double x;
    double y;
    double z;
    double rotationX;
    double rotationZ;
    try {
      if (buf == null) {
        buf = new Transform3D(true);
      } else {
        buf.reset(true);
      }

      // Calculating the position of camera similar to how is done for Shape
      // but reversing all transformations and rotations

      // Perform rotations as it is used in generic presentation process
      buf.rotateX(this.getRotationX());
      buf.rotateZ(this.getRotationZ());

      // Perform translation from local coordinate system to absolute system position
      buf.translate(this.getX(), this.getY(), this.getZ());

      for (Shape shape = shapeGroup; shape != null; ) {
        double localZ = 0;
        double localScaleZ = 1.0;

        double rotationXlocal = 0;
        double rotationYlocal = 0;

        if (shape instanceof ShapeGroup) {
          ShapeGroup shapeGroup = (ShapeGroup) shape;
          localZ = shapeGroup.getZ();
          localScaleZ = shapeGroup.getScaleZ();
          rotationXlocal = shapeGroup.getRotationX();
          rotationYlocal = shapeGroup.getRotationY();
        } else if (shape instanceof ShapeEmbeddedObjectPresentation) {
          ShapeEmbeddedObjectPresentation eo = (ShapeEmbeddedObjectPresentation) shape;
          localZ = eo.getZ();
          localScaleZ = eo.getScaleZ();
        }

        // Scale should be done first to reverse it later
        buf.scale(shape.getScaleX(), shape.getScaleY(), localScaleZ);

        // In embedded objects, Position`s rotation is processed at first so we need to revert
        if (shape instanceof ShapeEmbeddedObjectPresentation) {
          ShapeEmbeddedObjectPresentation position = (ShapeEmbeddedObjectPresentation) shape;
          Position p = position.getPosition();
          buf.rotateY(p.verticalRotation);
          buf.rotateZ(p.rotation);
          buf.translate(p.x, p.y, p.z);
        }

        // Rotations are then done
        buf.rotateX(rotationXlocal);
        buf.rotateY(rotationYlocal);
        buf.rotateZ(shape.getRotation());

        // Multiply this matrix by local translation matrix
        buf.translate(shape.getX(), shape.getY(), localZ);

        // A top-level group is crossed into its owner unless its presentable is the experiment
        // host's own. In that case the walk stops there.
        if (shape instanceof ShapeTopLevelPresentationGroup) {
          ShapeTopLevelPresentationGroup topLevel = (ShapeTopLevelPresentationGroup) shape;
          Presentable owner = topLevel.getPresentable();
          if (owner.getExperimentHost() == null || owner.getExperimentHost().getPresentable() != owner) {
            shape = topLevel.getOwner();
          } else {
            // So we get to the top level experiment host and do not proceed higher
            break;
          }
        } else {
          shape = shape.getGroup();
        }
      }

      // Getting the resulting position (x, y, z) for camera in a final coordinate system
      x = buf.m03;
      y = buf.m13;
      z = buf.m23;

      // Getting the resulting rotation for X and Z axes
      rotationX = -Math.atan2(-buf.m21, Utilities.getLength(buf.m01, buf.m11));
      rotationZ = Math.PI + Math.atan2(-buf.m11, -buf.m01);
    } catch (Exception e) {
      // On error we just use original camera
      x = this.getX();
      y = this.getY();
      z = this.getZ();

      rotationX = this.getRotationX();
      rotationZ = this.getRotationZ();
    }

    // Exact comparison, so any change counts, unlike equals, which allows EPSILON.
    if (x != target.x
      || y != target.y
      || z != target.z

        || rotationZ != target.rotationZ
      || rotationX != target.rotationX) {
      target.x = x;
      target.y = y;
      target.z = z;
      target.rotationX = rotationX;
      target.rotationZ = rotationZ;

      return true;
    }

    return false;
  }

  /**
   * @return azimut rotation - rotation around Z axis in radians.
   */
  public double getRotationZ() {
    return rotationZ;
  }

  public void setRotationZ(double rotationZ) {
    this.rotationZ = rotationZ;
  }

  /**
   * @return elevation rotation - rotation around X axis in radians.
   */
  public double getRotationX() {
    return rotationX;
  }

  public void setRotationX(double rotationX) {
    this.rotationX = rotationX;
  }

  public void setPos(double posX, double posY, double posZ) {
    x = posX;
    y = posY;
    z = posZ;
  }

  @Override
  public void update() {
  }

  @Override
  void setShapeGroup(ShapeGroup newGroup) {
    if (newGroup == this.shapeGroup) {
      return;
    }

    this.shapeGroup = newGroup;
  }

  @Override
  public Camera3D clone() {
    return (Camera3D) super.copy(null);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof Camera3D)) {
      return false;
    }
    Camera3D other = (Camera3D) obj;
    // The !(diff < EPSILON) form makes a NaN in either camera compare unequal.
    if (!(Math.abs(rotationX - other.rotationX) < EPSILON)) {
      return false;
    }
    if (!(Math.abs(rotationZ - other.rotationZ) < EPSILON)) {
      return false;
    }
    if (!(Math.abs(x - other.x) < EPSILON)) {
      return false;
    }
    if (!(Math.abs(y - other.y) < EPSILON)) {
      return false;
    }
    if (!(Math.abs(z - other.z) < EPSILON)) {
      return false;
    }
    return true;
  }

  @MireMexLegacyAPI()
  public void copyToClipboard() {
    Presentable presentable = getPresentable();
    if (presentable != null) {
      presentable.getExperimentHost().copyToClipboard(toString());
    }
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("Camera:");

    sb.append(formatNumber(x)).append(',');
    sb.append(formatNumber(y)).append(',');
    sb.append(formatNumber(z)).append(',');
    sb.append(formatNumber(Math.toDegrees(normalizeAngle(rotationX)))).append(',');
    sb.append(formatNumber(Math.toDegrees(normalizeAngle(rotationZ))));
    return sb.toString();
  }

  private static String formatNumber(double n) {
    // Rounds to two decimals and prints whole numbers without a fraction: 12.346 gives "12.35",
    // 3.0 gives "3".
    double rounded = Math.round(n * 100) / 100.0;
    int rnd = (int) rounded;
    if(rounded != rnd) {
      return String.valueOf(rounded);
    } else {
      return String.valueOf(rnd);
    }
  }

  private static double normalizeAngle(double angle) {
    // Java % keeps the dividend's sign, so the result is in (-2*PI, 2*PI) and one shift brings it
    // into (-PI, PI]. For example, 3*PI/2 becomes -PI/2.
    double result = angle % (2 * Math.PI);
    if (result > Math.PI) {
      result -= 2 * Math.PI;
    } else if (result <= -Math.PI) {
      result += 2 * Math.PI;
    }
    return result;
  }

  @Override
  public
  void onAggregatorVisibilityChanged() {
  }
}
