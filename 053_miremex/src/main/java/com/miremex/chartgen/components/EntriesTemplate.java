/*
 * Seeds a template with one item, named from the class as "Entries", that holds one pass-count
 * metric per port and uses the NON_STATES charts.
 */
package com.miremex.chartgen.components;

import java.util.List;
import java.util.Optional;

@SuppressWarnings("exports")
public final class EntriesTemplate extends ChartTemplate {

    /**
     * This default is replaced in the constructor before fillDefaults reads it.
     */
    private List<String> ports = List.of("in", "out");
    private ChartItem entries;

    public EntriesTemplate(List<String> ports) {
        this.ports = List.copyOf(ports);
        fillDefaults();
    }

    @Override
    public ChartTemplate prepareTemplate(String elementName) {
		return (EntriesTemplate) super.prepareTemplate(elementName);
	}

    private void fillDefaults() {
        entries = new ChartItem(this.getName(),
                ports.stream()
                        .map(p -> new ChartMetric(String.format("%s passes", p),
                                new ChartMethodBuilder(p + "." + "count"),
                                Optional.of(String.format("Number of agents passed via port %s", p)),
                                true))
                        .toList(),
                NON_STATES);
        items.add(entries);
    }
    
}
