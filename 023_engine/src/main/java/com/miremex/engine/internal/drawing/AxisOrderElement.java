/*
 * Holds an axis order and a reversed flag as data; both run and accept are empty, so passing it a
 * visitor never calls the visitor.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.presentation.Object3DAxisOrder;

public class AxisOrderElement extends DrawCommand {
  public final Object3DAxisOrder axisOrder;
  public final boolean reversed;

  public AxisOrderElement(Object3DAxisOrder axisOrder, boolean reversed) {
    this.axisOrder = axisOrder;
    this.reversed = reversed;
  }

  @Override
  public void run(RenderVisitor v) {
    // do nothing
  }

  @Override
  void accept(RenderVisitor v) {
    // do nothing
  }
}
