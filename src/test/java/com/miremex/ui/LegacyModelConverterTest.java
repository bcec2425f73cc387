/*
 * Parses the shared MdlParserTest.MODEL text with MdlParser and converts the sketch with
 * LegacyModelConverter into a model under the name "towns". One test checks the arrays built from
 * subscripted variables. The other saves the model through ObjectModelSerializerImpl, reads it
 * back, saves it again and compares the two texts. The expressions helper flattens a variable's
 * custom expressions into one comparable string.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.DimensionTypeEnum;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMCustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import com.miremex.serialization.ObjectModelSerializerImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class LegacyModelConverterTest {

	/**
	 * Subscripted variables become arrays over the dimension the subscript range declares; their
	 * equations are custom expressions per coordinate, a stock's initial value an array
	 * initializer.
	 */
	@Test
	void subscriptedVariablesBecomeArrays() {
		ModelSketch sketch = new MdlParser(new ImportLogList()).parse(MdlParserTest.MODEL);
		// Each step gets its own import log, and neither log is checked in this test.
		Model model = (Model) new LegacyModelConverter().convert(sketch, "towns", new ImportLogList());

		Dimension region = ModelUtilities.findFirstElement(model, "Region", Dimension.class);
		assertEquals(DimensionTypeEnum.enumeration, region.getType());
		// Items print as name=value, so North and South are numbered 0 and 1 in order.
		assertEquals(List.of("North=0", "South=1"), region.getItems().stream().map(i -> i.getName() + "=" + i.getValue()).collect(Collectors.toList()));

		ActiveObjectClass main = ModelUtilities.findByName(model.getActiveObjectClasses(), "Main");
		StockVariable population = ModelUtilities.findFirstElement(main, "Population", StockVariable.class);
		// The array initializer has one entry per Region item.
		assertEquals("{1000, 1000}", population.getInitialValue().getCode());
		// A single custom expression whose coordinate is the whole dimension, shown by its full
		// name with the model name as prefix.
		assertEquals("towns.Region = births.get(Region) - deaths.get(Region)", expressions(population));
		DynamicVariable births = ModelUtilities.findFirstElement(main, "births", DynamicVariable.class);
		assertTrue(births.isArray());
		assertEquals(List.of(region), births.getDimensions());
		assertEquals("towns.Region = Population.get(Region) * birthRate", expressions(births));
	}

	/**
	 * The imported model saved as a model file and read back is the same model: saved again, the
	 * file is the same (equations, lookups, arrays' dimensions, flows' and links' ends).
	 */
	@Test
	void theImportedModelIsSavedAndReadBackUnchanged() throws Exception {
		ModelSketch sketch = new MdlParser(new ImportLogList()).parse(MdlParserTest.MODEL);
		Model model = (Model) new LegacyModelConverter().convert(sketch, "towns", new ImportLogList());
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		// The model is written into memory, with no file involved.
		new ObjectModelSerializerImpl("8.0.4.1", 0L).write(model, saved);
		ObjectModelSerializerImpl reader = new ObjectModelSerializerImpl("8.0.4.1", 0L);
		// The reader is kept so its log can be checked after reading.
		Model read = reader.read(new ByteArrayInputStream(saved.toByteArray()), "towns", "towns.alp");
		ByteArrayOutputStream savedAgain = new ByteArrayOutputStream();
		new ObjectModelSerializerImpl("8.0.4.1", 0L).write(read, savedAgain);

		// Reading back must log nothing; the message prints the log if it does.
		assertTrue(reader.getLog().isEmpty(), reader.getLog().toString());
		// Comparing two saved texts instead of model objects: equal text means the round trip lost
		// or changed nothing the serializer writes.
		assertEquals(saved.toString(StandardCharsets.UTF_8), savedAgain.toString(StandardCharsets.UTF_8));
		// The saved text must contain an Argument= attribute, so the equality is checked on text
		// that has one.
		assertTrue(saved.toString(StandardCharsets.UTF_8).contains("Argument="));
	}

	/**
	 * Each expression becomes its coordinates' full names joined by ", ", then " = " and the
	 * expression, with expressions joined by "; "; for births this gives "towns.Region =
	 * Population.get(Region) * birthRate". Any element that is not an OMCustomExpression makes the
	 * cast throw.
	 */
	private static String expressions(DynamicVariable var) {
		return var.getCustomExpressions().stream().map(OMCustomExpression.class::cast)
				.map(e -> e.getCoordinates().stream().map(c -> c.getFullName()).collect(Collectors.joining(", ")) + " = " + e.getExpression())
				.collect(Collectors.joining("; "));
	}
}
