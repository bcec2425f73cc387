/*
 * Checks that workspace settings loaded from an XML string reach the matching element of a model
 * open in the shared workspace. The settings give rate's "constant" as true, and the test checks
 * that rate becomes constant while count, which no Element entry names, stays non-constant. The
 * model is added to the singleton workspace before loading and removed in the finally block, so
 * the workspace is left as it was even when an assertion fails.
 */
package com.miremex.preferences;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;

class WorkspaceSettingsSerializerTest {

	@Test
	void theSettingsKeptForAnOpenModelsElementsAreRestored() {
		Model model = new Model();
		ActiveObjectClass main = new ActiveObjectClass();
		model.addModelElement(main);
		PlainVariable rate = new PlainVariable();
		PlainVariable count = new PlainVariable();
		main.addModelElement(rate);
		main.addModelElement(count);
		// The model has to be in the workspace for load to find rate by its id, because load is
		// given only the workspace and the XML.
		MiremexWorkspace.getWorkspace().addModelElement(model);
		try {
			WorkspaceSettingsSerializer serializer = WorkspaceSettingsSerializer.getInstance();
			// This is registered before load is called, and the assertions rely on the "constant"
			// property being read.
			serializer.registerCustomPropertySerializer(new BooleanPropertySerializer("constant"));
			// One Element uses rate's real id and one uses -1, which matches no element here. The
			// second entry would also set a constant, so count staying false shows that it changed
			// nothing.
			serializer.load(MiremexWorkspace.getWorkspace(), "<WorkspaceSettings>"
					+ "<Element Id=\"" + rate.getId() + "\"><Property Name=\"constant\">true</Property><Property Name=\"name\">x</Property></Element>"
					+ "<Element Id=\"-1\"><Property Name=\"constant\">true</Property></Element>"
					+ "</WorkspaceSettings>");
			assertTrue(rate.isConstant());
			assertFalse(count.isConstant());
		} finally {
			// The workspace is a singleton shared by every test, so the model is removed in
			// finally even if an assertion failed.
			MiremexWorkspace.getWorkspace().removeModelElement(model);
		}
	}
}
