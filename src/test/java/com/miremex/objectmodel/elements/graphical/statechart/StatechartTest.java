/*
 * Builds one agent type with two statecharts and adds every state, branch and transition flat to
 * the agent type. It then checks which of these each statechart counts as its own. The
 * expectations show that a statechart owns what is reached from its own entry point, plus states
 * nested in those. Nothing reached only from the other statechart's entry point is counted. The
 * second test checks that a transition with no target stays in its statechart without pulling in
 * the other statechart's states.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StatechartTest {

    private static <T extends AbstractModelElement> T add(ActiveObjectClass aoc, T element, String name) {
        element.setName(name);
        aoc.addModelElement(element);
        return element;
    }

    /**
     * The target may be null, as in the second test's drawn transition.
     */
    private static Transition connect(ActiveObjectClass aoc, String name, IConnectable from, IConnectable to) {
        Transition t = add(aoc, new Transition(), name);
        t.setSource(from);
        t.setTarget(to);
        return t;
    }

    @Test
    void twoStatechartsOfAnAgentTypeKeepTheirOwnStatesAndTransitions() {
        ActiveObjectClass truck = new ActiveObjectClass();
        truck.setName("Truck");
        Statechart driving = add(truck, new Statechart(), "driving");
        EntryPoint drivingEntry = add(truck, new EntryPoint(), "driving");
        driving.setEntryPoint(drivingEntry);
        State moving = add(truck, new State(), "moving");
        State braking = add(truck, new State(), "braking");
        // braking is reached by no transition, only by nesting in moving, yet it is expected among
        // driving's states.
        braking.setParentState(moving);
        State parked = add(truck, new State(), "parked");
        // The branch sits between moving and parked, so parked is reached only through it.
        Branch check = add(truck, new Branch(), "check");
        Transition start = connect(truck, "start", drivingEntry, moving);
        Transition stop = connect(truck, "stop", moving, check);
        Transition park = connect(truck, "park", check, parked);

        Statechart fuel = add(truck, new Statechart(), "fuel");
        EntryPoint fuelEntry = add(truck, new EntryPoint(), "fuel");
        fuel.setEntryPoint(fuelEntry);
        State full = add(truck, new State(), "full");
        Transition fill = connect(truck, "fill", fuelEntry, full);

        // Transitions come in order of creation: start, stop, park.
        assertEquals(List.of(start, stop, park), driving.getTransitions());
        assertTrue(driving.getAllTypeStates().containsAll(List.of(moving, braking, parked)));
        // full is reached only from fuel's entry point, so it is not a state of driving.
        assertFalse(driving.getAllTypeStates().contains(full));
        assertEquals(List.of(fill), fuel.getTransitions());
        assertSame(driving, braking.getStatechart());
        assertSame(fuel, full.getStatechart());
        // park leaves the branch; stop only enters it, so it does not count.
        assertTrue(ModelUtilities.isTransitionExitsFromBranch(park));
        assertFalse(ModelUtilities.isTransitionExitsFromBranch(stop));
    }

    @Test
    void aTransitionWithoutTargetDoesNotTakeInTheOtherStatechart() {
        ActiveObjectClass truck = new ActiveObjectClass();
        truck.setName("Truck");
        Statechart driving = add(truck, new Statechart(), "driving");
        EntryPoint drivingEntry = add(truck, new EntryPoint(), "driving");
        driving.setEntryPoint(drivingEntry);
        State moving = add(truck, new State(), "moving");
        connect(truck, "start", drivingEntry, moving);
        // drawn starts at moving and has a null target.
        Transition drawn = connect(truck, "drawn", moving, null);

        Statechart fuel = add(truck, new Statechart(), "fuel");
        EntryPoint fuelEntry = add(truck, new EntryPoint(), "fuel");
        fuel.setEntryPoint(fuelEntry);
        State full = add(truck, new State(), "full");
        connect(truck, "fill", fuelEntry, full);

        // The dangling transition adds nothing: driving's states are exactly moving, while drawn
        // itself still counts among driving's transitions.
        assertEquals(List.of(moving), driving.getAllTypeStates());
        assertTrue(driving.getTransitions().contains(drawn));
    }
}
