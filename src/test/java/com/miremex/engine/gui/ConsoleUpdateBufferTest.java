package com.miremex.engine.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.PrintStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The console output an experiment host sends with its frames: each printed line becomes one item,
 * System.err's in red, only the newest items are kept, and stopping gives the streams back.
 */
class ConsoleUpdateBufferTest {

  @Test
  void takesPrintedLinesAsItemsAndRestoresTheStreams() {
    PrintStream out = System.out;
    PrintStream err = System.err;
    ConsoleUpdateBuffer buffer = new ConsoleUpdateBuffer(3);
    buffer.start();
    try {
      System.out.print("dropped\n");
      System.out.println("first");
      System.out.print("second\r\nthird\n");
      System.err.println("failed");
      String[] items = Arrays.stream(buffer.takeUpdate()).map(ConsoleItem::toString).toArray(String[]::new);
      assertEquals(3, items.length, Arrays.toString(items));
      assertEquals("2 second", items[0].replaceFirst(" \\[.*\\] ", " "));
      assertEquals("3 third", items[1].replaceFirst(" \\[.*\\] ", " "));
      assertEquals("4 [" + com.miremex.engine.presentation.SVGUtils.svgColor(java.awt.Color.red) + "] failed", items[2]);
      assertEquals(0, buffer.takeUpdate().length);
    } finally {
      buffer.stop();
    }
    assertSame(out, System.out);
    assertSame(err, System.err);
  }
}
