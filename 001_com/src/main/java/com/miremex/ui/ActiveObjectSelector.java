/*
 * Builds a selection panel where the user picks an active object class and ticks which of its
 * parameters to keep, and reports the choice through a map the caller supplies. createWidgets
 * fills a read-only combo with the classes that have parameters and lists the chosen class's
 * parameters in a check table. It keeps parameterStates and the name field in step with combo
 * changes and checkbox toggles. layoutWidgets then stacks the label, combo, caption and table with
 * form attachments.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.components.combo.TableComboViewer;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.views.modeltree.ModelTreeViewLabelProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class ActiveObjectSelector extends AbstractSelectionPanel
{
	/**
	 * Class passed in by the caller, or null; it is not updated when the combo selection changes.
	 */
	private ActiveObjectClass objectClass;
	/**
	 * Caller-owned map from each parameter to whether it is ticked; this panel clears and refills
	 * it in place, so the caller reads the result through its own reference.
	 */
	private Map<Parameter, Boolean> parameterStates;
	private TableComboViewer classCombo;
	private Label tableLabel;
	private Composite parametersComposite;
	private boolean hasPresetClass;
	private Label classLabel;

	public ActiveObjectSelector(Composite plot, Model model, Map<Parameter, Boolean> parameterStates, ActiveObjectClass selectedAoc, DatabaseGroup dbg, Consumer<IStatus> statusUpdateCallback)
	{
		super(plot, model, dbg, statusUpdateCallback);
		this.objectClass = selectedAoc;
		this.hasPresetClass = objectClass != null;
		this.parameterStates = parameterStates;
		// The fields are assigned before createContents() so that any widget building it drives
		// can read the preset class and the map.
		createContents();
	}

	@Override
	String getDescription()
	{
		return UiStrings.activeObjectSelectorDescription;
	}

	@Override
	String getDefaultName()
	{
		// A preset class supplies its name, turned into an underscored database identifier, as the
		// base name; without one the default table name is the base.
		return getModel().getDatabase().getFreeElementName(hasPresetClass ? DatabaseUtils.getValidUnderscoredDBIdentifier(objectClass.getName()) : DatabaseStrings.defaultTableName);
	}

	@Override
	void createWidgets(Composite plot)
	{
		classLabel = new Label(plot, SWT.SHADOW_NONE);
		classLabel.setText(UiStrings.activeObjectClassLabel);

		// One image serves every combo row; it is disposed together with the parent composite,
		// because an image created in code is not freed by the widgets that show it.
		Image icon = images.findImage("ActiveObject", ImageManager.ImageType.OBJECT).createImage();
		plot.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				icon.dispose();
			}
		});
		classCombo = new TableComboViewer(plot, SWT.READ_ONLY | SWT.BORDER);
		classCombo.setContentProvider(ArrayContentProvider.getInstance());
		classCombo.setLabelProvider(new LabelProvider()
		{
			@Override
			public Image getImage(Object element)
			{
				return icon;
			}

			@Override
			public String getText(Object element)
			{
				return ((AbstractModelElement) element).getName();
			}
		});

		// Only classes whose parameter list is non-empty are offered; if none qualify, the combo
		// gets no input and the parameter table stays empty.
		List<ActiveObjectClass> list = getClassesWithParameters();
		if (!list.isEmpty())
		{
			classCombo.setInput(list);
			if (hasPresetClass)
			{
				// The initial selection is set before the selection listener below is added, so it
				// does not trigger that listener.
				classCombo.setSelection(new StructuredSelection(objectClass));
			}
			else
			{
				classCombo.setSelection(new StructuredSelection(list.get(0)));
			}
		}

		tableLabel = new Label(plot, SWT.WRAP);
		tableLabel.setText(UiStrings.parametersLabel);

		parametersComposite = new Composite(plot, SWT.NONE);
		final TableViewer parameters = new TableViewer(parametersComposite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.CHECK);
		parameters.setContentProvider(new ArrayContentProvider());

		TableViewerColumn column = new TableViewerColumn(parameters, SWT.NONE);
		column.getColumn().pack();
		column.setLabelProvider(new ColumnLabelProvider()
		{
			private final ModelTreeViewLabelProvider labelProvider = new ModelTreeViewLabelProvider();

			@Override
			public String getText(Object element)
			{
				return ((AbstractModelElement) element).getName();
			}

			@Override
			public Image getImage(Object element)
			{
				AbstractModelElement abstractModelElement = (AbstractModelElement) element;
				return labelProvider.getImage(abstractModelElement);
			}
		});

		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		parametersComposite.setLayout(tableColumnLayout);

		tableColumnLayout.setColumnData(column.getColumn(), new ColumnWeightData(100, 100, true));

		// On each combo change the map is cleared and refilled with every parameter of the new
		// class set to true, and all table rows are ticked to match. The name field then gets a
		// fresh name built from the class name and is selected, so typing overwrites it.
		classCombo.addSelectionChangedListener(new ISelectionChangedListener()
		{

			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// Clearing first drops the previous class's parameters; an empty selection leaves
				// the map empty.
				parameterStates.clear();
				if (!selection.isEmpty())
				{
					ActiveObjectClass aoc = (ActiveObjectClass) selection.getFirstElement();
					nameField.setText(getModel().getDatabase().getFreeElementName(DatabaseUtils.getValidUnderscoredDBIdentifier(aoc.getName())));
					List<Parameter> params = DatabaseUtils.getParametersFromAOC(aoc);
					for (Parameter param : params)
					{
						parameterStates.put(param, true);
					}
					parameters.setInput(params);
					// setInput rebuilds the rows unchecked, so they are ticked here to agree with
					// the map.
					for (TableItem item : parameters.getTable().getItems())
					{
						item.setChecked(true);
					}
					nameField.selectAll();
					nameField.setFocus();
				}

			}
		});

		// The initial combo selection was made before the listener existed, so the first fill of
		// the table, map and name is done by hand here. With a preset class only the table is
		// filled; the map keeps what the caller passed in and the name field is not set in this
		// block.
		if (hasPresetClass)
		{
			parameters.setInput(DatabaseUtils.getParametersFromAOC(objectClass));
		}
		else if (!list.isEmpty())
		{
			List<Parameter> params = DatabaseUtils.getParametersFromAOC(list.get(0));
			parameters.setInput(params);
			parameterStates.clear();
			for (Parameter parameter : params)
			{
				parameterStates.put(parameter, true);
			}
			nameField.setText(getModel().getDatabase().getFreeElementName(DatabaseUtils.getValidUnderscoredDBIdentifier(list.get(0).getName())));
		}
		// Every row starts ticked, matching the true values put in the map.
		Table table = parameters.getTable();
		for (TableItem ti : table.getItems())
		{
			ti.setChecked(true);
		}

		table.addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				// Selection events also fire for plain row clicks; only checkbox toggles, marked
				// by detail SWT.CHECK, change the map.
				if (event.detail != SWT.CHECK)
				{
					return;
				}
				TableItem item = (TableItem) event.item;
				// The viewer stores each row's Parameter as the item data, so a toggle maps
				// straight back to its key in the map.
				Parameter parameter = (Parameter) item.getData();
				parameterStates.put(parameter, item.getChecked());
			}
		});

	}

	@Override
	void layoutWidgets(Control previousLast)
	{
		FormData formData = new FormData();
		formData.left = new FormAttachment(0);
		// The label is centred vertically on the combo rather than aligned to its top.
		formData.top = new FormAttachment(classCombo.getControl(), 0, SWT.CENTER);
		classLabel.setLayoutData(formData);

		formData = new FormData();
		formData.left = new FormAttachment(classLabel, 10);
		// The combo sits 10 pixels below previousLast, the control placed before this panel's
		// widgets.
		formData.top = new FormAttachment(previousLast, 10);
		classCombo.getControl().setLayoutData(formData);

		formData = new FormData();
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.top = new FormAttachment(classCombo.getControl(), 10);
		tableLabel.setLayoutData(formData);

		formData = new FormData();
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.top = new FormAttachment(tableLabel, 10);
		formData.bottom = new FormAttachment(100);
		// The table gets a 155-pixel height hint, and its bottom attachment lets it grow with the
		// panel.
		formData.height = 155;
		parametersComposite.setLayoutData(formData);
	}

	/**
	 * Calls getParametersFromAOC once for each model class to filter the list; the same lists are
	 * computed again when a class is shown.
	 */
	private List<ActiveObjectClass> getClassesWithParameters()
	{
		List<ActiveObjectClass> list = new ArrayList<ActiveObjectClass>();
		for (ActiveObjectClass aoc : getModel().getActiveObjectClasses())
		{
			if (!DatabaseUtils.getParametersFromAOC(aoc).isEmpty())
				list.add(aoc);
		}
		return list;
	}

	@Override
	public IStatus getStatus()
	{
		return super.getStatus();
	}
}
