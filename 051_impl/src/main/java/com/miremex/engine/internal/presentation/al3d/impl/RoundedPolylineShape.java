package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.Utilities;
import com.miremex.engine.internal.shapes.PolylineSpec;
import com.miremex.engine.internal.shapes.TexturedStyle;
import com.miremex.engine.presentation.Texture;

import java.awt.geom.Line2D;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.j3d.aviatrix3d.SceneGraphObject;
import org.j3d.aviatrix3d.Shape3D;
import org.j3d.aviatrix3d.TriangleFanArray;
import org.j3d.aviatrix3d.TriangleStripArray;

/**
 * Scene graph node that builds the 3D outline and fill geometry of a polyline.
 */
class RoundedPolylineShape extends ShapeNode {

    private static final double twoPi = Math.PI * 2;

    /**
     * TURN_END occurs only at the last point of an open line.
     */
    private static final int TURN_NONE = 0,
                             TURN_LEFT = 1,
                             TURN_STRAIGHT = 2,
                             TURN_RIGHT = 3,
                             TURN_END = 4;

    //
    // Outline shape data
    //
    private Shape3D outlineShape;
    /**
     * Vertex, normal and count arrays are reused between builds and only replaced when too small.
     */
    private TriangleStripArray outlineStrips;

    private float[] outlineVertices;
    private float[] outlineNormals;
    private int[] outlineStripCounts;

    /** Used to populate the outline texture coordinates. There are two sets 
     * of texture coordinates which map to the S and T coordinates of the outline texture
     */
    private float[][] outlineTexCoords = null;

    private int outlineVertexCount;
    private int stripIndex;
    private int currentStripLength;

    //
    // Work vertices for the polygon ring used to build the fill shape.
    //
    private Vertex[] vertexRing;

    //
    // Fill shape data
    //
    private Shape3D fillShape;
    private TriangleFanArray fillFans;

    private float[] fillVertices;
    private float[] fillNormals;
    private int[] fillFanCounts;

    /** Used to populate the fill texture coordinates. There are two sets 
     * of texture coordinates which map to the S and T coordinates of the fill texture
     */
    private float[][] fillTexCoords = null;

    private int fillVertexCount;
    private int fillFanIndex;
    private int currentFanLength;

    // The total combined ring structure is valid.
    private boolean hasValidRing;

    private void ensureFillShape() {
        if (fillShape == null) {
            fillShape = new Shape3D();
            fillFans = new TriangleFanArray();
            // Empty arrays make the size checks in buildRings allocate on the first build.
            fillVertices = new  float[0];
            fillNormals = new float[0];
            fillFanCounts = new int[0];
            vertexRing = new Vertex[0];

            if (fillMaterial != null)
                fillShape.setAppearance(fillMaterial.getAppearance());

            fillShape.setGeometry(fillFans);
            addShape(fillShape);
        }
    }

    private void ensureOutlineShape() {
        if (outlineShape == null) {
            outlineShape = new Shape3D();
            outlineStrips = new TriangleStripArray();
            outlineVertices = new float[0];
            outlineNormals = new float[0];
            outlineStripCounts = new int[0];

            if (lineMaterial != null)
                outlineShape.setAppearance(lineMaterial.getAppearance());

            outlineShape.setGeometry(outlineStrips);
            addShape(outlineShape);
        }
    }

    /**
     * Requests a data update of the fill shape, if it exists.
     */
    @Override
    void attachFillShape() {
        if (fillShape != null)
            requestDataUpdate(fillShape);
    }

    /**
     * Requests a data update of the outline shape, if it exists.
     */
    @Override
    void attachOutlineShape() {
        if (outlineShape != null)
            requestDataUpdate(outlineShape);
    }

    void buildGeometry(PolylineSpec spec, TextureResolver textureResolver)
    {
        if (spec.hasOutline()) {
            ensureOutlineShape();
        }

        if (spec.hasFill()) {
            ensureFillShape();
        }

        buildRings(spec);

        // Runs after buildRings because texture coordinates are generated from the vertex and
        // strip counts it sets.
        updateTextures(spec, textureResolver);

        // The bounds callback loads the vertex arrays and the data callback the normals and
        // texture coordinates, so both are requested.
        if (outlineStrips != null) {
            requestBoundsUpdate(outlineStrips);
            requestDataUpdate((SceneGraphObject) outlineStrips);
        }

        if (fillFans != null) {
            requestBoundsUpdate(fillFans);
            requestDataUpdate((SceneGraphObject) fillFans);
        }
    }

    private void buildRings(PolylineSpec spec)
    {
        // Init counters.
        outlineVertexCount = 0;
        stripIndex = 0;
        fillVertexCount = 0;
        fillFanIndex = 0;
        hasValidRing = spec.hasFill();

        // Ensure the vertex ring array is large enough.
        if (hasValidRing)
        {
            // Each corner adds at most two ring vertices, the offset point and, at a turn, one
            // extra point, so twice the point count bounds the ring.
            int ringSize = (int)Math.ceil(spec.pointCount * 2);

            if (vertexRing.length < ringSize)
                vertexRing = new Vertex[ringSize];
        }

        Vertex[] ring = hasValidRing ? vertexRing : null;
        // Winding only matters for the fill ring; without a fill it defaults to true.
        boolean winding = hasValidRing ? isCounterClockwise(spec.x, spec.y, spec.pointCount) : true;

        // Generate the outline vertices.
        int ringCount = 0;
        if (spec.hasOutline())
        {
            ringCount = emitOutlineVertices(spec, ring, winding);
            // The fill is built only when the offset ring does not cross itself.
            hasValidRing &= isSimplePolygon(ring, ringCount);
        }
        else if (hasValidRing)
        {
            // Without an outline the fill ring is the raw points.
            ringCount = fillRingVertices(spec, ring, winding);
            hasValidRing &= isSimplePolygon(ring, ringCount);
        }

        // Generate the fill vertices.
        if (hasValidRing)
        {
            // Six vertex entries per ring point, plus four side wall
            // vertices per ring point when the fill has a height.
            int fillVertexEstimate  = ringCount * 3 * 2 +
                                    (spec.height > 0 ? ringCount*4 : 0); 

            // Grow the fill vertex array if needed.
            if (fillVertices.length < 3*fillVertexEstimate)
            {
                fillVertices = null;
                fillVertices = new float[3*fillVertexEstimate];
            }

            // Grow the fill normal array if needed.
            if (fillNormals.length < 3*fillVertexEstimate)
            {
                fillNormals = null;
                fillNormals = new float[3*fillVertexEstimate];
            }

            // Grow the fill fan count array if needed.
            if (fillFanCounts.length < ringCount*3)
            {
                fillFanCounts = null;
                // Fans: one per wall edge, plus at most n-2 each for bottom and top.
                fillFanCounts = new int[ringCount * (spec.height > 0 ? 3 : 2)];
            }

            // Tessellate the polygon.
            triangulateFill(linkRing(ring, ringCount, winding), (float)spec.height);
        }
    }

