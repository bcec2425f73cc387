package com.miremex.objectmodel.elements.graphical.markup;

/**
 * The base of networks of paths and nodes; its parts are its children.
 */
public abstract class AbstractNetwork extends AbstractMarkup implements OMNetwork {
}
