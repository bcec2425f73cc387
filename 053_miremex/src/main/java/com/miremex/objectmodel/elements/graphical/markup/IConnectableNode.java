package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A node of a network that paths connect to (a point or an area node).
 */
public interface IConnectableNode {
}
