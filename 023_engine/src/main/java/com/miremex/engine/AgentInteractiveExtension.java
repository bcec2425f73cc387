/*
 * Gives an agent an environment, a space and a two-sided list of connected agents, and lets it
 * send messages through them. connectTo, disconnectFrom and disconnectFromAll change this agent's
 * list and then call addConnection_xjal or removeConnection_xjal on each peer's extension, so both
 * lists stay matched. The two send methods create a DeliveryEvent, and its execute later calls
 * deliver with either an addressee or a delivery type. setSpace removes the agent from the old
 * space's ExtSpace and adds it to the new one. onDestroy undoes space membership, connections and
 * environment registration, in that order.
 */
package com.miremex.engine;

import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.OrderedUniqueList;
import com.miremex.engine.internal.UiMessages;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

abstract class AgentInteractiveExtension extends AgentExtensionImpl implements AgentConstants, EnvironmentConstants, ExtAgentInteractive {
    private static final long serialVersionUID = -3286545079411821095L;
    /**
     * One Position instance shared by every extension; setSpace assigns it when an agent leaves a
     * space or enters one without keeping its existing position.
     */
    private static final Position defaultPosition = new Position();

    @MireMexCustomSerialization
    private transient Agent space;

    /**
     * Null until the first connection is made, and every reader treats null as "no connections";
     * connectTo relies on add returning false when the agent is already in the list.
     */
    @MireMexCustomSerialization
    transient OrderedUniqueList connections;

    @MireMexCustomSerialization
    transient Agent environment;

    AgentInteractiveExtension(Agent agent) {
        super(agent);
    }

    @Override
    public void onDestroy() {
        if (this.space != null) {
            this.space.ext(ExtSpace.class).removeAgent(this.agent);
        }
        disconnectFromAll();
        if (this.environment != null) {
            this.environment.ext(EXT_ENVIRONMENT_INTERACTIVE).unregister_xjal(this.agent);
        }
        super.onDestroy();
    }

    @Override
    public Agent getEnvironment() {
        return this.environment;
    }

    @Override
    @MireMexInternalAPI
    public void setEnvironment_xjal(Agent environment) {
        // The environment agent also becomes the space, so the agent leaves any previous space
        // through setSpace before the field changes.
        setSpace(environment);
        this.environment = environment;
    }

    @Override
    @MireMexInternalAPI
    @Deprecated
    public void restoreConnections_xjal(List<?> restored) {
        // The restored list is used as the live list without copying and must be an
        // OrderedUniqueList, or the cast fails.
        this.connections = (OrderedUniqueList) restored;
    }

    @Override
    public <T extends Agent> List<T> getConnections() {
        // Callers get the live list, so changes made through connectTo or disconnectFrom are
        // visible in a list they already hold; with no list they get an immutable empty one.
        return this.connections != null ? this.connections : Collections.emptyList();
    }

    @Override
    public int getConnectionsNumber() {
        if (this.connections == null) {
            return 0;
        }
        return this.connections.size();
    }

    @Override
    public Agent getConnectedAgent(int i) {
        return (Agent) this.connections.get(i);
    }

    @Override
    public Agent getRandomConnectedAgent() {
        if (this.connections == null || this.connections.size() == 0) {
            return null;
        }
        // The draw uses the bounds 0 and size-1, so with three connections the index is 0, 1 or 2.
        int index = this.agent.uniform_discr(0, this.connections.size() - 1);
        return (Agent) this.connections.get(index);
    }

    @Override
    public boolean connectTo(Agent target) {
        if (target == this.agent) {
            throw error(UiMessages.CANNOT_CONNECT_TO_ITSELF);
        }
        if (this.connections == null) {
            this.connections = new OrderedUniqueList();
        }
        if (!this.connections.add(target)) {
            return false;
        }
        target.ext(EXT_AGENT_INTERACTIVE).addConnection_xjal(this.agent);
        return true;
    }

    @Override
    @MireMexInternalAPI
    public void addConnection_xjal(Agent source) {
        if (this.connections == null) {
            this.connections = new OrderedUniqueList();
        }
        this.connections.add(source);
    }

    @Override
    @MireMexInternalAPI
    public void removeConnection_xjal(Agent source) {
        if (this.connections != null) {
            this.connections.remove(source);
        }
    }

