package com.miremex.views.modeltree.dnd;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Control;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import static org.eclipse.jface.viewers.ViewerDropAdapter.LOCATION_BEFORE;
import static org.eclipse.jface.viewers.ViewerDropAdapter.LOCATION_ON;
import static org.junit.jupiter.api.Assertions.*;

class ModelTreeDropTest {

    private int location;

    /** The tree's drop adapter; the place under the mouse (before, on, after a node) is given by the test. */
    private final TreeViewDropTargetAdapter adapter = new TreeViewDropTargetAdapter(new NoViewer()) {
        @Override
        protected int getCurrentLocation() {
            return location;
        }
    };

    /**
     * Elements dragged in the model tree (carried by the editor's object transfer as a drag source
     * puts them) are reordered when dropped between their siblings and copied under free names
     * when dropped on their container with copy; each drop is one undoable command.
     */
    @Test
    void droppedElementsAreReorderedOrCopiedUndoably() throws Exception {
        Model model = new Model();
        ActiveObjectClass main = new ActiveObjectClass();
        main.setName("Main");
        model.addModelElement(main);
        Parameter a = parameter(main, "a");
        Parameter b = parameter(main, "b");
        Parameter c = parameter(main, "c");

        // before c: behind the node that follows c, i.e. last
        assertTrue(drop(List.of(a), c, LOCATION_BEFORE, DND.DROP_MOVE));
        assertEquals(List.of(b, c, a), main.getChildren());
        MiremexWorkspace.getCommandStack().undo();
        assertEquals(List.of(a, b, c), main.getChildren());

        assertFalse(drop(List.of(b), main, LOCATION_ON, DND.DROP_MOVE), "a move into its own parent changes nothing");
        assertTrue(drop(List.of(b), main, LOCATION_ON, DND.DROP_COPY));
        assertEquals(List.of("a", "b", "c", "b1"), main.getChildren().stream().map(AbstractModelElement::getName).toList());
        MiremexWorkspace.getCommandStack().undo();
        assertEquals(List.of(a, b, c), main.getChildren());
    }

    /** A move onto another container puts clones there in place of the originals; one undo brings them back. */
    @Test
    void aShapeMovedIntoAGroupIsReplacedByItsCloneThereUndoably() throws Exception {
        if (MireMexUIPlugin.getDefault() == null) {
            new MireMexUIPlugin(); // as the platform activates the editor's plug-in
        }
        Model model = new Model();
        ActiveObjectClass main = new ActiveObjectClass();
        model.addModelElement(main);
        Rectangle box = new Rectangle();
        box.setName("box");
        Group group = new Group();
        group.setName("group");
        main.addModelElement(box);
        main.addModelElement(group);

        assertTrue(drop(List.of(box), group, LOCATION_ON, DND.DROP_MOVE));
        assertEquals(List.of(group), main.getChildren());
        assertEquals(List.of("box"), group.getChildren().stream().map(AbstractModelElement::getName).toList());
        assertNotSame(box, group.getChildren().get(0));
        MiremexWorkspace.getCommandStack().undo();
        assertEquals(List.of(box, group), main.getChildren());
        assertTrue(group.getChildren().isEmpty());
    }

    private boolean drop(List<?> dragged, Object target, int location, int operation) throws Exception {
        this.location = location;
        TransferData data = ObjectTransfer.getInstance().getSupportedTypes()[0];
        Method toNative = ObjectTransfer.class.getDeclaredMethod("javaToNative", Object.class, TransferData.class);
        toNative.setAccessible(true);
        toNative.invoke(ObjectTransfer.getInstance(), dragged, data);
        if (!adapter.validateDrop(target, operation, data)) {
            return false;
        }
        // the operation the drop event carries
        Field dropOperation = TreeViewDropTargetAdapter.class.getDeclaredField("dropOperation");
        dropOperation.setAccessible(true);
        dropOperation.setInt(adapter, operation);
        return adapter.performDrop(ObjectTransfer.getInstance().nativeToJava(data));
    }

    private static Parameter parameter(ActiveObjectClass owner, String name) {
        Parameter parameter = new Parameter();
        parameter.setName(name);
        owner.addModelElement(parameter);
        return parameter;
    }

    private static class NoViewer extends Viewer {
        @Override public Control getControl() { return null; }
        @Override public Object getInput() { return null; }
        @Override public ISelection getSelection() { return StructuredSelection.EMPTY; }
        @Override public void refresh() { }
        @Override public void setInput(Object input) { }
        @Override public void setSelection(ISelection selection, boolean reveal) { }
    }
}
