/*
 * Holds a set ordered by a comparator (natural ordering by default) in which distinct elements
 * that compare as equal can coexist. A TreeMap maps each Bucket to itself. Its comparator unwraps
 * a bucket to its representative value, so lookups may pass a raw element. A bucket holds one
 * element directly, or, once a second equal-comparing element arrives, a LinkedHashSet of all of
 * them. Size and modCount live here rather than in the map, and SetIterator checks modCount to
 * fail fast on outside changes.
 */
package com.miremex.libraries.processmodeling;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;

final class ComparableSet<E> extends AbstractSet<E> implements Serializable, Set<E> {
    private static final long serialVersionUID = 757799540318424352L;

    private static final boolean ENABLE_DEBUG = false;

    /**
     * Keys and values are the same Bucket objects, and ordering comes from ComparatorWrapper, so a
     * bucket must keep a non-null value while it is in the map.
     */
    private final TreeMap<Object, Bucket<E>> buckets;
    /**
     * Counts elements, not buckets.
     */
    private int size = 0;
    private transient int modCount = 0;

    private ComparableSet(Comparator<? super E> comparator) {
        buckets = new TreeMap<>(new ComparatorWrapper(comparator));
    }

    /**
     * Uses NaturalComparator, so elements must implement Comparable or add and lookups throw
     * ClassCastException.
     */
    public ComparableSet() {
        this(new NaturalComparator());
    }

    @SuppressWarnings("unused")
    private Comparator<? super E> getComparator() {
        return ((ComparatorWrapper<E>) buckets.comparator()).comparator;
    }

    @Override
    public final int size() {
        return size;
    }

    @Override
    public final boolean contains(Object object) {
        // Finds the bucket of elements comparing equal to object, then checks membership inside
        // it: by identity while it holds one element, by equals once it holds several.
        Bucket<E> bucket = buckets.get(object);
        return bucket != null && bucket.contains2(object);
    }

    @Override
    public final Iterator<E> iterator() {
        return new SetIterator();
    }

    @Override
    public final boolean add(E v) {
        // Example with a and b distinct but comparing equal: add(a) creates a bucket holding a,
        // and add(b) finds it and add2 moves both into its set, so size becomes 2. Adding a again
        // returns false and leaves size alone.
        Bucket<E> bucket = buckets.get(v);
        if (bucket == null) {
            bucket = new Bucket<E>(v);
            // The bucket is its own key, so later lookups compare against its current value.
            buckets.put(bucket, bucket);
        } else {
            if (!bucket.add2(v)) {
                return false;
            }
        }
        ++size;
        ++modCount;
        return true;
    }

    @Override
    public final boolean remove(Object object) {
        // Continuing the example: remove(a) drops a from the set and makes b the value, then
        // remove(b) empties the bucket, leaving value null, so the bucket itself must leave the
        // map.
        Bucket<E> bucket = buckets.get(object);
        if (bucket == null) {
            return false;
        }
        if (!bucket.remove2(object)) {
            return false;
        }
        if (bucket.isEmpty()) {
            // the bucket's key is its value, so restore it for the lookup during removal
            bucket.value = (E) object;
            buckets.remove(object);
            bucket.value = null;
        }
        --size;
        ++modCount;
        return true;
    }

    @Override
    public final void clear() {
        buckets.clear();
        size = 0;
        ++modCount;
    }

    /**
     * Returns the representative of the lowest bucket; on an empty set firstKey throws
     * NoSuchElementException.
     */
    private E first() {
        return ((Bucket<E>) buckets.firstKey()).getValue();
    }

    /**
     * Maintains multiple values having same bucketing keys.
     */
    private static final class Bucket<E> implements Serializable {
        private static final long serialVersionUID = 585666660935949354L;
        E value;
        private Collection<E> others = null;

        /**
         * A null value marks an empty bucket, and the map's comparator needs a value to place the
         * bucket.
         */
        Bucket(E v) {
            if (v == null) {
                throw new IllegalArgumentException();
            }
            value = v;
        }

