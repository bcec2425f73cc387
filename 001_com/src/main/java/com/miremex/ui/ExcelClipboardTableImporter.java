package com.miremex.ui;

import com.miremex.database.util.DatabaseJDBCType;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.engine.Pair;
import com.miremex.engine.TableTransferable;
import com.miremex.engine.database.DatabaseStatements;
import com.miremex.internal.util.UniqueNames;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.database.IDatabaseManager;
import com.miremex.util.ErrorHandlingUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class ExcelClipboardTableImporter {
	
	private Model model;
	private byte[] excelClipboardData = null;
	private boolean useColumnNamesRow;
	
	public ExcelClipboardTableImporter(Model model) {
		this.model = model;
	}

	public ICommand createTableFromClipboard(DatabaseTable table) {
		if (excelClipboardData == null) {
			return null;
		}

		List<List<Pair<Integer, Object>>> excelData = TableTransferable.getExcelData(excelClipboardData);

		if (excelData == null || excelData.isEmpty()) {
			ErrorHandlingUtils.showErrorDialog(ErrorMessages.EXCEL_CLIPBOARD_EMPTY);
			return null;
		}

		List<Pair<Integer, Object>> firstRowData = excelData.get(0);
		if (firstRowData == null) {
			ErrorHandlingUtils.showErrorDialog(ErrorMessages.EXCEL_CLIPBOARD_EMPTY);
			return null;
		}

		List<String> columnNames = new ArrayList<>();
		int firstRow = prepareColumnNames(columnNames, excelData, firstRowData);
		if (firstRow == -1) {
			return null;
		}

		table.setColumns(createColumns(excelData, firstRow, table, columnNames));
		CompoundCommand command = new CompoundCommand("Create table from excel clipboard");
		command.addCommand(PropertyChangeCommandFactory.createCreateCommand(model.getDatabase(), table));
		command.addCommand(new ICommand() {
			@Override
			public void undo() {
			}

			@Override
			public void redo() {
				execute();
			}

			public Set<Model> getModels() {
				Set<Model> models = new HashSet<>();
				models.add(model);
				return models;
			}

			@Override
			public String getCommandName() {
				return "Add data to newly created table from excel clipboard";
			}

			@Override
			public void execute() {
				insertRows(table, excelData, firstRow, columnNames.toArray(new String[0]));
			}
		});

		return command;
	}
	
	private int prepareColumnNames(List<String> columnNames, List<List<Pair<Integer, Object>>> excelData, List<Pair<Integer, Object>> firstRowData) {
		boolean secondRowValid = false;
		boolean hasSecondRow = false;
		List<Pair<Integer, Object>> secondRowData = null;
		if (excelData.size() > 1) {
			secondRowData = excelData.get(1);
			hasSecondRow = true;
			secondRowValid = secondRowData.size() == firstRowData.size();
			for (int i = 0; i < firstRowData.size(); ++i) {
				Pair<Integer, Object> firstRowCell = firstRowData.get(i);
				Object location = firstRowCell.getSecond();
				if (location instanceof String) {
					String locationTrimmed = DatabaseUtils.getValidColumnName((String) location);
					String uniqueLocaltion = UniqueNames.makeUnique(locationTrimmed, columnNames);
					columnNames.add(uniqueLocaltion);
					if (hasSecondRow && secondRowValid) {
						Pair<Integer, Object> secondFileRowCell = secondRowData.get(i);
						secondRowValid = secondFileRowCell.getSecond() instanceof String;
					}
				} else {
					break;
				}
			}
		}
		useColumnNamesRow = columnNames.size() == firstRowData.size() && hasSecondRow;
		if (useColumnNamesRow && secondRowValid) {
			MessageDialog dlg = createColumnChoiceDialog(columnNames);
			if (dlg.open() != 0) {
				return -1;
			}			
		}
		int firstRow;
		if (useColumnNamesRow) {
			firstRow = 1;
		} else {
			firstRow = 0;
			columnNames.clear();
			for (int i = 0; i < firstRowData.size(); i++) {
				columnNames.add(UniqueNames.makeUnique(DatabaseStrings.DEFAULT_COLUMN_NAME, columnNames));
			}
		}
		return firstRow;
	}
	
	private MessageDialog createColumnChoiceDialog(List<String> columnNames) {
		StringBuilder messageBuilder = new StringBuilder();
		messageBuilder.append(DialogsMessages.COLUMN_NAMES_PROMPT).append("\n");
		boolean firstColumnFound = false;
		for (int i = 0, n = Math.min(columnNames.size(), 3); i < n; ++i) {
			if (firstColumnFound) messageBuilder.append(", ");
			messageBuilder.append(columnNames.get(i));
			firstColumnFound = true;
		}
		if (columnNames.size() > 3) messageBuilder.append("...");
		messageBuilder.append("\n\n");
		
		return new MessageDialog(Display.getDefault().getActiveShell(), DialogsMessages.COLUMN_CHOICE_TITLE, null,
				messageBuilder.toString(),
				MessageDialog.CONFIRM,
				new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0) {
			@Override
			protected Control createDialogArea(Composite parent) {
				createMessageArea(parent);
				
				new Label(parent, SWT.NONE);
				Button b1 = new Button(parent, SWT.RADIO);
				b1.setText("Column names");
				b1.setSelection(true);
				new Label(parent, SWT.NONE);
				Button b2 = new Button(parent, SWT.RADIO);
				b2.setText("Data row");
				
				SelectionAdapter buttonSelectionListener = new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						boolean columnNamesSelected = e.widget == b1;
						useColumnNamesRow = columnNamesSelected;
						b1.setSelection(columnNamesSelected);
						b2.setSelection(!columnNamesSelected);	
					}
				};
				b1.addSelectionListener(buttonSelectionListener);
				b2.addSelectionListener(buttonSelectionListener);
				
				return b2;
			}
		};
	}

	private List<OMDatabaseColumn> createColumns(List<List<Pair<Integer, Object>>> excelData, int firstRow, DatabaseTable table,
			List<String> columnNames) {
		List<OMDatabaseColumn> columns = new ArrayList<>();
		columns.add(ElementFactory.createIdColumn(table));
		List<Pair<Integer, Object>> firstRowData = excelData.get(firstRow);
		
		for (int i = 0; i < columnNames.size(); ++i) {
			DatabaseJDBCType typeId = detectColumnType(excelData, firstRow, i);

			DatabaseColumn col = ElementFactory.createElement(DatabaseColumn.class, table);
			col.setType(new DatabaseColumnTypeSQL(typeId.getDefaultSQLTypeDefinition()));
			col.setName(columnNames.get(i));
			col.setParent(table);
			columns.add(col);
		}

		return columns;
	}

	private DatabaseJDBCType detectColumnType(List<List<Pair<Integer, Object>>> excelData, int firstRow, int columnIndex) {
		for (int i = firstRow; i < excelData.size(); ++i) {
			try {
				Pair<Integer, Object> elementData = excelData.get(i).get(columnIndex);
				return DatabaseJDBCType.valueOf(excelData.get(i).get(columnIndex).getFirst());
			} catch (Exception ignored) {
			}
		}
		return DatabaseJDBCType.LONGVARCHAR;
	}

	private void insertRows(DatabaseTable table, List<List<Pair<Integer, Object>>> excelData, int firstRow, String[] columnNames) {
		IDatabaseManager dbm = MiremexWorkspace.getWorkspace().getDatabaseManager();

		DatabaseJDBCType[] columnTypes = getColumnTypes(table, columnNames);

		try {
			Connection conn = dbm.getConnection(table.getModel());
			try (PreparedStatement st = DatabaseStatements.prepareInsertStatement(conn, table.getName(), false, columnNames)) {
				DatabaseUtils.executeInTransaction(conn, connection -> {
					for (int i = firstRow; i < excelData.size(); ++i) {
						List<Pair<Integer, Object>> excelRowData = excelData.get(i);
						Pair<Integer, Object> excelColumnData = null;
						for (int j = 0; j < columnNames.length; ++j) {
							excelColumnData = null;
							try {
								excelColumnData = excelRowData.get(j);
							} catch (IndexOutOfBoundsException ignored) {
							}
							try {
								DatabaseUtils.setValueInPreparedStatement(columnTypes[j], st, j + 1,
										excelColumnData == null ? null : excelColumnData.getSecond());
							} catch (ClassCastException cce) {
								throw new SQLException(String.format(ErrorMessages.VALUE_TYPE_MISMATCH,
										excelColumnData == null ? null : excelColumnData.getSecond(), columnNames[j], columnTypes[j]));
							}
						}
						st.execute();
					}
				});
			}
		} catch (SQLException sqle) {
			ErrorHandlingUtils.showErrorDialog(sqle.getLocalizedMessage());
		}
	}

	private DatabaseJDBCType[] getColumnTypes(DatabaseTable table, String[] columnNames) {
		DatabaseJDBCType[] columnTypes = new DatabaseJDBCType[columnNames.length];
		for (int i = 0; i < columnNames.length; ++i) {
			for (OMDatabaseColumn dc : table.getColumns()) {
				if (columnNames[i].equals(dc.getName())) {
					columnTypes[i] = DatabaseUtils.getJDBCType(dc.getType().getSQLType());
					break;
				}
			}
		}
		return columnTypes;
	}

	public boolean loadExcelClipboard() {
		excelClipboardData = TableTransferable.getExcelClipboardData();
		return excelClipboardData != null;
	}
}
