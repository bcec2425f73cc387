package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;

import java.awt.Color;

/**
 * A source of data about the content of a pipe.
 */
public interface PipeDataSource {
  public int numberOfBatches();

  @MireMexInternalAPI
  public double getBatchSize(int index);

  @MireMexInternalAPI
  public Color getBatchColor(int index);

  @MireMexInternalAPI
  public double getCapacity();

  /**
   * Pipe passes the spacing as a fraction of its length and scales the result back by that length.
   */
  @MireMexInternalAPI
  public double calculateMarkupShift(double markupSpacing);
}
