package com.miremex.engine.presentation;

import com.miremex.engine.Presentable;
import com.miremex.engine.internal.AnalysisMessages;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.PackedNumber;
import com.miremex.engine.internal.solver.PolynomialFit;
import com.miremex.engine.internal.presentation.CadDrawing;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Caches rendered images by CacheKey. Parsed CAD drawings are held through soft references, so
 * they can be reclaimed and are then parsed again on demand.
 */
public class ImageCache {

	private Map<CacheKey, CachedImage> cachedImages = new HashMap<CacheKey, CachedImage>();

	private Map<String, SoftReference<CadDrawing>> cachedPresentations = new HashMap<String, SoftReference<CadDrawing>>();

	class CachedImage {

		private String name;

		private String path;

		int width;

		int height;

		/**
		 * Smallest area that has already failed with OutOfMemoryError; any render request of that
		 * area or larger is skipped.
		 */
		private long maxArea = Long.MAX_VALUE;; // note: long

		URL url;

		BufferedImage image;

		CachedImage(Presentable presentable, String name, String path, boolean cad) {
			this.name = name;
			this.path = path;
			// An empty path leaves url null, which reports the resource as missing and makes
			// render draw a placeholder.
			if (path.length() > 0) {
				Object res = EngineUtils.findResource(presentable, name, cad ? SharedUtils.getInternalCADFileName(path) : path);
				if (res instanceof File) {
					File file = (File) res;
					if (file.isFile()) {
						try {
							url = file.toURI().toURL();
						}
						catch (MalformedURLException ex) {
							ex.printStackTrace();
						}
					}
				}
				else {
					url = (URL) res;
				}
			}
			if (url == null) {
				System.err.println(String.format(AnalysisMessages.RESOURCE_NOT_FOUND, path));
			}
		}

		final void render(int w, int h) {
			if (w * h >= maxArea) return;
			// The previous size and image are kept so they can be restored if the new allocation
			// runs out of memory.
			int ox = width;
			int oy = height;
			BufferedImage oi = this.image;
			try {
				Image loadedImage = null;
				if (url != null) {
					ImageIcon temp = new ImageIcon(url);
					loadedImage = temp.getImageLoadStatus() == MediaTracker.COMPLETE ? temp.getImage() : null;
				}

				// Size priority: the requested positive size, then the loaded image's own size,
				// then 100x100.
				if (w > 0 && h > 0) {
					this.width = w;
					this.height = h;
				}
				else if (loadedImage != null) {
					this.width = loadedImage.getWidth(null);
					this.height = loadedImage.getHeight(null);
				}
				else {
					this.width = 100;
					this.height = 100;
				}

				this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = this.image.createGraphics();
				try {
					if (loadedImage != null) {
						g.drawImage(loadedImage, 0, 0, width, height, null);
					}
					else {
						g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
						g.setColor(Color.BLACK);
						int rx = width - 1;
						int ry = height - 1;
						g.drawRect(0, 0, rx, ry);
						g.drawLine(0, 0, rx, ry);
						g.drawLine(rx, 0, 0, ry);
						g.setColor(Color.RED);
						g.setFont(PresentationUtils.getDefaultFont());
						g.drawString(AnalysisMessages.IMAGE_LOAD_ERROR_LABEL, 5, 5 + g.getFontMetrics().getAscent());
						String temp = String.valueOf(url != null ? url : path);
						g.drawString(temp, 5, 5 + g.getFontMetrics().getAscent() + g.getFontMetrics().getHeight());
						System.err.println(String.format(AnalysisMessages.IMAGE_LOAD_ERROR, temp));
					}
				}
				finally {
					g.dispose();
				}

				// The old image is released only after the new one has been built completely.
				if (oi != null) {
					oi.flush();
				}
			}
			catch (OutOfMemoryError err) {
				// width and height already hold the attempted size here. For example, a failed
				// 4000x4000 sets maxArea to 16000000, so a later 3000x3000 request is still tried.
				this.maxArea = Math.min(maxArea, width * height);
				this.width = ox;
				this.height = oy;
				this.image = oi;
			}
		}

