/*
 * Names the navigation type a 3D window now allows, with the window's shape. Applying it passes
 * the change to the presenter's onWindowContentChanged, which reads the public content field and
 * finds the window through getShape.
 */
package com.miremex.engine.internal.sync;

import com.miremex.engine.internal.presentation.Element3DHolder;
import com.miremex.engine.presentation.Navigation3DType;

/**
 * The kind of navigation a 3D window allows now.
 */
public class WindowContentChange implements SyncAction
{
  private final Element3DHolder shape;
  public final Navigation3DType content;

  public WindowContentChange(Element3DHolder shape, Navigation3DType content)
  {
    this.shape = shape;
    this.content = content;
  }

  public Element3DHolder getShape()
  {
    return shape;
  }

  @Override
  public void apply(ScenePresenterBase presenter)
  {
    presenter.onWindowContentChanged(this);
  }
}
