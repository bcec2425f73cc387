package com.miremex.engine.connectivity;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.EngineUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Abstraction of statements sent to Database (UPDATE statements).<br>
 * <p>
 * The {@code Update} class handles commands of the form
 * <code>UPDATE tableName SET columnName = ? WHERE columnKey = ?</code>, one per group of updated columns.<br>
 * The value in {@code columnName} and the keys used to identify a row in {@code columnKey} are not known and will only be
 * specified before the command is actually executed.
 * <p>
 * The update statements are compiled prior to the execution using a prepared statement on the {@link
 * Database} object. The compiled statement will be used when the command is triggered by executing the
 * {@link #execute()} method. The {@link #execute()} stops the execution of the program until the command is executed.
 * Whenever {@link #execute()} of the same update object is called repeatedly, the same compiled command is reused with
 * different values.
 */
public abstract class Update extends DatabaseAccessor
{
    private static final long serialVersionUID = -3689492234362554127L;

    private final String[] statements;
    /**
     * values holds the key value of each statement and parameterValues the column values.
     * evaluateValues_xjal fills both in place, so their sizes are fixed here.
     */
    private final Object[] values; // one per statement
    private final Object[][] parameterValues; // one array per statement

    private transient PreparedStatement[] preparedStatements = null;
    private transient String cachedSql = null;

    /**
     * Creates a new update object to handle the given SQL-type operation
     *
     * @param name           name of the new update object
     * @param database       the Database object to run the statements on
     * @param tableName      the name of the table to update
     * @param primaryColumn  the primary key column in the specified database table
     * @param updatedColumns the data columns that will be updated, one group per statement
     */
    public Update(String name, Database database, String tableName, String primaryColumn, String[][] updatedColumns)
    {
        super(name, database, true);
        checkVirtualMachine();
        if (tableName == null || tableName.length() == 0)
        {
            throw new IllegalArgumentException(String.format(UiMessages.NO_TABLE_NAME, name));
        }
        if (primaryColumn == null || primaryColumn.length() == 0)
        {
            throw new IllegalArgumentException(String.format(UiMessages.NO_KEY_COLUMN, name));
        }
        else if (updatedColumns == null || updatedColumns.length == 0)
        {
            throw new IllegalArgumentException(String.format(UiMessages.NO_UPDATED_COLUMNS, name));
        }

        StringBuilder sb = new StringBuilder();
        this.statements = new String[updatedColumns.length];
        this.values = new Object[statements.length];
        this.parameterValues = new Object[statements.length][];
        for (int stmt = 0; stmt < updatedColumns.length; stmt++)
        {
            String[] columns = updatedColumns[stmt];
            if (columns == null || columns.length == 0)
            {
                throw new IllegalArgumentException(String.format(UiMessages.NO_UPDATED_COLUMNS_IN_STATEMENT, name));
            }
            this.parameterValues[stmt] = new Object[columns.length];
            // The builder is reused, and replace clears the previous statement. For table T, key
            // id and groups {{"a","b"},{"c"}}, this builds "UPDATE T SET <a> = ?, <b> = ? WHERE
            // <id> = ?" and "UPDATE T SET <c> = ? WHERE <id> = ?". Here <> stands for the database
            // identifier quotes; the table name is inserted unquoted.
            sb.replace(0, sb.length(), "UPDATE ");
            sb.append(tableName).append(" SET ");
            for (int sub = 0; sub < columns.length; sub++)
            {
                sb.append(database.identifierStart).append(columns[sub]).append(database.identifierEnd);
                sb.append(" = ?");
                if (sub + 1 < columns.length)
                {
                    sb.append(", ");
                }
            }
            sb.append(" WHERE ").append(database.identifierStart).append(primaryColumn).append(database.identifierEnd);
            sb.append(" = ?");
            this.statements[stmt] = sb.toString();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getTypeName()
    {
        return "Update";
    }

    /**
     * Fills in the values to use on the next execution
     *
     * @param primaryKeyValues the primary key value for each statement
     * @param parameters       the values of the updated columns for each statement
     */
    @MireMexInternalCodegenAPI
    public abstract void evaluateValues_xjal(Object[] primaryKeyValues, Object[][] parameters);

    /**
     * Starts execution of the SQL commands managed by this object and returns the number of affected database rows.
     *
     * @return number of updated rows in the database
     * @throws RuntimeException      when there is a problem running
     */
    public int execute()
    {
        int nUpdated = 0;
        checkNotDestroyed();
        // Statements are prepared once, on the first execute, and reused until finish drops them.
        if (preparedStatements == null)
        {
            PreparedStatement[] prepared = new PreparedStatement[statements.length];
            int i = 0;
            while (i < statements.length)
            {
                try
                {
                    prepared[i] = database.openConnection().prepareStatement(statements[i]);
                }
                catch (SQLException e)
                {
                    for (int k = 0; k < i; k++)
                    {
                        try
                        {
                            prepared[k].close();
                        }
                        catch (SQLException closeEx)
                        {
                            e.addSuppressed(closeEx);
                        }
                    }
                    throw new RuntimeException(String.format(UiMessages.PREPARE_FAILED, statements[i]), e);
                }
                i++;
            }
            preparedStatements = prepared;
        }

        // Values are re-evaluated on every execute, after the statements are prepared.
        evaluateValues_xjal(values, parameterValues);
        try
        {
            for (int i = 0; i < preparedStatements.length; i++)
            {
                PreparedStatement statement = preparedStatements[i];
                Object[] params = parameterValues[i];
                int pos = 1;
                for (int j = 0; j < params.length; j++)
                {
                    Object param = params[j];
                    // java.util.Date column values are passed as Timestamp so the time of day is
                    // kept. Key values are passed unchanged.
                    if (param instanceof Date && !(param instanceof Timestamp))
                    {
                        Date dateParam = (Date) param;
                        param = new Timestamp(dateParam.getTime());
                    }
                    statement.setObject(pos++, param);
                }
                // The key goes last, matching the single ? after WHERE; the columns take positions
                // 1..n in group order.
                statement.setObject(pos++, values[i]);
                // Counts add up across statements, so a row touched by two groups is counted
                // twice.
                nUpdated += statement.executeUpdate();
            }
        }
        catch (SQLException e)
        {
            throw new RuntimeException(UiMessages.UPDATE_FAILED, e);
        }
        return nUpdated;
    }

    /**
     * Closes the prepared statements used by this object
     *
     * @throws RuntimeException if there is an error closing the statements
     */
    public void finish()
    {
        if (preparedStatements != null)
        {
            try
            {
                for (PreparedStatement statement : preparedStatements)
                {
                    statement.close();
                }
            }
            catch (SQLException e)
            {
                throw new RuntimeException(UiMessages.FINISH_FAILED, e);
            }
            finally
            {
                // Cleared even when a close fails, so the next execute prepares the statements
                // again.
                preparedStatements = null;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onDisconnect()
    {
        // The statements are closed before the superclass disconnects.
        finish();
        super.onDisconnect();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy()
    {
        finish();
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        if (cachedSql == null)
        {
            // statements[0] exists because the constructor requires at least one group, and the
            // capacity is only an estimate. The result is cached because the statements never
            // change.
            StringBuilder statementString = new StringBuilder(statements.length * statements[0].length());
            for (int statement = 0; statement < statements.length; statement++)
            {
                statementString.append(statements[statement]);
                if (statement + 1 < statements.length)
                {
                    statementString.append(EngineUtils.lineSeparator);
                }
            }
            cachedSql = statementString.toString();
        }
        return cachedSql;
    }
}
