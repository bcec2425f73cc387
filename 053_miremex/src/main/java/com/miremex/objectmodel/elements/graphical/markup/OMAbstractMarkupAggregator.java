package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.codegen.IEngineClassPresenter;

import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

import java.util.Collection;

/**
 * A markup element made of other markup elements (a network, a conveyor network, a rail yard, ...).
 *
 * @param <T> the kind of the parts
 */
public interface OMAbstractMarkupAggregator<T extends OMAbstractModelElement> extends OMAbstractGraphicalElement, IReadContainer<T>, IEngineClassPresenter {

    @Override
    Collection<? extends T> getChildren();
}
