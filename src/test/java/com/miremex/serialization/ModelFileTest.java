/*
 * Writes models to .alp files in a temporary folder with ObjectModelSerializerImpl and reads them
 * back. It checks that settings, ids, children, references, connections, units and values an
 * element holds all survive the round trip. Most tests go through writtenAndRead, which writes
 * with a fresh serializer and reads with the one the test passed in. That serializer's log and
 * version therefore describe the read alone, and each test asserts the log is empty. Other tests
 * split a file into a content folder and join it back, build and run a model that was read back,
 * and give a file of another format to check the exception thrown. Read-back elements are found by
 * their index in getChildren, so the order in which a test adds elements fixes where it looks for
 * them.
 */
package com.miremex.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.experiment.ConditionBase;
import com.miremex.objectmodel.elements.experiment.optimization.Constraint;
import com.miremex.objectmodel.elements.experiment.optimization.ConstraintTypeEnum;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperimentParamValue;
import com.miremex.objectmodel.elements.experiment.optimization.Requirement;
import com.miremex.objectmodel.elements.experiment.optimization.RequirementTypeEnum;
import com.miremex.objectmodel.elements.experiment.paramvariation.FreeformParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationExperiment;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DataSequenceExpression;
import com.miremex.objectmodel.elements.graphical.schedule.Interval;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.BehindTheGate;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.event.EventTimeoutModeEnum;
import com.miremex.objectmodel.elements.graphical.event.RecurringEventProperties;
import com.miremex.ui.GeneratedSourcesCompileTest;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.agents.NetworkTypeEnum;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.ReferenceUtil;
import com.miremex.objectmodel.elements.experiment.ExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.serialization.splitalp.AlpSplitUtils;
import com.miremex.serialization.splitalp.JoinAlp;
import com.miremex.serialization.splitalp.SplitAlp;

class ModelFileTest {

	@Test
	void aModelSavedToAnAlpFileIsReadBackEqual(@TempDir Path folder) throws Exception {
		// The product edition is set on the class before any write or read, and the
		// isLastReadConsistentWithEdition assertion below depends on it.
		ObjectModelSerializerImpl.setProduct(Product.Professional);
		Model model = new Model();
		model.setName("Factory");
		model.setJavaPackageName("factory");
		model.setModelTimeUnit(ModelTimeUnitEnum.Hour);
		model.setFixedTimeStep(0.25);
		// A two-character separator is set so that reading back "\r\n" shows the value was stored
		// in the file.
		model.setLineSeparator("\r\n");
		ActiveObjectClass main = new ActiveObjectClass();
		main.setName("Main");
		main.setGeneric(true);
		main.getEnvironmentProperties().setNetworkType(NetworkTypeEnum.SMALL_WORLD);
		main.getEnvironmentProperties().setWidthCode("400");
		main.getEnvironmentProperties().setRowsCountCode("rows");
		model.addModelElement(main);
		PlainVariable x = new PlainVariable();
		x.setName("x");
		x.setConstant(true);
		main.addModelElement(x);
		SimulationExperiment simulation = new SimulationExperiment();
		simulation.setName("Simulation");
		simulation.getModelTimeProperties().setStopOption(StopOptionsEnum.STOP_AT_DATE);
		// The final date is given as a millisecond count, and comparing whole Date objects after
		// reading shows that the milliseconds are kept.
		simulation.getModelTimeProperties().setFinalDate(new java.util.Date(1_700_000_000_000L));
		model.addModelElement(simulation);

		Path file = folder.resolve("Factory.alp");
		// This serializer only reads; writtenAndRead writes with a separate one, so the log and
		// version checked below come from the read.
		ObjectModelSerializerImpl serializer = new ObjectModelSerializerImpl("8.0.4.1", 0L);
		Model read = writtenAndRead(model, file, serializer);
		assertTrue(Files.readString(file).contains("AlpVersion=\"8.0.4\""));
		// The log contents are the failure message, so a failure shows what the read complained
		// about.
		assertTrue(serializer.getLog().isEmpty(), serializer.getLog().toString());
		assertTrue(serializer.isLastReadConsistentWithEdition());
		assertEquals("8.0.4.1", serializer.getAlpMireMexVersion().toString());
		assertEquals("factory", read.getJavaPackageName());
		assertEquals(model.getModelTimeUnit(), read.getModelTimeUnit());
		assertEquals(0.25, read.getFixedTimeStep());
		assertEquals("\r\n", read.getLineSeparator());
		assertEquals(1, read.getActiveObjectClasses().size());
		ActiveObjectClass readMain = read.getActiveObjectClasses().get(0);
		assertEquals("Main", readMain.getName());
		// Ids are kept in the file and restored, so the read Main has the same id as the one
		// written.
		assertEquals(main.getId(), readMain.getId());
		assertTrue(readMain.isGeneric());
		assertEquals(NetworkTypeEnum.SMALL_WORLD, readMain.getEnvironmentProperties().getNetworkType());
		assertEquals("400", readMain.getEnvironmentProperties().getWidthCode());
		assertEquals("rows", readMain.getEnvironmentProperties().getRowsCountCode());
		assertEquals(1, readMain.getPlainVariables().size());
		PlainVariable readX = readMain.getPlainVariables().get(0);
		assertEquals("x", readX.getName());
		assertTrue(readX.isConstant());
		// The parent link is rebuilt on read, so the variable points at the read Main, not the
		// original.
		assertEquals(readMain, readX.getParent());
		// The experiment was added after Main, so it is the model's last child.
		ExperimentModelTimeProperties readTime = ((SimulationExperiment) read.getChildren().get(read.getChildren().size() - 1)).getModelTimeProperties();
		assertEquals(StopOptionsEnum.STOP_AT_DATE, readTime.getStopOption());
		assertEquals(new java.util.Date(1_700_000_000_000L), readTime.getFinalDate());
	}

