/*
 * Adapts a PrintWriter to PrintSink by passing each call to the matching print or println
 * overload; newLine writes the writer's line separator through println().
 */
package com.miremex.engine.internal;

import java.io.PrintWriter;

final class PrintWriterSink implements PrintSink {

    private final PrintWriter writer;

    PrintWriterSink(PrintWriter writer) {
        this.writer = writer;
    }

    @Override
    public void printInt(int x) {
        writer.print(x);
    }

    @Override
    public void printChar(char x) {
        writer.print(x);
    }

    @Override
    public void printString(String x) {
        writer.print(x);
    }

    @Override
    public void newLine() {
        writer.println();
    }

    @Override
    public void printlnInt(int x) {
        writer.println(x);
    }

    @Override
    public void printlnString(String x) {
        writer.println(x);
    }
}
