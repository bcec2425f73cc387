/*
 * Seeds a template with one "WIP" item whose single metric reads the size method, charted by
 * WITH_STATES when the flag is true and by FULL otherwise.
 */
package com.miremex.chartgen.components;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

@SuppressWarnings("exports")
public final class WIPTemplate extends ChartTemplate {

    private final String sizeMethod;
    private ChartItem size;

    public WIPTemplate(boolean fullWithStates, String sizeMethod) {
        this.sizeMethod = sizeMethod;
        fillDefaults(fullWithStates);
    }

    @Override
    public ChartTemplate prepareTemplate(String elementName) {
		return (WIPTemplate) super.prepareTemplate(elementName);
	}

    /**
     * Unlike the base squash, this keeps the "WIP" name and the size item's chart list instead of
     * choosing the longest list. It also never empties items, because the rebuilt size item is
     * always added back.
     */
    @Override
    public void squashExtras() {
        if(size == null) { return; }
        final var squashedMetrics = Stream.of(items, extras).flatMap(Collection::stream).map(ChartItem::metrics).flatMap(Collection::stream).toList();
        extras.clear(); items.clear();
        size = new ChartItem(size.name(), squashedMetrics, size.types());
        items.add(size);
    }

    /**
     * For "getSize" the metric is named "size" and its expression is "%s.getSize()".
     */
    private void fillDefaults(boolean fullWithStates) {
        size = new ChartItem(this.getName(),
                List.of(new ChartMetric(extractMethodName(sizeMethod),
                                new ChartMethodBuilder(sizeMethod),
                                Optional.empty(),
                                true)),
                fullWithStates ? WITH_STATES : FULL);
        items.add(size);
    }
    
}
