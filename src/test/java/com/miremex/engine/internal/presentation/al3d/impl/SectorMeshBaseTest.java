package com.miremex.engine.internal.presentation.al3d.impl;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.Test;

import com.miremex.engine.internal.scene.ArcRenderParams;
import com.miremex.engine.presentation.Texture;
import com.miremex.engine.presentation.UtilitiesColor;

/**
 * An oval of radii 10 and 8, 5 high, in 16 segments, with a ring of half width 1 around a hole.
 */
class SectorMeshBaseTest {

	private static final TextureResolver textures = new TextureResolver(null) {
		@Override
		TextureInfo getTextureEntry(Texture texture) {
			return defaultEntry;
		}
	};

	@Test
	void aPlainFillBuiltAfterATexturedRingNeedsNoLineTexture() {
		SectorMeshBase sector = new SectorMeshBase();
		sector.buildFromArc(new ArcRenderParams(null, UtilitiesColor.grassTexture, 1, 5, 10, 8, 16), textures);
		// the line keeps its colour but has no width now
		assertDoesNotThrow(() -> sector.buildFromArc(new ArcRenderParams(Color.GRAY, Color.RED, 0, 5, 10, 8, 16), textures));
	}

	@Test
	void aTexturedFillInsideAPlainRingRunsAlongItsInnerEdge() {
		SectorMeshBase sector = new SectorMeshBase();
		sector.buildFromArc(new ArcRenderParams(UtilitiesColor.grassTexture, Color.RED, 1, 5, 10, 8, 16), textures);
		// u of the fill wall's top vertex grows from the first slice to the second
		assertTrue(sector.outerTexCoords[0][4] > sector.outerTexCoords[0][0]);
	}
}
