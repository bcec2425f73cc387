package com.miremex.engine.internal.parsing;

/**
 * The text given to a parser: a cursor over a string.
 */
public class ParserInput extends StringCursor {

    public ParserInput(String text) {
        super(text);
    }
}
