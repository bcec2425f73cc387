package com.miremex.engine;

import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.internal.reflection.MethodInvoker;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Base class of agents and experiments: the functions model code calls without a qualifier. The
 * instance functions (random distributions on the model's default generator, model time, errors)
 * go through the engine; the static ones (formatting, output, geometry, calendar fields) need
 * none.
 */
public abstract class Utilities extends Presentable implements ColorConstants, AgentConstants {
	private static final long serialVersionUID = 1L;

	/**
	 * Mean radius of the Earth in meters, used for distances on the globe.
	 */
	private static final double EARTH_RADIUS = 6371000.0;

	/**
	 * Longest text briefInfoOn returns; longer texts are cut and end with "...".
	 */
	private static final int BRIEF_INFO_MAX_LENGTH = 50;

	/**
	 * Called by the generated main() before the experiment is created: the model's resources
	 * (images, files looked up by the engine through the context class loader) are then found
	 * through the class loader of its experiment class.
	 */
	@MireMexInternalCodegenAPI
	public static void prepareBeforeExperimentStart_xjal(Class<?> experimentClass) {
		Thread.currentThread().setContextClassLoader(experimentClass.getClassLoader());
	}

// ********** region Random distributions on the default generator **********

	/**
	 * Returns the random generator of the engine, shared by all distributions of the model.
	 */
	public Random getDefaultRandomGenerator() {
		return getEngine().getDefaultRandomGenerator();
	}

	/** Uniform on [0, 1). */
	public double uniform() {
		return UtilitiesRandom.uniform(getDefaultRandomGenerator());
	}

	/** Uniform on [0, max). */
	public double uniform(double max) {
		return UtilitiesRandom.uniform(0, max, getDefaultRandomGenerator());
	}

	/** Uniform on [min, max). */
	public double uniform(double min, double max) {
		return UtilitiesRandom.uniform(min, max, getDefaultRandomGenerator());
	}

	/** Uniform integer from 0 to max, both included. */
	public int uniform_discr(int max) {
		return UtilitiesRandom.uniform_discr(0, max, getDefaultRandomGenerator());
	}

	/** Uniform integer from min to max, both included. */
	public int uniform_discr(int min, int max) {
		return UtilitiesRandom.uniform_discr(min, max, getDefaultRandomGenerator());
	}

	/** Returns true with the given probability. */
	public boolean randomTrue(double p) {
		return UtilitiesRandom.randomTrue(p, getDefaultRandomGenerator());
	}

	/** One of the constants of the enum, each equally likely. */
	public <E extends Enum<E>> E randomFrom(Class<E> enumClass) {
		return UtilitiesRandom.randomFrom(enumClass, getDefaultRandomGenerator());
	}

	/** Normal distribution with the given standard deviation and mean (note the order). */
	public double normal(double sigma, double mean) {
		return UtilitiesRandom.normal(sigma, mean, getDefaultRandomGenerator());
	}

	/** Exponential distribution with the given rate. */
	public double exponential(double rate) {
		return UtilitiesRandom.exponential(rate, getDefaultRandomGenerator());
	}

	/** Triangular distribution with the given minimum, mode and maximum. */
	public double triangular(double min, double mode, double max) {
		return UtilitiesRandom.triangular(min, mode, max, getDefaultRandomGenerator());
	}

	/** Symmetric triangular distribution: the average spread by the relative deviation. */
	public double triangularAV(double average, double relativeDeviation) {
		return UtilitiesRandom.triangularAV(average, relativeDeviation, getDefaultRandomGenerator());
	}

	/** Uniform on [0, 1) drawn from the given generator. */
	public static double uniform(Random r) {
		return UtilitiesRandom.uniform(r);
	}

	/** Uniform on [min, max) drawn from the given generator. */
	public static double uniform(double min, double max, Random r) {
		return UtilitiesRandom.uniform(min, max, r);
	}

	/** Uniform integer from min to max, both included, drawn from the given generator. */
	public static int uniform_discr(int min, int max, Random r) {
		return UtilitiesRandom.uniform_discr(min, max, r);
	}

	public static boolean randomTrue(double p, Random r) {
		return UtilitiesRandom.randomTrue(p, r);
	}

	public static <T> T randomFrom(T[] values, Random r) {
		return UtilitiesRandom.randomFrom(values, r);
	}

	public static <E extends Enum<E>> E randomFrom(Class<E> enumClass, Random r) {
		return UtilitiesRandom.randomFrom(enumClass, r);
	}

// ********** endregion **********

// ********** region Model time **********

	/** Current model time in model time units. */
	public double time() {
		return getEngine().time();
	}

	/** Current model time in the given units. */
	public double time(TimeUnits units) {
		return toTimeUnits(time(), units);
	}

	/** Converts a duration in the given units into model time units. */
	public double toModelTime(double value, TimeUnits units) {
		return units.convertTo(value, getEngine().getTimeUnit());
	}

	/** One second in model time units (the unit generated code multiplies durations by). */
	public double second() {
		return toModelTime(1, TimeUnits.SECOND);
	}

	/** Converts a duration in model time units into the given units. */
	public double toTimeUnits(double modelTime, TimeUnits units) {
		return getEngine().getTimeUnit().convertTo(modelTime, units);
	}

	/** The time units of the model. */
	public TimeUnits getModelTimeUnits() {
		return getEngine().getTimeUnit();
	}

	/** Converts a rate in the given units into a rate per model time unit. */
	public double toModelRate(double rate, RateUnits units) {
		return rate / toModelTime(1, units.getTimeUnits());
	}

	/** Converts a rate per model time unit into the given units. */
	public double toRateUnits(double modelRate, RateUnits units) {
		return modelRate * toModelTime(1, units.getTimeUnits());
	}

	/** The model time of the given date. */
	public double dateToTime(Date date) {
		return getEngine().dateToTime(date);
	}

	/** The date of the given model time. */
	public Date timeToDate(double time) {
		return getEngine().timeToDate(time);
	}

// ********** endregion **********

// ********** region Errors **********

	/**
	 * Returns the error for the engine to report, to be thrown by the caller. Without an engine it
	 * is thrown here.
	 */
	public RuntimeException error(Throwable cause, String message) {
		Engine engine = getEngine();
		if (engine == null) {
			throw UtilitiesError.error(cause, message);
		}
		return engine.error(cause, message);
	}

	/**
	 * Like {@link #error(Throwable, String)} for errors caused by the model (its code or data).
	 */
	public RuntimeException errorInModel(Throwable cause, String message) {
		Engine engine = getEngine();
		if (engine == null) {
			throw UtilitiesError.error(cause, message);
		}
		return engine.errorInModel(cause, message);
	}

	public RuntimeException error(String message) {
		return error(null, message);
	}

	public RuntimeException error(String pattern, Object... args) {
		return error(null, UtilitiesError.formatSafe(pattern, args));
	}

	public RuntimeException error(Throwable cause, String pattern, Object... args) {
		return error(cause, UtilitiesError.formatSafe(pattern, args));
	}

	public RuntimeException errorInModel(String message) {
		return errorInModel(null, message);
	}

	public RuntimeException errorInModel(String pattern, Object... args) {
		return errorInModel(null, UtilitiesError.formatSafe(pattern, args));
	}

// ********** endregion **********

// ********** region Database logging **********

	/**
	 * Whether this object logs entries of the given type; all do unless a subclass says otherwise.
	 */
	public boolean isLoggingToDB(LoggingType loggingType) {
		return true;
	}

	/**
	 * Whether objects of this class log entries of the given type; all do unless a subclass says
	 * otherwise.
	 */
	public boolean isLoggingClassToDB(LoggingType loggingType) {
		return true;
	}

	/**
	 * Starts a select query on a table of the model database (its generated table class), for
	 * example {@code selectFrom(orders).where(orders.amount.gt(5)).list(orders.item)}.
	 */
	public com.miremex.engine.database.SelectQuery selectFrom(com.querydsl.core.types.Expression<?> table) {
		return new com.miremex.engine.database.SelectQuery(getEngine().getModelDatabase(), (com.querydsl.sql.RelationalPathBase<?>) table, this);
	}

	/**
	 * Runs an SQL query on the model database; the values are bound to the query's ? parameters in
	 * order. The result set closes its statement when closed.
	 */
	public com.miremex.engine.connectivity.ResultSet selectResultSet(String sql, Object... params) {
		com.miremex.engine.database.ModelDatabase database = getEngine().getModelDatabase();
		try {
			return database.wrapResultSet(prepareStatement(sql, params).executeQuery());
		} catch (java.sql.SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Prepares an SQL statement on the model database with the values bound to its ? parameters in
	 * order.
	 */
	public java.sql.PreparedStatement prepareStatement(String sql, Object... params) throws java.sql.SQLException {
		java.sql.PreparedStatement statement = getEngine().getModelDatabase().getConnection().prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			statement.setObject(i + 1, params[i]);
		}
		return statement;
	}

	/**
	 * Reads the column of the result set's current row, converted to the given type (see
	 * {@link #castTypes(Object, Class)}).
	 */
	public <T> T sqlGetObject(java.sql.ResultSet resultSet, String column, Class<T> type) throws java.sql.SQLException {
		return castTypes(resultSet.getObject(column), type);
	}

	/**
	 * Converts a value read from a database into the requested type: numbers into any numeric
	 * type (and booleans from non-zero), anything into String, Date subclasses into Date.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T castTypes(Object value, Class<T> type) {
		if (value == null || type.isInstance(value)) {
			return (T) value;
		}
		if (type == String.class) {
			return (T) value.toString();
		}
		if (value instanceof Number n) {
			if (type == Integer.class || type == int.class) return (T) Integer.valueOf(n.intValue());
			if (type == Double.class || type == double.class) return (T) Double.valueOf(n.doubleValue());
			if (type == Long.class || type == long.class) return (T) Long.valueOf(n.longValue());
			if (type == Float.class || type == float.class) return (T) Float.valueOf(n.floatValue());
			if (type == Short.class || type == short.class) return (T) Short.valueOf(n.shortValue());
			if (type == Byte.class || type == byte.class) return (T) Byte.valueOf(n.byteValue());
			if (type == Boolean.class || type == boolean.class) return (T) Boolean.valueOf(n.doubleValue() != 0);
		}
		if (value instanceof Boolean b) {
			if (type == Boolean.class || type == boolean.class) return (T) b;
			if (type == Integer.class || type == int.class) return (T) Integer.valueOf(b ? 1 : 0);
		}
		return type.cast(value);
	}

	/**
	 * Evaluates the code (an expression or a method body) in the context of this object, with the
	 * arguments given as name, value pairs, and returns its value of the given type.
	 */
	public <T> T executeExpression(Class<T> returnType, String code, Object... args) {
		try {
			return getEngine().getPropertyHelper().invokeTyped(this, code, returnType, args);
		} catch (Exception e) {
			throw error(e, code);
		}
	}

	/**
	 * Evaluates the code in the context of this object and returns its value.
	 */
	@SuppressWarnings("unchecked")
	public <T> T executeExpression(String code, Object... args) {
		return (T) executeExpression(Object.class, code, args);
	}

// ********** endregion **********

// ********** region Aggregates of agent collections (legacy API) **********

	/**
	 * Value of the code for the agent: with a parameter name, the code is evaluated with the agent
	 * passed under that name; without, in the context of the agent itself.
	 */
	private static <T> T evaluate(Agent agent, String code, String parameterName, Class<T> type) {
		try {
			return parameterName == null
					? MethodInvoker.getInstance().invokeTyped(agent, code, type)
					: MethodInvoker.getInstance().invokeTyped(null, code, type, parameterName, agent);
		} catch (Exception e) {
			throw UtilitiesError.error(e, code);
		}
	}

	private static double[] values(AgentList<?> agents, String code, String parameterName) {
		double[] values = new double[agents.size()];
		int i = 0;
		for (Agent a : agents) {
			values[i++] = evaluate(a, code, parameterName, double.class);
		}
		return values;
	}

	private static double sum(double[] values) {
		double sum = 0;
		for (double v : values) {
			sum += v;
		}
		return sum;
	}

	/** Sum over the agents of the expression, evaluated with each agent under the parameter name. */
	public static double sumExpression(AgentList<?> agents, String expression, String parameterName) {
		return sum(values(agents, expression, parameterName));
	}

	/** Sum over the agents of the named parameter. */
	public static double sumParameter(AgentList<?> agents, String parameterName) {
		return sum(values(agents, parameterName, null));
	}

	/** Average over the agents of the expression (NaN for no agents). */
	public static double averageExpression(AgentList<?> agents, String expression, String parameterName) {
		return sum(values(agents, expression, parameterName)) / agents.size();
	}

	/** Average over the agents of the named parameter (NaN for no agents). */
	public static double averageParameter(AgentList<?> agents, String parameterName) {
		return sum(values(agents, parameterName, null)) / agents.size();
	}

	/** Minimum over the agents of the expression (+infinity for no agents). */
	public static double minExpression(AgentList<?> agents, String expression, String parameterName) {
		return UtilitiesArray.min(values(agents, expression, parameterName));
	}

	/** Minimum over the agents of the named parameter (+infinity for no agents). */
	public static double minParameter(AgentList<?> agents, String parameterName) {
		return UtilitiesArray.min(values(agents, parameterName, null));
	}

	/** Maximum over the agents of the expression (-infinity for no agents). */
	public static double maxExpression(AgentList<?> agents, String expression, String parameterName) {
		return UtilitiesArray.max(values(agents, expression, parameterName));
	}

	/** Maximum over the agents of the named parameter (-infinity for no agents). */
	public static double maxParameter(AgentList<?> agents, String parameterName) {
		return UtilitiesArray.max(values(agents, parameterName, null));
	}

	/** Number of agents for which the condition, evaluated in the context of the agent, is true. */
	public static int countSatisfying(AgentList<?> agents, String condition) {
		int count = 0;
		for (Agent a : agents) {
			if (evaluate(a, condition, null, boolean.class)) {
				count++;
			}
		}
		return count;
	}

// ********** endregion **********

// ********** region Output and text **********

	/**
	 * Prints the object (its toString) on its own line of the model output.
	 */
	public static void traceln(Object o) {
		System.out.println(o);
	}

	public static String format(double value) {
		return UtilitiesString.format(value);
	}

	public static String format(int value) {
		return UtilitiesString.format(value);
	}

	public static String format(long value) {
		return UtilitiesString.format(value);
	}

	public static String format(boolean value) {
		return String.valueOf(value);
	}

	public static String format(char value) {
		return String.valueOf(value);
	}

	public static String format(Date date) {
		return UtilitiesString.format(date);
	}

	/**
	 * Name of the day of week (a Calendar.DAY_OF_WEEK value).
	 */
	public static String formatDayOfWeek(int dayOfWeek, boolean shorten) {
		return UtilitiesString.formatDayOfWeek(dayOfWeek, shorten);
	}

	public static String formatLengthUnits(LengthUnits units, boolean plural) {
		return UtilitiesString.formatLengthUnits(units, plural);
	}

	/**
	 * Latitude in degrees with its hemisphere, e.g. "52.52° N".
	 */
	public static String formatLatitude(double latitude) {
		return format(Math.abs(latitude)) + "\u00b0 " + (latitude < 0 ? "S" : "N");
	}

	/**
	 * Longitude in degrees with its hemisphere, e.g. "13.405° E".
	 */
	public static String formatLongitude(double longitude) {
		return format(Math.abs(longitude)) + "\u00b0 " + (longitude < 0 ? "W" : "E");
	}

	/**
	 * Heading in degrees clockwise from north, brought into [0, 360).
	 */
	public static String formatGeoHeading(double heading) {
		double degrees = heading % 360;
		if (degrees < 0) {
			degrees += 360;
		}
		return format(degrees) + "\u00b0";
	}

	/**
	 * One-line text of a value for the animation of model elements: numbers formatted, collections
	 * and arrays by their size, other objects by the first line of their text, cut to a short
	 * length.
	 */
	public static String briefInfoOn(Object o) {
		String text;
		if (o == null) {
			text = "null";
		} else if (o instanceof Double || o instanceof Float) {
			text = format(((Number) o).doubleValue());
		} else if (o instanceof Date date) {
			text = format(date);
		} else if (o instanceof Collection<?> c) {
			text = "[" + c.size() + "]";
		} else if (o instanceof Map<?, ?> m) {
			text = "[" + m.size() + "]";
		} else if (o.getClass().isArray()) {
			text = "[" + Array.getLength(o) + "]";
		} else {
			text = String.valueOf(o);
			int eol = text.indexOf('\n');
			if (eol >= 0) {
				text = text.substring(0, eol);
			}
		}
		if (text.length() > BRIEF_INFO_MAX_LENGTH) {
			text = text.substring(0, BRIEF_INFO_MAX_LENGTH - 3) + "...";
		}
		return text;
	}

	/**
	 * Full text of a value for its inspect window: numbers formatted, collections one element per
	 * line, other objects by their text.
	 */
	public static String inspectOf(Object o) {
		if (o == null) {
			return "null";
		}
		if (o instanceof Double || o instanceof Float) {
			return format(((Number) o).doubleValue());
		}
		if (o instanceof Date date) {
			return format(date);
		}
		if (o instanceof Collection<?> c) {
			StringBuilder sb = new StringBuilder();
			sb.append('[').append(c.size()).append(']');
			for (Object e : c) {
				sb.append('\n').append(briefInfoOn(e));
			}
			return sb.toString();
		}
		return String.valueOf(o);
	}

	/**
	 * Inspect text of a link to agents: the agents it connects, one per line.
	 */
	public static String inspectOfLink_xjal(Object link) {
		return inspectOf(link);
	}

	/**
	 * Puts the text on the system clipboard.
	 */
	public static void copyToClipboard(String text) {
		StringSelection selection = new StringSelection(text);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
	}

	/**
	 * Puts the table on the system clipboard as text: cells separated by tabs, rows by line breaks
	 * (the form spreadsheets paste).
	 */
	public static void copyToClipboard(List<List<Object>> table) {
		StringBuilder sb = new StringBuilder();
		for (List<Object> row : table) {
			for (int i = 0; i < row.size(); i++) {
				if (i > 0) {
					sb.append('\t');
				}
				Object cell = row.get(i);
				sb.append(cell instanceof Double d ? format(d) : cell == null ? "" : cell.toString());
			}
			sb.append('\n');
		}
		copyToClipboard(sb.toString());
	}

	/**
	 * Puts the table on the system clipboard both as text and as a spreadsheet whose cells are typed
	 * by the columns' JDBC types (java.sql.Types), so that spreadsheets and the table editor paste
	 * numbers, dates and flags as such.
	 */
	public static void copyToClipboard(List<List<Object>> table, List<Integer> columnTypes) {
		TableTransferable transferable = new TableTransferable(table, columnTypes);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);
	}

	/**
	 * Full name of an agent (see {@link Agent#getFullName()}); the text of any other object.
	 */
	public static String getFullName(Object o) {
		return o instanceof Agent agent ? agent.getFullName() : String.valueOf(o);
	}

	/**
	 * Canonical path of the file, or its absolute path if the file system can't resolve it.
	 */
	public static String getCanonicalPath(File file) {
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			return file.getAbsolutePath();
		}
	}

	/**
	 * Path of the file: as given if it exists there, else the file of the class path resource of
	 * that name (files shipped with the model); the name unchanged if neither exists.
	 */
	public static String findExistingFile(String fileName) {
		File file = new File(fileName);
		if (file.exists()) {
			return file.getPath();
		}
		ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
		URL resource = contextLoader != null ? contextLoader.getResource(fileName) : null;
		if (resource == null) {
			resource = Utilities.class.getClassLoader().getResource(fileName);
		}
		if (resource != null && "file".equals(resource.getProtocol())) {
			try {
				return new File(resource.toURI()).getPath();
			} catch (URISyntaxException e) {
				// not a file path: fall through
			}
		}
		return fileName;
	}

	/**
	 * Text of name, value pairs one per line, the values aligned in a column after the longest
	 * name, each line indented by the given number of spaces.
	 */
	public static String toStringAlignedNameValues(int indent, Object... namesAndValues) {
		int width = 0;
		for (int i = 0; i < namesAndValues.length; i += 2) {
			width = Math.max(width, String.valueOf(namesAndValues[i]).length());
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			String name = String.valueOf(namesAndValues[i]);
			Object value = namesAndValues[i + 1];
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(" ".repeat(indent)).append(name).append(": ").append(" ".repeat(width - name.length()));
			sb.append(value instanceof Double d ? format(d) : String.valueOf(value));
		}
		return sb.toString();
	}

	/**
	 * Number of worker threads for parallel computations of the model: the processors available
	 * to the JVM.
	 */
	public static int getPerformanceParallelWorkersCount_xjal() {
		return Runtime.getRuntime().availableProcessors();
	}

// ********** endregion **********

// ********** region Math **********

	public static double sqr(double x) {
		return UtilitiesMath.sqr(x);
	}

	/** The value clamped to [min, max]. */
	public static double limit(double min, double x, double max) {
		return UtilitiesMath.limit(min, x, max);
	}

	/** The value clamped to [min, max]. */
	public static int limit(int min, int x, int max) {
		return UtilitiesMath.limit(min, x, max);
	}

	/** Nearest integer (halves round up). */
	public static int roundToInt(double x) {
		return (int) Math.round(x);
	}

	/** "Zero if division by zero": a / b, or 0 when b is 0. */
	public static double zidz(double a, double b) {
		return b == 0 ? 0 : a / b;
	}

	/** True unless the value is infinite or NaN. */
	public static boolean isFinite(double x) {
		return Double.isFinite(x);
	}

// ********** endregion **********

// ********** region Geometry **********

	/** Length of the vector (dx, dy). */
	public static double getLength(double dx, double dy) {
		return Math.sqrt(dx * dx + dy * dy);
	}

	/** Length of the vector (dx, dy, dz). */
	public static double getLength(double dx, double dy, double dz) {
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	public static double getLengthSq(double dx, double dy) {
		return dx * dx + dy * dy;
	}

	public static double getLengthSq(double dx, double dy, double dz) {
		return dx * dx + dy * dy + dz * dz;
	}

	public static double getDistance(double x1, double y1, double x2, double y2) {
		return getLength(x2 - x1, y2 - y1);
	}

	public static double getDistance(double x1, double y1, double z1, double x2, double y2, double z2) {
		return getLength(x2 - x1, y2 - y1, z2 - z1);
	}

	public static double getDistanceSq(double x1, double y1, double x2, double y2) {
		return getLengthSq(x2 - x1, y2 - y1);
	}

	public static double getDistanceSq(double x1, double y1, double z1, double x2, double y2, double z2) {
		return getLengthSq(x2 - x1, y2 - y1, z2 - z1);
	}

	/**
	 * Sets out to the point of the segment (x1, y1)-(x2, y2) nearest to (px, py) and returns it.
	 */
	public static Point getNearestPointOnSegment(Point out, double x1, double y1, double x2, double y2, double px, double py) {
		double dx = x2 - x1, dy = y2 - y1;
		double lengthSq = dx * dx + dy * dy;
		// Position of the projection along the segment, 0 at (x1, y1) and 1 at (x2, y2), clamped to
		// the segment; a segment of zero length gives its start.
		double t = lengthSq == 0 ? 0 : limit(0.0, ((px - x1) * dx + (py - y1) * dy) / lengthSq, 1.0);
		return out.setLocation(x1 + t * dx, y1 + t * dy);
	}

	/**
	 * Squared distance from (px, py) to the segment (x1, y1)-(x2, y2).
	 */
	public static double getDistanceFromPointToSegmentSq(double x1, double y1, double x2, double y2, double px, double py) {
		Point nearest = getNearestPointOnSegment(new Point(), x1, y1, x2, y2, px, py);
		return getDistanceSq(px, py, nearest.x, nearest.y);
	}

	/**
	 * Distance from (px, py) to the segment (x1, y1)-(x2, y2).
	 */
	public static double getDistanceFromPointToSegment(double x1, double y1, double x2, double y2, double px, double py) {
		return Math.sqrt(getDistanceFromPointToSegmentSq(x1, y1, x2, y2, px, py));
	}

	/**
	 * Whether (px, py) lies in the rectangle with corner (x, y) and the given size (edges at x and
	 * y included).
	 */
	public static boolean isPointInsideRectangle(double x, double y, double width, double height, double px, double py) {
		return px >= x && px <= x + width && py >= y && py <= y + height;
	}

	/**
	 * Whether (x3, y3) lies on the line through (x1, y1) and (x2, y2), up to rounding.
	 */
	public static boolean isPointOnTheSameLine(double x1, double y1, double x2, double y2, double x3, double y3) {
		// The cross product is twice the area of the triangle; compare it with the sizes involved.
		double cross = (x2 - x1) * (y3 - y1) - (y2 - y1) * (x3 - x1);
		double scale = Math.max(getLengthSq(x2 - x1, y2 - y1), getLengthSq(x3 - x1, y3 - y1));
		return Math.abs(cross) <= 1e-9 * scale;
	}

	/**
	 * Orientation of (x3, y3) against the directed line (x1, y1)-(x2, y2): positive on its left,
	 * negative on its right, 0 on it.
	 */
	private static double orientation(double x1, double y1, double x2, double y2, double x3, double y3) {
		return (x2 - x1) * (y3 - y1) - (y2 - y1) * (x3 - x1);
	}

	/**
	 * Whether the segments (x1, y1)-(x2, y2) and (x3, y3)-(x4, y4) have a common point (touching
	 * included).
	 */
	public static boolean isLineIntersectingLine(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
		double d1 = orientation(x3, y3, x4, y4, x1, y1);
		double d2 = orientation(x3, y3, x4, y4, x2, y2);
		double d3 = orientation(x1, y1, x2, y2, x3, y3);
		double d4 = orientation(x1, y1, x2, y2, x4, y4);
		if (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0))) {
			return true;
		}
		// An end lying on the other segment
		return (d1 == 0 && isOnSegment(x3, y3, x4, y4, x1, y1)) || (d2 == 0 && isOnSegment(x3, y3, x4, y4, x2, y2))
				|| (d3 == 0 && isOnSegment(x1, y1, x2, y2, x3, y3)) || (d4 == 0 && isOnSegment(x1, y1, x2, y2, x4, y4));
	}

	/**
	 * Whether (px, py), known to be on the line of the segment, lies within the segment's box.
	 */
	private static boolean isOnSegment(double x1, double y1, double x2, double y2, double px, double py) {
		return px >= Math.min(x1, x2) && px <= Math.max(x1, x2) && py >= Math.min(y1, y2) && py <= Math.max(y1, y2);
	}

	/**
	 * Whether the ray starting at (rx1, ry1) and going through (rx2, ry2) meets the segment
	 * (x1, y1)-(x2, y2).
	 */
	public static boolean isRayIntersectingSegment(double rx1, double ry1, double rx2, double ry2, double x1, double y1, double x2, double y2) {
		double dx = rx2 - rx1, dy = ry2 - ry1;
		double ex = x2 - x1, ey = y2 - y1;
		double denominator = dx * ey - dy * ex;
		double wx = x1 - rx1, wy = y1 - ry1;
		if (denominator == 0) {
			// Parallel: they meet only if collinear with an end of the segment ahead of the ray start.
			if (wx * dy - wy * dx != 0) {
				return false;
			}
			return wx * dx + wy * dy >= 0 || (x2 - rx1) * dx + (y2 - ry1) * dy >= 0;
		}
		// Ray point rx1 + t * d equals segment point x1 + u * e, with t >= 0 and u in [0, 1].
		double t = (wx * ey - wy * ex) / denominator;
		double u = (wx * dy - wy * dx) / denominator;
		return t >= 0 && u >= 0 && u <= 1;
	}

	/**
	 * Great-circle distance in meters between two points given by latitude and longitude in
	 * degrees.
	 */
	public static double getDistanceGIS(double lat1, double lon1, double lat2, double lon2) {
		double sinLat = Math.sin(Math.toRadians(lat2 - lat1) / 2);
		double sinLon = Math.sin(Math.toRadians(lon2 - lon1) / 2);
		double h = sinLat * sinLat + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * sinLon * sinLon;
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/**
	 * Great-circle distance between two points in the given length units.
	 */
	public static double getDistanceGIS(double lat1, double lon1, double lat2, double lon2, LengthUnits units) {
		return LengthUnits.METER.convertTo(getDistanceGIS(lat1, lon1, lat2, lon2), units);
	}

	/**
	 * Points of the great circle from (lon1, lat1) to (lon2, lat2), both ends included, as
	 * longitude, latitude pairs in degrees.
	 */
	public static float[] createTrajectoryGIS(double lon1, double lat1, double lon2, double lat2, int numPoints) {
		double f1 = Math.toRadians(lat1), l1 = Math.toRadians(lon1);
		double f2 = Math.toRadians(lat2), l2 = Math.toRadians(lon2);
		double angle = getDistanceGIS(lat1, lon1, lat2, lon2) / EARTH_RADIUS;
		float[] result = new float[2 * numPoints];
		for (int i = 0; i < numPoints; i++) {
			double t = numPoints == 1 ? 0 : (double) i / (numPoints - 1);
			double a, b;
			if (angle == 0) {
				a = 1 - t;
				b = t;
			} else {
				// Spherical linear interpolation of the two unit vectors.
				a = Math.sin((1 - t) * angle) / Math.sin(angle);
				b = Math.sin(t * angle) / Math.sin(angle);
			}
			double x = a * Math.cos(f1) * Math.cos(l1) + b * Math.cos(f2) * Math.cos(l2);
			double y = a * Math.cos(f1) * Math.sin(l1) + b * Math.cos(f2) * Math.sin(l2);
			double z = a * Math.sin(f1) + b * Math.sin(f2);
			result[2 * i] = (float) Math.toDegrees(Math.atan2(y, x));
			result[2 * i + 1] = (float) Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y)));
		}
		return result;
	}

