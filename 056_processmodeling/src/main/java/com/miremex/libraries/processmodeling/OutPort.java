/*
 * Models the sending side of a link between flowchart blocks. It finds the in port it is bound to,
 * routes entities there and records each entity that passes through. The link is found on first
 * use by sending this port as a message; bindInPort stores the answer. requireInPort reports an
 * error when nothing is bound and unconnected use isn't allowed. routeEntity pushes this port onto
 * the entity's extension and hands the entity to the bound in port, while registerEntity and the
 * marking helpers track instant entities so that one still marked when model time moves on is
 * reported.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Port;
import com.miremex.engine.Utilities;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Output port of a flowchart block.
 */
abstract public class OutPort extends DEPort {

    /**
     * When true, an entity delivered while this port heads its chain is marked on entering, and
     * must leave at the same model time.
     */
    private boolean instant;

    /**
     * Lets requireInPort return null without reporting a missing link; PlainTransfer's connection
     * query switches it on.
     */
    private boolean allowUnconnected = false;

    private boolean checked = false;

    @MireMexCustomSerialization
    private transient InPort connectedInPort;

    /**
     * Makes the connection message go out at most once; no shown code resets it.
     */
    private boolean sent = false;
    /**
     * n counts entities marked as entering and not yet leaving, and t holds the model time of the
     * latest mark; checkTimeMismatch compares t with the current time while n is positive.
     */
    private int n = 0;
    private double t;
    private static final long serialVersionUID = 1L;

    @MireMexInternalAPI
    public OutPort(FlowchartBlock block, boolean instant) {
        this(block, instant, false);
    }

    @MireMexInternalAPI
    public OutPort(FlowchartBlock block, boolean instant, boolean unconnected) {
        super(block);
        this.instant = instant;
        this.allowUnconnected = unconnected;
    }

    /**
     * Always false for this port unless a subclass overrides it.
     */
    @MireMexInternalAPI
    public boolean hasReadyEntities() {
        return false;
    }

    final void setInstant(boolean instant) {
        this.instant = instant;
    }

    final void setAllowUnconnected(boolean allow) {
        this.allowUnconnected = allow;
    }

    /**
     * The first call sends this port once, then every call returns whatever bindInPort has stored,
     * which can still be null.
     */
    private InPort connectInPort() {
        if (!sent) {
            send(this);
            sent = true;
        }
        return connectedInPort;
    }

    /**
     * Returns null when unbound; if unconnected use isn't allowed, the port is also marked and an
     * error naming the host port goes to its agent.
     */
    final InPort requireInPort() {
        InPort inPort;
        if ((inPort = connectInPort()) == null && !allowUnconnected) {
            markError();
            Port host = hostPort();
            host.getAgent().error(Messages.format(Messages.OUT_PORT_NOT_CONNECTED, host.getFullName()));
        }
        return inPort;
    }

    /**
     * Binding the same in port again only reassigns it; a different one while already bound keeps
     * the first binding, marks all three ports and reports both names.
     */
    final void bindInPort(InPort inPort) {
        if (connectedInPort != null && connectedInPort != inPort) {
            markError();
            // mark the other ports too
            connectedInPort.markError();
            inPort.markError();
            hostPort().getAgent().error(Messages.format(Messages.OUT_PORT_ALREADY_CONNECTED, hostPort().getFullName(),
                    connectedInPort.hostPort().getFullName(), inPort.hostPort().getFullName()));
        } else {
            connectedInPort = inPort;
        }
    }

    final boolean isInPortConnected() {
        return connectInPort() != null;
    }

    abstract Agent receiveFromPorts(List<DEPort> toAsk, boolean useParent);

    /**
     * Pulls an entity from the given upstream ports and registers it as passed through this port.
     * Returns null if no entity was received.
     */
    final Agent pullEntity(List<DEPort> toAsk, boolean useParent) {
        Agent r;
        if ((r = receiveFromPorts(toAsk, useParent)) != null) {
            registerEntity(r);
        }
        return r;
    }

    /**
     * Notifies the block about the entity and registers it as passed through this port.
     */
    final void transferEntity(InPort inPort, Agent entity) {
        // The block's hook runs before registerEntity, so it sees the entity before transferCount
        // changes.
        onEntered(entity);
        registerEntity(entity);
    }

