package com.miremex.engine.internal;

/**
 * Base of message classes that load their texts through {@link #loadMessages(String, Class)},
 * filled as {@link MessagesBase} fills them.
 */
public abstract class ResourceRegistry extends MessagesBase {

	public static void loadMessages(String bundleName, Class<?> clazz) {
		initializeMessages(bundleName, clazz);
	}
}
