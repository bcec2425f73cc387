package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkupAggregator;

import java.util.Collection;

/**
 * The markup aggregators of one kind in an agent type (its networks, levels, rail yards, ...), whose
 * generated code adds each aggregator's elements to it.
 */
public interface MarkupAggregatorGroup<T extends OMAbstractMarkupAggregator<?>> {

    Collection<? extends T> getItems();
}