	@Test
	void equationsConnectionEndsReferencesAndValueElementsAreReadBack(@TempDir Path folder) throws Exception {
		Model model = new Model();
		model.setJavaPackageName("tank");
		ActiveObjectClass main = new ActiveObjectClass();
		main.setName("Main");
		model.addModelElement(main);
		StockVariable stock = new StockVariable();
		stock.setName("water");
		stock.setInitialValue(new CodeValue("100"));
		AuxVariable rate = new AuxVariable();
		rate.setName("rate");
		rate.setFormula(new CodeValue("0.1"));
		Flow inflow = new Flow();
		inflow.setName("inflow");
		inflow.setFormula(new CodeValue("rate * water"));
		// Only the target end is set; the source stays null, which the read-back check with
		// assertNull relies on.
		inflow.setTarget(stock);
		com.miremex.objectmodel.elements.geometry.GPointList<?> path = new com.miremex.objectmodel.elements.geometry.GPointList<>();
		// The flow's path runs from (0, 10) to (40, 10), and after reading it is compared with the
		// original point list by equality.
		path.addPoint(0, 10);
		path.addPoint(40, 10);
		inflow.setPointList(path);
		Link link = new Link();
		link.setSource(rate);
		link.setTarget(inflow);
		// The add order gives the child indexes used after reading: stock 0, rate 1, inflow 2,
		// link 3, then the two embedded objects 4 and 5.
		for (AbstractModelElement e : new AbstractModelElement[] { stock, rate, inflow, link }) {
			main.addModelElement(e);
		}
		ActiveObjectClass truck = new ActiveObjectClass();
		truck.setName("Truck");
		model.addModelElement(truck);
		// One embedded object refers to Truck in this model and the other refers to a class only
		// by package and name. After reading, the first resolves to the read Truck and the second
		// keeps only its names.
		main.addModelElement(new EmbeddedObject(new ClassReference<>(truck)));
		main.addModelElement(new EmbeddedObject(new ClassReference<>("com.miremex.libraries.processmodeling", "Queue")));
		DatabaseGroup group = new DatabaseGroup();
		// The group is added to the database before the table that points at it with setGroup.
		model.getDatabase().addModelElement(group);
		DatabaseTable levels = new DatabaseTable();
		levels.setName("levels");
		levels.setGroup(group);
		DatabaseColumn level = new DatabaseColumn();
		level.setName("level");
		level.setType(new DatabaseColumnTypeSQL("DOUBLE"));
		levels.addModelElement(level);
		model.getDatabase().addModelElement(levels);
		// The raw list mixes a reference to the levels table in this model with an item reference
		// given only by names. Read back, the first resolves to the read table and the second
		// keeps the name "orders".
		@SuppressWarnings({ "rawtypes", "unchecked" })
		java.util.List exported = java.util.List.of(ReferenceUtil.createReference(levels),
				new com.miremex.objectmodel.elements.references.ItemReference<>("depot", "Main", "orders"));
		model.getDatabase().setExportedTablesReferences(exported);
		model.getFrame().setWidth(800);
		model.getDatabase().setInputDataSources(new String[] { "orders.xlsx", "stock.xlsx" });
		com.miremex.objectmodel.elements.graphical.connectivity.Database source = new com.miremex.objectmodel.elements.graphical.connectivity.Database();
		source.setFileName("levels.xlsx");
		// The import settings name the table by package "tank" and name "levels", carry the file
		// connection, set the external name "Levels" and turn auto import on. Each part is checked
		// separately after reading.
		model.getDatabase().getImportSettings().add(new com.miremex.objectmodel.elements.database.ImportSettings(
				new ClassReference<>("tank", "levels"), source, "Levels", true));

		Path file = folder.resolve("Tank.alp");
		ObjectModelSerializerImpl serializer = new ObjectModelSerializerImpl("8.0.4.1", 0L);
		Model read = writtenAndRead(model, file, serializer);
		assertTrue(serializer.getLog().isEmpty(), serializer.getLog().toString());
		java.util.List<AbstractModelElement> elements = read.getActiveObjectClasses().get(0).getChildren();
		StockVariable readStock = (StockVariable) elements.get(0);
		Flow readFlow = (Flow) elements.get(2);
		Link readLink = (Link) elements.get(3);
		assertEquals(new CodeValue("100"), readStock.getInitialValue());
		assertEquals(new CodeValue("0.1"), ((AuxVariable) elements.get(1)).getFormula());
		assertEquals(new CodeValue("rate * water"), readFlow.getFormula());
		// assertSame shows that the connection end resolves to the read stock itself, not to a
		// copy.
		assertSame(readStock, readFlow.getTarget());
		assertEquals(inflow.getPointList(), readFlow.getPointList());
		assertNull(readFlow.getSource());
		assertSame(elements.get(1), readLink.getSource());
		assertSame(readFlow, readLink.getTarget());
		// Both ends' connection lists are rebuilt from the link's source and target, so the link
		// shows up on rate and on the flow.
		assertTrue(readFlow.getIncomingConnections().contains(readLink));
		assertTrue(elements.get(1).getOutgoingConnections().contains(readLink));
		DatabaseTable readLevels = read.getDatabase().getTables().get(0);
		assertSame(read.getDatabase().getGroups().get(0), readLevels.getGroup());
		assertEquals("DOUBLE", readLevels.getColumns().get(0).getType().getSQLType());
		assertSame(readLevels, read.getDatabase().getExportedTablesReferences().get(0).getElement());
		assertEquals("orders", read.getDatabase().getExportedTablesReferences().get(1).getElementName());
		assertEquals(800, read.getFrame().getWidth());
		// The array is wrapped in a list because arrays do not compare by contents.
		assertEquals(java.util.List.of("orders.xlsx", "stock.xlsx"), java.util.List.of(read.getDatabase().getInputDataSources()));
		com.miremex.objectmodel.elements.database.OMImportSettings readImport = read.getDatabase().getImportSettings().get(0);
		assertEquals("Levels", readImport.getExternalTableName());
		assertTrue(readImport.isAutoImport());
		assertEquals("levels", readImport.getTableReference().getElementName());
		assertEquals("levels.xlsx", readImport.getConnectionProperties().getFileName());
		// The embedded object at index 4 resolves to Truck, the second agent type in the read
		// model.
		assertSame(read.getActiveObjectClasses().get(1), ((EmbeddedObject) elements.get(4)).getAocReference().getElement());
		ClassReference<?> queue = ((EmbeddedObject) elements.get(5)).getAocReference();
		assertEquals("Queue", queue.getElementName());
		assertEquals("com.miremex.libraries.processmodeling", queue.getPackageReference().getElementName());
	}

