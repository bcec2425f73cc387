/*
 * Describes an output as a public field of its generated type with a unit annotation, plus update_
 * methods taking no arguments, a value, or a value and units. When the output has a unit, a
 * further method returning the generated type takes only units; its name is left to
 * MethodStubBuilder. The value-and-units overload and that method are skipped when the unit type
 * is NONE.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.cloud.OMOutput;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.function.Function;
import java.util.stream.Stream;

public class OutputDescriptor implements StubProvider<OMOutput> {
  @Override
  public CodeWriter<OMOutput> createGenerator() {
    return new CompositeTemplate<>(
        new FieldTemplate<OMOutput>(
            ModelUtilities::getGeneratedType,
            CodeGenUtils.publicAccessGetter
        )
            .useDescription()
            .setParts(CodegenHelpers.unitDescriptor()),
        new MethodStubBuilder<OMOutput>(CodeGenUtils.voidTypeGetter, CodeGenUtils.publicAccessGetter, CodeGenUtils.noChildrenGetter)
            .named(updateNameFunction),
        new MethodStubBuilder<OMOutput>(CodeGenUtils.voidTypeGetter, CodeGenUtils.publicAccessGetter,
            output -> Stream.of(CodegenHelpers.getValueElement(output))
        )
            .named(updateNameFunction),
        new MethodStubBuilder<OMOutput>(CodeGenUtils.voidTypeGetter, CodeGenUtils.publicAccessGetter, output -> Stream.of(
            CodegenHelpers.getValueElement(output),
            CodegenHelpers.getUnitsElement(output)
        ))
            .named(updateNameFunction)
            .setFilter(output -> output.getUnitType() != UnitType.NONE),
        new MethodStubBuilder<OMOutput>(ModelUtilities::getGeneratedType, CodeGenUtils.publicAccessGetter, output ->
            Stream.of(CodegenHelpers.getUnitsElement(output))
        )
            .setFilter(output -> output.getUnitType() != UnitType.NONE)
    );
  }

  /**
   * An output named "revenue" gets update methods named "update_revenue".
   */
  private static final Function<OMAbstractModelElement, String> updateNameFunction = elem -> "update_" + elem.getName();
}
