/*
 * Checks DropCommand, which drops clones of model elements onto a target. A clone whose name is
 * taken there gets a numeric suffix, a reference into another model is cleared on the clone, the
 * originals stay in their source, and undo and redo take the clones out and put them back. The
 * second test drops a table onto itself, and the clone lands in the database that holds it.
 */
package com.miremex.views.modeltree.commands;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.options.OptionsList;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DropCommandTest {

    @Test
    void dropsClonesUnderFreeNamesAndUndoesThem() {
        Model source = new Model();
        OptionsList colors = new OptionsList();
        source.addModelElement(colors);
        ActiveObjectClass from = new ActiveObjectClass();
        source.addModelElement(from);
        Parameter speed = new Parameter();
        speed.setName("speed");
        CustomDistribution pick = new CustomDistribution();
        pick.setName("pick");
        pick.setOptionsList(colors);
        from.addModelElement(speed);
        from.addModelElement(pick);

        Model target = new Model();
        ActiveObjectClass to = new ActiveObjectClass();
        target.addModelElement(to);
        Parameter own = new Parameter();
        own.setName("speed");
        to.addModelElement(own);

        DropCommand drop = new DropCommand(to, List.<AbstractModelElement>of(speed, pick), false);
        drop.execute();
        // "speed" is taken by own, so its clone becomes "speed1". "pick" is free and keeps its
        // name. Both clones follow own.
        assertEquals(List.of("speed", "speed1", "pick"), to.getChildren().stream().map(AbstractModelElement::getName).toList());
        CustomDistribution pickClone = (CustomDistribution) to.getChildren().get(2);
        assertNotSame(pick, pickClone);
        assertNull(pickClone.getOptionsList()); // the options list is of another model
        assertSame(colors, pick.getOptionsList());
        // The originals are still the first two children of their source.
        assertEquals(List.of(speed, pick), from.getChildren().subList(0, 2));

        drop.undo();
        // Undo leaves only the target's own parameter.
        assertEquals(List.of(own), to.getChildren());
        drop.redo();
        // Redo brings both clones back, giving three children.
        assertEquals(3, to.getChildren().size());
    }

    @Test
    void redoPutsTheClonesBackInTheContainerTheDropChose() {
        Model model = new Model();
        MireMexDatabase database = new MireMexDatabase();
        model.addModelElement(database);
        DatabaseTable orders = new DatabaseTable();
        orders.setName("orders");
        database.addModelElement(orders);

        // a table holds only columns, so a table dropped on it goes to the database
        DropCommand drop = new DropCommand(orders, List.<AbstractModelElement>of(orders), false);
        drop.execute();
        // The clone is renamed "orders1" because "orders" already exists in the database.
        assertEquals(List.of("orders", "orders1"), database.getChildren().stream().map(AbstractModelElement::getName).toList());
        drop.undo();
        assertEquals(List.of(orders), database.getChildren());
        drop.redo();
        // Redo puts the clone into the database again and not into the table it was dropped on.
        assertEquals(List.of("orders", "orders1"), database.getChildren().stream().map(AbstractModelElement::getName).toList());
        // The table still has no children after the whole sequence.
        assertTrue(orders.getChildren().isEmpty());
    }
}
