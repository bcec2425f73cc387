/*
 * Builds a navigation mesh from wall segments with MConstraintMeshBuilder, adds a grid, and asks
 * MPathFinder for paths. It checks that a path bends only at a wall's free end, that a straight
 * way has no waypoints, that a wall splitting the room gives null, and that cells on the far edges
 * are reachable.
 */
package com.miremex.engine.internal.mesh.pathfinding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Point;
import com.miremex.engine.internal.mesh.MPoint;
import com.miremex.engine.internal.mesh.builders.MConstraintMeshBuilder;
import com.miremex.engine.internal.mesh.impl.MEdge;
import com.miremex.engine.internal.mesh.impl.MMesh;
import com.miremex.engine.internal.mesh.impl.MMeshFactory;
import com.miremex.engine.internal.mesh.impl.MVertex;
import com.miremex.engine.internal.mesh.pathfinding.astar.MAStarCosts;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MPathFinderTest {

	/**
	 * Each wall is one segment, stored as its two end points.
	 */
	private static void wall(List<Point[]> walls, double x1, double y1, double x2, double y2) {
		walls.add(new Point[] { new Point(x1, y1), new Point(x2, y2) });
	}

	@Test
	void pathGoesAroundAWallThroughTheNavigationMesh() {
		// a 100 x 60 room split by a wall from the floor up to y = 40
		List<Point[]> walls = new ArrayList<>();
		wall(walls, 0, 0, 100, 0);
		wall(walls, 100, 0, 100, 60);
		wall(walls, 100, 60, 0, 60);
		wall(walls, 0, 60, 0, 0);
		wall(walls, 50, 0, 50, 40);
		MMesh mesh = new MMesh();
		new MConstraintMeshBuilder(walls).build(mesh, new MMeshFactory(), 0, 0);
		// The third test's comment and name describe these as 10-unit cells, with the second
		// argument as padding.
		mesh.generateGrid(10, 1);

		MPathFinder<MMesh, MVertex, MEdge> finder = new MPathFinder<>(mesh, new MAStarCosts<>());
		// Start and target both lie below the wall top at y = 40, on either side of x = 50, so the
		// straight line between them crosses the wall.
		MPath<MMesh, MVertex, MEdge> path = finder.findPath(20, 20, 80, 20);

		assertNotNull(path);
		// the string-pulled path bends only at the wall's free end
		List<MPoint> corners = new ArrayList<>();
		// Waypoints hold only the bends, not the start or the target.
		for (MWaypoint<MMesh, MVertex, MEdge> w : path.getWaypoints()) {
			corners.add(w.getPoint());
		}
		assertTrue(!corners.isEmpty(), "the path must bend");
		for (MPoint p : corners) {
			// Every bend must sit at the wall's free end, (50, 40).
			assertEquals(50, p.getX(), 1e-6, corners.toString());
			assertEquals(40, p.getY(), 1e-6, corners.toString());
		}
		assertEquals(80, path.getTarget().getX(), 1e-9);

		// above the wall the way is straight
		assertTrue(finder.findPath(20, 50, 80, 50).getWaypoints().isEmpty());
	}

	@Test
	void aDiagonalWallAcrossASquareRoomCannotBeWalkedThrough() {
		List<Point[]> walls = new ArrayList<>();
		wall(walls, 0, 0, 100, 0);
		wall(walls, 100, 0, 100, 100);
		wall(walls, 100, 100, 0, 100);
		wall(walls, 0, 100, 0, 0);
		// The diagonal from (0, 0) to (100, 100) splits the square in two; (80, 20) lies below it
		// and (20, 80) above, so no path exists.
		wall(walls, 0, 0, 100, 100);
		MMesh mesh = new MMesh();
		new MConstraintMeshBuilder(walls).build(mesh, new MMeshFactory(), 0, 0);
		mesh.generateGrid(10, 1);

		MPathFinder<MMesh, MVertex, MEdge> finder = new MPathFinder<>(mesh, new MAStarCosts<>());
		assertNull(finder.findPath(80, 20, 20, 80));
	}

	@Test
	void aGridWithoutPaddingHoldsCellsOnTheFarEdges() {
		// a 100 x 60 room: its right and top walls lie on the last grid lines of 10-unit cells
		List<Point[]> walls = new ArrayList<>();
		wall(walls, 0, 0, 100, 0);
		wall(walls, 100, 0, 100, 60);
		wall(walls, 100, 60, 0, 60);
		wall(walls, 0, 60, 0, 0);
		MMesh mesh = new MMesh();
		new MConstraintMeshBuilder(walls).build(mesh, new MMeshFactory(), 0, 0);
		mesh.generateGrid(10, 0);

		MPathFinder<MMesh, MVertex, MEdge> finder = new MPathFinder<>(mesh, new MAStarCosts<>());
		// The target (90, 50) lies in the last cell, 90..100 by 50..60, which must exist even
		// without padding.
		assertNotNull(finder.findPath(20, 20, 90, 50));
	}
}
