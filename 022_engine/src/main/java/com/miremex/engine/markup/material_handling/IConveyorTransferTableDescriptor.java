package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;

/**
 * The library descriptor of a conveyor transfer table, created by {@link IMaterialLibraryDescriptorFactory}:
 * it moves agents across the table between its conveyors.
 */
public interface IConveyorTransferTableDescriptor<A extends Agent> extends IMaterialAreaLocation<A>, IMaterialFallible, IMaterialMarkupLibraryDescriptor {

	double getSpeed(SpeedUnits units);

	void setSpeed(double speed, SpeedUnits units);

	double getSwitchingDelay(TimeUnits units);

	void setSwitchingDelay(double switchingDelay, TimeUnits units);

	void recalculatePriorities();
}
