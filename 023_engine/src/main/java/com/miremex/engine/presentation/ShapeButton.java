package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.EngineUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Wraps a Swing JButton as a shape control. The shape listens to its own button's presses.
 */
public class ShapeButton extends ShapeControl implements ActionListener {

  private static final long serialVersionUID = 8471526751261391566L;

  private JButton button = new JButton();

  /**
   * Constructor for building standard java button inside shape
   * @param owner
   * @param selected
   * @param x location of left upper corner
   * @param y location of left upper corner
   * @param width
   * @param height
   * @param color background color
   * @param textColor foreground color
   * @param font browse {@link java.awt.Font} class for details
   * @param text Button caption
   */
  @Deprecated
  public ShapeButton(
      Presentable owner,
      boolean selected,
      int x,
      int y,
      int width,
      int height,
      Color color,
      Color textColor,
      Font font,
      String text) {
    // The cast makes this call the double overload. The remaining int arguments widen.
    this(owner, selected, (double)x, y, width, height, color, textColor, font, text);
  }

  /**
   * Constructor for building standard java button inside shape
   * @param owner
   * @param selected
   * @param x location of left upper corner
   * @param y location of left upper corner
   * @param width
   * @param height
   * @param color background color
   * @param textColor foreground color
   * @param font browse {@link java.awt.Font} class for details
   * @param text Button caption
   */
  public ShapeButton(
      Presentable owner,
      boolean selected,
      double x,
      double y,
      double width,
      double height,
      Color color,
      Color textColor,
      Font font,
      String text) {
    // Buttons made through this constructor start enabled.
    this(owner, selected, x, y, width, height, color, textColor, true, font, text);
  }

  /**
   * Constructor for building standard java button inside shape, its caption in the control's
   * default colour
   * @param color background color
   * @param enabled enabled state
   */
  public ShapeButton(
      Presentable owner,
      boolean selected,
      double x,
      double y,
      double width,
      double height,
      Color color,
      boolean enabled,
      Font font,
      String text) {
    this(owner, selected, x, y, width, height, color, UtilitiesColor.CONTROL_DEFAULT, enabled, font, text);
  }

  /**
   * Constructor for building standard java button inside shape
   * @param owner
   * @param selected
   * @param x location of left upper corner
   * @param y location of left upper corner
   * @param width
   * @param height
   * @param color background color
   * @param textColor foreground color
   * @param enabled enabled state
   * @param font browse {@link java.awt.Font} class for details
   * @param text Button caption
   */
  public ShapeButton(
      Presentable owner,
      boolean selected,
      double x,
      double y,
      double width,
      double height,
      Color color,
      Color textColor,
      boolean enabled,
      Font font,
      String text) {
    super(owner, selected, x, y, width, height);
    applyBackground(button, color);
    applyForeground(button, textColor);
    // Margins are derived from the button's current insets, so this depends on the border the
    // button has at this point.
    tightenMargins();
    button.setFont(font);
    button.setText(text);
    setEnabled(enabled);
    // Each press reaches actionPerformed, which calls notifyValueChanged.
    button.addActionListener(this);
  }

  @Override
  @MireMexInternalCodegenAPI
  public void action() {
    // Unlike the checkbox, the button passes no value to the owner's action.
    presentable.executeShapeControlAction(controlIndex, controlSubIndex);
  }

  @Override
  public JComponent getJComponent() {
    return button;
  }

  public void setText(Object text) {
    button.setText(EngineUtils.formatValue(text));
  }

  public String getText() {
    return button.getText();
  }

  /**
   * Colors, font and caption are read from the owner by index and subIndex. The enabled state is
   * not set here.
   */
  @MireMexInternalAPI
  ShapeButton(Presentable owner, int index, int subIndex) {
    super(owner, index, subIndex);
    applyBackground(button, owner.getShapeFillColor(index, subIndex));
    applyForeground(button, owner.getShapeLineColor(index, subIndex));
    tightenMargins();
    button.setFont(owner.getShapeFont(index, subIndex));
    button.setText(EngineUtils.formatValue(owner.getShapeText(index, subIndex)));
    button.addActionListener(this);
  }

  @Override
  @MireMexInternalAPI
   public void update() {
    // Only the caption is refreshed from the owner. It is replaced only when it differs from the
    // shown text.
    String value = EngineUtils.formatValue(presentable.getShapeText(controlIndex, controlSubIndex));
    String newValue = button.getText();
    if (newValue == null ? value != null : !newValue.equals(value)) {
      button.setText(value);
    }
  }

  private void tightenMargins() {
    Insets insets = button.getInsets();
    // Use the smaller of the top and left insets on every side.
    int tighterMargin = Math.min(insets.top, insets.left);
    insets.set(tighterMargin, tighterMargin, tighterMargin, tighterMargin);
    button.setMargin(insets);
  }

  @Override
  @MireMexInternalAPI
  public void actionPerformed(ActionEvent e) {
    notifyValueChanged();
  }

  /**
   * A press of the button in the browser. The host calls this holding the model's mutexes, so the
   * change is applied at once (the desktop queues it to take them).
   */
  @MireMexInternalAPI
  @Override
  public void executeUserAction(String actionId) {
    applyChange();
  }

  @Override
  protected void addSVGAttributes(java.util.List<String> names, java.util.List<String> values, boolean publicOnly) {
    super.addSVGAttributes(names, values, publicOnly);
    addSVGAttribute(names, values, "text", button.getText());
  }
}
