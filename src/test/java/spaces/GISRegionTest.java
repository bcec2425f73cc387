package spaces;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.gis.TileURLProviderImpl;
import com.miremex.engine.markup.GISRegion;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeGISMap;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import com.bbn.openmap.proj.Mercator;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/**
 * A square region of 0.01 degrees on a map (not drawn), from (52.0, 13.0) to (52.01, 13.01).
 */
class GISRegionTest {

	static class World extends Agent {
		private static final long serialVersionUID = 1L;

		final ShapeTopLevelPresentationGroup presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, new Object[0]);

		World(Engine engine) {
			super(engine, null, null);
		}

		@Override
		public Object getPersistentShape(int shape) {
			return shape == 0 ? presentation : super.getPersistentShape(shape);
		}
	}

	@Test
	void nearestPointOfTheRegionIsAtItsDistanceOnTheEarth() {
		World world = new World(new Engine());
		ShapeGISMap map = new ShapeGISMap(world, ShapeDrawMode.SHAPE_DRAW_2D, false, Mercator.class, 0, 0, 600, 400, "", null,
				52.0, 13.0, 1.0 / 200000, null, null, false, new TileURLProviderImpl("none", "http://localhost/{z}/{x}/{y}.png"),
				ShapeGISMap.STRAIGHT, 0, false);
		GISRegion region = new GISRegion(map, false, new double[] { 52.0, 13.0, 52.0, 13.01, 52.01, 13.01, 52.01, 13.0 },
				Color.GRAY, Color.BLACK, 1, LineStyle.LINE_STYLE_SOLID, "square", 0);

		// 0.01 degrees of latitude north of the region: about 1113 m on the earth
		assertEquals(1113, region.getNearestPoint(52.02, 13.005, null), 2);
	}
}
