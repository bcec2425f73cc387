package com.miremex.chartgen.rules;

import com.miremex.chartgen.ChartTemplateGenerator;
import com.miremex.chartgen.mappers.ElementChartsMapper;
import com.miremex.chartgen.tags.StatesTag;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Rule for finding methods that can provide information about time for each state of {@link Enum}
 *
 * @param mapper Object for which the mapping is made
 * @param loader Class loader component used to dynamically load correspondent Enum
 */
public record HasStatesRule(ElementChartsMapper mapper, ChartTemplateGenerator.ClassLoaderComponent loader)
        implements ElementMappingRule<StatesTag> {

    /**
     * This rule is based on the method's name and its {@link Enum} argument
     */
    @Override
    public Optional<StatesTag> apply(Method method) {
        Optional<StatesTag> result = Optional.empty();

        String statesMethod = "";
        List<String> states = new ArrayList<>();

        // The name check comes first. The single-enum-parameter check follows after the class is
        // loaded.
        if (statesByNameCandidate(method)) {
            statesMethod = method.getName();

            try {
                Class<?> enumType = method.getParameters()[0].getType();
                // The enum is loaded again by name through the component's URL loader, so its
                // constants come from that loader. If it is not found, the stack trace is printed
                // and no tag is made.
                Class<?> enumClass = this.loader.urlLoader().loadClass(enumType.getName());

                // Only exactly one enum parameter qualifies. For example, stateTime(Status) with
                // Status {IDLE, BUSY} gives "Status.IDLE" and "Status.BUSY", built from each
                // constant's toString.
                if (statesByEnumsCandidate(method)) {
                    for (Object state : enumClass.getEnumConstants()) {
                        states.add(enumClass.getSimpleName()
                                + "."
                                + state.toString());
                    }
                    result = Optional.of(new StatesTag(states, statesMethod));
                }

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception ignored) {
                // Method has no parameters or its enum constants can't be read: no tag
            }
        }

        return result;
    }

    /**
     * Rule means nothing for port so we always return an empty {@link Optional} for this overload
     */
    @Override
    public Optional<StatesTag> apply(Field port) {
        return Optional.empty();
    }

    /**
     * Check whether provided Method is candidate for making states chart
     * based on usage of "state"-keyword
     */
    public static boolean statesByNameCandidate(Method method) {
        // The match ignores case, so getStateTime and inState both qualify.
        return method.getName().toLowerCase().contains("state");
    }

    /**
     * Check whether provided Method is candidate for making states chart
     * based argument as {@link Enum}
     */
    public static boolean statesByEnumsCandidate(Method method) {
        if (method.getParameterCount() == 1 && method.getParameters()[0].getType().isEnum()) return true;
        return false;
    }
}
