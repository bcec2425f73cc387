/*
 * Builds an extruded 3D line with optional arrowheads as one Aviatrix3D triangle-strip mesh made
 * only of four-vertex strips. rebuild runs buildStrips to fill the vertex and normal arrays, then
 * updateTexture to fill texture coordinates, then sends notifications naming stripArray. The
 * updateNode*Changes overrides copy those arrays into stripArray when it is the reported source.
 * Inside buildStrips the line body, the start arrow and the end arrow append vertices through
 * addVertexWithNormal and close strips with endStrip; vertexIndex and usedStripCount act as the
 * shared write cursors.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.Utilities;
import com.miremex.engine.internal.presentation.ArrowSizeCalc;
import com.miremex.engine.internal.y.ArrowLineParams;
import com.miremex.engine.presentation.LineArrowStyle;
import com.miremex.engine.presentation.Texture;

import javax.vecmath.Point3f;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector3f;

import org.j3d.aviatrix3d.Shape3D;
import org.j3d.aviatrix3d.TriangleStripArray;

/**
 * The node owns one Shape3D whose geometry is stripArray, and every rebuild regenerates all of its
 * geometry from scratch.
 */
class ArrowLineShape extends DynamicGeometryNode {
    /**
     * These are starting sizes only; buildStrips recomputes stripCount and sets vertexCount to
     * four vertices per strip on every rebuild.
     */
    private int vertexCount = 24;
    private int stripCount = 24;

    private Shape3D shape;
    private TriangleStripArray stripArray;

    /**
     * Flat x,y,z triples indexed by vertexIndex*3, with normals holding one parallel normal per
     * vertex.
     */
    private float[] vertices = new float[vertexCount * 3];
    private float[] normals = new float[vertexCount * 3];
    private int[] stripVertexCounts = new int[]{4, 4, 4, 4, 4, 4};
    /**
     * Write cursors counting the vertices and strips emitted in the current build; they also
     * become the counts handed to stripArray.
     */
    private int vertexIndex;
    private int usedStripCount;

    /**
     * Holds two arrays, [0] with two floats and [1] with three floats per vertex, or is null when
     * the line has no Texture.
     */
    private float[][] texCoords = null;

    ArrowLineShape() {
        super();

        shape = new Shape3D();
        stripArray = new TriangleStripArray();
        // Shares the inherited shapeNode appearance when one exists.
        if (shapeNode != null) shape.setAppearance(shapeNode.getAppearance());
        shape.setGeometry(stripArray);
        transformGroup.addChild(shape);
    }

    /**
     * Updates shape
     */
    void rebuild(ArrowLineParams line, TextureResolver texManager) {
        // Order matters: updateTexture reads vertices, vertexCount and usedStripCount as
        // buildStrips left them.
        buildStrips(line);
        updateTexture(line, texManager);
        // Both notifications name stripArray as the source, which is the case the overrides below
        // handle by uploading vertices, strip counts, normals and texture coordinates.
        notifyGeometryChanged(stripArray);
        notifySceneChanged(stripArray);
    }

    @Override
    void rebuildMesh() {
        // shape is assigned only after super() returns, so this check covers any call made before
        // then.
        if (shape != null) {
            notifyNodeChanged(shape);
        }
    }

    /**
     * Returns the number of four-vertex strips a style emits, matching the endStrip calls: 5 in
     * addFilledArrow, 10 in addThinArrow and 0 for other styles.
     */
    private int arrowHeadSize(LineArrowStyle style) {
        int size = 0;
        if (style == LineArrowStyle.ARROW_FILLED) {
            size += 5;
        } else if (style == LineArrowStyle.ARROW_THIN) {
            size += 10;
        }
        return size;
    }

    private int totalStripCount(ArrowLineParams line) {
        // Six strips cover the body: two side walls, two end walls, a top and a bottom. For
        // example, a filled start and a thin end give 6+5+10 = 21 strips and 84 vertices. This is
        // an upper bound, because skipped cases leave some strips unused.
        return 6 + arrowHeadSize(line.startStyle) + arrowHeadSize(line.endStyle);
    }

