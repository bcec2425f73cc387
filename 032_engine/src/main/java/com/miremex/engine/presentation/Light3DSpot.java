package com.miremex.engine.presentation;

import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.presentation.SvgAttributes;

import java.awt.Color;
import java.util.List;

/**
 * Spot light, emits in a cone.
 */
public class Light3DSpot extends Light3D {

  private static final long serialVersionUID = -634412677447178062L;

  private float posX;
  private float posY;
  private float posZ;

  private float constantAttenuation;
  private float linearAttenuation;
  private float quadraticAttenuation;

  private float angleZ;
  private float angleX;

  private float cutOffAngle;
  private float dropOffRate;

  public Light3DSpot(
      boolean enabled,
      double x,
      double y,
      double z,
      double angleXDegree,
      double angleZDegree,
      double cutOffAngle,
      double dropOffRate,
      double constantAttenuation,
      double linearAttenuation,
      double quadraticAttenuation,
      Color color,
      Color lightColorAmb,
      Color lightColorSpe,
      boolean shadows) {

    // The doubles are narrowed to float here. No attribute group is marked by the constructor
    // itself.
    super(enabled, color, lightColorAmb, lightColorSpe, shadows);
    this.posX = (float) x;
    this.posY = (float) y;
    this.posZ = (float) z;
    this.angleX = (float) angleXDegree;
    this.angleZ = (float) angleZDegree;
    this.cutOffAngle = (float) cutOffAngle;
    this.dropOffRate = (float) dropOffRate;
    this.constantAttenuation = (float) constantAttenuation;
    this.linearAttenuation = (float) linearAttenuation;
    this.quadraticAttenuation = (float) quadraticAttenuation;
  }

  /**
   * Returns X-coordinate, in OpenGL units
   * @return X coordinate, in OpenGL units
   */
  public float getX() {
    return posX;
  }

  /**
   * Sets X-coordinate,in OpenGL units
   * @param x X coordinate, in OpenGL units
   */
  public void setX(double x) {
    // The comparison is made after narrowing to float, so a change too small to survive the cast
    // is dropped and nothing is marked. A NaN never equals itself, so setting NaN always counts as
    // a change.
    if ((float) x == posX) {
      return;
    }
    posX = (float) x;
    changed = true;
    markAttributeChanged(SvgAttributes.POSITION_XY);
  }

  /**
   * Returns Y-coordinate in OpenGL units
   * @return Y coordinate in OpenGL units
   */
  public float getY() {
    return posY;
  }

  /**
   * Sets Y-coordinate, in OpenGL units
   * @param y Y coordinate, in OpenGL units
   */
  public void setY(double y) {
    if ((float) y == posY) {
      return;
    }
    posY = (float) y;
    changed = true;
    markAttributeChanged(SvgAttributes.POSITION_XY);
  }

  /**
   * Returns Z-coordinate in OpenGL units
   * @return Z coordinate in OpenGL units
   */
  public float getZ() {
    return posZ;
  }

  /**
   * Sets Z-coordinate in OpenGL units
   * @param z Z coordinate in OpenGL units
   */
  public void setZ(double z) {
    if ((float) z == posZ) {
      return;
    }
    posZ = (float) z;
    changed = true;
    markAttributeChanged(SvgAttributes.POSITION_Z);
  }

  /**
   * Sets light position
   * @param x X coordinate
   * @param y Y coordinate
   * @param z Z coordinate
   */
  public void setPos(double x, double y, double z) {
    // Returns early only when all three coordinates are unchanged. Otherwise both the XY and Z
    // groups are marked, even if only one axis moved.
    if ((float) x == posX && (float) y == posY && (float) z == posZ) {
      return;
    }
    posX = (float) x;
    posY = (float) y;
    posZ = (float) z;
    changed = true;
    markAttributeChanged(SvgAttributes.POSITION_XY);
    markAttributeChanged(SvgAttributes.POSITION_Z);
  }

