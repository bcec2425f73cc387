package com.miremex.engine.internal.presentation.al3d.impl;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import org.junit.jupiter.api.Test;

import com.miremex.engine.internal.y.ArrowLineParams;
import com.miremex.engine.presentation.LineArrowStyle;
import com.miremex.engine.presentation.Texture;
import com.miremex.engine.presentation.UtilitiesColor;

/**
 * A textured line 10 long and 1 wide along x, drawn first without arrow heads and then with a filled
 * head at each end.
 */
class ArrowLineShapeTest {

	private static ArrowLineParams line(LineArrowStyle heads) {
		return new ArrowLineParams(0, 0, 0, 10, 0, 0, 1, 1, UtilitiesColor.grassTexture,
				heads, 0, 0, 0, heads, 0, 0, 1);
	}

	@Test
	void aTexturedLineGetsArrowHeadsLater() {
		TextureResolver textures = new TextureResolver(null) {
			@Override
			TextureInfo getTextureEntry(Texture texture) {
				return defaultEntry;
			}
		};
		ArrowLineShape shape = new ArrowLineShape();
		shape.rebuild(line(LineArrowStyle.ARROW_NONE), textures);
		assertDoesNotThrow(() -> shape.rebuild(line(LineArrowStyle.ARROW_FILLED), textures));
	}
}
