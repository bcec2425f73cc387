package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.references.ISliceItemReference;

import java.util.List;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * The expression of some elements of an array variable, chosen by their coordinates.
 */
public interface OMCustomExpression extends OMAbstractModelElement {

    String getExpression();

    void setExpression(String expression);

    /**
     * @return the coordinates: for each dimension of the variable, the item or range chosen
     */
    List<ISliceItemReference<?>> getCoordinates();

    void setCoordinates(List<ISliceItemReference<?>> coordinates);
}
