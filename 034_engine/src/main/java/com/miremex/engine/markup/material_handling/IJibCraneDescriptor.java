/*
 * Declares the contract for a jib crane descriptor: trolley, lifting and rotation speeds that may
 * depend on the agent and whether it is loaded, movement mode, hook position, callbacks for load,
 * unload, seize and release, and utilization and state statistics.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.Position;
import com.miremex.engine.RotationSpeedUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.markup.JibCraneMovementMode;
import com.miremex.engine.markup.JibCraneState;

public interface IJibCraneDescriptor<A extends Agent> extends IMaterialFallible, IMaterialMarkupLibraryDescriptor, MaintainableDescriptor {
    /**
     * Speed may differ for a loaded and an empty crane.
     */
    double trolleySpeed(A agent, boolean loaded, SpeedUnits speedUnits);

    double liftingSpeed(A agent, boolean loaded, SpeedUnits speedUnits);

    double rotationSpeed(A agent, boolean loaded, RotationSpeedUnits rotationSpeedUnits);

    JibCraneMovementMode getMovementMode();

    Position getCurrentHookPosition();

    void setMovementMode(JibCraneMovementMode value);

    boolean isReady();

    void onLoading(A agent);

    void onUnloading(A agent);

    void onSeize(A agent);

    void onRelease(A agent);

    //common
    double getUtilization();

    void resetStats();

    boolean isLoaded();

    double getStatisticsStartTime();

    JibCraneState getState();
}
