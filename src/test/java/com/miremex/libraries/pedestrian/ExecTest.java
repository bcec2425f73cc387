package com.miremex.libraries.pedestrian;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.TimeUnits;

/**
 * The pedestrian library's edition check stays in force: without a licence the engine's run-time
 * options have no licence level, and the settings block refuses both its startup and each step of
 * the pedestrian algorithm.
 */
class ExecTest {

	static class Model extends Agent {
		private static final long serialVersionUID = 1L;

		final PedSettings settings;

		Model(Engine engine) {
			super(engine, null, null);
			settings = new PedSettings(engine, this, null);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			settings.setParametersToDefaultValues();
			settings.create();
		}
	}

	private static void assertRefused(Runnable action) {
		IllegalStateException refusal = assertThrows(IllegalStateException.class, action::run);
		assertTrue(refusal.getCause() instanceof Exec.ExecException);
		assertEquals(Messages.ModelCheckError.ERROR_NOT_AVAILABLE, ((Exec.ExecException) refusal.getCause()).getError());
	}

	@Test
	void withoutALicenceThePedestrianSettingsRefuseToStartAndToStep() {
		Engine engine = new Engine();
		engine.setTimeUnit(TimeUnits.SECOND);
		Model root = new Model(engine);
		root.create();

		assertRefused(root.settings::start);
		assertRefused(() -> root.settings.executeActionOf(root.settings.stepEvent));
	}
}
