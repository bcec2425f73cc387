package com.miremex.engine.internal;

/**
 * Base of message classes, filled as {@link MessagesBase} fills them.
 */
public abstract class ResourceLoader extends MessagesBase {
}
