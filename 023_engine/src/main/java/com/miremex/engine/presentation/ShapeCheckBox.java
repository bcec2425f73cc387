package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.EngineUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Wraps a Swing JCheckBox as a shape control. The field value holds the state last applied.
 */
public class ShapeCheckBox extends ShapeControl implements ActionListener {

  private static final long serialVersionUID = -169005508825031116L;

  private JCheckBox checkBox = new JCheckBox();

  /**
   * Updated in applyChange and passed to the owner's action. It is not read live from the widget.
   */
  @MireMexInternalAPI
  public boolean value;

  /**
   * Constructor for checkbox to be placed inside shape
   * @param owner
   * @param selected
   * @param x location of left upper corner
   * @param y location of left upper corner
   * @param width
   * @param height
   * @param color background color
   * @param textColor foreground color
   * @param font font of text label
   * @param caption text label of checkbox
   */
  @Deprecated
  public ShapeCheckBox(
      Presentable owner,
      boolean selected,
      int x,
      int y,
      int width,
      int height,
      Color color,
      Color textColor,
      Font font,
      String caption) {
    this(owner, selected, (double)x, y, width, height, color, textColor, font, caption);
  }

  /**
   * Constructor for checkbox to be placed inside shape
   * @param owner
   * @param selected
   * @param x location of left upper corner
   * @param y location of left upper corner
   * @param width
   * @param height
   * @param color background color
   * @param textColor foreground color
   * @param font font of text label
   * @param caption text label of checkbox
   */
  public ShapeCheckBox(
      Presentable owner,
      boolean selected,
      double x,
      double y,
      double width,
      double height,
      Color color,
      Color textColor,
      Font font,
      String caption) {
    // Checkboxes made through this constructor start enabled.
    this(owner, selected, x, y, width, height, color, textColor, true, font, caption);
  }

  /**
   * Constructor for checkbox to be placed inside shape
   * @param owner
   * @param selected
   * @param x location of left upper corner
   * @param y location of left upper corner
   * @param width
   * @param height
   * @param color background color
   * @param textColor foreground color
   * @param enabled enabled state 
   * @param font font of text label
   * @param caption text label of checkbox
   */
  public ShapeCheckBox(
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
      String caption) {
    super(owner, selected, x, y, width, height);
    applyBackground(checkBox, color);
    applyForeground(checkBox, textColor);
    checkBox.setFont(font);
    checkBox.setText(caption);
    setEnabled(enabled);
    checkBox.addActionListener(this);
  }

  @Override
  @MireMexInternalCodegenAPI
  public void action() {
    // This sends the state captured at the last applyChange.
    presentable.executeShapeControlAction(controlIndex, controlSubIndex, value);
  }

  @Override
  public JComponent getJComponent() {
    return checkBox;
  }

  @Override
  public void setValueToDefault() {
    setSelected(presentable.getShapeControlDefaultValueBoolean(controlIndex, controlSubIndex));
  }

  public void setSelected(boolean selected) {
    setSelected(selected, false);
  }

  /**
   * @param selected `true` to make a checkbox selected, `false` to deselect
   * @param runActionEvent whether to run ActionEvent for a programmatic change of the checkbox selection. When
   *     `true`, button's action will be fired. When `false`, it won't be fired
   */
  public void setSelected(boolean selected, boolean runActionEvent) {
    // silent suppresses the action when runActionEvent is false. immediate holds only for the
    // duration of this call, and both flags are reset afterwards.
    silent = !runActionEvent;
    immediate = true;
    // Swing's setSelected fires no ActionEvent, so the change is reported explicitly on the next
    // line.
    checkBox.setSelected(selected);
    notifyValueChanged();
    immediate = false;
    silent = false;
  }

  public boolean isSelected() {
    return checkBox.isSelected();
  }

  public void setText(Object text) {
    checkBox.setText(EngineUtils.formatValue(text));
  }

  public String getText() {
    return checkBox.getText();
  }

  @MireMexInternalAPI
  ShapeCheckBox(Presentable owner, int index, int subIndex) {
    super(owner, index, subIndex);
    applyBackground(checkBox, owner.getShapeFillColor(index, subIndex));
    applyForeground(checkBox, owner.getShapeLineColor(index, subIndex));
    checkBox.setFont(owner.getShapeFont(index, subIndex));
    checkBox.setText(EngineUtils.formatValue(owner.getShapeText(index, subIndex)));
    // The initial state comes from the owner's default. It is set without firing the action and
    // before the listener is attached.
    setValueToDefault();
    checkBox.addActionListener(this);
  }

  @Override
   void applyChange() {
    // value is refreshed before the inherited change handling runs, so that handling sees the new
    // state.
    this.value = isSelected();
    super.applyChange();
  }

  @Override
  @MireMexInternalAPI
  public void update() {
    // Only the caption is refreshed from the owner. The selection state is left as it is.
    String value = EngineUtils.formatValue(presentable.getShapeText(controlIndex, controlSubIndex));
    String newValue = checkBox.getText();
    if (newValue == null ? value != null : !newValue.equals(value)) {
      checkBox.setText(value);
    }
  }

  @Override
  @MireMexInternalAPI
  public void actionPerformed(ActionEvent e) {
    // A user click passes through here with silent false, so the action runs.
    notifyValueChanged();
  }
}
