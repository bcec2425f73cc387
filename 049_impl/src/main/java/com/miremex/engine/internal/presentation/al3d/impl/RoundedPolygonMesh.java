package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.Utilities;
import com.miremex.engine.internal.y.PolygonParams;
import com.miremex.engine.presentation.Texture;

import java.awt.geom.Line2D;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.j3d.aviatrix3d.SceneGraphObject;
import org.j3d.aviatrix3d.Shape3D;
import org.j3d.aviatrix3d.TriangleFanArray;
import org.j3d.aviatrix3d.TriangleStripArray;

/** Generates side strips and cap fans for a polygonal shape. */
class RoundedPolygonMesh extends DeferredShapeNode {

  /** Shape holding the side geometry. */
  private Shape3D sideShape;
  /** Side geometry. */
  private TriangleStripArray sideStrips;
  /** Side geometry vertex coordinates array. */
  private float[] sideCoords;
  /** Side geometry vertex normals array. */
  private float[] sideNormals;
  /** Side geometry texture coordinates. */
  private float[][] sideTexCoords = null;
  /** Length of each strip in side vertex array. */
  private int[] sideStripCounts;
  /** Number of vertices in side vertex array. */
  private int sideVertexCount;
  /** Number of finished strips. */
  private int sideStripIndex;
  /** Current length of the strip. */
  private int sideRunLength;

  /** Shape holding the cap geometry. */
  private Shape3D capShape;
  /** Cap geometry. */
  private TriangleFanArray capFans;
  /** Cap geometry vertex coordinates array. */
  private float[] capCoords;
  /** Cap geometry vertex normals array. */
  private float[] capNormals;
  /** Cap geometry texture coordinates. */
  private float[][] capTexCoords = null;
  /** Length of each fan in cap vertex array. */
  private int[] capFanCounts;
  /** Number of vertices in cap vertex array. */
  private int capVertexCount;
  /** Number of finished fans. */
  private int capFanIndex;
  /** Current length of the fan. */
  private int capRunLength;
  /** Temporary outline vertices used for triangulation. */
  private OutlineVertex[] outlineVertices;

  /** Whether the cap outline is usable for triangulation. */
  private boolean geometryValid;


  /** Notifies about a change of the cap shape. */
  @Override
  void initShape() {
    if (capShape != null) {
      notifyNodeChanged(capShape);
    }
  }


  // geometry generation methods

  /** Notifies about a change of the side shape. */
  @Override
  void rebuildMesh() {
    if (sideShape != null) {
      notifyNodeChanged(sideShape);
    }
  }


  /** Regenerates geometry and texture coordinates and notifies about the changes. */
  void rebuild(PolygonParams params, TextureResolver cache) {
    // Shapes and their arrays must exist before fillSide, which reads the current array lengths.
    // Geometry must come before textures, which are derived from the coordinates and strip counts.
    if (params.hasSide()) {
      createSide();
    }
    if (params.hasCap()) {
      createCap();
    }
    // generate side and cap geometry
    fillSide(params);
    updateTextures(params, cache);
    // notify changes
    if (sideStrips != null) {
      notifyGeometryChanged(sideStrips);
      notifySceneChanged((SceneGraphObject) sideStrips);
    }
    if (capFans != null) {
      notifyGeometryChanged(capFans);
      notifySceneChanged((SceneGraphObject) capFans);
    }
  }

  /** Create shape for filled side. */
  private void createSide() {
    if (sideShape == null) {
      sideShape = new Shape3D();
      sideStrips = new TriangleStripArray();
      sideCoords = new float[0];
      sideNormals = new float[0];
      sideStripCounts = new int[0];
      if (shapeNode != null) {
        sideShape.setAppearance(shapeNode.getAppearance());
      }
      sideShape.setGeometry(sideStrips);
      addChildNode(sideShape);
    }
  }

  /** Create shape for filled cap. */
  private void createCap() {
    if (capShape == null) {
      capShape = new Shape3D();
      capFans = new TriangleFanArray();
      capCoords = new float[0];
      capNormals = new float[0];
      capFanCounts = new int[0];
      outlineVertices = new OutlineVertex[0];
      if (appearanceHolder != null) {
        capShape.setAppearance(appearanceHolder.getAppearance());
      }
      capShape.setGeometry(capFans);
      addChildNode(capShape);
    }
  }


