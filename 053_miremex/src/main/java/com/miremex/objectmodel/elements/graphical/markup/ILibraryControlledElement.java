package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A markup element controlled by a library block.
 */
public interface ILibraryControlledElement extends OMAbstractGraphicalElement {

    OMLibraryElementController getLibraryController();
}
