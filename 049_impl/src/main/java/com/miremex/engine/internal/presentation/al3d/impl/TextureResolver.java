/*
 * Loads images from texture descriptors, files, URLs or in-memory images and turns them into
 * aviatrix3d texture objects with caching. Every decoded image passes through normalizeImage,
 * which converts alpha-bearing types to opaque ones when no pixel is transparent and rescales to
 * power-of-two sizes. getTextureEntry builds TextureInfo records holding color, normal and height
 * textures plus UV scales, cached weakly per Texture. getComponent caches components by path or
 * string key, and uses an empty sentinel so failed loads are not retried. releaseTextures clears
 * overlays on all cached entries.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.Utilities;
import com.miremex.engine.internal.UiStrings;
import com.miremex.engine.presentation.Texture;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

import org.j3d.aviatrix3d.ImageTextureComponent2D;
import org.j3d.aviatrix3d.Texture2D;
import org.j3d.aviatrix3d.TextureComponent2D;
import org.j3d.aviatrix3d.TextureSource;
import org.j3d.renderer.aviatrix3d.texture.TextureCreateUtils;

class TextureResolver {
  /**
   * OpenGL enum values for repeat wrapping and RGB format, passed to Texture2D.
   */
  private static final int GL_REPEAT = 10497;
  private static final int GL_RGB = 6407;

  /**
   * A null stream yields null. ImageIO returns null for an unreadable format, and that is turned
   * into an IOException. The stream is closed by try-with-resources before the image is
   * normalized.
   */
  private BufferedImage readImage(InputStream in) throws IOException {
    if (in == null)
      return null;

    try (final BufferedInputStream bis = new BufferedInputStream(in)) {
      final BufferedImage image = ImageIO.read(bis);
      if (image == null)
        throw new IOException("Unsupported image format");
      return normalizeImage(image);
    }
  }

  private final Scene3DPresenter owner;

  public TextureResolver(Scene3DPresenter owner) {
    this.owner = owner;
  }

  /**
   * Shared entry with no textures and scale 1, used for null textures and after failed loads.
   */
  static final TextureInfo defaultEntry = new TextureInfo(null, null, null, 1.0f, 1.0f);

  /**
   * Weak keys let an entry disappear once its Texture is no longer referenced elsewhere.
   */
  private final WeakHashMap<Texture, TextureInfo> textureEntries = new WeakHashMap<Texture, TextureInfo>();

  TextureInfo getTextureEntry(Texture texture) {
    if (texture == null || texture.getTexture3D() == null)
      return defaultEntry;
    TextureInfo entry = textureEntries.get(texture);
    if (entry == null) {
      // The default is cached on failure as well, so a broken texture is not reloaded on every
      // call.
      entry = defaultEntry;
      try {
        final BufferedImage img = readImage(texture.getTexture3D().openStream());
        final TextureComponent2D colors = createComponent(img);
        // Example: a texture scale of 2 on a 512-pixel-wide image gives scaleX = 1/2/512 = 1/1024.
        final float scaleX = (float) (1.0 / texture.getTexture3DScale() / img.getWidth());
        final float scaleY = (float) (1.0 / texture.getTexture3DScale() / img.getHeight());

        TextureComponent2D normals = null, heightmap = null;
        // Normal maps load only when the owner uses shaders, and a height map only when a normal
        // map URL exists.
        if (owner.useShaders()) {
          URL url = texture.getTexture3DNormals_xjal();
          if (url != null) {
            normals = createComponent(readImage(url.openStream()));
            url = texture.getTexture3DHeightMap_xjal();
            if (url != null)
              heightmap = createComponent(readImage(url.openStream()));
          }
        }
        entry = new TextureInfo(toTexture2D(colors), toTexture2D(normals), toTexture2D(heightmap), scaleX, scaleY);
      } catch (IOException ex) {
        System.err.println(String.format(UiStrings.textureLoadErrorFormat, ex));
      }
      textureEntries.put(texture, entry);
    }
    return entry;
  }

  private static org.j3d.aviatrix3d.Texture toTexture2D(TextureComponent2D sources_param) {
    if (sources_param == null)
      return null;
    TextureSource[] sources = new TextureSource[1];
    sources[0] = sources_param;
    Texture2D abstractTexture = new Texture2D();
    // Both texture axes repeat, so coordinates outside 0..1 tile the image.
    abstractTexture.setBoundaryModeS(GL_REPEAT);
    abstractTexture.setBoundaryModeT(GL_REPEAT);
    abstractTexture.setSources(0, (sources[0] != null) ? GeometryUtil.textureFormatToGl(sources[0]) : GL_RGB, sources,
        (sources[0] != null) ? 1 : 0);

    return abstractTexture;
  }

  /**
   * Picks the component format code from the image type: alpha-bearing types get 2, opaque color
   * types 1, gray types 6, indexed images 2 or 1 by alpha. Any other type keeps 1.
   */
  private static TextureComponent2D createComponent(BufferedImage image) {
    if (image == null)
      return null;

    final int width = image.getWidth(null);
    final int height = image.getHeight(null);
    // component format code passed to ImageTextureComponent2D
    int format = 1;
    boolean hasAlpha = image.getColorModel().hasAlpha();

    switch (image.getType()) {
    case BufferedImage.TYPE_CUSTOM:
    case BufferedImage.TYPE_INT_ARGB:
    case BufferedImage.TYPE_INT_ARGB_PRE:
    case BufferedImage.TYPE_4BYTE_ABGR:
    case BufferedImage.TYPE_4BYTE_ABGR_PRE:
      format = 2;
      break;

    case BufferedImage.TYPE_INT_RGB:
    case BufferedImage.TYPE_INT_BGR:
    case BufferedImage.TYPE_3BYTE_BGR:
    case BufferedImage.TYPE_USHORT_565_RGB:
    case BufferedImage.TYPE_USHORT_555_RGB:
    case BufferedImage.TYPE_BYTE_BINARY:
      format = 1;
      break;

    case BufferedImage.TYPE_BYTE_GRAY:
    case BufferedImage.TYPE_USHORT_GRAY:
      format = 6;
      break;

    case BufferedImage.TYPE_BYTE_INDEXED:
      if (hasAlpha)
        format = 2;
      else
        format = 1;
      break;

    default:
      break;
    }

    return new ImageTextureComponent2D(format, width, height, image);

  }

  // opaque image type to convert to when the image has no transparent pixels
  private static int targetImageType(BufferedImage image) {
    switch (image.getType()) {
    case BufferedImage.TYPE_CUSTOM:
    case BufferedImage.TYPE_4BYTE_ABGR:
    case BufferedImage.TYPE_4BYTE_ABGR_PRE:
      return BufferedImage.TYPE_3BYTE_BGR;

    case BufferedImage.TYPE_INT_ARGB:
    case BufferedImage.TYPE_INT_ARGB_PRE:
      return BufferedImage.TYPE_INT_RGB;

    case BufferedImage.TYPE_BYTE_INDEXED:
      if (image.getColorModel().hasAlpha())
        return BufferedImage.TYPE_3BYTE_BGR;
      break;

    default:
      break;
    }
    return image.getType();
  }

  private BufferedImage normalizeImage(BufferedImage image) {
    final int width = image.getWidth(null);
    final int height = image.getHeight(null);
    final int targetType = targetImageType(image);

    // The conversion runs only when the type would change and every pixel is fully opaque, so no
    // alpha is lost. The pixels are copied as ARGB ints with getRGB and setRGB.
    if (targetType != image.getType() && !hasTransparency(image, width, height)) {

      BufferedImage newImage = new BufferedImage(width, height, targetType);
      newImage.setRGB(0, 0, width, height, image.getRGB(0, 0, width, height, null, 0, width), 0, width);
      image = newImage;
    }

    int sqWidth = this.textureUtils.nearestPowerTwo(width, true);
    int sqHeight = this.textureUtils.nearestPowerTwo(height, true);
    // Rescaling happens only when either side differs from what nearestPowerTwo returns for it.
    if (sqWidth != width || sqHeight != height) {
      // scale to the nearest power-of-two size
      image = (BufferedImage) this.textureUtils.scaleTexture(image, sqWidth, sqHeight);
    }

    return image;
  }

  private final TextureCreateUtils textureUtils = new TextureCreateUtils();

  /**
   * Tries three ways of reading alpha, each one used only if the previous one threw. The first
   * reuses one pixel buffer, the second allocates per pixel, the third uses getRGB. An alpha below
   * 0xFF counts as transparent. If all three fail, the image is treated as transparent so that no
   * conversion happens.
   */
  private static boolean hasTransparency(BufferedImage image, final int width, final int height) {
    ColorModel model = image.getColorModel();
    WritableRaster raster = image.getRaster();
    try {
      Object pixel = null;
      for (int y = 0; y < height; ++y)
        for (int x = 0; x < width; ++x) {
          pixel = raster.getDataElements(x, y, pixel);
          if (model.getAlpha(pixel) != 0xFF)
            return true;
        }
      return false;
    } catch (Exception ignored) {
    }
    try {
      for (int y = 0; y < height; ++y)
        for (int x = 0; x < width; ++x)
          if (model.getAlpha(raster.getDataElements(x, y, null)) != 0xFF)
            return true;
      return false;
    } catch (Exception ignored) {
    }
    try {
      for (int y = 0; y < height; ++y)
        for (int x = 0; x < width; ++x)
          if ((image.getRGB(x, y) & 0xFF000000) != 0xFF000000)
            return true;
      return false;
    } catch (Exception ignored) {
    }
    return true;
  }

  /**
   * Keys are canonical paths for files and String.valueOf for other sources.
   */
  private final KeyedCache<String, TextureComponent2D> componentCache = new KeyedCache<String, TextureComponent2D>();
  /**
   * Sentinel cached for failed loads; getComponent reports it as null.
   */
  private final TextureComponent2D emptyComponent = new ImageTextureComponent2D();

  TextureComponent2D getComponent(Object source) {
    TextureComponent2D component = null;
    InputStream in = null;

    // In-memory images are converted each time and are not cached.
    if (source instanceof BufferedImage) {
      component = createComponent((BufferedImage) source);
    } else {
      final String key = source instanceof File ? Utilities.getCanonicalPath((File) source) : String.valueOf(source);

      component = componentCache.get(key);

      if (component == null) {
        try {
          if (source instanceof File) {
            final File imgFile = (File) source;
            // A missing file is logged and leaves the stream null; readImage then returns null and
            // the source ends up as the empty sentinel.
            if (imgFile.exists()) {
              in = new FileInputStream(imgFile);
            } else {
              System.err.println(String.format(UiStrings.fileNotFoundFormat, imgFile.getAbsolutePath()));
            }
          } else if (source instanceof URL)
            in = ((URL) source).openStream();

          component = createComponent(readImage(in));

        } catch (Exception ex) {
          System.err.println(String.format(UiStrings.textureLoadErrorFormat, ex));
        }
        if (component == null)
          component = emptyComponent;

        componentCache.put(key, component);
      }
    }
    return (component == emptyComponent) ? null : component;
  }

  void releaseTextures() {
    // Only overlays are cleared; the cached entries themselves remain.
    for (TextureInfo texInfo : this.textureEntries.values())
      texInfo.clearOverlays();
  }
}
