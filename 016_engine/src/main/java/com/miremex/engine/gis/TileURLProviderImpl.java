/*
 * Builds tile URLs from one template with {zoom} or {z}, {x} and {y} placeholders. Random
 * placeholders vary the host part of each request. The source name is passed in separately rather
 * than taken from the template.
 */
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
        // E.g. "{z}/{x}/{y}" with x=1, y=2, zoom=3 becomes "3/1/2".
        String image_url = urlTemplate
                .replace("{zoom}", String.valueOf(zoom))
                .replace("{z}", String.valueOf(zoom))
                .replace("{x}", String.valueOf(x))
                .replace("{y}", String.valueOf(y));
        // replace all stuff like {rand4N} (random of (1..4))
        int rand = Utilities.uniform_discr(1, 4, random);
        // Ranges over 0..2, so it indexes subdomains directly, while rand needs minus one.
        int rand3 = random.nextInt(3);
        // {rand4N} gives 1..4 and {rand4L} a..d from one random value; {rand3N} gives 0..2 and
        // {rand3L} a..c from another.
        image_url = image_url.
                replace("{rand4N}", String.valueOf(rand)).
                replace("{rand3N}", String.valueOf(rand3)).
                replace("{rand4L}", subdomains[rand - 1]).
                replace("{rand3L}", subdomains[rand3]);
        return image_url;
    }

    @Override
    public String getSourceName() {
        return sourceName;
    }
}
