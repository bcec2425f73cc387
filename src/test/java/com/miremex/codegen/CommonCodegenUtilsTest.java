/*
 * sortDimensions gets a child and its parent, but not the parent's own parent. The parent is
 * dropped and the child with it, so the result is empty. The preemptive 10-second timeout turns a
 * sort that never ends into a failure instead of a hung run.
 */
package com.miremex.codegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.miremex.objectmodel.elements.dimension.Dimension;

import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommonCodegenUtilsTest {

    @Test
    void aDimensionWhoseParentIsDroppedIsDroppedToo() {
        // grandparent is never put in the list passed to the sort.
        Dimension grandparent = new Dimension();
        Dimension parent = new Dimension();
        parent.setParent(grandparent);
        Dimension child = new Dimension();
        child.setParent(parent);
        // the parent hangs: its own parent is not in the list
        assertEquals(List.of(), assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> CommonCodegenUtils.sortDimensions(List.of(child, parent))));
    }
}
