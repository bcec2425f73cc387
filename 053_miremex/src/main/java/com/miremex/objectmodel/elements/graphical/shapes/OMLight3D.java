/*
 * A 3D light's type, its position and angles given as code, and a code for whether it is enabled;
 * the engine class is named through IEngineClassPresenter.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.codegen.IEngineClassPresenter;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * A 3D light.
 */
public interface OMLight3D extends OMAbstractGraphicalElement, IEngineClassPresenter {

    LightTypeEnum getLightType();

    String getXCode();
    String getYCode();
    String getZCode();
    String getAngleXCode();
    String getAngleZCode();
    String getEnabledCode();
}
