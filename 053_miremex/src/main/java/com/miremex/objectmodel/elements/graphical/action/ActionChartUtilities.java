package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.elements.graphical.ReturnModificatorEnum;

/**
 * Rules about the blocks of action charts.
 */
public final class ActionChartUtilities {

    private ActionChartUtilities() {
    }

    /**
     * @return false for the return block that ends the main chain of a chart returning a value
     *         (the function would lose its result); true for every other return block
     */
    public static boolean canBeDeleted(Return returnAction) {
        AbstractActionElement current = returnAction;
        for (AbstractActionElement previous = current.getPrevious(); previous != null; previous = current.getPrevious()) {
            if (previous.getNext() != current) {
                return true; // inside a branch or a loop body
            }
            current = previous;
        }
        if (!(current instanceof ActionChart)) {
            return true;
        }
        ActionChart chart = (ActionChart) current;
        return chart.getReturnModificator() == ReturnModificatorEnum.VOID || chart.getReturnType() == null || chart.getReturnType().trim().isEmpty();
    }
}
