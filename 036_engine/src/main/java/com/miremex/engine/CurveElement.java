/*
 * Places an element along a curve: the builder makes a curve from the current start position to
 * the given end point, the end position and its two rotations are stored, and the Position
 * overload of placeAtPoint places the element at parameter t on that curve.
 */
package com.miremex.engine;

import com.miremex.engine.markup.AbstractCurve;
import com.miremex.engine.markup.MarkupSegment;

class CurveElement extends MarkupPlacement<CurveBuilder, AbstractCurve<MarkupSegment>> {

    private static final long serialVersionUID = 5089814565703405200L;

    CurveElement(PlacementContext parent, CurveBuilder e) {
        super(parent, e);
    }

    CurveElement(PlacementTarget parent, CurveBuilder e) {
        super(parent, e);
    }

    void placeOnCurve(double x2, double y2, double z2, double rotation2, double verticalRotation2,
                            Path2D drawnPath, double t) {
        AbstractCurve<MarkupSegment> curve = element.createCurve(startPosition.getX(),startPosition.getY(),
                startPosition.getZ(),x2,y2,z2, drawnPath);

        this.curve = curve;
        this.targetPosition.setLocation( x2,y2,z2);
        targetPosition.rotation = rotation2;
        targetPosition.verticalRotation = verticalRotation2;
        placeAtPoint( element.getPoint( curve), t );
    }

    @Override
    void placeAtPoint(Point point, double t) {
        // Wraps the point in a Position so that the Position overload does the placement with the
        // same t.
        placeAtPoint( new Position(point), t );
    }

}
