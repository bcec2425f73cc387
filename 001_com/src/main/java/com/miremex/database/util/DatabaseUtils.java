package com.miremex.database.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.AbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.AbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeOptionsList;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.ExceptionUtil;

/**
 * JDBC helpers of the database editor: transactions, typed statement parameters and value
 * conversion by column type, and column names.
 */
public final class DatabaseUtils {

	private DatabaseUtils() {
	}

	/**
	 * Runs the work in one transaction on the connection: committed if it completes, rolled back if
	 * it throws. The connection's auto-commit setting is restored afterwards.
	 */
	public static void executeInTransaction(Connection connection, ExceptionUtil.ConsumerWithExceptions<Connection, SQLException> work) throws SQLException {
		boolean autoCommit = connection.getAutoCommit();
		connection.setAutoCommit(false);
		try {
			work.accept(connection);
			connection.commit();
		} catch (SQLException | RuntimeException | Error e) {
			connection.rollback();
			throw e;
		} finally {
			connection.setAutoCommit(autoCommit);
		}
	}

	/**
	 * Sets the statement's parameter to the value as the column type's Java type; null sets SQL NULL.
	 * An SQLException of the statement is thrown on undeclared.
	 * @throws ClassCastException if the value is not of a Java type the column type takes
	 */
	public static void setValueInPreparedStatement(DatabaseJDBCType type, PreparedStatement statement, int index, Object value) {
		ExceptionUtil.uncheck(() -> setValue(type, statement, index, value));
	}

	private static void setValue(DatabaseJDBCType type, PreparedStatement statement, int index, Object value) throws SQLException {
		if (value == null) {
			statement.setNull(index, jdbcCode(type));
			return;
		}
		switch (type) {
			case BIT, BOOLEAN -> statement.setBoolean(index, (Boolean) value);
			case TINYINT -> statement.setByte(index, ((Number) value).byteValue());
			case SMALLINT -> statement.setShort(index, ((Number) value).shortValue());
			case INTEGER -> statement.setInt(index, ((Number) value).intValue());
			case BIGINT -> statement.setLong(index, ((Number) value).longValue());
			case REAL -> statement.setFloat(index, ((Number) value).floatValue());
			case FLOAT, DOUBLE -> statement.setDouble(index, ((Number) value).doubleValue());
			case NUMERIC, DECIMAL -> statement.setBigDecimal(index, value instanceof BigDecimal d ? d : new BigDecimal(value.toString()));
			case CHAR, VARCHAR, LONGVARCHAR -> statement.setString(index, (String) value);
			case TIMESTAMP -> statement.setTimestamp(index, value instanceof Timestamp t ? t : new Timestamp(((Date) value).getTime()));
			default -> statement.setObject(index, value);
		}
	}

	/**
	 * The value converted to the Java type of the column type: numbers to the column's number type,
	 * texts parsed, dates to timestamps. Null stays null.
	 * @throws IllegalArgumentException if a text can't be read as the type
	 */
	public static Object autoConvert(Object value, DatabaseJDBCType type) {
		if (value == null) {
			return null;
		}
		String text = value.toString().trim();
		return switch (type) {
			case BIT, BOOLEAN -> value instanceof Boolean ? value : Boolean.valueOf(text);
			case TINYINT -> value instanceof Number n ? n.byteValue() : Byte.valueOf(text);
			case SMALLINT -> value instanceof Number n ? n.shortValue() : Short.valueOf(text);
			case INTEGER -> value instanceof Number n ? n.intValue() : Integer.valueOf(text);
			case BIGINT -> value instanceof Number n ? n.longValue() : Long.valueOf(text);
			case REAL -> value instanceof Number n ? n.floatValue() : Float.valueOf(text);
			case FLOAT, DOUBLE -> value instanceof Number n ? n.doubleValue() : Double.valueOf(text);
			case NUMERIC, DECIMAL -> value instanceof BigDecimal ? value : new BigDecimal(text);
			case CHAR, VARCHAR, LONGVARCHAR -> value.toString();
			case TIMESTAMP -> value instanceof Timestamp ? value
					: value instanceof Date d ? new Timestamp(d.getTime()) : Timestamp.valueOf(text);
			default -> value;
		};
	}

	/** The JDBC type of an SQL type name such as "VARCHAR(255)"; OTHER for a name not known. */
	public static DatabaseJDBCType getJDBCType(String sqlType) {
		int size = sqlType.indexOf('(');
		String name = (size >= 0 ? sqlType.substring(0, size) : sqlType).trim().toUpperCase(Locale.ROOT);
		try {
			return DatabaseJDBCType.valueOf(name);
		} catch (IllegalArgumentException e) {
			return DatabaseJDBCType.OTHER;
		}
	}

	/**
	 * A column name made from a text: surrounding blanks dropped, every character that can't be in
	 * an SQL identifier replaced by '_', and '_' put before a leading digit.
	 */
	public static String getValidColumnName(String text) {
		String name = text.trim().replaceAll("[^\\p{Alnum}_]", "_"); //$NON-NLS-1$ //$NON-NLS-2$
		if (name.isEmpty() || Character.isDigit(name.charAt(0))) {
			name = "_" + name; //$NON-NLS-1$
		}
		return name;
	}

