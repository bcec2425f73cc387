package com.miremex.ui;

/**
 * Marks the enums whose constants name a place in the generated code (initialization code
 * placements, variable delay kinds).
 */
public interface CodePlaceMarker {
}
