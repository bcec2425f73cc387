/*
 * Wraps a ColorBackground whose color is kept in the rgb array, which starts as gray. setColor
 * copies the new components into rgb and pushes them to the background, going through the
 * dataChanged callback when the background is live.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import java.awt.Color;

import org.j3d.aviatrix3d.Background;
import org.j3d.aviatrix3d.ColorBackground;
import org.j3d.aviatrix3d.NodeUpdateListener;

/**
 * Holds an Aviatrix3D color background and updates its color.
 */
class ShapeSubtree implements NodeUpdateListener
{  
  private final Background background;
  
  /**
   * Four RGBA components, shared by setColor and the callback.
   */
  private final float[] rgb = Color.gray.getRGBComponents(null);
  
  ShapeSubtree() 
  {   
    background = new ColorBackground(rgb); 
  }

  Background getBackground() { return background; }
  
  void setColor(com.miremex.engine.internal.data.ColorData color)
  {
    color.color.getRGBComponents(rgb);
    if (background.isLive()) background.dataChanged(this);
    else updateNodeDataChanges(background);
  }
  
  public void updateNodeBoundsChanges(Object src) {}  
  public void updateNodeDataChanges(Object src) { background.setColor(rgb); }
}
