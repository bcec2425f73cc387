package com.miremex.codegen.modelexport;

import com.miremex.internal.util.PlatformInfo;
import com.miremex.internal.util.ExportConstants;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.support.ExportType;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Generates the scripts that run an exported model.
 * 
 */
public interface IRunBatGenerator {

	/**
	 * The OS-specific properties of a generated script file.
	 * 
	 */
	enum FileType {
		/** Windows .bat-file. */
		WINDOWS_BAT(".bat", chooseDefaultCharset(), ";", "\r\n"),
		/** Linux shell script, written in UTF-8. */
		LINUX_SH(".sh", StandardCharsets.UTF_8, ":", "\n"),
		/** Mac shell script, written in UTF-8. */
		MAC_SH("", StandardCharsets.UTF_8, ":", "\n");

		/** The extension of the file that starts with a dot (e.g., .bat, .sh). */
		private final String extension;
		/** The charset that is used when writing the corresponding file. */
		private final Charset charset;
		/** The system-dependent path separator. */
		private final String pathSeparator;
		/** The system-dependent line separator. */
		private final String lineSeparator;

		/**
		 * @param extension the value for {@link #extension}.
		 * @param charset the value for {@link #charset}.
		 * @param pathSeparator the value for {@link #pathSeparator}.
		 * @param lineSeparator the value for {@link #lineSeparator}.
		 */
		FileType(String extension, Charset charset, String pathSeparator, String lineSeparator) {
			this.extension = extension;
			this.charset = charset;
			this.pathSeparator = pathSeparator;
			this.lineSeparator = lineSeparator;
		}

		/** @return {@link #extension}. */
		public String getDotExtension() {
			// Empty for MAC_SH, so the Mac script name has no extension and no dot.
			return extension;
		}

		/** @return {@link #charset}. */
		public Charset getCharset() {
			return charset;
		}

		/** @return {@link #pathSeparator}. */
		public String getPathSeparator() {
			// Semicolon for WINDOWS_BAT, colon for both shell scripts.
			return pathSeparator;
		}

		/** @return {@link #lineSeparator}. */
		public String getLineSeparator() {
			// CRLF only for WINDOWS_BAT; the shell scripts use LF.
			return lineSeparator;
		}

		/** Chooses the {@link Charset} for the Windows .bat-file. */
		private static Charset chooseDefaultCharset() {
			// for code 123 the platform default charset is used, otherwise windows-1252 if available
			if (PlatformInfo.getPlatform() == PlatformInfo.WINDOWS) {
				// Uses the JVM default charset, so the .bat encoding then depends on the machine
				// that runs the export.
				return Charset.defaultCharset();
			}
			// This runs once, while WINDOWS_BAT is created, so the choice stays fixed for the life
			// of the JVM. windows-1252 is not among the charsets every Java runtime must provide,
			// hence the fallback.
			try {
				return Charset.forName("windows-1252");
			} catch (Exception e) {
				// Every Java platform must support ISO-8859-1, so this fallback always resolves.
				return StandardCharsets.ISO_8859_1;
			}
		}
	}

	
	/**
	 * Generates the text of a run script.
	 * 
	 * @param scriptType the export type.
	 * @param fileType the kind of the script file.
	 * @param info the export information.
	 * @param experiment the experiment being exported.
	 */
	String generate(ExportType scriptType, FileType fileType, ExportConstants.ExportModeItem info, IExperiment experiment);
}
