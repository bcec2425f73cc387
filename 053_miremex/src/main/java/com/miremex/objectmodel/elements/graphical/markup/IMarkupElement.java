package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A space markup element.
 */
public interface IMarkupElement extends OMAbstractGraphicalElement {
}