	@Test
	void aSplitModelIsJoinedBackToTheModelItWasSplitFrom(@TempDir Path folder) throws Exception {
		Model model = new Model();
		model.setJavaPackageName("split");
		for (String name : new String[] { "Main", "Truck" }) {
			ActiveObjectClass agent = new ActiveObjectClass();
			agent.setName(name);
			model.addModelElement(agent);
		}
		Path file = folder.resolve("Split.alp");
		// The model is written directly, not through writtenAndRead, because the file has to be
		// split before it is read.
		try (OutputStream os = new FileOutputStream(file.toFile())) {
			new ObjectModelSerializerImpl("8.0.4.1", 0L).write(model, os);
		}

		// The split is done in place, with the same path as source and destination, so the .alp
		// file itself becomes the split form.
		SplitAlp.split(file.toString(), file.toString());
		assertTrue(AlpSplitUtils.isAlpSplit(file.toFile()));
		// The content folder next to the file holds one entry per child of the model.
		assertEquals(model.getChildren().size(), Files.list(folder.resolve("_alp_content")).count());
		// Truck's content has moved to the content folder, so its name no longer appears in the
		// main file.
		assertTrue(!Files.readString(file).contains("Truck"));

		// The join goes to a separate file and is read from there, leaving the split file
		// untouched.
		Path joined = folder.resolve("Split.tmp.alp");
		JoinAlp.join(file.toString(), joined.toString());
		Model read;
		try (InputStream is = new FileInputStream(joined.toFile())) {
			read = new ObjectModelSerializerImpl("8.0.4.1", 0L).read(is, "Split", joined.toString());
		}
		assertEquals("split", read.getJavaPackageName());
		assertEquals(model.getChildren().size(), read.getChildren().size());
		assertEquals("Main", read.getActiveObjectClasses().get(0).getName());
		assertEquals("Truck", read.getActiveObjectClasses().get(1).getName());
	}

