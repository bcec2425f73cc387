package com.miremex.chartgen.tags;

import com.miremex.chartgen.components.EntriesTemplate;
import com.miremex.chartgen.util.ChartTemplateizer;

import java.util.List;

public record EntriesTag(List<String> ports) implements Tag {

	/**
	 * Create new EntriesTag.
	 * @param ports the ports, copied into an unmodifiable list
	 */
	public EntriesTag {
		// List.copyOf throws NullPointerException for a null list or any null port.
		ports = List.copyOf(ports);
	}

	@Override
	public ChartTemplateizer<EntriesTemplate> interpret() {
		return ChartTemplateizer.fromTemplate(new EntriesTemplate(ports));
	}
}
