package com.miremex.ui;

/**
 * Where an equation stands: the group (a "****" section such as .Control) it belongs to.
 */
public class LinkOptions {
	private final String group;

	public LinkOptions(String group) {
		this.group = group;
	}

	public String getGroup() {
		return group;
	}
}
