/*
 * Edits a Timestamp cell in a NatTable with two SWT drop-down DateTime widgets, one for the date
 * and one for the time, placed side by side in a composite with a form layout. activateCell builds
 * the widgets, loads the starting value into them and focuses the date widget. getEditorValue
 * rebuilds a Timestamp from both widgets. Both getEditorValue and setEditorValue read dateControl
 * and timeControl, so they only work after createEditorControl has run. In either widget, Enter
 * commits and moves the selection down, and Escape closes the editor.
 */
package com.miremex.views.database.editor.configuration;

import java.sql.Timestamp;
import java.util.Calendar;

import org.eclipse.nebula.widgets.nattable.edit.editor.AbstractCellEditor;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;

public class TimestampCellEditor extends AbstractCellEditor {
  private DateTime dateControl;

  private DateTime timeControl;

  /**
   * The composite built by the last activateCell call, kept so getEditorControl can return it; it
   * is null before the first activation.
   */
  private Control editorControl;

  @Override
  public Control createEditorControl(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    FormLayout layout = new FormLayout();
    composite.setLayout(layout);

    dateControl = createDateTimeControl(composite, SWT.DATE);
    timeControl = createDateTimeControl(composite, SWT.TIME);

    FormData data = new FormData();
    // A -1 pixel offset from the parent's top edge raises each widget by one pixel within the
    // cell.
    data.top = new FormAttachment(0, -1);
    data.left = new FormAttachment(0, 0);
    dateControl.setLayoutData(data);

    FormData data2 = new FormData();
    // Attaching the time widget's left edge to the date widget places it directly to the right of
    // the date widget.
    data2.left = new FormAttachment(dateControl, 0);
    data2.top = new FormAttachment(0, -1);
    timeControl.setLayoutData(data2);
    return composite;
  }

  public DateTime createDateTimeControl(Composite parent, int style) {
    DateTime dateTime = new DateTime(parent, style | SWT.DROP_DOWN);
    // Colours and font come from the style of the cell being edited, so cellStyle must already be
    // set when the editor controls are created.
    dateTime.setBackground((Color) cellStyle.getAttributeValue(CellStyleAttributes.BACKGROUND_COLOR));
    dateTime.setForeground((Color) cellStyle.getAttributeValue(CellStyleAttributes.FOREGROUND_COLOR));
    dateTime.setFont((Font) cellStyle.getAttributeValue(CellStyleAttributes.FONT));

    // Enter commits and moves down (unless Alt is held), Escape closes the editor
    dateTime.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent event) {
        // Keys that arrive after the editor composite has been disposed, for example after a
        // commit, are ignored.
        if (!parent.isDisposed()) {

          if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
            boolean closeEditor = true;
            // Only a state mask of exactly Alt cancels the commit; Alt+Enter returns without
            // committing, while Alt+Shift+Enter still commits.
            if (event.stateMask == SWT.ALT) {
              closeEditor = false;
            }

            SelectionLayer.MoveDirectionEnum mde = SelectionLayer.MoveDirectionEnum.DOWN;
            if (!closeEditor) {
              return;
            }

            commit(mde);

          }

          else if (event.keyCode == SWT.ESC && event.stateMask == 0) {
            close();
          }
          // otherwise don't consume the event
        }
      }
    });
    return dateTime;
  }

  public Object getEditorValue() {
    // The deprecated Timestamp constructor takes the year minus 1900 and a zero-based month, the
    // same month base that DateTime uses; 5 March 2024 10:20:30 becomes (124, 2, 5, 10, 20, 30,
    // 0). Nanoseconds are always 0.
    return new Timestamp(dateControl.getYear() - 1900, dateControl.getMonth(), dateControl.getDay(), timeControl
      .getHours(), timeControl.getMinutes(), timeControl.getSeconds(), 0);
  }

  public void setEditorValue(final Object value) {
    Object aValue = value;
    // A value that is not a Timestamp, including null, is replaced by whatever the widgets
    // currently show, so the widgets are rewritten with their own contents.
    if (!(value instanceof Timestamp))
      aValue = getEditorValue();
    Timestamp time = (Timestamp) aValue;
    if (time == null)
      time = new Timestamp(Calendar.getInstance().getTimeInMillis());
    // Adding 1900 to the year undoes the Timestamp offset, and the month is passed on zero-based
    // as DateTime expects.
    dateControl.setDate(time.getYear() + 1900, time.getMonth(), time.getDate());
    timeControl.setTime(time.getHours(), time.getMinutes(), time.getSeconds());
  }

  public Control getEditorControl() {
    return editorControl;
  }

  @Override
  protected Control activateCell(Composite parent, Object originalCanonicalValue) {
    editorControl = createEditorControl(parent);
    // When activation does not supply a Timestamp, the value stored in the cell is loaded instead.
    if (originalCanonicalValue instanceof Timestamp)
      setCanonicalValue(originalCanonicalValue);
    else
      setCanonicalValue(layerCell.getDataValue());
    ((Composite) editorControl).layout(false, false);
    this.dateControl.setFocus();
    return editorControl;
  }

  /**
   * Loads a canonical value into both widgets through setEditorValue, which ignores anything that
   * is not a Timestamp.
   */
  public void setCanonicalValue(Object canonicalValue) {
    if (this.displayConverter != null)
      this.displayConverter.canonicalToDisplayValue(layerCell, configRegistry, canonicalValue);
    setEditorValue(canonicalValue);
  }
}
