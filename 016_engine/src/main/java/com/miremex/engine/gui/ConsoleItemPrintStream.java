/*
 * Writes console output twice: once to a target stream and once, encoded as UTF-8, to a line sink
 * that carries a text color. The static helpers let callers that only hold a plain PrintStream
 * change that color. On any other kind of stream, setColor does nothing and getColorAndSet returns
 * null.
 */
package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.ErrorLogger;

import java.awt.Color;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

@MireMexInternalAPI
public class ConsoleItemPrintStream extends TeePrintStream {

    private final PrintStream target;
    private final ConsoleLineOutputStream colorSink;

    ConsoleItemPrintStream(PrintStream targetOS, ConsoleLineOutputStream colorSink) {
        // The sink is wrapped as a UTF-8 PrintStream before the superclass gets it, so characters
        // reach the color sink as UTF-8 bytes.
        super(targetOS, createUtf8PrintStream(colorSink), targetOS);

        target = targetOS;
        this.colorSink = colorSink;
    }

    @MireMexInternalAPI
    public static void setColor(PrintStream ps, Color c) {
        if (ps instanceof ConsoleItemPrintStream) {
            ((ConsoleItemPrintStream)ps).colorSink.setColor(c);
        }
    }

    @MireMexInternalAPI
    public static Color getColorAndSet(PrintStream ps, Color c) {
        if (ps instanceof ConsoleItemPrintStream) {
            ConsoleLineOutputStream colorSink = ((ConsoleItemPrintStream)ps).colorSink;
            // The previous color is returned so the caller can put it back after writing colored
            // text.
            Color currentColor = colorSink.getColor();
            colorSink.setColor(c);
            return currentColor;
        } else {
            return null;
        }
    }

    public void setColor(Color color) {
        colorSink.setColor(color);
    }

    private static PrintStream createUtf8PrintStream(ConsoleLineOutputStream colorSink) {
        PrintStream res;

        try {
            // Auto-flush is off, so bytes reach the sink only when the stream is flushed or its
            // buffer fills.
            res = new PrintStream(colorSink, /*autoFlush*/ false, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run; the checked exception is passed through ErrorLogger.propagate.
            throw ErrorLogger.propagate(e);
        }

        return res;
    }

    PrintStream getTarget(){
        return target;
    }
}
