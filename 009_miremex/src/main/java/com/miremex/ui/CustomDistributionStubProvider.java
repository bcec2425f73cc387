/*
 * Builds the completion stub writer for custom distributions as a CompositeTemplate with three
 * parts. The first is the engine class descriptor, made static by isStaticModificator. The second
 * is a described method stub whose parameters come from CodeGenUtils.noChildrenGetter. The third
 * is a described stub that takes the rng parameter, is marked static through alwaysTrue and is
 * written only when isStaticModificator passes its filter.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.ITypedElement;
import com.miremex.objectmodel.elements.graphical.OMCustomDistribution;

import java.util.stream.Stream;

public class CustomDistributionStubProvider implements StubProvider<OMCustomDistribution> {

    /**
     * Built once per provider, then returned for every element by the third stub's parameter
     * function.
     */
    private final ITypedElement randomSource = CodegenHelpers.createTypedElement("Random", "rng");

    @Override
    public CodeWriter<OMCustomDistribution> createGenerator() {
        return new CompositeTemplate<>(
                CodegenHelpers.engineClassDescriptor(OMCustomDistribution.class)
                        .setStaticTest( OMCustomDistribution::isStaticModificator),
                new MethodStubBuilder<>(ModelCodegenUtils::getValueType, CodeGenUtils.publicAccessGetter,
                        CodeGenUtils.noChildrenGetter).useDescription(),
                new MethodStubBuilder<>(ModelCodegenUtils::getValueType,
                        CodeGenUtils.publicAccessGetter, di -> Stream.of(randomSource))
                        .staticWhen(CodeGenUtils.alwaysTrue)
                        .setFilter(OMCustomDistribution::isStaticModificator)
                        .useDescription()
        );
    }
}
