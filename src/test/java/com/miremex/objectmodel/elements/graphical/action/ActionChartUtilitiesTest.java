/*
 * Builds an action chart whose main chain runs from the chart to the decision to last, with
 * inBranch on the decision's false branch. While the chart returns nothing, either Return may be
 * deleted. Once the chart returns double, the Return ending the main chain must stay, while the
 * one in the branch can still go.
 */
package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ActionChartUtilitiesTest {

    @Test
    void onlyTheReturnEndingAValueChartsMainChainIsKept() {
        ActiveObjectClass agent = new ActiveObjectClass();
        ActionChart chart = new ActionChart();
        Decision decision = new Decision();
        Return inBranch = new Return();
        Return last = new Return();
        agent.addModelElement(chart);
        agent.addModelElement(decision);
        agent.addModelElement(inBranch);
        agent.addModelElement(last);
        chart.setNext(decision);
        decision.setFalseAction(inBranch);
        decision.setNext(last);

        assertTrue(ActionChartUtilities.canBeDeleted(last)); // the chart returns nothing
        chart.setReturnModificator(null);
        chart.setReturnType("double");
        assertFalse(ActionChartUtilities.canBeDeleted(last));
        assertTrue(ActionChartUtilities.canBeDeleted(inBranch));
    }
}