    private int emitOutlineVertices(PolylineSpec spec, Vertex[] ring, boolean winding)
    {
        //
        // The outline shape uses a triangle strip array
        //

        // Ensure the vertex arrays and strip length count array are sized large enough.
        int vertexEstimate = countOutlineVertices(spec);
        int floatEstimate = countOutlineFloats(spec);

        if (outlineVertices.length < vertexEstimate*3)
        {
            outlineVertices = null;
            outlineVertices = new float[vertexEstimate*3];
        }

        if (outlineNormals.length < vertexEstimate*3)
        {
            outlineNormals = null;
            outlineNormals = new float[vertexEstimate*3];
        }

        if (outlineStripCounts.length < floatEstimate)
        {
            outlineStripCounts = null;
            outlineStripCounts = new int[floatEstimate];
        }

        // Initialize the current strip length.
        currentStripLength = 0;

        double radius = spec.radius;
        float height = (float)spec.height;
        boolean isOutline = radius > 0;
        boolean isFill = height > 0;

        // Must either have a radius or a height for this line.
        if (spec.segmentCount == 0 || (!isOutline && !isFill))
            return 0;

        // Initialize work vectors.
        Point3f outerStart = new Point3f();
        Point3f outerEnd = new Point3f();
        Point3f offsetOuterPoint = new Point3f();
        Point3f offsetInnerPoint = new Point3f();
        Point3f nextOuterStart = new Point3f();
        Point3f nextOuterEnd = new Point3f();
        Point3f nextInnerStart= new Point3f();
        Point3f nextInnerEnd= new Point3f();
        Vector3f normalStart = new Vector3f();
        Vector3f normalEnd = new Vector3f();
        Vector3f nextNormalStart = new Vector3f();
        Vector3f nextNormalEnd = new Vector3f();
        Vector3f middle = new Vector3f();

        // Find the next distinct start index.
        int i = nextDistinctIndex(spec, 0);
        int ringIndex = 0;

        int leadingToTurn  = TURN_STRAIGHT;
        boolean isLeadingVertexStraight = true;

        // For a closed line the last segment is treated as the one leading into point 0, so the
        // first segment's start points are already pulled back at that corner.
        if (spec.closed)
        {
            // Use the final segment of the closed line that has a length as the leading segment.
            int iz = spec.segmentCount-1;
            while (iz > 0 && nextDistinctIndex(spec, iz) != iz)
                iz--;
            computeEdgeFrame(spec, iz, outerStart, outerEnd, null, null);
            leadingToTurn = emitCorner(spec, iz, outerStart, outerEnd, nextOuterStart, nextOuterEnd,
                                       offsetOuterPoint, offsetInnerPoint, normalStart, normalEnd);
            isLeadingVertexStraight = isStraightVertex(spec, iz);
        }
        else
        {
            // Setup the default starting edge for a straight edge start.
            computeEdgeFrame(spec, i, outerStart, outerEnd, normalStart, normalEnd);
            offsetOuterPoint.set(outerStart);
            offsetInnerPoint.set(outerEnd);
        }

        // Emit the starting cap quad for an open line.
        if (!spec.closed && isOutline && isFill)
        {
            emitSegmentQuad(spec, i, (i+1)%spec.pointCount, offsetOuterPoint, offsetInnerPoint, middle);
        }

        int finalVertex = spec.segmentCount-1;

        // Points of the current and the following vertex, used at curved corners.
        Point3f nextPoint = new Point3f();
        Point3f prevPoint = new Point3f();

        while (true)
        {
            int i1 = (i+1)%spec.pointCount;
            int i2 = nextDistinctIndex(spec, i1);

            // i2 skips points that coincide in x and y with the one after them; passing the final
            // segment makes this segment the last one (on a closed line it ends at point 0), or
            // ends the loop when none is left.
            if (i2 != i1) {
                if (i2 > finalVertex) {
                    if (i > finalVertex) {
                        // end of loop
                        return ringIndex;
                    }
                    i2 %= spec.pointCount;
                    finalVertex = i;
                }
                double startZ = spec.z[i];
                double endZ = spec.z[i2];
            }

            // Emit this corner.
            int currentTurn = emitCorner(spec, i, outerStart, outerEnd, nextOuterStart, nextOuterEnd,
                                         nextInnerStart, nextInnerEnd, nextNormalStart, nextNormalEnd);

            // Check if the next vertex is a straight edge.
            boolean isNextVertexStraight = isStraightVertex(spec, i);
            // nextPoint holds the corner point at the start of this segment and prevPoint the one
            // at its end; both are used as centres of rounded corners.
            nextPoint.set((float)spec.x[i], (float)spec.y[i], (float)spec.z[i]);
            prevPoint.set((float)spec.x[i2], (float)spec.y[i2], (float)spec.z[i2]);

            ///////////////////////////////////////////////////////////////////////////////
            //
            // Draw the wall quads if present.
            //
            ///////////////////////////////////////////////////////////////////////////////
            if (isFill)
            {
                // Start of quad strip
                addVertex(offsetOuterPoint, normalEnd);
                addVertex(offsetOuterPoint, height);
                addVertex(nextOuterStart);
                addVertex(nextOuterStart, height);
                // end
                endStrip();

                // Start of quad strip
                addVertex(offsetInnerPoint, height, normalEnd, true);
                addVertex(offsetInnerPoint);
                addVertex(nextOuterEnd, height);
                addVertex(nextOuterEnd);
                // end
                endStrip();

                // Emit the interior edge for this corner.
                switch (currentTurn)
                {
                    case TURN_END:
                    case TURN_NONE:
                        // Hook the ends together with a quad.
                        if (isOutline) {
                            emitSegmentQuad(spec, i2, i, nextOuterEnd, nextOuterStart, middle);
                        }
                        break;

                    case TURN_LEFT:
                        // Start of quad strip
                        addVertex(nextOuterEnd, height, normalEnd, true);
                        addVertex(nextOuterEnd);
                        addVertex(nextInnerEnd, height, nextNormalEnd, true);
                        addVertex(nextInnerEnd);
                        // end
                        endStrip();
                        break;

                    case TURN_RIGHT:
                        // Start of quad strip
                        addVertex(nextOuterStart, normalEnd);
                        addVertex(nextOuterStart, height);
                        addVertex(nextInnerStart, nextNormalEnd);
                        addVertex(nextInnerStart, height);
                        // end
                        endStrip();
                        break;

                }
            }

            ///////////////////////////////////////////////////////////////////////////////
            //
            // Emit the top and bottom of the outline if it has a radius.
            //
            ///////////////////////////////////////////////////////////////////////////////
            if (isOutline)
            {
                // Top strip.
                if (!isLeadingVertexStraight && (leadingToTurn == TURN_LEFT || leadingToTurn == TURN_RIGHT)) {
                    addVertex(nextPoint, height, normalStart);
                    addVertex(offsetInnerPoint, height);
                    addVertex(offsetOuterPoint, height);
                    addVertex(nextOuterEnd, height);
                    addVertex(nextOuterStart, height);
                } else {
                    addVertex(offsetOuterPoint, height, normalStart);
                    addVertex(offsetInnerPoint, height);
                    addVertex(nextOuterStart, height);
                    addVertex(nextOuterEnd, height);
                }

                // At a turn one more vertex closes the strip against the pulled-back side.
                if (currentTurn == TURN_LEFT || currentTurn == TURN_RIGHT) {
                    if (isNextVertexStraight) {
                        addVertex(currentTurn == TURN_LEFT ? nextInnerEnd : nextInnerStart, height);
                    } else {
                        addVertex(prevPoint, height);
                    }
                }

                endStrip();

                // Bottom strip.
                if (!isLeadingVertexStraight && (leadingToTurn == TURN_LEFT || leadingToTurn == TURN_RIGHT)) {
                    addVertex(nextPoint, normalStart, true);
                    addVertex(offsetOuterPoint);
                    addVertex(offsetInnerPoint);
                    addVertex(nextOuterStart);
                    addVertex(nextOuterEnd);
                } else {
                    addVertex(offsetInnerPoint, normalStart, true);
                    addVertex(offsetOuterPoint);
                    addVertex(nextOuterEnd);
                    addVertex(nextOuterStart);
                }

                if (currentTurn == TURN_LEFT || currentTurn == TURN_RIGHT) {
                    if (isNextVertexStraight) {
                        addVertex(currentTurn == TURN_LEFT ? nextInnerEnd : nextInnerStart);
                    } else {
                        addVertex(prevPoint);
                    }
                }

                endStrip();

                // If the next vertex is not straight, close the
                // corner with small polygons.
                if (!isNextVertexStraight && (currentTurn == TURN_LEFT || currentTurn == TURN_RIGHT))
                {
                    middle.set(normalStart);
                    middle.add(nextNormalStart);
                    middle.normalize();

                    addVertex(nextOuterStart, height, normalStart);
                    addVertex(prevPoint, height, middle);
                    addVertex(nextInnerStart, height, nextNormalStart);
                    endStrip();

                    addVertex(prevPoint, height, middle);
                    addVertex(nextOuterEnd, height, normalStart);
                    addVertex(nextInnerEnd, height, nextNormalStart);
                    endStrip();

                    addVertex(prevPoint, middle, true);
                    addVertex(nextOuterStart, normalStart, true);
                    addVertex(nextInnerStart, nextNormalStart, true);
                    endStrip();

                    addVertex(nextOuterEnd, normalStart, true);
                    addVertex(prevPoint, middle, true);
                    addVertex(nextInnerEnd, nextNormalStart, true);
                    endStrip();
                }
            }

            ///////////////////////////////////////////////////////////////////////////////
            //
            // Transfer this contour to the outer ring.
            //
            ///////////////////////////////////////////////////////////////////////////////

            if (ring != null)
            {
                if (ring[ringIndex] == null)
                    ring[ringIndex] = new Vertex();

                ring[ringIndex].pointX = (winding ? offsetInnerPoint : offsetOuterPoint).x;
                ring[ringIndex].pointY = (winding ? offsetInnerPoint : offsetOuterPoint).y;

                // Store the edge normal, pointing outwards for the winding order.
                int normalSign = (winding ? 1 : -1);

                ring[ringIndex].normalX = normalSign*normalEnd.x;
                ring[ringIndex].normalY = normalSign*normalEnd.y;

                ringIndex++;

                // Also add the end vertex of the segment for a line end or a turn in the winding direction.
                if (currentTurn == TURN_END || (currentTurn == TURN_LEFT && winding) || (currentTurn == TURN_RIGHT && !winding))
                {
                    if (ring[ringIndex] == null)
                        ring[ringIndex] = new Vertex();

                    ring[ringIndex].pointX = (winding ? nextOuterEnd : nextOuterStart).x;
                    ring[ringIndex].pointY = (winding ? nextOuterEnd : nextOuterStart).y;

                    ring[ringIndex].normalX = currentTurn == TURN_END ? normalSign*nextNormalEnd.x : Float.NaN;
                    ring[ringIndex].normalY = currentTurn == TURN_END ? normalSign*nextNormalEnd.y : Float.NaN;

                    ringIndex++;
                }
            }


            // Advance to the next segment.
            offsetOuterPoint.set(nextInnerStart);
            offsetInnerPoint.set(nextInnerEnd);

            normalStart.set(nextNormalStart);
            normalEnd.set(nextNormalEnd);

            leadingToTurn = currentTurn;
            isLeadingVertexStraight = isNextVertexStraight;

            // Stops after the final segment even for a closed line, whose loop wraps i1 back to 0.
            if (i >= finalVertex)
                return ringIndex;

            i = i2;
        }
    }

