package com.miremex.ui;

import java.util.Collections;
import java.util.List;

/**
 * The industries the user picks from, read from the bundle's list, one a line; the last one is
 * "other", which lets the user type their own.
 */
public final class IndustryList implements BundleLineReader {

	public static final String INDUSTRIES_PATH = "resources/industries.txt";

	private List<String> industries = null;

	@Override
	public void load() {
		if (industries == null) {
			industries = readBundleLines(INDUSTRIES_PATH);
		}
	}

	public List<String> getIndustries() {
		load();
		return Collections.unmodifiableList(industries);
	}

	/** The combo's items: the industries. */
	public List<String> getItems() {
		return getIndustries();
	}

	/** The index of "other", the last item. */
	public int getOtherIndex() {
		return getIndustries().size() - 1;
	}
}