    /**
     * Only the entity's first port clears the entering mark; each call adds one to transferCount,
     * and a DEBlock owner takes the path length data from the extension.
     */
    private void registerEntity(Agent agent) {
        EntityExtension ext = (EntityExtension) agent.ext(ProcessModelKeys.ENTITY_EXTENSION);
        if (ext.firstPort() == this) {
            markLeaving(ext);
        }

        transferCount += 1;

        if (getAgent() instanceof DEBlock) {
            DEBlock srcBlock = (DEBlock) getAgent();
            srcBlock.getSettings().importMaxImmediatePathLength(ext);
        }
    }

    /**
     * Called by the owning block when an entity passes through this port.
     */
    abstract void onEntered(Agent entity);


    final void checkEntity(Agent expectedEntity, Agent actual) {
        if (actual != expectedEntity) {
            markError();
            throw new IllegalStateException(String.format("Internal error: instant transmission of entity %s from %s failed: block has no such entity.",
                    expectedEntity, getFullName()));
        }
    }

    /**
     * Receives the connecting in port and binds this port to it.
     */
    @MireMexInternalAPI
    public void receive(Object message) {
        if (!(message instanceof InPort)) {
            reportError(Messages.format(Messages.INVALID_CONNECTION));
        }

        // The in port records this port as one of its sources.
        InPort inP = (InPort) message;
        inP.addConnectedOutPort(this);
    }

    private void reportError(String msg) {
        markError();
        getAgent().error(msg);
    }

    final void sendEntity(Agent entity) {
        // A null here means either unconnected use is allowed or the error has already been
        // reported.
        if (requireInPort() == null) {
            // not connected: nothing to do
            return;
        }
        routeEntity(entity);
    }

    final void routeEntity(Agent entity) {
        EntityExtension ext = (EntityExtension) entity.ext(ProcessModelKeys.ENTITY_EXTENSION);
        ext.pushPort(this);
        deliverEntity(ext);
    }

    private void deliverEntity(EntityExtension ext) {
        // Only an instant port at the head of the entity's chain marks it as entering.
        if (instant && this == ext.firstPort()) {
            markEntering(ext);
        }

        InPort inPort = requireInPort();
        ext.inPort = inPort;
        // The in port gets the instant flag of the chain's first port, not this port's own flag.
        inPort.transferEntity(ext.getAgent(), ext.firstPort().instant);
    }

    void onEntityAccepted(Agent extended, boolean entered) {
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Runs before every mark change. Example: an entity marked at time 5 leaves n at 1; if the
     * next mark or leave comes at time 7, the mismatch is reported once, with an extra hint for a
     * ResourceTaskStart host.
     */
    private void checkTimeMismatch() {
        if (n > 0) {
            if (t != getAgent().time()) {
                n = 0; // so the same mismatch is not reported again
                markError();
                Port host = hostPort();
                String message = Messages.format(Messages.ENTITY_STUCK_IN_PORT,
                        host.getFullName(),
                        t, Utilities.format(getAgent().timeToDate(t)),
                        getAgent().time());
                if (host.getAgent() instanceof ResourceTaskStart) {
                    message += String.format("%n%nResource unit can't leave ResourceTaskStart block.%nThis usually happens when there is some Delay, Queue, etc. block with limited capacity");
                }
                host.getAgent().errorInModel(message);
            }
        }
    }

    private void markEntering(EntityExtension ext) {
        checkTimeMismatch();
        // remember when the entity entered; flag 4 marks it until it leaves
        t = getAgent().time();
        ext.setMarked(4);
        n++;
    }

    private void markLeaving(EntityExtension ext) {
        checkTimeMismatch();
        // Decrements only for an entity that still carries flag 4, and only while n is positive,
        // so n never goes below zero.
        if (n > 0) {
            if (ext.isMarked(4)) {
                n--;
                ext.clearMarked(4);
            }
        }
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.defaultWriteObject();
    }

    @Override
    public void onDestroy() {
        // Drops the bound in port reference after the base cleanup.
        super.onDestroy();
        connectedInPort = null;
    }

    private static void initStatic() {
    }

}
