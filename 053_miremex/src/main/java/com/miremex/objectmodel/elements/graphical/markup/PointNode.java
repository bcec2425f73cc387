package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A point node of a network. A fake node is one the editor makes itself (where paths meet) rather
 * than one the user placed.
 */
public class PointNode extends AbstractMarkup implements OMPointNode, IFakeableNode, AbstractLevelElement, IConnectable, IConnectableNode {

    @CodeField
    @Property("Color Code")
    private String colorCode;
    private boolean fakeNode;

    @Override public String getColorCode() { return colorCode; }
    public void setColorCode(String colorCode) { this.colorCode = colorCode; }
    public boolean isFakeNode() { return fakeNode; }
    @Override public void setFakeNode(boolean fakeNode) { this.fakeNode = fakeNode; }
}
