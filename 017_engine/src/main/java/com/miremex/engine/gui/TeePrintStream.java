/*
 * Forwards each print, println, printf, format, append, write, flush and close call to two
 * PrintStreams, first and then second, with the same arguments. Each inner call runs in its own
 * try block, so any Throwable from first, Errors included, is caught and the call still reaches
 * second. A caught Throwable's stack trace goes to errors unless errors is null or is the stream
 * that failed. The tee never buffers output itself, and its chaining methods return the tee rather
 * than either inner stream.
 */
package com.miremex.engine.gui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Locale;
import java.util.Objects;

class TeePrintStream extends PrintStream {
    /**
     * Receives each call before second; checkError reports on this stream alone.
     */
    private final PrintStream first;
    private final PrintStream second;
    /**
     * Optional sink for stack traces of failures in first or second; null turns reporting off.
     */
    private final PrintStream errors;

    TeePrintStream(PrintStream first, PrintStream second, PrintStream errors) {
        // Need to pass something to the super constructor. It does not matter, because we override every method that uses
        // the created stream.
        super(new ByteArrayOutputStream());
        this.first = Objects.requireNonNull(first);
        this.second = Objects.requireNonNull(second);
        // Unlike first and second, errors is stored as given, null included.
        this.errors = errors;
    }

    /**
     * Flushes first, then second; a failure in first still lets second flush.
     */
    @Override
    public void flush() {
        try {
            first.flush();
        } catch (Throwable t) {
            // Skipping the report when errors is first avoids writing a trace into the stream that
            // just threw; that failure is then dropped silently.
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.flush();
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }
    }

    /**
     * Closes both streams in order, and second is still closed when first throws; the tee's own
     * placeholder stream is not closed here.
     */
    @Override
    public void close() {
        try {
            first.close();
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.close();
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }
    }

    /**
     * Only first's error flag is reported, so problems in second never show here.
     */
    @Override
    public boolean checkError() {
        return first.checkError();
    }

    /**
     * Each inner PrintStream decides for itself whether a newline byte triggers an autoflush.
     */
    @Override
    public void write(int b) {
        try {
            first.write(b);
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.write(b);
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }
    }

    /**
     * The same slice goes to each stream, so an invalid off or len fails once in each and can
     * produce two reports.
     */
    @Override
    public void write(byte[] buf, int off, int len) {
        try {
            first.write(buf, off, len);
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.write(buf, off, len);
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }
    }

    @Override
    public void print(boolean b) {
        try {
            first.print(b);
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.print(b);
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }
    }

    /**
     * Each inner stream encodes the char with its own charset, so the bytes written to the two
     * targets may differ.
     */
    @Override
    public void print(char ch) {
        try {
            first.print(ch);
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.print(ch);
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }
    }

    @Override
    public void print(int i) {
        try {
            first.print(i);
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.print(i);
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }
    }

    @Override
    public void print(long l) {
        try {
            first.print(l);
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.print(l);
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }
    }

    @Override
    public void print(float f) {
        try {
            first.print(f);
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.print(f);
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }
    }

    @Override
    public void print(double d) {
        try {
            first.print(d);
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.print(d);
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }
    }

    /**
     * PrintStream.print(char[]) throws NullPointerException for null, so a null array becomes one
     * caught failure per stream instead of reaching the caller.
     */
    @Override
    public void print(char[] chars) {
        try {
            first.print(chars);
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.print(chars);
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }
    }

    /**
     * A null string is printed as "null" by each inner stream.
     */
    @Override
    public void print(String s) {
        try {
            first.print(s);
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.print(s);
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }
    }

    /**
     * Each inner stream converts o with String.valueOf, so toString runs once per stream, and an
     * exception from it is caught per stream.
     */
    @Override
    public void print(Object o) {
        try {
            first.print(o);
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.print(o);
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }
    }

    @Override
    public void println() {
        try {
            first.println();
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.println();
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }
    }

    /**
     * Calling the inner println directly, instead of this class's print followed by println(),
     * gives each stream one call per line.
     */
    @Override
    public void println(boolean b) {
        try {
            first.println(b);
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.println(b);
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }
    }

    @Override
    public void println(char ch) {
        try {
            first.println(ch);
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.println(ch);
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }
    }

    @Override
    public void println(int i) {
        try {
            first.println(i);
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.println(i);
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }
    }

    @Override
    public void println(long l) {
        try {
            first.println(l);
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.println(l);
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }
    }

    @Override
    public void println(float f) {
        try {
            first.println(f);
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.println(f);
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }
    }

    @Override
    public void println(double d) {
        try {
            first.println(d);
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.println(d);
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }
    }

    @Override
    public void println(char[] chars) {
        try {
            first.println(chars);
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.println(chars);
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }
    }

    /**
     * Each inner println prints text and line separator under that stream's own lock; the tee adds
     * no lock, so concurrent callers may interleave differently in the two targets.
     */
    @Override
    public void println(String s) {
        try {
            first.println(s);
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.println(s);
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }
    }

    @Override
    public void println(Object o) {
        try {
            first.println(o);
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.println(o);
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }
    }

    /**
     * The format and args are passed on unformatted, so each stream formats them itself, any
     * argument's toString or formatTo runs once per stream, and a bad format string fails and is
     * reported twice.
     */
    @Override
    public PrintStream printf(String format, Object... args) {
        try {
            first.printf(format, args);
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.printf(format, args);
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }

        // Returning the tee keeps chained calls writing to both streams.
        return this;
    }

    /**
     * The given Locale applies to both streams; a null Locale means no localization.
     */
    @Override
    public PrintStream printf(Locale l, String format, Object... args) {
        try {
            first.printf(l, format, args);
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.printf(l, format, args);
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }

        return this;
    }

    /**
     * Forwarded to format on each stream directly; the tee's printf and format don't call each
     * other, so each call reaches every inner stream once.
     */
    @Override
    public PrintStream format(String format, Object... args) {
        try {
            first.format(format, args);
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.format(format, args);
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }

        return this;
    }

    @Override
    public PrintStream format(Locale l, String format, Object... args) {
        try {
            first.format(l, format, args);
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.format(l, format, args);
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }

        return this;
    }

    /**
     * Each stream converts csq with String.valueOf, so a null csq prints "null" and toString runs
     * once per stream.
     */
    @Override
    public PrintStream append(CharSequence csq) {
        try {
            first.append(csq);
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.append(csq);
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }

        return this;
    }

    /**
     * Each inner stream checks start and end itself; out-of-range bounds fail there once per
     * stream and are reported instead of thrown.
     */
    @Override
    public PrintStream append(CharSequence csq, int start, int end) {
        try {
            first.append(csq, start, end);
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.append(csq, start, end);
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }

        return this;
    }

    @Override
    public PrintStream append(char ch) {
        try {
            first.append(ch);
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.append(ch);
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }

        return this;
    }

    /**
     * Keeps the inherited throws IOException clause, though every failure is caught here and none
     * is rethrown.
     */
    @Override
    public void write(byte[] buf) throws IOException {
        try {
            first.write(buf);
        } catch (Throwable t) {
            if (errors != null && errors != first) {
                t.printStackTrace(errors);
            }
        }

        try {
            second.write(buf);
        } catch (Throwable t) {
            if (errors != null && errors != second) {
                t.printStackTrace(errors);
            }
        }
    }
}
