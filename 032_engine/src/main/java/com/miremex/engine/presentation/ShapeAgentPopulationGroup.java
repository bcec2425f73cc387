package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexInternalCodegenAPI;

/**
 * For usage in code, see {@link #createShapes()} and {@link #updateDynamicProperties(boolean)} for details.
 *
 */
public class ShapeAgentPopulationGroup extends AgentShapeGroup<ShapeEmbeddedObjectPresentation> {
    private static final long serialVersionUID = 4983990186476811843L;

    private final AgentList<?> agents;

    /**
     * For redefined MireMex creation code.
     *
     * @param owner     - owner agent
     * @param drawMode  - drawing mode
     * @param visible   - visible property
     * @param agents    - agent list
     */
    public ShapeAgentPopulationGroup(Agent owner, ShapeDrawMode drawMode, boolean visible, AgentList<?> agents) {
        super(owner);
        setDrawMode(drawMode);
        this.visible = visible;
        this.agents = agents;
    }

    @Override
    @MireMexCustomProposalPriority(-2)
    public void updateDynamicProperties(boolean unconditionally) {
        if (!shouldUpdate(unconditionally)) {
            return;
        }

        // Runs first so that every agent in the list has a shape; shapes.get below never returns
        // null.
        createShapes();

        // The index follows the list's iteration order, the same order createShapes used.
        int populationIndex = 0;
        for (Agent agent : agents) {
            ShapeEmbeddedObjectPresentation shape = shapes.get(agent);
            setShapeDynamicProperties_xjal(shape, populationIndex);
            shape.updateDynamicProperties(unconditionally);
            populationIndex++;
        }
    }


    /**
     * Creates new shapes, deletes old shapes.
     * <p>
     * Old shapes are stored as is.
     * For new shapes {@link #createShapeWithStaticProperties_xjal} is called.
     * <p>
     * The process of shape creation and removal is as follows:
     * <ol>
     *     <li>For all old shapes: marked := false
     *     <li>For all agents: if the agent has no shape, create shape and store it; marked := true
     *     <li>For all old shapes: if (marked == false) remove and dispose shape
     * </ol>
     * <p>
     * This method does not call {@link ShapeEmbeddedObjectPresentation#updateDynamicProperties(boolean)}. For that see {@link #updateDynamicProperties(boolean)}.
     */
    public void createShapes() {
        // Mark-and-sweep: clear every mark, mark the shapes of current agents, then drop the
        // unmarked ones.
        shapes.values().forEach(shape -> shape.marked = false);
        int populationIndex = 0;
        for (Agent agent : agents) {
            ShapeEmbeddedObjectPresentation shape = shapes.get(agent);
            if (shape == null) {
                // A shape is created only once per agent, so its static properties and index are
                // fixed at creation. Later calls reuse it.
                shape = createShapeWithStaticProperties_xjal(agent, populationIndex);
                shapes.put(agent, shape);
                shape.setGroup(this);
            }
            shape.marked = true;
            populationIndex++;
        }
        // Removing through the values view also removes the map entries of agents that left the
        // list. Each removed shape is unlinked from its agent and its group.
        shapes.values().removeIf(e -> {
            if (!e.marked) {
                e.setEmbeddedObject_xjal(null);
                e.setGroup(null);
                return true;
            }
            return false;
        });
    }

    /**
     * May be redefined in generated code.
     * <p>
     * Should return instance of {@link ShapeEmbeddedObjectPresentation}
     * for corresponding agent basing on the population index.
     *
     * @param agent            agent to create the shape for
     * @param populationIndex  index of this agent in it's agent list
     * @return instance of {@link ShapeEmbeddedObjectPresentation}
     */
    @MireMexInternalCodegenAPI
	public ShapeEmbeddedObjectPresentation createShapeWithStaticProperties_xjal(Agent agent, int populationIndex) {
        return new ShapeEmbeddedObjectPresentation((Agent) getPresentable(), getDrawMode(), visible, 0, 0, 0, 0, false, true, agent);
    }

    /**
     * May be redefined in generated code.
     * <p>
     * In redefined version should set dynamic properties of corresponding shape.
     *
     * @param shape           corresponding shape
     * @param populationIndex corresponding agent index in it's population
     */
    @MireMexInternalCodegenAPI
    public void setShapeDynamicProperties_xjal(ShapeEmbeddedObjectPresentation shape, int populationIndex) {}

}
