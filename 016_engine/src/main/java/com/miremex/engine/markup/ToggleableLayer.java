package com.miremex.engine.markup;

/**
 * Layer that can be shown and hidden.
 */
interface ToggleableLayer {

    /**
     * Refresh all its contents and/or state.
     */
    public void refresh();

    /**
     * Add contents to the presentation.
     */
    public void show();

    /**
     * Remove contents from the presentation.
     */
    public void hide();
}
