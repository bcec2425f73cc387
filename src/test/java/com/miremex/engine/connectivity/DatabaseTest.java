/*
 * Runs one test against a live PostgreSQL database: it resolves the URL, creates and fills a
 * scratch table, reads it back through each query method of Database, checks that a bad query
 * throws, and drops the table, disconnecting in a finally block.
 */
package com.miremex.engine.connectivity;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import com.miremex.engine.Engine;
import com.miremex.engine.Presentable;
import com.miremex.engine.presentation.Presentation;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The model's connection to an outside database through JDBC: a PostgreSQL server on the local
 * host. <code>.ci/run</code> installs and starts it, makes the role and database
 * <code>miremex_test</code> and names it in <code>MIREMEX_TEST_PG_URL</code>; there the test must
 * reach it. Elsewhere it runs only when such a server answers on the default port.
 */
class DatabaseTest {

	private static final String USER = "miremex_test";
	private static final char[] PASSWORD = "miremex_test".toCharArray();

	private static final Presentable OWNER = new Presentable() {
		@Override
		public Engine getEngine() {
			return null;
		}

		@Override
		public Presentation getPresentation() {
			return null;
		}
	};

	/**
	 * Prefers the environment variable; otherwise it probes the default local database and aborts
	 * the test, which reports it as skipped rather than failed, when that connection throws.
	 */
	private static String serverUrl() {
		String url = System.getenv("MIREMEX_TEST_PG_URL");
		if (url != null) {
			return url;
		}
		url = "jdbc:postgresql://localhost:5432/miremex_test";
		try {
			// The connection is opened only to probe the server and is closed at once.
			DriverManager.getConnection(url, USER, String.valueOf(PASSWORD)).close();
		} catch (SQLException e) {
			Assumptions.abort("no PostgreSQL test database on the local host: " + e.getMessage());
		}
		return url;
	}

	@Test
	void queriesAnOutsideDatabase() throws Exception {
		Database db = new Database(OWNER, "orders", "org.postgresql.Driver", serverUrl(), USER, PASSWORD);
		assertTrue(db.connect());
		try {
			// Dropping any table left from an earlier run lets the CREATE TABLE below succeed.
			assertTrue(db.modify("DROP TABLE IF EXISTS orders_test"));
			db.modify("CREATE TABLE orders_test (id INTEGER PRIMARY KEY, item VARCHAR(20), amount DOUBLE PRECISION)");
			// Rows are inserted through the raw JDBC connection with setObject, whose parameter
			// indexes start at 1.
			try (PreparedStatement insert = db.getConnection().prepareStatement("INSERT INTO orders_test VALUES (?, ?, ?)")) {
				Object[][] rows = { { 1, "bolts", 12.5 }, { 2, "nuts", 4.0 }, { 3, "washers", 0.5 } };
				for (Object[] row : rows) {
					for (int i = 0; i < row.length; i++) {
						insert.setObject(i + 1, row[i]);
					}
					insert.executeUpdate();
				}
			}

			// getValue and getRow return strings, so the count and the double 12.5 are compared as
			// text.
			assertEquals("3", db.getValue("SELECT COUNT(*) FROM orders_test"));
			Map<String, String> first = db.getRow("SELECT item, amount FROM orders_test ORDER BY id");
			assertEquals("bolts", first.get("item"));
			assertEquals("12.5", first.get("amount"));
			// Ordering by amount puts washers (id 3, 0.5) first and bolts (id 1, 12.5) last, so
			// rows 0 and 2 hold those pairs.
			double[][] matrix = (double[][]) db.getMatrix("SELECT id, amount FROM orders_test ORDER BY amount", "double");
			assertArrayEquals(new double[] { 3, 0.5 }, matrix[0]);
			assertArrayEquals(new double[] { 1, 12.5 }, matrix[2]);

			try (ResultSet rs = db.getResultSet("SELECT item FROM orders_test ORDER BY item")) {
				StringBuilder items = new StringBuilder();
				while (rs.next()) {
					items.append(rs.getObject(1)).append(' ');
				}
				assertEquals("bolts nuts washers ", items.toString());
			}

			// Selecting a column that does not exist makes the query fail, and the test expects
			// getValue to report that as a RuntimeException.
			assertThrows(RuntimeException.class, () -> db.getValue("SELECT nothing FROM orders_test"));
			db.modify("DROP TABLE orders_test");
		} finally {
			db.disconnect();
		}
	}
}