  /** Generates side geometry and, when there is a cap, its outline and triangulation. */
  private void fillSide(PolygonParams params) {
    // reinitialize array sizes
    sideVertexCount = sideStripIndex = 0;
    capVertexCount = capFanIndex = 0;
    // the cap outline is needed only when there is a cap
    geometryValid = params.hasCap();
    // geometryValid starts from hasCap. It is cleared later by corner offsets that do not fit or
    // by a self-crossing outline, and it gates all cap work.
    if (geometryValid) {
      // reinitialize scratch data used for temporary outline
      int contourSize = (int) Math.ceil(params.count * 2);
      if (outlineVertices.length < contourSize) {
        outlineVertices = new OutlineVertex[contourSize];
      }
    }
    // side
    OutlineVertex[] contour = geometryValid ? outlineVertices : null;
    // ccw matters only for the cap outline. Without a cap there is no contour, so the fixed true
    // is never read.
    boolean ccw = geometryValid ? isCounterClockwise(params.xs, params.ys, params.count) : true;
    int contourSize = 0;
    // With a side but neither a radius nor a height, buildSideStrips returns 0, so isSimplePolygon
    // rejects the outline and no cap is generated.
    if (params.hasSide()) {
      contourSize = buildSideStrips(params, contour, ccw);
      // check if generated contour, includes segments shifted by radius, is a simple polygon
      geometryValid &= isSimplePolygon(contour, contourSize);
    } else if (geometryValid) {
      // cap without side - outline is the polygon itself
      contourSize = fillOutlineVertices(params, contour, ccw);
      geometryValid &= isSimplePolygon(contour, contourSize);
    }
    // update cap
    if (geometryValid) {
      // vertices of the side rectangles (with height) and of the fans
      int capSize = (params.height > 0 ? contourSize * 4 : 0) + contourSize * 3 * 2;
      // make sure coordinates array is big enough
      if (capCoords.length < capSize * 3) {
        // Arrays only grow and are reused. For example, contourSize 5 with a positive height needs
        // 5 * 4 + 5 * 3 * 2 = 50 vertices, which is 150 floats.
        capCoords = null;  // cleanup memory before allocating the new one
        capCoords = new float[capSize * 3];
      }
      if (capNormals.length < capSize * 3) {
        capNormals = null;  // cleanup memory before allocating the new one
        capNormals = new float[capSize * 3];
      }
      if (capFanCounts.length < contourSize * 3) {
        capFanCounts = null;  // cleanup memory before allocating the new one
        capFanCounts = new int[contourSize * (params.height > 0 ? 3 : 2)];
      }
      // link contour, triangulate
      OutlineVertex capVertex = linkOutline(contour, contourSize, ccw);
      triangulateCap(capVertex, (float)params.height);
    }
  }

