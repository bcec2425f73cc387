package com.miremex.chartgen.rules;

import com.miremex.chartgen.constants.ElementMappingRulesConstants;
import com.miremex.chartgen.mappers.ElementChartsMapper;
import com.miremex.chartgen.tags.WIPTag;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * Rule for finding Work-In-Progress (WIP) objects
 *
 * @param mapper Object for which the mapping is made
 */
public record AgentsCanBeWIPRule(ElementChartsMapper mapper)
        implements ElementMappingRule<WIPTag> {

    @Override
    public Optional<WIPTag> apply(Method method) {
        // The tag is keyed by the method name.
        return Optional.ofNullable(wipByNameCandidate(method) ? new WIPTag(method.getName()) : null);
    }

    /**
     * Rule means nothing for ports so we always return an empty {@link Optional} for this overload
     */
    @Override
    public Optional<WIPTag> apply(Field port) {
        return Optional.empty();
    }

    /**
     * Method checks whether provided method is candidate to answer for WIP information
     * based on naming-patterns
     */
    public static boolean wipByNameCandidate(Method method) {
        // The name must be "size" with optional digits (size, size2), start with a lowercase "n",
        // or be listed in SIZE_EXTRA. In every case the method must take no arguments.
        return (method.getName().matches("size\\d*")
                || method.getName().startsWith("n")
                || ElementMappingRulesConstants.SIZE_EXTRA.contains(method.getName()))
                && method.getParameterCount() == 0;
    }

}
