package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A material-handling markup element.
 */
public interface OMAbstractMaterialMarkup extends OMAbstractMarkup {
}
