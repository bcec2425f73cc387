/*
 * Tests that CheckModelUnitsJob counts parameters whose default value carries units of a different
 * kind than the parameter's unit type. Four parameters cover the cases: matching units, mismatched
 * units, no unit type, and a plain value without units.
 */
package com.miremex.actions.file;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.ui.ModelFactory;

class CheckModelUnitsJobTest {

	/**
	 * Adds a parameter with the given unit type and default value to the agent.
	 */
	private static void parameter(ActiveObjectClass agent, String name, UnitType type, ICodeValue value) {
		Parameter p = new Parameter();
		p.setName(name);
		p.setUnitType(type);
		p.setDefaultValue(value);
		agent.addModelElement(p);
	}

	/** Only a parameter whose default value is in units of another kind than its own is a problem. */
	@Test
	void countsParametersWhoseValueIsInUnitsOfAnotherKind() {
		Model model = ModelFactory.createModel("Port", "/models/port", ModelTimeUnitEnum.Minute);
		ActiveObjectClass main = model.getActiveObjectClasses().get(0);
		parameter(main, "delay", UnitType.TIME, new CodeUnitValue<>("5", TimeUnits.SECOND));
		// This is the only mismatch: a time parameter with a value in metres.
		parameter(main, "wait", UnitType.TIME, new CodeUnitValue<>("5", LengthUnits.METER));
		parameter(main, "capacity", UnitType.NONE, new CodeValue("10"));
		// A length parameter with a plain value that has no units is not counted.
		parameter(main, "span", UnitType.LENGTH, new CodeValue("3"));

		CheckModelUnitsJob job = new CheckModelUnitsJob(List.of(model));
		job.run(new NullProgressMonitor());

		assertEquals(1, job.getProblemsCount());
	}
}
