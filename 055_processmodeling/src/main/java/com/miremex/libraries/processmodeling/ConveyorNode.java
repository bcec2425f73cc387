/*
 * Tracks one agent moving along a conveyor: its length, desired and current speed, and a Motion
 * offset from which its position at a time is computed. Nodes form a doubly linked chain in which
 * prev is the node ahead, as getGapToNext measures toward it. A node in hit state travels pressed
 * against the one ahead, so its position comes from that chain. Speed changes are reported to the
 * owning conveyor, which also detaches and updates the node, and pending handlers are reset and
 * dropped.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

final class ConveyorNode<T extends Agent> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final T agent;

    /** Previous in conveyor. */
    private ConveyorNode<T> prev;
    /** Next in conveyor. */
    private ConveyorNode<T> next;

    /** Linked node. */
    private ConveyorNode<?> link;
    private Conveyor<T> conveyor;

    private double length;

    /** Desired speed. */
    private double speed;

    /** Current speed. */
    private double currentSpeed;

    private Motion offset;

    /** Whether node is in hit state. */
    private boolean isOnHit = false;

    /** Whether node is in full enter state. */
    private boolean isOnFullEnter = false;

    /** Whether node is in exit state. */
    private boolean isOnExit = false;

    private boolean active = true;
    private final LinkedList<ScheduledEvent> handlers = new LinkedList<ScheduledEvent>();

    ConveyorNode(T agent, Conveyor conveyor, double length, double speed) {
        this.agent = agent;
        this.conveyor = conveyor;
        this.length = length;
        this.speed = speed;
    }

    final T getAgent() {
        return agent;
    }

    final ConveyorNode<T> getPrev() {
        return prev;
    }
    final void setPrev(ConveyorNode<T> prev) {
        this.prev = prev;
    }

    final ConveyorNode<T> getNext() {
        return next;
    }
    final void setNext(ConveyorNode<T> next) {
        this.next = next;
    }

    final Conveyor getConveyor() {
        return conveyor;
    }

    final ConveyorNode<?> getLink() {
        return link;
    }
    final void setLink(ConveyorNode<?> link) {
        this.link = link;
    }

    final double getLength() {
        return length;
    }

    final double getSpeed() {
        return speed;
    }
    final void setSpeed(double speed) {
        if (this.speed == speed) {
            return;
        }
        this.speed = speed;

        // The effective speed adds the conveyor's base speed to the node's own; for example own 2
        // with base 1 moves at 3.
        double nodeSpeed = speed + conveyor.baseSpeed;
        // node is not in Hit state
        if (!isOnHit) {
            // Order: detach, set the new speed (which notifies the conveyor), reset pending
            // handlers, then let the conveyor update the node.
            detach();
            setCurrentSpeed(nodeSpeed);
            fireHandlers();
            updateConveyor();
            return;
        }
        // acceleration while being in Hit State
        if (nodeSpeed >= prev.getCurrentSpeed()) {
            // keep state Hit
        } else {
            // Only slowing below the node ahead frees a hit node, which leaves hit state and is
            // re-placed; speeding up keeps it pressed behind with only speed recorded. A hit node
            // must have a prev.
            detach();
            isOnHit = false;
            setCurrentSpeed(nodeSpeed);
            fireHandlers();
            updateConveyor();
        }
    }

    private Motion getOffset() {
        return offset;
    }
    final void setOffset(Motion offset) {
        this.offset = offset;
    }

    final void detach() {
        conveyor.detachNode(this);
    }

    final double getPositionAt(double time) {
        // Requires setOffset first. A hit node follows prev while nodes are on hit and takes the
        // position of the first one that is not, minus the lengths of every node passed, that one
        // included. E.g. A not hit at 10 with length 2, B hit with length 3, C hit: C is at 10 - 2
        // - 3 = 5.
        double res = offset.positionAt(time, currentSpeed);
        if (isOnHit) {
            double subStractor = 0;
            ConveyorNode<T> curr = prev;
            while (curr != null) {
                double pos = curr.offset.positionAt(time, curr.currentSpeed);
                subStractor += curr.length;
                res = pos;
                // if the node isnt in Hit state, the searching is complete
                if (curr.isOnHit) {
                    curr = curr.prev;
                } else {
                    break;
                }
            }
            res -= subStractor;
        }
        return res;
    }

    final double getCurrentSpeed() {
        return currentSpeed;
    }
    final void setCurrentSpeed(double currentSpeed) {
        setCurrentSpeedNotifying(currentSpeed, true);
    }
    final void setCurrentSpeedNotifying(double currentSpeed, boolean shouldNotify) {
        // No-op when unchanged; otherwise passes old and new speeds to the conveyor unless
        // shouldNotify is false.
        if (this.currentSpeed == currentSpeed) {
            return;
        }
        double oldSpeed = this.currentSpeed;
        this.currentSpeed = currentSpeed;
        if (shouldNotify) {
            conveyor.onCurrentSpeedChanged(this, oldSpeed, currentSpeed);
        }
    }

    final void setOnHit(boolean onHit) {
        isOnHit = onHit;
    }
    final boolean isOnHit() {
        return isOnHit;
    }

    final void setOnFullEnter(boolean onFullEnter) {
        isOnFullEnter = true;
    }
    final boolean isOnFullEnter() {
        return isOnFullEnter;
    }

    final void setOnExit(boolean onExit) {
        isOnExit = true;
    }
    final boolean isOnExit() {
        return isOnExit;
    }

    final boolean hasNoHandlers() {
        return handlers.isEmpty();
    }
    final void addHandler(ScheduledEvent handler) {
        handlers.add(handler);
    }
    /**
     * Resets and removes only the first handler of the given type.
     */
    private void removeHandler(WaitEventType type) {
        for (Iterator iterator = handlers.iterator(); iterator.hasNext();) {
            ScheduledEvent handler = (ScheduledEvent) iterator.next();
            if (handler.type == type) {
                handler.resetEvent();
                iterator.remove();
                return;
            }
        }
    }
    final void fireHandlers() {
        // Resets every pending handler and empties the list.
        for (Iterator iterator = handlers.iterator(); iterator.hasNext();) {
            ScheduledEvent handler = (ScheduledEvent) iterator.next();
            handler.resetEvent();
            iterator.remove();
        }
    }
    final ScheduledEvent firstHandler() {
        // Null when no handler is pending.
        return handlers.isEmpty() ? null : handlers.getFirst();
    }

    final void updateConveyor() {
        conveyor.updateNode(this);
    }

    final double getGapToNext(double time) {
        // Zero for hit or exiting nodes; otherwise the space from this node's position to the rear
        // of the node ahead (its position minus its length), or to the conveyor end when none is
        // ahead. E.g. ahead at 20 with length 4, this at 10: gap 6.
        if (isOnHit || isOnExit) {
            return 0;
        }
        double pos = getPositionAt(time);
        return prev != null ? (prev.getPositionAt(time) - prev.length - pos) : (conveyor.length - pos);
    }

    final double getDistanceToEnd(double time){
        if (isOnHit || isOnExit) {
            // if node is on Hit or Exit --- distance should be zero
            return 0;
        }
        // get distance to end
        return conveyor.length - getPositionAt(time);
    }

    final boolean isActive() {
        return active;
    }
    final void deactivate(boolean removed) {
        active = false;
    }

    @Override
    public final String toString() {
        StringBuilder res = new StringBuilder();
        res.append("ConveyorNode:");
        res.append("\n    Id: ");
        res.append(agent.getIndex());
        res.append("\n    length: ");
        res.append(length);
        res.append("\n    speed: ");
        res.append(speed);
        res.append("\n    currentSpeed: ");
        res.append(currentSpeed);
        res.append("\n    offset: ");
        // offset must be set, as it is read directly.
        res.append(offset.startPosition).append(" : ").append(offset.startTime);
        res.append("\n    isOnHit: ");
        res.append(isOnHit);
        res.append("\n    isOnFullEnter: ");
        res.append(isOnFullEnter);
        res.append("\n    isOnExit: ");
        res.append(isOnExit);
        return res.toString();
    }
}
