package com.miremex.engine.database;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.ModelProperties;
import com.miremex.engine.ModelPropertyName;
import com.miremex.engine.Pair;
import com.miremex.engine.Statechart;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.jdbc.ResourceTracker;
import com.mysema.query.sql.Configuration;
import com.mysema.query.sql.HSQLDBTemplates;
import com.mysema.query.sql.SQLBindings;
import com.mysema.query.sql.SQLTemplates;
import com.mysema.query.sql.types.AbstractType;
import com.mysema.query.sql.types.EnumAsObjectType;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class ModelDatabase {

	@MireMexInternalAPI
	public static final String CURRENT_VERSION = "7.2.0";
	@MireMexInternalAPI
	public static final String DATABASE_DIRECTORY = "database"; //$NON-NLS-1$
	@MireMexInternalAPI
	public static final String DATABASE_DB_PATH = DATABASE_DIRECTORY + File.separatorChar + "db"; //$NON-NLS-1$
	@MireMexInternalAPI
	public static final String PUBLIC_SCHEMA_NAME = "PUBLIC"; //$NON-NLS-1$
	@MireMexInternalAPI
	public static final String DROP_SQL_OBJECT = "DROP %s %s IF EXISTS CASCADE";
	@MireMexInternalAPI
	public static final String LOG_OBJECT_SUFFIX = "_log";
	@MireMexInternalAPI
	public static final String MIREMEX_IDENTIFIER_PREFIX = "al_";
	
	@MireMexInternalAPI
	public static final String UNIQUE_AUTOINC_COLUMN_NAME  = MIREMEX_IDENTIFIER_PREFIX + "id";

	@MireMexInternalAPI
	public static final String AL_SELECTED_LOG_OBJECTS = "AL_SELECTED_LOG_OBJECTS";
	@MireMexInternalAPI
	public static final String AL_SELECTED_LOG_OBJECT_NAME = "NAME";
	@MireMexInternalAPI
	public static final String AL_SELECTED_LOG_OBJECT_TYPE = "TYPE";
	@MireMexInternalAPI
	public static final String SQL_TABLE = "TABLE";
	@MireMexInternalAPI
	public static final String SQL_VIEW = "VIEW";
	@MireMexInternalAPI
	public static final String SQL_FUNCTION = "FUNCTION";
	
	@MireMexInternalAPI
	public static final String AL_DB_OBJECTS = "AL_DB_OBJECTS";
	
	@MireMexInternalAPI
	public static final String AL_OBJECT_NAME = "NAME";
	@MireMexInternalAPI
	public static final String AL_OBJECT_TYPE = "TYPE";
	@MireMexInternalAPI
	public static final String AL_OBJECT_USAGE = "USAGE";
	@MireMexInternalAPI
	public static final String AL_OBJECT_USAGE_LOG = "LOG";

	private static final String HSQLDB_DRIVER_CLASS = "org.hsqldb.jdbc.JDBCDriver"; //$NON-NLS-1$

	private static String CREATE_TABLE_SQL = "CREATE " + "TABLE IF NOT EXISTS %s (%s)";
	private static String CREATE_CACHED_TABLE_SQL = "CREATE " + "CACHED " + "TABLE IF NOT EXISTS %s (%s)";

	/** The tables the log schema registers its objects in and keeps the users' views in */
	private static final String[] LOG_REGISTRY_TABLES_SQL = {
			getCreateTableSQL(AL_DB_OBJECTS, AL_OBJECT_NAME + " VARCHAR(255), " + AL_OBJECT_TYPE + " VARCHAR(20), " + AL_OBJECT_USAGE + " VARCHAR(20)", false),
			getCreateTableSQL("AL_VIEWS", "VIEW_NAME VARCHAR(255), VIEW_DEFINITION LONGVARCHAR", false) };

	private Connection connection;
	private Configuration dslConfiguration;
	private final ModelProperties properties;
	
	/* cache */

	/**
	 * Default capacity of DB statements cache.
	 */
	private static final int CACHE_CAPACITY = 65536;

	private static final String CREATE_VIEW_SQL = "CREATE VIEW %s AS %s";

	
	@MireMexInternalAPI
	public static class DatabaseCacheKey {
		private String sql;
		private List<Object> bindings;
		
		public DatabaseCacheKey(SQLBindings bindings) {
			super();
			this.sql = bindings.getSQL();
			this.bindings = bindings.getBindings();
		}
		
		public DatabaseCacheKey(SQLBindings bindings, String suffix) {
			super();
			this.sql = bindings.getSQL() + suffix;
			this.bindings = bindings.getBindings();
		}
		
		public DatabaseCacheKey(String sql, Object... args) {
			super();
			this.sql = sql;
			this.bindings = Arrays.asList(args);
		}
		
		public DatabaseCacheKey(String sql, String prefix, Object... args) {
			super();
			this.sql = prefix + sql;
			this.bindings = Arrays.asList(args);
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((bindings == null) ? 0 : bindings.hashCode());
			result = prime * result + ((sql == null) ? 0 : sql.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			DatabaseCacheKey other = (DatabaseCacheKey) obj;
			if (bindings == null) {
				if (other.bindings != null)
					return false;
			} else if (!bindings.equals(other.bindings))
				return false;
			if (sql == null) {
				if (other.sql != null)
					return false;
			} else if (!sql.equals(other.sql))
				return false;
			return true;
		}
	}
	
	private LRUCache<DatabaseCacheKey, Object> cache = new LRUCache<DatabaseCacheKey, Object>(
			CACHE_CAPACITY);

	@SuppressWarnings({ "rawtypes" })
	@MireMexInternalAPI
	public LRUCache<DatabaseCacheKey, Object> getCache() {
		return this.cache;
	}

	/**
	 * The key joins the query text, its bindings and the suffix, so the same query can cache
	 * separate values under different suffixes. A null from the supplier is stored, but it reads
	 * back as a miss, so the supplier runs again on every call.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <R> Object getCachedValue(SQLBindings bindings, String key, Supplier<R> supplier) {
		DatabaseCacheKey cacheKey = new DatabaseCacheKey(bindings, key);
		Object value = cache.get(cacheKey);
		if (value == null) {
			value = ((Supplier) supplier).get();
			cache.put(cacheKey, value);
		}
		return value;
	}

	private final DatabaseStatements statements = new DatabaseStatements(this);
	private final ResourceTracker connectivity = new ResourceTracker();
	private String dbUser = "sa";
	private String dbPassword = "";
	private final DatabaseLogProperties logProperties;
	private Engine engine;

	@MireMexInternalAPI
	public ModelDatabase(Engine engine, ModelProperties properties, DatabaseLogProperties logProperties) {
		this.engine = engine;
		this.properties = properties;
		this.logProperties = logProperties;
	}

	
	/**
	 * Method creates (or re-creates) all database objects, functions and tables
	 * for logging and then restores user views.
	 * <br> 
	 * This function can be used in Java actions:
	 * <pre>{@code
	 * ...
	 * Connection conn = ...some connection...
	 * com.miremex.engine.database.ModelDatabase.createLogSchema(conn);
	 * ...
	 * }</pre>
	 * Also refer to {@link #restoreUsersViews(Connection, Collection)}.
	 * @param connection connection to some database 
	 * @throws SQLException
	 */
	@MireMexInternalAPI
	public static void createLogSchema(Connection connection) throws SQLException {
		// The drops cascade to user views that depend on log objects. Those views are therefore
		// re-created last, once the log objects exist again.
		deleteExistingLogObjects(connection);
		createLogObjects(connection);
		restoreUsersViews(connection);
	}
	
	/**
	 * Re-creates stored user views.
	 * This method takes into account which database views to re-create from 
	 * <b>views</b> collection. Views that fail to be created are skipped.
	 * <br>
	 * @param connection connection to some database
	 * @param views names of database views to re-create
	 * @throws SQLException
	 */
	@MireMexInternalAPI
	public static void restoreUsersViews(Connection connection, Collection<String> views) throws SQLException {
		try (Statement statement = connection.createStatement();
			 ResultSet rs = queryUserViews(statement);
			 Statement viewStatement = connection.createStatement();) {
			// Each failing view is skipped rather than aborting the rest. Rows are returned for
			// every stored view, because the outer join keeps rows with no matching schema entry.
			while (rs.next()) {
				try {
					String name = rs.getString(1);
					if(!views.contains(name)) {
						continue;
					}
					String definition = rs.getString(2);
					viewStatement.execute(String.format(CREATE_VIEW_SQL, name, definition));
				} catch (SQLException e) {
					continue;
				}
			}
		}
	}

	/**
	 * Re-creates all stored user views.
	 * <br>
	 * This method doesn't check if log objects were restored or not and 
	 * will re-create all views in the database; views that fail to be
	 * created are skipped.
	 * 
	 */
	@MireMexInternalAPI
	public static void restoreUsersViews(Connection connection) throws SQLException {
		try (Statement statement = connection.createStatement();
			 ResultSet rs = queryUserViews(statement);
			 Statement viewStatement = connection.createStatement();) {
			while (rs.next()) {
				try {
					viewStatement.execute(String.format(CREATE_VIEW_SQL, rs.getString(1), rs.getString(2)));
				} catch (SQLException e) {
					continue;
				}
			}
		}
	}
	
	/**
	 * Creates all database objects responsible for logging, i.e. log functions,
	 * log tables and log views (DDL statements and saving logic).
	 * <br>
	 * Note! Method doesn't drop existing objects at first. This can be achieved by calling 
	 * {@link #deleteExistingLogObjects(Connection)}
	 * 
	 * @param connection connection to some database
	 * @throws SQLException
	 */
	private static void createLogObjects(Connection connection) throws SQLException {
		// Creation order is functions, then tables, then views, so every object exists before
		// anything that refers to it. Each object is registered right after its create statement;
		// that registration is what queryLogObjects later finds for dropping.
		DatabaseLoggingObjectDescriptor[][] objectsToCreate = { DatabaseLogFunctions.values(), DatabaseLogTableType.values(),  DatabaseLogViews.values()};
		try (Statement statement = connection.createStatement();) {			
			for (DatabaseLoggingObjectDescriptor[] functionsArray: objectsToCreate) {
				for (DatabaseLoggingObjectDescriptor function : functionsArray) {
					// Adds an object creation statement
					statement.addBatch(function.getCreateSQL());
					// Adds the statement that registers the object
					statement.addBatch(function.getSaveSQL());
				}	
			}
			statement.executeBatch();
		}
	}
	
	/**
	 * Method deletes all existing views, tables and functions which are responsible for
	 * logging.
	 * 
	 * @param connection connection to some database
	 * @throws SQLException
	 */
	public static void deleteExistingLogObjects(Connection connection) throws SQLException {
		try (Statement statement = connection.createStatement();
			 ResultSet rs = queryLogObjects(statement);){			
			for(String statementString : buildDropStatements(rs)) {
				statement.addBatch(statementString);
			}
			// Runs in the same batch as the drops, so registry rows for log objects are cleared
			// together with the objects.
			statement.addBatch("DELETE FROM AL_DB_OBJECTS WHERE " + AL_OBJECT_USAGE + " = '" + AL_OBJECT_USAGE_LOG + "'");
			statement.executeBatch();
		}
	}

	
	/**
	 * Returns result set containing all existing user defined view definitions.
	 * Note that resut set must be closed manually before statement closing.
	 * 
	 * @param statement database statement
	 * @return resultSet ResultSet containing user defined view definitions.
	 * @throws SQLException
	 */
	private static ResultSet queryUserViews(Statement statement) throws SQLException {
		return statement.executeQuery(
				"SELECT al_views.view_name, al_views.view_definition " + 
				"FROM al_views " + 
				"LEFT OUTER JOIN information_schema.views " + 
				"ON information_schema.views.table_name = al_views.view_name"
		);
	}
	
	/**
	 * Provides list of drop statements
	 * 
	 * @param rs result set containing names of database objects which should be dropped  
	 * @throws SQLException 
	 */
	private static List<String> buildDropStatements(ResultSet rs) throws SQLException {
		List<String> result = new ArrayList<String>();
		while (rs.next()) {
			// Inserting at index 0 reverses the registration order, so objects registered later
			// (views) are dropped before those they were built on (tables, functions).
			try {
				result.add(0, String.format(DROP_SQL_OBJECT, rs.getString(AL_OBJECT_TYPE), rs.getString(AL_OBJECT_NAME)));
			} catch(EnumConstantNotPresentException e) {
				continue;
			}
		}
		return result;
	}

	/**
	 * Returns result set containing all log objects, views.
	 * Note that resut set must be closed manually before statement closing.
	 * 
	 * @param statement database statement
	 * @return resultSet ResultSet containing logObjects.
	 * @throws SQLException
	 */
	private static ResultSet queryLogObjects(Statement statement) throws SQLException {
		return (statement.executeQuery(
				"SELECT " + 
				AL_OBJECT_TYPE + ", " +
				AL_OBJECT_NAME + " " +
				"FROM " + AL_DB_OBJECTS + " " +
				"WHERE " + AL_OBJECT_USAGE + " = '" + AL_OBJECT_USAGE_LOG + "'"
		));		
	}

	@MireMexInternalAPI
	public static String getCreateTableSQL(String tableName, String columns, boolean cached) {
		// In HSQLDB a CACHED table keeps its rows on disk instead of holding them all in memory.
		return String.format(cached ? CREATE_CACHED_TABLE_SQL : CREATE_TABLE_SQL, tableName, columns);
	}
	
	
	@MireMexInternalAPI
	DatabaseStatements getStatements() {
		return this.statements;
	}

	/**
	 * Errors are printed rather than thrown, so one failed entry does not stop the run.
	 */
	public void log(ILogEntry entry) {
		try {
			this.processEntry(entry, false);
		} catch (SQLException e) {
			System.err.println(EngineUtils.describeThrowable(e));
		}
	}

	private void processEntry(ILogEntry entry, boolean finish) throws SQLException {
		// Compound entries are buffered by compound key until the part marked last arrives. put()
		// returns the entry it displaced and the last part removes the pending one; either way the
		// earlier part is chained into the new entry through initCompound. With finish set,
		// buffering is skipped so pending entries can be flushed.
		if(!finish && entry.isCompound()) {
			Object key = entry.getCompoundKey();
			ILogEntry previousEntry = entry.isCompoundLast() ? this.pendingCompoundEntries.remove(key) 
					: this.pendingCompoundEntries.put(key, entry);
			if(previousEntry != null) {
				entry.initCompound(previousEntry);
			}
			if(!entry.isCompoundLast()) {
				return;
			}
		}
		// An entry may produce several statements. The loop stops when the entry runs out of
		// statements or returns a null statement.
		do {
			PreparedStatement stmt = entry.getSQLStatement(this);
			if(stmt == null) break; 
			if (entry.isBatch()) {
				stmt.executeBatch();
			} else {				
				stmt.execute();
			}
		} while (entry.nextStatement());
	}

	/**
	 * A type id is assigned once per agent class and logged only when first assigned. Later calls
	 * return the stored id.
	 */
	public int getAgentTypeId(Agent agent) {
		Class<?> clazz = EngineUtils.getOutermostClass(agent);
		Integer id = logProperties.classIds.get(clazz);
		if(id == null) {
			id = nextAgentTypeId();
			logProperties.classIds.put(clazz, id); 
			final int finalId = id;
			UtilitiesDatabase.logIfNeeded(agent, LoggingType.LOGGING, true, () -> {
				return LogEntryFactory.agentTypeLogEntry(finalId, clazz.getName());
			});
		}
		return id;
	}

	@MireMexInternalAPI
	private final int nextAgentTypeId() {
		return logProperties.eventCount++;
	}


	/**
	 * Returns next unique element id.
	 * <br>
	 * <b>Warning</b>: This method doesn't log the element id mapping,
	 * which is required for the correct data processing by the analyzers.
	 * 
	 * @return unique elementId
	 */
	private int nextElementId() {
		return logProperties.warningCount++;
	}
	
	/**
	 * Method generates unique elementId which can be used in execution events
	 * logging for unspecified agent elements, etc. 
	 * <b>Warning</b>: This method doesn't log the element id mapping,
	 * which is required for the correct data processing by the analyzers.
	 * 
	 * @return unique elementId
	 */
	@MireMexInternalAPI
	public int generateAgentElementId() {
		return logProperties.droppedCount++;
	}
	
	/**
	 * Method generates unique agentId. 
	 * <b>Warning</b>: This method doesn't log the agent id mapping,
	 * which is required for the correct data processing by the analyzers.
	 */
	@MireMexInternalAPI
	public int generateAgentId() {
		return logProperties.errorCount++;
	}

	public int getEventId(EventOriginator eo) {
		return getAgentTypeElementId(LoggingType.LOGGING_EVENTS, eo.getAgent(), eo.getName());
	}
	
	public int getStatechartId(Statechart statechart) {
		return getAgentTypeElementId(LoggingType.LOGGING_STATECHARTS, statechart.getAgent(), statechart.getName());
	}
	
	/**
	 * Ids are keyed by agent type id and element name. Events and statecharts draw from the same
	 * element counter as states, so their ids never collide.
	 */
	public int getAgentTypeElementId(LoggingType logType, Agent agent, String elementName) {
		Pair<Integer, String> key = new Pair<>(agent.getAgentTypeId(), elementName);
		Integer id = logProperties.pairIds.get(key);
		if(id == null) {
			id = nextElementId();
			logProperties.pairIds.put(key, id); 
			final int finalId = id;
			UtilitiesDatabase.logIfNeeded(agent, logType, true, () -> {
				return LogEntryFactory.agentTypeElementLogEntry(finalId, agent, elementName);
			});
		}
		return id;
	}
	
	public int getAgentTypeStateId(Agent agent, Statechart sc, short state) {
		int typeId = agent.getAgentTypeId();
		// Packs the type id into the high 32 bits and the state, sign-extended to int, into the
		// low 32 bits, so each (type, state) pair gets its own long. For example, type 2 and state
		// 5 give 2 * 2^32 + 5 = 8589934597.
		long key = ByteBuffer
				.allocate(Long.BYTES)
				.putInt(typeId)
				.putInt(state)
				.getLong(0);
		Integer id = logProperties.longIds.get(key);
		if(id == null) {
			id = nextElementId();
			logProperties.longIds.put(key, id); 
			final int finalId = id;
			UtilitiesDatabase.logIfNeeded(agent, LoggingType.LOGGING_STATECHARTS, true, () -> {
				return LogEntryFactory.agentTypeElementLogEntry(finalId, agent, agent.getNameOfState(state));
			});
			// Two entries are logged for a newly seen state: the element name mapping and the
			// statechart-to-state link.
			UtilitiesDatabase.logIfNeeded(agent, LoggingType.LOGGING_STATECHARTS, true, () -> {
				return LogEntryFactory.statechartElementLogEntry(agent, sc, finalId);
			});
		}
		return id;
	}				
		
	private DatabaseCustomType[] loadCustomTypes() throws InstantiationException, IllegalAccessException, ClassNotFoundException {		
		String descriptorClass = properties.getStringProperty(ModelPropertyName.DB_DESCRIPTOR_CLASS);
		DatabaseCustomType[] stAr = null;
		if(descriptorClass != null) {
			stAr = ((DBInfo) Class.forName(descriptorClass).newInstance()).getCustomTypes();
		}
		return stAr;
	}
	
	@MireMexInternalAPI
	public Connection getConnection() {
		if(connection == null) {
			connection = openConnection();
		}
		return connection;
	}

	@MireMexInternalAPI
	public void disconnect() {
		if (this.connection != null) {
			try {
				// Order matters: pending compound entries are written first, then cached
				// statements are closed, then table data is exported, all while the connection is
				// open. The connection is closed and nulled even if a step fails, so the next
				// getConnection() opens a fresh one.
				try {
					for(ILogEntry entry : pendingCompoundEntries.values()){
						processEntry(entry, true);
					}
					pendingCompoundEntries.clear();
					this.statements.closeStatements();
					exportTableData();
				} finally {
					this.connection.close();
					this.connection = null;
				}				
			} catch (Exception e) {
				throw EngineUtils.toRuntimeException(e);
			}
		}	
	}
	
	private Connection openConnection() {
		try {
			// The DSL configuration is built before connecting, so the custom column types are
			// registered before any query uses it.
			dslConfiguration = createConfiguration();

			try {
				Class.forName(HSQLDB_DRIVER_CLASS);
			} catch (Exception e) {
				throw EngineUtils.runtimeError("Database driver %s couldn't be found in the classpath.", HSQLDB_DRIVER_CLASS);
			}

			// Startup data is imported into the new connection before it is returned, so every
			// caller sees populated tables.
			Connection cn = DriverManager.getConnection(buildConnectionUrl(), dbUser, dbPassword);
			importTableData(cn);
			return cn;
		} catch (Exception e) {
			throw EngineUtils.runtimeError(e, "Error during database initialization");
		}
	}
		
	@MireMexInternalAPI
	public void resetBeforeStart() throws Exception {
		if(this.connection == null) {
			return;
		}
		logProperties.resetBeforeStart();
		pendingCompoundEntries.clear();
		importTableData(connection);
	}
	
	private void importTableData(Connection cn) throws Exception {
		if(LoggingType.LOGGING.isLoggingOn(this.engine)) {
			this.initLogging(cn);
		}
    	// The descriptor class, when the model names one, is instantiated on every import. Failure
    	// to create it or cast it becomes a runtime error.
    	try {
			if (properties.getStringProperty("DB_DESCRIPTOR_CLASS") != null)
				((TableDataImporter) Class.forName(properties.getStringProperty("DB_DESCRIPTOR_CLASS")).newInstance()).importTableDataOnStartup(cn);
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException | ClassCastException e) {
            throw EngineUtils.runtimeError(e, "Error during database initialization");
        }
    }

	private void exportTableData() throws Exception {
		try {
			if (properties.getStringProperty("DB_DESCRIPTOR_CLASS") != null)
				((TableDataExporter) Class.forName(properties.getStringProperty("DB_DESCRIPTOR_CLASS")).newInstance()).exportTableDataOnFinish(connection);
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException | ClassCastException e) {
			throw EngineUtils.runtimeError(e, "Error during export from database");
		}
	}
	
	@MireMexInternalAPI
	private void initLogging(Connection cn) throws SQLException {
		// The log schema is rebuilt only on the first initialisation; clearing the flag keeps
		// later resets from dropping it again. Log table names are recorded every time.
		if(logProperties.enabled) {
			try (Statement statement = cn.createStatement()) {
				for (String sql : LOG_REGISTRY_TABLES_SQL) {
					statement.execute(sql);
				}
			}
			createLogSchema(cn);
			logProperties.enabled = false;
		}
		for (DatabaseLogTableType t : DatabaseLogTableType.values()) {
			logProperties.seenNames.add(t.getTableName());
		}
	}

	private Configuration createConfiguration() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		SQLTemplates templates = HSQLDBTemplates
				.builder()
				.printSchema()
				.build();
		// Lets column names that are reserved words be used without quoting.
		templates.setSupportsUnquotedReservedWordsAsIdentifier(true);
		Configuration configuration = new Configuration(templates);
		DatabaseCustomType[] cTypes = loadCustomTypes();
		for (DatabaseCustomType s : cTypes) {
			switch (s.getCategory()) {
			// Enum columns are read and written through the enum class named by the reference;
			// CODE columns go through codeType as VARCHAR text.
			case OPTIONS_LIST:
				Class<?> enumClass = Class.forName(s.getReference());
				EnumAsObjectType enumeration = new EnumAsObjectType(enumClass);
				configuration.register(s.getTableName(), s.getColumnName(), enumeration);
				break;
			case CODE:
				configuration.register(s.getTableName(), s.getColumnName(), codeType);
				break;
			default:
				break;
			}
		}
		return configuration;
	}

	private String buildConnectionUrl() throws IOException {
		String dbCanonicalPath = new File(DATABASE_DB_PATH).getCanonicalPath();
		String connectionMode = properties.getStringProperty(ModelPropertyName.DATABASE_CONNECTION_MODE);
		
		// The mode is compared case-insensitively; only "file" and "server" are accepted. The
		// database path is resolved against the working directory.
		if(connectionMode != null && connectionMode.toLowerCase().equals("file")) {
			return "jdbc:hsqldb:file:" + dbCanonicalPath + ";shutdown=true";
		}
		
		// Server mode needs a non-blank alias; host and port are inserted as given.
		if(connectionMode != null && connectionMode.toLowerCase().equals("server")) {
			String dbAlias = properties.getStringProperty(ModelPropertyName.DATABASE_ALIAS);
			if(dbAlias == null || dbAlias.trim().isEmpty()) {
				throw EngineUtils.runtimeError("%s property not found", ModelPropertyName.DATABASE_ALIAS);
			}
			return "jdbc:hsqldb:hsql://" 
					+ properties.getStringProperty(ModelPropertyName.DATABASE_SERVER_HOST) 
					+ ":" 
					+ properties.getStringProperty(ModelPropertyName.DATABASE_SERVER_PORT) 
					+ "/" 
					+ dbAlias 
					+ ";file:" 
					+ dbCanonicalPath;
		}
		
		throw EngineUtils.runtimeError("Property DATABASE_CONNECTION_MODE in model.properties file is missing or invalid.");
	}

	@MireMexInternalAPI
	public Configuration getDSLConfiguration() {
		return this.dslConfiguration;
	}

	/**
	 * The configuration of queries on the Querydsl 4 tables of the model (the generated table
	 * classes, {@code com.querydsl.sql.RelationalPathBase}), made when first asked, with the custom
	 * column types as the Querydsl 3 configuration has them.
	 */
	@MireMexInternalAPI
	public com.querydsl.sql.Configuration getQuerydslConfiguration() {
		if (querydslConfiguration == null) {
			com.querydsl.sql.Configuration configuration = new com.querydsl.sql.Configuration(com.querydsl.sql.HSQLDBTemplates.builder().printSchema().build());
			try {
				for (DatabaseCustomType s : loadCustomTypes()) {
					switch (s.getCategory()) {
					case OPTIONS_LIST:
						configuration.register(s.getTableName(), s.getColumnName(), new com.querydsl.sql.types.EnumAsObjectType(Class.forName(s.getReference())));
						break;
					case CODE:
						configuration.register(s.getTableName(), s.getColumnName(), codeValueType);
						break;
					default:
						break;
					}
				}
			} catch (ReflectiveOperationException e) {
				throw EngineUtils.toRuntimeException(e);
			}
			querydslConfiguration = configuration;
		}
		return querydslConfiguration;
	}

	private com.querydsl.sql.Configuration querydslConfiguration;

	/**
	 * Stores a CodeValue in a VARCHAR column as its code string and reads it back by wrapping the
	 * string (Querydsl 4 tables).
	 */
	private static final com.querydsl.sql.types.AbstractType<CodeValue> codeValueType = new com.querydsl.sql.types.AbstractType<CodeValue>(Types.VARCHAR) {

		@Override
		public Class<CodeValue> getReturnedClass() {
			return CodeValue.class;
		}

		@Override
		public CodeValue getValue(ResultSet rs, int startIndex) throws SQLException {
			return new CodeValue(null, rs.getString(startIndex));
		}

		@Override
		public void setValue(PreparedStatement st, int startIndex, CodeValue value) throws SQLException {
			st.setString(startIndex, value.getCode());
		}
	};

	@MireMexInternalAPI
	public ResultSet select(String sqlQuery) { 
		try {
			return getConnection().createStatement().executeQuery(sqlQuery);
		} catch (SQLException e) {
			throw EngineUtils.toRuntimeException(e);
		}
	}

	@MireMexInternalAPI
	public ResultSet execute(String sqlQuery) { 
		try {
			Statement statement = getConnection().createStatement();
			return statement.executeQuery(sqlQuery);		
		} catch (SQLException e) {
			throw EngineUtils.toRuntimeException(e);
		}
	}

	@MireMexInternalAPI
	public ResultSet selectFrom(String tableName) {
		// The table name is inserted verbatim into the SQL.
		return select(String.format("select * from %s;", tableName));
	}

	private static AbstractType<CodeValue> codeType = new AbstractType<CodeValue>(Types.VARCHAR) {

		@Override
		public Class<CodeValue> getReturnedClass() {
			return CodeValue.class;
		}

		// Only the stored text is read back; the first CodeValue argument is always null here.
		public CodeValue readValue(ResultSet rs, int startIndex) throws SQLException {
			return new CodeValue(null, rs.getString(startIndex));
		}

		public void writeValue(PreparedStatement st, int startIndex, CodeValue value) throws SQLException {
			st.setString(startIndex, value.getCode());
		}

		@Override
		public CodeValue getValue(ResultSet rs, int startIndex) throws SQLException {
			return readValue(rs, startIndex);
		}

		@Override
		public void setValue(PreparedStatement st, int startIndex, CodeValue value) throws SQLException {
			writeValue(st, startIndex, value);
		}
	};

	public void importFromExternalDB(Connection externalDB, String sourceTable, String targetTable,
			boolean replaceIfExists, boolean withData) {
		try {
			UtilitiesDatabase.copyDatabaseTable(externalDB, getConnection(), sourceTable, targetTable, replaceIfExists,
					withData);
		} catch (SQLException e) {
			throw EngineUtils.toRuntimeException(e);
		}
	}

	public void exportToExternalDB(String sourceTable, Connection externalDB, String targetTable,
			boolean replaceIfExists, boolean withData) {
		try {
			UtilitiesDatabase.copyDatabaseTable(getConnection(), externalDB, sourceTable, targetTable, replaceIfExists,
					withData);
		} catch (SQLException e) {
			throw EngineUtils.toRuntimeException(e);
		}
	}

	public com.miremex.engine.connectivity.ResultSet wrapResultSet(ResultSet result) {
		com.miremex.engine.connectivity.Statement statement;
		try {
			// If the statement cannot be wrapped, the result set is wrapped with a null statement.
			statement = this.connectivity.wrapStatement(result.getStatement(), false);
		} catch (Exception e) {
			statement = null;
		}
		return this.connectivity.wrapResultSet(statement, result, true);
	}

	/**
	 * A linked hash map in access order with limited capacity, where the least
	 * recently accessed item is removed when the capacity is exceeded.
	 */
	@MireMexInternalAPI
	public static class LRUCache<A, B> extends LinkedHashMap<A, B> {

		private static final long serialVersionUID = -9034931629652579411L;
		private final int capacity;

		/**
		 * Access order makes get() move an entry to the newest end. Once size exceeds capacity
		 * after a put, the least recently used entry is evicted, so the map holds at most capacity
		 * entries.
		 */
		public LRUCache(int capacity) {
			super(/* initial capacity */16, /* load factor */0.75f, /* access order */true);
			this.capacity = capacity;
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<A, B> eldest) {
			if (super.size() > this.capacity) {
				return true;
			}
			return false;
		}
	}

	private Map<Object, ILogEntry> pendingCompoundEntries = new HashMap<>();
}