    private static boolean isStraightVertex(PolylineSpec spec, int i) {

        // The last segment of an open line always counts as straight.
        if (!spec.closed && i == spec.segmentCount - 1) {
            return true;
        }

        int ip1 = (i + 1) % spec.pointCount;
        int ip2 = (ip1 + 1) % spec.pointCount;

        // Straight here means the z values at three consecutive points are equal; planar direction
        // is not considered.
        boolean isStraightCorner = spec.z[i] == spec.z[ip1] && spec.z[ip1] == spec.z[ip2];
        return isStraightCorner;
    }

    private void emitSegmentQuad(PolylineSpec spec, int i, int j, Point3f start1, Point3f start2, Vector3f endNormal)
    {
        double segmentX = spec.x[i] - spec.x[j];
        double segmentY = spec.y[i] - spec.y[j];
        // Divides by the segment length, so points i and j must differ in x or y.
        double segmentLength = Utilities.getLength(segmentX, segmentY);

        // The cap normal points from j toward i, away from the line at the cap end.
        endNormal.x = (float)(segmentX / segmentLength);
        endNormal.y = (float)(segmentY / segmentLength);
        endNormal.z = 0;

        // Start of quad strip
        addVertex(start1, endNormal);
        addVertex(start2);
        addVertex(start1, (float)spec.height);
        addVertex(start2, (float)spec.height);
        // end
        endStrip();
    }