	/**
	 * A table name made from a Java name: its words joined by '_' in lower case ("DeliveryTruck" gives
	 * "delivery_truck"), as a valid column name.
	 */
	public static String getValidUnderscoredDBIdentifier(String name) {
		return getValidColumnName(name.replaceAll("(?<=[\\p{Lower}\\d])(?=\\p{Upper})", "_").toLowerCase(Locale.ROOT)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Shuts the model's database down, if it has one, so that its files can be copied or replaced;
	 * a failure is logged.
	 */
	public static void shutdownDatabaseIfNeeded(Model model) {
		try {
			MiremexWorkspace.getWorkspace().getDatabaseManager().shutdownIfExists(model);
		} catch (SQLException e) {
			ErrorHandlingUtils.log(e);
		}
	}

	/**
	 * Opens the model's database anew: its connection is shut down and the model's tables are read
	 * again from the database through a new one; a failure is logged.
	 */
	public static void reconnect(Model model) {
		shutdownDatabaseIfNeeded(model);
		try {
			MiremexWorkspace.getWorkspace().getDatabaseManager().refresh(model);
		} catch (SQLException e) {
			ErrorHandlingUtils.log(e);
		}
	}

	/**
	 * The size in bytes of the files of the model's database (its folder "database" in the model
	 * folder), 0 when it has none.
	 */
	public static long getDatabaseSize(Model model) {
		try (Stream<Path> files = Files.walk(Paths.get(model.getModelFolder(), "database"))) { //$NON-NLS-1$
			return files.filter(Files::isRegularFile).mapToLong(f -> f.toFile().length()).sum();
		} catch (IOException | UncheckedIOException e) {
			return 0;
		}
	}

	/**
	 * Whether the editor shows a table's internal auto-increment column al_id; no setting names it, so
	 * it stays hidden.
	 */
	public static boolean isInternalAutoIncrementColumnShown() {
		return false;
	}

	/**
	 * Whether the column is a table's internal key al_id, numbered by the database.
	 */
	public static boolean isInternalAutoIncrementColumn(DatabaseColumn column) {
		return column.isAutoIncrement() && "al_id".equalsIgnoreCase(column.getName());
	}

	/**
	 * The type of a parameter holding the column's values: the options list of an options list column, text for a
	 * code column, else the Java type of its SQL type (a date for a timestamp).
	 */
	public static String getParameterType(AbstractDatabaseColumn column) {
		switch (column.getType().getType()) {
			case OPTIONS_LIST:
				return ((DatabaseColumnTypeOptionsList) column.getType()).getOptionListRef().getElementName();
			case CODE:
				return "String";
			default:
				DatabaseJDBCType type = getJDBCType(column.getType().getSQLType());
				if (type == DatabaseJDBCType.DATE || type == DatabaseJDBCType.TIME || type == DatabaseJDBCType.TIMESTAMP) {
					return "Date";
				}
				return type.getJavaType().getSimpleName();
		}
	}

	/**
	 * The model's name of a table or column as the connection reports it: unquoted identifiers are
	 * reported in upper case, the model names them in lower case.
	 */
	public static String getDBElementNameFromConnection(String name) {
		return name.toLowerCase(Locale.ROOT);
	}

	/**
	 * Whether a log table gets rows: only while its model's database logs.
	 */
	public static boolean isLogTableUsed(AbstractDatabaseTable<?> table) {
		Model model = table.getModel();
		return model != null && model.getDatabase() != null && model.getDatabase().isLogging();
	}

	/**
	 * @return the parameters of the agent type, whose values a table's columns can give
	 */
	public static java.util.List<com.miremex.objectmodel.elements.graphical.variables.Parameter> getParametersFromAOC(com.miremex.objectmodel.elements.ActiveObjectClass aoc) {
		return aoc.getParameters();
	}

	private static int jdbcCode(DatabaseJDBCType type) {
		return java.sql.JDBCType.valueOf(type.name()).getVendorTypeNumber();
	}

	/**
	 * Asks whether to go on although foreign keys and views of other tables depend on the
	 * elements: the message is followed by each foreign key (column, referenced column) and each
	 * view name.
	 *
	 * @return 0 for yes, 1 for no (-1 if the dialog was closed)
	 */
	public static int showDependencyYesNoQuestion(Shell parent, String title, String message, Map<?, ?> foreignKeyRefs, Collection<?> viewNames) {
		StringBuilder text = new StringBuilder(String.valueOf(message));
		foreignKeyRefs.forEach((column, referenced) -> text.append('\n').append(column).append(" -> ").append(referenced)); //$NON-NLS-1$
		for (Object view : viewNames) {
			text.append('\n').append(view);
		}
		return new MessageDialog(parent, title, null, text.toString(), MessageDialog.QUESTION, 0, IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL).open();
	}
}
