package com.miremex.chartgen.rules;

import com.miremex.chartgen.mappers.ElementChartsMapper;
import com.miremex.chartgen.tags.UtilizationTag;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * Rule for finding utilization chart methods
 *
 * @param mapper Object for which the mapping is made
 */
public record HasUtilizationRule(ElementChartsMapper mapper) implements ElementMappingRule<UtilizationTag> {

    @Override
    public Optional<UtilizationTag> apply(Method method) {
        // The tag is keyed by the method name.
        return Optional.ofNullable(utilizationByNameCandidate(method) ? new UtilizationTag(method.getName()) : null);
    }

    /**
     * Rule means nothing for port so we always return an empty {@link Optional} for this overload
     */
    @Override
    public Optional<UtilizationTag> apply(Field port) {
        return Optional.empty();
    }

    /**
     * Method checks whether provided method is candidate for utilization information
     * based on provided method's name
     *
     * @param method candidate's instance
     * @return true if method's name contains "utilization" keyword
     */
    public static boolean utilizationByNameCandidate(Method method) {
        // The match is a case-insensitive substring, so getUtilization and utilizationRate match.
        // Methods with arguments never do.
        return method.getName().toLowerCase().contains("utilization") && (method.getParameterCount() == 0);
    }
}
