/*
 * Checks that the evaluator computes a numeric constant expression and throws
 * IllegalArgumentException for a bare identifier operand, whether it comes second or later.
 */
package com.miremex.ui;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ExpressionEvaluatorTest {

    @Test
    void evaluatesAConstantExpressionOfAField() {
        // Parentheses come first: 3 + 4.5 = 7.5, times 2 gives 15.0, compared within 1e-9.
        assertEquals(15.0, new ExpressionEvaluator().evaluate("2 * (3 + 4.5)"), 1e-9);
        assertThrows(IllegalArgumentException.class, () -> new ExpressionEvaluator().evaluate("2 * speed"));
    }

    @Test
    void rejectsAnUnsupportedOperandAfterTheSecond() {
        assertThrows(IllegalArgumentException.class, () -> new ExpressionEvaluator().evaluate("1 + 2 + speed"));
        assertThrows(IllegalArgumentException.class, () -> new ExpressionEvaluator().evaluate("(1 > 2 || 2 > 3 || fast) ? 1 : 2"));
    }
}
