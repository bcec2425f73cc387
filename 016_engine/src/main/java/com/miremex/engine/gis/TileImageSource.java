/*
 * Contract for tile sources: they supply a URL provider, an image per tile and a tile's raw cached
 * bytes.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.awt.image.BufferedImage;
import java.io.Serializable;

@MireMexInternalAPI
interface TileImageSource extends Serializable {

    ITileURLProvider getTileURLProvider();

    BufferedImage getImage(final int x, final int y, final int zoomLevel);

    byte[] getFromCache(final int x, final int y, final int zoomLevel);
}
