/*
 * Supplies the GIS variant of an agent environment and registers a factory for it when the class
 * loads. Registered agents join the owner's GIS space at a random latitude and longitude. Space
 * setup is passed on to the owner's space extension. The all-in-range network type keeps a
 * connection range, starting at 50, which connectAllInRange_xjal uses to link each pair of agents
 * closer than that range.
 */
package com.miremex.engine;

import com.miremex.engine.internal.EngineMessages;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

class GISEnvironmentExtension extends EnvironmentExtensionBase implements ExtEnvironmentGIS {

    /**
     * DO NOT CHANGE SERIAL VERSION UID
     * If you make changes that are incompatible with older versions, rename this class instead.
     */
    private static final long serialVersionUID = 7412564300602941029L;

    static {
        AgentExtensionFactory.register(ExtEnvironmentGIS.class, new AgentExtensionFactory() {
            public ExtEnvironmentGIS newGISExtension(Agent agent) {
                //Check for (conflicting) interactive environment extension
                ExtEnvironmentInteractive ieExt = agent.tryExt(EXT_ENVIRONMENT_INTERACTIVE);
                // An interactive environment extension already on the agent means a different
                // space type, so the conflict is reported with both space type names.
                if (ieExt != null) {
                    agent.error(EngineMessages.SPACE_TYPE_CONFLICT, ieExt.getSpaceType().formatName(), SPACE_GIS.formatName());
                }
                return new GISEnvironmentExtension(agent);
            }

            @Override
            public AgentExtension create(Agent agent) {
                return newGISExtension(agent);
            }
        });
    }

    /**
     * Computed once when the class loads, so each supportsInterface_xjal call is only a set
     * lookup.
     */
    private static final Set<Class<?>> SUPPORTED_INTERFACES = getSupportedInterfaces_xjal(GISEnvironmentExtension.class);
    @MireMexInternalAPI
    @Override
    public boolean supportsInterface_xjal(Class<?> iface) {
        return SUPPORTED_INTERFACES.contains(iface);
    }

    public GISEnvironmentExtension(Agent agent) {
        super(agent);
    }

    /**
     * Upon registration, set agent's space to the environment's one,
     * and place the agent at a random location
     */
    @MireMexInternalAPI
    @Override
    public void register_xjal(Agent agent) {
        super.register_xjal(agent);
        agent.ext(EXT_AGENT_GIS).setSpace(owner);
        //Random latitude and longitude
        agent.setLatLon(owner.uniform(-70, 70), owner.uniform(-180, 180));
    }


    /** {@inheritDoc} */
    @Override
    public SpaceType getSpaceType() {
        return SPACE_GIS;
    }

    /** {@inheritDoc} */
    @Override
    public void setupSpace(AbstractShapeGISMap map) {
        if (map == null) {
            throw error(EngineMessages.NULL_GIS_MAP);
        }
        // The null check comes first, so a null map throws before prepareSpaceSetup is called.
        prepareSpaceSetup();
        owner.ext(EXT_SPACE).setupSpace(map);
    }

    /**
     * Returns GIS map used by this environment.
     *
     * @return GIS map used by this environment
     */
    @Override
    @Deprecated
    public AbstractShapeGISMap getGISMap() {
        return owner.ext(EXT_SPACE).getGISMap();
    }

    /** {@inheritDoc} */
    @Override
    public void setNetworkAllInRange(double range) {
        // A range of zero is accepted, but with the strict comparison in connectAllInRange_xjal it
        // connects no pairs.
        if (range < 0) {
            throw new RuntimeException(EngineMessages.NEGATIVE_RANGE);
        }
        setNetworkType_xjal(NETWORK_ALL_IN_RANGE);
        this.connectionRange = range;
    }

    /**
     * Distance between agents to connect
     */
    private double connectionRange = 50;

    /** {@inheritDoc} */
    @Override
    public double getNetworkConnectionRange() {
        return connectionRange;
    }

    /** {@inheritDoc} */
    @Override
    public void connectAllInRange_xjal() {
        // i is the position of the current source in iteration order, and a fresh iterator skips i
        // + 1 agents so each unordered pair is tested once. With agents A, B, C: A checks B and C,
        // B checks C, and C checks none. This depends on the collection giving the same order on
        // every iteration.
        int i = 0;
        final double range = getNetworkConnectionRange();
        final Collection agents = agents();
        for (Agent source : (Collection<Agent>) agents) {
            Iterator iteratorInRange = agents.iterator();

            //Skip the source and the agents before it
            for (int skip = 0; skip <= i; skip++) {
                iteratorInRange.next();
            }

            while (iteratorInRange.hasNext()) {
                final Agent dest = (Agent) iteratorInRange.next();
                // Agents exactly at the range distance are not connected.
                if (source.distanceTo(dest) < range) {
                    source.connectTo(dest);
                }
            }
            i++;
        }
    }

    @MireMexInternalAPI
    @Override
    public String toStringNetwork_xjal() {
        // Only the all-in-range type shows the range; other types use the base description.
        if (getNetworkType() == NETWORK_ALL_IN_RANGE) {
            return SharedUtils.formatSafe(EngineMessages.NETWORK_ALL_IN_RANGE_FORMAT, Utilities.format(connectionRange) + EngineMessages.RANGE_SUFFIX);
        }
        return super.toStringNetwork_xjal();
    }

    @MireMexInternalAPI
    @Override
    public String toStringSpace_xjal() {
        return EngineMessages.GIS_SPACE_NAME;
    }

}
