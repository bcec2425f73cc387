/*
 * Fetches map tile images for (x, y, zoom) from three layers: an in-memory map of decoded images,
 * a MapDB disk cache of raw bytes keyed by int[]{x, y, zoom}, and HTTP downloads. getImage never
 * waits on the network. It queues at most one background load per tile key and returns at once.
 * The return value is a cached image, or a tile scaled up from a coarser cached ancestor. The
 * background task tries the cache chain and then the network, decodes the bytes and stores the
 * image. It then tells the listeners, which can ask again to get the real tile.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LRUCache;
import com.miremex.engine.internal.ErrorLogger;
import com.miremex.engine.internal.ListenerList;
import com.miremex.engine.presentation.NetworkActivityMonitorService;
import com.miremex.engine.presentation.NetworkConnectionHandler;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.mapdb.DB;
import org.mapdb.HTreeMap;

/**
 * Loads image tiles from web map servers.
 *
 */
@MireMexInternalAPI
public class TileImageProvider extends BaseTileImageProvider {

    /**
     * Connect and read timeouts for tile downloads, 15 seconds each.
     */
    private static final int connectTimeoutMillis = 15000;
    private static final int readTimeoutMillis = 15000;

    private final static long serialVersionUID = -6427470047671978808L;

    /**
     * Pool size is processors minus one but at least one, e.g. 8 cores give 7 loader threads.
     */
    private final ThreadPoolExecutor loadExecutor = (ThreadPoolExecutor)Executors.newFixedThreadPool(
            Math.max(Runtime.getRuntime().availableProcessors() - 1, 1), //keep at least one thread free
            new ThreadFactoryBuilder().setNameFormat("gis-tile-loading-%d").build());

    /**
     * Decoded images keyed by tileKey; synchronized because loader threads write while callers
     * read.
     */
    private final Map<String, BufferedImage> imageCache = Collections.synchronizedMap(new LRUCache<String, BufferedImage>(200, 1.0f, true));

    /**
     * Keys with a load queued or running; add returning false is what prevents a second submission
     * for the same tile.
     */
    private final Set<String> pendingTiles = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Keys whose image in imageCache was scaled from an ancestor; such entries still trigger a
     * real load.
     */
    private final Set<String> derivedTiles = Collections.synchronizedSet(new HashSet<String>());

    /**
     * White tile returned when nothing better exists, and stored after a failed download; getImage
     * recognises it by identity.
     */
    private final BufferedImage blankTile = ErrorLogger.createImage(256, 256, true);
    private final ListenerList<IImageLoadedListener> imageLoadedListeners = new ListenerList<IImageLoadedListener>();

    /**
     * Opened lazily on first disk-cache access.
     */
    private DB database;
    private HTreeMap<int[], byte[]> tileCache;
    
    public TileImageProvider(TileImageSource other) {
        super(other);
        fillBlankTile();
    }

    public TileImageProvider(ITileURLProvider tileURLProvider){
        super(tileURLProvider);
        fillBlankTile();
    }

    private void fillBlankTile() {
        Graphics2D g = blankTile.createGraphics();
        try {
            g.setPaint(new Color(255, 255, 255, 255));
            g.fillRect(0, 0, 256, 256);
        } finally {
            g.dispose();
        }
    }
    
    /**
     * Drops queued loads and frees their keys so they can be requested again; tasks already
     * running still finish and may store images and notify.
     */
    public void cancelLoading() {
        loadExecutor.getQueue().clear();
        loadExecutor.purge();
        pendingTiles.clear();
    }

    @Override
    public byte[] internalGetFromCache(final int x, final int y, final int zoomLevel) {
        int[] key = new int[]{x, y, zoomLevel};
        byte[] image = null;
        // Any failure opening or reading the disk cache counts as a miss.
        try {
            image = getDiskCache().get(key);
        } catch (Throwable ignore) {
        }
        return image;
    }

