/*
 * Set-typed form of TypeFilteredCollection: the constructors only pass a Set on, so counting,
 * filtering and the read-only behaviour all come from the superclass.
 */
package com.miremex.engine.internal;

import java.io.Serializable;
import java.util.Set;

/**
 * Set variant of {@link TypeFilteredCollection}.
 * @see TypeFilteredCollection
 */
public abstract class TypeFilteredSet<E> extends TypeFilteredCollection<E> implements Serializable, Set<E>
{
	private static final long serialVersionUID = 8835844364289977023L;
	
	private TypeFilteredSet(Set delegate)
	{
		super(delegate);
	}
	
	/**
	 * A null element type is taken from the concrete subclass's generic superclass.
	 */
	public TypeFilteredSet(Set delegate, Class<?> element)
	{
		super(delegate, element);
	}

	
}
