package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;

/**
 * The console output an experiment host sends with each frame: the ConsoleItemBuffer under the
 * names the host uses.
 */
@MireMexInternalAPI
class ConsoleUpdateBuffer extends ConsoleItemBuffer {

    ConsoleUpdateBuffer(int capacity) {
        super(capacity);
    }

    boolean isActive() {
        return isEnabled();
    }

    void start() {
        enable();
    }

    void stop() {
        disable();
    }

    ConsoleItem[] takeUpdate() {
        return drainItems();
    }
}
