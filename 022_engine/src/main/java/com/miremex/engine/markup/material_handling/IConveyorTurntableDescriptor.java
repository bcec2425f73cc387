package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.RotationSpeedUnits;
import com.miremex.engine.SpeedUnits;

/**
 * The library descriptor of a conveyor turntable, created by {@link IMaterialLibraryDescriptorFactory}:
 * it turns the table to carry agents between its conveyors.
 */
public interface IConveyorTurntableDescriptor<A extends Agent> extends IMaterialAreaLocation<A>, IMaterialFallible, IMaterialMarkupLibraryDescriptor {

	double getSpeed(SpeedUnits units);

	void setSpeed(double speed, SpeedUnits units);

	double getRotationSpeed(RotationSpeedUnits units);

	void setRotationSpeed(double rotationSpeed, RotationSpeedUnits units);

	void recalculatePriorities();
}
