package com.miremex.engine.internal.presentation.al3d.impl;

import org.j3d.aviatrix3d.Texture;

/**
 * The textures made from one 3D texture: the colours, and the normal and height maps used only with
 * shaders (the overlays), together with its per-pixel scales in u (strength) and v (shine).
 */
class TextureInfo
{
  final Texture colors;
  Texture normals;
  Texture heightMap;
  final float strength;
  final float shine;

  TextureInfo(Texture colors, Texture normals, Texture heightMap, float strength, float shine)
  {
    this.colors = colors;
    this.normals = normals;
    this.heightMap = heightMap;
    this.strength = strength;
    this.shine = shine;
  }

  /**
   * Drops the normal and height maps, once shaders are no longer used.
   */
  void clearOverlays()
  {
    this.normals = null;
    this.heightMap = null;
  }
}
