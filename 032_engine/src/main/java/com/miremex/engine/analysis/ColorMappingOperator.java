package com.miremex.engine.analysis;

/**
 * EQUALS and NOT_EQUALS compare doubles exactly, so 0.1 + 0.2 does not EQUALS 0.3. With a NaN
 * operand every operator is false except NOT_EQUALS.
 */
public enum ColorMappingOperator 
{
	/**
	 * {@code >} a.k.a. {@code a > b}
	 */
	GREATER(((leftHandSide, rightHandSide) -> leftHandSide > rightHandSide)),
	/**
	 * {@code >=} a.k.a. {@code a >= b}
	 */
	GREATER_OR_EQUALS(((leftHandSide, rightHandSide) -> leftHandSide >= rightHandSide)),
	/**
	 * {@code <} a.k.a. {@code a < b}
	 */
	LESS(((leftHandSide, rightHandSide) -> leftHandSide < rightHandSide)),
	/**
	 * {@code <=} a.k.a. {@code a <= b}
	 */
	LESS_OR_EQUALS(((leftHandSide, rightHandSide) -> leftHandSide <= rightHandSide)),
	/**
	 * {@code ==} a.k.a. {@code a == b}
	 */
	EQUALS(((leftHandSide, rightHandSide) -> leftHandSide == rightHandSide)),
	/**
	 * {@code !=} a.k.a. {@code a != b}
	 */
	NOT_EQUALS(((leftHandSide, rightHandSide) -> leftHandSide != rightHandSide));
	
	final DoubleComparison predicate;

	ColorMappingOperator(DoubleComparison predicate)
	{
		this.predicate = predicate;
	}
}
