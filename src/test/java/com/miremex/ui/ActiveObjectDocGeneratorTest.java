/*
 * Builds an agent type TimedDelay with an int parameter mode, which offers two predefined values,
 * and a double delayTime that is hidden while mode is not 1. It renders the type's HTML with
 * ActiveObjectDocGenerator and checks the page by substrings only. The checks cover the title and
 * spaced heading, a link made from a word pattern, the hide condition phrased through the option's
 * label, the setter syntax, and the list of valid values.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.variables.OMHideCondition;
import com.miremex.objectmodel.elements.graphical.variables.OMLogicalTreeNode;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OperationEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PredefParamValue;
import com.miremex.util.Pair;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The HTML documentation of an agent type: its parameters with their syntax and valid values, a parameter shown only
 * for one option of another (its hide condition) named by that option's label, and links to other types.
 */
class ActiveObjectDocGeneratorTest {

    @Test
    void agentTypeDocumentation() {
        ActiveObjectClass delay = new ActiveObjectClass();
        delay.setName("TimedDelay");
        // The word Queue here is what the link pattern turns into a link.
        delay.setDescription("Holds agents like a Queue.");
        Parameter mode = parameter(delay, "mode", "Delay mode", "int");
        PredefParamValue fixed = new PredefParamValue();
        fixed.setName("Fixed time");
        fixed.setValue(new CodeValue("1"));
        PredefParamValue random = new PredefParamValue();
        random.setName("Random time");
        random.setValue(new CodeValue("2"));
        // The option codes 1 and 2 are what the Valid values check expects to find.
        mode.getParamEditor().setPredefParamValues(List.of(fixed, random));
        Parameter time = parameter(delay, "delayTime", "Delay time", "double");
        time.setDescription("How long an agent stays.");
        // hidden while mode != 1, so shown only for the "Fixed time" option
        OMHideCondition notFixed = new OMHideCondition() {
            @Override public ICodeValue getValue() { return new CodeValue("1"); }
            @Override public OMParameter getParameter() { return mode; }
            @Override public OperationEnum getOperation() { return OperationEnum.NOT_EQUALS; }
        };
        // A tree of a single leaf with no sub-nodes.
        time.getParamEditor().setHideConditionsTree(new OMLogicalTreeNode<>() {
            @Override public List<OMHideCondition> getElements() { return List.of(notFixed); }
            @Override public List<OMLogicalTreeNode<OMHideCondition>> getSubNodes() { return List.of(); }
        });

        // Fixing the line separator keeps the output the same on every platform; the pattern's \b
        // anchors match only the whole word Queue, and the path prefix gives ../blocks/Queue.html.
        String html = ActiveObjectDocGenerator.withLineSeparator("\n")
                .generateHtml(delay, List.of(new Pair<>(Pattern.compile("\\b(Queue)\\b"), "../blocks/")));

        // The heading splits TimedDelay at the case change into Timed Delay.
        assertTrue(html.contains("<title>TimedDelay</title>") && html.contains("Timed Delay</span></h1>"), html);
        assertTrue(html.contains("<a href=\"../blocks/Queue.html\">"), html);
        assertTrue(html.contains("Visible and applies only if the") && html.contains("Fixed time</span>"), html);
        assertTrue(html.contains("double delayTime") && html.contains("set_</span><span class=\"codeline\">delayTime"), html);
        assertTrue(html.contains("Valid values") && html.contains(">1<") && html.contains(">2<"), html);
    }

    /**
     * Adds the parameter to the owner and sets its label through the parameter's editor.
     */
    private static Parameter parameter(ActiveObjectClass owner, String name, String label, String type) {
        Parameter p = new Parameter();
        p.setName(name);
        p.setType(type);
        p.getParamEditor().setLabel(label);
        owner.addModelElement(p);
        return p;
    }
}
