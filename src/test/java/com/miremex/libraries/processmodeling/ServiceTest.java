package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.BehindTheGate;
import com.miremex.engine.Engine;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.DatabaseLogTableType;
import com.miremex.engine.database.ModelDatabase;

/**
 * Source (1 s apart), Service with a pool of two units and 3 s of service, Sink: the first two
 * are served at once, the others as units come free. Run under an experiment, the model logs the
 * utilization of resources ({@link LoggingExperiment}).
 */
class ServiceTest {

	static class Model extends FlowModel {
		private static final long serialVersionUID = 1L;

		final List<Double> exitTimes = new ArrayList<>();

		Source<Agent> source = timedSource(getEngine(), 1);
		ResourcePool<Agent> pool = new ResourcePool<Agent>(getEngine(), this, null);
		Service<Agent> service = new Service<Agent>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public ResourcePool resourcePool(Agent agent) {
				return pool;
			}

			@Override
			public double delayTime(Agent agent) {
				return 3;
			}
		};
		Sink<Agent> sink = sink(getEngine(), agent -> exitTimes.add(time()));

		Model(Engine engine) {
			super(engine);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setUpTimedSource(source, 4);
			setDefaults(pool, service, sink);
			pool.capacity = 2;
			service.seizeFromOnePool = true;
			createAll(pool, source, service, sink);
			source.out.connect(service.in);
			service.out.connect(sink.in);
		}

		@Override
		public void doStart() {
			super.doStart();
			startAll(pool, source, service, sink);
		}

		/** As generated code does, the blocks are destroyed with the root */
		@Override
		public void onDestroy() {
			for (Agent block : List.of(source, pool, service, sink))
				block.onDestroy();
			super.onDestroy();
		}
	}

	@Test
	void twoUnitsServeOneEntityEachAtATime() throws Exception {
		Model root = FlowModel.run(Model::new);

		// arrivals at 1..4 s: served 1-4, 2-5, then 4-7 and 5-8
		assertEquals(List.of(4.0, 5.0, 7.0, 8.0), root.exitTimes);
		assertEquals(2, root.pool.idle());
		// two in service from 2 to 7 s, one from 1 to 2 and from 7 to 8 s: 12 unit-seconds over 8 s
		assertEquals(1.5, root.service.utilization(), 1e-9);
	}

	@Test
	void thePoolsUtilizationIsLoggedWithItsUnits() throws Exception {
		Path databaseDir = Paths.get(ModelDatabase.DATABASE_DIRECTORY);
		boolean existed = Files.exists(databaseDir);
		Engine engine = new LoggingExperiment().getEngine();
		engine.setTimeUnit(TimeUnits.SECOND);
		engine.setStopTime(100);
		Model root = new Model(engine);
		BehindTheGate.run(engine, root);
		try {
			// each unit serves two entities for 3 s each: 12 unit-seconds of 200
			assertEquals(0.06, root.pool.utilization(), 1e-9);
			engine.stop();

			ModelDatabase db = engine.getModelDatabase();
			try (Statement st = db.getConnection().createStatement()) {
				try (ResultSet rs = st.executeQuery("SELECT POOL_ID, UTILIZATION, SIZE FROM " + DatabaseLogTableType.RESOURCE_POOL_UTILIZATION.getTableName())) {
					assertTrue(rs.next());
					assertEquals(root.pool.getId(), rs.getInt(1));
					assertEquals(0.06, rs.getDouble(2), 1e-9);
					assertEquals(2, rs.getInt(3));
					assertFalse(rs.next());
				}
				try (ResultSet rs = st.executeQuery("SELECT COUNT(*), SUM(UTILIZATION) FROM " + DatabaseLogTableType.RESOURCE_UNIT_UTILIZATION.getTableName()
						+ " WHERE POOL_ID = " + root.pool.getId())) {
					assertTrue(rs.next());
					assertEquals(2, rs.getInt(1));
					assertEquals(0.12, rs.getDouble(2), 1e-9);
				}
			} finally {
				db.disconnect();
			}
		} finally {
			if (!existed && Files.exists(databaseDir)) {
				try (Stream<Path> files = Files.walk(databaseDir)) {
					files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				}
			}
		}
	}
}
