/*
 * Builds an elliptical line ring and fill as scene-graph geometry from an arc render description.
 * buildFromArc sizes the arrays through ensureInnerBuffers and ensureOuterBuffers. buildArcSlices
 * then resets every count and walks the ellipse, writing each slice with emitWallQuads (the ring,
 * in the inner* fields) and emitFanTriangles (the fill wall in outer*, the caps in cap*), and
 * applyTextures scales the texture coordinates. The update callbacks match their source by
 * identity: the bounds pass copies vertices and strip counts, and the data pass copies normals,
 * texture coordinates and appearances.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.Utilities;
import com.miremex.engine.internal.scene.ArcRenderParams;
import com.miremex.engine.presentation.Texture;

import javax.vecmath.Vector3f;

import org.j3d.aviatrix3d.SceneGraphObject;
import org.j3d.aviatrix3d.Shape3D;
import org.j3d.aviatrix3d.TriangleFanArray;
import org.j3d.aviatrix3d.TriangleStripArray;

/**
 * Geometry builder for oval shapes: a line ring (top, bottom, outer and inner walls)
 * and a fill (side wall strip plus top and bottom cap fans), with vertex, normal and
 * texture coordinate buffers.
 */
class SectorMeshBase extends DeferredShapeNode {

    /**
     * Normal of the ring's top face; emitWallQuads negates it for the bottom face.
     */
    static final Vector3f UP = new Vector3f(0, 0, 1);

    // -- Line ring: top, bottom, outer wall and inner wall strips --
    Shape3D innerShape;
    /**
     * Up to four strips of equal length packed one after another (top, bottom, outer wall, inner
     * wall), each holding two vertices per slice.
     */
    TriangleStripArray innerStrip;
    float[] innerVertices;
    int[] innerStripCounts;
    float[] innerNormals;
    int innerVertexCount, innerStripCount;
    /**
     * When non-null, [0] holds a 2-float coordinate per vertex and [1] a 3-float one; null means
     * the ring is untextured.
     */
    float[][] innerTexCoords = null;

    // -- Fill: side wall strip and top/bottom cap fans --
    Shape3D outerShape;
    /**
     * A single strip pairing each rim point at height h with the same point at height zero.
     */
    TriangleStripArray outerStrip;
    float[] outerVertices;
    int[] outerStripCounts;
    float[] outerNormals;
    int outerVertexCount, outerStripCount;
    float[][] outerTexCoords = null;
    /**
     * The top fan uses vertices 0 to vCount with its center at 0; the bottom fan uses the next
     * vCount + 1 vertices, its center first.
     */
    Shape3D capShape;
    TriangleFanArray capFan;
    float[] capVertices;
    int[] capFanCounts;
    float[] capNormals;
    int capVertexCount, capFanCount;
    float[][] capTexCoords = null;

    // =========================================================================
    // Buffer allocation
    // =========================================================================

