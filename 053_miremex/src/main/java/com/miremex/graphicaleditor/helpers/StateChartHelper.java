/*
 * Geometry helpers for the state chart editor: deciding whether an element may sit where it is,
 * computing element bounds, finding the connectable element under the mouse, and snapping a
 * transition end onto a target's outline. validate and findConnectableTarget both measure elements
 * through getBoundsOf. validate hands the connection rules for dangling transition ends to
 * validateTransition. The four static rectangles are scratch storage that validate overwrites on
 * every call, so nothing is kept between calls and all callers share the same instances.
 */
package com.miremex.graphicaleditor.helpers;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.statechart.OMAbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.statechart.OMBaseState;
import com.miremex.objectmodel.elements.graphical.statechart.OMBranch;
import com.miremex.objectmodel.elements.graphical.statechart.OMFinalState;
import com.miremex.objectmodel.elements.graphical.statechart.OMHistoryState;
import com.miremex.objectmodel.elements.graphical.statechart.OMState;
import com.miremex.objectmodel.elements.graphical.statechart.OMTransition;
import com.miremex.objectmodel.elements.util.StateChartUtilities;
import com.miremex.util.EclipseGeometry;
import com.miremex.util.GeometryUtils;

import java.util.Collection;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class StateChartHelper {

    /**
     * Only static members are used, so no instance is created.
     */
    private StateChartHelper() {
    }

    /**
     * Scratch rectangles reused by validate; the expanded ones hold the matching bounds grown by
     * one unit on every side.
     */
    private static PrecisionRectangle shapeBounds = new PrecisionRectangle();
    private static PrecisionRectangle shapeExpanded = new PrecisionRectangle();
    private static PrecisionRectangle siblingBounds = new PrecisionRectangle();
    private static PrecisionRectangle siblingExpanded = new PrecisionRectangle();

    /**
     * Returns false when the shape would partly overlap a sibling state or would become an illegal
     * end of a dangling transition, and true otherwise, including when the element has no parent
     * yet. excludedElements may be null; the elements it lists are ignored, as is the element
     * itself.
     */
    public static boolean validate(OMAbstractStateChartElement statechartElement, OMAbstractStateChartElement shape,
            Set<OMAbstractModelElement> excludedElements) {
        if (statechartElement instanceof OMTransition) {
            // A transition is rejected only when its first and last points are equal.
            GPointList pointList = (GPointList) ((OMTransition) shape).getPointList();
            return !GeometryUtils.equals(pointList.getFirstPoint(), pointList.getLastPoint());
        }
        OMActiveObjectClass aoc = (OMActiveObjectClass) statechartElement.getParent();
        if (aoc == null) {
            return true;
        }
        getBoundsOf(shapeBounds, shape);
        // Growing the shape by one unit on each side makes shapes that only touch count as
        // intersecting; for example, bounds at x 10 with width 20 become x 9 with width 22.
        shapeExpanded.x = shapeBounds.x - 1;
        shapeExpanded.y = shapeBounds.y - 1;
        shapeExpanded.width = shapeBounds.width + 2;
        shapeExpanded.height = shapeBounds.height + 2;

        for (OMAbstractStateChartElement element : aoc.getStateChartElements()) {
            // The validated element and excluded elements are skipped so they are never compared
            // against the shape.
            if (element.equals(statechartElement) || (excludedElements != null && excludedElements.contains(element))) {
                continue;
            }
            StateChartHelper.getBoundsOf(siblingBounds, element);
            if (element instanceof OMBaseState) {
                siblingExpanded.x = siblingBounds.x - 1;
                siblingExpanded.y = siblingBounds.y - 1;
                siblingExpanded.width = siblingBounds.width + 2;
                siblingExpanded.height = siblingBounds.height + 2;

                // Nesting is allowed: a State whose bounds contain the other shape grown by one
                // unit is not an overlap, in either direction, so only partial overlaps reach the
                // intersection test.
                if (shape instanceof OMState && shapeBounds.contains(siblingExpanded)
                        || element instanceof OMState && siblingBounds.contains(shapeExpanded)) {
                    continue;
                }
                if (shapeExpanded.intersects(siblingExpanded)) {
                    return false;
                }
            } else if (element instanceof OMTransition && shape instanceof IConnectable) {
                OMTransition transition = (OMTransition) element;
                GPointList pointList = (GPointList) transition.getPointList();
                // A missing source means the start is dangling. The first point is relative to the
                // transition's x and y, so it is translated to absolute coordinates before testing
                // whether it lies on the shape, which would make the shape the source.
                if (transition.getSource() == null) {
                    Point pt = EclipseGeometry.fromPoint((OMPoint) pointList.getFirstPoint()).getTranslated(
                            transition.getX(), transition.getY());
                    if (shapeBounds.contains(pt)) {
                        if (!validateTransition((IConnectable) shape, transition.getTarget())) {
                            return false;
                        }
                    }
                }
                // Same test for a dangling end: if the last point lies on the shape, the shape
                // would become the target and must pass validateTransition with the existing
                // source.
                if (transition.getTarget() == null) {
                    Point pt = EclipseGeometry.fromPoint(pointList.getLastPoint()).getTranslated(transition.getX(),
                            transition.getY());
                    if (shapeBounds.contains(pt)) {
                        if (!validateTransition(transition.getSource(), (IConnectable) shape)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * MARGIN is the half size used for history and final states and the width of the border band
     * that selects a composite state; INSET keeps snapped end points this far from a state's
     * corners.
     */
    private static final int MARGIN = 8;
    private static final int INSET = 10;

    /**
     * Fills rect in place with the area an element covers. States use x and y as the top-left
     * corner, while branches, history states and final states treat them as the center. Other
     * element types only set the position and keep whatever size rect already had.
     */
    public static void getBoundsOf(PrecisionRectangle rect, OMAbstractStateChartElement element) {
        rect.setPreciseX(element.getX());
        rect.setPreciseY(element.getY());
        if (element instanceof OMState) {
            OMState state = (OMState) element;
            // Two extra units on width and height make the box slightly larger than the model
            // size.
            rect.setPreciseSize(state.getWidth() + 2, state.getHeight() + 2);
        } else if (element instanceof OMBranch) {
            // The branch box is centered on x and y with one extra unit on each side; the half
            // width comes from integer division of the dimension.
            rect.setPreciseSize(FigureConstants.BRANCH_DIMENSION.width + 2, FigureConstants.BRANCH_DIMENSION.height + 2);
            rect.setPreciseX(rect.preciseX() - FigureConstants.BRANCH_DIMENSION.width / 2 - 1);
            rect.setPreciseY(rect.preciseY() - FigureConstants.BRANCH_DIMENSION.height / 2 - 1);
        } else if (element instanceof OMHistoryState) {
            // A 17 by 17 box starting MARGIN (8) before the center spans 8 units on each side plus
            // the center unit.
            rect.setPreciseSize(17, 17);
            rect.setPreciseX(rect.preciseX() - MARGIN);
            rect.setPreciseY(rect.preciseY() - MARGIN);
        } else if (element instanceof OMFinalState) {
            rect.setPreciseSize(17, 17);
            rect.setPreciseX(rect.preciseX() - MARGIN);
            rect.setPreciseY(rect.preciseY() - MARGIN);
        }
    }

    /**
     * Returns the innermost connectable element whose bounds contain the mouse, or null when the
     * figure's origin has no parent or nothing matches. Unlike validate, exclude must not be null
     * here.
     */
    public static IConnectable findConnectableTarget(Point mouseLocation, IOriginable figure,
            Set<OMAbstractModelElement> exclude) {
        OMActiveObjectClass aoc = (OMActiveObjectClass) figure.getOrigin().getParent();
        if (aoc == null) {
            return null;
        }
        OMAbstractModelElement target = null;
        PrecisionRectangle targetBounds = new PrecisionRectangle();
        PrecisionRectangle bounds = new PrecisionRectangle();
        for (OMAbstractStateChartElement element : aoc.getStateChartElements()) {
            if (exclude.contains(element)) {
                continue;
            }
            // Until a target is found, a composite state is selected only when the mouse is in a
            // band MARGIN wide around its border. For bounds from x 100 to 300, x 95 and x 105
            // match but x 150 does not, so pointing deep inside a composite can reach its
            // children. Once a target exists, composite states fall to the next branch and are
            // tested by plain containment.
            if (target == null && element instanceof OMState && StateChartUtilities.isComposite((OMState) element)) {
                StateChartHelper.getBoundsOf(bounds, element);
                if (bounds.getExpanded(MARGIN, MARGIN).contains(mouseLocation)
                        && !bounds.getExpanded(-MARGIN, -MARGIN).contains(mouseLocation)) {
                    target = (OMAbstractModelElement) element;
                    targetBounds.setBounds(bounds);
                }
            } else if (element instanceof IConnectable) {
                StateChartHelper.getBoundsOf(bounds, element);
                // A later match replaces the current one only when it lies inside the current
                // target's bounds, so a nested element replaces its container but not the other
                // way round.
                if (bounds.contains(mouseLocation) && (target == null || targetBounds.contains(bounds))) {
                    target = (OMAbstractModelElement) element;
                    getBoundsOf(targetBounds, element);
                }
            }
        }
        return (IConnectable) target;
    }

    /**
     * Moves translationPt onto the outline of target where a transition end should attach, aiming
     * from the target toward lastMousePosition. For states, translationPt must already hold the
     * current end point on entry, because its position decides which edge it snaps to.
     */
    public static void findConnectablePoint(IConnectable target, PrecisionPoint translationPt,
            PrecisionPoint lastMousePosition) {
        if (target instanceof OMHistoryState) {
            OMHistoryState historyState = (OMHistoryState) target;
            double angle = Math.atan2(lastMousePosition.preciseY() - historyState.getY(), lastMousePosition.preciseX()
                    - historyState.getX());
            // The point lies on a circle of radius 8 around the center, in the direction of the
            // mouse.
            translationPt.setPreciseX(historyState.getX() + 16 * Math.cos(angle) / 2);
            translationPt.setPreciseY(historyState.getY() + 16 * Math.sin(angle) / 2);
        } else if (target instanceof OMFinalState) {
            OMFinalState finalState = (OMFinalState) target;
            double angle = Math.atan2(lastMousePosition.preciseY() - finalState.getY(), lastMousePosition.preciseX()
                    - finalState.getX());
            translationPt.setPreciseX(finalState.getX() + 16 * Math.cos(angle) / 2);
            translationPt.setPreciseY(finalState.getY() + 16 * Math.sin(angle) / 2);
        } else if (target instanceof OMBranch) {
            OMBranch branch = (OMBranch) target;
            double angle = Math.atan2(lastMousePosition.preciseY() - branch.getY(), lastMousePosition.preciseX()
                    - branch.getX());
            angle = Math.toDegrees(angle);
            // The angle is rounded to the nearest multiple of 90 degrees, so the end lands on the
            // middle of one of the four sides. A mouse at 30 degrees gives 0, which is the point
            // at x plus half the branch width, on the branch's y.
            angle = Math.round(angle / 90) * 90;
            angle = Math.toRadians(angle);
            translationPt.setPreciseX(branch.getX() + FigureConstants.BRANCH_DIMENSION.width * Math.cos(angle) / 2);
            translationPt.setPreciseY(branch.getY() + FigureConstants.BRANCH_DIMENSION.height * Math.sin(angle) / 2);
        } else if (target instanceof OMState) {
            OMState targetState = (OMState) target;
            double stateLeft = targetState.getX();
            double stateTop = targetState.getY();
            double stateRight = targetState.getX() + targetState.getWidth();
            double stateBottom = targetState.getY() + targetState.getHeight();
            // True when the mouse is within the state's rectangle, edges included.
            boolean isInside = lastMousePosition.preciseX() >= stateLeft && lastMousePosition.preciseX() <= stateRight
                    && lastMousePosition.preciseY() >= stateTop && lastMousePosition.preciseY() <= stateBottom;

            boolean isXAxisIntersects = translationPt.preciseY() > stateTop && translationPt.preciseY() < stateBottom;
            boolean isYAxisIntersects = translationPt.preciseX() > stateLeft && translationPt.preciseX() < stateRight;
            if (isInside) {

                // When the mouse is inside, the end point moves to the nearest edge, with ties
                // going left, then right, then top. For a state spanning x 0 to 100 and y 0 to 60,
                // a point at (90, 30) gives deltas 90, 10, 30 and 30, so x becomes 100.
                double leftDelta = translationPt.preciseX() - stateLeft;
                double rightDelta = stateRight - translationPt.preciseX();
                double topDelta = translationPt.preciseY() - stateTop;
                double bottomDelta = stateBottom - translationPt.preciseY();

                double minDelta = Math.min(Math.min(leftDelta, rightDelta), Math.min(topDelta, bottomDelta));
                if (minDelta == leftDelta) {
                    translationPt.setPreciseX(stateLeft);
                } else if (minDelta == rightDelta) {
                    translationPt.setPreciseX(stateRight);
                } else if (minDelta == topDelta) {
                    translationPt.setPreciseY(stateTop);
                } else if (minDelta == bottomDelta) {
                    translationPt.setPreciseY(stateBottom);
                }
            } else if (isYAxisIntersects) {
                // mouse inside the x-vector projection of state
                if (lastMousePosition.preciseY() < stateTop) {
                    // The current point lies horizontally within the state, so the end moves to
                    // the top or bottom edge facing the mouse and keeps its x.
                    translationPt.setPreciseY(stateTop);
                } else if (lastMousePosition.preciseY() > stateBottom) {
                    translationPt.setPreciseY(stateBottom);
                } else {
                    // The mouse is level with the state: keep its y and take the nearer side;
                    // comparing twice its x with left plus right tells which half it is on.
                    translationPt.setPreciseY(lastMousePosition.preciseY());
                    translationPt
                            .setPreciseX(2 * lastMousePosition.preciseX() < stateLeft + stateRight ? stateLeft : stateRight);
                }
            } else if (isXAxisIntersects) {
                // mouse inside the y-vector projection of state
                if (lastMousePosition.preciseX() < stateLeft) {
                    // The current point lies vertically within the state, so the end moves to the
                    // left or right edge facing the mouse and keeps its y.
                    translationPt.setPreciseX(stateLeft);
                } else if (lastMousePosition.x > stateRight) {
                    translationPt.setPreciseX(stateRight);
                } else {
                    // The mouse is above or below the state: keep its x and take the top or bottom
                    // edge, depending on which half its y falls in.
                    translationPt.setPreciseX(lastMousePosition.preciseX());
                    translationPt
                            .setPreciseY(2 * lastMousePosition.preciseY() < stateTop + stateBottom ? stateTop : stateBottom);
                }
            } else if (lastMousePosition.preciseX() > stateLeft && lastMousePosition.preciseX() < stateRight) {
                // Neither projection holds for the current point, but the mouse is horizontally
                // within the state, so its x is used on the nearer top or bottom edge.
                translationPt.setPreciseX(lastMousePosition.preciseX());
                translationPt.setPreciseY(2 * lastMousePosition.preciseY() < stateTop + stateBottom ? stateTop : stateBottom);
            } else if (lastMousePosition.preciseY() > stateTop && lastMousePosition.preciseY() < stateBottom) {
                // The mouse is vertically within the state, so its y is used on the nearer left or
                // right edge.
                translationPt.setPreciseX(2 * lastMousePosition.preciseX() < stateLeft + stateRight ? stateLeft : stateRight);
                translationPt.setPreciseY(lastMousePosition.preciseY());
            } else {
                // The mouse is outside both ranges, so the end snaps to the corner facing it; for
                // a state spanning 0 to 100 by 0 to 60, a mouse at (-20, -5) gives (0, 0).
                translationPt.setPreciseX(lastMousePosition.preciseX() <= stateLeft ? stateLeft : stateRight);
                translationPt.setPreciseY(lastMousePosition.preciseY() <= stateTop ? stateTop : stateBottom);
            }
            // True when the line from the snapped point to the mouse is steeper than 45 degrees.
            // The first test short-circuits when the horizontal gap is under 1, so the division
            // never gets a divisor near zero.
            boolean isVectorOnTargetStateBorder = Math.abs(lastMousePosition.preciseX() - translationPt.preciseX()) < 1
                    || Math.abs((lastMousePosition.preciseY() - translationPt.preciseY())
                            / (lastMousePosition.preciseX() - translationPt.preciseX())) > 1;

            // These record whether the snapped point sits on a vertical side and whether it sits
            // on a horizontal side; when both are true, it is at a corner.
            boolean isProjectionXOnTargetBorder = translationPt.preciseX() == stateLeft
                    || translationPt.preciseX() == stateRight;
            boolean isProjectionYOnTargetBorder = translationPt.preciseY() == stateTop
                    || translationPt.preciseY() == stateBottom;

            // check transition border intersection
            if (isProjectionXOnTargetBorder && isProjectionYOnTargetBorder && isVectorOnTargetStateBorder
                    || !isProjectionXOnTargetBorder) {
                // we look to the direction or we see 4-angled source bottom style
                // move out the insets
                if (translationPt.preciseX() < stateLeft + INSET) {
                    // On a top or bottom edge, or at a corner approached steeply, x is kept INSET
                    // from the corners: for a state from 0 to 100, x 4 becomes 10 and x 97 becomes
                    // 90. For a state narrower than twice INSET the second clamp runs last,
                    // leaving x at the right edge minus INSET.
                    translationPt.setPreciseX(stateLeft + INSET);
                }
                if (translationPt.preciseX() > stateRight - INSET) {
                    translationPt.setPreciseX(stateRight - INSET);
                }
            } else if (isProjectionXOnTargetBorder && isProjectionYOnTargetBorder && !isVectorOnTargetStateBorder
                    || !isProjectionYOnTargetBorder) {
                // we look up or down or we see 4-angled source lateral style
                // move out the insets
                if (translationPt.preciseY() < stateTop + INSET) {
                    // Otherwise the point is on a side, or at a corner approached at a shallow
                    // angle, and y is kept INSET from the top and bottom in the same way.
                    translationPt.setPreciseY(stateTop + INSET);
                }
                if (translationPt.preciseY() > stateBottom - INSET) {
                    translationPt.setPreciseY(stateBottom - INSET);
                }

            }
        }
    }

    /**
     * Final and history states may not start a transition, and a branch may not connect to itself;
     * every other pair, including null ends, is allowed.
     */
    public static boolean validateTransition(IConnectable src, IConnectable trg) {
        return !(src instanceof OMFinalState || src instanceof OMHistoryState || src == trg && src instanceof OMBranch);
    }

}