    @Override
    public BufferedImage getImage(final int x, final int y, final int zoomLevel) {
        final String key = tileKey(x, y, zoomLevel);
        BufferedImage cachedImage = imageCache.get(key);
        // Loads when the tile is missing or only derived, and no load is pending. A blankTile
        // entry counts as cached, so a failed tile is not requested again while that entry
        // remains.
        if ((cachedImage == null || derivedTiles.contains(key)) && pendingTiles.add(key)) {
            loadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Asks the upstream source, then the disk cache.
                        byte[] imgData = getFromCache(x, y, zoomLevel);
                        if (imgData == null) {
                            // loadImage also writes successful downloads to disk or marks failures
                            // with blankTile.
                            imgData = loadImage(x, y, zoomLevel); //request image from tile provider
                        }

                        if (imgData != null) {
                            BufferedImage image = decodeImage(imgData);
                            if(image!=null){
                                imageCache.put(key, image);
                                // Once the real image is stored, later calls stop scheduling
                                // reloads for this key.
                                derivedTiles.remove(key);
                                notifyImageLoaded();
                            }
                        }
                    } catch (Throwable ignore) {
                    } finally {
                        // Runs even on failure, so the key can be requested again.
                        pendingTiles.remove(key);
                    }
                }
            });
        }

        // A missing or blank tile gets a scaled ancestor tile instead; that result is cached, so
        // the next call returns it directly.
        if (cachedImage == null || cachedImage == blankTile) {
            return createFromParentTile(x, y, zoomLevel);
        }

        return cachedImage;
    }

    @MireMexInternalAPI
    public boolean isLoading() {
        return !pendingTiles.isEmpty();
    }

    /**
     * Tries to find a tile of the previous zoom level to create a derived one from. Number of iterations is limited.
     */
    private BufferedImage createFromParentTile(final int x, final int y, final int zoomLevel) {
        // With negative coordinates, % and / give negative remainders, which would make the
        // sub-image offsets negative.
        if(x<0 || y<0){
            return blankTile;
        }
        int i = 1;
        int div = 0;
        //get offsets for parent's tiles
        int offsetX = 0;
        int offsetY = 0;
        int sourceX = x;
        int sourceY = y;

        // Level i up holds the ancestor (x/2^i, y/2^i), and the offsets track where this tile sits
        // inside it. For x=5, y=2, step 1 gives tile (2,1) with the region at (128,0), 128 px
        // wide. Step 2 gives tile (1,0) with the region at (64,128), 64 px wide.
        do {
            int mx = sourceX % 2;
            sourceX = sourceX / 2;
            int my = sourceY % 2;
            sourceY = sourceY / 2;
            offsetX = offsetX / 2 + 128 * mx;
            offsetY = offsetY / 2 + 128 * my;
            // div = 2^i, so the region side 256/div shrinks from 128 down to 16 px over the four
            // levels searched.
            div = (int) Math.pow(2., i);
            BufferedImage parentImage = imageCache.get(tileKey(sourceX, sourceY, zoomLevel - i));
            if (parentImage != null) {
                BufferedImage image = ErrorLogger.createImage(256, 256, true);
                Graphics2D g2 = (Graphics2D) image.getGraphics();
                // Bilinear filtering smooths the enlargement of the small region to 256 px.
                g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                int tileSide = 256 / div;
                BufferedImage parentSubImage = parentImage.getSubimage(offsetX, offsetY, tileSide, tileSide);
                g2.drawImage(parentSubImage, 0, 0, 256, 256, null);
                String key = tileKey(x, y, zoomLevel);
                imageCache.put(key, image);
                // Marks the image as derived so getImage still schedules a real load.
                derivedTiles.add(key);
                return image;
            }
            i++;
        } while (i < 5); //limit the depth of the search

        return blankTile;
    }

    private String tileKey(int x, int y, int zoomLevel){
        // Key format is "zoom/x/y", e.g. "3/5/2".
        return zoomLevel + "/" +x+"/" + y;
    }

    @MireMexInternalAPI
    public byte[] loadImage(int x, int y, int zoomLevel){
        // On failure, blankTile goes into imageCache only if the key is absent, so an existing
        // derived image is kept.
        byte[] imgData = loadImage(getTileURLProvider().getTileURL(x, y, zoomLevel), connectTimeoutMillis, readTimeoutMillis);
        if (imgData == null) {
            String key = tileKey(x, y, zoomLevel);
            if (!imageCache.containsKey(key)) {
                imageCache.put(key, blankTile);
            }
        } else {
            putToCache(x, y, zoomLevel, imgData);
        }
        return imgData;
    }
    
    /**
     * The content type must equal one of three strings exactly. Any other value, including one
     * with extra parameters, gives null without reading the body. IO errors also give null.
     */
    public static byte[] loadImage(String url, int connectTimeoutMillis, int readTimeoutMillis) {
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeoutMillis);
            connection.setReadTimeout(readTimeoutMillis);
            String contentType = connection.getContentType();

            if (contentType != null && ("image/jpeg".equals(contentType) || "image/png".equals(contentType)
                    || "image/gif".equals(contentType))) {
                byte[] imgData;
                try (InputStream is = connection.getInputStream()) {
                    try (NetworkConnectionHandler h = NetworkActivityMonitorService.createNetworkConnectionStatusMonitor()) {
                        try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                            byte[] buffer = new byte[8192];
                            int len = 0;
                            // Reads in 8 KB chunks until read returns -1 at the end of the stream.
                            while ((len = is.read(buffer)) > 0) {
                                output.write(buffer, 0, len);
                            }
                            imgData = output.toByteArray();
                        }
                    }
                }
                return imgData;
            } else {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
    }
    
    /**
     * Runs on the loader thread; listeners learn only that some tile arrived, not which one.
     */
    private void notifyImageLoaded() {
        for (Iterator<IImageLoadedListener> it = imageLoadedListeners.iterator(); it.hasNext(); ){
            it.next().imageLoaded();
        }
    }    
    
    public void addImageLoadedListener(IImageLoadedListener listener){
        imageLoadedListeners.add(listener);
    }
    
    public void removeImageLoadedListener(IImageLoadedListener listener){
        imageLoadedListeners.remove(listener);
    }

    /**
     * The disk cache is chosen by the URL provider's source name, so providers with the same name
     * share stored tiles.
     */
    private HTreeMap<int[], byte[]> getDiskCache() {
        if(tileCache == null) {
            tileCache = MireMexMapDB.getTileCache(getDatabase(), getTileURLProvider().getSourceName());
        }
        return tileCache;
    }

    private DB getDatabase() {
        if(database == null) {
            database = MireMexMapDB.getDatabase();
        }
        return database;
    }

    @Override
    void putToCache(int x, int y, int zoom, byte[] imgData){
        if(imgData == null){
            return;
        }

        int[] key = new int[]{x, y, zoom};
        try {
            // Skips writing when the database is read-only or the tile is already stored; each put
            // is committed at once.
            if(getDatabase().getEngine().isReadOnly() || getDiskCache().containsKey(key)){
                return;
            }

            getDiskCache().put(key, imgData);
            getDatabase().commit();
        } catch (Throwable ignore) {
        }
    }

    @MireMexInternalAPI
    public void destroy() {
        if(!loadExecutor.isShutdown()) {
            loadExecutor.shutdownNow();
        }
    }
}
