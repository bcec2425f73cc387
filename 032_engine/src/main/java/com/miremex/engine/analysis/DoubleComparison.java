package com.miremex.engine.analysis;

/**
 * A comparison of two doubles, as the operators of {@link ColorMappingOperator} make.
 */
@FunctionalInterface
interface DoubleComparison {

	boolean test(double leftHandSide, double rightHandSide);
}
