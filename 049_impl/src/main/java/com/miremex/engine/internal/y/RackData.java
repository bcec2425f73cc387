package com.miremex.engine.internal.y;

import java.awt.Paint;

/**
 * What a pallet rack shows: the paints of its beams and of its floors, and after how many cells an
 * upright stands (0: none between the ends).
 */
public class RackData
{
  private final Object element;
  public final Paint beamTexture;
  public final Paint floorTexture;
  public final int uprightInterval;

  public RackData(Object element, Paint beamTexture, Paint floorTexture, int uprightInterval)
  {
    this.element = element;
    this.beamTexture = beamTexture;
    this.floorTexture = floorTexture;
    this.uprightInterval = uprightInterval;
  }

  /** The pallet rack. */
  public Object getElement()
  {
    return element;
  }
}
