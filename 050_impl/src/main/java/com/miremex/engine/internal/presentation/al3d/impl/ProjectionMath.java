/*
 * Turns a viewport position into a view direction. The mouse's offset from the viewport centre and
 * a focal distance taken from the smaller viewport side form a vector, which is then rotated by
 * two angles. cameraDirection returns that vector normalised, while projectToPlane and
 * projectPoint trace it to the plane z = 0.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import javax.vecmath.Matrix3f;
import javax.vecmath.Vector3f;

final class ProjectionMath
{
  private static final Vector3f zAxis = new Vector3f(0.0F, 0.0F, 1.0F);
  private static final Vector3f origin = new Vector3f(0.0F, 0.0F, 0.0F);
  private static float defaultFov = 0.7853982F;
  
  /**
   * Solves for the point o1 − k·v1 on the plane through o2 with normal zAxis, as in its only call
   * where v2 is zAxis. It returns null when v1 is parallel to that plane or when k would be
   * negative.
   */
  private static Vector3f intersectRay(Vector3f o1, Vector3f v1, Vector3f o2, Vector3f v2)
  {
    float denom = v2.dot(v1);
    if (denom == 0.0F) {
      return null;
    }
    Vector3f o0 = new Vector3f(o1);
    o0.sub(o2);
    float k = o0.dot(zAxis) / denom;
    if (k < 0.0F) {
      return null;
    }
    Vector3f where = new Vector3f(v1);
    where.scale(-k);
    where.add(o1);
    return where;
  }
  
  static Vector3f projectPoint(Vector3f where, float angleX, float angleY)
  {
    // A fixed 10 by 10 viewport aimed at its centre (5, 5) makes the unrotated direction (0,
    // −12.07, 0).
    return projectToPlane(10, 10, 5, 5, where, angleX, angleY);
  }
  
  static Vector3f cameraDirection(int viewportWidth, int viewportHeight, int mouseX, int mouseY, float angleX, float angleY)
  {
    int viewportSize = viewportWidth > viewportHeight ? viewportHeight : viewportWidth;
    // Example: a smaller side of 100 pixels gives 100 / (2·tan 0.3927) ≈ 120.7.
    double distance = viewportSize / (2.0D * Math.tan(0.39269909262657166D));
    Vector3f direction = new Vector3f(-mouseX + viewportWidth / 2.0F, 
      -(float)distance, mouseY - viewportHeight / 2.0F);
    rotateVector(direction, angleX, angleY);
    direction.normalize();
    return direction;
  }
  
  static Vector3f projectToPlane(int viewportWidth, int viewportHeight, int mouseX, int mouseY, Vector3f plate, float angleX, float angleY)
  {
    int viewportSize = viewportWidth > viewportHeight ? viewportHeight : viewportWidth;
    double distance = viewportSize / (2.0D * Math.tan(0.39269909262657166D));
    Vector3f direction = new Vector3f(-mouseX + viewportWidth / 2.0F, 
      -(float)distance, mouseY - viewportHeight / 2.0F);
    
    rotateVector(direction, angleX, angleY);
    
    return intersectRay(plate, direction, origin, zAxis);
  }
  
  /**
   * Applies rotX(−angleY) first and rotZ(−angleX) second, because the vector is multiplied by
   * identity·Rz·Rx.
   */
  static void rotateVector(Vector3f direction, float angleX, float angleY)
  {
    Matrix3f transform = new Matrix3f();
    transform.setIdentity();
    
    Matrix3f m = new Matrix3f();
    m.rotZ(-angleX);
    transform.mul(m);
    m.rotX(-angleY);
    transform.mul(m);
    
    transform.transform(direction);
  }
}
