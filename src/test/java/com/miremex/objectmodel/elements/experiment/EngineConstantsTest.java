package com.miremex.objectmodel.elements.experiment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.objectmodel.elements.graphical.schedule.FirstDayOfWeekEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The engine constants the experiment writers put into generated code name members the engine has.
 */
class EngineConstantsTest {

	@Test
	void settingsOfTheEngineNameItsConstants() throws Exception {
		List<String> constants = new ArrayList<>();
		for (DiffEquationsNumericalMethodEnum v : DiffEquationsNumericalMethodEnum.values()) {
			constants.add(v.getEngineConstant());
		}
		for (AlgebraicEquationsNumericalMethodEnum v : AlgebraicEquationsNumericalMethodEnum.values()) {
			constants.add(v.getEngineConstant());
		}
		for (MixedEquationsNumericalMethodEnum v : MixedEquationsNumericalMethodEnum.values()) {
			constants.add(v.getEngineConstant());
		}
		for (SelectionModeForSimultaneousEventsEnum v : SelectionModeForSimultaneousEventsEnum.values()) {
			constants.add(v.getEngineConstant());
		}
		for (String constant : constants) {
			assertTrue(constant.startsWith("Engine."), constant);
			int modifiers = Engine.class.getField(constant.substring("Engine.".length())).getModifiers();
			assertTrue(Modifier.isStatic(modifiers), constant);
		}
		for (ModelTimeUnitEnum unit : ModelTimeUnitEnum.values()) {
			com.miremex.engine.TimeUnits engineUnit = com.miremex.engine.TimeUnits.valueOf(unit.getEngineConstant());
			assertEquals(unit.getLongValue(), Math.round(engineUnit.convertTo(1, com.miremex.engine.TimeUnits.MILLISECOND)), unit.name());
		}
		for (LengthUnits unit : LengthUnits.values()) {
			com.miremex.engine.LengthUnits.valueOf(unit.getEngineConstant());
		}
		for (FirstDayOfWeekEnum day : FirstDayOfWeekEnum.values()) {
			// schedules name the first day of the week in the agent's code
			assertEquals(Calendar.class.getField(day.getEngineConstant()).get(null), Agent.class.getField(day.getEngineConstant()).get(null));
		}
	}
}
