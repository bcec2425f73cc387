package networks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.Network;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.PathDrawingType;
import com.miremex.engine.markup.PointNode;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.awt.Color;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A network of nodes and paths built in an agent the way generated code builds it (agent classes may
 * not stand in the engine's package).
 */
class NetworkTest {

	/** The agent whose space holds the network; its presentation is the space's top-level group. */
	static class Space extends Agent {
		private static final long serialVersionUID = 1L;

		final ShapeTopLevelPresentationGroup presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, new Object[0]);

		Space(Engine engine) {
			super(engine, null, null);
		}

		@Override
		public Object getPersistentShape(int shape) {
			return shape == 0 ? presentation : super.getPersistentShape(shape);
		}
	}

	/**
	 * An engine without an experiment: creating one through a custom experiment needs a licensed
	 * edition.
	 */
	private static Engine newEngine() {
		return new Engine();
	}

	/** An agent moving in the space. */
	static class Walker extends Agent {
		private static final long serialVersionUID = 1L;

		Walker(Engine engine, Agent owner) {
			super(engine, owner, null);
		}
	}

	private static PointNode node(Agent space, double x, double y) {
		return new PointNode(space, ShapeDrawMode.SHAPE_DRAW_2D3D, true, x, y, 0);
	}

	private static Path path(Agent space, Node from, Node to, double... xy) {
		MarkupSegmentLine[] segments = new MarkupSegmentLine[xy.length / 2 - 1];
		for (int i = 0; i < segments.length; i++) {
			segments[i] = new MarkupSegmentLine(xy[2 * i], xy[2 * i + 1], 0, xy[2 * i + 2], xy[2 * i + 3], 0);
		}
		return new Path(space, ShapeDrawMode.SHAPE_DRAW_2D3D, true, true, PathDrawingType.PATH_LINE, Color.GRAY, 1, from, to, segments);
	}

	@Test
	void shortestRouteFollowsThePaths() {
		Engine engine = newEngine();
		Space space = new Space(engine);
		// a-b-c along the x axis, and a longer way a-d-c over (100, 100)
		PointNode a = node(space, 0, 0), b = node(space, 100, 0), c = node(space, 200, 0), d = node(space, 100, 100);
		Path ab = path(space, a, b, 0, 0, 100, 0);
		Path bc = path(space, b, c, 100, 0, 200, 0);
		Path ad = path(space, a, d, 0, 0, 0, 100, 100, 100);
		Path dc = path(space, d, c, 100, 100, 200, 0);
		Network network = new Network(space, "network", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, false, a, b, c, d, ab, bc, ad, dc);

		assertEquals(200, network.getDistance(a, c, null), 1e-9);
		assertEquals(200, network.getDistance(d, a, null), 1e-9);
		assertEquals(100 + Math.hypot(100, 100), network.getDistance(b, d, null), 1e-9);

		// an agent in the space sets out from a to c at 10 m/s: it goes the 200 along a-b-c, not the
		// longer way over d (the engine itself runs models only under a licence, so the test stops at
		// the planned move)
		Walker walker = new Walker(engine, space);
		walker.setNetworkNode(a);
		walker.setSpeed(10);
		walker.moveTo(c);
		assertEquals(true, walker.isMoving());
		assertEquals(network.getDistance(a, c, null, LengthUnits.METER) / 10, walker.timeToArrival(), 1e-9);
		assertEquals(200, walker.getTargetX(), 1e-6);
	}

	@Test
	void pathsListsEveryPathBeforeInitialization() {
		Space space = new Space(newEngine());
		PointNode a = node(space, 0, 0), b = node(space, 100, 0), c = node(space, 200, 0);
		Path ab = path(space, a, b, 0, 0, 100, 0);
		Path bc = path(space, b, c, 100, 0, 200, 0);
		Network network = new Network(space, "network", ShapeDrawMode.SHAPE_DRAW_2D3D, 0);
		network.addAll(a, b, c, ab, bc);

		assertEquals(List.of(ab, bc), network.paths());
	}
}
