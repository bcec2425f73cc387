package com.miremex.objectmodel.elements.graphical;

/**
 * The name label of a diagram element: its offset from the element.
 */
public class Label implements OMLabel {
    private double x;
    private double y;

    @Override
    public double getX() {
        return x;
    }

    @Override
    public void setX(double x) {
        this.x = x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public void setY(double y) {
        this.y = y;
    }
}
