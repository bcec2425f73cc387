/*
 * Drawing settings of a system-dynamics link, on top of the source and target kept by
 * AbstractDependenceConnection: colour, polarity sign and its position, delay mark, line width,
 * bend, height and a direction vector. Accessors only store and return values.
 */
package com.miremex.objectmodel.elements.graphical.connections;

/**
 * A link of a system-dynamics diagram: its target depends on its source.
 */
public class Link extends AbstractDependenceConnection implements OMLink {
    /**
     * Null means the default colour, as OMLink documents.
     */
    private Integer color;
    private Character polarity;
    /**
     * Defaults to -0.5; being negative, it places the polarity sign on the other side of the link.
     */
    private float polarityPosition = -0.5f;
    private boolean delay;
    private int lineWidth = 1;

    @Override public Integer getColor() { return color; }
    @Override public void setColor(Integer color) { this.color = color; }
    @Override public Character getPolarity() { return polarity; }
    @Override public void setPolarity(Character polarity) { this.polarity = polarity; }
    @Override public float getPolarityPosition() { return polarityPosition; }
    @Override public void setPolarityPosition(float polarityPosition) { this.polarityPosition = polarityPosition; }
    @Override public boolean isDelay() { return delay; }
    @Override public void setDelay(boolean delay) { this.delay = delay; }
    @Override public int getLineWidth() { return lineWidth; }
    @Override public void setLineWidth(int lineWidth) { this.lineWidth = lineWidth; }
    private double bend;
    @Override public double getBend() { return bend; }
    @Override public void setBend(double bend) { this.bend = bend; }
    private double height;
    @Override public double getHeight() { return height; }
    public void setHeight(double height) { this.height = height; }
    /**
     * Created with the link and never replaced; callers change the returned point in place.
     */
    private com.miremex.objectmodel.elements.geometry.GPoint direction = new com.miremex.objectmodel.elements.geometry.GPoint();
    @Override public com.miremex.objectmodel.elements.geometry.GPoint getDirection() { return direction; }
}
