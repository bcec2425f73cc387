package com.miremex.engine.internal.presentation.al3d.impl;

/**
 * A piece of a pipe's centre line (straight or arc) that has a length, can be cut to a part of it
 * and is swept into the pipe's triangle strips.
 */
interface Measurable
{
  /**
   * Number of sweeps the piece needs.
   */
  int getCount();

  /**
   * Sweeps the piece with the given radius into the strips of parent.
   */
  void apply(TriangleStripShape parent, CircularSweepMesh sweep, double initRadius);

  /**
   * Length of the piece.
   */
  float getValue();

  /**
   * The part of the piece of length |scale| (at most the whole): the front part from its start, or
   * else the rest up to its end.
   */
  Measurable withScale(float scale, boolean front);
}
