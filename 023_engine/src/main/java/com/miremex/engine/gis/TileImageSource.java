package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.awt.image.BufferedImage;
import java.io.Serializable;

/**
 * Tile image source
 * 
 */
@MireMexInternalAPI
public interface TileImageSource extends Serializable {

	/**
	 * @return an image of a map tile with specified coordinates
	 */
	public BufferedImage getImage(int x, int y, int zoom);

	/**
	 * @return raw byte data of a tile with a specified coordinates if there is one in the cache
	 */
	public byte[] getFromCache(int x, int y, int zoom);

	/**
	 * @return URL provider associated with the image source
	 */
	public ITileURLProvider getTileURLProvider();
}