        /**
         * With a set, walks it and picks a new representative when the removed element was the
         * value; otherwise yields value once, and remove after next empties the bucket.
         */
        final Iterator<E> iterator2() {
            if (others != null) {
                Iterator res = new Iterator<E>() {
                    private Iterator<E> iterator;
                    private boolean lastWasValue;

                    {
                        iterator = others.iterator();
                        lastWasValue = false;
                    }

                    @Override
                    public boolean hasNext() {
                        return iterator.hasNext();
                    }

                    @Override
                    public E next() {
                        E go_go = iterator.next();
                        lastWasValue = go_go == value;
                        return go_go;
                    }

                    @Override
                    public void remove() {
                        iterator.remove();
                        if (lastWasValue) {
                            refreshValue();
                        }
                    }
                };
                return res;
            }

            return new Iterator<E>() {
                private boolean pending;

                {
                    pending = value != null;
                }

                @Override
                public boolean hasNext() {
                    return pending;
                }

                @Override
                public E next() {
                    if (!pending) {
                        throw new NoSuchElementException();
                    }
                    pending = false;
                    return value;
                }

                @Override
                public void remove() {
                    if (!pending) {
                        value = null;
                    } else {
                        throw new IllegalStateException();
                    }
                }
            };

        }

        final boolean contains2(Object o) {
            if (others == null) {
                return value == o;
            }
            return others.contains(o);
        }

        /**
         * The first extra element switches the bucket to a set seeded with the current value,
         * after which the set's equals rejects duplicates.
         */
        final boolean add2(E v) {
            if (others == null) {
                others = new LinkedHashSet<E>();
                others.add(value);
            }
            return others.add(v);
        }

        /**
         * With a set, the representative is replaced only when it was the element removed, so
         * value stays non-null until the set is empty.
         */
        final boolean remove2(Object o) {
            if (others == null) {
                if (o == value) {
                    value = null;
                } else {
                    return false;
                }
            } else {
                if (!others.remove(o)) {
                    return false;
                }
                if (!others.contains(value)) {
                    refreshValue();
                }
            }
            return true;
        }

        private void refreshValue() {
            value = others.isEmpty() ? null : others.iterator().next();
        }

        final E getValue() {
            return value;
        }

        final boolean isEmpty() {
            return value == null;
        }
    }

    private final class SetIterator implements Iterator<E> {

        private final Iterator<Bucket<E>> bucketIterator;
        private Iterator<E> valueIterator;
        private Bucket<E> currentBucket;
        private int expectedModCount;

        private SetIterator() {
            bucketIterator = buckets.values().iterator();
            expectedModCount = modCount;
        }

        @Override
        public boolean hasNext() {
            return bucketIterator.hasNext() || valueIterator != null && valueIterator.hasNext();
        }

        @Override
        public E next() {
            if (modCount != expectedModCount) {
                throw new ConcurrentModificationException();
            }
            // Moves to the next bucket only when the current one is exhausted; at the end
            // bucketIterator.next throws NoSuchElementException.
            if (valueIterator == null || !valueIterator.hasNext()) {
                currentBucket = bucketIterator.next();
                valueIterator = currentBucket.iterator2();
            }
            return valueIterator.next();
        }

        @Override
        public void remove() {
            if (valueIterator == null) {
                throw new IllegalStateException();
            }

            if (modCount != expectedModCount) {
                throw new ConcurrentModificationException();
            }

            valueIterator.remove();

            // Removing an emptied bucket through the map's iterator needs no key lookup, so the
            // null value need not be restored here. Resetting both fields makes a second remove
            // throw IllegalStateException.
            if (currentBucket.isEmpty()) {
                bucketIterator.remove();
                currentBucket = null;
                valueIterator = null;
            }

            --size;
            ++modCount;
            expectedModCount = modCount;
        }
    }

    private static final class NaturalComparator<E> implements Serializable, Comparator<E> {
        private static final long serialVersionUID = 7199025391115776955L;

        @Override
        public final int compare(final E first, final E second) {
            return ((Comparable<E>) first).compareTo(second);
        }
    }

    private static final class ComparatorWrapper<E> implements Serializable, Comparator<Object> {
        private static final long serialVersionUID = 7354497905055958607L;

        private Comparator<? super E> comparator;

        ComparatorWrapper(Comparator<? super E> comparator) {
            this.comparator = comparator;
        }

        @Override
        public final int compare(Object a, Object b) {
            // Either side may be a stored Bucket or a raw element passed to get or remove.
            if (a instanceof Bucket) {
                a = ((Bucket<E>) a).getValue();
            }
            if (b instanceof Bucket) {
                b = ((Bucket<E>) b).getValue();
            }
            return comparator.compare((E) a, (E) b);
        }
    }
}
