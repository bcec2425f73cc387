package com.miremex.engine.internal.presentation.al3d.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.internal.drawing.RendererFactory;

import org.junit.jupiter.api.Test;

class ModelFactoryTest {

	/**
	 * Loading the renderer's class registers its factory with the engine, and a panel's 3D world
	 * asks that factory for its presenter. The presenter checks for the libraries it needs by
	 * names the code hides, so here it is refused, and the engine drops the factory.
	 */
	@Test
	void theRendererRegistersWhenItsClassLoadsAndTheEngineAsksItForAPresenter() throws Exception {
		Class.forName(ModelFactory.class.getName());
		assertTrue(RendererFactory.isAvailable());

		assertThrows(RuntimeException.class, () -> RendererFactory.create(false));
		assertFalse(RendererFactory.isAvailable());
	}
}
