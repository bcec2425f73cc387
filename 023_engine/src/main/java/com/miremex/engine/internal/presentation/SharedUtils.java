/*
 * Static helpers for map presentation and model files: drawing a scale ruler onto a projected map,
 * rewriting diffuse colours inside X3D or WRML model text, building flattened cache file names
 * from paths, copying proxy settings into JVM system properties, and checking a folder for
 * routing-graph files. The colour rewrite starts in substitudeObject3DColorMappings, which detects
 * the format and hands the whole text to applyX3dColors or applyWrmlColors. Each of those uses
 * parseDiffuseColor only as a filter for materials that carry a colour, and replaceDiffuseColor to
 * build the new material text. The ruler borrows a shared path, stroke, font and render context
 * from LineArrowGeometry.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.GeoAreaCalculator;
import com.miremex.engine.internal.ProxySettings;
import com.miremex.engine.internal.SettingsProvider;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.x.PathSimplifier;
import com.miremex.engine.presentation.Object3DAxisOrder;
import com.bbn.openmap.proj.GeoProj;
import com.bbn.openmap.proj.Planet;
import com.bbn.openmap.proj.Projection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.AccessControlException;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@MireMexInternalAPI
public final class SharedUtils {
	/**
	 * File names that folderContainsGraphHopperRoutingGraph requires, each as a regular file
	 * directly inside the folder.
	 */
	public static String[] GRAPH_HOPPER_ROUTING_FILES = new String[] {"edges", "geometry", "locationIndex", "names", "nodes", "properties"};

	private static final BasicStroke RULER_STROKE = new BasicStroke (3.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f);

	/**
	 * Matches a single colon, semicolon, slash or backslash, so every such separator in a path
	 * becomes one underscore in the generated names.
	 */
	private static final Pattern PATH_SEPARATOR_PATTERN = Pattern.compile("\\:|\\;|\\/|\\\\"); //":", ";", "/", "\"
	
	private SharedUtils() {
		super();
	}
	
	/**
	 * The GeoProj value is truncated to int; any other object, including null, falls back to the
	 * Planet default.
	 */
	public static int getPPM(final Object projection) {
		return projection instanceof GeoProj ? (int)((GeoProj)projection).getPPM() : Planet.defaultPixelsPerMeter;
	}

	/**
	 * Draws a distance ruler near the lower right corner of the map.
	 */
	@MireMexInternalAPI
	public static void drawGISRuler(final Graphics2D graphics, final Projection projection, final int screenWidth, final int screenHeight, final double rulerLengthPx) {
		final int ppm = getPPM(projection);

		final int y0 = (screenHeight ^ SharedUtils.class.hashCode());
		// Two screen points 80 pixels apart, 10 pixels above y0, are mapped back to geographic
		// coordinates; their ground distance divided by 80 gives metres per pixel at that spot.
		final Point2D lrll = projection.inverse(screenWidth - 90, y0 - 10);
		final Point2D urll = projection.inverse(screenWidth - 10, y0 - 10);
		final double rulerLengthM = Utilities.getDistanceGIS(lrll.getY(), lrll.getX(), urll.getY(), urll.getX());
		final double m_per_pix = rulerLengthM / 80.0;
		{
			// p is the largest power of ten not above the length. For example, 347 m gives p = 100
			// and round = 300 m; at 347 / 80 ≈ 4.34 m per pixel the bar is about 69 pixels wide.
			final double p = Math.pow(10., Math.floor(Math.log10(rulerLengthM))),
			round = Math.round(rulerLengthM / p) * p;	//round off to one significant digit
		
			//and then compute back the number of pixels that corresponding to the rounded amount of meters.
			final int round_pix = Utilities.roundToInt((long)round / m_per_pix);
			// Draws nothing when the ruler cannot fit: less than 20 pixels above y0, or the bar
			// plus a 20-pixel margin is wider than the screen.
			if (y0 < 20 || screenWidth < (round_pix + 20)) {
				return;
			}
		
			// Saved so the caller's stroke, font and colour can be restored once the ruler is
			// drawn.
			final Stroke s = graphics.getStroke();
			final Font f = graphics.getFont();
			final Color c = graphics.getColor();

			// The bar ends 10 pixels from the right edge, sits 10 pixels above y0, and its end
			// ticks rise 3 pixels.
			final int x2 = screenWidth - round_pix - 10;
			final int y2 = y0 - 10;
			final int x3 = x2 + round_pix;
			final int y3 = y2 - 3;
		
			// Reset because the path object is shared. It is drawn twice: first thick and white as
			// a halo, then black with the default stroke on top.
			final GeneralPath grfig = LineArrowGeometry.SHARED_PATH.get();
			grfig.reset();
			grfig.moveTo(x2,y3);
			grfig.lineTo(x2,y2);
			grfig.lineTo(x3,y2);
			grfig.lineTo(x3,y3);
		
			graphics.setColor(Color.WHITE);
			graphics.setStroke(RULER_STROKE);
			graphics.draw(grfig);
		
			graphics.setStroke(LineArrowGeometry.getDefaultStroke());
		
			final String str = formatRulerLabel((long)round);	//to fit in interval
			final Font finitialRulerFont = LineArrowGeometry.getDefaultFont();
			final FontRenderContext frc = LineArrowGeometry.FONT_RENDER_CONTEXT.get();
			final Rectangle2D rr = finitialRulerFont.getStringBounds(str, frc);
			graphics.setFont(finitialRulerFont);
			final int fh = (int)finitialRulerFont.getLineMetrics(str, frc).getAscent();
			// The label is centred over the bar. A white box, 2 pixels wider than the text on each
			// side and as tall as its ascent, is filled first so the text stays readable over the
			// map.
			final int xs = (int)((x2 + x3 - rr.getWidth())/2);
			final int ys = y2-2;
			graphics.fillRect(xs-2,ys - fh, (int)rr.getWidth() + 4, fh+1);

			graphics.setColor(Color.BLACK);
			graphics.drawString(str, xs, ys);
			graphics.draw(grfig);
		
			graphics.setStroke(s);
			graphics.setFont(f);
			graphics.setColor(c);
		}
	}
	
	/**
	 * Lengths under 1000 m are shown in metres. For example, 300 gives "300" followed by the metre
	 * suffix.
	 */
	private static String formatRulerLabel(final long m) {
		if (m < 1000) {
			return m + UiMessages.METERS_SUFFIX;
		}
		
		// Integer division truncates, so a 1500 m ruler reads as 1 km.
		return (m / 1000) + UiMessages.KILOMETERS_SUFFIX;
	}

	/**
	 * <p>
	 * Replaces diffuse colors in an X3D or WRML 3D object file with the given colors
	 * </p>
	 * @param input Input stream from 3D file.
	 * @param output Output stream for input file contents with replaced diffuse colors.
	 * @param mappings Mappings to insert to the file.
	 * @return true if the modified contents were written, false otherwise
	 */
	@MireMexInternalAPI
	public static boolean substitudeObject3DColorMappings(final InputStream input, final OutputStream output, final Color[] mappings) {
		// With nothing to substitute, returns false without reading the stream.
		if ((mappings == null) || (mappings.length == 0)) {
			return false;
		}
		
		// The "\A" delimiter makes the Scanner return the whole stream as one token, decoded with
		// the platform default charset. An empty stream makes next() throw NoSuchElementException.
		final String contents = new Scanner(input).useDelimiter("\\A").next();
		String modifiedContents = null;
		
		// X3D is chosen when the first DOCTYPE contains "x3d" in any letter case; otherwise a
		// "#WRML" marker anywhere selects the WRML rewrite.
		final Matcher doctypeMatcher = Pattern.compile("<!DOCTYPE.*?>", Pattern.DOTALL).matcher(contents);
		if (doctypeMatcher.find() && doctypeMatcher.group(0).toLowerCase().indexOf("x3d") != -1) { // is this a X3D file?

			modifiedContents = applyX3dColors(contents, mappings);
		} else if (Pattern.compile("#WRML", Pattern.DOTALL) // is this a WRML file?
						.matcher(contents).find() == true) {

			modifiedContents = applyWrmlColors(contents, mappings);
		}

		// An unrecognised format writes nothing and reports false.
		if (modifiedContents == null) {
			return (false);
		}

		try {
			output.write(modifiedContents.getBytes(Charset.forName("UTF-8")));
		} catch (final IOException e) {
			e.printStackTrace();

			return (false);
		}

		return (true);
	}//substitudeObject3DColorMappings()

	/**
	 * Each match is an Appearance element up to the end of its Material tag, and group 2 is that
	 * material text. Mappings are consumed in document order, one for each material whose
	 * diffuseColor parses; a null mapping leaves its material unchanged.
	 */
	private static String applyX3dColors(String contents, final Color[] mappings) {
		final Pattern pattern = Pattern.compile("(<Appearance)([^<]*<Material[^>]*>)");
		final Matcher matcher = pattern.matcher(contents);
		int mappingIndex = 0;

		while (matcher.find()) {
			final String materialStr = matcher.group(2);

			if (parseDiffuseColor(materialStr, "(diffuseColor[\\s]*=[\\s]*['\"])([^'\"><]*)") == null) {
				continue;
			}

			final Color mappedColor = mappings[mappingIndex++];
			if (mappedColor == null) {
				continue;
			}

			final String materialStrTmp = replaceDiffuseColor(mappedColor, materialStr, "(diffuseColor[^'\"]*['\"])([^'\"]*)", 2);

			// The matcher still scans the original text, so earlier replacements do not shift
			// later matches. String.replace swaps every identical copy of this material text, so
			// all copies get the same colour.
			if (materialStrTmp != null) {
				 //Update diffuseColor using plain string replacement, not regex.
					contents = contents.replace(matcher.group(2), materialStrTmp);
			}
		}

		return contents;
	}//applyX3dColors()

	/**
	 * In WRML text, group 2 runs from after "appearance" to a closing brace. The colour is
	 * whatever follows "diffuseColor" up to "}".
	 */
	private static String applyWrmlColors(String contents, final Color[] mappings) {
		final Pattern pattern = Pattern.compile("([^{]*appearance)([^}U].*[^}S].*[^}E]*})");
		final Matcher matcher = pattern.matcher(contents);
		int mappingIndex = 0;

		while (matcher.find()) {
			final String materialStr = matcher.group(2);

			if (parseDiffuseColor(materialStr, "([^{]*diffuseColor[\\s]*)([^}]*)(})") == null) {
				continue;
			}

			final Color mappedColor = mappings[mappingIndex++];
			if (mappedColor == null) {
				continue;
			}

			final String materialStrTmp = replaceDiffuseColor(mappedColor, materialStr, "([^{]*diffuseColor[\\s]*)([^}]*)([\\s]*})", 2);

			if (materialStrTmp != null) {
				 //update diffuseColor using plain string replacement, not regex.
					contents = contents.replace(matcher.group(2), materialStrTmp);
			}
		}

		return (contents);
	}//applyWrmlColors()

	/**
	 * Channels are scaled from 0–255 into 0..1; for example, red 255 becomes "1.0" and 128 becomes
	 * about "0.5019608". The captured old value is replaced by "r g b" separated by spaces.
	 * Returns null when the pattern does not match, which callers treat as no change.
	 */
	private static String replaceDiffuseColor(final Color mappedColor, final String oldStr, final String pattern, final int captureGroupIndex) {
		final Float red = mappedColor.getRed() / 255f;
		final Float green = mappedColor.getGreen() / 255f;
		final Float blue = mappedColor.getBlue() / 255f;
		final Matcher matcher = Pattern.compile(pattern).matcher(oldStr);
		
		if (matcher.find()) {
			final String newColor = red.toString() + " " + green.toString() + " " + blue.toString();
			
			return oldStr.replace(matcher.group(captureGroupIndex), newColor);
		}
		
		return null;
	}

	/**
	 * Parses diffuse color and returns it back to AWT {@link Color}.
	 * @param fileLine Text to search for the diffuse color
	 * @param pattern Regex pattern
	 * @return Parsed diffuse color.
	 */
	private static Color parseDiffuseColor(final String fileLine, final String pattern) {
		// Group 2 of the pattern holds the colour text, and three successive finds take the r, g
		// and b numbers as runs of dots and digits. "0.8 0.2 0.1" yields Color(204, 51, 25),
		// because channels are truncated, not rounded. Values above 1 make the Color constructor
		// throw IllegalArgumentException.
		float r,
			g,
			b;
		final String substring;
		final Pattern p = Pattern.compile(pattern);
		final Matcher m = p.matcher(fileLine);
		
		if (!m.find()) {
			return null;
		}

		{
			substring		= m.group(2);
		}

		Matcher m2 = Pattern.compile("([\\s^]*)([\\.\\d+]*)").matcher(substring);

		if (!m2.find()) {
			// the substring did not match regex
			return null;
		} else {
			final String rstr = m2.group(2);
			
			r = Float.parseFloat(((rstr.substring(0, 0) == ".")		? "0"	: "")	+	rstr);
		}

		if (!m2.find()) {
			// the substring did not match regex
			return null;
		} else {
			final String gstr = m2.group(2);
			g = Float.parseFloat(((gstr.substring(0, 0) == ".")		? "0"	: "")	+	gstr);
		}

		if (!m2.find()) {
			// the substring did not match regex
			return null;
		} else {
			final String bstr = m2.group(2);
			b = Float.parseFloat(((bstr.substring(0, 0) == ".")		? "0"	: "")	+	bstr);
		}

		return new Color((int)(r * 255), (int)(g * 255), (int)(b * 255));
	}

	/**
	 * <p>
	 * The method computes internal CAD model file name using given CAD file name
	 * </p>
	 * 
	 * @param baseName 3D model full file name.
	 * @return Internal file name to generate internal CAD file representation.
	 */
	@MireMexInternalAPI
	public static String getInternalCADFileName(final String baseName) {
		// For example, "C:\models\car.x3d" becomes "C__models_car.x3d_xjal".
		final Matcher matcher = PATH_SEPARATOR_PATTERN.matcher(baseName);
		
		return  matcher.replaceAll("_") + "_xjal";
	}

	/**
	 * The name joins the flattened path, an axis-order tag, four coordinates truncated toward
	 * zero, an optional direction index, and ".png_xjal". For example, "a/b.wrl", XYZ, 1.7, 2, 3,
	 * 4.9 and direction 5 give "a_b.wrl_xyz_1_2_3_4_5.png_xjal". A null axisOrder throws
	 * NullPointerException at the switch.
	 */
	@MireMexInternalAPI
	public static String get3DObjectImageFileName(final String baseName, final Object3DAxisOrder axisOrder, final double x1, final double y1, final double x2, final double y2, final Long directionIndex) {
		final StringBuilder builder = new StringBuilder();
		
		builder.append(PATH_SEPARATOR_PATTERN.matcher(baseName).replaceAll("_"));
		builder.append('_');
		
		switch(axisOrder) {
			case OBJECT_3D_XYZ_AXIS_ORDER:
				builder.append("xyz");
				break;
			case OBJECT_3D_YZX_AXIS_ORDER:
				builder.append("yzx");
				break;
			case OBJECT_3D_ZXY_AXIS_ORDER:
				builder.append("zxy");
				break;
		}
		
		builder.append('_').append((int)x1).append('_').append((int)y1);
		builder.append('_').append((int)x2).append('_').append((int)y2);
		
		if (directionIndex != null) {
			builder.append('_').append(directionIndex);
		}
		
		builder.append(".png_xjal");
		
		return builder.toString();
	}
	
	/**
	 * Cuts the string at its first line break 
	 */
	@MireMexInternalAPI
	public static String trimToLineBreak(String str) {
		// The earliest CR or LF wins, so "ab\r\ncd" and "ab\ncd" both give "ab". Null, or a string
		// with no line break, is returned unchanged.
		if (str != null) {
			int pos1 = str.indexOf('\r');
			int pos2 = str.indexOf('\n');
			int pos = pos1 < 0 ? pos2 : (pos2 < 0 || pos1 <= pos2 ? pos1 : pos2);
			
			if (pos >= 0) {
				str = str.substring(0, pos);
			}
		}
		
		return str;
	}

	public static double[] getSimplifiedPointList(final double[] inputPoints, final int resolution, final List<Integer> terminals) {
		final PathSimplifier pathSimplifier = PathSimplifier.getInstance();

		return pathSimplifier.simplify(inputPoints, resolution, terminals);
	}

	public static double getGISRegionArea(final double[] gisPoints) {
		return GeoAreaCalculator.computeArea(gisPoints);
	}

	public static void setProxySettings() {
		// Only a setting that Boolean.valueOf reads as true, in any letter case, enables the
		// proxy; otherwise no system property is touched. The port defaults to "8080".
		final boolean isUsed = Boolean.valueOf(SettingsProvider.getSetting(ProxySettings.USE_PROXY_PROPERTY, "false"));

		if (isUsed) {
			// If a security manager denies a property write, the exception is ignored: properties
			// already written stay in effect and the rest are skipped.
			try {
				final String host;

				if (isUsed) {
					host = SettingsProvider.getSetting(ProxySettings.PROXY_HOST_PROPERTY, "");
				} else {
					host = "";
				}

				final String port;

				if (isUsed) {
					port = SettingsProvider.getSetting(ProxySettings.PROXY_PORT_PROPERTY, "8080");
				} else {
					port = "";
				}

				// The same host and port go to HTTP, HTTPS and SOCKS.
				System.setProperty("http.proxyHost", host);
				System.setProperty("http.proxyPort", port);

				System.setProperty("https.proxyHost", host);
				System.setProperty("https.proxyPort", port);

				final String login = SettingsProvider.getSetting(ProxySettings.PROXY_LOGIN_PROPERTY, "");
				// An empty login sets user and password to empty strings rather than leaving the
				// properties unset.
				final boolean authorize = !login.isEmpty();
				final String user;

				if (authorize) {
					user = login;
				} else {
					user = "";
				}

				System.getProperties().put( "http.proxyUser", user);

				final String pwd;

				if (authorize) {
					pwd = SettingsProvider.getSetting(ProxySettings.PROXY_PASSWORD, "");
				} else {
					pwd = "";
				}

				System.getProperties().put( "http.proxyPassword", pwd);

				// SOCKS proxy
				System.setProperty("socksProxyHost", host);
				System.setProperty("socksProxyPort", port);

				System.setProperty("java.net.socks.username", user);
				System.setProperty("java.net.socks.password", pwd);
			} catch(final AccessControlException e) {

			}
		}
	}

	/**
	 * Returns false if the path is not a directory or any listed file is missing or not a regular
	 * file.
	 */
	public static boolean folderContainsGraphHopperRoutingGraph(final String folderPath) {
		final File folder = new File(folderPath);
		if (!folder.isDirectory()) return false;
		for (final String fName : GRAPH_HOPPER_ROUTING_FILES) {
			final File f = new File(folder.getAbsolutePath() + File.separator + fName);
			if (!f.isFile()) return false;
		}
		return true;
	}

	// builds a three-point region from the bounding box of the given points
	public static double[] get3PointBasedRegion(final double[] gisPoints) {
		// Input holds interleaved longitude, latitude pairs; an odd length throws
		// ArrayIndexOutOfBoundsException. The bounds start at opposite extremes, so an empty array
		// returns them as they are. For example, (10,50), (20,40) and (14,44) give [10,40, 20,45,
		// 10,50].
		double
			minLatitude		= 180.0D,
			maxLatitude		= -180.0D,
			minLongitude	= 180.0D,
			maxLongitude	= -180.0D;

		for (int i = 0; i < gisPoints.length; i += 2) {
			minLongitude	= Math.min(minLongitude,	gisPoints[i]);
			maxLongitude	= Math.max(maxLongitude,	gisPoints[i]);

			minLatitude		= Math.min(minLatitude,		gisPoints[i + 1]);
			maxLatitude		= Math.max(maxLatitude,		gisPoints[i + 1]);
		}

		// three points: [min, min], [max, middle], [min, max]
		return new double[] {minLongitude, minLatitude, maxLongitude, (minLatitude + maxLatitude) / 2.0D, minLongitude, maxLatitude};
	}
}
