/*
 * Reads a run of ASCII decimal digits as an int and stops before the first non-digit, which is
 * left unread; no sign is accepted.
 */
package com.miremex.engine.internal.parsing;

import java.text.ParseException;
import java.util.Optional;

public class IntegerParser implements Parser<Integer> {
    @Override
    public Optional<Integer> parse(Cursor cur) throws ParseException {
        if (cur.atEnd()) {
            return Optional.empty();
        }

        char current = cur.next();
        if (!isDigit(current)) {
            cur.back();
            return Optional.empty();
        }
        int result = digitValue(current);
        while (!cur.atEnd()) {
            current = cur.next();
            // A non-digit is pushed back so the next parser sees it: for "26'" the result is 26
            // with the cursor on the quote.
            if (!isDigit(current)) {
                cur.back();
                break;
            }
            result = 10 * result + digitValue(current);
        }

        return Optional.of(result);
    }

    private static boolean isDigit(char c) {
        return '0' <= c && c <= '9';
    }

    private static int digitValue(char c) {
        return c - '0';
    }
}
