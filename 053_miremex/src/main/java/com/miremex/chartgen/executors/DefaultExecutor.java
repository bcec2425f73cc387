package com.miremex.chartgen.executors;

import com.miremex.chartgen.components.ChartTemplate;
import com.miremex.chartgen.tags.MiscTag;
import com.miremex.chartgen.util.ChartTemplateizer;

import java.util.Set;

import static com.miremex.chartgen.constants.ExecutorsConstants.DEFAULT_EXECUTOR_EXC;

/**
 * A {@code default} {@link TagExecutor} implementation for miscellaneous metrics.
 * <p>Useful for implementing the main logic of {@link ChartTemplate} producing.
 * <p>See how it is {@link MiscTag} actually processed.
 *
 */
public record DefaultExecutor( Set<MiscTag> tags ) implements TagExecutor {

    /**
     * Throws NullPointerException on a null set or a null tag; the stored copy is unmodifiable.
     */
    public DefaultExecutor( Set<MiscTag> tags ) {
        this.tags = Set.copyOf( tags );
    }

    /**
     * {@inheritDoc}
     * <p>Works with the accumulated record of the tags in the arguments of the constructor {@code tags}.
     * <p>Interprets each {@link MiscTag} and attaches the results together.
     * @return an initial record of the {@link ChartTemplate}
     */
    @Override
    public ChartTemplateizer<? extends ChartTemplate> execute() {
        // Each tag yields its own template, attached in unspecified set order; a single tag is
        // returned without attach, and an empty set throws.
        return this.tags.stream()
                .map( MiscTag::interpretSingle )
                .reduce( ChartTemplateizer::attach )
                .orElseThrow( () -> new RuntimeException( DEFAULT_EXECUTOR_EXC ) );
    }
}
