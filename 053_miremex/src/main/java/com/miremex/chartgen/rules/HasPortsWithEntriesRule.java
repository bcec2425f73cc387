package com.miremex.chartgen.rules;

import com.miremex.chartgen.mappers.ElementChartsMapper;
import com.miremex.chartgen.tags.EntriesTag;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * Rule for finding ports that are stats objects able to provide an entries count
 *
 * @param mapper Object for which the mapping is made
 */
public record HasPortsWithEntriesRule(ElementChartsMapper mapper) implements ElementMappingRule<EntriesTag> {
    /**
     * Rule means nothing for method so we always return an empty {@link Optional} for this overload
     */
    @Override
    public Optional<EntriesTag> apply(Method method) {
        return Optional.empty();
    }

    @Override
    public Optional<EntriesTag> apply(Field port) {
        // The tag holds a one-element list with the port's field name.
        return Optional.ofNullable(entriesByNameCandidate(port) ? new EntriesTag(List.of(port.getName())) : null);
    }

    /**
     * Method checks whether provided port is a stats object that can provide information to calculate objects number based on stats gathered
     *
     * @param field element port supposed to be checked
     * @return true if port is stats object
     */
    public static boolean entriesByNameCandidate(Field field) {
        // Only methods declared by the port's own type are checked, not inherited ones. "count" is
        // matched ignoring case, so Count() also qualifies, but it must take no arguments.
        return Arrays.stream(field.getType().getDeclaredMethods())
                .anyMatch(m -> m.getName().equalsIgnoreCase("count") && m.getParameterCount() == 0);
    }
}
