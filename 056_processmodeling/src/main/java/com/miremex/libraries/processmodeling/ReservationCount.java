package com.miremex.libraries.processmodeling;

import java.io.Serializable;

/**
 * A mutable count kept in maps and on the root agent: reservations of a block, units asked of a
 * pool, ids handed out to entities.
 */
final class ReservationCount implements Serializable
{
	private static final long serialVersionUID = 1L;

	int count;

	ReservationCount()
	{
	}

	ReservationCount(int count)
	{
		this.count = count;
	}
}
