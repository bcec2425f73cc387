package com.miremex.internal.util.python;

import com.miremex.internal.util.ExportConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * Where the AI connector (a jar the AI features run) is installed: the ai-api folder of the
 * installation's data folder.
 */
public final class PythonConnector {

	private PythonConnector() {
	}

	public static Path getAIApiPath() {
		return ExportConstants.getDataDirectory().toPath().resolve("ai-api");
	}

	/**
	 * @return the connector's jar in {@link #getAIApiPath()}, or the path it has once installed
	 *         there (ai-connector.jar) if none is
	 */
	public static String getAIConnectorJarPath() {
		Path folder = getAIApiPath();
		if (Files.isDirectory(folder)) {
			try (Stream<Path> files = Files.list(folder)) {
				Path jar = files.filter(f -> f.getFileName().toString().endsWith(".jar")).sorted().findFirst().orElse(null);
				if (jar != null) {
					return jar.toString();
				}
			} catch (IOException e) {
				// the folder can't be read: as if no connector were installed
			}
		}
		return folder.resolve("ai-connector.jar").toString();
	}
}