    private void buildStrips(ArrowLineParams line) {
        stripCount = totalStripCount(line);
        vertexCount = 4 * stripCount;
        // The arrays are reallocated at the upper bound; only the filled prefix counted by the
        // cursors is uploaded later.
        vertices = new float[vertexCount * 3];
        normals = new float[vertexCount * 3];
        stripVertexCounts = new int[stripCount];
        for (int i = 0; i < stripCount; i++) stripVertexCounts[i] = 4;

        // The cursors are reset before the early returns, so an undrawable or degenerate line
        // uploads zero vertices and zero strips.
        vertexIndex = 0;
        usedStripCount = 0;

        if (!line.isDrawable()) return;

        float height = (float) line.height;
        float lineWidth = line.lineWidth;

        if ((lineWidth <= 0.0f) && (height <= 0f)) {
            return;
        }
        double x = line.x;
        // The y coordinate and the y delta are negated, flipping the y axis between the line
        // parameters and scene space.
        double y = -line.y;
        double z = line.z;
        double dx = line.dx;
        double dy = -line.dy;
        double dz = line.dz;


        // Угловые относительные точки
        if ((dx == 0) && (dy == 0)) return;

        Point3f p1 = new Point3f();
        Point3f p1pbase = new Point3f();
        Point3f p2 = new Point3f();
        Point3f p2pbase = new Point3f();
        Vector3f offsetBase = new Vector3f();
        Vector3f offsetTop = new Vector3f();

        // offsetLineEndpoints fills p1, p2 and both offset vectors; p1pbase and p2pbase shift p1
        // and p2 by the full delta, giving the four corners of the footprint.
        GeometryUtil.offsetLineEndpoints(x, y, z, dx, dy, dz, lineWidth, p1, p2, offsetBase, offsetTop);
        p1pbase.set((float) (p1.x + dx), (float) (p1.y + dy), (float) (p1.z + dz));
        p2pbase.set((float) (p2.x + dx), (float) (p2.y + dy), (float) (p2.z + dz));
        // 1. Side edges
        if (height > 0) {
            // In these body strips only the first vertex carries an explicit normal, and addVertex
            // copies it to the rest. The p2 wall negates that normal so it faces the other way.
            addVertexWithNormal(p1, 0, offsetTop, false);
            addVertex(p1, height);
            addVertex(p1pbase, 0);
            addVertex(p1pbase, height);
            endStrip();
            addVertexWithNormal(p2, height, offsetTop, true);
            addVertex(p2, 0);
            addVertex(p2pbase, height);
            addVertex(p2pbase, 0);
            endStrip();
            // 1.1. TailStart - стенка на основании объема
            if (lineWidth > 0f) {
                // mod is the horizontal length of the delta and is nonzero, because a line with
                // zero dx and dy has already returned. The normal points back against the
                // direction, and the far-end wall negates it.
                double mod = Utilities.getLength(dx, dy);
                Vector3f normal = new Vector3f((float) (-dx / mod), (float) (-dy / mod), 0);
                addVertexWithNormal(p1, 0, normal, false);
                addVertex(p2, 0);
                addVertex(p1, height);
                addVertex(p2, height);
                endStrip();
                // 1.2. Tail - стенка на верхушке объема
                addVertexWithNormal(p2pbase, 0, normal, true);
                addVertex(p1pbase, 0);
                addVertex(p2pbase, height);
                addVertex(p1pbase, height);
                endStrip();
            }
        }


        // 2. TopTail
        if (lineWidth > 0f) {
            // Builds a top face at height with offsetBase as its normal and a bottom face at zero
            // with the negated normal. With a height of zero, both faces lie in one plane and face
            // opposite ways.
            addVertexWithNormal(p1, height, offsetBase, false);
            addVertex(p2, height);
            addVertex(p1pbase, height);
            addVertex(p2pbase, height);
            endStrip();
            addVertexWithNormal(p2, 0, offsetBase, true);
            addVertex(p1, 0);
            addVertex(p2pbase, 0);
            addVertex(p1pbase, 0);
            endStrip();
        }

        // 3. Arrows
        float startArrowLength = ArrowSizeCalc.arrowSize(line.startStyle, 2 * line.lineWidth, line.startArrowWidth, line.startArrowLength);
        float endArrowLength = ArrowSizeCalc.arrowSize(line.endStyle, 2 * line.lineWidth, line.endArrowWidth, line.endArrowLength);
        Vector3f dstart = new Vector3f((float) dx, (float) dy, (float) dz);
        // mod must be read before normalize turns dstart into a unit vector.
        float mod = dstart.length();
        float length = mod + startArrowLength + endArrowLength;
        dstart.normalize();
        if (line.startStyle != LineArrowStyle.ARROW_NONE) {
            Point3f startPoint = new Point3f((float) x, (float) y, (float) z);
            offsetPoint(startPoint, -startArrowLength + line.startFraction * length, dstart);
            addArrow(startPoint, dstart, (float) line.height, line.startArrowWidth, line.startArrowLength, line.lineWidth, line.startStyle);
        }

        if (line.endStyle != LineArrowStyle.ARROW_NONE) {
            Point3f endPoint = new Point3f((float) (x + dx), (float) (y + dy), (float) (z + dz));
            // dstart is reversed in place so the end arrow points back from the far end; this must
            // happen after the start arrow has used it.
            dstart.scale(-1);
            offsetPoint(endPoint, -endArrowLength + line.endFraction * length, dstart);
            addArrow(endPoint, dstart, (float) line.height, line.endArrowWidth, line.endArrowLength, line.lineWidth, line.endStyle);
        }
    }

