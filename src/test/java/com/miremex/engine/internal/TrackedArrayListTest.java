/*
 * Checks that a cursor over a TrackedArrayList keeps its place while the list changes in bulk.
 */
package com.miremex.engine.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

class TrackedArrayListTest {

	/** A cursor keeps its place through the bulk removals, replacements and sorts of the list. */
	@Test
	void aCursorFollowsBulkChangesOfItsList() {
		TrackedArrayList<String> list = new TrackedArrayList<>(List.of("a", "b", "c", "d", "e", "f"));
		DetachableIterator<String> cursor = list.cursor();
		assertEquals("a", cursor.next());
		assertEquals("b", cursor.next());

		// After a and b have been read, removing a shifts the list to b, c, d, e, f, and the
		// cursor still yields c next.
		list.removeAll(List.of("a"));
		assertEquals("c", cursor.next());
		list.removeIf("d"::equals);
		assertEquals("e", cursor.next());
		// At this point the list is b, c, e, f, so retainAll removes nothing; upper-casing and
		// sorting keep that order, and F follows E.
		list.retainAll(List.of("b", "c", "e", "f"));
		list.replaceAll(String::toUpperCase);
		list.sort(Comparator.naturalOrder());
		assertEquals("F", cursor.next());
		assertFalse(cursor.hasNext());
		assertEquals(List.of("B", "C", "E", "F"), list);
		// detach ends the cursor's link to the list.
		cursor.detach();
	}
}
