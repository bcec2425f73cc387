package com.miremex.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The parameters a new agent type gets from the columns of its table: each with its type and the
 * default value the column gives.
 */
public class TableMappingPage extends ContextWizardPage<AgentCreationModel> {

	private Table table;

	public TableMappingPage(AgentCreationModel model) {
		super(model, ""); //$NON-NLS-1$
		setTitle(UiStrings.tableMappingPageTitle);
	}

	@Override
	public void createControl(Composite parent) {
		table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		for (String title : new String[] { UiStrings.tableColumnName, UiStrings.parameterTypeColumn, UiStrings.defaultValueColumn }) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(title);
			column.setWidth(180);
		}
		setControl(table);
	}

	@Override
	public void refreshContent() {
		table.removeAll();
		for (ParameterDescriptor parameter : getContext().parameters.getValue()) {
			new TableItem(table, SWT.NONE).setText(new String[] { parameter.getName(), parameter.getType(), parameter.getDefaultValue() == null ? "" : parameter.getDefaultValue() });
		}
	}
}
