/*
 * Comparison operators, each applying its predicate to a value and a threshold.
 */
package com.miremex.engine.analysis;

public enum ColorMappingOperator {
   GREATER((a, b) -> a > b),
   GREATER_OR_EQUALS((a, b) -> a >= b),
   LESS((a, b) -> a < b),
   LESS_OR_EQUALS((a, b) -> a <= b),
   /**
    * Exact comparison, so 0.1 + 0.2 fails against 0.3.
    */
   EQUALS((a, b) -> a == b),
   NOT_EQUALS((a, b) -> a != b);

   final DoubleBiPredicate predicate;

   ColorMappingOperator(DoubleBiPredicate predicate) {
      this.predicate = predicate;
   }
}