  /**
   * Returns the constant part of the light attenuation
   * @return the constant part of the light attenuation
   */
  public float getConstantAttenuation() {
    return constantAttenuation;
  }

  /**
   * Sets the constant part of the light attenuation
   * @param constantAttenuation the constant part of the light attenuation
   */
  public void setConstantAttenuation(double constantAttenuation) {
    if ((float) constantAttenuation == this.constantAttenuation) {
      return;
    }
    this.constantAttenuation = (float) constantAttenuation;
    changed = true;
    markAttributeChanged(SvgAttributes.LIGHT_SETTINGS);
  }

  /**
   * Returns the linear part of the light attenuation
   * @return the linear part of the light attenuation
   */
  public float getLinearAttenuation() {
    return linearAttenuation;
  }

  /**
   * Sets the linear part of the light attenuation
   * @param linearAttenuation light linear attenuation
   */
  public void setLinearAttenuation(double linearAttenuation) {
    if ((float) linearAttenuation == this.linearAttenuation) {
      return;
    }
    this.linearAttenuation = (float) linearAttenuation;
    changed = true;
    markAttributeChanged(SvgAttributes.LIGHT_SETTINGS);
  }

  /**
   * Returns the quadratic part of the light attenuation
   * @return the quadratic part of the light attenuation
   */
  public float getQuadraticAttenuation() {
    return quadraticAttenuation;
  }

  /**
   * Sets the quadratic part of the light attenuation
   * @param quadraticAttenuation the quadratic part of the light attenuation
   */
  public void setQuadraticAttenuation(double quadraticAttenuation) {
    if ((float) quadraticAttenuation == this.quadraticAttenuation) {
      return;
    }
    this.quadraticAttenuation = (float) quadraticAttenuation;
    changed = true;
    markAttributeChanged(SvgAttributes.LIGHT_SETTINGS);
  }

  /**
   * Sets all components of the light attenuation
   * @param constantAttenuation the constant part of the light attenuation
   * @param linearAttenuation the linear part of the light attenuation
   * @param quadraticAttenuation the quadratic part of the light attenuation
   */
  public void setAttenuation(double constantAttenuation, double linearAttenuation,
      double quadraticAttenuation) {

    // All three parts are stored together and marked once. Any single difference re-sends the
    // whole attenuation triple.
    if ((float) constantAttenuation == this.constantAttenuation
        && (float) linearAttenuation == this.linearAttenuation && (float) quadraticAttenuation == this.quadraticAttenuation) {
      return;
    }
    this.constantAttenuation = (float) constantAttenuation;
    this.linearAttenuation = (float) linearAttenuation;
    this.quadraticAttenuation = (float) quadraticAttenuation;
    changed = true;
    markAttributeChanged(SvgAttributes.LIGHT_SETTINGS);
  }

  /**
   * Returns light angle (rotation about vertical Z axis), degrees
   * @return light angle (rotation about vertical Z axis), degrees
   */
  public float getAngleZ() {
    return angleZ;
  }

  /**
   * Sets light angle (rotation about vertical Z axis), degrees
   * @param angleZDegree light angle (rotation about vertical Z axis), degrees
   */
  public void setAngleZ(double angleZDegree) {

    // The Z angle is marked under POSITION_XY, not ROTATION, because appendAttributes sends it
    // together with X and Y through addPosition.
    if ((float) angleZDegree == this.angleZ) {
      return;
    }
    this.angleZ = (float) angleZDegree;
    changed = true;
    markAttributeChanged(SvgAttributes.POSITION_XY);
  }

  /**
   * Returns light angle (rotation about horizontal Y axis), degree. Zero angle is down, 90 angle is
   * horizontally toward +X, 180 angle is up.
   * @return light angle (rotation about horizontal Y axis), degree. Zero angle is down, 90 angle is
   *         horizontally toward +X, 180 angle is up.
   */
  public float getAngleX() {
    return angleX;
  }

