/*
 * Caches per-redraw visibility for an SVG element: each update call compares the given stamp with
 * the last one and, on a new stamp, recomputes visibility from a navigation point or explicit
 * bounds. When the element turns out hidden, its SVG is detached from its owner. Subclasses supply
 * the 3D test and the bounds check, and computeVisibility converts a point to bounds before
 * delegating to it. shouldRedraw and getStamp read the same cached stamp and flag.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.presentation.INavigationPoint;
import com.miremex.engine.presentation.SVGElement;

public abstract class AbstractRenderState<T extends SVGElement> implements SVGComponent {
    protected final T shape;
    protected RedrawStamp lastStamp;
    protected boolean visible = true;
    protected INavigationPoint lastPoint;

    public AbstractRenderState(T shape) {
        this.shape = shape;
    }

    @Override
    public boolean updateVisibility(INavigationPoint point, RedrawStamp stamp) {
        // Reference comparison: a repeated call within the same redraw returns the cached result
        // without recomputing.
        if (lastStamp == stamp) return visible;

        // These cases return true without storing the stamp, so the next call with this stamp
        // evaluates again.
        if (point == null || point.isZoomAndPanningEnabled() || point.getPresentable() != shape.getPresentable()) return true;

        lastStamp = stamp;
        // When both the shape and its host are in 3D mode, culling is skipped and the element
        // counts as visible.
        if (is3D() && shape.getPresentable().getExperimentHost().has3D()) {
            visible = true;
            return visible;
        }
        visible = computeVisibility(point);
        if (!visible) {
            shape.removeSVGFromOwner(shape.getGroupOrOwner());
        }
        return visible;
    }

    @Override
    public void setVisibility(boolean visibility, RedrawStamp stamp) {
        visible = visibility;
        this.lastStamp = stamp;
    }

    @Override
    public boolean updateVisibilityForBounds(Bounds bounds, RedrawStamp stamp) {
        if (lastStamp == stamp) return visible;
        lastStamp = stamp;

        if (is3D() && shape.getPresentable().getExperimentHost().has3D()) {
            visible = true;
            return visible;
        }
        visible = computeBoundsVisibility(bounds);
        if (!visible) {
            shape.removeSVGFromOwner(shape.getGroupOrOwner());
        }
        return visible;
    }


    // Visibility
    protected abstract boolean is3D();

    protected boolean computeVisibility(INavigationPoint point) {
        return computeBoundsVisibility(Bounds.fromNavigationPoint(point));
    }

    protected abstract boolean computeBoundsVisibility(Bounds bounds);

    public T getShape() {
        return shape;
    }

    @Override
    public boolean shouldRedraw(RedrawStamp currentStamp) {
        // Returns false only when this stamp already marked the element hidden; a new stamp or a
        // visible result allows a redraw.
        return !(currentStamp == lastStamp && !visible);
    }

    @Override
    public RedrawStamp getStamp() {
        return lastStamp;
    }
}
