/*
 * Base for diagram elements: it keeps an x and y position, both 0.0 until set, and a label, with
 * plain getters and setters.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.AbstractModelElement;

/**
 * A model element placed on a diagram.
 */
public abstract class AbstractGraphicalElement extends AbstractModelElement implements OMAbstractGraphicalElement {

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

    /**
     * Each instance starts with its own new Label, so getLabel returns a non-null label unless
     * setLabel was given null.
     */
    private OMLabel label = new Label();

    @Override
    public OMLabel getLabel() {
        return label;
    }

    public void setLabel(OMLabel label) {
        this.label = label;
    }
}
