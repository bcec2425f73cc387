package com.miremex.util;

import com.miremex.objectmodel.elements.OMModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * File helpers of the editor. Copy methods take the destination first, then the source.
 */
public final class FileUtils {

	/** File-dialog filters of the image formats the editor reads. */
	public static final String[] IMAGE_EXTENSIONS = { "*.png", "*.jpg", "*.jpeg", "*.gif", "*.bmp" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private FileUtils() {
	}

	/** A file found by {@link FileUtils#traverseFileTree}: the file and its path from the traversed folder's parent. */
	public static final class TraverseEntry {
		public final File file;
		public final String path;

		TraverseEntry(File file, String path) {
			this.file = file;
			this.path = path;
		}
	}

	/** Copies source to destination, replacing it; the destination's folders are made as needed. */
	public static void copyFile(File destination, File source) throws IOException {
		File parent = destination.getAbsoluteFile().getParentFile();
		if (parent != null) {
			Files.createDirectories(parent.toPath());
		}
		Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** As {@link #copyFile}, but a file isn't copied onto itself and a failure is logged, not thrown. */
	public static void copyResourceFile(File destination, File source) {
		try {
			if (destination.exists() && Files.isSameFile(destination.toPath(), source.toPath())) {
				return;
			}
			copyFile(destination, source);
		} catch (IOException e) {
			ErrorHandlingUtils.log("Can't copy " + source + " to " + destination, e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** Deletes the folder with everything in it; what can't be deleted is logged. */
	public static void deleteDirectory(File directory) {
		File[] children = directory.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory() && !Files.isSymbolicLink(child.toPath())) {
					deleteDirectory(child);
				} else if (!child.delete()) {
					ErrorHandlingUtils.log("Can't delete " + child); //$NON-NLS-1$
				}
			}
		}
		if (directory.exists() && !directory.delete()) {
			ErrorHandlingUtils.log("Can't delete " + directory); //$NON-NLS-1$
		}
	}

	/** Deletes the folder if nothing is in it. */
	public static void deleteEmptyDirectory(String directory) {
		String[] entries = new File(directory).list();
		if (entries != null && entries.length == 0) {
			new File(directory).delete();
		}
	}

	public static File createTempDirectory() throws IOException {
		return Files.createTempDirectory("miremex").toFile(); //$NON-NLS-1$
	}

	/** The regular files in the folder and all its subfolders. */
	public static List<Path> getAllFilesInDirectory(String directory) throws IOException {
		try (Stream<Path> paths = Files.walk(Path.of(directory))) {
			return paths.filter(Files::isRegularFile).collect(Collectors.toList());
		}
	}

	/**
	 * The regular files under the folder, each with its path from the folder's parent (system
	 * separators), e.g. "data/sub/x.csv" for a file of folder "data".
	 */
	public static List<TraverseEntry> traverseFileTree(File directory) {
		return traverseFileTree(directory, File.separator);
	}

	/**
	 * The regular files under the folder, each with its path from the folder's parent, joined by the
	 * separator: the exported class path and the cloud's file list name a folder's files so.
	 */
	public static List<TraverseEntry> traverseFileTree(File directory, String separator) {
		List<TraverseEntry> entries = new ArrayList<>();
		traverse(directory, directory.getName() + separator, separator, entries);
		return entries;
	}

	private static void traverse(File directory, String prefix, String separator, List<TraverseEntry> entries) {
		File[] children = directory.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			String path = prefix + child.getName();
			if (child.isDirectory()) {
				traverse(child, path + separator, separator, entries);
			} else {
				entries.add(new TraverseEntry(child, path));
			}
		}
	}

	public static void writeTextFile(File file, String text) throws IOException {
		Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
	}

	/** A stream of the bytes the writer writes. */
	public static InputStream getInputStream(ExceptionUtil.ConsumerWithExceptions<OutputStream, IOException> writer) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		writer.accept(bytes);
		return new ByteArrayInputStream(bytes.toByteArray());
	}

	/** The name of the file (the last part of its path). */
	public static String getFileName(String path) {
		return new File(path).getName();
	}

	/**
	 * A name of a file in the folder that no file has yet: the name itself, else the name with the
	 * first free number before its extension.
	 */
	public static String getFileName(String folder, String name) {
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name;
		String extension = dot > 0 ? name.substring(dot) : ""; //$NON-NLS-1$
		String fileName = name;
		for (int i = 1; new File(folder, fileName).exists(); i++) {
			fileName = base + i + extension;
		}
		return fileName;
	}

	/** The path of the file relative to the folder, with system separators. */
	/**
	 * @return the file name as given if absolute, else resolved in the model's folder
	 */
	public static String makeAbsoluteFileName(String fileName, OMModel model) {
		File file = new File(fileName);
		return file.isAbsolute() ? fileName : new File(model.getModelFolder(), fileName).getPath();
	}

	public static String getRelativePath(String folder, String path) {
		return Path.of(folder).toAbsolutePath().normalize().relativize(Path.of(path).toAbsolutePath().normalize()).toString();
	}

	public static String getRelativePath(File folder, File file) {
		return getRelativePath(folder.getPath(), file.getPath());
	}

	public static String getRelativePath(File folder, String path) {
		return getRelativePath(folder.getPath(), path);
	}

	private static final Pattern COLLADA_IMAGE = Pattern.compile("<init_from>\\s*([^<]+?)\\s*</init_from>"); //$NON-NLS-1$

	/**
	 * The files the 3D files (paths relative to the folder) use: the images their COLLADA (.dae)
	 * files name, as paths relative to the folder. Files that can't be read name none.
	 */
	public static Set<String> get3DObjectResourceFiles(Set<String> fileNames, File folder) {
		Set<String> resources = new LinkedHashSet<>();
		for (String fileName : fileNames) {
			File file = new File(folder, fileName);
			if (!fileName.toLowerCase().endsWith(".dae") || !file.isFile()) { //$NON-NLS-1$
				continue;
			}
			try {
				Matcher matcher = COLLADA_IMAGE.matcher(Files.readString(file.toPath(), StandardCharsets.UTF_8));
				while (matcher.find()) {
					String image = matcher.group(1).replaceFirst("^file:(//)?", ""); //$NON-NLS-1$ //$NON-NLS-2$
					resources.add(getRelativePath(folder, new File(file.getParentFile(), image)));
				}
			} catch (IOException e) {
				// an unreadable file names no resources
			}
		}
		return resources;
	}

	/** The path with '/' between its parts on every system, as paths are kept in the preferences. */
	public static String toPortablePath(String path) {
		return path.replace(File.separatorChar, '/').replace('\\', '/');
	}
}
