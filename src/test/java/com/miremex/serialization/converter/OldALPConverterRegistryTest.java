/*
 * Checks that reading a saved model runs the converters only when the file records none of them. A
 * model with an absolute resource path under the temp folder is written, stripped of every
 * Converter element and read back from Plant.alp in that same folder, so the converted path comes
 * back relative to it. Reading the unstripped text leaves the absolute path as it was.
 */
package com.miremex.serialization.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.serialization.ObjectModelSerializerImpl;

class OldALPConverterRegistryTest {

	@Test
	void aModelFromBeforeTheConvertersGetsThemWhenRead(@TempDir Path folder) throws Exception {
		Model model = new Model();
		model.setName("Plant");
		Resource resource = new Resource();
		resource.setName("layout");
		// The absolute path points inside the folder that will also hold Plant.alp, so a converter
		// can turn it into images/layout.png relative to the model file.
		resource.setPath(folder.resolve("images").resolve("layout.png").toString());
		model.addModelElement(resource);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		new ObjectModelSerializerImpl("8.0.4.1", 0L).write(model, os);
		String saved = os.toString(StandardCharsets.UTF_8);
		assertTrue(saved.contains("<Converter>"));

		// the same model as an older version saved it: no converter recorded
		Path file = folder.resolve("Plant.alp");
		// The pattern removes each Converter element along with the whitespace before it; [^<]*
		// matches only elements whose content is plain text.
		Files.writeString(file, saved.replaceAll("\\s*<Converter>[^<]*</Converter>", ""));
		Model read;
		try (InputStream is = Files.newInputStream(file)) {
			read = new ObjectModelSerializerImpl("8.0.4.1", 0L).read(is, "Plant", file.toString());
		}
		// File.separator is used because the converted path is built with the platform's
		// separator.
		assertEquals("images" + java.io.File.separator + "layout.png", read.getResources().get(0).getPath());

		// a file saved now has had them all: an absolute path stays
		Files.writeString(file, saved);
		try (InputStream is = Files.newInputStream(file)) {
			read = new ObjectModelSerializerImpl("8.0.4.1", 0L).read(is, "Plant", file.toString());
		}
		// The absolute path begins with the temp folder, so it cannot start with the relative
		// prefix.
		assertFalse(read.getResources().get(0).getPath().startsWith("images"));
	}
}
