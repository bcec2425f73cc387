/*
 * Duplicates every print, write, format and append call onto two PrintStreams, first and then
 * second, so one output feeds two destinations. Each overridden method runs the call on first
 * inside its own try block and then on second inside another, so a Throwable from one target never
 * stops the other from getting the same call. A caught Throwable is printed to errorStream unless
 * errorStream is null or is the very stream that just failed. No Throwable from a target ever
 * reaches the caller of these methods.
 */
package com.miremex.engine.gui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Locale;
import java.util.Objects;

@SuppressWarnings("WeakerAccess")
class TeePrintStream extends PrintStream {

    /**
     * Receives each call before second, and its error flag is the only one that checkError
     * reports.
     */
    private final PrintStream first;
    /**
     * Receives each call after first, even when first threw.
     */
    private final PrintStream second;
    /**
     * Where Throwables from either target are printed; when null, every failure is dropped. It may
     * also be one of the two targets, such as System.err, and then only that target's own failures
     * are dropped.
     */
    private final PrintStream errorStream;

    /**
     * Nothing reads the ByteArrayOutputStream handed to super; it only satisfies the PrintStream
     * constructor, which needs a non-null stream. All real output goes through first and second.
     */
    TeePrintStream(PrintStream first, PrintStream second, PrintStream errorStream) {
        // super constructor with dummy output stream
        super(new ByteArrayOutputStream());

        // requireNonNull makes a null first or second fail here, at construction, instead of on
        // the first write; errorStream is not checked and may be null.
        this.first = Objects.requireNonNull(first);
        this.second = Objects.requireNonNull(second);
        this.errorStream = errorStream;
    }

    /**
     * Flushes both targets in order; if flushing first throws, the failure is reported and second
     * is still flushed, so data buffered in second is not held back by first.
     */
    public void flush() {
        try {
            first.flush();
        } catch (Throwable t) {
            // Identity comparison, not equals: when errorStream is the same object as first, the
            // trace would go into the stream that just threw, so the Throwable is discarded
            // instead.
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.flush();
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }
    }

    /**
     * Closes both targets even if closing first throws. Closing the tee closes the wrapped
     * streams, so it must not be closed while first or second, for example System.out, has to stay
     * open.
     */
    public void close() {
        try {
            first.close();
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.close();
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }
    }

    /**
     * first.checkError flushes first and reads its flag, but second is neither flushed nor
     * checked, and Throwables caught by these wrappers do not change the result.
     */
    public boolean checkError() {
        return first.checkError();
    }

    /**
     * PrintStream.write(int) writes only the low 8 bits, so for b = 0x141 both targets get the
     * byte 0x41.
     */
    public void write(int b) {
        try {
            first.write(b);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.write(b);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }
    }

    /**
     * An exception a target throws for a bad off or len is caught and reported here, so it never
     * reaches the caller.
     */
    public void write(byte[] buf, int off, int len) {
        try {
            first.write(buf, off, len);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.write(buf, off, len);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }
    }

    /**
     * Each target formats the value itself, so print(true) writes the text true to first and then
     * to second; the bytes match only if both streams use the same charset.
     */
    public void print(boolean b) {
        try {
            first.print(b);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.print(b);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }
    }

    /**
     * The char is encoded by each target's own charset, not passed through write(int), so a
     * non-ASCII char may become several bytes per target.
     */
    public void print(char c) {
        try {
            first.print(c);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.print(c);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }
    }

    /**
     * Decimal text such as -42 is produced separately by each target; nothing is formatted once
     * and shared.
     */
    public void print(int i) {
        try {
            first.print(i);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.print(i);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }
    }

    /**
     * A failure in first is reported to errorStream right away, so its trace appears before second
     * is even tried.
     */
    public void print(long l) {
        try {
            first.print(l);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.print(l);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }
    }

    /**
     * Each target converts with String.valueOf, so 1.5f prints as 1.5 on both.
     */
    public void print(float f) {
        try {
            first.print(f);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.print(f);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }
    }

