package com.miremex.ui;

/**
 * The element a page makes: the name it is offered under.
 */
public class ElementInfo {

	private final String name;

	public ElementInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
