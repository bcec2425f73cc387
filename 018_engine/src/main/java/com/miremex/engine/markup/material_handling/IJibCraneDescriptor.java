/*
 * Declares the jib crane descriptor contract: trolley, lifting and rotation speeds read and
 * written in caller-chosen units, a movement mode, the current hook Position, readiness and loaded
 * flags, per-item loading and unloading hooks, and utilization statistics with their start time.
 * Instances come from IMaterialLibraryDescriptorFactory.create.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.Position;
import com.miremex.engine.RotationSpeedUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.markup.JibCraneMovementMode;

/**
 * Common descriptor interface for jib crane
 */
public interface IJibCraneDescriptor<A extends Agent> extends IMaterialFallible, IMaterialMarkupLibraryDescriptor {
  public double getTrolleySpeed(SpeedUnits unit);
  public double getLiftingSpeed(SpeedUnits unit);
  /**
   * Rotation speed uses RotationSpeedUnits rather than SpeedUnits.
   */
  public double getRotationSpeed(RotationSpeedUnits unit);
  public JibCraneMovementMode getMovementMode();
  public Position getCurrentHookPosition();

  public void setTrolleySpeed(double speed, SpeedUnits unit);
  public void setLiftingSpeed(double speed, SpeedUnits unit);
  public void setRotationSpeed(double speed, RotationSpeedUnits unit);
  public void setMovementMode(JibCraneMovementMode mode);

  public boolean isReady();
  public void onLoading(A item);
  public void onUnloading(A item);

  public double getUtilization();
  public double getStatisticsStartTime();
  public void resetStats();

  public boolean isLoaded();
}
