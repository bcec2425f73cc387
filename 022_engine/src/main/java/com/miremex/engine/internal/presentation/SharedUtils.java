package com.miremex.engine.internal.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Utilities;
import com.miremex.engine.UtilitiesError;
import com.miremex.engine.internal.EngineMessages;
import com.miremex.engine.internal.GeoAreaCalculator;
import com.miremex.engine.internal.ProxySettings;
import com.miremex.engine.internal.SettingsProvider;
import com.miremex.engine.internal.gis.GeoPathSimplifier;
import com.miremex.engine.presentation.Object3DAxisOrder;
import com.miremex.engine.presentation.SVGUtils;
import com.bbn.openmap.proj.GeoProj;
import com.bbn.openmap.proj.Planet;
import com.bbn.openmap.proj.Projection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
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

/**
 * Shared methods for presentation.
 */

@MireMexInternalAPI
public final class SharedUtils {
   private SharedUtils() {
   }

   /**
    * Formats like String.format; if the pattern doesn't fit the arguments, returns the pattern
    * followed by the arguments instead of failing (see {@link UtilitiesError#formatSafe}).
    */
   public static String formatSafe(String pattern, Object... args) {
      return UtilitiesError.formatSafe(pattern, args);
   }

   /**
    * The color as an SVG paint value (see {@link SVGUtils#svgColor}).
    */
   public static String svgColor(Color color) {
      return SVGUtils.svgColor(color);
   }

   /**
    * The number as SVG writes it (see {@link SVGUtils#svgNumberFormat}).
    */
   public static String svgNumberFormat(double value) {
      return SVGUtils.svgNumberFormat(value);
   }

   /**
    * Gets a number of pixels per meter in specified projection.
    * @param projection the projection
    * @return number of pixels per meter.
    */
   public static int getPPM(Object projection) {
      // Only a GeoProj supplies its own scale, truncated to int; any other object, including null,
      // gets Planet.defaultPixelsPerMeter.
      return projection instanceof GeoProj
            ? (int) ((GeoProj) projection).getPPM()
            : Planet.defaultPixelsPerMeter;
   }

