/*
 * Writes a delimited text file and reads it back through the same text file class, checking both
 * the bytes on disk and the typed tokens. Each test writes into its own JUnit temporary directory.
 * Each writer is closed before the file is read back. Every file gets OWNER, whose engine and
 * presentation are both null.
 */
package com.miremex.engine.connectivity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.miremex.engine.Engine;
import com.miremex.engine.Presentable;
import com.miremex.engine.presentation.Presentation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextFileTest {

	/**
	 * JUnit injects a fresh temporary directory before each test and deletes it afterwards.
	 */
	@TempDir
	Path dir;

	/**
	 * A minimal owner: both getters return null, and every text file in these tests is built on
	 * it.
	 */
	private static final Presentable OWNER = new Presentable() {
		@Override
		public Engine getEngine() {
			return null;
		}

		@Override
		public Presentation getPresentation() {
			return null;
		}
	};

	/** Values written with the delimiters are read back token by token, with their types. */
	@Test
	void writesAndReadsDelimitedValues() throws Exception {
		Path path = dir.resolve("out.csv");
		// Only the comma is given as a delimiter; the commas printed below are what split the
		// fields when the file is read.
		TextFile out = new TextFile(OWNER, "", TextFile.WRITE, path.toString(), "UTF-8", new char[] { ',' });
		out.print("bolts");
		out.print(',');
		out.print(12);
		out.print(',');
		out.println(2.5);
		out.print("nuts");
		out.print(',');
		out.print(true);
		out.print(',');
		out.println(-3L);
		out.close();

		// Line breaks are normalised to \n, so the expected text holds whichever line separator
		// println writes on the platform.
		assertEquals("bolts,12,2.5\nnuts,true,-3\n",
				new String(Files.readAllBytes(path), StandardCharsets.UTF_8).replace("\r\n", "\n"));

		// with the line break among the delimiters a token ends at the end of its line
		TextFile in = new TextFile(OWNER, "", TextFile.READ, path.toString(), "UTF-8", new char[] { ',', '\n' });
		assertEquals("bolts", in.readString());
		// Each read takes the text up to the next comma or line break and converts it, so "12"
		// comes back as an int and "2.5" as a double.
		assertEquals(12, in.readInt());
		assertEquals(2.5, in.readDouble());
		assertEquals("nuts", in.readString());
		assertTrue(in.readBoolean());
		assertEquals(-3L, in.readLong());
		// After -3 and its line break nothing is left to read.
		assertFalse(in.canReadMore());
		in.close();
	}

	/** A file opened to append keeps what it held. */
	@Test
	void appendKeepsTheContent() throws Exception {
		Path path = dir.resolve("log.txt");
		Files.write(path, "first\n".getBytes(StandardCharsets.UTF_8));
		// An empty delimiter array is enough, because only whole lines are read back.
		TextFile out = new TextFile(OWNER, "", TextFile.WRITE_APPEND, path.toString(), "UTF-8", new char[0]);
		out.println("second");
		out.close();

		TextFile in = new TextFile(OWNER, "", TextFile.READ, path.toString(), "UTF-8", new char[0]);
		assertEquals(0, in.getLineNumber());
		assertEquals("first", in.readLine());
		// After one readLine the reader reports 2, which this test pins as the reader's counting.
		assertEquals(2, in.getLineNumber());
		assertEquals("second", in.readLine());
		assertFalse(in.canReadMore());
		in.close();
	}
}
