/*
 * Declares the contract for a markup element that combines 3D placement, level membership, an
 * inspection window and engine-class presentation, and adds an obstacle flag. It redeclares the Z
 * accessors and the inspection window getter from its parent interfaces.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.codegen.IEngineClassPresenter;

import com.miremex.objectmodel.elements.graphical.IElementWithInspectionWindow;
import com.miremex.objectmodel.elements.graphical.IXYZ;
import com.miremex.objectmodel.elements.graphical.OMInspectionWindow;
import com.miremex.objectmodel.elements.graphical.shapes.IElement3D;

public interface OMAbstractMarkup extends IElementWithInspectionWindow, IXYZ, IMarkupElement, OMAbstractLevelElement, IElement3D, IEngineClassPresenter {

    /**
     * <p>Getter for property 'obstacle'.</p>
     *
     * @return a boolean.
     */
    boolean isObstacle();

    /**
     * <p>Setter for property 'obstacle'.</p>
     *
     * @param obstacle a boolean.
     */
    void setObstacle(boolean obstacle);

    /** {@inheritDoc} */
    @Override
    double getZ();

    /** {@inheritDoc} */
    @Override
    void setZ(double z);

    /**
     * Overridden with the return type OMInspectionWindow, so callers typed as OMAbstractMarkup
     * receive that type without a cast.
     */
    @Override
    OMInspectionWindow getInspectionWindow();
}
