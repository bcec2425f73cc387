/*
 * Manages the agents placed in the environment's space. It picks random agents, sends messages to
 * them, runs discrete time steps and rebuilds the connection graph among them. The setNetwork
 * methods only store settings. applyNetwork later clears existing links and builds the chosen
 * topology from those settings. enableSteps creates or resets a timeout event that calls
 * stepAgents and reschedules itself after stepInterval. Every agent lookup goes through
 * spaceAgents, which asks the space extension for its agents on each call.
 */
package com.miremex.engine;

import com.miremex.engine.internal.EngineMessages;
import com.miremex.engine.internal.PresentationUtils;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.util.Iterator;
import java.util.Random;

/**
 * Environment extension that runs discrete steps for the agents in space and generates networks between them
 */
abstract class EnvironmentNetworkExtension extends AgentExtensionImpl implements AgentConstants, EnvironmentConstants, ExtEnvironmentInteractive {

    private static final long serialVersionUID = 8871041695582971671L;

    /**
     * CONTINUOUS means no step event is meant to run; DISCRETE means stepEvent fires repeatedly,
     * and areStepsEnabled checks only for DISCRETE.
     */
    private enum StepMode {
        CONTINUOUS,
        DISCRETE
    }

    static final StepMode defaultStepMode = StepMode.CONTINUOUS;
    static final double defaultStepInterval = 1.0;
    static final NetworkType defaultNetworkType = NETWORK_USER_DEFINED;
    static final double defaultConnectionsPerAgent = 2.0;
    static final int defaultScaleFreeM = 10;
    static final double defaultLinkProbability = 0.95;
    static final LayoutType defaultLayoutType = LAYOUT_USER_DEFINED;

    StepMode stepMode = defaultStepMode;
    /**
     * Created on the first enableSteps and reused by later calls through reset; it is null until
     * steps are first enabled, which onDestroy and disableSteps check.
     */
    private StepEvent stepEvent;
    /**
     * Read by StepEvent each time it reschedules itself, so a new value from enableSteps governs
     * the next delay.
     */
    private double stepInterval = defaultStepInterval;

    NetworkType networkType = defaultNetworkType;

    /**
     * Kept as a double: the random network uses it as is, while the ring lattice and small world
     * truncate it to an int and cap it at N - 1.
     */
    private double connectionsPerAgent = defaultConnectionsPerAgent;

    /**
     * Number of links each agent tries to make in the scale-free build; the first scaleFreeM
     * agents start none of their own and only receive links from later agents.
     */
    private int scaleFreeM = defaultScaleFreeM;

    /**
     * In the small world build this is the chance of keeping each lattice link, and its complement
     * feeds the extra random links.
     */
    private double linkProbability = defaultLinkProbability;

    EnvironmentNetworkExtension(Agent agent) {
        super(agent);
    }