    /**
     * Computes the end points of the current segment and the start points of
     * the next segment at the given vertex, adjusting them for a turn.
     *
     * @param spec          The polyline location data.
     * @param vertex        The index of the segment start point.
     * @param offsetStart   The first offset point of the segment start; receives
     *                      the first offset point of the next segment.
     * @param offsetEnd     The second offset point of the segment start; receives
     *                      the second offset point of the next segment.
     * @param offsetNextOuterStart
     *                      Receives the first offset point of the segment end.
     * @param offsetNextOuterEnd
     *                      Receives the second offset point of the segment end.
     * @param offsetNextInnerStart
     *                      Receives the first start point of the next segment.
     * @param offsetNextInnerEnd
     *                      Receives the second start point of the next segment.
     * @param normalStart   Receives the first normal of the next segment.
     * @param normalEnd     Receives the second normal of the next segment.
     * @return  the turn type at this vertex.
     */
    private int emitCorner(PolylineSpec spec, int vertex, Point3f offsetStart, Point3f offsetEnd,
                           Point3f offsetNextOuterStart, Point3f offsetNextOuterEnd,
                           Point3f offsetNextInnerStart, Point3f offsetNextInnerEnd,
                           Vector3f normalStart, Vector3f normalEnd)
    {
        // Move the start points to the end of the segment.
        offsetPoint(offsetStart, spec, vertex, offsetNextOuterStart);
        offsetPoint(offsetEnd, spec, vertex, offsetNextOuterEnd);

        // If this is the last point on the line, or only repeated points follow, and the line is
        // not a closed looped, then there is nothing to process for this point.
        if (!spec.closed && nextDistinctIndex(spec, vertex+1) >= spec.segmentCount)
            return TURN_END;

        // Compute the edge frame of the next segment that has a length; a closed line goes on
        // past point 0.
        int i1 = nextDistinctIndex(spec, (vertex+1)%spec.pointCount)%spec.pointCount;
        i1 = nextDistinctIndex(spec, i1)%spec.pointCount;
        computeEdgeFrame(spec, i1, offsetStart, offsetEnd, normalStart, normalEnd);

        int i2 = (i1+1)%spec.pointCount;

        // Compute the rotational direction value.
        double x1 = spec.x[i1],
                y1 = spec.y[i1],
                z1 = spec.z[i1],
                x0 = spec.x[vertex] - x1;

        double y0 = spec.y[vertex] - y1;
        double z0 = spec.z[vertex] - z1;
        double x2 = spec.x[i2] - x1;
        double y2 = spec.y[i2] - y1;
        double z2 = spec.z[i2] - z1;

        // Angle from the outgoing segment to the reversed incoming one, brought into [0, 2π). For
        // (0,0)→(1,0)→(1,1): atan2(0,-1) - atan2(1,0) = π - π/2 = π/2, a left turn; a straight run
        // gives π - 0 = π.
        double angle = Math.atan2(y0,x0) - Math.atan2(y2,x2);
        if (angle < 0.0d)
            angle += twoPi;

        // See which direction we are turning.
        int currentTurn = TURN_NONE;
        // An angle of 0 means the line doubles back on itself; it stays TURN_NONE and is closed
        // off later with an end quad.
        if (angle != 0.0d && angle != twoPi) {
            if (angle < Math.PI)
                currentTurn = TURN_LEFT;
            else if (angle > Math.PI)
                currentTurn = TURN_RIGHT;
            else
                currentTurn = TURN_STRAIGHT;
        }

        // The next segment starts at its edge frame points.
        offsetNextInnerStart.set(offsetStart);
        offsetNextInnerEnd.set(offsetEnd);

        // Pull the points on the inner side of a turn back to the corner.
        double m;
        switch (currentTurn)
        {
            case TURN_LEFT:
                // Distance from the corner along each segment to where the two offset edges meet.
                // For a right angle, tan(π/4) = 1, so m equals the radius.
                m = spec.radius/Math.tan(angle/2.0d);

                double f0 = m/ Utilities.getLength(x0, y0);
                double f2 = m/ Utilities.getLength(x2, y2);

                // The corner must lie on both segments.
                if (!(f0 <= 1 && f2 <= 1)) {
                    hasValidRing &= false;
                    break;
                }
                // Pulls the end of this segment's first offset edge back along the incoming
                // segment by f0 of its length, z included.
                offsetNextOuterStart.x = (float)(offsetNextOuterStart.x + f0*x0);
                offsetNextOuterStart.y = (float)(offsetNextOuterStart.y + f0*y0);
                offsetNextOuterStart.z = (float)(offsetNextOuterStart.z + f0 * z0);

                // The next segment's first edge starts at the same planar point; only z moves, by
                // f2 along the outgoing segment.
                offsetNextInnerStart.x = offsetNextOuterStart.x;
                offsetNextInnerStart.y = offsetNextOuterStart.y;
                offsetNextInnerStart.z = (float)(offsetNextInnerStart.z + f2 * z2);
                break;

            case TURN_RIGHT:
                // For a right turn the angle lies in (π, 2π), where tan(angle/2) is negative;
                // negating it keeps m positive. At 3π/2, tan(3π/4) = -1 and m equals the radius.
                double tempB = -Math.tan(angle/2.0d);
                m = spec.radius/tempB;

                double f0b = m/ Utilities.getLength(x0, y0);
                double f2b = m/ Utilities.getLength(x2, y2);

                // The corner must lie on both segments.
                if (!(f0b <= 1 && f2b <= 1)) {
                    hasValidRing &= false;
                    break;
                }
                // Same pull-back as for a left turn, on the second offset edge.
                offsetNextOuterEnd.x = (float)(offsetNextOuterEnd.x + f0b*x0);
                offsetNextOuterEnd.y = (float)(offsetNextOuterEnd.y + f0b*y0);
                offsetNextOuterEnd.z = (float)(offsetNextOuterEnd.z + f0b * z0);

                offsetNextInnerEnd.x = offsetNextOuterEnd.x;
                offsetNextInnerEnd.y = offsetNextOuterEnd.y;
                offsetNextInnerEnd.z = (float)(offsetNextInnerEnd.z + f2b * z2);
                break;

            case TURN_STRAIGHT:
            case TURN_NONE:
            case TURN_END:
                break;

            default:
                break;
        }

        return currentTurn;
    }

