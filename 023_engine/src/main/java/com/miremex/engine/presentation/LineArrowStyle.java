package com.miremex.engine.presentation;

/**
 * Style of the arrow drawn at an end of a line: none, thin (two strokes) or filled (a triangle).
 */
public enum LineArrowStyle {
    ARROW_NONE,
    ARROW_THIN,
    ARROW_FILLED
}
