/*
 * Builds an old-format file by keeping only the text of a freshly written model from its first
 * Element tag up to its Converter tag, which drops the prologue with the format version. The
 * current reader must refuse it with a SerializationException of type 1 that carries no ALP
 * version. AlpV5Loader must then read the same file.
 */
package com.miremex.serialization.imports.alpv5;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.serialization.ObjectModelSerializerImpl;
import com.miremex.serialization.SerializationException;

class AlpV5LoaderTest {

	@Test
	void aFileOfTheOldFormatIsReadByTheOldLoaderAfterTheReaderRefusesIt(@TempDir Path folder) throws Exception {
		Model model = new Model();
		ActiveObjectClass main = new ActiveObjectClass();
		main.setName("Main");
		model.addModelElement(main);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		new ObjectModelSerializerImpl("8.0.4.1", 0L).write(model, os);
		String saved = os.toString(StandardCharsets.UTF_8);
		// the old format: the element tree alone, no prologue with a format version
		Path file = folder.resolve("Old Shop.alp");
		// If either marker were missing, indexOf would return -1 and substring would throw,
		// failing the test before the read.
		Files.writeString(file, saved.substring(saved.indexOf("<Element "), saved.indexOf("<Converter>")));

		SerializationException refused;
		try (InputStream is = Files.newInputStream(file)) {
			refused = assertThrows(SerializationException.class,
					() -> new ObjectModelSerializerImpl("8.0.4.1", 0L).read(is, "Old Shop", file.toString()));
		}
		// what the open action takes as the sign of an old-format file
		assertEquals(1, refused.getType());
		// A null version together with type 1 is what sets this case apart from a file that states
		// a format version.
		assertNull(refused.getAlpVersion());

		Model read = AlpV5Loader.newInstance().read(file.toString());
		// The written model was never given a name, so Old Shop, space included, can only come
		// from the file name.
		assertEquals("Old Shop", read.getName());
		assertEquals("Main", read.getActiveObjectClasses().get(0).getName());
	}
}
