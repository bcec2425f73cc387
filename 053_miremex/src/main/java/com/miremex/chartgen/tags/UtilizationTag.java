/*
 * Turns a utilization method into chart builders: interpret chains a UtilizationTemplate flagged
 * true with a HistTemplate for the same method, while interpretSingle returns a single
 * UtilizationTemplate flagged false.
 */
package com.miremex.chartgen.tags;

import com.miremex.chartgen.components.HistTemplate;
import com.miremex.chartgen.components.UtilizationTemplate;
import com.miremex.chartgen.util.ChartTemplateizer;

public record UtilizationTag(String utilizationMethod) implements Tag {

	@Override
	public ChartTemplateizer<UtilizationTemplate> interpret() {
		ChartTemplateizer<UtilizationTemplate> template = ChartTemplateizer.fromTemplate(new UtilizationTemplate(true, utilizationMethod));
		// The histogram is appended after the utilization template, so building the chain yields
		// both.
		template.add(ChartTemplateizer.fromTemplate(new HistTemplate(utilizationMethod)));
		return template;
	}

	public ChartTemplateizer<UtilizationTemplate> interpretSingle() {
		return ChartTemplateizer.fromTemplate(new UtilizationTemplate(false, utilizationMethod));
	}
}
