/*
 * The overhead crane markup holds its own geometry and look: runway length, crane width and
 * height, bridge width, rotation, initial hook point, colors and drawing types. Failure, loading,
 * speeds, accelerations, hook position and statistics are all forwarded to a descriptor. Each
 * length is a LengthParameter, read either in pixels of the space or in the caller's units, and
 * the geometry setters request a SHAPE repaint. addProperties reports the shape under the SHAPE
 * flag and the hook coordinates under the DYNAMIC flag. contains and getBoundingRectangle both
 * treat the crane as a runwayLength by craneWidth rectangle anchored at (x,y) and turned by
 * rotation.
 */
package com.miremex.engine.markup;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.internal.presentation.RepaintFlags;
import com.miremex.engine.internal.util.RuntimeErrors;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.engine.markup.material_handling.IOverheadCraneDescriptor;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.util.List;

/**
 * Overhead Crane markup.
 */
public class OverheadCrane<T extends Agent> extends Crane<T> implements IOverheadCraneDescriptor<T> {
  /**
   * Nearly every state and motion method calls this without a null check, so a descriptor must be
   * set before any of them is used.
   */
  private IOverheadCraneDescriptor<T> descriptor;

  /**
   * The defaults are 10 m for width and height, a 20 m runway and a 2 m bridge, with the hook
   * starting at 2.5 m on x and on y.
   */
  private LengthParameter craneWidth = new LengthParameter(10, AgentConstants.METER);
  private LengthParameter craneHeight = new LengthParameter(10, AgentConstants.METER);
  private LengthParameter runwayLength = new LengthParameter(20, AgentConstants.METER);

  private LengthParameter bridgeWidth = new LengthParameter(2, AgentConstants.METER);
  private double rotation;
  private LengthParameter initialHookX = new LengthParameter(2.5, AgentConstants.METER);
  private LengthParameter initialHookY = new LengthParameter(2.5, AgentConstants.METER);
  private LengthParameter hookOffset = new LengthParameter(-0.5, AgentConstants.METER);
  private Color craneColor;
  private Color trolleyColor;
  private OverheadCraneDrawingType drawingType;
  private OverheadCraneGirderDrawingType girderDrawingType;
  private boolean obstacle;

  /**
   * @exclude
   */
  public OverheadCrane() {

    // The no-argument constructor gets its descriptor from the factory, while the other
    // constructors take the caller's descriptor as given.
    descriptor = IMaterialLibraryDescriptorFactory.create(IOverheadCraneDescriptor.class);
  }

  /**
   * @exclude
   */
  @MireMexInternalCodegenAPI
  public OverheadCrane(final Agent owner,
                       final ShapeDrawMode shapeDrawingMode,
                       final boolean shapeVisible,
                       final boolean obstacle,
                       IOverheadCraneDescriptor<T> descriptor,
                       final double localX, final double localY, final double localZ,
                       final double rotation,
                       double runwayLength,
                       double craneWidth,
                       double craneHeight,
                       double bridgeWidth,
                       double initialHookX, double initialHookY,
                       final Color craneColor,
                       final Color trolleyColor,
                       final OverheadCraneDrawingType type,
                       final OverheadCraneGirderDrawingType girderType) {

    super(owner, shapeDrawingMode, shapeVisible);
    // The location is given as local coordinates in one Point, set through the superclass.
    super.setXYZ(new Point(localX, localY, localZ));
    this.rotation = rotation;
    this.descriptor = descriptor;
    this.runwayLength.setValue(runwayLength);
    this.craneWidth.setValue(craneWidth);
    this.craneHeight.setValue(craneHeight);
    this.bridgeWidth.setValue(bridgeWidth);
    this.initialHookX.setValue(initialHookX);
    this.initialHookY.setValue(initialHookY);
    this.craneColor = craneColor;
    this.trolleyColor = trolleyColor;
    this.drawingType = type;
    this.girderDrawingType = girderType;
    this.obstacle = obstacle;

  }

  /**
   * Geometry stays at the field defaults here, and colors and drawing types stay null.
   */
  public OverheadCrane(IOverheadCraneDescriptor<T> descriptor) {
    this.descriptor = descriptor;
  }

  @Override
  public void onFailed() {
    descriptor.onFailed();
  }

  @Override
  public void onRepaired() {
    descriptor.onRepaired();
  }

