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
}
