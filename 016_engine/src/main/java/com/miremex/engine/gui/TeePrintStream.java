/*
 * Duplicates everything printed to it onto two PrintStreams, calling primary before secondary with
 * identical arguments. Each printing, flushing and closing override wraps each delegate call in
 * its own try block catching Throwable, so a failure in one stream neither stops the other nor
 * reaches the caller; its stack trace goes to errorStream when that is set and is not the stream
 * that failed. The chaining methods return this tee, and checkError consults primary only.
 */
package com.miremex.engine.gui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Locale;
import java.util.Objects;

class TeePrintStream extends PrintStream {

    /**
     * Receives every call first; its error flag is the only one checkError reports.
     */
    private final PrintStream primary;

    /**
     * Receives the same call after primary, whether or not primary's call failed.
     */
    private final PrintStream secondary;

    /**
     * May be null, in which case delegate failures are dropped without a trace; it may also be
     * primary or secondary themselves.
     */
    private final PrintStream errorStream;

    TeePrintStream(PrintStream primary, PrintStream secondary, PrintStream errorStream) {
        // The superclass needs some stream, so it gets an in-memory sink that nothing in this
        // class reads; output reaches the two delegates through the overrides instead.
        super(new ByteArrayOutputStream());
        // Null delegates are rejected here with NullPointerException rather than on the first
        // print.
        this.primary = Objects.requireNonNull(primary);
        this.secondary = Objects.requireNonNull(secondary);
        this.errorStream = errorStream;
    }

