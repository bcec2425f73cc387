/*
 * A bridge is both a model element and an engine class presenter, described by its parking
 * position along the runway and its colour code.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.units.LengthUnits;

import com.miremex.codegen.IEngineClassPresenter;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * A bridge of an overhead crane.
 */
public interface OMOverheadCraneBridge extends OMAbstractModelElement, IEngineClassPresenter {

    IUnitValue<Double, LengthUnits> getParkingPosition();

    String getColorCode();
}
