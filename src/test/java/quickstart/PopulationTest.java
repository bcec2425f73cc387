/*
 * Builds a root agent, Town, that holds a list of Person agents, and checks their life cycle and
 * messaging under the engine. Town.doCreate instantiates three members, each appended to people by
 * instantiate_people_xjal, and then creates each one inside Town; doStart starts them. add_people
 * and remove_people change the population between runs, with the population class calling back
 * into Town for instantiation, setup and creation. The tests contrast deliver, which reaches
 * onReceive at once, with send, which arrives only when the engine runs again. One test fills the
 * population from an in-memory HSQLDB table.
 */
package quickstart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentArrayList;
import com.miremex.engine.AgentList;
import com.miremex.engine.BehindTheGate;
import com.miremex.engine.Engine;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.connectivity.ResultSet;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

/**
 * A root with a population of three agents created at startup, in the form the code generator
 * writes (a population class routing instantiation, setup and creation back to its owner, and
 * add_/remove_ methods): the agents start with the root, one is removed, and messages sent and
 * delivered between the agents arrive at onReceive with their sender.
 */
class PopulationTest {

	/** A population member that records the messages it receives. */
	public static class Person extends Agent {
		private static final long serialVersionUID = 1L;

		/**
		 * Both lists grow together, so index i in each describes the same message.
		 */
		public final List<Object> received = new ArrayList<>();
		public final List<Agent> senders = new ArrayList<>();
		/**
		 * Set in doStart, so a test can see that start reached each member, including those added
		 * after the root started.
		 */
		public boolean started;
		public String name;

		public Person(Engine engine, Agent owner, AgentList<? extends Person> ownerPopulation) {
			super(engine, owner, (AgentList) ownerPopulation);
		}

		@Override
		public void onReceive(Object message, Agent sender) {
			received.add(message);
			senders.add(sender);
		}

		@MireMexInternalCodegenAPI
		@Override
		public void doStart() {
			super.doStart();
			started = true;
		}
	}

	/** The root: a population {@code people} of three members created with the root. */
	public static class Town extends Agent {
		private static final long serialVersionUID = 1L;

		/**
		 * Declared as an inner class so its overrides can call the enclosing Town's private and
		 * protected helpers.
		 */
		public class _people_Population extends AgentArrayList<Person> {
			private static final long serialVersionUID = 1L;

			_people_Population(Agent owner) {
				super(owner);
			}

			@Override
			public Person instantiateAgent(int index) {
				// The helper already appends the new agent to this list.
				return instantiate_people_xjal(index);
			}

			@Override
			public void callSetupParameters(Person agent, int index, com.miremex.engine.database.TableInput tableInput) {
				// Without a table the name stays null. With one, the name is read from the row the
				// fill is currently on; outside a fill the same read throws.
				if (tableInput != null) agent.name = getValueFromTable("name", String.class);
			}

			@Override
			public void callCreate(Person agent, int index, com.miremex.engine.database.TableInput tableInput) {
				create_people_xjal(agent, index);
			}
		}

		/**
		 * Field initialisers run before the constructor body, so the list exists before doCreate
		 * or instantiate_people_xjal can use it.
		 */
		public _people_Population people = new _people_Population(this);

		public final List<Object> received = new ArrayList<>();

		@Override
		public void onReceive(Object message, Agent sender) {
			received.add(message);
		}

		protected ShapeTopLevelPresentationGroup presentation;

		@MireMexInternalCodegenAPI
		@Override
		public Object getPersistentShape(int shapeId) {
			// Shape id 0 is the top-level group built in doCreate, and it is null until then.
			if (shapeId == 0) return presentation;
			return super.getPersistentShape(shapeId);
		}

		@Override
		public String getNameOf(AgentList<?> aolist) {
			// Compared by identity, so only this very list is called people.
			if (aolist == people) return "people";
			return super.getNameOf(aolist);
		}

		public Person add_people() {
			// The new member's index is the current size. After c is removed from three members, d
			// is added at index 2.
			int index = people.size();
			Person result = instantiate_people_xjal(index);
			people.callSetupParameters(result, index);
			people.callCreate(result, index);
			// Started here because the root's doStart, which starts the initial members, has
			// already run.
			result.start();
			return result;
		}

		public boolean remove_people(Person object) {
			// If the agent is not in the list, as on a second removal of c, it is left untouched
			// and false is returned.
			if (!people._remove(object)) return false;
			object.removeFromFlowchart();
			object.setDestroyed();
			return true;
		}

		@MireMexInternalCodegenAPI
		protected Person instantiate_people_xjal(int index) {
			// Every member gets this Town as owner and people as its population, which the first
			// test checks through getOwner.
			Person result = new Person(getEngine(), this, people);
			people._add(result);
			return result;
		}

		@MireMexInternalCodegenAPI
		private void create_people_xjal(Person self, int index) {
			// The environment is set before create, so each member is created already inside Town.
			self.setEnvironment(this);
			self.create();
		}

