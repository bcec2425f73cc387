/*
 * Extends NatTable's text cell editor in two ways. Arrow keys commit the edit and move the
 * selection when the editor was opened with a Character value, and F2 toggles that mode. Text the
 * display converter cannot parse turns red and is not committed. activateCell records the start
 * mode before the control is built, and attachListeners reads it to decide whether the arrow
 * listener is attached.
 */
package com.miremex.views.database.editor.configuration;

import com.miremex.internal.util.PlatformInfo;

import org.eclipse.nebula.widgets.nattable.edit.editor.TextCellEditor;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class ALTextCellEditor extends TextCellEditor {
  
  /**
   * Each arrow key commits the current value and moves the selection in that direction; other keys
   * pass through.
   */
  KeyListener keyListener = new KeyAdapter() {
    @Override
    public void keyPressed(KeyEvent event) {
      if (event.keyCode == SWT.ARROW_LEFT) {
        commit(SelectionLayer.MoveDirectionEnum.LEFT);
      } else if (event.keyCode == SWT.ARROW_RIGHT) {
        commit(SelectionLayer.MoveDirectionEnum.RIGHT);
      } else if (event.keyCode == SWT.ARROW_UP) {
        commit(SelectionLayer.MoveDirectionEnum.UP);
      } else if (event.keyCode == SWT.ARROW_DOWN) {
        commit(SelectionLayer.MoveDirectionEnum.DOWN);
      } 
    }
  };
  private boolean startedWithCharacter = false;
  private boolean valueValid = true;

  public ALTextCellEditor() {
    super(false, true);
}
  
  @Override
  protected Control activateCell(Composite parent, Object originalCanonicalValue) {
    this.startedWithCharacter = (originalCanonicalValue instanceof Character);
    return super.activateCell(parent, originalCanonicalValue);
  }

  @Override
  public Object getCanonicalValue() {
    // A valid value is returned once and the flag cleared, so a later call without a text change
    // returns the cell's stored value; invalid text falls back to the stored value the same way,
    // leaving the cell unchanged.
    if (valueValid) {
      valueValid = false;
      return super.getCanonicalValue();
    } else {
      return super.layerCell.getDataValue();
    }
  }
  
  @Override
  protected Text createEditorControl(Composite parent, int style) {
    Text text = super.createEditorControl(parent, style);
    attachListeners(text);
    return text;
  }

  private void attachListeners(Text text) {
    text.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent event) {
        if (event.keyCode == SWT.F2) {
          // F2 switches between arrows committing and arrows moving the caret; removing first
          // keeps the listener registered at most once.
          startedWithCharacter = !startedWithCharacter;
          text.removeKeyListener(keyListener);
          if (startedWithCharacter) {
            text.addKeyListener(keyListener);
          }
        } 
      }
    });
    Color errorColor = Display.getDefault().getSystemColor(SWT.COLOR_RED);
    Color foreground = text.getForeground();
    // Each text change re-runs the display converter; any Throwable marks the value invalid and
    // colours the text red, and valid text restores the colour captured when the listeners were
    // attached.
    ModifyListener modifyListener = (e) -> {
      String s = text.getText();
      valueValid = true;
      try {
        displayConverter.displayToCanonicalValue(s);
      } catch (Throwable eTmp) {
        valueValid = false;
      }
      text.setForeground(valueValid ? foreground : errorColor);
    };
    text.addModifyListener(modifyListener);
    text.removeKeyListener(keyListener);
    if (startedWithCharacter) {
      text.addKeyListener(keyListener);
    }
    // we need that since we move cursor to the end of the text 
    if (PlatformInfo.getBuildNumber() == PlatformInfo.MAC) {
      text.addListener(SWT.Resize, evt -> {
        if (startedWithCharacter) {
          text.setSelection(text.getText().length());
        }
      });
    }
  }
}
