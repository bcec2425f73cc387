package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * The scale of the space of an agent type.
 */
public class Scale extends AbstractGraphicalElement implements OMScale {
}
