/*
 * Extends ArrayList with closable cursors that stay valid across changes made through this list's
 * own mutators. Each overridden add, addAll, remove, removeRange, clear and set call tells every
 * registered cursor the affected index and the new modCount, and the cursor shifts its position
 * and resynchronizes its expected count. Changes that bypass these overrides leave cursors out of
 * step, so their next call throws ConcurrentModificationException. The read-only flag only wraps
 * iterator and listIterator results and makes cursor remove, set and add throw. Cursors stay
 * registered until closed.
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
 * Arraylist implementation with concurrent modification checks, support of detachable cursors and support of read-only mode
 */
public class TrackedList<E> extends ArrayList<E> {
	
	private final boolean readOnly;

	/**
	 * Constructs an empty list. 
	 */
	public TrackedList(){
		this(false);
	}

	/**
	 * Constructs an list with the elements of the specified collection, in the order 
	 * they are returned by the collection's iterator.
	 * @param collection
	 */
	public TrackedList(final Collection<? extends E> collection){
		this(collection, false);
	}

	/**
	 * Constructs an empty list with the specified initial capacity.
	 * @param capacity
	 */
	public TrackedList(final int capacity){
		this(capacity, false);
	}
	
	/**
	 * Constructs an empty list. 
	 */
	public TrackedList(final boolean readOnly){
		this.readOnly=readOnly;
	}

	/**
	 * Constructs an list with the elements of the specified collection, in the order 
	 * they are returned by the collection's iterator.
	 * @param collection
	 */
	public TrackedList(final Collection<? extends E> collection, final boolean readOnly){
		super(collection);
		this.readOnly=readOnly;
	}

	/**
	 * Constructs an empty list with the specified initial capacity.
	 * @param capacity
	 */
	public TrackedList(final int capacity, final boolean readOnly){
		super(capacity);
		this.readOnly=readOnly;
	}
	
	private static final long serialVersionUID=5829465835793600985L;
	
	/**
	 * Created lazily by the first cursor; it is transient and reset to null by clone, so copies
	 * start with no cursors.
	 */
	private transient Set<TrackedCursor> cursors;
	
	private class TrackedCursor implements ClosableIterator<E>{
		
		/**
		 * index is the position of the next element; lastReturned is the element most recently
		 * returned, or -1 when remove or set is not allowed.
		 */
		int index=0;
		int lastReturned=-1;
		int expectedModCount=modCount;

		public TrackedCursor(){
			if (cursors==null)
				cursors=new HashSet<TrackedCursor>();
			cursors.add(this);
		}
		
		@Override
		public boolean hasNext() {
			return index != size();
		}

		@SuppressWarnings("unchecked")
		@Override
		public E next() {
			checkForComodification();
			// An out-of-range get becomes NoSuchElementException, unless a recheck finds the list
			// was changed behind the cursor.
			try{
				final E next=get(index);
				lastReturned=index++;
				return next;
			}catch(IndexOutOfBoundsException oobe){
				checkForComodification();
				throw new NoSuchElementException();
			}
		}

		@Override
		public void remove() {
			checkWritable();
			if (lastReturned==-1)
				throw new IllegalStateException();
			checkForComodification();
			
			try{
                // The list's remove calls onElementRemoved on this cursor too, which moves index
                // back and resets lastReturned, so a second remove throws IllegalStateException.
                TrackedList.this.remove(lastReturned);
            }catch(IndexOutOfBoundsException oobe){
                throw new ConcurrentModificationException();
            }
		}
		
		final void checkForComodification() {
	        if (modCount != expectedModCount)
	            throw new ConcurrentModificationException();
	    }

		/**
		 * Example: after three next calls index is 3 and lastReturned is 2; removing index 2 sets
		 * index to 2 and lastReturned to -1. Removals at or after index leave the position alone.
		 */
		public void onElementRemoved(int removedIndex, int newModCount){
			if (removedIndex<this.index){
				this.index--;
				if (removedIndex==this.lastReturned)
					this.lastReturned=-1;
				else if (this.lastReturned!=-1)
					this.lastReturned--;
			}

			this.expectedModCount=newModCount;
		}
		
