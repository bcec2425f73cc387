package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Engine;

/**
 * Settings asked for by the model before its own PMLSettings agent is made: that agent takes over
 * from the settings made on demand, and is the model's settings from then on.
 */
class PMLSettingsTest {

	static class Model extends FlowModel {
		private static final long serialVersionUID = 1L;

		PMLSettings onDemand, own, found;

		Model(Engine engine) {
			super(engine);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			onDemand = PMLSettings.getSettings_xjal(this);
			own = new PMLSettings(getEngine(), this, null);
			own.setParametersToDefaultValues();
			own.create();
			found = PMLSettings.getSettings_xjal(this);
		}
	}

	@Test
	void theModelsOwnSettingsTakeOverFromTheOnesMadeOnDemand() throws Exception {
		Model root = FlowModel.run(Model::new);

		assertNotSame(root.onDemand, root.own);
		assertSame(root.own, root.found);
	}
}
