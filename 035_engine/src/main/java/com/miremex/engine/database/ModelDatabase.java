package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ModelProperties;
import com.miremex.engine.ModelPropertyName;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.SphericalUtils;
import com.miremex.engine.internal.results.ResultSetWrapper;
import com.querydsl.sql.Configuration;
import com.querydsl.sql.types.AbstractType;
import com.querydsl.sql.types.EnumAsObjectType;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Model's own database: builds the HSQLDB connection settings, registers custom column types,
 * creates the log schema, imports table data on start and exports it on shutdown.
 */
public class ModelDatabase extends ModelDBConnectivity {

    private final ModelProperties properties;

    private final ResultSetWrapper resultSetWrapper = new ResultSetWrapper();

    /** Model log state */
    private final DatabaseLogState logState;

    private Engine engine;

    @MireMexInternalAPI
    public ModelDatabase(Engine engine, ModelProperties properties, DatabaseLogState state) {
        this.properties = properties;
        this.engine = engine;
        this.logState = state;
    }

    @MireMexInternalAPI
    @Override
    public ModelDBConfiguration initConfiguration() {
        String dbPath = Utilities.getCanonicalPath(new File(DATABASE_DB_PATH));
        ModelDBConfiguration.DBType dbType;
        String url;
        // Mode is compared ignoring case; only "file" and "server" are accepted, and a missing or
        // other value throws.
        String connectionMode = properties.getStringProperty(ModelPropertyName.DATABASE_CONNECTION_MODE);
        if (connectionMode != null && connectionMode.equalsIgnoreCase("file")) {
            dbType = ModelDBConfiguration.DBType.HSQLDB_FILE;
            // shutdown=true tells HSQLDB to close the database when its last connection closes.
            url = "jdbc:hsqldb:file:" + dbPath + ";shutdown=true";
        } else if (connectionMode != null && connectionMode.equalsIgnoreCase("server")) {
            dbType = ModelDBConfiguration.DBType.HSQLDB_SERVER;
            String alias = properties.getStringProperty(ModelPropertyName.DATABASE_ALIAS);
            // A blank alias is rejected. Host and port are inserted as read, without checks.
            if (alias == null || alias.trim().isEmpty()) {
                throw SphericalUtils.formattedError("%s property not found", ModelPropertyName.DATABASE_ALIAS);
            }
            url = "jdbc:hsqldb:" +
                    "hsql://" +
                    properties.getStringProperty(ModelPropertyName.DATABASE_SERVER_HOST) + ":" +
                    properties.getStringProperty(ModelPropertyName.DATABASE_SERVER_PORT) + "/" + alias + ";" +
                    "file:" +
                    dbPath;
        } else {
            throw SphericalUtils.error("Property DATABASE_CONNECTION_MODE in model.properties file is missing or invalid.");
        }
        // Both modes use the same user name and password.
        return new ModelDBConfiguration(dbType, url, "sa", "");
    }

    /**
     * Stores a CodeValue in a VARCHAR column as its code string and reads it back by wrapping the
     * string.
     */
    private final AbstractType<CodeValue> codeValueType = new AbstractType<CodeValue>(Types.VARCHAR) {

        @Override
        public Class<CodeValue> getReturnedClass() {
            return CodeValue.class;
        }

        public CodeValue getCodeValue(ResultSet rs, int index) throws SQLException {
            return new CodeValue(rs.getString(index));
        }

        public void setCodeValue(PreparedStatement st, int index, CodeValue value) throws SQLException {
            st.setString(index, value.getCode());
        }

        @Override
        public void setValue(PreparedStatement st, int startIndex, CodeValue value) throws SQLException {
            setCodeValue(st, startIndex, value);
        }

        @Override
        public CodeValue getValue(ResultSet rs, int startIndex) throws SQLException {
            return getCodeValue(rs, startIndex);
        }

    };




    /**
     * Retrieves "Custom Types" from model properties and registers them in the specified {@code configuration}
     *
     * @param configuration {@link Configuration} to set type mapping(s) on
     */
    @Override
    protected void registerCustomTypes(Configuration configuration) {
        // Types are registered per table and column. Categories other than OPTIONS_LIST and CODE
        // are ignored.
        for (DatabaseCustomType customType: loadCustomTypes()) {
            switch(customType.getCategory()) {
                case OPTIONS_LIST:
                    try {
                        // The reference must name an enum class for EnumAsObjectType; any failure
                        // is rethrown wrapped.
                        Class cls = Class.forName(customType.getReference());
                        EnumAsObjectType typeMapping = new EnumAsObjectType(cls);
                        configuration.register(customType.getTableName(), customType.getColumnName(), typeMapping);
                    } catch (Exception ex) {
                        throw SphericalUtils.wrapException(ex);
                    }
                    break;
                case CODE:
                    configuration.register(customType.getTableName(), customType.getColumnName(), codeValueType);
                    break;
            }
        }
    }