    /**
     * Return the next distinct index for the given location data.
     *
     * @param spec  The polyline location data
     * @param i0    The index to start searching from.
     * @return The first index from i0 on whose point differs in x or y
     *         from the following point, or the index past the last
     *         checked one if there is none.
     */
    private static int nextDistinctIndex(PolylineSpec spec, int i0)
    {
        // Get the end point for the distinct check.
        int i1 = (i0+1)%spec.pointCount;

        // For an open line last stops one short so i1 never wraps; for a closed line the final
        // point is compared with point 0.
        int last = spec.closed ? spec.pointCount-1 : spec.pointCount-2;

        // When all remaining points coincide, the result is last + 1, one past the checked range.
        while (i0 <= last && spec.x[i0] == spec.x[i1] && spec.y[i0] == spec.y[i1])
        {
            i0++;
            i1++;

            i1 %= spec.pointCount;
        }

        return i0;
    }

    /** Moves the point by the vector from the point at the index to the next one.
     *
     * @param unmodifiedPoint   The point to move
     * @param index             The index of the point
     * @param result            Receives the moved point
     */
    private static void offsetPoint(Point3f unmodifiedPoint, PolylineSpec spec, int index, Point3f result)
    {
        int next = (index+1)%spec.pointCount;
        result.x = (float)(unmodifiedPoint.x+spec.x[next]-spec.x[index]);
        result.y = (float)(unmodifiedPoint.y+spec.y[next]-spec.y[index]);
        result.z = (float)(unmodifiedPoint.z+spec.z[next]-spec.z[index]);
    }

    /**
     * Compute the offset points and normals of the segment starting at i0.
     */
    private static void computeEdgeFrame(PolylineSpec spec, int i0, Point3f offsetStart, Point3f offsetEnd,
                                         Vector3f normalStart, Vector3f normalEnd)
    {
        int i1 = (i0+1)%spec.pointCount;

        GeometryMath.computeOffsetEdge(spec.x[i0], spec.y[i0], spec.z[i0],
                spec.x[i1]-spec.x[i0], spec.y[i1]-spec.y[i0], spec.z[i1]-spec.z[i0], spec.radius,
                offsetStart, offsetEnd, normalStart, normalEnd);
    }

    /**
     * Add a vertex to the current strip stream.
     *
     * @param vertex    The vertex point to add
     */
    private void addVertex(Point3f vertex) {

        addVertex(vertex, 0, null, false);
    }

    private void addVertex(Point3f vertex, Vector3f normal) {

        addVertex(vertex, 0, normal, false);
    }

    private void addVertex(Point3f vertex, Vector3f normal, boolean needFlip) {

        addVertex(vertex, 0, normal, needFlip);
    }

    /** Add a vertex to the current strip stream offset by the height in the z
     * direction.
     *
     * @param vertex    The vertex point to add
     * @param height    The amount to add to the z height
     */
    private void addVertex(Point3f vertex, float height) {

        addVertex(vertex, height, null, false);
    }
    /**
     * @param normal normal vector for all new vertex or null.
     * If null, then take previous normal.
     */
    private void addVertex(Point3f vertex, float height, Vector3f normal) {

        addVertex(vertex, height, normal, false);
    }
    /**
     * @param normal normal vector for all new vertex or null.
     * If null, then take previous normal.
     */
    private void addVertex(Point3f vertex, float height, Vector3f normal, boolean needFlip) {

        int offset = outlineVertexCount*3;

        outlineVertices[offset] = vertex.x;
        outlineVertices[offset + 1] = vertex.y;
        outlineVertices[offset + 2] = vertex.z + height;

        if (normal != null) {
            outlineNormals[offset] = needFlip ? -normal.x : normal.x;
            outlineNormals[offset + 1] = needFlip ? -normal.y : normal.y;
            outlineNormals[offset + 2] = needFlip ? -normal.z : normal.z;
        } else {
            // Strips therefore share one normal until a vertex supplies a new one.
            outlineNormals[offset] = outlineNormals[offset - 3];
            outlineNormals[offset + 1] = outlineNormals[offset - 2];
            outlineNormals[offset + 2] = outlineNormals[offset - 1];
        }


        outlineVertexCount++;
        currentStripLength++;
    }

