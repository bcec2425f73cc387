package com.miremex.completionstub;

import com.miremex.util.Logger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Creates completion stub file objects from {@link com.miremex.completionstub.CompletionStubFile} objects.
 *
 */
public class CompletionStubFileCreator {
	/**
	 * Creates completion stub file objects into specified directory.
	 *
	 * @param directoryPath specified directory to create files in
	 * @param stubFiles     stub files objects to create files for
	 */
	public static void createFiles(Path directoryPath, List<CompletionStubFile> stubFiles) {
		// One try covers the whole loop, so the first failed directory creation or write is logged
		// and the remaining files are skipped. Files already written stay on disk.
		try {
			for (CompletionStubFile completionStubFile : stubFiles) {
				Path path = directoryPath.resolve(completionStubFile.getJavaFilePath());
				Files.createDirectories(path.getParent());
				Files.write(path, completionStubFile.getCode().getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			Logger.log(e);
		}
	}
}
