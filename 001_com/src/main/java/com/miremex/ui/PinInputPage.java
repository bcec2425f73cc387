/*
 * Asks for a PIN in one text field and marks the page complete only while the text parses as an
 * int.
 */
package com.miremex.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class PinInputPage extends BasePage {
	private Text pinText;

	protected PinInputPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
		setDescription("Input PIN to activate the dongle.");
	}

	@Override
	public void createControl(Composite parent) {
		Composite mainComp = LayoutUtils.createComposite(parent, 1, false);
		
		LayoutUtils.createLabel(mainComp, "Input PIN:");

		GridData gridData = new GridData();

		pinText = new Text(mainComp, SWT.SINGLE | SWT.BORDER);
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessVerticalSpace = false;
		gridData.widthHint = 200;
		pinText.setLayoutData(gridData);
		
		pinText.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent arg0) {
				// parseInt accepts an optional sign and rejects empty text, spaces and values
				// beyond int range, so "0042" passes while "12 34" shows the error.
				boolean complete = true;
				try {
					Integer.parseInt(pinText.getText());
					setErrorMessage(null);

				} catch (NumberFormatException ex) {
					complete = false;
					setErrorMessage("Pin code format is invalid");
				}
				setPageComplete(complete);
			}
			
		});
		
		setControl(mainComp);

	}
	
	/**
	 * Returns the raw text, so leading zeros are kept; it needs createControl to have built the
	 * field.
	 */
	public String getPin() {
		return pinText.getText();
	}
	
	/**
	 * Next is enabled from the same completeness flag that the modify listener sets.
	 */
	public boolean canFlipToNextPage() {
		return isPageComplete();
	};
}
