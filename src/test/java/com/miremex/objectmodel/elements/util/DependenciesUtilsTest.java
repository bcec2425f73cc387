/*
 * Builds agent types in a model and links them through embedded objects to check what
 * DependenciesUtils finds. Callees are the types a type holds through embedded objects, and
 * callers are the types that hold it. The find methods fill a set passed in by the caller. A
 * container link placed in a held type is found from its holder. The second test checks library
 * dependencies given by package references, one of which names a library by name only.
 */
package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.ContainerLink;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.references.PackageReference;
import org.junit.jupiter.api.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class DependenciesUtilsTest {

    private static ActiveObjectClass agentType(Model model, String name) {
        ActiveObjectClass aoc = new ActiveObjectClass();
        aoc.setName(name);
        model.addModelElement(aoc);
        return aoc;
    }

    @SuppressWarnings("unchecked")
    private static void embed(ActiveObjectClass host, ActiveObjectClass type, String name) {
        EmbeddedObject eo = new EmbeddedObject(OM8.newClassReference(type));
        eo.setName(name);
        host.addModelElement(eo);
    }

    @Test
    void callersAndCalleesFollowEmbeddedAgents() {
        Model model = new Model();
        model.setName("Plant");
        model.setJavaPackageName("plant");
        ActiveObjectClass main = agentType(model, "Main");
        ActiveObjectClass line = agentType(model, "Line");
        ActiveObjectClass machine = agentType(model, "Machine");
        ActiveObjectClass spare = agentType(model, "Spare");
        embed(main, line, "lines");
        embed(line, machine, "machines");
        // main also holds machine directly as backup, so main is among machine's callers.
        embed(main, machine, "backup");

        Set<OMActiveObjectClass> callees = new HashSet<>();
        DependenciesUtils.findCallees(main, callees);
        // main itself and spare are absent: spare is held by no one and holds nothing.
        assertEquals(Set.of(line, machine), callees);

        Set<OMActiveObjectClass> callers = new HashSet<>();
        DependenciesUtils.findCallers(machine, callers);
        assertEquals(Set.of(line, main), callers);

        Set<OMActiveObjectClass> none = new HashSet<>();
        // With no callers the caller's set is left empty.
        DependenciesUtils.findCallers(spare, none);
        assertTrue(none.isEmpty());

        // a machine's link to the line that holds it is found from the line
        ContainerLink toLine = new ContainerLink();
        toLine.setName("line");
        // The link refers to Line but is placed inside Machine, the type Line holds.
        toLine.setAocReference(OM8.newClassReference(line));
        machine.addModelElement(toLine);
        assertEquals(List.of(toLine), DependenciesUtils.findContainerLinksToOwner(line));
        assertTrue(DependenciesUtils.hasContainerLink(machine, line));
        // main also holds a machine, but the link refers only to Line.
        assertFalse(DependenciesUtils.hasContainerLink(machine, main));
    }

    @Test
    void modelsDependOnTheLibrariesTheyReference() {
        Library library = new Library();
        library.setName("Conveyors");
        library.setJavaPackageName("conveyors");
        Model model = new Model();
        model.setJavaPackageName("plant");
        model.getDependencies().add(new PackageReference(library));
        // This reference carries only a library name, with no library object behind it.
        model.getDependencies().add(new PackageReference("Unresolved"));

        // Only the resolved library is returned; the name-only reference is skipped.
        assertEquals(List.of(library), DependenciesUtils.getDependentLibraries(model));
        // With the flag true, the list holds the model itself.
        assertEquals(List.of(model), DependenciesUtils.getDependentModels(model, true));
        // A name-only reference still counts when the dependency is checked by library name.
        assertTrue(DependenciesUtils.isModelDependentOnLibrary(model, "Unresolved"));
        assertFalse(DependenciesUtils.isModelDependentOnLibrary(model, "Pedestrian"));
    }
}
