/*
 * Drives the database table editor's data layer against an in-memory HSQLDB database. A small
 * Editor class holds the input, rows, structure and optional selection layer that the commands
 * read and write. Each test keeps one connection open for its whole run, creates and fills its own
 * table, and loads rows through DatabaseTableEditorUtils.internalQueryData, waiting until the
 * first range has loaded. It then runs update, insert, delete, paste, sort and filter operations
 * and reads the table back over the same statement. A shared display is made once before the
 * tests.
 */
package com.miremex.views.database.editor;

import static com.miremex.views.database.editor.MemoryTableInput.column;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.sort.SortDirectionEnum;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.miremex.engine.Pair;
import com.miremex.objectmodel.commands.ICommandStack;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.ui.TestDisplay;
import com.miremex.views.database.editor.command.InsertExcelValuesCommand;
import com.miremex.views.database.editor.action.NatTableSelectionInfoHolder;
import com.miremex.views.database.editor.command.InsertRowCommand;
import com.miremex.views.database.editor.command.SetValueToAllSelectedCellsCommand;
import com.miremex.views.database.editor.command.UpdateRowCommand;
import com.miremex.views.database.editor.converter.TimestampDisplayConverter;
import com.miremex.views.database.editor.data.EditorDataUpdater;
import com.miremex.views.database.editor.data.IBatchedList;
import com.miremex.views.database.editor.data.Record;
import com.miremex.views.database.editor.data.SQLBatchedList;
import com.miremex.views.database.editor.data.SQLTableStructure;
import com.miremex.views.database.editor.filter.FilterDataFactory;
import com.miremex.views.database.editor.filter.FilterModel;
import com.miremex.views.database.editor.filter.FilterTypeEnum;
import com.miremex.views.database.editor.sort.SortModel;

class TableEditorDataTest {

	/**
	 * All tests share one named in-memory database, so each creates a table under a name of its
	 * own.
	 */
	private static final String URL = "jdbc:hsqldb:mem:tableEditorData";

	/** Rows load on threads of their own that post to the display: it is made first here, on the thread of the tests that show a dialog or a grid */
	@BeforeAll
	static void displayOnTheTestsThread() {
		try {
			TestDisplay.get();
		} catch (Exception e) {
			// no display: the tests that need one are skipped
		}
	}