    public void print(double d) {
        try {
            first.print(d);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.print(d);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }
    }

    /**
     * PrintStream.print(char[]) throws NullPointerException for a null array; that exception is
     * caught and reported once per target, so a null array prints nothing and the caller sees no
     * exception.
     */
    public void print(char[] s) {
        try {
            first.print(s);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.print(s);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }
    }

    /**
     * Unlike the char[] overload, a null String is printed by each target as the text null.
     */
    public void print(String s) {
        try {
            first.print(s);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.print(s);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }
    }

    /**
     * Each target calls String.valueOf(obj) on its own, so obj.toString() runs twice; a toString
     * that throws is reported once per target.
     */
    public void print(Object obj) {
        try {
            first.print(obj);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.print(obj);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }
    }

    /**
     * Each target writes its own line separator; the tee adds none.
     */
    public void println() {
        try {
            first.println();
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.println();
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }
    }

    /**
     * The println overloads run the whole line on first and then on second, so a failure in first
     * still leaves a complete line in second.
     */
    public void println(boolean x) {
        try {
            first.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }
    }

    public void println(char x) {
        try {
            first.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }
    }

    public void println(int x) {
        try {
            first.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }
    }

    public void println(long x) {
        try {
            first.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }
    }

    public void println(float x) {
        try {
            first.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }
    }

    public void println(double x) {
        try {
            first.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }
    }

    /**
     * A null array makes each target throw before its line separator, so neither target ends the
     * line.
     */
    public void println(char[] x) {
        try {
            first.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }
    }

    /**
     * A null String prints as null followed by the separator in each target.
     */
    public void println(String x) {
        try {
            first.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }
    }

    /**
     * As in print(Object), obj.toString() runs once per target.
     */
    public void println(Object x) {
        try {
            first.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }
    }

    /**
     * Returns this rather than what a target returns, so a chain such as printf(...).println()
     * stays on the tee and reaches both targets. A malformed format makes each target throw
     * IllegalFormatException, and both are caught and reported.
     */
    public PrintStream printf(String format, Object... args) {
        try {
            first.printf(format, args);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.printf(format, args);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }

        return this;
    }

    /**
     * The Locale goes unchanged to both targets; PrintStream applies no localization when it is
     * null, so both behave alike.
     */
    public PrintStream printf(Locale l, String format, Object... args) {
        try {
            first.printf(l, format, args);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.printf(l, format, args);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }

        return this;
    }

    /**
     * Each target parses format and formats args on its own, so an argument's toString may run
     * twice.
     */
    public PrintStream format(String format, Object... args) {
        try {
            first.format(format, args);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.format(format, args);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }

        return this;
    }

    public PrintStream format(Locale l, String format, Object... args) {
        try {
            first.format(l, format, args);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.format(l, format, args);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }

        return this;
    }

    /**
     * A null csq is appended by each target as the text null, as PrintStream.append does.
     */
    public PrintStream append(CharSequence csq) {
        try {
            first.append(csq);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.append(csq);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }

        return this;
    }

    /**
     * start and end index into csq; values out of range make each target throw
     * IndexOutOfBoundsException, which is caught and reported per target.
     */
    public PrintStream append(CharSequence csq, int start, int end) {
        try {
            first.append(csq, start, end);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.append(csq, start, end);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }

        return this;
    }

    /**
     * Returns this so that appends can be chained on the tee; each target encodes c with its own
     * charset.
     */
    public PrintStream append(char c) {
        try {
            first.append(c);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.append(c);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }

        return this;
    }

    /**
     * Declares IOException to match the base signature, but every Throwable from either target is
     * caught, so none escapes. A null buf makes each target throw NullPointerException, which is
     * reported the same way.
     */
    public void write(byte buf[]) throws IOException {
        try {
            first.write(buf);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != first) {
                t.printStackTrace(errorStream);
            }
        }

        try {
            second.write(buf);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != second) {
                t.printStackTrace(errorStream);
            }
        }
    }

}
