/*
 * Replaces System.err with a wrapper that drops println(String) lines starting with "SLF4J:" or
 * "log4j:" and forwards every other call to the previous stream. The instanceof checks make
 * install and uninstall safe to repeat. uninstall restores the exact stream that was wrapped.
 */
package com.miremex.engine.internal;

import java.io.PrintStream;

public class ErrStreamFilter {
  public static void install() {
    if (System.err instanceof FilteringErrStream) {
      return;
    }
    try {
      System.setErr(new FilteringErrStream(System.err));
    }
    catch (SecurityException ex) {
      // Unfortunately, we cannot filter messages and doing nothing
    }
  }

  public static void uninstall() {
    if (!(System.err instanceof FilteringErrStream)) {
      return;
    }
    try {
      System.setErr(((FilteringErrStream)System.err).target);
    }
    catch (SecurityException ex) {
      // Unfortunately, we cannot filter messages and doing nothing
    }
  }

  private static class FilteringErrStream extends DelegatingPrintStream {
    public FilteringErrStream(PrintStream delegate) {
      super(delegate);
    }

    /**
     * Only this overload filters; other print and println variants are not overridden here.
     */
    @Override
    public void println(String x) {
      if (x != null && x.startsWith("SLF4J:")) {
        return;
      }
      if (x != null && x.startsWith("log4j:")) {
        return;
      }
      super.println(x);
    }
  }

}