    @Override
    public boolean isConnectedTo(Agent target) {
        if (this.connections == null) {
            return false;
        }
        return this.connections.contains(target);
    }

    @Override
    public boolean disconnectFrom(Agent target) {
        if (this.connections == null || !this.connections.remove(target)) {
            return false;
        }
        target.ext(EXT_AGENT_INTERACTIVE).removeConnection_xjal(this.agent);
        return true;
    }

    @Override
    public void disconnectFromAll() {
        if (this.connections == null) {
            return;
        }
        // Each peer removes this agent from its own list, not from this one, so iterating this
        // list while peers update is fine; this list is cleared only after every peer has been
        // told.
        Iterator iterator = this.connections.iterator();
        while (iterator.hasNext()) {
            Agent connected = (Agent) iterator.next();
            connected.ext(EXT_AGENT_INTERACTIVE).removeConnection_xjal(this.agent);
        }
        this.connections.clear();
    }

    @Override
    public void send(Object message, Agent addressee) {
        if (addressee == null) {
            throw error(UiMessages.NULL_ADDRESSEE);
        }
        new DeliveryEvent(this.agent, null, message, addressee);
    }

    @Override
    public void send(Object message, MessageDeliveryType deliveryType) {
        if (deliveryType == null) {
            throw error(String.format(UiMessages.UNSUPPORTED_DELIVERY_TYPE, deliveryType));
        }
        // Passing a null addressee makes execute take the delivery-type form of deliver.
        new DeliveryEvent(this.agent, deliveryType, message, null);
    }

    @Override
    public void deliver(Object message, Agent addressee) {
        addressee.receiveMessage(message, this.agent);
    }

    @Override
    public void deliver(Object message, MessageDeliveryType deliveryType) {
        switch (deliveryType) {
            case ALL:
                ExtEnvironmentInteractive env = getEnvironmentInteractive();
                for (Agent addressee : env.agents()) {
                    addressee.receiveMessage(message, this.agent);
                }
                return;
            case ALL_CONNECTED:
                if (this.connections == null) {
                    return;
                }
                Iterator iterator = this.connections.iterator();
                while (iterator.hasNext()) {
                    Agent connected = (Agent) iterator.next();
                    connected.receiveMessage(message, this.agent);
                }
                return;
            case RANDOM_CONNECTED:
                if (this.connections == null || this.connections.size() == 0) {
                    return;
                }
                // The list is walked with an iterator up to the drawn index; for four connections
                // and a draw of 2, the third agent receives the message.
                int randomIndex = this.agent.uniform_discr(0, this.connections.size() - 1);
                int idx = 0;
                Iterator randomIterator = this.connections.iterator();
                while (randomIterator.hasNext()) {
                    Agent candidate = (Agent) randomIterator.next();
                    if (idx == randomIndex) {
                        candidate.receiveMessage(message, this.agent);
                        return;
                    }
                    idx++;
                }
                return;
            case RANDOM:
                ExtEnvironmentInteractive env2 = getEnvironmentInteractive();
                Agent randomAgent = env2.randomAgentExcept(this.agent);
                if (randomAgent != null) {
                    randomAgent.receiveMessage(message, this.agent);
                    return;
                }
                return;
            default:
                error(String.format(UiMessages.UNSUPPORTED_DELIVERY_TYPE, deliveryType));
                return;
        }
    }

    ExtEnvironmentInteractive getEnvironmentInteractive() {
        ExtEnvironmentInteractive env;
        // Fails both when no environment is set and when the environment agent has no interactive
        // environment extension, which tryExt reports as null.
        if (this.environment == null || (env = this.environment.tryExt(ExtEnvironmentInteractive.class)) == null) {
            throw error(UiMessages.NO_INTERACTIVE_ENVIRONMENT);
        }
        return env;
    }

    @Override
    public void receive(Object message) {
        // The sender is passed as null, so the receiver cannot tell which agent this message came
        // from.
        this.agent.receiveMessage(message, null);
    }

    @Override
    public String agentInfo() {
        StringBuilder sb = new StringBuilder(UiMessages.AGENT_INFO_PREFIX);
        // The environment line shows only whether one is set, not its identity.
        sb.append(this.environment == null ? "null" : UiMessages.ENVIRONMENT_PRESENT).append(EngineUtils.lineSeparator);
        appendInfo(sb);
        sb.append(UiMessages.CONNECTIONS_LABEL).append(getConnectionsNumber());
        return sb.toString();
    }

