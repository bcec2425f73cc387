package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.OMLevel;

/**
 * A stacker crane of a stacker crane system.
 */
public interface OMStackerCrane extends OMAbstractMaterialMarkup {
    OMStackerCraneSystem getStackerCraneSystem();
    void setStackerCraneSystem(OMStackerCraneSystem system);
    void setLevel(OMLevel level);

    void setId(long id);
}
