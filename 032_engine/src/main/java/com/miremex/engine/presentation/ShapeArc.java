package com.miremex.engine.presentation;

import com.miremex.engine.Point;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.presentation.PresentationUtils;

import java.awt.Paint;
import java.util.List;
import java.util.Random;
import java.util.StringJoiner;

public class ShapeArc extends ShapeOval {

    private static final long serialVersionUID = 5572144571178867357L;

    protected double dz;

    protected double angleStart;
    protected double angle;

    /**
     * The default is a quarter arc starting on the x axis.
     */
    public ShapeArc() {
        dz = 0;
        angleStart = 0;
        angle = Math.PI / 2;
    }

    /**
     * Creates the Arc shape.
     *
     * @param visible visible property
     * @param x       x position in 2D coordinate system
     * @param y       y position in 2D coordinate system
     * @param angle2D rotation in the 2D layer.
     * @param fill    paint used when filling
     * @param border  paint used when drawing outline
     * @param radiusX X radius of the oval in 2D space
     * @param radiusY Y radius of the oval in 2D space
     * @param start   start angle of the arc in 2D space countering from x axis in radians
     * @param angle   arc angle in 2D space in radians
     * @param width   border outline width
     */
    public ShapeArc(boolean visible, double x, double y, double angle2D, Paint fill,
                    Paint border,
                    double radiusX,
                    double radiusY,
                    double start,
                    double angle,
                    double width, LineStyle lineStyle) {
        this(DEFAULT_DRAW_MODE_2D, visible, x, y, 0, angle2D, fill, border, radiusX, radiusY, 0, 0, start, angle, width, lineStyle);
    }


    /**
     * Creates the Arc shape.
     *
     * @param drawMode  drawing mode
     * @param visible   visible property
     * @param x         x position in 2D coordinate system
     * @param y         y position in 2D coordinate system
     * @param z         z position above the ground
     * @param angle     rotation angle in 2D space
     * @param fill      paint used when filling
     * @param border    paint used when drawing outline
     * @param radiusX   X radius of the oval in 2D space
     * @param radiusY   Y radius of the oval in 2D space
     * @param radiusZ   Z radius of the oval in 2D space
     * @param theta     dz value of the arc
     * @param start     start angle of the arc in 2D space countering from x axis
     * @param angle2    angle of the arc in 2D space
     * @param lineWidth width of the outline line
     */
    public ShapeArc(ShapeDrawMode drawMode, boolean visible, double x, double y, double z, double angle, Paint fill,
                    Paint border,
                    double radiusX,
                    double radiusY,
                    double radiusZ,
                    double theta,
                    double start,
                    double angle2,
                    double lineWidth, LineStyle lineStyle) {
        setDrawMode(drawMode);
        this.visible = visible;
        super.x = x;
        super.y = y;
        super.z = z;
        super.rotation = angle;
        super.fillColor = fill;
        super.lineColor = border;
        super.radiusX = radiusX;
        super.radiusY = radiusY;
        super.radiusZ = radiusZ;

        this.angleStart = start;
        this.angle = angle2;
        // The theta parameter is stored as dz.
        this.dz = theta;

        // The width is narrowed to float.
        super.lineWidth = (float) lineWidth;
        super.lineStyle = lineStyle;
    }

    public void setAngleStart(double angleStart) {
        // Equal values return early, so no change is marked and nothing is resent.
        if (angleStart == this.angleStart) return;

        this.angleStart = angleStart;
        markPropertyChanged(PresentationUtils.PROPERTY_SHAPE);
    }

    public double getAngleStart() {
        return this.angleStart;
    }

    public void setAngle(double angle) {
        if (angle == this.angle) return;

        this.angle = angle;
        markPropertyChanged(PresentationUtils.PROPERTY_SHAPE);
    }

    public double getAngle() {
        return this.angle;
    }

    public void setDz(double dz) {
        if (dz == this.dz) return;

        this.dz = dz;
        markPropertyChanged(PresentationUtils.PROPERTY_SHAPE);
    }

    public double getDz() {
        return dz;
    }


