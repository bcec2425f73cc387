/*
 * Copies table rows between JDBC connections, writes log entries to the model database when
 * logging settings allow, generates Querydsl query classes from a database schema and edits their
 * source text, and renders objects as short strings for database storage. Table copying runs
 * exportTables, then copyDatabaseTables, then copyDatabaseTable for each table pair, which reads
 * all rows and hands the open result set to insertRows. Class generation runs the Querydsl
 * exporter and then rewriteQClassFiles, which reads every generated file, applies column type
 * edits and a timestamp type swap, and writes the files back. The only shared state is a constant
 * progress message.
 */
package com.miremex.engine.database;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.CustomDistribution;
import com.miremex.engine.Engine;
import com.miremex.engine.HyperArray;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.AbstractMarkupSubunit;
import com.miremex.engine.presentation.Light3D;
import com.miremex.engine.presentation.ProgressConsumer;
import com.miremex.engine.presentation.Shape;
import com.mysema.query.codegen.EntityType;
import com.mysema.query.sql.Configuration;
import com.mysema.query.sql.HSQLDBTemplates;
import com.mysema.query.sql.codegen.MetaDataExporter;
import com.mysema.query.sql.codegen.OriginalNamingStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class UtilitiesDatabase {		

	private static final String copyingTablesMessage = "Copying tables data...";
	
	/**
	 * Any SQLException or UnsupportedOperationException from the metadata lookup is swallowed, and
	 * the SQL standard double quote is returned instead; a value the driver does return is passed
	 * on as it is.
	 */
	@MireMexInternalAPI
	public static String getIdentifierQuoteString(Connection connection) {
		try {
			return connection.getMetaData().getIdentifierQuoteString();
		} catch (UnsupportedOperationException | SQLException e) {
		}		
		return "\""; // default value
	}
	
	/**
	 * Each creation script runs in its own statement, and the first failure stops the loop and is
	 * rethrown unchecked, so scripts already run stay applied. Source table names are used
	 * unquoted, while target names are wrapped in the target's quote string. Target tables are not
	 * cleared first, and auto-commit is forced on for the copy.
	 */
	@MireMexInternalAPI
	public static void exportTables(ProgressConsumer progressConsumer, Connection sourceConnection, Connection targetConnection, Collection<String> sqlToCreateTables, List<String> tableNames) {
		try {
			for(String script: sqlToCreateTables) {
				try (Statement statement = targetConnection.createStatement()) {
					statement.executeUpdate(script);
				}
			}
		} catch (SQLException e) {
			throw EngineUtils.toRuntimeException(e);
		}
		String identifierQuoteString = getIdentifierQuoteString(targetConnection);
		// With quote string " the name Foo becomes "Foo", which keeps its letter case in databases
		// that fold unquoted names.
		List<String> quotedTableNames = tableNames.stream().map(table -> identifierQuoteString + table + identifierQuoteString).collect(Collectors.toList());
		copyDatabaseTables(progressConsumer, sourceConnection, targetConnection, tableNames, quotedTableNames, false, true);
	}
	
	/**
	 * Source and target names are paired by index, so the target list must be at least as long as
	 * the source list. Progress is reported after each table and truncated by the int cast: with 3
	 * tables it reports 33, 66 and 100. An empty source list sets the message but reports no
	 * progress.
	 */
	@MireMexInternalAPI
	public static void copyDatabaseTables(ProgressConsumer progressConsumer, Connection sourceConnection, Connection targetConnection, List<String> sourceTableNames, List<String> targetTableNames, boolean clearTargetTableBeforeCopy, boolean setAutoCommitTrueInTargetConnection) {
		if(progressConsumer != null) {
			progressConsumer.setMessage(copyingTablesMessage);
		}
		try {
			for(int i = 0; i < sourceTableNames.size(); i++) {
				copyDatabaseTable(sourceConnection, targetConnection, sourceTableNames.get(i), targetTableNames.get(i), clearTargetTableBeforeCopy, setAutoCommitTrueInTargetConnection);
				if(progressConsumer != null) progressConsumer.setProgress((int)(100.0 * (i + 1) / sourceTableNames.size()));
			}
		} catch (SQLException e) {
			throw EngineUtils.toRuntimeException(e);
		}
	}
	
	/**
	 * Clears the target table and enables auto-commit, and turns a SQLException into an unchecked
	 * one.
	 */
	@MireMexInternalAPI
	public static void copyDatabaseTable(Connection sourceConnection, Connection targetConnection, String sourceTableName, String targetTableName) {
		try {
			copyDatabaseTable(sourceConnection, targetConnection, sourceTableName, targetTableName, true, true);
		} catch (SQLException e) {
			throw EngineUtils.toRuntimeException(e);
		}
	}
	
	/**
	 * Table names are placed into the SQL text exactly as given, so callers must pass them already
	 * quoted where needed. With auto-commit on, the DELETE and each insert commit separately, so a
	 * failure partway through leaves the target cleared and only partly filled.
	 */
	@MireMexInternalAPI
	public static void copyDatabaseTable(Connection sourceConnection, Connection targetConnection, String sourceTableName, String targetTableName, boolean clearTargetTableBeforeCopy, boolean setAutoCommitTrueInTargetConnection) throws SQLException {
		// A failure to switch auto-commit on is ignored, and the copy proceeds under whatever
		// commit mode the connection already has.
		if(setAutoCommitTrueInTargetConnection) {
			try {
				targetConnection.setAutoCommit(true);
			}
			catch (SQLException e) {
			}
		}				
		if(clearTargetTableBeforeCopy) {
			try (Statement statement = targetConnection.createStatement()) {
				statement.execute("DELETE FROM " + targetTableName + ";");
			}
		}				
		String query = "SELECT * FROM " + sourceTableName + ";";
		try (Statement statement = sourceConnection.createStatement();
				ResultSet result = statement.executeQuery(query)) {
					
					insertRows(targetConnection, targetTableName, result);					
				}
	}

	/**
	 * Builds the column list from the target table's own metadata, read through an empty LIMIT 0
	 * query, and skips any column named al_id in any letter case. Values are then bound by
	 * position from the source result, skipping its al_id column. The remaining source columns
	 * must therefore match the target's in count and order. Each row runs as its own execute call,
	 * with no batching.
	 */
	private static void insertRows(Connection connection, String tableName, ResultSet result) throws SQLException {
		String quoteString = getIdentifierQuoteString(connection);
		int inputNumber = 0;			
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("INSERT INTO ").append(tableName).append(" (");
		// Stays true until the first column name is appended, so commas go only between names.
		boolean firstInputIsFound = true;
		
		try (ResultSet setupResult = connection.createStatement().executeQuery(
								"SELECT * FROM " + tableName + " LIMIT 0;")) {
								
			ResultSetMetaData resultSetMetaData = setupResult.getMetaData();				
			for(int i = 1; i <= resultSetMetaData.getColumnCount(); i++) {					
				String columnName = resultSetMetaData.getColumnName(i);
				if(!columnName.toLowerCase().equals("al_id")) {
					if(!firstInputIsFound) {
						queryBuilder.append(", ");
					}					
					queryBuilder.append(quoteString).append(columnName).append(quoteString);
					inputNumber++;
					firstInputIsFound = false;
				}
			}
		}
		
		queryBuilder.append(")");
		queryBuilder.append(" VALUES (");	
		// One placeholder per kept column; three columns give "?,?,?".
		for(int i = 1; i <= inputNumber; i++) {
			queryBuilder.append("?");
			if(i < inputNumber) {
				queryBuilder.append(",");
			}
		}
		queryBuilder.append(");");
		try( PreparedStatement preparedStatement = connection.prepareStatement(queryBuilder.toString())) {						
			ResultSetMetaData resultSetMetaData = result.getMetaData();
			
			// Stays -1 when the source has no al_id column, so every column is bound. If several
			// columns match, the last one is the one skipped.
			int ignoreIndex = -1;
			for (int i = 1; i <= resultSetMetaData.getColumnCount(); i++) {
				if(resultSetMetaData.getColumnName(i) != null && resultSetMetaData.getColumnName(i).toLowerCase().equals("al_id")) ignoreIndex = i;
			}
			
			while (result.next()) {	
				int resultIndex = 1;
				for (int i = 1; i <= resultSetMetaData.getColumnCount(); i++) {
					if(i != ignoreIndex) {
						preparedStatement.setObject(resultIndex++, result.getObject(i));
					}
				}
				preparedStatement.execute();						
			}
		}
	}

	/**
	 * Same as the four-argument form with overriding false, so the per-type database logging
	 * switch is honoured.
	 */
	@MireMexInternalAPI
	public static boolean logIfNeeded(final Utilities utilities, final LoggingType loggingType, final Supplier<ILogEntry> entrySupplier) {
		return logIfNeeded(utilities, loggingType, false, entrySupplier);
	}
	
	/**
	 * Checks run in order: non-null utilities and engine, logging switched on for the engine,
	 * class logging to the database enabled, and then database logging for the type unless
	 * overriding is set. The supplier is called only after every check passes, so building an
	 * entry costs nothing when logging is off. Returns true only when a non-null entry was passed
	 * to the model database; a null entry gives false.
	 */
	@MireMexInternalAPI
	public static boolean logIfNeeded(Utilities utilities, LoggingType loggingType, boolean overriding, final Supplier<ILogEntry> entrySupplier) {
		if(utilities != null) {
			Engine engine = utilities.getEngine();
			if(engine != null) {
				ModelDatabase modelDatabase = engine.getModelDatabase();
				if(loggingType.isLoggingOn(engine)) {
					if(!utilities.isLoggingClassToDB(loggingType)) {
						return false;
					}
					if(!overriding && !utilities.isLoggingToDB(loggingType)) {
						return false;
					}
					ILogEntry entry = entrySupplier.get();
					if(entry != null) {
						modelDatabase.log(entry);
						return true;						
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Exports the PUBLIC schema's metadata using HSQLDB templates into the package folder under
	 * path, then edits the generated sources using the custom column types.
	 */
	@MireMexInternalAPI
	public static void generateQClasses(Connection connection, String packageName, String path, List<DatabaseCustomType> types) throws SQLException {
		Configuration configuration = new Configuration(HSQLDBTemplates.builder().printSchema().build());
		MetaDataExporter exporter = new MetaDataExporter();	
		exporter.setPackageName(packageName);
		
		String schemaPattern = "PUBLIC";
		exporter.setTargetFolder(new File(path));		
		exporter.setSchemaPattern(schemaPattern);
		// Lower-cases table, column, class and property names, names each default instance
		// INSTANCE, and prefixes inverse foreign key properties with an underscore. The text edits
		// in rewriteQClassFiles rely on these generated names.
		exporter.setNamingStrategy(new OriginalNamingStrategy() {					
			@Override
			public String normalizeTableName(String tableName) {
				return super.normalizeTableName(tableName).toLowerCase();
			}

			@Override
			public String normalizeColumnName(String columnName) {
				return super.normalizeColumnName(columnName).toLowerCase();
			}

			@Override
			public String getClassName(String tableName) {
				return super.getClassName(tableName).toLowerCase();
			}
			
			public String getDefaultVariableName(EntityType entityType) {
				return "INSTANCE";
			}

			@Override
			public String getPropertyName(String normalizedColumnName, EntityType entityType) {
				return super.getPropertyName(normalizedColumnName, entityType).toLowerCase();
			}

			public String getPropertyNameForInverseForeignKey(String propertyName, EntityType entityType) {
				return "_" + getPropertyNameForForeignKey(propertyName, entityType);
			}			
		});
		exporter.setConfiguration(configuration);	

		exporter.export(connection.getMetaData());
		rewriteQClassFiles(new File(buildPackagePath(path, packageName)), types);
	}

	private static String buildPackagePath(String path, String packageName) {
		// Uses the system's separator, e.g. path "out" and package "a.b" give "out/a/b" ("out\a\b" on Windows).
		return path + File.separator + packageName.replace(".", File.separator);
	}
	
	/**
	 * The first pass reads each file into a map keyed by absolute path, and maps the table name
	 * found in the file's INSTANCE constant to that path. A read failure is printed and that file
	 * is skipped. Later passes apply the column edits, then the timestamp swap, and finally
	 * overwrite every file that was read.
	 */
	private static void rewriteQClassFiles(File sourceDirectory, List<DatabaseCustomType> types) {
		Map<String, String> tableNameToPackage = new HashMap<>();
		Map<String, String> fileContentMap = new HashMap<>();		
		if(sourceDirectory.isDirectory()) {
			for(File file: sourceDirectory.listFiles()) {
				try (FileInputStream fis = new FileInputStream(file)){
					byte[] byteArray = new byte[(int)file.length()];
					fis.read(byteArray);		
					String fileName = file.getName();
					String absolutePath = file.getAbsolutePath();					
					String content = new String(byteArray, "UTF-8");
					// The class name is the file name up to its first dot, so person.java gives
					// person.
					String tableName = findConstantValue(content, fileName.substring(0, fileName.indexOf('.')));					
					tableNameToPackage.put(tableName, absolutePath);
					fileContentMap.put(absolutePath, content);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		for(DatabaseCustomType type: types) {
			String tableName = type.getTableName();
			String columnName	= type.getColumnName();
			DatabaseColumnTypeEnum columnType	= type.getCategory();
			String enumName	= type.getReference();			

			String fileContent = fileContentMap.get(tableNameToPackage.get(tableName));
			
			// Only OPTIONS_LIST and CODE columns change the text; other categories store it back
			// unchanged.
			switch (columnType) {
			case OPTIONS_LIST:
				fileContent = replaceStringPathWithEnum(fileContent, columnName, enumName);
				break;
			case CODE:
				fileContent = replaceStringPathWithCodeValue(fileContent, columnName);
				break;
			default:
			}
			
			fileContentMap.put(tableNameToPackage.get(tableName), fileContent);
		}
		
		// Putting a value back under an existing key is not a structural change to a HashMap, so
		// iterating its entry set while doing so does not throw.
		for(Map.Entry<String, String> entry: fileContentMap.entrySet()) {
			String fileContent = entry.getValue();
			fileContent = replaceTimestampType(fileContent);
			fileContentMap.put(entry.getKey(), fileContent);
		}
		
		for(Map.Entry<String, String> entry: fileContentMap.entrySet()) {
			try (PrintWriter writer = new PrintWriter(new File(entry.getKey()))) {
				writer.print(entry.getValue());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only the first matching declaration is replaced, and the column name goes into the regex
	 * without escaping. For column status with enum Status, the line public final StringPath
	 * status = createString("status"); becomes public final EnumPath<Status> status =
	 * createEnum("status", Status.class);.
	 */
	private static String replaceStringPathWithEnum(String fileContent, String columnName, String enumName) {
		Pattern pattern = Pattern.compile(String.format("public final StringPath (.+) = createString\\(\\\"%s\\\"\\);", columnName));
		Matcher matcher = pattern.matcher(fileContent);
		
		// Stays the unchanged content when no declaration for the column is found.
		String res = fileContent;
		if(matcher.find()) {
			String property = matcher.group(1);
			String replace = String.format("public final EnumPath<%1$s> %2$s = createEnum(\"%3$s\", %1$s.class);", enumName, property, columnName);
			res = matcher.replaceFirst(replace);
		}
		
		return res;
	}
	
	/**
	 * Replaces every declaration whose property name equals the column name with a SimplePath of
	 * CodeValue. In the replacement text, \( and \" yield a literal ( and ".
	 */
	private static String replaceStringPathWithCodeValue(String fileContent, String columnName) {
		String refClass = "com.miremex.engine.database.CodeValue";
		return fileContent.replaceAll("" +
				"public final StringPath " + columnName + " = createString\\(\\\"" + columnName + "\\\"\\);", 
				"public final SimplePath<" + refClass + "> " + columnName + " = createSimple\\(\\\"" + columnName + "\\\", " + refClass + ".class);");
	}
	
	/**
	 * A plain text replace of every occurrence, imports included, so timestamp columns are typed
	 * as java.util.Date.
	 */
	private static String replaceTimestampType(String fileContent) {
		return fileContent.replace("java.sql.Timestamp", "java.util.Date");
	}

	/**
	 * Finds the static instance declaration and returns its first quoted argument. For example,
	 * public static final person INSTANCE = new person("PERSON"); gives PERSON. Returns null when
	 * there is no match, and that null then becomes a key in the caller's HashMap.
	 */
	private static String findConstantValue(String fileContent, String className) {
		Pattern pattern = Pattern.compile(String.format("public static final %1$s .+? = new %1$s\\(\\\"(.+?)\\\"\\);", className));
		Matcher matcher = pattern.matcher(fileContent);
		
		String res = null;
		if(matcher.find()) {
			return matcher.group(1);
		}
		
		return res;
	}

	/**
	 * With depth 2, a nested array is expanded one level further, and arrays below that show only
	 * their element type and length.
	 */
	public static String toStringDB(Object paramObject) {
		return describeObject(paramObject, 2);
	}
	
	/**
	 * Types are tested in order, and the first match wins. Any throwable inside a branch is
	 * discarded, and the result falls back to String.valueOf. The outer catch returns the
	 * exception's own text if even that fails. Arrays show at most 10 elements: a 12-element int
	 * array at depth 1 gives {1, 2, ..., 10 ...}, size: 12, and at depth 0 it gives int[12].
	 */
	private static String describeObject(Object object, int depth) {
		String res = null;
		try {
			try {
				if (object instanceof Agent)
					res = ((Agent) object).getFullName();
				else if (object instanceof AgentList) {
					final AgentList<?> agents = (AgentList<?>) object;
					res = agents.getOwner().getNameOf(agents) + "[" + agents.size() + "]";
				} else if ( object != null && object.getClass().isArray() ) {
					final StringBuilder str = new StringBuilder();
					final int len = Array.getLength(object);
					if (depth > 0) {
						str.append("{");
						final int maxElementsToInspect = 10;
						final int toProcess = Math.min(maxElementsToInspect, len);
						for (int i = 0; i < toProcess; i++) {
							str.append(describeObject(Array.get(object, i), depth - 1));
							if (i + 1 < toProcess) {
								str.append(", ");
							}
						}
						if (toProcess < len) {
							str.append(" ...");
						}
						str.append("}");
						if ( toProcess < len )
							str.append(", size: ").append(len);
					} else {
						str.append(classDisplayName(object.getClass().getComponentType()));
						str.append('[')
						.append(len)
						.append("]");
					}
					res = str.toString();
				} else if (object instanceof Shape) {
					final Shape shape = (Shape) object;
					res = shape.getName();
				} else if (object instanceof Light3D) {
					final Light3D light = (Light3D) object;
					res = light.getName();
				} else if (object instanceof AbstractMarkup) {
					final AbstractMarkup markup = (AbstractMarkup) object;
					res = markup.getName();
				} else if ( object instanceof AbstractMarkupSubunit ) {
					final AbstractMarkupSubunit subunit = (AbstractMarkupSubunit) object;
					res = subunit.getName();
				} else if (object instanceof Collection) {
					res = classDisplayName(object.getClass()) + "[" + ((Collection<?>) object).size() + "]";
				} else if (object instanceof Map) {
					res = classDisplayName(object.getClass()) + "[" + ((Map<?, ?>) object).size() + "]";
				} else if (object instanceof HyperArray) {
					// Returns at once: one element gives [ 5.0 ], two give [ 1.0, 2.0 ], and more
					// give [ 1.0, 2.0 ... ]. An empty data array throws here and falls back to
					// String.valueOf.
					double[] data = ((HyperArray) object).getData();
					if(data.length == 1) {
						return "[ " + data[0] + " ]";
					} else {
						return "[ " + data[0] + ", " + data[1] + (data.length > 2 ? " ... ]" : " ]");
					}
				} else if (object instanceof Date) {
					// Formatting through Timestamp gives a yyyy-mm-dd hh:mm:ss.f form in the JVM's
					// default time zone.
					res = new Timestamp(((Date) object).getTime()).toString();
				} else if (object instanceof CustomDistribution) {
					CustomDistribution customDistribution = (CustomDistribution) object;
					res = customDistribution.toString();
				}
			} catch (Throwable e) {
			}
			if ( res == null )
				res = String.valueOf(object);
			return res;
		} catch (Throwable e) {
			return e.toString();
		}
	}	
	
	/**
	 * Classes under com.miremex., java.lang. or java.util. are shown by simple name, so
	 * java.util.ArrayList becomes ArrayList. Other classes, and primitive types such as int, keep
	 * their full name.
	 */
	private static String classDisplayName(Class<?> cls) {
		String name = cls.getName();
		return !name.startsWith("com.miremex.") && !name.startsWith("java.lang.") && !name.startsWith("java.util.") ? name : cls.getSimpleName();
	}
}
