package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.OMLabel;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.AbstractContainerElement;

/**
 * A level of the space of an agent type: it holds the markup and shapes placed on it.
 */
public class Level extends AbstractContainerElement implements OMLevel {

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

    private double z;
    @Override public double getZ() { return z; }
    public void setZ(double z) { this.z = z; }

    private final OMLabel label = new Label();

    @Override
    public OMLabel getLabel() {
        return label;
    }
}
