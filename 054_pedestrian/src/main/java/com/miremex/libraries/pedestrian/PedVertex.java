/*
 * Extends the engine's mesh vertex with a cached bounding box for quick point rejection and with a
 * speed factor read from the graph's density map at the cell's centroid.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.internal.mesh.MPoint;
import com.miremex.engine.internal.mesh.impl.MAbstractVertex;

import java.util.List;

final class PedVertex extends MAbstractVertex<NavigationGraph, PedVertex, MeshEdge> {

    private static final long serialVersionUID = 1L;
	private double lastInput;
	private double speedFactor;
	private CellBounds bounds;

	PedVertex() {
		// Double.MIN_VALUE is the smallest positive double, so the first call with any other
		// density computes the factor.
		this.lastInput = Double.MIN_VALUE;
	}

    /**
     * Reads the contour, so call it once the contour exists; until then bounds stays null and
     * contains relies on the inherited test alone.
     */
    final void computeBounds() {
        double xLow = Double.MAX_VALUE;
        double yLow = Double.MAX_VALUE;
        double xHigh = Double.MIN_VALUE;
        double yHigh = Double.MIN_VALUE;

        for (final MPoint point : getContour()) {
            if (point.getX() < xLow) {
                xLow = point.getX();
            }
            if (point.getY() < yLow) {
                yLow = point.getY();
            }
            if (point.getX() > xHigh) {
                xHigh = point.getX();
            }
            if (point.getY() > yHigh) {
                yHigh = point.getY();
            }
        }
        this.bounds = new CellBounds(xLow, yLow, xHigh, yHigh);
	}

	final double localDensity() {
		return getGraph().getDensityMap().getDensity(this.centroid.getX(), this.centroid.getY());
	}

	final double getSpeedFactor(double density) {
		updateSpeedFactor(density);
		return this.speedFactor;
	}

	@Override
	public final boolean contains(double x, double y) {
		// Points outside the box are rejected without running the exact inherited test.
		if (this.bounds != null && !this.bounds.contains(x, y)) {
			return false;
		}
		return super.contains(x, y);
	}

	// recomputed only when the input differs from the last one
	private void updateSpeedFactor(double density) {
		if (density == this.lastInput) {
			return;
		}

		double local;
		// The argument serves only as a cache key. The value comes from the centroid density,
		// clamped to the range 1 to 2.5, so a local 0.4 gives 1.0, 1.8 gives 1.8 and 3.0 gives
		// 2.5.
		if ((local = localDensity()) < 1.0) {
			this.speedFactor = 1.0;
		} else if (local < 2.5) {
			this.speedFactor = local;
		} else {
			this.speedFactor = 2.5;
		}
		this.lastInput = density;
	}

}
