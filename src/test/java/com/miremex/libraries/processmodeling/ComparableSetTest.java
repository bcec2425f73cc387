package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/**
 * A ComparableSet keeps elements that its comparator finds equal in one bucket; removing them by
 * equal copies empties the bucket and the set.
 */
class ComparableSetTest {

	/** Ordered by rank, equal by name */
	record Item(int rank, String name) implements Comparable<Item> {
		@Override
		public int compareTo(Item o) {
			return Integer.compare(rank, o.rank);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Item i && i.name.equals(name);
		}

		@Override
		public int hashCode() {
			return name.hashCode();
		}
	}

	@Test
	void removingEqualCopiesOfABucketsElementsEmptiesTheSet() {
		ComparableSet<Item> set = new ComparableSet<>();
		set.add(new Item(1, "a"));
		set.add(new Item(1, "b"));

		set.remove(new Item(1, "a"));
		set.remove(new Item(1, "b"));

		assertEquals(0, set.size());
		assertFalse(set.iterator().hasNext());
	}
}
