/*
 * Keeps one Aviatrix3D colour background, initially gray, and applies a spec's colour by refilling
 * a shared RGBA array. The change is then pushed through the dataChanged callback when the
 * background is live, or directly otherwise.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.scene.BackgroundSpec;

import java.awt.Color;

import org.j3d.aviatrix3d.Background;
import org.j3d.aviatrix3d.ColorBackground;
import org.j3d.aviatrix3d.NodeUpdateListener;

final class BackgroundHolder implements NodeUpdateListener {

  private final Background background;
  private final float[] color = Color.gray.getRGBComponents(null);

  BackgroundHolder() {
    background = new ColorBackground(color);
  }

  final Background getBackground() {
    return background;
  }

  final void applyColor(BackgroundSpec state) {
    // Fills the existing array in place, so only the listener callback copies it into the
    // background.
    state.color.getRGBComponents(color);
    if (background.isLive()) {
      background.dataChanged(this);
    } else {
      updateNodeDataChanges(background);
    }
  }

  @Override
  public final void updateNodeBoundsChanges(Object src) {}

  @Override
  public final void updateNodeDataChanges(Object src) {
    background.setColor(color);
  }
}
