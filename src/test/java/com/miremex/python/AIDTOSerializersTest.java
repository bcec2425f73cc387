/*
 * Tests the JSON round trips of the block library and model structure DTOs through
 * AIDTOSerializers, and tests WhenExpressionChecker. The first test builds a library with a Source
 * block, two params and a German localization, writes it, and checks the key names in the JSON and
 * the keys left out. It then reads the JSON back and checks the values again. The other tests ask
 * whether a when condition is absolutely false for the values given. They also ask for the
 * smallest list of name/value pairs that makes a condition absolutely true.
 */
package com.miremex.python;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.miremex.python.dto.descriptor.Block;
import com.miremex.python.dto.descriptor.BlockLibrary;
import com.miremex.python.dto.descriptor.Param;
import com.miremex.python.dto.model.ModelStructure;

class AIDTOSerializersTest {

	@Test
	void aBlockLibraryIsWrittenAsTheAIServiceReadsItAndReadBack() {
		BlockLibrary library = new BlockLibrary();
		Block source = library.getOrCreateBlock("Source");
		Param arrivalType = source.getOrCreateParam("ARRIVAL_TYPE");
		arrivalType.setType("ArrivalType");
		arrivalType.setDefaultValue("RATE");
		arrivalType.setRequired(true);
		Param rate = source.getOrCreateParam("RATE");
		rate.setWhen("ARRIVAL_TYPE == RATE");
		library.addLocalization("de", "Source", "RATE", "Ankunftsrate");

		String json = AIDTOSerializers.writeJSON(library);
		// The JSON is passed as the failure message, so a failed check shows the whole text that
		// was written.
		assertTrue(json.contains("\"default\":\"RATE\""), json);
		assertTrue(json.contains("\"required\":true"), json);
		// No type options were set on any param, so the key must be left out of the JSON entirely
		// rather than written empty.
		assertFalse(json.contains("type_options"), json);

		BlockLibrary read = AIDTOSerializers.readBlockLibrary(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
		Block readSource = read.getBlocks().get("Source");
		assertEquals("RATE", readSource.getParams().get("ARRIVAL_TYPE").getDefaultValue());
		// RATE never had setRequired called, so it must read back as not required even though
		// ARRIVAL_TYPE beside it is required.
		assertFalse(readSource.getParams().get("RATE").isRequired());
		// The localization is reached through the language "de", then the block "Source", then the
		// param "RATE", as addLocalization was given them.
		assertEquals("Ankunftsrate", read.getLocalizations().get("de").elements.get("Source").params.get("RATE").localizedName);

		ModelStructure structure = AIDTOSerializers.readModelStructure("{\"name\":\"Clinic\",\"agents\":[{\"name\":\"Patient\"}]}");
		// Writing the structure back must give exactly the input string, so key order is kept and
		// no keys are added for fields the input left unset.
		assertEquals("{\"name\":\"Clinic\",\"agents\":[{\"name\":\"Patient\"}]}", AIDTOSerializers.writeJSON(structure));
	}

	@Test
	void aWhenConditionIsCheckedAgainstTheValuesGiven() {
		// the param RATE counts only when the arrivals are by rate
		assertTrue(WhenExpressionChecker.checkIfAbsolutelyFalse("ARRIVAL_TYPE == RATE", List.<String[]>of(new String[] { "ARRIVAL_TYPE", "MANUAL" })));
		// LIMIT has no value given, so the "or" can still hold even though ARRIVAL_TYPE is MANUAL,
		// and the condition is not absolutely false.
		assertFalse(WhenExpressionChecker.checkIfAbsolutelyFalse("ARRIVAL_TYPE == RATE or LIMIT == true", List.<String[]>of(new String[] { "ARRIVAL_TYPE", "MANUAL" })));
		// LIMIT is already true in the map, so only ARRIVAL_TYPE needs a value added: one pair,
		// with the name in slot 0 and the value in slot 1.
		List<String[]> added = WhenExpressionChecker.findMinimalParamNameValuesToMakeAbsolutelyTrue("ARRIVAL_TYPE in [RATE, INTERARRIVAL_TIME] and LIMIT == true", Map.of("LIMIT", "true"));
		assertEquals(1, added.size());
		assertEquals("ARRIVAL_TYPE", added.get(0)[0]);
		// With LIMIT given as false, no added value can make the condition true, and null is
		// returned rather than an empty list.
		assertNull(WhenExpressionChecker.findMinimalParamNameValuesToMakeAbsolutelyTrue("LIMIT == true", Map.of("LIMIT", "false")));
	}

	@Test
	void everyWayToMakeTheLeftOfAnAndTrueIsTriedWithItsRight() {
		// A == z rules out the left's A == x
		List<String[]> added = WhenExpressionChecker.findMinimalParamNameValuesToMakeAbsolutelyTrue("(A == x or B == y) and A == z", Map.of());
		// Pairs come in left-then-right order: B=y from the left side, then A=z from the right.
		assertEquals(List.of("B=y", "A=z"), added.stream().map(pair -> pair[0] + "=" + pair[1]).toList());
	}
}
