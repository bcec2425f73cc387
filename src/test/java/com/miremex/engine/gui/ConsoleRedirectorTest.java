package com.miremex.engine.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.PrintStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * 034's redirection: printed text is taken as one item per line (an empty line too, and the lines after it),
 * and disabling gives the streams back.
 */
class ConsoleRedirectorTest {

  @Test
  void capturesLinesUntilDisabled() {
    PrintStream out = System.out;
    PrintStream err = System.err;
    ConsoleRedirector redirector = new ConsoleRedirector(10);
    redirector.enable();
    try {
      System.out.print("one\r\ntwo\n\nthree\n");
      String[] items = Arrays.stream(redirector.drain()).map(i -> i.toString().replaceFirst(" \\[.*\\] ", " ")).toArray(String[]::new);
      assertArrayEquals(new String[] {"0 one", "1 two", "2 ", "3 three"}, items);
    } finally {
      redirector.disable();
    }
    assertSame(out, System.out);
    assertSame(err, System.err);
    assertEquals(0, redirector.drain().length);
  }
}
