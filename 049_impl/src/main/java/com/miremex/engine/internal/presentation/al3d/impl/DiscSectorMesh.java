/*
 * Builds the mesh of an elliptical sector: a band along the rim (the top, drawn when the sector
 * has a line) and a filled side made of two centre fans, with flat faces closing both ends of a
 * partial sweep. buildShape sends full ellipses to the base class and builds the rest itself with
 * buildArcGeometry, then notifies the scene of the changed strips. buildArcGeometry samples the
 * ellipse at positions measured in segmentCount units per turn and, for each sample, calls
 * addTopCellAndCut and addSideCellAndCut, which write into buffers shared with the base class and
 * add the end faces on the first and last sample. Strip counts are set only after the last sample,
 * followed by applyTextures.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.Utilities;
import com.miremex.engine.internal.scene.ArcRenderParams;
import com.miremex.engine.internal.scene.SectorState;
import com.miremex.engine.presentation.Texture;

import javax.vecmath.Vector3f;

import org.j3d.aviatrix3d.SceneGraphObject;

/**
 * Sector mesh that builds partial sectors itself and hands full ellipses to the base implementation.
 */
class DiscSectorMesh extends SectorMeshBase
{
  private static double TWO_PI = Math.PI * 2;
  @Override
  void buildFromArc(ArcRenderParams elementState, TextureResolver resolver)
  {
    // Callers reach this mesh through buildShape; this override throws for any input.
    throw new UnsupportedOperationException();
  }

  void buildShape(SectorState sectorState, TextureResolver resolver) {
    // The base class handles any sweep beyond a full turn, and exactly one full turn when baseZ is
    // zero; everything else is built here.
    if (sectorState.sweepAngle > TWO_PI || (sectorState.baseZ == 0 && sectorState.sweepAngle == TWO_PI)) {
      super.buildFromArc(sectorState, resolver);
    } else {
      buildArcGeometry(sectorState, resolver);
      // The cap fan is notified together with the outer strip, since both are written for the
      // filled side.
      if (innerStrip != null) {
        notifyGeometryChanged(innerStrip);
        notifySceneChanged((SceneGraphObject) innerStrip);
      }
      if (outerStrip != null) {
        notifyGeometryChanged(outerStrip);
        notifySceneChanged((SceneGraphObject) outerStrip);
        notifyGeometryChanged(capFan);
        notifySceneChanged((SceneGraphObject) capFan);
      }
    }
  }

