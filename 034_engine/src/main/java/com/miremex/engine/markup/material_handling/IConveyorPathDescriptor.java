/*
 * Declares the contract for a conveyor path descriptor: conveyor type, speeds, acceleration and
 * deceleration, cell size and gap, direction and reversibility. It also covers run and stop
 * control with start and stop callbacks, lookup of agents by position, and utilization statistics.
 * Each measured quantity is passed together with the unit it is expressed in. The interface also
 * takes on the area location, fallibility, library descriptor and maintenance contracts.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.markup.ConveyorDirection;
import com.miremex.engine.markup.ConveyorState;
import com.miremex.engine.markup.ConveyorType;

import java.util.List;

public interface IConveyorPathDescriptor<T extends Agent> extends IMaterialAreaLocation<T>, IMaterialFallible, IMaterialMarkupLibraryDescriptor, MaintainableDescriptor {
    ConveyorType getType();

    void setType(ConveyorType value);

    double getMaxSpeed(SpeedUnits speedUnits);

    void setMaxSpeed(double value, SpeedUnits speedUnits);

    double getInitialSpeed(SpeedUnits speedUnits);

    void setInitialSpeed(double value, SpeedUnits speedUnits);

    double getCurrentSpeed(SpeedUnits speedUnits);

    double getCurrentAcceleration(AccelerationUnits speedUnits);

    double getAcceleration(AccelerationUnits speedUnits);

    void setAcceleration(double acceleration, AccelerationUnits speedUnits);

    double getDeceleration(AccelerationUnits speedUnits);

    void setDeceleration(double deceleration, AccelerationUnits speedUnits);

    double getCellSize(LengthUnits lengthUnits);

    void setCellSize(double value, LengthUnits lengthUnits);

    double getGap(LengthUnits lengthUnits);

    void setGap(double value, LengthUnits lengthUnits);

    boolean isStopped();

    void stop();

    void run();

    boolean isMaximumPriority();

    void setMaximumPriority(boolean value);

    double priority(T segment);

    void onStarted();

    void onStopped();

    /**
     * The position is read in the given length units.
     */
    T getAgent(double position, LengthUnits lengthUnits);

    /**
     * Start and end bound the range along the path, both in the given length units.
     */
    List<T> getAgents(double start, double end, LengthUnits lengthUnits);

    boolean isReversible();

    void setReversible(boolean value);

    ConveyorDirection getDirection();

    void setDirection(ConveyorDirection value);

    boolean isChangingDirection();

    /**
     * Receives a list of agents when the conveyor direction changes.
     */
    void onDirectionChanged(List<T> list);

    //common
    double getStatisticsStartTime();

    ConveyorState getState();

    double getUtilization();

    void resetStats();
}
