package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentGIS;

/**
 * Source, Batch of two, Sink: four arrivals, one a second, leave as two batches, each when its
 * second member arrives; the batches are the agents the Batch's newBatch makes.
 */
class BatchTest {

	static class Model extends FlowModel {
		private static final long serialVersionUID = 1L;

		final List<Double> batchTimes = new ArrayList<>();
		final List<Agent> made = new ArrayList<>();
		final List<Agent> sunk = new ArrayList<>();
		int added;

		Source<Agent> source;
		Batch<Agent, Agent> batch;
		Sink<Agent> sink;

		Model(Engine engine) {
			super(engine);
			source = timedSource(engine, 1);
			batch = new Batch<Agent, Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public void onAdd(Agent agent, Agent b) {
					added++;
				}

				@Override
				public Agent newBatch() {
					Agent b = new Agent();
					made.add(b);
					return b;
				}
			};
			sink = sink(engine, agent -> {
				batchTimes.add(time());
				sunk.add(agent);
			});
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setUpTimedSource(source, 4);
			batch.setParametersToDefaultValues();
			batch.batchSize = 2;
			sink.setParametersToDefaultValues();
			createAll(source, batch, sink);
			source.out.connect(batch.in);
			batch.out.connect(sink.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(source, batch, sink);
		}
	}

	/**
	 * Source of two, Batch of two placed at a latitude and longitude, Sink: the batch is placed
	 * where the Batch's location functions say.
	 */
	static class LatLonModel extends FlowModel {
		private static final long serialVersionUID = 1L;

		final List<String> places = new ArrayList<>();

		Source<Agent> source = timedSource(getEngine(), 1);
		Batch<Agent, Agent> batch = new Batch<Agent, Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public double locationLatitude(Agent b) {
				return 52;
			}

			@Override
			public double locationLongitude(Agent b) {
				return 13;
			}

			@Override
			public Agent newBatch() {
				Agent b = new Agent();
				// in the GIS space at once: this root has no map to give it one
				b.ext(ExtAgentGIS.class);
				return b;
			}
		};
		Sink<Agent> sink = sink(getEngine(), b -> places.add(b.getLatitude() + " " + b.getLongitude()));

		LatLonModel(Engine engine) {
			super(engine);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setUpTimedSource(source, 2);
			setDefaults(batch, sink);
			batch.batchSize = 2;
			batch.locationType = Batch.LOCATION_LATLON;
			createAll(source, batch, sink);
			source.out.connect(batch.in);
			batch.out.connect(sink.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(source, batch, sink);
		}
	}

	@Test
	void aBatchIsPlacedAtTheLatitudeAndLongitudeItsLocationFunctionsGive() throws Exception {
		LatLonModel root = FlowModel.run(LatLonModel::new);

		assertEquals(List.of("52.0 13.0"), root.places);
	}

	@Test
	void aBatchLeavesWhenItIsFull() throws Exception {
		Model root = FlowModel.run(Model::new);

		assertEquals(List.of(2.0, 4.0), root.batchTimes);
		assertEquals(4, root.added);
		assertEquals(root.made, root.sunk);
		assertEquals(0, root.batch.size());
	}
}
