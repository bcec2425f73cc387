/*
 * Builds the mesh of an elliptical ring or solid sector that covers only part of a turn, reusing
 * the buffers and quad writers inherited from CylinderShape. buildArcGeometry passes sweeps above
 * a full turn, and a flat full turn, to the cylinder code. Otherwise computeArc resets all counts,
 * turns the angles into positions measured in subdivision steps, sizes the buffers and walks those
 * positions from start to end. Each position adds wall quads and, when a cap is drawn, top quads;
 * the first and last positions also write the quads that close the two ends. A nonzero base height
 * ramps the arc down to zero along its length and removes the cap, and strip counts and textures
 * are set before the strips are notified.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.Utilities;
import com.miremex.engine.internal.scene.ArcSpec;
import com.miremex.engine.internal.scene.SectorSpec;
import com.miremex.engine.presentation.Texture;

import javax.vecmath.Vector3f;

import org.j3d.aviatrix3d.SceneGraphObject;

/**
 * Writes directly into the vertex, normal, texture-coordinate and count arrays inherited from
 * CylinderShape, so the offsets used here must match the layout that addWallQuads and addTopQuad
 * produce.
 */
final class ArcGeometry extends CylinderShape {

  private static double TWO_PI = 2.0 * Math.PI;

  /**
   * The geometry has to be constructed separately in arc case
   */
  @Override
  final void buildGeometry(SectorSpec sectorSpec, TextureCache textureCache) {
    // Arcs need the angles in ArcSpec, so callers must use buildArcGeometry; calling this method
    // throws.
    throw new UnsupportedOperationException();
  }

  final void buildArcGeometry(ArcSpec spec, TextureCache textureCache) {
    // A sweep of exactly one turn that has a base height stays on the arc path so its ramp is
    // built; with zero base height it is a closed ring and the cylinder code draws it.
    if (spec.sweepAngle > TWO_PI || (spec.baseHeight == 0.0 && spec.sweepAngle == TWO_PI)) {
      super.buildGeometry(spec, textureCache); // delegate to cylinder
      return;
    }
    computeArc(spec, textureCache);

    // Only strips that computeArc filled are notified, and the fan is notified together with the
    // top strip.
    if (bodyStrip != null) {
      notifyGeometryBounds(bodyStrip);
      notifyDataChanged((SceneGraphObject) bodyStrip);
    }

    if (topStrip != null) {
      notifyGeometryBounds(topStrip);
      notifyDataChanged((SceneGraphObject) topStrip);
      notifyGeometryBounds(fan);
      notifyDataChanged((SceneGraphObject) fan);
    }
  }

