/*
 * Hands out consecutive int ids from a single counter.
 */
package com.miremex.libraries.pedestrian;

import java.io.Serializable;

final class IdCounter implements Serializable
{
	// -- Static Fields -- //

	private static final long serialVersionUID = 1L;

	// -- Instance Fields -- //

	private int count;

	// -- Constructors -- //

	protected IdCounter()
	{
		// Starting at -1 makes the first next() return 0; after Integer.MAX_VALUE the counter
		// wraps to negative values.
		this.count = -1;
	}

	// -- Instance Methods -- //

	private int getCount()
	{
		return count;
	}

	public final int next()
	{
		return ++count;
	}
}
