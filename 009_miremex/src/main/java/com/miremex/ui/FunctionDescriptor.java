/*
 * Describes a function as a method stub with its return type, access, arguments as parameters and
 * static modifier when set, documented by its description and preceded by its custom modifier
 * code.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.OMFunction;

public class FunctionDescriptor implements StubProvider<OMFunction> {

  @Override
  public CodeWriter<OMFunction> createGenerator() {
    return new MethodStubBuilder<>(ModelCodegenUtils::getReturnTypeName, OMFunction::getAccess, f -> f.getArguments().stream())
        .staticWhen(OMFunction::isStaticFunction)
        .useDescription()
        .setParts(CodegenHelpers.CUSTOM_MODIFIER_WRITER)
        ;
  }
}
