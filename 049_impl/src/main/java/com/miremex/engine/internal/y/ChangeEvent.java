package com.miremex.engine.internal.y;

import java.awt.Paint;

/**
 * A new paint for a shape: for its fill (the body) or for its appearance (the base, such as a
 * track or a frame); a color or a texture, or null for none.
 */
public class ChangeEvent
{
  public enum Kind
  {
    FILL,
    APPEARANCE
  }

  public final Kind kind;
  public final Paint paint;

  public ChangeEvent(Kind kind, Paint paint)
  {
    this.kind = kind;
    this.paint = paint;
  }

  /** Whether the change brings a paint. */
  public boolean hasValue()
  {
    return paint != null;
  }
}
