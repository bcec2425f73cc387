package com.miremex.engine.gis;

import com.miremex.engine.Utilities;

import java.util.Random;

/**
 * Provides tiled raster map URL by coordinates and zoom
 * 
 */
public class TileURLProviderImpl implements ITileURLProvider {

	private static final long serialVersionUID = 6386643426722177282L;
	private static final String[] subdomains = { "a", "b", "c", "d" };

	private final Random random;
	private final String urlTemplate;
	private final String sourceName;

	/**
	 * Creates URL provider
	 * 
	 * @param sourceName
	 *            source name
	 * @param urlTemplate
	 *            template of a tiled raster map service
	 */
	public TileURLProviderImpl(String sourceName, String urlTemplate) {
		this.random = new Random();
		this.sourceName = sourceName;
		this.urlTemplate = urlTemplate;
	}

	@Override
	public String getTileURL(int x, int y, int zoom) {
		String url = urlTemplate;

		url = url.replace("{zoom}", String.valueOf(zoom)).replace("{z}", String.valueOf(zoom)).replace("{x}", String.valueOf(x))
				.replace("{y}", String.valueOf(y));

		// 1 to 4; {rand4L} is the letter at that position, "a" to "d".
		int rand4N = Utilities.uniform_discr(1, 4, random);

		url = url.replace("{rand4N}", String.valueOf(rand4N)).replace("{rand4L}", subdomains[rand4N - 1]);

		// {rand3N} is 0 to 2; {rand3L} is the letter at that position, "a" to "c".
		int rand3N = random.nextInt(3);

		url = url.replace("{rand3N}", String.valueOf(rand3N)).replace("{rand3L}", subdomains[rand3N]);

		return url;
	}

	/**
	 * @return source name
	 */
	@Override
	public String getSourceName() {
		return sourceName;
	}

}
