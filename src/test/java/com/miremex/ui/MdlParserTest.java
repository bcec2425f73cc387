/*
 * Feeds MdlParser an .mdl model text and checks the ModelSketch it builds: equations first, then a
 * control group, then a sketch between the backslash and slash markers, and a footer after it.
 * Each equation becomes an ElementLink spacer whose source is the parsed definition, whose label
 * is the comment, and whose target holds the units and the optional bracketed range. Parse errors
 * and unknown sketch objects go to the ImportLogList instead of aborting, so a broken equation is
 * skipped and the rest still imports. A second test writes the sketch out and parses it again to
 * check that the text stays the same.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.serialization.imports.ImportLogEntry;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MdlParserTest {

	/**
	 * Covers each construct once: a subscript range, a subscripted INTEG stock, flows, a constant
	 * with a unit range, a lookup, one equation that cannot parse and two control variables; the
	 * letters ö and ü check that the UTF-8 header is honoured, and the sketch holds one line of
	 * kind 30.
	 */
	static final String MODEL = """
			{UTF-8}
			Region:
				North, South
				~
				~		Where people live, from Malmö to Zürich.
				|

			Population[Region]= INTEG (
				births[Region]-deaths[Region],
					1000, 2000)
				~	people
				~	People living in the region, don't double count.
				|

			births[Region]=
				Population[Region]*birth rate
				~	people/Year
				~		|

			deaths[Region]=
				Population[Region]/lifetime(Time)
				~	people/Year [0,?]
				~		|

			birth rate=
				0.03
				~	1/Year [0,0.1,0.005]
				~		|

			lifetime(
				[(0,0)-(100,80)],(0,60),(50,70),(100,75))
				~	Year
				~		|

			broken = (1 +
				~	dmnl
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

			TIME STEP  = 0.25
				~	Year [0,?]
				~	The time step for the simulation.
				~	:SUPPLEMENTARY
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
			10,7,birth rate,200,300,40,20,8,3,0,0,0,0,0,0
			1,8,7,6,0,0,43,0,0,64,0,-1--1--1,,1|(190,260)|
			30,9,0,10,10,10,10,0,0,0,0,0,0,0,0
			12,10,0,400,100,80,20,8,135,0,0,-1,0,0,0
			Births follow the population
			///---\\\\\\
			:L<%^E!@
			9:Current
			""";

	@TempDir
	Path dir;

	@Test
	void importsEquationsSketchAndLog() throws IOException {
		Path file = dir.resolve("population.mdl");
		Files.writeString(file, MODEL, StandardCharsets.UTF_8);
		ImportLogList log = new ImportLogList();
		ModelSketch sketch = new MdlParser(log).read(file);

		// Spacers come back in file order, and the index-based checks below depend on it.
		List<ElementLink> equations = new ArrayList<>();
		for (SpacerElement spacer : sketch.getSpacers()) {
			equations.add((ElementLink) spacer);
		}
		// Eight, not nine: the broken equation is left out, leaving Region, Population, births,
		// deaths, birth rate, lifetime, FINAL TIME and TIME STEP.
		assertEquals(8, equations.size());

		// subscript range
		DimensionDefinition region = assertInstanceOf(DimensionDefinition.class, equations.get(0).getSource());
		assertEquals("Region", region.getName());
		List<String> items = new ArrayList<>();
		region.forEach(items::add);
		assertEquals(List.of("North", "South"), items);
		assertEquals("Where people live, from Malmö to Zürich.", equations.get(0).getLabel());

		// stock: INTEG(rate, initial) over a subscript
		VariableNode population = assertInstanceOf(VariableNode.class, equations.get(1).getSource());
		assertEquals("Population", population.getName());
		assertTrue(population.isArray());
		assertEquals("Region", population.getDimensions().get(0).getText());
		// INTEG stays a function call with three arguments (the net flow and the two values 1000
		// and 2000) instead of being split into a rate and an initial value.
		StringNode integ = assertInstanceOf(StringNode.class, population.getInitialValue());
		assertEquals("INTEG", integ.getName());
		assertEquals(3, integ.getArguments().size());
		BinaryOperatorExpression netFlow = assertInstanceOf(BinaryOperatorExpression.class, integ.getArguments().get(0));
		assertEquals(BinaryOperatorExpression.Operator.minus, netFlow.getOperator());
		assertEquals("births", ((ReferenceNode) netFlow.getLeft()).getElementName());
		assertEquals("People living in the region, don't double count.", equations.get(1).getLabel());
		// The target holds the unit text; its second, third and fourth parts hold the bracketed
		// range when there is one.
		assertEquals("people", text(equations.get(1).getTarget()));

		// flows and an auxiliary; '*' binds tighter than '-', a lookup call is a function call
		VariableNode births = (VariableNode) equations.get(2).getSource();
		assertEquals(BinaryOperatorExpression.Operator.times, ((BinaryOperatorExpression) births.getInitialValue()).getOperator());
		// Units are written back with spaces around operators, so people/Year becomes "people /
		// Year".
		assertEquals("people / Year", text(equations.get(2).getTarget()));
		VariableNode deaths = (VariableNode) equations.get(3).getSource();
		StringNode lookupCall = (StringNode) ((BinaryOperatorExpression) deaths.getInitialValue()).getRight();
		assertEquals("lifetime", lookupCall.getName());
		// In [0,?] the minimum 0 is kept, and the ? leaves the maximum in the third part null.
		assertEquals("0", text(equations.get(3).getTarget().getSecond()));
		assertNull(equations.get(3).getTarget().getThird());
		VariableNode birthRate = (VariableNode) equations.get(4).getSource();
		assertEquals("0.03", ((TextNode) birthRate.getInitialValue()).getText());
		// [0,0.1,0.005] fills the minimum, maximum and step, and the step lands in the fourth
		// part.
		assertEquals("0.005", text(equations.get(4).getTarget().getFourth()));

		// lookup with its range and points
		ControlPointPath lifetime = assertInstanceOf(ControlPointPath.class, equations.get(5).getSource());
		assertEquals("lifetime", lifetime.getName());
		// The range [(0,0)-(100,80)] gives the end point (100,80), and the listed pairs become the
		// points in order.
		assertEquals(new Point2D.Double(100, 80), lifetime.getEndPoint());
		assertEquals(List.of(new Point2D.Double(0, 60), new Point2D.Double(50, 70), new Point2D.Double(100, 75)), lifetime.getPoints());

		// control group and :SUPPLEMENTARY
		assertEquals("FINAL TIME", ((VariableNode) equations.get(6).getSource()).getName());
		// The .Control header applies to the equations after it; Region, which comes before it,
		// has no group.
		assertEquals(".Control", equations.get(6).getOptions().getGroup());
		// The :SUPPLEMENTARY line under TIME STEP sets its supplemental flag.
		assertTrue(equations.get(7).isSupplemental());
		assertNull(equations.get(0).getOptions().getGroup());

		// sketch: one view, valve linked to its flow, arrows by slot
		assertEquals(1, sketch.getViews().size());
		ViewSpec view = sketch.getViews().get(0);
		assertEquals("View 1", view.getName());
		// The view has ten object lines; the kind-30 line is dropped with a warning, leaving nine,
		// and the free text under object 10 belongs to that object, not to a new one.
		assertEquals(9, view.getElements().size());
		SourceComponent valve = (SourceComponent) view.findElement(5);
		ShapeComponent flow = (ShapeComponent) view.findElement(6);
		// Valve 5 and flow 6 point at each other, while birth rate (7) has no valve.
		assertSame(flow, valve.getLink());
		assertSame(valve, flow.getSource());
		assertNull(((ShapeComponent) view.findElement(7)).getSource());
		LinkComponent arrow = (LinkComponent) view.findElement(8);
		// Arrows refer to the elements they join by slot number, 7 for birth rate and 6 for
		// births, not by object.
		assertEquals(7, arrow.getSourceIndex());
		assertEquals(6, arrow.getTargetIndex());
		assertEquals('+', arrow.getPolarity());
		assertEquals("Births follow the population", ((TextComponent) view.findElement(10)).getText());
		// Everything after the closing marker is kept word for word as the footer, line breaks
		// included.
		assertEquals(":L<%^E!@\n9:Current\n", sketch.getFooter().getText());

		// the log: the broken equation and the unknown sketch object
		List<ImportLogEntry> entries = log.getEntries();
		assertEquals(2, entries.size());
		assertEquals(Severity.ERROR, entries.get(0).getSeverity());
		// The tilde after "broken = (1 +" is the 36th line of MODEL, counting {UTF-8} as the
		// first, and it sits at column 2 because the text block strips the common indentation and
		// leaves one tab.
		assertTrue(entries.get(0).getMessage().startsWith("Line 36, column 2: found end of equation where a value was expected."), entries.get(0).getMessage());
		assertTrue(entries.get(0).getMessage().endsWith("The equation is skipped: broken = (1 +"), entries.get(0).getMessage());
		assertEquals(Severity.WARNING, entries.get(1).getSeverity());
		assertTrue(entries.get(1).getMessage().contains("kind 30"), entries.get(1).getMessage());
	}

	/**
	 * The broken equation was already dropped by the first parse, so the second parse of the
	 * written text must log nothing, and each equation and the footer must write the same text.
	 */
	@Test
	void writtenEquationsReadBackTheSame() {
		ModelSketch sketch = new MdlParser(new ImportLogList()).parse(MODEL);
		String written = text(sketch);
		ImportLogList log = new ImportLogList();
		ModelSketch again = new MdlParser(log).parse("{UTF-8}\n" + written);
		assertEquals(List.of(), log.getEntries());
		assertEquals(sketch.getSpacers().size(), again.getSpacers().size());
		for (int i = 0; i < sketch.getSpacers().size(); i++) {
			assertEquals(text(sketch.getSpacers().get(i)), text(again.getSpacers().get(i)));
		}
		assertEquals(sketch.getFooter().getText(), again.getFooter().getText());
	}

	/**
	 * Rows ending in semicolons become an ExpressionMatrix; written back, each value is followed
	 * by a comma and each row by a semicolon, so "0,5;" becomes "0,5,;". Region is not defined in
	 * this text, and still nothing is logged.
	 */
	@Test
	void aConstantMatrixIsReadRowByRow() {
		ImportLogList log = new ImportLogList();
		ModelSketch sketch = new MdlParser(log).parse("""
				{UTF-8}
				distance[Region,Region]=
					0,5;
					5,0;
					~	km
					~		|
				""");
		assertEquals(List.of(), log.getEntries());
		VariableNode distance = (VariableNode) ((ElementLink) sketch.getSpacers().get(0)).getSource();
		ExpressionMatrix matrix = assertInstanceOf(ExpressionMatrix.class, distance.getInitialValue());
		assertEquals(2, matrix.getRows().size());
		assertEquals("0,5,;5,0,;", text(matrix));
	}

	/**
	 * Renders any element through its own appendTo, so every comparison goes through the written
	 * form.
	 */
	private static String text(ViewElement element) {
		StringBuilder buf = new StringBuilder();
		element.appendTo(buf);
		return buf.toString();
	}
}