    /**
     * Styles other than these two emit nothing, which matches the 0 that arrowHeadSize gives them.
     */
    private void addArrow(Point3f edge, Vector3f offsetTop, float height, float arrowWidth, float arrowLength, float lineWidth, LineArrowStyle style) {
        if (style == LineArrowStyle.ARROW_FILLED) {
            addFilledArrow(edge, offsetTop, height, arrowWidth, arrowLength, lineWidth);
        } else if (style == LineArrowStyle.ARROW_THIN) {
            addThinArrow(edge, offsetTop, height, arrowWidth, arrowLength, lineWidth);
        }
    }

    /**
     * Moves point in place by xLen times the vector; when the vector is a unit vector, xLen is a
     * distance.
     */
    private void offsetPoint(Tuple3f point, float xLen, Tuple3f offsetTop) {
        point.x += xLen * offsetTop.x;
        point.y += xLen * offsetTop.y;
        point.z += xLen * offsetTop.z;
    }

    /**
     * Builds a V of two arm bars, each reaching lineWidth to either side of a centerline from edge
     * to leftPoint or rightPoint. All ten strips are quads extruded from z 0 to height.
     */
    private void addThinArrow(Point3f edge, Vector3f offsetTop, float height, float arrowWidth, float arrowLength, float lineWidth) {
        // ax runs along the direction and ay runs sideways. For example, arrowWidth 2, arrowLength
        // 3 and lineWidth 1 put the arm ends 4 ahead of edge and 3 to each side.
        float ax = arrowWidth * 2 * lineWidth;
        float ay = arrowLength * lineWidth;
        // The direction turned 90 degrees in the xy plane, with its z component dropped.
        Vector3f offsetBase = new Vector3f(-offsetTop.y, offsetTop.x, 0);

        //Points: leftPoint is base, point is top
        Point3f leftPoint = new Point3f(edge);
        offsetPoint(leftPoint, ax, offsetTop);
        offsetPoint(leftPoint, ay, offsetBase);

        Point3f rightPoint = new Point3f(edge);
        offsetPoint(rightPoint, ax, offsetTop);
        offsetPoint(rightPoint, -ay, offsetBase);

        // Normals: right is left Normal, nRight is right normal

        Vector3f leftNormal = new Vector3f(leftPoint);
        leftNormal.sub(edge);
        leftNormal.normalize();

        Vector3f rightNormal = new Vector3f(rightPoint);
        rightNormal.sub(edge);
        rightNormal.normalize();

        //Side edge points
        Vector3f normal1 = new Vector3f(-leftNormal.y, leftNormal.x, 0);
        Point3f p11 = new Point3f(leftPoint);
        offsetPoint(p11, lineWidth, normal1);
        Point3f p12 = new Point3f(leftPoint);
        offsetPoint(p12, -lineWidth, normal1);

        Vector3f normal2 = new Vector3f(rightNormal.y, -rightNormal.x, 0);
        Point3f p21 = new Point3f(rightPoint);
        offsetPoint(p21, lineWidth, normal2);
        Point3f p22 = new Point3f(rightPoint);
        offsetPoint(p22, -lineWidth, normal2);

        // End strip points
        float arrowEndLength = 2 * lineWidth * arrowWidth / arrowLength;
        Point3f edgeStart = new Point3f(edge);
        offsetPoint(edgeStart, -arrowEndLength, offsetTop);

        Point3f edgeEnd = new Point3f(edge);
        offsetPoint(edgeEnd, arrowEndLength, offsetTop);


        //normal vector for top
        Vector3f normalTop = new Vector3f();
        // For a horizontal unit direction (a, b, 0) this gives (0, 0, 1), pointing up.
        normalTop.cross(offsetTop, offsetBase);

        // The first four strips are the arm side walls, and the negate flag turns the opposite
        // wall normals around.
        addVertexWithNormal(p11, 0, normal1, false);
        addVertexWithNormal(edgeStart, 0, normal1, false);
        addVertexWithNormal(p11, height, normal1, false);
        addVertexWithNormal(edgeStart, height, normal1, false);
        endStrip();

        addVertexWithNormal(edgeEnd, 0, normal1, true);
        addVertexWithNormal(p12, 0, normal1, true);
        addVertexWithNormal(edgeEnd, height, normal1, true);
        addVertexWithNormal(p12, height, normal1, true);
        endStrip();

        addVertexWithNormal(edgeStart, 0, normal2, false);
        addVertexWithNormal(p21, 0, normal2, false);
        addVertexWithNormal(edgeStart, height, normal2, false);
        addVertexWithNormal(p21, height, normal2, false);
        endStrip();

        addVertexWithNormal(p22, 0, normal2, true);
        addVertexWithNormal(edgeEnd, 0, normal2, true);
        addVertexWithNormal(p22, height, normal2, true);
        addVertexWithNormal(edgeEnd, height, normal2, true);
        endStrip();

        // The next four strips are tops at height and bottoms at zero, and the bottoms use the
        // negated top normal.
        addVertexWithNormal(p11, height, normalTop, false);
        addVertexWithNormal(edgeStart, height, normalTop, false);
        addVertexWithNormal(p12, height, normalTop, false);
        addVertexWithNormal(edgeEnd, height, normalTop, false);
        endStrip();

        addVertexWithNormal(p21, 0, normalTop, true);
        addVertexWithNormal(edgeStart, 0, normalTop, true);
        addVertexWithNormal(p22, 0, normalTop, true);
        addVertexWithNormal(edgeEnd, 0, normalTop, true);
        endStrip();

        addVertexWithNormal(edgeStart, 0, normalTop, true);
        addVertexWithNormal(p11, 0, normalTop, true);
        addVertexWithNormal(edgeEnd, 0, normalTop, true);
        addVertexWithNormal(p12, 0, normalTop, true);
        endStrip();

        addVertexWithNormal(edgeStart, height, normalTop, false);
        addVertexWithNormal(p21, height, normalTop, false);
        addVertexWithNormal(edgeEnd, height, normalTop, false);
        addVertexWithNormal(p22, height, normalTop, false);
        endStrip();

        // The last two strips cap the arm tips and use the arm directions as normals.
        addVertexWithNormal(p21, 0, rightNormal, false);
        addVertexWithNormal(p22, 0, rightNormal, false);
        addVertexWithNormal(p21, height, rightNormal, false);
        addVertexWithNormal(p22, height, rightNormal, false);
        endStrip();

        addVertexWithNormal(p12, 0, leftNormal, false);
        addVertexWithNormal(p11, 0, leftNormal, false);
        addVertexWithNormal(p12, height, leftNormal, false);
        addVertexWithNormal(p11, height, leftNormal, false);
        endStrip();
    }

