/*
 * Common contract for density map storages: clearing collected data and switching the attenuation
 * mode.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;

import java.io.Serializable;

@MireMexInternalAPI
public interface DensityMapDataStorage extends Serializable {
    void reset();

    void setAttenuationType(DensityMapGridDataStorage.AttenuationType type);
}
