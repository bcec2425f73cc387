/*
 * Scans every class file in the folder holding the editor's classes. It reads each file's constant
 * pool for String field references and for a call of initializeMessages. Classes making that call,
 * outside the engine and libraries packages, count as message classes. Each public static
 * non-final String field of theirs that a scanned class references must hold a text once the class
 * is initialized.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The editor's message classes are filled by name from their bundles (NLS.initializeMessages): a
 * key the built classes read and its bundle doesn't hold shows as "NLS missing message: KEY in:
 * BUNDLE". The engine's and the libraries' message classes (com.miremex.engine, .libraries) are
 * not the editor's.
 */
class EditorMessagesTest {

	@Test
	void everyMessageTheBuiltEditorClassesReadHasItsText() throws Exception {
		// The code source of Messages gives the classes folder; Files.walk needs it to be a
		// directory, not a jar.
		Path classes = Path.of(Messages.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Map<String, List<String[]>> fieldReads = new TreeMap<>();
		Set<String> messageClasses = new TreeSet<>();
		try (Stream<Path> files = Files.walk(classes)) {
			// The stream is iterated with a for loop so that an IOException from readsConstants
			// can propagate, which a lambda could not throw.
			for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
				// The name uses slashes on every platform and drops .class, matching owner names
				// in constant pools such as com/miremex/ui/Messages.
				String name = classes.relativize(file).toString().replace('\\', '/').replace(".class", "");
				List<String[]> refs = new ArrayList<>();
				if (readsConstants(file, refs) && !name.startsWith("com/miremex/engine/")
						&& !name.startsWith("com/miremex/libraries/")) {
					messageClasses.add(name.replace('/', '.'));
				}
				fieldReads.put(name, refs);
			}
		}
		List<String> missing = new ArrayList<>();
		int read = 0;
		for (String messageClass : messageClasses) {
			// Class.forName initializes the class, running its static initializer before the
			// fields are read.
			Class<?> type = Class.forName(messageClass);
			Set<String> keys = new TreeSet<>();
			for (Field field : type.getDeclaredFields()) {
				if (field.getType() == String.class && Modifier.isStatic(field.getModifiers())
						&& Modifier.isPublic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					keys.add(field.getName());
				}
			}
			if (keys.isEmpty()) {
				continue;
			}
			for (Map.Entry<String, List<String[]>> reader : fieldReads.entrySet()) {
				for (String[] ref : reader.getValue()) {
					if (ref[0].equals(messageClass.replace('.', '/')) && keys.contains(ref[1])) {
						read++;
						Object text = type.getField(ref[1]).get(null);
						// Both null and the placeholder text count as missing.
						if (text == null || text.toString().startsWith("NLS missing message")) {
							missing.add(messageClass + "." + ref[1] + " (read by " + reader.getKey() + ")");
						}
					}
				}
			}
		}
		assertTrue(messageClasses.contains(DialogMessages.class.getName()), messageClasses.toString());
		// Guards against a scan that finds nothing, which would leave missing empty and let the
		// test pass.
		assertTrue(read > 1000, "keys read: " + read);
		assertTrue(missing.isEmpty(), "keys without text:\n" + String.join("\n", new TreeSet<>(missing)));
	}

	/**
	 * Collects the class file's field references (owner, name) and answers whether it calls an
	 * initializeMessages, as a message class does.
	 */
	private static boolean readsConstants(Path file, List<String[]> fieldRefs) throws IOException {
		try (InputStream in = Files.newInputStream(file); DataInputStream data = new DataInputStream(in)) {
			// Skips the four-byte magic number and the two version numbers that precede the
			// constant pool count.
			data.skipBytes(8);
			int count = data.readUnsignedShort();
			String[] utf8 = new String[count];
			int[] classNames = new int[count];
			int[][] refs = new int[count][];
			int[][] nameTypes = new int[count][];
			// Pool entries are numbered from 1 to count - 1, and each starts with a tag byte from
			// the class-file format.
			for (int i = 1; i < count; i++) {
				int tag = data.readUnsignedByte();
				switch (tag) {
				case 1 -> utf8[i] = data.readUTF();
				case 7 -> classNames[i] = data.readUnsignedShort();
				// Field, method and interface method references keep their tag, class index and
				// name-and-type index.
				case 9, 10, 11 -> refs[i] = new int[] { tag, data.readUnsignedShort(), data.readUnsignedShort() };
				case 12 -> nameTypes[i] = new int[] { data.readUnsignedShort(), data.readUnsignedShort() };
				// Unneeded entries are skipped by their size; an unknown tag would leave the
				// reader misaligned, so it throws.
				case 8, 16, 19, 20 -> data.skipBytes(2);
				case 15 -> data.skipBytes(3);
				case 3, 4, 17, 18 -> data.skipBytes(4);
				// Long and double constants take two pool slots, hence the extra i++.
				case 5, 6 -> {
					data.skipBytes(8);
					i++;
				}
				default -> throw new IOException(file + ": constant tag " + tag);
				}
			}
			boolean initializes = false;
			for (int[] ref : refs) {
				if (ref == null) {
					continue;
				}
				String owner = utf8[classNames[ref[1]]];
				String member = utf8[nameTypes[ref[2]][0]];
				// Any reference to a String-typed field counts as a read, whichever class owns it;
				// only plain method references named initializeMessages mark a message class.
				if (ref[0] == 9 && "Ljava/lang/String;".equals(utf8[nameTypes[ref[2]][1]])) {
					fieldRefs.add(new String[] { owner, member });
				} else if (ref[0] == 10 && member.equals("initializeMessages")) {
					initializes = true;
				}
			}
			return initializes;
		}
	}
}