    final void ensureOuterBuffers(int capacity, int stripCount, int capCapacity, int fanCount, boolean needTexCoords) {
        // Arrays only grow. The first call creates the shape and geometry and attaches them under
        // this node. Later calls reallocate when the capacity rises and otherwise keep the old
        // arrays, which the next build overwrites. Example: capacity 34 gives 102 floats for
        // positions and 68 for 2D texture coordinates.
        int size = capacity * 3;
        int len2 = capacity * 2;

        if (outerShape == null) {
            outerShape = new Shape3D();
            outerStrip = new TriangleStripArray();
            outerVertices = new float[size];
            outerNormals = new float[size];
            // The count array is sized only on creation; later calls ignore the stripCount and
            // fanCount arguments.
            outerStripCounts = new int[stripCount];
            // The fill and caps take the appearance of appearanceHolder, while the ring in
            // ensureInnerBuffers takes that of shapeNode.
            if (appearanceHolder != null) outerShape.setAppearance(appearanceHolder.getAppearance());
            outerShape.setGeometry(outerStrip);
            addChildNode(outerShape);
        } else if (outerVertices.length < size) {
            outerVertices = new float[size];
            outerNormals = new float[size];
        }

        int capSize = capCapacity * 3;
        int capLen2 = capCapacity * 2;

        if (capShape == null) {
            capShape = new Shape3D();
            capFan = new TriangleFanArray();
            capVertices = new float[capSize];
            capNormals = new float[capSize];
            capFanCounts = new int[fanCount];
            if (appearanceHolder != null) capShape.setAppearance(appearanceHolder.getAppearance());
            capShape.setGeometry(capFan);
            addChildNode(capShape);
        } else if (capVertices.length < capSize) {
            capVertices = null;
            capVertices = new float[capSize];
            capNormals = null;
            capNormals = new float[capSize];
        }

        if (needTexCoords) {
            // Texture arrays are reallocated when too short for this capacity, and dropped when
            // there is no texture, which makes the data callback pass the empty placeholders.
            if (outerTexCoords == null || outerTexCoords[0].length < len2) {
                outerTexCoords = new float[][] { new float[len2], new float[size] };
            }
            if (capTexCoords == null || capTexCoords[0].length < capLen2) {
                capTexCoords = new float[][] { new float[capLen2], new float[capSize] };
            }
        } else {
            outerTexCoords = null;
            capTexCoords = null;
        }
    }

    /**
     * Follows the same growth rule as ensureOuterBuffers for the ring arrays; texture coordinates
     * exist only when needTexCoords is set.
     */
    final void ensureInnerBuffers(int capacity, int stripCount, boolean needTexCoords) {
        int size = capacity * 3;
        int len2 = capacity * 2;
        if (innerShape == null) {
            innerShape = new Shape3D();
            innerStrip = new TriangleStripArray();
            innerVertices = new float[size];
            innerNormals = new float[size];
            innerStripCounts = new int[stripCount];
            if (shapeNode != null) innerShape.setAppearance(shapeNode.getAppearance());
            innerShape.setGeometry(innerStrip);
            addChildNode(innerShape);
        } else if (innerVertices.length < size) {
            innerVertices = null;
            innerVertices = new float[size];
            innerNormals = null;
            innerNormals = new float[size];
        }
        if (needTexCoords) {
            if (innerTexCoords == null || innerTexCoords[0].length < len2) {
                innerTexCoords = new float[][] { new float[len2], new float[size] };
            }
        } else {
            innerTexCoords = null;
        }
    }

    @Override
    final void initShape() {
        // Marks the fill shapes as changed; the shape branches of updateNodeDataChanges are where
        // their appearances are set again.
        if (outerShape != null) notifyNodeChanged(outerShape);
        if (capShape != null) notifyNodeChanged(capShape);
    }

    @Override
    final void rebuildMesh() {
        // Only the ring shape is marked here; its appearance comes from shapeNode.
        if (innerShape != null) notifyNodeChanged(innerShape);
    }

    // =========================================================================
    // Arc mesh generation
    // =========================================================================

    /**
     * Allocates the buffers needed for the line ring and the fill, builds the mesh
     * and notifies the scene graph of the changed geometry.
     */
    void buildFromArc(ArcRenderParams arc, TextureResolver resolver) {
        if (arc.hasLine()) {
            int quadCount = arc.segmentCount;
            // The ring needs four strips of (segmentCount + 1) * 2 vertices each. Example: 16
            // segments give 136 vertices, 34 per strip.
            ensureInnerBuffers((quadCount + 1) * 8, 4, arc.lineColor instanceof Texture);
        } else {
            // With no line in this build, dropping the ring texture arrays keeps applyTextures
            // from scaling them and from casting lineColor.
            innerTexCoords = null;
        }
        if (arc.hasFill()) {
            int outerQuadCount = arc.segmentCount;
            // The fill needs one wall strip of (n + 1) * 2 vertices and two fans of n + 2 vertices
            // (a rim of n + 1 plus a center). For 16 segments that is 34 wall vertices and 36 cap
            // vertices.
            ensureOuterBuffers((outerQuadCount + 1) * 2, 1,
                    (outerQuadCount + 2) * 2, 2,
                    arc.fillColor instanceof Texture);
        }

        buildArcSlices(arc, resolver);

        // A ring or fill built earlier is still notified; because buildArcSlices has reset its
        // counts to zero, it now draws nothing.
        if (innerStrip != null) {
            notifyGeometryChanged(innerStrip);
            notifySceneChanged((SceneGraphObject) innerStrip);
        }
        if (outerStrip != null) {
            notifyGeometryChanged(outerStrip);
            notifySceneChanged((SceneGraphObject) outerStrip);
            // capFan is created together with outerStrip in ensureOuterBuffers, so it is non-null
            // here.
            notifyGeometryChanged(capFan);
            notifySceneChanged((SceneGraphObject) capFan);
        }
    }