    private void endStrip() {
        // Strip counts are read in order by the strip array, so every strip must end with this
        // call.
        outlineStripCounts[stripIndex++] = currentStripLength;
        currentStripLength = 0;
    }

    private static int countOutlineVertices(PolylineSpec spec) {
        int vertexCount = 0;
        boolean isOutline = spec.radius > 0;

        // Per segment with a radius: two strips of up to 6 vertices plus four corner triangles of
        // 3, 24 in all.
        if (isOutline)
            vertexCount += 12*spec.segmentCount*2;

        boolean isFill = spec.height > 0;

        if (isFill)
        {
            // Per segment with a height: two wall quads and one interior quad, 12 vertices; an
            // open line adds two 4-vertex end caps.
            vertexCount += 12*spec.segmentCount;
            // extra vertices for the end caps of an open line
            if (isOutline)
                vertexCount += (!spec.closed) ? 8 : 0;
        }

        return vertexCount;
    }

    /**
     * Returns an upper bound on the number of strips, not floats: 6 per segment with a radius, 3
     * with a height, and 2 end caps for an open line with both.
     */
    private static int countOutlineFloats(PolylineSpec spec) {
        int float_count = 0;

        boolean is_outline = spec.radius > 0;

        if (is_outline)
            float_count += 3*spec.segmentCount*2;

        boolean is_fill = spec.height > 0;

        if (is_fill)
        {
            float_count += 3*spec.segmentCount;
            // extra strips for the end caps of an open line
            if (is_outline)
                float_count += (!spec.closed) ? 2 : 0;
        }

        return float_count;
    }

    //
    // Fill Shape methods
    //


    /**
     * Fills the vertex ring with the polyline points and the
     * outward normals of their segments.
     *
     * @param spec
     * @param ring
     * @param winding   Counter-clockwise winding.
     * @return The number of ring vertices.
     */
    private static int fillRingVertices(PolylineSpec spec, Vertex[] ring, boolean winding) {

        // A point that the next one repeats adds no vertex.
        int k = 0;
        for (int i = 0; i < spec.pointCount; i++)
        {
            if (spec.x[i] == spec.x[(i + 1) % spec.pointCount] && spec.y[i] == spec.y[(i + 1) % spec.pointCount])
                continue;

            if (ring[k] == null)
                ring[k] = new Vertex();

            ring[k].pointX = (float)spec.x[i];
            ring[k].pointY = (float)spec.y[i];

            // Compute the normal so it can be used.
            int i1 = (i + 1) % spec.pointCount;
            // Perpendicular to the segment, signed by winding. For (0,0)→(2,0) this gives (0, 1)
            // counter-clockwise and (0, -1) otherwise.
            double nx = spec.y[i1] - spec.y[i];
            double ny = spec.x[i1] - spec.x[i];

            if (winding)
                nx = -nx;
            else
                ny = -ny;

            double m = Utilities.getLength(nx, ny);

            ring[k].normalX = (float)(nx/m);
            ring[k].normalY = (float)(ny/m);
            k++;
        }

        return k;
    }

    /**
     * Return a flag indicating if the vertex ring is a simple polygon
     * with no intersecting boundaries.
     *
     * @param ring  The vertex ring
     * @param m The vertex count
     * @return true if the vertex ring forms a simple polygon.
     */
    private static boolean isSimplePolygon(Vertex[] ring, int m) {

        // See if it is a line and no polygon is possible.
        if (m < 3)
            return false;

        // Check all the segments.
        for (int s1 = 0; s1 < m; s1++)
        {
            // Get the endpoints for s1.
            Vertex p1 = ring[s1];
            Vertex p2 = ring[(s1+1)%m];

            // Check segments beyond it that do not touch it.
            int end = s1 == 0 ? m-1 : m;

            for (int s2 = s1+2; s2 < end; s2++)
            {
                // Get endpoints for s2
                Vertex p3 = ring[s2];
                Vertex p4 = ring[(s2+1)%m];

                // Check s1 and s2 for an intersection.
                if (Line2D.linesIntersect(p1.pointX, p1.pointY, p2.pointX, p2.pointY,
                                          p3.pointX, p3.pointY, p4.pointX, p4.pointY))
                    return false;
            }
        }

        return true;
    }

    /**
     * Link up the vertices in the ring into a circular list in
     * counter-clockwise order.
     *
     * @param ring      The vertex ring
     * @param m         The vertex ring size
     * @param winding   Counter-clockwise winding
     * @return The first element of a linked list.
     */
    private static Vertex linkRing(Vertex[] ring, int m, boolean winding) {

        if (winding)
        {
            // Linked the vertices in the order they are stored.
            for (int i = 0; i < m - 1; i++)
                ring[i].next = ring[i + 1];

            // Requires m >= 1; m comes from ringCount, which is at least 3 when the fill is built
            // after an outline.
            ring[m - 1].next = ring[0];
        }
        else
        {
            // Thread the ring from the end to the beginning
            // which will effectively reverse the winding order.
            // The starting vertex stays the same in this approach.
            float nx = ring[m - 1].normalX;
            float ny = ring[m - 1].normalY;

            for (int i = m - 1; i > 0; i--)
            {
                ring[i].next = ring[i - 1];

                // Shift the normals to the reversed segments.
                ring[i].normalX = ring[i-1].normalX;
                ring[i].normalY = ring[i-1].normalY;
            }

            ring[0].next = ring[m - 1];

            ring[0].normalX = nx;
            ring[0].normalY = ny;
        }

        // Return the first vertex.
        return ring[0];
    }

