/*
 * Lets the user pick which shape files of a GIS map to convert into markup and which kinds of
 * shapes to include, and writes the choices into the settings object passed in. createDialogArea
 * builds the widgets and seeds the check boxes from that settings object. okPressed runs only when
 * the user confirms, and it reads every widget back into the same object before the dialog closes.
 * Shape files are shown by name and matched back to the map's GISShapeFile objects by that name.
 * Further conversion types are shown by label and matched back to the MarkupType enum by text.
 */
package com.miremex.actions.convert;

import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.GISShapeFile;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.DialogsMessages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog allowing setting options for a new layout, converted from the GIS map.
 */
@SuppressWarnings("restriction")
public class ConvertToMarkupDialog extends Dialog {

	private Button okButton;
	private Button cancelButton;
	private List shapeFileList;
	private Button pointsButton;
	private Button routesButton;
	private Button regionsButton;
	private Button joinRoutesButton;
	private Button networkButton;
	
	/**
	 * Shared with the caller: it is read to seed the widgets and overwritten in okPressed, so the
	 * caller sees the choices after the dialog closes with OK.
	 */
	private ConvertToMarkupAction.ConvertMarkupSettings settings;
	private Combo visibilityCombo;
	private Combo typeCombo;
	/**
	 * Both start at 0, so each combo opens on its first item; okPressed stores the chosen indices
	 * here.
	 */
	private int typeIndex, visibilityIndex;
	