	@Test
	void rowsAreReadInBatchesAndAnEditedCellIsWrittenBack() throws Exception {
		// Kept open for the whole test, this connection's statement creates the table and later
		// reads back what the editor wrote.
		try (Connection keepAlive = DriverManager.getConnection(URL, "SA", "");
				Statement st = keepAlive.createStatement()) {
			st.execute("CREATE TABLE tasks (id INTEGER PRIMARY KEY, title VARCHAR(40), due TIMESTAMP)");
			st.execute("INSERT INTO tasks VALUES (1, 'plan', TIMESTAMP '2024-01-02 08:00:00')");
			st.execute("INSERT INTO tasks VALUES (2, 'build', NULL)");
			st.execute("INSERT INTO tasks VALUES (3, 'ship', NULL)");

			DatabaseTable table = new DatabaseTable();
			table.setName("tasks");
			DatabaseColumn id = column("id");
			// The model marks id unique, matching the table's primary key.
			id.setUnique(true);
			table.setColumns(List.of(id, column("title"), column("due")));
			Editor editor = new Editor(new MemoryTableInput(URL, table));

			// the editor's data: one query for the row count, then the first range of rows
			SQLBatchedList<Record> data = DatabaseTableEditorUtils.internalQueryData(editor.input,
					new QueryProperties("*", table.getName(), null, "1 ASC"),
					DatabaseTableEditorUtils.createCreateRecordFunction(table.getColumns().size()), Record.NOT_LOADED, true);
			// Rows load in the background, so this polls every 20 ms for up to ten seconds until
			// the first range is in; on timeout the assertions run on whatever has loaded.
			long end = System.currentTimeMillis() + 10000;
			while (!data.isRangeLoaded(0) && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			// The commands below read the editor's data and structure, so both must be set first.
			editor.setData(data);
			editor.setStructure(data.getStructure());

			// Ordered by the first column ascending, so index 1 is id 2, the build row.
			assertEquals(3, data.size());
			assertEquals("build", data.get(1).getValue(1));
			assertEquals(List.of("id", "title", "due"), List.of(editor.getStructure().getColumnNames()));
			assertTrue(editor.getStructure().isEditable());

			// typed text of a timestamp cell, converted as the cell's editor does, then written back
			Object due = new TimestampDisplayConverter().displayToCanonicalValue("05-03-2024 10:15");
			// Column 2 is due, so the converted timestamp replaces the second row's null; the next
			// command changes column 1, the title, of the same row.
			new UpdateRowCommand(editor, data.get(1), 2, due).execute();
			new UpdateRowCommand(editor, data.get(1), 1, "build it").execute();

			try (ResultSet rs = st.executeQuery("SELECT title, due FROM tasks WHERE id = 2")) {
				assertTrue(rs.next());
				assertEquals("build it", rs.getString(1));
				// The value read back shows that the typed text put the day before the month.
				assertEquals(Timestamp.valueOf("2024-03-05 10:15:00"), rs.getTimestamp(2));
			}
			// The loaded record holds the new title too, not only the table.
			assertEquals("build it", data.get(1).getValue(1));
		}
	}

	@Test
	void aSortedHeaderAndATimestampFilterReloadTheRows() throws Exception {
		try (Connection keepAlive = DriverManager.getConnection(URL, "SA", "");
				Statement st = keepAlive.createStatement()) {
			// Three visits whose order by arrival differs from their order by id.
			st.execute("CREATE TABLE visits (id INTEGER PRIMARY KEY, place VARCHAR(20), arrived TIMESTAMP)");
			st.execute("INSERT INTO visits VALUES (1, 'dock', TIMESTAMP '2024-01-02 08:00:00'),"
					+ " (2, 'yard', TIMESTAMP '2024-03-01 09:30:00'), (3, 'gate', TIMESTAMP '2023-12-31 23:00:00')");
			DatabaseTable table = new DatabaseTable();
			table.setName("visits");
			table.setColumns(List.of(column("id"), column("place"), column("arrived")));
			MemoryTableInput input = new MemoryTableInput(URL, table);
			Editor editor = new Editor(input);
			// The first load has no filter and no order.
			SQLBatchedList<Record> first = query(input, null, null);
			editor.setData(first);
			editor.setStructure(first.getStructure());

			// the editor's updater reloads through the workbench's busy cursor; here the same query runs directly
			EditorDataUpdater updater = new EditorDataUpdater(editor) {
				@Override
				public void updateData() {
					// Runs the query directly with the updater's current where and order texts,
					// read from its private fields.
					editor.setData(query(input, field(this, "whereCondition"), field(this, "sortOrder")));
				}
			};
			SortModel sortModel = new SortModel();
			// Both models notify the same updater, so a sort and a filter change each reload the
			// editor's data.
			sortModel.addSortListener(updater);
			FilterModel<String> filterModel = new FilterModel<>(input, editor.getStructure());
			filterModel.addFilterChangedListener(updater);

			// A descending sort on column 2, arrived, puts the yard visit first, then dock, then
			// gate, which gives ids 2, 1, 3.
			sortModel.sort(2, SortDirectionEnum.DESC, false);
			assertEquals(List.of(2, 1, 3), ids(editor.getData()));

			// the timestamp column offers its values as the filter's combo lists them; two are kept
			List<?> offered = loaded((SQLBatchedList<?>) filterModel.getValues(2, 0));
			// Each of the three distinct arrival times is offered once.
			assertEquals(3, offered.size());
			filterModel.applyFilter(2, FilterDataFactory.createFilterData(FilterTypeEnum.ONLY_SPECIFIED,
					Set.of((String) offered.get(0), (String) offered.get(2))));
			// Ids 2 and 3 remain, which shows that the first and third offered values are the yard
			// and gate times, and that the descending order still holds after filtering.
			assertEquals(List.of(2, 3), ids(editor.getData()));
		}
	}

	@Test
	void aRefusedCellEditLeavesTheRowAsTheDatabaseHasIt() throws Exception {
		// The display must exist before asyncExec can queue the closing of the refusal's message.
		Display display = TestDisplay.get();
		try (Connection keepAlive = DriverManager.getConnection(URL, "SA", "");
				Statement st = keepAlive.createStatement()) {
			st.execute("CREATE TABLE tools (code INTEGER UNIQUE, name VARCHAR(20))");
			st.execute("INSERT INTO tools VALUES (1, 'saw'), (2, 'vice')");
			// Rows are ordered by name, so row 0 is saw, with code 1.
			Editor editor = keyedEditor("tools");

			// the second row's code taken by the first: the database refuses it, and its message is closed
			display.asyncExec(() -> Arrays.stream(display.getShells()).forEach(Shell::close));
			// Code 2 already belongs to vice, so the UNIQUE constraint refuses this update.
			new UpdateRowCommand(editor, editor.getData().get(0), 0, 2).execute();
			assertEquals(List.of("1 saw", "2 vice"), rows(st, "tools"));
			// The record keeps its old code 1 instead of the refused 2.
			assertEquals(1, editor.getData().get(0).getValue(0));
		}
	}

	@Test
	void aRowAddedToATableWithAnIdentityShowsItsOwnValues() throws Exception {
		try (Connection keepAlive = DriverManager.getConnection(URL, "SA", "");
				Statement st = keepAlive.createStatement()) {
			// the rows come in the order of their code, so the new row is not the last one
			st.execute("CREATE TABLE crates (code VARCHAR(10) PRIMARY KEY, id INTEGER GENERATED BY DEFAULT AS IDENTITY, name VARCHAR(20))");
			// Two rows take the first identity values, and the test expects the row added next to
			// get 2.
			st.execute("INSERT INTO crates (code, name) VALUES ('m', 'middle'), ('z', 'last')");
			DatabaseTable model = new DatabaseTable();
			model.setName("crates");
			DatabaseColumn code = column("code");
			code.setUnique(true);
			model.setColumns(List.of(code, column("id"), column("name")));
			Editor editor = new Editor(new MemoryTableInput(URL, model));
			SQLBatchedList<Record> data = loaded(DatabaseTableEditorUtils.internalQueryData(editor.input,
					new QueryProperties("*", "crates", null, null), DatabaseTableEditorUtils.createCreateRecordFunction(3), Record.NOT_LOADED, true));
			editor.setData(data);
			editor.setStructure(data.getStructure());
			// An empty three-cell record, marked new like the blank row the editor appends.
			Record added = new Record(new Object[3]);
			added.setNew(true);
			data.add(added);

			// Only the code a is typed, yet afterwards the record shows id 2 from the identity and
			// a null name, the values the table holds.
			new InsertRowCommand(editor, added, 0, "a").execute();
			assertEquals(Arrays.asList("a", 2, null), Arrays.asList(added.getValue(0), added.getValue(1), added.getValue(2)));
		}
	}

	@Test
	void aRowWithANullKeyIsDeleted() throws Exception {
		try (Connection keepAlive = DriverManager.getConnection(URL, "SA", "");
				Statement st = keepAlive.createStatement()) {
			st.execute("CREATE TABLE parts (code INTEGER UNIQUE, name VARCHAR(20))");
			// The nut row's code is NULL, which an equality test on code would never match; the
			// delete must still remove only that row.
			st.execute("INSERT INTO parts VALUES (1, 'bolt'), (NULL, 'nut')");
			Editor editor = keyedEditor("parts");

			// Row 1 by name is nut, the row with the null code.
			assertTrue(DatabaseTableEditorUtils.deleteRowsFromTable((ISQLTableEditor) editor, List.of(editor.getData().get(1))));
			assertEquals(List.of("1 bolt"), rows(st, "parts"));
		}
	}

	@Test
	void pastedRowsPastTheShownOnesAreInsertedOnceAndUndoRemovesThem() throws Exception {
		try (Connection keepAlive = DriverManager.getConnection(URL, "SA", "");
				Statement st = keepAlive.createStatement()) {
			// two rows without a key: of the four pasted rows only the last, pasted on the blank row, is a new one
			st.execute("CREATE TABLE stock (code INTEGER UNIQUE, name VARCHAR(20))");
			// Ordered by name, the rows are a, b and c, with the blank row at index 3.
			st.execute("INSERT INTO stock VALUES (NULL, 'a'), (NULL, 'b'), (3, 'c')");
			Editor editor = keyedEditor("stock");
			// execute also moves the grid's selection; redo writes the same rows
			new InsertExcelValuesCommand((ISQLTableEditor) editor, cells(new Object[][] { { "x" }, { "y" }, { "z" }, { "w" } }), 1, 0,
					editor.getData()).redo();
			// The rows read back show that the paste started at the name column of row 0: x, y and
			// z replace a, b and c, and w fills the blank row. That gives four rows, with w's
			// null-code row first by name and z's row, code 3, last.
			List<String> rows = rows(st, "stock");
			assertEquals(4, rows.size());
			assertEquals(List.of("null w", "3 z"), List.of(rows.get(0), rows.get(3)));

			// A second table with unique codes; its paste below starts at the code column of row
			// 1, b.
			st.execute("CREATE TABLE bins (code INTEGER UNIQUE, name VARCHAR(20))");
			st.execute("INSERT INTO bins VALUES (1, 'a'), (2, 'b')");
			editor = keyedEditor("bins");
			InsertExcelValuesCommand paste = new InsertExcelValuesCommand((ISQLTableEditor) editor,
					cells(new Object[][] { { 2, "bb" }, { 3, "c" }, { 4, "d" } }), 0, 1, editor.getData());
			// Row b takes code 2 and name bb, the blank row takes 3 and c, and the third pasted
			// row lies past the shown rows, so it is inserted as 4 and d.
			paste.redo();
			assertEquals(List.of("1 a", "2 bb", "3 c", "4 d"), rows(st, "bins"));
			// Undo restores b's old name and deletes both inserted rows.
			paste.undo();
			assertEquals(List.of("1 a", "2 b"), rows(st, "bins"));
		}
	}

	@Test
	void undoingAValueSetIntoTheBlankRowRemovesTheRowItAdded() throws Exception {
		TestDisplay.get(); // the grid's selection layer paints with the display's colours
		try (Connection keepAlive = DriverManager.getConnection(URL, "SA", "");
				Statement st = keepAlive.createStatement()) {
			st.execute("CREATE TABLE shelves (code INTEGER UNIQUE, name VARCHAR(20))");
			st.execute("INSERT INTO shelves VALUES (1, 'a')");
			Editor editor = keyedEditor("shelves");
			// one value pasted into the name cells of the row and of the blank row below it
			editor.selectionLayer = new SelectionLayer(new DataLayer(new ListDataProvider<>(editor.getData(),
					new SQLTableColumnValueAccessor(editor))));
			// In NatTable the arguments are start column, start row, width and height, so this
			// selects the name cells of row a and of the blank row.
			editor.selectionLayer.selectRegion(1, 0, 1, 2);
			// The value function returns x for any column.
			SetValueToAllSelectedCellsCommand paste = new SetValueToAllSelectedCellsCommand((ISQLTableEditor) editor,
					new NatTableSelectionInfoHolder((ISQLTableEditor) editor), column -> "x");
			paste.execute();
			// Both rows have the name x, so their order under ORDER BY name is not fixed; sorting
			// here makes the comparison stable.
			assertEquals(List.of("1 x", "null x"), rows(st, "shelves").stream().sorted().toList());
			paste.undo();
			// Undo restores the name a and deletes the row that the blank row had added.
			assertEquals(List.of("1 a"), rows(st, "shelves"));
			// Redo writes both changes again.
			paste.redo();
			assertEquals(List.of("1 x", "null x"), rows(st, "shelves").stream().sorted().toList());
		}
	}

	/** The editor of a table of a unique key column and a name, its rows by name and the blank row of a new record after them */
	private static Editor keyedEditor(String table) throws InterruptedException {
		DatabaseTable model = new DatabaseTable();
		model.setName(table);
		DatabaseColumn code = column("code");
		// The model marks code unique, matching the table's UNIQUE column.
		code.setUnique(true);
		model.setColumns(List.of(code, column("name")));
		Editor editor = new Editor(new MemoryTableInput(URL, model));
		// Ordered by the second column, name, so row indexes follow the same order that the rows
		// helper reads back.
		SQLBatchedList<Record> data = loaded(DatabaseTableEditorUtils.internalQueryData(editor.input,
				new QueryProperties("*", table, null, "2 ASC"), DatabaseTableEditorUtils.createCreateRecordFunction(2), Record.NOT_LOADED, true));
		// Appended after the database rows, so the blank row always sits at the last index.
		Record blank = new Record(new Object[2]);
		blank.setNew(true);
		data.add(blank);
		editor.setData(data);
		editor.setStructure(data.getStructure());
		return editor;
	}

	/**
	 * Wraps each value in a Pair with 0, one list per pasted row.
	 */
	private static List<List<Pair<Integer, Object>>> cells(Object[][] values) {
		List<List<Pair<Integer, Object>>> rows = new ArrayList<>();
		for (Object[] row : values) {
			List<Pair<Integer, Object>> cells = new ArrayList<>();
			for (Object value : row) {
				cells.add(new Pair<>(0, value));
			}
			rows.add(cells);
		}
		return rows;
	}

	private static List<String> rows(Statement st, String table) throws Exception {
		List<String> rows = new ArrayList<>();
		// Orders by name, as the editor's rows are ordered; a NULL code is printed as null.
		try (ResultSet rs = st.executeQuery("SELECT code, name FROM " + table + " ORDER BY name")) {
			while (rs.next()) {
				rows.add(rs.getObject(1) + " " + rs.getString(2));
			}
		}
		return rows;
	}

	/**
	 * Rethrows InterruptedException unchecked, since the updater's updateData override that calls
	 * this declares no checked exception.
	 */
	private static SQLBatchedList<Record> query(MemoryTableInput input, String where, String order) {
		try {
			return loaded(DatabaseTableEditorUtils.internalQueryData(input,
					new QueryProperties("*", input.getName(), where, order),
					DatabaseTableEditorUtils.createCreateRecordFunction(3), Record.NOT_LOADED, true));
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Waits at most ten seconds for the first range, then returns the list either way, so a
	 * timeout shows up as failed assertions rather than as an exception.
	 */
	private static <L extends SQLBatchedList<?>> L loaded(L list) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!list.isRangeLoaded(0) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return list;
	}

	/**
	 * Takes the first column of each record, which is the id in the visits table.
	 */
	private static List<Object> ids(IBatchedList<Record> rows) {
		return rows.stream().map(r -> r.getValue(0)).toList();
	}

	/**
	 * Reads a private String field of EditorDataUpdater by reflection; a missing field or refused
	 * access becomes an IllegalStateException.
	 */
	private static String field(EditorDataUpdater updater, String name) {
		try {
			Field field = EditorDataUpdater.class.getDeclaredField(name);
			field.setAccessible(true);
			return (String) field.get(updater);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A minimal ISQLTableEditor that keeps the input, the data and the structure that commands
	 * read, plus a selection layer a test may assign. The command stack and the NatTable are null,
	 * and the update methods do nothing.
	 */
	private static class Editor implements ISQLTableEditor<DatabaseTable, Record, SQLTableStructure> {
		private final MemoryTableInput input;
		private IBatchedList<Record> data;
		private SQLTableStructure structure;
		/**
		 * Null unless a test assigns it directly, as the blank-row paste test does.
		 */
		private SelectionLayer selectionLayer;

		Editor(MemoryTableInput input) {
			this.input = input;
		}

		@Override
		public IDatabaseTableEditorInput<DatabaseTable> getTableEditorInput() {
			return input;
		}

		@Override
		public ICommandStack getCommandStack() {
			return null;
		}

		@Override
		public IBatchedList<Record> getData() {
			return data;
		}

		@Override
		public void setData(IBatchedList<Record> data) {
			this.data = data;
		}

		@Override
		public SQLTableStructure getStructure() {
			return structure;
		}

		@Override
		public void setStructure(SQLTableStructure structure) {
			this.structure = structure;
		}

		@Override
		public NatTable getNatTable() {
			return null;
		}

		@Override
		public SelectionLayer getSelectionLayer() {
			return selectionLayer;
		}

		/**
		 * There is no view to redraw, so update, updateData and refresh do nothing.
		 */
		@Override
		public void update() {
		}

		@Override
		public void updateData() {
		}

		@Override
		public void refresh() {
		}
	}
}