    /**
     * Core builder. Walks the ellipse in segments and emits the line ring quads
     * (offset inwards and outwards by half the line width) and the fill wall and fans.
     */
    private void buildArcSlices(ArcRenderParams arc, TextureResolver resolver) {
        // Counts restart at zero on every build. The emit methods add to the vertex counts, and
        // the strip and fan counts set at the end decide which parts are drawn.
        innerVertexCount = 0;
        innerStripCount = 0;

        outerVertexCount = 0;
        outerStripCount = 0;

        capVertexCount = 0;
        capFanCount = 0;

        boolean bOuterWall = arc.hasLine();
        boolean bCaps = arc.hasFill();

        if (!bOuterWall && !bCaps) return;

        float h = (float) arc.height;
        int qCount = arc.segmentCount;
        int vCount = qCount + 1;

        // The ring has a hole only when half the line width is less than both radii
        double halfWidth = arc.halfLineWidth;
        double xQ = arc.radiusX;
        double yQ = arc.radiusY;
        double xQ2 = xQ * xQ;
        double yQ2 = yQ * yQ;
        // Example: radii 10 and 4 with half width 5 are not hollow, so the inner edge collapses to
        // the center, and with a line present the ring alone covers the fill.
        boolean hollow = (xQ > halfWidth) && (yQ > halfWidth);
        // A ring without a hole already covers the fill
        if (bOuterWall && !hollow) bCaps = false;

        // Centers of the top and bottom cap fans
        if (bCaps) {
            // The top fan center sits at vertex 0 and the bottom fan center at vertex vCount + 1,
            // just after the top rim of vCount points.
            capVertices[0] = 0; capVertices[1] = 0; capVertices[2] = h;
            capNormals[0] = 0; capNormals[1] = 0; capNormals[2] = 1;
            capVertexCount++;

            int idx4 = (vCount + 1) * 3;
            capVertices[idx4] = 0; capVertices[idx4 + 1] = 0; capVertices[idx4 + 2] = 0;
            capNormals[idx4] = 0; capNormals[idx4 + 1] = 0; capNormals[idx4 + 2] = -1;
            capVertexCount++;

            if (capTexCoords != null) {
                int ti = (vCount + 1) * 2;
                capTexCoords[0][ti] = 0; capTexCoords[0][ti+1] = 0;
                // Cap centers map to the texture origin; in the 3-float set the top center gets
                // (1, 0, 0) and the bottom center (-1, 0, 0), as their rim vertices do.
                capTexCoords[0][0] = 0; capTexCoords[0][1] = 0;
                int tn = (vCount + 1) * 3;
                capTexCoords[1][0] = 1; capTexCoords[1][1] = 0; capTexCoords[1][2] = 0;
                capTexCoords[1][tn] = -1; capTexCoords[1][tn+1] = 0; capTexCoords[1][tn+2] = 0;
            }
        }

        // Points where the inner edge crosses the axes, used when an inner point
        // offset from the ellipse ends up in the wrong quadrant
        double innerXEllipse = (yQ2 - halfWidth * halfWidth) * (xQ2 - yQ2);
        // For a circle the product under the root is zero, so the fallback applies: radius 10 with
        // half width 1 gives 9.
        double innerXRoot = innerXEllipse > 0 ? Math.sqrt(innerXEllipse) / yQ : xQ - halfWidth;
        double innerYEllipse = (xQ2 - halfWidth * halfWidth) * (yQ2 - xQ2);
        double innerYRoot = innerYEllipse > 0 ? Math.sqrt(innerYEllipse) / xQ : yQ - halfWidth;

        // prevInner* track the inner edge, prevOuter* the outer edge
        double prevInnerX = 0, prevInnerY = 0;
        double prevOuterX = 0, prevOuterY = 0;
        float textureU = 0, textureU2 = 0;
        int slice;
        for (slice = 0; slice < qCount; slice++) {
            // The angle runs from 0 up to just below 2*pi; the closing slice after the loop
            // repeats angle 0.
            double angle = 2 * Math.PI * slice / qCount;
            double ca = Math.cos(angle), sa = Math.sin(angle);
            double xPrev = xQ * ca, yPrev = yQ * sa;
            // (yQ² x, xQ² y) is the gradient direction of the ellipse at (x, y), so after
            // normalizing, xStyr and yStyr form the unit outward normal. Example: a circle of
            // radius 10 at angle 0 gives point (10, 0) and normal (1, 0); with half width 1 the
            // inner point is (9, 0) and the outer point (11, 0).
            double xPrev2 = yQ2 * xPrev, yPrev2 = xQ2 * yPrev;
            double len = Utilities.getLength(xPrev2, yPrev2);
            double xStyr = xPrev2 / len, yStyr = yPrev2 / len;
            double xOffset = xStyr * halfWidth, yOffset = yStyr * halfWidth;

            float xInCurrent, yInCurrent;
            if (bOuterWall) {
                if (hollow) {
                    double offsetX = xPrev - xOffset, offsetY = yPrev - yOffset;
                    xInCurrent = (float) offsetX; yInCurrent = (float) offsetY;
                    // If subtracting the offset pushed the inner point across the x axis, it is
                    // snapped onto that axis at innerXRoot; the next check does the same for the y
                    // axis using innerYRoot.
                    if (yPrev > 0 != (yInCurrent > 0)) {
                        yInCurrent = 0;
                        xInCurrent = (float) (Math.signum(xPrev) * innerXRoot);
                    }
                    if (xPrev > 0 != (xInCurrent > 0)) {
                        xInCurrent = 0;
                        yInCurrent = (float) (Math.signum(yPrev) * innerYRoot);
                    }
                    // textureU is the running length of the inner-edge polyline, used as u for the
                    // inner ring wall and for the fill wall.
                    if (innerTexCoords != null || outerTexCoords != null) textureU += Utilities.getLength(xInCurrent - prevInnerX, yInCurrent - prevInnerY);
                } else {
                    // Without a hole every inner vertex is the center, so the top and bottom faces
                    // become triangles meeting at the origin.
                    xInCurrent = 0; yInCurrent = 0;
                }

                // Outer vertex
                float xOutCurrent = (float) (xPrev + xOffset);
                float yOutCurrent = (float) (yPrev + yOffset);
                // textureU2 is the same running length along the outer edge and serves as u for
                // the outer ring wall.
                if (innerTexCoords != null) textureU2 += Utilities.getLength(xOutCurrent - prevOuterX, yOutCurrent - prevOuterY);
                emitWallQuads(xInCurrent, yInCurrent, xOutCurrent, yOutCurrent, 0, h, UP, (float) xStyr, (float) yStyr, hollow, slice, vCount, textureU, textureU2);
                prevOuterX = xOutCurrent; prevOuterY = yOutCurrent;
            } else {
                // With no line, the fill rim lies on the ellipse itself.
                xInCurrent = (float) xPrev; yInCurrent = (float) yPrev;
                if (outerTexCoords != null) textureU += Utilities.getLength(xInCurrent - prevInnerX, yInCurrent - prevInnerY);
            }

            if (bCaps) {
                // With a line, the fill rim is the line's inner edge, so the fill stops where the
                // ring begins.
                emitFanTriangles(xInCurrent, yInCurrent, h, (float) xStyr, (float) yStyr, slice, vCount, textureU);
            }
            prevInnerX = xInCurrent; prevInnerY = yInCurrent;
        }

        // Closing slice at angle 0
        float xInLast = bOuterWall ? (hollow ? (float) (xQ - halfWidth) : 0) : (float) xQ;
        // Texture u from previous inner vertex to this one
        if (outerTexCoords != null || innerTexCoords != null) {
            // Adds the last edge, from the previous vertex to the closing one, to each running
            // length.
            textureU += Utilities.getLength(xInLast - prevInnerX, 0 - prevInnerY);
            if (innerTexCoords != null) textureU2 += Utilities.getLength(xQ + halfWidth - prevOuterX, 0 - prevOuterY);
        }

        if (bOuterWall) {
            // The closing slice uses index qCount and the exact angle-0 values with normal (1, 0),
            // so each strip ends on a copy of its first vertex and the ring closes.
            emitWallQuads(xInLast, 0, (float) (xQ + halfWidth), 0, 0, h, UP, 1, 0, hollow, slice, vCount, textureU, textureU2);
        }
        if (bCaps) {
            emitFanTriangles(xInLast, 0, h, 1, 0, slice, vCount, textureU);
        }

        // Each strip holds two vertices per slice, the closing slice included: for 16 segments, 17
        // * 2 = 34.
        int totalQuadVerts = vCount * 2;

        // Ring: top, bottom and outer wall strips, plus the inner wall strip when hollow
        if (bOuterWall) {
            innerStripCounts[0] = totalQuadVerts;
            innerStripCounts[1] = totalQuadVerts;
            innerStripCounts[2] = totalQuadVerts;
            if (hollow) innerStripCounts[3] = innerStripCounts[2];
            // Without a hole the inner wall is never emitted, so only three strips are drawn.
            innerStripCount = hollow ? 4 : 3;
        }

        // Fill: one side wall strip and two fans, each with its center point
        if (bCaps) {
            outerStripCounts[0] = totalQuadVerts;
            outerStripCount = 1;

            // Each fan has its center plus vCount rim points: 34 / 2 + 1 = 18 for 16 segments.
            capFanCounts[0] = totalQuadVerts / 2 + 1;
            capFanCounts[1] = totalQuadVerts / 2 + 1;
            capFanCount = 2;
        }

        applyTextures(arc, resolver);
    }

