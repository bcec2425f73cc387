package com.miremex.ui;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * A native library written from its payload into a file of its own, from which it is loaded;
 * the file is deleted once the library is loaded.
 */
public final class ExtractedLibrary {

	private final Path folder;

	private final File file;

	private ExtractedLibrary(Path folder, File file) {
		this.folder = folder;
		this.file = file;
	}

	public static ExtractedLibrary extract(LibraryPayload payload) throws IOException {
		Path folder = Files.createTempDirectory("miremex-lib"); //$NON-NLS-1$
		Path target = folder.resolve(payload.getFileName());
		try (InputStream in = payload.openStream()) {
			Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			Files.deleteIfExists(target);
			Files.deleteIfExists(folder);
			throw e;
		}
		return new ExtractedLibrary(folder, target.toFile());
	}

	public File getFile() {
		return file;
	}

	public void delete() throws IOException {
		Files.deleteIfExists(file.toPath());
		Files.deleteIfExists(folder);
	}
}