    /**
     * Loads custom types from the database descriptor class named in model properties
     */
    private DatabaseCustomType[] loadCustomTypes() {
        String dbInfoClassName = properties.getStringProperty(ModelPropertyName.DB_DESCRIPTOR_CLASS);
        // Without a descriptor class no custom types are registered.
        if (dbInfoClassName != null) {
            DBInfo dbInfoInstance;
            try {
                Class<?> dbInfoClass = Class.forName(dbInfoClassName);
                dbInfoInstance = (DBInfo)dbInfoClass.newInstance();
            } catch (Exception e) {
                throw SphericalUtils.wrapException(e);
            }
            return dbInfoInstance.getCustomTypes();

        } else {
            return new DatabaseCustomType[0];
        }
    }

    @Override
    protected void shutdown() throws Exception {
        //Close result sets. If tables have foreign key constraints, the database will not allow
        //to unlock the tables until they are closed.
        resultSetWrapper.closeAll();

        // Result sets are closed before super.shutdown, and table export runs after it.
        super.shutdown();

        exportTableData();
    }

    /**
     * Resets the database state prior to simulation start.
     * @throws Exception
     */
    @MireMexInternalAPI
    public void resetBeforeStart() throws Exception {
        final Connection con = this.connection;

        // Nothing to reset if no connection has been opened.
        if (con == null) {
            return;
        }

        //Close all open connectivity result sets. If tables have foreign key constraints,
        //the database will not allow to unlock the tables until they are closed.
        resultSetWrapper.closeAll();

        // Log ids and pending entries are cleared before initializeDatabase, so the new run
        // restarts ids from 0 and the schema is created again.
        logState.resetBeforeStart();
        logWriter.clearIncompleteLogEntries();

        initializeDatabase(con);
    }


    /**
     * Checks the presence of corresponding logging types in {@link ModelProperties}.
     * @param type logging type to check
     * @return true when logging type present
     */
    public boolean isLoggingOn(LoggingType type) {
        return engine.getModelProperties().getLoggingTypes(engine).contains(type);
    }

    @MireMexInternalAPI
    public void log(ILogEntry entry) {
        logWriter.log(entry);
    }

    protected void initializeDatabase(Connection con) throws Exception {
        // The log schema is created only when general LOGGING is on, even if other logging types
        // are enabled.
        if (isLoggingOn(LoggingType.LOGGING)) {
            logState.ensureLogSchema(con);
        }

        try {
            // The descriptor class must implement TableDataImporter and have a public no-argument
            // constructor. Other reflection failures, such as a missing constructor, propagate as
            // they are.
            String importClassName = properties.getStringProperty(ModelPropertyName.DB_DESCRIPTOR_CLASS);
            if (importClassName != null) {
                Class<?> importClass = Class.forName(importClassName);
                TableDataImporter importer = (TableDataImporter) importClass.getConstructor().newInstance();
                importer.importTableDataOnStartup(con);
            }
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException | ClassCastException e) {
            throw SphericalUtils.errorWithCause(e, "Error during database initialization");
        }
    }



    private void exportTableData() throws Exception {
        try {
            String exportClassName = properties.getStringProperty(ModelPropertyName.DB_DESCRIPTOR_CLASS);
            if (exportClassName != null) {
                Class<?> exportClass = Class.forName(exportClassName);
                // Same descriptor class as for import; it must also implement TableDataExporter.
                TableDataExporter exporter = (TableDataExporter)exportClass.getConstructor().newInstance();
                exporter.exportTableDataOnFinish(connection);
            }
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException | ClassCastException e) {
            throw SphericalUtils.errorWithCause(e,"Error during export from database");
        }
    }

    /**
     * Executes a SQL SELECT statement on the database, and returns the result.
     * The SELECT statement you have provided is passed directly to the database.
     *
     * Example:
     * <pre>
     * ResultSet rs = select("SELECT temperature FROM Cities WHERE name = \"New York\"");
     * assert rs.next();
     * double nyTemp = rs.getDouble(1);
     * </pre>
     * @param sql SQL SELECT statement
     * @return {@link ResultSet}
     */
    @MireMexInternalAPI
    public ResultSet select(String sql) {
        ResultSet resultSet;
        try {
            // The statement is left open so that the returned result set stays usable by the
            // caller.
            resultSet = getConnection().createStatement().executeQuery(sql);
        } catch (SQLException e) {
            throw SphericalUtils.wrapException(e);
        }
        return resultSet;
    }