  /** Generates side strips and fills the cap outline; returns the number of outline vertices. */
  private int buildSideStrips(PolygonParams params, OutlineVertex contour[], boolean ccw) {
    // make sure coordinate array is large enough
    int sizeVertex = countSideVertices(params);
    int sizeIndex = countSideIndices(params);
    if (sideCoords.length < sizeVertex * 3) {
      sideCoords = null;  // cleanup memory before allocation
      sideCoords = new float[sizeVertex * 3];
    }
    if (sideNormals.length < sizeVertex * 3) {
      sideNormals = null;  // cleanup memory before allocation
      sideNormals = new float[sizeVertex * 3];
    }
    if (sideStripCounts.length < sizeIndex) {
      sideStripCounts = null;  // cleanup memory before allocation
      sideStripCounts = new int[sizeIndex];
    }
    // generate strips for side
    sideRunLength = 0;
    // flags to avoid frequent radius and height checks
    boolean rounded = params.cornerRadius > 0;
    float height = (float) params.height;
    boolean hasHeight = height > 0;
    // Without edges, or with neither a radius nor a height, no side geometry is generated and the
    // outline is empty.
    if (params.edgeCount != 0 && (rounded || hasHeight)) {
      Point3f ipt0 = new Point3f();
      Point3f ipt1 = new Point3f();
      Point3f prev0 = new Point3f();
      Point3f prev1 = new Point3f();
      Point3f ppt0 = new Point3f();
      Point3f ppt1 = new Point3f();
      Point3f pt0 = new Point3f();
      Point3f pt1 = new Point3f();
      Vector3f prev0n = new Vector3f();
      Vector3f prev1n = new Vector3f();
      Vector3f pt0n = new Vector3f();
      Vector3f pt1n = new Vector3f();
      Vector3f norm1 = new Vector3f();
      // add first edge
      int pa = nextDistinctIndex(params, 0);
      int oa = 0;
      int otype;
      boolean ostraight;
      // A closed contour enters its first edge through the corner at the end of the last edge.
      // prev0, prev1 and their normals therefore already hold the offsets past that corner.
      if (params.closed) {
        // start from the corner at the end of the last edge that has a length
        int pz = params.edgeCount - 1;
        while (pz > 0 && nextDistinctIndex(params, pz) != pz) {
          pz--;
        }
        addCornerNormals(params, pz, ipt0, ipt1, null, null);
        otype = addCornerGeometry(params, pz, ipt0, ipt1, ppt0, ppt1, prev0, prev1, prev0n, prev1n);
        ostraight = isStraightCorner(params, pz);
      } else {
        addCornerNormals(params, pa, ipt0, ipt1, prev0n, prev1n);
        prev0.set(ipt0);
        prev1.set(ipt1);
        otype = CORNER_STRAIGHT;
        ostraight = true;
      }
      // close the start of an open contour
      if (!params.closed && rounded && hasHeight) {
        // The normal of this end face points back along the first edge, away from the contour.
        addEdgeStrip(params, pa, (pa + 1) % params.count, prev0, prev1, norm1);
      }
      // Index of the last edge; the loop ends after handling it.
      int opposite = params.edgeCount - 1;
      // corner points at the start and at the end of the current edge
      Point3f cpt0 = new Point3f();
      Point3f cpt1 = new Point3f();
      while (true) {
        int pb = (pa + 1) % params.count;
        int pc = nextDistinctIndex(params, pb);
        if (pc != pb) {
          if (pc > opposite) {
            // Skipping repeated points stepped past the last edge, so this edge is the last one (on
            // a closed contour it ends at the first point), or there is none left.
            if (pa > opposite) {
              return oa;
            }
            pc %= params.count;
            opposite = pa;
          }
          double l01 = params.zs[pa];
          double l13 = params.zs[pc];
        }
        int type = addCornerGeometry(params, pa, ipt0, ipt1, ppt0, ppt1, pt0, pt1, pt0n, pt1n);
        boolean straight = isStraightCorner(params, pa);
        cpt0.set((float) params.xs[pa], (float) params.ys[pa], (float) params.zs[pa]);
        cpt1.set((float) params.xs[pc], (float) params.ys[pc], (float) params.zs[pc]);
        // height
        if (hasHeight) {
          // both borders of the edge
          addPointWithNormal(prev0, prev1n);
          addPointAtHeight(prev0, height);
          addPoint(ppt0);
          addPointAtHeight(ppt0, height);
          endStrip();
          emitSideVertex(prev1, height, prev1n, true);
          addPoint(prev1);
          addPointAtHeight(ppt1, height);
          addPoint(ppt1);
          endStrip();
          // connection to the next edge
          switch (type) {
            case CORNER_SMOOTH:
            case CORNER_COLLINEAR:
              if (rounded) {
                addEdgeStrip(params, pc, pa, ppt1, ppt0, norm1);
              }
              break;
            case CORNER_LEFT:
              emitSideVertex(ppt1, height, prev1n, true);
              addPoint(ppt1);
              emitSideVertex(pt1, height, pt1n, true);
              addPoint(pt1);
              endStrip();
              break;
            case CORNER_RIGHT:
              addPointWithNormal(ppt0, prev1n);
              addPointAtHeight(ppt0, height);
              addPointWithNormal(pt0, pt1n);
              addPointAtHeight(pt0, height);
              endStrip();
              break;
            default:
              break;
          }
        }
        // radius
        if (rounded) {
          // top band of the edge
          if (ostraight || (otype != CORNER_LEFT && otype != CORNER_RIGHT)) {
            addPointAtHeightWithNormal(prev0, height, prev0n);
            addPointAtHeight(prev1, height);
            addPointAtHeight(ppt0, height);
            addPointAtHeight(ppt1, height);
          } else {
            // previous corner is not straight - start from the corner point
            addPointAtHeightWithNormal(cpt0, height, prev0n);
            addPointAtHeight(prev1, height);
            addPointAtHeight(prev0, height);
            addPointAtHeight(ppt1, height);
            addPointAtHeight(ppt0, height);
          }
          // end of the band, depending on corner type
          if (type == CORNER_LEFT || type == CORNER_RIGHT) {
            if (straight) {
              addPointAtHeight(type == CORNER_LEFT ? pt1 : pt0, height);
            } else {
              addPointAtHeight(cpt1, height);
            }
          }
          endStrip();
          // bottom band of the edge, normals reversed
          if (ostraight || (otype != CORNER_LEFT && otype != CORNER_RIGHT)) {
            // The bottom band uses the same vertices at zero height with the borders swapped and
            // the normal flipped, so it faces the other way.
            addPointWithFlippedNormal(prev1, prev0n, true);
            addPoint(prev0);
            addPoint(ppt1);
            addPoint(ppt0);
          } else {
            addPointWithFlippedNormal(cpt0, prev0n, true);
            addPoint(prev0);
            addPoint(prev1);
            addPoint(ppt0);
            addPoint(ppt1);
          }
          // end of the band, depending on corner type
          if (type == CORNER_LEFT || type == CORNER_RIGHT) {
            if (straight) {
              addPoint(type == CORNER_LEFT ? pt1 : pt0);
            } else {
              addPoint(cpt1);
            }
          }
          endStrip();
          // triangles filling the corner, top and bottom
          if (!straight && (type == CORNER_LEFT || type == CORNER_RIGHT)) {
            norm1.set(prev0n);
            norm1.add(pt0n);
            norm1.normalize();
            addPointAtHeightWithNormal(ppt0, height, prev0n);
            addPointAtHeightWithNormal(cpt1, height, norm1);
            addPointAtHeightWithNormal(pt0, height, pt0n);
            endStrip();
            addPointAtHeightWithNormal(cpt1, height, norm1);
            addPointAtHeightWithNormal(ppt1, height, prev0n);
            addPointAtHeightWithNormal(pt1, height, pt0n);
            endStrip();
            addPointWithFlippedNormal(cpt1, norm1, true);
            addPointWithFlippedNormal(ppt0, prev0n, true);
            addPointWithFlippedNormal(pt0, pt0n, true);
            endStrip();
            addPointWithFlippedNormal(ppt1, prev0n, true);
            addPointWithFlippedNormal(cpt1, norm1, true);
            addPointWithFlippedNormal(pt1, pt0n, true);
            endStrip();
          }
        }
        // extract outline
        if (contour != null) {
          // The outline vertex is taken from the offset border chosen by orientation. Its normal
          // is negated for clockwise outlines.
          if (contour[oa] == null) {
            contour[oa] = new OutlineVertex();
          }
          contour[oa].x = (ccw ? prev1 : prev0).x;
          contour[oa].y = (ccw ? prev1 : prev0).y;
          float norm = ccw ? 1 : -1;
          contour[oa].nx = norm * prev1n.x;
          contour[oa].ny = norm * prev1n.y;
          oa++;
          // Some corners add a second outline vertex. It gets a normal only at a collinear end;
          // otherwise it gets NaN, which triangulateCap replaces by the next normal.
          if (type == CORNER_COLLINEAR || (type == CORNER_LEFT && ccw) || (type == CORNER_RIGHT && !ccw)) {
            if (contour[oa] == null) {
              contour[oa] = new OutlineVertex();
            }
            contour[oa].x = (ccw ? ppt1 : ppt0).x;
            contour[oa].y = (ccw ? ppt1 : ppt0).y;
            contour[oa].nx = type == CORNER_COLLINEAR ? norm * pt1n.x : Float.NaN;
            contour[oa].ny = type == CORNER_COLLINEAR ? norm * pt1n.y : Float.NaN;
            oa++;
          }
        }
        // save current as previous
        prev0.set(pt0);
        prev1.set(pt1);
        prev0n.set(pt0n);
        prev1n.set(pt1n);
        otype = type;
        ostraight = straight;
        if (pa >= opposite) {
          return oa;
        }
        // move to the next point
        pa = pc;
      }
    }
    return 0;
  }

