/*
 * Writes a library descriptor into a temporary jar as its only entry, library.xml, and loads it
 * back through OpenLibraryAction. The first test checks that name, provider and version survive
 * and that the stored path is canonical. The second loads a list containing a duplicate path and
 * the string "null", and checks that the workspace ends up with one library that its package name
 * resolves to.
 */
package com.miremex.actions.file;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;

import com.miremex.application.MireMexUIPlugin;
import org.junit.jupiter.api.io.TempDir;

import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.serialization.LibraryDescriptorSerializerImpl;

/**
 * A library jar added in the Libraries dialog ({@code OpenLibraryAction.loadLibrary}, as its Add
 * button does) brings the provider and version its descriptor holds, which the dialog's rows show.
 */
class LibraryDescriptorVersionTest {

	@Test
	void addedLibraryKeepsProviderAndVersionOfItsDescriptor(@TempDir Path dir) throws Exception {
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin(); // as the platform activates the editor's plug-in
		}
		Library written = new Library();
		written.setName("Conveyors");
		written.setJavaPackageName("com.example.conveyors");
		written.setProvider("Example Inc.");
		written.setVersionMajor(8);
		written.setVersionMinor(3);
		written.setVersionBuild(2);
		File jar = dir.resolve("conveyors.jar").toFile();
		// The try-with-resources closes the jar before it is read back.
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new ZipEntry("library.xml"));
			new LibraryDescriptorSerializerImpl().write(written, out);
			out.closeEntry();
		}

		OMLibrary library = OpenLibraryAction.loadLibrary(jar.getPath(), false);
		assertEquals("Conveyors", library.getName());
		assertEquals("Example Inc.", library.getProvider());
		// Major 8, minor 3 and build 2 join to "8.3.2".
		assertEquals("8.3.2", library.getVersionMajor() + "." + library.getVersionMinor() + "." + library.getVersionBuild());
		// The loaded library stores the canonical path, not the path as passed in.
		assertEquals(jar.getCanonicalPath(), library.getLibraryFileName());
	}

	@Test
	void openedLibrariesJoinTheWorkspaceOnce(@TempDir Path dir) throws Exception {
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin();
		}
		Library written = new Library();
		written.setName("Cranes");
		written.setJavaPackageName("com.example.cranes");
		File jar = dir.resolve("cranes.jar").toFile();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new ZipEntry("library.xml"));
			new LibraryDescriptorSerializerImpl().write(written, out);
			out.closeEntry();
		}

		// the files the Open Library dialog hands on (behind File > Open Library's licence read); a file loaded already is skipped
		OpenLibraryAction.loadLibraries(java.util.List.of(jar.getPath(), "null", jar.getPath()));
		// The workspace is shared with other tests, so libraries are filtered by name instead of
		// all being counted.
		java.util.List<Library> cranes = MiremexWorkspace.getWorkspace().getLibraries().stream()
				.filter(l -> "Cranes".equals(l.getName())).toList();
		assertEquals(1, cranes.size());
		assertEquals(jar.getCanonicalPath(), cranes.get(0).getLibraryFileName());
		// The library's Java package name resolves to the library itself.
		assertEquals(cranes.get(0), MiremexWorkspace.getWorkspace().findPackageElement("com.example.cranes"));
	}
}
