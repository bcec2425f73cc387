/*
 * Growable list of primitive doubles backed by an array, so values are stored without boxing. It
 * supports appending, indexed reads, capacity control and copying the used part out as a new
 * array.
 */
package com.miremex.engine.internal;

import java.io.Serializable;
import java.util.Arrays;

public class DoubleList implements Serializable
{
	private static final long serialVersionUID = -1418539282564717989L;
	private double[] data = null;
	private int size = 0;

	public DoubleList()
	{
		this( 10 );
	}

	public DoubleList( final int capacity )
	{
		if ( capacity < 0 )
			throw new IllegalArgumentException( "capacity " + capacity );
		this.data = new double[capacity];
		this.size = 0;
	}

	public double get( int i )
	{
		checkIndex( i );
		return data[i];
	}

	public int size()
	{
		return this.size;
	}

	public void add( final double v )
	{
		checkPositionIndex( size );
		ensureCapacity( size + 1 );
		data[size++] = v;
	}

	public void ensureCapacity( final int minCapacity )
	{
		if ( minCapacity > ( this.data.length ) )
		{
			// Grows by about half plus one, e.g. 10 becomes 16. If that is still below
			// minCapacity, minCapacity is used instead.
			int newCapacity = ( ( this.data.length * 3 ) / 2 ) + 1;
			double[] oldData = this.data;
			this.data = new double[newCapacity < minCapacity ? minCapacity : newCapacity];
			// Only the first size slots hold values, so only they are copied. The rest of the new
			// array stays zero.
			System.arraycopy( oldData, 0, this.data, 0, this.size );
		}
	}

	public void trimToSize()
	{
		if ( this.size < this.data.length )
		{
			this.data = toArray();
		}
	}

	public double[] toArray()
	{
        // Returns a copy holding exactly size elements, so later changes to the list do not show
        // in the returned array.
        return Arrays.copyOf( this.data, this.size );
	}

	private final void checkIndex( int index )
	{
		if ( index >= 0 && index < size ) return;

		throw new IndexOutOfBoundsException( "Should be at least 0 and less than " + size + ", found " + index );
	}

    private final void checkPositionIndex( int index )
	{
		if ( index >= 0 && index <= size ) return;

		throw new IndexOutOfBoundsException( "Should be at least 0 and at most " + size + ", found " + index );
	}
}