  @Override
  @MireMexInternalAPI
  public void updateDynamicProperties() {
    // The hook position is read only for the side effect of getCurrentHookPosition, which calls
    // notifyDirtyState; the point itself is discarded.
    getCurrentHookPosition();
  }

  @Override
  public boolean isReady() {
    return descriptor.isReady();
  }

  @Override
  public void onLoading(T t) {
    descriptor.onLoading(t);
  }

  @Override
  public void onUnloading(T t) {
    descriptor.onUnloading(t);
  }

  @Override
  public boolean contains(double x, double y) {
    // The point is moved into the crane's frame by subtracting the anchor and rotating by
    // -rotation, then tested against the rectangle. With rotation 0, an anchor at (100,50), a 200
    // px runway and a 100 px width, the point (150,60) becomes (50,10), which is inside.
    Point p = new Point(x - getX(), y - getY());
    RuntimeErrors.rotate(0, 0, p, Math.sin(-rotation), Math.cos(-rotation));
    return p.x >= 0 && p.x <= getRunwayLength() && p.y >= 0 && p.y <= getCraneWidth();
  }

  @Override
  public boolean isFailed() {
    return descriptor.isFailed();
  }

  @Override
  public void fail() {
    descriptor.fail();
  }

  @Override
  public void repair() {
    descriptor.repair();
  }
  
  /**
   * @exclude
   */
  @MireMexInternalAPI
  public IOverheadCraneDescriptor<T> getLibraryDescriptor() {
    return descriptor;
  }

  @Override
  public OverheadCraneMovementMode getMovementMode() {
    return descriptor.getMovementMode();
  }

  public OverheadCraneDrawingType getType() {
    return drawingType;
  }

  public OverheadCraneGirderDrawingType getGirderType() {
    return girderDrawingType;
  }

  public Color getColor() {
    return craneColor;
  }

  public Color getTrolleyColor() {
    return trolleyColor;
  }

  public void setType(OverheadCraneDrawingType drawingType) {
    // Setting the same drawing type returns early, so no repaint is requested.
    if (this.drawingType == drawingType) {
      return;
    }
    this.drawingType = drawingType;
    requestRepaint(RepaintFlags.SHAPE);
  }

  public void setGirderType(OverheadCraneGirderDrawingType girderType) {
    if (this.girderDrawingType == girderType) {
      return;
    }
    this.girderDrawingType = girderType;
    requestRepaint(RepaintFlags.SHAPE);
  }


  /**
   * Get rotation of bridge in radians
   *
   * @category Appearance
   */
  @Override
  public double getRotation() {
    return rotation;
  }

  public double getCraneWidth() {
    // The no-unit getters return pixels of this element's space, and the unit overloads read the
    // value in the given units.
    return craneWidth.getPixels(this);
  }

  /**
   * Gets crane width
   *
   * @category Appearance
   */
  public double getCraneWidth(LengthUnits units) {
    return craneWidth.getValue(getSpace(), units);
  }

  /**
   * Sets relative crane width
   *
   * @category Appearance
   */
  public void setCraneWidth(double width, LengthUnits units) {
    // Unlike setObstacle, the geometry setters make no ensureEditable call. They always request a
    // SHAPE repaint, even when the value is unchanged.
    craneWidth.setValue(width, units);
    requestRepaint(RepaintFlags.SHAPE);
  }

  /**
   * Sets crane height.
   *
   * @category Appearance
   */
  public void setCraneHeight(double value, LengthUnits units) {

    craneHeight.setValue(value, units);
    requestRepaint(RepaintFlags.SHAPE);
  }

  /**
   * Gets length of runway along which the crane is allowed to move.
   *
   * @category Appearance
   */
  public double getRunwayLength() {
    return runwayLength.getPixels(this);
  }

  /**
   * Gets length of runway along which the crane is allowed to move.
   */
  public double getRunwayLength(LengthUnits units) {
    return runwayLength.getValue(getSpace(), units);
  }

  /**
   * Sets length of runway along which the crane is allowed to move.
   */
  public void setRunwayLength(double length, LengthUnits units) {
    runwayLength.setValue(length, units);
    requestRepaint(RepaintFlags.SHAPE);
  }

  /**
   * Sets rotation is radians
   *
   * @category Appearance
   */
  public void setRotation(double rotation) {
    // There is no equality check here, so every call requests a repaint.
    this.rotation = rotation;
    requestRepaint(RepaintFlags.SHAPE);
  }

