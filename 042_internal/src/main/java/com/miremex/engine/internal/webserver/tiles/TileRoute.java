/*
 * Serves map tiles as a Spark route: each request becomes a TileRequest, is looked up in the cache
 * for its tile source, and on a miss is downloaded, stored and returned, while a failed download
 * gives 404 with an empty body. Only the cache of the most recently used source is kept, in a
 * volatile field replaced whenever the provider, or a custom source's URL template, changes.
 */
package com.miremex.engine.internal.webserver.tiles;

import com.miremex.engine.gis.MireMexMapDB;
import com.miremex.engine.gis.MapDBCache;
import com.miremex.engine.gis.TileURLProviderType;

import java.util.Objects;

import spark.Request;
import spark.Response;
import spark.Route;

public final class TileRoute implements Route {
    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final int READ_TIMEOUT_MS = 3000;

    private volatile TileCacheState cacheState;

    private static class TileCacheState {
        final TileRequest tileRequest;
        final MapDBCache<int[], byte[]> cache;

        TileCacheState(TileRequest tileRequest, MapDBCache<int[], byte[]> cache) {
            this.tileRequest = tileRequest;
            this.cache = cache;
        }
    }

    @Override
    public Object handle(Request request, Response response) throws Exception {
        var tileRequest = new TileRequest(request);
        // The type is always image/png, even if the source sent JPEG or GIF bytes.
        response.type("image/png");
        var cache = cacheFor(tileRequest);
        var coordinates = tileRequest.coordinates();
        byte[] value = cache.get(coordinates);
        if (value != null) {
            return value;
        }
        // request::headers serves both as the header-name supplier and as the value lookup,
        // through its two overloads.
        var bytes = TileDownloader.downloadFile(
                tileRequest.tileUrl(),
                CONNECT_TIMEOUT_MS,
                READ_TIMEOUT_MS,
                request::headers,
                request::headers,
                tileRequest.isMireMex());
        if (bytes != null) {
            cache.put(coordinates, bytes);
            return bytes;
        }
        response.status(404);
        return new byte[0];
    }

    private MapDBCache<int[], byte[]> cacheFor(TileRequest tileRequest) {
        // Read once into a local so the check and the returned cache come from the same state even
        // if another thread replaces the field.
        var tcs = this.cacheState;
        // A custom source is told apart by its URL template, which also names its cache, as
        // the engine names the cache of a custom tile source.
        if (tcs == null || tileRequest.provider != tcs.tileRequest.provider
                || tileRequest.provider == TileURLProviderType.CUSTOM && !Objects.equals(tileRequest.url, tcs.tileRequest.url)) {
            var cacheName = tileRequest.provider != TileURLProviderType.CUSTOM
                    ? tileRequest.provider.getProvider().getSourceName()
                    : tileRequest.url;
            tcs = new TileCacheState(tileRequest, MireMexMapDB.instance().getTileCache(cacheName));
            this.cacheState = tcs;
        }
        return tcs.cache;
    }

    public void dispose() {
    }
}
