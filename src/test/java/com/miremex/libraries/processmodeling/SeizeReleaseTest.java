/*
 * Fills in SeizeChainModel's blocks in the constructor and its setUp hook, leaving the chain's
 * wiring and start to the base class, which injects the four entities at start. Seize's
 * onSeizeUnit hook records each unit it hands out.
 */
package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;

/**
 * Seize, Delay and Release sharing a ResourcePool of two units: four entities arriving at once
 * are served two at a time, each holding its unit for the delay.
 */
class SeizeReleaseTest {

	static class Model extends SeizeChainModel {
		private static final long serialVersionUID = 1L;

		final List<Double> exitTimes = new ArrayList<>();
		final List<Agent> seizedUnits = new ArrayList<>();

		Model(Engine engine) {
			super(engine, 4);
			source = new Source<Agent>(engine, this, null);
			pool = new ResourcePool<Agent>(engine, this, null);
			seize = new Seize<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public ResourcePool resourcePool(Agent agent) {
					return pool;
				}

				@Override
				public void onSeizeUnit(Agent agent, Agent unit) {
					seizedUnits.add(unit);
				}
			};
			delay = new Delay<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public double delayTime(Agent agent) {
					return 3;
				}
			};
			release = new Release<Agent>(engine, this, null);
			sink = sink(engine, agent -> exitTimes.add(time()));
		}

		@Override
		void setUp() {
			// Two units for four entities arriving at 0 s: two are served from 0 to 3 s, while the
			// other two wait and are served from 3 to 6 s.
			pool.capacity = 2;
			delay.maximumCapacity = true;
		}
	}

	@Test
	void twoUnitsServeFourEntitiesTwoAtATime() throws Exception {
		Model root = FlowModel.run(Model::new);

		assertEquals(List.of(3.0, 3.0, 6.0, 6.0), root.exitTimes);
		assertEquals(4, root.seizedUnits.size());
		// Both units are back in the pool after the last release.
		assertEquals(2, root.pool.idle());
	}
}
