package com.miremex.objectmodel.elements.graphical;

/**
 * The controller of a library element placed in an agent type.
 */
public interface OMLibraryElementController extends OMAbstractGraphicalElement {
}
