/*
 * Adapts each DataWriter call one-to-one onto a PrintWriter, with the println forms ending with
 * the writer's line separator; PrintWriter reports write failures through checkError rather than
 * by throwing.
 */
package com.miremex.engine.internal;

import java.io.PrintWriter;

final class PrintWriterDataSink implements DataWriter {

	private final PrintWriter writer;
	PrintWriterDataSink(PrintWriter writer) {
		this.writer = writer;
	}

	@Override
	public void printInt(int value) {
		writer.print(value);
	}

	@Override
	public void printChar(char ch) {
		writer.print(ch);
	}

	@Override
	public void printString(String value) {
		writer.print(value);
	}

	@Override
	public void newLine() {
		writer.println();
	}

	@Override
	public void printlnInt(int value) {
		writer.println(value);
	}

	@Override
	public void printlnString(String value) {
		writer.println(value);
	}
	
}
