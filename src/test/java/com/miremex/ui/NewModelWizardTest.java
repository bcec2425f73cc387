/*
 * Runs the new agent wizard without its pages by setting its AgentCreationModel's values directly,
 * gathers the commands it builds into one CompoundCommand, and executes that on the workspace
 * command stack before inspecting the model. One test builds a population from the Person template
 * and undoes it, and one builds a population from a database table whose columns become
 * parameters. A third reads a timestamp column's default as code under a non-GMT default time
 * zone. The order of the setValue calls matters where setting one value resets another.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectInitializationType;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

/** A population of a template's agent type made through the new agent wizard, as the New Agent action runs it. */
class NewModelWizardTest {

	@Test
	void thePersonTemplateGivesATypeWithItsOptionsListAndAPopulationInMain() throws ReflectiveOperationException {
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin(); // as the platform activates the editor's plug-in
		}
		HeadlessWizards.prepare();
		Model model = ModelFactory.createModel("Town", "/models/town", null);
		ActiveObjectClass main = model.getActiveObjectClasses().get(0);
		NewModelWizard wizard = new NewModelWizard(model, null);
		AgentCreationModel data = wizard.getModelData();
		// The mode is set before the source, since a new mode clears the parameters; no template
		// is named, and the result below is Person.
		data.creationMode.setValue(ModelType.POPULATION);
		data.sourceKind.setValue(ElementKind.TEMPLATE);
		data.populationSize.setValue(250);

		// Wrapping all built commands in one CompoundCommand lets a single undo take back the
		// type, the population and the options list together.
		CompoundCommand command = new CompoundCommand("Create agent command");
		wizard.buildCommands().forEach(command::addCommand);
		MiremexWorkspace.getCommandStack().execute(command);

		ActiveObjectClass person = wizard.getCreatedClass();
		assertEquals("Person", person.getName());
		assertSame(person, model.getActiveObjectClasses().get(1));
		assertEquals(List.of("age", "sex"), person.getParameters().stream().map(Parameter::getName).toList());
		assertEquals("Sex", person.getParameters().get(1).getType());
		assertEquals(List.of("MALE", "FEMALE"), model.findOptionsList("Sex").getItems());
		EmbeddedObject people = main.getEmbeddedObjects().get(0);
		assertEquals("people", people.getName());
		// The population refers to the new type through its class reference, is replicated, and
		// its replication code is the size as text, 250.
		assertSame(person, people.getAocReference().getElement());
		assertTrue(people.isReplicatedFlag());
		assertEquals("250", people.getReplicationCode().getCode());

		// One undo takes back the whole compound command: main is the only type again, it holds no
		// embedded objects and Sex is gone.
		MiremexWorkspace.getCommandStack().undo();
		assertEquals(List.of(main), model.getActiveObjectClasses());
		assertTrue(main.getEmbeddedObjects().isEmpty());
		assertEquals(null, model.findOptionsList("Sex"));
	}

	/** As the model tree's "New Agent" of a database table sets the wizard up (NewAOCForTableAction). */
	@Test
	void aPopulationBasedOnATableLoadsItsAgentsFromThatTable() throws ReflectiveOperationException {
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin();
		}
		HeadlessWizards.prepare();
		Model model = ModelFactory.createModel("Depot", "/models/depot", null);
		ActiveObjectClass main = model.getActiveObjectClasses().get(0);
		DatabaseTable trucks = new DatabaseTable();
		trucks.setName("trucks");
		DatabaseColumn capacity = new DatabaseColumn();
		capacity.setName("capacity");
		capacity.setType(new DatabaseColumnTypeSQL("INTEGER"));
		trucks.addModelElement(capacity);
		model.getDatabase().addModelElement(trucks);

		NewModelWizard wizard = new NewModelWizard(model, null);
		AgentCreationModel data = wizard.getModelData();
		data.creationMode.setValue(ModelType.POPULATION); // (a new mode clears the parameters)
		data.agentName.setValue("Truck");
		// Setting the table fills the parameters from its columns, as the last test shows, so
		// capacity becomes the type's one parameter.
		data.databaseTable.setValue(trucks);
		data.databaseChoice.setValue(DatabaseChoice.USE_EXISTING_TABLE);
		data.sourceKind.setValue(ElementKind.DATABASE_TABLE);
		data.basedOnTable.setValue(true);
		CompoundCommand command = new CompoundCommand("Create agent command");
		wizard.buildCommands().forEach(command::addCommand);
		MiremexWorkspace.getCommandStack().execute(command);

		ActiveObjectClass truck = wizard.getCreatedClass();
		assertSame(truck, model.getActiveObjectClasses().get(1));
		assertEquals(List.of("capacity"), truck.getParameters().stream().map(Parameter::getName).toList());
		EmbeddedObject population = main.getEmbeddedObjects().get(0);
		assertSame(truck, population.getAocReference().getElement());
		// Based on a table, the population loads its agents from the database, its query pointing
		// at the same trucks table.
		assertEquals(EmbeddedObjectInitializationType.LOAD_FROM_DATABASE, population.getInitializationType());
		assertSame(trucks, population.getInitializationDatabaseTableQuery().getTableReference().getElement());
	}

	/** A timestamp column's default as the model's database gives it, read in an editor outside GMT. */
	@Test
	void aTimestampDefaultOfATableColumnKeepsItsDateAndHour() throws ReflectiveOperationException {
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin();
		}
		HeadlessWizards.prepare();
		// The default zone is saved and put back in finally, since TimeZone.setDefault changes it
		// for the whole JVM and every later test.
		TimeZone zone = TimeZone.getDefault();
		// Tokyo is ahead of GMT, so reading the literal through GMT would shift its hour; the
		// expected code keeps the hour and minute as written.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			Model model = ModelFactory.createModel("Depot", "/models/depot", null);
			DatabaseTable trucks = new DatabaseTable();
			trucks.setName("trucks");
			DatabaseColumn arrival = new DatabaseColumn();
			arrival.setName("arrival");
			arrival.setType(new DatabaseColumnTypeSQL("TIMESTAMP"));
			arrival.setDefaultValue("TIMESTAMP'2024-01-02 08:30:00.000000'");
			trucks.addModelElement(arrival);
			model.getDatabase().addModelElement(trucks);

			// Only the model data is needed: setting its table alone fills the parameter rows,
			// with no commands run.
			AgentCreationModel data = new NewModelWizard(model, null).getModelData();
			data.databaseTable.setValue(trucks);

			// The month is counted from 0, so the literal's January gives 0, while day, hour and
			// minute stay as in the literal.
			assertEquals("toDate(2024, 0, 2, 8, 30, 0)", data.parameters.getValue().get(0).getDefaultValue());
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
