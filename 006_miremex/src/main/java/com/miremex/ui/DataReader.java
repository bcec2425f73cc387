package com.miremex.ui;

import java.util.Map;

/**
 * Reads the custom graphs and tables of the footer: a ":GRAPH name" or ":TABLE name" line opens
 * a section, the ":KEYWORD value" lines after it belong to it. Both are keyed by the lookup key
 * of their names.
 */
class DataReader {
	void readData(String footer, Map<String, ChartSpec> charts, Map<String, TableSpec> tables) {
		ChartSpec chart = null;
		String[] lines = footer.split("\r?\n|\r");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			if (!line.startsWith(":")) {
				continue;
			}
			int space = line.indexOf(' ');
			String keyword = (space > 0 ? line.substring(1, space) : line.substring(1)).toUpperCase(java.util.Locale.ENGLISH);
			String value = space > 0 ? line.substring(space + 1).trim() : "";
			if (keyword.equals("GRAPH")) {
				chart = new ChartSpec(value);
				charts.put(LegacyModelConverter.toLookupKey(value), chart);
			} else if (keyword.equals("TABLE")) {
				chart = null;
				tables.put(LegacyModelConverter.toLookupKey(value), new TableSpec(value, i + 1));
			} else if (chart != null && !chart.apply(keyword, value)) {
				chart = null;
			}
		}
	}
}
