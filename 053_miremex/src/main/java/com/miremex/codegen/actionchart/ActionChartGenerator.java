package com.miremex.codegen.actionchart;

import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.ui.jc;

/**
 * Action chart code generator.
 */
public final class ActionChartGenerator {
    /**
     * Each ActionChartGenerator creates this instance once and reuses it for every generate call.
     */
    private final jc generator = new jc();

    /**
     * Generates java code from action chart
     * @param actionChart  action chart
     * @param javaSyntax flag passed on to the underlying generator
     * @return generated java code
     */
    public final String generate(ActionChart actionChart, boolean javaSyntax) {
        // A null result here would throw NullPointerException at the prefix check below, and at
        // most one leading prefix is removed.
        String code = generator.l(actionChart, null, javaSyntax, 0);
        //Strip the generator's leading prefix if present
        return code.startsWith(generator.m) ? code.substring(generator.m.length()) : code;
    }
}
