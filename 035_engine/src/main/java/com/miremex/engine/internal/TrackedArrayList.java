/*
 * ArrayList that keeps a registry of live cursors, made by cursor, listCursor and cursorAt, and
 * reports each change made through its overridden mutators to all of them, so a cursor keeps its
 * place instead of throwing ConcurrentModificationException. Each mutator first runs the ArrayList
 * operation, then passes the affected index range and the new modCount to every cursor, which
 * shifts position and lastReturned and adopts that count. A cursor that is detached, or misses a
 * change, fails its modCount check. iterator() and listIterator() return ArrayList's own untracked
 * iterators, wrapped read-only when readOnly is set.
 */
package com.miremex.engine.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

/**
 * Array list whose cursors are notified of every modification, so they stay valid
 * while the list is changed.
 *
 * @exclude
 */
public class TrackedArrayList<E> extends ArrayList<E> {

    private static final long serialVersionUID = 5829465835793600985L;

    /**
     * Fixed at construction; checkWritable consults it only in cursor remove, set and add, and
     * iterator()/listIterator() use it to pick read-only wrappers; the list's own mutators do not
     * check it.
     */
    private final boolean readOnly;

    /**
     * Created by the first cursor and set back to null only in a clone; while null no cursor
     * exists, so mutators skip notification and bulk removals keep ArrayList's own code.
     * Transient, so a deserialized list starts with no cursors.
     */
    private transient Set<IteratorCursor> cursors;

    public TrackedArrayList() {
        this(false);
    }

    public TrackedArrayList(Collection<? extends E> c) {
        this(c, false);
    }

    public TrackedArrayList(int initialCapacity) {
        this(initialCapacity, false);
    }

