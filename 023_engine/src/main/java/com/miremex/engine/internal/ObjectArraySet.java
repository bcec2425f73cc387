/*
 * Keeps a small set of non-null objects in an array. add and remove replace that array with a new
 * copy under the instance lock and never write into an array already published. getElements reads
 * the volatile field without locking, and callers keep the array they got even after later calls
 * swap it. Matching is fixed at construction: equals in mode 0, identity in mode 1.
 */
package com.miremex.engine.internal;

import java.io.Serializable;

public class ObjectArraySet implements Serializable {
	private static final long serialVersionUID = -8950317069834366659L;
	private final static Object[] EMPTY = new Object[]{};	
	
	private static int MODE_EQUALS = 0;
	private static int MODE_IDENTITY = 1;
	
	private final boolean identity;	
	private volatile Object[] elements = EMPTY;
		
	public ObjectArraySet() {
		this(MODE_EQUALS);
	}
	
	public ObjectArraySet(int mode) {	
		if (mode != MODE_EQUALS && mode != MODE_IDENTITY) {
			throw new IllegalArgumentException();
		}
		this.identity = mode == MODE_IDENTITY;
	}
	
	/**
	 * Duplicates are ignored; otherwise the array grows by exactly one slot, so each add copies
	 * the whole set.
	 */
	public synchronized void add(Object element) {
		if (element == null) {
			throw new IllegalArgumentException();
		}
		
		int len = elements.length;
		for (int i = 0; i < len; ++i) {
			Object obj = elements[i];
			if (identity) {
				if (element == obj) {
					return;
				}
			} else {
				if (element.equals(obj)) {
					return;
				}
			}
		}

		Object[] newArray = new Object[len + 1];
		System.arraycopy(elements, 0, newArray, 0, len);
		newArray[len] = element;
		elements = newArray;
	}
	
	public Object[] getElements() {
		return elements;
	}
	
	private boolean isEmpty() {
		return elements.length == 0;
	}
	
	/**
	 * Removing an element that is absent changes nothing.
	 */
	public synchronized void remove(Object element) {
		if (element == null) {
			throw new IllegalArgumentException();
		}
		
		int len = elements.length;
		for (int i = 0; i < len; ++i) {
			Object obj = elements[i];
			
			if ((identity && (element == obj))
				|| (!identity && (element.equals(obj)))) {
				// remove the item
				
				if (len == 1) {
					// we've removed the last item, and thus made the array EMPTY
					elements = EMPTY;
					return;
				}

				// remove this item			
				Object[] newArray = new Object[len - 1];
				// Removing index 1 from [a, b, c]: the first copy takes a and the second moves c
				// into slot 1, giving [a, c].
				System.arraycopy(elements, 0, newArray, 0, i);
				System.arraycopy(elements, i + 1, newArray, i, len - i - 1);
				elements = newArray;				
				return;
			}
		}
	}
	
	private int size() {
		return elements.length;
	}
	
	private synchronized void clear() {
		elements = EMPTY;		
	}
}
