/*
 * Writes a small Vensim model to a temporary file, parses it with MDLParseJob and builds the
 * editor's model through the job's loader. It then checks what came across: the time settings, the
 * stock with its flows and drawn paths, equations rewritten as Java, the lookup, the sketch's
 * arrows, note and graph, and the import log. The job must run before its loader is asked for the
 * model, and the log is read from that same loader afterwards.
 */
package com.miremex.actions.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PlotExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.scale.ScaleTypeEnum;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.EquationStyleEnum;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.Severity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Imports a Vensim model the way the editor's import does: MDLParseJob reads the file, its loader
 * makes the model.
 */
class MDLParseJobTest {

	/**
	 * The input the import reads: equations with units and notes, a control section with the time
	 * bounds, then the sketch after its marker line and the graph footer. In a Java text block
	 * each \\ pair becomes one backslash and trailing spaces on a line are dropped, so both marker
	 * lines hold three backslashes. The positions asserted below come from the sketch lines here,
	 * so editing those lines changes the expectations.
	 */
	static final String MODEL = """
			{UTF-8}
			Population= INTEG (
				births-deaths,
					1000)
				~	people
				~	People living in the town.
				|

			births=
				Population*birth rate
				~	people/Year
				~		|

			deaths=
				Population/lifetime(Time)*crowding
				~	people/Year
				~		|

			crowding=
				IF THEN ELSE(Population>2000, (Population/2000)^2, 1)
				~	dmnl
				~	More deaths in a crowded town.
				|

			birth rate=
				0.03
				~	1/Year
				~		|

			lifetime(
				[(0,0)-(100,80)],(0,60),(50,70),(100,75))
				~	Year
				~		|

			********************************************************
				.Control
			********************************************************~
					Simulation Control Parameters
				|

			FINAL TIME  = 100
				~	Year
				~	The final time for the simulation.
				|

			INITIAL TIME  = 0
				~	Year
				~	The initial time for the simulation.
				|

			SAVEPER  = 
			        TIME STEP
				~	Year [0,?]
				~	The frequency with which output is stored.
				|

			TIME STEP  = 0.25
				~	Year [0,?]
				~	The time step for the simulation.
				|

			\\\\\\---/// Sketch information - do not modify anything except names
			V300  Do not put anything below this section - it will be ignored
			*View 1
			$192-192-192,0,Times New Roman|12||0-0-0|0-0-0|0-0-255|-1--1--1|-1--1--1|96,96,100,0
			10,1,Population,300,200,40,20,3,3,0,0,0,0,0,0
			12,2,48,120,200,10,8,0,3,0,0,-1,0,0,0
			1,3,5,1,4,0,0,22,0,0,0,-1--1--1,,1|(250,200)|
			1,4,5,2,100,0,0,22,0,0,0,-1--1--1,,1|(150,200)|
			11,5,48,200,200,6,8,34,3,0,0,1,0,0,0
			10,6,births,200,225,30,11,40,3,0,0,-1,0,0,0
			12,7,48,480,200,10,8,0,3,0,0,-1,0,0,0
			1,8,10,7,4,0,0,22,0,0,0,-1--1--1,,1|(450,200)|
			1,9,10,1,100,0,0,22,0,0,0,-1--1--1,,1|(370,200)|
			11,10,48,400,200,6,8,34,3,0,0,1,0,0,0
			10,11,deaths,400,225,30,11,40,3,0,0,-1,0,0,0
			10,12,birth rate,200,300,40,20,8,3,0,0,0,0,0,0
			1,13,12,6,0,0,43,0,0,64,0,-1--1--1,,1|(190,260)|
			1,14,1,6,0,0,43,0,0,0,0,-1--1--1,,1|(250,240)|
			1,15,1,11,0,0,45,0,0,0,0,-1--1--1,,1|(350,240)|
			12,16,0,300,100,80,20,8,135,0,0,-1,0,0,0
			Births follow the population
			12,17,Population Graph,600,300,100,60,3,188,0,0,0,0,0,0
			Graph
			///---\\\\\\
			:GRAPH Population Graph
			:TITLE Population of the town
			:SCALE
			:VAR Population
			:Y-MIN 0
			:Y-MAX 5000
			:VAR births
			:LINE-WIDTH 2
			:L<%^E!@
			9:Current
			""";

