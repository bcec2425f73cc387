package com.miremex.engine.markup.density_map;

/**
 * Shows the densities a Density Map collects.
 */
public interface DensityMapAnimator {

	void onChangeAppearance();

	boolean isShown();

	void show();

	void hide();
}