  /** Tells whether the corner after the edge needs no extra triangles: last corner of an open contour or no change of z. */
  private static boolean isStraightCorner(PolygonParams params, int i) {
    // The last corner of an open contour has no following edge.
    if (!params.closed && i == params.edgeCount - 1) {
      return true;
    }
    // get the third point
    int pb = (i + 1) % params.count;
    int pc = (pb + 1) % params.count;
    // height check
    if (params.zs[i] == params.zs[pb] && params.zs[pb] == params.zs[pc]) {
      return true;
    } else {
      return false;
    }
  }

  /** Adds plain edge strip. */
  private void addEdgeStrip(PolygonParams params, int pa, int pb, Point3f ppt0, Point3f ppt1, Vector3f norm1) {
    // normalized direction from pb to pa
    double dx = params.xs[pa] - params.xs[pb];
    double dy = params.ys[pa] - params.ys[pb];
    // Points pa and pb must differ in x or y; equal points give a zero length and NaN normals.
    double l01 = Utilities.getLength(dx, dy);
    norm1.x = (float) (dx / l01);
    norm1.y = (float) (dy / l01);
    norm1.z = 0;
    // add strip
    addPointWithNormal(ppt0, norm1);
    addPoint(ppt1);
    addPointAtHeight(ppt0, (float) params.height);
    addPointAtHeight(ppt1, (float) params.height);
    endStrip();
  }

  /** Compute offset geometry for corner */
  private int addCornerGeometry(PolygonParams params, int pa, Point3f ipt0, Point3f ipt1, Point3f ppt0, Point3f ppt1, Point3f pt0, Point3f pt1, Vector3f norm0, Vector3f norm1) {
    // get current offset point positions
    offsetVertex(ipt0, params, pa, ppt0);
    offsetVertex(ipt1, params, pa, ppt1);
    // end of an open contour, where only repeated points may follow
    if (!params.closed && nextDistinctIndex(params, pa + 1) >= params.edgeCount) {
      return CORNER_COLLINEAR;
    }
    // get edge offset normals of the next edge that has a length; a closed contour goes on past
    // its first point
    int pb = nextDistinctIndex(params, (pa + 1) % params.count) % params.count;
    pb = nextDistinctIndex(params, pb) % params.count;
    addCornerNormals(params, pb, ipt0, ipt1, norm0, norm1);
    // third point
    int pc = (pb + 1) % params.count;
    // relative third point
    double x1 = params.xs[pb];
    double y1 = params.ys[pb];
    double z1 = params.zs[pb];
    double dx10 = params.xs[pa] - x1;
    double dy10 = params.ys[pa] - y1;
    double dz10 = params.zs[pa] - z1;
    double dx12 = params.xs[pc] - x1;
    double dy12 = params.ys[pc] - y1;
    double dz12 = params.zs[pc] - z1;
    // turn angle
    double alpha1 = Math.atan2(dy10, dx10);
    double alpha0 = Math.atan2(dy12, dx12);
    // alpha1 is the direction back to pa and alpha0 the direction on to pc. For example, pa (0,0),
    // pb (1,0), pc (1,1) gives alpha1 = pi, alpha0 = pi/2 and turn = pi/2, which is a left corner.
    double turn = alpha1 - alpha0;
    // bring the angle into [0, 2 pi]
    if (turn < 0) {
      turn += 2 * Math.PI;
    }
    // level test
    int type;
    // Exact comparisons: only exactly opposite directions give CORNER_STRAIGHT and only exactly
    // equal ones give CORNER_SMOOTH. Every other angle is a left or right turn.
    if (turn == 0 || turn == 2 * Math.PI) {
      type = CORNER_SMOOTH;
    } else if (turn < Math.PI) {
      type = CORNER_LEFT;
    } else if (turn > Math.PI) {
      type = CORNER_RIGHT;
    } else {
      type = CORNER_STRAIGHT;
    }
    // initialize for all cases to default
    pt0.set(ipt0);
    pt1.set(ipt1);
    switch (type) {
      case CORNER_LEFT: {
        // len is the tangent distance of a circle of radius cornerRadius fitted into the corner,
        // so turn pi/2 gives len = radius. len0 and len1 express it as fractions of the two edge
        // lengths.
        double len = params.cornerRadius / Math.tan(turn / 2);
        double len0 = len / Utilities.getLength(dx10, dy10);
        double len1 = len / Utilities.getLength(dx12, dy12);
        // Both fractions must be at most 1 so the shortened offset stays within each edge.
        // Otherwise the side keeps the unshortened points and the cap is dropped.
        if (len0 <= 1 && len1 <= 1) {
          ppt0.x += dx10 * len0;
          ppt0.y += dy10 * len0;
          ppt0.z += dz10 * len0;
          pt0.x = ppt0.x;
          pt0.y = ppt0.y;
          pt0.z += dz12 * len1;
          break;
        }
        // offset does not fit into the edges; invalid geometry
        geometryValid &= false;
      }
      break;
      case CORNER_SMOOTH:
        // default position is ok
        break;
      case CORNER_RIGHT: {
        // turn is above pi here, so tan(turn / 2) is negative, and the minus sign keeps len
        // positive.
        double len = params.cornerRadius / -Math.tan(turn / 2);
        double len0 = len / Utilities.getLength(dx10, dy10);
        double len1 = len / Utilities.getLength(dx12, dy12);
        if (len0 <= 1 && len1 <= 1) {
          ppt1.x += dx10 * len0;
          ppt1.y += dy10 * len0;
          ppt1.z += dz10 * len0;
          pt1.x = ppt1.x;
          pt1.y = ppt1.y;
          pt1.z += dz12 * len1;
          break;
        }
        // offset does not fit into the edges; invalid geometry
        geometryValid &= false;
      }
      break;
    }
    // result
    return type;
  }

