/*
 * Stores the grid and background colors for a 3D presentation's top-level group and raises
 * transient dirty flags whenever a color actually changes. A background change sets both flags, a
 * grid change only the general one. After deserialization both flags are set again, so the whole
 * configuration counts as changed.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.internal.localization.Messages;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Objects;

public class Configuration3D implements Serializable {
    private static final long serialVersionUID = -58493464655540774L;

    /**
     * Null is allowed here, unlike the background color, which the setter rejects.
     */
    private Color gridColor = null;
    private Color backgroundColor = Color.lightGray;

    private final ShapeTopLevelPresentationGroup presentationGroup;
    /**
     * Transient, so these would read back false after deserialization; readObject sets them to
     * true again.
     */
    private transient boolean dirty = true;
    private transient boolean backgroundDirty = true;


    Configuration3D(ShapeTopLevelPresentationGroup presentationGroup) {
        this.presentationGroup = presentationGroup;
    }

    public Color getGridColor() {
        return gridColor;
    }

    public void setGridColor(Color gridColor) {
        // Setting the same value, including null over null, leaves the flags untouched.
        if (Objects.equals(gridColor, this.gridColor)) {
            return;
        }
        this.gridColor = gridColor;
        dirty = true;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        if (backgroundColor == null) {
            throw new IllegalArgumentException(Messages.NULL_BACKGROUND_COLOR);
        }
        if (Objects.equals(backgroundColor, this.backgroundColor)) {
            return;
        }
        this.backgroundColor = backgroundColor;
        dirty = true;
        backgroundDirty = true;
    }

    @Deprecated
    void invalidate() {
        this.dirty = true;
        this.backgroundDirty = true;
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        s.defaultReadObject();
        invalidate();
    }

}