  /**
   * Gets bridge width.
   *
   * @category Appearance
   */
  public double getBridgeWidth() {
    return bridgeWidth.getPixels(this);

  }

  /**
   * Gets bridge width.
   */
  public double getBridgeWidth(LengthUnits units) {
    return bridgeWidth.getValue(getSpace(), units);
  }

  /**
   * Sets bridge width.
   */
  public void setBridgeWidth(double width, LengthUnits units) {
    bridgeWidth.setValue(width, units);
    requestRepaint(RepaintFlags.SHAPE);
  }

  /**
   * @exclude
   */
  @MireMexInternalAPI
  public Point getInitialHookPoint(LengthUnits units) {
    double x, y, z;
    // x and y are read in the requested units. z is the crane height minus 0.9 m, converted to the
    // same units: with a 10 m crane in meters, the hook starts at (2.5, 2.5, 9.1).
    x = initialHookX.getValue(this, units);
    y = initialHookY.getValue(this, units);
    z = getCraneHeight(units) - AgentConstants.METER.convertTo(0.9, units);
    return new Point(x, y, z);
  }

  /**
   * @exclude
   */
  @MireMexInternalAPI
  public Point getInitialHookPoint() {
    // The point is computed in meters first, then each of its three coordinates is converted to
    // pixels of the space.
    Point p = getInitialHookPoint(AgentConstants.METER);
    p.x = getSpace().toPixels(p.x, AgentConstants.METER);
    p.y = getSpace().toPixels(p.y, AgentConstants.METER);
    p.z = getSpace().toPixels(p.z, AgentConstants.METER);
    return p;
  }

  @Override
  public Point getCurrentHookPosition() {
    // Every call marks the crane dirty, including the calls made from updateDynamicProperties.
    Point cur = resolveHookPosition();
    notifyDirtyState();
    return cur;
  }

  private Point resolveHookPosition() {
    Point cur = descriptor.getCurrentHookPosition();
    // When the descriptor reports no hook position, the initial hook point in pixels is used
    // instead.
    if (cur == null) {
      cur = getInitialHookPoint();
    }
    return cur;
  }

  @Override
  public void setAccelerationEnabled(boolean accelerationEnabled) {
    descriptor.setAccelerationEnabled(accelerationEnabled);
  }

  @Override
  public double getTrolleySpeed(SpeedUnits units) {
    return descriptor.getTrolleySpeed(units);
  }

  @Override
  public double getHoistSpeed(SpeedUnits units) {
    return descriptor.getHoistSpeed(units);
  }

  @Override
  public double getBridgeSpeed(SpeedUnits units) {
    return descriptor.getBridgeSpeed(units);
  }

  @Override
  public void setTrolleySpeed(double trolleySpeed, SpeedUnits units) {
    descriptor.setTrolleySpeed(trolleySpeed, units);
  }

  @Override
  public void setHoistSpeed(double hoistSpeed, SpeedUnits units) {
    descriptor.setHoistSpeed(hoistSpeed, units);
  }

  @Override
  public void setBridgeSpeed(double bridgeSpeed, SpeedUnits units) {
    descriptor.setBridgeSpeed(bridgeSpeed, units);
  }

  @Override
  public void setMovementMode(OverheadCraneMovementMode craneMovementMode) {
    descriptor.setMovementMode(craneMovementMode);
  }

  @Override
  public double getTrolleyDeceleration(AccelerationUnits units) {
    // The acceleration and deceleration getters return 0 whenever acceleration is disabled. Their
    // setters forward the value to the descriptor regardless of that flag.
    if (isAccelerationEnabled()) {
      return descriptor.getTrolleyDeceleration(units);
    } else {
      return 0;
    }
  }

  @Override
  public void setTrolleyDeceleration(double deceleration, AccelerationUnits units) {
    descriptor.setTrolleyDeceleration(deceleration, units);
  }

  @Override
  public double getTrolleyAcceleration(AccelerationUnits units) {
    if (isAccelerationEnabled()) {
      return descriptor.getTrolleyAcceleration(units);
    } else {
      return 0;
    }
  }

  @Override
  public void setTrolleyAcceleration(double acceleration, AccelerationUnits units) {
    descriptor.setTrolleyAcceleration(acceleration, units);
  }

  @Override
  public double getBridgeDeceleration(AccelerationUnits units) {
    if (isAccelerationEnabled()) {
      return descriptor.getBridgeDeceleration(units);
    } else {
      return 0;
    }
  }

