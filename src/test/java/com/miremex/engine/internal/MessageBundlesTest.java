/*
 * Reads every compiled class file found beside MessagesBase and collects, from each constant pool,
 * the field references whose owner is a message class: a class under com.miremex.engine or
 * com.miremex.libraries whose superclass chain, followed through the built files, reaches
 * MessagesBase. One dynamic test is made per such class, named after it. Each test loads the class
 * and lists the referenced public static non-final String fields whose value still begins with the
 * missing-message prefix, leaving out the keys in WITHOUT_TEXT. The test passes only when that
 * list is empty.
 */
package com.miremex.engine.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.DynamicTest.dynamicTest;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

import javassist.bytecode.ClassFile;
import javassist.bytecode.ConstPool;

/**
 * The message classes of the engine and of the model libraries fill their fields from their bundles: each field that
 * a built class reads (the compiled code refers to it) has its text there, one test per message class.
 */
class MessageBundlesTest {

	private static final String BASE = MessagesBase.class.getName();

	/** Read, but without a text the sources could give: the logo's web address is the maker's site. */
	private static final Set<String> WITHOUT_TEXT = Set.of(UiMessages.class.getName() + ".logoUrl");

	@TestFactory
	Stream<DynamicTest> everyKeyReadHasItsText() throws Exception {
		// The code source of MessagesBase is the root of the built classes, so walking it reaches
		// every class file compiled with it.
		Path classes = Path.of(MessagesBase.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Map<String, ClassFile> built = new HashMap<>();
		try (Stream<Path> files = Files.walk(classes)) {
			// Casting the method reference to Iterable lets a for-each loop walk the stream while
			// try-with-resources still closes it.
			for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
				ClassFile classFile = read(file);
				built.put(classFile.getName(), classFile);
			}
		}
		Map<String, Set<String>> read = new TreeMap<>();
		for (ClassFile classFile : built.values()) {
			ConstPool pool = classFile.getConstPool();
			// Constant pool indices start at 1, as slot 0 of a class file's pool is never used.
			for (int i = 1; i < pool.getSize(); i++) {
				if (pool.getTag(i) == ConstPool.CONST_Fieldref && isMessageClass(pool.getFieldrefClassName(i), built)) {
					// The TreeMap and TreeSet keep classes and keys sorted, so the tests and any
					// missing keys come out in name order, and a field read from many classes is
					// counted once.
					read.computeIfAbsent(pool.getFieldrefClassName(i), c -> new TreeSet<>()).add(pool.getFieldrefName(i));
				}
			}
		}
		return read.entrySet().stream().map(e -> dynamicTest(e.getKey(), () -> {
			Class<?> messages = Class.forName(e.getKey());
			List<String> missing = new ArrayList<>();
			for (String key : e.getValue()) {
				// getField sees only public fields, inherited ones included, so a referenced key
				// that is not a public field ends that test with NoSuchFieldException.
				Field field = messages.getField(key);
				int modifiers = field.getModifiers();
				// Only static, non-final String fields are filled from bundles; constants and
				// fields of other types are passed over, and field.get(null) reads the static
				// value.
				if (field.getType() == String.class && Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
						&& ((String) field.get(null)).startsWith("Missing message: ")
						&& !WITHOUT_TEXT.contains(e.getKey() + "." + key)) {
					missing.add(key);
				}
			}
			// Comparing with an empty list makes a failure print the missing keys themselves.
			assertEquals(List.of(), missing);
		}));
	}

	private static boolean isMessageClass(String name, Map<String, ClassFile> built) {
		if (!name.startsWith("com.miremex.engine.") && !name.startsWith("com.miremex.libraries.")) {
			return false;
		}
		// The loop follows superclasses only while they are among the built classes, so a chain
		// that leaves them, for example at java.lang.Object, ends in false.
		for (ClassFile c = built.get(name); c != null; c = built.get(c.getSuperclass())) {
			if (BASE.equals(c.getSuperclass())) {
				return true;
			}
		}
		return false;
	}

	private static ClassFile read(Path file) throws IOException {
		try (InputStream in = Files.newInputStream(file)) {
			return new ClassFile(new DataInputStream(in));
		}
	}
}
