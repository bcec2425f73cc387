package com.miremex.engine.internal.y;

import java.awt.Paint;
import java.util.List;

/**
 * What a pipe shows: its paints, where its rings start along it, and the sections of fluid in it
 * (their lengths out of the total length, and their paints).
 */
public class PipeGroupState extends StepState
{
  private final Object markup;
  public final double ringOffset;
  public final List<Float> sectionLengths;
  public final List<? extends Paint> sectionPaints;
  public final double totalLength;
  public final boolean showSections;

  public PipeGroupState(Object markup, Paint boundsTexture, Paint dataTexture, double ringOffset,
      List<Float> sectionLengths, List<? extends Paint> sectionPaints, double totalLength, boolean showSections)
  {
    super(boundsTexture, dataTexture);
    this.markup = markup;
    this.ringOffset = ringOffset;
    this.sectionLengths = sectionLengths;
    this.sectionPaints = sectionPaints;
    this.totalLength = totalLength;
    this.showSections = showSections;
  }

  /** The pipe. */
  public Object getMarkup()
  {
    return markup;
  }
}
