/*
 * Applies an inner parser again and again until it fails, so it consumes zero or more matches; the
 * coordinate parser uses it to skip runs of spaces and tabs.
 */
package com.miremex.engine.internal.parsing;

import java.text.ParseException;
import java.util.Optional;

public class RepeatParser<T> implements Parser<T> {
    private final Parser<T> parser;

    public RepeatParser(Parser<T> parser) {
        this.parser = parser;
    }

    @Override
    public Optional<T> parse(Cursor cur) throws ParseException {
        // A null inner parser consumes nothing.
        if (parser == null) {
            return Optional.empty();
        }

        Optional<T> result = Optional.empty();
        do {
            result = parser.parse(cur);
        } while (result.isPresent());

        return result;
    }
}
