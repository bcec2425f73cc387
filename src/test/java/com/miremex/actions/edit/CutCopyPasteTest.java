/*
 * Tests copy, cut and paste by feeding the Edit actions selection events and then running the same
 * commands the actions would run on the workspace's command stack. The clipboard and the command
 * stack are static workspace state, so each step sees what the earlier steps left there. The first
 * test depends on its order: it copies before pasting, and it cuts before the final paste and the
 * undo. The helpers build a model holding an agent type Main with a parameter speed, read the
 * first clipboard object back as a Parameter, and list an agent's child names in order.
 */
package com.miremex.actions.edit;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.ui.TestDisplay;
import com.miremex.views.modeltree.commands.PasteCommand;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Copy, cut and paste of model elements through the Edit menu's actions and the clipboard: paste and the cut's delete
 * stop where the actions take the workbench (paste after its licence check), so the command the action runs follows.
 */
class CutCopyPasteTest {

    /**
     * Every method of this proxy returns null, and it serves only as the source of selection
     * events, so no real viewer is needed.
     */
    private static final ISelectionProvider VIEWER = (ISelectionProvider) Proxy.newProxyInstance(
            CutCopyPasteTest.class.getClassLoader(), new Class<?>[] { ISelectionProvider.class }, (p, m, a) -> null);

    private static SelectionChangedEvent select(Object element) {
        return new SelectionChangedEvent(VIEWER, new StructuredSelection(element));
    }

    private static Parameter onClipboard() {
        // The clipboard contents come back as an array and only its first element is read, cast to
        // Parameter; this throws ClassCastException if something else was copied last.
        return (Parameter) ((Object[]) MiremexWorkspace.getClipboard().getContents(ObjectTransfer.getInstance()))[0];
    }

    private static List<String> names(ActiveObjectClass agent) {
        return agent.getChildren().stream().map(AbstractModelElement::getName).toList();
    }

    /** The parameter speed of the agent type Main the model gets (the actions' plug-in and display made) */
    private static Parameter speedOfMainIn(Model model) throws Exception {
        // The display and the plug-in have to exist before the actions are built. The plug-in is
        // created only while getDefault returns null, so later callers reuse the first instance.
        TestDisplay.get();
        if (MireMexUIPlugin.getDefault() == null) {
            new MireMexUIPlugin();
        }
        ActiveObjectClass main = new ActiveObjectClass();
        main.setName("Main");
        model.addModelElement(main);
        Parameter speed = new Parameter();
        speed.setName("speed");
        main.addModelElement(speed);
        return speed;
    }

    @Test
    void copiedElementsArePastedUnderFreeNamesAndCutOnesToo() throws Exception {
        Model model = new Model();
        Parameter speed = speedOfMainIn(model);
        ActiveObjectClass main = model.getActiveObjectClasses().get(0);
        ActiveObjectClass truck = new ActiveObjectClass();
        truck.setName("Truck");
        model.addModelElement(truck);

        CopyAction copy = new CopyAction();
        copy.selectionChanged(select(speed));
        assertTrue(copy.isEnabled());
        copy.run();
        // The clipboard holds a separate copy with the same name, not the selected parameter
        // itself.
        assertNotSame(speed, onClipboard());
        assertEquals("speed", onClipboard().getName());

        PasteAction paste = new PasteAction();
        paste.selectionChanged(select(speed)); // an element's container is the target
        assertTrue(paste.isEnabled());
        assertSame(main, paste.targetContainer);
        // run gets past enablement but throws before anything is pasted, as the unchanged child
        // list of main shows.
        IllegalStateException noWorkbench = assertThrows(IllegalStateException.class, paste::run);
        assertEquals("Workbench has not been created yet.", noWorkbench.getMessage()); // the licence message's dialog
        assertEquals(List.of("speed"), names(main));
        // Executing a PasteCommand on the action's target container does what run would do; the
        // copy becomes speed1 because speed is already taken in main.
        MiremexWorkspace.getCommandStack().execute(new PasteCommand(paste.targetContainer));
        assertEquals(List.of("speed", "speed1"), names(main));
        paste.selectionChanged(select(truck));
        // Truck has no child named speed yet, so the same clipboard content keeps its name there.
        MiremexWorkspace.getCommandStack().execute(new PasteCommand(paste.targetContainer));
        assertEquals(List.of("speed"), names(truck));

        // Children keep insertion order, so index 1 is the pasted speed1.
        Parameter speed1 = (Parameter) main.getChildren().get(1);
        CutAction cut = new CutAction();
        cut.selectionChanged(select(speed1));
        assertTrue(cut.isEnabled());
        assertThrows(IllegalStateException.class, cut::run); // copied, then the delete's confirmation takes the shell
        assertEquals("speed1", onClipboard().getName());
        // The action's compound delete command completes the cut, and the clipboard still holds
        // speed1.
        MiremexWorkspace.getCommandStack().execute(cut.createCompoundDeleteCommand(List.of(speed1)));
        assertEquals(List.of("speed"), names(main));
        paste.selectionChanged(select(truck));
        // Truck already has speed but speed1 is free, so the cut copy keeps its own name.
        MiremexWorkspace.getCommandStack().execute(new PasteCommand(paste.targetContainer));
        assertEquals(List.of("speed", "speed1"), names(truck));
        // One undo reverts only this last paste, leaving the earlier paste into truck in place.
        MiremexWorkspace.getCommandStack().undo();
        assertEquals(List.of("speed"), names(truck));
    }

    @Test
    void aModelTakesAPastedAgentTypeButNoParameter() throws Exception {
        Model model = new Model();
        Parameter speed = speedOfMainIn(model);
        ActiveObjectClass main = model.getActiveObjectClasses().get(0);
        CopyAction copy = new CopyAction();
        PasteAction paste = new PasteAction();

        copy.selectionChanged(select(speed));
        copy.run();
        // Selecting the model offers the model itself as the container, but a copied parameter
        // can't go there, so paste is disabled.
        paste.selectionChanged(select(model));
        assertFalse(paste.isEnabled());
        copy.selectionChanged(select(main));
        copy.run();
        // With an agent type on the clipboard instead, the same selection enables paste, with the
        // model as the target.
        paste.selectionChanged(select(model));
        assertTrue(paste.isEnabled());
        assertSame(model, paste.targetContainer);
    }
}
