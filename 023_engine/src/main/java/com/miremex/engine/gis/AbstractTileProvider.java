package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Tile provider abstraction with abstract tile data caches in memory or on disk
 * 
 */
@MireMexInternalAPI
abstract class AbstractTileProvider implements TileImageSource {

	private static final long serialVersionUID = 4673028460442108676L;

	private final TileImageSource parentProvider;

	private final ITileURLProvider urlProvider;

	AbstractTileProvider(TileImageSource parentProvider) {
		this.parentProvider = parentProvider;
		// A provider built on a parent uses the parent's URL provider, so both describe the same
		// tile source.
		this.urlProvider = parentProvider.getTileURLProvider();
	}

	AbstractTileProvider(ITileURLProvider urlProvider) {
		this.parentProvider = null;
		this.urlProvider = urlProvider;
	}

	@Override
	public final ITileURLProvider getTileURLProvider() {
		return urlProvider;
	}

	/**
	 * Returns a tile data by specied tile coordinates and fetches it from the parent provider if there is none
	 * 
	 * @param x
	 *            horizontal tile number
	 * @param y
	 *            vertical tile number
	 * @param zoom
	 *            zoom level, e.g. in Google or Bing maps
	 * @return raw image tile data, can be decoded to get the tile image
	 */
	@Override
	public byte[] getFromCache(int x, int y, int zoom) {
		// The parent is asked first; a hit is copied into this level via storeTile. Only on a
		// parent miss is this level's own cache read.
		if (parentProvider != null) {
			byte[] cachedData = parentProvider.getFromCache(x, y, zoom);

			if (cachedData != null) {
				// pulling data to my level of cache if found it at the parent`s
				storeTile(x, y, zoom, cachedData);
				return cachedData;
			}
		}

		return internalGetFromCache(x, y, zoom);
	}

	/**
	 * Returns tile data from the abstract cache
	 * 
	 * @param x
	 *            horizontal tile number
	 * @param y
	 *            vertical tile number
	 * @param zoom
	 *            zoom level, e.g. in Google or Bing maps
	 * @return raw image tile data, can be decoded to get the tile image
	 */
	abstract byte[] internalGetFromCache(int x, int y, int zoom);

	/**
	 * Stores tile in the local cache
	 * 
	 * @param x
	 *            horizontal tile number
	 * @param y
	 *            vertical tile number
	 * @param zoom
	 *            zoom level, e.g. in Google or Bing maps
	 * @param data
	 *            tile data
	 */
	void storeTile(int x, int y, int zoom, byte[] data) {
		// does nothing in a base class
	}

	TileImageSource getParentProvider() {
		return parentProvider;
	}

	/**
	 * Decode an image from raw bytes
	 * 
	 * @param data
	 *            image data
	 * @return decoded image or <code>null</code> if no data
	 */
	BufferedImage decodeImage(byte[] data) {
		if (data != null) {
			ByteArrayInputStream in = new ByteArrayInputStream(data);

			try {
				// ImageIO.read returns null for data in no readable format, so both bad data and
				// read errors yield null.
				return ImageIO.read(in);
			} catch (IOException e) {
				return null;
			}

		} else {
			return null;
		}
	}
}
