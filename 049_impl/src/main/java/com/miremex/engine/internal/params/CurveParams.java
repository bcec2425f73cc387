package com.miremex.engine.internal.params;

import com.miremex.engine.markup.CircularCurve;

/**
 * A markup curve to build a mesh along: the curve, half the markup's width (the mesh reaches that
 * far to each side), its height, and whether it is shown (a hidden one gets no mesh).
 */
public class CurveParams
{
  public final CircularCurve curve;
  public final float width;
  public final float height;
  public final boolean enabled;

  public CurveParams(CircularCurve curve, float width, float height, boolean enabled)
  {
    this.curve = curve;
    this.width = width;
    this.height = height;
    this.enabled = enabled;
  }
}
