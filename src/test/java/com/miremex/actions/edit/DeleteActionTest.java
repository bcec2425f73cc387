/*
 * Tests that one compound delete from DeleteAction also detaches what depends on the deleted
 * elements, and that a single undo restores everything. The setup covers several dependencies:
 * agent types Main and Truck, a link in Main, an experiment bound to Truck, an embedded Truck
 * object with its presentation in Main, and a GIS map whose multi-region groups two regions.
 */
package com.miremex.actions.edit;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.GISMultiRegion;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DeleteActionTest {

    @Test
    void deletesWithWhatGoesAlongAndUndoesAsOne() {
        // The plug-in is created only while none exists yet.
        if (MireMexUIPlugin.getDefault() == null) {
            new MireMexUIPlugin();
        }
        Model model = new Model();
        ActiveObjectClass main = new ActiveObjectClass();
        main.setName("Main");
        ActiveObjectClass truck = new ActiveObjectClass();
        truck.setName("Truck");
        model.addModelElement(main);
        model.addModelElement(truck);
        AgentLink connections = new AgentLink();
        main.addModelElement(connections);
        SimulationExperiment simulation = new SimulationExperiment();
        // The experiment refers to Truck, so deleting Truck has to clear this reference.
        simulation.setActiveObjectClass(truck);
        model.addModelElement(simulation);

        // The embedded object refers to Truck's class, and its presentation is a separate child of
        // Main that is expected to go away with it.
        EmbeddedObject trucks = new EmbeddedObject(OM8.newClassReference(truck));
        EmbeddedObjectPresentation presentation = new EmbeddedObjectPresentation();
        trucks.setPresentation(presentation);
        main.addModelElement(trucks);
        main.addModelElement(presentation);

        GISMap map = new GISMap();
        GISRegion a = new GISRegion();
        GISRegion b = new GISRegion();
        GISMultiRegion both = new GISMultiRegion();
        // The multi-region lists both regions, so deleting a must drop a from this list while
        // keeping b.
        both.setRegions(List.of(a, b));
        for (var e : List.of(a, b, both)) {
            map.addModelElement(e);
        }
        main.addModelElement(map);

        DeleteAction delete = new DeleteAction();
        // Four elements of different kinds go into one command; executing it on the workspace
        // stack makes the whole delete a single undo step.
        MiremexWorkspace.getCommandStack().execute(delete.createCompoundDeleteCommand(List.of(truck, trucks, a, connections)));
        assertTrue(connections.isExcludeFromBuild()); // the standard link stays, out of the build
        // Although the link was selected, it stays a child of Main.
        assertSame(main, connections.getParent());
        assertEquals(List.of(main), model.getActiveObjectClasses());
        assertNull(simulation.getActiveObjectClass());
        assertFalse(main.getChildren().contains(trucks) || main.getChildren().contains(presentation));
        assertEquals(List.of(b), both.getRegions());
        assertFalse(map.getChildren().contains(a));

        // One undo brings back every effect: Truck and its place in the list, the experiment's
        // reference, the embedded object and its presentation, region a in the list and the map,
        // and the link's build flag.
        MiremexWorkspace.getCommandStack().undo();
        assertEquals(List.of(main, truck), model.getActiveObjectClasses());
        assertSame(truck, simulation.getActiveObjectClass());
        assertTrue(main.getChildren().containsAll(List.of(trucks, presentation)));
        assertEquals(List.of(a, b), both.getRegions());
        assertSame(map, a.getParent());
        assertFalse(connections.isExcludeFromBuild());
    }
}
