/*
 * A forward-reading character position that parsers can step back by one.
 */
package com.miremex.engine.internal.parsing;

public interface Cursor {
    boolean atEnd();

    char next();

    void back();

    int position();

    String describe();
}
