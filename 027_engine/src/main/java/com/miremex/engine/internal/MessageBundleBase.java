package com.miremex.engine.internal;

/**
 * Base of message classes, filled as {@link MessagesBase} fills them.
 */
public abstract class MessageBundleBase extends MessagesBase {

	public static void load(String bundleName, Class<?> clazz) {
		initializeMessages(bundleName, clazz);
	}
}
