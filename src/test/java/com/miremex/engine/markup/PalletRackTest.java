package com.miremex.engine.markup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.Position;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/**
 * Two pallet racks on both sides of an aisle path, away from the origin: the network takes the rack
 * (each cell's entry lies by the path; a cell's place in the aisle is the path's point across from it,
 * facing the rack), and an item's place in a cell is the cell's rack-local position moved once to
 * where the rack stands.
 */
class PalletRackTest {

	@Test
	void itemsArePlacedInTheCellsOfARackAwayFromTheOrigin() {
		Agent agent = new Agent(new Engine(), null, null) {
			private static final long serialVersionUID = 1L;
		};
		PointNode a = new PointNode(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 100, 65, 0);
		PointNode b = new PointNode(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 140, 65, 0);
		Path aisle = new Path(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, true, PathDrawingType.PATH_LINE, Color.GRAY, 1, a, b,
				new MarkupSegmentLine(100, 65, 0, 140, 65, 0));
		PalletRack rack = new PalletRack(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 100, 50, 0, 40, 10, 10, 5, 0,
				PalletRack.PALLET_RACK_TWO_PALLET_RACKS, PalletRack.PALLET_RACK_NO_DIRECTION, 10, 10, 10, 4, 2, 1,
				Color.WHITE, Color.BLACK, 0);
		new Network(agent, "network", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, false, a, b, aisle, rack);

		assertPosition(125, 57, 5, -Math.PI / 2, rack.getPositionAtCell(0, 2, 1, 0, 5, 3, true, null));
		assertPosition(125, 73, 5, Math.PI / 2, rack.getPositionAtCell(1, 2, 1, 0, 5, 3, true, null));
		assertPosition(125, 65, 0, -Math.PI / 2, rack.getPositionInAisle(0, 2, true, null));
	}

	@Test
	void theAisleSpotOfTheSecondRackFacesThatRack() {
		Agent agent = new Agent(new Engine(), null, null) {
			private static final long serialVersionUID = 1L;
		};
		PointNode a = new PointNode(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 100, 65, 0);
		PointNode b = new PointNode(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 140, 65, 0);
		Path aisle = new Path(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, true, PathDrawingType.PATH_LINE, Color.GRAY, 1, a, b,
				new MarkupSegmentLine(100, 65, 0, 140, 65, 0));
		PalletRack rack = new PalletRack(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 100, 50, 0, 40, 10, 10, 5, 0,
				PalletRack.PALLET_RACK_TWO_PALLET_RACKS, PalletRack.PALLET_RACK_NO_DIRECTION, 10, 10, 10, 4, 2, 1,
				Color.WHITE, Color.BLACK, 0);
		new Network(agent, "network", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, false, a, b, aisle, rack);

		// the second rack stands across the aisle (y 70..80), so its aisle spot faces +y
		assertPosition(125, 65, 0, Math.PI / 2, rack.getPositionInAisle(1, 2, true, null));
	}

	@Test
	void aPlaceOnARotatedRackTurnsWithTheRack() {
		Agent agent = new Agent(new Engine(), null, null) {
			private static final long serialVersionUID = 1L;
		};
		PalletRack rack = new PalletRack(agent, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 100, 50, 0, 40, 10, 10, 5, Math.PI / 2,
				PalletRack.PALLET_RACK_TWO_PALLET_RACKS, PalletRack.PALLET_RACK_NO_DIRECTION, 10, 10, 10, 4, 2, 1,
				Color.WHITE, Color.BLACK, 0);
		Position p = new Position();
		PalletRack.PALLET_RACK_NO_DIRECTION.placePosition(rack, 0, 1, 0, 5, 3, true, p);

		// rack-local (15, 3) facing -pi/2, turned with the rack by pi/2 about its corner (100, 50)
		assertPosition(97, 65, 0, 0, p);
	}

	private static void assertPosition(double x, double y, double z, double rotation, Position p) {
		assertEquals(x, p.x, 1e-9);
		assertEquals(y, p.y, 1e-9);
		assertEquals(z, p.z, 1e-9);
		assertEquals(rotation, p.rotation, 1e-9);
	}
}
