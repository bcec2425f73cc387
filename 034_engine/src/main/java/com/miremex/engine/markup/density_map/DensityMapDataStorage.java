/*
 * Declares a serializable store for density map data that callers can reset, or reconfigure with a
 * new window or attenuation type.
 */
package com.miremex.engine.markup.density_map;

import com.miremex.engine.MireMexInternalAPI;

import java.io.Serializable;

@MireMexInternalAPI
public interface DensityMapDataStorage extends Serializable {
	void reset();
	void setWindow(double newWindow);
	void setAttenuationType(DensityMapAttenuationType newValue);

}
