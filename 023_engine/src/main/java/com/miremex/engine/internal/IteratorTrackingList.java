/*
 * ArrayList whose own tracked iterators stay valid across changes made through the list. Each
 * tracked iterator registers itself in a shared set when it is created. Every add, remove, range
 * removal, clear and set then walks that set, moves each iterator's cursor and last-returned
 * index, and copies the new modCount into it, so the concurrent-modification check does not trip
 * on those changes. The plain iterator methods return ArrayList's iterators, wrapped read-only
 * when the immutable flag is set. Tracked iterators stay in the set until they are disposed.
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
 * An ArrayList whose tracked iterators are adjusted on modifications made through the list.
 */
public final class IteratorTrackingList<E> extends ArrayList<E> {
    /**
     * Transient and created by the first tracked iterator; clone resets it to null so a copy does
     * not notify the original's iterators.
     */
    private transient Set<IteratorTrackingList.ModCheckIterator> iterators;
    /**
     * When true, checkMutable makes remove, set and add on tracked iterators throw, and plain
     * iterators are wrapped read-only.
     */
    private final boolean immutable;
    private static final long serialVersionUID = 5829465835793600985L;

    public IteratorTrackingList() {
        this(false);
    }

    private IteratorTrackingList(Collection<? extends E> c) {
        this(c, false);
    }

    public IteratorTrackingList(int initialCapacity) {
        this(1, false);
    }

    private IteratorTrackingList(boolean immutable) {
        this.immutable = immutable;
    }

    private IteratorTrackingList(Collection<? extends E> c, boolean immutable) {
        super(c);
        this.immutable = immutable;
    }

    private IteratorTrackingList(int initialCapacity, boolean immutable) {
        super(initialCapacity);
        this.immutable = immutable;
    }

    /**
     * Each call registers a new iterator in the set, and it stays there until dispose is called.
     */
    public final DisposableIterator<E> trackedIterator() {
        return new IteratorTrackingList.ModCheckIterator();
    }

    /**
     * Starts at index 0, and the result registers itself because it extends the tracked iterator.
     */
    public final DisposableListIterator<E> trackedListIterator() {
        return this.listIteratorAt(0);
    }

    private DisposableListIterator<E> listIteratorAt(int index) {
        if (0 > this.size()) {
            throw new IndexOutOfBoundsException("Index: " + 0);
        } else {
            return new IteratorTrackingList.ModCheckListIterator(0);
        }
    }

    private void checkMutable() {
        if (this.immutable) {
            throw new UnsupportedOperationException(AnalysisMessages.UNMODIFIABLE_LIST);
        }
    }

    public final Iterator<E> iterator() {
        Iterator i = super.iterator();
        return this.immutable?new IteratorAdapter(i):i;
    }

    public final ListIterator<E> listIterator() {
        return this.listIterator(0);
    }

    public final ListIterator<E> listIterator(int index) {
        ListIterator i = super.listIterator(index);
        return this.immutable?new ReadOnlyListIterator(i):i;
    }

    public final boolean add(E e) {
        // The size before adding is the index of the appended element. Example: with size 3 and
        // cursor 3, the cursor moves to 4, and a lastReturned of 2 is cleared to -1.
        int s = this.size();
        boolean b = super.add(e);
        if(this.iterators != null) {
            // modCount is read after the change, so each iterator's expected count matches the
            // list again.
            int mc = this.modCount;
            Iterator it = this.iterators.iterator();

            while(it.hasNext()) {
                IteratorTrackingList.ModCheckIterator mi = (IteratorTrackingList.ModCheckIterator)it.next();
                mi.onElementInserted(s, mc);
            }
        }

        return b;
    }

    public final void add(int index, E e) {
        super.add(index, e);
        if(this.iterators != null) {
            int mc = this.modCount;
            Iterator it = this.iterators.iterator();

            while(it.hasNext()) {
                IteratorTrackingList.ModCheckIterator mi = (IteratorTrackingList.ModCheckIterator)it.next();
                mi.onElementInserted(index, mc);
            }
        }

    }

    public final boolean addAll(Collection<? extends E> c) {
        // The inserted range starts at the old size, and its length is taken from c.size() after
        // the add.
        int s = this.size();
        boolean b = super.addAll(c);
        if(this.iterators != null) {
            int mc = this.modCount;
            Iterator it = this.iterators.iterator();

            while(it.hasNext()) {
                IteratorTrackingList.ModCheckIterator mi = (IteratorTrackingList.ModCheckIterator)it.next();
                mi.onElementsInserted(s, c.size(), mc);
            }
        }

        return b;
    }

    public final boolean addAll(int index, Collection<? extends E> c) {
        boolean b = super.addAll(index, c);
        if(this.iterators != null) {
            int mc = this.modCount;
            Iterator it = this.iterators.iterator();

            while(it.hasNext()) {
                IteratorTrackingList.ModCheckIterator mi = (IteratorTrackingList.ModCheckIterator)it.next();
                mi.onElementsInserted(index, c.size(), mc);
            }
        }

        return b;
    }

