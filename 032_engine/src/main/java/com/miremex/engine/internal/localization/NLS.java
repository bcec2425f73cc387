package com.miremex.engine.internal.localization;

import com.miremex.engine.internal.MessagesBase;

/**
 * Base of message classes, filled as {@link MessagesBase} fills them.
 */
public abstract class NLS extends MessagesBase {
}
