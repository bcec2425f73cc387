package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.ITypedElement;

import java.util.List;

/**
 * An element whose code runs with method arguments (a function, a dynamic event, an action chart).
 */
public interface IMethodArgument {

    List<? extends ITypedElement> getArguments();
}