	@Test
	void parameterValuesOfAPopulationAndOfAnExperimentAreReadBack(@TempDir Path folder) throws Exception {
		Model model = new Model();
		model.setJavaPackageName("depot");
		ActiveObjectClass main = new ActiveObjectClass();
		main.setName("Main");
		ActiveObjectClass truck = new ActiveObjectClass();
		truck.setName("Truck");
		for (ActiveObjectClass agent : new ActiveObjectClass[] { main, truck }) {
			model.addModelElement(agent);
		}
		// Each agent type gets its parameter before the embedded objects are made, and get(0) on
		// the param values below expects an entry for cargo by then.
		main.addModelElement(parameter("n"));
		truck.addModelElement(parameter("cargo"));
		EmbeddedObject trucks = new EmbeddedObject(new ClassReference<>(truck));
		trucks.setName("trucks");
		trucks.setReplicatedFlag(true);
		main.addModelElement(trucks);
		// The value is set after trucks is added to Main, and "index + 2" is kept as code and
		// compared as a CodeValue.
		trucks.getParamValues().get(0).setValue(new CodeValue("index + 2"));
		EmbeddedObject spare = new EmbeddedObject(new ClassReference<>(truck));
		spare.setName("spare");
		// spare's values are given as name/value pairs instead of through getParamValues, and they
		// come back the same way, with the name and value checked.
		spare.setParamNameValues(java.util.List.of(new com.miremex.objectmodel.elements.ParamNameValue("cargo", new CodeValue("7"), null)));
		main.addModelElement(spare); // as the new agent wizard gives the values
		SimulationExperiment simulation = new SimulationExperiment();
		simulation.setName("Simulation");
		// The experiment is bound to Main, so its first param value is for n; that value is set
		// once the experiment is in the model.
		simulation.setActiveObjectClass(main);
		model.addModelElement(simulation);
		simulation.getParamValues().get(0).setValue(new CodeValue("4"));

		ObjectModelSerializerImpl serializer = new ObjectModelSerializerImpl("8.0.4.1", 0L);
		Model read = writtenAndRead(model, folder.resolve("Depot.alp"), serializer);
		assertTrue(serializer.getLog().isEmpty(), serializer.getLog().toString());
		// Main's children are n at 0, trucks at 1 and spare at 2, in the order they were added.
		EmbeddedObject readTrucks = (EmbeddedObject) read.getActiveObjectClasses().get(0).getChildren().get(1);
		assertEquals(new CodeValue("index + 2"), readTrucks.getParamValues().get(0).getValue());
		com.miremex.objectmodel.elements.OMParamNameValue readSpare = ((EmbeddedObject) read.getActiveObjectClasses().get(0).getChildren().get(2)).getParamNameValues().get(0);
		assertEquals("cargo", readSpare.getName());
		assertEquals(new CodeValue("7"), readSpare.getValue());
		// The simulation was added last, after both agent types, so it is the model's last child.
		SimulationExperiment readSimulation = (SimulationExperiment) read.getChildren().get(read.getChildren().size() - 1);
		assertEquals(new CodeValue("4"), readSimulation.getParamValues().get(0).getValue());
	}

