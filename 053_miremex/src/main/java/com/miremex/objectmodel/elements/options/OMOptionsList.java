package com.miremex.objectmodel.elements.options;

import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.references.IClassReferencable;

import java.util.List;

/**
 * An option list of a model: a Java enumeration whose options are its children.
 */
public interface OMOptionsList extends OMAbstractContainerElement, IClassReferencable {

    List<? extends OMOption> getOptions();

    /**
     * @return the names of the options, in their order
     */
    List<String> getItems();
}
