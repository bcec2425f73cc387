/*
 * Swaps System.out and System.err for wrappers whose lines go into a bounded queue, which a poller
 * empties with drainItems; restore puts the wrapped targets back and clears the queue. The queue
 * doubles as the lock for both line streams, so item ids and queue contents change only while it
 * is held. ErrStreamFilter is uninstalled around each swap and reinstalled afterwards. redirect
 * and restore return at once when already in the requested state.
 */
package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.ErrStreamFilter;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Consumer;

/**
 * Intercepts System.out and System.err.
 *
 * All output is stored in a local queue, which can be fetched with polling.
 */
@MireMexInternalAPI
class ConsoleRedirector {
  /**
   * Holds at most capacity items, dropping the oldest first.
   */
  private final Queue<ConsoleItem> items = new ArrayDeque<>();
  private final int capacity;
  /**
   * Ids rise by one per item and restart at 0 on restore, so gaps between drained ids show items
   * dropped by the capacity limit.
   */
  private int nextId = 0;
  private boolean redirecting = false;

  ConsoleRedirector(int capacity) {
    this.capacity = capacity;
  }

  boolean isRedirecting() {
    return redirecting;
  }

  void redirect() {
    if (redirecting) {
      return;
    }
    redirecting = true;
    ErrStreamFilter.uninstall();
    // System.out gets a null color and System.err red, which each line stream takes as its default
    // color.
    redirectStream(System.out, System::setOut, null);
    redirectStream(System.err, System::setErr, UtilitiesColor.red);
    ErrStreamFilter.install();
  }

  void restore() {
    if (!redirecting) {
      return;
    }
    ErrStreamFilter.uninstall();
    restoreStream(System.out, System::setOut);
    restoreStream(System.err, System::setErr);
    ErrStreamFilter.install();
    redirecting = false;
    synchronized (items) {
      items.clear();
      nextId = 0;
    }
  }

  private void redirectStream(PrintStream original, Consumer<PrintStream> setter, Color color) {
    // Passing the queue as the lock makes line assembly and addItem share one monitor.
    ConsoleLineOutputStream lineStream = new ConsoleLineOutputStream(color, items, this::addItem);
    PrintStream wrapper = new ConsoleItemPrintStream(original, lineStream);
    applyStream(setter, wrapper);
  }

  private void restoreStream(PrintStream current, Consumer<PrintStream> setter) {
    // Only wrappers of the type created here are unwrapped; any other stream installed since then
    // is left in place.
    if (current instanceof ConsoleItemPrintStream) {
      applyStream(setter, ((ConsoleItemPrintStream) current).getTarget());
    }
  }

  ConsoleItem[] drainItems() {
    ConsoleItem[] array;
    synchronized (items) {
      // Copying and clearing under one lock means each item is returned by exactly one drain.
      array = items.toArray(new ConsoleItem[items.size()]);
      items.clear();
    }
    return array;
  }

  private void applyStream(Consumer<PrintStream> setter, PrintStream stream) {
    try {
      setter.accept(stream);
    } catch (SecurityException ex) {}
  }

  static boolean isLineBreak(int c) {
    return c == '\r' || c == '\n';
  }

  private void addItem(ConsoleItem item) {
    synchronized (items) {
      item.id = nextId++;
      items.add(item);
      // With capacity 100, adding the 101st item removes the oldest so the size stays at 100.
      if (items.size() > capacity) {
        items.remove();
      }
    }
  }
}
