/*
 * Checks that tryUnescapeStringLiteral joins literals concatenated with + across lines and
 * unescapes them, and that it returns null once the text holds a name.
 */
package com.miremex.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CodeParsingUtilsTest {

    @Test
    void readsTheTextOfAStringConstantInACodeField() {
        assertEquals("a\nb", CodeParsingUtils.tryUnescapeStringLiteral(" \"a\\n\" +\n \"b\" "));
        assertEquals("say \"hi\"", CodeParsingUtils.tryUnescapeStringLiteral("\"say \\\"hi\\\"\""));
        // When a name is part of the concatenation, the result is null rather than the literal
        // part alone.
        assertNull(CodeParsingUtils.tryUnescapeStringLiteral("\"a\" + name"));
        assertNull(CodeParsingUtils.tryUnescapeStringLiteral("name"));
    }
}
