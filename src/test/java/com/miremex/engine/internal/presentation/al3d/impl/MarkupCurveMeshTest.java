/*
 * Sets a textured curve's geometry and texture coordinates, then sets longer geometry and textures
 * it again. The test passes when that second texture call runs without an exception.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.engine.internal.params.CurveParams;
import com.miremex.engine.markup.CircularCurveImpl;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.presentation.Texture;
import com.miremex.engine.presentation.UtilitiesColor;

/**
 * A textured markup curve 10 wide and 20 high takes new texture coordinates after it grew from one
 * line to two.
 */
class MarkupCurveMeshTest {

	private static CurveParams curve(MarkupSegment... segments) {
		return new CurveParams(new CircularCurveImpl(List.of(segments)), 10, 20, true);
	}

	@Test
	void aTexturedCurveIsTexturedAgainAfterItGrew() {
		// Built with null, this resolver returns defaultEntry for every texture, so nothing is
		// looked up.
		TextureResolver textures = new TextureResolver(null) {
			@Override
			TextureInfo getTextureEntry(Texture texture) {
				return defaultEntry;
			}
		};
		MarkupCurveMesh mesh = new MarkupCurveMesh();
		mesh.setGeometry(curve(new MarkupSegmentLine(0, 0, 0, 10, 0, 0)));
		mesh.updateTextureCoords(UtilitiesColor.grassTexture, textures);
		// The new curve keeps the first line and adds one from (10, 0) to (10, 10), so the mesh
		// now holds more segments than when it was first textured.
		mesh.setGeometry(curve(new MarkupSegmentLine(0, 0, 0, 10, 0, 0), new MarkupSegmentLine(10, 0, 0, 10, 10, 0)));
		assertDoesNotThrow(() -> mesh.updateTextureCoords(UtilitiesColor.grassTexture, textures));
	}
}
