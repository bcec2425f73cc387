/*
 * Represents a rectangular shape that draws a layered image through LineArrowGeometry.drawCAD.
 * Each layer can be shown or hidden, and each has a custom colour. Layers are looked up by name
 * through an index map built once in the constructor. The visibility and colour arrays are kept
 * parallel to layerNames. Setters that visibly change layers or the background raise redrawNeeded,
 * and draw passes that flag to the renderer and then clears it. Hit testing maps canvas points
 * into the local frame and tests them against width and height.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Point;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.OwnerRestorer;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.VMethodsState;
import com.miremex.engine.internal.presentation.LineArrowGeometry;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ShapeCAD extends Shape implements OwnerRestorer {

  private static final long serialVersionUID = 7524622851694713382L;

  @MireMexCustomSerialization
  private transient Presentable presentable;

  /**
   * Horizontal size of this image element.
   */
  private double width = 50;

  /**
   * Vertical size of this image element.
   */
  private double height = 50;

  private final String name;

  private final String imageFileName;

  private final int scale;

  /**
   * The color of the background
   */
  private Color backgroundColor;

  /**
   * The array of layers to switch.
   */
  private final String[] layerNames;

  /**
   * Maps each layer name to its position in layerNames, layerVisibility and customLayerColors.
   */
  private final Map<String, Integer> layerIndexByName;

  /**
   * The visibilities of the layers: false for invisible, true for visible.
   */
  private boolean[] layerVisibility;

  /**
   * The array of colors for painting layers (setCustomLayerColor method).
   */
  private Color[] customLayerColors;

  private final int layerCount;

  /**
   * Set by changes to layers or the background. draw passes it on and then resets it, so it covers
   * only the changes made since the last active draw.
   */
  private boolean redrawNeeded;

  public ShapeCAD(Presentable owner, boolean selected, double x, double y, double width, double height, String name, String imageFileName, int scale, Color backgroundColor, String[] layerNames, Color[] layerColors, int layerCount) {
    this.clickable = selected;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.presentable = owner;
    this.name = name;
    this.imageFileName = imageFileName;
    this.scale = scale;
    this.backgroundColor = backgroundColor;

    // The names and colours must be non-null and of equal length, because the two arrays are
    // indexed in parallel. Otherwise an IllegalArgumentException is thrown.
    if (layerNames != null && layerColors != null && layerNames.length == layerColors.length) {
      this.layerNames = layerNames;
      this.layerIndexByName = new HashMap<>();
      // If a name appears twice, the later index replaces the earlier one in the map.
      for (int i = 0; i < layerNames.length; i++) {
        this.layerIndexByName.put(layerNames[i], i);
      }

      this.layerVisibility = new boolean[layerNames.length];
      Arrays.fill(this.layerVisibility, true);

      this.customLayerColors = layerColors;
    } else {
      throw new IllegalArgumentException(UiMessages.LAYER_ARRAYS_MISMATCH);
    }
    this.layerCount = layerCount;

    // When the engine's VMethodsState level is 0, construction fails after all fields have been
    // assigned, and the exception names this class.
    if(((VMethodsState)owner.getEngine().getVMethods()).getLevel() == 0){
      RuntimeException rex = new RuntimeException(
          String.format(UiMessages.SHAPE_UNAVAILABLE, this.getClass().getSimpleName())
      );
      StackTraceElement[] stackTrace = rex.getStackTrace();
      // keep only the last stack frame
      rex.setStackTrace(
          stackTrace.length > 0 ? new StackTraceElement[] { stackTrace[stackTrace.length - 1] } : stackTrace
      );
      throw rex;
    }
  }


  /**
   * Sets the width of this shape.
   * Does not request a redraw.
   */
  public void setWidth(double width) {
    this.width = width;
  }

  public double getWidth() {
    return width;
  }

  public void setHeight(double height) {
    this.height = height;
  }

  public double getHeight() {
    return height;
  }

  @Override
  public Point randomPointInside(Random generator) {
    return UtilitiesDrawing.randomPointInShape(this, generator, width, height);
  }

  public String getImageFileName() {
    return imageFileName;
  }

  public String[] getLayerNames() {
    return layerNames;
  }

  /**
   * An unknown name reports the layer as not visible instead of throwing.
   */
  public boolean isLayerVisible(String name) {
    Integer index = layerIndexByName.get(name);
    return index == null ? false : layerVisibility[index];
  }

  public void setLayerVisible(String name, boolean value) {
    Integer index = layerIndexByName.get(name);
    if (index == null) {
      throw new RuntimeException(String.format(UiMessages.LAYER_NOT_FOUND, name));
    }
    if (layerVisibility[index] != value) {
      layerVisibility[index] = value;
      redrawNeeded = true;
    }
  }

  /**
   * Hides every layer first, so each named layer counts as a change. An unknown name throws
   * partway through, leaving hidden every layer except those named before it. A redraw is
   * requested even when no names are given.
   */
  public void setVisibleLayers(String... names) {
    Arrays.fill(layerVisibility, false);
    for (String name : names) {
      setLayerVisible(name, true);
    }
    redrawNeeded = true;
  }

  public Color getCustomLayerColor(String name) {
    Integer index = layerIndexByName.get(name);
    return index == null ? null : customLayerColors[index];
  }

  public void setCustomLayerColor(String name, Color color) {
    Integer index = layerIndexByName.get(name);
    if (index == null) {
      throw new RuntimeException(String.format(UiMessages.LAYER_NOT_FOUND, name));
    }

    // Compares colours in a null-aware way. A redraw is requested only if the layer is currently
    // visible, since a hidden layer's colour does not show.
    if (
        color != null ? !color.equals(customLayerColors[index]) :
            customLayerColors[index] != null
    ) {
      customLayerColors[index] = color;
      if (layerVisibility[index]) {
        redrawNeeded = true;
      }
    }
  }

  public Color getBackgroundColor() {
    return backgroundColor;
  }

  public void setBackgroundColor(Color color) {
    if (color != null ? color.equals(backgroundColor) : backgroundColor == null) {
      return;
    }

    backgroundColor = color;
    redrawNeeded = true;
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean onClickAt(double canvasX, double canvasY, boolean immediately) {
    if (!canHandleClick(immediately)) {
      dirty = false;
      return false;
    }
    // The click point is converted to local coordinates so that rectContains can test it against
    // width and height, regardless of rotation and scale.
    double dx = LineArrowGeometry.toLocalX(canvasX, canvasY, x, y, rotation, scaleX);
    double dy = LineArrowGeometry.toLocalY(canvasX, canvasY, x, y, rotation, scaleY);
    dirty = LineArrowGeometry.rectContains(dx, dy, width, height);
    return dirty ? onClick(dx, dy) : false;
  }

  @Override
  public boolean contains(double canvasX, double canvasY) {
    double dx = LineArrowGeometry.toLocalX(canvasX, canvasY, x, y, rotation, scaleX);
    double dy = LineArrowGeometry.toLocalY(canvasX, canvasY, x, y, rotation, scaleY);
    return LineArrowGeometry.rectContains(dx, dy, width, height);
  }

  @Override
  public void draw(Panel panel, Graphics2D g, AffineTransform baseTransform, boolean immediately) {
    if (!isActive(immediately)) {
      return;
    }
    LineArrowGeometry.drawCAD(
        panel,
        g,
        baseTransform,
        x,
        y,
        rotation,
        scaleX,
        scaleY,
        width,
        height,
        presentable,
        name,
        imageFileName,
        scale,
        backgroundColor,
        layerNames,
        layerVisibility,
        customLayerColors,
        layerCount,
        redrawNeeded
    );
    // Cleared only after drawCAD has received it. If the shape is inactive, the early return keeps
    // the flag set until a later draw.
    redrawNeeded = false;
  }

  @Override
  public Presentable getPresentable() {
    return presentable;
  }

  @Override
  @Deprecated
  @MireMexInternalCodegenAPI
  public void restoreOwner(Object engineOwner) {
    // The presentable field is transient, so it has to be set again here after deserialization.
    // Any other owner type is handled by Shape.
    if(engineOwner instanceof Presentable){
      presentable = (Presentable) engineOwner;
    } else {
      super.restoreOwner(engineOwner);
    }
  }

  @Override
  public final ShapeCAD clone() {
    return(ShapeCAD) super.clone();
  }

  @Override
  protected Shape cloneInGroup(ShapeGroup group) {
    ShapeCAD shapeCAD = (ShapeCAD) super.cloneInGroup(group);

    // Gives the clone its own copies of the visibility and colour arrays, so toggling layers or
    // recolouring the clone leaves the original unchanged.
    shapeCAD.layerVisibility = new boolean[layerVisibility.length];
    System.arraycopy(layerVisibility, 0, shapeCAD.layerVisibility, 0, layerVisibility.length);

    shapeCAD.customLayerColors = new Color[customLayerColors.length];
    System.arraycopy(customLayerColors, 0, shapeCAD.customLayerColors, 0, customLayerColors.length);

    return shapeCAD;
  }
}
