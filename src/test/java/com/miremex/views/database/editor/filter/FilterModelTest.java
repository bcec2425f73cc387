/*
 * Runs FilterModel against an in-memory HSQLDB table and checks which values a column offers for
 * filtering: they follow the filters set on the other columns but not the column's own filter. It
 * also checks that each applied filter notifies the listeners. The offered values come back as an
 * SQLBatchedList that loads in the background, so the helper at the end polls until the first
 * range has arrived.
 */
package com.miremex.views.database.editor.filter;

import static com.miremex.views.database.editor.MemoryTableInput.column;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.miremex.database.util.DatabaseJDBCType;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.views.database.editor.MemoryTableInput;
import com.miremex.views.database.editor.data.IBatchedList;
import com.miremex.views.database.editor.data.SQLBatchedList;
import com.miremex.views.database.editor.data.SQLTableStructure;

class FilterModelTest {

	private static final String URL = "jdbc:hsqldb:mem:filterModel";

	@Test
	void aColumnOffersTheValuesLeftByTheFiltersOfOtherColumns() throws Exception {
		// The same URL is handed to MemoryTableInput, so this connection holds the table it
		// queries for the whole test.
		try (Connection keepAlive = DriverManager.getConnection(URL, "SA", "");
				Statement st = keepAlive.createStatement()) {
			st.execute("CREATE TABLE tasks (id INTEGER PRIMARY KEY, title VARCHAR(40))");
			st.execute("INSERT INTO tasks VALUES (1, 'plan'), (2, 'build'), (3, NULL), (4, 'ship')");
			DatabaseTable table = new DatabaseTable();
			table.setName("tasks");
			table.setColumns(List.of(column("id"), column("title")));
			SQLTableStructure structure = new SQLTableStructure(new String[] { "id", "title" },
					new DatabaseJDBCType[] { DatabaseJDBCType.INTEGER, DatabaseJDBCType.VARCHAR },
					new int[] { 0 }, new int[0], new int[0], -1, true);
			FilterModel<String> filters = new FilterModel<>(new MemoryTableInput(URL, table), structure);
			List<Map<Integer, FilterData>> changes = new ArrayList<>();
			filters.addFilterChangedListener(changes::add);

			// a filter on the title that hides the empty titles and "plan"
			Set<String> hidden = new HashSet<>();
			hidden.add(null);
			hidden.add("plan");
			filters.applyFilter(1, FilterDataFactory.createFilterData(FilterTypeEnum.ALL_EXCEPT_SPECIFIED, hidden));
			// ALL_EXCEPT_SPECIFIED with {null, "plan"} drops rows 1 and 3 and keeps 2 (build) and
			// 4 (ship), so the id column offers "2" and "4" as strings, since the model is typed
			// with String.
			assertEquals(List.of("2", "4"), loaded(filters.getValues(0, 0)));

			filters.applyFilter(1, FilterDataFactory.createFilterData(FilterTypeEnum.ONLY_SPECIFIED, hidden));
			// ONLY_SPECIFIED with the same set keeps row 1 ("plan") and row 3, whose null title
			// matches the null entry.
			assertEquals(List.of("1", "3"), loaded(filters.getValues(0, 0)));
			// the filtered column itself still offers all its values
			assertEquals(4, loaded(filters.getValues(1, 0)).size());
			// One notification for each applyFilter call.
			assertEquals(2, changes.size());
		}
	}

	/**
	 * Polls every 20 ms for at most 10 s until range 0 is loaded, then copies the list. After a
	 * timeout it returns whatever has loaded, and the caller's assertion then fails.
	 */
	private static List<?> loaded(IBatchedList<?> values) throws InterruptedException {
		SQLBatchedList<?> list = (SQLBatchedList<?>) values;
		long end = System.currentTimeMillis() + 10000;
		while (!list.isRangeLoaded(0) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return new ArrayList<>(list);
	}
}
