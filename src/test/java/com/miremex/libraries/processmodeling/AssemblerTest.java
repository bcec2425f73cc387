package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;

/**
 * Parts from two Sources into an Assembler taking 2 of the first and 1 of the second for each
 * product, 1 s to assemble, then a Sink: first parts at 1..4 s, second ones at 2 and 4 s give
 * products at 3 and 5 s, and the parts are gone.
 */
class AssemblerTest {

	static class Model extends FlowModel {
		private static final long serialVersionUID = 1L;

		final List<Double> productTimes = new ArrayList<>();

		Source<Agent> first = timedSource(getEngine(), 1);
		Source<Agent> second = timedSource(getEngine(), 2);
		Assembler<Agent, Agent, Agent, Agent, Agent, Agent> assembler = new Assembler<Agent, Agent, Agent, Agent, Agent, Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public double delayTime(Agent entity) {
				return 1;
			}
		};
		Sink<Agent> sink = sink(getEngine(), agent -> productTimes.add(time()));

		Model(Engine engine) {
			super(engine);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setUpTimedSource(first, 4);
			setUpTimedSource(second, 2);
			setDefaults(assembler, sink);
			assembler.quantity1 = 2;
			createAll(first, second, assembler, sink);
			first.out.connect(assembler.in1);
			second.out.connect(assembler.in2);
			assembler.out.connect(sink.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(first, second, assembler, sink);
		}
	}

	@Test
	void twoFirstPartsAndOneSecondMakeAProduct() throws Exception {
		Model root = FlowModel.run(Model::new);

		assertEquals(List.of(3.0, 5.0), root.productTimes);
		assertEquals(4, root.first.count());
		assertEquals(2, root.second.count());
	}
}
