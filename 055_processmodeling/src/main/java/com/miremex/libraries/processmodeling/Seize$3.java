/*
 * A MoveTo block for a Seize that asks the Seize for every destination value, passing itself and
 * the moving agent. The target can be given as a network node, an attractor, another agent or X,
 * Y, Z coordinates, along with an X offset and a rotation. The block reports itself as its own
 * flowchart representative.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.INode;

/**
 * Auxiliary object for {@link Seize}.
 */
final class Seize$3 extends MoveTo<Agent> {

    Seize$3(Seize owner, Engine engine, Agent _ownerAgent, AgentList<Agent> _collection) {
        super(engine, _ownerAgent, null);
        this.outer = owner;
    }

    private Seize outer;

    @com.miremex.engine.MireMexInternalCodegenAPI
    private static final long serialVersionUID = 576508482160778595L;


    @com.miremex.engine.MireMexInternalAPI
	public FlowchartBlock getFlowchartBlockRepresentative() {
        return this;
	}

    @com.miremex.engine.MireMexInternalAPI
    @Override
	public FlowchartBlock getFlowchartBlockRepresentative(Agent _a) {
        // Gives the same result as the no-argument overload; the agent is ignored.
        return this;
	}

    @Override
    public INode destinationNode(Agent _a) {
        // Each destination getter below calls the same-named moveTo$ method on the owner with this
        // block and the agent.
        return outer.moveTo$destinationNode(this, _a);
    }

    @Override
    public Attractor destinationAttractor(Agent _a) {
        // An attractor lets the owner name a spot inside a destination rather than the node
        // itself.
        return outer.moveTo$destinationAttractor(this, _a);
    }

    @Override
    public Agent destinationAgent(Agent _a) {
        // Lets the owner make another agent the target of the movement.
        return outer.moveTo$destinationAgent(this, _a);
    }

    @Override
    public double destinationX(Agent _a) {
        return outer.moveTo$destinationX(this, _a);
    }

    @Override
    public double destinationY(Agent _a) {
        return outer.moveTo$destinationY(this, _a);
    }

    @Override
    public double destinationZ(Agent _a) {
        return outer.moveTo$destinationZ(this, _a);
    }

    @Override
    public double offsetX(Agent _a) {
        // Only the X offset is overridden here; the other offsets come from MoveTo.
        return outer.moveTo$offsetX(this, _a);
    }

    @Override
    public double destinationRotation(Agent _a) {
        // The owner gives the heading the agent takes at the destination.
        return outer.moveTo$destinationRotation(this, _a);
    }

}
