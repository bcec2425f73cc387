package com.miremex.engine.internal.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Position;
import com.miremex.engine.presentation.LineArrowStyle;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

class ShapePlacementTest {

    /** A click is brought back into the frame the shape is drawn in (translate, rotate, scale). */
    @Test
    void localCoordinatesUndoTheDrawingTransform() {
        double x = 40, y = 10, rotation = 0.7, scaleX = 2, scaleY = 0.5;
        AffineTransform drawing = new AffineTransform();
        drawing.translate(x, y);
        drawing.rotate(rotation);
        drawing.scale(scaleX, scaleY);
        Point2D click = drawing.transform(new Point2D.Double(12, -7), null);

        assertEquals(12, TransformUtils.toLocalX(click.getX(), click.getY(), x, y, rotation, scaleX), 1e-9);
        assertEquals(-7, TransformUtils.toLocalY(click.getX(), click.getY(), x, y, rotation, scaleY), 1e-9);
        assertTrue(TransformUtils.isInside(12, 7, 20, 10));
        assertFalse(TransformUtils.isInside(12, -7, 20, 10));
    }

    /** An agent inside an embedded shape lands where the shape's drawing transform puts it. */
    @Test
    void positionsInAShapeMoveAndTurnWithIt() {
        Position p = new Position(3, 4, 1, 0.25, 0);
        PresentationUtils.transformCoordinates(p, 100, 50, 10, Math.PI / 2, 1, 1, 1);

        Point2D expected = rotateAndMove(3, 4, Math.PI / 2, 100, 50);
        assertEquals(expected.getX(), p.x, 1e-9);
        assertEquals(expected.getY(), p.y, 1e-9);
        assertEquals(11, p.z, 1e-9);
        assertEquals(0.25 + Math.PI / 2, p.rotation, 1e-9);
    }

    private static Point2D rotateAndMove(double px, double py, double rotation, double x, double y) {
        AffineTransform t = new AffineTransform();
        t.translate(x, y);
        t.rotate(rotation);
        return t.transform(new Point2D.Double(px, py), null);
    }

    /** A line ends under its arrow head where the head is as wide as the line. */
    @Test
    void lineIsCutBackUnderItsArrowHead() {
        // filled head 3 line widths long and 2 wide on a line 2 wide: 6 long, 4 wide, as wide as
        // the line 3 from its tip
        assertEquals(3f, PresentationUtils.computeArrowSize(LineArrowStyle.ARROW_FILLED, 1f, 2f, 3f), 1e-6f);
        assertEquals(1f, PresentationUtils.computeArrowSize(LineArrowStyle.ARROW_THIN, 1f, 2f, 3f), 1e-6f);
        assertEquals(0f, PresentationUtils.computeArrowSize(LineArrowStyle.ARROW_NONE, 1f, 2f, 3f), 1e-6f);
    }
}
