package com.miremex.ui;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.GGeometry;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.geometry3d.GVector3D;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.OMPath;
import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.StorageTypeEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Collection;
import java.util.List;

public class ConnectionPaths {

	/**
	 * Each path segment occupies this many consecutive points; all index arithmetic in this class
	 * depends on it.
	 */
	public static final int POINTS_PER_SEGMENT = 3;

	public enum ConnectionEnd {
		SOURCE, TARGET;

		/**
		 * Picks out the specified connection end's connectable from a {@link IConnection}.
		 */
		public IConnectable getConnectable(IConnection connection) {
			switch (this) {
				case SOURCE:
					return connection.getSource();
				case TARGET:
					return connection.getTarget();
			}
			// Reached only if a constant were added without a case; the same holds for the other
			// fallback returns in this enum.
			return null;
		}

		/**
		 * Picks out the {@link Collection} of {@link IConnection}s of the given
		 * {@link IConnectable} that belong to the specified connection end.
		 * <p>
		 * Contains a call for {@link IConnectable#getOutgoingConnections()} in
		 * the case of a {@link ConnectionEnd#SOURCE}, and
		 * {@link IConnectable#getIncomingConnections()} in the case of a
		 * {@link ConnectionEnd#TARGET}.
		 */
		public Collection<IConnection> getConnections(IConnectable connectable) {
			switch (this) {
				case SOURCE:
					return connectable.getOutgoingConnections();
				case TARGET:
					return connectable.getIncomingConnections();
			}
			return null;
		}

		/**
		 * Returns a 0-indexed position from a {@link OMPointList} corresponding to the
		 * specified connection end's anchor: 0 in the case of a
		 * {@link ConnectionEnd#SOURCE}, and N-3 in the case of a
		 * {@link ConnectionEnd#TARGET}. The latter formula follows from the fact that a
		 * single {@link PathSegment} is <code>POINTS_PER_SEGMENT</code> points long.
		 */
		public int getAnchorIndex(OMPointList points) {
			switch (this) {
				case SOURCE:
					return 0;
				case TARGET:
					// For 9 points the target anchor is index 6, the start of the last segment.
					return points.size() - POINTS_PER_SEGMENT;
			}
			return -1;
		}

		/**
		 * Returns the index step from the specified end toward the other end of a point list.
		 */
		public int getPointOffset() {
			switch (this) {
				case SOURCE:
					return POINTS_PER_SEGMENT;
				case TARGET:
					return -POINTS_PER_SEGMENT;
			}
			return 0;
		}

		/**
		 * Removes <code>POINTS_PER_SEGMENT</code> points at the specified end of a
		 * {@link GPointList} in-place.
		 */
		public void removeEndPoints(GPointList points) {
			switch (this) {
				case SOURCE:
					for (int i = 0; i < POINTS_PER_SEGMENT; i++) {
						// Each removal at index 0 shifts the rest left, so the same index is
						// removed repeatedly.
						points.removePoint(0);
					}
					break;
				case TARGET:
					for (int i = 0; i < POINTS_PER_SEGMENT; i++) {
						points.removePoint(points.size() - 1);
					}
					break;
			}
		}

		/**
		 * Returns the {@link ConnectionEnd} at which a given {@link OMAbstractGraphicalElement} is
		 * attached to a {@link IConnection}, or <code>null</code> if it is neither the source nor
		 * the target.
		 */
		public static ConnectionEnd endOf(IConnection connection, OMAbstractGraphicalElement host) {
			// Identity comparison is used. When the host is both source and target, SOURCE is
			// returned.
			if (connection.getSource() == host) {
				return SOURCE;
			}
			if (connection.getTarget() == host) {
				return TARGET;
			}
			return null;
		}

		/**
		 * Returns the first segment for a {@link #SOURCE}, the last one for a {@link #TARGET},
		 * or <code>null</code> if the list is empty.
		 */
		public PathSegment pickSegment(List<PathSegment> segments) {
			if (!segments.isEmpty()) {
				switch (this) {
					case SOURCE:
						return segments.get(0);
					case TARGET:
						return segments.get(segments.size() - 1);
				}
			}
			return null;
		}

		/**
		 * Sets a connection end on the specified {@link IConnection} to the specified {@link
		 * IConnectable}.
		 */
		public void setConnectable(IConnection connection, IConnectable connectable) {
			switch (this) {
				case SOURCE:
					connection.setSource(connectable);
					break;
				case TARGET:
					connection.setTarget(connectable);
					break;
			}
		}

		/**
		 * Returns the opposite {@link ConnectionEnd} - a {@link #SOURCE} if called from a {@link
		 * #TARGET} anchor, and vice versa.
		 */
		public ConnectionEnd opposite() {
			switch (this) {
				case SOURCE:
					return TARGET;
				case TARGET:
					return SOURCE;
			}
			return null;
		}

		/**
		 * Returns true if the anchor is a source anchor.
		 */
		public boolean isSource() {
			return this == SOURCE;
		}

	}

	/**
	 * Returns the number of path segments in <code>points</code>, filtering out scrap points that
	 * don't fill a segment entirely.
	 *
	 * @param points point list to count segments in
	 * @return number of path segments in <code>points</code>
	 */
	public static int segmentCount(GPointList points) {
		// Integer division already truncates: 8 points give 2 segments, and the 2 trailing points
		// are ignored.
		return (int) Math.floor(points.size() / POINTS_PER_SEGMENT);
	}

