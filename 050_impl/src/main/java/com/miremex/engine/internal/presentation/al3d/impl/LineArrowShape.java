/*
 * Builds a solid 3D line with optional arrowheads as a triangle-strip mesh for an Aviatrix3D
 * scene. buildGeometry regenerates the vertex, normal and strip buffers from the line data. When
 * the colour is a texture it then derives texture coordinates from those vertices, and finally
 * passes the strip array to attachGeometry and notifyChanged. Every strip has exactly four
 * vertices, and the short addVertex overload copies the previous vertex's normal. The buffers
 * reach the strip array only later, from the node-update callbacks that check which object is the
 * source.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.Utilities;
import com.miremex.engine.internal.presentation.FontDefaults;
import com.miremex.engine.internal.shapes.LineData;
import com.miremex.engine.internal.shapes.ShapeData;
import com.miremex.engine.presentation.LineArrowStyle;
import com.miremex.engine.presentation.Texture;

import javax.vecmath.Point3f;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector3f;

import org.j3d.aviatrix3d.Shape3D;
import org.j3d.aviatrix3d.TriangleStripArray;

final class LineArrowShape
  extends BaseShape3D
{
  /**
   * Initial sizes only: on every build, rebuildBuffers recomputes segmentCount (the number of
   * strips) and vertexCapacity (four vertices per strip) and reallocates the arrays from them.
   */
  private int vertexCapacity = 24;
  private int segmentCount = 24;
  
  private Shape3D shape;
  private TriangleStripArray stripArray;
  private float[] vertices = new float[this.vertexCapacity * 3];
  private float[] normals = new float[this.vertexCapacity * 3];
  private int[] stripLengths = { 4, 4, 4, 4, 4, 4 };
  /**
   * Number of vertices written so far, which is also the slot the next addVertex fills; only this
   * many are handed to the strip array.
   */
  private int vertexIndex;
  /**
   * Number of finished strips; the strip array receives only this many entries of stripLengths, so
   * unused tail entries are ignored.
   */
  private int stripIndex;
  /**
   * When textured, holds two arrays: 2 floats per vertex of coordinates and 3 floats per vertex
   * written by buildStripCoords. Null selects the base class defaults in updateNodeDataChanges.
   */
  private float[][] texCoords = null;
  
  LineArrowShape()
  {
    this.shape = new Shape3D();
    this.stripArray = new TriangleStripArray();
    
    // The appearance is applied here only if the base class already has a holder; otherwise
    // updateNodeDataChanges applies it when the shape is the update source.
    if (this.appearanceHolder != null) {
      this.shape.setAppearance(this.appearanceHolder.getAppearance());
    }
    this.shape.setGeometry(this.stripArray);
    this.sceneGroup.addChild(this.shape);
  }
  
  /**
   * Order matters: texture coordinates come from the vertices and strip count that rebuildBuffers
   * has just produced, so rebuildBuffers must run first.
   */
  final void buildGeometry(LineData lm, TextureCache textureCache)
  {
    rebuildBuffers(lm);
    updateTexture((ShapeData)lm, textureCache);
    attachGeometry(this.stripArray);
    
    notifyChanged(this.stripArray);
  }
  
  @Override
  final void detachShape()
  {
    if (this.shape != null) {
      detachFromScene(this.shape);
    }
  }
  
  /**
   * Counts the four-vertex strips an arrowhead style adds: 5 for a filled head, 10 for a thin one
   * and 0 for any other style. These counts match the addStrip calls in addFilledArrow and
   * addThinArrow.
   */
  private static int arrowSize(LineArrowStyle style)
  {
    int vertCount = 0;
    if (style == LineArrowStyle.ARROW_FILLED) {
      vertCount += 5;
    } else if (style == LineArrowStyle.ARROW_THIN) {
      vertCount += 10;
    }
    return vertCount;
  }
  
  /**
   * Upper bound on strips for the whole line: at most 6 for the body (two side walls, two end
   * caps, top and bottom) plus the heads. Example: filled heads at both ends give 6 + 5 + 5 = 16
   * strips, hence 64 vertices and 192 floats per buffer.
   */
  private int computeSegmentCount(LineData lm)
  {
    int vertCount = 0;
    vertCount += 6;
    
    vertCount += arrowSize(lm.beginArrow);
    vertCount += arrowSize(lm.endArrow);
    
    return vertCount;
  }
  
  private void rebuildBuffers(LineData lm)
  {
    this.segmentCount = computeSegmentCount(lm);
    this.vertexCapacity = (this.segmentCount << 2);
    this.vertices = new float[this.vertexCapacity * 3];
    this.normals = new float[this.vertexCapacity * 3];
    this.stripLengths = new int[this.segmentCount];
    
    for (int i = 0; i < this.segmentCount; i++) {
      this.stripLengths[i] = 4;
    }
    // Reset before the early returns below, so an invisible or degenerate line yields zero
    // vertices and zero strips rather than the previous build's data.
    this.vertexIndex = 0;
    this.stripIndex = 0;
    if (!lm.isVisible()) {
      return;
    }
    float thickness = (float)lm.height;
    if ((lm.halfWidth <= 0.0F) && (thickness <= 0.0F)) {
      return;
    }
    double x0 = lm.x;
    // Y is negated for both the start point and the direction, flipping the line's y axis into
    // scene coordinates.
    double y0 = -lm.y;
    double z0 = lm.z;
    double vx = lm.dx;
    double vy = -lm.dy;
    double vz = lm.dz;
    // A line with no horizontal extent is skipped, because computeStripEdges and the end-cap
    // normal both divide by the horizontal length.
    if ((vx == 0.0D) && (vy == 0.0D)) {
      return;
    }
    Point3f p0 = new Point3f();
    Point3f p1 = new Point3f();
    Point3f p3 = new Point3f();
    Point3f p4 = new Point3f();
    Vector3f topNorm = new Vector3f();
    Vector3f bv = new Vector3f();
    // p0 and p1 are the start edges, offset by halfWidth either side of the centre along bv.
    // topNorm is perpendicular to the line direction, and bv is the sideways horizontal unit
    // vector.
    TextureSet.computeStripEdges(x0, y0, z0, vx, vy, vz, lm.halfWidth, p0, p1, topNorm, bv);
    
    // p3 and p4 are the same two edges moved to the far end of the line.
    p3.set((float)(p0.x + vx), (float)(p0.y + vy), (float)(p0.z + vz));
    p4.set((float)(p1.x + vx), (float)(p1.y + vy), (float)(p1.z + vz));
    // Side walls exist only with thickness; the second wall reverses bv so that each wall faces
    // outward from its own edge.
    if (thickness > 0.0F)
    {
      addVertex(p0, 0.0F, bv, false);
      addVertex(p0, thickness);
      addVertex(p3, 0.0F);
      addVertex(p3, thickness);
      addStrip();
      addVertex(p1, thickness, bv, true);
      addVertex(p1, 0.0F);
      addVertex(p4, thickness);
      addVertex(p4, 0.0F);
      addStrip();
      if (lm.halfWidth > 0.0F)
      {
        // End caps reuse bv as the unit horizontal vector opposite the line direction, so the
        // start cap faces backward and the reversed end cap faces forward.
        double vAmp = Utilities.getLength(vx, vy);
        bv.set((float)(-vx / vAmp), (float)(-vy / vAmp), 0.0F);
        
        addVertex(p0, 0.0F, bv, false);
        addVertex(p1, 0.0F);
        addVertex(p0, thickness);
        addVertex(p1, thickness);
        addStrip();
        addVertex(p4, 0.0F, bv, true);
        addVertex(p3, 0.0F);
        addVertex(p4, thickness);
        addVertex(p3, thickness);
        addStrip();
      }
    }
    // Top sits at the thickness height and bottom at base height, with the bottom reusing topNorm
    // reversed. With zero thickness both lie in one plane as a flat ribbon.
    if (lm.halfWidth > 0.0F)
    {
      addVertex(p0, thickness, topNorm, false);
      addVertex(p1, thickness);
      addVertex(p3, thickness);
      addVertex(p4, thickness);
      addStrip();
      addVertex(p1, 0.0F, topNorm, true);
      addVertex(p0, 0.0F);
      addVertex(p4, 0.0F);
      addVertex(p3, 0.0F);
      addStrip();
    }
    float pointScale = FontDefaults.arrowLength(lm.beginArrow, 2.0F * lm.halfWidth, lm.beginArrowLength, lm.beginArrowWidth);
    float pointScaleEnd = FontDefaults.arrowLength(lm.endArrow, 2.0F * lm.halfWidth, lm.endArrowLength, lm.endArrowWidth);
    
    Vector3f avect = new Vector3f((float)vx, (float)vy, (float)vz);
    // offsetStart is the raw line length plus both head lengths, taken before normalize. Example:
    // length 10 with both head lengths 1 gives 12, so a begin position of 0 puts the tip 1 unit
    // before the start and a position of 1 puts it 11 units along.
    float offsetStart = avect.length() + pointScale + pointScaleEnd;
    avect.normalize();
    if (lm.beginArrow != LineArrowStyle.ARROW_NONE)
    {
      Point3f arrowTip = new Point3f((float)x0, (float)y0, (float)z0);
      offsetPoint(arrowTip, -pointScale + lm.beginArrowPosition * offsetStart, avect);
      
      addArrow(arrowTip, avect, (float)lm.height, lm.beginArrowLength, lm.beginArrowWidth, lm.halfWidth, lm.beginArrow);
    }
    if (lm.endArrow != LineArrowStyle.ARROW_NONE)
    {
      // Reversed in place so the end head points back along the line; the begin head has already
      // used the forward direction, so this step must stay after it.
      avect.scale(-1.0F);
      Point3f arrowTip = new Point3f((float)(x0 + vx), (float)(y0 + vy), (float)(z0 + vz));
      offsetPoint(arrowTip, -pointScaleEnd + lm.endArrowPosition * offsetStart, avect);
      
      addArrow(arrowTip, avect, (float)lm.height, lm.endArrowLength, lm.endArrowWidth, lm.halfWidth, lm.endArrow);
    }
  }
  
  /**
   * Dispatches on style; ARROW_NONE and any other style add no strips, matching arrowSize.
   */
  private void addArrow(Point3f p0, Vector3f dir, float height, float muLen, float muW, float linewidth, LineArrowStyle style)
  {
    if (style == LineArrowStyle.ARROW_FILLED) {
      addFilledArrow(p0, dir, height, muLen, muW, linewidth);
    } else if (style == LineArrowStyle.ARROW_THIN) {
      addThinArrow(p0, dir, height, muLen, muW, linewidth);
    }
  }
  
  /**
   * Moves point in place by amp times dir; dir is not normalised here, so amp is a true distance
   * only for unit vectors.
   */
  private static void offsetPoint(Tuple3f point, float amp, Tuple3f dir)
  {
    point.x += amp * dir.x;
    point.y += amp * dir.y;
    point.z += amp * dir.z;
  }
  
  /**
   * Builds an open V head with tip p0 whose barbs reach len2 = 2·muLen·linewidth back along dir
   * and w2 = muW·linewidth to each side. Each barb is thickened by linewidth on both sides of its
   * own direction, and the barb edges are joined at pr4 and pr3 on the axis, fk before and after
   * the tip. Example: linewidth 1, muLen 2 and muW 1 give len2 4, w2 1 and fk 4.
   */
  private void addThinArrow(Point3f p0, Vector3f dir, float height, float muLen, float muW, float linewidth)
  {
    float len2 = muLen * 2.0F * linewidth;
    float w2 = muW * linewidth;
    Vector3f topDir = new Vector3f(-dir.y, dir.x, 0.0F);
    
    final Point3f pr1 = new Point3f(p0);
    offsetPoint(pr1, len2, dir);
    offsetPoint(pr1, w2, topDir);
    
    final Point3f pr2 = new Point3f(p0);
    offsetPoint(pr2, len2, dir);
    offsetPoint(pr2, -w2, topDir);
    
    final Vector3f pdir1 = new Vector3f(pr1);
    pdir1.sub(p0);
    pdir1.normalize();
    
    final Vector3f pdir2 = new Vector3f(pr2);
    pdir2.sub(p0);
    pdir2.normalize();
    
    Vector3f normal1 = new Vector3f(-pdir1.y, pdir1.x, 0.0F);
    Point3f pr11 = new Point3f(pr1);
    offsetPoint(pr11, linewidth, normal1);
    Point3f pr21 = new Point3f(pr1);
    offsetPoint(pr21, -linewidth, normal1);
    
    Vector3f normal2 = new Vector3f(pdir2.y, -pdir2.x, 0.0F);
    Point3f pr12 = new Point3f(pr2);
    offsetPoint(pr12, linewidth, normal2);
    Point3f pr22 = new Point3f(pr2);
    offsetPoint(pr22, -linewidth, normal2);
    
    float fk = linewidth * 2.0F * muLen / muW;
    Point3f pr4 = new Point3f(p0);
    offsetPoint(pr4, -fk, dir);
    final Point3f pr3 = new Point3f(p0);
    offsetPoint(pr3, fk, dir);
    
    Vector3f normal3 = new Vector3f();
    // normal3 points straight up for a horizontal dir; it serves the top faces and, reversed, the
    // bottom faces.
    normal3.cross(dir, topDir);
    
    // Emits four walls along the outer and inner edges of both barbs, then the top and bottom
    // faces as two strips each, then the two barb end walls facing along pdir2 and pdir1: ten
    // strips in all.
    addVertex(pr11, 0.0F, normal1, false);
    addVertex(pr4, 0.0F, normal1, false);
    addVertex(pr11, height, normal1, false);
    addVertex(pr4, height, normal1, false);
    addStrip();
    addVertex(pr3, 0.0F, normal1, true);
    addVertex(pr21, 0.0F, normal1, true);
    addVertex(pr3, height, normal1, true);
    addVertex(pr21, height, normal1, true);
    addStrip();
    addVertex(pr4, 0.0F, normal2, false);
    addVertex(pr12, 0.0F, normal2, false);
    addVertex(pr4, height, normal2, false);
    addVertex(pr12, height, normal2, false);
    addStrip();
    addVertex(pr22, 0.0F, normal2, true);
    addVertex(pr3, 0.0F, normal2, true);
    addVertex(pr22, height, normal2, true);
    addVertex(pr3, height, normal2, true);
    addStrip();
    addVertex(pr11, height, normal3, false);
    addVertex(pr4, height, normal3, false);
    addVertex(pr21, height, normal3, false);
    addVertex(pr3, height, normal3, false);
    addStrip();
    addVertex(pr12, 0.0F, normal3, true);
    addVertex(pr4, 0.0F, normal3, true);
    addVertex(pr22, 0.0F, normal3, true);
    addVertex(pr3, 0.0F, normal3, true);
    addStrip();
    addVertex(pr4, 0.0F, normal3, true);
    addVertex(pr11, 0.0F, normal3, true);
    addVertex(pr3, 0.0F, normal3, true);
    addVertex(pr21, 0.0F, normal3, true);
    addStrip();
    addVertex(pr4, height, normal3, false);
    addVertex(pr12, height, normal3, false);
    addVertex(pr3, height, normal3, false);
    addVertex(pr22, height, normal3, false);
    addStrip();
    addVertex(pr12, 0.0F, pdir2, false);
    addVertex(pr22, 0.0F, pdir2, false);
    addVertex(pr12, height, pdir2, false);
    addVertex(pr22, height, pdir2, false);
    addStrip();
    addVertex(pr21, 0.0F, pdir1, false);
    addVertex(pr11, 0.0F, pdir1, false);
    addVertex(pr21, height, pdir1, false);
    addVertex(pr11, height, pdir1, false);
    addStrip();
  }
  
  /**
   * Builds a solid triangle with tip p0 and base corners pr1 and pr2, placed len2 along dir and w2
   * to either side, extruded from base height up to height. normal1 and normal2 are perpendicular
   * to the two slanted edges and are left unnormalised.
   */
  private void addFilledArrow(Point3f p0, Vector3f dir, float height, float muLen, float muW, float linewidth)
  {
    Point3f p3 = new Point3f(p0);
    p3.z += height;
    
    float len2 = muLen * 2.0F * linewidth;
    float w2 = muW * linewidth;
    Vector3f topDir = new Vector3f(-dir.y, dir.x, 0.0F);
    
    final Point3f pr1 = new Point3f(p0);
    offsetPoint(pr1, len2, dir);
    offsetPoint(pr1, w2, topDir);
    
    final Point3f pr2 = new Point3f(p0);
    offsetPoint(pr2, len2, dir);
    offsetPoint(pr2, -w2, topDir);
    
    Vector3f normal1 = new Vector3f(-(pr1.y - p0.y), pr1.x - p0.x, 0.0F);
    Vector3f normal2 = new Vector3f(pr2.y - p0.y, -(pr2.x - p0.x), 0.0F);
    Vector3f normal3 = new Vector3f();
    normal3.cross(dir, topDir);
    
    addVertex(pr1, 0.0F, normal1, false);
    addVertex(p0, 0.0F, normal1, false);
    addVertex(pr1, height, normal1, false);
    addVertex(p0, height, normal1, false);
    addStrip();
    addVertex(p0, 0.0F, normal2, false);
    addVertex(pr2, 0.0F, normal2, false);
    addVertex(p0, height, normal2, false);
    addVertex(pr2, height, normal2, false);
    addStrip();
    // Top and bottom repeat p0 to keep four vertices per strip, so one of the two triangles in
    // each strip has zero area.
    addVertex(pr1, height, normal3, false);
    
    addVertex(p0, height, normal3, false);
    addVertex(pr2, height, normal3, false);
    addVertex(p0, height, normal3, false);
    addStrip();
    addVertex(p0, 0.0F, normal3, true);
    
    addVertex(pr1, 0.0F, normal3, true);
    addVertex(p0, 0.0F, normal3, true);
    addVertex(pr2, 0.0F, normal3, true);
    addStrip();
    // Back wall across the base, facing along dir away from the tip.
    addVertex(pr2, 0.0F, dir, false);
    addVertex(pr1, 0.0F, dir, false);
    addVertex(pr2, height, dir, false);
    addVertex(pr1, height, dir, false);
    addStrip();
  }
  
  /**
   * Only a Texture colour produces coordinates. The arrays are reused across builds and
   * reallocated only when they are smaller than the new vertex capacity needs, and coordinates are
   * generated just for the stripIndex strips actually built.
   */
  private void updateTexture(ShapeData lm, TextureCache textureCache)
  {
    if (!(lm.color instanceof Texture))
    {
      this.texCoords = null;
    }
    else
    {
      if ((this.texCoords == null) || (this.texCoords[0].length < (this.vertexCapacity << 1))) {
        this.texCoords = new float[][] { new float[this.vertexCapacity << 1], 
          new float[this.vertexCapacity * 3] };
      }
      TextureSet ts = textureCache.getTexture((Texture)lm.color);
      TextureSet.buildStripCoords(this.texCoords[0], this.texCoords[1], ts.scaleU, ts.scaleV, this.vertices, this.stripLengths, this.stripIndex);
    }
  }
  
  private void addVertex(Point3f p, float dz)
  {
    addVertex(p, dz, null, false);
  }
  
  /**
   * Writes one vertex, lifting its z by dz; reverse negates a given normal. With a null normal it
   * copies the previous vertex's normal, so it must not be the first vertex of a build.
   */
  private void addVertex(Point3f p, float dz, Vector3f normal, boolean reverse)
  {
    int index = this.vertexIndex * 3;
    this.vertices[index] = p.x;
    this.vertices[(index + 1)] = p.y;
    this.vertices[(index + 2)] = (p.z + dz);
    if (normal != null)
    {
      this.normals[index] = (reverse ? -normal.x : normal.x);
      this.normals[(index + 1)] = (reverse ? -normal.y : normal.y);
      this.normals[(index + 2)] = (reverse ? -normal.z : normal.z);
    }
    else
    {
      this.normals[index] = this.normals[(index - 3)];
      this.normals[(index + 1)] = this.normals[(index - 3 + 1)];
      this.normals[(index + 2)] = this.normals[(index - 3 + 2)];
    }
    this.vertexIndex += 1;
  }
  
  /**
   * Strip lengths are preset to four, so closing a strip only counts it.
   */
  private void addStrip()
  {
    this.stripIndex += 1;
  }
  
  @Override
  public final void updateNodeBoundsChanges(Object src)
  {
    // A null source is ignored entirely, including the base class handling.
    if (src == null) {
      return;
    }
    if (src == this.stripArray)
    {
      // Only the written vertices and finished strips are passed on; the arrays may be longer.
      this.stripArray.setVertices(3, this.vertices, this.vertexIndex);
      this.stripArray.setStripCount(this.stripLengths, this.stripIndex);
    }
    super.updateNodeBoundsChanges(src);
  }
  
  @Override
  public final void updateNodeDataChanges(Object src)
  {
    if (src == null) {
      return;
    }
    if (src == this.stripArray)
    {
      this.stripArray.setNormals(this.normals);
      // Without a texture, the base class's default target and coordinates are used instead.
      this.stripArray.setTextureCoordinates(this.texCoords != null ? this.texTarget : this.defaultTexTarget, this.texCoords != null ? this.texCoords : this.defaultTexCoords);
    }
    else if ((src == this.shape) && (this.appearanceHolder != null))
    {
      // The shape receives the current appearance whenever it is the update source.
      this.shape.setAppearance(this.appearanceHolder.getAppearance());
    }
    super.updateNodeDataChanges(src);
  }
}
