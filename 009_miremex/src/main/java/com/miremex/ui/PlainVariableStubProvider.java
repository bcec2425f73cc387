/*
 * Supplies the stub writer for plain variables: a described FieldTemplate built from the
 * variable's type and access type, made static and final by its own flags, with
 * CodegenHelpers.CUSTOM_MODIFIER_WRITER as its parts.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;

public class PlainVariableStubProvider implements StubProvider<OMPlainVariable> {
    @Override
    public CodeWriter<OMPlainVariable> createGenerator() {
        return new FieldTemplate<>
                (OMPlainVariable::getType,
                        OMPlainVariable::getAccessType)
                .setStaticTest(OMPlainVariable::isStaticVariable)
                .setFinalTest(OMPlainVariable::isConstant)
                .useDescription()
                .setParts(CodegenHelpers.CUSTOM_MODIFIER_WRITER);
    }
}