   /**
    * Draws a scale ruler 10 px from the right edge and 10 px above y, with a label on a white box,
    * and restores the stroke, font and color of g before returning.
    */
   @MireMexInternalAPI
   public static void drawGISRuler(Graphics2D g, Projection projection, int presentationWidth, int y, double displayScale){
      getPPM(projection);
      y ^= SharedUtils.class.hashCode();

      // The ground distance of an 80-pixel span, from width-90 to width-10, gives the meters per
      // pixel.
      Point2D leftEdge  = projection.inverse(presentationWidth - 90, y - 10);
      Point2D rightEdge = projection.inverse(presentationWidth - 10, y - 10);
      
      double currentPixelDistance = Utilities.getDistanceGIS(leftEdge.getY(), leftEdge.getX(), rightEdge.getY(), rightEdge.getX());
      double metersPerPixel = currentPixelDistance / 80.0;
      // The distance is rounded to one significant digit: 347 m over 80 px gives rounder 100,
      // rulerSize 300, 4.3375 m per pixel and a ruler of round(300 / 4.3375) = 69 px.
      double rounder = Math.pow(10, Math.floor(Math.log10(currentPixelDistance)));
      long rulerSize = (long)(Math.round(currentPixelDistance / rounder) * rounder);
      int rulerPixelSize = Utilities.roundToInt(rulerSize / metersPerPixel);
      // Skip drawing when the ruler does not fit
      if (y < 20 || presentationWidth < rulerPixelSize + 20) return;

      // Saved so the caller's graphics state can be restored at the end.
      Stroke oldStroke = g.getStroke();
      Font oldFont = g.getFont();
      Color oldColor = g.getColor();

      final int rulerGap = 10;
      int rulerRight = presentationWidth - rulerGap;
      int rulerLeft = rulerRight - rulerPixelSize;
      // The path comes from a shared holder and may still hold an earlier shape, so it is reset
      // before use.
      GeneralPath outline = LineArrowGeometry.SHARED_PATH.get();
      outline.reset();

      // A bracket: two 3-px ticks at the ends joined by a horizontal line.
      outline.moveTo(rulerLeft, y - rulerGap - 3);
      outline.lineTo(rulerLeft, y - rulerGap);
      outline.lineTo(rulerRight, y - rulerGap);
      outline.lineTo(rulerRight, y - rulerGap - 3);

      g.setColor(Color.WHITE);
      // The outline is drawn twice: first wide and white as a halo, then again with the outline
      // stroke in black so it shows on any map background.
      g.setStroke(RULER_STROKE);
      g.draw(outline);

      g.setStroke(LineArrowGeometry.getDefaultStroke());

      String label = formatScaleLabel(rulerSize);
      Font scaleTextLabelFont = LineArrowGeometry.getDefaultFont();
      FontRenderContext frc = LineArrowGeometry.FONT_RENDER_CONTEXT.get();
      Font font = scaleTextLabelFont;
      Rectangle2D stringBounds = font.getStringBounds(label, frc);
      g.setFont(font);

      LineMetrics lineMetrics = font.getLineMetrics(label, frc);
      int textHeight = (int) lineMetrics.getAscent();

      // Centers the label horizontally over the ruler.
      int textX = (int) ((rulerLeft  + rulerRight - stringBounds.getWidth())/2);
      int textY = y - rulerGap - 2;

      // White box with 2 px of padding on each side, so the label stays readable over the map.
      g.fillRect(textX - 2, textY - textHeight, (int) stringBounds.getWidth() + 4, textHeight+1);

      g.setColor(Color.BLACK);

      g.drawString(label, textX, textY);

      g.draw(outline);

      g.setStroke(oldStroke);
      g.setFont(oldFont);
      g.setColor(oldColor);
   }

    /**
     * Below 1000 the value is shown in meters; otherwise in whole kilometers by integer division,
     * so 2500 shows as 2 km.
     */
    private static String formatScaleLabel(long scale) {
      if (scale < 1000) {
         return scale + EngineMessages.metersUnit;
      }
      return (scale/1000) + EngineMessages.kilometersUnit;
   }

   private static final BasicStroke RULER_STROKE = new BasicStroke(3, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10);

   //prepare regex 
   public static final Pattern VRML_APPEARANCE = 
      Pattern.compile("(appearance[^}]*)", Pattern.MULTILINE);     
      /**
       * Group 1 is "diffuseColor" plus whitespace; group 2 holds up to three whitespace-separated
       * decimals, and that group is what gets replaced.
       */
      public static Pattern VRML_DIFFUSE_COLOR_FINDER = 
      Pattern.compile("(diffuseColor[\\s]*)([\\d]*[\\.]?[\\d]*[\\s]*[\\d]*[\\.]?[\\d]*[\\s]*[\\d]*[\\.]?[\\d]*)"); 
   private static final Pattern VRML_HEADER_PATTERN = 
      Pattern.compile("#VRML",Pattern.DOTALL);
   /**
    * Reads the whole stream as one token. X3D is detected by a DOCTYPE mentioning x3d in any case,
    * otherwise VRML by a "#VRML" marker. Returns false, writing nothing, when no colors are given
    * or the format is unknown; a failed write also returns false.
    */
   @MireMexInternalAPI
   public static boolean substitudeObject3DColorMappings(InputStream is, OutputStream os, Color[] substColors) {
      String input = null, output = null;
      if (substColors == null || substColors.length == 0) return false;
      Scanner s = new Scanner(is); 
      input = s.useDelimiter("\\A").next();
      Matcher xmlHeaderMatcher = Pattern.compile("<!DOCTYPE.*?>", Pattern.DOTALL).matcher(input);
      if (xmlHeaderMatcher.find() && xmlHeaderMatcher.group(0).toLowerCase().indexOf("x3d") != -1)
         //parse x3d
         output = substituteX3DColors(input, substColors);      
      else if (VRML_HEADER_PATTERN.matcher(input).find())
         //parse vrml
         output = substituteVrmlColors(input, substColors);

      if (output == null) return false;

      try{
         os.write(output.getBytes(Charset.forName("UTF-8")));
      } catch (IOException e) {
         e.printStackTrace();
         return false;
      }    
      return true;
   }

