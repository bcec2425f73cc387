/*
 * Contract for serializable tile providers keyed by zoom and x/y indices, exposing a decoded
 * image, raw cached bytes and their URL provider.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.awt.image.BufferedImage;
import java.io.Serializable;

@MireMexInternalAPI
public interface TileSource extends Serializable {

		public BufferedImage getImage(final int zoom, final int x, final int y);
		
		public byte[] getFromCache(final int zoom, final int x, final int y);

		public ITileURLProvider getTileURLProvider();
		
}