  @Override
  public void setBridgeDeceleration(double deceleration, AccelerationUnits units) {
    descriptor.setBridgeDeceleration(deceleration, units);
  }

  @Override
  public double getBridgeAcceleration(AccelerationUnits units) {
    if (isAccelerationEnabled()) {
      return descriptor.getBridgeAcceleration(units);
    } else {
      return 0;
    }
  }

  @Override
  public void setBridgeAcceleration(double acceleration, AccelerationUnits units) {
    descriptor.setBridgeAcceleration(acceleration, units);
  }

  @Override
  public double getUtilization() {
    return descriptor.getUtilization();
  }

  @Override
  public void resetStats() {
    descriptor.resetStats();
  }

  /**
   * If the markup is obstacle
   *
   * @category Common
   */
  public void setObstacle(boolean obstacle) {
    // Of the setters shown here, only this one calls ensureEditable.
    ensureEditable();
    this.obstacle = obstacle;
  }

  /**
   * Gets crane height
   *
   * @category Common
   */
  public double getCraneHeight(LengthUnits units) {
    return craneHeight.getValue(getSpace(), units);
  }

  /**
   * Gets crane height
   *
   * @category Common
   */
  public double getCraneHeight() {
    return craneHeight.getPixels(this);
  }

  @Override
  public boolean isLoaded() {
    return descriptor.isLoaded();
  }

  @Override
  public boolean isAccelerationEnabled() {
    return descriptor.isAccelerationEnabled();
  }

  @Override
  public BoundingRectangle getBoundingRectangle() {
    // The four corners run anchor, runway end, far corner, width side. They are rotated about the
    // anchor by rotation, the inverse of the turn used in contains, so both treat the same
    // rectangle.
    Point[] p = new Point[4];
    double x = getX();
    double x1 = getX() + getRunwayLength();
    double y = getY();
    double y1 = getY() + getCraneWidth();
    p[0] = new Point(x, y);
    p[1] = new Point(x1, y);
    p[2] = new Point(x1, y1);
    p[3] = new Point(x, y1);

    RuntimeErrors.rotate(getX(), getY(), p, rotation);

    return new BoundingRectangle(p);
  }

  public boolean isObstacle() {
    return obstacle;
  }

  /**
   * @exclude
   */
  @Override
  protected String getMarkupName() {
    return "MarkupOverheadCrane";
  }


  @Override
  protected void addProperties(List<String> props, List<String> vals) {
    super.addProperties(props, vals);
    // Each length is read in meters and converted to pixels, and 3d-to-pixels is the pixel count
    // for one meter.
    if (hasFlag(RepaintFlags.SHAPE)) {

      RepaintFlags.addProperty(props, vals, "crane-height", space.toPixels(getCraneHeight(AgentConstants.METER), AgentConstants.METER));
      RepaintFlags.addProperty(props, vals, "crane-width", space.toPixels(getCraneWidth(AgentConstants.METER), AgentConstants.METER));
      RepaintFlags.addProperty(props, vals, "runway-length", space.toPixels(getRunwayLength(AgentConstants.METER), AgentConstants.METER));
      RepaintFlags.addProperty(props, vals, "bridge-width", space.toPixels(getBridgeWidth(AgentConstants.METER), AgentConstants.METER));
      RepaintFlags.addProperty(props, vals, "crane-color", craneColor);
      RepaintFlags.addProperty(props, vals, "trolley-color", trolleyColor);
      // The rails are gray for the gantry drawing type and take the crane color otherwise.
      RepaintFlags.addProperty(props, vals, "rail-color", drawingType == AgentConstants.OVERHEAD_CRANE_GANTRY ? UtilitiesColor.gray : craneColor);
      RepaintFlags.addProperty(props, vals,"3d-to-pixels", space.toPixels(1, LengthUnits.METER));
      RepaintFlags.addProperty(props, vals, "3d-type", drawingType);
      RepaintFlags.addProperty(props, vals, "girder-type", girderDrawingType);
    }

    if(hasFlag(RepaintFlags.DYNAMIC)){
      // resolveHookPosition is used instead of getCurrentHookPosition, so writing properties does
      // not call notifyDirtyState.
      Point p = resolveHookPosition();
      RepaintFlags.addProperty(props, vals, "bridge-x", p.x);
      RepaintFlags.addProperty(props, vals, "trolley-y", p.y);
      RepaintFlags.addProperty(props, vals, "hook-z", p.z);
    }
  }


}
