package com.miremex.views.problem;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/**
 * The snapshot check switches the problems view's warnings on: until then the view lists only errors.
 */
class ProblemViewTest {

	private static Indicator indicator(IndicatorTypeEnum type) throws Exception {
		Indicator indicator = new Indicator(null, "Name", 0, 0, 0, 1);
		// no built code sets an indicator's type yet
		Field field = Indicator.class.getDeclaredField("type");
		field.setAccessible(true);
		field.set(indicator, type);
		return indicator;
	}

	@Test
	void listsWarningsOnlyWhenSwitchedOn() throws Exception {
		ProblemView view = new ProblemView();
		Indicator warning = indicator(IndicatorTypeEnum.WARNING);
		Indicator error = indicator(IndicatorTypeEnum.ERROR);

		assertFalse(view.warningsFilter.select(null, null, warning));
		assertTrue(view.warningsFilter.select(null, null, error));

		view.setShowWarnings(true);
		assertTrue(view.warningsFilter.select(null, null, warning));
	}
}
