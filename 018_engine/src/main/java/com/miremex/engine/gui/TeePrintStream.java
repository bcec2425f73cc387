/*
 * Duplicates everything printed to it onto two PrintStreams, primary first and then secondary, for
 * each overridden print, println, printf, format, append, write, flush and close call. Each target
 * call sits in its own try block, so a Throwable from primary does not stop the same output from
 * reaching secondary. A caught Throwable is printed to errorStream, unless errorStream is null or
 * is the very stream that failed, in which case it is dropped. checkError looks only at primary.
 */
package com.miremex.engine.gui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Locale;
import java.util.Objects;

/**
 * Forwards application's messages.
 */
class TeePrintStream extends PrintStream {
    private final PrintStream primary;
    private final PrintStream secondary;
    /**
     * May be null, or the same object as one of the targets; failures of that target are then
     * dropped without a trace.
     */
    private final PrintStream errorStream;


    TeePrintStream(PrintStream primary,
                   PrintStream secondary,
                   PrintStream errorStream) {
        // The superclass gets a private in-memory sink; the overridden methods below pass data
        // straight to the targets and never write to it.
        super(new ByteArrayOutputStream());
        // Both targets must be non-null; errorStream need not be.
        this.primary = Objects.requireNonNull(primary);
        this.secondary = Objects.requireNonNull(secondary);
        this.errorStream = errorStream;
    }


    /**
     * A failure while flushing primary still lets secondary flush.
     */
    @Override
    public void flush() {
        try {
            primary.flush();
        } catch (Throwable e) {
            if (errorStream != null && errorStream != primary) {
                e.printStackTrace(errorStream);
            }
        }
        try {
            secondary.flush();
        } catch (Throwable e) {
            if (errorStream != null && errorStream != secondary) {
                e.printStackTrace(errorStream);
            }
        }
    }


    /**
     * Closes both targets but not the superclass sink. Example: if errorStream is secondary and
     * primary's close throws, the trace goes to secondary before secondary itself is closed.
     */
    @Override
    public void close() {
        try {
            primary.close();
        } catch (Throwable e) {
            if (errorStream != null && errorStream != primary) {
                e.printStackTrace(errorStream);
            }
        }
        try {
            secondary.close();
        } catch (Throwable e) {
            if (errorStream != null && errorStream != secondary) {
                e.printStackTrace(errorStream);
            }
        }
    }


    /**
     * Only primary's error state is reported; the inherited error flag and secondary's errors are
     * not consulted.
     */
    @Override
    public boolean checkError() {
        return primary.checkError();
    }


