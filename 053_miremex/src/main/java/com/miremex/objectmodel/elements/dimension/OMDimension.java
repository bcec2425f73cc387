package com.miremex.objectmodel.elements.dimension;

import com.miremex.objectmodel.elements.references.OMDimensionReference;

import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.OMDimensionItemReference;

import java.util.List;

/**
 * A dimension of the model: a range of indices or an enumeration of items, along which arrays
 * of values are laid out.
 */
public interface OMDimension extends OMAbstractContainerElement, IClassReferencable {

    DimensionTypeEnum getType();

    void setType(DimensionTypeEnum type);

    /**
     * @return the range of a range dimension, as written by the user (e.g. "1..10")
     */
    String getRange();

    void setRange(String range);

    List<? extends OMDimensionItem> getItems();

    /**
     * @return the dimension this one is a subset of, or null
     */
    OMDimensionReference getSuperDimensionReference();

    void setSuperDimensionReference(OMDimensionReference superDimensionReference);

    /**
     * @return true if the dimension is a subset of another one
     */
    boolean isSubDimension();

    /**
     * @return the items of the super dimension that a sub-dimension takes
     */
    List<OMDimensionItemReference> getSuperDimensionItemReferences();

    int getSuperDimensionItemReferenceCount();

    /**
     * @return the number of the dimension's own items
     */
    int getItemCount();

    void setSuperDimensionItemReferences(List<OMDimensionItemReference> superDimensionItemReferences);
}
