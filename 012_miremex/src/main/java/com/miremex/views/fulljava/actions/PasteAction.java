/*
 * Paste action for the Java editor that re-evaluates its enabled state whenever the editor's text
 * control gains focus and after each run. setEditor registers the action as a focus listener on
 * the new JavaEditor's control, and dispose removes it while that control is not yet disposed.
 */
package com.miremex.views.fulljava.actions;

import com.miremex.ui.ActionLabels;
import com.miremex.views.fulljava.JavaEditor;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;

public class PasteAction extends SelectionListeningAction implements FocusListener {

	public PasteAction(JavaEditorAction first, JavaEditorAction second) {
		super("com.miremex.commands.PasteCommand", ActionLabels.paste, "icons/etool16/Paste_edit.gif", 5);//$NON-NLS-1$
		// The initial state is computed once here; later changes come through updateEnabledState.
		calculateEnabledState();
	}
	
	public void setEditor(IEditorPart newEditor) {
		super.setEditor(newEditor);
		if(newEditor instanceof JavaEditor) {
			JavaEditor jeditor = (JavaEditor)newEditor;
			Control text = (Control)jeditor.getAdapter(Control.class);
			if(text != null) text.addFocusListener(this);
		}
	}
 	
	public void dispose() {
		if(getEditor() instanceof JavaEditor) {
			JavaEditor jeditor = (JavaEditor)getEditor();
			Control text = (Control)jeditor.getAdapter(Control.class);
			if(text != null && !text.isDisposed()) text.removeFocusListener(this);
		}
		super.dispose();
	}

	public void focusGained(FocusEvent e) {
		updateEnabledState();
	}  

	public void focusLost(FocusEvent e) {
		// do nothing
	}

	public void afterRun() {
		updateEnabledState();
	}

}
