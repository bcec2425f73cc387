package com.miremex.engine.internal;

/**
 * Base of message classes, filled as {@link MessagesBase} fills them.
 */
public abstract class MessageBundle extends MessagesBase {

	public static void initializeBundle(String bundleName, Class<?> clazz) {
		initializeMessages(bundleName, clazz);
	}
}
