/*
 * Holds numeric constants built or listed once at class load: powers of ten, a fixed coefficient
 * array, and half the natural log of 2π.
 */
package com.miremex.engine;

class NumericTables {
	static int exponentRange = 10;
	static double[] powersOfTen;
	static {
		// Slot exponentRange + k holds 10^k for k from -10 to 10, so slot 13 is 1000 and slot 7 is
		// 0.001; the loop never fills the middle slot, which is set to 1 below.
		powersOfTen = new double[2 * exponentRange + 1];
		double value = 1;
		for (int i = 1; i <= exponentRange; i++) {
			value *= 10;
			powersOfTen[exponentRange + i] = value;
			powersOfTen[exponentRange - i] = 1 / value;
		}
		powersOfTen[exponentRange] = 1;
	}	
	
	static  double[] coefficients = new double[] {
			0.99999999999999709182,
			57.156235665862923517,
			-59.597960355475491248,
			14.136097974741747174,
			-0.49191381609762019978,
			.33994649984811888699e-4,
			.46523628927048575665e-4,
			-.98374475304879564677e-4,
			.15808870322491248884e-3,
			-.21026444172410488319e-3,
			.21743961811521264320e-3,
			-.16431810653676389022e-3,
			.84418223983852743293e-4,
			-.26190838401581408670e-4,
			.36899182659531622704e-5			
	};
	
	static final double logSqrtTwoPi = 0.5 * Math.log(2.0*Math.PI);

}
