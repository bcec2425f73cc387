package com.miremex.util;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The path of a file as a model keeps it: relative to the model folder.
 */
public class RelativePathHelper {
	private final String resultFilePath;

	/**
	 * @param baseFolder the folder the path is made relative to
	 * @param filePath the file, absolute or relative to the base folder
	 * @param onlyInside whether a file outside the base folder keeps its absolute path (else it gets
	 *            a relative path with "..")
	 */
	public RelativePathHelper(String baseFolder, String filePath, boolean onlyInside) {
		Path base = Paths.get(baseFolder).toAbsolutePath().normalize();
		Path file = base.resolve(filePath).normalize();
		if (file.startsWith(base) || !onlyInside) {
			resultFilePath = base.relativize(file).toString();
		} else {
			resultFilePath = file.toString();
		}
	}

	/**
	 * @return the path relative to the base folder, or the absolute path of a file outside it
	 */
	public String getResultFilePath() {
		return resultFilePath;
	}
}
