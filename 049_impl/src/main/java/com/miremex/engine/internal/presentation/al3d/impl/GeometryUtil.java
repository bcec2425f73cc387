/*
 * Stateless static helpers that turn line directions, stroke paths and markup segments into
 * vertex, normal and attribute data. Most of them write into a Tuple3f or array supplied by the
 * caller and return it, so callers can reuse scratch objects; only directionBetween with a null
 * target and the two segment converters allocate.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.Utilities;
import com.miremex.engine.markup.MarkupSegment;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.vecmath.Point3f;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector3f;

import org.j3d.aviatrix3d.TextureSource;

class GeometryUtil {

    public static final double TWO_PI = 2.0*Math.PI;

    private GeometryUtil() {
        throw new UnsupportedOperationException();
    }

    static int textureFormatToGl(TextureSource texture) {
        // Only the format of image level 0 is read; codes 2 and 4 both give RGBA, and any unlisted
        // code gives RGB.
        switch (texture.getFormat(0)) {
            case 2: // falls through
            case 4:
                return GL.GL_RGBA;
            case 5:
                return GL.GL_LUMINANCE_ALPHA;
            case 6:
                return GL2.GL_INTENSITY;
        }
        return GL.GL_RGB;
    }

    static void offsetLineEndpoints(double xw, double yw, double zw, double dx, double dy, double dz, double lineWidth,
            Point3f start, Point3f end, Vector3f normal, Vector3f side) {
        start.z = end.z = (float)zw;
        
        // A zero (dx, dy) divides by zero here and leaves NaN in the normal, the side and the
        // endpoint x and y.
        double plen = Utilities.getLength(dx, dy);
        dx /= plen;
        dy /= plen;

        // The normal is perpendicular to (dx, dy, dz) and lies in its vertical plane: direction
        // (3, 0, 3) gives (-3, 0, 3), normalized to about (-0.707, 0, 0.707).
        if (normal != null) {
            double nx = -dx * dz;
            double ny = -dy * dz;
            double nz = plen;
            plen = Utilities.getLength(nx, ny, nz);
            nx /= plen;
            ny /= plen;
            nz /= plen;
            normal.x = (float)nx;
            normal.y = (float)ny;
            normal.z = (float)nz;
        }

        double px = dy;
        double py = -dx;
        
        // Checked case by case, every branch ends with rotdir -1 for a non-zero direction, so side
        // is always the left perpendicular (-dy, dx): direction (1, 0) gives side (0, 1).
        double rotdir;
        if (dx == 0) {
            if (dy > 0) {
                rotdir = -Math.signum(px);
            } else {
                rotdir = Math.signum(px);
            }
        } else {
            if (dx > 0) {
                rotdir = Math.signum(py);
            } else {
                rotdir = -Math.signum(py);
            }
        }
        if (rotdir < 0) {
            px = -px;
            py = -py;
        }
        if (side != null) {
            side.x = (float)px;
            side.y = (float)py;
            side.z = 0;
        }
        // start is the centre plus the scaled side and end is the centre minus it, so they are
        // 2*lineWidth apart: centre (5, 5), side (0, 1) and width 2 give start (5, 7) and end (5,
        // 3).
        px *= lineWidth;
        py *= lineWidth;

        start.x = (float)(xw + px);
        start.y = (float)(yw + py);
        end.x = (float)(xw - px);
        end.y = (float)(yw - py);
    }

    // (b-a)x(c-a)
    static double orientation(double ax, double ay, double bx, double by, double cx, double cy) {
        // Positive when c lies to the left of the ray from a to b: a (0,0), b (1,0), c (0,1) gives
        // 1.
        return (bx - ax)*(cy - ay) - (by - ay)*(cx - ax);
    }

    /**
     * paths holds packed x, y, z triples and pathLengths the point count of each of count paths.
     * Each point yields 2 vertex floats and 3 attribute floats, and every path needs three or more
     * points because the first three are always read.
     */
    static void fillStrokeGeometry(float[] vertices, float[] attributes, float lineWidthX, float lineWidthY,
            float[] paths, int[] pathLengths, int count) {

        int ii = 0;
        int ji = 0;
        int ai = 0;
        int plen;
        for (int i = 0; i < count; i++) {
            plen = pathLengths[i];
            float x0 = paths[ii];
            float y0 = paths[ii + 1];
            float z0 = paths[ii + 2];

            // detect if direction can be estimated by [0]->[1] or [0]->[2]
            float dx = Float.NaN, dy = Float.NaN;
            // When points 0 and 1 coincide, the direction runs from point 0 to point 2. When point
            // 2 repeats point 0 or 1, it runs from point 0 to point 1. Any other path keeps NaN
            // and takes the fallback branch.
            if ((paths[ii] == paths[ii + 3]) && (paths[ii + 1] == paths[ii + 4])) {
                dx = paths[ii + 6] - paths[ii];
                dy = paths[ii + 7] - paths[ii + 1];
            } else if ((paths[ii] == paths[ii + 6] && paths[ii + 1] == paths[ii + 7]) ||
                  (paths[ii + 3] == paths[ii + 6] && paths[ii + 4] == paths[ii + 7])) {
                dx = paths[ii + 3] - paths[ii];
                dy = paths[ii + 4] - paths[ii + 1];
            }

            if (!Float.isNaN(dx)) {
                // line can be represented as translate, scale and rotate
                double dlen = Utilities.getLength(dx, dy);
                float rcos = (float)(dx/dlen);
                float rsin = (float)(dy/dlen);

                float lwcos = lineWidthX * rcos;
                float lwsin = lineWidthX * rsin;
                // for each point we translate, rotate and scale
                for (int j = 0; j < plen; j++) {
                    // Operands are read left to right, so these increments take x and then y, and
                    // the next line takes z. Output x is the offset from point 0 along the
                    // direction, times lineWidthX: points (1,1), (1,1), (4,5) give direction (0.6,
                    // 0.8), and with lineWidthX 2 the third point maps to 10.
                    vertices[ji++] = (paths[ii++] - x0) * lwcos + (paths[ii++] - y0) * lwsin;
                    vertices[ji++] = (paths[ii++] - z0) * lineWidthY;

                    attributes[ai++] = rcos;
                    attributes[ai++] = rsin;
                    attributes[ai++] = 0.0f;
                }
            } else {
                // otherwise scale the path, mirrored by the winding of its first three points
                double orientation = orientation(paths[ii], paths[ii+1], paths[ii+3], paths[ii+4], paths[ii+6], paths[ii+7]);

                // Here points are not made relative to point 0. A clockwise or collinear start
                // (orientation <= 0) negates y and stores -1 as the first attribute.
                boolean left = orientation > 0;
                float liwl = left ? lineWidthY : -lineWidthY;
                float divider = left ? 1.0f : -1.0f;

                for (int j = 0; j < plen; j++) {
                    vertices[ji++] = paths[ii++] * lineWidthX;
                    vertices[ji++] = paths[ii++] * liwl;
                    attributes[ai++] = divider;
                    attributes[ai++] = 0;
                    attributes[ai++] = 0;

                    ii++; // skip z
                }
            }
        }
    }

    static double crossXY(Tuple3f cr, Tuple3f p1, Tuple3f p2) {
        double x1 = p1.x - cr.x;
        double y1 = p1.y - cr.y;
        double x2 = p2.x - cr.x;
        double y2 = p2.y - cr.y;
        return x1*y2 - y1*x2;
    }

    static boolean isCounterClockwise(Tuple3f cr, Tuple3f p1, Tuple3f p2) {
        return crossXY(cr, p1, p2) > 0;
    }

    static boolean isZero(double val) {
        return Math.abs(val) < 0.000001;
    }

    static Point3f sum(Point3f ret, Tuple3f p1, Tuple3f p2) {
        ret.set(p1);
        ret.add(p2);
        return ret;
    }

    /**
     * Returns sub2 - sub1; ret must not be sub1, which the set call would overwrite first.
     */
    static <T extends Tuple3f> T subtract(T ret, Tuple3f sub1, Tuple3f sub2) {
        ret.set(sub2);
        ret.sub(sub1);
        return ret;
    }

    static Vector3f directionBetween(Vector3f dir, Tuple3f p1, Tuple3f p2) {
        if (dir == null)
            dir = new Vector3f();
        dir.set(p2);
        dir.sub(p1);
        normalize(dir);
        return dir;
    }

    static <T extends Tuple3f> T addScaled(T a, Tuple3f b, float scale) {
        a.x += b.x * scale;
        a.y += b.y * scale;
        a.z += b.z * scale;
        return a;
    }

    static void normalize(Vector3f vec) {
        float len = vec.length();
        // A zero vector is left as it is.
        if (len != 0) {
            vec.scale(1/len);
        }
    }

    // -- convert helpers --
    
    static Point3f segmentStart(final MarkupSegment segment) {
        Point3f point = new Point3f();
        // y is negated, as the light nodes do for their positions.
        point.set((float)segment.getStartX(), (float)-segment.getStartY(), (float)segment.getStartZ());
        return point;
    }

    static Point3f segmentEnd(final MarkupSegment segment) {
        Point3f point = new Point3f();
        point.set((float)segment.getEndX(), (float)-segment.getEndY(), (float)segment.getEndZ());
        return point;
    }
    
    public static void writeVertices(float[] vertices, int offset, Tuple3f... points) {
        for (int i = 0; i < points.length; ++i) {
            Tuple3f p = points[i];
            final int index = offset + 3 * i;
            vertices[index + 0] = p.x;
            vertices[index + 1] = p.y;
            vertices[index + 2] = p.z;
        }
    }

    static int computeSegmentCount(double sizeX, double sizeY, double scale,
                                   double stepLength, int min, int max, boolean forceMult4) {
        double diffLen = Math.hypot(sizeX * scale, sizeY);
        int segmentCount = (int)Math.ceil(diffLen / stepLength);

        if (forceMult4) {
            // The clamp runs after rounding up to a multiple of 4, and max wins over min: sizes 3
            // and 4 with scale 1 and step 1 give 5, then 8, then 6 when max is 6.
            segmentCount = (int)(Math.ceil(diffLen / stepLength / 4) * 4);
        }

        return Math.min(max, Math.max(min, segmentCount));
    }
}
