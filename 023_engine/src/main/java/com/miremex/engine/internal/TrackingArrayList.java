/*
 * Extends ArrayList with cursors that survive changes made through the list: each add, addAll,
 * remove, removeRange, clear and set override tells every registered cursor the affected index and
 * the new modCount, and the cursor shifts its position and lastReturned to match. A cursor
 * registers itself when created and is notified until dispose is called. Any other change that
 * bumps modCount leaves a cursor's expected count stale, so its next call throws
 * ConcurrentModificationException. When readOnly is set, the cursor's remove, set and add throw
 * UnsupportedOperationException.
 */
package com.miremex.engine.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * List whose cursors stay valid across modifications made through the list itself.
 */
public class TrackingArrayList<E> extends ArrayList<E> {

    private static final long serialVersionUID = 5829465835793600985L;

    private final boolean readOnly;

    /**
     * The first cursor creates this set. It is transient, so it is null after deserialization, and
     * each notifying method checks for null.
     */
    private transient Set<CursorIterator> cursors;

    public TrackingArrayList() {
        this(false);
    }

    public TrackingArrayList(Collection<? extends E> c) {
        this(c, false);
    }

    public TrackingArrayList(int initialCapacity) {
        this(initialCapacity, false);
    }

    public TrackingArrayList(boolean readOnly) {
        super();
        this.readOnly = readOnly;
    }

    public TrackingArrayList(Collection<? extends E> c, boolean readOnly) {
        super(c);
        this.readOnly = readOnly;
    }

    public TrackingArrayList(int initialCapacity, boolean readOnly) {
        super(initialCapacity);
        this.readOnly = readOnly;
    }

    /**
     * The caller owns the returned cursor and must call dispose; until then the list holds it in
     * cursors and keeps notifying it.
     */
    public DisposableIterator<E> cursor() {
        return new CursorIterator();
    }

    public TypedListIterator<E> trackedListIterator() {
        return trackedListIterator(0);
    }

    public TypedListIterator<E> trackedListIterator(int index) {
        // index may equal size(), which places the cursor after the last element.
        if (index < 0 || index > this.size()) {
            throw new IndexOutOfBoundsException("Index: " + index);
        }
        return new CursorListIterator(index);
    }

    private class CursorIterator implements DisposableIterator<E> {
        int cursor = 0;
        int lastReturned = -1;
        int expectedModCount;

        public CursorIterator() {
            expectedModCount = modCount;
            if (cursors == null) {
                cursors = new HashSet<CursorIterator>();
            }
            cursors.add(this);
        }

        public boolean hasNext() {
            return cursor != TrackingArrayList.this.size();
        }

        public E next() {
            checkForComodification();
            try {
                E next = TrackingArrayList.this.get(cursor);
                lastReturned = cursor++;
                return next;
            } catch (IndexOutOfBoundsException e) {
                // Rechecking turns an index failure caused by an unnotified change into
                // ConcurrentModificationException instead of NoSuchElementException.
                checkForComodification();
                throw new NoSuchElementException();
            }
        }

        public void remove() {
            checkWritable();
            if (lastReturned == -1) {
                throw new IllegalStateException();
            }
            checkForComodification();

            try {
                // The cursor's own position is not moved here: the list's remove(int) calls
                // onRemove on every cursor, this one included, which steps cursor back and clears
                // lastReturned.
                TrackingArrayList.this.remove(lastReturned);
            } catch (IndexOutOfBoundsException ex) {
                throw new ConcurrentModificationException();
            }
        }

        final void checkForComodification() {
            if (modCount != expectedModCount) {
                throw new ConcurrentModificationException();
            }
        }

        public void onRemove(int index, int modCount) {
            // Example: with cursor 4 and lastReturned 3, removing index 1 gives cursor 3 and
            // lastReturned 2, while removing index 3 gives cursor 3 and lastReturned -1. Removals
            // at or after cursor leave both values unchanged here.
            if (index < cursor) {
                cursor--;
                if (index == lastReturned) {
                    lastReturned = -1;
                } else if (lastReturned != -1) {
                    lastReturned--;
                }
            }
            expectedModCount = modCount;
        }

