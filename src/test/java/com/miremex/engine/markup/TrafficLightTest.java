/*
 * Drives a traffic light through its phases, with a test controller standing in for the road
 * library. The light has two stop lines, a signal for each stop line in each phase, and durations
 * computed per phase index. It joins a road network, the network initializes, and only after that
 * is the delegate set. turnOn, switchToNextPhase and turnOff on the light are carried out by the
 * controller, which writes the phase index back. The light then reports signals, durations and
 * each phase change.
 */
package com.miremex.engine.markup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A traffic light of a road network, written as the code generator writes one (an anonymous
 * subclass computing its phase durations and told of phase changes), shows each of its stop lines
 * the signal of the current phase; the road library's controller switches the phases.
 */
class TrafficLightTest {

	/** The road library's side: switches the phases it is asked to. */
	static class Controller implements TrafficLightDelegate {
		private static final long serialVersionUID = 1L;
		final TrafficLight<?> light;
		int phase = -1;

		Controller(TrafficLight<?> light) {
			this.light = light;
		}

		@Override
		public void turnOn(double initTime) {
			phase = 0;
			light.setCurrentPhaseIndex(0);
		}

		@Override
		public void turnOff() {
			phase = -1;
			light.setCurrentPhaseIndex(-1);
		}

		@Override
		public void switchToNextPhase() {
			// Wraps around: with two phases, index 1 steps back to 0, which the recorded changes
			// 0, 1, 0 confirm.
			phase = (phase + 1) % light.getPhasesNumber();
			light.setCurrentPhaseIndex(phase);
		}

		@Override
		public int getCurrentPhaseIndex() {
			return phase;
		}

		@Override
		public double getCurrentPhaseElapsedTime() {
			return 0;
		}
	}

	@Test
	void stopLinesSeeTheSignalOfTheCurrentPhase() {
		Engine engine = new Engine();
		// With minutes as the model time unit, the 90-second first phase reads 1.5 in model time.
		engine.setTimeUnit(TimeUnits.MINUTE);
		Agent owner = new Agent(engine, null, null) {
			private static final long serialVersionUID = 1L;
		};
		StopLine north = new StopLine(), east = new StopLine();
		List<Integer> changes = new ArrayList<>();
		// The durations asserted below match calcPhaseDurationInSeconds, not this array of zeros.
		TrafficLight<StopLine> light = new TrafficLight<StopLine>(new StopLine[] { north, east }, new double[2],
				new TrafficLightSignal[][] {
						{ TrafficLightSignal.SIGNAL_GREEN, TrafficLightSignal.SIGNAL_RED },
						{ TrafficLightSignal.SIGNAL_RED, TrafficLightSignal.SIGNAL_GREEN } }) {
			private static final long serialVersionUID = 1L;

			@Override
			public double calcPhaseDurationInSeconds(int index) {
				return index == 0 ? 90 : 30;
			}

			@Override
			public void onPhaseChanged(int currentPhaseIndex) {
				changes.add(currentPhaseIndex);
			}
		};
		RoadNetwork network = new RoadNetwork(owner, "roads", ShapeDrawMode.SHAPE_DRAW_2D);
		network.add(light);
		network.initialize();
		light.setDelegate(new Controller(light));

		assertFalse(light.isOn());
		// Before turnOn no phase is current, so a stop line has no signal.
		assertNull(light.getCurrentSignal(north));
		assertEquals(TrafficLightType.STOP_LINE, light.getType());

		light.turnOn();
		assertEquals(TrafficLightSignal.SIGNAL_GREEN, light.getCurrentSignal(north));
		assertEquals(TrafficLightSignal.SIGNAL_RED, light.getCurrentSignal(east));
		assertEquals(1.5, light.getCurrentPhaseDuration(), 1e-12); // 90 s in model minutes

		light.switchToNextPhase();
		assertEquals(TrafficLightSignal.SIGNAL_RED, light.getCurrentSignal(north));
		assertEquals(TrafficLightSignal.SIGNAL_GREEN, light.getCurrentSignal(east));
		assertEquals(30, light.getCurrentPhaseDuration(TimeUnits.SECOND), 1e-12);

		light.switchToNextPhase();
		light.turnOff();
		assertEquals(-1, light.getCurrentPhaseIndex());
		assertEquals(List.of(0, 1, 0, -1), changes);
		assertEquals(List.of(light), network.getTrafficLights());
	}
}