		/**
		 * toIndex is inclusive. Example: with index 5, removing 1..3 gives removedCount min(5,4)-1
		 * = 3, so index becomes 2 and a lastReturned of 4 becomes 1; a lastReturned inside the
		 * range becomes -1.
		 */
		public void onRangeRemoved(int fromIndex, int toIndex, int newModCount){
			if (this.index>fromIndex){
				final int maxIndex=toIndex+1;
				final int removedCount= Math.min(this.index, maxIndex) - fromIndex;
				
				this.index-=removedCount;

				if (this.lastReturned>toIndex)
					this.lastReturned-=removedCount;
				else
					this.lastReturned=-1;
			}
			
			this.expectedModCount=newModCount;
		}
		
		/**
		 * An insertion at or before the cursor moves it forward, so the next element is unchanged,
		 * and lastReturned survives only if it lies after the insertion point. Example: a cursor
		 * at the end, with index equal to the old size, is pushed past an appended element and
		 * does not return it.
		 */
		public void onElementAdded(int addedIndex, int newModCount){
			if (this.index>=addedIndex){
				this.index++;
				if (this.lastReturned>addedIndex)
					this.lastReturned++;
				else
					this.lastReturned=-1;
			}

			this.expectedModCount=newModCount;
		}
		
		public void onRangeAdded(int addedIndex, int addedCount, int newModCount){
			if (this.index>=addedIndex){
				this.index+=addedCount;
				if (this.lastReturned>addedIndex)
					this.lastReturned+=addedCount;
				else
					this.lastReturned=-1;
			}

			this.expectedModCount=newModCount;
		}
		
		/**
		 * Setting an element shifts no positions, so only the expected count is refreshed.
		 */
		public void onElementSet(int setIndex, int newModCount)
		{
			this.expectedModCount=newModCount;
		}

		@Override
		public final void close() {
			// Later list changes no longer update this cursor; cursors left open keep receiving
			// notifications.
			cursors.remove(this);
		}
		
	}
	
	private class TrackedListCursor extends TrackedCursor implements ClosableListIterator<E>{
		
		TrackedListCursor(int initialIndex){
			super();
			this.index=initialIndex;
		}

		@Override
		public boolean hasPrevious() {
			return index!=0;
		}

		@SuppressWarnings("unchecked")
		@Override
		public E previous() {
			checkForComodification();
            try {
                int i = index - 1;
                E previous = get(i);
                index = i;
                lastReturned = i;
                return previous;
            } catch(IndexOutOfBoundsException oobe){
                checkForComodification();
                throw new NoSuchElementException();
            }
		}

		@Override
		public int nextIndex() {
			return index;
		}

		@Override
		public int previousIndex() {
			return index-1;
		}

		@Override
		public void set(final E e) {
			checkWritable();
			if (lastReturned==-1)
				throw new IllegalStateException();
			checkForComodification();
			
			 try {
				TrackedList.this.set(lastReturned, e);
			} catch (IndexOutOfBoundsException oobe){
				throw new ConcurrentModificationException();
			}
		}

		@Override
		public void add(final E e) {
			checkWritable();
			checkForComodification();
			try{
				// Inserting at index triggers onElementAdded, which steps index past the new
				// element and clears lastReturned, so next is unaffected and remove or set then
				// throw.
				TrackedList.this.add(index, e);
			}catch(IndexOutOfBoundsException oobe){
				throw new ConcurrentModificationException();
			}
		}

		@Override
		public void onElementRemoved(int removedIndex, int newModCount) {
			
			// After previous, lastReturned equals index, a case the base handler ignores because
			// it only reacts to removals before index, so it is cleared here first.
			if (lastReturned==removedIndex)
				lastReturned=-1;
				
			super.onElementRemoved(removedIndex, newModCount);
		}
		@Override
		public void onRangeRemoved(int fromIndex, int toIndex, int newModCount) {
			
			// Same reason as above: a backward-returned element inside the removed range must be
			// invalidated even when index is not past fromIndex.
			if (lastReturned>=fromIndex && lastReturned<=toIndex)
				lastReturned=-1;
				
			super.onRangeRemoved(fromIndex, toIndex, newModCount);
		}
	}
	
