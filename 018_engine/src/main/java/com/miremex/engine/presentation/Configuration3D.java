package com.miremex.engine.presentation;

import com.miremex.engine.internal.x.MessageTemplates;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Objects;

/**
 * Configuration settings for 3D experiments
 *
 */
public class Configuration3D implements Serializable {

  private static final long serialVersionUID = -58493464655540774L;

  /**
   * Set only through the package-private constructor, so configurations are created only within
   * this package.
   */
  private final ShapeTopLevelPresentationGroup topLevelGroup;

  private Color gridColor = null;
  private Color backgroundColor = Color.lightGray;
  private SkyboxType skybox = null;

  /**
   * The dirty flags are transient and start true. Deserialization leaves them false, which is why
   * readObject marks them again.
   */
  private transient boolean gridDirty = true;
  private transient boolean viewDirty = true;

  Configuration3D(ShapeTopLevelPresentationGroup topLevelGroup) {
    this.topLevelGroup = topLevelGroup;
  }

  /**
   * @return grid color or null, if using default grid color
   */
  public Color getGridColor() {
    return gridColor;
  }

  /**
   * Sets the color of the grid in 3D animation
   *
   * @param gridColor the color of the grid, or null for using default
   */
  public void setGridColor(Color gridColor) {
    // An unchanged color returns early, so the grid is not marked dirty.
    if (Objects.equals(gridColor, this.gridColor)) {
      return;
    }

    this.gridColor = gridColor;
    this.gridDirty = true;
  }

  /**
   * @return background color
   */
  public Color getBackgroundColor() {
    return backgroundColor;
  }

  /**
   * Specifies the color that is used as background for 3d animation
   *
   * @param color color for the 3d experiment's background. Must not be 'null'
   */
  public void setBackgroundColor(Color color) {
    if (color == null)
      throw new IllegalArgumentException(MessageTemplates.NULL_BACKGROUND_COLOR);

    if (Objects.equals(color, this.backgroundColor)) {
      return;
    }

    this.backgroundColor = color;
    // A background change marks both the grid and the view, while a grid color change marks only
    // the grid.
    this.gridDirty = true;
    this.viewDirty = true;
  }

  /**
   * Returns the skybox type of this experiment. It should return one of the values from
   * {@link SkyboxType}.
   *
   * @return the skybox type
   */
  public SkyboxType getSkybox() {
    return skybox;
  }

  /**
   * Sets the skybox type for the current 3D experiment.
   *
   * @param type updated skybox type
   */
  public void setSkybox(SkyboxType type) {
    // Setting the skybox marks nothing dirty, and null is accepted.
    this.skybox = type;
  }

  @Deprecated
  void markDirty() {
    gridDirty = true;
    viewDirty = true;
  }

  private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
  {
    stream.defaultReadObject();

    markDirty();
  }
}
