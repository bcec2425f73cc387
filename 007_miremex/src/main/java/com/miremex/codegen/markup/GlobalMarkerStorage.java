package com.miremex.codegen.markup;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * The problem markers of the code generated for the workspace's models, kept in the workspace's
 * metadata ({@code .metadata/.plugins/com.miremex.codegen/markers.txt}, a line per marker: the file's
 * workspace path, its severity, line number and message, separated by tabs), so that a start after
 * a normal end of the previous session shows them again without a new build.
 */
public final class GlobalMarkerStorage {

	private GlobalMarkerStorage() {
	}

	/**
	 * Creates again the kept markers on the files that still exist; a file with no kept markers
	 * is left as it is.
	 */
	public static void restoreMarkers() throws IOException, CoreException {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		Path storage = root.getLocation().toFile().toPath()
				.resolve(".metadata/.plugins/com.miremex.codegen/markers.txt"); //$NON-NLS-1$
		if (!Files.exists(storage)) {
			return;
		}
		for (String line : Files.readAllLines(storage, StandardCharsets.UTF_8)) {
			String[] fields = line.split("\t", 4); //$NON-NLS-1$
			if (fields.length < 4) {
				continue;
			}
			IFile file = root.getFile(org.eclipse.core.runtime.Path.fromPortableString(fields[0]));
			if (file.exists()) {
				IMarker marker = file.createMarker(IMarker.PROBLEM);
				marker.setAttribute(IMarker.SEVERITY, Integer.parseInt(fields[1]));
				marker.setAttribute(IMarker.LINE_NUMBER, Integer.parseInt(fields[2]));
				marker.setAttribute(IMarker.MESSAGE, fields[3]);
			}
		}
	}
}
