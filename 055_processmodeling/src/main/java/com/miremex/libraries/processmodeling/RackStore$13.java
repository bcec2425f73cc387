/*
 * A Delay block whose duration and whose entry and exit hooks come from the owning RackStore,
 * through agv_lift_delay_delayTime, agv_lift_delay_onEnter and agv_lift_delay_onExit.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;

final class RackStore$13 extends Delay {

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -6158098639103693682L;
    private RackStore store;

    @Override
    @MireMexInternalCodegenAPI
    public final boolean isLoggingToDB(LoggingType obj) {
        return false;
    }

    @Override
    public final double delayTime(Agent agent) {
        return this.store.agv_lift_delay_delayTime(this, agent);
    }

    @Override
    @MireMexInternalCodegenAPI
    public final TimeUnits getUnitsForCodeOf_delayTime() {
        return TimeUnits.SECOND;
    }

    @Override
    public final void onEnter(Agent agent, double d) {
        this.store.agv_lift_delay_onEnter(this, agent, d);
    }

    @Override
    public final void onExit(Agent agent) {
        // Exit is forwarded as well, so the store sees both ends of each delay.
        this.store.agv_lift_delay_onExit(this, agent);
    }

    RackStore$13(RackStore store, Engine engine, Agent agent, AgentList agents) {
        this.store = store;
        super(engine, agent, null);
    }
}