        // toIndex is inclusive here
        public void onRemoveRange(int fromIndex, int toIndex, int modCount) {
            // Example: with cursor 5 and lastReturned 4, removing 2..3 gives dec = min(5, 4) - 2 =
            // 2, so cursor becomes 3 and lastReturned 2. Removing 2..6 gives dec 3, so cursor
            // becomes 2 and lastReturned -1.
            if (cursor > fromIndex) {
                int dec = Math.min(cursor, toIndex + 1) - fromIndex;
                cursor -= dec;
                if (lastReturned > toIndex) {
                    lastReturned -= dec;
                } else {
                    lastReturned = -1;
                }
            }
            expectedModCount = modCount;
        }

        public void onAdd(int index, int modCount) {
            // An insert at or before the cursor pushes it right. Because an append is reported at
            // the old size, a cursor at the end moves past the new element. lastReturned survives
            // only if it lies after the insert point.
            if (cursor >= index) {
                cursor++;
                if (lastReturned > index) {
                    lastReturned++;
                } else {
                    lastReturned = -1;
                }
            }
            expectedModCount = modCount;
        }

        public void onAddAll(int index, int addSize, int modCount) {
            // Follows the same rule as onAdd, shifted by addSize; addAll at the end reports the
            // size before the call as index.
            if (cursor >= index) {
                cursor += addSize;
                if (lastReturned > index) {
                    lastReturned += addSize;
                } else {
                    lastReturned = -1;
                }
            }
            expectedModCount = modCount;
        }

        public void onSet(int index, int modCount) {
            // A set only replaces a value, so positions stay put and only the expected modCount is
            // refreshed.
            expectedModCount = modCount;
        }

        @Override
        public final void dispose() {
            // After dispose the cursor still iterates but is no longer notified, so a later
            // structural change to the list makes its next call throw.
            cursors.remove(this);
        }
    }

    private class CursorListIterator extends CursorIterator implements TypedListIterator<E> {

        CursorListIterator(int cursor) {
            super();
            this.cursor = cursor;
        }

        public boolean hasPrevious() {
            return cursor != 0;
        }

        public E previous() {
            checkForComodification();
            try {
                int i = cursor - 1;
                E previous = TrackingArrayList.this.get(i);
                // cursor and lastReturned are both set to i, so a following set or remove acts on
                // the element just returned.
                cursor = i;
                lastReturned = i;
                return previous;
            } catch (IndexOutOfBoundsException e) {
                checkForComodification();
                throw new NoSuchElementException();
            }
        }

        public int nextIndex() {
            return cursor;
        }

        public int previousIndex() {
            return cursor - 1;
        }

        public void set(E o) {
            checkWritable();
            if (lastReturned == -1) {
                throw new IllegalStateException();
            }
            checkForComodification();
            try {
                TrackingArrayList.this.set(lastReturned, o);
            } catch (IndexOutOfBoundsException ex) {
                throw new ConcurrentModificationException();
            }
        }

        public void add(E o) {
            checkWritable();
            checkForComodification();
            try {
                // Inserting at cursor also notifies this cursor, so onAdd moves it past the new
                // element and clears lastReturned; a following next() skips the new element and
                // previous() returns it.
                TrackingArrayList.this.add(cursor, o);
            } catch (IndexOutOfBoundsException ex) {
                throw new ConcurrentModificationException();
            }
        }

        @Override
        public void onRemove(int index, int modCount) {
            // After previous(), lastReturned equals cursor, and the base onRemove ignores that
            // index because it only reacts to indices below cursor, so this override clears
            // lastReturned first.
            if (lastReturned == index) {
                lastReturned = -1;
            }
            super.onRemove(index, modCount);
        }

