package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A markup element made of other markup elements (a network, a conveyor network, a rail yard).
 */
public abstract class AbstractMarkupAggregator<T extends OMAbstractModelElement> extends AbstractGraphicalElement implements OMAbstractMarkupAggregator<T> {

    private final List<T> children = new ArrayList<>();

    @Override
    public List<T> getChildren() {
        return children;
    }

    // The height its layer is drawn at in 3D (networks and conveyor networks are layers).
    private double z;

    public double getZ() { return z; }
    public void setZ(double z) { this.z = z; }
}
