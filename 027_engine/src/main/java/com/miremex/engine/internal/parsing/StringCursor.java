/*
 * A Cursor over a string held in memory, tracking an index that stays between 0 and the length.
 */
package com.miremex.engine.internal.parsing;

public class StringCursor implements Cursor {
    private final String text;
    private final int length;
    private int index;

    public StringCursor(String text) {
        // Null text is treated as empty, so the cursor starts at its end.
        if (text == null) {
            this.text = "";
            length = 0;
        } else {
            this.text = text;
            length = text.length();
        }
        index = 0;
    }

    @Override
    public boolean atEnd() {
        return index == length;
    }

    @Override
    public char next() {
        if (atEnd()) {
            // At the end it returns the NUL character without moving; the parsers here check atEnd
            // before calling.
            return 0;
        }
        char result = text.charAt(index);
        index++;
        return result;
    }

    @Override
    public void back() {
        if (index > 0) {
            index--;
        }
    }

    @Override
    public int position() {
        return index;
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public String describe() {
        // Builds a caret line under the text: at index 3 on "N40" it prints three spaces and then
        // ^.
        char[] spaces = new char[index];
        for (int i = 0; i < index; ++i) spaces[i] = ' ';
        return String.format("%s\n%s^\n", text, String.valueOf(spaces));
    }
}