    /**
     * Builds a solid triangular prism between edge, leftPoint and rightPoint in five strips,
     * placing the corners as addThinArrow does.
     */
    private void addFilledArrow(Point3f edge, Vector3f offsetTop, float height, float arrowWidth, float arrowLength, float lineWidth) {
        Point3f edgePbase = new Point3f(edge);
        edgePbase.z += height;

        float ax = arrowWidth * 2 * lineWidth;
        float ay = arrowLength * lineWidth;
        //Points leftPoint is base, point is top
        Vector3f offsetBase = new Vector3f(-offsetTop.y, offsetTop.x, 0);
        Point3f leftPoint = new Point3f(edge);
        offsetPoint(leftPoint, ax, offsetTop);
        offsetPoint(leftPoint, ay, offsetBase);

        Point3f rightPoint = new Point3f(edge);
        offsetPoint(rightPoint, ax, offsetTop);
        offsetPoint(rightPoint, -ay, offsetBase);

        // The side normals are the edge-to-corner vectors turned 90 degrees outward, and they are
        // not normalized.
        Vector3f leftNormal = new Vector3f(-(leftPoint.y - edge.y), (leftPoint.x - edge.x), 0);
        Vector3f rightNormal = new Vector3f((rightPoint.y - edge.y), -(rightPoint.x - edge.x), 0);

        //normal vector for top
        Vector3f normalTop = new Vector3f();
        normalTop.cross(offsetTop, offsetBase);
        addVertexWithNormal(leftPoint, 0, leftNormal, false);
        addVertexWithNormal(edge, 0, leftNormal, false);
        addVertexWithNormal(leftPoint, height, leftNormal, false);
        addVertexWithNormal(edge, height, leftNormal, false);
        endStrip();
        addVertexWithNormal(edge, 0, rightNormal, false);
        addVertexWithNormal(rightPoint, 0, rightNormal, false);
        addVertexWithNormal(edge, height, rightNormal, false);
        addVertexWithNormal(rightPoint, height, rightNormal, false);
        endStrip();
        // A triangle has only three corners, so edge is repeated as a fourth vertex to keep the
        // strip at the fixed four-vertex count.
        addVertexWithNormal(leftPoint, height, normalTop, false);
        addVertexWithNormal(edge, height, normalTop, false);
        addVertexWithNormal(rightPoint, height, normalTop, false);
        addVertexWithNormal(edge, height, normalTop, false);
        endStrip();
        addVertexWithNormal(edge, 0, normalTop, true);
        addVertexWithNormal(leftPoint, 0, normalTop, true);
        addVertexWithNormal(edge, 0, normalTop, true);
        addVertexWithNormal(rightPoint, 0, normalTop, true);
        endStrip();
        // The back wall across the base of the triangle faces along the arrow direction.
        addVertexWithNormal(rightPoint, 0, offsetTop, false);
        addVertexWithNormal(leftPoint, 0, offsetTop, false);
        addVertexWithNormal(rightPoint, height, offsetTop, false);
        addVertexWithNormal(leftPoint, height, offsetTop, false);
        endStrip();
    }

