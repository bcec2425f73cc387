/*
 * Forwards each call to the wrapped print writer: the Line methods end with its line separator,
 * the others print without one, and writeLine prints only the separator.
 */
package com.miremex.engine.internal;

import java.io.PrintWriter;

/**
 * Writes exported values to a print writer.
 */
public class PrintFieldWriter implements ValueWriter {

	private final PrintWriter out;

	public PrintFieldWriter(PrintWriter out) {
		this.out = out;
	}

	@Override
	public void writeString(String text) {
		out.print(text);
	}

	@Override
	public void writeStringLine(String text) {
		out.println(text);
	}

	@Override
	public void writeIntLine(int value) {
		out.println(value);
	}

	@Override
	public void writeChar(char c) {
		out.print(c);
	}

	@Override
	public void writeLine() {
		out.println();
	}
}
