/*
 * Carries a translation, three rotation values and a scale for an element to
 * visit(RotationCommand).
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.internal.presentation.Element3DHolder;

public class RotationCommand extends PresentationElement {
  public final float translateX;
  public final float translateY;
  public final float translateZ;
  public final double rotateX;
  public final double rotateY;
  public final double rotateZ;
  public final double scale;

  public RotationCommand(Element3DHolder element, double translateX, double translateY, double translateZ, double rotateX, double rotateY, double rotateZ, double scale) {
    super(element);
    // Translations arrive as doubles but are narrowed to float, which loses precision beyond about
    // seven significant digits; rotations and scale stay double.
    this.translateX = (float) translateX;
    this.translateY = (float) translateY;
    this.translateZ = (float) translateZ;
    this.rotateX = rotateX;
    this.rotateY = rotateY;
    this.rotateZ = rotateZ;
    this.scale = scale;
  }

  @Override
  void accept(RenderVisitor renderer) {
    renderer.visit(this);
  }
}
