/*
 * Holds the style, offset, length and width of the arrows at the start and end of a line shape,
 * and tells that shape to redraw its arrows when one of them changes. Each setter narrows its
 * argument to float and returns early when the stored value would not change. Otherwise it stores
 * the value and calls invalidate with the ARROWS flag on the owning shape. NONE is a shared
 * instance with no shape.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.internal.presentation.RepaintFlags;

import java.io.ObjectStreamException;
import java.io.Serializable;

class LineArrowSettings implements Serializable {
    private static final long serialVersionUID = 3476826837441223466L;
    /**
     * Built through the one-argument constructor with a null shape, so it carries the field
     * defaults below: no arrows at either end, offset 0, length 6, width 4.
     */
    public static final LineArrowSettings NONE =
        // resolves to the shared instance on deserialization
        new LineArrowSettings(null) {
            private static final long serialVersionUID = -77352516781398932L;

            // Java serialization calls this after reading the object, and returning NONE means
            // comparisons with == against NONE still hold after a round trip.
            protected Object readResolve() throws ObjectStreamException {
                return LineArrowSettings.NONE;
            }
        };


    private final Shape3D shape;
    LineArrowStyle startArrowStyle = LineArrowStyle.ARROW_NONE;
    float startArrowOffset = 0;
    float startArrowLength = 6;
    float startArrowWidth = 4;

    LineArrowStyle endArrowStyle = LineArrowStyle.ARROW_NONE;
    float endArrowOffset = 0;
    float endArrowLength = 6;
    float endArrowWidth = 4;

    /**
     * The given shape is the one invalidated by every setter that changes a value, and all arrow
     * fields keep their defaults.
     */
    LineArrowSettings(Shape3D shape3d) {
        shape = shape3d;
    }

    /**
     * Stores all nine values as given, with no range checks and no invalidate call.
     */
    public LineArrowSettings(Shape3D shape, LineArrowStyle startArrowStyle, float startArrowOffset, float startArrowLength,
                             float startArrowWidth, LineArrowStyle endArrowStyle, float endArrowOffset, float endArrowLength, float endArrowWidth)
    {
        this.shape = shape;
        this.startArrowStyle = startArrowStyle;
        this.startArrowOffset = startArrowOffset;
        this.startArrowLength = startArrowLength;
        this.startArrowWidth = startArrowWidth;
        this.endArrowStyle = endArrowStyle;
        this.endArrowOffset = endArrowOffset;
        this.endArrowLength = endArrowLength;
        this.endArrowWidth = endArrowWidth;
    }

    void setStartArrowStyle(LineArrowStyle startArrowStyle) {
        // Styles are compared by identity, so setting the current style again causes no repaint.
        if (startArrowStyle == this.startArrowStyle) {
            return;
        }
        this.startArrowStyle = startArrowStyle;
        shape.invalidate(RepaintFlags.ARROWS);
    }

    void setStartArrowOffset(double startArrowOffset) {
        float arrowOffset = (float) startArrowOffset;
        if (arrowOffset == this.startArrowOffset) {
            return;
        }
        this.startArrowOffset = arrowOffset;
        shape.invalidate(RepaintFlags.ARROWS);
    }

    void setStartArrowLength(double startArrowLength) {
        // The comparison is made after narrowing to float, so a double that rounds to the stored
        // float, such as 6.0000000001 against a length of 6, counts as unchanged and triggers no
        // repaint.
        float arrowLength = (float) startArrowLength;
        if (arrowLength == this.startArrowLength) {
            return;
        }
        this.startArrowLength = arrowLength;
        shape.invalidate(RepaintFlags.ARROWS);
    }

    void setStartArrowWidth(double startArrowWidth) {
        float arrowWidth = (float) startArrowWidth;
        if (arrowWidth == this.startArrowWidth) {
            return;
        }
        this.startArrowWidth = arrowWidth;
        shape.invalidate(RepaintFlags.ARROWS);
    }

    /**
     * The end setters follow the same pattern as the start setters, and both ends are invalidated
     * through the same ARROWS flag.
     */
    void setEndArrowStyle(LineArrowStyle endArrowStyle) {
        if (endArrowStyle == this.endArrowStyle) {
            return;
        }
        this.endArrowStyle = endArrowStyle;
        shape.invalidate(RepaintFlags.ARROWS);
    }

    void setEndArrowOffset(double endArrowOffset) {
        float arrowOffset = (float) endArrowOffset;
        if (arrowOffset == this.endArrowOffset) {
            return;
        }
        this.endArrowOffset = arrowOffset;
        shape.invalidate(RepaintFlags.ARROWS);
    }

    void setEndArrowLength(double endArrowLength) {
        float arrowLength = (float) endArrowLength;
        if (arrowLength == this.endArrowLength) {
            return;
        }
        this.endArrowLength = arrowLength;
        shape.invalidate(RepaintFlags.ARROWS);
    }

    void setEndArrowWidth(double endArrowWidth) {
        float arrowWidth = (float) endArrowWidth;
        if (arrowWidth == this.endArrowWidth) {
            return;
        }
        this.endArrowWidth = arrowWidth;
        shape.invalidate(RepaintFlags.ARROWS);
    }
}
