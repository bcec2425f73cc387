/*
 * Contract for a dynamic event type: its argument list, plus the engine-class presenter and
 * method-argument interfaces it extends.
 */
package com.miremex.objectmodel.elements.graphical.event;

import com.miremex.objectmodel.elements.graphical.IMethodArgument;
import com.miremex.codegen.IEngineClassPresenter;

import com.miremex.objectmodel.elements.OMMethodArgument;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

import java.util.List;

/**
 * An event type whose instances are created at run time.
 */
public interface OMDynamicEvent extends OMAbstractGraphicalElement, IEngineClassPresenter, IMethodArgument {

    /**
     * The returned list is the one callers edit, since DynamicEvent keeps a single list and hands
     * it out directly.
     */
    List<OMMethodArgument> getArguments();
}