  /** Finds next point from index which does not have same x and y. */
  private static int nextDistinctIndex(PolygonParams params, int aIndex) {
    int bIndex = (aIndex + 1) % params.count;
    // An open contour has no edge leaving its last point, so the search stops one index earlier.
    // The result can be lastIndex + 1 when all remaining points repeat.
    int lastIndex = params.closed ? params.count - 1 : params.count - 2;
    // get the first point with distinct x-y coordinates
    while (aIndex <= lastIndex && params.xs[aIndex] == params.xs[bIndex] && params.ys[aIndex] == params.ys[bIndex]) {
      aIndex++;
      bIndex++;
      bIndex %= params.count;
    }
    return aIndex;
  }

  /** Moves the point along the edge starting at the given index. */
  private static void offsetVertex(Point3f original, PolygonParams params, int aIndex, Point3f positionB) {
    int bIndex = (aIndex + 1) % params.count;
    // Translates original by the edge vector. For example, original (0,1,0) along the edge (0,0,0)
    // to (3,0,0) gives (3,1,0).
    positionB.x = (float) (original.x + params.xs[bIndex] - params.xs[aIndex]);
    positionB.y = (float) (original.y + params.ys[bIndex] - params.ys[aIndex]);
    positionB.z = (float) (original.z + params.zs[bIndex] - params.zs[aIndex]);
  }

  private static void addCornerNormals(PolygonParams params, int aIndex, Point3f ipt0, Point3f ipt1, Vector3f norm0, Vector3f norm1) {
    int nextIndex = (aIndex + 1) % params.count;
    // get plain offset normals and points
    GeometryUtil.offsetLineEndpoints(params.xs[aIndex], params.ys[aIndex], params.zs[aIndex],
            // direction of the base line
            params.xs[nextIndex] - params.xs[aIndex], params.ys[nextIndex] - params.ys[aIndex],
            params.zs[nextIndex] - params.zs[aIndex], params.cornerRadius, // radius for the contour offset
            ipt0, ipt1, // resulting points after offset
            norm0, norm1); // results normals
  }


  private void addPoint(Point3f point) {
    emitSideVertex(point, 0, null, false);
  }

  private void addPointWithNormal(Point3f point, Vector3f normal) {
    emitSideVertex(point, 0, normal, false);
  }

  private void addPointWithFlippedNormal(Point3f point, Vector3f normal, boolean flipped) {
    emitSideVertex(point, 0, normal, flipped);
  }

  private void addPointAtHeight(Point3f basePoint, float height) {
    emitSideVertex(basePoint, height, null, false);
  }

  /** Use specified normal. */
  private void addPointAtHeightWithNormal(Point3f basePoint, float height, Vector3f normal) {
    emitSideVertex(basePoint, height, normal, false);
  }

  private void emitSideVertex(Point3f basePoint, float height, Vector3f normal, boolean flipped) {
    int pi = sideVertexCount * 3;
    sideCoords[pi + 0] = basePoint.x;
    sideCoords[pi + 1] = basePoint.y;
    sideCoords[pi + 2] = basePoint.z + height;
    // A null normal reuses the previous vertex's normal, so the first vertex in the arrays needs
    // one. Every strip in buildSideStrips starts with a normal.
    if (normal != null) {
      sideNormals[pi + 0] = flipped ? -normal.x : normal.x;
      sideNormals[pi + 1] = flipped ? -normal.y : normal.y;
      sideNormals[pi + 2] = flipped ? -normal.z : normal.z;
    } else {
      // no normal given - use previous
      sideNormals[pi + 0] = sideNormals[pi - 3];
      sideNormals[pi + 1] = sideNormals[pi - 2];
      sideNormals[pi + 2] = sideNormals[pi - 1];
    }
    sideVertexCount++;
    sideRunLength++;
  }

