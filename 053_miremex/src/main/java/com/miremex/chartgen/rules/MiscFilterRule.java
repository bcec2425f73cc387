package com.miremex.chartgen.rules;

import com.miremex.chartgen.mappers.ElementChartsMapper;
import com.miremex.chartgen.tags.MiscTag;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.Set;

/**
 * Rule to record all data chart candidates which can't be categorized by other rules
 *
 * @param mapper Object for which the mapping is made
 */
public record MiscFilterRule(ElementChartsMapper mapper, Set<String> stopList)
        implements ElementMappingRule<MiscTag> {

    /**
     * Canonical constructor
     * Keeps an immutable copy of the stop list
     *
     * @param mapper   {@link ElementChartsMapper} object which the rule is applied to
     * @param stopList Set which contains all names for methods to be skipped
     */
    public MiscFilterRule(ElementChartsMapper mapper, Set<String> stopList) {
        this.mapper = mapper;
        // The list is copied so later changes to the caller's set have no effect. Set.copyOf
        // throws NullPointerException for a null set or null entries.
        this.stopList = Set.copyOf(stopList);
    }

    /**
     * This rule is based on names inspection
     */
    @Override
    public Optional<MiscTag> apply(Method method) {
        // Stop-listed names and methods taking a single enum get no tag. This keeps state-style
        // methods out even when HasStatesRule could not load their enum. Any other method gets a
        // misc tag, whatever its parameters.
        return Optional.ofNullable(stopList.contains(method.getName()) || HasStatesRule.statesByEnumsCandidate(method)
                ? null
                : new MiscTag(method.getName()));
    }

    /**
     * Rule means nothing for port so we always return an empty {@link Optional} for this overload
     */
    @Override
    public Optional<MiscTag> apply(Field port) {
        return Optional.empty();
    }
}
