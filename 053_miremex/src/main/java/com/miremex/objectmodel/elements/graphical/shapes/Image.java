package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * An image.
 */
public class Image extends AbstractShape implements OMImage {
    private String imageIndexExpression;
    @Override public String getImageIndexExpression() { return imageIndexExpression; }
    public void setImageIndexExpression(String imageIndexExpression) { this.imageIndexExpression = imageIndexExpression; }
}
