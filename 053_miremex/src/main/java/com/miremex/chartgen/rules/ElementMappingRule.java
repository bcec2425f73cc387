package com.miremex.chartgen.rules;

import com.miremex.chartgen.tags.Tag;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * A common rule to inspect a method, field of an element
 * and decide whether output value read from that method/field
 * may be used for building templates in current project
 *
 * @param <T> the {@link Tag} subtype that describes value from method/field that can be used in current project
 */
public interface ElementMappingRule<T extends Tag> {

    /**
     * Method applies the rule to the method
     *
     * @param method method supposed to be checked
     * @return {@link Optional} object containing {@link Tag} that describes method value or null within empty tag
     */
    Optional<T> apply(Method method);

    /**
     * Method applies the rule to the field
     *
     * @param port port supposed to be checked
     * @return {@link Optional} object containing {@link Tag} that describes port or null within empty tag
     */
    Optional<T> apply(Field port);

}