  /**
   * All vertex, strip and fan counts start at zero, so any early return leaves the shape empty.
   */
  private void buildArcGeometry(SectorState sectorState, TextureResolver resolver)
  {
    // resetting counters
    innerVertexCount = 0;
    this.innerStripCount = 0;
    outerVertexCount = 0;
    outerStripCount = 0;
    capVertexCount = 0;
    capFanCount = 0;

    boolean drawTop = sectorState.hasLine();
    boolean drawSide = sectorState.hasFill();
    // Nothing is built when neither line nor fill is set, or when the sweep is NaN.
    if (!drawTop && !drawSide || Double.isNaN(sectorState.sweepAngle))
    {
      return;
    }

    final float height = (float) sectorState.height;
    final float baseZLevel = (float) sectorState.baseZ;

    final int segmentsCount = sectorState.segmentCount;
    // The local names do not match their fields: dxAdj is the half line width, dyAdj the x radius,
    // and outerCoordH the y radius.
    final double dxAdj = sectorState.halfLineWidth;
    final double dyAdj = sectorState.radiusX;
    
    final double outerCoordH = sectorState.radiusY;
    
    double startAngle = sectorState.startAngle;
    // A negative sweep is turned into a positive one by moving the start back: start 1.0 with
    // sweep -0.5 becomes start 0.5 with the same 0.5 span.
    if (sectorState.sweepAngle < 0)
    {
      startAngle = (startAngle + TWO_PI + sectorState.sweepAngle) % TWO_PI;
    }
    // The range is mirrored (an angle a becomes 2π − a), so the sweep from s to s + |sweep| runs
    // from 2π − s − |sweep| up to 2π − s.
    double endAngle = (TWO_PI - startAngle - Math.abs(sectorState.sweepAngle)) % TWO_PI;
    startAngle = (TWO_PI - startAngle) % TWO_PI;

    // dy2 is the squared x radius and dx2 the squared y radius; they weight the ellipse gradient
    // below.
    double dy2 = dyAdj * dyAdj;
    double dx2 = outerCoordH * outerCoordH;

    // true when the inner ellipse is not degenerate
    boolean isAdjusted = dyAdj > dxAdj && outerCoordH > dxAdj;

    // The side is dropped for a sloped sector and for a top whose inner edge collapses to the
    // centre. The allocation below still follows hasFill.
    if (drawTop && !isAdjusted || baseZLevel != 0)
    {
      drawSide = false; // never show side in this case
    }

    // fallback coordinates for an inner point that crosses an axis
    double xDenom = (dy2 - dx2) * (dx2 - dxAdj * dxAdj);
    // When the product under the root is not positive, the fallback is the radius minus
    // halfLineWidth.
    double xDumper = xDenom > 0 ? Math.sqrt(xDenom) / outerCoordH : (dyAdj - dxAdj);
    // With rx, ry and h for the x radius, y radius and half width, xDenom is (rx² − ry²)(ry² − h²)
    // and yDenom is (rx² − h²)(ry² − rx²).
    double yDenom = (dy2 - dxAdj * dxAdj) * (dx2 - dy2);
    double yDumper = yDenom > 0 ? Math.sqrt(yDenom) / dyAdj : (outerCoordH - dxAdj);

    // previous point on the ellipse and its z, used for the sloped normal
    double x = 0;
    double y = 0;
    float zS = 0;

    // previous inner and outer points, used for texture offsets
    double prevStartX = 0;
    double prevStartY = 0;
    double prevEndX = 0;
    double prevEndY = 0;

    float textureOffsetX = 0;
    float textureOffsetY = 0;

    // Positions are in cell units: with 36 segments, a start of 0 and a sweep of π/2, cubeStartPos
    // is 27 and cubeEndPos is 0, which the wrap below turns into 36.
    final double cubeStartPos = endAngle / TWO_PI * segmentsCount;
    double cubeEndPos = startAngle / TWO_PI * segmentsCount;
    if (cubeEndPos <= cubeStartPos)
    {
      cubeEndPos += segmentsCount;
    }


    // cellCount is the number of samples: whole positions 27 to 36 give 10, and a fractional start
    // such as 27.5 adds one more sample for 11.
    int cellCount = (int)(Math.floor(cubeEndPos) - Math.ceil(cubeStartPos) + 1);
    if (cubeStartPos != Math.ceil(cubeStartPos))
    {
      cellCount++;
    }
    if (cubeEndPos != Math.floor(cubeEndPos))
    {
      cellCount++;
    }

    if (sectorState.hasLine())
    {
      final boolean containsTexture = sectorState.lineColor instanceof Texture;
      ensureInnerBuffers(cellCount * 8 + 8, 6, containsTexture);
    }
    if (sectorState.hasFill())
    {
      final boolean containsTexture = sectorState.fillColor instanceof Texture;
      ensureOuterBuffers(cellCount * 2 + 8, 3, (cellCount + 1) * 2, 2, containsTexture);
    }
    if (drawSide)
    {
      // Slot 0 holds the top centre at the height with an upward normal, and slot cellCount + 1
      // the bottom centre at the origin with a downward normal; each fan counts cellCount + 1
      // vertices.
      capVertices[1] = capVertices[0] = 0;
      capVertices[2] = height;
      capNormals[1] = capNormals[0] = 0;
      capNormals[2] = 1; 
      capVertexCount++;
            
      capVertices[(cellCount + 1) * 3 + 2] = capVertices[(cellCount + 1) * 3 + 1] = capVertices[(cellCount + 1) * 3] = 0;
      capNormals[(cellCount + 1) * 3 + 1] = capNormals[(cellCount + 1) * 3] = 0;
      capNormals[(cellCount + 1) * 3 + 2] = -1;
      capVertexCount++;

      if (capTexCoords != null)
      {
        capTexCoords[0][(cellCount + 1) * 2 + 1] = capTexCoords[0][(cellCount + 1) * 2] = capTexCoords[0][1] = capTexCoords[0][0] = 0;
        
        capTexCoords[1][0] = 1;
        capTexCoords[1][(cellCount + 1) * 3] = -1;
        capTexCoords[1][(cellCount + 1) * 3 + 2] = capTexCoords[1][(cellCount + 1) * 3 + 1] = 0;
        capTexCoords[1][2] = capTexCoords[1][1] = 0;
      }
    }

    int cellStep = 0;
    Vector3f normal = UP;
    // Sloped shapes get a new vector, so the shared UP is never overwritten.
    if (baseZLevel != 0)
    {
      // sloped shape: the normal follows the arc, so start from the point one step before the first one
      normal = new Vector3f(0, 0, 1);
      // The point one position before the start gives the first sample a direction for its sloped
      // normal.
      double prevAngle = (cubeStartPos - 1);
      double prevArg = prevAngle * TWO_PI / segmentsCount;
      x = dyAdj * Math.cos(prevArg); 
      y = outerCoordH * Math.sin(prevArg);
      zS = (float) (baseZLevel + (prevAngle - cubeStartPos) * (-baseZLevel / (cubeEndPos - cubeStartPos)));
    }

    for (double currentPos = cubeStartPos; true; )
    {
      double arg = currentPos * TWO_PI / segmentsCount;
      // z falls linearly from baseZ at the first sample to zero at the last: with baseZ 4 and
      // positions 27 to 36, position 31.5 gets z 2.
      float z = (float) (baseZLevel + (currentPos - cubeStartPos) * (-baseZLevel / (cubeEndPos - cubeStartPos)));
      double cosA = Math.cos(arg);
      double sinA = Math.sin(arg);
      double localX = dyAdj * cosA;
      double localY = outerCoordH * sinA;
      if (baseZLevel != 0)
      {
        // The normal is the horizontal step direction tilted by the z change, so it stays
        // perpendicular to the step: its dot product with (dLen·dirX, dLen·dirY, dz) is zero.
        double directionX = localX - x;
        double directionY = localY - y;
        double directionZ = z - zS;
        // normal of the sloped surface along the arc
        double dLen = Utilities.getLength(directionX, directionY);
        directionX /= dLen;
        directionY /= dLen;
        double normalX = directionX * -directionZ;
        double normalY = directionY * -directionZ;
        double normalZ = dLen;
        double normalLen = Utilities.getLength(directionZ, normalZ);
        normal.x = (float) (normalX / normalLen);
        normal.y = (float) (normalY / normalLen);
        normal.z = (float) (normalZ / normalLen);
      }

      // The unnormalised ellipse gradient, rx² y and ry² x swapped into place, gives the outward
      // normal at the sample point.
      double dxDotsEnd = dx2 * localX;
      double dyDotsEnd = dy2 * localY;

      // ellipse normal from its gradient
      double normalVectorEndLength = Utilities.getLength(dxDotsEnd, dyDotsEnd);
      double normalVectorEndX = dxDotsEnd / normalVectorEndLength;
      double normalVectorEndY = dyDotsEnd / normalVectorEndLength;
      // The inner point lies halfLineWidth inward along the normal and the outer point the same
      // distance outward, so the band is twice halfLineWidth wide.
      double normalVectorStartX = normalVectorEndX * dxAdj;
      double normalVectorStartY = normalVectorEndY * dxAdj;

      // 0 marks the first sample and 1 the last, which selects the closing face; every other
      // sample gets -1 and no face.
      int cubeType = (currentPos == cubeStartPos) ? 0 : (currentPos == cubeEndPos) ? 1 : -1;

      float xPositionStart;
      float yPositionStart;
      if (drawTop)
      {
        if (isAdjusted)
        {
          // The inner point is the rim point moved halfLineWidth inward along the normal.
          xPositionStart = (float) (localX - normalVectorStartX);
          yPositionStart = (float) (localY - normalVectorStartY);
          // keep the inner point on the same side of each axis as the outer one
          if ((localY > 0) != (yPositionStart > 0))
          {
            yPositionStart = 0;

            xPositionStart = (float) (Math.signum(localX) * xDumper);
          }
          if ((localX > 0) != (xPositionStart > 0))
          {
            xPositionStart = 0;

            yPositionStart = (float) (Math.signum(localY) * yDumper);
          }

          if (innerTexCoords != null || outerTexCoords != null)
          {
            textureOffsetX += Utilities.getLength(
              xPositionStart - prevStartX,
              yPositionStart - prevStartY
            );
          }
        }
        else
        {
          // A degenerate inner ellipse makes the band a wedge with its inner edge at the centre,
          // and textureOffsetX is left unchanged.
          xPositionStart = 0;
          yPositionStart = 0;
        }

        float xPositionEnd = (float) (localX + normalVectorStartX);
        float yPositionEnd = (float) (localY + normalVectorStartY);


        // textureOffsetY holds the running length along the outer edge, used as texture offset.
        if (innerTexCoords != null)
        {
          textureOffsetY += Utilities.getLength(
              xPositionEnd - prevEndX,
              yPositionEnd - prevEndY
          );
        }

        addTopCellAndCut(
            xPositionStart,
            yPositionStart,
            xPositionEnd,
            yPositionEnd,
            z,
            z + height,
            normal,
            (float) normalVectorEndX,
            (float) normalVectorEndY,
            isAdjusted,
            cellStep,
            cellCount,
            textureOffsetX,
            textureOffsetY,
            cubeType);

        prevEndX = xPositionEnd;
        prevEndY = yPositionEnd;
      }
      else
      {
        // without the top, the point on the ellipse is still needed for the side
        xPositionStart = (float) localX;
        yPositionStart = (float) localY;
        if (outerTexCoords != null)
        {
          textureOffsetX += Utilities.getLength(
            xPositionStart - prevStartX,
            yPositionStart - prevStartY
          );
        }
      }

      if (drawSide)
      {
        addSideCellAndCut(
            xPositionStart,
            yPositionStart,
            height,
            (float) normalVectorEndX,
            (float) normalVectorEndY,
            cellStep,
            cellCount,
            textureOffsetX,
            cubeType);
      }

      prevStartX = xPositionStart;
      prevStartY = yPositionStart;
      zS = z;

      // The last sample sets the strip layouts, which must match the offsets at which the closing
      // faces were written.
      if (currentPos == cubeEndPos)
      {
        if (drawTop)
        {
          // Three band strips of cellCount * 2 vertices, a fourth when the inner ellipse is valid,
          // then two 4-vertex strips for the closing faces.
          innerStripCounts[2] = innerStripCounts[1] = innerStripCounts[0] = cellCount * 2;
          int k = 3;
          if (isAdjusted)
          {
            innerStripCounts[k++] = innerStripCounts[2];
          }
          innerStripCounts[k++] = 4;
          innerStripCounts[k++] = 4;
          innerStripCount = k;
        }

        if (drawSide)
        {
          // One strip for the side, two 4-vertex closing faces, and two fans of cellCount + 1
          // vertices each.
          outerStripCounts[0] = cellCount * 2;
          outerStripCounts[2] = 4;
          outerStripCounts[1] = 4;
          outerStripCount = 3;
          capFanCounts[0] = capFanCounts[1] = cellCount + 1;
          capFanCount = 2;

        }

        applyTextures((ArcRenderParams) sectorState, resolver);
        return;
      }
      else if (currentPos == cubeStartPos)
      {
        // The first step goes to the next whole position, or one past it when the start is already
        // whole; later steps add 1.
        currentPos = Math.ceil(currentPos);

        // the start already lies on a cell boundary
        if (currentPos == cubeStartPos)
        {
          currentPos += 1;
        }
      }
      else
        currentPos += 1;

      // A fractional end is clamped so the last sample lands exactly on it: from 35 with end 35.4,
      // the next position is 35.4.
      if (currentPos > cubeEndPos)
      {
        currentPos = cubeEndPos;
      }

      x = localX;
      y = localY;

      // cellStep counts samples from zero and is the slot index passed to the emit helpers.
      cellStep++;
    }
  }

