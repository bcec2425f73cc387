package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.ICustomModifierCode;
import com.miremex.objectmodel.elements.IUnitable;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.references.OMDimensionReference;

import java.util.List;

/**
 * A dynamic variable of a system-dynamics diagram (a stock, an auxiliary, a flow): it may be an
 * array over dimensions, with custom expressions for some of its elements (its children), and
 * be drawn again through shadows.
 */
public interface OMDynamicVariable extends OMAbstractGraphicalElement, OMAbstractContainerElement, IConnectable,
        ICustomModifierCode, IUnitable, IShadowable {
    List<OMDimensionReference> getDimensionReferences();

    boolean isArray();

    void setArray(boolean array);

    /**
     * @return the dimensions of an array variable, in order
     */
    List<OMDimension> getDimensions();

    void setDimensions(List<OMDimension> dimensions);

    List<OMCustomExpression> getCustomExpressions();

    /**
     * @return the colour (ARGB), null for the default one
     */
    Integer getColor();

    void setColor(Integer color);
}
