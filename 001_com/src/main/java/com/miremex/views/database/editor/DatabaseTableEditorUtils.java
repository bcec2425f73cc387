/*
 * Supports an editor that shows database table contents in a NatTable grid. It loads rows in
 * batches, derives a table structure from JDBC metadata, and builds WHERE and SELECT text. It also
 * paints cells with column-kind icons, measures column widths, and deletes rows or reports
 * constraint violations. createRecords goes through queryData, which runs a QueryRunnable under
 * the workbench busy cursor. The runnable returns an anonymous SQLBatchedList whose createElement
 * applies a ResultSet-to-element function. The SQLTableStructure built by initializeMetaData is
 * what createCellPainter, createWhereCondition and deleteRowsFromTable read for column names,
 * types and key indexes.
 */
package com.miremex.views.database.editor;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.database.DatabaseManager;
import com.miremex.database.DatabaseSQLBuilder;
import com.miremex.database.util.DatabaseJDBCType;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.objectmodel.elements.database.IDatabaseColumn;
import com.miremex.objectmodel.elements.database.IDatabaseTable;
import com.miremex.ui.ActionStrings;
import com.miremex.ui.DialogsMessages;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.database.editor.action.NatTableSelectionInfoHolder;
import com.miremex.views.database.editor.command.CommandDecorator;
import com.miremex.views.database.editor.command.SetValueToAllSelectedCellsCommand;
import com.miremex.views.database.editor.data.Record;
import com.miremex.views.database.editor.data.SQLBatchedList;
import com.miremex.views.database.editor.data.SQLTableStructure;
import com.miremex.views.database.editor.filter.FilterData;
import com.miremex.views.database.editor.filter.FilterTypeEnum;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.layer.cell.TranslatedLayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.ImagePainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.CellPainterDecorator;
import org.eclipse.nebula.widgets.nattable.ui.util.CellEdgeEnum;
import org.eclipse.nebula.widgets.nattable.util.GCFactory;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Raw-type warnings are suppressed class-wide, covering the raw ISQLTableEditor parameter of
 * executeSetNullValuesCommand and the raw IDatabaseTable type argument of deleteRowsFromTable.
 */
@SuppressWarnings("rawtypes")
public class DatabaseTableEditorUtils {

	/**
	 * Carries the query arguments into the progress service and keeps the built list so the caller
	 * can read it once busyCursorWhile returns.
	 */
	private static final class QueryRunnable<E> implements IRunnableWithProgress {

		private IDatabaseTableEditorInput input;
		private final IQueryProperties properties;
		private final Function<ResultSet, E> function;
		/**
		 * Handed to SQLBatchedList unchanged; createRecords passes Record.NOT_LOADED here.
		 */
		private E emptyValue;
		/**
		 * Stays null until run completes, so a run that never happened or threw leaves queryData
		 * returning null.
		 */
		private SQLBatchedList<E> result;

		public QueryRunnable(IDatabaseTableEditorInput input, IQueryProperties properties, Function<ResultSet, E> function, E emptyValue) {
			this.input = input;
			this.properties = properties;
			this.function = function;
			this.emptyValue = emptyValue;
		}

		@Override
		public void run(IProgressMonitor monitor) {
			monitor.beginTask("Query data", IProgressMonitor.UNKNOWN);
			// limitMemory is always false on this path.
			result = internalQueryData(input, properties, function, emptyValue, false);
			monitor.done();
		}

		public SQLBatchedList<E> getResult() {
			return result;
		}

	}

	/**
	 * The column count comes from the parsed table element's column list, not from the result set,
	 * and fixes how many slots each loaded Record gets. For an editable structure one blank Record
	 * flagged as new is appended after the loaded rows, sized by the structure's column types.
	 */
	public static SQLBatchedList<Record> createRecords(IDatabaseTableEditorInput input, IQueryProperties properties) {
		final int columnCount = input.getElement().getColumns().size();

		SQLBatchedList<Record> data = DatabaseTableEditorUtils.queryData(input, properties,
				DatabaseTableEditorUtils.createCreateRecordFunction(columnCount), Record.NOT_LOADED);

		// data is null when busyCursorWhile failed before the runnable stored its list.
		if (data != null) {
			SQLTableStructure tableMetadata = data.getStructure();
			if (tableMetadata.isEditable()) {
				Record emptyRecord = new Record(new Object[tableMetadata.getColumnTypes().length]);
				emptyRecord.setNew(true);
				data.add(emptyRecord);
			}
		}

		return data;
	}