	/**
	 * Returns a copy of <code>points</code> with its path segments in reverse order. Points
	 * that don't fill a segment keep their original positions. The result is <b>not</b> the same
	 * as <code>points.reverse()</code>.
	 *
	 * @return a GPointList with copied nodes
	 */
	public static GPointList reversed(GPointList points) {
		// Values are read from the original and written to the copy, so writes never clobber
		// unread points. Each segment keeps its first point and swaps its other two. For A0 A1 A2
		// B0 B1 B2 the result is B0 B2 B1 A0 A2 A1. An empty list gives segments = -1, and the
		// loop does not run.
		GPointList result = points.getCopy();
		int segments = segmentCount(points) - 1;
		if ((Object) result instanceof GPointList3D) {
			GPointList3D pp = (GPointList3D) (Object) points;
			GPointList3D rr = (GPointList3D) (Object) result;
			for (int i = 0; i <= segments; i++) {
				int index = i * POINTS_PER_SEGMENT;
				GVector3D src0 = pp.get(index);
				GVector3D src1 = pp.get(index + 1);
				GVector3D src2 = pp.get(index + POINTS_PER_SEGMENT - 1);
				int dst = (segments - i) * POINTS_PER_SEGMENT;
				rr.set(dst, src0);
				rr.set(dst + POINTS_PER_SEGMENT - 1, src1);
				rr.set(dst + 1, src2);
			}
		} else {
			for (int i = 0; i <= segments; i++) {
				int index = i * POINTS_PER_SEGMENT;
				GPoint src0 = points.getPoint(index);
				GPoint src1 = points.getPoint(index + 1);
				GPoint src2 = points.getPoint(index + POINTS_PER_SEGMENT - 1);
				int dst = (segments - i) * POINTS_PER_SEGMENT;
				result.setPoint(src0, dst);
				result.setPoint(src1, dst + POINTS_PER_SEGMENT - 1);
				result.setPoint(src2, dst + 1);
			}
		}
		return result;
	}

	/**
	 * Returns a copy of <code>points</code> translated so that the first point is at the origin.
	 */
	public static GPointList toOriginRelative(OMPointList points) {
		OMPointList res = points.getCopy();
		if (points instanceof GPointList3D) {
			GPointList3D points3D = (GPointList3D) points;
			GPointList3D res3D = (GPointList3D) res;
			// The origin is taken from the original list, not the copy, so zeroing the copy's
			// first point does not change the shift applied to later points.
			GVector3D first = points3D.getPoint3D(0);
			for (int i = 0; i < points.size(); i++) {
				GVector3D point = res3D.getPoint3D(i);
				point.setX(point.getX() - first.getX());
				point.setY(point.getY() - first.getY());
				point.setZ(point.getZ() - first.getZ());
			}
		} else {
			OMPoint first = points.getFirstPoint();
			GPoint ppp = new GPrecisionPoint();
			for (int i = 0; i < points.size(); i++) {
				points.get(ppp, i);
				ppp.translate(-first.preciseX(), -first.preciseY());
				res.setPoint(ppp, i);
			}
		}
		return (GPointList) res;
	}

	/**
	 * Checks whether any line segment of the path crosses an edge of the four-corner polygon
	 * given as consecutive x, y pairs.
	 */
	public static boolean pathIntersectsPolygon(Path path, double[] polygon) {
		if (polygon == null) {
			return false;
		}
		double x = path.getX();
		double y = path.getY();
		// Only the first four x, y pairs are used, so the array needs at least 8 values.
		// Coordinates are truncated to int.
		int[] polygonX = new int[4];
		int[] polygonY = new int[4];
		for (int i = 0; i < polygonX.length; i++) {
			polygonX[i] = (int) polygon[2 * i];
			polygonY[i] = (int) polygon[2 * i + 1];
		}
		// Only LineSegment pieces are tested, shifted from path-relative to absolute by the path
		// position. Only edge crossings count, so a path lying wholly inside the polygon gives
		// false. The modulo adds the closing edge from the last corner back to the first.
		for (PathSegment next : (List<PathSegment>) (List) path.getSegments()) {
			if (next instanceof LineSegment) {
				LineSegment ls = (LineSegment) next;
				GPrecisionPoint ld = ls.getStart();
				GPrecisionPoint le = ls.getEnd();
				for (int i = 0; i < polygonX.length; i++) {
					if (GGeometry.linesIntersect(
							ld.x + (int) x,
							ld.y + (int) y,
							le.x + (int) x,
							le.y + (int) y,
							polygonX[i],
							polygonY[i],
							polygonX[(i + 1) % polygonX.length],
							polygonY[(i + 1) % polygonY.length])) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns false when the storage has no corners.
	 */
	public static boolean pathIntersectsStorage(
			Path path, OMStorage storage, boolean calculateInflowAndOutflowToo) {
		return pathIntersectsPolygon(
				path, ConnectablePointCalculator.getStorageCorners(storage, calculateInflowAndOutflowToo));
	}

	public static Path findStoragePath(
			OMStorage storage, StorageTypeEnum type, boolean calculateInflowAndOutflowToo) {
		// Returns the first path of the parent class that crosses the storage corners. Returns
		// null when there are no corners, no parent class, or no crossing path.
		double[] polygon = ConnectablePointCalculator.getStorageCornersOfType(storage, type, calculateInflowAndOutflowToo);
		if (polygon == null) {
			return null;
		}
		OMActiveObjectClass aoc = ModelUtilities.getParentAoc(storage);
		if (aoc == null) {
			return null;
		}
		for (Object next : aoc.getPaths()) {
			OMPath path = (OMPath) next;
			if (pathIntersectsPolygon((Path) (Object) path, polygon)) {
				return (Path) (Object) path;
			}
		}
		return null;
	}

}
