package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;

/**
 * Keeps one embedded presentation per agent of the list, in step with the list on every structural
 * update.
 */
public class ShapeAgentPopulationGroup extends g<ShapeEmbeddedObjectPresentation> {

	private static final long serialVersionUID = 4983990186476811843L;

	private final AgentList<?> agents;

	public ShapeAgentPopulationGroup(Agent agent, ShapeDrawMode drawMode, boolean hasHeader, AgentList<?> agentList) {
		super(agent);
		setDrawMode(drawMode);
		gd = hasHeader;
		agents = agentList;
	}

	@Override
	@MireMexInternalAPI
	public boolean updateDynamicPropertiesStructural(boolean initialization) {
		// When the superclass reports no update, shapes are neither synced nor updated.
		if (!super.updateDynamicPropertiesStructural(initialization)) {
			return false;
		}

		// Syncing first guarantees every agent in the loop has a shape. The index follows the
		// list's iteration order.
		createShapes();
		int i = 0;
		for (Object obj : agents) {
			Agent agent = (Agent) obj;
			ShapeEmbeddedObjectPresentation shape = e.get(agent);
			setShapeDynamicProperties_xjal(shape, i);
			shape.updateDynamicPropertiesStructural(initialization);
			i++;
		}
		return true;
	}

	/**
	 * Creates the shapes for agents of our collection that have none yet
	 * and removes the shapes of agents that are no longer in it.
	 * <p>
	 * The shapes representing the deleted agents are deactivated.
	 */
	public void createShapes() {
		// Mark all shapes that they need to be removed
		e.values().forEach(shape -> shape.j = false);
		// Each agent that already has a shape lowers this count. For example, 5 entries with 3
		// matched agents leaves 2, so the removal pass runs. A count of 0 skips it.
		int toDelete = e.size();

		int i = 0;
		for (Object obj : agents) {
			Agent agent = (Agent)obj;
			ShapeEmbeddedObjectPresentation shape = e.get(agent);
			if (shape == null) {
				shape = createShapeWithStaticProperties_xjal(agent, i);
				e.put(agent, shape);
				// add the shape to the group as our child
				shape.h(this);
			} else {
				toDelete--;
			}
			// shape belongs to agents: do not delete
			shape.j = true;
			i++;
		}

		if (toDelete > 0) {
			e.values().removeIf(shape -> {
				if (!shape.j) {
					shape.h(null);
					shape.deactivate();
					return true;
				} else {
					return false;
				}
			});
		}
	}

	@MireMexInternalCodegenAPI
	public ShapeEmbeddedObjectPresentation createShapeWithStaticProperties_xjal(final Agent agent, int index) {
		return new ShapeEmbeddedObjectPresentation((Agent) getPresentable(), getDrawMode(), gd,
				0, 0, 0, 0, false, true, agent);
	}

	@MireMexInternalCodegenAPI
	public void setShapeDynamicProperties_xjal(ShapeEmbeddedObjectPresentation shape, int index) {
		// nothing to do here
	}

}
