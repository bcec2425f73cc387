package com.miremex.engine.internal.presentation.al3d.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.internal.sync.ConveyorChange;
import com.miremex.engine.internal.sync.PathChange;
import com.miremex.engine.internal.sync.SyncAction;
import com.miremex.engine.markup.BulkConveyorBelt;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.PathDrawingType;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;
import com.miremex.engine.presentation.UtilitiesColor;

/**
 * An L-shaped path and bulk conveyor belt 4 wide, 20 along x and then 30 along y (y is -y in 3D), as
 * the engine first sends them: each becomes a flat band 2 to each side of its curve.
 */
class PathShapeTest {

	/** The change of the given kind that the shape's first drawing commands become. */
	private static <T> T change(Object shape, Class<T> kind) throws Exception {
		for (SyncAction a : ModelSceneTest.firstSend(shape, "createElements").actions)
			if (kind.isInstance(a))
				return kind.cast(a);
		throw new AssertionError(kind.getSimpleName());
	}

	/** Checks that the band's vertices lie flat and near the centre line; gives the lowest x and y and the widest reach. */
	private static double[] band(TriangleStripShape buffer) {
		double[] e = { Double.MAX_VALUE, Double.MAX_VALUE, 0 };
		for (int i = 0; i < buffer.vertices.length; i += 3) {
			float x = buffer.vertices[i], y = buffer.vertices[i + 1], z = buffer.vertices[i + 2];
			double fromLine = Math.min(Math.hypot(x - Math.max(0, Math.min(20, x)), y), Math.hypot(x - 20, y - Math.max(-30, Math.min(0, y))));
			assertTrue(fromLine <= 2 + 1e-4, "vertex " + x + ", " + y);
			assertEquals(0, z, "z");
			e[0] = Math.min(e[0], x);
			e[1] = Math.min(e[1], y);
			e[2] = Math.max(e[2], fromLine);
		}
		return e;
	}

	@Test
	void aPathAndAConveyorBeltAreBandsAlongTheirCurves() throws Exception {
		Agent agent = new Agent(new Engine(), null, null) {
			private static final long serialVersionUID = 1L;
		};
		Path model = new Path(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, false, PathDrawingType.PATH_LINE, Color.GRAY, 4, null, null,
				new MarkupSegmentLine(0, 0, 0, 20, 0, 0), new MarkupSegmentLine(20, 0, 0, 20, 30, 0));
		PathShape path = new PathShape();
		path.update(change(model, PathChange.class), null);
		double[] e = band(path.extraBuffers.get(0));
		assertEquals(0, e[0], 1e-4);
		assertEquals(-30, e[1], 1e-4);
		assertEquals(2, e[2], 1e-4);

		BulkConveyorBelt bulk = new BulkConveyorBelt(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 4, Color.GRAY,
				new MarkupSegmentLine(0, 0, 0, 20, 0, 0), new MarkupSegmentLine(20, 0, 0, 20, 30, 0));
		ConveyorBeltShape belt = new ConveyorBeltShape();
		belt.update(change(bulk, ConveyorChange.class), null);
		assertEquals(2, band(belt.extraBuffers.get(0))[2], 1e-4);
	}

	/** A textured path of one segment gets a second one: its band's texture coordinates grow with it. */
	@Test
	void aTexturedPathGetsLonger() throws Exception {
		Agent agent = new Agent(new Engine(), null, null) {
			private static final long serialVersionUID = 1L;
		};
		TextureResolver textures = new TextureResolver(null) {
			@Override
			TextureInfo getTextureEntry(Texture texture) {
				return defaultEntry;
			}
		};
		PathShape path = new PathShape();
		path.update(change(new Path(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, false, PathDrawingType.PATH_LINE,
				UtilitiesColor.grassTexture, 4, null, null, new MarkupSegmentLine(0, 0, 0, 20, 0, 0)), PathChange.class), textures);
		path.update(change(new Path(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, false, PathDrawingType.PATH_LINE,
				UtilitiesColor.grassTexture, 4, null, null,
				new MarkupSegmentLine(0, 0, 0, 20, 0, 0), new MarkupSegmentLine(20, 0, 0, 20, 30, 0)), PathChange.class), textures);
		TriangleStripShape band = path.extraBuffers.get(0);
		assertEquals(2 * band.vertexCount, band.textureCoords[0].length);
	}
}
