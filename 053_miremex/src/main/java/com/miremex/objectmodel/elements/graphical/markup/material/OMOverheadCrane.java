package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * An overhead crane.
 */
public interface OMOverheadCrane extends OMCrane {
}
