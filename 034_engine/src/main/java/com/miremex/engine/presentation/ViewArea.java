/*
 * A titled rectangle of a given position and size, tied to a Presentable owner. Width and height
 * are checked by their setters, which the constructor also uses. The owner field is transient, so
 * it is not serialized and restoreOwner sets it again; navigateTo hands this area to the owner's
 * experiment host.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.OwnerRestorable;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.io.Serializable;

/**
 * Class describes view area.
 */
public final class ViewArea implements OwnerRestorable, Serializable {
    private static final long serialVersionUID = -5423071780574563664L;

    transient Presentable owner;
    String title;
    double positionX;
    double positionY;
    double width;
    double height;

    public ViewArea(Presentable owner, String title, double x, double y, double width, double height) {
        this.owner = owner;
        this.title = title;
        this.positionX = x;
        this.positionY = y;
        // Going through the setters makes a non-positive width or height throw here, just as it
        // would later.
        setWidth(width);
        setHeight(height);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getX() {
        return positionX;
    }

    public void setX(double x) {
        this.positionX = x;
    }

    public double getY() {
        return positionY;
    }

    public void setY(double y) {
        this.positionY = y;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {

        // The negated test also rejects NaN, since NaN > 0.0 is false; 0.0 and -1.0 throw too.
        if (!(width > 0.0)) {
            throw new IllegalArgumentException(SharedUtils.formatSafe(Messages.illegalWidth, width));
        }
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        if (!(height > 0.0)) {
            throw new IllegalArgumentException(SharedUtils.formatSafe(Messages.illegalHeight, height));
        }
        this.height = height;
    }

    public Presentable getOwner() {
        return owner;
    }

    @Override
    @Deprecated
    @MireMexInternalCodegenAPI
    public void restoreOwner(Object owner) {
        // A null or non-Presentable argument leaves the current owner as it is.
        if (owner instanceof Presentable) {
            this.owner = (Presentable) owner;
        }
    }

    /**
     * Navigates owner's model layer to this view area
     */
    public void navigateTo() {
        // Requires a non-null owner. When it has no experiment host, the call does nothing.
        if (owner.getExperimentHost() != null) {
            owner.getExperimentHost().navigateTo(this);
        }
    }

}