   /**
    * Colors are used in order, one per Appearance whose Material has a readable diffuseColor. A
    * null entry keeps that material but still uses its slot. substColors needs at least as many
    * entries as colored appearances, or indexing throws ArrayIndexOutOfBoundsException.
    */
   private static String substituteX3DColors(String input, Color[] substColors) {
      Matcher m = Pattern.compile("(<Appearance)([^<]*<Material[^>]*>)").matcher(input);
      int iSubstColors = 0;
      while(m.find()) {
         String material = m.group(2);
         Color c = parseDiffuseColor(material, Pattern.compile("(diffuseColor[\\s]*=[\\s]*['\"])([^'\"><]*)"));
         if (c == null) continue;
         Color nc = substColors[iSubstColors++];
         if (nc == null) continue;
         String newMaterial = replaceDiffuseColor(nc, material, Pattern.compile("(diffuseColor[^'\"]*['\"])([^'\"]*)"), 2);
         // String.replace changes every occurrence of this text, so identical materials elsewhere
         // get the same color. The matcher keeps scanning the original text.
         if (newMaterial != null)
            input = input.replace(m.group(2), newMaterial);
      }              
      return input;
   }

   private static String substituteVrmlColors(String input, Color[] substColors) {
      Matcher m = VRML_APPEARANCE.matcher(input);           

      int iSubstColors = 0;
      while(m.find()) {
         String appearance = m.group(1);
         Color c = parseDiffuseColor(appearance, VRML_DIFFUSE_COLOR_FINDER);
         if (c == null) continue; //this appearance haven't colored
         Color nc = substColors[iSubstColors++];
         if (nc == null) continue;
         String newAppearance = replaceDiffuseColor(nc, appearance, VRML_DIFFUSE_COLOR_FINDER, 2);
         if (newAppearance != null)
            input = input.replace(m.group(1), newAppearance);                 
      }
      return input;
   }

   /**
    * Writes the color as three floats in 0..1; (255, 128, 0) becomes "1.0 0.5019608 0.0". Returns
    * null when the pattern does not match.
    */
   private static String replaceDiffuseColor(Color c, String appearance, Pattern colorSearchPatter, int colorSate) {
      Float r = (float)c.getRed() / 255.0f;
      Float g = (float)c.getGreen() / 255.0f;
      Float b = (float)c.getBlue() / 255.0f;

      Matcher matcher = colorSearchPatter.matcher(appearance);   
      if (matcher.find()) {       
         String newColor =r.toString()  + " " + g.toString() + " " + b.toString();
         return appearance.replace(matcher.group(colorSate), newColor);
      }    
      return null;
   }

   /**
    * Takes the first three numbers from group 2 of colorExtractor and returns null if there are
    * fewer. Each is scaled by 255 and truncated, so 0.5 gives 127; values above 1.0 go past 255
    * and the Color constructor throws.
    */
   private static Color parseDiffuseColor(String str, Pattern colorExtractor) {
      Matcher m = colorExtractor.matcher(str); 
      if (!m.find()) return null; //this mat haven't diffuseColor
      Float r = null, g = null, b = null;

      m = Pattern.compile("([\\s^]*)([\\.\\d+]*)").matcher(m.group(2));         

      if (!m.find()) return null;
      r = Float.parseFloat((m.group(2).substring(0,0) == "." ? "0" :"") + m.group(2));

      if (!m.find()) return null;
      g = Float.parseFloat((m.group(2).substring(0,0) == "." ? "0" :"") + m.group(2));

      if (!m.find()) return null;
      b = Float.parseFloat((m.group(2).substring(0,0) == "." ? "0" :"") + m.group(2));
      return new Color((int)(r * 255.0f), (int)(g * 255.0f), (int)(b * 255.0f));
   }

