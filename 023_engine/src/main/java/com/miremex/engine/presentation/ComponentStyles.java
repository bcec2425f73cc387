package com.miremex.engine.presentation;

import com.miremex.engine.Presentable;
import com.miremex.engine.internal.drawing.RenderVisitor;

import java.awt.Color;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Helpers that mark Swing text fields, combo boxes and component borders as valid or invalid,
 * and give access to the 3D parts of a presentation.
 */

class ComponentStyles {

  /**
   * System colors follow the platform's current text colors instead of fixed values.
   */
  private static final Color defaultBackground = SystemColor.text;
  private static final Color defaultForeground = SystemColor.textText;
  private static final Color errorBackground = UtilitiesColor.lightCoral;
  /**
   * The empty border is 1 pixel wide, matching the 1-pixel error border. Switching between valid
   * and invalid therefore does not shift the component's layout.
   */
  private static final Border emptyBorder = BorderFactory.createEmptyBorder(1,1,1,1);
  private static final Border errorBorder = BorderFactory.createLineBorder(Color.red, 1);

  private ComponentStyles() {
    throw new UnsupportedOperationException();
  }

  /**
   * Updates the 3D representation of the owner's first persistent shape if that shape is an
   * {@link ElementOf3DScene}.
   *
   * @param owner            object whose persistent shape is updated
   * @param frame            panel passed to the 3D update
   * @param changeViewRegion flag passed to the 3D update
   * @see ElementOf3DScene
   * @see #getWorld3D2(Presentable)
   * @see Panel#getWorld3D()
   */
  static final void update3DPersistentShape(Presentable owner, Panel frame, boolean changeViewRegion) {
    // Only the persistent shape at index 0 is checked. Other persistent shapes of the owner are
    // not updated.
    Object presentationElement = owner.getPersistentShape(0);
    if (presentationElement instanceof ElementOf3DScene) {
      ((ElementOf3DScene) presentationElement).update3D(frame, changeViewRegion);
    }
  }

  /**
   * Sets the background of the text field: the system text background if valid, light coral
   * otherwise.
   *
   * @param textField text field, on which the style is set.
   * @param isOK      is {@code true} if the text field's value is valid.
   */
  static void setTextFieldState(JTextField textField, boolean isOK) {
    textField.setBackground(isOK ? defaultBackground : errorBackground);
  }

  /**
   * Sets the foreground of the combo box and its editor: the system text color if valid, red
   * otherwise.
   *
   * @param comboBox combo box, on which the style is set.
   * @param isOK     is {@code true} if the combo box's value is valid.
   */
  static void setComboBoxState(JComboBox comboBox, boolean isOK) {
    comboBox.setForeground(isOK ? defaultForeground : Color.red);
    // An editable combo box shows its value in a separate editor component. That component is
    // colored too, so the state is visible there.
    comboBox.getEditor().getEditorComponent().setForeground(isOK ? defaultForeground : Color.red);
  }

  /**
   * Sets the component border: an empty border if valid, a red line border otherwise.
   *
   * @param component component,
   *                  on whose border the style is set.
   * @param isOK      is {@code true} if the component's value is valid.
   */
  static void setComponentBorderState(javax.swing.JComponent component, boolean isOK) {
    component.setBorder(isOK ? emptyBorder : errorBorder);
  }

  /**
   * Returns the 3D world of the owner's presentation panel.
   *
   * @param owner object whose presentation panel is asked
   * @return {@code null} if the owner has no presentation, otherwise the 3D world of its panel
   * @see #update3DPersistentShape(Presentable, Panel, boolean)
   * @see Panel#getWorld3D()
   */
  static RenderVisitor getWorld3D2(Presentable owner) {
    // This returns null when the owner has no presentation, so callers must handle null.
    return (owner.getPresentation() != null) ? owner.getPresentation().getPanel().getWorld3D() : null;
  }
}
