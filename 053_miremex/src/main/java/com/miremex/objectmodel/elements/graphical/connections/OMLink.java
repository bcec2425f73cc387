package com.miremex.objectmodel.elements.graphical.connections;

/**
 * A link in a system-dynamics diagram.
 */
public interface OMLink extends IConnection {

    /**
     * @return the colour (ARGB), null for the default one
     */
    Integer getColor();

    void setColor(Integer color);

    /**
     * @return the polarity sign (+, -, s, o), null for none
     */
    Character getPolarity();

    void setPolarity(Character polarity);

    /**
     * @return where the polarity sign sits along the link, negative values on the other side
     */
    float getPolarityPosition();

    void setPolarityPosition(float polarityPosition);

    boolean isDelay();

    void setDelay(boolean delay);

    int getLineWidth();

    void setLineWidth(int lineWidth);

    /**
     * @return how far the link's arc bends away from the straight line between its ends, relative
     *         to that line's length (positive to its left)
     */
    double getBend();

    void setBend(double bend);

    /** @return how far the link's arc bulges from the straight line between its ends (0: straight) */
    double getHeight();

    /** @return the vector from the link's start to its end, for a link without a target */
    com.miremex.objectmodel.elements.geometry.GPoint getDirection();
}