    /**
     * Empty hook that subclasses fill in; anything they append goes between the environment line
     * and the connection count.
     */
    void appendInfo(StringBuilder sb) {
    }

    final void initSpaceFromOwner() {
        // The owner is adopted only when no space has been chosen yet, so an explicit setSpace is
        // never overridden.
        if (this.space == null) {
            setSpace(this.agent.getOwner());
        }
    }

    final void initSpace(Agent space) {
        if (this.space == null) {
            setSpace(space);
        }
    }

    public void setSpace(Agent space) {
        // Setting the same space again returns early, so the agent is not removed and re-added and
        // its position is not reset.
        if (space == this.space) {
            return;
        }
        if (this.space != null) {
            this.space.ext(ExtSpace.class).removeAgent(this.agent);
        }
        Agent oldSpace = this.space;
        this.space = space;
        if (this.space != null) {
            // a position already set in the owner's space is kept on the first placement
            if (oldSpace == null && this.space == this.agent.getOwner() && this.agent.isSpacePositionSet_xjal()) {
                this.space.ext(ExtSpace.class).addAgent(this.agent);
                return;
            } else {
                // Any other placement, including moving between two spaces, starts the agent at
                // the default position before it is added.
                this.agent.setPosition(defaultPosition);
                this.space.ext(ExtSpace.class).addAgent(this.agent);
                return;
            }
        }
        // Reached only when the space is cleared: the agent has already left the old space and its
        // position is reset.
        this.agent.setPosition(defaultPosition);
    }

    public final Agent getSpace() {
        return this.space;
    }

    protected Agent requireSpace() {
        if (this.space == null) {
            throw error(UiMessages.SPACE_NOT_SET);
        }
        return this.space;
    }

    public boolean isAnimationVisible_xjal() {
        // Visible when the agent has a space, or when it has no environment and its population is
        // not a NonEnvironmentAgentSet.
        if ((this.environment == null && !(this.agent.getPopulation() instanceof NonEnvironmentAgentSet)) || this.space != null) {
            return true;
        }
        return false;
    }

    @MireMexInternalCodegenAPI
    public double getPresentationScaleOnOwnerSpace() {
        Agent space = this.space;
        if (space == null) {
            // Without a space the owner is used, so the scale is still computed relative to the
            // agent's container.
            space = this.agent.getOwner();
        }
        return EngineUtils.scaleRatio(this.agent, space);
    }

    @Override
    @MireMexInternalAPI
    public final int priority() {
        return 100;
    }

    @Override
    public final void copyToAndDestroyOnSpaceTypeChange_xjal(ExtAgentInteractive target) {
        moveConnectionsTo(target);
        onDestroy();
    }

    protected void moveConnectionsTo(ExtAgentInteractive target) {
        // The list itself is handed over, not a copy; for any other kind of target the list stays
        // here, and onDestroy will disconnect those peers.
        if (target instanceof AgentInteractiveExtension) {
            ((AgentInteractiveExtension) target).connections = this.connections;
            this.connections = null;
        }
    }

    /**
     * Carries one pending message; a null type means it is addressed to a single agent, otherwise
     * the type decides the recipients.
     */
    private static class DeliveryEvent extends DynamicEvent {
        private static final long serialVersionUID = 5689540646762116888L;
        private MessageDeliveryType type;
        private Object message;

        @MireMexCustomSerialization
        private transient Agent target;

        DeliveryEvent(Agent agent, MessageDeliveryType type, Object message, Agent addressee) {
            super(agent, 0.0d);
            this.type = type;
            this.message = message;
            this.target = addressee;
        }

        @Override
        @MireMexInternalAPI
        public void execute() {
            // The extension is looked up on the event's agent when the event runs, not when it was
            // created.
            super.execute();
            ExtAgentInteractive ext = getAgent().ext(ExtAgentInteractive.class);
            if (this.type == null) {
                ext.deliver(this.message, this.target);
            } else {
                ext.deliver(this.message, this.type);
            }
        }

        @Override
        public boolean isLoggingToDB() {
            return false;
        }
    }
}
