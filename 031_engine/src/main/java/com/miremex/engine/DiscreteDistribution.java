/*
 * Wraps a weighted Sampler and draws values from it with a caller-supplied Random. Weights come
 * from a map, from parallel element and weight arrays, or from how often each element repeats in
 * one array; get passes every draw straight to the sampler.
 */
package com.miremex.engine;

import com.miremex.engine.internal.Labels;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.stream.Collectors;

abstract class DiscreteDistribution<E> extends CustomDistributionAbstract<E> implements Serializable {
    private static final long serialVersionUID = -6509532822815813874L;
    protected final Sampler<E> sampler;

    protected DiscreteDistribution(Map<E, Double> map) {
        sampler = new Sampler<>(map);
    }

    protected DiscreteDistribution(E[] parameters, double[] weights) {
        sampler = new Sampler<>(parameters, weights);
    }

    protected DiscreteDistribution(E[] elements) {
        if (elements.length == 0) UtilitiesError.error(Labels.noElements);
        // weight of each distinct element is the number of its occurrences
        Map<E, Long> elementCounts = Arrays.asList(elements).stream().collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
        // Arrays.copyOf yields an array of the same runtime element type, sized to the distinct
        // count. Its contents are then overwritten in map iteration order, so {a, b, a} gives
        // weights a=2, b=1.
        E[] distinctElements = Arrays.copyOf(elements, elementCounts.size());
        double[] occurenceCounts = new double[elementCounts.size()];

        int i = 0;
        for (Map.Entry<E, Long> e : elementCounts.entrySet()) {
            distinctElements[i] = e.getKey();
            occurenceCounts[i] = e.getValue();
            i++;
        }
        sampler = new Sampler<>(distinctElements, occurenceCounts);
    }

    @Override
    public E get(Random r) {
        return sampler.sample(r);
    }
}
