/*
 * Parses a Spark tile request's path parameters (provider, x, y, z) and optional url query
 * parameter into final fields, and builds the upstream tile URL from them. A custom provider gets
 * the URL-decoded template with the coordinates applied; any other provider builds its own URL.
 */
package com.miremex.engine.internal.webserver.tiles;

import com.miremex.engine.gis.TileURLProvider;
import com.miremex.engine.gis.TileURLProviderType;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import spark.Request;

public class TileRequest {

    public boolean isMireMex() {
        return provider == TileURLProviderType.MIREMEX;
    }

    public TileRequest(Request request) {
        // valueOf throws on an unknown provider name and Integer.valueOf on non-numeric
        // coordinates, so a malformed path fails here.
        provider = TileURLProviderType.valueOf(request.params("tileProvider"));
        x = Integer.valueOf(request.params("x"));
        y = Integer.valueOf(request.params("y"));
        z = Integer.valueOf(request.params("z"));
        url = request.queryParams("url");
    }

    public String tileUrl() throws UnsupportedEncodingException {
        return provider == TileURLProviderType.CUSTOM
                ? TileURLProvider.applyParameters(URLDecoder.decode(url, StandardCharsets.UTF_8.name()), x, y, z)
                : provider.getProvider().getTileURL(x, y, z);
    }

    public int[] coordinates() {
        // A new array on each call; the route uses it as the cache key.
        return new int[]{x, y, z};
    }
    public final TileURLProviderType provider;

    public final int x;
    public final int y;
    public final int z;
    public final String url;

}
