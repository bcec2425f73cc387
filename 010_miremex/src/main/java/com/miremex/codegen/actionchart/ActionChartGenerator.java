/*
 * Turns an ActionChart into text by passing it to one writer held per generator and removing that
 * writer's prefix from the result's start.
 */
package com.miremex.codegen.actionchart;

import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.ui.ld;

public final class ActionChartGenerator {
    private final ld writer = new ld();

    /**
     * Only the chart and the full flag vary between calls; the second and fourth arguments are
     * fixed at null and zero.
     */
    public final String generate(ActionChart chart, boolean full) {
        String code = writer.g(chart, null, full, 0);
        // Drop the writer's leading prefix, if present
        return code.startsWith(writer.k) ? code.substring(writer.k.length()) : code;
    }
}