    /**
     * The byte goes to each target's own write(int), so each target applies its own buffering and
     * auto-flush handling.
     */
    @Override
    public void write(int b) {
        try {
            primary.write(b);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != primary) {
                t.printStackTrace(errorStream);
            }
        }
        try {
            secondary.write(b);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != secondary) {
                t.printStackTrace(errorStream);
            }
        }
    }


    /**
     * Bad bounds make each target throw IndexOutOfBoundsException; both are caught and reported
     * separately, so errorStream can receive two traces for one call.
     */
    @Override
    public void write(byte[] buf, int off, int len) {
        try {
            primary.write(buf, off, len);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != primary) {
                t.printStackTrace(errorStream);
            }
        }
        try {
            secondary.write(buf, off, len);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != secondary) {
                t.printStackTrace(errorStream);
            }
        }
    }


    /**
     * Primitive values are passed unchanged, so each target converts them to text and bytes with
     * its own charset.
     */
    @Override
    public void print(boolean b) {
        try {
            primary.print(b);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != primary) {
                t.printStackTrace(errorStream);
            }
        }
        try {
            secondary.print(b);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != secondary) {
                t.printStackTrace(errorStream);
            }
        }
    }


    /**
     * A char is encoded by each target separately, so the two byte sequences can differ when the
     * charsets differ.
     */
    @Override
    public void print(char c) {
        try {
            primary.print(c);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != primary) {
                t.printStackTrace(errorStream);
            }
        }
        try {
            secondary.print(c);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != secondary) {
                t.printStackTrace(errorStream);
            }
        }
    }


    /**
     * As with every method here, primary receives the value before secondary, and a failure in one
     * is reported on its own.
     */
    @Override
    public void print(int i) {
        try {
            primary.print(i);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != primary) {
                t.printStackTrace(errorStream);
            }
        }
        try {
            secondary.print(i);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != secondary) {
                t.printStackTrace(errorStream);
            }
        }
    }


    @Override
    public void print(long l) {
        try {
            primary.print(l);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != primary) {
                t.printStackTrace(errorStream);
            }
        }
        try {
            secondary.print(l);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != secondary) {
                t.printStackTrace(errorStream);
            }
        }
    }


    @Override
    public void print(float f) {
        try {
            primary.print(f);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != primary) {
                t.printStackTrace(errorStream);
            }
        }
        try {
            secondary.print(f);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != secondary) {
                t.printStackTrace(errorStream);
            }
        }
    }


    @Override
    public void print(double d) {
        try {
            primary.print(d);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != primary) {
                t.printStackTrace(errorStream);
            }
        }
        try {
            secondary.print(d);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != secondary) {
                t.printStackTrace(errorStream);
            }
        }
    }


    /**
     * A null array makes PrintStream.print(char[]) throw NullPointerException in each target; both
     * are caught, so the caller sees no exception and errorStream gets two traces.
     */
    @Override
    public void print(char[] s) {
        try {
            primary.print(s);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != primary) {
                t.printStackTrace(errorStream);
            }
        }
        try {
            secondary.print(s);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != secondary) {
                t.printStackTrace(errorStream);
            }
        }
    }


    /**
     * A null string prints as "null" on each target, as PrintStream does.
     */
    @Override
    public void print(String s) {
        try {
            primary.print(s);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != primary) {
                t.printStackTrace(errorStream);
            }
        }
        try {
            secondary.print(s);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != secondary) {
                t.printStackTrace(errorStream);
            }
        }
    }


    /**
     * String.valueOf is applied once per target, so a toString with side effects runs twice.
     */
    @Override
    public void print(Object obj) {
        try {
            primary.print(obj);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != primary) {
                t.printStackTrace(errorStream);
            }
        }
        try {
            secondary.print(obj);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != secondary) {
                t.printStackTrace(errorStream);
            }
        }
    }


    /**
     * Each target writes its own line separator; primary completes its line before secondary
     * receives anything.
     */
    @Override
    public void println() {
        try {
            primary.println();
        } catch (Throwable t) {
            if (errorStream != null && errorStream != primary) {
                t.printStackTrace(errorStream);
            }
        }
        try {
            secondary.println();
        } catch (Throwable t) {
            if (errorStream != null && errorStream != secondary) {
                t.printStackTrace(errorStream);
            }
        }
    }


    /**
     * PrintStream.println on each target prints the value and its separator under that target's
     * own lock, so the two targets are not updated together.
     */
    @Override
    public void println(boolean x) {
        try {
            primary.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != primary) {
                t.printStackTrace(errorStream);
            }
        }
        try {
            secondary.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != secondary) {
                t.printStackTrace(errorStream);
            }
        }
    }


    @Override
    public void println(char x) {
        try {
            primary.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != primary) {
                t.printStackTrace(errorStream);
            }
        }
        try {
            secondary.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != secondary) {
                t.printStackTrace(errorStream);
            }
        }
    }


    @Override
    public void println(int x) {
        try {
            primary.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != primary) {
                t.printStackTrace(errorStream);
            }
        }
        try {
            secondary.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != secondary) {
                t.printStackTrace(errorStream);
            }
        }
    }


    @Override
    public void println(long x) {
        try {
            primary.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != primary) {
                t.printStackTrace(errorStream);
            }
        }
        try {
            secondary.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != secondary) {
                t.printStackTrace(errorStream);
            }
        }
    }


    @Override
    public void println(float x) {
        try {
            primary.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != primary) {
                t.printStackTrace(errorStream);
            }
        }
        try {
            secondary.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != secondary) {
                t.printStackTrace(errorStream);
            }
        }
    }


    @Override
    public void println(double x) {
        try {
            primary.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != primary) {
                t.printStackTrace(errorStream);
            }
        }
        try {
            secondary.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != secondary) {
                t.printStackTrace(errorStream);
            }
        }
    }


    /**
     * As with print(char[]), a null array throws in both targets, and both exceptions are reported
     * instead of reaching the caller.
     */
    @Override
    public void println(char[] x) {
        try {
            primary.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != primary) {
                t.printStackTrace(errorStream);
            }
        }
        try {
            secondary.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != secondary) {
                t.printStackTrace(errorStream);
            }
        }
    }


    @Override
    public void println(String x) {
        try {
            primary.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != primary) {
                t.printStackTrace(errorStream);
            }
        }
        try {
            secondary.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != secondary) {
                t.printStackTrace(errorStream);
            }
        }
    }


    /**
     * String.valueOf runs once per target, so an object whose text changes between calls can print
     * differently on the two streams.
     */
    @Override
    public void println(Object x) {
        try {
            primary.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != primary) {
                t.printStackTrace(errorStream);
            }
        }
        try {
            secondary.println(x);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != secondary) {
                t.printStackTrace(errorStream);
            }
        }
    }


    /**
     * The format is parsed by each target separately; an invalid format throws
     * IllegalFormatException twice, and both are reported instead of reaching the caller.
     */
    @Override
    public PrintStream printf(String format, Object... args) {
        try {
            primary.printf(format, args);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != primary) {
                t.printStackTrace(errorStream);
            }
        }
        try {
            secondary.printf(format, args);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != secondary) {
                t.printStackTrace(errorStream);
            }
        }
        // Returns this tee rather than either target, so chained calls are duplicated as well.
        return this;
    }


    /**
     * The given locale applies to both targets; a null locale means no localization is applied.
     */
    @Override
    public PrintStream printf(Locale l, String format, Object... args) {
        try {
            primary.printf(l, format, args);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != primary) {
                t.printStackTrace(errorStream);
            }
        }
        try {
            secondary.printf(l, format, args);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != secondary) {
                t.printStackTrace(errorStream);
            }
        }
        return this;
    }


    /**
     * Sends the same format string and arguments to both targets, so a bad format is reported
     * twice here as well.
     */
    @Override
    public PrintStream format(String format, Object... args) {
        try {
            primary.format(format, args);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != primary) {
                t.printStackTrace(errorStream);
            }
        }
        try {
            secondary.format(format, args);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != secondary) {
                t.printStackTrace(errorStream);
            }
        }
        return this;
    }


    @Override
    public PrintStream format(Locale l, String format, Object... args) {
        try {
            primary.format(l, format, args);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != primary) {
                t.printStackTrace(errorStream);
            }
        }
        try {
            secondary.format(l, format, args);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != secondary) {
                t.printStackTrace(errorStream);
            }
        }
        return this;
    }


    /**
     * A null sequence is appended as "null" by each target, as PrintStream.append does.
     */
    @Override
    public PrintStream append(CharSequence csq) {
        try {
            primary.append(csq);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != primary) {
                t.printStackTrace(errorStream);
            }
        }
        try {
            secondary.append(csq);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != secondary) {
                t.printStackTrace(errorStream);
            }
        }
        return this;
    }


    /**
     * Out-of-range start or end makes each target throw; both exceptions are reported, and this is
     * still returned.
     */
    @Override
    public PrintStream append(CharSequence csq, int start, int end) {
        try {
            primary.append(csq, start, end);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != primary) {
                t.printStackTrace(errorStream);
            }
        }
        try {
            secondary.append(csq, start, end);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != secondary) {
                t.printStackTrace(errorStream);
            }
        }
        return this;
    }


    /**
     * The char goes to each target's append, which each target encodes with its own charset.
     */
    @Override
    public PrintStream append(char c) {
        try {
            primary.append(c);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != primary) {
                t.printStackTrace(errorStream);
            }
        }
        try {
            secondary.append(c);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != secondary) {
                t.printStackTrace(errorStream);
            }
        }
        return this;
    }


    /**
     * Declares IOException, but every Throwable from the targets is caught here, so none reaches
     * the caller.
     */
    @Override
    public void write(byte[] b) throws IOException {
        try {
            primary.write(b);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != primary) {
                t.printStackTrace(errorStream);
            }
        }
        try {
            secondary.write(b);
        } catch (Throwable t) {
            if (errorStream != null && errorStream != secondary) {
                t.printStackTrace(errorStream);
            }
        }
    }

}