  private void computeArc(ArcSpec spec, TextureCache textureCache) {
    // All counts are cleared first, so the early return below leaves empty geometry.
    bodyVertexCount = 0;
    bodyStripLength = 0;

    topVertexCount = 0;
    topStripCount = 0;

    fanVertexCount = 0;
    fanCount = 0;

    boolean drawBody = spec.isBodyVisible();
    boolean drawTop = spec.isTopVisible();

    // Nothing is built when both body and top are hidden or when the sweep is NaN.
    if ((!drawBody && !drawTop) || Double.isNaN(spec.sweepAngle)) {
      return;
    }

    float height = (float) spec.height;
    double baseHeight = (float) spec.baseHeight;
    int subdivision = spec.subdivision;
    double thickness = spec.thickness;
    double rx = spec.radiusX;
    double ry = spec.radiusY;
    double rx2 = rx * rx;
    double ry2 = ry * ry;

    double arcStart = spec.startAngle;
    // A negative sweep is treated as a positive one by moving the start back; for example, start 0
    // and sweep -π/2 give arcStart 3π/2.
    if (spec.sweepAngle < 0.0) {
      arcStart = (arcStart + TWO_PI + spec.sweepAngle) % TWO_PI;
    }

    // The angles are mirrored as 2π minus the angle; for example, arcStart 0 and sweep π/2 give
    // startAngle 3π/2 and endAngle 0.
    double startAngle = (TWO_PI - arcStart - Math.abs(spec.sweepAngle)) % TWO_PI;
    double endAngle = (TWO_PI - arcStart) % TWO_PI;

    // The ring has a hole only when thickness is below both radii. The cap is dropped when a body
    // without a hole is drawn, or when the arc ramps.
    boolean hasHole = rx > thickness && ry > thickness;
    if (drawBody && !hasHole || baseHeight != 0.0) {
      drawTop = false;
    }

    // Points where the inner edge of the ring crosses the x and y axes
    double innerAxisXSquare = (ry2 - thickness * thickness) * (rx2 - ry2);
    // When the product under the root is not positive, the fallback simply subtracts the thickness
    // from the radius.
    double innerAxisX = innerAxisXSquare > 0.0 ? Math.sqrt(innerAxisXSquare) / ry : rx - thickness;
    double innerAxisYSquare = (rx2 - thickness * thickness) * (ry2 - rx2);
    double innerAxisY = innerAxisYSquare > 0.0 ? Math.sqrt(innerAxisYSquare) / rx : ry - thickness;

    double innerRadiusX = 0.0, innerRadiusY = 0.0;
    double outerRadiusX = 0.0, outerRadiusY = 0.0;

    float lastInnerLength = 0.0f;
    float lastOuterLength = 0.0f;

    // Angles become positions counted in subdivision steps, and an end at or before the start is
    // moved one full turn on. Example: startAngle 3π/2, endAngle 0 and subdivision 8 give
    // startReal 6 and endReal 8.
    double startReal = (startAngle / TWO_PI) * subdivision;
    double endReal = (endAngle / TWO_PI) * subdivision;
    if (endReal <= startReal) {
      endReal += subdivision;
    }

    // Counts the sample positions: every integer from ceil(start) to floor(end), plus the start
    // and the end when they are fractional. Example: 5.5 to 7.2 gives 7 - 6 + 1 + 1 + 1 = 4
    // samples, namely 5.5, 6, 7 and 7.2.
    int segmentCount =
        (int) (Math.floor(endReal) - Math.ceil(startReal) + 1 + (startReal == Math.ceil(startReal) ? 0 : 1)
            + (endReal == Math.floor(endReal) ? 0 : 1));

    if (spec.isBodyVisible()) {
      // Buffers are sized from segmentCount before anything is written. These checks use the
      // visibility flags from the spec rather than drawTop, so top buffers are sized even when the
      // cap is dropped.
      ensureBodyCapacity(8 + segmentCount * 8, 6, spec.bodyPaint instanceof Texture);
    }

    if (spec.isTopVisible()) {
      ensureCapacities(8 + segmentCount * 2, 3, 2 + segmentCount * 2, 2, spec.topPaint instanceof Texture);
    }

    if (drawTop) {
      // Adding upper center polygon
      fanVertices[0] = 0.0f;
      fanVertices[1] = 0.0f;
      fanVertices[2] = height;
      fanNormals[0] = 0.0f;
      fanNormals[1] = 0.0f;
      fanNormals[2] = 1.0f;

      fanVertexCount++;

      // Adding lower center polygon
      int mIndex = (segmentCount + 1) * 3;
      fanVertices[mIndex] = 0.0f;
      fanVertices[mIndex + 1] = 0.0f;
      fanVertices[mIndex + 2] = 0.0f;
      fanNormals[mIndex] = 0.0f;
      fanNormals[mIndex + 1] = 0.0f;
      fanNormals[mIndex + 2] = -1.0f;
      fanVertexCount++;

      if (fanTexCoords != null) {
        int stIndex = 2 * (segmentCount + 1);
        fanTexCoords[0][stIndex] = 0.0f;
        fanTexCoords[0][stIndex + 1] = 0.0f;
        fanTexCoords[0][0] = 0.0f;
        fanTexCoords[0][1] = 0.0f;

        mIndex = (segmentCount + 1) * 3;
        fanTexCoords[1][0] = 1.0f;
        fanTexCoords[1][mIndex] = -1.0f;
        fanTexCoords[1][mIndex + 1] = 0.0f;
        fanTexCoords[1][1] = 0.0f;
        fanTexCoords[1][mIndex + 2] = 0.0f;
        fanTexCoords[1][2] = 0.0f;
      }
    }

    int stripIndex = 0;

    boolean ramping = baseHeight != 0.0;
    // A ramped arc gets its own Vector3f, rewritten at each sample, so the shared NORMAL_Z is
    // never modified; a flat arc passes NORMAL_Z unchanged.
    Vector3f normal = ramping ? new Vector3f(0.0f, 0.0f, 1.0f) : NORMAL_Z;
    // Height falls linearly from baseHeight at the start to 0 at the end. Example: baseHeight 2
    // over positions 6 to 8 gives l = -1 and heights 2, 1 and 0.
    double l = -baseHeight / (endReal - startReal);
    double lastX = 0.0, lastY = 0.0;
    float lastZ = 0.0f;

    if (ramping) {
      // The previous point is seeded one step before the start, so the first sample also gets a
      // sloped normal.
      double i = startReal - 1;
      double lastRadian = (i * TWO_PI) / subdivision;
      lastX = (rx * Math.cos(lastRadian));
      lastY = (ry * Math.sin(lastRadian));
      lastZ = (float) (baseHeight + (i - startReal) * l);
    }

    // Visits startReal, each integer strictly between, and endReal, each exactly once; the loop
    // ends right after endReal is processed.
    for (double i = startReal;;) {
      double radian = (i * TWO_PI) / subdivision;

      float iZ = (float) (baseHeight + (i - startReal) * l);
      double yi = Math.sin(radian);

      double xCurr = rx * Math.cos(radian);
      double yCurr = ry * yi;

      if (ramping) {
        // Tilts the horizontal direction of travel by the height change and normalizes the result;
        // with dz = 0 the normal is (0, 0, 1).
        double dx = xCurr - lastX;
        double dy = yCurr - lastY;
        double dz = iZ - lastZ;
        double length1 = Utilities.getLength(dx, dy);
        dx /= length1;
        dy /= length1;
        double nx = dx * (-dz);
        double ny = dy * (-dz);
        double nz = length1;
        double l2 = (double) Utilities.getLength(dz, nz);

        normal.x = (float) (nx / l2);
        normal.y = (float) (ny / l2);
        normal.z = (float) (nz / l2);
      }

      // (ry²·x, rx²·y) points along the gradient of the ellipse here, so (nx, ny) is the outward
      // horizontal unit normal. The inner and outer edges lie thickness away from the ellipse on
      // either side along it.
      double ox = ry2 * xCurr;
      double oy = rx2 * yCurr;
      double l2 = Utilities.getLength(ox, oy);
      double nx = ox / l2;
      double ny = oy / l2;
      double xt = thickness * nx;
      double yt = thickness * ny;

      float xi, yi2;
      float xo, yo;
      // Marks the first and last samples so the end quads are added there.
      int sector = i == startReal ? 0 : i == endReal ? 1 : -1;

      if (drawBody) {

        if (hasHole) {
          // Finding coordinate of a point near a hole's edge
          xi = (float) (xCurr - xt);
          yi2 = (float) (yCurr - yt);
          // If moving inward carries the point across an axis, it is snapped to where the inner
          // edge crosses that axis, which keeps the inner point on the same side as the sample.
          boolean yFlip = (yCurr > 0);
          if (yFlip != (yi2 > 0.0f)) {
            yi2 = 0.0f;
            xi = (float) (Math.signum(xCurr) * innerAxisX);
          }

          boolean xFlip = (xCurr > 0);
          if (xFlip != (xi > 0.0f)) {
            xi = 0.0f;
            yi2 = (float) (Math.signum(yCurr) * innerAxisY);
          }

          if (bodyTexCoords != null) {
            // Sums the inner-edge length for use as a texture coordinate along the ring;
            // innerRadiusX/Y hold the previous inner point.
            lastInnerLength += Utilities.getLength((xi - innerRadiusX), (yi2 - innerRadiusY));
          }

        } else {
          // Without a hole the inner edge collapses onto the axis.
          xi = yi2 = 0.0f;
        }

        xo = (float) (xCurr + xt);
        yo = (float) (yCurr + yt);

        if (bodyTexCoords != null) {
          lastOuterLength += Utilities.getLength((xo - outerRadiusX), (yo - outerRadiusY));
        }

        addSegmentFaces(xi, yi2, xo, yo, iZ, iZ + height, normal, (float) nx, (float) ny, hasHole, stripIndex,
            segmentCount, lastInnerLength, lastOuterLength, sector);

        outerRadiusX = xo;
        outerRadiusY = yo;

      } else {
        // With the body hidden, the cap's edge runs along the ellipse itself.
        xi = (float) xCurr;
        yi2 = (float) yCurr;
        if (topTexCoords != null) {
          lastInnerLength += Utilities.getLength((xi - innerRadiusX), (yi2 - innerRadiusY));
        }
      }

      if (drawTop) {
        addCapFaces(xi, yi2, height, (float) nx, (float) ny, stripIndex, segmentCount, lastInnerLength,
            sector);
      }

      // The previous inner point and ellipse point feed the length sums and the ramp normal of the
      // next sample.
      innerRadiusX = xi;
      innerRadiusY = yi2;

      lastX = xCurr;
      lastY = yCurr;
      lastZ = iZ;

      if (i == endReal) {
        break;
      }
      stripIndex++;
      // A fractional start jumps to its ceiling and an integral start to the next integer; later
      // steps add 1, and any step past the end is clamped to endReal.
      if (i == startReal) {
        i = Math.ceil(i);
        if (i == startReal) {
          i++;
        }
      } else {
        i = i + 1;
      }
      if (i > endReal) {
        i = endReal;
      }
    }


    if (drawBody) {
      // There are three strips of 2·segmentCount vertices, a fourth of the same size when there is
      // a hole, and two 4-vertex strips for the end quads.
      bodyStripCounts[0] = bodyStripCounts[1] = bodyStripCounts[2] = 2 * segmentCount;
      int j = 3;
      if (hasHole) {
        bodyStripCounts[j++] = bodyStripCounts[2];
      }
      bodyStripCounts[j++] = 4;
      bodyStripCounts[j++] = 4;
      bodyStripLength = j;
    }

    if (drawTop) {
      // The cap has one strip plus the two end quads, and two fans of segmentCount + 1 vertices
      // each.
      topStripCounts[0] = 2 * segmentCount;
      topStripCounts[1] = topStripCounts[2] = 4;
      topStripCount = 3;
      fanCounts[0] = fanCounts[1] = segmentCount + 1;
      fanCount = 2;
    }

    // Called only after all counts are set.
    applyTextures(spec, textureCache);
  }

