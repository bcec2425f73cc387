package com.miremex.objectmodel.elements.graphical;

import com.miremex.codegen.IEngineClassPresenter;

/**
 * A probability distribution defined by the user.
 */
public interface OMCustomDistribution extends OMAbstractGraphicalElement, IEngineClassPresenter {

    boolean isStaticModificator();

    void setStaticModificator(boolean staticModificator);
}
