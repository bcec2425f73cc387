/*
 * Wraps a Reader in a LineNumberReader and keeps a list of lines plus a replay index. While
 * remembering, every line read is also stored. After stopRemembering(true) the stored lines are
 * handed out again before reading resumes from the underlying reader, while stopRemembering(false)
 * discards them.
 */
package com.miremex.engine.internal;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Line reader that can remember the lines read since {@link #remember()} and replay them later.
 */
final class RememberingLineReader implements TextSource {

    private final LineNumberReader reader;
    private List<String> buffer = new ArrayList<String>();
    private int index = 0;

    boolean remembering = false;

    public RememberingLineReader(Reader reader) {
        this.reader = new LineNumberReader(reader);
    }

    @Override
    public String read() throws IOException {
        if (remembering) {
            if (index < buffer.size()) {
                return buffer.get(index++);
            }
            String result = reader.readLine();
            buffer.add(result);
            index = buffer.size();
            return result;
        } else {
            // replay buffered lines first, releasing them as they are consumed
            if (index < buffer.size()) {
                return buffer.set(index++, null);
            }
            return reader.readLine();
        }
    }

    public void remember() {
        if (remembering) {
            throw new IllegalStateException("Already has remembered line");
        }
        remembering = true;
        // Lines already replayed are dropped, and lines still waiting for replay are kept at the
        // front, so they are handed out and remembered again.
        if (index >= buffer.size()) {
            buffer.clear();
        } else {
            if (index > 0) {
                buffer = new ArrayList<String>(buffer.subList(index, buffer.size()));
            }
        }
        index = 0;
    }

    public void stopRemembering(boolean realRemove) {
        if (!remembering) {
            throw new IllegalStateException("Has no remembered line");
        }
        remembering = false;
        if (!realRemove) {
            buffer.clear();
        }
        index = 0;
    }

    public void close() throws IOException {
        remembering = false;
        buffer.clear();
        index = 0;
        reader.close();
    }

    @Override
    public int count() {
        return reader.getLineNumber() - (buffer.size() - index);
    }
}
