/*
 * Builds triangle-strip vertex, normal and index arrays for a path of line and arc segments, with
 * optional texture coordinates. setCurve either clears the arrays for an invalid curve or calls
 * buildCurveMesh. buildCurveMesh counts the segments to size every array, then writes each
 * segment's quads, then the joins between neighbouring segments, then end caps for an open path.
 * Every piece is loaded into the shared quadBuilder (arcs through arcBuilder) and emitted at
 * writeOffset, which each step advances. updateTexture reads the built arrays, so it belongs after
 * a build; applyTextureCoords then hands its result or the defaults to a TriangleStripArray.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.geometry.CurveInfo;
import com.miremex.engine.markup.CircularCurve;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.MarkupSegmentArc;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.presentation.Texture;

import java.awt.Paint;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.j3d.aviatrix3d.TriangleStripArray;

public class CurveMeshBuilder {

    /**
     * Number of slices per arc half and per circle. It enters the array sizes in buildCurveMesh,
     * so a change takes effect on the next build.
     */
    public static int circleSegments = 20;
    public static float defaultRadius = 20f;
    public static float defaultThickness = 10f;
    
    protected QuadGeometryBuilder quadBuilder = new QuadGeometryBuilder();
    protected ArcParams arcBuilder = new ArcParams();

    protected Vector3f scratchVectorF = new Vector3f();
    protected Vector3f scratchVectorG = new Vector3f();
    protected Vector3f scratchVectorH = new Vector3f();

    /**
     * Three floats per vertex in both vertexBuffer and normalBuffer; indexBuffer has exactly
     * indexCount entries.
     */
    float[] vertexBuffer;
    float[] normalBuffer;
    int[] indexBuffer;
    
    int indexCount;
    int vertexCount;

    /**
     * Next write position, shared by every add method and reset to 0 at the start of each build.
     */
    protected int writeOffset = 0;
    
    /**
     * Null means no texture, which makes applyTextureCoords fall back to the NodeHolder defaults.
     */
    private float[][] texCoordBuffers = null;
    
    /**
     * Texture coordinates use two arrays, 2 and 3 floats per vertex. They are allocated when none
     * exist or the vertex count has changed. Any non-texture paint, or an empty mesh, drops them.
     */
    public final void updateTexture(Paint paint, TextureCache cache) {
        
        if (paint instanceof Texture && vertexBuffer != null && vertexCount != 0) {
            
            // The arrays are reused only while the 2-float array still matches the vertex count;
            // for example, 52 vertices keep arrays of 104 and 156 floats.
            if (texCoordBuffers == null || texCoordBuffers[0].length != vertexCount << 1) {
                texCoordBuffers = new float[][] {
                        new float[vertexCount << 1],
                        new float[vertexCount * 3]};
            }
            TextureSet ts = cache.getTexture((Texture)paint);

            TextureSet.buildStripCoords(texCoordBuffers[0], texCoordBuffers[1], ts.scaleU, ts.scaleV, vertexBuffer, indexBuffer, indexCount);
        
        } else {
            texCoordBuffers = null;
        }
    }

    public final void applyTextureCoords(TriangleStripArray stripArray) {
        // The type list and the coordinate arrays are chosen by the same test, so they always
        // describe the same layout.
        stripArray.setTextureCoordinates(texCoordBuffers != null ? NodeHolder.texCoordTypes : NodeHolder.defaultTexCoordTypes, texCoordBuffers != null ? texCoordBuffers : NodeHolder.defaultTexCoords);
    }

    public void setCurve(CurveInfo curveInfo) {
        // An invalid curve leaves null arrays, so a later updateTexture drops any texture
        // coordinates.
        boolean isNull = !curveInfo.isValid();
        if (isNull) {
            vertexBuffer = null;
            indexBuffer = null;
            normalBuffer = null;
            return;
        }

        float len = curveInfo.length;
        float width = (float) curveInfo.width;

        buildCurveMesh(curveInfo.curve, len, width);
    }

    protected final void buildCurveMesh(CircularCurve path, float len, float width) {
        boolean closed = path.isClosed();
        int segCount = path.getSegmentCount();

        int nLine = 0, nArc = 0;

        for (int i = 0; i < segCount; i++) {
            MarkupSegment seg = path.getSegment(i);
            if (seg instanceof MarkupSegmentLine) {
                nLine++;
            } else if (seg instanceof MarkupSegmentArc) {
                // Each arc counts twice because it is built as two halves, loaded first with true
                // and then with false.
                nArc += 2;
            }
        }

        int capCount = closed ? 0 : 2;
        int joinCount = closed ? segCount : segCount - 1, triJoinCount = joinCount * 3;
        int indexIncr = triJoinCount << 2;
        
        // Sizing example for an open path of two lines and no arcs: capCount is 2, joinCount 1 and
        // triJoinCount 3, so indexCount is 8+0+3+2 = 13 and vertexCount is 32+0+12+8 = 52. Each
        // arc half adds 4*circleSegments indices and 16*circleSegments vertices, which is 80 and
        // 320 with the default of 20.
        indexCount = 4 * nLine + (4 * nArc) * circleSegments + triJoinCount + capCount;
        vertexCount = nLine * 16 + ((4 * nArc) << 2) * circleSegments + indexIncr + 4 * capCount;

        vertexBuffer = new float[3 * vertexCount];
        normalBuffer = new float[3 * vertexCount];
        indexBuffer = new int[indexCount];
           
        writeOffset = 0;
        
        Point3f start = new Point3f(), end = new Point3f();

        for(int i=0; i<segCount; i++) {
            MarkupSegment seg = path.getSegment(i);
            if (seg instanceof MarkupSegmentLine) {
                // Y is negated on every point read from a segment, here and in classifySegment, so
                // the mesh y axis runs opposite to the markup's.
                start.set((float)seg.getStartX(), -(float)seg.getStartY(), (float)seg.getStartZ());
                end.set((float)seg.getEndX(), -(float)seg.getEndY(), (float)seg.getEndZ());
                addLineSegment(start, end, width, len);
            } else if (seg instanceof MarkupSegmentArc) {
                MarkupSegmentArc arc = (MarkupSegmentArc)seg;
                arcBuilder.loadArc(arc, true);
                addArcSegments(arcBuilder, len, width);
                arcBuilder.loadArc(arc, false);
                addArcSegments(arcBuilder, len, width);
            }
        }

        for(int i = 0; i<joinCount; i++) {
            // The modulo wraps the last join of a closed path back to segment 0; an open path
            // stops one join earlier.
            MarkupSegment preseg = path.getSegment(i), postseg = path.getSegment((i+1)%segCount);
            addJoin(preseg, postseg, len, width);
            
            start = new Point3f();
            start.set((float)preseg.getEndX(), -(float)preseg.getEndY(), (float)preseg.getEndZ());
        }

        
        if (!closed) {
            // add cap ends
            addCapEnd(path.getSegment(0), true, len, width); 
            addCapEnd(path.getSegment(segCount-1), false, len, width);
        }

    }

    /**
     * Joins the end of preseg to the start of postseg. Each classifySegment call reloads
     * quadBuilder, so preseg's corners must be copied out before postseg is classified. The
     * winding of tco against blo and bro picks which corner set fills the join. The join is
     * emitted with mode 19, and writeOffset advances by the count emitStrips returns.
     */
    protected final void addJoin(MarkupSegment preseg, MarkupSegment postseg, float len, float width) {
        Point3f tl = new Point3f(),
                tlo = new Point3f(),
                tr = new Point3f(),
                tro = new Point3f(),
                bl = new Point3f(),
                blo = new Point3f(),
                br = new Point3f(),
                bro = new Point3f();

        Point3f tco = new Point3f(),
                bco = new Point3f();

        final int leftBit = 0x10, rightBit = 0x20;

        int sideFlagA, sideFlagB;
        sideFlagA = classifySegment(preseg, false, len, width);
        if (sideFlagA == rightBit) {
            blo.set(quadBuilder.outerBottomRight);
            br.set(quadBuilder.bottomRight);
            tro.set(quadBuilder.outerTopRight);
            tr.set(quadBuilder.topRight);
        } else {
            br.set(quadBuilder.outerBottomLeft);
            blo.set(quadBuilder.bottomLeft);
            tr.set(quadBuilder.outerTopLeft);
            tro.set(quadBuilder.topLeft);
        }

        sideFlagB = classifySegment(postseg, true, len, width);
        if (sideFlagB == leftBit) {
            bl.set(quadBuilder.bottomLeft);
            bro.set(quadBuilder.outerBottomLeft);
            tl.set(quadBuilder.topLeft);
            tlo.set(quadBuilder.outerTopLeft);
        } else {
            bl.set(quadBuilder.outerBottomRight);
            bro.set(quadBuilder.bottomRight);
            tl.set(quadBuilder.outerTopRight);
            tlo.set(quadBuilder.topRight);
        }

        // Midpoints of the two corner pairs taken from preseg, each keeping the z of one of its
        // corners.
        tco.set((blo.x + br.x) / 2, (blo.y + br.y) / 2, blo.z);
        bco.set((tro.x + tr.x) / 2, (tro.y + tr.y) / 2, tro.z);

        if (TextureSet.isCounterClockwise(tco, blo, bro)) {
            quadBuilder.setCornerPoints(blo, bro, tro, tlo, tco, tco, bco, bco);
        } else {
            quadBuilder.setCornerPoints(bl, br, tl, tr, tco, tco, bco, bco);
        }
        
        int written = quadBuilder.emitStrips(vertexBuffer, normalBuffer, indexBuffer, writeOffset, 19);
        writeOffset += written;

    }

    // Loads the segment into quadBuilder and returns its side flag (0x10 or 0x20)
    protected final int classifySegment(MarkupSegment seg, boolean preCorner, float len, float width) {
        final int leftBit = 0x10, rightBit = 0x20;
        int side = 0;
        // A line gives left for preCorner true and right otherwise. An arc uses its sign instead:
        // sign -1 gives left with preCorner true and right with false, and a positive sign gives
        // the reverse. Any other segment type leaves quadBuilder unchanged and returns 0.
        if (seg instanceof MarkupSegmentLine) {
            Point3f start = new Point3f(), end = new Point3f();
            start.set((float)seg.getStartX(), -(float)seg.getStartY(), (float)seg.getStartZ());
            end.set((float)seg.getEndX(), -(float)seg.getEndY(), (float)seg.getEndZ());
            quadBuilder.setSegment(start, end, width, len);
            side = preCorner ? leftBit : rightBit;
        } else if (seg instanceof MarkupSegmentArc) {
            MarkupSegmentArc arc = (MarkupSegmentArc)seg;
            arcBuilder.loadArc(arc, preCorner);
            quadBuilder.setFromCurve(arcBuilder, len, width);
            if (preCorner) {
                side = arcBuilder.sign < 0 ? leftBit : rightBit;
            } else {
                side = arcBuilder.sign < 0 ? rightBit : leftBit;
            }
        }
        return side;
    }

    /**
     * The side flag from classifySegment is passed straight on as the emitStrips mode, and
     * writeOffset advances by the count emitStrips returns.
     */
    private void addCapEnd(MarkupSegment seg, boolean start, float len, float width) {
        int sideFlag = classifySegment(seg, start, len, width);
        
        int written = quadBuilder.emitStrips(vertexBuffer, normalBuffer, indexBuffer, writeOffset, sideFlag);
        writeOffset += written;
    }

    /**
     * Emits a full ring around center as circleSegments slices of equal negative angle with radius
     * len/2, all at the centre's z. For example, 20 slices of -2π/20 turn about -0.314 radians
     * each.
     */
    private void addCircle(Point3f center, float len, float width) {

        final int nSeg = circleSegments;
        double zAngle = -2 * Math.PI / nSeg;

        for (int i = 0; i < nSeg; i++) {

            double startAngle = i * zAngle;
            quadBuilder.setArc(len / 2, len / 2, width, startAngle, zAngle, center.x, center.y, center.z, center.z);
            int written = quadBuilder.emitStrips(vertexBuffer, normalBuffer, indexBuffer, writeOffset, 7);
            writeOffset += written;
        }
    }

    // basic cylindrical arc
    protected final void addArcSegments(ArcParams arc, float len, float width) {
        int iterations = circleSegments;
        // Signed step per slice: an arc of angle π/2 with sign -1 and 20 slices turns by -π/40
        // each.
        double zAngle = arc.sign * arc.angle/iterations;

        // Height is interpolated linearly from arc.z to arc.endZ, so slice i spans z + i*step to z
        // + (i+1)*step.
        float heightStep = (float) ((arc.endZ - arc.z)/iterations);
        
        for(int i = 0; i < iterations; i++) {
            
            float startHeight = (float) (arc.z + i*heightStep);
            float endHeight = startHeight + heightStep;
            
            double startAngle = arc.startAngle + i*zAngle;
            
            quadBuilder.setArc(arc.radius, len, width, startAngle, zAngle, arc.centerX, arc.centerY, startHeight, endHeight);
            
            quadBuilder.emitStrips(vertexBuffer, normalBuffer, indexBuffer, writeOffset, 15);
            // Advances by a fixed 4 per slice rather than by emitStrips' return value.
            writeOffset += 4;
        }
    }

    protected final void addLineSegment(Point3f start, Point3f end, float len, float width) {
        
        quadBuilder.setSegment(start, end, len, width);
        quadBuilder.emitStrips(vertexBuffer, normalBuffer, indexBuffer, writeOffset, 15);
        
        // A fixed step of 4, as for arc slices; buildCurveMesh reserves 16 vertices and 4 indices
        // per line.
        writeOffset += 4;
    }


}
