/*
 * Builds a small model tree in memory and checks that every way of reading it agrees with how it
 * was built. It covers lookups by name and by kind, parent navigation, references and the
 * parameter values of embedded objects. Each element is named and then added to a container
 * through the add helper. The second test checks free-name generation, build exclusion inherited
 * from a container, and moving an element from one container to another.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.event.EventTriggerTypeEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.references.ReferenceUtil;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ModelTreeTest {

    /**
     * Sets the name before adding the element, then returns the same element with its own static
     * type, so callers can go on calling setters such as setDefaultValue or setTriggerType without
     * a cast.
     */
    private static <T extends AbstractModelElement> T add(AbstractContainerElement parent, T element, String name) {
        element.setName(name);
        parent.addModelElement(element);
        return element;
    }

    @Test
    void buildModelAndFindElementsByNameAndKind() {
        Model model = new Model();
        model.setName("Supply");
        ActiveObjectClass main = add(model, new ActiveObjectClass(), "Main");
        ActiveObjectClass truck = add(model, new ActiveObjectClass(), "Truck");
        Parameter capacity = add(truck, new Parameter(), "capacity");
        capacity.setDefaultValue(new CodeValue("20"));
        add(truck, new PlainVariable(), "load");
        Event arrival = add(truck, new Event(), "arrival");
        arrival.setTriggerType(EventTriggerTypeEnum.rate);
        // Main gets a second parameter named capacity, so every lookup by name below must tell the
        // two apart.
        add(main, new Parameter(), "capacity");
        OMSimulationExperiment sim = OM8.newAME(OMSimulationExperiment.class, model);
        sim.setName("Simulation");

        // Agent type names come back in the order the types were added: Main, then Truck.
        assertEquals(List.of("Main", "Truck"), List.of(model.getActiveObjectClassNames()));
        assertEquals(List.of(capacity), truck.getParameters());
        assertEquals("load", truck.getPlainVariables().get(0).getName());
        assertSame(model, capacity.getModel());
        assertSame(truck, ModelUtilities.getParentAoc(capacity));
        assertSame(sim, model.getExperiments().iterator().next());
        // Containers include the experiment as well as the agent types, in insertion order: main,
        // truck, sim.
        assertEquals(List.of(main, truck, sim), List.copyOf(model.getContainers()));

        // the OM generation sees the same elements
        OMModel om = model;
        OMActiveObjectClass found = ModelUtilities.findByName(om.getActiveObjectClasses(), "Truck");
        assertSame(truck, found);
        // Truck's capacity was created first, yet the model-wide search returns Main's, because
        // Main comes before Truck among the model's containers.
        assertSame(main.getParameters().get(0), ModelUtilities.findFirstElement(om, "capacity", OMParameter.class));
        assertSame(capacity, ModelUtilities.findFirstElement(truck, "capacity", OMParameter.class));
        // The kind filter counts as well as the name: no Event is named capacity, so the result is
        // null.
        assertNull(ModelUtilities.findFirstElement(om, "capacity", Event.class));
        // The concrete Parameter class maps to its OMParameter interface.
        assertSame(OMParameter.class, OM8.toOMInterface(capacity.getClass()));

        // a reference by module, class and item name finds the parameter, not its namesake elsewhere
        IReference<Parameter> ref = ReferenceUtil.createReference(capacity);
        assertTrue(ref.isResolved());
        // The text form joins the model, agent type and item names with dots.
        assertEquals("Supply.Truck.capacity", ref.toString());
        ItemReference<Parameter> byName = new ItemReference<>("Supply", "Truck", "capacity");
        assertTrue(byName.referencesTo(capacity));
        assertFalse(byName.referencesTo(main.getParameters().get(0)));
        // The same item name under another agent type does not match, so the type name takes part
        // in matching.
        assertFalse(new ItemReference<>("Supply", "Main", "capacity").referencesTo(capacity));

        // a population of trucks in Main gives values to the truck's parameters
        EmbeddedObject trucks = add(main, new EmbeddedObject(OM8.newClassReference(truck)), "trucks");
        assertEquals(List.of(trucks), main.getEmbeddedObjects());
        // The embedded object holds one value slot per parameter of its type; Truck has one
        // parameter so far, and its slot starts with no value.
        OMParamValue value = trucks.getParamValues().get(0);
        assertSame(capacity, value.getParameter());
        assertNull(value.getValue());
        value.setValue(new CodeValue("35"));
        // Adding a parameter to the type after embedding appends a second slot, and the value 35
        // set in the first slot is kept.
        Parameter speed = add(truck, new Parameter(), "speed");
        assertEquals(2, trucks.getParamValues().size());
        assertEquals("35", trucks.getParamValues().get(0).getValue().getCode());
        assertSame(speed, trucks.getParamValues().get(1).getParameter());
        assertSame(main, trucks.getClassReferencableParent());
    }

    @Test
    void freeNamesAndExclusionFollowTheTree() {
        Model model = new Model();
        ActiveObjectClass agent = add(model, new ActiveObjectClass(), "Agent");
        Parameter p = add(agent, new Parameter(), "parameter");
        add(agent, new Parameter(), "parameter1");
        // parameter and parameter1 are taken, so the next free name is parameter2; a base name
        // nobody uses comes back unchanged.
        assertEquals("parameter2", agent.getFreeElementName("parameter"));
        assertEquals("variable", agent.getFreeElementName("variable"));

        assertFalse(ModelUtilities.isIgnored(p));
        // Excluding the agent type from the build makes its elements ignored as well, so
        // filterIgnored drops p.
        agent.setExcludeFromBuild(true);
        assertTrue(ModelUtilities.isIgnored(p));
        assertTrue(ModelUtilities.filterIgnored(List.of(p)).isEmpty());

        // moving an element to another container takes it out of the first
        ActiveObjectClass other = add(model, new ActiveObjectClass(), "Other");
        // Adding p to another container moves it there, leaving Agent with only parameter1.
        other.addModelElement(p);
        assertSame(other, p.getParent());
        assertEquals(1, agent.getParameters().size());
    }
}
