/*
 * An image is shown as a single textured quad. setSource and updateVertices only store the new
 * texture units or corner positions and then notify the scene graph. The quad and appearance are
 * changed later, in updateNodeBoundsChanges and updateNodeDataChanges, and only when the
 * callback's source is the quad or the appearance. A quad without an image gets the plain shader
 * and no texture units.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.sync.ImageChange;
import com.miremex.engine.internal.sync.ImageSourceChange;

import org.j3d.aviatrix3d.Appearance;
import org.j3d.aviatrix3d.Shape3D;
import org.j3d.aviatrix3d.Texture2D;
import org.j3d.aviatrix3d.TextureComponent2D;
import org.j3d.aviatrix3d.TextureSource;
import org.j3d.aviatrix3d.TextureUnit;
import org.j3d.aviatrix3d.TriangleStripArray;

/**
 * An image (or a map) as a flat quad from its corner, of the image's size, textured with the image.
 */
class TexturedQuadNode extends TransformedNode
{
  /**
   * All four vertices share the normal (0, 0, 1), facing up out of the image's plane.
   */
  private static final float[] NORMALS = { 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1 };
  /**
   * One u,v set, in vertex order: the corner gets (0,1), the vertex h away (0,0), the one w away
   * (1,1) and the far corner (1,0).
   */
  private static final float[][] TEX_COORDS = { { 0, 1, 0, 0, 1, 1, 1, 0 } };

  private final ShaderFactory shaders;
  private final Shape3D shape = new Shape3D();
  private final TriangleStripArray quad = new TriangleStripArray();
  private final Appearance appearance = new Appearance();
  private final float[] vertices = new float[12];
  /**
   * Starts empty, so until setSource finds an image the data callback sets no units and picks the
   * plain shader.
   */
  private TextureUnit[] units = new TextureUnit[0];

  TexturedQuadNode(ShaderFactory shaders)
  {
    this.shaders = shaders;
    // A single strip of 4 vertices, which makes the quad's two triangles.
    quad.setStripCount(new int[] { 4 }, 1);
    shape.setGeometry(quad);
    shape.setAppearance(appearance);
    addChildNode(shape);
  }

  /** The image shown (its file or resource; null or unreadable: none). */
  void setSource(ImageSourceChange change, TextureResolver resolver)
  {
    final TextureComponent2D image = change.source != null ? resolver.getComponent(change.source) : null;
    if (image == null)
    {
      units = new TextureUnit[0];
    }
    else
    {
      final Texture2D texture = new Texture2D();
      texture.setSources(0, GeometryUtil.textureFormatToGl(image), new TextureSource[] { image }, 1);
      final TextureUnit unit = new TextureUnit();
      unit.setTexture(texture);
      units = new TextureUnit[] { unit };
    }
    notifyNodeChanged(appearance);
  }

  /** The size of the image: the quad spans it from the corner (the scene's y axis points the other way). */
  void updateVertices(ImageChange change)
  {
    // Height is negated; a 200 by 100 image gives corners (0,0), (0,-100), (200,0) and (200,-100).
    final float w = change.width, h = -change.height;
    final float[] v = { 0, 0, 0, 0, h, 0, w, 0, 0, w, h, 0 };
    // The values are copied into the same field array, which the bounds callback later hands to
    // the quad.
    System.arraycopy(v, 0, vertices, 0, 12);
    notifyGeometryChanged(quad);
  }

  @Override
  public void updateNodeBoundsChanges(Object src)
  {
    super.updateNodeBoundsChanges(src);
    if (src == quad)
    {
      // The quad's data is set only here, during the bounds callback that notifyGeometryChanged
      // leads to.
      quad.setVertices(TriangleStripArray.COORDINATE_3, vertices, 4);
      quad.setNormals(NORMALS);
      quad.setTextureCoordinates(TransformedNode.singleTexCoordIndex, TEX_COORDS);
    }
  }

  @Override
  public void updateNodeDataChanges(Object src)
  {
    super.updateNodeDataChanges(src);
    if (src == appearance)
    {
      appearance.setTextureUnits(units, units.length);
      // The shader follows the units: textured with one unit, plain with none.
      appearance.setShader(units.length > 0 ? shaders.getTexturedShader() : shaders.getPlainShader());
    }
  }
}