   /**
    * Matches colon, semicolon, slash and backslash.
    */
   private static final Pattern UNSAFE_FILENAME_CHARS_PATTERN = Pattern.compile("\\:|\\;|\\/|\\\\");

   /**
    * Get internal file name for CAD model: characters unsafe for file names are replaced
    * with '_' and the "_xjal" suffix is appended.
    * @param name original name
    * @return internal file name
    */
   @MireMexInternalAPI
   public static String getInternalCADFileName(String name) {
      // For example "a/b:c" becomes "a_b_c_xjal".
      return UNSAFE_FILENAME_CHARS_PATTERN.matcher(name).replaceAll("_") + "_xjal";
   }


   /**
    * Construct stable, file-system-friendly file name for image cache.
    */
   @MireMexInternalAPI
   public static String get3DObjectImageFileName(String object3DName, Object3DAxisOrder axisOrder, double width, double height, double cameraAngle, double cameraAngleY, Long forCreditName) {
      // Parts are joined by '_': sanitized name, axis code, width, height and both camera angles
      // truncated to int, then the optional credit id and ".png_xjal". "car", XYZ, 64.7, 32, 30, 0
      // and null give "car_xyz_64_32_30_0.png_xjal", so sizes that differ only in their fraction
      // share one file.
      StringBuilder sb = new StringBuilder();
      sb.append(UNSAFE_FILENAME_CHARS_PATTERN.matcher(object3DName).replaceAll("_"));
      sb.append('_');
      //axis order in name
      switch (axisOrder) {
         case OBJECT_3D_XYZ_AXIS_ORDER:
            sb.append("xyz");
            break;
         case OBJECT_3D_YZX_AXIS_ORDER:
            sb.append("yzx");
            break;
         case OBJECT_3D_ZXY_AXIS_ORDER:
            sb.append("zxy");
            break;
      }
      sb.append('_').append((int) width).append('_').append((int) height);
      sb.append('_').append((int) cameraAngle).append('_').append((int) cameraAngleY);
      if (forCreditName!=null) {
         sb.append('_');
         sb.append(forCreditName);
      }

      sb.append(".png_xjal");

      return sb.toString();
   }

   @MireMexInternalAPI
   public static String trimToLineBreak(String label) {
      if (label != null) {
         int index = label.indexOf('\r');
         int index2 = label.indexOf('\n');
         if ((index < 0) || ((index2 >= 0) && (index2 < index))) {
            index = index2;
         }
         if (index >= 0) {
            label = label.substring(0, index);
         }
      }
      return label;
   }

   /**
    * Simplify a GPS based polygon until no more points out of mindist pixels.
    * @param pts initial latitude, longitude points
    * @param mindist minimum distance in pixels between points to preserve
    * @param ids list passed to the simplifier
    * @return simplified set of points
    */
   public static double[] getSimplifiedPointList(final double[] pts, final int mindist, List<Integer> ids) {
      return GeoPathSimplifier.getInstance().simplify(pts, mindist, ids);
   }

   /**
    * Calculates surface area of region
    * @param region a collection of points defining the region
    * @return area size
    */
   public static double getGISRegionArea(double[] region) {
      return GeoAreaCalculator.computeArea(region);
   }

