package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The page of the conversion of a CAD drawing to markup: the drawing's layers to convert, with a
 * preview, and the kind of markup their lines become ({@link CADLayerPanel}), kept in the state.
 */
public class ConvertPage extends WizardPage {

	private final ObservableState state;
	private final CADDrawing drawing;

	public ConvertPage(ObservableState state, CADDrawing drawing) {
		super("convert"); //$NON-NLS-1$
		this.state = state;
		this.drawing = drawing;
		setTitle(UiStrings.convertToMarkupTitle);
	}

	@Override
	public void createControl(Composite parent) {
		setControl(new CADLayerPanel(parent, SWT.NONE, this, drawing));
	}

	public ObservableState getState() {
		return state;
	}
}
