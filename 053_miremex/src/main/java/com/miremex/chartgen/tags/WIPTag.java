package com.miremex.chartgen.tags;

import com.miremex.chartgen.components.HistTemplate;
import com.miremex.chartgen.components.WIPTemplate;
import com.miremex.chartgen.util.ChartTemplateizer;

/**
 * Specifies the work-in-progress chart of an element, read through its size method.
 */
public record WIPTag(String sizeMethod) implements Tag {

	/**
	 * Returns the base of a chain: the WIP chart with flag true, then a histogram of the same
	 * method.
	 */
	@Override
	public ChartTemplateizer<WIPTemplate> interpret() {
		ChartTemplateizer<WIPTemplate> template = ChartTemplateizer.fromTemplate(new WIPTemplate(true, sizeMethod));
		template.add(ChartTemplateizer.fromTemplate(new HistTemplate(sizeMethod)));
		return template;
	}

	/**
	 * Flag false and no histogram.
	 */
	public ChartTemplateizer<WIPTemplate> interpretSingle() {
		return ChartTemplateizer.fromTemplate(new WIPTemplate(false, sizeMethod));
	}
}
