/*
 * Carries a text string and its alignment for one presentation element; accept hands this element
 * to the visitor's matching visit overload, so the visitor decides how to draw it.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.presentation.TextAlignment;

public class AlignedTextElement extends PresentationElement {
  public final String text;
  public final TextAlignment alignment;

  public AlignedTextElement(Element3DHolder presentation, String text, TextAlignment alignment) {
    super(presentation);
    this.text = text;
    this.alignment = alignment;
  }

  @Override
  void accept(RenderVisitor v) {
    v.visit(this);
  }
}
