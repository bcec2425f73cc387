package com.miremex.engine.internal.presentation.al3d.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.engine.internal.scene.PointLightSettings;
import com.miremex.engine.internal.scene.SunAngles;

import java.awt.Color;
import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

class LightNodeTest {

	/** What the stand-in light was given (it has no getters of its own). */
	static Object given(Object light, String field) throws Exception {
		for (Class<?> c = light.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(field);
				f.setAccessible(true);
				return f.get(light);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(field);
	}

	/** A scene's lights hang in the group of their shape group, set up from their parameters. */
	@Test
	void lightsOfAGroupBecomeItsSceneGraphLights() throws Exception {
		TransformGroupNode group = new TransformGroupNode();

		PointLightNode lamp = new PointLightNode();
		lamp.setParent(group);
		lamp.applyParams(new PointLightSettings(Color.BLACK, Color.WHITE, Color.RED, false, true,
				10, 20, 30, 1, 0.5f, 0.25f));

		DirectionalLightNode sun = new DirectionalLightNode();
		sun.setParent(group);
		// the sun straight overhead
		sun.applyParams(new SunAngles(Color.BLACK, Color.WHITE, Color.WHITE, true, true, 1.0, Math.PI / 2));

		assertEquals(2, group.transformGroup.numChildren());
		assertSame(lamp.light, group.transformGroup.getChild(0));
		assertSame(sun.light, group.transformGroup.getChild(1));

		// the scene's y axis points the other way
		assertArrayEquals(new float[] { 10, -20, 30 }, (float[]) given(lamp.light, "position"));
		assertArrayEquals(new float[] { 1, 0.5f, 0.25f }, (float[]) given(lamp.light, "attenuation"));
		assertArrayEquals(new float[] { 1, 0, 0 }, (float[]) given(lamp.light, "specularColor"));
		assertArrayEquals(new float[] { 0, 0, 1 }, (float[]) given(sun.light, "direction"), 1e-6f);
		assertEquals(true, given(sun.light, "globalOnly"));

		// lights switched to no colors give black; removing the light takes it out of the group
		lamp.setUseColors(false);
		assertArrayEquals(new float[] { 0, 0, 0 }, (float[]) given(lamp.light, "specularColor"));
		lamp.setParent(null);
		assertEquals(1, group.transformGroup.numChildren());
	}
}
