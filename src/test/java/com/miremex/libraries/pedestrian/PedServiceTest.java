package com.miremex.libraries.pedestrian;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.markup.GroundMarkup;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.QueuePath;
import com.miremex.engine.markup.QueueUnit;
import com.miremex.engine.markup.ServicePoint;
import com.miremex.engine.markup.ServiceQueueChoicePolicy;
import com.miremex.engine.markup.ServiceUnit;
import com.miremex.engine.markup.ServiceWLine;
import com.miremex.engine.markup.ServiceWLineType;
import com.miremex.engine.presentation.ShapeDrawMode;

/**
 * A PedService with one service point and its queue serves one pedestrian at a time: three
 * pedestrians appear 1 s apart, queue, and each is served for 5 s once the one before has left.
 * (The blocks inside the service get their hooks and their queue paths their wiring only through
 * the populations' own create calls, which this run rests on.)
 */
class PedServiceTest {

	static class Model extends PedWalkTest.Walkway {
		private static final long serialVersionUID = 1L;

		final List<Double> queued = new ArrayList<>();
		final List<Double> leftQueue = new ArrayList<>();
		final List<Double> begun = new ArrayList<>();
		final List<Double> ended = new ArrayList<>();

		ServiceWLine<ServicePoint<QueuePath>> services;
		PedService<Agent> service;

		Model(Engine engine) {
			super(engine);
			source = walkingSource(engine, 1, Double.NaN);
			service = new PedService<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public double delayTime(ServiceUnit unit, Agent ped) {
					return 5;
				}

				@Override
				public void onEnterQueue(QueueUnit queue, Agent ped) {
					queued.add(time());
				}

				@Override
				public void onExitQueue(QueueUnit queue, Agent ped) {
					leftQueue.add(time());
				}

				@Override
				public void onBeginService(ServiceUnit unit, Agent ped) {
					begun.add(time());
				}

				@Override
				public void onEndService(ServiceUnit unit, Agent ped) {
					ended.add(time());
				}
			};
			sink = new PedSink<Agent>(engine, this, null);
		}

		@Override
		GroundMarkup[] markups() {
			startLine = line(0);
			// the service point at (150, 20) pixels, its queue from (60, 20) up to its head at (140, 20)
			services = new ServiceWLine<>(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, ServiceWLineType.SERVICE_TYPE_POINT, false,
					List.of(new ServicePoint<QueuePath>(150, 20, 0)).toArray(new ServicePoint[0]),
					new QueuePath[] { new QueuePath(new MarkupSegmentLine(60, 20, 0, 140, 20, 0)) }, new QueuePath[0],
					ServiceQueueChoicePolicy.SERVICE_QUEUE_CLOSEST_STRICT, false, Color.RED, Color.GRAY, Color.GRAY);
			return new GroundMarkup[] { startLine, services };
		}

		@Override
		void createBlocks() {
			setUpSource(3);
			service.setParametersToDefaultValues();
			service.services = services;
			sink.setParametersToDefaultValues();
			createInLine(service, service.in, service.out);
		}

		@Override
		void startBlocks() {
			startInLine(service);
		}
	}

	@Test
	void servesOnePedestrianAtATimeFromItsQueue() throws Exception {
		Model root = PedWalkTest.Walkway.run(Model::new, 120);

		assertEquals(3, root.sink.countPeds());
		assertEquals(3, root.queued.size());
		assertEquals(3, root.begun.size());
		// all three queue (14 m from the source line) before the first service ends
		assertTrue(root.queued.get(2) < root.ended.get(0));
		assertEquals(3, root.leftQueue.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(root.begun.get(i) + 5, root.ended.get(i), 1e-9);
			if (i > 0) {
				// the next one walks the 1 m from the queue's head once the point is free
				double gap = root.begun.get(i) - root.ended.get(i - 1);
				assertTrue(gap >= 0.9 && gap < 2, "service " + i + " began " + gap + " s after the one before ended");
			}
		}
	}
}
