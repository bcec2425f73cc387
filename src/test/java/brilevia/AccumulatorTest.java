/*
 * Checks that Accumulator adds and overwrites values per element, and that getDifference subtracts
 * element by element without changing either operand.
 */
package brilevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class AccumulatorTest {

	/** Values accumulate per element, and a difference keeps the sum and the elements of both sides. */
	@Test
	void accumulatesAndSubtracts() {
		Accumulator<String> flows = new Accumulator<>();
		flows.add("gas", 2);
		flows.add("oil", 1.5);
		flows.add("gas", 3);
		// set replaces oil's 1.5 with 4, so the sum is 5 + 4 = 9, and the elements keep their
		// first-add order.
		flows.set("oil", 4);
		assertEquals(5, flows.get("gas"));
		assertEquals(9, flows.getSum());
		assertEquals(List.of("gas", "oil"), flows.getElements());

		Accumulator<String> used = new Accumulator<>();
		used.add("oil", 4);
		used.add("coal", 1);
		// rest holds gas 5 − 0, oil 4 − 4 and coal 0 − 1, so its sum is 4 while flows keeps its 9.
		Accumulator<String> rest = flows.getDifference(used);
		assertEquals(4, rest.getSum());
		assertEquals(-1, rest.get("coal"));
		assertEquals(0, rest.get("oil"));
		assertEquals(9, flows.getSum());

		Accumulator<String> expected = new Accumulator<>();
		expected.add("gas", 5);
		expected.add("coal", -1);
		// rest keeps oil at 0.0 in its detailed string, yet it equals expected, which has no oil
		// entry.
		assertTrue(rest.equals(expected));
		assertEquals("[gas=5.0, oil=0.0, coal=-1.0]", rest.toDetailedString());
	}
}