	/**
	 * Labels are kept in MarkupType declaration order, so a combo index lines up with values();
	 * okPressed still maps a choice back by comparing text.
	 */
	private static String[] markupTypeLabels = null;
	static {
		ConvertGISSpaceToContinuousAction.MarkupType[] types = ConvertGISSpaceToContinuousAction.MarkupType.values();
		markupTypeLabels = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			markupTypeLabels[i] = types[i].getText();
		}
	}
	
	private GISMap gisMap;
	
	
	public ConvertToMarkupDialog(ConvertToMarkupAction.ConvertMarkupSettings settings, GISMap gisMap) {
		// Parents the dialog on the active shell of the current display, so the dialog must be
		// built on the UI thread.
		super(Display.getCurrent().getActiveShell());
		this.gisMap = gisMap;
		this.settings = settings;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// This filler label grabs the spare width and pushes OK and Cancel to the right.
		// numColumns is raised by one for it, while createButton adds a column for each button
		// itself.
		Label lbl = new Label(parent, SWT.NONE);
		lbl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		GridLayout layout = (GridLayout)parent.getLayout();
		layout.numColumns++;
		layout.makeColumnsEqualWidth = false;

		okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(ActionStrings.convertToMarkupTitle);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void okPressed() {
		settings.convertPoints = pointsButton.getSelection();
		settings.convertRoutes = routesButton.getSelection();
		settings.convertRegions = regionsButton.getSelection();
		settings.joinRoutes = joinRoutesButton.getSelection();
		settings.buildNetwork = networkButton.getSelection();
		
		visibilityIndex = visibilityCombo.getSelectionIndex();
		// True only when the chosen item is the visible-only label; the all-objects item gives
		// false.
		settings.convertOnlyVisible = visibilityCombo.getItem(visibilityIndex).equals(DialogsMessages.visibleObjectsOnly);
		
		settings.furtherConvertationType = null;
		typeIndex = typeCombo.getSelectionIndex();
		// A negative index means nothing is chosen, and the type stays null. The loop does not
		// break, so with two types sharing a label the later one is kept.
		if (typeIndex >= 0){
			for (ConvertGISSpaceToContinuousAction.MarkupType type : ConvertGISSpaceToContinuousAction.MarkupType.values()){
				if (type.getText().equals(typeCombo.getItem(typeIndex))){
					settings.furtherConvertationType = type;
				}
			}
		}
		
		// Selected names go into a set so that each file lookup below is a constant-time check.
		Set<String> selection = new HashSet<String>();
		for (String item : shapeFileList.getSelection()) {
			selection.add(item);
		}
		
		// Files are collected in map order, not selection order. Every file whose name is selected
		// is included, so two files that share a name are taken together.
		java.util.List<GISShapeFile> files = (java.util.List<GISShapeFile>) (java.util.List) gisMap.getShapeFiles();
		settings.shapeFiles = new ArrayList<GISShapeFile>();
		for (GISShapeFile file : files) {
			if (selection.contains(file.getShapeFileName())) {
				settings.shapeFiles.add(file);
			}
		}
		super.okPressed();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
			
		GridLayout layoutGridLayout = (GridLayout)composite.getLayout();
		// Two columns: the file list sits in the first and spans five rows beside the five check
		// boxes, then each label sits beside its combo.
		layoutGridLayout.numColumns = 2;
		
		GridData gridData = new GridData();
		shapeFileList = new List(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		java.util.List<GISShapeFile> shapeFiles = (java.util.List<GISShapeFile>) (java.util.List) gisMap.getShapeFiles();
		for (GISShapeFile file : shapeFiles) {
			shapeFileList.add(file.getShapeFileName());
		}
		shapeFileList.setLayoutData(gridData);
		// okButton is made later, in createButtonsForButtonBar, so this listener only touches it
		// on user selection after the dialog is built. OK is enabled exactly when at least one
		// file is selected.
		shapeFileList.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateOkButton();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				updateOkButton();
			}
			
			private void updateOkButton() {
				if (shapeFileList.getSelectionCount() > 0) {
					okButton.setEnabled(true);
				}
				else {
					okButton.setEnabled(false);
				}
			}
		});
		// Preselects the first file when the map has any. select fires no selection event, so OK
		// keeps its initial enabled state.
		shapeFileList.select(0);
		// The list already holds this GridData object, so setting the span and alignment after
		// setLayoutData still applies at layout time.
		gridData.verticalSpan = 5;
		gridData.verticalAlignment = SWT.FILL;

		
		// The check boxes are made in this order so that they fill the right-hand rows beside the
		// list; their initial states come from settings.
		pointsButton = new Button(composite, SWT.CHECK);
		pointsButton.setText(DialogsMessages.convertPoints);
		pointsButton.setSelection(settings.convertPoints);
		
		routesButton = new Button(composite, SWT.CHECK);
		routesButton.setText(DialogsMessages.convertRoutes);
		routesButton.setSelection(settings.convertRoutes);
		
		joinRoutesButton = new Button(composite, SWT.CHECK);
		joinRoutesButton.setText(DialogsMessages.joinRoutes);
		joinRoutesButton.setSelection(settings.joinRoutes);
		
		networkButton = new Button(composite, SWT.CHECK);
		networkButton.setText(DialogsMessages.buildNetwork);
		networkButton.setSelection(settings.buildNetwork);
		
		regionsButton = new Button(composite, SWT.CHECK);
		regionsButton.setText(DialogsMessages.convertRegions);
		regionsButton.setSelection(settings.convertRegions);
		
		Label label;
		
		label = new Label(composite, SWT.NONE);
		label.setText(DialogsMessages.convertVisibility);
		GridData comboGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		visibilityCombo = new Combo(composite, SWT.READ_ONLY);
		visibilityCombo.setLayoutData(comboGridData);
		visibilityCombo.setItems(new String[] { 
				DialogsMessages.visibleObjectsOnly,
				DialogsMessages.allObjects });
		visibilityCombo.select(visibilityIndex);
		
		label = new Label(composite, SWT.NONE);
		label.setText(DialogsMessages.furtherConversionType);
		
		comboGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		typeCombo = new Combo(composite, SWT.READ_ONLY);
		typeCombo.setLayoutData(comboGridData);
		typeCombo.setItems(markupTypeLabels);
		typeCombo.select(typeIndex);
		
		return parent;
	}
}
