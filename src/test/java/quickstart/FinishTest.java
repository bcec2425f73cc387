package quickstart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.BehindTheGate;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.TimeUnits;

/**
 * When a run reaches its stop time the engine finishes it by calling the root's doFinish once, the
 * hook by which generated agents finish the agents they embed.
 */
class FinishTest {

	@Test
	void rootFinishesOnceAtTheStopTime() throws Exception {
		Simulation ex = new Simulation();
		Engine engine = new Engine();
		ex.setupEngine(engine);
		List<Double> finished = new ArrayList<>();
		Main root = new Main(engine, null, null) {
			@Override
			public void doFinish() {
				super.doFinish();
				finished.add(time());
			}
		};
		BehindTheGate.run(engine, root);

		assertEquals(List.of(10.0), finished);
		assertEquals(Engine.FINISHED, engine.getState());
	}

	/** A root destroyed in one of its events ends the run; it is destroyed once, not again when the run finishes. */
	@Test
	void aRootDestroyedInAnEventIsDestroyedOnce() throws Exception {
		Engine engine = new Engine();
		engine.setTimeUnit(TimeUnits.SECOND);
		engine.setStopTime(10);
		List<Double> destroyed = new ArrayList<>();
		Agent root = new Agent(engine, null, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onStartup() {
				Agent self = this;
				new DynamicEvent(this, 2, TimeUnits.SECOND) {
					private static final long serialVersionUID = 1L;

					@Override
					public void execute() {
						super.execute();
						self.setDestroyed();
					}
				};
			}

			@Override
			public void onDestroy() {
				super.onDestroy();
				destroyed.add(time());
			}
		};
		BehindTheGate.run(engine, root);

		assertEquals(List.of(2.0), destroyed);
		assertEquals(Engine.FINISHED, engine.getState());
	}
}
