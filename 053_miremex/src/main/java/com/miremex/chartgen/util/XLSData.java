package com.miremex.chartgen.util;

import com.miremex.chartgen.components.ChartTemplate;
import com.miremex.chartgen.components.PreparedItem;

import java.util.Comparator;
import java.util.List;

public record XLSData(String library, String element, List<ChartTemplate> templates) {

	/**
	 * Gets PreparedItem components of all subtemplates in this XLSData sorted by
	 * name.
	 * 
	 * @return list of PreparedItems sorted by name.
	 */
	public List<PreparedItem> getPreparedItems() {
		// The stream sort is stable, so equal names keep template order. The result is
		// unmodifiable.
		return templates().stream().flatMap(t -> t.getPreparedTemplates().stream())
				.sorted(Comparator.comparing(PreparedItem::name))
				.toList();
	}
}
