package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * Keeps the given collection itself, not a copy. Later changes to it show through getItems.
 * The items are the layer elements (networks, levels, ...) of one kind; the writers of experiments
 * and shapes read them through a raw MarkupCollection, so getItems gives a type of its own.
 */
public class MarkupCollection<T> {
    private final Items items;
    private final String openMarker;
    private final String closeMarker;

    public MarkupCollection(Collection<? extends T> items, String openMarker, String closeMarker) {
        this.items = new Items(items);
        this.openMarker = openMarker;
        this.closeMarker = closeMarker;
    }

    public Items getItems() {
        return items;
    }

    public String getOpenMarker() {
        return openMarker;
    }

    public String getCloseMarker() {
        return closeMarker;
    }

    /**
     * The items of a collection as layer elements, a view of it.
     */
    public static final class Items extends AbstractCollection<AbstractAnimationLayerElement> {
        private final Collection<?> source;

        Items(Collection<?> source) {
            this.source = source;
        }

        @Override
        public Iterator<AbstractAnimationLayerElement> iterator() {
            Iterator<?> it = source.iterator();
            return new Iterator<AbstractAnimationLayerElement>() {
                @Override
                public boolean hasNext() {
                    return it.hasNext();
                }

                @Override
                public AbstractAnimationLayerElement next() {
                    return (AbstractAnimationLayerElement) it.next();
                }
            };
        }

        @Override
        public int size() {
            return source.size();
        }
    }
}
