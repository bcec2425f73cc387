/*
 * Declares the contract for a simple conveyor station descriptor: capacity, loading, processing
 * and delay modes, process time, resource seizing and routing, task preemption callbacks and state
 * statistics. Most per-agent methods take the main agent together with the list of travel agents,
 * so one decision covers the whole group being processed. It also takes on the area location,
 * fallibility, library descriptor and maintenance contracts.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.ConveyorSimpleStationDelayType;
import com.miremex.engine.markup.ConveyorSimpleStationLoadingMode;
import com.miremex.engine.markup.ConveyorSimpleStationProcessingMode;
import com.miremex.engine.markup.ConveyorSimpleStationState;
import com.miremex.engine.markup.INode;

import java.util.List;

public interface IConveyorSimpleStationDescriptor<A extends Agent> extends IMaterialAreaLocation<A>, IMaterialFallible, IMaterialMarkupLibraryDescriptor, MaintainableDescriptor {
    ConveyorSimpleStationState getState();

    int getCapacity();

    void setCapacity(int value);

    ConveyorSimpleStationLoadingMode getLoadingMode();

    void setLoadingMode(ConveyorSimpleStationLoadingMode value);

    ConveyorSimpleStationProcessingMode getProcessingMode();

    void setProcessingMode(ConveyorSimpleStationProcessingMode value);

    ConveyorSimpleStationDelayType getDelayType();

    void setDelayType(ConveyorSimpleStationDelayType value);

    /**
     * Returns the process duration for this group of agents, in the given time units.
     */
    double processTime(A mainAgent, List<A> travelAgents, TimeUnits timeUnits);

    void stopProcess();

    /**
     * Overloads taking an agent apply to that agent; the ones without one apply to the station as
     * a whole.
     */
    void stopProcess(Agent agent);

    boolean isProcessing();

    boolean isProcessing(Agent agent);

    boolean isUseResources();

    void setUseResources(boolean value);

    boolean isSeizeFromOnePool();

    void setSeizeFromOnePool(boolean value);

    /**
     * Resource sets are returned as a two-dimensional array of alternatives, typed only as Object.
     */
    Object[][] resourceSets(A mainAgent, List<A> travelAgents);

    Object resourcePool(A mainAgent, List<A> travelAgents);

    int resourceQuantity(A mainAgent, List<A> travelAgents);

    boolean sendResources(A mainAgent, List<A> travelAgents, Agent delay);

    Object getResourceDestinationType();

    void setResourceDestinationType(Object value);

    INode<?, ?> resourceDestinationNode(A mainAgent, List<A> travelAgents, Agent delay);

    Attractor resourceDestinationAttractor(A mainAgent, List<A> travelAgents, Agent delay);

    /**
     * X, Y and Z give a point destination for resources, next to the node and attractor choices.
     */
    double resourceDestinationX(A mainAgent, List<A> travelAgents, Agent delay);

    double resourceDestinationY(A mainAgent, List<A> travelAgents, Agent delay);

    double resourceDestinationZ(A mainAgent, List<A> travelAgents, Agent delay);

    boolean movingGoHome(A mainAgent, List<A> travelAgents, Agent delay);

    boolean isCustomizeResourceChoice();

    /**
     * Decides whether the given resources may serve this group; it is consulted when
     * isCustomizeResourceChoice is true.
     */
    boolean getResourceChoiceCondition(A mainAgent, List<A> travelAgents, Agent delay, Object resources);

    void onProcessStarted(A mainAgent, List<A> travelAgents);

    void onProcessFinished(A mainAgent, List<A> travelAgents);

    //common
    void resetStats();

    /**
     * State time totals and means are reported per station state, in the given time units.
     */
    double totalStateTime(ConveyorSimpleStationState state, TimeUnits timeUnits);

    double meanStateTime(ConveyorSimpleStationState state, TimeUnits timeUnits);

    double getStatisticsStartTime();

    double getUtilization();

    double priority(A mainAgent, List<A> travelAgents);

    boolean getTaskMayPreemptOtherTasks();

    void setTaskMayPreemptOtherTasks(boolean value);

    /**
     * Chooses the preemption policy per group; the suspend, resume and terminate callbacks report
     * what happened.
     */
    TaskPreemptionPolicy taskPreemptionPolicy(A mainAgent, List<A> travelAgents);

    void onTaskSuspended(A mainAgent, List<A> travelAgents, Agent source);

    void onTaskResumed(A mainAgent, List<A> travelAgents, Agent destination);

    void onTaskTerminated(A mainAgent, List<A> travelAgents, Agent destination);
}
