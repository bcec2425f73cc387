package com.miremex.engine.gis;

import com.miremex.engine.Utilities;

import java.util.Random;

@Deprecated
public class TileURLProviderImpl implements ITileURLProvider {

    private static final long serialVersionUID = 6386643426722177282L;

    private final static String[] subdomains = new String[]{"a", "b", "c", "d"};

    private final Random random = new Random();
    private final String sourceName;
    private final String urlTemplate;

    public TileURLProviderImpl(String sourceName, String urlTemplate){
        this.sourceName = sourceName;
        this.urlTemplate = urlTemplate;
    }

    @Override
    public String getTileURL(int x, int y, int zoom){
        // Both {zoom} and {z} are accepted for the zoom level.
        String image_url = urlTemplate
                .replace("{zoom}", String.valueOf(zoom))
                .replace("{z}", String.valueOf(zoom))
                .replace("{x}", String.valueOf(x))
                .replace("{y}", String.valueOf(y));
        // replace all stuff like {rand4N} (random of (1..4))
        int rand = Utilities.uniform_discr(1, 4, random);
        // One random value from 1 to 4 feeds every placeholder. {rand4N} gives 1..4, {rand3N}
        // gives 0..3, {rand4L} gives a..d, and {rand3L} gives a..c with 4 mapped to "a". For
        // example, rand=4 gives 4, 3, d and a.
        image_url = image_url.
                replace("{rand4N}", String.valueOf(rand)).
                replace("{rand3N}", String.valueOf(rand - 1)).
                replace("{rand4L}", subdomains[rand - 1]).
                replace("{rand3L}", subdomains[rand > 3 ? 0 : rand - 1]);
        return image_url;
    }

    @Override
    public String getSourceName() {
        return sourceName;
    }
}