	/**
	 * JUnit makes a fresh directory for each test and injects it here; the .mdl input and the .alp
	 * target path both live in it.
	 */
	@TempDir
	Path dir;

	@Test
	void importsStocksFlowsAuxiliariesLookupAndSketch() throws Exception {
		Path file = dir.resolve("town.mdl");
		Files.writeString(file, MODEL, StandardCharsets.UTF_8);
		MDLParseJob job = new MDLParseJob(file.toString());
		// run parses the file first; the loader is used only after it, both to build the model
		// and, at the end, to read the import log.
		job.run(new NullProgressMonitor());
		OMModel model = job.getLoader().createMireMexModel(dir.resolve("town.alp").toString(), null, new NullProgressMonitor());

		assertEquals("town", model.getName());
		assertEquals(ModelTimeUnitEnum.Year, model.getModelTimeUnit());
		// Takes the first experiment and casts it, so the import must have made a simulation
		// experiment whose times come from INITIAL TIME and FINAL TIME and whose agent type is
		// Main.
		SimulationExperiment experiment = (SimulationExperiment) ((Model) model).getAllExperiments().iterator().next();
		assertEquals(0, experiment.getModelTimeProperties().getInitialTime());
		assertEquals(100, experiment.getModelTimeProperties().getFinalTime());
		ActiveObjectClass main = ModelUtilities.findByName(((Model) model).getActiveObjectClasses(), "Main");
		assertSame(main, experiment.getActiveObjectClass());

		// the stock and its two flows, drawn from a cloud into the stock and out of it to a cloud
		StockVariable population = main.getStockVariables().get(0);
		// INTEG's second argument, 1000, becomes the initial value, and the unit comes from the
		// first ~ field.
		assertEquals("1000", population.getInitialValue().getCode());
		assertEquals(EquationStyleEnum.classic, population.getEquationStyle());
		assertEquals("people", population.getUnit());
		assertEquals(300, population.getX());
		List<Flow> flows = main.getFlows();
		Flow births = ModelUtilities.findByName(flows, "births");
		Flow deaths = ModelUtilities.findByName(flows, "deaths");
		assertNull(births.getSource());
		assertSame(population, births.getTarget());
		assertSame(population, deaths.getSource());
		assertNull(deaths.getTarget());
		// The expected points repeat the x,y pairs of sketch entries 2, 5 and 1 for births and
		// entries 1, 10 and 7 for deaths.
		assertEquals("(120.0, 200.0) (200.0, 200.0) (300.0, 200.0)", points(births));
		assertEquals("(300.0, 200.0) (400.0, 200.0) (480.0, 200.0)", points(deaths));

		// equations as Java: names of the created elements, TIME, IF THEN ELSE, ^, a lookup call
		assertEquals("Population * birthRate", births.getFormula().getCode());
		// Time becomes time(), and the lookup lifetime is called like a method.
		assertEquals("Population / lifetime(time()) * crowding", deaths.getFormula().getCode());
		AuxVariable crowding = ModelUtilities.findByName(main.getAuxVariables(), "crowding");
		// IF THEN ELSE(c, a, b) becomes (c ? a : b), and x^2 becomes pow(x, 2) with the base
		// keeping its parentheses.
		assertEquals("(Population > 2000 ? pow((Population / 2000), 2) : 1)", crowding.getFormula().getCode());
		AuxVariable birthRate = ModelUtilities.findByName(main.getAuxVariables(), "birthRate");
		// A plain number makes a constant auxiliary whose value is kept as text; the unit 1/Year
		// gains spaces.
		assertTrue(birthRate.isConstant());
		assertEquals("0.03", birthRate.getValue().getCode());
		assertEquals("1 / Year", birthRate.getUnit());

		TableFunction lifetime = ModelUtilities.findFirstElement(main, "lifetime", TableFunction.class);
		// Only the lookup's points are kept, as doubles; the [(0,0)-(100,80)] range before them is
		// not among the values.
		assertEquals("[(0.0, 60.0), (50.0, 70.0), (100.0, 75.0)]", lifetime.getValues().toString());

		// the drawn arrows with their polarities, and the links the equations need besides, drawn
		// to shadows of crowding, which no view shows
		List<String> links = main.getChildren().stream().filter(Link.class::isInstance).map(Link.class::cast)
				.map(l -> l.getSource() + "->" + l.getTarget() + " " + l.getPolarity()).sorted().collect(Collectors.toList());
		// Sorting makes the check independent of creation order; drawn arrows keep their + or -
		// polarity, and both added links print null for it.
		assertEquals(List.of("Population->births +", "Population->deaths -", "Population->shadow null", "birthRate->births +",
				"shadow->deaths null"), links);
		Text note = ModelUtilities.findFirstElement(main, "text", Text.class);
		assertEquals("Births follow the population", note.getText());

		// the graph drawn on the sketch, with its series and scale from the footer
		TimePlot graph = ModelUtilities.findFirstElement(main, "PopulationGraph", TimePlot.class);
		// Y-MIN and Y-MAX in the footer give a fixed vertical scale, its upper bound kept as the
		// text 5000.
		assertEquals(200, graph.getWidth());
		assertEquals(ScaleTypeEnum.FIXED, graph.getVerScaleType());
		assertEquals("5000", graph.getVerScaleToExpression());
		assertEquals(List.of("Population", "births"), graph.getDatasetExpressions().stream()
				.map(e -> ((PlotExpression) e).getValueExpression()).collect(Collectors.toList()));
		// The :LINE-WIDTH after the second :VAR applies to that series, births, not to Population.
		assertEquals(2, ((PlotExpression) graph.getDatasetExpressions().get(1)).getLineWidth());
		// The footer's :TITLE becomes a second Text element, text1, separate from the note.
		assertEquals("Population of the town", ModelUtilities.findFirstElement(main, "text1", Text.class).getText());

		// the import log, every entry of the model: the renamed variable and graph, the graph's two
		// series, the added links, the elements no view shows (the lookup and crowding)
		List<ImportLogEntry> log = job.getLoader().getLastLog();
		// The list comparison fails on any extra, missing or reordered entry, so this pins exactly
		// five entries.
		assertEquals(List.of(Severity.INFO, Severity.INFO, Severity.INFO, Severity.INFO, Severity.NOTE),
				log.stream().map(ImportLogEntry::getSeverity).collect(Collectors.toList()));
		assertSame(birthRate, log.get(0).getElement());
		assertSame(graph, log.get(2).getElement());
		assertEquals("Name birth rate is changed to birthRate", log.get(0).getMessage());
		// The two links counted here are the ones to and from shadow in the list above.
		assertEquals("2 link(s) without graphical representation has been added automatically.", log.get(3).getMessage());
		// Compared by identity: every entry refers to the model object this import built.
		assertTrue(log.stream().allMatch(e -> e.getModel() == model));
	}

	/**
	 * Prints each point as (x, y) from preciseX and preciseY, joined by single spaces; three
	 * points give (120.0, 200.0) (200.0, 200.0) (300.0, 200.0). The cast expects a GPointList.
	 */
	private static String points(Flow flow) {
		GPointList<?> points = (GPointList<?>) flow.getPointList();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < points.size(); i++) {
			text.append(i > 0 ? " " : "").append('(').append(points.getPoint(i).preciseX()).append(", ").append(points.getPoint(i).preciseY()).append(')');
		}
		return text.toString();
	}
}
