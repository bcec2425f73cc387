/*
 * Checks that TextureResolver.getTextureEntry falls back to its shared default entry when a
 * texture's image file cannot be decoded.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.miremex.engine.presentation.Texture;

/**
 * A texture whose 3D image is a file no image reader can decode.
 */
class TextureResolverTest {

	@Test
	void anUnreadableImageGivesTheDefaultEntry() throws Exception {
		File file = File.createTempFile("texture", ".png");
		file.deleteOnExit();
		Files.writeString(file.toPath(), "not an image");
		// The Texture constructor is reached by reflection; the temporary file is passed as the
		// second URL argument, and the other three URLs are null.
		Constructor<Texture> c = Texture.class.getDeclaredConstructor(String.class, Color.class, Color.class, Color.class,
				URL.class, URL.class, URL.class, URL.class, double.class);
		c.setAccessible(true);
		Texture texture = c.newInstance("broken", Color.GRAY, Color.GRAY, Color.GRAY, null, file.toURI().toURL(), null, null, 1.0);
		// assertSame requires the very default instance, not an equal copy.
		assertSame(TextureResolver.defaultEntry, new TextureResolver(null).getTextureEntry(texture));
	}
}