    final void applyTextures(ArcRenderParams arc, TextureResolver resolver) {
        // Scales the generated texture coordinates by the factors of the texture
        if (innerTexCoords != null) {
            // During buildFromArc innerTexCoords is non-null only when lineColor is a Texture,
            // because only then does ensureInnerBuffers allocate it; the cast relies on this.
            TextureInfo entry = resolver.getTextureEntry((Texture) arc.lineColor);
            scaleTexCoords(innerTexCoords[0], entry.strength, entry.shine);
        }
        if (outerTexCoords != null && capTexCoords != null) {
            TextureInfo entry = resolver.getTextureEntry((Texture) arc.fillColor);
            scaleTexCoords(outerTexCoords[0], entry.strength, entry.shine);
            scaleTexCoords(capTexCoords[0], entry.strength, entry.shine);
        }
    }

    private void scaleTexCoords(float[] texCoords, float strength, float shine) {
        // Every pair is scaled, u by strength and v by shine, including the unused tail of an
        // array longer than this build needs.
        for (int t = 0; t < texCoords.length; t += 2) {
            texCoords[t] *= strength;
            texCoords[t + 1] *= shine;
        }
    }

    /**
     * Writes slice qIndex of the ring: two vertices into each of the top, bottom and outer wall
     * strips, plus the inner wall when needInnerReverse is set, and adds them to innerVertexCount.
     */
    final void emitWallQuads(float xIn, float yIn, float xOut, float yOut, float zBot, float zTop,
                              Vector3f up, float radialX, float radialY, boolean needInnerReverse,
                              int qIndex, int vertCount, float u1, float u2) {
        // Top face
        float[] texCoords = innerTexCoords != null ? innerTexCoords[0] : null;
        float[] texNormals = innerTexCoords != null ? innerTexCoords[1] : null;
        // Ring strip k starts at vertex k * nQuadVerts, and slice q writes vertices 2q and 2q + 1
        // of each strip. Example: with vertCount 5, slice 2 writes vertices 4–5, 14–15, 24–25 and
        // 34–35.
        int nQuadVerts = vertCount * 2;
        int vertPos = qIndex * 6;
        innerVertices[vertPos] = xIn; innerNormals[vertPos++] = up.x;
        innerVertices[vertPos] = yIn; innerNormals[vertPos++] = up.y;
        innerVertices[vertPos] = zTop; innerNormals[vertPos++] = up.z;
        innerVertices[vertPos] = xOut; innerNormals[vertPos++] = up.x;
        innerVertices[vertPos] = yOut; innerNormals[vertPos++] = up.y;
        innerVertices[vertPos] = zTop; innerNormals[vertPos++] = up.z;
        innerVertexCount += 2;
        if (texCoords != null) {
            int texPos = qIndex * 4;
            // Top faces use the x, y position as texture coordinates; the bottom face uses -x, y.
            texCoords[texPos++] = xIn; texCoords[texPos++] = yIn;
            texCoords[texPos++] = xOut; texCoords[texPos++] = yOut;
            int tnPos = qIndex * 6;
            texNormals[tnPos++] = 1; texNormals[tnPos++] = 0; texNormals[tnPos++] = 0;
            texNormals[tnPos++] = 1; texNormals[tnPos++] = 0; texNormals[tnPos++] = 0;
        }

        // Bottom face (reversed order)
        vertPos = (qIndex * 2 + nQuadVerts) * 3;
        // Bottom vertices go outer then inner, the reverse of the top, which flips the strip's
        // triangle winding so the face points down.
        innerVertices[vertPos] = xOut; innerNormals[vertPos++] = -up.x;
        innerVertices[vertPos] = yOut; innerNormals[vertPos++] = -up.y;
        innerVertices[vertPos] = zBot; innerNormals[vertPos++] = -up.z;
        innerVertices[vertPos] = xIn; innerNormals[vertPos++] = -up.x;
        innerVertices[vertPos] = yIn; innerNormals[vertPos++] = -up.y;
        innerVertices[vertPos] = zBot; innerNormals[vertPos++] = -up.z;
        innerVertexCount += 2;
        if (texCoords != null) {
            int texPos = (qIndex * 2 + nQuadVerts) * 2;
            texCoords[texPos++] = -xOut; texCoords[texPos++] = yOut;
            texCoords[texPos++] = -xIn; texCoords[texPos++] = yIn;
            int tnPos = (qIndex * 2 + nQuadVerts) * 3;
            texNormals[tnPos++] = -1; texNormals[tnPos++] = 0; texNormals[tnPos++] = 0;
            texNormals[tnPos++] = -1; texNormals[tnPos++] = 0; texNormals[tnPos++] = 0;
        }

        // Outer wall quad
        vertPos = (qIndex * 2 + 2 * nQuadVerts) * 3;
        innerVertices[vertPos] = xOut; innerNormals[vertPos++] = radialX;
        innerVertices[vertPos] = yOut; innerNormals[vertPos++] = radialY;
        innerVertices[vertPos] = zTop; innerNormals[vertPos++] = 0;
        innerVertices[vertPos] = xOut; innerNormals[vertPos++] = radialX;
        innerVertices[vertPos] = yOut; innerNormals[vertPos++] = radialY;
        innerVertices[vertPos] = zBot; innerNormals[vertPos++] = 0;
        innerVertexCount += 2;
        if (texCoords != null) {
            // Walls take u from the running edge length and v from the height.
            int texPos = (qIndex * 2 + 2 * nQuadVerts) * 2;
            texCoords[texPos++] = u2; texCoords[texPos++] = zTop;
            texCoords[texPos++] = u2; texCoords[texPos++] = zBot;
            int tnPos = (qIndex * 2 + 2 * nQuadVerts) * 3;
            texNormals[tnPos++] = 0; texNormals[tnPos++] = 0; texNormals[tnPos++] = 1;
            texNormals[tnPos++] = 0; texNormals[tnPos++] = 0; texNormals[tnPos++] = 1;
        }

        // Inner wall quad, only when the ring has a hole
        if (needInnerReverse) {
            // The inner wall lists bottom before top, the reverse of the outer wall, and negates
            // the radial normal so it faces the hole.
            vertPos = (qIndex * 2 + 3 * nQuadVerts) * 3;
            innerVertices[vertPos] = xIn; innerNormals[vertPos++] = -radialX;
            innerVertices[vertPos] = yIn; innerNormals[vertPos++] = -radialY;
            innerVertices[vertPos] = zBot; innerNormals[vertPos++] = 0;
            innerVertices[vertPos] = xIn; innerNormals[vertPos++] = -radialX;
            innerVertices[vertPos] = yIn; innerNormals[vertPos++] = -radialY;
            innerVertices[vertPos] = zTop; innerNormals[vertPos++] = 0;
            innerVertexCount += 2;
            if (texCoords != null) {
                int texPos = (qIndex * 2 + 3 * nQuadVerts) * 2;
                texCoords[texPos++] = u1; texCoords[texPos++] = zBot;
                texCoords[texPos++] = u1; texCoords[texPos++] = zTop;
                int tnPos = (qIndex * 2 + 3 * nQuadVerts) * 3;
                texNormals[tnPos++] = 0; texNormals[tnPos++] = 0; texNormals[tnPos++] = -1;
                texNormals[tnPos++] = 0; texNormals[tnPos++] = 0; texNormals[tnPos++] = -1;
            }
        }
    }

