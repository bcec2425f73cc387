package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.y.ChangeEvent;
import com.miremex.engine.presentation.Texture;

import java.awt.Color;
import java.awt.Paint;

import org.j3d.aviatrix3d.Appearance;
import org.j3d.aviatrix3d.Material;
import org.j3d.aviatrix3d.NodeUpdateListener;
import org.j3d.aviatrix3d.TextureUnit;

/**
 * The appearance of a shape made from its paint: a material of the paint's color, or the textures
 * of a 3D texture (its colors, and with shaders its normal and height maps), and the shader that
 * draws them. The appearance carries the wrapper as its user data.
 */
class AppearanceWrapper implements NodeUpdateListener
{
  private static final Color NO_PAINT = new Color(0, 0, 0, 0);

  private final Appearance appearance = new Appearance();
  private final Material material = new Material();
  private final float[] color = new float[] { 1, 1, 1 };
  private float transparency = 0;
  private boolean visible = true;
  private TextureUnit[] units = new TextureUnit[0];
  private org.j3d.aviatrix3d.Shader shader;

  AppearanceWrapper()
  {
    appearance.setUserData(this);
    appearance.setMaterial(material);
  }

  Appearance getAppearance()
  {
    return appearance;
  }

  void setVisible(boolean visible)
  {
    this.visible = visible;
    changed();
  }

  /** A plain color, without textures. */
  void applyColor(Color c)
  {
    readColor(c);
    units = new TextureUnit[0];
    changed();
  }

  /** The paint of a change: a color, or a texture resolved by the texture cache. */
  void applyFill(ChangeEvent change, TextureResolver textures, ShaderFactory shaders)
  {
    final Paint paint = change.paint;
    if (paint instanceof Texture)
    {
      final TextureInfo info = textures.getTextureEntry((Texture) paint);
      final Color diffuse = ((Texture) paint).getDiffuseColor();
      readColor(diffuse != null ? diffuse : Color.WHITE);
      units = unitsOf(info);
      shader = units.length > 2 ? shaders.getFullShader()
          : units.length > 1 ? shaders.getTexturedLitShader()
          : units.length > 0 ? shaders.getTexturedShader() : shaders.getPlainShader();
    }
    else if (paint instanceof Color)
    {
      readColor((Color) paint);
      units = new TextureUnit[0];
      shader = shaders.getPlainShader();
    }
    else
    {
      // no paint: nothing is drawn (fully transparent)
      readColor(NO_PAINT);
      units = new TextureUnit[0];
      shader = shaders.getPlainShader();
    }
    changed();
  }

  /** Without shaders only the colors of a texture are drawn: the other units and the shader go. */
  void reduceTextures()
  {
    if (units.length > 1)
    {
      units = new TextureUnit[] { units[0] };
    }
    shader = null;
    changed();
  }

  private void readColor(Color c)
  {
    c.getRGBColorComponents(color);
    transparency = 1f - c.getAlpha() / 255f;
  }

  private static TextureUnit[] unitsOf(TextureInfo info)
  {
    if (info == null || info.colors == null)
    {
      return new TextureUnit[0];
    }
    final int n = info.normals == null ? 1 : info.heightMap == null ? 2 : 3;
    final TextureUnit[] result = new TextureUnit[n];
    for (int i = 0; i < n; i++)
    {
      result[i] = new TextureUnit();
      result[i].setTexture(i == 0 ? info.colors : i == 1 ? info.normals : info.heightMap);
    }
    return result;
  }

  private void changed()
  {
    if (appearance.isLive())
    {
      appearance.dataChanged(this);
    }
    else
    {
      updateNodeDataChanges(appearance);
    }
  }

  @Override
  public void updateNodeBoundsChanges(Object src)
  {
  }

  @Override
  public void updateNodeDataChanges(Object src)
  {
    material.setDiffuseColor(color);
    material.setAmbientColor(color);
    material.setTransparency(transparency);
    appearance.setTextureUnits(units, units.length);
    appearance.setShader(shader);
    appearance.setVisible(visible);
  }
}
