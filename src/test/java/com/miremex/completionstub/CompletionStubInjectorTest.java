package com.miremex.completionstub;

import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CompletionStubInjectorTest {

    @Test
    void injectsIntoTheCodeOfTheNamedProperty() {
        Parameter speed = new Parameter();
        speed.setName("speed");
        speed.setDefaultValue(new CodeValue("uniform(1, 2)"));
        List<String> seen = new ArrayList<>();
        CompletionStubInjector injector = (kind, executor, property, code) -> {
            seen.add(kind + ":" + property + ":" + code);
            return null;
        };

        injector.inject("expression", speed, "Default Value");
        assertEquals(List.of("expression:Default Value:uniform(1, 2)"), seen);
    }
}
