package com.miremex.engine.internal.messages;

/**
 * Base of the message classes of this package, filled as {@link com.miremex.engine.internal.MessagesBase} fills them.
 */
public abstract class MessagesBase extends com.miremex.engine.internal.MessagesBase {
}