  private void endStrip() {
    sideStripCounts[sideStripIndex++] = sideRunLength;
    sideRunLength = 0;
  }

  private static int countSideVertices(PolygonParams params) {
    int count = 0;
    // These are upper bounds. A closed contour with radius, height and 4 edges gives 96 + 48 = 144
    // vertices, and an open contour adds 8 for its two end strips.
    if (params.cornerRadius > 0) {
      count += 12 * params.edgeCount * 2;
    }
    if (params.height > 0) {
      count += 12 * params.edgeCount;
      count += params.cornerRadius > 0 ? (!params.closed ? 2 * 4 : 0) : 0; // extra vertices for the ends of a not closed contour
    }
    return count;
  }

  private static int countSideIndices(PolygonParams params) {
    int count = 0;
    // Strip count bounds matching countSideVertices; the same 4-edge example gives 24 + 12 = 36
    // strips.
    if (params.cornerRadius > 0) {
      count += 3 * params.edgeCount * 2;
    }
    if (params.height > 0) {
      count += 3 * params.edgeCount;
      count += params.cornerRadius > 0 ? (!params.closed ? 1 * 2 : 0) : 0; // extra strips for the ends of a not closed contour
    }
    return count;
  }

  /** Fills the outline with the polygon vertices and the normals of their outgoing edges. */
  private static int fillOutlineVertices(PolygonParams params, OutlineVertex contour[], boolean ccw) {
    // fill all vertices in order, but a point that the next one repeats
    int k = 0;
    for (int i = 0; i < params.count; i++) {
      if (params.xs[i] == params.xs[(i + 1) % params.count] && params.ys[i] == params.ys[(i + 1) % params.count]) {
        continue;
      }
      // ensure we have a vertex
      if (contour[k] == null) {
        contour[k] = new OutlineVertex();
      }
      // set default position
      contour[k].x = (float) params.xs[i];
      contour[k].y = (float) params.ys[i];
      // normal is perpendicular to the edge
      int j = (i + 1) % params.count;
      // Swapping the edge deltas gives a perpendicular. Edge (0,0) to (2,0) yields normal (0,1)
      // when counter-clockwise and (0,-1) when clockwise.
      double dx = params.ys[j] - params.ys[i];
      double dy = params.xs[j] - params.xs[i];
      // its side depends on the orientation
      if (ccw) {
        dx = -dx;
      } else {
        dy = -dy;
      }
      double d = Utilities.getLength(dx, dy);
      contour[k].nx = (float) (dx / d);
      contour[k].ny = (float) (dy / d);
      k++;
    }
    // active contour
    return k;
  }

  /** Links the outline vertices into a ring; for clockwise outlines the ring runs backwards and the normals shift along. */
  private static OutlineVertex linkOutline(OutlineVertex[] src, int count, boolean ccw) {
    // count must be at least 1, because index count - 1 is read in both branches.
    if (ccw) {
      for (int i = 0; i < count - 1; i++) {
        src[i].next = src[i + 1];
      }
      src[count - 1].next = src[0];
    } else {
      // Reversing the ring moves each edge normal one step. The normal stored at i belongs to the
      // edge from i to i + 1, which in the reversed ring leaves from i + 1.
      float fst0 = src[count - 1].nx;
      float fst1 = src[count - 1].ny;
      for (int i = count - 1; i > 0; i--) {
        src[i].next = src[i - 1];
        src[i].nx = src[i - 1].nx;
        src[i].ny = src[i - 1].ny;
      }
      src[0].next = src[count - 1];
      src[0].nx = fst0;
      src[0].ny = fst1;
    }
    return src[0];
  }

  /** Test if the segments are simple (do not cross). */
  private static boolean isSimplePolygon(OutlineVertex outline[], int count) {
    // empty contour?
    if (count < 3) {
      return false;
    }
    // no crossing?
    for (int i = 0; i < count; i++) {
      OutlineVertex oi0 = outline[i];
      OutlineVertex oi1 = outline[(i + 1) % count];
      // adjacent segments share an end point, so they are skipped
      int last = i == 0 ? count - 1 : count;
      for (int j = i + 2; j < last; j++) {
        OutlineVertex oj0 = outline[j];
        OutlineVertex oj1 = outline[(j + 1) % count];
        // linesIntersect also reports touching or overlapping segments, and these reject the
        // outline too.
        if (Line2D.linesIntersect(oi0.x, oi0.y, oi1.x, oi1.y, oj0.x, oj0.y, oj1.x, oj1.y)) {
          return false;
        }
      }
    }
    return true;
  }

