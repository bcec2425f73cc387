package com.miremex.engine.gui;

/** The bytes that end a console line. */
final class LineBreaks {

    private LineBreaks() {
    }

    static boolean isLineBreak(int b) {
        return ConsoleRedirector.isNewlineChar(b);
    }
}