    /**
     * PrintStream.flush declares no IOException, and a plain PrintStream records I/O failures in
     * its error flag, so these catch blocks see only unchecked failures.
     */
    @Override
    public void flush() {
        try {
            primary.flush();
        } catch (Throwable error) {
            // Skipped when errorStream is the very stream that just failed, so the report is not
            // written into the stream it describes.
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.flush();
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
    }

    /**
     * Closes primary and then secondary without calling super.close(); closing a
     * ByteArrayOutputStream has no effect, so the sink needs nothing. When errorStream is
     * secondary, a failure closing primary is still printed because secondary is not closed yet,
     * while with errorStream as primary a later secondary failure is sent to an already closed
     * stream.
     */
    @Override
    public void close() {
        try {
            primary.close();
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.close();
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
    }

    /**
     * PrintStream.checkError flushes the stream and returns its error flag, so this flushes
     * primary only and ignores any error recorded by secondary.
     */
    @Override
    public boolean checkError() {
        return primary.checkError();
    }

    /**
     * Passes the raw byte to each stream; each applies its own autoflush setting, so only a stream
     * created with autoflush flushes on a newline byte.
     */
    @Override
    public void write(int b) {
        try {
            primary.write(b);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.write(b);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
    }

    /**
     * An off or len outside buf throws IndexOutOfBoundsException inside each delegate, which is
     * caught per stream, so a bad range yields up to two reports instead of an exception for the
     * caller.
     */
    @Override
    public void write(byte[] buf, int off, int len) {
        try {
            primary.write(buf, off, len);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.write(buf, off, len);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
    }

    /**
     * As in every print overload here, the value is handed over unconverted, so each stream
     * produces its own text for it.
     */
    @Override
    public void print(boolean b) {
        try {
            primary.print(b);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.print(b);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
    }

    /**
     * Each stream encodes c with its own charset, so the two may receive different bytes for the
     * same character.
     */
    @Override
    public void print(char c) {
        try {
            primary.print(c);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.print(c);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
    }

    @Override
    public void print(int i) {
        try {
            primary.print(i);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.print(i);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
    }

    @Override
    public void print(long l) {
        try {
            primary.print(l);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.print(l);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
    }

    @Override
    public void print(float f) {
        try {
            primary.print(f);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.print(f);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
    }

    /**
     * Each stream converts d itself through String.valueOf, which gives the same text on both.
     */
    @Override
    public void print(double d) {
        try {
            primary.print(d);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.print(d);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
    }

    /**
     * PrintStream.print(char[]) throws NullPointerException for a null array; that exception is
     * caught here once per stream instead of reaching the caller.
     */
    @Override
    public void print(char[] s) {
        try {
            primary.print(s);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.print(s);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
    }

    /**
     * A null s is printed as the text null by a plain PrintStream, unlike the char[] overload.
     */
    @Override
    public void print(String s) {
        try {
            primary.print(s);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.print(s);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
    }

    /**
     * Each stream calls String.valueOf(obj) on its own, so obj.toString() runs twice; a toString
     * that throws is caught and reported separately for each stream.
     */
    @Override
    public void print(Object obj) {
        try {
            primary.print(obj);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.print(obj);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
    }

    /**
     * Each stream writes its own line separator and, with autoflush on, flushes itself.
     */
    @Override
    public void println() {
        try {
            primary.println();
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.println();
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
    }

    /**
     * Delegated as one println call rather than print plus println, so each stream receives value
     * and line end from a single call on itself.
     */
    @Override
    public void println(boolean x) {
        try {
            primary.println(x);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.println(x);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
    }

    @Override
    public void println(char x) {
        try {
            primary.println(x);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.println(x);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
    }

    @Override
    public void println(int x) {
        try {
            primary.println(x);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.println(x);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
    }

    @Override
    public void println(long x) {
        try {
            primary.println(x);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.println(x);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
    }

    @Override
    public void println(float x) {
        try {
            primary.println(x);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.println(x);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
    }

    @Override
    public void println(double x) {
        try {
            primary.println(x);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.println(x);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
    }

    @Override
    public void println(char[] x) {
        try {
            primary.println(x);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.println(x);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
    }

    /**
     * A null x prints the text null and a line end on each stream.
     */
    @Override
    public void println(String x) {
        try {
            primary.println(x);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.println(x);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
    }

    /**
     * As with print(Object), x.toString() runs once per stream.
     */
    @Override
    public void println(Object x) {
        try {
            primary.println(x);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.println(x);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
    }

    /**
     * The format string is parsed and the arguments formatted separately by each stream, so
     * argument toString or formatTo calls happen twice and a malformed format is reported once per
     * stream. Returns this rather than a delegate's result so chained calls keep going to both
     * streams.
     */
    @Override
    public PrintStream printf(String format, Object... args) {
        try {
            primary.printf(format, args);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.printf(format, args);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
        return this;
    }

    /**
     * A null l means no localization is applied, as Formatter defines; both streams receive the
     * same l.
     */
    @Override
    public PrintStream printf(Locale l, String format, Object... args) {
        try {
            primary.printf(l, format, args);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.printf(l, format, args);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
        return this;
    }

    /**
     * Calls format on each stream directly, so a delegate that overrides printf alone is not
     * involved here.
     */
    @Override
    public PrintStream format(String format, Object... args) {
        try {
            primary.format(format, args);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.format(format, args);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
        return this;
    }

    /**
     * Passes the same locale to both, so numbers and dates come out alike on each.
     */
    @Override
    public PrintStream format(Locale l, String format, Object... args) {
        try {
            primary.format(l, format, args);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.format(l, format, args);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
        return this;
    }

    /**
     * PrintStream appends String.valueOf(csq), so a null csq produces the text null on both
     * streams.
     */
    @Override
    public PrintStream append(CharSequence csq) {
        try {
            primary.append(csq);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.append(csq);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
        return this;
    }

    /**
     * A start or end outside csq throws IndexOutOfBoundsException in each delegate, caught per
     * stream; a null csq is treated as the text null before the range is taken.
     */
    @Override
    public PrintStream append(CharSequence csq, int start, int end) {
        try {
            primary.append(csq, start, end);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.append(csq, start, end);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
        return this;
    }

    /**
     * Returns this so chained appends keep reaching both streams.
     */
    @Override
    public PrintStream append(char c) {
        try {
            primary.append(c);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.append(c);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
        return this;
    }

    /**
     * Declares IOException to match PrintStream.write(byte[]), but every failure from the
     * delegates is caught here, so callers receive no exception from them.
     */
    @Override
    public void write(byte[] b) throws IOException {
        try {
            primary.write(b);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != primary) {
                error.printStackTrace(errorStream);
            }
        }
        try {
            secondary.write(b);
        } catch (Throwable error) {
            if (errorStream != null && errorStream != secondary) {
                error.printStackTrace(errorStream);
            }
        }
    }
}
