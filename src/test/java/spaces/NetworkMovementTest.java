package spaces;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.Network;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.PathDrawingType;
import com.miremex.engine.markup.PointNode;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/**
 * An agent in continuous space moves to a node of a network of nodes and paths, along the shortest
 * route (A-B-C, 200 pixels, rather than A-D-C, about 262), at its speed, behind the licence gate.
 */
class NetworkMovementTest {

	static class Space extends ContinuousSpaceArrivalTest.Environment {
		private static final long serialVersionUID = 1L;

		Space(Engine engine) {
			super(engine);
		}

		Path path(PointNode from, PointNode to) {
			return new Path(this, ShapeDrawMode.SHAPE_DRAW_2D, true, true, PathDrawingType.PATH_LINE, Color.black, 1, from, to,
					new MarkupSegmentLine(from.getX(), from.getY(), 0, to.getX(), to.getY(), 0));
		}

		@Override
		public void onStartup() {
			super.onStartup();
			setupSpace(500, 500);
			PointNode a = new PointNode(this, ShapeDrawMode.SHAPE_DRAW_2D, false, 0, 0, 0);
			PointNode b = new PointNode(this, ShapeDrawMode.SHAPE_DRAW_2D, false, 100, 0, 0);
			PointNode c = new PointNode(this, ShapeDrawMode.SHAPE_DRAW_2D, false, 100, 100, 0);
			PointNode d = new PointNode(this, ShapeDrawMode.SHAPE_DRAW_2D, false, 0, 150, 0);
			new Network(this, "network", ShapeDrawMode.SHAPE_DRAW_2D, 0, true, false,
					a, b, c, d, path(a, d), path(d, c), path(a, b), path(b, c));
			mover = new ContinuousSpaceArrivalTest.Mover(getEngine(), this);
			mover.setEnvironment(this);
			mover.jumpTo(a);
			mover.setSpeed(10);
			mover.moveTo(c);
		}
	}

	@Test
	void arrivesAtTheNodeAlongTheShortestRoute() throws Exception {
		Space space = ContinuousSpaceArrivalTest.run(Space::new, 100);

		// 200 pixels, 20 m at 10 pixels per metre, at 10 m/s
		assertEquals(2, space.mover.arrivedAt, 1e-9);
		assertEquals(100, space.mover.x, 1e-6);
		assertEquals(100, space.mover.y, 1e-6);
	}
}
