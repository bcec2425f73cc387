package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;

/**
 * A unit's own flowcharts around its service: seized, it goes from a ResourceTaskStart through a
 * 2 s preparation Delay to the Seize's preparedUnits port; released, it goes from the Release's
 * wrapUp port through a 4 s Delay to a ResourceTaskEnd, and only then serves again. Two entities
 * at 0 s, one unit, 3 s of service: the first leaves at 5 s, the second waits for the wrap-up
 * (9 s), and leaves at 14 s.
 */
class ResourceTaskTest {

	static class Model extends SeizeChainModel {
		private static final long serialVersionUID = 1L;

		final List<Double> exitTimes = new ArrayList<>();
		final List<Double> wrapUpEnds = new ArrayList<>();

		ResourceTaskStart<Agent> taskStart = new ResourceTaskStart<Agent>(getEngine(), this, null);
		Delay<Agent> prepare = fixedDelay(getEngine(), 2);
		Delay<Agent> wrapUp = fixedDelay(getEngine(), 4);
		ResourceTaskEnd<Agent> taskEnd = new ResourceTaskEnd<Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onExit(Agent unit, Agent entityOwner) {
				wrapUpEnds.add(time());
			}
		};

		Model(Engine engine) {
			super(engine, 2);
			source = new Source<Agent>(engine, this, null);
			pool = new ResourcePool<Agent>(engine, this, null);
			seize = new Seize<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public ResourcePool resourcePool(Agent agent) {
					return pool;
				}
			};
			delay = fixedDelay(engine, 3);
			release = new Release<Agent>(engine, this, null);
			sink = sink(engine, agent -> exitTimes.add(time()));
		}

		@Override
		void setUp() {
			seize.taskStartBlocksAreConnected = true;
			setDefaults(taskStart, prepare, wrapUp, taskEnd);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			createAll(taskStart, prepare, wrapUp, taskEnd);
			taskStart.out.connect(prepare.in);
			prepare.out.connect(seize.preparedUnits);
			release.wrapUp.connect(wrapUp.in);
			wrapUp.out.connect(taskEnd.in);
		}

		@Override
		public void doStart() {
			startAll(taskStart, prepare, wrapUp, taskEnd);
			super.doStart();
		}
	}

	@Test
	void theUnitIsPreparedBeforeAndWrappedUpAfterEachService() throws Exception {
		Model root = FlowModel.run(Model::new);

		assertEquals(List.of(5.0, 14.0), root.exitTimes);
		assertEquals(List.of(9.0, 18.0), root.wrapUpEnds);
		assertEquals(1, root.pool.idle());
	}
}
