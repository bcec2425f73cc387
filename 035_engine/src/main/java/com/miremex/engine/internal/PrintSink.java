package com.miremex.engine.internal;

/** Where text is printed, value by value. */
interface PrintSink {

    void printInt(int x);

    void printChar(char x);

    void printString(String x);

    void newLine();

    void printlnInt(int x);

    void printlnString(String x);
}
