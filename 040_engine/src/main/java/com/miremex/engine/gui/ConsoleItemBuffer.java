package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.y.SystemStreamsLock;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Consumer;

/**
 * Keeps the last capacity items printed to the redirected System.out and System.err.
 */
@MireMexInternalAPI
class ConsoleItemBuffer {

    private final Queue<ConsoleItem> items = new ArrayDeque<>();
    private final int capacity;
    /**
     * Ids increase by one per item and restart at 0 on disable().
     */
    private int nextId = 0;
    private boolean enabled = false;

	ConsoleItemBuffer(int capacity) {
		this.capacity = capacity;
	}

	boolean isEnabled() {
		return this.enabled;
	}

	void enable() {
		if (this.enabled) {
			return;
		}
		this.enabled = true;

		SystemStreamsLock.lock();
		this.redirect(System.out, System::setOut, null);
		// System.err items are red. System.out passes a null color and uses the stream default.
		this.redirect(System.err, System::setErr, UtilitiesColor.red);
		SystemStreamsLock.unlock();
	}

	void disable() {
		if (!this.enabled) {
			return;
		}

		SystemStreamsLock.lock();
		this.restore(System.out, System::setOut);
		this.restore(System.err, System::setErr);
		SystemStreamsLock.unlock();

		// Marked disabled after the streams are restored. Queued items and ids are discarded.
		this.enabled = false;
		synchronized (this.items) {
			this.items.clear();
			this.nextId = 0;
		}
	}

	private void redirect(PrintStream stream, Consumer<PrintStream> setter, Color color) {
		// items doubles as the lock shared by both streams and drainItems(), so their output is
		// serialized.
		ConsoleItemOutputStream out = new ConsoleItemOutputStream(color, this.items, this::addItem);
        ConsoleItemPrintStream consoleItemPrintStream = new ConsoleItemPrintStream(stream, out);
        this.applyStream(setter, consoleItemPrintStream);
	}

	private void restore(PrintStream stream, Consumer<PrintStream> setter) {
		// A stream that has since been replaced by other code is left alone, but enabled is still
		// cleared.
		if (stream instanceof ConsoleItemPrintStream) {
		    ConsoleItemPrintStream consoleItemPrintStream =
                (ConsoleItemPrintStream) stream;
			this.applyStream(setter, consoleItemPrintStream.getPrintStream());
		}
	}

	ConsoleItem[] drainItems() {
        ConsoleItem[] result;
        synchronized (this.items) {
            // Returns items oldest first and empties the queue.
            result = this.items.toArray(new ConsoleItem[this.items.size()]);
            this.items.clear();
        }
        return result;
	}

	private void applyStream(Consumer<PrintStream> setter, PrintStream stream) {
		try {
			setter.accept(stream);
		} catch (SecurityException ignore) {
            // limited operation, continue with the original stream
        }
	}

    static boolean isLineBreak(int b) {
        return b == '\r' || b == '\n';
	}

	private void addItem(ConsoleItem item) {
        synchronized (this.items) {
            item.id = this.nextId++;
            this.items.add(item);
            // The oldest item is dropped. With capacity 3 and items 0 to 3, items 1, 2 and 3
            // remain. Capacity 0 keeps nothing.
            if (this.items.size() > this.capacity) {
                this.items.remove();
            }
        }
    }

}
