package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.IModelElement;

/**
 * This interface is a marker that most likely indicates that given model element
 * contains some inspections decorated with it.
 * <p>It is invented to distinguish model elements with inspections from those
 * who don't have inspections.
 */
public interface IElementWithInspectionWindow extends IModelElement {

    /**
     * Per the type doc, this marker is only a likely indication. Callers should handle an element
     * that has no inspection configured.
     */
    OMInspectionWindow getInspectionWindow();
}
