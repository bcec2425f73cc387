package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;

/**
 * Source (1 s apart), Service with a pool of two units and 3 s of service, Sink: the first two
 * are served at once, the others as units come free.
 */
class ServiceTest {

	static class Model extends FlowModel {
		private static final long serialVersionUID = 1L;

		final List<Double> exitTimes = new ArrayList<>();

		Source<Agent> source = timedSource(getEngine(), 1);
		ResourcePool<Agent> pool = new ResourcePool<Agent>(getEngine(), this, null);
		Service<Agent> service = new Service<Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public ResourcePool resourcePool(Agent agent) {
				return pool;
			}

			@Override
			public double delayTime(Agent agent) {
				return 3;
			}
		};
		Sink<Agent> sink = sink(getEngine(), agent -> exitTimes.add(time()));

		Model(Engine engine) {
			super(engine);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setUpTimedSource(source, 4);
			setDefaults(pool, service, sink);
			pool.capacity = 2;
			service.seizeFromOnePool = true;
			createAll(pool, source, service, sink);
			source.out.connect(service.in);
			service.out.connect(sink.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(pool, source, service, sink);
		}
	}

	@Test
	void twoUnitsServeOneEntityEachAtATime() throws Exception {
		Model root = FlowModel.run(Model::new);

		// arrivals at 1..4 s: served 1-4, 2-5, then 4-7 and 5-8
		assertEquals(List.of(4.0, 5.0, 7.0, 8.0), root.exitTimes);
		assertEquals(2, root.pool.idle());
		// two in service from 2 to 7 s, one from 1 to 2 and from 7 to 8 s: 12 unit-seconds over 8 s
		assertEquals(1.5, root.service.utilization(), 1e-9);
	}
}
