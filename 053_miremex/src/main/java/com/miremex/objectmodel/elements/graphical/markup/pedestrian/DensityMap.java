package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A map of the density of pedestrians, coloured by a scheme or by custom code.
 */
public class DensityMap extends AbstractMarkup implements OMDensityMap {
    private DencityMapColorSchemeEnum colorScheme;
    @CodeField
    @Property("Custom Color")
    private String customColor;
    @Override public DencityMapColorSchemeEnum getColorScheme() { return colorScheme; }
    public void setColorScheme(DencityMapColorSchemeEnum colorScheme) { this.colorScheme = colorScheme; }
    /** @return the code of the colour of a density when the scheme is custom */
    @Override public String getCustomColor() { return customColor; }
    public void setCustomColor(String customColor) { this.customColor = customColor; }
}
