package com.miremex.chartgen.executors;

import com.miremex.chartgen.components.ChartTemplate;
import com.miremex.chartgen.tags.UtilizationTag;
import com.miremex.chartgen.util.ChartTemplateizer;

import java.util.Set;

import static com.miremex.chartgen.constants.ExecutorsConstants.DEFAULT_UTILIZATION_EXECUTOR_EXC;

/**
 * A {@code default} {@link TagExecutor} implementation for utilization tags.
 * <p>Useful for implementing the main logic of {@link ChartTemplate} producing.
 * <p>See how it is {@link UtilizationTag} actually processed.
 *
 */
public record DefaultUtilizationExecutor( Set<UtilizationTag> tags ) implements TagExecutor {

    /**
     * Set.copyOf rejects a null set and null tags and stores an unmodifiable copy.
     */
    public DefaultUtilizationExecutor( Set<UtilizationTag> tags ) {
        this.tags = Set.copyOf( tags );
    }

    /**
     * {@inheritDoc}
     * <p>Works with the accumulated record of the tags in the arguments of the constructor {@code tags}.
     * <p>Transforms {@link UtilizationTag} and adds it into the {@link ChartTemplate}'s record.
     * @return an initial record of the {@link ChartTemplate}
     * @see ChartTemplateizer#merge
     * @see ChartTemplateizer#squashExtras
     */
    @Override
    public ChartTemplateizer<? extends ChartTemplate> execute() {

        // several tags are merged into one template, then their extras are squashed
        if ( this.tags.size() > 1 ) {
            // With two or more tags the reduce always has a result, so merge runs at least once
            // before extras are squashed.
            return this.tags.stream()
                    .map( UtilizationTag::interpret )
                    .reduce( ChartTemplateizer::merge )
                    .map( ChartTemplateizer::squashExtras )
                    .orElseThrow( () -> new RuntimeException( DEFAULT_UTILIZATION_EXECUTOR_EXC ) );
        }

        // Reached with zero or one tag: one tag goes through interpretSingle on its own, while an
        // empty set throws.
        return this.tags.stream()
                .map( UtilizationTag::interpretSingle )
                .reduce( ChartTemplateizer::attach )
                .orElseThrow( () -> new RuntimeException( DEFAULT_UTILIZATION_EXECUTOR_EXC ) );
    }
}
