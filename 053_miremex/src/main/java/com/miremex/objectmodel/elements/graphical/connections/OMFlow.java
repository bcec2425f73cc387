package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.geometry.OMPointList;

import com.miremex.objectmodel.elements.graphical.variables.OMAbstractFormulaVariable;

/**
 * A flow of a system-dynamics diagram: it drains its source stock and fills its target stock.
 */
public interface OMFlow extends OMAbstractFormulaVariable, IConnection {

    OMPointList getPointList();
    int getValveIndex();

    void setValveIndex(int valveIndex);
}
