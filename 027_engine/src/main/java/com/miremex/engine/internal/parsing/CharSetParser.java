/*
 * Matches one character from a fixed set; on a miss it steps back, so the cursor is left where it
 * was.
 */
package com.miremex.engine.internal.parsing;

import java.text.ParseException;
import java.util.Optional;

public class CharSetParser implements Parser<Character> {
    private final String chars;

    public CharSetParser(String chars) {
        // A null set becomes empty, so this parser then matches nothing.
        this.chars = (chars == null) ? "" : chars;
    }

    @Override
    public Optional<Character> parse(Cursor cur) throws ParseException {
        if (cur.atEnd()) {
            return Optional.empty();
        }
        char current = cur.next();
        if (chars.contains(String.valueOf(current))) {
            return Optional.of(current);
        }
        cur.back();
        return Optional.empty();
    }
}
