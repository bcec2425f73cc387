package com.miremex.engine.presentation;

/**
 * Horizontal alignment of a text relative to its anchor point.
 */
public enum TextAlignment {
    ALIGNMENT_LEFT,
    ALIGNMENT_CENTER,
    ALIGNMENT_RIGHT
}
