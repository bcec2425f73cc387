/*
 * Moves an agent along a curve from its current coordinates to a target. moveAlongCurve asks
 * CurveRouteProvider to build the curve and stores it as the current path data. It then writes the
 * target pose into position and schedules travel over the curve's length within the given time.
 * Point targets go through moveTo with a wrapped Position instead.
 */
package com.miremex.engine;

import com.miremex.engine.markup.AbstractCurve;
import com.miremex.engine.markup.MarkupSegment;

final class CurveMovement extends RouteProviderMovement<CurveRouteProvider, AbstractCurve<MarkupSegment>> {

    private static final long serialVersionUID = 5089814565703405200L;

    CurveMovement(AgentMovementExtension agent, CurveRouteProvider routeProvider) {
        super(agent, routeProvider);
    }

    CurveMovement(AgentMovement movement2, CurveRouteProvider routeProvider) {
        super(movement2, routeProvider);
    }

    final void moveAlongCurve(double targetX, double targetY, double targetZ, double targetRotation, double finalVerticalRotation,
            Path2D targetPath, double travelTime) {

        AbstractCurve<MarkupSegment> path = CurveRouteProvider.createCurve(agent.getX(), agent.getY(), agent.getZ(),
                targetX, targetY, targetZ, targetPath);
        // The new curve replaces any earlier path data, so later position queries follow this
        // curve.
        pathData = path;

        // The target pose is recorded before the move is scheduled.
        position.setLocation(targetX, targetY, targetZ);
        position.rotation = targetRotation;
        position.verticalRotation = finalVerticalRotation;

        // The scheduled distance is the curve length, not the straight-line gap to the target.
        moveForDistance(CurveRouteProvider.getCurveLength(path), travelTime);
    }

    @Override
    final void moveToPoint(Point target, double travelTime) {
        moveTo(new Position(target), travelTime);
    }
}
