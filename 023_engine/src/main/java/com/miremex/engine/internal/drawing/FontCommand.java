/*
 * Carries a Font and a separate double size for an element to visit(FontCommand); the size is not
 * applied to the Font here.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

import java.awt.Font;

public class FontCommand extends PresentationElement {
  public final Font font;
  public final double fontSize;

  public FontCommand(Element3DHolder element, Font font, double fontSize) {
    super(element);
    this.font = font;
    this.fontSize = fontSize;
  }

  @Override
  void accept(RenderVisitor renderer) {
    renderer.visit(this);
  }
}
