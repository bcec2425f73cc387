package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.codegen.IEngineClassPresenter;

/**
 * A transition of a statechart.
 */
public interface OMTransition extends OMAbstractStateChartElement, IEngineClassPresenter {
}
