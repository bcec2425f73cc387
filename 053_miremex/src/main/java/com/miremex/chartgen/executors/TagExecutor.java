package com.miremex.chartgen.executors;

import com.miremex.chartgen.components.ChartTemplate;
import com.miremex.chartgen.util.ChartTemplateizer;

/**
 * Represents single operation to perform on {@code tags} of chart templates.
 * <p>Implementors of the {@code TagExecutor} hold the {@code tags} of a definite chart templating Tag type
 * and transform them into a {@link ChartTemplate} representation.
 * <p>Like any functional interface instances of {@code TagExecutor} can be created with lambda expressions for the {@link #execute()} method.
 */
public interface TagExecutor {


    /**
     * Transfers accumulated tags into the {@link ChartTemplate} equivalent representation.
     * @return a chart template object with or without extras
     */
    ChartTemplateizer<? extends ChartTemplate> execute();

}