		@MireMexInternalCodegenAPI
		private void instantiatePopulations_xjal() {
			// The initial size is fixed at three; the index is passed along, but the helper only
			// appends.
			for (int i = 0; i < 3; i++) {
				instantiate_people_xjal(i);
			}
		}

		public Town(Engine engine, Agent owner, AgentList<? extends Town> ownerPopulation) {
			super(engine, owner, (AgentList) ownerPopulation);
		}

		@MireMexInternalCodegenAPI
		@Override
		public void doCreate() {
			super.doCreate();
			// Members must exist before the loop below creates them, and the list's environment is
			// set before the first member is created.
			instantiatePopulations_xjal();
			presentation = new ShapeTopLevelPresentationGroup(this, true, 0.0, 0.0, 0.0, 0.0, new Object[] {});
			people.setEnvironment(this);
			for (int i = 0; i < people.size(); i++) {
				create_people_xjal(people.get(i), i);
			}
			setupInitialConditions_xjal(Town.class);
		}

		@MireMexInternalCodegenAPI
		@Override
		public void doStart() {
			super.doStart();
			// Starts whatever people holds when the root starts, which here is the three members
			// created in doCreate.
			for (Agent embeddedObject : people) {
				embeddedObject.start();
			}
		}
	}

	@Test
	void populationIsCreatedAndMessagesArrive() throws Exception {
		Engine engine = new Engine();
		engine.setStopTime(1);
		Town town = new Town(engine, null, null);
		// The run stops at time 1, and its agents stay usable afterwards, so the test can add,
		// remove and message between runs.
		BehindTheGate.run(engine, town);

		assertEquals(3, town.people.size());
		for (Person p : town.people) {
			assertTrue(p.started);
			assertSame(town, p.getOwner());
		}

		Person a = town.people.get(0), b = town.people.get(1), c = town.people.get(2);
		// deliver calls b's onReceive right away, with a as the sender.
		a.deliver("hello", b);
		assertEquals(List.of("hello"), b.received);
		assertSame(a, b.senders.get(0));

		assertTrue(town.remove_people(c));
		assertEquals(2, town.people.size());
		assertFalse(town.people.contains(c));
		assertFalse(town.remove_people(c));

		Person d = town.add_people();
		assertTrue(d.started);
		assertEquals(3, town.people.size());
		b.send("reply", d);
		assertTrue(d.received.isEmpty()); // send arrives later, at the same model time
		// A second run of the same engine processes the pending send.
		BehindTheGate.run(engine, town);
		assertEquals(List.of("reply"), d.received);
		assertSame(b, d.senders.get(0));
	}

	/** The root, in no environment, sends and delivers as the members do: to a member and to itself. */
	@Test
	void rootSendsAndDelivers() throws Exception {
		Engine engine = new Engine();
		engine.setStopTime(1);
		Town town = new Town(engine, null, null);
		BehindTheGate.run(engine, town);
		Person a = town.people.get(0);
		town.deliver("hello", a);
		assertEquals(List.of("hello"), a.received);
		assertSame(town, a.senders.get(0));
		town.send("later", a);
		town.send("self", town);
		// Both sends stay pending until the engine runs again, so a holds only the delivered
		// message.
		assertEquals(1, a.received.size());
		BehindTheGate.run(engine, town);
		assertEquals(List.of("hello", "later"), a.received);
		assertEquals(List.of("self"), town.received);
	}

	/**
	 * The population filled from a table as the generator writes the call: per row the number of
	 * members its count column gives, each set up from the row, then created.
	 */
	@Test
	void populationIsFilledFromATable() throws Exception {
		Engine engine = new Engine();
		engine.setStopTime(1);
		Town town = new Town(engine, null, null);
		BehindTheGate.run(engine, town);
		try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:populationTable", "SA", "");
				Statement st = c.createStatement()) {
			st.execute("CREATE TABLE people (name VARCHAR(20), count INTEGER)");
			st.execute("INSERT INTO people VALUES ('ann', 1), ('bob', 2)");
			// The intersection cast makes the lambda Serializable as well as a Supplier. The query
			// runs on c, so the fill must finish inside this try. The count column gives one
			// member for ann and two for bob.
			town.people.fillFromTable(new TableInput(town, (Supplier<ResultSet> & Serializable) () -> rows(engine, c)), null,
					_t -> _t.getValue("count", Integer.class), true, false);
		}
		// The three existing members plus 1 + 2 from the table make six: ann is at index 3, and
		// bob at 4 and 5.
		assertEquals(6, town.people.size());
		assertEquals("ann", town.people.get(3).name);
		assertEquals("bob", town.people.get(5).name);
		assertThrows(RuntimeException.class, () -> town.people.getValueFromTable("name", String.class));
	}

	private static ResultSet rows(Engine engine, Connection c) {
		try {
			// Each call runs the query on a new statement and wraps the result in the engine's
			// model database. A SQLException is rethrown unchecked because Supplier cannot throw
			// checked exceptions.
			return engine.getModelDatabase().wrapResultSet(c.createStatement().executeQuery("SELECT name, count FROM people"));
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
