/*
 * Checks that a DatabaseTableEditorInput is named after the model that holds its table. It also
 * checks that the input offers itself as its persistable element only while that model is in the
 * workspace.
 */
package com.miremex.views.database.editor;

import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class DatabaseTableEditorInputTest {

    @Test
    void aTableOfAnOpenModelIsRestorableAndNamedByItsModel() {
        Model model = new Model();
        model.setName("Shop");
        DatabaseTable orders = new DatabaseTable();
        orders.setName("orders");
        model.getDatabase().addModelElement(orders);
        DatabaseTableEditorInput input = new DatabaseTableEditorInput(orders);

        assertEquals("Shop", input.getName());
        assertNull(input.getPersistable()); // the model isn't open in the workspace

        MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
        workspace.addModelElement(model);
        try {
            // Once the model is in the workspace, the input returns itself as its persistable
            // element.
            assertSame(input, input.getPersistable());
            assertEquals(java.util.List.of(orders), model.getDatabase().getTables());
        } finally {
            // Removal happens in finally, so the shared workspace keeps no test model even when an
            // assertion fails.
            workspace.removeModelElement(model);
        }
        // After removal, the input is no longer persistable.
        assertNull(input.getPersistable());
    }
}
