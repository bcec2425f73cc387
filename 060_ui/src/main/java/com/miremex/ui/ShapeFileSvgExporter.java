/*
 * Writes the geometries of a shape file as tab-indented SVG-like markup, one element per line.
 * exportShapeToSvg feeds each geometry read from the file into writeGeometry. writeGeometry
 * recurses through multi-geometries and collections, nesting their parts in g groups. It turns
 * points, line strings and polygons into circle, polyline and polygon elements whose coordinates
 * go in a lonlatpoints attribute. A polygon whose closed rings form a chain becomes a path with a
 * dontdraw attribute marking where drawing breaks between rings.
 */
package com.miremex.ui;

import com.miremex.engine.gis.BasicGISUtils;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.util.ExceptionUtil;
import com.miremex.util.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedList;

import org.geotools.api.feature.simple.SimpleFeature;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

public class ShapeFileSvgExporter {

    private ShapeFileSvgExporter() {
    }

    /**
     * Every geometry goes through one shared UTF-8 writer at indent level zero, and
     * try-with-resources closes the writer once the reader returns. Any failure, including
     * IOExceptions rethrown out of the lambda, is only logged and never reaches the caller.
     */
    public static void exportShapeToSvg(File shapeFile, File svgFile) {
        try {
            svgFile.getParentFile().mkdirs();
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(svgFile, StandardCharsets.UTF_8))) {
                BasicGISUtils.readShapeFile(shapeFile.getAbsolutePath(), null, ExceptionUtil.rethrowBiConsumer((Geometry g, SimpleFeature ft) -> {
                    writeGeometry(0, g, bw);
                }));
            }
        } catch (Exception ex) {
            Logger.log(ex);
        }
    }

    private static void writeGeometry(int indentLevel, Geometry g,
                                      BufferedWriter bw) throws IOException {
        // Collections are tested before the simple types, and their children are written one level
        // deeper.
        if (g instanceof MultiPoint || g instanceof MultiLineString || g instanceof MultiPolygon || g instanceof GeometryCollection) {
            //multi geometry
            writeIndent(indentLevel, bw);
            bw.write("<g>");
            bw.newLine();
            indentLevel++;

            int numGeometries = g.getNumGeometries();
            for (int i = 0; i < numGeometries; i++) {
                writeGeometry(indentLevel, g.getGeometryN(i), bw);
            }
            indentLevel--;

            writeIndent(indentLevel, bw);
            bw.write("</g>");
            bw.newLine();
        } else {
            //simple geometry
            writeIndent(indentLevel, bw);
            // Any other geometry type leaves this null and gets no element.
            String geometryType = null;
            if (g instanceof Point) {
                geometryType = "circle";
            } else if (g instanceof LineString) {
                geometryType = "polyline";
            } else if (g instanceof Polygon) {
                geometryType = "polygon";
            }
            if (geometryType != null) {
                // For a polygon these are the exterior ring followed by each hole, each ring
                // closed by repeating its first coordinate.
                Coordinate[] coordinates = g.getCoordinates();
                int numPoints = g.getNumPoints();

                //extracting ranges of points that need to be dropped instead of being drawn during SVG rendering
                LinkedList<int[]> dontDrawRanges = new LinkedList<>();
                // Every equal pair i<j is recorded in ascending order of i: closing points give
                // (ringStart, ringEnd), but repeated vertices inside a ring add pairs too.
                if(geometryType.equals("polygon")) {
                    for (int i = 0; i < numPoints - 1; i++) {
                        double x1 = coordinates[i].x;
                        double y1 = coordinates[i].y;
                        for (int j = i + 1; j < numPoints; j++) {
                            double x2 = coordinates[j].x;
                            double y2 = coordinates[j].y;
                            if (x1 == x2 && y1 == y2) {
                                dontDrawRanges.add(new int[] {i, j});
                            }
                        }
                    }
                }
                //keeping only ranges that end right before the previously kept one starts
                if (dontDrawRanges.size() > 1) {
                    // Walking backwards, a pair survives only if it ends right before the last
                    // kept pair starts. For example, with (0,4),(1,3),(5,8), the pair (5,8) is
                    // kept, (1,3) is removed because 3+1 is not 5, and (0,4) is kept.
                    Iterator<int[]> it = dontDrawRanges.descendingIterator();
                    int[] curr = it.next();
                    int prevStart = curr[0];
                    while (it.hasNext()) {
                        curr = it.next();
                        if (curr[1] + 1 != prevStart) {
                            it.remove();
                        } else {
                            prevStart = curr[0];
                        }
                    }
                }

                // One remaining range means a single ring, which stays a plain polygon.
                if(dontDrawRanges.size() > 1) {
                    geometryType = "path";
                }
                bw.write("<" + geometryType + " ");
                bw.write("lonlatpoints=\"");
                for (int i = 0; i < numPoints; i++) {
                    bw.write(SVGUtils.svgNumberFormatPrecise(coordinates[i].x) + "," + SVGUtils.svgNumberFormatPrecise(coordinates[i].y) + " ");
                }
                if(geometryType.equals("path")) {
                    // The start coordinate of each kept range except the last is appended again,
                    // from the second-to-last range backwards. With (0,4),(5,8) and nine points,
                    // this appends coordinates[0] as point 9.
                    Iterator<int[]> it = dontDrawRanges.descendingIterator();
                    it.next();
                    while (it.hasNext()) {
                        int i = it.next()[0];
                        bw.write(SVGUtils.svgNumberFormatPrecise(coordinates[i].x) + "," + SVGUtils.svgNumberFormatPrecise(coordinates[i].y) + " ");
                    }
                }
                bw.write("\" ");
                if(geometryType.equals("path")) {
                    StringBuilder dontDrawRangesStr = new StringBuilder();
                    // The end index of every range except the last is listed, then the index
                    // before each appended point, giving dontdraw="4 8 " in that example.
                    for (int[] curr: dontDrawRanges) {
                        if(curr != dontDrawRanges.getLast()) {
                            dontDrawRangesStr.append(curr[1] + " ");
                        }
                    }
                    for(int i = numPoints; i < numPoints + (dontDrawRanges.size() - 1); i++) {
                        dontDrawRangesStr.append((i - 1) + " ");
                    }
                    bw.write("dontdraw=\"" + dontDrawRangesStr.toString() + "\" ");
                }
                bw.write(">");
                bw.write("</" + geometryType + ">");
                bw.newLine();
            }
        }
    }

    /**
     * Writes indentLevel+1 tabs, so top-level geometries get one tab.
     */
    protected static void writeIndent(final int indentLevel, final BufferedWriter bw) throws IOException {
        for (int i = 0; i < indentLevel+1; i++) {
            bw.write('\t');
        }
    }
}
