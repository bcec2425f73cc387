/*
 * Straightens a PedPath in place with a funnel walk over its portals, writing a waypoint into a
 * portal only where the route must bend around one of its corners. The class also acts as a grid
 * cell visitor that records whether the visited cell holds objects.
 */
package com.miremex.libraries.pedestrian;

/**
 * A modified string-pulling (funnel) algorithm.
 * Applied to any waypoints.
 *
 */
class PathSmoother implements CellGrid.CellVisitor {

	private static final double EPSILON = 0.0001;

	CellGrid registry;
	boolean nonEmpty;

	PathSmoother() {
	}

	PathSmoother(CellGrid registry) {
		this.nonEmpty = true;
	}

	public static void smooth(PedPath route) {
		PedPoint2D apex = route.getStart();
		PedPoint2D funnelLeft = route.getStart();
		PedPoint2D funnelRight = route.getStart();

		PedPoint2D leftPoint;
		PedPoint2D rightPoint;

		int leftIndex = 0;
		int rightIndex = 0;

		int i = 0;
		// Index size stands for the end point, treated as a portal whose two sides coincide.
		while (i < (route.size() + 1)) {
			if (i == route.size()) {
				leftPoint = route.getEnd();
				rightPoint = route.getEnd();
			} else {
				ChannelPortal cd = route.getPoint(i);
				leftPoint = cd.getLeftPoint();
				rightPoint = cd.getRightPoint();
			}

			// A portal touching the apex cannot narrow the funnel and is skipped.
			if (apex == leftPoint || apex == rightPoint) {
			} else {
				// A right point that passes this orientation test is adopted when it does not
				// cross the left edge. Otherwise the left corner becomes a waypoint written into
				// its portal, the apex moves there, and the scan restarts just after that portal.
				if (GeometryHelper.orientation(apex, funnelRight, rightPoint) <= 0) {
					if (GeometryHelper.isSamePoint(apex, funnelRight, EPSILON) ||
						GeometryHelper.orientation(apex, funnelLeft, rightPoint) > 0) {
						// Reaching the end while it still fits inside the funnel means the end is
						// reachable straight from the apex, so no further waypoints are written.
						if (i == route.size()) {
							return;
						}
						funnelRight = rightPoint;
						rightIndex = i;
					} else {
						route.getPoint(leftIndex).setPoint(new PedPoint2D(funnelLeft));
						apex = funnelLeft;
						rightIndex = leftIndex;
						i = leftIndex;
						funnelLeft = apex;
						funnelRight = apex;
						i++;
						continue;
					}
				}

				// Mirror of the right-side step, with the orientation tests reversed and the right
				// corner becoming the waypoint.
				if (GeometryHelper.orientation(apex, funnelLeft, leftPoint) >= 0) {
					if (GeometryHelper.isSamePoint(apex, funnelLeft, EPSILON) ||
						GeometryHelper.orientation(apex, funnelRight, leftPoint) < 0) {
						if (i == route.size()) {
							return;
						}
						funnelLeft = leftPoint;
						leftIndex = i;
					} else {
						route.getPoint(rightIndex).setPoint(new PedPoint2D(funnelRight));
						apex = funnelRight;
						leftIndex = rightIndex;
						i = rightIndex;
						funnelLeft = apex;
						funnelRight = apex;
						i++;
						continue;
					}
				}
			}

			i++;
		}
	}

	@Override
	public boolean visit(GridCell cell) {
		// The field is set to whether the cell is empty. The return is true for a cell holding
		// objects and false for an empty one.
		this.nonEmpty = cell.getObjects().isEmpty();

		if (this.nonEmpty) {
			return false;
		} else {
			return true;
		}
	}

}