// ********** endregion **********

// ********** region Calendar **********

	/**
	 * Milliseconds of the given date and time of the default calendar; the month is 0-based.
	 */
	public static long toDateInMillis(int year, int month, int dayOfMonth, int hourOfDay, int minute, int second) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, dayOfMonth, hourOfDay, minute, second);
		return c.getTimeInMillis();
	}

	/** Months as the generated code names them (0-based, as Calendar). */
	public static final int JANUARY = Calendar.JANUARY, FEBRUARY = Calendar.FEBRUARY, MARCH = Calendar.MARCH,
			APRIL = Calendar.APRIL, MAY = Calendar.MAY, JUNE = Calendar.JUNE, JULY = Calendar.JULY,
			AUGUST = Calendar.AUGUST, SEPTEMBER = Calendar.SEPTEMBER, OCTOBER = Calendar.OCTOBER,
			NOVEMBER = Calendar.NOVEMBER, DECEMBER = Calendar.DECEMBER;

	/** First days of the week as the generated schedules name them (as Calendar). */
	public static final int SUNDAY = Calendar.SUNDAY, MONDAY = Calendar.MONDAY;

	/** Units of schedules' periods in milliseconds, as generated schedules name them (a month of 30 days, a year of 365). */
	public static final long TIME_UNIT_MILLISECOND = 1L, TIME_UNIT_SECOND = 1000L, TIME_UNIT_MINUTE = 60000L,
			TIME_UNIT_HOUR = 3600000L, TIME_UNIT_DAY = 86400000L, TIME_UNIT_WEEK = 604800000L,
			TIME_UNIT_MONTH = 2592000000L, TIME_UNIT_YEAR = 31536000000L;

	/** The date of the given date and time of the default calendar; the month is 0-based. */
	public static Date toDate(int year, int month, int dayOfMonth, int hourOfDay, int minute, int second) {
		return new Date(toDateInMillis(year, month, dayOfMonth, hourOfDay, minute, second));
	}

	private static int calendarField(long millis, int field) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c.get(field);
	}

	public static int millisecond(long millis) {
		return calendarField(millis, Calendar.MILLISECOND);
	}

	public static int second(long millis) {
		return calendarField(millis, Calendar.SECOND);
	}

	public static int minute(long millis) {
		return calendarField(millis, Calendar.MINUTE);
	}

	/** Hour within the half of the day (0 to 11). */
	public static int hour(long millis) {
		return calendarField(millis, Calendar.HOUR);
	}

	/** Calendar.AM or Calendar.PM. */
	public static int amPm(long millis) {
		return calendarField(millis, Calendar.AM_PM);
	}

	public static int hourOfDay(long millis) {
		return calendarField(millis, Calendar.HOUR_OF_DAY);
	}

	/** Calendar.SUNDAY to Calendar.SATURDAY. */
	public static int dayOfWeek(long millis) {
		return calendarField(millis, Calendar.DAY_OF_WEEK);
	}

	/** Calendar.SUNDAY to Calendar.SATURDAY. */
	public static int getDayOfWeek(Date date) {
		return dayOfWeek(date.getTime());
	}

	public static int dayOfMonth(long millis) {
		return calendarField(millis, Calendar.DAY_OF_MONTH);
	}

	public static int dayOfYear(long millis) {
		return calendarField(millis, Calendar.DAY_OF_YEAR);
	}

	/** Month, 0-based (Calendar.JANUARY is 0). */
	public static int month(long millis) {
		return calendarField(millis, Calendar.MONTH);
	}

	public static int year(long millis) {
		return calendarField(millis, Calendar.YEAR);
	}

// ********** endregion **********
}
