/*
 * Writes files, streams and empty entries into a jar at a given path, creating missing parent
 * folders on construction. open must run before any add, because each add writes to the stream
 * that open creates, and close must follow the last add. Each add writes and closes one entry.
 * IOExceptions from the stream overloads are rethrown unchecked through sneakyThrow.
 */
package com.miremex.actions.model;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

public class JarCreator {
	private String path;
	
	private FileOutputStream fileStream;
	private JarOutputStream jarStream;
	
	private static int BUFFER_SIZE = 1240;
	
	/**
	 * One copy buffer is shared by every add call on this instance.
	 */
	private byte[] buffer = new byte[BUFFER_SIZE];
	
	public JarCreator(String path) {
		ensureParentDirectory(path);
		this.path = path;
	}

	public void open() throws IOException {
		fileStream = new FileOutputStream(path);
		jarStream = new JarOutputStream(fileStream);
	}
	
	public void close() throws IOException {
		jarStream.close();
		fileStream.close();
	}
			
	public void add(File file, String entryName) {
		if (file == null || entryName == null) {
			throw new IllegalArgumentException("Arguments must be not null");
		}
		
		// Missing files are reported on stderr and directories are skipped without an entry;
		// add(String) can write an empty entry instead.
		if (!file.exists()) {
			System.err.println("File does not exist: " + file.getName());
			return;
		} 
		
		if (file.isDirectory()) {			
			return;
		}
		
		FileInputStream in = null;
		try {			
			 in = new FileInputStream(file);
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			return;
		}
		add(in, file.lastModified(), entryName);
	}
	
	public void add(InputStream in, long lastModified, String entryName) {
		if (in == null || entryName == null) {
			throw new IllegalArgumentException("Arguments must be not null");
		}

		try {
			JarEntry jarEntry = new JarEntry(entryName);
			// The entry keeps the source's modification time, taken from lastModified in the file
			// overload.
			jarEntry.setTime(lastModified);
			jarStream.putNextEntry(jarEntry);
			
			int count;
			while ((count = in.read(buffer, 0, buffer.length)) > 0) {
				jarStream.write(buffer, 0, count);
			}
			// The caller's stream is closed here once it has been copied.
			in.close();
			jarStream.closeEntry();
		} catch (IOException e) {
			sneakyThrow(e);
		}
	}
	
	public void add(File file) throws IOException {
		if (file == null) {
			throw new IllegalArgumentException("File must be not null");
		}
		// Only the bare file name is used, so any folder structure is lost in the jar.
		add(file, file.getName());
	}
	
	public void add(String entryName) {
		try {
			JarEntry jarEntry = new JarEntry(entryName);
			jarStream.putNextEntry(jarEntry);
			jarStream.closeEntry();
		} catch (IOException e) {
			sneakyThrow(e);
		}
	}
	
	private void ensureParentDirectory(String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
