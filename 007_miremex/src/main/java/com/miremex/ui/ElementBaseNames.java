package com.miremex.ui;

/**
 * Base names of elements the editor creates by itself.
 */
public final class ElementBaseNames {

  /** The base name of a stacker crane added to a stacker crane system. */
  public static final String STACKER_CRANE = "stackerCrane"; //$NON-NLS-1$

  private ElementBaseNames() {
  }
}
