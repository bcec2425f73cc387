/*
 * Maps model element classes to their stub writers. A fixed list of provider classes is
 * instantiated reflectively when this class initializes, and each writer is keyed by the element
 * type in its provider's StubProvider declaration. A lookup for any other class walks up the type
 * hierarchy through the directly implemented interfaces and then the superclass. The answer,
 * including the absence of a writer, is memoized in the same map.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.util.Logger;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StubGenerators {

    /**
     * Each listed class must declare StubProvider with a type argument as its first interface, or
     * elementClassOf fails during class initialization. It also needs a public no-argument
     * constructor, or createGenerator stores the fallback for it.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static Class<? extends StubProvider<?>>[] listStubGeneratorClasses() {
        return new Class[] {
                DatabaseColumnTemplate.class,
                DatabaseTableDescriptor.class,
                DataElementStubProvider.class,
                MarkupAggregatorStubSource.class,
                ActionChartTemplate.class,
                AgentClassDescriptor.class,
                AgentLinkTemplate.class,
                DatabaseStubSource.class,
                CollectionVariableProposals.class,
                ContainerLinkStubSource.class,
                CustomDistributionStubProvider.class,
                DatabaseStubProvider.class,
                DimensionDescriptor.class,
                DimensionItemTemplate.class,
                DynamicEventStubSource.class,
                DynamicVariableTemplate.class,
                EmbeddedObjectProposals.class,
                EventStubProvider.class,
                ExcelFileDescriptor.class,
                ExperimentDescriptor.class,
                GISMultiRegionStubSource.class,
                CustomExperimentDescriptor.class,
                RLExperimentStubSource.class,
                TestExperimentStubSource.class,
                FunctionDescriptor.class,
                JavaClassStubProvider.class,
                ModelDimensionTemplate.class,
                OptionsListStubSource.class,
                OutputDescriptor.class,
                ParameterTemplate.class,
                PlainVariableStubProvider.class,
                PortStubProvider.class,
                ScheduleStubSource.class,
                ScaleTemplate.class,
                RouteProviderStubSource.class,
                StatisticsItemDescriptor.class,
                TableFunctionStubSource.class,
                TextFileStubSource.class,
                TrafficLightStubProvider.class,
                TransitionTemplate.class,
                ViewAreaTemplate.class,
                ShapeTemplate.class,
                ChartStubProvider.class,
                ControlTemplate.class,
                MarkupStubSource.class
        };
    }

    /**
     * Reads the type argument of the first generic interface, so a provider for a generic element
     * type such as X<Y> is keyed by X.
     */
    private static Class<? extends OMAbstractModelElement> elementClassOf(Class<? extends StubProvider<?>> c) {
        final Type elementType = ((ParameterizedType) c.getGenericInterfaces()[0]).
                getActualTypeArguments()[0];
        // generic element types are reduced to their raw class
        final Type rawType = elementType instanceof ParameterizedType ? ((ParameterizedType) elementType).getRawType() : elementType;
        return (Class<? extends OMAbstractModelElement>) rawType;
    }

    /**
     * Sentinel compared by identity, meaning "no generator". Caching it means a class without a
     * generator is searched only once. It is set before generatorCache, whose building returns it
     * for a provider that fails.
     */
    private static final CodeWriter<?> fallbackGenerator = new FixedText("");

    /**
     * Collectors.toMap throws IllegalStateException on a duplicate key, so two providers for one
     * element class make initialization of this class fail.
     */
    private static final Map<Class<? extends OMAbstractModelElement>, CodeWriter<?>> generatorCache =
            Stream.of(StubGenerators.listStubGeneratorClasses()).collect(
                    Collectors.toMap(
                            StubGenerators::elementClassOf,
                            StubGenerators::createGenerator
                    ));

    /**
     * Any exception during construction or in createGenerator is logged and the fallback is
     * stored, so that element class is then reported as having no writer.
     */
    private static CodeWriter<?> createGenerator(Class<? extends StubProvider<?>> c) {
        try {
            return c.getConstructor().newInstance().createGenerator();
        } catch (Exception e) {
            Logger.log(e);
            return fallbackGenerator;
        }
    }

    @SuppressWarnings("unchecked")
    public static CodeWriter<?> generatorFor(Class<? extends  OMAbstractModelElement> c) {
        CodeWriter<OMAbstractModelElement> generator =
                (CodeWriter<OMAbstractModelElement>) cachedGenerator(c);
        if (generator == fallbackGenerator) {
            Logger.error("No stub generator found for %s class", c);
            generator = null;
        }
        return generator;
    }

    /**
     * Misses are resolved by inheritedGenerator and memoized, including the fallback, so later
     * lookups for the same class skip the search.
     */
    private static CodeWriter<?> cachedGenerator(Class<? extends OMAbstractModelElement> c) {
        CodeWriter<?> value = generatorCache.get(c);
        if (value == null) {
            value = inheritedGenerator(c);
            generatorCache.put(c, value);
        }
        return value;
    }

    /**
     * Tries each directly implemented interface in declaration order, then the superclass. Each
     * goes through cachedGenerator, so its own ancestors are searched and cached too, and the
     * first real writer found wins. For example, a class X extending a registered Y resolves to
     * Y's writer unless one of X's interfaces maps to a writer first. Interfaces have no
     * superclass, which is why superclass is checked for null.
     */
    private static CodeWriter<?> inheritedGenerator(Class<? extends OMAbstractModelElement> c) {
        for (Class<?> iface: c.getInterfaces()) {
            if (OMAbstractModelElement.class.isAssignableFrom(iface)) {
                @SuppressWarnings("unchecked")
                final CodeWriter<?> r = cachedGenerator((Class<? extends OMAbstractModelElement>) iface);
                if (r != fallbackGenerator) {
                    return r;
                }
            }
        }
        final Class<?> superclass = c.getSuperclass();
        if (superclass != null && OMAbstractModelElement.class.isAssignableFrom(superclass)) {
            @SuppressWarnings("unchecked")
            final CodeWriter<?> r = cachedGenerator((Class<? extends OMAbstractModelElement>) superclass);
            if (r != fallbackGenerator) {
                return r;
            }
        }
        return fallbackGenerator;
    }
}