  /** Emits the cap side rectangles (for positive height) and triangulates the outline by ear clipping into fans at zero height and at the given height. */
  private void triangulateCap(OutlineVertex aContourStart, float coordZ) {
    // norm is reused: first the outline normals for the side rectangles, then (0,0,-1) for the
    // bottom fans and (0,0,1) for the top fans.
    Vector3f norm = new Vector3f(1, 0, 0);
    if (coordZ > 0) {
      // side rectangles along the outline
      OutlineVertex oa = aContourStart;
      // Each outline segment becomes a four-vertex fan (bottom and top at oa, then top and bottom
      // at ob), which draws one quad.
      do {
        OutlineVertex ob = oa.next;
        // NaN marks an outline vertex without its own normal. Its first two vertices keep the
        // normal of the previous segment.
        if (!Float.isNaN(oa.nx)) {
          norm.x = oa.nx;
          norm.y = oa.ny;
        }
        emitCapVertex(oa, 0, norm);
        emitCapVertex(oa, coordZ, norm);
        // a vertex without its own normal takes the next one
        if (Float.isNaN(oa.nx)) {
          norm.x = ob.nx;
          norm.y = ob.ny;
        }
        emitCapVertex(ob, coordZ, norm);
        emitCapVertex(ob, 0, norm);
        endCapStrip();
        oa = ob;
      } while (oa != aContourStart);
    }
    // the fans generated below start here
    int tags = capVertexCount;
    int breaks = capFanIndex;
    // ear clipping at zero height, facing down
    OutlineVertex prev;
    OutlineVertex curr = aContourStart;
    OutlineVertex next = curr.next;
    OutlineVertex snext = next.next; // next after next
    OutlineVertex leader = null;
    norm.set(0, 0, -1);
    // Ear clipping: the triangle curr, next, snext is cut off when its orientation is not positive
    // and no other remaining vertex lies inside it. Otherwise the window moves on by one vertex.
    do {
      // prev is the vertex after the candidate triangle. When it equals curr, only three vertices
      // remain, and that last triangle is emitted without tests.
      prev = snext.next;
      if (prev != curr) {
        // the triangle cannot be clipped if its orientation is positive or another vertex lies inside it
        boolean skip = GeometryUtil.orientation(curr.x, curr.y, next.x, next.y, snext.x, snext.y) > 0;
        if (!skip) {
          for (OutlineVertex pi = prev; pi != curr; pi = pi.next) {
            if (isPointInTriangle(pi.x, pi.y, curr.x, curr.y, next.x, next.y, snext.x, snext.y)) {
              skip = true;
              break;
            }
          }
        }
        if (skip) {
          curr = next;
          next = snext;
          snext = snext.next;
          continue;
        }
      }
      // Consecutive ears with the same apex extend one fan by a single vertex. A new apex closes
      // the current fan and starts another with two vertices.
      if (curr != leader) {
        // new fan
        if (leader != null) {
          endCapStrip();
        }
        leader = curr;
        emitCapVertex(curr, 0, norm);
        emitCapVertex(next, 0, norm);
      }
      emitCapVertex(snext, 0, norm);
      // clip the ear at next
      next.next = null;
      next = snext;
      snext = prev;
      curr.next = next;
    } while (prev != curr);
    next.next = null;
    curr.next = null;
    // flush pending fan
    if (leader != null) {
      endCapStrip();
    }
    // the same fans at the given height, facing up, with reversed winding
    norm.set(0, 0, 1);
    int breake = capFanIndex;
    // Each top fan repeats its bottom fan with the leader first and the rest reversed, which flips
    // the winding. For example, a bottom fan at vertices 10..13 becomes 10, 13, 12, 11.
    for (int b = breaks; b < breake; b++) {
      emitCapIndex(tags, coordZ, norm);
      int breakb = tags + capFanCounts[b] - 1;
      for (int t = breakb; t > tags; t--) {
        emitCapIndex(t, coordZ, norm);
      }
      endCapStrip();
      tags += capFanCounts[b];
    }
  }

  /** Adds point to the current cap fan. */
  private void emitCapVertex(OutlineVertex testVertex, float coordZ, Vector3f norms0) {
    int p3 = capVertexCount * 3;
    capCoords[p3 + 0] = testVertex.x;
    capCoords[p3 + 1] = testVertex.y;
    capCoords[p3 + 2] = coordZ;
    if (norms0 != null) {
      capNormals[p3 + 0] = norms0.x;
      capNormals[p3 + 1] = norms0.y;
      capNormals[p3 + 2] = norms0.z;
    } else {
      capNormals[p3 + 0] = capNormals[p3 - 3];
      capNormals[p3 + 1] = capNormals[p3 - 2];
      capNormals[p3 + 2] = capNormals[p3 - 1];
    }
    capVertexCount++;
    capRunLength++;
  }

  /** Adds point to the current cap fan (copying x and y of an already existing point). */
  private void emitCapIndex(int source, float coordZ, Vector3f capNormal) {
    int p3 = capVertexCount * 3;
    // Copies x and y from an earlier cap vertex, so source must be below capVertexCount.
    capCoords[p3 + 0] = capCoords[source * 3 + 0];
    capCoords[p3 + 1] = capCoords[source * 3 + 1];
    capCoords[p3 + 2] = coordZ;
    capNormals[p3 + 0] = capNormal.x;
    capNormals[p3 + 1] = capNormal.y;
    capNormals[p3 + 2] = capNormal.z;
    capVertexCount++;
    capRunLength++;
  }

  private void endCapStrip() {
    capFanCounts[capFanIndex++] = capRunLength;
    capRunLength = 0;
  }

