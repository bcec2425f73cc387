/*
 * Contract for parsers that return empty when the input does not match and throw ParseException
 * for errors they cannot recover from.
 */
package com.miremex.engine.internal.parsing;

import java.text.ParseException;
import java.util.Optional;

public interface Parser<T> {
    Optional<T> parse(Cursor cur) throws ParseException;

    static <T> T parseRequired(Parser<T> parser, Cursor cur) throws ParseException {
        Optional<T> result = parser.parse(cur);
        if (result.isPresent()) {
            return result.get();
        }
        // The exception carries the cursor's toString as its message and the current position as
        // its offset.
        throw new ParseException(cur.toString(), cur.position());
    }

    default ParseException unexpected(Cursor cur) throws ParseException {
        throw new ParseException(cur.toString(), cur.position());
    }
}
