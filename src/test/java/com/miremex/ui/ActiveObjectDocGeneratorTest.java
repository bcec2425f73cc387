package com.miremex.ui;

import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.variables.HideCondition;
import com.miremex.objectmodel.elements.graphical.variables.OMHideCondition;
import com.miremex.objectmodel.elements.graphical.variables.OMLogicalTreeNode;
import com.miremex.objectmodel.elements.graphical.variables.OperationEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PredefParamValue;
import com.miremex.util.Pair;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The HTML help page of a library block: its description with links, its parameters (valid
 * values, the option a hidden parameter depends on) and its public functions.
 */
class ActiveObjectDocGeneratorTest {

    private static PredefParamValue option(String name, String code) {
        PredefParamValue value = new PredefParamValue();
        value.setName(name);
        value.setValue(new CodeValue(code));
        return value;
    }

    private static Parameter parameter(ActiveObjectClass block, String name, String label, String description) {
        Parameter p = new Parameter();
        p.setName(name);
        p.setType("int");
        p.getParamEditor().setLabel(label);
        p.setDescription(description);
        block.addModelElement(p);
        return p;
    }

    @Test
    void blockPageDocumentsParametersAndFunctions() {
        ActiveObjectClass block = new ActiveObjectClass();
        block.setName("DelayBlock");
        block.setDescription("Holds agents, then sends them to Sink.");
        Parameter mode = parameter(block, "mode", "Queuing", "How agents are ordered.");
        PredefParamValue lifo = option("Last in, first out", "self.LIFO");
        mode.getParamEditor().getPredefParamValues().add(option("First in, first out", "self.FIFO"));
        mode.getParamEditor().getPredefParamValues().add(lifo);
        Parameter depth = parameter(block, "depth", "Stack depth", "Up to depth agents wait when mode is LIFO.");
        depth.getParamEditor().setHideConditionsTree(new OMLogicalTreeNode<OMHideCondition>() {
            public List<OMHideCondition> getElements() { return List.of(new HideCondition(mode, OperationEnum.NOT_EQUALS, new CodeValue("self.LIFO"))); }
            public List<OMLogicalTreeNode<OMHideCondition>> getSubNodes() { return List.of(); }
        });
        Function reset = new Function();
        reset.setName("reset");
        reset.setAccess(AccessTypeEnum.publicAccess);
        reset.setReturnType("void");
        reset.getArguments().add(new MethodArgument("count", "int"));
        reset.setDescription("Clears the statistics.");
        block.addModelElement(reset);
        Function helper = new Function();
        helper.setName("helper");
        helper.setAccess(AccessTypeEnum.protectedAccess);
        block.addModelElement(helper);

        String html = new ActiveObjectDocGenerator().generateHtml(block, List.of(new Pair<>(java.util.regex.Pattern.compile("\\b(Sink)\\b"), "")));

        assertTrue(html.contains("<title>DelayBlock</title>"), html);
        assertTrue(html.contains("<h1><span lang=\"EN-US\">Delay Block</span></h1>"), "heading with spaces");
        assertTrue(html.contains("src=\"images/delayBlock.png\""), "the block's picture");
        assertTrue(html.contains("<a href=\"Sink.html\"><span style=\"font-weight: bold;\">Sink</span></a>"), "link to another block");
        assertTrue(html.contains("DelayBlock.FIFO") && html.contains("DelayBlock.LIFO"), "valid values name the block instead of self");
        assertTrue(html.contains("Visible and applies only if the&nbsp;<span style=\"font-style: italic; font-weight: bold;\">Last in, first out</span>"), html);
        assertTrue(html.contains("<span style=\"font-style: italic; font-weight: bold;\">Queuing</span> is LIFO"), "parameter names in descriptions become their labels");
        assertTrue(html.contains("reset") && html.contains("count") && html.contains("Clears the statistics."), html);
        assertFalse(html.contains("helper"), "only public functions are documented");
    }
}
