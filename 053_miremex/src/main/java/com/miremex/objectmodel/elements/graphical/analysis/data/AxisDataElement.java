package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.objectmodel.elements.graphical.analysis.IDataUpdatingElement;

/**
 * A data element whose points have a horizontal and a vertical value (a data set, a 2D
 * histogram): each given by an expression, or the horizontal one frozen to the update time.
 */
public interface AxisDataElement extends IDataUpdatingElement {

    /** @return whether the horizontal value is the time of the update rather than an expression */
    boolean isFreezeXAxis();

    String getHorizontalAxisExpression();

    String getVerticalAxisExpression();
}
