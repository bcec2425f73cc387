package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.UtilitiesCollection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Prepares and caches insert and update statements for database logging tables
 */
@MireMexInternalAPI
public class DatabaseStatements {

    private static final String insertTemplate = "INSERT INTO %s (%s) VALUES (%s)";
    private static final String updateTemplate = "UPDATE %s %s WHERE %s";
    private static final String updateWhereTemplate = "UPDATE %s %s WHERE %s = ?";
    private static final String updateWhereNullTemplate = "UPDATE %s %s WHERE %s IS NULL";
    private final ModelDatabase database;
    /**
     * Both caches are keyed only by table type. The columns and whereName from the first call are
     * fixed into the cached statement and ignored on later calls, so every caller for one type
     * must pass the same ones.
     */
    private final Map<DatabaseLogTableType, PreparedStatement> insertStatements = new HashMap<>();
    private final Map<DatabaseLogTableType, PreparedStatement> updateStatements = new HashMap<>();

    /**
     * Wrapper for insert and update statements of the given database - for internal use
     *
     * @param database model database
     */
    DatabaseStatements(ModelDatabase database) {
        this.database = database;
    }

    /**
     * Return insert statement for given table or prepare and cache him
     *
     * @param type    type of database table as defined in enum DatabaseLogTableType
     * @param columns names of columns in database table
     * @return insert statement
     * @throws SQLException
     */
    PreparedStatement getInsertStatement(DatabaseLogTableType type, String... columns) throws SQLException {
        PreparedStatement stmt = insertStatements.get(type);
        if (stmt == null) {
            // Statements cached here never request generated keys.
            stmt = prepareInsertStatement(database.getConnection(), type.getTableName(), false, columns);
            insertStatements.put(type, stmt);
        }
        return stmt;
    }

    /**
     * Return update statement for given table or prepare and cache him
     *
     * @param type      type of database table as defined in enum DatabaseLogTableType
     * @param whereName name of columns for where statement
     * @param columns   names of columns in database table
     * @return update statement
     * @throws SQLException
     */
    PreparedStatement getUpdateStatement(DatabaseLogTableType type, String whereName, String... columns) throws SQLException {
        PreparedStatement stmt = updateStatements.get(type);
        if (stmt == null) {
            stmt = prepareUpdateStatement(database.getConnection(), type.getTableName(), whereName, columns);
            updateStatements.put(type, stmt);
        }
        return stmt;
    }

    /**
     * The maps are cleared even if a close throws, so the next getter call prepares a fresh
     * statement.
     */
    void closeStatements() throws SQLException {
        try {
            for (Iterator<PreparedStatement> it = UtilitiesCollection.streamOfElements(insertStatements.values(), updateStatements.values()).iterator(); it.hasNext(); ) {
                PreparedStatement ps = it.next();
                ps.close();
            }
        } finally {
            insertStatements.clear();
            updateStatements.clear();
        }
    }

    /**
     * Prepare insert statement for given table
     *
     * @param con       database connection
     * @param tableName name of the table
     * @param returnKey boolean value indicates table where should be returned primary key
     * @param columns   names of columns in database table
     * @return insert statement
     * @throws SQLException
     */
    @MireMexInternalAPI
    public static PreparedStatement prepareInsertStatement(Connection con, String tableName, boolean returnKey, String... columns) throws SQLException {
        // With returnKey true, the driver is asked to make generated keys available after
        // execution. For table T and columns A,B this builds "INSERT INTO T (A,B) VALUES (?,?)".
        PreparedStatement s = null;
        if (returnKey)
            s = con.prepareStatement(String.format(insertTemplate, tableName, joinNames(columns), placeholders(columns.length)), Statement.RETURN_GENERATED_KEYS);
        else
            s = con.prepareStatement(String.format(insertTemplate, tableName, joinNames(columns), placeholders(columns.length)));
        return s;
    }

    /**
     * Prepare update statement for given table
     *
     * @param template   update statement template
     * @param con        database connection
     * @param tableName  name of the table
     * @param whereValue name of the database table column in where statement
     * @param columns    names of columns in database table
     * @return update statement
     * @throws SQLException
     */
    private static PreparedStatement prepareStatement(String template, Connection con, String tableName, String whereValue, String... columns) throws SQLException {
        // For columns A,B and where column ID, the update template gives "UPDATE T  SET A = ? , B
        // = ?  WHERE ID = ?". SET values take parameter indexes 1..n, and the where value takes
        // n+1.
        String colPart = getSQLToSetFieldsInUpdateStatement(columns);
        return con.prepareStatement(String.format(template, tableName, colPart, whereValue));
    }

    /**
     * Prepare update statement for given table
     *
     * @param con        database connection
     * @param tableName  name of the table
     * @param whereValue name of the database table column in where statement
     * @param columns    names of columns in database table
     * @return update statement
     * @throws SQLException
     */
    @MireMexInternalAPI
    public static PreparedStatement prepareUpdateStatement(Connection con, String tableName, String whereValue, String... columns) throws SQLException {
        return prepareStatement(updateWhereTemplate, con, tableName, whereValue, columns);
    }

    /**
     * Prepare update statement for given table
     *
     * @param con        database connection
     * @param tableName  name of the table
     * @param whereValue name of the database table column in where statement
     * @param columns    names of columns in database table
     * @return update statement
     * @throws SQLException
     */
    @MireMexInternalAPI
    public static PreparedStatement prepareUpdateStatementWhereIsNull(Connection con, String tableName, String whereValue, String... columns) throws SQLException {
        // IS NULL adds no placeholder, so only the n SET parameters are bound.
        return prepareStatement(updateWhereNullTemplate, con, tableName, whereValue, columns);
    }

    /**
     * @param fields field names with prepared value for database statement
     * @return SET clause used in prepared statements for updating table fields
     */

    @MireMexInternalAPI
    public static String getSQLToSetFieldsInUpdateStatement(String... fields) {
        // An empty fields array yields just " SET " with no assignments.
        StringBuilder set = new StringBuilder();
        set.append(" SET ");
        for (int i = 0; i < fields.length; i++) {
            set.append(fields[i]);
            set.append(" = ? ");
            if (i != fields.length - 1) {
                set.append(", ");
            }
        }
        return set.toString();
    }

    /**
     * Joins with commas and no spaces. For example, A,B,C becomes "A,B,C", and an empty array
     * gives "".
     */
    private static String joinNames(String... values) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            names.append(values[i]);
            if (i != values.length - 1)
                names.append(',');
        }
        return names.toString();
    }

    /**
     * A count of 3 gives "?,?,?", and a count of 0 gives "".
     */
    private static String placeholders(int count) {
        StringBuilder ph = new StringBuilder();
        for (int i = 0; i < count; i++) {
            ph.append('?');
            if (i != count - 1)
                ph.append(',');
        }
        return ph.toString();
    }
}
