package com.miremex.engine.markup;

/**
 * A curve made of markup segments.
 *
 * @param <T> Type of segments.
 */
public class Curve <T extends AbstractMarkupSegment> extends AbstractCurve<T> {

    private static final long serialVersionUID = -5906910948330977244L;

    /**
     * Returns the exception instead of throwing it, so the caller decides whether to throw. The
     * initialization checks below do nothing, so a Curve can be edited and queried in any state.
     */
    @Override
    RuntimeException error(String message) {
        return new RuntimeException(message);
    }

    @Override
    RuntimeException error(String message, Object... args) {
        return new RuntimeException(String.format(message, args));
    }

    @Override
    void checkInitialized() {
        // Do nothing
    }

    @Override
    void checkNotInitialized() {
        // Do nothing
    }

    @Override
    public void initialize() {
        super.initialize();
    }
}
