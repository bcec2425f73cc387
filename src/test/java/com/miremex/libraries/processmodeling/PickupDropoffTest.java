/*
 * Joins two arrival streams. Parts pile up in a Queue that feeds the Pickup's side port, while
 * containers enter its main port, take parts, pass a shared Delay and split at the Dropoff into a
 * container Sink and a part Sink. The queue's onEnter hook and the part Sink record the order and
 * times, so the test can compare the order in which parts went in with the order in which they
 * came out.
 */
package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;

/**
 * Parts wait in a Queue at a Pickup's inPickup port; containers (at 5 and 10 s) pick up two
 * each, spend 1 s in a Delay and drop all at a Dropoff: the parts leave in their order, two with
 * each container.
 */
class PickupDropoffTest {

	static class Model extends FlowModel {
		private static final long serialVersionUID = 1L;

		final List<Agent> parts = new ArrayList<>();
		final List<Agent> dropped = new ArrayList<>();
		final List<Double> dropTimes = new ArrayList<>();
		final List<Double> containerTimes = new ArrayList<>();

		/**
		 * Parts arrive every second, four in all, at 1 to 4 s, so each container finds at least
		 * two parts waiting.
		 */
		Source<Agent> partSource = timedSource(getEngine(), 1);
		Queue<Agent> parked = new Queue<Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onEnter(Agent agent) {
				parts.add(agent);
			}
		};
		/**
		 * Containers arrive every 5 s, two in all. At 5 s parts 1 and 2 are waiting and at 10 s
		 * parts 3 and 4, so after the 1 s ride the drops come at 6 and 11 s.
		 */
		Source<Agent> containerSource = timedSource(getEngine(), 5);
		Pickup<Agent, Agent> pickup = new Pickup<Agent, Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public int quantity(Agent container) {
				return 2;
			}
		};
		Delay<Agent> ride = fixedDelay(getEngine(), 1);
		Dropoff<Agent, Agent> dropoff = new Dropoff<Agent, Agent>(getEngine(), this, null);
		Sink<Agent> containerSink = sink(getEngine(), agent -> containerTimes.add(time()));
		Sink<Agent> partSink = sink(getEngine(), agent -> {
			dropped.add(agent);
			dropTimes.add(time());
		});

		Model(Engine engine) {
			super(engine);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setUpTimedSource(partSource, 4);
			setUpTimedSource(containerSource, 2);
			setDefaults(parked, pickup, ride, dropoff, containerSink, partSink);
			parked.capacity = 10;
			pickup.pickupType = Pickup.QUANTITY;
			dropoff.dropoffType = Dropoff.ALL;
			// With no room limit, a container rides as soon as it has its parts, so each drop time
			// is its pickup time plus exactly 1 s.
			ride.maximumCapacity = true;
			createAll(partSource, parked, containerSource, pickup, ride, dropoff, containerSink, partSink);
			partSource.out.connect(parked.in);
			parked.out.connect(pickup.inPickup);
			containerSource.out.connect(pickup.in);
			pickup.out.connect(ride.in);
			ride.out.connect(dropoff.in);
			dropoff.out.connect(containerSink.in);
			dropoff.outDropoff.connect(partSink.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(partSource, parked, containerSource, pickup, ride, dropoff, containerSink, partSink);
		}
	}

	@Test
	void eachContainerCarriesTwoPartsToTheDropoff() throws Exception {
		Model root = FlowModel.run(Model::new);

		assertEquals(List.of(6.0, 11.0), root.containerTimes);
		assertEquals(List.of(6.0, 6.0, 11.0, 11.0), root.dropTimes);
		assertEquals(root.parts, root.dropped);
		assertEquals(0, root.parked.size());
	}
}
