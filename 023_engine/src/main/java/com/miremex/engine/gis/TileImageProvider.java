/*
 * Serves 256-pixel map tile images to rendering code without blocking. getImage answers at once
 * with one of three things: an image from an in-memory LRU cache, a tile scaled up from a cached
 * lower-zoom ancestor, or a white blank. Meanwhile a worker pool loads the real tile in the
 * background. Each background load tries the parent provider chain and the local MapDB tile store
 * through getFromCache, then the network; it decodes the bytes, caches the image and notifies
 * listeners so the caller can repaint. pendingTiles keeps one load per tile key at a time, and the
 * database and its per-source map are opened lazily on first use.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.ListenerList;
import com.miremex.engine.presentation.NetworkActivityMonitorService;
import com.miremex.engine.presentation.NetworkConnectionHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.mapdb.DB;
import org.mapdb.HTreeMap;

/**
 * Loads and stores tiles images in a map tile cache. Images are asynchronously served whenever it is possible for UI rendering.
 * 
 */
@MireMexInternalAPI
public class TileImageProvider extends AbstractTileProvider {
	/**
	 * Worker pool for tile loads; cancelLoading clears its queue.
	 */
	private final ThreadPoolExecutor executor;

	/**
	 * Decoded images keyed by "zoom/x/y", up to 200 entries; it also holds interpolated tiles and
	 * the blank marker image, which getImage treats as absent.
	 */
	private final Map<String, BufferedImage> imageCache;
	/**
	 * Keys with a load queued or running; adding a key is how getImage decides to queue a load,
	 * and the worker removes it when done, even on failure.
	 */
	private final Set<String> pendingTiles;
	/**
	 * Keys whose cached image was scaled from an ancestor rather than loaded; a successful decode
	 * clears the flag.
	 */
	private final Set<String> generatedTiles;
	private final BufferedImage blankImage;

	private final ListenerList<IImageLoadedListener> imageLoadedListeners;

	private DB database;
	/**
	 * Persistent tile bytes keyed by {x, y, zoom}, opened per source name by getTileCache.
	 */
	private HTreeMap<int[], byte[]> tileCache;

