/*
 * Base class for tile sources that may wrap another TileSource. A cache lookup asks the wrapped
 * source first and reports a hit through onTileLoaded. Otherwise it falls back to the subclass's
 * internalGetFromCache.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

@MireMexInternalAPI
abstract class AbstractTileSource implements TileSource {

	private static final long serialVersionUID = 4673028460442108676L;

	private final TileSource delegate;
	
	private final ITileURLProvider urlProvider;
	
	AbstractTileSource(final TileSource tileSource) {
		this.delegate = tileSource;
		// The URL provider is read from the wrapped source once, here.
		this.urlProvider = tileSource.getTileURLProvider();
	}

	AbstractTileSource(final ITileURLProvider urlProvider) {
		this.delegate = null;
		this.urlProvider = urlProvider;
	}
	
	@Override
	public final ITileURLProvider getTileURLProvider() {
		return this.urlProvider;
	}

	@Override
	public byte[] getFromCache(final int zoom, final int x, final int y) {
		byte[] data = null;
		// The assignment inside the condition keeps the delegate's bytes. A null result from the
		// delegate falls through to the local lookup, so onTileLoaded only ever receives non-null
		// data.
		if (this.getDelegate() != null && (data = this.getDelegate().getFromCache(zoom, x, y)) != null) {
			this.onTileLoaded(zoom, x, y, data);
		} else {
			data = this.internalGetFromCache(zoom, x, y);
		}
		return data;
	}
	
	void onTileLoaded(final int zoom, final int x, final int y, final byte[] data) {
		
	}
	
	private TileSource getDelegate() {
		return this.delegate;
	}

	abstract byte[] internalGetFromCache(final int zoom, final int x, final int y);

	/**
	 * Returns null for null input, for a read failure, and when ImageIO has no reader for the
	 * bytes.
	 */
	static BufferedImage decodeImage(final byte[] data) {
		if (data != null) {
			final ByteArrayInputStream stream = new ByteArrayInputStream(data);
			try {
				return ImageIO.read(stream);
			} catch (IOException e) {
				return null;
			}
		}
		return null;
	}

}
