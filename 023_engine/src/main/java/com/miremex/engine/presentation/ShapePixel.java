package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.internal.presentation.LineArrowGeometry;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Random;

/**
 * <p>A shape that represents a pixel.</p>
 */
public class ShapePixel extends Shape {
    /**
     * A shape with a location and a colour but no size.
     */
    private static final long serialVersionUID = 50219250939030889L;
    /**
     * <p>The color of a pixel. By default, it is set to <code>black</code>.</p>
     */
    protected Color color = UtilitiesColor.BLACK;

    /**
     * <p>In MireMex all standard presentation shapes have the constructors listed below
     * that ensure the shape objects are created correctly and may be accessed by java code.</p>
     */
    public ShapePixel() {
    }

    /**
     * <p>This constructor lets you define the color and the location of the shape.</p>
     *
     * @param x         <code>double</code>—The shape's x-coordinate.
     * @param y         <code>double</code>—The shape's y-coordinate.
     * @param lineColor <code>{@link Color}</code>—The color of the pixel.
     * @param clickable <code>boolean</code>—A flag notifying whether the figure can be clicked.
     */
    public ShapePixel(boolean clickable,
                      double x, double y,
                      Color lineColor) {
        this.clickable = clickable;
        this.x = x;
        this.y = y;
        // The lineColor argument becomes the pixel colour.
        this.color = lineColor;
    }

    @Override
    public Point randomPointInside(Random rnd) {
        // The only point a pixel has is its location, so rnd is not used.
        return new Point(this.x, this.y);
    }

    /**
     * <p>The given method lets you set the color of the shape.</p>
     *
     * @param color <code>{@link Color}</code>—The color of the pixel.
     */
    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * <p>The given method lets you get the color value of the shape.</p>
     */
    public Color getColor() {
        return this.color;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickAt(double mouseX, double mouseY, boolean presentationIsPlaying) {
        // A pixel never takes clicks and never contains a point, whatever the coordinates.
        return false;
    }

    @Override
    public boolean contains(double mouseX, double mouseY) {
        return false;
    }

    @Override
    public void draw(com.miremex.engine.presentation.Panel drawPanel, Graphics2D g, AffineTransform affineTransform, boolean presentationIsPlaying) {
        if (!isActive(presentationIsPlaying)) return;
        LineArrowGeometry.drawPixel(drawPanel, g, affineTransform, x, y, color);
    }

    @Override
    public final ShapePixel clone() {
        return (ShapePixel) super.clone();
    }
}
