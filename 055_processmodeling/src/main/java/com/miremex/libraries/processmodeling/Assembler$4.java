/*
 * Source block owned by an Assembler that creates agents and places them by forwarding every query
 * to a static Assembler.access$ method, passing the assembler and this source first. New agents
 * come from newEntity. Their start position comes from the coordinate, geographic, network, node
 * or attractor queries. Their speed comes from speed, and their target list from population. No
 * logging type is written to the database.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;

final class Assembler$4 extends Source {

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 2353697882057457552L;

    private Assembler assembler;

    Assembler$4(Assembler assembler, Engine engine, Agent owner, AgentList list) {
        super(engine, owner, null);
        this.assembler = assembler;
    }

    @MireMexInternalCodegenAPI
    public final boolean isLoggingToDB(LoggingType type) {
        return false;
    }

    public final Agent newEntity() {
        // newEntity takes no agent, so access$2500 receives only the assembler and this source.
        return Assembler.access$2500(assembler, this);
    }

    /**
     * Each location query receives the new agent and returns one coordinate or placement target
     * for it.
     */
    public final double locationX(Agent agent) {
        return Assembler.access$2600(assembler, this, agent);
    }

    public final double locationY(Agent agent) {
        return Assembler.access$2700(assembler, this, agent);
    }

    public final double locationZ(Agent agent) {
        return Assembler.access$2800(assembler, this, agent);
    }

    public final double locationLatitude(Agent agent) {
        return Assembler.access$2900(assembler, this, agent);
    }

    public final double locationLongitude(Agent agent) {
        return Assembler.access$3000(assembler, this, agent);
    }

    public final String locationGeoPlaceName(Agent agent) {
        return Assembler.access$3100(assembler, this, agent);
    }

    public final INetwork locationNetwork(Agent agent) {
        return Assembler.access$3200(assembler, this, agent);
    }

    public final INode locationNode(Agent agent) {
        return Assembler.access$3300(assembler, this, agent);
    }

    public final Attractor locationAttractor(Agent agent) {
        return Assembler.access$3400(assembler, this, agent);
    }

    public final double speed(Agent agent) {
        return Assembler.access$3500(assembler, this, agent);
    }

    @MireMexInternalCodegenAPI
    public final SpeedUnits getUnitsForCodeOf_speed() {
        // Values returned by speed are paired with MPS as their unit.
        return MPS;
    }

    public final AgentList population(Agent agent) {
        // The assembler picks the AgentList separately for each created agent.
        return Assembler.access$3600(assembler, this, agent);
    }
}
