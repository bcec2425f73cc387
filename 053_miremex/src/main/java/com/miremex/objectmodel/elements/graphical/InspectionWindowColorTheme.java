/*
 * Color themes for inspection windows, chosen per window or model-wide.
 */
package com.miremex.objectmodel.elements.graphical;

public enum InspectionWindowColorTheme {
    DEFAULT,
    MONOCHROME,
    DARK,
    LIGHT,
    CLOUD,
    WARM,
    MIREMEX,
    GREEN
}
