/*
 * Captures everything written to System.out and System.err as ConsoleItem entries in a bounded
 * queue. enable swaps both standard streams for ConsoleItemPrintStream wrappers that keep the
 * original stream and pass new items to addItem. drain hands over and clears what has built up,
 * and disable puts the original streams back and forgets all items. The items queue is shared with
 * the output streams and guarded by its own monitor.
 */
package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.SystemStreamsGuard;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Consumer;

@MireMexInternalAPI
class ConsoleRedirector {

    /**
     * Non-synchronized, because all operations must be performed in synchronized(items).
     * Use ArrayDeque, because we might need to remove oldest items.
     */
    private final Queue<ConsoleItem> items = new ArrayDeque<>();

    // Settings
    private final int capacity;

    // State
    private int nextId = 0;
    /**
     * Set before the streams are swapped and cleared only after they are restored, so a repeated
     * enable or disable returns early and does nothing.
     */
    private boolean enabled = false;

    /**
     * @param capacity max number of items
     */
    ConsoleRedirector(int capacity) {
        this.capacity = capacity;
    }

    boolean isEnabled() {
        return enabled;
    }

    void enable() {
        if (enabled) {
            return;
        }

        enabled = true;

        SystemStreamsGuard.enter();
        redirect(System.out, System::setOut, null);
        // System.err items carry red, while System.out passes no color.
        redirect(System.err, System::setErr, UtilitiesColor.red);

        SystemStreamsGuard.exit();
    }

    void disable() {
        if (!enabled) {
            return;
        }

        SystemStreamsGuard.enter();
        restore(System.out, System::setOut);
        restore(System.err, System::setErr);
        SystemStreamsGuard.exit();

        enabled = false;

        synchronized (items) {
            items.clear();
            nextId = 0;
        }
    }

    private void redirect(
            PrintStream originalStream,
            Consumer<PrintStream> setStreamProc,
            Color color
    ) {
        ConsoleItemOutputStream outputStream = new ConsoleItemOutputStream(
                color,
                items,
                this::addItem
        );
        setStreamSafely(setStreamProc, new ConsoleItemPrintStream(originalStream, outputStream));
    }

    private void restore(PrintStream expectedStream, Consumer<PrintStream> setStreamProc) {
        // Only a wrapper installed by redirect is unwrapped; if other code has replaced the stream
        // since, that stream is left in place.
        if (expectedStream instanceof ConsoleItemPrintStream) {
            setStreamSafely(setStreamProc, ((ConsoleItemPrintStream) expectedStream).getPrintStream());
        }
    }

    ConsoleItem[] drain() {
        ConsoleItem[] ret;

        synchronized (items) {
            ret = items.toArray(new ConsoleItem[items.size()]);
            items.clear();
        }

        return ret;
    }

    /**
     * System.setOut and System.setErr can throw SecurityException under a security manager; the
     * swap is then skipped without any report.
     */
    private void setStreamSafely(Consumer<PrintStream> proc, PrintStream stream) {
        try {
            proc.accept(stream);
        } catch (SecurityException ignored) {
        }
    }

    static boolean isNewlineChar(int b) {
        return b == '\r' || b == '\n';
    }

    static boolean isLineBreak(int b) {
        return isNewlineChar(b);
    }

    private void addItem(ConsoleItem item) {
        synchronized (items) {
            // Ids keep rising across drains and restart at 0 only in disable; with capacity 3, a
            // fourth item evicts the oldest, so a drain returns ids 1 to 3.
            item.id = nextId++;

            items.add(item);
            if (items.size() > capacity) {
                items.remove();
            }
        }
    }

}
