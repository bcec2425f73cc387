/*
 * A RewindableLineReader made with no source acts as an empty text: its first read gives null and
 * its count stays 0.
 */
package com.miremex.engine.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class RewindableLineReaderTest {

	@Test
	void aReaderMadeWithoutASourceReadsAnEmptyText() throws Exception {
		RewindableLineReader reader = new RewindableLineReader();
		assertNull(reader.read());
		assertEquals(0, reader.count());
		reader.close();
	}
}
