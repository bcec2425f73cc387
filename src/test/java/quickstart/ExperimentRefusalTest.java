package quickstart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Engine;
import com.miremex.engine.ExperimentCompareRuns;
import com.miremex.engine.ExperimentCustom;
import com.miremex.engine.internal.UiMessages;

/**
 * Without a licence the experiments that run a model on an engine of their own stay refused: a
 * custom experiment gets no engine from {@code createEngine}, and a compare-runs experiment can't be
 * made.
 */
class ExperimentRefusalTest {

	public static class Custom extends ExperimentCustom {
		private static final long serialVersionUID = 1L;

		public Custom() {
			super(null);
		}

		@Override
		public void run() {
			Engine engine = createEngine();
			Main root = new Main(engine, null, null);
			engine.start(root);
			engine.runFast();
		}
	}

	public static class CompareRuns extends ExperimentCompareRuns<Main> {
		private static final long serialVersionUID = 1L;

		@Override
		public Main createRoot(Engine engine) {
			return new Main(engine, null, null);
		}

		@Override
		public void setupRootParameters(Main root, boolean loadedFromSnapshot) {
		}
	}

	@Test
	void customExperimentGetsNoEngine() {
		RuntimeException e = assertThrows(RuntimeException.class, () -> new Custom().run());
		assertEquals(UiMessages.experimentNotAvailable, e.getMessage());
	}

	@Test
	void compareRunsIsRefused() {
		RuntimeException e = assertThrows(RuntimeException.class, CompareRuns::new);
		assertEquals(UiMessages.experimentNotAvailable, e.getMessage());
	}
}