        @Override
        public void onRemoveRange(int fromIndex, int toIndex, int modCount) {
            // A range that covers a lastReturned at or after the cursor must clear it here, since
            // the base method only adjusts when cursor > fromIndex.
            if (lastReturned >= fromIndex && lastReturned <= toIndex) {
                lastReturned = -1;
            }
            super.onRemoveRange(fromIndex, toIndex, modCount);
        }
    }

    @Override
    public Iterator<E> iterator() {
        // Plain ArrayList iterators are not tracked; only cursor() and trackedListIterator()
        // register with the list.
        Iterator<E> iterator = super.iterator();
        if (readOnly) {
            return new IteratorAdapter<E>(iterator);
        } else {
            return iterator;
        }
    }

    @Override
    public ListIterator<E> listIterator() {
        return listIterator(0);
    }

    @Override
    public ListIterator<E> listIterator(int index) {
        ListIterator<E> iterator = super.listIterator(index);
        if (readOnly) {
            return new ReadOnlyListIterator<E>(iterator);
        } else {
            return iterator;
        }
    }

    @Override
    public boolean add(E e) {
        // The size before the add is the index where the element lands, which onAdd needs.
        int size = size();
        boolean result = super.add(e);
        if (cursors != null) {
            int modCount = super.modCount;
            for (CursorIterator c : cursors) {
                c.onAdd(size, modCount);
            }
        }
        return result;
    }

    @Override
    public void add(int index, E element) {
        super.add(index, element);
        if (cursors != null) {
            int modCount = super.modCount;
            for (CursorIterator c : cursors) {
                c.onAdd(index, modCount);
            }
        }
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        int size = size();
        boolean result = super.addAll(c);
        if (cursors != null) {
            int modCount = super.modCount;
            for (CursorIterator cur : cursors) {
                cur.onAddAll(size, c.size(), modCount);
            }
        }
        return result;
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        boolean result = super.addAll(index, c);
        if (cursors != null) {
            int modCount = super.modCount;
            for (CursorIterator cur : cursors) {
                cur.onAddAll(index, c.size(), modCount);
            }
        }
        return result;
    }

    @Override
    public void clear() {
        // last is size() - 1, taken before clearing; on an empty list it is -1, which gives an
        // empty inclusive range.
        int last = size() - 1;
        super.clear();
        if (cursors != null) {
            int modCount = super.modCount;
            for (CursorIterator c : cursors) {
                c.onRemoveRange(0, last, modCount);
            }
        }
    }

    @Override
    public Object clone() {
        TrackingArrayList<E> objectListLevel4 = (TrackingArrayList<E>) super.clone();
        // super.clone copies the field reference, so without this reset the copy would share the
        // original's cursors and notify them.
        objectListLevel4.cursors = null;
        return objectListLevel4;
    }

    @Override
    public E remove(int index) {
        E removed = super.remove(index);
        if (cursors != null) {
            int modCount = super.modCount;
            for (CursorIterator c : cursors) {
                c.onRemove(index, modCount);
            }
        }
        return removed;
    }

    @Override
    public boolean remove(Object o) {
        int index = indexOf(o);
        if (index < 0) {
            return false;
        }
        // Going through remove(int) makes sure the cursors hear about the removed index.
        remove(index);
        return true;
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        super.removeRange(fromIndex, toIndex);
        if (cursors != null) {
            int modCount = super.modCount;
            for (CursorIterator c : cursors) {
                // removeRange takes an exclusive end while onRemoveRange takes an inclusive one,
                // hence toIndex - 1.
                c.onRemoveRange(fromIndex, toIndex - 1, modCount);
            }
        }
    }

    @Override
    public E set(int index, E element) {
        E old = super.set(index, element);
        if (cursors != null) {
            int modCount = super.modCount;
            for (CursorIterator c : cursors) {
                c.onSet(index, modCount);
            }
        }
        return old;
    }

    private void checkWritable() {
        if (readOnly) {
            throw new UnsupportedOperationException(UiMessages.UNSUPPORTED_OPERATION);
        }
    }
}
