package com.miremex.engine.internal;

/**
 * Base of message classes, filled as {@link MessagesBase} fills them.
 */
public abstract class ai extends MessagesBase {

	public static void g(String bundleName, Class<?> clazz) {
		initializeMessages(bundleName, clazz);
	}
}