	/**
	 * @return the model written to the file and read back by the serializer
	 */
	private static Model writtenAndRead(Model model, Path file, ObjectModelSerializerImpl serializer) throws java.io.IOException {
		// A new serializer does the writing, so nothing from the write reaches the log or version
		// of the serializer passed in for reading.
		try (OutputStream os = new FileOutputStream(file.toFile())) {
			new ObjectModelSerializerImpl("8.0.4.1", 0L).write(model, os);
		}
		try (InputStream is = new FileInputStream(file.toFile())) {
			// The model name is the file name without ".alp"; for example "Factory.alp" gives
			// "Factory".
			return serializer.read(is, file.getFileName().toString().replace(".alp", ""), file.toString());
		}
	}

	/**
	 * Makes a parameter with only its name set, to be added to an agent type.
	 */
	private static com.miremex.objectmodel.elements.graphical.variables.Parameter parameter(String name) {
		com.miremex.objectmodel.elements.graphical.variables.Parameter parameter = new com.miremex.objectmodel.elements.graphical.variables.Parameter();
		parameter.setName(name);
		return parameter;
	}

	/**
	 * The code values kept in an element's parts come back with their units: each event's first
	 * occurrence and period (a customer's event every second, Main's at 1 s and every 2 s), an agent
	 * type's data sets update period and its dimensions. The model read back builds and runs with the
	 * events firing as saved.
	 */
	@Test
	void codeValuesOfAnElementsPartsAreReadBackAndTheModelRuns(@TempDir Path folder) throws Exception {
		ActiveObjectClass main = GeneratedSourcesCompileTest.mainOf("Shop", "shop");
		ActiveObjectClass customer = new ActiveObjectClass();
		customer.setName("Customer");
		main.getModel().addModelElement(customer);
		// The update period is 3 minutes and the length is 2 meters, so the check after reading
		// covers both the code and a unit other than seconds.
		customer.getDatasetsUpdateTimeProperties().setRecurrenceCode(new CodeUnitValue<>("3", TimeUnits.MINUTE));
		customer.getDimensionProperties().setLength(new CodeUnitValue<>("2", LengthUnits.METER));
		// waited starts at 1 s and repeats every 1 s, so in a run to time 5 it fires at 1, 2, 3, 4
		// and 5 and each customer counts 5.
		cyclicEvent(customer, "waited", "1");
		// tallied repeats every 2 s, but its first firing is moved to 1 s, so it fires at 1, 3 and
		// 5 and counts 3.
		cyclicEvent(main, "tallied", "2").setOccurrenceTimeCode(new CodeUnitValue<>("1", TimeUnits.SECOND));
		EmbeddedObject customers = new EmbeddedObject(new ClassReference<>(customer));
		customers.setName("customers");
		customers.setReplicatedFlag(true);
		// Two customers are made, and the loop after the run checks the counter of each.
		customers.setReplicationCode(new CodeValue("2"));
		main.addModelElement(customers);

		ObjectModelSerializerImpl serializer = new ObjectModelSerializerImpl("8.0.4.1", 0L);
		Model read = writtenAndRead(main.getModel(), folder.resolve("Shop.alp"), serializer);
		assertTrue(serializer.getLog().isEmpty(), serializer.getLog().toString());
		ActiveObjectClass readMain = read.getActiveObjectClasses().get(0);
		ActiveObjectClass readCustomer = read.getActiveObjectClasses().get(1);
		// Main has only the one event, so the first Event among its children is tallied's.
		RecurringEventProperties tally = readMain.getChildren().stream().filter(Event.class::isInstance).map(e -> ((Event) e).getTimeoutEventProperties())
				.findFirst().orElseThrow();
		assertEquals("1", tally.getOccurrenceTimeCode().getCode());
		assertEquals(TimeUnits.SECOND, tally.getOccurrenceTimeCode().getUnit());
		assertEquals("2", tally.getRecurrenceCode().getCode());
		assertEquals("3", readCustomer.getDatasetsUpdateTimeProperties().getRecurrenceCode().getCode());
		assertEquals(TimeUnits.MINUTE, readCustomer.getDatasetsUpdateTimeProperties().getRecurrenceCode().getUnit());
		assertEquals(LengthUnits.METER, readCustomer.getDimensionProperties().getLength().getUnit());
		assertEquals("2", readCustomer.getDimensionProperties().getLength().getCode());

		// The run goes to time 5; the counts of 3 and 5 expected below follow from the firing
		// times set above, so they show the read units and codes took effect.
		GeneratedSourcesCompileTest.runGenerated(readMain, 5, folder, (engine, root) -> {
			BehindTheGate.run(engine, root);
			assertEquals(3, root.getClass().getField("tallied").getInt(root));
			// The generated classes exist only at run time, so the counters are read through
			// reflection by field name.
			for (Agent member : (AgentList<?>) root.getClass().getField("customers").get(root)) {
				assertEquals(5, member.getClass().getField("waited").getInt(member));
			}
		});
	}