    public final void clear() {
 		// last is the old last index, so an empty list passes the range 0 to -1.
 		int last = this.size() - 1;
 		super.clear();
 		if(this.iterators != null) {
 			int mc = this.modCount;
 			Iterator it = this.iterators.iterator();

 			while(it.hasNext()) {
 				IteratorTrackingList.ModCheckIterator mi = (IteratorTrackingList.ModCheckIterator)it.next();
 				mi.onRangeRemoved(0, last, mc);
 			}
 		}

 	}

 	public final Object clone() {
 		IteratorTrackingList<E> v = (IteratorTrackingList<E>) super.clone();
 		v.iterators = null;
 		return v;
 	}

 	public final E remove(int index) {
 		E val = super.remove(index);
 		if(this.iterators != null) {
 			int mc = this.modCount;
 			Iterator it = this.iterators.iterator();

 			while(it.hasNext()) {
 				IteratorTrackingList.ModCheckIterator mi = (IteratorTrackingList.ModCheckIterator)it.next();
 				mi.onElementRemoved(index, mc);
 			}
 		}

 		return val;
 	}

 	public final boolean remove(Object o) {
 		// Removes the first equal element through remove(int), so the iterators are adjusted there
 		// and only once.
 		int i = this.indexOf(o);
 		if(i < 0) {
 			return false;
 		} else {
 			this.remove(i);
 			return true;
 		}
 	}

 	protected final void removeRange(int fromIndex, int toIndex) {
 		super.removeRange(fromIndex, toIndex);
 		if(this.iterators != null) {
 			int mc = this.modCount;
 			Iterator it = this.iterators.iterator();

 			while(it.hasNext()) {
 				IteratorTrackingList.ModCheckIterator mi = (IteratorTrackingList.ModCheckIterator)it.next();
 				// onRangeRemoved takes an inclusive end index
 				mi.onRangeRemoved(fromIndex, toIndex - 1, mc);
 			}
 		}

 	}

 	public final E set(int index, E e) {
 		E obj = super.set(index, e);
 		if(this.iterators != null) {
 			int mc = this.modCount;
 			Iterator it = this.iterators.iterator();

 			while(it.hasNext()) {
 				IteratorTrackingList.ModCheckIterator mi = (IteratorTrackingList.ModCheckIterator)it.next();
 				// A replacement moves no indices, so the iterators only resync their expected
 				// count.
 				mi.syncModCount(mc);
 			}
 		}

 		return obj;
 	}

    /**
     * cursor is the index that next reads, and lastReturned is the index remove acts on, or -1
     * when there is none. The list calls the on* hooks after each change so both indices keep
     * pointing at the same elements.
     */
    class ModCheckIterator implements DisposableIterator<E> {
        int cursor;
        int lastReturned;
        private IteratorTrackingList list;
        private int expectedModCount;

        public ModCheckIterator() {
            this.list = IteratorTrackingList.this;
            this.cursor = 0;
            this.lastReturned = -1;
            this.expectedModCount = IteratorTrackingList.this.modCount;
            if(IteratorTrackingList.this.iterators == null) {
                IteratorTrackingList.this.iterators = new HashSet();
            }

            IteratorTrackingList.this.iterators.add(this);
        }

        public boolean hasNext() {
            // Compares with the live size rather than a snapshot taken at creation.
            return this.cursor != this.list.size();
        }

        public E next() {
            this.checkForComodification();

            try {
                // An out-of-range read becomes NoSuchElementException, after a second check so
                // that a concurrent change is reported as one.
                Object e = this.list.get(this.cursor);
                this.lastReturned = this.cursor++;
                return (E) e;
            } catch (IndexOutOfBoundsException ex) {
                this.checkForComodification();
                throw new NoSuchElementException();
            }
        }

        public void remove() {
            this.list.checkMutable();
            // Requires an earlier next or previous that no later change has cleared. The list's
            // remove then calls onElementRemoved, which moves the cursor back and clears
            // lastReturned.
            if(this.lastReturned == -1) {
                throw new IllegalStateException();
            } else {
                this.checkForComodification();

                try {
                    this.list.remove(this.lastReturned);
                } catch (IndexOutOfBoundsException ex) {
                    throw new ConcurrentModificationException();
                }
            }
        }

        final void checkForComodification() {
            if(this.list.modCount != this.expectedModCount) {
                throw new ConcurrentModificationException();
            }
        }