    @Override
    public Point randomPointInside(Random rng) {
        // The angle is uniform within the arc's span; a negative angle gives a span running the
        // other way.
        double phi = Utilities.uniform(angleStart, angleStart + angle, rng);
        // The square root makes points uniform by area instead of crowding toward the center.
        double ro = Math.sqrt(Utilities.uniform(rng));
        // z is used as is, without scaling or rotation.
        Point result = new Point(ro * radiusX * Math.cos(phi), ro * radiusY * Math.sin(phi), z);
        //rotate and translate
        PresentationUtils.toGlobal(result, x, y, rotation, scaleX, scaleY);
        return result;
    }

    @Override
    public boolean contains(double x1, double y1) {
        double xx = PresentationUtils.toLocalX(x1, y1, x, y, rotation, scaleX);
        double yy = PresentationUtils.toLocalY(x1, y1, x, y, rotation, scaleY);
        return PresentationUtils.arcContains(xx, yy, radiusX, radiusY, angleStart, angle);
    }

    @Override
    public ShapeArc clone() {
        return (ShapeArc) super.clone();
    }

    @Override
    protected String getTypeName() {
        return "ShapeArc";
    }

    @Override
    public void postSVGShapeSpecificAttributes(List<String> attributeKeys, List<String> attributeValues, boolean forSaving) {
        final double twof = Math.PI * 2;
        // The Java remainder keeps the sign, so the sweep flag still follows the arc direction.
        // For 3π/2 both flags are 1; for -π/2 both are 0.
        double angle2D = getAngle() % twof;
        double start = getAngleStart();
        double finish = start + getAngle();
        double radiusX = getRadiusX();
        double radiusY = getRadiusY();

        // Start and end points lie on the unrotated ellipse around the local origin.
        double x1 = radiusX * Math.cos(start);
        double y1 = radiusY * Math.sin(start);

        double x2 = radiusX * Math.cos(finish);
        double y2 = radiusY * Math.sin(finish);

        String commonAlongPart =    "A " +
                                    SharedUtils.svgNumberFormat(radiusX) +
                                    " " +
                                    SharedUtils.svgNumberFormat(radiusY) +
                                    " " +
                                    "0" + " " + //assuming no rotation
                                    ((Math.abs(angle2D) > Math.PI) ? "1" : "0") + " " +
                                    ((angle2D > 0) ? "1" : "0") + " " +
                                    SharedUtils.svgNumberFormat(x2) + " " +
                                    SharedUtils.svgNumberFormat(y2) + " ";

        //move to start point first, line there and then arc to finish point
        String fill_d = "M0 0 L " + SharedUtils.svgNumberFormat(x1) + " " + SharedUtils.svgNumberFormat(y1) + " " + commonAlongPart;
        // The stroke path has no line from the center and is not closed.
        String stroke_d =   "M" +
                            SharedUtils.svgNumberFormat(x1) +
                            " " +
                            SharedUtils.svgNumberFormat(y1) +
                            " " +
                            commonAlongPart;

        // Closing the fill path back to the center makes it a pie slice.
        PresentationUtils.addAttribute(attributeKeys, attributeValues, "data-fill", fill_d + "Z");
        PresentationUtils.addAttribute(attributeKeys, attributeValues, "data-stroke", stroke_d);
        PresentationUtils.addAttribute(attributeKeys, attributeValues, "3d-dz", getDz());
        PresentationUtils.addAttribute(attributeKeys, attributeValues, "3d-z-height", getZHeight());
        StringJoiner arcParameters = new StringJoiner(",");
        arcParameters.add(SharedUtils.svgNumberFormat(getRadiusX()));
        arcParameters.add(SharedUtils.svgNumberFormat(getRadiusY()));
        arcParameters.add(SharedUtils.svgNumberFormat(-getAngleStart())); //invert for 3d
        arcParameters.add(SharedUtils.svgNumberFormat(-getAngle()));
        PresentationUtils.addAttribute(attributeKeys, attributeValues, "3d-arc", arcParameters);
    }
}