    /**
     * Tessellate the polygon into the fill shape data by ear clipping.
     * With a positive height the side walls are emitted first.  The bottom
     * fans are emitted at zero height and then copied to the top at the
     * given height.
     *
     * @param v0        The first vertex in the polygon.
     * @param height    The height of the top of the fill.
     */
    private void triangulateFill(Vertex v0, float height) {

        // Initialize the normal to something flat.
        Vector3f normal  = new Vector3f(1, 0, 0);

        // Generate any needed vertices for the side walls.
        if (height > 0)
        {
            Vertex v = v0;

            // One four-vertex fan, a quad, per ring edge; the ring must be closed through next or
            // this never ends.
            do
            {
                Vertex vn = v.next;

                // Update the normal if an existing polygon vertex.
                if (!Float.isNaN(v.normalX))
                {
                    normal.x = v.normalX;
                    normal.y = v.normalY;
                }

                // Add the bottom edge vertex to the shape.
                addRingVertex(v, 0, normal);


                // Add the top edge vertex to the shape.
                addRingVertex(v, height, normal);

                // For a synthesized vertex use the normal of the following one.
                if (Float.isNaN(v.normalX))
                {
                    normal.x = vn.normalX;
                    normal.y = vn.normalY;
                }

                // Add the top-trailing edge vertex to the shape.
                addRingVertex(vn, height, normal);

                // Add the bottom-trailing edge vertex to the shape.
                addRingVertex(vn, 0, normal);

                // Finish off the fan.
                endFan();

                // Advance to the next segment.
                v = vn;

            } while (v != v0);
        }

        // Marks where the bottom fans begin, so the top copy skips the side wall vertices written
        // above.
        int fill_s = fillVertexCount;
        int fan_s = fillFanIndex;
        Vertex v0p = null;  // Track the last used polygon end point.
        Vertex v1 = v0;
        Vertex v2 = v1.next;
        Vertex v3 = v2.next;

        // The bottom faces downwards.
        normal.set(0, 0, -1);

        // Clip the ears.  Note: This implementation is an O(n^2) implementation.
        Vertex v4;
        do
        {
            v4 = v3.next;

            // With only three vertices left the triangle is always emitted.
            if (v4 != v1)
            {
                double cw = GeometryMath.cross(v1.pointX, v1.pointY, v2.pointX, v2.pointY, v3.pointX, v3.pointY);

                // A positive cross product at v2 marks a corner that cannot be an ear. Zero, a
                // degenerate triangle, still goes to the containment test and may be clipped.
                boolean notEar = cw > 0.0d;

                if (!notEar)
                {
                    // The triangle is not an ear if another vertex lies in it.
                    for (Vertex v = v4; v != v1; v = v.next)
                    {
                        if (isInsideTriangle(v.pointX, v.pointY, v1.pointX, v1.pointY,
                                             v2.pointX, v2.pointY, v3.pointX, v3.pointY))
                        {
                            // This triangle is not an ear!
                            notEar = true;
                            break;
                        }
                    }
                }

                if (notEar)
                {
                    // Advance around the boundary.
                    v1 = v2;
                    v2 = v3;
                    v3 = v3.next;
                    continue;
                }
            }

            // Start a new fan if the ear does not share the current fan center.
            if (v1 != v0p)
            {
                if (v0p != null)
                {
                    // End the current fan.
                    endFan();
                }

                v0p = v1;

                addRingVertex(v1, 0, normal);
                addRingVertex(v2, 0, normal);
            }

            addRingVertex(v3, 0, normal);

            // Cut the ear off the ring.
            v2.next = null;
            v2 = v3;
            v3 = v4;

            v1.next = v2;
        } while (v4 != v1);

        // Disconnect the remaining vertices.
        v2.next = null;
        v1.next = null;

        // Finish off any current fan strip.
        if (v0p != null)
            endFan();

        // Copy the bottom fans to the top with reversed order and an upward normal.
        normal.set(0, 0, 1);

        int fan_e = fillFanIndex;

        // Each bottom fan is copied as its apex followed by the rest in reverse order, which flips
        // the winding for the upward face. A bottom fan [c, a, b, d] becomes the top fan [c, d, b,
        // a].
        for (int i = fan_s; i < fan_e; i++)
        {
            copyRingVertex(fill_s, height, normal);

            for (int j = fill_s+fillFanCounts[i]-1; j > fill_s; j--)
                copyRingVertex(j, height, normal);

            endFan();
            fill_s += fillFanCounts[i];
        }
    }

    /**
     * Add a vertex to the current fan stream.
     *
     * @param vertex    The vertex to add
     * @param height    The z height of the vertex
     * @param normal    The normal of the vertex or null to reuse the previous one
     */
    private void addRingVertex(Vertex vertex, float height, Vector3f normal)
    {
        int offset = fillVertexCount*3;

        fillVertices[offset] = vertex.pointX;
        fillVertices[offset + 1] = vertex.pointY;
        fillVertices[offset + 2] = height;

        if (normal != null)
        {
            fillNormals[offset] = normal.x;
            fillNormals[offset + 1] = normal.y;
            fillNormals[offset + 2] = normal.z;
        }
        else
        {
            fillNormals[offset] = fillNormals[offset - 3];
            fillNormals[offset + 1] = fillNormals[offset - 2];
            fillNormals[offset + 2] = fillNormals[offset - 1];
        }

        fillVertexCount++;
        currentFanLength++;
    }

    /**
     * Copy an existing vertex to the current fan stream.
     *
     * @param i         The index of the vertex to copy.
     * @param height    The z height of the copy
     * @param normal    The normal of the copy
     */
    private void copyRingVertex(int i, float height, Vector3f normal) {

        int offset = fillVertexCount*3;

        fillVertices[offset] = fillVertices[i*3];
        fillVertices[offset + 1] = fillVertices[i*3 + 1];
        fillVertices[offset + 2] = height;

        fillNormals[offset] = normal.x;
        fillNormals[offset + 1] = normal.y;
        fillNormals[offset + 2] = normal.z;

        fillVertexCount++;
        currentFanLength++;
    }

