package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.UtilitiesRandom;

import java.util.Random;

/**
 * Default implementation of {@code ITileURLProvider}
 */
@MireMexInternalAPI
public class TileURLProvider implements ITileURLProvider {

	private final String[] urls;
	private final Random random = new Random();

	/**
	 * @param urls Tile URLs, may contain parameters [x], [y], [zoom]
	 */
	public TileURLProvider(String... urls) {
		this.urls = urls;
	}

	@Override
	public String getTileURL(int x, int y, int zoom) {
		// Each call picks one URL at random, so consecutive tiles may come from different entries
		// of urls.
		return applyParameters(UtilitiesRandom.randomFrom(urls, random), x, y, zoom);
	}

	@Override
	public String getSourceName() {
		// The first URL names the source even when tiles come from the others; an empty array
		// throws here.
		return urls[0];
	}

	/**
	 * Substitute dynamic parameters ([x], [y], [zoom]) with actual values.
	 */
	public static String applyParameters(String s, int x, int y, int zoom) {
		// Every occurrence of each placeholder is replaced, not only the first.
		return s.replace("[zoom]", Integer.toString(zoom))
				.replace("[x]", Integer.toString(x))
				.replace("[y]", Integer.toString(y));
	}

}
