/*
 * Checks where a Seize sends a moving unit from its pool. The source puts each entity at (100, 50)
 * as it leaves, the Seize keeps the unit it seizes, and the Delay reads that unit's coordinates
 * when the entity enters it. The test expects the unit one offsetForAttachedUnits to the left of
 * the entity, at the same y.
 */
package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;

/**
 * A Seize sends its moving unit to the entity at (100, 50): the unit stops beside it, one
 * offsetForAttachedUnits to the left, not on top of it.
 */
class SeizeSendTest {

	static class Model extends SeizeChainModel {
		private static final long serialVersionUID = 1L;

		/**
		 * NaN until the Delay records a position, so a run that never reaches the Delay fails both
		 * assertions instead of matching by chance.
		 */
		double unitX = Double.NaN, unitY = Double.NaN;
		Agent seized;

		Model(Engine engine) {
			super(engine, 1);
			source = new Source<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public void onExit(Agent agent) {
					// Fixes the position that the unit is sent to.
					agent.setXY(100, 50);
				}
			};
			pool = new ResourcePool<Agent>(engine, this, null);
			seize = new Seize<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public ResourcePool resourcePool(Agent agent) {
					return pool;
				}

				@Override
				public boolean sendResources(Agent agent, Agent unit) {
					// True for every unit, so each seized unit is sent to its entity.
					return true;
				}

				@Override
				public void onSeizeUnit(Agent agent, Agent unit) {
					// Kept so the Delay can read the unit's position later.
					seized = unit;
				}
			};
			delay = new Delay<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public void onEnter(Agent agent, double delayTime) {
					// Read when the entity enters the Delay, after the seize, which is the moment
					// the test checks.
					unitX = seized.getX();
					unitY = seized.getY();
				}
			};
			release = new Release<Agent>(engine, this, null);
			sink = new Sink<Agent>(engine, this, null);
		}

		@Override
		void setUp() {
			// Makes the pool's units moving ones, the kind that can be sent to an entity.
			pool.type = ResourcePool.RESOURCE_MOVING;
		}
	}

	@Test
	void aSentUnitStopsBesideItsEntity() throws Exception {
		Model root = FlowModel.run(Model::new);

		double offset = root.seize.getSettings().offsetForAttachedUnits;
		// For example, with an offset of 10 the unit stops at x = 90.
		assertEquals(100 - offset, root.unitX, 1e-6);
		assertEquals(50, root.unitY, 1e-6);
	}
}
