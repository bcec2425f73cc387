package spaces;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.gis.TileURLProviderImpl;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeGISMap;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import com.bbn.openmap.proj.Mercator;

import org.junit.jupiter.api.Test;

/**
 * An agent in the GIS space of its environment (a map) moves straight to a place on the earth at
 * its speed while the engine runs (behind its licence gate), and arrives there.
 */
class GISArrivalTest {

	static class World extends Agent {
		private static final long serialVersionUID = 1L;

		final ShapeTopLevelPresentationGroup presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, new Object[0]);
		Traveller traveller;
		double distance;

		World(Engine engine) {
			super(engine, null, null);
		}

		@Override
		public Object getPersistentShape(int shape) {
			return shape == 0 ? presentation : super.getPersistentShape(shape);
		}

		@Override
		public void onStartup() {
			super.onStartup();
			setupSpace(new ShapeGISMap(this, ShapeDrawMode.SHAPE_DRAW_2D, false, Mercator.class, 0, 0, 600, 400, "", null,
					52.0, 13.0, 1.0 / 200000, null, null, false, new TileURLProviderImpl("none", "http://localhost/{z}/{x}/{y}.png"),
					ShapeGISMap.STRAIGHT, 0, false));
			traveller = new Traveller(getEngine(), this);
			traveller.setEnvironment(this);
			traveller.jumpTo(52.0, 13.0);
			traveller.setSpeed(10);
			distance = traveller.distanceTo(52.01, 13.0, LengthUnits.METER);
			traveller.moveToStraight(52.01, 13.0);
		}
	}

	static class Traveller extends Agent {
		private static final long serialVersionUID = 1L;

		double arrivedAt = -1, latitude, longitude;

		Traveller(Engine engine, Agent owner) {
			super(engine, owner, null);
		}

		@Override
		public void onArrival() {
			arrivedAt = time();
			latitude = getLatitude();
			longitude = getLongitude();
		}
	}

	@Test
	void arrivesAtThePlaceAfterItsDistanceOnTheEarthAtItsSpeed() throws Exception {
		World world = ContinuousSpaceArrivalTest.run(World::new, 1000);

		// 0.01 degrees of latitude: about 1112 m along the great circle
		assertEquals(1112, world.distance, 1);
		assertEquals(world.distance / 10, world.traveller.arrivedAt, 1e-6);
		assertEquals(52.01, world.traveller.latitude, 1e-9);
		assertEquals(13.0, world.traveller.longitude, 1e-9);
	}
}