  /**
   * Adds a top cell and, for the first and the last cell, the flat face that closes the sector at that end.
   */
  private void addTopCellAndCut(float xTop, float yTop, float xBottom, float yBottom, float z1, float z2, Vector3f normal,
      float pnx, float pny, boolean externalNormals, int cubeId, int cubesCount, float offsetXAdj, float offsetYAdj, int cubeType)
  {
    // The closing face is written after the band strips, whose number depends on externalNormals.
    super.emitWallQuads(xTop, yTop, xBottom, yBottom, z1, z2, normal,
        pnx, pny, externalNormals, cubeId, cubesCount,
        offsetXAdj, offsetYAdj);

    if (cubeType < 0) {
      return; // only the first and the last cell get a closing face
    }

    // vertex geometry
    int start = cubesCount * 6 * (externalNormals ? 4 : 3);
    // The band strips fill cubesCount * 2 vertices * 3 floats each, four strips or three, so the
    // faces start there; the end face lies 12 floats (4 vertices) after the start face.
    int index = start + cubeType * 12; // 12 floats per side

    // The start face's normal is the ellipse normal turned a quarter turn (pny, -pnx), with
    // vertices inner-bottom, outer-bottom, inner-top and outer-top.
    if (cubeType == 0) {
      innerVertices[index] = xTop;
      innerNormals[index++] = pny;
      innerVertices[index] = yTop;
      innerNormals[index++] = -pnx;
      innerVertices[index] = z1;
      innerNormals[index++] = 0;
      innerVertices[index] = xBottom;
      innerNormals[index++] = pny;
      innerVertices[index] = yBottom;
      innerNormals[index++] = -pnx;
      innerVertices[index] = z1;
      innerNormals[index++] = 0;
      innerVertices[index] = xTop;
      innerNormals[index++] = pny;
      innerVertices[index] = yTop;
      innerNormals[index++] = -pnx;
      innerVertices[index] = z2;
      innerNormals[index++] = 0;
      innerVertices[index] = xBottom;
      innerNormals[index++] = pny;
      innerVertices[index] = yBottom;
      innerNormals[index++] = -pnx;
      innerVertices[index] = z2;
      innerNormals[index] = 0;
      innerVertexCount += 4;

      if (innerTexCoords != null) {
        float[] s = innerTexCoords[0];
        // Texture coordinates take two floats per vertex, so the float offset is scaled by 2/3; s
        // runs from 0 to the band width and t is z.
        index = start * 2/3 + cubeType * 8; // 8 floats per side
        float length = (float)Utilities.getLength(xBottom - xTop, yBottom - yTop);
        s[index++] = (float) 0;
        s[index++] = z1;
        s[index++] = length;
        s[index++] = z1;
        s[index++] = (float) 0;
        s[index++] = z2;
        s[index++] = length;
        s[index] = z2;
      }
    } else {
      // The end face has the opposite normal and swaps inner and outer in each pair, so its
      // winding faces the other way.
      innerVertices[index] = xBottom;
      innerNormals[index++] = -pny;
      innerVertices[index] = yBottom;
      innerNormals[index++] = pnx;
      innerVertices[index] = z1;
      innerNormals[index++] = 0;
      innerVertices[index] = xTop;
      innerNormals[index++] = -pny;
      innerVertices[index] = yTop;
      innerNormals[index++] = pnx;
      innerVertices[index] = z1;
      innerNormals[index++] = 0;
      innerVertices[index] = xBottom;
      innerNormals[index++] = -pny;
      innerVertices[index] = yBottom;
      innerNormals[index++] = pnx;
      innerVertices[index] = z2;
      innerNormals[index++] = 0;
      innerVertices[index] = xTop;
      innerNormals[index++] = -pny;
      innerVertices[index] = yTop;
      innerNormals[index++] = pnx;
      innerVertices[index] = z2;
      innerNormals[index] = 0;
      innerVertexCount += 4;

      if (innerTexCoords != null) {
        float[] s = innerTexCoords[0];
        index = start * 2/3 + cubeType * 8; // 8 floats per side
        float length = (float)Utilities.getLength(xBottom - xTop, yBottom - yTop);
        // s runs from minus the band width to 0 on the end face.
        s[index++] = -length;
        s[index++] = z1;
        s[index++] = (float) 0;
        s[index++] = z1;
        s[index++] = -length;
        s[index++] = z2;
        s[index++] = (float) 0;
        s[index] = z2;
      }
    }

    // The second texture set gets (0, 0, 1) on all four face vertices.
    if (innerTexCoords != null) {
      float[] nrm = innerTexCoords[1];
      index = start + cubeType * 12; // 12 floats per side
      nrm[index++] = 0;
      nrm[index++] = 0;
      nrm[index++] = 1;
      nrm[index++] = 0;
      nrm[index++] = 0;
      nrm[index++] = 1;
      nrm[index++] = 0;
      nrm[index++] = 0;
      nrm[index++] = 1;
      nrm[index++] = 0;
      nrm[index++] = 0;
      nrm[index] = 1;
    }
  }

