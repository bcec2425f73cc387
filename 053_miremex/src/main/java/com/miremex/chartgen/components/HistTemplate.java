/*
 * Seeds a template with one distribution item for a single method, charted only by the histogram.
 * It inherits the base squash, which would rename the item "Miscellaneous".
 */
package com.miremex.chartgen.components;

import java.util.List;
import java.util.Optional;

@SuppressWarnings("exports")
public final class HistTemplate extends ChartTemplate {

    private final String histMethod;
    private Optional<ChartItem> hist = Optional.empty();

    public HistTemplate(String histMethod) {
        this.histMethod = histMethod;
        fillDefaults();
    }
    
    @Override
    public ChartTemplate prepareTemplate(String elementName) {
        return (HistTemplate) super.prepareTemplate(elementName);
    }

    private void fillDefaults() {
		// For "getWaitTime" the item is "Wait Time (Distribution)", with metric "wait time" and
		// expression "%s.getWaitTime()".
		hist = Optional.of(new ChartItem(extractMethodNamePascalCase(histMethod) + " (Distribution)",
				List.of(new ChartMetric(extractMethodName(histMethod),
						new ChartMethodBuilder(histMethod), Optional.empty(),
						true)),
				HIST));
		items.add(hist.get());
    }

}
