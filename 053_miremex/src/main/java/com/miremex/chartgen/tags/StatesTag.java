/*
 * Turns state names and a time-in-state method into a single StatesTemplate builder, with no
 * histogram chained after it.
 */
package com.miremex.chartgen.tags;

import com.miremex.chartgen.components.StatesTemplate;
import com.miremex.chartgen.util.ChartTemplateizer;

import java.util.List;

public record StatesTag(List<String> states, String timeInStateMethod) implements Tag {

	public StatesTag {
		// List.copyOf rejects null elements.
		states = List.copyOf(states);
	}

	@Override
	public ChartTemplateizer<StatesTemplate> interpret() {
		return ChartTemplateizer.fromTemplate(new StatesTemplate(states, timeInStateMethod));
	}
}
