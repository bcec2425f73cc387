package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.ErrorLogger;

import java.awt.Color;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the stream it replaced so it can be reinstated later. Color changes go to the console item
 * sink.
 */
@MireMexInternalAPI
public class ConsoleItemPrintStream extends TeePrintStream {

    private final ConsoleItemOutputStream outputStream;
    private final PrintStream printStream;

    ConsoleItemPrintStream(PrintStream printStream, ConsoleItemOutputStream outputStream) {
        // Both the replaced stream and a UTF-8 stream over the console item sink are handed to the
        // parent.
        super(printStream, createPrintStream(outputStream), printStream);
        this.printStream = printStream;
        this.outputStream = outputStream;
    }

    @MireMexInternalAPI
    public static void setColor(PrintStream printStream, Color color) {
        // Does nothing for any other stream, so callers may pass System.out or System.err whether
        // or not they are redirected.
        if (printStream instanceof ConsoleItemPrintStream) {
            ConsoleItemPrintStream supprStream = (ConsoleItemPrintStream) printStream;
            supprStream.outputStream.setColor(color);
        }
    }

    @MireMexInternalAPI
    public static Color getColorAndSet(PrintStream printStream, Color color) {
        if (printStream instanceof ConsoleItemPrintStream) {
            ConsoleItemPrintStream supprStream = (ConsoleItemPrintStream) printStream;
            ConsoleItemOutputStream out = supprStream.outputStream;
            Color previousColor = out.getColor();
            out.setColor(color);
            return previousColor;
        }
        else {
            return null;
        }
    }

    /**
     * Sets a color that will be used for consecutive messages printed to this stream.
     *
     * @param color the color to set for subsequent print operations
     */
    public void setColor(Color color) {
        outputStream.setColor(color);
    }

    private static PrintStream createPrintStream(ConsoleItemOutputStream outputStream) {
        try {
            // Autoflush is off. Lines still reach the sink as soon as a line break is written,
            // because the sink splits on breaks itself.
            return new PrintStream(outputStream, false, StandardCharsets.UTF_8.name());
        }
        catch (UnsupportedEncodingException e) {
            throw ErrorLogger.unwrap(e);
        }
    }

    PrintStream getPrintStream() {
        return this.printStream;
    }

}
