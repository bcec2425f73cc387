/*
 * Tests LockAction and UnlockAction on a selection of a rectangle, an oval and a group in one
 * agent. Both actions read their enablement from the same selection event, which is sent again
 * after each change. The lock itself runs as one PropertyChangeCommand on the workspace stack, so
 * a single undo or redo covers all three shapes.
 */
package com.miremex.actions.lock;

import com.miremex.objectmodel.commands.PropertyChangeCommand;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class LockActionTest {

    /**
     * This provider ignores listeners and reports an empty selection; it exists only as the source
     * of the events.
     */
    private static final ISelectionProvider PROVIDER = new ISelectionProvider() {
        public void addSelectionChangedListener(ISelectionChangedListener listener) {}
        public ISelection getSelection() { return StructuredSelection.EMPTY; }
        public void removeSelectionChangedListener(ISelectionChangedListener listener) {}
        public void setSelection(ISelection selection) {}
    };

    @Test
    void locksTheSelectedShapesAsOneUndoableChange() {
        ActiveObjectClass agent = new ActiveObjectClass();
        Rectangle rectangle = new Rectangle();
        Oval oval = new Oval();
        Group group = new Group();
        agent.addModelElement(rectangle);
        agent.addModelElement(oval);
        agent.addModelElement(group);
        StructuredSelection selection = new StructuredSelection(new Object[] {rectangle, oval, group});

        LockAction lock = new LockAction();
        UnlockAction unlock = new UnlockAction();
        SelectionChangedEvent event = new SelectionChangedEvent(PROVIDER, selection);
        // With nothing locked, lock is enabled and unlock is not.
        lock.selectionChanged(event);
        unlock.selectionChanged(event);
        assertTrue(lock.isEnabled());
        assertFalse(unlock.isEnabled());

        // what LockStateAction.run executes
        MiremexWorkspace.getCommandStack().execute(new PropertyChangeCommand(selection, "Lock Shape", lock.getLockPropertyValue()));
        // One command over the whole selection locks all three shapes at once.
        assertTrue(rectangle.isLock() && oval.isLock() && group.isLock());
        // Enablement only changes once the event is sent again.
        lock.selectionChanged(event);
        unlock.selectionChanged(event);
        assertFalse(lock.isEnabled());
        assertTrue(unlock.isEnabled());

        // A single undo unlocks every shape.
        MiremexWorkspace.getCommandStack().undo();
        assertFalse(rectangle.isLock() || oval.isLock() || group.isLock());
        MiremexWorkspace.getCommandStack().redo();
        assertTrue(rectangle.isLock() && oval.isLock() && group.isLock());
    }
}