   /**
    * Set system proxy settings from stored proxy preferences.
    */
   public static void setProxySettings() {
      // Only "true", in any case, enables the proxy. The properties apply to the whole JVM and are
      // never cleared when the proxy is off.
      boolean useProxy = Boolean.valueOf(SettingsProvider.getSetting(ProxySettings.USE_PROXY_PROPERTY, "false"));
      if (useProxy) {
         // If a security manager denies setProperty, the remaining settings are skipped and those
         // already set stay in place.
         try {
            String host = SettingsProvider.getSetting(ProxySettings.PROXY_HOST_PROPERTY, "");
            String port = SettingsProvider.getSetting(ProxySettings.PROXY_PORT_PROPERTY, "8080");
            String nonProxyHosts = SettingsProvider.getSetting(ProxySettings.PROXY_BYPASS_ADDRESSES, "");
            System.setProperty("http.proxyHost", host);
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyHost", host);
            System.setProperty("https.proxyPort", port);
            if (nonProxyHosts != null && !nonProxyHosts.isEmpty())
               System.setProperty("http.nonProxyHosts", nonProxyHosts);

            String user = SettingsProvider.getSetting(ProxySettings.PROXY_LOGIN_PROPERTY, "");
            String passwd = SettingsProvider.getSetting(ProxySettings.PROXY_PASSWORD, "");
            // User and password are set only when a login is stored.
            if (!user.isEmpty()) {
               System.setProperty("http.proxyUser", user);
               System.setProperty("http.proxyPassword", passwd);
            }
         } catch (AccessControlException ex) {
            // ignored
         }
      }
   }

   public static String[] GRAPH_HOPPER_ROUTING_FILES = new String[]{
         "edges",
         "geometry",
         "location_index",
         "names",
         "nodes",
         "properties"
   };

   public static final double RAIL_WIDTH_TO_GAUGE_RATIO = 2.0;

   /**
    * Check if given path points to folder that contains GraphHopper routing graph files (binary files of graph db)
    * @param pathFolder filesystem path (relative or absolute) of folder
    * @return true if given folder contains any of the routing graph files; false otherwise
    */
   public static boolean folderContainsGraphHopperRoutingGraph(String pathFolder){
      File file = new File(pathFolder);
      if(!file.isDirectory()){
         return false;
      }
      // One matching file is enough; the set is not checked for completeness.
      for(String filename : GRAPH_HOPPER_ROUTING_FILES){
         File fileToVerify = new File(file.getAbsolutePath() + File.separator + filename);
         if(fileToVerify.isFile()){
            return true;
         }
      }
      return false;
   }


   /**
    * Compute region where all points can lie
    * @param pts array of points respectively: lat,lon,lat,lon
    * @return array of points lat,lon,lat,lon,lat,lon
    */
   public static double[] get3PointBasedRegion(double[] pts) {
      // Starts from reversed extremes so the first point sets every bound. An empty array returns
      // the start values, and an odd length throws ArrayIndexOutOfBoundsException.
      double lonMin = 180, lonMax = -180;
      double latMin = 90, latMax = -90;

      for (int i = 0; i < pts.length; i+=2) {
         latMin = Math.min(latMin, pts[i + 0]);
         latMax = Math.max(latMax, pts[i + 0]);
         lonMin = Math.min(lonMin, pts[i + 1]);
         lonMax = Math.max(lonMax, pts[i + 1]);
      }
      // The bounding box as a triangle: {10,20, 30,40} gives {10,20, 30,30, 10,40}.
      return new double[]{
            latMin, lonMin,
            latMax, (lonMax+lonMin)/2,
            latMin, lonMax};
   }

   static Pattern STRING_LITERAL_PATTERN = Pattern.compile("\\s*\\\"((?:\\\\|\\\"|[^\"])*)\\\"\\s*");
   /**
    * Get val from strings expected to use double quotes -f.a. "value = \"CustomName\""  -> CustomName
    * @param str string in expected format
    * @return the quoted content, or null if the string does not match
    */
   public static String parseStringCode (String str) {
      // matches() requires the whole string to be one quoted literal, with optional whitespace
      // around it.
      Matcher matcher = STRING_LITERAL_PATTERN.matcher(str);
      return matcher.matches() ? matcher.group(1) : null;
   }

