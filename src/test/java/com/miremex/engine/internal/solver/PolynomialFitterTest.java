package com.miremex.engine.internal.solver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The least-squares polynomial a table function approximates its points with.
 */
class PolynomialFitterTest {

	@Test
	void fitsTheQuadraticThroughItsPointsAndEvaluatesIt() {
		double[] xs = { 0, 1, 2, 3, 4 };
		double[] ys = new double[xs.length];
		for (int i = 0; i < xs.length; i++) {
			ys[i] = 1 + 2 * xs[i] + 3 * xs[i] * xs[i];
		}
		PolynomialFitter fitter = new PolynomialFitter(2, xs, ys);
		assertArrayEquals(new double[] { 1, 2, 3 }, fitter.computeCoefficients(2), 1e-9);
		assertEquals(1 + 2 * 2.5 + 3 * 2.5 * 2.5, fitter.evaluate(2.5), 1e-9);
	}

	@Test
	void fitsTheLineOfLeastSquaresThroughScatteredPoints() {
		// y = x with +1, -1, -1, +1 around it: the best line is still y = x.
		double[] xs = { 0, 1, 2, 3 };
		double[] ys = { 1, 0, 1, 4 };
		PolynomialFitter fitter = new PolynomialFitter(1, xs, ys);
		double[] c = fitter.computeCoefficients(1);
		assertEquals(0, c[0], 1e-9);
		assertEquals(1, c[1], 1e-9);
	}
}
