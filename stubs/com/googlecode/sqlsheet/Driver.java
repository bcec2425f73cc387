/*
 * A stand-in for the SQLSheet JDBC driver (com.googlecode.sqlsheet), which no registry serves. It holds
 * only what the engine's Excel database type and its callers use: a connection to the .xls/.xlsx file
 * named in a "jdbc:xls:file:<path>[?...]" URL, each sheet a table whose first row names the columns,
 * "SELECT * | col, ... FROM sheet [LIMIT n]" queries (sheet plain, "quoted" or [bracketed]), and for the
 * export of tables "CREATE TABLE t (col type, ...)" (a new sheet with its header) and prepared
 * "INSERT INTO t (cols) VALUES (?, ...)" (rows added), the workbook being written to the file on close;
 * its metadata lists the sheets as tables, a column's type is the type of its values (number, boolean,
 * date, else text).
 * The workbook is handled with Apache POI; the streaming flags after '?' are accepted and read the same way.
 */
package com.googlecode.sqlsheet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class Driver implements java.sql.Driver {

	private static final String PREFIX = "jdbc:xls:file:";
	private static final Pattern SELECT = Pattern.compile(
			"\\s*SELECT\\s+(.+?)\\s+FROM\\s+(\"[^\"]+\"|\\[[^\\]]+\\]|[^\\s;]+)(?:\\s+LIMIT\\s+(\\d+))?\\s*;?\\s*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern CREATE = Pattern.compile(
			"\\s*CREATE\\s+(?:\\w+\\s+)?TABLE\\s+(\"[^\"]+\"|\\[[^\\]]+\\]|[^\\s(]+)\\s*\\((.*)\\)\\s*;?\\s*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern INSERT = Pattern.compile(
			"\\s*INSERT\\s+INTO\\s+(\"[^\"]+\"|\\[[^\\]]+\\]|[^\\s(]+)\\s*\\((.*?)\\)\\s*VALUES\\s*\\(.*\\)\\s*;?\\s*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	static {
		try {
			DriverManager.registerDriver(new Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String path = url.substring(PREFIX.length());
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		File file = new File(path);
		Workbook workbook;
		try (InputStream in = file.exists() ? new FileInputStream(file) : null) {
			workbook = in != null ? WorkbookFactory.create(in) : path.toLowerCase().endsWith(".xls") ? new HSSFWorkbook() : new XSSFWorkbook();
		} catch (Exception e) {
			throw new SQLException("Cannot open the workbook " + path, e);
		}
		return proxy(Connection.class, new ConnectionHandler(workbook, file));
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	private static <T> T proxy(Class<T> type, Handler handler) {
		return type.cast(Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] { type }, handler));
	}

	/** Answers the JDBC calls it knows; any other one is not supported. */
	private abstract static class Handler implements InvocationHandler {
		boolean closed;

		abstract Object call(String name, Object[] args) throws Exception;

		@Override
		public Object invoke(Object self, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			switch (name) {
			case "toString": return getClass().getSimpleName() + "@" + System.identityHashCode(self);
			case "hashCode": return System.identityHashCode(self);
			case "equals": return self == args[0];
			case "close": closed = true; call(name, args); return null;
			case "isClosed": return closed;
			}
			if (closed) {
				throw new SQLException("Closed");
			}
			Object result;
			try {
				result = call(name, args == null ? new Object[0] : args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			if (result == this) {
				throw new SQLFeatureNotSupportedException(name + " is not supported by the SQLSheet stand-in");
			}
			return result;
		}
	}

	private static class ConnectionHandler extends Handler {
		private final Workbook workbook;
		private final File file;
		private boolean autoCommit = true;
		private boolean changed;
		private CellStyle dateStyle;

		ConnectionHandler(Workbook workbook, File file) {
			this.workbook = workbook;
			this.file = file;
		}

		@Override
		Object call(String name, Object[] args) throws Exception {
			switch (name) {
			case "close":
				if (changed) {
					try (OutputStream out = new FileOutputStream(file)) {
						workbook.write(out);
					}
				}
				workbook.close();
				return null;
			case "createStatement": return proxy(Statement.class, new StatementHandler(this));
			case "prepareStatement": return proxy(PreparedStatement.class, new InsertHandler(this, (String) args[0]));
			case "setAutoCommit": autoCommit = (Boolean) args[0]; return null;
			case "getAutoCommit": return autoCommit;
			// Both do nothing here. Inserted rows and new sheets stay in the workbook and are
			// written to the file on close whenever anything changed, whereas a JDBC rollback
			// discards the changes made since the last commit.
			case "commit": case "rollback": return null;
			case "getMetaData": return proxy(java.sql.DatabaseMetaData.class, new Handler() {
				@Override
				Object call(String method, Object[] a) {
					if (!method.equals("getTables")) {
						return this;
					}
					// The catalog, schema, table name pattern and type arguments are ignored and
					// every sheet is listed, whereas JDBC getTables returns only the tables that
					// match them; any other metadata method throws
					// SQLFeatureNotSupportedException.
					List<Object[]> sheets = new ArrayList<>();
					for (Sheet s : workbook) {
						sheets.add(new Object[] { null, null, s.getSheetName(), "TABLE" });
					}
					return proxy(ResultSet.class, new ResultHandler(List.of("TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE"), sheets));
				}
			});
			default: return this;
			}
		}

		/** Runs a SELECT of columns or * from one sheet, reading the whole sheet into rows. */
		ResultSet select(String sql) throws SQLException {
			Matcher m = SELECT.matcher(sql);
			if (!m.matches()) {
				throw new SQLFeatureNotSupportedException("Only SELECT columns FROM sheet is supported: " + sql);
			}
			String sheetName = unquote(m.group(2));
			Sheet sheet = sheet(sheetName);
			List<String> header = header(sheet);
			List<String> names = new ArrayList<>();
			List<Integer> columns = new ArrayList<>();
			if (m.group(1).trim().equals("*")) {
				names.addAll(header);
				for (int c = 0; c < header.size(); c++) {
					columns.add(c);
				}
			} else {
				for (String part : m.group(1).split(",")) {
					String column = unquote(part.trim());
					int index = -1;
					for (int c = 0; c < header.size() && index < 0; c++) {
						if (header.get(c).equalsIgnoreCase(column)) {
							index = c;
						}
					}
					if (index < 0) {
						throw new SQLException("No column " + column + " in sheet " + sheetName);
					}
					names.add(header.get(index));
					columns.add(index);
				}
			}
			int limit = m.group(3) == null ? Integer.MAX_VALUE : Integer.parseInt(m.group(3));
			List<Object[]> rows = new ArrayList<>();
			for (int r = sheet.getFirstRowNum() + 1; r <= sheet.getLastRowNum() && rows.size() < limit; r++) {
				Row row = sheet.getRow(r);
				if (row == null) {
					continue;
				}
				Object[] values = new Object[columns.size()];
				for (int i = 0; i < values.length; i++) {
					values[i] = value(row.getCell(columns.get(i)));
				}
				rows.add(values);
			}
			return proxy(ResultSet.class, new ResultHandler(names, rows));
		}

		private Sheet sheet(String name) throws SQLException {
			for (Sheet s : workbook) {
				if (s.getSheetName().equalsIgnoreCase(name)) {
					return s;
				}
			}
			throw new SQLException("No sheet " + name);
		}

		private static List<String> header(Sheet sheet) {
			DataFormatter formatter = new DataFormatter();
			List<String> header = new ArrayList<>();
			Row first = sheet.getRow(sheet.getFirstRowNum());
			if (first != null) {
				for (int c = 0; c < first.getLastCellNum(); c++) {
					header.add(formatter.formatCellValue(first.getCell(c)).trim());
				}
			}
			return header;
		}

		/** CREATE TABLE: a new sheet whose first row holds the column names. */
		int create(String sql) throws SQLException {
			Matcher m = CREATE.matcher(sql);
			if (!m.matches()) {
				throw new SQLFeatureNotSupportedException("Only SELECT, CREATE TABLE and INSERT are supported: " + sql);
			}
			Row header = workbook.createSheet(unquote(m.group(1))).createRow(0);
			int depth = 0, start = 0, column = 0;
			String body = m.group(2) + ",";
			for (int i = 0; i < body.length(); i++) {
				char ch = body.charAt(i);
				depth += ch == '(' ? 1 : ch == ')' ? -1 : 0;
				if (ch == ',' && depth == 0) {
					String part = body.substring(start, i).trim();
					start = i + 1;
					String name = part.startsWith("\"") ? part.substring(0, part.indexOf('"', 1) + 1) : part.split("\\s+")[0];
					if (!part.isEmpty() && !name.toUpperCase().matches("PRIMARY|CONSTRAINT|UNIQUE|FOREIGN|CHECK")) {
						header.createCell(column++).setCellValue(unquote(name));
					}
				}
			}
			changed = true;
			return 0;
		}

		/** INSERT of one row: each value goes under its column in the next row of the sheet. */
		void insert(String sql, Object[] values) throws SQLException {
			Matcher m = INSERT.matcher(sql);
			if (!m.matches()) {
				throw new SQLFeatureNotSupportedException("Only INSERT INTO t (cols) VALUES (?, ...) is supported: " + sql);
			}
			Sheet sheet = sheet(unquote(m.group(1)));
			List<String> header = header(sheet);
			Row row = sheet.createRow(sheet.getLastRowNum() + 1);
			String[] columns = m.group(2).split(",");
			for (int i = 0; i < columns.length; i++) {
				int c = header.indexOf(unquote(columns[i].trim()));
				if (c < 0) {
					throw new SQLException("No column " + columns[i].trim() + " in sheet " + sheet.getSheetName());
				}
				Object v = i < values.length ? values[i] : null;
				Cell cell = row.createCell(c);
				if (v instanceof Number) {
					cell.setCellValue(((Number) v).doubleValue());
				} else if (v instanceof Boolean) {
					cell.setCellValue((Boolean) v);
				} else if (v instanceof java.util.Date) {
					if (dateStyle == null) {
						dateStyle = workbook.createCellStyle();
						dateStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss"));
					}
					cell.setCellValue((java.util.Date) v);
					cell.setCellStyle(dateStyle);
				} else if (v != null) {
					cell.setCellValue(v.toString());
				}
			}
			changed = true;
		}

		private static String unquote(String name) {
			if (name.length() > 1 && (name.startsWith("\"") && name.endsWith("\"") || name.startsWith("[") && name.endsWith("]"))) {
				return name.substring(1, name.length() - 1);
			}
			return name;
		}

		private static Object value(Cell cell) {
			if (cell == null) {
				return null;
			}
			CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
			switch (type) {
			case NUMERIC:
				return DateUtil.isCellDateFormatted(cell) ? new Timestamp(cell.getDateCellValue().getTime()) : (Object) cell.getNumericCellValue();
			case STRING: return cell.getStringCellValue();
			case BOOLEAN: return cell.getBooleanCellValue();
			default: return null;
			}
		}
	}

	private static class StatementHandler extends Handler {
		private final ConnectionHandler connection;
		private ResultSet result;

		StatementHandler(ConnectionHandler connection) {
			this.connection = connection;
		}

		@Override
		Object call(String name, Object[] args) throws Exception {
			switch (name) {
			case "close": if (result != null) result.close(); return null;
			case "executeQuery": return result = connection.select((String) args[0]);
			case "executeUpdate": return connection.create((String) args[0]);
			case "execute":
				if (((String) args[0]).trim().toUpperCase().startsWith("CREATE")) {
					connection.create((String) args[0]);
					return false;
				}
				result = connection.select((String) args[0]);
				return true;
			case "getResultSet": return result;
			// This is always -1, even after execute ran a CREATE TABLE and returned false. A JDBC
			// Statement gives the update count in that case (0 for such a statement) and -1 only
			// when the result is a ResultSet or there are no more results.
			case "getUpdateCount": return -1;
			default: return this;
			}
		}
	}

	private static class InsertHandler extends Handler {
		private final ConnectionHandler connection;
		private final String sql;
		private Object[] values = new Object[0];

		InsertHandler(ConnectionHandler connection, String sql) {
			this.connection = connection;
			this.sql = sql;
		}

		@Override
		Object call(String name, Object[] args) throws Exception {
			switch (name) {
			case "close": return null;
			case "setObject": case "setString": case "setDouble": case "setInt": case "setLong": case "setBoolean": case "setTimestamp": case "setDate": {
				int index = (Integer) args[0];
				if (index > values.length) {
					values = java.util.Arrays.copyOf(values, index);
				}
				values[index - 1] = args[1];
				return null;
			}
			case "setNull": values = java.util.Arrays.copyOf(values, Math.max(values.length, (Integer) args[0])); values[(Integer) args[0] - 1] = null; return null;
			case "clearParameters": values = new Object[0]; return null;
			case "execute": connection.insert(sql, values); return false;
			case "executeUpdate": connection.insert(sql, values); return 1;
			case "getUpdateCount": return 1;
			default: return this;
			}
		}
	}

	private static class ResultHandler extends Handler {
		private final List<String> names;
		private final List<Object[]> rows;
		private int row = -1;
		private boolean wasNull;

		ResultHandler(List<String> names, List<Object[]> rows) {
			this.names = names;
			this.rows = rows;
		}

		@Override
		Object call(String name, Object[] args) throws Exception {
			switch (name) {
			case "close": return null;
			case "next": return ++row < rows.size();
			case "wasNull": return wasNull;
			case "findColumn": return column(args[0]);
			case "getMetaData": return proxy(ResultSetMetaData.class, new MetaDataHandler(names, rows));
			case "getObject": return get(args[0]);
			case "getString": {
				Object v = get(args[0]);
				return v instanceof Double && (Double) v == Math.rint((Double) v) ? String.valueOf(((Double) v).longValue()) : v == null ? null : v.toString();
			}
			case "getDouble": return number(get(args[0])).doubleValue();
			case "getInt": return number(get(args[0])).intValue();
			case "getLong": return number(get(args[0])).longValue();
			case "getFloat": return number(get(args[0])).floatValue();
			case "getShort": return number(get(args[0])).shortValue();
			case "getByte": return number(get(args[0])).byteValue();
			case "getBoolean": {
				Object v = get(args[0]);
				return v instanceof Boolean ? (Boolean) v : v instanceof Number ? ((Number) v).doubleValue() != 0 : Boolean.parseBoolean(String.valueOf(v));
			}
			default: return this;
			}
		}

		private int column(Object key) throws SQLException {
			if (key instanceof Integer) {
				return (Integer) key;
			}
			for (int i = 0; i < names.size(); i++) {
				if (names.get(i).equalsIgnoreCase((String) key)) {
					return i + 1;
				}
			}
			throw new SQLException("No column " + key);
		}

		private Object get(Object key) throws SQLException {
			if (row < 0 || row >= rows.size()) {
				throw new SQLException("No current row");
			}
			Object v = rows.get(row)[column(key) - 1];
			wasNull = v == null;
			return v;
		}

		private static Number number(Object v) throws SQLException {
			if (v == null) {
				return 0;
			}
			if (v instanceof Number) {
				return (Number) v;
			}
			try {
				return Double.valueOf(v.toString().trim());
			} catch (NumberFormatException e) {
				throw new SQLException("Not a number: " + v);
			}
		}
	}

	private static class MetaDataHandler extends Handler {
		private final List<String> names;
		private final List<Object[]> rows;

		MetaDataHandler(List<String> names, List<Object[]> rows) {
			this.names = names;
			this.rows = rows;
		}

		@Override
		Object call(String name, Object[] args) {
			switch (name) {
			case "getColumnCount": return names.size();
			case "getColumnName": case "getColumnLabel": return names.get((Integer) args[0] - 1);
			case "getColumnType": {
				Class<?> type = null;
				for (Object[] row : rows) {
					Object v = row[(Integer) args[0] - 1];
					if (v != null) {
						type = type == null || type == v.getClass() ? v.getClass() : String.class;
					}
				}
				return type == Double.class ? java.sql.Types.DOUBLE : type == Boolean.class ? java.sql.Types.BOOLEAN
						: type == Timestamp.class ? java.sql.Types.TIMESTAMP : java.sql.Types.VARCHAR;
			}
			default: return this;
			}
		}
	}
}