    private void updateTexture(ArrowLineParams state, TextureResolver texManager) {
        // instanceof is false for null, so a missing texture also clears texCoords.
        if (!(state.texture instanceof Texture)) {
            texCoords = null;
        } else {
            // The existing arrays are reused while the vertex count stays the same.
            if (texCoords == null || texCoords[0].length != vertexCount * 2) {
                texCoords = new float[2][];
                texCoords[0] = new float[vertexCount * 2];
                texCoords[1] = new float[vertexCount * 3];
            }

            TextureInfo ts = texManager.getTextureEntry((Texture) state.texture);
            GeometryUtil.fillStrokeGeometry(texCoords[0], texCoords[1], ts.strength, ts.shine, vertices, stripVertexCounts, usedStripCount);
        }
    }

    /**
     * Inherits the previous vertex's normal, so it cannot be the first vertex of a build.
     */
    private void addVertex(Point3f edge, float height) {
        addVertexWithNormal(edge, height, null, false);
    }

    private void addVertexWithNormal(Point3f edge, float height, Vector3f offset, boolean negate) {
        // There is no bounds check here, so totalStripCount must cover every strip actually
        // emitted.
        int idx = vertexIndex * 3;

        vertices[idx] = edge.x;
        vertices[idx + 1] = edge.y;
        vertices[idx + 2] = height + edge.z;

        if (offset != null) {
            normals[idx] = negate ? -offset.x : offset.x;
            normals[idx + 1] = negate ? -offset.y : offset.y;
            normals[idx + 2] = negate ? -offset.z : offset.z;
        } else {
            normals[idx] = normals[idx - 3];
            normals[idx + 1] = normals[idx - 2];
            normals[idx + 2] = normals[idx - 1];
        }

        vertexIndex++;
    }

    private void endStrip() {
        // Only counts the strip; stripVertexCounts already holds 4 for each strip, so exactly four
        // vertices must precede each call.
        usedStripCount++;
    }

    @Override
    public void updateNodeBoundsChanges(Object src) {
        if (src == null) return;


        if (src == stripArray) {
            // Passes only the filled prefix: vertexIndex vertices and usedStripCount strips.
            stripArray.setVertices(3, vertices, vertexIndex);
            stripArray.setStripCount(stripVertexCounts, usedStripCount);
        }
        super.updateNodeBoundsChanges(src);
    }

    @Override
    public void updateNodeDataChanges(Object src) {
        if (src == null) return;


        if (src == stripArray) {
            stripArray.setNormals(normals);
            // Without a texture, the inherited empty index and coordinate arrays are passed
            // instead.
            stripArray.setTextureCoordinates(texCoords != null ? texCoordIndices : emptyIndices, texCoords != null ? texCoords : emptyTexCoords);
        } else if (src == shape && shapeNode != null) {
            // Reapplies the shared appearance when the shape itself is the source of the change.
            shape.setAppearance(shapeNode.getAppearance());
        }

        super.updateNodeDataChanges(src);
    }
}
