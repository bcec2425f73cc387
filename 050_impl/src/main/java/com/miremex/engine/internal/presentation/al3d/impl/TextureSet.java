/*
 * Holds a source texture with diffuse and specular textures and U and V scale factors, plus static
 * geometry helpers for line strips. These helpers map a texture format to a GL format and compute
 * a strip's two edge points with its top and sideways normals. They also generate per-vertex
 * texture coordinates and direction vectors for strips, mapping walls along their horizontal run
 * and height and caps from x and y. The remaining helpers are 2D orientation tests.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.Utilities;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.vecmath.Point3f;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector3f;

import org.j3d.aviatrix3d.Texture;
import org.j3d.aviatrix3d.TextureSource;

class TextureSet
{
  final Texture source;
  
  private Texture diffuse;
  private Texture specular;
  final float scaleU;
  final float scaleV;
  
  TextureSet(Texture source, Texture diffuse, Texture specular, float scaleU, float scaleV)
  {
    this.source = source;
    this.diffuse = diffuse;
    this.specular = specular;
    this.scaleU = scaleU;
    this.scaleV = scaleV;
  }
  
  final Texture getDiffuse()
  {
    return this.diffuse;
  }
  
  final Texture getSpecular()
  {
    return this.specular;
  }
  
  final void clearTextures()
  {
    this.diffuse = null;
    this.specular = null;
  }
  
  private TextureSet()
  {
    throw new UnsupportedOperationException();
  }
  
  static int toGlFormat(TextureSource source)
  {
    // Level 0's format maps as follows: codes 2 and 4 give RGBA, 5 luminance-alpha, 6 intensity,
    // and 3 or any other code gives RGB.
    switch (source.getFormat(0))
    {
    case 2: 
    case 4: 
      return GL.GL_RGBA;
    case 3: 
    default: 
      return GL.GL_RGB;
    case 5: 
      return GL.GL_LUMINANCE_ALPHA;
    case 6: 
      return GL2.GL_INTENSITY;
    }
  }
  
  /**
   * Sets pr1 and pr2 to the start point shifted by halfwidth to either side, both at height z. For
   * any nonzero horizontal direction the side test always flips b, so bv ends as (−vy, vx) over
   * the horizontal length. Example: v = (1, 0, 0) with halfwidth 0.5 at the origin gives bv = (0,
   * 1, 0), pr1 = (0, 0.5) and pr2 = (0, −0.5).
   */
  static void computeStripEdges(double x, double y, double z, double vx, double vy, double vz, double halfwidth, Point3f pr1, Point3f pr2, Vector3f pn, Vector3f bv)
  {
    pr2.z = (pr1.z = (float)z);
    
    double vAmp = Utilities.getLength(vx, vy);
    double sinPhi = vx / vAmp;double cosPhi = vy / vAmp;
    // pn is (−vz·sinPhi, −vz·cosPhi, horizontal length) normalised, which is perpendicular to v
    // and has a positive z.
    if (pn != null)
    {
      double nx = vz * -sinPhi;
      double ny = vz * -cosPhi;
      double nz = vAmp;
      
      double nAmp = Utilities.getLength(nx, ny, nz);
      pn.x = ((float)(nx / nAmp));
      pn.y = ((float)(ny / nAmp));
      pn.z = ((float)(nz / nAmp));
    }
    double bx = cosPhi;
    double by = -sinPhi;
    double side;
    if (sinPhi == 0.0D) {
      side = cosPhi > 0.0D ? -Math.signum(bx) : Math.signum(bx);
    } else if (sinPhi > 0.0D) {
      side = Math.signum(by);
    } else {
      side = -Math.signum(by);
    }
    if (side < 0.0D)
    {
      bx = -bx;
      by = -by;
    }
    if (bv != null)
    {
      bv.x = ((float)bx);
      bv.y = ((float)by);
      bv.z = 0.0F;
    }
    bx *= halfwidth;
    by *= halfwidth;
    
    pr1.x = ((float)(x + bx));
    pr1.y = ((float)(y + by));
    
    pr2.x = ((float)(x - bx));
    pr2.y = ((float)(y - by));
  }
  
  /**
   * z component of (p2 − p1) × (p3 − p1); it is positive when the three points turn
   * counterclockwise.
   */
  static double cross2D(double x1, double y1, double x2, double y2, double x3, double y3)
  {
    return (x2 - x1) * (y3 - y1) - (y2 - y1) * (x3 - x1);
  }
  
  /**
   * Decides each strip's kind from its first three vertices: if two share x and y it is a vertical
   * wall, otherwise a horizontal cap. Per vertex it writes 2 floats into coords and 3 into
   * normals, reading stripCount strips from the start of vertices. Each strip needs at least three
   * vertices.
   */
  static void buildStripCoords(float[] coords, float[] normals, float scaleU, float scaleV, float[] vertices, int[] stripLengths, int stripCount)
  {
    int i = 0;
    int coordNum = 0;
    int normalNum = 0;
    for (int stripNum = 0; stripNum < stripCount; stripNum++)
    {
      int stripLength = stripLengths[stripNum];
      
      float x0 = vertices[i];
      float y0 = vertices[(i + 1)];
      float z0 = vertices[(i + 2)];
      float vx = Float.NaN;
      float vy = Float.NaN;
      // If the first two vertices are stacked, the wall runs from vertex 0 toward vertex 2;
      // otherwise, if vertex 2 repeats vertex 0 or 1, it runs toward vertex 1.
      if ((vertices[i] == vertices[(i + 3)]) && (vertices[(i + 1)] == vertices[(i + 3 + 1)]))
      {
        vx = vertices[(i + 6)] - vertices[i];
        vy = vertices[(i + 6 + 1)] - vertices[(i + 1)];
      }
      else if (((vertices[i] == vertices[(i + 6)]) && (vertices[(i + 1)] == vertices[(i + 6 + 1)])) || ((vertices[(i + 3)] == vertices[(i + 6)]) && (vertices[(i + 3 + 1)] == vertices[(i + 6 + 1)])))
      {
        vx = vertices[(i + 3)] - vertices[i];
        vy = vertices[(i + 3 + 1)] - vertices[(i + 1)];
      }
      if (!Float.isNaN(vx))
      {
        // Vertical wall: u runs along its horizontal direction, v along z
        double vAmp = Utilities.getLength(vx, vy);
        vx = (float)(vx / vAmp);
        vy = (float)(vy / vAmp);
        
        float qx = vx * scaleU;
        float qy = vy * scaleU;
        for (int j = 0; j < stripLength; j++)
        {
          // Example: a wall from (0, 0) to (10, 0) with height 2 gives u = 10·scaleU and v =
          // 2·scaleV at its far top corner.
          coords[(coordNum++)] = (qx * (vertices[(i++)] - x0) + qy * (vertices[(i++)] - y0));
          coords[(coordNum++)] = (scaleV * (vertices[(i++)] - z0));
          
          normals[(normalNum++)] = vx;
          normals[(normalNum++)] = vy;
          normals[(normalNum++)] = 0.0F;
        }
      }
      else
      {
        // Horizontal cap: mapped directly from x and y
        int side = cross2D(vertices[i], vertices[(i + 1)], vertices[(i + 3)], vertices[(i + 3 + 1)], vertices[(i + 6)], vertices[(i + 6 + 1)]) > 0.0D ? 1 : 0;
        
        // Counterclockwise winding of the first three vertices keeps scaleV and writes (1, 0, 0);
        // otherwise both v and that vector are negated.
        float sideScaleV = side != 0 ? scaleV : -scaleV;
        float n = side != 0 ? 1.0F : -1.0F;
        
        for (int j = 0; j < stripLength; j++)
        {
          coords[(coordNum++)] = vertices[(i++)] * scaleU;
          coords[(coordNum++)] = vertices[(i++)] * sideScaleV;
          
          normals[(normalNum++)] = n;
          normals[(normalNum++)] = 0.0F;
          normals[(normalNum++)] = 0.0F;
          
          // Skips z, so i advances three floats per vertex just as in the wall branch.
          i++;
        }
      }
    }
  }
  
  static double signedArea(Tuple3f p0, Tuple3f p1, Tuple3f p2)
  {
    // Twice the signed area of the triangle in the xy plane, computed in double to limit rounding.
    return (double)(p1.x - p0.x) * (p2.y - p0.y) - (double)(p1.y - p0.y) * (p2.x - p0.x);
  }
  
  static boolean isCounterClockwise(Tuple3f p0, Tuple3f p1, Tuple3f p2)
  {
    // Strictly positive only, so collinear or repeated points count as not counterclockwise.
    return signedArea(p0, p1, p2) > 0.0D;
  }
}
