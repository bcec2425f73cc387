/*
 * Builds tile URLs by formatting zoom, x and y into a stored format string, passing that path
 * through a replaceable post-processor and prefixing a base URL. The format, the default base URL
 * and the source name are all built from long arrays by LongArrayString.
 */
package com.miremex.engine.internal.geoutil;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.gis.ITileURLProvider;
import com.miremex.engine.internal.LongArrayString;

import java.util.Objects;
import java.util.function.UnaryOperator;

/**
 * The default tile provider
 */
@MireMexInternalAPI
public class DefaultTileURLProvider implements ITileURLProvider {

	private static final String tileUrlFormat = new LongArrayString(new long[]{8835816568233635413L,
			2976105604306431377L, 5007943718985037323L}).toString();

	private String baseUrl = new LongArrayString(new long[]{961934108357576460L, -9133251604825150267L,
			-3624527898151534054L, -5988083889710552579L, 1967590076802285200L, -7723718003903142087L}).toString();

	private UnaryOperator<String> urlPostProcessor = XorBase64Encoder::encode;

	@MireMexInternalAPI
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = Objects.requireNonNull(baseUrl);
	}

	@MireMexInternalAPI
	public void setUrlPostProcessor(UnaryOperator<String> urlPostProcessor) {
		this.urlPostProcessor = Objects.requireNonNull(urlPostProcessor);
	}

	@Override
	public String getTileURL(int x, int y, int zoom) {
		// Only the formatted path goes through the post-processor, which by default is
		// XorBase64Encoder; the base URL is prepended unchanged. The format receives its arguments
		// in zoom, x, y order.
		return baseUrl + urlPostProcessor.apply(String.format(tileUrlFormat, zoom, x, y));
	}

	@Override
	public String getSourceName() {
		return new LongArrayString(new long[]{8587068513538108127L, -8077699975946542278L}).toString();
	}

}