	@Override
	public Iterator<E> iterator() {
		final Iterator<E> it=super.iterator();
		// Read-only lists hand out wrapped ArrayList iterators, and writable ones get ArrayList's
		// own fail-fast iterators; neither kind is adjusted by cursor notifications.
		return readOnly ? new ReadOnlyIterator<E>(it) : it;
	}

	@Override
	public ListIterator<E> listIterator() {
		return listIterator(0);
	}

	@Override
	public ListIterator<E> listIterator(int index) {
		final ListIterator<E> it=super.listIterator(index);
		return readOnly ? new ReadOnlyListIterator<E>(it) : it;
	}

	public ClosableIterator<E> cursor(){
		return new TrackedCursor();
	}

	public ClosableListIterator<E> listCursor(){
		return listCursorAt(0);
	}

	public ClosableListIterator<E> listCursorAt(int index){
		// size() itself is accepted, which gives a cursor positioned after the last element.
		if (index<0 || index>size())
			throw new IndexOutOfBoundsException("Index: "+index);
		return new TrackedListCursor(index);
	}

	private void checkWritable() {
		if (readOnly)
			throw new UnsupportedOperationException(Messages.READ_ONLY_LIST);
	}
	
	/**
	 * Appends the specified element to the end of this list
	 * @param e element to be appended to this list
	 * @return {@code true}
	 */
	@Override
	public boolean add(final E e){
		// Size is captured before adding, so cursors learn the index of the new element.
		final int index=size();
		final boolean result=super.add(e);
		if (cursors!=null){
			final int newModCount=modCount;
			for (TrackedCursor c:cursors)
				c.onElementAdded(index, newModCount);
		}
		return result;
	}
	
	@Override
	public void add(int index, E element) {
		super.add(index, element);
		if (cursors!=null){
			final int newModCount=modCount;
			for (TrackedCursor c:cursors)
				c.onElementAdded(index, newModCount);
		}
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		final int index=size();
		final boolean result=super.addAll(c);
		if (cursors!=null){
			final int newModCount=modCount;
			for (TrackedCursor cursor:cursors)
				cursor.onRangeAdded(index, c.size(), newModCount);
		}
		return result;
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> c) {
		final boolean result=super.addAll(index,c);
		if (cursors!=null){
			final int newModCount=modCount;
			for (TrackedCursor cursor:cursors)
				cursor.onRangeAdded(index, c.size(), newModCount);
		}
		return result;
	}

	@Override
	public void clear() {
		// clear is reported as removing the inclusive range 0..size-1. On an empty list this is
		// 0..-1, which leaves every cursor's position alone.
		final int maxIndex=size()-1;
		super.clear();
		if (cursors!=null){
			final int newModCount=modCount;
			for (TrackedCursor c:cursors)
				c.onRangeRemoved(0, maxIndex, newModCount);
		}
	}

	@Override
	public Object clone() {
		final TrackedList<?> clone=(TrackedList<?>)super.clone();
		clone.cursors=null;
		return clone;
	}

	@SuppressWarnings("unchecked")
	@Override
	public E remove(int index) {
		final E result=super.remove(index);
		
		if (cursors!=null){
			final int newModCount=modCount;
			for (TrackedCursor c:cursors)
				c.onElementRemoved(index, newModCount);
		}
			
		return result;
	}

	@Override
	public boolean remove(Object o) {
		// Routing through remove(int) is what notifies cursors; a missing element returns false
		// without touching them.
		final int index=indexOf(o);
		if (index<0)
			return false;
		else{
			remove(index);
			return true;
		}
	}

	@Override
	protected void removeRange(int fromIndex, int toIndex) {
		super.removeRange(fromIndex, toIndex);
		if (cursors!=null){
			// removeRange takes an exclusive end, which is converted here to the inclusive toIndex
			// the cursors expect.
			final int newModCount=modCount;
			for (TrackedCursor c:cursors)
				c.onRangeRemoved(fromIndex,toIndex-1,newModCount);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public E set(int index, E element) {
		final E result=super.set(index, element);
		if (cursors!=null){
			final int newModCount=modCount;
			for (TrackedCursor c:cursors)
				c.onElementSet(index, newModCount);
		}
			
		return result;
	}

	

}
