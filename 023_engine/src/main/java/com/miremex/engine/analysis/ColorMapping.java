/*
 * Pairs a threshold comparison with a colour: matches tests a value against the stored threshold,
 * and the fields are immutable and can be serialized.
 */
package com.miremex.engine.analysis;

import java.awt.Color;
import java.io.Serializable;

public class ColorMapping implements Serializable {

   private static final long serialVersionUID = 3076709311866950026L;
   
   private final ColorMappingOperator comparisonOperator;
   private final double rightHandSide;
   private final Color color;

   public ColorMapping(ColorMappingOperator comparisonOperator, double rightHandSide, Color color) {
      this.comparisonOperator = comparisonOperator;
      this.rightHandSide = rightHandSide;
      this.color = color;
   }

   /**
    * The value is the left operand, so with LESS and rightHandSide 5, a value of 3 matches (3 < 5)
    * but 7 does not.
    */
   boolean matches(final double uValue) {
      return comparisonOperator.predicate.test(uValue, rightHandSide);
   }

   public ColorMappingOperator getComparisonOperator() {
      return comparisonOperator;
   }

   public double getRightHandSide() {
      return rightHandSide;
   }

   public Color getColor() {
      return color;
   }
}
