/*
 * Seeds a template with one "Utilization" item for a single utilization method. Its squashExtras
 * keeps that item's name and chart list and moves every metric from items and extras into it,
 * rather than building the base "Miscellaneous" item.
 */
package com.miremex.chartgen.components;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

@SuppressWarnings("exports")
public final class UtilizationTemplate extends ChartTemplate {

    private final String utilizationMethod;
    private ChartItem utilization;

    public UtilizationTemplate(boolean fullWithStates, String utilizationMethod) {
        this.utilizationMethod = utilizationMethod;
        fillDefaults(fullWithStates);
    }

    @Override
    public ChartTemplate prepareTemplate(String elementName) {
		return (UtilizationTemplate) super.prepareTemplate(elementName);
	}

    @Override
    public void squashExtras() {
        // When there is no default item, squashing leaves both lists unchanged.
        if(utilization == null) { return; }
        final var squashedMetrics = Stream.of(items, extras).flatMap(Collection::stream).map(ChartItem::metrics).flatMap(Collection::stream).toList();
        items.clear(); extras.clear();
        // Metrics with the same name can appear twice here; prepareTemplate's distinct() later
        // keeps only the first.
        utilization = new ChartItem(utilization.name(), squashedMetrics, utilization.types());
        items.add(utilization);
    }

    private void fillDefaults(boolean fullWithStates) {
        // A true flag picks WITH_STATES, which has a pie chart but no histogram; false picks FULL,
        // which has the histogram but no pie chart.
        utilization = new ChartItem(this.getName(),
                List.of(new ChartMetric(extractMethodName(utilizationMethod),
                                new ChartMethodBuilder(utilizationMethod),
                                Optional.empty(),
                                true)),
                fullWithStates ? WITH_STATES : FULL);
        items.add(utilization);
    }
    
}
