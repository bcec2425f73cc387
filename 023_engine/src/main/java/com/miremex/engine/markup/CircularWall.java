package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.MarkerCommand;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;

/**
 * The class creating a circular wall element.
 * The circular wall element is a wall with a circular (or elliptical) shape given in 2D space.
 */
public class CircularWall extends AbstractShapedWall {
    private static final long serialVersionUID = 2664267648596886337L;

    /** Radius by x. */
    protected double radiusX = 20;

    /** Radius by y. */
    protected double radiusY = 20;

    /** Default circular wall constructor. */
    public CircularWall() {
    }

    /**
     * Convenient constructor.
     */
    public CircularWall(Agent owner,
                        ShapeDrawMode drawMode, boolean enabled, double x, double y,
                        double z, double radiusX, double radiusY, double rotation,
                        double lineWidth, double height, WallFillingType fillingType, Paint fillColor) {
        super(owner, drawMode, enabled, x, y, z, rotation, lineWidth, height,
                fillingType, fillColor);
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        initialize();
    }
   
    /**
     * Sets the radius by x.
     *
     * @param v value to set
     */
    public void setRadiusX(double v) {
        radiusX = v;
    }

    /**
     * @return the radius by x.
     */
    public double getRadiusX() {
        return radiusX;
    }

    /**
     * Sets the radius by y.
     *
     * @param v value to set
     */
    public void setRadiusY(double v) {
        radiusY = v;
    }

    /**
     * @return the radius by y.
     */
    public double getRadiusY() {
        return radiusY;
    }

    /**
     * Sets the circular wall radii by x and y to the specified value
     *
     * @param value value to set
     */
    public void setRadius(double value) {
        // Equal radii give a circle.
        setRadius(value, value);
    }

    /**
     * Sets the wall radii by x and y to the specified value.
     *
     * @param rX Radius by x dimension to set
     * @param ry Radius by y dimension to set
     */
    public void setRadius(double rX, double ry) {
        checkNotFrozen();
        this.radiusX = rX;
        this.radiusY = ry;
    }

    @Override
    public boolean contains(double x, double y) {
        // Moves the point into the wall's local frame: translate to the center, then rotate by
        // −rotation. For rotation 90° (cos 0, sin 1), the offset (0, 5) becomes (5, 0).
        checkFrozen();
        x -= this.x;
        y -= this.y;
        // The rotation step is skipped when cos is exactly 1, where it would leave the point
        // unchanged.
        if (cosRotation != 1.0) {
            double temp = cosRotation * x + sinRotation * y;
            y = -sinRotation * x + cosRotation * y;
            x = temp;
        }
        return LineArrowGeometry.ellipseContains(x, y, radiusX, radiusY);
    }

    @Override
    public void draw(Panel panel, Graphics2D g2D, AffineTransform transform, boolean isDragging) {
        checkFrozen();
        if (!checkEnabled(isDragging)) {
            return;
        }

        // Outline-only and hatched modes pass paint in the first color slot with no second color.
        // Solid mode passes paint only in the second slot.
        switch (getFillingType()) {
            case WALL_FILL_NONE:
                LineArrowGeometry.drawEllipse(panel, g2D, transform,
                        x, y, rotation, 1.0, 1.0, paint,
                        null,
                        radiusX, radiusY, lineWidth, LineStyle.LINE_STYLE_SOLID);
                break;
            case WALL_FILL_SOLID:
                LineArrowGeometry.drawEllipse(panel, g2D, transform,
                        x, y, rotation, 1.0, 1.0, null,
                        paint,
                        radiusX, radiusY, lineWidth, LineStyle.LINE_STYLE_SOLID);
                break;
            case WALL_FILL_HATCHING:
                LineArrowGeometry.drawHatchedEllipse(panel, g2D, transform,
                        x, y, rotation, 1.0, 1.0, paint,
                        null,
                        radiusX, radiusY, lineWidth, LineStyle.LINE_STYLE_SOLID, true);
                break;
        }
    }

	@Override
	@MireMexInternalAPI
    public void update3D(Panel panel, boolean isDragging) {
        if (!getDrawMode().has3D()) {
            return;
        }
        registerIn3D(panel, isDragging);
    }

	@Override
	int getElementCount() {
		return super.getElementCount() + 3;
	}

	@Override
	DrawCommand[] createElements() {
		// The parent fills the first getElementCount() slots, and this class writes the next three
		// in a fixed order.
		DrawCommand[] elements = super.createElements();
		int nCommands = super.getElementCount();
		elements[nCommands] = resetFlags();
		elements[nCommands + 1] = createBaseColorProperty();
		elements[nCommands + 2] = createFillColorProperty();
		return elements;
	}

	@Override
    DrawCommand resetFlags() {
        // Despite its name, this builds the marker command from the radii, a segment count derived
        // from them, the line width, the height and both colors.
        return new MarkerCommand(this, radiusX, radiusY,
        		EngineUtils.segmentCount(radiusX, radiusY),
        		lineWidth, zHeight, getColor(), getFillColor());
    }

}
