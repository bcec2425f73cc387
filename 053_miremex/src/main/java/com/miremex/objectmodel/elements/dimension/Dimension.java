/*
 * Describes a model dimension: its type, its range, the items held as child elements, and an
 * optional link to a super-dimension with references to chosen items of it. A dimension is a
 * sub-dimension exactly when the super-dimension reference is set. Item and reference counts are
 * computed from the children or the held list on each call.
 */
package com.miremex.objectmodel.elements.dimension;

import com.miremex.objectmodel.elements.references.OMDimensionReference;

import com.miremex.objectmodel.elements.treegroups.ITreeNode;

import com.miremex.objectmodel.elements.Model;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.references.OMDimensionItemReference;

import java.util.ArrayList;

import java.util.List;

/**
 * A dimension of the model; the items of an enumeration dimension are its children.
 */
public class Dimension extends AbstractContainerElement implements OMDimension {

    /**
     * A new dimension is an enumeration until setType changes it.
     */
    private DimensionTypeEnum type = DimensionTypeEnum.enumeration;
    private String range;
    private OMDimensionReference superDimensionReference;
    /**
     * Kept as one list for the object's life: the setter refills it instead of replacing it, so a
     * list taken from the getter sees later changes.
     */
    private final List<OMDimensionItemReference> superDimensionItemReferences = new ArrayList<>();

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
        // Only DimensionItem children count as items, and getItemCount uses this list's size.
        return getChildren(DimensionItem.class);
    }

    @Override
    public OMDimensionReference getSuperDimensionReference() {
        return superDimensionReference;
    }

    @Override
    public void setSuperDimensionReference(OMDimensionReference superDimensionReference) {
        this.superDimensionReference = superDimensionReference;
    }

    @Override
    public boolean isSubDimension() {
        return superDimensionReference != null;
    }

    @Override
    public List<OMDimensionItemReference> getSuperDimensionItemReferences() {
        return superDimensionItemReferences;
    }

    @Override
    public int getSuperDimensionItemReferenceCount() {
        return superDimensionItemReferences.size();
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    @Override
    public IModule getPackageReferencableParent() {
        // Returns the model whatever the parent element is, so a dimension under another dimension
        // still has the model as its package parent.
        return getModel();
    }

    /**
     * @return the model's group of dimensions for a dimension of the model (a sub-dimension's tree
     *         parent is its super-dimension, its parent element)
     */
    @Override
    public ITreeNode getTreeParent() {
        return getParent() instanceof Model ? ((Model) getParent()).getDimensionsGroup() : super.getTreeParent();
    }

    @Override
    public void setSuperDimensionItemReferences(List<OMDimensionItemReference> superDimensionItemReferences) {
        // Clearing and then copying keeps the same list object; later changes to the given list
        // itself are not seen here.
        this.superDimensionItemReferences.clear();
        this.superDimensionItemReferences.addAll(superDimensionItemReferences);
    }
}
