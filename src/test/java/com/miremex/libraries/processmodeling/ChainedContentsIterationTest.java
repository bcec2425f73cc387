package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

/**
 * A Queue lists its agents as its buffer followed by the preempted ones, a Delay as the agents
 * ready to leave, then the delayed, then the suspended ones: through the chained iterators.
 */
class ChainedContentsIterationTest {

	@Test
	void queueContentsComeBufferFirstThenPreemptedSkippingEmptyParts() {
		Iterator<String> buffer = Arrays.asList("a", "b").iterator();
		Iterator<String> preempted = Collections.<String>emptyIterator();
		Iterator<String> overflow = Arrays.asList("c").iterator();

		Iterator<String> it = new IteratorChainIterator<>(Collections.<String>emptyIterator(), buffer, preempted, overflow);
		List<String> seen = new ArrayList<>();
		while (it.hasNext())
			seen.add(it.next());

		assertEquals(Arrays.asList("a", "b", "c"), seen);
		assertThrows(NoSuchElementException.class, it::next);
	}

	@Test
	void delayContentsChainItsCollectionsAndCannotBeEditedThroughTheChain() {
		Iterator<String> it = new IterableChainIterator<>(Arrays.asList("ready"), Collections.<String>emptyList(), Arrays.asList("suspended"));

		assertEquals("ready", it.next());
		assertThrows(UnsupportedOperationException.class, it::remove);
		assertEquals("suspended", it.next());
		assertFalse(it.hasNext());
	}
}
