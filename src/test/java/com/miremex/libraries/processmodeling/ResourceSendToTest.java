/*
 * Checks that an entity passes a ResourceSendTo in no time when the only pool it names is null.
 * One entity is injected at 1 s and placed at node a by Source.onExit. It then seizes from pool,
 * passes the send-to, releases and reaches the Sink, whose callback records the time.
 */
package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.markup.Network;
import com.miremex.engine.markup.PointNode;
import com.miremex.engine.presentation.ShapeDrawMode;

/**
 * An entity at a node of a network seizes a unit, then passes a ResourceSendTo whose resources
 * are all empty slots (null pools): no unit is sent, and the entity goes on at once.
 */
class ResourceSendToTest {

	static class Model extends FlowModel {
		private static final long serialVersionUID = 1L;

		PointNode a;
		final List<Double> exitTimes = new ArrayList<>();

		Source<Agent> source = new Source<Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onExit(Agent agent) {
				agent.jumpTo(a);
			}
		};
		ResourcePool<Agent> pool = new ResourcePool<Agent>(getEngine(), this, null);
		Seize<Agent> seize = new Seize<Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public ResourcePool resourcePool(Agent agent) {
				return pool;
			}
		};
		ResourceSendTo<Agent> sendTo = new ResourceSendTo<Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public ResourcePool[] resources(Agent agent) {
				// A single null slot means there is nothing to send, so the entity never waits for
				// a unit to travel.
				return new ResourcePool[] { null };
			}
		};
		Release<Agent> release = new Release<Agent>(getEngine(), this, null);
		Sink<Agent> sink = sink(getEngine(), agent -> exitTimes.add(time()));

		Model(Engine engine) {
			super(engine);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			a = node(100, 50);
			PointNode b = node(300, 50);
			// The network with nodes a and b gives the entity a node to stand on at a, even though
			// no unit moves.
			new Network(this, "network", ShapeDrawMode.SHAPE_DRAW_2D, 0, true, false, a, b, path(a, b));
			source.setParametersToDefaultValues();
			source.arrivalType = Source.ArrivalType.MANUAL;
			setDefaults(pool, seize, sendTo, release, sink);
			seize.seizeFromOnePool = true;
			createAll(pool, source, seize, sendTo, release, sink);
			source.out.connect(seize.in);
			seize.out.connect(sendTo.in);
			sendTo.out.connect(release.in);
			release.out.connect(sink.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(pool, source, seize, sendTo, release, sink);
			// Injected at 1 s rather than at start, so an exit time of 1.0 shows the whole chain
			// took no time.
			at(1, () -> source.inject(1));
		}
	}

	@Test
	void anEntityNeedingNoUnitsLeavesAtOnce() throws Exception {
		Model root = FlowModel.run(Model::new);

		assertEquals(List.of(1.0), root.exitTimes);
		// No entity is left held inside the send-to block.
		assertEquals(0, root.sendTo.size());
	}
}
