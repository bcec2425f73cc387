/*
 * Drives AbstractStateChartManager through a minimal subclass to check two things: nesting of
 * states by geometry, and the statechart entry points an agent link keeps. updateRelations gives
 * each state the enclosing state as its parent and reorders the agent's statechart elements so
 * that the parent comes first. findAndSetParentState recomputes the parent of a single element
 * after it moves. updateStatechartRefs rewrites an AgentLink's references from a given list of
 * statecharts.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.references.OMItemReference;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class StateChartManagerTest {

    /**
     * updateStatecharts is left empty, so only the base class logic runs.
     */
    private static class Manager extends AbstractStateChartManager {
        Manager(OMActiveObjectClass aoc) { super(aoc); }
        @Override public void updateStatecharts(boolean recursively) { }
    }

    private static <T extends AbstractModelElement> T add(ActiveObjectClass aoc, T element, String name) {
        element.setName(name);
        aoc.addModelElement(element);
        return element;
    }

    /**
     * The bounds set here are what decides nesting.
     */
    private static State state(ActiveObjectClass aoc, String name, double x, double y, double w, double h) {
        State s = add(aoc, new State(), name);
        s.setX(x);
        s.setY(y);
        s.setWidth(w);
        s.setHeight(h);
        return s;
    }

    @Test
    void statesNestByGeometryAndFollowTheirParentInTheList() {
        ActiveObjectClass truck = new ActiveObjectClass();
        State braking = state(truck, "braking", 20, 20, 40, 20);
        FinalState stopped = add(truck, new FinalState(), "stopped");
        stopped.setX(150);
        stopped.setY(150);
        // moving covers 0 to 200 on both axes, so it encloses braking (x 20 to 60, y 20 to 40) and
        // stopped at 150,150; although added last, it is expected first in the list.
        State moving = state(truck, "moving", 0, 0, 200, 200);
        Manager manager = new Manager(truck);

        manager.updateRelations();
        assertSame(moving, braking.getParentState());
        assertSame(moving, stopped.getParentState());
        assertEquals(List.of(moving, stopped, braking), truck.getStateChartElements());

        braking.setX(500);
        // At x 500 braking lies outside moving's 0 to 200 span, so recomputing clears its parent
        // and removes it from moving's children.
        manager.findAndSetParentState(braking);
        assertNull(braking.getParentState());
        assertEquals(List.of(stopped), moving.getChildElements());
    }

    @Test
    void agentLinksGetEntryPointsOfAddedStatechartsAndLoseRemovedOnes() {
        ActiveObjectClass truck = new ActiveObjectClass();
        Statechart driving = add(truck, new Statechart(), "driving");
        driving.setEntryPoint(add(truck, new EntryPoint(), "driving"));
        Statechart fuel = add(truck, new Statechart(), "fuel");
        fuel.setEntryPoint(add(truck, new EntryPoint(), "fuel"));
        AgentLink link = add(truck, new AgentLink(), "connections");
        // The link starts out referring only to fuel's entry point.
        link.setStatechartRefs(List.of(new ItemReference<OMEntryPoint>(fuel.getEntryPoint())));

        Statechart engine = new Statechart();
        engine.setName("engine");
        EntryPoint engineEntry = new EntryPoint();
        engineEntry.setName("engine");
        engine.setEntryPoint(engineEntry);
        // engine is passed without being added to truck; the expected result keeps fuel's existing
        // entry first, appends engine's, and has no entry for driving.
        new Manager(truck).updateStatechartRefs(List.of(fuel, driving, engine));
        assertEquals(List.of(fuel.getEntryPoint(), engine.getEntryPoint()),
                link.getStatechartRefs().stream().map(OMItemReference::getElement).toList());

        // With only driving passed, both fuel's and engine's entries are dropped and the link is
        // left with no references.
        new Manager(truck).updateStatechartRefs(List.of(driving));
        assertEquals(List.of(), link.getStatechartRefs());
    }
}
