/*
 * Serves tile images from a map of encoded tile bytes that is read from a serialized file. The
 * file lives in the configured built-in cache folder and is named after the tile source. Tiles are
 * looked up by column, row and zoom and decoded through the base class. A missing file, an I/O
 * failure or an access denial leaves the map empty, while an unknown class in the file becomes a
 * RuntimeException. Because the map is transient, readObject reads the file again after
 * deserialization.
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
 * Built-in tile caches of tiles represented by {@link ITileURLProvider} instance.
 * Loads tile dump located under {@link MireMexRuntimePreferences#getBuiltInTileCachePath() }  
 * folder with appended {@link ITileURLProvider#getSourceName()}
 */
@MireMexInternalAPI
public class BuiltInTileCache extends BaseTileImageProvider {

	private static final long serialVersionUID = -8080156896774773208L;
	/**
	 * Keys have the form col_row_zoom; for example, "3_5_10" is column 3, row 5 at zoom 10.
	 */
	private transient Map<String, byte[]> tiles;
	
	public BuiltInTileCache(ITileURLProvider tuProvider) {
		super(tuProvider);
		loadCacheFromFile(tuProvider);
	}
	
	private void loadCacheFromFile(ITileURLProvider tuProvider) {
		tiles = new HashMap<>();
		String dumpPath = MireMexRuntimePreferences.getBuiltInTileCachePath();
		// A separator is added only when the configured folder path does not already end with one.
		String dumpFile = dumpPath + (dumpPath.endsWith(File.separator) ? "" : File.separator) + tuProvider.getSourceName(); 
		try {
			File tmp = new File(dumpFile);
			if (tmp.exists()) {
				try (FileInputStream fis = new FileInputStream(tmp);
						ObjectInputStream stream = new ObjectInputStream(fis)) { 
					// The file must hold a serialized Map from String keys to byte arrays.
					tiles.putAll((Map<String, byte[]>)stream.readObject());
				}
			}
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e.getLocalizedMessage()); 
		} catch (AccessControlException e) {
		}
	}
	
	@Override
	byte[] internalGetFromCache(int col, int row, int zoom) {
		// Returns null when no tile is stored under that key.
		byte tileImg[] = tiles.get(col + "_" + row + "_" + zoom);
		return tileImg == null ? null : tileImg;
	}

	@Override
	public BufferedImage getImage(int col, int row, int zoom) {
		// The bytes come through the base class getFromCache before decodeImage turns them into an
		// image.
		return decodeImage(getFromCache(col, row, zoom));
	}
	
	/**
	 * Rebuilds the transient map from the dump file, using the provider held by the base class.
	 */
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		loadCacheFromFile(getTileURLProvider());
	}	
}
