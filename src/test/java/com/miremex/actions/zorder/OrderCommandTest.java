/*
 * Six rectangles added one by one to an agent type give the layer order a, s1, b, c, s2, d, read
 * back with getAnimationLayerElements. Bringing s2 and s1 to the front moves them as one block
 * behind the rest, and undo restores the start. SEND_BACKWARD and SEND_TO_BACK check single steps
 * and a command that changes nothing.
 */
package com.miremex.actions.zorder;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class OrderCommandTest {

    /**
     * Each rectangle is appended, so creation order is layer order.
     */
    private static Rectangle shape(ActiveObjectClass agent, String name) {
        Rectangle r = new Rectangle();
        r.setName(name);
        agent.addModelElement(r);
        return r;
    }

    @Test
    void movesTheSelectedShapesAsOneBlockAndUndoes() {
        ActiveObjectClass agent = new ActiveObjectClass();
        Rectangle a = shape(agent, "a");
        Rectangle s1 = shape(agent, "s1");
        Rectangle b = shape(agent, "b");
        Rectangle c = shape(agent, "c");
        Rectangle s2 = shape(agent, "s2");
        Rectangle d = shape(agent, "d");

        // The selection is given as s2, s1, yet the block keeps the layer's own order s1, s2.
        OrderCommand toFront = new OrderCommand(List.<OMAbstractModelElement>of(s2, s1), OrderType.BRING_TO_FRONT);
        toFront.execute();
        assertEquals(List.of(a, b, c, d, s1, s2), agent.getAnimationLayerElements());
        toFront.undo();
        assertEquals(List.of(a, s1, b, c, s2, d), agent.getAnimationLayerElements());

        OrderCommand backward = new OrderCommand(List.<OMAbstractModelElement>of(b), OrderType.SEND_BACKWARD);
        backward.execute();
        // b steps back once, past s1, which stood just before it.
        assertEquals(List.of(a, b, s1, c, s2, d), agent.getAnimationLayerElements());
        assertFalse(backward.isEmptyCommand());
        // a is already at the back, so the command has nothing to move.
        assertTrue(new OrderCommand(List.<OMAbstractModelElement>of(a), OrderType.SEND_TO_BACK).isEmptyCommand());
    }
}
