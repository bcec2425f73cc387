/*
 * Builds a workspace of two models that each hold a class named Truck with a parameter named
 * capacity. It then checks that ReferenceSupport.doResolve finds an element by model, class and
 * item name within the named model only. The checks cover item, class and dimension item
 * references, a name with no match, and a copy stripped of its element that resolves again.
 */
package com.miremex.util;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.DimensionItem;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.DimensionItemReference;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.references.OMClassReference;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ReferenceSupportTest {

    /**
     * Sets the name and returns the same element, so each element of the tree is built in one
     * expression.
     */
    private static <T extends com.miremex.objectmodel.elements.AbstractModelElement> T named(T element, String name) {
        element.setName(name);
        return element;
    }

    @Test
    void resolvesReferencesByNameInTheOpenModels() {
        WorkspaceContext workspace = new WorkspaceContext();
        Model other = named(new Model(), "Other");
        Model model = named(new Model(), "Supply");
        model.setJavaPackageName("supply");
        workspace.addModelElement(other);
        workspace.addModelElement(model);
        // A class with the same name in another model; resolving within Supply must return the
        // other Truck's capacity, not this one's.
        ActiveObjectClass decoy = named(new ActiveObjectClass(), "Truck");
        other.addModelElement(decoy);
        decoy.addModelElement(named(new Parameter(), "capacity"));
        ActiveObjectClass truck = named(new ActiveObjectClass(), "Truck");
        model.addModelElement(truck);
        Parameter capacity = named(new Parameter(), "capacity");
        truck.addModelElement(capacity);
        Dimension colors = named(new Dimension(), "Colors");
        model.addModelElement(colors);
        DimensionItem red = named(new DimensionItem(), "RED");
        colors.addModelElement(red);

        // The reference holds only model, class and item names, and no element, until it is
        // resolved.
        IReference<Parameter> byName = new ItemReference<>("Supply", "Truck", "capacity");
        IReference<Parameter> resolved = ReferenceSupport.doResolve(byName, workspace);
        assertTrue(resolved.isResolved());
        assertSame(capacity, resolved.getElement());

        OMClassReference<ActiveObjectClass> classRef = ReferenceSupport.doResolve(new ClassReference<>("Supply", "Truck"), workspace);
        assertSame(truck, classRef.getElement());
        // The full name joins the model's Java package, supply, with the class name.
        assertEquals("supply.Truck", classRef.getFullName());

        assertSame(red, ReferenceSupport.doResolve(new DimensionItemReference("Supply", "Colors", "RED"), workspace).getElement());

        // nothing of that name: the reference stays unresolved
        IReference<Parameter> missing = new ItemReference<>("Supply", "Truck", "speed");
        // When nothing matches, the same reference object comes back, still unresolved.
        assertSame(missing, ReferenceSupport.doResolve(missing, workspace));
        assertFalse(missing.isResolved());

        // a copy without its element names the same element and resolves again
        IReference<Parameter> copy = ReferenceSupport.copyWithoutElement(resolved);
        assertFalse(copy.isResolved());
        // The copy equals the name-only reference built at the start, so equality here does not
        // depend on a held element.
        assertEquals(byName, copy);
        // The stripped copy resolves again to the very same parameter object.
        assertSame(capacity, ReferenceSupport.doResolve(copy, workspace).getElement());
    }
}
