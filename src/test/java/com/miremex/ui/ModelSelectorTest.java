package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.options.OptionsList;

/** The new-options-list wizard's checks and the list it makes on finish. */
class ModelSelectorTest {

	@Test
	void anOptionsListIsMadeFromItsNameAndOptions() {
		Model model = new Model();
		model.addModelElement(ModelSelector.createOptionsList("Shift", "day night"));

		assertNotNull(ModelSelector.check(model, "Shift", "early late")); // name taken
		assertNotNull(ModelSelector.check(model, "Priority", "")); // no options
		assertNotNull(ModelSelector.check(model, "Priority", "low 2high")); // not an identifier
		assertNull(ModelSelector.check(model, "Priority", "low,\nmedium high"));

		OptionsList list = ModelSelector.createOptionsList("Priority", "low,\nmedium high low");
		assertEquals("Priority", list.getName());
		assertEquals(List.of("low", "medium", "high"), list.getItems());
	}
}
