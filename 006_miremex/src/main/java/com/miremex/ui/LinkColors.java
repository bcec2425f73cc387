package com.miremex.ui;

/**
 * The colours (ARGB) links and flows of a system-dynamics diagram have by default.
 */
final class LinkColors {
	static final int DEFAULT_LINK = 0xff4682b4;
	static final int DEFAULT_FLOW = 0xff000000;

	private LinkColors() {
	}
}
