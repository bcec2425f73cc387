package com.miremex.actions.edit;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.ui.UiStrings;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.fulljava.JavaEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class GotoLineAction extends Action {

	/**
	 * Dialog that remembers its screen location between openings.
	 */
	static class GotoLineDialog extends InputDialog {
		public GotoLineDialog(Shell parent, String dialogTitle, String dialogMessage, String initialValue, IInputValidator validator) {
			super(parent, dialogTitle, dialogMessage, initialValue, validator);
		}
		/**
		 * Returns the dialog bounds computation strategy for this dialog. This overrides the default implementation.
		 */
		protected int getDialogBoundsStrategy() {
			return DIALOG_PERSISTLOCATION;
		}		
	}
	
	class LineValidator implements IInputValidator {
		/**
		 * Validates the String. Returns null for no error, or an error message
		 * 
		 * @param newText
		 *            the String to validate
		 * @return String
		 */
		public String isValid(String newText) {
			// A single space is a non-null message. That keeps OK disabled for empty input while
			// showing no visible text.
			if(newText==null||newText.length()==0) return " ";
			try {
				int result=Integer.parseInt(newText);
				// Accepts 1 through lineCount inclusive.
				if(result>0 && lineCount>=result) return null;
				return UiStrings.lineOutOfRangeText;
			} catch (NumberFormatException e) {
				return UiStrings.notANumberText;
			}
		}
	}

	private JavaEditor editor;
	/**
	 * Set in run before the dialog opens, and read by LineValidator.
	 */
	private int lineCount;
	
	public GotoLineAction(JavaEditor editor) {
		this.editor = editor;
	}
	
	public String getText() { return UiStrings.gotoLineText; }

	/**
	 * Moves the caret to the start of a line in the java editor
	 * 
	 * @param line
	 *            the line number, zero based, relative to the visible region
	 */
	private void gotoLine(int line) {
		IDocument doc = editor.getDocumentProvider().getDocument( editor.getEditorInput() );
		try {
			// The line is relative to the visible region. The document line where that region
			// starts is added to get an absolute line. Example: region starting at document line
			// 10, line 0 maps to document line 10.
			int offset = doc.getLineOffset(line+doc.getLineOfOffset(editor.getViewer().getVisibleRegion().getOffset()));
			
			editor.selectAndReveal(offset, 0);
			editor.getSite().getPage().activate(editor);
		} 
		catch (BadLocationException ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
		}
	}

	/**
	 * Display a dialog box that allows the user to enter a line number.
	 */
	public void run() {

		// Each missing editor part ends the action quietly, without showing the dialog.
		if (editor == null) return;

		IDocumentProvider documentProvider = editor.getDocumentProvider();
		if (documentProvider == null) return;

		IDocument document = documentProvider.getDocument(editor.getEditorInput());
		if (document == null) return;

		try {
			
			// Example: a document with lines 0..49 and the visible region starting on line 10
			// gives 49 - 10 = 39.
			lineCount = document.getLineOfOffset(document.getLength()) - document.getLineOfOffset(editor.getViewer().getVisibleRegion().getOffset());
		}
		catch (BadLocationException ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
			return;
		}
		
		String title = UiStrings.gotoLineTitle;
		String message = String.format(UiStrings.gotoLineMessage, new Integer(lineCount));
		IInputValidator validator = new LineValidator();

		InputDialog d = new GotoLineDialog(editor.getSite().getShell(), title, message, "", validator);
		if (d.open() == Window.OK) {
			try {
				int line = Integer.parseInt(d.getValue());
				// Entered numbers are one-based; gotoLine expects zero-based.
				gotoLine(line-1);
			} catch(NumberFormatException ex) {
				// Ignore, this shouldn't happen
			}
		}
	}
}
