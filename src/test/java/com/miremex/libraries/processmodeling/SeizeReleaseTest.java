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

	static class Model extends FlowModel {
		private static final long serialVersionUID = 1L;

		final List<Double> exitTimes = new ArrayList<>();
		final List<Agent> seizedUnits = new ArrayList<>();

		Source<Agent> source;
		ResourcePool<Agent> pool;
		Seize<Agent> seize;
		Delay<Agent> delay;
		Release<Agent> release;
		Sink<Agent> sink;

		Model(Engine engine) {
			super(engine);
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
		public void doCreate() {
			super.doCreate();
			source.setParametersToDefaultValues();
			source.arrivalType = Source.ArrivalType.MANUAL;
			pool.capacity = 2;
			seize.setParametersToDefaultValues();
			seize.seizeFromOnePool = true;
			delay.setParametersToDefaultValues();
			delay.maximumCapacity = true;
			setDefaults(release, sink);
			createAll(pool, source, seize, delay, release, sink);
			source.out.connect(seize.in);
			seize.out.connect(delay.in);
			delay.out.connect(release.in);
			release.out.connect(sink.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(pool, source, seize, delay, release, sink);
			source.inject(4);
		}
	}

	@Test
	void twoUnitsServeFourEntitiesTwoAtATime() throws Exception {
		Model root = FlowModel.run(Model::new);

		assertEquals(List.of(3.0, 3.0, 6.0, 6.0), root.exitTimes);
		assertEquals(4, root.seizedUnits.size());
		assertEquals(2, root.pool.idle());
	}
}