  /**
   * Sets light angle (rotation about horizontal Y axis), degree. Zero angle is down, 90 angle is
   * horizontally toward +X, 180 angle is up.
   * @param angleX light angle (rotation about horizontal Y axis), degree. Zero angle is down, 90
   *          angle is horizontally toward +X, 180 angle is up.
   */
  public void setAngleX(double angleX) {
    // Only this angle goes to the "3d-rot" attribute, written as "<angleX>:0".
    if ((float) angleX == this.angleX) {
      return;
    }
    this.angleX = (float) angleX;
    changed = true;
    markAttributeChanged(SvgAttributes.ROTATION);
  }

  /**
   * Returns the cut-off angle of spot light in degrees
   * @return the cut-off angle of spot light in degrees
   */
  public float getCutOffAngle() {
    return cutOffAngle;
  }

  /**
   * Sets the cut-off angle of spot light in degrees
   * @param cutOffAngle the cut-off angle of spot light in degrees
   */
  public void setCutOffAngle(double cutOffAngle) {
    // Cut-off angle, drop-off rate and the three attenuation parts share LIGHT_SETTINGS. Changing
    // any one of them re-sends all five values.
    if ((float) cutOffAngle == this.cutOffAngle) {
      return;
    }
    this.cutOffAngle = (float) cutOffAngle;
    this.changed = true;
    this.markAttributeChanged(SvgAttributes.LIGHT_SETTINGS);
  }

  /**
   * Returns rate of light beam width increasing at its "corners".
   * @return rate of light beam width increasing at its "corners".
   */
  public float getDropOffRate() {
    return dropOffRate;
  }

  /**
   * Sets rate of light beam width increasing at its "corners".
   * @param dropOffRate rate of light beam width increasing at its "corners".
   */
  public void setDropOffRate(double dropOffRate) {
    if ((float) dropOffRate == this.dropOffRate) {
      return;
    }
    this.dropOffRate = (float) dropOffRate;
    changed = true;
    markAttributeChanged(SvgAttributes.LIGHT_SETTINGS);
  }

  @Override
  public final Light3DSpot clone() {
    // The covariant return saves callers a cast. The method is final, so subclasses cannot change
    // the copy behaviour.
    return (Light3DSpot) super.clone();
  }

  @Override
  protected void appendAttributes(List<String> names, List<String> values, boolean hasVariables) {
    // The inherited attributes are written first. Each group below is written only if it was
    // marked since the last update.
    super.appendAttributes(names, values, hasVariables);

    if (isAttributeChanged(SvgAttributes.POSITION_XY)) {
      // X, Y and the Z angle travel as one position entry, which is why setAngleZ marks this
      // group.
      SvgAttributes.addPosition(names, values, getX(), getY(), getAngleZ());
    }
    if (isAttributeChanged(SvgAttributes.POSITION_Z)) {
      SvgAttributes.addNumber(names, values, "3d-z", getZ());
    }
    if (isAttributeChanged(SvgAttributes.ROTATION)) {
      SvgAttributes.addText(names, values, "3d-rot", SharedUtils.svgNumberFormat(getAngleX()) + ":0");
    }
    if (isAttributeChanged(SvgAttributes.LIGHT_SETTINGS)) {
      // The value is constant, linear and quadratic attenuation, each formatted with
      // svgNumberFormat and joined by ':'.
      SvgAttributes.addText(names, values, "3d-attenuation", SharedUtils.svgNumberFormat(getConstantAttenuation())
          + ":" + SharedUtils.svgNumberFormat(getLinearAttenuation()) + ":"
          + SharedUtils.svgNumberFormat(getQuadraticAttenuation()));
      SvgAttributes.addNumber(names, values, "3d-cutoff-angle", getCutOffAngle());
      SvgAttributes.addNumber(names, values, "3d-dropoff-rate", getDropOffRate());
    }
  }

}
