/*
 * An appearance that returns no shader from any of its five shader getters, frees nothing on
 * release and always reports itself as opaque.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import org.j3d.aviatrix3d.Shader;

final class NullShaderAppearance
  extends AppearanceBase
{
  NullShaderAppearance(SceneRenderer3D renderer)
  {
    super(renderer);
  }
  
  @Override
  final void release() {}
  
  @Override
  final Shader getColorShader()
  {
    return null;
  }
  
  @Override
  final Shader getDepthShader()
  {
    return null;
  }
  
  @Override
  final Shader getPickShader()
  {
    return null;
  }
  
  @Override
  final Shader getOverlayShader()
  {
    return null;
  }
  
  @Override
  final Shader getShadowShader()
  {
    return null;
  }
  
  @Override
  public final boolean isTransparent()
  {
    return false;
  }
}
