package com.miremex.engine.internal.y;

import java.awt.Paint;

/**
 * The paints of a markup or shape mesh: of its body (bounds) and of its data (the marks laid on the
 * body, such as rings or a load), each a color or a texture, or null.
 */
public class StepState
{
  public final Paint boundsTexture;
  public final Paint dataTexture;

  public StepState(Paint boundsTexture, Paint dataTexture)
  {
    this.boundsTexture = boundsTexture;
    this.dataTexture = dataTexture;
  }
}
