package com.miremex.engine.gis;

import java.io.Serializable;

/**
 * Gives the address of each map tile of a tile source.
 */
public interface ITileURLProvider extends Serializable {

	/**
	 * @return the URL of the tile at column x and row y of the given zoom level
	 */
	String getTileURL(int x, int y, int zoom);

	/**
	 * @return the name of the tile source, which also names its tile cache
	 */
	String getSourceName();
}
