package com.miremex.engine.internal;

/**
 * The target the exported values of statistics, histograms and data items are written to, field
 * by field and line by line (the chart data export writes them as CSV).
 */
public interface ValueWriter {

	void writeString(String text);

	void writeStringLine(String text);

	void writeIntLine(int value);

	void writeChar(char c);

	/**
	 * Ends the current line.
	 */
	void writeLine();
}
