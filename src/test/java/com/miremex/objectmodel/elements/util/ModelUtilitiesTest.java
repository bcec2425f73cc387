/*
 * Makes two agent types extend each other and expects getTopSuperClass to finish on this cycle,
 * returning vehicle for truck. assertTimeoutPreemptively aborts the call after ten seconds, so an
 * endless walk up the cycle fails the test instead of hanging the build.
 */
package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.references.ClassReference;
import org.junit.jupiter.api.Test;

import java.time.Duration;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

class ModelUtilitiesTest {

    @Test
    void topSuperClassOfAgentTypesThatExtendEachOtherEnds() {
        ActiveObjectClass truck = new ActiveObjectClass();
        ActiveObjectClass vehicle = new ActiveObjectClass();
        truck.setExtendsReference(new ClassReference<>(vehicle));
        vehicle.setExtendsReference(new ClassReference<>(truck));

        assertSame(vehicle, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> ModelUtilities.getTopSuperClass(truck)));
    }
}
