package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * The name label of a diagram element: its offset from the element.
 */
public class Label implements OMLabel {
    private double x;
    private double y;

    public Label() {
    }

    /** The label of the element, at its default place (at the element). */
    public Label(OMAbstractModelElement element) {
    }

    /** The label of the element, moved by (x, y) from it. */
    public Label(OMAbstractModelElement element, double x, double y) {
        this.x = x;
        this.y = y;
    }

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
