/*
 * Describes a jib crane whose trolley, lifting and rotation speeds are computed for each agent and
 * for loaded or empty moves, in units chosen by the caller. It adds a movement mode, readiness and
 * loaded flags, the global hook position, and seize, release, loading and unloading callbacks.
 * Utilization statistics have a reset and a start time, and failure handling comes from
 * IMaterialFallible.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.Position;
import com.miremex.engine.RotationSpeedUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.markup.JibCraneMovementMode;

public interface IJibCraneDescriptor<A extends Agent> extends IMaterialFallible, IMaterialMarkupLibraryDescriptor {

	double trolleySpeed(A agent, boolean loading, SpeedUnits units);

	double liftingSpeed(A agent, boolean loading, SpeedUnits units);

	double rotationSpeed(A agent, boolean loading, RotationSpeedUnits units);


	JibCraneMovementMode getMovementMode();

	/**
	 * Returns current hook global position.
	 *
	 * @return the current hook position
	 */
	Position getCurrentHookPosition();

	void setMovementMode(JibCraneMovementMode mode);

	boolean isReady();

	void onLoading(A agent);

	void onUnloading(A agent);

	void onSeize(A agent);

	void onRelease(A agent);

	double getUtilization();
	void resetStats();

	boolean isLoaded();

	double getStatisticsStartTime();

}
