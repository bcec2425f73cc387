/*
 * Assigns a Paint to one target of an element, either the base color or the fill color, and tells
 * renderers whether that paint would show anything. hasVisiblePaint treats null and fully
 * transparent colors as invisible. It treats a Texture as visible only when the Texture has a 2D
 * texture or any of its three colors.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.presentation.Texture;

import java.awt.Color;
import java.awt.Paint;

public class PaintCommand extends PresentationElement {
  public final RenderTargetKind target;
  public final Paint paint;

  public PaintCommand(Element3DHolder element, RenderTargetKind target, Paint paint) {
    super(element);
    this.target = target;
    this.paint = paint;
  }

  @Override
  void accept(RenderVisitor renderer) {
    renderer.visit(this);
  }

  public boolean hasVisiblePaint() {
    if (paint == null) {
      return false;
    }
    if (paint instanceof Texture) {
      return hasTextureData((Texture) paint);
    }
    // A Color with alpha 0 counts as invisible; any other paint counts as visible.
    return !(paint instanceof Color) || ((Color) paint).getAlpha() > 0x00;
  }

  /**
   * A texture whose four checked fields are all null reports false and counts as drawing nothing.
   */
  private static boolean hasTextureData(Texture paint) {
    return (paint.getTexture2D() != null ||
        paint.getDiffuseColor() != null ||
        paint.getAmbientColor() != null ||
        paint.getSpecularColor() != null
    );
  }

  public boolean isTexture() {
    return paint instanceof Texture;
  }

  public enum RenderTargetKind {BASE_COLOR, FILL_COLOR}
}
