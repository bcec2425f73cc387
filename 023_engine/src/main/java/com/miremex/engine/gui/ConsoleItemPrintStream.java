/*
 * Builds a TeePrintStream from a given PrintStream and a UTF-8 PrintStream over a
 * ColoredOutputStream. Static helpers take any PrintStream and change the color of that colored
 * stream only when the stream is an instance of this class.
 */
package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.ExceptionSupport;

import java.awt.Color;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * PrintStream with user-defined color.
 */
@MireMexInternalAPI
public class ConsoleItemPrintStream extends TeePrintStream {

  private final ColoredOutputStream colorStream;
  private final PrintStream printStream;

  /**
   * The same PrintStream is passed as both the first and third parent argument. It is also kept
   * here so getPrintStream can return it.
   */
  ConsoleItemPrintStream(PrintStream ps, ColoredOutputStream out) {
    super(ps, createUtf8Stream(out), ps);
    this.printStream = ps;
    this.colorStream = out;
  }

  /**
   * Set color of pending output.
   */
  @MireMexInternalAPI
  public static void setColor(PrintStream ps, Color c) {
    // Any other PrintStream type is ignored, so callers can pass System.out or similar streams
    // without checking first.
    if (ps instanceof ConsoleItemPrintStream) {
      ((ConsoleItemPrintStream) ps).colorStream.setColor(c);
    }
  }

  @MireMexInternalAPI
  public static Color getColorAndSet(PrintStream ps, Color c) {
    // Swaps in the new color and returns the previous one so the caller can restore it later.
    // Returns null for any other stream type, which looks the same as a previous color of null.
    if (ps instanceof ConsoleItemPrintStream) {
      ColoredOutputStream out = ((ConsoleItemPrintStream) ps).colorStream;
      Color rt = out.getColor();
      out.setColor(c);
      return rt;
    }
    return null;
  }

  public void setColor(Color c) {
    colorStream.setColor(c);
  }

  private static PrintStream createUtf8Stream(ColoredOutputStream out) {
    try {
      // UTF-8 is always supported, so the catch below is not expected to run.
      return new PrintStream(out, false, StandardCharsets.UTF_8.name());
    } catch (UnsupportedEncodingException e) {
      throw ExceptionSupport.toRuntimeException(e);// no way
    }
  }

  PrintStream getPrintStream() {
    return printStream;
  }

}
