package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.localization.EngineUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/** Group of shapes picking shape from Agent's shape property */
@MireMexInternalAPI
public class ShapeAgentGroup_xjal extends AgentShapeGroup<ShapeEmbeddedObjectPresentation>  {

    private static final long serialVersionUID = -7823786006829427094L;

    public ShapeAgentGroup_xjal(Agent owner) {
        super(owner);
        // Members are shown in both 2D and 3D modes.
        setDrawMode(ShapeDrawMode.SHAPE_DRAW_2D3D);
    }

    /**
     * Adds a shape to this group.
     * <p>
     * The agent's own shape, if any, is unlinked from the agent and kept by this group.
     * Fails if the agent's shape is already in an agent group.
     *
     * @param owner owner of new shape
     */
    public void add(Agent owner) {
		ShapeEmbeddedObjectPresentation shape = owner.getOwnerShape();
		if (shape != null) {
            // Prevents adding an agent whose shape already belongs to an agent group; its original
            // shape would otherwise be lost.
            if (shape.getGroup() instanceof ShapeAgentGroup_xjal) {
                throw EngineUtils.error("Internal error: Agent can't be added to the space agents group twice: %s -> %s", new Object[] { owner, getPresentable() });
            }
            // unlink "created" shape from agent and remember it to restore on removal
            shape.setEmbeddedObject_xjal(null);
            agentShapes.put(owner, shape);
        }
		// The member presentation is owned by this group's agent and shows the added agent.
		ShapeEmbeddedObjectPresentation on = new AgentGroupMemberPresentation((Agent) getPresentable(), owner);
        shapes.put(owner, on);
        on.setGroupInternal(this);
    }

    /**
     * Holds only the shapes unlinked in add(), keyed by agent, until remove() links them back.
     */
    private final Map<Agent, ShapeEmbeddedObjectPresentation> agentShapes = new LinkedHashMap<>();

    /**
     * Removes shape from this group.
     * <p>
     * The shape that the agent had before it was added to this group, if any,
     * is linked to the agent again.
     *
     * @param owner agent
     * @return <code>true</code> if the shape was present in this group prior to the call
     */
    public boolean remove(Agent owner) {
        ShapeEmbeddedObjectPresentation shape = shapes.remove(owner);
        // An agent that is not in the group leaves both maps untouched.
        if (shape == null)
            return false;
        shape.setEmbeddedObject_xjal(null);
        shape.setGroupInternal(null);

        // Relinks the shape only after the member presentation has been detached.
        ShapeEmbeddedObjectPresentation agentShape = agentShapes.remove(owner);
        if (agentShape != null) {
            agentShape.setEmbeddedObject_xjal(owner);
        }

        return true;
    }

    /**
     * Removes all shapes from this group.
     */
    @Override
    public void clear() {
        // Takes a snapshot of the values so the map is already empty when each shape is detached.
        ShapeEmbeddedObjectPresentation[] presentations = shapes.values().toArray(new ShapeEmbeddedObjectPresentation[shapes.size()]);
        shapes.clear();
        for (ShapeEmbeddedObjectPresentation presentation : presentations) {
            presentation.setGroupInternal(null);
        }
        for (Map.Entry<Agent, ShapeEmbeddedObjectPresentation> entry : agentShapes.entrySet()) {
            entry.getValue().setEmbeddedObject_xjal(entry.getKey());
        }
        agentShapes.clear();
    }

    /** {@inheritDoc} */
    @Override
    @MireMexCustomProposalPriority(-2)
    public void updateDynamicProperties(boolean mandatoryCall) {
        if (!shouldUpdate(mandatoryCall))
            return;

        for (ShapeEmbeddedObjectPresentation shape : shapes.values()) {
            shape.updateDynamicProperties(mandatoryCall);
        }
    }

}