  /**
   * Adds the body quads of a segment of the arc cylinder and, at the first and the last segment,
   * the quads closing the end of the arc together with their texture coordinates.
   * 
   * @param xi x-coordinate of the inner side of current segment.
   * @param yi y-coordinate of the inner side of current segment.
   * @param xo x-coordinate of the outer side of current segment.
   * @param yo y-coordinate of the outer side of current segment.
   * @param iZ z-coordinate of lower plane.
   * @param iZHeight z-coordinate of top plane.
   * @param normal inclined normal for body faces, the shared vertical normal if the arc is flat.
   * @param nx x-coordinate of horizontal normal.
   * @param ny y-coordinate of horizontal normal.
   * @param sector 0 at the first segment, 1 at the last segment, -1 in between.
   */
  private void addSegmentFaces(float xi, float yi, float xo, float yo, float iZ, float iZHeight,
      Vector3f normal, float nx, float ny, boolean hasHole, int stripIndex, int segmentCount,
      float innerLength, float outerLength, int sector) {
    super.addWallQuads(xi, yi, xo, yo, iZ, iZHeight, normal, nx, ny, hasHole, stripIndex, segmentCount, innerLength, outerLength);
    if (sector < 0) {
      return;
    }

    int j;
    // Walls are stored first, at 6 floats (two vertices) per wall per sample, with 3 walls, or 4
    // with a hole. The start quad follows at offset count and the end quad 12 floats later.
    // Example: segmentCount 3 with a hole gives count 72, so the quads sit at 72 and 84.
    int segSize = hasHole ? 4 : 3;
    int count = 6 * segmentCount * segSize; // 6 = 2 * 3
    int n = count + sector * 12;

    if (sector == 0) {
      j = n;
      // The end faces take the tangent (ny, -nx, 0) at the start and its opposite at the end, and
      // list inner and outer vertices in swapped order.
      bodyVertices[j] = xi;
      bodyNormals[j++] = ny;
      bodyVertices[j] = yi;
      bodyNormals[j++] = -nx;
      bodyVertices[j] = iZ;
      bodyNormals[j++] = 0.0f;
      bodyVertices[j] = xo;
      bodyNormals[j++] = ny;
      bodyVertices[j] = yo;
      bodyNormals[j++] = -nx;
      bodyVertices[j] = iZ;
      bodyNormals[j++] = 0.0f;
      bodyVertices[j] = xi;
      bodyNormals[j++] = ny;
      bodyVertices[j] = yi;
      bodyNormals[j++] = -nx;
      bodyVertices[j] = iZHeight;
      bodyNormals[j++] = 0.0f;
      bodyVertices[j] = xo;
      bodyNormals[j++] = ny;
      bodyVertices[j] = yo;
      bodyNormals[j++] = -nx;
      bodyVertices[j] = iZHeight;
      bodyNormals[j] = 0.0f;
      bodyVertexCount += 4;

      if (bodyTexCoords != null) {
        float[] st = bodyTexCoords[0];
        // Texture coordinates take 2 floats per vertex: s spans the width of the end face and t is
        // the height.
        n = segmentCount * segSize * 4 + sector * 8;
        float edge = (float) Utilities.getLength(xo - xi, yo - yi);
        st[n++] = 0.0f;
        st[n++] = iZ;
        st[n++] = edge;
        st[n++] = iZ;
        st[n++] = 0.0f;
        st[n++] = iZHeight;
        st[n++] = edge;
        st[n] = iZHeight;
      }

    } else {
      j = n;
      bodyVertices[j] = xo;
      bodyNormals[j++] = -ny;
      bodyVertices[j] = yo;
      bodyNormals[j++] = nx;
      bodyVertices[j] = iZ;
      bodyNormals[j++] = 0.0f;
      bodyVertices[j] = xi;
      bodyNormals[j++] = -ny;
      bodyVertices[j] = yi;
      bodyNormals[j++] = nx;
      bodyVertices[j] = iZ;
      bodyNormals[j++] = 0.0f;
      bodyVertices[j] = xo;
      bodyNormals[j++] = -ny;
      bodyVertices[j] = yo;
      bodyNormals[j++] = nx;
      bodyVertices[j] = iZHeight;
      bodyNormals[j++] = 0.0f;
      bodyVertices[j] = xi;
      bodyNormals[j++] = -ny;
      bodyVertices[j] = yi;
      bodyNormals[j++] = nx;
      bodyVertices[j] = iZHeight;
      bodyNormals[j] = 0.0f;
      bodyVertexCount += 4;

      if (bodyTexCoords != null) {
        float[] st = bodyTexCoords[0];
        n = segmentCount * segSize * 4 + sector * 8;
        float edge = (float) Utilities.getLength(xo - xi, yo - yi);
        st[n++] = -edge;
        st[n++] = iZ;
        st[n++] = 0.0f;
        st[n++] = iZ;
        st[n++] = -edge;
        st[n++] = iZHeight;
        st[n++] = 0.0f;
        st[n] = iZHeight;
      }
    }

    if (bodyTexCoords != null) {
      float[] st = bodyTexCoords[1];
      // The second coordinate set gives each end quad fixed values in the 0 to 1 range, indexed
      // with the same offsets as the vertex array.
      n = count + sector * 12; // 2 * 2 * 3 = 12

      st[n++] = 0.0f;
      st[n++] = 0.0f;
      st[n++] = 1.0f;
      st[n++] = 0.0f;
      st[n++] = 0.0f;
      st[n++] = 1.0f;

      st[n++] = 0.0f;
      st[n++] = 0.0f;
      st[n++] = 1.0f;
      st[n++] = 0.0f;
      st[n++] = 0.0f;
      st[n] = 1.0f;
    }
  }