	/**
	 * A cyclic event of the agent type every period seconds from then on, counting in a variable.
	 *
	 * @return its timing
	 */
	private static RecurringEventProperties cyclicEvent(ActiveObjectClass owner, String counter, String period) {
		PlainVariable count = new PlainVariable();
		count.setName(counter);
		count.setType("int");
		owner.addModelElement(count);
		Event event = new Event();
		event.setName("on" + counter);
		event.setMode(EventTimeoutModeEnum.cyclic);
		// The first firing and the period are both set to the period, and a caller can overwrite
		// the first one through the returned properties, as done for tallied.
		event.getTimeoutEventProperties().setOccurrenceTimeCode(new CodeUnitValue<>(period, TimeUnits.SECOND));
		event.getTimeoutEventProperties().setRecurrenceCode(new CodeUnitValue<>(period, TimeUnits.SECOND));
		// Each firing adds one to the counter variable declared above, which the run checks read.
		event.setAction(counter + "++;");
		owner.addModelElement(event);
		return event.getTimeoutEventProperties();
	}

	/**
	 * What an element holds for good without a setter comes back: a function's arguments (and its
	 * missing return modificator: it returns a value), a chart's data, a schedule's intervals, a
	 * network's nodes and paths (with a path's width), the run configuration's final time (a part
	 * of a part), an optimization's constraints, requirements, stop conditions and parameter
	 * ranges, and a parameter variation's values, each kept for the parameter it was given to.
	 */
	@Test
	void listsMapsAndValuesAnElementHoldsAreReadBack(@TempDir Path folder) throws Exception {
		ActiveObjectClass main = GeneratedSourcesCompileTest.mainOf("Search", "search");
		// The final time sits in the model time properties of the run configuration, which is
		// itself part of the model.
		main.getModel().getRunConfiguration().getModelTimeProperties().setFinalTime(7);
		com.miremex.objectmodel.elements.graphical.variables.Parameter x = parameter("x");
		main.addModelElement(x);
		Function square = new Function();
		square.setName("square");
		square.setReturnModificator(null);
		// The argument is added through the list the getter returns, since the function has no
		// setter for its arguments.
		square.getArguments().add(new MethodArgument("v", "double"));
		main.addModelElement(square);
		TimePlot plot = new TimePlot();
		// The color 0xff0000 is passed as an int and compared as the same int after reading.
		plot.getDatasetExpressions().add(new DataSequenceExpression("x", null, "x", 0xff0000));
		main.addModelElement(plot);
		Schedule shifts = new Schedule();
		// The interval covers 0 to 3,600,000 with value "2", and its toString after reading is
		// expected to be "0-3600000 2".
		shifts.getIntervals().add(new Interval(0, 3_600_000, "2"));
		main.addModelElement(shifts);
		Network roads = new Network();
		PointNode gate = new PointNode();
		com.miremex.objectmodel.elements.graphical.markup.Path lane = new com.miremex.objectmodel.elements.graphical.markup.Path();
		lane.setSource(gate);
		lane.setWidth(new UnitValue<>(4.0, LengthUnits.METER));
		// gate becomes the network's child 0 and lane child 1; after reading, lane's source must
		// be the read gate itself.
		roads.getChildren().addAll(List.of(gate, lane));
		main.addModelElement(roads);
		OptimizationExperiment optimization = new OptimizationExperiment();
		main.getModel().addModelElement(optimization);
		optimization.getConstraints().add(new Constraint(true, "x", ConstraintTypeEnum.MORE_OR_EQUAL, 3));
		optimization.getRequirements().add(new Requirement(false, "x", RequirementTypeEnum.LESS_OR_EQUAL, 4));
		optimization.getModelTimeProperties().getAdditionalStopConditions().add(new ConditionBase(true, "x > 2"));
		OptimizationExperimentParamValue range = new OptimizationExperimentParamValue();
		range.setMax(new CodeValue("9"));
		// The range's parent is set by hand before it is stored under x.
		range.setParent(optimization);
		// The range is keyed by the parameter x, and after reading the stored value's parameter
		// must be the read x at Main's index 0.
		optimization.getParameterValuesStore().getParametersAndValues().put(x, range);
		ParamVariationExperiment variation = new ParamVariationExperiment();
		main.getModel().addModelElement(variation);
		FreeformParamValue freeform = new FreeformParamValue(variation, x);
		freeform.setExpression(new CodeValue("uniform(1, 2)"));
		// The freeform value is stored under x, and after reading it is looked up with the read
		// parameter, so the key has to resolve to the read x.
		variation.getFreeformParamValues().getParametersAndValues().put(x, freeform);

		ObjectModelSerializerImpl serializer = new ObjectModelSerializerImpl("8.0.4.1", 0L);
		Model read = writtenAndRead(main.getModel(), folder.resolve("Search.alp"), serializer);
		assertTrue(serializer.getLog().isEmpty(), serializer.getLog().toString());
		// Main's children are x 0, square 1, plot 2, shifts 3 and roads 4, in the order they were
		// added.
		List<AbstractModelElement> readMain = read.getActiveObjectClasses().get(0).getChildren();
		Function readSquare = (Function) readMain.get(1);
		assertNull(readSquare.getReturnModificator());
		assertEquals("v double", readSquare.getArguments().get(0).getName() + " " + readSquare.getArguments().get(0).getType());
		assertEquals(0xff0000, ((TimePlot) readMain.get(2)).getDatasetExpressions().get(0).getColor());
		assertEquals("0-3600000 2", ((Schedule) readMain.get(3)).getIntervals().get(0).toString());
		List<OMAbstractModelElement> readRoads = ((Network) readMain.get(4)).getChildren();
		com.miremex.objectmodel.elements.graphical.markup.Path readLane = (com.miremex.objectmodel.elements.graphical.markup.Path) readRoads.get(1);
		assertSame(readRoads.get(0), readLane.getSource());
		assertEquals("4.0 METER", readLane.getWidth().getValue() + " " + readLane.getWidth().getUnit());
		assertEquals(7, read.getRunConfiguration().getModelTimeProperties().getFinalTime());
		// The optimization and then the variation were added last, so they are the second-to-last
		// and the last children.
		OptimizationExperiment readOptimization = (OptimizationExperiment) read.getChildren().get(read.getChildren().size() - 2);
		// The bound 3 is given as a number and formatted as a double, which gives "x >= 3.0".
		assertEquals("x >= 3.0", readOptimization.getConstraints().get(0).format());
		assertEquals(RequirementTypeEnum.LESS_OR_EQUAL, readOptimization.getRequirements().get(0).getType());
		assertEquals("x > 2", readOptimization.getModelTimeProperties().getAdditionalStopConditions().get(0).getExpression());
		assertSame(readMain.get(0), readOptimization.getParameterValuesStore().getParametersAndValues().values().iterator().next().getParameter());
		ParamVariationExperiment readVariation = (ParamVariationExperiment) read.getChildren().get(read.getChildren().size() - 1);
		FreeformParamValue readFreeform = readVariation.getFreeformParamValues().getParameterValue((com.miremex.objectmodel.elements.graphical.variables.Parameter) readMain.get(0));
		assertEquals("uniform(1, 2)", readFreeform.getExpression().getCode());
		assertSame(readMain.get(0), readFreeform.getParameter());
	}

