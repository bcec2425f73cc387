/*
 * Rebuilds a library from a container's encoded text and checks it before handing it out.
 * createLibraryFile Base64-decodes and gunzips the content, splits off a 4-byte CRC32 header, and
 * writes the remaining bytes to a fresh temp file. It then reads the file back to check the CRC.
 * On success it returns a LibraryFile that keeps a read stream open on the file until releaseFile
 * is called.
 */
package com.miremex.internal;

import com.miremex.internal.lm.util.ObfuscatedString;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;

import org.apache.commons.codec.binary.Base64;

public class LibraryFile {
	
	/**
	 * Prefix and suffix are shared with deleteTempFiles, which uses them to find older library
	 * temp files.
	 */
	private static final String TEMP_FILE_PREFIX = new ObfuscatedString(new long[]{-5986001054440959592L, -2059115815054988985L}).toString();
	private static final String TEMP_FILE_SUFFIX = new ObfuscatedString(new long[]{-6364061459868237435L, 876122112431301315L}).toString();
	
	private final File file;
	/**
	 * Stream opened by createLibraryFile and handed over here. This object owns it until
	 * releaseFile closes it.
	 */
	private final FileInputStream is;
	
	private LibraryFile(File file, FileInputStream fis) throws FileNotFoundException {
		if(file == null || fis == null) {
			throw new IllegalArgumentException();
		}
		this.file = file;
		this.is = fis;
	}
	
	public File getFile() {
		return file;
	}
	
	public void releaseFile() throws IOException {
		this.is.close();
	}

	public static LibraryFile createLibraryFile(ILibraryContainer libraryContainer) throws IOException {
		long crcValue = 0L;
		// The file is marked for deletion on JVM exit. Leftovers from earlier runs are removed
		// now, skipping this new file by name.
		File f = File.createTempFile(TEMP_FILE_PREFIX, TEMP_FILE_SUFFIX);
		f.deleteOnExit();
		deleteTempFiles(f.getParentFile(), f.getName());
		final BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(f));
		final GZIPInputStream is = new GZIPInputStream(new ByteArrayInputStream(Base64.decodeBase64(libraryContainer.getContent().getBytes(new ObfuscatedString(new long[] {
				4044209523443743281L, -5269826435722389495L }).toString()))));
		int b;
		// the first four bytes hold the CRC32 of the remaining content (little-endian)
		crcValue |= is.read() & 0xFF;
		// Compound assignment sign-extends each int into the long. If the top byte is 0x80 or
		// more, crcValue becomes negative, which matches the (int) cast of the computed CRC at the
		// check below.
		crcValue |= (is.read() & 0xFF) << 8;
		crcValue |= (is.read() & 0xFF) << 16;
		crcValue |= (is.read() & 0xFF) << 24;
		
		while((b = is.read()) != -1) {
			os.write(b);
		}
	
		try {
			is.close();
		} finally {
			os.close();
		}
		// The finished file is reopened, so the CRC is computed over exactly what reached disk.
		final FileInputStream fis = new FileInputStream(f);
		boolean keepOpen = false;
		try {
			CRC32 crc32 = new CRC32();
			byte[] b2 = new byte[fis.available()];
			fis.read(b2);
			crc32.update(b2);
			// On a mismatch the method returns null instead of throwing. The finally block then
			// closes the stream, and the temp file stays until exit.
			if((int)crc32.getValue() != crcValue) {
				return null;
			}
			LibraryFile libraryFile = new LibraryFile(f, fis);
			// Setting this flag stops the finally block from closing the stream that now belongs
			// to the returned LibraryFile.
			keepOpen = true;
			return libraryFile;
		} finally {
			if(!keepOpen) {
				fis.close();
			}
		}
	}
	
	/**
	 * Deletes every file in dir whose name has the temp prefix and suffix, except the one named by
	 * exclusion (compared ignoring case). Any failure is swallowed, including a null listing,
	 * except ThreadDeath, which is rethrown.
	 */
	private static void deleteTempFiles(File dir, final String exclusion) {
		try {
			File[] files = dir.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return name.startsWith(TEMP_FILE_PREFIX) && name.endsWith(TEMP_FILE_SUFFIX) && !name.equalsIgnoreCase(exclusion);
					}
			});
			for(int i = 0; i < files.length; ++i) {
				files[i].delete();
			}
		} catch(Throwable e) {
			if(e instanceof ThreadDeath) {
				throw (ThreadDeath)e;
			}
		}
	}
}
