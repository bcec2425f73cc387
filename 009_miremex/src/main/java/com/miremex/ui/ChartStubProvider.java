/*
 * Supplies the completion stub writer for charts: a described FieldTemplate built from
 * CodeGenUtils.chartName and a protected-access getter.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;

public class ChartStubProvider implements StubProvider<OMAbstractChart> {
    @Override
    public CodeWriter<OMAbstractChart> createGenerator() {
        return new FieldTemplate<>(CodeGenUtils::chartName, CodeGenUtils.protectedAccessGetter).useDescription();
    }
}