  /**
   * Adds a side cell and, for the first and the last cell, the flat face that closes the sector at that end.
   */
  private void addSideCellAndCut(float xTop, float yTop, float z1, float pnx, float pny, int cubeId, int cubesCount,
                 float offsetXAdj, int cubeType)
  {
    // The side closing face follows one strip of cubesCount * 2 vertices.
    super.emitFanTriangles(xTop, yTop, z1, pnx, pny, cubeId, cubesCount, offsetXAdj);   

    if (cubeType < 0) {
      return; // only the first and the last cell get a closing face
    }

    int start = cubesCount * 3 * 2;
    int index = start + cubeType * 12; // 12 floats per side
    // The start face spans from the axis at (0, 0) to the rim point, from z 0 up to z1.
    if (cubeType == 0) {
      outerVertices[index] = (float) 0;
      outerNormals[index++] = pny;
      outerVertices[index] = (float) 0;
      outerNormals[index++] = -pnx;
      outerVertices[index] = (float) 0;
      outerNormals[index++] = (float) 0;

      outerVertices[index] = xTop;
      outerNormals[index++] = pny;
      outerVertices[index] = yTop;
      outerNormals[index++] = -pnx;
      outerVertices[index] = (float) 0;
      outerNormals[index++] = 0;

      outerVertices[index] = (float) 0;
      outerNormals[index++] = pny;
      outerVertices[index] = (float) 0;
      outerNormals[index++] = -pnx;
      outerVertices[index] = z1;
      outerNormals[index++] = 0;

      outerVertices[index] = xTop;
      outerNormals[index++] = pny;
      outerVertices[index] = yTop;
      outerNormals[index++] = -pnx;
      outerVertices[index] = z1;
      outerNormals[index] = 0;
      outerVertexCount += 4;

      if (outerTexCoords != null) {
        float[] s = outerTexCoords[0];
        index = start * 2/3 + cubeType * 8; // 8 floats per side
        // The texture width is the distance from the axis to the rim point.
        double length = Utilities.getLength(xTop, yTop);
        s[index++] = (float) 0;
        s[index++] = 0;
        s[index++] = (float) length;
        s[index++] = 0;
        s[index++] = (float) 0;
        s[index++] = z1;
        s[index++] = (float) length;
        s[index] = z1;
      }
    } else {
      // The end face swaps the axis and rim vertices in each pair and uses the opposite normal.
      outerVertices[index] = xTop;
      outerNormals[index++] = -pny;
      outerVertices[index] = yTop;
      outerNormals[index++] = pnx;
      outerVertices[index] = (float) 0;
      outerNormals[index++] = 0;

      outerVertices[index] = (float) 0;
      outerNormals[index++] = -pny;
      outerVertices[index] = (float) 0;
      outerNormals[index++] = pnx;
      outerVertices[index] = (float) 0;
      outerNormals[index++] = 0;

      outerVertices[index] = xTop;
      outerNormals[index++] = -pny;
      outerVertices[index] = yTop;
      outerNormals[index++] = pnx;
      outerVertices[index] = z1;
      outerNormals[index++] = 0;

      outerVertices[index] = (float) 0;
      outerNormals[index++] = -pny;
      outerVertices[index] = (float) 0;
      outerNormals[index++] = pnx;
      outerVertices[index] = z1;
      outerNormals[index] = 0;
      outerVertexCount += 4;

      if (outerTexCoords != null) {
        float[] s = outerTexCoords[0];
        index = start * 2/3 + cubeType * 8; // 8 floats per side
        double length = Utilities.getLength(xTop, yTop);
        s[index++] = (float) -length;
        s[index++] = 0;
        s[index++] = (float) 0;
        s[index++] = 0;
        s[index++] = (float) -length;
        s[index++] = z1;
        s[index++] = (float) 0;
        s[index] = z1;
      }
    }

    // The second texture set again gets (0, 0, 1) on all four face vertices.
    if (outerTexCoords != null) {
      float[] nrm = outerTexCoords[1];
      index = start + cubeType * 12; // 12 floats per side
      nrm[index++] = 0;
      nrm[index++] = 0;
      nrm[index++] = 1;
      nrm[index++] = 0;
      nrm[index++] = 0;
      nrm[index++] = 1;
      nrm[index++] = 0;
      nrm[index++] = 0;
      nrm[index++] = 1;
      nrm[index++] = 0;
      nrm[index++] = 0;
      nrm[index] = 1;
    }
  }
}
