/*
 * Declares the overhead crane descriptor contract; instances come from
 * IMaterialLibraryDescriptorFactory.create. The trolley and the bridge each have a speed, an
 * acceleration and a deceleration in caller-chosen units, while the hoist has only a speed; an
 * acceleration-enabled flag sits alongside these. It also exposes the movement mode, the hook
 * position, readiness and loaded flags, per-item loading hooks and utilization statistics.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.Point;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.markup.OverheadCraneMovementMode;

/**
 * Common descriptor interface for overhead crane
 */
public interface IOverheadCraneDescriptor<A extends Agent> extends IMaterialFallible, IMaterialMarkupLibraryDescriptor {
  public double getTrolleySpeed(SpeedUnits unit);
  public void setTrolleySpeed(double speed, SpeedUnits unit);

  public double getTrolleyDeceleration(AccelerationUnits unit);
  public void setTrolleyDeceleration(double deceleration, AccelerationUnits unit);

  public double getTrolleyAcceleration(AccelerationUnits unit);
  public void setTrolleyAcceleration(double acceleration, AccelerationUnits unit);

  public double getHoistSpeed(SpeedUnits unit);
  public void setHoistSpeed(double speed, SpeedUnits unit);

  public double getBridgeSpeed(SpeedUnits unit);
  public void setBridgeSpeed(double speed, SpeedUnits unit);

  public double getBridgeDeceleration(AccelerationUnits unit);
  public void setBridgeDeceleration(double deceleration, AccelerationUnits unit);

  public double getBridgeAcceleration(AccelerationUnits unit);
  public void setBridgeAcceleration(double acceleration, AccelerationUnits unit);

  public OverheadCraneMovementMode getMovementMode();
  /**
   * Unlike the jib crane, the hook position is a Point rather than a Position, and no statistics
   * start time is declared.
   */
  public Point getCurrentHookPosition();
  public void setMovementMode(OverheadCraneMovementMode mode);

  public boolean isReady();
  public void onLoading(A item);
  public void onUnloading(A item);

  public double getUtilization();
  public void resetStats();

  public boolean isLoaded();

  public boolean isAccelerationEnabled();
  public void setAccelerationEnabled(boolean value);
}