	/**
	 * JDBC columns are 1-based, so with columnCount 3 the function reads columns 1, 2 and 3 into
	 * slots 0, 1 and 2. A failure reading any one column leaves only that slot null, so every
	 * Record keeps exactly columnCount slots.
	 */
	public static Function<ResultSet, Record> createCreateRecordFunction(final int columnCount) {
		return set -> {
			Object[] array = new Object[columnCount];
			for (int j = 0; j < columnCount; j++) {
				try {
					array[j] = set.getObject(j + 1);
				} catch (Exception e) {
					//nothing to do, the value stays null
				}
			}
			return new Record(array);
		};
	}

	/**
	 * Blocks the UI behind a busy cursor until the runnable finishes. InvocationTargetException
	 * and InterruptedException are swallowed, so failures show up only as a null or incomplete
	 * result.
	 */
	public static <E> SQLBatchedList<E> queryData(IDatabaseTableEditorInput input, IQueryProperties properties, Function<ResultSet, E> function, E emptyValue) {
		QueryRunnable<E> runnable = new QueryRunnable<>(input, properties, function, emptyValue);

		try {
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(runnable);
		} catch (InvocationTargetException | InterruptedException e) {
			//nothing to do
		}

		return runnable.getResult();
	}

	public static <T> SQLBatchedList<T> internalQueryData(IDatabaseTableEditorInput input, IQueryProperties properties, Function<ResultSet, T> function, T emptyValue,
			boolean limitMemory) {
		// The anonymous subclass supplies createElement by delegating each ResultSet row to the
		// given function.
		return new SQLBatchedList<T>(input, properties, emptyValue, limitMemory) {
			@Override
			public T createElement(ResultSet i) {
				return function.apply(i);
			}
		};
	}

