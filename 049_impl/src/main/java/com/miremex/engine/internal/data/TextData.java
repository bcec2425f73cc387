package com.miremex.engine.internal.data;

import com.miremex.engine.presentation.TextAlignment;

/**
 * The text of a label (lines broken at line breaks) and its alignment.
 */
public class TextData
{
  public final String text;
  public final TextAlignment alignment;

  public TextData(String text, TextAlignment alignment)
  {
    this.text = text;
    this.alignment = alignment;
  }
}
