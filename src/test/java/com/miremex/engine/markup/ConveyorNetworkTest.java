/*
 * Three tests of the conveyor markup. The first runs a Space environment in which a mover travels
 * a directed square of conveyors and checks where and when it arrives. The second checks that a
 * conveyor lists its positions by offset. The third checks that a point node refuses a third
 * conveyor.
 */
package com.miremex.engine.markup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Color;
import java.util.List;

import org.junit.jupiter.api.Test;

import spaces.ContinuousSpaceArrivalTest;

/**
 * An item placed at a node moves on a loop of conveyors (a square a-b-c-d-a of 100-pixel sides) to
 * another while the engine runs (behind its licence gate). Conveyors carry one way only: the conveyor
 * from d to a is not taken against its direction, so the item goes a-b-c-d (300 pixels), not a-d (100),
 * at the height of the network.
 */
class ConveyorNetworkTest {

	/**
	 * Environment built on ContinuousSpaceArrivalTest's, whose onStartup lays out the square and
	 * starts the move; a, d and the network are kept in fields for the assertions.
	 */
	static class Space extends ContinuousSpaceArrivalTest.Environment {
		private static final long serialVersionUID = 1L;

		ConveyorPointNode a, d;
		ConveyorNetwork network;

		Space(Engine engine) {
			super(engine);
		}

		@Override
		public void onStartup() {
			// The base startup runs first, and only then are the nodes, network and mover created.
			super.onStartup();
			a = node(50, 50);
			ConveyorPointNode b = node(150, 50);
			ConveyorPointNode c = node(150, 150);
			d = node(50, 150);
			// The 2 passed here is the z that the test later expects of the mover; nodes and
			// conveyors go in together, each conveyor leading from one corner to the next around
			// the square.
			network = new ConveyorNetwork(this, "conveyors", ShapeDrawMode.SHAPE_DRAW_2D3D, 2, true, true,
					a, b, c, d, conveyor(a, b), conveyor(b, c), conveyor(c, d), conveyor(d, a));
			// mover is a field of the base environment, read by the test after the run.
			mover = new ContinuousSpaceArrivalTest.Mover(getEngine(), this);
			mover.setNetworkNode(a);
			mover.setSpeed(10);
			// The move toward d is only requested here; it is carried out while
			// ContinuousSpaceArrivalTest.run drives the engine.
			mover.moveTo(d);
		}

		private ConveyorPointNode node(double x, double y) {
			return new ConveyorPointNode(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, x, y, 0);
		}

		/**
		 * Each conveyor's line runs straight from its start node to its end node at z 0, which
		 * fixes the direction it carries in.
		 */
		private ConveyorPath<?> conveyor(ConveyorNode<?> from, ConveyorNode<?> to) {
			return new ConveyorPath<>(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 10, Color.GRAY, true, 0, null, from, to,
					new MarkupSegmentLine(from.getX(), from.getY(), 0, to.getX(), to.getY(), 0));
		}
	}

	@Test
	void anItemIsCarriedToTheEndAlongTheConveyorsDirection() throws Exception {
		Space space = ContinuousSpaceArrivalTest.run(Space::new, 100);

		// 300 pixels along a-b-c-d, 30 m at the default scale of 10 pixels per metre, at 10 m/s
		assertEquals(3, space.mover.arrivedAt, 1e-9);
		// The final x of 50 and y of 150 are d's coordinates.
		assertEquals(50, space.mover.x, 1e-6);
		assertEquals(150, space.mover.y, 1e-6);
		assertEquals(2, space.mover.getZ(), 1e-6);
		assertEquals(space.d, space.mover.getNetworkNode());
		// The four conveyors are counted as the network's paths.
		assertEquals(4, space.network.getPathCount());
	}

	@Test
	void aConveyorListsThePositionsOnItInTheOrderOfTheirOffsets() {
		Agent agent = new Agent(new Engine(), null, null) {
			private static final long serialVersionUID = 1L;
		};
		ConveyorPointNode a = new ConveyorPointNode(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 0, 0, 0);
		ConveyorPointNode b = new ConveyorPointNode(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 100, 0, 0);
		ConveyorPointNode c = new ConveyorPointNode(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 100, 100, 0);
		ConveyorPath<Agent> ab = new ConveyorPath<>(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 10, Color.GRAY, true, 0, null, a, b,
				new MarkupSegmentLine(0, 0, 0, 100, 0, 0));
		ConveyorPath<Agent> bc = new ConveyorPath<>(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 10, Color.GRAY, true, 0, null, b, c,
				new MarkupSegmentLine(100, 0, 0, 100, 100, 0));
		// The positions are made in the order far, onTheOther, near, so the order the lists are
		// checked for can only come from the offsets 20 and 80, not from creation order.
		PositionOnConveyor<Agent> far = new PositionOnConveyor<>(ab, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 80);
		PositionOnConveyor<Agent> onTheOther = new PositionOnConveyor<>(bc, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 50);
		PositionOnConveyor<Agent> near = new PositionOnConveyor<>(ab, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 20);
		new ConveyorNetwork(agent, "conveyors", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true, a, b, c, ab, bc, far, onTheOther, near);

		// near, at offset 20, comes before far, at 80, on ab, and bc holds only its own position.
		assertEquals(List.of(near, far), ab.getPositionsOnConveyor());
		assertEquals(List.of(onTheOther), bc.getPositionsOnConveyor());
	}

	@Test
	void aPointNodeJoinsNoMoreThanTwoConveyors() {
		Agent agent = new Agent(new Engine(), null, null) {
			private static final long serialVersionUID = 1L;
		};
		ConveyorPointNode hub = new ConveyorPointNode(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 0, 0, 0);
		// hub becomes the start of two conveyors, to (100, 100) and (100, 200).
		for (int i = 1; i <= 2; i++) {
			new ConveyorPath<>(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 10, Color.GRAY, true, 0, null, hub,
					new ConveyorPointNode(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 100, 100 * i, 0), new MarkupSegmentLine(0, 0, 0, 100, 100 * i, 0));
		}
		ConveyorPointNode third = new ConveyorPointNode(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, -100, 0, 0);
		// A third conveyor is refused with a RuntimeException even though it ends at hub rather
		// than starting there, so the limit counts conveyors in both directions.
		RuntimeException e = assertThrows(RuntimeException.class, () -> new ConveyorPath<>(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 10,
				Color.GRAY, true, 0, null, third, hub, new MarkupSegmentLine(-100, 0, 0, 0, 0, 0)));
		// The message is checked as well, so that some other RuntimeException cannot pass the
		// test.
		assertTrue(e.getMessage().contains("must connect no more than two conveyors"), e.getMessage());
	}
}