    private void endFan() {

        fillFanCounts[fillFanIndex++] = currentFanLength;
        currentFanLength = 0;
    }
    /**
      * Check whether a point lies inside or on the edge of a triangle.
      *
      * @param px    The x of the point
      * @param py    The y of the point
      * @return true if the point lies on the same side of all the edges.
      */
    static boolean isInsideTriangle(double px, double py, double x0, double y0, double x1, double y1,
                                             double x2, double y2) {
        double s1 = GeometryMath.cross(px, py, x0, y0, x1, y1);
        double s2 = GeometryMath.cross(px, py, x1, y1, x2, y2);
        double s3 = GeometryMath.cross(px, py, x2, y2, x0, y0);

        // Must lie on the same side of all the edges.
        return
                ((s1 >= 0) && (s2 >= 0) && (s3 >= 0)) ||
                        ((s1 <= 0) && (s2 <= 0) && (s3 <= 0));
    }

    /**
     *  Check if the polygon is in a counter-clockwise order.  The test
     *  determines the turn direction at the vertex with the minimum x.
     *
     *  @param x        The x values array.
     *  @param y        The y values array.
     *  @param m        The coordinate set size.
     *  @return true if in a counter-clockwise order.
     */
    static boolean isCounterClockwise(double[] x, double[] y, int m) {

        // Find the leftmost vertex.
        int i0 = 0;
        double westX = Double.POSITIVE_INFINITY;

        for (int i = 0; i < m; i++)
        {
            // Strict comparison keeps the first of several vertices sharing the minimum x.
            if (x[i] < westX)
            {
                i0 = i;
                westX = x[i];
            }
        }

        // Get the prior and next vertices, past vertices repeating it.
        int i1 = (i0 + m - 1) % m;
        while (i1 != i0 && x[i1] == x[i0] && y[i1] == y[i0])
            i1 = (i1 + m - 1) % m;
        int i2 = (i0 + 1) % m;
        while (i2 != i0 && x[i2] == x[i0] && y[i2] == y[i0])
            i2 = (i2 + 1) % m;

        double turn = GeometryMath.cross(x[i0], y[i0], x[i1], y[i1], x[i2], y[i2]);

        // A zero cross product, as for collinear neighbours, counts as counter-clockwise.
        return turn >= 0;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Texture coordinates
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Update the texture coordinates for the existing vertices.
     *
     * @param r The style whose line and fill colors decide which
     *                parts are textured
     * @param resolver the resolver which provides the texture data
     */
    private void updateTextures(TexturedStyle r, TextureResolver resolver) {

        // Handle outline texture.
        if (r.lineColor instanceof Texture)
        {
            // (Re)allocate outlineTexCoords if needed.
            if (outlineTexCoords == null ||
                    outlineTexCoords[0].length < outlineVertexCount*2)
            {
                outlineTexCoords = new float[][] {new float[outlineVertexCount*2], new float[outlineVertexCount*3]};
            }

            TextureInfo texInfo = resolver.resolve((Texture)r.lineColor);

            GeometryMath.generateTextureCoordinates(outlineTexCoords[0], outlineTexCoords[1], texInfo.width, texInfo.height, outlineVertices, outlineStripCounts,
                    stripIndex);

        }
        else
        {
            // A null array makes updateNodeDataChanges fall back to the default coordinates.
            outlineTexCoords = null;
        }

        // Handle fill texture.
        if (r.fillColor instanceof Texture)
        {
            // (Re)allocate fillTexCoords if needed.
            if (fillTexCoords == null ||
                    fillTexCoords[0].length < fillVertexCount*2)
            {
                fillTexCoords = new float[][] {new float[fillVertexCount*2], new float[fillVertexCount*3]};
            }

            TextureInfo texInfo = resolver.resolve((Texture)r.fillColor);

            GeometryMath.generateTextureCoordinates(fillTexCoords[0], fillTexCoords[1], texInfo.width, texInfo.height, fillVertices, fillFanCounts, fillFanIndex);

        }
        else
        {
            fillTexCoords = null;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Abstract SceneGraph Methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Update the connected node to reflect any changes that have been made
     * to the bounds of the given node.
     *
     * @param node The node that has had its bounds changed
     */
    @Override
    public void updateNodeBoundsChanges(Object node) {

        if (node == null)
            return;

        if (node == outlineStrips) {
            // Arrays are only ever grown and may be longer than needed; the counts limit what is
            // used.
            outlineStrips.setVertices(3, outlineVertices, outlineVertexCount);
            outlineStrips.setStripCount(outlineStripCounts, stripIndex);
        } else if (node == fillFans) {
            fillFans.setVertices(3, fillVertices, fillVertexCount);
            fillFans.setFanCount(fillFanCounts, fillFanIndex);
        }

        super.updateNodeBoundsChanges(node);
    }

    /**
     * Update the connected node to reflect any changes that have been made
     * to the changeable data inside the node.
     *
     * @param node The node that has had its data changed
     */
    @Override
    public void updateNodeDataChanges(Object node) {

        if (node == null)
            return;

        if (node == outlineStrips) {
            outlineStrips.setNormals(outlineNormals);
            outlineStrips.setTextureCoordinates(outlineTexCoords != null ? texturedCoordTypes : plainCoordTypes,
                                    outlineTexCoords != null ? outlineTexCoords : defaultTexCoords);
        } else if (node == fillFans) {
            fillFans.setNormals(fillNormals);
            fillFans.setTextureCoordinates(fillTexCoords != null ? texturedCoordTypes : plainCoordTypes,
                                    fillTexCoords != null ? fillTexCoords : defaultTexCoords);
        } else if (node == outlineShape) {
            outlineShape.setAppearance(lineMaterial.getAppearance());
        } else if (node == fillShape) {
            fillShape.setAppearance(fillMaterial.getAppearance());
        }
        super.updateNodeDataChanges(node);
    }

    /**
     * A NaN normal marks a vertex added at a turn rather than at a polyline point.
     */
    private static class Vertex {
        float pointX;
        float pointY;
        float normalX;
        float normalY;
        Vertex next;

        Vertex() {}

        @Override
        public String toString() {
            return "(" + pointX + "," + pointY + "|" + normalX + "," + normalY + ")";
        }
    }
}