        public void onElementRemoved(int index, int modCount) {
            // Only removals before the cursor shift it. Example: with cursor 5 and lastReturned 4,
            // removing index 2 gives 4 and 3, while removing index 4 gives cursor 4 and
            // lastReturned -1.
            if(index < this.cursor) {
                --this.cursor;
                if(index == this.lastReturned) {
                    this.lastReturned = -1;
                } else if(this.lastReturned != -1) {
                    --this.lastReturned;
                }
            }

            this.expectedModCount = modCount;
        }

        public void onRangeRemoved(int fromIndex, int toIndex, int modCount) {
            if(this.cursor > fromIndex) {
                // n counts the removed positions that lay before the cursor. Example: cursor 6 and
                // range 2 to 4 give n = min(6, 5) - 2 = 3 and cursor 3; a lastReturned of 5
                // becomes 2, and one inside or before the range is cleared.
                int n = Math.min(this.cursor, toIndex + 1) - fromIndex;
                this.cursor -= n;
                if(this.lastReturned > toIndex) {
                    this.lastReturned -= n;
                } else {
                    this.lastReturned = -1;
                }
            }

            this.expectedModCount = modCount;
        }

        public final void onElementInserted(int index, int modCount) {
            // An insert at or before the cursor pushes it forward by one. lastReturned is kept and
            // shifted only if it lay after the insert point, otherwise it is cleared; an insert
            // after the cursor changes nothing.
            if(this.cursor >= index) {
                ++this.cursor;
                if(this.lastReturned > index) {
                    ++this.lastReturned;
                } else {
                    this.lastReturned = -1;
                }
            }

            this.expectedModCount = modCount;
        }

        public final void onElementsInserted(int index, int count, int modCount) {
            // Like the single insert but shifted by count; with count 0 the cursor stays and
            // lastReturned may still be cleared.
            if(this.cursor >= index) {
                this.cursor += count;
                if(this.lastReturned > index) {
                    this.lastReturned += count;
                } else {
                    this.lastReturned = -1;
                }
            }

            this.expectedModCount = modCount;
        }

        public final void syncModCount(int modCount) {
            this.expectedModCount = modCount;
        }

		@Override
		public final void dispose() {
			// Leaves the outer list's set, so later changes stop updating this iterator and the
			// set stops holding it.
			list.iterators.remove(this);
		}
    }

    /**
     * Adds backward movement, set and add. It overrides the removal hooks to clear lastReturned
     * when the removed index or range holds it, which matters after previous, where lastReturned
     * equals the cursor.
     */
    final class ModCheckListIterator extends IteratorTrackingList<E>.ModCheckIterator implements DisposableListIterator<E> {
        private IteratorTrackingList list2;

        /**
         * super registers the iterator at cursor 0, and the cursor is then moved to the given
         * index.
         */
        ModCheckListIterator(int index) {
            super();
            this.list2 = IteratorTrackingList.this;
            this.cursor = index;
        }

        public final boolean hasPrevious() {
            return this.cursor != 0;
        }

        public final E previous() {
            this.checkForComodification();

            try {
                int i = this.cursor - 1;
                Object previous = this.list2.get(i);
                // After previous, cursor and lastReturned are the same index, so an immediate next
                // returns the same element again.
                this.cursor = this.lastReturned = i;
                return (E) previous;
            } catch (IndexOutOfBoundsException ex) {
                this.checkForComodification();
                throw new NoSuchElementException();
            }
        }

        public final int nextIndex() {
            return this.cursor;
        }

        public final int previousIndex() {
            return this.cursor - 1;
        }

        public final void set(E e) {
            this.list2.checkMutable();
            if(this.lastReturned == -1) {
                throw new IllegalStateException();
            } else {
                this.checkForComodification();

                try {
                    // Goes through the list's set, which resyncs the expected count of every
                    // tracked iterator.
                    this.list2.set(this.lastReturned, e);
                } catch (IndexOutOfBoundsException ex) {
                    throw new ConcurrentModificationException();
                }
            }
        }

        public final void add(E e) {
            this.list2.checkMutable();
            this.checkForComodification();

            try {
                // The insert hook then moves this cursor past the new element and clears
                // lastReturned, so next returns the element that followed.
                this.list2.add(this.cursor, e);
            } catch (IndexOutOfBoundsException ex) {
                throw new ConcurrentModificationException();
            }
        }

        public final void onElementRemoved(int index, int modCount) {
            // Clears lastReturned first, because the base hook leaves it alone when the removed
            // index is at or after the cursor.
            if(this.lastReturned == index) {
                this.lastReturned = -1;
            }

            super.onElementRemoved(index, modCount);
        }

        public final void onRangeRemoved(int fromIndex, int toIndex, int modCount) {
            // For the same reason, a lastReturned at or past the cursor would otherwise keep
            // pointing into the removed span.
            if(this.lastReturned >= fromIndex && this.lastReturned <= toIndex) {
                this.lastReturned = -1;
            }

            super.onRangeRemoved(fromIndex, toIndex, modCount);
        }
    }
    
}
