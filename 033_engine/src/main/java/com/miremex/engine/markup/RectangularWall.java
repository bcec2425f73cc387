package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;
import com.miremex.engine.internal.RotationUtils;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Paint;
import java.util.List;

/**
 * Rectangular wall object.
 *
 * @see AbstractShapedWall
 */
public class RectangularWall extends AbstractShapedWall implements RotatableShape {

    /**
     * Changing this value makes previously serialized walls fail to deserialize.
     */
    private static final long serialVersionUID = 2664267648596886337L;
    /** Width of this rectangular wall */
    protected double width = 80;
    /** Height of this rectangular wall */
    protected double height = 40;

    /**
     * Class constructor, calls superclass constructor passing all arguments except width and height to it.
     */
    @Deprecated
    public RectangularWall(Agent owner, ShapeDrawMode mode, boolean showName, double x, double y, double z,
                           double width, double height, double thickness1, double thickness2, double rotation,
                           WallFillingType wallFillingType, Paint paint) {
        // Width and height are assigned after the superclass constructor, which sees them as 0
        // during its own run.
        super(owner, mode, showName, x, y, z, thickness1, thickness2, rotation, wallFillingType, paint);
        this.width = width;
        this.height = height;
    }

    /**
     * Class constructor
     */
    public RectangularWall() {}

    /**
     * Returns the width of the wall
     *
     * @return wall width
     */
    public double getWidth() {
        return width;
    }

    /**
     * Sets the size of the wall
     *
     * @param w new wall width
     * @param h new wall height
     */
    public void setSize(double w, double h) {
        // Unlike the node's setSize, this always notifies, even when the size is unchanged.
        beforeChange();
        width = w;
        height = h;
        notifyChanged(PresentationUtils.CHANGED_SIZE);
    }

    public double getHeight() {
        return height;
    }

    /**
     * Check if a given point is on the area
     *
     * @param xc X coordinate of a point in the local frame of reference.
     * @param yc Y coordinate of a point in the local frame of reference.
     * @return {@code true} if point is inside this area object.
     */
    @Override
    public boolean contains(double xc, double yc) {
        refreshTransform();
        // Subtract the corner, then rotate by minus the angle, so the test is against the
        // axis-aligned [0, width] x [0, height].
        double lx = xc - x;
        double ly = yc - y;
        if (cosRotation != 1) {
            double tmp = lx * cosRotation + ly * sinRotation;
            ly = ly * cosRotation - lx * sinRotation;
            lx = tmp;
        }
        return PresentationUtils.rectangleContains(lx, ly, width, height);
    }

    /**
     * Returns an axis-aligned bounding rectangle of this shape.
     *
     * <br><br><b>This is a technical API method, primarily intended for code generation purposes.
     * It is recommended to refrain from using it directly, at least until a more stable version becomes available.</b>
     *
     * @return an axis-aligned bounding rectangle of this shape.
     */
    @Override
    @MireMexInternalAPI
    public BoundingRectangle getBoundingRectangle() {
        Point[] result = new Point[4];
        result[0] = new Point(x, y);
        result[1] = new Point(x + width, y);
        result[2] = new Point(x + width, y + height);
        result[3] = new Point(x, y + height);

        // An angle of exactly 0 leaves the corners as they are.
        if (rotation != 0) {
            RotationUtils.rotatePoints(x, y, result, rotation);
        }
        return new BoundingRectangle(result);
    }

    @Override
    protected String getElementTypeName() {
        return "MarkupRectangularWall";
    }

    @Override
    protected void appendAttributes(List<String> a, List<String> v) {
        super.appendAttributes(a, v);
        // Height and width are sent together, and only when the size-changed flag is set.
        if (hasFlag(PresentationUtils.CHANGED_SIZE)) {
            PresentationUtils.appendAttribute(a,v, "height", getHeight());
            PresentationUtils.appendAttribute(a,v, "width", getWidth());
        }
    }
}