  /**
   * Adds the top quad of a segment of the arc cylinder and, at the first and the last segment,
   * the quads closing the end of the arc together with their texture coordinates.
   * 
   * @param xi x-coordinate of the inner side of current segment.
   * @param yi y-coordinate of the inner side of current segment.
   * @param iZHeight z-coordinate of top plane.
   * @param sector 0 at the first segment, 1 at the last segment, -1 in between.
   */
  private void addCapFaces(float xi, float yi, float iZHeight, float nx, float ny, int stripIndex,
      int segmentCount, float innerLength, int sector) {

    super.addTopQuad(xi, yi, iZHeight, nx, ny, stripIndex, segmentCount, innerLength);

    if (sector < 0) {
      return;
    }

    int i;
    // Cap quads take 6 floats per sample, so the end quads start at 6·segmentCount. Each end quad
    // runs from the axis at (0, 0) to the inner edge, from z 0 up to iZHeight.
    int n = 6 * segmentCount + sector * 12; // 6 = 2 * 3
    if (sector == 0) {
      i = n;

      topVertices[i] = 0.0f;
      topNormals[i++] = ny;
      topVertices[i] = 0.0f;
      topNormals[i++] = -nx;
      topVertices[i] = 0.0f;
      topNormals[i++] = 0.0f;
      topVertices[i] = xi;
      topNormals[i++] = ny;
      topVertices[i] = yi;
      topNormals[i++] = -nx;
      topVertices[i] = 0.0f;
      topNormals[i++] = 0.0f;
      topVertices[i] = 0.0f;
      topNormals[i++] = ny;
      topVertices[i] = 0.0f;
      topNormals[i++] = -nx;
      topVertices[i] = iZHeight;
      topNormals[i++] = 0.0f;
      topVertices[i] = xi;
      topNormals[i++] = ny;
      topVertices[i] = yi;
      topNormals[i++] = -nx;
      topVertices[i] = iZHeight;
      topNormals[i] = 0.0f;
      topVertexCount += 4;

      if (topTexCoords != null) {
        float[] st = topTexCoords[0];
        n = segmentCount * 4 + sector * 8;
        // The s range is the distance from the axis to the edge point.
        float edge = (float) Utilities.getLength(xi, yi);
        st[n++] = 0.0f;
        st[n++] = 0.0f;
        st[n++] = edge;
        st[n++] = 0.0f;
        st[n++] = 0.0f;
        st[n++] = iZHeight;
        st[n++] = edge;
        st[n] = iZHeight;
      }

    } else {
      i = n;

      topVertices[i] = xi;
      topNormals[i++] = -ny;
      topVertices[i] = yi;
      topNormals[i++] = nx;
      topVertices[i] = 0.0f;
      topNormals[i++] = 0.0f;
      topVertices[i] = 0.0f;
      topNormals[i++] = -ny;
      topVertices[i] = 0.0f;
      topNormals[i++] = nx;
      topVertices[i] = 0.0f;
      topNormals[i++] = 0.0f;
      topVertices[i] = xi;
      topNormals[i++] = -ny;
      topVertices[i] = yi;
      topNormals[i++] = nx;
      topVertices[i] = iZHeight;
      topNormals[i++] = 0.0f;
      topVertices[i] = 0.0f;
      topNormals[i++] = -ny;
      topVertices[i] = 0.0f;
      topNormals[i++] = nx;
      topVertices[i] = iZHeight;
      topNormals[i] = 0.0f;
      topVertexCount += 4;

      if (topTexCoords != null) {
        float[] st = topTexCoords[0];
        n = segmentCount * 4 + sector * 8;
        double edge = Utilities.getLength(xi, yi);
        st[n++] = -(float) edge;
        st[n++] = 0.0f;
        st[n++] = 0.0f;
        st[n++] = 0.0f;
        st[n++] = -(float) edge;
        st[n++] = iZHeight;
        st[n++] = 0.0f;
        st[n] = iZHeight;
      }
    }

    if (topTexCoords != null) {
      float[] st = topTexCoords[1];
      n = 6 * segmentCount + sector * 12;

      st[n++] = 0.0f;
      st[n++] = 0.0f;
      st[n++] = 1.0f;
      st[n++] = 0.0f;
      st[n++] = 0.0f;
      st[n++] = 1.0f;

      st[n++] = 0.0f;
      st[n++] = 0.0f;
      st[n++] = 1.0f;
      st[n++] = 0.0f;
      st[n++] = 0.0f;
      st[n] = 1.0f;
    }
  }

}
