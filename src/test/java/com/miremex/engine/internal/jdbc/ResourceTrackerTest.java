/*
 * Runs SQL on in-memory HSQLDB databases through the Statement and ResultSet wrappers that
 * ResourceTracker hands out. It checks update counts and query results, errors turned unchecked,
 * closing through closeAll, and closing a result set that takes its statement with it.
 */
package com.miremex.engine.internal.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.connectivity.ResultSet;
import com.miremex.engine.connectivity.Statement;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

class ResourceTrackerTest {

    /** Insert, update, delete and select on an HSQLDB database through the tracked wrappers. */
    @Test
    void queriesRunThroughTrackedStatements() throws Exception {
        // Each test uses its own in-memory database name, so tables made in one test never meet
        // another.
        try (Connection connection = DriverManager.getConnection("jdbc:hsqldb:mem:tracker1", "SA", "")) {
            ResourceTracker tracker = new ResourceTracker();
            Statement statement = tracker.wrapStatement(connection.createStatement(), true);
            statement.executeUpdate("CREATE TABLE items (id INT PRIMARY KEY, name VARCHAR(20), amount INT)");
            assertEquals(1, statement.executeUpdate("INSERT INTO items VALUES (1, 'bolt', 10)"));
            assertEquals(1, statement.executeUpdate("INSERT INTO items VALUES (2, 'nut', 20)"));
            assertEquals(1, statement.executeUpdate("UPDATE items SET amount = 15 WHERE id = 1"));
            assertEquals(1, statement.executeUpdate("DELETE FROM items WHERE id = 2"));

            ResultSet rs = statement.executeQuery("SELECT name, amount FROM items");
            assertTrue(rs.next());
            assertEquals("bolt", rs.getObject(1));
            // HSQLDB returns an INT column as Integer, which equals the boxed 15.
            assertEquals(15, rs.getObject(2));
            assertFalse(rs.next());
            // HSQLDB stores unquoted identifiers in upper case.
            assertEquals("AMOUNT", rs.getMetaData().getColumnName(2));

            // SQL errors come unchecked
            assertThrows(RuntimeException.class, () -> statement.executeQuery("SELECT * FROM missing"));
            // closeAll closes the statement the tracker wrapped, as the next line checks.
            tracker.closeAll();
            assertTrue(statement.isClosed());
        }
    }

    /** A tracked result set takes its statement with it when closed, and closeAll closes what is still open. */
    @Test
    void closingTrackedResultSetClosesItsStatement() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:hsqldb:mem:tracker2", "SA", "")) {
            ResourceTracker tracker = new ResourceTracker();
            java.sql.Statement sql1 = connection.createStatement();
            Statement st1 = tracker.wrapStatement(sql1, false);
            ResultSet rs1 = tracker.wrapResultSet(st1, sql1.executeQuery("VALUES (1)"), true);
            rs1.close();
            // Closing the wrapped result set also closed the plain JDBC statement beneath it.
            assertTrue(sql1.isClosed());

            java.sql.Statement sql2 = connection.createStatement();
            Statement st2 = tracker.wrapStatement(sql2, false);
            ResultSet rs2 = tracker.wrapResultSet(st2, sql2.executeQuery("VALUES (2)"), true);
            tracker.closeAll();
            // getSQLResultSet exposes the JDBC result set inside the wrapper, so its own closed
            // state can be checked.
            assertTrue(rs2.getSQLResultSet().isClosed());
            assertTrue(sql2.isClosed());
        }
    }

    /** A statement whose result is an update count has no result set to hand out. */
    @Test
    void anUpdateLeavesNoResultSet() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:hsqldb:mem:tracker3", "SA", "")) {
            Statement statement = new ResourceTracker().wrapStatement(connection.createStatement(), false);
            // In JDBC, execute returns false when the first result is an update count, not a
            // result set.
            assertFalse(statement.execute("CREATE TABLE items (id INT)"));
            assertNull(statement.getResultSet());
        }
    }
}
