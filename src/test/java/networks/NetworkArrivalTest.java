package networks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.Engine;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.Network;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.PathDrawingType;
import com.miremex.engine.markup.PointNode;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Color;

import org.junit.jupiter.api.Test;

import spaces.ContinuousSpaceArrivalTest;

/**
 * An agent travels along a network of nodes and paths while the engine runs (behind its licence
 * gate) and arrives at the target node.
 */
class NetworkArrivalTest {

	/** The root agent: its space holds the network and the walker (its mover), which sets out when it starts. */
	static class Space extends ContinuousSpaceArrivalTest.Environment {
		private static final long serialVersionUID = 1L;

		PointNode a, c;

		Space(Engine engine) {
			super(engine);
		}

		@Override
		public void onStartup() {
			super.onStartup();
			// a-b-c along the x axis (200), and a longer way a-d-c over (100, 100)
			a = node(0, 0);
			PointNode b = node(100, 0);
			c = node(200, 0);
			PointNode d = node(100, 100);
			new Network(this, "network", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, false, a, b, c, d,
					path(a, b, 0, 0, 100, 0), path(b, c, 100, 0, 200, 0),
					path(a, d, 0, 0, 0, 100, 100, 100), path(d, c, 100, 100, 200, 0));
			mover = new ContinuousSpaceArrivalTest.Mover(getEngine(), this);
			mover.setNetworkNode(a);
			mover.setSpeed(10);
			mover.moveTo(c);
		}

		private PointNode node(double x, double y) {
			return new PointNode(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, x, y, 0);
		}

		private Path path(Node from, Node to, double... xy) {
			MarkupSegmentLine[] segments = new MarkupSegmentLine[xy.length / 2 - 1];
			for (int i = 0; i < segments.length; i++) {
				segments[i] = new MarkupSegmentLine(xy[2 * i], xy[2 * i + 1], 0, xy[2 * i + 2], xy[2 * i + 3], 0);
			}
			return new Path(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, true, PathDrawingType.PATH_LINE, Color.GRAY, 1, from, to, segments);
		}
	}

	@Test
	void arrivesAtTheTargetNodeAfterTheShortestWay() throws Exception {
		Space space = ContinuousSpaceArrivalTest.run(Space::new, 100);

		// 200 pixels along a-b-c, 20 m at the default scale of 10 pixels per metre, at 10 m/s
		assertEquals(2, space.mover.arrivedAt, 1e-9);
		assertEquals(200, space.mover.x, 1e-6);
		assertEquals(0, space.mover.y, 1e-6);
		assertEquals(space.c, space.mover.getNetworkNode());
		assertEquals(false, space.mover.isMoving());
	}
}
