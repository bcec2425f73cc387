/*
 * Keeps a level markup that turns crowd density into colors and paints them onto the owner's
 * presentation. prepareGridBasedMap must run first: it creates the grid storage and then a grid
 * animator, whose canvas periodically reads densities from that storage and fills each changed
 * cell with a color from getColor. The linear and logarithmic schemes map density against
 * criticalDensity and memoize results in colorCache, which is cleared when transparency, critical
 * density or scheme changes. Position, size and color changes set repaint flags that
 * appendSvgProperties turns into SVG attributes, including a 36-step color legend.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.internal.presentation.RepaintFlags;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.messages.MessageTemplates;
import com.miremex.engine.presentation.ShapeCanvas;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeGroup;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DensityMap extends AbstractLevelMarkup {
  private static final long serialVersionUID = -782882823662737796L;

  private double x;
  private double y;
  private double width = 10;
  private double height = 200;
  /**
   * Colors use 1 minus this value as alpha, so the default 0.25 gives an alpha factor of 0.75.
   */
  private double transparency = 0.25;
  /**
   * The linear scheme reaches hue 0 at this density; the logarithmic scheme scales density by 1.5
   * times this value.
   */
  private double criticalDensity = 1.5;
  private boolean enableAttenuation = true;

  private DensityMapColorScheme colorScheme = DensityMapColorScheme.LOGARITHMIC;
  /**
   * Colors keyed by the exact density value; only the linear and logarithmic schemes read or fill
   * it, while custom colors are recomputed on each call.
   */
  private Map<Double, Color> colorCache = new HashMap<>();

  /**
   * Both stay null until prepareGridBasedMap runs and become null again in onDestroy, so most
   * callers test for null before use.
   */
  private DensityMapDataStorage dataStorage;
  private Animator animator;

  private DensityMapType type = DensityMapType.PEDESTRIAN;

  public DensityMap() {
  }

  @Deprecated
  public DensityMap(Agent owner, ShapeDrawMode drawMode, boolean visible, double x, double y,
    double width, double height, double opacity, double maximumDensity, boolean enable, DensityMapType type, DensityMapColorScheme scheme) {
    // The super call always passes SHAPE_DRAW_2D; the drawMode argument is not read.
    super(owner, ShapeDrawMode.SHAPE_DRAW_2D, visible);
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.transparency = opacity;
    this.criticalDensity = maximumDensity;
    this.enableAttenuation = enable;
    this.colorScheme = scheme;
    this.type = type;
  }

  /**
   * Copies each cell's initial density back over its current one; before preparation it does
   * nothing.
   */
  public void reset() {
    if (dataStorage != null) {
      dataStorage.reset();
    }
  }

  public double getX() {
    return x;
  }

  public void setX(double x) {
    // Returning early on an equal value keeps a no-op set from flagging a POSITION repaint.
    if (x == this.x) {
      return;
    }
    this.x = x;
    markChanged(RepaintFlags.POSITION);
  }

  public double getY() {
    return y;
  }

  public void setY(double y) {
    if (y == this.y) {
      return;
    }
    this.y = y;
    markChanged(RepaintFlags.POSITION);
  }

  public double getWidth() {
    return width;
  }

  public void setWidth(double width) {
    if (width == this.width) {
      return;
    }
    this.width = width;
    markChanged(RepaintFlags.SIZE);
  }

  public double getHeight() {
    return height;
  }

  public void setHeight(double height) {
    if (height == this.height) {
      return;
    }
    this.height = height;
    markChanged(RepaintFlags.SIZE);
  }

  public double getTransparency() {
    return transparency;
  }

  public DensityMapType getType() {
    return type;
  }

  public void setTransparency(double transparency) {
    // This setter has no equality check and sets no repaint flag; clearing colorCache makes the
    // next getColor recompute alpha from the new value.
    if (transparency < 0 || transparency > 1) {
      error("Parameter 'transparency' should be in the range [0, 1]!");
    }
    this.transparency = transparency;
    colorCache.clear();
    if (animator != null) {
      animator.update();
    }
  }

  public double getCriticalDensity() {
    return criticalDensity;
  }

  public void setCriticalDensity(double maximumDensity) {
    if (maximumDensity == criticalDensity) {
      return;
    }
    this.criticalDensity = maximumDensity;
    colorCache.clear();
    // SIZE is flagged because critical-density is written with the size attributes, and COLORS
    // because the legend samples are spaced by this value.
    markChanged(RepaintFlags.SIZE);
    markChanged(RepaintFlags.COLORS);
    if (animator != null) {
      animator.update();
    }
  }

  public boolean isEnableAttenuation() {
    return enableAttenuation;
  }

  @MireMexInternalLibraryAPI
  public void attenuate() {
    // No null check here, so prepareGridBasedMap must have run before this is called.
    dataStorage.attenuate();
  }

  public void setEnableAttenuation(boolean enable) {
    if (enableAttenuation == enable) {
      return;
    }
    this.enableAttenuation = enable;
  }

  public DensityMapColorScheme getColorScheme() {
    return colorScheme;
  }

  public void setColorScheme(DensityMapColorScheme scheme) {
    this.colorScheme = scheme;
    colorCache.clear();
    markChanged(RepaintFlags.COLORS);
    if (animator != null) {
      animator.update();
    }
  }

  @MireMexInternalCodegenAPI
  public Color customColor(double density) {
    // The CUSTOM branch of getColor calls this, and this default always throws, so a subclass must
    // override it before that scheme is drawn.
    throw MarkupErrors.error("Error: customColorScheme() function should be overridden for CUSTOM color scheme");
  }

  public void show() {
    if (animator != null) {
      animator.show2();
    }
  }

  public void hide() {
    if (animator != null) {
      animator.hide2();
    }
  }

  public void display(boolean show) {
    if (animator == null) {
      return;
    }
    if (show) {
      animator.show2();
    } else {
      animator.hide2();
    }
  }

  public double currentDensity(double x, double y) {
    // Before preparation this returns 0; an out-of-bounds point is reported together with the
    // level name before the cell lookup.
    if (dataStorage == null) {
      return 0;
    }
    if (dataStorage instanceof DensityMapGridDataStorage) {
      if (((DensityMapGridDataStorage) dataStorage).isOutOfBounds(x, y)) {
        reportMessage(MessageTemplates.POINT_OUT_OF_BOUNDS, x, y, getLevel().getName());
      }
      return ((DensityMapGridDataStorage) dataStorage).currentDensityAt(x, y);
    }
    throw new RuntimeException("Internal error: unsupported map type");
  }

  public double maximumDensity(double x, double y) {
    if (dataStorage == null) {
      return 0;
    }
    if (dataStorage instanceof DensityMapGridDataStorage) {
      if (((DensityMapGridDataStorage) dataStorage).isOutOfBounds(x, y)) {
        reportMessage(MessageTemplates.POINT_OUT_OF_BOUNDS, x, y, getLevel().getName());
      }
      return ((DensityMapGridDataStorage) dataStorage).maximumDensityAt(x, y);
    }
    throw new RuntimeException("Internal error: unsupported map type");
  }

  @MireMexInternalCodegenAPI
  public void onDestroy() {
    // Hiding first removes the group from the owner's presentation; nulling both fields lets
    // prepareGridBasedMap run again afterwards.
    if (animator != null) {
      animator.hide2();
    }
    dataStorage = null;
    animator = null;
  }

  @MireMexInternalLibraryAPI
  public void prepareGridBasedMap(double minX, double minY, int cellsX, int cellsY,
    double cellSize) {
    // Preparation happens once: a second call with no onDestroy in between throws.
    if (dataStorage != null) {
      throw new RuntimeException("Internal error: dataSource not null already!");
    }
    if (animator != null) {
      throw new RuntimeException("Internal error: animator not null already!");
    }
    if (type == DensityMapType.PEDESTRIAN || type == DensityMapType.TRANSPORTER) {
      // Storage is assigned before the animator because GridAnimator's constructor reads cellsX
      // and cellsY through dataStorage.
      dataStorage = new DensityMapGridDataStorage(cellsX, cellsY, minX, minY, cellSize);
      animator = new GridAnimator(minX, minY, cellSize);
    } else {
      throw new RuntimeException("Internal error: unsupported map type");
    }
  }

  @MireMexInternalLibraryAPI
  public DensityMapDataStorage getDataStorage() {
    if (dataStorage == null) {
      throw new RuntimeException("Internal error: map not prepared");
    }
    return dataStorage;
  }

  @Override
  public boolean contains(double x, double y) {
    validateState();
    // The point is tested relative to this markup's x and y against its width and height, not
    // against the grid extent.
    return RepaintFlags.rectangleContains(x - this.x, y - this.y, width, height);
  }

  public Color getColor(double density) {
    return getColor(density, false);
  }

  public Color getColor(double density, boolean quantizeColor) {
    switch (getColorScheme()) {
      case LINEAR:
        return linearColor(density, quantizeColor);
      case LOGARITHMIC:
        return logarithmicColor(density, quantizeColor);
      case CUSTOM:
        Color customColor = customColor(density);
        // An opaque custom color takes its alpha from transparency, e.g. 0.25 gives (int)(0.75 *
        // 255) = 191; a color that already carries alpha is returned unchanged.
        if (customColor.getAlpha() == 255) {
          int alpha = (int) ((1 - getTransparency()) * 255.0);
          return new Color(customColor.getRed(), customColor.getGreen(), customColor.getBlue(), alpha);
        }
        return customColor;
    }
    return null;
  }

  private Color linearColor(double density, boolean quantizeColor) {
    Color color = colorCache.get(density);
    if (color != null) {
      return color;
    }
    // Hue falls linearly from 160 at density 0 to 0 at criticalDensity; with criticalDensity 1.5,
    // density 0.75 gives 80, and any density above the critical one clamps to 0.
    float hValue = (float) (160.0 * (1 - density / getCriticalDensity()));
    if (hValue < 0) {
      hValue = 0;
    } else if (hValue > 160) {
      hValue = 160;
    }
    // Dividing by 255 maps the 0..160 range into hsvToColor's 0..1 hue, so the low-density end
    // sits near 0.627.
    float hue = hValue / 255;
    float transparency = 1.0f - (float) getTransparency();
    // fade out colors close to the zero-density end of the scale
    if (hValue > 150) {
      // Between 150 and 160 alpha scales down to zero: density 0 gives hValue 160 and alpha 0,
      // while with criticalDensity 1.5, density 0.075 gives 152 and a factor of 0.8.
      transparency *= (160 - hValue) / 10;
    }
    color = hsvToColor(hue, 1, 1, transparency, quantizeColor);
    colorCache.put(density, color);
    return color;
  }

  // Converts hue/saturation/value and alpha (all 0..1) to a color, optionally quantizing hue and alpha
  private Color hsvToColor(float h, float s, float v, float a, boolean quantize) {
    if (quantize) {
      // Hue snaps to steps of 0.05 and alpha to steps of 0.2, so nearby densities share one color.
      h = Math.round(h * 20) / 20.0f;
      a = Math.round(a * 5) / 5.0f;
    }
    int r = 0, g = 0, b = 0;
    if (s == 0) {
      b = (int) (v * 255.0f + 0.5f);
      g = (int) (v * 255.0f + 0.5f);
      r = (int) (v * 255.0f + 0.5f);
    } else {
      // x is the fractional part of hue times 6, and its integer part picks one of six sectors;
      // hue 1.0 wraps to sector 0, the same as hue 0.
      float x = (h - (float) Math.floor(h)) * 6.0f;
      float f = x - (float) Math.floor(x);
      float p = v * (1.0f - s);
      float q = v * (1.0f - s * f);
      float t = v * (1.0f - s * (1.0f - f));
      switch ((int) x) {
        case 0:
          r = (int) (v * 255.0f + 0.5f);
          g = (int) (t * 255.0f + 0.5f);
          b = (int) (p * 255.0f + 0.5f);
          break;
        case 1:
          r = (int) (q * 255.0f + 0.5f);
          g = (int) (v * 255.0f + 0.5f);
          b = (int) (p * 255.0f + 0.5f);
          break;
        case 2:
          r = (int) (p * 255.0f + 0.5f);
          g = (int) (v * 255.0f + 0.5f);
          b = (int) (t * 255.0f + 0.5f);
          break;
        case 3:
          r = (int) (p * 255.0f + 0.5f);
          g = (int) (q * 255.0f + 0.5f);
          b = (int) (v * 255.0f + 0.5f);
          break;
        case 4:
          r = (int) (t * 255.0f + 0.5f);
          g = (int) (p * 255.0f + 0.5f);
          b = (int) (v * 255.0f + 0.5f);
          break;
        case 5:
          r = (int) (v * 255.0f + 0.5f);
          g = (int) (p * 255.0f + 0.5f);
          b = (int) (q * 255.0f + 0.5f);
          break;
      }
    }
    // Alpha is truncated, not rounded, so 0.75 becomes 191.
    return new Color(r, g, b, (int) (a * 255));
  }

  private Color logarithmicColor(double density, boolean quantizeColor) {
    Color color = colorCache.get(density);
    if (color != null) {
      return color;
    }
    // h = 240^(1 - density / (1.5 * criticalDensity)), which is 240 at density 0 and 1 at 1.5
    // times the critical density; with criticalDensity 1.5, density 0.225 gives about 139.
    float h = (float) Math.pow(240, 1 - density / (getCriticalDensity() * 1.5));
    // The unclamped value is kept in H for the fade test below.
    float H = h;
    float transparency = 1.0f - (float) getTransparency();
    if (h < 0) {
      h = 0;
    } else if (h > 160) {
      h = 160;
    }
    h = h / 255;
    // Above 180, alpha fades linearly to zero at 240: with criticalDensity 1.5, density 0.05 gives
    // H about 212 and an alpha factor of about 0.46, and density 0 is fully transparent.
    if (H > 240 * 3 / 4) {
      transparency = (float) (transparency * ((240 - H) / (240 / 4.0)));
    }
    color = hsvToColor(h, 1, 1, transparency, quantizeColor);
    colorCache.put(density, color);
    return color;
  }

  @Override
  protected String getMarkupName() {
    return "MarkupDensityMap";
  }

  @Override
  protected void appendSvgProperties(List<String> names, List<String> values) {
    super.appendSvgProperties(names, values);
    if (isChanged(RepaintFlags.POSITION)) {
      RepaintFlags.addPosition(names, values, getX(), getY());
    }
    if (isChanged(RepaintFlags.SIZE)) {
      RepaintFlags.addAttribute(names, values, "height", getHeight());
      RepaintFlags.addAttribute(names, values, "width", getWidth());
      RepaintFlags.addAttribute(names, values, "critical-density", getCriticalDensity());
    }
    if (isChanged(RepaintFlags.COLORS)) {
      // The legend samples 36 densities from 0 up to criticalDensity * 35/36; with criticalDensity
      // 1.5 the step is about 0.0417.
      final int NUM_COLORS = 36;
      double value = 0;
      double increment = criticalDensity / NUM_COLORS;
      StringBuilder sb = new StringBuilder("");
      for (int i = 0; i < NUM_COLORS; ++i) {
        Color color = getColor(value);
        int alpha = color.getAlpha();
        // Each visible sample is forced fully opaque, so the legend carries only on/off alpha; the
        // first sample, density 0, stays transparent in both built-in schemes.
        if (alpha != 0) {
          alpha = 0xff;
        }
        color = new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
        sb.append(SharedUtils.svgColor(color) + " ");
        value += increment;
      }
      RepaintFlags.addAttribute(names, values, "colors", sb.toString());
    }
  }

  /**
   * The visual side of a prepared map: show2 and hide2 attach or detach the drawn shapes, and
   * update is called after a color setting changes.
   */
  private interface Animator {

    void update();

    void show2();

    void hide2();
  }

  /**
   * Draws the grid on one canvas inside a shape group attached to the owner's presentation, and
   * repaints only the cells whose color changed since the last draw.
   */
  private class GridAnimator implements Animator {

    ShapeGroup group;

    private double cellSize;

    private double lastUpdateTime;

    /**
     * Last color drawn for each cell, where null means empty; when the whole array is null, the
     * next update repaints every cell.
     */
    private Color[][] colors;

    private double originX;

    private double originY;

    private double width;

    private double height;

    public GridAnimator(double originX, double originY, double CELL_SIZE) {
      this.cellSize = CELL_SIZE;
      this.originX = originX;
      this.originY = originY;
      this.width = getGridStorage().cellsX * cellSize;
      this.height = getGridStorage().cellsY * cellSize;
      createGroup();
    }

    private void createGroup() {
      group = new ShapeGroup(getLevel().getOwner());
      ShapeCanvas canvas = createCanvas();
      group.add(canvas);
      getLevel().getOwner().getPresentationShape().add(group);
    }


    private ShapeCanvas createCanvas() {
      return new ShapeCanvas(true, originX, originY, 0, width, height) {
        private static final long serialVersionUID = -6316665195150749742L;

        @Override
        public void updateDynamicProperties() {
          long currentTime = System.currentTimeMillis();
          // redraw at most once per 500 ms
          if (currentTime - lastUpdateTime < 500) {
            return;
          }
          lastUpdateTime = currentTime;
          int cellsX = getGridStorage().cellsX;
          int cellsY = getGridStorage().cellsY;
          // The array is allocated lazily because hide2 and postSVGShapeSpecificAttributes discard
          // it.
          if (colors == null) {
            colors = new Color[cellsX][cellsY];
          }
          for (int i = 0; i < cellsX; ++i) {
            for (int j = 0; j < cellsY; ++j) {
              double density = getGridStorage().getDensity(i, j);
              // Zero density maps to null so empty cells are cleared rather than painted; other
              // cells use quantized colors, so small density changes often keep the same color and
              // skip a redraw.
              Color color = (density == 0) ? null : DensityMap.this.getColor(density, true);
              if (!Objects.equals(color, colors[i][j])) {
                // Cell coordinates are relative to the canvas, which already sits at originX,
                // originY.
                double x = i * cellSize;
                double y = j * cellSize;
                double w = cellSize;
                double h = cellSize;
                if (color == null) {
                  clearRectangle(x, y, w, h);
                } else {
                  clearRectangle(x, y, w, h);
                  fillRectangle(x, y, w, h, color);
                }
                colors[i][j] = color;
              }
            }
          }
          super.updateDynamicProperties();
        }

        @Override
        public void postSVGShapeSpecificAttributes(List<String> names, List<String> values, boolean changedOnly) {
          super.postSVGShapeSpecificAttributes(names, values, changedOnly);
          names.add("pointer-events");
          values.add("none");
          // Resetting the color array and the timer after the attributes are posted makes the next
          // updateDynamicProperties repaint every cell without waiting 500 ms.
          colors = null;
          lastUpdateTime = 0;
        }
      };
    }

    @Override
    public void update() {
    }

    private DensityMapGridDataStorage getGridStorage() {
      return ((DensityMapGridDataStorage) dataStorage);
    }

    @Override
    public void show2() {
      // Returning early when the map is already shown keeps a second group from being added.
      if (group != null) {
        return;
      }
      createGroup();
    }

    @Override
    public void hide2() {
      if (group == null) {
        return;
      }
      // Dropping the color array and timer means a later show2 starts from a fresh canvas with a
      // full repaint.
      getLevel().getOwner().getPresentationShape().remove(group);
      group = null;
      colors = null;
      lastUpdateTime = 0;
    }
  }
}
