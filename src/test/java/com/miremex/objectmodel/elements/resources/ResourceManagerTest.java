/*
 * Adds a resource to a model through NewResourceCommand and finds it by name in the model's
 * resource manager. A lookup of a name never added gives null. While no element refers to the
 * resource, it is unused and hasResources reports false for the model. Once the database's export
 * Excel reference points at it, the resource is in use and hasResources is true for both the model
 * and the database.
 */
package com.miremex.objectmodel.elements.resources;

import com.miremex.objectmodel.commands.resources.NewResourceCommand;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.references.ResourceReference;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ResourceManagerTest {

    @Test
    void aResourceIsUsedOnceAnElementOfItsModelRefersToIt() {
        Model model = new Model();
        new NewResourceCommand(model, "data.xlsx").execute();
        Resource resource = model.getResourceManager().find("data.xlsx");
        assertNotNull(resource);
        assertNull(model.getResourceManager().find("other.xlsx"));
        assertTrue(resource.isUnused());
        assertFalse(ResourceManager.hasResources(model));

        model.getDatabase().setExportExcelResourceRef(new ResourceReference(resource));
        assertFalse(resource.isUnused());
        assertTrue(ResourceManager.hasResources(model));
        assertTrue(ResourceManager.hasResources(model.getDatabase()));
    }
}
