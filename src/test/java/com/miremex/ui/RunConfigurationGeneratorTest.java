/*
 * Builds a model in memory, generates the run configuration's source with a newline separator and
 * checks fragments of the generated text. The combo parameter's converter is a generated method of
 * the root class that switches on the input's string and returns an Optional. Both the setter call
 * and the direct field assignment fall back to the parameter's default-value method when that
 * Optional is empty. The double parameter is read straight from the parameter source, with no
 * converter.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.cloud.IInput;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.cloud.RunConfigurationInput;
import com.miremex.objectmodel.elements.graphical.variables.EditorControlEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PredefParamValue;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.ReferenceUtil;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A parameter chosen by a combo box and bound to an input of the run is read through a converter from its option
 * values (a literal option is its own value, any other its index) in both branches of setupRootParameters; a
 * parameter with a text box is read with its own type.
 */
class RunConfigurationGeneratorTest {

    @Test
    void comboInputIsReadThroughItsConverter() {
        Model model = new Model();
        model.setName("Depot");
        model.setJavaPackageName("depot");
        ActiveObjectClass main = new ActiveObjectClass();
        main.setName("Main");
        model.addModelElement(main);
        Parameter mode = parameter(main, "mode", "int");
        mode.getParamEditor().setEditorControlType(EditorControlEnum.COMBO);
        PredefParamValue two = new PredefParamValue();
        two.setValue(new CodeValue("2"));
        PredefParamValue fast = new PredefParamValue();
        fast.setValue(new CodeValue("FAST"));
        // Case labels come from the options: "2" is a literal, so its label is "2"; FAST is not,
        // so its label is its index in this list, 1. The assertions expect case "2" to return 2
        // and case "1" to return FAST.
        mode.getParamEditor().setPredefParamValues(List.of(two, fast));
        Parameter rate = parameter(main, "rate", "double");
        RunConfiguration cfg = model.getRunConfiguration();
        cfg.setName("Run");
        // Main is the root class, so the generated converter takes a Main self and the root
        // variable is typed Main.
        cfg.setActiveObjectClassReference(new ClassReference<>(main));
        input(cfg, "Mode", mode);
        input(cfg, "Rate", rate);

        // The separator given to forSeparator is a newline, so the expected fragments below
        // contain \n followed by tab indentation.
        String source = RunConfigurationGenerator.forSeparator("\n").generateCode(cfg, new ArrayList<>(), GeneratedSourcesParseTest.BUILD);

        assertTrue(source.contains("private Optional<Integer> convertFromInput_mode( final Main self, Optional<String> _item ) {"), source);
        assertTrue(source.contains("case \"2\":\n\t\t\treturn Optional.of( 2") && source.contains("case \"1\":\n\t\t\treturn Optional.of( FAST"), source);
        // The converter's empty result falls back to the parameter's default-value method, both in
        // the setter form here and in the direct assignment form checked next.
        assertTrue(source.contains("root.set_mode( convertFromInput_mode( root, parameterSource.getValue(\"Mode\", String.class, null) ).orElseGet(() -> root._mode_DefaultValue_xjal()) );"), source);
        assertTrue(source.contains("root.mode = convertFromInput_mode( root, parameterSource.getValue(\"Mode\", String.class, null) ).orElseGet(() -> root._mode_DefaultValue_xjal());"), source);
        assertTrue(source.contains("root.set_rate( parameterSource.getValue(\"Rate\", double.class, null)"), source);
        // A parameter with a text box is read with its own type, double, so no converter is
        // generated for it.
        assertTrue(!source.contains("convertFromInput_rate"), source);
    }

    private static Parameter parameter(ActiveObjectClass owner, String name, String type) {
        Parameter p = new Parameter();
        p.setName(name);
        p.setType(type);
        owner.addModelElement(p);
        return p;
    }

    private static void input(RunConfiguration cfg, String name, Parameter parameter) {
        RunConfigurationInput input = new RunConfigurationInput();
        input.setName(name);
        // The input refers to the parameter through an input reference made from it.
        input.setInputReference(ReferenceUtil.createReference((IInput) parameter));
        cfg.addModelElement(input);
    }
}
