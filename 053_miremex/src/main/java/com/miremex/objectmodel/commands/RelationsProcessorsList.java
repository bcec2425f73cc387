/*
 * Gathers a subclass's processors by reflection from its public final instance fields whose type
 * is assignable to e. It then appends any extra ones from createAdditionalProcessors and caches
 * the combined list, unmodifiable, on first request. Field-built processors come first, ordered by
 * field name and then by declaring class name.
 */
package com.miremex.objectmodel.commands;

import com.miremex.engine.UtilitiesError;
import com.miremex.util.ExceptionUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class RelationsProcessorsList{

    /**
     * Override this method if you want to add some processors dynamically.
     * 
     * @return additional processors, if any
     */
    protected Collection<e> createAdditionalProcessors() {
        return Collections.emptyList();
    }

    /**
     * Built once on the first call and reused afterwards. Calling it before a subclass's field
     * initializers have run would read those fields as null.
     */
    public Collection<e> getProcessors() {
        if (processors == null) {
            final Collection<e> l = new ArrayList<>();
            l.addAll(createProcessors());
            l.addAll(createAdditionalProcessors());
            processors = Collections.unmodifiableCollection(l);
        }
        return processors;
    }

    private Collection<e> processors = null;

    private Collection<e> createProcessors() {
        // look for declared fields of type e, fail if they are not public, final and non-static
        final String badFields = Stream.<Class<?>>iterate(getClass(), Objects::nonNull, Class::getSuperclass)
            .flatMap(c -> Stream.of(c.getDeclaredFields()))
            .filter(field -> e.class.isAssignableFrom(field.getType()))
            .filter(field -> !Modifier.isPublic(field.getModifiers()) || Modifier.isStatic(field.getModifiers())
                || !Modifier.isFinal(field.getModifiers()))
            .map(String::valueOf)
            .sorted()
            .collect(Collectors.joining("\n\t... "));
        // The check walks every class up the hierarchy and includes private fields, so one
        // misdeclared field anywhere fails the whole list, with every offender named in sorted
        // order.
        if (!badFields.isEmpty()) {
            throw UtilitiesError.error("Badly formed fields (see RelationsProcessorsList javadoc for details): %s", badFields);
        }
        // getFields returns public fields, inherited ones included. Sorting by name and then by
        // declaring class gives a stable order, and exceptions from field.get are rethrown through
        // ExceptionUtil.rethrowFunction.
        return Stream.of(getClass().getFields())
            .filter(field -> e.class.isAssignableFrom(field.getType()))
            .sorted(
                Comparator.comparing(Field::getName)
                    .thenComparing(Field::getDeclaringClass, Comparator.comparing(Class::getCanonicalName)))
            .map(ExceptionUtil.rethrowFunction(field -> (e) field.get(this)))
            .toList();
    }
}
