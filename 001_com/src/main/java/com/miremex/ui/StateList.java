package com.miremex.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The states (or provinces) of the countries that have them, by country code, read from the
 * bundle's list: one "code;state" line each.
 */
public final class StateList implements BundleLineReader {

	public static final String STATES_PATH = "resources/states.txt";

	private Map<String, List<String>> states = null;

	@Override
	public void load() {
		if (states == null) {
			states = new LinkedHashMap<>();
			for (String line : readBundleLines(STATES_PATH)) {
				int separator = line.indexOf(';');
				if (separator > 0) {
					states.computeIfAbsent(line.substring(0, separator).trim().toUpperCase(), c -> new ArrayList<>())
							.add(line.substring(separator + 1).trim());
				}
			}
		}
	}

	/** The states of the country; empty for a country without. */
	public List<String> getStates(String countryCode) {
		load();
		return Collections.unmodifiableList(states.getOrDefault(countryCode.toUpperCase(), Collections.emptyList()));
	}
}
