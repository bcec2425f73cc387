/*
 * Holds one level of an agent type's space: a list of child model elements, its x, y and z
 * position, and a label. Child access and the animation-layer view go through IChildrenContainer's
 * default methods, which read the list that getChildList returns. clone gives the copy its own
 * child list, filled by copyChildrenOf, and its own Label.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.OMLabel;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IChildrenContainer;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import java.util.ArrayList;
import java.util.List;

/**
 * A level of the space of an agent type: it holds the markup and shapes placed on it.
 */
public class Level extends AbstractAnimationLayerElement implements OMLevel, IChildrenContainer {

    /**
     * getChildList hands out this one list, so IChildrenContainer's defaults and callers all see
     * and change the same elements.
     */
    private List<AbstractModelElement> children = new ArrayList<>();

    @Override
    public List<AbstractModelElement> getChildList() {
        return children;
    }

    @Override
    public List<AbstractModelElement> getChildren() {
        return IChildrenContainer.super.getChildren();
    }

    @Override
    public List<OMAbstractAnimationLayerElement> getAnimationLayerElements() {
        return IChildrenContainer.super.getAnimationLayerElements();
    }

    /**
     * @return a copy holding copies of the children and of the label
     */
    @Override
    public Level clone() {
        Level copy = (Level) super.clone();
        // super.clone copies fields shallowly, so without a new list the copy would share the
        // original's children.
        copy.children = new ArrayList<>();
        copy.copyChildrenOf(this);
        // The label must be non-null here. The copy gets a new Label bound to itself at the same x
        // and y, so it does not share the original's label.
        copy.label = new Label(copy, label.getX(), label.getY());
        return copy;
    }


    private double x;
    private double y;

    @Override
    public double getX() {
        return x;
    }

    @Override
    public void setX(double x) {
        this.x = x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public void setY(double y) {
        this.y = y;
    }

    private double z;
    @Override public double getZ() { return z; }
    public void setZ(double z) { this.z = z; }

    private OMLabel label = new Label();

    @Override
    public OMLabel getLabel() {
        return label;
    }

    @Override
    public void setLabel(OMLabel label) {
        this.label = label;
    }
}
