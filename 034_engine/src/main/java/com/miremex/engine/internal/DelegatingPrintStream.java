/*
 * Forwards the print, println, printf, format, append, write, flush, close and checkError calls to
 * a target PrintStream. Subclasses can override individual methods to intercept output while the
 * rest passes straight through. The superclass is built over a private ByteArrayOutputStream,
 * which receives output only from PrintStream methods this class does not override.
 */
package com.miremex.engine.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Locale;

public abstract class DelegatingPrintStream extends PrintStream
{
	protected final PrintStream target;
	
	public DelegatingPrintStream(PrintStream outStream){
		// The buffer only satisfies the superclass constructor and is never read; every override
		// writes to target instead.
		super(new ByteArrayOutputStream());
		target=outStream;
	}
	
	@Override
	public PrintStream append(char c) {
		return target.append(c);
	}

	@Override
	public PrintStream append(CharSequence csq, int start, int end) {
		return target.append(csq, start, end);
	}

	@Override
	public PrintStream append(CharSequence csq) {
		return target.append(csq);
	}

	/**
	 * Reports the target's error state; the internal buffer is not consulted.
	 */
	@Override
	public boolean checkError() {
		return target.checkError();
	}

	@Override
	public void close() {
		// Closes the target itself, so the wrapped stream is unusable afterwards for every holder
		// of it, not just this wrapper.
		target.close();
	}

	@Override
	public void flush() {
		target.flush();
	}

	@Override
	public PrintStream format(Locale l, String format, Object... args) {
		return target.format(l, format, args);
	}

	@Override
	public PrintStream format(String format, Object... args) {
		return target.format(format, args);
	}

	@Override
	public void print(boolean b) {
		target.print(b);
	}

	@Override
	public void print(char c) {
		target.print(c);
	}

	@Override
	public void print(char[] s) {
		target.print(s);
	}

	@Override
	public void print(double d) {
		target.print(d);
	}

	@Override
	public void print(float f) {
		target.print(f);
	}

	@Override
	public void print(int i) {
		target.print(i);
	}

	@Override
	public void print(long l) {
		target.print(l);
	}

	@Override
	public void print(Object obj) {
		target.print(obj);
	}

	@Override
	public void print(String s) {
		target.print(s);
	}

	@Override
	public PrintStream printf(Locale l, String format, Object... args) {
		return target.printf(l, format, args);
	}

	@Override
	public PrintStream printf(String format, Object... args) {
		return target.printf(format, args);
	}

	@Override
	public void println() {
		target.println();
	}

	@Override
	public void println(boolean b) {
		target.println(b);
	}

	@Override
	public void println(char c) {
		target.println(c);
	}

	@Override
	public void println(char[] s) {
		target.println(s);
	}

	@Override
	public void println(double d) {
		target.println(d);
	}

	@Override
	public void println(float f) {
		target.println(f);
	}

	@Override
	public void println(int i) {
		target.println(i);
	}

	@Override
	public void println(long l) {
		target.println(l);
	}

	@Override
	public void println(Object obj) {
		target.println(obj);
	}

	@Override
	public void println(String s) {
		target.println(s);
	}

	/**
	 * Returns the target's string form rather than one describing this wrapper.
	 */
	@Override
	public String toString() {
		return target.toString();
	}

	@Override
	public void write(byte[] b, int off, int len) {
		target.write(b, off, len);
	}

	@Override
	public void write(byte[] b) throws IOException {
		target.write(b);
	}

	@Override
	public void write(int b) {
		target.write(b);
	}

	/**
	 * Lets callers reach the wrapped stream directly, bypassing any overrides a subclass adds.
	 */
	public PrintStream getTarget(){
		return target;
	}
}