		final void renderCad(int w, int h, Color bc, String[] lc, boolean[] lz, Color[] lx, int op) {
			if (w * h >= maxArea) return;
			int ox = width;
			int oy = height;
			BufferedImage oi = this.image;
			try {
				this.width = w;
				this.height = h;
				this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = this.image.createGraphics();
				try {
					// anti-aliasing is enabled by option bit 2
					g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, ((op & 2) == 2) ?
							RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
					// String.valueOf turns a null name into "null", so a null name still yields a
					// usable key.
					String key = new StringBuilder(String.valueOf(name)).append(path).toString();
					CadDrawing fi = null;
					SoftReference<CadDrawing> ref = cachedPresentations.get(key);
					if (ref != null) {
						fi = ref.get();
					}
					// If the soft reference has been cleared, or no entry exists yet, the drawing
					// is read from url again.
					if (fi == null) {
						fi = PolynomialFit.read(url.openStream());
						cachedPresentations.put(key, new SoftReference<CadDrawing>(fi));
					}
					// The background is filled only if the color is given and not fully
					// transparent.
					if (bc != null && bc.getAlpha() != 0) {
						g.setColor(bc);
						g.fillRect(0, 0, width, height);
					}
					fi.draw(g, width, height, lc, lz, lx, op);
				}
				catch (Exception ex) {
					// On any failure, a placeholder is drawn instead: a frame with centre cross
					// lines, the url or path, and the message when it is not blank.
					ex.printStackTrace();
					g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					g.setColor(Color.BLACK);
					g.drawRect(0, 0, width - 1, height - 1);
					g.drawLine(width / 2, 0, width / 2, height - 1);
					g.drawLine(0, height / 2, width - 1, height / 2);
					g.setColor(Color.RED);
					g.setFont(PresentationUtils.getDefaultFont());
					g.drawString(AnalysisMessages.CAD_LOAD_ERROR_LABEL, 5, 5 + g.getFontMetrics().getHeight());
					g.drawString(String.valueOf(url != null ? url : path), 5, 5 + g.getFontMetrics().getAscent() + g.getFontMetrics().getHeight());
					if (ex.getLocalizedMessage() != null && ex.getLocalizedMessage().trim().length() > 0) {
						g.drawString(ex.getLocalizedMessage(), 5, 5 + 2 * g.getFontMetrics().getAscent() + g.getFontMetrics().getHeight());
					}
				}
				finally {
					g.dispose();
				}
				if (oi != null) {
					oi.flush();
				}
			}
			catch (OutOfMemoryError err) {
				this.maxArea = Math.min(maxArea, width * height);
				this.width = ox;
				this.height = oy;
				this.image = oi;
			}
		}

	}

	/**
	 * Note that {@code getCAD} caches images depending on agent class name
	 *
	 * @param presentable the presentable for which image is being obtained
	 * @param bkg			background color of the image
	 */
	@Deprecated
	public BufferedImage getCAD(Presentable presentable, String name, String path, int tag, int w, int h, Color bkg, String[] objectColors, boolean[] objectSizes,
								Color[] cs, boolean scacle, boolean antiAliasing) {
		// The boolean flag maps to option 1 when true and 0 when false.
		return getCAD(presentable, name, path, tag, w, h, bkg, objectColors, objectSizes, cs, (scacle ? 1 : 0), antiAliasing);
	}

	/**
	 * Note that {@code getCAD} caches images depending on agent class name
	 *
	 * @param presentable the presentable for which image is being obtained
	 * @param bkg			background color of the image
	 */
	public BufferedImage getCAD(Presentable presentable, String name, String path, int tag, int w, int h, Color bkg, String[] objectColors, boolean[] objectSizes,
			Color[] cs, int option, boolean antiAliasing) {
		// The key holds the name, the presentable's class name and the tag, but not the path. The
		// first path used for that triple is the one that stays cached.
		final CacheKey key = new CacheKey(name, EngineUtils.getPresentableClass(presentable).getName(), tag);
		CachedImage img = cachedImages.get(key);
		if (img == null) {
			img = new CachedImage(presentable, name, path, true);
			// Rendering happens only when the encoding flags are non-zero. Otherwise a new entry
			// keeps a null image and null is returned.
			if (new PackedNumber(presentable.getEngine().getVMethods()).getEncodingFlags() != 0) {
				img.renderCad(w, h, bkg, objectColors, objectSizes, cs, option);
			}
			cachedImages.put(key, img);
		}
		else {
			if (w > 0 && h > 0) {
				// Re-rendering happens when either dimension differs by more than 1 pixel, or
				// always when antiAliasing is true. A cached 100x100 is reused for a 101x100
				// request but redrawn for 102x100.
				if (antiAliasing || Math.abs(img.width - w) > 1 || Math.abs(img.height - h) > 1) {
					if (new PackedNumber(presentable.getEngine().getVMethods()).getEncodingFlags() != 0) {
						img.renderCad(w, h, bkg, objectColors, objectSizes, cs, option);
					}
				}
			}
		}
		return img.image;
	}

