/*
 * Writes each dynamic variable as a public field with custom modifiers and the element
 * description; array variables are typed HyperArray and all others double.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;

import static com.miremex.ui.CodeGenUtils.publicAccessGetter;
import static com.miremex.ui.CodegenHelpers.CUSTOM_MODIFIER_WRITER;

public class DynamicVariableTemplate implements StubProvider<OMDynamicVariable>
{

    @Override
    public CodeWriter<OMDynamicVariable> createGenerator()
    {
        return new FieldTemplate<OMDynamicVariable>(v -> v.isArray() ? "HyperArray": "double", publicAccessGetter)
            .useDescription()
            .setParts(CUSTOM_MODIFIER_WRITER);
    }

}
