/*
 * Builds map tile addresses from a fixed base string and the zoom, x and y values. The numbers are
 * laid out by a fixed format pattern and passed through XorBase64Encoder.encode. The base string
 * and the pattern are both produced once, at class load, by StringDecoder from long arrays.
 */
package com.miremex.engine.internal.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.gis.ITileURLProvider;
import com.miremex.engine.internal.StringDecoder;

/**
 * Builds tile URLs with the tile coordinates encoded by {@link XorBase64Encoder}.
 */
@MireMexInternalAPI
public class DefaultTileURLProvider implements ITileURLProvider {

  private static final String baseUrl = new StringDecoder(new long[] {961934108357576460L, -9133251604825150267L, -3624527898151534054L, -5988083889710552579L, 1967590076802285200L, 
      -7723718003903142087L}).toString();
  private static final String urlFormat = new StringDecoder(new long[] {8835816568233635413L, 2976105604306431377L, 5007943718985037323L}).toString();
  private static final long serialVersionUID = 8348627357809386303L;

  @Override
  public String getTileURL(int x, int y, int zoomLevel) {
    // The format gets its arguments in the order zoom, x, y. Only the formatted coordinates are
    // encoded; the base string is prepended as is.
    return baseUrl + XorBase64Encoder.encode(String.format(urlFormat, zoomLevel, x, y));
  }

  @Override
  public String getSourceName() {
    return new StringDecoder(new long[] {8587068513538108127L, -8077699975946542278L}).toString();
  }

}