	/**
	 * Each call creates three images that belong to the composite and are disposed with it. The
	 * empty image is obtained from DatabaseTableEditorFieldType and is not disposed here.
	 */
	static ICellPainter createCellPainter(SQLTableStructure structure, Composite composite) {
		ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
		final Image uniqueImage = imageManager.findImage("/icons/eview16/UniqueColumn_view.png").createImage();
		final Image autoIncrementImage = imageManager.findImage("/icons/eview16/AutoincrementColumn_view.png").createImage();
		final Image foreignKeyImage = imageManager.findImage("ForeignKeyColumn", ImageManager.ImageType.VIEW).createImage();
		final Image emptyImage = DatabaseTableEditorFieldType.getEmptyImage();
		composite.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				uniqueImage.dispose();
				autoIncrementImage.dispose();
				foreignKeyImage.dispose();
			}
		});


		// Text is painted with an image decorator on the left edge and no spacing between them;
		// text wraps and uses 2 pixels of spacing per the TextPainter arguments.
		return new CellPainterDecorator(new TextPainter(false, false, 2, true) {
			@Override
			public void paintCell(ILayerCell cell, GC gc, Rectangle rectangle, IConfigRegistry configRegistry) {
				// The rectangle is changed in place before painting, so the text gets 12 fewer
				// pixels of width than it was given.
				rectangle.width -= 12;
				super.paintCell(cell, gc, rectangle, configRegistry);
			}
		}, CellEdgeEnum.LEFT, 0, new ImagePainter(null) {
			@Override
			protected Image getImage(ILayerCell cell, IConfigRegistry configRegistry) {
				// Only translated cells expose an origin column position. Non-translated cells and
				// origin position 0 get the empty image, and origin position n maps to structure
				// index n - 1.
				if (cell instanceof TranslatedLayerCell) {
					int columnPosition = ((TranslatedLayerCell) cell).getOriginColumnPosition();
					if (columnPosition != 0) {

						// When the structure hides a column, cells to its right are shifted up by
						// one so the index addresses the full column list. With hidden index 2, a
						// cell at position 3 with origin 3 becomes 4 and reads structure index 3.
						if (structure.hasHiddenColumn()) {
							if (cell.getColumnPosition() > structure.getColumnToHideIndex()) {
								columnPosition++;
							}
						}

						// Icons follow a priority: auto-increment first, then unique, then foreign
						// key, so a column that is both unique and auto-increment shows only the
						// auto-increment icon.
						if (structure.isAutoIncrement(columnPosition - 1))
							return autoIncrementImage;
						else if (structure.isUnique(columnPosition - 1))
							return uniqueImage;
						else if (structure.isForeignKey(columnPosition - 1)) {
							return foreignKeyImage;
						}
					}
				}
				return emptyImage;
			}

			@Override
			public int getPreferredWidth(ILayerCell cell, GC gc, IConfigRegistry configRegistry) {
				// The two extra pixels match the x shift in paintCell below, so the measured width
				// still fits the moved image.
				return super.getPreferredWidth(cell, gc, configRegistry) + 2;
			}

			@Override
			public void paintCell(ILayerCell cell, GC gc, Rectangle rectangle, IConfigRegistry configRegistry) {
				rectangle.x += 2;
				super.paintCell(cell, gc, rectangle, configRegistry);

			}

		});
	}

	/**
	 * Unboxes in list order; the lists built in initializeMetaData never hold null, so no element
	 * fails to unbox.
	 */
	static int[] toIntArray(final List<Integer> list) {
		final int[] ret = new int[list.size()];
		int i = 0;
		for (Integer e : list)
			ret[i++] = e.intValue();
		return ret;
	}

	/**
	 * Column names, types and auto-increment flags come from the result set metadata. Unique and
	 * foreign-key flags come from the parsed table's column at the same position, so that table
	 * must list at least as many columns as the result set. Any throwable is rethrown unchanged
	 * through sneakyThrow.
	 */
	public static SQLTableStructure initializeMetaData(IDatabaseTable<IDatabaseColumn> correspondingParsedTable, ResultSet set) {
		try {
			ResultSetMetaData metaData;
			String[] columnNames = new String[0];
			DatabaseJDBCType[] columnTypes = new DatabaseJDBCType[0];

			int autoIncrementIndex = -1;
			List<Integer> autoIncrementIndexes = new ArrayList<>();
			List<Integer> uniqueIndexes = new ArrayList<>();
			List<Integer> foreignKeyIndexes = new ArrayList<>();

			metaData = set.getMetaData();
			int columnCount = metaData.getColumnCount();

			columnNames = new String[columnCount];
			columnTypes = new DatabaseJDBCType[columnCount];
			// Read once before the loop and used for every column.
			boolean showInternalAutoincrementColumn = DatabaseUtils.isInternalAutoIncrementColumnShown();
			for (int i = 1; i <= columnCount; i++) {
				columnNames[i - 1] = DatabaseUtils.getDBElementNameFromConnection(metaData.getColumnLabel(i));
				columnTypes[i - 1] = DatabaseJDBCType.valueOf(metaData.getColumnType(i));
				if (metaData.isAutoIncrement(i)) {
					autoIncrementIndexes.add(i - 1);

					//Do not show internal auto increment column
					if (!showInternalAutoincrementColumn && "al_id".equals(columnNames[i - 1])) {
						// Only the first auto-increment column named al_id is kept as the index to
						// hide. It stays -1 when the preference shows that column or no such
						// column exists.
						if (autoIncrementIndex == -1) {
							autoIncrementIndex = i - 1;
						}
						if (showInternalAutoincrementColumn) {
							autoIncrementIndex = -1;
						}
					}
				}
				// Parsed columns are matched to result set columns purely by position.
				IDatabaseColumn column = correspondingParsedTable.getColumns().get(i - 1);
				if (column.isUnique()) {
					uniqueIndexes.add(i - 1);
				}
				if (column.getForeignKey() != null) {
					foreignKeyIndexes.add(i - 1);
				}
			}

			final int[] autoincrementColumnIndexes = toIntArray(autoIncrementIndexes);
			final int[] uniqueColumnIndexes = toIntArray(uniqueIndexes);
			final int[] foreignKeyColumnIndexes = toIntArray(foreignKeyIndexes);

			// With neither auto-increment nor unique columns the structure is read-only and all
			// key index arrays are empty, including foreign keys; the hidden-column index is still
			// passed on.
			if (autoincrementColumnIndexes.length == 0 && uniqueColumnIndexes.length == 0) {
				return new SQLTableStructure(columnNames, columnTypes, new int[0], new int[0], new int[0], autoIncrementIndex, false);
			}

			boolean isEditable = true;
			// Auto-increment columns without a unique column also make the table read-only,
			// because rows need a unique key. The notice is shown only if the parsed table claims
			// to be editable, and asyncExec queues it on the display thread rather than opening it
			// from the calling thread.
			if (uniqueColumnIndexes.length == 0) {
				isEditable = false;
				if (correspondingParsedTable.isEditable()) {
					Display.getDefault().asyncExec(() -> {
						MessageDialog.openInformation(null, "MireMex", DialogsMessages.tableHasNoUniqueColumns);
					});
				}
			}
			return new SQLTableStructure(columnNames, columnTypes, uniqueColumnIndexes, autoincrementColumnIndexes, foreignKeyColumnIndexes, autoIncrementIndex, isEditable);
		} catch (Throwable t) {
			// sneakyThrow never returns; declaring a RuntimeException return type only lets this
			// throw statement compile.
			throw sneakyThrow(t);
		}
	}

	/**
	 * One GC is shared for measuring all requested columns and disposed afterwards. widths[i]
	 * belongs to columnIndexes[i], whose values are used as layer column positions.
	 */
	public static int[] getPreferredColumnWidths(final IConfigRegistry configRegistry, final GCFactory gcFactory, ILayer layer, int[] columnIndexes) {
		int[] widths = new int[columnIndexes.length];
		GC gc = gcFactory.createGC();
		for (int i = 0; i < columnIndexes.length; i++)
			widths[i] = calculatePreferredWidth(layer, columnIndexes[i], configRegistry, gc);
		gc.dispose();
		return widths;
	}

	static int calculatePreferredWidth(ILayer layer, int columnPosition, IConfigRegistry configRegistry, GC gc) {
		int preferredColumnWidth = 0;
		// At most the first 2000 rows are measured, so in a 50,000-row table later rows never
		// widen a column.
		int rowCount = Math.min(layer.getRowCount(), 2000);
		for (int rowPosition = 0; rowPosition < rowCount; rowPosition++) {
			ILayerCell cell = layer.getCellByPosition(columnPosition, rowPosition);
			if (cell != null) {
				// A spanning cell counts only toward its last column: origin 3 with span 2 is
				// measured at position 4 and skipped at 3.
				boolean cellInColumn = cell.getOriginColumnPosition() + cell.getColumnSpan() - 1 == columnPosition;
				if (cellInColumn) {
					ICellPainter cellPainter = layer.getCellPainter(cell.getColumnPosition(), cell.getRowPosition(), cell, configRegistry);
					if (cellPainter != null) {
						int cellPreferredWidth = cellPainter.getPreferredWidth(cell, gc, configRegistry);

						final Rectangle tempBounds = cell.getBounds();
						tempBounds.width = cellPreferredWidth;
						Rectangle adjustedBounds = cell.getLayer().getLayerPainter().adjustCellBounds(columnPosition, rowPosition, tempBounds);
						// Bounds adjustment takes the layer painter's padding off the width, and
						// the difference is added back. A preferred 80 adjusted to 76 becomes 84.
						cellPreferredWidth += (cellPreferredWidth - adjustedBounds.width);

						// For spanning cells, the widths of earlier spanned columns are
						// subtracted, floored at 0. If the origin starts at x 100 and this column
						// at 160, 60 is taken off.
						if (cell.getColumnSpan() > 1) {
							int oCCX = layer.getStartXOfColumnPosition(columnPosition);
							int oCX = layer.getStartXOfColumnPosition(cell.getOriginColumnPosition());
							cellPreferredWidth = Math.max(0, cellPreferredWidth - (oCCX - oCX));
						}

						preferredColumnWidth = (cellPreferredWidth > preferredColumnWidth) ? cellPreferredWidth : preferredColumnWidth;
					}
				}
			}
		}

		return preferredColumnWidth;
	}

	/**
	 * TIMESTAMP values become a CAST of a quoted literal, character types become quoted literals,
	 * and every other type is inserted verbatim. Embedded single quotes are doubled, so O'Brien
	 * becomes 'O''Brien'.
	 */
	public static Function<String, String> getSQLStatementValueProvider(DatabaseJDBCType type) {
		switch (type) {
			case TIMESTAMP:
				return (value) -> "CAST ('" + value.replace("'", "''") + "' AS TIMESTAMP)";
			case CHAR:
			case VARCHAR:
			case LONGVARCHAR:
				return (value) -> "'" + value.replace("'", "''") + "'";
			default:
				return (value) -> value;
		}
	}

	/**
	 * Keys are column indexes into the structure's name and type arrays, and each filter's
	 * condition is joined to the previous one with AND. Returns null when the map is empty or
	 * every filter is ALL. Any NONE filter yields " 1 = 0 ", which matches no row.
	 */
	public static String createWhereCondition(SQLTableStructure structure, Map<Integer, FilterData> filtersMap) {
		StringBuilder retval = new StringBuilder();

		if (filtersMap.isEmpty()) {
			return null;
		}

		boolean doCut = filtersMap.values().stream().anyMatch(filterData -> filterData.getType() == FilterTypeEnum.NONE);

		if (doCut) {
			retval.append(" 1 = 0 ");
			return retval.toString();
		}

		boolean wasFilter = false;
		boolean nothingFiltered = true;
		for (Map.Entry<Integer, FilterData> entry : filtersMap.entrySet()) {
			Integer columnGlobalIndex = entry.getKey();
			FilterData filterData = entry.getValue();

			if (filterData.getType() == FilterTypeEnum.ALL) {
				continue;
			}

			nothingFiltered = false;

			if (wasFilter) {
				retval.append("AND ");
			} else {
				wasFilter = true;
			}

			// A filter with no values adds " 1 = 0 " and stops the loop, so filters after it in
			// map order add nothing.
			if (filterData.getValues().isEmpty()) {
				retval.append(" 1 = 0 ");
				break;
			}

			StringBuilder arraySQLquotes = new StringBuilder();
			String columnName = structure.getColumnNames()[columnGlobalIndex];
			arraySQLquotes.append(columnName);
			if (filterData.getType() == FilterTypeEnum.ALL_EXCEPT_SPECIFIED) {
				arraySQLquotes.append(" NOT ");
			}
			arraySQLquotes.append(" IN (");
			boolean insertedCommaQuotes = false;
			DatabaseJDBCType columnType = structure.getColumnTypes()[columnGlobalIndex];
			Function<String, String> valueProvider = DatabaseTableEditorUtils.getSQLStatementValueProvider(columnType);

			boolean nullFiltered = false;
			boolean notNullFiltered = false;
			// Null or empty strings mean the NULL value and are left out of the IN list. If every
			// value is empty, the list is still built as "()" but never used.
			for (String value : filterData.getValues()) {
				if (value != null && !value.isEmpty()) {
					notNullFiltered = true;
					if (insertedCommaQuotes) {
						arraySQLquotes.append(", ");
					} else {
						insertedCommaQuotes = true;
					}
					arraySQLquotes.append(valueProvider.apply(value));
				} else {
					nullFiltered = true;
				}
			}
			arraySQLquotes.append(") ");

			// For VARCHAR column c with values "a" and "", ALL_EXCEPT_SPECIFIED gives "( NOT c IS
			// NULL AND c NOT  IN ('a') ) ". Other filter types give "( c IS NULL OR c  IN ('a') )
			// ".
			if (nullFiltered) {
				retval.append("(");
				if (filterData.getType() == FilterTypeEnum.ALL_EXCEPT_SPECIFIED) {
					retval.append(" NOT ");
				}
				retval.append(columnName);
				retval.append(" IS NULL ");
				if (notNullFiltered) {
					retval.append(filterData.getType() == FilterTypeEnum.ALL_EXCEPT_SPECIFIED ? "AND " : "OR ");
					retval.append(arraySQLquotes);
				}
				retval.append(") ");
			} else {
				retval.append(arraySQLquotes);
			}
		}
		if (nothingFiltered) {
			return null;
		}
		return retval.toString();
	}

	/**
	 * The offset and count follow LIMIT directly after SELECT, and the other parts come from
	 * properties as is. Offset 100, count 50, columns a,b and table t give "SELECT LIMIT 100 50
	 * a,b FROM t", plus optional WHERE and ORDER BY clauses.
	 */
	public static String createQuery(IQueryProperties properties, int offset, int count) {
		StringBuilder query = new StringBuilder();

		query.append("SELECT LIMIT");
		query.append(" ");
		query.append(offset);
		query.append(" ");
		query.append(count);

		query.append(" ");
		query.append(properties.getColumnList());
		query.append(" FROM ");
		query.append(properties.getTableName());
		query.append(properties.getWhere() != null ? " WHERE " + properties.getWhere() : "");

		query.append(properties.getOrderBy() != null ? " ORDER BY " + properties.getOrderBy() : "");

		return query.toString();
	}

	public static void executeSetNullValuesCommand(final ISQLTableEditor editor, NatTableSelectionInfoHolder selectionHolder) {
		// The value function returns null for every column index, so every selected cell is set to
		// null.
		SetValueToAllSelectedCellsCommand command = new SetValueToAllSelectedCellsCommand(editor, selectionHolder, columnIndex -> null) {
			@Override
			public String getCommandName() {
				return ActionStrings.setNullValues;
			}
		};
		// Runs on the editor's command stack; the decorator is given editor::refresh alongside the
		// command.
		editor.getCommandStack().execute(new CommandDecorator(command, editor::refresh));
	}

	/**
	 * The first double-quoted text in the message is taken as a constraint name and looked up to
	 * name the affected column. A found row gives the column-specific message, with an empty name
	 * if the column is null. No row, a lookup SQLException (which is logged) or no quoted text all
	 * give the generic message with the original text.
	 */
	public static void handleConstraintViolationException(final IDatabaseTableEditorInput input, SQLIntegrityConstraintViolationException e) {
		Matcher m = quotedTextPattern.matcher(e.getLocalizedMessage());
		String msg;
		if (m.find()) {
			try (Statement statement = input.getConnection().createStatement()) {
				String constraintQuery = DatabaseSQLBuilder.buildSelectColumnNameByConstraintName(m.group(1));
				String columnName = "";
				try (ResultSet resultSet = statement.executeQuery(constraintQuery)) {
					if (resultSet.next()) {
						columnName = resultSet.getString(1);
						columnName = (columnName == null) ? "" : DatabaseUtils.getDBElementNameFromConnection(columnName);
					} else {
						msg = e.getLocalizedMessage();
						MessageDialog.openInformation(null, "MireMex", DialogsMessages.constraintViolation + ": " + msg);
						return;
					}
				}
				MessageDialog.openInformation(null, "MireMex", String.format(DialogsMessages.uniqueConstraintViolatedForColumn, columnName));
				return;
			} catch (SQLException e1) {
				ErrorHandlingUtils.log(e1);
				msg = e.getLocalizedMessage();
				MessageDialog.openInformation(null, "MireMex", DialogsMessages.constraintViolation + ": " + msg);
				return;
			}
		} else {
			msg = e.getLocalizedMessage();
		}
		MessageDialog.openInformation(null, "MireMex", DialogsMessages.constraintViolation + ": " + msg);
	}

	/**
	 * The first unique column is the row key, so the structure needs at least one unique index.
	 * All deletes run in one transaction through executeInTransaction. The connection and both
	 * statements close when the try block ends. Any SQLException is shown in a dialog and returns
	 * false.
	 */
	public static boolean deleteRowsFromTable(ISQLTableEditor<IDatabaseTable, Record, SQLTableStructure> editor, Collection<Record> records) {
		SQLTableStructure structure = editor.getStructure();
		final int uniqueColumnIndex = structure.getUniqueColumnIndexes()[0];
		String existingName = structure.getColumnNames()[uniqueColumnIndex];
		DatabaseJDBCType columnType = structure.getColumnTypes()[uniqueColumnIndex];

		final IDatabaseTableEditorInput tableEditorInput = editor.getTableEditorInput();

		try (Connection connection = tableEditorInput.getConnection();
				PreparedStatement regularDeleteRowPreparedStatement = DatabaseManager.createDeleteRowStatement(connection, tableEditorInput.getElement().getName(), existingName, false);
				PreparedStatement nullDeleteRowPreparedStatement = DatabaseManager.createDeleteRowStatement(connection, tableEditorInput.getElement().getName(), existingName, true);) {
			DatabaseUtils.executeInTransaction(connection, conn -> {
				for (Record record : records) {
					// A null record or a null key runs the second statement, which is built for a
					// null key and binds no parameter.
					if (record != null && record.getValue(uniqueColumnIndex) != null) {
						DatabaseUtils.setValueInPreparedStatement(columnType, regularDeleteRowPreparedStatement, 1, record.getValue(uniqueColumnIndex));
						regularDeleteRowPreparedStatement.execute();
					} else {
						nullDeleteRowPreparedStatement.execute();
					}
				}
			});

		} catch (SQLException ex) {
			MessageDialog.openInformation(null, "MireMex", ex.getLocalizedMessage());
			return false;
		}

		return true;
	}

	// Rethrows any throwable, including checked ones, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so it never fails and the throwable is thrown with
		// its original type.
		throw (T) thrown;
	}

	/**
	 * The non-greedy group stops at the next quote, so in a message containing "abc" on table "t"
	 * the first match gives abc.
	 */
	private static final Pattern quotedTextPattern = Pattern.compile("\"(.*?)\"");

}
