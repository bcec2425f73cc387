/*
 * Builds a population of two agents and a ShapeAgentPopulationGroup over it. An update should make
 * one embedded presentation per agent, kept in shapes by agent and updated with its index. After
 * an agent is removed, createShapes should drop that agent's presentation and detach it from both
 * agent and group, while keeping the survivor's presentation.
 */
package com.miremex.engine.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentArrayList;
import com.miremex.engine.Engine;

/**
 * A population's presentation group, as generated code makes it for an agent population: one
 * embedded presentation per agent, kept while the agent stays, dropped when it leaves.
 */
class ShapeAgentPopulationGroupTest {

	@Test
	void followsThePopulation() {
		Engine engine = new Engine();
		Agent owner = new Agent(engine, null, null);
		AgentArrayList<Agent> agents = new AgentArrayList<>(owner) {
			@Override
			public Agent instantiateAgent(int index) {
				return new Agent(engine, owner, this);
			}
		};
		Agent first = new Agent(engine, owner, agents);
		Agent second = new Agent(engine, owner, agents);
		// The agents are added directly with _add rather than made through instantiateAgent.
		agents._add(first);
		agents._add(second);
		List<Integer> updated = new ArrayList<>();
		ShapeAgentPopulationGroup group = new ShapeAgentPopulationGroup(owner, ShapeDrawMode.SHAPE_DRAW_2D3D, true, agents) {
			@Override
			public void setShapeDynamicProperties_xjal(ShapeEmbeddedObjectPresentation shape, int populationIndex) {
				// Records each population index the group passes, so the test can check that both
				// agents were updated, in the order 0, 1.
				updated.add(populationIndex);
			}
		};

		group.updateDynamicProperties(true);
		assertEquals(2, group.size());
		assertEquals(List.of(0, 1), updated);
		ShapeEmbeddedObjectPresentation firstShape = group.shapes.get(first);
		ShapeEmbeddedObjectPresentation secondShape = group.shapes.get(second);
		assertSame(first, firstShape.getEmbeddedObject());
		assertSame(group, firstShape.getGroup());

		agents._remove(first);
		// Calling createShapes on its own brings the group back in line with the population,
		// without another dynamic update.
		group.createShapes();
		assertEquals(1, group.size());
		assertSame(secondShape, group.shapes.get(second));
		assertNull(firstShape.getEmbeddedObject());
		assertNull(firstShape.getGroup());
	}
}
