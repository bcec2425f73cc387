/*
 * Builds small models through ModelSolver on OR-Tools and checks the solved values. The models are
 * an integer program whose LP optimum is fractional, products of a boolean and another variable
 * built by addBinaryTerm under different schemes, and a max of two fixed variables. solve writes
 * files under ./outputs. The class therefore records whether that directory existed before any
 * test and deletes it afterwards only if it did not.
 */
package com.galridex.opt.modeling.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galridex.opt.modeling.quadratic.PiecewiseRelaxationScheme;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ModelSolverTest {
	private static final double EPS = 1e-6;
	private static final File OUTPUTS = new File("outputs");
	private static boolean outputsExisted;

	@BeforeAll
	static void noteOutputs() {
		outputsExisted = OUTPUTS.exists();
	}

	@AfterAll
	static void removeOutputs() {
		// solve() writes the model and its solution under ./outputs
		if (!outputsExisted) {
			FileUtils.deleteQuietly(OUTPUTS);
		}
	}

	@Test
	void solvesSmallMipWithOrToolsChosenInApplicationProperties() {
		// SolverType.get() returns the configured solver type, which the test expects to be
		// OR_TOOLS.
		ModelSolver solver = ModelSolver.create(SolverType.get(), "small mip");
		assertEquals(SolverType.OR_TOOLS, solver.getSolverType());

		Variable x = solver.addIntVariable(0, 10, "x");
		Variable y = solver.addNumVariable(0, 10, "y");
		Constraint sum = solver.addConstraint(Double.NEGATIVE_INFINITY, 7.5, "x + y");
		sum.setCoefficient(x, 1);
		sum.setCoefficient(y, 1);
		Constraint yCap = solver.addConstraint(Double.NEGATIVE_INFINITY, 3.5, "y cap");
		yCap.setCoefficient(y, 1);
		ObjectiveFunction objective = solver.objective();
		objective.setCoefficient(x, 2);
		objective.setCoefficient(y, 1);
		objective.setMaximization();

		assertEquals(OptResultStatus.OPTIMAL, solver.solve());
		// the LP relaxation would take x = 7.5; the integer x stops at 7
		assertEquals(7, x.getValue(), EPS);
		// y takes the remaining 7.5 − 7 = 0.5, well under its 3.5 cap, so the objective is 2·7 +
		// 0.5 = 14.5.
		assertEquals(0.5, y.getValue(), EPS);
		assertEquals(14.5, objective.value(), EPS);
		solver.dispose();
	}

	@Test
	void productWithBinaryFactorIsZeroOrTheOtherFactor() {
		ModelSolver solver = ModelSolver.create(SolverType.OR_TOOLS, "products");
		ObjectiveFunction objective = solver.objective();
		objective.setMaximization();
		// each product z = b * v pays z - cost * b: worth it (b = 1, z = v = 4) only when cost < 4
		Variable[] z = new Variable[4];
		Variable[] b = new Variable[4];
		double[] costs = {5, 3, 5, 3};
		for (int i = 0; i < 4; i++) {
			b[i] = solver.addBoolVariable("b" + i);
			// continuous non-negative factor (own big-M), integer factor (BIG_M scheme), integer factor (McCormick)
			Variable v = i < 2 ? solver.addNumVariable(4, 4, "v" + i) : solver.addIntVariable(4, 4, "v" + i);
			// For i = 3 the argument order is swapped and McCormick envelopes are requested
			// explicitly.
			z[i] = i < 3 ? solver.addBinaryTerm(b[i], v, "z" + i)
					: solver.addBinaryTerm(v, b[i], "z" + i, PiecewiseRelaxationScheme.MC_CORMICK_ENVELOPES);
			objective.setCoefficient(z[i], 1);
			objective.setCoefficient(b[i], -costs[i]);
		}

		assertEquals(OptResultStatus.OPTIMAL, solver.solve());
		for (int i = 0; i < 4; i++) {
			// Costs are 5, 3, 5, 3. A cost of 3 pays (4 − 3 > 0) and a cost of 5 does not, so b is
			// 0, 1, 0, 1 and z is 0, 4, 0, 4.
			double expected = costs[i] < 4 ? 1 : 0;
			assertEquals(expected, b[i].getValue(), EPS, "b" + i);
			assertEquals(4 * expected, z[i].getValue(), EPS, "z" + i);
		}
		solver.dispose();
	}

	@Test
	void maxExpressionTakesTheLargerVariable() {
		ModelSolver solver = ModelSolver.create(SolverType.OR_TOOLS, "max");
		Variable a = solver.addNumVariable(3, 3, "A");
		Variable bVar = solver.addNumVariable(7, 7, "B");
		// A max of fixed 3 and 7 is minimised below, which shows c cannot fall under the larger
		// input.
		Variable c = solver.addMaxExpression(a, bVar, "max");
		ObjectiveFunction objective = solver.objective();
		objective.setCoefficient(c, 1);
		objective.setMinimization();

		assertEquals(OptResultStatus.OPTIMAL, solver.solve());
		assertEquals(7, c.getValue(), EPS);
		solver.dispose();
	}
}
