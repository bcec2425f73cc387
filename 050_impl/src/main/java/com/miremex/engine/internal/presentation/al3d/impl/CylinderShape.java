/*
 * Builds and refreshes the geometry of an elliptical ring or filled elliptic cylinder on the
 * Aviatrix3D scene graph. buildGeometry first sizes the shared arrays through ensureBodyCapacity
 * and ensureCapacities. buildRing then walks the ellipse, filling the wall strips via addWallQuads
 * and the cap side strip and fans via addTopQuad, and applyTextures scales the texture
 * coordinates. Finally it requests bounds and data callbacks: updateNodeBoundsChanges hands
 * vertices and strip or fan counts to the geometry, and updateNodeDataChanges hands over normals,
 * texture coordinates and appearances, so the arrays and counters must be filled before those
 * callbacks run.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.Utilities;
import com.miremex.engine.internal.geometry.SectorSpec;
import com.miremex.engine.presentation.Texture;

import javax.vecmath.Vector3f;

import org.j3d.aviatrix3d.SceneGraphObject;
import org.j3d.aviatrix3d.Shape3D;
import org.j3d.aviatrix3d.TriangleFanArray;
import org.j3d.aviatrix3d.TriangleStripArray;

class CylinderShape extends MeshBase {

    /**
     * Face normal for the wall top strip; addWallQuads negates it for the wall bottom strip.
     */
    final static Vector3f NORMAL_Z = new Vector3f(0, 0, 1);

    /**
     * Holds bodyStrip; created once by ensureBodyCapacity and attached with attachNode.
     */
    private Shape3D bodyShape;

    // triangle strip for body
    TriangleStripArray bodyStrip;
    /**
     * Three floats per vertex in four consecutive strips of 2 * rimPoints vertices each: top face,
     * bottom face, outer side, inner side; for 16 segments that is 136 vertices, 408 floats.
     */
    float[] bodyVertices;
    /**
     * Four entries of 2 * rimPoints each; only the first bodyStripLength reach the geometry.
     */
    int[] bodyStripCounts;
    /**
     * Parallel to bodyVertices, same slot for the same vertex.
     */
    float[] bodyNormals;
    /**
     * Vertices written so far and strips in use (3 without a hole, 4 with one); both are reset at
     * the start of buildRing.
     */
    int bodyVertexCount, bodyStripLength;
    /**
     * Null when the wall fill is not a Texture; otherwise [0] holds two coordinates per vertex and
     * [1] three values per vertex, in the vertex order of bodyVertices.
     */
    float[][] bodyTexCoords = null;

    //================ filled shape: side strip and cap fans ===================
    private Shape3D topShape;

    // triangle strip for the side of the filled shape
    TriangleStripArray topStrip;
    /**
     * Side strip of the filled shape: each rim point appears at height z and again at zero, three
     * floats per vertex.
     */
    float[] topVertices;
    int[] topStripCounts;
    float[] topNormals;
    /**
     * topStripCount is 1 once caps are built.
     */
    int topVertexCount, topStripCount;
    /**
     * Null unless the cap fill is a Texture; same [0]/[1] layout as bodyTexCoords.
     */
    float[][] topTexCoords = null;

    private Shape3D fanShape;

    // triangle fan array for bottom and top surfaces
    TriangleFanArray fan;
    /**
     * Vertex 0 is the top center, 1..rimPoints the top rim, rimPoints + 1 the bottom center and
     * the rest the bottom rim in reverse, 2 * (rimPoints + 1) vertices in all.
     */
    float[] fanVertices;
    int[] fanCounts;
    float[] fanNormals;
    /**
     * fanCount is 2 (top and bottom) once caps are built, each fan holding rimPoints + 1 vertices.
     */
    int fanVertexCount, fanCount;
    float[][] fanTexCoords = null;

    /**
     * Fills every wall and cap array for one sector; the arrays must already be sized by
     * buildGeometry for the same segment count, since indices are computed from it without checks.
     * Counters are reset first so a rebuild overwrites the previous data; with neither walls nor
     * caps every count stays zero.
     */
    private void buildRing(SectorSpec sector, TextureCache textureCache) {
        bodyVertexCount = 0;
        bodyStripLength = 0;
        topVertexCount = 0;
        topStripCount = 0;
        fanVertexCount = 0;
        fanCount = 0;

        boolean hasWalls = sector.hasWalls();
        boolean hasCaps = sector.hasCaps();
        if (!hasWalls && !hasCaps) {
            return;
        }

        // Walls and caps span z from 0 up to the sector height.
        float z = (float) sector.height;
        int facets = sector.segments;
        // the first rim point is repeated at the end to close the ring
        int rimPoints = facets + 1;
        double innerRadius = sector.halfWallWidth;
        double ellipse1st = sector.radiusX;
        double ellipse2nd = sector.radiusY;
        double ellipse1st2 = ellipse1st * ellipse1st;
        double ellipse2nd2 = ellipse2nd * ellipse2nd;

        // A hole exists only when both radii exceed the half wall width; without it the inner rim
        // collapses to the origin, so the wall top and bottom strips become filled discs and no
        // inner side is drawn.
        boolean hole = (ellipse1st > innerRadius) && (ellipse2nd > innerRadius);
        if (hasWalls) {
            // With walls, caps are built only when there is a hole, and they then sit on the inner
            // rim.
            hasCaps &= hole;
        }

        if (hasCaps) {
            // Float offset of the bottom center, which is fan vertex rimPoints + 1.
            int bottomCenter = (rimPoints + 1) * 3;
            // top center
            fanVertices[1] = fanVertices[0] = 0;
            fanVertices[2] = z;
            fanNormals[1] = fanNormals[0] = 0;
            fanNormals[2] = 1;
            fanVertexCount += 1;
            // bottom center
            fanVertices[bottomCenter + 2] = fanVertices[bottomCenter + 1] = fanVertices[bottomCenter] = 0;
            fanNormals[bottomCenter + 1] = fanNormals[bottomCenter] = 0;
            fanNormals[bottomCenter + 2] = -1;
            fanVertexCount += 1;

            if (null != fanTexCoords) {
                // Same bottom-center vertex at two coordinates per vertex; fanTexCoords[1] keeps
                // three per vertex and so reuses bottomCenter.
                int bottomCenterTex = (rimPoints + 1) << 1;
                fanTexCoords[0][bottomCenterTex + 1] = fanTexCoords[0][bottomCenterTex] = fanTexCoords[0][1] = fanTexCoords[0][0] = 0;
                fanTexCoords[1][0] = 1;
                fanTexCoords[1][bottomCenter] = -1;
                fanTexCoords[1][bottomCenter + 2] = fanTexCoords[1][bottomCenter + 1] = fanTexCoords[1][2] = fanTexCoords[1][1] = 0;
            }
        }

        // if we have an ellipse-inscribed rectangle, that size will be used in texture coordinates
        double xMax = ((ellipse2nd2 - innerRadius * innerRadius) * (ellipse1st2 - ellipse2nd2) > 0) ?
                Math.sqrt((ellipse2nd2 - innerRadius * innerRadius) * (ellipse1st2 - ellipse2nd2)) / ellipse2nd :
                (ellipse1st - innerRadius);
        // xMax and yMax replace the inner point's coordinate when it crosses an axis; each takes
        // the square-root form only when its product is positive, else radius minus half width.
        // Example a=5, b=3, r=1: xMax = sqrt(8*16)/3 ≈ 3.77, while yMax's product 24*(-16) is
        // negative, so yMax = 3-1 = 2.
        double yMax = ((ellipse1st2 - innerRadius * innerRadius) * (ellipse2nd2 - ellipse1st2) > 0) ?
                Math.sqrt((ellipse1st2 - innerRadius * innerRadius) * (ellipse2nd2 - ellipse1st2)) / ellipse1st :
                (ellipse2nd - innerRadius);

        // Previous inner (or rim) and outer points; chord lengths from them add up in yaround1
        // (inner) and yaround (outer), which become the u coordinate of the side textures.
        double yPrevious = 0;
        double xPrevious = 0;
        double xOuterPrevious = 0;
        double yOuterPrevious = 0;
        float yaround1 = 0;
        float yaround = 0;

        int p;
        // Writes rim slots 0..facets-1 at equal angle steps; the closing point at angle 0 goes in
        // after the loop, using the final p, which equals facets.
        for (p = 0; p < facets; p++) {
            double rad = p * (2 * Math.PI) / facets;

            double x = ellipse1st * Math.cos(rad);
            double y = ellipse2nd * Math.sin(rad);

            // direction of the ellipse normal at (x, y)
            double x2 = ellipse2nd2 * x;
            // (b²x, a²y) is the gradient of x²/a² + y²/b², the outward normal; inner and outer
            // points are offset by ±r along it. For a=5, b=3 at angle 0 it normalises to (1, 0),
            // giving inner x 4 and outer x 6.
            double y2 = ellipse1st2 * y;

            double lengthN = Utilities.getLength(x2, y2);
            double Nx = x2 / lengthN;
            double Ny = y2 / lengthN;

            double x3 = Nx * innerRadius;
            double y3 = Ny * innerRadius;

            float x1;
            float y1;
            if (hasWalls) {
                if (hole) {
                    x1 = (float) (x - x3);
                    y1 = (float) (y - y3);

                    // if we've crossed the hole plane,
                    // get reflection edge coordinate as prescribed by ellipse
                    if ((y > 0) != (y1 > 0)) {
                        // The offset pushed the inner point across the x axis, so it is pinned on
                        // that axis at ±xMax, taking the sign of the rim point.
                        y1 = 0;
                        x1 = (float) (Math.signum(x) * xMax);
                    }
                    // Same test for the y axis with ±yMax; it sees x1 after any pinning above.
                    if ((x > 0) != (x1 > 0)) {
                        x1 = 0;
                        y1 = (float) (Math.signum(y) * yMax);
                    }

                    // Inner perimeter is summed only when some texture will use it.
                    if (null != bodyTexCoords || null != topTexCoords) {
                        yaround1 += Utilities.getLength(x1 - xPrevious, y1 - yPrevious);
                    }
                } else {
                    // Without a hole every inner point is the origin.
                    x1 = y1 = 0;
                }

                float x1a = (float) (x + x3);
                float y1a = (float) (y + y3);

                // u texture coordinate depends on perimeter progress
                if (null != bodyTexCoords) {
                    yaround += Utilities.getLength(x1a - xOuterPrevious, y1a - yOuterPrevious);
                }

                // hole is passed as doubleSide, so the inner side strip is written only when a
                // hole exists.
                addWallQuads(x1, y1, x1a, y1a, 0, z, NORMAL_Z, (float) Nx, (float) Ny, hole, p, rimPoints, yaround1, yaround);

                xOuterPrevious = x1a;
                yOuterPrevious = y1a;
            } else {
                // Without walls the cap follows the ellipse itself.
                x1 = (float) x;
                y1 = (float) y;

                // u texture coordinate depends on perimeter progress
                if (null != topTexCoords) {
                    yaround1 += Utilities.getLength(x1 - xPrevious, y1 - yPrevious);
                }
            }

            if (hasCaps) {
                // The cap rim is the inner wall point when walls exist.
                addTopQuad(x1, y1, z, (float) Nx, (float) Ny, p, rimPoints, yaround1);
            }

            xPrevious = x1;
            yPrevious = y1;
        }

        // close the ring at angle 0
        float topU = hasWalls ? (hole ? (float) (ellipse1st - innerRadius) : 0) : (float) ellipse1st;
        // topU is the inner or rim x at angle 0: a - r with a hole, 0 for walls without one, a
        // when there are no walls; the matching outer point is a + r.
        if (null != topTexCoords || null != bodyTexCoords) {
            yaround1 += Utilities.getLength(topU - xPrevious, 0 - yPrevious);
            if (null != bodyTexCoords) {
                yaround += Utilities.getLength((ellipse1st + innerRadius) - xOuterPrevious, 0 - yOuterPrevious);
            }
        }

        if (hasWalls) {
            // Closing pair at slot p = facets repeats the first point so every strip closes; (1,
            // 0) is the normal at angle 0.
            addWallQuads(topU, 0, (float) (ellipse1st + innerRadius), 0, 0, z, NORMAL_Z, 1, 0, hole, p, rimPoints, yaround1, yaround);
        }

        if (hasCaps) {
            addTopQuad(topU, 0, z, 1, 0, p, rimPoints, yaround1);
        }

        // strip and fan counts
        if (hasWalls) {
            // Each wall strip has two vertices per rim point, 34 for 16 segments.
            bodyStripCounts[2] = bodyStripCounts[1] = bodyStripCounts[0] = rimPoints << 1;
            if (hole) {
                bodyStripCounts[3] = bodyStripCounts[2];
            }
            bodyStripLength = hole ? 4 : 3;
        }

        if (hasCaps) {
            topStripCounts[0] = rimPoints << 1;
            topStripCount = 1;
            // Each fan holds its center plus every rim point.
            fanCounts[0] = fanCounts[1] = rimPoints + 1;
            fanCount = 2;
        }

        // Scaling comes last, after every raw coordinate is written.
        applyTextures(sector, textureCache);
    }

    /**
     * Scales the accumulated texture coordinates of the wall and cap textures
     */
    final void applyTextures(SectorSpec sector, TextureCache textureCache) {
        // Coordinates are written in model units (positions and perimeter lengths) and multiplied
        // in place, so a second call without a rebuild would scale them twice. Only the [0] sets
        // are touched, and cap coordinates are scaled only when both cap sets exist.
        if (null != bodyTexCoords && sector.hasWalls()) {
            TextureSet textureSet = textureCache.getTexture((Texture) sector.wallFill);
            scaleTexCoords(bodyTexCoords[0], textureSet.scaleU, textureSet.scaleV);
        }
        if (null != topTexCoords && null != fanTexCoords) {
            TextureSet textureSet = textureCache.getTexture((Texture) sector.capFill);
            scaleTexCoords(topTexCoords[0], textureSet.scaleU, textureSet.scaleV);
            scaleTexCoords(fanTexCoords[0], textureSet.scaleU, textureSet.scaleV);
        }
    }

    private static void scaleTexCoords(float[] texCoords, float scaleU, float scaleV) {
        // Walks u, v pairs over the whole array, including slots beyond the vertices in use.
        for (int i = 0; i < texCoords.length; i += 2) {
            texCoords[i] *= scaleU;
            texCoords[i+1] *= scaleV;
        }
    }

    /**
     * Adds a wall segment
     * x1, y1 - inner point, x2, y2 - outer point
     * minZ, maxZ - bottom and top of the segment
     * doubleSide - also add the inner side wall
     */
    final void addWallQuads(float x1, float y1, float x2, float y2, float minZ, float maxZ,
                            Vector3f normal, float nx, float ny, boolean doubleSide,
                            int p, int facets, float yaround1, float yaround) {
        // facets here is rimPoints, so o1 = 2 * rimPoints is one strip's vertex count; the four
        // strips start at vertex 0, o1, 2*o1 and 3*o1, and slot p writes its pair at 2*p within
        // each. Example rimPoints 17, p 3: vertices 6-7, 40-41, 74-75 and 108-109.
        int o1, o2;
        int k;
        float[] texCoords = null != bodyTexCoords ? bodyTexCoords[0] : null;
        // Second texture set, three values per vertex, indexed like bodyNormals.
        float[] normals = null != bodyTexCoords ? bodyTexCoords[1] : null;

        // Top face strip: inner then outer point at maxZ, both with the given face normal.
        k = 6 * p;
        bodyVertices[k] = x1;
        bodyNormals[k++] = normal.x;
        bodyVertices[k] = y1;
        bodyNormals[k++] = normal.y;
        bodyVertices[k] = maxZ;
        bodyNormals[k++] = normal.z;
        bodyVertices[k] = x2;
        bodyNormals[k++] = normal.x;
        bodyVertices[k] = y2;
        bodyNormals[k++] = normal.y;
        bodyVertices[k] = maxZ;
        bodyNormals[k] = normal.z;
        bodyVertexCount += 2;

        if (null != texCoords) {
            // Top face texture is planar: u and v are the point's x and y.
            k = p << 2;
            texCoords[k++] = x1;
            texCoords[k++] = y1;
            texCoords[k++] = x2;
            texCoords[k] = y2;
            k = 6 * p;
            normals[k++] = 1;
            normals[k++] = 0;
            normals[k++] = 0;
            normals[k++] = 1;
            normals[k++] = 0;
            normals[k] = 0;
        }

        o1 = facets << 1;
        // Bottom face at minZ lists outer before inner, the reverse of the top, which flips the
        // strip's winding to match the negated normal.
        k = (2 * p + o1) * 3;
        bodyVertices[k] = x2;
        bodyNormals[k++] = -normal.x;
        bodyVertices[k] = y2;
        bodyNormals[k++] = -normal.y;
        bodyVertices[k] = minZ;
        bodyNormals[k++] = -normal.z;
        bodyVertices[k] = x1;
        bodyNormals[k++] = -normal.x;
        bodyVertices[k] = y1;
        bodyNormals[k++] = -normal.y;
        bodyVertices[k] = minZ;
        bodyNormals[k] = -normal.z;
        bodyVertexCount += 2;

        if (null != texCoords) {
            // x is negated, mirroring the top face mapping.
            k = (2 * p + o1) << 1;
            texCoords[k++] = -x2;
            texCoords[k++] = y2;
            texCoords[k++] = -x1;
            texCoords[k] = y1;
            k = (2 * p + o1) * 3;
            normals[k++] = -1;
            normals[k++] = 0;
            normals[k++] = 0;
            normals[k++] = -1;
            normals[k++] = 0;
            normals[k] = 0;
        }

        o2 = o1 << 1;
        // Outer side strip: the outer point at top then bottom, with the outward ellipse normal
        // and zero z.
        k = (2 * p + o2) * 3;
        bodyVertices[k] = x2;
        bodyNormals[k++] = nx;
        bodyVertices[k] = y2;
        bodyNormals[k++] = ny;
        bodyVertices[k] = maxZ;
        bodyNormals[k++] = 0;
        bodyVertices[k] = x2;
        bodyNormals[k++] = nx;
        bodyVertices[k] = y2;
        bodyNormals[k++] = ny;
        bodyVertices[k] = minZ;
        bodyNormals[k] = 0;
        bodyVertexCount += 2;

        if (null != texCoords) {
            k = (2 * p + o2) << 1;
            // u is the outer perimeter length so far, v the height.
            texCoords[k++] = yaround;
            texCoords[k++] = maxZ;
            texCoords[k++] = yaround;
            texCoords[k] = minZ;
            k = (2 * p + o2) * 3;
            normals[k++] = 0;
            normals[k++] = 0;
            normals[k++] = 1;
            normals[k++] = 0;
            normals[k++] = 0;
            normals[k] = 1;
        }

        if (doubleSide) {
            // inner side wall
            k = (2 * p + 3 * o1) * 3;
            bodyVertices[k] = x1;
            bodyNormals[k++] = -nx;
            bodyVertices[k] = y1;
            bodyNormals[k++] = -ny;
            bodyVertices[k] = minZ;
            bodyNormals[k++] = 0;
            bodyVertices[k] = x1;
            bodyNormals[k++] = -nx;
            bodyVertices[k] = y1;
            bodyNormals[k++] = -ny;
            bodyVertices[k] = maxZ;
            bodyNormals[k] = 0;
            bodyVertexCount += 2;

            if (null != texCoords) {
                k = (2 * p + 3 * o1) << 1;
                texCoords[k++] = yaround1;
                texCoords[k++] = minZ;
                texCoords[k++] = yaround1;
                texCoords[k] = maxZ;
                k = (2 * p + 3 * o1) * 3;
                normals[k++] = 0;
                normals[k++] = 0;
                normals[k++] = -1;
                normals[k++] = 0;
                normals[k++] = 0;
                normals[k] = -1;
            }
        }
    }

    /**
     * Adds a rim point to the side strip and to the top and bottom fans
     */
    final void addTopQuad(float x, float y, float z, float nx, float ny, int p, int facets, float topV) {
        // facets is rimPoints here. Writes the side strip pair at slot p (top at z, bottom at 0),
        // the top fan vertex at 1 + p after the center, and the bottom fan vertex counted back
        // from the last slot.
        int k;

        k = 6 * p;
        topVertices[k] = x;
        topNormals[k++] = nx;
        topVertices[k] = y;
        topNormals[k++] = ny;
        topVertices[k] = z;
        topNormals[k++] = 0;
        topVertices[k] = x;
        topNormals[k++] = nx;
        topVertices[k] = y;
        topNormals[k++] = ny;
        topVertices[k] = 0;
        topNormals[k] = 0;
        topVertexCount += 2;

        if (null != topTexCoords) {
            // Side texture: u is the inner perimeter length topV, v the height.
            k = p << 2;
            topTexCoords[0][k++] = topV;
            topTexCoords[0][k++] = z;
            topTexCoords[0][k++] = topV;
            topTexCoords[0][k] = 0;
            k = 6 * p;
            topTexCoords[1][k++] = 0;
            topTexCoords[1][k++] = 0;
            topTexCoords[1][k++] = 1;
            topTexCoords[1][k++] = 0;
            topTexCoords[1][k++] = 0;
            topTexCoords[1][k] = 1;
        }

        k = 3 * (1 + p);
        fanVertices[k] = x;
        fanNormals[k++] = 0;
        fanVertices[k] = y;
        fanNormals[k++] = 0;
        fanVertices[k] = z;
        fanNormals[k] = 1;
        fanVertexCount += 1;

        if (null != fanTexCoords) {
            k = (p + 1) << 1;
            fanTexCoords[0][k++] = x;
            fanTexCoords[0][k] = y;
            k = 3 * (p + 1);
            fanTexCoords[1][k++] = 1;
            fanTexCoords[1][k++] = 0;
            fanTexCoords[1][k] = 0;
        }

        // bottom fan is filled in reverse order
        k = 3 * ((facets + 1) * 2 - 1 - p);
        // The index is 2 * rimPoints + 1 - p, so p 0 lands on the last vertex and the closing p =
        // rimPoints - 1 right after the bottom center; for rimPoints 17, p 0 gives 35 and p 16
        // gives 19. The reversed order flips the fan's winding so the bottom faces down.
        fanVertices[k] = x;
        fanNormals[k++] = 0;
        fanVertices[k] = y;
        fanNormals[k++] = 0;
        fanVertices[k] = 0;
        fanNormals[k] = -1;
        fanVertexCount += 1;

        if (null != fanTexCoords) {
            k = ((facets + 1) * 2 - 1 - p) << 1;
            // x negated, as on the wall bottom face.
            fanTexCoords[0][k++] = -x;
            fanTexCoords[0][k] = y;
            k = 3 * ((facets + 1) * 2 - 1 - p);
            fanTexCoords[1][k++] = -1;
            fanTexCoords[1][k++] = 0;
            fanTexCoords[1][k] = 0;
        }
    }


    /**
     * ensures enough space for vertices, normals and textures in top and fan shapes
     * @param topVertexCount - number of vertices in the side strip
     * @param topStripCount - size of topStripCounts array
     * @param fanVertexCount - number of vertices in both fans
     * @param fanCount - size of fanCounts array
     * @param hasTextures - true if shape will use textures
     * Arrays that are too small are recreated.
     */
    final void ensureCapacities(int topVertexCount, int topStripCount, int fanVertexCount, int fanCount, boolean hasTextures) {
        // The first call creates the shapes, geometry and count arrays and attaches them; later
        // calls only grow the vertex and normal arrays, never shrink them, and keep the count
        // arrays, whose sizes buildGeometry passes as 1 and 2. Example 16 segments: 34 side
        // vertices (102 floats) and 36 fan vertices (108 floats).
        int vertexAccomodationSize = topVertexCount * 3;
        int texCoordsAccomodationSize = topVertexCount << 1;

        // create side strip shape
        if (null == topShape) {
            topShape = new Shape3D();
            topStrip = new TriangleStripArray();
            topVertices = new float[vertexAccomodationSize];
            topNormals = new float[vertexAccomodationSize];
            topStripCounts = new int[topStripCount];
            if (null != capAppearance) {
                topShape.setAppearance(capAppearance.getAppearance());
            }
            topShape.setGeometry(topStrip);
            attachNode(topShape);
        } else {
            // Normals are sized with vertices, so checking one array covers both.
            if (topVertices.length < vertexAccomodationSize) {
                topVertices = null;
                topVertices = new float[vertexAccomodationSize];
                topNormals = null;
                topNormals = new float[vertexAccomodationSize];
            }
        }

        int fanVertexSize = fanVertexCount * 3;
        int fanTexCoordsSize = fanVertexCount << 1;

        // create cap fan shape
        if (null == fanShape) {
            fanShape = new Shape3D();
            fan = new TriangleFanArray();
            fanVertices = new float[fanVertexSize];
            fanNormals = new float[fanVertexSize];
            fanCounts = new int[fanCount];
            if (null != capAppearance) {
                fanShape.setAppearance(capAppearance.getAppearance());
            }
            fanShape.setGeometry(fan);
            attachNode(fanShape);
        } else {
            if (fanVertices.length < fanVertexSize) {
                fanVertices = null;
                fanVertices = new float[fanVertexSize];
                fanNormals = null;
                fanNormals = new float[fanVertexSize];
            }
        }

        // deal with textures
        if (hasTextures) {
            // Recreated only when missing or too small; a larger array from an earlier build is
            // reused.
            if (null == topTexCoords || topTexCoords[0].length < texCoordsAccomodationSize) {
                topTexCoords = new float[2][]; // 0 is texture coords, 1 is normal texture coords
                topTexCoords[0] = new float[texCoordsAccomodationSize];
                topTexCoords[1] = new float[vertexAccomodationSize];
            }
            if (null == fanTexCoords || fanTexCoords[0].length < fanTexCoordsSize) {
                fanTexCoords = new float[2][]; // 0 is texture coords, 1 is normal texture coords
                fanTexCoords[0] = new float[fanTexCoordsSize];
                fanTexCoords[1] = new float[fanVertexSize];
            }
        } else {
            // Null sets make updateNodeDataChanges fall back to defaultFormat and
            // defaultTexCoords.
            topTexCoords = null;
            fanTexCoords = null;
        }
    }

    /**
     * ensures enough space for vertices, normals and textures in body shape
     * @param totalVerticesCount - total number of vertices for single strip
     * @param sidesStripCountsLength - size of bodyStripCounts array
     * @param hasTextures - true if shape will use textures
     * Arrays that are too small are recreated.
     */
    final void ensureBodyCapacity(int totalVerticesCount, int sidesStripCountsLength, boolean hasTextures) {
        // Same create-once, grow-only scheme as ensureCapacities, for the wall strips.
        int vertexAccomodationSize = totalVerticesCount * 3;
        int texCoordsAccomodationSize = totalVerticesCount << 1;

        if (null == bodyShape) {
            bodyShape = new Shape3D();
            bodyStrip = new TriangleStripArray();
            bodyVertices = new float[vertexAccomodationSize];
            bodyNormals = new float[vertexAccomodationSize];
            bodyStripCounts = new int[sidesStripCountsLength];
            if (null != wallAppearance) {
                bodyShape.setAppearance(wallAppearance.getAppearance());
            }
            bodyShape.setGeometry(bodyStrip);
            attachNode(bodyShape);
        } else {
            if (bodyVertices.length < vertexAccomodationSize) {
                bodyVertices = null;
                bodyVertices = new float[vertexAccomodationSize];
                bodyNormals = null;
                bodyNormals = new float[vertexAccomodationSize];
            }
        }

        if (hasTextures) {
            if (null == bodyTexCoords || bodyTexCoords[0].length < texCoordsAccomodationSize) {
                bodyTexCoords = new float[2][]; // 0 is texture coords, 1 is normal texture coords
                bodyTexCoords[0] = new float[texCoordsAccomodationSize];
                bodyTexCoords[1] = new float[vertexAccomodationSize];
            }
        } else {
            bodyTexCoords = null;
        }
    }

    @Override
    final void removeTopShapes() {
        if (null != topShape) {
            // Only requests a bounds callback for each existing cap shape; shape sources match
            // none of the branches in updateNodeBoundsChanges, so the base class handles them.
            notifyBoundsChanged(topShape);
        }
        if (null != fanShape) {
            notifyBoundsChanged(fanShape);
        }
    }

    @Override
    final void removeBodyShape() {
        if (null != bodyShape) {
            notifyBoundsChanged(bodyShape);
        }
    }

    void buildGeometry(SectorSpec sector, TextureCache textureCache) {
        // Arrays are sized before buildRing, which writes without bounds checks.
        if (sector.hasWalls()) {
            // Eight vertices per rim point (four strips of two); caps need two per rim point in
            // the side strip and 2 * (rimPoints + 1) in the fans.
            ensureBodyCapacity((sector.segments + 1) << 3, 4, sector.wallFill instanceof Texture);
        }
        if (sector.hasCaps()) {
            ensureCapacities((sector.segments + 1) << 1, 1, (sector.segments + 2) << 1, 2, sector.capFill instanceof Texture);
        }
        buildRing(sector, textureCache);
        if (null != bodyStrip) {
            // The bounds callback loads vertices and counts; the data callback loads normals and
            // texture coordinates.
            notifyGeometryBounds(bodyStrip);
            notifyDataChanged((SceneGraphObject) bodyStrip);
        }
        // fan is created together with topStrip, so it is non-null here.
        if (null != topStrip) {
            notifyGeometryBounds(topStrip);
            notifyDataChanged((SceneGraphObject) topStrip);

            notifyGeometryBounds(fan);
            notifyDataChanged((SceneGraphObject) fan);
        }
    }

    @Override
    public final void updateNodeBoundsChanges(Object src) {
        if (null == src) {
            return;
        }
        // Counts limit what the geometry reads, since the arrays may be larger than the current
        // data.
        if (src == bodyStrip) {
            bodyStrip.setVertices(3, bodyVertices, bodyVertexCount);
            bodyStrip.setStripCount(bodyStripCounts, bodyStripLength);
        } else if (src == topStrip) {
            topStrip.setVertices(3, topVertices, topVertexCount);
            topStrip.setStripCount(topStripCounts, topStripCount);
        } else if (src == fan) {
            fan.setVertices(3, fanVertices, fanVertexCount);
            fan.setFanCount(fanCounts, fanCount);
        }
        super.updateNodeBoundsChanges(src);
    }

    @Override
    public final void updateNodeDataChanges(Object src) {
        if (null == src) {
            return;
        }
        if (src == bodyStrip) {
            bodyStrip.setNormals(bodyNormals);
            bodyStrip.setTextureCoordinates(null != bodyTexCoords ? texFormat : defaultFormat,
                    null != bodyTexCoords ? bodyTexCoords : defaultTexCoords);
        } else if (src == topStrip) {
            topStrip.setNormals(topNormals);
            topStrip.setTextureCoordinates(null != topTexCoords ? texFormat : defaultFormat,
                    null != topTexCoords ? topTexCoords : defaultTexCoords);
        } else if (src == fan) {
            fan.setNormals(fanNormals);
            fan.setTextureCoordinates(null != fanTexCoords ? texFormat : defaultFormat,
                    null != fanTexCoords ? fanTexCoords : defaultTexCoords);
        } else if (src == bodyShape) {
            // Reapplies the current appearance, so a later change to wallAppearance or
            // capAppearance takes effect on this callback.
            if (null != wallAppearance) {
                bodyShape.setAppearance(wallAppearance.getAppearance());
            }
        } else if (src == topShape) {
            if (null != capAppearance) {
                topShape.setAppearance(capAppearance.getAppearance());
            }
        } else if (src == fanShape) {
            if (null != capAppearance) {
                fanShape.setAppearance(capAppearance.getAppearance());
            }
        }
        super.updateNodeDataChanges(src);
    }
}
