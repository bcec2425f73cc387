/*
 * Base for ground walls with a height, a line width, a filling type and a paint. Setters that
 * change appearance mark the matching dirty flag only when the value actually changes. addToWorld
 * turns a set FLAG_FILL into base and fill colour commands for the renderer. The wall draws
 * nothing in 2D and never contains a point.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.PaintCommand;
import com.miremex.engine.internal.drawing.RenderVisitor;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.Texture;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;

public abstract class AbstractWall extends AbstractGroundMarkup implements GroundMarkup {
  /**
   * Defaults are height 60, hatched filling, the default wall paint and a line width of 2.
   */
  protected double zHeight = 60.0;
  protected WallFillingType fillingType = WallFillingType.WALL_FILL_HATCHING;
  protected Paint paint = UtilitiesColor.markupDefaultWall;
  protected float lineWidth = 2;

  private static final long serialVersionUID = 928001812048928881L;

  /**
   * Creates an empty AbstractWall.
   */
  public AbstractWall() {
  }

  public AbstractWall(Agent owner, ShapeDrawMode drawMode, boolean branch,
                      WallFillingType fillingType, Paint paint, double lineWidth, double height) {
    super(owner, drawMode, branch);
    this.fillingType = fillingType;
    this.paint = paint;
    // The width is stored as a float, so any precision beyond float is lost.
    this.lineWidth = (float)lineWidth;
    this.zHeight = height;
  }

  public void setLineWidth(double width) {
    float fwidth = (float)width;
    // The comparison is made after narrowing: 2.0000000001 becomes 2.0f, which equals the default
    // width, so nothing is marked dirty.
    if (fwidth == lineWidth) return;
    lineWidth = fwidth;
    markDirty(FLAG_LAYER);
  }

  public double getLineWidth() {
    return lineWidth;
  }

  /**
   * An error is shown by switching the paint to red, which marks the fill flag.
   */
  @Override
  void prepareError() {
    setColor(UtilitiesColor.red);
  }

  public double getZHeight() {
    return zHeight;
  }

  public void setZHeight(double height) {
    zHeight = height;
  }


  @Override
  public boolean contains(double x, double y) {
    return false;
  }

  @Override
  public void draw(Panel panel, Graphics2D g, AffineTransform scaled, boolean forgetColor) {
  }

  public void setFillingType(WallFillingType fillingType) {
    if (fillingType == null) error("fillingType is null");
    this.fillingType = fillingType;
  }

  public WallFillingType getFillingType() {
    return fillingType;
  }

  public void setColor(Color color) {
    setColor((Paint) color);
  }

  /**
   * Equality that accepts null skips null-to-null and same-paint updates, and any real change
   * marks FLAG_FILL.
   */
  public void setColor(Paint paint) {
    if (EngineUtils.equalsNullable(paint, this.paint)) return;
    this.paint = paint;
    markDirty(FLAG_FILL);
  }

  /**
   * A texture paint gives null here and a texture from getTexture; a colour paint gives the
   * reverse.
   */
  public Color getColor() {
    return paint instanceof Color ? (Color)paint : null;
  }

  public Texture getTexture() {
    return paint instanceof Texture ? (Texture)paint : null;
  }

  /**
   * A filling type of none gives no fill colour; otherwise the fill uses the paint's colour, which
   * is null for textures.
   */
  protected Color getFillColor() {
    if (fillingType == WallFillingType.WALL_FILL_NONE)
      return null;
    return getColor();
  }

  DrawCommand createBaseColorProperty() {
    return new PaintCommand(this, PaintCommand.RenderTargetKind.BASE_COLOR, getColor());
  }

  DrawCommand createFillColorProperty() {
    return new PaintCommand(this, PaintCommand.RenderTargetKind.FILL_COLOR, getFillColor());
  }

  /**
   * Both colour commands are sent only when FLAG_FILL is set, after the parent's commands.
   */
  @Override
  void addToWorld(RenderVisitor v) {
    super.addToWorld(v);
    if (isFlagSet(FLAG_FILL)) {
      v.draw(createBaseColorProperty());
      v.draw(createFillColorProperty());
    }
  }
}
