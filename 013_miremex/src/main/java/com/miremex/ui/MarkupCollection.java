package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkupAggregator;

import java.util.Collection;

/**
 * Keeps the given collection itself, not a copy. Later changes to it show through getItems.
 */
public class MarkupCollection<T extends OMAbstractMarkupAggregator<?>> implements MarkupAggregatorGroup<T> {
    private final Collection<? extends T> items;
    private final String openMarker;
    private final String closeMarker;

    public MarkupCollection(Collection<? extends T> items, String openMarker, String closeMarker) {
        this.items = items;
        this.openMarker = openMarker;
        this.closeMarker = closeMarker;
    }

    @Override
    public Collection<? extends T> getItems() {
        return items;
    }

    public String getOpenMarker() {
        return openMarker;
    }

    public String getCloseMarker() {
        return closeMarker;
    }
}