	/**
	 * Creates tile image provider
	 * 
	 * @param parentProvider
	 *            parent provider
	 */
	public TileImageProvider(TileImageSource parentProvider) {
		super(parentProvider);

		// One thread fewer than the available processors but at least one, so 8 processors give 7
		// concurrent loads and 1 processor gives 1.
		this.executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors() - 1));
		// Synchronized because worker threads and the caller's thread both read and write it.
		this.imageCache = Collections.synchronizedMap(new LruCache<String, BufferedImage>(200));
		this.pendingTiles = Collections.synchronizedSet(new HashSet<String>());
		this.generatedTiles = new HashSet<>();
		this.blankImage = EngineUtils.createImage(256, 256, true);

		this.imageLoadedListeners = new ListenerList<IImageLoadedListener>();

		fillBlankImage();
	}

	/**
	 * Creates tile image provider
	 * 
	 * @param urlProvider
	 *            provider of URLs of a map tile server
	 */
	public TileImageProvider(ITileURLProvider urlProvider) {
		super(urlProvider);

		this.executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors() - 1));
		this.imageCache = Collections.synchronizedMap(new LruCache<String, BufferedImage>(200));
		this.pendingTiles = Collections.synchronizedSet(new HashSet<String>());
		this.generatedTiles = new HashSet<>();
		this.blankImage = EngineUtils.createImage(256, 256, true);
		this.imageLoadedListeners = new ListenerList<IImageLoadedListener>();

		fillBlankImage();
	}

	/**
	 * Paints the shared blank tile opaque white; it is returned for negative coordinates and when
	 * no ancestor is cached.
	 */
	private void fillBlankImage() {
		Graphics2D graphics = blankImage.createGraphics();
		try {
			graphics.setPaint(new Color(255, 255, 255, 255));
			graphics.fillRect(0, 0, 256, 256);
		} finally {
			graphics.dispose();
		}
	}

	/**
	 * Cancel all pending tile data download requests
	 */
	public void cancelLoading() {
		// Drops queued loads but lets running ones finish; clearing pendingTiles lets the same
		// tiles be queued again on the next getImage.
		this.executor.getQueue().clear();
		this.executor.purge();
		this.pendingTiles.clear();
	}

	/**
	 * Returns tile image by specified coordinates and zoom
	 * 
	 * @param x
	 *            x coordinate
	 * @param y
	 *            y coordinate
	 * @param zoom
	 *            zoom level
	 * @return tile image or a procedurally generated image if no tile could be downloaded, cached or found
	 */
	@Override
	public BufferedImage getImage(final int x, final int y, final int zoom) {
		// Zoom 10, x 5, y 6 gives the key "10/5/6".
		final String key = tileKey(x, y, zoom);
		BufferedImage image = imageCache.get(key);
		// The cache was read before this, so the return value reflects the cache as it was; a load
		// is queued whenever the key is not already pending, even when an image was found.
		if (pendingTiles.add(key)) {
			executor.execute(new Runnable() {

				@Override
				public void run() {
					try {
						// getFromCache tries the parent chain and then this provider's own store,
						// copying found data down; the tile server is contacted only on a miss.
						byte[] data = getFromCache(x, y, zoom);
						if (data == null) {
							data = downloadTile(x, y, zoom);
						}
						if (data != null) {
							BufferedImage decodedImage = decodeImage(data);
							// Undecodable bytes leave the cached entry as it was, so an
							// interpolated or blank tile stays in place.
							if (decodedImage != null) {
								imageCache.put(key, decodedImage);
								generatedTiles.remove(key);
								// Listeners run on the worker thread.
								notifyImageLoaded();
							}
						}
						pendingTiles.remove(key);

					} catch (Throwable e) {
						pendingTiles.remove(key);
						return;
					}
				}

			});
		}

		// The blank image marks a tile whose server reply had a non-image content type; it is not
		// returned directly here, and an ancestor-based tile is tried instead.
		if (image == null || image == blankImage) {
			return interpolateFromParent(x, y, zoom);
		} else {
			return image;
		}
		
	}

	/**
	 * @return <code>true</code> if a loading process of tile data is running
	 */
	@MireMexInternalAPI
	public boolean isLoading() {
		return !pendingTiles.isEmpty();
	}

	/**
	 * Searches up to four zoom levels up for a cached ancestor and enlarges the part that covers
	 * this tile. For x 5, y 6, zoom 10: at i 1 the ancestor is 9/2/3, and its 128-pixel square at
	 * (128, 0) is scaled to 256; at i 2 it is 8/1/1, with the 64-pixel square at (64, 128).
	 */
	private BufferedImage interpolateFromParent(int x, int y, int zoom) {
		if (x < 0 || y < 0) {
			return blankImage;
		}

		int cx = x;
		int cy = y;

		int dx = 0;
		int dy = 0;

		for (int i = 1; i < 5; i++) {
			dx = cx % 2;
			dy = cy % 2;
			cx /= 2;
			cy /= 2;

			BufferedImage parent = imageCache.get(tileKey(cx, cy, zoom - i));

			if (parent != null) {
				// x minus the ancestor's first descendant column at this zoom gives the column
				// inside the ancestor, times the sub-square size 256 >> i.
				int x1 = (x - (cx << i)) * (256 >> i);
				int y1 = (y - (cy << i)) * (256 >> i);
				BufferedImage out = EngineUtils.createImage(256, 256, true);

				Graphics2D g = (Graphics2D) out.getGraphics();
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				int newSize = (int) (256 / Math.pow(2, i));
				g.drawImage(parent.getSubimage(x1, y1, newSize, newSize), 0, 0, 256, 256, null);
				String key = tileKey(x, y, zoom);
				// Cached under this tile's own key, so later calls reuse it until a real image
				// replaces it.
				imageCache.put(key, out);

				generatedTiles.add(key);

				return out;
			}
		}

		return blankImage;
	}

	private String tileKey(int x, int y, int zoom) {
		return new StringBuilder(String.valueOf(zoom)).append("/").append(x).append("/").append(y).toString();
	}

	/**
	 * Fetches tile bytes over HTTP with a 15 second read timeout, persists them with storeTile and
	 * returns them. It returns null on an I/O error or when the reported content type is not
	 * exactly JPEG, PNG or GIF.
	 */
	byte[] downloadTile(int x, int y, int zoom) {
		try {
			String tileURL = getTileURLProvider().getTileURL(x, y, zoom);
			URL url = new URL(tileURL);

			URLConnection connection = url.openConnection();
			connection.setReadTimeout(15000); // 15 sec for read timeout
			// detect content type
			String contentType = connection.getContentType();
			if (contentType == null || !("image/jpeg".equals(contentType) || "image/png".equals(contentType) || "image/gif".equals(contentType))) {
				// wrong content type
				String hash = tileKey(x, y, zoom);
				// The blank marker is stored only if nothing is cached yet, so an interpolated or
				// loaded tile is not overwritten.
				if (!imageCache.containsKey(hash)) {
					imageCache.put(hash, blankImage);
				}
				return null;
			}
			try (InputStream is = connection.getInputStream();
					NetworkConnectionHandler networkMonitor = NetworkActivityMonitorService.createNetworkConnectionStatusMonitor();) {
				try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
					// limit for a single read operation;
					byte[] buff = new byte[8192];
					int i = 0;
					// Reads in 8 KB chunks until end of stream.
					while ((i = is.read(buff)) > 0) {
						bos.write(buff, 0, i);
					}
					byte[] data = bos.toByteArray();

					storeTile(x, y, zoom, data);

					return data;
				}
			}
		} catch (IOException ioe) {
			// loading failed
			return null;
		}

	}

	private void notifyImageLoaded() {
		for (IImageLoadedListener l : imageLoadedListeners) {
			l.imageLoaded();
		}
	}

	/**
	 * Adds a listener for image loaded event
	 * 
	 * @param listener
	 *            listener to add
	 */
	public void addImageLoadedListener(IImageLoadedListener listener) {
		this.imageLoadedListeners.add(listener);
	}

	/**
	 * Removes an image loaded event listener
	 * 
	 * @param listener
	 *            listener to remove
	 */
	public void removeImageLoadedListener(IImageLoadedListener listener) {
		this.imageLoadedListeners.remove(listener);
	}

	/**
	 * Opened once and reused; the map is chosen by the URL provider's source name, so different
	 * tile servers keep separate stores.
	 */
	private HTreeMap<int[], byte[]> getTileCache() {
		if (tileCache == null) {
			this.tileCache = MireMexMapDB.getTileCache(getDatabase(), getTileURLProvider().getSourceName());
		}
		return this.tileCache;
	}

	private DB getDatabase() {
		if (this.database == null) {
			this.database = MireMexMapDB.getDatabase();
		}
		return this.database;
	}

	/**
	 * Access-ordered LinkedHashMap, in which each get moves an entry to the end. removeEldestEntry
	 * drops the least recently used entry once a put makes the size exceed capacity. An initial
	 * size of capacity + 1 with load factor 1.0 means the table need not grow before eviction
	 * starts.
	 */
	private static class LruCache<A, B> extends LinkedHashMap<A, B> {
		private static final long serialVersionUID = -9034931629652579411L;
		private final int capacity;

		public LruCache(final int capacity) {
			super(capacity + 1, 1.0f, true);
			this.capacity = capacity;
		}

		@Override
		protected boolean removeEldestEntry(final Map.Entry<A, B> eldest) {
			if (super.size() > capacity) {
				return true;
			}
			return false;
		}
	}

	@Override
	public byte[] internalGetFromCache(int x, int y, int zoom) {
		// Database errors count as a miss, returning null so the caller falls back to downloading.
		int[] hash = new int[] { x, y, zoom };

		// <int[], byte[]>
		byte[] result = null;
		try {
			result = getTileCache().get(hash);
		} catch (Throwable throwable) { // ignore database exceptions
			return null;
		}

		return result;
	}

	@Override
	void storeTile(int x, int y, int zoom, byte[] data) {
		if (data == null) {
			return;
		}
		int[] hash = new int[] { x, y, zoom };
		try {
			// Writes only when the store is writable and the tile is not already there, committing
			// after each new tile so it persists at once; any failure is ignored and the tile
			// stays unsaved.
			if (!getDatabase().getEngine().isReadOnly() && !getTileCache().containsKey(hash)) {
				getTileCache().put(hash, data);
				getDatabase().commit();
			}
		} catch (Throwable throwable) {
			// ignore all database errors
		}
	}
}
