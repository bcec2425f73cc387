/*
 * Tests EditUtils' cloning and clipboard rules. createOrigToCloneMapWithRelations maps each
 * original to its clone, including elements reached through links from the given ones, and points
 * the clones' links at other clones. A level's label is copied, not shared.
 * isCopyToClipboardAllowed refuses a presentation without its embedded object, and any selection
 * that contains a fake point node.
 */
package com.miremex.actions.edit;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.Return;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class EditUtilsTest {

    @Test
    void copyingAnActionChartClonesItsBlocksLinkedToEachOther() {
        ActiveObjectClass agent = new ActiveObjectClass();
        ActionChart chart = new ActionChart();
        Decision decision = new Decision();
        Return inBranch = new Return();
        Return last = new Return();
        // All four blocks are children of the same agent, but only the chart is passed to the
        // clone method.
        for (AbstractModelElement e : List.of(chart, decision, inBranch, last)) {
            agent.addModelElement(e);
        }
        // The chain is chart, then decision, then last, with inBranch on the decision's true
        // branch.
        chart.setNext(decision);
        decision.setTrueAction(inBranch);
        decision.setNext(last);

        Map<AbstractModelElement, AbstractModelElement> clones = EditUtils.createOrigToCloneMapWithRelations(List.of(chart));
        // The map picks up every block reached from the chart and iterates in the order chart,
        // decision, true branch, then next.
        assertEquals(List.of(chart, decision, inBranch, last), List.copyOf(clones.keySet()));
        ActionChart chartClone = (ActionChart) clones.get(chart);
        Decision decisionClone = (Decision) chartClone.getNext();
        assertSame(clones.get(decision), decisionClone);
        assertSame(clones.get(inBranch), decisionClone.getTrueAction());
        assertSame(clones.get(last), decisionClone.getNext());
        assertNotSame(chart, chartClone);
        // The clone gets a new id.
        assertNotEquals(chart.getId(), chartClone.getId());
        // the originals still form their own chain
        assertSame(decision, chart.getNext());
        assertSame(last, decision.getNext());
    }

    @Test
    void aCopiedLevelsLabelMovesWithoutTheOriginals() {
        ActiveObjectClass agent = new ActiveObjectClass();
        Level level = new Level();
        level.getLabel().setX(5);
        agent.addModelElement(level);

        Level copy = (Level) EditUtils.createOrigToCloneMapWithRelations(List.of(level)).get(level);
        assertEquals(5, copy.getLabel().getX());
        // Moving the clone's label leaves the original at 5, so the two levels don't share one
        // label object.
        copy.getLabel().setX(30);
        assertEquals(5, level.getLabel().getX());
    }

    @Test
    void aPresentationIsCopiedOnlyWithItsEmbeddedObject() {
        ActiveObjectClass agent = new ActiveObjectClass();
        EmbeddedObject embedded = new EmbeddedObject(OM8.newClassReference(agent));
        EmbeddedObjectPresentation presentation = new EmbeddedObjectPresentation();
        embedded.setPresentation(presentation);
        agent.addModelElement(embedded);
        agent.addModelElement(presentation);
        PointNode fake = new PointNode();
        // The fake node belongs to no agent; only its flag matters here.
        fake.setFakeNode(true);

        assertFalse(EditUtils.isCopyToClipboardAllowed(List.of(presentation)));
        assertTrue(EditUtils.isCopyToClipboardAllowed(List.of(embedded, presentation)));
        // A fake point node refuses the whole selection, even next to an element that is allowed.
        assertFalse(EditUtils.isCopyToClipboardAllowed(List.of(embedded, fake)));
    }
}
