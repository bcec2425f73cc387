/*
 * Paste action that re-checks whether the Java editor can paste whenever the editor's text control
 * gains focus, and again when afterRun is called. Setting an editor registers this action as a
 * focus listener on the editor's Control adapter, and dispose removes that listener. The inherited
 * run method performs ITextOperationTarget.PASTE on the JavaEditor.
 */
package com.miremex.views.fulljava.actions;

import com.miremex.ui.ActionStrings;
import com.miremex.views.fulljava.JavaEditor;

import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;

/**
 * "Paste" action for the text editor.
 */
public class PasteAction extends SelectionListeningAction implements FocusListener {

    public PasteAction(JavaEditorAction pasteAction, JavaEditorAction getScriptCodeBlockTextAction) {
        super("com.miremex.commands.PasteCommand", ActionStrings.PASTE_LABEL, "icons/etool16/Paste_edit.gif",
                ITextOperationTarget.PASTE);
        calculateEnabledState();
    }

    /**
     * Sets current editor.
     * 
     * @param editor
     */
    @Override
    public void setEditor(IEditorPart editor) {
        // The base class stores the editor and recomputes the enabled state before the focus
        // listener is attached.
        super.setEditor(editor);

        if (editor instanceof JavaEditor) {
            JavaEditor javaEditor = (JavaEditor) editor;
            Control text = (Control) javaEditor.getAdapter(Control.class);
            if (text != null) {
                text.addFocusListener(this);
            }
        }
    }

    @Override
    public void dispose() {
        if (getEditor() instanceof JavaEditor) {
            JavaEditor javaEditor = (JavaEditor) getEditor();
            Control text = (Control) javaEditor.getAdapter(Control.class);
            // A control that is already disposed is skipped, because SWT throws when a listener is
            // removed from a disposed widget.
            if (text != null && !text.isDisposed()) {
                text.removeFocusListener(this);
            }
        }

        super.dispose();
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Asks the editor again through canDoOperation(PASTE) each time the text control gets
        // focus.
        updateEnabledState();
    }

    @Override
    public void focusLost(FocusEvent e) {
    }

    /**
     * The run method is final in the base class and does not refresh the enabled state, so callers
     * use this after a paste.
     */
    public void afterRun() {
        updateEnabledState();
    }

}
