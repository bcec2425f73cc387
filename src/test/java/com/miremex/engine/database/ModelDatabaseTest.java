package com.miremex.engine.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.stream.Stream;

import com.miremex.engine.CustomDistributionAbstract;
import com.miremex.engine.Engine;
import com.miremex.engine.Schedule;
import com.miremex.engine.TableFunction;
import com.miremex.engine.Utilities;
import com.miremex.engine.analysis.StatisticsDiscrete;
import com.miremex.engine.internal.StateInputStream;
import com.miremex.engine.internal.StateOutputStream;
import com.miremex.engine.presentation.Presentation;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The model's built-in database (HSQLDB in file mode, as <code>model.properties</code> of this
 * package asks): the queries the model database editor generates, table input and the log.
 */
class ModelDatabaseTest {

	/** The database directory the model opens in the working directory; removed after the tests if they made it. */
	private static final Path DATABASE_DIR = Paths.get(ModelDatabase.DATABASE_DIRECTORY);
	private static boolean existed;

	@BeforeAll
	static void noteDatabaseDirectory() {
		existed = Files.exists(DATABASE_DIR);
	}

	@AfterAll
	static void removeDatabaseDirectory() throws Exception {
		if (!existed && Files.exists(DATABASE_DIR)) {
			try (Stream<Path> files = Files.walk(DATABASE_DIR)) {
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	@Test
	void selectInsertUpdateDeleteAndTableInput() throws Exception {
		DatabaseTestExperiment experiment = new DatabaseTestExperiment();
		ModelDatabase db = experiment.getEngine().getModelDatabase();
		Qitems t = Qitems.items;
		try {
			assertEquals(1, new InsertQuery(db, t).columns(t.id, t.name, t.amount).values(1, "bolts", 12.5).execute());
			new InsertQuery(db, t).columns(t.id, t.name, t.amount).values(2, "nuts", 4.0).execute();
			new InsertQuery(db, t).columns(t.id, t.name, t.amount).values(3, "washers", 0.5).execute();

			assertEquals(3, new SelectQuery(db, t, experiment).count());
			assertEquals("[nuts, bolts]", new SelectQuery(db, t, experiment).where(t.amount.gt(1.0)).orderBy(t.amount.asc()).list(t.name).toString());

			assertEquals(1, new UpdateQuery(db, t).set(t.amount, 8.0).where(t.name.eq("nuts")).execute());
			assertEquals(8.0, new SelectQuery(db, t, experiment).where(t.id.eq(2)).uniqueResult(t.amount));

			assertEquals(1, new DeleteQuery(db, t).where(t.amount.lt(1.0)).execute());
			assertFalse(new SelectQuery(db, t, experiment).where(t.name.eq("washers")).exists());

			// table input: the rows of a query with its values as parameters
			try (TableInput input = new TableInput(experiment, "SELECT name, amount FROM items WHERE amount > ? ORDER BY id", 5.0)) {
				assertTrue(input.next());
				assertEquals("bolts", input.getValue("name", String.class));
				assertTrue(input.next());
				assertEquals(8.0, input.getValue("amount", Double.class));
				assertFalse(input.next());
				input.loadAll();
				assertEquals(2, input.size());
				assertEquals("nuts", input.getValue(1, "name", String.class));
			}
		} finally {
			db.disconnect();
		}
	}

	/** A unique result taken from a query leaves the query as it was: its list still has every row. */
	@Test
	void aQueryListsEveryRowAfterAUniqueResult() throws Exception {
		DatabaseTestExperiment experiment = new DatabaseTestExperiment();
		ModelDatabase db = experiment.getEngine().getModelDatabase();
		Qitems t = Qitems.items;
		try (Statement st = db.getConnection().createStatement()) {
			st.execute("INSERT INTO items VALUES (1, 'a', 1), (2, 'b', 2), (3, 'c', 3)");
			SelectQuery query = new SelectQuery(db, t, experiment);
			assertEquals(3L, query.uniqueResult(t.id.count()));
			assertEquals(3, query.list(t.name).size());
		} finally {
			db.disconnect();
		}
	}

	/** Without its rows loaded, a table input's size is the number of rows its query selects. */
	@Test
	void aTableInputsSizeIsItsNumberOfRows() throws Exception {
		DatabaseTestExperiment experiment = new DatabaseTestExperiment();
		ModelDatabase db = experiment.getEngine().getModelDatabase();
		try (Statement st = db.getConnection().createStatement()) {
			st.execute("INSERT INTO items VALUES (1, 'a', 1), (2, 'b', 2), (3, 'c', 3)");
			try (TableInput input = new TableInput(experiment, "SELECT name FROM items WHERE amount > ?", 1.0)) {
				assertEquals(2, input.size());
			}
		} finally {
			db.disconnect();
		}
	}

	/** A table input saved with the model's state and read back has its owner again, so it reads on from its row. */
	@Test
	void aTableInputReadBackFromASavedStateReadsOnFromItsRow() throws Exception {
		DatabaseTestExperiment experiment = new DatabaseTestExperiment();
		ModelDatabase db = experiment.getEngine().getModelDatabase();
		try (Statement st = db.getConnection().createStatement()) {
			st.execute("INSERT INTO items VALUES (1, 'a', 1), (2, 'b', 2), (3, 'c', 3)");
			Owner.engine = experiment.getEngine();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (TableInput input = new TableInput(new Owner(), "SELECT name FROM items ORDER BY id");
					StateOutputStream out = new StateOutputStream(bytes)) {
				assertTrue(input.next());
				out.writeObject(input);
				out.writeAllData();
			}
			TableInput read;
			try (StateInputStream in = new StateInputStream(new ByteArrayInputStream(bytes.toByteArray()), null, null)) {
				read = (TableInput) in.readObject();
				in.readAllData();
			}
			try (read) {
				assertEquals("a", read.getValue("name", String.class));
				assertTrue(read.next());
				assertEquals("b", read.getValue("name", String.class));
			}
		} finally {
			db.disconnect();
		}
	}

	/** The owner of a table input in a saved state: it queries the model database of the test's engine. */
	static class Owner extends Utilities {
		private static final long serialVersionUID = 1L;
		static Engine engine;

		@Override
		public Engine getEngine() {
			return engine;
		}

		@Override
		public Presentation getPresentation() {
			return null;
		}
	}

	/** Cached single values are kept per column: two columns of one row give their own values. */
	@Test
	void aCachedQueryGivesEachColumnItsOwnValue() throws Exception {
		DatabaseTestExperiment experiment = new DatabaseTestExperiment();
		ModelDatabase db = experiment.getEngine().getModelDatabase();
		Qitems t = Qitems.items;
		try (Statement st = db.getConnection().createStatement()) {
			st.execute("INSERT INTO items VALUES (7, 'gears', 2.5)");
			assertEquals("gears", new CachedSelectQuery(db.getConnection(), db.getDSLConfiguration(), t).where(t.id, 7).valueOf(t.name));
			assertEquals(2.5, new CachedSelectQuery(db.getConnection(), db.getDSLConfiguration(), t).where(t.id, 7).valueOf(t.amount));
		} finally {
			db.disconnect();
		}
	}

	/** Cached single values are kept per connection: another database's row of the same key gives its own value. */
	@Test
	void aCachedQueryGivesEachConnectionItsOwnValue() throws Exception {
		DatabaseTestExperiment experiment = new DatabaseTestExperiment();
		ModelDatabase db = experiment.getEngine().getModelDatabase();
		Qitems t = Qitems.items;
		try (Statement st = db.getConnection().createStatement();
				Connection other = DriverManager.getConnection("jdbc:hsqldb:mem:cachedSelectOther", "SA", "");
				Statement otherSt = other.createStatement()) {
			st.execute("INSERT INTO items VALUES (8, 'gears', 2.5)");
			otherSt.execute("CREATE TABLE items (id INTEGER PRIMARY KEY, name VARCHAR(20), amount DOUBLE)");
			otherSt.execute("INSERT INTO items VALUES (8, 'springs', 1.0)");
			assertEquals("gears", new CachedSelectQuery(db.getConnection(), db.getDSLConfiguration(), t).where(t.id, 8).valueOf(t.name));
			assertEquals("springs", new CachedSelectQuery(other, db.getDSLConfiguration(), t).where(t.id, 8).valueOf(t.name));
		} finally {
			db.disconnect();
		}
	}

	/**
	 * With logging on, the log's registry of objects and its tables are made on connection, in a
	 * database that has none of them, and the statistics of the model are logged into them.
	 */
	@Test
	void logsStatistics() throws Exception {
		DatabaseTestExperiment experiment = new DatabaseTestExperiment();
		ModelDatabase db = experiment.getEngine().getModelDatabase();
		try {
			StatisticsDiscrete waiting = new StatisticsDiscrete();
			waiting.add(2);
			waiting.add(4);
			db.log(LogEntryFactory.statisticsDiscreteLogEntry(null, "waiting", waiting));
			try (ResultSet rs = db.getConnection().createStatement().executeQuery(
					"SELECT NAME, MEAN, NUMBER FROM " + DatabaseLogTableType.STATISTICS.getTableName())) {
				assertTrue(rs.next());
				assertEquals("waiting", rs.getString(1));
				assertEquals(3.0, rs.getDouble(2));
				assertEquals(2, rs.getInt(3));
				assertFalse(rs.next());
			}
			try (ResultSet rs = db.getConnection().createStatement().executeQuery(
					"SELECT TYPE FROM AL_DB_OBJECTS WHERE USAGE = 'LOG' AND NAME = '" + DatabaseLogTableType.STATISTICS.getTableName() + "'")) {
				assertTrue(rs.next());
				assertEquals("TABLE", rs.getString(1));
			}
		} finally {
			db.disconnect();
		}
	}

	/**
	 * A model's table function, schedule and custom distribution read from its database as the
	 * generated code asks for them (query values as parameters).
	 */
	@Test
	void tableFunctionScheduleAndDistributionFromQueries() throws Exception {
		DatabaseTestExperiment experiment = new DatabaseTestExperiment();
		ModelDatabase db = experiment.getEngine().getModelDatabase();
		try (Statement st = db.getConnection().createStatement()) {
			st.execute("INSERT INTO items VALUES (1, 'a', 10), (12, 'bb', 20), (30, 'c', 0), (40, 'd', 2)");

			TableFunction f = new TableElementDatabaseBuilder(experiment)
					.setSqlQuery("SELECT id, amount FROM items WHERE id < ? ORDER BY id", 35)
					.buildTableFunction(TableFunction.InterpolationType.INTERPOLATION_LINEAR, 1, TableFunction.OutOfRangeAction.OUTOFRANGE_ERROR, 0);
			assertEquals(15.0, f.get(6.5), 1e-9);
			assertEquals(10.0, f.get(21), 1e-9);

			// a day's intervals in hours (the schedule counts milliseconds, the model seconds): from the id
			// to the amount, the name's length as value
			long hour = 3600000;
			Schedule<Integer> schedule = new Schedule<>(experiment, false, 2, 24 * hour, hour, null, 0, null, null, new Object[0], false, null, false, false);
			new TableElementDatabaseBuilder(experiment).setSqlQuery("SELECT id, amount, LENGTH(name) FROM items WHERE amount > ? ORDER BY id", 5)
					.fillSchedule(schedule, Integer.class, null, false, 24 * hour, true, true, false, hour, false, null);
			assertEquals(Integer.valueOf(1), schedule.getValue(5 * 3600));
			assertEquals(Integer.valueOf(2), schedule.getValue(15 * 3600));
			assertEquals(Integer.valueOf(0), schedule.getValue(22 * 3600));

			// a frequency table: the values of the ids weighted by the amounts
			CustomDistributionAbstract<?> d = new TableElementDatabaseBuilder(experiment).setOwner(experiment)
					.setSqlQuery("SELECT id, amount FROM items WHERE name <> ? ORDER BY id", "bb").buildCustomDistribution("DISCRETE", "FREQUENCY_TABLE");
			for (int i = 0; i < 20; i++)
				assertNotEquals(30, ((Number) d.get()).intValue());
		} finally {
			db.disconnect();
		}
	}

	/**
	 * A week's shifts read as dates: each row falls on the week starting on its Monday, a shift past
	 * the week's end wraps into the next week's start.
	 */
	@Test
	void aWeeklyScheduleFromDates() throws Exception {
		DatabaseTestExperiment experiment = new DatabaseTestExperiment();
		ModelDatabase db = experiment.getEngine().getModelDatabase();
		try (Statement st = db.getConnection().createStatement()) {
			st.execute("CREATE TABLE IF NOT EXISTS shifts (starts TIMESTAMP, ends TIMESTAMP, crew INTEGER)");
			st.execute("DELETE FROM shifts");
			st.execute("INSERT INTO shifts VALUES ('2026-12-14 08:00:00', '2026-12-14 16:00:00', 3), ('2026-12-05 22:00:00', '2026-12-07 02:00:00', 1)");

			long week = 7 * 24 * 3600000L;
			Schedule<Integer> schedule = new Schedule<>(experiment, true, Calendar.MONDAY, week, week, null, 0, null, null, new Object[0], false, null, false, false);
			new TableElementDatabaseBuilder(experiment).setSqlQuery("SELECT starts, ends, crew FROM shifts WHERE crew > ?", 0)
					.fillSchedule(schedule, Integer.class, null, false, week, true, false, false, 1, false, null);
			assertEquals(Integer.valueOf(3), schedule.getValue(date("2027-01-04T10:00")));
			assertEquals(Integer.valueOf(0), schedule.getValue(date("2027-01-05T10:00")));
			assertEquals(Integer.valueOf(1), schedule.getValue(date("2027-01-03T23:00")));
			assertEquals(Integer.valueOf(1), schedule.getValue(date("2027-01-04T01:00")));
			assertEquals(Integer.valueOf(0), schedule.getValue(date("2027-01-04T03:00")));
		} finally {
			db.disconnect();
		}
	}

	private static Date date(String localTime) {
		return Date.from(LocalDateTime.parse(localTime).atZone(ZoneId.systemDefault()).toInstant());
	}
}
