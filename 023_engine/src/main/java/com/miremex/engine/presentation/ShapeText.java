package com.miremex.engine.presentation;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexLegacyAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.internal.drawing.AlignedTextElement;
import com.miremex.engine.internal.drawing.DrawCommand;
import com.miremex.engine.internal.drawing.FontCommand;
import com.miremex.engine.internal.drawing.PaintCommand;
import com.miremex.engine.internal.drawing.RenderVisitor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Panel item that shows text with specified font and color.
 * <h4>Example Use: Label various aspects of the panel.</h4>
 * <p/>
 * {@link ShapeText} is a simple shape that draws some text on the scene.
 *
 */
public class ShapeText extends Shape3D {

  private static final long serialVersionUID = 7806862782437521330L;
  private static final double fontScale = 0.01;

  @MireMexCustomSerialization
  private transient Presentable contextPresentable;

  protected Color color = UtilitiesColor.BLACK;
  protected String text = UiMessages.defaultText;
  protected Font font = LineArrowGeometry.defaultFont();
  protected TextAlignment alignment = Presentable.ALIGNMENT_LEFT;

  public ShapeText() {
  }

  @MireMexLegacyAPI
  public ShapeText(boolean clickable, double x, double y, double rotation, Color color, String text,
                       Font font, TextAlignment alignment) {
    // In this legacy form, z is 0 and the draw mode is 2D.
    this(draw2DMode, clickable, x, y, 0, rotation, color, text, font, alignment);
  }

  public ShapeText(ShapeDrawMode drawMode, boolean clickable, double x, double y, double z, double rotation,
                       Color color, String text, Font font, TextAlignment alignment) {
    this.setDrawMode(drawMode);
    this.clickable = clickable;
    this.x = x;
    this.y = y;
    this.z = z;
    this.rotation = rotation;
    this.color = color;
    this.text = text;
    this.font = font;
    this.alignment = alignment;
  }

  public void setColor(Color color) {
    // Equal values return early, so no flag is raised and nothing is redrawn. A color change
    // raises FLAG_CLIP, which updateParts maps to the color command.
    if (EngineUtils.equalsNullable(color, this.color)) {
      return;
    }
    this.color = color;
    setFlags(FLAG_CLIP);
  }

  public Color getColor() {
    return color;
  }

  public void setText(Object text) {
    String val = EngineUtils.formatValue(text);
    // The argument is formatted first, so both the comparison and the stored value are strings.
    // Any object, including a number, can be passed.
    if (EngineUtils.equalsNullable(val, this.text)) {
      return;
    }
    this.text = val;
    setFlags(FLAG_PAINT);
  }

  public String getText() {
    return text;
  }

  public void setFont(Font font) {
    if (EngineUtils.equalsNullable(font, this.font)) {
      return;
    }
    // A font change raises FLAG_CHILDREN, which re-emits the font command.
    this.font = font;
    setFlags(FLAG_CHILDREN);
  }

  public Font getFont() {
    return font;
  }

  public void setAlignment(TextAlignment alignment) {
    // Alignments are compared by reference.
    if (alignment == this.alignment) {
      return;
    }
    this.alignment = alignment;
    setFlags(FLAG_PAINT);
  }

  public TextAlignment getAlignment() {
    return alignment;
  }

  /**
   * Implements click behavior for panel item.
   * <p/>
   * If this panel item can handle the click and the click point hits
   * the item then calls the click handler and returns its result.
   * <p/>
   * Otherwise does nothing and returns false.
   *
   * @param x              x-coordinate of click.
   * @param y              y-coordinate of click.
   * @param rightMouseButton whether right mouse button is pressed
   * @return whether click event was invoked.
   */
  @MireMexInternalCodegenAPI
  @Override
  public boolean onClickAt(double x, double y, boolean rightMouseButton) {
    if (!canHandleClick(rightMouseButton)) {
      // dirty is cleared when the click cannot be handled. Otherwise it holds the hit result from
      // the assignment below.
      dirty = false;
      return false;
    }
    // The click point is converted to the text's local frame, undoing position, rotation and
    // scale. onClick receives these local coordinates.
    double localX = LineArrowGeometry.toLocalX(x, y, this.x, this.y, this.rotation, this.scaleX);
    double localY = LineArrowGeometry.toLocalY(x, y, this.x, this.y, this.rotation, this.scaleY);
    if (dirty = LineArrowGeometry.textContains(localX, localY, this.text, this.font, this.alignment)) {
      return this.onClick(localX, localY);
    }
    return false;
  }

