// Stand-in for the OpenMap library (com.bbn.openmap), which Maven Central does not serve.
// Written for this project from its callers; holds only what they use.
package com.bbn.openmap.layer.shape;

import com.bbn.openmap.dataAccess.shape.EsriPoint;
import com.bbn.openmap.dataAccess.shape.EsriPolygon;
import com.bbn.openmap.dataAccess.shape.EsriPolyline;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The shapes of an ESRI shapefile (.shp) with their bounding boxes, read into memory, for
 * finding the shapes in a latitude/longitude box. Each graphic carries its shape index (record
 * number, from 1) as app object, and its attribute-table row (shape index - 1) as attribute
 * SHAPE_INDEX_ATTRIBUTE. Multi-part shapes are
 * graphic lists of their parts; polygon parts are EsriPolygon, line parts EsriPolyline, points
 * EsriPoint.
 */
public class SpatialIndex {

    public static final String SHAPE_INDEX_ATTRIBUTE = "SHAPE_INDEX_ATTRIBUTE";

    private static final Map<String, URL> located = new ConcurrentHashMap<>();

    private final URL url;
    private List<OMGraphic> shapes;
    /** Per shape: minimum latitude, minimum longitude, maximum latitude, maximum longitude. */
    private List<double[]> boxes;

    public SpatialIndex(String shapeFile) throws IOException {
        url = locate(shapeFile);
    }

    /**
     * Finds the shape data of the named file, on disk or on the class path, and remembers where
     * it is for the indexes opened on that name.
     */
    public static void locateAndSetShapeData(String shapeFile) throws IOException {
        locate(shapeFile);
    }

    static URL locate(String name) throws IOException {
        URL url = located.get(name);
        if (url != null) return url;
        File f = new File(name);
        if (f.isFile()) {
            url = f.toURI().toURL();
        } else {
            String res = name.replace('\\', '/');
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = SpatialIndex.class.getClassLoader();
            url = cl.getResource(res.startsWith("/") ? res.substring(1) : res);
        }
        if (url == null) throw new FileNotFoundException(name);
        located.put(name, url);
        return url;
    }

    private synchronized void load() {
        if (shapes != null) return;
        try {
            shapes = read(url);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read shape file " + url, e);
        }
        boxes = new ArrayList<>(shapes.size());
        for (OMGraphic g : shapes) {
            boxes.add((double[]) g.getAttribute(BOX));
        }
    }

    /** Every shape, newly made, in file order. */
    public synchronized OMGraphicList getAllGraphics() {
        OMGraphicList list = new OMGraphicList();
        try {
            for (OMGraphic g : read(url)) list.add(g);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read shape file " + url, e);
        }
        return list;
    }

    /** The shapes whose bounding boxes meet the box (degrees; the longitudes may wrap past 180). */
    public synchronized OMGraphicList getGraphics(double minLat, double minLon, double maxLat, double maxLon) {
        load();
        OMGraphicList list = new OMGraphicList();
        for (int i = 0; i < shapes.size(); i++) {
            double[] b = boxes.get(i);
            if (b == null || b[0] > maxLat || b[2] < minLat) continue;
            if (lonOverlap(b[1], b[3], minLon, maxLon)) list.add(shapes.get(i));
        }
        return list;
    }

    private static boolean lonOverlap(double a0, double a1, double b0, double b1) {
        if (b1 - b0 >= 360) return true;
        for (int k = -1; k <= 1; k++) {
            if (a0 + 360 * k <= b1 && a1 + 360 * k >= b0) return true;
        }
        return false;
    }

    /** Drops the loaded shapes; with the flag the remembered file location is dropped too. */
    public synchronized void close(boolean done) {
        shapes = null;
        boxes = null;
        if (done) located.values().remove(url);
    }

    private static final String BOX = "SHAPE_BOX";

    /** Reads all records of a .shp file. */
    public static List<OMGraphic> read(URL shp) throws IOException {
        byte[] bytes;
        try (InputStream in = shp.openStream()) {
            bytes = in.readAllBytes();
        }
        ByteBuffer b = ByteBuffer.wrap(bytes);
        if (bytes.length < 100 || b.order(ByteOrder.BIG_ENDIAN).getInt(0) != 9994) {
            throw new IOException("Not a shape file: " + shp);
        }
        List<OMGraphic> result = new ArrayList<>();
        int pos = 100;
        while (pos + 8 <= bytes.length) {
            b.order(ByteOrder.BIG_ENDIAN);
            int recordNumber = b.getInt(pos);
            int contentLength = b.getInt(pos + 4) * 2;
            int start = pos + 8;
            pos = start + contentLength;
            if (pos > bytes.length || contentLength < 4) break;
            b.order(ByteOrder.LITTLE_ENDIAN);
            OMGraphic g = record(b, start);
            g.setAppObject(recordNumber);
            g.putAttribute(SHAPE_INDEX_ATTRIBUTE, recordNumber - 1);
            result.add(g);
        }
        return result;
    }

    private static OMGraphic record(ByteBuffer b, int p) {
        int type = b.getInt(p);
        switch (type) {
            case 1: case 11: case 21: { // point
                double x = b.getDouble(p + 4), y = b.getDouble(p + 12);
                OMGraphic g = new EsriPoint(y, x);
                g.putAttribute(BOX, new double[]{y, x, y, x});
                return g;
            }
            case 8: case 18: case 28: { // multipoint
                int n = b.getInt(p + 36);
                OMGraphicList list = new OMGraphicList();
                for (int i = 0; i < n; i++) {
                    list.add(new EsriPoint(b.getDouble(p + 40 + 16 * i + 8), b.getDouble(p + 40 + 16 * i)));
                }
                list.putAttribute(BOX, box(b, p));
                return list;
            }
            case 3: case 13: case 23: case 5: case 15: case 25: { // polyline, polygon
                boolean polygon = type % 10 == 5;
                int nParts = b.getInt(p + 36), nPoints = b.getInt(p + 40);
                int pointsAt = p + 44 + 4 * nParts;
                OMGraphicList list = new OMGraphicList();
                for (int part = 0; part < nParts; part++) {
                    int from = b.getInt(p + 44 + 4 * part);
                    int to = part + 1 < nParts ? b.getInt(p + 44 + 4 * (part + 1)) : nPoints;
                    double[] ll = new double[2 * (to - from)];
                    for (int i = from; i < to; i++) {
                        ll[2 * (i - from)] = Math.toRadians(b.getDouble(pointsAt + 16 * i + 8));
                        ll[2 * (i - from) + 1] = Math.toRadians(b.getDouble(pointsAt + 16 * i));
                    }
                    list.add(polygon ? new EsriPolygon(ll, OMGraphic.RADIANS, OMGraphic.LINETYPE_STRAIGHT)
                            : new EsriPolyline(ll, OMGraphic.RADIANS, OMGraphic.LINETYPE_STRAIGHT));
                }
                OMGraphic g = list.size() == 1 ? list.get(0) : list;
                g.putAttribute(BOX, box(b, p));
                return g;
            }
            default: // null shape, or a type without geometry to draw: an empty graphic keeps the numbering
                return new OMGraphicList();
        }
    }

    /** The record's bounding box (xmin, ymin, xmax, ymax at offset 4) as latitude/longitude extents. */
    private static double[] box(ByteBuffer b, int p) {
        return new double[]{b.getDouble(p + 12), b.getDouble(p + 4), b.getDouble(p + 28), b.getDouble(p + 20)};
    }
}