	/** A level's label, moved from its place, is read back where it was moved. */
	@Test
	void aLevelsMovedLabelIsReadBack(@TempDir Path folder) throws Exception {
		ActiveObjectClass main = GeneratedSourcesCompileTest.mainOf("Hall", "hall");
		Level level = new Level();
		level.getLabel().setX(5);
		level.getLabel().setY(-7);
		main.addModelElement(level);

		ObjectModelSerializerImpl serializer = new ObjectModelSerializerImpl("8.0.4.1", 0L);
		Model read = writtenAndRead(main.getModel(), folder.resolve("Hall.alp"), serializer);
		assertTrue(serializer.getLog().isEmpty(), serializer.getLog().toString());
		Level readLevel = (Level) read.getActiveObjectClasses().get(0).getChildren().get(0);
		// The label's coordinates come back as doubles, so 5 and -7 read "5.0 -7.0".
		assertEquals("5.0 -7.0", readLevel.getLabel().getX() + " " + readLevel.getLabel().getY());
	}

	/** A rectangular wall's width, height and rotation are read back. */
	@Test
	void aRectangularWallsSizeAndRotationAreReadBack(@TempDir Path folder) throws Exception {
		ActiveObjectClass main = GeneratedSourcesCompileTest.mainOf("Hall", "hall");
		RectangleWall wall = new RectangleWall();
		wall.setWidth(40);
		wall.setHeight(20);
		wall.setRotation(0.5);
		main.addModelElement(wall);

		ObjectModelSerializerImpl serializer = new ObjectModelSerializerImpl("8.0.4.1", 0L);
		Model read = writtenAndRead(main.getModel(), folder.resolve("Hall.alp"), serializer);
		assertTrue(serializer.getLog().isEmpty(), serializer.getLog().toString());
		RectangleWall readWall = (RectangleWall) read.getActiveObjectClasses().get(0).getChildren().get(0);
		// The width, height and rotation come back as doubles, so 40, 20 and 0.5 read "40.0 20.0
		// 0.5".
		assertEquals("40.0 20.0 0.5", readWall.getWidth() + " " + readWall.getHeight() + " " + readWall.getRotation());
	}

	@Test
	void aFileOfAnotherFormatIsLeftToTheOldLoader() {
		// The stream is an XML document whose root is ActiveObjectModel, and it is given straight
		// to read.
		InputStream other = new ByteArrayInputStream("<ActiveObjectModel/>".getBytes(StandardCharsets.UTF_8));
		SerializationException e = assertThrows(SerializationException.class,
				() -> new ObjectModelSerializerImpl("8.0.4.1", 0L).read(other, "Old", "Old.alp"));
		// The exception's type is expected to be 1 for this input, and no AlpVersion is taken from
		// such a file.
		assertEquals(1, e.getType());
		assertNull(e.getAlpVersion());
	}
}
