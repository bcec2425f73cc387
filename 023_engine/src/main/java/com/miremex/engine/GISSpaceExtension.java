/*
 * Provides a GIS space for an agent's environment. A static block registers a factory that builds
 * this extension, first reporting a space-type conflict if the agent already has an interactive
 * environment extension. Registering an agent points its GIS extension at this environment's agent
 * and places it at a random latitude between -70 and 70 and longitude between -180 and 180. Map
 * setup and lookup pass through to the agent's space extension, and the all-in-range network type
 * links agents closer than a stored range.
 */
package com.miremex.engine;

import com.miremex.engine.internal.AnalysisMessages;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

class GISSpaceExtension extends EnvironmentNetwork implements ExtEnvironmentGIS {
    private static final long serialVersionUID = 7412564300602941029L;
    
    static {
        AgentExtensionFactory.register(ExtEnvironmentGIS.class, new AgentExtensionFactory() {
            @Override
            public final AgentExtension create(Agent agent) {
                return createGISExtension(agent);
            }
        });
    }

    private static ExtEnvironmentGIS createGISExtension(Agent agent) {
        ExtEnvironmentInteractive ext = agent.tryExt(EXT_ENVIRONMENT_INTERACTIVE);
        if (ext != null)
            agent.error(AnalysisMessages.SPACE_TYPE_CONFLICT, ext.getSpaceType().formatName(), 
                    SPACE_GIS.formatName());
        return new GISSpaceExtension(agent);
    }

    private static final Set<Class<?>> supportedInterfaces = getSupportedInterfaces_xjal(
            GISSpaceExtension.class);

    @MireMexInternalAPI
    @Override
    public boolean supportsInterface_xjal(Class<?> interfaceClass) {
        return supportedInterfaces.contains(interfaceClass);
    }

    /**
     * Default range used by connectAllInRange_xjal until setNetworkAllInRange replaces it.
     */
    private double connectionRange = 50.0;

    public GISSpaceExtension(Agent agent) {
        super(agent);
    }

    @MireMexInternalAPI
    @Override
    public void register_xjal(Agent agent) {
        super.register_xjal(agent);
        ExtAgentGIS ext = agent.ext(EXT_AGENT_GIS);
        ext.setSpace(this.agent);
        agent.setLatLon(this.agent.uniform(-70, 70), this.agent.uniform(-180.0, 180.0));
    }

    @Override
    public SpaceType getSpaceType() {
        return SPACE_GIS;
    }

    @Override
    public void setupSpace(AbstractShapeGISMap map) {
        if (map == null)
            throw error(AnalysisMessages.NULL_GIS_MAP);
        ensureNoAgents();
        agent.ext(EXT_SPACE).setupSpace(map);
    }

    @Override
    @Deprecated
    public AbstractShapeGISMap getGISMap() {
        return agent.ext(EXT_SPACE).getGISMap();
    }

    @Override
    public void setNetworkAllInRange(double connectionRange) {
        // Zero is accepted but connects nothing, since no distance is below 0 under the strict
        // comparison used when connecting.
        if (connectionRange < 0)
            throw new RuntimeException(AnalysisMessages.NEGATIVE_CONNECTION_RANGE);
        setNetworkType_xjal(NETWORK_ALL_IN_RANGE);
        this.connectionRange = connectionRange;
    }

    @Override
    public double getNetworkConnectionRange() {
        return connectionRange;
    }

    @MireMexInternalAPI
    @Override
    public void connectAllInRange_xjal() {
        // Holds the outer agent's position in iteration order, so the inner iterator can start
        // just after it. This relies on agents() iterating in the same order each time.
        int counter = 0;
        double range = getNetworkConnectionRange();
        Collection<Agent> agentSet = agents();
        for (Agent agent : agentSet) {
            Iterator<Agent> iter = agentSet.iterator();
            // skip this agent and all agents before it
            for (int i = 0; i <= counter; ++i)
                iter.next();
            while (iter.hasNext()) {
                Agent anotherAgent = iter.next();
                // A distance exactly equal to the range does not connect.
                if (agent.distanceTo(anotherAgent) < range)
                    agent.connectTo(anotherAgent);
            }
            ++counter;
        }
    }

    @MireMexInternalAPI
    @Override
    public String toStringNetwork_xjal() {
        // The all-in-range description embeds the formatted range plus its suffix; other network
        // types use the parent's text.
        if (getNetworkType() == NETWORK_ALL_IN_RANGE) {
            return String.format(AnalysisMessages.ALL_IN_RANGE_NETWORK_FORMAT, new StringBuilder(Utilities.format(connectionRange)).append(AnalysisMessages.RANGE_SUFFIX).toString());
        } else
            return super.toStringNetwork_xjal();
    }

    @MireMexInternalAPI
    @Override
    public String toStringSpace_xjal() {
        return AnalysisMessages.GIS_SPACE_DESCRIPTION;
    }
}
