/*
 * Emits each dimension as a public static final field of type Dimension, with its description as
 * javadoc followed by the static-element annotation.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.dimension.OMDimension;

public class DimensionDescriptor implements StubProvider<OMDimension> {
  @Override
  public CodeWriter<OMDimension> createGenerator() {
    return new FieldTemplate<>(eu -> "Dimension", CodeGenUtils.publicAccessGetter)
        .setStaticTest(CodeGenUtils.alwaysTrue)
        .setFinalTest(CodeGenUtils.alwaysTrue)
        .useDescription()
        .setParts(CodegenHelpers.STATIC_ELEMENT_ANNOTATION)
        ;
  }
}
