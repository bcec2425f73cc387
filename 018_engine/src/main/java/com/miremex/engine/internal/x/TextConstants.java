package com.miremex.engine.internal.x;

/**
 * Constants of the texts the engine builds.
 */
public final class TextConstants {

	public static final String LINE_SEPARATOR = System.lineSeparator();

	private TextConstants() {
	}
}