	/**
	 * Note that {@code getImage} caches images depending on name and path
	 */
	public BufferedImage getImage(Presentable presentable, String name, String path, int w, int h) {
		final CacheKey key = new CacheKey(name, path);
		CachedImage img = cachedImages.get(key);
		if (img == null) {
			img = new CachedImage(presentable, name, path, false);
			img.render(w, h);
			cachedImages.put(key, img);
		}
		else if (w > 0 && h > 0 && (Math.abs(img.width - w) > 1 || Math.abs(img.height - h) > 1)) {
			img.render(w, h);
		}
		return img.image;
	}

	/**
	 * Key of a cached image made of a name, a scope and a variant number.
	 */
	static final class CacheKey {

		private final String key;

		private final String scopeName;

		private final int variant;

		public CacheKey(String key, String scopeName) {
			this(key, scopeName, 0);
		}

		public CacheKey(String key, String scopeName, int variant) {
			this.key = key;
			this.scopeName = scopeName;
			this.variant = variant;
		}

		/**
		 * A null key or scopeName is allowed; equals and hashCode treat null consistently.
		 */
		@Override
		public final int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((scopeName == null) ? 0 : scopeName.hashCode());
			result = prime * result + variant;
			result = prime * result + ((key == null) ? 0 : key.hashCode());
			return result;
		}

		@Override
		public final boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			CacheKey other = (CacheKey) obj;
			if (scopeName == null) {
				if (other.scopeName != null) return false;
			}
			else if (!scopeName.equals(other.scopeName)) return false;
			if (variant != other.variant) return false;
			if (key == null) {
				if (other.key != null) return false;
			}
			else if (!key.equals(other.key)) return false;
			return true;
		}

	}

	/**
	 * Clears the current cache. All loaded images will have to be reloaded after calling this method.
	 */
	public void clear() {
		// Only the image map is emptied. Parsed CAD drawings in cachedPresentations remain until
		// their soft references are cleared.
		cachedImages.clear();
	}
	/**
	 * Returns the image in the cache that matches the parameters and has exactly the given size,
	 * or {@code null} if such image is not available in the cache.
	 */
	public BufferedImage getCachedImage(Presentable presentable, String name, String path, int w, int h) {
		final CacheKey key = new CacheKey(name, path);
		CachedImage img = cachedImages.get(key);
		// Unlike getImage, the size must match exactly, and no rendering is done.
		return img == null || img.width != w || img.height != h ? null : img.image;
	}

	/**
	 * Returns the image in the cache that matches the parameters and has exactly the given size,
	 * or {@code null} if such image is not available in the cache.
	 *
	 * @deprecated Use {@link #getCachedImage(Presentable, String, String, int, int)} instead
	 */
	@Deprecated
	public BufferedImage getCachedImage(Presentable presentable, String name, int w, int h) {
		// The resource base is passed as the name and the given name as the path.
		return getCachedImage(presentable, EngineUtils.getResourceBase(presentable), name, w, h);
	}



	/**
	 * Returns any image in the cache (that has the same resource URL and the width and the height matching the passed values)
	 * that matches the parameter
	 * or {@code null} if such image is not available in the cache.
	 */
	public BufferedImage getCachedImage(URL url, int w, int h) {
		CachedImage img;
		// A linear scan over all entries. When several entries match, whichever the HashMap
		// iterates first is returned.
		Iterator<CachedImage> it = cachedImages.values().iterator();
		while (it.hasNext()) {
			img = it.next();
			if (img.url != null && img.url.equals(url) && img.width == w && img.height == h) {
				return img.image;
			}
		}
		return null;
	}

}
