package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * An element placed on a level of the space (a shape, a markup element, a GIS map): the editor's
 * conversions read it as a shape to turn into markup on that level.
 */
public interface AbstractLevelElement extends OMAbstractLevelElement, ILevelElement {

    /**
     * @return the level the element stands on (the nearest level among its containers), or null
     */
    default Level getLevel() {
        for (OMAbstractModelElement e = getParent(); e != null; e = e.getParent()) {
            if (e instanceof Level) {
                return (Level) e;
            }
        }
        return null;
    }
}
