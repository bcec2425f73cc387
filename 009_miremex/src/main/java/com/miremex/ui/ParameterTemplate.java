/*
 * Writes the stubs for a model parameter in one of two shapes: a parameter that is a method
 * becomes one method taking its arguments, while any other parameter becomes a field with change
 * and setter stubs.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.function.Function;
import java.util.stream.Stream;

import static com.miremex.ui.CodeGenUtils.noChildrenGetter;
import static com.miremex.ui.CodeGenUtils.protectedAccessGetter;
import static com.miremex.ui.CodeGenUtils.publicAccessGetter;
import static com.miremex.ui.CodeGenUtils.voidTypeGetter;
import static com.miremex.ui.CodegenHelpers.CUSTOM_MODIFIER_WRITER;
import static com.miremex.ui.CodegenHelpers.getUnitsElement;
import static com.miremex.ui.CodegenHelpers.getValueElement;
import static com.miremex.ui.CodegenHelpers.unitDescriptor;

public class ParameterTemplate implements StubProvider<OMParameter>
{
    @Override
    public CodeWriter<OMParameter> createGenerator()
    {
        // Writers run in this order, each filtered by whether the parameter is a method and
        // whether it has units: the field, a protected void onChange_ method, a one-argument set_
        // method, a two-argument set_ method with units, a method taking units (after the
        // arguments for method parameters), and the method stub itself for method parameters. For
        // a non-method parameter named rate with units, that gives the field rate, onChange_rate,
        // set_rate with one and with two arguments, and the unit-taking method.
        return new CompositeTemplate<>(
            new FieldTemplate<OMParameter>(ModelUtilities::getGeneratedType, publicAccessGetter)
                .useDescription()
                .setParts(CUSTOM_MODIFIER_WRITER, unitDescriptor())
                .setFilter(ParameterTemplate::isNotMethod),
            new MethodStubBuilder<OMParameter>(voidTypeGetter, protectedAccessGetter, noChildrenGetter)
                .named(e -> "onChange_" + e.getName())
                .setFilter(ParameterTemplate::isNotMethod),
            new MethodStubBuilder<OMParameter>(voidTypeGetter, publicAccessGetter, e -> Stream.of(getValueElement(e)))
                .named(setterName)
                .setFilter(ParameterTemplate::isNotMethod),
            new MethodStubBuilder<OMParameter>(
                voidTypeGetter,
                publicAccessGetter,
                e -> Stream.of(getValueElement(e), getUnitsElement(e)))
                    .named(setterName)
                    .setFilter(e -> isNotMethod(e) && ModelUtilities.hasUnits(e)),
            new MethodStubBuilder<OMParameter>(
                ModelUtilities::getGeneratedType,
                publicAccessGetter,
                e -> (ModelUtilities.isMethod(e)
                    ? Stream.concat(e.getArguments().stream(), Stream.of(getUnitsElement(e)))
                    : Stream.of(getUnitsElement(e))))
                        .setFilter(ModelUtilities::hasUnits),
            new MethodStubBuilder<OMParameter>(
                ModelUtilities::getGeneratedType,
                publicAccessGetter,
                e -> e.getArguments().stream())
                    .useDescription()
                    .setParts(CUSTOM_MODIFIER_WRITER, unitDescriptor().setStaticTest(ModelUtilities::hasUnits))
                    .setFilter(ModelUtilities::isMethod));
    }

    private static boolean isNotMethod(OMParameter parameter)
    {
        return !ModelUtilities.isMethod(parameter);
    }

    /**
     * Both setter stubs share this name, so they differ only by their argument lists.
     */
    private static final Function<OMAbstractModelElement, String> setterName = e -> "set_" + e.getName();
}
