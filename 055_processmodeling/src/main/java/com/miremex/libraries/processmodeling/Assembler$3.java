/*
 * Service block owned by an Assembler that forwards every configuration query and callback to a
 * static Assembler.access$ method, always passing the assembler and this service first. Per agent,
 * it asks the assembler for resource sets or a single pool, the quantity, the delay, the priority,
 * the preemption settings and the resource choice condition. It also reports entry into the delay,
 * the exit steps, and the termination, suspension and resumption of tasks back to that assembler.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.TimeUnits;

final class Assembler$3 extends Service {

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 2353697882074181317L;

    private Assembler assembler;

    Assembler$3(Assembler assembler, Engine engine, Agent owner, AgentList list) {
        super(engine, owner, null);
        this.assembler = assembler;
    }

    /**
     * Each answer is computed by the assembler whenever it is asked; this class stores no result,
     * so values can differ from one agent to the next.
     */
    public final ResourcePool[][] resourceSets(Agent agent) {
        return Assembler.access$1000(assembler, this, agent);
    }

    public final ResourcePool resourcePool(Agent agent) {
        return Assembler.access$1100(assembler, this, agent);
    }

    public final int resourceQuantity(Agent agent) {
        return Assembler.access$1200(assembler, this, agent);
    }

    public final double delayTime(Agent agent) {
        return Assembler.access$1300(assembler, this, agent);
    }

    @MireMexInternalCodegenAPI
    public final TimeUnits getUnitsForCodeOf_delayTime() {
        // SECOND is the time unit paired with delayTime, so a returned 2.5 stands for 2.5 seconds.
        return SECOND;
    }

    public final double priority(Agent agent) {
        return Assembler.access$1400(assembler, this, agent);
    }

    public final boolean taskMayPreemptOtherTasks(Agent agent) {
        return Assembler.access$1500(assembler, this, agent);
    }

    public final TaskPreemptionPolicy taskPreemptionPolicy(Agent agent) {
        return Assembler.access$1600(assembler, this, agent);
    }

    /**
     * Both this call and resourceChoiceCondition also receive the unit involved, and the latter
     * receives its pool, so the assembler can judge each unit separately.
     */
    public final Enter terminatedTasksEnter(Agent agent, Agent unit) {
        return Assembler.access$1700(assembler, this, agent, unit);
    }

    public final boolean resourceChoiceCondition(Agent agent, Agent unit, ResourcePool pool) {
        return Assembler.access$1800(assembler, this, agent, unit, pool);
    }

    public final void onEnterDelay(Agent agent, double delay) {
        Assembler.access$1900(assembler, this, agent, delay);
    }

    public final void onAtExit(Agent agent) {
        Assembler.access$2000(assembler, this, agent);
    }

    public final void onExit(Agent agent) {
        Assembler.access$2100(assembler, this, agent);
    }

    public final void onTaskTerminated(Agent agent, Agent unit) {
        Assembler.access$2200(assembler, this, agent, unit);
    }

    public final void onTaskSuspended(Agent agent, Agent unit) {
        Assembler.access$2300(assembler, this, agent, unit);
    }

    public final void onTaskResumed(Agent agent, Agent unit) {
        Assembler.access$2400(assembler, this, agent, unit);
    }
}