  /** Test if the point lies inside the triangle. */
  static boolean isPointInTriangle(double x0, double y0, double x1, double y1, double x2, double y2, double x3, double y3) {
    // orientation of the point relative to each edge
    double area01 = GeometryUtil.orientation(x0, y0, x1, y1, x2, y2);
    double area12 = GeometryUtil.orientation(x0, y0, x2, y2, x3, y3);
    double area23 = GeometryUtil.orientation(x0, y0, x3, y3, x1, y1);
    // points on the boundary count as inside
    return area01 >= 0 && area12 >= 0 && area23 >= 0 || area01 <= 0 && area12 <= 0 && area23 <= 0;
  }

  // direction of the closed contour is detected as orientation of the leftmost vertex and its neighbors
  static boolean isCounterClockwise(double[] x, double[] y, int pointCount) {
    // leftmost point, if equal - the first one
    double minX = Double.POSITIVE_INFINITY;
    int xi = 0;
    // The strict comparison keeps the first of several leftmost points.
    for (int i = 0; i < pointCount; i++) {
      if (x[i] < minX) {
        xi = i;
        minX = x[i];
      }
    }
    // previous and next neighbors, past points repeating it
    int xmin = (xi + pointCount - 1) % pointCount;
    while (xmin != xi && x[xmin] == x[xi] && y[xmin] == y[xi]) {
      xmin = (xmin + pointCount - 1) % pointCount;
    }
    int xmax = (xi + 1) % pointCount;
    while (xmax != xi && x[xmax] == x[xi] && y[xmax] == y[xi]) {
      xmax = (xmax + 1) % pointCount;
    }
    // result
    return GeometryUtil.orientation(x[xi], y[xi], x[xmin], y[xmin], x[xmax], y[xmax]) >= 0;
  }

  // outline vertex with separate normal vector
  private static class OutlineVertex {

    float x;
    float y;
    float nx;
    float ny;
    OutlineVertex next;

    OutlineVertex() {
    }

    @Override
    public String toString() {
      return "(" + x + "," + y + "|" + nx + "," + ny + ")";
    }
  }

  private void updateTextures(PolygonParams params, TextureResolver cache) {
    // update side texture if we have one
    if (params.sideTexture instanceof Texture) {
      // make sure arrays are large enough
      if (sideTexCoords == null || sideTexCoords[0].length < sideVertexCount * 2) {
        sideTexCoords = new float[][]{new float[sideVertexCount * 2], new float[sideVertexCount * 3]};
      }
      TextureInfo data = cache.getTextureEntry((Texture) params.sideTexture);
      // generate texture coordinates from the texture data
      GeometryUtil.fillStrokeGeometry(sideTexCoords[0], sideTexCoords[1], data.strength, data.shine, sideCoords, sideStripCounts, sideStripIndex);
    } else {
      // no texture - no side texture coordinates
      sideTexCoords = null;
    }
    if (params.capTexture instanceof Texture) {
      // make sure arrays are large enough
      if (capTexCoords == null || capTexCoords[0].length < capVertexCount * 2) {
        capTexCoords = new float[][]{new float[capVertexCount * 2], new float[capVertexCount * 3]};
      }
      TextureInfo data = cache.getTextureEntry((Texture) params.capTexture);
      // generate texture coordinates from the texture data
      GeometryUtil.fillStrokeGeometry(capTexCoords[0], capTexCoords[1], data.strength, data.shine, capCoords, capFanCounts, capFanIndex);
    } else {
      // no texture - no cap texture coordinates
      capTexCoords = null;
    }
  }


  private static final double TWO_PI = 2 * Math.PI;

  // corner types
  private static final int CORNER_SMOOTH = 0;        // no turn
  private static final int CORNER_LEFT = 1;          // turn angle below pi
  private static final int CORNER_STRAIGHT = 2;      // turn angle of exactly pi; also the start of a not closed contour
  private static final int CORNER_RIGHT = 3;         // turn angle above pi
  private static final int CORNER_COLLINEAR = 4;     // end of a not closed contour

  @Override
  public void updateNodeBoundsChanges(Object what) {
    if (what == null) {
      return;
    }
    // push coordinates and strip/fan lengths to the geometry
    if (what == sideStrips) {
      sideStrips.setVertices(3, sideCoords, sideVertexCount);
      sideStrips.setStripCount(sideStripCounts, sideStripIndex);
    } else if (what == capFans) {
      capFans.setVertices(3, capCoords, capVertexCount);
      capFans.setFanCount(capFanCounts, capFanIndex);
    }
    super.updateNodeBoundsChanges(what);
  }

  @Override
  public void updateNodeDataChanges(Object what) {
    if (what == null) {
      return;
    }
    // push normals, texture coordinates and appearances
    if (what == sideStrips) {
      sideStrips.setNormals(sideNormals);
      sideStrips.setTextureCoordinates(sideTexCoords != null ? texCoordIndices : emptyIndices, sideTexCoords != null ? sideTexCoords : emptyTexCoords);
    } else if (what == capFans) {
      capFans.setNormals(capNormals);
      capFans.setTextureCoordinates(capTexCoords != null ? texCoordIndices : emptyIndices, capTexCoords != null ? capTexCoords : emptyTexCoords);
    } else if (what == sideShape) {
      sideShape.setAppearance(shapeNode.getAppearance());
    } else if (what == capShape) {
      capShape.setAppearance(appearanceHolder.getAppearance());
    }
    super.updateNodeDataChanges(what);
  }
}
