/*
 * Checks that parsing linear terms turns a division by a constant into a coefficient on the named
 * parameter, and returns null when the parameter is the divisor.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ExpressionParserTest {

    @Test
    void aDivisionByTheParameterIsNotLinear() {
        Parameter x = new Parameter();
        x.setName("x");

        List<LinearConstraint.LinearTerm> terms = ExpressionParser.parseLinearTerms(List.of(x), "x / 4 + 2");
        assertEquals(2, terms.size());
        assertSame(x, terms.get(0).getParameter());
        // Dividing x by 4 gives the coefficient 1/4 = 0.25; the constant 2 is the second of the
        // two terms.
        assertEquals(0.25, terms.get(0).getCoefficient());
        assertNull(ExpressionParser.parseLinearTerms(List.of(x), "8 / x"));
    }
}
