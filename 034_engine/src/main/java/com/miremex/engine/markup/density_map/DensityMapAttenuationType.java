package com.miremex.engine.markup.density_map;

/**
 * How the values shown by the Density Map fade with time.
 */
public enum DensityMapAttenuationType {
	/**
	 * Values are kept for the whole run.
	 */
	NONE,
	/**
	 * The displayed maximum gradually fades out over time.
	 */
	LINEAR,
	/**
	 * Values are computed over a sliding time window.
	 */
	WINDOW;
}
