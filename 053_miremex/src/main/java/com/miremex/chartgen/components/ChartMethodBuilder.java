/*
 * Renders a method call as an expression template whose call target is left as a leading %s.
 */
package com.miremex.chartgen.components;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Arrays;

@SuppressWarnings("exports")
public record ChartMethodBuilder(String method, String ... args) {
    
    /**
     * Parameter names come from reflection and become the argument list.
     */
    public ChartMethodBuilder(Method method) {
        this(method.getName(), Arrays.stream(method.getParameters())
            .map(Parameter::getName).toArray(String[]::new));
    }

    public String build() {
        // For method "size" with no args this gives "%s.size()".
        return "%s." + String.format(method + "(%s)", String.join(", ", args));
    }
}