	/**
	 * The operating systems told apart by the engine (for the tools it starts).
	 */
	public enum OperatingSystem {
		WINDOWS, MAC, LINUX, OTHER
	}

	/**
	 * The operating system the model runs on, from the os.name system property.
	 */
	public static OperatingSystem getOS() {
		String name = System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT);
		if (name.startsWith("windows")) {
			return OperatingSystem.WINDOWS;
		}
		if (name.startsWith("mac")) {
			return OperatingSystem.MAC;
		}
		if (name.contains("linux")) {
			return OperatingSystem.LINUX;
		}
		return OperatingSystem.OTHER;
	}

	/**
	 * Sets the JVM's proxy from the editor's proxy settings (nothing while the proxy is off). A
	 * login is answered to the proxy's requests; Basic authentication to the proxy is allowed
	 * unless skipped.
	 */
	public static void setProxySettings(boolean useProxy, String host, String port, String nonProxyHosts, String user,
			char[] password, boolean skipProxyBasicAuth) {
		if (!useProxy) {
			return;
		}
		System.setProperty("http.proxyHost", host);
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", host);
		System.setProperty("https.proxyPort", port);
		if (nonProxyHosts != null && !nonProxyHosts.isEmpty()) {
			System.setProperty("http.nonProxyHosts", nonProxyHosts);
		}
		if (user != null && !user.isEmpty()) {
			final char[] passwordCopy = password.clone();
			java.net.Authenticator.setDefault(new java.net.Authenticator() {
				@Override
				protected java.net.PasswordAuthentication getPasswordAuthentication() {
					return getRequestorType() == RequestorType.PROXY ? new java.net.PasswordAuthentication(user, passwordCopy) : null;
				}
			});
			if (!skipProxyBasicAuth) {
				System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
				System.setProperty("jdk.http.auth.proxying.disabledSchemes", "");
			}
		}
	}

	/**
	 * Throws if the port can't be listened on (taken by another program).
	 */
	public static void checkPort(int port) throws IOException {
		try (java.net.ServerSocket socket = new java.net.ServerSocket(port)) {
			socket.setReuseAddress(true);
		}
	}

	/**
	 * A port no program listens on now.
	 */
	public static int findFreePort() {
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The folder of the Chromium pack for this system, e.g. {@code chromium-linux-amd64}: the editor
	 * downloads the pack into it, under the folder of the data it shares between its users.
	 */
	public static String getChromiumPackFolderName() {
		String os = System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT);
		String system = os.startsWith("windows") ? "windows" : os.startsWith("mac") ? "mac" : "linux";
		return "chromium-" + system + "-" + System.getProperty("os.arch", "").toLowerCase(java.util.Locale.ROOT);
	}

	/**
	 * The Chromium executable in the pack folder of the given name (see
	 * {@link #getChromiumPackFolderName()}).
	 */
	public static String getChromiumExecutablePath(String packFolderName) {
		String programData = System.getenv("ProgramData");
		File dataFolder = programData != null ? new File(programData, "MireMex") : new File(System.getProperty("user.home"), ".miremex");
		File pack = new File(dataFolder, packFolderName);
		String os = System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT);
		if (os.startsWith("windows")) {
			return new File(pack, "chrome.exe").getPath();
		}
		if (os.startsWith("mac")) {
			return new File(pack, "Chromium.app/Contents/MacOS/Chromium").getPath();
		}
		return new File(pack, "chrome").getPath();
	}

	/** The arguments the Chromium of the pack is started with; $1 stands for the address to show. */
	public static String getChromiumExecutableArguments() {
		return "--app=$1";
	}

	/** The name of the SVG file a shapefile is exported to (see BasicGISUtils). */
	public static String shapeFileNameToSVGFileName(String shapeFileName) {
		return com.miremex.engine.gis.BasicGISUtils.shapeFileNameToSVGFileName(shapeFileName);
	}

	/** The text as it stands inside a JSON string: quotes, backslashes and control characters escaped. */
	public static String svgEscapeForJSON(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
}