    /**
     * Writes slice qIndex of the fill: two side-wall vertices at heights z and 0 with the radial
     * normal, one top rim vertex at qIndex + 1, and one bottom rim vertex counted back from the
     * end of the cap arrays.
     */
    final void emitFanTriangles(float x, float y, float z, float radialX, float radialY,
                                 int qIndex, int vertCount, float u) {
        // Side wall vertices of the fill
        int vertPos = qIndex * 6;
        outerVertices[vertPos] = x; outerNormals[vertPos++] = radialX;
        outerVertices[vertPos] = y; outerNormals[vertPos++] = radialY;
        outerVertices[vertPos] = z; outerNormals[vertPos++] = 0;
        outerVertices[vertPos] = x; outerNormals[vertPos++] = radialX;
        outerVertices[vertPos] = y; outerNormals[vertPos++] = radialY;
        outerVertices[vertPos] = 0; outerNormals[vertPos++] = 0;
        outerVertexCount += 2;
        if (outerTexCoords != null) {
            float[] texCoords = outerTexCoords[0];
            float[] texNormals = outerTexCoords[1];
            int texPos = qIndex * 4;
            texCoords[texPos++] = u; texCoords[texPos++] = z;
            texCoords[texPos++] = u; texCoords[texPos++] = 0;
            int tnPos = qIndex * 6;
            texNormals[tnPos++] = 0; texNormals[tnPos++] = 0; texNormals[tnPos++] = 1;
            texNormals[tnPos++] = 0; texNormals[tnPos++] = 0; texNormals[tnPos++] = 1;
        }

        // Top cap fan vertex
        vertPos = (qIndex + 1) * 3;
        // Slice q lands at vertex q + 1, after the top center; the closing slice lands at vCount.
        capVertices[vertPos] = x; capNormals[vertPos++] = 0;
        capVertices[vertPos] = y; capNormals[vertPos++] = 0;
        capVertices[vertPos] = z; capNormals[vertPos++] = 1;
        capVertexCount++;
        if (capTexCoords != null) {
            float[] texCoords = capTexCoords[0];
            float[] texNormals = capTexCoords[1];
            int texPos = (qIndex + 1) * 2;
            texCoords[texPos++] = x; texCoords[texPos++] = y;
            int tnPos = (qIndex + 1) * 3;
            texNormals[tnPos++] = 1; texNormals[tnPos++] = 0; texNormals[tnPos++] = 0;
        }

        // Bottom cap fan vertex, stored in reverse order
        vertPos = ((vertCount + 1) * 2 - 1 - qIndex) * 3;
        // Example: vertCount 5 puts slice 0 at vertex 11 and the closing slice 4 at vertex 7. The
        // bottom rim thus runs in reverse after its center at 6, which flips the fan's winding to
        // face down.
        capVertices[vertPos] = x; capNormals[vertPos++] = 0;
        capVertices[vertPos] = y; capNormals[vertPos++] = 0;
        capVertices[vertPos] = 0; capNormals[vertPos++] = -1;
        capVertexCount++;
        if (capTexCoords != null) {
            float[] texCoords = capTexCoords[0];
            float[] texNormals = capTexCoords[1];
            int texPos = ((vertCount + 1) * 2 - 1 - qIndex) * 2;
            texCoords[texPos++] = -x; texCoords[texPos++] = y;
            int tnPos = ((vertCount + 1) * 2 - 1 - qIndex) * 3;
            texNormals[tnPos++] = -1; texNormals[tnPos++] = 0; texNormals[tnPos++] = 0;
        }
    }

