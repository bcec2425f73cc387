/*
 * Checks creating a collection from agents picked in the model tree. The shared agent type is
 * worked out from the agents and is null when they differ. The new collection's parent, element
 * type, initializer and place are checked, and then it is taken back through the workspace's
 * command stack.
 */
package com.miremex.actions.create;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Create a collection from agents selected in the model tree: the collection of their agent type,
 * holding them, placed clear of the agents, in one undoable command.
 */
class CreateCollectionActionTest {

    /**
     * Adds an embedded agent of the given type to main at (180, -50), so every agent shares that
     * one position.
     */
    private static EmbeddedObject agent(ActiveObjectClass type, String name, ActiveObjectClass main) {
        EmbeddedObject agent = new EmbeddedObject(OM8.newClassReference(type));
        agent.setName(name);
        agent.setX(180);
        agent.setY(-50);
        main.addModelElement(agent);
        return agent;
    }

    @Test
    void collectsAgentsOfOneTypeAndUndoes() {
        if (MireMexUIPlugin.getDefault() == null) {
            new MireMexUIPlugin();
        }
        Model model = new Model();
        ActiveObjectClass main = new ActiveObjectClass();
        main.setName("Main");
        model.addModelElement(main);
        ActiveObjectClass truck = new ActiveObjectClass();
        truck.setName("Truck");
        model.addModelElement(truck);
        ActiveObjectClass ship = new ActiveObjectClass();
        ship.setName("Ship");
        model.addModelElement(ship);
        // truck1 and truck2 share the type Truck; a Ship agent is added only for the mixed-type
        // check.
        List<AbstractModelElement> trucks = List.of(agent(truck, "truck1", main), agent(truck, "truck2", main));

        assertNull(AbstractCreateCollectionAction.getCollectionType(List.of(trucks.get(0), agent(ship, "ship", main))));
        String type = AbstractCreateCollectionAction.getCollectionType(trucks);
        assertEquals("Truck", type);
        CollectionVariable collection = new CreateCollectionFromModelTreeViewAction(trucks, type, null).createCollection();
        assertSame(main, collection.getParent());
        assertEquals("Truck", collection.getElementClass());
        // The initializer lists the agents by name, in the order they were given.
        assertEquals("{truck1, truck2}", collection.getInitializerCode().getCode());
        assertEquals(180, collection.getX());
        assertEquals(-30, collection.getY()); // below the agents at (180, -50)

        // The creation went onto the workspace's shared command stack, so one undo takes the
        // collection out of main.
        MiremexWorkspace.getCommandStack().undo();
        assertFalse(main.getChildren().contains(collection));
    }
}
