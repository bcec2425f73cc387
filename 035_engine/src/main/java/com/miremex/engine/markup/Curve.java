/*
 * Concrete curve that turns the base class's error hooks into plain RuntimeExceptions and enforces
 * initialization state: checkInitialized throws before initialization, and checkNotInitialized
 * throws once it has happened, with messages taken from ErrorMessages.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.SharedUtils;

@MireMexInternalAPI
public class Curve<T extends AbstractMarkupSegment> extends AbstractCurve<T> {
    private static final long serialVersionUID = -5906910948330977244L;

    @Override
    RuntimeException newError(String message) {
        return new RuntimeException(message);
    }

    @Override
    RuntimeException newError(String message, Object... args) {
        // Arguments are merged into the message through SharedUtils.formatSafe before the
        // exception is built.
        return new RuntimeException(SharedUtils.formatSafe(message, args));
    }

    @Override
    void checkInitialized() {
        if (!isInitialized()) {
            throw newError(ErrorMessages.curveNotInitialized);
        }
    }

    @Override
    void checkNotInitialized() {
        if (isInitialized()) {
            throw newError(ErrorMessages.curveAlreadyInitialized);
        }
    }

    @Override
    public void initialize() {
        super.initialize();
    }
}
