/*
 * Forwards every print, println, printf, format, append, write, flush, close and checkError call
 * on this PrintStream to a delegate PrintStream. A subclass then overrides only the calls it wants
 * to intercept and inherits pass-through for the rest. The superclass is built over a private
 * ByteArrayOutputStream only because PrintStream needs some stream; the overridden methods never
 * write to it. Calls that return a PrintStream return the delegate's result, not this wrapper.
 */
package com.miremex.engine.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Locale;

/**
 * @exclude
 */
public abstract class ForwardingPrintStream extends PrintStream {
    /**
     * Target of all forwarded calls; it is not checked for null, so a null delegate fails on the
     * first forwarded call.
     */
    protected final PrintStream delegate;

    /**
     * Constructor.
     *
     * @param delegate stream all calls are forwarded to
     */
    public ForwardingPrintStream(PrintStream delegate) {
        // PrintStream requires an OutputStream; this in-memory one takes anything the superclass
        // itself writes and is never read.
        super(new ByteArrayOutputStream());
        this.delegate = delegate;
    }

    /**
     * Returns delegate stream.
     */
    public PrintStream getDelegate() {
        return delegate;
    }

    /**
     * Returns the delegate's own return value, so in a chain such as append('a').append('b') the
     * second call goes straight to the delegate and bypasses any subclass override.
     */
    @Override
    public PrintStream append(char c) {
        return delegate.append(c);
    }

    @Override
    public PrintStream append(CharSequence csq, int start, int end) {
        return delegate.append(csq, start, end);
    }

    @Override
    public PrintStream append(CharSequence csq) {
        return delegate.append(csq);
    }

    /**
     * Reports the delegate's error state; the error flag of this stream itself is not consulted.
     */
    @Override
    public boolean checkError() {
        return delegate.checkError();
    }

    /**
     * Closes only the delegate; the in-memory superclass buffer is not closed.
     */
    @Override
    public void close() {
        delegate.close();
    }

    @Override
    public void flush() {
        delegate.flush();
    }

    @Override
    public PrintStream format(Locale locale, String format, Object... args) {
        return delegate.format(locale, format, args);
    }

    @Override
    public PrintStream format(String format, Object... args) {
        return delegate.format(format, args);
    }

    @Override
    public void print(boolean value) {
        delegate.print(value);
    }

    @Override
    public void print(char value) {
        delegate.print(value);
    }

    @Override
    public void print(char[] value) {
        delegate.print(value);
    }

    @Override
    public void print(double value) {
        delegate.print(value);
    }

    @Override
    public void print(float value) {
        delegate.print(value);
    }

    @Override
    public void print(int value) {
        delegate.print(value);
    }

    @Override
    public void print(long value) {
        delegate.print(value);
    }

    @Override
    public void print(Object value) {
        delegate.print(value);
    }

    @Override
    public void print(String value) {
        delegate.print(value);
    }

    @Override
    public PrintStream printf(Locale locale, String format, Object... args) {
        return delegate.printf(locale, format, args);
    }

    @Override
    public PrintStream printf(String format, Object... args) {
        return delegate.printf(format, args);
    }

    @Override
    public void println() {
        delegate.println();
    }

    @Override
    public void println(boolean value) {
        delegate.println(value);
    }

    @Override
    public void println(char value) {
        delegate.println(value);
    }

    @Override
    public void println(char[] value) {
        delegate.println(value);
    }

    @Override
    public void println(double value) {
        delegate.println(value);
    }

    @Override
    public void println(float value) {
        delegate.println(value);
    }

    @Override
    public void println(int value) {
        delegate.println(value);
    }

    @Override
    public void println(long value) {
        delegate.println(value);
    }

    @Override
    public void println(Object value) {
        delegate.println(value);
    }

    @Override
    public void println(String value) {
        delegate.println(value);
    }

    /**
     * Returns the delegate's text, so printing this wrapper shows the underlying stream.
     */
    @Override
    public String toString() {
        return delegate.toString();
    }

    @Override
    public void write(byte[] buf, int off, int len) {
        delegate.write(buf, off, len);
    }

    /**
     * Declares IOException, unlike the other write overloads, because PrintStream's write(byte[])
     * carries that signature.
     */
    @Override
    public void write(byte[] buf) throws IOException {
        delegate.write(buf);
    }

    @Override
    public void write(int b) {
        delegate.write(b);
    }

}
