/*
 * Builds tile URLs by picking one of several templates at random for each request and filling in
 * [zoom], [x] and [y]. The first template also serves as the source name, which names the disk
 * cache.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Utilities;

import java.util.Random;

@MireMexInternalAPI
public class TileURLProvider implements ITileURLProvider {
    private final static long serialVersionUID = 8348627357809386303L;

    private final Random random = new Random();
    private final String[] urlTemplates;

    public TileURLProvider(String... urlTemplates){
        this.urlTemplates = urlTemplates;
    }

    @Override
    public String getTileURL(int x, int y, int zoom) {
        String url = Utilities.randomFrom(urlTemplates, random);
        return applyParameters(url, x, y, zoom);
    }

    @Override
    public String getSourceName() {
        // Throws when the provider was built with no templates.
        return urlTemplates[0];
    }

    /**
     * E.g. "t/[zoom]/[x]/[y].png" with x=3, y=5, zoom=4 becomes "t/4/3/5.png".
     */
    public static String applyParameters(String url, int x, int y, int zoom) {
        return url
                .replace("[zoom]", Integer.toString(zoom))
                .replace("[x]", Integer.toString(x))
                .replace("[y]", Integer.toString(y));
    }
}
