package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A network node that may be fake: one the editor makes itself where lines meet, rather than one
 * the user placed.
 */
public interface IFakeableNode {

    void setFakeNode(boolean fakeNode);
}
