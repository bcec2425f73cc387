package com.miremex.engine.analysis;

import java.awt.Color;
import java.io.Serializable;

/**
 * Predefined condition for conditional chart formatting
 */
public class ColorMapping implements Serializable 
{
	private static final long serialVersionUID = 3076709311866950026L;
	/** The Comparison operation used in comparison*/
	private final ColorMappingOperator operator;
	/** The right hand side to compare to (the left side of the expression is filled dynamically) */
	private final double rightHandSide;
	/** The color to color the item with if the expression holds */
	private final Color color;

	/**
	 * All fields are final, so a mapping cannot change after construction.
	 */
	public ColorMapping(ColorMappingOperator operator, double rightHandSide, Color color) 
	{
		super();
		this.operator = operator;
		this.rightHandSide = rightHandSide;
		this.color = color;
	}
	
	// Examples of the comparison: matches(4) gets (4 > 3) if operator == GREATER, rightHandSide == 3
	boolean matches(double leftHandSide) 
	{
		// The item's value is the left side. The stored number is always the right side.
		return operator.predicate.test(leftHandSide, rightHandSide);
	}

	public ColorMappingOperator getComparisonOperator() 
	{
		return operator;
	}

	public double getRightHandSide() 
	{
		return rightHandSide;
	}

	public Color getColor() 
	{
		return color;
	}
}
