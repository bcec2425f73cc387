/*
 * A rectangular wall of given width and height, placed at (x, y) and rotated with the cosine and
 * sine cached by its superclass. Containment maps the query point into the unrotated frame. 2D
 * drawing picks outline, solid fill or hatching from the filling type. The 3D element array grows
 * by three commands built from size, z height and colors.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.ScaledStrokeCommand;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;

public class RectangularWall extends AbstractShapedWall {
    private static final long serialVersionUID = 2664267648596886337L;

    /**
     * Defines width of the rectangle
     */
    protected double width = 80;
    /**
     * Defines height of the rectangle
     */
    protected double height = 40;

    /**
     * Serialization constructor.
     * <p>
     * Do not use directly.
     *
     * @see java.io.Serializable
     */
    public RectangularWall() {
    }

    /**
     * Position, rotation, z height, line width, filling and paint go to the superclass; the size
     * is stored afterwards, before initialize().
     */
    public RectangularWall(Agent owner, ShapeDrawMode drawMode, boolean selectable, double x, double y, double z,
                           double width, double height, double rotation, double zHeight, double lineWidth,
                           WallFillingType fillingType, Paint fillPaint) {
        super(owner, drawMode, selectable, x, y, z, rotation, zHeight, lineWidth, fillingType, fillPaint);
        this.width = width;
        this.height = height;
        initialize();
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    /**
     * Sets the size of this rectangular markup.
     *
     * @param width  width
     * @param height height
     */
    public void setSize(double width, double height) {
        // Only allowed before freezing, so the 3D commands built later see the final size.
        checkNotFrozen();
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean contains(double sx, double sy) {
        checkFrozen();
        // Translates relative to (x, y) and rotates by the inverse angle. The rotation is skipped
        // when cosRotation is exactly 1.
        sx = sx - x;
        sy = sy - y;
        if (cosRotation != 1) {
            // Rotate point according to rectangle transform
            double xx = sx * cosRotation + sy * sinRotation;
            sy = -sx * sinRotation + sy * cosRotation;
            sx = xx;
        }
        return LineArrowGeometry.containsPoint(sx, sy, width, height);
    }

    @Override
    public void draw(Panel instance, Graphics2D g2d, AffineTransform newTransform, boolean parentDrawMode) {
        checkFrozen();
        if (!checkEnabled(parentDrawMode)) {
            return;
        }

        // Only three filling types are handled; any other value draws nothing in 2D.
        switch (getFillingType()) {
            case WALL_FILL_NONE:
                // Outline only: paint is the line paint and there is no fill.
                LineArrowGeometry.drawRectangleShape(instance, g2d, newTransform, this.x, this.y, rotation, 1, 1, paint, null,
                        width, height,
                        lineWidth, LineStyle.LINE_STYLE_SOLID);
                break;
            case WALL_FILL_SOLID:
                // Fill only: paint fills the shape and no outline paint is given.
                LineArrowGeometry.drawRectangleShape(instance, g2d, newTransform, x, y, rotation, 1, 1, null, paint,
                        width, height, lineWidth, LineStyle.LINE_STYLE_SOLID);
                break;

            case WALL_FILL_HATCHING:
                // Hatched rendering uses paint as the line paint, with the trailing flag set to
                // true.
                LineArrowGeometry.drawWallHatched(instance, g2d, newTransform, x, y, rotation, 1, 1, paint, null,
                        width, height,
                        lineWidth, LineStyle.LINE_STYLE_SOLID, true);
                break;

        }
    }

    @MireMexInternalAPI
    @Override
    public void update3D(Panel engineController, boolean parentVisibility) {
        if (!getDrawMode().has3D()) {
            return;
        }
        registerIn3D(engineController, parentVisibility);
    }

    @Override
    int getElementCount() {
        // The three extra slots match the indices curTypeCount to curTypeCount + 2 filled in
        // createElements.
        return super.getElementCount() + 3;
    }

    @Override
    DrawCommand[] createElements() {
        DrawCommand[] result = super.createElements();
        int curTypeCount = super.getElementCount();
        // The stroke command from resetFlags is reused as the first added element, followed by the
        // base and fill color properties.
        result[curTypeCount] = resetFlags();
        result[curTypeCount + 1] = createBaseColorProperty();
        result[curTypeCount + 2] = createFillColorProperty();

        return result;
    }

    @Override
    DrawCommand resetFlags() {
        return new ScaledStrokeCommand(this, width,
                height,
                lineWidth,
                getZHeight(),
                getColor(),
                getFillColor()
        );
    }
}
