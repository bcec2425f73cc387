/*
 * Declares a model element that pairs a title and an integer color with a compare type and a
 * code-value expression, and is also an engine-class presenter.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

public interface OMColorMapping extends IEngineClassPresenter, OMAbstractModelElement {
String getTitle();

void setTitle(String title);

/**
 * The color is a boxed Integer, so the type allows null in place of a color.
 */
Integer getColor();

void setColor(Integer color);


DoubleCompareTypeEnum getCompareType();

void setCompareType(DoubleCompareTypeEnum compareTypeEnum);

ICodeValue getExpression();

void setExpression(ICodeValue value);
}
