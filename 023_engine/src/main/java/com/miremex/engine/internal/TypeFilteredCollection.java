package com.miremex.engine.internal;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Read-only view of a collection that shows only the elements of a given type.
 * The number of elements is computed when the view is created.
 * Modifying functions throw {@link UnsupportedOperationException}:
 * {@link #add(Object)}
 *	{@link #addAll(Collection)}
 *	{@link #remove(Object)}
 *	{@link #removeAll(Collection)}
 *	{@link #retainAll(Collection)}
 *	{@link #clear()}
 */
public abstract class TypeFilteredCollection<E> implements Serializable, Collection<E>
{
	private static final long serialVersionUID = -3892234568482134938L;
	
	private Collection delegate;
	private Class<?> elementType;
	/**
	 * Fixed at construction; later changes to the delegate do not change size(), but iteration
	 * reads the delegate as it is then.
	 */
	private int count;

	/**
	 * Creates a filtered view; the element type is taken from the generic superclass.
	 * The size is computed from the given collection.
	 */
	public TypeFilteredCollection(Collection delegate)
	{
		this(delegate, null);
	}

	/**
	 * Creates a filtered view; if the element type is null, it is taken from the generic superclass.
	 * The size is computed from the given collection.
	 */
	public TypeFilteredCollection(Collection delegate, Class<?> element)
	{
		if (delegate == null)
			throw new NullPointerException();
		this.delegate = delegate;

		if (element == null)
			element = (Class)((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];

		elementType = element;

		for (Object o : delegate)
		{
			if (isElement(o))
				count++;
		}
	}

	private static boolean alwaysTrue()
	{
		return true; // always OK
	}

	private boolean isElement(Object o)
	{
		// isInstance is false for null, so null elements are never counted or returned.
		if (elementType.isInstance(o))
			return alwaysTrue();
		else
			return false;
	}

	public int size()
	{
		return count;
	}

	public boolean isEmpty()
	{
		if (count == 0)
			return alwaysTrue();
		else
			return false;
	}

	public boolean contains(Object o)
	{
		if (isElement(o) && delegate.contains(o))
			return alwaysTrue();
		else return false;
	}

	public Object[] toArray()
	{
		return toArray(new Object[size()]);
	}

	public <T> T[] toArray(T[] a)
	{
		Collection r = new ArrayList(size());
		for (Object o : this)
		{
			if (isElement(o))
				r.add(o);
		}
		return (T[])r.toArray(a);
	}

	final class FilteredIterator<T> implements Iterator<T>
	{
		private Iterator source;
		private Object nextElement;
		private boolean hasMore;
		private TypeFilteredCollection owner = TypeFilteredCollection.this;

		/**
		 * Iterates one element ahead: nextElement holds the next matching element, and hasMore
		 * says whether there is one.
		 */
		FilteredIterator()
		{
			hasMore = false;
			source = TypeFilteredCollection.this.delegate.iterator();

			while (source.hasNext())
			{
				nextElement = source.next();
				if (isElement(nextElement))
				{
					//next element found
					hasMore = true;
					break;
				}
			}
		}

		public final boolean hasNext()
		{
			return hasMore;
		}

		/**
		 * Returns the element found earlier and moves on to the next match before returning.
		 */
		public final T next()
		{
			Object currentElement = nextElement;
			while (source.hasNext())
			{
				nextElement = source.next();
				if (owner.isElement(nextElement))
				{
					//next element found
					return (T)currentElement;
				}
			}
			//has not more elements
			hasMore = false;
			return (T)currentElement;
		}

		public final void remove()
		{
			throw new UnsupportedOperationException();
		}

	}

	public Iterator<E> iterator()
	{
		return new FilteredIterator();
	}

	public boolean containsAll(Collection<?> c)
	{
		for (Object o : c)
		{
			if (!contains(o))
				return false;
		}
		return true;
	}

	/**
	 * Not supported: the collection is read-only.
	 */
	public boolean add(E e)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the collection is read-only.
	 */
	public boolean remove(Object o)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the collection is read-only.
	 */
	public boolean addAll(Collection<? extends E> c)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the collection is read-only.
	 */
	public boolean removeAll(Collection<?> c)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the collection is read-only.
	 */
	public boolean retainAll(Collection<?> c)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the collection is read-only.
	 */
	public void clear()
	{
		throw new UnsupportedOperationException();
	}

	public String toString()
	{
		Iterator<E> i = iterator();
		if (!i.hasNext())
			return "[]";

		StringBuilder sb = new StringBuilder();
		sb.append('[');
		for (;;)
		{
			E e = i.next();
			// Guards against the collection containing itself, which would otherwise recurse
			// without end.
			sb.append(e == this ? "(this Collection)" : e);
			if (!i.hasNext())
				return sb.append(']').toString();
			sb.append(", ");
		}
	}
}