    public TrackedArrayList(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public TrackedArrayList(Collection<? extends E> c, boolean readOnly) {
        super(c);
        this.readOnly = readOnly;
    }

    public TrackedArrayList(int initialCapacity, boolean readOnly) {
        super(initialCapacity);
        this.readOnly = readOnly;
    }

    public DetachableIterator<E> cursor() {
        return new IteratorCursor();
    }

    public IndexedListIterator<E> listCursor() {
        return cursorAt(0);
    }

    /**
     * index may equal size, giving a cursor past the last element; e.g. for size 3, indices 0 to 3
     * are accepted and 4 throws.
     */
    public IndexedListIterator<E> cursorAt(int index) {
        if (index >= 0 && index <= size())
            return new ModifiableListCursor(index);
        throw new IndexOutOfBoundsException("Index: " + index);
    }

    private void checkWritable() {
        if (readOnly)
            throw new UnsupportedOperationException(ErrorMessages.MODIFICATION_NOT_SUPPORTED);
    }

    @Override
    public Iterator<E> iterator() {
        Iterator<E> it = super.iterator();
        if (readOnly)
            return new ReadOnlyIterator<E>(it);
        return it;
    }

    @Override
    public ListIterator<E> listIterator() {
        return listIterator(0);
    }

    @Override
    public ListIterator<E> listIterator(int index) {
        ListIterator<E> it = super.listIterator(index);
        if (readOnly)
            return new ReadOnlyListIterator<E>(it);
        return it;
    }

    @Override
    public boolean add(E element) {
        // The old size is the index the appended element gets, e.g. 5 for a list of five, and is
        // what cursors are told.
        int i = size();
        boolean modified = super.add(element);
        if (cursors != null) {
            // Read after the super call so cursors adopt the count that includes this change; an
            // earlier read would leave them one behind and their next call would throw.
            int m = modCount;
            for (IteratorCursor it : cursors) {
                it.onInserted(i, m);
            }
        }
        return modified;
    }

    @Override
    public void add(int index, E element) {
        super.add(index, element);
        if (cursors != null) {
            int m = modCount;
            for (IteratorCursor it : cursors) {
                it.onInserted(index, m);
            }
        }
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        // Cursors are told c.size() elements went in at the old size, which is zero when c is
        // empty.
        int i = size();
        boolean modified = super.addAll(c);
        if (cursors != null) {
            int m = modCount;
            for (IteratorCursor it : cursors) {
                it.onRangeInserted(i, c.size(), m);
            }
        }
        return modified;
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        boolean modified = super.addAll(index, c);
        if (cursors != null) {
            int m = modCount;
            for (IteratorCursor it : cursors) {
                it.onRangeInserted(index, c.size(), m);
            }
        }
        return modified;
    }

    @Override
    public void clear() {
        // Inclusive end of the removed range, taken before clearing; for four elements it is 3,
        // and a cursor at position 2 drops by min(2, 4) − 0 = 2 to 0. On an empty list it is −1.
        int c = size() - 1;
        super.clear();
        if (cursors != null) {
            int m = modCount;
            for (IteratorCursor it : cursors) {
                it.onRangeRemoved(0, c, m);
            }
        }
    }

    @Override
    public Object clone() {
        // The shallow copy would otherwise share the original's cursor set and notify cursors that
        // belong to the original.
        TrackedArrayList<E> out = (TrackedArrayList<E>) super.clone();
        out.cursors = null;
        return out;
    }

    @Override
    public E remove(int index) {
        // Cursors are told only the removed index and shift if it lay before their position.
        E old = super.remove(index);
        if (cursors != null) {
            int m = modCount;
            for (IteratorCursor it : cursors) {
                it.onRemoved(index, m);
            }
        }
        return old;
    }

    @Override
    public boolean remove(Object o) {
        // Goes through remove(int) so cursors are notified; an absent element returns false
        // without touching the list.
        int i = indexOf(o);
        if (i < 0)
            return false;
        remove(i);
        return true;
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        super.removeRange(fromIndex, toIndex);
        if (cursors != null) {
            int m = modCount;
            for (IteratorCursor it : cursors) {
                // cursors expect an inclusive end index
                it.onRangeRemoved(fromIndex, toIndex - 1, m);
            }
        }
    }

    @Override
    public E set(int index, E element) {
        // ArrayList.set leaves modCount unchanged and moves no index, so cursors merely resync.
        E old = super.set(index, element);
        if (cursors != null) {
            int m = modCount;
            for (IteratorCursor it : cursors) {
                it.onSet(index, m);
            }
        }
        return old;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        // With cursors present, bulk removal runs element by element through removeIf so each
        // removal is reported; without them ArrayList's own version is used.
        return cursors == null ? super.removeAll(c) : removeIf(c::contains);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        return cursors == null ? super.retainAll(c) : removeIf(e -> !c.contains(e));
    }

    @Override
    public boolean removeIf(Predicate<? super E> filter) {
        if (cursors == null)
            return super.removeIf(filter);
        boolean modified = false;
        // From the end, through remove(int), so that cursors are notified of each removal.
        for (int i = size() - 1; i >= 0; i--) {
            // Walking backwards means removing index i never shifts the indices still to be
            // tested; e.g. removing 3 from [1, 3, 3] tests index 2, then 1, then 0.
            if (filter.test(get(i))) {
                remove(i);
                modified = true;
            }
        }
        return modified;
    }

    @Override
    public void replaceAll(UnaryOperator<E> operator) {
        // Elements are replaced in place, so cursors only adopt the new modCount; onSet ignores
        // the index 0.
        super.replaceAll(operator);
        if (cursors != null) {
            int m = modCount;
            for (IteratorCursor it : cursors) {
                it.onSet(0, m);
            }
        }
    }

    @Override
    public void sort(Comparator<? super E> c) {
        super.sort(c);
        // Like a replacement of every element: no index moves.
        if (cursors != null) {
            int m = modCount;
            for (IteratorCursor it : cursors) {
                it.onSet(0, m);
            }
        }
    }

    /**
     * position is the index of the next element to return and lastReturned the index of the last
     * one returned, or −1 when there is none to remove or set. The constructor registers the
     * cursor, creating the set on first use, and records modCount.
     */
    private class IteratorCursor implements DetachableIterator<E> {
        int position = 0;
        int lastReturned = -1;
        int expectedModCount;

        public IteratorCursor() {
            expectedModCount = modCount;
            if (cursors == null)
                cursors = new HashSet<IteratorCursor>();
            cursors.add(this);
        }

        public boolean hasNext() {
            return position != size();
        }

        /**
         * get throws once position reaches size; rechecking modCount then reports a concurrent
         * change instead of plain exhaustion.
         */
        public E next() {
            checkModCount();
            try {
                E e = get(position);
                lastReturned = position++;
                return e;
            } catch (IndexOutOfBoundsException e) {
                checkModCount();
                throw new NoSuchElementException();
            }
        }

        /**
         * The removal goes through the list, so this cursor's own onRemoved moves position back by
         * one and clears lastReturned; a second remove without next therefore throws
         * IllegalStateException.
         */
        public void remove() {
            checkWritable();
            if (lastReturned == -1)
                throw new IllegalStateException();
            checkModCount();
            try {
                TrackedArrayList.this.remove(lastReturned);
            } catch (IndexOutOfBoundsException e) {
                throw new ConcurrentModificationException();
            }
        }

        final void checkModCount() {
            if (modCount != expectedModCount) {
                throw new ConcurrentModificationException();
            }
        }

        /**
         * Only removals before position shift it; e.g. position 3, lastReturned 2, removing index
         * 0 gives position 2, lastReturned 1. Removing the element at lastReturned clears it.
         */
        public void onRemoved(int i, int modCount) {
            if (i < position) {
                position--;
                if (i == lastReturned) {
                    lastReturned = -1;
                } else if (lastReturned != -1) {
                    lastReturned--;
                }
            }
            expectedModCount = modCount;
        }

        /**
         * toIndex is inclusive and ofs counts removed indices below position. E.g. removing 1..4:
         * a cursor at position 6 with lastReturned 5 moves to 2 and 1, while one at position 3
         * moves to 1 and loses lastReturned.
         */
        public void onRangeRemoved(int fromIndex, int toIndex, int modCount) {
            if (position > fromIndex) {
                int ofs = Math.min(position, toIndex + 1) - fromIndex;
                position -= ofs;
                if (lastReturned > toIndex) {
                    lastReturned -= ofs;
                } else {
                    lastReturned = -1;
                }
            }
            expectedModCount = modCount;
        }

        /**
         * Insertion at or before position shifts it; e.g. position 2, lastReturned 1, inserting at
         * 0 gives position 3, lastReturned 2. An element inserted exactly at position lands behind
         * the cursor.
         */
        public void onInserted(int i, int modCount) {
            if (position >= i) {
                position++;
                if (lastReturned > i) {
                    lastReturned++;
                } else {
                    lastReturned = -1;
                }
            }
            expectedModCount = modCount;
        }

        /**
         * Same rule as onInserted for n elements at once; e.g. inserting 3 elements at 0 moves
         * position 2 to 5.
         */
        public void onRangeInserted(int fromIndex, int n, int modCount) {
            if (position >= fromIndex) {
                position += n;
                if (lastReturned > fromIndex) {
                    lastReturned += n;
                } else {
                    lastReturned = -1;
                }
            }
            expectedModCount = modCount;
        }

        /**
         * No index moves on a replacement, so only the modCount is adopted.
         */
        public void onSet(int i, int modCount) {
            expectedModCount = modCount;
        }

        /**
         * Once detached, the cursor is no longer told of changes, so its next checked call after
         * any list modification throws ConcurrentModificationException.
         */
        @Override
        public final void detach() {
            cursors.remove(this);
        }
    }

    /**
     * Bidirectional cursor; the base constructor registers it before the starting position,
     * already range-checked by cursorAt, is set.
     */
    private class ModifiableListCursor extends IteratorCursor implements IndexedListIterator<E> {

        ModifiableListCursor(int position) {
            this.position = position;
        }

        public boolean hasPrevious() {
            return position != 0;
        }

        /**
         * Steps back and makes that element the target of set or remove; at position 0, get(−1)
         * throws, which becomes NoSuchElementException unless the list changed.
         */
        public E previous() {
            checkModCount();
            try {
                int i = position - 1;
                E e = get(i);
                position = i;
                lastReturned = i;
                return e;
            } catch (IndexOutOfBoundsException e) {
                checkModCount();
                throw new NoSuchElementException();
            }
        }

        public int nextIndex() {
            return position;
        }

        public int previousIndex() {
            return position - 1;
        }

        /**
         * Writes through the list; the resulting onSet keeps lastReturned, so set may be repeated.
         */
        public void set(E e) {
            checkWritable();
            if (lastReturned == -1)
                throw new IllegalStateException();
            checkModCount();
            try {
                TrackedArrayList.this.set(lastReturned, e);
            } catch (IndexOutOfBoundsException ex) {
                throw new ConcurrentModificationException();
            }
        }

        /**
         * Inserts at position; the resulting onInserted moves position past the new element and
         * clears lastReturned, so set or remove throws IllegalStateException until next or
         * previous is called.
         */
        public void add(E e) {
            checkWritable();
            checkModCount();
            try {
                TrackedArrayList.this.add(position, e);
            } catch (IndexOutOfBoundsException ex) {
                throw new ConcurrentModificationException();
            }
        }

        /**
         * Also clears lastReturned when its element is removed at or after position, as after
         * previous; e.g. position 2, lastReturned 2, removing index 2 leaves position 2 and clears
         * lastReturned.
         */
        @Override
        public void onRemoved(int i, int modCount) {
            if (lastReturned == i) {
                lastReturned = -1;
            }
            super.onRemoved(i, modCount);
        }

        /**
         * Same for ranges: a lastReturned inside fromIndex..toIndex is cleared even when the range
         * starts at or after position.
         */
        @Override
        public void onRangeRemoved(int fromIndex, int toIndex, int modCount) {
            if (lastReturned >= fromIndex && lastReturned <= toIndex) {
                lastReturned = -1;
            }
            super.onRangeRemoved(fromIndex, toIndex, modCount);
        }
    }
}
