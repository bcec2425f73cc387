/*
 * Keeps an optional upstream tile source and a URL provider, and serves raw tile bytes through
 * getFromCache. The upstream source is asked first, and a hit is copied into this layer with
 * putToCache. On a miss, the lookup falls back to the subclass's internalGetFromCache. putToCache
 * does nothing here, so each subclass decides whether to persist tiles. decodeImage turns the
 * bytes into an image for callers.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

@MireMexInternalAPI
abstract class BaseTileImageProvider implements TileImageSource {
    private final static long serialVersionUID = 4673028460442108676L;

    /**
     * Null when built from a URL provider alone; getFromCache then goes straight to
     * internalGetFromCache.
     */
    private final TileImageSource source;
    private final ITileURLProvider tileURLProvider;

    BaseTileImageProvider(TileImageSource other) {
        this.source = other;
        // Reuses the upstream source's URL provider, so both layers build the same tile URLs.
        this.tileURLProvider = other.getTileURLProvider();
    }

    BaseTileImageProvider(ITileURLProvider tileURLProvider) {
        source = null;
        this.tileURLProvider = tileURLProvider;
    }

    @Override
    public final ITileURLProvider getTileURLProvider() {
        return tileURLProvider;
    }

    @Override
    public byte[] getFromCache(final int x, final int y, final int zoomLevel) {
        if (source != null) {
            byte[] result = source.getFromCache(x, y, zoomLevel);
            if (result != null) {
                // Copies the upstream hit into this layer before returning it.
                putToCache(x, y, zoomLevel, result);
                return result;
            }
        }

        return internalGetFromCache(x, y, zoomLevel);
    }

    void putToCache(final int x, final int y, final int zoomLevel, byte[] bytes) {
        // do nothing by default
    }

    TileImageSource getSource(){
        return source;
    }

    /**
     * Gives null for null bytes, for a read error, and wherever ImageIO.read finds no reader for
     * the format.
     */
    BufferedImage decodeImage(byte[] bytes){
        if(bytes != null) {
            ByteArrayInputStream str = new ByteArrayInputStream(bytes);
            try {
                return ImageIO.read(str);
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    abstract byte[] internalGetFromCache(final int x, final int y, final int zoomLevel);
}
