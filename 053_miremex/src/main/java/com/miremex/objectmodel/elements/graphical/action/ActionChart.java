/*
 * Keeps a chart's function settings (access, static flag, arguments, return modificator and return
 * type). It also collects the problem indicators of every block reachable from the chart.
 * getChildIndicators walks the blocks breadth-first starting from getFollowing, so both next links
 * and loop bodies are followed.
 */
package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.OMMethodArgument;
import com.miremex.objectmodel.elements.graphical.ReturnModificatorEnum;

import com.miremex.objectmodel.support.indication.Indicator;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * An action chart: a function drawn as a chain of blocks that starts at the chart itself.
 */
public class ActionChart extends AbstractActionElement implements OMActionChart {

    private AccessTypeEnum access;
    private boolean staticFunction;
    /**
     * Unlike the final list in Function, setArguments can replace this list wholesale, and
     * getArguments returns whichever list is current.
     */
    private List<OMMethodArgument> arguments = new ArrayList<>();
    private ReturnModificatorEnum returnModificator = ReturnModificatorEnum.VOID;
    @CodeField
    @Property("Return Type")
    private String returnType;

    @Override public AccessTypeEnum getAccess() { return access; }
    @Override public void setAccess(AccessTypeEnum access) { this.access = access; }
    @Override public boolean isStaticFunction() { return staticFunction; }
    @Override public void setStaticFunction(boolean staticFunction) { this.staticFunction = staticFunction; }
    @Override public List<OMMethodArgument> getArguments() { return arguments; }
    public void setArguments(List<OMMethodArgument> arguments) { this.arguments = arguments; }
    /** @return VOID, or null for a chart that returns a value of its return type */
    @Override public ReturnModificatorEnum getReturnModificator() { return returnModificator; }
    public void setReturnModificator(ReturnModificatorEnum returnModificator) { this.returnModificator = returnModificator; }
    @Override public String getReturnType() { return returnType; }
    public void setReturnType(String returnType) { this.returnType = returnType; }

    /**
     * @return the problems of the blocks of the chart (the chart's own aside)
     */
    public List<Indicator> getChildIndicators() {
        // A LinkedHashSet keeps each block once, in the order it was first reached. A block
        // reached by two paths is therefore reported once.
        Set<AbstractActionElement> blocks = new LinkedHashSet<>();
        List<AbstractActionElement> toVisit = new ArrayList<>(getFollowing());
        while (!toVisit.isEmpty()) {
            AbstractActionElement block = toVisit.remove(0);
            // The chart itself is skipped so that its own indicators are left out even if a chain
            // leads back to it. A block already in the set is not expanded again, which ends the
            // walk on cycles.
            if (block != this && blocks.add(block)) {
                toVisit.addAll(block.getFollowing());
            }
        }
        List<Indicator> result = new ArrayList<>();
        // Example: the chart's next is loop L, with next A and body B. The walk visits L and then
        // A and B, so the result holds L's indicators, then A's, then B's.
        blocks.forEach(block -> result.addAll(block.getIndicators(true)));
        return result;
    }
}
