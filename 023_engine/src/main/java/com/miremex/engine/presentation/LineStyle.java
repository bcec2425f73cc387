package com.miremex.engine.presentation;

/**
 * Style of a shape's line: solid, dotted or dashed.
 */
public enum LineStyle {
    LINE_STYLE_SOLID,
    LINE_STYLE_DOTTED,
    LINE_STYLE_DASHED
}
