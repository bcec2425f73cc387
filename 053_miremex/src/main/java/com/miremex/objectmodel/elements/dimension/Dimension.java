package com.miremex.objectmodel.elements.dimension;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.references.IReference;

import java.util.List;

/**
 * A dimension of the model; the items of an enumeration dimension are its children.
 */
public class Dimension extends AbstractContainerElement implements OMDimension {

    private DimensionTypeEnum type = DimensionTypeEnum.enumeration;
    private String range;
    private IReference<OMDimension> superDimensionReference;

    @Override
    public DimensionTypeEnum getType() {
        return type;
    }

    @Override
    public void setType(DimensionTypeEnum type) {
        this.type = type;
    }

    @Override
    public String getRange() {
        return range;
    }

    @Override
    public void setRange(String range) {
        this.range = range;
    }

    @Override
    public List<DimensionItem> getItems() {
        return getChildren(DimensionItem.class);
    }

    @Override
    public IReference<OMDimension> getSuperDimensionReference() {
        return superDimensionReference;
    }

    @Override
    public void setSuperDimensionReference(IReference<OMDimension> superDimensionReference) {
        this.superDimensionReference = superDimensionReference;
    }

    @Override
    public IModule getPackageReferencableParent() {
        return getModel();
    }
}
