/*
 * Edits a timestamp table cell in NatTable through two SWT drop-down pickers placed side by side
 * in a composite, one for the date and one for the time. activateCell builds the controls, loads
 * the starting value into them and gives focus to the date picker. getEditorValue later rebuilds a
 * Timestamp from the two pickers. Enter in either picker commits and moves the selection down,
 * while Escape closes the editor without committing. The picker fields are only set by
 * createEditorControl, so every other method depends on that call having run first.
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
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;

public class TimestampCellEditor extends AbstractCellEditor {

    /**
     * The date comes only from this picker and the time only from the other; getEditorValue never
     * reads the date fields of the time picker.
     */
    private DateTime dateControl;
    private DateTime timeControl;

    /**
     * Composite built by createEditorControl, kept so that getEditorControl can return it.
     */
    private Control editorControl;

    @Override
    public Control createEditorControl(Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new FormLayout());

        this.dateControl = createDateTimeControl(composite, SWT.DATE);
        this.timeControl = createDateTimeControl(composite, SWT.TIME);

        FormData data = new FormData();
        // An offset of -1 from the top moves each picker up one pixel inside the cell.
        data.top = new FormAttachment(0, -1);
        data.left = new FormAttachment(0, 0);
        this.dateControl.setLayoutData(data);

        data = new FormData();
        // Attaching the time picker's left edge to the date picker puts it directly to the right
        // of it, with no gap.
        data.left = new FormAttachment(this.dateControl, 0);
        data.top = new FormAttachment(0, -1);
        this.timeControl.setLayoutData(data);

        return composite;
    }

    public DateTime createDateTimeControl(Composite composite, int style) {
        final DateTime control = new DateTime(composite, style | SWT.DROP_DOWN);
        // Colours and font are taken from the cell style, so the pickers match the cell they
        // cover.
        control.setBackground(this.cellStyle.getAttributeValue(CellStyleAttributes.BACKGROUND_COLOR));
        control.setForeground(this.cellStyle.getAttributeValue(CellStyleAttributes.FOREGROUND_COLOR));
        control.setFont(this.cellStyle.getAttributeValue(CellStyleAttributes.FONT));

        control.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                // A key event can arrive after the editor has closed and the composite has been
                // disposed; in that case it is ignored.
                if (composite.isDisposed()) {
                    return;
                }

                if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                    // stateMask must equal ALT exactly, so Alt+Enter skips the commit, while Enter
                    // with another modifier such as Shift still commits.
                    boolean commit = (e.stateMask != SWT.ALT); // if ALT is pressed
                    // do not commit
                    SelectionLayer.MoveDirectionEnum moveDirection = SelectionLayer.MoveDirectionEnum.DOWN;
                    if (commit) {
                        commit(moveDirection);
                    }
                } else if (e.keyCode == SWT.ESC && e.stateMask == SWT.NONE) {
                    // Escape closes the editor only when no modifier key is held.
                    close();
                }
            }
        });

        return control;
    }

    @Override
    public Object getEditorValue() {
        // The year is turned back into the offset from 1900 that this Timestamp constructor
        // expects, so 2024 becomes 124. DateTime and Timestamp both count months from 0, so the
        // month passes through unchanged. Nanoseconds are 0, so any fraction of a second is
        // dropped.
        return new Timestamp(this.dateControl.getYear() - 1900,
                this.dateControl.getMonth(),
                this.dateControl.getDay(),
                this.timeControl.getHours(),
                this.timeControl.getMinutes(),
                this.timeControl.getSeconds(),
                0);

    }

    @Override
    public void setEditorValue(Object value) {
        if (!(value instanceof Timestamp)) {
            // A value that is not a Timestamp, null included, is replaced by what the pickers
            // already show, so the pickers keep their current values.
            value = getEditorValue();
        }
        Timestamp canonicalDate = (Timestamp) value;
        if (canonicalDate == null) {
            canonicalDate = new Timestamp(Calendar.getInstance().getTimeInMillis());
        }
        // This is the reverse of getEditorValue: 1900 is added back to the year, so 124 is shown
        // as 2024.
        this.dateControl.setDate(canonicalDate.getYear() + 1900, canonicalDate.getMonth(), canonicalDate.getDate());
        this.timeControl.setTime(canonicalDate.getHours(), canonicalDate.getMinutes(), canonicalDate.getSeconds());
    }

    @Override
    public Control getEditorControl() {
        return this.editorControl;
    }

    @Override
    protected Control activateCell(Composite parent, Object originalCanonicalValue) {
        this.editorControl = createEditorControl(parent);

        // A Timestamp passed in is used as it is; anything else falls back to the value stored in
        // the cell.
        if (originalCanonicalValue instanceof Timestamp) {
            setCanonicalValue(originalCanonicalValue);
        } else {
            setCanonicalValue(this.layerCell.getDataValue());
        }

        ((Composite) this.editorControl).layout(false, false);
        // Focus goes to the date picker, so the first keystrokes reach the date.
        this.dateControl.setFocus();

        return this.editorControl;
    }

    @Override
    public void setCanonicalValue(Object canonicalValue) {
		/* setEditorValue expects the canonical value, not a display value
		  to convert the canonical value to the display format use the
		  displayConverter */
        if (this.displayConverter != null) {
            this.displayConverter.canonicalToDisplayValue(this.layerCell,
                    this.configRegistry, canonicalValue);
        }
        setEditorValue(canonicalValue);
    }
}
