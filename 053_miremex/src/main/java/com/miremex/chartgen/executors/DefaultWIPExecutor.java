package com.miremex.chartgen.executors;

import com.miremex.chartgen.components.ChartTemplate;
import com.miremex.chartgen.tags.WIPTag;
import com.miremex.chartgen.util.ChartTemplateizer;

import java.util.Set;

import static com.miremex.chartgen.constants.ExecutorsConstants.DEFAULT_WIP_EXECUTOR_EXC;

/**
 * A {@code default} {@link TagExecutor} implementation for WIP tags.
 * <p>See how it is {@link WIPTag} actually processed.
 *
 */
public record DefaultWIPExecutor( Set<WIPTag> tags ) implements TagExecutor {

    /**
     * A null set or a null tag throws NullPointerException; the copy is unmodifiable.
     */
    public DefaultWIPExecutor( Set<WIPTag> tags ) {
        this.tags = Set.copyOf( tags );
    }

    /**
     * {@inheritDoc}
     * <p>Several tags are merged into one template with squashed extras, a single tag is interpreted on its own.
     * @return an initial record of the {@link ChartTemplate}
     */
    @Override
    public ChartTemplateizer<? extends ChartTemplate> execute() {
        // Two or more tags go through interpret and merge, then have their merged extras squashed;
        // the single form is kept for one tag.
        if ( this.tags.size() > 1 ) {
            return this.tags.stream()
                    .map( WIPTag::interpret )
                    .reduce( ChartTemplateizer::merge )
                    .map( ChartTemplateizer::squashExtras )
                    .orElseThrow( () -> new RuntimeException( DEFAULT_WIP_EXECUTOR_EXC ) );
        }

        // An empty set also lands here and throws the WIP exception.
        return this.tags.stream()
                .map( WIPTag::interpretSingle )
                .reduce( ChartTemplateizer::attach )
                .orElseThrow( () -> new RuntimeException( DEFAULT_WIP_EXECUTOR_EXC ) );
    }
}