    // =========================================================================
    // Scene graph update callbacks
    // =========================================================================

    @Override
    public final void updateNodeBoundsChanges(Object src) {
        // A null source returns before the superclass sees it. This pass sets the vertices and
        // strip counts of the matching geometry; normals and texture data follow in
        // updateNodeDataChanges.
        if (src == null) return;
        if (src == innerStrip) {
            innerStrip.setVertices(3, innerVertices, innerVertexCount);
            innerStrip.setStripCount(innerStripCounts, innerStripCount);
        } else if (src == outerStrip) {
            outerStrip.setVertices(3, outerVertices, outerVertexCount);
            outerStrip.setStripCount(outerStripCounts, outerStripCount);
        } else if (src == capFan) {
            capFan.setVertices(3, capVertices, capVertexCount);
            capFan.setFanCount(capFanCounts, capFanCount);
        }
        super.updateNodeBoundsChanges(src);
    }

    @Override
    public final void updateNodeDataChanges(Object src) {
        if (src == null) return;
        if (src == innerStrip) {
            innerStrip.setNormals(innerNormals);
            // With no texture arrays the empty placeholders are passed, so coordinates from an
            // earlier textured build are replaced.
            innerStrip.setTextureCoordinates(innerTexCoords != null ? texCoordIndices : emptyIndices, innerTexCoords != null ? innerTexCoords : emptyTexCoords);
        } else if (src == outerStrip) {
            outerStrip.setNormals(outerNormals);
            outerStrip.setTextureCoordinates(outerTexCoords != null ? texCoordIndices : emptyIndices, outerTexCoords != null ? outerTexCoords : emptyTexCoords);
        } else if (src == capFan) {
            capFan.setNormals(capNormals);
            capFan.setTextureCoordinates(capTexCoords != null ? texCoordIndices : emptyIndices, capTexCoords != null ? capTexCoords : emptyTexCoords);
        } else if (src == innerShape) {
            // For a shape source the appearance is applied again: the ring takes it from
            // shapeNode, and the fill and caps from appearanceHolder.
            if (shapeNode != null) innerShape.setAppearance(shapeNode.getAppearance());
        } else if (src == outerShape) {
            if (appearanceHolder != null) outerShape.setAppearance(appearanceHolder.getAppearance());
        } else if (src == capShape) {
            if (appearanceHolder != null) capShape.setAppearance(appearanceHolder.getAppearance());
        }
        super.updateNodeDataChanges(src);
    }
}