    /**
     * Destroys the step event, if one was ever created, before the base class cleanup.
     */
    @Override
    @MireMexInternalAPI
    public void onDestroy() {
        if (stepEvent != null) {
            stepEvent.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    @MireMexInternalAPI
    public void register_xjal(AgentList<?> agentList) {

    }

    @Override
    @MireMexInternalAPI
    public void register_xjal(Agent consumer) {

    }

    @Override
    @MireMexInternalAPI
    public void unregister_xjal(Agent consumer) {

    }

    /**
     * Every method below that counts, indexes or iterates agents goes through this call.
     */
    public ExtSpace.SpaceAgentIterable spaceAgents() {
        return environment.ext(EXT_SPACE).agents();
    }

    @Override
    public int size() {
        return spaceAgents().size();
    }

    /**
     * Returns null on an empty space; otherwise draws an index from 0 to size - 1, e.g. 0..3 with
     * 4 agents.
     */
    @Override
    public Agent randomAgentInside(Random rnd) {
        if (spaceAgents().isEmpty()) {
            return null;
        }
        int ind = UtilitiesRandom.uniform_discr(0, spaceAgents().size() - 1, rnd);
        return spaceAgents().get(ind);
    }

    /**
     * Draws repeatedly until the result differs from agentToExclude. The single-agent case is
     * handled first because with only the excluded agent present no draw could ever succeed.
     * Returns null for an empty space or when the only agent is the excluded one.
     */
    @Override
    public Agent randomAgentExcept(Random rnd, Agent agentToExclude) {
        ExtSpace.SpaceAgentIterable allAgents = spaceAgents();
        if (allAgents.isEmpty()) {
            return null;
        }
        if (allAgents.size() == 1) {
            Agent onlyAgent = allAgents.get(0);
            return (onlyAgent != agentToExclude) ? onlyAgent : null;
        }
        int N = allAgents.size() - 1;
        Agent ag;
        do {
            ag = allAgents.get(UtilitiesRandom.uniform_discr(0, N, rnd));
        } while (ag == agentToExclude);
        return ag;
    }

    /**
     * Destroys the running event but keeps the object, so a later enableSteps resets it instead of
     * creating a new one.
     */
    @Override
    public void disableSteps() {
        stepMode = StepMode.CONTINUOUS;
        if (stepEvent != null) {
            stepEvent.onDestroy();
        }
    }

    /**
     * Stores the interval and then restarts the event with a timeout of 0.0; each run after that
     * reschedules itself using stepInterval.
     */
    @Override
    public void enableSteps(double stepTime) {
        stepMode = StepMode.DISCRETE;
        stepInterval = stepTime;

        if (stepEvent == null) {
            stepEvent = new StepEvent(environment);
        } else {
            stepEvent.reset();
        }

        stepEvent.restart(0.0);
    }

    @Override
    public boolean areStepsEnabled() {
        return stepMode == StepMode.DISCRETE;
    }

    /**
     * Each agent in the space receives the message with a null second argument.
     */
    @Override
    public void deliverToAllAgentsInside(Object request) {
        for (Agent a : spaceAgents()) {
            a.receiveMessage(request, null);
        }
    }

    /**
     * Nothing is sent when the random pick returns no agent.
     */
    @Override
    public void deliverToRandomAgentInside(Object request) {
        Agent rnd = randomAgentInside();
        if (rnd != null) {
            rnd.receiveMessage(request, null);
        }
    }

    @Override
    @MireMexInternalAPI
    public void setNetworkType_xjal(NetworkType type) {
        if (type == null) {
            error(EngineMessages.NULL_ARGUMENT, "networkType");
        }
        networkType = type;
    }

    @Override
    public void setNetworkUserDefined() {
        networkType = NETWORK_USER_DEFINED;
    }

    /**
     * Negative values are rejected before anything is stored; links change only on the next
     * applyNetwork.
     */
    @Override
    public void setNetworkRandom(double connectionsPerAgent) {
        if (connectionsPerAgent < 0) {
            throw error(EngineMessages.NEGATIVE_CONNECTIONS_PER_AGENT);
        }

        networkType = NETWORK_RANDOM;
        this.connectionsPerAgent = connectionsPerAgent;
    }

    @Override
    public void setNetworkRingLattice(int connectionsPerAgent) {
        if (connectionsPerAgent < 0) {
            throw error(EngineMessages.NEGATIVE_CONNECTIONS_PER_AGENT);
        }
        networkType = NETWORK_RING_LATTICE;
        this.connectionsPerAgent = connectionsPerAgent;
    }

    /**
     * Both values are checked before either is stored, so a rejected call leaves the previous
     * settings in place.
     */
    @Override
    public void setNetworkSmallWorld(int connectionsPerAgent, double linkProbability) {
        if (connectionsPerAgent < 0) {
            throw error(EngineMessages.NEGATIVE_CONNECTIONS_PER_AGENT);
        }
        if (linkProbability < 0) {
            throw error(EngineMessages.NEGATIVE_LINK_PROBABILITY);
        }
        networkType = NETWORK_SMALL_WORLD;
        this.connectionsPerAgent = connectionsPerAgent;
        this.linkProbability = linkProbability;
    }

    /**
     * A value of 0 is accepted and makes the scale-free build add no links.
     */
    @Override
    public void setNetworkScaleFree(int m) {
        if (m < 0) {
            throw error(EngineMessages.NEGATIVE_SCALE_FREE_M);
        }
        networkType = NETWORK_SCALE_FREE;
        this.scaleFreeM = m;
    }

    @Override
    public NetworkType getNetworkType() {
        return networkType;
    }

    @Override
    public double getNetworkConnectionsPerAgent() {
        return connectionsPerAgent;
    }

    @Override
    public double getNetworkNeighborLinkProbability() {
        return linkProbability;
    }

    @Override
    public int getNetworkScaleFreeM() {
        return scaleFreeM;
    }

    //actual generation of agent graphs
    @Override
    public void applyNetwork(Random rnd) {
        // User-defined networks are left untouched, including their existing links.
        if (networkType == NETWORK_USER_DEFINED) {
            return;
        }

        // Every generated type starts from an empty graph, so links from a previous build or made
        // by hand are removed first.
        for (Agent agent : spaceAgents()) {
            agent.disconnectFromAll();
        }

        final int N = size();
        
        // The reset notice is sent even when the build below stops early for zero or one agent.
        environment.onNetworkReset();

        // With fewer than two agents there is no pair to link; returning here also keeps the N - 1
        // divisors below above zero.
        if (N <= 1) return;

        switch (networkType) {
            case NETWORK_RANDOM: {
                // Each pair is linked with probability c / (N - 1), about c links per agent on
                // average; e.g. c = 2 and N = 11 give 0.2 per pair.
                connectRandomly(connectionsPerAgent / (N - 1), rnd);
                break;
            }
            case NETWORK_ALL_IN_RANGE: {
                environment.tryExt(ExtEnvironmentWithMetrics.class).connectAllInRange_xjal();
                break;
            }
            case NETWORK_RING_LATTICE: {
                // The degree target is truncated and capped at N - 1; half of it, k2, is how many
                // ring neighbours ahead each agent links to.
                int clamped = Math.min((int) connectionsPerAgent, N - 1);

                int k2 = clamped / 2;
                int ind_i = 0;
                // Agent i links to the next k2 indices and wraps past the end of the list;
                // indLimitRem is how far the wrap reaches into the start, or -1 when there is no
                // wrap. With N = 5 and k2 = 1, agent 4 gets indLimit2 = 5 and indLimitRem = 0, so
                // it links to agent 0 and closes the ring. The inner loop stops once k2 links are
                // made.
                for (Agent i : spaceAgents()) {
                    int k2_i = k2;
                    int indLimit2 = ind_i + k2_i;
                    int indLimitRem;
                    if (indLimit2 >= N) {
                        indLimitRem = indLimit2 % N;
                    } else {
                        indLimitRem = -1;
                    }
                    int ind_j = 0;
                    for (Agent j : spaceAgents()) {
                        if ((ind_i < ind_j && ind_j <= indLimit2) ||
                                ind_j <= indLimitRem) {
                            i.connectTo(j);
                            if (--k2_i == 0) {
                                break;
                            }
                        }
                        ind_j++;
                    }
                    ind_i++;
                }

                // if needed, add remaining connections by attempting connections
                // between diagonal partners, but only if both agents are not fully connected,
                // to avoid overconnecting some agents
                if (clamped != 2 * k2) {
                    // An odd target leaves one link per agent to place. Each agent is paired with
                    // the agent k2 + 1 places ahead, and iter2 wraps to the start when it runs
                    // out. With N = 5 and clamped = 3, pairs (0,2) and (1,3) are linked. Pairs
                    // (2,4), (3,0) and (4,1) are skipped because one side already has 3 links, so
                    // agent 4 ends with 2.
                    Iterator<Agent> iter1 = spaceAgents().iterator();
                    Iterator<Agent> iter2 = spaceAgents().iterator();
                    // With clamped = 1, k2 is 0, so the pairs are direct neighbours; they are
                    // linked alternately as each agent fills its single slot, e.g. (0,1) and (2,3)
                    // for N = 4.
                    for (int i = 0; i <= k2; ++i) {
                        iter2.next();
                    }

                    while (iter1.hasNext()) {
                        if (!iter2.hasNext()) {
                            iter2 = spaceAgents().iterator();
                        }
                        Agent ag1 = iter1.next();
                        Agent ag2 = iter2.next();
                        if (ag1.getConnectionsNumber() < clamped && ag2.getConnectionsNumber() < clamped) {
                            ag1.connectTo(ag2);
                        }
                    }
                }
                break;
            }
            case NETWORK_SMALL_WORLD: {
                int clamped = Math.min((int) connectionsPerAgent, N - 1);

                int k2 = clamped / 2;
                int ind_i = 0;
                // Same lattice walk as the ring, but each candidate link is made only with
                // probability linkProbability. A skipped candidate still uses up one of the k2
                // slots, so dropped links are not replaced in this pass.
                for (Agent i : spaceAgents()) {
                    int k2_i = k2;
                    int indLimit2 = ind_i + k2_i;
                    int indLimitRem;
                    if (indLimit2 >= N) {
                        indLimitRem = indLimit2 % N;
                    } else {
                        indLimitRem = -1;
                    }
                    int ind_j = 0;
                    for (Agent j : spaceAgents()) {
                        if ((ind_i < ind_j && ind_j <= indLimit2) ||
                                ind_j <= indLimitRem) {
                            if (UtilitiesRandom.randomTrue(linkProbability, rnd)) {
                                i.connectTo(j);
                            }
                            if (--k2_i == 0) {
                                break;
                            }
                        }
                        ind_j++;
                    }
                    ind_i++;
                }
                // if needed, add remaining connections as in the standard graph,
                // but with the rewiring probability taken into account
                if (clamped != 2 * k2) {
                    Iterator<Agent> iter1 = spaceAgents().iterator();
                    Iterator<Agent> iter2 = spaceAgents().iterator();
                    for (int i = 0; i <= k2; ++i) {
                        iter2.next();
                    }

                    while (iter1.hasNext()) {
                        if (!iter2.hasNext()) {
                            iter2 = spaceAgents().iterator();
                        }
                        Agent ag1 = iter1.next();
                        Agent ag2 = iter2.next();
                        if (ag1.getConnectionsNumber() < clamped && ag2.getConnectionsNumber() < clamped) {
                            if (UtilitiesRandom.randomTrue(linkProbability, rnd)) {
                                ag1.connectTo(ag2);
                            }
                        }
                    }
                }

                //add a random graph for the rewired links
                double rewiredLinksFraction = (1.0 - linkProbability) * connectionsPerAgent / (N - connectionsPerAgent - 1.0);
                // The pair probability (1 - p) * c / (N - c - 1) uses the uncapped c; e.g. N = 11,
                // c = 4 and p = 0.9 give 0.4 / 6, about 0.067 per pair.
                connectRandomly(rewiredLinksFraction, rnd);
                break;
            }
            case NETWORK_SCALE_FREE: {
                // Preferential attachment: numLinks holds the sum of degrees over links made so
                // far, which is two per link.
                int numLinks = 0;
                int index_i = 0;
                for (Agent i : spaceAgents()) {
                    // The first scaleFreeM agents are skipped as starting points.
                    if (index_i < scaleFreeM) {
                        index_i++;
                        continue;
                    }
                    int linksForThisVertex = 0;
                    int sumKforThisVertex = 0;
                    for (int mCount = 0; mCount < scaleFreeM; ++mCount) {
                        // A point is drawn within the total degree still available. Earlier agents
                        // not yet linked to i are walked while their degrees add up, and the first
                        // whose running sum reaches the point gets the link, so agents with more
                        // links are likelier picks. sumKforThisVertex shrinks the range by each
                        // chosen target's degree, read after the new link. If the walk ends
                        // without a match, that attempt adds nothing.
                        double rand = UtilitiesRandom.uniform(0.0, numLinks - sumKforThisVertex, rnd);
                        int sum = 0;
                        int index_j = 0;
                        for (Agent j : spaceAgents()) {
                            // Only agents that come before i in the list are candidates.
                            if (index_j >= index_i) {
                                break;
                            }
                            if (!i.isConnectedTo(j)) {
                                int k_j = j.getConnectionsNumber();
                                sum += k_j;
                                if (rand <= sum) {
                                    i.connectTo(j);
                                    ++linksForThisVertex;
                                    sumKforThisVertex += j.getConnectionsNumber();
                                    break;
                                }
                            }
                            index_j++;
                        }
                    }
                    // Each new link adds one to the degree of both of its ends.
                    numLinks += 2 * linksForThisVertex;
                    index_i++;
                }
                break;
            }
            default: {
                // Any type without a case above is reported as unsupported.
                error(EngineMessages.UNSUPPORTED_NETWORK_TYPE);
            }
        }
    }

    /**
     * The inner loop stops on reaching i, so each unordered pair is tried exactly once and no
     * agent is paired with itself.
     */
    private void connectRandomly(double p, Random rnd) {
        for (Agent i : spaceAgents()) {
            for (Agent j : spaceAgents()) {
                if (j == i) break;
                if (UtilitiesRandom.randomTrue(p, rnd)) {
                    i.connectTo(j);
                }
            }
        }
    }

    /**
     * The layout line appears only when a layout extension is attached, and the agent count always
     * comes last.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(EngineMessages.ENVIRONMENT_TITLE);
        sb.append(PresentationUtils.SECTION_SEPARATOR);

        sb.append(EngineMessages.STEP_MODE_LABEL).append(stepMode == StepMode.CONTINUOUS ? EngineMessages.STEP_MODE_CONTINUOUS : EngineMessages.STEP_MODE_DISCRETE).append(PresentationUtils.SECTION_SEPARATOR);

        sb.append(EngineMessages.SPACE_LABEL).append(toStringSpace_xjal()).append(PresentationUtils.SECTION_SEPARATOR);

        sb.append(EngineMessages.NETWORK_LABEL).append(toStringNetwork_xjal()).append(PresentationUtils.SECTION_SEPARATOR);

        ExtEnvironmentWithLayout layoutExt = environment.tryExt(ExtEnvironmentWithLayout.class);
        if (layoutExt != null) {
            sb.append(EngineMessages.LAYOUT_LABEL).append(layoutExt.getLayoutType().formatName()).append(PresentationUtils.SECTION_SEPARATOR);
        }

        sb.append(SharedUtils.formatSafe(EngineMessages.AGENT_COUNT_FORMAT, spaceAgents().size()));

        return sb.toString();
    }

    /**
     * Every agent's onBeforeStep runs before any agent's onStep, and the environment hooks wrap
     * both passes.
     */
    private void stepAgents() {
        environment.onBeforeStepEnvironment();
        for (Agent a : spaceAgents()) {
            a.onBeforeStep();
        }
        for (Agent a : spaceAgents()) {
            a.onStep();
        }
        environment.onAfterStepEnvironment();
    }

    @Override
    @MireMexInternalAPI
    public String toStringNetwork_xjal() {
        // For all-in-range networks the text comes from the metrics extension; if tryExt yields
        // null, the resulting NullPointerException is caught and the fallback text is returned.
        switch (networkType) {
            case NETWORK_USER_DEFINED:
                return EngineMessages.NETWORK_USER_DEFINED_TEXT;
            case NETWORK_RANDOM:
                return SharedUtils.formatSafe(EngineMessages.NETWORK_RANDOM_FORMAT, Utilities.format(connectionsPerAgent));
            case NETWORK_ALL_IN_RANGE: {
                ExtEnvironmentWithMetrics env;
                try {
                    env = environment.tryExt(ExtEnvironmentWithMetrics.class);
                    return env.toStringNetwork_xjal();
                } catch (NullPointerException e) {
                    return EngineMessages.NETWORK_FALLBACK_TEXT;
                }
            }            
            case NETWORK_RING_LATTICE:
                return SharedUtils.formatSafe(EngineMessages.NETWORK_RING_LATTICE_FORMAT, Utilities.format(connectionsPerAgent));
            case NETWORK_SMALL_WORLD:
                return SharedUtils.formatSafe(EngineMessages.NETWORK_SMALL_WORLD_FORMAT, Utilities.format(connectionsPerAgent), Utilities.format(linkProbability));
            case NETWORK_SCALE_FREE:
                return SharedUtils.formatSafe(EngineMessages.NETWORK_SCALE_FREE_FORMAT, Utilities.format(scaleFreeM));
        }
        return EngineMessages.NETWORK_FALLBACK_TEXT;
    }

    /**
     * Raises an environment error if the space holds any agent.
     */
    final void ensureNoAgents() {
        if (!spaceAgents().isEmpty()) {
            environment.error(EngineMessages.ENVIRONMENT_NOT_EMPTY);
        }
    }

    /**
     * Static nested event bound to the environment agent; on each run it looks up its owning
     * extension through that agent.
     */
    private static class StepEvent extends EventTimeout {

        private static final long serialVersionUID = 6527659793915075829L;

        StepEvent(Agent agent) {
            super(agent);
        }

        @Override
        public String getName() {
            return EngineMessages.STEP_EVENT_NAME;
        }

        @MireMexInternalAPI
        @Override
        public void execute() {
            super.execute();

            EnvironmentNetworkExtension ownerExtension = getAgent().ext(EnvironmentNetworkExtension.class);
            try {
                ownerExtension.stepAgents();
            } finally {
                // Placing scheduleNext in finally schedules the next step even when a step throws,
                // using the interval current at that moment.
                scheduleNext(ownerExtension.stepInterval);
            }
        }

        @Override
        public boolean isLoggingToDB() {
            return false;
        }
    }

    @Override
    @MireMexInternalAPI
    public final int priority() {
        return 200;
    }
}
