/*
 * Checks that qualifying parameter references puts the prefix and a dot only before bare
 * identifiers that exactly name a given parameter. Names after a dot, longer names and number
 * literals are left unchanged, including a parameter whose name starts with the prefix.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ExpressionQualifierTest {

    @Test
    void qualifiesOnlyTheParametersNamedInTheExpression() {
        Parameter speed = new Parameter();
        speed.setName("speed");
        Parameter size = new Parameter();
        size.setName("size");
        List<OMParameter> params = List.of(speed, size);

        // root.speed and the final p.speed follow a dot and stay as they are, speedLimit only
        // starts with a parameter name, and size is qualified even with a spaced dot after it.
        assertEquals("p.speed * 2 + root.speed + speedLimit + p.size . x + p.speed",
                ExpressionQualifier.qualifyParameterRefs(params, "speed * 2 + root.speed + speedLimit + size . x + p.speed", "p"));
        // The e5 inside 1e5 belongs to the number, so it is not taken as a name.
        assertEquals("1e5 + p.size", ExpressionQualifier.qualifyParameterRefs(params, "1e5 + size", "p"));
    }

    @Test
    void qualifiesAParameterWhoseNameStartsWithThePrefix() {
        Parameter pace = new Parameter();
        pace.setName("pace");

        assertEquals("p.pace * 2 + p.pace", ExpressionQualifier.qualifyParameterRefs(List.of(pace), "pace * 2 + p.pace", "p"));
    }
}
