/*
 * Adapts a Shape to the AbstractShapeVisibility base by answering the visibility, public-status
 * and 3D-preference queries from the wrapped shape.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.presentation.Shape;

public abstract class ShapeElement<T extends Shape> extends AbstractShapeVisibility<T>
{
  public ShapeElement(T element)
  {
    super(element);
  }

  @Override
  public boolean isVisible2()
  {
    return shape.isVisible();
  }

  @Override
  public boolean isPublic()
  {
    return shape.isPublic_xjal();
  }

  @Override
  protected boolean prefers3D()
  {
    return shape.getDrawMode().has3D();
  }

}
