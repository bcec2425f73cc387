package com.miremex.engine.internal.presentation;

import com.miremex.engine.presentation.INavigationPoint;
import com.miremex.engine.presentation.SVGElement;

/**
 * The result is cached per NavigationState token, compared by identity, so a repeated token
 * returns the stored visibility without recomputing.
 */
public abstract class AbstractShapeVisibility<T extends SVGElement> implements VisibilityFilter {

	protected final T element;
	protected NavigationState lastToken;
	protected boolean visible = true;
	protected INavigationPoint navigationPoint;

	public AbstractShapeVisibility(T element) {
		this.element = element;
	}

	@Override
	public boolean canNavigate(INavigationPoint point, NavigationState navigationState) {
		if (lastToken == navigationState) {
			return visible;
		}
		// These early returns leave the token unset, so the next call evaluates again.
		if (point == null || point.isZoomAndPanningEnabled()) {
			return true;
		}
		// no zoom and panning allowed
		if (point.getPresentable() != element.getPresentable()) {
			// Elements of another presentable are never hidden by this filter.
			return true;
		}
		// The token is set before the 3D shortcut so that result is cached too.
		lastToken = navigationState;
		// 2D/3D : if object prefers 3D, always show in 3D experiments everywhere
		if (prefers3D() && element.getPresentable().getExperimentHost().has3D()) {
			visible = true;
			return visible; 
		}
		visible = isVisibleAt(point);
		// remove the SVG of a hidden element from its owner
		if (!visible) {
			// Removal runs once per token, since later calls with the same token return early.
			element.removeSVGFromOwner(element.getGroupOrOwner());
		}
		return visible;
	}

	@Override
	public void onStateChanged(boolean newState, NavigationState stateToken) {
		visible = newState;
		lastToken = stateToken;
	}

	@Override
	public boolean canTraverse(BoundingBox navigationRect, NavigationState state) {
		if (lastToken == state) {
			return visible;
		}
		lastToken = state;
		// 2D/3D : if object prefers 3D, always show in 3D experiments everywhere
		if (prefers3D() && element.getPresentable().getExperimentHost().has3D()) {
			visible = true;
			return visible; 
		}
		visible = isVisibleInBounds(navigationRect);
		// remove the SVG of a hidden element from its owner
		if (!visible) {
			element.removeSVGFromOwner(element.getGroupOrOwner());
		}
		return visible;
	}

	protected T getElement() {
		return this.element;
	}

	protected boolean isVisibleAt(INavigationPoint point) {
		return isVisibleInBounds(BoundingBox.fromNavigationPoint(point));
	}

	protected abstract boolean isVisibleInBounds(BoundingBox rect);

	@Override
	public boolean canProceed(NavigationState navigationState) {
		// Only blocks when this token already found the element hidden, and unseen tokens always
		// proceed.
		if (navigationState == lastToken && !visible) {
			return false;
		}
		return true;
	}
	
	protected abstract boolean prefers3D();	
}
