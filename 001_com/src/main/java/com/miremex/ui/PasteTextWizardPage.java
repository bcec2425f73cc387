/*
 * Wizard page holding a multi-line text area and a button that fills it with the clipboard's text.
 * Callers read the text with getText or reset it with clearText, both only after createControl has
 * built the area. Next is allowed whenever the page is complete.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

final class PasteTextWizardPage extends BasePage {
	private Text textArea;

	protected PasteTextWizardPage(String pageName) {
		super(pageName, UiStrings.pasteTitle, null);
	}

	public void createControl(Composite parent) {
		Composite container = LayoutUtils.createComposite(parent, 1, false);
		LayoutUtils.createLabel(container, UiStrings.pasteInstructions);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);

		textArea = new Text(container, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP);
		// Uses the font registered in the JFace registry under the Java editor text key, so pasted
		// text looks as it does in the editor.
		textArea.setFont(JFaceResources.getFont("org.eclipse.jdt.ui.editors.textfont"));
		textArea.setLayoutData(layoutData);

		GridData buttonData = new GridData();
		buttonData.grabExcessHorizontalSpace = true;
		buttonData.horizontalAlignment = GridData.END;

		Button pasteButton = new Button(container, SWT.NONE);
		pasteButton.setText(UiStrings.pasteButtonText);
		pasteButton.setLayoutData(buttonData);
		pasteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A clipboard is made per click and disposed below, because SWT Clipboard holds
				// native resources.
				Clipboard clipboard = new Clipboard(e.display);
				TextTransfer textTransfer = TextTransfer.getInstance();
				Object contents = clipboard.getContents(textTransfer);
				// getContents returns null when the clipboard holds no text, which leaves the text
				// area unchanged.
				if (contents != null) {
					try {
						String text = (String) contents;
						textArea.setText(text);
					} catch (Throwable ex) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
					}
				}
				// Runs whether or not text was found, since any exception from the cast or setText
				// is caught above.
				clipboard.dispose();
			}
		});

		setControl(container);
	}
	
	public String getText() {
		return textArea.getText();
	}
	
	@Override
	public boolean canFlipToNextPage() {
		return isPageComplete();
	}
	
	public void clearText() {
		textArea.setText("");
	}
}
