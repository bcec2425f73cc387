package com.miremex.chartgen.executors;

import com.miremex.chartgen.components.ChartTemplate;
import com.miremex.chartgen.tags.StatesTag;
import com.miremex.chartgen.util.ChartTemplateizer;

import java.util.Set;

import static com.miremex.chartgen.constants.ExecutorsConstants.DEFAULT_STATES_EXECUTOR_EXC;

/**
 * A {@code default} {@link TagExecutor} implementation for states tags.
 * <p>Useful for implementing the main logic of {@link ChartTemplate} producing.
 * <p>See how it is {@link StatesTag} actually processed.
 *
 */
public record DefaultStatesExecutor( Set<StatesTag> tags ) implements TagExecutor {

    /**
     * A null set or a null tag throws NullPointerException; the stored copy is unmodifiable.
     */
    public DefaultStatesExecutor( Set<StatesTag> tags ) {
        this.tags = Set.copyOf( tags );
    }

    /**
     * {@inheritDoc}
     * <p>Works with the accumulated record of the tags in the arguments of the constructor {@code tags}.
     * <p>Interprets each {@link StatesTag} and attaches the results together.
     * @return an initial record of the {@link ChartTemplate}
     */
    @Override
    public ChartTemplateizer<? extends ChartTemplate> execute() {
        // Every tag is interpreted separately and the results attached in unspecified set order;
        // one tag skips attach, and no tags throws the states exception.
        return this.tags.stream()
                .map( StatesTag::interpret )
                .reduce( ChartTemplateizer::attach )
                .orElseThrow( () -> new RuntimeException( DEFAULT_STATES_EXECUTOR_EXC ) );
    }
}
