package com.miremex.chartgen.executors;

import com.miremex.chartgen.components.ChartTemplate;
import com.miremex.chartgen.tags.EntriesTag;
import com.miremex.chartgen.util.ChartTemplateizer;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Stream;

import static com.miremex.chartgen.constants.ExecutorsConstants.DEFAULT_ENTRIES_EXECUTOR_EXC;

/**
 * A {@code default} {@link TagExecutor} implementation for entries (ports) tags.
 * <p>Useful for implementing the main logic of {@link ChartTemplate} producing.
 * <p>See how it is {@link EntriesTag} actually processed.
 *
 */
public record DefaultEntriesExecutor( Set<EntriesTag> tags ) implements TagExecutor {

    /**
     * Set.copyOf throws NullPointerException on a null set or a null tag and keeps an unmodifiable
     * copy.
     */
    public DefaultEntriesExecutor( Set<EntriesTag> tags ) {
        this.tags = Set.copyOf( tags );
    }

    /**
     * {@inheritDoc}
     * <p>Works with the accumulated record of the tags in the arguments of the constructor {@code tags}.
     * <p>Joins the ports of all {@link EntriesTag}s into a single tag and interprets it.
     * @return an initial record of the {@link ChartTemplate}
     */
    @Override
    public ChartTemplateizer<? extends ChartTemplate> execute() {
        // Ports of all tags are joined into one tag in the set's unspecified iteration order; an
        // empty set throws instead of producing a template.
        return this.tags.stream()
                .reduce( ( entriesTag, entriesTag2 ) ->
                        new EntriesTag( Stream.of( entriesTag.ports(), entriesTag2.ports() )
                                .flatMap( Collection::stream )
                                .toList()
                        )
                )
                .map( EntriesTag::interpret )
                .orElseThrow( () -> new RuntimeException( DEFAULT_ENTRIES_EXECUTOR_EXC ) );
    }
}
