/*
 * Asks the user for a new name for a model element in a small status dialog. The text field starts
 * with the element's current name or a generated one, and is revalidated on every edit, so the
 * status line and the OK button follow the validation result. On OK the text is captured so that
 * getNewName can return it after the dialog closes.
 */
package com.miremex.actions.refactor;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.indication.ElementNameValidation;
import com.miremex.ui.DialogsMessages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.internal.core.JavaModelStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog asking for a new name of an element
 */
@SuppressWarnings("restriction")
public class InputNameDialog extends StatusDialog {
	private final AbstractModelElement element;
	private Text nameText;
	/**
	 * Set only in okPressed; before then getNewName returns null.
	 */
	private String enteredName = null;

	public InputNameDialog(Shell parentShell, AbstractModelElement element) {
		super(parentShell);
		this.element = element;

		setShellStyle(getShellStyle() | SWT.RESIZE);
		setTitle(DialogsMessages.hjk);
		setHelpAvailable(false);
	}

	protected Control createDialogArea(Composite parent) {
		Composite ancestor = (Composite) super.createDialogArea(parent);

		// The superclass's grid layout is reused and widened to two columns, so the label and the
		// text field sit on one row.
		GridLayout layout = (GridLayout) ancestor.getLayout();
		layout.numColumns = 2;

		// Set up ancestor
		ancestor.setLayout(layout);

		// Label for new name
		Label label = new Label(ancestor, SWT.NONE);
		label.setText(DialogsMessages.lbg);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		nameText = new Text(ancestor, SWT.BORDER);
		String newName = getInitialName();
		// The listener is attached before setText, so the prefilled name is validated too.
		nameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				validateDialogState();
			}
		});
		nameText.setText(newName);
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// About fifty characters wide.
		layoutData.widthHint = convertWidthInCharsToPixels(50);
		nameText.setLayoutData(layoutData);
		// All text is preselected, so typing replaces the suggested name.
		nameText.setSelection(0, nameText.getText().length());

		applyDialogFont(ancestor);

		// The explicit call also sets the status when the setText event did not run validation.
		validateDialogState();

		return ancestor;
	}

	/**
	 * Lets callers re-run validation from outside the dialog.
	 */
	public void pick() {
		validateDialogState();
	}

	private String getInitialName() {
		String name;
		// The existing name wins. Otherwise an element with a parent gets a free name in its
		// model, based on its type name with spaces removed; for example "Data Set" becomes
		// "DataSet". An element without a parent gets "InputName".
		if (!StringUtilities.isEmpty(element.getName()))
			name = element.getName();
		else if (element.getParent() != null) {
			name = element.getModel().getFreeElementName(
					StringUtilities.toUpperCaseFirstLetter(element.getObjectTypeName().replace(" ", ""))); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			name = "InputName"; //$NON-NLS-1$
		}
		return name;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		Button ok = getButton(IDialogConstants.OK_ID);
		// The OK button gets the standard button layout.
		if (ok != null)
			setButtonLayoutData(ok);
		else
			System.err.println("RenameDialog.createButtonsForButtonBar(): okButton == null"); //$NON-NLS-1$
	}

	/**
	 * Validates the entered name and updates the dialog status.
	 */
	protected final void validateDialogState() {
		// check if the name of element was entered
		IStatus status = com.miremex.objectmodel.support.indication.ElementNameValidation
				.elementNameValidation(nameText.getText(), element, (IContainer) element.getParent());

		// an OK status is replaced with a message-less status of the same severity and code
		if (status.isOK())
			status = new JavaModelStatus(status.getSeverity(), status.getCode(), null);

		// StatusDialog shows the message and disables OK whenever the status has error severity.
		updateStatus(status);
	}

	@Override
	protected void okPressed() {
		// Read before super.okPressed closes the dialog and disposes the text widget.
		enteredName = nameText.getText();
		super.okPressed();
	}

	public @NonNull String getNewName() {
		// Only meaningful after the dialog returned OK.
		return enteredName;
	}
}
