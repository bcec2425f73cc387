/*
 * Defines the checks that decide whether navigation may proceed, traverse a bounding box or move
 * to a point. It also covers reacting to state changes and reporting visibility and public status.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.presentation.INavigationPoint;

public interface VisibilityFilter {
  /**
   * A shared filter that permits every check, reports itself as visible and public, and ignores
   * state changes.
   */
  public static final VisibilityFilter ALLOW_ALL = new VisibilityFilter() {
    @Override
    public boolean canProceed(NavigationState state) {
      return true;
    }

    @Override
    public boolean canTraverse(BoundingBox bbox, NavigationState state) {
      return true;
    }

    @Override
    public boolean canNavigate(INavigationPoint point, NavigationState state) {
      return true;
    }

    @Override
    public void onStateChanged(boolean createFromModel, NavigationState state) {
    }

    @Override
    public boolean isVisible2() {
      return true;
    }

    @Override
    public boolean isPublic() {
      return true;
    }
  };

  boolean canProceed(NavigationState state);

  boolean canTraverse(BoundingBox bbox, NavigationState locationState);

  boolean canNavigate(INavigationPoint arc, NavigationState nextState);

  void onStateChanged(boolean isTransitionFinished, NavigationState state);

  boolean isVisible2();

  boolean isPublic();

  default boolean isDisabled() {
    return false;
  }

  /**
   * By default nothing is allowed, regardless of the two arguments.
   */
  default boolean allows(boolean isPublic, boolean isVisible) {
    return false;
  }
}
