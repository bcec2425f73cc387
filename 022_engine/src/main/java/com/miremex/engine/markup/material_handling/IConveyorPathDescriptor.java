/*
 * Describes a conveyor path whose motion settings (type, maximum and initial speed, acceleration,
 * deceleration, cell size, gap) are read and written through accessors that take a unit argument,
 * so the caller names the unit on every call. From its three parent interfaces it takes
 * area-location, failure and library-descriptor roles. It adds run and stop control, a
 * main-conveyor flag, priority, reversible direction and agent lookup by position. The callbacks
 * onStarted, onStopped and onDirectionChanged sit beside the matching control methods.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.markup.ConveyorDirection;
import com.miremex.engine.markup.ConveyorType;

import java.util.List;

public interface IConveyorPathDescriptor<T extends Agent> extends IMaterialAreaLocation<T>, IMaterialFallible, IMaterialMarkupLibraryDescriptor {

	ConveyorType getType();
	void setType(ConveyorType type);

	double getMaxSpeed(SpeedUnits speedUnits);
	void setMaxSpeed(double speed, SpeedUnits speedUnits);

	double getInitialSpeed(SpeedUnits speedUnits);
	void setInitialSpeed(double speed, SpeedUnits speedUnits);
	double getCurrentSpeed(SpeedUnits speedUnits);

	double getCurrentAcceleration(AccelerationUnits accelerationUnits);
	double getAcceleration(AccelerationUnits accelerationUnits);
	void setAcceleration(double acceleration, AccelerationUnits accelerationUnits);
	double getDeceleration(AccelerationUnits accelerationUnits);
	void setDeceleration(double deceleration, AccelerationUnits accelerationUnits);

	double getCellSize(LengthUnits lengthUnits);
	void setCellSize(double length, LengthUnits lengthUnits);
	double getGap(LengthUnits lengthUnits);
	void setGap(double length, LengthUnits lengthUnits);

	boolean isStopped();
	void stop();
	void run();

	boolean isMainConveyor();
	void setMainConveyor(boolean mainConveyor);

	boolean isMaximumPriority();
	void setMaximumPriority(boolean value);

	/**
	 * Takes the agent being ranked, so agents on the same path can receive different priorities.
	 */
	double priority(T agent);
	void onStarted();
	void onStopped();

	/**
	 * Returns agent by position on conveyor
	 *
	 * @return the agent or {@code null} if it is none
	 */
	T getAgent(double position, LengthUnits lengthUnits);

	/**
	 * Returns agents located between two points
	 * @param fromIncl - the starting point (inclusive)
	 * @param toExcl - the ending point (exclusive)
	 */
	List<T> getAgents(double fromIncl, double toExcl, LengthUnits lengthUnits);

	boolean isReversible();
	void setReversible(boolean value);

	ConveyorDirection getDirection();
	void setDirection(ConveyorDirection direction);

	boolean isChangingDirection();
	/**
	 * Receives the list of agents being loaded at the moment of the direction change, next to
	 * isChangingDirection for querying such a change.
	 */
	void onDirectionChanged(List<T> loadingAgents);

}
