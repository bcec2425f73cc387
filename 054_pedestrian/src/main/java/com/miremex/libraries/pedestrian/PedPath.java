/*
 * Holds a route corridor as an ordered list of portals between a start and an end point, with
 * indexed and iterable access. clear wipes each portal's point and reruns PathSmoother. The
 * smoother writes points back only into portals where the straightened route bends, leaving the
 * rest null.
 */
package com.miremex.libraries.pedestrian;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Chain of portals between a start and an end point.
 */
final class PedPath implements Serializable, Iterable<ChannelPortal> {

	private static final long serialVersionUID = 1L;
		
	private PedPoint2D start;
	private PedPoint2D end;

	private List<ChannelPortal> points;

	/**
	 * Deep copy: each portal is duplicated, so smoothing the copy leaves the source path's portals
	 * untouched.
	 */
	PedPath(PedPath path, PedPoint2D start, PedPoint2D end) {
		this.start = start;
		this.end = end;
		this.points = new ArrayList<>(path.size());
		for (ChannelPortal point : path.getPoints()) {
			this.points.add(new ChannelPortal(point));
		}
	}

	/**
	 * Keeps the given list itself, so the path and the caller share one list.
	 */
	PedPath(List<ChannelPortal> path, PedPoint2D start, PedPoint2D end) {
		this.start = start;
		this.end = end;
		this.points = path;
	}

	final PedPoint2D getStart() {
		return this.start;
	}

	final PedPoint2D getEnd() {
		return this.end;
	}
	
	private List<ChannelPortal> getPoints() {
		return this.points;
	}

	final boolean isEmpty() {
		return this.points.isEmpty();
	}

	final int size() {
		return this.points.size();
	}

	private ChannelPortal first() {
		if (this.isEmpty()) {
			return null;
		}
		return this.points.get(0);
	}

	private ChannelPortal last() {
		if (this.isEmpty()) {
			return null;
		}
		return this.points.get(this.points.size()-1);
	}

	/**
	 * Valid indices run from 0 to size()-1; PathSmoother treats index size as the end point
	 * instead.
	 */
	final ChannelPortal getPoint(int i) {
		return this.points.get(i);
	}

	// Resets the portals' points and recomputes them by smoothing.
	final void clear() {
		for (ChannelPortal cd : this.points) {
			cd.setPoint(null);
		}
		PathSmoother.smooth(this);
	}

	/**
	 * Builds a path with no portals on the immutable empty list; smoothing it considers only the
	 * end point.
	 */
	static PedPath create(PedPoint2D start, PedPoint2D end) {
		return new PedPath(Collections.<ChannelPortal>emptyList(), start, end);
	}

	@Override
	public final Iterator<ChannelPortal> iterator() {
		return this.points.iterator();
	}
}
