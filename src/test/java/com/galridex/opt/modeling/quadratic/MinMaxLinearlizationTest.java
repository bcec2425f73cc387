/*
 * Builds two min expressions over fixed variables with MinMaxLinearlization and solves them on
 * OR-Tools. One is rewarded and the other penalised, so each is pushed against a different side of
 * its linearisation. The outputs directory written by solve is removed if it did not exist before.
 */
package com.galridex.opt.modeling.quadratic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galridex.opt.modeling.core.ModelSolver;
import com.galridex.opt.modeling.core.ObjectiveFunction;
import com.galridex.opt.modeling.core.OptResultStatus;
import com.galridex.opt.modeling.core.SolverType;
import com.galridex.opt.modeling.core.Variable;
import com.miremex.engine.Pair;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

class MinMaxLinearlizationTest {

	@Test
	void minimumOfThresholdAndWeightedSum() {
		// This is recorded before solve, so the cleanup removes the directory only when this test
		// created it.
		boolean outputsExisted = new File("outputs").exists();
		ModelSolver solver = ModelSolver.create(SolverType.OR_TOOLS, "min");
		Variable x = solver.addNumVariable(3, 3, "x");
		Variable y = solver.addNumVariable(8, 8, "y");
		// min(5, 1.5 * 3) = 4.5 and min(5, 2 + 8) = 5: the first is pushed up against its upper envelope,
		// the second down against its big-M lower one
		Variable below = MinMaxLinearlization.convertMinimizationIntoLinearFunction(5, List.of(Pair.of(x, 1.5)), "below", solver);
		Variable above = MinMaxLinearlization.convertMinimizationIntoLinearFunction(5, List.of(Pair.of(y, 1.0)), 2, "above", solver);
		ObjectiveFunction objective = solver.objective();
		objective.setCoefficient(below, 1);
		// The −1 minimises above, which tests that it cannot drop below 5; maximising below tests
		// that it cannot exceed 4.5.
		objective.setCoefficient(above, -1);
		objective.setMaximization();

		assertEquals(OptResultStatus.OPTIMAL, solver.solve());
		assertEquals(4.5, below.getValue(), 1e-6);
		assertEquals(5, above.getValue(), 1e-6);
		solver.dispose();
		if (!outputsExisted) {
			FileUtils.deleteQuietly(new File("outputs"));
		}
	}
}
