/*
 * Checks that sortedPlainVariables orders variables by the names their initial values use, so each
 * variable is initialised after the ones it reads: total reads rate and is passed first, yet must
 * come after it.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;

class ModelCodegenUtilsTest {

	@Test
	void aVariableIsInitializedAfterTheOneItsInitialValueNames() {
		PlainVariable total = variable("total", "rate + 1");
		PlainVariable size = variable("size", "5");
		PlainVariable rate = variable("rate", "3");
		List<String> names = ModelCodegenUtils.sortedPlainVariables(List.of(total, size, rate)).stream()
				.map(PlainVariable::getName).toList();
		// Only the relative order is checked; size reads nothing and may land anywhere.
		assertTrue(names.indexOf("rate") < names.indexOf("total"), names.toString());
	}

	private static PlainVariable variable(String name, String initialValue) {
		PlainVariable variable = new PlainVariable();
		variable.setName(name);
		variable.setType("int");
		variable.setInitialValue(new CodeValue(initialValue));
		return variable;
	}
}
