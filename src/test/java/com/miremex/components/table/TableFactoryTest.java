package com.miremex.components.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.graphical.CustomDistributionTypeEnum;

/**
 * The histogram table of a discrete custom distribution: n points show as n-1 intervals; a row added at the end is
 * one unit wide from the last point, one added inside is a zero-width interval that the rows around it share; the
 * table gives the points back, the model's own points untouched.
 */
class TableFactoryTest {

	@Test
	void histogramRowsAddedAtTheEndAndInside() {
		CustomDistribution distribution = new CustomDistribution();
		distribution.setType(CustomDistributionTypeEnum.DISCRETE);
		TableToolbarDecorator<?, TableFunctionValue> table = TableFactory.createHistogramTableToolbarDecorator(distribution);
		List<TableFunctionValue> points = List.of(new TableFunctionValue(0, 1), new TableFunctionValue(2, 3), new TableFunctionValue(5, 0));
		table.setModelInput(points);
		assertEquals(2, table.getTableInput(true).size());

		table.add(2);
		table.add(1);

		assertEquals("[(0.0, 1.0), (2.0, 0.0), (2.0, 3.0), (5.0, 0.0), (6.0, 0.0)]", table.getModelInput().toString());
		assertEquals("[(0.0, 1.0), (2.0, 3.0), (5.0, 0.0)]", points.toString());
	}
}
