package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;

/**
 * One line printed to the redirected System.out or System.err, with the SVG color it is shown in
 * (null for the console's default) and its number in the console buffer.
 */
@MireMexInternalAPI
public class ConsoleItem {

    /** Assigned by the buffer that keeps the item: rises by one per item. */
    int id;
    private final String text;
    private final String color;

    ConsoleItem(String text, String color) {
        this.text = text;
        this.color = color;
    }

    @Override
    public String toString() {
        return id + (color != null ? " [" + color + "] " : " ") + text;
    }
}
