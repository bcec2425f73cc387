package quickstart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.BehindTheGate;
import com.miremex.engine.Engine;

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
}
