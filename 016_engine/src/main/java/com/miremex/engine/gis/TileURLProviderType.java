/*
 * Preset tile providers. Each constant holds one fixed provider instance, shared by every use of
 * that constant. CUSTOM holds null, so callers must supply their own provider.
 */
package com.miremex.engine.gis;

import com.miremex.engine.internal.gis.DefaultTileURLProvider;
import com.miremex.engine.presentation.ShapeGISMap;

/**
 * Predefined providers.
 */
public enum TileURLProviderType {
    MIREMEX(new DefaultTileURLProvider()),
    CLASSIC(ShapeGISMap.CLASSIC),
    GERMANSTYLE(ShapeGISMap.GERMANSTYLE),
    TRANSPORT(ShapeGISMap.TRANSPORT),
    HUMANITARIAN(ShapeGISMap.HUMANITARIAN),
    CUSTOM(null);

    private ITileURLProvider provider;

    private TileURLProviderType(ITileURLProvider provider){
        this.provider = provider;
    }

    public ITileURLProvider getProvider(){
        return provider;
    }
}
