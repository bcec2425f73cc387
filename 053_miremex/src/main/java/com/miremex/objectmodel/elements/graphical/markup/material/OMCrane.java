/*
 * Exposes a jib crane's body and cabin colours as code strings only.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A crane.
 */
public interface OMCrane extends OMAbstractMarkup {

    String getColorCode();
    String getCabinColorCode();
}
