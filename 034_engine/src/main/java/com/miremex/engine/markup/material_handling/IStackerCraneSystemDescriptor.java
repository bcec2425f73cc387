/*
 * Declares the descriptor contract for a stacker crane system, parameterized by an agent type A.
 * Most methods take a StackerCrane<A> and query or change one crane: readiness and failure, state,
 * statistics, the agents it holds, and its hook, trolley, frame and mast positions. The rest
 * report speeds per agent, receive notifications about storage resource management units, and look
 * up the nearest input and output nodes and conveyors for a storage cell.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.PointNode;
import com.miremex.engine.markup.StackerCrane;
import com.miremex.engine.markup.StackerCraneMovementMode;
import com.miremex.engine.markup.StorageCell;
import com.miremex.engine.markup.StorageResourceManagementUnit;
import com.miremex.engine.markup.StorageResourceManagementUnitState;
import com.miremex.engine.markup.material_handling.stacker_crane.StackerCraneState;

import java.util.List;

/**
 * A bounds both the agents whose speeds are queried and the crane type taken by the per-crane
 * methods, though getServicedAgent and the agent lists return plain Agent.
 */
public interface IStackerCraneSystemDescriptor<A extends Agent> extends IMaterialMarkupLibraryDescriptor {

    /**
     * Called when a new storage resource management unit appears.
     */
    void onNewSRMUnit(StorageResourceManagementUnit unit);

    /**
     * Called when the state of a storage resource management unit changes.
     */
    void onUnitStateChanged(StorageResourceManagementUnit unit, StorageResourceManagementUnitState state);

    boolean isReady(StackerCrane<A> unit);

    boolean isFailed(StackerCrane<A> unit);

    void fail(StackerCrane<A> unit);

    void repair(StackerCrane<A> unit);

    /**
     * The loaded flag picks between the speed for a loaded move and an unloaded one, and each
     * speed getter has a second overload taking SpeedUnits.
     */
    double getTravelSpeed(A agent, boolean loaded);

    double getTravelSpeed(A agent, boolean loaded, SpeedUnits units);

    double getLiftSpeed(A agent, boolean loaded);

    double getLiftSpeed(A agent, boolean loaded, SpeedUnits units);

    double getTransferSpeed(A agent);

    double getTransferSpeed(A agent, SpeedUnits units);

    StackerCraneMovementMode getMovementMode();

    /**
     * The state getter and setter are the only members here marked with the internal library API
     * annotation.
     */
    @MireMexInternalLibraryAPI
    StackerCraneState getState(StackerCrane<A> unit);

    /**
     * Sets the state of the crane directly.
     */
    @MireMexInternalLibraryAPI
    void setState(StackerCrane<A> unit, StackerCraneState state);

    /**
     * timeInState is keyed by crane and state, and its overload without TimeUnits leaves the unit
     * to the implementation.
     */
    double timeInState(StackerCrane<A> unit, StackerCraneState state, TimeUnits units);

    double timeInState(StackerCrane<A> unit, StackerCraneState state);

    double averageStorageTime(StackerCrane<A> unit);

    double averageStorageTime(StackerCrane<A> unit, TimeUnits units);

    double averagePickingTime(StackerCrane<A> unit);

    double averagePickingTime(StackerCrane<A> unit, TimeUnits units);

    double getUtilization(StackerCrane<A> unit);

    int numberOfAgentsHandled(StackerCrane<A> unit);

    void resetStats(StackerCrane<A> unit);

    void resetStats();

    Agent getServicedAgent(StackerCrane<A> unit);

    List<Agent> getAgents(StackerCrane<A> unit);

    List<Agent> getAgentsInQueue(StackerCrane<A> unit);

    boolean isLoaded(StackerCrane<A> unit);

    /**
     * getStatisticsStartTime takes no crane, so it yields one value for the whole descriptor.
     */
    double getStatisticsStartTime();

    void moveToInputStation(StackerCrane<A> unit);

    Point getCurrentHookPosition(StackerCrane<A> unit);

    Position getTrolleyPosition(StackerCrane<A> unit);

    Position getFramePosition(StackerCrane<A> unit);

    Position getMastPosition(StackerCrane<A> unit);

    Position getAbsoluteHookPosition(StackerCrane<A> unit);

    PointNode getInputNode(StackerCrane<A> unit);

    PointNode getOutputNode(StackerCrane<A> unit);

    ConveyorPath getInputConveyor(StackerCrane<A> unit);

    ConveyorPath getOutputConveyor(StackerCrane<A> unit);

    /**
     * These four lookups start from a StorageCell rather than a crane, returning the nearest input
     * or output node or conveyor for that cell.
     */
    PointNode getNearestInputNode(StorageCell cell);

    PointNode getNearestOutputNode(StorageCell cell);

    ConveyorPath getNearestInputConveyor(StorageCell cell);

    ConveyorPath getNearestOutputConveyor(StorageCell cell);
}
