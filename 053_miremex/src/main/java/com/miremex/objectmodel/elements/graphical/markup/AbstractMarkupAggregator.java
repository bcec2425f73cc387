package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A markup element made of other markup elements (a network, a conveyor network, a rail yard).
 */
public abstract class AbstractMarkupAggregator<T extends OMAbstractModelElement> extends AbstractAnimationLayerElement implements OMAbstractMarkupAggregator<T> {

    private final List<T> children = new ArrayList<>();
    private double z;

    /** @return the height the aggregated elements stand at */
    public double getZ() { return z; }
    public void setZ(double z) { this.z = z; }

    @Override
    public List<T> getChildren() {
        return children;
    }
}