  /**
   * Check is point inside a shape.
   * <p/>
   * Given coordinates are presented as absolute coordinates in the scene frame.
   *
   * @param x x-coordinate of the point.
   * @param y y-coordinate of the point.
   * @return true if point is inside a shape.
   */
  @Override
  public boolean contains(double x, double y) {
    double localX = LineArrowGeometry.toLocalX(x, y, this.x, this.y, this.rotation, this.scaleX);
    double localY = LineArrowGeometry.toLocalY(x, y, this.x, this.y, this.rotation, this.scaleY);
    return LineArrowGeometry.textContains(localX, localY, text, font, alignment);
  }

  /**
   * Draws shape under interval onto graphics context.
   *
   * @param panel presentation panel.
   * @param g     graphics context.
   * @param at    affine transform.
   */
  @Override
  public void draw(com.miremex.engine.presentation.Panel panel, Graphics2D g, AffineTransform at,
                   boolean showEnvLayer) {
    if (!isActive(showEnvLayer)) {
      return;
    }
    LineArrowGeometry.drawText(panel, g, at, x, y, rotation, scaleX, scaleY, color, text, font, alignment);
  }

  @Override
  public ShapeText clone() {
    return (ShapeText) super.clone();
  }

  @Override
  protected DrawCommand[] collectParts() {
    DrawCommand[] commands = super.collectParts();
    int myIndex = super.partCount();
    // These three commands fill the slots right after the superclass's parts, so partCount must
    // stay in step with this.
    commands[myIndex + 0] = this.resetFlags();
    commands[myIndex + 1] = this.colorElement();
    commands[myIndex + 2] = this.textElement();

    return commands;
  }

  @Override
  protected int partCount() {
    // Three slots for the font, color and text commands, matching collectParts.
    return super.partCount() + 3;
  }

  @Override
  protected void updateParts(RenderVisitor visitor) {
    super.updateParts(visitor);
    // Each flag re-emits only its own command: FLAG_CHILDREN the font, FLAG_CLIP the color,
    // FLAG_PAINT the text. These match the flags the setters raise.
    if (this.hasFlags(FLAG_CHILDREN)) {
      visitor.draw(this.resetFlags());
    }
    if (this.hasFlags(FLAG_CLIP)) {
      visitor.draw(this.colorElement());
    }
    if (this.hasFlags(FLAG_PAINT)) {
      visitor.draw(this.textElement());
    }
  }

  private DrawCommand resetFlags() {
    return new FontCommand(this, this.font, fontScale);
  }

  private DrawCommand colorElement() {
    return new PaintCommand(this, PaintCommand.RenderTargetKind.BASE_COLOR, this.color);
  }

  private DrawCommand textElement() {
    return new AlignedTextElement(this, this.text, this.alignment);
  }

  @Override
  public Presentable getPresentable() {
    // Without an owner, the context set through setContextReference_xjal is used, and this may be
    // null too.
    Presentable owner = super.getPresentable();
    if (owner != null) {
      return owner;
    } else {
      return contextPresentable;
    }
  }

  @Override
  @MireMexInternalAPI
  public void setContextReference_xjal(Presentable context) {
    this.contextPresentable = context;
  }

  @Override
  protected void addSVGAttributes(java.util.List<String> names, java.util.List<String> values, boolean publicOnly) {
    super.addSVGAttributes(names, values, publicOnly);
    addSVGAttribute(names, values, "text", text);
    addSVGAttribute(names, values, "color", color);
  }
}
