package com.miremex.util.generic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GenericParamUtilsTest {

    @Test
    void aLoopBetweenLaterParametersEndsInTheLoopMarker() {
        // B refers to itself, but B is reached from A
        assertEquals("List<Comparable<Error_Loop_Found>>, Comparable<Error_Loop_Found>",
                GenericParamUtils.getDefaultSubstitution("A extends List<B>, B extends Comparable<B>"));
    }
}
