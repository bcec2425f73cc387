/*
 * Keeps one source's map tiles in memory as encoded bytes, loaded from a serialized map stored in
 * the tile cache directory under the provider's source name. Lookups key the map by row, column
 * and zoom. getImage decodes the bytes found through the inherited getFromCache. Because the map
 * is transient, readObject loads it from the file again after deserialization.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexRuntimePreferences;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.AccessControlException;
import java.util.HashMap;
import java.util.Map;

/**
 * Built-in tile caching engine.
 */
@MireMexInternalAPI
public class BuiltInTileCache extends AbstractTileCache {

	private static final long serialVersionUID = -8080156896774773208L;

	private transient Map<String, byte[]> cachedTiles;

	public BuiltInTileCache(ITileURLProvider tileURLProvider) {
		super(tileURLProvider);
		loadCache(tileURLProvider);
	}

	private void loadCache(ITileURLProvider tileURLProvider) {
		cachedTiles = new HashMap<>();
		String tileCachePath = MireMexRuntimePreferences.getTileCachePath();
		// A separator is added only when the configured path doesn't already end with one.
		String cacheFile = tileCachePath + (tileCachePath.endsWith(File.separator) ? "" : File.separator)
				+ tileURLProvider.getSourceName();
		try {
			final File cacheFileObject = new File(cacheFile);
			// A missing file, an unreadable file or a denied access check leaves the map empty.
			if (!cacheFileObject.exists()) return;
			try (FileInputStream fis = new FileInputStream(cacheFileObject);
				 ObjectInputStream ois = new ObjectInputStream(fis)) {
				cachedTiles.putAll((Map<? extends String, ? extends byte[]>) ois.readObject());
			} catch (IOException e) {
				// unreadable cache file: keep the cache empty
			} catch (ClassNotFoundException ex) {
				// A stored class that cannot be found is rethrown as an unchecked exception
				// carrying only its message.
				throw new RuntimeException(ex.getLocalizedMessage());
			}
		} catch (AccessControlException e) {
			return;
		}
	}

	@Override
	byte[] internalGetFromCache(int row, int column, int zoom) {
		// Keys have the form row_column_zoom; for example, row 3, column 5, zoom 10 gives
		// "3_5_10".
		byte[] tileData = cachedTiles.get(row + "_" + column + "_" + zoom);
		if (tileData == null) return null;
		return tileData;
	}

	@Override
	public BufferedImage getImage(int row, int column, int zoom) {
		return decodeImage(getFromCache(row, column, zoom));
	}

	/** Custom deserialization is needed for proper initialization */
	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		loadCache(getTileURLProvider());
	}
}
