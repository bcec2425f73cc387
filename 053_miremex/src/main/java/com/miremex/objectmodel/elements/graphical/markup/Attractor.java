package com.miremex.objectmodel.elements.graphical.markup;

/**
 * An attractor inside an area (the place agents in the area go to); it is pasted only into the
 * container it stands in.
 */
public class Attractor extends AbstractMarkup implements OMAttractor {
}
