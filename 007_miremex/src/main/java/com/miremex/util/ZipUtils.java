package com.miremex.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Packing files into zip archives and unpacking them. Archives are made in a new temporary folder;
 * callers delete that folder when done.
 */
public final class ZipUtils {

	private ZipUtils() {
	}

	/** Packs every regular file under the folder, with paths relative to it. */
	public static File addFolderToZip(String folder, String zipName) throws IOException {
		File[] files;
		try (Stream<Path> paths = Files.walk(Path.of(folder))) {
			files = paths.filter(Files::isRegularFile).map(Path::toFile).toArray(File[]::new);
		}
		return addFolderToZip(folder, zipName, files, false);
	}

	/**
	 * Packs the given files of the folder into a new archive of the given name in a temporary folder.
	 * Entry paths are relative to the folder, or with keepParent to its parent (so they start with the
	 * folder's name).
	 */
	public static File addFolderToZip(String folder, String zipName, File[] files, boolean keepParent) throws IOException {
		Path base = Path.of(folder).toAbsolutePath().normalize();
		if (keepParent && base.getParent() != null) {
			base = base.getParent();
		}
		File zip = Files.createTempDirectory("miremex-zip").resolve(zipName).toFile(); //$NON-NLS-1$
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
			for (File file : files) {
				String entry = base.relativize(file.toPath().toAbsolutePath().normalize()).toString().replace(File.separatorChar, '/');
				out.putNextEntry(new ZipEntry(entry));
				Files.copy(file.toPath(), out);
				out.closeEntry();
			}
		}
		return zip;
	}

	/** Unpacks the whole archive into the folder, one unit of work per entry. */
	public static void extractToFolder(File zip, File folder, IProgressMonitor monitor) throws IOException {
		extract(zip, folder, "", monitor); //$NON-NLS-1$
	}

	/** Unpacks the entries under the archive's folder (e.g. "com/x/chat"), keeping their full paths. */
	public static void extractFolderToFolder(File zip, File folder, String folderInZip) throws IOException {
		String prefix = folderInZip.endsWith("/") ? folderInZip : folderInZip + "/"; //$NON-NLS-1$ //$NON-NLS-2$
		extract(zip, folder, prefix, null);
	}

	private static void extract(File zip, File folder, String prefix, IProgressMonitor monitor) throws IOException {
		Path target = folder.toPath().toAbsolutePath().normalize();
		try (ZipFile zipFile = new ZipFile(zip)) {
			for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				if (entry.getName().startsWith(prefix)) {
					Path path = target.resolve(entry.getName()).normalize();
					if (!path.startsWith(target)) {
						throw new IOException("Entry outside the target folder: " + entry.getName()); //$NON-NLS-1$
					}
					if (entry.isDirectory()) {
						Files.createDirectories(path);
					} else {
						Files.createDirectories(path.getParent());
						try (InputStream in = zipFile.getInputStream(entry)) {
							Files.copy(in, path, StandardCopyOption.REPLACE_EXISTING);
						}
					}
				}
				if (monitor != null) {
					monitor.worked(1);
				}
			}
		}
	}
}
