package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.BehindTheGate;
import com.miremex.engine.Engine;
import com.miremex.engine.TimeUnits;

/**
 * Source, SelectOutput by a condition, two Sinks: arrivals before 2.5 s leave by the true port,
 * later ones by the false port.
 */
class SelectOutputTest {

	static class Model extends Agent {
		private static final long serialVersionUID = 1L;

		final List<Double> trueTimes = new ArrayList<>();
		final List<Double> falseTimes = new ArrayList<>();

		Source<Agent> source;
		SelectOutput<Agent> select;
		Sink<Agent> sinkT;
		Sink<Agent> sinkF;

		Model(Engine engine) {
			super(engine, null, null);
			source = new Source<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public double interarrivalTime() {
					return 1;
				}
			};
			select = new SelectOutput<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean condition(Agent agent) {
					return time() < 2.5;
				}
			};
			sinkT = new Sink<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public void onEnter(Agent agent) {
					trueTimes.add(time());
				}
			};
			sinkF = new Sink<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public void onEnter(Agent agent) {
					falseTimes.add(time());
				}
			};
		}

		@Override
		public void doCreate() {
			super.doCreate();
			source.setParametersToDefaultValues();
			source.arrivalType = Source.ArrivalType.INTERARRIVAL_TIME;
			source.limitArrivals = true;
			source.maxArrivals = 4;
			select.setParametersToDefaultValues();
			select.conditionIsProbabilistic = false;
			sinkT.setParametersToDefaultValues();
			sinkF.setParametersToDefaultValues();
			source.create();
			select.create();
			sinkT.create();
			sinkF.create();
			source.out.connect(select.in);
			select.outT.connect(sinkT.in);
			select.outF.connect(sinkF.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			source.start();
			select.start();
			sinkT.start();
			sinkF.start();
		}
	}

	@Test
	void theConditionChoosesThePort() throws Exception {
		Engine engine = new Engine();
		engine.setTimeUnit(TimeUnits.SECOND);
		engine.setStopTime(100);
		Model root = new Model(engine);
		BehindTheGate.run(engine, root);

		assertEquals(List.of(1.0, 2.0), root.trueTimes);
		assertEquals(List.of(3.0, 4.0), root.falseTimes);
		assertEquals(2, root.select.countT());
		assertEquals(2, root.select.countF());
	}
}
