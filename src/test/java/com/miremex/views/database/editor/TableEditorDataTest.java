package com.miremex.views.database.editor;

import static com.miremex.views.database.editor.MemoryTableInput.column;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.junit.jupiter.api.Test;

import com.miremex.objectmodel.commands.ICommandStack;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.views.database.editor.command.UpdateRowCommand;
import com.miremex.views.database.editor.converter.TimestampDisplayConverter;
import com.miremex.views.database.editor.data.IBatchedList;
import com.miremex.views.database.editor.data.Record;
import com.miremex.views.database.editor.data.SQLBatchedList;
import com.miremex.views.database.editor.data.SQLTableStructure;

class TableEditorDataTest {

	private static final String URL = "jdbc:hsqldb:mem:tableEditorData";

	@Test
	void rowsAreReadInBatchesAndAnEditedCellIsWrittenBack() throws Exception {
		try (Connection keepAlive = DriverManager.getConnection(URL, "SA", "");
				Statement st = keepAlive.createStatement()) {
			st.execute("CREATE TABLE tasks (id INTEGER PRIMARY KEY, title VARCHAR(40), due TIMESTAMP)");
			st.execute("INSERT INTO tasks VALUES (1, 'plan', TIMESTAMP '2024-01-02 08:00:00')");
			st.execute("INSERT INTO tasks VALUES (2, 'build', NULL)");
			st.execute("INSERT INTO tasks VALUES (3, 'ship', NULL)");

			DatabaseTable table = new DatabaseTable();
			table.setName("tasks");
			DatabaseColumn id = column("id");
			id.setUnique(true);
			table.setColumns(List.of(id, column("title"), column("due")));
			Editor editor = new Editor(new MemoryTableInput(URL, table));

			// the editor's data: one query for the row count, then the first range of rows
			SQLBatchedList<Record> data = DatabaseTableEditorUtils.internalQueryData(editor.input,
					new QueryProperties("*", table.getName(), null, "1 ASC"),
					DatabaseTableEditorUtils.createCreateRecordFunction(table.getColumns().size()), Record.NOT_LOADED, true);
			long end = System.currentTimeMillis() + 10000;
			while (!data.isRangeLoaded(0) && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			editor.setData(data);
			editor.setStructure(data.getStructure());

			assertEquals(3, data.size());
			assertEquals("build", data.get(1).getValue(1));
			assertEquals(List.of("id", "title", "due"), List.of(editor.getStructure().getColumnNames()));
			assertTrue(editor.getStructure().isEditable());

			// typed text of a timestamp cell, converted as the cell's editor does, then written back
			Object due = new TimestampDisplayConverter().displayToCanonicalValue("05-03-2024 10:15");
			new UpdateRowCommand(editor, data.get(1), 2, due).execute();
			new UpdateRowCommand(editor, data.get(1), 1, "build it").execute();

			try (ResultSet rs = st.executeQuery("SELECT title, due FROM tasks WHERE id = 2")) {
				assertTrue(rs.next());
				assertEquals("build it", rs.getString(1));
				assertEquals(Timestamp.valueOf("2024-03-05 10:15:00"), rs.getTimestamp(2));
			}
			assertEquals("build it", data.get(1).getValue(1));
		}
	}

	private static class Editor implements ISQLTableEditor<DatabaseTable, Record, SQLTableStructure> {
		private final MemoryTableInput input;
		private IBatchedList<Record> data;
		private SQLTableStructure structure;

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
			return null;
		}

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