    /**
     * Executes a SQL statement and returns the result, as {@link java.sql.ResultSet}.
     *
     * @param sql  SQL SELECT statement
     * @return result set with fetched data
     */
    @MireMexInternalAPI
    public java.sql.ResultSet execute(String sql) {
        try {
            // The statement is left open so that the returned result set stays usable by the
            // caller.
            Statement st = getConnection().createStatement();
            return st.executeQuery(sql);
        } catch (SQLException e) {
            throw SphericalUtils.wrapException(e);
        }
    }


    /**
     * Selects the whole <code>tableName</code> from database and returns the result.
     * If the table doesn't exist in the database an exception is thrown.
     *
     * @param tableName table name to look for in database
     * @return {@link ResultSet}
     */
    @MireMexInternalAPI
    public ResultSet selectFrom(String tableName) {
        String sql = DatabaseSQLBuilderBasic.buildSelectFrom(null, tableName);
        return select(sql);
    }


    /**
     * Copies the specified data set to the database table. The table must already exist.
     *
     * @param source  Source connection
     * @param sourceTable  Source table
     * @param targetTable  Target table
     * @param truncate  If true, target table will be truncated
     * @param checkMeta  If true, the source and target table schemas will be compared
     */
    public void importFromExternalDB(Connection source,
                                     String sourceTable,
                                     String targetTable,
                                     boolean truncate,
                                     boolean checkMeta) {
        try {
            // Only the source name is quoted, using the source connection's rules; the target name
            // is passed unchanged.
            String unquotedSourceTable = quoteIdentifier(sourceTable, source);
            UtilitiesDatabase.copyDatabaseTable(
                    source,
                    getConnection(),
                    unquotedSourceTable,
                    targetTable,
                    truncate,
                    checkMeta);
        } catch (SQLException e) {
            throw SphericalUtils.wrapException(e);
        }
    }

    /**
     * Copies the specified data set to the database table. The table must already exist.
     *
     * @param sourceTable  Source table
     * @param target  Destination connection
     * @param targetTable  Target table
     * @param truncate  If true, target table will be truncated
     * @param checkMeta  If true, the source and target table schemas will be compared
     */
    public void exportToExternalDB(String sourceTable,
                                   Connection target,
                                   String targetTable,
                                   boolean truncate,
                                   boolean checkMeta) {
        try {
            // Only the target name is quoted, using the target connection's rules; the source name
            // is passed unchanged.
            String unquotedTargetTable = quoteIdentifier(targetTable, target);
            UtilitiesDatabase.copyDatabaseTable(
                    getConnection(),
                    target,
                    sourceTable,
                    unquotedTargetTable,
                    truncate,
                    checkMeta);
        } catch (SQLException e) {
            throw SphericalUtils.wrapException(e);
        }
    }

    /**
     * Name is trimmed first. For Access it is always bracketed. Elsewhere it is quoted only if it
     * contains a space, e.g. Order Items becomes "Order Items" when the driver's quote string is a
     * double quote.
     */
    private static String quoteIdentifier(String identifier, Connection con) throws SQLException {
        identifier = identifier.trim();
        if (UtilitiesDatabaseBasic.isMicrosoftAccess(con)) {
            return String.format("[%s]", identifier);
        } else if (identifier.contains(" ")) {
            String quoteString = UtilitiesDatabase.getIdentifierQuoteString(con);
            return String.format("%s%s%s", quoteString, identifier, quoteString);
        } else {
            return identifier;
        }
    }


    /**
     * Wraps the specified (JDBC) {@link java.sql.ResultSet} into engine's
     * {@link com.miremex.engine.connectivity.ResultSet}.
     *
     * @param src {@link java.sql.ResultSet} to wrap into engine's {@link ResultSet}
     * @return engine's {@link ResultSet} created with given {@link java.sql.ResultSet} and it's metadata
     */
    @MireMexInternalAPI
    public com.miremex.engine.connectivity.ResultSet wrapResultSet(java.sql.ResultSet src) {
        com.miremex.engine.connectivity.Statement st;
        try {
            // If the statement can't be wrapped, the result set is still wrapped, with a null
            // statement.
            st = resultSetWrapper.wrapStatement(src.getStatement(), false);
        } catch (Exception ex) {
            st = null;
        }
        return resultSetWrapper.wrapResultSet(st, src, true);
    }
}
