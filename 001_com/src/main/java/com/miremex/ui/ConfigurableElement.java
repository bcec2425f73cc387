package com.miremex.ui;

/**
 * The model of a wizard or dialog page: the values the page shows and edits, held as public
 * {@link ValueHolder} fields.
 */
public interface ConfigurableElement {

    /**
     * Carries out what the page's values describe, when the wizard finishes.
     */
    default void execute2() {
    }

    /**
     * Whether the page's values are valid.
     */
    default boolean isValid() {
        return true;
    }
}
