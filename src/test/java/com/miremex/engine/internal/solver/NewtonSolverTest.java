/*
 * Runs ClassicNewtonSolver on a two-equation system given by overriding FEX and checks that it
 * converges in place to the root.
 */
package com.miremex.engine.internal.solver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.SDIntegrationManager;

import org.junit.jupiter.api.Test;

class NewtonSolverTest {

	@Test
	void classicNewtonSolvesANonlinearSystemToTheRequestedTolerance() {
		// x^2 + y^2 = 4 and x = y: the root is x = y = sqrt(2)
		SDIntegrationManager system = new SDIntegrationManager(0, 2, 0) {
			@Override
			public int FEX(double t, double[] vars, double[] xy, double[] params, double[] residual) {
				// FEX writes one residual per equation into the given array; both are zero only at
				// the root.
				residual[0] = xy[0] * xy[0] + xy[1] * xy[1] - 4;
				residual[1] = xy[0] - xy[1];
				return 0;
			}
		};
		double[] xy = { 1, 0.5 };
		// The solver overwrites xy, starting from (1, 0.5), and the test expects a return of 0.
		assertEquals(0, new ClassicNewtonSolver(system, 0, 2).integrate(0, 0, new double[0], xy, 1, 0, 1e-12, 1e-12));
		assertEquals(Math.sqrt(2), xy[0], 1e-10);
		assertEquals(Math.sqrt(2), xy[1], 1e-10);
	}
}
