package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * An image.
 */
public class Image extends AbstractShape implements OMImage {
}
