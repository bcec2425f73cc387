/*
 * Builds a table model with two columns and gets its creation SQL from ModelCodegenUtils. It
 * passes that SQL to UtilitiesDatabase.exportTables between two in-memory HSQLDB databases. The
 * source gets a plain table with one row and the target starts empty, so the row can only arrive
 * if the generated SQL created the table there.
 */
package com.miremex.codegen.bindings;

import com.miremex.engine.database.UtilitiesDatabase;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.ui.ModelCodegenUtils;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The table-creation SQL the generated model passes to the engine's table export creates the table in the target
 * database, and the export copies the rows into it.
 */
class TableCreationSqlTest {

    @Test
    void exportedTableIsCreatedFromItsColumns() throws Exception {
        DatabaseTable orders = new DatabaseTable();
        orders.setName("orders");
        orders.addModelElement(column("id", "INTEGER"));
        orders.addModelElement(column("item", "VARCHAR(40)"));
        String sql = ModelCodegenUtils.getTableCreationSql(orders);

        // Two different names give two separate in-memory databases in the same JVM.
        try (Connection source = DriverManager.getConnection("jdbc:hsqldb:mem:tcsSource", "SA", "");
             Connection target = DriverManager.getConnection("jdbc:hsqldb:mem:tcsTarget", "SA", "");
             Statement s = source.createStatement()) {
            // Unquoted names here are folded to upper case by the database, so the source table is
            // ORDERS with columns ID and ITEM.
            s.executeUpdate("CREATE TABLE orders (id INTEGER, item VARCHAR(40))");
            s.executeUpdate("INSERT INTO orders VALUES (7, 'crate')");
            // The creation statement and the table name are each passed in a one-element list.
            UtilitiesDatabase.exportTables(null, source, target, List.of(sql), List.of("orders"));
            // Quoted lower-case names only match a table created with exactly those names, so this
            // query checks how the generated SQL named the table and columns.
            try (ResultSet rows = target.createStatement().executeQuery("SELECT \"id\", \"item\" FROM \"orders\"")) {
                // The generated SQL is the failure message, so a missing row shows the statement
                // that was used.
                assertTrue(rows.next(), sql);
                assertEquals(7, rows.getInt(1));
                assertEquals("crate", rows.getString(2));
                // Exactly one row must arrive, the one inserted at the source.
                assertFalse(rows.next());
            }
        }
    }

    private static DatabaseColumn column(String name, String sqlType) {
        DatabaseColumn column = new DatabaseColumn();
        column.setName(name);
        // The column type is given as SQL type text, matching the types in the source table.
        column.setType(new DatabaseColumnTypeSQL(sqlType));
        return column;
    }
}
