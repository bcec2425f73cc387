package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A markup element that belongs to a network.
 */
public interface INetworkElement extends OMAbstractMarkup {
}
