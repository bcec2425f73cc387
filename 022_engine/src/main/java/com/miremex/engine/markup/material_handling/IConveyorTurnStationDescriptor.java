package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentOrientation;
import com.miremex.engine.AngleUnits;
import com.miremex.engine.RotationSpeedUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.markup.ConveyorTurnStationMode;

/**
 * The library descriptor of a conveyor turn station, created by {@link IMaterialLibraryDescriptorFactory}:
 * it turns the agents passing the station between its conveyors.
 */
public interface IConveyorTurnStationDescriptor<A extends Agent> extends IMaterialAreaLocation<A>, IMaterialFallible, IMaterialMarkupLibraryDescriptor {

	double getSpeed(SpeedUnits units);

	void setSpeed(double speed, SpeedUnits units);

	double getRotationSpeed(RotationSpeedUnits units);

	void setRotationSpeed(double rotationSpeed, RotationSpeedUnits units);

	ConveyorTurnStationMode getMode();

	void setMode(ConveyorTurnStationMode mode);

	/** The angle the agent is turned by. */
	double angle(A agent, AngleUnits units);

	/** The orientation the agent leaves the station with. */
	AgentOrientation orientation(A agent);
}
