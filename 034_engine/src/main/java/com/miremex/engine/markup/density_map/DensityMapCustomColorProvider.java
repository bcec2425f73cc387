package com.miremex.engine.markup.density_map;

import java.awt.Color;
import java.io.Serializable;

/**
 * Gives the color of a density for the CUSTOM color scheme.
 */
public interface DensityMapCustomColorProvider extends Serializable {

	Color customColor(double density);
}
