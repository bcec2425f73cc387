/*
 * Finds a statechart's transitions and states by walking outward from its entry point through the
 * elements that share its parent container; it does not hold them as its own children.
 * getTransitions and getAllTypeStates each rerun that walk and keep one type from the result, and
 * getStates filters getAllTypeStates again, so every call traverses afresh and sees the siblings
 * as they are now. setEntryPoint must be called first, or every list comes back empty.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.IReadContainer;

import java.util.LinkedHashSet;

import java.util.Set;

import java.util.Collection;

import java.util.ArrayList;

import java.util.List;

/**
 * A statechart.
 */
public class Statechart extends AbstractStateChartElement implements OMStatechart {

    @Override
    public List<OMTransition> getTransitions() {
        List<OMTransition> result = new ArrayList<>();
        for (Object e : reachedElements()) {
            if (e instanceof OMTransition) {
                result.add((OMTransition) e);
            }
        }
        return result;
    }

    /**
     * @return the states of the statechart, nested ones included
     */
    @Override
    public List<OMBaseState> getAllTypeStates() {
        List<OMBaseState> result = new ArrayList<>();
        for (Object e : reachedElements()) {
            if (e instanceof OMBaseState) {
                result.add((OMBaseState) e);
            }
        }
        return result;
    }

    @Override
    public List<OMState> getStates() {
        List<OMState> result = new ArrayList<>();
        for (OMBaseState s : getAllTypeStates()) {
            if (s instanceof OMState) {
                result.add((OMState) s);
            }
        }
        return result;
    }

    private OMEntryPoint entryPoint;

    /**
     * @return the entry point the statechart starts at
     */
    @Override
    public OMEntryPoint getEntryPoint() {
        return entryPoint;
    }

    public void setEntryPoint(OMEntryPoint entryPoint) {
        this.entryPoint = entryPoint;
    }

    /**
     * The elements of the statechart among the elements beside it: those reached from its entry
     * point through transitions, and the elements nested in reached states, in the order they are
     * reached.
     */
    private Set<Object> reachedElements() {
        Set<Object> reached = new LinkedHashSet<>();
        // With no entry point the walk has no start, and with no container parent there are no
        // siblings to search, so both cases give an empty set.
        if (entryPoint == null || !(getParent() instanceof IReadContainer)) {
            return reached;
        }
        Collection<?> siblings = ((IReadContainer<?>) getParent()).getChildren();
        reached.add(entryPoint);
        if (entryPoint.getTarget() != null) {
            reached.add(entryPoint.getTarget());
        }
        // Full passes repeat until one adds nothing, because a sibling can become reachable only
        // after a later one in the list is reached. Entry target A, t2 from B listed before t1
        // from A to B: pass one adds t1 and B, pass two adds t2, pass three ends.
        boolean grown = true;
        while (grown) {
            grown = false;
            for (Object e : siblings) {
                if (reached.contains(e)) {
                    continue;
                }
                if (e instanceof OMTransition && reached.contains(((OMTransition) e).getSource())) {
                    reached.add(e);
                    if (((OMTransition) e).getTarget() != null) {
                        reached.add(((OMTransition) e).getTarget());
                    }
                    grown = true;
                } else if (e instanceof OMAbstractStateChartElement && reached.contains(((OMAbstractStateChartElement) e).getParentState())) {
                    reached.add(e);
                    grown = true;
                }
            }
        }
        // The entry point is removed only at the end because it must count as a reached source
        // while transitions leaving it are found; its target stays in the result.
        reached.remove(entryPoint);
        return reached;
    }
}
