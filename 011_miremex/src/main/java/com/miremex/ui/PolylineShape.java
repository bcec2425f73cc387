/*
 * Read-only polyline value: the constructor stores a position, two paths, a draw2d point list,
 * segments and a closed flag, and the getters return them. Every setter, whether for position or
 * for points, throws UnsupportedOperationException, so callers can read the shape through the
 * movable, polyline and segment interfaces but cannot change it through them.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.IMovable;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.util.EclipseGeometry;
import com.miremex.objectmodel.elements.graphical.IXYZ;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.Path;

import java.util.List;

import org.eclipse.draw2d.geometry.PointList;

/**
 * A read-only polyline with segments and two paths; its setters are not supported.
 * 
 */
public class PolylineShape implements IMovable, IPolylineModel, IXYZ, ISegmentModel {

	private final Path primaryPath;
	private final Path secondaryPath;
	/**
	 * Kept in draw2d form; getPointList converts it on every call.
	 */
	private final PointList points;
	private final List<PathSegment> segments;
	private final double positionX;
	private final double positionY;
	private final double positionZ;
	private final boolean closed;

	/**
	 * Arguments are stored as given; the paths, points and segments are not checked for null.
	 */
	public PolylineShape(double positionX, double positionY, double positionZ, Path primaryPath, Path secondaryPath, PointList points, List<PathSegment> segments, boolean closed) {
		this.positionX = positionX;
		this.positionY = positionY;
		this.positionZ = positionZ;
		this.primaryPath = primaryPath;
		this.secondaryPath = secondaryPath;
		this.points = points;
		this.segments = segments;
		this.closed = closed;
	}

	@Override
	public List<PathSegment> getSegments() {
		return segments;
	}

	public Path getPrimaryPath() {
		return primaryPath;
	}

	public Path getSecondaryPath() {
		return secondaryPath;
	}

	public void setPointList(PointList points) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setPointList(OMPointList<?> points) {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getX() {
		return positionX;
	}

	public void setX(double x) {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getY() {
		return positionY;
	}

	public void setY(double y) {
		throw new UnsupportedOperationException();
	}

	@Override
	public OMPointList<?> getPointList() {
		// Conversion goes through EclipseGeometry.toPointList on each call, so callers get the
		// OMPointList type that the interface returns.
		return EclipseGeometry.toPointList(points);
	}

	@Override
	public double getZ() {
		return positionZ;
	}

	public void setZ(double z) {
		throw new UnsupportedOperationException();
	}

	public boolean isClosed() {
		return closed;
	}
}
